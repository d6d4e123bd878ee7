/*
 * Builds the 27-slot main menu that links to the other bounty screens. The constructor places five
 * buttons in the middle row, at slots 9, 11, 13, 15 and 17, and fills every other slot with black
 * glass. handleClick maps each of those slot numbers to an action. Help runs a command, the two
 * leaderboards and the list filter open their own screens, and settings opens SettingsGUI. The
 * slots in the constructor and the cases in handleClick must stay in step, because clicks are
 * matched by slot, not by item.
 */
package de.albevex.gui;

import de.albevex.ItemableBountys;
import de.albevex.util.GuiUtils;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MainMenuGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Player opener;
    private final Inventory inv;

    public MainMenuGUI(ItemableBountys plugin, Player opener) {
        this.plugin = plugin;
        this.opener = opener;
        inv =
                Bukkit.createInventory(
                        this,
                        27,
                        GuiUtils.color(
                                plugin.getConfig()
                                        .getString("messages.mainmenu-title", "§r§6Bounty Hunter Menu")));
        // Killer
        ItemStack killer = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta km = killer.getItemMeta();
        // The leaderboard and list names are used as read from the config, without going through
        // GuiUtils.color as the help and settings names do.
        km.setDisplayName(plugin.getConfig().getString("messages.leaderboard-killer", "§6Top Killer"));
        km.setLore(Arrays.asList("§r§7Top Bounty Killer"));
        killer.setItemMeta(km);
        inv.setItem(11, killer);
        // Bounty
        ItemStack bountys = new ItemStack(Material.CHEST);
        ItemMeta bm = bountys.getItemMeta();
        bm.setDisplayName(plugin.getConfig().getString("messages.leaderboard-bounty", "§6Top Bountys"));
        bm.setLore(Arrays.asList("§r§7Top Bounty Sizes"));
        bountys.setItemMeta(bm);
        inv.setItem(15, bountys);
        // List
        ItemStack list = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta lm = list.getItemMeta();
        // This uses the same config key as the list screen's title, but with a different default.
        lm.setDisplayName(plugin.getConfig().getString("messages.list-title", "§6Active Bountys"));
        lm.setLore(Arrays.asList("§r§7All Players with Bountys"));
        list.setItemMeta(lm);
        inv.setItem(13, list);
        // Help
        ItemStack helpItem = new ItemStack(Material.KNOWLEDGE_BOOK);
        ItemMeta hm = helpItem.getItemMeta();
        hm.setDisplayName(GuiUtils.color("§6Help"));
        hm.setLore(Arrays.asList("§r§7Show all available commands"));
        helpItem.setItemMeta(hm);
        inv.setItem(9, helpItem);
        // Settings
        ItemStack settingsItem = new ItemStack(Material.COMPARATOR);
        ItemMeta sm = settingsItem.getItemMeta();
        sm.setDisplayName(GuiUtils.color("§6Settings"));
        sm.setLore(Arrays.asList("§r§7Configure your bounty preferences"));
        settingsItem.setItemMeta(sm);
        inv.setItem(17, settingsItem);
        // Fülle alle leeren Slots mit schwarzem Glas
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.setDisplayName(" ");
        filler.setItemMeta(fm);
        // Glass is placed last, so it only takes the slots the five buttons left empty.
        for (int i = 0; i < 27; i++) {
            if (inv.getItem(i) == null) inv.setItem(i, filler);
        }
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }

    public void open() {
        opener.openInventory(inv);
    }

    public void handleClick(InventoryClickEvent e) {
        // The click is cancelled first, so even filler panes and clicks that match no case cannot
        // move items.
        e.setCancelled(true);
        int slot = e.getRawSlot();
        Player p = (Player) e.getWhoClicked();
        // Raw slots above 26 are in the clicker's own inventory.
        if (slot > 26) return;
        switch (slot) {
            case 9: // Help
                p.closeInventory();
                // The inventory is closed before the command runs, so the player sees its output
                // without the menu in the way.
                p.performCommand("bounty help");
                break;
            case 11: // Killer
                new LeaderboardHunterGUI(plugin).open(p);
                break;
            case 13: // List
                new BountyListFilterGUI(plugin, p, plugin.getBountyManager()).open();
                break;
            case 15: // Bounty
                new LeaderboardBountyGUI(plugin).open(p);
                break;
            case 17: // Settings
                p.closeInventory();
                new SettingsGUI(plugin, p).open();
                break;
        }
    }

    /**
     * Compares the given inventory with the one this menu built.
     */
    public boolean isMyInv(Inventory inv) {
        return this.inv.equals(inv);
    }
}
