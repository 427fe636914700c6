/*
 * Drives a deep-swimming, bucketable fish that has no AI goals. Each tick, aiStep refreshes a
 * short out-of-water memory. A stranded fish hops and turns toward the nearest water. A swimming
 * fish lets croisiere pick a target heading and depth, and appliquerCap turns it toward that
 * heading by at most 5 degrees per tick. travel then swaps normal swim physics for a fixed
 * horizontal speed along the yaw plus a vertical step toward the target depth. bornerProfondeur
 * keeps that depth well below sea level and above non-water floors.
 */
package com.fentetia.faune.betes;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bucketable;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Poisson qui nage en profondeur, sous le niveau de la mer. */
public class PoissonLanterne extends WaterAnimal implements Bucketable {

    /**
     * Grace ticks after leaving water: reset to 8 while in water and counted down outside it, so
     * nage() still reports swimming through brief surface exits.
     */
    private int memoireEau;
    /**
     * Ticks left before croisiere picks a new heading and depth; it starts at 30 and is later
     * reset to 50 to 119.
     */
    private int capStable = 30;
    /**
     * Target Y; NaN until the first croisiere call, which seeds it from the current position.
     */
    private double profondeurVisee;
    /**
     * Target yaw in degrees, approached gradually by appliquerCap.
     */
    private float capVise;
    private boolean duSeau;

