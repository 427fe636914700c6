/*
 * A heavy hammer with two attacks. Normal swings act as a melee weapon and cost one durability
 * each. Holding use for at least CHARGE ticks and then releasing runs releaseUsing. It damages,
 * pins and slows up to three living targets inside the frontal cone tested by devant, and spawns
 * ground particles under each. Only when something was hit does it cost two durability and start a
 * cooldown.
 */
package com.fentetia.faune.butin;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Marteau : frappe standard au corps à corps ; chargé puis relâché, épingle jusqu'à trois
 * ennemis devant soi, les ralentit lourdement et les plaque au sol (impulsion vers le bas).
 */
public class MarteauCephalofoil extends Item {

    /**
     * Minimum hold in ticks before a release triggers the slam; 16 ticks is 0.8 seconds.
     */
    private static final int CHARGE = 16;

    public MarteauCephalofoil() {
        // Main hand only: 1 base damage plus 9 gives 10, and 4 base attacks per second minus 2.8
        // gives 1.2.
        super(new Properties()
                .durability(520)
                .rarity(Rarity.RARE)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 9.0D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.8D,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        joueur.startUsingItem(main);
        return InteractionResultHolder.consume(joueur.getItemInHand(main));
    }

    @Override
    public int getUseDuration(ItemStack pile, LivingEntity porteur) {
        // The use length is long enough that the player, not a timer, ends the charge;
        // releaseUsing measures the hold from it.
        return 72000;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack pile) {
        return UseAnim.SPEAR;
    }

    @Override
    public void releaseUsing(ItemStack pile, Level niveau, LivingEntity porteur, int restant) {
        if (!(porteur instanceof Player joueur) || niveau.isClientSide) {
            return;
        }
        // restant counts down from the use duration, so releasing after 20 ticks leaves 71980 and
        // gives a charge of 20, enough to fire.
        int charge = getUseDuration(pile, porteur) - restant;
        if (charge < CHARGE) {
            return;
        }
        // Le regard décide des cibles : on ne plaque que ce que l'on vise.
        Vec3 regard = joueur.getLookAngle().normalize();
        int touches = 0;
        // The search box is the player's bounding box grown by 4.2 blocks on every side; devant
        // then trims it to a 4.2-block distance and the cone.
        for (LivingEntity cible : niveau.getEntitiesOfClass(LivingEntity.class,
                joueur.getBoundingBox().inflate(4.2),
                v -> v != joueur && v.isAlive())) {
            // Targets are taken in list order, not by nearness, and once three are counted the
            // rest are skipped. Creative and spectator entities are never hit.
            if (touches >= 3 || !devant(joueur, cible, regard)
                    || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(cible)
                    || (cible instanceof Player autre
                            && (autre.isCreative() || autre.isSpectator()))) {
                continue;
            }
            cible.hurt(joueur.damageSources().playerAttack(joueur), 8.0F);
            // A target killed by the blow still counts toward the three but gets no knockdown,
            // effects or particles.
            if (!cible.isAlive()) {
                touches++;
                continue;
            }
            // Plaquée au sol : impulsion descendante.
            cible.setDeltaMovement(
                    cible.getDeltaMovement().x * 0.25, -0.9, cible.getDeltaMovement().z * 0.25);
            // Horizontal speed is cut to a quarter and vertical speed forced to -0.9. hurtMarked
            // makes the server send this velocity to the client, so a player target is pushed as
            // well.
            cible.hurtMarked = true;
            cible.hasImpulse = true;
            // Amplifier 4 is Slowness V; both effects last 30 ticks, a second and a half.
            cible.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 4));
            cible.addEffect(new MobEffectInstance(ButinMarteau.EPINGLE, 30, 0));
            // Le choc soulève le sol sous elle (du sable si le bloc n'est pas plein).
            if (niveau instanceof ServerLevel serveur) {
                BlockState sol = niveau.getBlockState(cible.blockPosition().below());
                // When the block below is not a full solid cube, air included, the particles show
                // sand instead.
                if (!sol.isSolidRender(niveau, cible.blockPosition().below())) {
                    sol = Blocks.SAND.defaultBlockState();
                }
                serveur.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sol),
                        cible.getX(), cible.getY() + 0.1, cible.getZ(),
                        10, 0.4, 0.1, 0.4, 0.05);
            }
            touches++;
        }
        // A release that hits nothing costs no durability, plays no sound and sets no cooldown.
        if (touches > 0) {
            niveau.playSound(null, joueur.blockPosition(),
                    SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.9F, 0.7F);
            EquipmentSlot fente = joueur.getUsedItemHand() == InteractionHand.OFF_HAND
                    ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
            // Wear goes to the hand actually holding the hammer.
            pile.hurtAndBreak(2, joueur, fente);
            // Blocks reuse of this item for 24 ticks, 1.2 seconds.
            joueur.getCooldowns().addCooldown(this, 24);
        }
    }

    /** Cône frontal de 4,2 blocs, large d'environ 125 degrés. */
    private static boolean devant(Player joueur, LivingEntity cible, Vec3 regard) {
        if (cible.distanceTo(joueur) > 4.2) {
            return false;
        }
        Vec3 vers = cible.getEyePosition().subtract(joueur.getEyePosition());
        // Eyes at the same spot give no direction, so such a target counts as in front.
        if (vers.lengthSqr() < 0.0001) {
            return true;
        }
        // Both vectors are unit length, so the dot product is the cosine of the angle off the look
        // line; above 0.45 means within about 63 degrees to either side. A target straight ahead
        // scores 1, while one directly to the side scores 0 and is rejected.
        return regard.dot(vers.normalize()) > 0.45;
    }

    @Override
    public boolean hurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
        return true;
    }

    @Override
    public void postHurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
        pile.hurtAndBreak(1, porteur, EquipmentSlot.MAINHAND);
    }

    @Override
    public boolean canAttackBlock(BlockState bloc, Level niveau, BlockPos pos, Player joueur) {
        return !joueur.isCreative();
    }

    @Override
    public int getEnchantmentValue() {
        return 12;
    }

    @Override
    public boolean isValidRepairItem(ItemStack pile, ItemStack reparation) {
        return reparation.is(ButinMarteau.DENT.get());
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> texte,
                                TooltipFlag drapeau) {
        texte.add(Component.translatable("tooltip.fentetia_faune.marteau_cephalofoil")
                .withStyle(ChatFormatting.GRAY));
    }
}
