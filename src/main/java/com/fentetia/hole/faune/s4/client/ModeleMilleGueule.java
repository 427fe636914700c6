/*
 * Poses the MilleGueule model, a chain of N rings that each carry two cuisse parts, plus a head
 * group. setupAnim resets the parts and eases animDresse and animEnlace toward e.dressee() and
 * e.enlaceeId() >= 0. It derives a bite curve from e.tickMorsure(), sends a travelling wave down
 * the rings and legs, and then adds rearing, coiling and mandible motion.
 */
package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.MilleGueule;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModeleMilleGueule extends ModeleS4<MilleGueule> {

    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_mille_gueule"), "main");

    /**
     * Must match the ring count in GeometrieMilleGueule. The constructor asks for anneau0 to
     * anneau(N-1) and their cuisse pairs, and p throws if any of them is absent.
     */
    static final int N = 10;

    private final ModelPart[] anneau = new ModelPart[N];
    private final ModelPart[][] cuisse = new ModelPart[N][2];
    private final ModelPart tete;
    private final ModelPart[] mandibule = new ModelPart[2];
    private final ModelPart[] antenne = new ModelPart[2];
    private final ModelPart[] cerque = new ModelPart[2];

    public ModeleMilleGueule(ModelPart racine) {
        super(racine, GeometrieMilleGueule.NOMS, GeometrieMilleGueule.PARENTS, null, RenderType::entityCutoutNoCull);
        String[] c = {"d", "g"};
        for (int i = 0; i < N; i++) {
            anneau[i] = p("anneau" + i);
            for (int k = 0; k < 2; k++) {
                cuisse[i][k] = p("cuisse" + i + "_" + c[k]);
            }
        }
        this.tete = p("tete");
        for (int k = 0; k < 2; k++) {
            mandibule[k] = p("mandibule_" + c[k]);
            antenne[k] = p("antenne_" + c[k]);
            cerque[k] = p("cerque_" + c[k]);
        }
    }

    public static LayerDefinition creer() {
        return creer(GeometrieMilleGueule.NOMS, GeometrieMilleGueule.PARENTS, GeometrieMilleGueule.POSES,
                GeometrieMilleGueule.BOITES, GeometrieMilleGueule.TEX_L, GeometrieMilleGueule.TEX_H);
    }

    @Override
    public void setupAnim(MilleGueule e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        reinit();
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(age - e.animAge, 0f, 5f);
        e.animAge = age;
        e.animDresse = lisser(e.animDresse, e.dressee() ? 1f : 0f, dt, 0.80f);
        e.animEnlace = lisser(e.animEnlace, e.enlaceeId() >= 0 ? 1f : 0f, dt, 0.80f);
        float t = age;
        float ma = Mth.clamp(vitesse * 2.5f, 0f, 1f);
        float dr = e.animDresse, en = e.animEnlace;
        // Gives the ticks since the bite plus the fraction of the current tick taken from age.
        // Over 10 ticks sin(depuis/10·π) rises to 1 at tick 5 and falls back to 0; for example,
        // depuis 2.5 gives about 0.71.
        float depuis = (int) e.level().getGameTime() - e.tickMorsure() + (age - (int) age);
        float mo = (depuis >= 0 && depuis < 10) ? Mth.sin(depuis / 10f * (float) Math.PI) : 0f;
        // While the model is mostly coiled, the bite curve is held at or above a slow 0..1
        // oscillation.
        if (en > 0.5f) {
            mo = Math.max(mo, 0.5f + 0.5f * Mth.sin(t * 0.4f));
        }

        for (int i = 0; i < N; i++) {
            // Each ring lags the one before by 0.7 rad, so the sway travels along the body. The
            // amplitude is 0.04 at rest and 0.24 at full speed, and it vanishes when coiled.
            float ph = t * 0.6f - i * 0.7f;
            float ondule = (0.2f * ma + 0.04f) * Mth.sin(ph) * (1f - en);
            anneau[i].yRot += i < 2 ? -ondule : ondule;
            if (i >= 3) {
                // When coiled, rings 3 to N-2 each add 0.42 rad of yaw and the last ring adds
                // 0.252.
                anneau[i].yRot += 0.42f * en * (i < N - 1 ? 1f : 0.6f);
            }
            for (int k = 0; k < 2; k++) {
                float s = k == 0 ? 1f : -1f;
                // The π offset puts the two legs of a ring in opposite phase, and each ring lags
                // the previous one by 0.8 rad.
                float q = t * 1.1f - i * 0.8f + (k == 0 ? 0f : (float) Math.PI);
                ModelPart c = cuisse[i][k];
                c.yRot += 0.4f * Mth.sin(q) * ma;
                c.zRot += -s * 0.25f * Math.max(0f, Mth.cos(q)) * ma;
                // When rearing, the legs on rings 0 and 1 get a mirrored 0.9 rad roll and a slow
                // yaw sway.
                if (i <= 1) {
                    c.zRot += -s * 0.9f * dr;
                    c.yRot += 0.3f * Mth.sin(t * 0.8f + i) * dr;
                }
            }
        }

        anneau[2].xRot += -0.25f * dr;
        anneau[3].xRot += 0.25f * dr;
        anneau[1].xRot += -0.6f * dr;
        anneau[0].xRot += -0.45f * dr;
        tete.xRot += 0.75f * dr - 0.2f * mo;
        for (int k = 0; k < 2; k++) {
            float s = k == 0 ? 1f : -1f;
            // Mandibles open by (0.25 + 0.6·mo) times the larger of dr and mo, mirrored by s, with
            // a small constant twitch on top.
            mandibule[k].yRot += -s * (0.25f + 0.6f * mo) * Math.max(dr, mo) - s * 0.05f * Mth.sin(t * 0.4f);
            antenne[k].xRot += 0.12f * Mth.sin(t * 0.23f + s) - 0.25f * dr;
            antenne[k].yRot += -s * 0.10f * Mth.sin(t * 0.17f + 2f * s);
            cerque[k].yRot += s * 0.12f * Mth.sin(t * 0.3f);
        }
    }
}
