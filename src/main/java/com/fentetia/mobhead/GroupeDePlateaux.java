/*
 * Recognises a lone 2 by 2 square of PlateauAffrontementBlock blocks that is not part of a
 * complete AreneAffrontement. trouver rules out arena plateaux first, then flood-fills through
 * horizontally adjacent plateaux on the same Y. It gives up as soon as more than four are
 * connected. A group is returned only when exactly four plateaux span a 2 by 2 box, with the
 * minimum X/Z corner as origin.
 */
package com.fentetia.mobhead;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** Carré isolé de 2 × 2 plateaux, en dehors de toute arène complète. */
public record GroupeDePlateaux(BlockPos origine) {
    public static final int TAILLE = 2;

    public boolean contient(BlockPos pos) {
        int dx = pos.getX() - origine.getX();
        int dz = pos.getZ() - origine.getZ();
        return pos.getY() == origine.getY() && dx >= 0 && dx < TAILLE && dz >= 0 && dz < TAILLE;
    }

    @Nullable
    public static GroupeDePlateaux trouver(Level niveau, BlockPos pos) {
        if (!(niveau.getBlockState(pos).getBlock() instanceof PlateauAffrontementBlock)) return null;
        if (AreneAffrontement.trouver(niveau, pos) != null) return null; // plateau d'une arène

        Set<BlockPos> vus = new HashSet<>();
        ArrayDeque<BlockPos> file = new ArrayDeque<>();
        // Positions are copied with immutable before entering the queue and set, since a mutable
        // position could change after being stored.
        file.add(pos.immutable());
        int minX = pos.getX(), maxX = pos.getX(), minZ = pos.getZ(), maxZ = pos.getZ();
        int y = pos.getY();
        while (!file.isEmpty()) {
            BlockPos cas = file.removeFirst();
            // The same block can be queued twice from two neighbours before it is visited, so
            // duplicates are skipped here.
            if (!vus.add(cas)) continue;
            // Stopping at the fifth plateau bounds the fill on large fields and rejects any
            // cluster bigger than the square.
            if (vus.size() > 4) return null;
            minX = Math.min(minX, cas.getX()); maxX = Math.max(maxX, cas.getX());
            minZ = Math.min(minZ, cas.getZ()); maxZ = Math.max(maxZ, cas.getZ());
            for (Direction face : Direction.Plane.HORIZONTAL) {
                BlockPos voisin = cas.relative(face);
                if (voisin.getY() == y && niveau.getBlockState(voisin).getBlock() instanceof PlateauAffrontementBlock
                        && !vus.contains(voisin)) {
                    file.add(voisin.immutable());
                }
            }
        }
        // Four blocks with an X span of 1 and a Z span of 1 can only be the full 2 by 2 square.
        // For example, an L of three plus a fourth block two away is rejected by the span test.
        if (vus.size() == 4 && maxX - minX == 1 && maxZ - minZ == 1) {
            return new GroupeDePlateaux(new BlockPos(minX, y, minZ));
        }
        return null;
    }
}
