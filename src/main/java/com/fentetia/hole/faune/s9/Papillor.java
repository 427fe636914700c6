/*
 * Defines a flying ambient creature. Its flight runs the inherited flying step, then gives a small
 * random push whenever rythme is a multiple of 6. On the client it sometimes drops a wax particle,
 * and its spawn check delegates to BeteS9.apparition with 16 and 8.
 */
package com.fentetia.hole.faune.s9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Papillor : papillon d'ambiance au vol errant.
 */
public class Papillor extends AmbianceS9 {

  public Papillor(EntityType<? extends Papillor> type, Level niveau) {
    super(type, niveau);
  }

  public static AttributeSupplier.Builder attributs() {
    return base(3, 0.25);
  }

  public static boolean peutApparaitre(EntityType<Papillor> type, ServerLevelAccessor niv,
      MobSpawnType source, BlockPos pos, RandomSource random) {
    return BeteS9.apparition(Papillor.class, niv, source, pos, 16, 8);
  }

  @Override
  public boolean volant() {
    return true;
  }

  @Override
  protected double accVol() {
    return 0.05;
  }

  @Override
  protected double vmaxVol() {
    return 0.18;
  }

  @Override
  protected void voler() {
    // Vol errant de papillon : petites secousses aléatoires.
    super.voler();
    // The push is horizontal in [-0.04, 0.04) on X and Z and in [-0.024, 0.036) on Y, because the
    // vertical term subtracts 0.4 instead of 0.5, so jolts lean slightly upward.
    if (rythme % 6 == 0) {
      setDeltaMovement(getDeltaMovement().add(
          (random.nextDouble() - 0.5) * 0.08,
          (random.nextDouble() - 0.4) * 0.06,
          (random.nextDouble() - 0.5) * 0.08));
    }
  }

  @Override
  protected void client() {
    // nextInt(4) == 0 holds about once in four client calls; each hit emits WAX_ON 0.2 above the
    // position, sinking at 0.02.
    if (random.nextInt(4) == 0) {
      level().addParticle(ParticleTypes.WAX_ON, getX(), getY() + 0.2, getZ(), 0, -0.02, 0);
    }
  }
}
