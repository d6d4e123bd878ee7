/*
 * Assigns a numeric worth to items for bounty calculations and keeps the worths in item_values.yml
 * in the plugin data folder. The constructor loads the file at once, creating it first from
 * name-based defaults when it is absent, into three in-memory maps: material values, material
 * display names, and enchantment values keyed by the bare enchantment key. getItemValue adds the
 * material's base value to the sum of each enchantment's value times its level, and falls back to
 * the name-based rules when a material has no configured value. Every setter writes all three maps
 * back to the file right away, and reload clears them and reads the file again.
 */
package de.albevex.util;

import de.albevex.ItemableBountys;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.Registry;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/**
 * Manages item and enchantment values for bounty calculations
 */
public class ItemValueManager {
    
    private final ItemableBountys plugin;
    /**
     * Configured base values; a material missing here is not an error, because getItemValue then
     * computes its value from the name rules.
     */
    private final Map<Material, Double> itemValues;
    private final Map<Material, String> itemDisplayNames;
    /**
     * Keyed by the enchantment key without its namespace, such as "sharpness", which is the same
     * form that saveDefaultItemValues writes and getEnchantmentBonus looks up.
     */
    private final Map<String, Double> enchantmentValues;
    private final File configFile;
    
    public ItemValueManager(ItemableBountys plugin) {
        this.plugin = plugin;
        this.itemValues = new HashMap<>();
        this.itemDisplayNames = new HashMap<>();
        this.enchantmentValues = new HashMap<>();
        // The file is read during construction, so the data folder path must already be known when
        // this manager is built.
        this.configFile = new File(plugin.getDataFolder(), "item_values.yml");
        loadItemValues();
    }
    
    /**
     * Fills the maps from the file without clearing them first, so reload must clear them before
     * calling this or stale entries would remain.
     */
    private void loadItemValues() {
        if (!configFile.exists()) {
            // If saving the defaults fails, the file still does not exist and Bukkit's
            // loadConfiguration yields an empty configuration, leaving the maps empty so all
            // values come from calculateDefaultValue.
            saveDefaultItemValues();
        }
        
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        
        // Load values
        if (config.contains("values")) {
            for (String key : config.getConfigurationSection("values").getKeys(false)) {
                try {
                    // Material.valueOf needs the exact enum constant name, so an unknown or
                    // wrongly cased key throws and is logged and skipped instead of stopping the
                    // load.
                    Material material = Material.valueOf(key);
                    // Bukkit's getDouble returns the given default when the entry is not a number,
                    // so a non-numeric value becomes 1.0.
                    double value = config.getDouble("values." + key, 1.0);
                    itemValues.put(material, value);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material in item_values.yml: " + key);
                }
            }
        }
        
        // Load display names
        if (config.contains("display_names")) {
            for (String key : config.getConfigurationSection("display_names").getKeys(false)) {
                try {
                    Material material = Material.valueOf(key);
                    String displayName = config.getString("display_names." + key);
                    itemDisplayNames.put(material, displayName);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid material in item_values.yml display_names: " + key);
                }
            }
        }
        
        // Load enchantment values
        if (config.contains("enchantments")) {
            for (String key : config.getConfigurationSection("enchantments").getKeys(false)) {
                // Keys are stored as written; nothing checks them against real enchantments, and a
                // non-numeric value becomes 2.0.
                double value = config.getDouble("enchantments." + key, 2.0);
                enchantmentValues.put(key, value);
            }
        }
        
        plugin.getLogger().info("Loaded " + itemValues.size() + " item values and " + enchantmentValues.size() + " enchantment values");
    }
    
