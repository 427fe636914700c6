// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A kind of block: its behaviour, its properties and the states they give. */
public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    /** Every state made so far, by id (the id is the order of first use). */
    private static final List<BlockState> STATES_BY_ID = new CopyOnWriteArrayList<>();
    private static final Map<BlockState, Integer> ID_BY_STATE = new java.util.concurrent.ConcurrentHashMap<>();

    private final Holder.Reference<Block> builtInRegistryHolder = BuiltInRegistries.BLOCK.createIntrusiveHolder(this);
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private String descriptionId;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() { return CODEC; }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) { this.defaultBlockState = state; }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    /** A box in sixteenths of a block. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** True when the shape fills the whole cell. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        // Checks bounds and summed box volume, not Minecraft's cached comparison with a full cube.
        if (shape.isEmpty()) return false;
        AABB b = shape.bounds();
        if (b.minX > 0 || b.minY > 0 || b.minZ > 0 || b.maxX < 1 || b.maxY < 1 || b.maxZ < 1) return false;
        double volume = 0;
        for (AABB a : shape.toAabbs()) volume += (a.maxX - a.minX) * (a.maxY - a.minY) * (a.maxZ - a.minZ);
        return volume >= 1.0 - 1.0E-7;
    }

    public static int getId(BlockState state) {
        if (state == null) return 0;
        // Ids are handed out on first request, so they depend on call order, and 0 is not always
        // air, unlike Minecraft's ids fixed by registration order.
        return ID_BY_STATE.computeIfAbsent(state, s -> {
            synchronized (STATES_BY_ID) {
                STATES_BY_ID.add(s);
                return STATES_BY_ID.size() - 1;
            }
        });
    }

    public static BlockState stateById(int id) {
        if (id >= 0 && id < STATES_BY_ID.size()) return STATES_BY_ID.get(id);
        return Blocks.AIR.defaultBlockState();
    }

    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction direction) {
        BlockState state = level.getBlockState(pos);
        // Minecraft asks only for a face sturdy at its centre; this also accepts any solid state
        // with a collision shape.
        return state.isFaceSturdy(level, pos, direction) || (state.isSolid() && !state.getCollisionShape(level, pos).isEmpty());
    }

    public static boolean shouldRenderFace(BlockState state, BlockGetter level, BlockPos pos, Direction direction, BlockPos neighborPos) {
        BlockState other = level.getBlockState(neighborPos);
        if (state.skipRendering(other, direction)) return false;
        // Simpler than Minecraft, which compares the shapes of the two faces that touch.
        return !other.canOcclude() || !other.isSolidRender(level, neighborPos);
    }

    /** What the block drops: its loot table's roll when the data packs hold one, else its own item. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity, Entity entity, ItemStack tool) {
        Block block = state.getBlock();
        if (block.properties().noLootTable || state.isAir()) return new ArrayList<>();
        LootTable table = level.getServer().reloadableRegistries().getLootTable(block.getLootTable());
        if (table != LootTable.EMPTY) {
            var params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_STATE, state)
                    .withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.TOOL, tool);
            if (entity != null) params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.THIS_ENTITY, entity);
            if (blockEntity != null) params.withParameter(net.minecraft.world.level.storage.loot.parameters.LootContextParams.BLOCK_ENTITY, blockEntity);
            return table.getRandomItems(params.create(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.BLOCK));
        }
        // Minecraft always uses the loot table; falling back to the block's own item happens only
        // in this stub.
        Block from = block.properties().dropsLike != null ? block.properties().dropsLike : block;
        Item it = from.asItem();
        List<ItemStack> out = new ArrayList<>();
        if (it != Items.AIR) out.add(new ItemStack(it));
        return out;
    }

    /** Lifts the entities standing inside the new block's shape onto its top; gives the new state. */
    public static BlockState pushEntitiesUp(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos) {
        // oldState is ignored; Minecraft lifts only entities inside the part of the shape that is
        // new.
        VoxelShape shape = newState.getCollisionShape(level, pos);
        if (shape.isEmpty()) return newState;
        double top = pos.getY() + shape.bounds().maxY;
        AABB cell = new AABB(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, top, pos.getZ() + 1);
        for (Entity e : level.getEntities((Entity) null, cell)) {
            if (e.getY() < top) e.teleportTo(e.getX(), top + 0.001, e.getZ());
        }
        return newState;
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            for (ItemStack stack : getDrops(state, server, pos, null)) popResource(level, pos, stack);
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also checks the doTileDrops rule and scatters the item at random near the
        // centre.
        if (level.isClientSide || stack.isEmpty()) return;
        ItemEntity e = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        e.setDefaultPickUpDelay();
        level.addFreshEntity(e);
    }

    public Holder.Reference<Block> builtInRegistryHolder() { return builtInRegistryHolder; }

    @Override
    public Item asItem() {
        if (item == null) {
            // Matches the item by the block's id, where Minecraft uses its block-to-item map, so
            // an item under another id gives air.
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
            Item found = id == null ? null : BuiltInRegistries.ITEM.get(id);
            if (found == null || found == Items.AIR) return Items.AIR;
            item = found;
        }
        return item;
    }

    public String getDescriptionId() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
            descriptionId = id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return descriptionId;
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public MapColor defaultMapColor() { return getMapColor(defaultBlockState()); }

    public float getExplosionResistance() { return explosionResistance; }

    public float getFriction() { return friction; }

    public SoundType getSoundType(BlockState state) { return soundType; }

    /** blocks/<id>; a block that drops like another reads that one's table. */
    public ResourceKey<LootTable> getLootTable() {
        if (properties().dropsLike != null) return properties().dropsLike.getLootTable();
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        if (id == null) id = ResourceLocation.withDefaultNamespace("empty");
        return ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE, id.withPrefix("blocks/"));
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) { return defaultBlockState(); }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0F, entity.damageSources().fall());
    }

    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        entity.setDeltaMovement(entity.getDeltaMovement().multiply(1.0, 0.0, 1.0));
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    /**
     * Minecraft also spawns break particles and sends a game event here.
     */
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) { return state; }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity, ItemStack tool) {
        // Minecraft also awards the mined statistic and adds hunger exhaustion.
        if (level instanceof ServerLevel server) {
            for (ItemStack stack : getDrops(state, server, pos, blockEntity, player, tool)) popResource(level, pos, stack);
        }
    }

    /** Called when a player breaks the block; removes it (replaced by the fluid it held). */
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        playerWillDestroy(level, pos, state, player);
        return level.setBlock(pos, fluid.createLegacyBlock(), level.isClientSide ? UPDATE_ALL_IMMEDIATE : UPDATE_ALL);
    }

    /** Whether the fluid at fluidPos keeps this block watered (farmland): water does. */
    public boolean canBeHydrated(BlockState state, BlockGetter level, BlockPos pos, FluidState fluid, BlockPos fluidPos) {
        return fluid.is(net.minecraft.tags.FluidTags.WATER);
    }

    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
    }

    /** The path type mobs see here; null lets the plain rules decide. */
    public net.minecraft.world.level.pathfinder.PathType getBlockPathType(BlockState state, BlockGetter level, BlockPos pos, net.minecraft.world.entity.Mob mob) {
        return null;
    }

    /** Marks a bed as taken or free. */
    public void setBedOccupied(BlockState state, Level level, BlockPos pos, LivingEntity sleeper, boolean occupied) {
        if (state.hasProperty(BedBlock.OCCUPIED)) level.setBlock(pos, state.setValue(BedBlock.OCCUPIED, occupied), UPDATE_ALL);
    }

    /** Whether a living entity climbs it: by default, a block in minecraft:climbable. */
    public boolean isLadder(BlockState state, LevelReader level, BlockPos pos, LivingEntity entity) { return state.is(net.minecraft.tags.BlockTags.CLIMBABLE); }

    public boolean isBed(BlockState state, BlockGetter level, BlockPos pos, LivingEntity sleeper) { return this instanceof BedBlock; }

    /**
     * NeoForge reads the FACING property; this stub always gives north.
     */
    public Direction getBedDirection(BlockState state, LevelReader level, BlockPos pos) { return Direction.NORTH; }

    @Override
    public String toString() { return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}"; }
}
