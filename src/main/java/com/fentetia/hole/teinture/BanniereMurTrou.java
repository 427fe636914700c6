/*
 * Wall banner block for one colour set. It stores the set's id and opaque ARGB colour, and its
 * codec rebuilds it with both. Pick-block goes through BanniereTrou.avecMotifs, which returns the
 * set's floor banner item carrying this block's patterns and name.
 */
package com.fentetia.hole.teinture;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.WallBannerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Banniere murale de la famille teinte (voir {@link Teintures}). */
public class BanniereMurTrou extends WallBannerBlock {
    private final MapCodec<BanniereMurTrou> codec;

    private final String id;
    private final int teinte;

    public BanniereMurTrou(String id, int teinte, BlockBehaviour.Properties proprietes) {
        super(DyeColor.WHITE, proprietes);
        this.id = id;
        this.teinte = teinte;
        // The lambda captures id and teinte because the decoded properties alone do not carry
        // them.
        this.codec = simpleCodec(p -> new BanniereMurTrou(id, teinte, p));
    }

    /** Meme couleur que la banniere au sol. */
    public int teinteArgb() {
        return teinte;
    }

    @Override
    public MapCodec<WallBannerBlock> codec() {
        return (MapCodec) codec;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader niveau, BlockPos position, BlockState etat) {
        return BanniereTrou.avecMotifs(id, niveau, position);
    }
}
