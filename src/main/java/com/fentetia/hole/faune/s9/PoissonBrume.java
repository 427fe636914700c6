/*
 * Defines a flying ambient fish with a flight radius of 14. Each flying step adds a small
 * sinusoidal vertical nudge to the inherited movement. On the client it occasionally emits a cloud
 * particle, and its spawn check delegates to BeteS9.apparition with 16 and 8.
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
 * Poisson des brumes : poisson d'ambiance qui nage dans l'air en ondulant.
 */
public class PoissonBrume extends AmbianceS9 {

  public PoissonBrume(EntityType<? extends PoissonBrume> type, Level niveau) {
    super(type, niveau);
  }

  public static AttributeSupplier.Builder attributs() {
    return base(4, 0.30);
  }

  public static boolean peutApparaitre(EntityType<PoissonBrume> type, ServerLevelAccessor niv,
      MobSpawnType source, BlockPos pos, RandomSource random) {
    return BeteS9.apparition(PoissonBrume.class, niv, source, pos, 16, 8);
  }

  @Override
  public boolean volant() {
    return true;
  }

  @Override
  protected double rayonVol() {
    return 14;
  }

  @Override
  protected double accVol() {
    return 0.02;
  }

  @Override
  protected double vmaxVol() {
    return 0.40;
  }

  @Override
  protected void voler() {
    // The wave is added after the inherited step, so it rides on top of that motion. Adding
    // getId() to the phase staggers fish so they don't bob together. With factor 0.08, one period
    // takes about 78.5 rythme steps, at amplitude 0.01.
    super.voler();
    // Légères vagues verticales, comme un poisson dans les brumes.
    setDeltaMovement(getDeltaMovement().add(0, 0.01 * Math.sin(rythme * 0.08 + getId()), 0));
  }

  @Override
  protected void client() {
    // About one call in twelve spawns a motionless CLOUD particle exactly at the fish's position.
    if (random.nextInt(12) == 0) {
      level().addParticle(ParticleTypes.CLOUD, getX(), getY(), getZ(), 0, 0, 0);
    }
  }
}
