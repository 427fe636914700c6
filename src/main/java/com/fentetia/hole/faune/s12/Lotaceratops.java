package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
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
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Lotaceratops — herbivore qui vit en troupeau autour d'un foyer. Tant qu'on ne le
 * dérange pas, il broute et erre près du foyer.
 *
 * Un intrus proche du foyer alerte tout le troupeau ; seul le jade le cache.
 *
 * Corne basse (PIÉTINE), il amorce sa charge, puis fonce (CHARGE) sur un cap figé.
 * S'il heurte un obstacle, il reste étourdi (ÉTOURDI). De face, le bouclier d'os
 * réduit les dégâts (0,6×) ; l'acide n'en fait passer que la moitié (0,5×).
 */
public class Lotaceratops extends PathfinderMob implements GeoEntity {

    // ────────── ÉTATS ──────────
    public static final int REPOS = 0, PIETINE = 1, CHARGE = 2, ETOURDI = 3;

    // ────────── PORTÉES & TIMINGS ──────────
    /** Rayon du territoire autour du foyer. */
    public static final int TERRITOIRE = 12;
    /** Distance au foyer au-delà de laquelle la cible est abandonnée. */
    public static final int POURSUITE = 26;
    /** Portée de détection des intrus. */
    public static final int ALERTE = 20;
    /** Tics de corne basse avant le rush. */
    public static final int PIETINE_DUREE = 20;
    /** Tics de rush au maximum avant de s'essouffler. */
    public static final int CHARGE_DUREE = 30;
    /** Tics d'étourdissement après avoir heurté un obstacle. */
    public static final int ETOURDI_DUREE = 40;
    /** Répit entre deux charges. */
    public static final int RECHARGE = 80;
    /** Dégâts d'un rush qui touche. */
    public static final float DEGATS_CHARGE = 10.0F;
    /** Multiplicateur des dégâts reçus de face. */
    public static final float FACE = 0.6F;
    /** Multiplicateur des dégâts d'acide. */
    public static final float ACIDE = 0.5F;
    /** Vitesse horizontale d'un rush. */
    public static final double VITESSE_CHARGE = 0.55;

    // ────────── STATS ──────────
    /** Alertes ayant mobilisé au moins une bête. */
    public static int alertes;
    /** Charges lancées. */
    public static int chargesLancees;
    /** Charges ayant blessé leur cible. */
    public static int chargesTouchees;
    /** Charges terminées contre un obstacle. */
    public static int etourdissements;

    /**
     * Synced so the client-side animation controller can choose each state's animation.
     */
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Lotaceratops.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /** Le foyer autour duquel le troupeau rumine. */
    @Nullable private BlockPos foyer;
    /** Tics d'état RESTANTS (piétine, rush ou étourdi selon l'état courant). */
    private int minuterie;
    /** Tics avant la prochaine charge. */
    private int recharge;
    /** Cap figé du rush : la bête fonce où elle a VU la proie, pas où elle la suit. */
    private Vec3 cap = Vec3.ZERO;

