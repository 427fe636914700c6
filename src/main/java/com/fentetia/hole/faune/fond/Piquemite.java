package com.fentetia.hole.faune.fond;

import com.fentetia.hole.strate1.TerrainStrate1;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * La Piquemite. Elle naît ENFOUIE dans l’éboulis et n’en sort que
 * lorsqu’un pas s’approche ou qu’un coup la frappe ; elle surgit alors,
 * alerte ses voisines enfouies, et chasse par bonds.
 *
 * ÉTATS (synchronisés, lus par le rendu) :
 *  • ENFOUI    — sous l’éboulis, vélocité nulle, à l’écoute des pas ;
 *  • SURGIT    — éruption rapide (~0,7 s) ;
 *  • ACTIF     — chasse : suit la cible, escalade au besoin, SAUTE ;
 *  • BOND      — trajectoire balistique du bond ;
 *  • PERCHÉ    — posée au sommet d’une pointe.
 */
public class Piquemite extends Monster {

    // ── États (data-tracker) ─────────────────────────────────────────
    public static final byte ENFOUI  = 0;
    public static final byte SURGIT  = 1;
    public static final byte ACTIF   = 2;
    public static final byte BOND    = 3;
    public static final byte PERCHE  = 4;
    public static final String[] NOMS_ETATS =
            { "enfouie", "surgit", "active", "bond", "perchee" };

    /**
     * Synced byte that is only ever one of the five state constants. Loading clamps it to 0..4,
     * and customServerAiStep sends any unknown value back to ACTIF.
     */
    private static final EntityDataAccessor<Byte> ETAT =
            SynchedEntityData.defineId(Piquemite.class, EntityDataSerializers.BYTE);
    /** Drapeaux : bit0 grimpe (sur mur), bit1 chasse. */
    private static final EntityDataAccessor<Byte> DRAPEAUX =
            SynchedEntityData.defineId(Piquemite.class, EntityDataSerializers.BYTE);

    // ── Réglages ─────────────────────────────────────────────────────
    static final int    DUREE_SURGIT    = 14;     // ~0,7 s
    static final int    RENFOUIR_APRES  = 200;    // sans cible : ~10 s
    static final double PORTEE_BOND     = 6.5;    // distance du bond-chasse
    private static final double ARC_CHASSE = 0.45;
    private static final double ARC_BOND   = 0.55;

    private int ticksEtat;            // durée dans l’état courant
    private int sansCible;            // ticks actifs sans cible
    /**
     * -1 means no pending wake-up; 0 or more is the tick countdown.
     */
    private int reveil = -1;          // compte à rebours d’un réveil propagé
    @Nullable private LivingEntity reveilleur; // cause du réveil propagé
    private int recharge;             // pause entre deux bonds

    // Bond en cours (trajectoire balistique à la main).
    private Vec3 vBond = Vec3.ZERO;
    private int dureeBond;
    @Nullable private BlockPos pointeVisee;
    private boolean bondAttaque;      // bond d’attaque vers la proie
    private boolean bondTouche;
    private int finPerche;            // ticksEtat à partir duquel il redescend

    /** Dernières positions connues des proies proches : une proie qui
     *  bouge sur l’éboulis réveille la bête enfouie. */
    private final Map<Integer, Vec3> guet = new HashMap<>();

    // ── Compteurs ────────────────────────────────────────────────────
    public int nSurgi;
    public int nEnfoui;
    public int nBonds;
    public int nPerches;
    public int nPiqures;
    public int nTouchesBond;

    // ── Rendu client ─────────────────────────────────────────────────
    public float animAge = Float.NaN;
    /** 1 enfoui → 0 hors éboulis. */
    public float animEnfoui = 1f;
    public float animChasse, animBond, animPerche;
    /** Tic du coup de pince (handleEntityEvent). */
    public int ticAttaque = -100;
    public float rendAge = Float.NaN;
    public float rendEnfoui = 1f;

