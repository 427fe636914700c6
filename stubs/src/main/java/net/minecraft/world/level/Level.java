// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.ticks.LevelTicks;
import net.neoforged.neoforge.attachment.IAttachmentHolder;

/**
 * A level: its chunks (made when first needed), its block entities and entities, its time and
 * weather. Block changes run the blocks' own placement, removal and shape-update code.
 */
public abstract class Level implements LevelAccessor, AutoCloseable, IAttachmentHolder {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
    protected final Map<UUID, Entity> entitiesByUuid = new ConcurrentHashMap<>();
    protected final Map<Integer, Entity> entitiesById = new ConcurrentHashMap<>();
    protected final LevelTicks<Block> blockTicks = new LevelTicks<>();
    protected final LevelTicks<Fluid> fluidTicks = new LevelTicks<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final WorldBorder worldBorder = new WorldBorder();
    private final AtomicLong subTickCount = new AtomicLong();
    private DamageSources damageSources;
    private final net.minecraft.world.level.GameRules gameRules = new net.minecraft.world.level.GameRules();
    private final net.minecraft.world.item.crafting.RecipeManager recipeManager = new net.minecraft.world.item.crafting.RecipeManager();
    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    /** While the server runs a player's use of an item on a block: each block that setBlock changes, in order (else null). */
    public List<BlockPos> capturedBlocks;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.registryAccess = registryAccess;
        this.isClientSide = isClientSide;
    }

    // ---- what it is ----

    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public DimensionType dimensionType() { return dimensionType; }

    @Override
    public RegistryAccess registryAccess() { return registryAccess; }

    @Override
    public boolean isClientSide() { return isClientSide; }

    @Override
    public RandomSource getRandom() { return random; }

    @Override
    public int getMinBuildHeight() { return dimensionType.minY(); }

    @Override
    public int getHeight() { return dimensionType.height(); }

    @Override
    public int getSeaLevel() { return 63; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public net.minecraft.world.level.GameRules getGameRules() { return gameRules; }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() { return recipeManager; }

    /** The level's chunks (the server level gives its chunk cache). */
    public abstract net.minecraft.world.level.chunk.ChunkSource getChunkSource();

    /** A world event (sound and particles for clients; nothing is heard or drawn here). */
    public void levelEvent(int type, BlockPos pos, int data) {
    }

    public void levelEvent(Player player, int type, BlockPos pos, int data) {
    }

    public DamageSources damageSources() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    /** The server of the level; none on the client side. */
    @Override
    public net.minecraft.server.MinecraftServer getServer() { return null; }

    /** The biome at a position; a level without a generator has one plain biome everywhere. */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) { return PLAIN_BIOME; }

    private static final Holder<Biome> PLAIN_BIOME = Holder.direct(new Biome(true, 0.8F, net.minecraft.world.level.biome.MobSpawnSettings.EMPTY));

    public boolean isInWorldBounds(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && pos.getX() >= -30000000 && pos.getZ() >= -30000000 && pos.getX() < 30000000 && pos.getZ() < 30000000;
    }

    // ---- time and weather ----

    @Override
    public long getGameTime() { return gameTime; }

    public long getDayTime() { return dayTime; }

    @Override
    public long nextSubTickCount() { return subTickCount.getAndIncrement(); }

    /**
     * Day here comes only from dayTime within the 24000-tick cycle, so 12000 is day and 13000 is
     * night; Minecraft instead uses the sky darkness and counts no day in a dimension with fixed
     * time.
     */
    public boolean isDay() { return dayTime % 24000L < 12300L; }

    public boolean isRaining() { return rainLevel > 0.2F; }

    public boolean isThundering() { return thunderLevel > 0.9F && isRaining(); }

    /** Rain falls here: it rains, the sky is open above and the biome has rain. */
    public boolean isRainingAt(BlockPos pos) {
        // Any biome with precipitation counts, even one where it would snow; Minecraft needs the
        // precipitation at that position to be rain and also checks the motion-blocking height
        // there.
        if (!isRaining() || !canSeeSky(pos)) return false;
        Biome b = getBiome(pos).value();
        return b.hasPrecipitation();
    }

    // ---- chunks ----

    /** The chunk at these chunk coordinates, made (and generated) when first needed. */
    public LevelChunk getChunk(int x, int z) {
        long key = net.minecraft.world.level.ChunkPos.asLong(x, z);
        LevelChunk c = chunks.get(key);
        if (c == null) {
            synchronized (chunks) {
                c = chunks.get(key);
                if (c == null) {
                    c = createChunk(x, z);
                    // A chunk asked for while it is itself being generated is seen empty, and not kept.
                    if (c == null) return new LevelChunk(this, new net.minecraft.world.level.ChunkPos(x, z));
                    chunks.put(key, c);
                    onChunkCreated(c);
                }
            }
        }
        return c;
    }

    /** Makes the chunk (empty here; a server level fills it with its generator); null while that chunk is being made. */
    protected LevelChunk createChunk(int x, int z) { return new LevelChunk(this, new net.minecraft.world.level.ChunkPos(x, z)); }

    protected void onChunkCreated(LevelChunk chunk) {
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        // The requested status is not used here; any chunk returned is this level's full
        // LevelChunk, made on demand when load is set.
        if (!load && !hasChunk(x, z)) return null;
        return getChunk(x, z);
    }

    @Override
    public boolean hasChunk(int x, int z) { return chunks.containsKey(net.minecraft.world.level.ChunkPos.asLong(x, z)); }

    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }

    public boolean isLoaded(BlockPos pos) { return isInWorldBounds(pos) && hasChunkAt(pos); }

    public Collection<LevelChunk> loadedChunks() { return chunks.values(); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Fluids.EMPTY.defaultFluidState();
        return getChunkAt(pos).getFluidState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        if (!isOutsideBuildHeight(blockEntity.getBlockPos())) getChunkAt(blockEntity.getBlockPos()).addAndRegisterBlockEntity(blockEntity);
    }

    public void removeBlockEntity(BlockPos pos) {
        if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos.immutable());
    }

    /**
     * Stores the state; then, as the flags ask, tells the neighbours (UPDATE_NEIGHBORS) and lets
     * them update their shape (unless UPDATE_KNOWN_SHAPE).
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos p = pos.immutable();
        int captured = capturedBlocks == null ? 0 : capturedBlocks.size();
        BlockState old = getChunkAt(p).setBlockState(p, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        // Noted before what its own placing changed.
        if (capturedBlocks != null) capturedBlocks.add(captured, p);
        // Only neighbour and shape updates are done here: UPDATE_CLIENTS is not read,
        // sendBlockUpdated is not called, and there are no lighting or comparator updates, all of
        // which Minecraft's setBlock performs.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(p, old.getBlock());
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int f = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                BlockState ns = getBlockState(n);
                if (ns.isAir()) continue;
                BlockState updated = ns.updateShape(d.getOpposite(), state, this, n, p);
                if (updated != ns) {
                    if (updated.isAir()) destroyBlock(n, (f & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft - 1);
                    else setBlock(n, updated, f, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursionLeft) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && this instanceof net.minecraft.server.level.ServerLevel server) {
            BlockEntity be = state.hasBlockEntity() ? getBlockEntity(pos) : null;
            // Only the drops are spawned; Minecraft's drop path also calls the state's
            // spawnAfterBreak, which is skipped here.
            for (ItemStack s : Block.getDrops(state, server, pos, be, entity, ItemStack.EMPTY)) Block.popResource(this, pos, s);
        }
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
    }

    /** Tells the six neighbours that the block at pos changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        // Neighbours are told at once, in Direction.values() order and with no depth limit;
        // Minecraft queues these updates through its neighbour updater in west, east, down, up,
        // north, south order, and NeoForge first posts its neighbour-notify event, which is not
        // posted here.
        for (Direction d : Direction.values()) {
            BlockPos n = pos.relative(d);
            getBlockState(n).handleNeighborChanged(this, n, changed, pos, false);
        }
    }

    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    @Override
    public LevelTicks<Block> getBlockTicks() { return blockTicks; }

    @Override
    public LevelTicks<Fluid> getFluidTicks() { return fluidTicks; }

    /**
     * A simple explosion: the weaker blocks in its radius (unless NONE) and the entities near it,
     * as the Detonate event leaves them, are broken and hurt.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return explode(source, x, y, z, radius, false, interaction);
    }

    /**
     * The fire flag is ignored, and NeoForge's explosion Start event is not posted, so nothing can
     * cancel the explosion before it breaks blocks.
     */
    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(new net.minecraft.world.phys.Vec3(x, y, z));
        if (isClientSide) return explosion;
        int r = (int) Math.ceil(radius);
        java.util.List<BlockPos> blocks = new java.util.ArrayList<>();
        if (interaction != ExplosionInteraction.NONE) {
            BlockPos c = BlockPos.containing(x, y, z);
            for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
                double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (dist > radius) continue;
                BlockPos p = c.offset(dx, dy, dz);
                BlockState s = getBlockState(p);
                float strength = (float) (radius * (1.0 - dist / radius)) * 1.3F;
                // Blocks are picked by distance and resistance alone, with no rays cast, so a
                // block shielded by stronger ones still breaks, unlike Minecraft.
                if (!s.isAir() && (s.getBlock().getExplosionResistance() + 0.3F) * 0.3F < strength && s.getDestroySpeed(this, p) >= 0.0F) blocks.add(p);
            }
        }
        net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(x - radius * 2, y - radius * 2, z - radius * 2, x + radius * 2, y + radius * 2, z + radius * 2);
        java.util.List<Entity> entities = new java.util.ArrayList<>(getEntities(source, area));
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ExplosionEvent.Detonate(this, explosion, blocks, entities));
        for (BlockPos p : blocks) destroyBlock(p, true, source);
        for (Entity e : entities) {
            double d = Math.sqrt(e.distanceToSqr(x, y, z)) / (radius * 2.0);
            // Damage here falls linearly with distance and ignores cover, and no knockback is
            // given; Minecraft weighs the damage by how much of the entity the blast can see and
            // pushes entities away.
            if (d <= 1.0) e.hurt(damageSources().explosion(source, source), (float) ((1.0 - d) * 7.0 * radius * 2.0 + 1.0));
        }
        return explosion;
    }

    // ---- sounds and particles (nothing is heard or drawn) ----

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Entity entity, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player player, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSeededSound(Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
    }

    public void playSeededSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, long seed) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- entities ----

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (!isClientSide && net.neoforged.neoforge.common.NeoForge.EVENT_BUS
                .post(new net.neoforged.neoforge.event.entity.EntityJoinLevelEvent(entity, this, false)).isCanceled()) {
            return false;
        }
        entitiesByUuid.put(entity.getUUID(), entity);
        entitiesById.put(entity.getId(), entity);
        entity.onAddedToLevel();
        return true;
    }

    /** Takes an entity out of the level's lists. */
    public void removeEntityFromLevel(Entity entity) {
        boolean was = entitiesByUuid.remove(entity.getUUID(), entity);
        entitiesById.remove(entity.getId(), entity);
        if (was) entity.onRemovedFromLevel();
        if (was) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent(entity, this));
    }

    /** The entity with that id (a part of a multipart entity included). */
    public Entity getEntity(int id) {
        Entity e = entitiesById.get(id);
        if (e == null) {
            for (Entity whole : entitiesByUuid.values()) {
                if (!whole.isMultipartEntity() || whole.getParts() == null) continue;
                for (Entity part : whole.getParts()) if (part.getId() == id) return part;
            }
        }
        return e == null || e.isRemoved() ? null : e;
    }

    @Override
    public Iterable<Entity> entitiesForQueries() { return List.copyOf(entitiesByUuid.values()); }

    @Override
    public void close() {
        chunks.clear();
        entitiesByUuid.clear();
        entitiesById.clear();
    }

    /** How an explosion treats blocks. */
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }
}
