package com.fentetia.hole.faune.s9;

import com.fentetia.hole.succes.EvenementsS9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Phénix volant. Au lieu de mourir, il se consume en cendres puis renaît en
 * pleine santé (une fois par recharge) ; il poursuit et brûle ceux qui
 * l'attaquent ; il ignore le feu et la lave.
 */
public class Phenix extends PathfinderMob {

  public static final int CENDRES = 100; // 5 s
  public static final int RECHARGE = 6000; // droit à la renaissance : 1/5 min
  public static final int COLERE = 400; // 20 s de poursuite
  public static final int Y_BAS = 70;
  public static final int Y_HAUT = 200;
  public static final float DEGATS = 6f;

  /** Compteurs globaux : renaissances et coups portés. */
  public static int renaissances;
  public static int piques;

  private static final EntityDataAccessor<Integer> BRAISE =
      SynchedEntityData.defineId(Phenix.class, EntityDataSerializers.INT);

  private Vec3 but;
  private int recharge;
  private int colere;
  private int coup;
  private LivingEntity cible;

  public Phenix(EntityType<? extends Phenix> type, Level niveau) {
    super(type, niveau);
    setNoGravity(true);
    xpReward = 20;
  }

  public static AttributeSupplier.Builder attributs() {
    return Mob.createMobAttributes()
        .add(Attributes.MAX_HEALTH, 60)
        .add(Attributes.MOVEMENT_SPEED, 0.30)
        .add(Attributes.FLYING_SPEED, 0.60)
        .add(Attributes.ATTACK_DAMAGE, DEGATS)
        .add(Attributes.FOLLOW_RANGE, 32);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder donnees) {
    super.defineSynchedData(donnees);
    donnees.define(BRAISE, 0);
  }

  @Override
  protected void registerGoals() {
    // Logique entièrement gérée dans aiStep() (double mode patrouille/colère).
  }

  // --- État ---

  public int cendres() {
    return entityData.get(BRAISE);
  }

  public boolean enColere() {
    // Anger needs both a running timer and a target.
    return colere > 0 && cible != null;
  }

  public boolean peutRenaitre() {
    return recharge <= 0;
  }

  @Override
  public boolean isAggressive() {
    return enColere() || super.isAggressive();
  }

  // --- Mort / renaissance ---

  @Override
  public boolean hurt(DamageSource source, float montant) {
    if (cendres() > 0 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
      return false; // sous la cendre, seuls les dégâts qui ignorent l'invulnérabilité passent
    }
    // A blow whose raw amount reaches current health, server side with rebirth ready, turns into
    // ashes instead of death. Damage that bypasses invulnerability still kills.
    if (!level().isClientSide && isAlive() && montant >= getHealth()
        && peutRenaitre() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
      seConsumer(source.getEntity());
      return false;
    }
    boolean ok = super.hurt(source, montant);
    if (ok && !level().isClientSide && source.getEntity() instanceof LivingEntity attaquant
        && attaquant != this && isAlive()) {
      enrager(attaquant);
    }
    return ok;
  }

  /** Se consume : tombe en cendres à 1 PV au lieu de mourir, immobile pendant 5 s. */
  public void seConsumer(Entity auteur) {
    // At 1 health it stays alive, and hurt() rejects further damage while BRAISE is above 0.
    setHealth(1);
    entityData.set(BRAISE, CENDRES);
    setDeltaMovement(Vec3.ZERO);
    recharge = RECHARGE;
    EvenementsS9.pour(auteur, "phenix_nuees_cendres");
    // Only the target is stored here. Anger itself starts in renaitre, so enColere stays false
    // while in ashes.
    if (auteur instanceof LivingEntity l && l != this) cible = l;
    playSound(SoundEvents.FIRE_EXTINGUISH, 2f, 0.6f);
    if (auteur instanceof Player p) {
      p.displayClientMessage(Component.translatable("message.fentetia_hole.phenix.cendres"), true);
    }
  }

