/*
 * Checks the /bounty chat commands as players and the console type them: help, the list, the chat
 * leaderboards, the admin subcommands and tab completion. Commands go through PluginTest.run,
 * which waits for background and database work, so the asserted reply is the last message once
 * that work is done. Restarts check that admin changes reached the database.
 */
package de.albevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandsTest extends PluginTest {

    @Test
    void helpShowsAdminLinesToAdminsOnly() throws Exception {
        Player admin = join("Alice", true);
        Player user = join("Bob", false);
        run(admin, "bounty help");
        // Upper-case HELP is accepted too, so subcommands match regardless of case.
        run(user, "bounty HELP");
        // Admins get five more lines than users, the admin commands.
        assertEquals(16, admin.getMessages().size());
        assertEquals(11, user.getMessages().size());
        assertTrue(heard(admin, "/bounty admin reset <player>"));
        assertFalse(heard(user, "/bounty admin"));
    }

    @Test
    void listShowsEachBountyWithStacksAndValue() throws Exception {
        Player alice = join("Alice", false);
        join("Bob", false);
        run(alice, "bounty list");
        assertEquals("No active bounties.", last(alice));
        // 64 and 6 diamonds plus 5 iron ingots are three stacks; 710.00 is 70 diamonds at 10.00
        // plus 5 ingots at 2.00.
        setBounty(alice, "Bob", stack(Material.DIAMOND, 64), stack(Material.DIAMOND, 6), stack(Material.IRON_INGOT, 5));
        run(alice, "bounty list");
        assertEquals(List.of("Active Bounties:", "1. Bob (3 items, 710.00 value)"), lastTwo(alice));
    }

    @Test
    void chatLeaderboardsRankAndExplainTheirUsage() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        join("Carol", false);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 2));
        // Bob's bounty is claimed, so Carol is the only value target left.
        kill(bob, alice);
        setBounty(alice, "Carol", stack(Material.EMERALD, 3));
        // Waits for the claim's stats and Carol's bounty before the leaderboards are read.
        settle();

        // lb, top and -leaderboard are all accepted, and the type matches regardless of case.
        run(alice, "bounty lb hunter");
        assertEquals(List.of("Top Hunter:", "1. Alice (1 Kills)"), lastTwo(alice));
        run(alice, "bounty top VALUE");
        // 15.00 is Carol's 3 emeralds at 5.00 each.
        assertEquals(List.of("Top Value Targets:", "1. Carol (15.00 Value)"), lastTwo(alice));
        run(alice, "bounty -leaderboard claimers");
        assertEquals("1. Alice (1 Bounties Claimed)", last(alice));
        // Without a type the usage line is shown; an unknown type such as kills gets a different
        // reply.
        run(alice, "bounty -leaderboard");
        assertEquals("Usage: /bounty -leaderboard [hunter|targets|value|claimers]", last(alice));
        run(alice, "bounty lb kills");
        assertEquals("Please specify 'hunter', 'targets', 'value', or 'claimers'", last(alice));
    }

    @Test
    void adminReloadPicksUpChangedValuesBlacklistAndMessages() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        // Diamonds become worth 7.5, emerald is blacklisted in lower case and the bounty-received
        // text is replaced, all taking effect on reload.
        write("item_values.yml", "values:\n  DIAMOND: 7.5\n");
        write("item_blacklist.yml", "blacklist:\n- emerald\n");
        write("lang/en.yml", "bounty-received: \"Got %player%!\"\n");
        run(alice, "bounty admin reload");
        assertEquals("Configuration, item values, blacklist & localization reloaded!", last(alice));

        setBounty(alice, "Bob", stack(Material.DIAMOND, 2), stack(Material.EMERALD, 1));
        assertTrue(heard(alice, "Blacklisted items were removed!"));
        run(alice, "bounty list");
        // Only the diamonds remain: 2 at 7.5 make 15.00.
        assertEquals("1. Bob (1 items, 15.00 value)", last(alice));
        kill(bob, alice);
        // The claim uses the reloaded text with %player% filled in.
        assertTrue(heard(alice, "Got Bob!"));
    }

    @Test
    void adminClearAndClearAllRemoveBounties() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        Player carol = join("Carol", false);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 1));
        setBounty(alice, "Carol", stack(Material.DIAMOND, 1));

        run(alice, "bounty admin clear Bob");
        assertEquals("Bounty cleared for Bob", last(alice));
        assertTrue(bountyOf(bob).isEmpty());
        assertEquals(1, bountyOf(carol).size());
        // Clear without a name gives the usage line; an unknown name gives Player not found.
        run(alice, "bounty admin clear");
        assertEquals("Usage: /bounty admin clear <player>", last(alice));
        run(alice, "bounty admin clear Nobody");
        assertEquals("Player not found!", last(alice));
        run(alice, "bounty admin clearall");
        assertEquals("All bounties cleared!", last(alice));
        // The restart shows clearall emptied the stored bounties, not only the loaded ones.
        restart();
        assertTrue(bounties().bounties.isEmpty());
    }

    @Test
    void adminStatsShowAndResetAPlayersStats() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 4));
        kill(bob, alice);

        run(alice, "bounty admin stats Alice");
        // 4 diamonds at 10.00 each give a total value of 40.00; the stats come as one message with
        // line breaks.
        assertEquals(List.of("Stats for Alice", "Kills: 1\nBounties Claimed: 1\nTotal Value: 40.00"),
                lastTwo(alice));
        run(alice, "bounty admin reset Alice");
        assertEquals("Stats reset for Alice", last(alice));
        run(alice, "bounty admin stats Alice");
        assertEquals("Kills: 0\nBounties Claimed: 0\nTotal Value: 0.00", last(alice));
        // After the restart the reset stats are read back from the database.
        restart();
        assertTrue(bounties().getStatsString(alice.getUniqueId()).contains("Kills: §f0"));
    }

    @Test
    void refusalsForTheConsoleNonAdminsAndWrongAdminCommands() throws Exception {
        // The console is refused, and its reply reaches the captured server output with a console
        // tag.
        server.dispatchCommand(server.getConsoleSender(), "bounty list");
        assertTrue(out.contains("[console] This command is only for players!"));
        Player user = join("Bob", false);
        Player admin = join("Alice", true);
        // A non-admin gets the permission message for an admin command.
        run(user, "bounty admin clearall");
        assertEquals("You don't have permission!", last(user));
        run(admin, "bounty admin");
        assertEquals("Usage: /bounty admin <reload|clear|clearall|stats|reset> [player]", last(admin));
        run(admin, "bounty admin wipe");
        assertEquals("Unknown admin command. Use: reload, clear, clearall, stats, reset", last(admin));
        run(user, "bounty foo");
        assertEquals("Unknown subcommand. Use /bounty help for help.", last(user));
    }

    @Test
    void tabCompletionOffersSubcommandsTypesAndNames() throws Exception {
        Player user = join("Bob", false);
        Player admin = join("Alice", true);
        // A user's list lacks admin, and the order of the list is part of the expectation.
        assertEquals(List.of("help", "list", "info", "player", "settings", "lb", "top"), server.tabComplete(user, "bounty "));
        assertEquals(List.of("admin"), server.tabComplete(admin, "bounty a"));
        assertEquals(List.of(), server.tabComplete(user, "bounty a"));
        assertEquals(List.of("clear", "clearall"), server.tabComplete(admin, "bounty admin cl"));
        assertEquals(List.of("targets"), server.tabComplete(user, "bounty top t"));
        // The typed x does not filter the names: online players come back in join order.
        assertEquals(List.of("Bob", "Alice"), server.tabComplete(user, "bounty info x"));
        // Admin stats completes player names as well.
        assertEquals(List.of("Bob", "Alice"), server.tabComplete(admin, "bounty admin stats "));
    }
}
