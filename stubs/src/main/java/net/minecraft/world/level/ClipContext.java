// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A ray to cast through the blocks: its ends, which block shapes stop it, whether fluids do. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext context) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = context;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) {
        return block == Block.COLLIDER ? state.getCollisionShape(level, pos, collisionContext) : state.getShape(level, pos, collisionContext);
    }

    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        if (state.isEmpty() || fluid == Fluid.NONE || (fluid == Fluid.SOURCE_ONLY && !state.isSource())) return Shapes.empty();
        double h = state.getHeight(level, pos);
        return Shapes.box(0.0, 0.0, 0.0, 1.0, Math.max(h, 1.0E-3), 1.0);
    }

    /** The nearer of the block and fluid hits in one cell, or null. */
    static BlockHitResult hitCell(BlockGetter level, ClipContext c, BlockPos pos, Vec3 from, Vec3 to) {
        BlockHitResult b = BlockGetter.clipShape(c.getBlockShape(level.getBlockState(pos), level, pos), pos, from, to);
        BlockHitResult f = BlockGetter.clipShape(c.getFluidShape(level.getFluidState(pos), level, pos), pos, from, to);
        if (b == null) return f;
        if (f == null) return b;
        return from.distanceToSqr(b.getLocation()) <= from.distanceToSqr(f.getLocation()) ? b : f;
    }

    /** Which block shape stops the ray. */
    public enum Block { COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING }

    /** Which fluids stop the ray. */
    public enum Fluid { NONE, SOURCE_ONLY, ANY, WATER }
}
