/*
 * Heart model whose parts come from the GeometrieCoeur tables through the ModeleS4 base. The
 * constructor looks up the parts it animates once by name, and setupAnim then resets the pose and
 * adds offsets every frame. The smoothed strike and pulse levels and the last animation age are
 * stored on the entity itself, so each heart eases independently from one frame to the next.
 */
package com.fentetia.hole.faune.s5.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;
import com.fentetia.hole.faune.s5.Coeur;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Modèle GÉNÉRÉ (aucun cube à la main) : crosse aortique à 3 vaisseaux,
 * racine du cœur à 6 artères (bulbe + branche).
 * Bat (coeur), frappe (racine crevée), pulse (charge forte).
 */
public class ModeleCoeur extends ModeleS4<Coeur> {
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_coeur"), "main");

    private static final int NR = 6;
    private final ModelPart coeur, ventG, ventD, noyau;
    private final ModelPart[] aorte = new ModelPart[3], racine = new ModelPart[NR], racineB = new ModelPart[NR];

    public ModeleCoeur(ModelPart racine) {
        super(racine, GeometrieCoeur.NOMS, GeometrieCoeur.PARENTS, null, RenderType::entityCutoutNoCull);
        coeur = p("coeur");
        ventG = p("ventricule_g");
        ventD = p("ventricule_d");
        noyau = p("noyau");
        for (int i = 0; i < 3; i++) aorte[i] = p("aorte_" + (i + 1));
        for (int i = 0; i < NR; i++) {
            this.racine[i] = p("racine_" + i);
            racineB[i] = p("racine_" + i + "_b");
        }
    }

    public static LayerDefinition creer() {
        return creer(GeometrieCoeur.NOMS, GeometrieCoeur.PARENTS, GeometrieCoeur.POSES,
                GeometrieCoeur.BOITES, GeometrieCoeur.TEX_L, GeometrieCoeur.TEX_H);
    }

    @Override
    public void setupAnim(Coeur e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        // Every change below is additive (+=), so this reset has to run first or offsets would
        // pile up across frames.
        reinit();
        // With no previous frame (animAge NaN), a gap of 100 is used; otherwise the gap is clamped
        // to 0..5, so a long pause or an age going backwards never yields a huge or negative step.
        float dt = Float.isNaN(e.animAge) ? 100f : net.minecraft.util.Mth.clamp(age - e.animAge, 0f, 5f);
        e.animAge = age;
        e.animFrappe = lisser(e.animFrappe, e.frappe() ? 1f : 0f, dt, 0.5f);
        e.animPulse = lisser(e.animPulse, e.pulse() ? 1f : 0f, dt, 0.7f);
        float t = age, fr = e.animFrappe, pu = e.animPulse;
        // BATTEMENT du cœur : coeur vif, ventricules qui s'écartent, aorte expulsante.
        float s = net.minecraft.util.Mth.sin(t * (e.emballe() ? 0.40f : 0.25f));
        // Only the upper half of the sine counts, raised to the eighth power. So s=0.9 gives about
        // 0.43 but s=0.5 only 0.004, making each beat a brief spike, one every 2π/0.25 ≈ 25 ticks,
        // or about 16 when emballe.
        float b = Math.max(0f, s); b = b*b*b*b*b*b*b*b;   // systole (pic court-fort, octique)
        coeur.y += -0.6f * b - 1.5f * pu;
        ventG.x += -0.8f * b - 2.0f * pu;
        ventD.x +=  0.8f * b + 2.0f * pu;
        noyau.z += -0.4f * b;
        for (int i = 0; i < 3; i++) aorte[i].xRot += 0.06f * net.minecraft.util.Mth.sin(t*0.10f + i) + 0.10f * b;
        for (int i = 0; i < NR; i++) {
            racine[i].xRot += 0.04f * net.minecraft.util.Mth.sin(t*0.05f + i) + 0.60f * fr;
            // branche : vibre en frappe, suit légèrement la systole
            racineB[i].xRot += 0.50f * fr * (0.6f + 0.4f * net.minecraft.util.Mth.sin(t*0.9f + i)) + 0.05f * b;
        }
    }
}
