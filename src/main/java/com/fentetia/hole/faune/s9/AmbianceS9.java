package com.fentetia.hole.faune.s9;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Base commune des bêtes d'ambiance de la strate 9 : bêtes volantes ou terrestres, qui peuvent se
 * CACHER et avoir PEUR.
 *
 * <p>État partagé : {@code cache} (ticks restants — immobile et cuirassé), {@code peur}
 * (ticks d'effroi). Une alerte ({@link #alerter(LivingEntity)}) effraie les bêtes de même espèce alentour.
 */
public abstract class AmbianceS9 extends PathfinderMob {

    /**
     * Synced so clients also see the hidden state. The server-side counter `cache` drives it.
     */
    private static final EntityDataAccessor<Boolean> CACHE =
            SynchedEntityData.defineId(AmbianceS9.class, EntityDataSerializers.BOOLEAN);

    /** Nombre total d'alertes déclenchées. */
    public static int alertes;

    /**
     * nid is the centre of flight targets. It is set from the first server tick unless it was
     * loaded from NBT.
     */
    protected Vec3 nid;
    protected Vec3 but;
    protected int cache;
    protected int peur;
    /**
     * rythme counts server ticks. Flyers use it to pick a new target every 80 ticks.
     */
    protected int rythme;

    protected AmbianceS9(EntityType<? extends AmbianceS9> type, Level level) {
        super(type, level);
        // Flyers ignore gravity. travel then moves them by their velocity alone.
        if (volant()) this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder base(double vie, double vitesse) {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, vie)
                .add(Attributes.MOVEMENT_SPEED, vitesse)
                .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    public abstract boolean volant();

    protected double rayonVol() { return 8.0; }
    protected double accVol() { return 0.03; }
    protected double vmaxVol() { return 0.25; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CACHE, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Flyers get only FloatGoal. Their movement comes from voler.
        if (!volant()) {
            this.goalSelector.addGoal(1, new PanicGoal(this, 1.6));
            this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
            this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        }
    }

    /* ---- Cache & peur ---- */

    public boolean cachee() {
        return this.entityData.get(CACHE);
    }

    public void cacher(int ticks) {
        // Taking the max means a shorter hide never shortens a longer one already running.
        this.cache = Math.max(this.cache, ticks);
        this.entityData.set(CACHE, true);
        this.getNavigation().stop();
        // Keeps the vertical speed, so a hidden creature still falls.
        this.setDeltaMovement(Vec3.ZERO.add(0, this.getDeltaMovement().y, 0));
    }

    public boolean effraye() {
        return peur > 0;
    }

    @Override
    protected boolean isImmobile() {
        return cachee() || super.isImmobile();
    }

    /** Fait avancer la bête d'un tic de sa boucle de vie. */
    public void essaiTic() {
        this.aiStep();
    }

    /* ---- Boucle ---- */

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) {
            client();
            return;
        }
        rythme++;
        // The flag clears on the tick the counter reaches zero. For example, cacher(40) makes it
        // visible again 40 ticks later.
        if (cache > 0 && --cache == 0) this.entityData.set(CACHE, false);
        if (peur > 0) peur--;
        if (nid == null) nid = this.position();
        if (volant() && !cachee()) {
            voler();
        }
        serveur();
    }

    /** Vol vers des buts choisis dans un rayon autour du nid ; plus large et plus rapide quand la bête a peur. */
    protected void voler() {
        // It takes a new target when it has none, when it is within 1 block of it, or every 80
        // ticks.
        if (but == null || this.position().distanceToSqr(but) < 1.0 || rythme % 80 == 0) {
            but = choisirBut();
        }
        // Fear doubles both the acceleration and the speed cap.
        BeteS9.piloter(this, but, peur > 0 ? accVol() * 2 : accVol(), peur > 0 ? vmaxVol() * 2 : vmaxVol(), 0.2F);
    }

    protected Vec3 choisirBut() {
        // Fear doubles the radius, from 8 to 16 by default. The height stays ±3 and is clamped 2
        // blocks inside the build limits.
        double r = peur > 0 ? rayonVol() * 2 : rayonVol();
        return BeteS9.errance(this, nid, r, 3.0,
                this.level().getMinBuildHeight() + 2, this.level().getMaxBuildHeight() - 2);
    }

    @Override
    public void travel(Vec3 travelVector) {
        if (!volant()) {
            super.travel(travelVector);
            return;
        }
        // vol sans navigation : la vitesse est pilotée directement, puis amortie
        this.move(MoverType.SELF, this.getDeltaMovement());
        // Damping of 0.91 per tick: without thrust, 0.25 becomes about 0.23 on the next tick.
        this.setDeltaMovement(this.getDeltaMovement().scale(0.91));
    }

    /** À surcharger : comportement propre côté serveur. */
    protected void serveur() {
    }

    /** À surcharger : comportement propre côté client. */
    protected void client() {
    }

    /* ---- Peur & alerte ---- */

    /** Facteur appliqué aux dégâts subis quand la bête est cachée. */
    protected float armureCachee() {
        return 0.25F;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // While hidden, damage is scaled; with 0.25, 8 damage becomes 2.
        boolean ok = super.hurt(source, cachee() ? amount * armureCachee() : amount);
        if (ok && !this.level().isClientSide) {
            // Alerts only if the hit landed. The threat is null when the source has no living
            // entity.
            alerter(source.getEntity() instanceof LivingEntity le ? le : null);
        }
        return ok;
    }

    /** Effraie la bête et celles de même espèce alentour, qui réagissent à la menace. */
    public int alerter(LivingEntity menace) {
        // getClass matches the exact species. The search box also contains this creature, so n
        // counts it.
        List<? extends AmbianceS9> alentour = this.level().getEntitiesOfClass(
                this.getClass(), this.getBoundingBox().inflate(8.0));
        int n = 0;
        for (AmbianceS9 a : alentour) {
            // Fear lasts 100 ticks.
            a.peur = 100;
            a.but = null; // choisira un nouveau but
            a.reagir(menace);
            n++;
        }
        this.peur = 100;
        if (!alentour.contains(this)) reagir(menace);
        alertes++;
        return n;
    }

    /** Réaction à une alerte, à surcharger. */
    protected void reagir(LivingEntity menace) {
    }

    /** Le joueur le plus proche, ignoré s'il est spectateur ou en créatif. */
    protected Player joueurProche(double rayon) {
        Player p = this.level().getNearestPlayer(this, rayon);
        return (p != null && !p.isSpectator() && !p.isCreative()) ? p : null;
    }

    /** Les bêtes volantes n'ont pas de dégâts de chute. */
    @Override
    public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return volant() ? false : super.causeFallDamage(distance, mult, source);
    }

    /** Disparaît seulement au-delà de 64 blocs du joueur. */
    @Override
    public boolean removeWhenFarAway(double d) {
        // d is a squared distance: 64 × 64 = 4096.
        return d > 64.0 * 64.0;
    }

    /* ---- NBT ---- */

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (nid != null) {
            tag.putDouble("NidX", nid.x);
            tag.putDouble("NidY", nid.y);
            tag.putDouble("NidZ", nid.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("NidX")) {
            nid = new Vec3(tag.getDouble("NidX"), tag.getDouble("NidY"), tag.getDouble("NidZ"));
        }
    }

    /** Le bloc a-t-il une forme de collision ? */
    protected static boolean solide(Level level, BlockPos p) {
        return !level.getBlockState(p).getCollisionShape(level, p).isEmpty();
    }
}
