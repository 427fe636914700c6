package com.fentetia.hole.oeuf;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.faune.s5.Coeur;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Un désir posé dans le monde : un œuf sur un petit socle.
 *
 * <p>Un clic à main nue le reprend dans l’inventaire.</p>
 */
public class BlocOeufDesir extends Block {

    /**
     * The item is fetched only when a stack is built, at harvest or pick-block.
     */
    private final Supplier<? extends Item> objet;

    // Socle bas puis l’œuf en couches qui s’affinent vers le haut.
    static final VoxelShape FORME = Shapes.or(
            Block.box(5, 0, 5, 11, 1, 11),
            Block.box(4, 1, 4, 12, 6, 12),
            Block.box(4.5, 6, 4.5, 11.5, 9, 11.5),
            Block.box(5.5, 9, 5.5, 10.5, 11, 10.5),
            Block.box(6.5, 11, 6.5, 9.5, 12, 9.5)
    );

    public BlocOeufDesir(Supplier<? extends Item> objet, BlockBehaviour.Properties proprietes) {
        super(proprietes);
        this.objet = objet;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        // The codec reuses this instance's supplier, since properties alone cannot rebuild it.
        return simpleCodec(p -> new BlocOeufDesir(objet, p));
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext ctx) {
        return FORME;
    }

    /** Tient seulement si le dessous peut porter un objet en son centre. */
    @Override
    protected boolean canSurvive(BlockState etat, LevelReader niveau, BlockPos pos) {
        return Block.canSupportCenter(niveau, pos.below(), Direction.UP);
    }

    /** Le bloc se pose : il est inscrit au registre des œufs. */
    @Override
    protected void onPlace(BlockState etat, Level niveau, BlockPos pos, BlockState ancien, boolean deplace) {
        super.onPlace(etat, niveau, pos, ancien, deplace);
        // Registration happens only when a different block becomes this one; a state change of the
        // same block is not re-registered.
        if (!ancien.is(etat.getBlock())) RegistreOeufs.pose(niveau, pos, etat);
    }

    /** L’œuf qui part est retiré du registre des œufs. */
    @Override
    protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState nouveau, boolean deplace) {
        // Symmetric to onPlace: a state change of the same block keeps the registry entry.
        if (!nouveau.is(etat.getBlock())) RegistreOeufs.retire(niveau, pos);
        super.onRemove(etat, niveau, pos, nouveau, deplace);
    }

    /** Disparaît quand le support du dessous ne le porte plus. */
    @Override
    protected BlockState updateShape(BlockState etat, Direction direction, BlockState voisin,
                                     LevelAccessor niveau, BlockPos pos, BlockPos posVoisin) {
        // Only a change below can remove the egg; it becomes air.
        if (direction == Direction.DOWN && !etat.canSurvive(niveau, pos)) {
            return Blocks.AIR.defaultBlockState();
        }
        return super.updateShape(etat, direction, voisin, niveau, pos, posVoisin);
    }

    /** Un clic à main nue le récolte, sauf si le cœur le garde. */
    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos,
                                               Player joueur, BlockHitResult impact) {
        // Checked on both sides so client and server both answer FAIL.
        if (Coeur.garde(niveau, pos)) {
            if (!niveau.isClientSide()) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.hole_coeur.garde"), true);
            }
            return InteractionResult.FAIL;
        }
        if (!niveau.isClientSide()) {
            ItemStack pile = new ItemStack(objet.get());
            // Removal goes through onRemove, which also drops the egg from RegistreOeufs.
            niveau.removeBlock(pos, false);
            niveau.gameEvent(joueur, GameEvent.BLOCK_DESTROY, pos);
            niveau.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5f, 0.8f);
            // Whatever does not fit in the inventory is dropped at the player.
            if (!joueur.getInventory().add(pile)) {
                joueur.drop(pile, false);
            }
        }
        // Success on the client, consume on the server.
        return InteractionResult.sidedSuccess(niveau.isClientSide());
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader niveau, BlockPos pos, BlockState etat) {
        return new ItemStack(objet.get());
    }
}
