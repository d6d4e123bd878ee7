/*
 * Shows the clicking player's three notification preferences as dye toggles and flips them on
 * click. The constructor reads each flag from the PlayerSettingsManager obtained from the
 * BountyManager. Each flag shows as lime dye with ON or gray dye with OFF, at slots 11, 12 and 13,
 * with a back arrow at 26. The screen never edits its own items. handleClick stores the flipped
 * value, closes the inventory and builds a fresh SettingsGUI on a later tick, so the new screen
 * reads the updated flags back from the manager.
 */
package de.albevex.gui;

import de.albevex.ItemableBountys;
import de.albevex.util.GuiUtils;
import de.albevex.util.PlayerSettingsManager;

import java.util.Arrays;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SettingsGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Player opener;
    private final Inventory inv;

    /**
     * Both the constructor's reads and handleClick's writes go through this field.
     */
    private final PlayerSettingsManager settingsManager;

    public SettingsGUI(ItemableBountys plugin, Player opener) {
        this.plugin = plugin;
        this.opener = opener;
        this.settingsManager = plugin.getBountyManager().getPlayerSettingsManager();
        inv = Bukkit.createInventory(this, 27, GuiUtils.color("§6Bounty Settings"));

        // PlayerSettings aus dem PlayerSettingsManager holen
        UUID uuid = opener.getUniqueId();
        // Each flag is read for the opener, the player this screen was built for.
        boolean notif = settingsManager.getNotifications(uuid);
        ItemStack notifItem = new ItemStack(notif ? Material.LIME_DYE : Material.GRAY_DYE);
        ItemMeta notifMeta = notifItem.getItemMeta();
        notifMeta.setDisplayName(GuiUtils.color("§6Notifications: " + (notif ? "§aON" : "§cOFF")));
        notifMeta.setLore(Arrays.asList("§7Toggle bounty notification messages"));
        notifItem.setItemMeta(notifMeta);
        inv.setItem(11, notifItem);
        // Global
        boolean global = settingsManager.getGlobalNotify(uuid);
        ItemStack globalItem = new ItemStack(global ? Material.LIME_DYE : Material.GRAY_DYE);
        ItemMeta globalMeta = globalItem.getItemMeta();
        globalMeta.setDisplayName(GuiUtils.color("§6Global Notify: " + (global ? "§aON" : "§cOFF")));
        globalMeta.setLore(Arrays.asList("§7Toggle global bounty announcements"));
        globalItem.setItemMeta(globalMeta);
        inv.setItem(12, globalItem);
        // Ton
        boolean sounds = settingsManager.getSounds(uuid);
        ItemStack soundItem = new ItemStack(sounds ? Material.LIME_DYE : Material.GRAY_DYE);
        ItemMeta soundMeta = soundItem.getItemMeta();
        soundMeta.setDisplayName(GuiUtils.color("§6Sounds: " + (sounds ? "§aON" : "§cOFF")));
        soundMeta.setLore(Arrays.asList("§7Toggle bounty sound effects"));
        soundItem.setItemMeta(soundMeta);
        inv.setItem(13, soundItem);
        // Back
        ItemStack backItem = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backItem.getItemMeta();
        backMeta.setDisplayName(GuiUtils.color("§7Back"));
        backItem.setItemMeta(backMeta);
        inv.setItem(26, backItem);
        // Fülle alle leeren Slots mit schwarzem Glas
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.setDisplayName(" ");
        filler.setItemMeta(fm);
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
        e.setCancelled(true);
        int slot = e.getRawSlot();
        Player p = (Player) e.getWhoClicked();
        // Raw slots above 26 belong to the clicker's own inventory.
        if (slot > 26) return;
        UUID uuid = p.getUniqueId();
        switch (slot) {
            case 11:
                // This reads the current flag and stores its opposite, so a click on ON gives OFF
                // and the next click gives ON again.
                settingsManager.setNotifications(uuid, !settingsManager.getNotifications(uuid));
                p.closeInventory();
                // The reopen is scheduled with runTask, so it runs on a later server tick, outside
                // this click event and after the close has taken effect.
                Bukkit.getScheduler().runTask(plugin, () -> new SettingsGUI(plugin, p).open());
                break;
            case 12:
                settingsManager.setGlobalNotify(uuid, !settingsManager.getGlobalNotify(uuid));
                p.closeInventory();
                Bukkit.getScheduler().runTask(plugin, () -> new SettingsGUI(plugin, p).open());
                break;
            case 13:
                settingsManager.setSounds(uuid, !settingsManager.getSounds(uuid));
                p.closeInventory();
                Bukkit.getScheduler().runTask(plugin, () -> new SettingsGUI(plugin, p).open());
                break;
            case 26:
                p.closeInventory();
                // This uses the same scheduled reopen as the toggles, here leading back to the
                // main menu.
                Bukkit.getScheduler().runTask(plugin, () -> new MainMenuGUI(plugin, p).open());
                break;
        }
    }
}
