/*
 * Gives every test a fresh server and plug-in in a JUnit temporary folder, plus helpers that act
 * as players and then wait for the plug-in's work to finish. The waiting rests on DatabaseManager:
 * background work runs on its cached pool and database work on its single queue, and settle waits
 * for both before a test reads messages, windows or the in-memory bounty map. restart stops and
 * starts the server on the same folder, so only what the plug-in wrote to disk carries over.
 */
package de.albevex;

import static org.junit.jupiter.api.Assertions.fail;

import de.albevex.manager.BountyManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the plug-in in the stand-in server, from its plugin.yml and config.yml, in a temporary folder. */
abstract class PluginTest {
    @TempDir
    Path dir;
    Server server;
    ItemableBountys plugin;
    /**
     * Everything the server prints, read and cleared by tests.
     */
    final List<String> out = new CopyOnWriteArrayList<>();

    @BeforeEach
    void startServer() throws Exception {
        server = new Server(dir.toFile(), out::add);
        // The plug-in is loaded from the test class path.
        plugin = (ItemableBountys) server.loadPlugin(getClass().getClassLoader());
        server.enablePlugins();
        // Startup database work such as loading or migration is done before the test begins.
        settle();
    }

    @AfterEach
    void stopServer() {
        // server is null once stopped, so a second call does nothing.
        if (server != null) server.disablePlugins();
        server = null;
    }

    void restart() throws Exception {
        stopServer();
        // Same folder, so the files and bounties.db carry over.
        startServer();
    }

    BountyManager bounties() {
        return plugin.getBountyManager();
    }

    File data(String name) {
        // The plug-in's files live under plugins/ItemableBountys in the server folder.
        return new File(dir.toFile(), "plugins/ItemableBountys/" + name);
    }

    void write(String name, String text) throws IOException {
        // Creates parent folders such as lang for lang/en.yml.
        data(name).getParentFile().mkdirs();
        Files.writeString(data(name).toPath(), text);
    }

    /** Waits until the plug-in's background work and database queue are done. */
    void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) bounties().getDatabaseManager().getExecutorService();
        // Two passes, because finished pool work may queue database tasks and finished database
        // tasks may start more pool work; the second pass catches what the first released.
        for (int i = 0; i < 2; i++) {
            // Gives just-handed-in work time to start so the active count sees it.
            Thread.sleep(20);
            await(() -> pool.getActiveCount() == 0);
            // An empty task on the single database thread completes only after every task queued
            // before it.
            bounties().getDatabaseManager().executeAsync(c -> null).join();
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test after five seconds, polling every 5 ms.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
        }
    }

    Player join(String name, boolean op) {
        return server.join(name, op);
    }

    void run(Player player, String commandLine) throws InterruptedException {
        player.performCommand(commandLine);
        settle();
    }

    void click(Player player, int slot) throws InterruptedException {
        // A click without an item presses a button, then waits for its effect.
        server.click(player, slot, null);
        settle();
    }

    void put(Player player, int slot, ItemStack item) {
        // Places the item without waiting, so several items can go in before confirming.
        server.click(player, slot, item);
    }

    String title(Player player) {
        return ChatColor.stripColor(player.getOpenWindow().getTitle());
    }

    /** The display name of a slot of the player's open window, without colours. */
    String slot(Player player, int slot) {
        ItemStack item = player.getOpenWindow().getItem(slot);
        return item == null ? null : ChatColor.stripColor(item.getItemMeta().getDisplayName());
    }

    List<String> lore(Player player, int slot) {
        return player.getOpenWindow().getItem(slot).getItemMeta().getLore().stream().map(ChatColor::stripColor).toList();
    }

    /** The victim dies by the killer's hand; the claim runs on the next tick. */
    void kill(Player victim, Player killer) throws InterruptedException {
        server.kill(victim, killer);
        server.tick(1);
        settle();
    }

    List<String> lastTwo(Player player) {
        List<String> messages = player.getMessages().stream().map(ChatColor::stripColor).toList();
        // Throws if the player has fewer than two messages.
        return messages.subList(messages.size() - 2, messages.size());
    }

    String last(Player player) {
        List<String> messages = player.getMessages();
        // null when the player has no messages.
        return messages.isEmpty() ? null : ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    boolean heard(Player player, String text) {
        // Matches a substring of any message, not only the last.
        return player.getMessages().stream().map(ChatColor::stripColor).anyMatch(m -> m.contains(text));
    }

    /** The setter places the stacks into the bounty chest for the target and confirms. */
    void setBounty(Player setter, String target, ItemStack... items) throws InterruptedException {
        run(setter, "bounty info " + target);
        // Slot 11 of the info screen opens the bounty chest; the items fill slots 0 onward and
        // slot 26 confirms.
        click(setter, 11);
        for (int i = 0; i < items.length; i++) put(setter, i, items[i]);
        click(setter, 26);
    }

    List<ItemStack> bountyOf(Player target) {
        return bountyOf(target.getUniqueId());
    }

    List<ItemStack> bountyOf(UUID target) {
        // Reads the plug-in's in-memory map directly; an empty list means no bounty.
        return bounties().bounties.getOrDefault(target, List.of());
    }

    static ItemStack stack(Material material, int amount) {
        return new ItemStack(material, amount);
    }

    /** Counts the player's items of a material. */
    static int count(Player player, Material material) {
        int n = 0;
        // Only slots 0 to 35 are counted.
        for (int i = 0; i < 36; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getType() == material) n += item.getAmount();
        }
        return n;
    }
}
