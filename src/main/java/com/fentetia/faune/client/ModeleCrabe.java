/*
 * Builds and animates a crab model. creer lays out a pivot body carrying carapace boxes, eye
 * stalks, antennas, two claw chains (shoulder, palm, finger and thumb) and four leg pairs, each
 * with a tibia child. The constructor fetches animated parts by the names given in creer, so the
 * two must stay in step. setupAnim sets every animated part's rotation each frame from the crab's
 * age, its walking flag and its gesture value. It never resets poses, so it writes all three axes
 * of each part it touches instead of adding to them.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Crabe;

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

public class ModeleCrabe extends HierarchicalModel<Crabe> {
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("crabe"), "main");

    /**
     * Base pitch of each leg, front (index 0) to back, equal to the pitch given to the left legs
     * in creer.
     */
    private static final float[] PATTE_X = {-0.35f, -0.08f, 0.12f, 0.32f};

    private final ModelPart racine;
    private final ModelPart epauleG, epauleD;
    private final ModelPart doigtG, pouceG, doigtD, pouceD;
    private final ModelPart antenneG, antenneD;
    private final ModelPart[] pattesG, pattesD, tibiasG, tibiasD;

    /**
     * Each lookup follows the nesting built in creer; for example doigt_g hangs from palme_g,
     * which hangs from epaule_g under corps.
     */
    public ModeleCrabe(ModelPart racine) {
        this.racine = racine;
        ModelPart corps = racine.getChild("corps");
        this.epauleG = corps.getChild("epaule_g");
        this.epauleD = corps.getChild("epaule_d");
        ModelPart palmeG = epauleG.getChild("palme_g");
        ModelPart palmeD = epauleD.getChild("palme_d");
        this.doigtG = palmeG.getChild("doigt_g");
        this.pouceG = palmeG.getChild("pouce_g");
        this.doigtD = palmeD.getChild("doigt_d");
        this.pouceD = palmeD.getChild("pouce_d");
        this.antenneG = corps.getChild("ant_g");
        this.antenneD = corps.getChild("ant_d");

        this.pattesG = new ModelPart[4];
        this.pattesD = new ModelPart[4];
        this.tibiasG = new ModelPart[4];
        this.tibiasD = new ModelPart[4];
        // Legs are named p0g to p3d, and each one's tibia is q with the same index and side, a
        // child of that leg.
        for (int i = 0; i < 4; i++) {
            pattesG[i] = corps.getChild("p" + i + "g");
            pattesD[i] = corps.getChild("p" + i + "d");
            tibiasG[i] = pattesG[i].getChild("q" + i + "g");
            tibiasD[i] = pattesD[i].getChild("q" + i + "d");
        }
    }

    public static LayerDefinition creer() {
        MeshDefinition maille = new MeshDefinition();
        PartDefinition racine = maille.getRoot();

        // The body has no box and only serves as a pivot; every offset below is relative to this
        // point, 20.35 units down.
        PartDefinition corps = racine.addOrReplaceChild("corps",
                CubeListBuilder.create(), PartPose.offset(0f, 20.35f, 0f));

        // Arguments run texture u and v, box corner, box size, pose offset, then rotation in
        // radians about x, y, z.
        piece(corps, "dos", 0, 0, -3.15f, -1.25f, -2.35f, 6.3f, 1.25f, 4.55f,
                0f, -0.20f, 0.05f, 0f, 0f, 0f);
        piece(corps, "calotte", 24, 0, -2.20f, -0.70f, -1.65f, 4.4f, 0.72f, 3.20f,
                0f, -1.20f, -0.10f, 0f, 0f, 0f);
        piece(corps, "avant", 42, 0, -2.55f, -1.00f, -1.15f, 5.1f, 1.10f, 1.65f,
                0f, -0.15f, -2.45f, 0.10f, 0f, 0f);
        piece(corps, "bec", 58, 0, -0.70f, -0.35f, -1.15f, 1.4f, 0.45f, 1.35f,
                0f, -0.85f, -3.15f, 0.18f, 0f, 0f);
        piece(corps, "arriere", 66, 0, -2.15f, -0.85f, -0.70f, 4.3f, 0.95f, 1.55f,
                0f, 0.05f, 2.20f, -0.08f, 0f, 0f);
        piece(corps, "jonc", 80, 0, -3.40f, -0.32f, -2.55f, 6.8f, 0.55f, 5.05f,
                0f, 0.28f, 0f, 0f, 0f, 0f);
        piece(corps, "joue_g", 106, 0, 0f, -0.55f, -1.70f, 1.45f, 1.05f, 3.4f,
                2.35f, -0.05f, -0.15f, 0f, 0f, 0.38f);
        piece(corps, "joue_d", 118, 0, -1.45f, -0.55f, -1.70f, 1.45f, 1.05f, 3.4f,
                -2.35f, -0.05f, -0.15f, 0f, 0f, -0.38f);

        piece(corps, "ventre", 130, 0, -2.55f, -0.15f, -1.95f, 5.1f, 0.8f, 3.7f,
                0f, 0.62f, 0.05f, 0f, 0f, 0f);
        piece(corps, "abdomen", 150, 0, -1.2f, -0.18f, -0.25f, 2.4f, 0.4f, 1.85f,
                0f, 1.15f, 1.45f, 0.55f, 0f, 0f);

        // Les yeux demeurent des pédoncules distincts de la carapace.
        PartDefinition tigeG = piece(corps, "tige_g", 161, 0, -0.14f, -0.95f, -0.14f,
                0.28f, 1.05f, 0.28f, -0.72f, -1.45f, -2.05f, -0.45f, 0.15f, -0.20f);
        PartDefinition tigeD = piece(corps, "tige_d", 165, 0, -0.14f, -0.95f, -0.14f,
                0.28f, 1.05f, 0.28f, 0.72f, -1.45f, -2.05f, -0.45f, -0.15f, 0.20f);
        // The eye sits at offset -0.85 in the stalk's own frame, near the top of the 1.05-tall
        // stalk, so it follows the stalk's tilt.
        piece(tigeG, "oeil_g", 169, 0, -0.34f, -0.58f, -0.34f, 0.68f, 0.58f, 0.68f, 0f, -0.85f, 0f, 0f, 0f, 0f);
        piece(tigeD, "oeil_d", 174, 0, -0.34f, -0.58f, -0.34f, 0.68f, 0.58f, 0.68f, 0f, -0.85f, 0f, 0f, 0f, 0f);

        piece(corps, "ant_g", 179, 0, -0.08f, -0.08f, -2.40f, 0.16f, 0.16f, 2.50f,
                -0.28f, -0.90f, -2.40f, -0.35f, 0.25f, 0f);
        piece(corps, "ant_d", 187, 0, -0.08f, -0.08f, -2.40f, 0.16f, 0.16f, 2.50f,
                0.28f, -0.90f, -2.40f, -0.35f, -0.25f, 0f);

        // Chaîne de pince : épaule, palme, puis doigt et pouce.
        PartDefinition epauleG = piece(corps, "epaule_g", 195, 0, -0.48f, -0.48f, -0.40f,
                0.96f, 0.96f, 2.15f, 1.85f, 0.20f, -1.35f, 0.18f, -0.72f, 0.18f);
        PartDefinition palmeG = piece(epauleG, "palme_g", 204, 0, -1.05f, -0.82f, -2.55f,
                2.10f, 1.45f, 2.75f, 0.05f, 0.05f, -1.85f, 0.12f, -0.28f, 0.22f);
        // Attaching dent_g to the finger makes it turn with the finger when setupAnim closes the
        // claw.
        PartDefinition doigtG = piece(palmeG, "doigt_g", 216, 0,
                -0.22f, -0.48f, -2.05f, 0.46f, 0.42f, 2.25f, 0.48f, -0.32f, -2.15f, -0.12f, 0f, 0f);
        piece(palmeG, "pouce_g", 224, 0, -0.20f, 0.02f, -1.85f,
                0.42f, 0.38f, 2.05f, -0.42f, 0.38f, -1.95f, 0.14f, 0f, 0f);
        piece(doigtG, "dent_g", 231, 0, -0.10f, 0.02f, -0.15f,
                0.22f, 0.28f, 0.40f, 0f, 0.32f, -1.20f, 0f, 0f, 0f);

        PartDefinition epauleD = piece(corps, "epaule_d", 235, 0, -0.48f, -0.48f, -0.40f,
                0.96f, 0.96f, 2.15f, -1.85f, 0.20f, -1.35f, 0.18f, 0.72f, -0.18f);
        PartDefinition palmeD = piece(epauleD, "palme_d", 244, 0, -1.05f, -0.72f, -2.25f,
                2.10f, 1.28f, 2.45f, -0.05f, 0.02f, -1.75f, 0.10f, 0.28f, -0.18f);
        // From here on, boxes take their texture from row v 8 instead of row 0.
        piece(palmeD, "doigt_d", 0, 8, -0.24f, -0.42f, -1.85f,
                0.42f, 0.38f, 2.05f, -0.42f, -0.28f, -1.95f, -0.10f, 0f, 0f);
        piece(palmeD, "pouce_d", 7, 8, -0.18f, 0.02f, -1.65f,
                0.38f, 0.34f, 1.85f, 0.40f, 0.32f, -1.75f, 0.12f, 0f, 0f);

        // Left legs sit at x 2.55 with z tilt -1.05 and right legs mirror both. The tibia pivot at
        // 1.95 lies just inside the end of the 2.15-long leg box.
        creerPattes(corps, "p0g", 14, 8, 2.55f, 0.55f, -1.55f, -0.35f, 0f, -1.05f,
                "q0g", 0f, 1.95f, 0f, 0.08f, 0f, 0.95f);
        creerPattes(corps, "p0d", 22, 8, -2.55f, 0.55f, -1.55f, 0.35f, 0f, 1.05f,
                "q0d", 0f, 1.95f, 0f, 0.08f, 0f, -0.95f);
        creerPattes(corps, "p1g", 30, 8, 2.55f, 0.55f, -0.35f, -0.08f, 0f, -1.05f,
                "q1g", 0f, 1.95f, 0f, 0.08f, 0f, 0.95f);
        creerPattes(corps, "p1d", 38, 8, -2.55f, 0.55f, -0.35f, 0.08f, 0f, 1.05f,
                "q1d", 0f, 1.95f, 0f, 0.08f, 0f, -0.95f);
        creerPattes(corps, "p2g", 46, 8, 2.55f, 0.55f, 0.85f, 0.12f, 0f, -1.05f,
                "q2g", 0f, 1.95f, 0f, 0.08f, 0f, 0.95f);
        creerPattes(corps, "p2d", 54, 8, -2.55f, 0.55f, 0.85f, -0.12f, 0f, 1.05f,
                "q2d", 0f, 1.95f, 0f, 0.08f, 0f, -0.95f);
        creerPattes(corps, "p3g", 62, 8, 2.55f, 0.55f, 1.85f, 0.32f, 0f, -1.05f,
                "q3g", 0f, 1.95f, 0f, 0.08f, 0f, 0.95f);
        creerPattes(corps, "p3d", 70, 8, -2.55f, 0.55f, 1.85f, -0.32f, 0f, 1.05f,
                "q3d", 0f, 1.95f, 0f, 0.08f, 0f, -0.95f);

        // Texture sheet of 256 by 64 pixels, which all texOffs values must fit within.
        return LayerDefinition.create(maille, 256, 64);
    }

    /**
     * Makes the upper leg box hanging down from its pivot, then a slimmer tibia under it, textured
     * 4 pixels to the right. It returns the tibia. The three angles of each part go to piece in x,
     * y, z order.
     */
    private static PartDefinition creerPattes(
            PartDefinition corps, String nom, int u, int v,
            float x, float y, float z, float roulis, float lacet, float tangage,
            String segment, float longueurX, float longueurY, float longueurZ,
            float recourbeX, float propagation, float recourbeZ) {
        PartDefinition patte = piece(corps, nom, u, v, -0.22f, 0f, -0.22f, 0.44f, 2.15f, 0.44f,
                x, y, z, roulis, lacet, tangage);
        return piece(patte, segment, u + 4, v, -0.18f, 0f, -0.18f, 0.36f, 2.35f, 0.36f,
                longueurX, longueurY, longueurZ, recourbeX, propagation, recourbeZ);
    }

    /**
     * Adds one box with no inflation. Because addOrReplaceChild is used, reusing a name under the
     * same parent replaces the earlier part.
     */
    private static PartDefinition piece(PartDefinition parent, String nom, int u, int v,
                                        float x, float y, float z, float sx, float sy, float sz,
                                        float ox, float oy, float oz, float rx, float ry, float rz) {
        return parent.addOrReplaceChild(nom, CubeListBuilder.create()
                .texOffs(u, v).addBox(x, y, z, sx, sy, sz, CubeDeformation.NONE),
                PartPose.offsetAndRotation(ox, oy, oz, rx, ry, rz));
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    /**
     * Only age and the crab's marche and geste drive the pose; the limb swing, amplitude and head
     * angles passed in are not read.
     */
    @Override
    public void setupAnim(Crabe crabe, float pas, float amplitude,
                          float age, float lacet, float tangage) {
        // Walking swings at full strength with frequency 0.85, while standing gives a
        // quarter-strength sway at 0.18.
        float force = crabe.marche() ? 1f : 0.25f;
        float phase = Mth.sin(age * (crabe.marche() ? 0.85f : 0.18f)) * force;

        for (int i = 0; i < 4; i++) {
            // miroir flips sign on odd legs, so neighbouring legs swing opposite ways, and the two
            // legs of one pair also swing opposite ways. When walking with phase 1, leg 0 gets
            // avance 0.22: the left pitch is -0.35 + 0.22 = -0.13 and the right is -0.35 - 0.22 =
            // -0.57.
            float miroir = i % 2 == 0 ? 1f : -1f;
            float avance = phase * 0.22f * miroir;
            pattesG[i].xRot = PATTE_X[i] + avance;
            pattesD[i].xRot = PATTE_X[i] - avance;
            pattesG[i].zRot = -1.05f + avance * 0.35f;
            pattesD[i].zRot = 1.05f - avance * 0.35f;
            pattesG[i].yRot = 0f;
            pattesD[i].yRot = 0f;
            // The tibia turns against the leg's swing, which keeps the foot roughly in place.
            tibiasG[i].xRot = 0.08f - avance;
            tibiasD[i].xRot = 0.08f + avance;
            tibiasG[i].zRot = 0.95f;
            tibiasD[i].zRot = -0.95f;
            tibiasG[i].yRot = 0f;
            tibiasD[i].yRot = 0f;
        }

        float geste = crabe.geste();
        // If geste runs from 0 to 1, extension rises to 1 at 0.5 and falls back to 0, lifting and
        // swinging the shoulders out and back.
        float extension = Mth.sin(geste * Mth.PI);
        float pinceG = fermeture(geste);
        // The 0.14 shift makes the right claw's window earlier. It starts closing at geste 0.04
        // and is open again once geste reaches 0.58.
        float pinceD = fermeture(geste + 0.14f);
        // The small idle breathing motion of the claws runs only while geste is 0 or below.
        float respiration = geste > 0f ? 0f : Mth.sin(age * 0.16f) * 0.05f;
        epauleG.xRot = 0.18f + extension * 0.65f;
        epauleD.xRot = 0.18f + extension * 0.65f;
        epauleG.yRot = -0.72f + extension * 0.40f;
        epauleD.yRot = 0.72f - extension * 0.40f;
        epauleG.zRot = 0.18f;
        epauleD.zRot = -0.18f;
        // Closing adds to the finger's pitch and takes from the thumb's, so the two move toward
        // each other.
        doigtG.xRot = -0.12f - respiration + pinceG * 0.80f;
        pouceG.xRot = 0.14f + respiration - pinceG * 0.55f;
        doigtD.xRot = -0.10f - respiration + pinceD * 0.70f;
        pouceD.xRot = 0.12f + respiration - pinceD * 0.50f;
        doigtG.yRot = 0f;
        pouceG.yRot = 0f;
        doigtD.yRot = 0f;
        pouceD.yRot = 0f;
        doigtG.zRot = 0f;
        pouceG.zRot = 0f;
        doigtD.zRot = 0f;
        pouceD.zRot = 0f;

        // The two antennas sway in mirror, 0.08 radians either way around their rest angle of plus
        // or minus 0.25.
        float balancier = Mth.sin(age * 0.20f) * 0.08f;
        antenneG.yRot = 0.25f + balancier;
        antenneD.yRot = -0.25f - balancier;
        antenneG.xRot = -0.35f;
        antenneD.xRot = -0.35f;
        antenneG.zRot = 0f;
        antenneD.zRot = 0f;
    }

    /**
     * Gives a trapezoid: 0 at geste 0, rising to 1 by 0.18, holding until 0.58, then falling to 0
     * by 0.72. For geste 0.09, rouvre is 0.5 and serre is 1, giving 0.5; for 0.65, serre is 0.5
     * and the result is 0.5. Negative geste gives 0.
     */
    private static float fermeture(float geste) {
        float serre = Mth.clamp((0.72f - geste) / 0.14f, 0f, 1f);
        float rouvre = Mth.clamp(geste / 0.18f, 0f, 1f);
        return serre * rouvre;
    }
}