    public Piquemite(EntityType<? extends Piquemite> type, Level level) {
        super(type, level);
        this.xpReward = 3;
        OutilsFond.malusSol(this);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 6.0D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 20.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // Defaults to ACTIF; only natural spawns, chunk-generation spawns or preparer switch to
        // ENFOUI.
        b.define(ETAT, ACTIF);   // défaut sûr
        b.define(DRAPEAUX, (byte) 0);
    }

    public byte etat() { return entityData.get(ETAT); }

    /**
     * ticksEtat resets only on a real change. Setting the current state again does not restart the
     * SURGIT timer, the perch timer or the bond timer, because all of them count from ticksEtat.
     */
    private void etat(byte e) {
        if (e != etat()) {
            entityData.set(ETAT, e);
            ticksEtat = 0;
        }
    }

    private boolean drapeau(int bit) {
        return (entityData.get(DRAPEAUX) & bit) != 0;
    }

    private void drapeau(int bit, boolean v) {
        byte b = entityData.get(DRAPEAUX);
        // Example: flags 3 with bit 2 cleared gives 1. Nothing is written when the value is
        // unchanged.
        byte n = (byte) (v ? b | bit : b & ~bit);
        if (n != b) entityData.set(DRAPEAUX, n);
    }

    public boolean chasse() { return drapeau(2); }

    public boolean enfouie() { return etat() == ENFOUI; }

    // ── IA ──────────────────────────────────────────────────────────

