/*
 * Flying harpoon projectile. An entity hit deals 12 damage; a living target in water also gets
 * slowness and a downward pull, and then the projectile is removed. A block hit removes it on the
 * server.
 */
package com.fentetia.faune.butin;

import com.fentetia.faune.betes.Cachalot;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class HarponCachalotEntite extends ThrowableItemProjectile {

    /**
     * Constructor taking only type and level, the form an EntityType factory calls.
     */
    public HarponCachalotEntite(EntityType<? extends HarponCachalotEntite> type, Level niveau) {
        super(type, niveau);
    }

    public HarponCachalotEntite(Level niveau, LivingEntity lanceur) {
        super(ButinCachalot.HARPON_TYPE.get(), lanceur, niveau);
    }

    @Override
    protected Item getDefaultItem() { return ButinCachalot.HARPON.get(); }

    @Override
    protected void onHitEntity(EntityHitResult coup) {
        super.onHitEntity(coup);
        Entity touche = coup.getEntity();
        // A protected target takes no damage or effects; the harpoon just vanishes.
        if (Cachalot.estProtege(touche)) { discard(); return; }
        if (touche instanceof LivingEntity vivant) {
            vivant.hurt(damageSources().thrown(this, getOwner()), 12.0f);
            // Ralentissement si en eau
            if (vivant.isAlive() && vivant.isInWater() && !Cachalot.estProtege(vivant)) {
                // Slowness II (amplifier 1) for 80 ticks.
                vivant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 1));
                // Petite traction vers le bas (plonger)
                vivant.setDeltaMovement(vivant.getDeltaMovement().x * 0.2, -0.55, vivant.getDeltaMovement().z * 0.2);
                // Horizontal speed keeps 20% and vertical speed is forced to -0.55; these flags
                // send that velocity to the client.
                vivant.hurtMarked = true;
                vivant.hasImpulse = true;
            }
        }
        discard();
    }

    @Override
    protected void onHit(HitResult coup) {
        // super.onHit sends entity hits to onHitEntity, which already discards the harpoon.
        super.onHit(coup);
        // Le harpon disparaît au contact d'un bloc.
        if (!level().isClientSide && coup.getType() == HitResult.Type.BLOCK) {
            discard();
        }
    }
}
