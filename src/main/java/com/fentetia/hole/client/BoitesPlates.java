package com.fentetia.hole.client;

import java.util.EnumSet;

import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.core.Direction;

/**
 * Construction qui omet les faces invisibles des boîtes d'un modèle.
 */
public final class BoitesPlates {

    private BoitesPlates() {
    }

    private static final Direction[] MIN = {Direction.WEST, Direction.DOWN, Direction.NORTH};
    private static final Direction[] MAX = {Direction.EAST, Direction.UP, Direction.SOUTH};
    /**
     * Tolerance for the float plane and extent comparisons below.
     */
    private static final float EPS = 0.0001F;

    /**
     * Ajoute au builder les boîtes décrites, en omettant les faces invisibles
     * (faces plates à épaisseur nulle, ou faces masquées par une autre boîte).
     */
    public static void ajouterTout(CubeListBuilder b, float[][] boites) {
        for (int i = 0; i < boites.length; i++) {
            float[] c = boites[i];
            b.texOffs((int) c[0], (int) c[1]);
            // An inflated box keeps all six faces and is never culled.
            if (c[8] != 0f) {
                b.addBox(c[2], c[3], c[4], c[5], c[6], c[7], new CubeDeformation(c[8]));
                continue;
            }
            EnumSet<Direction> faces = EnumSet.allOf(Direction.class);
            // Faces plates : une boîte d'épaisseur nulle le long d'un axe n'a d'une
            // face utile que la positive (la négative est identique, sens opposé).
            for (int ax = 0; ax < 3; ax++)
                if (c[5 + ax] == 0f) faces.remove(MIN[ax]);
            // Faces masquées par une autre boîte adjacente coplanaire et couvrante
            // (les coplanaires identiques sont départagées par l'indice).
            for (int ax = 0; ax < 3; ax++)
                for (int e = 0; e < 2; e++) {
                    Direction f = e == 0 ? MIN[ax] : MAX[ax];
                    if (!faces.contains(f)) continue;
                    // The min face lies at the origin and the max face at origin + size on this
                    // axis.
                    float plan = c[2 + ax] + (e == 0 ? 0f : c[5 + ax]);
                    for (int j = 0; j < boites.length; j++)
                        if (j != i && couvre(boites[j], c, ax, e, plan, j < i)) {
                            faces.remove(f);
                            break;
                        }
                }
            b.addBox(c[2], c[3], c[4], c[5], c[6], c[7], faces);
        }
    }

    private static boolean couvre(float[] b, float[] m, int ax, int e, float plan, boolean avant) {
        float d = b[8];
        // Box b's extent includes its inflation d on both sides.
        float bMin = b[2 + ax] - d, bMax = b[2 + ax] + b[5 + ax] + d;
        // A flat, uninflated box has one plane that serves for either side.
        boolean plateB = b[5 + ax] == 0f && d == 0f;
        float bFace = plateB ? bMin : (e == 0 ? bMin : bMax);
        if (Math.abs(bFace - plan) > EPS) return false;
        // m's face must fit inside b's extent on both other axes.
        for (int k = 0; k < 3; k++) if (k != ax)
            if (m[2 + k] < b[2 + k] - d - EPS || m[2 + k] + m[5 + k] > b[2 + k] + b[5 + k] + d + EPS)
                return false;
        boolean egales = true;
        for (int k = 0; k < 3; k++) if (k != ax)
            if (Math.abs(m[2 + k] - (b[2 + k] - d)) > EPS
                    || Math.abs(m[2 + k] + m[5 + k] - (b[2 + k] + b[5 + k] + d)) > EPS)
                egales = false;
        // A strictly larger covering face always hides m's face. An identical one hides it only
        // when b comes first.
        return !egales || avant;
    }
}
