/*
 * Defines a frost wolf: adults freeze targets in a cone and bite, and a wild cub becomes tame by
 * building up care from players. The server AI step counts down the breath cooldown and the rage
 * timer each tick. Every 20 ticks it calls veiller, which either adds care for nearby players or,
 * if a wild adult is close, alerts the pack and can mark the cub sauvage for good. Feeding meat
 * adds care too, and when the cub grows up ageBoundaryReached hands ownership to the top donor
 * past SOIN_MIN. The care map and the sauvage flag are kept in save data, and the static counters
 * tally actions across every wolf.
 */
package com.fentetia.hole.faune.s8;

import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.strate8.GenerateurStrate8;
import com.fentetia.hole.succes.EvenementsS8;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Le Loup-givre de la Strate 8. Adulte, il gèle sa cible d'un souffle glacé
 * puis mord.
 *
 *   • Apprivoisement par les soins : un petit sauvage accumule des soins de la
 *     part des joueurs proches et de ceux qui le nourrissent de viande ; une fois
 *     adulte, il devient fidèle au meilleur donneur ayant atteint le palier.
 *   • Frapper un petit sauvage enrage les adultes sauvages voisins, qui chargent.
 *     Si la meute revient alors qu'il a reçu des soins, le petit redevient
 *     sauvage pour de bon.
 */
public class LoupGivre extends TamableAnimal {

    /**
     * veiller first gathers wolves in a box inflated by this amount, then also checks true
     * distance, so only a sphere of radius 20 counts as the pack being present.
     */
    public static final double ISOLEMENT = 20.0;   // aucun adulte sauvage à portée → réceptif aux soins
    public static final double PORTEE = 8.0;        // portée du souffle glacé
    public static final double MEUTE = 24.0;        // rayon d'alerte d'une meute
    /** Palier de soins qui fidélise le donneur. */
    public static final int SOIN_MIN = 2_400; // 2 min de présence, ou 4 morsures de viande

    /** Compteurs globaux des actions du loup. */
    public static int souffles, gels, glaces, alertes, adoptions, retours;

