/*
 * A flower block whose only change is where it may stand: mayPlaceOn accepts any state that
 * Strate14.sol approves, and the registered CRISTE instance also accepts states that
 * Strate14.solMouille approves.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.FlowerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fleurs de l'estran : elles ne tiennent que sur le sol de la strate ; la criste
 * accepte aussi le sol mouillé.
 */
public class FleurEstran extends FlowerBlock {
    /**
     * Deserialization always builds an instance with the saturation effect and a 0.35 value; only
     * the block properties come from the data.
     */
    public static final MapCodec<FleurEstran> CODEC = simpleCodec(p -> new FleurEstran(MobEffects.SATURATION, 0.35f, p));

    public FleurEstran(Holder<MobEffect> effet, float secondes, BlockBehaviour.Properties props) {
        super(effet, secondes, props);
    }

    @Override
    public MapCodec<? extends FlowerBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState etat, BlockGetter vue, BlockPos pos) {
        // The wet-soil exception is an identity check against the registered CRISTE block, so any
        // other FleurEstran gets plain ground only.
        return Strate14.sol(etat) || (this == Strate14.CRISTE.get() && Strate14.solMouille(etat));
    }
}
