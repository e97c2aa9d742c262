package net.byebye.donutTeams;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Stream;

import unnamed.Clan;
import unnamed.CombatListener;
import unnamed.EconomyBridge;
import unnamed.LicenseManager;
import unnamed.LinkCommand;
import unnamed.MenuHolder;
import unnamed.MenuListener;
import unnamed.Messages;
import unnamed.SessionManager;
import unnamed.TeamChatListener;
import unnamed.TeamCommand;
import unnamed.TeamCommands;
import unnamed.TeamManager;
import unnamed.TeamPlaceholders;
import unnamed.TeamStore;
import unnamed.TeamsCommand;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin: joins the licence check, the team store and manager, the commands, the menus and
 * the listeners.
 */
public final class DonutTeams extends JavaPlugin {

    private static DonutTeams instance;

    private LicenseManager licenseManager;
    private Messages messages;
    private TeamStore store;
    private TeamManager teamManager;
    private TeamCommands teamCommands;
    private EconomyBridge economy;
    private SessionManager sessions;

    public static DonutTeams getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        saveDefaultConfig();
        instance = this;
        // The licence manager reads getInstance() while it is built. With the placeholder key the
        // check logs the locked banner.
        licenseManager = new LicenseManager();
        licenseManager.validate(true);

        messages = new Messages(this);
        store = new TeamStore(this);
        teamManager = new TeamManager(this, store);
        teamCommands = new TeamCommands(this);
        economy = new EconomyBridge(this);
        sessions = new SessionManager(this);

        // Teams are read off the main thread and handed to the manager on it, so commands say
        // "still loading" until then.
        Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
            try {
                store.open();
                List<Clan> teams = store.loadTeams();
                Bukkit.getScheduler().runTask(this, () -> teamManager.loadTeams(teams));
            } catch (SQLException e) {
                getLogger().severe("Could not open the team store: " + e.getMessage());
            }
        });

        TeamCommand teamCommand = new TeamCommand(this);
        getCommand("team").setExecutor(teamCommand);
        getCommand("team").setTabCompleter(teamCommand);
        getCommand("teams").setExecutor(new TeamsCommand(this));
        getCommand("link").setExecutor(new LinkCommand());
        // /tc <message> is /team chat <message>.
        getCommand("tc").setExecutor((sender, command, label, args) -> teamCommand.onCommand(sender, command, label,
                Stream.concat(Stream.of("chat"), Stream.of(args)).toArray(String[]::new)));

        PluginManager plugins = Bukkit.getPluginManager();
        plugins.registerEvents(new TeamChatListener(this), this);
        plugins.registerEvents(new MenuListener(), this);
        plugins.registerEvents(new CombatListener(this), this);
        if (plugins.getPlugin("PlaceholderAPI") != null) {
            TeamPlaceholders.hook(this);
        }
    }

    @Override
    public void onDisable() {
        if (store != null) store.close();
    }

    /** Reloads config.yml; every reader reads it live. */
    public void reload() {
        reloadConfig();
    }

    /** Whether the player's open inventory belongs to one of the plugin's menus. */
    public boolean hasGuiOpen(Player player) {
        return player.getOpenInventory().getTopInventory().getHolder() instanceof MenuHolder;
    }

    public LicenseManager getLicenseManager() {
        return licenseManager;
    }

    public Messages getMessages() {
        return messages;
    }

    public TeamManager getTeamManager() {
        return teamManager;
    }

    public TeamCommands getTeamCommands() {
        return teamCommands;
    }

    public EconomyBridge getEconomy() {
        return economy;
    }

    public SessionManager getSessionManager() {
        return sessions;
    }
}
