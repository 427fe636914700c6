/*
 * Animates a winged creature on every frame. It eases four weights (animAccroche, animSaisie,
 * animVol, animPlane) that are stored on the entity, then mixes them into wing, leg, head, jaw and
 * tail rotations, and adds a short strike pulse timed from coupTic. The constructor looks up every
 * named part once from the baked root. RenduHappevoile reads the stored animAccroche back to tilt
 * the whole body.
 */
package com.fentetia.hole.faune.puits.client;

import com.fentetia.hole.faune.puits.Happevoile;

import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Happevoile : battement en vol, vol plané, accroche et saisie, chacun dosé par
 * une humeur adoucie d'une image à l'autre, plus un coup bref des pattes et de la tête.
 */
public class ModeleHappevoile extends HierarchicalModel<Happevoile> {

    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_happevoile"), "main");

    private final ModelPart racine, corps, tete, machoire, queue, queue2, queue3, feuille;
    private final ModelPart[] ailes1 = new ModelPart[2];
    private final ModelPart[] ailes2 = new ModelPart[2];
    private final ModelPart[] ailes3 = new ModelPart[2];
    private final ModelPart[] patte = new ModelPart[2];
    private final ModelPart[] serre = new ModelPart[2];

    public ModeleHappevoile(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;
        // Parts are fetched by name from the map built out of GeometrieHappevoile's names and
        // parents. Each get below must match a name there, or Map.get leaves the field null.
        Map<String, ModelPart> p = Couches.parties(racine, GeometrieHappevoile.NOMS, GeometrieHappevoile.PARENTS);
        corps = p.get("corps");
        tete = p.get("tete");
        machoire = p.get("machoire");
        queue = p.get("queue");
        queue2 = p.get("queue_2");
        queue3 = p.get("queue_3");
        feuille = p.get("feuille");
        // Index 0 takes the "d" parts and index 1 the "g" parts. setupAnim mirrors index 1 by
        // using s = -1.
        String[] c = {"d", "g"};
        for (int i = 0; i < 2; i++) {
            ailes1[i] = p.get("aile1_" + c[i]);
            ailes2[i] = p.get("aile2_" + c[i]);
            ailes3[i] = p.get("aile3_" + c[i]);
            patte[i] = p.get("patte_" + c[i]);
            serre[i] = p.get("serre_" + c[i]);
        }
    }

