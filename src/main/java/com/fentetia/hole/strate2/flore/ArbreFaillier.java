/*
 * Derives a small tree from a seed as a list of local block offsets, using only the melange hash,
 * so the same seed gives the same tree. etat maps each entry type to a block state. pousser checks
 * the trunk cells before writing anything, then places logs and leaves only over cells that allow
 * them, so blocks already standing in the crown survive. testPousse builds a scene with a chest
 * and a wall inside the crown, grows the tree, and reports the outcome as a string.
 */
package com.fentetia.hole.strate2.flore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** L'arbre faillier : un tronc court et une boule de feuillage tracée à la
 *  main, quelques feuilles portant un fruit. */
public final class ArbreFaillier {

    /**
     * Type codes stored as the fourth element of each forme entry.
     */
    public static final int BUCHE = 0, FEUILLE = 1, FRUIT = 2;
    public static final int RAYON = 2;
    /**
     * A 4-log trunk puts the top leaf at offset 6, so the tree spans 7 layers.
     */
    public static final int HAUTEUR_MAX = 7;

    private ArbreFaillier() {}

    /** Positions locales [dx, dy, dz, type] de l'arbre, tronc compris. */
    public static List<int[]> forme(long graine) {
        List<int[]> l = new ArrayList<>();
        long h = melange(graine);
        // The lowest hash bit picks a 3- or 4-log trunk.
        int tronc = 3 + (int) (h & 1);      // 3 à 4 blocs
        for (int y = 0; y < tronc; y++) l.add(new int[] {0, y, 0, BUCHE});
        int haut = tronc;
        // Feuillage : une boule irrégulière arrondie en haut
        for (int dy = -1; dy <= 1; dy++) {
            // Layers haut-1 and haut are 5×5, and the layer above is 3×3.
            int r = dy == 1 ? 1 : RAYON;
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Layer haut-1 is the top log, so its centre stays a log.
                    if (dx == 0 && dz == 0 && dy < 0) continue;   // le tronc passe
                    // Each cell gets its own hash, so the corner choice and the fruit choice are
                    // reproducible per position.
                    long g = melange(h + dx * 31L + dy * 977L + dz * 7919L);
                    boolean coin = Math.abs(dx) == r && Math.abs(dz) == r;
                    // Radius-1 corners are dropped every time. Radius-2 corners are kept only when
                    // g&3 is 0, that is, one in four.
                    if (coin && (r == 1 || (g & 3) != 0)) continue;   // bord dévoré
                    if (dy == 1 && (dx != 0 || dz != 0) && coin) continue;   // pas de clocher carré
                    boolean dessous = dy == -1;
                    // Only the lowest layer can bear fruit. g>>>8 is non-negative, so the
                    // remainder lies in 0..99, about a 34% chance.
                    int type = dessous && (g >>> 8) % 100 < 34 ? FRUIT : FEUILLE;
                    l.add(new int[] {dx, haut + dy, dz, type});
                }
            }
        }
        // Le dessus de la boule, toujours de feuilles
        l.add(new int[] {0, haut + 2, 0, FEUILLE});
        // Deux fruits sous le houppier
        for (int k = 0; k < 2; k++) {
            long g = melange(h + 4241L * (k + 1));
            // dx and dz start in -1..2, and (0, 0) becomes dx 1. dx is then doubled and clamped to
            // -2, 0 or 2, and dz to -1..1. For example, g&3 = 3 gives dx 2, then 4, clamped to 2.
            // The fruit stays off the trunk column, and the two fruits can land on the same cell.
            int dx = (int) (g & 3) - 1, dz = (int) (g >>> 2 & 3) - 1;
            if (dx == 0 && dz == 0) dx = 1;
            dx = Math.max(-RAYON, Math.min(RAYON, dx * 2));
            dz = Math.max(-1, Math.min(1, dz));
            l.add(new int[] {dx, haut - RAYON, dz, FRUIT});
        }
        return l;
    }

    public static BlockState etat(int type) {
        if (type == BUCHE) {
            return FloreStrate2.BUCHE.get().defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS, Direction.Axis.Y);
        }
        // Leaves start at distance 1, with the fruit flag set only for the FRUIT type.
        BlockState b = FloreStrate2.FEUILLES.get().defaultBlockState()
                .setValue(LeavesBlock.DISTANCE, 1)
                .setValue(FeuillesFaillier.FRUIT, type == FRUIT);
        return b;
    }

    /** Pose l'arbre si la place du tronc est libre. */
    static boolean pousser(ServerLevel niveau, BlockPos pos, long graine) {
        List<int[]> f = forme(graine);
        for (int[] b : f) {   // d'abord vérifier
            BlockPos p = pos.offset(b[0], b[1], b[2]);
            // The base offset is exempt because it is overwritten anyway.
            if (b[3] == BUCHE && (b[0] != 0 || b[1] != 0 || b[2] != 0)
                    && !libre(niveau.getBlockState(p))) return false;
        }
        for (int[] b : f) {
            BlockPos p = pos.offset(b[0], b[1], b[2]);
            BlockState ici = niveau.getBlockState(p);
            boolean pousse = b[0] == 0 && b[1] == 0 && b[2] == 0;
            // Logs go over replaceable blocks or leaves, and leaves only over replaceable blocks,
            // so a chest or a wall stays. Flag 3 updates neighbours and clients.
            if (pousse || (b[3] == BUCHE ? libre(ici) : ici.canBeReplaced())) {
                niveau.setBlock(p, etat(b[3]), 3);
            }
        }
        return true;
    }

    static boolean libre(BlockState e) {
        return e.canBeReplaced() || e.is(BlockTags.LEAVES);
    }

    public static String testPousse(ServerLevel niveau, BlockPos pos) {
        // Sol et champ libre autour
        for (BlockPos q : BlockPos.betweenClosed(pos.offset(-4, -1, -4), pos.offset(4, 40, 4))) {
            niveau.setBlock(q, q.getY() < pos.getY() ? Blocks.DIRT.defaultBlockState()
                    : Blocks.AIR.defaultBlockState(), 2);
        }
        // Un coffre et un mur posés dans le feuillage de la graine 42
        // doivent rester en place après la pousse
        List<int[]> f = forme(42L);
        BlockPos coffre = null, mur = null;
        // The chest and the wall take the first two distinct non-log offsets of seed 42.
        for (int[] b : f) {
            if (b[3] == ArbreFaillier.BUCHE) continue;
            if (coffre == null) coffre = pos.offset(b[0], b[1], b[2]);
            else if (mur == null && !pos.offset(b[0], b[1], b[2]).equals(coffre))
                mur = pos.offset(b[0], b[1], b[2]);
        }
        if (coffre == null || mur == null) return "arbre S2 : pas de feuillage ECHEC";
        niveau.setBlock(coffre, net.minecraft.world.level.block.Blocks.CHEST.defaultBlockState(), 2);
        niveau.setBlock(mur, net.minecraft.world.level.block.Blocks.COBBLESTONE_WALL.defaultBlockState(), 2);

        boolean pousse = pousser(niveau, pos, 42L);
        boolean ok = pousse
                && niveau.getBlockState(coffre).is(net.minecraft.world.level.block.Blocks.CHEST)
                && niveau.getBlockState(mur).is(net.minecraft.world.level.block.Blocks.COBBLESTONE_WALL)
                && niveau.getBlockState(pos).is(BlockTags.LOGS);
        // Cleanup starts at pos height, so the dirt layer remains.
        for (BlockPos q : BlockPos.betweenClosed(pos.offset(-4, 0, -4), pos.offset(4, 40, 4))) {
            niveau.setBlock(q, Blocks.AIR.defaultBlockState(), 2);
        }
        return "arbre S2 pres d'un coffre et d'un mur : pousse=" + pousse
                + (ok ? " OK" : " ECHEC");
    }

    /** Mélange de bits (finaliseur de MurmurHash3), pas de Random. */
    static long melange(long h) {
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        h *= 0xc4ceb9fe1a85ec53L;
        return h ^ (h >>> 33);
    }
}
