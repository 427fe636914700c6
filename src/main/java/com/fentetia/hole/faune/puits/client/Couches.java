package com.fentetia.hole.faune.puits.client;

import com.fentetia.hole.client.BoitesPlates;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/** Assemblage des couches de modèle à partir des tables de géométrie (partagé). */
final class Couches {
    private Couches() {}

    /**
     * Parts are built in array order, so each parent must come earlier in noms than its children.
     * An unknown parent makes defs.get return null and the call fails. The empty name stands for
     * the mesh root.
     */
    static LayerDefinition creer(String[] noms, String[] parents, float[][][] boites,
                                 float[][] poses, int l, int h) {
        MeshDefinition mesh = new MeshDefinition();
        Map<String, PartDefinition> defs = new HashMap<>();
        defs.put("", mesh.getRoot());
        for (int i = 0; i < noms.length; i++) {
            CubeListBuilder b = CubeListBuilder.create();
            BoitesPlates.ajouterTout(b, boites[i]);
            float[] o = poses[i];
            defs.put(noms[i], defs.get(parents[i])
                    .addOrReplaceChild(noms[i], b, PartPose.offsetAndRotation(
                            o[0], o[1], o[2], o[3], o[4], o[5])));
        }
        return LayerDefinition.create(mesh, l, h);
    }

    /** Récupère les parties d'une racine en arbre, indexées par le nom attendu par {@code getChild}. */
    static Map<String, ModelPart> parties(ModelPart racine, String[] noms, String[] parents) {
        // Same ordering rule as creer, and the names must match the ones used there.
        Map<String, ModelPart> p = new HashMap<>();
        p.put("", racine);
        for (int i = 0; i < noms.length; i++) {
            p.put(noms[i], p.get(parents[i]).getChild(noms[i]));
        }
        return p;
    }

    /** Rapproche {@code x} de {@code cible} dans le rapport {@code k} (lissage par image). */
    static float vers(float x, float cible, float k) {
        // k = 0 keeps x and k = 1 jumps to cible; x = 0, cible = 1, k = 0.2 gives 0.2.
        return x + (cible - x) * k;
    }
}
