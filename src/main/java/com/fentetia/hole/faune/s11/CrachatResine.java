package com.fentetia.hole.faune.s11;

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
 * Le crachat de résine : une boulette collante qui blesse peu et englue sa cible
 * (via {@link MoucheLarme#engluer}). Les Mouches-larmes n'y sont pas sensibles.
 */
public class CrachatResine extends ThrowableItemProjectile {
    /** Dégâts portés à la cible d'un crachat. */
    public static final float DEGATS = 2.0f;

    public CrachatResine(EntityType<? extends CrachatResine> type, Level level) {
        super(type, level);
    }

    public CrachatResine(Level level, LivingEntity lanceur) {
        super(FauneS11.CRACHAT.get(), lanceur, level);
    }

    @Override
    protected Item getDefaultItem() {
        // This item is what the projectile renders as and what its burst particles show.
        return ButinS11.LARME_RESINE.get();
    }

    @Override
    protected double getDefaultGravity() {
        // This is half the 0.03 gravity of ordinary thrown items, so the spit flies flatter and
        // farther.
        return 0.015;
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        // MoucheLarme entities take neither the damage nor the glue.
        if (hit.getEntity() instanceof LivingEntity vivant && !(vivant instanceof MoucheLarme)) {
            // Without a living owner, the damage is credited to no attacker.
            LivingEntity tireur = this.getOwner() instanceof LivingEntity o ? o : null;
            vivant.hurt(this.damageSources().mobProjectile(this, tireur), DEGATS);
            // La boulette colle : la cible est engluée.
            MoucheLarme.engluer(vivant);
        }
    }

    @Override
    protected void onHit(HitResult résultat) {
        super.onHit(résultat);
        // Removal happens only on the server, after 10 particles of the item and the honey sound.
        if (this.level() instanceof ServerLevel serveur) {
            serveur.sendParticles(new ItemParticleOption(ParticleTypes.ITEM,
                    new ItemStack(this.getDefaultItem())), this.getX(), this.getY(), this.getZ(),
                    10, 0.2, 0.2, 0.2, 0.06);
            this.playSound(SoundEvents.HONEY_BLOCK_BREAK, 1.0f, 1.2f);
            this.discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Un crachat qui ne touche rien s'éteint au bout d'un instant.
        if (!this.level().isClientSide && this.tickCount > 160) {
            // 160 ticks is 8 seconds of flight.
            this.discard();
        }
    }
}
