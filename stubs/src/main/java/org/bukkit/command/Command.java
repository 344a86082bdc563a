// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.command;

public abstract class Command {
    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract boolean execute(CommandSender sender, String label, String[] args);
}
