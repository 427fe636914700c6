package com.fentetia.faune.betes;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Crabe : suit le fond de l'eau en se déplaçant latéralement, change de cap au hasard
 * et pince les joueurs, les monstres et son dernier agresseur à portée.
 */
public class Crabe extends WaterAnimal {
    /**
     * Claw gesture countdown from 12 to 0, shared with clients. At 6 the claws close and deal
     * damage.
     */
    private static final EntityDataAccessor<Byte> PINCE = SynchedEntityData.defineId(Crabe.class,
            EntityDataSerializers.BYTE);

    /**
     * Ticks of grace after leaving water, during which nage() still holds. It is reset to 8 on
     * every tick spent in water.
     */
    private int memoireEau;
    /** Compte à rebours avant un nouveau cap pris au hasard. */
    private int capStable = 40;
    /** Compte à rebours avant une nouvelle petite danse des pinces. */
    private int reposPince;
    /**
     * Ticks left to chase cible. It is set to 140 when hurt and counted down in menace().
     */
    private int memoireCible;
    /**
     * Sideways direction, always +1 or -1. It multiplies every lateral movement and probe.
     */
    private int sens = 1;
    /** Hauteur visée en nage : le fond sous lui, ou la marche devant. */
    private double profondeurVisee;
    /** Direction visée ; l'animal ne tourne jamais d'un coup. */
    private float capVise = this.getYRot();

    /** Dernier agresseur, poursuivi un temps. */
    private LivingEntity cible;

    public Crabe(EntityType<? extends Crabe> type, Level niveau) {
        super(type, niveau);
        this.profondeurVisee = this.getY();
        if (this.random.nextBoolean()) {
            this.sens = -1;
        }
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 12)
                .add(Attributes.MOVEMENT_SPEED, 0.55)
                // Tout-terrain de plage : assez haut pour passer un rebord.
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    /** Avancement 0..1 de la danse des pinces (lu par le rendu). */
    public float geste() {
        // 12 gives 1.0, 6 gives 0.5, and 0 gives rest.
        return this.entityData.get(PINCE) / 12.0f;
    }
    public boolean nage() {
        return this.isInWater() || this.memoireEau > 0;
    }
    public boolean marche() {
        // A squared speed above 0.0002 is roughly 0.014 blocks per tick.
        return this.getDeltaMovement().horizontalDistanceSqr() > 0.0002;
    }

    /**
     * Air is refilled to the maximum on every call, so it never runs out on land.
     */
    protected void handleAirSupply(int air) {
        this.setAirSupply(this.getMaxAirSupply());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PINCE, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        // Toute sa cognition passe par aiStep: suivi du fond, obstacles, danse des pinces.
    }

    @Override
    protected float tickHeadTurn(float yRot, float pas) {
        // Pas de tête propre : le corps pivote en entier vers le cap.
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
        return pas;
    }

