/*
 * Keeps each player's bounty items and claim statistics in concurrent in-memory maps and persists
 * them to the `bounties` and `stats` SQL tables. At construction it imports old YAML files, loads
 * both tables into memory and starts two repeating tasks. Changes reach the database in two ways:
 * an immediate per-row write, and a write-back queue that a timer flushes every 6000 ticks and
 * `close` flushes on shutdown. Items are stored as a JSON array of serialized item maps, with item
 * meta embedded as YAML text. Claiming a bounty reads the victim's items, hands them to the killer
 * on the main thread, deletes the bounty and raises the killer's counters, which the leaderboard
 * queries and the particle task then sort.
 */
package de.albevex.manager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.albevex.ItemableBountys;
import de.albevex.database.DatabaseManager;
import de.albevex.util.GuiUtils;
import de.albevex.util.ItemBlacklistManager;
import de.albevex.util.ItemValueManager;
import de.albevex.util.LocalizationManager;
import de.albevex.util.NotificationManager;
import de.albevex.util.PlayerSettingsManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;

/**
 * Speichert Bounties und Stats in einer Datenbank statt in bounties.yml und stats.yml
 */
public class BountyManager {

    private final ItemableBountys plugin;
    
    // THREAD-SAFE CACHES
    public final Map<UUID, List<ItemStack>> bounties = new ConcurrentHashMap<>();
    /**
     * Bounties claimed per player; each claim in giveBounty adds one. The kills leaderboard and
     * the particle task sort by this map, and it decides which players saveBounties writes stats
     * rows for.
     */
    private final Map<UUID, Integer> bountyKills = new ConcurrentHashMap<>();
    /**
     * Raised by one per claim alongside bountyKills. It is not queued in statsCache; saveStatsToDb
     * reads it live when a row is written.
     */
    private final Map<UUID, Integer> totalBountiesClaimed = new ConcurrentHashMap<>();
    /**
     * Running sum of calculateBountyValue for every bounty a player has claimed, added to in
     * giveBounty.
     */
    private final Map<UUID, Double> totalBountyValue = new ConcurrentHashMap<>();
    
    // Datenbank-Manager
    private final DatabaseManager databaseManager;
    /**
     * One Gson instance encodes and decodes the items column on every path that reads or writes
     * bounties.
     */
    private final Gson gson = new Gson();
    
    private final ItemValueManager itemValueManager;
    public final LocalizationManager localizationManager;
    private final NotificationManager notificationManager;
    private final ItemBlacklistManager itemBlacklistManager;
    private final PlayerSettingsManager playerSettingsManager;

    // Write-Back Cache für Bounties und Stats
    private final java.util.Map<java.util.UUID, java.util.List<ItemStack>> bountyCache = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Together with bountyCache above, this is the queue for saveCacheToDatabase. bountyCache
     * holds copies of bounty lists waiting for a timer write. statsCache holds only the kill count
     * to write; the other two stat columns are read from the live maps when the row is written.
     */
    private final java.util.Map<java.util.UUID, Integer> statsCache = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Set by every change that queues data and cleared by the timer before it hands off a save.
     */
    private boolean cacheDirty = false;

    public BountyManager(ItemableBountys plugin) {
        this.plugin = plugin;
        
        // Initialisiere DatabaseManager
        this.databaseManager = new DatabaseManager(plugin);
        
        // Manager initialisieren
        this.itemValueManager = new ItemValueManager(plugin);
        this.localizationManager = new LocalizationManager(plugin);
        this.notificationManager = new NotificationManager(plugin);
        this.itemBlacklistManager = new ItemBlacklistManager(plugin);
        // The settings manager gets the same DatabaseManager, so it works through the same
        // database access object as the bounty tables.
        this.playerSettingsManager = new PlayerSettingsManager(plugin, databaseManager);
        
        // The notification manager is given the localization manager before any later step can
        // send a notification.
        notificationManager.setLocalizationManager(localizationManager);
        
        // COMPATIBILITY: Migriere bestehende YAML-Daten
        migrateYamlToDb();
        
        // Lade bestehende Daten
        loadFromDbAsync();
        
        // Setup Cache-Write-Back Timer (alle 5 Minuten ODER bei shutdown)
        startCacheSaveTask();
        startLeaderboardParticleTask();
    }

    // ===== CACHE MANAGEMENT =====

