/*
 * Generates Strate 4 chunks from whatever TerrainStrate4.actuel() returns at each call.
 * fillFromNoise fills the chunk's sections column by column through remplir, then runs journals
 * and inscriptions, and, when a terrain exists, scenes whose site is cached per terrain instance.
 * getBaseHeight, getBaseColumn and the debug text read the same t.bloc values that remplir writes.
 * When no terrain is current, every column is solid deepslate. Carvers, surface building and
 * original mob spawning do nothing, and spawn lists keep only entries whose entity type is in the
 * fentetia_hole namespace.
 */
package com.fentetia.hole.strate4;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * G&eacute;n&eacute;rateur de la Strate&nbsp;4 (Champignonni&egrave;re). Le chunk est rempli colonne
 * par colonne depuis le terrain courant ({@link TerrainStrate4}), puis d&eacute;cor&eacute;. Les mobs
 * vanilla sont filtr&eacute;s&nbsp;: seuls les mobs <code>fentetia_hole:*</code> passent via
 * {@link #getMobsAt}.
 */
public class GenerateurStrate4 extends ChunkGenerator {

    /**
     * Only the biome source is serialized. The terrain is not part of the codec and is looked up
     * through TerrainStrate4.actuel() on every call.
     */
    public static final MapCodec<GenerateurStrate4> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource)
            ).apply(i, i.stable(GenerateurStrate4::new)));

    public GenerateurStrate4(BiomeSource source) {
        super(source);
    }

    /**
     * Returns the same codec instance that Strate4 registers under strate_4.
     */
    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    /** Remplissage colonne par colonne, puis journaux, inscriptions et sc&egrave;nes. */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat, StructureManager structures, ChunkAccess chunk) {
        // The chunk is filled first. The three later passes receive that same chunk, the stratum
        // number 4 and the random state.
        remplir(chunk);
        com.fentetia.hole.journal.JournauxAventuriers.genererDansChunk(chunk, 4, etat);
        com.fentetia.hole.journal.Inscriptions.genererDansChunk(chunk, 4, etat);
        // actuel() is read again here rather than passed in from remplir. When it is null, scenes
        // are skipped while journals and inscriptions still run.
        TerrainStrate4 t = TerrainStrate4.actuel();
        if (t != null) com.fentetia.hole.details.ScenesStrate.genererDansChunk(chunk, 4, site(t), t, etat);
        // All the work happens synchronously on the calling thread, so the returned future is
        // already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    /** Site de sc&egrave;ne de la Strate&nbsp;4, mis en cache par terrain. */
    private static com.fentetia.hole.details.ScenesStrate.Site site;
    /**
     * The terrain instance the cached site was built for. It is compared by reference, not by
     * equality.
     */
    private static TerrainStrate4 sitePour;
    /**
     * Synchronized because site and sitePour are shared static state. The same instance reuses the
     * site, and any other instance rebuilds it through SitesStrates.s4. Only one site is kept, so
     * alternating between two terrains rebuilds it each time.
     */
    private static synchronized com.fentetia.hole.details.ScenesStrate.Site site(TerrainStrate4 t) {
        if (t != sitePour) { site = com.fentetia.hole.details.SitesStrates.s4(t); sitePour = t; }
        return site;
    }

    /**
     * Remplissage direct des sections du chunk par colonne.
     */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate4 t = TerrainStrate4.actuel();
        // Shifting the chunk coordinate left by 4 gives the world block origin, for example chunk
        // x = -2 gives x0 = -32.
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        // haut is inclusive, so the y loop covers every buildable level from bas up to haut.
        int bas = chunk.getMinBuildHeight(), haut = chunk.getMaxBuildHeight() - 1;
        // One slot for each of the 16×16 columns, indexed (lz << 4) | lx, so lx = 3, lz = 2 lands
        // in slot 35. The slots stay null when there is no terrain.
        TerrainStrate4.Colonne[] colonnes = new TerrainStrate4.Colonne[256];   // m&eacute;moris&eacute;es pour le dessin

        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            // The column is looked up once and reused for every y below.
            TerrainStrate4.Colonne k = t == null ? null : t.colonne(x0 + lx, z0 + lz);
            colonnes[(lz << 4) | lx] = k;
            for (int y = bas; y <= haut; y++) {
                BlockState b = k == null ? Blocks.DEEPSLATE.defaultBlockState() : t.bloc(k, y);
                // Air is not written, which leaves whatever the section already holds at that
                // position.
                if (b.isAir()) continue;                                   // air : rien &agrave; poser
                LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                // y & 15 gives the local height inside the section and also works for negative y,
                // for example -61 & 15 = 3. The false argument disables section locking.
                section.setBlockState(lx, y & 15, lz, b, false);
            }
        }
        // Decoration runs only after every column is set and receives the memoized columns instead
        // of recomputing them.
        if (t != null) DecorStrate4.dessiner(t, chunk, colonnes);
        // recompte de toutes les sections
        for (LevelChunkSection section : chunk.getSections()) section.recalcBlockCounts();
        // Block counts are recomputed above because setBlockState was called directly on sections.
        // The two worldgen heightmaps are then primed from the final blocks, decoration included.
        Heightmap.primeHeightmaps(chunk, java.util.EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    // carving / surface / mobs d'origine neutralis&eacute;s
    @Override public void applyCarvers(WorldGenRegion region, long graine, RandomState etat, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving etape) {}
    /**
     * Carving, surface building and original mob spawning are empty, so the only blocks are those
     * placed by fillFromNoise.
     */
    @Override public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat, ChunkAccess chunk) {}
    @Override public void spawnOriginalMobs(WorldGenRegion region) {}

    /**
     * Filters the spawn list that the parent computes for this biome and position.
     */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome, StructureManager structures, MobCategory categorie, BlockPos pos) {
        // on ne garde que les entr&eacute;es de l'espace de noms fentetia_hole
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste = super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is returned as is, without building a new one.
        if (liste.isEmpty()) return liste;
        // Each entry's entity type is looked up in the entity registry and kept only if its key
        // namespace is fentetia_hole. The kept SpawnerData objects keep their weights. If none
        // match, the result is empty.
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                        .getKey(d.type).getNamespace()))
                .toList());
    }

    @Override public int getGenDepth() { return 400; }
    @Override public int getSeaLevel() { return -64; }
    /**
     * The minimum Y and the sea level are both -64.
     */
    @Override public int getMinY() { return -64; }

    /**
     * Hauteur de surface d&eacute;riv&eacute;e du terrain r&eacute;el de la colonne&nbsp;: premier bloc
     * opaque pour le type demand&eacute;, en partant du haut.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate4 t = TerrainStrate4.actuel();
        if (t == null) return niveau.getMaxBuildHeight();
        TerrainStrate4.Colonne k = t.colonne(x, z);
        // Scans downward from the top and returns one above the first block that the heightmap
        // type's opacity test accepts, for example 41 for an opaque block at 40. It returns the
        // minimum height if none match and the maximum height without a terrain. Decoration is not
        // considered.
        for (int y = niveau.getMaxBuildHeight() - 1; y >= niveau.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(t.bloc(k, y))) return y + 1;
        }
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate4 t = TerrainStrate4.actuel();
        // Index i holds y = minimum build height + i, so with a minimum of -64 slot 0 is y = -64.
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        TerrainStrate4.Colonne k = t == null ? null : t.colonne(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = k == null ? Blocks.DEEPSLATE.defaultBlockState() : t.bloc(k, y);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate4 t = TerrainStrate4.actuel();
        if (t != null) {
            // Shows the column's floor, ceiling and r to one decimal. The water, chimney and trou5
            // flags appear only when true, followed by the trou5 coordinates.
            TerrainStrate4.Colonne k = t.colonne(pos.getX(), pos.getZ());
            info.add(String.format("Strate 4: sol %d plafond %d r %.1f%s%s%s  trou S5 %d %d",
                    k.f.sol, k.f.plafond, k.f.r, k.f.eau ? " eau" : "", k.cheminee ? " cheminee" : "",
                    k.f.trou5 ? " trou5" : "", t.trou5X, t.trou5Z));
        }
    }
}
