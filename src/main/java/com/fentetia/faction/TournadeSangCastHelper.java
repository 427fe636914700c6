package com.fentetia.faction;

import com.fentetia.ModRegistry;
import com.fentetia.entity.BloodTornadoEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Lancer de la Tournade de sang. Le coût en sang est prélevé dans l'inventaire du lanceur ; s'il
 * manque, le reliquat est prélevé sur les PV.
 */
public final class TournadeSangCastHelper {

    /** Coût en sang d'un lancer : 2 sang. */
    public static final int SANG_COST = 2;

    /** Perte de PV par sang manquant (si l'inventaire de sang ne suffit pas) : 1 sang = 2 PV. */
    public static final float HEALTH_PER_SANG = 2.0F;

    private TournadeSangCastHelper() { /* Helper statique */ }

    /**
     * Tente un lancer. Renvoie {@code false} si la tornade est encore en recharge ou si le sang est
     * insuffisant (PV compris) ; sinon résout le coût, marque le lancement et envoie la tornade.
     */
    public static boolean lancer(ServerPlayer player) {
        // Order matters: cooldown, then cost, then marking. A refused cast costs nothing and does
        // not restart the cooldown.
        ServerLevel level = player.serverLevel();
        long now = level.getGameTime();

        // Recharge en cours : le rappel a déjà averti le joueur, on n'envoie rien.
        if (TetrasomieProgressionHelper.notifyTournadeSangCooldownIfActive(player, now)) {
            return false;
        }

        // Coût en sang : l'inventaire d'abord, les PV ensuite. Échec si ni l'un ni les autres ne
        // suffisent (sans entamer les PV avant d'avoir contrôlé le reliquat).
        if (!resoudreCoutSang(player)) {
            return false;
        }

        // The cooldown is marked only once the cost has been paid, so a cast refused for lack of
        // sang leaves the tornado ready for the next attempt.
        TetrasomieProgressionHelper.markTournadeSangCast(player, now);

        // The tornado is spawned after the cooldown is marked. lancer returns true only once the
        // entity has been added to the level.
        BloodTornadoEntity tornade = BloodTornadoEntity.shoot(player);
        level.addFreshEntity(tornade);

        player.swing(InteractionHand.MAIN_HAND, true);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.WIND_CHARGE_BURST, SoundSource.PLAYERS, 1.2F, 0.7F);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 1.0F, 0.6F);
        return true;
    }

    /**
     * Résout {@link #SANG_COST} en sang : prélève d'abord l'inventaire, puis les PV pour le reliquat.
     * @return {@code false} (rien prélevé en PV) si ni l'inventaire ni les PV ne suffisent.
     */
    private static boolean resoudreCoutSang(ServerPlayer player) {
        int needed = SANG_COST;
        // Example: with one sang in the inventory, fromInv is 1, missing is 1 and healthNeeded is
        // 2.0, so the cast needs more than 2 health. With two or more sang, missing is 0 and
        // health is never checked.
        int fromInv = Math.min(needed, compterSang(player));
        int missing = needed - fromInv;
        // Refus si les PV ne dépassent pas strictement la perte, pour ne jamais mourir du lancer.
        float healthNeeded = missing * HEALTH_PER_SANG;
        // This check comes before anything is consumed, so a refusal leaves both the inventory and
        // the health untouched.
        if (missing > 0 && player.getHealth() <= healthNeeded) {
            player.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.tournade_sang.no_resource")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // fromInv never exceeds the counted total, which meets the precondition of consommerSang.
        consommerSang(player, fromInv);
        if (missing > 0) {
            player.setHealth(player.getHealth() - healthNeeded);
        }
        return true;
    }

    /** Nombre total d'unités de sang (stacks cumulés) dans l'inventaire du joueur. */
    private static int compterSang(ServerPlayer player) {
        int total = 0;
        // Every slot of the container is scanned, so sang spread over several stacks is summed.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.is(ModRegistry.SANG.get())) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /** Retire {@code quantite} unités de sang de l'inventaire (supposé suffisant, cf. {@link #compterSang}). */
    private static void consommerSang(ServerPlayer player, int quantite) {
        int restant = quantite;
        // The loop stops as soon as restant reaches 0. Slots are drained in index order. If less
        // than quantite is present, the remainder is left unremoved without any error.
        for (int i = 0; i < player.getInventory().getContainerSize() && restant > 0; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.is(ModRegistry.SANG.get())) {
                int retire = Math.min(restant, stack.getCount());
                stack.shrink(retire);
                restant -= retire;
            }
        }
    }
}
