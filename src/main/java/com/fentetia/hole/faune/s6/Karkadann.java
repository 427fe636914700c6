package com.fentetia.hole.faune.s6;

import com.fentetia.hole.succes.Succes;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Karkadann — la sentinelle du puits.
 * Une grosse brute territoriale qui <b>gratte le sol</b> puis
 * <b>charge</b> un intrus qui entre dans son territoire — mais elle <b>s'étourdit</b> si elle
 * heurte un mur.
 */
public class Karkadann extends Monster {

    // ---- territoire (blocs) et temporisations (ticks) ----
    public static final int TERRITOIRE = 10;       // rayon du territoire surveillé
    /**
     * Times are in ticks at 20 per second, so 20 ticks of pawing is one second before the charge
     * starts.
     */
    public static final int GRATTE = 20;           // ~1 s à se gratter le sol avant de charger
    /**
     * At VITESSE_CHARGE a full charge covers about 34 × 0.72 ≈ 24.5 blocks unless it hits
     * something first.
     */
    public static final int CHARGE = 34;           // durée max d'une charge (~1,7 s)
    public static final int ETOURDI = 50;          // ~2,5 s sonné après un mur
    /**
     * Cooldown after a charge or stun ends: 90 ticks, about 4.5 s, counted down once per server
     * tick.
     */
    public static final int RECHARGE = 90;

    public static final float DEGATS_CHARGE = 12.0F;
    public static final double VITESSE_CHARGE = 0.72;
    /**
     * Static counters shared by every Karkadann; they are only incremented here, never reset.
     */
    public static int chargesLancees = 0;
    public static int chargesTouchees = 0;
    public static int etourdissements = 0;

    private int etat = 0; // 0 = patrouille, 1 = gratte le sol, 2 = charge, 3 = étourdi
    private int minuterie = 0;
    private int recharge = 0;
    /**
     * Horizontal unit heading fixed in gratter and reused every charge tick, so the charge never
     * steers toward a moving target.
     */
    private Vec3 cap = Vec3.ZERO;

