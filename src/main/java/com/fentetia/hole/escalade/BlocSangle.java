package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * <b>Sangle de rocher.</b> Ancrage passé autour d'un saillant de roche&nbsp;; il ne tient que
 * si le bloc d'appui est un saillant adapté à son rang.
 */
public class BlocSangle extends BlocAncrageB {

    public static final MapCodec<BlocSangle> CODEC = simpleCodec(BlocSangle::new);

    public BlocSangle(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public int famille() {
        return 0;
    }

    @Override
    public int capacite(BlockState etat) {
        // Rang 0 holds 1; rang 1 and above holds 3.
        return etat.getValue(RANG) >= 1 ? 3 : 1;
    }

    @Override
    public boolean tient(LevelReader level, BlockPos pos, BlockState etat) {
        // Holds only while the block it faces counts as a saillant for this rang. There is no
        // separate air check.
        return Ancrages.saillant(level.getBlockState(pos.relative(etat.getValue(FACING))), etat.getValue(RANG));
    }

    @Override
    protected VoxelShape forme(BlockState etat) {
        return forme(etat.getValue(FACING), 1, 4, 0, 15, 13, 3);
    }
}
