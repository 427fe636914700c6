// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.function.Function;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** A texture on an atlas. */
public class Material {
    private final ResourceLocation atlasLocation;
    private final ResourceLocation texture;

    public Material(ResourceLocation atlasLocation, ResourceLocation texture) {
        this.atlasLocation = atlasLocation;
        this.texture = texture;
    }

    /** The consumer of the render type made for the atlas. */
    public VertexConsumer buffer(MultiBufferSource source, Function<ResourceLocation, RenderType> type) {
        return source.getBuffer(type.apply(atlasLocation));
    }
}
