// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit;

public class Location {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Moves this location and returns it, as the server's does. */
    public Location add(double dx, double dy, double dz) {
        x += dx;
        y += dy;
        z += dz;
        return this;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.ROOT, "%s %.1f,%.1f,%.1f", world.getName(), x, y, z);
    }
}
