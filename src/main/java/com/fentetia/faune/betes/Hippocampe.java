package com.fentetia.faune.betes;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Petit animal aquatique. Nage lentement sur un cap, en change de temps en
 * temps ou devant un obstacle ; hors de l'eau, saute vers l'eau la plus proche.
 */
public class Hippocampe extends WaterAnimal {

    /**
     * Counts down the ticks since leaving water. It is refilled to 8 every tick in water, so
     * nage() stays true for 8 ticks after leaving.
     */
    private int memoireEau;
    /**
     * Counts down only while swimming with effective AI, so the first new heading comes 30 such
     * ticks after spawn.
     */
    private int capStable = 30;          // ticks avant de choisir une nouvelle nage
    private double profondeurVisee;
    // Cap visé : appliquerCap y fait tourner le corps de quelques degrés par tick.
    private float capVise;

    public Hippocampe(EntityType<? extends Hippocampe> type, Level niveau) {
        super(type, niveau);
        // Heading and depth targets are taken from the real position on the first swimming tick.
        this.profondeurVisee = Double.NaN;
    }

    /** Dans l'eau, ou sorti depuis quelques ticks seulement. */
    public boolean nage() {
        return isInWater() || memoireEau > 0;
    }

    @SuppressWarnings("deprecation")
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.7);
    }

    @Override
    protected void registerGoals() {
        // Aucun goal : le comportement est entièrement piloté par aiStep() et travel().
    }

    /**
     * Corps et tête restent alignés sur le cap.
     */
    @Override
    protected float tickHeadTurn(float yRot, float pas) {
        // Body and head are pinned to the yaw every call, so the head never turns on its own.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        return pas;
    }

    @Override
    public void aiStep() {
        if (isInWater()) {
            memoireEau = 8;
        } else if (memoireEau > 0) {
            memoireEau--;
        }
        // Hors de l'eau, au sol : petit saut, orienté vers l'eau la plus proche.
        if (!nage() && onGround() && verticalCollision) {
            viserEau();
            float capSaut = getYRot() * Mth.DEG_TO_RAD;
            setDeltaMovement(getDeltaMovement().add(
                    -Mth.sin(capSaut) * 0.02F, 0.22, Mth.cos(capSaut) * 0.02F));
            setOnGround(false);
            hasImpulse = true;
            makeSound(SoundEvents.TROPICAL_FISH_FLOP);
        }
        if (isEffectiveAi() && nage()) {
            croisiere();
            appliquerCap(4f);             // virage limité à 4° par tick
        }
        super.aiStep();
        // Re-aligned after super.aiStep so that vanilla updates cannot leave pitch or body/head
        // out of line with the yaw.
        setXRot(0);
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    public void travel(net.minecraft.world.phys.Vec3 demande) {
        if (isEffectiveAi() && nage()) {
            // While hurt, vanilla travel runs so knockback is not overwritten by the fixed swim
            // velocity.
            if (hurtTime > 0) {
                super.travel(demande);
                return;
            }
            float cap = getYRot() * Mth.DEG_TO_RAD;
            // Profondeur : vitesse PROPORTIONNELLE à l'écart réel (plafonnée), avec
            // une zone morte — un hippocampe plane sur le cap, il ne yo-yo pas.
            double ecart = profondeurVisee - getY();
            // Dead zone of 0.2 blocks. Example: ecart 1.0 gives 0.2, clamped to 0.03. Ecart 0.1
            // gives 0.
            double montee = Math.abs(ecart) < 0.2 ? 0 : Mth.clamp(ecart * 0.2, -0.03, 0.03);
            // Velocity is overwritten each tick with a fixed horizontal speed of 0.035 along the
            // yaw (yaw 0 faces +Z), so no earlier momentum carries over.
            setDeltaMovement(-Mth.sin(cap) * 0.035, montee, Mth.cos(cap) * 0.035);
            setXRot(0);
            move(MoverType.SELF, getDeltaMovement());
            calculateEntityAnimation(false);
            return;
        }
        super.travel(demande);
    }

    /** Choisit de temps en temps un nouveau cap et une nouvelle profondeur. */
    private void croisiere() {
        if (Double.isNaN(profondeurVisee)) {
            capVise = getYRot();
            profondeurVisee = getY();
        }
        // Pre-decrement. A blocked front forces a new choice at once. The new heading is within
        // ±45° of the current yaw, the new depth within ±1 block, and the next change comes after
        // 40 to 89 ticks.
        if (--capStable <= 0 || bloque()) {
            capVise = getYRot() + (random.nextFloat() - 0.5F) * 90F;
            profondeurVisee = getY() + (random.nextDouble() - 0.5) * 2;
            capStable = 40 + random.nextInt(50);
        }
        // pas d'eau juste dessous : viser plus haut.
        BlockPos dessous = BlockPos.containing(getX(), getY() - 0.4, getZ());
        if (!level().getFluidState(dessous).is(FluidTags.WATER)) {
            // Only raises the target to at least 0.6 above; a target already higher is kept.
            profondeurVisee = Math.max(profondeurVisee, getY() + 0.6);
        }
    }

    /** Tourne vers capVise d'au plus maxVirage degrés. */
    private void appliquerCap(float maxVirage) {
        // wrapDegrees makes the turn take the short way. Example: target 350, yaw 10, gives ecart
        // -20, so yaw becomes 6 at 4° per tick.
        float ecart = Mth.wrapDegrees(capVise - getYRot());
        float cap = getYRot() + Mth.clamp(ecart, -maxVirage, maxVirage);
        setYRot(cap);
        setXRot(0);
        yBodyRot = cap;
        yHeadRot = cap;
    }

    /** Mur ou rivage devant : tourner (échappatoire immédiate, sans attendre). */
    private boolean bloque() {
        net.minecraft.world.phys.Vec3 regard = getLookAngle();
        // Probes 0.6 blocks ahead, horizontally only, at foot height.
        BlockPos devant = BlockPos.containing(getX() + regard.x * 0.6, getY(), getZ() + regard.z * 0.6);
        return !level().getFluidState(devant).is(FluidTags.WATER);
    }

    /** Cherche l'eau la plus proche et s'y oriente (après un saut hors de l'eau). */
    private void viserEau() {
        BlockPos ici = blockPosition();
        BlockPos meilleur = null;
        // Start value is squared distance 36. Only strictly closer water counts, so box corners
        // (16+16+4 = 36) never win and ties keep the first found.
        double mieux = 36;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -4; dx <= 4; dx++) {
                for (int dz = -4; dz <= 4; dz++) {
                    m.set(ici.getX() + dx, ici.getY() + dy, ici.getZ() + dz);
                    if (!level().getFluidState(m).is(FluidTags.WATER)) continue;
                    double d = (double) dx * dx + (double) dy * dy + (double) dz * dz;
                    if (d < mieux) {
                        mieux = d;
                        // Copied because m is reused for every cell.
                        meilleur = m.immutable();
                    }
                }
            }
        }
        // With no water in range, the yaw is left unchanged.
        if (meilleur != null) {
            double dx = meilleur.getX() + 0.5 - getX();
            double dz = meilleur.getZ() + 0.5 - getZ();
            // atan2 measures from +X; minus 90 turns it into a yaw where 0 faces +Z. Example:
            // water straight at +Z gives 90 - 90 = 0.
            setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90);
        }
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.TROPICAL_FISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.TROPICAL_FISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
        // Aucun bruit de pas.
    }
}
