/*
 * Builds a fixed 27-slot ranking of players by kill count. The ranking is read synchronously from
 * the BountyManager in the constructor and capped by the configured leaderboard limit. Heads sit
 * from slot 10 on, with a back arrow at 22 that handleClick answers by opening the main menu;
 * every other click is cancelled and ignored.
 */
package de.albevex.gui;

import de.albevex.ItemableBountys;
import de.albevex.manager.BountyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class LeaderboardHunterGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Inventory inv;

    public LeaderboardHunterGUI(ItemableBountys plugin) {
        this.plugin = plugin;
        inv = Bukkit.createInventory(this, 27, "§6Top Bounty Hunter");
        BountyManager bm = plugin.getBountyManager();
        int limit = plugin.getConfig().getInt("messages.leaderboard-limit", 10);
        // This is a synchronous call, so the constructor waits for the result before building any
        // item.
        List<Map.Entry<UUID, Integer>> top = bm.getTopKillersSync(limit);
        for (int i = 0; i < limit && i < top.size(); i++) {
            Map.Entry<UUID, Integer> entry = top.get(i);
            OfflinePlayer off = plugin.getServer().getOfflinePlayer(entry.getKey());
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            meta.setOwningPlayer(off);
            // When no name is known, the label shows the first 8 characters of the UUID string.
            meta.setDisplayName("§6#" + (i + 1) + " " + (off.getName() != null ? off.getName() : entry.getKey().toString().substring(0, 8)));
            meta.setLore(Arrays.asList("§7Kills: §f" + entry.getValue()));
            skull.setItemMeta(meta);
            // One rank a slot from 10 on, passing over the back button at 22: #1 at 10, #2 at 11.
            inv.setItem(10 + i < 22 ? 10 + i : 11 + i, skull);
        }
        // Back
        ItemStack back = new ItemStack(Material.ARROW);
        back.editMeta(m -> m.setDisplayName("§8◀ Back"));
        inv.setItem(22, back);
        // Füllmaterial
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        filler.editMeta(m -> m.setDisplayName(" "));
        // This fills slots only after the heads and the arrow are placed, so only empty slots get
        // glass.
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }
    }

    @Override
    public Inventory getInventory() { return inv; }
    public void open(Player p) { p.openInventory(inv); }
    public void handleClick(InventoryClickEvent e) {
        e.setCancelled(true);
        if (e.getRawSlot() == 22) new MainMenuGUI(plugin, (Player)e.getWhoClicked()).open();
    }
}
