// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.enchantments;

import org.bukkit.NamespacedKey;

public final class Enchantment {
    public static final Enchantment SHARPNESS = new Enchantment("sharpness", false);
    public static final Enchantment EFFICIENCY = new Enchantment("efficiency", false);
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking", false);
    public static final Enchantment PROTECTION = new Enchantment("protection", false);
    public static final Enchantment FORTUNE = new Enchantment("fortune", false);
    public static final Enchantment MENDING = new Enchantment("mending", true);
    public static final Enchantment BINDING_CURSE = new Enchantment("binding_curse", true);
    public static final Enchantment VANISHING_CURSE = new Enchantment("vanishing_curse", true);

    private final NamespacedKey key;
    private final boolean treasure;

    private Enchantment(String key, boolean treasure) {
        this.key = new NamespacedKey("minecraft", key);
        this.treasure = treasure;
    }

    /**
     * This stub holds only these eight enchantments, while the server API's values() gives every
     * registered one.
     */
    public static Enchantment[] values() {
        return new Enchantment[] {SHARPNESS, EFFICIENCY, UNBREAKING, PROTECTION, FORTUNE, MENDING, BINDING_CURSE, VANISHING_CURSE};
    }

    /** The enchantment with this key path, e.g. "sharpness", or null. */
    public static Enchantment byKey(String key) {
        for (Enchantment enchantment : values()) {
            if (enchantment.key.getKey().equalsIgnoreCase(key)) return enchantment;
        }
        return null;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public boolean isTreasure() {
        return treasure;
    }

    @Override
    public String toString() {
        return key.getKey();
    }
}
