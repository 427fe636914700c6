/*
 * Generates stratum 10 chunks. Each chunk is filled block by block from the static
 * TerrainStrate10.actuel(), or with solid ivory when no terrain is set. Inscriptions, journals
 * and, when a terrain exists, scenes are then added into the filled chunk. Height and column
 * queries read the same terrain, so they match the placed blocks. Carvers, surface building and
 * vanilla mob spawning are disabled, and spawn lists keep only this mod's entities. A static site
 * cache is shared by all instances.
 */
package com.fentetia.hole.strate10;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate9.TerrainStrate9;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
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

public class GenerateurStrate10 extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the terrain always comes from the static
     * TerrainStrate10.actuel().
     */
    public static final MapCodec<GenerateurStrate10> CODEC = RecordCodecBuilder.mapCodec(
            inst -> inst.group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
                    .apply(inst, inst.stable(GenerateurStrate10::new)));

    public GenerateurStrate10(BiomeSource biomeSource) { super(biomeSource); }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    /**
     * These two fields are a cache of the scene site for the last terrain instance. They are read
     * and written only inside the synchronized site method.
     */
    private static TerrainStrate10 sitePour;
    private static ScenesStrate.Site site;

    /**
     * Compares by identity, so the site is recomputed only when a different terrain object
     * appears.
     */
    private static synchronized ScenesStrate.Site site(TerrainStrate10 t) {
        if (t != sitePour) { site = SitesStrates.s10(t); sitePour = t; }
        return site;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat, StructureManager structures, ChunkAccess chunk) {
        // The terrain fill runs first, so blocks placed by the later passes are not overwritten by
        // it.
        remplir(chunk);
        Inscriptions.genererDansChunk(chunk, 10, etat);
        JournauxAventuriers.genererDansChunk(chunk, 10, etat);
        TerrainStrate10 t10 = TerrainStrate10.actuel();
        if (t10 != null) ScenesStrate.genererDansChunk(chunk, 10, site(t10), t10, etat);
        // All the work is done on the calling thread before an already completed future is
        // returned.
        return CompletableFuture.completedFuture(chunk);
    }

    public static void remplir(ChunkAccess chunk) {
        TerrainStrate10 t = TerrainStrate10.actuel();
        // Shifting by 4 gives the world coordinate of the chunk's corner; chunk x = −2 gives −32.
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        // haut is inclusive, one below the exclusive max build height.
        int bas = chunk.getMinBuildHeight(), haut = chunk.getMaxBuildHeight() - 1;
        if (t == null) {
            for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++)
                for (int y = bas; y <= haut; y++)
                    poser(chunk, lx, y, lz, Strate10.IVOIRE.get().defaultBlockState());
        } else {
            // The Lot is computed once for the whole 16×16 area and each Col once per column, then
            // both are reused for every y.
            TerrainStrate10.Lot l = t.lot(x0, z0, x0 + 15, z0 + 15);
            for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
                TerrainStrate9.Col c = t.t9.col(x0 + lx, z0 + lz);
                for (int y = bas; y <= haut; y++) {
                    poser(chunk, lx, y, lz, t.bloc(l, c, x0 + lx, y, z0 + lz));
                }
            }
            // Eggs are drawn after the terrain so they overwrite it. This happens only when a
            // terrain exists.
            OeufsStrate10.dessiner(t, chunk);
        }
        // Recounts each section's blocks after all direct writes, then primes the two worldgen
        // heightmaps.
        for (LevelChunkSection section : chunk.getSections()) section.recalcBlockCounts();
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    private static void poser(ChunkAccess chunk, int lx, int y, int lz, BlockState b) {
        // Null and air are never written, so that position keeps whatever the section already
        // held.
        if (b == null || b.isAir()) return;
        // y & 0xF gives the local height even for negative y; y = −61 gives 3, the fourth block of
        // section 0.
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(lx, y & 0xF, lz, b, false);
    }

    /**
     * No-op.
     */
    @Override public void applyCarvers(WorldGenRegion r, long s, RandomState e, BiomeManager m, StructureManager st, ChunkAccess c, GenerationStep.Carving cl) {}
    @Override public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat, ChunkAccess chunk) {}
    @Override public void spawnOriginalMobs(WorldGenRegion region) {}

    /** Seuls les mobs du mod apparaissent dans la strate 10. */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(
            Holder<Biome> biome,
            StructureManager structures, MobCategory categorie, BlockPos pos) {
        // The biome's list is kept only for entity types in the "fentetia_hole" namespace. An empty
        // list is returned unchanged.
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste =
                super.getMobsAt(biome, structures, categorie, pos);
        if (liste.isEmpty()) return liste;
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getNamespace()))
                .toList());
    }

    /**
     * The sea level equals the minimum Y, −64.
     */
    @Override public int getGenDepth() { return 400; }
    @Override public int getSeaLevel() { return -64; }
    @Override public int getMinY() { return -64; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate10 t = TerrainStrate10.actuel();
        // With no terrain the column is solid ivory, so the surface is the top of the world.
        if (t == null) return niveau.getMaxBuildHeight();
        TerrainStrate10.Lot l = t.lot(x, z, x, z); TerrainStrate9.Col c = t.t9.col(x, z);
        // Scans down from at most y = 291 and returns one above the first block the heightmap type
        // counts as opaque; a block at 120 gives 121. If none is found, the minimum build height
        // is returned.
        for (int y = Math.min(niveau.getMaxBuildHeight() - 1, 291); y >= niveau.getMinBuildHeight(); y--)
            if (type.isOpaque().test(t.bloc(l, c, x, y, z))) return y + 1;
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate10 t = TerrainStrate10.actuel();
        // Index i holds y = minBuildHeight + i.
        BlockState[] col = new BlockState[niveau.getHeight()];
        TerrainStrate10.Lot l = t == null ? null : t.lot(x, z, x, z);
        TerrainStrate9.Col c = t == null ? null : t.t9.col(x, z);
        for (int i = 0; i < col.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            col[i] = t == null ? Strate10.IVOIRE.get().defaultBlockState() : t.bloc(l, c, x, y, z);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), col);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate10 t = TerrainStrate10.actuel();
        if (t != null) {
            Ossuaire o = t.ossuaire;
            // Horizontal distance from the block centre to the ossuary axis at this height, shown
            // beside the wall radius at the same azimuth.
            double dx = pos.getX() + 0.5 - o.axeX(pos.getY()), dz = pos.getZ() + 0.5 - o.axeZ(pos.getY());
            info.add(String.format("Strate 10: ossuaire %d %d  r %.1f / %.1f",
                    o.ox, o.oz, Math.sqrt(dx * dx + dz * dz), o.rayon(pos.getY(), Math.atan2(dz, dx))));
        }
    }
}