    public static LayerDefinition creer() {
        return Couches.creer(GeometrieHappevoile.NOMS, GeometrieHappevoile.PARENTS, GeometrieHappevoile.BOITES,
                GeometrieHappevoile.POSES, GeometrieHappevoile.TEX_L, GeometrieHappevoile.TEX_H);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Happevoile e, float pas, float ampl, float t, float lacetTete, float tangageTete) {
        // Every offset below is added with +=. Resetting to the rest pose first stops rotations
        // from piling up from frame to frame.
        root().getAllParts().forEach(ModelPart::resetPose);

        // Humeur : les états s'adoucissent au lieu de claquer.
        float dt = Float.isNaN(e.animAge) ? 100.0F : Mth.clamp(t - e.animAge, 0.0F, 10.0F);
        e.animAge = t;
        float k = 1.0F - (float) Math.pow(0.85, dt);
        int etat = e.etat();
        // Rising faster than 0.02, or state 3 or 1, counts as active flight. Only state 2 with a
        // squared speed under 0.01 drives animAccroche toward 1.
        boolean monte = e.getDeltaMovement().y > 0.02 || etat == 3 || etat == 1;
        e.animAccroche = Couches.vers(e.animAccroche,
                etat == 2 && e.getDeltaMovement().lengthSqr() < 0.01 ? 1.0F : 0.0F, k);
        e.animSaisie = Couches.vers(e.animSaisie, etat == 3 ? 1.0F : 0.0F, k);
        // animVol never targets less than 0.35, so some flapping remains while gliding.
        e.animVol = Couches.vers(e.animVol, monte ? 1.0F : 0.35F, k);
        e.animPlane = Couches.vers(e.animPlane, monte ? 0.0F : 1.0F, k);
        // Multiplying by (1 - animAccroche) fades both flapping and gliding out as animAccroche
        // reaches 1.
        float vo = e.animVol * (1.0F - e.animAccroche);
        float pl = e.animPlane * (1.0F - e.animAccroche);
        float ac = e.animAccroche;
        float sa = e.animSaisie;

        // Coup : montée sur 3 tics, retombée sur 7.
        float d = t - e.coupTic;
        // Strike envelope: d = 1.5 gives 0.5, d = 3 gives 1, and d = 6.5 gives 1 - 3.5/7 = 0.5.
        // Any d before coupTic, or from 10 on, gives 0.
        float co = d < 0.0F ? 0.0F : d < 3.0F ? d / 3.0F : d < 10.0F ? 1.0F - (d - 3.0F) / 7.0F : 0.0F;

        // Per-entity phase taken from id % 11, so separate creatures don't beat in step. For
        // example, id 13 gives 2 * 0.7 = 1.4.
        float tic = e.getId() % 11 * 0.7F;
        float f = 0.32F + 0.10F * sa; // occupé : il bat des ailes plus vite
        float b = Mth.sin(t * f + tic);
        float rid = 0.04F * Mth.sin(t * 0.11F + tic); // souffle dans la membrane

        for (int i = 0; i < 2; i++) {
            float s = i == 0 ? 1.0F : -1.0F;
            // The three wing segments share frequency f but lag by 0.7 and 1.4 radians, so the
            // beat travels outward along the wing.
            float x1 = -(0.12F + 0.62F * b * vo) - 0.10F * pl + rid;
            float x2 = -(0.40F * Mth.sin(t * f + tic - 0.7F) * vo) + 0.08F * pl;
            float x3 = -(0.45F * Mth.sin(t * f + tic - 1.4F) * vo) - 0.06F * pl + rid;
            // Each angle is blended by ac toward a fixed folded value. At ac = 1, x1 is 0.06 and
            // x3 is 0.30, with no flap term left.
            x1 = x1 * (1.0F - ac) + 0.06F * ac;
            x2 = x2 * (1.0F - ac) + 0.14F * ac + 0.05F * Mth.sin(t * 0.2F + s) * ac;
            x3 = x3 * (1.0F - ac) + 0.30F * ac;
            // s flips the sign, so the two sides turn as mirror images about z.
            ailes1[i].zRot += s * x1;
            ailes2[i].zRot += s * x2;
            ailes3[i].zRot += s * x3;
            ailes1[i].yRot += -s * 0.25F * ac; // accroché : les ailes se referment vers l'avant
            patte[i].xRot += -0.4F * sa + 0.6F * ac - 0.2F * co;
            serre[i].xRot += 0.7F * sa - 0.3F * co;
        }

        // The body bobs against the inner wing beat. Scaling by vo stops the bob when animAccroche
        // is 1.
        corps.y += -0.8F * b * vo;
        tete.xRot += 1.25F * ac + 0.25F * co - 0.15F * sa;
        machoire.xRot += 0.7F * co + 0.2F * sa + 0.1F * ac;

        // The tail segments share one slow sine with growing lag (0, 0.8, 1.6). Their amplitude
        // grows toward the tip: 0.12, then 0.156, then 0.192.
        float q = 0.12F * Mth.sin(t * 0.15F + tic);
        queue.xRot += -0.1F * sa + 0.35F * ac + q * 0.5F;
        queue.yRot += q;
        queue2.yRot += 1.3F * Mth.sin(t * 0.15F + tic - 0.8F) * 0.12F;
        queue2.xRot += 0.25F * sa + 0.2F * ac;
        queue3.yRot += 1.6F * Mth.sin(t * 0.15F + tic - 1.6F) * 0.12F;
        queue3.xRot += 0.35F * sa + 0.2F * ac;
        feuille.xRot += 0.1F * Mth.sin(t * 0.2F + tic);
    }
}
