/*
 * Holds the server-side hooks of organic evolution. The spawn hook cancels natural,
 * chunk-generation and spawner spawns of non-hostile categories once the ±16 band around the spawn
 * already holds the configured limit, recording each refusal. The join hook installs
 * DarwinianArena on evolution mobs, adds pack riposte and base attack for eligible passives, and
 * reapplies level modifiers from the stored evolution level. Unloading a server level drops that
 * dimension's count cache.
 */
package com.fentetia.organic;

import com.fentetia.organic.ai.DarwinianArena;
import com.fentetia.organic.passive.OrganicPassiveCombat;
import com.fentetia.organic.passive.PassiveSpeciesPack;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Limite de spawn par chunk pour les catégories non hostiles (spawns
 * naturels, génération de chunk et spawners), et installation des
 * comportements d'évolution quand un mob rejoint un niveau serveur.
 */
@EventBusSubscriber(modid = "fentetia")
public final class OrganicEvolutionEvents {

    private OrganicEvolutionEvents() {}

    @SubscribeEvent
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!isChunkLimitedSpawn(event.getSpawnType())) {
            return;
        }
        MobCategory category = event.getEntity().getType().getCategory();
        // Les hostiles ne sont pas limités ici.
        if (category == MobCategory.MONSTER) {
            return;
        }
        int limit = ChunkMobLimitSettings.getMaxMobsPerChunk();
        // A limit of 0 or less refuses every limited non-hostile spawn without counting any mobs.
        if (limit <= 0) {
            event.setSpawnCancelled(true);
            SpawnCancelStats.record(category);
            return;
        }
        ServerLevel level = event.getLevel().getLevel();
        BlockPos mobPos = event.getEntity().blockPosition();
        // Counts come from the per-tick cache in ChunkMobCounter, so several spawns in one chunk
        // during the same tick all see the same count. With a limit of 8, a count of 8 cancels the
        // spawn and a count of 7 lets it through.
        if (ChunkMobCounter.countNearby(level, new ChunkPos(mobPos), mobPos, category) >= limit) {
            event.setSpawnCancelled(true);
            SpawnCancelStats.record(category);
        }
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Client-side levels and non-mobs are skipped, so behaviours are only installed on server
        // entities.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (!OrganicEvolutionScope.isEvolutionMob(mob)) {
            return;
        }
        DarwinianArena.install(mob);
        // Les passifs (hors loups) reçoivent la riposte en groupe.
        if (OrganicEvolutionScope.usesFentetiaPackRiposte(mob)) {
            PassiveSpeciesPack.install(mob);
            OrganicPassiveCombat.applyBaseAttack(mob);
        }
        // Réapplique les modificateurs du niveau enregistré.
        int level = OrganicEvolutionMobAccess.get(mob).level();
        // Level 1 carries no modifiers, so only a mob that has a stored level above 1 needs them
        // applied again when it joins.
        if (level > OrganicEvolutionData.DEFAULT_LEVEL) {
            OrganicLevelModifiers.apply(mob, level);
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Dropping the cache lets a later level with the same dimension key start from an empty
        // cache.
        if (event.getLevel() instanceof ServerLevel level) {
            ChunkMobCounter.forget(level);
        }
    }

    /**
     * Spawns of any other type, such as spawn eggs, commands or breeding, are never limited.
     */
    private static boolean isChunkLimitedSpawn(MobSpawnType spawnType) {
        return spawnType == MobSpawnType.NATURAL
                || spawnType == MobSpawnType.CHUNK_GENERATION
                || spawnType == MobSpawnType.SPAWNER;
    }
}