    /**
     * Saves a default item value configuration
     */
    private void saveDefaultItemValues() {
        // Builds the whole default file in memory and writes it once at the end.
        YamlConfiguration config = new YamlConfiguration();
        
        // Add all materials with default values
        Map<String, Double> defaultValues = new LinkedHashMap<>();
        for (Material material : Material.values()) {
            // Legacy materials and non-item materials are left out, so only materials a player can
            // hold get entries.
            if (!material.isLegacy() && material.isItem()) {
                double value = calculateDefaultValue(material);
                defaultValues.put(material.name(), value);
            }
        }
        
        // Sort by value (descending) and write to config
        defaultValues.entrySet().stream()
            .sorted(Map.Entry.<String, Double>comparingByValue().reversed())
            .forEach(e -> config.set("values." + e.getKey(), e.getValue()));
        
        // Add default display names for all materials
        for (Material material : Material.values()) {
            if (!material.isLegacy() && material.isItem()) {
                config.set("display_names." + material.name(), formatMaterialName(material.name()));
            }
        }
        
        // Add enchantment values
        for (Enchantment ench : Registry.ENCHANTMENT) {
            // Uses only the key part of the namespaced key so it matches the lookup in
            // getEnchantmentBonus.
            String key = ench.getKey().getKey();
            config.set("enchantments." + key, getDefaultEnchantmentValue(ench));
        }
        
        try {
            config.save(configFile);
            plugin.getLogger().info("Created default item_values.yml with " + defaultValues.size() + " items");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to create item_values.yml: " + e.getMessage());
        }
    }
    
