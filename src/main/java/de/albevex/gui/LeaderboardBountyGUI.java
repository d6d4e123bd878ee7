/*
 * Builds a read-only 27-slot ranking of players by bounty. The ranking uses either each bounty's
 * item count or its total value, depending on the configured sort mode. Everything is laid out
 * once in the constructor. The ranking comes from the BountyManager and is awaited with join, so
 * the calling thread blocks until it arrives. Each ranked player becomes a head named by place and
 * name, the rest of the slots get black glass, and handleClick only reacts to the back arrow at
 * slot 22, which opens the main menu.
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

public class LeaderboardBountyGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Inventory inv;

    public LeaderboardBountyGUI(ItemableBountys plugin) {
        this.plugin = plugin;
        inv = Bukkit.createInventory(this, 27, "§r§6Top Bountys");
        BountyManager bm = plugin.getBountyManager();
        // Only "items", in any letter case, selects sorting by count; any other value, including
        // the default "value", falls to the value branch.
        String sortMode = plugin.getConfig().getString("messages.leaderboard-sort-mode", "value");
        String valueName = plugin.getConfig().getString("messages.value-name", "Value");
        // The limit caps both the request to the manager and the loop, so a longer list still
        // shows at most limit entries.
        int limit = plugin.getConfig().getInt("messages.leaderboard-limit", 10);
        if (sortMode.equalsIgnoreCase("items")) {
            // Sortierung nach Item-Anzahl
            List<Map.Entry<UUID, Integer>> top = bm.getTopBountyCounts(limit).join();
            for (int i = 0; i < limit && i < top.size(); i++) {
                Map.Entry<UUID, Integer> entry = top.get(i);
                OfflinePlayer off = plugin.getServer().getOfflinePlayer(entry.getKey());
                ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta) skull.getItemMeta();
                meta.setOwningPlayer(off);
                // When no name is known, the label uses the first 8 characters of the UUID string
                // instead.
                meta.setDisplayName("§6#" + (i + 1) + " " + (off.getName() != null ? off.getName() : entry.getKey().toString().substring(0, 8)));
                meta.setLore(Arrays.asList("§7Items: §f" + entry.getValue()));
                skull.setItemMeta(meta);
                // One rank a slot from 10 on, passing over the back button at 22: #1 at 10, #2 at 11.
                inv.setItem(10 + i < 22 ? 10 + i : 11 + i, skull);
            }
        } else {
            // Sortierung nach Wert (default)
            List<Map.Entry<UUID, Double>> top = bm.getTopBountyValues(limit).join();
            for (int i = 0; i < limit && i < top.size(); i++) {
                Map.Entry<UUID, Double> entry = top.get(i);
                OfflinePlayer off = plugin.getServer().getOfflinePlayer(entry.getKey());
                ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
                SkullMeta meta = (SkullMeta) skull.getItemMeta();
                meta.setOwningPlayer(off);
                meta.setDisplayName("§6#" + (i + 1) + " " + (off.getName() != null ? off.getName() : entry.getKey().toString().substring(0, 8)));
                // The value is rounded to two decimals, so 12.5 shows as 12.50; the decimal mark
                // follows the default locale.
                meta.setLore(Arrays.asList("§7" + valueName + ": §f" + String.format("%.2f", entry.getValue())));
                skull.setItemMeta(meta);
                // At i = 12 the slot would be 22, so the head goes to 23 instead; with the default
                // limit of 10 the heads fill slots 10 to 19.
                inv.setItem(10 + i < 22 ? 10 + i : 11 + i, skull);
            }
        }
        // Back
        ItemStack back = new ItemStack(Material.ARROW);
        back.editMeta(m -> m.setDisplayName("§8◀ Back"));
        inv.setItem(22, back);
        // Füllmaterial
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        filler.editMeta(m -> m.setDisplayName(" "));
        // This runs last, so the heads and the back arrow keep their slots and only empty ones get
        // glass.
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }
    }

    @Override
    public Inventory getInventory() { return inv; }
    public void open(Player p) { p.openInventory(inv); }
    public void handleClick(InventoryClickEvent e) {
        // Cancelling every click keeps all items in place; only slot 22 does anything.
        e.setCancelled(true);
        if (e.getRawSlot() == 22) new MainMenuGUI(plugin, (Player)e.getWhoClicked()).open();
    }
}
