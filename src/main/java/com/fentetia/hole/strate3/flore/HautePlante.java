/*
 * A two-block plant that keeps all DoublePlantBlock behaviour except placement, which is limited
 * to the ground accepted by PlantePlaine.sol.
 */
package com.fentetia.hole.strate3.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Plante haute de prairie (2 blocs), posée uniquement sur un sol de plaine.
 */
public class HautePlante extends DoublePlantBlock {

    public static final MapCodec<HautePlante> CODEC = simpleCodec(HautePlante::new);

    public HautePlante(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    public MapCodec<? extends DoublePlantBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean mayPlaceOn(BlockState etat, BlockGetter niveau, BlockPos pos) {
        // The state passed in is the block underneath, so the plant only stands on the same soils
        // as the low plain plants.
        return PlantePlaine.sol(etat);
    }
}
