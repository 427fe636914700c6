/*
 * Item that gives its user slow falling and clears the fall distance already built up, with ash
 * and light particles and a brush sound. The effects run only on the server, each use costs one
 * durability point in the hand that holds it, and a short cooldown is set on both sides. poudrer
 * is static and takes any LivingEntity.
 */
package com.fentetia.hole.faune.s13;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Sachet d'écailles. Clic droit : chute lente pour vingt secondes et distance de
 * chute remise à zéro. Huit usages.
 */
public class SachetEcailles extends Item {
    public static final int DUREE = 400;   // vingt secondes
    public static final int USAGES = 8;
    public static final int ATTENTE = 20;

    public SachetEcailles(Properties props) {
        // Durability stands in for the use count: at 8 points and one point lost per use, the
        // sachet breaks on its eighth use.
        super(props.durability(USAGES));
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tips, TooltipFlag flag) {
        tips.add(Component.translatable("tooltip.fentetia_hole.sachet_ecailles").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel sl) {
            poudrer(sl, player);
            // The slot matches the hand used, so the break is reported for the right slot when
            // durability runs out.
            stack.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        // 20 ticks, one second, before it can be used again.
        player.getCooldowns().addCooldown(this, ATTENTE);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** Chute lente au porteur, avec particules et son. */
    public static void poudrer(ServerLevel sl, LivingEntity porteur) {
        // 400 ticks at amplifier 0: twenty seconds of slow falling, level I.
        porteur.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, DUREE, 0));
        // Clearing the fall distance cancels the damage already built up, so using it partway down
        // a long fall still saves the user.
        porteur.resetFallDistance();
        sl.sendParticles(ParticleTypes.WHITE_ASH, porteur.getX(), porteur.getY() + 1.4, porteur.getZ(),
                40, 0.4, 0.5, 0.4, 0.01);
        sl.sendParticles(ParticleTypes.END_ROD, porteur.getX(), porteur.getY() + 1.0, porteur.getZ(),
                6, 0.3, 0.4, 0.3, 0.01);
        // Played at the entity's position in its own sound category, with a null player so all
        // nearby clients hear it.
        sl.playSound(null, porteur.getX(), porteur.getY(), porteur.getZ(), SoundEvents.BRUSH_GENERIC,
                porteur.getSoundSource(), 0.8f, 1.6f);
    }
}
