/*
 * Drives the bounty flow through players' commands and inventory clicks: placing items in the
 * bounty chest for a target, the checks that refuse a placement, handing items back when the chest
 * is closed, the killer's claim in each delivery mode, and the messages and sounds that go out.
 * Each step uses PluginTest's helpers, which wait for background and database work before an
 * assertion reads the in-memory bounties, the players' messages or the world's drops.
 * Configuration is changed in place between steps, so the later steps of a test run under the new
 * settings.
 */
package de.albevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.junit.jupiter.api.Test;

class BountyTest extends PluginTest {

    @Test
    void placedStacksAreMergedSplitAndAppendedToTheBounty() throws Exception {
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        // The emerald bounty is stored first, so the second placement shows that new stacks are
        // appended after it rather than replacing it.
        setBounty(alice, "Bob", stack(Material.EMERALD, 5));
        ItemStack sword = stack(Material.DIAMOND_SWORD, 1);
        // 40 and 30 diamonds merge to 70 and split into a full stack of 64 plus 6, while the two
        // swords stay separate, giving five entries: emerald, 64, 6, sword, sword.
        setBounty(alice, "Bob", stack(Material.DIAMOND, 40), stack(Material.DIAMOND, 30), sword, sword.clone());
        await(() -> bountyOf(bob).size() == 5);

        List<ItemStack> stored = new ArrayList<>(bountyOf(bob));
        assertEquals(stack(Material.EMERALD, 5), stored.get(0));
        assertTrue(stored.containsAll(List.of(stack(Material.DIAMOND, 64), stack(Material.DIAMOND, 6), sword)));
        assertEquals(2, stored.stream().filter(sword::equals).count());
        assertTrue(heard(alice, "Bounty on  Bob added!"));
        // The target's message lists the stacks as they were placed, before merging, so it still
        // reads x40 and x30.
        assertTrue(heard(bob, "A bounty of diamond x40, diamond x30, diamond sword x1, diamond sword x1 was placed on you."));
        assertNull(alice.getOpenWindow());
        // No diamond comes back to the setter, so every placed diamond went into the bounty.
        assertEquals(0, count(alice, Material.DIAMOND));
    }

    @Test
    void blacklistedEmptyTooManyAndTooLittlePlaytimeAreRefused() throws Exception {
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        // Only the bedrock is held back: the diamond stack still forms the bounty and the bedrock
        // returns to the setter.
        setBounty(alice, "Bob", stack(Material.BEDROCK, 1), stack(Material.DIAMOND, 2));
        assertTrue(heard(alice, "Blacklisted items were removed!"));
        await(() -> bountyOf(bob).size() == 1);
        assertEquals(Material.DIAMOND, bountyOf(bob).get(0).getType());
        assertEquals(1, count(alice, Material.BEDROCK));

        // Placing nothing gives the range message, whose maximum reads the configured max-items:
        // 27 here and 1 after the change below.
        setBounty(alice, "Bob");
        assertEquals("Place at least 1 item (max 27)!", last(alice));

        plugin.getConfig().set("messages.max-items", 1);
        setBounty(alice, "Bob", stack(Material.GOLD_INGOT, 1), stack(Material.IRON_INGOT, 1));
        assertEquals("Place at least 1 item (max 1)!", last(alice));
        assertEquals(1, count(alice, Material.GOLD_INGOT));

        plugin.getConfig().set("playtime-requirement.enabled", true);
        // The expected text implies 72000 of this statistic per hour: 2*72000+71999 is one short
        // of three hours, is shown as 2h, so hours are rounded down, and stays below the 10-hour
        // requirement.
        alice.setStatistic(Statistic.PLAY_ONE_MINUTE, 2 * 72000 + 71999);
        setBounty(alice, "Bob", stack(Material.EMERALD, 3));
        assertEquals("You need at least 10 hours of playtime to set bounties! (Current: 2h)", last(alice));
        // The refused emeralds stay with the setter.
        assertEquals(3, count(alice, Material.EMERALD));
        // Exactly 10*72000 is accepted, so the limit of 10 hours is inclusive.
        alice.setStatistic(Statistic.PLAY_ONE_MINUTE, 10 * 72000);
        setBounty(alice, "Bob", stack(Material.EMERALD, 3));
        await(() -> bountyOf(bob).size() == 2);
    }