    /** Retient son agresseur vivant pour le pincer en retour. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean touche = super.hurt(source, amount);
        if (touche && source.getEntity() instanceof LivingEntity vivant
                && !(vivant instanceof Crabe) && vivant.isAlive()) {
            this.cible = vivant;
            this.memoireCible = 140;
        }
        return touche;
    }

    @Override
    public void aiStep() {
        if (this.isInWater()) {
            this.memoireEau = 8;
        } else if (this.memoireEau > 0) {
            this.memoireEau--;
        }
        if (this.reposPince > 0) {
            this.reposPince--;
        }
        // Only the server advances the gesture; clients see it through the synced value. Each tick
        // lowers it by one, so the bite at 6 lands once per gesture.
        if (!this.level().isClientSide) {
            int geste = this.entityData.get(PINCE);
            if (geste > 0) {
                if (geste == 6) {
                    this.fermerLesPinces();
                }
                this.entityData.set(PINCE, (byte) (geste - 1));
            }
        }

        // With no water memory and no ground underfoot, no steering is done this tick.
        if (this.isEffectiveAi() && (this.nage() || this.onGround())) {
            if (this.isInWater()) {
                this.suivreLeFond();
            }
            // Menace en vue ? Sinon, la promenade indolente continue.
            LivingEntity menace = this.menace();
            if (menace != null) {
                double dx = menace.getX() - this.getX();
                double dz = menace.getZ() - this.getZ();
                // atan2 gives the angle from +X; 57.2957... converts radians to degrees. The crab
                // walks along (cos, sin) of its yaw times sens, so this yaw puts the target on its
                // walking side: a target due +X gives 0 with sens 1, and 180 with sens -1.
                this.capVise = (float) (Mth.atan2(dz * this.sens, dx * this.sens) * 57.2957763671875);
                // Au contact, la danse : claque les pinces.
                if (this.distanceToSqr(menace) < 4.0 && this.entityData.get(PINCE) == 0 && this.reposPince <= 0) {
                    this.entityData.set(PINCE, (byte) 12);
                    this.reposPince = 24;
                }
            } else if (--this.capStable <= 0) {
                this.capVise = this.getYRot() + (this.random.nextFloat() - 0.5f) * 80.0f;
                this.capStable = 40 + this.random.nextInt(50);
            }
            // Bloqué : il change de sens et de cap.
            if (this.bloque()) {
                this.sens = -this.sens;
                this.capVise = this.getYRot() + (this.random.nextBoolean() ? 50.0f : -50.0f);
            }
            // A chase turns 7° per tick; a stroll turns 4°.
            this.appliquerCap(menace != null ? 7.0f : 4.0f);
        }

        super.aiStep();
        // Forced again after super.aiStep so that pitch, body and head never drift from the yaw.
        this.setXRot(0.0f);
        this.yBodyRot = this.getYRot();
        this.yHeadRot = this.getYRot();
    }

    @Override
    public void travel(Vec3 demande) {
        if (this.isEffectiveAi() && this.nage()) {
            // While hurt, vanilla travel runs so knockback is not overwritten by the velocity set
            // below.
            if (this.hurtTime > 0) {
                super.travel(demande);
                return;
            }
            float cap = this.getYRot() * Mth.DEG_TO_RAD;
            // Côté de l'eau : rattrape doucement la profondeur du fond.
            double ecart = this.profondeurVisee - this.getY();
            // Faster during the first half of the gesture (values 12 to 8).
            double allure = this.entityData.get(PINCE) > 7 ? 0.07 : 0.045;
            // A dead zone of 0.06 stops bobbing. The climb is 40% of the gap, at most 0.10 up and
            // 0.14 down. A gap of 1.0 gives 0.4, clamped to 0.10.
            double montee = Math.abs(ecart) < 0.06 ? 0.0 : Mth.clamp(ecart * 0.4, -0.14, 0.10);
            // (cos, sin) of the yaw is perpendicular to the facing direction, so the crab swims
            // sideways.
            this.setDeltaMovement(
                    Mth.cos(cap) * allure * this.sens,
                    montee,
                    Mth.sin(cap) * allure * this.sens);
            this.setXRot(0.0f);
            this.move(MoverType.SELF, this.getDeltaMovement());
            this.calculateEntityAnimation(false);
            return;
        }
        if (this.isEffectiveAi() && this.onGround()) {
            // Marche latérale : un crabe ne marche pas de front.
            if (this.hurtTime > 0) {
                super.travel(demande);
                return;
            }
            // The X input of travel is strafe, so on land the crab only ever walks sideways. Vanilla
            // travel scales it by the speed field, which only a move control sets: the crab sets
            // its own, its pace on the bottom, about 0.1 blocks per tick once under way.
            this.setSpeed(0.045f);
            super.travel(new Vec3(this.sens, 0.0, 0.0));
            return;
        }
        super.travel(demande);
    }

    private void suivreLeFond() {
        int sol = this.solSous(this.getX(), this.getY(), this.getZ());
        // No floor within six blocks: the previous target depth is kept.
        if (sol == Integer.MIN_VALUE) {
            return;
        }
        // Hauteur des pattes posées sur le fond, puis sondage du fond juste devant.
        double pied = sol + 1.0;
        float cap = this.getYRot() * Mth.DEG_TO_RAD;
        // The probe sits 0.7 blocks along the sideways direction. It starts 1.4 higher so that a
        // raised step is still found.
        double ax = this.getX() + Mth.cos(cap) * this.sens * 0.7;
        double az = this.getZ() + Mth.sin(cap) * this.sens * 0.7;
        int devant = this.solSous(ax, this.getY() + 1.4, az);
        if (devant != Integer.MIN_VALUE) {
            double marche = devant + 1.0;
            // Une marche d'un bloc devant, praticable : il la monte. Un fond plus bas
            // devant : il descend.
            if (marche > pied + 0.4 && marche <= pied + 1.05
                    && this.solMarchable(ax, marche, az)) {
                this.profondeurVisee = marche;
                return;
            }
            if (marche < pied) {
                this.profondeurVisee = marche;
                return;
            }
        }
        this.profondeurVisee = pied;
    }

    /** Altitude du premier bloc non-eau en descendant depuis {@code y} à cette colonne (six blocs au plus). */
    private int solSous(double x, double y, double z) {
        // The start block itself is returned if it is not water.
        var m = net.minecraft.core.BlockPos.containing(x, y, z).mutable();
        for (int i = 0; i < 6; i++) {
            if (!this.level().getFluidState(m).is(FluidTags.WATER)) {
                return m.getY();
            }
            m.move(0, -1, 0);
        }
        // Integer.MIN_VALUE means no floor within six blocks. Callers must test for it.
        return Integer.MIN_VALUE;
    }

