/*
 * The Baleineau is a calf that stays a baby for its whole life: isBaby and setBaby are forced true
 * and the age scale is fixed at 1. When its age counter reaches zero it converts into a BALEINE.
 * It reuses the whale's aiStep; through suivreMere it follows the nearest adult while inside and
 * without a target. When hurt by a living attacker, it turns every adult within reach against that
 * attacker.
 */
package com.fentetia.hole.faune.s11;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

/**
 * BALEINEAU — petit d'une Baleine d'Ambre, qui la suit. N'existe que bébé :
 * devenu adulte, il se convertit en Baleine d'Ambre.
 */
public class Baleineau extends BaleineAmbre {

    /**
     * -24000 ticks is 20 minutes at 20 ticks per second.
     */
    public static final int CROISSANCE = -24000;   // 20 min avant l'âge adulte

    public Baleineau(EntityType<? extends Baleineau> type, Level level) {
        super(type, level);
        setAge(CROISSANCE);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder attributs() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    /**
     * Forced true whatever the age counter says, so menace is always false for a calf.
     */
    @Override
    public boolean isBaby() { return true; }

    /**
     * A scale of 1 keeps the model from being shrunk by baby scaling; size comes from the entity
     * type alone.
     */
    @Override
    public float getAgeScale() { return 1.0F; }

    /**
     * Any call, including setBaby(false), keeps it a baby.
     */
    @Override
    public void setBaby(boolean baby) { super.setBaby(true); }

    @Override
    protected void ageBoundaryReached() {
        super.ageBoundaryReached();
        // Converts only on the server, once the counter has reached 0 or more; false means
        // equipment is not carried over.
        if (!level().isClientSide && getAge() >= 0) convertTo(FauneS11.BALEINE.get(), false);
    }

    @Override
    protected boolean suivreMere() {
        // Searches a box inflated by 24 for the nearest BaleineAmbre, excluding other calves.
        BaleineAmbre mere = level().getNearestEntity(BaleineAmbre.class,
                TargetingConditions.forNonCombat().selector(e -> !(e instanceof Baleineau)), this,
                getX(), getY(), getZ(), getBoundingBox().inflate(24.0));
        // Within 7 blocks, or with no adult found, it returns false so the inherited wandering
        // runs; otherwise it steers at 0.14 and returns true.
        if (mere == null || distanceTo(mere) < 7.0F) return false;
        Nage.vers(this, mere.position(), 0.14);
        return true;
    }

    /** Frapper le petit, c'est faire charger les adultes alentour. */
    @Override
    public boolean hurt(DamageSource src, float dmg) {
        boolean ok = super.hurt(src, dmg);
        // Only successful damage, on the server, and only from a living source entity counts.
        // Every adult within a box inflated by 32 is set on the attacker, though each adult's
        // aiStep later drops targets that are creative, spectator or beyond 32 blocks.
        if (ok && src.getEntity() instanceof LivingEntity cible && !level().isClientSide) {
            for (BaleineAmbre b : level().getEntitiesOfClass(BaleineAmbre.class, getBoundingBox().inflate(32.0),
                    e -> !(e instanceof Baleineau)))
                b.setTarget(cible);
        }
        return ok;
    }
}