    @Override
    protected void registerGoals() {
        // Les buts suivent l’état (Conditionnel).
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(3, new OutilsFond.Conditionnel(
                new MeleeAttackGoal(this, 1.25D, true), this::actif));
        goalSelector.addGoal(6, new OutilsFond.Conditionnel(
                new WaterAvoidingRandomStrollGoal(this, 0.8D), this::actif));
        goalSelector.addGoal(7, new OutilsFond.Conditionnel(
                new LookAtPlayerGoal(this, Player.class, 8.0F), this::eveillee));
        goalSelector.addGoal(8, new OutilsFond.Conditionnel(
                new RandomLookAroundGoal(this), this::eveillee));
        targetSelector.addGoal(1, new OutilsFond.Conditionnel(
                new HurtByTargetGoal(this).setAlertOthers(), this::eveillee));
        targetSelector.addGoal(2, new OutilsFond.Conditionnel(
                new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                        OutilsFond::proieValide), this::eveillee));
        targetSelector.addGoal(3, new OutilsFond.Conditionnel(
                new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                        e -> !(e instanceof Player) && OutilsFond.proieValide(e)), this::eveillee));
    }

    private boolean actif() { return etat() == ACTIF; }

    private boolean eveillee() { return etat() != ENFOUI && etat() != SURGIT; }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Navigation grimpante (murs).
        return new WallClimberNavigation(this, level);
    }

    @Override
    public boolean onClimbable() {
        return drapeau(1) && etat() == ACTIF;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // Bit0 is recomputed on the server every tick and synced, so the client agrees with
            // onClimbable.
            drapeau(1, this.horizontalCollision && etat() == ACTIF);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ticksEtat++;
        if (recharge > 0) recharge--;

        LivingEntity cible = getTarget();
        if (cible != null && !OutilsFond.proieValide(cible)) {
            setTarget(null);  // cible devenue invalide
            cible = null;
        }
        // The hunting bit needs both a valid target and an awake state.
        drapeau(2, cible != null && eveillee());

        switch (etat()) {
            case ENFOUI  -> tickEnfoui();
            case SURGIT  -> tickSurgit();
            case ACTIF   -> tickActif(cible);
            case BOND    -> tickBond(cible);
            case PERCHE  -> tickPerche(cible);
            default      -> etat(ACTIF); // octet inconnu — retour à l’état sûr
        }
    }

    // ── Enfoui : à l’écoute des pas ─────────────────────────────────

    private void tickEnfoui() {
        getNavigation().stop();
        // Keeps only downward vertical motion: the body may settle, but it never drifts or rises.
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);

        if (reveil >= 0) {
            // Post-decrement means a countdown of 3 fires on the fourth tick. propager is false,
            // so a wake-up passed on from a neighbour never spreads further. While a countdown is
            // pending, the buried creature stops listening for steps.
            if (reveil-- == 0) surgir(reveilleur, false);
            return;
        }
        // N’écoute qu’un tick sur 4.
        if (((tickCount + getId()) % 4) != 0) return;

        // Listening runs one tick in four, staggered by entity id so neighbours don't all scan on
        // the same tick. The snapshot is rebuilt on every listen and then replaces guet, so prey
        // that leaves the 4.5 × 2.5 × 4.5 box is forgotten.
        Map<Integer, Vec3> vus = new HashMap<>();
        LivingEntity declencheur = null;
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(4.5, 2.5, 4.5), OutilsFond::proieValide)) {
            Vec3 p = e.position();
            vus.put(e.getId(), p);
            double d = Math.sqrt(e.distanceToSqr(this));
            // À bout portant, elle surgit ; un marcheur discret doit
            // s’approcher davantage.
            boolean discret = e.isSteppingCarefully();
            if (d < (discret ? 1.2 : 2.5)) {
                declencheur = e;
                break;
            }
            // Une proie non discrète qui bouge au sol sur l’éboulis la réveille.
            Vec3 avant = guet.get(e.getId());
            // 0.04 is a squared distance: the prey must have moved more than 0.2 blocks since the
            // last listen, four ticks earlier. It must also be within 4 blocks, on the ground, and
            // standing on eboulis. Sneaking prey can never trigger this; it only wakes the
            // creature inside 1.2 blocks.
            if (!discret && avant != null && d < 4.0 && avant.distanceToSqr(p) > 0.04
                    && e.onGround() && OutilsFond.eboulis(level().getBlockState(
                            e.getBlockPosBelowThatAffectsMyMovement()))) {
                declencheur = e;
                break;
            }
        }
        guet.clear();
        guet.putAll(vus);
        if (declencheur != null) surgir(declencheur, true);
    }

    /** L’éruption : passage en {@code SURGIT}, poussière au sol, voisines
     *  enfouies alertées si {@code propager}. Sans effet hors de l’état enfoui. */
    public void surgir(@Nullable LivingEntity cause, boolean propager) {
        // This guard makes surgir safe to call repeatedly from hurt, from propagation and from
        // listening. Only the first call while buried has any effect.
        if (etat() != ENFOUI) return;
        etat(SURGIT);
        // Cancels any pending propagated wake-up, so it can't fire a second time later.
        reveil = -1;
        nSurgi++;
        guet.clear();
        if (cause != null && OutilsFond.proieValide(cause)) setTarget(cause);
        playSound(SonsFond.PIQUEMITE_SURGIT.get(), 0.8F, getVoicePitch());
        poussiere(12);
        if (propager) {
            // Les voisines enfouies se réveillent avec un retard qui croît
            // avec la distance.
            for (Piquemite p : level().getEntitiesOfClass(Piquemite.class,
                    getBoundingBox().inflate(10, 4, 10),
                    autre -> autre != this && autre.etat() == ENFOUI && autre.reveil < 0)) {
                // The delay grows with distance. At 5 blocks it is 2 + (0..3) + 6, so 8..11. The
                // countdown adds one more tick.
                p.reveil = 2 + p.getRandom().nextInt(4)
                        + (int) (p.distanceTo(this) * 1.2f);
                // The cause may be null or may die before the countdown ends. surgir checks
                // proieValide again before using it as the target.
                p.reveilleur = cause;
            }
        }
    }

    /** Nuage de poussière du bloc sous les pieds. */
    private void poussiere(int n) {
        if (level() instanceof ServerLevel sl) {
            BlockState sous = level().getBlockState(getBlockPosBelowThatAffectsMyMovement());
            if (!sous.isAir()) {
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sous),
                        getX(), getY() + 0.1, getZ(), n, 0.25, 0.1, 0.25, 0.15);
            }
        }
    }

    // ── Surgit : remontée ────────────────────────────────────────────

    private void tickSurgit() {
        getNavigation().stop();
        // Au terme de la remontée, passe en ACTIF.
        if (ticksEtat % 3 == 0) poussiere(3);
        if (ticksEtat >= DUREE_SURGIT) {
            etat(ACTIF);
            sansCible = 0;
        }
    }

    // ── Actif : chasse par bonds ─────────────────────────────────────

    private void tickActif(@Nullable LivingEntity cible) {
        if (cible == null) {
            // After 200 ticks without a target, each tick on the ground has a 1-in-20 chance of
            // trying to bury itself.
            sansCible++;
            // Longtemps sans cible : elle retourne sous un sol meuble.
            if (sansCible > RENFOUIR_APRES && onGround() && getRandom().nextInt(20) == 0) {
                // It only buries itself if the block 0.2 below its feet is solMeuble.
                BlockPos sous = BlockPos.containing(getX(), getY() - 0.2, getZ());
                if (OutilsFond.solMeuble(level().getBlockState(sous))) {
                    enfouir(sous);
                    return;
                }
            }
            // Flânerie : de temps en temps, un bond vers une pointe proche.
            if (recharge == 0 && onGround() && getRandom().nextInt(160) == 0) {
                // When idle, a bond to a spike happens with a 1-in-160 chance per tick once
                // recharge is zero.
                BlockPos p = pointeProche(position(), 5, null);
                if (p != null && sauterVers(OutilsFond.surPointe(this, p), p, false)) return;
            }
            return;
        }
        sansCible = 0;
        if (recharge > 0 || !onGround()) return;

        double d = distanceTo(cible);
        // Leaps happen only between 2.2 and 6.5 blocks with line of sight. Closer than that,
        // MeleeAttackGoal handles the fight.
        if (d > 2.2 && d < PORTEE_BOND && getSensing().hasLineOfSight(cible)
                && getRandom().nextInt(6) == 0
                && sauterVers(cible.position(), null, true)) {
            return;
        }
        // Proie hors de portée : bond vers la pointe la plus proche d’elle.
        if (d >= PORTEE_BOND && getRandom().nextInt(10) == 0) {
            // The target is out of reach, so the creature looks for a spike closer to it.
            BlockPos p = pointeProche(position(), 5, cible.position());
            if (p != null) sauterVers(OutilsFond.surPointe(this, p), p, false);
        }
    }

    /** Replonge dans l’éboulis sous elle. */
    private void enfouir(BlockPos sous) {
        getNavigation().stop();
        // Aligne sur le centre du bloc si l’espace le permet.
        double cx = sous.getX() + 0.5, cz = sous.getZ() + 0.5;
        // The creature is centred on the block only when the moved box is free; height is
        // unchanged.
        if (level().noCollision(this, getBoundingBox().move(cx - getX(), 0, cz - getZ()))) {
            this.setPos(cx, this.getY(), cz);
        }
        etat(ENFOUI);
        nEnfoui++;
        setTarget(null);
        reveil = -1;
        guet.clear();
        playSound(SonsFond.PIQUEMITE_ENFOUIT.get(), 0.7F, getVoicePitch());
        poussiere(10);
        // For example, 100° becomes 90°, matching the eight orientations used by finalizeSpawn.
        setYRot(Math.round(getYRot() / 45.0f) * 45.0f); // orientation arrondie à 45°
    }

    // ── Perché : au sommet d’une pointe ──────────────────────────────

    private void tickPerche(@Nullable LivingEntity cible) {
        getNavigation().stop();
        BlockPos sous = BlockPos.containing(getX(), getY() - 0.2, getZ());
        // If the spike is gone, the creature drops back to ACTIF.
        if (!OutilsFond.pointeHaute(level().getBlockState(sous))) {
            etat(ACTIF); // plus de pointe sous lui
            return;
        }
        setDeltaMovement(0, Math.min(0, getDeltaMovement().y), 0);

        if (cible != null) {
            getLookControl().setLookAt(cible, 30.0f, 30.0f);
            if (recharge > 0) return;
            double d = distanceTo(cible);
            // From a perch the attack reach is 7.5, longer than the ground reach of PORTEE_BOND.
            if (d < 7.5 && getSensing().hasLineOfSight(cible)
                    && getRandom().nextInt(4) == 0
                    && sauterVers(cible.position(), null, true)) {
                return;
            }
            if (getRandom().nextInt(8) == 0) {
                BlockPos p = pointeProche(position(), 5, cible.position());
                // Excludes the spike the creature is already standing on.
                if (p != null && !p.equals(sous)
                        && sauterVers(OutilsFond.surPointe(this, p), p, false)) {
                    return;
                }
            }
            // Cible assez proche : il redescend près d’elle.
            if (d < PORTEE_BOND + 4 && ticksEtat > 30 && getRandom().nextInt(30) == 0) {
                // Allowed only after 30 ticks of perching and within 10.5 blocks of the target.
                Vec3 sol = solPres(cible.position(), 2);
                if (sol != null) sauterVers(sol, null, false);
            }
            return;
        }
        // finPerche is measured in ticksEtat, so it counts from the moment of perching. If no
        // ground is found, the creature tries again 100 ticks later.
        if (ticksEtat > finPerche) {
            // Sans cible : redescente vers un sol proche.
            Vec3 sol = solPres(position(), 3);
            if (sol != null && sauterVers(sol, null, false)) return;
            finPerche = ticksEtat + 100;
        }
    }

    /** Un sol praticable (face supérieure solide, deux blocs libres au-dessus)
     *  autour de {@code c}, pas trop près de soi. */
    @Nullable
    private Vec3 solPres(Vec3 c, int r) {
        BlockPos base = BlockPos.containing(c);
        // Tries 12 random columns and scans each from top to bottom. The first standable block is
        // taken, unless it lies within about 1.41 blocks of the creature, in which case the whole
        // column is dropped.
        for (int i = 0; i < 12; i++) {
            BlockPos p = base.offset(getRandom().nextInt(2 * r + 1) - r, 0,
                    getRandom().nextInt(2 * r + 1) - r);
            for (int dy = 2; dy >= -4; dy--) {
                BlockPos q = p.above(dy);
                BlockState s = level().getBlockState(q.below());
                if (!s.isFaceSturdy(level(), q.below(), Direction.UP)) continue;
                if (!level().getBlockState(q).getCollisionShape(level(), q).isEmpty()) continue;
                if (!level().getBlockState(q.above()).getCollisionShape(level(), q.above()).isEmpty()) continue;
                Vec3 v = new Vec3(q.getX() + 0.5, q.getY(), q.getZ() + 0.5);
                if (v.distanceToSqr(position()) <= 2.0) break;
                return v;
            }
        }
        return null;
    }

    /**
     * Une pointe autour de {@code c} dont le sommet est accessible et pas
     * déjà sous les pieds.
     *
     * @param vers {@code null} → choix aléatoire ; sinon le sommet le plus
     *             proche de {@code vers}, qui doit l’être davantage que soi.
     */
    @Nullable
    private BlockPos pointeProche(Vec3 c, int r, @Nullable Vec3 vers) {
        BlockPos base = BlockPos.containing(c);
        BlockPos meilleure = null;
        // When there is a target, a spike only wins if it is nearer the target than the creature
        // is, with a margin of 4. At 8 blocks from the target the score starts at 64 - 4 = 60, so
        // the tip must lie within about 7.75 blocks of it.
        double score = vers == null ? Double.MAX_VALUE : position().distanceToSqr(vers) - 4;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // Only columns inside a disc of radius r are searched, each from 3 below to 4
                // above.
                if (dx * dx + dz * dz > r * r) continue;
                for (int dy = -3; dy <= 4; dy++) {
                    m.set(base.getX() + dx, base.getY() + dy, base.getZ() + dz);
                    if (!OutilsFond.pointeHaute(level().getBlockState(m))) continue;
                    Vec3 sommet = new Vec3(m.getX() + 0.5, m.getY() + 0.6875, m.getZ() + 0.5);
                    // Trop proche pour bondir.
                    if (sommet.distanceToSqr(position()) < 1.5) continue;
                    // Without a target each spike gets a random score and the lowest one wins,
                    // which amounts to a random pick among reachable spikes.
                    double s = vers == null ? getRandom().nextDouble()
                            : sommet.distanceToSqr(vers);
                    if (s < score && OutilsFond.surPointe(this, m) != null) {
                        score = s;
                        // m is reused for every position, so the winner must be copied.
                        meilleure = m.immutable();
                    }
                }
            }
        }
        return meilleure;
    }

    /**
     * Un bond balistique vers {@code b} : essaie des durées de vol croissantes
     * et garde la première dont la vitesse reste admissible et la trajectoire
     * libre.
     */
    private boolean sauterVers(@Nullable Vec3 b, @Nullable BlockPos pointe, boolean attaque) {
        if (b == null) return false;
        Vec3 a = position();
        // Flight times t0, t0+3 and t0+6 are tried in turn. The first one that stays within the
        // speed cap and has a clear path is kept.
        int t0 = OutilsFond.duree(a, b, attaque ? ARC_BOND : ARC_CHASSE);
        for (int t = t0; t <= t0 + 6; t += 3) {
            Vec3 v = OutilsFond.vitesse(a, b, t);
            // Speed cap: 1.25 blocks per tick.
            if (v.length() > 1.25) continue; // vitesse plafonnée
            if (!OutilsFond.trajetLibre(this, a, v, t)) continue;
            getNavigation().stop();
            this.vBond = v;
            this.dureeBond = t;
            this.pointeVisee = pointe;
            this.bondAttaque = attaque;
            this.bondTouche = false;
            etat(BOND);
            // Vanilla gravity is turned off during the bond because tickBond subtracts 0.08 per
            // tick by hand. Leaving both on would double the fall.
            setNoGravity(true);
            setOnGround(false);
            nBonds++;
            // The atan2 heading is converted from radians to degrees and shifted by 90° to give
            // Minecraft yaw.
            setYRot((float) (Mth.atan2(v.z, v.x) * 57.2957763671875) - 90.0F);
            yBodyRot = getYRot();
            yHeadRot = getYRot();
            playSound(SonsFond.PIQUEMITE_BOND.get(), 0.6F, getVoicePitch());
            return true;
        }
        return false;
    }

    // ── Bond : la trajectoire, à la main ─────────────────────────────

    private void tickBond(@Nullable LivingEntity cible) {
        getNavigation().stop();
        // Déplacement par move() (avec collisions), puis gravité appliquée
        // à la vitesse du bond.
        move(MoverType.SELF, vBond);
        // The bond velocity is mirrored into deltaMovement so anything reading the entity's motion
        // sees the trajectory.
        setDeltaMovement(vBond);
        vBond = vBond.add(0, -0.08, 0);

        // An attack bond can hit at most once, and only within 0.3 blocks of the target's box.
        if (bondAttaque && !bondTouche && cible != null
                && getBoundingBox().inflate(0.3).intersects(cible.getBoundingBox())) {
            bondTouche = true;
            if (doHurtTarget(cible)) nTouchesBond++;
        }

        // A bond ends after dureeBond ticks, or on any collision after its first tick. The first
        // tickBond runs with ticksEtat at 1, so contact with the launch ground does not end the
        // bond at once.
        boolean fini = ticksEtat >= dureeBond
                || ((horizontalCollision || verticalCollision) && ticksEtat > 1);
        if (!fini) return;

        // Gravity is restored on every way out of the bond, whether the creature perches or lands.
        setNoGravity(false);
        if (pointeVisee != null) {
            Vec3 c = OutilsFond.surPointe(this, pointeVisee);
            // The creature snaps onto the spike only within about 0.89 blocks, since 0.8 is a
            // squared distance. Farther away it lands as a normal bond.
            if (c != null && c.distanceToSqr(position()) < 0.8) {
                // Posé au sommet de la pointe visée.
                setPos(c);
                setDeltaMovement(Vec3.ZERO);
                etat(PERCHE);
                nPerches++;
                // The creature stays perched for 200..599 ticks when it has no target.
                finPerche = 200 + getRandom().nextInt(400);
                recharge = 6;
                pointeVisee = null;
                return;
            }
        }
        // Atterrissage : ne garde qu’une part de l’élan horizontal.
        pointeVisee = null;
        // On landing the creature keeps 30% of its horizontal momentum and no vertical momentum.
        setDeltaMovement(vBond.multiply(0.3, 0, 0.3));
        etat(ACTIF);
        // Recharge is 25 ticks after an attack bond and 10 after any other bond.
        recharge = bondAttaque ? 25 : 10; // ~1,25 s / 0,5 s
    }

    // ── Vélocité ─────────────────────────────────────────────────────

    @Override
    public void travel(Vec3 entree) {
        byte e = etat();
        boolean balistique = (e == BOND) || e == ENFOUI || e == SURGIT || e == PERCHE;
        // Server only; the client still runs vanilla travel. A BOND skips super.travel completely,
        // so only move() in tickBond moves the creature. The other still states pass zero input,
        // so gravity and collisions still apply.
        if (balistique && !level().isClientSide) {
            if (e == BOND) return; // trajectoire gérée dans tickBond
            // Enfoui/surgit/perché : aucune entrée de déplacement.
            if (e != BOND) super.travel(Vec3.ZERO);
            return;
        }
        super.travel(entree);
    }

    // ── Pince ────────────────────────────────────────────────────────

    @Override
    public boolean doHurtTarget(Entity cible) {
        boolean ok = super.doHurtTarget(cible);
        // Event 4 is sent even on a miss, so the claw animation always plays.
        level().broadcastEntityEvent(this, (byte) 4); // tic rendu : la pince claque
        playSound(SonsFond.PIQUEMITE_PIQUE.get(), 0.7F, getVoicePitch());
        if (ok) nPiqures++;
        return ok;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Id 4 is handled here and never reaches super.
        if (id == 4) ticAttaque = tickCount;
        else super.handleEntityEvent(id);
    }

    // ── Alarme ───────────────────────────────────────────────────────

    @Override
    public boolean hurt(DamageSource src, float montant) {
        // Immune damage is skipped so it doesn't wake the creature. The wake-up happens before
        // super.hurt.
        if (!level().isClientSide && etat() == ENFOUI && !isInvulnerableTo(src)) {
            // Un coup la réveille, et ses voisines avec elle.
            surgir(src.getEntity() instanceof LivingEntity l ? l : null, true);
        }
        return super.hurt(src, montant);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource src) {
        return OutilsFond.immunise(src) || super.isInvulnerableTo(src);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplicateur, DamageSource src) {
        return false; // aucun dégât de chute
    }

    /**
     * Pushing, being pushed and knockback apply only while ACTIF; knockback also applies during
     * SURGIT.
     */
    @Override
    public boolean isPushable() {
        // Seule la bête active peut être bousculée.
        return etat() == ACTIF && super.isPushable();
    }

    @Override
    protected void doPush(Entity autre) {
        if (etat() == ACTIF) super.doPush(autre);
    }

    @Override
    public void knockback(double force, double x, double z) {
        if (etat() == ACTIF || etat() == SURGIT) super.knockback(force, x, z);
    }

    // ── Apparition ───────────────────────────────────────────────────

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance diff,
            MobSpawnType raison, @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(level, diff, raison, data);
        // Les apparitions naturelles naissent enfouies ; les autres restent actives.
        if (raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION) {
            setYRot(getRandom().nextInt(8) * 45.0F);
            etat(ENFOUI);
        }
        return data;
    }

    /** Fixe l’état initial (enfouie ou active) et l’animation associée. */
    public void preparer(boolean enfouie) {
        etat(enfouie ? ENFOUI : ACTIF);
        // Both animation fields are set directly so rendering doesn't ease in from the defaults.
        animEnfoui = rendEnfoui = enfouie ? 1f : 0f;
    }

    // ── Apparition naturelle ─────────────────────────────────────────
    // Colonne hostile sans eau, juste au-dessus d’un sol meuble, dans
    // l’ombre, et densité plafonnée aux alentours.
    public static boolean peutApparaitre(EntityType<Piquemite> type, ServerLevelAccessor level,
            MobSpawnType raison, BlockPos pos, RandomSource r) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        // Non-natural spawns skip every terrain check, but Peaceful still blocks them.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        TerrainStrate1.Colonne k = OutilsFond.colonneHostile(level, pos);
        // The spawn height must be 1..3 above the ground, e.g. 41..43 for sol 40. Fewer than 12
        // Piquemites may be present nearby.
        return k != null && k.eau == 0 && pos.getY() > k.sol && pos.getY() <= k.sol + 3
                && OutilsFond.solMeuble(level.getBlockState(pos.below()))
                && level.getFluidState(pos).isEmpty()
                && level.getBrightness(LightLayer.BLOCK, pos) <= 7
                && level.getEntitiesOfClass(Piquemite.class,
                new AABB(pos).inflate(32)).size() < 12;
    }

    @Override
    public int getMaxSpawnClusterSize() { return 6; }

    // ── Persistance ──────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        byte e = etat();
        // BOND and SURGIT are saved as ACTIF; ENFOUI and PERCHE are saved as they are.
        tag.putByte("Etat", e == BOND || e == SURGIT ? ACTIF : e); // en vol → au sol, jamais en suspens
        if (e == BOND) tag.remove("NoGravity"); // gravité du bond non conservée
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Etat")) {
            // The clamp keeps saved values outside 0..4 from reaching the state.
            byte e = (byte) Mth.clamp(tag.getByte("Etat"), 0, 4);
            etat(e == BOND || e == SURGIT ? ACTIF : e);
            animEnfoui = rendEnfoui = e == ENFOUI ? 1f : 0f;
        }
    }

    // ── Sons ─────────────────────────────────────────────────────────

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return enfouie() ? null : SonsFond.PIQUEMITE_CRI.get();
    }

    @Override
    public int getAmbientSoundInterval() { return 140; }

    @Override
    protected SoundEvent getHurtSound(DamageSource src) { return SonsFond.PIQUEMITE_BLESSE.get(); }

    @Override
    protected SoundEvent getDeathSound() { return SonsFond.PIQUEMITE_MORT.get(); }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
        if (etat() == ACTIF)
            playSound(SonsFond.PIQUEMITE_PAS.get(), 0.2F, 1.0F);
    }

    @Override
    public SoundSource getSoundSource() { return SoundSource.HOSTILE; }

    @Override
    public float getVoicePitch() { return super.getVoicePitch() * 1.1F; } // un rien plus aigu
}