    public PoissonLanterne(EntityType<? extends PoissonLanterne> type, Level niveau) {
        super(type, niveau);
        this.profondeurVisee = Double.NaN;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.9);
    }

    public boolean nage() {
        return isInWater() || memoireEau > 0;
    }

    @Override
    public boolean fromBucket() {
        return duSeau;
    }

    @Override
    public void setFromBucket(boolean duSeau) {
        this.duSeau = duSeau;
        // Setting the flag makes the fish persistent, but clearing it later does not undo that.
        if (duSeau) {
            setPersistenceRequired();
        }
    }

    @Override
    public boolean requiresCustomPersistence() {
        return this.duSeau || super.requiresCustomPersistence();
    }

    @Override
    public void saveToBucketTag(ItemStack pile) {
        Bucketable.saveDefaultDataToBucketTag(this, pile);
    }

    @Override
    public void loadFromBucketTag(CompoundTag tag) {
        Bucketable.loadDefaultDataFromBucketTag(this, tag);
        // Called after the default data is copied, so a fish released from a bucket is flagged and
        // becomes persistent.
        setFromBucket(true);
    }

    @Override
    public ItemStack getBucketItemStack() {
        return new ItemStack(PoissonLanternes.SEAU.get());
    }

    @Override
    public SoundEvent getPickupSound() {
        return SoundEvents.BUCKET_FILL_FISH;
    }

    @Override
    protected InteractionResult mobInteract(Player joueur, InteractionHand main) {
        // Bucket pickup is tried first; the normal interaction result is returned only when pickup
        // yields nothing.
        return Bucketable.bucketMobPickup(joueur, main, this)
                .orElse(super.mobInteract(joueur, main));
    }

    @Override
    protected void registerGoals() {
        // Pas d'objectifs : le déplacement est géré dans aiStep et travel.
    }

    @Override
    protected float tickHeadTurn(float yRot, float pas) {
        // Body and head are pinned to the yaw, so the step value passes through unchanged and no
        // gradual head turn happens.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
        return pas;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("DuSeau", this.duSeau);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Going through setFromBucket means a saved bucket fish becomes persistent again on load;
        // a missing key reads as false.
        setFromBucket(tag.getBoolean("DuSeau"));
    }

    @Override
    public void aiStep() {
        if (isInWater()) {
            memoireEau = 8;
        } else if (memoireEau > 0) {
            memoireEau--;
        }

        // Stranded means past the grace ticks and resting on a surface. The hop adds 0.28 upward
        // and at most ±0.03 on each horizontal axis, then turns the fish to face water.
        if (!nage() && onGround() && verticalCollision) {
            setXRot(0.0F);
            setDeltaMovement(getDeltaMovement().add(
                    (random.nextFloat() * 2.0F - 1.0F) * 0.03F,
                    0.28,
                    (random.nextFloat() * 2.0F - 1.0F) * 0.03F));
            // Leaving the ground state set could cancel the hop this tick; hasImpulse marks the
            // velocity as changed.
            setOnGround(false);
            this.hasImpulse = true;
            makeSound(SoundEvents.COD_FLOP);
            viserEau();
        }

        // Only the side running the AI steers, turning at most 5 degrees per tick.
        if (isEffectiveAi() && nage()) {
            croisiere();
            appliquerCap(5.0F);
        }

        super.aiStep();
        // Re-pinned after super.aiStep so vanilla body rotation cannot leave the body or head off
        // the yaw.
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 demande) {
        if (isEffectiveAi() && nage()) {
            // While hurt, vanilla travel runs, so knockback is not overwritten by the fixed swim
            // velocity.
            if (this.hurtTime > 0) {
                super.travel(demande);
                return;
            }

            double allure = 0.12;
            float cap = getYRot() * Mth.DEG_TO_RAD;
            double ecart = this.profondeurVisee - getY();
            // Gaps under 0.3 hold the depth. Any larger gap already gives at least 0.105 before
            // the clamp, so the vertical speed is in practice 0 or ±0.1; for example, a gap of 2
            // gives 0.7, clamped to 0.1 upward.
            double montee = Math.abs(ecart) < 0.3 ? 0.0 : Mth.clamp(ecart * 0.35, -0.1, 0.1);
            // Yaw 0 moves toward +Z and yaw 90 toward -X, at 0.12 blocks per tick; the demande
            // input is ignored.
            setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
            setXRot(0.0F);
            move(MoverType.SELF, getDeltaMovement());
            calculateEntityAnimation(false);
            return;
        }
        super.travel(demande);
    }

    private void croisiere() {
        if (Double.isNaN(this.profondeurVisee)) {
            this.capVise = getYRot();
            this.profondeurVisee = getY();
        }
        bornerProfondeur();
        // Retargets when the timer runs out or water ends ahead. The new heading is within ±40
        // degrees of the current yaw and the new depth within ±4 blocks, held for 50 to 119 ticks.
        if (--this.capStable <= 0 || bloque()) {
            this.capVise = getYRot() + (random.nextFloat() - 0.5F) * 80.0F;
            this.profondeurVisee = getY() + (random.nextDouble() - 0.5) * 8.0;
            this.capStable = 50 + random.nextInt(70);
            // The fresh random depth must be bounded again before travel uses it.
            bornerProfondeur();
        }
    }

    private void bornerProfondeur() {
        // With sea level 63 the target is capped at 47, or at 39 while the fish is above Y 51.
        int plafond = level().getSeaLevel() - 16;
        this.profondeurVisee = Math.min(this.profondeurVisee, plafond);
        if (getY() > level().getSeaLevel() - 12) {
            this.profondeurVisee = Math.min(this.profondeurVisee, level().getSeaLevel() - 24);
        }

        BlockPos dessous = BlockPos.containing(getX(), getY() - 1.0, getZ());
        // The floor check runs last, so over a non-water block the fish aims at least 2.5 above
        // itself even if that breaks the ceilings.
        if (!level().getFluidState(dessous).is(FluidTags.WATER)) {
            this.profondeurVisee = Math.max(this.profondeurVisee, getY() + 2.5);
        }
    }

    private void appliquerCap(float maxVirage) {
        // wrapDegrees picks the shorter turn: a target of 350 from a yaw of 10 gives -20, which is
        // clamped to -5, giving a new yaw of 5.
        float ecart = Mth.wrapDegrees(this.capVise - getYRot());
        float cap = getYRot() + Mth.clamp(ecart, -maxVirage, maxVirage);
        setYRot(cap);
        setXRot(0.0F);
        this.yBodyRot = cap;
        this.yHeadRot = cap;
    }

    private boolean bloque() {
        Vec3 regard = getLookAngle();
        // Pitch is kept at 0, so the look vector is horizontal; this probes 1.1 blocks ahead at
        // foot height.
        BlockPos devant = BlockPos.containing(getX() + regard.x * 1.1, getY(), getZ() + regard.z * 1.1);
        return !level().getFluidState(devant).is(FluidTags.WATER);
    }

    private void viserEau() {
        BlockPos ici = blockPosition();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        BlockPos meilleur = null;
        // This squared-distance limit lies below the box corner value of 54, so the farthest
        // corners never qualify; on ties, the first block scanned wins.
        double mieux = 48.0;
        // Scans an 11 by 5 by 11 box around the fish.
        for (int dy = -2; dy <= 2; dy++) for (int dx = -5; dx <= 5; dx++) for (int dz = -5; dz <= 5; dz++) {
            m.set(ici.getX() + dx, ici.getY() + dy, ici.getZ() + dz);
            if (level().getFluidState(m).is(FluidTags.WATER)) {
                double d = dx * dx + dy * dy + dz * dz;
                if (d < mieux) { mieux = d; meilleur = m.immutable(); }
            }
        }
        if (meilleur != null) {
            double dx = meilleur.getX() + 0.5 - getX();
            double dz = meilleur.getZ() + 0.5 - getZ();
            // Water straight toward +Z gives atan2 of 90, minus 90, which is yaw 0, the direction
            // travel moves along +Z.
            setYRot((float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
            this.yBodyRot = getYRot();
            this.yHeadRot = getYRot();
        }
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
        // Aucun bruit de pas.
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.COD_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.COD_DEATH;
    }

    @Override
    protected SoundEvent getSwimSound() {
        return SoundEvents.FISH_SWIM;
    }
}
