/*
 * Generates strata-12 chunks, taking every block from the active TerrainStrate12, or filling the
 * whole height with ROCHE when no terrain is active. remplir writes columns straight into chunk
 * sections: cuve columns below y 292 and the terrain band from 292 up. It then scatters lichen and
 * schedules acid-source ticks under each bec, and finally recounts sections and primes heightmaps.
 * getBaseHeight and getBaseColumn answer from the same column data without touching a chunk.
 * fillFromNoise adds journals and scenes on top of the terrain only when a terrain is active, and
 * the scene per terrain is held in a static cache.
 */
package com.fentetia.hole.strate12;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate11.TerrainStrate11;

import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.ticks.ScheduledTick;

/**
 * Générateur de chunks de la strate 12 : le terrain vient entièrement de la
 * {@link TerrainStrate12} active. Sans terrain actif, la strate entière est de roche.
 * <p>
 *   Sous la bande, pierre et acide sont posés depuis les colonnes des {@link Cuves} ;
 *   au-dessus, depuis la bande du terrain. Les becs reçoivent un tick de source d'acide.
 * </p>
 */
public class GenerateurStrate12 extends ChunkGenerator {

    /**
     * The codec persists only the biome source, so the terrain is never serialized with the
     * generator and is always read from TerrainStrate12.actuel() at generation time.
     */
    public static final MapCodec<GenerateurStrate12> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(c -> c.biomeSource)
            ).apply(instance, instance.stable(GenerateurStrate12::new)));

    /** Cache de la scène : recalculée seulement quand le terrain change. */
    private static TerrainStrate12 sitePour;
    /**
     * Shared by every generator instance and thread, and read and written only inside the
     * synchronized site method.
     */
    private static ScenesStrate.Site site;

    /** Scène de ce terrain, mise en cache. */
    public static synchronized ScenesStrate.Site site(TerrainStrate12 t) {
        // The test compares identity, so a different terrain object rebuilds the scene even if it
        // is equal, while repeated chunks of the same terrain reuse it.
        if (t != sitePour) {
            site = SitesStrates.s12(t);
            sitePour = t;
        }
        return site;
    }

    public GenerateurStrate12(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat,
                                                        StructureManager structures, ChunkAccess chunk) {
        // Terrain is written first so that the journals and scenes placed afterwards land on
        // finished blocks; all work is synchronous and the future is already completed.
        remplir(chunk);
        if (TerrainStrate12.actuel() != null) {
            JournauxAventuriers.genererDansChunk(chunk, 12, etat);
            ScenesStrate.genererDansChunk(chunk, 12, site(TerrainStrate12.actuel()),
                    TerrainStrate12.actuel(), etat);
        }
        // Sans terrain actif : ni journaux ni scènes.
        return CompletableFuture.completedFuture(chunk);
    }

    /** Pose le terrain du chunk : colonnes des cuves sous la bande, bande au-dessus. */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate12 t = TerrainStrate12.actuel();
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        int bas = chunk.getMinBuildHeight();
        int haut = chunk.getMaxBuildHeight() - 1;
        if (t == null) {
            // Sans terrain actif : roche pleine.
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    for (int y = bas; y <= haut; y++) poser(chunk, lx, y, lz, Strate12.ROCHE.get().defaultBlockState());
                }
            }
        } else {
            // One band batch is fetched for the chunk's full 16x16 footprint and reused for every
            // column and height below.
            TerrainStrate11.Lot l = t.lotBande(x0, z0, x0 + 15, z0 + 15);
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    int x = x0 + lx;
                    int z = z0 + lz;
                    // The column is indexed by y + 64, so index 0 is y -64 and index 355 is y 291,
                    // the last height taken from the cuves.
                    BlockState[] c = t.cuves.colonne(x, z);
                    for (int y = bas; y <= haut; y++) {
                        // Heights under -64 receive nothing, and poser skips null or air entries,
                        // so those cells keep whatever the section already held.
                        if (y >= 292) poser(chunk, lx, y, lz, t.bande(l, x, y, z));
                        else if (y >= -64) poser(chunk, lx, y, lz, c[y + 64]);
                    }
                }
            }
            // Lichen has to run after the fill, since it only goes into cells that are still air
            // next to rock.
            lichen(chunk, x0, z0);
            // Chaque bec descend à travers l'acide non-source, puis y programme un tick de source.
            for (int[] e : t.cuves.becsDans(x0, z0)) {
                // Each bec entry is used as world x, world z and a y. For example, with e[2] = 100
                // and non-source acid at 98 and 97 but not at 96, the scan starts at 99, steps to
                // 98 and then 97, and schedules the tick at 97. It never goes below -63.
                int y = e[2] - 1;
                while (y > -63 && chunk.getBlockState(new BlockPos(e[0], y - 1, e[1])).is(Acide.BLOC.get())
                        && !chunk.getBlockState(new BlockPos(e[0], y - 1, e[1])).getFluidState().isSource()) y--;
                chunk.getFluidTicks().schedule(new ScheduledTick<>(Acide.SOURCE.get(), new BlockPos(e[0], y, e[1]), 0, 0));
            }
        }
        // Runs after every direct section write, lichen included, so that block counts and the two
        // worldgen heightmaps match the final contents.
        for (LevelChunkSection section : chunk.getSections()) section.recalcBlockCounts();
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG,
                Heightmap.Types.WORLD_SURFACE_WG));
    }

    /**
     * Lichen luminescent posé dans l'air contre la roche ou la roche moussue.
     * Déterministe par chunk.
     */
    private static void lichen(ChunkAccess chunk, int x0, int z0) {
        // The seed depends only on the chunk origin, so regenerating a chunk scatters the same
        // lichen.
        Random r = new Random(x0 * 341873128712L + z0 * 132897987541L + 19529L);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 360; i++) {
            // Local x and z stay within 1 to 14, so all six neighbours of a candidate fall inside
            // this chunk. y ranges from -60 to 289.
            int lx = 1 + r.nextInt(14);
            int lz = 1 + r.nextInt(14);
            int y = -60 + r.nextInt(350);
            p.set(x0 + lx, y, z0 + lz);
            // Of the 360 random tries, only air cells are kept, and each one gets a single lichen
            // facing the first direction, in Direction.values() order, where rock or mossy rock
            // touches it.
            if (!chunk.getBlockState(p).isAir()) continue;
            for (Direction d : Direction.values()) {
                BlockState v = chunk.getBlockState(p.relative(d));
                if (v.is(Strate12.ROCHE.get()) || v.is(Strate12.MOUSSUE.get())) {
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    section.setBlockState(lx, y & 15, lz, Strate12.lichen(d), false);
                    break;
                }
            }
        }
    }

    private static void poser(ChunkAccess chunk, int lx, int y, int lz, BlockState b) {
        // Null and air are both skipped, so an empty column entry never overwrites anything.
        if (b == null || b.isAir()) return;
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(lx, y & 15, lz, b, false);
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat,
                             BiomeManager biomes, StructureManager structures,
                             ChunkAccess chunk, GenerationStep.Carving etape) {
        // Aucun carver.
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat, ChunkAccess chunk) {
        // Surface déjà posée par remplir.
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // Aucun spawn initial.
    }

    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome, StructureManager structures,
                                                                       MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste = super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is handed back unchanged, without building a filtered copy.
        if (liste.isEmpty()) return liste;
        // Keeps only spawners whose entity type is registered under the "fentetia_hole" namespace.
        return WeightedRandomList.create(
                liste.unwrap().stream()
                .filter(spawner -> "fentetia_hole"
                        .equals(BuiltInRegistries.ENTITY_TYPE.getKey(spawner.type).getNamespace()))
                .toList());
    }

    @Override
    public int getGenDepth() {
        // With the minimum of -64, a depth of 400 spans y -64 through 335.
        return 400;
    }

    @Override
    public int getSeaLevel() {
        return -64;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate12 t = TerrainStrate12.actuel();
        // With no terrain the chunk is solid rock, so the top of the build height is reported.
        if (t == null) return niveau.getMaxBuildHeight();
        // Hauteur lue dans la colonne des cuves, sous la bande.
        BlockState[] c = t.cuves.colonne(x, z);
        // The scan starts no higher than 291, so the band above is ignored and heights come from
        // the cuves alone. For example, if the highest block matching the heightmap's opacity test
        // is at y 120, the method returns 121.
        for (int y = Math.min(niveau.getMaxBuildHeight() - 1, 291);
             y >= niveau.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(c[y + 64])) return y + 1;
        }
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate12 t = TerrainStrate12.actuel();
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        // This mirrors remplir's split at 292, but unlike poser it keeps air entries, so the
        // column also records the empty cells.
        BlockState[] c = t == null ? null : t.cuves.colonne(x, z);
        // The band batch here covers just this single column.
        TerrainStrate11.Lot l = t == null ? null : t.lotBande(x, z, x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = t == null ? Strate12.ROCHE.get().defaultBlockState()
                    : y >= 292 ? t.bande(l, x, y, z)
                    : c[y + 64];
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (t == null) return;
        Cuves c = t.cuves;
        // Gives the cuve column under the player, whose radius, floor and vault are shown next to
        // the cuve origin and the bouche coordinates.
        Cuves.Col k = c.col(pos.getX(), pos.getZ());
        info.add(String.format("Strate 12: cuves %.0f %.0f  r %.1f  sol %d voute %d"
                        + "  bouche %.0f %.0f",
                c.ox, c.oz, k.r, k.sol, k.voute, c.bx, c.bz));
    }
}
