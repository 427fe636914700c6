/*
 * Builds chunks for the fifth stratum straight from the loaded TerrainStrate5. When no terrain is
 * loaded, every block is deepslate. fillFromNoise writes each chunk through remplir, then adds the
 * shared journals, inscriptions and scenes. The vanilla carving, surface and mob steps do nothing
 * here, and mob lists keep only the mod's own entities. The height and column queries read the
 * same TerrainStrate5.bloc lookup as the chunk writer, so structure placement and heightmaps agree
 * with the printed blocks.
 */
package com.fentetia.hole.strate5;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate6.DecorStrate6;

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
 * Strate 5 — le Lacis. Le terrain est imprime directement depuis TerrainStrate5, colonne par
 * colonne ; sans terrain charge, le volume entier est de l'ardoise des abimes.
 */
public class GenerateurStrate5 extends ChunkGenerator {
    /**
     * Only the biome source is serialized; the terrain itself comes from TerrainStrate5.actuel()
     * at generation time, not from the codec.
     */
    public static final MapCodec<GenerateurStrate5> CODEC = RecordCodecBuilder.mapCodec(
            i -> i.group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
                    .apply(i, i.stable((Function<BiomeSource, GenerateurStrate5>) GenerateurStrate5::new)));

    public GenerateurStrate5(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat,
                                                        StructureManager structures, ChunkAccess chunk) {
        // Terrain goes first so the journals, inscriptions and scenes placed after it land in an
        // already-filled chunk. Scenes are skipped without a terrain because their site is derived
        // from it.
        remplir(chunk);
        JournauxAventuriers.genererDansChunk(chunk, 5, etat);
        Inscriptions.genererDansChunk(chunk, 5, etat);
        // TerrainStrate5.actuel() is read again here rather than shared with remplir, so both
        // calls see whatever terrain is current at that moment.
        TerrainStrate5 t = TerrainStrate5.actuel();
        if (t != null) {
            ScenesStrate.genererDansChunk(
                    chunk, 5, site(t), t, etat);
        }
        return CompletableFuture.completedFuture(chunk);
    }

    // cache du site, recalcule quand le terrain change
    private static TerrainStrate5 sitePour;
    private static ScenesStrate.Site site;

    /**
     * Synchronized because chunks may be generated on several threads. The site is recomputed only
     * when a different TerrainStrate5 object is passed, compared by identity, so a reloaded
     * terrain always gets a fresh site.
     */
    private static synchronized ScenesStrate.Site site(TerrainStrate5 t) {
        if (t != sitePour) {
            site = SitesStrates.s5(t);
            sitePour = t;
        }
        return site;
    }

