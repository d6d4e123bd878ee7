/*
 * Checks the chest-inventory screens by clicking slots and reading titles, display names and lore
 * of the open window: the main menu, the info screen, the paged item view, the list screens and
 * the top screens. Clicks go through PluginTest.click, which waits for background work, so each
 * assertion sees the screen after the click has taken effect. The slot numbers used are the layout
 * the screens are expected to keep.
 */
package de.albevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ScreensTest extends PluginTest {

    @Test
    void theMainMenuButtonsOpenTheirScreensOrRunHelp() throws Exception {
        Player alice = join("Alice", false);
        // Main-menu buttons paired with the titles of the screens they open.
        int[] buttons = {11, 13, 15, 17};
        String[] titles = {"Top Bounty Hunter", "Bounty Types", "Top Bountys", "Bounty Settings"};
        for (int i = 0; i < buttons.length; i++) {
            // The menu is reopened for each button, since each click replaces it.
            run(alice, "bounty");
            assertEquals("Bounty Hunter Menu", title(alice));
            click(alice, buttons[i]);
            assertEquals(titles[i], title(alice));
        }
        run(alice, "bounty");
        // Slot 9 closes the menu and prints the help text instead of opening a screen.
        click(alice, 9);
        assertNull(alice.getOpenWindow());
        assertTrue(heard(alice, "Itemable Bountys Help"));
    }

    /**
     * Runs on a separate thread with a 10-second limit, so a screen that blocks fails the test
     * instead of hanging it.
     */
    @Test
    @Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void infoAndPlayerOpenTheInfoScreenAtOnceEvenWithoutABounty() throws Exception {
        Player alice = join("Alice", false);
        join("Bob", false);
        for (String sub : new String[] {"info", "player"}) {
            run(alice, "bounty " + sub + " Bob");
            assertEquals("Info: Bob", title(alice));
            // Bob has no bounty, yet the info screen opens with slot 4 saying so.
            assertEquals(List.of("No active bounty"), lore(alice, 4));
            run(alice, "bounty " + sub);
            assertEquals("Usage: /bounty " + sub + " <player>", last(alice));
            run(alice, "bounty " + sub + " Nobody");
            assertEquals("Player not found!", last(alice));
        }
    }

    @Test
    void theItemsViewPagesThroughTheBountyAndGoesBack() throws Exception {
        Player alice = join("Alice", false);
        Player bob = join("Bob", false);
        List<ItemStack> items = new ArrayList<>();
        // 46 single stacks of 1 to 46, alternating diamonds and emeralds, one more than a page
        // holds.
        for (int i = 0; i < 46; i++) items.add(stack(i % 2 == 0 ? Material.DIAMOND : Material.EMERALD, 1 + i));
        bounties().addBounty(bob.getUniqueId(), items).join();

        run(alice, "bounty info Bob");
        assertTrue(lore(alice, 4).contains("Click to view bounty details"));
        click(alice, 4);
        assertEquals("Items of Bob Page 1/2", title(alice));
        // Page 1 ends with the 45th stack in slot 44, so a page shows 45 items.
        assertEquals(45, alice.getOpenWindow().getItem(44).getAmount());
        assertEquals("Next ▶", slot(alice, 50));
        // There is no previous page on page 1, so slot 49 is a blank filler.
        assertEquals(" ", slot(alice, 49));
        click(alice, 50);
        assertEquals("Items of Bob Page 2/2", title(alice));
        // Page 2 holds only the 46th stack; the rest of the item area is filler panes.
        assertEquals(46, alice.getOpenWindow().getItem(0).getAmount());
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, alice.getOpenWindow().getItem(1).getType());
        // On page 2 slot 49 goes back a page, and slot 48 returns to the info screen.
        click(alice, 49);
        assertEquals("Items of Bob Page 1/2", title(alice));
        click(alice, 48);
        assertEquals("Info: Bob", title(alice));
    }

    @Test
    void onlyAdminsCanRemoveABountyFromTheInfoScreen() throws Exception {
        Player admin = join("Alice", true);
        Player user = join("Carol", false);
        Player bob = join("Bob", false);
        setBounty(admin, "Bob", stack(Material.DIAMOND, 2));

        run(user, "bounty info Bob");
        // For a non-admin, slot 15 is a gray pane and clicking it is refused with the bounty
        // untouched.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, user.getOpenWindow().getItem(15).getType());
        click(user, 15);
        assertEquals("Only Admins (albevex.admin)!", last(user));
        assertEquals(1, bountyOf(bob).size());

        run(admin, "bounty info Bob");
        assertEquals("Remove bounty [ADMIN]", slot(admin, 15));
        click(admin, 15);
        assertEquals("Bounty on Bob removed!", last(admin));
        assertTrue(bountyOf(bob).isEmpty());
        restart();
        // After the restart the removal is read back from storage; the UUID is used since the old
        // Player belongs to the stopped server.
        assertTrue(bountyOf(bob.getUniqueId()).isEmpty());
    }

    @Test
    void theListScreensFilterPlayersAndOpenTheirInfo() throws Exception {
        Player alice = join("Alice", false);
        join("Bob", false);
        Player carol = join("Carol", false);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 2), stack(Material.EMERALD, 1));
        // Carol goes offline so the online and offline lists differ.
        server.quit(carol);

        run(alice, "bounty -player");
        assertEquals("Bounty Types", title(alice));
        // From Bounty Types, slot 11 opens the online list, 13 the offline one and 15 all players;
        // slot 48 goes back.
        click(alice, 11);
        assertEquals("Active Bountys (ONLINE)", title(alice));
        // Online players appear in join order, each with lore saying whether a bounty is active
        // and how many stacks it has.
        assertEquals(List.of("Alice", "Bob"), List.of(slot(alice, 0), slot(alice, 1)));
        assertEquals(List.of("Bounty active! (2 Items)", "Click to view"), lore(alice, 1));
        assertEquals(List.of("No active bounty"), lore(alice, 0));
        assertEquals("Page 1 / 1", slot(alice, 49));
        click(alice, 48);
        click(alice, 13);
        assertEquals("Active Bountys (OFFLINE)", title(alice));
        assertEquals("Carol", slot(alice, 0));
        assertEquals(" ", slot(alice, 1));
        click(alice, 48);
        click(alice, 15);
        // The all-players list puts online players before offline ones.
        assertEquals(List.of("Alice", "Bob", "Carol"), List.of(slot(alice, 0), slot(alice, 1), slot(alice, 2)));
        // Clicking a head opens that player's info screen, whose slot 22 returns to the main menu.
        click(alice, 1);
        assertEquals("Info: Bob", title(alice));
        click(alice, 22);
        assertEquals("Bounty Hunter Menu", title(alice));
        run(alice, "bounty -player");
        // Slot 49 of the Bounty Types screen also returns to the main menu.
        click(alice, 49);
        assertEquals("Bounty Hunter Menu", title(alice));

        // 44 more players make 47 in all, more than the 45 heads of one page.
        for (int i = 0; i < 44; i++) join("P" + i, false);
        run(alice, "bounty -player");
        click(alice, 15);
        assertEquals("Page 1 / 2", slot(alice, 49));
        // There is no previous page on page 1, so slot 47 is blank.
        assertEquals(" ", slot(alice, 47));
        click(alice, 50);
        assertEquals("Page 2 / 2", slot(alice, 49));
        // Alice, Bob and P0 to P42 fill the 45 heads of page 1, leaving P43 and the offline Carol
        // for page 2.
        assertEquals(List.of("P43", "Carol"), List.of(slot(alice, 0), slot(alice, 1)));
        assertEquals(" ", slot(alice, 50));
        // Slot 47 goes back to page 1, while slot 50 is blank on the last page.
        click(alice, 47);
        assertEquals("Page 1 / 2", slot(alice, 49));
        assertEquals("Alice", slot(alice, 0));
    }

    @Test
    void theTopScreensRankByKillsAndByValueOrItemCount() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        Player carol = join("Carol", false);
        Player dave = join("Dave", false);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 1));
        // Carol claims two bounties and Alice one, giving the kill ranking Carol 2, Alice 1 and no
        // third hunter.
        kill(bob, carol);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 1));
        kill(bob, carol);
        setBounty(alice, "Dave", stack(Material.DIAMOND, 1));
        kill(dave, alice);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 2));
        // Bob's new bounty is 2 diamonds worth 20.00 and Dave's three stacks rank below it by
        // value, so value ranks Bob first and item count ranks Dave first.
        setBounty(alice, "Dave", stack(Material.COBBLESTONE, 1), stack(Material.BREAD, 1), stack(Material.PAPER, 1));

        run(alice, "bounty");
        click(alice, 11);
        assertEquals("#1 Carol", slot(alice, 10));
        assertEquals(List.of("Kills: 2"), lore(alice, 10));
        assertEquals("#2 Alice", slot(alice, 11));
        assertEquals(" ", slot(alice, 12));
        click(alice, 22);
        click(alice, 15);
        assertEquals("#1 Bob", slot(alice, 10));
        assertEquals(List.of("Value: 20.00"), lore(alice, 10));
        assertEquals("#2 Dave", slot(alice, 11));

        // The sort mode takes effect when the screen is opened again, so the menu is reopened
        // after the change.
        plugin.getConfig().set("messages.leaderboard-sort-mode", "items");
        click(alice, 22);
        click(alice, 15);
        assertEquals("#1 Dave", slot(alice, 10));
        assertEquals(List.of("Items: 3"), lore(alice, 10));
        // Slot 22 stays the back button rather than a ranked head.
        assertFalse(alice.getOpenWindow().getItem(22).getType() == Material.PLAYER_HEAD);
    }

    @Test
    void theTopScreensShowTenRanksBesideTheBackButton() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        for (int i = 0; i < 10; i++) {
            Player hunter = join("H" + i, false);
            // Each hunter claims a 1-diamond bounty on Bob and then gets a bounty of 1+i diamonds,
            // so H0 has the smallest value and ranks tenth by value.
            setBounty(alice, "Bob", stack(Material.DIAMOND, 1));
            kill(bob, hunter);
            setBounty(alice, hunter.getName(), stack(Material.DIAMOND, 1 + i));
        }
        run(alice, "bounty");
        click(alice, 15);
        // The tenth rank sits in slot 19, beside the back button in slot 22.
        assertEquals("#10 H0", slot(alice, 19));
        assertEquals("◀ Back", slot(alice, 22));
        plugin.getConfig().set("messages.leaderboard-sort-mode", "items");
        click(alice, 22);
        click(alice, 15);
        // Every hunter has one stack and one kill, so in items mode and on the hunter screen only
        // the prefix of the tenth name is fixed.
        assertTrue(slot(alice, 19).startsWith("#10 H"));
        click(alice, 22);
        click(alice, 11);
        assertTrue(slot(alice, 19).startsWith("#10 H"));
        assertEquals("◀ Back", slot(alice, 22));
    }
}
