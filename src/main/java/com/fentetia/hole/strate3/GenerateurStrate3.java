/*
 * Fills each chunk of the third stratum by asking TerrainStrate3 for every column and writing its
 * blocks straight into the chunk sections, then layers journals, inscriptions, scenes and décor
 * over that terrain. The terrain is fetched with TerrainStrate3.actuel() on each call, and when no
 * island is current, remplir and getBaseColumn produce solid deepslate instead. getBaseHeight and
 * getBaseColumn rebuild blocks from the same columns, so their answers match what remplir writes.
 * Carving, surface building and original mob spawning do nothing, and natural spawns are limited
 * to the mod's namespace.
 */
package com.fentetia.hole.strate3;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;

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
 * Générateur de la Strate 3. Extension de {@code ChunkGenerator} qui délègue
 * son remplissage de chunk à {@link TerrainStrate3}.
 *
 * <p>Les autres étapes de ChunkGenerator (carvers, surface, mobs) restent
 * vides.</p>
 */
public class GenerateurStrate3 extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the terrain itself is taken from the current island at
     * generation time.
     */
    public static final MapCodec<GenerateurStrate3> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource)
            ).apply(i, i.stable(GenerateurStrate3::new)));

    public GenerateurStrate3(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    // ---- Remplissage de terrain ----

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(
            Blender blender, RandomState etat, StructureManager structures, ChunkAccess chunk) {
        // Terrain must be written first: the journals, inscriptions and scenes that follow are
        // placed over the blocks already in the chunk.
        remplir(chunk);
        // Décorations plaquées après le terrain, par-dessus.
        JournauxAventuriers.genererDansChunk(chunk, 3, etat);
        Inscriptions.genererDansChunk(chunk, 3, etat);
        // Scènes du site de la strate.
        TerrainStrate3 t = TerrainStrate3.actuel();
        // Scenes need a terrain, so they are skipped when no island is current.
        if (t != null) ScenesStrate.genererDansChunk(chunk, 3, site(t), t, etat);
        // All the work happens synchronously, so the returned future is already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    /** Site de la strate, relu quand le terrain change. */
    private static TerrainStrate3 sitePour;
    private static ScenesStrate.Site site;
    /**
     * The terrain is compared by identity, so SitesStrates.s3 runs again only when actuel() yields
     * a different TerrainStrate3 object. Synchronization keeps sitePour and site read and updated
     * as a pair.
     */
    private static synchronized ScenesStrate.Site site(TerrainStrate3 t) {
        if (t != sitePour) {
            site = SitesStrates.s3(t);
            sitePour = t;
        }
        return site;
    }

    /**
     * Remplit un chunk entier avec le terrain de {@link TerrainStrate3}. Sans
     * île, tout le volume devient de la pierre des profondeurs.
     */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate3 t = TerrainStrate3.actuel();
        // Shifting by 4 turns a chunk coordinate into its first block coordinate, for example
        // chunk -2 gives block -32.
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        int bas = chunk.getMinBuildHeight();
        // The top is inclusive because getMaxBuildHeight is one past the highest block.
        int haut = chunk.getMaxBuildHeight() - 1;
        // Columns are stored at index (lz << 4) | lx, for example lx = 3 and lz = 2 give 35.
        // DecorStrate3 receives them later, so it does not have to compute them again.
        TerrainStrate3.Colonne[] colonnes = new TerrainStrate3.Colonne[16 * 16];
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // One Colonne is built per x, z and reused for every y, since building it samples
                // many noises.
                TerrainStrate3.Colonne k = t == null ? null : t.colonne(x0 + lx, z0 + lz);
                colonnes[(lz << 4) | lx] = k;
                for (int y = bas; y <= haut; y++) {
                    BlockState b = k == null
                            ? Blocks.DEEPSLATE.defaultBlockState()
                            : t.bloc(k, y);
                    // Air is not written, so the section keeps whatever it already holds at that
                    // position.
                    if (b.isAir()) continue;
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    // y & 15 gives the height inside the section, and this also holds for negative
                    // y: -64 gives 0 and -49 gives 15.
                    section.setBlockState(lx, y & 15, lz, b, false);
                }
            }
        }
        // Décor dessiné après le terrain, par-dessus.
        if (t != null) DecorStrate3.dessiner(t, chunk, colonnes);
        // Counts are recomputed only after both terrain and décor are written, so they include the
        // décor blocks.
        for (LevelChunkSection section : chunk.getSections()) {
            section.recalcBlockCounts();
        }
        // Heightmaps are primed from the finished blocks, décor included.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(
                Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    // ---- Autres étapes : vides ----

    @Override
    public void applyCarvers(
            WorldGenRegion region, long graine, RandomState etat,
            BiomeManager biomes, StructureManager structures, ChunkAccess chunk,
            GenerationStep.Carving etape) {
    }

    @Override
    public void buildSurface(
            WorldGenRegion region, StructureManager structures,
            RandomState etat, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    // ---- Entités : seules les créatures du mod frayent ici ----

    /**
     * Filtre les apparitions : seules les entités de l'espace de noms
     * {@code fentetia_hole} sont gardées.
     */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(
            Holder<Biome> biome, StructureManager structures,
            MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste =
                super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is returned as it is, without building a filtered copy.
        if (liste.isEmpty()) return liste;
        // Only spawn entries whose entity key has the fentetia_hole namespace are kept. A list with
        // none of them becomes empty.
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(
                        BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getNamespace()))
                .toList());
    }

    // ---- Métadonnées ----

    @Override
    public int getGenDepth() {
        // 400 is the height of the volume: MAX_Y - MIN_Y + 1 = 335 - (-64) + 1.
        return 400;
    }

    @Override
    public int getSeaLevel() {
        // Sea level is reported as the bottom of the volume, -64, and not as NIVEAU_EAU.
        return TerrainStrate3.MIN_Y;
    }

    @Override
    public int getMinY() {
        return TerrainStrate3.MIN_Y;
    }

    // ---- Hauteur de base : utilisée par les étapes de génération tierces. ----

    @Override
    public int getBaseHeight(
            int x, int z, Heightmap.Types type,
            LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate3 t = TerrainStrate3.actuel();
        // With no terrain, the column is reported as full up to the top.
        if (t == null) return niveau.getMaxBuildHeight();
        TerrainStrate3.Colonne k = t.colonne(x, z);
        // Premier bloc opaque en partant du haut.
        for (int y = niveau.getMaxBuildHeight() - 1; y >= niveau.getMinBuildHeight(); y--) {
            // The scan covers the whole column, ceiling rock included. It returns the first free
            // height above the block, so an opaque block at 100 gives 101.
            if (type.isOpaque().test(t.bloc(k, y))) return y + 1;
        }
        // No opaque block was found anywhere in the column.
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate3 t = TerrainStrate3.actuel();
        // Index i holds height getMinBuildHeight() + i, so index 0 is -64 when the level starts at
        // -64.
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        TerrainStrate3.Colonne k = t == null ? null : t.colonne(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = k == null ? Blocks.DEEPSLATE.defaultBlockState() : t.bloc(k, y);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate3 t = TerrainStrate3.actuel();
        if (t != null) {
            TerrainStrate3.Colonne k = t.colonne(pos.getX(), pos.getZ());
            // For the water marker, eau takes precedence over rive; the last two numbers are the
            // position of the hole to stratum 4.
            info.add(String.format("Strate 3: sol %d plafond %d r %.1f %s%s%s  trou S4 %d %d",
                    k.sol, k.plafond, k.r, k.zone,
                    k.eau ? " eau" : (k.rive ? " rive" : ""),
                    k.puits ? " puits" : "",
                    t.trouX, t.trouZ));
        }
    }
}
