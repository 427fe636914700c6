// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.ticks.LevelTicks;

/** A level that can be read and written: blocks, ticks, entities. */
public interface LevelAccessor extends LevelReader {
    RandomSource getRandom();

    MinecraftServer getServer();

    LevelTicks<Block> getBlockTicks();

    LevelTicks<Fluid> getFluidTicks();

    long nextSubTickCount();

    long getGameTime();

    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    boolean removeBlock(BlockPos pos, boolean isMoving);

    boolean destroyBlock(BlockPos pos, boolean drop, Entity entity, int recursionLeft);

    boolean addFreshEntity(Entity entity);

    /** Every entity of the level still in it. */
    Iterable<Entity> entitiesForQueries();

    List<? extends Player> players();

    default boolean setBlock(BlockPos pos, BlockState state, int flags) { return setBlock(pos, state, flags, 512); }

    default boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    default boolean destroyBlock(BlockPos pos, boolean drop, Entity entity) { return destroyBlock(pos, drop, entity, 512); }

    default void scheduleTick(BlockPos pos, Block block, int delay) {
        getBlockTicks().schedule(new net.minecraft.world.ticks.ScheduledTick<>(block, pos.immutable(), getGameTime() + delay, nextSubTickCount()));
    }

    default void scheduleTick(BlockPos pos, Fluid fluid, int delay) {
        getFluidTicks().schedule(new net.minecraft.world.ticks.ScheduledTick<>(fluid, pos.immutable(), getGameTime() + delay, nextSubTickCount()));
    }

    /**
     * Fixed at NORMAL in this stub, unlike the game, which returns the difficulty set in the
     * world's data.
     */
    default Difficulty getDifficulty() { return Difficulty.NORMAL; }

    /**
     * This stub passes zero inhabited time and zero moon brightness, and uses game time, where the
     * game takes the day time, the inhabited time of the chunk at pos and the moon phase's
     * brightness.
     */
    default DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(getDifficulty(), getGameTime(), 0L, 0.0F);
    }

    /**
     * Plays nothing in this stub, unlike the game, where the level sends the sound to players near
     * the position.
     */
    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    default void playSound(Player player, BlockPos pos, SoundEvent sound, SoundSource source) {
    }

    /**
     * Shows nothing in this stub, unlike a client-side level in the game, which spawns the
     * particle.
     */
    default void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /**
     * The gameEvent overloads do nothing in this stub, unlike the game, which passes the event to
     * the listeners near the position, such as sculk sensors.
     */
    default void gameEvent(Holder<GameEvent> event, BlockPos pos, GameEvent.Context context) {
    }

    default void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
    }

    default void gameEvent(Entity entity, Holder<GameEvent> event, BlockPos pos) {
    }

    default void gameEvent(Entity entity, Holder<GameEvent> event, Vec3 pos) {
    }

    // ---- entities ----

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) { return getEntitiesOfClass(type, area, e -> true); }

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesForQueries()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(area)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    /** True when the state's collision shape, at the place, meets no entity there that blocks building (spectators aside). */
    @Override
    default boolean isUnobstructed(BlockState state, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext context) {
        for (AABB box : state.getCollisionShape(this, pos, context).move(pos.getX(), pos.getY(), pos.getZ()).toAabbs()) {
            if (!getEntities((Entity) null, box, e -> e.blocksBuilding && !e.isSpectator()).isEmpty()) return false;
        }
        return true;
    }

    default List<Entity> getEntities(Entity except, AABB area) { return getEntities(except, area, e -> true); }

    default List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entitiesForQueries()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(e)) out.add(e);
            if (e.isMultipartEntity() && e.getParts() != null) {
                for (Entity part : e.getParts()) {
                    if (part != except && part.getBoundingBox().intersects(area) && filter.test(part)) out.add(part);
                }
            }
        }
        return out;
    }

    default <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entitiesForQueries()) {
            T t = test.tryCast(e);
            if (t != null && !e.isRemoved() && e.getBoundingBox().intersects(area) && filter.test(t)) out.add(t);
        }
        return out;
    }

    default <T extends net.minecraft.world.entity.LivingEntity> T getNearestEntity(Class<? extends T> type,
            net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity source,
            double x, double y, double z, AABB area) {
        T best = null;
        double bestD = Double.MAX_VALUE;
        for (T e : getEntitiesOfClass(type, area, e -> true)) {
            if (!conditions.test(source, e)) continue;
            double d = e.distanceToSqr(x, y, z);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    default Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            if (filter != null && !filter.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0 || d < maxDistance * maxDistance) && d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    default Player getNearestPlayer(double x, double y, double z, double maxDistance, boolean creativeOnly) {
        Predicate<Entity> f = creativeOnly ? e -> !e.isSpectator() && !((Player) e).isCreative() : e -> !e.isSpectator();
        return getNearestPlayer(x, y, z, maxDistance, f);
    }

    default Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, false);
    }

    /** The nearest player that the conditions let the entity target. */
    default Player getNearestPlayer(net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity source) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            double d = p.distanceToSqr(source);
            if (d < bestD && conditions.test(source, p)) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    default Player getPlayerByUUID(UUID id) {
        for (Player p : players()) if (p.getUUID().equals(id)) return p;
        return null;
    }
}
