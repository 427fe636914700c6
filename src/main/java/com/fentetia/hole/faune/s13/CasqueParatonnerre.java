package com.fentetia.hole.faune.s13;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Le casque paratonnerre : porte, il detourne la foudre. Chaque detour use le casque et donne Vitesse et Force
 * pendant 10 s, avec etincelles et son.
 */
public final class CasqueParatonnerre {
    private CasqueParatonnerre() {}

    /** Duree (ticks) de Vitesse et Force I apres un detour. */
    public static final int SURVOLTE = 200;
    /** L'usure infligee au casque par chaque detour. */
    public static final int USURE = 2;

    /** Compteur des detours. */
    public static int detours;

    /** Le casque est-il porte sur la tete. */
    public static boolean porte(LivingEntity e) {
        // Only the head slot counts. A helmet held in a hand does not divert lightning.
        return e.getItemBySlot(EquipmentSlot.HEAD).is(FauneS13.CASQUE_PARATONNERRE.get());
    }

    /**
     * Si le casque est porte : l'use, donne Vitesse + Force I, fait des etincelles et un son, et declenche le succes du joueur.
     * Rend vrai si la foudre fut detournee.
     */
    public static boolean detourne(LivingEntity e) {
        // Without the helmet there are no side effects: no count, no wear, no effects.
        if (!porte(e)) return false;
        // This static counter is shared across all levels and is never reset here.
        detours++;
        ItemStack casque = e.getItemBySlot(EquipmentSlot.HEAD);
        // If this wear breaks the helmet, the effects, sparks and success below still apply.
        casque.hurtAndBreak(USURE, e, EquipmentSlot.HEAD);
        // Amplifier 0 is level I. SURVOLTE is 200 ticks, which is 10 seconds.
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, SURVOLTE, 0));
        e.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, SURVOLTE, 0));
        if (e.level() instanceof ServerLevel sl) {
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                    e.getX(), e.getY() + e.getBbHeight() + 0.3, e.getZ(), 24, 0.15, 0.4, 0.15, 0.2);
            sl.sendParticles(net.minecraft.core.particles.ParticleTypes.ELECTRIC_SPARK,
                    e.getX(), e.getY() + 0.05, e.getZ(), 20, 0.6, 0.02, 0.6, 0.1); // l'arc au sol
            sl.playSound(null, e.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 1.5f, 0.7f);
        }
        // Only server players get the success. Any other wearer still gets the effects.
        if (e instanceof ServerPlayer sp) Succes.declencher(sp, "s13_casque_foudre");
        return true;
    }

    /** L'objet casque paratonnerre. */
    public static final class Objet extends ArmorItem {
        public Objet(Holder<ArmorMaterial> materiau, Properties props) {
            super(materiau, Type.HELMET, props);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
            tip.add(Component.translatable("tooltip.fentetia_hole.casque_paratonnerre").withStyle(ChatFormatting.LIGHT_PURPLE));
        }
    }

    /** Un objet simple dont l'infobulle grise vient de sa cle. */
    public static final class Info extends Item {
        final String cle;

        public Info(String cle, Properties props) {
            super(props);
            this.cle = cle;
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tip, TooltipFlag flag) {
            // The key is appended to a fixed prefix. For example, cle "x" gives
            // "tooltip.fentetia_hole.x".
            tip.add(Component.translatable("tooltip.fentetia_hole." + cle).withStyle(ChatFormatting.GRAY));
        }
    }
}
