/*
 * Runs a harmless mob that, on the server, alternates between wandering and perching. A countdown
 * triggers a search for a raised standing spot. The mob then walks beneath it and lifts itself
 * until level with it. It stays there, held still, for a random time. aiStep drives the whole
 * cycle through perchoir, duree and attente, while the synced PERCHE flag marks the perched phase
 * for isImmobile, hurt and saving.
 */
package com.fentetia.hole.faune.s9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Hibouchat — hybride hibou‑chat, inoffensif. Il cherche de temps en temps un
 * perchoir en hauteur, s'y élève, y reste un moment puis redescend.
 */
public class Hibouchat extends PathfinderMob {
    /** Portée horizontale de recherche des perchoirs. */
    public static final int RAYON = 8;
    /** Hauteur mini d'un perchoir au-dessus de lui. */
    public static final int H_MIN = 3;
    /** Hauteur maxi d'un perchoir au-dessus de lui. */
    public static final int H_MAX = 9;
    /** Nombre de perchages. */
    public static int perchages = 0;

    /**
     * Synced so both sides agree on perche(), which isImmobile reads; it must be registered in
     * defineSynchedData before any get or set.
     */
    private static final EntityDataAccessor<Boolean> PERCHE = SynchedEntityData.defineId(Hibouchat.class, EntityDataSerializers.BOOLEAN);

    /**
     * Standing spot sought or occupied, one block above its support; null means no goal and sends
     * aiStep back to the search countdown.
     */
    private BlockPos perchoir;
    private int duree;
    /**
     * Ticks before the next perch search; a fresh mob waits 100 ticks before its first scan.
     */
    private int attente = 100;

