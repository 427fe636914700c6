package com.fentetia.hole.faune.s8;

import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.strate8.Strate8;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Papillon-cristal - créature de la strate 8.
 *
 * Vol lent qui se pose sur les fleurs du gel (CLOCHETTE/FLEUR, strate 8). Posé, il
 * reste immobile sur la fleur. En vol comme posé, il place UN BLOC DE LUMIERE à sa
 * hauteur de corps et le retire quand il change de place ou disparaît. Un joueur
 * proche (non accroupi) ou un coup le fait s'envoler. Inoffensif.
 */
public class PapillonCristal extends PathfinderMob {

    /** Niveau de ses lumieres posees. */
    public static final int LUMIERE = 10;
    /** Duree d'une pose sur une fleur (ticks). */
    public static final int POSE_MIN = 100;
    public static final int POSE_MAX = 300;
    /** Rayon de recherche d'une fleur. */
    public static final int RAYON_FLEUR = 6;

    public static int poses;
    public static int envols;

    /**
     * Synced so that pose() reads the same on client and server; travel() checks it to freeze the
     * body.
     */
    private static final EntityDataAccessor<Boolean> POSE =
            SynchedEntityData.defineId(PapillonCristal.class, EntityDataSerializers.BOOLEAN);

    /** But de vol courant (point cherché à l'air libre). */
    private Vec3 but;
    /** Fleur visée pour se poser. */
    private BlockPos fleur;
    /** Position de SON bloc de lumiere (à retirer quand il s'en va). */
    private BlockPos lumiere;
    /** Ticks de pose restants tant qu'il reste ancré sur la fleur. */
    private int pose;
    /** Temps de repos anti-oscillation après s'être envolé. */
    private int repos;

    public PapillonCristal(EntityType<? extends PapillonCristal> type, Level niveau) {
        super(type, niveau);
        // No gravity: height comes only from the accelerations in aiStep, damped in travel().
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.2)
                .add(Attributes.FLYING_SPEED, 0.2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(POSE, false);
    }

    @Override
    protected void registerGoals() {
        // Logique 100 % maison (aiStep) : aucun Goal.
    }

    // ---- etat ----

    public boolean pose() {
        return this.entityData.get(POSE);
    }

    public BlockPos lumiere() {
        return this.lumiere;
    }

    /** Une plante-support possible. */
    public static boolean estFleur(BlockState s) {
        return s.is(Strate8.FLEUR.get()) || s.is(Strate8.CLOCHETTE.get());
    }

    // ---- pose sur une fleur ----

    /** Le plus proche bloc-fleur dans le rayon, autour d'une position (y à +/-3). */
    public static BlockPos chercherFleur(Level n, BlockPos c, int r) {
        BlockPos mieux = null;
        double d = Double.MAX_VALUE;
        // The box is (2r+1) × 7 × (2r+1) blocks; with r = 6 that is 13 × 7 × 13 = 1183 reads.
        // Strict < keeps the first of equally near flowers.
        for (BlockPos p : BlockPos.betweenClosed(c.offset(-r, -3, -r), c.offset(r, 3, r))) {
            if (estFleur(n.getBlockState(p))) {
                double e = p.distSqr(c);
                if (e < d) {
                    d = e;
                    // betweenClosed hands out one reused mutable position, so the kept one must be
                    // copied.
                    mieux = p.immutable();
                }
            }
        }
        return mieux;
    }

    /** S'ancre sur la fleur donnée et lance un minuteur de pose. */
    public void poser(BlockPos f) {
        this.fleur = f;
        // Same point (bottom centre + 0.45) as the landing target in aiStep, so the arrival test
        // and the anchor agree.
        this.moveTo(f.getX() + 0.5, f.getY() + 0.45, f.getZ() + 0.5, this.getYRot(), 0f);
        this.setDeltaMovement(Vec3.ZERO);
        this.entityData.set(POSE, true);
        // nextInt(200) gives a pose of 100 to 299 ticks; POSE_MAX must stay above POSE_MIN or
        // nextInt throws.
        this.pose = POSE_MIN + this.random.nextInt(POSE_MAX - POSE_MIN);
        poses++;
    }

