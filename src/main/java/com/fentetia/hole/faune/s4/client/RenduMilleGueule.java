/*
 * Renders the MilleGueule with a 0.8 shadow radius, a fixed texture and a glowing EyesLayer
 * overlay. When the entity is attached to a surface, OrientationRampeur places and turns it onto
 * that surface, and the standard rotations are replaced. On the ground, the standard rotations run
 * as usual.
 */
package com.fentetia.hole.faune.s4.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.s4.MilleGueule;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;

public class RenduMilleGueule extends MobRenderer<MilleGueule, ModeleMilleGueule> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/mille_gueule.png");
    private static final RenderType LUEUR = RenderType.eyes(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/mille_gueule_lueur.png"));

    public RenduMilleGueule(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleMilleGueule(ctx.bakeLayer(ModeleMilleGueule.COUCHE)), 0.8f);
        addLayer(new EyesLayer<MilleGueule, ModeleMilleGueule>(this) {
            @Override public RenderType renderType() { return LUEUR; }
        });
    }

    @Override public ResourceLocation getTextureLocation(MilleGueule e) { return TEXTURE; }
    @Override
    protected void setupRotations(MilleGueule e, PoseStack pose, float bob, float lacetCorps,
                                  float pt, float echelle) {
        // appliquer returns false on the ground after clearing the view clock, so the super call
        // below is used. When it returns true, the pose already holds the surface offset and
        // rotation, and RenduTisseuse.mort is applied instead of super, whose body yaw would fight
        // that orientation.
        if (OrientationRampeur.appliquer(e, pose, echelle)) {
            RenduTisseuse.mort(e, pose, pt);
            return;
        }
        super.setupRotations(e, pose, bob, lacetCorps, pt, echelle);
    }
    @Override protected float getFlipDegrees(MilleGueule e) { return 180f; }
}
