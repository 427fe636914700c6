/*
 * Picks the mob's texture. When camoufle() holds, it uses the block texture of porteur(), resolved
 * per block id through a static cache. It falls back to its own texture when there is no block or
 * no matching file. While grimpe() holds, the body is turned 90 degrees about X so it lies flat
 * against a wall.
 */
package com.fentetia.hole.faune.puits.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.faune.puits.Mimoroche;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mimoroche : camouflé, il prend la texture du bloc qu'il porte. Quand il
 * grimpe, il est basculé de 90° pour se plaquer contre le mur.
 */
public class RenduMimoroche extends MobRenderer<Mimoroche, ModeleMimoroche> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/mimoroche.png");
    /**
     * Maps a block id to its texture location. The map is static, so every instance of this
     * renderer shares it.
     */
    private static final Map<ResourceLocation, ResourceLocation> CACHE = new HashMap<>();

    public RenduMimoroche(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleMimoroche(ctx.bakeLayer(ModeleMimoroche.COUCHE)), 0.2F);
    }

    @Override
    public ResourceLocation getTextureLocation(Mimoroche e) {
        if (!e.camoufle()) {
            return TEXTURE;
        }
        ResourceLocation r = textureBloc(e.porteur());
        return r == null ? TEXTURE : r;
    }

    /** Texture du bloc porté, si elle existe (sinon null). */
    static ResourceLocation textureBloc(BlockState s) {
        if (s == null) {
            return null;
        }
        // The path is built by convention: the block minecraft:stone maps to
        // minecraft:textures/block/stone.png. A block whose texture file uses a different name
        // finds no resource and gets null.
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(s.getBlock());
        return CACHE.computeIfAbsent(id, k -> {
            ResourceLocation t = ResourceLocation.fromNamespaceAndPath(k.getNamespace(),
                    "textures/block/" + k.getPath() + ".png");
            // computeIfAbsent records no entry when this returns null, so a block with no texture
            // file is looked up again on the next call.
            return Minecraft.getInstance().getResourceManager().getResource(t).isPresent()
                    ? t
                    : null;
        });
    }

    @Override
    protected void setupRotations(Mimoroche e, PoseStack pose, float bob, float lacetCorps, float pt, float echelle) {
        super.setupRotations(e, pose, bob, lacetCorps, pt, echelle);
        if (e.grimpe()) {
            // These small shifts come before and after the 90 degree turn; the second one runs
            // along the rotated axes. Together they set where the flattened body sits.
            pose.translate(0.0F, 0.0F, -0.1F);
            pose.mulPose(Axis.XP.rotationDegrees(90.0F));
            pose.translate(0.0F, -0.15F, 0.0F);
        }
    }
}