    /**
     * One id keys both rage modifiers, so a second enrager call updates them instead of stacking,
     * and the expiry in customServerAiStep removes both by the same id.
     */
    private static final ResourceLocation RAGE_ID = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "rage_loup_givre");
    /**
     * Synced to clients through entityData. The server sets SOUFFLE between Souffle.start and
     * Souffle.stop, and sets RAGE from enrager until the rage timer runs out.
     */
    private static final EntityDataAccessor<Boolean> SOUFFLE = SynchedEntityData.defineId(LoupGivre.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> RAGE = SynchedEntityData.defineId(LoupGivre.class, EntityDataSerializers.BOOLEAN);

    /**
     * Each veiller call adds 20 per nearby player, and it runs once per 20 ticks, so 2 min of
     * presence gives 120 calls × 20 = 2400 = SOIN_MIN. A meat bite adds 600, so four bites also
     * reach it. While the map is non-empty the wolf does not despawn.
     */
    private final Map<UUID, Integer> soins = new HashMap<>(); // donneur → ticks de soins
    private boolean sauvage;       // soins brisés par le retour de la meute : jamais d'apprivoisement
    /**
     * rage counts down the ticks left of enrager's boost. recharge blocks Souffle.canUse and is
     * set to 80–119 ticks when a breath ends.
     */
    private int rage, recharge;

    public LoupGivre(EntityType<? extends LoupGivre> type, Level niveau) {
        super(type, niveau);
        // Every new wolf starts untamed. Taming happens only in ageBoundaryReached or in
        // getBreedOffspring.
        this.setTame(false, false);
    }

    public static AttributeSupplier.Builder attributs() {
        return TamableAnimal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 26.0).add(Attributes.ARMOR, 4.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0).add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.FOLLOW_RANGE, 28.0);
    }

    /**
     * super must define its own keys first. Both flags default to false, so a freshly loaded wolf
     * is neither breathing nor enraged.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(SOUFFLE, false);
        b.define(RAGE, false);
    }

    public boolean souffle() { return entityData.get(SOUFFLE); }
    public boolean enRage() { return entityData.get(RAGE); }
    /** Soins cumulés du donneur principal (HUD du guide). */
    public int soinsTotal() { return meilleur(); }
    /** Soins brisés par le retour de la meute (HUD du guide). */
    public boolean marqueSauvage() { return sauvage; }

    /**
     * A lower number means higher priority. Souffle (3) and the melee goal (4) both claim MOVE and
     * LOOK, so at mid range the breath pre-empts the bite until its 24 ticks end.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(3, new Souffle(this));
        // Cubs never bite. The canUse check stops the melee goal for them even when a target is
        // set.
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.15, true) {
            @Override public boolean canUse() { return !LoupGivre.this.isBaby() && super.canUse(); }
        });
        goalSelector.addGoal(5, new FollowOwnerGoal(this, 1.1, 10, 3));
        // Breeding only starts when canFallInLove allows it, and the override below limits it to
        // tamed wolves.
        goalSelector.addGoal(6, new BreedGoal(this, 1.0));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.85));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OwnerHurtByTargetGoal(this));
        targetSelector.addGoal(2, new OwnerHurtTargetGoal(this));
        // setAlertOthers lets nearby frost wolves take up the attacker as their target too.
        targetSelector.addGoal(3, new HurtByTargetGoal(this).setAlertOthers());
        // Checks every 10 ticks on average, requires sight but not a path, and never picks targets
        // for tamed wolves or cubs.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> !this.isTame() && !this.isBaby() && S7.proie(p)));
    }

    // ── le souffle glacé ─────────────────────────────────────────────

    /** Souffle glacé sur une cible à mi-distance, suivi d'une recharge. */
    static final class Souffle extends Goal {
        private final LoupGivre e;
        /**
         * Ticks left in the current breath. start sets it and tick counts it down.
         */
        private int duree;

        Souffle(LoupGivre loup) {
            e = loup;
            // These MOVE and LOOK flags pause lower-priority goals that use the same flags, such
            // as strolling, for the length of the breath.
            setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity c = e.getTarget();
            // The breath needs an adult that is standing, off cooldown, and with a live target.
            if (e.isBaby() || e.isOrderedToSit() || e.recharge > 0 || c == null || !c.isAlive()) return false;
            double d = e.distanceTo(c);
            // Breath only at mid range, 3 blocks up to the breath's reach, and with line of sight.
            // Closer targets are left to the bite.
            return d >= 3.0 && d <= PORTEE && e.hasLineOfSight(c);
        }

        @Override
        public boolean canContinueToUse() {
            // Ends once the 24 ticks run out or the target is lost or dies. stop then starts the
            // cooldown.
            return duree > 0 && e.getTarget() != null && e.getTarget().isAlive();
        }

        @Override
        public void start() {
            duree = 24;
            souffles++;
            e.entityData.set(SOUFFLE, true);
            // Navigation stops so the wolf stands its ground while breathing.
            e.getNavigation().stop();
            e.playSound(SoundEvents.PLAYER_HURT_FREEZE, 1.2F, 0.6F);
        }

        @Override
        public void tick() {
            LivingEntity c = e.getTarget();
            if (c == null) return;
            e.getLookControl().setLookAt(c, 60, 60);
            // The direction is worked out again each tick from the mouth to the target's eyes, so
            // the cone follows a moving target.
            Vec3 dir = c.getEyePosition().subtract(e.bouche()).normalize();
            // The pre-decrement runs duree 23, 22, … 0, and souffler fires at 20, 16, 12, 8, 4 and
            // 0. That makes six bursts per breath, then canContinueToUse fails at 0.
            if (--duree % 4 == 0) e.souffler(dir);
            // Brume : quatre flocons par tick le long du jet.
            if (e.level() instanceof ServerLevel s) {
                Vec3 o = e.bouche();
                for (int i = 0; i < 4; i++) {
                    // With a count of 0, sendParticles uses the dx/dy/dz arguments as a velocity
                    // scaled by the last argument. Each flake therefore flies along dir at
                    // 0.35–0.70 with a little Gaussian scatter.
                    double v = 0.35 + e.random.nextDouble() * 0.35;
                    s.sendParticles(ParticleTypes.SNOWFLAKE, o.x, o.y, o.z, 0,
                            dir.x * v + e.random.nextGaussian() * 0.06,
                            dir.y * v + e.random.nextGaussian() * 0.06,
                            dir.z * v + e.random.nextGaussian() * 0.06, 1.0);
                }
            }
        }

        @Override
        public void stop() {
            e.entityData.set(SOUFFLE, false);
            // With a cooldown of 80 + 0..39 ticks, a new breath can start 4 to about 6 s after the
            // last one ended.
            e.recharge = 80 + e.random.nextInt(40);
        }
    }

    /** Point d'où sort le souffle : museau + regard, bas de la tête. */
    Vec3 bouche() {
        // Pitch 0 and the head yaw give a horizontal unit vector. The mouth is 0.6 ahead of the
        // eyes and 0.15 below them, whatever way the head tilts.
        Vec3 r = Vec3.directionFromRotation(0, getYHeadRot());
        return getEyePosition().add(r.scale(0.6)).add(0, -0.15, 0);
    }

    /** Givre tout ce qui est dans le cône devant soi, jusqu'à la portée. */
    public void souffler(Vec3 dir) {
        Vec3 o = bouche();
        // The box spans from the mouth to the reach along dir, widened by 2.5. It only narrows the
        // search, and the exact range and cone tests come after.
        AABB zone = new AABB(o, o.add(dir.scale(PORTEE))).inflate(2.5);
        List<LivingEntity> geles = new ArrayList<>();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, zone,
                e -> e != this && e.isAlive())) {
            Vec3 v = e.getBoundingBox().getCenter().subtract(o);
            double d = v.length();
            // Very close centres are skipped so that a near-zero vector is never normalised.
            if (d > PORTEE || d < 0.001) continue;
            // Example: a target 8 blocks ahead and 5 to the side gives 8/√89 ≈ 0.85 and is hit,
            // but 6 to the side gives 8/10 = 0.80 and is missed.
            if (v.normalize().dot(dir) < 0.82) continue; // cône ~35°
            if (epargne(e)) continue;
            // Entities hit here are recorded so that the second pass over S7.CIBLES_ESSAI never
            // freezes a player twice in one burst.
            geles.add(e);
            geler(e);
        }
        // Les cibles d'essai dans l'axe sont touchées elles aussi.
        for (Player p : S7.CIBLES_ESSAI) {
            Vec3 v = p.getBoundingBox().getCenter().subtract(o);
            // This pass also requires the same level, since these players are not found through
            // the world query above.
            if (p.level() != level() || v.length() > PORTEE) continue;
            if (v.normalize().dot(dir) < 0.82 || epargne(p) || geles.contains(p)) continue;
            geler(p);
        }
        // L'eau de source sous le jet gèle en glace givrée.
        for (double k = 1; k <= PORTEE; k++) {
            BlockPos b = BlockPos.containing(o.add(dir.scale(k)));
            for (int dy = 0; dy >= -3; dy--) { // jusqu'à trois blocs sous le jet
                BlockPos q = b.offset(0, dy, 0);
                if (level().getFluidState(q).is(FluidTags.WATER)
                        && level().getFluidState(q).isSource() && level().getBlockState(q.above()).isAir()) {
                    level().setBlockAndUpdate(q, Blocks.FROSTED_ICE.defaultBlockState());
                    level().scheduleTick(q, Blocks.FROSTED_ICE, 200 + random.nextInt(200)); // fonte programmée
                    glaces++;
                    break; // une seule case par pas
                }
            }
        }
    }

    private void geler(LivingEntity e) {
        e.hurt(damageSources().freeze(), 2.0F);
        // Each hit adds 40 frozen ticks, but never more than the freeze threshold + 100. Six
        // bursts in one breath can add up to 240 ticks before that cap.
        if (e.canFreeze()) e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + 100, e.getTicksFrozen() + 40));
        // Slowness at amplifier 1 (level II) for 60 ticks, credited to this wolf.
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
        gels++;
    }

    /** Ce que le souffle épargne : maître et alliés si apprivoisé, sinon la meute sauvage. */
    boolean epargne(LivingEntity e) {
        // A tamed wolf spares only its owner and that owner's other tamed animals. A wild wolf
        // spares every untamed frost wolf, cubs included, but freezes tamed ones.
        if (isTame()) return isOwnedBy(e) || memeMaitre(e);
        return e instanceof LoupGivre l && !l.isTame();
    }

    // ── la meute : on n'attaque pas ses petits impunément ────────────

    /** Tout adulte sauvage à portée charge l'agresseur, enragé. */
    public void alerter(@Nullable LivingEntity c) {
        // The rally is ignored when there is no attacker, when the attacker is any frost wolf, or
        // when it is a player in creative or spectator mode.
        if (c == null || c instanceof LoupGivre || (c instanceof Player p && (p.isCreative() || p.isSpectator()))) return;
        // The search uses the cube around the bounding box with no further distance filter, so
        // diagonal reach goes beyond 24 blocks.
        for (LoupGivre l : level().getEntitiesOfClass(LoupGivre.class, getBoundingBox().inflate(MEUTE),
                l -> !l.isTame() && !l.isBaby())) {
            l.setTarget(c);
            l.enrager(400); // 20 s
        }
        // Counted once per call even when no adult was found.
        alertes++;
        playSound(SoundEvents.WOLF_WHINE, 1.5F, 1.3F);
    }

    void enrager(int t) {
        // Math.max keeps a longer rage already in progress, so a fresh alert can only extend the
        // timer.
        rage = Math.max(rage, t);
        entityData.set(RAGE, true);
        // +30 % of base speed and +2 attack damage while rage > 0. Transient modifiers are not
        // saved, so the boost does not survive a reload.
        getAttribute(Attributes.MOVEMENT_SPEED).addOrUpdateTransientModifier(
                new AttributeModifier(RAGE_ID, 0.30, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        getAttribute(Attributes.ATTACK_DAMAGE).addOrUpdateTransientModifier(
                new AttributeModifier(RAGE_ID, 2.0, AttributeModifier.Operation.ADD_VALUE));
        playSound(SoundEvents.WOLF_GROWL, 1.2F, 0.7F);
    }

    @Override
    protected void actuallyHurt(DamageSource s, float d) {
        // Runs after the damage is applied. Only an untamed cub rallies the pack, and only when
        // the damage has a living source entity.
        super.actuallyHurt(s, d);
        if (isBaby() && !isTame() && s.getEntity() instanceof LivingEntity c) alerter(c);
    }

    // ── apprivoisement : soigner le louveteau ────────────────────────

    public void veiller() {
        // Tamed wolves and adults never gain care or trigger the pack here.
        if (!isBaby() || isTame()) return;
        List<LoupGivre> adultes = level().getEntitiesOfClass(LoupGivre.class, getBoundingBox().inflate(ISOLEMENT),
                l -> !l.isTame() && !l.isBaby() && l.distanceTo(this) <= ISOLEMENT);
        List<Player> proches = S7.joueurs(this, 16, S7::proie);
        if (!adultes.isEmpty()) {
            // La meute est là : qui s'approche se fait charger.
            for (Player p : proches) {
                // Only the first listed player within 6 blocks is charged per call, and others
                // nearby are left alone for that round.
                if (p.distanceTo(this) <= 6) { alerter(p); break; }
            }
            // Runs once: the first time the pack shows up after any care was given. That is the
            // only time retours increments and players get the message.
            if (!sauvage && !soins.isEmpty()) {
                sauvage = true;
                retours++;
                particules(ParticleTypes.ANGRY_VILLAGER, 5);
                for (Player p : proches) p.displayClientMessage(Component.translatable("message.fentetia_hole.loup_givre.sauvage"), true);
            }
            sauvage |= !soins.isEmpty();
            return;
        }
        // Once marked, the cub gains no care from presence, and meat no longer adds care either.
        if (sauvage) return; // il a retenu la leçon : plus de soins
        for (Player p : proches) soins.merge(p.getUUID(), 20, Integer::sum);
        // veiller runs only when tickCount % 20 == 0, so this window opens on one call in five,
        // every 100 ticks. Hearts show once the top donor reaches SOIN_MIN.
        if (!proches.isEmpty() && tickCount % 100 < 20) particules(meilleur() >= SOIN_MIN ? ParticleTypes.HEART : ParticleTypes.SNOWFLAKE, 3);
    }

    private int meilleur() {
        // The highest single donor's total, whether or not it has reached the threshold. Returns 0
        // when nobody has given care.
        return soins.values().stream().mapToInt(Integer::intValue).max().orElse(0);
    }

    /** Le donneur fidèle : meilleur cumul pourvu d'un palier de soins. */
    @Nullable
    private UUID soigneur() {
        // Only donors at or above SOIN_MIN qualify. Ties go to whichever comes first in the
        // HashMap's iteration order, which is not fixed.
        return soins.entrySet().stream().filter(e -> e.getValue() >= SOIN_MIN)
                .max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(null);
    }

    @Override
    protected void ageBoundaryReached() {
        super.ageBoundaryReached();
        // The early return skips the clear below, so care survives any boundary call made on a
        // client, on a tamed wolf or while still a cub.
        if (isBaby() || isTame() || level().isClientSide) return;
        // A cub marked sauvage grows up wild, whatever care it got.
        UUID u = sauvage ? null : soigneur();
        if (u != null) {
            setTame(true, true);
            setOwnerUUID(u);
            adoptions++;
            // Reports the "loup_fidele" event for the new owner via EvenementsS8.pour.
            EvenementsS8.pour(getOwner(), "loup_fidele");
            particules(ParticleTypes.HEART, 10);
            LivingEntity m = getOwner();
            if (m instanceof Player p) p.displayClientMessage(Component.translatable("message.fentetia_hole.loup_givre.fidele"), true);
        }
        soins.clear(); // adulte : les soins n'ont plus d'usage
    }

    private void particules(SimpleParticleType t, int n) {
        // Particles appear 0.3 above the top of the hitbox, with a horizontal spread of 0.3, a
        // vertical spread of 0.2, and no speed.
        if (level() instanceof ServerLevel s) s.sendParticles(t, getX(), getY() + getBbHeight() + 0.3, getZ(), n, 0.3, 0.2, 0.3, 0.0);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (recharge > 0) recharge--;
        // The pre-decrement means a 400-tick rage lasts exactly 400 steps. When it reaches 0, the
        // synced flag and both modifiers are cleared together.
        if (rage > 0 && --rage == 0) {
            entityData.set(RAGE, false);
            getAttribute(Attributes.MOVEMENT_SPEED).removeModifier(RAGE_ID);
            getAttribute(Attributes.ATTACK_DAMAGE).removeModifier(RAGE_ID);
        }
        // This rate keeps each veiller call at 20 care per player, one per tick of presence.
        if (tickCount % 20 == 0) veiller();
    }

    // ── la viande : nourrir accélère (et fidélise) ───────────────────

    @Override
    public boolean isFood(ItemStack o) {
        return o.is(ItemTags.MEAT);
    }

    @Override
    public InteractionResult mobInteract(Player p, InteractionHand main) {
        ItemStack o = p.getItemInHand(main);
        if (isBaby() && !isTame() && isFood(o)) {
            if (!level().isClientSide) {
                usePlayerItem(p, main, o);
                // Speeds growth by a tenth of the time left: a cub at -24000 has 1200 s left, so
                // it gains 120 s (2400 ticks).
                ageUp(getSpeedUpSecondsWhenFeeding(-getAge()), true); // accélère la croissance
                if (!sauvage) soins.merge(p.getUUID(), 600, Integer::sum); // vaut 30 s de présence par morsure
                if (isBaby()) {
                    // Example: the top donor at 1200 gives 1200 × 100 / 2400 = 50 %. The cap keeps
                    // the shown value at 100 once past the threshold.
                    int pc = Math.min(100, meilleur() * 100 / SOIN_MIN);
                    p.displayClientMessage(Component.translatable(
                            sauvage ? "message.fentetia_hole.loup_givre.sauvage" : "message.fentetia_hole.loup_givre.lien", pc), true);
                }
                particules(sauvage ? ParticleTypes.ANGRY_VILLAGER : ParticleTypes.HEART, 3);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // For the owner, meat heals 6 when the wolf is hurt. Otherwise the base interaction runs
        // first, and sitting is toggled only if it used nothing.
        if (isTame() && isOwnedBy(p)) {
            if (isFood(o) && getHealth() < getMaxHealth()) {
                if (!level().isClientSide) {
                    usePlayerItem(p, main, o);
                    heal(6.0F);
                    particules(ParticleTypes.HEART, 2);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            InteractionResult r = super.mobInteract(p, main);
            if (r.consumesAction()) return r;
            if (!level().isClientSide) {
                setOrderedToSit(!isOrderedToSit());
                setInSittingPose(isOrderedToSit());
                // Clearing the jump flag, navigation and target keeps a wolf that has just sat
                // down from moving or attacking.
                jumping = false;
                getNavigation().stop();
                setTarget(null);
                p.displayClientMessage(Component.translatable(isOrderedToSit()
                        ? "message.fentetia_hole.loup_givre.assis" : "message.fentetia_hole.loup_givre.suit"), true);
            }
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // Other players get nothing from a tamed wolf. A wild adult refuses meat so that feeding
        // cannot start breeding.
        if (isTame()) return InteractionResult.PASS;
        return isFood(o) ? InteractionResult.PASS : super.mobInteract(p, main);
    }

    @Override
    public boolean isOwnedBy(LivingEntity e) {
        // Compares by UUID and returns false when either side is missing, so an ownerless wolf
        // owns nobody.
        return e != null && getOwnerUUID() != null && getOwnerUUID().equals(e.getUUID());
    }

    boolean memeMaitre(LivingEntity e) {
        // True only for another tamed animal with the same owner UUID. An untamed wolf with no
        // owner never matches.
        return e != this && e instanceof TamableAnimal t && t.isTame()
                && getOwnerUUID() != null && getOwnerUUID().equals(t.getOwnerUUID());
    }

    @Override
    public boolean canFallInLove() { return isTame() && super.canFallInLove(); } // seuls les apprivoisés se reproduisent

    @Override
    public boolean canAttack(LivingEntity c) {
        if (isTame() && (isOwnedBy(c) || memeMaitre(c))) return false;
        return super.canAttack(c);
    }

    @Override
    public boolean wantsToAttack(LivingEntity c, LivingEntity m) {
        // Used for owner-directed targeting. The wolf will not go after the owner or a tamed
        // animal that owner owns.
        if (c == m) return false;
        if (c instanceof TamableAnimal t && t.isOwnedBy(m)) return false;
        return super.wantsToAttack(c, m);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel n, AgeableMob autre) {
        // Offspring inherit the parent's owner and are tamed right away. Without an owner the cub
        // is born wild with empty care.
        LoupGivre l = FauneS8.LOUP.get().create(n);
        if (l != null && getOwnerUUID() != null) { // les petits d'un apprivoisé naissent fidèles
            l.setOwnerUUID(getOwnerUUID());
            l.setTame(true, true);
        }
        return l;
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        // A wolf can only despawn when it is wild, has had no care and has no custom name.
        return !isTame() && soins.isEmpty() && !hasCustomName();
    }

    /** Apparition naturelle : 30 % de chances de naître petit près d'adultes qui n'en ont pas déjà un. */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor n, DifficultyInstance di, MobSpawnType r,
                                        @Nullable SpawnGroupData g) {
        SpawnGroupData res = super.finalizeSpawn(n, di, r, g);
        // The age is reset first, so only the branch below can make this wolf a cub.
        setAge(0);
        // The 30 % roll applies only to natural spawns with at least one other frost wolf within
        // 12 blocks and no cub among them. The result is a cub with 24000 ticks (20 min) to grow.
        if (r == MobSpawnType.NATURAL && random.nextFloat() < 0.3F
                && n.getEntitiesOfClass(LoupGivre.class, getBoundingBox().inflate(12), AgeableMob::isBaby).isEmpty()
                && !n.getEntitiesOfClass(LoupGivre.class, getBoundingBox().inflate(12), l -> l != this).isEmpty())
            setAge(-24_000); // des loups à portée : voici leur petit
        return res;
    }

    // ── persistance ──────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putBoolean("Sauvage", sauvage);
        CompoundTag s = new CompoundTag();
        // The care map is stored as a compound whose keys are UUID strings and whose values are
        // tick totals.
        soins.forEach((u, v) -> s.putInt(u.toString(), v));
        t.put("Soins", s);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        sauvage = t.getBoolean("Sauvage");
        soins.clear();
        CompoundTag s = t.getCompound("Soins");
        for (String k : s.getAllKeys()) {
            // Keys that do not parse as UUIDs are skipped, so a damaged entry loses only that
            // donor.
            try { soins.put(UUID.fromString(k), s.getInt(k)); } catch (IllegalArgumentException ignored) { }
        }
    }

    // ── sons : loup ──────────────────────────────────────────────────

    @Override
    protected SoundEvent getAmbientSound() {
        // Growls while attacking or enraged, and makes the normal ambient wolf sound otherwise.
        return (isAggressive() || enRage()) ? SoundEvents.WOLF_GROWL : SoundEvents.WOLF_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.WOLF_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.WOLF_DEATH; }

    @Override
    public float getVoicePitch() { // grave chez l'adulte, aigu chez le petit
        // Cubs get 1.20–1.30 and adults 0.73–0.83, from a ±0.05 random spread.
        return (isBaby() ? 1.25F : 0.78F) + (random.nextFloat() - 0.5F) * 0.1F;
    }

    // ── règle de spawn S8 ────────────────────────────────────────────

    public static boolean peutApparaitre(EntityType<LoupGivre> t, ServerLevelAccessor n, MobSpawnType r,
                                         BlockPos p, RandomSource a) {
        // Spawn naturel : hors paisible, dans la Strate 8, sur sol ferme, sans surpeuplement.
        if (r == MobSpawnType.NATURAL || r == MobSpawnType.CHUNK_GENERATION) {
            // Natural and chunk-generation spawns are refused in Peaceful.
            if (n.getDifficulty() == Difficulty.PEACEFUL) return false;
            // Only spawns when the level's chunk generator is a GenerateurStrate8.
            if (!(n.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
            // The block below must have a sturdy top face.
            if (!n.getBlockState(p.below()).isFaceSturdy(n, p.below(), Direction.UP)) return false;
            // A seventh wolf is refused once six already stand within the box inflated by 40
            // around the spawn block. Other spawn reasons, such as eggs or breeding, skip every
            // check.
            return n.getEntitiesOfClass(LoupGivre.class, new AABB(p).inflate(40)).size() < 7;
        }
        return true;
    }
}
