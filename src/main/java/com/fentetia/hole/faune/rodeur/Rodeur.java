package com.fentetia.hole.faune.rodeur;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.BodyRotationControl;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * RÔDEUR (STRATE 1) — prédateur des cavités.
 *
 * Il ne marche jamais. Toute sa vie est faite de PERCHOIRS (sol, plafond
 * ou paroi), de GUET, et de BONDS d'un perchoir à l'autre.
 *
 *  • GRAVITÉ ANALYTIQUE — jamais `move()` pendant un bond. Le saut est
 *    tiré d'avance en position x(t) = pos + vel·t − g·t(t−1)/2, et
 *    rejoué à chaque tick. On voit l'arrivée, on peut la tester.
 *  • VITESSE BORNÉE — un saut dont la vitesse dépasse VMAX est refusé.
 *  • CIBLE PRÉDITE — l'attaque vise la position anticipée de la proie
 *    (`dureeAttaque` = √(2d/g)·0,6 + 1, borné).
 *  • CHUTE — touché assez fort ou privé d'appui, il tombe et s'agrippe au
 *    premier perchoir à sa portée.
 *
 * Apparition naturelle : seulement en Strate 1, entre Y 24 et 258, sur un
 * bloc `strate1:aiguilles`, lumière bloc ≤ 7, moins de 2 rôdeurs à 64 blocs.
 */
public class Rodeur extends Monster {

    // ──────────────────────── États ────────────────────────
    public static final byte PERCHE    = 0;
    public static final byte PREPARE   = 1;
    public static final byte BOND      = 2;
    public static final byte CHUTE     = 3;

    // bits du DataAccessor DRAPEAUX
    public static final int DRAP_CHASSE  = 1;
    public static final int DRAP_ATTAQUE = 2;

    // ──────────────────────── Constantes ────────────────────────
    public static final double G          = 0.08;   // gravité, blocs/t²
    public static final double VMAX       = 1.55;   // vitesse maximale d'un bond
    public static final double BOND_MAX   = 20.0;   // distance maximale d'un perchoir
    public static final double MONTEE_MAX = 12.0;   // montée maximale vers un perchoir
    public static final double PORTEE_ATTAQUE = 13.0;
    // Distance de GUET : distance à la proie visée pour le perchoir d'attente.
    public static final double GUET       = 9.0;
    public static final int DUREE_PREPARE = 13;     // ticks de préparation avant l'attaque
    static final int LUMIERE_MAX = 11;              // au-delà de cette lumière bloc, pas de perchoir

