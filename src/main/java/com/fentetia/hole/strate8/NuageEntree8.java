/*
 * Fills in missing cloud blocks around the well-8 hole in strata 7. A chunk that loads on the
 * server close enough to the hole has its position queued. Each server tick then takes up to four
 * queued chunks and repairs them. A repair sets cloud blocks into air cells where the computed
 * terrain expects cloud, and it skips any chunk that already contains cloud.
 */
package com.fentetia.hole.strate8;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate7.TerrainStrate7;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Complete le nuage du puits 8 : quand un chunk proche de son trou se charge
 * dans la strate 7, il est mis en file, puis ses airs la ou le terrain attend
 * du nuage en recoivent, quelques chunks par tic serveur.
 */
@EventBusSubscriber(modid = "fentetia")
public final class NuageEntree8 {

    /**
     * Holds the packed chunk positions that are waiting for repair. Every access is synchronized
     * on the deque. A chunk that loads twice is queued twice, but the second repair finds cloud
     * and stops.
     */
    private static final ArrayDeque<Long> FILE = new ArrayDeque<>();

    private NuageEntree8() {
    }

    @SubscribeEvent
    public static void charge(ChunkEvent.Load event) {
        // Ignores client levels and every dimension other than strata 7.
        if (!(event.getLevel() instanceof ServerLevel niveau) || !Strates.estS7(niveau)) {
            return;
        }
        ChunkPos chunk = event.getChunk().getPos();
        TerrainStrate7 terrain = TerrainStrate7.actuel();
        if (terrain != null && proche(terrain, chunk)) {
            synchronized (FILE) {
                FILE.add(chunk.toLong());
            }
        }
    }

    /**
     * Finds the point of the chunk closest to the hole by clamping the hole centre into the
     * chunk's block rectangle. For example, with the hole at x = 100 and a chunk spanning 0 to 15,
     * x becomes 15. The chunk counts as close when that point lies within the margin.
     */
    static boolean proche(TerrainStrate7 terrain, ChunkPos chunk) {
        double marge = Entree8.pic(292.0) + 8.0 + 2.0;
        double x = Math.max(chunk.getMinBlockX(), Math.min(terrain.trou8X, chunk.getMaxBlockX()));
        double z = Math.max(chunk.getMinBlockZ(), Math.min(terrain.trou8Z, chunk.getMaxBlockZ()));
        return Math.hypot(x - terrain.trou8X, z - terrain.trou8Z) < marge;
    }

    @SubscribeEvent
    public static void tic(ServerTickEvent.Post event) {
        ServerLevel niveau = event.getServer().getLevel(Strates.STRATE_7);
        TerrainStrate7 terrain = TerrainStrate7.actuel();
        // At most four chunks are handled per tick, so the block scans spread over several ticks.
        for (int i = 0; i < 4; i++) {
            Long cle;
            synchronized (FILE) {
                cle = FILE.poll();
            }
            // A missing level or terrain ends the tick. In that case the key already polled is
            // dropped and not re-queued.
            if (cle == null || niveau == null || terrain == null) {
                return;
            }
            ChunkPos pos = new ChunkPos(cle);
            // getChunkNow returns null for a chunk that is no longer loaded, and its key is then
            // discarded.
            LevelChunk chunk = niveau.getChunkSource().getChunkNow(pos.x, pos.z);
            if (chunk != null) {
                int nd = reparer(niveau, terrain, chunk);
                HoleMod.LOGGER.debug("[Hole] nuage du puits 8 : chunk {} {} -> {} blocs",
                        pos.x, pos.z, nd);
            }
        }
    }

    public static int reparer(ServerLevel niveau, TerrainStrate7 terrain, LevelChunk chunk) {
        BlockState nuage = TerrainStrate7.nuage();
        int sol = -64;
        BlockPos.MutableBlockPos scan = new BlockPos.MutableBlockPos();
        int x0 = chunk.getPos().getMinBlockX();
        int z0 = chunk.getPos().getMinBlockZ();
        // passe 1 : lecture seule, on collecte les airs a boucher
        List<BlockPos> poser = new ArrayList<>();
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = x0 + dx;
                int z = z0 + dz;
                double rho = Math.hypot(x - terrain.trou8X, z - terrain.trou8Z);
                // Only columns closer than 52 blocks to the hole's axis are scanned.
                if (rho >= 52.0) {
                    continue;
                }
                TerrainStrate7.Colonne colonne = null;
                for (int y = sol; y <= -36; y++) {
                    // Only the heights that nuageFond accepts for this distance, from -64 to -36,
                    // are examined.
                    if (!Entree8.nuageFond(y, rho, y + 356)) {
                        continue;
                    }
                    BlockState etat = chunk.getBlockState(scan.set(x, y, z));
                    if (etat.is(nuage.getBlock())) {
                        // du nuage est deja present : rien a faire pour ce chunk
                        return 0;
                    }
                    if (!etat.isAir()) {
                        continue;
                    }
                    // The column is computed at most once per x/z, and only when an air cell
                    // actually needs checking.
                    if (colonne == null) {
                        colonne = terrain.colonne(x, z);
                    }
                    if (terrain.bloc(colonne, y).is(nuage.getBlock())) {
                        // immutable() copies the position, because scan is reused on every
                        // iteration.
                        poser.add(scan.immutable());
                    }
                }
            }
        }
        // passe 2 : boucher
        for (BlockPos pos : poser) {
            // UPDATE_CLIENTS sends the change to players without triggering neighbour updates.
            niveau.setBlock(pos, nuage, Block.UPDATE_CLIENTS);
        }
        return poser.size();
    }

    @SubscribeEvent
    public static void arret(ServerStoppedEvent event) {
        synchronized (FILE) {
            // The queue is static, so it is emptied on shutdown to keep old keys from reaching a
            // later server in the same process.
            FILE.clear();
        }
    }
}
