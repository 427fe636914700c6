package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * LÉOPACIDE — prédateur de l'Acide qui bondit par-dessus les gouffres vers une place
 * d'atterrissage solide.
 * <ul>
 *   <li>Saut de {@link #SAUT_MIN} à {@link #SAUT_MAX} blocs, seulement si un atterrissage
 *       posable existe (sinon le goal ne se déclenche pas).</li>
 *   <li>Dans l'Acide : nage vers la cible ou le prochain nœud du chemin ; immunisé contre
 *       ses dégâts et son effet.</li>
 *   <li>30 PV, 6 dégâts ; MORSURE = 5 s d'Acide rongeur.</li>
 *   <li>État du saut synchronisé ({@link SautGouffre}), qui pilote l'animation Geckolib.</li>
 * </ul>
 */
public class Leopacide extends Monster implements GeoEntity
{
    // ---- État AI (sync client : pilote l'animation du saut) ----
    public static final int REPOS = 0;        // loco au sol normale
    public static final int PREPARE = 1;      // préparation du saut (regard bloqué, `leap_prepare`)
    public static final int VOL = 2;          // trajectoire balistique
    public static final int ATTERRIT = 3;     // impact (`leap_land`)

    public static final int PREPARATION = 8;         // ~0.4 s avant le décollage
    public static final int ATTERRISSAGE = 9;        // ~0.45 s d'anim `leap_land`
    public static final int RECHARGE = 40;           // 2 s entre deux bonds

    public static final double SAUT_MIN = 5;         // distance minimale d'atterrissage
    public static final double SAUT_MAX = 16;        // distance maximale d'atterrissage
    public static final double VIDE = 4;             // profondeur de vide sondée sous un point
    public static final double NAGE = 0.45;          // vitesse de nage (b/t)
    public static final int MORSURE_DUREE = 5 * 20;  // 5 s d'Acide
    public static final int MORSURE_NIVEAU = 1;      // amplificateur 1 (niveau 2)

    /** Bonds effectués (compteur de bilan). */
    public static int bonds = 0;

    /**
     * Synced so the client animation sees the leap state. Values 0 to 3 must stay in step with the
     * switches in tick and registerControllers.
     */
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Leopacide.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public Leopacide(EntityType<? extends Leopacide> t, Level level)
    {
        super(t, level);
        this.xpReward = 10;
        // Lave et dangers sans malus de pathfinding.
        this.setPathfindingMalus(PathType.LAVA, 0f);
        this.setPathfindingMalus(PathType.DANGER_OTHER, 0f);
        this.setPathfindingMalus(PathType.DAMAGE_OTHER, 0f);
        this.getNavigation().setCanFloat(true);
    }

    public static AttributeSupplier.Builder attributs()
    {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.STEP_HEIGHT, 1.0)                // franchit les marches d'1 bloc
                .add(Attributes.SAFE_FALL_DISTANCE, 10.0);       // chute sans dégâts jusqu'à 10 blocs
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b)
    {
        super.defineSynchedData(b);
        b.define(ETAT, REPOS);
    }

    public int etat() { return entityData.get(ETAT); }
    /**
     * Package-private: only the leap goal writes the state, on the server.
     */
    void etat(int s) { entityData.set(ETAT, s); }

    @Override
    protected void registerGoals()
    {
        this.goalSelector.addGoal(1, new SautGouffre(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.35, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // ---- Acide : chez lui ----

    public boolean dansAcide() { return this.isInFluidType(Acide.TYPE.value()); }

    @Override
    public boolean isInvulnerableTo(net.minecraft.world.damagesource.DamageSource source)
    {
        return source.is(Acide.DEGATS) || super.isInvulnerableTo(source);
    }

    @Override
    public boolean canBeAffected(net.minecraft.world.effect.MobEffectInstance e)
    {
        // chez lui dans l'Acide : il ne s'y ronge pas lui-même
        return !e.getEffect().equals(EffetsS12.ACIDE_RONGE) && super.canBeAffected(e);
    }

    // ---- Acide : ni noyade ni poussée du fluide ----

    @Override
    public boolean canDrownInFluidType(net.neoforged.neoforge.fluids.FluidType type)
    {
        return type != Acide.TYPE.value() && super.canDrownInFluidType(type);
    }

    @Override
    public boolean isPushedByFluid(net.neoforged.neoforge.fluids.FluidType type)
    {
        return type != Acide.TYPE.value() && super.isPushedByFluid(type);
    }

    @Override
    public boolean canStandOnFluid(net.minecraft.world.level.material.FluidState fluide)
    {
        return false;   // pas de surf SUR l'Acide : on y nage
    }

    // ---- Locomotion : sol de base, nage dans l'Acide ----

    @Override
    public void aiStep()
    {
        super.aiStep();
        // Server only, and skipped during a leap so swimming never overrides the ballistic path.
        if (this.level().isClientSide || !dansAcide() || etat() == VOL) return;

        // Dans l'Acide : on chasse la cible ou le prochain nœud du path en NAGE.
        net.minecraft.world.phys.Vec3 cible = null;
        LivingEntity cib = this.getTarget();
        if (cib != null && cib.isAlive())
            cible = cib.position().add(0, 0.4, 0);
        else
        {
            net.minecraft.world.level.pathfinder.Path p = this.getNavigation().getPath();
            if (p != null && !p.isDone())
                cible = net.minecraft.world.phys.Vec3.atBottomCenterOf(p.getNextNodePos()).add(0, 0.4, 0);
        }
        net.minecraft.world.phys.Vec3 dv = this.getDeltaMovement();
        if (cible == null)
        {
            // au repos : immergé, il remonte doucement
            if (this.getFluidTypeHeight(Acide.TYPE.value()) > 0.8)
                this.setDeltaMovement(dv.x * 0.9, Math.min(dv.y + 0.04, 0.12), dv.z * 0.9);
            return;
        }
        net.minecraft.world.phys.Vec3 aller = cible.subtract(this.position());
        // Within 0.2 blocks of the goal there is no steering, which also avoids normalizing a
        // near-zero vector.
        if (aller.lengthSqr() < 0.04) return;
        aller = aller.normalize().scale(NAGE);
        double ay = aller.y * 0.6;
        // Against a wall the vertical aim is forced to 0.42 so it climbs out.
        if (this.horizontalCollision) ay = 0.42;   // contre une paroi : on remonte
        // The push adds NAGE twice (0.45 × 0.45 ≈ 0.20 per tick) on top of 55% of the previous
        // speed. That settles at 0.20 / (1 − 0.55) = 0.45 blocks per tick, so NAGE is the steady
        // swim speed. Vertical speed keeps half the old value and adds half of ay, so it settles
        // at ay.
        this.setDeltaMovement(dv.x * 0.55 + aller.x * NAGE,
                dv.y * 0.5 + ay * 0.5,
                dv.z * 0.55 + aller.z * NAGE);
        // il regarde où il nage (sans le snap saccadé du LookControl vanilla)
        this.setYRot(Mth.approachDegrees(this.getYRot(),
                (float) (Mth.atan2(aller.z, aller.x) * Mth.RAD_TO_DEG) - 90, 20));
        // Head yaw turns at most 20° per tick toward the swim direction, atan2 − 90 giving
        // Minecraft yaw. The body follows it.
        this.yBodyRot = this.getYRot();
    }

    // ---- Dégâts de chute ----

    @Override
    public boolean causeFallDamage(float hauteur, float mult, net.minecraft.world.damagesource.DamageSource source)
    {
        // musculature de sauteur : tomber fait moitié moins mal
        return super.causeFallDamage(hauteur, mult * 0.5f, source);
    }

    // ---- Attaque = morsure acide (avec son) ----

    @Override
    public boolean doHurtTarget(net.minecraft.world.entity.Entity cible)
    {
        boolean touche = super.doHurtTarget(cible);     // vanilla : dégâts, knockback
        if (touche)
        {
            // "principal" and "morsure" must match the controller and triggerable animation names
            // in registerControllers.
            this.triggerAnim("principal", "morsure");
            this.playSound(FauneS12.LEO_MORSURE.get(), 1f, 1f);
            if (cible instanceof LivingEntity l) mordre(l);
        }
        return touche;
    }

    /** La morsure injecte l'Acide ; un effet en cours allonge la durée (jusqu'à {@link #MORSURE_DUREE} de plus). */
    public void mordre(LivingEntity cible)
    {
        var d = cible.getEffect(EffetsS12.ACIDE_RONGE);
        // Remaining acid time carries over up to MORSURE_DUREE, so the duration runs from 100 to
        // 200 ticks. With 60 ticks left, the new effect lasts 160.
        int durée = MORSURE_DUREE + (d == null ? 0 : Math.min(d.getDuration(), MORSURE_DUREE));
        cible.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, durée, MORSURE_NIVEAU), this);
    }

    // ---- Sons ----

    @Override
    protected SoundEvent getAmbientSound() { return FauneS12.LEO_AMBIANT.get(); }

    @Override
    protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource source)
    {
        return FauneS12.LEO_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() { return FauneS12.LEO_MORT.get(); }

    // ---- Physique de saut ----

    /** Place saine pour l'atterrissage : plancher solide, deux cases d'air, sans fluide. */
    static boolean posable(Level level, BlockPos pos)
    {
        // Landing needs a sturdy top face below and two collision-free blocks for the body, with
        // no fluid in either.
        BlockState sous = level.getBlockState(pos.below());
        return sous.isFaceSturdy(level, pos.below(), Direction.UP)
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                // jamais atterrir dans un fluide
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty();
    }

    /** Vrai si, sous le point, aucun bloc solide n'apparaît sur {@value #VIDE} blocs,
        ou si l'on rencontre de l'Acide avant un bloc solide. */
    static boolean vide(Level level, double x, double y, double z)
    {
        BlockPos p0 = BlockPos.containing(x, y, z);
        // VIDE is compared as a double, so depths 0 to 4 are probed: five blocks.
        for (int i = 0; i <= VIDE; i++)
        {
            BlockPos p = p0.below(i);
            // Acid counts as void even with ground beneath it, so acid pools are leapt over.
            if (Acide.acide(level.getFluidState(p))) return true;                          // au-dessus d'une lame d'Acide
            if (!level.getBlockState(p).getCollisionShape(level, p).isEmpty()) return false;
        }
        return true;
    }

    /**
     * Choisit l'atterrissage d'un saut vers la cible, ou NULL si rien d'accessible :
     * un gouffre doit commencer à 3 blocs au plus sur la ligne de mire, puis une place
     * posable au-delà (entre {@link #SAUT_MIN} et {@link #SAUT_MAX} blocs), dans une
     * fenêtre de dénivelé de −6 à +4 blocs.
     */
    @Nullable
    public static Vec3 atterrissage(Leopacide e, Vec3 cible)
    {
        Level level = e.level();
        Vec3 pieds = e.position();
        Vec3 dir = new Vec3(cible.x - pieds.x, 0, cible.z - pieds.z);
        double l = dir.length();
        // Targets closer than 4 blocks never give a leap.
        if (l < SAUT_MIN - 1) return null;
        dir = dir.scale(1 / l);

        boolean pompe = false;
        double toitGouffre = -1;
        // Samples every half block along the line, starting 1 block out. pieds.y − 0.5 probes the
        // layer the entity stands on, so ground at foot level ends the probe at once.
        for (double d = 1; d <= Math.min(l, SAUT_MAX); d += 0.5)
        {
            double x = pieds.x + dir.x * d, z = pieds.z + dir.z * d;
            // premier point du trajet au-dessus du vide
            if (vide(level, x, pieds.y - 0.5, z))
            {
                pompe = true;
                if (toitGouffre < 0) toitGouffre = d;
                break;
            }
        }
        // Leaps only when the edge starts within 3 blocks; a farther chasm gives null.
        if (!pompe || toitGouffre > 3) return null;   // pas de gouffre, ou bord trop loin

        // Place posable au-delà du bord, à une hauteur proche du dénivelé visé (alternance haut/bas).
        int dy = Mth.clamp(Mth.floor(cible.y - pieds.y), -6, 4);
        // Landing must be at least SAUT_MIN away and at least 1.5 blocks past the first void
        // point. The search may go one block beyond the target but never beyond SAUT_MAX.
        double minDist = Math.max(SAUT_MIN, toitGouffre + 1.5);
        for (double d = minDist; d <= Math.min(l + 1, SAUT_MAX); d += 0.5)
        {
            double x = pieds.x + dir.x * d, z = pieds.z + dir.z * d;
            for (int k = 0; k <= 10; k++)
            {
                // Height offsets around dy alternate 0, −1, +1, −2, +2 … −5, +5, lower first. With
                // the target 3 below, rows −3, −4, −2, −5, −1, −6, 0, 1, 2 are tried; −7 and −8
                // fall outside the window.
                int y = Mth.floor(pieds.y) + dy + ((k & 1) == 0 ? k / 2 : -(k + 1) / 2);
                // Absolute window relative to the feet, from 6 below to 4 above, whatever dy is.
                if (y > Mth.floor(pieds.y) + 4 || y < Mth.floor(pieds.y) - 6) continue;
                BlockPos p = BlockPos.containing(x, y, z);
                if (posable(level, p) && !vide(level, x, (double) y + 0.1, z))
                    return new Vec3(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
            }
        }
        return null;
    }

    /**
     * Vitesse de lancement (par intégration de la physique discrète de la gravité) :
     * horizontale d'après la traînée de 0.91 par tick, verticale choisie pour arriver
     * 0.6 au-dessus de la cible en t ticks.
     */
    public static Vec3 lancement(Vec3 pieds, Vec3 cible)
    {
        Vec3 h = new Vec3(cible.x - pieds.x, 0, cible.z - pieds.z);
        double lh = h.length();
        // Flight lasts about one tick per 0.75 blocks, kept between 8 and 26 ticks. For 10 blocks:
        // t = 13, facteurH ≈ 7.85, vh ≈ 10 × 1.06 / 7.85 ≈ 1.35 blocks per tick, under the 1.6
        // cap.
        int t = Mth.clamp((int) Math.round(lh / 0.75), 8, 26);
        // Sum of 0.91^i for i below t: the horizontal distance covered in t ticks per unit of
        // starting speed.
        double facteurH = (1 - Math.pow(0.91, t)) / (1 - 0.91);
        double vh = Math.min(lh * 1.06 / facteurH, 1.6);
        // Aims 0.6 above the landing block so the feet clear its edge.
        double dy0 = cible.y - pieds.y + 0.6;

        // quel vy0 donne ce dénivelé en t ticks ? (montée monotone → dichotomie)
        double bas = -1, haut = 2;
        // Bisection on the starting vertical speed between −1 and 2. Height after t ticks grows
        // with that speed, so 40 halvings shrink the range below 3e-12. An unreachable dy0 pins
        // the result to a bound, and the return caps it at 1.4.
        for (int it = 0; it < 40; it++)
        {
            double m = (bas + haut) / 2, y = 0, vy = m;
            // Each tick moves first, then subtracts 0.08 of gravity, then keeps 98% of the speed.
            for (int i = 0; i < t; i++) { y += vy; vy = (vy - 0.08) * 0.98; }
            if (y < dy0) bas = m; else haut = m;
        }
        // Guards the zero-length case. Otherwise the horizontal speed points along h with length
        // vh.
        Vec3 u = lh < 1e-4 ? Vec3.ZERO : h.scale(vh / lh);
        return new Vec3(u.x, Math.min((bas + haut) / 2, 1.4), u.z);
    }

    /**
     * Le goal de saut par-dessus un gouffre : préparation, vol balistique, atterrissage.
     */
    public static class SautGouffre extends Goal
    {
        private final Leopacide e;
        private Vec3 cible;
        private int temps, recharge;

        public SautGouffre(Leopacide e)
        {
            this.e = e;
            // Holding MOVE and LOOK at priority 1 keeps the priority-2 melee goal out for the
            // whole leap.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
        }

        @Override
        public boolean canUse()
        {
            // The cooldown counts down once per canUse call, not per tick, and only while the goal
            // is idle.
            if (recharge > 0) { recharge--; return false; }
            if (!e.onGround() || e.dansAcide() || e.isPassenger()) return false;
            Vec3 but;
            LivingEntity t = e.getTarget();
            if (t != null && t.isAlive())
            {
                // chasse : saut seulement si la cible est à portée
                double d = e.distanceTo(t);
                if (d < 4 || d > SAUT_MAX + 4) return false;
                var p = e.getNavigation().createPath(t, 0);
                // A reachable walking route with fewer than 1.6 nodes per block of distance and no
                // node in acid is preferred over a leap. At 10 blocks, a 15-node path means
                // walking; 16 nodes or more allow the leap.
                if (p != null && p.canReach() && p.getNodeCount() < d * 1.6
                        && !traverseAcide(p)) return false; // il connaît le raccourci
                but = t.position();
            }
            else
            {
                // sans cible : saut occasionnel droit devant
                if (e.getRandom().nextInt(160) != 0) return false;
                float ang = e.getYRot() * Mth.DEG_TO_RAD;
                double l = 8 + e.getRandom().nextDouble() * 6;
                // −sin and cos of the yaw give the facing direction, so the aim is 8 to 14 blocks
                // straight ahead.
                but = e.position().add(-Mth.sin(ang) * l, 0, Mth.cos(ang) * l);
            }
            cible = atterrissage(e, but);
            return cible != null;
        }

        /** Vrai si un nœud du chemin est dans l'Acide. */
        private boolean traverseAcide(net.minecraft.world.level.pathfinder.Path p)
        {
            for (int i = 0; i < p.getNodeCount(); i++)
                if (Acide.acide(e.level().getFluidState(p.getNodePos(i))))
                    return true;
            return false;
        }

        @Override
        public boolean canContinueToUse()
        {
            // The goal runs until tick brings the state back to REPOS. stop then arms the cooldown
            // however the leap ended.
            return e.etat() != REPOS && e.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() { return true; }

        @Override
        public void start()
        {
            e.getNavigation().stop();
            e.etat(PREPARE);
            temps = 0;
        }

        @Override
        public void stop()
        {
            e.etat(REPOS);
            recharge = RECHARGE;
        }

        @Override
        public void tick()
        {
            temps++;
            switch (e.etat())
            {
                case PREPARE ->
                {
                    e.getLookControl().setLookAt(cible.x, cible.y, cible.z, 30, 30);
                    // Yaw is set outright toward the landing point so body and launch direction
                    // agree at take-off.
                    e.setYRot((float)(Mth.atan2(cible.z - e.getZ(), cible.x - e.getX()) * Mth.RAD_TO_DEG) - 90);
                    e.yBodyRot = e.getYRot();
                    e.setDeltaMovement(0, e.getDeltaMovement().y, 0);   // immobile avant d'y aller
                    if (temps >= PREPARATION)
                    {
                        e.setDeltaMovement(lancement(e.position(), cible));
                        // Flags the velocity change so the launch is sent to clients.
                        e.hasImpulse = true;    // impulsion appliquée ce tick
                        e.setOnGround(false);
                        e.etat(VOL);
                        temps = 0;
                        bonds++;
                        e.level().playSound(null, e.blockPosition(), FauneS12.LEO_BOND.get(),
                                SoundSource.HOSTILE, 1f, 1f);
                    }
                }
                case VOL ->
                {
                    // trajectoire gérée : pas de pathfinding qui se mêle de la poussée
                    e.setZza(0);
                    e.setXxa(0);
                    e.getNavigation().stop();
                    // The first three ticks never end the flight, giving it time to leave the
                    // ground. After 60 ticks (3 s) a flight that never lands is ended anyway.
                    if ((temps > 3 && (e.onGround() || e.dansAcide())) || temps > 60)
                    {
                        e.etat(ATTERRIT);
                        e.fallDistance = 0;
                        temps = 0;
                    }
                }
                case ATTERRIT ->
                {
                    if (temps >= ATTERRISSAGE) e.etat(REPOS);
                }
                // Any unexpected state falls back to REPOS, which ends the goal.
                default -> e.etat(REPOS);
            }
        }
    }

    // ------------------------------------------------------------------ Geckolib

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.leopacide.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.leopacide.walk");
    private static final RawAnimation RUN = RawAnimation.begin().thenLoop("animation.leopacide.run");
    private static final RawAnimation SWIM = RawAnimation.begin().thenLoop("animation.leopacide.swim");
    private static final RawAnimation PREP = RawAnimation.begin().thenPlayAndHold("animation.leopacide.leap_prepare");
    private static final RawAnimation AIR = RawAnimation.begin().thenLoop("animation.leopacide.leap_air");
    private static final RawAnimation LAND = RawAnimation.begin().thenPlay("animation.leopacide.leap_land");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.leopacide.death");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
        // The 3 is the blend time in ticks between animations.
        var c = new AnimationController<Leopacide>(this, "principal", 3, state ->
        {
            // Death takes precedence over every leap state.
            if (isDeadOrDying()) return state.setAndContinue(DEATH);
            return switch (etat())
            {
                case PREPARE -> state.setAndContinue(PREP);
                case VOL -> state.setAndContinue(AIR);
                case ATTERRIT -> state.setAndContinue(LAND);
                default ->
                {
                    if (dansAcide()) yield state.setAndContinue(SWIM);
                    if (!state.isMoving()) yield state.setAndContinue(IDLE);
                    // course au-delà de 0.17 b/t de vitesse horizontale
                    double vit = this.getDeltaMovement().horizontalDistance();
                    yield state.setAndContinue(vit > 0.17 ? RUN : WALK);
                }
            };
        });
        c.triggerableAnim("morsure", RawAnimation.begin().thenPlay("animation.leopacide.bite"));
        controllers.add(c);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
