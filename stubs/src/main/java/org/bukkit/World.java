// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Server server;
    /** Every stack dropped in this world, in order. */
    public final List<ItemStack> drops = new CopyOnWriteArrayList<>();

    public World(String name, Server server) {
        this.name = name;
        this.server = server;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        drops.add(item.clone());
        server.print("[drop] " + Server.describe(item) + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        server.print("[particle] " + particle + " x" + count + " at " + location);
    }
}
