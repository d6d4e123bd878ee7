/*
 * Shows a 27-slot info menu for one target and routes its buttons to the other bounty screens. The
 * constructor puts the target's head with merged bounty lore at slot 4 and a set-bounty anvil at
 * 11. It adds a remove button at 15 only when the target has a bounty and the opener holds
 * albevex.admin, a back arrow at 22, and grey panes in the empty slots. handleClick opens
 * BountyItemsGUI from the head, BountyGUI from the anvil or MainMenuGUI from the arrow, or deletes
 * and saves the bounty from slot 15.
 */
package de.albevex.gui;

import de.albevex.ItemableBountys;
import de.albevex.manager.BountyManager;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BountyInfoGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Player opener;
    private final OfflinePlayer target;
    private final BountyManager bountyManager;
    private final org.bukkit.inventory.Inventory inv;

    public BountyInfoGUI(ItemableBountys plugin, Player opener, OfflinePlayer target, BountyManager bountyManager) {
        this.plugin = plugin;
        this.opener = opener;
        this.target = target;
        this.bountyManager = bountyManager;
        // The configured title gets %player% replaced by the target's name.
        String title = plugin.getConfig().getString("messages.info-title", "§r§6Info: %player%").replace("%player%", target.getName());
        this.inv = Bukkit.createInventory(this, 27, title);
        // Head
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        org.bukkit.inventory.meta.SkullMeta headMeta = (org.bukkit.inventory.meta.SkullMeta) head.getItemMeta();
        headMeta.setOwningPlayer(target);
        headMeta.setDisplayName("§c" + target.getName());
        List<String> bountyLore = bountyManager.getMergedBountyLore(target.getUniqueId());
        // A null or empty lore list falls back to a single grey line, so the head always shows
        // some lore.
        if (bountyLore == null || bountyLore.isEmpty()) {
            bountyLore = java.util.Arrays.asList("§7No active bounty");
        }
        headMeta.setLore(bountyLore);
        head.setItemMeta(headMeta);
        inv.setItem(4, head);
        // Anvil: Set bounty
        ItemStack setBtn = new ItemStack(Material.ANVIL);
        ItemMeta setMeta = setBtn.getItemMeta();
        setMeta.setDisplayName("§aSet bounty");
        setMeta.setLore(java.util.Arrays.asList("§r§7Place your items for the bounty"));
        setBtn.setItemMeta(setMeta);
        inv.setItem(11, setBtn);
        // Remove bounty (only Admin)
        if (bountyManager.hasBounty(target.getUniqueId()) && opener.hasPermission("albevex.admin")) {
            ItemStack removeBtn = new ItemStack(Material.BARRIER);
            ItemMeta removeMeta = removeBtn.getItemMeta();
            removeMeta.setDisplayName("§c§lRemove bounty [ADMIN]");
            removeMeta.setLore(java.util.Arrays.asList("§r§7Only Admins"));
            removeBtn.setItemMeta(removeMeta);
            inv.setItem(15, removeBtn);
        }
        // Back
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName("§8◀ Back");
        back.setItemMeta(backMeta);
        inv.setItem(22, back);
        // Fill rest
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        // The fill runs last so it only takes slots the buttons left empty.
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }
    }

    public org.bukkit.inventory.Inventory getInventory() { return inv; }

    public void open() { opener.openInventory(inv); }

    public void handleClick(org.bukkit.event.inventory.InventoryClickEvent e) {
        // Cancelling before the range check also locks the player's own inventory while this menu
        // is open.
        e.setCancelled(true);
        int slot = e.getRawSlot();
        if (slot > 26) return;
        Player p = (Player) e.getWhoClicked();
        switch (slot) {
            case 4 -> new BountyItemsGUI(plugin, p, target, bountyManager, 0).open();
            case 11 -> new BountyGUI(plugin, p, target, bountyManager).open();
            case 15 -> {
                // The permission is checked again at click time because slot 15 answers clicks
                // even when it holds only a filler pane.
                if (!p.hasPermission("albevex.admin")) {
                    p.sendMessage("§r§c§lOnly Admins (albevex.admin)!");
                    return;
                }
                // Removal is saved right away, then the view closes instead of reopening with
                // stale lore.
                bountyManager.removeBounty(target.getUniqueId());
                bountyManager.saveBounties();
                p.sendMessage("§r§aBounty on " + target.getName() + " removed!");
                p.closeInventory();
            }
            case 22 -> new MainMenuGUI(plugin, p).open();
        }
    }
}
