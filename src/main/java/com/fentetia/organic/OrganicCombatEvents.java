package com.fentetia.organic;

import com.fentetia.organic.passive.PassiveSpeciesPack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

/**
 * Événements de combat organique :
 *  - un mob géré qui tue regagne toute sa vie et, s'il y a droit, gagne de
 *    l'XP selon le niveau de sa victime ;
 *  - l'XP lâchée par un mob est mise à l'échelle de son niveau ;
 *  - les changements de cible interdits par les règles sont annulés ;
 *  - un passif blessé par un vivant rallie les siens.
 */
@EventBusSubscriber(modid = "fentetia")
public final class OrganicCombatEvents {

    private OrganicCombatEvents() {}

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only a managed Mob killer reacts. Player kills and unmanaged killers change nothing
        // here.
        if (!(event.getSource().getEntity() instanceof Mob killer) || !OrganicMobRules.isManaged(killer)) {
            return;
        }
        // Le meurtrier regagne toute sa vie.
        killer.setHealth(killer.getMaxHealth());

        // The heal has already happened even when XP gain is refused.
        if (!OrganicMobRules.gainsXpFromKills(killer)) {
            return;
        }

        // Gain d'XP indexé sur le niveau de la victime.
        LivingEntity victim = event.getEntity();
        // The reward depends on the victim's level, not the killer's, and is at least 50 per
        // victim level.
        MobEvolution.of(killer).gainXp(OrganicKillXp.organicRewardForVictim(victim));
    }

    /**
     * L'XP lâchée par un mob pour le joueur est mise à l'échelle du niveau
     * de ce mob.
     */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (!(event.getEntity() instanceof Mob)) {
            // Seuls les mobs sont concernés.
            return;
        }
        // Applies to every Mob, managed or not; other entities keep the vanilla drop. A vanilla
        // drop of 0 still yields at least 1.
        event.setDroppedExperience(OrganicKillXp.scaledPlayerDrop(
                event.getOriginalExperience(), event.getEntity()));
    }

    /**
     * Annule toute prise de cible que les règles organiques interdisent.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob hunter)) {
            return;
        }
        LivingEntity candidate = event.getNewAboutToBeSetTarget();
        // Clearing the target (null) is never cancelled.
        if (candidate != null && !OrganicMobRules.canTarget(hunter, candidate)) {
            event.setCanceled(true);
        }
    }

    /** Un passif éligible blessé par un vivant appelle ceux de son espèce alentour. */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        if (event.getEntity() instanceof Mob victim && event.getSource().getEntity() instanceof LivingEntity attacker) {
            PassiveSpeciesPack.rally(victim, attacker);
        }
    }
}
