// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.portal.DimensionTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Any thing in a level that is not a block: it keeps its position, rotation, motion, box, synced data,
 * tags and passengers (attachments through IAttachmentHolder). move() shifts it by the motion asked, stopped by blocks and collidable boxes (see move).
 */
public abstract class Entity implements SyncedDataHolder, IAttachmentHolder {
    /** The source of entity ids (public, as NeoForge opens it for multipart entities). */
    public static final java.util.concurrent.atomic.AtomicInteger ENTITY_COUNTER = new java.util.concurrent.atomic.AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData entityData;
    protected final RandomSource random = RandomSource.create();

    private Vec3 position = Vec3.ZERO;
    private BlockPos blockPosition = BlockPos.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;

    public int tickCount;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean hasImpulse;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean verticalCollisionBelow;
    public boolean minorHorizontalCollision;
    public boolean blocksBuilding;
    public float fallDistance;
    public int invulnerableTime;
    public Optional<BlockPos> mainSupportingBlockPos = Optional.empty();

    private boolean onGround;
    private boolean noGravity;
    private boolean silent;
    private boolean invulnerable;
    private boolean invisible;
    private boolean glowing;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private boolean customNameVisible;
    private boolean addedToLevel;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    @Nullable
    private Component customName;
    private Pose pose = Pose.STANDING;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private java.util.Collection<ItemEntity> capturedDrops;
    private final CompoundTag persistentData = new CompoundTag();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {}

    public SynchedEntityData getEntityData() { return entityData; }

    // ---- identity ----

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    @Nullable
    public final String getEncodeId() { return type.canSerialize() ? EntityType.getKey(type).toString() : null; }
    public void setLevel(Level level) { this.level = level; }
    @Nullable
    public MinecraftServer getServer() { return level.getServer(); }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public DamageSources damageSources() { return DamageSources.get(); }
    public RandomSource getRandom() { return random; }

    public Component getName() { return customName != null ? customName : getTypeName(); }
    /**
     * Minecraft adds the team's formatting, a hover event and the UUID as insertion to the display
     * name; this stub returns the plain name.
     */
    public Component getDisplayName() { return getName(); }
    public boolean hasCustomName() { return customName != null; }
    @Nullable
    public Component getCustomName() { return customName; }
    public void setCustomName(@Nullable Component name) { this.customName = name; }
    public boolean isCustomNameVisible() { return customNameVisible; }

