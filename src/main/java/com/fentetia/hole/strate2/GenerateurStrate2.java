/*
 * Builds stratum 2 terrain directly rather than from noise. fillFromNoise calls remplir, which
 * writes every column's blocks into the chunk sections, turns gallery cells to air using a
 * per-chunk mask, and then adds bridges, eggs, moss and decor; after that the journal, inscription
 * and scene placers run. All terrain data comes from TerrainStrate2.actuel(), and when that is
 * null every column is plain deepslate. Height and column queries rebuild blocks from the same
 * column data without galleries. Carvers, surface building and original mob spawning do nothing,
 * and getMobsAt narrows spawners to one namespace.
 */
package com.fentetia.hole.strate2;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.butin.MousseLuisante;
import com.fentetia.hole.details.ScenesS2;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;

import java.util.EnumSet;
import java.util.List;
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
 * Générateur de terrain de la strate 2.
 * <p>
 * Remplissage direct des sections, colonne par colonne. Les mobs sont
 * filtrés : seuls ceux de l'espace de noms {@code fentetia_hole} peuvent
 * naître ici.
 */
public class GenerateurStrate2 extends ChunkGenerator {

    /**
     * Only the biome source is serialized, since it is the generator's only constructor argument.
     */
    public static final MapCodec<GenerateurStrate2> CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource)
            ).apply(i, i.stable(GenerateurStrate2::new)));

    public GenerateurStrate2(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat,
                                                        StructureManager structures, ChunkAccess chunk) {
        // remplir runs before the three placers, so they receive a chunk whose terrain is already
        // written. Everything runs synchronously, so the returned future is already completed.
        remplir(chunk);
        JournauxAventuriers.genererDansChunk(chunk, 2, etat);
        Inscriptions.genererDansChunk(chunk, 2, etat);
        ScenesS2.genererDansChunk(chunk, etat);
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Remplit le chunk : relief, galeries, ponts, œufs, mousse et décor.
     */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate2 t = TerrainStrate2.actuel();
        int cx = chunk.getPos().x;
        int cz = chunk.getPos().z;
        // Shifting by 4 turns a chunk coordinate into the world block coordinate of its first
        // column; for example, cx = -3 gives x0 = -48.
        int x0 = cx << 4;
        int z0 = cz << 4;
        int bas = chunk.getMinBuildHeight();
        int haut = chunk.getMaxBuildHeight() - 1;

        // Masque des galeries du chunk, indexé par niveau puis par colonne.
        int gb = -62;
        // The band from -62 to 291 covers 354 levels, so the mask holds 256 * 354 = 90624 flags.
        // It is allocated only when the tunnel volume touches this chunk and otherwise stays null.
        int gh = 291;
        boolean[] galerie = null;
        if (t != null) {
            TunnelsStrate2 r = t.tunnels();
            if (r.volume.touche(cx, cz)) {
                galerie = new boolean[256 * (gh - gb + 1)];
                r.volume.remplir(cx, cz, gb, gh, galerie);
            }
        }

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                TerrainStrate2.Colonne k = t == null ? null : t.colonne(x0 + lx, z0 + lz);
                // Column index within one mask level, with z as the major axis: lx = 3 and lz = 2
                // give 35.
                int i = lz * 16 + lx;
                for (int y = bas; y <= haut; y++) {
                    // With no terrain, every level of every column is deepslate.
                    BlockState b = k == null ? Blocks.DEEPSLATE.defaultBlockState() : t.bloc(k, y);
                    // Hors du puits, les galeries évident le relief jusqu'à
                    // deux blocs sous le sol.
                    if (k != null && y >= gb && y <= gh && !k.puits && y <= k.sol) {
                        // Mask index for this level and column: y = -60 and i = 35 give 2 * 256 +
                        // 35 = 547. With sol = 40, only levels up to 38 can be carved.
                        int m = (y - gb) * 256 + i;
                        if (galerie != null && galerie[m] && y < k.sol - 1) {
                            b = TerrainStrate2.AIR;
                        }
                    }
                    // Air is never written, so the section keeps whatever it already held at that
                    // position.
                    if (b.isAir()) {
                        continue;
                    }
                    LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
                    // y & 15 gives the local height even for negative y; -60 & 15 is 4.
                    section.setBlockState(lx, y & 15, lz, b, false);
                }
            }
        }

        // These passes run only with a terrain and only after the column pass. The decor pass also
        // receives the gallery mask and its bounds, which may be null.
        if (t != null) {
            t.ponts().dessiner(chunk, false);
            OeufsStrate2.dessiner(t, chunk);
            mousse(t, chunk);
            DecorStrate2.dessiner(t, chunk, galerie, gb, gh);
        }

        // The direct section writes above skip the per-block bookkeeping, so the counts are
        // refreshed once here before the worldgen heightmaps are primed.
        for (LevelChunkSection section : chunk.getSections()) {
            section.recalcBlockCounts();
        }
        Heightmap.primeHeightmaps(chunk, EnumSet.of(
                Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    /**
     * Pose de la mousse luisante au bord du puits, contre la colonne voisine
     * hors du puits quand celle-ci est pleine.
     */
    static void mousse(TerrainStrate2 t, ChunkAccess chunk) {
        int x0 = chunk.getPos().x << 4;
        int z0 = chunk.getPos().z << 4;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = x0 + lx;
                int z = z0 + lz;
                TerrainStrate2.Colonne k = t.colonne(x, z);
                // Seulement au bord du puits.
                if (!k.puits || k.r < k.rp - 2.5) {
                    continue;
                }
                // The neighbour is taken along the dominant horizontal axis, pointing away from
                // the origin. For example, x = 10 and z = -4 give EAST. When |x| equals |z|, the z
                // axis is used.
                Direction vers = Math.abs(x) > Math.abs(z)
                        ? (x > 0 ? Direction.EAST : Direction.WEST)
                        : (z > 0 ? Direction.SOUTH : Direction.NORTH);
                int nx = x + vers.getStepX();
                int nz = z + vers.getStepZ();
                TerrainStrate2.Colonne kn = t.colonne(nx, nz);
                if (kn.puits) {
                    continue;
                }
                // The scan runs from two blocks above the well bottom up to 291, the top of the
                // gallery band.
                for (int y = k.fond + 2; y < 292; y++) {
                    if (!MousseLuisante.tache(x, y, z)) {
                        continue;
                    }
                    if (!chunk.getBlockState(m.set(x, y, z)).isAir()) {
                        continue;
                    }
                    // A neighbour inside this chunk is read from the blocks already placed, which
                    // include galleries, bridges and eggs. Otherwise it is rebuilt from the
                    // terrain and counts as solid only if the tunnel volume does not contain it.
                    boolean plein = nx >> 4 == chunk.getPos().x && nz >> 4 == chunk.getPos().z
                            ? chunk.getBlockState(m.set(nx, y, nz)).isSolid()
                            : t.bloc(kn, y).isSolid() && !t.tunnels().contient(nx, y, nz);
                    if (plein) {
                        // The moss state is chosen from the direction of the solid neighbour it
                        // rests against.
                        chunk.setBlockState(m.set(x, y, z), MousseLuisante.sur(vers), false);
                    }
                }
            }
        }
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat,
                             BiomeManager biomes, StructureManager structures,
                             ChunkAccess chunk, GenerationStep.Carving etape) {
        // Le remplissage a déjà tout fait
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures,
                             RandomState etat, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(
            Holder<Biome> biome, StructureManager structures,
            MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste =
                super.getMobsAt(biome, structures, categorie, pos);
        // An empty list is returned unchanged. Otherwise it is filtered, and the result may come
        // back empty.
        if (liste.isEmpty()) {
            return liste;
        }
        // Only spawners whose entity id is in the fentetia_hole namespace are kept. The result may
        // be empty.
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(spawner -> "fentetia_hole".equals(
                        BuiltInRegistries.ENTITY_TYPE.getKey(spawner.type).getNamespace()))
                .toList());
    }

    @Override
    public int getGenDepth() {
        return 400;
    }

    @Override
    public int getSeaLevel() {
        // Sea level is set to the same value as the minimum build height.
        return -64;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type,
                             LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate2 t = TerrainStrate2.actuel();
        // Without a terrain, the top of the world is reported as the height.
        if (t == null) {
            return niveau.getMaxBuildHeight();
        }
        TerrainStrate2.Colonne k = t.colonne(x, z);
        // Scans downward using only the terrain blocks, with no galleries or bridges, and returns
        // one above the first block that matches the heightmap's opacity test. For example, an
        // opaque block at 120 gives 121. If no block matches, the result is the build floor.
        for (int y = niveau.getMaxBuildHeight() - 1; y >= niveau.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(t.bloc(k, y))) {
                return y + 1;
            }
        }
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate2 t = TerrainStrate2.actuel();
        // Array slot i holds level minBuildHeight + i, so slot 0 is the build floor.
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        TerrainStrate2.Colonne k = t == null ? null : t.colonne(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            colonne[i] = k == null ? Blocks.DEEPSLATE.defaultBlockState() : t.bloc(k, y);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate2 t = TerrainStrate2.actuel();
        if (t != null) {
            TerrainStrate2.Colonne k = t.colonne(pos.getX(), pos.getZ());
            // Shows the column's ground level, r and rp to one decimal, and marks well columns.
            info.add(String.format("Strate 2: sol %d r %.1f rp %.1f%s",
                    k.sol, k.r, k.rp, k.puits ? " puits" : ""));
        }
    }
}
