/*
 * Builds a thin board tile whose four boolean side properties record whether the neighbour on that
 * side is also a board; they are set on placement and refreshed on horizontal neighbour updates.
 * Right-clicks are routed to the tile's block entity: shift removes the decoration on the targeted
 * cell or else takes the head back, a head item carrying an entity id is placed, a block item on
 * the top face becomes a decoration on the targeted cell, and an empty hand looks for an arena and
 * launches. The client answers SUCCESS early while the server does the work. Breaking the tile
 * releases it and disperses if it was engaged, and a nested event listener makes shift-clicks on a
 * filled tile reach the block rather than the held item.
 */
package com.fentetia.mobhead;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Plateau d'affrontement : une dalle basse qui se relie aux plateaux voisins.
 *
 * <p>Un clic-droit avec une tete de mob la pose sur le plateau ; avec un bloc sur le dessus,
 * il pose un decor sur la case visee ; main vide, il lance l'affrontement dans l'arene trouvee.
 * Un shift + clic retire le decor de la case visee, sinon reprend la tete.</p>
 */
public class PlateauAffrontementBlock extends BaseEntityBlock {

    /**
     * simpleCodec rebuilds the block from its properties alone; codec() returns this instance.
     */
    public static final MapCodec<PlateauAffrontementBlock> CODEC =
            simpleCodec(PlateauAffrontementBlock::new);

    // Connexites : chaque cote joint, ou pas, le plateau voisin.
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;

    /** Dalle de 2 px de haut. */
    private static final VoxelShape FORME = box(0, 0, 0, 16, 2, 16);

