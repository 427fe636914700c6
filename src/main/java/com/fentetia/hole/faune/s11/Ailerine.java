/*
 * The Ailerine is a small fish mob that works only on the server. While Resine.dedans reports it
 * inside, it floats with gravity off and steers toward a wandering point from Nage. Outside, it
 * falls slowly and, after lying on the ground long enough, takes dry-out damage. If a
 * non-spectator player comes within FUITE blocks and the repos cooldown has run out, bondir throws
 * it into a leap away from the player. The animation controller reads the same dedans/onGround
 * state to choose between swimming and gliding.
 */
package com.fentetia.hole.faune.s11;

import com.fentetia.hole.strate11.Resine;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Ailerine extends PathfinderMob implements GeoEntity, NageurResine {

    public static final double FUITE = 7.0;
    /**
     * Static counter of leaps by every Ailerine, shared across instances; nothing here resets or
     * saves it.
     */
    public static int bonds = 0;

    private static final RawAnimation NAGE = RawAnimation.begin().thenLoop("animation.ailerine.swim");
    private static final RawAnimation PLANE = RawAnimation.begin().thenLoop("animation.ailerine.glide");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Current destination, null until first chosen; replaced on arrival, on a random roll, or left
     * null when Nage.cap yields nothing.
     */
    private Vec3 cap;
    /**
     * Ticks left before another player can trigger a leap; set to 40 by bondir and counted down in
     * aiStep.
     */
    private int repos;
    /**
     * Ground ticks spent outside; reset to 0 on every tick spent inside.
     */
    private int aSec;

    public Ailerine(EntityType<? extends Ailerine> type, Level level) {
        super(type, level);
        this.xpReward = 2;
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.6)
                .add(Attributes.ATTACK_DAMAGE, 0.0);
    }

    public boolean dedans() { return Resine.dedans(this); }

    /** Se fait la malle quand le joueur approche : un petit saut, et elle repart. */
    public void bondir(Vec3 loin) {
        // The direction points away from the player with y zeroed, so the leap is flat. Example:
        // mob at (3,64,4) and player at (0,70,0) give (3,0,4), normalized to (0.6,0,0.8), so the
        // velocity becomes (0.54,0.75,0.72).
        Vec3 d = position().subtract(loin).multiply(1, 0, 1);
        // When the player is almost directly above or below (squared horizontal distance under
        // 0.001), normalizing would be meaningless, so a random Gaussian direction is used
        // instead.
        if (d.lengthSqr() < 1.0E-3) d = new Vec3(random.nextGaussian(), 0, random.nextGaussian());
        d = d.normalize();
        this.setDeltaMovement(d.x * 0.9, 0.75, d.z * 0.9);
        // hurtMarked makes the server push the new velocity to clients.
        this.hurtMarked = true;
        playSound(FauneS11.AILERINE_BOND.get(), 1.0F, 1.0F);
        this.repos = 40;
        bonds++;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Clients only run the inherited step; all steering, leaping and damage happen
        // server-side.
        if (level().isClientSide) return;
        if (repos > 0) repos--;

        if (dedans()) {
            aSec = 0;
            setNoGravity(true);

            Player p = level().getNearestPlayer(this, FUITE);
            // Gravity comes back before the leap so the jump falls back down, and the return skips
            // steering for this tick.
            if (p != null && !p.isSpectator() && repos <= 0) {
                setNoGravity(false);
                bondir(p.position());
                return;
            }

            // A new point is picked when there is none, when closer than about 1.41 blocks
            // (squared 2.0), or on a 1-in-120 chance each tick. If Nage.cap returns null, the fish
            // does not steer and tries again next tick.
            if (cap == null || position().distanceToSqr(cap) < 2.0 || random.nextInt(120) == 0)
                cap = Nage.cap(this, 8);
            if (cap != null) Nage.vers(this, cap, 0.12);
        } else {
            // au sec : retombe un peu, et meurt de soif à la longue
            setNoGravity(false);
            Vec3 mv = getDeltaMovement();
            // Only while falling in the air: horizontal speed loses 1% per tick and downward speed
            // is clamped to at most 0.12 per tick.
            if (mv.y < 0 && !onGround()) setDeltaMovement(mv.x * 0.99, Math.max(mv.y, -0.12), mv.z * 0.99);
            Nage.orienter(this);
            // aSec rises only on ground ticks, because of short-circuiting. Damage starts at aSec
            // 120, the first multiple of 20 above 100, then repeats every 20 ground ticks;
            // airborne ticks outside neither add to nor reset the count.
            if (onGround() && ++aSec > 100 && (aSec % 20 == 0)) {
                this.hurt(damageSources().dryOut(), 1.0F);
            }
        }
    }

    /** L'Ailerine ne se noie pas et ne prend aucun dégât de chute. */
    @Override public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType t) { return false; }
    /**
     * Both fall-damage paths are disabled, so a leap or a drop never hurts.
     */
    @Override protected void checkFallDamage(double y, boolean g, BlockState s, BlockPos p) { }
    @Override public boolean causeFallDamage(float d, float m, DamageSource src) { return false; }

    @Override
    public boolean removeWhenFarAway(double dist) { return true; }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return FauneS11.AILERINE_BLESSE.get(); }
    @Override
    protected SoundEvent getDeathSound() { return FauneS11.AILERINE_MORT.get(); }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        // Blends over 4 ticks; the swim loop plays while grounded or inside, the glide loop while
        // airborne outside.
        r.add(new AnimationController<>(this, "principal", 4, state ->
                state.setAndContinue(onGround() || dedans() ? NAGE : PLANE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
