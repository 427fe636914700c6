/*
 * Generates stratum 7 chunks from the column data of TerrainStrate7.actuel(). When no terrain is
 * loaded, every column becomes deepslate. After the blocks are placed, it runs the decor pass,
 * adds journals and inscriptions, and adds scenes when a terrain exists. Vanilla carving, surface
 * building and initial mob spawning are left empty, and spawn lists are narrowed to the mod's
 * creatures. Height and column queries read the same terrain and block function as remplir, so
 * they describe the same blocks. The scene site is cached in static fields that every generator
 * instance shares, behind a synchronized accessor.
 */
package com.fentetia.hole.strate7;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate7.flore.DecorStrate7;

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
 * Generateur de chunks de la strate 7. Les donnees viennent de
 * {@link TerrainStrate7} ; sans terrain, les colonnes sont remplies de
 * deepslate.
 */
public class GenerateurStrate7 extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the terrain is read from TerrainStrate7.actuel() at
     * generation time, not from saved dimension data.
     */
    public static final MapCodec<GenerateurStrate7> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(generateur -> generateur.biomeSource)
            ).apply(instance, instance.stable(GenerateurStrate7::new)));

    public GenerateurStrate7(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Does all the work on the calling thread and returns an already completed future. Journals
     * and inscriptions run after remplir, on a chunk whose blocks are already set.
     */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat,
            StructureManager structures, ChunkAccess chunk) {
        remplir(chunk);
        JournauxAventuriers.genererDansChunk(chunk, 7, etat);
        Inscriptions.genererDansChunk(chunk, 7, etat);
        // les scenes seulement si un terrain est charge
        TerrainStrate7 terrain = TerrainStrate7.actuel();
        if (terrain != null) ScenesStrate.genererDansChunk(chunk, 7, site(terrain), terrain, etat);
        return CompletableFuture.completedFuture(chunk);
    }

    // site calcule une fois par terrain, recalcule si le terrain change
    private static TerrainStrate7 sitePour;
    private static ScenesStrate.Site site;

    /**
     * Compares by identity, so a new terrain object rebuilds the site through SitesStrates.s7 even
     * if its contents are equal. It is synchronized because chunks can be filled on several worker
     * threads that share these two statics.
     */
    private static synchronized ScenesStrate.Site site(TerrainStrate7 terrain) {
        if (terrain != sitePour) {
            site = SitesStrates.s7(terrain);
            sitePour = terrain;
        }
        return site;
    }

    /** Remplit le chunk depuis le terrain, ou de deepslate s'il n'y en a pas. */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate7 terrain = TerrainStrate7.actuel();
        // Converts chunk coordinates to block coordinates: chunk x = -3 gives x0 = -48, which
        // covers blocks -48 to -33.
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        int bas = chunk.getMinBuildHeight();
        int haut = chunk.getMaxBuildHeight() - 1;

        // Columns are kept for the decor pass, indexed lz << 4 | lx; for example, lx 3 and lz 2
        // give index 35.
        TerrainStrate7.Colonne[] colonnes = new TerrainStrate7.Colonne[256];
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                TerrainStrate7.Colonne col = terrain == null ? null : terrain.colonne(x0 + lx, z0 + lz);
                colonnes[lz << 4 | lx] = col;
                for (int y = bas; y <= haut; y++) {
                    BlockState bloc = col == null ? Blocks.DEEPSLATE.defaultBlockState() : terrain.bloc(col, y);
                    // Air is never written, so that position keeps whatever the section already
                    // holds and the section lookup is skipped.
                    if (bloc.isAir()) continue;
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    // y & 15 is the height within the section, and it also works for negative y:
                    // -64 gives 0 and -49 gives 15. The false flag writes without taking the
                    // section's lock.
                    section.setBlockState(lx, y & 15, lz, bloc, false);
                }
            }
        }
        // decor apres coup : il a besoin des blocs en place
        if (terrain != null) DecorStrate7.decorer(chunk, terrain, colonnes);
        // Recounts each section's non-air and random-ticking blocks after all writes, including
        // the decor's.
        for (LevelChunkSection section : chunk.getSections()) {
            section.recalcBlockCounts();
        }
        // Computes the two worldgen heightmaps from the blocks now placed.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    /**
     * Left empty, so no caves or canyons are carved.
     */
    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat,
            BiomeManager biomes, StructureManager structures, ChunkAccess chunk,
            GenerationStep.Carving etape) {
    }

    /**
     * Left empty, so no vanilla surface rules are applied.
     */
    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures,
            RandomState etat, ChunkAccess chunk) {
    }

    /**
     * Left empty, so no creatures are placed when the chunk is created.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    /** Ne garde que les creatures du mod. */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome,
            StructureManager structures, MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste = super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is returned as it is, which skips the copy.
        if (liste.isEmpty()) return liste;
        // Keeps only entity types in the fentetia_hole namespace. If none match, the result is empty
        // and nothing spawns.
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(spawner -> "fentetia_hole".equals(
                        BuiltInRegistries.ENTITY_TYPE.getKey(spawner.type).getNamespace()))
                .toList());
    }

    /**
     * Generation depth is 400, and sea level equals the minimum Y of -64.
     */
    @Override
    public int getGenDepth() {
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

    /** Hauteur juste au-dessus du premier bloc opaque, en partant du haut. */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau,
            RandomState etat) {
        // With no terrain, every column reports the top of the world. Otherwise the scan goes down
        // from the highest buildable y: if the first block the heightmap counts as opaque is at y
        // 40, the result is 41. A column with no such block returns the minimum build height. Each
        // call walks the whole column.
        TerrainStrate7 terrain = TerrainStrate7.actuel();
        if (terrain == null) return niveau.getMaxBuildHeight();
        TerrainStrate7.Colonne col = terrain.colonne(x, z);
        for (int y = niveau.getMaxBuildHeight() - 1; y >= niveau.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(terrain.bloc(col, y))) return y + 1;
        }
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate7 terrain = TerrainStrate7.actuel();
        // Entry i holds y = minimum build height + i; with a minimum of -64, entry 0 is y -64. The
        // NoiseColumn is given the same base.
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        TerrainStrate7.Colonne col = terrain == null ? null : terrain.colonne(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = col == null ? Blocks.DEEPSLATE.defaultBlockState() : terrain.bloc(col, y);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        // Prints sol, lave and plafond, r with no decimals, one word for each flag that is set
        // (vent when event is above zero), then terrain.cx and terrain.cz. It returns early
        // without a terrain.
        TerrainStrate7 terrain = TerrainStrate7.actuel();
        if (terrain == null) return;
        TerrainStrate7.Colonne col = terrain.colonne(pos.getX(), pos.getZ());
        info.add(String.format("Strate 7: sol %d lave %d plafond %d r %.0f%s%s%s%s  volcan %d %d",
                col.f.sol, col.f.lave, col.f.plafond, col.f.r,
                col.f.paroi ? " paroi" : "", col.f.cratere ? " cratere" : "",
                col.f.coulee ? " coulee" : "", col.f.event > 0 ? " vent" : "", terrain.cx, terrain.cz));
    }
}
