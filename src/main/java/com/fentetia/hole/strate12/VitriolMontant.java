package com.fentetia.hole.strate12;

import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.oeuf.AbriDesir;
import com.fentetia.hole.succes.Succes;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.EffectCure;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Le mal de la remontée de la strate 12 : un effet de statut qui blesse à chaque
 * tic, réduit par l'implant de palier {@link #PALIER}, nul sous l'abri
 * ({@link AbriDesir}), et sans remède. Il déclenche les succès {@code mal_s12},
 * {@code mort_s12_vitriol} et {@code mal_s12_survie}.
 */
@EventBusSubscriber(modid = "fentetia")
public final class VitriolMontant {

    private VitriolMontant() {}

    /** Identifiant de l'effet et du type de dégâts. */
    public static final String NOM = "hole_vitriol_montant";

    /** Durée de l'effet en tics (5 s). */
    public static final int DUREE = 100;

    /** Dégâts totaux sur toute la durée (PAR_TIC × DUREE). */
    public static final float TOTAL = 60.0f;

    /** Dégâts par tic, sans réduction. */
    public static final float PAR_TIC = 0.6f;

    /** Palier d'implant qui réduit ce mal. */
    public static final int PALIER = 12;

    /** Le type de dégâts du mal. */
    public static final ResourceKey<DamageType> DEGATS =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("fentetia_hole", NOM));

    /** Registre des effets. */
    public static final DeferredRegister<MobEffect> EFFETS =
            DeferredRegister.create(Registries.MOB_EFFECT, "fentetia_hole");

    public static final DeferredHolder<MobEffect, MobEffect> EFFET = EFFETS.register(NOM, Effet::new);

    /** L'effet qui blesse à chaque tic. */
    public static final class Effet extends MobEffect {
        public Effet() {
            super(MobEffectCategory.HARMFUL, 0x8CE02A); // vert
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            // Damage lands every tick: unreduced, 100 ticks × 0.6 = 60 points over the whole
            // effect.
            return true; // à chaque tic
        }

        @Override
        public boolean applyEffectTick(LivingEntity entity, int amplifier) {
            float d = degatsParTic(entity); // réduit par l'implant, nul sous l'abri
            // Skips the hurt call when the shelter or the implant brings damage to zero or below.
            if (d > 0.0f) {
                entity.hurt(entity.level().damageSources().source(DEGATS), d);
            }
            return true; // l'effet continue
        }

        // Aucun remède : le lait ne l'enlève pas.
        @Override
        public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {
        }
    }

    /** Dégâts d'un tic : nuls sous l'abri, sinon {@link #PAR_TIC} réduits par l'implant. */
    public static float degatsParTic(LivingEntity e) {
        if (e instanceof ServerPlayer sp && AbriDesir.protege(sp)) return 0.0f;
        // red acts as a fraction: 0.25 gives 0.6 × 0.75 = 0.45 per tick, and 1.0 or more gives 0
        // or less, which applyEffectTick ignores.
        double red = (e instanceof Player pl) ? Implants.reduction(pl, PALIER) : 0.0;
        return (float) (PAR_TIC * (1.0 - red));
    }

    /** Pose le mal sur le joueur, sauf s'il l'a déjà, a l'implant complet ou est sous l'abri :
     *  effet, message, son et succès {@code mal_s12}. */
    public static void maudire(ServerPlayer sp) {
        // Testing hasEffect first keeps a second call from restarting the 5 s and repeating the
        // message, sound and success. A reduction of 1.0 or more means the player is fully spared.
        if (sp.hasEffect(EFFET) || Implants.reduction(sp, PALIER) >= 1.0) return;
        if (AbriDesir.protege(sp)) return;
        // Amplifier 0, not ambient, with particles and icon shown.
        sp.addEffect(new MobEffectInstance(EFFET, DUREE, 0, false, true, true));
        sp.displayClientMessage(Component.translatable("message.fentetia_hole.hole.mal_remontee_s12"), true);
        // A null player means everyone nearby hears it, sp included.
        sp.serverLevel().playSound(null, sp.blockPosition(),
                SoundEvents.LAVA_EXTINGUISH,
                SoundSource.PLAYERS, 0.6f, 0.6f);
        Succes.declencher(sp, "mal_s12");
    }

    /** Mourir sous l'effet, ou de ses dégâts : succès {@code mort_s12_vitriol}. */
    @SubscribeEvent
    public static void mort(LivingDeathEvent e) {
        // Either test is enough: a death while the effect is active, whatever the source, or a
        // death by DEGATS.
        if (e.getEntity() instanceof ServerPlayer sp && !e.isCanceled()
                && (sp.hasEffect(EFFET) || e.getSource().is(DEGATS))) {
            Succes.declencher(sp, "mort_s12_vitriol");
        }
    }

    /** Survivre jusqu'à la fin de l'effet : succès {@code mal_s12_survie}. */
    @SubscribeEvent
    public static void fin(MobEffectEvent.Expired e) {
        // Expired fires when the duration runs out, not when the effect is removed another way.
        // isAlive keeps a dead player from earning it.
        if (e.getEntity() instanceof ServerPlayer sp && sp.isAlive()
                && e.getEffectInstance() != null
                && e.getEffectInstance().getEffect().is(EFFET)) {
            Succes.declencher(sp, "mal_s12_survie");
        }
    }

    /** Enregistre le registre d'effets sur le bus du mod. */
    public static void init(IEventBus bus) {
        EFFETS.register(bus);
    }
}
