/*
 * Fires a blood slash paid with SANG items, and with health for any shortfall. The cost is
 * resolved first, then the cooldown is marked, then the projectile and sounds follow. Health is
 * checked before anything is taken, so a refused cast changes neither inventory nor health.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.BloodSlashEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Lancement de la Lame de Sang (Tetrasomie Eau).
 * Cout : 2 sang pris dans l'inventaire ; chaque sang manquant coute 2 points de vie.
 */
public final class LameSangCastHelper {

    public static final int SANG_COST = 2;
    /**
     * Each missing SANG costs two health points, so a player carrying none pays the full 4.0
     * health.
     */
    public static final float HEALTH_PER_SANG = 2.0F;

    private LameSangCastHelper() {
    }

    /**
     * @return true si la Lame de Sang a ete tiree
     */
    public static boolean lancer(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        long gameTime = level.getGameTime();
        if (TetrasomieProgressionHelper.notifyLameSangCooldownIfActive(player, gameTime)) {
            return false;
        }
        // The cost step shows its own message on refusal, so nothing more is sent here.
        if (!resoudreCoutSang(player)) {
            return false;
        }
        // The cooldown is marked once the cost is paid, before the projectile is spawned.
        TetrasomieProgressionHelper.markLameSangCast(player, gameTime);
        BloodSlashEntity slash = BloodSlashEntity.shoot(player);
        level.addFreshEntity(slash);
        player.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 1.2F, 0.6F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.HONEY_BLOCK_BREAK, SoundSource.PLAYERS, 1.0F, 0.5F);
        return true;
    }

    private static boolean resoudreCoutSang(ServerPlayer player) {
        int disponible = compterSang(player);
        int depuisInventaire = Math.min(SANG_COST, disponible);
        int restant = SANG_COST - depuisInventaire;
        // For example, carrying one SANG gives depuisInventaire 1, restant 1 and pvRequis 2.0,
        // while carrying none gives restant 2 and pvRequis 4.0. The health check is strict, so
        // health equal to pvRequis is refused and paying never brings health to zero.
        float pvRequis = restant * HEALTH_PER_SANG;
        // Verifie la vie SANS consommer le sang tant que le sacrifice n'est pas garanti.
        if (restant > 0 && player.getHealth() <= pvRequis) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.lame_sang.no_resource")
                            .withStyle(ChatFormatting.RED),
                    true
            );
            return false;
        }
        // When two or more SANG are carried, depuisInventaire is 2 and no health is taken.
        consommerSang(player, depuisInventaire);
        if (restant > 0) {
            // Health is set directly rather than dealt as damage, and the earlier check keeps the
            // result above zero.
            player.setHealth(player.getHealth() - pvRequis);
        }
        return true;
    }

    private static int compterSang(ServerPlayer player) {
        int total = 0;
        // Sums stack counts across every inventory slot, so SANG split over several stacks still
        // adds up.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack pile = player.getInventory().getItem(slot);
            if (!pile.isEmpty() && pile.is(ModRegistry.SANG.get())) {
                total += pile.getCount();
            }
        }
        return total;
    }

    private static void consommerSang(ServerPlayer player, int quantite) {
        int restant = quantite;
        // Takes from slots in index order, emptying earlier stacks first, and stops once the
        // requested amount is taken; since it runs right after compterSang, which walks the same
        // slots, the amount is at most what was counted.
        for (int slot = 0; slot < player.getInventory().getContainerSize() && restant > 0; slot++) {
            ItemStack pile = player.getInventory().getItem(slot);
            if (pile.isEmpty() || !pile.is(ModRegistry.SANG.get())) {
                continue;
            }
            int prise = Math.min(restant, pile.getCount());
            pile.shrink(prise);
            restant -= prise;
        }
    }
}
