/*
 * Shows players as heads in a paged 54-slot chest, with the upper 45 slots for heads and the
 * bottom row for controls. The constructor places the back arrow and the page-info paper, then
 * calls updatePage(0). updatePage gathers the online players plus up to 50 offline ones, keeps
 * those matching the chosen filter, and lays out the heads of the current page. handleClick acts
 * on the clicked slot: a head opens BountyInfoGUI for its owner, slot 48 returns to
 * BountyListFilterGUI, and an arrow at 47 or 50 calls updatePage with the neighbouring page. The
 * page field is the only state that changes after construction.
 */
package de.albevex.gui;

import de.albevex.ItemableBountys;
import de.albevex.manager.BountyManager;
import de.albevex.util.GuiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class BountyListGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Player opener;
    private final BountyManager bountyManager;
    private final Filter filter;
    private final Inventory inv;
    /**
     * Zero-based index of the page shown; updatePage sets it and handleClick derives the
     * neighbouring page from it.
     */
    private int page = 0;
    /**
     * Head slots per page are 0 to 44, which leaves the bottom row, 45 to 53, for the controls.
     */
    private static final int SIZE_PER_PAGE = 45;
    private static final int INVENTORY_SIZE = 54;
    private static final int PREVIOUS_PAGE_SLOT = 47;
    private static final int BACK_BUTTON_SLOT = 48;
    private static final int PAGE_INFO_SLOT = 49;
    private static final int NEXT_PAGE_SLOT = 50;

    public enum Filter {
        ONLINE,
        OFFLINE,
        ALL
    }

    public BountyListGUI(
            ItemableBountys plugin,
            Player opener,
            BountyManager bountyManager,
            Filter filter) {
        this.plugin = plugin;
        this.opener = opener;
        this.bountyManager = bountyManager;
        this.filter = filter;

        // The title ends with the filter's enum name, for example " (ONLINE)".
        String title =
                GuiUtils.color(plugin.getConfig().getString("messages.list-title", "§6Bounty Manager"))
                        + " §f("
                        + filter.name()
                        + ")";
        inv = Bukkit.createInventory(this, INVENTORY_SIZE, title);

        // Sound
        GuiUtils.playSound(
                opener, plugin.getConfig().getString("sounds.gui-open", "UI_BUTTON_CLICK"));

        // Back button
        ItemStack back = new ItemStack(Material.ARROW);
        ItemMeta backMeta = back.getItemMeta();
        backMeta.setDisplayName(
                GuiUtils.color(plugin.getConfig().getString("messages.page-prev", "§r§4◀ Back")));
        back.setItemMeta(backMeta);
        inv.setItem(BACK_BUTTON_SLOT, back);

        // Page info item
        ItemStack pageItem = new ItemStack(Material.PAPER);
        ItemMeta pageMeta = pageItem.getItemMeta();
        pageMeta.setDisplayName(
                GuiUtils.color(plugin.getConfig().getString("page-current", "§r§6Page 1 / 1")));
        pageItem.setItemMeta(pageMeta);
        // This item must be in place before updatePage runs, because updatePage reads slot 49 back
        // and only changes its display name.
        inv.setItem(PAGE_INFO_SLOT, pageItem);

        updatePage(0);
    }

    /**
     * Rebuilds the page from scratch on each call, so heads and bounty counts reflect the server
     * at the time of the call, not at construction.
     */
    private void updatePage(int newPage) {
        this.page = newPage;
        // Clear inventory
        for (int i = 0; i < SIZE_PER_PAGE; i++) {
            inv.setItem(i, null);
        }
        // Online und Offline kombinieren
        List<OfflinePlayer> allPlayers = new ArrayList<>();
        for (Player online : Bukkit.getOnlinePlayers()) {
            allPlayers.add(online);
        }
        // Maximal 50 Offline-Spieler anzeigen
        OfflinePlayer[] allOffline = Bukkit.getOfflinePlayers();
        List<OfflinePlayer> recentOffline = new ArrayList<>();
        for (OfflinePlayer off : allOffline) {
            // Online entries are skipped here because the loop above already added them, so no
            // player appears twice and online players never use up any of the 50 places.
            if (!off.isOnline()) {
                recentOffline.add(off);
                if (recentOffline.size() >= 50) break;
            }
        }
        allPlayers.addAll(recentOffline);
        // Filter anwenden
        List<OfflinePlayer> targets = new ArrayList<>();
        for (OfflinePlayer off : allPlayers) {
            boolean isOnline = off.isOnline();
            // A continue drops the player when the filter fails; a break only leaves the switch,
            // so the player is then added.
            switch (filter) {
                case ONLINE:
                    if (!isOnline) continue;
                    break;
                case OFFLINE:
                    if (isOnline) continue;
                    break;
                case ALL:
                    break;
            }
            bountyManager.getBounty(off.getUniqueId());
            targets.add(off);
        }
        // Worked example with 60 targets: page 0 covers 0 to 44, and page 1 covers 45 to 59, since
        // end is capped at the list size.
        int start = page * SIZE_PER_PAGE;
        int end = Math.min(start + SIZE_PER_PAGE, targets.size());
        int slot = 0;
        for (int i = start; i < end; i++) {
            if (slot >= SIZE_PER_PAGE) break;
            OfflinePlayer target = targets.get(i);
            ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) skull.getItemMeta();
            // handleClick opens the player this head is owned by.
            meta.setOwningPlayer(target);
            meta.setDisplayName("§e" + target.getName());
            // Lore: Bounty-Infos
            List<ItemStack> bounty = bountyManager.getBounty(target.getUniqueId());
            // A null list and an empty list both count as no bounty; otherwise the lore shows how
            // many stacks the list holds.
            if (bounty != null && !bounty.isEmpty())
                meta.setLore(
                        Arrays.asList(
                                "§cBounty active! (" + bounty.size() + " Items)", "§7Click to view"));
            else meta.setLore(Arrays.asList("§7No active bounty"));
            skull.setItemMeta(meta);
            inv.setItem(slot++, skull);
        }
        // Previous and next are only placed when a page exists in that direction; handleClick
        // turns the page only on these arrows.
        inv.setItem(PREVIOUS_PAGE_SLOT, page > 0 ? pageButton("§e◀ Previous") : null);
        inv.setItem(NEXT_PAGE_SLOT, end < targets.size() ? pageButton("§eNext ▶") : null);
        // Fülle alle freien Slots mit Grauglas
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.setDisplayName(" ");
        filler.setItemMeta(fm);
        // This runs after the arrows are set, so an arrow slot with no page in that direction gets
        // glass, and so do unused head slots on the last page.
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }
        // Page-Info aktualisieren
        // At least 1, so an empty list reads "Page 1 / 1".
        int pages = Math.max(1, (int) Math.ceil((double) targets.size() / SIZE_PER_PAGE));
        ItemMeta pageMeta = inv.getItem(PAGE_INFO_SLOT).getItemMeta();
        pageMeta.setDisplayName(GuiUtils.color("§r§6Page " + (page + 1) + " / " + pages));
        inv.getItem(PAGE_INFO_SLOT).setItemMeta(pageMeta);
    }

    /**
     * Builds an arrow whose colour-coded name is applied through GuiUtils.color; both page arrows
     * use it.
     */
    private ItemStack pageButton(String name) {
        ItemStack button = new ItemStack(Material.ARROW);
        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(GuiUtils.color(name));
        button.setItemMeta(meta);
        return button;
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }

    public void open() {
        opener.openInventory(inv);
    }

    public void handleClick(InventoryClickEvent e) {
        // The event is cancelled first so that no item can be taken or moved, even when a check
        // below returns early.
        e.setCancelled(true);
        int slot = e.getRawSlot();
        // Raw slots 0 to 53 are this chest; higher ones belong to the clicker's own inventory and
        // are ignored.
        if (slot > 53 || slot < 0) return;
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null) return;
        // A head in any slot of the chest counts, so this test comes before the navigation slots
        // are checked.
        if (clicked.getType() == Material.PLAYER_HEAD) {
            // Spieler-Infos anzeigen
            // Resolves the player by the head's owner, that is by UUID, not by the name shown.
            OfflinePlayer target = ((SkullMeta) clicked.getItemMeta()).getOwningPlayer();
            new BountyInfoGUI(plugin, (Player) e.getWhoClicked(), target, bountyManager).open();
            return;
        }
        // Navigation
        if (slot == BACK_BUTTON_SLOT) {
            new BountyListFilterGUI(plugin, (Player) e.getWhoClicked(), bountyManager).open();
            return;
        }
        // The type check matters because these slots hold glass when there is no page in that
        // direction. Only a placed arrow turns the page, and it moves by exactly one from the
        // current page.
        if ((slot == PREVIOUS_PAGE_SLOT || slot == NEXT_PAGE_SLOT) && clicked.getType() == Material.ARROW) {
            updatePage(slot == NEXT_PAGE_SLOT ? page + 1 : page - 1);
        }
    }
}
