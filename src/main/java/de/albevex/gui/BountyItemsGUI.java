/*
 * Shows a target's stored bounty items read-only in a 54-slot chest, 45 per page, with back and
 * page arrows on the bottom row. The constructor clamps the requested page into range and copies
 * that page's slice of the bounty list into slots 0 to 44. It sets a back arrow at 48, a previous
 * arrow at 49 after the first page and a next arrow at 50 before the last, then fills the rest
 * with black panes. handleClick cancels every click and answers the arrows by building a new info
 * screen or a new items screen for the adjacent page.
 */
package de.albevex.gui;

import de.albevex.ItemableBountys;
import de.albevex.manager.BountyManager;
import de.albevex.util.GuiUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;

public class BountyItemsGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Player opener;
    private final OfflinePlayer target;
    private final BountyManager bountyManager;
    private final org.bukkit.inventory.Inventory inv;
    /**
     * Page index counted from 0, already clamped to 0 through maxPage - 1.
     */
    private final int page;
    private final int maxPage;
    private static final int ITEMS_PER_PAGE = 45;

    public BountyItemsGUI(ItemableBountys plugin, Player opener, OfflinePlayer target, BountyManager bountyManager, int page) {
        this.plugin = plugin;
        this.opener = opener;
        this.target = target;
        this.bountyManager = bountyManager;
        // Negative requests become page 0.
        page = Math.max(0, page);
        java.util.List<org.bukkit.inventory.ItemStack> items = bountyManager.getBounty(target.getUniqueId());
        // Example: 100 items give ceil(100 / 45) = 3 pages; an empty list gives 1, so the title
        // reads Page 1/1.
        this.maxPage = items.isEmpty() ? 1 : (int) Math.ceil(items.size() / (double) ITEMS_PER_PAGE);
        // Requests past the end land on the last page, e.g. page 5 with 3 pages becomes 2.
        page = Math.min(page, Math.max(0, maxPage - 1));
        this.page = page;

        String title = GuiUtils.color("§6Items of " + target.getName() + " §fPage " + (page + 1) + "/" + maxPage);
        this.inv = Bukkit.createInventory(this, 54, title);

        // An error while copying items is logged, and the menu still gets its arrows and panes.
        try {
            if (!items.isEmpty()) {
                int start = page * ITEMS_PER_PAGE;
                int end = Math.min(start + ITEMS_PER_PAGE, items.size());
                for (int i = start; i < end; i++) {
                    // Each shown stack is a clone with its amount capped at the max stack size, so
                    // the display never changes the stored list.
                    org.bukkit.inventory.ItemStack item = items.get(i).clone();
                    int maxStack = item.getMaxStackSize();
                    item.setAmount(Math.min(item.getAmount(), maxStack));
                    // i - start maps a list index to a slot; on page 1, index 45 lands in slot 0.
                    inv.setItem(i - start, item);
                }
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Error displaying bounty items: " + e.getMessage());
            e.printStackTrace();
        }

        org.bukkit.inventory.ItemStack back = new org.bukkit.inventory.ItemStack(Material.ARROW);
        org.bukkit.inventory.meta.ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(GuiUtils.color("§8◀ Back to Info"));
        back.setItemMeta(backMeta);
        inv.setItem(48, back);

        if (page > 0) {
            org.bukkit.inventory.ItemStack prev = new org.bukkit.inventory.ItemStack(Material.ARROW);
            org.bukkit.inventory.meta.ItemMeta prevMeta = prev.getItemMeta();
            prevMeta.setDisplayName(GuiUtils.color("§e◀ Previous"));
            prev.setItemMeta(prevMeta);
            inv.setItem(49, prev);
        }
        if (page < maxPage - 1) {
            org.bukkit.inventory.ItemStack next = new org.bukkit.inventory.ItemStack(Material.ARROW);
            org.bukkit.inventory.meta.ItemMeta nextMeta = next.getItemMeta();
            nextMeta.setDisplayName(GuiUtils.color("§eNext ▶"));
            next.setItemMeta(nextMeta);
            inv.setItem(50, next);
        }

        org.bukkit.inventory.ItemStack filler = new org.bukkit.inventory.ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        org.bukkit.inventory.meta.ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        // Runs after the arrows so only empty slots get panes.
        for (int i = 0; i < 54; i++) {
            if (inv.getItem(i) == null)
                inv.setItem(i, filler);
        }
    }

    public org.bukkit.inventory.Inventory getInventory() {
        return inv;
    }

    public void open() {
        opener.openInventory(inv);
    }

    public void handleClick(org.bukkit.event.inventory.InventoryClickEvent e) {
        // Every click is cancelled, including ones in the player's own inventory.
        e.setCancelled(true);
        int slot = e.getRawSlot();
        if (slot > 53)
            return;
        if (slot == 48) {
            new BountyInfoGUI(plugin, (org.bukkit.entity.Player) e.getWhoClicked(), target, bountyManager).open();
        } else if (slot == 49 && page > 0) {
            new BountyItemsGUI(plugin, (org.bukkit.entity.Player) e.getWhoClicked(), target, bountyManager, page - 1).open();
        } else if (slot == 50 && page < maxPage - 1) {
            new BountyItemsGUI(plugin, (org.bukkit.entity.Player) e.getWhoClicked(), target, bountyManager, page + 1).open();
        }
    }
}
