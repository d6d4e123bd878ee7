// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] contents;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public String getTitle() {
        return title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item;
    }

    /**
     * Tops up stacks similar to each item first, then fills empty slots; returns what did not fit,
     * keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int pass = 0; pass < 2 && rest.getAmount() > 0; pass++) {
                for (int slot = 0; slot < contents.length && rest.getAmount() > 0; slot++) {
                    ItemStack here = contents[slot];
                    if (pass == 0 ? here == null || !here.isSimilar(rest) : here != null) continue;
                    int room = rest.getMaxStackSize() - (here == null ? 0 : here.getAmount());
                    int moved = Math.min(room, rest.getAmount());
                    if (moved <= 0) continue;
                    ItemStack placed = rest.clone();
                    placed.setAmount(moved + (here == null ? 0 : here.getAmount()));
                    contents[slot] = placed;
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            if (rest.getAmount() > 0) leftover.put(i, rest);
        }
        return leftover;
    }
}
