package com.fentetia.hole.strate1;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Les aiguilles renversées : un bloc qui amortit les chutes et ne laisse passer la lumière qu'en
 * l'atténuant.
 */
public class AiguillesRenversees extends Block {

    /**
     * The codec rebuilds the block from its properties alone, and codec() has to return this same
     * instance.
     */
    public static final MapCodec<AiguillesRenversees> CODEC = simpleCodec(AiguillesRenversees::new);

    /** Fraction des dégâts de chute conservée. */
    public static final float AMORTI = 0.2f;

    public AiguillesRenversees(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public void fallOn(Level niveau, BlockState etat, BlockPos pos, Entity entite, float distance) {
        // Super is not called, so the usual multiplier is replaced by AMORTI and a fall deals
        // about a fifth of its normal damage.
        entite.causeFallDamage(distance, AMORTI, niveau.damageSources().fall());
    }

    /** 1 et non 0 : la lumière traverse les aiguilles en perdant un niveau. */
    @Override
    protected int getLightBlock(BlockState etat, BlockGetter niveau, BlockPos pos) {
        return 1;
    }
}
