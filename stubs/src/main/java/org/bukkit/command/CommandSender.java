// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);

    String getName();
}
