/*
 * Vine block that hangs below a sturdy downward face or below another segment of itself. BOUT is
 * true only when no vine lies directly under a segment. It is set at placement from the block
 * below and kept up to date when that block changes, and FloreStrate2 uses it so that only the
 * bottom segment gives light. When the support above is lost a segment turns to air, and this
 * propagates down the rest of the vine.
 */
package com.fentetia.hole.strate2.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Liane de la faille : elle pend sous une face solide ou sous une
 * autre liane.
 */
public class LianeFaille extends Block {

    public static final MapCodec<LianeFaille> CODEC = simpleCodec(LianeFaille::new);
    // Vrai pour le bloc le plus bas de la liane, le seul qui éclaire.
    public static final BooleanProperty BOUT = BooleanProperty.create("bout");

    /**
     * A 10-by-10 column centred in the block and running its full height.
     */
    private static final VoxelShape FORME = Block.box(3, 0, 3, 13, 16, 13);

    public LianeFaille(BlockBehaviour.Properties p) {
        super(p);
        // A segment with nothing below it is the bottom one, so BOUT starts out true.
        this.registerDefaultState(this.stateDefinition.any().setValue(BOUT, true));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) {
        return FORME;
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader niveau, BlockPos pos) {
        BlockPos h = pos.above();
        BlockState haut = niveau.getBlockState(h);
        // A vine segment above is enough support even if it is not sturdy; any other block must
        // offer a sturdy downward face.
        return haut.is(this) || haut.isFaceSturdy(niveau, h, Direction.DOWN);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // BOUT is false when the block under the clicked position is already a vine, since that
        // segment stays the bottom.
        BlockState s = this.defaultBlockState()
                .setValue(BOUT, !ctx.getLevel()
                        .getBlockState(ctx.getClickedPos().below()).is(this));
        // Returning null cancels placement where the segment would have no support.
        return s.canSurvive(ctx.getLevel(), ctx.getClickedPos()) ? s : null;
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction dir, BlockState voisin,
                                     LevelAccessor niveau, BlockPos pos, BlockPos posVoisin) {
        // Only a change above can remove the support. For example, when a middle segment is
        // broken, the one below gets an update from UP, finds air with no sturdy face and turns to
        // air too, and so on down the vine.
        if (dir == Direction.UP && !etat.canSurvive(niveau, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        // Le bout dépend de la présence d'une liane en dessous
        if (dir == Direction.DOWN) {
            // When the lower segment disappears the neighbour is no longer a vine, so this segment
            // becomes the new bottom and lights up; a vine placed underneath switches it off
            // again.
            return etat.setValue(BOUT, !voisin.is(this));
        }
        return etat;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(BOUT);
    }
}
