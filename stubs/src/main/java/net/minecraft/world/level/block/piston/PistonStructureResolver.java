// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.piston;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;

/** Works out which blocks a piston moves and which it breaks (a straight line of up to twelve blocks). */
public class PistonStructureResolver {
    public static final int MAX_PUSH_DEPTH = 12;
    private final Level level;
    private final BlockPos pistonPos;
    private final Direction pushDirection;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction direction, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.pushDirection = extending ? direction : direction.getOpposite();
    }

    /** Fills the lists; false when the line cannot move. */
    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos p = pistonPos.relative(pushDirection);
        while (true) {
            BlockState s = level.getBlockState(p);
            if (s.isAir()) return true;
            PushReaction r = s.getPistonPushReaction();
            if (r == PushReaction.DESTROY) {
                toDestroy.add(p);
                return true;
            }
            if (r == PushReaction.BLOCK || s.getDestroySpeed(level, p) < 0.0F || !level.getWorldBorder().isWithinBounds(p)) return false;
            if (toPush.size() >= MAX_PUSH_DEPTH) return false;
            toPush.add(p);
            p = p.relative(pushDirection);
        }
    }

    public List<BlockPos> getToPush() { return toPush; }

    public List<BlockPos> getToDestroy() { return toDestroy; }
}
