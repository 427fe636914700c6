// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;

/**
 * A living entity with goals, a target, controls and a navigation; each server tick runs its
 * goals, its navigation, its own customServerAiStep() and its controls (serverAiStep).
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected MoveControl moveControl;
    protected JumpControl jumpControl;
    protected PathNavigation navigation;
    private final BodyRotationControl bodyRotationControl;
    private final Sensing sensing;
    private final Map<PathType, Float> pathfindingMalus = new HashMap<>();
    protected int xpReward;
    public int ambientSoundTime;
    @Nullable
    private LivingEntity target;
    private boolean noAi;
    private boolean persistenceRequired;
    private boolean aggressive;
    private boolean leftHanded;
    @Nullable
    private Entity leashHolder;
    @Nullable
    private BlockPos restrictCenter;
    private float restrictRadius = -1.0F;
    private final Map<EquipmentSlot, Float> dropChances = new java.util.EnumMap<>(EquipmentSlot.class);

    @Override
    protected int getExperienceReward(net.minecraft.server.level.ServerLevel level, @Nullable Entity killer) { return xpReward; }

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.lookControl = new LookControl(this);
        this.moveControl = new MoveControl(this);
        this.jumpControl = new JumpControl(this);
        this.bodyRotationControl = createBodyControl();
        this.navigation = createNavigation(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.isClientSide()) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {}

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    protected BodyRotationControl createBodyControl() { return new BodyRotationControl(this); }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public MoveControl getMoveControl() { return moveControl; }
    public Sensing getSensing() { return sensing; }

    /**
     * The stub stores the malus in a map that nothing here reads, so it has no effect on paths;
     * the real Mob's path search reads these costs when it weighs each kind of block.
     */
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }

    @Nullable
    public LivingEntity getTarget() { return target; }
    /** Sets the target, as LivingChangeTargetEvent listeners let or change it. */
    public void setTarget(@Nullable LivingEntity target) {
        var event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent(this, target));
        if (!event.isCanceled()) this.target = event.getNewAboutToBeSetTarget();
    }
    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    @Override
    public HumanoidArm getMainArm() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean requiresCustomPersistence() { return isPassenger(); }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }
    protected boolean shouldDespawnInPeaceful() { return false; }
    public int getMaxSpawnClusterSize() { return 4; }
    public boolean isMaxGroupSizeReached(int size) { return false; }

    public boolean canBeLeashed() { return !isLeashed(); }
    public boolean isLeashed() { return leashHolder != null; }
    @Nullable
    public Entity getLeashHolder() { return leashHolder; }
    /**
     * Both flags are ignored here and the holder is only cleared, unlike the real Mob, which can
     * send the leash change to clients when broadcast is true and drop a lead item when dropItem
     * is true.
     */
    public void dropLeash(boolean broadcast, boolean dropItem) { this.leashHolder = null; }

    public void restrictTo(BlockPos center, int radius) {
        this.restrictCenter = center;
        this.restrictRadius = radius;
    }
    public boolean hasRestriction() { return restrictRadius != -1.0F; }
    public BlockPos getRestrictCenter() { return restrictCenter; }
    public boolean isWithinRestriction(BlockPos pos) {
        return !hasRestriction() || restrictCenter.distSqr(pos) < (double) (restrictRadius * restrictRadius);
    }

    public void removeFreeWill() {
        goalSelector.removeAllGoals(g -> true);
        targetSelector.removeAllGoals(g -> true);
    }

    public int getMaxHeadXRot() { return 40; }
    public int getMaxHeadYRot() { return 75; }
    public int getHeadRotSpeed() { return 10; }

    /** Turns head and body toward the entity, by at most the steps given (degrees). */
    public void lookAt(Entity entity, float maxYRot, float maxXRot) {
        double dx = entity.getX() - getX(), dz = entity.getZ() - getZ();
        double dy = entity.getEyeY() - getEyeY();
        double h = Math.sqrt(dx * dx + dz * dz);
        setXRot(approach(getXRot(), (float) -Math.toDegrees(Math.atan2(dy, h)), maxXRot));
        setYRot(approach(getYRot(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F, maxYRot));
    }

    private static float approach(float from, float to, float step) {
        float d = ((to - from) % 360.0F + 540.0F) % 360.0F - 180.0F;
        return from + Math.max(-step, Math.min(step, d));
    }

    /**
     * The stub returns groupData and changes nothing, unlike the real Mob, which also picks a
     * random left-handedness and adds a random follow-range modifier at spawn.
     */
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData groupData) {
        return groupData;
    }

    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) { return true; }
    /**
     * The stub always passes, unlike the real Mob, which checks that no other entity blocks this
     * mob's box in the level.
     */
    public boolean checkSpawnObstruction(LevelReader level) { return true; }

    /** Hits the target with this mob's attack damage and knockback. */
    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hit = target.hurt(damageSources().mobAttack(this), damage);
        if (hit) {
            double kb = getAttribute(Attributes.ATTACK_KNOCKBACK) != null ? getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0;
            if (kb > 0.0 && target instanceof LivingEntity l) {
                double a = Math.toRadians(getYRot());
                l.knockback(kb * 0.5, Math.sin(a), -Math.cos(a));
            }
            setLastHurtMob(target);
        }
        return hit;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getBoundingBox().inflate(0.8, 0.0, 0.8).intersects(target.getBoundingBox());
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (!isAlive()) return InteractionResult.PASS;
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Nullable
    protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }
    public void playAmbientSound() {
        SoundEvent s = getAmbientSound();
        if (s != null) playSound(s, getSoundVolume(), getVoicePitch());
    }

    /** Turns this mob into another kind of mob at the same place, and removes this one. */
    @Nullable
    public <T extends Mob> T convertTo(EntityType<T> type, boolean keepEquipment) {
        if (isRemoved()) return null;
        T other = type.create(level());
        if (other == null) return null;
        other.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        other.setBaby(isBaby());
        other.setNoAi(isNoAi());
        if (hasCustomName()) other.setCustomName(getCustomName());
        if (isPersistenceRequired()) other.setPersistenceRequired();
        if (keepEquipment) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                other.setItemSlot(slot, getItemBySlot(slot).copy());
            }
        }
        level().addFreshEntity(other);
        discard();
        return other;
    }

    public void setBaby(boolean baby) {}

    /** The chance that a slot's item falls when the mob dies (0.085 unless set; above 1, even when no player killed it). */
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    /** Each equipment slot drops its item by its drop chance, into the death drops. */
    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level, net.minecraft.world.damagesource.DamageSource source,
                                       boolean byPlayer) {
        super.dropCustomDeathLoot(level, source, byPlayer);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            float chance = dropChances.getOrDefault(slot, 0.085F);
            if (!getItemBySlot(slot).isEmpty() && (byPlayer || chance > 1.0F) && random.nextFloat() < chance) {
                spawnAtLocation(getItemBySlot(slot));
                setItemSlot(slot, net.minecraft.world.item.ItemStack.EMPTY);
            }
        }
    }

    protected void customServerAiStep() {}

    /** A mob without AI neither thinks nor moves (it does not even fall). */
    @Override
    public boolean isEffectiveAi() { return super.isEffectiveAi() && !noAi; }

    @Override
    public void aiStep() {
        if (isEffectiveAi()) serverAiStep();
        super.aiStep();
    }

    /**
     * One tick of thought: the target goals and the goals (chosen every other tick, as
     * Goal.reducedTickDelay counts, the goals that ask for it ticking in between), the navigation,
     * the mob's own step, then its move, look and jump controls.
     */
    protected void serverAiStep() {
        // The stub never ticks Sensing, so anything it caches is never cleared between ticks,
        // unlike the real Mob, whose serverAiStep ticks sensing before it runs the selectors.
        boolean choix = (tickCount + getId()) % 2 == 0 || tickCount <= 1;
        if (choix) {
            targetSelector.tick();
            goalSelector.tick();
        } else {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        }
        navigation.tick();
        customServerAiStep();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            playAmbientSound();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.putBoolean("LeftHanded", leftHanded);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        leftHanded = tag.getBoolean("LeftHanded");
        noAi = tag.getBoolean("NoAI");
    }
}
