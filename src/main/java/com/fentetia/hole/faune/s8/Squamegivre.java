package com.fentetia.hole.faune.s8;

import com.fentetia.hole.faune.s4.RampeurS4;
import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.succes.EvenementsS8;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Le Squamegivre : prédateur camouflé au plafond. Il guette le joueur qui passe
 * dessous, puis se lâche sur lui. Carapace épaisse, immunisé au gel.
 *
 * Machine d'états :
 *  - {@code SOL}     : au sol ; rampe, harcèle une proie proche, ou remonte au
 *                      plafond (fuite quand il est blessé, ou sans cible).
 *  - {@code AFFUT}   : accroché au plafond, figé, invisible une fois immobile.
 *                      Une proie dessous le déclenche ; une proie qui le frôle
 *                      le fait redescendre.
 *  - {@code ALERTE}  : craquement de givre, figé quelques ticks.
 *  - {@code CHUTE}   : se lâche sur la proie, frappe au contact (gel, Lenteur,
 *                      dégâts). Si ça rate : atterrit et se sonne.
 *  - {@code REMONTE} : rejoint le pied d'une paroi puis grimpe jusqu'au plafond.
 *  - {@code SONNE}   : au sol après une chute ratée ou après avoir été abattu.
 *
 * Compteurs : {@code chutes} (chutes lancées), {@code chutesReussies}
 * (chutes qui ont touché), {@code chutesRatees}, {@code abattus}, {@code remontees},
 * {@code griffes}, {@code remonteesAbandonnees}.
 */
public class Squamegivre extends RampeurS4 {

    // ---- États (synchronisés au client) ----
    public static final int SOL = 0;
    public static final int AFFUT = 1;
    public static final int ALERTE = 2;
    public static final int CHUTE = 3;
    public static final int REMONTE = 4;
    public static final int SONNE = 5;

    // ---- Réglages ----
    public static final int CAMOUFLAGE = 30;          // ticks immobiles avant de devenir invisible
    public static final int ALERTE_T = 12;            // ticks figé avant la chute
    public static final double RAYON_PROIE = 3.0;     // rayon horizontal de détection sous l'affût
    public static final int HAUTEUR_PROIE = 16;       // proie détectée jusqu'à N blocs sous le plafond
    public static final float DEGATS_CHUTE = 9.0F;
    public static final int SONNE_RATE = 30;          // ticks sonné après une chute ratée
    public static final int SONNE_ABATTU = 50;        // ticks sonné après avoir été abattu
    public static final int OUBLI = 100;              // ticks sans cible avant de remonter au plafond
    public static final int RECHARGE_FUITE = 600;     // cooldown "fuite vers le plafond" (~30 s)
    public static final int REMONTE_MAX = 400;        // ticks max avant d'abandonner la remontée
    public static final int RAYON_PLAFOND = 14;
    /** Pause après une remontée avortée (évite de spammer la recherche de plafond). */
    public static final int RECHARGE_REMONTE = 1200;  // ticks (~1 min)
    public static final int STAGNE_MAX = 100;         // remontée stoppée si pas de progrès pendant N ticks

    // ---- Compteurs ----
    public static int chutes;
    public static int chutesReussies;
    public static int chutesRatees;
    public static int abattus;
    public static int remontees;
    public static int griffes;
    public static int remonteesAbandonnees;

    /**
     * Stored as a byte; the states use 0 to 5.
     */
    private static final EntityDataAccessor<Byte> ETAT = SynchedEntityData.defineId(Squamegivre.class, EntityDataSerializers.BYTE);

    private int minuterie;                 // ticks restants dans l'état courant
    private int sansCible;                 // ticks sans cible (pour la remontée)
    private int rechargeFuite;             // cooldown entre deux fuites au plafond
    private int immobile;                  // ticks sans bouger (camouflage)
    private boolean touche;                // la chute courante a touché une cible
    private boolean fuite;                 // remontée déclenchée par la faible santé (une blessure ne l'interrompt pas)
    @Nullable
    private LivingEntity proie;            // cible de la chute en cours

