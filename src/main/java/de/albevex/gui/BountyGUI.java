/*
 * Builds a 27-slot chest where a player drops items to put a bounty on a target, and turns a click
 * on the confirm block into a stored bounty. The constructor fixes the target's head at slot 13
 * and the confirm block at slot 26, and leaves the other slots open for items. handleClick gathers
 * those items, checks the placer's playtime, drops blacklisted types, merges equal items and
 * splits them into stacks added to the target's existing bounty list. It then saves, logs and
 * messages, clears the slots and closes the view. isMyInv tells by equals whether an inventory
 * belongs to this object.
 */
package de.albevex.gui;

import de.albevex.ItemableBountys;
import de.albevex.manager.BountyManager;
import de.albevex.util.ItemBlacklistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class BountyGUI implements InventoryHolder {
    private final ItemableBountys plugin;
    private final Player opener;
    private final OfflinePlayer target;
    private final BountyManager bountyManager;
    private final org.bukkit.inventory.Inventory inv;

    public BountyGUI(ItemableBountys plugin, Player opener, OfflinePlayer target, BountyManager bountyManager) {
        this.plugin = plugin;
        this.opener = opener;
        this.target = target;
        this.bountyManager = bountyManager;
        // Passing this object as the holder lets inventory events lead back to it through
        // getHolder.
        this.inv = Bukkit.createInventory(this, 27, "§6Bounty for " + target.getName());
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // The cast holds because a PLAYER_HEAD stack carries SkullMeta.
        org.bukkit.inventory.meta.SkullMeta meta = (org.bukkit.inventory.meta.SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(target);
        meta.setDisplayName("§c" + target.getName());
        head.setItemMeta(meta);
        inv.setItem(13, head);
        ItemStack confirm = new ItemStack(Material.EMERALD_BLOCK);
        confirm.editMeta(m -> m.setDisplayName("§r§aSet Bounty!"));
        inv.setItem(26, confirm);
    }

    @Override
    public org.bukkit.inventory.Inventory getInventory() { return inv; }
    public void open() { opener.openInventory(inv); }

    /**
     * Only the two button slots react; the confirm button runs the whole bounty flow in a fixed
     * order: collect, playtime check, blacklist filter, size check, merge, store, report, clear,
     * close.
     */
    public void handleClick(org.bukkit.event.inventory.InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player p = (Player) e.getWhoClicked();
        int slot = e.getRawSlot();
        // Raw slots above 26 belong to the clicker's own inventory, so those clicks are left
        // alone.
        if (slot > 26) return;
        int HEAD_SLOT = 13;
        int CONFIRM_SLOT = 26;
        // Clicks on the free slots are not cancelled, so the player can move items in and out;
        // only the head and confirm slots are locked.
        if (slot != HEAD_SLOT && slot != CONFIRM_SLOT) return;
        e.setCancelled(true);

        if (slot == CONFIRM_SLOT) {
            List<ItemStack> bountyItems = new ArrayList<>();
            // Clones are taken so the later merging and splitting never change the stacks still
            // lying in the chest.
            for (int i = 0; i < 27; i++) {
                ItemStack item = inv.getItem(i);
                if (item != null && !item.getType().isAir() && i != HEAD_SLOT && i != CONFIRM_SLOT) {
                    bountyItems.add(item.clone());
                }
            }
            // The playtime check comes before any filtering; on failure the view closes with the
            // placed items still in the slots.
            if (!bountyManager.hasMinimumPlaytime(p)) {
                int required = bountyManager.getRequiredPlaytimeHours();
                int current = bountyManager.getPlaytimeHours(p);
                p.sendMessage("§cYou need at least " + required + " hours of playtime to set bounties! (Current: " + current + "h)");
                p.closeInventory();
                return;
            }
            ItemBlacklistManager blacklist = bountyManager.getBlacklistManager();
            List<ItemStack> filteredItems = new ArrayList<>();
            boolean hadBlacklisted = false;
            for (ItemStack item : bountyItems) {
                // The blacklist is matched by material type only, so a whole stack is dropped
                // whatever its amount or meta.
                if (blacklist.isBlacklisted(item.getType())) {
                    hadBlacklisted = true;
                } else {
                    filteredItems.add(item);
                }
            }
            bountyItems = filteredItems;
            if (hadBlacklisted) {
                p.sendMessage("§c§lBlacklisted items were removed!");
            }
            // The limit counts stacks, not items: three stacks of 64 count as 3.
            int maxItems = plugin.getConfig().getInt("messages.max-items", 27);
            boolean hasItems = !bountyItems.isEmpty();
            boolean withinLimit = bountyItems.size() <= maxItems;
            if (hasItems && withinLimit) {
                List<ItemStack> existing = bountyManager.getBounty(target.getUniqueId());
                Map<ItemStack, Integer> stacked = new HashMap<>();
                // Each key is a clone with amount 1, so stacks that differ only in amount share
                // one key. Example: 40 arrows and 40 arrows give arrow x1 mapped to 80. Types that
                // are not items, and amounts of 0 or less, are skipped.
                for (ItemStack item : bountyItems) {
                    if (item.getType().isItem() && item.getAmount() > 0) {
                        ItemStack key = item.clone();
                        key.setAmount(1);
                        stacked.merge(key, item.getAmount(), Integer::sum);
                    }
                }
                // Each merged total is split into stacks no larger than the max stack size.
                // Example: 80 arrows with max 64 add 64, leave 16, and the loop adds a stack of
                // 16; exactly 64 leaves 0, so the loop never runs.
                for (Map.Entry<ItemStack, Integer> entry : stacked.entrySet()) {
                    ItemStack stack = entry.getKey().clone();
                    int maxStack = stack.getMaxStackSize();
                    int amount = entry.getValue();
                    stack.setAmount(Math.min(amount, maxStack));
                    existing.add(stack);
                    amount -= maxStack;
                    while (amount > 0) {
                        ItemStack stackNext = entry.getKey().clone();
                        stackNext.setAmount(Math.min(amount, maxStack));
                        existing.add(stackNext);
                        amount -= maxStack;
                    }
                }
                bountyManager.addBounty(target.getUniqueId(), existing);
                bountyManager.saveBounties();
                StringBuilder itemsBuilder = new StringBuilder();
                double totalValue = 0.0;
                // The value uses the amount-1 key times the merged total, so each type is priced
                // once per unit.
                for (Map.Entry<ItemStack, Integer> entry : stacked.entrySet()) {
                    if (itemsBuilder.length() > 0) {
                        itemsBuilder.append(", ");
                    }
                    itemsBuilder.append(entry.getKey().getType().name().toLowerCase().replace("_", " ")).append(" x").append(entry.getValue());
                    totalValue += bountyManager.getItemValue(entry.getKey()) * entry.getValue();
                }
                String addedItemsList = itemsBuilder.toString();
                String logMessage = plugin.getConfig().getString("log.bounty-set", "[Itemable Bountys] %player% set a bounty on %target% with (%items%).");
                // A placeholder missing from the configured text is just left out; %value% is
                // filled with two decimals.
                logMessage = logMessage.replace("%player%", p.getName())
                    .replace("%target%", target.getName())
                    .replace("%items%", addedItemsList)
                    .replace("%value%", String.format("%.2f", totalValue));
                org.bukkit.Bukkit.getLogger().info(logMessage);
                p.sendMessage(plugin.getConfig().getString("messages.bounty-set", "§aBounty on  %player% added! (%items%)")
                    .replace("%player%", target.getName())
                    .replace("%items%", addedItemsList));
                boolean notify = plugin.getConfig().getBoolean("bounty_message.bounty-message-notify", true);
                if (notify) {
                    // This message lists each placed stack separately, unlike the merged totals in
                    // the log and the placer's message. It is only sent when the target is a
                    // Player instance with Notifications on.
                    String itemList = bountyItems.stream()
                        .map(i -> i.getType().name().toLowerCase().replace("_", " ") + " x" + i.getAmount())
                        .collect(java.util.stream.Collectors.joining(", "));
                    String msg = plugin.getConfig().getString("bounty_message.bounty-message", "A bounty of %items% was placed on you.");
                    msg = de.albevex.util.GuiUtils.color(msg.replace("%items%", itemList));
                    if (target instanceof Player && bountyManager.getPlayerSettingsManager().getNotifications(target.getUniqueId())) {
                        ((Player) target).sendMessage(msg);
                    }
                }
                // Slots are cleared only after the bounty is stored. The head and confirm buttons
                // are kept, and so are blacklisted stacks, which the close hands back.
                for (int i = 0; i < 27; i++) {
                    ItemStack item = inv.getItem(i);
                    // Null slots also match here; clearing them changes nothing.
                    if (i != HEAD_SLOT && i != CONFIRM_SLOT && (item == null || !blacklist.isBlacklisted(item.getType()))) {
                        inv.setItem(i, null);
                    }
                }
            } else {
                // Reached when filtering left no items or there are more stacks than the limit;
                // the items stay in the slots.
                p.sendMessage("§cPlace at least 1 item (max " + maxItems + ")!");
            }
            // The view closes after every confirm click that passes the playtime check, whether or
            // not a bounty was stored.
            p.closeInventory();
        }
    }

    /**
     * Uses equals on the inventory, so it needs the very inventory this object created.
     */
    public boolean isMyInv(org.bukkit.inventory.Inventory inv) {
        return this.inv.equals(inv);
    }
}
