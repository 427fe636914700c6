package com.fentetia.hole.atelier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Zone d'essai : pose de dalles d'appui et de piliers, memorisation des
 * blocs d'avant, effacement symetrique.
 */
final class ZoneS9 {
    private final ServerLevel level;
    /**
     * poses and avant line up by index: avant holds each block as it was before the matching pose.
     */
    private final List<BlockPos> poses = new ArrayList<>();
    private final List<BlockState> avant = new ArrayList<>();

    ZoneS9(ServerLevel level) {
        this.level = level;
    }

    /**
     * Premiere hauteur, depuis y0 et par pas de 4, ou l'air est libre sur
     * marge blocs dessus et dessous ; y0 sinon.
     */
    static int ciel(ServerLevel level, int x, int z, int y0, int marge) {
        // The chunk is loaded first so the block states read below are the real ones.
        level.getChunk(x >> 4, z >> 4);
        // Stopping at max height minus marge keeps y + marge under the build limit.
        for (int y = y0; y < level.getMaxBuildHeight() - marge; y += 4) {
            boolean libre = true;
            for (int t = -marge; t <= marge && libre; t++) {
                libre = level.getBlockState(new BlockPos(x, y + t, z)).isAir();
            }
            if (libre) return y;
        }
        // y0 comes back even when no clear spot was found.
        return y0;
    }

    void poser(BlockPos p, BlockState etat) {
        // The position is copied as immutable because callers may pass a mutable one that they
        // change later.
        poses.add(p.immutable());
        avant.add(level.getBlockState(p));
        level.setBlock(p, etat, Block.UPDATE_CLIENTS);
    }

    /** Dalle de pierre carree, un bloc sous le centre. */
    void dalle(BlockPos centre, int demi) {
        // The slab is 2*demi+1 blocks wide: demi 2 gives 5x5, 25 blocks.
        for (int a = -demi; a <= demi; a++) {
            for (int b = -demi; b <= demi; b++) {
                poser(centre.offset(a, -1, b),
                        Blocks.STONE.defaultBlockState());
            }
        }
    }

    void pilier(BlockPos pied, int hauteur) {
        for (int t = 0; t < hauteur; t++) {
            poser(pied.above(t), Blocks.STONE.defaultBlockState());
        }
    }

    /** Tout remet en place, dans l'ordre inverse. */
    void effacer() {
        // Undoing in reverse order means a position set twice gets back the state saved by its
        // first pose.
        for (int t = poses.size() - 1; t >= 0; t--) {
            level.setBlock(poses.get(t), avant.get(t), Block.UPDATE_CLIENTS);
        }
        poses.clear();
        avant.clear();
    }
}
