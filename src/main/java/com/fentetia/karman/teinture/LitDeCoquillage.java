package com.fentetia.karman.teinture;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Un lit de coquillage : un lit des Nues, à la nacre teinte. */
public class LitDeCoquillage extends BedBlock {
    public static final MapCodec<LitDeCoquillage> CODEC = simpleCodec(LitDeCoquillage::new);

    public LitDeCoquillage(BlockBehaviour.Properties proprietes) {
        // The dye colour stays WHITE, as for the other mod beds; the texture is the block's own.
        super(DyeColor.WHITE, proprietes);
    }

    @Override
    public MapCodec<BedBlock> codec() {
        return (MapCodec) CODEC;
    }
}
