/*
 * Implements a thrown frost ball and the item that throws it. Each server tick, the ball looks at
 * its own block and the block below for exposed still water. On the first match it turns that
 * water into frosted ice and removes itself. On hitting an entity it deals damage, slows the
 * target and adds freeze time. Every removal broadcasts entity event 3, which makes clients burst
 * twelve snowflakes. The nested item spawns the ball on the server only, then uses up one item on
 * both sides.
 */
package com.fentetia.hole.strate8;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Projectile glacé de la Strate 8. Là où il passe sur une eau source à
 * découvert, il la gèle en glace givrée. Sur un être vivant : dégâts, givre et
 * lenteur. À chaque impact : un éclat de flocons.
 */
public class BouleGivre extends ThrowableItemProjectile {
    public BouleGivre(EntityType<? extends BouleGivre> type, Level niveau) {
        super(type, niveau);
    }

    public BouleGivre(Level niveau, LivingEntity tireur) {
        super(Strate8.BOULE_ENTITE.get(), tireur, niveau);
    }

    @Override
    protected Item getDefaultItem() {
        return Strate8.BOULE.get();
    }

    @Override
    public void tick() {
        super.tick();
        // Only the client draws particles, and only on even tick counts, so the trail gets one
        // snowflake every other tick.
        if (level().isClientSide && tickCount % 2 == 0) {
            level().addParticle(ParticleTypes.SNOWFLAKE, getX(), getY(), getZ(), 0, 0, 0);
        }
        if (!level().isClientSide) {
            gelerEau();
        }
    }

    private void gelerEau() {
        BlockPos p = blockPosition();
        // dy takes only the values 0 and -1, so the check covers the ball's own block, then the
        // block directly below it.
        for (int dy = 0; dy >= -1; dy--) {
            BlockPos q = p.offset(0, dy, 0);
            // All four tests must pass: a water source fluid, a plain water block rather than some
            // other waterlogged block, and air just above it.
            if (level().getFluidState(q).is(net.minecraft.world.level.material.Fluids.WATER)
                    && level().getFluidState(q).isSource()
                    && level().getBlockState(q).is(net.minecraft.world.level.block.Blocks.WATER)
                    && level().getBlockState(q.above()).isAir()) {
                // La glace givrée fond d'elle-même : on programme son premier tick.
                level().setBlockAndUpdate(q, net.minecraft.world.level.block.Blocks.FROSTED_ICE.defaultBlockState());
                // The first melt tick is scheduled 60 to 99 ticks out, since nextInt(40) returns 0
                // to 39.
                level().scheduleTick(q, net.minecraft.world.level.block.Blocks.FROSTED_ICE, 60 + random.nextInt(40));
                // Event 3 is the same signal onHit sends, and handleEntityEvent turns it into the
                // snowflake burst on clients.
                level().broadcastEntityEvent(this, (byte) 3);
                discard();
                return;
            }
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult r) {
        super.onHitEntity(r);
        r.getEntity().hurt(damageSources().thrown(this, getOwner()), 2.0F);
        if (r.getEntity() instanceof LivingEntity l) {
            // Slowness lasts 60 ticks, and amplifier 1 makes it level II.
            l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), getOwner());
            // Example: with 140 ticks needed to freeze and 100 already built up, min(180, 160)
            // gives 160.
            if (l.canFreeze()) {
                // Ajoute du gel, plafonné un peu au-delà du seuil de congélation.
                l.setTicksFrozen(Math.min(l.getTicksRequiredToFreeze() + 40, l.getTicksFrozen() + 60));
            }
        }
    }

    @Override
    protected void onHit(HitResult r) {
        super.onHit(r);
        // Only the server removes the ball, so clients see the burst through the broadcast event.
        if (!level().isClientSide) {
            level().broadcastEntityEvent(this, (byte) 3);
            discard();
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 3) {
            for (int i = 0; i < 12; i++) {
                level().addParticle(ParticleTypes.SNOWFLAKE, getX(), getY(), getZ(),
                        (random.nextDouble() - 0.5) * 0.2, random.nextDouble() * 0.15,
                        (random.nextDouble() - 0.5) * 0.2);
            }
        }
    }

    /** L'objet qui lance la boule. */
    public static class Objet extends Item {
        public Objet(Properties p) {
            super(p);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level niveau, Player j, InteractionHand main) {
            ItemStack o = j.getItemInHand(main);
            // The pitch divides 0.4 by a random 0.8 to 1.2, giving roughly 0.33 to 0.5.
            niveau.playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.SNOWBALL_THROW,
                    SoundSource.NEUTRAL, 0.5F, 0.4F / (niveau.getRandom().nextFloat() * 0.4F + 0.8F));
            if (!niveau.isClientSide) {
                BouleGivre b = new BouleGivre(niveau, j);
                b.setItem(o);
                // The ball leaves at speed 1.5 with spread 1.0 and no extra pitch offset.
                b.shootFromRotation(j, j.getXRot(), j.getYRot(), 0.0F, 1.5F, 1.0F);
                niveau.addFreshEntity(b);
            }
            j.awardStat(Stats.ITEM_USED.get(this));
            o.consume(1, j);
            return InteractionResultHolder.sidedSuccess(o, niveau.isClientSide());
        }
    }
}
