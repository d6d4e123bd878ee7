package de.albevex.database;

import de.albevex.ItemableBountys;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Keeps the SQLite database bounties.db in the plugin folder. Database tasks run one at a time on their
 * own thread, in the order they were handed in; work that waits on them runs on getExecutorService(),
 * so no task ever waits on the thread it needs.
 */
public class DatabaseManager {

    @FunctionalInterface
    public interface DatabaseTask<T> {
        T run(Connection connection) throws SQLException;
    }

    @FunctionalInterface
    public interface BatchTask {
        void run(Connection connection) throws SQLException;
    }

    private final ItemableBountys plugin;
    private final Connection connection;
    private final ExecutorService databaseThread = Executors.newSingleThreadExecutor();
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    public DatabaseManager(ItemableBountys plugin) {
        this.plugin = plugin;
        plugin.getDataFolder().mkdirs();
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + new File(plugin.getDataFolder(), "bounties.db"));
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("CREATE TABLE IF NOT EXISTS bounties (uuid TEXT PRIMARY KEY, items TEXT NOT NULL, created_at INTEGER)");
                stmt.execute("CREATE TABLE IF NOT EXISTS stats (uuid TEXT PRIMARY KEY, kills INTEGER, "
                        + "total_bounties_claimed INTEGER, total_bounty_value REAL)");
                stmt.execute("CREATE TABLE IF NOT EXISTS player_settings (uuid TEXT PRIMARY KEY, notifications INTEGER, "
                        + "global_notify INTEGER, sounds INTEGER, language TEXT)");
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot open bounties.db: " + e.getMessage(), e);
        }
    }

    public <T> CompletableFuture<T> executeAsync(DatabaseTask<T> task) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return task.run(connection);
            } catch (SQLException e) {
                throw new CompletionException(e);
            }
        }, databaseThread);
    }

    /**
     * Runs the task as one transaction: committed when it ends, rolled back when it throws.
     */
    public CompletableFuture<Void> executeBatchAsync(BatchTask task) {
        return executeAsync(conn -> {
            conn.setAutoCommit(false);
            try {
                task.run(conn);
                conn.commit();
            } catch (SQLException | RuntimeException e) {
                conn.rollback();
                throw e;
            } finally {
                conn.setAutoCommit(true);
            }
            return null;
        });
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Lets the work already handed in finish, then closes the connection.
     */
    public void close() {
        try {
            executorService.shutdown();
            executorService.awaitTermination(30, TimeUnit.SECONDS);
            databaseThread.shutdown();
            databaseThread.awaitTermination(30, TimeUnit.SECONDS);
            connection.close();
        } catch (SQLException | InterruptedException e) {
            plugin.getLogger().severe("Failed to close the database: " + e.getMessage());
        }
    }
}
