// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * A chat line; the stand-in host fires it on its main thread, the one that reads console lines,
 * and prints the line unless a handler cancels it.
 */
public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private final String message;
    private boolean cancelled;

    public AsyncPlayerChatEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
