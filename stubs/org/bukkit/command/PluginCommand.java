// Stand-in for the Bukkit API, which no registry serves: only the members DonutTeams calls.
package org.bukkit.command;

/** A command that plugin.yml declares. */
public class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name) { super(name); }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    /**
     * Null until set; Bukkit gives the owning plugin instead.
     */
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public TabCompleter getTabCompleter() { return completer; }
}
