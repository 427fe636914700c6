package com.fentetia.hole.faune.s4;

import com.fentetia.hole.faune.fond.OutilsFond;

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
 * Le fil tiré par la Tisseuse. Une proie touchée subit une légère blessure et se
 * trouve liée à la tisseuse qui l'a tiré ({@link Tisseuse#lier}) ; le fil se
 * défait au contact et disparaît après 200 ticks.
 */
public class FilTisseuse extends ThrowableItemProjectile {

    public static final float DEGATS = 2f;

    public FilTisseuse(EntityType<? extends FilTisseuse> type, Level niveau) {
        super(type, niveau);
    }

    public FilTisseuse(Level niveau, LivingEntity tireur) {
        super(FauneS4.FIL.get(), tireur, niveau);
    }

    @Override
    protected Item getDefaultItem() {
        return FauneS4.SOIE_TISSEUSE.get();
    }

    @Override
    protected void onHitEntity(EntityHitResult resultat) {
        super.onHitEntity(resultat);
        if (resultat.getEntity() instanceof LivingEntity cible && cible != getOwner()) {
            LivingEntity tireur = getOwner() instanceof LivingEntity v ? v : null;
            cible.hurt(damageSources().mobProjectile(this, tireur), DEGATS);
            // Only a valid prey is bound, and only to the tisseuse that shot the thread.
            if (getOwner() instanceof Tisseuse t && OutilsFond.proieValide(cible)) {
                t.lier(cible);
            }
        }
    }

    @Override
    protected void onHit(HitResult resultat) {
        super.onHit(resultat);
        if (level() instanceof ServerLevel niveauServeur) {
            niveauServeur.sendParticles(
                    new ItemParticleOption(ParticleTypes.ITEM, new ItemStack(getDefaultItem())),
                    getX(), getY(), getZ(), 6, 0.15D, 0.15D, 0.15D, 0.05D);
            playSound(SoundEvents.WOOL_BREAK, 0.8F, 1.4F);
            discard();
        }
    }

    @Override
    public void tick() {
        super.tick();
        // 200 ticks is about 10 seconds at 20 ticks per second.
        if (!level().isClientSide && tickCount > 200) {
            discard();
        }
    }
}
