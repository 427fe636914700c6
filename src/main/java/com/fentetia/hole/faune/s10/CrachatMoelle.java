/*
 * Spit projectile: a throwable that falls slowly and damages the living entity it strikes,
 * skipping the marrow guardian, then fractures that entity. On any impact it bursts into particles
 * of its own item and plays a sound. On the server it removes itself on impact or once it has
 * lived more than 200 ticks.
 */
package com.fentetia.hole.faune.s10;

import com.fentetia.hole.strate10.OsFragiles;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Projectile craché par le gardien de la moelle.
 *
 * <p>Une cible vivante touchée (hors gardien) subit des dégâts puis
 * une fracture ; le crachat éclate au contact et disparaît après
 * 200 ticks.
 */
public class CrachatMoelle extends ThrowableItemProjectile {

    /**
     * Damage per hit in half-hearts, so 7 is three and a half hearts.
     */
    public static final float DEGATS = 7f;

    public CrachatMoelle(EntityType<? extends CrachatMoelle> type, Level niveau) {
        super(type, niveau);
    }

    /**
     * Sets the shooter as owner, which onHitEntity reads back so the damage is credited to it.
     */
    public CrachatMoelle(Level niveau, LivingEntity tireur) {
        super(GardienS10.CRACHAT.get(), tireur, niveau);
    }

    @Override
    protected Item getDefaultItem() {
        return ButinS10.GLANDE_MOELLE.get();
    }

    @Override
    protected double getDefaultGravity() {
        // Subtracted from vertical speed every tick, so the arc sags gently.
        return 0.02D;
    }

    @Override
    protected void onHitEntity(EntityHitResult resultat) {
        super.onHitEntity(resultat);
        if (resultat.getEntity() instanceof LivingEntity cible
                && !(cible instanceof GardienMoelle)) {
            LivingEntity tireur = getOwner() instanceof LivingEntity v ? v : null;
            // Fracture follows only damage that actually landed. If hurt returns false, for
            // instance during the target's invulnerability ticks, no fracture happens. A
            // non-living or absent owner yields null and gives unattributed projectile damage.
            if (cible.hurt(damageSources().mobProjectile(this, tireur), DEGATS)) {
                OsFragiles.fracturer(cible);
            }
        }
    }

    @Override
    protected void onHit(HitResult resultat) {
        // super.onHit dispatches to onHitEntity, so damage and fracture are applied before discard
        // removes the projectile.
        super.onHit(resultat);
        if (level() instanceof ServerLevel niveauServeur) {
            niveauServeur.sendParticles(
                    new ItemParticleOption(ParticleTypes.ITEM,
                            new ItemStack(getDefaultItem())),
                    getX(), getY(), getZ(), 12, 0.25D, 0.25D, 0.25D, 0.08D);
            playSound(SoundEvents.HONEY_BLOCK_BREAK, 1.0F, 0.5F);
            discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Removed on the first server tick where tickCount exceeds 200, about ten seconds at 20
        // ticks per second.
        if (!level().isClientSide && tickCount > 200) {
            discard();
        }
    }
}
