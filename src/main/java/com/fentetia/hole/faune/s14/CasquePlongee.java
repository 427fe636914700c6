package com.fentetia.hole.faune.s14;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingBreatheEvent;

/** Casque de plongée : tant qu'on le porte sans pouvoir respirer, l'air n'est consommé qu'un tic sur deux. 100 % déterministe, zéro hasard. */
@EventBusSubscriber(modid = "fentetia")
public final class CasquePlongee {

    /** Une respiration coûte deux fois moins souvent. */
    public static final int ECONOMIE = 2;

    /** Respirations économisées depuis le lancement. */
    public static int economises;

    private CasquePlongee() {}

    /** Vrai si le casque est porté sur la tête. */
    public static boolean porte(LivingEntity e) {
        return e.getItemBySlot(EquipmentSlot.HEAD).is(FauneS14.CASQUE_PLONGEE.get());
    }

    /** La consommation d'air voulue par le moteur, appliquée seulement un tic sur ECONOMIE. Pure, testable sans monde. */
    public static int consommation(int aConsommer, int tick) {
        // Zero or negative amounts pass through unchanged, so the helmet never touches air refill.
        if (aConsommer <= 0) return aConsommer;
        // floorMod keeps the result between 0 and ECONOMIE-1 even for a negative tick. With
        // ECONOMIE 2, tick 8 consumes the full amount and tick 7 consumes nothing.
        return Math.floorMod(tick, ECONOMIE) == 0 ? aConsommer : 0;
    }

    @SubscribeEvent
    public static void respirer(LivingBreatheEvent e) {
        LivingEntity l = e.getEntity();
        // The event is left untouched when the entity can breathe, has nothing to consume or wears
        // no helmet.
        if (e.canBreathe() || e.getConsumeAirAmount() <= 0 || !porte(l)) return;
        int c = consommation(e.getConsumeAirAmount(), l.tickCount);
        // Counts only the ticks whose consumption was cut to zero.
        if (c != e.getConsumeAirAmount()) economises++;
        e.setConsumeAirAmount(c);
    }

    /** L'objet : le casque, avec ses infobulles. */
    public static final class Objet extends ArmorItem {

        public Objet(Holder<ArmorMaterial> materiau, Properties props) {
            super(materiau, Type.HELMET, props);
        }

        @Override
        public void appendHoverText(ItemStack stack, TooltipContext ctx,
                                    List<Component> infos, TooltipFlag flag) {
            infos.add(Component.translatable("tooltip.fentetia_hole.casque_plongee")
                    .withStyle(ChatFormatting.AQUA));
            infos.add(Component.translatable("tooltip.fentetia_hole.casque_plongee.visiere")
                    .withStyle(ChatFormatting.GRAY));
        }
    }
}
