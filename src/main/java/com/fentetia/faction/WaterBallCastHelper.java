/*
 * Decides whether a water spell can be paid for and takes the payment from the inventory when
 * needed. resolveWaterCost tries free sources in order: water in a cube around the player, rain at
 * the player's block, then ambient humidity via TetrasomieProgressionHelper. Only when all of
 * these fail does it consume the adjusted number of water sources, one at a time. Each inventory
 * source follows a priority: water essence, then a water bucket, then a water bottle.
 * resolveWaterSource is the one-source shortcut that reads the scan radius from the player's
 * faction.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/**
 * Résolution de ressources + lancer Boule d'eau Tétrasomie.
 */
public final class WaterBallCastHelper {
    public static final int COOLDOWN_TICKS = 40; // 2s

    private WaterBallCastHelper() {
    }

    /**
     * Résout le coût d'une source d'eau avec le rayon de scan ambiant de la faction.
     */
    public static boolean resolveWaterSource(ServerPlayer player, ServerLevel level) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        int rayon = TetrasomieProgressionHelper.getWaterScanRadius(faction);
        return resolveWaterCost(player, level, 1, rayon);
    }

    /**
     * Résout le coût en eau :
     *   1. eau ambiante dans le rayon de scan → gratuit
     *   2. pluie locale → gratuit
     *   3. extraction d'humidité ambiante possible → gratuit
     *   4. sinon consomme {@code quantite} sources eau de l'inventaire (coût ajusté)
     *
     * @param quantite         quantité de sources eau requise si aucune eau ambiante
     * @param rayonAmbiant     rayon du scan d'eau ambiante
     */
    public static boolean resolveWaterCost(ServerPlayer player, ServerLevel level, int quantite, int rayonAmbiant) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        BlockPos pos = player.blockPosition();
        // Any free source returns true at once and no item is touched.
        if (hasNearbyWater(level, pos, rayonAmbiant)) {
            return true;
        }
        if (level.isRainingAt(pos)) {
            return true;
        }
        // Extraction d'humidité ambiante
        if (TetrasomieProgressionHelper.canExtractAmbientHumidity(level, pos, faction)) {
            return true;
        }
        // Reached only when no free source applies.
        int coutEffectif = getAdjustedWaterCost(faction, quantite);
        return consommerSourcesEauInventaire(player, coutEffectif);
    }

    /**
     * Avec l'éveil suprême de l'eau, le coût en sources eau est divisé par deux
     * (arrondi au supérieur, minimum 1).
     */
    public static int getAdjustedWaterCost(PlayerFaction faction, int quantiteBase) {
        if (TetrasomieProgressionHelper.hasWaterSupremeAwakening(faction)) {
            // Half the base rounded up, never below 1: 1 gives 1, 3 gives 2, 4 gives 2. A base of
            // 0 also becomes 1 here, while without the awakening 0 stays 0 and the loop consumes
            // nothing.
            return Math.max(1, (int) Math.ceil(quantiteBase * 0.5));
        }
        return quantiteBase;
    }

    public static boolean consommerSourcesEauInventaire(ServerPlayer player, int quantite) {
        // Each iteration removes one source. Sources taken before a failing iteration stay
        // consumed: if only two of three sources exist, two are removed and false is returned.
        for (int i = 0; i < quantite; i++) {
            if (!consommerUneSourceEauInventaire(player)) {
                return false;
            }
        }
        return true;
    }

    /** Priorité : essence_eau → seau d'eau → fiole d'eau → échec. */
    private static boolean consommerUneSourceEauInventaire(ServerPlayer player) {
        // Essence is asked for one unit at a time, so one essence counts as one full source, the
        // same as a bucket or a bottle.
        if (consumeEssenceEau(player, 1)) {
            return true;
        }
        if (consumeWaterBucket(player)) {
            return true;
        }
        return consumeWaterBottle(player);
    }

    private static boolean hasNearbyWater(ServerLevel level, BlockPos center, int rayon) {
        // A cube of side 2r+1 centred on the player's block, e.g. radius 4 checks 9 x 9 x 9 = 729
        // positions. anyMatch stops at the first water fluid, source or flowing.
        BlockPos min = center.offset(-rayon, -rayon, -rayon);
        BlockPos max = center.offset(rayon, rayon, rayon);
        return BlockPos.betweenClosedStream(min, max)
                .anyMatch(p -> level.getFluidState(p).is(FluidTags.WATER));
    }

    private static boolean consumeEssenceEau(ServerPlayer player, int quantite) {
        // Counting first means no stack is shrunk when the total is short, so a failed call leaves
        // the inventory unchanged.
        if (compterEssenceEau(player) < quantite) {
            return false;
        }
        int reste = quantite;
        // Takes from slots in index order across the whole container. For example, needing 3 with
        // stacks of 2 and 5 takes 2 from the first and 1 from the second.
        for (int i = 0; i < player.getInventory().getContainerSize() && reste > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModRegistry.ESSENCE_EAU.get())) {
                int prise = Math.min(reste, stack.getCount());
                stack.shrink(prise);
                reste -= prise;
            }
        }
        return reste == 0;
    }

    private static int compterEssenceEau(ServerPlayer player) {
        int total = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(ModRegistry.ESSENCE_EAU.get())) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private static boolean consumeWaterBucket(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(Items.WATER_BUCKET)) {
                // The water bucket is replaced in its own slot by a single empty bucket.
                player.getInventory().setItem(i, new ItemStack(Items.BUCKET));
                return true;
            }
        }
        return false;
    }

    private static boolean consumeWaterBottle(ServerPlayer player) {
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(Items.POTION)) {
                // Only potions whose contents are plain water count; other potions are skipped.
                PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
                if (contents != null && contents.is(Potions.WATER)) {
                    player.getInventory().setItem(i, new ItemStack(Items.GLASS_BOTTLE));
                    return true;
                }
            }
        }
        return false;
    }
}