    /** Impression directe des chunks. */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate5 t = TerrainStrate5.actuel();
        // Shifting by 4 turns chunk coordinates into the world coordinate of the chunk's first
        // block, e.g. chunk x = -2 gives x0 = -32.
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        int bas = chunk.getMinBuildHeight(), haut = chunk.getMaxBuildHeight() - 1;
        TerrainStrate5.Colonne[] colonnes = new TerrainStrate5.Colonne[256];
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                TerrainStrate5.Colonne k = t == null ? null : t.colonne(x0 + lx, z0 + lz);
                // Columns are stored by local index lz*16+lx (lx = 3, lz = 2 gives 35) so
                // vegetation can reuse them without asking the terrain again; the array stays all
                // null when there is no terrain.
                colonnes[lz << 4 | lx] = k;
                for (int y = bas; y <= haut; y++) {
                    // A missing column prints solid deepslate over the whole build height, the
                    // same fallback used by getBaseColumn.
                    BlockState b = k == null ? Blocks.DEEPSLATE.defaultBlockState() : t.bloc(k, y);
                    if (b.isAir()) continue; // section vide par defaut
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    // y & 15 gives the local height inside its 16-block section, e.g. y = -61 maps
                    // to 3 in the section starting at -64.
                    section.setBlockState(lx, y & 15, lz, b, false);
                }
            }
        }
        // Decor, altars, the stratum 6 bridge and vegetation all depend on the terrain, so they
        // are skipped on the bare deepslate fallback. Vegetation runs last so it can test the
        // blocks the earlier passes left.
        if (t != null) {
            DecorStrate5.dessiner(t, chunk);
            AutelsStrate5.dessiner(t, chunk);
            // le pont de la strate 6 dans les chunks concernes
            DecorStrate6.dessinerPontS5(chunk);
            vegetation(t, chunk, colonnes);
        }
        for (LevelChunkSection section : chunk.getSections()) {
            // Block counts are rebuilt from the sections' contents once every write in this method
            // is done.
            section.recalcBlockCounts();
        }
        // Only the two worldgen heightmaps are computed, and only after all blocks are placed, so
        // they include decor and vegetation.
        Heightmap.primeHeightmaps(chunk,
                EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    /** Vegetation mycelienne : sur l'humus, et sur les racines au-dessus des nappes. */
    static void vegetation(TerrainStrate5 t, ChunkAccess chunk, TerrainStrate5.Colonne[] colonnes) {
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                // Requires colonnes filled by remplir with a non-null Colonne at every index,
                // which holds because this is only called when a terrain exists.
                TerrainStrate5.Fond f = colonnes[lz << 4 | lx].f;
                if (!f.praticable()) continue;
                int y = f.sol;
                // Columns over a water table get plants on root blocks between the ceiling and the
                // floor; other columns only on humus at the floor. Both require air directly above
                // the supporting block.
                if (f.nappe) {
                    // le sol de la nappe passe par le post-traitement natif
                    chunk.markPosForPostprocessing(p.set(x0 + lx, y, z0 + lz));
                    // pousses sur les racines de la colonne, sous le plafond
                    for (int yy = Math.min(f.plafond - 2, chunk.getMaxBuildHeight() - 2); yy > y; yy--) {
                        if (chunk.getBlockState(p.set(x0 + lx, yy, z0 + lz)).is(Strate5.RACINE.get())
                                && chunk.getBlockState(p.set(x0 + lx, yy + 1, z0 + lz)).isAir()) {
                            // The seed is XORed with a fixed constant and with yy, so each height
                            // draws its own value. Below 0.012 a glowing puffball grows; from
                            // 0.012 up to 0.09 rootlets grow; otherwise nothing.
                            double v = TerrainStrate5.u(t.graine ^ 0x9E9FL ^ yy, x0 + lx, z0 + lz);
                            if (v < 0.012) {
                                chunk.setBlockState(p.set(x0 + lx, yy + 1, z0 + lz),
                                        Strate5.VESSE.get().defaultBlockState(), false);
                            } else if (v < 0.09) {
                                chunk.setBlockState(p.set(x0 + lx, yy + 1, z0 + lz),
                                        Strate5.RADICELLES.get().defaultBlockState(), false);
                            }
                        }
                    }
                } else if (chunk.getBlockState(p.set(x0 + lx, y, z0 + lz)).is(Strate5.HUMUS.get())
                        && chunk.getBlockState(p.set(x0 + lx, y + 1, z0 + lz)).isAir()) {
                    // The draw depends only on x and z, since the floor holds one plant per
                    // column.
                    double u = TerrainStrate5.u(t.graine ^ 0x9E9EL, x0 + lx, z0 + lz);
                    // amas scales both thresholds by a patch value from the detail noise sampled
                    // every 17 blocks. With a noise value of 0, amas is 0.5, so a puffball grows
                    // when u < 0.015 and rootlets when 0.015 <= u < 0.11.
                    double amas = 0.5 + 0.5 * t.detail.getValue((x0 + lx) / 17.0, (z0 + lz) / 17.0);
                    if (u < 0.030 * amas) {
                        chunk.setBlockState(p.set(x0 + lx, y + 1, z0 + lz),
                                Strate5.VESSE.get().defaultBlockState(), false);
                    } else if (u < 0.22 * amas) {
                        chunk.setBlockState(p.set(x0 + lx, y + 1, z0 + lz),
                                Strate5.RADICELLES.get().defaultBlockState(), false);
                    }
                }
            }
        }
    }

    /**
     * Carving, surface building and original mob spawning are left empty, so the blocks printed in
     * fillFromNoise are final.
     */
    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat,
                             BiomeManager biomes, StructureManager structures, ChunkAccess chunk,
                             GenerationStep.Carving etape) {}

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures,
                             RandomState etat, ChunkAccess chunk) {}

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {}

    /** Aucun spawn vanilla : seulement les entites du mod. */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(
            Holder<Biome> biome, StructureManager structures, MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste =
                super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is returned as is, skipping the stream and rebuild.
        if (liste.isEmpty()) return liste;
        // Only spawner entries whose entity type is in the fentetia_hole namespace are kept.
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(BuiltInRegistries.ENTITY_TYPE.getKey(d.type)
                        .getNamespace()))
                .toList());
    }

    @Override
    public int getGenDepth() {
        return 400;
    }

    @Override
    public int getSeaLevel() {
        // Sea level is set to the same value as the minimum Y.
        return -64;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type,
                             LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate5 t = TerrainStrate5.actuel();
        // Without a terrain the whole column is deepslate, so the height reported is the top of
        // the build range.
        if (t == null) return niveau.getMaxBuildHeight();
        TerrainStrate5.Colonne k = t.colonne(x, z);
        // Scans down from the top and returns one above the first block the heightmap type treats
        // as opaque. If none matches, the bottom of the build range is returned.
        for (int y = niveau.getMaxBuildHeight() - 1; y >= niveau.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(t.bloc(k, y))) return y + 1;
        }
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate5 t = TerrainStrate5.actuel();
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        TerrainStrate5.Colonne k = t == null ? null : t.colonne(x, z);
        for (int i = 0; i < colonne.length; i++) {
            // Array index i holds height min build height + i, which matches the base passed to
            // NoiseColumn.
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = k == null ? Blocks.DEEPSLATE.defaultBlockState() : t.bloc(k, y);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate5 t = TerrainStrate5.actuel();
        if (t != null) {
            TerrainStrate5.Colonne k = t.colonne(pos.getX(), pos.getZ());
            // Shows the floor, ceiling, dc to one decimal, the wall, chimney and trou6 flags of
            // the column under the position, then the terrain's center.
            info.add(String.format(
                    "Strate 5: sol %d plafond %d dc %.1f%s%s%s  trou S6 %d %d", k.f.sol, k.f.plafond,
                    k.f.dc, k.f.paroi ? " paroi" : "", k.f.cheminee ? " cheminee" : "",
                    k.f.trou6 ? " trou6" : "", t.centreX, t.centreZ));
        }
    }
}
