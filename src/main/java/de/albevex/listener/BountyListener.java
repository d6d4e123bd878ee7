/*
 * Listens for three Bukkit events. When a player is killed by another player and has a bounty, it
 * asks the BountyManager to pay that bounty to the killer. When a BountyGUI inventory closes, it
 * moves the stacks left in it back to the player, dropping any that do not fit. Every inventory
 * click by a player is passed to the handleClick of whichever GUI class holds the clicked view's
 * inventory.
 */
package de.albevex.listener;

import de.albevex.ItemableBountys;
import de.albevex.gui.BountyGUI;
import de.albevex.manager.BountyManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class BountyListener implements Listener {
    private final BountyManager bountyManager;

    public BountyListener(ItemableBountys plugin, BountyManager bountyManager) {
        this.bountyManager = bountyManager;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity();
        Player killer = victim.getKiller();
        // getKiller is null when no player caused the death, so environmental deaths never pay out
        // a bounty.
        if (killer != null) {
            if (bountyManager.hasBounty(victim.getUniqueId())) {
                bountyManager.giveBounty(killer, victim.getUniqueId());
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        if (!(e.getPlayer() instanceof org.bukkit.entity.Player))
            return;
        org.bukkit.entity.Player p = (org.bukkit.entity.Player) e.getPlayer();
        org.bukkit.inventory.Inventory inv = e.getInventory();

        if (inv.getHolder() instanceof de.albevex.gui.BountyGUI) {
            for (int i = 0; i < inv.getSize(); i++) {
                // Slots 13 and 26 are excluded from the return loop, so their contents are neither
                // given to the player nor cleared.
                if (i == 13 || i == 26)
                    continue;
                org.bukkit.inventory.ItemStack item = inv.getItem(i);
                if (item != null && !item.getType().isAir()) {
                    // addItem returns the stacks that did not fit, keyed by argument index;
                    // dropping them at the player's feet means a full inventory loses nothing.
                    java.util.Map<Integer, org.bukkit.inventory.ItemStack> leftover = p.getInventory().addItem(item);
                    for (org.bukkit.inventory.ItemStack left : leftover.values()) {
                        p.getWorld().dropItemNaturally(p.getLocation(), left);
                    }
                    // Emptying the slot after the transfer keeps the same stack from existing both
                    // in the GUI and with the player.
                    inv.setItem(i, null);
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof org.bukkit.entity.Player))
            return;

        // The holder identifies which GUI owns the view, and the first matching instanceof branch
        // handles the click; holders of any other type leave the event untouched.
        org.bukkit.inventory.InventoryHolder holder = e.getInventory().getHolder();

        if (holder instanceof BountyGUI) {
            ((BountyGUI) holder).handleClick(e);
        } else if (holder instanceof de.albevex.gui.MainMenuGUI) {
            ((de.albevex.gui.MainMenuGUI) holder).handleClick(e);
        } else if (holder instanceof de.albevex.gui.BountyInfoGUI) {
            ((de.albevex.gui.BountyInfoGUI) holder).handleClick(e);
        } else if (holder instanceof de.albevex.gui.BountyListGUI) {
            ((de.albevex.gui.BountyListGUI) holder).handleClick(e);
        } else if (holder instanceof de.albevex.gui.BountyListFilterGUI) {
            ((de.albevex.gui.BountyListFilterGUI) holder).handleClick(e);
        } else if (holder instanceof de.albevex.gui.LeaderboardHunterGUI) {
            ((de.albevex.gui.LeaderboardHunterGUI) holder).handleClick(e);
        } else if (holder instanceof de.albevex.gui.LeaderboardBountyGUI) {
            ((de.albevex.gui.LeaderboardBountyGUI) holder).handleClick(e);
        } else if (holder instanceof de.albevex.gui.BountyItemsGUI) {
            ((de.albevex.gui.BountyItemsGUI) holder).handleClick(e);
        } else if (holder instanceof de.albevex.gui.SettingsGUI) {
            ((de.albevex.gui.SettingsGUI) holder).handleClick(e);
        }
    }
}