  /** Renaît : pleine santé, flammes, brûle et blesse ce qui l'entoure. */
  public void renaitre() {
    entityData.set(BRAISE, 0);
    setHealth(getMaxHealth());
    renaissances++;
    // Every player within 24 blocks is logged, not only the one who caused the ashes.
    for (Player proche : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(24))) {
      EvenementsS9.pour(proche, "phenix_nuees_renait");
    }
    playSound(SoundEvents.BLAZE_SHOOT, 2f, 0.5f);
    if (level() instanceof ServerLevel sl) {
      sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 0.6, getZ(), 80, 1.2, 0.8, 1.2, 0.08);
      for (LivingEntity e : sl.getEntitiesOfClass(LivingEntity.class,
          getBoundingBox().inflate(4), e -> e != this)) {
        e.igniteForSeconds(4);
        // The blast only hurts entities above 4 health, so it never kills them; fire still reaches
        // everything within 4 blocks.
        if (e.getHealth() > 4f) e.hurt(damageSources().mobAttack(this), 4f);
        if (e instanceof Player p) {
          p.displayClientMessage(Component.translatable("message.fentetia_hole.phenix.renait"), true);
        }
      }
    }
    // Renaît en colère si on l'avait déjà dans le nez.
    if (cible != null && cible.isAlive()) enrager(cible);
  }

  /** Prend la cible en colère pour COLERE ticks (sauf joueurs créatifs ou spectateurs). */
  public void enrager(LivingEntity soi) {
    if (soi instanceof Player p && (p.isCreative() || p.isSpectator())) return;
    cible = soi;
    colere = COLERE;
  }

  /** Point d'entrée de test : un pas de la boucle serveur. */
  public void essaiTic() {
    aiStep();
  }

  // --- Mouvement ---

  @Override
  public void travel(Vec3 motion) {
    if (cendres() > 0) {
      setDeltaMovement(Vec3.ZERO); // sous les cendres, rien ne bouge
      return;
    }
    move(MoverType.SELF, getDeltaMovement());
    // The input motion is ignored; speed decays by 0.91 each tick, with no gravity.
    setDeltaMovement(getDeltaMovement().scale(0.91));
  }

  @Override
  public void aiStep() {
    super.aiStep();
    if (level().isClientSide) {
      // Flammes, ou fumée quand il est en cendres.
      if (cendres() > 0 ? random.nextInt(2) == 0 : random.nextInt(4) == 0) {
        level().addParticle(cendres() > 0 ? ParticleTypes.SMOKE : ParticleTypes.FLAME,
            getRandomX(0.8), getRandomY(), getRandomZ(0.8), 0, 0.02, 0);
      }
      return;
    }
    clearFire(); // immunité au feu, explicitement

    // Recharge also counts down during ashes. After seConsumer sets 6000, rebirth comes 100 ticks
    // later, leaving 5900 before the next one is allowed.
    if (recharge > 0) recharge--;
    int braise = cendres();
    // While ashes remain nothing else runs: no anger, no strike, no patrol. Rebirth happens on the
    // tick the counter reaches 0.
    if (braise > 0) {
      entityData.set(BRAISE, braise - 1);
      if (braise - 1 == 0) renaitre();
      return;
    }

    // Colère : poursuite (hors rayon, le phénix décroche).
    if (colere > 0) {
      colere--;
      // Anger ends when the target dies, goes beyond 48 blocks (compared squared, 2304), or is
      // creative or spectator.
      if (cible == null || !cible.isAlive() || cible.distanceToSqr(this) > 48 * 48
          || cible instanceof Player p && (p.isCreative() || p.isSpectator())) {
        colere = 0;
        cible = null;
      }
    }
    if (coup > 0) coup--;

    if (enColere()) {
      // For 20 ticks after a strike (coup from 30 down to 11) it climbs to 6 blocks above the
      // target, then dives at its mid-height.
      Vec3 vise = coup > 10 ? cible.position().add(0, 6, 0)
          : cible.position().add(0, cible.getBbHeight() * 0.5, 0);
      BeteS9.piloter(this, vise, 0.08, 0.9, 0.3f);
      if (coup == 0 && getBoundingBox().inflate(0.6).intersects(cible.getBoundingBox())) {
        if (cible.hurt(damageSources().mobAttack(this), DEGATS)) {
          cible.igniteForSeconds(5);
          piques++;
        }
        // The cooldown starts whether or not the hit landed.
        coup = 30;
      }
      return;
    }

    // Patrouille entre Y 70 et 200.
    if (but == null || position().distanceToSqr(but) < 4 || horizontalCollision
        || tickCount % 200 == 0) {
      // A new goal is picked when none exists, within 2 blocks (squared 4), after hitting a wall,
      // or every 200 ticks.
      but = BeteS9.errance(this, position(), 24, 8, Y_BAS, Y_HAUT);
    }
    BeteS9.piloter(this, but, 0.03, 0.5, 0.08f);
  }

  @Override
  public boolean fireImmune() {
    return true; // lave et feu ignorés entièrement
  }

  @Override
  public boolean causeFallDamage(float distance, float mult, DamageSource source) {
    return false;
  }

  @Override
  protected void checkFallDamage(double hauteur, boolean auSol, BlockState bloc, BlockPos pos) {}

  // --- Sons de bête ---

  @Override
  protected SoundEvent getAmbientSound() {
    // It is silent while in ashes.
    return cendres() > 0 ? null : SoundEvents.PARROT_AMBIENT;
  }

  @Override
  public float getVoicePitch() {
    return 0.4f + random.nextFloat() * 0.1f;
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return SoundEvents.BLAZE_HURT;
  }

  @Override
  protected SoundEvent getDeathSound() {
    return SoundEvents.BLAZE_DEATH;
  }

  @Override
  public boolean removeWhenFarAway(double distance) {
    return false; // jamais de despawn
  }

  public static boolean peutApparaitre(EntityType<Phenix> type, ServerLevelAccessor niv,
      MobSpawnType source, BlockPos pos, RandomSource random) {
    // Les apparitions naturelles ne réussissent qu'une fois sur quatre.
    return BeteS9.apparition(Phenix.class, niv, source, pos, 96, 1)
        && (source != MobSpawnType.NATURAL || random.nextInt(4) == 0);
  }

  @Override
  public void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    tag.putInt("Recharge", recharge);
    tag.putInt("Cendres", cendres());
  }

  @Override
  public void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    recharge = tag.getInt("Recharge");
    // Ashes are saved so a reload mid-rebirth resumes the countdown. Target, anger and strike
    // cooldown are not saved and start empty.
    entityData.set(BRAISE, tag.getInt("Cendres"));
  }
}
