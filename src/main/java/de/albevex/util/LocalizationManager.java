/*
 * Resolves chat message texts by key, with `%name%` placeholders left for callers to fill, from
 * per-language YAML files in the plugin's `lang` folder, backed by a built-in English table. The
 * constructor fills the built-in table first and then scans the folder. On a first run, when the
 * folder is absent, the table is written out as `en.yml` so the same scan loads it. A player's
 * language is read from and written to the PlayerSettingsManager held by the plugin's bounty
 * manager. Reloading rescans the files but keeps the built-in table.
 */
package de.albevex.util;

import de.albevex.ItemableBountys;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class LocalizationManager {
    private final ItemableBountys plugin;
    private final Map<String, String> defaultMessages;
    private final Map<String, Map<String, String>> languageMessages;
    private String defaultLanguage = "en";

    public LocalizationManager(ItemableBountys plugin) {
        this.plugin = plugin;
        this.defaultMessages = new HashMap<>();
        this.languageMessages = new HashMap<>();
        // Must run before loadLanguageFiles, because saveDefaultLanguageFile copies this map into
        // `en.yml`; swapping the two calls would write an empty file.
        loadDefaultMessages();
        loadLanguageFiles();
    }

    /**
     * Last-resort texts used by getMessage when neither the player's file nor the default-language
     * file has the key; § codes are Minecraft colour formatting.
     */
    private void loadDefaultMessages() {
        // Core messages
        defaultMessages.put("bounty-received", "§r§4You killed %player% and claimed a bounty worth %value%!");
        defaultMessages.put("inventory-full", "§r§eYour inventory was full, some items were dropped!");
        defaultMessages.put("bounty-lore-click", "§7Click to view bounty details");
        defaultMessages.put("bounty-lore-item", "§f%amount%x %item%");
        defaultMessages.put("bounty-lore-value", "§6Total Value: §e%value%");
        defaultMessages.put("bounty-lore-no-bounty", "§r§cNo active bounty");
        defaultMessages.put("bounty-chest-name", "§6Bounty Loot");
        defaultMessages.put("bounty-set", "§r§aBounty set on %player%!");
        defaultMessages.put("no-bounty", "§r§4No bounty on %player%.");
        defaultMessages.put("info-title", "§r§6Info: %player%");
        defaultMessages.put("leaderboard-killer", "§r§cTop Hunter");
        defaultMessages.put("leaderboard-bounty", "§r§aTop Targets");
        defaultMessages.put("mainmenu-title", "§r§6Bounty Hunter");
        defaultMessages.put("list-title", "§r§2Active Bounties");
        defaultMessages.put("kills", "§r§4Kills: %kills%");
        defaultMessages.put("size", "§r§6Items: %size%");
        defaultMessages.put("page-next", "§r§a▶ Next");
        defaultMessages.put("page-prev", "§r§4◀ Back");
        defaultMessages.put("page-current", "§r§6Page %page% / %pages%");
        // Notifications
        defaultMessages.put("bounty-notification-target", "§r§c%setter% put a bounty worth %value% on you!");
        defaultMessages.put("bounty-notification-global", "§r§6%setter% put a bounty worth %value% on %target%!");
        defaultMessages.put("bounty-notification-claimed", "§r§6%killer% claimed the bounty on %victim% worth %value%!");
        defaultMessages.put("bounty-notification-expired", "§r§eThe bounty worth %value% on you has expired.");
    }

    private void loadLanguageFiles() {
        // The server's default language, as PlayerSettingsManager reads it; reload() reads it again.
        defaultLanguage = plugin.getConfig().getString("localization.default-language", "en");
        File langFolder = new File(plugin.getDataFolder(), "lang");
        // The English file is written only when the folder itself is missing; a folder that exists
        // without `en.yml` is scanned as it is.
        if (!langFolder.exists()) {
            langFolder.mkdirs();
            saveDefaultLanguageFile();
        }

        // listFiles returns null when the folder cannot be read, hence the null check; every
        // `.yml` file counts as one language.
        File[] langFiles = langFolder.listFiles((dir, name) -> name.endsWith(".yml"));
        if (langFiles != null) {
            for (File file : langFiles) {
                // The file name without its extension is the language code, e.g. `de.yml` becomes
                // "de".
                String langCode = file.getName().replace(".yml", "");
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                Map<String, String> messages = new HashMap<>();

                // Deep keys flatten nested sections into dotted paths, e.g. `menu:` with `title:`
                // is stored under "menu.title".
                for (String key : config.getKeys(true)) {
                    messages.put(key, config.getString(key));
                }

                languageMessages.put(langCode, messages);
                plugin.getLogger().info("Loaded language: " + langCode);
            }
        }
    }

    private void saveDefaultLanguageFile() {
        File langFolder = new File(plugin.getDataFolder(), "lang");
        File englishFile = new File(langFolder, "en.yml");

        try {
            YamlConfiguration config = new YamlConfiguration();
            for (Map.Entry<String, String> entry : defaultMessages.entrySet()) {
                config.set(entry.getKey(), entry.getValue());
            }
            config.save(englishFile);
            plugin.getLogger().info("Created default English language file");
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to create default language file: " + e.getMessage());
        }
    }

    /**
     * Lookup order is the player's language file (when a player is given), the default-language
     * file, then the built-in map, then a "Missing message" marker naming the key.
     */
    public String getMessage(String key, Player player) {
        if (player != null) {
            // getLanguage falls back to the configured default language, so a player with no
            // stored choice looks up the same file as the next step; a code with no loaded file
            // gives null and falls through.
            Map<String, String> own = languageMessages.get(plugin.getBountyManager().getPlayerSettingsManager().getLanguage(player.getUniqueId()));
            if (own != null && own.containsKey(key)) return own.get(key);
        }
        // Example: a player on "de" whose file lacks "kills" gets the "en" file's text if it has
        // the key, otherwise the built-in one.
        if (languageMessages.containsKey(defaultLanguage) && languageMessages.get(defaultLanguage).containsKey(key)) {
            return languageMessages.get(defaultLanguage).get(key);
        }
        // An unknown key such as "foo" yields "§cMissing message: foo" rather than null, so
        // callers can call replace on the result directly.
        return defaultMessages.getOrDefault(key, "§cMissing message: " + key);
    }

    public void setPlayerLanguage(Player player, String languageCode) {
        plugin.getBountyManager().getPlayerSettingsManager().setLanguage(player.getUniqueId(), languageCode);
    }

    /**
     * Builds a fresh map from each loaded code to itself, e.g. {"en"="en", "de"="de"}; callers get
     * no view of the internal map.
     */
    public Map<String, String> getAvailableLanguages() {
        return languageMessages.keySet().stream()
                .collect(HashMap::new, (map, code) -> map.put(code, code), HashMap::putAll);
    }

    public void reload() {
        // Clearing first drops languages whose files were deleted; loadLanguageFiles also re-reads
        // the configured default language.
        languageMessages.clear();
        loadLanguageFiles();
    }
}
