/*
 * Floor banner block for one colour set, built on the vanilla white banner, holding the set's id
 * and opaque ARGB colour. Pick-block here and on the wall banner goes through avecMotifs. That
 * method finds the set with Teintures.parId and copies the block entity's patterns and name onto
 * the set's banner item.
 */
package com.fentetia.hole.teinture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Banniere de la famille teinte (voir {@link Teintures}). */
public class BanniereTrou extends BannerBlock {
    private final MapCodec<BanniereTrou> codec;

    final String id;
    private final int teinte;

    public BanniereTrou(String id, int teinte, BlockBehaviour.Properties proprietes) {
        super(DyeColor.WHITE, proprietes);
        // Runs after super(DyeColor.WHITE, ...), so each time one of these blocks is built, the
        // vanilla white banner is put back under WHITE in BannerBlock's BY_COLOR table.
        Teintures.rendreBlancVanilla();
        this.id = id;
        this.teinte = teinte;
        this.codec = simpleCodec(p -> new BanniereTrou(id, teinte, p));
    }

    /** Couleur de la banniere, en entier ARGB. */
    public int teinteArgb() {
        return teinte;
    }

    @Override
    public MapCodec<BannerBlock> codec() {
        return (MapCodec) codec;
    }

    /** Le joueur recupere la banniere avec son design. */
    @Override
    public ItemStack getCloneItemStack(LevelReader niveau, BlockPos position, BlockState etat) {
        return avecMotifs(id, niveau, position);
    }

    /**
     * Starts from the set's floor banner item, so an id with no set makes parId throw
     * IllegalArgumentException. Patterns are copied only when a BannerBlockEntity stands at the
     * position, and the name only when one is set. Otherwise the stack keeps its item default of
     * empty pattern layers.
     */
    static ItemStack avecMotifs(String id, LevelReader niveau, BlockPos position) {
        ItemStack pile = new ItemStack((ItemLike) Teintures.parId(id).banniere().get());
        if (niveau.getBlockEntity(position) instanceof BannerBlockEntity entite) {
            pile.set(DataComponents.BANNER_PATTERNS, entite.getPatterns());
            if (entite.getCustomName() != null) {
                pile.set(DataComponents.CUSTOM_NAME, entite.getCustomName());
            }
        }
        return pile;
    }
}
