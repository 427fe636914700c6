package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Le ricanacide : chasseur aveugle vivant en meute autour d'un foyer. Il suit
 * les bruits jusqu'à leur source, ricane pour alerter ses meutiers qui
 * prennent place en cercle autour de la piste, mord au contact et crache de
 * l'acide à distance.
 */
public class Ricanacide extends Monster implements GeoEntity {

    // ------------------------------------------------------------------
    // les états et les réglages
    // ------------------------------------------------------------------
    public static final int ERRANCE = 0, ECOUTE = 1, ENQUETE = 2,
            CHASSE = 3, RACLE = 4, FOUILLE = 5;

    public static final double PV = 24.0;
    public static final double ARMURE = 2.0;
    public static final double MORSURE = 6.0;
    public static final double VITESSE = 0.28;
    public static final double V_ERRANCE = 0.7;
    public static final double V_ENQUETE = 0.95;
    public static final double V_CHASSE = 1.2;
    public static final double V_FOUILLE = 0.6;
    public static final double CONTACT = 1.6;        // portée du contact
    /**
     * Sound margins at or above this start a chase, and margins below it only make it listen.
     */
    public static final double FAIBLE = 4.0;        // seuil de marge entre écoute et chasse
    public static final double ALERTE = 28.0;       // portée du ricanement
    public static final double ENCERCLE = 3.0;      // rayon du cercle autour de la piste
    public static final double RESSERRE = 4.0;      // distance avant le resserrement
    public static final double ARRIVE = 1.6;        // distance d'arrivée à la piste
    public static final double FOYER_RAYON = 10.0;  // errance autour du repère
    public static final double OUBLI = 48.0;        // portée d'écoute et de suivi
    /**
     * Spit range, in blocks from the eye to the track.
     */
    public static final double CRACHAT_DMIN = 5.0;
    public static final double CRACHAT_DMAX = 14.0;
    // les patiences en tics
    public static final int ECOUTE_DUREE = 20;
    public static final int FOUILLE_DUREE = 80;
    public static final int PISTE_FRAICHE = 10;     // âge maximal de la piste pour cracher
    public static final int PISTE_PERDUE = 200;     // âge où la piste est perdue
    public static final int ARRIVEE_PERTE = 40;     // attente au but avant de perdre la piste
    public static final int RACLE_DUREE = 20;       // durée du raclement avant le crachat
    /**
     * The spit reload is CRACHAT_MIN plus a random 0 to CRACHAT_ALEA − 1 ticks.
     */
    public static final int CRACHAT_MIN = 100, CRACHAT_ALEA = 40;
    public static final int JETON = 30;             // délai entre deux crachats dans la meute
    public static final int RICANE_RECHARGE = 60, MORSURE_RECHARGE = 20;
    // recharge du crachat quand un coup interrompt le raclement
    public static final int PROFONDEUR_INTERRUPTION = 60;
    public static final float CRACHAT_VITESSE = 1.1F;
    public static final float CRACHAT_ECART = 4.0F;

    // compteurs de statistiques
    public static int ricanements, alertes, racles, crachats, morsures,
            pertes, interrompus, contacts;

    /**
     * The state is synched because the client reads it for the drool particles and the animation
     * controller.
     */
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Ricanacide.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /** l'horloge interne, en tics. */
    private long temps;
    /** la piste : le point de la dernière source entendue, et quand. */
    @Nullable private Vec3 piste;
    /**
     * Set far in the past so no track looks fresh before one is heard. pisteAge() returns
     * Long.MAX_VALUE anyway while piste is null.
     */
    private long pisteT = -100_000;
    /** la fin de l'état courant : écoute, fouille, raclement. */
    private long fin;
    /** le tic à partir duquel il peut cracher. */
    private long crachatPret = 40;
    private long ricanePret, morsurePret;
    /**
     * Set far in the past so a new ricanacide never holds the spit token.
     */
    private long dernierCrachat = -100_000;
    /** la navigation : prochain recalcul, place de rabattement, but et compteur d'échecs. */
    private long navT;
    private double angle = Double.NaN;
    @Nullable private Vec3 visee;
    @Nullable private Vec3 butNav;
    private int echecs;
    /** la meute : identifiant et repère partagés au spawn. */
    private int meute;
    @Nullable private BlockPos foyer;
    /** la nature de la dernière alerte. */
    @Nullable public String nature;

