/*
 * Applies faction combat rules through damage and tick events. Before damage, a held dague infinie
 * replaces the amount, hostile victims are marked, and a Frontalier victim's END level reduces
 * what it takes. After damage, an attacker with STR 10 or more deals extra magic damage in a
 * nested hurt, with a per-thread flag so that nested hit does not trigger again. Each tick, VIT 10
 * or more heals on a shorter cycle, counted per player UUID. clearPlayerState resets that counter
 * and the dague state.
 */
package com.fentetia.faction;

import com.fentetia.entity.ThrownSwordEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class FactionCombatHandler {

    // VIT régen constants
    private static final int VANILLA_REGEN_INTERVAL = 80; // 4 seconds

    /**
     * Set only around the nested hurt in onLivingDamagePost; without it the bonus hit would fire
     * its own Post event and add bonus damage again.
     */
    private static final ThreadLocal<Boolean> APPLYING_TRUE_DAMAGE = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * An entry exists only while the regen rule applies; it is removed as soon as any condition
     * fails.
     */
    private static final Map<UUID, Integer> BONUS_REGEN_COUNTERS = new ConcurrentHashMap<>();

    private FactionCombatHandler() {
    }

    public static void clearPlayerState(UUID playerId) {
        BONUS_REGEN_COUNTERS.remove(playerId);
        DagueInfinieHelper.clearPlayerState(playerId);
    }

    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        float damage = event.getNewDamage();

        // Skill unique dague infinie: les dégâts de mêlée à la dague sont recalculés.
        Entity directEntity = source.getDirectEntity();
        // Overrides any amount computed before, but the END reduction below still applies to the
        // new value.
        if (directEntity instanceof Player attacker && DagueInfinieHelper.holdsDagueInfinie(attacker)) {
            damage = DagueInfinieHelper.computeDaggerMeleeDamage(attacker);
        }

        // Impure damage marking
        if (victim instanceof Enemy) {
            Entity direct = source.getDirectEntity();
            // Hits whose direct entity is a ThrownSwordEntity leave the flag untouched; any other
            // hit sets it, even one later reduced to zero.
            if (!(direct instanceof ThrownSwordEntity)) {
                victim.getPersistentData().putBoolean("fentetia_impure_damage", true);
            }
        }

        // END damage reduction
        if (victim instanceof Player player) {
            var victimFaction = player.getData(ModAttachments.PLAYER_FACTION);
            if (victimFaction.isFrontalier()) {
                // Réduction de 2% des dégâts par niveau d'END
                float reduction = victimFaction.endLevel() * 0.02F;
                damage *= (1.0F - reduction);

                // END 10+ => 5 % de réduction des dégâts perçants par palier de 10
                if (victimFaction.endLevel() >= 10 && source.is(DamageTypeTags.BYPASSES_ARMOR)) {
                    // Integer division per full 10 END: a 10-damage armor-bypassing hit at END 10
                    // becomes 10 × 0.8 × 0.95 = 7.6.
                    float piercingReduction = (victimFaction.endLevel() / 10) * 0.05F;
                    damage *= (1.0F - piercingReduction);
                }
            }
        }

        event.setNewDamage(Math.max(0.0F, damage));
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (APPLYING_TRUE_DAMAGE.get()) {
            return;
        }

        var source = event.getSource();
        // getEntity is the responsible entity, so projectile hits credited to a player count as
        // well.
        if (!(source.getEntity() instanceof Player attacker)) {
            return;
        }

        var attackerFaction = attacker.getData(ModAttachments.PLAYER_FACTION);
        if (!attackerFaction.isFrontalier() || attackerFaction.strLevel() < 10) {
            return;
        }

        LivingEntity target = event.getEntity();
        if (target == attacker) {
            return;
        }

        // One point of magic damage per full 10 STR; for example STR 25 gives 2.0.
        float trueDamage = (attackerFaction.strLevel() / 10) * 1.0F;
        if (trueDamage <= 0.0F) {
            return;
        }

        APPLYING_TRUE_DAMAGE.set(Boolean.TRUE);
        // Invulnerability is set to 0 so the hurt cooldown left by the first hit does not block
        // this one, then restored in finally, even if hurt throws.
        int previousInvulnerableTime = target.invulnerableTime;
        try {
            target.invulnerableTime = 0;
            target.hurt(target.damageSources().magic(), trueDamage);
        } finally {
            APPLYING_TRUE_DAMAGE.set(Boolean.FALSE);
            target.invulnerableTime = previousInvulnerableTime;
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;

        Player player = event.getEntity();
        var faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier() || faction.vitLevel() < 10) {
            BONUS_REGEN_COUNTERS.remove(player.getUUID());
            return;
        }

        // VIT régen bonus (VIT 10 et plus)
        if (!canNaturallyRegenerate(player)) {
            BONUS_REGEN_COUNTERS.remove(player.getUUID());
            return;
        }

        // Example: VIT 10 gives a bonus of 2, so the interval is round(8000 / 102) = 78 ticks; VIT
        // 50 gives round(8000 / 110) = 73.
        float frequencyBonus = (faction.vitLevel() / 10) * 2.0F; // +2% fréquence par palier de 10
        int interval = Math.max(1, Math.round((VANILLA_REGEN_INTERVAL * 100F) / (100F + frequencyBonus)));

        // Each heal restores 1 health, which is half a heart, and then restarts the count at 0.
        int counter = BONUS_REGEN_COUNTERS.getOrDefault(player.getUUID(), 0) + 1;
        if (counter >= interval) {
            player.heal(1.0F);
            counter = 0;
        }

        BONUS_REGEN_COUNTERS.put(player.getUUID(), counter);
    }

    private static boolean canNaturallyRegenerate(Player player) {
        // Uses FactionStaminaHelper's effective food level instead of reading the food data
        // directly.
        return FactionStaminaHelper.getEffectiveFoodLevel(player) >= 18
            && player.getHealth() < player.getMaxHealth()
            && player.getFoodData().getSaturationLevel() > 0.0F
            && !player.isSpectator();
    }
}
