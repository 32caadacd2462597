/*
 * Keeps the database in aurorautils.db inside the plugin's data folder and opens a new SQLite
 * connection on every getConnection call.
 */
package br.com.jaldetix.aurorautils.database;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SQLiteDatabase extends DatabaseManager {
    private File dbFile;

    public SQLiteDatabase(AuroraUtils plugin) {
        super(plugin);
    }

    @Override
    public void connect() throws Exception {
        // Loads the driver, creates the folder if needed, and opens and closes one connection so
        // that a bad driver or path fails during startup.
        Class.forName("org.sqlite.JDBC");
        File folder = plugin.getDataFolder();
        if (!folder.exists()) {
            folder.mkdirs();
        }
        dbFile = new File(folder, "aurorautils.db");
        
        // Testa a conexão
        Connection conn = getConnection();
        if (conn != null) {
            conn.close();
        }
    }

    @Override
    public void close() {
        // Nada a fechar: cada operação abre sua própria conexão
    }

    @Override
    public Connection getConnection() throws SQLException {
        // Sets the path lazily so that calls made before connect reach the same file.
        if (dbFile == null) {
            File folder = plugin.getDataFolder();
            dbFile = new File(folder, "aurorautils.db");
        }
        // busy_timeout de 5 segundos previne erros de arquivo bloqueado em escritas concorrentes
        return DriverManager.getConnection("jdbc:sqlite:" + dbFile.getAbsolutePath() + "?busy_timeout=5000");
    }
}