    public Ricanacide(EntityType<? extends Ricanacide> type, Level level) {
        super(type, level);
        this.xpReward = 8;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, VITESSE)
                .add(Attributes.ATTACK_DAMAGE, MORSURE)
                .add(Attributes.ARMOR, ARMURE)
                .add(Attributes.FOLLOW_RANGE, OUBLI)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.2);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, ERRANCE);
    }

    @Override
    protected void registerGoals() {
        // le comportement vit dans le tic : les seuls objectifs sont la nage
        // et la promenade, réservée à l'errance
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, V_ERRANCE) {
            // The stroll runs only while wandering, so it never fights the paths set in the tick.
            @Override public boolean canUse() { return etat() == ERRANCE && super.canUse(); }
            @Override public boolean canContinueToUse() { return etat() == ERRANCE && super.canContinueToUse(); }
        });
    }

    public int etat() { return entityData.get(ETAT); }

    public void etat(int valeur) { entityData.set(ETAT, valeur); }

    /** le temps de vie compté en tics. */
    public long horloge() { return temps; }

    @Nullable public Vec3 piste() { return piste; }

    public long pisteAge() { return piste == null ? Long.MAX_VALUE : temps - pisteT; }

    /** NaN = pas de place de rabattement fixée. */
    public double place() { return angle; }

    public int meute() { return meute; }

    @Nullable public BlockPos foyer() { return foyer; }

    public void foyer(BlockPos position) {
        foyer = position.immutable();
        // The wander goal is kept within FOYER_RAYON blocks of the home.
        restrictTo(foyer, (int) FOYER_RAYON);
    }

    public long crachatPret() { return crachatPret; }

    public void crachatPret(long v) { crachatPret = v; }

    // ------------------------------------------------------------------
    // la meute : un identifiant et un foyer communs au spawn
    // ------------------------------------------------------------------
    public static final class Meute implements SpawnGroupData {
        public final int id;
        public final BlockPos foyer;
        public int membres;
        public Meute(int id, BlockPos foyer) { this.id = id; this.foyer = foyer; }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData groupe) {
        if (groupe instanceof Meute m) {
            // membre suivant d'un groupe déjà formé
            meute = m.id;
            foyer(m.foyer);
            m.membres++;
        } else {
            // rejoint la meute d'un voisin proche s'il y en a une, sinon en fonde une
            Ricanacide proche = null;
            for (Ricanacide autre : level.getEntitiesOfClass(Ricanacide.class,
                    getBoundingBox().inflate(16.0))) {
                // Neighbours with id 0 have no pack yet and are skipped.
                if (autre != this && autre.meute != 0) { proche = autre; break; }
            }
            var nouvelle = proche != null
                    ? new Meute(proche.meute, proche.foyer != null ? proche.foyer : proche.blockPosition())
                    : new Meute(1 + random.nextInt(Integer.MAX_VALUE - 1), blockPosition());
            meute = nouvelle.id;
            foyer(nouvelle.foyer);
            nouvelle.membres = 1;
            groupe = nouvelle;
        }
        // super gets null, while the pack is returned so the next member of the same spawn group
        // receives it as groupe.
        super.finalizeSpawn(level, difficulty, reason, null);
        return groupe;
    }

    /** les meutiers vivants dans le rayon (hors soi). */
    public List<Ricanacide> meutiers(double rayon) {
        List<Ricanacide> resultat = new ArrayList<>();
        // Meute 0 means no pack.
        if (meute == 0) return resultat;
        for (Ricanacide autre : level().getEntitiesOfClass(Ricanacide.class,
                getBoundingBox().inflate(rayon))) {
            if (autre != this && autre.meute == meute && autre.isAlive()) resultat.add(autre);
        }
        return resultat;
    }

    // ------------------------------------------------------------------
    // l'ouïe
    // ------------------------------------------------------------------
    /**
     * Un bruit entendu en p : une marge faible le met à l'écoute, une marge
     * forte le lance en chasse.
     */
    public void entendre(Vec3 p, double marge, String genre) {
        // Sounds are handled on the server only.
        if (!isAlive() || level().isClientSide) return;
        // trop loin : ignoré
        if (position().distanceTo(p) > OUBLI) return;
        piste = p;
        pisteT = temps;
        nature = genre;
        int courant = etat();
        // en plein raclement : il ne se laisse pas détourner
        if (courant == RACLE) return;
        // A margin of 3.9 only makes it listen, while 4.0 starts the chase.
        boolean fort = marge >= FAIBLE;
        if (!fort) {
            // A faint sound while listening, investigating or chasing only moves the track.
            if (courant == ERRANCE || courant == FOUILLE) {
                etat(ECOUTE);
                fin = temps + ECOUTE_DUREE;
                getNavigation().stop();
                playSound(FauneS12.RICA_ECOUTE.get(), 0.6F, 0.9F + random.nextFloat() * 0.2F);
            }
            return;
        }
        // Entering the chase clears the place and the failure count, while a chase already running
        // keeps its place.
        if (courant != CHASSE) {
            etat(CHASSE);
            angle = Double.NaN;
            echecs = 0;
        }
        navT = 0; // le but vient de bouger : le recalcul ignore le compteur
        if (temps >= ricanePret) ricaner();
    }

    /** Le ricanement : alerte les meutiers à portée d'oreille et leur donne une place autour de la piste. */
    public void ricaner() {
        if (piste == null) return;
        // The cooldown starts even when no meutier receives the cackle.
        ricanePret = temps + RICANE_RECHARGE;
        ricanements++;
        playSound(FauneS12.RICA_RICANE.get(), 2.0F, 0.9F + random.nextFloat() * 0.2F);
        triggerAnim("principal", "ricane");
        // reçus : les meutiers à portée que les murs veulent bien laisser passer
        List<Ricanacide> proches = new ArrayList<>();
        Vec3 oeil = getEyePosition();
        for (Ricanacide autre : meutiers(ALERTE)) {
            Vec3 autreOeil = autre.getEyePosition();
            // A meutier hears the cackle only if ALERTE still covers the wall attenuation plus the
            // distance. At 20 blocks, an attenuation up to 8 passes and 9 does not.
            if (ALERTE - Bruits.attenuation(level(), oeil, autreOeil)
                    - oeil.distanceTo(autreOeil) >= 0.0) {
                proches.add(autre);
            }
        }
        // les places sont réparties à égale distance angulaire autour de la
        // piste, attribuées dans l'ordre de la position actuelle de chacun
        double base = Math.atan2(getZ() - piste.z, getX() - piste.x);
        angle = base;
        int nb = proches.size() + 1;
        proches.sort((a, b) -> Double.compare(ecart(a, base), ecart(b, base)));
        // Each ricanacide counts its own clock from spawn or load, so the alert carries the
        // track's age rather than its tick, and the receiver rebuilds pisteT on its own clock.
        long age = temps - pisteT; // les alertés héritent de l'âge de la piste
        for (int k = 0; k < proches.size(); k++) {
            // The places are spread evenly around the track. With three receivers, nb is 4 and
            // they get base + 90°, 180° and 270°, while the caller keeps base. Receivers are
            // sorted by angular gap from the caller, so the nearest in angle takes the next place
            // round.
            double place = base + (k + 1) * (2.0 * Math.PI) / nb;
            proches.get(k).alerter(piste, age, place);
        }
    }

    private double ecart(Ricanacide m, double base) {
        double angleRel = Math.atan2(m.getZ() - piste.z, m.getX() - piste.x) - base;
        // The gap is brought into [0, 2π) so the sort goes round one way from the caller.
        return Mth.positiveModulo(angleRel, 2.0 * Math.PI);
    }

    /** Alerte reçue d'un meutier : reprend sa piste et part en chasse vers la place donnée. */
    public void alerter(Vec3 point, long age, double place) {
        // An alert neither breaks a scrape nor reaches a dead one.
        if (!isAlive() || etat() == RACLE) return;
        piste = point;
        pisteT = temps - age;
        angle = place;
        nature = "alerte";
        // il ne relaie pas le ricanement aussitôt
        ricanePret = Math.max(ricanePret, temps + RICANE_RECHARGE);
        echecs = 0;
        navT = 0;
        etat(CHASSE);
        alertes++;
    }

    // ------------------------------------------------------------------
    // le tic : oreille, chasse, errance, morsure, gorge
    // ------------------------------------------------------------------
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The clock advances before any deadline is tested, so fin is compared with this tick.
        temps++;
        int courant = etat();
        // There is no bite while scraping; a close hit is handled in hurt() instead.
        LivingEntity cible = courant == RACLE ? null : contact();
        if (cible != null) {
            // au contact : la proie devient la piste
            contacts++;
            piste = cible.position();
            pisteT = temps;
            nature = "contact";
            // courant is updated so this same tick runs the chase branch.
            if (courant != CHASSE) { etat(CHASSE); courant = CHASSE; angle = Double.NaN; }
            getLookControl().setLookAt(cible, 30.0F, 30.0F);
            if (temps >= morsurePret && isWithinMeleeAttackRange(cible)) {
                morsurePret = temps + MORSURE_RECHARGE;
                swing(InteractionHand.MAIN_HAND);
                // Only a bite that lands is counted.
                if (doHurtTarget(cible)) morsures++;
                triggerAnim("principal", "morsure");
                playSound(FauneS12.RICA_MORSURE.get(), 1.0F, 0.9F + random.nextFloat() * 0.2F);
            }
        }
        switch (courant) {
            case ECOUTE -> {
                getNavigation().stop();
                if (piste != null) getLookControl().setLookAt(piste.x, piste.y + 0.5, piste.z);
                if (temps >= fin) {
                    // A faint sound alone never starts a chase. After ECOUTE_DUREE ticks it
                    // investigates, and it never spits while investigating.
                    etat(piste != null ? ENQUETE : ERRANCE);
                    navT = 0;
                }
            }
            case ENQUETE, CHASSE -> poursuivre(courant);
            case RACLE -> {
                // immobile et tourné vers la visée pendant le raclement
                getNavigation().stop();
                if (visee != null) tourner(visee);
                if (temps >= fin) {
                    // After the spit it goes back to the chase and recomputes its path at once.
                    cracher();
                    etat(CHASSE);
                    navT = 0;
                }
            }
            case FOUILLE -> {
                if (temps >= fin || piste == null) {
                    piste = null;
                    angle = Double.NaN;
                    etat(ERRANCE);
                    break;
                }
                // When perdre() starts the search during a tick, fin − temps hits 75, 50 and 25.
                // That picks three sniff points 1 to 4 blocks around the track; at 0 the search
                // has already ended above.
                if ((fin - temps) % 25 == 0) {
                    double direction = random.nextDouble() * Math.PI * 2.0;
                    double distance = 1.0 + random.nextDouble() * 3.0;
                    getNavigation().moveTo(
                            piste.x + Math.cos(direction) * distance,
                            piste.y,
                            piste.z + Math.sin(direction) * distance, V_FOUILLE);
                    if (random.nextInt(2) == 0) {
                        playSound(FauneS12.RICA_RENIFLE.get(), 0.7F, 0.9F + random.nextFloat() * 0.2F);
                    }
                }
            }
            default -> {
                // The height passed equals the home's centre, so only horizontal distance counts.
                // 160 is about 12.6 blocks, past the 10-block wander radius. This branch covers
                // ERRANCE and any unknown state.
                if (foyer != null && temps % 40 == 0
                        && foyer.distToCenterSqr(getX(), foyer.getY() + 0.5, getZ()) > 160.0) {
                    getNavigation().moveTo(foyer.getX() + 0.5, foyer.getY(),
                            foyer.getZ() + 0.5, V_ERRANCE);
                }
            }
        }
    }

    /** Le chemin vers la piste, recalculé au besoin, avec sa place. */
    private void poursuivre(int mode) {
        if (piste == null) { etat(ERRANCE); return; }
        long age = temps - pisteT;
        // A track older than PISTE_PERDUE is lost wherever the ricanacide stands.
        if (age > PISTE_PERDUE) { perdre(); return; }
        double dx = piste.x - getX(), dz = piste.z - getZ();
        double dh = Math.sqrt(dx * dx + dz * dz);
        double distanceOeil = getEyePosition().distanceTo(piste);
        // Spitting is tried only in CHASSE, and before the arrival test.
        if (mode == CHASSE && peutCracher(age, distanceOeil)) { racler(); return; }
        // Arrival means within ARRIVE horizontally and ENCERCLE vertically. It waits there and
        // loses the track only once it is older than ARRIVEE_PERTE, so a track kept fresh by
        // contact keeps it waiting.
        if (dh < ARRIVE && Math.abs(piste.y - getY()) < ENCERCLE) {
            getNavigation().stop();
            if (age > ARRIVEE_PERTE) perdre();
            return;
        }
        // la place de rabattement : un point du cercle autour de la piste,
        // visé tant qu'il est encore loin
        Vec3 but = piste;
        // The circle place is aimed only beyond RESSERRE; within 4 blocks of the track it heads
        // straight in. Once cleared, angle stays NaN until a new cackle or alert.
        if (!Double.isNaN(angle) && dh > RESSERRE) {
            but = piste.add(Math.cos(angle) * ENCERCLE, 0, Math.sin(angle) * ENCERCLE);
            if (Math.hypot(but.x - getX(), but.z - getZ()) < ARRIVE) {
                // place atteinte : droit sur la piste
                angle = Double.NaN;
                but = piste;
            }
        }
        // The path is recomputed every PISTE_FRAICHE ticks, when there is no goal yet, or at once
        // when the goal has moved more than 1.5 blocks (2.25 is 1.5²).
        if (temps >= navT || butNav == null || butNav.distanceToSqr(but) > 2.25) {
            navT = temps + PISTE_FRAICHE;
            butNav = but;
            boolean ok = getNavigation().moveTo(but.x, but.y, but.z,
                    mode == CHASSE ? V_CHASSE : V_ENQUETE);
            if (!ok && !Double.isNaN(angle)) {
                // place inaccessible : on vise la piste directement
                angle = Double.NaN;
                ok = getNavigation().moveTo(piste.x, piste.y, piste.z,
                        mode == CHASSE ? V_CHASSE : V_ENQUETE);
            }
            // echecs counts consecutive failed recalculations, and the fifth failure in a row
            // loses the track.
            echecs = ok ? 0 : echecs + 1;
            // trop de chemins impossibles : la piste est perdue
            if (echecs > 4) perdre();
        }
    }

    /** La piste abandonnée : il fouille autour du dernier point connu. */
    public void perdre() {
        pertes++;
        etat(FOUILLE);
        fin = temps + FOUILLE_DUREE;
        angle = Double.NaN;
        getNavigation().stop();
    }

    // ------------------------------------------------------------------
    // le crachat
    // ------------------------------------------------------------------
    /**
     * Cracher demande tout : portée bonne, piste fraîche, gorge prête, vue
     * claire jusqu'à la cible, le jeton libre.
     */
    public boolean peutCracher(long age, double d) {
        // The cheap tests come first; the ray cast and the pack scan run only when they pass.
        if (piste == null || age > PISTE_FRAICHE || temps < crachatPret) return false;
        // d is measured from the eye, and spitting needs 5 to 14 blocks.
        if (d < CRACHAT_DMIN || d > CRACHAT_DMAX) return false;
        Vec3 debut = bouche();
        Vec3 cible = piste.add(0, 0.9, 0); // le ventre, pas le pied
        var rc = level().clip(new ClipContext(debut, cible,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Any block on the line stops the spit, but fluids do not.
        if (rc.getType() != HitResult.Type.MISS) return false;
        return jetonLibre();
    }

    /** Un seul crache à la fois parmi les meutiers proches. */
    public boolean jetonLibre() {
        // Each meutier is read on its own clock, so the JETON window needs no shared time. Any
        // meutier within 32 blocks holds the token while scraping or for 30 ticks after spitting.
        for (Ricanacide autre : meutiers(32.0)) {
            // un meutier en train de racler ou qui vient de cracher tient le jeton
            if (autre.etat() == RACLE || autre.temps - autre.dernierCrachat < JETON) return false;
        }
        return true;
    }

    /** L'engagement : le raclement, immobile et tourné vers la cible. */
    public void racler() {
        racles++;
        etat(RACLE);
        fin = temps + RACLE_DUREE;
        // The aim is fixed here, so track updates during the scrape do not move it. piste must not
        // be null.
        visee = piste.add(0, 0.9, 0);
        getNavigation().stop();
        tourner(visee);
        playSound(FauneS12.RICA_RACLE.get(), 1.6F, 0.95F + random.nextFloat() * 0.1F);
    }

    /** La fin annoncée de l'état courant. */
    public long finEtat() { return fin; }

    public long dernierCrachat() { return dernierCrachat; }

    @Nullable public Vec3 visee() { return visee; }

    /** Efface la piste et la visée, et revient à l'errance. */
    public void oublier() {
        piste = null;
        visee = null;
        angle = Double.NaN;
        pisteT = -100_000;
        getNavigation().stop();
        etat(ERRANCE);
    }

    private void tourner(Vec3 cible) {
        // Minecraft yaw 0 faces +Z while atan2 gives 0 toward +X, hence the −90°. A target
        // straight along +Z gives atan2 = 90° and yaw 0.
        float yaw = (float) (Mth.atan2(cible.z - getZ(), cible.x - getX()) * (180.0 / Math.PI)) - 90.0F;
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
        getLookControl().setLookAt(cible.x, cible.y, cible.z);
    }

    /** La bouche, devant la tête : d'où part le crachat. */
    public Vec3 bouche() {
        // The mouth is 0.9 block ahead along the body yaw and 1 block above the feet; at yaw 0 it
        // sits at (x, y + 1, z + 0.9).
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        return new Vec3(getX() - Mth.sin(yaw) * 0.9, getY() + 1.0,
                getZ() + Mth.cos(yaw) * 0.9);
    }

    private void cracher() {
        if (visee == null) return;
        Vec3 debut = bouche();
        var crachat = new CrachatAcide(level(), this);
        crachat.setPos(debut.x, debut.y, debut.z);
        // le temps de vol est estimé avec un freinage de 0.99 par tic, pour
        // relever le tir d'autant que la gravité le fera tomber
        double dx = visee.x - debut.x, dz = visee.z - debut.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // The spit is modelled as losing 1% of its speed per tick, so after t ticks it has covered
        // v·(1 − 0.99^t)/0.01 blocks; facteur is 0.99^t solved for the horizontal distance. At 11
        // blocks and speed 1.1, facteur is 0.9 and the flight lasts ln 0.9 / ln 0.99 ≈ 10.5 ticks.
        // The linear fallback applies only from about 104.5 blocks, far beyond CRACHAT_DMAX.
        double facteur = 1.0 - horizontal * 0.01 / CRACHAT_VITESSE;
        // au-delà de la portée du modèle freiné, une estimation linéaire
        double tempsVol = facteur > 0.05
                ? Math.log(facteur) / Math.log(0.99)
                : horizontal / CRACHAT_VITESSE * 1.5;
        // The aim is raised by 0.015·t² blocks to allow for the fall during flight; in the
        // 10.5-tick example that is about 1.65 blocks.
        double dy = visee.y - debut.y + 0.015 * tempsVol * tempsVol;
        crachat.shoot(dx, dy, dz, CRACHAT_VITESSE, CRACHAT_ECART);
        level().addFreshEntity(crachat);
        playSound(FauneS12.RICA_CRACHAT.get(), 1.2F, 0.9F + random.nextFloat() * 0.2F);
        triggerAnim("principal", "crache");
        // The next spit comes 100 to 139 ticks later.
        crachatPret = temps + CRACHAT_MIN + random.nextInt(CRACHAT_ALEA);
        dernierCrachat = temps;
        crachats++;
        visee = null;
    }

    // ------------------------------------------------------------------
    // les sens
    // ------------------------------------------------------------------
    /** la dent : le joueur ou l'agresseur le plus proche que les murs laissent atteindre. */
    @Nullable
    public LivingEntity contact() {
        LivingEntity mieux = null;
        double distanceMin = Double.MAX_VALUE;
        LivingEntity agresseur = getLastHurtByMob();
        // Only players and the last mob that hurt it can be bitten, never another ricanacide.
        for (LivingEntity proche : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(CONTACT),
                cible -> cible != this && cible.isAlive() && !(cible instanceof Ricanacide)
                    && (cible instanceof Player || cible == agresseur)
                    && Bruits.compte(cible)
                    && cible.attackable() && !cible.isInvulnerable())) {
            // Any wall attenuation between the eyes rules the target out, so there is no bite
            // through a wall.
            if (Bruits.attenuation(level(), getEyePosition(), proche.getEyePosition()) > 0) continue;
            double d = distanceToSqr(proche);
            if (d < distanceMin) {
                distanceMin = d;
                mieux = proche;
            }
        }
        return mieux;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean ok = super.hurt(source, amount);
        if (ok && !level().isClientSide && isAlive()) {
            // Only a direct hit counts, because the direct entity must be the author, which
            // excludes projectiles. It must also land within FAIBLE blocks.
            Entity auteur = source.getEntity();
            if (auteur instanceof LivingEntity agresseur
                    && source.getDirectEntity() == auteur && Bruits.compte(auteur)
                    && distanceTo(auteur) < FAIBLE) {
                // frappé de près : l'agresseur devient la piste
                if (etat() == RACLE) {
                    // le raclement est interrompu et le crachat retardé
                    interrompus++;
                    // An interrupted scrape never spits: the aim is cleared and the next spit
                    // waits 60 ticks.
                    crachatPret = temps + PROFONDEUR_INTERRUPTION;
                    visee = null;
                }
                piste = agresseur.position();
                pisteT = temps;
                nature = "coup";
                etat(CHASSE);
                angle = Double.NaN;
                navT = 0;
                if (temps >= ricanePret) ricaner();
            }
        }
        return ok;
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // insensible à l'acide et aux crachats des ricanacides
        return source.is(Acide.DEGATS)
                || (source.is(CrachatAcide.TYPE) && source.getEntity() instanceof Ricanacide)
                || super.isInvulnerableTo(source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effet) {
        // insensible à l'effet de l'acide
        return !effet.getEffect().equals(EffetsS12.ACIDE_RONGE) && super.canBeAffected(effet);
    }

    @Override
    public boolean removeWhenFarAway(double distance) { return distance > 64.0 * 64.0; }

    @Override
    public int getMaxSpawnClusterSize() { return 4; }

    // ------------------------------------------------------------------
    // la sauvegarde
    // ------------------------------------------------------------------
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Meute", meute);
        if (foyer != null) {
            tag.putInt("FoyerX", foyer.getX());
            tag.putInt("FoyerY", foyer.getY());
            tag.putInt("FoyerZ", foyer.getZ());
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        meute = tag.getInt("Meute");
        if (tag.contains("FoyerX")) {
            // Going through foyer() also sets the wander restriction again.
            foyer(new BlockPos(tag.getInt("FoyerX"), tag.getInt("FoyerY"), tag.getInt("FoyerZ")));
        }
        // la piste et les patiences ne survivent pas au rechargement
        etat(ERRANCE);
    }

    // ------------------------------------------------------------------
    // la voix
    // ------------------------------------------------------------------
    @Override
    protected SoundEvent getAmbientSound() {
        // It is silent outside wandering.
        return etat() == ERRANCE ? FauneS12.RICA_AMBIANT.get() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return FauneS12.RICA_BLESSE.get(); }

    @Override
    protected SoundEvent getDeathSound() { return FauneS12.RICA_MORT.get(); }

    @Override
    public int getAmbientSoundInterval() { return 200; }

    @Override
    public SoundSource getSoundSource() { return SoundSource.HOSTILE; }

    // bave d'acide verte
    private static final DustParticleOptions BAVE =
            new DustParticleOptions(new Vector3f(0.6F, 0.95F, 0.15F), 0.7F);

    @Override
    public void aiStep() {
        super.aiStep();
        // côté client : de la bave coule de la gueule
        if (level().isClientSide && isAlive()) {
            int courant = etat();
            // bien plus abondante pendant le raclement
            if (courant == RACLE ? random.nextInt(2) == 0 : random.nextInt(30) == 0) {
                Vec3 point = bouche();
                level().addParticle(BAVE, point.x + (random.nextDouble() - 0.5) * 0.2, point.y - 0.2,
                        point.z + (random.nextDouble() - 0.5) * 0.2, 0, -0.05, 0);
            }
        }
    }

    // ------------------------------------------------------------------
    // les animations : une par état
    // ------------------------------------------------------------------
    private static final String PREFIXE = "animation.ricanacide.";

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(PREFIXE + "idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop(PREFIXE + "walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop(PREFIXE + "run");
    private static final RawAnimation ECOUTE_A = RawAnimation.begin().thenLoop(PREFIXE + "ecoute");
    private static final RawAnimation RENIFLE = RawAnimation.begin().thenLoop(PREFIXE + "renifle");
    private static final RawAnimation RACLE_A = RawAnimation.begin().thenPlayAndHold(PREFIXE + "racle");
    private static final RawAnimation MORT = RawAnimation.begin().thenPlayAndHold(PREFIXE + "mort");

    /** les noms de toutes les animations du modèle */
    public static final List<String> ANIMATIONS = List.of("idle", "walk", "run",
            "ecoute", "renifle", "ricane", "racle", "crache", "morsure", "mort");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // Animations blend over 3 ticks.
        var c = new AnimationController<>(this, "principal", 3, animState -> {
            if (isDeadOrDying()) return animState.setAndContinue(MORT);
            boolean bouge = animState.isMoving();
            PlayState state = switch (etat()) {
                case CHASSE -> animState.setAndContinue(bouge ? RUN : IDLE);
                case ENQUETE -> animState.setAndContinue(bouge ? WALK : IDLE);
                case ECOUTE -> animState.setAndContinue(ECOUTE_A);
                case FOUILLE -> animState.setAndContinue(bouge ? WALK : RENIFLE);
                case RACLE -> animState.setAndContinue(RACLE_A);
                default -> animState.setAndContinue(bouge ? WALK : IDLE);
            };
            return state;
        });
        c.triggerableAnim("ricane", RawAnimation.begin().thenPlay(PREFIXE + "ricane"));
        c.triggerableAnim("crache", RawAnimation.begin().thenPlay(PREFIXE + "crache"));
        c.triggerableAnim("morsure", RawAnimation.begin().thenPlay(PREFIXE + "morsure"));
        registrar.add(c);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
