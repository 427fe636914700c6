package com.fentetia.hole.faune.fond.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.fond.Stalagmime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Stalagmime : modèle construit à partir de {@link GeometrieStalagmime}, animation écrite à la main.
 *
 * Animation : enfoncement dans le sol ({@link #enfoncement}), flottement au repos, marche en
 * diagonales, réveil (mâchoire qui s'ouvre), coup de corne, plongeon, charge et étourdissement.
 */
public class ModeleStalagmime extends HierarchicalModel<Stalagmime> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_stalagmime"), "main");

    // Instants-clés du coup (tics) : fin de la montée, fin du coup, fin du redressement.
    static final int ARME_MONTEE = 14, ARME_COUP = 17, ARME_FIN = 26;

    /** Durée (tics) de l'enfoncement dans le sol. */
    static final float DUREE_ENFONCE = 12f;

    private final ModelPart racine;
    private final ModelPart corps, dos, corne, tete, machoire;
    private final ModelPart[][] cuisse = new ModelPart[2][2];   // [côté][avant=0/arrière=1]
    private final ModelPart[][] tibia = new ModelPart[2][2];
    private final ModelPart[] plans;   // parties "corne_"/"pointe_", dessinées avec une normale vers le HAUT
    private final ModelPart[] autres;  // les autres parties à boîtes, non dessinées pendant le second passage
    /**
     * Saved skipDraw values for the second render pass, in the same order and length as autres.
     */
    private final boolean[] sauve;
    private final ModelPart[] parties;
    private final float[][] echelles;

    public ModeleStalagmime(ModelPart racine) {
        super(RenderType::entityCutoutNoCull);
        this.racine = racine;

        Map<String, ModelPart> pp = new HashMap<>();
        pp.put("", racine);

        // NOMS, PARENTS, BOITES, ECHELLES and POSES are read in parallel by the same index.
        int nombre = GeometrieStalagmime.NOMS.length;
        parties = new ModelPart[nombre];
        echelles = GeometrieStalagmime.ECHELLES;
        List<ModelPart> listePlans = new ArrayList<>(), listeAutres = new ArrayList<>();
        for (int i = 0; i < nombre; i++) {
            String nom = GeometrieStalagmime.NOMS[i];
            // A parent must come earlier in NOMS than its children, otherwise the lookup returns
            // null and this call throws.
            ModelPart m = pp.get(GeometrieStalagmime.PARENTS[i]).getChild(nom);
            pp.put(nom, m);
            parties[i] = m;
            // Parts without boxes only carry children, so they go in neither render list.
            if (GeometrieStalagmime.BOITES[i].length > 0) {
                // Les parties de la corne et les pointes reçoivent la normale vers le haut.
                boolean courbe = nom.startsWith("corne_") || nom.startsWith("pointe_");
                (courbe ? listePlans : listeAutres).add(m);
            }
        }
        plans = listePlans.toArray(new ModelPart[0]);
        autres = listeAutres.toArray(new ModelPart[0]);
        sauve = new boolean[autres.length];

        corps = pp.get("corps"); dos = pp.get("dos"); corne = pp.get("corne");
        tete = pp.get("tete"); machoire = pp.get("machoire");
        String[] cotes = {"d", "g"}, tr = {"av", "ar"};
        for (int c = 0; c < 2; c++) for (int k = 0; k < 2; k++) {
            cuisse[c][k] = pp.get("cuisse_" + tr[k] + "_" + cotes[c]);
            tibia[c][k] = pp.get("tibia_" + tr[k] + "_" + cotes[c]);
        }
    }

    /**
     * Builds the parts in NOMS order, under the same parent-before-child rule as the constructor.
     * Each pose row is offset x, y, z, then rotation x, y, z.
     */
    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> pp = new HashMap<>();
        pp.put("", mesh.getRoot());
        for (int i = 0; i < GeometrieStalagmime.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometrieStalagmime.BOITES[i]);
            float[] po = GeometrieStalagmime.POSES[i];
            pp.put(GeometrieStalagmime.NOMS[i],
                    pp.get(GeometrieStalagmime.PARENTS[i]).addOrReplaceChild(GeometrieStalagmime.NOMS[i], b,
                            PartPose.offsetAndRotation(po[0], po[1], po[2], po[3], po[4], po[5])));
        }
        // Box UVs are laid out against a 128 by 64 texture.
        return LayerDefinition.create(mesh, GeometrieStalagmime.TEX_L, GeometrieStalagmime.TEX_H);
    }

    @Override
    public ModelPart root() { return racine; }

    /**
     * Moves x a fraction k toward cible: k = 0 keeps x, and k = 1 lands on cible.
     */
    private static float vers(float x, float cible, float k) { return x + (cible - x) * k; }

    /** Smoothstep sur [0, 1]. Visible aussi depuis le rendu. */
    static float lisse(float u) { u = Mth.clamp(u, 0f, 1f); return u * u * (3f - 2f * u); }

    /**
     * Fraction enfoncée sous terre (1 = caché, 0 = debout) : monte en {@code DUREE_ENFONCE} tics
     * à l'état 0, redescend en ~18 tics (lissé) à l'état 1, vaut 0 dans les autres états.
     */
    public static float enfoncement(Stalagmime e, float t) {
        byte etat = e.etat();
        float dt = t - e.ticEtat;
        // Linear: 6 tics into state 0 gives 0.5.
        if (etat == 0) return Mth.clamp(dt / DUREE_ENFONCE, 0f, 1f);
        // Nine tics into state 1 gives 1 - lisse(0.5) = 0.5.
        if (etat == 1) return 1f - lisse(dt / 18f);
        return 0f;
    }

    /** Coup de corne : {rotation du corps, rotation de la corne} selon la phase 0..26. Écrit dans
     *  une sortie réutilisée (zéro allocation). */
    private static void frappe(float d, float[] out) {
        // out[0] is the body rotation and out[1] the horn rotation. The branches join without
        // jumps: (-0.35, -0.75) at ARME_MONTEE and (0.3, 1.9) at ARME_COUP. Both return to 0 at
        // ARME_FIN and stay there, since lisse clamps.
        float cuisAv, cuisAr;
        if (d < 0) { cuisAv = 0; cuisAr = 0; }
        else if (d < ARME_MONTEE) {
            float u = lisse(d / ARME_MONTEE);
            cuisAv = -0.35f * u; cuisAr = -0.75f * u;
        } else if (d < ARME_COUP) {
            // Descente nette : la corne plonge.
            float u = lisse((d - ARME_MONTEE) / (ARME_COUP - ARME_MONTEE));
            cuisAv = -0.35f + 0.65f * u; cuisAr = -0.75f + 2.65f * u;
        } else {
            // Redressement.
            float u = lisse((d - ARME_COUP) / (ARME_FIN - ARME_COUP));
            cuisAv = 0.3f * (1 - u); cuisAr = 1.9f * (1 - u);
        }
        out[0] = cuisAv; out[1] = cuisAr;
    }
    /**
     * Shared by every setupAnim call on this model instance.
     */
    private final float[] frappeOut = new float[2];

    @Override
    public void setupAnim(Stalagmime e, float pas, float ampl, float age, float lacet, float tangage) {
        // Every step below adds to the pose, so each frame must start from the rest pose or the
        // offsets would pile up.
        root().getAllParts().forEach(ModelPart::resetPose);
        // Scales are set after the reset so the reset cannot undo them.
        for (int i = 0; i < parties.length; i++) {
            parties[i].xScale = echelles[i][0];
            parties[i].yScale = echelles[i][1];
            parties[i].zScale = echelles[i][2];
        }

        // Time since the last frame in tics, clamped to 0..10. The first call (animAge NaN) uses
        // 100, so the smoothed values jump straight to their targets.
        float dt = Float.isNaN(e.animAge) ? 100f : Mth.clamp(age - e.animAge, 0f, 10f);
        e.animAge = age;
        // Frame-rate independent smoothing: one tic gives k = 0.2 and kv = 0.45, and two half-tic
        // steps add up to the same. dt = 100 gives about 1, and the clamp at 10 caps k near 0.89.
        float k = 1f - (float) Math.pow(0.8, dt);
        float kv = 1f - (float) Math.pow(0.55, dt);

        byte etat = e.etat();
        float dt2 = age - e.ticEtat;
        float enfoncement = enfoncement(e, age);
        e.animCharge = vers(e.animCharge, etat == 5 ? 1f : 0f, kv);
        e.animEtourdi = vers(e.animEtourdi, etat == 6 ? 1f : 0f, k);
        e.animOuvert = vers(e.animOuvert, etat == 5 ? 0.6f : 0f, kv);
        float ouvert = e.animOuvert, charge = e.animCharge, etourdi = e.animEtourdi;
        // -1 means "not in this state" and skips the matching block. reveil spans 0..1 over the
        // same 18 tics as the rise out of the ground.
        float reveil = etat == 1 ? Mth.clamp(dt2 / 18f, 0f, 1f) : -1f;
        float coup = etat == 3 ? dt2 : -1f;
        float plongeon = etat == 4 ? dt2 : -1f;

        // ── FLOTTER / marcher : les mouvements sont multipliés par `restant` = 1-enfoncement.
        // Les parties sont cachées une fois le monstre presque entièrement sous terre.
        float restant = 1f - enfoncement;
        // Full swing is reached at ampl = 0.67, and restant fades it to nothing underground.
        float amp = Math.min(1f, ampl * 1.5f) * restant;
        float lac = lacet * ((float) Math.PI / 180f), tac = tangage * ((float) Math.PI / 180f);
        // Per-entity phase offset of 0 to 5.4 rad, so neighbours don't bob in step. Id 10 gives 3
        // * 0.9 = 2.7.
        float desync = (e.getId() % 7) * 0.9f;
        boolean sousTerre = enfoncement >= 0.98f;
        // skipDraw hides only the body's own boxes and still draws its children, unlike visible =
        // false, which hides the whole subtree.
        corps.skipDraw = sousTerre;
        dos.visible = enfoncement < 0.9f;        // le dos disparaît le premier
        tete.visible = !sousTerre;
        cuisse[0][0].visible = !sousTerre; cuisse[1][0].visible = !sousTerre;
        cuisse[0][1].visible = !sousTerre; cuisse[1][1].visible = !sousTerre;
        corps.y += 0.3f * Mth.sin(age * 0.07f + desync) * restant;
        corps.xRot += 0.05f * Mth.sin(pas * 1.8f) * amp;
        // The horn tilts by up to 0.55 rad as the body sinks.
        corne.xRot += 0.55f * enfoncement;
        corne.zRot += 0.03f * Mth.sin(age * 0.05f + desync) * restant;
        tete.yRot += 0.6f * lac * restant;
        tete.xRot += 0.5f * tac * restant;
        machoire.xRot += 0.04f * (1f + Mth.sin(age * 0.1f + desync)) * restant + 0.7f * ouvert;

        // ── MARCHE (diagonales) ──
        for (int c = 0; c < 2; c++) {
            float signe = c == 0 ? 1f : -1f;
            for (int k2 = 0; k2 < 2; k2++) {
                boolean avant = k2 == 0;
                // The front leg of side 0 and the hind leg of side 1 share phase 0. The other
                // diagonal runs half a cycle behind.
                boolean phaseA = (avant == (signe > 0));
                float decal = phaseA ? 0f : (float) Math.PI;
                float ph = pas * 0.9f + decal;
                cuisse[c][k2].xRot += 0.6f * Mth.sin(ph) * amp;
                // The shin bends only during the half of the cycle where -cos is positive.
                float pose = Math.max(0f, -Mth.cos(ph));
                tibia[c][k2].xRot += 0.45f * pose * amp;
            }
        }

        // ── RÉVEIL : corps qui tremble, mâchoire qui s'ouvre. ──
        if (reveil >= 0) {
            // The shaking fades out as reveil reaches 1.
            corps.zRot += 0.06f * Mth.sin(age * 2.3f) * (1f - reveil);
            corps.yRot += 0.04f * Mth.sin(age * 1.7f + 1) * (1f - reveil);
            // The jaw opens between reveil 0.5 and 0.9, then shuts again between 0.9 and 1.0. At
            // reveil = 1 the second factor is 0.
            float gueule = lisse((reveil - 0.5f) * 2.5f) * (1f - lisse((reveil - 0.9f) * 10f));
            machoire.xRot += 0.85f * gueule;
            tete.xRot -= 0.3f * lisse((reveil - 0.5f) * 2.5f);
        }

        // ── COUP : corps et corne selon {@link #frappe}, cuisses en symétrie. ──
        if (coup >= 0) {
            float[] fr = frappeOut; frappe(coup, fr);
            float ouv = fr[0];
            corps.xRot += ouv;
            corne.xRot += fr[1];
            tete.xRot -= 0.5f * ouv;
            // recul is full at ARME_MONTEE, and its jaw share is dropped after ARME_FIN.
            float recul = lisse(coup / ARME_MONTEE);
            machoire.xRot += 0.5f * recul * (coup < ARME_FIN ? 1f : 0f);
            for (int c = 0; c < 2; c++) {
                // Front thighs follow the body rotation and hind thighs counter it.
                cuisse[c][0].xRot += 1.2f * ouv;
                cuisse[c][1].xRot -= 1.0f * ouv;
            }
        }

        // ── PLONGEON ──
        if (plongeon >= 0) {
            // Fully tucked after 8 tics.
            float tuck = lisse(plongeon / 8f);
            corps.y += 1.0f * tuck;
            corps.xRot += 0.12f * tuck;
            corne.xRot += 1.3f * tuck;
            machoire.xRot += 0.45f * tuck;
            // Patte avant droite qui fouit.
            cuisse[0][0].xRot += (-0.35f - 0.45f * Mth.sin(plongeon * 0.9f)) * tuck;
            tibia[0][0].xRot += 0.4f * tuck;
        }

        // ── CHARGE : corne baissée. ──
        corne.xRot += 2.0f * charge;
        corps.xRot += 0.15f * charge;
        tete.xRot -= 0.2f * charge;

        // ── ÉTOURDI : qui tangue. ──
        corps.zRot += 0.12f * Mth.sin(age * 0.35f) * etourdi;
        tete.xRot += 0.45f * etourdi;
        tete.zRot += 0.2f * Mth.sin(age * 0.35f + 1) * etourdi;
        corne.zRot += 0.2f * Mth.sin(age * 0.35f + 1.5f) * etourdi;
        machoire.xRot += 0.35f * etourdi;
    }

    @Override
    public void renderToBuffer(PoseStack pose, VertexConsumer tampon, int lumiere, int surcouche, int couleur) {
        // Premier passage : tout sauf les plans, avec les normales réelles.
        for (ModelPart plan : plans) plan.visible = false;
        racine.render(pose, tampon, lumiere, surcouche, couleur);
        for (ModelPart plan : plans) plan.visible = true;
        // Second passage : seulement les plans (les autres parties ne dessinent pas leurs boîtes
        // mais gardent leurs enfants), avec une normale vers le haut.
        for (int i = 0; i < autres.length; i++) {
            sauve[i] = autres[i].skipDraw;
            autres[i].skipDraw = true;
        }
        // Only the plans draw boxes here, and every normal they send reaches the buffer as (0, 1,
        // 0).
        racine.render(pose, new NormaleHaut(tampon), lumiere, surcouche, couleur);
        for (int i = 0; i < autres.length; i++) autres[i].skipDraw = sauve[i];
    }

    /** Décorateur : transmet tout tel quel, sauf la normale, remplacée par (0, 1, 0). */
    private record NormaleHaut(VertexConsumer v) implements VertexConsumer {
        /**
         * Each method returns the wrapper rather than v, so chained calls keep going through it
         * and setNormal stays replaced.
         */
        @Override public VertexConsumer addVertex(float x, float y, float z) { v.addVertex(x, y, z); return this; }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { v.setColor(r, g, b, a); return this; }
        @Override public VertexConsumer setUv(float u, float w) { v.setUv(u, w); return this; }
        @Override public VertexConsumer setUv1(int u, int w) { v.setUv1(u, w); return this; }
        @Override public VertexConsumer setUv2(int u, int w) { v.setUv2(u, w); return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) {
            v.setNormal(0f, 1f, 0f); return this;
        }
    }
}
