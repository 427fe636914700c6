package com.fentetia.faction;

import com.fentetia.ModRegistry;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Logique de l'armure de sang : annule la chute et réduit les autres
 * dégâts de 90 % tant qu'elle est active. Deux modes :
 *
 * <ul>
 *   <li><b>Sur soi</b> &mdash; {@link ModAttachments#ARMURE_SANG_PROJETEE}
 *       est faux ; chaque coup reçu consomme un item Sang de l'inventaire,
 *       et l'armure tombe quand il n'y en a plus ;</li>
 *   <li><b>Projetée</b> &mdash; {@link ModAttachments#ARMURE_SANG_PROJETEE}
 *       est vrai ; aucun prélèvement, l'armure tombe à la fin du timer
 *       {@link ModAttachments#ARMURE_SANG_TICKS_RESTANTS}.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "fentetia")
public final class ArmureSangCastHelper {

    /** Durée totale de l'armure : 2 minutes * 60 s * 20 ticks. */
    public static final int DUREE_MAX_TICKS = 2400;

    /** Coût en HP de vie par activation quand aucun item Sang n'est dispo. */
    private static final float HEALTH_COST = 2f;

    private ArmureSangCastHelper() {
    }

    // --- Activation / désactivation -------------------------------------

    /**
     * Bascule l'armure sur le joueur. Si déjà active, désactive
     * immédiatement.
     */
    public static void toggleArmure(ServerPlayer joueur) {
        long gameTime = joueur.serverLevel().getGameTime();
        // Switching off is tested before the cooldown, so an active armor can always be dropped,
        // even while the cooldown would refuse a new cast.
        if (estActive(joueur)) {
            desactiverEtSon(joueur, gameTime);
            return;
        }
        if (TetrasomieProgressionHelper.notifyArmureSangCooldownIfActive(joueur, gameTime)) {
            return;
        }
        activer(joueur, gameTime);
    }

    /**
     * Active l'armure sur le lanceur. Consomme un item Sang depuis
     * l'inventaire si possible (gain d'XP), sinon 2 HP de vie sans XP.
     */
    public static void activer(ServerPlayer joueur, long gameTime) {
        // Tente de consommer le sang d'abord. Si OK -> XP. Sinon
        // fallback en HP.
        boolean sangConsomme = consommerItemSang(joueur);
        // Health is paid before the timer is set. When reached through toggleArmure, the armor is
        // still off, so its 90% reduction does not shrink this cost.
        if (!sangConsomme) {
            // Refuses at or below the cost, so paying never kills. At 2.0 HP the cast fails; at
            // 2.5 HP it proceeds and leaves 0.5.
            if (joueur.getHealth() <= HEALTH_COST) {
                joueur.displayClientMessage(
                        Component.translatable(
                                "faction.fentetia.tetrasomie.armure_sang.no_resource"
                        ).withStyle(ChatFormatting.RED), true
                );
                return;
            }
            joueur.hurt(joueur.damageSources().magic(), HEALTH_COST);
        }
        // Restarts a full 2400-tick timer in self mode and overwrites any projected flag left on
        // the player.
        joueur.setData(ModAttachments.ARMURE_SANG_PROJETEE, false);
        joueur.setData(ModAttachments.ARMURE_SANG_TICKS_RESTANTS,
                DUREE_MAX_TICKS);
        if (sangConsomme) {
            // XP eau uniquement quand on vient de manipuler du sang
            // physique. Le path HP-de-vie ne donne rien.
            TetrasomieProgressionHelper.grantElementXp(joueur, 250d, "eau");
        }
        joueur.serverLevel().playSound(null, joueur.getX(), joueur.getY(),
                joueur.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE, SoundSource.PLAYERS,
                0.85f, 0.7f);
    }

    /**
     * Version projetée : active l'armure sur n'importe quelle cible.
     * Marque {@link ModAttachments#ARMURE_SANG_PROJETEE} pour que les coups
     * reçus ne consomment pas de sang.
     */
    public static void activerSurCible(LivingEntity cible) {
        // Pays nothing and records no cooldown. Recasting on an armored target restarts its full
        // timer. On a player, this also turns a self-cast armor into projected mode, so hits stop
        // consuming Sang.
        cible.setData(ModAttachments.ARMURE_SANG_PROJETEE, true);
        cible.setData(ModAttachments.ARMURE_SANG_TICKS_RESTANTS,
                DUREE_MAX_TICKS);
    }

    /** Vrai si l'armure est active sur l'entité. */
    public static boolean estActive(LivingEntity entite) {
        // The timer alone decides activity; the projected flag only matters while the timer is
        // above zero.
        return entite.getData(ModAttachments.ARMURE_SANG_TICKS_RESTANTS) > 0;
    }

    /** Vrai si l'armure active est en mode "projetée" (lancée, pas auto). */
    public static boolean estProjetee(LivingEntity entite) {
        return entite.getData(ModAttachments.ARMURE_SANG_PROJETEE);
    }

    /** Désactive l'armure (timer à 0). N'envoie PAS de son. */
    public static void desactiver(LivingEntity entite) {
        // Records no cooldown; only desactiverEtSon does that.
        entite.setData(ModAttachments.ARMURE_SANG_TICKS_RESTANTS, 0);
        entite.setData(ModAttachments.ARMURE_SANG_PROJETEE, false);
    }

    /** Variante avec feedback sonore — utilisée par le toggle joueur. */
    public static void desactiverEtSon(ServerPlayer joueur, long gameTime) {
        desactiver(joueur);
        TetrasomieProgressionHelper.markArmureSangDeactivated(joueur, gameTime);
        joueur.serverLevel().playSound(null, joueur.getX(), joueur.getY(),
                joueur.getZ(),
                SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS,
                0.6f, 0.8f);
    }

    // --- Hooks -----------------------------------------------------------

    /** Annule les dégâts de chute tant que l'armure est active. */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof LivingEntity entite)) return;
        if (!estActive(entite)) return;
        // Zeroing the distance removes fall damage at its source. onLivingDamagePre also zeroes
        // FALL damage if any still arrives.
        event.setDistance(0f);
    }

    /** Réduit chaque coup à 10 % des dégâts (sauf chute). Prélève le sang. */
    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // Zero or negative damage is ignored, so a fully cancelled hit costs no Sang.
        if (event.getNewDamage() <= 0f) return;
        LivingEntity entite = event.getEntity();
        if (!estActive(entite)) return;

        if (event.getSource().is(DamageTypes.FALL)) {
            event.setNewDamage(0f);
            return;
        }
        // Worked example: a 10-damage hit becomes 1.
        event.setNewDamage(event.getNewDamage() * 0.1f);

        // Mode projeté : pas de prélèvement de sang.
        // L'armure tombe en timer uniquement.
        if (estProjetee(entite)) return;

        // Mode auto : consomme un item Sang par coup.
        if (entite instanceof ServerPlayer joueur) {
            long gameTime = joueur.serverLevel().getGameTime();
            // Each reduced hit in self mode takes one Sang and grants 250 water XP, the same as
            // activation. With no Sang left, the armor drops and its cooldown is recorded.
            boolean aDuSang = consommerItemSang(joueur);
            if (aDuSang) {
                TetrasomieProgressionHelper.grantElementXp(joueur, 250d, "eau");
            } else {
                joueur.hurt(joueur.damageSources().magic(), HEALTH_COST);
                desactiverEtSon(joueur, gameTime);
                joueur.displayClientMessage(
                        Component.translatable(
                                "faction.fentetia.tetrasomie.armure_sang.depleted"
                        ).withStyle(ChatFormatting.RED), true
                );
            }
        }
    }

    /** Cherche un item Sang dans l'inventaire et en consomme un. */
    private static boolean consommerItemSang(ServerPlayer joueur) {
        // Scans slots in index order and takes one item from the first Sang stack found, shrinking
        // that stack in place. Returns false when the inventory holds no Sang.
        for (int slot = 0; slot < joueur.getInventory().getContainerSize();
             slot++) {
            ItemStack pile = joueur.getInventory().getItem(slot);
            if (pile.isEmpty()) continue;
            if (pile.is(ModRegistry.SANG.get())) {
                pile.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** Décrémente le timer des mobs porteurs de l'armure projetée. */
    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        // Timers only run on the server.
        if (event.getEntity().level().isClientSide()) return;
        // Players are decremented in onPlayerTick; skipping them here keeps them to one decrement
        // per tick.
        if (event.getEntity() instanceof ServerPlayer) return;
        if (!(event.getEntity() instanceof LivingEntity entite)) return;
        int ticksRestants = entite.getData(
                ModAttachments.ARMURE_SANG_TICKS_RESTANTS);
        if (ticksRestants <= 0) return;
        ticksRestants--;
        // Expiry on a non-player plays no sound and records no cooldown.
        if (ticksRestants <= 0) {
            desactiver(entite);
        } else {
            entite.setData(ModAttachments.ARMURE_SANG_TICKS_RESTANTS,
                    ticksRestants);
        }
    }

    /**
     * Décrémente le timer du joueur. Désactive avec son quand il tombe
     * à zéro, sauf en mode projeté.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer joueur)) return;
        int ticksRestants = joueur.getData(
                ModAttachments.ARMURE_SANG_TICKS_RESTANTS);
        // From 2400 the armor lasts 2400 ticks: the tick that would store 0 deactivates instead.
        if (ticksRestants <= 0) return;
        ticksRestants--;
        if (ticksRestants <= 0) {
            // A projected armor on a player expires silently and without cooldown. Only a
            // self-cast armor records the cooldown on expiry.
            if (estProjetee(joueur)) {
                desactiver(joueur);
            } else {
                long gameTime = joueur.serverLevel().getGameTime();
                desactiverEtSon(joueur, gameTime);
            }
        } else {
            joueur.setData(ModAttachments.ARMURE_SANG_TICKS_RESTANTS,
                    ticksRestants);
        }
    }
}
