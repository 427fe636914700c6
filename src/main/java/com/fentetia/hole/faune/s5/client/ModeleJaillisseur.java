/*
 * Model for the leaping creature, built from GeometrieJaillisseur through ModeleS4. Each frame it
 * resets the pose, eases the jump and spit flags into values on the entity, and checks whether it
 * is in the entonnoir's water. It then blends a leap, a swim stroke, a walking trot, a spit and
 * idle eye and jaw motion.
 */
package com.fentetia.hole.faune.s5.client;

import com.fentetia.hole.faune.s4.client.ModeleS4;
import com.fentetia.hole.faune.s5.Jaillisseur;
import com.fentetia.hole.strate5.EauEntonnoir;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Modèle GÉNÉRÉ (aucun cube à la main). Saute, crache un jet par le siphon,
 * nage dans l'eau de l'entonnoir.
 */
public class ModeleJaillisseur extends ModeleS4<Jaillisseur> {
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_jaillisseur"), "main");

    public ModeleJaillisseur(ModelPart racine) {
        super(racine, GeometrieJaillisseur.NOMS, GeometrieJaillisseur.PARENTS, null, RenderType::entityCutoutNoCull);
    }

    public static LayerDefinition creer() {
        return creer(GeometrieJaillisseur.NOMS, GeometrieJaillisseur.PARENTS, GeometrieJaillisseur.POSES,
                GeometrieJaillisseur.BOITES, GeometrieJaillisseur.TEX_L, GeometrieJaillisseur.TEX_H);
    }

    @Override
    public void setupAnim(Jaillisseur e, float pas, float vitesse, float age, float lacetTete, float tangage) {
        reinit();
        float dt = e.dt(age); float t = age;
        float ma = net.minecraft.util.Mth.clamp(vitesse*4f, 0f, 1f); float PI=3.1415927f;
        e.animSaut = lisser(e.animSaut, e.saute() ? 1f : 0f, dt, 0.6f);
        e.animJet  = lisser(e.animJet,  e.crache() ? 1f : 0f, dt, 0.5f);
        float sa = e.animSaut, je = e.animJet; boolean nage = EauEntonnoir.baigne(e);
        // Outside water the swim weight is 0; in water it is at least 0.4 even when still, so the
        // stroke keeps going. The hind-leg trot is weighted by ma*(1-na), so at full speed in
        // water (na=1) the trot vanishes and the time-driven stroke replaces the step-driven trot.
        float na = nage ? Math.max(ma, 0.4f) : 0f;
        for (int j=0;j<2;j++){
            // Left hind legs get a π phase shift in both the stroke and the trot so they alternate
            // with the right ones, while the leap term is the same on both sides.
            float s=(j==0)?1f:-1f; String n=(j==0)?"d":"g";
            // pattes ARRIÈRE qui propulsent (une poussée de bond symétrique) + petit trot
            p("cuisse_"+n).xRot += 1.1f*sa + 0.6f*net.minecraft.util.Mth.sin(t*0.6f+((s>0)?0f:PI))*na + 0.5f*net.minecraft.util.Mth.sin(pas*0.9f+((s>0)?0f:PI))*ma*(1f-na);
            p("pied_"+n).xRot += 0.6f*sa;
            // pattes AVANT
            p("bras_"+n).xRot += -0.9f*sa + 0.4f*net.minecraft.util.Mth.sin(t*0.6f)*na;
        }
        p("corps").xRot += -0.35f*sa;                  // corps en tension au saut
        // crachat : la mâchoire s'ouvre, le siphon gonfle
        p("machoire").xRot += 0.25f*je + 0.05f*(1f+net.minecraft.util.Mth.sin(t*0.3f));
        // Scales are assigned rather than added, so they return to 1 when the spit level is 0 and
        // reach 1.3, 1.5 and 1.3 at full spit.
        var si = p("siphon"); si.xRot += -0.3f*je; si.xScale=1f+0.3f*je; si.yScale=1f+0.5f*je; si.zScale=1f+0.3f*je;
        p("oeil_d").y += 0.3f*net.minecraft.util.Mth.sin(t*0.21f); p("oeil_g").y += 0.3f*net.minecraft.util.Mth.sin(t*0.21f+1f);
        p("tete").yRot += lacetTete*0.017453292f*0.3f;
    }
}