    /**
     * Startet Write-Back Cache Task
     */
    private void startCacheSaveTask() {
        // The task runs off the main thread. Its first run comes after 6000 ticks and it repeats
        // every 6000, so queued changes wait at most one interval unless close flushes them first.
        org.bukkit.Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            if (cacheDirty) {
                // The flag is cleared before the save is handed off. A change made while the save
                // runs sets it again, and the next run picks that change up.
                cacheDirty = false;
                saveCacheToDatabase();
            }
        }, 6000L, 6000L); // 5 Minuten = 6000 Ticks
    }

    /**
     * Speichert alle gecachten Daten in Datenbank (batch-weise)
     */
    private void saveCacheToDatabase() {
        databaseManager.executeBatchAsync(connection -> {
            // The snapshots decide which entries are written in this run. Puts made while the rows
            // are written do not change what this loop iterates.
            Map<UUID, List<ItemStack>> written = new HashMap<>(bountyCache);
            Map<UUID, Integer> writtenStats = new HashMap<>(statsCache);
            for (var entry : written.entrySet()) {
                saveBountyToDb(connection, entry.getKey(), entry.getValue());
            }
            
            for (var entry : writtenStats.entrySet()) {
                saveStatsToDb(connection, entry.getKey(), entry.getValue());
            }
            
            // Entries leave the caches only after every row above was written, and only while they
            // still hold the written value; if a write throws, they stay queued for the next run.
            written.forEach(bountyCache::remove);
            // Map.remove(key, value) drops an entry only if it still holds the snapshot's value.
            // For example, if addBounty replaced player A's list after the snapshot was taken, A's
            // newer list stays queued.
            writtenStats.forEach(statsCache::remove);
        }).exceptionally(e -> {
            // The dirty flag was cleared before this save was submitted. Entries left queued by a
            // failure are flushed again only after another change sets cacheDirty, or at close if
            // it is set.
            plugin.getLogger().severe("Failed to save cache to database: " + e.getMessage());
            return null;
        });
    }

    // ===== MIGRATION =====

    /**
     * MIGRATION: Konvertiert bounties.yml → bounties.db
     * MIGRATION: Konvertiert stats.yml → stats.db
     */
    private void migrateYamlToDb() {
        // The import runs once: each file is deleted after its rows are inserted, so later starts
        // return at the check below.
        File dataFolder = plugin.getDataFolder();
        File bountiesFile = new File(dataFolder, "bounties.yml");
        File statsFile = new File(dataFolder, "stats.yml");

        if (!bountiesFile.exists() && !statsFile.exists()) {
            return; // Keine YAML-Dateien zum Migrieren
        }

        databaseManager.executeBatchAsync(connection -> {
            // Migriere bounties.yml
            if (bountiesFile.exists()) {
                // loadConfiguration parses the file in full before any row is inserted.
                YamlConfiguration config = YamlConfiguration.loadConfiguration(bountiesFile);
                // Top-level keys are taken as player UUID strings and stored unchanged. List
                // entries that are neither items nor maps are dropped.
                for (String key : config.getKeys(false)) {
                    // getList returns null for a key whose value is not a list, and such keys are
                    // skipped.
                    List<?> list = config.getList(key);
                    if (list != null) {
                        @SuppressWarnings("unchecked")
                        List<java.util.Map<String, Object>> itemMaps = new java.util.ArrayList<>();
                        for (Object obj : list) {
                            // Saved item stacks load as ItemStack objects, not as maps.
                            if (obj instanceof ItemStack) {
                                itemMaps.add(serializeItem((ItemStack) obj));
                            } else if (obj instanceof java.util.Map) {
                                // Maps taken from the YAML are stored as they are. This includes a
                                // meta that is a map rather than the YAML string serializeItem
                                // writes, and deserializeItem passes such a meta through
                                // unchanged.
                                itemMaps.add((java.util.Map<String, Object>) obj);
                            }
                        }
                        
                        // Every migrated row gets the migration time as created_at, because the
                        // YAML files carry no timestamp.
                        String itemsJson = gson.toJson(itemMaps);
                        long currentTime = System.currentTimeMillis();
                        
                        // INSERT OR REPLACE overwrites any row that already exists for the same
                        // uuid, so running the import again for the same key replaces rather than
                        // duplicates.
                        try (PreparedStatement pstmt = connection.prepareStatement(
                            "INSERT OR REPLACE INTO bounties (uuid, items, created_at) VALUES (?, ?, ?)"
                        )) {
                            pstmt.setString(1, key);
                            pstmt.setString(2, itemsJson);
                            pstmt.setLong(3, currentTime);
                            pstmt.executeUpdate();
                        }
                    }
                }
                
                try {
                    // Deletion is reached only after every insert above succeeded. An SQLException
                    // leaves the lambda before this point, and the YAML file stays for the next
                    // start.
                    Files.deleteIfExists(bountiesFile.toPath());
                } catch (IOException e) {
                    plugin.getLogger().warning("Failed to delete bounties.yml after migration: " + e.getMessage());
                }
                
                plugin.getLogger().info("Migrated bounties.yml to bounties.db");
            }

            // Migriere stats.yml
            if (statsFile.exists()) {
                YamlConfiguration config = YamlConfiguration.loadConfiguration(statsFile);
                for (String key : config.getKeys(false)) {
                    // getInt yields 0 for a key that holds no integer, so such players are
                    // imported with zero kills.
                    int kills = config.getInt(key, 0);
                    // Only uuid and kills are set here, so the two total columns take whatever the
                    // table gives them.
                    try (PreparedStatement pstmt = connection.prepareStatement(
                        "INSERT OR REPLACE INTO stats (uuid, kills) VALUES (?, ?)"
                    )) {
                        pstmt.setString(1, key);
                        pstmt.setInt(2, kills);
                        pstmt.executeUpdate();
                    }
                }
                
                try {
                    Files.deleteIfExists(statsFile.toPath());
                } catch (IOException e) {
                    plugin.getLogger().warning("Failed to delete stats.yml after migration: " + e.getMessage());
                }
                
                plugin.getLogger().info("Migrated stats.yml to stats.db");
            }
        }).exceptionally(e -> {
            plugin.getLogger().severe("Migration failed: " + e.getMessage());
            e.printStackTrace();
            return null;
        });
    }

    // ===== DATABASE OPERATIONS =====

    /**
     * Lädt alle Bounties aus Datenbank in Memory
     */
    private void loadFromDbAsync() {
        // The bounties table and the stats table are read by two separate tasks, and each one
        // merges its result into the live maps in its own thenAccept.
        databaseManager.executeAsync(connection -> {
            Map<UUID, List<ItemStack>> loadedBounties = new HashMap<>();
            
            try (PreparedStatement pstmt = connection.prepareStatement("SELECT uuid, items FROM bounties");
                 ResultSet rs = pstmt.executeQuery()) {
                
                while (rs.next()) {
                    String uuidStr = rs.getString("uuid");
                    String itemsJson = rs.getString("items");
                    
                    // The anonymous TypeToken subclass captures the full generic type, so Gson
                    // builds a list of maps instead of raw objects.
                    TypeToken<List<Map<String, Object>>> type = new TypeToken<>() {};
                    List<Map<String, Object>> itemMaps = gson.fromJson(itemsJson, type.getType());
                    
                    // Items that deserializeItem returns as null are filtered out, so one bad
                    // entry does not drop the rest of that player's list.
                    List<ItemStack> items = itemMaps.stream()
                        .map(this::deserializeItem)
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());
                    
                    loadedBounties.put(UUID.fromString(uuidStr), items);
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to load bounties from DB: " + e.getMessage());
            }
            
            return loadedBounties;
        }).thenAccept(loadedBounties -> {
            // putAll merges into the existing map rather than replacing it. Bounties added before
            // the load finishes survive unless the database holds a row for the same player, in
            // which case the loaded list wins.
            bounties.putAll(loadedBounties);
            plugin.getLogger().info("Loaded " + loadedBounties.size() + " bounties from database");
        });

        databaseManager.executeAsync(connection -> {
            Map<UUID, Integer> loadedKills = new HashMap<>();
            Map<UUID, Integer> loadedBountiesClaimed = new HashMap<>();
            Map<UUID, Double> loadedBountyValue = new HashMap<>();
            
            try (PreparedStatement pstmt = connection.prepareStatement(
                    "SELECT uuid, kills, total_bounties_claimed, total_bounty_value FROM stats"
                 );
                 ResultSet rs = pstmt.executeQuery()) {
                
                while (rs.next()) {
                    UUID uuid = UUID.fromString(rs.getString("uuid"));
                    loadedKills.put(uuid, rs.getInt("kills"));
                    loadedBountiesClaimed.put(uuid, rs.getInt("total_bounties_claimed"));
                    loadedBountyValue.put(uuid, rs.getDouble("total_bounty_value"));
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Failed to load stats from DB: " + e.getMessage());
            }
            
            // The three stat maps are packed under fixed string keys, because the lambda returns a
            // single value. The thenAccept below casts them back using the same keys.
            Map<String, Object> result = new HashMap<>();
            result.put("kills", loadedKills);
            result.put("bountiesClaimed", loadedBountiesClaimed);
            result.put("bountyValue", loadedBountyValue);
            return result;
        }).thenAccept(result -> {
            Map<UUID, Integer> loadedKills = (Map<UUID, Integer>) result.get("kills");
            Map<UUID, Integer> loadedBountiesClaimed = (Map<UUID, Integer>) result.get("bountiesClaimed");
            Map<UUID, Double> loadedBountyValue = (Map<UUID, Double>) result.get("bountyValue");
            
            bountyKills.putAll(loadedKills);
            totalBountiesClaimed.putAll(loadedBountiesClaimed);
            totalBountyValue.putAll(loadedBountyValue);
            
            plugin.getLogger().info("Loaded stats for " + loadedKills.size() + " players");
        });
    }

    // ===== PUBLIC API =====

    /**
     * Fügt ein Bounty hinzu (async gespeichert)
     */
    public java.util.concurrent.CompletableFuture<Void> addBounty(UUID target, List<ItemStack> items) {
        // The work runs on the database executor. put replaces any existing bounty on the target
        // instead of adding to it.
        return java.util.concurrent.CompletableFuture.runAsync(() -> {
            bounties.put(target, new java.util.ArrayList<>(items));
            // Separate copies go into the live map and the write-back queue. Later changes to the
            // caller's list therefore reach neither.
            bountyCache.put(target, new java.util.ArrayList<>(items));
            cacheDirty = true;
            
            // Zusätzlich sofort in DB speichern
            databaseManager.executeAsync(connection -> {
                // This immediate write serializes the caller's own list at the moment the write
                // runs. The queued copy writes the same row again at the next flush.
                saveBountyToDb(connection, target, items);
                return null;
            }).exceptionally(e -> {
                plugin.getLogger().severe("Failed to save bounty for " + target + ": " + e.getMessage());
                return null;
            });
        }, databaseManager.getExecutorService());
    }

    /**
     * Holt Bounty (async oder aus Cache)
     */
    public java.util.concurrent.CompletableFuture<List<ItemStack>> getBountyAsync(UUID target) {
        // Lookup order is write-back queue, then live map, then database. The copy returned from
        // each cache lets callers modify the list without touching the stored one.
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> {
            // Zuerst Cache prüfen
            if (bountyCache.containsKey(target)) {
                return new java.util.ArrayList<>(bountyCache.get(target));
            }
            if (bounties.containsKey(target)) {
                return new java.util.ArrayList<>(bounties.get(target));
            }
            
            // Falls nicht im Cache: DB-Abfrage
            return databaseManager.executeAsync(connection -> {
                try (PreparedStatement pstmt = connection.prepareStatement("SELECT items FROM bounties WHERE uuid = ?")) {
                    pstmt.setString(1, target.toString());
                    try (ResultSet rs = pstmt.executeQuery()) {
                        if (rs.next()) {
                            String itemsJson = rs.getString("items");
                            TypeToken<List<Map<String, Object>>> type = new TypeToken<>() {};
                            List<Map<String, Object>> itemMaps = gson.fromJson(itemsJson, type.getType());
                            
                            List<ItemStack> items = itemMaps.stream()
                                .map(this::deserializeItem)
                                .filter(Objects::nonNull)
                                .collect(Collectors.toList());
                            
                            // A loaded bounty is put into both maps. Later calls are served from
                            // memory, and the bountyCache entry is written back by the next flush
                            // that runs.
                            bounties.put(target, new java.util.ArrayList<>(items));
                            bountyCache.put(target, new java.util.ArrayList<>(items));
                            return items;
                        }
                    }
                } catch (SQLException e) {
                    plugin.getLogger().severe("Failed to load bounty for " + target + ": " + e.getMessage());
                }
                // Both "no row" and a failed query give an empty list. giveBounty treats that as
                // having no bounty.
                return new java.util.ArrayList<ItemStack>();
            }).join();
        }, databaseManager.getExecutorService());
    }

    /**
     * Prüft ob Bounty existiert (async)
     */
    public java.util.concurrent.CompletableFuture<Boolean> hasBountyAsync(UUID target) {
        // Only the two in-memory maps are checked, never the database. A bounty that is not loaded
        // yet reports false.
        return java.util.concurrent.CompletableFuture.supplyAsync(() -> 
            bounties.containsKey(target) || bountyCache.containsKey(target),
            databaseManager.getExecutorService()
        );
    }

    /**
     * Entfernt Bounty aus Memory und DB
     */
    public java.util.concurrent.CompletableFuture<Void> removeBounty(UUID target) {
        // The entry leaves both maps at once and the row delete is submitted separately. Callers
        // waiting on the returned future do not wait for the delete.
        return java.util.concurrent.CompletableFuture.runAsync(() -> {
            bounties.remove(target);
            bountyCache.remove(target);
            cacheDirty = true;
            
            databaseManager.executeAsync(connection -> {
                try (PreparedStatement pstmt = connection.prepareStatement("DELETE FROM bounties WHERE uuid = ?")) {
                    pstmt.setString(1, target.toString());
                    pstmt.executeUpdate();
                }
                return null;
            }).exceptionally(e -> {
                plugin.getLogger().severe("Failed to remove bounty for " + target + ": " + e.getMessage());
                return null;
            });
        }, databaseManager.getExecutorService());
    }

    /**
     * Vergibt Bounty an den Killer
     */
    public void giveBounty(Player killer, UUID victimUuid) {
        // Self-kill check
        if (killer.getUniqueId().equals(victimUuid)) {
            // A player who kills themself gets nothing and no stats change.
            return;
        }
        
        // Lade Bounty-Items
        List<ItemStack> items = getBounty(victimUuid);
        
        // An empty list, whether there is no bounty or the lookup failed, ends the claim with no
        // message and no stat change.
        if (items.isEmpty()) {
            return;
        }
        
        // Berechne Gesamtwert
        double totalValue = calculateBountyValue(items);
        
        // Prüfe Übergabemethode
        boolean chestMode = plugin.getConfig().getBoolean("bounty-chest.enabled", false);
        // Chest mode, checked first in the task below, wins when both options are set. Any
        // delivery-mode other than "drop" (case-insensitive) uses the inventory path.
        boolean dropMode = plugin.getConfig().getString("delivery-mode", "inventory")
                .equalsIgnoreCase("drop");
        
        // Inventory, world and messaging work runs in a task on the main server thread. The items
        // and the value were computed before it was scheduled.
        org.bukkit.Bukkit.getScheduler().runTask(plugin, () -> {
            if (chestMode) {
                // Erstelle Shulker-Box mit allen Items
                giveBountyChest(killer, items);
            } else if (dropMode) {
                // Items fallen auf den Boden
                for (ItemStack item : items) {
                    // Each item is cloned, so the dropped entities do not share stacks with the
                    // list that was read.
                    killer.getWorld().dropItemNaturally(killer.getLocation(), item.clone());
                }
            } else {
                // Standard: Items direkt ins Inventar (überschüssige Items droppen)
                boolean droppedSomething = false;
                for (ItemStack item : items) {
                    ItemStack bountyItem = item.clone();
                    // addItem returns the parts that did not fit, keyed by their position in the
                    // argument list, and only those are dropped at the killer's feet.
                    Map<Integer, ItemStack> leftover = killer.getInventory().addItem(bountyItem);
                    
                    // Overflow (volle Slots) droppen
                    for (ItemStack rest : leftover.values()) {
                        killer.getWorld().dropItemNaturally(killer.getLocation(), rest);
                        droppedSomething = true;
                    }
                }
                
                // One "inventory-full" message is sent per claim, however many stacks overflowed.
                if (droppedSomething) {
                    String inventoryFullMsg = localizationManager.getMessage("inventory-full", killer);
                    killer.sendMessage(inventoryFullMsg);
                }
            }
            
            // Bounty entfernen und Stats updaten
            removeBounty(victimUuid);
            // merge starts a new player at 1 and adds 1 otherwise; a killer with 2 claims goes to
            // 3.
            bountyKills.merge(killer.getUniqueId(), 1, Integer::sum);
            totalBountiesClaimed.merge(killer.getUniqueId(), 1, Integer::sum);
            totalBountyValue.merge(killer.getUniqueId(), totalValue, Double::sum);
            
            // Cache updaten
            statsCache.put(killer.getUniqueId(), bountyKills.get(killer.getUniqueId()));
            // Only the new kill count is queued. The claimed and value totals reach the database
            // when saveStatsToDb reads them at flush time.
            cacheDirty = true;
            
            // getName can be null for a player the server has never seen. The message then says
            // "Unknown" and the log line uses the UUID.
            var victimPlayer = plugin.getServer().getOfflinePlayer(victimUuid);
            String victimName = victimPlayer.getName();
            
            String bountyReceivedMsg = localizationManager.getMessage("bounty-received", killer)
                    .replace("%player%", (victimName != null ? victimName : "Unknown"))
                    .replace("%value%", String.format("%.2f", totalValue));
            killer.sendMessage(bountyReceivedMsg);
            
            // The claim notification is sent only after the bounty has been handed over, removed
            // and counted.
            notificationManager.sendBountyClaimedNotification(killer, victimUuid, totalValue);
            
            plugin.getLogger().info(String.format("[Bounty] %s claimed bounty on %s",
                    killer.getName(), victimName != null ? victimName : victimUuid.toString()));
        });
    }

    /**
     * Überreicht Items in Lootchest
     */
    private void giveBountyChest(Player killer, List<ItemStack> items) {
        // The items are packed into the block state of a shulker box item. The box's inventory has
        // 27 slots.
        ItemStack chestItem = new ItemStack(Material.SHULKER_BOX);
        BlockStateMeta meta = (BlockStateMeta) chestItem.getItemMeta();
        org.bukkit.block.ShulkerBox box = (org.bukkit.block.ShulkerBox) meta.getBlockState();
        
        String chestName = localizationManager.getMessage("bounty-chest-name", killer);
        // A message equal to its own key is taken as a missing translation and replaced by the
        // default name.
        if (chestName == null || chestName.equals("bounty-chest-name")) {
            chestName = "§6Bounty Loot";
        }
        meta.setDisplayName(chestName);
        
        int slot = 0;
        for (ItemStack item : items) {
            // Items beyond the 27th are dropped instead of packed. With 30 items, slots 0–26 are
            // filled and 3 items are dropped.
            if (slot >= 27) {
                killer.getWorld().dropItemNaturally(killer.getLocation(), item.clone());
                continue;
            }
            box.getInventory().setItem(slot++, item.clone());
        }
        
        // The edited state must be stored back into the meta, and the meta back into the item;
        // otherwise the box would be given empty.
        meta.setBlockState(box);
        chestItem.setItemMeta(meta);
        
        // If the inventory is full, the whole box drops at the killer's feet.
        Map<Integer, ItemStack> leftover = killer.getInventory().addItem(chestItem);
        for (ItemStack rest : leftover.values()) {
            killer.getWorld().dropItemNaturally(killer.getLocation(), rest);
        }
    }

    /**
     * Berechnet Gesamtwert der Items
     */
    private double calculateBountyValue(List<ItemStack> items) {
        // Each stack is priced as the value of one item times its amount, so 16 items worth 2.5
        // each add 40.0. An empty list gives 0.0.
        double totalValue = 0.0;
        
        for (ItemStack item : items) {
            double itemValue = itemValueManager.getItemValue(item);
            totalValue += (itemValue * item.getAmount());
        }
        
        return totalValue;
    }

    /**
     * Speichert alle Daten in DB (batch operation)
     */
    public java.util.concurrent.CompletableFuture<Void> saveBounties() {
        // Writes the live maps, not the write-back queues, in two batched statements. INSERT OR
        // REPLACE deletes nothing, so rows for players no longer in memory stay in the table.
        return databaseManager.executeBatchAsync(connection -> {
            try (PreparedStatement pstmt = connection.prepareStatement(
                "INSERT OR REPLACE INTO bounties (uuid, items, created_at) VALUES (?, ?, ?)"
            )) {
                // All bounty rows in one dump share the same created_at value.
                long currentTime = System.currentTimeMillis();
                
                // Speichere alle Bounties
                for (var entry : bounties.entrySet()) {
                    List<java.util.Map<String, Object>> itemList = new java.util.ArrayList<>();
                    for (ItemStack item : entry.getValue()) {
                        itemList.add(serializeItem(item));
                    }
                    
                    String itemsJson = gson.toJson(itemList);
                    pstmt.setString(1, entry.getKey().toString());
                    pstmt.setString(2, itemsJson);
                    pstmt.setLong(3, currentTime);
                    pstmt.addBatch();
                }
                
                pstmt.executeBatch();
            }
            
            // Speichere Stats
            try (PreparedStatement pstmt = connection.prepareStatement(
                "INSERT OR REPLACE INTO stats (uuid, kills, total_bounties_claimed, total_bounty_value) VALUES (?, ?, ?, ?)"
            )) {
                // Stats rows are written only for players in bountyKills. Their other two totals
                // fall back to 0 when missing.
                for (var entry : bountyKills.entrySet()) {
                    pstmt.setString(1, entry.getKey().toString());
                    pstmt.setInt(2, entry.getValue());
                    pstmt.setInt(3, totalBountiesClaimed.getOrDefault(entry.getKey(), 0));
                    pstmt.setDouble(4, totalBountyValue.getOrDefault(entry.getKey(), 0.0));
                    pstmt.addBatch();
                }
                
                pstmt.executeBatch();
            }
        });
    }

    /**
     * Speichert einzelnes Bounty in DB
     */
    private void saveBountyToDb(Connection connection, UUID target, List<ItemStack> items) throws SQLException {
        // Writes one bounty row. INSERT OR REPLACE sets created_at anew on every write, so it
        // holds the time of the last save.
        List<java.util.Map<String, Object>> itemList = new java.util.ArrayList<>();
        for (ItemStack item : items) {
            itemList.add(serializeItem(item));
        }
        
        String itemsJson = gson.toJson(itemList);
        long currentTime = System.currentTimeMillis();
        
        try (PreparedStatement pstmt = connection.prepareStatement(
            "INSERT OR REPLACE INTO bounties (uuid, items, created_at) VALUES (?, ?, ?)"
        )) {
            pstmt.setString(1, target.toString());
            pstmt.setString(2, itemsJson);
            pstmt.setLong(3, currentTime);
            pstmt.executeUpdate();
        }
    }

    /**
     * An item as a map for the items JSON. Its meta goes in as YAML text, the form the server
     * writes it in, since JSON would turn the meta object into a plain map that deserialize drops.
     */
    private Map<String, Object> serializeItem(ItemStack item) {
        Map<String, Object> map = new java.util.LinkedHashMap<>(item.serialize());
        // An item without meta has no "meta" key and passes through unchanged.
        if (map.containsKey("meta")) {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("meta", map.get("meta"));
            // saveToString gives YAML text with a top-level "meta" key, which deserializeItem
            // reads back with get("meta").
            map.put("meta", yaml.saveToString());
        }
        return map;
    }

    /**
     * Turns a stored map back into an item. A meta given as YAML text is parsed back into an
     * object first, and any other meta is passed on unchanged. The map passed in is changed in
     * place before ItemStack.deserialize builds the stack.
     */
    private ItemStack deserializeItem(Map<String, Object> map) {
        if (map.get("meta") instanceof String text) {
            YamlConfiguration yaml = new YamlConfiguration();
            try {
                yaml.loadFromString(text);
            } catch (InvalidConfigurationException e) {
                // Unreadable meta is left off; the item itself still loads.
            }
            // If parsing failed, the configuration is empty and get returns null, so the meta
            // entry becomes null.
            map.put("meta", yaml.get("meta"));
        }
        return ItemStack.deserialize(map);
    }

    /**
     * Speichert einzelne Stats in DB
     */
    private void saveStatsToDb(Connection connection, UUID player, int kills) throws SQLException {
        // Kills come from the queued value, while the two totals are read live. After
        // resetPlayerStats, for example, the row is written as 0 kills, 0 claimed and 0.0 value.
        try (PreparedStatement pstmt = connection.prepareStatement(
            "INSERT OR REPLACE INTO stats (uuid, kills, total_bounties_claimed, total_bounty_value) VALUES (?, ?, ?, ?)"
        )) {
            pstmt.setString(1, player.toString());
            pstmt.setInt(2, kills);
            pstmt.setInt(3, totalBountiesClaimed.getOrDefault(player, 0));
            pstmt.setDouble(4, totalBountyValue.getOrDefault(player, 0.0));
            pstmt.executeUpdate();
        }
    }

    // ===== LEADERBOARD =====

    /**
     * Holt Top-Killer (aus Memory-Cache)
     */
    public java.util.concurrent.CompletableFuture<List<Map.Entry<UUID, Integer>>> getTopKillers(int limit) {
        // Sorted descending by value over the live map. Ties keep the map's iteration order, which
        // is unspecified.
        return CompletableFuture.supplyAsync(() -> {
            return bountyKills.entrySet().stream()
                    .sorted((a, b) -> b.getValue().compareTo(a.getValue()))
                    .limit(limit)
                    .collect(Collectors.toList());
        }, databaseManager.getExecutorService());
    }

    /**
     * Holt Top-Bounty-Counts (nach Anzahl der Items im Bounty)
     */
    public java.util.concurrent.CompletableFuture<List<Map.Entry<UUID, Integer>>> getTopBountyCounts(int limit) {
        // Counts list entries, not item amounts: one stack of 64 counts as 1, and three stacks of
        // 1 count as 3.
        return CompletableFuture.supplyAsync(() -> {
            Map<UUID, Integer> bountyCounts = new HashMap<>();
            
            for (var entry : bounties.entrySet()) {
                bountyCounts.put(entry.getKey(), entry.getValue().size());
            }
            
            return bountyCounts.entrySet().stream()
                    .sorted((a, b) -> b.getValue().compareTo(a.getValue()))
                    .limit(limit)
                    .collect(Collectors.toList());
        }, databaseManager.getExecutorService());
    }

    /**
     * Holt Top-Bounty-Values (nach Bounty-Wert)
     */
    public java.util.concurrent.CompletableFuture<List<Map.Entry<UUID, Double>>> getTopBountyValues(int limit) {
        // Every bounty is priced again on each call; no value is stored between calls.
        return CompletableFuture.supplyAsync(() -> {
            Map<UUID, Double> bountyValues = new HashMap<>();
            
            for (var entry : bounties.entrySet()) {
                double value = calculateBountyValue(entry.getValue());
                bountyValues.put(entry.getKey(), value);
            }
            
            return bountyValues.entrySet().stream()
                    .sorted((a, b) -> b.getValue().compareTo(a.getValue()))
                    .limit(limit)
                    .collect(Collectors.toList());
        }, databaseManager.getExecutorService());
    }

    /**
     * Holt Top-Bounty-Claimers (nach claimed bounties)
     */
    public java.util.concurrent.CompletableFuture<List<Map.Entry<UUID, Integer>>> getTopBountyClaimers(int limit) {
        // Same ranking as getTopKillers, but over the claimed-bounty counter.
        return CompletableFuture.supplyAsync(() -> {
            return totalBountiesClaimed.entrySet().stream()
                    .sorted((a, b) -> b.getValue().compareTo(a.getValue()))
                    .limit(limit)
                    .collect(Collectors.toList());
        }, databaseManager.getExecutorService());
    }

    /**
     * Holt gemerte Bounty-Lore (async)
     */
    public java.util.concurrent.CompletableFuture<List<String>> getMergedBountyLoreAsync(UUID target) {
        return CompletableFuture.supplyAsync(() -> {
            // getBounty joins another executor task from inside this one.
            List<ItemStack> items = getBounty(target);
            Map<Material, Integer> countMap = new HashMap<>();
            double totalValue = 0;

            for (ItemStack item : items) {
                // Stacks whose material is not an item are left out of both the counts and the
                // total value.
                if (!item.getType().isItem()) continue;
                // Amounts are summed per material, so stacks of 16 and 32 diamonds become one
                // entry of 48.
                countMap.merge(item.getType(), item.getAmount(), Integer::sum);
                totalValue += (itemValueManager.getItemValue(item) * item.getAmount());
            }

            List<String> lore = new ArrayList<>();

            if (!countMap.isEmpty()) {
                // The lore is built without a player, so messages are looked up with a null
                // player.
                lore.add(localizationManager.getMessage("bounty-lore-click", null));
                lore.add("");
                
                var sortedItems = countMap.entrySet().stream()
                        .sorted((a, b) -> {
                            // The sort prices each material as a plain new stack times the summed
                            // amount. The total below uses the real stacks, which can price
                            // differently.
                            double valA = itemValueManager.getItemValue(new ItemStack(a.getKey())) * a.getValue();
                            double valB = itemValueManager.getItemValue(new ItemStack(b.getKey())) * b.getValue();
                            return Double.compare(valB, valA);
                        })
                        .limit(3)
                        .collect(Collectors.toList());
                
                for (var entry : sortedItems) {
                    String itemName = itemValueManager.getItemDisplayName(entry.getKey());
                    lore.add(localizationManager.getMessage("bounty-lore-item", null)
                            .replace("%item%", itemName)
                            .replace("%amount%", String.valueOf(entry.getValue())));
                }
            }

            // The value line is added only for a positive total, so bounties worth 0 show items
            // but no value.
            if (totalValue > 0) {
                lore.add("");
                lore.add(localizationManager.getMessage("bounty-lore-value", null)
                        .replace("%value%", String.format("%.2f", totalValue)));
            }

            // lore is empty exactly when no stack passed the item check, since totalValue can be
            // positive only if some stack did. In that case the single "no bounty" line is
            // returned.
            return lore.isEmpty() ? 
                List.of(localizationManager.getMessage("bounty-lore-no-bounty", null)) : lore;
        }, databaseManager.getExecutorService());
    }

    // ===== SYNCHRONE METHODEN =====

    public List<ItemStack> getBounty(UUID target) {
        // join blocks the calling thread until the lookup, including any database query, has
        // finished.
        return getBountyAsync(target).join();
    }

    public boolean hasBounty(UUID target) {
        // Blocks on a check that reads memory only.
        return hasBountyAsync(target).join();
    }

    public List<String> getMergedBountyLore(UUID target) {
        // Blocks until the lore is built, which can include a database lookup through getBounty.
        return getMergedBountyLoreAsync(target).join();
    }

    public ItemBlacklistManager getBlacklistManager() {
        return itemBlacklistManager;
    }

    public List<Map.Entry<UUID, Integer>> getTopKillersSync(int limit) {
        // Blocking form of getTopKillers.
        return getTopKillers(limit).join();
    }

    // ===== CLEANUP =====

    /**
     * Beim Plugin-Shutdown: Speichere alle Daten
     */
    public void close() {
        // Speichere verbleibenden Cache
        if (cacheDirty) {
            // Queued changes are flushed only when the dirty flag is set. Queued entries left
            // behind by a failed timer run are written here only if a later change set the flag.
            saveCacheToDatabase();
        }
        
        // DatabaseManager schließen
        databaseManager.close();
        
        plugin.getLogger().info("BountyManager closed successfully");
    }

    // ===== HELPER-METHODEN =====

    public PlayerSettingsManager getPlayerSettingsManager() {
        return playerSettingsManager;
    }

    public void clearAllBounties() {
        // Memory is cleared at once on the calling thread. The table-wide delete is submitted
        // afterwards.
        bounties.clear();
        bountyCache.clear();
        cacheDirty = true;
        
        databaseManager.executeAsync(connection -> {
            try (Statement stmt = connection.createStatement()) {
                stmt.execute("DELETE FROM bounties");
            }
            return null;
        });
    }

    public void clearBountySync(UUID target) {
        // Both maps drop the entry on the calling thread before the row delete is submitted.
        bounties.remove(target);
        bountyCache.remove(target);
        cacheDirty = true;
        
        databaseManager.executeAsync(connection -> {
            try (PreparedStatement pstmt = connection.prepareStatement("DELETE FROM bounties WHERE uuid = ?")) {
                pstmt.setString(1, target.toString());
                pstmt.executeUpdate();
            }
            return null;
        });
    }

    public String getStatsString(UUID playerUuid) {
        // A player with no entry is shown zeros for every field.
        int kills = bountyKills.getOrDefault(playerUuid, 0);
        int claimed = totalBountiesClaimed.getOrDefault(playerUuid, 0);
        double bountyValue = totalBountyValue.getOrDefault(playerUuid, 0.0);
        
        return GuiUtils.color(
                "§6Kills: §f" + kills + "\n" +
                "§6Bounties Claimed: §f" + claimed + "\n" +
                "§6Total Value: §f" + String.format("%.2f", bountyValue)
        );
    }

    public void resetPlayerStats(UUID playerUuid) {
        bountyKills.remove(playerUuid);
        totalBountiesClaimed.remove(playerUuid);
        totalBountyValue.remove(playerUuid);
        // The map entries are removed, but a 0 is queued. The row deleted below is therefore
        // written again at the next flush, with 0 kills and the other totals falling back to 0.
        statsCache.put(playerUuid, 0);
        cacheDirty = true;
        
        databaseManager.executeAsync(connection -> {
            try (PreparedStatement pstmt = connection.prepareStatement("DELETE FROM stats WHERE uuid = ?")) {
                pstmt.setString(1, playerUuid.toString());
                pstmt.executeUpdate();
            }
            return null;
        });
    }

    public void reloadConfig() {
        // The plugin configuration is reloaded before the three managers reload.
        plugin.reloadConfig();
        itemValueManager.reload();
        itemBlacklistManager.reload();
        localizationManager.reload();
    }

    public DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public void sendGlobalBountyNotification(UUID target, double value, UUID setter) {
        notificationManager.sendGlobalBountyNotification(target, value, setter);
    }

    public LocalizationManager getLocalizationManager() {
        return localizationManager;
    }

    public String getLocalizedMessage(String key, Player player) {
        return localizationManager.getMessage(key, player);
    }

    public double getItemValue(ItemStack item) {
        return itemValueManager.getItemValue(item);
    }

    public void setItemValue(org.bukkit.Material material, double value) {
        itemValueManager.setItemValue(material, value);
    }

    public String getItemDisplayName(org.bukkit.Material material) {
        return itemValueManager.getItemDisplayName(material);
    }

    public void setItemDisplayName(org.bukkit.Material material, String displayName) {
        itemValueManager.setItemDisplayName(material, displayName);
    }

    /**
     * Prüft ob ein Spieler die Mindest-Spielzeit für Kopfgelder erreicht hat
     * @param player Der Spieler
     * @return true wenn kopfgeld funktioniert
     */
    public boolean hasMinimumPlaytime(Player player) {
        // With the requirement switched off, every player passes.
        if (!plugin.getConfig().getBoolean("playtime-requirement.enabled", false)) {
            return true; // Feature ist deaktiviert
        }
        
        int minHours = plugin.getConfig().getInt("playtime-requirement.minimum-hours", 10);
        // PLAY_ONE_MINUTE holds play time in ticks.
        long ticks = player.getStatistic(org.bukkit.Statistic.PLAY_ONE_MINUTE);
        // Integer division rounds down: 143999 ticks is 1 hour, so with the default minimum of 10,
        // a player needs at least 720000 ticks.
        long hours = ticks / 72000; // 72000 Ticks = 1 Stunde
        
        return hours >= minHours;
    }

    /**
     * Gibt die Spielzeit eines Spielers in Stunden zurück
     * @param player Der Spieler
     * @return Spielzeit in Stunden
     */
    public int getPlaytimeHours(Player player) {
        long ticks = player.getStatistic(org.bukkit.Statistic.PLAY_ONE_MINUTE);
        // Same rounding-down conversion as in hasMinimumPlaytime.
        return (int)(ticks / 72000);
    }

    /**
     * Gibt die benötigte Mindest-Spielzeit zurück
     * @return Stunden
     */
    public int getRequiredPlaytimeHours() {
        return plugin.getConfig().getInt("playtime-requirement.minimum-hours", 10);
    }

    private void startLeaderboardParticleTask() {
        // The enabled flag is read once, when the manager is built. Changing it later does not
        // start or stop the task.
        if (!plugin.getConfig().getBoolean("leaderboard-particles.enabled", true)) return;

        String particleName = plugin.getConfig().getString("leaderboard-particles.particle", "FLAME");
        org.bukkit.Particle particle;
        try {
            // valueOf needs the exact enum constant name and is case-sensitive; anything else
            // falls back to FLAME.
            particle = org.bukkit.Particle.valueOf(particleName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid particle in config: " + particleName + ", using FLAME");
            particle = org.bukkit.Particle.FLAME;
        }

        final org.bukkit.Particle finalParticle = particle;
        // Runs on the main thread after a 60-tick delay. The interval is read once here, while the
        // count is read again on every run.
        org.bukkit.Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            int limit = plugin.getConfig().getInt("leaderboard-particles.count", 3);
            
            Set<UUID> topPlayers = new HashSet<>();
            // Top Kills
            List<Map.Entry<UUID, Integer>> sortedKills = bountyKills.entrySet().stream()
                .sorted((a, b) -> b.getValue().compareTo(a.getValue()))
                .collect(Collectors.toList());
            // Takes the first `limit` players by kills. With limit 0 the loop breaks at once and
            // the set stays empty.
            for (var entry : sortedKills) {
                if (topPlayers.size() >= limit) break;
                topPlayers.add(entry.getKey());
            }

            // Top Bounty Value
            List<Map.Entry<UUID, Double>> sortedValues = bountyValuesSorted();
            Set<UUID> topBountyPlayers = new HashSet<>();
            // With limit 0 or no bounties the set stays empty; with limit 0 no particles spawn.
            for (int i = 0; i < Math.min(limit, sortedValues.size()); i++) {
                topBountyPlayers.add(sortedValues.get(i).getKey());
            }

            for (Player player : org.bukkit.Bukkit.getOnlinePlayers()) {
                // A player in both top sets gets one burst, not two.
                if (topPlayers.contains(player.getUniqueId()) || topBountyPlayers.contains(player.getUniqueId())) {
                    // Spawns 8 particles around a point 1.2 blocks above the player's feet, spread
                    // by the given offsets.
                    player.getWorld().spawnParticle(finalParticle, player.getLocation().add(0, 1.2, 0), 8, 0.4, 0.6, 0.4, 0.02);
                }
            }
        }, 60L, plugin.getConfig().getLong("leaderboard-particles.interval", 30L));
    }

    /**
     * Prices every bounty and returns all players in descending order of value. Callers apply
     * their own limit.
     */
    private List<Map.Entry<UUID, Double>> bountyValuesSorted() {
        Map<UUID, Double> values = new HashMap<>();
        for (var entry : bounties.entrySet()) {
            values.put(entry.getKey(), calculateBountyValue(entry.getValue()));
        }
        return values.entrySet().stream()
            .sorted((a, b) -> b.getValue().compareTo(a.getValue()))
            .collect(Collectors.toList());
    }
}
