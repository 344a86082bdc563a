// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Holds the plugins and every event handler. Handlers run by priority, in registration order
 * within one priority, over a copy of the list, so handlers may register and unregister
 * listeners while an event runs.
 */
public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registration> handlers = new ArrayList<>();

    /** Registers each public @EventHandler method of the listener that takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods here; Bukkit also registers the listener class's own non-public
        // handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            // Listener classes may be private or anonymous; their public methods still run.
            method.setAccessible(true);
            EventExecutor executor = (target, event) -> {
                try {
                    method.invoke(target, event);
                } catch (InvocationTargetException e) {
                    throw new EventException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new EventException(e);
                }
            };
            registerEvent(method.getParameterTypes()[0], listener, annotation.priority(), executor, plugin,
                    annotation.ignoreCancelled());
        }
    }

    /**
     * The event type is a Class<?> because the plug-in passes a class it looked up by name.
     */
    public void registerEvent(Class<?> event, Listener listener, EventPriority priority, EventExecutor executor,
            Plugin plugin, boolean ignoreCancelled) {
        handlers.add(new Registration(event, listener, priority, executor, plugin, ignoreCancelled));
    }

    /** A handler that throws is logged and the remaining handlers still run. */
    public void callEvent(Event event) {
        // No thread check, unlike Bukkit, which throws when an asynchronous event is called from
        // the primary thread.
        List<Registration> snapshot = new ArrayList<>(handlers);
        snapshot.sort(Comparator.comparing((Registration registration) -> registration.priority));
        for (Registration registration : snapshot) {
            if (!registration.event.isInstance(event)) {
                continue;
            }
            if (registration.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) {
                continue;
            }
            try {
                registration.executor.execute(registration.listener, event);
            } catch (Throwable e) {
                Throwable cause = e instanceof EventException && e.getCause() != null ? e.getCause() : e;
                Bukkit.getLogger().severe("Could not pass event " + event.getClass().getSimpleName() + " to "
                        + registration.plugin.getName() + ": " + cause);
            }
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Stand-in: the host adds the plugins it loaded. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    /** Used by HandlerList.unregisterAll(Listener). */
    public void unregisterAll(Listener listener) {
        handlers.removeIf(registration -> registration.listener == listener);
    }

    /** Stand-in: the host drops every handler when it stops. */
    public void unregisterAll() {
        handlers.clear();
    }

    private static final class Registration {
        private final Class<?> event;
        private final Listener listener;
        private final EventPriority priority;
        private final EventExecutor executor;
        private final Plugin plugin;
        private final boolean ignoreCancelled;

        private Registration(Class<?> event, Listener listener, EventPriority priority, EventExecutor executor,
                Plugin plugin, boolean ignoreCancelled) {
            this.event = event;
            this.listener = listener;
            this.priority = priority;
            this.executor = executor;
            this.plugin = plugin;
            this.ignoreCancelled = ignoreCancelled;
        }
    }
}