    public Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.size() < 1024 && tags.add(tag); }
    public boolean removeTag(String tag) { return tags.remove(tag); }

    public CompoundTag getPersistentData() { return persistentData; }

    // ---- position and motion ----

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public double getX(double scale) { return position.x + getBbWidth() * scale; }
    public double getY(double scale) { return position.y + getBbHeight() * scale; }
    public double getZ(double scale) { return position.z + getBbWidth() * scale; }
    public int getBlockX() { return blockPosition.getX(); }
    public int getBlockY() { return blockPosition.getY(); }
    public int getBlockZ() { return blockPosition.getZ(); }
    public double getRandomX(double spread) { return getX((2.0 * random.nextDouble() - 1.0) * spread); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public double getRandomZ(double spread) { return getZ((2.0 * random.nextDouble() - 1.0) * spread); }

    public final Vec3 position() { return position; }
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (getX() - xo) * partialTick, yo + (getY() - yo) * partialTick, zo + (getZ() - zo) * partialTick);
    }
    public BlockPos blockPosition() { return blockPosition; }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition); }
    public BlockPos getOnPos() { return BlockPos.containing(getX(), getY() - 0.2, getZ()); }
    public BlockPos getBlockPosBelowThatAffectsMyMovement() { return BlockPos.containing(getX(), getY() - 0.5, getZ()); }
    public BlockState getBlockStateOn() { return level.getBlockState(getOnPos()); }

    public final void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.blockPosition = BlockPos.containing(x, y, z);
        this.bb = makeBoundingBox();
    }

    protected AABB makeBoundingBox() {
        double w = dimensions.width() / 2.0;
        return new AABB(getX() - w, getY(), getZ() - w, getX() + w, getY() + dimensions.height(), getZ() + w);
    }

    /**
     * Unlike Minecraft, whose absMoveTo clamps x and z to between -3.0E7 and 3.0E7, this stub puts
     * the entity at the coordinates as given.
     */
    public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setRot(yRot, xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        absMoveTo(x, y, z, yRot, xRot);
    }
    public void moveTo(double x, double y, double z) { moveTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { moveTo(pos.x, pos.y, pos.z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot); }

    /**
     * In Minecraft this teleport acts only in a server level and takes the passengers along; this
     * stub moves the entity on either side and leaves its passengers where they are.
     */
    public void teleportTo(double x, double y, double z) { moveTo(x, y, z); }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<RelativeMovement> relative, float yRot, float xRot) {
        if (level != this.level) {
            changeDimension(new DimensionTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, DimensionTransition.DO_NOTHING));
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
        return true;
    }

    /**
     * Moves this entity into the transition's level, at its position. Into another level it first gets off its vehicle
     * and lets its passengers off; each passenger goes there too and rides it again.
     */
    @Nullable
    public Entity changeDimension(DimensionTransition transition) {
        if (transition.newLevel() != level) {
            if (net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent(
                    this, transition.newLevel().dimension())).isCanceled()) return null;
            List<Entity> riders = getPassengers();
            stopRiding();
            ejectPassengers();
            level.removeEntityFromLevel(this);
            this.level = transition.newLevel();
            this.removalReason = null;
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
            level.addFreshEntity(this);
            for (Entity rider : riders) {
                Entity moved = rider.changeDimension(transition);
                if (moved != null) moved.startRiding(this, true);
            }
            transition.postDimensionTransition().onTransition(this);
        } else {
            moveTo(transition.pos().x, transition.pos().y, transition.pos().z, transition.yRot(), transition.xRot());
        }
        return this;
    }

    /**
     * A fixed false in this stub, while Minecraft answers true while the entity is inside a
     * portal.
     */
    public boolean isChangingDimension() { return false; }

    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { this.deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
        hasImpulse = true;
    }
    public void push(Vec3 v) { push(v.x, v.y, v.z); }

    /** Pushes this entity and the other apart a little, as two touching entities do. */
    public void push(Entity other) {
        if (isPassengerOfSameVehicle(other) || other.noPhysics || noPhysics) return;
        double dx = other.getX() - getX(), dz = other.getZ() - getZ();
        double d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * Math.min(1.0, 1.0 / d) * 0.05;
        dz = dz / d * Math.min(1.0, 1.0 / d) * 0.05;
        if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
        if (!other.isVehicle() && other.isPushable()) other.push(dx, 0.0, dz);
    }

    /**
     * Shifts the entity by the motion asked. A horizontal move stops against a block's collision shape or the
     * box of an entity that can be collided with (horizontalCollision), but on the ground an edge no higher than
     * maxUpStep is climbed; a downward move stops on the top of a block's shape or such a box under the box, an upward one under
     * what is above, before the horizontal move, which goes on at that height; what the box already meets stops none
     * of these moves. A ceiling met stops the rise as a landing stops the fall (updateEntityAfterFallOn).
     * Landing goes through the block's fallOn; each move on the ground goes through the stepOn of the block stood
     * on; then the blocks the entity is in act on it (entityInside).
     */
    public void move(MoverType type, Vec3 motion) {
        if (noPhysics) {
            setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
            return;
        }
        // The fall first: a downward move stops on the top of a block's shape (or a collidable box) under the box where it stands.
        double y = getY() + motion.y;
        boolean landed = false, capped = false;
        if (motion.y < 0.0) {
            double top = topUnder(bb, getY() + 1.0E-7, y);
            if (!Double.isNaN(top)) {
                y = top;
                landed = true;
            }
        } else if (motion.y > 0.0) {
            y = getY() + motion.y * freeFraction(bb, 0.0, motion.y, 0.0);
            capped = y != getY() + motion.y;
        }
        // Then the horizontal move, at that height.
        AABB box = new AABB(bb.minX, y, bb.minZ, bb.maxX, y + bb.getYsize(), bb.maxZ);
        double dx = motion.x, dz = motion.z;
        if (dx != 0.0 || dz != 0.0) {
            dx *= freeFraction(box, dx, 0.0, 0.0);
            dz *= freeFraction(box.move(dx, 0.0, 0.0), 0.0, 0.0, dz);
        }
        // On the ground, an edge no higher than the step is climbed: the box rises onto it and goes on from there.
        if ((dx != motion.x || dz != motion.z) && onGround && maxUpStep() > 0.0F) {
            double edge = topUnder(bb.move(motion.x, 0.0, motion.z), getY() + maxUpStep(), getY()) - getY();
            AABB up = bb.move(0.0, edge, 0.0);
            if (edge > 0.0 && isFree(bb, up)) {
                double sx = motion.x * freeFraction(up, motion.x, 0.0, 0.0);
                double sz = motion.z * freeFraction(up.move(sx, 0.0, 0.0), 0.0, 0.0, motion.z);
                if (sx * sx + sz * sz > dx * dx + dz * dz) {
                    dx = sx;
                    dz = sz;
                    y += edge;
                }
            }
        }
        horizontalCollision = dx != motion.x || dz != motion.z;
        double x = getX() + dx, z = getZ() + dz;
        setPos(x, y, z);
        verticalCollision = landed || capped;
        verticalCollisionBelow = landed;
        setOnGround(landed || motion.y == 0.0 && onGround && isSupportedAt(x, y, z));
        checkFallDamage(motion.y, onGround, getBlockStateOn(), getOnPos());
        if (horizontalCollision) setDeltaMovement(dx != motion.x ? 0.0 : deltaMovement.x, deltaMovement.y, dz != motion.z ? 0.0 : deltaMovement.z);
        if (landed || capped) getBlockStateOn().getBlock().updateEntityAfterFallOn(level, this);
        if (onGround) getBlockStateOn().getBlock().stepOn(level, getOnPos(), getBlockStateOn(), this);
        checkInsideBlocks();
    }

    /** The part (0 to 1) of the step along one axis that the box can take before a collision stops it. */
    private double freeFraction(AABB box, double dx, double dy, double dz) {
        // Minecraft works out the exact distance to the first shape in the way. Here the result
        // comes from 12 halvings, so the box can stop up to 1/4096 of the step short of the
        // contact.
        if (isFree(box, box.move(dx, dy, dz))) return 1.0;
        double free = 0.0, blocked = 1.0;
        for (int i = 0; i < 12; i++) {
            double f = (free + blocked) / 2.0;
            if (isFree(box, box.move(dx * f, dy * f, dz * f))) free = f;
            else blocked = f;
        }
        return free;
    }

    /**
     * Whether the box moved to another place meets there no block's collision shape and no box of an entity that can
     * be collided with (but its vehicle's or rider's) that it did not already meet where it was.
     */
    private boolean isFree(AABB box, AABB to) {
        for (BlockPos p : BlockPos.betweenClosed((int) Math.floor(to.minX) - 1, (int) Math.floor(to.minY) - 1, (int) Math.floor(to.minZ) - 1,
                (int) Math.floor(to.maxX) + 1, (int) Math.floor(to.maxY) + 1, (int) Math.floor(to.maxZ) + 1)) {
            BlockState state = level.getBlockState(p);
            if (!state.isAir()) for (AABB b : state.getCollisionShape(level, p, CollisionContext.of(this)).toAabbs()) if (meets(b.move(p), to) && !meets(b.move(p), box)) return false;
        }
        return level.getEntities(this, to, e -> e.canBeCollidedWith() && !isPassengerOfSameVehicle(e) && !e.getBoundingBox().intersects(box)).isEmpty();
    }

    /** Whether two boxes overlap by 1.0E-7 or more (boxes flush against each other don't). */
    private static boolean meets(AABB a, AABB b) {
        return Math.min(a.maxX, b.maxX) - Math.max(a.minX, b.minX) > 1.0E-7 && Math.min(a.maxY, b.maxY) - Math.max(a.minY, b.minY) > 1.0E-7
                && Math.min(a.maxZ, b.maxZ) - Math.max(a.minZ, b.minZ) > 1.0E-7;
    }

    /** Whether a block's collision shape (or a collidable box) tops out right under the box placed at the given feet position. */
    private boolean isSupportedAt(double x, double y, double z) {
        return !Double.isNaN(topUnder(bb.move(x - getX(), y - getY(), z - getZ()), y + 1.0E-3, y - 1.0E-3));
    }

    /** The highest top, between the heights from and to, of a block's collision shape or a collidable box under the box (NaN: none). */
    private double topUnder(AABB box, double from, double to) {
        double top = Double.NaN;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX); bx++)
            for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ); bz++)
                for (int by = (int) Math.floor(to) - 1; by <= (int) Math.floor(from); by++) {
                    BlockState state = level.getBlockState(p.set(bx, by, bz));
                    if (state.isAir()) continue;
                    for (AABB b : state.getCollisionShape(level, p, CollisionContext.of(this)).toAabbs()) {
                        double t = by + b.maxY;
                        // An overlap smaller than 1.0E-7 (a box flush against the shape) is none.
                        if (t <= from && t >= to && !(t <= top)
                                && Math.min(bx + b.maxX, box.maxX) - Math.max(bx + b.minX, box.minX) > 1.0E-7
                                && Math.min(bz + b.maxZ, box.maxZ) - Math.max(bz + b.minZ, box.minZ) > 1.0E-7) top = t;
                    }
                }
        // The top of the box of an entity that can be collided with counts too (not its vehicle's or rider's, not one the box already meets).
        for (Entity e : level.getEntities(this, new AABB(box.minX, to - 1.0E-7, box.minZ, box.maxX, from, box.maxZ),
                e -> e.canBeCollidedWith() && !isPassengerOfSameVehicle(e) && !meets(e.getBoundingBox(), bb))) {
            AABB b = e.getBoundingBox();
            if (b.maxY <= from && b.maxY >= to && !(b.maxY <= top) && Math.min(b.maxX, box.maxX) - Math.max(b.minX, box.minX) > 1.0E-7
                    && Math.min(b.maxZ, box.maxZ) - Math.max(b.minZ, box.minZ) > 1.0E-7) top = b.maxY;
        }
        return top;
    }

    public void moveRelative(float speed, Vec3 input) {
        double l = input.lengthSqr();
        if (l < 1.0E-7) return;
        Vec3 v = (l > 1.0 ? input.normalize() : input).scale(speed);
        double s = Math.sin(Math.toRadians(yRot)), c = Math.cos(Math.toRadians(yRot));
        setDeltaMovement(deltaMovement.add(v.x * c - v.z * s, v.y, v.z * c + v.x * s));
    }

    /**
     * Minecraft stores the factor and applies it to the motion on the next move. This stub
     * multiplies the current motion at once and keeps no factor.
     */
    public void makeStuckInBlock(BlockState state, Vec3 factor) {
        resetFallDistance();
        setDeltaMovement(deltaMovement.multiply(factor));
    }

    /**
     * The step from a vehicle's centre, along the yaw, that takes a passenger just clear of it: half of both widths,
     * stretched so that its longer horizontal part reaches that far (the boxes being square).
     */
    protected static Vec3 getCollisionHorizontalEscapeVector(double vehicleWidth, double passengerWidth, float yRot) {
        double reach = (vehicleWidth + passengerWidth + 1.0E-5) / 2.0;
        double x = -Math.sin(Math.toRadians(yRot)), z = Math.cos(Math.toRadians(yRot));
        double longer = Math.max(Math.abs(x), Math.abs(z));
        return new Vec3(x * reach / longer, 0.0, z * reach / longer);
    }
    /** Each block that the box is in acts on the entity (a web slows it, a plate is pressed...). */
    protected void checkInsideBlocks() {
        AABB box = bb.deflate(1.0E-5);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX); bx++)
            for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY); by++)
                for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ); bz++) {
                    if (isRemoved()) return;
                    BlockState state = level.getBlockState(p.set(bx, by, bz));
                    if (!state.isAir()) state.entityInside(level, p.immutable(), this);
                }
    }
    public boolean isIgnoringBlockTriggers() { return false; }
    public boolean isSuppressingBounce() { return shiftKeyDown; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return isNoGravity() ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() {
        double g = getGravity();
        if (g != 0.0) setDeltaMovement(deltaMovement.add(0.0, -g, 0.0));
    }
    public float maxUpStep() { return 0.0F; }
    public boolean isControlledByLocalInstance() { return !level.isClientSide(); }
    public void syncPacketPositionCodec(double x, double y, double z) {}
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        setPos(x, y, z);
        setRot(yRot, xRot);
    }
    public double lerpTargetX() { return getX(); }
    public double lerpTargetY() { return getY(); }
    public double lerpTargetZ() { return getZ(); }
    public float lerpTargetYRot() { return yRot; }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public void resetFallDistance() { fallDistance = 0.0F; }
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) { return false; }
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // In a fluid other than water, the fall distance is multiplied by its type's modifier.
        if (!isInWater() && isInFluidType()) fallDistance *= level.getFluidState(blockPosition).getFluidType().getFallDistanceModifier(this);
        if (isInWater()) {
            resetFallDistance();
        } else if (onGround) {
            if (fallDistance > 0.0F) state.getBlock().fallOn(level, state, pos, this, fallDistance);
            resetFallDistance();
        } else if (y < 0.0) {
            fallDistance -= (float) y;
        }
    }

    // ---- rotation ----

    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot)); }
    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }
    public float getYHeadRot() { return 0.0F; }
    public void setYHeadRot(float yHeadRot) {}
    public void setYBodyRot(float yBodyRot) {}
    public float getViewXRot(float partialTick) { return partialTick == 1.0F ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public float getViewYRot(float partialTick) { return partialTick == 1.0F ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public Vec3 getLookAngle() { return Vec3.directionFromRotation(xRot, yRot); }
    public Vec3 getViewVector(float partialTick) { return Vec3.directionFromRotation(getViewXRot(partialTick), getViewYRot(partialTick)); }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public void onPassengerTurned(Entity passenger) {}

    /** Turns the entity to face a point, from its eyes or its feet. */
    public void lookAt(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES ? getEyePosition() : position();
        double dx = target.x - from.x, dy = target.y - from.y, dz = target.z - from.z;
        double h = Math.sqrt(dx * dx + dz * dz);
        // Minecraft wraps both angles into -180 to 180; this stub does not. A target at dx -1, dz
        // slightly below 0 gives atan2 near -180, so the yaw becomes about -270 instead of 90.
        setXRot((float) -Math.toDegrees(Math.atan2(dy, h)));
        setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        setYHeadRot(yRot);
        xRotO = xRot;
        yRotO = yRot;
    }

    // ---- size and pose ----

    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    public AABB getBoundingBoxForCulling() { return bb; }
    /**
     * A fixed true in this stub. Minecraft compares the distance with a limit taken from the box
     * size, scaled by 64 and the view scale.
     */
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public final float getEyeHeight(Pose pose) { return getDimensions(pose).eyeHeight(); }
    public double getEyeY() { return getY() + getEyeHeight(); }
    public Vec3 getRopeHoldPosition(float partialTick) { return getPosition(partialTick).add(0.0, getEyeHeight() * 0.7, 0.0); }
    public final Vec3 getEyePosition() { return new Vec3(getX(), getEyeY(), getZ()); }
    /** The first block along the view within the distance (its outline), or a miss at the end. */
    public net.minecraft.world.phys.HitResult pick(double distance, float partialTick, boolean fluides) {
        Vec3 yeux = getEyePosition(partialTick);
        return level().clip(new net.minecraft.world.level.ClipContext(yeux, yeux.add(getViewVector(partialTick).scale(distance)),
                net.minecraft.world.level.ClipContext.Block.OUTLINE,
                fluides ? net.minecraft.world.level.ClipContext.Fluid.ANY : net.minecraft.world.level.ClipContext.Fluid.NONE, this));
    }

    public final Vec3 getEyePosition(float partialTick) { return getPosition(partialTick).add(0.0, getEyeHeight(), 0.0); }
    public Pose getPose() { return pose; }
    public void setPose(Pose pose) {
        this.pose = pose;
        refreshDimensions();
    }
    /** The size for the pose, as EntityEvent.Size listeners leave it. */
    public void refreshDimensions() {
        EntityDimensions before = dimensions;
        dimensions = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.entity.EntityEvent.Size(this, getDimensions(pose))).getNewSize();
        this.bb = makeBoundingBox();
        if (dimensions.width() < before.width()) return;
        fudgePositionAfterSizeChange(before);
    }
    /**
     * A fixed false in this stub, so a grown box stays where it is. Minecraft searches nearby for
     * a free position and moves the entity there.
     */
    protected boolean fudgePositionAfterSizeChange(EntityDimensions before) { return false; }
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
        return new Vec3(0.0, type.passengerHeight(Math.max(0, passengers.indexOf(passenger)), dimensions), 0.0);
    }

    // ---- state flags ----

    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }

    /** Whether the entity is written with its chunk (not when removed, nor as a passenger). */
    public boolean shouldBeSaved() { return !isRemoved() && !isPassenger(); }
    public boolean isAddedToLevel() { return addedToLevel; }
    /** Joining a level: the size is worked out again (a subclass may size itself by its own state). */
    public void onAddedToLevel() {
        addedToLevel = true;
        refreshDimensions();
    }
    /** Leaving a level (a removal, an unload, a change of level). */
    public void onRemovedFromLevel() { addedToLevel = false; }
    public final void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }

    /** Marks the entity removed, lets its passengers off and takes it out of its level. */
    public void remove(RemovalReason reason) { setRemoved(reason); }

    public final void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (removalReason.shouldDestroy()) stopRiding();
        ejectPassengers();
        level.removeEntityFromLevel(this);
    }

    public boolean is(Entity other) { return this == other; }
    public boolean isMultipartEntity() { return false; }
    @Nullable
    public net.neoforged.neoforge.entity.PartEntity<?>[] getParts() { return null; }
    @Nullable
    protected SoundEvent getSwimSound() { return null; }

    public boolean isSpectator() { return false; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSteppingCarefully() { return isShiftKeyDown(); }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    /**
     * Minecraft reads swimming from a synced flag set apart from the pose; this stub derives it
     * from the SWIMMING pose alone.
     */
    public boolean isSwimming() { return pose == Pose.SWIMMING; }
    public boolean isInvisible() { return invisible; }
    public void setGlowingTag(boolean glowing) { this.glowing = glowing; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isInvisibleTo(Player player) { return !player.isSpectator() && isInvisible(); }
    public boolean isSilent() { return silent; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public boolean isInvulnerable() { return invulnerable; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft also lets a creative player's damage through the invulnerable flag; this stub
        // does not check the source's player.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                || fireImmune() && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE);
    }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isPickable() { return false; }
    public float getPickRadius() { return 0.0F; }
    public boolean canBeHitByProjectile() { return isAlive() && isPickable(); }
    public boolean isPushable() { return false; }
    public boolean canBeCollidedWith() { return false; }
    public boolean isPushedByFluid() { return true; }
    public boolean isPushedByFluid(FluidType type) { return isPushedByFluid(); }
    public boolean canSwimInFluidType(FluidType type) { return true; }
    /** Whether a box at the eyes (the width x 0.8 square, 1.0E-6 high) meets the collision shape of a suffocating block. */
    public boolean isInWall() {
        if (noPhysics || isSpectator()) return false;
        double h = getBbWidth() * 0.4;
        AABB eyes = new AABB(getX() - h, getEyeY() - 5.0E-7, getZ() - h, getX() + h, getEyeY() + 5.0E-7, getZ() + h);
        for (BlockPos p : BlockPos.betweenClosed((int) Math.floor(eyes.minX), (int) Math.floor(eyes.minY), (int) Math.floor(eyes.minZ),
                (int) Math.floor(eyes.maxX), (int) Math.floor(eyes.maxY), (int) Math.floor(eyes.maxZ))) {
            BlockState state = level.getBlockState(p);
            if (!state.isAir() && state.isSuffocating(level, p))
                for (AABB b : state.getCollisionShape(level, p).toAabbs()) if (b.move(p).intersects(eyes)) return true;
        }
        return false;
    }

    // ---- fluids (no fluid simulation: asks the level for the fluid at the entity's blocks) ----

    public boolean isInWater() { return isInFluid(net.minecraft.tags.FluidTags.WATER, blockPosition); }
    public boolean isUnderWater() { return isEyeInFluid(net.minecraft.tags.FluidTags.WATER); }
    /**
     * Minecraft also counts a bubble column here; this stub gives the same answer as isInWater.
     */
    public boolean isInWaterOrBubble() { return isInWater(); }
    public boolean isInLava() { return isInFluid(net.minecraft.tags.FluidTags.LAVA, blockPosition); }
    public boolean isInLiquid() { return isInWater() || isInLava(); }
    public boolean isEyeInFluid(TagKey<Fluid> fluid) { return isInFluid(fluid, BlockPos.containing(getX(), getEyeY(), getZ())); }
    /**
     * Minecraft returns how deep the entity stands in that fluid; this stub gives only 1.0 or 0.0
     * by the feet block.
     */
    public double getFluidHeight(TagKey<Fluid> fluid) { return isInFluid(fluid, blockPosition) ? 1.0 : 0.0; }
    private boolean isInFluid(TagKey<Fluid> fluid, BlockPos pos) { return level.getFluidState(pos).is(fluid); }
    public boolean isInFluidType() { return !level.getFluidState(blockPosition).isEmpty(); }
    /** Whether the entity is in a fluid whose type (and height there, 1 for a full block) pass the test. */
    public boolean isInFluidType(java.util.function.BiPredicate<FluidType, Double> predicate) {
        var fluid = level.getFluidState(blockPosition);
        return !fluid.isEmpty() && predicate.test(fluid.getFluidType(), 1.0);
    }
    /** Whether the box (shrunk by 0.001) reaches into that fluid type's height in a block it overlaps. */
    public boolean isInFluidType(FluidType fluidType) { return getFluidTypeHeight(fluidType) > 0.0; }
    public boolean isEyeInFluidType(FluidType fluidType) {
        return level.getFluidState(BlockPos.containing(getX(), getEyeY(), getZ())).getFluidType() == fluidType;
    }
    /** How high that fluid type stands over the bottom of the box (shrunk by 0.001), in the blocks the box overlaps (0: not in it). */
    public double getFluidTypeHeight(FluidType fluidType) {
        AABB box = bb.deflate(0.001);
        double height = 0.0;
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ), BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            var fluid = level.getFluidState(p);
            if (fluid.getFluidType() == fluidType) height = Math.max(height, p.getY() + fluid.getHeight(level, p) - box.minY);
        }
        return height;
    }
    public boolean canDrownInFluidType(FluidType fluidType) { return true; }

    // ---- fire, frost, air ----

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { this.remainingFireTicks = ticks; }
    public void clearFire() { setRemainingFireTicks(0); }
    public boolean isOnFire() { return !fireImmune() && remainingFireTicks > 0; }
    public void igniteForTicks(int ticks) { if (remainingFireTicks < ticks) setRemainingFireTicks(ticks); }
    public final void igniteForSeconds(float seconds) { igniteForTicks((int) Math.floor(seconds * 20.0F)); }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }
    public boolean isFullyFrozen() { return ticksFrozen > 0 && ticksFrozen >= getTicksRequiredToFreeze(); }
    public boolean canFreeze() { return true; }
    public int getMaxAirSupply() { return 300; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { this.airSupply = air; }

    // ---- damage ----

    /** Entities in general take no damage; living ones override this. */
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source)) return false;
        return false;
    }

    public void handleEntityEvent(byte id) {}

    // ---- riding ----

    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false); }

    public boolean startRiding(Entity vehicle, boolean force) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        for (Entity v = vehicle.vehicle; v != null; v = v.vehicle) if (v == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (!net.neoforged.neoforge.event.EventHooks.canMountEntity(this, vehicle, true)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null && !isRemoved() && !net.neoforged.neoforge.event.EventHooks.canMountEntity(this, vehicle, false)) return;
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    public void ejectPassengers() {
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
    }

    /**
     * Minecraft, on the server, puts a player passenger first when the first passenger is not a
     * player; this stub always appends, so the order is simply that of mounting.
     */
    protected void addPassenger(Entity passenger) {
        if (passenger.getVehicle() != this) throw new IllegalStateException("Use x.startRiding(y), not y.addPassenger(x)");
        passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }

    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }

    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    @Nullable
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity e) { return passengers.contains(e); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    @Nullable
    public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }
    public Stream<Entity> getPassengersAndSelf() {
        return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::getPassengersAndSelf));
    }
    @Nullable
    public LivingEntity getControllingPassenger() { return null; }
    public boolean shouldRiderSit() { return true; }

    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }

    protected void positionRider(Entity passenger, MoveFunction move) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        move.accept(passenger, at.x, at.y, at.z);
    }

    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position().add(getPassengerAttachmentPoint(passenger, getDimensions(pose), 1.0F));
    }

    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(getX(), getBoundingBox().maxY, getZ());
    }

    // ---- interaction ----

    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public void playerTouch(Player player) {}

    @Nullable
    public ItemStack getPickResult() { return null; }

    @Nullable
    public ItemEntity spawnAtLocation(ItemLike item) { return spawnAtLocation(new ItemStack(item), 0.0F); }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0.0F); }

    /** Drops a stack as an item entity at this entity's feet (raised by yOffset). */
    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        item.setDefaultPickUpDelay();
        if (capturedDrops != null) capturedDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    /** While a list is set, spawnAtLocation puts its item entities there instead of in the level. */
    @Nullable
    public java.util.Collection<ItemEntity> captureDrops(@Nullable java.util.Collection<ItemEntity> drops) {
        java.util.Collection<ItemEntity> old = capturedDrops;
        capturedDrops = drops;
        return old;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (!silent) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public void playSound(SoundEvent sound) { playSound(sound, 1.0F, 1.0F); }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }
    public void makeSound(@Nullable SoundEvent sound) { if (sound != null) playSound(sound); }
    protected Component getTypeName() { return type.getDescription(); }

    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event) {
        level.gameEvent(this, event, position);
    }

    public void startSeenByPlayer(ServerPlayer player) {}
    public void stopSeenByPlayer(ServerPlayer player) {}

    // ---- distances ----

    public float distanceTo(Entity e) { return (float) Math.sqrt(distanceToSqr(e)); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(x, y, z); }
    public double distanceToSqr(Entity e) { return distanceToSqr(e.position()); }
    public double distanceToSqr(Vec3 v) { return position.distanceToSqr(v); }

    // ---- ticking ----

    public void tick() { baseTick(); }

    /** The entity's own per-tick upkeep (the level counts tickCount and keeps the old position); a passenger is put back on its seat, off the ground. */
    public void baseTick() {
        if (remainingFireTicks > 0 && !level.isClientSide()) {
            if (isInWaterOrBubble()) {
                clearFire();
            } else if (fireImmune()) {
                remainingFireTicks = Math.max(0, remainingFireTicks - 4);
            } else {
                if (remainingFireTicks % 20 == 0 && !isInLava()) hurt(damageSources().onFire(), 1.0F);
                remainingFireTicks--;
            }
        }
        if (invulnerableTime > 0) invulnerableTime--;
        if (vehicle != null) {
            setDeltaMovement(Vec3.ZERO);
            setOnGround(false);
            if (!vehicle.isRemoved()) vehicle.positionRider(this);
        }
    }

    // ---- saving ----

    /** Writes the entity in the vanilla layout (Pos, Motion, Rotation lists; UUID; CustomName as JSON...). */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", doubles(getX(), getY(), getZ()));
        tag.put("Motion", doubles(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        net.minecraft.nbt.ListTag rotation = new net.minecraft.nbt.ListTag();
        rotation.add(net.minecraft.nbt.FloatTag.valueOf(yRot));
        rotation.add(net.minecraft.nbt.FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putFloat("FallDistance", fallDistance);
        tag.putShort("Fire", (short) remainingFireTicks);
        tag.putShort("Air", (short) airSupply);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (customName != null) tag.putString("CustomName", Component.Serializer.toJson(customName, registryAccess()));
        if (customNameVisible) tag.putBoolean("CustomNameVisible", true);
        if (silent) tag.putBoolean("Silent", true);
        if (noGravity) tag.putBoolean("NoGravity", true);
        if (glowing) tag.putBoolean("Glowing", true);
        if (ticksFrozen > 0) tag.putInt("TicksFrozen", ticksFrozen);
        if (!tags.isEmpty()) {
            net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
            for (String t : tags) list.add(net.minecraft.nbt.StringTag.valueOf(t));
            tag.put("Tags", list);
        }
        if (!persistentData.isEmpty()) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }

    private static net.minecraft.nbt.ListTag doubles(double... values) {
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (double v : values) list.add(net.minecraft.nbt.DoubleTag.valueOf(v));
        return list;
    }

    public boolean save(CompoundTag tag) {
        String id = getEncodeId();
        if (id == null || isRemoved() && !removalReason.shouldSave() || isPassenger()) return false;
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    /** Reads what saveWithoutId wrote (keys that are absent leave the value as it is). */
    public void load(CompoundTag tag) {
        net.minecraft.nbt.ListTag pos = tag.getList("Pos", 6);
        net.minecraft.nbt.ListTag motion = tag.getList("Motion", 6);
        net.minecraft.nbt.ListTag rotation = tag.getList("Rotation", 5);
        if (motion.size() == 3) setDeltaMovement(motion.getDouble(0), motion.getDouble(1), motion.getDouble(2));
        if (pos.size() == 3) setPos(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2));
        if (rotation.size() == 2) {
            setYRot((float) rotation.getDouble(0));
            setXRot((float) rotation.getDouble(1));
            setYHeadRot(getYRot());
            setYBodyRot(getYRot());
        }
        setOldPosAndRot();
        fallDistance = tag.getFloat("FallDistance");
        remainingFireTicks = tag.getShort("Fire");
        if (tag.contains("Air")) airSupply = tag.getShort("Air");
        onGround = tag.getBoolean("OnGround");
        invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        if (tag.contains("CustomName", 8)) customName = Component.Serializer.fromJson(tag.getString("CustomName"), registryAccess());
        customNameVisible = tag.getBoolean("CustomNameVisible");
        silent = tag.getBoolean("Silent");
        noGravity = tag.getBoolean("NoGravity");
        glowing = tag.getBoolean("Glowing");
        ticksFrozen = tag.getInt("TicksFrozen");
        if (tag.contains("Tags", 9)) {
            tags.clear();
            net.minecraft.nbt.ListTag list = tag.getList("Tags", 8);
            for (int i = 0; i < list.size(); i++) tags.add(list.getString(i));
        }
        if (tag.contains("NeoForgeData", 10)) {
            CompoundTag data = tag.getCompound("NeoForgeData");
            for (String k : data.getAllKeys()) persistentData.put(k, data.get(k).copy());
        }
        readAdditionalSaveData(tag);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY() + ", z=" + getZ() + "]";
    }

    /** Places a passenger: called with the passenger and the position worked out for it. */
    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    /** Why an entity left its level; destroyed entities are not saved. */
    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }
}
