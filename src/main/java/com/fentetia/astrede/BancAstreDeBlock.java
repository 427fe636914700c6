/*
 * A block with a horizontal facing that seats a player when it is right-clicked, by spawning a
 * seat entity and making the player ride it. The only state property is FACING, taken from the
 * placer's horizontal direction and kept in step by rotate and mirror. Interactions with or
 * without an item both go through sasseoir, which does its work only on the server. It refuses to
 * seat anyone when a seat entity at this position already has a passenger. The outline shape is a
 * 9-pixel-high slab that is swapped between the X and Z axes depending on facing.
 */
package com.fentetia.astrede;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BancAstreDeBlock extends HorizontalDirectionalBlock {
    /**
     * Built from the constructor alone, so the codec carries only the block properties.
     */
    public static final MapCodec<BancAstreDeBlock> CODEC = simpleCodec(BancAstreDeBlock::new);

    /**
     * In pixels: full 16 along X, 12 deep along Z (from 2 to 14) and 9 high; getShape uses this
     * box for NORTH and SOUTH facings.
     */
    private static final VoxelShape FORME = Block.box(0.0D, 0.0D, 2.0D, 16.0D, 9.0D, 14.0D);

    public BancAstreDeBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // FACING must be declared in createBlockStateDefinition before this setValue can succeed.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    public MapCodec<BancAstreDeBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // A player looking east places the block with FACING EAST, so the seat later gets the yaw
        // of WEST.
        return this.defaultBlockState().setValue(FACING, contexte.getHorizontalDirection());
    }

    @Override
    protected BlockState rotate(BlockState etat, Rotation rotation) {
        return etat.setValue(FACING, rotation.rotate(etat.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState etat, Mirror miroir) {
        // A mirror is applied as the rotation it implies for the current facing, so it reuses the
        // rotate logic.
        return etat.rotate(miroir.getRotation(etat.getValue(FACING)));
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState etat,
            Level niveau,
            BlockPos pos,
            Player joueur,
            BlockHitResult visee
    ) {
        return sasseoir(etat, niveau, pos, joueur);
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack pile,
            BlockState etat,
            Level niveau,
            BlockPos pos,
            Player joueur,
            InteractionHand main,
            BlockHitResult visee
    ) {
        // PASS (sneaking, seat creation failed or riding refused) falls back to the default block
        // interaction; SUCCESS on the client and CONSUME on the server both become a sided
        // success.
        InteractionResult resultat = sasseoir(etat, niveau, pos, joueur);
        if (resultat == InteractionResult.PASS) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        return ItemInteractionResult.sidedSuccess(niveau.isClientSide);
    }

    private static InteractionResult sasseoir(BlockState etat, Level niveau, BlockPos pos, Player joueur) {
        // Sneaking players are not seated and the interaction passes on.
        if (joueur.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the seat entity is created and ridden on the server.
        if (niveau.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        // Players who are already riding something are not seated again.
        if (!(niveau instanceof ServerLevel serveur) || joueur.isPassenger()) {
            return InteractionResult.CONSUME;
        }

        // A cube around the block, grown by 0.1 on each side, finds seat entities standing at this
        // bench; any one with a passenger means the bench is taken, while empty seats do not block
        // a new one.
        AABB boite = new AABB(pos).inflate(0.1D);
        for (SiegeAstreDe siege : niveau.getEntitiesOfClass(SiegeAstreDe.class, boite)) {
            if (!siege.getPassengers().isEmpty()) {
                return InteractionResult.CONSUME;
            }
        }

        // A null result from the entity type ends the attempt with PASS.
        SiegeAstreDe siege = AstreDe.SIEGE.get().create(serveur);
        if (siege == null) {
            return InteractionResult.PASS;
        }
        Direction face = etat.getValue(FACING);
        siege.preparer(pos, -1, true);
        // The seat is centred in the block at half height; its yaw faces away from FACING, e.g.
        // FACING NORTH gives SOUTH, which is yaw 0.
        siege.moveTo(
                pos.getX() + 0.5D,
                pos.getY() + 0.5D,
                pos.getZ() + 0.5D,
                face.getOpposite().toYRot(),
                0.0F
        );
        serveur.addFreshEntity(siege);
        // If the player cannot mount, the fresh seat is removed so no empty seat is left in the
        // world.
        if (!joueur.startRiding(siege)) {
            siege.discard();
            return InteractionResult.PASS;
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        Direction face = etat.getValue(FACING);
        // East and west facings swap the X and Z extents of FORME; a new box is built on each such
        // call.
        return face == Direction.EAST || face == Direction.WEST
                ? Block.box(2.0D, 0.0D, 0.0D, 14.0D, 9.0D, 16.0D)
                : FORME;
    }
}
