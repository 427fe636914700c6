/*
 * Builds and animates an eel as a chain of eight nested segments. creer() makes each segment a
 * child of the one before it, so rotating a segment also carries every segment behind it. The
 * constructor walks that chain by the same names to collect the segments in head-to-tail order.
 * setupAnim then sets each segment's yaw from one sine wave, delaying its phase by the segment's
 * index. The names used in creer() must match the ones the constructor looks up.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Anguille;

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
 * L'anguille électrique : une chaîne de huit segments, de la tête à la pointe de la queue,
 * ondulant par vagues successives, plus vite et plus amplement quand l'anguille nage.
 */
public class ModeleAnguille extends HierarchicalModel<Anguille> {
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(FauneMod.id("anguille_electrique"), "main");

    private final ModelPart racine;
    /**
     * Ordered head to tail; the index sets both the phase delay and the amplitude in setupAnim.
     */
    private final ModelPart[] segments;

    public ModeleAnguille(ModelPart racine) {
        this.racine = racine;

        // Each lookup goes through its parent, because the segments are nested rather than
        // siblings under corps.
        ModelPart s0 = racine.getChild("corps").getChild("s0");
        ModelPart s1 = s0.getChild("s1");
        ModelPart s2 = s1.getChild("s2");
        ModelPart s3 = s2.getChild("s3");
        ModelPart s4 = s3.getChild("s4");
        ModelPart s5 = s4.getChild("s5");
        ModelPart s6 = s5.getChild("s6");
        ModelPart s7 = s6.getChild("s7");
        this.segments = new ModelPart[] { s0, s1, s2, s3, s4, s5, s6, s7 };
    }

    public static LayerDefinition creer() {
        MeshDefinition maille = new MeshDefinition();
        PartDefinition racine = maille.getRoot();

        // An empty part that only acts as the pivot anchor for the whole chain.
        PartDefinition corps = racine.addOrReplaceChild("corps", CubeListBuilder.create(),
                PartPose.offset(0.0f, 22.8f, 0.0f));

        // s0 sits 12.6 units ahead of corps. Each later segment sits about 3.3 units behind its
        // parent, so the pivots add up: s1 ends up at -12.6 + 3.35 = -9.25 from corps.
        PartDefinition s0 = cube(corps, "s0", 0, 0, -1.6f, -1.5f, -0.35f, 3.2f, 3.0f, 4.2f, 0.0f, 0.0f, -12.6f);
        cube(s0, "museau", 0, 16, -1.1f, -0.7f, -0.9f, 2.2f, 1.8f, 1.8f, 0.0f, 0.15f, -1.05f);
        cube(s0, "oeil_g", 12, 16, -0.35f, -0.35f, -0.35f, 0.7f, 0.7f, 0.7f, -1.55f, -0.35f, 0.85f);
        cube(s0, "oeil_d", 12, 16, -0.35f, -0.35f, -0.35f, 0.7f, 0.7f, 0.7f, 1.55f, -0.35f, 0.85f);

        PartDefinition s1 = cube(s0, "s1", 16, 0, -1.7f, -1.65f, -1.0f, 3.4f, 3.3f, 4.4f, 0.0f, 0.05f, 3.35f);
        PartDefinition s2 = cube(s1, "s2", 34, 0, -1.6f, -1.6f, -1.0f, 3.2f, 3.2f, 4.4f, 0.0f, -0.05f, 3.4f);
        PartDefinition s3 = cube(s2, "s3", 52, 0, -1.5f, -1.5f, -0.9f, 3.0f, 3.0f, 4.2f, 0.0f, 0.0f, 3.3f);
        PartDefinition s4 = cube(s3, "s4", 70, 0, -1.3f, -1.3f, -0.85f, 2.6f, 2.6f, 4.0f, 0.0f, 0.05f, 3.2f);
        PartDefinition s5 = cube(s4, "s5", 86, 0, -1.1f, -1.1f, -0.75f, 2.2f, 2.2f, 3.6f, 0.0f, 0.05f, 3.05f);
        PartDefinition s6 = cube(s5, "s6", 100, 0, -0.8f, -0.8f, -0.65f, 1.6f, 1.6f, 3.0f, 0.0f, 0.05f, 2.7f);
        cube(s6, "s7", 112, 0, -0.5f, -0.5f, -0.5f, 1.0f, 1.0f, 2.4f, 0.0f, 0.05f, 2.25f);

        // Bandes de nage verticales, plans sans épaisseur sous les segments de la queue.
        cube(s2, "nage2", 0, 24, 0.0f, 0.0f, -1.5f, 0.0f, 1.15f, 3.4f, 0.0f, 1.45f, 1.6f);
        // The swim bands are parented to the tail segments, so they bend with the wave without any
        // animation of their own.
        cube(s3, "nage3", 10, 24, 0.0f, 0.0f, -1.5f, 0.0f, 1.05f, 3.4f, 0.0f, 1.35f, 1.55f);
        cube(s4, "nage4", 20, 24, 0.0f, 0.0f, -1.4f, 0.0f, 0.95f, 3.2f, 0.0f, 1.15f, 1.5f);
        cube(s5, "nage5", 30, 24, 0.0f, 0.0f, -1.3f, 0.0f, 0.8f, 3.0f, 0.0f, 0.95f, 1.35f);
        cube(s6, "nage6", 40, 24, 0.0f, 0.0f, -1.1f, 0.0f, 0.65f, 2.6f, 0.0f, 0.7f, 1.15f);

        // All texture offsets plus box sizes must fit within this 128 by 64 texture; s7 starts at
        // u = 112.
        return LayerDefinition.create(maille, 128, 64);
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Anguille anguille, float pas, float amplitude, float age,
            float lacet, float tangage) {
        // The wave advances 0.72 radians per tick while the eel swims and 0.28 radians otherwise.
        float onde = age * (anguille.nage() ? 0.72f : 0.28f);
        float force = anguille.nage() ? 1.0f : 0.3f;
        for (int i = 0; i < segments.length; i++) {
            // Chaque segment répète le précédent un peu en retard, de plus en plus ample :
            // c'est une vague qui court jusqu'à la pointe du fouet.
            float ampleur = (i == 0 ? 0.05f : 0.1f + i * 0.034f) * force;
            // Example while swimming: the tail tip (i = 7) gets an amplitude of 0.1 + 7 × 0.034 =
            // 0.338 radians and a delay of 6.65 radians, just over one period behind the head.
            segments[i].yRot = Mth.sin(onde - i * 0.95f) * ampleur;
            // Pitch and roll are pinned to zero, so yaw is the only axis that bends the chain.
            segments[i].xRot = 0.0f;
            segments[i].zRot = 0.0f;
        }
    }

    /**
     * Creates one box with texture corner (u, v), box corner (x, y, z) and size (sx, sy, sz),
     * pivoted at (ox, oy, oz) relative to its parent.
     */
    private static PartDefinition cube(PartDefinition parent, String nom, int u, int v,
            float x, float y, float z, float sx, float sy, float sz, float ox, float oy, float oz) {
        return parent.addOrReplaceChild(nom, CubeListBuilder.create()
                .texOffs(u, v)
                .addBox(x, y, z, sx, sy, sz, CubeDeformation.NONE),
                PartPose.offset(ox, oy, oz));
    }
}
