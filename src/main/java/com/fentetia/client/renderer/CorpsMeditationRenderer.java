package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.entity.PlayerIllusionEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Rendu du corps médité : celui d'une illusion de joueur, mais en pose
 * assise (la pose « chevauchage » du modèle, jambes pliées).
 */
@OnlyIn(Dist.CLIENT)
public class CorpsMeditationRenderer extends PlayerIllusionRenderer {

    public CorpsMeditationRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
    }

    /**
     * riding is set again on every render so the shared player model always uses its bent-leg
     * pose.
     */
    @Override
    protected void scale(PlayerIllusionEntity corps, PoseStack pose, float partiel) {
        ((PlayerModel<?>) getModel()).riding = true;
        // Abaisse le corps pour qu'il soit assis au sol plutôt que
        // suspendu au-dessus.
        pose.translate(0.0F, 0.62F, 0.0F);
    }
}
