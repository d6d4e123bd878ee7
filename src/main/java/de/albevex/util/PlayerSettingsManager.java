/*
 * Keeps each player's Notifications, Global Notify and Sounds flags and language in a memory cache
 * backed by the `player_settings` table. The constructor starts an asynchronous load of all rows.
 * Getters read only the cache and return defaults (true, or the configured default language) for
 * anything missing, so players see defaults until the load finishes. Each setter updates the cache
 * at once and then rewrites the player's whole row asynchronously from the current cached values.
 * NotificationManager reads the flags, and LocalizationManager reads and sets the language.
 */
package de.albevex.util;

import de.albevex.ItemableBountys;
import de.albevex.database.DatabaseManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerSettingsManager {
    private final ItemableBountys plugin;
    private final DatabaseManager databaseManager;
    /**
     * Concurrent maps at both levels let the asynchronous load and save callbacks use the cache
     * alongside the getters and setters.
     */
    private final Map<UUID, Map<String, Object>> cache = new ConcurrentHashMap<>();

    public PlayerSettingsManager(ItemableBountys plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        loadAll();
    }

    private void loadAll() {
        databaseManager.executeAsync(conn -> {
                    try (PreparedStatement pstmt = conn.prepareStatement(
                            "SELECT * FROM player_settings");
                         ResultSet rs = pstmt.executeQuery()) {
                        while (rs.next()) {
                            UUID uuid = UUID.fromString(rs.getString("uuid"));
                            java.util.Map<String, Object> s = new HashMap<>();
                            // Flags are stored as integers; only 1 means true, so any other stored
                            // value reads as false.
                            s.put("notifications", rs.getInt("notifications") == 1);
                            s.put("global-notify", rs.getInt("global_notify") == 1);
                            s.put("sounds", rs.getInt("sounds") == 1);
                            String lang = rs.getString("language");
                            // A null language column leaves the key absent, so getLanguage falls
                            // back to the configured default.
                            if (lang != null) s.put("language", lang);
                            // A setting changed before this load keeps its new value.
                            s.forEach(getOrCreate(uuid)::putIfAbsent);
                        }
                    }
                    return null;
                })
                .exceptionally(e -> {
                    plugin.getLogger().severe("Failed to load player settings: " + e.getMessage());
                    return null;
                });
    }

    private java.util.Map<String, Object> getOrCreate(UUID uuid) {
        return cache.computeIfAbsent(uuid, k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    private void saveField(UUID uuid, String field, Object value) {
        // The cache is written first, and the statement reads every column through the getters
        // when it runs. So two quick setter calls can both write rows holding both new values.
        getOrCreate(uuid).put(field, value);
        databaseManager.executeAsync(conn -> {
                    try (PreparedStatement pstmt = conn.prepareStatement(
                            "INSERT OR REPLACE INTO player_settings (uuid, notifications, global_notify, sounds, language) VALUES (?, ?, ?, ?, ?)")) {
                        pstmt.setString(1, uuid.toString());
                        pstmt.setInt(2, getNotifications(uuid) ? 1 : 0);
                        pstmt.setInt(3, getGlobalNotify(uuid) ? 1 : 0);
                        pstmt.setInt(4, getSounds(uuid) ? 1 : 0);
                        pstmt.setString(5, getLanguage(uuid));
                        pstmt.executeUpdate();
                    }
                    return null;
                })
                .exceptionally(e -> {
                    plugin.getLogger().severe("Failed to save player setting: " + e.getMessage());
                    return null;
                });
    }

    public boolean getNotifications(UUID uuid) {
        java.util.Map<String, Object> s = cache.get(uuid);
        // Missing player or missing key both mean true; stored values are always Boolean here, so
        // the cast holds.
        return s == null || !s.containsKey("notifications") || (Boolean) s.get("notifications");
    }

    public void setNotifications(UUID uuid, boolean value) {
        saveField(uuid, "notifications", value);
    }

    public boolean getGlobalNotify(UUID uuid) {
        java.util.Map<String, Object> s = cache.get(uuid);
        return s == null || !s.containsKey("global-notify") || (Boolean) s.get("global-notify");
    }

    public void setGlobalNotify(UUID uuid, boolean value) {
        saveField(uuid, "global-notify", value);
    }

    public boolean getSounds(UUID uuid) {
        java.util.Map<String, Object> s = cache.get(uuid);
        return s == null || !s.containsKey("sounds") || (Boolean) s.get("sounds");
    }

    public void setSounds(UUID uuid, boolean value) {
        saveField(uuid, "sounds", value);
    }

    public String getLanguage(UUID uuid) {
        java.util.Map<String, Object> s = cache.get(uuid);
        if (s != null && s.containsKey("language")) {
            return (String) s.get("language");
        }
        // The config is read on every call, so a changed default language applies to players who
        // have not chosen one.
        return plugin.getConfig().getString("localization.default-language", "en");
    }

    public void setLanguage(UUID uuid, String language) {
        saveField(uuid, "language", language);
    }
}
