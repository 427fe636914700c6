// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * A level of the server. New chunks are filled by the level's generator; each tick runs the due
 * block ticks, random ticks, entities and block entities.
 */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource;
    private final long seed;
    private final RandomState randomState;
    private final StructureManager structureManager = new StructureManager();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager templateManager =
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager();
    private final GameRules gameRules;
    private final java.util.Set<Long> forcedChunks = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final java.util.Set<Long> generating = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private final Weather weather = new Weather();
    private BlockPos sharedSpawnPos;
    private float sharedSpawnAngle;
    private PoiManager poiManager;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator, long seed, GameRules gameRules) {
        super(dimension, type, server.registryAccess(), false);
        this.server = server;
        this.seed = seed;
        this.gameRules = gameRules;
        this.randomState = RandomState.create(seed);
        // The level's random source starts from the world seed, so its draws come out the same on each start.
        random.setSeed(seed);
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    @Override
    public ServerLevel getLevel() { return this; }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public long getSeed() { return seed; }

    @Override
    public ServerChunkCache getChunkSource() { return chunkSource; }

    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager getStructureManager() { return templateManager; }

    /** Tells the level a block changed without going through setBlock (no point of interest is kept here). */
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    /** Whether the player may change blocks here: inside the world border. */
    public boolean mayInteract(net.minecraft.world.entity.player.Player player, BlockPos pos) { return getWorldBorder().isWithinBounds(pos); }

    public boolean hasNearbyAlivePlayer(double x, double y, double z, double range) {
        for (ServerPlayer p : players()) {
            if (!p.isSpectator() && p.isAlive() && p.distanceToSqr(x, y, z) < range * range) return true;
        }
        return false;
    }

    public RandomState randomState() { return randomState; }

    public StructureManager structureManager() { return structureManager; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    @Override
    public GameRules getGameRules() { return gameRules; }

    @Override
    public RecipeManager getRecipeManager() { return server.getRecipeManager(); }

    public PotionBrewing potionBrewing() { return server.potionBrewing(); }

    public PoiManager getPoiManager() {
        if (poiManager == null) poiManager = new PoiManager();
        return poiManager;
    }

    @Override
    public int getSeaLevel() {
        ChunkGenerator g = chunkSource.getGenerator();
        return g != null ? g.getSeaLevel() : super.getSeaLevel();
    }

    public ServerLevelData getLevelData() { return weather; }

    public BlockPos getSharedSpawnPos() {
        // With no spawn set, it is computed once from the heightmap at block 0,0, unlike the game,
        // which reads it from the level data.
        if (sharedSpawnPos == null) {
            sharedSpawnPos = new BlockPos(0, getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0);
        }
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() { return sharedSpawnAngle; }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
        this.sharedSpawnAngle = angle;
    }

    public void setDayTime(long time) { this.dayTime = time; }

    /**
     * This does nothing in this stub, unlike the game, which sets the level's empty-time count
     * back to zero.
     */
    public void resetEmptyTime() {
    }

    /** The host counts its sleepers here to skip the night; the stand-in skips none. */
    public void updateSleepingPlayerList() {
    }

    /** Sets the weather: clear for clearTime ticks, or rain (and thunder) for weatherTime ticks. */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        weather.clearTime = clearTime;
        weather.rainTime = weatherTime;
        weather.thunderTime = weatherTime;
        weather.raining = raining;
        weather.thundering = thundering;
        // Rain and thunder levels jump straight to 0 or 1 here, unlike the game, which moves them
        // a small step each tick.
        rainLevel = raining ? 1.0F : 0.0F;
        thunderLevel = thundering ? 1.0F : 0.0F;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        ChunkGenerator g = chunkSource.getGenerator();
        // The biome comes straight from the generator's noise at the quarter-block position,
        // unlike the game, which reads the chunk's stored biomes through a fuzzed lookup.
        Holder<Biome> b = g == null || g.getBiomeSource() == null ? null
                : g.getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2, randomState.sampler());
        return b != null ? b : super.getBiome(pos);
    }

    // ---- chunks ----

    /** A new chunk, filled by the level's generator when it has one. */
    @Override
    protected LevelChunk createChunk(int x, int z) {
        ChunkGenerator generator = chunkSource.getGenerator();
        ChunkPos pos = new ChunkPos(x, z);
        if (generator == null) return new LevelChunk(this, pos);
        if (!generating.add(pos.toLong())) return null;
        try {
            ProtoChunk proto = new ProtoChunk(pos, UpgradeData.EMPTY, this, null, null);
            // Generation runs in one pass on this chunk alone, with no structure, biome or light
            // stages, unlike the game's staged pipeline.
            generator.fillFromNoise(Blender.empty(), randomState, structureManager, proto).join();
            WorldGenRegion region = new WorldGenRegion(this, proto);
            generator.buildSurface(region, structureManager, randomState, proto);
            generator.applyCarvers(region, seed, randomState, new net.minecraft.world.level.biome.BiomeManager(), structureManager, proto, GenerationStep.Carving.AIR);
            generator.applyBiomeDecoration(region, proto, structureManager);
            for (LevelChunkSection s : proto.getSections()) s.recalcBlockCounts();
            LevelChunk chunk = new LevelChunk(this, proto);
            region.spawnAfter = chunk;
            pendingRegions.add(region);
            return chunk;
        } finally {
            generating.remove(pos.toLong());
        }
    }

    private final List<WorldGenRegion> pendingRegions = new ArrayList<>();

    @Override
    protected void onChunkCreated(LevelChunk chunk) {
        List<WorldGenRegion> regions;
        synchronized (pendingRegions) {
            regions = new ArrayList<>(pendingRegions);
            pendingRegions.clear();
        }
        for (WorldGenRegion r : regions) {
            ChunkGenerator generator = chunkSource.getGenerator();
            generator.spawnOriginalMobs(r);
        }
        chunk.getBlockTicks().drainTo(blockTicks, gameTime);
        chunk.getFluidTicks().drainTo(fluidTicks, gameTime);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, this, true));
        for (net.minecraft.nbt.CompoundTag tag : chunk.takePendingEntities()) {
            net.minecraft.world.entity.EntityType.loadEntityRecursive(tag, this, e -> addFreshEntity(e) ? e : null);
        }
    }

    public it.unimi.dsi.fastutil.longs.LongSet getForcedChunks() {
        return new it.unimi.dsi.fastutil.longs.LongOpenHashSet(forcedChunks);
    }

    /** A forced chunk loads the chunks within 2 of it too (no chunk is unloaded here). */
    public boolean setChunkForced(int x, int z, boolean forced) {
        long key = ChunkPos.asLong(x, z);
        if (forced) {
            for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) getChunk(x + dx, z + dz);
            return forcedChunks.add(key);
        }
        return forcedChunks.remove(key);
    }

    /**
     * Any loaded chunk counts as entity-ticking here, unlike the game, which needs the chunk's
     * ticking level.
     */
    public boolean isPositionEntityTicking(BlockPos pos) { return hasChunkAt(pos); }

    // ---- entities ----

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entitiesByUuid.values()) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) if (filter.test(p)) out.add(p);
        return out;
    }

    public Entity getEntity(UUID id) {
        Entity e = entitiesByUuid.get(id);
        return e == null || e.isRemoved() ? null : e;
    }

    public Iterable<Entity> getAllEntities() { return entitiesForQueries(); }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesForQueries()) {
            T t = test.tryCast(e);
            if (t != null && !e.isRemoved() && filter.test(t)) out.add(t);
        }
        return out;
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        removeEntityFromLevel(player);
    }

    // ---- particles (nothing is drawn) ----

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // This sends nothing and returns 0, unlike the game, which returns how many players the
        // particles were sent to.
        return 0;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force, double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        // This is always false here, while the game returns whether the packet went to that
        // player.
        return false;
    }

    // ---- the tick ----

    /** Counts the weather down: a clear spell, then rain (and thunder) for a while, then clear again. */
    private void advanceWeatherCycle() {
        Weather w = weather;
        if (w.clearTime > 0) {
            w.clearTime--;
            w.thunderTime = w.thundering ? 0 : 1;
            w.rainTime = w.raining ? 0 : 1;
            w.thundering = false;
            w.raining = false;
        } else {
            if (w.thunderTime > 0) {
                if (--w.thunderTime == 0) w.thundering = !w.thundering;
            } else {
                w.thunderTime = w.thundering ? 3600 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
            if (w.rainTime > 0) {
                if (--w.rainTime == 0) w.raining = !w.raining;
            } else {
                w.rainTime = w.raining ? 12000 + random.nextInt(12000) : 12000 + random.nextInt(168000);
            }
        }
        rainLevel = w.raining ? 1.0F : 0.0F;
        thunderLevel = w.thundering ? 1.0F : 0.0F;
    }

    /** The chunks kept loaded around each player, in chunks. */
    private static final int PLAYER_CHUNK_RADIUS = 2;

    /** One game tick of the level (called by the server's loop). */
    public void tick(BooleanSupplier hasTime) {
        gameTime++;
        if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++;
        // The cycle runs in every dimension here, unlike the game, which runs it only where the
        // dimension has sky light.
        if (gameRules.getBoolean(GameRules.RULE_WEATHER_CYCLE)) advanceWeatherCycle();
        blockTicks.tick(gameTime, (pos, block) -> {
            BlockState s = getBlockState(pos);
            if (s.is(block)) s.tick(this, pos, random);
        });
        // Due fluid ticks are taken off the schedule and dropped, unlike the game, which ticks the
        // fluid state, so fluids never flow here.
        fluidTicks.tick(gameTime, (pos, fluid) -> {
        });
        for (ServerPlayer player : players()) {
            int cx = player.getBlockX() >> 4, cz = player.getBlockZ() >> 4;
            for (int dx = -PLAYER_CHUNK_RADIUS; dx <= PLAYER_CHUNK_RADIUS; dx++)
                for (int dz = -PLAYER_CHUNK_RADIUS; dz <= PLAYER_CHUNK_RADIUS; dz++) getChunk(cx + dx, cz + dz);
        }
        tickChunks();
        for (Entity e : entitiesForQueries()) {
            if (e.isRemoved()) {
                removeEntityFromLevel(e);
                continue;
            }
            if (e.isPassenger()) continue;
            tickEntity(e);
        }
        tickBlockEntities();
    }

    private void tickEntity(Entity e) {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) return;
        e.setOldPosAndRot();
        e.tickCount++;
        e.tick();
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
        // Passengers get a full tick() here, unlike the game's rideTick, which also has the
        // vehicle place its rider.
        for (Entity p : e.getPassengers()) if (!p.isRemoved()) tickEntity(p);
    }

    /** Random ticks: a few random cells per section of each loaded chunk, as the game rule says. */
    private void tickChunks() {
        int speed = gameRules.getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) return;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Every loaded chunk gets random ticks, not only chunks near a player. Only block states
        // tick, with no fluid random ticks, lightning, snow or ice as in the game.
        for (LevelChunk chunk : List.copyOf(loadedChunks())) {
            LevelChunkSection[] sections = chunk.getSections();
            for (int i = 0; i < sections.length; i++) {
                LevelChunkSection s = sections[i];
                if (!s.isRandomlyTicking()) continue;
                int y0 = chunk.getSectionYFromSectionIndex(i) << 4;
                for (int k = 0; k < speed; k++) {
                    int lx = random.nextInt(16), ly = random.nextInt(16), lz = random.nextInt(16);
                    BlockState state = s.getBlockState(lx, ly, lz);
                    if (state.isRandomlyTicking()) {
                        p.set(chunk.getPos().getMinBlockX() + lx, y0 + ly, chunk.getPos().getMinBlockZ() + lz);
                        state.randomTick(this, p.immutable(), random);
                    }
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void tickBlockEntities() {
        for (LevelChunk chunk : List.copyOf(loadedChunks())) chunk.loadNewBlockEntities();
        for (LevelChunk chunk : List.copyOf(loadedChunks())) {
            for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
                if (be.isRemoved()) continue;
                BlockState state = be.getBlockState();
                if (state.getBlock() instanceof EntityBlock eb) {
                    BlockEntityTicker ticker = eb.getTicker(this, state, be.getType());
                    if (ticker != null) ticker.tick(this, be.getBlockPos(), state, be);
                }
            }
        }
    }

    /** The weather of the level, as its level data. */
    private static final class Weather implements ServerLevelData {
        int clearTime;
        int rainTime;
        int thunderTime;
        boolean raining;
        boolean thundering;

        @Override
        public boolean isThundering() { return thundering; }

        @Override
        public boolean isRaining() { return raining; }

        @Override
        public int getClearWeatherTime() { return clearTime; }

        @Override
        public int getRainTime() { return rainTime; }

        @Override
        public int getThunderTime() { return thunderTime; }
    }
}
