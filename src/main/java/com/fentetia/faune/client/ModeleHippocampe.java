/*
 * Builds and animates a seahorse model: creer() lays out a part tree in which the head carries the
 * neck, the neck a stack of trunk segments t0 to t4, and t4 an eight-part tail chain q0 to q7,
 * each segment a child of the one before. The constructor walks the same child names back down
 * that tree to keep references to the parts it moves, so a name changed in creer() must be changed
 * there too. Each frame, setupAnim() rewrites the rotations of those parts from the entity's age
 * and whether it is swimming.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Hippocampe;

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
 * Modele de l'hippocampe: tete a museau long, tronc en segments empiles et
 * queue enroulee de huit segments.
 */
public class ModeleHippocampe extends HierarchicalModel<Hippocampe> {

    /** {@code faune:hippocampe#main}. */
    public static final ModelLayerLocation COUCHE = new ModelLayerLocation(FauneMod.id("hippocampe"), "main");

    /** Inclinaisons de repos des segments de queue, autour desquelles l'animation ondule. */
    private static final float[] QUEUE = {-0.55f, -0.7f, -0.74f, -0.78f, -0.72f, -0.6f, -0.48f, -0.32f};

    /**
     * Root of the baked tree; root() hands it to the renderer, and all other fields are reached
     * from it through "corps" and "tete".
     */
    private final ModelPart racine;
    private final ModelPart cou;
    private final ModelPart t0;
    private final ModelPart t1;
    private final ModelPart t2;
    private final ModelPart t3;
    private final ModelPart t4;
    private final ModelPart dorsale;
    private final ModelPart dorsale2;
    private final ModelPart pecG;
    private final ModelPart pecD;
    /**
     * Index i holds segment "qi", so it lines up with the rest angle QUEUE[i]; the array is sized
     * from QUEUE, whose eight values equal the tail rotations set in creer().
     */
    private final ModelPart[] queue;

    public ModeleHippocampe(final ModelPart racine) {
        this.racine = racine;
        // "corps" carries no box and only lifts the head by 6.2, so no field keeps it.
        final ModelPart tete = racine.getChild("corps").getChild("tete");
        this.cou = tete.getChild("cou");
        this.t0 = cou.getChild("t0");
        this.t1 = t0.getChild("t1");
        this.dorsale = t1.getChild("dorsale");
        this.t2 = t1.getChild("t2");
        this.dorsale2 = t2.getChild("dorsale2");
        this.t3 = t2.getChild("t3");
        this.t4 = t3.getChild("t4");
        this.pecG = tete.getChild("pec_g");
        this.pecD = tete.getChild("pec_d");
        // Fills the tail by name, from "q0" under t4 down through each previous segment, which
        // needs creer() to nest exactly QUEUE.length segments.
        this.queue = new ModelPart[QUEUE.length];
        queue[0] = t4.getChild("q0");
        for (int i = 1; i < queue.length; i++) {
            queue[i] = queue[i - 1].getChild("q" + i);
        }
    }

