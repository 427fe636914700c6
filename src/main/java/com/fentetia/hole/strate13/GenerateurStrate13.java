/*
 * Builds Strate 13 chunks without noise: each column is copied from the current terrain's storm
 * column below y = 292 and from the Strate 12 vat band at and above it, or is filled with rock
 * when no terrain is active. fillFromNoise runs remplir and then, only when a terrain exists,
 * places journals and scene sites, the latter taken from a static cache keyed by terrain identity.
 * Carvers, surface and original mobs do nothing, and natural spawns are filtered by namespace.
 * getBaseHeight, getBaseColumn and the debug line read the same column arrays that remplir places.
 */
package com.fentetia.hole.strate13;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fentetia.hole.details.ScenesStrate;
import com.fentetia.hole.details.SitesStrates;
import com.fentetia.hole.journal.JournauxAventuriers;

import java.util.function.Function;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Générateur de la Strate 13 : les colonnes de l'orage sous y = 292, la bande des cuves de la
 * Strate 12 au-dessus. Sans terrain actif, tout est roche.
 */
public class GenerateurStrate13 extends ChunkGenerator {

  /**
   * Only the biome source is serialized; the terrain itself is read from TerrainStrate13.actuel()
   * at generation time.
   */
  public static final MapCodec<GenerateurStrate13> CODEC = RecordCodecBuilder.mapCodec(i -> i
      .group(BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
      .apply(i, i.stable((Function<BiomeSource, GenerateurStrate13>) GenerateurStrate13::new)));

  public GenerateurStrate13(BiomeSource source) {
    super(source);
  }

  @Override
  protected MapCodec<? extends ChunkGenerator> codec() {
    return CODEC;
  }

  // cache des sites de scène, recalculé quand le terrain change
  private static TerrainStrate13 sitePour;
  /**
   * Both cache fields are static, so every generator instance shares one cache, guarded by the
   * class lock in site().
   */
  private static ScenesStrate.Site site;

  /** Les sites de scène du terrain, calculés une seule fois par terrain. */
  public static synchronized ScenesStrate.Site site(TerrainStrate13 t) {
    // Identity comparison: any new terrain object triggers a recomputation through
    // SitesStrates.s13.
    if (t != sitePour) {
      site = SitesStrates.s13(t);
      sitePour = t;
    }
    return site;
  }

  @Override
  public java.util.concurrent.CompletableFuture<net.minecraft.world.level.chunk.ChunkAccess>
      fillFromNoise(net.minecraft.world.level.levelgen.blending.Blender blender,
          net.minecraft.world.level.levelgen.RandomState etat,
          net.minecraft.world.level.StructureManager structures,
          net.minecraft.world.level.chunk.ChunkAccess chunk) {
    // Blocks are placed synchronously, and an already completed future is returned.
    remplir(chunk);
    // Journals and scenes both need terrain data; with no terrain the chunk stays solid rock.
    if (TerrainStrate13.actuel() != null) {
      JournauxAventuriers.genererDansChunk(chunk, 13, etat);
      ScenesStrate.genererDansChunk(chunk, 13, site(TerrainStrate13.actuel()), TerrainStrate13.actuel(), etat);
    }
    return java.util.concurrent.CompletableFuture.completedFuture(chunk);
  }

  /** Remplissage du chunk avec les colonnes de l'orage et la bande des cuves. */
  public static void remplir(net.minecraft.world.level.chunk.ChunkAccess chunk) {
    TerrainStrate13 t = TerrainStrate13.actuel();
    // Shifting by 4 multiplies by 16 to give the world coordinates of the chunk's first column,
    // e.g. chunk x = -3 gives x0 = -48.
    int x0 = chunk.getPos().x << 4, z0 = chunk.getPos().z << 4;
    // haut is the last buildable y, so the y loops are inclusive.
    int bas = chunk.getMinBuildHeight(), haut = chunk.getMaxBuildHeight() - 1;
    if (t == null) {
      // pas de terrain : tout en roche
      for (int lx = 0; lx < 16; lx++)
        for (int lz = 0; lz < 16; lz++)
          for (int y = bas; y <= haut; y++)
            poser(chunk, lx, y, lz, Strate13.ROCHE.get().defaultBlockState());
    } else {
      for (int lx = 0; lx < 16; lx++) {
        for (int lz = 0; lz < 16; lz++) {
          int x = x0 + lx, z = z0 + lz;
          // Both arrays are fetched once per (x, z) and reused for every y; c starts at y = -64,
          // so c[0] is y = -64.
          net.minecraft.world.level.block.state.BlockState[] c = t.orage.colonne(x, z);
          net.minecraft.world.level.block.state.BlockState[] c12 = t.t12.cuves.colonne(x, z);
          for (int y = bas; y <= haut; y++) {
            // At 292 and above only the vat band is placed, from -64 to 291 the storm column, and
            // nothing below -64; e.g. y = 291 reads c[355].
            if (y >= 292)
              poser(chunk, lx, y, lz, t.bande(c12, y)); // la bande des cuves au-dessus
            else if (y >= -64) // en dessous, que la Strate 13
              poser(chunk, lx, y, lz, c[y + 64]);
          }
        }
      }
    }

    // Blocks were written straight into the sections, so block counts are recomputed afterwards,
    // then the two worldgen heightmaps are primed from the finished chunk.
    for (net.minecraft.world.level.chunk.LevelChunkSection section : chunk.getSections())
      section.recalcBlockCounts();
    net.minecraft.world.level.levelgen.Heightmap.primeHeightmaps(chunk, java.util.EnumSet
        .of(net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR_WG,
            net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG));
  }

  private static void poser(net.minecraft.world.level.chunk.ChunkAccess chunk, int lx, int y, int lz,
      net.minecraft.world.level.block.state.BlockState b) {
    // Null and air entries are skipped, so those cells keep what the section already holds.
    if (b == null || b.isAir())
      return;
    // y & 15 is the height inside the 16-block section chosen by getSectionIndex, e.g. y = -63
    // gives 1.
    chunk.getSection(chunk.getSectionIndex(y)).setBlockState(lx, y & 15, lz, b, false);
  }

  /**
   * Empty: nothing is carved after fillFromNoise.
   */
  @Override
  public void applyCarvers(net.minecraft.server.level.WorldGenRegion region, long graine,
      net.minecraft.world.level.levelgen.RandomState etat,
      net.minecraft.world.level.biome.BiomeManager biomes,
      net.minecraft.world.level.StructureManager structures,
      net.minecraft.world.level.chunk.ChunkAccess chunk,
      net.minecraft.world.level.levelgen.GenerationStep.Carving etape) {}

  /**
   * Empty: no surface rules are applied over the placed columns.
   */
  @Override
  public void buildSurface(net.minecraft.server.level.WorldGenRegion region,
      net.minecraft.world.level.StructureManager structures,
      net.minecraft.world.level.levelgen.RandomState etat,
      net.minecraft.world.level.chunk.ChunkAccess chunk) {}

  @Override
  public void spawnOriginalMobs(net.minecraft.server.level.WorldGenRegion region) {}

  /** Seules les créatures de l'espace de noms {@code fentetia_hole} apparaissent naturellement ici. */
  @Override
  public net.minecraft.util.random.WeightedRandomList<net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData>
      getMobsAt(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome,
          net.minecraft.world.level.StructureManager structures,
          net.minecraft.world.entity.MobCategory categorie, net.minecraft.core.BlockPos pos) {
    // An empty parent list is returned unchanged instead of being rebuilt.
    var liste = super.getMobsAt(biome, structures, categorie, pos);
    if (liste.isEmpty())
      return liste;
    // Only entities whose registry key is in the fentetia_hole namespace are kept.
    return net.minecraft.util.random.WeightedRandomList
        .create(liste.unwrap().stream()
            .filter(d -> "fentetia_hole"
                .equals(net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(d.type)
                    .getNamespace()))
            .toList());
  }

  @Override
  public int getGenDepth() {
    // Together with getMinY, generation covers 400 blocks starting at y = -64.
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

  @Override
  public int getBaseHeight(int x, int z, net.minecraft.world.level.levelgen.Heightmap.Types type,
      net.minecraft.world.level.LevelHeightAccessor niveau,
      net.minecraft.world.level.levelgen.RandomState etat) {
    TerrainStrate13 t = TerrainStrate13.actuel();
    // Without terrain every column is rock, so the surface is reported at the build limit.
    if (t == null)
      return niveau.getMaxBuildHeight(); // tout est roche
    net.minecraft.world.level.block.state.BlockState[] c = t.orage.colonne(x, z);
    // The scan starts at 291 at most, so the vat band is ignored; the first block passing the
    // heightmap's opacity test gives y + 1, e.g. opaque at y = 100 returns 101.
    for (int y = Math.min(niveau.getMaxBuildHeight() - 1, 291); y >= niveau.getMinBuildHeight(); y--)
      if (type.isOpaque().test(c[y + 64]))
        return y + 1; // le premier bloc retenu par la carte de hauteur, depuis le haut
    return niveau.getMinBuildHeight(); // colonne vide
  }

  @Override
  public net.minecraft.world.level.NoiseColumn getBaseColumn(int x, int z,
      net.minecraft.world.level.LevelHeightAccessor niveau,
      net.minecraft.world.level.levelgen.RandomState etat) {
    TerrainStrate13 t = TerrainStrate13.actuel();
    // One entry per level height; index i holds y = minimum build height + i.
    net.minecraft.world.level.block.state.BlockState[] colonne =
        new net.minecraft.world.level.block.state.BlockState[niveau.getHeight()];
    net.minecraft.world.level.block.state.BlockState[] c =
        t == null ? null : t.orage.colonne(x, z);
    net.minecraft.world.level.block.state.BlockState[] c12 =
        t == null ? null : t.t12.cuves.colonne(x, z);
    for (int i = 0; i < colonne.length; i++) {
      int y = niveau.getMinBuildHeight() + i;
      // Same split at 292 as remplir, computed without writing to any chunk.
      colonne[i] = t == null ? Strate13.ROCHE.get().defaultBlockState()
          : y >= 292 ? t.bande(c12, y) : c[y + 64];
    }
    return new net.minecraft.world.level.NoiseColumn(niveau.getMinBuildHeight(), colonne);
  }

  @Override
  public void addDebugScreenInfo(java.util.List<String> info,
      net.minecraft.world.level.levelgen.RandomState etat, net.minecraft.core.BlockPos pos) {
    TerrainStrate13 t = TerrainStrate13.actuel();
    if (t != null) {
      Orage o = t.orage;
      // k is the storm column under the position; a nuee of Integer.MAX_VALUE is printed as "-".
      Orage.Col k = o.col(pos.getX(), pos.getZ());
      info.add(String.format(
          "Strate 13: orage %.0f %.0f  r %.1f  sol %d voute %d nuee %s ravine %.2f", o.cx, o.cz, k.r,
          k.sol, k.voute, k.nuee == Integer.MAX_VALUE ? "-" : Integer.toString(k.nuee), k.ravine));
    }
  }
}
