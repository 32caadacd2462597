/*
 * Stores per-player plugin data in three SQL tables, each keyed by the player's UUID string: vault
 * pages, effect timers, and a player-data row. That row holds the luz flag, the back location,
 * both nickname forms and the added vault page count. Subclasses supply connections through
 * getConnection. Every data method opens its own connection, runs its statements and closes it
 * through try-with-resources, so no connection is shared between calls. createTables must run
 * before the other methods because it creates the tables and adds the newer columns. Readers
 * return a fallback value when no row exists or a SQLException occurs, and writers log failures
 * instead of throwing them.
 */
package br.com.jaldetix.aurorautils.database;

import br.com.jaldetix.aurorautils.AuroraUtils;
import br.com.jaldetix.aurorautils.utils.ItemSerializer;
import br.com.jaldetix.aurorautils.utils.LocationSerializer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Location;

public abstract class DatabaseManager {
    /**
     * Source of the logger, of the config read by loadEffectState and, in subclasses, of the data
     * folder.
     */
    protected final AuroraUtils plugin;

    public DatabaseManager(AuroraUtils plugin) {
        this.plugin = plugin;
    }

    /**
     * Called before use; the SQLite subclass uses it to load the driver and open a test
     * connection.
     */
    public abstract void connect() throws Exception;
    public abstract void close();
    /**
     * Callers close whatever this returns after each operation, so implementations must hand out a
     * connection that can be closed per call.
     */
    public abstract Connection getConnection() throws SQLException;

    /**
     * Creates the three tables if absent, then adds nickname, plain_nickname and added_vault_pages
     * to aurorautils_playerdata when they are missing, so existing databases gain the columns
     * without losing rows. Exceptions from getConnection or the CREATE statements propagate to the
     * caller, while failures in the migration step are swallowed.
     */
    public void createTables() throws Exception {
        try (Connection conn = getConnection()) {
            // The (uuid, page) key allows one row per page per player; saveVaults deletes all of a
            // player's rows before inserting, so the distinct page keys of its map do not collide.
            String createVaults = "CREATE TABLE IF NOT EXISTS aurorautils_vaults (" +
                    "uuid VARCHAR(36) NOT NULL, " +
                    "page INT NOT NULL, " +
                    "items TEXT NOT NULL, " +
                    "PRIMARY KEY (uuid, page)" +
                    ");";

            String createEffects = "CREATE TABLE IF NOT EXISTS aurorautils_effects (" +
                    "uuid VARCHAR(36) NOT NULL PRIMARY KEY, " +
                    "remaining_seconds INT NOT NULL, " +
                    "last_reset BIGINT NOT NULL" +
                    ");";

            // added_vault_pages is not in this definition, so on a new database that column always
            // comes from the ALTER below.
            String createPlayerData = "CREATE TABLE IF NOT EXISTS aurorautils_playerdata (" +
                    "uuid VARCHAR(36) NOT NULL PRIMARY KEY, " +
                    "luz_enabled BOOLEAN NOT NULL DEFAULT 0, " +
                    "back_location TEXT, " +
                    "nickname TEXT, " +
                    "plain_nickname TEXT" +
                    ");";

            try (Statement stmt = conn.createStatement()) {
                // CREATE TABLE IF NOT EXISTS lets this run on every start against an existing
                // database.
                stmt.execute(createVaults);
                stmt.execute(createEffects);
                stmt.execute(createPlayerData);

                // Migração do banco de dados silenciosa para suportar as colunas novas
                boolean hasNickname = false;
                boolean hasPlainNickname = false;
                boolean hasAddedVaultPages = false;
                // Reads column names from the result metadata of a one-row probe; if the probe
                // throws, every flag stays false and all three ALTERs are attempted.
                try (java.sql.ResultSet rs = stmt.executeQuery("SELECT * FROM aurorautils_playerdata LIMIT 1")) {
                    java.sql.ResultSetMetaData rsMeta = rs.getMetaData();
                    int count = rsMeta.getColumnCount();
                    for (int i = 1; i <= count; i++) {
                        String colName = rsMeta.getColumnName(i);
                        if (colName.equalsIgnoreCase("nickname")) {
                            hasNickname = true;
                        } else if (colName.equalsIgnoreCase("plain_nickname")) {
                            hasPlainNickname = true;
                        } else if (colName.equalsIgnoreCase("added_vault_pages")) {
                            hasAddedVaultPages = true;
                        }
                    }
                } catch (SQLException ignored) {}

                // Each ALTER has its own try, so one failing, for instance because the column
                // already exists, does not stop the others.
                if (!hasNickname) {
                    try { stmt.execute("ALTER TABLE aurorautils_playerdata ADD COLUMN nickname TEXT;"); } catch (SQLException ignored) {}
                }
                if (!hasPlainNickname) {
                    try { stmt.execute("ALTER TABLE aurorautils_playerdata ADD COLUMN plain_nickname TEXT;"); } catch (SQLException ignored) {}
                }
                if (!hasAddedVaultPages) {
                    // NOT NULL DEFAULT 0 fills existing rows with 0, the same value
                    // getAddedVaultPages returns when there is no row.
                    try { stmt.execute("ALTER TABLE aurorautils_playerdata ADD COLUMN added_vault_pages INT NOT NULL DEFAULT 0;"); } catch (SQLException ignored) {}
                }
            }
        }
    }

