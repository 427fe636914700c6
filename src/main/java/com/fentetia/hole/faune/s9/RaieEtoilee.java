package com.fentetia.hole.faune.s9;

import com.fentetia.hole.succes.EvenementsS9;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Raie Étoilée : créature volante qui repère une proie à portée, fonce la
 * saisir, la porte un moment en vol puis la dépose sur le sol le plus proche,
 * sous Chute lente. Une recharge suit chaque dépôt avant la prochaine chasse.
 */
public class RaieEtoilee extends PathfinderMob {

  /** Durée de base d'un portage, en ticks. */
  public static final int PORTAGE = 160;
  /** Recharge après un dépôt, en ticks. */
  public static final int RECHARGE = 2400;
  /** Altitude minimale d'errance. */
  public static final int Y_BAS = 60;
  /** Altitude maximale d'errance. */
  public static final int Y_HAUT = 190;

  // --- Compteurs ------------------------------------------------------------
  /** Proies effectivement saisies, toutes instances confondues. */
  public static int saisies = 0;
  /** Proies déposées au sol. */
  public static int deposes = 0;

  private Vec3 but;
  private net.minecraft.world.entity.LivingEntity proie;
  /** Sol noté au moment de la saisie — repli de pose par-dessus un gouffre. */
  private BlockPos origine;
  private int portage;
  private int recharge = 400; // ~20 s à la première venue
  /** Vrai pendant un décrochage voulu : la séparation ne déclenche pas de dépôt. */
  private boolean relache;

  public RaieEtoilee(EntityType<? extends RaieEtoilee> type, Level level) {
    super(type, level);
    this.setNoGravity(true);
    this.xpReward = 10;
  }

  public static AttributeSupplier.Builder attributs() {
    return Mob.createMobAttributes()
        .add(Attributes.MAX_HEALTH, 50.0)
        .add(Attributes.MOVEMENT_SPEED, 0.30)
        .add(Attributes.FLYING_SPEED, 0.50)
        .add(Attributes.FOLLOW_RANGE, 24.0);
  }

  @Override
  protected void registerGoals() {
    // vide à dessein : tout le comportement est dans aiStep.
  }

  /** Le passager porté, s'il y en a un. */
  public LivingEntity porte() {
    return this.getFirstPassenger() instanceof LivingEntity proie ? proie : null;
  }

