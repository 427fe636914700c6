package com.fentetia.karman.nuage;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** La vitre de nuage : une vitre qui se relie à ses voisines comme le verre. */
public class VitreDeNuageBlock extends IronBarsBlock {
    public static final MapCodec<VitreDeNuageBlock> CODEC = simpleCodec(VitreDeNuageBlock::new);

    public VitreDeNuageBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<? extends VitreDeNuageBlock> codec() {
        return CODEC;
    }
}
