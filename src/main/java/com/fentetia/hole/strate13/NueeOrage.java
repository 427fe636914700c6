/*
 * Declares a storm-cloud block with no outline or collision shape that lets sky light pass down,
 * is shaded at full brightness and gives no item on pick-block. The nested Garde listener,
 * registered through EventBusSubscriber, cancels every break event whose block is a NueeOrage.
 */
package com.fentetia.hole.strate13;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.HalfTransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Nuée d'orage : bloc demi-transparent sans forme ni collision, qui laisse passer la lumière du
 * ciel et ne peut pas être cassé.
 */
public class NueeOrage extends HalfTransparentBlock {

  /**
   * simpleCodec builds the codec from the properties constructor alone.
   */
  public static final MapCodec<NueeOrage> CODEC = simpleCodec(NueeOrage::new);

  public NueeOrage(BlockBehaviour.Properties p) {
    super(p);
  }

  @Override
  protected MapCodec<? extends HalfTransparentBlock> codec() {
    return CODEC;
  }

  // ni forme ni collision : on la traverse
  @Override
  protected VoxelShape getShape(BlockState etat, BlockGetter niveau, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext ctx) {
    // An empty outline leaves nothing to target or highlight.
    return Shapes.empty();
  }

  @Override
  protected VoxelShape getCollisionShape(BlockState etat, BlockGetter niveau, BlockPos pos, net.minecraft.world.phys.shapes.CollisionContext ctx) {
    return Shapes.empty();
  }

  @Override
  protected boolean propagatesSkylightDown(BlockState etat, BlockGetter niveau, BlockPos pos) {
    // Sky light reaches the blocks below as if this block were absent.
    return true;
  }

  @Override
  protected float getShadeBrightness(BlockState etat, BlockGetter niveau, BlockPos pos) {
    // A value of 1.0 keeps neighbouring faces from being darkened by ambient occlusion.
    return 1.0F;
  }

  @Override
  public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.level.LevelReader niveau, BlockPos pos, BlockState etat) {
    // Pick-block on a cloud yields nothing.
    return net.minecraft.world.item.ItemStack.EMPTY;
  }

  /** Annule toute tentative de casser une nuée. */
  @net.neoforged.fml.common.EventBusSubscriber(modid = "fentetia")
  public static final class Garde {
    private Garde() {}

    @net.neoforged.bus.api.SubscribeEvent
    public static void casse(net.neoforged.neoforge.event.level.BlockEvent.BreakEvent e) {
      // The check is on the block class, so any subclass of NueeOrage is protected as well.
      if (e.getState().getBlock() instanceof NueeOrage)
        e.setCanceled(true);
    }
  }
}
