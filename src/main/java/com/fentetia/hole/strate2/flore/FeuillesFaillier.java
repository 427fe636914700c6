/*
 * A leaf block that adds a boolean fruit state to LeavesBlock. Decaying leaves keep the
 * LeavesBlock random tick. Other leaves regrow fruit on random ticks when the block below is air.
 * Using an empty hand on a fruiting leaf drops fruit items, plays a picking sound and clears the
 * state.
 */
package com.fentetia.hole.strate2.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;

/** Les feuilles du faillier : elles pourrissent comme des feuilles ordinaires
 *  et portent parfois un fruit qu'on cueille à la main. */
public class FeuillesFaillier extends LeavesBlock {

    public static final MapCodec<FeuillesFaillier> CODEC = simpleCodec(FeuillesFaillier::new);
    /**
     * Declared in createBlockStateDefinition; etat in ArbreFaillier sets it when the tree is
     * placed.
     */
    public static final BooleanProperty FRUIT = BooleanProperty.create("fruit");
    /**
     * Each eligible random tick has a 1 in 60 chance, so regrowth takes about 60 random ticks on
     * average.
     */
    static final int REPOUSSE = 60;   // une chance sur REPOUSSE par tick aléatoire

    public FeuillesFaillier(BlockBehaviour.Properties p) {
        super(p);
        // This works because the super constructor already built the state definition, including
        // FRUIT.
        registerDefaultState(defaultBlockState().setValue(FRUIT, false));
    }

    @Override
    public MapCodec<? extends LeavesBlock> codec() {
        return CODEC;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState etat) {
        // True for every state, so healthy leaves also receive random ticks and can regrow fruit.
        return true;
    }

    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource alea) {
        // A decaying leaf is handed to LeavesBlock and skips the fruit regrowth.
        if (decaying(etat)) {
            super.randomTick(etat, niveau, pos, alea);   // pourrit comme une feuille ordinaire
            return;
        }
        // Fruit regrows only with air directly below the leaf.
        if (!etat.getValue(FRUIT) && alea.nextInt(REPOUSSE) == 0
                && niveau.getBlockState(pos.below()).isAir()) {
            // UPDATE_CLIENTS sends the change to clients without updating neighbours.
            niveau.setBlock(pos, etat.setValue(FRUIT, true), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos,
                                               Player joueur, BlockHitResult impact) {
        // Without fruit, the click is handled like on an ordinary leaf.
        if (!etat.getValue(FRUIT)) return super.useWithoutItem(etat, niveau, pos, joueur, impact);
        // Drops one fruit, or two with a 1 in 4 chance.
        popResource(niveau, pos, new ItemStack(FloreStrate2.FRUIT.get(),
                1 + (niveau.random.nextInt(4) == 0 ? 1 : 0)));
        // The pitch varies from 0.8 to 1.2.
        niveau.playSound(null, pos, SoundEvents.CAVE_VINES_PICK_BERRIES, SoundSource.BLOCKS,
                1.0F, 0.8F + niveau.random.nextFloat() * 0.4F);
        BlockState nouveau = etat.setValue(FRUIT, false);
        niveau.setBlock(pos, nouveau, Block.UPDATE_CLIENTS);
        // The block change is reported as caused by the player, with the new state.
        niveau.gameEvent(GameEvent.BLOCK_CHANGE, pos,
                GameEvent.Context.of(joueur, nouveau));
        return InteractionResult.sidedSuccess(niveau.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        super.createBlockStateDefinition(b);
        // FRUIT is added after the LeavesBlock properties, which the super call declares.
        b.add(FRUIT);
    }
}
