/*
 * Client model of the plumobulle, built from the GeometriePlumobulle tables and animated from the
 * entity's motion. creer turns the tables into a layer definition, and the constructor resolves
 * each baked part through the same parent chain. setupAnim first resets every part to its rest
 * pose and then writes the swim motion. The smoothed speed, wing and tail phases and last age seen
 * are kept on the entity, so each plumobulle keeps its own rhythm.
 */
package com.fentetia.hole.faune.plumobulle.client;

import com.fentetia.hole.client.BoitesPlates;
import com.fentetia.hole.faune.plumobulle.Plumobulle;

import java.util.HashMap;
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

public class ModelePlumobulle extends HierarchicalModel<Plumobulle> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(
        ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole_plumobulle"), "main");

    private final ModelPart racine, corps, tete, antenneG, antenneD;
    private final ModelPart aileAvG, aileAvD, aileArG, aileArD, nageoireG, nageoireD;
    private final ModelPart queue1, queue2, queue3, frondeC, frondeG, frondeD, frondeQG, frondeQD;

    public ModelePlumobulle(ModelPart racine) {
        super(RenderType::entityCutout);
        this.racine = racine;
        Map<String, ModelPart> pieces = new HashMap<>();
        pieces.put("", racine);
        // The order of NOMS makes each parent resolve before its children. getChild fails on a
        // name absent from the baked layer, so the tables and the layer must match.
        for (int i = 0; i < GeometriePlumobulle.NOMS.length; i++) {
            pieces.put(GeometriePlumobulle.NOMS[i],
                pieces.get(GeometriePlumobulle.PARENTS[i]).getChild(GeometriePlumobulle.NOMS[i]));
        }
        corps = pieces.get("corps"); tete = pieces.get("tete");
        antenneG = pieces.get("antenne_g"); antenneD = pieces.get("antenne_d");
        aileAvG = pieces.get("aile_avant_g"); aileAvD = pieces.get("aile_avant_d");
        aileArG = pieces.get("aile_arriere_g"); aileArD = pieces.get("aile_arriere_d");
        nageoireG = pieces.get("nageoire_g"); nageoireD = pieces.get("nageoire_d");
        queue1 = pieces.get("queue1"); queue2 = pieces.get("queue2"); queue3 = pieces.get("queue3");
        frondeC = pieces.get("fronde_c"); frondeG = pieces.get("fronde_g"); frondeD = pieces.get("fronde_d");
        frondeQG = pieces.get("fronde_q1_g"); frondeQD = pieces.get("fronde_q1_d");
    }

    /**
     * Builds the parts in the same order and under the same names the constructor later asks for.
     */
    public static LayerDefinition creer() {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < GeometriePlumobulle.NOMS.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, GeometriePlumobulle.BOITES[i]);
            float[] pose = GeometriePlumobulle.POSES[i];
            defs.put(GeometriePlumobulle.NOMS[i],
                defs.get(GeometriePlumobulle.PARENTS[i]).addOrReplaceChild(GeometriePlumobulle.NOMS[i], b,
                    PartPose.offsetAndRotation(pose[0], pose[1], pose[2], pose[3], pose[4], pose[5])));
        }
        return LayerDefinition.create(mesh, GeometriePlumobulle.TEX_L, GeometriePlumobulle.TEX_H);
    }

    @Override public ModelPart root() { return racine; }

    @Override
    public void setupAnim(Plumobulle e, float pas, float ampl, float age, float lacetTete, float tangage) {
        // Restores the rest pose from creer first, so the += lines add to the table rotations each
        // frame instead of piling up across frames. For example, antenne_d starts again from xRot
        // -0.3.
        racine.getAllParts().forEach(ModelPart::resetPose);
        // Vitesse de nage lissée entre les images, tirée du déplacement dans le monde ;
        // phases d'ailes et de queue accumulées sur l'entité, décalées par sa phase propre
        // pour que les plumobulles ne battent pas à l'unisson.
        double dx = e.getX() - e.xo, dy = e.getY() - e.yo, dz = e.getZ() - e.zo;
        // Distance moved since the previous tick divided by VITESSE_ANIM, kept between 0 and 1.5.
        // Moving exactly VITESSE_ANIM in a tick gives 1.
        float cible = Mth.clamp((float) Math.sqrt(dx * dx + dy * dy + dz * dz) / Plumobulle.VITESSE_ANIM, 0f, 1.5f);
        // A negative animAge makes the first frame advance nothing. After that, the elapsed age is
        // capped at 3 ticks, and a backwards age gives 0.
        float dt = e.animAge < 0f ? 0f : Mth.clamp(age - e.animAge, 0f, 3f);
        e.animAge = age;
        // Closes dt times 8 percent of the gap to the target. Going from 0 toward 1 with dt 1
        // reaches 0.08.
        e.animVitesse += (cible - e.animVitesse) * Mth.clamp(dt * 0.08f, 0f, 1f);
        float v = e.animVitesse;
        // The wing phase gains 0.055 rad per tick at rest and 0.145 at speed 1. The tail phase
        // gains 0.036 and 0.088.
        e.animAiles += dt * 0.10f * (0.55f + 0.90f * v);
        e.animQueue += dt * 0.065f * (0.55f + 0.80f * v);
        float pa = e.animAiles + e.phase(), pq = e.animQueue + e.phase(), t = age + e.phase() * 20;
        // Tail amplitude factor: 0.8 at rest, 1.4 at speed 1 and 1.7 at the 1.5 cap.
        float aq = 0.80f + 0.60f * v;
        corps.y += Mth.sin(t * 0.05f) * 1.0f + Mth.sin(pq) * 0.8f * aq;
        // Converts head pitch from degrees to radians. Adding pi tips the body against the tail
        // beat.
        corps.xRot = tangage * 0.017453292f + Mth.sin(pq + (float) Math.PI) * 0.05f * aq;
        corps.zRot = Mth.sin(t * 0.035f) * 0.025f;
        tete.xRot = Mth.sin(pq + 0.6f) * 0.035f;
        // Ailes : battement plus ample avec la vitesse. Avant plus ouvert que l'arrière.
        float aa = 0.38f + 0.22f * v;
        // Front wings rest 0.12 rad open, while rear wings rest at 0.06, lag by 0.9 rad and swing
        // 80 percent as wide. At rest the front swing spans -0.26 to 0.50.
        float av = 0.12f + Mth.sin(pa) * aa;
        float ar = 0.06f + Mth.sin(pa - 0.9f) * aa * 0.8f;
        aileAvD.zRot = -av; aileAvG.zRot = av;
        aileArD.zRot = -ar; aileArG.zRot = ar;
        aileAvD.yRot = Mth.cos(pa) * 0.08f; aileAvG.yRot = -aileAvD.yRot;
        float n = 0.30f + Mth.sin(pa * 0.8f + 1.0f) * 0.2f;
        nageoireD.zRot = n; nageoireG.zRot = -n;
        antenneD.xRot += Mth.sin(t * 0.08f) * 0.12f;
        antenneG.xRot += Mth.sin(t * 0.08f + 0.7f) * 0.12f;
        // Queue qui ondule : base petit débattement, bout large et souple.
        queue1.xRot = Mth.sin(pq) * 0.16f * aq;
        queue2.xRot = Mth.sin(pq - 0.9f) * 0.24f * aq;
        queue3.xRot = Mth.sin(pq - 1.8f) * 0.31f * aq;
        frondeC.xRot = Mth.sin(pq - 2.7f) * 0.38f * aq;
        frondeD.xRot += Mth.sin(pq - 2.7f) * 0.34f * aq;
        frondeG.xRot += Mth.sin(pq - 2.7f) * 0.34f * aq;
        queue1.yRot = Mth.sin(pq * 0.5f) * 0.04f;
        // The two queue1 fronds flap in mirror around their rest zRot of 0.3 and -0.3.
        frondeQD.zRot += Mth.sin(pq - 0.5f) * 0.2f;
        frondeQG.zRot -= Mth.sin(pq - 0.5f) * 0.2f;
    }
}
