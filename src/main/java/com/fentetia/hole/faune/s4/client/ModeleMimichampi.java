/*
 * Poses the Mimichampi model each frame. setupAnim resets the parts, eases animEveil and animTire
 * toward e.eveille() and e.tireeId() >= 0, and computes a 10-tick bite curve from e.tickMorsure().
 * These values move the chapeau, machoire, pied and four vrille chains, and they show or hide the
 * vrille and yeux parts.
 */
package com.fentetia.hole.faune.s4.client;

import com.fentetia.hole.faune.s4.Mimichampi;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ModeleMimichampi extends ModeleS4<Mimichampi> {

    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_mimichampi"), "main");

    /**
     * Mirror sign per vrille index, alternating so that vrille0 and vrille2 bend one way and
     * vrille1 and vrille3 bend the other.
     */
    private static final float[] SIGNE = {-1f, 1f, -1f, 1f};

    private final ModelPart pied, machoire, chapeau, yeux;
    private final ModelPart[] vrille = new ModelPart[4];
    private final ModelPart[] vrilleB = new ModelPart[4];

    public ModeleMimichampi(ModelPart racine) {
        super(racine, GeometrieMimichampi.NOMS, GeometrieMimichampi.PARENTS, null, RenderType::entityCutoutNoCull);
        this.pied = p("pied");
        this.machoire = p("machoire");
        this.chapeau = p("chapeau");
        this.yeux = p("yeux");
        for (int k = 0; k < 4; k++) {
            vrille[k] = p("vrille" + k);
            vrilleB[k] = p("vrille" + k + "b");
        }
    }

    public static LayerDefinition creer() {
        return creer(GeometrieMimichampi.NOMS, GeometrieMimichampi.PARENTS, GeometrieMimichampi.POSES,
                GeometrieMimichampi.BOITES, GeometrieMimichampi.TEX_L, GeometrieMimichampi.TEX_H);
    }

    @Override
    public void setupAnim(Mimichampi e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        reinit();
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(age - e.animAge, 0f, 5f);
        e.animAge = age;
        e.animEveil = lisser(e.animEveil, e.eveille() ? 1f : 0f, dt, 0.80f);
        e.animTire = lisser(e.animTire, e.tireeId() >= 0 ? 1f : 0f, dt, 0.70f);
        float depuis = (int) e.level().getGameTime() - e.tickMorsure() + (age - (int) age);
        // The curve peaks at 1 five ticks after the bite and is 0 outside the 10-tick window. It
        // turns chapeau by up to -0.75 rad on x.
        float ou = (depuis >= 0 && depuis < 10) ? Mth.sin(depuis / 10f * (float) Math.PI) : 0f;
        float ev = e.animEveil, ti = e.animTire;
        float t = age;

        chapeau.xRot += -0.75f * ou - 0.06f * ev * (1f + Mth.sin(t * 0.15f));
        machoire.xRot += 0.04f * ev * Mth.sin(t * 0.1f);
        pied.zRot += 0.03f * ev * Mth.sin(t * 0.07f);

        for (int k = 0; k < 4; k++) {
            float s = SIGNE[k];
            // At rest the idle sway keeps xRot between -0.6 and 0, and at full ti it is fixed at
            // -1.35.
            vrille[k].xRot += (0.3f * Mth.sin(t * 0.13f + k * 1.9f) - 0.3f) * (1f - ti) - 1.35f * ti;
            vrille[k].zRot += s * (0.25f + 0.15f * Mth.sin(t * 0.11f + k)) * (1f - ti) - s * 0.12f * ti;
            vrilleB[k].xRot += (0.5f * Mth.sin(t * 0.17f + k * 2.3f) + 0.25f) * (1f - ti) - 0.15f * ti;

            // Visibility uses a threshold rather than the smooth weight. Starting from 0 at dt 1
            // and rate 0.80, the weight takes about 3.1 ticks (0.8^n = 0.5) before these parts
            // appear.
            vrille[k].visible = ev >= 0.5f;
        }
        yeux.visible = ev >= 0.5f;
    }
}
