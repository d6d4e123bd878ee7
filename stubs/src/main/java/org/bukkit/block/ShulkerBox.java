// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

/** The block state of a shulker box item: its 27 slots. */
public class ShulkerBox {
    private final Inventory inventory = new Inventory(null, 27, "Shulker Box");

    public Inventory getInventory() {
        return inventory;
    }
}
