/*
 * Checks what lasts beyond one run of the plug-in: the files written on enable, bounties and stats
 * surviving a restart, migration of older YAML files into the database, the timers that write
 * kills back and show particles, and rollback of a failed batch. storedKills reads the stats table
 * directly through the database queue, so it shows what has been written rather than what the
 * plug-in holds in memory.
 */
package de.albevex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.albevex.database.DatabaseManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class LifecycleTest extends PluginTest {

    /**
     * Returns -1 when the player has no row in stats yet; join blocks until the query has run
     * after every task queued before it.
     */
    int storedKills(UUID player) {
        return bounties().getDatabaseManager().executeAsync(c -> {
            try (PreparedStatement st = c.prepareStatement("SELECT kills FROM stats WHERE uuid = ?")) {
                st.setString(1, player.toString());
                try (ResultSet rs = st.executeQuery()) {
                    return rs.next() ? rs.getInt(1) : -1;
                }
            }
        }).join();
    }

    @Test
    void enablingWritesItsFilesAndBountiesAndStatsSurviveARestart() throws Exception {
        // All of these exist right after enable, before any player joins.
        for (String file : new String[] {"config.yml", "item_values.yml", "item_blacklist.yml", "lang/en.yml", "bounties.db"}) {
            assertTrue(data(file).isFile(), file);
        }
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        Player carol = join("Carol", false);
        ItemStack sword = stack(Material.DIAMOND_SWORD, 1);
        // An enchanted, renamed sword checks that item meta survives storage.
        sword.addUnsafeEnchantment(Enchantment.byKey("sharpness"), 5);
        sword.editMeta(meta -> meta.setDisplayName("Fang"));
        setBounty(alice, "Bob", stack(Material.DIAMOND, 3), sword);
        setBounty(alice, "Carol", stack(Material.EMERALD, 2));
        // Carol's claim gives Alice one kill, so stats are stored as well as Bob's bounty.
        kill(carol, alice);

        restart();
        // Alice's old Player object is still used below; its UUID names the same player after
        // rejoining.
        join("Alice", true);
        bob = join("Bob", false);
        assertEquals(2, bountyOf(bob).size());
        assertTrue(bountyOf(bob).containsAll(List.of(stack(Material.DIAMOND, 3), sword)), bountyOf(bob).toString());
        assertTrue(bounties().getStatsString(alice.getUniqueId()).contains("Kills: §f1"));
    }

    @Test
    void yamlFilesAreMigratedIntoTheDatabaseAndDeleted() throws Exception {
        stopServer();
        UUID bob = Server.offlineUuid("Bob");
        UUID alice = Server.offlineUuid("Alice");
        // One map item, one line that is not an item, and one serialised item with a display name.
        write("bounties.yml", bob + ":\n- type: DIAMOND\n  amount: 5\n- not an item\n- ==: org.bukkit.inventory.ItemStack\n"
                + "  type: EMERALD\n  amount: 2\n  meta:\n    ==: ItemMeta\n    display-name: Prize\n");
        write("stats.yml", alice + ": 4\n");
        // Enabling reads the YAML files into the database and deletes them; startServer waits for
        // that work.
        startServer();

        assertFalse(data("bounties.yml").exists());
        assertFalse(data("stats.yml").exists());
        // The line that is not an item is skipped, leaving two items in order.
        assertEquals(2, bountyOf(bob).size());
        assertEquals(5, bountyOf(bob).get(0).getAmount());
        assertEquals("Prize", bountyOf(bob).get(1).getItemMeta().getDisplayName());
        assertEquals(4, storedKills(alice));
        assertTrue(bounties().getStatsString(alice).contains("Kills: §f4"));
    }

    @Test
    void theWriteBackTimerStoresKillStatsAndTheParticleTaskMarksTopTargets() throws Exception {
        Player alice = join("Alice", true);
        Player bob = join("Bob", false);
        Player carol = join("Carol", false);
        setBounty(alice, "Bob", stack(Material.DIAMOND, 1));
        setBounty(alice, "Carol", stack(Material.DIAMOND, 1));
        kill(bob, alice);
        // Right after the claim the kill is held in memory only, not yet in the table.
        assertEquals(-1, storedKills(alice.getUniqueId()));

        // Clears earlier output so the count of particle lines covers only these 60 ticks.
        out.clear();
        server.tick(60);
        assertTrue(out.contains("[particle] FLAME x8 at world 0.0,65.2,0.0"), out.toString());
        assertEquals(2, out.stream().filter(line -> line.startsWith("[particle]")).count());

        // 6000 ticks let the write-back timer run; the stored kill becomes 1 once the queued write
        // is done.
        server.tick(6000);
        await(() -> storedKills(alice.getUniqueId()) == 1);
        assertEquals(1, bountyOf(carol).size());
    }

    @Test
    void aFailedBatchRollsBackAndLaterTasksStillRun() {
        DatabaseManager db = bounties().getDatabaseManager();
        var failed = db.executeBatchAsync(c -> {
            c.createStatement().execute("INSERT INTO stats (uuid, kills) VALUES ('x', 1)");
            // The exception after the insert makes executeBatchAsync roll the insert back.
            throw new java.sql.SQLException("boom");
        });
        // The failure surfaces through join, wrapped by the future.
        assertThrows(Exception.class, failed::join);
        // The single database thread keeps running after the failure, and the count shows the row
        // was rolled back.
        int rows = db.executeAsync(c -> {
            try (ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM stats WHERE uuid = 'x'")) {
                return rs.getInt(1);
            }
        }).join();
        assertEquals(0, rows);
    }
}
