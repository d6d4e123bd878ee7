/*
 * Sends chat messages and sounds for three bounty events: a bounty being set, claimed or expiring.
 * Each method looks up a localized template, fills its `%setter%`, `%target%`, `%killer%`,
 * `%victim%` and `%value%` placeholders, and sends it to the affected player, to everyone through
 * broadcast, or both. setLocalizationManager must be called before any send method, since each one
 * dereferences that field. Player preferences (Notifications, Global Notify, Sounds) are fetched
 * from PlayerSettingsManager on every call, so a change takes effect at once.
 */
package de.albevex.util;

import de.albevex.ItemableBountys;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class NotificationManager {
    private final ItemableBountys plugin;
    private LocalizationManager localizationManager;

    public NotificationManager(ItemableBountys plugin) {
        this.plugin = plugin;
    }

    public void setLocalizationManager(LocalizationManager localizationManager) {
        this.localizationManager = localizationManager;
    }

    public void sendBountySetNotification(UUID target, double value, UUID setter) {
        OfflinePlayer targetPlayer = plugin.getServer().getOfflinePlayer(target);
        OfflinePlayer setterPlayer = plugin.getServer().getOfflinePlayer(setter);
        // getName is null for a player the server has never seen, so "Unknown" goes into the text.
        String targetName = targetPlayer.getName() != null ? targetPlayer.getName() : "Unknown";
        String setterName = setterPlayer.getName() != null ? setterPlayer.getName() : "Unknown";

        // Notify target player if online
        if (targetPlayer.isOnline()) {
            Player onlineTarget = targetPlayer.getPlayer();
            // isOnline can be true while getPlayer still returns null, so both are checked.
            if (onlineTarget != null) {
                String message = localizationManager.getMessage("bounty-notification-target", onlineTarget)
                        .replace("%setter%", setterName)
                        .replace("%value%", String.format("%.2f", value));
                // The chat line depends only on the target's Notifications setting; the sound
                // below is gated separately, so a target can hear the sound without seeing the
                // text.
                if (settings().getNotifications(target)) onlineTarget.sendMessage(message);
                if (plugin.getConfig().getBoolean("bounty_message.bounty-message-notify", true) && settings().getSounds(target)) {
                    String soundName = plugin.getConfig().getString("sounds.bounty-set", "ENTITY_ENDER_DRAGON_GROWL");
                    try {
                        // A name that does not match a Sound constant throws
                        // IllegalArgumentException; the warning is logged and the chat message has
                        // already been sent.
                        Sound sound = Sound.valueOf(soundName);
                        onlineTarget.playSound(onlineTarget.getLocation(), sound, 1.0f, 1.0f);
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid sound name in config: " + soundName);
                    }
                }
            }
        }

        // Global notification
        if (plugin.getConfig().getBoolean("bounty_message.bounty-global-notify", true)) {
            // A null player makes getMessage use the server default language, since the text goes
            // to many players; the target also sees it if they pass broadcast's checks.
            String globalMessage = localizationManager.getMessage("bounty-notification-global", null)
                    .replace("%setter%", setterName)
                    .replace("%target%", targetName)
                    .replace("%value%", String.format("%.2f", value));
            broadcast(globalMessage);
        }
    }

    public void sendBountyClaimedNotification(Player killer, UUID victimUuid, double value) {
        OfflinePlayer victimPlayer = plugin.getServer().getOfflinePlayer(victimUuid);
        String victimName = victimPlayer.getName() != null ? victimPlayer.getName() : "Unknown";

        // The template comes in the killer's language even though it is broadcast to every
        // eligible player.
        String claimMessage = localizationManager.getMessage("bounty-notification-claimed", killer)
                .replace("%killer%", killer.getName())
                .replace("%victim%", victimName)
                .replace("%value%", String.format("%.2f", value));

        broadcast(claimMessage);

        String soundName = plugin.getConfig().getString("sounds.bounty-claimed", "ENTITY_ENDER_DRAGON_DEATH");
        try {
            Sound sound = Sound.valueOf(soundName);
            // Only the killer hears the claim sound, gated by their Sounds setting with no config
            // switch, unlike the set notification.
            if (settings().getSounds(killer.getUniqueId())) killer.playSound(killer.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid sound name in config: " + soundName);
        }
    }

    public void sendGlobalBountyNotification(UUID target, double value, UUID setter) {
        // Sends the same messages as a set bounty, including the target's personal message and
        // sound.
        sendBountySetNotification(target, value, setter); // Reuse for global notifications
    }

    /**
     * Reaches the console and the players holding albevex.notify whose Global Notify is on.
     */
    private void broadcast(String message) {
        // The console always gets the message; player settings apply only to online players.
        plugin.getServer().getConsoleSender().sendMessage(message);
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("albevex.notify") && settings().getGlobalNotify(player.getUniqueId())) player.sendMessage(message);
        }
    }

    private PlayerSettingsManager settings() {
        return plugin.getBountyManager().getPlayerSettingsManager();
    }

    public void sendBountyExpiredNotification(UUID target, double value) {
        OfflinePlayer targetPlayer = plugin.getServer().getOfflinePlayer(target);
        // Offline targets, and targets with Notifications off, receive nothing.
        if (targetPlayer.isOnline() && settings().getNotifications(target)) {
            Player onlineTarget = targetPlayer.getPlayer();
            if (onlineTarget != null) {
                String message = localizationManager.getMessage("bounty-notification-expired", onlineTarget)
                        .replace("%value%", String.format("%.2f", value));
                onlineTarget.sendMessage(message);
            }
        }
    }
}
