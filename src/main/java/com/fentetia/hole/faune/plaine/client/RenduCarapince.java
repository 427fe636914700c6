/*
 * Draws the carapince with ModeleCarapince, a fixed texture and a 0.7 shadow, and changes the
 * death roll angle.
 */
package com.fentetia.hole.faune.plaine.client;

import com.fentetia.hole.faune.plaine.Carapince;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Le carapince — ombre de rayon 0.7. */
public class RenduCarapince extends MobRenderer<Carapince, ModeleCarapince> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "fentetia_hole", "textures/entity/hole/carapince.png");

    public RenduCarapince(EntityRendererProvider.Context ctx) {
        // The third argument is the shadow radius.
        super(ctx, new ModeleCarapince(ctx.bakeLayer(ModeleCarapince.COUCHE)), 0.7f);
    }

    @Override
    public ResourceLocation getTextureLocation(Carapince e) { return TEXTURE; }

    /**
     * Replaces the standard 90° sideways death roll, so the body ends upside down.
     */
    @Override
    protected float getFlipDegrees(Carapince e) { return 180f; } // retourné sur le dos à la mort
}