    public Lotaceratops(EntityType<? extends Lotaceratops> t, Level n) {
        super(t, n);
        this.xpReward = 14;
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 60)
                .add(Attributes.ARMOR, 10)
                .add(Attributes.ARMOR_TOUGHNESS, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 8)
                .add(Attributes.ATTACK_KNOCKBACK, 1.2)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.75)
                .add(Attributes.FOLLOW_RANGE, 24)
                .add(Attributes.STEP_HEIGHT, 1.1);      // franchit un bloc
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, REPOS);
    }

    public int etat() { return this.entityData.get(ETAT); }
    private void etat(int e) { this.entityData.set(ETAT, e); }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Corps à corps ordinaire, seulement au repos.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true) {
            // Melee yields during stomp, charge and stun, so it cannot steer the navigation that
            // the charge keeps stopping.
            @Override public boolean canUse() { return etat() == REPOS && super.canUse(); }
            @Override public boolean canContinueToUse() { return etat() == REPOS && super.canContinueToUse(); }
        });
        // Retour au foyer, hors combat.
        goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(this, 1.0) {
            // Walks back toward the restriction set by foyer(), only when idle and without a
            // target.
            @Override public boolean canUse() { return etat() == REPOS && getTarget() == null && super.canUse(); }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6) {
            @Override public boolean canUse() { return etat() == REPOS && getTarget() == null && super.canUse(); }
        });
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Riposte à l'agresseur et alerte les autres Lotaceratops.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(Lotaceratops.class));
    }

    // ────────── TROUPEAU ──────────

    /**
     * Données de groupe de spawn : le premier inscrit plante le foyer, les suivants
     * l'adoptent.
     */
    public static final class Troupeau implements SpawnGroupData {
        public final BlockPos foyer;
        public int membres;
        public Troupeau(BlockPos foyer) { this.foyer = foyer; }
    }

    @Nullable
    public BlockPos foyer() { return foyer; }

    public void foyer(BlockPos p) {
        // Stores an immutable copy and re-applies the 12-block home restriction. Loading a save
        // also goes through here.
        this.foyer = p.immutable();
        restrictTo(foyer, TERRITOIRE);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niv,
            DifficultyInstance diff,
            MobSpawnType raison,
            @Nullable SpawnGroupData data) {
        // Spawns sharing one group data, up to 4 per cluster, adopt the first beast's foyer;
        // membres counts them.
        if (data instanceof Troupeau t) {
            foyer(t.foyer);
            t.membres++;
        } else {
            // Hérite du foyer d'un camarade déjà planté tout près ;
            // un spawn isolé plante le sien.
            Lotaceratops ancien = null;
            // Uses the first neighbour within 16 blocks that already has a foyer; any others in
            // range are ignored.
            for (Lotaceratops voisin : niv.getEntitiesOfClass(Lotaceratops.class,
                    getBoundingBox().inflate(16.0D))) {
                if (voisin == this || voisin.foyer == null) continue;
                ancien = voisin;
                break;
            }
            Troupeau t = new Troupeau(ancien != null ? ancien.foyer : blockPosition());
            foyer(t.foyer);
            t.membres = 1;
            data = t;
        }
        super.finalizeSpawn(niv, diff, raison, null);
        // Returning the Troupeau lets the next spawn of the same cluster join it. The parent call
        // receives null instead.
        return data;
    }

    /** Les camarades proches — ceux qui se battront avec lui. */
    public List<Lotaceratops> troupeau() {
        List<Lotaceratops> l = new ArrayList<>();
        // Returns an empty list, not null, when there is no foyer.
        if (foyer == null) return l;
        for (Lotaceratops o : level().getEntitiesOfClass(Lotaceratops.class,
                getBoundingBox().inflate(20.0D))) {
            if (o == this || !o.isAlive() || o.foyer == null) continue;
            // Même foyer, à moins de 9 blocs près ?
            if (o.foyer.distSqr(foyer) < 9.0D * 9.0D) l.add(o);
        }
        return l;
    }

    // ────────── ALERTE ──────────

    /** Distance au foyer, en X-Z — il ne regarde qu'à l'horizontale. */
    public double horsFoyer(Entity e) {
        // Without a foyer the distance is 0, so the territory and pursuit limits pass for any
        // position.
        if (foyer == null) return 0.0D;
        double dx = e.getX() - (foyer.getX() + 0.5D);
        double dz = e.getZ() - (foyer.getZ() + 0.5D);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Intrus pour le troupeau : proche du foyer et visible. Le jade le cache. */
    public boolean estIntrus(@Nullable Player p) {
        // An intruder must be within 12 blocks of the foyer horizontally. It must also be within 8
        // blocks in height and 20 blocks in distance of this beast, and in its line of sight.
        return p != null && p.isAlive()
                && !p.isCreative() && !p.isSpectator()
                && p.level() == level()
                && !ButinS12.jade(p)              // le jade cache le porteur
                && horsFoyer(p) < TERRITOIRE
                && Math.abs(p.getY() - getY()) < 8.0D
                && p.distanceToSqr(this) < (double) ALERTE * ALERTE
                && hasLineOfSight(p);
    }

    /** L'intrus le plus proche — pour réveiller le troupeau de lui-même. */
    @Nullable
    private Player intrus() {
        Player m = null;
        double best = Double.MAX_VALUE;
        for (Player p : level().getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(20.0D, 8.0D, 20.0D))) {
            double d = p.distanceToSqr(this);
            // estIntrus is only evaluated for players closer than the best so far, so the nearest
            // qualifying player wins.
            if (d < best && estIntrus(p)) { best = d; m = p; }
        }
        return m;
    }

    /**
     * Réveille le troupeau sur une cible.
     * @return combien de bêtes (lui compris) ont pris cette cible
     */
    public int alerter(LivingEntity c) {
        int n = 0;
        // Only beasts without a target take the new one. The count includes this beast and
        // excludes those already fighting.
        if (getTarget() == null) { setTarget(c); n++; }
        for (Lotaceratops camarade : troupeau()) {
            if (camarade.getTarget() == null) { camarade.setTarget(c); n++; }
        }
        // The sound, counter and action-bar message only fire when at least one beast was newly
        // mobilised.
        if (n > 0) {
            alertes++;
            playSound(FauneS12.LOTA_PIETINE.get(), 1.4F, 0.9F + random.nextFloat() * 0.15F);
            if (c instanceof ServerPlayer j)
                j.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.lotaceratops.menace"), true);
        }
        return n;
    }

    @Nullable
    private LivingEntity cibleValide() {
        LivingEntity c = getTarget();
        if (c == null || !c.isAlive() || c.level() != level()) return null;
        if (c instanceof Player p && (p.isCreative() || p.isSpectator())) return null;
        // Il ne lâche pas son troupeau : au-delà de la poursuite, la cible est abandonnée
        if (horsFoyer(c) > POURSUITE) return null;
        return c;
    }

    // ────────── MACHINE À CHARGE ──────────

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Runs before etatTick so horsFoyer, troupeau and cibleValide always have a foyer to
        // measure from.
        if (foyer == null) foyer(blockPosition()); // jamais de foyer nul
        etatTick();
    }

    /** Machine à charge : poursuite → piétine (20) → rush (30) → étourdi (40). */
    public void etatTick() {
        // Counts down in every state, but each return to REPOS after a charge resets it to 80. So
        // the 4-second gap runs from the end of the charge or stun.
        if (recharge > 0) recharge--;

        // Cible perdue ou hors de portée : on l'oublie.
        LivingEntity c = cibleValide();
        // Losing the target resets the state to REPOS, except that a stun always runs its full 40
        // ticks.
        if (c == null && getTarget() != null) {
            setTarget(null);
            if (etat() != ETOURDI) etat(REPOS);
        }
        // Sans cible, il guette un intrus tous les 10 tics
        if (c == null && etat() == REPOS && tickCount % 10 == 0) {
            Player p = intrus();
            if (p != null) { alerter(p); c = p; }
        }
        // Stays aggressive for the whole rush even if the target was dropped.
        setAggressive(c != null || etat() == CHARGE);

        switch (etat()) {
            case PIETINE -> {
                // Il s'amorce sur place
                getNavigation().stop();
                tourner();
                // Ground particles appear every third tick, taken from the block under the feet.
                if (level() instanceof ServerLevel n && tickCount % 3 == 0) {
                    BlockState sol = level().getBlockState(blockPosition().below());
                    n.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, sol),
                            getX(), getY() + 0.1D, getZ(), 8, 0.7D, 0.05D, 0.7D, 0.1D);
                }
                // After 20 ticks of stomping the rush starts with a fresh 30-tick budget. The cap
                // stays the one fixed when stomping began.
                if (--minuterie <= 0) {
                    etat(CHARGE);
                    minuterie = CHARGE_DUREE;
                    chargesLancees++;
                    playSound(FauneS12.LOTA_CHARGE.get(), 1.5F, 0.8F);
                }
            }
            case CHARGE -> charger();
            case ETOURDI -> {
                getNavigation().stop();
                if (--minuterie <= 0) {
                    etat(REPOS);
                    recharge = RECHARGE;
                }
            }
            default -> {
                // Au repos avec une cible à portée : il amorce une charge.
                if (c != null && recharge == 0 && onGround()) {
                    double d = distanceTo(c);
                    if (d >= 4.0D && d <= 18.0D && hasLineOfSight(c)) {
                        pietiner(c);
                    }
                }
            }
        }
    }

    /** Amorce la charge : il baisse la corne et fige le cap sur la cible. */
    public void pietiner(LivingEntity c) {
        etat(PIETINE);
        minuterie = PIETINE_DUREE;
        Vec3 d = c.position().subtract(position()).multiply(1, 0, 1);
        // The cap is a horizontal unit vector. When the target stands almost exactly on the beast,
        // the current yaw is used instead of normalizing a near-zero vector.
        cap = d.lengthSqr() < 1.0E-4 ? Vec3.directionFromRotation(0.0F, getYRot()) : d.normalize();
        getNavigation().stop();
        playSound(FauneS12.LOTA_PIETINE.get(), 1.3F, 0.85F);
    }

    /** Tourne le corps vers le cap figé. */
    private void tourner() {
        // Converts the cap to degrees and subtracts 90 because yaw 0 faces +Z. A cap of (0, 0, 1)
        // gives atan2 = 90°, so yaw 0.
        float lacet = (float) (Mth.atan2(cap.z, cap.x) * 57.2957763671875) - 90.0F;
        setYRot(lacet);
        yBodyRot = lacet;
        yHeadRot = lacet;
    }

    /** Foncer droit devant : impact sur le cap figé, mur, ou essoufflement. */
    private void charger() {
        getNavigation().stop();
        tourner();
        Vec3 v = getDeltaMovement();
        // Keeps the vertical speed so gravity and step-up still apply. At 0.55 blocks per tick for
        // at most 30 ticks, a rush covers up to about 16.5 blocks.
        setDeltaMovement(cap.x * VITESSE_CHARGE, v.y, cap.z * VITESSE_CHARGE);
        if (level() instanceof ServerLevel n && tickCount % 2 == 0) {
            n.sendParticles(ParticleTypes.CLOUD, getX(), getY() + 0.2D, getZ(),
                    2, 0.5D, 0.1D, 0.5D, 0.02D);
        }
        // l'impact : une boîte décalée droit devant, à la pointe de la corne
        AABB zone = getBoundingBox().inflate(0.5D).move(cap.scale(0.6D));
        Iterator<LivingEntity> impacts = level().getEntitiesOfClass(LivingEntity.class, zone,
                x -> x != this && x.isAlive()
                        && !(x instanceof Lotaceratops)                 // les amis se laissent passer
                        && !(x instanceof Player p && (p.isCreative() || p.isSpectator())))
                .iterator();
        // Only the first entity found is struck per charge. The charge ends even when hurt refuses
        // the damage.
        if (impacts.hasNext()) {
            LivingEntity e = impacts.next();
            if (e.hurt(damageSources().mobAttack(this), DEGATS_CHARGE)) {
                chargesTouchees++;
                // knockback pushes away from the given direction, so passing the negated cap
                // throws the victim along the charge line.
                e.knockback(1.8D, -cap.x, -cap.z);
                e.push(0.0D, 0.4D, 0.0D);               // soulevé par les cornes
                // Marks the velocity change so it is sent to the victim's client.
                e.hurtMarked = true;
            }
            triggerAnim("principal", "corne");           // l'animation de COUP
            playSound(FauneS12.LOTA_CORNE.get(), 1.4F, 0.9F);
            finCharge();
            return;
        }
        // Checked after the impact test, so a victim pinned against a wall is hit instead of the
        // beast being stunned. The cooldown only starts once the stun ends.
        if (horizontalCollision) {
            etat(ETOURDI);
            minuterie = ETOURDI_DUREE;
            etourdissements++;
            playSound(SoundEvents.ANVIL_LAND, 0.7F, 0.6F);
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        if (--minuterie <= 0) finCharge();
    }

    private void finCharge() {
        etat(REPOS);
        recharge = RECHARGE;
        // Keeps a fifth of the horizontal speed, so 0.55 becomes 0.11 and the stop is not instant.
        setDeltaMovement(getDeltaMovement().multiply(0.2, 1, 0.2));
    }

    /** Coup de corne au corps à corps : animation et son s'il touche. */
    @Override
    public boolean doHurtTarget(Entity cible) {
        boolean ok = super.doHurtTarget(cible);
        if (ok) {
            triggerAnim("principal", "corne");
            playSound(FauneS12.LOTA_CORNE.get(), 1.0F, 1.0F);
        }
        return ok;
    }

    // ────────── BOUCLIER D'OS ──────────

    @Override
    public boolean hurt(DamageSource s, float n) {
        // L'acide traverse l'os : la moitié passe.
        if (s.is(Acide.DEGATS)) {
            // Acid and the frontal shield never stack: acid takes half whatever the angle. So 10
            // acid damage gives 5, and 10 other damage from the front gives 6.
            n *= ACIDE;
        } else if (deFace(s)) {
            // De face, le bouclier d'os réduit le choc.
            n *= FACE;
        }
        return super.hurt(s, n);
    }

    /** L'attaquant a frappé dans l'AXE de la corne ? (cône de bouclier) */
    public boolean deFace(DamageSource s) {
        // Sources with no position, and falls, never count as frontal.
        if (s.getSourcePosition() == null || s.is(DamageTypes.FALL)) return false;
        Vec3 d = s.getSourcePosition().subtract(position()).multiply(1, 0, 1);
        if (d.lengthSqr() < 1.0E-4) return false;
        Vec3 regard = Vec3.directionFromRotation(0.0F, yBodyRot);
        // Horizontal only. A dot above 0.5 means the source lies within 60° either side of the
        // body's facing, a 120° cone. A blow from straight ahead gives 1.0; one from the flank
        // gives 0.
        return d.normalize().dot(regard) > 0.5D;
    }

    /** Les trois premiers blocs de chute ne comptent pas. */
    @Override
    public boolean causeFallDamage(float dist, float mult, DamageSource src) {
        // Subtracts 3 blocks before the usual calculation. A 5-block fall counts as 2, and any
        // fall up to 3 counts as none.
        return super.causeFallDamage(Math.max(0.0F, dist - 3.0F), mult, src);
    }

    // ────────── TROUPEAU VIVANT ──────────

    @Override
    public boolean removeWhenFarAway(double d) { return false; } // un troupeau ne déserte pas

    @Override
    public int getMaxSpawnClusterSize() { return 4; }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        // Stored as a packed long. A beast saved without one gets its current position on the next
        // AI step.
        if (foyer != null) t.putLong("Foyer", foyer.asLong());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        if (t.contains("Foyer")) foyer(BlockPos.of(t.getLong("Foyer")));
    }

    // ────────── SONS ──────────

    @Override protected SoundEvent getAmbientSound() { return FauneS12.LOTA_AMBIANT.get(); }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return FauneS12.LOTA_BLESSE.get(); }
    @Override protected SoundEvent getDeathSound() { return FauneS12.LOTA_MORT.get(); }
    @Override protected void playStepSound(BlockPos p, BlockState b) {
        playSound(FauneS12.LOTA_PAS.get(), 0.6F, 1.0F);
    }
    @Override public int getAmbientSoundInterval() { return 160; }

    // ────────── GECKOLIB ──────────

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.lotaceratops.idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.lotaceratops.walk");
    private static final RawAnimation RUSH = RawAnimation.begin().thenLoop("animation.lotaceratops.charge");
    private static final RawAnimation STOMP = RawAnimation.begin().thenLoop("animation.lotaceratops.stomp");
    private static final RawAnimation STUN = RawAnimation.begin().thenLoop("animation.lotaceratops.stun");
    private static final RawAnimation DEATH = RawAnimation.begin().thenPlayAndHold("animation.lotaceratops.death");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar r) {
        // The name "principal" must match the one passed to triggerAnim. The 4 is the transition
        // length in ticks.
        AnimationController<Lotaceratops> c = new AnimationController<>(this, "principal", 4, s -> {
            if (isDeadOrDying()) return s.setAndContinue(DEATH);
            return switch (etat()) {
                case PIETINE -> s.setAndContinue(STOMP);
                case CHARGE -> s.setAndContinue(RUSH);
                case ETOURDI -> s.setAndContinue(STUN);
                default -> s.setAndContinue(s.isMoving() ? WALK : IDLE);
            };
        });
        // animations de COUP, jouées par-dessus le reste
        c.triggerableAnim("corne", RawAnimation.begin().thenPlay("animation.lotaceratops.attack"));
        r.add(c);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
