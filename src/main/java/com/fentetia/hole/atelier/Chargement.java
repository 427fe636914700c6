package com.fentetia.hole.atelier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** Attente du chargement des chunks autour d'une position. */
final class Chargement {
    private Chargement() {}

    /** Fait avancer le chargement des chunks et attend qu'ils soient
     *  entity-ticking. True si tout est tickant autour de la position
     *  (cx0..cx1, cz0..cz1 en chunks relatifs). Courte pause quand il
     *  n'y a plus de tâche en attente. */
    static boolean pret(ServerLevel n, BlockPos b, int cx0, int cx1, int cz0, int cz1) {
        // Blocks the calling thread for at most 4 seconds of wall-clock time.
        long fin = System.nanoTime() + 4_000_000_000L; // 4 s max
        while (System.nanoTime() < fin) {
            if (tous(n, b, cx0, cx1, cz0, cz1)) {return true;}
            // Advances chunk loading and then drains every queued task. It sleeps 2 ms only when
            // no task ran, to avoid a busy spin.
            n.getChunkSource().tick(() -> true, false);
            boolean travail = false;
            while (n.getChunkSource().pollTask()) {travail = true;}
            if (!travail) {
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops waiting. The final check below still
                    // decides the result.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return tous(n, b, cx0, cx1, cz0, cz1);
    }

    private static boolean tous(ServerLevel n, BlockPos b, int cx0, int cx1, int cz0, int cz1) {
        // every chunk in range must be entity-ticking.
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                // + binds tighter than <<, so this is the origin of the chunk offset by cx. For
                // example, x=37 with cx=-1 gives (2-1)<<4 = 16.
                int x = (b.getX() >> 4) + cx << 4;
                int z = (b.getZ() >> 4) + cz << 4;
                if (!n.isPositionEntityTicking(new BlockPos(x, b.getY(), z))) {
                    return false;
                }
            }
        }
        return true;
    }
}
