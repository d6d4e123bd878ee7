// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.inventory.meta;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    public boolean setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner == null ? null : owner.getUniqueId();
        return true;
    }

    public OfflinePlayer getOwningPlayer() {
        return owner == null ? null : Bukkit.getServer().getOfflinePlayer(owner);
    }
}
