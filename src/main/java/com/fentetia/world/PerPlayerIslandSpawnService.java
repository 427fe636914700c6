package com.fentetia.world;

import com.fentetia.worldgen.IslandField;
import com.fentetia.worldgen.IslandTier;
import com.fentetia.worldgen.IslandWorldType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Île de départ par joueur : quand la règle {@link ModGameRules#PER_PLAYER_ISLAND_SPAWN} est
 * active dans un monde d'archipel, chaque nouveau joueur reçoit une île libre (que nul autre
 * joueur n'a), y est amené, et y réapparaît. Les attributions sont gardées avec l'overworld.
 */
@EventBusSubscriber(modid = "fentetia")
public final class PerPlayerIslandSpawnService {

    private static final String DATA_ID = "fentetia_island_spawns";
    /** Rayon de recherche des îles, autour du point de départ du monde ou du joueur. */
    private static final int SEARCH_RADIUS = 7680;

    private PerPlayerIslandSpawnService() {
    }

    public static void setEnabled(ServerLevel level, boolean enabled) {
        level.getGameRules().getRule(ModGameRules.PER_PLAYER_ISLAND_SPAWN).set(enabled, level.getServer());
    }

    private static boolean isEnabled(ServerLevel level) {
        return level.getGameRules().getBoolean(ModGameRules.PER_PLAYER_ISLAND_SPAWN);
    }

    /** Nouvelle île libre, la plus proche du joueur, autre que la sienne ; il y est amené. */
    public static boolean relocateToNextFreeIsland(ServerPlayer player) {
        ServerLevel level = player.getServer().overworld();
        if (!IslandWorldType.isIslandWorld(level)) {
            return false;
        }
        Assignments assignments = assignments(level);
        BlockPos from = player.blockPosition();
        for (IslandField.IslandLocation island : IslandField.islandsNear(from.getX(), from.getZ(), SEARCH_RADIUS, IslandTier.SMALL)) {
            if (assignments.isFreeFor(island, player.getUUID()) && !assignments.isAssigned(player.getUUID(), island)) {
                return assign(level, assignments, player, island);
            }
        }
        return false;
    }

    /**
     * Île libre suivante dans l'ordre des distances au point de départ du monde, après l'île
     * actuelle du joueur (on repart du début après la dernière) ; il y est amené.
     */
    public static boolean cycleToNextIslandSpawn(ServerPlayer player) {
        ServerLevel level = player.getServer().overworld();
        if (!IslandWorldType.isIslandWorld(level)) {
            return false;
        }
        Assignments assignments = assignments(level);
        BlockPos spawn = level.getSharedSpawnPos();
        List<IslandField.IslandLocation> islands = IslandField.islandsNear(spawn.getX(), spawn.getZ(), SEARCH_RADIUS, IslandTier.SMALL);
        int current = -1;
        for (int i = 0; i < islands.size(); i++) {
            if (assignments.isAssigned(player.getUUID(), islands.get(i))) {
                current = i;
                break;
            }
        }
        for (int step = 1; step <= islands.size(); step++) {
            IslandField.IslandLocation island = islands.get(Math.floorMod(current + step, islands.size()));
            if (assignments.isFreeFor(island, player.getUUID()) && !assignments.isAssigned(player.getUUID(), island)) {
                return assign(level, assignments, player, island);
            }
        }
        return false;
    }

    /** Amène le joueur sur l'île qui lui est attribuée ; faux s'il n'en a pas. */
    public static boolean visitAssignedIsland(ServerPlayer player) {
        ServerLevel level = player.getServer().overworld();
        if (!IslandWorldType.isIslandWorld(level)) {
            return false;
        }
        Optional<BlockPos> island = assignments(level).islandOf(player.getUUID());
        if (island.isEmpty()) {
            return false;
        }
        BlockPos stand = standingPos(level, island.get().getX(), island.get().getZ());
        player.teleportTo(level, stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, player.getYRot(), player.getXRot());
        return true;
    }

    /** Un nouveau joueur d'un monde où la règle est active reçoit son île à la connexion. */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ServerLevel level = player.getServer().overworld();
        if (!isEnabled(level) || !IslandWorldType.isIslandWorld(level)) {
            return;
        }
        if (assignments(level).islandOf(player.getUUID()).isEmpty()) {
            BlockPos spawn = level.getSharedSpawnPos();
            for (IslandField.IslandLocation island : IslandField.islandsNear(spawn.getX(), spawn.getZ(), SEARCH_RADIUS, IslandTier.SMALL)) {
                if (assignments(level).isFreeFor(island, player.getUUID())) {
                    assign(level, assignments(level), player, island);
                    return;
                }
            }
        }
    }

    private static boolean assign(ServerLevel level, Assignments assignments, ServerPlayer player, IslandField.IslandLocation island) {
        assignments.put(player.getUUID(), new BlockPos(island.centerX(), 0, island.centerZ()));
        BlockPos stand = standingPos(level, island.centerX(), island.centerZ());
        player.setRespawnPosition(level.dimension(), stand, 0.0F, true, false);
        player.teleportTo(level, stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, player.getYRot(), player.getXRot());
        return true;
    }

    /** Le bloc au-dessus de la surface, au centre de l'île. */
    private static BlockPos standingPos(ServerLevel level, int x, int z) {
        return IslandNavigationHelper.resolveSurface(level, x, z).above();
    }

    private static Assignments assignments(ServerLevel overworld) {
        return overworld.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Assignments::new, Assignments::load, null),
                DATA_ID);
    }

    /** Île attribuée à chaque joueur, par le centre de l'île. */
    private static final class Assignments extends SavedData {
        private final Map<UUID, BlockPos> islands = new HashMap<>();

        Optional<BlockPos> islandOf(UUID player) {
            return Optional.ofNullable(islands.get(player));
        }

        boolean isAssigned(UUID player, IslandField.IslandLocation island) {
            BlockPos centre = islands.get(player);
            return centre != null && centre.getX() == island.centerX() && centre.getZ() == island.centerZ();
        }

        /** Libre si aucun autre joueur ne l'a. */
        boolean isFreeFor(IslandField.IslandLocation island, UUID player) {
            for (Map.Entry<UUID, BlockPos> entry : islands.entrySet()) {
                if (!entry.getKey().equals(player)
                        && entry.getValue().getX() == island.centerX() && entry.getValue().getZ() == island.centerZ()) {
                    return false;
                }
            }
            return true;
        }

        void put(UUID player, BlockPos centre) {
            islands.put(player, centre);
            setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            ListTag list = new ListTag();
            islands.forEach((player, centre) -> {
                CompoundTag entry = new CompoundTag();
                entry.putUUID("joueur", player);
                entry.putInt("x", centre.getX());
                entry.putInt("z", centre.getZ());
                list.add(entry);
            });
            tag.put("iles", list);
            return tag;
        }

        static Assignments load(CompoundTag tag, HolderLookup.Provider registries) {
            Assignments assignments = new Assignments();
            ListTag list = tag.getList("iles", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag entry = list.getCompound(i);
                assignments.islands.put(entry.getUUID("joueur"), new BlockPos(entry.getInt("x"), 0, entry.getInt("z")));
            }
            return assignments;
        }
    }
}
