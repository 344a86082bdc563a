// Part of a stand-in for the Bukkit server API, written from the plug-in's calls; not the real thing.
package org.bukkit.command;

/**
 * A command named in plugin.yml; the host makes one per command.
 */
public class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    /**
     * Runs the executor; when it returns false, the plugin.yml usage (if any) is sent, with
     * "&lt;command&gt;" replaced by the label.
     */
    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // No permission or plugin-enabled check here, unlike Bukkit's execute.
        if (executor == null) {
            return false;
        }
        boolean handled = executor.onCommand(sender, this, label, args);
        if (!handled && usage != null && !usage.isEmpty()) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return handled;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.tabCompleter = completer;
    }

    public TabCompleter getTabCompleter() {
        return tabCompleter;
    }
}
