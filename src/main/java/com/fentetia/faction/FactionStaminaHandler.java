/*
 * Keeps meal nutrition that the hunger bar cannot hold in a faction stamina buffer and feeds that
 * buffer back each tick, all on the server. When a server player starts using an item with a food
 * component, its hunger level is stored under its UUID. When the same use finishes, that value is
 * taken out and passed with the food properties to FactionStaminaHelper.storeOverflowFromMeal.
 * Separately, each server-side post tick of a frontalier player calls
 * FactionStaminaHelper.tickBufferTransfer.
 */
package com.fentetia.faction;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Points d'entrée NeoForge pour le modèle d'endurance dual :
 * mise en attente des repas excédentaires et transfert du buffer frontalier.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionStaminaHandler {

    /**
     * Mémorise le niveau de faim principal au début d'un repas pour déduire,
     * à la fin de consommation, la part réellement absorbée par la barre principale.
     */
    private static final Map<UUID, Integer> FOOD_LEVEL_BEFORE_EAT = new ConcurrentHashMap<>();

    private FactionStaminaHandler() {}

    @SubscribeEvent
    public static void onItemUseStart(LivingEntityUseItemEvent.Start event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (event.getItem().get(DataComponents.FOOD) == null) {
            return;
        }

        // Overwrites any earlier value for this player. Entries leave the map only in
        // onItemUseFinish, so a use that is interrupted keeps its value until the next Start
        // replaces it.
        FOOD_LEVEL_BEFORE_EAT.put(player.getUUID(), player.getFoodData().getFoodLevel());
    }

    @SubscribeEvent
    public static void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        FoodProperties food = event.getItem().get(DataComponents.FOOD);
        if (food == null) {
            return;
        }

        // Using remove keeps the map from holding one entry per finished meal, and a Finish with
        // no recorded Start is ignored. The helper treats nutrition minus the real gain as
        // overflow: level 18 before, nutrition 6, level 20 now gives a gain of 2 and an overflow
        // of 4.
        Integer before = FOOD_LEVEL_BEFORE_EAT.remove(player.getUUID());
        if (before == null) {
            return;
        }

        FactionStaminaHelper.storeOverflowFromMeal(player, food, before);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Client ticks are skipped, so the buffer only moves on the logical server.
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        Player player = event.getEntity();
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        FactionStaminaHelper.tickBufferTransfer(player);
    }

}
