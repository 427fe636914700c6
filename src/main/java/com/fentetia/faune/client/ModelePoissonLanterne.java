/*
 * Builds the geometry of the PoissonLanterne model in creer and animates it in setupAnim. creer
 * hangs nearly every box as its own child of one corps pivot through the cube helper. Two
 * sub-pivots are added: barbe for a thin strand and bulb, and queue, which carries caudale. Only
 * queue and caudale are kept as fields, and setupAnim sways just those two sideways with one sine
 * of age, with larger swings when nage() is false. The constructor depends on creer using the
 * names corps, queue and caudale.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.PoissonLanterne;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Modèle procédural du poisson-lanterne : corps effilé, photophores ventraux et barbillon lumineux.
 */
public class ModelePoissonLanterne extends HierarchicalModel<PoissonLanterne> {

    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("poisson_lanterne"), "main");

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart queue;
    private final ModelPart caudale;

    public ModelePoissonLanterne(ModelPart racine) {
        this.racine = racine;
        this.corps = racine.getChild("corps");
        this.queue = this.corps.getChild("queue");
        this.caudale = this.queue.getChild("caudale");
    }

    public static LayerDefinition creer() {
        MeshDefinition maillage = new MeshDefinition();
        PartDefinition racine = maillage.getRoot();
        // Every other part hangs from this pivot, so the 22.4 offset places the whole fish and any
        // rotation of corps turns everything.
        PartDefinition corps = racine.addOrReplaceChild("corps",
                CubeListBuilder.create(), PartPose.offset(0f, 22.4f, 0f));

        // Tête : renflée, mâchoire large.
        cube(corps, "tete", 0, 0, -2.0f, -1.9f, -5.2f, 4.0f, 3.8f, 3.4f, 0f, 0f, 0f);
        cube(corps, "museau", 16, 0, -1.15f, -0.45f, -6.8f, 2.3f, 1.7f, 2.2f, 0f, 0f, 0f);

        // Tronc effilant vers l'arrière, vers la caudale.
        cube(corps, "tronc1", 28, 0, -1.9f, -1.85f, -2.6f, 3.8f, 3.6f, 3.0f, 0f, 0f, 0f);
        // The trunk boxes narrow from 3.8 to 3.3, 2.5 and 1.8 wide and overlap along z, so the
        // body tapers toward the tail.
        cube(corps, "tronc2", 44, 0, -1.65f, -1.65f, 0.0f, 3.3f, 3.2f, 2.8f, 0f, 0f, 0f);
        cube(corps, "tronc3", 0, 12, -1.25f, -1.3f, 2.4f, 2.5f, 2.5f, 2.6f, 0f, 0f, 0f);
        cube(corps, "tronc4", 14, 12, -0.9f, -0.95f, 4.6f, 1.8f, 1.8f, 2.2f, 0f, 0f, 0f);
        cube(corps, "dos", 24, 12, -0.7f, -2.45f, -1.2f, 1.4f, 0.8f, 5.2f, 0f, 0f, 0f);
        cube(corps, "ventre", 38, 12, -1.15f, 1.55f, -1.4f, 2.3f, 0.75f, 5.0f, 0f, 0f, 0f);

        // Petits yeux latéraux.
        cube(corps, "oeil_g", 54, 12, -2.85f, -1.35f, -3.7f, 1.15f, 1.15f, 1.15f, 0f, 0f, 0f);
        // Mirror of oeil_g: that box spans x from −2.85 to −1.70, and this one spans 1.70 to 2.85,
        // symmetric about the centre line.
        cube(corps, "oeil_d", 54, 12, 1.70f, -1.35f, -3.7f, 1.15f, 1.15f, 1.15f, 0f, 0f, 0f);
        // Voile dorsal en trois plans.
        cube(corps, "voile", 0, 22, 0.00f, -3.1f, 0.2f, 0.0f, 0.9f, 3.0f, 0f, 0f, 0f);
        // Size 0 along x makes each fin a flat plane; each higher plane is shorter, stepping the
        // fin's outline.
        cube(corps, "voile2", 8, 22, 0.00f, -3.9f, 0.7f, 0.0f, 0.9f, 2.0f, 0f, 0f, 0f);
        cube(corps, "voile3", 0, 36, 0.00f, -4.5f, 1.2f, 0.0f, 0.7f, 1.2f, 0f, 0f, 0f);
        // Adipose dorsale à l'arrière du dos.
        cube(corps, "adipose", 18, 28, 0.00f, -2.5f, 4.4f, 0.0f, 0.8f, 1.1f, 0f, 0f, 0f);
        // Nageoire anale et rangée ventrale de photophores.
        cube(corps, "voile_anale", 24, 28, 0.00f, 1.7f, 3.4f, 0.0f, 1.1f, 1.6f, 0f, 0f, 0f);
        // These boxes are centred, since −0.30 plus 0.6 ends at 0.30; y goes from 2.15 to 1.55 as
        // the belly narrows.
        cube(corps, "photo0", 16, 22, -0.30f, 2.15f, -1.0f, 0.6f, 0.6f, 0.6f, 0f, 0f, 0f);
        cube(corps, "photo1", 20, 22, -0.30f, 2.10f, 0.8f, 0.6f, 0.6f, 0.6f, 0f, 0f, 0f);
        cube(corps, "photo2", 24, 22, -0.30f, 2.00f, 2.6f, 0.6f, 0.6f, 0.6f, 0f, 0f, 0f);
        cube(corps, "photo3", 28, 22, -0.30f, 1.85f, 4.2f, 0.6f, 0.6f, 0.6f, 0f, 0f, 0f);
        cube(corps, "photo4", 32, 22, -0.30f, 1.55f, 5.6f, 0.6f, 0.6f, 0.6f, 0f, 0f, 0f);

        // Barbillon lumineux : un « fil » avec un bulbe à son extrémité.
        PartDefinition barbe = corps.addOrReplaceChild("barbe",
                CubeListBuilder.create(), PartPose.offset(0f, 1.15f, -6.2f));
        // The barbe pivot sits under the front of the snout; the strand runs 1.7 along +y from it
        // and the bulb starts at 1.45, overlapping its end. No field keeps this part, so it never
        // moves.
        cube(barbe, "fil", 36, 22, -0.12f, 0f, -0.12f, 0.24f, 1.7f, 0.24f, 0f, 0f, 0f);
        cube(barbe, "bulbe", 40, 22, -0.42f, 1.45f, -0.42f, 0.84f, 0.84f, 0.84f, 0f, 0f, 0f);

        // Queue charnue et caudale.
        PartDefinition queue = cube(corps, "queue", 46, 22, -0.70f, -0.8f, 0.0f, 1.4f, 1.6f, 3.2f, 0f, 0f, 5.8f);
        // queue's offset of 5.8 puts its pivot at the rear of the trunk; caudale sits 2.2 further
        // back inside the 3.2-long queue box and adds its own swing on top of queue's.
        PartDefinition caudale = queue.addOrReplaceChild("caudale",
                CubeListBuilder.create(), PartPose.offset(0f, 0f, 2.2f));
        cube(caudale, "lobe_haut", 0, 30, 0.00f, -2.3f, 0.0f, 0.0f, 2.0f, 2.5f, 0f, 0f, 0f);
        cube(caudale, "lobe_bas", 8, 30, 0.00f, 0.15f, 0.0f, 0.0f, 1.9f, 2.3f, 0f, 0f, 0f);

        return LayerDefinition.create(maillage, 64, 64);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(PoissonLanterne poisson, float positionMembre, float vitesseMembre,
            float age, float rotationYTete, float rotationXTete) {
        // One wave in −1..1, completing a cycle every 2π/0.4 ≈ 15.7 ticks of age.
        float onde = Mth.sin(age * 0.4f);
        // Corps fixe : seules la queue et la caudale ondulent, plus amplement quand il ne nage pas.
        corps.yRot = 0f;
        // No resetPose is called here: every rotation this method animates is assigned outright,
        // so nothing carries over from an earlier frame.
        corps.xRot = 0f;
        // When nage() is false and onde is 1, queue turns 0.7 rad and caudale a further 0.85 on
        // top as its child; swimming uses 0.35 and 0.5 instead.
        queue.yRot = onde * (poisson.nage() ? 0.35f : 0.7f);
        caudale.yRot = onde * (poisson.nage() ? 0.5f : 0.85f);
        queue.xRot = 0f;
        caudale.xRot = 0f;
    }

    /**
     * Adds one textured box of size sx, sy, sz from corner x, y, z as a named child pivoted at ox,
     * oy, oz; because addOrReplaceChild is used, reusing a name replaces the earlier part.
     */
    private static PartDefinition cube(PartDefinition parent, String nom, int u, int v,
            float x, float y, float z, float sx, float sy, float sz, float ox, float oy, float oz) {
        return parent.addOrReplaceChild(nom,
                CubeListBuilder.create().texOffs(u, v)
                        .addBox(x, y, z, sx, sy, sz, CubeDeformation.NONE),
                PartPose.offset(ox, oy, oz));
    }
}
