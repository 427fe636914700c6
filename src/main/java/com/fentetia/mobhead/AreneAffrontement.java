/*
 * Describes a duel field of 10 by 5 PlateauAffrontementBlock blocks on a single Y level, anchored
 * at its lowest X/Z corner and laid lengthwise along X or Z. trouver checks that the clicked block
 * is a plateau, then tries every corner that would place that block inside a complete rectangle,
 * first along X and then along Z. The two end rows of the length are the sides 0 and 1. sens and
 * cote turn a side into the direction it advances toward the other and the direction it backs
 * away. annoncer shows an action-bar message to nearby players.
 */
package com.fentetia.mobhead;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * Terrain d'affrontement : rectangle de 10 × 5 plateaux, orienté le long de X ou de Z.
 */
public record AreneAffrontement(BlockPos origine, boolean leLongDeX) {
    public static final int LONGUEUR = 10;
    public static final int LARGEUR = 5;
    public static final int ATTENTE_TICKS = 200;
    public static final int PAS_MARCHE = 40;
    public static final int DUREE_MAX = 1200;
    private static final float MARCHE_MAX = 4.5f;

    public int etendueX() { return this.leLongDeX ? LONGUEUR : LARGEUR; }

    public int etendueZ() { return this.leLongDeX ? LARGEUR : LONGUEUR; }

    /**
     * The origin is the minimum corner, so offsets must be non-negative; a block on another Y
     * level never counts.
     */
    public boolean contient(BlockPos pos) {
        int dx = pos.getX() - origine.getX();
        int dz = pos.getZ() - origine.getZ();
        return pos.getY() == origine.getY()
                && dx >= 0 && dz >= 0 && dx < this.etendueX() && dz < this.etendueZ();
    }

    /** Camp 0 sur le premier bord de la longueur, camp 1 sur le dernier, -1 ailleurs. */
    public int camp(BlockPos pos) {
        if (!this.contient(pos)) return -1;
        // u is the offset along the length. In an X-oriented arena at origin x=100, x=100 is side
        // 0, x=109 is side 1, and x=101 to 108 are neither.
        int u = this.leLongDeX ? pos.getX() - origine.getX() : pos.getZ() - origine.getZ();
        if (u == 0) return 0;
        if (u == LONGUEUR - 1) return 1;
        return -1;
    }

    /** Direction dans laquelle un camp avance vers l'autre. */
    public Direction sens(int camp) {
        // Side 0 sits at the low coordinate, so it advances toward +X (east) or +Z (south); side 1
        // moves the opposite way.
        if (this.leLongDeX) return camp == 0 ? Direction.EAST : Direction.WEST;
        return camp == 0 ? Direction.SOUTH : Direction.NORTH;
    }

    public Direction cote(int camp) { return this.sens(camp).getOpposite(); }

    public List<BlockPos> cases() {
        List<BlockPos> cases = new ArrayList<>(LONGUEUR * LARGEUR);
        for (int x = 0; x < this.etendueX(); x++) {
            for (int z = 0; z < this.etendueZ(); z++) cases.add(origine.offset(x, 0, z));
        }
        return cases;
    }

    @Nullable
    public static AreneAffrontement trouver(Level niveau, BlockPos pos) {
        if (!(niveau.getBlockState(pos).getBlock() instanceof PlateauAffrontementBlock)) return null;
        // Trying X first means a plateau layout that forms a complete rectangle in both
        // orientations always resolves as lengthwise along X.
        AreneAffrontement leLong = chercher(niveau, pos, true);
        return leLong != null ? leLong : chercher(niveau, pos, false);
    }

    @Nullable
    private static AreneAffrontement chercher(Level niveau, BlockPos pos, boolean leLongDeX) {
        int spanX = leLongDeX ? LONGUEUR : LARGEUR;
        int spanZ = leLongDeX ? LARGEUR : LONGUEUR;
        // Each candidate corner is offset back by dx and dz so that pos stays inside the
        // rectangle. The first complete candidate in dx-then-dz order wins, and up to 50 corners
        // are each checked against 50 blocks.
        for (int dx = 0; dx < spanX; dx++) {
            for (int dz = 0; dz < spanZ; dz++) {
                BlockPos origine = pos.offset(-dx, 0, -dz);
                if (complet(niveau, origine, spanX, spanZ)) return new AreneAffrontement(origine, leLongDeX);
            }
        }
        return null;
    }

    private static boolean complet(Level niveau, BlockPos origine, int spanX, int spanZ) {
        for (int x = 0; x < spanX; x++) {
            for (int z = 0; z < spanZ; z++) {
                if (!(niveau.getBlockState(origine.offset(x, 0, z)).getBlock() instanceof PlateauAffrontementBlock)) {
                    return false;
                }
            }
        }
        return true;
    }

    public void annoncer(ServerLevel niveau, Component message) {
        // The box is the single origin block grown by 8 in every direction, so it reaches players
        // near that corner rather than around the whole 10-block length. Passing true shows the
        // message in the action bar instead of chat.
        AABB zone = new AABB(origine).inflate(8.0);
        for (ServerPlayer joueur : niveau.getEntitiesOfClass(ServerPlayer.class, zone)) {
            joueur.displayClientMessage(message, true);
        }
    }
}
