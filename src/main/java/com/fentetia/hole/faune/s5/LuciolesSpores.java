/*
 * A gravity-free drifting swarm mob with no AI goals. On the server, aiStep picks a wander point
 * and adds a small push toward it each tick, while travel only applies and damps that momentum.
 * Fear, started by effrayer or by any successful hit, widens and speeds up the wander and pushes
 * new points away from the fear source. Clients only draw a dust aura. The swarm takes no fall
 * damage, cannot be pushed, and chimes on about a third of ambient sound calls.
 */
package com.fentetia.hole.faune.s5;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/** Lucioles de Spores : nuée flottante, sans gravité. */
public class LuciolesSpores extends BeteS5 {

    /**
     * Current wander point. null forces a new pick on the next server tick.
     */
    private Vec3 but;
    public float animFuite;
    /**
     * Last fear source position. It is kept after fear ends but is only read while apeuree() is
     * true.
     */
    private Vec3 src;

    public LuciolesSpores(EntityType<? extends LuciolesSpores> type, Level niveau) {
        super(type, niveau);
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FLYING_SPEED, 0.2);
    }

    @Override
    protected void registerGoals() {
        /* aucun objectif : le déplacement est piloté dans aiStep */
    }

    @Override
    public void travel(Vec3 v) {
        /* dérive pure : applique l'élan courant puis l'amortit */
        this.move(MoverType.SELF, this.getDeltaMovement());
        // The push is added in aiStep after super.aiStep has run travel, so speed settles at ten
        // times the push: 0.075 per tick when calm and 0.27 when afraid.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.9));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) {
            /* côté client : aura décorative seulement */
            if (this.getRandom().nextInt(3) == 0) {
                this.level().addParticle(new DustParticleOptions(new Vector3f(0.75F, 1.0F, 0.45F), 0.7F),
                        this.getX() + (this.getRandom().nextDouble() - 0.5) * 0.9,
                        this.getY() + this.getRandom().nextDouble() * 0.6,
                        this.getZ() + (this.getRandom().nextDouble() - 0.5) * 0.9,
                        0.0, 0.0, 0.0);
            }
            return;
        }

        double vitesse = this.apeuree() ? 0.09 : 0.025;
        // A new point is picked when there is none, when the swarm is within 1 block of it, when
        // it hits a wall sideways, or by chance: 1 in 80 per tick when calm, 1 in 20 when afraid.
        if (this.but == null || this.position().distanceToSqr(this.but) < 1.0
                || this.getRandom().nextInt(this.apeuree() ? 20 : 80) == 0
                || this.horizontalCollision) {
            // Offsets span ±r horizontally (5 when calm, 10 when afraid) and -1.35 to +1.65
            // vertically.
            double r = this.apeuree() ? 10.0 : 5.0;
            this.but = this.position().add((this.getRandom().nextDouble() - 0.5) * 2.0 * r,
                    (this.getRandom().nextDouble() - 0.45) * 3.0,
                    (this.getRandom().nextDouble() - 0.5) * 2.0 * r);
            if (this.src != null && this.apeuree()) {
                /* fuite horizontale, loin de la source */
                Vec3 loin = this.position().subtract(this.src).multiply(1, 0, 1);
                if (loin.lengthSqr() > 0.001) {
                    // The point is moved 6 more blocks straight away from the source. A source at
                    // the swarm's own position adds nothing.
                    this.but = this.but.add(loin.normalize().scale(6.0));
                }
            }
            /* reste à faible hauteur au-dessus du sol, sans le toucher */
            BlockPos sol = this.blockPosition();
            int h = 0;
            while (h < 6 && this.level().getBlockState(sol.below(h + 1)).isAir()) h++;
            // With 5 or more air blocks below, the point is capped at least 1 block below the
            // current height. With a solid block right below, it is raised to at least 1 block
            // above. Counts from 1 to 4 leave it unchanged.
            if (h >= 5) {
                this.but = new Vec3(this.but.x, Math.min(this.but.y, this.getY() - 1.0), this.but.z);
            } else if (h < 1) {
                this.but = new Vec3(this.but.x, Math.max(this.but.y, this.getY() + 1.0), this.but.z);
            }
        }

        Vec3 d = this.but.subtract(this.position());
        // Steering is skipped when practically at the point, which avoids normalizing a zero
        // vector and an undefined yaw.
        if (d.lengthSqr() > 1.0E-4) {
            /* avance vers le but, correction verticale bornée */
            Vec3 h = new Vec3(d.x, 0, d.z);
            Vec3 a = h.lengthSqr() > 1.0E-4 ? h.normalize().scale(vitesse * 0.3) : Vec3.ZERO;
            // The horizontal push has a fixed size, while the vertical push follows the height gap
            // and is capped at ±0.03: a gap of 2 gives 0.08, clamped to 0.03.
            this.setDeltaMovement(this.getDeltaMovement().add(a.x,
                    Mth.clamp(d.y * 0.04, -0.03, 0.03), a.z));
            // atan2 is converted from radians to degrees, minus 90 to fit Minecraft yaw. rotLerp
            // turns 20% of the remaining angle each tick, by the shorter way round.
            float lacet = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0F;
            this.setYRot(Mth.rotLerp(0.2F, this.getYRot(), lacet));
            this.yBodyRot = this.getYRot();
        }
    }

    @Override
    public void effrayer(Vec3 source) {
        // Replaces the inherited effrayer entirely. Clearing but makes the next server tick pick a
        // flee point biased away from source.
        this.src = source;
        this.peur = 100;
        fuites++;
        this.but = null;
    }

    @Override
    public boolean hurt(DamageSource s, float d) {
        boolean ok = super.hurt(s, d);
        if (ok && !this.level().isClientSide) {
            // A source with no position makes the swarm flee from itself. That gives no horizontal
            // bias but still the wider, faster fear wander.
            effrayer(s.getSourcePosition() != null ? s.getSourcePosition() : this.position());
        }
        return ok;
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean sol, BlockState b, BlockPos p) {
    }

    /** Ne peuvent pas être poussées. */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Returns null about two times in three, and a null ambient sound plays nothing.
        return this.getRandom().nextInt(3) == 0 ? SoundEvents.AMETHYST_BLOCK_CHIME : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.AMETHYST_CLUSTER_HIT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.AMETHYST_CLUSTER_BREAK; }

    @Override
    public float getVoicePitch() {
        // Pitch falls between 1.6 and 1.9.
        return 1.6F + this.getRandom().nextFloat() * 0.3F;
    }

    public static boolean peutApparaitre(EntityType<LuciolesSpores> type, ServerLevelAccessor niveau,
                                         MobSpawnType raison, BlockPos pos, RandomSource r) {
        // Spawn rules come from the shared BeteS5 check, with the same arguments as Jaillisseur
        // but without its water requirement.
        return BeteS5.apparition(niveau, raison, pos, LuciolesSpores.class, 6, false, false);
    }
}
