package unnamed;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.byebye.donutTeams.DonutTeams;

/**
 * The team store behind TeamManager: one SQLite file, teams.db, in the plugin's data folder.
 * The tables are made on first use. A failed statement is logged and the team stays in memory.
 */
public final class TeamStore {

    private final DonutTeams plugin;
    private Connection connection;

    public TeamStore(DonutTeams plugin) {
        this.plugin = plugin;
    }

    public synchronized void open() throws SQLException {
        plugin.getDataFolder().mkdirs();
        connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "teams.db"));
        try (Statement statement = connection.createStatement()) {
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS teams (id TEXT PRIMARY KEY, display_name TEXT NOT NULL,"
                    + " tag TEXT, owner TEXT NOT NULL, kills INTEGER, balance REAL, friendly_fire INTEGER,"
                    + " max_members INTEGER, created_at INTEGER, home_world TEXT, home_x REAL, home_y REAL,"
                    + " home_z REAL, home_yaw REAL, home_pitch REAL)");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS members (uuid TEXT PRIMARY KEY, team_id TEXT NOT NULL,"
                    + " name TEXT, role TEXT NOT NULL, joined_at INTEGER)");
        }
    }

    public synchronized void close() {
        try {
            if (connection != null) connection.close();
        } catch (SQLException e) {
            plugin.getLogger().warning("Could not close the team store: " + e.getMessage());
        }
    }

    public synchronized void saveTeam(Clan clan) {
        update("INSERT OR REPLACE INTO teams VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                clan.id, clan.displayName, clan.tag, clan.owner.toString(), clan.kills, clan.balance,
                clan.friendlyFire ? 1 : 0, clan.maxMembers, clan.createdAt, clan.homeWorld, clan.homeX, clan.homeY,
                clan.homeZ, clan.homeYaw, clan.homePitch);
    }

    public synchronized void saveMember(String teamId, Member member) {
        update("INSERT OR REPLACE INTO members VALUES (?, ?, ?, ?, ?)",
                member.uuid.toString(), teamId, member.name, member.role.name(), member.joinedAt);
    }

    public synchronized void deleteMember(UUID uuid) {
        update("DELETE FROM members WHERE uuid = ?", uuid.toString());
    }

    public synchronized void deleteTeam(String teamId) {
        update("DELETE FROM members WHERE team_id = ?", teamId);
        update("DELETE FROM teams WHERE id = ?", teamId);
    }

    /** Every stored team with its members. */
    public synchronized List<Clan> loadTeams() throws SQLException {
        Map<String, Clan> teams = new LinkedHashMap<>();
        try (Statement statement = connection.createStatement()) {
            try (ResultSet row = statement.executeQuery("SELECT * FROM teams")) {
                while (row.next()) {
                    Clan clan = new Clan(row.getString("id"), row.getString("display_name"), row.getString("tag"),
                            UUID.fromString(row.getString("owner")), row.getLong("created_at"));
                    clan.kills = row.getInt("kills");
                    clan.balance = row.getDouble("balance");
                    clan.friendlyFire = row.getInt("friendly_fire") == 1;
                    clan.maxMembers = row.getInt("max_members");
                    clan.homeX = row.getDouble("home_x");
                    clan.homeY = row.getDouble("home_y");
                    clan.homeZ = row.getDouble("home_z");
                    clan.homeYaw = row.getFloat("home_yaw");
                    clan.homePitch = row.getFloat("home_pitch");
                    clan.homeWorld = row.getString("home_world");
                    teams.put(clan.id, clan);
                }
            }
            try (ResultSet row = statement.executeQuery("SELECT * FROM members")) {
                while (row.next()) {
                    Clan clan = teams.get(row.getString("team_id"));
                    if (clan == null) continue;
                    Member member = new Member(UUID.fromString(row.getString("uuid")), row.getString("name"),
                            Role.valueOf(row.getString("role")), row.getLong("joined_at"));
                    clan.members.put(member.uuid, member);
                }
            }
        }
        return new ArrayList<>(teams.values());
    }

    private void update(String sql, Object... values) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) statement.setObject(i + 1, values[i]);
            statement.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Could not save to the team store: " + e.getMessage());
        }
    }
}
