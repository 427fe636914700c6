/*
 * Non-colliding, invulnerable LivingEntity that mirrors a player at a fixed offset. spawn stores
 * the owner UUID and offset in synced data and places the clone. On each server tick it looks up
 * the owner and discards itself if the owner is absent or IllusionnisteBlessingHandler reports the
 * illusion inactive. Otherwise it copies the owner's position plus offset, rotations, swing, pose,
 * velocity and equipment, then turns its head toward the nearest hostile mob. Equipment lives in
 * two lists of its own, served by the slot methods.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.chimere.IllusionnisteBlessingHandler;

import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Clone passif du joueur, non collisionnable, qui suit le lanceur et tourne la tête vers l'ennemi le plus proche. */
public class PlayerIllusionEntity extends LivingEntity {
    /**
     * The owner is kept as a UUID string; an empty string means no owner has been set.
     */
    private static final EntityDataAccessor<String> DATA_OWNER =
            SynchedEntityData.defineId(PlayerIllusionEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<Float> DATA_OFFSET_X =
            SynchedEntityData.defineId(PlayerIllusionEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_OFFSET_Y =
            SynchedEntityData.defineId(PlayerIllusionEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_OFFSET_Z =
            SynchedEntityData.defineId(PlayerIllusionEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Half-size of the scan box, so enemies are searched in a 64-block cube around the clone
     * rather than a sphere.
     */
    private static final double ENEMY_SCAN_RADIUS = 32.0D;

    /**
     * The clone's own equipment storage, indexed by slot index: 2 hand slots and 4 armor slots.
     */
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);

    public PlayerIllusionEntity(EntityType<? extends PlayerIllusionEntity> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setSilent(true);
        this.setInvulnerable(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.0D);
    }

    /**
     * owner must be non-null; returns null if the entity type fails to create an instance. The
     * clone starts at the owner's position plus the offset, with the owner's yaw and pitch.
     */
    public static PlayerIllusionEntity spawn(ServerLevel level, ServerPlayer owner, double offsetX, double offsetY, double offsetZ) {
        PlayerIllusionEntity illusion = ModRegistry.PLAYER_ILLUSION.get().create(level);
        if (illusion == null) {
            return null;
        }

        illusion.setOwner(owner.getUUID());
        illusion.setOffset((float) offsetX, (float) offsetY, (float) offsetZ);
        illusion.moveTo(owner.getX() + offsetX, owner.getY() + offsetY, owner.getZ() + offsetZ, owner.getYRot(), owner.getXRot());
        level.addFreshEntity(illusion);
        return illusion;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, "");
        builder.define(DATA_OFFSET_X, 0.0F);
        builder.define(DATA_OFFSET_Y, 0.0F);
        builder.define(DATA_OFFSET_Z, 0.0F);
    }

    @Override
    public void tick() {
        super.tick();

        // The follow logic runs only on the server; clients receive its results through normal
        // entity sync.
        if (this.level().isClientSide()) {
            return;
        }

        ServerPlayer owner = getOwner();
        // getOwner searches only this level, so an owner who logs out or changes dimension also
        // removes the clone.
        if (owner == null || !IllusionnisteBlessingHandler.isIllusionActive(owner)) {
            discard();
            return;
        }

        syncFromOwner(owner);
    }

    public UUID getOwnerUuid() {
        String raw = this.entityData.get(DATA_OWNER);
        if (raw == null || raw.isEmpty()) {
            // Missing or unparsable values fall back to an all-zero UUID instead of throwing.
            return new UUID(0L, 0L);
        }

        try {
            return UUID.fromString(raw);
        } catch (IllegalArgumentException ignored) {
            return new UUID(0L, 0L);
        }
    }

    public Vec3 getOffset() {
        return new Vec3(this.entityData.get(DATA_OFFSET_X), this.entityData.get(DATA_OFFSET_Y), this.entityData.get(DATA_OFFSET_Z));
    }

    public void setOwner(UUID ownerUuid) {
        this.entityData.set(DATA_OWNER, ownerUuid.toString());
    }

    public void setOffset(float offsetX, float offsetY, float offsetZ) {
        this.entityData.set(DATA_OFFSET_X, offsetX);
        this.entityData.set(DATA_OFFSET_Y, offsetY);
        this.entityData.set(DATA_OFFSET_Z, offsetZ);
    }

    public ServerPlayer getOwner() {
        // On the client this always returns null, which is why getMainArm falls back to RIGHT
        // there.
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        net.minecraft.world.entity.player.Player player = serverLevel.getPlayerByUUID(getOwnerUuid());
        return player instanceof ServerPlayer serverPlayer ? serverPlayer : null;
    }

    private void syncFromOwner(ServerPlayer owner) {
        Vec3 offset = getOffset();
        this.setPos(owner.getX() + offset.x, owner.getY() + offset.y, owner.getZ() + offset.z);

        // The previous-tick rotations are copied too, so that interpolation between ticks matches
        // the owner's motion.
        this.yRotO = owner.yRotO;
        this.setYRot(owner.getYRot());
        this.xRotO = owner.xRotO;
        this.setXRot(owner.getXRot());

        this.yBodyRotO = owner.yBodyRotO;
        this.yBodyRot = owner.yBodyRot;
        this.attackAnim = owner.attackAnim;
        this.oAttackAnim = owner.oAttackAnim;
        this.swinging = owner.swinging;
        this.swingTime = owner.swingTime;
        this.setPose(owner.getPose());

        this.setDeltaMovement(owner.getDeltaMovement());

        // Stacks are copied so the clone does not share ItemStack instances with the player;
        // setItemSlot drops slots that are neither hand nor armor types.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.setItemSlot(slot, owner.getItemBySlot(slot).copy());
        }

        lookAtNearestEnemy();
    }

    private void lookAtNearestEnemy() {
        AABB area = this.getBoundingBox().inflate(ENEMY_SCAN_RADIUS);
        LivingEntity nearest = null;
        double nearestDistanceSq = Double.MAX_VALUE;

        // Only live mobs that implement Enemy count; squared distances avoid a square root, and
        // the first mob found wins a tie.
        for (Mob mob : this.level().getEntitiesOfClass(Mob.class, area)) {
            if (!mob.isAlive() || !(mob instanceof Enemy)) {
                continue;
            }

            double distanceSq = mob.distanceToSqr(this);
            if (distanceSq < nearestDistanceSq) {
                nearestDistanceSq = distanceSq;
                nearest = mob;
            }
        }

        // With no enemy in range, the head turns back to the body yaw.
        if (nearest == null) {
            this.yHeadRotO = this.yHeadRot;
            this.yHeadRot = this.getYRot();
            return;
        }

        double dx = nearest.getX() - this.getX();
        double dz = nearest.getZ() - this.getZ();
        this.yHeadRotO = this.yHeadRot;
        // atan2 gives the angle from +X in radians, the factor converts it to degrees, and
        // subtracting 90 turns it into entity yaw. Example: an enemy straight along +Z (dx 0, dz
        // 5) gives 90 - 90 = 0.
        this.yHeadRot = (float) (Mth.atan2(dz, dx) * 57.2957763671875D) - 90.0F;
    }

    /**
     * Not pushable, not pickable and nameless, so players do not collide with it, cannot target it
     * and see no name tag.
     */
    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldShowName() {
        return false;
    }

    public Iterable<ItemStack> getArmorSlots() {
        return this.armorItems;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            // Slot types other than hand and armor read as empty.
            case HAND -> this.handItems.get(slot.getIndex());
            case HUMANOID_ARMOR -> this.armorItems.get(slot.getIndex());
            default -> ItemStack.EMPTY;
        };
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> this.handItems.set(slot.getIndex(), stack);
            case HUMANOID_ARMOR -> this.armorItems.set(slot.getIndex(), stack);
            default -> {
            }
        }
    }

    /**
     * Follows the owner's handedness on the server; on the client getOwner is null, so the clone
     * is right-handed.
     */
    public HumanoidArm getMainArm() {
        ServerPlayer owner = getOwner();
        return owner != null ? owner.getMainArm() : HumanoidArm.RIGHT;
    }
}
