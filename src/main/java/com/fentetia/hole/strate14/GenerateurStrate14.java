/*
 * Fills each chunk of this layer by copying per-column block arrays from the active
 * TerrainStrate14 into its sections, or with solid tuff when no terrain is active. fillFromNoise
 * calls remplir, which writes the columns and keeps each column's record, passes those records to
 * DecorStrate14 for decoration, then recounts the sections and primes the worldgen heightmaps.
 * Carvers, the surface pass and generation-time mob spawns do nothing here, and natural spawns are
 * filtered to one namespace. Base-column queries read the same column arrays as chunk generation.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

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

/** Générateur de la strate 14 (l'Estran). Sans terrain actif, tout est en tuf. */
public class GenerateurStrate14 extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the terrain is looked up through
     * TerrainStrate14.actuel() each time it is needed.
     */
    public static final MapCodec<GenerateurStrate14> CODEC = RecordCodecBuilder.mapCodec(i -> i
            .group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
            .apply(i, i.stable((Function<BiomeSource, GenerateurStrate14>) GenerateurStrate14::new)));

    public GenerateurStrate14(BiomeSource source) {
        super(source);
    }

    @Override protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat, StructureManager structures,
                                                        ChunkAccess chunk) {
        remplir(chunk);
        // All the work is done synchronously, so an already completed future is returned.
        return CompletableFuture.completedFuture(chunk);
    }

    /** Remplit le chunk à partir des colonnes du terrain, puis dessine le décor. */
    public static void remplir(ChunkAccess chunk) {
        // When no terrain is active this is null: every block becomes tuff and the decoration pass
        // is skipped.
        TerrainStrate14 t = TerrainStrate14.actuel();
        // Shifting by 4 turns a chunk coordinate into the block coordinate of its corner, for
        // example chunk x = -2 gives block x = -32.
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        int bas = chunk.getMinBuildHeight();
        int haut = chunk.getMaxBuildHeight() - 1;
        // Passe 1 — les colonnes du terrain ; elles sont mémorisées pour le décor.
        TerrainStrate14.Col[] cols = new TerrainStrate14.Col[256];
        // One-element holder used as an out-parameter: after each colonne call its slot holds that
        // column's record, copied into cols below; without terrain it stays null.
        TerrainStrate14.Col[] k = new TerrainStrate14.Col[1];
        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            BlockState[] c = t == null ? null : t.colonne(x0 + lx, z0 + lz, k);
            // Records are stored at lx * 16 + lz, for example lx = 2, lz = 5 gives index 37, which
            // is the layout the decoration pass receives.
            cols[lx * 16 + lz] = k[0];
            for (int y = bas; y <= haut; y++) {
                // Column arrays start at y = -64, so y = -64 reads index 0 and y = 0 reads index
                // 64; heights past the array end give null and are left unwritten.
                BlockState b = c == null ? Blocks.TUFF.defaultBlockState()
                        : (y - -64 < c.length ? c[y - -64] : null);
                // Air and null are skipped, leaving the new section empty there; y & 15 is the
                // height inside the section, for example -63 gives 1.
                if (b != null && !b.isAir())
                    chunk.getSection(chunk.getSectionIndex(y)).setBlockState(lx, y & 15, lz, b, false);
            }
        }
        // Passe 2 — le décor.
        if (t != null) DecorStrate14.dessiner(t, chunk, cols);
        // Blocks were written straight into the sections, so their block counts are recomputed
        // before the heightmaps are built from them.
        for (LevelChunkSection section : chunk.getSections()) section.recalcBlockCounts();
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    /** Pas de carvers : la colonne est fournie remplie. */
    @Override public void applyCarvers(WorldGenRegion region, long graine, RandomState etat,
                                       BiomeManager biomes, StructureManager structures, ChunkAccess chunk,
                                       GenerationStep.Carving etape) {}

    /** Pas de passe de surface. */
    @Override public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat,
                                       ChunkAccess chunk) {}

    /**
     * Nothing is spawned while chunks generate.
     */
    @Override public void spawnOriginalMobs(WorldGenRegion region) {}

    /** On ne fait apparaître que les mobs de l'espace de noms fentetia_hole. */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome,
                                                                      StructureManager structures,
                                                                      MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste = super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is returned as is, skipping the filtering.
        if (liste.isEmpty()) return liste;
        // Keeps only entity types whose registry key is in the fentetia_hole namespace. If nothing
        // matches, an empty list is returned.
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getNamespace()))
                .toList());
    }

    @Override public int getGenDepth() { return 400; }
    /**
     * Sea level is placed at the bottom of the world, the same y = -64 origin the column arrays
     * use.
     */
    @Override public int getSeaLevel() { return -64; }
    @Override public int getMinY() { return -64; }

    /**
     * Juste au-dessus du plancher de la grotte de la colonne, ou 292 quand elle n'en a pas ;
     * sans terrain actif, le sommet du monde.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate14 t = TerrainStrate14.actuel();
        if (t == null) return niveau.getMaxBuildHeight();
        int[] g = t.grotte(x, z);
        // A column has a cave only when the second value is above the first, for example {10, 30}
        // gives 11, while {30, 30} gives 292.
        return g[1] > g[0] ? g[0] + 1 : 292;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate14 t = TerrainStrate14.actuel();
        // The array covers the level's whole height, starting at its minimum build height.
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        BlockState[] c = t == null ? null : t.colonne(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            // k is the column-array index for y; heights outside the array become air, for example
            // with a 400-entry array y = 336 gives k = 400 and so air.
            int k = y - -64;
            colonne[i] = c == null ? Blocks.TUFF.defaultBlockState()
                    : (k < 0 || k >= c.length ? Blocks.AIR.defaultBlockState() : c[k]);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate14 t = TerrainStrate14.actuel();
        if (t != null) {
            Fulgurite14 f = t.fulgurite;
            // Locale.ROOT keeps the decimal separator the same whatever the system locale.
            info.add(String.format(Locale.ROOT,
                    "Strate 14 (l'Estran) : fulgurite %.0f %.0f, terrasse %.0f %.0f ; maree y %.2f",
                    f.fx, f.fz, f.gx(), f.gz(), Maree14.hauteurGeneration()));
        }
    }
}
