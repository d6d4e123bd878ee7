// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;

/** A player that has joined; the server keeps it, with its inventory, after it quits. */
public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final Inventory inventory = new Inventory(null, 36, "Inventory");
    /** What the player has been sent and heard, in order. */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private volatile boolean op;
    private volatile boolean online;
    private volatile Inventory openWindow;
    private int playTicks;
    private Player killer;

    public Player(Server server, String name, UUID uuid) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public boolean hasPlayedBefore() {
        // This is always true here, while Paper gives false to a player who is joining for the
        // first time.
        return true;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.permits(op, permission);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        server.print("[sound] " + sound + " for " + name);
    }

    /**
     * This is always the point 0, 64, 0 of the server's world, unlike Paper, which gives the
     * player's actual position.
     */
    public Location getLocation() {
        return new Location(getWorld(), 0, 64, 0);
    }

    public World getWorld() {
        return server.getWorld();
    }

    public Inventory getInventory() {
        return inventory;
    }

    /** PLAY_ONE_MINUTE counts ticks, 72000 an hour. */
    public int getStatistic(Statistic statistic) {
        // The statistic argument is ignored, so all statistics share one counter here, unlike
        // Paper, which keeps a count for each.
        return playTicks;
    }

    public void setStatistic(Statistic statistic, int value) {
        playTicks = value;
    }

    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }

    /** Closes the window open before, then shows this one. */
    public void openInventory(Inventory window) {
        closeInventory();
        openWindow = window;
        server.printWindow(name + " sees", window);
    }

    public void closeInventory() {
        Inventory window = openWindow;
        if (window == null) return;
        openWindow = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(this, window));
    }

    public boolean performCommand(String commandLine) {
        return server.dispatchCommand(this, commandLine);
    }

    /** The top window the player has open, or null. */
    public Inventory getOpenWindow() {
        return openWindow;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<Sound> getSounds() {
        return sounds;
    }
}
