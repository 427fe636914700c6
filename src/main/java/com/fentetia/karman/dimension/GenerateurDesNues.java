package com.fentetia.karman.dimension;

import com.fentetia.karman.nuage.NuageFluids;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Les Nues : les îles du réseau de nuages en nuage solide, sur le vide, puis
 * la part de chaque village des Nues qui touche le chunk. Le réseau se tire
 * de la graine du monde, que seules la surface et la décoration reçoivent.
 */
public class GenerateurDesNues extends ChunkGenerator {
    public static final MapCodec<GenerateurDesNues> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource))
            .apply(i, i.stable(GenerateurDesNues::new)));

    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_karman");
    /** Le générateur de la dimension "fentetia_karman:nues". */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurDesNues>> GENERATEUR =
            GENERATEURS.register("nues", () -> CODEC);

    /** La demi-largeur d'un village : un site aussi loin d'un chunk peut encore y bâtir. */
    private static final int DEMI_VILLAGE = 78;

    public GenerateurDesNues(BiomeSource source) {
        super(source);
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    private static ReseauDeNuages.Plan plan(long graine, ChunkPos ici, int marge) {
        return ReseauDeNuages.plan(graine, new GeysersDuMonde(graine),
                ici.getMinBlockX() - marge, ici.getMinBlockZ() - marge,
                ici.getMaxBlockX() + marge, ici.getMaxBlockZ() + marge);
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState etat,
            StructureManager structures, ChunkAccess chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    /** Chaque île : le dôme de {@link CelluleDeNuage#hauteurIle} au-dessus de sa surface, et son reflet dessous. */
    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState etat, ChunkAccess chunk) {
        ChunkPos ici = chunk.getPos();
        BlockState nuage = NuageFluids.SOLIDE.get().defaultBlockState();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (CelluleDeNuage cellule : plan(region.getSeed(), ici, 0).cellules()) {
            for (int x = ici.getMinBlockX(); x <= ici.getMaxBlockX(); x++) {
                for (int z = ici.getMinBlockZ(); z <= ici.getMaxBlockZ(); z++) {
                    // Same height as the village's ground, so paths and floors lie on the island.
                    int h = cellule.hauteurIle(x + 0.5, z + 0.5, 0.0, 0.0);
                    for (int y = cellule.surface - h; h > 0 && y <= cellule.surface + h; y++) {
                        chunk.setBlockState(pos.set(x, y, z), nuage, false);
                    }
                }
            }
        }
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.OCEAN_FLOOR_WG, Heightmap.Types.WORLD_SURFACE_WG));
    }

    /** Les villages des Nues, chacun pour la part qui tombe dans ce chunk. */
    @Override
    public void applyBiomeDecoration(WorldGenLevel niveau, ChunkAccess chunk, StructureManager structures) {
        VillageDesNues.poser(niveau, chunk, plan(niveau.getSeed(), chunk.getPos(), DEMI_VILLAGE), chunk.getPos());
    }

    @Override
    public void applyCarvers(WorldGenRegion region, long graine, RandomState etat, BiomeManager biomes,
            StructureManager structures, ChunkAccess chunk, GenerationStep.Carving etape) {
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return -64;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    /** Sans la graine, les îles ne sont pas connues ici : la colonne est vide. */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor niveau, RandomState etat) {
        return niveau.getMinBuildHeight();
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor niveau, RandomState etat) {
        BlockState[] colonne = new BlockState[niveau.getHeight()];
        Arrays.fill(colonne, Blocks.AIR.defaultBlockState());
        return new NoiseColumn(niveau.getMinBuildHeight(), colonne);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState etat, BlockPos pos) {
    }
}
