package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.succes.Succes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

import org.joml.Vector3f;

/**
 * NIMBODRAC, dragon volant hostile de la strate 13.
 *
 * <p>Seul son <b>coeur</b>, juste devant le ventre, encaisse les coups ; ailleurs, l'attaque se
 * <b>disperse en fumee</b>. La foudre le nourrit au lieu de le blesser.
 *
 * <p>IA de vol maison : balade dans la couche d'air, chasse en orbite, souffle en ligne, fonce pour
 * mordre, fuit les menaces et remonte se ressourcer dans les nuees quand il faiblit.
 */
public class Nimbodrac extends Monster {

    // ---- Combat ------------------------------------------------------------
    public static final double PV = 24.0;
    public static final double MORSURE = 3.0;          // la gueule, a distance serree
    public static final float SOUFFLE = 5.0F;          // 2.5 coeurs
    public static final float BONUS_GORGE = 3.0F;
    public static final int POULS = 30;                // 1.5 s entre deux pouls du coeur

    // ---- Minutages ---------------------------------------------------------
    public static final int T_CHARGE = 25;             // 1.25 s de charge avant le souffle
    public static final int T_VERROU = 17;             // tick de charge ou la visee se verrouille
    public static final int T_EVENT = 30;              // 1.5 s de recul apres le souffle
    public static final int T_FONCE = 40;
    public static final int T_ARC = 50;
    public static final int T_TROUEE = 20;
    public static final int T_GORGE = 300;
    public static final int T_NUEE = 240;              // se ressource seul, dans les nuees
    public static final int RECH_SOUFFLE = 90;
    public static final int RECH_FONCE = 120;
    public static final int RECH_NUEE = 1200;

    // ---- Rayons ------------------------------------------------------------
    public static final int ATTIRE_R = 16;
    public static final int TERRE_R = 6;
    public static final int FAUCHEUX_R = 10;           // rayon d'evitement des faucheux
    public static final int CERF_R = 8;                // rayon d'evitement des cerfs en charge
    public static final int STATIQUE_R = 4;            // le pelage crepite : s'eloigner
    public static final int CHASSE_R = 28;             // portee de detection des joueurs
    public static final double SOUFFLE_PORTEE = 14.0;
    public static final double BOIT_R = 3.5;           // distance horizontale max pour boire
    public static final double H_COEUR = 0.32;         // le coeur, au centre du ventre
    public static final double AV_COEUR = 0.15;        // ... et un poil en avant dans le ventre
    public static final double TOL = 0.12;             // marge d'impact
    public static final double V_PLANE = 0.20;         // il ne presse pas
    public static final double V_CHASSE = 0.30;
    public static final double V_FONCE = 0.50;
    public static final double ACCEL = 0.030;
    public static final double ACCEL_FONCE = 0.050;
    public static final double ORBITE = 6.0;
    public static final double HAUT_ORBITE = 3.5;
    public static final double SONDE = 3.0;            // portee des sondes d'evitement
    public static final double NUEE_PV = 0.35;         // sous 35 % de vie : il remonte dans les nuees

    // ---- Etats -------------------------------------------------------------
    public static final byte PLANE = 0, CHASSE = 1, CHARGE = 2, EVENT = 3, FONCE = 4, ETOURDI = 5, NUEE = 6;
    public static final byte TROUEE_E = 73, COEUR_E = 74;

    private static final EntityDataAccessor<Byte> ETAT_D =
            SynchedEntityData.defineId(Nimbodrac.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Boolean> TERRE_D =
            SynchedEntityData.defineId(Nimbodrac.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> GORGE_D =
            SynchedEntityData.defineId(Nimbodrac.class, EntityDataSerializers.BOOLEAN);

    // ---- Etat serveur ------------------------------------------------------
    int etatT;                  // ticks dans l'etat courant
    int rechSouffle = 40;
    int rechFonce   = 60;
    int rechNuee;
    int etourdi;
    int trouee;
    int gorge;
    int sens = 1;

    int projCoeur = -1;         // ids : le projectile qui frappe le COEUR compte UNE fois
    int projTraverse = -1;      // ... et celui qui traverse seulement provoque UNE dispersion

    double angleOrbite;
    @Nullable Vec3 but;
    @Nullable Vec3 visee;       // visee du souffle, verrouillee en cours de charge
    @Nullable Vec3 foudre;      // un eclair en attente l'attire
    @Nullable Vec3 fuirDe;      // point a fuir
    int butT;
    int foudreFin;
    int remonte;                // apres la morsure : il MONTE se remettre a distance
    boolean terre;
    final Vec3[] coeurs = new Vec3[3]; // positions du coeur aux ticks serveur precedents
    boolean arcEnCours;

    // ---- Compteurs ---------------------------------------------------------
    /** Impacts au coeur. */
    public static int auCoeur;
    /** Coups disperses en fumee. */
    public static int dispersions;
    public static int arcs;
    public static int repas;
    public static int souffles;
    public static int morsures;
    public static int bus;

    /**
     * Last hint time per player UUID, shared by every Nimbodrac.
     */
    static final Map<UUID, Long> CONSEILS = new HashMap<>();

    // ---- Rendu : corps articule ---------------------------------------------
    public static final int SEGMENTS = 13;
    public static final double SEG = 0.20;
    public static final double PENTE = 0.45;

    public final Vec3[] corps = new Vec3[SEGMENTS];
    public final Vec3[] corpsO = new Vec3[SEGMENTS];

    public int etatTC, troueeC, flashC;
    byte etatC = -1;

    public Nimbodrac(EntityType<? extends Nimbodrac> type, Level level) {
        super(type, level);
        this.xpReward = 15;
        // Without gravity, vertical motion comes only from piloter.
        this.setNoGravity(true); // il vole : pas de chute a rattraper
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FLYING_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, MORSURE)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.ARMOR, 0.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT_D, PLANE);
        b.define(TERRE_D, false);
        b.define(GORGE_D, false);
    }