    /**
     * Calculates a default value for an item based on rarity, usefulness, and obtainability
     * The checks run in order, so the first matching name pattern decides the value
     */
    private double calculateDefaultValue(Material material) {
        // Checks run from top to bottom and the first match returns, so a broad substring placed
        // early wins over a more specific rule below it.
        if (material == null) return 0.0;
        
        String name = material.name();
        
        // === PRECIOUS MATERIALS ===
        if (name.contains("NETHERITE")) return 50.0;
        // Any name containing DIAMOND stops here, so diamond tools, armour, ore and blocks all get
        // 10.0.
        if (name.contains("DIAMOND")) return 10.0;
        if (name.equals("EMERALD")) return 5.0;
        if (name.contains("EMERALD")) return 5.0;
        if (name.equals("GOLD_INGOT") || name.equals("GOLD_BLOCK")) return 3.0;
        // Catches every remaining GOLD name. Example: GOLDEN_APPLE gives 8.0,
        // ENCHANTED_GOLDEN_APPLE gives 30.0, GOLD_NUGGET gives 0.3, RAW_GOLD gives 2.0, and
        // anything else such as GOLD_ORE gives 3.0.
        if (name.contains("GOLD")) {
            if (name.contains("GOLDEN_APPLE")) return name.contains("ENCHANTED") ? 30.0 : 8.0;
            if (name.contains("GOLDEN_CARROT")) return 8.0;
            if (name.contains("NUGGET")) return 0.3;
            if (name.contains("RAW_GOLD")) return 2.0;
            return 3.0;
        }
        if (name.equals("IRON_INGOT") || name.equals("IRON_BLOCK")) return 2.0;
        // Same pattern for iron: IRON_NUGGET gives 0.2, RAW_IRON gives 1.0, other iron names give
        // 2.0.
        if (name.contains("IRON")) {
            if (name.contains("NUGGET")) return 0.2;
            if (name.contains("RAW_IRON")) return 1.0;
            return 2.0;
        }
        if (name.equals("COPPER_INGOT") || name.equals("COPPER_BLOCK")) return 1.0;
        if (name.contains("COPPER")) {
            if (name.contains("RAW_COPPER")) return 0.7;
            return 1.0;
        }
        
        // === RARE ITEMS ===
        if (name.contains("NETHER_STAR")) return 100.0;
        if (name.contains("ELYTRA")) return 50.0;
        if (name.contains("TRIDENT")) return 30.0;
        if (name.contains("SHULKER_SHELL")) return 20.0;
        if (name.contains("HEART_OF_THE_SEA")) return 25.0;
        if (name.contains("TOTEM")) return 40.0;
        if (name.contains("DRAGON")) return 60.0;
        if (name.contains("BEACON")) return 25.0;
        if (name.contains("CONDUIT")) return 20.0;
        if (name.contains("ENDER_PEARL") || name.contains("ENDER_EYE")) return 8.0;
        if (name.contains("BLAZE_ROD") || name.contains("BLAZE_POWDER")) return 6.0;
        if (name.contains("GHAST_TEAR")) return 12.0;
        // CRYING_OBSIDIAN must be tested before the plain OBSIDIAN rule because its name also
        // contains OBSIDIAN and would otherwise get 4.0.
        if (name.contains("CRYING_OBSIDIAN")) return 8.0;
        if (name.contains("OBSIDIAN")) return 4.0;
        if (name.contains("ANCIENT_DEBRIS")) return 40.0;
        if (name.contains("ECHO_SHARD")) return 10.0;
        
        // === UNCOMMON BUT VALUABLE ===
        if (name.contains("AMETHYST")) return 2.0;
        if (name.contains("QUARTZ")) return 1.5;
        if (name.contains("LAPIS")) return 3.0;
        // Because this runs before the block rules, REDSTONE items get 2.0 instead of matching
        // STONE and getting 0.3.
        if (name.contains("REDSTONE")) return 2.0;
        
        // === GEAR & TOOLS ===
        if (name.contains("DIAMOND") || name.contains("NETHERITE")) {
            if (name.contains("LEGGINGS") || name.contains("CHESTPLATE")) return 12.0;
            if (name.contains("HELMET") || name.contains("BOOTS")) return 10.0;
            if (name.contains("SWORD")) return 10.0;
            if (name.contains("PICKAXE") || name.contains("AXE") || name.contains("SHOVEL") || name.contains("HOE")) return 10.0;
        }
        // Tools and armour not caught by the precious-material rules get flat values here.
        // Example: STONE_SWORD contains none of the earlier patterns and gets 2.0.
        if (name.contains("CHESTPLATE") || name.contains("LEGGINGS")) return 2.0;
        if (name.contains("HELMET") || name.contains("BOOTS")) return 1.5;
        if (name.contains("SWORD")) return 2.0;
        if (name.contains("PICKAXE") || name.contains("AXE") || name.contains("SHOVEL") || name.contains("HOE")) return 2.0;
        if (name.equals("BOW")) return 3.0;
        if (name.contains("CROSSBOW")) return 5.0;
        if (name.contains("FISHING_ROD")) return 2.0;
        if (name.contains("FLINT_AND_STEEL")) return 2.0;
        if (name.contains("SHEARS")) return 1.5;
        if (name.contains("SHIELD")) return 2.0;
        // Any name containing BOOK lands here: ENCHANTED_BOOK gives 10.0, while BOOK and BOOKSHELF
        // give 0.5.
        if (name.contains("BOOK")) {
            if (name.contains("ENCHANTED")) return 10.0;
            return 0.5;
        }
        
        // === LOGS & WOOD ===
        if (name.endsWith("_LOG") || name.endsWith("_WOOD")) return 0.3;
        if (name.contains("_PLANKS")) return 0.3;
        if (name.endsWith("_SAPLING")) return 0.5;
        if (name.endsWith("_LEAVES")) return 0.1;
        
        // === BLOCKS ===
        if (name.contains("DRIPSTONE")) return 0.5;
        if (name.contains("BASALT") || name.contains("BLACKSTONE")) return 0.4;
        if (name.contains("END_STONE")) return 0.5;
        // The plain STONE test is broad, so names such as GLOWSTONE and SANDSTONE also get 0.3
        // here before the SAND rule is reached.
        if (name.contains("COBBLESTONE") || name.contains("STONE") || name.contains("STONE_BRICK")) return 0.3;
        if (name.contains("DIRT") || name.contains("GRASS_BLOCK") || name.contains("PODZOL") || name.contains("MYCELIUM")) return 0.2;
        if (name.contains("SAND") || name.contains("GRAVEL")) return 0.2;
        if (name.contains("CLAY")) return 0.5;
        if (name.contains("TERRACOTTA") || name.contains("GLAZED_TERRACOTTA")) return 0.5;
        if (name.contains("WOOL") || name.contains("CARPET")) return 0.5;
        if (name.contains("GLASS") || name.contains("GLASS_PANE")) return 0.5;
        if (name.contains("BRICK")) return 0.8;
        if (name.contains("MOSS")) return 0.5;
        if (name.contains("DEEPSLATE")) return 0.4;
        if (name.contains("TUFF")) return 0.3;
        if (name.contains("CALCITE")) return 0.5;
        if (name.contains("NETHER_BRICK")) return 0.8;
        if (name.contains("PURPUR")) return 0.8;
        if (name.contains("PRISMARINE") || name.contains("SEA_LANTERN")) return 2.0;
        
        // === REMAINING ARMOR & TOOLS ===
        if (name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || 
            name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS") ||
            name.endsWith("_SWORD") || name.endsWith("_PICKAXE") || name.endsWith("_AXE") ||
            name.endsWith("_SHOVEL") || name.endsWith("_HOE")) {
            if (name.startsWith("WOOD")) return 0.5;
            if (name.startsWith("STONE")) return 1.0;
            return 1.0;
        }
        
        // === FOOD ===
        if (name.contains("COOKED") || name.contains("STEAK") || name.contains("PORKCHOP") || 
            name.contains("CHICKEN") || name.contains("MUTTON") || name.contains("RABBIT")) {
            if (name.contains("RAW")) return 0.5;
            return 1.0;
        }
        if (name.contains("GOLDEN_CARROT") || name.contains("GOLDEN_APPLE")) return 8.0;
        if (name.contains("CAKE") || name.contains("PUMPKIN_PIE")) return 1.0;
        if (name.contains("BREAD") || name.contains("COOKIE")) return 0.3;
        if (name.contains("POTATO") || name.contains("CARROT") || name.contains("BEETROOT")) return 0.3;
        if (name.contains("SUSPICIOUS_STEW")) return 2.0;
        if (name.contains("OMINOUS_BOTTLE")) return 5.0;
        if (name.contains("MUSHROOM_STEW") || name.contains("BEETROOT_SOUP") || name.contains("RABBIT_STEW")) return 1.0;
        if (name.contains("HONEY_BOTTLE")) return 2.0;
        if (name.contains("DRIED_KELP")) return 0.2;
        
        // === SPAWN EGGS ===
        if (name.contains("SPAWN_EGG")) return 15.0;
        
        // === MINECARTS, BOATS & RAILS ===
        if (name.contains("MINECART") || name.contains("BOAT") || name.contains("RAIL") ||
            name.contains("POWERED_RAIL") || name.contains("DETECTOR_RAIL") || name.contains("ACTIVATOR_RAIL")) {
            if (name.contains("CHEST") || name.contains("HOPPER") || name.contains("FURNACE") || name.contains("TNT")) return 5.0;
            if (name.contains("RAIL")) return 0.5;
            return 2.0;
        }
        if (name.contains("SADDLE")) return 10.0;
        if (name.contains("HORSE_ARMOR")) return 8.0;
        if (name.contains("LEAD") || name.contains("NAME_TAG")) return 5.0;
        
        // === MUSIC DISCS ===
        if (name.contains("MUSIC_DISC") || name.contains("DISK")) return 10.0;
        
        // === POTIONS ===
        if (name.contains("POTION") || name.contains("TIPPED_ARROW")) return 3.0;
        if (name.contains("EXPERIENCE_BOTTLE")) return 2.0;
        if (name.contains("FIREWORK")) {
            if (name.contains("STAR")) return 2.0;
            return 0.5;
        }
        
        // === ENCHANTING & UTILITY BLOCKS ===
        if (name.contains("ENCHANTED_BOOK")) return 10.0;
        if (name.contains("ANVIL")) return 15.0;
        if (name.contains("ENCHANTING_TABLE")) return 10.0;
        if (name.contains("ENDER_CHEST")) return 12.0;
        if (name.contains("GRINDSTONE") || name.contains("SMITHING_TABLE")) return 5.0;
        
        // === DECORATION ===
        if (name.contains("ARMOR_STAND")) return 2.0;
        // GLOW_ITEM_FRAME gives 3.0 and ITEM_FRAME gives 1.0.
        if (name.contains("ITEM_FRAME")) return name.contains("GLOW") ? 3.0 : 1.0;
        if (name.contains("PAINTING")) return 0.5;
        if (name.contains("FLOWER_POT")) return 0.5;
        
        // === MISCELLANEOUS ===
        if (name.contains("BONE_MEAL") || name.contains("FERTILIZER")) return 0.3;
        if (name.contains("ARROW")) {
            if (name.contains("SPECTRAL")) return 3.0;
            if (name.contains("TIPPED")) return 3.0;
            return 0.2;
        }
        if (name.contains("SNOWBALL")) return 0.1;
        // SPAWN_EGG names were already returned at 15.0 above, so this matches the remaining EGG
        // names and gives 0.3.
        if (name.contains("EGG")) return 0.3;
        if (name.contains("COMPASS")) return name.contains("RECOVERY") ? 20.0 : 1.0;
        if (name.contains("CLOCK")) return 2.0;
        if (name.contains("MAP")) return name.contains("EXPLORER") ? 10.0 : 1.0;
        if (name.contains("WRITABLE_BOOK") || name.contains("WRITTEN_BOOK")) return 1.0;
        
        // === DEFAULT FALLBACK ===
        // Blocks get a lower default value than other items
        if (material.isBlock()) return 0.3;
        return 1.0;
    }
    
