package com.fentetia.hole.strate8;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.strate7.TerrainStrate7;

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
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Le générateur de la STRATE 8 : le remplissage est calculé bloc par bloc depuis
 * {@link TerrainStrate8}, sans bruit ; le haut de la colonne reprend la Strate 7.
 * Sans terrain actif, tout est rempli de deepslate.
 */
public class GenerateurStrate8 extends ChunkGenerator {

    /**
     * Only the biome source is serialized. The terrain is read from TerrainStrate8.actuel() on
     * every call, not from the codec.
     */
    public static final MapCodec<GenerateurStrate8> CODEC = RecordCodecBuilder.mapCodec(p ->
            p.group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
                    .apply(p, p.stable(GenerateurStrate8::new)));

    public GenerateurStrate8(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat,
                                                        StructureManager structures, ChunkAccess chunk) {
        remplir(chunk);
        // Journals and inscriptions run after the geometry, even without a terrain. Scenes need
        // one.
        JournauxAventuriers.genererDansChunk(chunk, 8, etat);
        Inscriptions.genererDansChunk(chunk, 8, etat);

        TerrainStrate8 t = TerrainStrate8.actuel();
        if (t != null) ScenesStrate.genererDansChunk(chunk, 8, site(t), t, etat);
        return CompletableFuture.completedFuture(chunk);
    }

    /** Le site de scènes de la S8, mémoïsé pour le terrain courant. */
    private static synchronized ScenesStrate.Site site(TerrainStrate8 t) {
        // The cache is keyed on terrain identity. It is rebuilt whenever the current terrain
        // changes. The method is synchronized because chunks are filled on several threads.
        if (t != sitePour) {
            site = SitesStrates.s8(t);
            sitePour = t;
        }
        return site;
    }

    private static TerrainStrate8 sitePour;

    private static ScenesStrate.Site site;

    /**
     * Les CODES du chunk : une évaluation dense de la géométrie par chunk, avec
     * une marge d'un bloc en XZ. 0 = solide, 1 = vide, 7 = entrée.
     * Tranche 18×18×356.
     */
    public static final class Codes {
        public static final int H = 356;
        /**
         * Index ((lx+1)*18 + (lz+1))*H + (y+64), with lx and lz in -1..16 and y in -64..291. That
         * is 115,344 bytes per chunk.
         */
        final byte[] c = new byte[18 * 18 * H];

        /** y absolu (y₀ -64). */
        public byte get(int lx, int y, int lz) {
            int iy = y - -64;
            // Rows outside the slab read as solid.
            if (iy < 0 || iy >= H) return 0;
            return c[((lx + 1) * 18 + (lz + 1)) * H + iy];
        }

        void set(int lx, int y, int lz, byte v) {
            // No bounds check: callers stay inside -1..16 and -64..291. Rows -64 and -63 are never
            // set and stay 0.
            c[((lx + 1) * 18 + (lz + 1)) * H + (y - -64)] = v;
        }

        public boolean air(int lx, int y, int lz) {
            return get(lx, y, lz) == 1;
        }
    }

    /** Calcule les codes de géométrie du chunk à l'origine (x0, z0). */
    public static Codes codes(TerrainStrate8 t, int x0, int z0) {
        Codes c = new Codes();
        // Les formes candidates pour toute la tranche (marge comprise), puis une
        // liste par colonne.
        java.util.List<TerrainStrate8.Forme> fs = t.formes(x0 - 1, z0 - 1, x0 + 16, z0 + 16);
        // Si la tranche est loin de l'entrée, on saute le test d'entrée bloc par bloc.
        final double rz = 54;
        // 66 exceeds 52 + 9, the farthest a slab column lies from the chunk center on one axis. So
        // this test never drops a column that would pass the 52-block test.
        boolean zone = Math.abs(x0 + 8 - t.ex) < rz + 12
                && Math.abs(z0 + 8 - t.ez) < rz + 12;
        // The one-block margin lets edge columns see air in the neighbouring chunk when choosing
        // rock.
        for (int lx = -1; lx <= 16; lx++) for (int lz = -1; lz <= 16; lz++) {
            int x = x0 + lx, z = z0 + lz;
            java.util.List<TerrainStrate8.Forme> col = t.colonne(fs, x, z);
            boolean ici = zone && Math.hypot(x - t.ex, z - t.ez) < 52;
            for (int y = -62; y < 292; y++) {
                // L'entrée prime sur tout : vide (1) ou bloc d'entrée (7).
                BlockState e = ici ? t.entree(x, y, z) : null;
                byte v;
                if (e != null) v = e.isAir() ? (byte) 1 : (byte) 7;
                else v = col.isEmpty() ? 0 : t.espace(x, y, z, col);
                c.set(lx, y, lz, v);
            }
        }
        return c;
    }

    /**
     * Remplit le chunk : le BlockState est dérivé du code ; les blocs solides
     * reçoivent la doublure ou la roche, le décor vient ensuite.
     */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate8 t = TerrainStrate8.actuel();
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        int bas = chunk.getMinBuildHeight(), haut = chunk.getMaxBuildHeight() - 1;