    /** Repart d'un coup d'aile : cesse de poser et se repose un moment avant de chercher une fleur. */
    public void envoler() {
        // envols counts only a real take-off; a hit in flight still resets the state below.
        if (this.pose()) {
            this.entityData.set(POSE, false);
            envols++;
        }
        this.fleur = null;
        this.pose = 0;
        // 80 ticks during which no flower is searched, so it does not land again at once.
        this.repos = 80;
        this.but = null;
        this.setDeltaMovement(this.getDeltaMovement().add(0, 0.08, 0));
    }

    // ---- enveloppes de test ----

    public void essaiTic() {
        this.aiStep();
    }

    // ---- vol / pose / lumiere ----

    @Override
    public void travel(Vec3 v) {
        if (this.pose()) {
            // Ancré : on immobilise.
            this.setDeltaMovement(Vec3.ZERO);
            return;
        }
        this.move(MoverType.SELF, this.getDeltaMovement());
        // With 0.02 added per tick, horizontal speed settles near 0.02 × 0.88 / 0.12 ≈ 0.15 blocks
        // per tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.88));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Client side only emits particles; all movement, light and landing logic runs on the
        // server.
        if (this.level().isClientSide) {
            // poudre de cristal qui s'échappe.
            if (this.random.nextInt(4) == 0) {
                this.level().addParticle(new DustParticleOptions(new Vector3f(0.55f, 0.9f, 1.0f), 0.5f),
                        this.getX() + (this.random.nextDouble() - 0.5) * 0.5,
                        this.getY() + this.random.nextDouble() * 0.3,
                        this.getZ() + (this.random.nextDouble() - 0.5) * 0.5, 0, 0, 0);
            }
            return;
        }

        // On éclaire TOUJOURS quelque part (pose OU vol).
        this.eclairer();

        // on le gêne -> il s'envole.
        Player j = this.level().getNearestPlayer(this, 3.0);
        // A sneaking player can come close without making it fly; spectators are ignored, creative
        // players are not.
        boolean derange = j != null && !j.isShiftKeyDown() && !j.isSpectator();

        if (this.pose()) {
            // ancré : il RESTE sur sa fleur ; fleur détruite, minuteur épuisé
            // ou joueur gênant -> il s'envole.
            if (this.fleur == null || !estFleur(this.level().getBlockState(this.fleur))
                    || --this.pose <= 0 || derange) {
                this.envoler();
            }
            // A posed butterfly does no steering at all this tick.
            return;
        }

        if (this.repos > 0) this.repos--;

        // Cherche une fleur pour s'y poser (toutes les 40 ticks).
        if (this.fleur == null && this.repos <= 0 && this.tickCount % 40 == 0) {
            this.fleur = chercherFleur(this.level(), this.blockPosition(), RAYON_FLEUR);
        }
        // fleur perdue -> oublie.
        if (this.fleur != null && !estFleur(this.level().getBlockState(this.fleur))) this.fleur = null;

        if (this.fleur != null) {
            Vec3 c = Vec3.atBottomCenterOf(this.fleur).add(0, 0.45, 0);
            // Squared distance 0.3 is about 0.55 blocks from the anchor point.
            if (this.position().distanceToSqr(c) < 0.3) {
                this.poser(this.fleur);
                return;
            }
            this.but = c; // cap sur la fleur
        }

        // Nouveau but d'errance : atteint, au hasard, ou bloqué.
        if (this.but == null || this.position().distanceToSqr(this.but) < 0.5
                || this.random.nextInt(60) == 0 || this.horizontalCollision) {
            // Offset up to ±4 horizontally and −1.35 to +1.65 vertically, a slight upward bias.
            this.but = this.position().add((this.random.nextDouble() - 0.5) * 8.0,
                    (this.random.nextDouble() - 0.45) * 3.0,
                    (this.random.nextDouble() - 0.5) * 8.0);
            // Hauteur au-dessus du sol : trop haut -> descend, trop bas -> monte.
            BlockPos sol = this.blockPosition();
            int h = 0;
            while (h < 6 && this.level().getBlockState(sol.below(h + 1)).isAir()) h++;
            if (h >= 5) {
                this.but = new Vec3(this.but.x, Math.min(this.but.y, this.getY() - 1.0), this.but.z);
            } else if (h < 1) {
                this.but = new Vec3(this.but.x, Math.max(this.but.y, this.getY() + 1.0), this.but.z);
            }
        }

        // Vol lent, planant et oscillant.
        Vec3 d = this.but.subtract(this.position());
        // Skips steering when already on target, so normalize never gets a near-zero vector.
        if (d.lengthSqr() > 1.0E-4) {
            Vec3 h = new Vec3(d.x, 0, d.z);
            Vec3 a = h.lengthSqr() > 1.0E-4 ? h.normalize().scale(0.02) : Vec3.ZERO;
            // Vertical push capped at ±0.04, plus a 0.02 lift every sixth tick for the fluttering
            // motion.
            double vy = Mth.clamp(d.y * 0.05, -0.04, 0.04)
                    + (this.tickCount % 6 == 0 ? 0.02 : 0.0);
            this.setDeltaMovement(this.getDeltaMovement().add(a.x, vy, a.z));

            // Radians to degrees; the −90 turns the atan2(z, x) angle into the entity yaw
            // convention.
            float lacet = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0f;
            this.setYRot(Mth.rotLerp(0.25f, this.getYRot(), lacet));
            this.yBodyRot = this.getYRot();
        }
    }

