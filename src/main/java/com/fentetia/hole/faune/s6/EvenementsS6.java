package com.fentetia.hole.faune.s6;

import com.fentetia.hole.succes.Succes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * <b>EvenementsS6</b> — l'antipoison refuse tout poison a son porteur ; le
 * plastron-carco et le bouclier-carco (en parade) aveuglent l'agresseur au
 * corps a corps, ce qui declenche le succes {@code carco_aveugle}.
 */
@EventBusSubscriber(modid = "fentetia")
public final class EvenementsS6 {

    private EvenementsS6() {
    }

    /** Compteur de debug. */
    public static int aveuglements;

    @SubscribeEvent
    public static void filtrer(MobEffectEvent.Applicable e) {
        // l'antipoison bloque l'application du poison
        if (e.getEffectInstance().getEffect() == MobEffects.POISON
                && e.getEntity().hasEffect(EffetsS6.ANTIPOISON)) {
            // The poison is refused only while the target already has the antipoison effect.
            // Poison applied before that is not removed.
            e.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** Aveugle l'agresseur si possible et, pour un joueur, declenche le succes. */
    @SubscribeEvent
    public static void degats(LivingIncomingDamageEvent e) {
        // Every qualifying victim blinds its attacker, mob or player. Only a server player victim
        // gets the advancement.
        if (aveuglerAgresseur(e.getEntity(), e.getSource()) && e.getEntity() instanceof ServerPlayer joueur) {
            Succes.declencher(joueur, "carco_aveugle");
        }
    }

    /** Aveugle 3 s l'attaquant direct (vivant, autre que la victime) si la
     *  victime porte le plastron-carco ou pare avec le bouclier-carco. */
    public static boolean aveuglerAgresseur(LivingEntity victime, DamageSource src) {
        // The direct entity must also be the causing entity. This rules out projectiles and other
        // indirect damage, and self-inflicted damage.
        if (!(src.getDirectEntity() instanceof LivingEntity attaquant) || attaquant == victime
                || src.getEntity() != attaquant) {
            return false;
        }
        boolean plastron = victime.getItemBySlot(EquipmentSlot.CHEST).is((Item) FauneS6.PLASTRON_CARCO.get());
        // The shield counts only while actually blocking with the carco shield in the use hand.
        boolean bouclier = victime.isBlocking()
                && victime.getUseItem().is((Item) FauneS6.BOUCLIER_CARCO.get());
        if (!plastron && !bouclier) {
            return false;
        }
        // 60 ticks is 3 s of Blindness I, credited to the victim. Every qualifying hit applies it
        // again.
        attaquant.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0), victime);
        aveuglements++;
        return true;
    }
}
