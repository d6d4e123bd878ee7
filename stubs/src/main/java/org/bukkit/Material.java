// Stand-in for the Paper server API (no registry serves it here): only what the plug-in and the console call.
package org.bukkit;

/** The materials the plug-in names, its default blacklist and a few common items, with real stack sizes. */
public enum Material {
    AIR(false, false, 64),
    DIAMOND, IRON_INGOT, GOLD_INGOT, EMERALD, NETHERITE_INGOT, BREAD, ARROW, PAPER, LIME_DYE, GRAY_DYE, GOLDEN_APPLE,
    ENDER_PEARL(16),
    DIAMOND_SWORD(1), DIAMOND_PICKAXE(1), IRON_SWORD(1), NETHERITE_SWORD(1), KNOWLEDGE_BOOK(1), COMMAND_BLOCK_MINECART(1),
    COBBLESTONE(true), OAK_LOG(true), DIAMOND_BLOCK(true), EMERALD_BLOCK(true), ANVIL(true), BARRIER(true), CHEST(true),
    COMPARATOR(true), PLAYER_HEAD(true), LIME_WOOL(true), RED_WOOL(true), YELLOW_WOOL(true), GRAY_STAINED_GLASS_PANE(true),
    BLACK_STAINED_GLASS_PANE(true), BEDROCK(true), COMMAND_BLOCK(true), CHAIN_COMMAND_BLOCK(true),
    REPEATING_COMMAND_BLOCK(true), STRUCTURE_BLOCK(true), STRUCTURE_VOID(true), JIGSAW(true), END_PORTAL_FRAME(true),
    LIGHT(true), DRAGON_EGG(true),
    SHULKER_BOX(true, true, 1),
    END_PORTAL(true, false, 64), END_GATEWAY(true, false, 64), NETHER_PORTAL(true, false, 64);

    private final boolean block;
    private final boolean item;
    private final int maxStackSize;

    Material() {
        this(false, true, 64);
    }

    Material(int maxStackSize) {
        this(false, true, maxStackSize);
    }

    Material(boolean block) {
        this(block, true, 64);
    }

    Material(boolean block, boolean item, int maxStackSize) {
        this.block = block;
        this.item = item;
        this.maxStackSize = maxStackSize;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isItem() {
        return item;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isLegacy() {
        return name().startsWith("LEGACY_");
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }
}
