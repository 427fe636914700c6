/*
 * Adds a boolean FRUIT state to a leaves block so that fruit regrows on its own and can be picked
 * by hand. Random ticks first hand decaying leaves to the vanilla leaf behaviour. Otherwise,
 * leaves that can bear fruit and have none set FRUIT with a 1-in-60 chance, but only when the
 * block below is air. Using the block with an empty hand while FRUIT is true drops the item from
 * the supplier, plays a pick sound and clears FRUIT. When the supplier is null, the block is plain
 * leaves that never fruit.
 */
package com.fentetia.hole.strate3.flore;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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

/**
 * Feuillage de plaine. La propriété {@code fruit} porte un fruit qui repousse au hasard et se
 * cueille au clic.
 */
public class FeuillesPlaine extends LeavesBlock {

    /**
     * Instances rebuilt through this codec get a null supplier, so they never bear fruit; fruiting
     * leaves only come from the constructor with a supplier.
     */
    public static final MapCodec<FeuillesPlaine> CODEC =
            simpleCodec(props -> new FeuillesPlaine(props, null));

    /** Présence du fruit (true = bon à cueillir). */
    public static final BooleanProperty FRUIT = BooleanProperty.create("fruit");

    /** Chance de repousse : 1 sur N par tick aléatoire. */
    static final int REPOUSSE = 60;

    /** Null pour les feuilles sans fruit. */
    private final Supplier<? extends Item> fruit;

    public FeuillesPlaine(BlockBehaviour.Properties props, Supplier<? extends Item> fruit) {
        super(props);
        this.fruit = fruit;
        // The parent has already registered its default state; this one keeps it and adds FRUIT
        // false, so newly placed leaves start without fruit.
        registerDefaultState(defaultBlockState().setValue(FRUIT, false));
    }

    @Override
    public MapCodec<? extends LeavesBlock> codec() {
        return CODEC;
    }

    /**
     * True only when a supplier was given; only then can FRUIT ever become true through
     * randomTick.
     */
    public boolean fruitier() {
        return fruit != null;
    }

    @Override
    protected boolean isRandomlyTicking(BlockState etat) {
        // Returning true makes every state receive random ticks, including leaves that vanilla
        // would not tick, so fruit can regrow on any of them.
        return true;
    }

    @Override
    protected void randomTick(BlockState etat, ServerLevel niveau, BlockPos pos, RandomSource alea) {
        // Feuillage agonisant : comportement vanilla.
        if (decaying(etat)) {
            // The early return keeps decaying leaves from growing fruit in the same tick.
            super.randomTick(etat, niveau, pos, alea);
            return;
        }
        // Stops for leaves without a supplier and for leaves already carrying fruit; nextInt(60)
        // is 0 once in 60 cases on average, so 59 of 60 ticks do nothing.
        if (fruit == null || etat.getValue(FRUIT) || alea.nextInt(REPOUSSE) != 0) return;
        // Le fruit ne pousse que si le dessous de la feuille est libre.
        if (niveau.getBlockState(pos.below()).isAir()) {
            // UPDATE_CLIENTS sends the new state to clients without notifying neighbouring blocks.
            niveau.setBlock(pos, etat.setValue(FRUIT, true), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult impact) {
        // Without a supplier or without fruit, the click is handled as on ordinary leaves.
        // Otherwise the drop below gives 1 fruit, plus one more when nextInt(4) is 0, a 1-in-4
        // chance.
        if (fruit == null || !etat.getValue(FRUIT)) {
            return super.useWithoutItem(etat, niveau, pos, joueur, impact);
        }
        // 1 fruit, parfois 2.
        popResource(niveau, pos, new ItemStack(fruit.get(), 1 + (niveau.random.nextInt(4) == 0 ? 1 : 0)));
        // A null player means every nearby player hears the sound, the picker included; the pitch
        // is drawn between 0.8 and 1.2.
        niveau.playSound(
                null, pos, SoundEvents.CAVE_VINES_PICK_BERRIES, SoundSource.BLOCKS, 1.0F,
                0.8F + niveau.random.nextFloat() * 0.4F);
        BlockState nouveau = etat.setValue(FRUIT, false);
        niveau.setBlock(pos, nouveau, Block.UPDATE_CLIENTS);
        // The block-change game event is reported with the player as its source, so listeners such
        // as vibration sensors can react to the picking.
        niveau.gameEvent(GameEvent.BLOCK_CHANGE, pos, GameEvent.Context.of(joueur, nouveau));
        // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server.
        return InteractionResult.sidedSuccess(niveau.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // FRUIT is added on top of the parent's leaf properties; without it, every setValue(FRUIT,
        // ...) above would throw.
        builder.add(FRUIT);
    }
}
