package com.fentetia.hole.faune.s9;

import com.fentetia.hole.succes.EvenementsS9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Méduse aérienne. Flotte lentement et donne une chute lente aux joueurs
 * qu'elle frôle.
 */
public class MeduseAir extends AmbianceS9 {

  /** Compteur global des frôlements (un par chute lente nouvellement donnée). */
  public static int frolements;

  public MeduseAir(EntityType<? extends MeduseAir> type, Level niveau) {
    super(type, niveau);
  }

  public static AttributeSupplier.Builder attributs() {
    return base(6, 0.10);
  }

  public static boolean peutApparaitre(EntityType<MeduseAir> type, ServerLevelAccessor niv,
      MobSpawnType source, BlockPos pos, RandomSource random) {
    return BeteS9.apparition(MeduseAir.class, niv, source, pos, 16, 4);
  }

  @Override
  public boolean volant() {
    return true;
  }

  @Override
  protected double accVol() {
    return 0.008;
  }

  @Override
  protected double vmaxVol() {
    return 0.06;
  }

  @Override
  protected void voler() {
    // Elle aime l'altitude : dérive vers le haut lentement.
    super.voler();
    // On every 40th rythme value it adds 0.05 upward on top of the normal flight step.
    if (rythme % 40 == 0) {
      setDeltaMovement(getDeltaMovement().add(0, 0.05, 0));
    }
  }

  @Override
  protected void serveur() {
    // Frôlement : tout joueur qui la touche reçoit une chute lente de quelques secondes.
    for (Player joueur : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(0.3))) {
      frolement(joueur);
    }
  }

  /** Applique la chute lente du frôlement et journalise l'événement. */
  public void frolement(LivingEntity cible) {
    // Only a player without slow falling counts as a new brush. A player held against it is
    // counted once, not on every call, and one already slowed by another source is never counted.
    if (!cible.hasEffect(MobEffects.SLOW_FALLING)) {
      frolements++;
      EvenementsS9.pour(cible, "meduse_air_frolement");
    }
    // This is reapplied on every touch, so the 60-tick effect keeps renewing during contact. It
    // runs out three seconds after contact ends.
    cible.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, true));
  }

  @Override
  protected void client() {
    if (random.nextInt(10) == 0) {
      level().addParticle(ParticleTypes.GLOW, getX(), getY() - 0.4, getZ(), 0, -0.01, 0);
    }
  }
}
