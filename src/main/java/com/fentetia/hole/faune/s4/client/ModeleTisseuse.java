package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Tisseuse;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Modèle animé de la Tisseuse : marche alternative des pattes, tirage de fil
 * quand une cible est liée, pose suspendue, ouverture des chélicères à chaque morsure.
 */
public class ModeleTisseuse extends ModeleS4<Tisseuse> {
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_tisseuse"), "main");

    private static final String[] PATTES = {"d0", "d1", "d2", "d3", "g0", "g1", "g2", "g3"};
    private final ModelPart[] femur = new ModelPart[8], tibia = new ModelPart[8], tarse = new ModelPart[8];
    private final ModelPart abdomen, tete;
    private final ModelPart[] cheli = new ModelPart[2], croc = new ModelPart[2], palpe = new ModelPart[2];

    public ModeleTisseuse(ModelPart racine) {
        super(racine, GeometrieTisseuse.NOMS, GeometrieTisseuse.PARENTS, null, RenderType::entityCutoutNoCull);
        for (int i = 0; i < 8; i++) {
            femur[i] = p("femur_" + PATTES[i]);
            tibia[i] = p("tibia_" + PATTES[i]);
            tarse[i] = p("tarse_" + PATTES[i]);
        }
        abdomen = p("abdomen");
        tete = p("tete");
        String[] c = {"d", "g"};
        for (int i = 0; i < 2; i++) {
            cheli[i] = p("cheli_" + c[i]);
            croc[i] = p("croc_" + c[i]);
            palpe[i] = p("palpe_" + c[i]);
        }
    }

    public static LayerDefinition creer() {
        return creer(GeometrieTisseuse.NOMS, GeometrieTisseuse.PARENTS, GeometrieTisseuse.POSES,
                GeometrieTisseuse.BOITES, GeometrieTisseuse.TEX_L, GeometrieTisseuse.TEX_H);
    }

    @Override
    public void setupAnim(Tisseuse e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        reinit();
        // The first frame uses dt = 100, so the pose snaps to its target, and later frames are
        // clamped to 0..5 ticks, which bounds how far one call to lisser moves.
        float dt = Float.isNaN(e.animAge) ? 100F : Mth.clamp(age - e.animAge, 0F, 5F);
        e.animAge = age;
        e.animSusp = lisser(e.animSusp, e.suspendue() ? 1F : 0F, dt, 0.85F);
        // A negative lieeId means no linked target, so only ids of 0 or more drive the pull pose.
        e.animTire = lisser(e.animTire, e.lieeId() >= 0 ? 1F : 0F, dt, 0.85F);

        float t = age;
        float ma = Mth.clamp(vitesse * 2.5F, 0F, 1F);
        float su = e.animSusp;
        float ti = e.animTire;
        // Bite progress runs from 0 to 1 over the 10 ticks after tickMorsure, including the
        // partial tick. Times before the bite clamp to 0.
        float mo = Mth.clamp(((int) e.level().getGameTime() - e.tickMorsure() + (age - (int) age)) / 10F, 0F, 1F);
        // Once the bite is over, progress returns to 0, so the chelicerae rest closed outside the
        // 10-tick window.
        if (mo >= 1F) mo = 0F;

        float pasA = pas * 2F;

        // Abdomen : respiration ; bascule en suspension.
        abdomen.xRot += 0.04f * Mth.sin(t * 0.08f) - 0.25f * su;
        abdomen.y += -0.3f * Mth.sin(t * 0.08f);

        // Pattes en marche alternative.
        for (int i = 0; i < 8; i++) {
            // Indices 0..3 are the right legs and 4..7 the left. s mirrors every rotation, so one
            // formula serves both sides.
            float s = i < 4 ? 1f : -1f;
            int k = i % 4;
            // Neighbouring pairs are half a cycle apart, and the left side is shifted a further
            // half cycle. So d0 moves with g1 and d1 with g0, giving a diagonal gait.
            float ph = pasA * 0.8f + (k % 2) * Mth.PI + (s < 0 ? Mth.PI : 0f);
            ModelPart f = femur[i], tb = tibia[i];
            f.yRot += s * 0.3f * Mth.cos(ph) * ma;
            // Only the positive half of the sine lifts the leg. In the other half the leg stays on
            // the ground and only swings.
            f.zRot += s * (-0.3f * Math.max(0f, Mth.sin(ph)) * ma);
            tb.zRot += s * 0.2f * Math.max(0f, Mth.sin(ph)) * ma;
            // Suspendue : pattes repliées.
            f.zRot += s * (-0.5f * su);
            tb.zRot += s * (0.5f * su);
            f.yRot += s * (k < 2 ? 0.25f : -0.25f) * su;
            // Only the front two pairs (k = 0, 1) reel in the linked thread. Their tug alternates
            // between the pairs through the k·π phase.
            if (k < 2) { // deux premières paires : tirage du fil lié.
                float a = Mth.sin(t * 0.6f + k * Mth.PI);
                f.zRot += s * (-0.35f - 0.35f * a) * ti;
                f.yRot += s * (0.3f * a) * ti;
                tb.zRot += s * (0.4f + 0.3f * a) * ti;
            }
            tarse[i].zRot += s * 0.05f * Mth.sin(t * 0.2f + k);
        }

        // Chélicères : ouverture en cloche autour du pic de morsure.
        float ouv = mo < 0.5f ? 0.6f * Mth.sin(Math.min(mo / 0.5f, 1f) * Mth.HALF_PI) : 0.6f * (1f - (mo - 0.5f) / 0.5f);
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1f : -1f;
            cheli[i].xRot += -0.6f * ouv + 0.05f * Mth.sin(t * 0.3f);
            croc[i].zRot += -s * 0.9f * ouv;
            palpe[i].xRot += 0.15f * Mth.sin(t * 0.25f + s) - 0.4f * ouv;
            palpe[i].yRot += -s * 0.2f * ti; // palpes écartées quand une cible est liée
        }

        tete.xRot += -0.15f * ouv;
        // Lacet de la tête atténué, figé en suspension.
        tete.yRot += lacetTete * 0.017453292f * 0.3f * (1f - su);
    }
}
