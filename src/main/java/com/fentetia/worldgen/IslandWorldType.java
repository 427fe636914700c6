package com.fentetia.worldgen;

import com.fentetia.ModMain;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.LevelStem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Reconnaît le monde d'archipel (un générateur dont la source de biomes est
 * {@link IslandBiomeSource}) et monte le générateur d'îles au démarrage du serveur : graine du
 * champ d'îles, biomes de mods, écouteurs worldgen. Tout est défait à l'arrêt.
 */
@EventBusSubscriber(modid = "fentetia")
public final class IslandWorldType {

    private IslandWorldType() {
    }

    public static boolean isIslandGenerator(ChunkGenerator generator) {
        return generator != null && generator.getBiomeSource() instanceof IslandBiomeSource;
    }

    public static boolean isIslandWorld(ServerLevel level) {
        return level != null && isIslandGenerator(level.getChunkSource().getGenerator());
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        MinecraftServer server = event.getServer();
        if (!hasIslandOverworld(server)) {
            return;
        }
        RegistryAccess access = server.registryAccess();
        long seed = server.getWorldData().worldGenOptions().seed();
        IslandField.configure(seed);
        IslandLandBiomes.configure(access);
        WorldgenListeners.configure(access);
        ModMain.LOGGER.info("[Fentetia] Archipel configuré (graine {})", seed);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        WorldgenListeners.reset();
        IslandLandBiomes.reset();
        IslandField.reset();
    }

    /** Le générateur de l'overworld, lu dans les dimensions configurées, ou dans le niveau s'il existe déjà. */
    private static boolean hasIslandOverworld(MinecraftServer server) {
        boolean stem = server.registryAccess().<LevelStem>registry(Registries.LEVEL_STEM)
                .map(registry -> registry.get(LevelStem.OVERWORLD))
                .map(overworld -> isIslandGenerator(overworld.generator()))
                .orElse(false);
        return stem || isIslandWorld(server.overworld());
    }
}
