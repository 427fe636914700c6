package com.fentetia.hole.details;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Un objet laissé dans une strate 3..13 : son propriétaire l'a déposé là. Comme
 * {@link BlocObjetPose}, le clic droit le ramasse et, cassé en survie, il dépose son contenu ;
 * l'objet est un indice dans {@link DonneesLaisses#objets(int)} de sa strate.
 */
public class BlocObjetLaisse extends HorizontalDirectionalBlock {

    /** Assez d'indices pour la plus longue liste d'objets des strates 3..13. */
    public static final IntegerProperty OBJET = IntegerProperty.create("objet", 0,
            IntStream.rangeClosed(3, 13).map(s -> DonneesLaisses.objets(s).size()).max().orElse(1) - 1);

    private final int strate;

    public BlocObjetLaisse(int strate, BlockBehaviour.Properties props) {
        super(props);
        this.strate = strate;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OBJET, 0));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return simpleCodec(p -> new BlocObjetLaisse(strate, p));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, OBJET);
    }

    /** L'objet de cet état, ou null si l'indice dépasse la liste de la strate. */
    private DonneesLaisses.Objet objet(BlockState state) {
        List<DonneesLaisses.Objet> l = DonneesLaisses.objets(strate);
        int i = state.getValue(OBJET);
        return i < l.size() ? l.get(i) : null;
    }

    /** Le nom de l'objet ({@code DonneesLaisses.Objet.nom}), « #indice » hors de la liste. */
    public String nom(BlockState state) {
        DonneesLaisses.Objet o = objet(state);
        return o != null ? o.nom() : "#" + state.getValue(OBJET);
    }

    /** Les objets que donne cet état, neufs à chaque appel. */
    private List<ItemStack> contenu(BlockState state) {
        DonneesLaisses.Objet o = objet(state);
        return o != null ? o.contenu().get() : List.of();
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Comme l'objet posé : le serveur donne le contenu et retire le bloc.
        if (!level.isClientSide) {
            for (ItemStack stack : contenu(state)) {
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 67);
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5f, 1.0f);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // En survie uniquement : en créatif, rien n'est déposé.
        if (!level.isClientSide && !player.isCreative()) {
            for (ItemStack stack : contenu(state)) {
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, stack);
            }
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        DonneesLaisses.Objet o = objet(state);
        // La forme de l'objet : 1 un sac ou un seau, 3 une pièce plate couchée, sinon un petit objet.
        return switch (o != null ? o.forme() : 0) {
            case 1 -> box(3, 0, 3, 13, 10, 13);
            case 3 -> box(1, 0, 1, 15, 2, 15);
            default -> box(4, 0, 4, 12, 4, 12);
        };
    }
}
