package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Le <b>Nenupizard</b> : embuscadeur camouflé en nénuphar à la surface de l'acide.
 * Il bondit sur les joueurs qui s'approchent, les mord, puis fuit sous la surface.
 */
public class Nenupizard extends Monster implements GeoEntity {
    // ---------------------- États -----------------------------
    /** En fosse, camouflé en nénuphar. */
    public static final int AFFUT = 0;
    /** Frisson d'alerte — se fige un instant, puis bondira. */
    public static final int ALERTE = 1;
    /** En vol, bond vers la proie. */
    public static final int BOND = 2;
    /** Il fuit dans l'acide, sous la surface. */
    public static final int FUITE = 3;
    /** Il se déploie en nénuphar. */
    public static final int OUVRE = 4;
    /** Il se replie avant de changer de poste. */
    public static final int FERME = 5;
    /** Il nage vers un nouveau poste. */
    public static final int NAGE = 6;
    /** À terre, hors de l'acide : cherche à y retourner, mord ce qui s'approche. */
    public static final int TERRE = 7;

    /** Alerte. */
    public static final int ALERTE_DUREE = 16;
    /** Déploiement. */
    public static final int OUVRE_DUREE = 30;
    /** Repli. */
    public static final int FERME_DUREE = 12;
    /** Après un bond. */
    public static final int RECHARGE = 120;
    /** Recharge après une alerte annulée. */
    public static final int ANNULE = 40;