        if (t == null) {
            // Sans terrain : deepslate sur toute la hauteur.
            for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++)
                for (int y = bas; y <= haut; y++)
                    poser(chunk, lx, y, lz, Blocks.DEEPSLATE.defaultBlockState());
        } else {
            Codes c = codes(t, x0, z0);
            BlockState bedrock = Blocks.BEDROCK.defaultBlockState();

            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    int x = x0 + lx, z = z0 + lz;
                    // Rows from 292 up come from Strate 7 shifted by 356, so y = 292 is Strate 7's
                    // y = -64.
                    TerrainStrate7.Colonne k7 = t.t7.colonne(x, z);
                    for (int y = 292; y <= haut; y++) poser(chunk, lx, y, lz, t.t7.bloc(k7, y - 356));
                    poser(chunk, lx, bas, lz, bedrock);
                    // Seconde assise : bedrock ou givrine, selon le hachage.
                    poser(chunk, lx, bas + 1, lz,
                            (TerrainStrate8.hache(x, bas + 1, z) & 1) == 0
                                    ? bedrock : Strate8.GIVRINE.get().defaultBlockState());

                    // Codes start at y = -62, which matches bas + 2 when bas is -64.
                    for (int y = bas + 2; y < 292; y++) {
                        byte v = c.get(lx, y, lz);
                        BlockState b;
                        if (v == 0) {
                            // Solide : la doublure si elle existe, sinon la roche.
                            BlockState d = t.doublure(x, y, z);
                            b = d != null ? d
                                    : t.roche(x, y, z, c.air(lx, y + 1, lz), c.air(lx, y - 1, lz),
                                    c.air(lx + 1, y, lz) || c.air(lx - 1, y, lz)
                                            || c.air(lx, y, lz + 1) || c.air(lx, y, lz - 1), 0);
                        } else if (v == 7) {
                            b = t.entree(x, y, z);
                        } else {
                            b = TerrainStrate8.etat(v);
                        }
                        poser(chunk, lx, y, lz, b);
                    }
                }
            }
            // Le décor lit les mêmes codes, après la géométrie.
            DecorStrate8.decorer(chunk, t, c);
        }
        // Les sections ont été remplies directement : recompter et préparer les cartes de hauteur.
        for (net.minecraft.world.level.chunk.LevelChunkSection section : chunk.getSections())
            section.recalcBlockCounts();
        // Blocks were written straight into the sections, so the worldgen heightmaps are built
        // here from their contents.
        net.minecraft.world.level.levelgen.Heightmap.primeHeightmaps(chunk,
                java.util.EnumSet.of(
                        net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR_WG,
                        net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG));
    }

    private static void poser(ChunkAccess chunk, int lx, int y, int lz, BlockState b) {
        // Null is skipped as well.
        if (b == null || b.isAir()) return;  // l'air est d'origine dans la section
        chunk.getSection(chunk.getSectionIndex(y))
                .setBlockState(lx, y & 15, lz, b, false);
    }

    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat,
                             BiomeManager biomes, StructureManager structures,
                             ChunkAccess chunk, GenerationStep.Carving etape) {
    }

    /**
     * Empty: the surface, carving and vanilla mob spawns all come from remplir and the rules
     * below.
     */
    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures,
                             RandomState etat, ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    /** Ne garde que les créatures du mod. */
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(
            Holder<Biome> biome, StructureManager structures,
            MobCategory categorie, BlockPos pos) {
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste =
                super.getMobsAt(biome, structures, categorie, pos);
        // If every entry is filtered out, the result is an empty list.
        if (liste.isEmpty()) return liste;
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(
                        BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getNamespace()))
                .toList());
    }

    // ---------------------------------------------------------------- hauteur

    @Override
    public int getGenDepth() {
        return 400;
    }

    @Override
    public int getSeaLevel() {
        // Sea level sits at the world floor, the same -64 as getMinY and Codes.
        return -64;
    }

    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate8 t = TerrainStrate8.actuel();
        // Without a terrain, every column is full deepslate, so the height is the top of the
        // world.
        if (t == null) return niveau.getMaxBuildHeight();   // sans terrain : colonne pleine
        // This scans down from the top, calling t.bloc up to the whole world height per query.
        for (int y = niveau.getMaxBuildHeight() - 1; y >= niveau.getMinBuildHeight(); y--)
            if (type.isOpaque().test(t.bloc(x, y, z))) return y + 1;
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate8 t = TerrainStrate8.actuel();
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            // Sans terrain : deepslate partout.
            colonne[i] = t == null ? Blocks.DEEPSLATE.defaultBlockState() : t.bloc(x, y, z);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate8 t = TerrainStrate8.actuel();
        if (t != null)
            info.add(String.format("Strate 8: code %d  entree %d %d  salles %d tubes %d",
                    t.code(pos.getX(), pos.getY(), pos.getZ()), t.ex, t.ez, t.salles.size(), t.tubes.size()));
    }
}
