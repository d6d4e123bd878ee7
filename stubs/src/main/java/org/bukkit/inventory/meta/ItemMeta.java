// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;

/** Display name, lore, enchantments, skull owner and block-state contents; compared over all of them. */
public class ItemMeta {
    protected String displayName;
    protected List<String> lore;
    protected final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    protected UUID owner;
    protected ItemStack[] contents;

    public String getDisplayName() {
        return displayName == null ? "" : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    public void addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The ignoreLevelRestriction flag is ignored and any level is stored, while Paper refuses
        // a level outside the enchantment's range unless that flag is true.
        enchants.put(enchantment, level);
    }

    /** A copy of this meta as the given kind of meta. */
    public <T extends ItemMeta> T copyInto(T copy) {
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.enchants.putAll(enchants);
        copy.owner = owner;
        if (contents != null) {
            copy.contents = new ItemStack[contents.length];
            for (int i = 0; i < contents.length; i++) copy.contents[i] = contents[i] == null ? null : contents[i].clone();
        }
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("display-name", displayName);
        if (lore != null) map.put("lore", lore);
        if (!enchants.isEmpty()) {
            Map<String, Object> levels = new LinkedHashMap<>();
            enchants.forEach((enchantment, level) -> levels.put(enchantment.getKey().getKey(), level));
            map.put("enchants", levels);
        }
        if (owner != null) map.put("skull-owner", owner.toString());
        if (contents != null) map.put("contents", Arrays.asList(contents.clone()));
        return map;
    }

    @SuppressWarnings("unchecked")
    public void deserialize(Map<String, Object> map) {
        displayName = (String) map.get("display-name");
        setLore((List<String>) map.get("lore"));
        if (map.get("enchants") instanceof Map<?, ?> levels) {
            levels.forEach((key, level) -> enchants.put(Enchantment.byKey((String) key), ((Number) level).intValue()));
        }
        if (map.get("skull-owner") != null) owner = UUID.fromString((String) map.get("skull-owner"));
        if (map.get("contents") instanceof List<?> list) contents = list.toArray(ItemStack[]::new);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore)
                && enchants.equals(m.enchants) && Objects.equals(owner, m.owner) && Arrays.equals(contents, m.contents);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, owner) * 31 + Arrays.hashCode(contents);
    }
}
