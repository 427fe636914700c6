/*
 * Animates a shrimp model whose geometry comes from GeometrieCrevette. The constructor fetches six
 * nested abdomen segments, the tail fan, swimmerets, legs and antennas by name. Each frame,
 * setupAnim first restores every part's built pose and then adds sine offsets, so the offsets
 * never pile up from one frame to the next.
 */
package com.fentetia.faune.client;

import com.fentetia.faune.FauneMod;
import com.fentetia.faune.betes.Crevette;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.util.Mth;

/**
 * Modèle animé : six segments d'abdomen chaînés, un éventail caudal avec
 * ses uropodes, des antennes à flagelle, des nageoires et des pattes.
 */
public class ModeleCrevette extends HierarchicalModel<Crevette> {
    public static final ModelLayerLocation COUCHE =
            new ModelLayerLocation(FauneMod.id("shrimp"), "main");

    private final ModelPart racine;
    private final ModelPart corps;
    private final ModelPart antenneG, antenneD;
    private final ModelPart flagelleG, flagelleD;
    private final ModelPart[] abdomen;
    private final ModelPart eventail;
    private final ModelPart uropodeG, uropodeD;
    private final ModelPart[] nageoires;
    private final ModelPart[] pattes;

    public ModeleCrevette(ModelPart racine) {
        this.racine = racine;
        corps = racine.getChild("corps");
        antenneG = corps.getChild("antenne_g");
        antenneD = corps.getChild("antenne_d");
        flagelleG = antenneG.getChild("flagelle_g");
        flagelleD = antenneD.getChild("flagelle_d");

        // Each segment is fetched from the one before it, so a rotation on one segment carries
        // through all the segments behind it.
        abdomen = new ModelPart[6];
        ModelPart parent = corps;
        for (int i = 0; i < 6; i++) {
            abdomen[i] = parent.getChild("a" + (i + 1));
            parent = abdomen[i];
        }
        eventail = abdomen[5].getChild("eventail");
        uropodeG = eventail.getChild("uropode_g");
        uropodeD = eventail.getChild("uropode_d");

        nageoires = new ModelPart[3];
        for (int i = 0; i < 3; i++) {
            // Only the first three segments carry a swimmeret.
            nageoires[i] = abdomen[i].getChild("nageoire_" + i);
        }

        // Left and right legs alternate: even indices are left, odd indices are right.
        pattes = new ModelPart[6];
        for (int i = 0; i < 3; i++) {
            pattes[i * 2] = corps.getChild("patte_g" + i);
            pattes[i * 2 + 1] = corps.getChild("patte_d" + i);
        }
    }

    public static LayerDefinition creer() {
        return GeometrieCrevette.creer();
    }

    @Override
    public ModelPart root() {
        return racine;
    }

    @Override
    public void setupAnim(Crevette crevette, float pas, float amplitude,
                          float age, float lacet, float tangage) {
        // Every += below depends on this reset; without it, the offsets would add up frame after
        // frame.
        racine.getAllParts().forEach(ModelPart::resetPose);

        // The entity id shifts each phase so that shrimps nearby do not move in step.
        float id = crevette.getId() * 0.37f;
        // vif reaches 1 at an amplitude of 0.4 or more. At 0.2 it is 0.5, which gives the abdomen
        // a frequency of 1.05 and a swing of 0.10.
        float vif = Mth.clamp(amplitude * 2.5f, 0f, 1f);

        // L'onde se propage le long des segments chaînés de l'abdomen.
        corps.xRot += Mth.sin(age * 0.60f + id) * 0.04f;
        for (int i = 0; i < abdomen.length; i++) {
            // A lag of 0.45 per segment sends the wave toward the tail. The fan's lag of 2.9 comes
            // a little after the last segment's 2.25.
            abdomen[i].xRot += Mth.sin(age * (0.60f + vif * 0.90f)
                    + id - i * 0.45f) * (0.04f + vif * 0.12f);
        }
        eventail.xRot += Mth.sin(age * (0.60f + vif * 0.90f)
                + id - 2.9f) * (0.12f + vif * 0.20f);
        float evase = Mth.sin(age * 0.50f + id) * 0.06f;
        uropodeG.yRot += evase;
        uropodeD.yRot -= evase;

        // Phase décalée pour chaque nageoire et chaque patte.
        for (int i = 0; i < nageoires.length; i++) {
            nageoires[i].xRot += Mth.sin(age * 2.40f + id + i * 0.90f) * 0.50f;
        }
        // The 0.8 phase step runs along the interleaved left and right list.
        for (int i = 0; i < pattes.length; i++) {
            pattes[i].xRot += Mth.sin(age * 1.80f + id + i * 0.80f) * 0.25f;
        }

        float balance = Mth.sin(age * 0.22f + id) * 0.04f;
        antenneG.yRot += balance;
        antenneD.yRot -= balance;
        flagelleG.xRot += Mth.sin(age * 0.35f + id) * 0.05f;
        flagelleD.xRot += Mth.sin(age * 0.35f + id + 1.3f) * 0.05f;
        flagelleG.yRot += Mth.sin(age * 0.28f + id) * 0.04f;
        flagelleD.yRot -= Mth.sin(age * 0.28f + id + 0.7f) * 0.04f;
    }
}
