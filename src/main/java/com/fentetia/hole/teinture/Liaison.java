package com.fentetia.hole.teinture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Liaison des blocs relies: pour une face donnee, indique quels voisins dans le plan de
 * cette face portent le meme bloc.
 */
public final class Liaison {
    private Liaison() {}

    /** Vrai pour les verres et vitres teints du mod. */
    public static boolean estVerre(BlockState etat) {
        // Matches on the registry path only, so any block whose path has one of these prefixes
        // counts; the sets register theirs as "hole_verre_<name>" and "hole_vitre_<name>".
        String chemin = BuiltInRegistries.BLOCK.getKey(etat.getBlock()).getPath();
        return chemin.startsWith("hole_verre_") || chemin.startsWith("hole_vitre_");
    }

    /**
     * One bit per neighbour, so a mask fits in 0 to 255; left and top together give 1 | 4 = 5.
     */
    public static final int GAUCHE = 1;
    public static final int DROITE = 2;
    public static final int HAUT = 4;
    public static final int BAS = 8;
    public static final int HAUT_GAUCHE = 16;
    public static final int HAUT_DROITE = 32;
    public static final int BAS_GAUCHE = 64;
    public static final int BAS_DROITE = 128;

    /** Vecteurs "droite" et "bas" de chaque face, en axes monde, indexes par Direction. */
    public static final int[][] DROITE_V = {
            { 1, 0,  0}, {1, 0, 0}, {-1, 0, 0}, {1, 0, 0}, {0, 0, 1}, {0, 0, -1}
    };
    /**
     * Rows follow Direction order DOWN, UP, NORTH, SOUTH, WEST, EAST, since masque reads them by
     * face.ordinal(); on NORTH, right is -X and down is -Y.
     */
    public static final int[][] BAS_V = {
            {0, 0, -1}, {0, 0, 1}, {0, -1, 0}, {0, -1, 0}, {0, -1, 0}, {0, -1, 0}
    };

    /** Coin d'origine de chaque face, indexe par Direction. */
    public static final float[][] ORIGINE = {
            {0.0F, 0.0F, 1.0F}, {0.0F, 1.0F, 0.0F}, {1.00F, 1.00F, 0.00F},
            {0.0F, 1.0F, 1.0F}, {0.0F, 1.0F, 0.0F}, {1.00F, 1.00F, 1.00F}
    };

    /** Masque des huit voisins, dans le plan de la face donnee, qui portent le meme bloc. */
    public static int masque(BlockGetter lecteur, BlockPos position, BlockState etat, Direction face) {
        int[] droite = DROITE_V[face.ordinal()];
        int[] bas = BAS_V[face.ordinal()];
        int masque = 0;
        if (meme(lecteur, position, etat, -droite[0], -droite[1], -droite[2])) masque |= GAUCHE;
        if (meme(lecteur, position, etat, droite[0], droite[1], droite[2])) masque |= DROITE;
        if (meme(lecteur, position, etat, -bas[0], -bas[1], -bas[2])) masque |= HAUT;
        if (meme(lecteur, position, etat, bas[0], bas[1], bas[2])) masque |= BAS;
        // Diagonals add both offsets: on NORTH, top-left is -right - down = (1, 1, 0).
        if (meme(lecteur, position, etat, -droite[0] - bas[0], -droite[1] - bas[1], -droite[2] - bas[2])) masque |= HAUT_GAUCHE;
        if (meme(lecteur, position, etat, droite[0] - bas[0], droite[1] - bas[1], droite[2] - bas[2])) masque |= HAUT_DROITE;
        if (meme(lecteur, position, etat, -droite[0] + bas[0], -droite[1] + bas[1], -droite[2] + bas[2])) masque |= BAS_GAUCHE;
        if (meme(lecteur, position, etat, droite[0] + bas[0], droite[1] + bas[1], droite[2] + bas[2])) masque |= BAS_DROITE;
        return masque;
    }

    private static boolean meme(BlockGetter lecteur, BlockPos position, BlockState etat, int dx, int dy, int dz) {
        // Compares blocks, not states, so neighbours with different properties still count.
        return lecteur.getBlockState(position.offset(dx, dy, dz)).getBlock() == etat.getBlock();
    }
}
