// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.neoforged.bus.api.ICancellableEvent;

/** A piston moves. */
public abstract class PistonEvent extends BlockEvent {
    private final Direction direction;
    private final boolean extending;

    protected PistonEvent(Level level, BlockPos pos, Direction direction, boolean extending) {
        super(level, pos, level.getBlockState(pos));
        this.direction = direction;
        this.extending = extending;
    }

    /** What the piston would push or destroy, or null when it can't be worked out (the stand-in has no piston engine). */
    public PistonStructureResolver getStructureHelper() {
        return null;
    }

    /** Before the piston moves; cancelling stops it. */
    public static class Pre extends PistonEvent implements ICancellableEvent {
        public Pre(Level level, BlockPos pos, Direction direction, boolean extending) {
            super(level, pos, direction, extending);
        }
    }
}