    @Override
    protected void registerGoals() {
        // Il se defend, et chasse les joueurs a moins de 28 blocs.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> p.distanceToSqr(this) < 28.0 * 28.0));
        // Il chasse aussi les bourrasquins, tant qu'ils ne sont pas herisses.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Bourrasquin.class, 200, true, false,
                b -> b instanceof Bourrasquin x && x.herisse() <= 0));
    }

    // ---- Acces etat ---------------------------------------------------------
    public byte etat()         { return this.entityData.get(ETAT_D); }
    public boolean terre()     { return this.entityData.get(TERRE_D); }
    public boolean gorge()     { return this.entityData.get(GORGE_D); }
    public int etourdi()       { return this.etourdi; }
    public int gorgeServeur()  { return this.gorge; }
    public int trouee()        { return this.level().isClientSide ? this.troueeC : this.trouee; }
    public int etatT()         { return this.level().isClientSide ? this.etatTC : this.etatT; }

    public void etat(byte e) {
        // The tick counter resets only on a real state change, so setting the same state twice
        // keeps the timer.
        if (etat() != e) this.etatT = 0;
        this.entityData.set(ETAT_D, e);
    }

    // ---- Geometrie du coeur -------------------------------------------------
    /**
     * Ouverture du coeur [0..1], commune au serveur et au client.
     * {@code t} = ticks passes dans l'etat courant.
     */
    public static double ouverture(byte etat, int t, int age, boolean terre, boolean gorge, int trouee) {
        double o;
        switch (etat) {
            // The opening reaches 1.0 at t = 20, five ticks before the breath fires at T_CHARGE =
            // 25.
            case CHARGE -> o = Math.min(1.0, t * 1.25 / T_CHARGE);         // le coeur s'illumine vite
            // Closes from 1.0 to 0.4 over the 30 ticks of recoil.
            case EVENT  -> o = 1.0 - 0.6 * Math.min(1.0, t / (double) T_EVENT);
            case FONCE  -> o = 0.05;                                       // en piqué : coeur presque clos
            case ETOURDI -> o = 1.0;                                       // etourdi : coeur a nu
            default -> {
                // Pulses for the first 6 ticks of every 30: 0.35 * sin(PI * b / 6) peaks at 0.35
                // when b = 3 and stays 0 for the other 24 ticks.
                int b = Math.floorMod(age, POULS);                         // pouls d'electricite pure
                o = b < 6 ? 0.35 * Math.sin(Math.PI * b / 6.0) : 0.0;
            }
        }
        if (terre) o = Math.max(o, 0.8);          // pres d'un pieu : largement ouvert
        if (gorge) o = Math.max(o, 0.5);
        // A dispersion sets trouee to 20, giving 0.3, fading to 0.15 at 10 ticks and nothing at 0.
        if (trouee > 0) o = Math.max(o, 0.3 * trouee / (double) T_TROUEE);
        return Mth.clamp(o, 0.0, 1.0);
    }

    public double ouverture() {
        return ouverture(etat(), etatT(), this.tickCount, terre(), gorge(), trouee());
    }

    /** Rayon du coeur selon l'ouverture. */
    public static double rayonCoeur(double ouverture) { return 0.24 + 0.30 * ouverture; }

    /** Multiplicateur de degats de la FRAPPE-COEUR : la fenetre se PAIE. */
    public static float multiplicateur(double ouverture) { return (float) (1.0 + 0.5 * ouverture); }

    /** Centre du coeur pour une position et un lacet. */
    public static Vec3 coeur(Vec3 base, float rotY) {
        double r = rotY * Mth.DEG_TO_RAD;
        // Yaw 0 faces +Z, so the heart sits 0.15 in front along +Z; at yaw 90 it is 0.15 toward
        // -X.
        return base.add(-Math.sin(r) * AV_COEUR, H_COEUR, Math.cos(r) * AV_COEUR);
    }

    public Vec3 coeur() { return coeur(this.position(), this.getYRot()); }

    /** Coeur interpole pour le rendu. */
    public Vec3 coeur(float pt) { return coeur(this.getPosition(pt), Mth.rotLerp(pt, this.yRotO, this.getYRot())); }

    // ---- Geometrie pure (testable sans monde) -------------------------------
    /** Un RAYON touche-t-il une sphere de centre et rayon donnes ? */
    public static boolean rayonTouche(Vec3 o, Vec3 u, double maxMetres, Vec3 c, double rayon) {
        Vec3 d = u.normalize();
        // The closest approach is clamped to the ray, so a sphere behind the origin or beyond
        // maxMetres is measured from the nearest end point.
        double t = Mth.clamp(c.subtract(o).dot(d), 0.0, maxMetres);
        return o.add(d.scale(t)).distanceTo(c) <= rayon;
    }

    /** Un SEGMENT traverse-t-il une sphere (projectile rapide : pas de tunnelling) ? */
    public static boolean segmentTouche(Vec3 a, Vec3 b, Vec3 c, double rayon) {
        Vec3 d = b.subtract(a);
        double l = d.length();
        // A zero-length segment is tested as a point; rayonTouche would otherwise normalize a zero
        // vector.
        if (l < 1e-9) return a.distanceTo(c) <= rayon;
        return rayonTouche(a, d, l, c, rayon);
    }

    /** Point du segment {@code [a,b]} le plus proche de {@code c}. */
    public static Vec3 plusPres(Vec3 a, Vec3 b, Vec3 c) {
        Vec3 d = b.subtract(a);
        double l2 = d.lengthSqr();
        // A degenerate segment returns a, which avoids dividing by zero length.
        if (l2 < 1e-12) return a;
        double t = Mth.clamp(c.subtract(a).dot(d) / l2, 0.0, 1.0);
        return a.add(d.scale(t));
    }

    /** Coeur actuel et ceux des deux ticks precedents (tolerance au decalage). */
    Vec3[] cibles() {
        // Missing history entries, during the first two server ticks, fall back to the current
        // heart so no null reaches the ray tests.
        return new Vec3[]{ coeur(), coeurs[0] != null ? coeurs[0] : coeur(),
                coeurs[1] != null ? coeurs[1] : coeur() };
    }

    public boolean viseCoeur(Player j) {
        double r = rayonCoeur(ouverture()) + TOL;
        double l = j.entityInteractionRange() + 0.5;
        for (Vec3 c : cibles()) if (rayonTouche(j.getEyePosition(), j.getViewVector(1.0F), l, c, r)) return true;
        return false;
    }

    public boolean projectileAuCoeur(Projectile p) {
        Vec3 v = p.getDeltaMovement();
        // A projectile with almost no motion is tested as a point against the current heart only,
        // which also avoids normalizing a zero vector.
        if (v.lengthSqr() < 1e-8) return p.position().distanceTo(coeur()) <= rayonCoeur(ouverture()) + TOL;
        Vec3 a = p.position();
        // The segment runs 0.5 past the next-tick position so a fast projectile that would skip
        // over the sphere between ticks still registers.
        Vec3 b = a.add(v).add(v.normalize().scale(0.5));
        double r = rayonCoeur(ouverture()) + TOL;
        for (Vec3 c : cibles()) if (segmentTouche(a, b, c, r)) return true;
        return false;
    }

    /** Point d'impact estime de la frappe. */
    Vec3 impact(DamageSource s) {
        Entity d = s.getDirectEntity();
        if (d instanceof Projectile p) return plusPres(p.position(), p.position().add(p.getDeltaMovement()), coeur());
        if (d instanceof LivingEntity a) {
            Vec3 o = a.getEyePosition();
            Vec3 u = a.getViewVector(1.0F);
            // Projects the heart onto the attacker's view ray; the clamp keeps the point in front
            // of the eyes.
            return o.add(u.scale(Math.max(0.0, coeur().subtract(o).dot(u))));
        }
        // Sources with no direct entity disperse at heart height straight above the feet, ignoring
        // facing.
        return position().add(0.0, H_COEUR, 0.0);
    }

    // ---- Le miroir a sorts --------------------------------------------------
    @Override
    public boolean hurt(DamageSource s, float a) {
        if (level().isClientSide) return false;
        // Damage that bypasses invulnerability skips the heart rule and goes straight to vanilla
        // damage, with no dispersion.
        if (s.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return super.hurt(s, a); // /kill, vide...

        // The flag is checked before the lightning and aim tests, so the arc's magic source always
        // reaches frapperCoeur, wherever the caster stands.
        if (this.arcEnCours) { this.arcEnCours = false; return frapperCoeur(s, a); } // l'arc FRAPPE le coeur

        // Lightning heals 6 points and starts the gorged timer; it never deals damage.
        if (s.is(DamageTypeTags.IS_LIGHTNING)) { nourrir(6.0F); return false; } // la foudre le nourrit

        Entity direct = s.getDirectEntity();
        Entity auteur = s.getEntity();
        boolean auC;
        if (direct instanceof Projectile p)
            auC = p.getId() == this.projCoeur || projectileAuCoeur(p);
        else if (direct instanceof Player j && direct == auteur) auC = viseCoeur(j);
        else if (direct instanceof LivingEntity m && direct == auteur) {
            // Melee by a non-player mob counts only when the heart lies within its box grown by
            // one block.
            auC = m.getBoundingBox().inflate(1.0).contains(coeur()); // melee au CONTACT = intention
        } else auC = false; // DoT, zone : la carapace -> le sort part en fumee

        if (!auC) {
            disperser(impact(s), auteur);
            return false;
        }
        return frapperCoeur(s, a);
    }

    boolean frapperCoeur(DamageSource s, float a) {
        double o = ouverture();
        boolean ok = super.hurt(s, a * multiplicateur(o));
        if (ok && level() instanceof ServerLevel n) {
            auCoeur++;
            Vec3 c = coeur();
            n.broadcastEntityEvent(this, COEUR_E);
            n.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y, c.z, 14, 0.15, 0.15, 0.15, 0.2);
            n.sendParticles(new DustParticleOptions(new Vector3f(0.72F, 0.42F, 1.0F), 1.4F),
                    c.x, c.y, c.z, 10, 0.12, 0.12, 0.12, 0);
            n.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_BREAK, SoundSource.HOSTILE, 1.2F, 1.5F);
            if (s.getEntity() instanceof ServerPlayer j) Succes.declencher(j, "s13_coeur");
        }
        return ok;
    }

    /** Le coup se disperse en fumee, avec un conseil affiche au joueur au plus toutes les 30 s. */
    public void disperser(Vec3 p, @Nullable Entity auteur) {
        this.dispersions++;
        // Each dispersion briefly widens the heart to 0.3 for T_TROUEE ticks.
        this.trouee = T_TROUEE;
        if (level() instanceof ServerLevel n) {
            n.broadcastEntityEvent(this, TROUEE_E);
            n.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y, p.z, 10, 0.2, 0.2, 0.2, 0.04);
            n.sendParticles(ParticleTypes.POOF, p.x, p.y, p.z, 5, 0.15, 0.15, 0.15, 0.02);
            n.playSound(null, blockPosition(), SoundEvents.BREEZE_DEFLECT, SoundSource.HOSTILE, 0.8F, 0.7F);
            if (auteur instanceof ServerPlayer j) {
                Succes.declencher(j, "s13_fumee");
                long t = n.getGameTime(); // le conseil : UNE fois / 30 s
                Long dernier = CONSEILS.get(j.getUUID());
                // 600 ticks is 30 s at 20 ticks per second; the test is strict, so exactly 600
                // ticks later the hint is still held back.
                if (dernier == null || t - dernier > 600) {
                    CONSEILS.put(j.getUUID(), t);
                    j.displayClientMessage(Component.translatable("message.fentetia_hole.nimbodrac.fumee"), true);
                }
            }
        }
    }

    /** Le projectile TRAVERSE : une seule dispersion par projectile. */
    void traverser(Projectile p) {
        // Only the most recent projectile id is remembered, so a projectile that overlaps the body
        // for several ticks disperses once.
        if (p.getId() == this.projTraverse) return;
        this.projTraverse = p.getId();
        disperser(plusPres(p.position(), p.position().add(p.getDeltaMovement()), coeur()), p.getOwner());
    }

    /** L'ARC : etourdit le Nimbodrac et frappe directement le coeur. */
    public boolean arc(@Nullable Entity source, float a) {
        if (!(level() instanceof ServerLevel n)) return false;
        this.arcs++;
        etourdir(T_ARC);
        // Sets the stun before the hit, so ouverture() is 1.0 and multiplicateur() returns 1.5: an
        // arc for 4 points deals 6 to the heart.
        this.arcEnCours = true;
        boolean ok = hurt(source instanceof LivingEntity l ? n.damageSources().indirectMagic(l, l)
                : n.damageSources().magic(), a);
        // Cleared again here because hurt() only consumes the flag when it reaches it; an early
        // return would otherwise leave the next unrelated hit counted at the heart.
        this.arcEnCours = false;
        Vec3 c = coeur();
        n.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y, c.z, 30, 0.3, 0.3, 0.3, 0.25);
        n.playSound(null, blockPosition(), SoundEvents.BREEZE_HURT, SoundSource.HOSTILE, 1.4F, 0.5F);
        // 400 is 20 blocks squared.
        for (ServerPlayer j : n.players()) if (j.distanceToSqr(this) < 400) Succes.declencher(j, "s13_coeur_surcharge");
        return ok;
    }

    /**
     * The longer of the two stuns wins; the state is always set to ETOURDI.
     */
    public void etourdir(int ticks) { this.etourdi = Math.max(this.etourdi, ticks); etat(ETOURDI); }

    public void nourrir(float points) {
        heal(points);
        // 300 ticks, 15 s, of the breath bonus.
        this.gorge = T_GORGE;
        this.entityData.set(GORGE_D, true);
        this.repas++;
        if (level() instanceof ServerLevel n) {
            n.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.4, getZ(), 30, 0.5, 0.4, 0.5, 0.2);
            n.playSound(null, blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 1.6F, 0.6F);
            // 1024 is 32 blocks squared.
            for (ServerPlayer j : n.players()) if (j.distanceToSqr(this) < 1024) Succes.declencher(j, "s13_nimbodrac_foudre");
        }
    }

    public void boire() {
        this.bus++;
        // Heals by max health, a full refill, and drops any pending strike.
        nourrir(getMaxHealth()); // reconstitution totale
        this.foudre = null;
    }

    /** Nimbodrac vivant le plus proche horizontalement du centre, dans la portee de boisson. */
    @Nullable
    public static Nimbodrac buveur(List<Nimbodrac> l, Vec3 centre) {
        Nimbodrac d = null;
        // Only a dragon strictly nearer horizontally replaces the current pick, and never beyond
        // BOIT_R.
        double bd = BOIT_R;
        for (Nimbodrac m : l) {
            double h = Math.hypot(m.getX() - centre.x, m.getZ() - centre.z);
            double dy = m.getY() - centre.y;
            // Vertical window runs from 1 block below the centre to 6 above it.
            if (m.isAlive() && h <= bd && dy >= -1.0 && dy <= 6.0) { bd = h; d = m; }
        }
        return d;
    }

    @Nullable
    public static Nimbodrac buveur(ServerLevel n, Vec3 centre) {
        // The search box, 4.5 horizontally and 8 vertically, encloses the whole drinking window.
        return buveur(n.getEntitiesOfClass(Nimbodrac.class, new AABB(centre, centre).inflate(BOIT_R + 1.0, 8.0, BOIT_R + 1.0)), centre);
    }

    // ---- Le souffle ---------------------------------------------------------
    /** Point de depart du souffle : le museau, 0.5 en avant du corps. */
    public Vec3 gueule() {
        double r = this.getYRot() * Mth.DEG_TO_RAD;
        return position().add(-Math.sin(r) * 0.5, 0.4, Math.cos(r) * 0.5);
    }

    public static boolean dansSouffle(AABB boite, Vec3 a, Vec3 b) {
        // The contains test also catches a target whose box already encloses the muzzle.
        return boite.inflate(0.3).contains(a) || boite.inflate(0.3).clip(a, b).isPresent();
    }

    /** Souffle en ligne droite : touche tous les vivants sur le trajet, jusqu'au premier bloc.
     *  Renvoie le nombre de cibles touchees. */
    public int souffler(Vec3 vise) {
        if (!(level() instanceof ServerLevel n)) return 0;
        this.souffles++;
        this.rechSouffle = RECH_SOUFFLE;
        Vec3 a = gueule();
        Vec3 u = vise.subtract(a);
        // A target at the muzzle falls back to the view direction.
        u = u.lengthSqr() < 1e-8 ? getViewVector(1.0F) : u.normalize();
        Vec3 b = a.add(u.scale(SOUFFLE_PORTEE));
        // The breath stops at the first colliding block; fluids do not stop it.
        HitResult r = n.clip(new ClipContext(a, b, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (r.getType() != HitResult.Type.MISS) b = r.getLocation();

        // Chaque vivant sur la trajectoire (jusqu'au mur) est teste sur sa propre boite.
        int touches = 0;
        // Candidates are gathered in the segment's box grown by one block, then tested precisely.
        for (LivingEntity e : n.getEntitiesOfClass(LivingEntity.class, new AABB(a, b).inflate(1.0))) {
            if (e == this || e instanceof Nimbodrac || !e.isAlive()) continue;
            if (!dansSouffle(e.getBoundingBox(), a, b)) continue;
            if (bruler(e)) touches++;
        }

        // Les particules suivent la trajectoire.
        DustParticleOptions violet = new DustParticleOptions(new Vector3f(0.70F, 0.38F, 1.0F), 1.6F);
        double l = a.distanceTo(b);
        for (double k = 0; k <= l; k += 0.4) {
            Vec3 p = a.add(u.scale(k));
            n.sendParticles(violet, p.x, p.y, p.z, 1, 0.04, 0.04, 0.04, 0);
            // k * 2.5 counts the particle steps, so a spark is added about every third step,
            // roughly every 1.2 blocks.
            if ((int) (k * 2.5) % 3 == 0) n.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 1, 0.05, 0.05, 0.05, 0.02);
        }
        n.playSound(null, blockPosition(), SoundEvents.BREEZE_SHOOT, SoundSource.HOSTILE, 1.5F, 0.6F);
        return touches;
    }

    public boolean bruler(LivingEntity e) {
        boolean isole = Isolation.isole(e)
                || e.getItemBySlot(EquipmentSlot.CHEST).is(com.fentetia.hole.faune.s13.FauneS13.MANTELET.get());
        // 5 points, or 8 while gorged; halved to 2.5 or 4 for an isolated target or one wearing
        // the MANTELET.
        float d = (SOUFFLE + (this.gorge > 0 ? BONUS_GORGE : 0.0F)) * (isole ? 0.5F : 1.0F);
        boolean ok = e.hurt(level().damageSources().mobAttack(this), d);
        // Slowness is applied only to a target that is not isolated and actually took the damage.
        if (ok && !isole) e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0));
        return ok;
    }

    /** La morsure aveugle brievement. */
    public boolean mordre(LivingEntity c) {
        boolean ok = doHurtTarget(c);
        if (ok) {
            this.morsures++;
            // 25 ticks of blindness, only when the bite landed.
            c.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 25, 0));
        }
        return ok;
    }

    // ---- Evitement d'obstacles ----------------------------------------------
    /** Le volume du corps place en {@code p} est-il libre de tout bloc solide ? */
    public static boolean libre(BlockGetter n, Vec3 p) {
        // 8 sondes aux coins du corps.
        for (int i = 0; i < 8; i++) {
            // Bit 0 picks x at -/+0.45, bit 1 picks y at 0.02 or 0.7, bit 2 picks z at -/+0.45:
            // the corners of a 0.9 by 0.7 body volume.
            BlockPos b = BlockPos.containing(p.x + ((i & 1) == 0 ? -0.45 : 0.45),
                    p.y + ((i & 2) == 0 ? 0.02 : 0.7), p.z + ((i & 4) == 0 ? -0.45 : 0.45));
            if (!n.getBlockState(b).getCollisionShape(n, b).isEmpty()) return false;
        }
        return true;
    }

    /** Le sillage de dégagement à {@code u} sur {@code l} blocs est-il intégralement libre ? */
    static boolean degage(BlockGetter n, Vec3 pos, Vec3 u, double l) {
        // Probes every 0.5 blocks from 0.5 to l inclusive; a length under 0.5 probes nothing and
        // counts as clear.
        for (double k = 0.5; k <= l + 1e-6; k += 0.5) if (!libre(n, pos.add(u.scale(k)))) return false;
        return true;
    }

    /**
     * Si le chemin vers le but est degage, le but reste intact. Sinon on essaie des caps de repli
     * (en montant d'abord) et on vise 3 blocs dans le premier cap libre ; a defaut, il reste sur place.
     */
    public static Vec3 eviter(BlockGetter n, Vec3 pos, Vec3 but) {
        Vec3 d = but.subtract(pos);
        double l = d.length();
        if (l < 1e-6) return but;
        Vec3 u = d.scale(1.0 / l);
        double demi = Math.min(l, 3.0);
        // Only the first min(distance, 3) blocks toward the goal are checked each tick.
        if (degage(n, pos, u, demi)) return but;
        Vec3 g = new Vec3(-u.z, 0, u.x);
        // A vertical heading has no horizontal perpendicular, so the X axis is used.
        g = g.lengthSqr() < 1e-6 ? new Vec3(1, 0, 0) : g.normalize();
        // Fallback headings are tried upward first, then sideways, downward, and finally backward.
        Vec3[] essais = { u.add(0, 0.8, 0), u.add(0, 1.8, 0), new Vec3(0, 1, 0),
                u.add(g), u.subtract(g), g, g.reverse(), u.add(0, -0.8, 0), new Vec3(0, -1, 0), u.reverse() };
        for (Vec3 e : essais) {
            Vec3 w = e.normalize();
            if (degage(n, pos, w, 3.0)) return pos.add(w.scale(3.0));
        }
        return pos; // entoure : il tient
    }

    /** Pilotage : il ACCELERE vers le but et DECELERE en arrivant. */
    public static Vec3 piloter(Vec3 v, Vec3 pos, Vec3 but, double vmax, double accel) {
        Vec3 d = but.subtract(pos);
        double l = d.length();
        // Desired speed is min(vmax, 0.12 * distance): at vmax 0.30 it flies flat out beyond 2.5
        // blocks and slows to 0.12 at 1 block.
        Vec3 voulu = l < 1e-6 ? Vec3.ZERO : d.scale(Math.min(vmax, l * 0.12) / l); // 0.12 ≈ arrivee douce
        Vec3 dv = voulu.subtract(v);
        double m = dv.length();
        // The velocity change per tick is capped at accel, so reaching 0.30 from rest at ACCEL
        // 0.03 takes 10 ticks.
        if (m > accel) dv = dv.scale(accel / m);
        return v.add(dv);
    }

    /** Couche d'AIR {@code {bas, haut, nuee}} a la colonne donnee. */
    double[] couche(double x, double z) {
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (t != null && Strates.estS13(level())) {
            Orage.Col c = t.orage.col(Mth.floor(x), Mth.floor(z));
            // Integer.MAX_VALUE in nuee means no cloud over the column, so the ceiling is used;
            // the top stays at least 6 above the ground.
            double haut = c.nuee != Integer.MAX_VALUE ? c.nuee - 1.5 : c.voute - 4.0;
            return new double[]{ c.sol + 1.0, Math.max(c.sol + 6.0, haut),
                    c.nuee != Integer.MAX_VALUE ? c.nuee : c.voute - 3.0 };
        }
        // Hors S13 : bandes autour de l'altitude actuelle.
        return new double[]{ getY() - 12.0, getY() + 12.0, getY() + 14.0 };
    }

    @Override
    public void travel(Vec3 entree) {
        // Movement is just the velocity set by piloter, with no friction or gravity applied here.
        if (this.isControlledByLocalInstance()) {
            move(MoverType.SELF, getDeltaMovement());
        }
        calculateEntityAnimation(false);
    }

    @Override
    public boolean causeFallDamage(float d, float m, DamageSource s) { return false; }

    @Override
    public boolean isPushable() { return false; }

    @Override
    public boolean onClimbable() { return false; }

    // ======================================================================
    // IA
    // ======================================================================

    void choisirBalade() {
        double[] k = couche(getX(), getZ());
        Vec3 v = getDeltaMovement();
        double cap = v.horizontalDistanceSqr() > 1e-4 ? Math.atan2(v.z, v.x)
                : random.nextDouble() * Math.PI * 2.0;
        // On essaie des caps (dans l'inertie d'abord) jusqu'a trouver un point en vue directe,
        // a une altitude tiree dans la couche d'air.
        for (int e = 0; e < 8; e++) {
            // The first 4 tries stay within 0.8 rad of the current heading; the last 4 may point
            // anywhere.
            double a = cap + (random.nextDouble() - 0.5) * (e < 4 ? 1.6 : Math.PI * 2.0);
            double d = 10.0 + random.nextDouble() * 12.0;
            double x = getX() + Math.cos(a) * d;
            double z = getZ() + Math.sin(a) * d;
            double[] c = couche(x, z);
            double bas = c[0] + 6.0, haut = Math.max(bas, c[1] - 2.0);
            // The height change is capped at 0.45 times the distance, so the glide slope stays
            // below about 24 degrees.
            double y = Mth.clamp(bas + random.nextDouble() * (haut - bas), getY() - d * 0.45, getY() + d * 0.45);
            Vec3 p = new Vec3(x, y, z);
            HitResult rc = level().clip(new ClipContext(position(), p,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            // A goal is only accepted when the straight line to it is free of colliding blocks.
            if (rc.getType() == HitResult.Type.MISS) { but = p; butT = 0; return; }
        }
        // Aucun cap libre : il monte un peu et recule.
        but = position().add(0, Math.min(2.0, k[1] - getY()), 0).add(getLookAngle().scale(-4.0));
        butT = 0;
    }

    boolean cibleValide(@Nullable LivingEntity c) {
        // Targets farther than 36 blocks, creative or spectator players and bristling bourrasquins
        // are dropped.
        return c != null && c.isAlive() && c.distanceToSqr(this) < 36.0 * 36.0
                && !(c instanceof Player p && (p.isCreative() || p.isSpectator()))
                // un bourrasquin herisse n'est plus une proie
                && !(c instanceof Bourrasquin b && b.herisse() > 0);
    }

    /** Centre des menaces a fuir (faucheux, cerfs en charge, bourrasquins herisses). */
    @Nullable
    Vec3 repulsion(ServerLevel n) {
        Vec3 s = Vec3.ZERO;
        int k = 0;
        for (FulguroFaucheux f : FulguroFaucheux.autour(n, position(), FAUCHEUX_R)) {
            // Reapers count as a point 2 blocks above their feet; the result is the average
            // position of all threats.
            s = s.add(f.position().add(0, 2.0, 0)); k++;
        }
        for (CerfBlanc c : n.getEntitiesOfClass(CerfBlanc.class, getBoundingBox().inflate(CERF_R)))
            if (c.charge() > 0) { s = s.add(c.position()); k++; }
        for (Bourrasquin b : n.getEntitiesOfClass(Bourrasquin.class, getBoundingBox().inflate(STATIQUE_R)))
            if (b.herisse() > 0) {
                s = s.add(b.position()); k++;
                // The trouee == 0 test limits this self-dispersion to at most once per T_TROUEE
                // ticks.
                if (b.distanceTo(this) < 2.5 && this.trouee == 0) { // trop pres d'un herisse : il se disperse
                    disperser(position().add(0, H_COEUR, 0), null);
                    if (getTarget() == b) setTarget(null);
                }
            }
        return k == 0 ? null : s.scale(1.0 / k);
    }

    @Nullable
    public static BlockPos pieu(ServerLevel n, BlockPos p) {
        return FauneS13.pieu(n, p, 6).orElse(null);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) ticClient();
    }

    void ticClient() {
        byte e = etat();
        if (e != etatC) { etatC = e; etatTC = 0; } else etatTC++;
        if (troueeC > 0) troueeC--;
        if (flashC > 0) flashC--;

        // Corps articule : chaque segment suit le precedent, a distance SEG, en ondulant.
        double r = getYRot() * Mth.DEG_TO_RAD;
        Vec3 arriere = new Vec3(Math.sin(r), 0, -Math.cos(r));
        Vec3 tete = coeur(position(), getYRot());
        // Previous positions are saved first so the renderer can interpolate between ticks.
        for (int i = 0; i < SEGMENTS; i++) corpsO[i] = corps[i];
        for (int i = 0; i < SEGMENTS; i++) {
            // Segments are reset in a straight line when uninitialized or more than 8 blocks from
            // the head, as after a teleport.
            if (corps[i] == null || corps[i].distanceTo(tete) > 8.0) {
                corps[i] = tete.add(arriere.scale(SEG * i));
                corpsO[i] = corps[i];
                continue;
            }
            if (i == 0) { corps[0] = tete; continue; }
            Vec3 lat = new Vec3(-arriere.z, 0, arriere.x);
            // Side sway grows toward the tail; the -0.012 * i term lets the tail droop slightly.
            Vec3 ideal = tete.add(arriere.scale(SEG * i))
                    .add(lat.scale(0.22 * Mth.sin(i * 0.6F + this.tickCount * 0.045F) * (i / (double) SEGMENTS)))
                    .add(0, 0.05 * Mth.sin(i * 0.45F + this.tickCount * 0.03F) - 0.012 * i, 0);
            // Each segment drifts 5 % toward its swaying ideal and is then pulled back to exactly
            // SEG from the one before it.
            Vec3 p = corps[i].add(ideal.subtract(corps[i]).scale(0.05));
            Vec3 d = p.subtract(corps[i - 1]);
            corps[i] = corps[i - 1].add(d.lengthSqr() < 1e-8 ? arriere.scale(SEG) : d.normalize().scale(SEG));
        }

        double o = ouverture();
        // Fumee le long de la queue et du corps.
        if (random.nextInt(2) == 0 && corps[SEGMENTS - 1] != null) {
            Vec3 q = corps[SEGMENTS - 1 - random.nextInt(3)];
            level().addParticle(ParticleTypes.SMOKE, q.x, q.y, q.z, 0, 0.01, 0);
        }
        if (random.nextInt(9) == 0 && corps[4] != null) {
            Vec3 q = corps[2 + random.nextInt(6)];
            level().addParticle(ParticleTypes.LARGE_SMOKE, q.x + (random.nextDouble() - .5) * 0.3,
                    q.y - 0.15, q.z + (random.nextDouble() - .5) * 0.3, 0, -0.01, 0);
        }
        // Etincelles au coeur quand il est ouvert ou gorge de foudre.
        if (o > 0.45 && random.nextInt(3) == 0 || gorge() && random.nextInt(4) == 0) {
            Vec3 c = coeur(position(), getYRot());
            level().addParticle(ParticleTypes.ELECTRIC_SPARK, c.x + (random.nextDouble() - .5) * 0.4,
                    c.y + (random.nextDouble() - .5) * 0.4, c.z + (random.nextDouble() - .5) * 0.4, 0, 0, 0);
        }
    }

    @Override
    public void handleEntityEvent(byte e) {
        // Client copies of the dispersion and heart-hit timers; the client does not see the server
        // counters.
        if (e == TROUEE_E) this.troueeC = T_TROUEE;
        else if (e == COEUR_E) this.flashC = 8;
        else super.handleEntityEvent(e);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (level().isClientSide) return;
        // On retient les deux derniers coeurs pour tolerer le decalage des impacts.
        this.coeurs[1] = this.coeurs[0];
        this.coeurs[0] = coeur();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(level() instanceof ServerLevel n)) return;

        this.etatT++;
        this.butT++;
        if (rechSouffle > 0) rechSouffle--;
        if (rechFonce > 0) rechFonce--;
        if (rechNuee > 0) rechNuee--;
        if (trouee > 0) trouee--;
        if (gorge > 0 && --gorge == 0) this.entityData.set(GORGE_D, false);
        if (remonte > 0) remonte--;

        if (tickCount % 10 == 0) {
            BlockPos pi = pieu(n, blockPosition()); // un pieu proche : il le fuit
            this.terre = pi != null;
            this.entityData.set(TERRE_D, this.terre);
            Vec3 r = repulsion(n);
            // A nearby stake replaces the averaged threats as the point to flee.
            fuirDe = pi != null ? Vec3.atCenterOf(pi) : r; // le pieu prime sur les autres menaces
            // Only one strike is tracked at a time, and only while gliding or hunting.
            if (foudre == null && (etat() == PLANE || etat() == CHASSE)) {
                for (ServerPlayer j : n.players()) {
                    // Only players within 48 blocks are asked for a pending strike, and only a
                    // strike within ATTIRE_R of the dragon attracts it.
                    FoudreS13.Cible c = j.distanceToSqr(this) < 48 * 48.0 ? FoudreS13.enAttente(j) : null;
                    if (c != null && Vec3.atBottomCenterOf(c.pos()).distanceTo(position()) <= ATTIRE_R) {
                        foudre = Vec3.atBottomCenterOf(c.pos()).add(0, 2.5, 0); // il se place au-dessus de l'impact
                        // The attraction lapses after 70 ticks, 3.5 s, if no strike has fed it.
                        foudreFin = tickCount + 70;
                        break;
                    }
                }
            }
        }
        if (foudre != null && tickCount > foudreFin) foudre = null;

        LivingEntity c = getTarget();
        if (c != null && !cibleValide(c)) { setTarget(null); c = null; }

        double vmax = V_PLANE, acc = ACCEL;
        boolean fixe = false; // true = il fixe sa cible du regard, false = il s'oriente selon son cap
        double[] k = couche(getX(), getZ());

        switch (etat()) {
            case CHASSE -> {
                if (c == null) { etat(PLANE); break; }
                // Covers entry whether or not etatT has already been incremented since etat()
                // reset it.
                if (etatT == 0 || etatT == 1) {
                    this.angleOrbite = Math.atan2(getZ() - c.getZ(), getX() - c.getX());
                    this.sens = random.nextBoolean() ? 1 : -1;
                }
                // At 0.045 rad per tick a full orbit takes about 140 ticks, 7 s.
                this.angleOrbite += sens * 0.045;
                // Orbite au-dessus de la cible, plus haut quand il remonte d'une morsure.
                double pointTo = c.getY() + HAUT_ORBITE + (remonte > 0 ? 3.0 : 0.0);
                double h = Mth.clamp(pointTo, k[0] + 2.0, k[1] - 1.0);
                but = new Vec3(c.getX() + Math.cos(angleOrbite) * ORBITE, h,
                        c.getZ() + Math.sin(angleOrbite) * ORBITE);
                vmax = V_CHASSE;
                double d = distanceTo(c);
                if (remonte > 0 || !hasLineOfSight(c)) break; // hors de vue : pas d'attaque
                // The breath needs 4 to 14 blocks and no stake nearby; otherwise a dash has a 1 in
                // 20 chance each tick once under 12 blocks.
                if (rechSouffle == 0 && !terre && d >= 4.0 && d <= SOUFFLE_PORTEE) {
                    etat(CHARGE);
                    n.playSound(null, blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.HOSTILE, 1.0F, 1.8F);
                } else if (rechFonce == 0 && d < 12 && random.nextInt(20) == 0) {
                    etat(FONCE);
                    n.playSound(null, blockPosition(), SoundEvents.BREEZE_WHIRL, SoundSource.HOSTILE, 1.2F, 0.6F);
                }
            }
            case CHARGE -> {
                // Il se fige et fixe la cible pendant la charge.
                but = position(); vmax = 0.03; fixe = true;
                if (c == null || terre) { etat(EVENT); break; }
                // The aim locks at tick 17, 8 ticks before firing, so a target moving in the last
                // 0.4 s escapes; it aims 0.25 below the eyes.
                if (etatT == T_VERROU) visee = c.getEyePosition().subtract(0, 0.25, 0);
                if (etatT >= T_CHARGE) { souffler(visee != null ? visee : c.getEyePosition()); visee = null; etat(EVENT); }
            }
            case EVENT -> {
                // Apres le souffle (ou une charge avortee) : il recule un instant.
                Vec3 dos = getLookAngle().multiply(1, 0, 1);
                but = position().subtract(dos.scale(0.5)); vmax = 0.06; fixe = (c != null);
                // The cooldown is restored here too, so a charge aborted before firing still waits
                // RECH_SOUFFLE.
                if (etatT >= T_EVENT) { rechSouffle = Math.max(rechSouffle, RECH_SOUFFLE); etat(c != null ? CHASSE : PLANE); }
            }
            case FONCE -> {
                if (c == null) { etat(PLANE); break; }
                but = c.getEyePosition().subtract(0, 0.3, 0); vmax = V_FONCE; acc = ACCEL_FONCE;
                // Au contact il mord, puis remonte.
                if (getBoundingBox().inflate(0.25).intersects(c.getBoundingBox())) {
                    mordre(c);
                    // For 30 ticks it orbits 3 blocks higher and makes no attack.
                    this.remonte = 30;
                    rechFonce = RECH_FONCE;
                    etat(CHASSE);
                } else if (etatT > T_FONCE) { rechFonce = RECH_FONCE; etat(CHASSE); }
            }
            case ETOURDI -> {
                but = position().add(0, -1.0, 0); // etourdi, il coule doucement
                vmax = 0.04;
                // The stun counter only runs down in this state.
                if (--etourdi <= 0) etat(c != null ? CHASSE : PLANE);
            }
            case NUEE -> {
                but = new Vec3(getX(), k[2] + 2.0, getZ()); vmax = 0.25;
                if (getY() >= k[2] && tickCount % 20 == 0) heal(1.0F); // il se ressource seul
                // With 24 max health it leaves at 14.4 or more once at cloud height, or after 240
                // ticks; it entered below 8.4.
                if (etatT > T_NUEE || getHealth() >= getMaxHealth() * 0.6F && getY() >= k[2]) {
                    // 1200 ticks, 60 s, before it can retreat to the clouds again.
                    rechNuee = RECH_NUEE;
                    etat(PLANE);
                }
            }
            default -> {
                if (c != null) { etat(CHASSE); break; }
                if (but == null || but.distanceTo(position()) < 2.0 || butT > 200) choisirBalade();
                vmax = V_PLANE;
                if (getHealth() < getMaxHealth() * NUEE_PV && rechNuee == 0) etat(NUEE); // faible, meme sans cible
            }
        }

        // Faible en pleine chasse : il abandonne et remonte dans les nuees.
        if (getHealth() < getMaxHealth() * NUEE_PV && rechNuee == 0 && etat() == CHASSE) {
            setTarget(null);
            etat(NUEE);
        }
        // A pending strike overrides the state's own goal; fleeing, applied next, overrides both.
        if (foudre != null && (etat() == PLANE || etat() == CHASSE)) { but = foudre; vmax = 0.35; }
        if (fuirDe != null && etat() != ETOURDI && etat() != NUEE) {
            // Vertical distance counts for a fifth, so fleeing is mostly horizontal; coincident
            // positions fall back to +X.
            Vec3 loin = position().subtract(fuirDe).multiply(1, 0.2, 1); // fuite surtout horizontale
            if (loin.lengthSqr() < 1e-4) loin = new Vec3(1, 0, 0);
            but = position().add(loin.normalize().scale(6.0));
            vmax = Math.max(vmax, V_CHASSE);
            if (etat() == CHARGE || etat() == FONCE) etat(EVENT); // une menace interrompt l'attaque
        }

        // Altitude bornee a la couche d'air (sauf en remontee vers les nuees), puis contournement des obstacles.
        if (but == null) but = position();
        // Skipped in NUEE because the cloud target lies above the air layer's top.
        if (etat() != NUEE) but = new Vec3(but.x, Mth.clamp(but.y, k[0] + 1.5, k[1]), but.z);
        Vec3 b = eviter(n, position(), but);

        Vec3 v = piloter(getDeltaMovement(), position(), b, vmax, acc);
        setDeltaMovement(v);

        float lacet;
        if (fixe && c != null) lacet = (float) (Mth.atan2(c.getZ() - getZ(), c.getX() - getX()) * Mth.RAD_TO_DEG) - 90.0F;
        else if (v.horizontalDistanceSqr() > 4e-4) lacet = (float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90.0F;
        else lacet = getYRot();
        // Turns at most 9 degrees per tick; yaw uses the atan2(z, x) - 90 convention of the
        // entity.
        setYRot(Mth.approachDegrees(getYRot(), lacet, 9.0F));
        yBodyRot = getYRot();
        yHeadRot = getYRot();
        // Tangage suivant la pente du vol, borne a 40 degres.
        float tang = (float) (-Mth.atan2(v.y, Math.max(0.05, v.horizontalDistance())) * Mth.RAD_TO_DEG);
        setXRot(Mth.approach(getXRot(), Mth.clamp(tang, -40.0F, 40.0F), 4.0F));
    }

    @Override
    public boolean doHurtTarget(Entity c) {
        // No bite while stunned, including the dash bite in mordre.
        return etat() != ETOURDI && super.doHurtTarget(c);
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.BREEZE_IDLE_AIR; }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.BREEZE_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.BREEZE_DEATH; }

    @Override
    public float getVoicePitch() { return super.getVoicePitch() * 0.6F; }

    @Override
    protected void tickDeath() {
        super.tickDeath();
        // Fires once, on the second tick of the death animation.
        if (level() instanceof ServerLevel n && this.deathTime == 2)
            n.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.4, getZ(), 40, 0.7, 0.4, 0.7, 0.03);
    }

    @Override
    public AABB getBoundingBoxForCulling() { return getBoundingBox().inflate(2.6, 1.2, 2.6); }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putInt("gorge", this.gorge);
        t.putInt("rechNuee", this.rechNuee);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        this.gorge = t.getInt("gorge");
        this.rechNuee = t.getInt("rechNuee");
        // The synced flag is rebuilt from the saved timer; only gorge and rechNuee survive a
        // reload.
        this.entityData.set(GORGE_D, this.gorge > 0);
    }

    // ========================================================================
    // Impacts de projectiles : un projectile qui vise le coeur touche normalement ;
    // sinon il traverse la carapace et le coup se disperse en fumee.
    // ========================================================================
    @EventBusSubscriber(modid = "fentetia")
    public static final class Evenements {
        private Evenements() {}

        @SubscribeEvent
        public static void impact(ProjectileImpactEvent e) {
            if (!(e.getRayTraceResult() instanceof EntityHitResult r)
                    || !(r.getEntity() instanceof Nimbodrac d) || !d.isAlive()) return;
            Projectile p = e.getProjectile();
            // Records the projectile id so hurt() still counts it at the heart even if the heart
            // has moved by the time damage is applied.
            if (d.projectileAuCoeur(p)) { d.projCoeur = p.getId(); return; } // l'impact reste, et frappe le coeur
            // Cancelling the impact lets the projectile fly on through the body; the dispersion is
            // done once, server side only.
            e.setCanceled(true); // le coup vise la carapace : le projectile PASSE (et part en fumee)
            if (!d.level().isClientSide) d.traverser(p);
        }
    }
}
