/*
 * Luisargot is a passive snail mob that walks to nearby mushroom blocks, eats them and then stays
 * full for a while. It also pulls into its shell when hit. Two synced game-time stamps, RETR and
 * MANGE, drive this behaviour: retractee() and mange() compare them against the current game time
 * to open 60-tick and 40-tick windows. The Retrait goal reacts to the retract window, and the
 * Brouter goal writes and reads the meal window. hurt() reduces damage while the snail is
 * retracted, restarts the retract window, and slows a nearby living attacker. A server-side
 * countdown, repue, blocks new grazing after a meal and is the only one of these values saved to
 * NBT.
 */
package com.fentetia.hole.faune.s4;

import com.fentetia.hole.strate4.GenerateurStrate4;
import com.fentetia.hole.strate4.bloc.PetitChampignon;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MushroomBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.EventHooks;

/**
 * LUISARGOT — escargot mou qui broute les champignons. Blessé, il se rétracte
 * dans sa coquille, où il encaisse moins de dégâts, et englue son attaquant.
 */
public class Luisargot extends PathfinderMob {
    /**
     * Game time at which the snail last retracted. The default of -1000 keeps the window closed at
     * spawn: time - (-1000) is at least 1000, which is at least 60.
     */
    private static final EntityDataAccessor<Integer> RETR =
        SynchedEntityData.defineId(Luisargot.class, EntityDataSerializers.INT);
    /**
     * Game time at which the current meal began; with the -1000 default no meal window is open at
     * spawn.
     */
    private static final EntityDataAccessor<Integer> MANGE =
        SynchedEntityData.defineId(Luisargot.class, EntityDataSerializers.INT);

    /**
     * Length in ticks of the retract window after RETR; every successful hit in hurt() writes a
     * new RETR, so repeated hits keep the snail retracted.
     */
    public static final int DUREE_RETRAIT = 60;
    /**
     * A meal lasts 40 ticks from the game time stored in MANGE.
     */
    public static final int DUREE_REPAS = 40;
    /** Après avoir brouté : répit avant le prochain champignon (≈ 1 min). */
    public static final int REPUE = 1200;

    public float animAge = Float.NaN;
    public float animRetrait;
    public float animMange;

    /**
     * Countdown in ticks, set to REPUE after a meal and decremented once per aiStep; while it is
     * positive, Brouter.canUse refuses to start.
     */
    private int repue;

