/*
 * A bush block with an age from 0 to 3 that grows through random ticks or bone meal and is
 * harvested by hand. The same class serves two plants: genre picks the dropped item, the shape
 * table and the harvest sound. A harvest at age 2 or 3 drops a few items and sets the plant back
 * to age 1. It also fires an achievement for a server player and adds the drop to a static
 * counter. At age 3 growth stops and random ticking is switched off.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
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
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.CommonHooks;

/**
 * Le brin de salicorne et la groseille de mer : un bloc-buisson a age qui pousse au hasard ou a la poudre
 * d'os, et se recolte a la main en revenant a l'age 1.
 *
 * {@code genre} choisit la plante dans la classe : un bloc, deux variantes.
 */
public class Cueillette extends BushBlock implements BonemealableBlock {
  /**
   * Any genre other than SALICORNE behaves as GROSEILLE in recolte, getShape, the sound and the
   * achievement key.
   */
  public static final int SALICORNE = 0, GROSEILLE = 1;
  /** Nombre de recoltes cueillies depuis le chargement. */
  public static int cueillies;

  /**
   * The codec rebuilds the block with genre SALICORNE, whatever variant was registered.
   */
  public static final MapCodec<Cueillette> CODEC = simpleCodec(p -> new Cueillette(p, SALICORNE));
  /** Age max (BlockStateProperties.AGE_3). */
  public static final int AGE_MAX = 3;
  /**
   * AGE_3 spans 0 to 3, which matches the four entries of SALI and GROS.
   */
  public static final IntegerProperty AGE = BlockStateProperties.AGE_3;

  // la salicorne, un cran par age
  private static final VoxelShape[] SALI = {
      box(4, 0, 4, 12, 5, 12),
      box(3, 0, 3, 13, 8, 13),
      box(2, 0, 2, 14, 11, 14),
      box(1, 0, 1, 15, 13, 15)};
  // le groseillier, plus large, jusqu'au bloc plein
  private static final VoxelShape[] GROS = {
      box(3, 0, 3, 13, 8, 13),
      box(1, 0, 1, 15, 12, 15),
      box(1, 0, 1, 15, 15, 15),
      box(0, 0, 0, 16, 16, 16)};

  public final int genre;

  public Cueillette(BlockBehaviour.Properties p, int genre) {
    super(p);
    this.genre = genre;
    // New plants start at age 0, the smallest shape, and cannot be harvested yet.
    registerDefaultState(stateDefinition.any().setValue(AGE, 0));
  }

  @Override
  protected MapCodec<? extends BushBlock> codec() {
    return CODEC;
  }

  Item recolte() {
    return genre == SALICORNE ? Strate14.BRIN_SALICORNE.get() : Strate14.GROSEILLE.get();
  }

  @Override
  protected boolean mayPlaceOn(BlockState etat, BlockGetter n, BlockPos p) {
    return Strate14.sol(etat);
  }

  @Override
  public ItemStack getCloneItemStack(LevelReader n, BlockPos p, BlockState etat) {
    return new ItemStack(recolte()); // le choix du bloc donne l'objet recolte
  }

  @Override
  protected VoxelShape getShape(BlockState etat, BlockGetter n, BlockPos p, CollisionContext c) {
    // The age indexes the shape table directly, so each table needs exactly AGE_MAX + 1 entries.
    return (genre == SALICORNE ? SALI : GROS)[etat.getValue(AGE)];
  }

  @Override
  protected boolean isRandomlyTicking(BlockState etat) {
    // A full-grown plant stops receiving random ticks until a harvest brings it back to age 1.
    return etat.getValue(AGE) < AGE_MAX;
  }

  @Override
  protected void randomTick(BlockState etat, ServerLevel n, BlockPos p, RandomSource r) {
    int age = etat.getValue(AGE);
    // The default chance is one tick in five, but the CommonHooks event may force or block growth.
    if (age < AGE_MAX && CommonHooks.canCropGrow(n, p, etat, r.nextInt(5) == 0)) {
      BlockState grandi = etat.setValue(AGE, age + 1);
      // Flag 2 sends the new state to clients without updating neighbours.
      n.setBlock(p, grandi, 2);
      n.gameEvent(GameEvent.BLOCK_CHANGE, p, GameEvent.Context.of(grandi));
      // The post event receives the state from before growth, not grandi.
      CommonHooks.fireCropGrowPost(n, p, etat);
    }
  }

  @Override
  protected ItemInteractionResult useItemOn(ItemStack objet, BlockState etat, Level n, BlockPos p,
      Player j, InteractionHand main, BlockHitResult impact) {
    // poudre d'os avant l'age max : on laisse l'objet agir au lieu de l'interaction du bloc
    if (etat.getValue(AGE) != AGE_MAX && objet.is(Items.BONE_MEAL)) {
      // Without this skip, bone meal at age 2 would fall through to useWithoutItem and harvest
      // instead of growing.
      return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
    }
    return super.useItemOn(objet, etat, n, p, j, main, impact);
  }

  @Override
  protected InteractionResult useWithoutItem(BlockState etat, Level n, BlockPos p, Player j, BlockHitResult impact) {
    int age = etat.getValue(AGE);
    if (age > 1) { // récolte a partir de l'age 2, la plante revient a l'age 1
      // Age 2 yields 1 or 2 items; age 3 yields 2 or 3.
      int k = 1 + n.random.nextInt(2) + (age == AGE_MAX ? 1 : 0);
      popResource(n, p, new ItemStack(recolte(), k));
      // The counter adds the number of items, not one per harvest, because this method runs on
      // both sides.
      if (!n.isClientSide) cueillies += k; // compte une seule fois, cote serveur
      if (j instanceof ServerPlayer sj) {
        Succes.declencher(sj, genre == SALICORNE ? "s14_salicorne" : "s14_groseille");
      }
      n.playSound(null, p,
          genre == SALICORNE ? SoundEvents.CAVE_VINES_PICK_BERRIES : SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES,
          SoundSource.BLOCKS, 1f, 0.8f + n.random.nextFloat() * 0.4f);
      // Resetting to age 1 means the plant must grow one step before it can be harvested again,
      // and random ticking resumes.
      BlockState resanne = etat.setValue(AGE, 1);
      n.setBlock(p, resanne, 2);
      n.gameEvent(GameEvent.BLOCK_CHANGE, p, GameEvent.Context.of(j, resanne));
      // This returns SUCCESS on the client, which swings the hand, and CONSUME on the server.
      return InteractionResult.sidedSuccess(n.isClientSide);
    }
    // Ages 0 and 1 keep the default behaviour and drop nothing.
    return super.useWithoutItem(etat, n, p, j, impact);
  }

  @Override
  protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
    b.add(AGE);
  }

  @Override
  public boolean isValidBonemealTarget(LevelReader n, BlockPos p, BlockState etat) {
    return etat.getValue(AGE) < AGE_MAX;
  }

  @Override
  public boolean isBonemealSuccess(Level n, RandomSource r, BlockPos p, BlockState etat) {
    // Bone meal always works once isValidBonemealTarget has accepted the plant.
    return true;
  }

  @Override
  public void performBonemeal(ServerLevel n, RandomSource r, BlockPos p, BlockState etat) {
    // Each use adds exactly one age step, and min keeps the value at AGE_MAX or below.
    n.setBlock(p, etat.setValue(AGE, Math.min(AGE_MAX, etat.getValue(AGE) + 1)), 2);
  }
}