    /** Portée d'éveil. */
    public static final double PORTEE = 4.5;
    /** Portée d'éveil face à un joueur accroupi. */
    public static final double PORTEE_PRUDENT = 2.0;
    /** Portée maximale du bond. */
    public static final double PORTEE_BOND = 5.5;
    /** Profondeur sous la surface à l'affût. */
    public static final double IMMERSION = 0.32;
    /** Profondeur de nage en fuite. */
    public static final double PLONGEE = 0.85;
    /** Profondeur de nage normale. */
    public static final double A_LA_SURFACE = 0.5;
    /** Fuite. */
    public static final double VITESSE_FUITE = 0.3;
    /** Vitesse de nage normale. */
    public static final double VITESSE_NAGE = 0.16;
    /** Multiplicateur des dégâts reçus tant qu'il est déguisé (voir {@link #hurt}). */
    public static final float DEMASQUE = 1.5F;
    /** Durée de la lenteur infligée par la morsure (ticks). */
    public static final int LENTEUR_DUREE = 50;
    public static final int LENTEUR_NIVEAU = 1;
    /** Compteurs de statistiques. */
    public static int alertes;
    public static int annulees;
    public static int bonds;
    public static int morsures;
    public static int demasquages;
    public static int fuites;
    /**
     * Synced so the client side sees the state for animations, ambient silence and particles.
     */
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Nenupizard.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private Vec3 poste;
    @Nullable
    private Vec3 origine;
    @Nullable
    private LivingEntity proie;
    private Vec3 vol = Vec3.ZERO;
    private int minuterie;
    private int recharge;
    private int chercheAcide;
    private boolean mordu;
    public Nenupizard(EntityType<? extends Nenupizard> t, Level n) {
        super(t, n);
        xpReward = 8;
        // Ne se laisse arrêter ni par la lave ni par les blocs dangereux en cherchant un chemin.
        setPathfindingMalus(PathType.LAVA, 0F);
        setPathfindingMalus(PathType.DANGER_OTHER, 0F);
        setPathfindingMalus(PathType.DAMAGE_OTHER, 0F);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 18)
                .add(Attributes.MOVEMENT_SPEED, 0.18)
                .add(Attributes.ATTACK_DAMAGE, 5)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.FOLLOW_RANGE, 16)
                .add(Attributes.SAFE_FALL_DISTANCE, 6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, AFFUT);
    }

    public int etat() {
        return entityData.get(ETAT);
    }

    void etat(int e) {
        entityData.set(ETAT, e);
    }

    /** Vrai tant qu'il passe pour un nénuphar. */
    public boolean deguise() {
        int e = etat();
        // These are the disguised states: it stays silent and takes the bonus damage.
        return e == AFFUT || e == ALERTE || e == OUVRE || e == FERME;
    }

    @Nullable
    public Vec3 poste() {
        return poste;
    }

    @Nullable
    public LivingEntity proie() {
        return proie;
    }

    // Pas de buts vanille : tout le comportement passe par etatTick().
    @Override
    protected void registerGoals() {
    }

    public boolean dansAcide() {
        // A fluid check 0.1 above the feet also counts, catching the case where it sits right at
        // the surface.
        return isInFluidType(Acide.TYPE.value()) || Acide.acide(
                level().getFluidState(BlockPos.containing(getX(), getY() + 0.1, getZ())));
    }

    @Override
    public boolean isInvulnerableTo(DamageSource s) {
        // Immune to acid damage, which lets it live in the pools.
        return s.is(Acide.DEGATS) || super.isInvulnerableTo(s);
    }

    /** Insensible à la rongeure d'acide. */
    @Override
    public boolean canBeAffected(MobEffectInstance e) {
        return !e.getEffect().equals(EffetsS12.ACIDE_RONGE) && super.canBeAffected(e);
    }

    @Override
    public boolean canDrownInFluidType(FluidType t) {
        return t != Acide.TYPE.value() && super.canDrownInFluidType(t);
    }

    // Le courant d'acide ne le pousse pas.
    @Override
    public boolean isPushedByFluid(FluidType t) {
        return t != Acide.TYPE.value() && super.isPushedByFluid(t);
    }

    // ---------------------- Le bassin -------------------------

    /**
     * Altitude de la surface d'acide à cette case ou juste dessous ; remonte la
     * colonne d'acide sur 8 blocs au plus.
     *
     * @return l'altitude de la surface, ou NaN si aucun acide.
     */
    public static double surface(LevelReader n, BlockPos p) {
        // Only this cell and the one directly below are tried as a start. Anything deeper returns
        // NaN.
        BlockPos q = p;
        if (!Acide.acide(n.getFluidState(q))) {
            q = q.below();
            if (!Acide.acide(n.getFluidState(q))) return Double.NaN;
        }
        int i = 0;
        // The climb stops after 8 blocks, so a taller column reports a surface below its real top.
        while (i < 8 && Acide.acide(n.getFluidState(q.above()))) {
            q = q.above();
            i++;
        }
        FluidState f = n.getFluidState(q);
        // Surface = top acid block's Y plus that fluid's height in the block.
        return q.getY() + f.getHeight(n, q);
    }

    /** L'embuscade se prépare dans un vrai bassin : case libre sur acide, assez grand. */
    public static boolean bassin(LevelReader n, BlockPos p) {
        // The centre must be a free acid source with acid under it as well, so a one-block-deep
        // sheet does not qualify.
        if (!libreSurAcide(n, p) || !Acide.acide(n.getFluidState(p.below()))) return false;
        int k = 0;
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -3; dz <= 3; dz++)
                if (libreSurAcide(n, p.offset(dx, 0, dz))) k++;
        // At least 30 of the 49 cells in the 7x7 square, centre included, must be free acid
        // sources.
        return k >= 30;
    }

    /** Source d'acide avec l'air libre juste au-dessus. */
    public static boolean libreSurAcide(LevelReader n, BlockPos p) {
        FluidState f = n.getFluidState(p);
        BlockPos h = p.above();
        // Flowing acid does not count; only a source with a fluid-free, collision-free cell above
        // it does.
        return Acide.acide(f) && f.isSource()
                && n.getFluidState(h).isEmpty()
                && n.getBlockState(h).getCollisionShape(n, h).isEmpty();
    }

    // ---------------------- Cerveau ---------------------------

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        etatTick();
    }

    public void etatTick() {
        if (recharge > 0) recharge--;
        boolean acide = dansAcide();
        int e = etat();
        // Outside acid, every state except BOND (airborne on purpose) falls back to TERRE. This is
        // also how a state reloaded as AFFUT on dry land corrects itself on the next tick.
        if (!acide && e != BOND && e != TERRE) {
            etat(TERRE);
            e = TERRE;
        }
        switch (e) {
            case AFFUT -> {
                tenir(IMMERSION, 0);
                if (poste == null) poste = position();
                // Detection runs one tick in three. Adding getId() spreads several of these mobs
                // over different ticks.
                if (recharge == 0 && (tickCount + getId()) % 3 == 0) {
                    LivingEntity p = detecter();
                    if (p != null) {
                        alerter(p);
                        return;
                    }
                }
                // Change parfois de poste.
                if (random.nextInt(1800) == 0) replier();
            }
            case ALERTE -> {
                // Figé, tourné vers la proie.
                tenir(IMMERSION, 0);
                LivingEntity p = proie;
                if (p != null && p.isAlive()) tournerVers(p.position(), 25);
                if (level() instanceof ServerLevel n && tickCount % 2 == 0) {
                    // Bulles et éclaboussures trahissent l'alerte.
                    double r = 0.7 + random.nextDouble() * 0.4;
                    double a = random.nextDouble() * Math.PI * 2;
                    n.sendParticles(ParticleTypes.BUBBLE_POP, getX() + Math.cos(a) * r, getY() + IMMERSION + 0.05,
                            getZ() + Math.sin(a) * r, 2, 0.1, 0.02, 0.1, 0.01);
                    n.sendParticles(ParticleTypes.SPLASH, getX(), getY() + IMMERSION + 0.1, getZ(), 3, 0.5, 0.05, 0.5,
                            0);
                }
                // When the alert ends, the prey is checked again, since it may have died, changed
                // game mode or moved away during the 16 ticks. Both cancel paths apply the same
                // ANNULE cooldown.
                if (--minuterie <= 0) {
                    // Being in range but out of sight also cancels, rather than leaping blind.
                    if (p != null && proieValide(p) && distanceTo(p) <= PORTEE_BOND) {
                        if (hasLineOfSight(p)) bondir(p);
                        else {
                            // La proie est à portée mais hors de vue.
                            annulees++;
                            proie = null;
                            recharge = ANNULE;
                            etat(AFFUT);
                        }
                        return;
                    }
                    // La proie a filé : il attend un peu (recharge) avant de guetter de nouveau.
                    annulees++;
                    proie = null;
                    recharge = ANNULE;
                    etat(AFFUT);
                }
            }
            case BOND -> voler();
            case FUITE, NAGE -> nager(e == FUITE);
            case OUVRE -> {
                tenir(IMMERSION, 0);
                if (--minuterie <= 0) {
                    etat(AFFUT);
                    poste = position();
                }
            }
            case FERME -> {
                tenir(IMMERSION, 0);
                if (--minuterie <= 0) {
                    poste = cachette(6, 14);
                    etat(NAGE);
                    minuterie = 240;
                }
            }
            default -> aTerre();
        }
    }

    public static boolean proieValide(LivingEntity p) {
        return p.isAlive() && p instanceof Player j
                && !j.isCreative() && !j.isSpectator();
    }

    /** Portée d'éveil, réduite pour un joueur accroupi ou peu visible. */
    public double portee(LivingEntity p) {
        double r = p.isSteppingCarefully() ? PORTEE_PRUDENT : PORTEE;
        // Wake range example: a standing, fully visible player gives 4.5. A sneaking one gives
        // 2.0. The visibility factor is floored at 0.2, so the smallest range is 2.0 * 0.2 = 0.4.
        return r * Mth.clamp(p.getVisibilityPercent(this), 0.2, 1.0);
    }

    @Nullable
    public LivingEntity detecter() {
        LivingEntity m = null;
        double best = Double.MAX_VALUE;
        // The search box is wider than any wake range. repere() does the real filtering: range,
        // height from -1.5 to +4 and line of sight.
        for (Player p : level().getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(PORTEE_BOND, 4, PORTEE_BOND))) {
            double d = distanceTo(p);
            if (d < best && repere(p)) {
                best = d;
                m = p;
            }
        }
        return m;
    }

    /** Proie valide, à hauteur raisonnable, en portée d'éveil et en vue. */
    public boolean repere(LivingEntity p) {
        return proieValide(p) && p.level() == level()
                && p.getY() >= getY() - 1.5 && p.getY() <= getY() + 4.0
                && distanceTo(p) <= portee(p) && hasLineOfSight(p);
    }

    // ---------------------- Le bond ---------------------------

    /** Repère une proie : alerte avant le bond. */
    public void alerter(LivingEntity p) {
        proie = p;
        etat(ALERTE);
        minuterie = ALERTE_DUREE;
        alertes++;
        playSound(FauneS12.NENU_FRISSON.get(), 1, 0.9f + random.nextFloat() * 0.2f);
    }

    /**
     * Bond balistique vers la proie ; après une morsure il repart vers son point
     * de départ.
     */
    public void bondir(LivingEntity p) {
        proie = p;
        origine = position();
        // It aims 0.3 above the prey's feet.
        Vec3 c = p.position().add(0, 0.3, 0);
        vol = Leopacide.lancement(position(), c);
        mordu = false;
        minuterie = 0;
        etat(BOND);
        bonds++;
        tournerVers(c, 360);
        // Clears the ground flag left from before take-off.
        setOnGround(false);
        level().playSound(null, blockPosition(), FauneS12.NENU_BOND.get(),
                SoundSource.HOSTILE, 1, 1);
    }

    private void voler() {
        minuterie++;
        getNavigation().stop();
        // The leap velocity is forced every tick, so normal movement never steers the flight.
        // Navigation is stopped so pathing cannot fight it.
        setDeltaMovement(vol);
        hasImpulse = true;
        // Vanilla-style air drag and gravity, applied after this tick's move: horizontal speed
        // keeps 91% per tick and vertical loses 0.08 then 2%. For example, a vertical speed of 0.5
        // becomes (0.5 - 0.08) * 0.98 = 0.4116 on the next tick.
        vol = new Vec3(vol.x * 0.91, (vol.y - 0.08) * 0.98, vol.z * 0.91);

        LivingEntity p = proie;
        // mordu limits each leap to one bite attempt, even if the hitboxes overlap for several
        // ticks.
        if (!mordu && p != null && p.isAlive()
                && getBoundingBox().inflate(0.35).intersects(p.getBoundingBox())) {
            mordu = true;
            // Only a bite that lands sends it back on a new arc toward its take-off point. A miss
            // keeps the original trajectory.
            if (doHurtTarget(p) && origine != null)
                vol = Leopacide.lancement(position(), origine);
        }
        // The minuterie > 3 guard keeps the leap from ending on its first ticks, while it is still
        // touching ground or acid. Falling back into acid (vy < 0) or landing ends it, and 50
        // ticks is a hard cap.
        if ((minuterie > 3 && (onGround() || (dansAcide() && vol.y < 0)))
                || minuterie > 50) {
            proie = null;
            recharge = RECHARGE;
            // Fall damage from the leap is cancelled on landing.
            fallDistance = 0;
            if (dansAcide()) fuir();
            else {
                // Retombé hors de l'acide : à terre, il cherchera à y retourner.
                etat(TERRE);
                chercheAcide = 0;
            }
        }
    }

    /** Morsure réussie : animation, son et lenteur. */
    @Override
    public boolean doHurtTarget(Entity cible) {
        // This override is also used by the land bite, so it slows the target as well.
        boolean ok = super.doHurtTarget(cible);
        if (ok) {
            triggerAnim("principal", "morsure");
            playSound(FauneS12.NENU_MORSURE.get(), 1, 1);
            if (cible instanceof LivingEntity l) mordre(l);
        }
        return ok;
    }

    /** La morsure ralentit la cible. */
    public void mordre(LivingEntity l) {
        morsures++;
        l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN,
                LENTEUR_DUREE, LENTEUR_NIVEAU), this);
    }

    // ---------------------- La fuite --------------------------

    public void fuir() {
        fuites++;
        proie = null;
        poste = cachette(7, 16);
        etat(FUITE);
        minuterie = 200;
        playSound(FauneS12.NENU_PLONGE.get(), 0.8f, 1);
    }

    public void replier() {
        etat(FERME);
        minuterie = FERME_DUREE;
    }

    private void nager(boolean fuite) {
        Vec3 c = poste;
        if (c == null) {
            deployer();
            return;
        }
        double sy = surface(level(), blockPosition());
        // With no acid found, no velocity is set and the timer does not tick this time.
        if (Double.isNaN(sy)) return;
        Vec3 d = new Vec3(c.x - getX(), 0, c.z - getZ());
        double l = d.length();
        double v = fuite ? VITESSE_FUITE : VITESSE_NAGE;
        // Each step is min(speed, distance), so it never overshoots. With 5 blocks left at 0.16 it
        // moves 0.16; with 0.1 left it moves 0.1. The 1e-4 check avoids dividing by zero.
        Vec3 u = l < 1e-4 ? Vec3.ZERO : d.scale(Math.min(v, l) / l);
        double cible = sy - (fuite ? PLONGEE : A_LA_SURFACE) - getY();
        // The vertical speed pulls toward the target depth at 40% of the gap, capped at ±0.12. A
        // gap of 0.5 gives 0.2, clamped to 0.12.
        double vy = Mth.clamp(cible * 0.4, -0.12, 0.12);
        // Bloqué contre un obstacle : il remonte.
        if (horizontalCollision) vy = Math.max(vy, 0.05);
        setDeltaMovement(u.x, vy, u.z);
        if (l > 0.2) tournerVers(c, 15);
        if (fuite && level() instanceof ServerLevel n && tickCount % 4 == 0)
            n.sendParticles(ParticleTypes.BUBBLE, getX(), getY() + 0.2, getZ(), 2,
                    0.2, 0.1, 0.2, 0.02);
        // It settles when within 0.8 blocks of the post or when the timer runs out (200 ticks
        // fleeing, 240 swimming).
        if (l < 0.8 || --minuterie <= 0) deployer();
    }

    public void deployer() {
        poste = position();
        etat(OUVRE);
        minuterie = OUVRE_DUREE;
        playSound(FauneS12.NENU_DEPLOIE.get(), 0.6f, 1);
    }

    /** Flotte à la profondeur voulue en restant près de son poste, avec une dérive optionnelle. */
    private void tenir(double prof, double derive) {
        getNavigation().stop();
        double sy = surface(level(), blockPosition());
        if (Double.isNaN(sy)) return;
        double vx = 0, vz = 0;
        if (poste != null) {
            // It is drawn back toward its post at 20% of the offset, capped at 0.05 per tick on
            // each axis. Depth uses a 0.5 gain capped at ±0.1.
            vx = Mth.clamp((poste.x - getX()) * 0.2, -0.05, 0.05);
            vz = Mth.clamp((poste.z - getZ()) * 0.2, -0.05, 0.05);
        }
        double vy = Mth.clamp((sy - prof - getY()) * 0.5, -0.1, 0.1);
        setDeltaMovement(vx + derive, vy, vz);
    }

    /**
     * Tire au hasard une case de bassin entre dmin et dmax, joignable par la surface.
     * 24 essais, sinon il reste sur place.
     */
    public Vec3 cachette(double dmin, double dmax) {
        BlockPos ici = blockPosition();
        double sy = surface(level(), ici);
        if (Double.isNaN(sy)) return position();
        // The -0.01 keeps an exactly whole surface height in the block below. For example, sy =
        // 64.0 gives y = 63, the acid block itself, not the air above it.
        int y = Mth.floor(sy - 0.01);
        for (int essai = 0; essai < 24; essai++) {
            double a = random.nextDouble() * Math.PI * 2;
            double r = dmin + random.nextDouble() * (dmax - dmin);
            double x = getX() + Math.cos(a) * r;
            double z = getZ() + Math.sin(a) * r;
            BlockPos p = BlockPos.containing(x, y, z);
            // A target is kept only if it is a valid bassin and the straight line to it stays on
            // free acid.
            if (bassin(level(), p) && trajet(ici.getX() + 0.5, ici.getZ() + 0.5, x, z, y))
                return new Vec3(p.getX() + 0.5, getY(), p.getZ() + 0.5);
        }
        return position();
    }

    private boolean trajet(double x0, double z0, double x1, double z1, int y) {
        double l = Math.hypot(x1 - x0, z1 - z0);
        // The path is sampled every 0.8 blocks at surface level.
        for (double s = 0; s <= l; s += 0.8) {
            BlockPos p = BlockPos.containing(x0 + (x1 - x0) * s / l, y, z0 + (z1 - z0) * s / l);
            if (!libreSurAcide(level(), p)) return false;
        }
        return true;
    }

    private void tournerVers(Vec3 c, float pas) {
        // atan2 gives 0° along +X, while Minecraft yaw 0 faces +Z, hence the -90. A target due +X
        // gives yaw -90.
        float lacet = (float) (Mth.atan2(c.z - getZ(), c.x - getX()) * (180F / (float) Math.PI)) - 90;
        setYRot(Mth.approachDegrees(getYRot(), lacet, pas));
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    // ---------------------- À terre ---------------------------

    /**
     * Hors de l'acide : il mord le joueur qui le serre de près et cherche la surface
     * d'acide la plus proche, sinon erre au hasard.
     */
    private void aTerre() {
        if (dansAcide()) {
            fuir();
            return;
        }
        // Un joueur tout près : morsure directe.
        Player p = level().getNearestPlayer(this, 2);
        // getNearestPlayer already limits to 2 blocks. The squared test (< 2.2, about 1.48 blocks)
        // is the actual bite reach, and recharge = 30 spaces the land bites.
        if (p != null && proieValide(p) && recharge == 0 && distanceToSqr(p) < 2.2) {
            tournerVers(p.position(), 40);
            doHurtTarget(p);
            recharge = 30;
        }
        // The acid search runs only every 20 ticks, because acideProche scans 25x25x7 = 4375 cells
        // at r = 12.
        if (--chercheAcide <= 0) {
            chercheAcide = 20;
            BlockPos b = acideProche(12);
            if (b != null)
                getNavigation().moveTo(b.getX() + 0.5, b.getY() + 0.5, b.getZ() + 0.5, 1.2);
            else if (getNavigation().isDone() && random.nextInt(4) == 0)
                // Rien à portée : errance au hasard.
                getNavigation().moveTo(getX() + random.nextInt(11) - 5,
                        getY(), getZ() + random.nextInt(11) - 5, 0.8);
        }
    }

    /** La surface d'acide libre la plus proche. */
    @Nullable
    public BlockPos acideProche(int r) {
        BlockPos o = blockPosition();
        BlockPos m = null;
        double best = Double.MAX_VALUE;
        for (int dy = -4; dy <= 2; dy++)
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    int d2 = dx * dx + dz * dz + dy * dy;
                    // Cells no closer than the current best are skipped before any block lookup.
                    // On ties the first one found wins, scanning lower layers first.
                    if (d2 >= best) continue;
                    BlockPos q = o.offset(dx, dy, dz);
                    if (libreSurAcide(level(), q)) {
                        best = d2;
                        m = q;
                    }
                }
        return m;
    }

    // ---------------------- Dégâts, mort ----------------------

    @Override
    public boolean hurt(DamageSource s, float n) {
        // The surprise bonus applies only while disguised, and never to damage it is immune to or
        // that bypasses invulnerability. With DEMASQUE, a 6 damage hit becomes 9.
        boolean surpris = deguise() && !s.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                && !isInvulnerableTo(s);
        if (surpris) n *= DEMASQUE;
        boolean ok = super.hurt(s, n);
        // Only when the hit landed, on the server, and it survived. A hit while in acid, outside a
        // leap, makes it dive and flee, so a hit taken mid-leap does not cut the leap short.
        if (ok && !level().isClientSide && isAlive()) {
            if (surpris) {
                demasquages++;
                if (s.getEntity() instanceof ServerPlayer j)
                    j.displayClientMessage(Component.translatable(
                            "message.fentetia_hole.nenupizard.demasque"), true);
            }
            // Blessé dans l'acide hors d'un bond : il plonge et fuit.
            if (dansAcide() && etat() != BOND) fuir();
        }
        return ok;
    }

    /** Posé à la surface de l'acide s'il y en a, sinon à terre. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor n, DifficultyInstance d,
            MobSpawnType r, @Nullable SpawnGroupData g) {
        SpawnGroupData s = super.finalizeSpawn(n, d, r, g);
        double sy = surface(n, blockPosition());
        if (!Double.isNaN(sy)) {
            // Placed at the same depth AFFUT holds, so it spawns already in disguise.
            setPos(getX(), sy - IMMERSION, getZ());
            poste = position();
            etat(AFFUT);
        } else {
            etat(TERRE);
        }
        return s;
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        // Despawns beyond 48 blocks; the distance is compared squared.
        return d > 48 * 48;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        if (poste != null) {
            t.putDouble("PosteX", poste.x);
            t.putDouble("PosteY", poste.y);
            t.putDouble("PosteZ", poste.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        // Only the post is saved. Prey, take-off point, timers and state are lost, and loading
        // always restarts at AFFUT.
        if (t.contains("PosteX"))
            poste = new Vec3(t.getDouble("PosteX"), t.getDouble("PosteY"), t.getDouble("PosteZ"));
        // L'état n'est pas sauvegardé : il repart à l'affût.
        etat(AFFUT);
    }

    // ---------------------- Son -------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        // Silencieux tant qu'il est déguisé.
        return deguise() ? null : FauneS12.NENU_AMBIANT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return FauneS12.NENU_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FauneS12.NENU_MORT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 200;
    }

    @Override
    public boolean causeFallDamage(float dist, float mult, DamageSource src) {
        // Fall damage is halved, on top of the 6-block safe fall distance.
        return super.causeFallDamage(dist, mult * 0.5f, src);
    }

    // ---------------------- Boucle ----------------------------

    @Override
    public void aiStep() {
        super.aiStep();
        // Côté client : bulles éparses autour du nénuphar à l'affût.
        if (level().isClientSide && etat() == AFFUT && random.nextInt(90) == 0) {
            double a = random.nextDouble() * Math.PI * 2;
            level().addParticle(ParticleTypes.BUBBLE_POP,
                    getX() + Math.cos(a) * 0.9, getY() + IMMERSION + 0.02,
                    getZ() + Math.sin(a) * 0.9, 0, 0.01, 0);
        }
    }

    // ---------------------- Animations ------------------------

    private static final RawAnimation CAMO = RawAnimation.begin().thenLoop("animation.nenupizard.camouflage");
    private static final RawAnimation OPEN = RawAnimation.begin()
            .thenPlay("animation.nenupizard.open")
            .thenLoop("animation.nenupizard.camouflage");
    private static final RawAnimation CLOSE = RawAnimation.begin()
            .thenPlay("animation.nenupizard.close")
            .thenLoop("animation.nenupizard.swim");
    private static final RawAnimation ALERT = RawAnimation.begin().thenLoop("animation.nenupizard.alert");
    private static final RawAnimation LEAP = RawAnimation.begin()
            .thenPlayAndHold("animation.nenupizard.leap");
    private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("animation.nenupizard.swim");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.nenupizard.walk");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.nenupizard.idle");
    private static final RawAnimation DEATH = RawAnimation.begin()
            .thenPlayAndHold("animation.nenupizard.death");

    /** Noms des animations du modèle. */
    public static final String[] ANIMATIONS = {"camouflage", "open", "close", "alert", "leap",
            "swim", "walk", "idle", "death", "bite"};

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        // The death animation overrides every state. Other changes blend over 4 ticks.
        AnimationController<Nenupizard> c = new AnimationController<>(this, "principal", 4, st -> {
            if (isDeadOrDying()) return st.setAndContinue(DEATH);
            return switch (etat()) {
                case AFFUT -> st.setAndContinue(CAMO);
                case OUVRE -> st.setAndContinue(OPEN);
                case FERME -> st.setAndContinue(CLOSE);
                case ALERTE -> st.setAndContinue(ALERT);
                case BOND -> st.setAndContinue(LEAP);
                case FUITE, NAGE -> st.setAndContinue(SWIM);
                default -> st.setAndContinue(st.isMoving() ? WALK : IDLE);
            };
        });
        // "morsure" on controller "principal" must match the triggerAnim call in doHurtTarget.
        c.triggerableAnim("morsure", RawAnimation.begin().thenPlay("animation.nenupizard.bite"));
        r.add(c);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
