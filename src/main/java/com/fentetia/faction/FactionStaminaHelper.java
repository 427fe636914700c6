package com.fentetia.faction;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;

/**
 * Helper centralisé pour manipuler le modèle d'endurance dual des frontaliers.
 */
public final class FactionStaminaHelper {

    private FactionStaminaHelper() {}

    /** Retourne le niveau maximal "effectif" de faim selon la faction. */
    public static int getMaxFoodLevel(Player player) {
        return player.getData(ModAttachments.PLAYER_FACTION).maxFoodLevel();
    }

    /** Retourne le niveau total de faim que le joueur peut réellement dépenser ce tick. */
    public static int getEffectiveFoodLevel(Player player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // For example, a main bar of 20 with a buffer of 6 gives 26.
        return player.getFoodData().getFoodLevel() + faction.staminaBuffer();
    }

    public static boolean hasFood(Player player, int required) {
        return getEffectiveFoodLevel(player) >= required;
    }

    /**
     * Détermine si le joueur a encore de la capacité physique à consommer.
     * Frontalier : basé sur faim principale + buffer ; non-frontalier : basé uniquement sur la faim principale.
     */
    public static boolean canEatMore(Player player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            // Non-frontaliers are capped at the vanilla 20. Frontaliers compare main bar plus
            // buffer against their faction maximum.
            return player.getFoodData().getFoodLevel() < 20;
        }
        return getEffectiveFoodLevel(player) < faction.maxFoodLevel();
    }

    /**
     * Stocke l'excédent de nutrition d'un repas terminé dans le buffer frontalier.
     *
     * @param player joueur serveur
     * @param food propriétés alimentaires de l'item consommé
     * @param foodLevelBefore niveau de faim avant consommation
     */
    public static void storeOverflowFromMeal(ServerPlayer player, FoodProperties food, int foodLevelBefore) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        // Example: before 16, after 20, nutrition 8. The gain is 4, so an overflow of 4 goes to
        // the buffer, capped at maxStaminaBuffer.
        int gainedInMainBar = player.getFoodData().getFoodLevel() - foodLevelBefore;
        int overflow = food.nutrition() - gainedInMainBar;
        if (overflow <= 0) {
            return;
        }

        int maxBuffer = faction.maxStaminaBuffer();
        int nextBuffer = Math.min(faction.staminaBuffer() + overflow, maxBuffer);
        // Skips setData when the buffer is already at its cap and would not change.
        if (nextBuffer == faction.staminaBuffer()) {
            return;
        }

        PlayerFaction updated = faction.withStaminaBuffer(nextBuffer);
        player.setData(ModAttachments.PLAYER_FACTION, updated);
    }

    /**
     * Transfère les excédents du buffer frontalier vers la barre de faim vanilla.
     *
     * @param player joueur serveur
     */
    public static void tickBufferTransfer(Player player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier() || faction.staminaBuffer() <= 0) {
            return;
        }

        FoodData foodData = player.getFoodData();
        if (foodData.getFoodLevel() >= 20) {
            return;
        }

        // The main bar is only filled up to 20. For example, food 17 and buffer 5 transfer 3,
        // leaving food 20 and buffer 2.
        int transfer = Math.min(faction.staminaBuffer(), 20 - foodData.getFoodLevel());
        if (transfer <= 0) {
            return;
        }

        foodData.setFoodLevel(foodData.getFoodLevel() + transfer);
        player.setData(
                ModAttachments.PLAYER_FACTION,
                faction.withStaminaBuffer(faction.staminaBuffer() - transfer));
    }

    /**
     * Consomme un coût en faim en priorisant le buffer frontalier.
     *
     * @param player joueur serveur
     * @param amount coût total à consommer
     */
    public static void consumeFood(ServerPlayer player, int amount) {
        if (amount <= 0) {
            return;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        FoodData foodData = player.getFoodData();
        int remaining = amount;

        // The buffer pays first. For example, a cost of 5 with buffer 3 and food 10 leaves buffer
        // 0 and food 8.
        if (faction.isFrontalier() && faction.staminaBuffer() > 0) {
            int fromBuffer = Math.min(faction.staminaBuffer(), remaining);
            if (fromBuffer > 0) {
                faction = faction.withStaminaBuffer(faction.staminaBuffer() - fromBuffer);
                player.setData(ModAttachments.PLAYER_FACTION, faction);
                remaining -= fromBuffer;
            }
        }

        if (remaining > 0) {
            // Food never drops below 0. Any cost left after the buffer and the main bar are both
            // empty is dropped.
            int fromFood = Math.min(foodData.getFoodLevel(), remaining);
            if (fromFood > 0) {
                foodData.setFoodLevel(foodData.getFoodLevel() - fromFood);
                remaining -= fromFood;
            }
        }

        // If buffer remains after paying, the main bar is topped up from it, so it stays full
        // while the buffer lasts.
        tickBufferTransfer(player);
    }

}
