/*
 * Casts the blood siphon. After a cooldown check, it charges SANG_COST units, taken first from
 * Sang items in the inventory and, for any shortfall, from the player's health at HEALTH_PER_SANG
 * per unit. It then ray-traces the player's view up to PORTEE_MAX blocks and spawns a
 * BloodSiphonEntity on the block hit. The cooldown is marked and sounds are played only when a
 * block is hit.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.BloodSiphonEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Siphon de sang : au sol vise, 2 munitions (items Sang ou HP).
 */
public final class SiphonSangCastHelper {
    public static final double PORTEE_MAX = 20.0;
    public static final int SANG_COST = 2;
    /** Points de vie par munition manquante. */
    public static final float HEALTH_PER_SANG = 2.0F;

    private SiphonSangCastHelper() {
    }

    public static boolean lancer(ServerPlayer lanceur) {
        ServerLevel level = lanceur.serverLevel();
        long now = level.getGameTime();
        if (TetrasomieProgressionHelper.notifySiphonSangCooldownIfActive(lanceur, now)) {
            return false;
        }
        // The cost is paid here, before the ray trace, so a cast that hits no block still uses up
        // items or health.
        if (!resoudreCoutSang(lanceur)) {
            return false;
        }

        Vec3 eye = lanceur.getEyePosition(1.0F);
        Vec3 look = lanceur.getViewVector(1.0F);
        Vec3 end = eye.add(look.scale(PORTEE_MAX));
        BlockHitResult hit = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, lanceur));
        if (hit.getType() != HitResult.Type.BLOCK) {
            return false;
        }
        Vec3 surface = hit.getLocation();
        BloodSiphonEntity.spawnAt(level, lanceur, surface);
        TetrasomieProgressionHelper.markSiphonSangCast(lanceur, now);
        level.playSound(null, surface.x, surface.y, surface.z,
                SoundEvents.HONEY_BLOCK_BREAK, SoundSource.PLAYERS, 1.0F, 0.6F);
        level.playSound(null, surface.x, surface.y, surface.z,
                SoundEvents.SLIME_ATTACK, SoundSource.PLAYERS, 1.2F, 0.8F);
        return true;
    }

    /**
     * Charges nothing and returns false when health would not stay above the health part of the
     * cost. Example: with 1 Sang item, fromInventory is 1, missing is 1 and hpNeeded is 2.0. A
     * player at 2.0 health or less is refused, while one at 5.0 loses the item and takes 2.0 magic
     * damage.
     */
    private static boolean resoudreCoutSang(ServerPlayer joueur) {
        int available = compterSang(joueur);
        int fromInventory = Math.min(SANG_COST, available);
        int missing = SANG_COST - fromInventory;
        float hpNeeded = missing * HEALTH_PER_SANG;
        // The check uses <=, so the health payment is refused unless health is strictly greater
        // than hpNeeded before the hit.
        if (missing > 0 && joueur.getHealth() <= hpNeeded) {
            joueur.displayClientMessage(Component.translatable("faction.fentetia.tetrasomie.siphon_sang.no_resource")
                    .withStyle(ChatFormatting.RED), true);
            return false;
        }
        consommerSang(joueur, fromInventory);
        if (missing > 0) {
            joueur.hurt(joueur.damageSources().magic(), hpNeeded);
        }
        return true;
    }

    /**
     * Sums the counts of every non-empty Sang stack over each slot index of the player's inventory
     * container.
     */
    private static int compterSang(ServerPlayer joueur) {
        int total = 0;
        for (int slot = 0; slot < joueur.getInventory().getContainerSize(); slot++) {
            ItemStack stack = joueur.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.is(ModRegistry.SANG.get())) {
                total += stack.getCount();
            }
        }
        return total;
    }

    private static void consommerSang(ServerPlayer joueur, int amount) {
        int remaining = amount;
        // Walks the slots in index order and stops as soon as remaining reaches zero. The caller
        // passes at most the total counted by compterSang over the same slots.
        for (int slot = 0; slot < joueur.getInventory().getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = joueur.getInventory().getItem(slot);
            if (!stack.isEmpty() && stack.is(ModRegistry.SANG.get())) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
            }
        }
    }
}
