/*
 * Chat and GUI helpers: color turns '&' color codes into Minecraft formatting, and playSound plays
 * a Sound looked up by its enum name at full volume and normal pitch.
 */
package de.albevex.util;

import org.bukkit.Sound;

public class GuiUtils {

    public static String color(String message) {
        return org.bukkit.ChatColor.translateAlternateColorCodes('&', message);
    }

    public static void playSound(org.bukkit.entity.Player p, String soundName) {
        try {
            // A null soundName throws NullPointerException, which this catch does not handle.
            Sound sound = Sound.valueOf(soundName);
            p.playSound(p.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            // Fallback in case sound doesn't exist
            p.playSound(p.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
        }
    }
}
