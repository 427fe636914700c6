/*
 * Defines a two-block sleeping platform, made of a FOOT half and a HEAD half, that passes for a
 * bed through the bed overrides. On the server, using it first checks for the harness through
 * Bivouac.porteBaudrier. It then sets the player's respawn point at the HEAD half, triggers the
 * "portaledge" achievement and starts the sleep there. Replacing either half with another block
 * also removes the partner half, if that half is still the same block.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** couchette a deux blocs ; s'y reposer (baudrier porte) fixe le point de reapparition */
public class BlocPortaledge extends HorizontalDirectionalBlock {

    /**
     * PART tells which half a state is. The HEAD lies one block along FACING from the FOOT, and
     * both useWithoutItem and onRemove rely on this layout.
     */
    public static final EnumProperty<BedPart> PART = BlockStateProperties.BED_PART;
    public static final BooleanProperty OCCUPIED = BlockStateProperties.OCCUPIED;

    public static final VoxelShape FORME = Block.box(0, 0, 0, 16, 4, 16);

    /** rang de la portaledge */
    public final int rang;

    public BlocPortaledge(BlockBehaviour.Properties proprietes, int rang) {
        super(proprietes);
        this.rang = rang;
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(PART, BedPart.FOOT)
                .setValue(OCCUPIED, false));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        // Copies rang into a local so that each codec rebuilds blocks with this block's rank
        // rather than a default.
        int r = rang;
        return simpleCodec(p -> new BlocPortaledge(p, r));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        constructeur.add(FACING, PART, OCCUPIED);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter lecture, BlockPos pos, CollisionContext contexte) {
        return FORME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        return RenderShape.MODEL;
    }

    // se reposer dedans : n'etant pas un BedBlock, la portaledge se declare lit
    // via les surcharges de lit (isBed, direction)
    @Override
    public boolean isBed(BlockState etat, BlockGetter lecture, BlockPos pos, LivingEntity entite) {
        return true;
    }

    @Override
    public Direction getBedDirection(BlockState etat, LevelReader lecture, BlockPos pos) {
        return etat.getValue(FACING);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult resultat) {
        // The client reports success at once; the harness check, the respawn point and the sleep
        // are decided only on the server.
        if (niveau.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!Bivouac.porteBaudrier(joueur)) {
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.portaledge.baudrier"), true);
            // Without a harness, the message goes to the action bar (true) and nothing else
            // happens: no respawn point and no sleep.
            return InteractionResult.FAIL;
        }
        // le lit et le respawn visent la moitie HEAD
        BlockPos lit = etat.getValue(PART) == BedPart.HEAD ? pos : pos.relative(etat.getValue(FACING));
        if (joueur instanceof ServerPlayer serveur) {
            // The respawn point is stored unforced (false) and announced to the player (true)
            // before the sleep starts.
            serveur.setRespawnPosition(niveau.dimension(), lit, joueur.getYRot(), false, true);
            Succes.declencher(serveur, "portaledge");
        }
        joueur.startSleeping(lit);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState nouvelEtat, boolean movedByPiston) {
        // comme le lit : retirer une moitie retire l'autre
        if (!etat.is(nouvelEtat.getBlock())) {
            // The partner is found from this half: a FOOT looks along FACING, and a HEAD looks
            // opposite it. The partner is removed only if that position still holds this same
            // block, so a neighbour that was already broken or replaced is left alone.
            BlockPos autre = etat.getValue(PART) == BedPart.FOOT
                    ? pos.relative(etat.getValue(FACING))
                    : pos.relative(etat.getValue(FACING).getOpposite());
            if (niveau.getBlockState(autre).is(etat.getBlock())) {
                niveau.removeBlock(autre, false);
            }
        }
        super.onRemove(etat, niveau, pos, nouvelEtat, movedByPiston);
    }
}