    private static final EntityDataAccessor<Byte> ETAT =
        SynchedEntityData.defineId(Rodeur.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> APPUI =
        SynchedEntityData.defineId(Rodeur.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DRAPEAUX =
        SynchedEntityData.defineId(Rodeur.class, EntityDataSerializers.BYTE);

    // ──────────────────────── Vol ────────────────────────
    private Vec3 vBond = Vec3.ZERO;
    @Nullable private BlockPos perchArrivee;
    private int duree, tBond;
    private int minuteur, recharge, repli;
    private int tPrepare;
    @Nullable private Direction appuiArrivee;

    // ──────────────────────── Diagnostic ────────────────────────
    public int nBonds, nAttaques, nTouches, nChutes, nAgrippes, nRefus, nArrivees;
    public double vitesseMax;
    /**
     * Nombre de refus consécutifs ; au-delà de trois, le repli accepte des perchoirs un peu moins proches de la proie.
     */
    private int              refusSuite;
    public double distMin = Double.MAX_VALUE;

    /**
     * Temps cumulé (ns) et nombre des recherches de perchoir.
     */
    public long nsRecherche;
    public int  nRecherches;

    // ──────────────────────── Animation procédurale ────────────────────────
    public final int[]   ticksEtat = new int[4];
    public float animAge = -1f;
    public float animChasse, animPrepare, animBond, animAttaque, animChute;

    public float rendAge = -1f;
    public float rendRoulis, rendTangage;

    public Rodeur(EntityType<? extends Rodeur> type, Level level) {
        super(type, level);
        this.setNoGravity(true);     // ses bonds sont calculés, pas intégrés
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 28.0)
            .add(Attributes.ATTACK_DAMAGE, 5.0)
            .add(Attributes.ARMOR, 2.0)
            .add(Attributes.FOLLOW_RANGE, 36.0)
            .add(Attributes.MOVEMENT_SPEED, 0.30)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.30)
            .add(Attributes.SAFE_FALL_DISTANCE, 64.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        // A new entity starts falling and only becomes PERCHE once it grabs a perch.
        b.define(ETAT, CHUTE);                       // conservateur tant qu'on n'est pas accroché
        b.define(APPUI, (byte) Direction.DOWN.get3DDataValue());
        b.define(DRAPEAUX, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        // Le mouvement se décide dans customServerAiStep — aucun Goal de déplacement.
        // Seul le ciblage passe par des Goals.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, false, false, null));
    }

    // ──────────────────────── Accès ────────────────────────
    public byte etat() { return this.entityData.get(ETAT); }
    public Direction appui() { return Direction.from3DDataValue(this.entityData.get(APPUI)); }
    public boolean drapeau(int bit) { return (this.entityData.get(DRAPEAUX) & bit) != 0; }
    /**
     * Only writes when the mask actually changes.
     */
    private void drapeau(int bit, boolean on) {
        byte m = this.entityData.get(DRAPEAUX);
        byte n = on ? (byte)(m | bit) : (byte)(m & ~bit);
        if (n != m) this.entityData.set(DRAPEAUX, n);
    }
    private void etat(byte e) { this.entityData.set(ETAT, e); }

    // ──────────────────────── Mouvement ────────────────────────
    /**
     * Aucun déplacement vanilla : tout le mouvement est géré dans customServerAiStep.
     */
    @Override
    public void travel(Vec3 entree) { calculateEntityAnimation(false); }

    @Override
    protected BodyRotationControl createBodyControl() {
        return new BodyRotationControl(this) {
            @Override public void clientTick() { Rodeur.this.yBodyRot = Rodeur.this.getYRot(); }
        };
    }

    @Override public int getMaxHeadYRot() { return 100; }

    /**
     * Jamais de dégâts de chute.
     */
    @Override
    public boolean causeFallDamage(float d, float f, DamageSource src) { return false; }

    @Override public boolean onClimbable() { return false; }

    /**
     * Poussable seulement en vol ou en chute.
     */
    @Override
    public boolean isPushable() { return etat() == BOND || etat() == CHUTE; }
    /**
     * While perched or preparing, knocks weaker than 0.45 are ignored. Anything stronger, or any
     * knock in flight, sends it into a fall carrying the knockback motion.
     */
    @Override public void knockback(double s, double x, double z) {
        if ((etat() == PERCHE || etat() == PREPARE) && s < 0.45) return;
        super.knockback(s, x, z);
        if (!level().isClientSide && etat() != CHUTE) chute(getDeltaMovement());
    }

    // ──────────────────────── Combat ────────────────────────
    @Override
    public boolean hurt(DamageSource src, float montant) {
        boolean touche = super.hurt(src, montant);
        if (touche && !level().isClientSide && isAlive()) {
            // A hit during preparation cancels the attack and credits the player who landed it.
            if (etat() == PREPARE) {
                if (src.getEntity() instanceof ServerPlayer sp) {
                    Succes.declencher(sp, "rodeur_contre");
                }
                etat(PERCHE);
            }
            // Frappé → au prochain choix, il se replie vers un perchoir éloigné de la proie.
            this.repli = 30 + this.random.nextInt(30);
            // Caps the wait so the retreat decision comes within about two ticks.
            this.minuteur = Math.min(this.minuteur, 2);
        }
        return touche;
    }

    // ──────────────────────── Décision (tick serveur) ────────────────────────
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (this.recharge > 0) this.recharge--;
        if (this.repli > 0) this.repli--;

        LivingEntity a = this.getTarget();
        if (a != null) {
            // Cible abandonnée au-delà de 48 m, ou si elle n'est plus attaquable.
            if (!a.isAlive() || a.level() != level() || distanceToSqr(a) > 48.0 * 48.0 || a instanceof Player p && (p.isCreative() || p.isSpectator())) {
                this.setTarget(null);
                a = null;
            }
        }
        if (a != null) this.distMin = Math.min(this.distMin, this.distanceTo(a));
        drapeau(DRAP_CHASSE, a != null);

        byte e = etat();
        // ticksEtat has four slots, so the state must already be within 0 to 3.
        this.ticksEtat[e]++;
        switch (e) {
            case PERCHE   -> perche(a);
            case PREPARE  -> prepare(a);
            case BOND     -> bond(a);
            default       -> tombe();
        }
    }

    private void perche(@Nullable LivingEntity a) {
        this.setDeltaMovement(Vec3.ZERO);
        Direction f = appui();
        if (!appuiPresent(blockPosition(), f)) { chute(Vec3.ZERO); return; }
        if (a != null) {
            // On observe depuis le perchoir ; le corps ne tourne que sur un appui sol ou plafond.
            getLookControl().setLookAt(a, 40f, 40f);
            if (f.getAxis() == Direction.Axis.Y) tourner(lacetVers(a.position()), 8f);
        }
        // minuteur counts down only while perched. At 0 or below a decision is made on this tick.
        if (--this.minuteur > 0) return;
        if (a == null) { errer(); return; }

        double d = distanceTo(a);

        if (this.repli > 0) {
            // Après un coup : repli vers un perchoir à environ 18 m de la proie.
            Perchoir z = chercher(position(), 4.0, 20.0, 28,
                p -> Math.abs(p.centre().distanceTo(a.position()) - 18.0) + this.random.nextDouble() * 2.0);
            this.minuteur = (z != null && sauter(z, false)) ? 0 : 10;
            this.repli = 0;
            return;
        }

        // À portée avec un arc libre vers la proie : préparation de l'attaque.
        if (this.recharge == 0 && d <= PORTEE_ATTAQUE && d >= 2.0
                && saut(position(), viseeAttaque(a, 0), appui() == Direction.UP, true) != null) {
            etat(PREPARE); tPrepare = 0;
            playSound(SoundEvents.FOX_SCREECH, 1.3f, 0.55f + this.random.nextFloat() * 0.10f);
            return;
        }

        // Sinon, un perchoir à distance de GUET de la proie, d'où l'attaque est possible.
        Vec3 vise = viseeAttaque(a, 0);
        // A guet perch must also have an attack arc from that perch to the prey, not only a free
        // jump to reach it.
        Perchoir p = chercher(a.position(), 2.0, Math.max(PORTEE_ATTAQUE, 0.0), 32,
            q -> { double dq = q.centre().distanceTo(a.position()); return Math.abs(dq - GUET) + 0.12 * q.centre().distanceTo(position()) + this.random.nextDouble() * 2.5; },
            true, q -> saut(q.centre(), vise, q.appui() == Direction.UP, true) != null);

        // Hors de portée, un perchoir de guet qui ne rapproche pas ne suffit pas : on cherche un relais vers la proie.
        boolean angle = p != null && d <= PORTEE_ATTAQUE + 2.0;
        if (p == null || (!angle && p.centre().distanceTo(a.position()) >= d - 1.0)) {
            Vec3 vers = a.position().subtract(position());
            double l = vers.length();
            // The relay point lies up to 16 blocks toward the prey. The 1e-3 floor avoids dividing
            // by zero when it stands on the prey.
            Vec3 relais = position().add(vers.scale(Math.min(16.0, l) / Math.max(l, 1e-3)));
            Perchoir q = chercher(relais, 0.0, 7.0, 32, r -> r.centre().distanceTo(a.position()) + this.random.nextDouble() * 3.0);
            if (q == null || q.centre().distanceTo(a.position()) >= d - 1.0) {
                // Après plusieurs refus, on tolère un perchoir un peu moins proche de la proie.
                double tolere = this.refusSuite >= 3 ? Math.min(3.0 + this.refusSuite, 14.0) : 0.0;
                q = chercher(position(), 3.0, 20.0, 40, r -> r.centre().distanceTo(a.position()) + this.random.nextDouble() * 3.0);
                if (q != null && q.centre().distanceTo(a.position()) >= d - 1.0 + tolere) q = null;
            }
            if (q != null) p = q;
        }
        if (p != null && sauter(p, false)) { this.minuteur = 0; this.refusSuite = 0; return; }
        // Aucun bond possible : nouvel essai un peu plus tard.
        this.nRefus++; this.refusSuite++;
        this.minuteur = 8 + this.random.nextInt(10);
    }

    /** Personne à attaquer : il erre d'un perchoir à l'autre, de préférence loin à l'horizontale. */
    private void errer() {
        Perchoir p = chercher(position(), 7.0, 20.0, 24, q -> {
            Vec3 c = q.centre();
            double h = Math.hypot(c.x - getX(), c.z - getZ());
            // Cost falls by 0.3 per horizontal block. Perches more than 6 blocks higher pay a
            // 2-point penalty.
            return -0.3 * h + this.random.nextDouble() * 5.0 + (c.y > getY() + 6.0 ? 2 : 0);
        });
        if (p != null && sauter(p, false)) this.minuteur = 0;
        else this.minuteur = 40 + this.random.nextInt(60);
    }

    private void prepare(@Nullable LivingEntity a) {
        this.setDeltaMovement(Vec3.ZERO);
        // Losing the target or the support during preparation returns it to PERCHE without
        // attacking.
        if (a == null || !appuiPresent(blockPosition(), appui())) { etat(PERCHE); this.minuteur = 5; return; }
        // Pendant la préparation, il suit la proie du regard.
        getLookControl().setLookAt(a, 60f, 60f);
        if (appui().getAxis() == Direction.Axis.Y) tourner(lacetVers(a.position()), 20f);
        if (++this.tPrepare < DUREE_PREPARE) return;

        // On vise là où la proie sera à l'arrivée du bond.
        double d = distanceTo(a);
        // Lead uses the same flight-time formula as an attack jump, so the aim roughly matches the
        // arrival tick.
        Vec3 vise = viseeAttaque(a, dureeAttaque(d));
        // The prey may have moved since preparation began. Beyond 16 blocks the attack is dropped.
        Saut sa = d > 16.0 ? null : saut(position(), vise, appui() == Direction.UP, true);
        if (sa == null) {
            etat(PERCHE); this.minuteur = 4; this.nRefus++;
            return;
        }
        this.nAttaques++;
        this.recharge = 90 + this.random.nextInt(60);
        lancer(sa, null, null, true);
        playSound(SoundEvents.PHANTOM_SWOOP, 1.0f, 1.4f);
    }

    /**
     * Point visé : position de la proie anticipée sur t ticks, à hauteur de son torse.
     */
    private Vec3 viseeAttaque(LivingEntity a, int t) {
        Vec3 v = a.getDeltaMovement();
        // Position is at the feet. Subtracting half its own height makes its centre, not its feet,
        // meet the prey's torso. Horizontal lead is 0.6 × t ticks of the prey's current motion.
        return a.position().add(v.x * t * 0.6, a.getBbHeight() * 0.35 - getBbHeight() * 0.5, v.z * t * 0.6);
    }

    /**
     * Un tick de bond : la trajectoire calculée est rejouée ; morsure au contact, accroche à l'arrivée, chute au choc.
     */
    private void bond(@Nullable LivingEntity a) {
        this.tBond++;
        Vec3 v = this.vBond;
        // Each tick tests the box displaced by v, shrunk by 0.06 so grazing its perch does not
        // count. On a hit the position is left unchanged.
        boolean choc = !level().noBlockCollision(this, getBoundingBox().move(v).deflate(0.06));
        if (!choc) setPos(getX() + v.x, getY() + v.y, getZ() + v.z);
        this.setDeltaMovement(v);
        // The velocity is applied first and then reduced by G. After n ticks the sum is n·v −
        // G·n(n−1)/2, which is what point() and vitesse() assume.
        this.vBond = v.add(0.0, -G, 0.0);
        Vec3 h = new Vec3(v.x, 0.0, v.z);
        if (h.lengthSqr() > 1e-4) tourner((float)(Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90f, 30f);

        // A bite ends the jump on any contact, hit or not. It rebounds backward at 0.35 of its
        // speed plus 0.25 upward, and a short retreat follows.
        if (drapeau(DRAP_ATTAQUE) && a != null && getBoundingBox().inflate(0.35).intersects(a.getBoundingBox())) {
            if (doHurtTarget(a)) {
                this.nTouches++;
                playSound(SoundEvents.FOX_BITE, 1.0f, 0.6f);
            }
            this.repli = 20;
            drapeau(DRAP_ATTAQUE, false);
            chute(v.scale(-0.35).add(0.0, 0.25, 0.0));
            return;
        }
        // It arrives only once the planned duration has passed and it is within about 0.71 blocks
        // (√0.5) of the perch. Otherwise it keeps coasting or falls.
        if (this.tBond >= this.duree && this.perchArrivee != null && this.appuiArrivee != null
                && position().distanceToSqr(position(this.perchArrivee, this.appuiArrivee)) < 0.5
                && accrocher(this.perchArrivee, this.appuiArrivee)) {
            this.nArrivees++;
            return;
        }
        if (choc) {
            // On a collision it tries the nearest perch within one block before falling.
            Perchoir p = plusProche(blockPosition(), 1);
            if (p != null && accrocher(p.pos(), p.appui())) { this.nAgrippes++; return; }
            chute(this.vBond);
            return;
        }
        if (this.tBond >= this.duree) chute(this.vBond);
    }

    /** Chute libre, en cherchant un perchoir où s'agripper. */
    private void tombe() {
        // 0.98 damping per tick. In water, vertical speed is pushed up and capped at 0.12.
        Vec3 v = getDeltaMovement().add(0.0, -G, 0.0).scale(0.98);
        if (isInWater()) v = new Vec3(v.x * 0.8, Math.min(v.y + 0.1, 0.12), v.z * 0.8);
        this.setDeltaMovement(v);
        move(MoverType.SELF, v);
        boolean sol = onGround() || (verticalCollision && v.y < 0.0);
        this.setDeltaMovement(sol ? Vec3.ZERO : getDeltaMovement());
        // Perch search runs every other tick, or at once on ground or wall contact. The radius is
        // 1 on the ground and 2 in the air.
        if (this.tickCount % 2 == 0 || sol || horizontalCollision) {
            Perchoir p = plusProche(blockPosition(), sol ? 1 : 2);
            if (p != null && accrocher(p.pos(), p.appui())) {
                this.nAgrippes++;
                this.minuteur = Math.max(this.minuteur, 6 + this.random.nextInt(8));
            }
        }
    }

    /**
     * Se pose sur un perchoir choisi.
     */
    public boolean poserSur(Perchoir p) { return accrocher(p.pos(), p.appui()); }

    // ══════════════════════ Mouvement (perchoirs & saut) ══════════════════════

    /**
     * Un PERCHOIR : un bloc libre et la face pleine sur laquelle il s'appuie.
     */
    public record Perchoir(BlockPos pos, Direction appui) {
        public Vec3 centre() { return Rodeur.position(pos, appui); }
    }

    static Vec3 position(BlockPos c, Direction appui) {
        // A ceiling perch (appui UP) sits 0.08 above the block base. Other perches are at the
        // block base.
        return new Vec3(c.getX() + 0.5, c.getY() + (appui == Direction.UP ? 0.08 : 0.0), c.getZ() + 0.5);
    }

    private boolean accrocher(BlockPos c, Direction appui) {
        Vec3 p = position(c, appui);
        if (!appuiPresent(c, appui) || !libre(p)) return false;
        setPos(p.x, p.y, p.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.entityData.set(APPUI, (byte) appui.get3DDataValue());
        // On a wall it faces its supporting face. On floor or ceiling the yaw is kept.
        if (appui.getAxis().isHorizontal()) {
            setYRot(appui.toYRot());
            this.yBodyRot = getYRot();
        }
        etat(PERCHE);
        // A pending longer delay is kept. Only an expired timer gets a new 3 to 8 tick wait.
        if (this.minuteur <= 0) this.minuteur = 3 + this.random.nextInt(6);
        return true;
    }

    private boolean libre(Vec3 p) {
        AABB b = getDimensions(getPose()).makeBoundingBox(p.x, p.y, p.z);
        return level().noCollision(this, b) && !level().containsAnyLiquid(b);
    }

    boolean appuiPresent(BlockPos c, Direction appui) {
        BlockPos s = c.relative(appui);
        BlockState e = level().getBlockState(s);
        // A support needs a non-empty collision shape and no fluid. Waterlogged blocks do not
        // count.
        return !e.getCollisionShape(level(), s).isEmpty() && e.getFluidState().isEmpty();
    }

    /** Face d'appui d'un bloc libre : plafond d'abord, puis sol, puis une paroi au hasard. */
    @Nullable
    Direction appuiDe(BlockPos c) {
        if (!level().isLoaded(c) || !level().getBlockState(c).getCollisionShape(level(), c).isEmpty()) return null;
        // In Strate 1 no perch is taken at Y 262 or above.
        if (level().dimension() == Strates.STRATE_1 && c.getY() >= 262) return null;
        if (level().getBrightness(LightLayer.BLOCK, c) > LUMIERE_MAX) return null;
        if (appuiPresent(c, Direction.UP)) return Direction.UP;
        if (appuiPresent(c, Direction.DOWN)) return Direction.DOWN;
        int r = this.random.nextInt(4);
        for (int i = 0; i < 4; i++) {
            // (r + i) & 3 visits all four horizontal faces once, starting from a random one so
            // wall choice is not biased.
            Direction d = Direction.from2DDataValue(r + i & 3);
            if (appuiPresent(c, d)) return d;
        }
        return null;
    }

    @Nullable
    Perchoir perchoir(BlockPos c) {
        Direction a = appuiDe(c);
        if (a != null && libre(position(c, a))) return new Perchoir(c, a);
        return null;
    }

    private static final int[] BALAYAGE = { 0, -1, 1, -2, 2, -3, 3, -4, 4 };

    @Nullable
    Perchoir chercher(Vec3 centre, double rMin, double rMax, int essais, ToDoubleFunction<Perchoir> cout) {
        return chercher(centre, rMin, rMax, essais, cout, true, null);
    }

    /**
     * Tire des points au hasard dans une couronne autour de `centre`, garde les perchoirs atteignables
     * et renvoie le moins coûteux parmi les dix meilleurs qui passe les contrôles.
     */
    @Nullable
    Perchoir chercher(Vec3 centre, double rMin, double rMax, int essais, ToDoubleFunction<Perchoir> cout,
                      boolean arcLibre, @Nullable Predicate<Perchoir> filtre) {
        long t0 = System.nanoTime();
        List<Perchoir> candidats = new ArrayList<>();
        List<Double> couts = new ArrayList<>();
        RandomSource r = this.random;
        for (int i = 0; i < essais; i++) {
            double th = r.nextDouble() * Math.PI * 2.0;
            // The square root pushes samples toward the outer radius, spreading them more evenly
            // over the ring's area. Height varies by ±0.8 × max(rr, 3).
            double rr = rMin + (rMax - rMin) * Math.sqrt(r.nextDouble());
            double dy = (r.nextDouble() * 2.0 - 1.0) * Math.max(rr, 3.0) * 0.8;
            BlockPos base = BlockPos.containing(centre.x + Math.cos(th) * rr, centre.y + dy, centre.z + Math.sin(th) * rr);
            // Premier perchoir trouvé dans la colonne autour du point tiré.
            for (int k : BALAYAGE) {
                Perchoir p = perchoir(base.above(k));
                if (p == null) continue;
                Vec3 c = p.centre();
                double d = c.distanceTo(position());
                if (d >= 2.5 && d <= BOND_MAX && c.y - getY() <= MONTEE_MAX) {
                    candidats.add(p);
                    couts.add(cout.applyAsDouble(p));
                }
                break;
            }
        }
        Integer[] ordre = new Integer[candidats.size()];
        for (int i = 0; i < ordre.length; i++) ordre[i] = i;
        Arrays.sort(ordre, Comparator.comparingDouble(couts::get));
        Perchoir meilleur = null;
        boolean suspendu = appui() == Direction.UP;
        // Only the ten cheapest candidates get the costly arc test. Past those, the search returns
        // null even if a cheaper-to-reach perch exists.
        for (int i = 0; i < Math.min(10, ordre.length); i++) {
            Perchoir p = candidats.get(ordre[i]);
            if ((!arcLibre || saut(position(), p.centre(), suspendu, false) != null)
                    && (filtre == null || filtre.test(p))) {
                meilleur = p;
                break;
            }
        }
        this.nsRecherche += System.nanoTime() - t0;
        this.nRecherches++;
        return meilleur;
    }

    /** Perchoir le plus proche dans une sphère de `rayon` blocs. */
    @Nullable
    Perchoir plusProche(BlockPos c, int rayon) {
        Perchoir meilleur = null;
        double best = Double.MAX_VALUE;
        // betweenClosed reuses one mutable position, so the kept perch must hold an immutable
        // copy.
        for (BlockPos q : BlockPos.betweenClosed(c.offset(-rayon, -rayon, -rayon), c.offset(rayon, rayon, rayon))) {
            double d = q.distToCenterSqr(position());
            // Blocks no closer than the current best, or outside the sphere, are skipped before
            // the costlier perch test.
            if (d >= best || d > (rayon + 0.5) * (rayon + 0.5)) continue;
            Perchoir p = perchoir(q);
            if (p != null) {
                best = d;
                meilleur = new Perchoir(q.immutable(), p.appui());
            }
        }
        return meilleur;
    }

    // ── Saut ──

    public record Saut(Vec3 v, int t) {}

    private boolean sauter(Perchoir p, boolean attaque) {
        Vec3 cible = p.centre();
        double d = cible.distanceTo(position());
        // 21 blocks leaves some slack over BOND_MAX for candidates measured from a slightly
        // different position.
        if (d > 21.0 || cible.y - getY() > MONTEE_MAX) return false;
        Saut sa = saut(position(), cible, appui() == Direction.UP, attaque);
        if (sa == null) { this.nRefus++; return false; }
        lancer(sa, p.pos(), p.appui(), attaque);
        playSound(SoundEvents.GOAT_LONG_JUMP, 0.55f, 1.25f + this.random.nextFloat() * 0.2f);
        return true;
    }

    /**
     * Vitesse verticale maximale d'un saut suspendu au plafond : il ne peut que se laisser tomber.
     */
    public static final double VY_SUSPENDU = 0.0;

    /**
     * Cherche un temps de vol t pour lequel l'arc de a à b respecte VMAX, la contrainte de suspension
     * et ne traverse aucun bloc. Renvoie null si aucun ne convient.
     */
    @Nullable
    public Saut saut(Vec3 a, Vec3 b, boolean suspendu, boolean attaque) {
        // Temps de vol préféré, tiré du temps de chute sur la distance horizontale.
        double h = Math.hypot(b.x - a.x, b.z - a.z);
        double d = a.distanceTo(b);
        // Example: a horizontal distance of 10 gives naturel = √(2·10/0.08) ≈ 15.8. pref is ≈ 10.5
        // for an attack and ≈ 13.6 otherwise. Distances under 1.5 are treated as 1.5.
        double naturel = Math.sqrt(2.0 * Math.max(h, 1.5) / G);

        double pref = attaque ? naturel * 0.60 + 1.0 : naturel * 0.80 + 1.0;

        // A straight-line distance of 10 gives tMin = ceil(10 / 1.55) = 7 ticks. The speed check
        // below still applies, since gravity adds to the vertical component.
        int tMin = Math.max(3, (int) Math.ceil(d / VMAX));
        int tMax = attaque ? 22 : 36;

        // Essaie le temps préféré, puis des temps voisins de plus en plus éloignés.
        int[] decalages = { 0, 2, -2, 4, -4, 7, -7, 11 };
        Set<Integer> vus = new HashSet<>();
        for (int k : decalages) {
            // Clamping can map several offsets to the same t. The set keeps each t to a single
            // test.
            int t = Mth.clamp((int) Math.round(pref) + k, tMin, tMax);
            if (!vus.add(t)) continue;
            Vec3 v = vitesse(a, b, t);
            if (v.length() > VMAX) continue;
            // From a ceiling any upward start is refused, so it can only drop or leave
            // horizontally.
            if (suspendu && v.y > VY_SUSPENDU) continue;
            if (!trajetLibre(a, v, t)) continue;
            return new Saut(v, t);
        }
        return null;
    }

    /**
     * Inverse of point() at n = t. Example: 10 blocks level over t = 10 gives v = (1.0, 0.36, 0),
     * length ≈ 1.06.
     */
    public static Vec3 vitesse(Vec3 a, Vec3 b, int t) {
        return new Vec3(
            (b.x - a.x) / t,
            (b.y - a.y + G * t * (t - 1) / 2.0) / t,
            (b.z - a.z) / t);
    }

    public static Vec3 point(Vec3 a, Vec3 v, double n) {
        return new Vec3(a.x + v.x * n,
                        a.y + v.y * n - G * n * (n - 1.0) / 2.0,
                        a.z + v.z * n);
    }

    /** Vérifie, par pas d'au plus 0,6 bloc, que l'arc ne traverse aucun bloc. */
    boolean trajetLibre(Vec3 a, Vec3 v, int t) {
        // The fastest speed on the arc is either at launch or at landing, where vertical speed is
        // v.y − G·t.
        double vmax = Math.max(v.length(), new Vec3(v.x, v.y - G * t, v.z).length());
        // Enough samples that no step exceeds 0.6 block. Example: t = 10 at 1.06 per tick gives 18
        // steps. The endpoints i = 0 and i = pas are not tested.
        int pas = Math.max(2, (int) Math.ceil(t * vmax / 0.6));
        // The box is made relative to its own origin so it can be placed at each sampled point.
        AABB boite = getBoundingBox().move(position().reverse()).deflate(0.06);
        for (int i = 1; i < pas; i++) {
            Vec3 p = point(a, v, (double) (t * i) / pas);
            if (!level().noBlockCollision(this, boite.move(p))) return false;
        }
        return true;
    }

    private void lancer(Saut sa, @Nullable BlockPos perch, @Nullable Direction appuiFin, boolean attaque) {
        this.vBond = sa.v();
        this.duree = sa.t();
        this.tBond = 0;
        this.perchArrivee = perch;
        this.appuiArrivee = appuiFin;
        drapeau(DRAP_ATTAQUE, attaque);
        this.nBonds++;
        this.vitesseMax = Math.max(this.vitesseMax, sa.v().length());
        this.setDeltaMovement(sa.v());
        this.hasImpulse = true;
        etat(BOND);
    }

    /**
     * Temps de vol d'une attaque selon la distance à la proie, borné à [3, 22] ticks.
     */
    static int dureeAttaque(double d) {
        // Example: d = 10 gives round(15.8 × 0.6 + 1) = 10 ticks.
        return Mth.clamp((int) Math.round(Math.sqrt(2.0 * Math.max(d, 1.5) / G) * 0.6 + 1.0), 3, 22);
    }

    // ──────────────────────── Utilitaires ────────────────────────
    private void chute(Vec3 v) {
        if (etat() != CHUTE) this.nChutes++;
        drapeau(DRAP_ATTAQUE, false);
        this.setDeltaMovement(v);
        etat(CHUTE);
    }

    private void tourner(float lacet, float pas) {
        float y = Mth.approachDegrees(getYRot(), lacet, pas);
        setYRot(y);
        this.yBodyRot = y;
    }

    private float lacetVers(Vec3 p) {
        return (float)(Mth.atan2(p.z - getZ(), p.x - getX()) * Mth.RAD_TO_DEG) - 90f;
    }

    // ──────────────────────── Persistance ────────────────────────
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        // A perch saved without its support now gets a fall instead of floating.
        if (!level().isClientSide && etat() == PERCHE && !appuiPresent(blockPosition(), appui())) chute(Vec3.ZERO);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // L'état de vol ne se sauvegarde pas : on redescend en chute, propre.
        tag.putByte("Etat", etat() == BOND || etat() == PREPARE ? CHUTE : etat());
        tag.putByte("Appui", this.entityData.get(APPUI));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("Etat")) {
            // Clamping keeps the state a valid ticksEtat index and the support a valid 3D
            // direction value (0 to 5).
            etat((byte) Mth.clamp(tag.getByte("Etat"), PERCHE, CHUTE));
            this.entityData.set(APPUI, (byte) Mth.clamp(tag.getByte("Appui"), 0, 5));
        }
    }

    // ──────────────────────── Sons & apparition ────────────────────────

    public static boolean peutApparaitre(EntityType<Rodeur> type, ServerLevelAccessor niveau, MobSpawnType raison,
                                         BlockPos pos, RandomSource r) {
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
        // Spawns other than natural or chunk generation skip every rule except peaceful
        // difficulty.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        return niveau.getLevel().dimension() == Strates.STRATE_1 && pos.getY() < 258 && pos.getY() > 24
            && niveau.getBlockState(pos.below()).is(Strate1.AIGUILLES.get())
            && niveau.getBrightness(LightLayer.BLOCK, pos) <= 7
            && niveau.getEntitiesOfClass(Rodeur.class, new AABB(pos).inflate(64.0)).size() < 2;
    }

    @Override public int getAmbientSoundInterval() { return 160; }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return drapeau(DRAP_CHASSE) ? SoundEvents.FOX_AGGRO : SoundEvents.FOX_SNIFF;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource src) { return SoundEvents.FOX_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.FOX_DEATH; }

    @Override public float getVoicePitch() { return 0.5f + this.random.nextFloat() * 0.12f; }

    @Override public SoundSource getSoundSource() { return SoundSource.HOSTILE; }
}
