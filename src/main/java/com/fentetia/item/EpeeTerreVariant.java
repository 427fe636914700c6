/*
 * Lists the sword variants, each pairing a sword id with the vanilla block it is made of and a
 * texture path for that block. Stats are not stored: the damage multiplier is asked of
 * TetrasomieProgressionHelper for the base block on every call. Damage and durability derive from
 * it with the same 6-times formula that EpeeTerreItem uses. forBlock maps a block back to its
 * variant by scanning the constants in declaration order.
 */
package com.fentetia.item;

import com.fentetia.faction.TetrasomieProgressionHelper;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Each block appears once in this list. forBlock returns the first constant whose block matches,
 * so a repeated block would leave later constants unreachable by lookup.
 */
public enum EpeeTerreVariant {
    TERRE("epee_terre", Blocks.DIRT),
    HERBE("epee_herbe", Blocks.GRASS_BLOCK),
    /**
     * Podzol, basalt and ancient debris pass an explicit texture path instead of the one derived
     * from the block's registry name.
     */
    PODZOL("epee_podzol", Blocks.PODZOL, "block/podzol_top.png"),
    TERRE_RUGUEUSE("epee_terre_rugueuse", Blocks.COARSE_DIRT),
    RACINES("epee_racines", Blocks.ROOTED_DIRT),
    SABLE("epee_sable", Blocks.SAND),
    SABLE_ROUGE("epee_sable_rouge", Blocks.RED_SAND),
    ARGILE("epee_argile", Blocks.CLAY),
    TERRE_AMES("epee_terre_ames", Blocks.SOUL_SOIL),
    MOUSSE("epee_mousse", Blocks.MOSS_BLOCK),
    GRAVIER("epee_gravier", Blocks.GRAVEL),
    PIERRE("epee_pierre", Blocks.STONE),
    PIERRE_CASSEE("epee_pierre_cassee", Blocks.COBBLESTONE),
    PIERRE_LISSE("epee_pierre_lisse", Blocks.SMOOTH_STONE),
    PIERRE_TAILLEE("epee_pierre_taillee", Blocks.STONE_BRICKS),
    ARDOISE("epee_ardoise", Blocks.DEEPSLATE),
    ARDOISE_CASSEE("epee_ardoise_cassee", Blocks.COBBLED_DEEPSLATE),
    ARDOISE_TAILLEE("epee_ardoise_taillee", Blocks.DEEPSLATE_BRICKS),
    GRANITE("epee_granite", Blocks.GRANITE),
    DIORITE("epee_diorite", Blocks.DIORITE),
    ANDESITE("epee_andesite", Blocks.ANDESITE),
    TUFF("epee_tuff", Blocks.TUFF),
    CALCITE("epee_calcite", Blocks.CALCITE),
    BLACKSTONE("epee_blackstone", Blocks.BLACKSTONE),
    BASALTE("epee_basalte", Blocks.BASALT, "block/basalt_side.png"),
    NETHERRACK("epee_netherrack", Blocks.NETHERRACK),
    PIERRE_END("epee_pierre_end", Blocks.END_STONE),
    GRE("epee_gres", Blocks.SANDSTONE),
    GRE_ROUGE("epee_gres_rouge", Blocks.RED_SANDSTONE),
    TERRACOTTA("epee_terracotta", Blocks.TERRACOTTA),
    PIERRE_MOSSUE("epee_pierre_mossue", Blocks.MOSSY_COBBLESTONE),
    PIERRE_TAILLEE_MOSSUE("epee_pierre_taillee_mossue", Blocks.MOSSY_STONE_BRICKS),
    TERRACOTTA_BLANCHE("epee_terracotta_blanche", Blocks.WHITE_TERRACOTTA),
    TERRACOTTA_ORANGE("epee_terracotta_orange", Blocks.ORANGE_TERRACOTTA),
    TERRACOTTA_MAGENTA("epee_terracotta_magenta", Blocks.MAGENTA_TERRACOTTA),
    TERRACOTTA_BLEU_CLAIR("epee_terracotta_bleu_clair", Blocks.LIGHT_BLUE_TERRACOTTA),
    TERRACOTTA_JAUNE("epee_terracotta_jaune", Blocks.YELLOW_TERRACOTTA),
    TERRACOTTA_LIME("epee_terracotta_lime", Blocks.LIME_TERRACOTTA),
    TERRACOTTA_ROSE("epee_terracotta_rose", Blocks.PINK_TERRACOTTA),
    TERRACOTTA_GRISE("epee_terracotta_grise", Blocks.GRAY_TERRACOTTA),
    TERRACOTTA_GRIS_CLAIR("epee_terracotta_gris_clair", Blocks.LIGHT_GRAY_TERRACOTTA),
    TERRACOTTA_CYAN("epee_terracotta_cyan", Blocks.CYAN_TERRACOTTA),
    TERRACOTTA_VIOLETTE("epee_terracotta_violette", Blocks.PURPLE_TERRACOTTA),
    TERRACOTTA_BLEUE("epee_terracotta_bleue", Blocks.BLUE_TERRACOTTA),
    TERRACOTTA_MARRON("epee_terracotta_marron", Blocks.BROWN_TERRACOTTA),
    TERRACOTTA_VERTE("epee_terracotta_verte", Blocks.GREEN_TERRACOTTA),
    TERRACOTTA_ROUGE("epee_terracotta_rouge", Blocks.RED_TERRACOTTA),
    TERRACOTTA_NOIRE("epee_terracotta_noire", Blocks.BLACK_TERRACOTTA),
    TERRACOTTA_EMAILLEE_BLANCHE("epee_terracotta_emaillee_blanche", Blocks.WHITE_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_ORANGE("epee_terracotta_emaillee_orange", Blocks.ORANGE_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_MAGENTA("epee_terracotta_emaillee_magenta", Blocks.MAGENTA_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_BLEU_CLAIR("epee_terracotta_emaillee_bleu_clair", Blocks.LIGHT_BLUE_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_JAUNE("epee_terracotta_emaillee_jaune", Blocks.YELLOW_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_LIME("epee_terracotta_emaillee_lime", Blocks.LIME_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_ROSE("epee_terracotta_emaillee_rose", Blocks.PINK_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_GRISE("epee_terracotta_emaillee_grise", Blocks.GRAY_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_GRIS_CLAIR("epee_terracotta_emaillee_gris_clair", Blocks.LIGHT_GRAY_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_CYAN("epee_terracotta_emaillee_cyan", Blocks.CYAN_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_VIOLETTE("epee_terracotta_emaillee_violette", Blocks.PURPLE_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_BLEUE("epee_terracotta_emaillee_bleue", Blocks.BLUE_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_MARRON("epee_terracotta_emaillee_marron", Blocks.BROWN_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_VERTE("epee_terracotta_emaillee_verte", Blocks.GREEN_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_ROUGE("epee_terracotta_emaillee_rouge", Blocks.RED_GLAZED_TERRACOTTA),
    TERRACOTTA_EMAILLEE_NOIRE("epee_terracotta_emaillee_noire", Blocks.BLACK_GLAZED_TERRACOTTA),
    MINERAI_CHARBON("epee_minerai_charbon", Blocks.COAL_ORE),
    MINERAI_FER("epee_minerai_fer", Blocks.IRON_ORE),
    MINERAI_CUIVRE("epee_minerai_cuivre", Blocks.COPPER_ORE),
    MINERAI_OR("epee_minerai_or", Blocks.GOLD_ORE),
    MINERAI_REDSTONE("epee_minerai_redstone", Blocks.REDSTONE_ORE),
    MINERAI_LAPIS("epee_minerai_lapis", Blocks.LAPIS_ORE),
    MINERAI_DIAMANT("epee_minerai_diamant", Blocks.DIAMOND_ORE),
    MINERAI_EMERAUDE("epee_minerai_emeraude", Blocks.EMERALD_ORE),
    MINERAI_CHARBON_ARDOISE("epee_minerai_charbon_ardoise", Blocks.DEEPSLATE_COAL_ORE),
    MINERAI_FER_ARDOISE("epee_minerai_fer_ardoise", Blocks.DEEPSLATE_IRON_ORE),
    MINERAI_CUIVRE_ARDOISE("epee_minerai_cuivre_ardoise", Blocks.DEEPSLATE_COPPER_ORE),
    MINERAI_OR_ARDOISE("epee_minerai_or_ardoise", Blocks.DEEPSLATE_GOLD_ORE),
    MINERAI_REDSTONE_ARDOISE("epee_minerai_redstone_ardoise", Blocks.DEEPSLATE_REDSTONE_ORE),
    MINERAI_LAPIS_ARDOISE("epee_minerai_lapis_ardoise", Blocks.DEEPSLATE_LAPIS_ORE),
    MINERAI_DIAMANT_ARDOISE("epee_minerai_diamant_ardoise", Blocks.DEEPSLATE_DIAMOND_ORE),
    MINERAI_EMERAUDE_ARDOISE("epee_minerai_emeraude_ardoise", Blocks.DEEPSLATE_EMERALD_ORE),
    OBSIDIENNE("epee_obsidienne", Blocks.OBSIDIAN),
    DEBRIS_ANTIQUES(
        "epee_debris_antiques",
        Blocks.ANCIENT_DEBRIS,
        "block/ancient_debris_top.png"
    );

    /**
     * Sword id, which EpeeTerreItem also uses in its attribute modifier names.
     */
    private final String id;
    private final Block baseBlock;
    /**
     * Relative path such as block/dirt.png for DIRT, or the explicit path passed for the three
     * overridden constants.
     */
    private final String blockTexturePath;

    EpeeTerreVariant(String id, Block baseBlock) {
        // Derives the path from the path part of the block's registry key, dropping the namespace:
        // Blocks.COARSE_DIRT gives block/coarse_dirt.png. This reads the block registry while the
        // enum is being initialised.
        this(id, baseBlock, "block/" + BuiltInRegistries.BLOCK.getKey(baseBlock).getPath() + ".png");
    }

    /**
     * Takes the texture path as given, without checking it against the block.
     */
    EpeeTerreVariant(String id, Block baseBlock, String blockTexturePath) {
        this.id = id;
        this.baseBlock = baseBlock;
        this.blockTexturePath = blockTexturePath;
    }

    public String getId() {
        return id;
    }

    public Block getBaseBlock() {
        return baseBlock;
    }

    public String getBlockTexturePath() {
        return blockTexturePath;
    }

    /**
     * Recomputed on each call from the base block, so the result follows whatever
     * TetrasomieProgressionHelper returns at that moment.
     */
    public float getMultiplier() {
        return TetrasomieProgressionHelper.getMaterialDamageMultiplier(baseBlock);
    }

    /**
     * Total damage, not the bonus: a multiplier of 1.5 gives 9.0, which EpeeTerreItem turns into a
     * modifier of 8 on top of the player's base 1.
     */
    public float getAttackDamage() {
        return 6.0f * getMultiplier();
    }

    /**
     * Same rounding and floor of 1 as EpeeTerreItem. A multiplier of 1.25 gives round(7.5) = 8,
     * and any multiplier below 0.25 gives 1.
     */
    public int getMaxDurability() {
        return Math.max(1, Math.round(6.0f * getMultiplier()));
    }

    /**
     * Compares blocks by identity in declaration order. A block with no variant, or null, falls
     * back to TERRE, so this never returns null and a caller cannot tell an unknown block from
     * dirt.
     */
    public static EpeeTerreVariant forBlock(Block block) {
        for (EpeeTerreVariant variant : values()) {
            if (variant.getBaseBlock() == block) {
                return variant;
            }
        }
        return TERRE;
    }
}