  /** Vrai quand l'entité peut être saisie par la raie. */
  public boolean saisissable(LivingEntity e) {
    // The 1.4 by 2.1 size cap, the creative and spectator exclusion, and the refusal of other rays
    // or any current rider or vehicle keep every carry to one small, free entity.
    return e != null && e != this && e.isAlive() && !(e instanceof RaieEtoilee)
        && !e.isPassenger() && !e.isVehicle()
        && e.getBbWidth() <= 1.4f && e.getBbHeight() <= 2.1f // gabarit
        && !(e instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator()))
        && !(e instanceof AeroLeviathan);
  }

  /** Saisit {@code e}, qui devient passager. */
  public boolean saisir(LivingEntity e) {
    if (this.porte() != null || !saisissable(e)) {
      return false;
    }
    // Sol noté avant la saisie : repli de pose si rien d'autre n'est trouvé.
    this.origine = e.onGround() ? e.blockPosition() : BeteS9.solSous(level(), e.blockPosition(), 64);
    if (!e.startRiding(this, true)) {
      return false;
    }
    // The carry lasts 160 to 259 ticks, since nextInt(100) adds 0 to 99.
    this.portage = PORTAGE + random.nextInt(100);
    // Clearing the charge target ends the charge phase, so aiStep then follows the carry branch.
    this.proie = null;
    saisies++;
    this.playSound(SoundEvents.PHANTOM_SWOOP, 1.5f, 0.8f);
    if (e instanceof Player joueur) {
      joueur.displayClientMessage(
          Component.translatable("message.fentetia_hole.raie_etoilee.saisie"), true);
    }
    return true;
  }

  /**
   * Sol le plus proche où poser le passager : d'abord sous elle, puis en
   * anneaux qui s'évasent, enfin le sol d'origine s'il est solide.
   * {@code null} si rien d'atterrissable à portée.
   */
  public BlockPos solSur() {
    Level monde = level();
    BlockPos ici = blockPosition();
    BlockPos sol = BeteS9.solSous(monde, ici.below(), 160);
    if (sol != null) {
      return sol;
    }
    // Au-dessus d'un gouffre : anneaux de 4 à 48 blocs, 16 directions chacun.
    for (int rayon = 4; rayon <= 48; rayon += 4) {
      for (int i = 0; i < 16; i++) {
        double angle = i * Math.PI / 8.0;
        int x = ici.getX() + (int) Math.round(Math.cos(angle) * rayon);
        int z = ici.getZ() + (int) Math.round(Math.sin(angle) * rayon);
        // Skipping unloaded columns keeps the search from reading chunks that are not in memory.
        if (!monde.isLoaded(new BlockPos(x, ici.getY(), z))) {
          continue;
        }
        int hSol = monde.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // A height at the minimum build height plus one means the column has nothing to stand on,
        // so it is passed over.
        if (hSol <= monde.getMinBuildHeight() + 1) {
          continue;
        }
        BlockPos sousToit = BeteS9.solSous(monde, new BlockPos(x, hSol + 1, z), 4);
        if (sousToit != null) {
          return sousToit;
        }
      }
    }
    // Dernier repli : le sol où la proie a été saisie, s'il porte encore.
    if (origine != null && monde.getBlockState(origine.below())
        .isFaceSturdy(monde, origine.below(), Direction.UP)) {
      return origine;
    }
    return null;
  }

  /**
   * Dépose le passager sur le sol et enclenche la recharge. Sans sol
   * atteignable, le passager reste porté et le dépôt est retenté plus tard
   * plutôt que de le larguer dans le vide.
   */
  public boolean relacher() {
    LivingEntity proie = this.porte();
    if (proie == null) {
      return false;
    }
    BlockPos sol = solSur();
    if (sol == null) {
      // No recharge is set here, so the ray keeps carrying and aiStep calls relacher again after
      // 40 ticks.
      this.portage = 40; // retentera dans 2 s
      return false;
    }
    // The flag makes removePassenger return early, so the entity is posed once, here, and not a
    // second time there. The finally block resets it even if stopRiding throws.
    this.relache = true;
    try {
      proie.stopRiding();
    } finally {
      this.relache = false;
    }
    // Posing happens only after the dismount, while the entity is no longer placed by
    // positionRider.
    poser(proie, sol);
    this.recharge = RECHARGE;
    return true;
  }

  /**
   * Pose l'entité debout sur le sol donné, sans élan ni chute accumulée,
   * avec une courte Chute lente.
   */
  private void poser(LivingEntity e, BlockPos sol) {
    double x = sol.getX() + 0.5;
    double y = sol.getY();
    double z = sol.getZ() + 0.5;
    e.teleportTo(x, y, z);
    e.setPos(x, y, z);
    e.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    e.fallDistance = 0.0f;
    EvenementsS9.pour(e, "raie_portee");
    // Slow Falling lasts 100 ticks, about 5 s, at amplifier 0, with no particles or icon.
    e.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 100, 0, false, false));
    deposes++;
    if (e instanceof Player joueur) {
      joueur.displayClientMessage(
          Component.translatable("message.fentetia_hole.raie_etoilee.pose"), true);
    }
  }

  @Override
  protected void removePassenger(Entity passager) {
    super.removePassenger(passager);
    // This branch is only reached when something else ends the ride, such as the rider dismounting
    // or another mount.
    if (this.relache || this.level().isClientSide) {
      return;
    }
    // Séparation forcée pendant le portage : pose d'amorti sur le sol.
    if (passager instanceof LivingEntity vivant && vivant.isAlive()) {
      BlockPos sol = solSur();
      if (sol != null) {
        poser(vivant, sol);
      } else {
        // Rien d'atterrissable : simple Chute lente en l'air.
        vivant.fallDistance = 0.0f;
        vivant.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 1200, 0, false, false));
      }
      // A forced separation also starts the full recharge, so the ray does not re-grab at once.
      this.recharge = RECHARGE;
    }
  }

  @Override
  public void remove(Entity.RemovalReason reason) {
    // Retrait de la raie pendant un portage : la proie est déposée, pas laissée en l'air.
    LivingEntity proie = this.porte();
    // The flag is set the same way as in relacher, so that removePassenger does not pose the prey
    // a second time before this block does.
    if (proie != null && !this.level().isClientSide && proie.isAlive()) {
      BlockPos sol = solSur();
      this.relache = true;
      try {
        proie.stopRiding();
      } finally {
        this.relache = false;
      }
      if (sol != null) {
        poser(proie, sol);
      } else {
        proie.fallDistance = 0.0f;
        proie.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 1200, 0, false, false));
      }
    }
    super.remove(reason);
  }

  // --- Passager -------------------------------------------------------------

  @Override
  protected boolean canAddPassenger(Entity passager) {
    // The ray accepts only one passenger. saisir also refuses when porte() is non-null.
    return this.getPassengers().isEmpty(); // un passager à la fois
  }

  @Override
  public LivingEntity getControllingPassenger() {
    // With no controlling passenger, the carried entity cannot steer the ray.
    return null;
  }

  @Override
  protected void positionRider(Entity passager, Entity.MoveFunction moveFunction) {
    // suspendu sous elle, un peu vers l'avant
    Vec3 sous = new Vec3(0.0, 0.0, 1.2).yRot(-this.getYRot() * Mth.DEG_TO_RAD);
    // The passenger's top sits 0.05 below the ray's feet and 1.2 blocks ahead along its yaw.
    moveFunction.accept(passager, this.getX() + sous.x,
        this.getY() - passager.getBbHeight() - 0.05, this.getZ() + sous.z);
  }

  @Override
  public Vec3 getDismountLocationForPassenger(LivingEntity passager) {
    BlockPos sol = solSur();
    // A dismount uses the same landing search. It falls back to the default only when nothing is
    // found.
    return sol != null ? Vec3.atBottomCenterOf(sol) : super.getDismountLocationForPassenger(passager);
  }

  /** Fait avancer l'IA d'un tic. */
  public void essaiTic() {
    this.aiStep();
  }

  @Override
  public void travel(Vec3 vitesse) {
    // Vol libre : seul l'élan courant déplace la raie, amorti à chaque tic.
    this.move(MoverType.SELF, this.getDeltaMovement());
    // The input vector is ignored. The momentum is damped to 0.91 each tick, so after 10 ticks
    // with no push, about 0.39 of it remains.
    this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
  }

  @Override
  public void aiStep() {
    super.aiStep();
    if (this.level().isClientSide) {
      // Particules qui scintillent doucement : les étoiles.
      if (this.random.nextInt(3) == 0) {
        this.level().addParticle(ParticleTypes.END_ROD,
            this.getRandomX(1.5), this.getRandomY(), this.getRandomZ(1.5), 0.0, -0.01, 0.0);
      }
      return;
    }
    // The recharge also counts down during a carry, but each drop resets it to RECHARGE.
    if (this.recharge > 0) {
      this.recharge--;
    }

    LivingEntity proie = this.porte();
    if (proie != null) {
      // Portage : vole jusqu'à épuisement du temps, puis dépose au sol.
      proie.fallDistance = 0.0f;
      // Being stuck inside a block ends the carry at once, whatever time is left.
      if (proie.isInWall() || --this.portage <= 0) {
        this.relacher();
        return;
      }
      // Sol proche sous elle : le but d'errance est rehaussé pour reprendre de l'altitude.
      BlockPos sous = BeteS9.solSous(level(), blockPosition().below(), 6);
      // The waypoint is renewed within 3 blocks (9 squared) of it, and is raised by 6 when ground
      // is within 6 blocks below.
      if (this.but == null || this.position().distanceToSqr(this.but) < 9.0
          || this.horizontalCollision || sous != null) {
        this.but = BeteS9.errance(this, this.position().add(0.0, sous != null ? 6.0 : 0.0, 0.0),
            20.0, 4.0, Y_BAS, Y_HAUT);
      }
      BeteS9.piloter(this, this.but, 0.030, 0.4, 0.06f);
      return;
    }

    // Charge : fonce sur la proie repérée tant qu'elle reste saisissable et proche.
    if (this.proie != null) {
      if (!saisissable(this.proie) || this.proie.distanceToSqr(this) > 1024.0) { // 32 blocs
        this.proie = null;
      } else {
        // Cible rehaussée de la hauteur de la proie + 0.6 : elle arrive par-dessus.
        BeteS9.piloter(this, this.proie.position().add(0, this.proie.getBbHeight() + 0.6, 0), 0.06, 0.7, 0.25f);
        // The grab happens as soon as the ray's box, grown by 1 block, touches the prey's box.
        if (this.getBoundingBox().inflate(1.0).intersects(this.proie.getBoundingBox())) {
          saisir(this.proie);
        }
        return;
      }
    }

    // Détection : une chance sur 200 par tick, recharge expirée, à 16 blocs.
    if (this.recharge == 0 && this.random.nextInt(200) == 0) {
      LivingEntity cible = this.level().getNearestEntity(LivingEntity.class,
          TargetingConditions.forNonCombat().range(16.0).selector(this::saisissable),
          this, this.getX(), this.getY(), this.getZ(), this.getBoundingBox().inflate(16.0));
      if (cible != null) {
        this.proie = cible;
        return;
      }
    }

    // Errance libre entre Y_BAS et Y_HAUT.
    if (this.but == null || this.position().distanceToSqr(this.but) < 4.0
        || this.horizontalCollision || this.tickCount % 200 == 0) {
      this.but = BeteS9.errance(this, this.position(), 24.0, 6.0, Y_BAS, Y_HAUT);
    }
    BeteS9.piloter(this, this.but, 0.025, 0.4, 0.05f);
  }

  @Override
  public boolean hurt(DamageSource source, float montant) {
    boolean touche = super.hurt(source, montant);
    // Frappée par son propre passager : elle le dépose.
    if (touche && !this.level().isClientSide && this.porte() != null
        && source.getEntity() == this.porte()) {
      this.relacher();
    }
    return touche;
  }

  // --- Pas de dégâts de chute -----------------------------------------------

  @Override
  public boolean causeFallDamage(float hauteur, float mult, DamageSource source) {
    return false;
  }

  @Override
  protected void checkFallDamage(double y, boolean surSol, BlockState etat, BlockPos pos) {
    // sans effet : elle vole
  }

  @Override
  protected SoundEvent getAmbientSound() {
    return SoundEvents.AMETHYST_BLOCK_CHIME;
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return SoundEvents.PHANTOM_HURT;
  }

  @Override
  protected SoundEvent getDeathSound() {
    return SoundEvents.PHANTOM_DEATH;
  }

  /** Ne disparaît pas au loin tant qu'elle porte un passager. */
  @Override
  public boolean removeWhenFarAway(double distance) {
    // A ray that is carrying is kept even when far from players, so the passenger is not removed
    // along with it.
    return this.porte() == null && super.removeWhenFarAway(distance);
  }

  @SuppressWarnings("unused")
  public static boolean peutApparaitre(EntityType<RaieEtoilee> type, ServerLevelAccessor level,
      MobSpawnType reason, BlockPos pos, RandomSource random) {
    return BeteS9.apparition(RaieEtoilee.class, level, reason, pos, 64.0, 2)
        && (reason != MobSpawnType.NATURAL || random.nextInt(3) == 0); // 1 chance sur 3 en naturel
  }

  // --- Persistance ----------------------------------------------------------

  @Override
  public void addAdditionalSaveData(CompoundTag compound) {
    super.addAdditionalSaveData(compound);
    compound.putInt("Recharge", this.recharge);
    if (this.origine != null) {
      compound.putLong("Origine", this.origine.asLong());
    }
  }

  @Override
  public void readAdditionalSaveData(CompoundTag compound) {
    super.readAdditionalSaveData(compound);
    // A missing key reads as 0, so an entity loaded without "Recharge" can hunt at once.
    this.recharge = compound.getInt("Recharge");
    // origine is stored as a packed long, and is absent when no grab has happened yet.
    this.origine = compound.contains("Origine") ? BlockPos.of(compound.getLong("Origine")) : null;
  }
}
