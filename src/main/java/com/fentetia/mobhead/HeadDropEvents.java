/*
 * Adds a mob head to a dying mob's loot and refreshes the head catalogue when the server starts.
 * onLivingDrops skips disabled heads, the client side, and kills without a player when that is
 * required, then rolls against the chance for the mob's entity and variant. onServerStarted
 * rediscovers mob types in the overworld and reloads the selected packs only when
 * HeadCatalog.updateServer reports a change.
 */
package com.fentetia.mobhead;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

/**
 * Registered on the game event bus for the "fentetia" mod id.
 */
@EventBusSubscriber(modid = "fentetia")
public final class HeadDropEvents {

    private HeadDropEvents() {}

    /**
     * LOWEST = en toute fin : la tête s'ajoute au butin déjà posé par les autres écouteurs.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!HeadsConfig.headsEnabled()) return;
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) return;
        if (HeadsConfig.headsRequirePlayerKill()
                && !(event.getSource().getEntity() instanceof Player)) return;

        ResourceLocation entityId = BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType());
        // The variant may be the empty string, which HeadDropChances reads as the base mob with no
        // variant.
        String variant = HeadVariants.sourceFor(mob).variantOf(mob);
        double chance = HeadDropChances.chance(entityId, variant);
        // nextDouble is in [0, 1), so a chance of 0.25 keeps rolls below 0.25; a chance of 0 never
        // drops and 1 always does.
        if (mob.getRandom().nextDouble() >= chance) return;

        ItemEntity drop = new ItemEntity(mob.level(), mob.getX(), mob.getY(), mob.getZ(),
                MobHeadData.create(entityId, variant));
        drop.setDefaultPickUpDelay();
        event.getDrops().add(drop);
    }

    /**
     * Reconstruit le catalogue au démarrage et, s'il a changé, recharge les ressources pour que
     * l'arbre des succès en tienne compte.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        HeadCatalog discovered = HeadCatalog.discover(server.overworld());
        // Returns early when the discovered catalogue equals the cached one, so an unchanged set
        // of mobs triggers no reload.
        if (!HeadCatalog.updateServer(discovered)) return;
        FentetiaMobHead.LOGGER.info("[Heads] catalogue mis à jour ({} mobs) : rechargement des succès de têtes.",
                discovered.entries().size());
        server.reloadResources(server.getPackRepository().getSelectedIds())
                .exceptionally(error -> {
                    // Returning null completes the future normally, so a failed reload is only
                    // logged.
                    FentetiaMobHead.LOGGER.warn("[Heads] rechargement des données impossible.", error);
                    return null;
                });
    }
}
