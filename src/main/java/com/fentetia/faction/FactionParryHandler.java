/*
 * Lets a Frontalier player cancel a melee hit with a perfect parry and then land a boosted
 * riposte. onLivingIncomingDamage detects the parry from a freshly raised shield or from the
 * faction's sword-parry state. It then cancels the damage, stuns the attacker, wears the blocking
 * item and plays feedback. If the attacker is close enough, it also opens a counter-attack window
 * in the player's faction attachment. onCriticalHit consumes that window to force a boosted
 * critical and, when two swords are held, counts toward a daily Dual Blades grind. Stunned players
 * have their attacks cancelled, and each player tick advances the parry timers through the same
 * PLAYER_FACTION attachment.
 */
package com.fentetia.faction;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.CriticalHitEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Parade parfaite (&lt; 0,4 s) et fenêtre de riposte pour le Frontalier.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionParryHandler {

    /**
     * Shown on the action bar (the second argument is true at the call) only when the riposte
     * window opens, not on every parry.
     */
    private static final Component PERFECT_PARRY_MESSAGE =
            Component.literal("§6[PARADE PARFAITE ! RIPOSTE !]");
    private static final Component DUAL_BLADES_UNLOCK_MESSAGE =
            Component.literal("§b[SYSTEM : COMPÉTENCE UNIQUE DÉBLOQUÉE - DOUBLE LAME]");

    /**
     * 30 ticks is 1.5 seconds at the normal 20 ticks per second, and each of the three stun
     * effects gets this duration.
     */
    private static final int PARRY_STUN_DURATION_TICKS = 30;
    /**
     * Amplifier 5 is effect level VI; isParryStunned also treats any Weakness at this amplifier or
     * above as the stun marker.
     */
    private static final int PARRY_STUN_AMPLIFIER = 5;

    private FactionParryHandler() {}

    /**
     * Au contact (pas les projectiles), la parade parfaite (bouclier < 0,4 s ou épée
     * de parade active) annule les dégâts, applique le stun et la riposte instantanée.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // Only the server player is handled, so the parry and the attachment writes happen on the
        // server.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        DamageSource source = event.getSource();
        // Damage without a living causing entity, such as falls or fire, cannot be parried because
        // there is no one to stun.
        if (!(source.getEntity() instanceof LivingEntity attacker)) {
            return;
        }

        // Parade/riposte réservées au corps à corps (melee).
        if (source.is(DamageTypeTags.IS_PROJECTILE)) {
            return;
        }

        // This handler has HIGH priority, so the cancel lands before normal-priority damage
        // listeners; FactionSelectionProtection runs at HIGHEST and may already have cancelled the
        // event.
        if (!isPerfectParry(player, faction)) {
            return;
        }

        // Fenêtre de parade consommée dans tous les cas (bouclier ou épée).
        event.setCanceled(true);
        // Stun, durability loss and feedback apply even when the attacker is beyond riposte range.
        applyParryStun(attacker);
        applyParryDurability(player, faction);
        playParryFeedback(player, attacker);

        // Sword parry ticks go to zero, so one sword parry absorbs a single hit; a shield parry is
        // limited instead by the use-tick check.
        faction = faction.withSwordParryTicks(0);

        // Example: an attacker 2.5 blocks away opens the window only if COUNTER_ATTACK_RANGE is at
        // least 2.5; a farther attacker is still parried but gives no riposte.
        if (player.distanceTo(attacker) <= PlayerFaction.COUNTER_ATTACK_RANGE) {
            faction = faction.openCounterAttackWindow();
            player.displayClientMessage(PERFECT_PARRY_MESSAGE, true);
        }

        // One write at the end stores both the parry reset and the optional window together.
        player.setData(ModAttachments.PLAYER_FACTION, faction);
    }

    /**
     * AttackEntityEvent fires for player attacks, so this blocks a stunned player's melee swings;
     * stunned mobs are only slowed and weakened by the effects.
     */
    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (isParryStunned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Consumes the riposte window on the attacker's next critical check, whether or not the hit
     * would have been critical on its own.
     */
    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer attacker)) {
            return;
        }

        PlayerFaction faction = attacker.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier() || !faction.hasCounterAttackWindow()) {
            return;
        }

        event.setCriticalHit(true);
        // Multiplies instead of replacing, so it stacks on any multiplier that vanilla or earlier
        // listeners set; for example, a base of 1.5 with a constant of 2 becomes 3.0.
        event.setDamageMultiplier(event.getDamageMultiplier() * PlayerFaction.COUNTER_CRIT_DAMAGE_MULTIPLIER);
        // Clearing the window here limits each perfect parry to one boosted riposte.
        attacker.setData(ModAttachments.PLAYER_FACTION, faction.clearCounterAttackWindow());

        // Riposte critique avec deux épées : Dual Blades progresse
        if (DualBladesHelper.holdsTwoSwords(attacker)) {
            processDualBladesGrind(attacker);
        }
    }

    /**
     * Reads the attachment again because onCriticalHit has just stored the cleared window; the
     * older copy would still hold it open.
     */
    private static void processDualBladesGrind(ServerPlayer attacker) {
        PlayerFaction faction = attacker.getData(ModAttachments.PLAYER_FACTION);
        if (!UniqueSkillsHelper.canGrindDualBlades(faction)) {
            return;
        }

        // Whole in-game day index: a dayTime of 50000 gives day 2. A count from an earlier day
        // restarts at zero, so 24 hits on day 2 followed by one hit on day 3 leaves the count at
        // 1.
        long currentDay = attacker.level().getDayTime() / 24000L;
        int grindCount = faction.dualBladesGrindCount();
        if (currentDay != faction.lastGrindDay()) {
            grindCount = 0;
        }
        grindCount++;

        faction = faction.withDualBladesGrind(grindCount, currentDay);
        // The count is saved before the threshold test, so progress is kept even if the claim
        // below fails.
        attacker.setData(ModAttachments.PLAYER_FACTION, faction);

        if (grindCount < PlayerFaction.DUAL_BLADES_GRIND_REQUIRED) {
            return;
        }

        // 25 hits atteints — tente de clamer le skill unique
        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(attacker.server);

        if (registry.isDualBladesTaken()) {
            return; // Quelqu'un d'autre l'a déjà pris entre-temps
        }

        // The registry's claim decides the single owner; the isDualBladesTaken test above only
        // skips the attempt when someone already holds the skill.
        if (!registry.tryClaimDualBlades(attacker.getUUID())) {
            return; // Race condition — un autre joueur a validé au même moment
        }

        faction = faction.withHasDualBlades(true);
        attacker.setData(ModAttachments.PLAYER_FACTION, faction);
        // Attributes are applied after the unlock flag is stored, so they read the new state.
        FactionAttributes.apply(attacker);
        attacker.displayClientMessage(DUAL_BLADES_UNLOCK_MESSAGE, false);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        Player player = event.getEntity();
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        // Reference comparison: the attachment is written only when tickParryStates returns a
        // different object, so idle ticks cause no write.
        PlayerFaction ticked = faction.tickParryStates();
        if (ticked != faction) {
            player.setData(ModAttachments.PLAYER_FACTION, ticked);
        }
    }

    /**
     * Either source qualifies. A shield in use for at most PERFECT_PARRY_SHIELD_MAX_TICKS counts
     * and one tick more does not, while an active sword parry counts with or without a shield.
     */
    private static boolean isPerfectParry(Player player, PlayerFaction faction) {
        boolean shieldParry = player.isBlocking()
                && player.getUseItem().getItem() instanceof ShieldItem
                && player.getTicksUsingItem() <= PlayerFaction.PERFECT_PARRY_SHIELD_MAX_TICKS;
        boolean swordParry = faction.isSwordParrying();
        return shieldParry || swordParry;
    }

    private static void applyParryStun(LivingEntity attacker) {
        attacker.addEffect(createStunEffect(MobEffects.MOVEMENT_SLOWDOWN));
        attacker.addEffect(createStunEffect(MobEffects.WEAKNESS));
        attacker.addEffect(createStunEffect(MobEffects.DIG_SLOWDOWN));
    }

    /**
     * The three false flags make the effect non-ambient, with no particles and no icon, so the
     * parry feedback is the only visible sign of the stun.
     */
    private static MobEffectInstance createStunEffect(Holder<MobEffect> effect) {
        return new MobEffectInstance(
                effect,
                PARRY_STUN_DURATION_TICKS,
                PARRY_STUN_AMPLIFIER,
                false,
                false,
                false);
    }

    /**
     * Checks the amplifier and not where the effect came from, so any Weakness at amplifier 5 or
     * higher also blocks attacks.
     */
    private static boolean isParryStunned(LivingEntity entity) {
        MobEffectInstance weakness = entity.getEffect(MobEffects.WEAKNESS);
        return weakness != null && weakness.getAmplifier() >= PARRY_STUN_AMPLIFIER;
    }

    private static void applyParryDurability(Player player, PlayerFaction faction) {
        // The shield branch returns early, so a player who is both blocking and sword-parrying
        // wears only the shield.
        if (player.isBlocking() && player.getUseItem().getItem() instanceof ShieldItem) {
            ItemStack blockingItem = player.getUseItem();
            // The slot follows the hand holding the shield, so the durability loss and any break
            // are tied to that hand.
            EquipmentSlot slot = player.getUsedItemHand() == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND
                    : EquipmentSlot.OFFHAND;
            blockingItem.hurtAndBreak(1, player, slot);
            return;
        }

        if (faction.isSwordParrying()) {
            ItemStack sword = player.getMainHandItem();
            // A sword parry costs durability only if the main-hand item is in the swords tag.
            if (sword.is(ItemTags.SWORDS)) {
                sword.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            }
        }
    }

    private static void playParryFeedback(ServerPlayer player, LivingEntity attacker) {
        ServerLevel level = player.serverLevel();
        // The midpoint of both entities, raised by half the player's eye height; a player at (0,
        // 64, 0), an attacker at (2, 64, 0) and an eye height of 1.62 give (1, 64.81, 0).
        Vec3 impact = player.position().add(attacker.position()).scale(0.5)
                .add(0.0D, player.getEyeHeight() * 0.5D, 0.0D);

        // A null player sends the sound to everyone nearby, the parrying player included; pitch
        // 1.8 raises the shield-block sound.
        level.playSound(
                null,
                impact.x,
                impact.y,
                impact.z,
                SoundEvents.SHIELD_BLOCK,
                SoundSource.PLAYERS,
                1.0F,
                1.8F);

        // The arguments after the position are count, spread on x, y and z, and speed: 10 crit
        // particles here, then 6 sparks with a tighter spread below.
        level.sendParticles(
                ParticleTypes.CRIT,
                impact.x,
                impact.y,
                impact.z,
                10,
                0.25D,
                0.25D,
                0.25D,
                0.15D);

        level.sendParticles(
                ParticleTypes.ELECTRIC_SPARK,
                impact.x,
                impact.y,
                impact.z,
                6,
                0.2D,
                0.2D,
                0.2D,
                0.05D);
    }
}