    public Luisargot(EntityType<? extends Luisargot> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 1;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 12.0)
            .add(Attributes.MOVEMENT_SPEED, 0.14)
            .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(RETR, -1000);
        b.define(MANGE, -1000);
    }

    public int tickRetrait() { return entityData.get(RETR); }
    public int tickRepas() { return entityData.get(MANGE); }

    /** Replié dans sa coquille ? */
    public boolean retractee() { return (int) level().getGameTime() - tickRetrait() < DUREE_RETRAIT; }

    /**
     * True for 40 ticks from MANGE: with MANGE = 100 it holds for game times 100 to 139 and turns
     * false at 140.
     */
    public boolean mange() { return (int) level().getGameTime() - tickRepas() < DUREE_REPAS; }

    public boolean repue() { return repue > 0; }

    /**
     * Retrait sits at priority 1 and claims MOVE, LOOK and JUMP, so while the snail is retracted
     * it blocks Brouter and the stroll and look goals that need those flags.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new Retrait());
        goalSelector.addGoal(3, new Brouter());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.repue > 0) this.repue--;
    }

    // --- retrait ------------------------------------------------------------------

    class Retrait extends Goal {
        Retrait() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }

        /**
         * Goal's default canContinueToUse re-runs canUse, so this goal lasts exactly as long as
         * the retract window, including any extensions from later hits.
         */
        @Override
        public boolean canUse() {
            return retractee();
        }

        @Override
        public void start() {
            // Drops any current path so the snail does not keep moving while retracted.
            getNavigation().stop();
        }
    }

    // --- broutage -----------------------------------------------------------------

    static boolean comestible(BlockState s) {
        // Accepts custom small mushrooms, huge mushroom blocks, and the two vanilla mushroom
        // plants.
        return s.getBlock() instanceof PetitChampignon
            || s.getBlock() instanceof MushroomBlock
            || s.is(Blocks.BROWN_MUSHROOM) || s.is(Blocks.RED_MUSHROOM);
    }

    boolean brouterSansCible() {
        Brouter b = new Brouter();
        b.cible = null;
        b.tick();
        return true;
    }

    /**
     * Runs in three stages: canUse picks the nearest edible block, tick walks there, and once
     * close it starts a 40-tick meal and eats the block when that meal ends.
     */
    class Brouter extends Goal {
        @Nullable private BlockPos cible;
        private int duree;

        Brouter() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override
        public boolean canUse() {
            if (repue() || retractee()) return false;
            // Random gate, so the costly block scan below runs on only about one check in
            // reducedTickDelay(10).
            if (getRandom().nextInt(reducedTickDelay(10)) != 0) return false;
            BlockPos ici = blockPosition();
            BlockPos mieux = null;
            double d = Double.MAX_VALUE;
            // Scans a 17 by 5 by 17 box around the snail and keeps the edible block closest to its
            // position; on a tie the first one found is kept.
            for (BlockPos p : BlockPos.betweenClosed(
                    ici.offset(-8, -2, -8), ici.offset(8, 2, 8))) {
                if (!comestible(level().getBlockState(p))) continue;
                double dd = p.distToCenterSqr(getX(), getY(), getZ());
                // betweenClosed hands back one reused mutable position, so the winner must be
                // copied before the loop moves it.
                if (dd < d) { d = dd; mieux = p.immutable(); }
            }
            this.cible = mieux;
            return cible != null;
        }

        @Override
        public boolean canContinueToUse() {
            // The goal ends when the target is cleared after eating, after 400 ticks, when the
            // snail retracts, or when the block is no longer edible.
            return cible != null && duree < 400 && !retractee()
                && comestible(level().getBlockState(cible));
        }

        @Override
        public void start() {
            this.duree = 0;
            // Relies on canUse having just set cible to a non-null block; the path aims at the
            // centre of that block column.
            getNavigation().moveTo(cible.getX() + 0.5, cible.getY(), cible.getZ() + 0.5, 1.0);
        }

        @Override
        public void stop() {
            // Clearing cible here means the next start needs a fresh canUse scan.
            this.cible = null;
            getNavigation().stop();
        }

        /**
         * Makes tick run every game tick, so duree counts real ticks and the 400 cap is about 20
         * seconds.
         */
        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void tick() {
            // Eating sets cible to null inside this goal, so later ticks before stop() do nothing.
            if (cible == null) return;
            duree++;
            getLookControl().setLookAt(cible.getX() + 0.5, cible.getY() + 0.2, cible.getZ() + 0.5);
            // Close means within about 1.6 blocks, since the squared distance is under 2.6,
            // measured from a point 0.3 above the feet.
            boolean pres = cible.distToCenterSqr(getX(), getY() + 0.3, getZ()) < 2.6;
            if (!pres) {
                // While approaching, the path is recomputed only every 20 ticks.
                if (duree % 20 == 0) {
                    getNavigation().moveTo(cible.getX() + 0.5, cible.getY(), cible.getZ() + 0.5, 1.0);
                }
                return;
            }
            getNavigation().stop();
            // Three cases once close: during a meal it only spawns particles; in the first five
            // ticks after a meal ends it eats; otherwise it starts a new meal.
            if (!mange()) {
                // Example: a meal stamped at 100 ends at 140, and 140 - 100 = 40 < 45, so the
                // block is eaten on that tick. A stamp older than 45 ticks starts a new meal
                // instead.
                if ((int) level().getGameTime() - tickRepas() < 45) {
                    // fin du repas : il broute le champignon (soumis au mobGriefing)
                    if (EventHooks.canEntityGrief((ServerLevel) level(), Luisargot.this)) {
                        BlockState s = level().getBlockState(cible);
                        level().levelEvent(2001, cible, Block.getId(s));
                        level().removeBlock(cible, false);
                    }
                    // The snail still heals and becomes full when mob griefing leaves the block in
                    // place; setting cible to null then makes canContinueToUse end the goal.
                    heal(3.0F);
                    repue = REPUE;
                    cible = null;
                } else {
                    entityData.set(MANGE, (int) level().getGameTime());
                    playSound(SoundEvents.GENERIC_EAT, 0.5F, 0.6F);
                }
            } else if (tickCount % 8 == 0 && level() instanceof ServerLevel sl) {
                // Every 8 ticks during the meal, three particles of the target block's texture
                // appear above it.
                sl.sendParticles(new BlockParticleOption(
                        ParticleTypes.BLOCK, level().getBlockState(cible)),
                    cible.getX() + 0.5, cible.getY() + 0.2, cible.getZ() + 0.5,
                    3, 0.15, 0.1, 0.15, 0.0);
            }
        }
    }

    /**
     * Retiré dans sa coquille, il n'encaisse que 60 % des dégâts. Blessé, il se
     * rétracte et ralentit l'attaquant proche.
     */
    @Override
    public boolean hurt(DamageSource source, float degats) {
        // This is read before RETR is updated, so the hit that triggers retraction takes full
        // damage. Later hits in the window take 60%, for example 10 becomes 6.
        boolean dedans = retractee();
        boolean ok = super.hurt(source, dedans ? degats * 0.6F : degats);
        // Retraction and the slime response happen only on the server, only for hits that landed,
        // and only if the snail survives.
        if (ok && !level().isClientSide && isAlive()) {
            entityData.set(RETR, (int) level().getGameTime());
            getNavigation().stop();
            if (source.getEntity() instanceof LivingEntity l
                    && l != this && l.distanceToSqr(this) < 16.0) {
                // Slowness amplifier 1 for 100 ticks, given only to a living source other than the
                // snail that is within 4 blocks, since the squared distance is under 16.
                l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1), this);
                if (level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.ITEM_SLIME,
                        l.getX(), l.getY() + l.getBbHeight() * 0.5, l.getZ(),
                        14, 0.3, 0.3, 0.3, 0.05);
                }
                playSound(SoundEvents.SLIME_SQUISH_SMALL, 0.9F, 0.7F);
            }
        }
        return ok;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the full countdown persists; the synced timestamps go back to their -1000 defaults
        // when the entity is recreated.
        tag.putInt("Repue", repue);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        repue = tag.getInt("Repue");
    }

    // --- présentation -------------------------------------------------------------

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SLIME_HURT_SMALL; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.SLIME_DEATH_SMALL; }

    @Override
    protected void playStepSound(BlockPos pos, BlockState s) {
        playSound(SoundEvents.HONEY_BLOCK_STEP, 0.12F, 0.8F);
    }

    @Override
    public float getVoicePitch() { return 0.7F + getRandom().nextFloat() * 0.1F; }

    public static boolean peutApparaitre(EntityType<Luisargot> type,
            ServerLevelAccessor niveau, MobSpawnType raison, BlockPos pos, RandomSource r) {
        // Spawns that are not natural or chunk generation skip every check below.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate4)) return false;
        // A natural spawn needs a sturdy top face beneath it and fewer than 6 Luisargot in the box
        // grown 32 blocks around the position.
        return niveau.getBlockState(pos.below()).isFaceSturdy(niveau, pos.below(), Direction.UP)
            && niveau.getEntitiesOfClass(Luisargot.class, new AABB(pos).inflate(32.0)).size() < 6;
    }
}
