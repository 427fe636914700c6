/*
 * Models a berry bush whose AGE state runs from 0 to 3. Random ticks and bone meal each raise AGE
 * by one, and random ticking stops at age 3. Using the bush with an empty hand at age 2 or 3 drops
 * berries and drops it back to age 1, which restarts the cycle. Growth from random ticks needs a
 * light level of at least 9 just above the bush, and it passes through the NeoForge crop-growth
 * hooks.
 */
package com.fentetia.hole.flore;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * Un buisson de baies mauves : 4 âges, pousse aléatoire seulement avec assez de lumière,
 * pousse à la poudre d'os, cueillette à partir de l'âge 2.
 */
public class BuissonBaiesMauves extends BushBlock implements BonemealableBlock {
    /**
     * Built from the block properties alone, so no field other than the block state is serialized.
     */
    public static final MapCodec<BuissonBaiesMauves> CODEC = simpleCodec(BuissonBaiesMauves::new);

    /**
     * Must equal the highest value of AGE_3, because every comparison against the age uses this
     * constant.
     */
    public static final int AGE_MAX = 3;
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

    /**
     * Sizes are in sixteenths of a block: JEUNE is a centred box 10 wide and 8 high, ADULTE is 14
     * wide and a full block high.
     */
    private static final VoxelShape JEUNE = Block.box(3, 0, 3, 13, 8, 13);
    private static final VoxelShape ADULTE = Block.box(1, 0, 1, 15, 16, 15);

    public BuissonBaiesMauves(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        // A newly placed bush starts at age 0 and therefore uses the small shape.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader niveau, BlockPos pos, BlockState etat) {
        return new ItemStack(BaiesMauves.BAIES.get());
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, CollisionContext contexte) {
        return etat.getValue(AGE) == 0 ? JEUNE : ADULTE;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState etat) {
        // A mature bush gets no random ticks at all, and picking it back down to age 1 turns
        // ticking on again.
        return etat.getValue(AGE) < AGE_MAX;
    }

    /** Pousse seulement avec une lumière d'au moins 9, et une fois sur cinq. */
    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource alea) {
        int age = etat.getValue(AGE);
        // The && conditions short-circuit, so the hook is never asked at age 3 or in darkness. The
        // default chance passed to it is 1 in 5 (nextInt(5) == 0), and the hook may override that
        // result.
        if (age < AGE_MAX && niveau.getRawBrightness(pos.above(), 0) >= 9
                && CommonHooks.canCropGrow(niveau, pos, etat, alea.nextInt(5) == 0)) {
            BlockState nouveau = etat.setValue(AGE, age + 1);
            // Flag 2 sends the new state to clients without updating neighbouring blocks.
            niveau.setBlock(pos, nouveau, 2);
            niveau.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(nouveau));
            // Receives the state from before the growth.
            CommonHooks.fireCropGrowPost(niveau, pos, etat);
        }
    }

    /** La poudre d'os sur un buisson pas encore mûr est laissée à l'objet, sans cueillette. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack objet, BlockState etat, Level niveau, BlockPos pos,
                                               Player joueur, InteractionHand main, BlockHitResult impact) {
        // Bone meal on a bush that is not yet mature skips the block's own interaction, so the
        // item applies its growth instead of a harvest. At age 3 the call falls through to super.
        if (etat.getValue(AGE) != AGE_MAX && objet.is(Items.BONE_MEAL)) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        return super.useItemOn(objet, etat, niveau, pos, joueur, main, impact);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur,
                                                BlockHitResult impact) {
        int age = etat.getValue(AGE);
        if (age > 1) {
            // nextInt(2) gives 0 or 1, so a bush at age 2 drops 1–2 berries and one at age 3 drops
            // 2–3.
            int n = 1 + niveau.random.nextInt(2) + (age == AGE_MAX ? 1 : 0);
            popResource(niveau, pos, new ItemStack(BaiesMauves.BAIES.get(), n));
            niveau.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS,
                    1.0F, 0.8F + niveau.random.nextFloat() * 0.4F);
            // Resetting to 1 rather than 0 keeps the large shape, and a single growth step makes
            // the bush pickable again.
            BlockState nouveau = etat.setValue(AGE, 1);
            niveau.setBlock(pos, nouveau, 2);
            niveau.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(joueur, nouveau));
            return InteractionResult.sidedSuccess(niveau.isClientSide);
        }
        return super.useWithoutItem(etat, niveau, pos, joueur, impact);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        constructeur.add(AGE);
    }

    @Override
    public boolean isValidBonemealTarget(LevelReader niveau, BlockPos pos, BlockState etat) {
        return etat.getValue(AGE) < AGE_MAX;
    }

    @Override
    public boolean isBonemealSuccess(Level niveau, RandomSource alea, BlockPos pos, BlockState etat) {
        // Every application succeeds, so each bone meal adds exactly one age.
        return true;
    }

    /** Un âge par poudre d'os. */
    @Override
    public void performBonemeal(ServerLevel niveau, RandomSource alea, BlockPos pos, BlockState etat) {
        // Math.min caps the age at 3 even if this is called on a mature bush.
        niveau.setBlock(pos, etat.setValue(AGE, Math.min(AGE_MAX, etat.getValue(AGE) + 1)), 2);
    }
}
