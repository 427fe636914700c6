/*
 * Thrown gel projectile that slows what it hits and then splatters. onHitEntity gives a living
 * target Slowness credited to the owner. onHit, reached for block and entity hits alike, then
 * plays the splash and discards the gel, and tick drops it after VIE ticks. The static counters
 * colles and ecrases are shared by all instances.
 */
package com.fentetia.hole.faune.s12;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.joml.Vector3f;

/**
 * Gel adhésif : ralentit la cible touchée, puis s'écrase à l'impact ou
 * disparaît au bout de sa durée de vie.
 */
public class GelAdhesif extends ThrowableItemProjectile {

    /**
     * LENTEUR is 60 ticks, three seconds at 20 ticks per second, applied at amplifier 1, which is
     * Slowness II.
     */
    public static final int LENTEUR = 60;
    public static final int VIE = 100;
    public static final double GRAVITE = 0.03;

    private static final DustParticleOptions GOUTTE =
            new DustParticleOptions(new Vector3f(0.55F, 0.85F, 0.72F), 0.9F);

    public GelAdhesif(EntityType<? extends GelAdhesif> type, Level level) {
        super(type, level);
    }

    public GelAdhesif(Level level, LivingEntity lanceur) {
        super(FauneS12.GEL_ADHESIF.get(), lanceur, level);
    }

    @Override
    protected Item getDefaultItem() {
        return ButinS12.FIOLE_GEL.get();
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITE;
    }

    public static int colles;
    public static int ecrases;

    @Override
    protected void onHitEntity(EntityHitResult resultat) {
        super.onHitEntity(resultat);
        if (level().isClientSide) return;
        if (resultat.getEntity() instanceof LivingEntity cible) {
            // No damage is dealt, so the slow applies even to a target that could not be hurt.
            cible.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, LENTEUR, 1), getOwner());
            colles++;
        }
    }

    @Override
    protected void onHit(HitResult resultat) {
        super.onHit(resultat);
        // Checking isRemoved keeps an already discarded gel from splashing or counting twice.
        if (!(level() instanceof ServerLevel serveur) || isRemoved()) return;
        serveur.sendParticles(GOUTTE, getX(), getY(), getZ(), 10, 0.2, 0.15, 0.2, 0.02);
        serveur.playSound(null, getX(), getY(), getZ(), FauneS12.CLOCHE_GEL.get(),
                SoundSource.PLAYERS, 0.7F, 1.0F);
        ecrases++;
        discard();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide || isRemoved()) return;
        // Expiry after 100 ticks removes the gel without particles or sound and without counting
        // in ecrases.
        if (tickCount > VIE) discard();
    }
}