    /** Pose son bloc de lumiere à sa hauteur de corps, dans un bloc d'air libre. */
    public void eclairer() {
        BlockPos p = this.blockPosition();
        // If its body block is taken by something other than air or a light block, it tries one
        // block up.
        if (!this.level().getBlockState(p).isAir() && !this.level().getBlockState(p).is(Blocks.LIGHT)) p = p.above();
        // Same spot as its current light: nothing to do, so the block is not rewritten every tick.
        if (p.equals(this.lumiere)) return;
        // The old light is removed first; if the new spot is not free, it ends up with no light
        // and lumiere stays null.
        this.eteindre();
        BlockState s = this.level().getBlockState(p);
        if (s.isAir() && !s.is(Blocks.LIGHT)) {
            this.level().setBlock(p, Blocks.LIGHT.defaultBlockState().setValue(LightBlock.LEVEL, LUMIERE), 3);
            this.lumiere = p;
        }
    }

    /** Retire SON lumiere (et seulement lui). */
    public void eteindre() {
        if (this.lumiere != null) {
            BlockState s = this.level().getBlockState(this.lumiere);
            // Only a light block of level LUMIERE is cleared; anything else now at that spot is
            // left, but the reference is dropped either way.
            if (s.is(Blocks.LIGHT) && s.getValue(LightBlock.LEVEL) == LUMIERE) {
                this.level().setBlock(this.lumiere, Blocks.AIR.defaultBlockState(), 3);
            }
            this.lumiere = null;
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        // The light was placed server side only, so only the server removes it.
        if (!this.level().isClientSide) {
            this.eteindre();
        }
        super.remove(reason);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The light position is kept so that after a reload it can still be cleared.
        if (this.lumiere != null) {
            tag.putLong("Lumiere", this.lumiere.asLong());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Lumiere")) {
            this.lumiere = BlockPos.of(tag.getLong("Lumiere"));
        }
    }

    @Override
    public boolean hurt(DamageSource s, float d) {
        boolean ok = super.hurt(s, d);
        // Only a hit that was accepted and left it alive makes it take off.
        if (ok && !this.level().isClientSide && this.isAlive()) {
            this.envoler();
        }
        return ok;
    }

    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource s) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean sol, BlockState b, BlockPos p) {
    }

    // ---- éthologie ----

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity e) {
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Returns a sound one time in four; null means silence for that ambient call.
        return this.random.nextInt(4) == 0 ? SoundEvents.AMETHYST_BLOCK_CHIME : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.AMETHYST_CLUSTER_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.AMETHYST_CLUSTER_BREAK;
    }

    @Override
    public float getVoicePitch() {
        return 1.8f + this.random.nextFloat() * 0.2f;
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    // ---- spawn naturel : dans l'air, rangé, sur strate 8 ----

    public static boolean peutApparaitre(EntityType<PapillonCristal> t, ServerLevelAccessor n,
                                         MobSpawnType r, BlockPos p, RandomSource a) {
        // Spawn eggs, commands and other non-natural spawns skip every check.
        if (r != MobSpawnType.NATURAL && r != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(n.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
        // At most 7 others in a 33-block cube around the spot.
        return n.getBlockState(p).isAir()
                && n.getEntitiesOfClass(PapillonCristal.class, new AABB(p).inflate(16.0)).size() < 8;
    }
}
