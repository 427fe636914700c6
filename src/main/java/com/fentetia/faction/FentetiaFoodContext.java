/*
 * Keeps a weak map from a player's FoodData object back to its Player, so code holding only
 * FoodData can find the owner once bind has been called for it.
 */
package com.fentetia.faction;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;

public final class FentetiaFoodContext {
    private static final WeakHashMap<FoodData, WeakReference<Player>> FOOD_TO_PLAYER = new WeakHashMap<>();

    private FentetiaFoodContext() {
    }

    public static void bind(Player player) {
        FOOD_TO_PLAYER.put(player.getFoodData(), new WeakReference<>(player));
    }

    public static Player getPlayer(FoodData foodData) {
        WeakReference<Player> ref = FOOD_TO_PLAYER.get(foodData);
        // Returns null when the FoodData was never bound and also when the Player has already been
        // garbage-collected.
        return ref == null ? null : ref.get();
    }
}
