/*
 * Generates Strate 6 chunks entirely from the current TerrainStrate6, falling back to solid
 * deepslate when there is none. fillFromNoise runs remplir to write every column, then lets
 * journals, inscriptions and scenes draw over the result. The height and column queries read the
 * same terrain blocks, so structure placement agrees with what was written. Carving, surface
 * building and generation-time mob placement are left empty, and natural spawns are filtered down
 * to the mod's own creatures. A static, synchronized cache keeps one scene site for the last
 * terrain seen.
 */
package com.fentetia.hole.strate6;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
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
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Générateur de chunks de la Strate 6 : le terrain est tiré de {@link TerrainStrate6}.
 */
public class GenerateurStrate6 extends ChunkGenerator {
    /**
     * The only serialized field is biome_source; i.stable marks the constructor mapping as stable
     * for the codec builder.
     */
    public static final MapCodec<GenerateurStrate6> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(BiomeSource.CODEC.fieldOf("biome_source")
            .forGetter(g -> g.biomeSource)).apply(i, i.stable((Function<BiomeSource, GenerateurStrate6>) GenerateurStrate6::new)));

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    // Site des scènes, mis en cache pour le dernier terrain utilisé.
    private static com.fentetia.hole.strate6.TerrainStrate6 sitePour;
    /**
     * Written only inside the synchronized site method, together with sitePour, so the pair always
     * matches.
     */
    private static com.fentetia.hole.details.ScenesStrate.Site site;

    public GenerateurStrate6(BiomeSource source) { super(source); }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat, StructureManager structures,
                                                        ChunkAccess chunk) {
        // Terrain is filled first so that the journals, inscriptions and scenes that follow write
        // on top of finished ground.
        remplir(chunk);
        com.fentetia.hole.journal.JournauxAventuriers.genererDansChunk(chunk, 6, etat);
        com.fentetia.hole.journal.Inscriptions.genererDansChunk(chunk, 6, etat);
        com.fentetia.hole.strate6.TerrainStrate6 t = com.fentetia.hole.strate6.TerrainStrate6.actuel();
        if (t != null) {
            com.fentetia.hole.details.ScenesStrate.genererDansChunk(chunk, 6,
                    site(t), t, etat);
        }
        // Generation runs synchronously on the calling thread, so an already completed future is
        // returned.
        return CompletableFuture.completedFuture(chunk);
    }

    /** Site des scènes pour ce terrain, recalculé seulement quand le terrain change. */
    private static synchronized com.fentetia.hole.details.ScenesStrate.Site site(
            com.fentetia.hole.strate6.TerrainStrate6 t) {
        // Compared by identity: a new terrain object triggers a recompute even if its contents are
        // equal.
        if (t != sitePour) {
            site = com.fentetia.hole.details.SitesStrates.s6(t);
            sitePour = t;
        }
        return site;
    }

    /**
     * Remplit le chunk depuis le terrain courant (ardoise des profondeurs s'il n'y en a pas), puis y dessine décors et nids d'œufs.
     */
    public static void remplir(ChunkAccess chunk) {
        com.fentetia.hole.strate6.TerrainStrate6 t = com.fentetia.hole.strate6.TerrainStrate6.actuel();
        // Chunk coordinate to the block coordinate of its western edge, e.g. chunk x -3 gives -48.
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        int bas = chunk.getMinBuildHeight();
        int haut = chunk.getMaxBuildHeight() - 1;
        // Une passe par colonne : chaque colonne du terrain n'est calculée qu'une fois.
        com.fentetia.hole.strate6.TerrainStrate6.Colonne[] colonnes = new com.fentetia.hole.strate6.TerrainStrate6.Colonne[256];
        for (int lx = 0; lx < 16; lx++)
            for (int lz = 0; lz < 16; lz++) {
                com.fentetia.hole.strate6.TerrainStrate6.Colonne k = t == null ? null
                        : t.colonne(x0 + lx, z0 + lz);
                colonnes[(lz << 4) | lx] = k;
                for (int y = bas; y <= haut; y++) {
                    // With no terrain, every block of the column is deepslate, bottom to top.
                    net.minecraft.world.level.block.state.BlockState b = k == null ? net.minecraft.world.level.block.Blocks.DEEPSLATE.defaultBlockState()
                            : t.bloc(k, y);
                    // Only non-air blocks are stored, so air parts of the terrain cost no writes.
                    if (!b.isAir()) {
                        net.minecraft.world.level.chunk.LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                        // y & 15 is the local height inside the section; for y = -60 it gives 4,
                        // in the section starting at -64.
                        section.setBlockState(lx, y & 15, lz, b, false);
                    }
                }
            }
        // Décors et nids d'œufs par-dessus le fond.
        if (t != null) {
            com.fentetia.hole.strate6.DecorStrate6.dessiner(t, chunk);
            com.fentetia.hole.strate6.OeufsStrate6.dessiner(t, chunk);
        }
        // Recalcul des comptes de blocs de chaque section.
        for (net.minecraft.world.level.chunk.LevelChunkSection section : chunk.getSections()) {
            section.recalcBlockCounts();
        }
        // The worldgen ocean-floor and surface heightmaps are built from the blocks just written,
        // including decor and nests.
        net.minecraft.world.level.levelgen.Heightmap.primeHeightmaps(chunk, java.util.EnumSet.of(
                net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR_WG,
                net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG));
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat, BiomeManager biomes,
                             StructureManager structures, ChunkAccess chunk, GenerationStep.Carving etape) {
        // le terrain est entièrement écrit par remplir
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat, ChunkAccess chunk) {
        // le terrain est entièrement écrit par remplir
    }

    /**
     * Left empty, so no creatures are placed while chunks generate.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    /**
     * Ne garde, dans la liste d'apparition du biome, que les créatures du mod.
     */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(
            Holder<Biome> biome, StructureManager structures, MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste =
                super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is returned as is, without building a new one.
        if (liste.isEmpty()) return liste;
        // Keeps only entity types in the fentetia_hole namespace. If none match, the result is
        // empty.
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(
                        BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getNamespace()))
                .toList());
    }

    @Override
    public int getGenDepth() { return 400; }

    @Override
    public int getSeaLevel() { return -64; }

    @Override
    public int getMinY() { return -64; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        com.fentetia.hole.strate6.TerrainStrate6 t = com.fentetia.hole.strate6.TerrainStrate6.actuel();
        // Without a terrain, the column is reported as reaching the top of the world.
        if (t == null) return niveau.getMaxBuildHeight();
        com.fentetia.hole.strate6.TerrainStrate6.Colonne k = t.colonne(x, z);
        // Scans from the top down and returns the height just above the first block that this
        // heightmap type counts as opaque, e.g. 41 for an opaque block at y 40; if none, the world
        // bottom.
        for (int y = niveau.getMaxBuildHeight() - 1; y >= niveau.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(t.bloc(k, y))) return y + 1;
        }
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        com.fentetia.hole.strate6.TerrainStrate6 t = com.fentetia.hole.strate6.TerrainStrate6.actuel();
        // Index i holds height niveau.getMinBuildHeight() + i, so with a bottom of -64 index 0 is
        // y -64.
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        com.fentetia.hole.strate6.TerrainStrate6.Colonne k = t == null ? null : t.colonne(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = k == null ? net.minecraft.world.level.block.Blocks.DEEPSLATE.defaultBlockState()
                    : t.bloc(k, y);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        com.fentetia.hole.strate6.TerrainStrate6 t = com.fentetia.hole.strate6.TerrainStrate6.actuel();
        if (t != null) {
            com.fentetia.hole.strate6.TerrainStrate6.Colonne k = t.colonne(pos.getX(), pos.getZ());
            // One debug line giving the column's floor and ceiling, dc to one decimal, the paroi,
            // cheminee and trou7 flags when set, and the terrain centre.
            info.add(String.format("Strate 6: sol %d plafond %d dc %.1f%s%s%s  centre %d %d", k.f.sol,
                    k.f.plafond, k.f.dc, k.f.paroi ? " paroi" : "", k.f.cheminee ? " cheminee" : "",
                    k.f.trou7 ? " trou7" : "", t.centreX, t.centreZ));
        }
    }

}
