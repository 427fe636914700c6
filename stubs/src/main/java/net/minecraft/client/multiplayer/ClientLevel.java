// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** The level as the client holds it: blocks, entities and players; no particles are drawn. */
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
     * The entity with that id: this level's own (its player), else the entity of the server's level
     * of the same dimension, which the client of this one process sees as it is.
     */
    @Override
    public Entity getEntity(int id) {
        Entity entity = super.getEntity(id);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerLevel level = entity != null || server == null ? null : server.getLevel(dimension());
        return level == null ? entity : level.getEntity(id);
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
