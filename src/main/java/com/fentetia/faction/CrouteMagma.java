/*
 * A timed magma buff stored as an end game time in a player attachment. lancer checks the volcano
 * clock, pays the lava cost and sets the end time. Each server tick, marcher refreshes fire
 * resistance, holds the player at the lava surface, lays magma under grounded steps and emits
 * particles. poing adds a fire bonus to player attacks while the buff is active.
 */
package com.fentetia.faction;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Buff: le joueur ignore la lave et imprime un tapis de magma sous ses pas.
 * Le poing devient un gantelet brulant pendant le buff.
 */
@EventBusSubscriber(modid = "fentetia")
public final class CrouteMagma {

    /**
     * 1200 ticks, or 60 seconds.
     */
    public static final int DUREE = 20 * 60;
    /**
     * Base bonus damage per hit, scaled per caster before it is added.
     */
    public static final float BONUS = 2.0F;

    private CrouteMagma() {
    }

    /**
     * 0 means never cast. Cast at game time 5000, the buff ends at 6200 and is active through tick
     * 6199.
     */
    public static boolean estActive(LivingEntity entite) {
        long fin = entite.getData(ModAttachments.CROUTE_MAGMA_JUSQUA);
        return fin > 0L && entite.level().getGameTime() < fin;
    }

    public static boolean lancer(ServerPlayer joueur) {
        ServerLevel niveau = joueur.serverLevel();
        long temps = niveau.getGameTime();
        // A true result from the clock aborts before the lava cost is checked.
        if (HorlogeVolcan.croute(joueur, temps)) {
            return false;
        }
        if (!CoutMatiere.lave(joueur)) {
            return false;
        }
        joueur.setData(ModAttachments.CROUTE_MAGMA_JUSQUA, temps + DUREE);
        // An initial 4-second fire resistance covers the player until marcher's first refresh.
        joueur.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 20 * 4, 0, false, false, true));
        HorlogeVolcan.marquerCroute(joueur, temps);
        TetrasomieProgressionHelper.grantElementXp(joueur, 40.0, "terre");
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.LAVA_AMBIENT, SoundSource.PLAYERS, 1F, 0.6F);
        niveau.playSound(null, joueur.blockPosition(), SoundEvents.STONE_PLACE, SoundSource.PLAYERS, 1.1F, 0.5F);
        joueur.displayClientMessage(Component.translatable(
                "faction.fentetia.tetrasomie.croute_magma.activated"
        ).withStyle(ChatFormatting.GOLD), true);
        return true;
    }

    @SubscribeEvent
    public static void marcher(PlayerTickEvent.Post evenement) {
        if (!(evenement.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        if (!estActive(joueur)) {
            return;
        }
        ServerLevel niveau = joueur.serverLevel();

        // Every 20 ticks a 50-tick resistance is applied, so consecutive refreshes overlap by 30
        // ticks. It can outlast the buff by up to 50 ticks.
        if (joueur.tickCount % 20 == 0) {
            joueur.addEffect(new MobEffectInstance(
                    MobEffects.FIRE_RESISTANCE, 20 * 3 - 10, 0, false, false, true
            ));
        }

        // Le joueur marche a la surface de la lave.
        if (joueur.isInLava() || joueur.isEyeInFluid(FluidTags.LAVA)) {
            joueur.clearFire();
            // surface is the top of the player's block. Example: block Y 10 gives surface 11, and
            // a player at 10.9, below 10.92, is lifted to 10.98.
            double surface = joueur.blockPosition().getY() + 1.0;
            if (niveau.getFluidState(joueur.blockPosition()).is(FluidTags.LAVA) && joueur.getY() < surface - 0.08) {
                joueur.setPos(joueur.getX(), surface - 0.02, joueur.getZ());
            }
            // A minimum upward speed of 0.06 keeps the player rising out of lava. hurtMarked makes
            // the server send the changed motion to the client.
            joueur.setDeltaMovement(
                    joueur.getDeltaMovement().x,
                    Math.max(0.06, joueur.getDeltaMovement().y),
                    joueur.getDeltaMovement().z
            );
            // Resetting the fall distance prevents fall damage when leaving lava.
            joueur.resetFallDistance();
            joueur.hurtMarked = true;
        }

        // Empreinte : magma sous les pas.
        if (joueur.onGround() && joueur.tickCount % 4 == 0) {
            BlockPos sous = joueur.blockPosition().below();
            EmpreinteDeMagma.poser(niveau, sous, Blocks.MAGMA_BLOCK.defaultBlockState(), 160);
        }

        // Ambient lava and flame particles every 6th tick.
        if (joueur.tickCount % 6 == 0) {
            niveau.sendParticles(
                    ParticleTypes.LAVA,
                    joueur.getX(), joueur.getY() + 0.1, joueur.getZ(),
                    1, 0.2, 0.02, 0.2, 0.0
            );
            niveau.sendParticles(
                    ParticleTypes.FLAME,
                    joueur.getX(), joueur.getY() + 0.15, joueur.getZ(),
                    2, 0.15, 0.05, 0.15, 0.01
            );
        }
    }

    @SubscribeEvent
    public static void poing(LivingDamageEvent.Pre evenement) {
        DamageSource source = evenement.getSource();
        // Only player-attack damage types qualify. Damage already at zero or below is skipped, so
        // a fully negated hit gets neither bonus nor fire.
        if (!source.is(DamageTypeTags.IS_PLAYER_ATTACK)) {
            return;
        }
        if (!(source.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }
        if (!estActive(joueur) || evenement.getNewDamage() <= 0F) {
            return;
        }
        LivingEntity cible = evenement.getEntity();
        float bonus = TetrasomieProgressionHelper.getAdjustedDamageForCaster(joueur, BONUS);
        // The bonus is added on top of the event's current new damage.
        evenement.setNewDamage(evenement.getNewDamage() + bonus);
        // Sets fire to exactly 100 ticks, replacing any longer remaining burn time.
        cible.setRemainingFireTicks(20 * 5);

        if (joueur.level() instanceof ServerLevel niveau) {
            niveau.sendParticles(
                    ParticleTypes.FLAME,
                    cible.getX(), cible.getY() + cible.getBbHeight() * 0.6, cible.getZ(),
                    16, 0.25, 0.2, 0.25, 0.04
            );
            niveau.playSound(null, cible.blockPosition(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.7F, 0.8F);
        }
    }
}
