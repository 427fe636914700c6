/*
 * Bed block for one colour set, based on the vanilla white bed. The texture location is derived
 * from the set id once in the constructor and returned by texture(), and the codec rebuilds the
 * block from the same id.
 */
package com.fentetia.hole.teinture;

import com.mojang.serialization.MapCodec;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Lit de la famille teinte, avec sa propre texture. */
public class LitTrou extends BedBlock {
    private final MapCodec<LitTrou> codec;

    private final ResourceLocation texture;

    public LitTrou(String id, BlockBehaviour.Properties proprietes) {
        super(DyeColor.WHITE, proprietes);
        // For id "rosace" this gives fentetia_hole:textures/entity/bed/hole_rosace.png.
        this.texture = ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                "textures/entity/bed/hole_" + id + ".png");
        // The lambda keeps the id so a decoded block gets the same texture.
        this.codec = simpleCodec(p -> new LitTrou(id, p));
    }

    public ResourceLocation texture() {
        return texture;
    }

    @Override
    public MapCodec<BedBlock> codec() {
        // Raw cast, since MapCodec<LitTrou> is not a MapCodec<BedBlock> under Java generics.
        return (MapCodec) codec;
    }
}
