package com.fentetia.karman.nuage;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Un nuage solide teint : seule sa couleur le distingue du nuage solide. */
public class NuageColoreBlock extends Block {
    public static final MapCodec<NuageColoreBlock> CODEC = simpleCodec(NuageColoreBlock::new);

    public NuageColoreBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<? extends NuageColoreBlock> codec() {
        return CODEC;
    }
}
