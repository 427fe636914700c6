/*
 * Checks and pays the water cost of the water shield. hasAmbientWater accepts any of three
 * sources: rain at the player's block, water within 5 blocks on each axis, or ambient humidity
 * according to TetrasomieProgressionHelper. It returns false on a client-side level.
 * consumeWaterItem takes one water bucket, or else one water bottle, and does so only for a server
 * player.
 */
package com.fentetia.faction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;

/**
 * Coût en eau pour le Bouclier d'eau (pluie, source ambiante, ou 1 objet).
 */
public final class WaterShieldResourceHelper {
    /** Rayon de recherche d'eau source à proximité (blocs). */
    public static final int WATER_SCAN_RADIUS = 5;

    private WaterShieldResourceHelper() {
    }

    public static boolean hasAmbientWater(Player player) {
        // Client-side levels never count as having ambient water.
        if (player.level() instanceof ServerLevel serverLevel) {
            BlockPos pos = player.blockPosition();
            // Rain is tested first, so the cube scan is skipped while it rains at the player's
            // block.
            if (serverLevel.isRainingAt(pos)) {
                return true;
            }
            if (hasNearbyWater(serverLevel, pos)) {
                return true;
            }
            // Extraction d'humidité ambiante
            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            return TetrasomieProgressionHelper.canExtractAmbientHumidity(serverLevel, pos, faction);
        }
        return false;
    }

    public static boolean consumeWaterItem(Player player) {
        // Players that are not server players consume nothing and get false.
        if (player instanceof ServerPlayer serverPlayer) {
            // Bucket before bottle; water essence is not accepted here.
            if (consumeWaterBucket(serverPlayer)) {
                return true;
            }
            return consumeWaterBottle(serverPlayer);
        }
        return false;
    }

    private static boolean hasNearbyWater(ServerLevel level, BlockPos center) {
        // A cube of 11 x 11 x 11 = 1331 positions centred on the player's block. The scan stops at
        // the first water fluid, source or flowing.
        BlockPos min = center.offset(-WATER_SCAN_RADIUS, -WATER_SCAN_RADIUS, -WATER_SCAN_RADIUS);
        BlockPos max = center.offset(WATER_SCAN_RADIUS, WATER_SCAN_RADIUS, WATER_SCAN_RADIUS);
        return BlockPos.betweenClosedStream(min, max)
                .anyMatch(p -> level.getFluidState(p).is(FluidTags.WATER));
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
                PotionContents contents = stack.get(DataComponents.POTION_CONTENTS);
                // Only potions whose contents are plain water count; other potions are skipped.
                if (contents != null && contents.is(Potions.WATER)) {
                    player.getInventory().setItem(i, new ItemStack(Items.GLASS_BOTTLE));
                    return true;
                }
            }
        }
        return false;
    }
}
