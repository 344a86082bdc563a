/*
 * Reads an inventory view's title as a plain string on server APIs of different generations by
 * probing methods reflectively in a fixed order: the view's String title, then its component title
 * rendered through the Adventure plain-text serializer, then the top inventory's title, then its
 * name. A failing probe, whether the method is missing or the result has the wrong type, is
 * swallowed so the next probe runs. The event overload only unwraps the view.
 */
package pelvolio.com.compat;

import org.bukkit.event.inventory.InventoryEvent;
import org.bukkit.inventory.InventoryView;

public class InventoryCompat {
    
    public static String getTitle(InventoryView view) {
        if (view == null) return null;
        
        // Calls are made through reflection so they compile and run whether or not the view has a
        // String getTitle; a missing method, or a result that is not a String and fails the cast,
        // lands in the empty catch and falls through.
        try {
            // Try old API (String)
            Object result = view.getClass().getMethod("getTitle").invoke(view);
            if (result != null) return (String) result;
        } catch (Exception e) {
        }
        
        try {
            // Try new API (Component)
            Object component = view.getClass().getMethod("title").invoke(view);
            if (component != null) {
                // Convert Component to String
                try {
                    // For Adventure API
                    Class<?> serializerClass = Class.forName("net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer");
                    Object serializer = serializerClass.getMethod("plainText").invoke(null);
                    return (String) serializerClass.getMethod("serialize", Class.forName("net.kyori.adventure.text.Component")).invoke(serializer, component);
                } catch (Exception e) {
                    // Fallback: use toString()
                    return component.toString();
                }
            }
        } catch (Exception e) {
        }
        
        try {
            // Try to get title from top inventory
            Object topInv = view.getTopInventory();
            if (topInv != null) {
                Object result = topInv.getClass().getMethod("getTitle").invoke(topInv);
                if (result != null) return (String) result;
            }
        } catch (Exception e) {
        }
        
        // Unlike the earlier probes, this last step ends the search itself, returning null when
        // the top inventory, its name or the call is missing.
        try {
            // Fallback to top inventory name
            Object topInv = view.getTopInventory();
            if (topInv == null) return null;
            Object result = topInv.getClass().getMethod("getName").invoke(topInv);
            if (result == null) return null;
            return (String) result;
        } catch (Exception e) {
            return null;
        }
    }
    
    public static String getTitle(InventoryEvent event) {
        if (event == null) return null;
        return getTitle(event.getView());
    }
}
