// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.inventory.meta;

import org.bukkit.block.ShulkerBox;
import org.bukkit.inventory.ItemStack;

public class BlockStateMeta extends ItemMeta {
    /** A copy of the stored state; setBlockState writes a changed one back. */
    public ShulkerBox getBlockState() {
        ShulkerBox box = new ShulkerBox();
        for (int i = 0; contents != null && i < contents.length; i++) {
            box.getInventory().setItem(i, contents[i] == null ? null : contents[i].clone());
        }
        return box;
    }

    public void setBlockState(ShulkerBox box) {
        contents = new ItemStack[box.getInventory().getSize()];
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = box.getInventory().getItem(i);
            contents[i] = item == null ? null : item.clone();
        }
    }
}
