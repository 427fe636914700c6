/*
 * Draws the platform entity as a 3×3 floor of blocks centred on the entity, plus a small amber
 * block at each of the four corners. It takes the first block from the second entry of the Strate9
 * slab list and pushes one pose per drawn block so translations never build up. The entity's light
 * is used for the floor and full brightness for the gems, and then control passes to the base
 * renderer.
 */
package com.fentetia.hole.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.strate9.PlateformeQuai;
import com.fentetia.hole.strate9.Strate9;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Rendu du quai : 3×3 dalles dessinées à la main, centrées sur l'entité,
 * avec une petite gemme d'ambre pleinement éclairée à chaque coin extérieur.
 */
public class RenduPlateformeQuai extends EntityRenderer<PlateformeQuai> {

    /**
     * Taken once from the context and reused for every block drawn each frame.
     */
    private final BlockRenderDispatcher blocs;

    public RenduPlateformeQuai(EntityRendererProvider.Context c) {
        super(c);
        this.blocs = c.getBlockRenderDispatcher();
        this.shadowRadius = 1.2F;
    }

    @Override
    public void render(PlateformeQuai e, float yaw, float pt, PoseStack pile, MultiBufferSource tampons, int lumiere) {
        BlockState dalle = Strate9.DALLES.get(1).get().defaultBlockState();
        BlockState ambre = Strate9.AMBRE.get().defaultBlockState();
        for (int i = -1; i <= 1; i++) {
            for (int k = -1; k <= 1; k++) {
                pile.pushPose();
                // A single block fills 0..1 from the current origin, so shifting by i - 0.5
                // centres tile i on x = i; i = -1 spans -1.5..-0.5.
                pile.translate(i - 0.5, 0.001, k - 0.5); // bloc (i,0,k), centré sur l'entité, au ras du sol
                blocs.renderSingleBlock(dalle, pile, tampons, lumiere, OverlayTexture.NO_OVERLAY);
                pile.popPose();
                // Only the four tiles with both offsets non-zero get a gem.
                if (i != 0 && k != 0) { // quatre gemmes d'ambre aux coins-extérieurs
                    pile.pushPose();
                    // After the 0.25 scale the gem spans 0.25 blocks, so the -0.125 centres it on
                    // i * 1.25; for i = 1 it spans 1.125..1.375, inside the outer tile, and sits
                    // from 0.5 to 0.75 in height.
                    pile.translate(i * 1.25 - 0.125, 0.5, k * 1.25 - 0.125);
                    pile.scale(0.25F, 0.25F, 0.25F);
                    blocs.renderSingleBlock(ambre, pile, tampons, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
                    pile.popPose();
                }
            }
        }
        super.render(e, yaw, pt, pile, tampons, lumiere);
    }

    @Override
    public ResourceLocation getTextureLocation(PlateformeQuai e) {
        // Every drawn model samples the block atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