    public static LayerDefinition creer() {
        final MeshDefinition maillage = new MeshDefinition();
        final PartDefinition racine = maillage.getRoot();
        // The body part has an empty cube list and serves as the pivot that places the whole
        // seahorse 6.2 units down.
        final PartDefinition corps = racine.addOrReplaceChild("corps", CubeListBuilder.create(),
                PartPose.offset(0.0f, 6.2f, 0.0f));

        // tete et joue
        final PartDefinition tete = piece(corps, "tete", 0, 0,
                -1.7f, -2.5f, -1.75f, 3.4f, 4.0f, 3.5f, 0f, 0f, 0f, 0f, 0f, 0f);
        piece(tete, "joue", 16, 0,
                -1.9f, -1.1f, -1.9f, 3.8f, 2.6f, 2.4f, 0f, 0.35f, -0.15f, 0f, 0f, 0f);

        // museau long termine par un bout plus fin
        final PartDefinition museau = piece(tete, "museau", 32, 0,
                -0.62f, -0.5f, -4.5f, 1.24f, 1.15f, 4.7f, 0f, 0.15f, -1.55f, 0.18f, 0f, 0f);
        piece(museau, "bout", 48, 0,
                -0.38f, -0.32f, -1.55f, 0.76f, 0.64f, 1.6f, 0f, 0.05f, -3.55f, 0f, 0f, 0f);
        // coronet sur le sommet de la tete, garni de trois pics
        final PartDefinition coronet = piece(tete, "coronet", 64, 0,
                -0.85f, -1.7f, -0.75f, 1.7f, 1.75f, 1.6f, 0f, -2.35f, 0.35f, 0f, 0f, 0f);
        piece(coronet, "pic_a", 80, 0,
                -0.28f, -0.85f, -0.28f, 0.56f, 0.9f, 0.56f, -0.45f, -1.55f, -0.15f, 0f, 0f, 0f);
        piece(coronet, "pic_b", 96, 0,
                -0.28f, -0.85f, -0.28f, 0.56f, 0.9f, 0.56f, 0.45f, -1.55f, -0.15f, 0f, 0f, 0f);
        piece(coronet, "pic_c", 112, 0,
                -0.26f, -0.7f, -0.26f, 0.52f, 0.75f, 0.52f, 0f, -1.6f, 0.45f, 0f, 0f, 0f);
        // yeux
        piece(tete, "oeil_g", 0, 10,
                -0.5f, -0.5f, -0.5f, 1.05f, 1.05f, 1.05f, -1.65f, -0.85f, -1.35f, 0f, 0f, 0f);
        piece(tete, "oeil_d", 16, 10,
                -0.5f, -0.5f, -0.5f, 1.05f, 1.05f, 1.05f, 1.65f, -0.85f, -1.35f, 0f, 0f, 0f);
        // pectorales plates de chaque cote de la tete
        piece(tete, "pec_g", 32, 10,
                0f, -0.9f, -0.15f, 0f, 1.15f, 1.5f, -1.85f, 0.55f, -0.35f, 0f, 0f, 0.4f);
        // Both pectorals have zero width, making them flat planes; their rest roll of 0.4 and -0.4
        // is the same centre setupAnim() swings them around.
        piece(tete, "pec_d", 48, 10,
                0f, -0.9f, -0.15f, 0f, 1.15f, 1.5f, 1.85f, 0.55f, -0.35f, 0f, 0f, -0.4f);

        // cou puis segments du tronc empiles, chacun enfant du precedent
        final PartDefinition cou = piece(tete, "cou", 64, 10,
                -1.2f, -0.35f, -1.15f, 2.4f, 2.9f, 2.35f, 0f, 1.85f, 0.15f, 0.22f, 0f, 0f);
        final PartDefinition t0 = piece(cou, "t0", 80, 10,
                -1.8f, -0.4f, -1.6f, 3.6f, 2.55f, 3.15f, 0f, 2.4f, 0f, 0.12f, 0f, 0f);
        piece(t0, "epi0", 96, 10,
                -0.28f, -0.2f, 0f, 0.55f, 1.3f, 0.7f, 0f, 0.35f, 1.45f, 0f, 0f, 0f);
        final PartDefinition t1 = piece(t0, "t1", 112, 10,
                -1.85f, -0.4f, -1.65f, 3.7f, 2.5f, 3.25f, 0f, 2.05f, 0.05f, 0.04f, 0f, 0f);
        piece(t1, "epi1", 0, 20,
                -0.28f, -0.15f, 0f, 0.55f, 1.35f, 0.75f, 0f, 0.3f, 1.55f, 0f, 0f, 0f);
        // dorsale plate sur le dos
        piece(t1, "dorsale", 16, 20,
                0f, -0.15f, 0f, 0f, 4.2f, 0.85f, 0f, -0.2f, 1.35f, 0f, 0f, 0f);
        final PartDefinition t2 = piece(t1, "t2", 32, 20,
                -1.7f, -0.4f, -1.55f, 3.4f, 2.45f, 3.05f, 0f, 2.0f, 0f, 0.04f, 0f, 0f);
        piece(t2, "dorsale2", 48, 20,
                0f, 0.1f, 0f, 0f, 2.6f, 0.7f, 0f, 0.15f, 1.25f, 0f, 0f, 0f);
        piece(t2, "epi2", 64, 20,
                -0.25f, -0.1f, 0f, 0.5f, 1.2f, 0.65f, 0f, 0.35f, 1.4f, 0f, 0f, 0f);
        final PartDefinition t3 = piece(t2, "t3", 80, 20,
                -1.5f, -0.35f, -1.45f, 3.0f, 2.4f, 2.85f, 0f, 1.95f, 0f, 0.02f, 0f, 0f);
        // poche ventrale
        piece(t3, "poche", 96, 20,
                -1.15f, -0.15f, -0.85f, 2.3f, 2.15f, 1.35f, 0f, 0.25f, -1.05f, 0f, 0f, 0f);
        final PartDefinition t4 = piece(t3, "t4", 112, 20,
                -1.25f, -0.3f, -1.2f, 2.5f, 2.2f, 2.4f, 0f, 1.9f, 0.05f, 0.12f, 0f, 0f);

        // queue de huit segments de plus en plus fins, enroulee vers l'avant
        final PartDefinition q0 = piece(t4, "q0", 0, 30,
                -0.75f, -0.25f, -0.7f, 1.5f, 2.05f, 1.4f, 0f, 1.85f, 0f, -0.55f, 0f, 0f);
        final PartDefinition q1 = piece(q0, "q1", 16, 30,
                -0.68f, -0.22f, -0.62f, 1.35f, 1.9f, 1.25f, 0f, 1.7f, 0f, -0.7f, 0f, 0f);
        final PartDefinition q2 = piece(q1, "q2", 32, 30,
                -0.58f, -0.2f, -0.55f, 1.15f, 1.7f, 1.1f, 0f, 1.55f, 0f, -0.74f, 0f, 0f);
        final PartDefinition q3 = piece(q2, "q3", 48, 30,
                -0.5f, -0.18f, -0.48f, 1.0f, 1.5f, 0.95f, 0f, 1.35f, 0f, -0.78f, 0f, 0f);
        final PartDefinition q4 = piece(q3, "q4", 64, 30,
                -0.42f, -0.15f, -0.4f, 0.85f, 1.3f, 0.8f, 0f, 1.18f, 0f, -0.72f, 0f, 0f);
        final PartDefinition q5 = piece(q4, "q5", 80, 30,
                -0.34f, -0.12f, -0.32f, 0.68f, 1.1f, 0.64f, 0f, 1.02f, 0f, -0.6f, 0f, 0f);
        final PartDefinition q6 = piece(q5, "q6", 96, 30,
                -0.26f, -0.1f, -0.25f, 0.52f, 0.9f, 0.5f, 0f, 0.85f, 0f, -0.48f, 0f, 0f);
        piece(q6, "q7", 112, 30,
                -0.18f, -0.08f, -0.18f, 0.36f, 0.7f, 0.36f, 0f, 0.68f, 0f, -0.32f, 0f, 0f);

        // Texture offsets run in steps of 16 across rows 0, 10, 20 and 30, which fits the 128 by
        // 64 sheet.
        return LayerDefinition.create(maillage, 128, 64);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(final Hippocampe hippocampe, final float pas, final float amplitude, final float age,
            final float lacet, final float tangage) {
        // Swimming speeds up the shared phase almost threefold; at age 10 it gives 2.2 swimming
        // against 0.8 at rest.
        final float onde = age * (hippocampe.nage() ? 0.22f : 0.08f);
        // With onde 2.2 the neck pitches to 0.22 + sin(2.2) * 0.04, about 0.252.
        cou.xRot = 0.22f + Mth.sin(onde) * 0.04f;
        // tronc fixe, seul le dernier segment balance doucement
        t0.xRot = 0.12f;
        t1.xRot = 0.04f;
        t2.xRot = 0.04f;
        t3.xRot = 0.02f;
        // Lagging this phase by 0.4 makes the lowest trunk segment sway just after the neck.
        t4.xRot = 0.12f + Mth.sin(onde - 0.4f) * 0.05f;

        // la queue ondule autour de sa pose de repos, chaque segment un peu en retard
        for (int i = 0; i < queue.length; i++) {
            // The lag grows by 0.45 per segment, so q7 runs 3.15 behind q0, close to half a cycle;
            // each segment moves by at most 0.07, so q3 stays between -0.85 and -0.71.
            queue[i].xRot = QUEUE[i] + Mth.sin(onde - i * 0.45f) * 0.07f;
            // Yaw and roll are reset to zero each frame so the tail only bends in pitch.
            queue[i].yRot = 0f;
            queue[i].zRot = 0f;
        }

        // dorsales vibrant rapidement
        final float nageoire = Mth.sin(age * 1.7f);
        dorsale.yRot = nageoire * 0.45f;
        dorsale2.yRot = nageoire * 0.35f;
        // pectorales battant en miroir
        pecG.zRot = 0.4f + Mth.sin(age * 1.45f) * 0.3f;
        // The right fin gets the exact negative of the left, so the pair mirror each other and
        // each swings between 0.1 and 0.7 from its side.
        pecD.zRot = -0.4f - Mth.sin(age * 1.45f) * 0.3f;
    }

    /**
     * Adds one part with a single box: texture offset (u, v), box corner (x, y, z) and size (sx,
     * sy, sz) in the part's own space, then pivot (ox, oy, oz) relative to the parent and rotation
     * (rx, ry, rz) in radians.
     */
    private static PartDefinition piece(final PartDefinition parent, final String nom, final int u, final int v,
            final float x, final float y, final float z, final float sx, final float sy, final float sz,
            final float ox, final float oy, final float oz, final float rx, final float ry, final float rz) {
        // addOrReplaceChild means a second part with the same name under one parent replaces the
        // first rather than adding a sibling.
        return parent.addOrReplaceChild(nom,
                CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, sx, sy, sz, CubeDeformation.NONE),
                PartPose.offsetAndRotation(ox, oy, oz, rx, ry, rz));
    }
}
