// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The level as the client holds it: its players, and what the server's level of the same dimension
 * holds (blocks, entities, clock), as the game sends it; no particles are drawn.
 */
public class ClientLevel extends Level {
    private final ClientChunkCache chunkSource = new ClientChunkCache(this);
    private final List<AbstractClientPlayer> players = new ArrayList<>();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, RegistryAccess registryAccess) {
        super(dimension, dimensionType, registryAccess, true);
    }

    @Override
    public ClientChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return players;
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
        if (entity instanceof AbstractClientPlayer player && !players.contains(player)) players.add(player);
    }

    /**
     * The server's level of the same dimension, which the client of this one process sees as it is
     * (its blocks, its entities, its clock); null without a server.
     */
    private ServerLevel serverLevel() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.getLevel(dimension());
    }

    /** The entity with that id: this level's own (its player), else the server level's. */
    @Override
    public Entity getEntity(int id) {
        Entity entity = super.getEntity(id);
        ServerLevel level = entity != null ? null : serverLevel();
        return level == null ? entity : level.getEntity(id);
    }

    /** The entities that queries see: this level's own, then the server level's that none of its own stands for (same id). */
    @Override
    public Iterable<Entity> entitiesForQueries() {
        ServerLevel level = serverLevel();
        List<Entity> entities = new ArrayList<>();
        super.entitiesForQueries().forEach(entities::add);
        if (level != null) {
            for (Entity entity : level.entitiesForQueries()) {
                if (super.getEntity(entity.getId()) == null) entities.add(entity);
            }
        }
        return entities;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        ServerLevel level = serverLevel();
        return level == null ? super.getBlockState(pos) : level.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        ServerLevel level = serverLevel();
        return level == null ? super.getFluidState(pos) : level.getFluidState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        ServerLevel level = serverLevel();
        return level == null ? super.getBlockEntity(pos) : level.getBlockEntity(pos);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        ServerLevel level = serverLevel();
        return level == null ? super.hasChunk(x, z) : level.hasChunk(x, z);
    }

    @Override
    public long getGameTime() {
        ServerLevel level = serverLevel();
        return level == null ? super.getGameTime() : level.getGameTime();
    }

    @Override
    public long getDayTime() {
        ServerLevel level = serverLevel();
        return level == null ? super.getDayTime() : level.getDayTime();
    }

    public void removeEntity(int id, Entity.RemovalReason reason) {
        Entity entity = getEntity(id);
        if (entity != null) {
            entity.setRemoved(reason);
            removeEntityFromLevel(entity);
            players.remove(entity);
        }
    }

    public Iterable<Entity> entitiesForRendering() {
        return entitiesForQueries();
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
