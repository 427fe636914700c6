package com.fentetia.faune.butin;

import com.fentetia.faune.FauneMod;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Fouet de cavitation.
 *  - Coup ordinaire : arme de mêlée à allonge accrue ; un coup à pleine force déclenche aussi une bulle.
 *  - Maintenir le clic droit (8 ticks mini) puis relâcher : déclenche une bulle au point visé
 *    (5 blocs devant les yeux) — dégâts, recul et lenteur aux cibles proches.
 *  - Sous l'eau : bulles + SONIC_BOOM.
 *  - Cooldown 20 ticks entre deux bulles.
 */
public class FouetCavitation extends Item {

    /**
     * Minimum ticks the right button must be held before release fires a bubble.
     */
    private static final int CHARGE = 8;
    /**
     * Cooldown in ticks after any bubble, shared by the release and melee paths because both set
     * the item cooldown.
     */
    private static final int REPOS = 20;
    /**
     * Distance in blocks from the eyes to the bubble centre along the look direction.
     */
    private static final double PORTEE = 5.0;
    /**
     * Strength of each player's blow, noted when AttackEntityEvent opens it: Player.attack resets it
     * before hurtEnemy runs. The orca halberd reads it too.
     */
    private static final Map<Player, Float> FORCE = new WeakHashMap<>();