    /**
     * Gets the default value for an enchantment based on rarity and power
     */
    private double getDefaultEnchantmentValue(Enchantment ench) {
        String key = ench.getKey().getKey();
        if (key == null) return 2.0;
        
        // Only used by the default branch; the listed keys return their fixed value whether or not
        // the enchantment is a treasure.
        boolean isTreasure = ench.isTreasure();
        switch (key) {
            case "sharpness": return 5.0;
            case "power": return 4.0;
            case "protection": return 4.0;
            case "fire_protection": return 3.0;
            case "blast_protection": return 3.0;
            case "projectile_protection": return 3.0;
            case "feather_falling": return 3.0;
            case "thorns": return 4.0;
            case "smite": return 3.0;
            case "bane_of_arthropods": return 2.0;
            case "impaling": return 3.0;
            case "density": return 4.0;
            case "breach": return 4.0;
            case "sweeping_edge": return 3.0;
            case "efficiency": return 4.0;
            case "fortune": return 6.0;
            case "silk_touch": return 8.0;
            case "unbreaking": return 3.0;
            case "mending": return 10.0;
            case "looting": return 5.0;
            case "luck_of_the_sea": return 4.0;
            case "lure": return 3.0;
            case "respiration": return 3.0;
            case "aqua_affinity": return 3.0;
            case "depth_strider": return 4.0;
            case "frost_walker": return 5.0;
            case "soul_speed": return 4.0;
            case "swift_sneak": return 5.0;
            case "wind_burst": return 5.0;
            case "punch": return 2.0;
            case "flame": return 3.0;
            case "infinity": return 8.0;
            case "knockback": return 2.0;
            case "fire_aspect": return 3.0;
            case "loyalty": return 4.0;
            case "riptide": return 4.0;
            case "channeling": return 5.0;
            case "multishot": return 5.0;
            case "quick_charge": return 3.0;
            case "piercing": return 3.0;
            
            // Unlisted treasure enchantments are worth more than ordinary ones
            default: return isTreasure ? 5.0 : 2.0;
        }
    }
    
