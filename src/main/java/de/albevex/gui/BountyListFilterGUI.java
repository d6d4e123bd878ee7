/*
 * Presents a 54-slot menu for choosing which bounty list to view, and opens BountyListGUI with the
 * matching filter. Wool buttons at slots 11, 13 and 15 stand for online, offline and all players,
 * an arrow at 49 goes back to MainMenuGUI, and grey panes fill every other slot. Clicks are always
 * cancelled, so nothing can be taken from or put into the menu. isMyInv tells by equals whether an
 * inventory is this menu's.
 */
package de.albevex.gui;

import de.albevex.ItemableBountys;
import de.albevex.manager.BountyManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

public class BountyListFilterGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Player opener;
    private final BountyManager bountyManager;
    private final org.bukkit.inventory.Inventory inv;

    public BountyListFilterGUI(ItemableBountys plugin, Player opener, BountyManager bountyManager) {
        this.plugin = plugin;
        this.opener = opener;
        this.bountyManager = bountyManager;
        // Passing this object as holder lets event code reach it through getHolder.
        this.inv = org.bukkit.Bukkit.createInventory(this, 54, "§6Bounty Types");
        org.bukkit.inventory.ItemStack online = new org.bukkit.inventory.ItemStack(Material.LIME_WOOL);
        org.bukkit.inventory.meta.ItemMeta onlineMeta = online.getItemMeta();
        onlineMeta.setDisplayName("§aOnline Bounty");
        onlineMeta.setLore(java.util.Arrays.asList("§7Online Players with Bounty"));
        online.setItemMeta(onlineMeta);
        inv.setItem(11, online);
        org.bukkit.inventory.ItemStack offline = new org.bukkit.inventory.ItemStack(Material.RED_WOOL);
        org.bukkit.inventory.meta.ItemMeta offlineMeta = offline.getItemMeta();
        offlineMeta.setDisplayName("§cOffline Players");
        offlineMeta.setLore(java.util.Arrays.asList("§7Offline Players with Bounty"));
        offline.setItemMeta(offlineMeta);
        inv.setItem(13, offline);
        org.bukkit.inventory.ItemStack all = new org.bukkit.inventory.ItemStack(Material.YELLOW_WOOL);
        org.bukkit.inventory.meta.ItemMeta allMeta = all.getItemMeta();
        allMeta.setDisplayName("§eAll Players");
        allMeta.setLore(java.util.Arrays.asList("§7All Players with Bounty"));
        all.setItemMeta(allMeta);
        inv.setItem(15, all);
        org.bukkit.inventory.ItemStack back = new org.bukkit.inventory.ItemStack(Material.ARROW);
        org.bukkit.inventory.meta.ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName("§8◀ Back");
        back.setItemMeta(backMeta);
        inv.setItem(49, back);
        org.bukkit.inventory.ItemStack filler = new org.bukkit.inventory.ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        org.bukkit.inventory.meta.ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        // Runs after the buttons so only empty slots get panes.
        for (int i = 0; i < 54; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }
    }

    @Override
    public org.bukkit.inventory.Inventory getInventory() {
        return inv;
    }

    public void open() { opener.openInventory(inv); }

    public void handleClick(org.bukkit.event.inventory.InventoryClickEvent e) {
        // Cancelling before the range check also blocks clicks in the player's own inventory while
        // the menu is open.
        e.setCancelled(true);
        Player p = (Player) e.getWhoClicked();
        int slot = e.getRawSlot();
        // Raw slots above 53 are the player's own inventory and trigger no button.
        if (slot > 53) return;
        switch (slot) {
            // Each click builds a new menu; opening it for the player replaces this view.
            case 11 -> { new BountyListGUI(plugin, p, bountyManager, BountyListGUI.Filter.ONLINE).open(); }
            case 13 -> { new BountyListGUI(plugin, p, bountyManager, BountyListGUI.Filter.OFFLINE).open(); }
            case 15 -> { new BountyListGUI(plugin, p, bountyManager, BountyListGUI.Filter.ALL).open(); }
            case 49 -> { new MainMenuGUI(plugin, p).open(); }
        }
    }

    /**
     * Compares with equals, so only the inventory built in this constructor matches.
     */
    public boolean isMyInv(org.bukkit.inventory.Inventory inv) {
        return this.inv.equals(inv);
    }
}
