/*
 * Runs timed steam clouds on the server. activer checks the cooldown and a water source, then
 * records a cloud fixed at the caster's position with a 600-tick countdown and plays two sounds.
 * onServerTick runs after each server tick and walks the static list. For every cloud it emits
 * particles, damages and blinds nearby entities when the countdown is a multiple of 20, decrements
 * it, and drops the cloud once the countdown has reached zero. The list is the only state shared
 * between the two methods.
 */
package com.fentetia.faction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Nuage de vapeur : zone persistante de 10 blocs de rayon, dégâts et aveuglement aux entités proches. */
@EventBusSubscriber(modid = "fentetia")
public final class NuageVapeurCastHelper {

    /**
     * 20 ticks per second times 30 seconds gives 600 ticks.
     */
    public static final int DUREE_NUAGE_TICKS = 20 * 30;
    public static final double RAYON_NUAGE = 10.0;
    /**
     * Dealt once per 20-tick pulse, so one hit per second, before the caster adjustment in
     * appliquerEffetsVapeur.
     */
    public static final float DEGATS_PAR_SECONDE = 4.0f;

    /**
     * ticksRestants is a one-element array because record components are final; the countdown is
     * decremented inside the array.
     */
    private record InstanceNuageVapeur(
            UUID casterUuid, ServerLevel level, Vec3 positionCentre,
            int ticksTotal, int[] ticksRestants) {}

    /**
     * activer appends entries and onServerTick removes them; an entry stays until its countdown
     * reaches zero.
     */
    private static final List<InstanceNuageVapeur> NUAGES_ACTIFS = new ArrayList<>();

    private NuageVapeurCastHelper() {}

    /** Déclenche le nuage de vapeur centré sur le joueur (source d'eau requise). */
    public static boolean activer(ServerPlayer joueur) {
        ServerLevel level = joueur.serverLevel();
        long gameTime = level.getGameTime();
        // A true result means the cooldown is still running, so nothing is recorded and no water
        // is checked.
        if (TetrasomieProgressionHelper.notifyNuageVapeurCooldownIfActive(joueur, gameTime)) return false;

        // If there is no water source, no cloud is added and no cooldown is marked.
        if (!WaterBallCastHelper.resolveWaterSource(joueur, level)) {
            joueur.displayClientMessage(
                    Component.translatable("faction.fentetia.tetrasomie.water_ball.no_source")
                            .withStyle(ChatFormatting.RED), true);
            return false;
        }

        // The centre is captured once, so the cloud stays where it was cast and does not follow
        // the player.
        Vec3 positionCentre = joueur.position();
        NUAGES_ACTIFS.add(new InstanceNuageVapeur(
                joueur.getUUID(), level, positionCentre, DUREE_NUAGE_TICKS, new int[]{DUREE_NUAGE_TICKS}));

        // The cooldown is marked only after the cloud has been added.
        TetrasomieProgressionHelper.markNuageVapeurCast(joueur, gameTime);
        level.playSound(null, positionCentre.x, positionCentre.y, positionCentre.z,
                SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 1.2f, 0.5f);
        level.playSound(null, positionCentre.x, positionCentre.y, positionCentre.z,
                SoundEvents.BREWING_STAND_BREW, SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }

    /** Met à jour les nuages actifs chaque tick serveur : particules, dégâts et aveuglement. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (NUAGES_ACTIFS.isEmpty()) return;

        // An explicit iterator lets expired clouds be removed during the walk without a
        // ConcurrentModificationException.
        Iterator<InstanceNuageVapeur> iterator = NUAGES_ACTIFS.iterator();
        while (iterator.hasNext()) {
            InstanceNuageVapeur nuage = iterator.next();
            ServerLevel level = nuage.level();
            Vec3 pos = nuage.positionCentre();
            int remaining = nuage.ticksRestants()[0];

            // The countdown starts at 600 and is processed while it is 600 down to 1. On the 601st
            // tick it reads 0 and the cloud is removed.
            if (remaining <= 0) {
                iterator.remove();
                continue;
            }

            emettreParticulesVapeur(level, pos);

            // Pulses fire at 600, 580, and so on down to 20, which makes 30 pulses. The first
            // pulse comes on the first tick after the cast.
            if (remaining % 20 == 0) {
                appliquerEffetsVapeur(level, nuage.casterUuid(), pos);
            }

            nuage.ticksRestants()[0] = remaining - 1;
        }
    }

    /**
     * Ten samples are taken per tick. X and Z offsets span plus or minus 7.5 blocks (10 × 1.5 /
     * 2), and Y spans 0 to 3 blocks above the centre. Each point gets a cloud particle, and about
     * half also get white smoke.
     */
    private static void emettreParticulesVapeur(ServerLevel level, Vec3 pos) {
        for (int i = 0; i < 10; i++) {
            double offsetX = (level.random.nextDouble() - 0.5) * RAYON_NUAGE * 1.5;
            double offsetY = level.random.nextDouble() * 3.0;
            double offsetZ = (level.random.nextDouble() - 0.5) * RAYON_NUAGE * 1.5;
            level.sendParticles(ParticleTypes.CLOUD,
                    pos.x + offsetX, pos.y + offsetY, pos.z + offsetZ, 1,
                    0.03, 0.05, 0.03, 0.01);
            if (level.random.nextBoolean()) {
                level.sendParticles(ParticleTypes.WHITE_SMOKE,
                        pos.x + offsetX, pos.y + offsetY, pos.z + offsetZ, 1,
                        0.02, 0.03, 0.02, 0.01);
            }
        }
    }

    private static void appliquerEffetsVapeur(ServerLevel level, UUID casterUuid, Vec3 pos) {
        // The box is 20 × 6 × 20 blocks around the centre; the distance check below trims it
        // further.
        AABB zone = new AABB(pos, pos).inflate(RAYON_NUAGE, 3.0, RAYON_NUAGE);
        // This is null when the caster is offline. In that case the caster is not excluded, no XP
        // is granted, and the damage helper receives null.
        ServerPlayer lanceur = level.getServer().getPlayerList().getPlayer(casterUuid);

        for (LivingEntity cible : level.getEntitiesOfClass(LivingEntity.class, zone)) {
            if (!cible.isAlive() || cible.isSpectator()) continue;
            if (lanceur != null && cible == lanceur) continue;
            // Squared distances are compared against 100, which keeps only targets within 10
            // blocks in straight-line distance.
            if (pos.distanceToSqr(cible.position()) > RAYON_NUAGE * RAYON_NUAGE) continue;

            // The hot-floor damage source is used, with the amount scaled per caster by the
            // progression helper.
            cible.hurt(level.damageSources().hotFloor(),
                    TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, DEGATS_PAR_SECONDE));
            // Blindness lasts 40 ticks (2 seconds), which is longer than the 20-tick pulse
            // interval, so it is renewed while the target stays in range. The flags mean not
            // ambient, particles visible and icon shown.
            cible.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0, false, true, true));

            // 15 XP is granted per target hit per pulse. For example, two targets inside for all
            // 30 pulses yield 900 XP.
            if (lanceur != null) {
                TetrasomieProgressionHelper.grantElementXp(lanceur, 15.0, "eau");
            }
        }
    }
}
