// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** Something that happened that listeners (sculk) may hear; nothing listens in the stand-in. */
public record GameEvent(int notificationRadius) {
    public static final Holder<GameEvent> BLOCK_ACTIVATE = register("block_activate");
    public static final Holder<GameEvent> BLOCK_CHANGE = register("block_change");
    public static final Holder<GameEvent> BLOCK_DESTROY = register("block_destroy");
    public static final Holder<GameEvent> BLOCK_PLACE = register("block_place");
    public static final Holder<GameEvent> EAT = register("eat");

    private static Holder<GameEvent> register(String name) {
        return Holder.direct(new GameEvent(16));
    }

    /** Who caused the event and which block state it touched. */
    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity entity) { return new Context(entity, null); }

        public static Context of(BlockState state) { return new Context(null, state); }

        public static Context of(Entity entity, BlockState state) { return new Context(entity, state); }
    }
}
