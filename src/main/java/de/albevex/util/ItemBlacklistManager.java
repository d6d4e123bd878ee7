/*
 * Keeps a set of blacklisted Materials backed by item_blacklist.yml in the plugin data folder. The
 * constructor loads the file, writing a default list first if it is missing. Lookups read only the
 * in-memory set, while add and remove also rewrite the whole file from that set. reload clears the
 * set and reads the file again.
 */
package de.albevex.util;

import de.albevex.ItemableBountys;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;

public class ItemBlacklistManager {
    private final ItemableBountys plugin;
    private final Set<Material> blacklist;
    private final File configFile;

    public ItemBlacklistManager(ItemableBountys plugin) {
        this.plugin = plugin;
        this.blacklist = new HashSet<>();
        this.configFile = new File(plugin.getDataFolder(), "item_blacklist.yml");
        load();
    }

    private void load() {
        // Defaults are written only when no file exists, so an edited file is never overwritten on
        // startup.
        if (!configFile.exists()) {
            saveDefault();
        }

        // If the default could not be saved, the missing file gives an empty list and the
        // blacklist starts empty.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        List<String> list = config.getStringList("blacklist");

        for (String key : list) {
            try {
                // Upper-casing lets entries like "barrier" match; an unknown name is logged and
                // skipped while the remaining entries still load.
                Material mat = Material.valueOf(key.toUpperCase());
                blacklist.add(mat);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid material in item_blacklist.yml: " + key);
            }
        }

        // The logged count is the size of the set after duplicates collapse, so it can be lower
        // than the number of lines in the file.
        plugin.getLogger().info("Loaded " + blacklist.size() + " blacklisted items");
    }

    private void saveDefault() {
        YamlConfiguration config = new YamlConfiguration();
        config.set("blacklist", Arrays.asList(
                "BARRIER",
                "BEDROCK",
                "COMMAND_BLOCK",
                "COMMAND_BLOCK_MINECART",
                "CHAIN_COMMAND_BLOCK",
                "REPEATING_COMMAND_BLOCK",
                "STRUCTURE_BLOCK",
                "STRUCTURE_VOID",
                "JIGSAW",
                "END_PORTAL_FRAME",
                "END_PORTAL",
                "END_GATEWAY",
                "NETHER_PORTAL",
                "LIGHT",
                "KNOWLEDGE_BOOK",
                "DRAGON_EGG"
        ));

        try {
            config.save(configFile);
            plugin.getLogger().info("Created default item_blacklist.yml");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save item_blacklist.yml");
        }
    }

    public boolean isBlacklisted(Material material) {
        return blacklist.contains(material);
    }

    public Set<Material> getBlacklistedItems() {
        // Returns a copy, so callers cannot change the blacklist without going through add or
        // remove.
        return new HashSet<>(blacklist);
    }

    public void reload() {
        // load only adds entries, so without this clear, materials removed from the file would
        // stay blacklisted.
        blacklist.clear();
        load();
    }

    public void addToBlacklist(Material material) {
        blacklist.add(material);
        save();
    }

    public void removeFromBlacklist(Material material) {
        blacklist.remove(material);
        save();
    }

    private void save() {
        YamlConfiguration config = new YamlConfiguration();
        // The file is rebuilt from the set, so its order follows HashSet iteration and invalid
        // names from the original file are dropped.
        config.set("blacklist", blacklist.stream()
                .map(Material::name)
                .collect(java.util.stream.Collectors.toList()));

        try {
            config.save(configFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save item_blacklist.yml: " + e.getMessage());
        }
    }
}