    /** Peut-il poser les pattes à cet endroit : dans l'eau, ou au sec sur un bloc
     * solide dessous. */
    private boolean solMarchable(double x, double y, double z) {
        // +0.05 lands inside the block standing on the step surface.
        var pos = net.minecraft.core.BlockPos.containing(x, y + 0.05, z);
        if (this.level().getFluidState(pos).is(FluidTags.WATER)) {
            return true;
        }
        var dessous = pos.below();
        return this.level().getFluidState(pos).isEmpty()
                && !this.level().getBlockState(dessous).getCollisionShape(this.level(), dessous).isEmpty();
    }

    private boolean bloque() {
        float cap = this.getYRot() * Mth.DEG_TO_RAD;
        var pied = net.minecraft.core.BlockPos.containing(
                this.getX() + Mth.cos(cap) * this.sens * 0.6, this.getY(), this.getZ() + Mth.sin(cap) * this.sens * 0.6);
        var tete = pied.above();
        return !this.level().getBlockState(pied).getCollisionShape(this.level(), pied).isEmpty()
                && !this.level().getBlockState(tete).getCollisionShape(this.level(), tete).isEmpty();
    }

    /** Ce qu'il vise ce tour-ci : son agresseur, sinon le plus proche à portée des pinces. */
    private LivingEntity menace() {
        // The memory is only counted down on calls made here. The target is dropped when dead,
        // timed out, or beyond 6 blocks (36 squared).
        if (this.cible != null) {
            if (!this.cible.isAlive() || --this.memoireCible <= 0
                    || this.distanceToSqr(this.cible) > 36.0) {
                this.cible = null;
            } else {
                return this.cible;
            }
        }
        AABB zone = this.getBoundingBox().inflate(1.3, 0.5, 1.3);
        List<LivingEntity> proches = this.level().getEntitiesOfClass(LivingEntity.class, zone, this::peutPincer);
        LivingEntity choisi = null;
        // Squared cut-off: only targets closer than about 1.79 blocks are kept.
        double mieux = 3.2;
        for (LivingEntity vivant : proches) {
            double distance = this.distanceToSqr(vivant);
            if (distance < mieux) {
                mieux = distance;
                choisi = vivant;
            }
        }
        return choisi;
    }

    private boolean peutPincer(LivingEntity vivant) {
        // The remembered aggressor qualifies even when it is neither a player nor a monster.
        return vivant != this && vivant.isAlive() && !(vivant instanceof Crabe)
                && (vivant == this.cible || vivant instanceof Player || vivant instanceof Monster);
    }

    /** Les pinces se ferment : tout ce qui est à leur portée encaisse et recule. */
    private void fermerLesPinces() {
        AABB zone = this.getBoundingBox().inflate(1.15, 0.45, 1.15);
        boolean touche = false;
        for (LivingEntity vivant : this.level().getEntitiesOfClass(LivingEntity.class, zone, this::peutPincer)) {
            vivant.hurt(this.damageSources().mobAttack(this), 3.0f);
            Vec3 poussee = vivant.position().subtract(this.position());
            // Skips normalizing a near-zero offset when the target stands on the crab's centre.
            if (poussee.lengthSqr() > 1.0e-4) {
                poussee = poussee.normalize().scale(0.22);
                vivant.push(poussee.x, 0.05, poussee.z);
            }
            touche = true;
        }
        // Le claquement, que ça morde ou non.
        this.playSound(touche ? SoundEvents.PLAYER_ATTACK_STRONG : SoundEvents.PLAYER_ATTACK_WEAK,
                0.45f, 1.15f);
    }

    /** Tourne vers sa cible sans jamais téléporter l'orientation. */
    private void appliquerCap(float maxVirage) {
        // wrapDegrees keeps the turn within -180..180, so the crab always takes the shorter way
        // round.
        float ecart = Mth.wrapDegrees(this.capVise - this.getYRot());
        float cap = this.getYRot() + Mth.clamp(ecart, -maxVirage, maxVirage);
        this.setYRot(cap);
        this.yBodyRot = cap;
        this.yHeadRot = cap;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.TROPICAL_FISH_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.TROPICAL_FISH_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
    }
}