    @Test
    void closingTheBountyChestHandsThePlacedItemsBack() throws Exception {
        Player alice = join("Alice", false);
        join("Bob", false);
        // Slots 0 to 34 are filled, leaving one free inventory slot for whatever is handed back.
        for (int i = 0; i < 35; i++) alice.getInventory().setItem(i, stack(Material.COBBLESTONE, 64));
        run(alice, "bounty info Bob");
        // Slot 11 of the info screen opens the chest for placing items.
        click(alice, 11);
        put(alice, 0, stack(Material.DIAMOND, 10));
        put(alice, 1, stack(Material.EMERALD, 4));
        alice.closeInventory();
        assertEquals(10, count(alice, Material.DIAMOND));
        // The diamonds fill the one free slot; the emeralds find no room and are dropped in the
        // world.
        assertEquals(List.of(stack(Material.EMERALD, 4)), server.getWorld().drops);
    }

    @Test
    void theKillerClaimsTheItemsInEachDeliveryMode() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        Player dave = join("Dave", false);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 70));
        // In the default delivery mode all 70 diamonds reach the killer's inventory and the bounty
        // is removed.
        kill(bob, alice);
        assertEquals(70, count(alice, Material.DIAMOND));
        assertTrue(bountyOf(bob).isEmpty());
        // 700.00 follows from 70 diamonds valued at 10.00 each.
        assertEquals("You killed Bob and claimed a bounty worth 700.00!", alice.getMessages().stream()
                .map(org.bukkit.ChatColor::stripColor).filter(m -> m.startsWith("You killed")).findFirst().orElseThrow());
        assertTrue(heard(dave, "Alice claimed the bounty on Bob worth 700.00!"));
        assertTrue(heard(bob, "Alice claimed the bounty on Bob worth 700.00!"));
        // The killer hears exactly one sound, the dragon death.
        assertEquals(List.of(Sound.ENTITY_ENDER_DRAGON_DEATH), alice.getSounds());

        // DROP mode puts the claimed stacks into the world instead of the killer's inventory.
        plugin.getConfig().set("delivery-mode", "DROP");
        setBounty(alice, "Bob", stack(Material.EMERALD, 3));
        kill(bob, alice);
        assertEquals(List.of(stack(Material.EMERALD, 3)), server.getWorld().drops);

        plugin.getConfig().set("bounty-chest.enabled", true);
        List<ItemStack> many = new ArrayList<>();
        // 28 stacks of 1 to 28 ingots, one more than the 27 slots of the chest.
        for (int i = 0; i < 28; i++) many.add(stack(Material.IRON_INGOT, i + 1));
        bounties().addBounty(bob.getUniqueId(), many).join();
        kill(bob, alice);
        // Slots 0 and 1 still hold the 64 and 6 diamonds from the first claim, so the loot chest
        // lands in slot 2.
        ItemStack chest = alice.getInventory().getItem(2);
        assertEquals(Material.SHULKER_BOX, chest.getType());
        assertEquals("§6Bounty Loot", chest.getItemMeta().getDisplayName());
        // Slot 26, the chest's last, holds the 27th stack; the 28th does not fit.
        assertEquals(stack(Material.IRON_INGOT, 27), ((BlockStateMeta) chest.getItemMeta()).getBlockState().getInventory().getItem(26));
        // Index 1 because index 0 is the emerald stack dropped in DROP mode above.
        assertEquals(stack(Material.IRON_INGOT, 28), server.getWorld().drops.get(1));
        // Three claims in this test give three kills.
        assertTrue(bounties().getStatsString(alice.getUniqueId()).contains("Kills: §f3"));
    }

    @Test
    void killsWithoutABountyOrOfOneselfPayNothing() throws Exception {
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        // Bob has no bounty, so this kill must not count.
        kill(bob, alice);
        setBounty(bob, "Alice", stack(Material.DIAMOND, 2));
        // Killing oneself leaves the bounty on Alice in place and pays nothing; together with the
        // bounty-less kill above, the kill count stays 0.
        kill(alice, alice);
        assertEquals(0, count(alice, Material.DIAMOND));
        assertEquals(1, bountyOf(alice).size());
        assertTrue(bounties().getStatsString(alice.getUniqueId()).contains("Kills: §f0"));
    }

    @Test
    void aFullInventoryDropsTheRestWithOneMessage() throws Exception {
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 64), stack(Material.EMERALD, 64));
        await(() -> bountyOf(bob).size() == 2);
        // All 36 slots are full, so both claimed stacks must be dropped.
        for (int i = 0; i < 36; i++) alice.getInventory().setItem(i, stack(Material.COBBLESTONE, 64));
        kill(bob, alice);
        assertEquals(2, server.getWorld().drops.size());
        // Two stacks overflow but the full-inventory message is sent only once.
        assertEquals(1, alice.getMessages().stream().filter(m -> m.contains("inventory was full")).count());
    }

    @Test
    void theSettingsTogglesFlipHoldAndAreHonoured() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        Player carol = join("Carol", false);
        Player dave = join("Dave", false);
        // Bob turns notifications off at slot 11; Carol turns global notify off at slot 12; Alice
        // reaches settings from main-menu slot 17 and turns sounds off at slot 13.
        run(bob, "bounty settings");
        click(bob, 11);
        // The changed label is read after one server tick.
        server.tick(1);
        assertEquals("Notifications: OFF", slot(bob, 11));
        run(carol, "bounty settings");
        click(carol, 12);
        run(alice, "bounty");
        click(alice, 17);
        click(alice, 13);
        server.tick(1);
        assertEquals("Sounds: OFF", slot(alice, 13));
        // Slot 26 of the settings screen leads back to the main menu.
        click(alice, 26);
        server.tick(1);
        assertEquals("Bounty Hunter Menu", title(alice));
        // Waits until the toggles' writes are done so the restart can read them back.
        settle();

        // After the restart the players join again and only persisted settings remain.
        restart();
        alice = join("Alice", true);
        bob = join("Bob", false);
        carol = join("Carol", false);
        dave = join("Dave", false);
        run(carol, "bounty settings");
        assertEquals("Global Notify: OFF", slot(carol, 12));
        // Carol's notifications stayed on: each toggle changes only its own setting.
        assertEquals("Notifications: ON", slot(carol, 11));
        carol.closeInventory();

        setBounty(alice, "Bob", stack(Material.DIAMOND, 1));
        // Bob's notifications are off, so the message about a bounty placed on him is withheld.
        assertFalse(heard(bob, "placed on you"));
        kill(bob, alice);
        assertTrue(heard(dave, "Alice claimed the bounty"));
        // Global notify off keeps the claim broadcast from Carol while Dave still gets it.
        assertFalse(heard(carol, "Alice claimed the bounty"));
        assertTrue(heard(alice, "You killed Bob"));
        // Alice's sounds are off, so the claim plays none for her.
        assertTrue(alice.getSounds().isEmpty());
    }

    @Test
    void theSetAndExpiredNotificationsReachTheirTargetsAndTheServer() throws Exception {
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        Player carol = join("Carol", false);
        // Arguments are target, value and setter: the target gets a personal message and a growl
        // sound, other players the server-wide line.
        bounties().sendGlobalBountyNotification(bob.getUniqueId(), 12.5, alice.getUniqueId());
        // 12.5 is shown with two decimals as 12.50.
        assertEquals("Alice put a bounty worth 12.50 on you!", bob.getMessages().stream().map(org.bukkit.ChatColor::stripColor).findFirst().orElseThrow());
        assertEquals(List.of(Sound.ENTITY_ENDER_DRAGON_GROWL), bob.getSounds());
        assertEquals("Alice put a bounty worth 12.50 on Bob!", last(carol));

        plugin.getConfig().set("bounty_message.bounty-global-notify", false);
        bounties().sendGlobalBountyNotification(bob.getUniqueId(), 1, alice.getUniqueId());
        // With the global switch off in config, Carol gets nothing new and keeps her one message.
        assertEquals(1, carol.getMessages().size());

        // A separate NotificationManager that needs the plug-in's localization manager set before
        // it sends anything.
        var notifications = new de.albevex.util.NotificationManager(plugin);
        notifications.setLocalizationManager(bounties().getLocalizationManager());
        notifications.sendBountyExpiredNotification(bob.getUniqueId(), 3);
        assertEquals("The bounty worth 3.00 on you has expired.", last(bob));
        server.quit(carol);
        // Carol has quit, so the expired notice does not reach her and her last message is
        // unchanged.
        notifications.sendBountyExpiredNotification(carol.getUniqueId(), 3);
        assertEquals("Alice put a bounty worth 12.50 on Bob!", last(carol));
    }
}
