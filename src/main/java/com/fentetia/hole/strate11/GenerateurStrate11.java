/*
 * Builds every block of layer 11 from the terrain returned by TerrainStrate11.actuel() instead of
 * from noise, and fills the whole chunk with SOMBRE when no terrain is active. fillFromNoise runs
 * remplir first, then adds journals and scenes on top of the finished blocks. remplir lays the
 * ground, then the buffers, eggs and resin fluid ticks, and finally recounts sections and primes
 * heightmaps. getBaseHeight and getBaseColumn read the same t.bloc values, so height queries agree
 * with the generated chunks. The scene site is cached in static fields shared by every generator
 * instance and keyed on the terrain object.
 */
package com.fentetia.hole.strate11;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.faune.s11.FauneS11;
import com.fentetia.hole.faune.s11.PrisonsS11;
import com.fentetia.hole.journal.JournauxAventuriers;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.Mob;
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
import net.minecraft.world.ticks.ScheduledTick;

/**
 * La 11ème strate : {@code fillFromNoise} cuit le niveau en une passe (terre
 * de Yanatara, tampons, oeufs puis chutes de résine), puis y ajoute journaux
 * et scènes.
 */
public class GenerateurStrate11 extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the terrain is read from TerrainStrate11.actuel() at
     * generation time, so it is not stored with the generator.
     */
    public static final MapCodec<GenerateurStrate11> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
            .apply(i, i.stable(GenerateurStrate11::new)));

    /** Le terrain pour lequel {@link #site} a été calculé. */
    private static TerrainStrate11 sitePour;
    /**
     * Read and written only inside the synchronized site() method, which keeps it consistent with
     * sitePour.
     */
    private static ScenesStrate.Site site;

    public GenerateurStrate11(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /** Le site des scènes, recalculé seulement quand le terrain change. */
    private static synchronized ScenesStrate.Site site(TerrainStrate11 t) {
        // Compares by identity: a different terrain object forces SitesStrates.s11 to run again,
        // while the same object returns the cached site.
        if (t != sitePour) {
            site = SitesStrates.s11(t);
            sitePour = t;
        }
        return site;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat,
            StructureManager structures, ChunkAccess chunk) {
        remplir(chunk);
        // Journals and scenes are added only while a terrain is active; otherwise the chunk stays
        // all SOMBRE.
        if (TerrainStrate11.actuel() != null) {
            JournauxAventuriers.genererDansChunk(chunk, 11, etat);
            ScenesStrate.genererDansChunk(chunk, 11, site(TerrainStrate11.actuel()), TerrainStrate11.actuel(), etat);
        }
        // All the work is done synchronously on the calling thread, so the future is returned
        // already complete.
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * La passe de terre, puis les tampons (qui n'écrasent que l'air, sauf
     * s'ils sont forcés), les œufs et les chutes de résine.
     */
    public static void remplir(ChunkAccess chunk) {
        TerrainStrate11 t = TerrainStrate11.actuel();
        // Shifting by 4 multiplies by 16 to get the world corner of the chunk, e.g. chunk x = -2
        // gives x0 = -32.
        int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
        // haut is inclusive, so the loops below use y <= haut.
        int bas = chunk.getMinBuildHeight(), haut = chunk.getMaxBuildHeight() - 1;
        if (t == null) { // pas de terrain actif : tout en sombre
            for (int lx = 0; lx < 16; lx++)
                for (int lz = 0; lz < 16; lz++)
                    for (int y = bas; y <= haut; y++)
                        poser(chunk, lx, y, lz, Strate11.SOMBRE.get().defaultBlockState());
        } else {
            // One Lot covers the chunk's 16×16 footprint and one Col is fetched per column, so
            // both are reused for every y instead of being recomputed per block.
            TerrainStrate11.Lot l = t.lot(x0, z0, x0 + 15, z0 + 15);
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    Yanatara.Col c = t.yanatara.col(x0 + lx, z0 + lz);
                    for (int y = bas; y <= haut; y++)
                        poser(chunk, lx, y, lz, t.bloc(l, c, x0 + lx, y, z0 + lz));
                }
            }
            // Buffers are placed after the ground pass so that the air test below sees the
            // finished terrain.
            for (Yanatara.Tampon p : t.yanatara.tampons(chunk.getPos().x, chunk.getPos().z)) {
                // Buffers below the build floor, or at or above min(haut, 292), are skipped; with
                // haut = 319 the highest accepted y is 291, the same cap that getBaseHeight starts
                // from.
                if (p.y() < bas || p.y() >= Math.min(haut, 292)) continue;
                LevelChunkSection s = chunk.getSection(chunk.getSectionIndex(p.y()));
                // Masking with 15 gives section-local coordinates, e.g. x = -3 gives 13.
                if (p.force() || s.getBlockState(p.x() & 15, p.y() & 15, p.z() & 15).isAir()) {
                    s.setBlockState(p.x() & 15, p.y() & 15, p.z() & 15, p.etat(), false);
                }
            }
            // les œufs du désir
            OeufsStrate11.dessiner(t, chunk);
            // une rivière plus haute qu'un voisin (rivière plus basse ou sol)
            // reçoit un tick de fluide pour se mettre à couler
            for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
                int x = x0 + lx, z = z0 + lz;
                // Integer.MIN_VALUE means the column has no river; any other value is the river
                // height v used below.
                int v = t.yanatara.riviere(x, z);
                if (v == Integer.MIN_VALUE) continue;
                boolean chute = false;
                for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                    int w = t.yanatara.riviere(x + d[0], z + d[1]);
                    // A neighbouring river counts when it is lower than v; a neighbour without a
                    // river counts when its ground is below v. For example, v = 80 next to a dry
                    // column with sol 75 sets chute.
                    chute |= w != Integer.MIN_VALUE ? w < v
                            : t.yanatara.col(x + d[0], z + d[1]).sol < v;
                }
                // Queues a tick for the resin source at the river's height so the fluid starts to
                // flow.
                if (chute) chunk.getFluidTicks().schedule(new ScheduledTick<>(Resine.SOURCE.get(),
                        new BlockPos(x, v, z), 0, 0));
            }
        }
        // Recounts every section, including those filled on the no-terrain path, after all direct
        // writes. Heightmaps are primed last so that they include buffers and eggs.
        for (LevelChunkSection section : chunk.getSections()) section.recalcBlockCounts();
        Heightmap.primeHeightmaps(chunk,
                EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    private static void poser(ChunkAccess chunk, int lx, int y, int lz, BlockState b) {
        if (b == null || b.isAir()) return; // la section entière est déjà air
        // y & 15 also works for negative heights: y = -64 maps to local 0 and y = -49 to 15.
        chunk.getSection(chunk.getSectionIndex(y)).setBlockState(lx, y & 15, lz, b, false);
    }

    /**
     * Carvers and surface rules add nothing, because remplir has already set every block.
     */
    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat,
            BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving etape) {
        // rien à creuser
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat,
            ChunkAccess chunk) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        TerrainStrate11 t = TerrainStrate11.actuel();
        if (t == null) return;
        ChunkPos cp = region.getCenter();
        // Each entry is read as x, y, z, an index into FauneS11.AMBRES and a yaw.
        for (int[] p : t.yanatara.prisonniers(cp.x, cp.z)) {
            Mob m = FauneS11.AMBRES.get(p[3]).get().create(region.getLevel());
            if (m == null) continue;
            // The +0.5 centres the mob on its block, and the yaw is applied to both body and head.
            m.moveTo(p[0] + 0.5, p[1], p[2] + 0.5, p[4], 0);
            m.setYHeadRot(p[4]);
            // The mob is imprisoned before addFreshEntity, so it enters the world already
            // confined.
            PrisonsS11.emprisonner(m);
            region.addFreshEntity(m);
        }
    }

    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome,
            StructureManager structures, MobCategory categorie, BlockPos pos) {
        // An empty list is returned unchanged. Otherwise only entries whose entity id is in the
        // "fentetia_hole" namespace are kept.
        WeightedRandomList<MobSpawnSettings.SpawnerData> liste = super.getMobsAt(biome, structures, categorie, pos);
        if (liste.isEmpty()) return liste;
        // seuls les mobs du mod apparaissent ici
        return WeightedRandomList.create(liste.unwrap().stream()
                .filter(d -> "fentetia_hole".equals(
                        BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getNamespace()))
                .toList());
    }

    @Override
    public int getGenDepth() {
        // Generation spans 400 blocks upward from getMinY.
        return 400;
    }

    @Override
    public int getSeaLevel() {
        // The sea level is the same as the minimum Y of -64.
        return -64;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        // du haut vers le bas : le premier bloc qui compte pour ce heightmap
        TerrainStrate11 t = TerrainStrate11.actuel();
        // With no terrain the column is treated as filled up to the maximum build height, which
        // matches the all-SOMBRE chunks.
        if (t == null) return niveau.getMaxBuildHeight();
        TerrainStrate11.Lot l = t.lot(x, z, x, z);
        Yanatara.Col c = t.yanatara.col(x, z);
        // The scan starts at 291 or just under the build top, whichever is lower, and returns one
        // above the first block that passes the heightmap's test; a match at y = 120 returns 121.
        for (int y = Math.min(niveau.getMaxBuildHeight() - 1, 291);
                y >= niveau.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(t.bloc(l, c, x, y, z))) return y + 1;
        }
        // If no block matches, the floor of the level is returned.
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        TerrainStrate11 t = TerrainStrate11.actuel();
        // There is one entry per level height, with index i holding y = min + i; for a floor of
        // -64, index 0 is y = -64.
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        TerrainStrate11.Lot l = t == null ? null : t.lot(x, z, x, z);
        Yanatara.Col c = t == null ? null : t.yanatara.col(x, z);
        for (int i = 0; i < colonne.length; i++) {
            int y = niveau.getMinBuildHeight() + i;
            // Without a terrain each block is SOMBRE, matching what remplir writes in that case.
            colonne[i] = t == null ? Strate11.SOMBRE.get().defaultBlockState() : t.bloc(l, c, x, y, z);
        }
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
        TerrainStrate11 t = TerrainStrate11.actuel();
        if (t == null) return;
        Yanatara y = t.yanatara;
        Yanatara.Col c = y.col(pos.getX(), pos.getZ());
        // Shows Yanatara's cx and cz and, for the column under the player, r, sol, voute and a
        // lake marker.
        info.add(String.format("Strate 11: yanatara %.0f %.0f  r %.1f  sol %d voute %d%s",
                y.cx, y.cz, c.r, c.sol, c.voute, c.lac ? " lac" : ""));
    }
}