    /**
     * Calculates the bonus value from enchantments on the item
     */
    private double getEnchantmentBonus(ItemStack item) {
        // Returns 0.0 for null, air, or an item without enchantments, so callers can add the
        // result without further checks.
        if (item == null || item.getType() == Material.AIR) return 0.0;
        
        // getEnchantments returns the enchantments applied to the item itself, not the stored
        // enchantments of an enchanted book.
        Map<Enchantment, Integer> enchantments = item.getEnchantments();
        if (enchantments.isEmpty()) return 0.0;
        
        double bonus = 0.0;
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            Enchantment ench = entry.getKey();
            String key = ench.getKey().getKey();
            int level = entry.getValue();
            
            // Enchantments missing from the file cost 2.0 per level, the same fallback
            // getEnchantmentValue uses. Example with the default file: Sharpness V gives 5.0 × 5 =
            // 25.0 and Unbreaking III gives 3.0 × 3 = 9.0, so the bonus is 34.0.
            double enchValue = enchantmentValues.getOrDefault(key, 2.0);
            bonus += enchValue * level;
        }
        
        return bonus;
    }
    
    /**
     * Gets the total value of an item including base value and enchantments
     */
    public double getItemValue(ItemStack item) {
        // Null and air are worth nothing, and neither goes through the name rules.
        if (item == null || item.getType() == Material.AIR) return 0.0;
        
        // Base value from item type (configured value or calculated default)
        double base = itemValues.containsKey(item.getType()) 
            ? itemValues.get(item.getType()) 
            : getDefaultItemValue(item.getType());
        
        // Add enchantment bonus
        double enchBonus = getEnchantmentBonus(item);
        
        // The stack amount is not used, so the value is the same for one item or a full stack.
        return base + enchBonus;
    }
    
    /**
     * Gets the default value for an item (if not in config)
     */
    private double getDefaultItemValue(Material material) {
        return calculateDefaultValue(material);
    }
    
    /**
     * Sets a custom value for an item
     */
    public void setItemValue(Material material, double value) {
        // The change is written straight to the file, so it survives a reload.
        itemValues.put(material, value);
        saveItemValues();
    }
    
    /**
     * Gets the display name for an item
     */
    public String getItemDisplayName(Material material) {
        // A material with no configured name gets the formatted enum name. Example: DIAMOND_SWORD
        // becomes "Diamond Sword".
        return itemDisplayNames.getOrDefault(material, formatMaterialName(material.name()));
    }
    
    /**
     * Reloads values from config file
     */
    public void reload() {
        // Clearing first makes entries deleted from the file disappear; otherwise loadItemValues
        // would only add to the old maps. If the file was deleted, loading recreates it with
        // defaults.
        itemValues.clear();
        itemDisplayNames.clear();
        enchantmentValues.clear();
        loadItemValues();
    }
    
    /**
     * Formats a material name into a readable string
     */
    private String formatMaterialName(String materialName) {
        StringBuilder result = new StringBuilder();
        // Lowercases the whole name, turns underscores into word breaks and capitalises the first
        // letter of each word. Example: LIGHT_BLUE_WOOL becomes "Light Blue Wool".
        String lower = materialName.toLowerCase().replace('_', ' ');
        String[] words = lower.split(" ");
        
        for (int i = 0; i < words.length; i++) {
            // Empty pieces, which appear when the name has two underscores in a row, are skipped
            // instead of calling charAt on an empty string.
            if (!words[i].isEmpty()) {
                if (i > 0) result.append(" ");
                result.append(Character.toUpperCase(words[i].charAt(0)))
                      .append(words[i].substring(1));
            }
        }
        
        return result.toString();
    }
    
    /**
     * Sets display name for an item
     */
    public void setItemDisplayName(Material material, String displayName) {
        itemDisplayNames.put(material, displayName);
        saveItemValues();
    }
    
    /**
     * Gets the value of an enchantment
     */
    public double getEnchantmentValue(String key) {
        // Unknown keys return 2.0, the same per-level fallback getEnchantmentBonus applies.
        return enchantmentValues.getOrDefault(key, 2.0);
    }
    
    /**
     * Sets custom enchantment value
     */
    public void setEnchantmentValue(String key, double value) {
        enchantmentValues.put(key, value);
        saveItemValues();
    }
    
    /**
     * Gets all enchantment values
     */
    public Map<String, Double> getEnchantmentValues() {
        // Returns a copy, so callers can change the result without touching the manager's map; use
        // setEnchantmentValue to change a value.
        return new HashMap<>(enchantmentValues);
    }
    
    /**
     * Saves current values to config file
     */
    private void saveItemValues() {
        // Starts from the file as it is on disk and overwrites only the keys held in memory, so
        // entries that exist only in the file are kept. Every call writes all three maps, not only
        // the one that changed.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
        
        // Save values
        for (Map.Entry<Material, Double> entry : itemValues.entrySet()) {
            config.set("values." + entry.getKey().name(), entry.getValue());
        }
        
        // Save display names
        for (Map.Entry<Material, String> entry : itemDisplayNames.entrySet()) {
            config.set("display_names." + entry.getKey().name(), entry.getValue());
        }
        
        // Save enchantment values
        for (Map.Entry<String, Double> entry : enchantmentValues.entrySet()) {
            config.set("enchantments." + entry.getKey(), entry.getValue());
        }
        
        try {
            config.save(configFile);
        } catch (IOException e) {
            // A failed write is only logged; the in-memory value stays set, so the running server
            // and the file can disagree until the next successful save or a reload.
            plugin.getLogger().severe("Failed to save item values: " + e.getMessage());
        }
    }
    
    /**
     * Gets all item values
     */
    public Map<Material, Double> getAllItemValues() {
        // A copy, like the other getters, so changes by callers do not affect lookups.
        return new HashMap<>(itemValues);
    }
    
    /**
     * Gets all item display names
     */
    public Map<Material, String> getAllItemDisplayNames() {
        return new HashMap<>(itemDisplayNames);
    }
}
