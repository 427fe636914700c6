/*
 * Anchor block for a bridge. It keeps its state in a NoeudBE block entity, and the FACING property
 * picks one of five shapes. It survives only while the neighbour in the FACING direction has a
 * sturdy face: canSurvive and updateShape both ask porte, so it cannot be placed unsupported and
 * turns to air when its support changes. On the server, replacing it with another block reads the
 * bridge id and index from the block entity, then passes them to ActionsPont.couper. Item use
 * tries shears first, then AncresRouille, then planks, and otherwise falls back to the default
 * interaction.
 */
package com.fentetia.hole.pont;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.faune.s13.AncresRouille;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.Tags;

/**
 * Nœud d'ancrage d'un pont, fixé contre un bloc support. La forme suit
 * l'orientation « facing » ; le nœud tombe si son support disparaît.
 */
public class BlocNoeud extends Block implements EntityBlock {
    public static final MapCodec<BlocNoeud> CODEC = simpleCodec(BlocNoeud::new);
    /** Côté du support. DOWN = posé au sol. */
    public static final DirectionProperty FACING = DirectionProperty.create("facing", direction -> direction != Direction.UP);

    /**
     * Box coordinates are in pixels of the block (0 to 16). SOL is a centred 6×6 post 9 high. Each
     * side shape is 8 wide and 7 high and reaches 9 pixels in from the face it touches; for
     * example, NORD spans z 0 to 9 and so rests against the north neighbour.
     */
    private static final VoxelShape SOL   = Block.box(5, 0, 5, 11, 9, 11);
    private static final VoxelShape NORD  = Block.box(4, 0, 0, 12, 7, 9);
    private static final VoxelShape SUD   = Block.box(4, 0, 7, 12, 7, 16);
    private static final VoxelShape OUEST = Block.box(0, 0, 4, 9, 7, 12);
    private static final VoxelShape EST   = Block.box(7, 0, 4, 16, 7, 12);

    public BlocNoeud(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // With no other state given, the node needs a sturdy block below it.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.DOWN));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos position, BlockState etat) {
        // Every node gets a NoeudBE, which holds the bridge id and index that onRemove reads.
        return new NoeudBE(position, etat);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter vue, BlockPos position, CollisionContext contexte) {
        // The default branch covers DOWN; UP cannot occur because FACING excludes it.
        return switch (etat.getValue(FACING)) {
            case NORTH -> NORD;
            case SOUTH -> SUD;
            case WEST -> OUEST;
            case EAST -> EST;
            default -> SOL;
        };
    }

    /** Vrai si le bloc adjacent dans la direction donnée offre une face ferme qui porte le nœud. */
    public static boolean porte(LevelReader niveau, BlockPos noeud, Direction versSupport) {
        // This checks the support's face that looks back at the node. For example, versSupport
        // NORTH checks the SOUTH face of the block at z-1.
        BlockPos support = noeud.relative(versSupport);
        return niveau.getBlockState(support).isFaceSturdy(niveau, support, versSupport.getOpposite());
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader niveau, BlockPos position) {
        return porte(niveau, position, etat.getValue(FACING));
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction direction, BlockState voisin, LevelAccessor niveau, BlockPos position, BlockPos positionVoisin) {
        // Only a change from the supporting neighbour is checked; changes on other sides keep the
        // state. Returning air removes the block and so runs onRemove.
        if (direction == etat.getValue(FACING) && !porte(niveau, position, direction)) return Blocks.AIR.defaultBlockState();
        return etat;
    }

    @Override
    protected void onRemove(BlockState ancien, Level niveau, BlockPos position, BlockState nouveau, boolean depIsMoving) {
        // Retirer le nœud coupe son pont.
        if (!nouveau.is(this) && niveau instanceof ServerLevel serveur && serveur.getBlockEntity(position) instanceof NoeudBE noeud) {
            // These values are read before super.onRemove, which removes the block entity when the
            // new state is a different block. The !nouveau.is(this) test means a mere change of
            // FACING never reaches this branch.
            int idPont = noeud.pont;
            int index = noeud.index;
            super.onRemove(ancien, niveau, position, nouveau, depIsMoving);
            // This is called after the block entity is gone, using only the saved id and index.
            ActionsPont.couper(serveur, idPont, index, null, "bloc");
            return;
        }
        // The client side, a state change within this block, or a missing NoeudBE all end here.
        super.onRemove(ancien, niveau, position, nouveau, depIsMoving);
    }

    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos position, RandomSource aleatoire) {
        // This runs on each client display tick and hands the work to AncresRouille.flocons.
        AncresRouille.flocons(niveau, position, aleatoire);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack objet, BlockState etat, Level niveau, BlockPos position, Player joueur, InteractionHand main, BlockHitResult toucher) {
        // Either the shears tag or vanilla shears is accepted.
        if (objet.is(Tags.Items.TOOLS_SHEAR) || objet.is(Items.SHEARS)) {
            // Work is done only on the server. The client still returns success, because
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            if (niveau instanceof ServerLevel serveur && serveur.getBlockEntity(position) instanceof NoeudBE noeud && joueur instanceof ServerPlayer serveurJoueur) {
                ActionsPont.couperAuxCiseaux(serveur, position, noeud, serveurJoueur, objet, main);
            }
            return ItemInteractionResult.sidedSuccess(niveau.isClientSide);
        }
        // A null result means AncresRouille did not handle the item, so the plank check is tried
        // next. Shears always take priority over it.
        ItemInteractionResult rouille = AncresRouille.utiliser(objet, niveau, position, joueur, main);
        if (rouille != null) return rouille;
        // Planche en main, hors accroupi : pose une planche sur le pont.
        if (objet.is(ItemTags.PLANKS) && !joueur.isSecondaryUseActive()) {
            if (joueur instanceof ServerPlayer serveurJoueur) {
                ActionsPont.planche(serveurJoueur, objet, main, true);
            }
            return ItemInteractionResult.sidedSuccess(niveau.isClientSide);
        }
        // Sneaking with planks, and any other item, reaches this fallback.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
