/*
 * Poses the Griffaile model each frame. The constructor fetches named parts, creer builds the
 * layer from the same GeometrieGriffaile tables, and setupAnim resets every part. It then eases
 * three blend weights kept on the entity toward targets picked by e.etat(), and adds flapping,
 * folding, pique, serre, jaw and head offsets to the rest pose.
 */
package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Griffaile;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModeleGriffaile extends ModeleS4<Griffaile> {

    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_griffaile"), "main");

    private final ModelPart corps, tete, machoire, queue;
    private final ModelPart[] a1 = new ModelPart[2];
    private final ModelPart[] a2 = new ModelPart[2];
    private final ModelPart[] a3 = new ModelPart[2];
    private final ModelPart[] cuisse = new ModelPart[2];
    private final ModelPart[] serre = new ModelPart[2];
    private final ModelPart[] oreille = new ModelPart[2];

    public ModeleGriffaile(ModelPart racine) {
        super(racine, GeometrieGriffaile.NOMS, GeometrieGriffaile.PARENTS, null, RenderType::entityCutoutNoCull);
        this.corps = p("corps");
        this.tete = p("tete");
        this.machoire = p("machoire");
        this.queue = p("queue");
        // Index 0 takes the _d parts and index 1 the _g parts, and setupAnim mirrors them with
        // sign +1 and -1. A name missing from GeometrieGriffaile.NOMS makes p throw
        // IllegalArgumentException here.
        String[] c = {"d", "g"};
        for (int i = 0; i < 2; i++) {
            a1[i] = p("aile1_" + c[i]);
            a2[i] = p("aile2_" + c[i]);
            a3[i] = p("aile3_" + c[i]);
            cuisse[i] = p("cuisse_" + c[i]);
            serre[i] = p("serre_" + c[i]);
            oreille[i] = p("oreille_" + c[i]);
        }
    }

    public static LayerDefinition creer() {
        return creer(GeometrieGriffaile.NOMS, GeometrieGriffaile.PARENTS, GeometrieGriffaile.POSES,
                GeometrieGriffaile.BOITES, GeometrieGriffaile.TEX_L, GeometrieGriffaile.TEX_H);
    }

    @Override
    public void setupAnim(Griffaile e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        // Must come first: every later line adds with +=, so without the reset the offsets would
        // pile up from frame to frame.
        reinit();
        // dt is ticks since the last frame, clamped to 0..5 so a backward or long gap cannot
        // overshoot. A NaN animAge gives 100, and 0.8^100 is so small that lisser lands on the
        // target at once.
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(age - e.animAge, 0f, 5f);
        e.animAge = age;
        int etat = e.etat();
        // etat 0 targets folding, etat 2 the pique weight, and etat 2 or 3 the serre weight. At dt
        // 1 a rate of 0.80 closes 20% of the remaining gap.
        e.animPlie = lisser(e.animPlie, etat == 0 ? 1f : 0f, dt, 0.80f);
        e.animPique = lisser(e.animPique, etat == 2 ? 1f : 0f, dt, 0.75f);
        e.animSerre = lisser(e.animSerre, (etat == 3 || etat == 2) ? 1f : 0f, dt, 0.80f);
        float t = age, pl = e.animPlie, pq = e.animPique, se = e.animSerre;
        // Flap amplitude is zero when fully folded and 0.15 of normal at full pique (1 - 0.85).
        float vo = (1f - pl) * (1f - 0.85f * pq);
        float cr = etat == 3 ? 0.5f + 0.5f * Mth.sin(t * 0.3f) : 0f;
        float ph = t * (etat == 3 ? 0.75f : 0.55f);
        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1f : -1f;
            a1[i].zRot += s * 0.6f * Mth.sin(ph) * vo;
            a2[i].zRot += s * 0.35f * Mth.sin(ph - 0.7f) * vo;
            a3[i].zRot += s * 0.3f * Mth.sin(ph - 1.2f) * vo;
            a2[i].yRot += -s * 0.25f * Math.max(0f, -Mth.sin(ph)) * vo;
            a1[i].zRot += s * 1.35f * pl;
            a1[i].yRot += -s * 0.2f * pl;
            a2[i].yRot += -s * 2.7f * pl;
            a3[i].yRot += s * 2.8f * pl;
            a3[i].zRot += -s * 0.2f * pl;
            a1[i].yRot += -s * 0.75f * pq;
            a1[i].zRot += -s * 0.15f * pq;
            a2[i].yRot += -s * 0.55f * pq;
            a3[i].yRot += -s * 0.3f * pq;
            cuisse[i].xRot += -1.1f * se + 0.5f * vo * (1f - se) + 0.15f * Mth.sin(ph) * vo - 0.4f * pl;
            cuisse[i].zRot += s * 0.15f * se;
            serre[i].xRot += 0.7f * se;
            oreille[i].xRot += -0.12f * Mth.sin(t * 0.21f + s) - 0.3f * pq;
            oreille[i].zRot += s * 0.08f * Mth.sin(t * 0.13f);
        }
        corps.y += -0.6f * Mth.sin(ph) * vo;
        queue.xRot += 0.2f * Mth.sin(ph + 0.5f) * vo - 0.35f * pl;
        float ouv = Math.max(cr, 0.35f * pq);
        machoire.xRot += 0.7f * ouv;
        tete.xRot += -0.25f * ouv + 0.3f * pq;
        // Head yaw follows lacetTete degrees at 40% and fades as pl rises: 30° with pl 0 gives 30
        // × 0.01745 × 0.4 ≈ 0.21 rad.
        tete.yRot += lacetTete * Mth.DEG_TO_RAD * 0.4f * (1f - pl);
    }
}
