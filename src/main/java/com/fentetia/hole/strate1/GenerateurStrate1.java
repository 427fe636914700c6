package com.fentetia.hole.strate1;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesS1;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate2.TerrainStrate2;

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

// ============================================================================
//  Générateur S1 : les blocs viennent des colonnes de `TerrainStrate1`
//  (deepslate partout si aucun terrain n'est chargé), puis sapins, ponts,
//  lien, oeufs et ponts de la Strate 2 sont dessinés par-dessus.
//  Pas de carvers, pas de surface, pas de mobs posés à la génération ; seuls
//  les mobs du namespace du mod peuvent apparaître.
// ============================================================================
public class GenerateurStrate1 extends ChunkGenerator {

    /**
     * Only the biome source is saved; the terrain itself comes from `TerrainStrate1.actuel()`.
     */
    public static final MapCodec<GenerateurStrate1> CODEC = RecordCodecBuilder.mapCodec(i ->
            i.group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
                    .apply(i, i.stable(GenerateurStrate1::new)));

    public GenerateurStrate1(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    // ---- Terrain ----------------------------------------------------------

    /**
     * Remplit le chunk depuis le terrain, puis y pose journaux, inscriptions
     * et scènes.
     */
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat,
                                                        StructureManager structures, ChunkAccess chunk) {
        // The terrain is written first, so journals, inscriptions and scenes are placed into an
        // already filled chunk.
        remplir(chunk);
        JournauxAventuriers.genererDansChunk(chunk, 1, etat);
        Inscriptions.genererDansChunk(chunk, 1, etat);
        ScenesS1.genererDansChunk(chunk, etat);
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Écrit les colonnes du terrain dans le chunk, puis les décors dessinés
     * par-dessus, et met à jour comptes de blocs et heightmaps.
     */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate1 terrain = TerrainStrate1.actuel();
        int x0 = chunk.getPos().getMinBlockX();
        int z0 = chunk.getPos().getMinBlockZ();
        int bas = chunk.getMinBuildHeight();
        // The upper bound is inclusive.
        int haut = chunk.getMaxBuildHeight() - 1;

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // Sans terrain, la colonne est toute en deepslate.
                TerrainStrate1.Colonne col = terrain == null ? null : terrain.colonne(x0 + lx, z0 + lz);
                for (int y = bas; y <= haut; y++) {
                    BlockState b = col == null ? Blocks.DEEPSLATE.defaultBlockState() : terrain.bloc(col, y);
                    if (b.isAir()) {
                        continue; // l'air n'est pas écrit.
                    }
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    // `y & 15` gives the local height for negative `y` too: -64 gives 0 and -1
                    // gives 15. The write skips the section lock.
                    section.setBlockState(lx, y & 15, lz, b, false);
                }
            }
        }
        // The decors run after the columns, so they overwrite column blocks where they overlap.
        if (terrain != null) {
            SapinsRenverses.dessiner(terrain, chunk);
            PontsSapins.dessiner(terrain, chunk);
            terrain.lien().dessiner(chunk);
            OeufsStrate1.dessiner(terrain, chunk);
            // Ponts de la Strate 2 qui traversent ce chunk.
            TerrainStrate2.pour(terrain.ile).ponts().dessiner(chunk, true);
        }
        // Les sections ont été remplies sans mise à jour des comptes de blocs.
        for (LevelChunkSection section : chunk.getSections()) {
            section.recalcBlockCounts();
        }
        // Only the two worldgen heightmaps are primed here.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat, BiomeManager biomes,
                             StructureManager structures, ChunkAccess chunk, GenerationStep.Carving etape) {
        // Aucun carver.
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat, ChunkAccess chunk) {
        // Rien : pas de surface de biome.
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // Aucun mob posé à la génération.
    }

    /** Ne garde que les mobs du namespace du mod. */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome, StructureManager structures,
                                                                      MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste =
                super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is returned as is, without being rebuilt.
        if (liste.isEmpty()) {
            return liste;
        }
        // If no entry belongs to `fentetia_hole`, the result is empty and nothing spawns.
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(
                        BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getNamespace()))
                .toList());
    }

    // ---- Hauteurs / colonne ----------------------------------------------

    @Override
    public int getGenDepth() {
        // With a minimum of -64, a depth of 400 reaches up to Y 336.
        return 400;
    }

    @Override
    public int getSeaLevel() {
        // Sea level is set to the bottom of the world.
        return -64;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate1 terrain = TerrainStrate1.actuel();
        if (terrain == null) {
            // Without terrain, `getBaseColumn` gives all deepslate, so the surface is the top of
            // the world.
            return niveau.getMaxBuildHeight();
        }
        // Premier bloc opaque pour ce type de heightmap, en descendant depuis le haut.
        TerrainStrate1.Colonne col = terrain.colonne(x, z);
        for (int y = niveau.getMaxBuildHeight() - 1; y >= niveau.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(terrain.bloc(col, y))) {
                // Heightmap values point one block above the top matching block.
                return y + 1;
            }
        }
        // A column with no matching block reports the bottom of the world.
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate1 terrain = TerrainStrate1.actuel();
        // Index `i` holds height `getMinBuildHeight() + i`.
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        TerrainStrate1.Colonne col = terrain == null ? null : terrain.colonne(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = col == null ? Blocks.DEEPSLATE.defaultBlockState() : terrain.bloc(col, y);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate1 terrain = TerrainStrate1.actuel();
        if (terrain != null) {
            TerrainStrate1.Colonne col = terrain.colonne(pos.getX(), pos.getZ());
            info.add(String.format("Strate 1: plafond %d sol %d r %.2f%s",
                    col.plafond, col.sol, col.rn, col.fosse ? " fosse" : ""));
        }
    }
}
