// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** A list of cells to walk through to a target, and how far along it the mob is. */
public class Path {
    private final List<Node> nodes;
    private final BlockPos target;
    private final boolean reached;
    private int nextNodeIndex;

    public Path(List<Node> nodes, BlockPos target, boolean reached) {
        this.nodes = nodes;
        this.target = target;
        this.reached = reached;
    }

    public boolean isDone() { return nextNodeIndex >= nodes.size(); }

    public Node getEndNode() { return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1); }

    public int getNodeCount() { return nodes.size(); }

    public BlockPos getNodePos(int index) { return nodes.get(index).asBlockPos(); }

    public BlockPos getNextNodePos() { return nodes.get(nextNodeIndex).asBlockPos(); }

    public Vec3 getNextEntityPos(Entity entity) {
        Node n = nodes.get(nextNodeIndex);
        return new Vec3(n.x + (int) (entity.getBbWidth() + 1.0F) * 0.5, n.y, n.z + (int) (entity.getBbWidth() + 1.0F) * 0.5);
    }

    public BlockPos getTarget() { return target; }

    public boolean canReach() { return reached; }
}
