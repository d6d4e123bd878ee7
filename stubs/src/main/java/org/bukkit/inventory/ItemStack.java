// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy of the meta, of the kind the material carries; setItemMeta applies it. */
    public ItemMeta getItemMeta() {
        return meta.copyInto(type == Material.PLAYER_HEAD ? new SkullMeta()
                : type == Material.SHULKER_BOX ? new BlockStateMeta() : new ItemMeta());
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? new ItemMeta() : itemMeta.copyInto(new ItemMeta());
        return true;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta copy = getItemMeta();
        consumer.accept(copy);
        return setItemMeta(copy);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta.getEnchants();
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        meta.addEnchant(enchantment, level, true);
    }

    /** Equal but for the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta.equals(other.meta);
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.copyInto(new ItemMeta());
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack s && amount == s.amount && isSimilar(s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta);
    }

    /** Type, amount and, unless it is empty, the meta itself, as an ItemMeta object. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (!meta.serialize().isEmpty()) map.put("meta", meta.copyInto(new ItemMeta()));
        return map;
    }

    /** Takes the form serialize gives, numbers also as doubles; a meta that is no ItemMeta is left off. Null for an unknown type. */
    public static ItemStack deserialize(Map<String, Object> map) {
        Material type;
        try {
            type = Material.valueOf(String.valueOf(map.get("type")));
        } catch (IllegalArgumentException e) {
            return null;
        }
        ItemStack item = new ItemStack(type, map.get("amount") instanceof Number n ? n.intValue() : 1);
        if (map.get("meta") instanceof ItemMeta itemMeta) item.meta = itemMeta.copyInto(new ItemMeta());
        return item;
    }

    @Override
    public String toString() {
        return type + " x" + amount;
    }
}