    public FouetCavitation() {
        super(new Item.Properties()
                .durability(420)
                .rarity(Rarity.RARE)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 6.0, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, -1.6, AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        // Allonge d'interaction (+2 blocs) : le fouet touche plus loin.
                        .add(Attributes.ENTITY_INTERACTION_RANGE,
                                new AttributeModifier(FauneMod.id("fouet_cavitation_portee"), 2.0,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    // ===== Clic droit : maintenir pour charger, relâcher pour déclencher =====

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        if (joueur.getCooldowns().isOnCooldown(this)) return InteractionResultHolder.fail(joueur.getItemInHand(main));
        joueur.startUsingItem(main);
        return InteractionResultHolder.consume(joueur.getItemInHand(main));
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity porteur) {
        // Large enough that use never ends by itself. releaseUsing measures the charge as this
        // value minus the remaining ticks, so both must read the same number.
        return 72000; // on ne peut « terminer » que par relâchement
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.SPEAR;
    }

    @Override
    public void releaseUsing(ItemStack pile, Level niveau, LivingEntity porteur, int restant) {
        // Bubbles, cooldown and wear happen only on the server and only for players.
        if (!(porteur instanceof Player joueur) || niveau.isClientSide) return;
        if (joueur.getCooldowns().isOnCooldown(this)) return;
        // Example: released with 71990 ticks left gives a charge of 10, which is at least 8, so it
        // fires. At 71995 left (charge 5) nothing happens and no cooldown is set.
        int charge = getUseDuration(pile, porteur) - restant;
        if (charge < CHARGE) return;

        Vec3 bout = joueur.getEyePosition().add(joueur.getLookAngle().scale(PORTEE));
        bulle(joueur, bout);
        // The cooldown is set after the bubble so a blocked release costs neither cooldown nor
        // durability.
        joueur.getCooldowns().addCooldown(this, REPOS);
        // A charged release costs 2 durability, taken from whichever hand held the whip.
        pile.hurtAndBreak(2, joueur, joueur.getUsedItemHand() == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    // ===== Coup ordinaire (corps-à-corps) =====

    @Override
    public boolean hurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
        // Every hit costs 1 durability before any check. A full-strength hit that also fires a
        // bubble costs 2 in total.
        pile.hurtAndBreak(1, porteur, EquipmentSlot.MAINHAND);
        if (porteur instanceof Player joueur && !joueur.level().isClientSide) {
            // Coup à pleine force : déclenche aussi une bulle au point visé.
            if (forceDuCoup(joueur) < 0.9f) return true;
            if (joueur.getCooldowns().isOnCooldown(this)) return true;
            // Cible en créatif/spectateur : pas de bulle.
            if (interdit(cible)) return true;
            // The bubble is centred on the aimed point, not on the struck target. The target is
            // caught only if it lies within 2.5 blocks of that point.
            Vec3 bout = joueur.getEyePosition().add(joueur.getLookAngle().scale(PORTEE));
            bulle(joueur, bout);
            joueur.getCooldowns().addCooldown(this, REPOS);
            pile.hurtAndBreak(1, joueur, EquipmentSlot.MAINHAND);
        }
        return true;
    }

    /** AttackEntityEvent : la force du coup, notée côté serveur avant que Player.attack ne la remette à zéro. */
    public static void noterForce(AttackEntityEvent evenement) {
        Player joueur = evenement.getEntity();
        if (!joueur.level().isClientSide) FORCE.put(joueur, joueur.getAttackStrengthScale(0.5f));
    }

    /** La force du coup en cours du joueur (0 avant tout coup). */
    static float forceDuCoup(Player joueur) {
        return FORCE.getOrDefault(joueur, 0f);
    }

    /** Bulle au bout : particules, sons, puis dégâts, recul et lenteur (50 t, amplif 3) aux cibles proches. */
    private void bulle(Player joueur, Vec3 bout) {
        Level niveau = joueur.level();
        // Particles and sounds need a ServerLevel. On the client nothing happens.
        if (!(niveau instanceof ServerLevel serveur)) return;

        // Water effects apply if the player is in water or the bubble's block holds water.
        boolean eau = joueur.isInWater() || niveau.isWaterAt(BlockPos.containing(bout));
        if (eau) {
            serveur.sendParticles(ParticleTypes.BUBBLE_POP, bout.x, bout.y, bout.z, 18, 0.45, 0.35, 0.45, 0.04);
            serveur.sendParticles(ParticleTypes.BUBBLE_COLUMN_UP, bout.x, bout.y, bout.z, 6, 0.2, 0.25, 0.2, 0.02);
            serveur.sendParticles(ParticleTypes.SONIC_BOOM, bout.x, bout.y, bout.z, 1, 0.0, 0.0, 0.0, 0.0);
        } else {
            serveur.sendParticles(ParticleTypes.CLOUD, bout.x, bout.y, bout.z, 10, 0.35, 0.25, 0.35, 0.02);
            serveur.sendParticles(ParticleTypes.CRIT, bout.x, bout.y, bout.z, 8, 0.3, 0.2, 0.3, 0.1);
        }
        serveur.sendParticles(ParticleTypes.SWEEP_ATTACK, bout.x, bout.y, bout.z, 1, 0.0, 0.0, 0.0, 0.0);
        serveur.playSound(null, bout.x, bout.y, bout.z, SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.55f, 1.8f);
        serveur.playSound(null, bout.x, bout.y, bout.z, SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.9f, 1.15f);

        double rayon = 2.5;
        // A cube 5 blocks wide around the point. The loop below narrows it to a sphere of radius
        // 2.5 (squared distance 6.25).
        AABB zone = new AABB(bout, bout).inflate(rayon);
        for (LivingEntity cible : serveur.getEntitiesOfClass(LivingEntity.class, zone,
                v -> v != joueur && v.isAlive() && !(v instanceof ArmorStand))) {
            if (cible.distanceToSqr(bout) > rayon * rayon) continue;
            // Pas de bulle sur un créatif/spectateur.
            if (interdit(cible)) continue;
            // 8 damage to each target, credited to the player as a melee attack.
            cible.hurt(joueur.damageSources().playerAttack(joueur), 8.0f);
            // Skip the push and slowness if the hit killed the target.
            if (!cible.isAlive() || interdit(cible)) continue;
            // Knockback horizontal sortant
            Vec3 poussee = cible.position().subtract(joueur.position());
            // The 0.2 floor avoids a division by zero. Example: a target 0.1 blocks away is pushed
            // at 0.225 instead of 0.45.
            double h = Math.max(0.2, poussee.horizontalDistance());
            cible.setDeltaMovement(poussee.x / h * 0.45, 0.12, poussee.z / h * 0.45);
            // Without these flags the server does not send the new velocity to clients.
            cible.hurtMarked = true;
            cible.hasImpulse = true;
            // Lenteur
            if (cible instanceof Player autre && (autre.isCreative() || autre.isSpectator())) continue;
            // 50 ticks of Slowness IV (amplifier 3).
            cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 50, 3));
        }
    }

    /** Cible protégée : créatif/spectateur → ni bulle, ni knockback, ni effet. */
    private boolean interdit(LivingEntity cible) {
        // True for creative or spectator targets. Both checks give the same answer for players.
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(cible)) return true;
        return cible instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator());
    }

    // ===== Divers réglages =====

    @Override
    public boolean canAttackBlock(BlockState bloc, Level niveau, BlockPos pos, Player joueur) {
        // Creative players cannot break blocks while holding the whip.
        return !joueur.isCreative();
    }

    /**
     * Enchantability 12, the same as the saw hatchet.
     */
    @Override
    public int getEnchantmentValue() { return 12; }

    @Override
    public boolean isValidRepairItem(ItemStack pile, ItemStack reparation) {
        return reparation.is(ButinRenard.TENDON.get());
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> texte, TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.fouet_cavitation").withStyle(ChatFormatting.GRAY));
    }
}
