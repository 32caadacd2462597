package br.com.jaldetix.aurorautils;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Main;

/** Starts the stand-in server in a temporary folder with the plug-in from the test class path. */
public abstract class ServerTest {
    @TempDir
    protected Path dir;
    protected Main server;

    @BeforeEach
    void startServer() throws Exception {
        // Each test gets a fresh folder and server. The test class loader lets the plug-in come
        // from the test class path.
        server = new Main(dir.toFile(), getClass().getClassLoader(), false);
    }

    @AfterEach
    void stopServer() throws Exception {
        // Tests that stop the server themselves must not get a second /stop.
        if (!server.isStopped()) server.run("/stop");
    }

    /** Runs console lines; returns all they printed, one line each. */
    protected String run(String... lines) throws Exception {
        List<String> out = new ArrayList<>();
        for (String line : lines) out.addAll(server.run(line));
        return String.join("\n", out);
    }

    protected AuroraUtils plugin() {
        // The instance is not cached, so after restart() this returns the new plug-in.
        return AuroraUtils.getInstance();
    }

    /** Stops the server, writes the settings into config.yml and starts it again on the same folder. */
    protected void restart(Map<String, Object> settings) throws Exception {
        // Settings are saved to disk before stopping, because the next start reads config.yml and
        // not the old instance.
        for (Map.Entry<String, Object> s : settings.entrySet()) plugin().getConfig().set(s.getKey(), s.getValue());
        plugin().getConfig().save(new File(plugin().getDataFolder(), "config.yml"));
        stopServer();
        startServer();
    }

    protected Connection database() throws Exception {
        // A new connection is opened per call on the same file the server uses.
        return DriverManager.getConnection("jdbc:sqlite:" + new File(plugin().getDataFolder(), "aurorautils.db"));
    }

    /** Runs SQL with its ? values; for a query, the first column of the first row. */
    protected String sql(String query, Object... values) throws Exception {
        try (Connection c = database(); PreparedStatement ps = c.prepareStatement(query)) {
            for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
            // false means the statement produced no result set, such as DDL or an update; null is
            // returned. null is also returned for no rows and for SQL NULL.
            if (!ps.execute()) return null;
            try (ResultSet rs = ps.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
