/*
 * Renders Homard with one fixed texture and its baked model, adding no scale or rotation of its
 * own.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Homard;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Rendu du homard. */
public class RenduHomard extends MobRenderer<Homard, ModeleHomard> {

    /**
     * Resolved once through FauneMod.id and shared by every lobster.
     */
    private static final ResourceLocation TEXTURE = FauneMod.id("textures/entity/homard.png");

    public RenduHomard(EntityRendererProvider.Context contexte) {
        // 0.4 is the shadow radius passed to the parent.
        super(contexte, new ModeleHomard(contexte.bakeLayer(ModeleHomard.COUCHE)), 0.4f);
    }

    @Override
    public ResourceLocation getTextureLocation(Homard homard) {
        return TEXTURE;
    }
}
