package com.fentetia.hole.faune.puits;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate2.TunnelsStrate2;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * L'Happevoile — grande bête volante des puits. Elle erre, chasse ce qui est
 * à découvert, s'accroche aux bouches de tunnels et peut saisir une proie
 * pour l'emporter vers le haut.
 *
 * <p>États (synchronisés) : ERRE → CHASSE (cible vue) → ACCROCHE (sur une
 * bouche) → SAISIE (proie emportée). Elle vole sans gravité.
 */
public class Happevoile extends Monster {

    public static final float LARGEUR = 7f;

    // États.
    public static final int ERRE = 0, CHASSE = 1, ACCROCHE = 2, SAISIE = 3;

    // Temporisations (ticks).
    public static final int COUP_SAISIE = 30;   // période des coups pendant la saisie
    public static final float DEGATS_SAISIE = 5f;
    public static final float DEGATS_LACHER = 20f; // dégâts reçus pendant une saisie → elle lâche
    public static final int RECHARGE_SAISIE = 200;

    // Mouvement (blocs/tick).
    public static final double MONTEE = 0.12;
    public static final double VUE_JOUEUR = 24d;
    public static final double POURSUITE = 36d; // rayon de poursuite

    /** Portée de la bouche pour l'accroche. */
    public static final double PORTEE_BOUCHE = 2.5;

    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Happevoile.class, EntityDataSerializers.INT);

    // --- cerveau serveur (non synchronisé) ---
    @Nullable private Vec3 but;
    private int butAge;
    @Nullable private LivingEntity cible;
    private int etatAge;
    private int bouche = -1;
    private int recharge;
    private int rechargeSaisie;
    private int dureeSaisie;
    private float degatsSaisie;
    private boolean lacher; // vrai pendant la libération du passager
    private int sansVisiteur;
    private Vec3 maison;
    private Vec3 maison() { if (maison == null) maison = position(); return maison; }

    /** Tic de la dernière frappe. */
    public int coupTic = -100;

    public float animAge = Float.NaN;
    public float animVol;
    public float animPlane;
    public float animAccroche;
    public float animSaisie;

    /** Posée sur le point d'accroche de la bouche. */
    private boolean accroche;

    public Happevoile(EntityType<? extends Happevoile> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.xpReward = 20;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.FOLLOW_RANGE, VUE_JOUEUR)
                .add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.FLYING_SPEED, 0.6)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ETAT, ERRE);
    }

    public int etat() {
        return this.entityData.get(ETAT);
    }

    private void etat(int v) {
        // etatAge restarts only on a real change, so setting the current state again does not
        // extend its timeouts.
        if (this.etat() != v) {
            this.entityData.set(ETAT, v);
            this.etatAge = 0;
        }
    }

    @Nullable public LivingEntity proie() {
        return this.getFirstPassenger() instanceof LivingEntity l ? l : null;
    }

    /** Retient-elle sa proie ? */
    public boolean retient() {
        return this.etat() == SAISIE && !this.lacher;
    }

    public int bouche() {
        return this.bouche;
    }

    // --- vol sans gravité (pilotage manuel) ---

    /** La vitesse calculée par le cerveau est appliquée telle quelle. */
    @Override
    public void travel(Vec3 entree) {
        if (this.isControlledByLocalInstance()) {
            // Stored velocity is applied as is, with no input and no gravity.
            this.move(net.minecraft.world.entity.MoverType.SELF, this.getDeltaMovement());
        }
        this.calculateEntityAnimation(false);
    }

    // Pas de dégât de chute.
    @Override
    public boolean causeFallDamage(float hauteur, float mult, net.minecraft.world.damagesource.DamageSource d) {
        return false;
    }

    @Override
    protected void checkFallDamage(double dy, boolean auSol, net.minecraft.world.level.block.state.BlockState b, net.minecraft.core.BlockPos pos) {}

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity autre) {}

    @Override
    public boolean onClimbable() {
        return false;
    }

    /** Personne ne la pilote. */
    @Nullable public LivingEntity getControllingPassenger() { return null; }

    /** Un seul passager à la fois. */
    protected boolean canAddPassenger(Entity passager) { return this.getPassengers().isEmpty(); }

    /** Le passager pend sous le corps. */
    protected void positionRider(Entity p, Entity.MoveFunction k) {
        // The passenger's top sits 0.4 blocks above her Y, so it hangs under her.
        k.accept(p, this.getX(), this.getY() - p.getBbHeight() + 0.4, this.getZ());
    }

    /** Le passager est déposé juste sous elle. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity p) {
        return new Vec3(this.getX(), this.getY() - p.getBbHeight() - 0.2, this.getZ());
    }

    // --- cerveau ---

    @Nullable private TerrainStrate2 terrain() {
        return Strates.estS2(this.level()) ? TerrainStrate2.actuel() : null;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        TerrainStrate2 t = terrain();
        // The first position the brain sees becomes home. It is not saved, so after a reload the
        // current position becomes home again.
        if (maison == null) maison = this.position();
        etatAge++;
        butAge++;
        if (recharge > 0) recharge--;
        if (rechargeSaisie > 0) rechargeSaisie--;

        switch (etat()) {
            case CHASSE -> chasse(t);
            case ACCROCHE -> accroche(t);
            case SAISIE -> saisie(t);
            default -> erre(t);
        }
    }

    boolean visable(LivingEntity e) {
        return e.isAlive() && !e.isSpectator()
                && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))
                && !e.isPassenger()
                && e.level() == this.level()
                // Mimoroche camouflée : invisible pour elle.
                && !(e instanceof Mimoroche mim && mim.camoufle());
    }

    /** Bourrebouche exposée : à découvert, ou à moins de 3 blocs d'une bouche. */
    private boolean bourreExposee(@Nullable TerrainStrate2 t, Bourrebouche b) {
        if (!visable(b)) return false;
        if (t == null) return true;
        if (aDecouvert(t, b)) return true;
        return boucheProche(t, b.position(), 3.0) >= 0;
    }

    /** À découvert : dans la colonne du puits et hors des tunnels. Sans terrain, toujours vrai. */
    private boolean aDecouvert(@Nullable TerrainStrate2 t, Entity e) {
        if (t == null) return true;
        BlockPos p = e.blockPosition();
        return t.colonne(p.getX(), p.getZ()).puits
                && !t.tunnels().contient(p.getX(), p.getY(), p.getZ())
                && !t.tunnels().contient(p.getX(), p.getY() + 1, p.getZ());
    }

    /** Bouche la plus proche dans le rayon, ou -1. */
    static int boucheProche(TerrainStrate2 t, Vec3 p, double max) {
        List<double[]> b = t.tunnels().bouches;
        int best = -1;
        // Compares squared distances, so no square root is needed.
        double d = max * max;
        for (int i = 0; i < b.size(); i++) {
            double[] q = b.get(i);
            double dd = Mth.square(q[0] - p.x) + Mth.square(q[1] - p.y) + Mth.square(q[2] - p.z);
            // The test is strict, so a mouth exactly at max is left out, and on a tie the lower
            // index wins. An empty list returns -1.
            if (dd < d) {
                d = dd;
                best = i;
            }
        }
        return best;
    }

    private void erre(@Nullable TerrainStrate2 t) {
        if (this.tickCount % 10 == 0) {
            Player j = this.level().getNearestPlayer(this.getX(), this.getY(), this.getZ(),
                    VUE_JOUEUR, e -> e instanceof LivingEntity l && visable(l));
            if (j != null) {
                // joueur à découvert et saisie bientôt prête : chasse
                if (aDecouvert(t, j) && rechargeSaisie < 100) {
                    cible = j;
                    etat(CHASSE);
                    return;
                }
                // sinon, guette la bouche la plus proche du joueur
                if (t != null) {
                    int b = boucheProche(t, j.position(), 12.0);
                    if (b >= 0) { bouche = b; cible = j; etat(ACCROCHE); return; }
                }
            }
            // les bourrebouches exposées sont aussi des proies
            if (tickCount % 40 == 0) {
                List<Bourrebouche> bs = this.level().getEntitiesOfClass(Bourrebouche.class, this.getBoundingBox().inflate(48),
                        b -> bourreExposee(t, b));
                if (!bs.isEmpty()) {
                    cible = bs.get(random.nextInt(bs.size()));
                    etat(CHASSE);
                    return;
                }
            }
        }
        // A new goal is drawn when there is none, when it is older than 400 ticks, or when she is
        // within 10 blocks of it (100 = 10²).
        if (but == null || butAge > 400 || but.distanceToSqr(this.position()) < 100) nouveauBut(t);
        voler(t, but, 0.32);
    }

    private void nouveauBut(@Nullable TerrainStrate2 t) {
        butAge = 0;
        if (t == null) {
            // Sans terrain : autour de la maison.
            double a = random.nextDouble() * Mth.TWO_PI;
            // Without terrain, goals lie 6 to 30 blocks from home and within ±4 blocks of its
            // height.
            double r = 6 + random.nextDouble() * 24;
            but = maison().add(Math.cos(a) * r, -4 + random.nextDouble() * 8, Math.sin(a) * r);
            return;
        }
        // Dans le puits : azimut au hasard, rayon tiré à l'intérieur du puits
        // (√U pour couvrir la surface), altitude proche de l'actuelle.
        double a = random.nextDouble() * Mth.TWO_PI;
        double rp = t.rayonPuits(a);
        // sqrt(U) spreads goals evenly over the ring's area instead of crowding the centre. The
        // radius runs from 20 to rp - 20, e.g. rp = 100 gives 20 to 80.
        double r = 20 + Math.sqrt(random.nextDouble()) * (rp - 40);
        double ymin = -28, ymax = 280;
        // Altitude moves up to ±35 blocks from the current height, clamped to -28..280.
        double y = Mth.clamp(this.getY() + (random.nextDouble() - 0.5) * 70, ymin, ymax);
        but = new Vec3(Math.cos(a) * r, y, Math.sin(a) * r);
    }

    private void chasse(@Nullable TerrainStrate2 t) {
        LivingEntity c = cible;
        // The chase drops after 600 ticks, or if the target leaves a 36-block radius or stops
        // being visable.
        if (c == null || !visable(c) || c.distanceToSqr(this) > (POURSUITE * POURSUITE) || etatAge > 600) {
            cible = null;
            etat(ERRE);
            return;
        }
        if (!aDecouvert(t, c)) {
            if (t != null) {
                int b = boucheProche(t, c.position(), 12.0);
                if (b >= 0) { bouche = b; etat(ACCROCHE); return; }
            }
            etat(ERRE);
            return;
        }
        // vise juste au-dessus de la cible
        Vec3 vise = c.position().add(0, c.getBbHeight() + 0.2, 0);
        voler(t, vise, 0.55);
        // frappe au contact
        if (this.getBoundingBox().inflate(0.6, 1.0, 0.6).intersects(c.getBoundingBox()) && recharge == 0) {
            frapper(c);
            if (rechargeSaisie == 0 && c instanceof Player) saisir(c);
        }
    }

    private void frapper(LivingEntity c) {
        recharge = 20;
        this.doHurtTarget(c);
        this.level().broadcastEntityEvent(this, (byte) 4); // animation d'attaque
    }

    public boolean saisir(LivingEntity c) {
        if (c.isPassenger() || !this.getPassengers().isEmpty()) return false;
        // Forced mount. The damage counter and release flag start over for each grab.
        if (!c.startRiding(this, true)) return false;
        lacher = false;
        degatsSaisie = 0;
        // Grab length is drawn from 100 to 160 ticks inclusive.
        dureeSaisie = 100 + this.random.nextInt(61);
        etat(SAISIE);
        this.playSound(SoundEvents.PHANTOM_BITE, 1.5f, 0.7f);
        return true;
    }

    private void saisie(@Nullable TerrainStrate2 t) {
        LivingEntity p = proie();
        // plafond de la montée
        double plafond = t != null
                ? 277.0
                : this.maison().y + 40;
        // The ceiling is Y 277 in the shaft, otherwise 40 blocks above home.
        boolean fin = p == null || !p.isAlive() || etatAge > dureeSaisie
                || degatsSaisie >= DEGATS_LACHER || this.getY() > plafond;
        if (fin) {
            liberer();
            return;
        }
        // remontée verticale avec mouvement latéral amorti
        Vec3 v = this.getDeltaMovement();
        double vx = v.x * 0.9, vz = v.z * 0.9;
        if (t != null) {
            // près du bord du puits, dévie vers le centre
            double r = Math.hypot(this.getX(), this.getZ());
            double rp = t.rayonPuits(Math.atan2(this.getZ(), this.getX()));
            // Within 14 blocks of the wall she is nudged 0.02 per tick toward the axis.
            if (r > rp - 14) {
                vx -= this.getX() / r * 0.02;
                vz -= this.getZ() / r * 0.02;
            }
        }
        // ne monte que si la place au-dessus est libre
        AABB solide = this.getBoundingBox().move(0, 1.5, 0);
        // Vertical speed is either MONTEE or zero. She only climbs if the box 1.5 blocks higher is
        // free.
        double bloque = this.level().noCollision(this, solide) ? MONTEE : 0;
        this.setDeltaMovement(vx, bloque, vz);
        this.orienter(new Vec3(vx, 0, vz), 0);
        // Hits land when etatAge is 29, 59, 89… since etatAge restarts at 0 on entering SAISIE, so
        // a grab of 100 to 160 ticks deals three to five hits.
        if (this.etatAge % COUP_SAISIE == COUP_SAISIE - 1) {
            p.hurt(this.damageSources().mobAttack(this), DEGATS_SAISIE);
            this.level().broadcastEntityEvent(this, (byte) 4);
        }
    }

    public void liberer() {
        LivingEntity p = proie();
        // retient() reads false while stopRiding runs, then lacher goes back to false before the
        // state leaves SAISIE.
        lacher = true;
        if (p != null) {
            p.stopRiding();
            p.setDeltaMovement(this.getDeltaMovement().x, -0.2,
                    this.getDeltaMovement().z);
            // Marks the new velocity to be sent to the client.
            p.hurtMarked = true;
        }
        lacher = false;
        rechargeSaisie = RECHARGE_SAISIE;
        cible = null;
        etat(ERRE);
        nouveauBut(this.terrain());
        // After release she gets a 0.25 upward push, on top of the new wander goal.
        this.setDeltaMovement(this.getDeltaMovement().add(0, 0.25, 0));
    }

    public int dureeSaisie() {
        return dureeSaisie;
    }

    // --- accroche aux bouches ---

    /** Point d'accroche d'une bouche : 1.6 bloc vers l'axe du puits et 1.1 bloc
     *  sous l'entrée ; null si l'indice de bouche est invalide. */
    @Nullable
    public static Vec3 pointAccroche(TerrainStrate2 t, int b) {
        TunnelsStrate2 tu = t.tunnels();
        if (b < 0 || b >= tu.bouches.size()) return null;
        double[] q = tu.bouches.get(b);
        double r = Math.hypot(q[0], q[2]);
        double ux = q[0] / r, uz = q[2] / r;
        double rc = r - 1.6;
        // Example: a mouth at (30, 100, 40) has r = 50 and u = (0.6, 0.8), so the hook point is
        // (29.04, 98.9, 38.72). The shaft axis is taken to be x = z = 0.
        return new Vec3(ux * rc, q[1] - 1.1, uz * rc);
    }

    private void accroche(@Nullable TerrainStrate2 t) {
        Vec3 p = t == null ? null : pointAccroche(t, bouche);
        // She gives up after 1200 ticks in the state, after 400 ticks while still flying in, or
        // after 500 while closing in.
        if (p == null || etatAge > 1200) { // 60 s d'attente vaine → elle repart
            decrocher();
            return;
        }
        double[] q = t.tunnels().bouches.get(bouche);
        Vec3 b = new Vec3(q[0], q[1], q[2]);
        Vec3 u = new Vec3(q[0], 0, q[2]).normalize();
        double d2 = this.position().distanceToSqr(p);
        // Beyond 12 blocks (144 = 12²) she flies there. Within 0.3 blocks (0.09) she snaps onto
        // the point. Between the two she steps at most 0.4 blocks per tick.
        if (d2 > 144 && !accroche) {
            voler(t, p, 0.45); // rejoint la bouche en volant
            if (etatAge > 400) decrocher();
            return;
        }
        if (d2 > 0.09 && !accroche) {
            // approche finale à pas limités
            Vec3 pas = p.subtract(this.position());
            double l = pas.length();
            pas = pas.scale(Math.min(0.4, l) / l);
            this.setPos(this.getX() + pas.x, this.getY() + pas.y, this.getZ() + pas.z);
            this.setDeltaMovement(pas);
            this.orienter(u, 0);
            if (etatAge > 500) decrocher();
            return;
        }
        accroche = true;
        this.setPos(p.x, p.y, p.z);
        this.setDeltaMovement(Vec3.ZERO);
        this.orienter(u, 0);
        // cibles dans le cylindre de la bouche, jusqu'à 2.5 blocs vers l'extérieur
        double rb = t.tunnels().rayonBouche[bouche];
        double rb2 = rb * rb;
        AABB zone = new AABB(b, b.add(u.scale(PORTEE_BOUCHE))).inflate(rb);
        List<LivingEntity> l = this.level().getEntitiesOfClass(LivingEntity.class, zone, e -> {
            if (!visable(e) || e instanceof Happevoile) return false;
            // une bourrebouche n'est visée que tout près de la bouche
            if (e instanceof Bourrebouche && e.distanceToSqr(b) > 9) return false;
            Vec3 rel = e.position().subtract(b);
            double leLong = rel.x * u.x + rel.z * u.z;
            // Keeps targets from 0.4 blocks inside the mouth to 2.5 blocks outward. The test below
            // measures distance from that axis, with the vertical offset included.
            if (leLong < -0.4 || leLong > PORTEE_BOUCHE) return false;
            double lx = rel.x - u.x * leLong, lz = rel.z - u.z * leLong;
            return lx * lx + rel.y * rel.y + lz * lz <= rb2;
        });
        if (l.isEmpty()) {
            // She leaves after 240 ticks with no target in the zone.
            if (++sansVisiteur > 240) decrocher(); // plus personne → elle repart
            return;
        }
        sansVisiteur = 0;
        if (recharge == 0) {
            LivingEntity c = l.get(0);
            recharge = 25;
            this.doHurtTarget(c);
            this.level().broadcastEntityEvent(this, (byte) 4);
            // joueur tout près et saisie prête : parfois elle se décroche et le saisit
            if (c instanceof Player && rechargeSaisie == 0
                    && c.distanceToSqr(b) < 6.25 && this.random.nextFloat() < 0.35f) {
                accroche = false;
                // She steps 2 blocks back toward the shaft axis and 1 down, clear of the mouth,
                // before taking the prey.
                this.setPos(this.getX() - u.x * 2, this.getY() - 1.0, this.getZ() - u.z * 2);
                saisir(c);
            }
        }
    }

    /** Ordonne l'accroche à la bouche donnée. */
    public void accrocher(int b) {
        bouche = b;
        accroche = false;
        etat(ACCROCHE);
    }

    private void decrocher() {
        accroche = false;
        sansVisiteur = 0;
        bouche = -1;
        cible = null;
        etat(ERRE);
        // pousse vers l'axe du puits avant de dériver
        TerrainStrate2 t = terrain();
        if (t != null) {
            // The radius is floored at 1 so a position on the axis does not divide by zero.
            double r = Math.max(1, Math.hypot(this.getX(), this.getZ()));
            this.setDeltaMovement(-this.getX() / r * 0.3, -0.05, -this.getZ() / r * 0.3);
        }
        nouveauBut(t);
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float degats) {
        boolean ok = super.hurt(source, degats);
        // Damage taken while carrying adds up. At DEGATS_LACHER (20) saisie() lets the prey go.
        if (ok && this.etat() == SAISIE) degatsSaisie += degats;
        // Each hit taken while hooked has a 30% chance to knock her loose.
        if (ok && this.etat() == ACCROCHE && this.random.nextFloat() < 0.3f) decrocher();
        if (ok && this.etat() == ERRE && source.getEntity() instanceof LivingEntity l && visable(l)) {
            cible = l;
            etat(CHASSE);
        }
        return ok;
    }

    // --- moteur de vol ---

    private void voler(@Nullable TerrainStrate2 t, Vec3 vise, double vitesse) {
        Vec3 d = vise.subtract(this.position());
        double dist = d.length();
        // Speed is capped at 15% of the remaining distance so she slows on arrival: at 2 blocks
        // away she wants 0.3 at most.
        Vec3 voulu = dist > 0.001 ? d.scale(Math.min(vitesse, dist * 0.15) / dist) : Vec3.ZERO;
        if (t != null) {
            // près du bord du puits, ramenée vers l'axe
            double r = Math.hypot(this.getX(), this.getZ());
            double rp = t.rayonPuits(Math.atan2(this.getZ(), this.getX()));
            Vec3 axe = r > 1 ? new Vec3(-this.getX() / r, 0, -this.getZ() / r) : Vec3.ZERO;
            // This is skipped while hooked, because mouths lie on the wall and the pull would drag
            // her off them.
            if (r > rp - 8 && etat() != ACCROCHE) voulu = voulu.add(axe.scale(0.15));
            // bornes verticales
            if (this.getY() < -30) voulu = voulu.add(0, 0.1, 0);
            if (this.getY() > 290 - 8) voulu = voulu.add(0, -0.1, 0);
            // sonde 4 blocs devant, un tick sur deux : obstacle → repli vers l'axe
            if (tickCount % 2 == 0 && voulu.lengthSqr() > 0.0001) {
                Vec3 sonde = voulu.normalize().scale(4.0);
                if (!level().noCollision(this, getBoundingBox().move(sonde).inflate(0.3))) {
                    // When the probe hits, she turns toward the axis at full speed with a slight
                    // climb. A blocked wander goal is drawn again.
                    voulu = axe.scale(vitesse).add(0, 0.05, 0);
                    if (etat() == ERRE) nouveauBut(t); // but bloqué → nouveau tirage
                }
            }
        }
        Vec3 v = this.getDeltaMovement();
        // Velocity moves 8% of the gap toward the wanted velocity each tick, which gives the
        // flight its inertia.
        Vec3 n = v.add(voulu.subtract(v).scale(0.08));
        this.setDeltaMovement(n);
        this.orienter(n, n.y);
    }

    private void orienter(Vec3 v, double vy) {
        double h = Math.hypot(v.x, v.z);
        if (h > 0.02) {
            // atan2 gives the angle from +X. Subtracting 90° converts it to the entity's yaw. Yaw
            // turns at most 6° per tick.
            float lacet = (float) (Mth.atan2(v.z, v.x) * Mth.RAD_TO_DEG) - 90f;
            this.setYRot(Mth.approachDegrees(this.getYRot(), lacet, 6));
        }
        this.yBodyRot = this.yHeadRot = this.getYRot();
        // Horizontal speed is floored at 0.1 so hovering does not give a steep pitch. Pitch is
        // scaled by 0.6 and limited to ±30°.
        this.setXRot((float) Mth.clamp(-Math.atan2(vy, Math.max(h, 0.1)) * Mth.RAD_TO_DEG * 0.6, -30, 30));
    }

    // --- événements & persistance ---

    @Override
    public void handleEntityEvent(byte id) {
        if (id == 4) {
            // Records the hit tick on the client. Other ids go to the parent class.
            coupTic = this.tickCount; // frappe vue côté client
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("RechargeSaisie", rechargeSaisie);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only the grab cooldown survives a reload. State and other timers restart from their
        // defaults.
        rechargeSaisie = tag.getInt("RechargeSaisie");
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // jamais en pleine saisie
        return proie() == null && distance > 176 * 176;
    }

    // --- sons ---

    protected net.minecraft.sounds.SoundEvent getAmbientSound() { return net.minecraft.sounds.SoundEvents.PHANTOM_AMBIENT; }
    protected net.minecraft.sounds.SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource d) { return net.minecraft.sounds.SoundEvents.PHANTOM_HURT; }
    protected net.minecraft.sounds.SoundEvent getDeathSound() { return net.minecraft.sounds.SoundEvents.PHANTOM_DEATH; }
    protected float getSoundVolume() { return 2.0F; }

    @Override
    public float getVoicePitch() { return 0.6F + this.random.nextFloat() * 0.15F; }

    public int getAmbientSoundInterval() { return 160; }

    /** Cast vers ServerLevel : à n'appeler que côté serveur. */
    public net.minecraft.server.level.ServerLevel serveur() {
        return (net.minecraft.server.level.ServerLevel) this.level();
    }
}
