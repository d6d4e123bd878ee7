/*
 * Checks against a running test server that the plug-in's item-value, blacklist and language files
 * hold their defaults on disk, change on disk when their managers change them, and shape what
 * players see. Each test reads or writes YAML under the plug-in's data folder with
 * YamlConfiguration. It then drives players through commands and kills and compares the last or
 * heard chat line. The value test relies on bounty admin reload picking up changed values, and the
 * language test relies on a restart keeping a player's chosen language.
 */
package de.albevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.albevex.util.ItemBlacklistManager;
import de.albevex.util.ItemValueManager;
import de.albevex.util.LocalizationManager;

import java.nio.file.Files;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ValuesTest extends PluginTest {

    @Test
    void itemValuesComeFromTheGeneratedFileWithEnchantmentBonusAndAmount() throws Exception {
        // The file is read straight from disk, so these asserts pin values written there rather
        // than values held in memory; END_PORTAL gets no value entry at all.
        YamlConfiguration file = YamlConfiguration.loadConfiguration(data("item_values.yml"));
        assertEquals(10.0, file.getDouble("values.DIAMOND", 0));
        assertEquals(50.0, file.getDouble("values.NETHERITE_INGOT", 0));
        assertEquals(0.3, file.getDouble("values.BREAD", 0));
        assertEquals("Diamond Sword", file.getString("display_names.DIAMOND_SWORD"));
        assertEquals(10.0, file.getDouble("enchantments.mending", 0));
        assertEquals(5.0, file.getDouble("enchantments.binding_curse", 0));
        assertFalse(file.contains("values.END_PORTAL"));

        Player alice = join("Alice", true);
        join("Bob", false);
        ItemStack sword = stack(Material.DIAMOND_SWORD, 1);
        sword.addUnsafeEnchantment(Enchantment.SHARPNESS, 5);
        // Bob's bounty holds two stacks, one sword with sharpness level 5 and four gold ingots, so
        // the listed value combines the sword, its enchantment bonus and the gold amount.
        setBounty(alice, "Bob", sword, stack(Material.GOLD_INGOT, 4));
        run(alice, "bounty list");
        assertEquals("1. Bob (2 items, 47.00 value)", last(alice));

        // Gold goes to 0.5 each, so four ingots give 2.00, and sharpness goes to 1.0; only these
        // two changes separate the 47.00 before from the 17.00 after the admin reload.
        bounties().setItemValue(Material.GOLD_INGOT, 0.5);
        bounties().setItemDisplayName(Material.GOLD_INGOT, "Gold");
        new ItemValueManager(plugin).setEnchantmentValue("sharpness", 1.0);
        // Reloading the file shows that the setters on the plug-in and the separate
        // ItemValueManager instance all write to the same item_values.yml.
        file = YamlConfiguration.loadConfiguration(data("item_values.yml"));
        assertEquals(1.0, file.getDouble("enchantments.sharpness", 0));
        assertEquals(0.5, file.getDouble("values.GOLD_INGOT", 0));
        assertEquals("Gold", file.getString("display_names.GOLD_INGOT"));
        assertEquals("Gold", bounties().getItemDisplayName(Material.GOLD_INGOT));
        run(alice, "bounty admin reload");
        run(alice, "bounty list");
        assertEquals("1. Bob (2 items, 17.00 value)", last(alice));
    }

    @Test
    void theBlacklistFileFollowsAddAndRemove() throws Exception {
        // The default blacklist written to disk has 16 entries.
        assertEquals(16, YamlConfiguration.loadConfiguration(data("item_blacklist.yml")).getStringList("blacklist").size());
        ItemBlacklistManager blacklist = bounties().getBlacklistManager();
        blacklist.addToBlacklist(Material.DIAMOND);
        assertTrue(YamlConfiguration.loadConfiguration(data("item_blacklist.yml")).getStringList("blacklist").contains("DIAMOND"));
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        // With diamond blacklisted, the only item offered is refused, so Alice gets the message
        // for fewer than one item.
        setBounty(alice, "Bob", stack(Material.DIAMOND, 1));
        assertEquals("Place at least 1 item (max 27)!", last(alice));
        blacklist.removeFromBlacklist(Material.DIAMOND);
        // Removal is checked both in the raw file text and in the manager's in-memory answer.
        assertFalse(Files.readString(data("item_blacklist.yml").toPath()).contains("DIAMOND"));
        assertFalse(blacklist.isBlacklisted(Material.DIAMOND));

        // On reload, entries are matched to materials ignoring case, and a name that is no
        // material is dropped, which leaves only DIAMOND.
        write("item_blacklist.yml", "blacklist:\n- no_such_item\n- diamond\n");
        blacklist.reload();
        assertEquals(java.util.Set.of(Material.DIAMOND), blacklist.getBlacklistedItems());
    }

    @Test
    void langFilesOverrideDefaultsPerPlayerAndFallBack() throws Exception {
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        // Each language file sets a single key, so every other key must come from the built-in
        // defaults.
        write("lang/en.yml", "no-bounty: \"Nothing on %player%\"\n");
        write("lang/de.yml", "bounty-received: \"Du hast %player% erwischt (%value%)\"\n");
        LocalizationManager messages = bounties().getLocalizationManager();
        messages.reload();
        assertEquals("Nothing on %player%", messages.getMessage("no-bounty", bob));
        // bounty-received is not in en.yml, so the default text comes back with its colour codes
        // already in section-sign form.
        assertEquals("§r§4You killed %player% and claimed a bounty worth %value%!", messages.getMessage("bounty-received", bob));
        // An unknown key with no player gives a missing-message text rather than null.
        assertEquals("§cMissing message: nope", messages.getMessage("nope", null));

        messages.setPlayerLanguage(alice, "de");
        // de.yml lacks no-bounty, so Alice, set to German, falls back to the English override.
        assertEquals("Nothing on %player%", messages.getMessage("no-bounty", alice));
        setBounty(bob, "Alice", stack(Material.EMERALD, 1));
        setBounty(alice, "Bob", stack(Material.DIAMOND, 1));
        // Alice kills Bob, whose bounty is one diamond valued at 10.0, so she hears the German
        // text with 10.00 filled in.
        kill(bob, alice);
        assertTrue(heard(alice, "Du hast Bob erwischt (10.00)"));
        settle();
        restart();
        // The chosen language is stored per UUID and survives the restart.
        assertEquals("de", bounties().getPlayerSettingsManager().getLanguage(alice.getUniqueId()));

        // Changing the configured default language makes a call with a null player return the
        // German text.
        plugin.getConfig().set("localization.default-language", "de");
        bounties().getLocalizationManager().reload();
        assertEquals("Du hast %player% erwischt (%value%)", bounties().getLocalizedMessage("bounty-received", null));
    }
}