    // ============================================
    // Player Data
    // ============================================

    public boolean isLuzEnabled(UUID uuid) {
        // Returns the stored flag, or false when the player has no row or the query fails.
        String query = "SELECT luz_enabled FROM aurorautils_playerdata WHERE uuid = ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(query)) {
            ps.setString(1, uuid.toString());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) return rs.getBoolean("luz_enabled");
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao buscar status do /luz para: " + uuid, e);
        }
        return false;
    }

    /**
     * Upserts as a check followed by UPDATE or INSERT on one connection; the INSERT sets only uuid
     * and luz_enabled, so nickname, plain_nickname and back_location start as NULL and
     * added_vault_pages as 0.
     */
    public void setLuzEnabled(UUID uuid, boolean enabled) {
        String update = "UPDATE aurorautils_playerdata SET luz_enabled = ? WHERE uuid = ?";
        String insert = "INSERT INTO aurorautils_playerdata (uuid, luz_enabled) VALUES (?, ?)";
        String check = "SELECT 1 FROM aurorautils_playerdata WHERE uuid = ?";

        try (Connection conn = getConnection()) {
            boolean exists = false;
            try (PreparedStatement psCheck = conn.prepareStatement(check)) {
                psCheck.setString(1, uuid.toString());
                try (java.sql.ResultSet rs = psCheck.executeQuery()) {
                    exists = rs.next();
                }
            }

            if (exists) {
                try (PreparedStatement psUpdate = conn.prepareStatement(update)) {
                    psUpdate.setBoolean(1, enabled);
                    psUpdate.setString(2, uuid.toString());
                    psUpdate.executeUpdate();
                }
            } else {
                try (PreparedStatement psInsert = conn.prepareStatement(insert)) {
                    psInsert.setString(1, uuid.toString());
                    psInsert.setBoolean(2, enabled);
                    psInsert.executeUpdate();
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao salvar status do /luz para: " + uuid, e);
        }
    }

    /**
     * Returns null when there is no row or the query fails; otherwise the stored text goes to
     * LocationSerializer, including when the column is NULL.
     */
    public Location getBackLocation(UUID uuid) {
        String query = "SELECT back_location FROM aurorautils_playerdata WHERE uuid = ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(query)) {
            ps.setString(1, uuid.toString());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    String locStr = rs.getString("back_location");
                    return LocationSerializer.deserializeLocation(locStr);
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao buscar local de morte para: " + uuid, e);
        }
        return null;
    }

    /**
     * Serializes the location before opening a connection, then follows the same
     * check-then-UPDATE-or-INSERT sequence as setLuzEnabled.
     */
    public void setBackLocation(UUID uuid, Location loc) {
        String locStr = LocationSerializer.serializeLocation(loc);
        String update = "UPDATE aurorautils_playerdata SET back_location = ? WHERE uuid = ?";
        String insert = "INSERT INTO aurorautils_playerdata (uuid, back_location) VALUES (?, ?)";
        String check = "SELECT 1 FROM aurorautils_playerdata WHERE uuid = ?";

        try (Connection conn = getConnection()) {
            boolean exists = false;
            try (PreparedStatement psCheck = conn.prepareStatement(check)) {
                psCheck.setString(1, uuid.toString());
                try (java.sql.ResultSet rs = psCheck.executeQuery()) {
                    exists = rs.next();
                }
            }

            if (exists) {
                try (PreparedStatement psUpdate = conn.prepareStatement(update)) {
                    psUpdate.setString(1, locStr);
                    psUpdate.setString(2, uuid.toString());
                    psUpdate.executeUpdate();
                }
            } else {
                try (PreparedStatement psInsert = conn.prepareStatement(insert)) {
                    psInsert.setString(1, uuid.toString());
                    psInsert.setString(2, locStr);
                    psInsert.executeUpdate();
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao salvar local de morte para: " + uuid, e);
        }
    }

    // ============================================
    // Virtual Vaults
    // ============================================

    public java.util.Map<Integer, List<org.bukkit.inventory.ItemStack>> loadVaults(UUID uuid) {
        // Maps each stored page number to its deserialized item list. Only pages with a row
        // appear, so the keys can have gaps. The map is empty when the player has no pages or the
        // query fails.
        java.util.Map<Integer, List<org.bukkit.inventory.ItemStack>> vaults = new java.util.HashMap<>();
        String query = "SELECT page, items FROM aurorautils_vaults WHERE uuid = ?";
        
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(query)) {
            ps.setString(1, uuid.toString());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    int page = rs.getInt("page");
                    String itemsStr = rs.getString("items");
                    List<org.bukkit.inventory.ItemStack> itemsList = ItemSerializer.deserializeItems(itemsStr);
                    vaults.put(page, itemsList);
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao carregar baús virtuais para: " + uuid, e);
        }
        return vaults;
    }

    public void saveVaults(UUID uuid, java.util.Map<Integer, List<org.bukkit.inventory.ItemStack>> vaults) {
        // A null map leaves stored rows untouched, while an empty map falls through and deletes
        // every page for the player.
        if (vaults == null) return;

        String delete = "DELETE FROM aurorautils_vaults WHERE uuid = ?";
        String insert = "INSERT INTO aurorautils_vaults (uuid, page, items) VALUES (?, ?, ?)";
        
        try (Connection conn = getConnection()) {
            // Auto-commit is turned off so the delete and the inserts apply together; the previous
            // setting is restored in finally before the connection closes.
            boolean autoCommit = conn.getAutoCommit();
            conn.setAutoCommit(false);
            try {
                // Remove as entradas antigas
                try (PreparedStatement psDelete = conn.prepareStatement(delete)) {
                    psDelete.setString(1, uuid.toString());
                    psDelete.executeUpdate();
                }

                if (!vaults.isEmpty()) {
                    try (PreparedStatement psInsert = conn.prepareStatement(insert)) {
                        // Example: a map {0: [a], 2: [b]} deletes all rows for the UUID, then
                        // batches two inserts, (uuid, 0, serialized [a]) and (uuid, 2, serialized
                        // [b]), sent in one executeBatch.
                        for (java.util.Map.Entry<Integer, List<org.bukkit.inventory.ItemStack>> entry : vaults.entrySet()) {
                            String itemsStr = ItemSerializer.serializeItems(entry.getValue());
                            psInsert.setString(1, uuid.toString());
                            psInsert.setInt(2, entry.getKey());
                            psInsert.setString(3, itemsStr);
                            psInsert.addBatch();
                        }
                        psInsert.executeBatch();
                    }
                }
                // Commit is reached only after the delete and every batched insert succeed.
                conn.commit();
            } catch (SQLException ex) {
                // On an SQL failure, the rollback restores the previously stored pages, and the
                // rethrow sends the error to the outer handler to be logged.
                conn.rollback();
                throw ex;
            } finally {
                conn.setAutoCommit(autoCommit);
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao salvar baús virtuais para: " + uuid, e);
        }
    }

    // ============================================
    // Player Effect State
    // ============================================

    public br.com.jaldetix.aurorautils.models.PlayerEffectState loadEffectState(UUID uuid) {
        // Returns the stored remaining seconds and last reset time, or a fresh state when no row
        // exists or the query fails.
        String query = "SELECT remaining_seconds, last_reset FROM aurorautils_effects WHERE uuid = ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(query)) {
            ps.setString(1, uuid.toString());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    int remaining = rs.getInt("remaining_seconds");
                    long lastReset = rs.getLong("last_reset");
                    return new br.com.jaldetix.aurorautils.models.PlayerEffectState(remaining, lastReset);
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao carregar estado do efeito para: " + uuid, e);
        }
        // The fallback uses commands.efeito.pool_duration_seconds, or 3600 if unset, with the
        // reset time set to now in epoch milliseconds. It is not written here, so it is stored
        // only if the caller passes it to saveEffectState.
        int defaultDuration = plugin.getConfig().getInt("commands.efeito.pool_duration_seconds", 3600);
        return new br.com.jaldetix.aurorautils.models.PlayerEffectState(defaultDuration, System.currentTimeMillis());
    }

    public void saveEffectState(UUID uuid, br.com.jaldetix.aurorautils.models.PlayerEffectState state) {
        // A null state is ignored; otherwise the check-then-UPDATE-or-INSERT sequence writes both
        // fields, last_reset as a long to fit the BIGINT column.
        if (state == null) return;
        String update = "UPDATE aurorautils_effects SET remaining_seconds = ?, last_reset = ? WHERE uuid = ?";
        String insert = "INSERT INTO aurorautils_effects (uuid, remaining_seconds, last_reset) VALUES (?, ?, ?)";
        String check = "SELECT 1 FROM aurorautils_effects WHERE uuid = ?";

        try (Connection conn = getConnection()) {
            boolean exists = false;
            try (PreparedStatement psCheck = conn.prepareStatement(check)) {
                psCheck.setString(1, uuid.toString());
                try (java.sql.ResultSet rs = psCheck.executeQuery()) {
                    exists = rs.next();
                }
            }

            if (exists) {
                try (PreparedStatement psUpdate = conn.prepareStatement(update)) {
                    psUpdate.setInt(1, state.getRemainingSeconds());
                    psUpdate.setLong(2, state.getLastReset());
                    psUpdate.setString(3, uuid.toString());
                    psUpdate.executeUpdate();
                }
            } else {
                try (PreparedStatement psInsert = conn.prepareStatement(insert)) {
                    psInsert.setString(1, uuid.toString());
                    psInsert.setInt(2, state.getRemainingSeconds());
                    psInsert.setLong(3, state.getLastReset());
                    psInsert.executeUpdate();
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao salvar estado do efeito para: " + uuid, e);
        }
    }

    // ============================================
    // Nickname Backing
    // ============================================

    public String getNickname(UUID uuid) {
        // Returns null both when the column is NULL and when there is no row or the query fails.
        String query = "SELECT nickname FROM aurorautils_playerdata WHERE uuid = ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(query)) {
            ps.setString(1, uuid.toString());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getString("nickname");
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao buscar nickname para: " + uuid, e);
        }
        return null;
    }

    /**
     * Writes both forms together. plain_nickname is the column getRealNameByPlainNickname
     * searches, and LOWER of NULL matches nothing, so passing null there hides the player from
     * that lookup.
     */
    public void setNickname(UUID uuid, String nickname, String plainNickname) {
        String update = "UPDATE aurorautils_playerdata SET nickname = ?, plain_nickname = ? WHERE uuid = ?";
        String insert = "INSERT INTO aurorautils_playerdata (uuid, nickname, plain_nickname) VALUES (?, ?, ?)";
        String check = "SELECT 1 FROM aurorautils_playerdata WHERE uuid = ?";

        try (Connection conn = getConnection()) {
            boolean exists = false;
            try (PreparedStatement psCheck = conn.prepareStatement(check)) {
                psCheck.setString(1, uuid.toString());
                try (java.sql.ResultSet rs = psCheck.executeQuery()) {
                    exists = rs.next();
                }
            }

            if (exists) {
                try (PreparedStatement psUpdate = conn.prepareStatement(update)) {
                    psUpdate.setString(1, nickname);
                    psUpdate.setString(2, plainNickname);
                    psUpdate.setString(3, uuid.toString());
                    psUpdate.executeUpdate();
                }
            } else {
                try (PreparedStatement psInsert = conn.prepareStatement(insert)) {
                    psInsert.setString(1, uuid.toString());
                    psInsert.setString(2, nickname);
                    psInsert.setString(3, plainNickname);
                    psInsert.executeUpdate();
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao salvar nickname para: " + uuid, e);
        }
    }

    public String getRealNameByPlainNickname(String plainNickname) {
        // The match ignores case because both sides are lowercased: a stored plain nickname Foo
        // matches the argument foo or FOO.
        String query = "SELECT uuid FROM aurorautils_playerdata WHERE LOWER(plain_nickname) = ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(query)) {
            // A null argument throws NullPointerException here, which the SQLException handler
            // does not catch.
            ps.setString(1, plainNickname.toLowerCase());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is used when several rows share a plain nickname.
                if (rs.next()) {
                    String uuidStr = rs.getString("uuid");
                    UUID uuid = UUID.fromString(uuidStr);
                    // Resolves the stored UUID to the account name the server knows, not to the
                    // nickname.
                    org.bukkit.OfflinePlayer offline = org.bukkit.Bukkit.getOfflinePlayer(uuid);
                    if (offline != null) {
                        return offline.getName();
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao buscar nome real pelo nick: " + plainNickname, e);
        }
        return null;
    }

    // ============================================
    // Added vault pages backing
    // ============================================

    public int getAddedVaultPages(UUID uuid) {
        // Returns 0 when there is no row or the query fails, matching the column default.
        String query = "SELECT added_vault_pages FROM aurorautils_playerdata WHERE uuid = ?";
        try (Connection conn = getConnection();
             PreparedStatement ps = conn.prepareStatement(query)) {
            ps.setString(1, uuid.toString());
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    return rs.getInt("added_vault_pages");
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao buscar added_vault_pages para: " + uuid, e);
        }
        return 0;
    }

    /**
     * Runs UPDATE first and uses its affected-row count instead of a separate existence check; a
     * count of 0 means there is no row yet, so an INSERT follows.
     */
    public void setAddedVaultPages(UUID uuid, int pages) {
        String update = "UPDATE aurorautils_playerdata SET added_vault_pages = ? WHERE uuid = ?";
        String insert = "INSERT INTO aurorautils_playerdata (uuid, added_vault_pages) VALUES (?, ?)";

        try (Connection conn = getConnection()) {
            int updated;
            try (PreparedStatement psUpdate = conn.prepareStatement(update)) {
                psUpdate.setInt(1, pages);
                psUpdate.setString(2, uuid.toString());
                updated = psUpdate.executeUpdate();
            }
            if (updated == 0) {
                try (PreparedStatement psInsert = conn.prepareStatement(insert)) {
                    psInsert.setString(1, uuid.toString());
                    psInsert.setInt(2, pages);
                    psInsert.executeUpdate();
                } catch (SQLException ignored) {
                    // Se a inserção falhar, tenta o update novamente
                    try (PreparedStatement psUpdate = conn.prepareStatement(update)) {
                        // If the INSERT fails, for instance because a row for this UUID appeared
                        // after the first UPDATE, the UPDATE is retried; an error from this retry
                        // reaches the outer handler and is logged.
                        psUpdate.setInt(1, pages);
                        psUpdate.setString(2, uuid.toString());
                        psUpdate.executeUpdate();
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().log(Level.SEVERE, "Erro ao salvar added_vault_pages para: " + uuid, e);
        }
    }
}
