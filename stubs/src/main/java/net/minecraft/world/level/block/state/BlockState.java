// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** One state of a block: the block and a value for each of its properties. Equal states are one object. */
public class BlockState {
    /** A state from data, by its block's "Name": that block's default state with the values of its "Properties" (written by its name alone). */
    public static final com.mojang.serialization.Codec<BlockState> CODEC = com.mojang.serialization.codecs.RecordCodecBuilder.create(i -> i.group(
            com.mojang.serialization.Codec.STRING.fieldOf("Name").forGetter(state -> String.valueOf(net.minecraft.core.registries.BuiltInRegistries.BLOCK.getKey(state.getBlock()))),
            com.mojang.serialization.Codec.unboundedMap(com.mojang.serialization.Codec.STRING, com.mojang.serialization.Codec.STRING)
                    .optionalFieldOf("Properties", Map.of()).forGetter(state -> Map.of())
    ).apply(i, (name, properties) -> {
        // Encoding in this stub always writes an empty Properties map, where the game writes each
        // property's value by name, so a state that is written and read back returns as its
        // block's default state.
        BlockState state = net.minecraft.core.registries.BuiltInRegistries.BLOCK.get(net.minecraft.resources.ResourceLocation.parse(name)).defaultBlockState();
        for (Property<?> p : state.getProperties()) if (properties.containsKey(p.getName())) state = withValue(state, p, properties.get(p.getName()));
        return state;
    }));

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> p, String text) {
        return p.getValue(text).map(v -> state.setValue(p, v)).orElse(state);
    }

    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return owner.builtInRegistryHolder().is(tag); }

    public boolean is(Holder<Block> block) { return block.value() == owner; }

    public boolean isAir() { return owner.properties().isAir; }

    // ---- properties ----

    public Collection<Property<?>> getProperties() { return values.keySet(); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Comparable<?> old = values.get(property);
        if (old == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (old.equals(value)) return this;
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> m = new java.util.LinkedHashMap<>(values);
        m.put(property, value);
        return definition.state(m);
    }

    public <T extends Comparable<T>> BlockState cycle(Property<T> property) {
        T current = getValue(property);
        Iterator<T> it = property.getPossibleValues().iterator();
        T first = null;
        while (it.hasNext()) {
            T v = it.next();
            if (first == null) first = v;
            if (v.equals(current)) return setValue(property, it.hasNext() ? it.next() : first);
        }
        return this;
    }

    // ---- what the block says about this state ----

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public boolean canBeReplaced() { return owner.properties().replaceable; }

    public boolean liquid() { return owner.properties().liquid; }

    public boolean isSolid() {
        BlockBehaviour.Properties p = owner.properties();
        // The game works this out from the size of the collision shape's bounds, unless the block
        // is forced solid or not solid; this stub goes by the block's flags alone, so a thin block
        // that has collision still counts as solid.
        return p.forceSolidOn || (p.hasCollision && !p.replaceable && !p.liquid && !p.isAir);
    }

    public boolean blocksMotion() { return owner.properties().hasCollision && isSolid(); }

    public boolean canOcclude() { return owner.properties().canOcclude; }

    public boolean requiresCorrectToolForDrops() { return owner.properties().requiresCorrectToolForDrops; }

    public PushReaction getPistonPushReaction() { return owner.properties().pushReaction; }

    public SoundType getSoundType() { return owner.getSoundType(this); }

    public int getLightEmission() { return owner.properties().lightEmission.applyAsInt(this); }

    public int getLightEmission(BlockGetter level, BlockPos pos) { return getLightEmission(); }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }

    /**
     * A hit's (a tick's) share of the break: the held item's speed on the block over its hardness, over 30 with the right
     * tool (or none needed), else over 100, times the player's block break speed.
     */
    public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
        float speed = getDestroySpeed(level, pos);
        // Unlike the game, whose player destroy speed also applies efficiency, haste, mining
        // fatigue and the slowdowns for being underwater or off the ground, this stub multiplies
        // only the held item's speed by the break speed attribute.
        return speed < 0.0F ? 0.0F : speed == 0.0F ? 1.0F
                : player.getMainHandItem().getDestroySpeed(this) * (float) player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_BREAK_SPEED)
                        / speed / (player.hasCorrectToolForDrops(this) ? 30.0F : 100.0F);
    }

    public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.getMapColor(this); }

    public RenderShape getRenderShape() { return owner.getRenderShape(this); }

    public boolean hasBlockEntity() { return owner instanceof EntityBlock; }

    public boolean isRandomlyTicking() { return owner.isRandomlyTicking(this); }

    public Vec3 getOffset(BlockGetter level, BlockPos pos) {
        BlockBehaviour.OffsetType type = owner.properties().offsetType;
        if (type == BlockBehaviour.OffsetType.NONE) return Vec3.ZERO;
        long seed = (long) (pos.getX() * 3129871) ^ (long) pos.getZ() * 116129781L;
        seed = seed * seed * 42317861L + seed * 11L;
        double dx = (((seed >> 16) & 15L) / 15.0F - 0.5) * 0.5;
        double dz = (((seed >> 24) & 15L) / 15.0F - 0.5) * 0.5;
        double dy = type == BlockBehaviour.OffsetType.XYZ ? (((seed >> 20) & 15L) / 15.0F - 1.0) * 0.2 : 0.0;
        return new Vec3(dx, dy, dz);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return getShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) { return owner.getShape(this, level, pos, context); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return getCollisionShape(level, pos, CollisionContext.empty()); }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    public VoxelShape getVisualShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getVisualShape(this, level, pos, context);
    }

    public VoxelShape getBlockSupportShape(BlockGetter level, BlockPos pos) { return owner.getBlockSupportShape(this, level, pos); }

    /** True when the collision shape is the whole cell. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        return Block.isShapeFullBlock(getCollisionShape(level, pos));
    }

    public boolean isSolidRender(BlockGetter level, BlockPos pos) {
        return canOcclude() && Block.isShapeFullBlock(getShape(level, pos));
    }

    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction direction) {
        // The direction is ignored in this stub, which needs the whole support shape to be a full
        // cube; the game tests only the face toward that direction, so a bottom slab's lower face
        // is sturdy there but not here.
        return Block.isShapeFullBlock(getBlockSupportShape(level, pos));
    }

    public boolean isSuffocating(BlockGetter level, BlockPos pos) { return owner.properties().isSuffocating.test(this, level, pos); }

    public boolean isViewBlocking(BlockGetter level, BlockPos pos) { return owner.properties().isViewBlocking.test(this, level, pos); }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) { return owner.properties().isRedstoneConductor.test(this, level, pos); }

    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
        return owner.properties().isValidSpawn.test(this, level, pos, type);
    }

    public int getLightBlock(BlockGetter level, BlockPos pos) { return owner.getLightBlock(this, level, pos); }

    public boolean propagatesSkylightDown(BlockGetter level, BlockPos pos) { return owner.propagatesSkylightDown(this, level, pos); }

    public boolean skipRendering(BlockState adjacent, Direction direction) { return owner.skipRendering(this, adjacent, direction); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public boolean canBeHydrated(BlockGetter level, BlockPos pos, FluidState fluid, BlockPos fluidPos) {
        return owner.canBeHydrated(this, level, pos, fluid, fluidPos);
    }

    public boolean isLadder(LevelReader level, BlockPos pos, LivingEntity entity) { return owner.isLadder(this, level, pos, entity); }

    public float getFriction(LevelReader level, BlockPos pos, Entity entity) { return owner.getFriction(); }

    public BlockState rotate(Rotation rotation) { return owner.rotate(this, rotation); }

    public BlockState mirror(Mirror mirror) { return owner.mirror(this, mirror); }

    public BlockState updateShape(Direction direction, BlockState neighbor, net.minecraft.world.level.LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return owner.updateShape(this, direction, neighbor, level, pos, neighborPos);
    }

    // ---- actions ----

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return owner.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public ItemInteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return owner.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(this, level, pos, direction); }

    public int getDirectSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getDirectSignal(this, level, pos, direction); }

    public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) { owner.randomTick(this, level, pos, random); }

    public void entityInside(Level level, BlockPos pos, Entity entity) { owner.entityInside(this, level, pos, entity); }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighbor, neighborPos, movedByPiston);
    }

    public void onPlace(Level level, BlockPos pos, BlockState old, boolean movedByPiston) { owner.onPlace(this, level, pos, old, movedByPiston); }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) { owner.onRemove(this, level, pos, newState, movedByPiston); }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) { return property.getName((T) value); }

    @Override
    public String toString() {
        // The game puts the block's registry name inside the braces, while this stub puts its
        // description id there.
        StringBuilder b = new StringBuilder("Block{").append(owner.getDescriptionId()).append('}');
        if (!values.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<Property<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) b.append(',');
                first = false;
                b.append(e.getKey().getName()).append('=').append(valueName(e.getKey(), e.getValue()));
            }
            b.append(']');
        }
        return b.toString();
    }
}
