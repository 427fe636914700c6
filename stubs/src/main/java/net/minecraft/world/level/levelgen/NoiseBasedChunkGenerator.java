// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * The noise generator, registered as "minecraft:noise". It fills a chunk plainly from its settings'
 * final density: the default block where the density is above 0, the default fluid below the sea
 * level, air above (no vanilla surface, carvers or features). Without a final density (the plain
 * overworld) its chunks stay empty.
 */
public final class NoiseBasedChunkGenerator extends ChunkGenerator {
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(NoiseBasedChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter(NoiseBasedChunkGenerator::generatorSettings)
    ).apply(i, NoiseBasedChunkGenerator::new));

    static {
        Registry.register(Registry.ofKey(Registries.CHUNK_GENERATOR), ResourceLocation.withDefaultNamespace("noise"), CODEC);
    }

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() { return CODEC; }

    public Holder<NoiseGeneratorSettings> generatorSettings() { return settings; }

    /** Forgets the cached feature lists of each step (nothing is cached here). */
    public void refreshFeaturesPerStep() {
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) {
    }

    /**
     * Spawns nothing in this stub, while Minecraft spawns the biomes' starting mobs in the new
     * chunk here.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    /**
     * Fixed at 384 in this stub, unlike Minecraft, which takes the depth from the noise settings'
     * height.
     */
    @Override
    public int getGenDepth() { return 384; }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        if (settings.value().finalDensity() != null) {
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
                for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++) {
                    for (int y = chunk.getMinBuildHeight(); y < chunk.getMaxBuildHeight(); y++) {
                        BlockState state = blockAt(x, y, z);
                        if (!state.isAir()) chunk.setBlockState(pos.set(x, y, z), state, false);
                    }
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /** The block that the settings give at a position. */
    private BlockState blockAt(int x, int y, int z) {
        NoiseGeneratorSettings s = settings.value();
        if (s.finalDensity() == null) return Blocks.AIR.defaultBlockState();
        if (s.finalDensity().compute(new DensityFunction.SinglePointContext(x, y, z)) > 0.0) return s.defaultBlock();
        return y < s.seaLevel() ? s.defaultFluid() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public int getSeaLevel() { return settings.value().seaLevel(); }

    /**
     * Fixed at -64 in this stub, unlike Minecraft, which takes the lowest Y from the noise
     * settings.
     */
    @Override
    public int getMinY() { return -64; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        for (int y = level.getMaxBuildHeight() - 1; y >= level.getMinBuildHeight(); y--) {
            if (type.isOpaque().test(blockAt(x, y, z))) return y + 1;
        }
        return level.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] c = new BlockState[level.getHeight()];
        for (int i = 0; i < c.length; i++) c[i] = blockAt(x, level.getMinBuildHeight() + i, z);
        return new NoiseColumn(level.getMinBuildHeight(), c);
    }

    /**
     * Adds no lines in this stub, unlike Minecraft, which lists noise router values for the
     * position.
     */
    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
    }
}
