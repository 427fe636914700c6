/*
 * A glass block whose behaviour comes entirely from TransparentBlock, with a codec that rebuilds
 * it from its properties. Clear and tinted variants differ only in the properties they are given.
 */
package com.fentetia.karman.nuage;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Le verre de nuage : un verre plein, clair ou teint. */
public class VerreDeNuageBlock extends TransparentBlock {
    public static final MapCodec<VerreDeNuageBlock> CODEC = simpleCodec(VerreDeNuageBlock::new);

    public VerreDeNuageBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
    }

    @Override
    protected MapCodec<? extends VerreDeNuageBlock> codec() {
        return CODEC;
    }
}