    // ---- État de la remontée ----
    /** But des déplacements : le pied de paroi, puis un point au-dessus. */
    @Nullable
    private Vec3 butRemonte;
    /** Pied de la paroi visée (bloc), tant qu'il n'est pas atteint. */
    @Nullable
    private BlockPos piedRemonte;
    /** Direction horizontale de la paroi visée (depuis le pied vers la paroi). */
    private Direction paroiRemonte = Direction.NORTH;
    /** Y réel du plafond au-dessus du pied. */
    private int hautRemonte;
    /** Pause entre deux remontées avortées. */
    private int rechargeRemonte;
    /** Ticks sans rapprochement du pied de paroi. */
    private int stagne;
    private double meilleureDist;
    /** Ticks de glissade vers le pied de la paroi après s'être décroché d'un arbre. */
    private int glisse;
    /** Drapeau interne : la chute en cours vient d'un coup reçu, elle finit en SONNE. */
    private boolean abattu;

    public Squamegivre(EntityType<? extends Squamegivre> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 14;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 34.0)
            .add(Attributes.ARMOR, 8.0)
            .add(Attributes.ARMOR_TOUGHNESS, 2.0)
            .add(Attributes.ATTACK_DAMAGE, 6.0)
            .add(Attributes.MOVEMENT_SPEED, 0.30)
            .add(Attributes.FOLLOW_RANGE, 20.0)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, (byte) SOL);
    }

    public int etat() {
        return this.entityData.get(ETAT);
    }

    private void etat(int e) {
        this.entityData.set(ETAT, (byte) e);
        // Any state other than AFFUT clears the camouflage count and makes it visible again.
        if (e != AFFUT) {
            this.immobile = 0;
            this.setInvisible(false);
        }
    }

    /** Vrai s'il est immobile au plafond et camouflé. */
    public boolean camoufle() {
        return this.etat() == AFFUT && this.isInvisible();
    }

    @Override
    public boolean isInvisibleTo(net.minecraft.world.entity.player.Player p) {
        return false;
    }

    // ---------- IA ----------

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    protected int dureePas(boolean chasse) {
        return this.etat() == REMONTE ? 4 : (chasse ? 5 : 8);
    }

    @Override
    protected boolean figee() {
        int e = this.etat();
        return e == AFFUT || e == ALERTE || e == SONNE;
    }

    @Override
    @Nullable
    protected Vec3 but() {
        if (this.etat() == REMONTE) {
            return this.butRemonte;
        }
        return super.but();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();

        if (this.rechargeFuite > 0) this.rechargeFuite--;
        if (this.rechargeRemonte > 0) this.rechargeRemonte--;
        LivingEntity c = this.getTarget();
        if (c != null) {
            // Players that are no longer valid prey are dropped, while other living targets are
            // kept until dead or beyond 32 blocks (compared squared, 1024).
            if (!c.isAlive() || (!S7.proie(c) && c instanceof Player)
                || c.distanceToSqr(this) > 32.0 * 32.0) {
                this.setTarget(null);
                c = null;
            }
        }

        switch (this.etat()) {
            case AFFUT -> this.affut();
            case ALERTE -> {
                if (--this.minuterie <= 0) this.lacher(this.proie);
                else if (this.level() instanceof ServerLevel n) {
                    n.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY() + this.getBbHeight(), this.getZ(),
                        3, 0.4, 0.05, 0.4, 0.01);
                }
            }
            case CHUTE -> this.chute();
            case REMONTE -> this.remonte();
            case SONNE -> {
                if (--this.minuterie <= 0) etat(SOL);
                this.ramper();
            }
            default -> this.sol(c);
        }

        // It never counts as aggressive while hanging, even with a target.
        this.setAggressive(this.getTarget() != null && this.etat() != AFFUT);
    }

    /** Au sol : rampe, harcèle une proie proche, ou remonte au plafond. */
    private void sol(@Nullable LivingEntity c) {
        if (c == null) {
            // Opportuniste : harcèle une proie proche et en vue.
            Player p = this.proieProche(10.0);
            if (p != null) {
                this.setTarget(p);
                c = p;
            }
        }
        this.ramper();
        this.sansCible = c == null ? this.sansCible + 1 : 0;

        // Flees when below 40% health (13.6 of 34), only while it has a target, and at most once
        // per RECHARGE_FUITE. The cooldown is spent even if the climb cannot start.
        if (c != null && this.getHealth() < this.getMaxHealth() * 0.4f && this.rechargeFuite == 0) {
            this.fuite = true;
            this.rechargeFuite = RECHARGE_FUITE;
            this.setTarget(null);
            this.remonter();
        } else if (c == null && this.sansCible > OUBLI && this.accroche() && this.rechargeRemonte == 0) {
            this.remonter();
        }
    }

    /** Un joueur (proie) à portée, en ligne de vue — pour le harcèlement au sol. */
    @Nullable
    private Player proieProche(double r) {
        List<Player> l = S7.joueurs(this, r, p -> S7.proie(p) && this.hasLineOfSight(p));
        // Returns the first match in the order S7.joueurs gives, not necessarily the nearest.
        return l.isEmpty() ? null : l.get(0);
    }

    /** Premier joueur-proie droit en dessous de l'affût. */
    @Nullable
    public Player proieDessous() {
        // The search radius is 18, and the columns are then filtered: less than 3 blocks away
        // horizontally, and more than 1 but less than 16 blocks below.
        for (Player p : S7.joueurs(this, HAUTEUR_PROIE + 2.0, S7::proie)) {
            double dx = p.getX() - this.getX();
            double dz = p.getZ() - this.getZ();
            double dy = this.getY() - p.getY();
            if (dx * dx + dz * dz < RAYON_PROIE * RAYON_PROIE
                && dy > 1.0 && dy < HAUTEUR_PROIE && this.hasLineOfSight(p)) {
                return p;
            }
        }
        return null;
    }

    /** Collé au plafond : guette la proie dessous. */
    private void affut() {
        // Losing its hold, or holding onto anything but a ceiling, drops it back to SOL.
        if (!this.accroche() || this.appui() != Direction.UP) {
            this.etat(SOL);
            return;
        }
        this.ramper(); // au plafond : reste collé
        this.immobile++;
        // Equality makes it turn invisible exactly once, at the CAMOUFLAGE-th tick still on the
        // ceiling.
        if (this.immobile == CAMOUFLAGE) this.setInvisible(true);
        // Regenerates 1 health every 40 ticks while hanging.
        if (this.tickCount % 40 == 0 && this.getHealth() < this.getMaxHealth()) {
            this.heal(1.0f);
        }
        if (this.level() instanceof ServerLevel n && this.random.nextInt(50) == 0) {
            n.sendParticles(ParticleTypes.SNOWFLAKE, this.getX(), this.getY(), this.getZ(), 1, 0.2, 0.0, 0.2, 0.0);
        }
        Player p = this.proieDessous();
        if (p != null) {
            this.alerter(p);
        } else {
            // Une proie tout proche le fait passer au sol.
            Player pres = this.proieProche(2.5);
            if (pres != null) {
                this.setTarget(pres);
                this.etat(SOL);
            }
        }
    }

    /** Cri de givre : on prépare la chute. */
    public void alerter(LivingEntity p) {
        this.proie = p;
        this.setTarget(p);
        this.etat(ALERTE);
        this.minuterie = ALERTE_T;
        this.playSound(SoundEvents.POWDER_SNOW_BREAK, 1.2f, 0.6f);
        this.playSound(SoundEvents.GLASS_HIT, 0.8f, 0.5f);
        if (p instanceof ServerPlayer sp) {
            sp.displayClientMessage(Component.translatable("message.fentetia_hole.squamegivre.craque")
                .withStyle(ChatFormatting.AQUA), true);
        }
    }

    /** Détache et lâche sur la proie (descente, vitesse latérale calculée). */
    public void lacher(@Nullable LivingEntity p) {
        this.decrocher();
        this.etat(CHUTE);
        this.touche = false;
        // The fall is capped at 80 ticks, after which it lands anyway.
        this.minuterie = 80;
        this.chutes++;
        // Vitesse latérale vers la proie, et descente.
        Vec3 v = new Vec3(0.0, -0.5, 0.0);
        if (p != null) {
            Vec3 d = p.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
            // Temps de chute approximatif (gravité 0.08).
            double h = Math.max(1.0, this.getY() - p.getY());
            // Approximate fall time in ticks under 0.08 gravity, shortened by 20%. Example: prey 8
            // blocks below gives sqrt(8 / 0.08) * 0.8 = 8 ticks, so a 4-block horizontal gap asks
            // for 0.5 per tick, which is clamped to 0.35.
            double t = Math.sqrt(h / 0.08) * 0.8;
            v = new Vec3(Mth.clamp(d.x / t, -0.35, 0.35), -0.5, Mth.clamp(d.z / t, -0.35, 0.35));
        }
        this.setDeltaMovement(v);
        this.playSound(SoundEvents.CAT_HISS, 1.2f, 0.6f);
        this.playSound(SoundEvents.PHANTOM_SWOOP, 0.8f, 1.4f);
    }

    /** En chute : frappe au contact, puis atterrit. */
    private void chute() {
        this.minuterie--;
        LivingEntity p = this.proie;
        if (!this.touche && p != null && p.isAlive()
            && this.getBoundingBox().inflate(0.35).intersects(p.getBoundingBox())) {
            this.frapperChute(p);
        }
        // Lands on ground contact, on entering water, or when the timer runs out.
        if (this.onGround() || this.isInWater() || this.minuterie <= 0) {
            this.atterrir();
        }
    }

    /** La chute touche : dégâts, gel, Lenteur. */
    public void frapperChute(LivingEntity p) {
        this.touche = true;
        this.chutesReussies++;
        com.fentetia.hole.succes.EvenementsS8.pour(p, "squamegivre_chute");
        p.hurt(this.damageSources().mobAttack(this), DEGATS_CHUTE);
        p.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
        // Pieds qui collent au sol.
        p.setTicksFrozen(Math.min(p.getTicksRequiredToFreeze() + 80, p.getTicksFrozen() + 100));
        // Keeps 20% of the prey's horizontal speed and pushes it down by 0.2. hurtMarked makes the
        // server send the new velocity to the client.
        p.setDeltaMovement(p.getDeltaMovement().multiply(0.2, 1.0, 0.2).add(0.0, -0.2, 0.0));
        p.hurtMarked = true;
        this.playSound(SoundEvents.PLAYER_HURT_FREEZE, 1.0f, 0.8f);
        if (this.level() instanceof ServerLevel n) {
            n.sendParticles(ParticleTypes.SNOWFLAKE, p.getX(), p.getY() + 1.0, p.getZ(), 20, 0.5, 0.5, 0.5, 0.05);
        }
    }

    /** Atterrissage après une chute. */
    public void atterrir() {
        this.resetFallDistance();
        this.playSound(SoundEvents.ARMADILLO_LAND, 1.0f, 0.8f);
        // This is checked before touche, because a knocked-down fall also sets touche.
        if (this.abattu) {
            this.abattu = false;
            this.sonner(SONNE_ABATTU);
        } else if (this.touche) {
            // Chute réussie : reste au sol, prêt à se battre.
            this.etat(SOL);
        } else {
            this.chutesRatees++;
            this.sonner(SONNE_RATE);
        }
        // The prey is cleared on every landing, so the next drop needs a fresh alerter() call.
        this.proie = null;
    }

    private void sonner(int t) {
        this.etat(SONNE);
        this.minuterie = t;
        if (this.level() instanceof ServerLevel n) {
            n.sendParticles(ParticleTypes.CRIT, this.getX(), this.getY() + this.getBbHeight() + 0.3, this.getZ(),
                6, 0.3, 0.1, 0.3, 0.0);
        }
    }

    // ---------- Recherche de paroi et de plafond ----------

    /**
     * Vrai si {@code p} offre un appui dans la direction {@code d}, et que ce
     * support n'est ni une feuille ni un tronc.
     */
    public static boolean appuiVoute(BlockGetter n, BlockPos p, Direction d) {
        if (!appuiOk(n, p, d)) return false;
        BlockState b = n.getBlockState(p.relative(d));
        return !b.is(BlockTags.LEAVES) && !b.is(BlockTags.LOGS);
    }

    /**
     * Une paroi où grimper : un pied libre posé sur le sol, sous un plafond
     * appuyable, avec une face horizontale appuyable du sol jusqu'au plafond.
     * Cherché dans un rayon de {@link #RAYON_PLAFOND}, au plus proche et au plus
     * près de la hauteur actuelle.
     */
    @Nullable
    public BlockPos piedParoi() {
        BlockPos c = this.blockPosition();
        BlockPos meilleur = null;
        double score = Double.MAX_VALUE;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -RAYON_PLAFOND; dx <= RAYON_PLAFOND; dx++) {
            for (int dz = -RAYON_PLAFOND; dz <= RAYON_PLAFOND; dz++) {
                double h = Math.sqrt(dx * dx + dz * dz);
                // A column's score is at least its distance h, so columns no nearer than the
                // current best score can never win and are skipped.
                if (h > RAYON_PLAFOND || h >= score) continue;
                int x = c.getX() + dx, z = c.getZ() + dz;
                // Sol : la première surface de marche sous le corps.
                int sol = Integer.MIN_VALUE;
                // The floor search runs from 2 blocks above down to 16 below the body and keeps
                // the first free cell standing on a supporting face.
                for (int y = c.getY() + 2; y >= c.getY() - HAUTEUR_PROIE; y--) {
                    m.set(x, y, z);
                    if (libre(this.level(), m) && appuiOk(this.level(), m, Direction.DOWN)) {
                        sol = y; break;
                    }
                }
                if (sol == Integer.MIN_VALUE) continue;
                // Plafond au-dessus : la première voûte, qui doit être appuyable.
                int haut = Integer.MIN_VALUE;
                // The first solid block above the floor ends the scan. If its underside is not a
                // valid ceiling (or is leaves or a log), the whole column is rejected instead of
                // looking higher.
                for (int y = sol + 2; y <= sol + 24; y++) {
                    m.set(x, y, z);
                    if (!libre(this.level(), m)) {
                        m.set(x, y - 1, z);
                        if (appuiVoute(this.level(), m, Direction.UP)) haut = y - 1;
                        break;
                    }
                }
                if (haut == Integer.MIN_VALUE) continue;
                // Une face adjacente appuyable du sol au plafond.
                for (Direction d : Direction.Plane.HORIZONTAL) {
                    boolean paroi = true;
                    // Every cell from floor to ceiling, inclusive, must offer support on the same
                    // side.
                    for (int y = sol; y <= haut && paroi; y++) {
                        m.set(x, y, z);
                        paroi = appuiVoute(this.level(), m, d);
                    }
                    // Score is the distance plus half the height difference. Example: a foot 5
                    // blocks away and 2 below scores 6.0. Ties keep the first direction found,
                    // because the comparison is strict.
                    double sc = h + Math.abs(sol - c.getY()) * 0.5;
                    if (paroi && sc < score) {
                        score = sc; meilleur = new BlockPos(x, sol, z);
                        // These fields are overwritten as a side effect of the search and keep
                        // older values when nothing is found. Read them only right after a
                        // non-null result.
                        this.paroiRemonte = d; this.hautRemonte = haut;
                    }
                }
            }
        }
        return meilleur;
    }

    /**
     * Remonte au plafond le long de la paroi la plus proche. Avorte si la
     * remontée stagne (STAGNE_MAX) ou expire (REMONTE_MAX).
     */
    public void remonter() {
        // The no-target count restarts even when the climb is blocked by its cooldown, so the
        // OUBLI wait starts over.
        this.sansCible = 0;
        if (this.rechargeRemonte > 0) return; // pause après une remontée avortée
        BlockPos p = this.piedParoi();
        if (p == null) {
            this.abandonner();      // rien où grimper
            return;
        }
        this.piedRemonte = p;
        this.butRemonte = Vec3.atBottomCenterOf(p);
        this.meilleureDist = Double.MAX_VALUE;
        this.stagne = 0;
        this.etat(REMONTE);
        this.minuterie = REMONTE_MAX;
        this.remontees++;
        this.playSound(SoundEvents.ARMADILLO_SCUTE_DROP, 1.0f, 0.7f);
    }

    /** Abandonne la remontée, repasse au sol et se met en pause. */
    private void abandonner() {
        this.remonteesAbandonnees++;
        this.rechargeRemonte = RECHARGE_REMONTE;
        this.piedRemonte = null;
        this.butRemonte = null;
        this.sansCible = 0;
        this.fuite = false;
        this.etat(SOL);
    }

    /** Pied de la paroi visée (bloc), sinon {@code null}. */
    @Nullable
    public BlockPos piedRemonte() {
        return this.piedRemonte;
    }

    /** Ticks restants avant de pouvoir grimper à nouveau. */
    public int rechargeRemonte() {
        return this.rechargeRemonte;
    }

    // ---------- Remontée au plafond ----------

    /** Sur un arbre : le support actuel est une feuille ou un tronc. */
    private boolean surArbre() {
        BlockPos c = this.cellule();
        if (c == null) {
            c = this.blockPosition();
            BlockState b = this.level().getBlockState(c.below());
            // Without a hold cell, the block under its feet decides.
            return b.is(BlockTags.LEAVES) || b.is(BlockTags.LOGS);
        }
        BlockState b = this.level().getBlockState(c.relative(this.appui()));
        return b.is(BlockTags.LEAVES) || b.is(BlockTags.LOGS);
    }

    private void remonte() {
        // Sur un arbre, au-dessus du pied visé : il se décroche et glisse jusqu'au pied.
        if (this.piedRemonte != null && this.glisse <= 0 && this.piedRemonte.getY() < this.getY() - 1.0
            && this.surArbre()) {
            this.decrocher();
            this.glisse = 60;
        }
        if (this.glisse > 0) {
            this.glisse--;
            Vec3 v = Vec3.atBottomCenterOf(this.piedRemonte != null ? this.piedRemonte : this.blockPosition())
                .subtract(this.position()).multiply(1.0, 0.0, 1.0);
            // Beyond 0.2 blocks it moves 0.22 per tick toward the foot. Closer than that, it takes
            // the remaining offset in one step.
            if (v.lengthSqr() > 0.04) v = v.normalize().scale(0.22);
            Vec3 x = this.position().add(v);
            // It moves horizontally only into a free cell. The check is taken just above its feet.
            if (libre(this.level(), BlockPos.containing(x.x, x.y + 0.1, x.z))) {
                this.setPos(x.x, this.getY(), x.z);
            }
            // Descend s'il n'y a rien dessous, sinon se pose dessus.
            BlockPos dessous = BlockPos.containing(this.getX(), this.getY() - 0.4, this.getZ());
            if (libre(this.level(), dessous)) {
                this.setPos(this.getX(), this.getY() - 0.4, this.getZ());
                this.setOnGround(false);
            } else {
                // If something is below, it snaps to stand on top of that block and never moves
                // upward past its current height.
                this.setPos(this.getX(), Math.max(this.getY(), dessous.getY() + 1.0), this.getZ());
                this.setOnGround(true);
            }
            this.setDeltaMovement(Vec3.ZERO);
            // The glide ends once it stands on something other than a tree, or in water. Otherwise
            // it runs out after 60 ticks.
            if ((this.onGround() && !this.surArbre()) || this.isInWater()) this.glisse = 0;
        } else {
            this.ramper();
        }
        // Collé au plafond : on passe à l'affût.
        if (this.accroche() && this.appui() == Direction.UP) {
            this.etat(AFFUT);
            this.fuite = false; this.piedRemonte = null;
            this.setTarget(null);
            return;
        }
        // Vers le pied de la paroi.
        if (this.piedRemonte != null) {
            Vec3 pied = Vec3.atBottomCenterOf(this.piedRemonte);
            double d = this.position().distanceTo(pied);
            if (d < 1.6) {
                // Au pied : vise un point au-delà de la paroi, bien au-dessus du plafond.
                Direction w = this.paroiRemonte;
                double tx = 14.0;
                // The target is 14 blocks past the wall and 30 blocks above the ceiling height
                // relative to the foot. Example: foot at y 40, ceiling at 48, wall to the east
                // gives foot + (14, 38, 0).
                this.butRemonte = pied.add(w.getStepX() * tx, (this.hautRemonte - this.piedRemonte.getY()) + 30.0, w.getStepZ() * tx);
                // Once the foot is reached, stagnation is no longer tracked; only the REMONTE_MAX
                // timer can end the climb.
                this.piedRemonte = null;
            } else if (d < this.meilleureDist - 0.2) {
                this.meilleureDist = d; this.stagne = 0;   // progrès
            } else if (++this.stagne > STAGNE_MAX) {
                this.abandonner();                          // bloqué : il laisse tomber
                return;
            }
        }
        // Total climb budget is REMONTE_MAX ticks from remonter().
        if (--this.minuterie <= 0) this.abandonner();       // délai total dépassé
    }

    /** Essaie de s'accrocher au plafond situé juste au-dessus. */
    public boolean pendre() {
        BlockPos.MutableBlockPos m = this.blockPosition().mutable();
        // Looks at most 24 blocks up and stops at the first non-free cell, so it only hangs under
        // the nearest overhang.
        for (int i = 0; i <= 24; i++) {
            m.setY(this.blockPosition().getY() + i);
            if (!libre(this.level(), m)) break;
            if (appuiVoute(this.level(), m, Direction.UP)) {
                this.accrocher(m, Direction.UP, this.getDirection(), 0);
                this.etat(AFFUT);
                return true;
            }
        }
        return false;
    }

    /** Exécute un tick d'IA serveur. */
    public void essaiTic() {
        this.customServerAiStep();
    }

    // ---------- Griffes, blessure-interruption, sons ----------

    @Override
    public boolean doHurtTarget(Entity c) {
        boolean r = super.doHurtTarget(c);
        if (r && c instanceof LivingEntity l) {
            this.griffes++;
            // Same freeze rule as the drop, but smaller: +40, capped at threshold + 40.
            l.setTicksFrozen(Math.min(l.getTicksRequiredToFreeze() + 40, l.getTicksFrozen() + 40));
            this.playSound(SoundEvents.CAT_HISS, 0.6f, 0.9f);
        }
        return r;
    }

    @Override
    public boolean hurt(DamageSource src, float dmg) {
        // The state is read before the damage is applied, so both reactions below depend on what
        // it was doing when the hit landed.
        int e = this.etat();
        boolean r = super.hurt(src, dmg);
        // A fatal hit never starts the knocked-down fall.
        if (r && !this.level().isClientSide && this.isAlive()
            && (e == AFFUT || e == ALERTE || (e == REMONTE && this.accroche() && this.appui() != Direction.DOWN))) {
            // Abattu pendant qu'il guettait / se préparait / grimpait : il lâche.
            this.abattus++;
            this.decrocher();
            this.etat(CHUTE);
            // Blocks the contact strike in chute() during this fall.
            this.touche = true;        // pas de frappe pendant cette chute
            this.minuterie = 80;
            this.proie = null;
            this.abattu = true;        // → SONNE après l'atterrissage
            this.playSound(SoundEvents.ARMADILLO_HURT_REDUCED, 1.0f, 0.7f);
        }
        // Remontée hors fuite : une blessure l'interrompt, il se retourne contre l'attaquant.
        if (r && e == REMONTE && !this.fuite && src.getEntity() instanceof LivingEntity l && this.etat() == REMONTE) {
            this.etat(SOL);
            this.setTarget(l);
        }
        return r;
    }

    /** Givre : immunisé au gel. */
    @Override
    public boolean canFreeze() {
        return false;
    }

    @Override
    public boolean causeFallDamage(float dist, float mult, DamageSource src) {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        // Fluids do not push it off while it is holding on.
        return !this.accroche();
    }

    protected SoundEvent getAmbientSound() {
        // Silent while waiting on the ceiling.
        return this.etat() == AFFUT ? null : SoundEvents.CAT_STRAY_AMBIENT;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 0.6f;
    }

    protected SoundEvent getHurtSound(DamageSource src) {
        return SoundEvents.CAT_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.CAT_DEATH;
    }

    protected void playStepSound(BlockPos pos, BlockState b) {
        this.playSound(SoundEvents.ARMADILLO_STEP, 0.35f, 1.1f);
    }

    public int getAmbientSoundInterval() {
        return 160;
    }

    // ---------- Apparition ----------

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance diff,
                                        MobSpawnType raison, @Nullable SpawnGroupData donnees) {
        SpawnGroupData d = super.finalizeSpawn(niveau, diff, raison, donnees);
        // Apparition naturelle : accroché au plafond si possible, sinon au sol.
        if (raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION) {
            // If no ceiling is found, it is held to the floor instead.
            if (!this.pendre()) {
                this.accrocherIci(this.blockPosition(), Direction.DOWN);
            }
        } else {
            this.accrocherIci(this.blockPosition(), Direction.DOWN);
        }
        return d;
    }

    /**
     * Règle d'apparition naturelle : hors Paisible, dans le générateur de la
     * Strate 8, sur un sol solide, sous un plafond appuyable à 16 blocs au plus,
     * et avec moins de 3 Squamegivres dans un rayon de 24. Les autres raisons
     * d'apparition sont toujours permises.
     */
    public static boolean peutApparaitre(EntityType<Squamegivre> t, ServerLevelAccessor n,
                                         MobSpawnType r, BlockPos p, RandomSource alea) {
        if (r != MobSpawnType.NATURAL && r != MobSpawnType.CHUNK_GENERATION) return true;
        if (n.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!(n.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
        // Sol solide sous les pieds.
        if (!n.getBlockState(p.below()).isFaceSturdy(n, p.below(), Direction.UP)) return false;
        // Plafond dans les 16 blocs : la première voûte au-dessus doit être appuyable.
        boolean plafond = false;
        // Starting at 3 means the first cell checked is 2 above the spawn block. The spawn block
        // and the one above it are not checked here. A solid block that is not a valid ceiling
        // rejects the spawn.
        for (int i = 3; i <= 16 && !plafond; i++) {
            BlockPos q = p.above(i);
            if (!libre(n, p.above(i - 1))) return false;
            plafond = appuiVoute(n, q.below(), Direction.UP);
        }
        if (!plafond) return false;
        // Pas trop de Squamegivres au même endroit.
        return n.getEntitiesOfClass(Squamegivre.class, new AABB(p).inflate(24)).size() < 3;
    }

    // ---------- Sauvegarde ----------

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putByte("Etat", (byte) this.etat());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        int e = t.getByte("Etat");
        // Only AFFUT is restored, and only if it still hangs from a ceiling. Every other state,
        // and all timers, reload as SOL.
        this.etat(e == AFFUT && this.accroche() && this.appui() == Direction.UP ? AFFUT : SOL);
    }

    // ---------- Bottes en écailles de Squamegivre ----------

    /** Multiplicateur des dégâts de chute : divisés par deux avec les bottes aux pieds. */
    public static float amorti(LivingEntity e) {
        return e.getItemBySlot(EquipmentSlot.FEET).is((Item) FauneS8.BOTTES_SQUAMEGIVRE.get()) ? 0.5f : 1.0f;
    }

    @EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.GAME)
    public static final class Bottes {
        private Bottes() {}

        @SubscribeEvent
        public static void chute(LivingFallEvent e) {
            float m = amorti(e.getEntity());
            // Without the boots the event's multiplier is left untouched.
            if (m < 1.0f) e.setDamageMultiplier(e.getDamageMultiplier() * m);
        }

        @SubscribeEvent
        public static void info(ItemTooltipEvent e) {
            if (e.getItemStack().is((Item) FauneS8.BOTTES_SQUAMEGIVRE.get())) {
                e.getToolTip().add(Component.translatable("tooltip.fentetia_hole.bottes_squamegivre")
                    .withStyle(ChatFormatting.GRAY));
            }
        }
    }
}
