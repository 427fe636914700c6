package com.fentetia.hole.faune.plaine;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Piquant de Cranepine, bâti sur les flèches vanilla. Il empoisonne ce qu'il
 * touche, ne se ramasse pas, et un Cranepine ne peut pas être touché par
 * ses propres piquants.
 */
public class EpineCranepine extends AbstractArrow {

    public EpineCranepine(EntityType<? extends EpineCranepine> type, Level niveau) {
        super(type, niveau);
    }

    /** Piquant tiré par {@code tireur}. */
    public EpineCranepine(Level niveau, LivingEntity tireur) {
        super(FaunePlaine.EPINE_CRANEPINE.get(), tireur, niveau, new ItemStack(FaunePlaine.PIQUANT_CRANEPINE.get()), null);
        this.pickup = Pickup.DISALLOWED;
        // The spine is never picked up. The pickup item is still supplied because AbstractArrow
        // expects one.
        setBaseDamage(1.8);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(FaunePlaine.PIQUANT_CRANEPINE.get());
    }

    @Override
    protected boolean canHitEntity(Entity entite) {
        // Excludes every Cranepine, not only the shooter.
        return !(entite instanceof Cranepine) && super.canHitEntity(entite);
    }

    @Override
    protected void doPostHurtEffects(LivingEntity cible) {
        super.doPostHurtEffects(cible);
        // 100 ticks of poison, credited to the shooter when known.
        cible.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), getEffectSource());
    }

    @Override
    public void tick() {
        super.tick();
        // Plantée depuis plus de 100 ticks ou âgée de plus de 400 : on s'efface
        if (!level().isClientSide && (this.inGroundTime > 100 || this.tickCount > 400)) {
            discard();
        }
    }
}
