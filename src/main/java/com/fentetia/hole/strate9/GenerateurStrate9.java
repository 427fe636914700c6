/*
 * Builds chunks entirely from the shared TerrainStrate9.actuel() instance. fillFromNoise first
 * lays the terrain with remplir, then adds journals and inscriptions. When a terrain exists, it
 * also draws villages, eggs, pillars and scenes on top of that terrain. Carvers and surface rules
 * do nothing. getBaseHeight and getBaseColumn query the same t.bloc as remplir, so height queries
 * agree with the placed blocks. Without a terrain every column is solid marble. Spawns are limited
 * to the mod's creatures, and villages are populated once, from their centre chunk.
 */
package com.fentetia.hole.strate9;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.faune.s9.Amasa;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate10.PiliersS10;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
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

/**
 * Strate 9 — generation procedurale : tout le terrain est pose dans fillFromNoise a partir de
 * TerrainStrate9, sans carvers ni surface.
 */
public class GenerateurStrate9 extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the terrain comes from the static
     * TerrainStrate9.actuel(), not from the codec.
     */
    public static final MapCodec<GenerateurStrate9> CODEC = RecordCodecBuilder
            .mapCodec(i -> i.group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
                    .apply(i, i.stable((Function<BiomeSource, GenerateurStrate9>) GenerateurStrate9::new)));

    public GenerateurStrate9(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * One-entry cache, shared by all generator instances, of the scene site computed for the last
     * terrain.
     */
    private static TerrainStrate9 sitePour;
    private static ScenesStrate.Site site;

    /**
     * Synchronized because chunks can be generated on several worker threads. The site is
     * recomputed whenever a different terrain object (by reference) is passed in.
     */
    private static synchronized ScenesStrate.Site site(TerrainStrate9 t) {
        if (t != sitePour) {
            site = SitesStrates.s9(t);
            sitePour = t;
        }
        return site;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat, StructureManager structures,
            ChunkAccess chunk) {
        // Terrain goes in first, so the drawers that follow can overwrite its blocks, such as the
        // eggs' slab and the air above it.
        remplir(chunk);
        JournauxAventuriers.genererDansChunk(chunk, 9, etat);
        Inscriptions.genererDansChunk(chunk, 9, etat);
        TerrainStrate9 t9 = TerrainStrate9.actuel();
        if (t9 != null) {
            Villages9.dessiner(t9, chunk);
            OeufsStrate9.dessiner(t9, chunk);
            PiliersS10.dessiner(t9, chunk);
            ScenesStrate.genererDansChunk(chunk, 9, site(t9), t9, etat);
        }
        // All work is done synchronously; the future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    /** Remplissage direct par sections. */
    public static void remplir(ChunkAccess chunk) {
        // Fills each column bottom to top, writing straight into the chunk sections.
        TerrainStrate9 t = TerrainStrate9.actuel();
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        // haut is inclusive: the highest buildable y.
        int bas = chunk.getMinBuildHeight(), haut = chunk.getMaxBuildHeight() - 1;
        if (t == null) { // sans terrain : tout en marbre
            for (int lx = 0; lx < 16; lx++)
                for (int lz = 0; lz < 16; lz++)
                    for (int y = bas; y <= haut; y++)
                        poser(chunk, lx, y, lz, Strate9.MARBRE.get().defaultBlockState());
        } else {
            // Buildings and islands overlapping this chunk's 16×16 area are fetched once, then
            // passed to every t.bloc call.
            List<TerrainStrate9.Bat> bs = t.bats(x0, z0, x0 + 15, z0 + 15);
            List<TerrainStrate9.Ile> is = t.iles(x0, z0, x0 + 15, z0 + 15);
            BlockState herbe = Strate9.HERBE.get().defaultBlockState();
            BlockState fleur = Strate9.FLEUR.get().defaultBlockState();
            BlockState tapis = Strate9.TAPIS_MOUSSE.get().defaultBlockState();
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    TerrainStrate9.Col c = t.col(x0 + lx, z0 + lz);
                    // Holds the block below only if it has a full collision box; otherwise it is
                    // null.
                    BlockState dessous = null;
                    for (int y = bas; y <= haut; y++) {
                        BlockState b = t.bloc(bs, is, c, y);
                        // vegetation de surface : sur un bloc plein de mousse ou de marbre, hors puits
                        if (b.isAir() && dessous != null && !c.puits && c.place > 20) {
                            int h = TerrainStrate9.hache(x0 + lx, y, z0 + lz);
                            boolean mousse = dessous.is(Strate9.MOUSSE.get());
                            if (mousse || dessous.is(Strate9.MARBRE.get())) {
                                // For k in 0..99 on moss: below 28 gives grass, 28..33 a flower,
                                // and 34..39 a moss carpet. On marble only k below 2 gives a
                                // flower.
                                int k = h % 100;
                                if (mousse && k < 28)
                                    b = herbe; // touffe d'herbe (sur mousse)
                                else if (k < (mousse ? 34 : 2))
                                    b = fleur;
                                else if (mousse && k < 40)
                                    b = tapis;
                            }
                        }
                        poser(chunk, lx, y, lz, b);
                        // An air cell resets dessous, so only the first air cell above a full
                        // block is a candidate for vegetation.
                        dessous = b.isAir() ? null
                                : (b.isCollisionShapeFullBlock(chunk, BlockPos.ZERO) ? b : null);
                    }
                }
            }
        }
        // Block counts are rebuilt from the final section contents after the bulk writes.
        for (LevelChunkSection section : chunk.getSections())
            section.recalcBlockCounts();
        // Primes the worldgen heightmaps, so later generation steps see the placed terrain.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    /**
     * Null and air are never written; skipped cells keep whatever the section already holds.
     */
    private static void poser(ChunkAccess chunk, int lx, int y, int lz, BlockState b) {
        if (b == null || b.isAir())
            return;
        // y & 15 gives the y inside the section, which also works for negatives (-64 gives 0).
        // false writes without the section lock.
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(lx, y & 15, lz, b, false);
    }

    /**
     * No carving.
     */
    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat, BiomeManager biomes,
            StructureManager structures, ChunkAccess chunk, GenerationStep.Carving etape) {
    }

    /**
     * No surface rules.
     */
    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        TerrainStrate9 t = TerrainStrate9.actuel();
        if (t == null)
            return;
        // peuple les villages dont le centre tombe dans ce chunk
        ChunkPos c = region.getCenter();
        // Of the villages near this chunk's centre, only those whose centre block falls in this
        // chunk are populated, so each village is populated once. >> 4 floors, so x = -1 maps to
        // chunk -1.
        for (Villages9.Village v : Villages9.pres(t, c.getMiddleBlockX(), c.getMiddleBlockZ(), 12)) {
            if ((v.x >> 4) == c.x && (v.z >> 4) == c.z)
                Amasa.peupler(region, v);
        }
    }

    /** Ne garde que les creatures du mod. */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome,
            StructureManager structures, MobCategory categorie, BlockPos pos) {
        // An empty list is returned as is. Otherwise only spawn entries whose entity type is in
        // the fentetia_hole namespace are kept.
        var liste = super.getMobsAt(biome, structures, categorie, pos);
        if (liste.isEmpty())
            return liste;
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole"
                        .equals(BuiltInRegistries.ENTITY_TYPE
                                .getKey(d.type).getNamespace()))
                .toList());
    }

    @Override
    public int getGenDepth() {
        return 400;
    }

    @Override
    public int getSeaLevel() {
        // Equal to the minimum Y, so the sea level sits at the very bottom.
        return -64;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate9 t = TerrainStrate9.actuel();
        // Without a terrain the column is all marble, so the top is reported as the build limit.
        if (t == null)
            return niveau.getMaxBuildHeight();
        List<TerrainStrate9.Bat> bs = t.bats(x, z, x, z);
        List<TerrainStrate9.Ile> is = t.iles(x, z, x, z);
        TerrainStrate9.Col c = t.col(x, z);
        for (int y = Math.min(niveau.getMaxBuildHeight() - 1, 291); y >= niveau.getMinBuildHeight(); y--)
            if (type.isOpaque().test(t.bloc(bs, is, c, y)))
                return y + 1;
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        // Produces the same blocks remplir would place, before vegetation. Without a terrain the
        // column is all marble, as in remplir.
        TerrainStrate9 t = TerrainStrate9.actuel();
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        List<TerrainStrate9.Bat> bs = t == null ? null : t.bats(x, z, x, z);
        List<TerrainStrate9.Ile> is = t == null ? null : t.iles(x, z, x, z);
        TerrainStrate9.Col c = t == null ? null : t.col(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = t == null ? Strate9.MARBRE.get().defaultBlockState() : t.bloc(bs, is, c, y);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        // Shows the quay position, the floor, ceiling and building count for the column at pos.
        TerrainStrate9 t = TerrainStrate9.actuel();
        if (t != null)
            info.add(String.format("Strate 9: quai %d %d  sol %d plafond %d  batisses %d", t.qx, t.qz,
                    t.sol(pos.getX(), pos.getZ()), t.plafond(pos.getX(), pos.getZ()),
                    t.bats(pos.getX(), pos.getZ(), pos.getX(), pos.getZ()).size()));
    }
}