    /**
     * Every side starts unconnected; getStateForPlacement fills in the real neighbours.
     */
    public PlateauAffrontementBlock(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false)
                .setValue(SOUTH, false).setValue(WEST, false));
    }

    @Override
    protected MapCodec<PlateauAffrontementBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState etat) {
        // Each tile gets its own block entity, which holds the head, the decorations and the
        // engagement state that the methods below query and change.
        return new PlateauAffrontementBlockEntity(pos, etat);
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        // BaseEntityBlock renders as INVISIBLE by default, so MODEL is required for the block
        // model to be drawn at all.
        return RenderShape.MODEL;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // Example: a tile placed with boards already to its north and east gets NORTH=true,
        // EAST=true, SOUTH=false, WEST=false.
        return relier(defaultBlockState(), contexte.getLevel(), contexte.getClickedPos());
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction face, BlockState voisin,
                                     LevelAccessor niveau, BlockPos pos, BlockPos voisinPos) {
        // Blocks above or below have no side property, so vertical updates leave the state
        // unchanged.
        if (!face.getAxis().isHorizontal()) {
            return etat;
        }
        // Example: the board to the west is broken and becomes air, so face is WEST and this
        // tile's WEST becomes false. The neighbour runs the same logic on its own side.
        return etat.setValue(cote(face), voisin.getBlock() instanceof PlateauAffrontementBlock);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Four booleans give 16 states per tile.
        builder.add(NORTH, EAST, SOUTH, WEST);
    }

    /** Connexions vers les carreaux deja poses autour : le plateau s'agrafe a ses voisins. */
    private static BlockState relier(BlockState etat, Level niveau, BlockPos pos) {
        // Reads each of the four horizontal neighbours once and checks only the block class, so
        // any board counts whatever its own connections are.
        return etat
                .setValue(NORTH, niveau.getBlockState(pos.north()).getBlock() instanceof PlateauAffrontementBlock)
                .setValue(EAST, niveau.getBlockState(pos.east()).getBlock() instanceof PlateauAffrontementBlock)
                .setValue(SOUTH, niveau.getBlockState(pos.south()).getBlock() instanceof PlateauAffrontementBlock)
                .setValue(WEST, niveau.getBlockState(pos.west()).getBlock() instanceof PlateauAffrontementBlock);
    }

    /** La cote du carreau d'ou vient une face horizontale. */
    private static BooleanProperty cote(Direction face) {
        // Only horizontal faces reach here because updateShape filters out the others, so the
        // default branch covers NORTH.
        return switch (face) {
            case EAST -> EAST;
            case SOUTH -> SOUTH;
            case WEST -> WEST;
            default -> NORTH;
        };
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        // The 2-pixel slab is returned for every connection state, so the side properties change
        // only the model and not the outline.
        return FORME;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack pile, BlockState etat, Level niveau, BlockPos pos,
                                              Player joueur, InteractionHand main, BlockHitResult visee) {
        // Shift + clic : retire le decor vise, sinon reprend la tete.
        if (joueur.isShiftKeyDown()) {
            // Shift only acts if the tile holds a head or a decoration; otherwise the default
            // interaction runs.
            if (niveau.getBlockEntity(pos) instanceof PlateauAffrontementBlockEntity carreau
                    && (carreau.occupe() || carreau.aDuDecor())) {
                // The client returns SUCCESS so the hand swings, and the server decides the real
                // outcome.
                if (niveau.isClientSide) {
                    return ItemInteractionResult.SUCCESS;
                }
                if (joueur instanceof ServerPlayer serveur) {
                    // caseVisée turns the hit point and face into the index of the targeted cell
                    // on this tile.
                    int cas = PlateauAffrontementBlockEntity.caseVisée(pos, visee.getLocation(), visee.getDirection());
                    // The decoration on the targeted cell is removed first. reprendre runs only
                    // when no decoration was removed there, so one click never takes both.
                    if (carreau.retirerDecor(serveur, cas) || carreau.reprendre(serveur)) {
                        return ItemInteractionResult.CONSUME;
                    }
                }
                return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            }
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A head item with no entity id skips this branch and falls through to the block-item
        // check.
        if (pile.is(MobHeads.MOB_HEAD_ITEM.get()) && MobHeadData.entityId(pile) != null) {
            if (niveau.isClientSide) {
                return ItemInteractionResult.SUCCESS;
            }
            if (niveau.getBlockEntity(pos) instanceof PlateauAffrontementBlockEntity carreau
                    && joueur instanceof ServerPlayer serveur
                    && carreau.tenterPose(serveur, pile)) {
                return ItemInteractionResult.CONSUME;
            }
            // FAIL, unlike PASS_TO_DEFAULT_BLOCK_INTERACTION, keeps useWithoutItem from running,
            // so a refused head neither launches nor removes anything.
            return ItemInteractionResult.FAIL;
        }
        // Decorations are placed only from the top face; a block item aimed at a side falls
        // through to the default interaction.
        if (!joueur.isShiftKeyDown() && pile.getItem() instanceof BlockItem
                && visee.getDirection() == Direction.UP) {
            if (niveau.isClientSide) {
                return ItemInteractionResult.SUCCESS;
            }
            // The cell is computed from the top-face hit, so it is the cell under the cursor where
            // the decoration goes.
            int cas = PlateauAffrontementBlockEntity.caseVisée(pos, visee.getLocation(), visee.getDirection());
            if (niveau.getBlockEntity(pos) instanceof PlateauAffrontementBlockEntity carreau
                    && joueur instanceof ServerPlayer serveur
                    && carreau.tenterDecor(serveur, pile, cas)) {
                // If the decoration is refused, the method falls through to
                // PASS_TO_DEFAULT_BLOCK_INTERACTION instead of failing.
                return ItemInteractionResult.CONSUME;
            }
        }
        // Reste (face latérale, ou autre chose qu'une tête/un bloc) : interaction par défaut du bloc.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult visee) {
        // Clic droit main vide : lancer l'affrontement ; avec shift, retrait.
        if (niveau.isClientSide) {
            // The client only confirms the click; launching and removal happen on the server.
            return InteractionResult.SUCCESS;
        }
        // The server-typed player and level are needed by retirerDecor, reprendre and lancer, so
        // any other pairing passes.
        if (!(niveau.getBlockEntity(pos) instanceof PlateauAffrontementBlockEntity carreau)
                || !(joueur instanceof ServerPlayer serveur) || !(niveau instanceof ServerLevel serveurNiveau)) {
            return InteractionResult.PASS;
        }

        // Same order as the shift path in useItemOn: the targeted decoration first, then the head.
        if (joueur.isShiftKeyDown()) {
            // Retrait a la main : le decor vise d'abord, sinon la tete.
            int cas = PlateauAffrontementBlockEntity.caseVisée(pos, visee.getLocation(), visee.getDirection());
            if (carreau.retirerDecor(serveur, cas)) {
                return InteractionResult.CONSUME;
            }
            return carreau.reprendre(serveur) ? InteractionResult.CONSUME : InteractionResult.PASS;
        }

        // trouver returns null when no arena is found around this tile, and the click then passes
        // without launching.
        AreneAffrontement arene = AreneAffrontement.trouver(niveau, pos);
        if (arene == null) {
            return InteractionResult.PASS;
        }
        // PASS is returned if lancer refuses, so a failed launch does not consume the click.
        return carreau.lancer(serveurNiveau, arene) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }

    @Override
    protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState suivant, boolean deplace) {
        // A la destruction : relache le carreau, et disperse s'il etait engage.
        if (!etat.is(suivant.getBlock()) && niveau.getBlockEntity(pos) instanceof PlateauAffrontementBlockEntity carreau) {
            // The engaged flag is read before relacher, so dispersal depends on the state as it
            // was when the tile broke.
            boolean etaitEngage = carreau.engage();
            carreau.relacher();
            if (etaitEngage && !niveau.isClientSide) {
                // Dispersal runs on the server only.
                PlateauAffrontementBlockEntity.disperser(niveau, pos);
            }
        }
        // super.onRemove removes the block entity, so it must come after the tile has been read
        // and released.
        super.onRemove(etat, niveau, pos, suivant, deplace);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level niveau, BlockState etat, BlockEntityType<T> type) {
        // The ticker exists only on the server. createTickerHelper returns null when the given
        // type is not PLATEAU_BE.
        return niveau.isClientSide ? null
                : createTickerHelper(type, MobHeads.PLATEAU_BE.get(),
                (level, pos, state, tile) -> PlateauAffrontementBlockEntity.tick(level, pos, state, tile));
    }

    /**
     * Shift + clic droit sur un plateau qui porte une tete ou un decor : force l'usage du bloc
     * et bloque celui de l'objet tenu. A vide, le clic suit son cours normal.
     */
    @EventBusSubscriber(modid = FentetiaMobHead.MODID)
    static final class Reprise {

        private Reprise() {
        }

        /**
         * Handles the right-click event on both client and server before the block or item is
         * used.
         */
        @SubscribeEvent
        public static void forcer(PlayerInteractEvent.RightClickBlock event) {
            if (!event.getEntity().isShiftKeyDown()) {
                return;
            }
            BlockState état = event.getLevel().getBlockState(event.getPos());
            if (!(état.getBlock() instanceof PlateauAffrontementBlock)) {
                return;
            }
            if (!(event.getLevel().getBlockEntity(event.getPos())
                    instanceof PlateauAffrontementBlockEntity carreau)) {
                return;
            }
            // When a sneaking player holds an item, vanilla skips block interaction, so without
            // this the shift branch of useItemOn would never see the click. An empty tile keeps
            // the normal behaviour.
            if (!carreau.occupe() && !carreau.aDuDecor()) {
                return;
            }
            // Le bloc (useItemOn) retire tête/décor ; l'objet tenu ne doit pas intercepter le clic.
            event.setUseBlock(TriState.TRUE);
            // Denying the item stops, for example, a held block from being placed on top of the
            // tile during the removal click.
            event.setUseItem(TriState.FALSE);
        }
    }
}
