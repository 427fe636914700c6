/*
 * Animates a walking creature. The body, head, four legs and two tail segments swing with the walk
 * cycle, scaled by the stride amount. The head also takes a slow idle sway and part of the look
 * yaw, and a bite pulse timed from ticMorsure raises it. Parts are looked up by name once in the
 * constructor, and every pose is reset at the start of each frame so the += offsets start from
 * rest.
 */
package com.fentetia.hole.faune.puits.client;

import com.fentetia.hole.faune.puits.Mimoroche;

import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Mimoroche : démarche ondulante (corps, pattes et queue suivent le pas),
 * morsure (la tête se relève le temps de {@code ticMorsure}) et léger balancement au repos.
 */
public class ModeleMimoroche extends HierarchicalModel<Mimoroche> {

    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_mimoroche"), "main");

    private final ModelPart racine, corps, tete, queue, queue2;
    private final ModelPart[] av = new ModelPart[2], ar = new ModelPart[2];

    public ModeleMimoroche(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        Map<String, ModelPart> p = Couches.parties(racine, GeometrieMimoroche.NOMS, GeometrieMimoroche.PARENTS);
        corps = p.get("corps");
        tete = p.get("tete");
        queue = p.get("queue");
        queue2 = p.get("queue_2");
        String[] c = {"d", "g"};
        for (int i = 0; i < 2; i++) {
            av[i] = p.get("patte_av_" + c[i]);
            ar[i] = p.get("patte_ar_" + c[i]);
        }
    }

    public static LayerDefinition creer() {
        return Couches.creer(GeometrieMimoroche.NOMS, GeometrieMimoroche.PARENTS, GeometrieMimoroche.BOITES,
                GeometrieMimoroche.POSES, GeometrieMimoroche.TEX_L, GeometrieMimoroche.TEX_H);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Mimoroche e, float pas, float am, float t, float lacetTete, float tangageTete) {
        root().getAllParts().forEach(ModelPart::resetPose);

        float d = t - e.ticMorsure;
        // Bite envelope: rises over 2 ticks, then falls over 5. d = 1 gives 0.5 and d = 4.5 gives
        // 0.5, while d < 0 or d >= 7 gives 0.
        float mo = d < 0.0F ? 0.0F : d < 2.0F ? d / 2.0F : d < 7.0F ? 1.0F - (d - 2.0F) / 5.0F : 0.0F;

        // Per-entity phase for the idle sway: id % 7 times 0.9.
        float tic = e.getId() % 7 * 0.9F;
        // The stride amount is multiplied by 1.5 and capped at 1: 0.4 becomes 0.6, and 0.8 or more
        // becomes 1.
        am = Math.min(1.0F, am * 1.5F);

        corps.yRot += 0.25F * Mth.sin(pas * 1.2F) * am;
        // The head turns against the body (-0.30 versus 0.25) and follows 0.4 of the look yaw,
        // converted from degrees to radians.
        tete.yRot += -0.30F * Mth.sin(pas * 1.2F) * am + 0.10F * Mth.sin(t * 0.05F + tic)
                + lacetTete * Mth.DEG_TO_RAD * 0.4F;
        tete.xRot += -0.4F * mo;
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1.0F : -1.0F;
            // The two front legs are pi apart, and each rear leg is opposite its front one, so
            // diagonal legs swing together.
            av[i].yRot += 0.8F * Mth.sin(pas * 1.2F + (s > 0 ? 0 : (float) Math.PI)) * am;
            ar[i].yRot += 0.8F * Mth.sin(pas * 1.2F + (s > 0 ? (float) Math.PI : 0)) * am;
        }
        queue.yRot += -0.4F * Mth.sin(pas * 1.2F) * am + 0.15F * Mth.sin(t * 0.10F + tic);
        // The second tail segment lags by 0.8 rad, so the swing travels down the tail.
        queue2.yRot += -0.5F * Mth.sin(pas * 1.2F - 0.8F) * am + 0.20F * Mth.sin(t * 0.10F + tic - 0.8F);
    }
}