    public Hibouchat(EntityType<? extends Hibouchat> type, Level niveau) {
        super(type, niveau);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(PERCHE, false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PanicGoal(this, 1.6));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    public boolean perche() {
        return this.entityData.get(PERCHE);
    }

    /**
     * Perchoir le plus proche à l'horizontale : bloc solide surmonté de deux blocs
     * libres, le plus haut possible entre H_MIN et H_MAX. Null si aucun.
     */
    public BlockPos chercherPerchoir() {
        BlockPos ici = this.blockPosition();
        BlockPos mieux = null;
        double d = Double.MAX_VALUE;
        // Scans a 17 by 17 square of columns; dy runs from H_MAX down, so the first hit is the
        // highest perch in that column and the break skips lower ones.
        for (int dx = -RAYON; dx <= RAYON; dx++) {
            for (int dz = -RAYON; dz <= RAYON; dz++) {
                for (int dy = H_MAX; dy >= H_MIN; dy--) {
                    // q is the support block; with dy = 3 the support sits 2 above the mob's block
                    // and the returned spot 3 above.
                    BlockPos q = ici.offset(dx, dy - 1, dz);
                    // Unloaded positions are skipped before block states are read; the two blocks
                    // above the support need empty collision shapes so the mob fits.
                    if (this.level().isLoaded(q)
                            && this.level().getBlockState(q).isFaceSturdy(this.level(), q, Direction.UP)
                            && this.level().getBlockState(q.above()).getCollisionShape(this.level(), q.above()).isEmpty()
                            && this.level().getBlockState(q.above(2)).getCollisionShape(this.level(), q.above(2)).isEmpty()) {
                        // Only horizontal squared distance ranks columns, and strict less-than
                        // keeps the first column found on ties.
                        double e = dx * dx + dz * dz;
                        if (e < d) {
                            d = e;
                            mieux = q.above();
                        }
                        break;
                    }
                }
            }
        }
        return mieux;
    }

    public void percher(BlockPos q) {
        this.perchoir = q;
        // Snaps onto the block centre and cancels motion and pathing, so the perch holds even if
        // the climb ended off centre.
        this.moveTo(q.getX() + 0.5, q.getY(), q.getZ() + 0.5, this.getYRot(), 0.0F);
        this.setDeltaMovement(Vec3.ZERO);
        this.getNavigation().stop();
        this.entityData.set(PERCHE, true);
        // A stay lasts 600 to 1599 ticks.
        this.duree = 600 + this.random.nextInt(1000);
        perchages++;
    }

    public void descendre() {
        this.entityData.set(PERCHE, false);
        this.perchoir = null;
        // Waits 200 to 599 ticks before searching again.
        this.attente = 200 + this.random.nextInt(400);
    }

    /** Tic de décision, appelable directement. */
    public void essaiTic() {
        this.aiStep();
    }

    @Override
    public boolean isImmobile() {
        return this.perche() || super.isImmobile();
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Perch logic runs on the server only; clients just see the synced flag.
        if (this.level().isClientSide) return;

        if (this.perche()) {
            // Horizontal drift is removed and upward motion clipped to zero, while falling stays
            // possible.
            this.setDeltaMovement(0.0, Math.min(0.0, this.getDeltaMovement().y), 0.0);
            // temps écoulé ou support disparu : il redescend
            if (--this.duree <= 0 || this.perchoir == null
                    || !this.level().getBlockState(this.perchoir.below()).isFaceSturdy(this.level(), this.perchoir.below(), Direction.UP)) {
                descendre();
            } else if (this.tickCount % 40 == 0) {
                this.yHeadRot = this.getYRot() + (this.random.nextFloat() - 0.5F) * 220.0F;
            }
            return;
        }

        if (this.perchoir == null) {
            // At zero the countdown resets to 100–199 before searching, so a null result is
            // retried after that pause.
            if (--this.attente <= 0) {
                this.attente = 100 + this.random.nextInt(100);
                this.perchoir = chercherPerchoir();
            }
            return;
        }

        Vec3 c = Vec3.atBottomCenterOf(this.perchoir);
        // distance horizontale seulement
        double h = Math.sqrt(Math.pow(c.x - this.getX(), 2) + Math.pow(c.z - this.getZ(), 2));
        if (h > 2.2) {
            // replanification toutes les 20 tics
            if (this.tickCount % 20 == 0
                    && !this.getNavigation().moveTo(c.x, c.y - 3.0, c.z, 1.0)
                    && this.getNavigation().isDone() && this.random.nextInt(4) == 0) {
                // aucun chemin : il abandonne parfois ce perchoir
                this.perchoir = null;
            }
            return;
        }
        // arrivé à hauteur du perchoir : il s'y pose
        if (this.getY() >= this.perchoir.getY() - 0.1) {
            percher(this.perchoir);
            return;
        }

        // proche à l'horizontale mais encore dessous : il s'élève vers le perchoir
        Vec3 v = c.subtract(this.position()).multiply(1.0, 0.0, 1.0).normalize().scale(0.12);
        this.setDeltaMovement(v.x, 0.32, v.z);
        this.fallDistance = 0.0F;
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        boolean ok = super.hurt(source, montant);
        // Only a hit the base class accepted knocks it off the perch.
        if (ok && this.perche()) {
            // touché : il quitte son perchoir
            descendre();
        }
        return ok;
    }

    @Override
    protected int calculateFallDamage(float distance, float mult) {
        // six blocs de chute sans dégâts de plus
        return super.calculateFallDamage(distance - 6.0F, mult);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return this.random.nextBoolean() ? SoundEvents.CAT_PURR : SoundEvents.PARROT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.CAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.CAT_DEATH;
    }

    public static boolean peutApparaitre(EntityType<Hibouchat> type, ServerLevelAccessor niveau,
            MobSpawnType raison, BlockPos position, RandomSource hasard) {
        // Natural spawns also need a sturdy top face below; other spawn reasons skip that test.
        return BeteS9.apparition(Hibouchat.class, niveau, raison, position, 32.0, 3)
                && (raison != MobSpawnType.NATURAL
                    // apparition naturelle seulement sur un sol solide
                    || niveau.getBlockState(position.below()).isFaceSturdy(niveau, position.below(), Direction.UP));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The perch position itself is not stored.
        tag.putBoolean("Perche", this.perche());
        tag.putInt("Duree", this.duree);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.getBoolean("Perche")) {
            // il reste perché là où il a été sauvegardé
            this.perchoir = this.blockPosition();
            this.entityData.set(PERCHE, true);
            this.duree = tag.getInt("Duree");
        }
    }
}
