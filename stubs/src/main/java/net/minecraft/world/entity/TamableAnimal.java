// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An animal a player can tame: it then has an owner and can be told to sit. */
public abstract class TamableAnimal extends Animal implements OwnableEntity {
    /**
     * Tame, the sitting pose and the owner are plain fields here; Minecraft keeps those three in
     * entity data synced to clients, and only the order to sit in a field.
     */
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;
    @Nullable
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }

    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        this.tame = tame;
        if (applyTamingSideEffects) applyTamingSideEffects();
    }

    protected void applyTamingSideEffects() {}

    public void tame(Player player) {
        setTame(true, true);
        setOwnerUUID(player.getUUID());
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() { return ownerUUID; }
    public void setOwnerUUID(@Nullable UUID uuid) { this.ownerUUID = uuid; }

    @Nullable
    public LivingEntity getOwner() {
        return ownerUUID == null ? null : level().getPlayerByUUID(ownerUUID);
    }

    public boolean isOwnedBy(LivingEntity entity) { return entity == getOwner(); }

    public boolean wantsToAttack(LivingEntity target, LivingEntity owner) { return true; }

    @Override
    public boolean canAttack(LivingEntity target) { return !isOwnedBy(target) && super.canAttack(target); }

    /** Whether it may not go to its owner: told to sit, riding or leashed. */
    public boolean unableToMoveToOwner() { return isOrderedToSit() || isPassenger() || isLeashed(); }

    public boolean shouldTryTeleportToOwner() {
        LivingEntity owner = getOwner();
        return owner != null && distanceToSqr(owner) >= 144.0;
    }

    /** Puts it on a free place over a solid floor, 2 or 3 blocks from its owner (ten random tries), and ends its move. */
    public void tryToTeleportToOwner() {
        LivingEntity owner = getOwner();
        if (owner == null) return;
        for (int i = 0; i < 10; i++) {
            int dx = random.nextInt(7) - 3, dz = random.nextInt(7) - 3;
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) continue;
            BlockPos pos = owner.blockPosition().offset(dx, random.nextInt(3) - 1, dz);
            // Here the floor only needs a sturdy top face; Minecraft instead needs a walkable path
            // type at the spot and rejects leaves underneath unless the animal can fly to its
            // owner.
            if (!level().getBlockState(pos.below()).isFaceSturdy(level(), pos.below(), Direction.UP)
                    || !level().noCollision(this, getBoundingBox().move(pos.getX() + 0.5 - getX(), pos.getY() - getY(), pos.getZ() + 0.5 - getZ()))) continue;
            moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, getYRot(), getXRot());
            getNavigation().stop();
            return;
        }
    }

    public boolean isOrderedToSit() { return orderedToSit; }
    public void setOrderedToSit(boolean sit) { this.orderedToSit = sit; }
    public boolean isInSittingPose() { return inSittingPose; }
    public void setInSittingPose(boolean sitting) { this.inSittingPose = sitting; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only a UUID owner tag is read here; Minecraft also accepts an older string owner name
        // and converts it to a UUID.
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            tame = true;
        }
        orderedToSit = tag.getBoolean("Sitting");
        inSittingPose = orderedToSit;
    }
}