    public Karkadann(EntityType<? extends Karkadann> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 20;
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.STEP_HEIGHT, 1.1) // pachyderme : passe un bloc pour suivre sa cible
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.85)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Mêlée au contact (la charge est gérée à part) — bloquée hors patrouille.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true) {
            @Override
            public boolean canUse() {
                // Melee and strolling run only in patrol, so their pathing never competes with the
                // states that drive movement directly.
                return Karkadann.this.etat == 0 && super.canUse();
            }
            @Override
            public boolean canContinueToUse() {
                return Karkadann.this.etat == 0 && super.canContinueToUse();
            }
        });
        // Flânerie lente — coupée hors patrouille.
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7) {
            @Override
            public boolean canUse() {
                return Karkadann.this.etat == 0 && super.canUse();
            }
        });
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Riposte quand on le frappe ; la détection des intrus est faite dans customServerAiStep.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    /** État courant : 0 = patrouille, 1 = gratte le sol, 2 = charge, 3 = étourdi. */
    public int etat() {
        return this.etat;
    }

    /**
     * Null for a dead target, one in another level, or a player in creative or spectator mode;
     * callers treat null as no target.
     */
    @Nullable
    private LivingEntity cibleValide() {
        LivingEntity c = getTarget();
        if (c == null || !c.isAlive() || c.level() != this.level()) {
            return null;
        }
        if (c instanceof Player p && (p.isCreative() || p.isSpectator())) {
            return null;
        }
        return c;
    }

    /** Un intrus : joueur vivant, hors créatif/spectateur, dans le même monde, dans le territoire
     * et en ligne de vue (un mur le cache). */
    public boolean estIntrus(@Nullable Player p) {
        if (p == null || !p.isAlive() || p.isCreative() || p.isSpectator() || p.level() != level()) {
            return false;
        }
        // Squared comparison: a player exactly 10 blocks away is already outside the territory.
        if (p.distanceToSqr(this) >= TERRITOIRE * TERRITOIRE) {
            return false;
        }
        return hasLineOfSight(p);
    }

    /** Prend le joueur pour cible s'il n'y en a pas déjà une et qu'il est un intrus. */
    public boolean surveiller(@Nullable Player p) {
        // An existing target is never replaced, even by a closer intruder.
        if (getTarget() == null && estIntrus(p)) {
            setTarget(p);
            return true;
        }
        return false;
    }

    /** Intrus le plus proche dans le territoire. */
    @Nullable
    private Player intrus() {
        Player m = null;
        // Starting at 100 (10²) means only players strictly inside the territory are picked; on
        // equal distance the first found wins.
        double best = TERRITOIRE * TERRITOIRE;
        // The box reaches 10 blocks sideways but only 4 up and down, so players further above or
        // below are never scanned.
        for (Player p : level().getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(TERRITOIRE, 4, TERRITOIRE))) {
            double d = p.distanceToSqr(this);
            if (d < best && estIntrus(p)) {
                best = d;
                m = p;
            }
        }
        return m;
    }

    /** Déclenche le grattage de sol (prélude à la charge) vers la cible. */
    public void gratter(LivingEntity c) {
        // A null target leaves the state unchanged.
        if (c == null) {
            return;
        }
        this.etat = 1;
        this.minuterie = GRATTE;
        // Height is dropped so the charge stays level.
        Vec3 d = c.position().subtract(position()).multiply(1, 0, 1);
        // Within 0.01 blocks horizontally the difference can't be normalised, so the current
        // facing is used instead.
        this.cap = d.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0.0F, getYRot()) : d.normalize();
        getNavigation().stop();
        playSound(SoundEvents.RAVAGER_ROAR, 1.2F, 0.7F);
        // Avertit le joueur visé.
        if (c instanceof ServerPlayer j) {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.hole.karkadann_gratte"), true);
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The cooldown ticks down in every state, including while stunned.
        if (this.recharge > 0) {
            this.recharge--;
        }
        LivingEntity c = cibleValide();
        if (c == null && getTarget() != null) {
            // La cible actuelle est invalide (morte, créatif, ailleurs) : on la décroche.
            setTarget(null);
        }
        // The scan runs every 10 ticks and only without a valid target, so a valid target is kept
        // even after it leaves the territory.
        if (c == null && this.tickCount % 10 == 0) {
            c = intrus();
            if (c != null) {
                setTarget(c);
            }
        }
        // Stays aggressive for the whole charge even if the target was dropped.
        setAggressive(c != null || this.etat == 2);

        switch (this.etat) {
            case 1 -> {
                // GRATTAGE : se campe, travaille le sol, dégage de la poussière (avertissement).
                getNavigation().stop();
                // Converts the heading to yaw, where 0 faces +Z: cap (0, 0, 1) gives atan2 = 90°,
                // minus 90 = 0.
                setYRot((float) (Mth.atan2(cap.z, cap.x) * (180.0F / (float) Math.PI)) - 90.0F);
                yBodyRot = yHeadRot = getYRot();
                // Dust every third tick, about seven bursts over the 20 pawing ticks.
                if (level() instanceof ServerLevel n && this.tickCount % 3 == 0) {
                    BlockState sol = level().getBlockState(blockPosition().below());
                    n.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sol),
                            getX(), getY() + 0.1, getZ(), 6, 0.6, 0.05, 0.6, 0.1);
                }
                // Pre-decrement: the charge starts on the 20th pawing tick.
                if (--this.minuterie <= 0) {
                    this.etat = 2;
                    this.minuterie = CHARGE;
                    chargesLancees++;
                    playSound(SoundEvents.RAVAGER_STEP, 1.5F, 0.6F);
                }
            }
            case 2 -> charger();
            case 3 -> {
                // ÉTOURDI après le mur : immobile un instant puis reprend la patrouille.
                getNavigation().stop();
                if (--this.minuterie <= 0) {
                    this.etat = 0;
                    // The cooldown starts only once the stun ends, so a stunned Karkadann waits 50
                    // + 90 ticks before pawing again.
                    this.recharge = RECHARGE;
                }
            }
            default -> {
                // Patrouille : si l'intrus approche à portée de charge et la charge est prête → grattage.
                if (c != null && this.recharge == 0 && onGround()) {
                    double d = distanceTo(c);
                    if (d >= 5.0 && d <= 20.0 && hasLineOfSight(c)) {
                        gratter(c);
                    }
                }
            }
        }
    }

    /** Charge rectiligne : frappe la première victime touchée, s'étourdit contre un mur. */
    private void charger() {
        getNavigation().stop();
        setYRot((float) (Mth.atan2(cap.z, cap.x) * (180.0F / (float) Math.PI)) - 90.0F);
        yBodyRot = yHeadRot = getYRot();
        // Vélocité horizontale = cap × vitesse ; la gravité garde la verticale.
        Vec3 v = getDeltaMovement();
        // Set every tick, overriding friction and navigation; vertical speed is left to gravity.
        setDeltaMovement(cap.x * VITESSE_CHARGE, v.y, cap.z * VITESSE_CHARGE);

        if (level() instanceof ServerLevel n && this.tickCount % 2 == 0) {
            n.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.2, getZ(), 2, 0.4, 0.1, 0.4, 0.02);
        }

        // Zone d'impact devant le museau — toute entité vivante (sauf lui-même et ses congénères).
        AABB zone = getBoundingBox().inflate(0.6).move(cap.scale(0.5));
        List<LivingEntity> touches = new ArrayList<>(level().getEntitiesOfClass(LivingEntity.class, zone,
                e -> e != this && e.isAlive() && !(e instanceof Karkadann)
                        && !(e instanceof Player p && (p.isCreative() || p.isSpectator()))));
        // La cible explicite : à couvrir même si le scan la manque.
        LivingEntity cible = cibleValide();
        // The target is added whenever its box overlaps, whatever the filter above decided;
        // contains prevents a duplicate.
        if (cible != null && !touches.contains(cible) && cible.getBoundingBox().intersects(zone)) {
            touches.add(cible);
        }
        // Une seule victime par charge : au premier contact, la charge se termine.
        for (LivingEntity e : touches) {
            // The charge ends on the first entity considered, even when hurt returns false; then
            // nothing is counted.
            if (e == this || !e.isAlive()) {
                continue;
            }
            DamageSource src = damageSources().mobAttack(this);
            if (e.hurt(src, DEGATS_CHARGE)) {
                chargesTouchees++;
                // knockback pushes away from the given direction, so -cap throws the victim along
                // the charge heading.
                e.knockback(2.2, -cap.x, -cap.z);
                e.push(0.0, 0.45, 0.0); // soulève la victime
                // Forces the new velocity to be sent to clients.
                e.hurtMarked = true;
            }
            playSound(SoundEvents.RAVAGER_ATTACK, 1.4F, 0.8F);
            finCharge(RECHARGE);
            return;
        }
        // Vient de heurter un mur (horizontalement) → ÉTOURDI.
        if (this.horizontalCollision) {
            // Checked after the hit loop, so a victim in contact wins over a wall in the same
            // tick.
            this.etat = 3;
            this.minuterie = ETOURDI;
            etourdissements++;
            // The achievement fires only if the target is a player within 12 blocks.
            if (getTarget() instanceof ServerPlayer j && distanceTo(j) < 12.0F) {
                Succes.declencher(j, "karkadann_etourdi");
            }
            playSound(SoundEvents.ANVIL_LAND, 0.8F, 0.6F);
            if (level() instanceof ServerLevel n) {
                n.sendParticles(ParticleTypes.CRIT, getX(), getEyeY() + 0.5, getZ(), 12, 0.5, 0.3, 0.5, 0.1);
            }
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // A charge that meets nothing ends after CHARGE ticks with the normal cooldown.
        if (--this.minuterie <= 0) {
            finCharge(RECHARGE);
        }
    }

    private void finCharge(int r) {
        this.etat = 0;
        this.recharge = r;
        // Keeps 20% of horizontal speed so the stop slides slightly; vertical speed is untouched.
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1.0, 0.2));
    }

    /** Pendant la charge, les coups venant de face sont réduits de moitié. */
    @Override
    public boolean hurt(DamageSource src, float n) {
        // A hit is frontal when its source lies within about 53° of the heading (cos ≈ 0.6): 10
        // damage from the front becomes 5. Sources without a position always deal full damage.
        if (this.etat == 2) {
            var srcPos = src.getSourcePosition();
            if (srcPos != null) {
                Vec3 d = srcPos.subtract(position()).multiply(1, 0, 1);
                if (d.lengthSqr() > 1.0E-4 && d.normalize().dot(cap) > 0.6) {
                    n *= 0.5F;
                }
            }
        }
        return super.hurt(src, n);
    }

    /** Colosse : les 3 premiers blocs de chute ne comptent pas. */
    @Override
    public boolean causeFallDamage(float dist, float mult, DamageSource src) {
        // A 5-block fall counts as 2; falls of 3 blocks or less deal nothing.
        return super.causeFallDamage(Math.max(0.0F, dist - 3.0F), mult, src);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RAVAGER_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource src) {
        return SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RAVAGER_DEATH;
    }

    @Override
    protected float getSoundVolume() {
        return 0.8F;
    }

    @Override
    public float getVoicePitch() {
        // Pitch ranges from 0.75 to 0.85.
        return 0.75F + this.random.nextFloat() * 0.1F;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState bloc) {
        playSound(SoundEvents.RAVAGER_STEP, 0.5F, 0.8F);
    }

    public static boolean peutApparaitre(EntityType<Karkadann> type, ServerLevelAccessor niveau,
                                          MobSpawnType raison, BlockPos pos, RandomSource r) {
        return S6.apparition(niveau, raison, pos, Karkadann.class, 2, true, true, 48.0);
    }
}
