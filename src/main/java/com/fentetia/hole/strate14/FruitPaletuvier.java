/*
 * A hanging fruit that must keep the stratum's leaves directly above it and ripens through ages 0
 * to AGE_MAX. Random ticks and bone meal each raise the age by one. A hand use at AGE_MAX drops
 * one or two apples, fires the achievement for server players and resets the age to 0, so the
 * fruit regrows in place instead of being consumed. updateShape turns it into air once the block
 * above no longer supports it.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Fruit du palétuvier : pend sous les feuilles et mûrit en trois âges. Mûr, il se
 * cueille à la main et rend une ou deux pommes ; il tombe si les feuilles au-dessus
 * disparaissent.
 */
public class FruitPaletuvier extends Block implements BonemealableBlock {
    public static final MapCodec<FruitPaletuvier> CODEC = simpleCodec(FruitPaletuvier::new);
    public static final int AGE_MAX = 2;

    public static final IntegerProperty AGE = BlockStateProperties.AGE_2;

    /**
     * Indexed by AGE, so there must be one shape per age from 0 to 2. Each shape hangs from the
     * top face (y up to 16) and grows down and wider: age 0 is 4 px wide and 4 tall, age 1 is 6
     * wide and 8 tall, age 2 is 8 wide and 10 tall.
     */
    private static final VoxelShape[] FORMES = {
            Block.box(6, 12, 6, 10, 16, 10),
            Block.box(5, 8, 5, 11, 16, 11),
            Block.box(4, 6, 4, 12, 16, 12),
    };

    public FruitPaletuvier(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(AGE);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter vue, BlockPos pos, CollisionContext ctx) {
        return FORMES[etat.getValue(AGE)];
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext ctx) {
        // A placed fruit always starts unripe, whatever the placement context.
        return defaultBlockState();
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader vue, BlockPos pos) {
        return vue.getBlockState(pos.above()).is(Strate14.FEUILLES.get());
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction dir, BlockState voisin, LevelAccessor vue, BlockPos pos, BlockPos posVoisin) {
        // Only the block above holds the fruit up, so changes from other directions keep the state
        // as it is.
        return dir == Direction.UP && !canSurvive(etat, vue, pos) ? Blocks.AIR.defaultBlockState() : etat;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState etat) {
        // Ripe fruit stops receiving random ticks, which keeps randomTick from pushing AGE past
        // AGE_MAX.
        return etat.getValue(AGE) < AGE_MAX;
    }

    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource rng) {
        // One random tick in four advances the age, so each stage takes four random ticks on
        // average and going from 0 to 2 takes about eight.
        if (rng.nextInt(4) == 0) {
            // Flag 2 sends the change to clients without updating neighbouring blocks.
            niveau.setBlock(pos, etat.setValue(AGE, etat.getValue(AGE) + 1), 2);
        }
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader vue, BlockPos pos, BlockState etat) {
        return new ItemStack(Strate14.POMME.get());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult touche) {
        // Cueillette seulement quand le fruit est mûr ; il repart de l'âge 0.
        if (etat.getValue(AGE) == AGE_MAX) {
            // nextInt(2) returns 0 or 1, so the drop is one or two apples.
            popResource(niveau, pos, new ItemStack(Strate14.POMME.get(), 1 + niveau.random.nextInt(2)));
            // The achievement can only be granted to a server-side player.
            if (joueur instanceof ServerPlayer sj) Succes.declencher(sj, "s14_pomme");
            niveau.playSound(null, pos, SoundEvents.CAVE_VINES_PICK_BERRIES, SoundSource.BLOCKS, 1f, 0.9f + niveau.random.nextFloat() * 0.2f);
            BlockState nouveau = etat.setValue(AGE, 0);
            niveau.setBlock(pos, nouveau, 2);
            // The block-change game event names the player as its source, so vibration listeners
            // can react to the picking.
            niveau.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(joueur, nouveau));
            return InteractionResult.sidedSuccess(niveau.isClientSide);
        }
        // Unripe fruit returns PASS, so the interaction can fall through to other handling.
        return InteractionResult.PASS;
    }

    // Poudre d'os : un âge de plus, jusqu'au maximum.
    @Override
    public boolean isValidBonemealTarget(LevelReader vue, BlockPos pos, BlockState etat) {
        // Bone meal is accepted only before ripeness, and because isBonemealSuccess always returns
        // true, each application advances exactly one age.
        return etat.getValue(AGE) < AGE_MAX;
    }

    @Override
    public boolean isBonemealSuccess(Level niveau, RandomSource rng, BlockPos pos, BlockState etat) {
        return true;
    }

    @Override
    public void performBonemeal(ServerLevel niveau, RandomSource rng, BlockPos pos, BlockState etat) {
        // Math.min caps the age at AGE_MAX.
        niveau.setBlock(pos, etat.setValue(AGE, Math.min(AGE_MAX, etat.getValue(AGE) + 1)), 2);
    }
}
