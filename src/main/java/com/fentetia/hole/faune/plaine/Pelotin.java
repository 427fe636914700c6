/*
 * Defines a rabbit-like mob that curls into a ball when threatened, rolls away from the threat,
 * later unfolds, and grazes now and then while unfolded. On the server, customServerAiStep looks
 * for a threat each tick and sets the synced BOULE flag, then counts ticks spent rolled and ticks
 * of calm. Hurt also sets the flag when damage lands. The Rouler goal reads that flag and the
 * stored threat to steer away from it, and Brouter broadcasts an entity event that starts a
 * grazing countdown on clients. The client tick turns the synced flag and the movement into
 * smoothed animation values, which the boule, roule and broute accessors interpolate.
 * peutApparaitre limits natural spawns to Strate-3 grassland.
 */
package com.fentetia.hole.faune.plaine;

import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowParentGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Pelotin — faune douce de Strate-3.
 *
 * Lapin rond qui se met EN BOULE : quand une menace l'approche (dernier agresseur
 * ou joueur proche), il se ramasse en boule et ROULE à l'opposé de la menace
 * (rebonds réguliers) jusqu'à ce qu'elle s'éloigne, puis se déplie à nouveau.
 * Une fois déplié, il BROUTE de temps en temps (animation procédurale via la
 * valeur `broute`, déclenchée par un événement d'entité).
 */
public class Pelotin extends Animal implements FauneDouceS3 {

    /**
     * Synced so clients can animate the ball state. Only server code writes it, and it is saved
     * under "Boule".
     */
    private static final EntityDataAccessor<Boolean> BOULE =
            SynchedEntityData.defineId(Pelotin.class, EntityDataSerializers.BOOLEAN);

    /**
     * Radii in blocks, compared against squared distances: MENACE is how close a player must be to
     * be detected, AGRESSEUR how close a recent attacker must be.
     */
    public static final double MENACE = 6.0;
    public static final double AGRESSEUR = 8.0;
    /** Au-delà, la menace est "perdue" de vue → se déplie. */
    public static final double CALME = 8.0;
    /**
     * Speed multiplier handed to the move control while rolling.
     */
    public static final double VITESSE_ROULE = 1.4;

    /**
     * Sent by Brouter.start and caught in handleEntityEvent; any other id goes to the superclass.
     */
    private static final byte EV_BROUTE = 10;

    /**
     * Server-side only. It is kept after the threat stops being detected, so calm is measured
     * against it, and it is cleared on unfolding.
     */
    @Nullable
    private LivingEntity menace;
    /**
     * dureeBoule counts ticks since the last curl. calme counts consecutive ticks the threat has
     * been gone or farther than CALME.
     */
    private int dureeBoule;
    private int calme;
    /** Ticks restants du broutage (>0 = le pelotin grignote l'herbe). */
    private int broute;

    // Interpolations (partial ticks) mises à jour en client dans tick().
    private float boule;
    /**
     * Previous-tick copies used for partial-tick interpolation.
     */
    private float boulePrec;
    private float roule;
    private float roulePrec;

    public Pelotin(EntityType<? extends Pelotin> type, Level niveau) {
        super(type, niveau);
    }

    /**
     * A step height of 1.0 lets it climb full blocks while rolling.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(BOULE, false);
    }

    public boolean enBoule() {
        return entityData.get(BOULE);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Rouler claims MOVE, LOOK and JUMP, so while curled it shuts out breeding, tempting,
        // following, grazing and strolling, which all have a lower priority.
        goalSelector.addGoal(1, new Rouler());
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, this::isFood, false));
        goalSelector.addGoal(4, new FollowParentGoal(this, 1.1));
        goalSelector.addGoal(5, new Brouter());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    @Override
    public boolean isFood(ItemStack s) {
        return s.is(Items.WHEAT_SEEDS) || s.is(Items.SWEET_BERRIES);
    }

    @Nullable
    @Override
    public AgeableMob getBreedOffspring(ServerLevel niveau, AgeableMob autre) {
        return FaunePlaine.PELOTIN.get().create(niveau);
    }

    // --- IA server : détection de la menace et basculement boule / dépliage ---

    /** Cible menaçante : dernier agresseur récent et proche, ou joueur proche en survie qui ne s'accroupit pas. */
    @Nullable
    private LivingEntity chercherMenace() {
        LivingEntity a = getLastHurtByMob();
        // A recent attacker is one that hit within the last 200 ticks. For example, if hit at tick
        // 1000 by something 5 blocks away, that attacker counts until tick 1199.
        if (a != null && a.isAlive() && tickCount - getLastHurtByMobTimestamp() < 200
                && distanceToSqr(a) < AGRESSEUR * AGRESSEUR) {
            return a;
        }
        // Otherwise the nearest player within 6 blocks who is not crouching and not in creative or
        // spectator mode. This returns null if there is none.
        Player p = level().getNearestPlayer(getX(), getY(), getZ(), MENACE,
                e -> e instanceof Player j && !j.isCrouching() && !j.isCreative() && !j.isSpectator());
        return p;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        LivingEntity m = chercherMenace();
        if (m != null) {
            menace = m;
            // Every tick with a detected threat refreshes it and resets calm. The counters and
            // sound only reset on the change into a ball.
            calme = 0;
            if (!enBoule()) {
                entityData.set(BOULE, true);
                dureeBoule = 0;
                broute = 0;
                playSound(SoundEvents.WOOL_PLACE, 0.8F, 1.6F);
            }
        }
        if (enBoule()) {
            dureeBoule++;
            // Gone means null, dead or beyond 8 blocks. A player 6 to 8 blocks away is no longer
            // detected but still keeps calm at 0.
            boolean loin = menace == null || !menace.isAlive() || distanceToSqr(menace) > CALME * CALME;
            calme = loin ? calme + 1 : 0;
            // Hystérésis : au moins ~3 s roulé, et 1,5 s de calme avant de se déplier.
            if (dureeBoule > 60 && calme > 30) {
                // If curled at tick 0 and the threat leaves at tick 20, calm passes 30 at tick 51,
                // but dureeBoule must also pass 60, so it unfolds at tick 61.
                entityData.set(BOULE, false);
                menace = null;
                // Stopping navigation keeps it from carrying on along a leftover rolling path.
                getNavigation().stop();
                playSound(SoundEvents.WOOL_HIT, 0.6F, 1.8F);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            boulePrec = boule;
            roulePrec = roule;
            // It rises 0.2 per tick, so it is fully curled in 5 ticks, and falls 0.12 per tick, so
            // it is flat again in about 9 ticks.
            boule = Mth.clamp(boule + (enBoule() ? 0.2F : -0.12F), 0.0F, 1.0F);
            // Angle de roulage proportionnel à la distance horizontale parcourue.
            if (boule > 0.5F) {
                // Horizontal distance since the previous tick's position. The angle grows by that
                // distance over 0.42, so 0.21 blocks adds 0.5.
                double d = Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo));
                roule += (float) (d / 0.42);
            } else {
                // Once mostly unfolded, the angle shrinks by 40% each tick toward zero.
                roule *= 0.6F;
            }
            if (broute > 0) {
                broute--;
            }
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        if (id == EV_BROUTE) {
            // 40 ticks matches the length of Brouter's server-side countdown.
            broute = 40;
        } else {
            super.handleEntityEvent(id);
        }
    }

    // --- Accesseurs d'animation ---------------------------------------------

    public float boule(float pt) {
        return Mth.lerp(pt, boulePrec, boule);
    }

    public float roule(float pt) {
        return Mth.lerp(pt, roulePrec, roule);
    }

    /** 0 hors broutage, jusqu'à 1 pendant le grignotage. */
    public float broute(float pt) {
        // The curve ramps up over the first 6 ticks and down over the last 6, and holds at 1
        // between. For example, broute 38 with pt 0.5 gives b 37.5, min 2.5, and 2.5/6 ≈ 0.42.
        float b = broute - pt;
        return b <= 0.0F ? 0.0F : Mth.clamp(Math.min(b, 40.0F - b) / 6.0F, 0.0F, 1.0F);
    }

    // --- Réactions ----------------------------------------------------------

    @Override
    public boolean hurt(DamageSource s, float d) {
        // It only reacts on the server, when the damage actually applied and its source entity is
        // living. Unlike the AI step, it plays no sound.
        boolean r = super.hurt(s, d);
        if (r && !level().isClientSide && s.getEntity() instanceof LivingEntity a) {
            menace = a;
            calme = 0;
            if (!enBoule()) {
                entityData.set(BOULE, true);
                dureeBoule = 0;
                broute = 0;
            }
        }
        return r;
    }

    @Override
    protected float getSoundVolume() {
        return 0.5F;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 1.9F;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Null keeps it silent while curled.
        return enBoule() ? null : SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource s) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        t.putBoolean("Boule", enBoule());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        // Only the flag is restored. A pelotin loaded curled has no threat and zeroed counters, so
        // it unfolds once it has more than 60 ticks rolled and more than 30 ticks calm.
        entityData.set(BOULE, t.getBoolean("Boule"));
    }

    // --- IA : roulade à l'opposé de la menace --------------------------------

    private class Rouler extends Goal {
        /**
         * rebond counts ground ticks for the bounce rhythm. dir is the horizontal unit heading.
         */
        private int rebond;
        private Vec3 dir = Vec3.ZERO;

        Rouler() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // There is no canContinueToUse override, so the goal runs for as long as the flag
            // stays set.
            return enBoule();
        }

        @Override
        public void start() {
            rebond = 0;
            getNavigation().stop();
            viser();
        }

        private void viser() {
            // The heading points away from the threat, flattened to horizontal. A zero vector,
            // from no threat or the same position, falls back to a random angle.
            Vec3 d = menace != null
                    ? position().subtract(menace.position())
                    : Vec3.ZERO;
            d = new Vec3(d.x, 0, d.z);
            if (d.lengthSqr() < 1.0E-4) {
                float a = getRandom().nextFloat() * Mth.TWO_PI;
                d = new Vec3(Mth.cos(a), 0, Mth.sin(a));
            }
            // Roulade oblique aléatoire autour de l'opposé (±17°).
            float e = (getRandom().nextFloat() - 0.5F) * 0.6F;
            // e lies within ±0.3 radians.
            dir = d.normalize().yRot(e);
        }

        @Override
        public void tick() {
            boolean loin = menace == null || !menace.isAlive() || distanceToSqr(menace) > CALME * CALME;
            // While the threat is near, it re-aims every 10 entity ticks.
            if (!loin && tickCount % 10 == 0) {
                viser();
            }
            if (horizontalCollision) {
                // Dévie son cap pour ne pas s'acharner contre le mur.
                dir = dir.yRot((getRandom().nextBoolean() ? 1 : -1) * Mth.HALF_PI);
            }
            // This uses the same condition the server checks before unfolding, with speed 0 so it
            // stops.
            if (loin && dureeBoule > 60) {
                // Menace perdue : freine sur place avant de se déplier.
                getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0.0);
                return;
            }
            // The target sits 4 blocks ahead and is moved every tick, so it is never reached.
            Vec3 c = position().add(dir.scale(4.0));
            getMoveControl().setWantedPosition(c.x, c.y, c.z, VITESSE_ROULE);
            // Rebond régulier (1 tick au sol sur 9) : la silhouette saute comme une boule.
            if (onGround() && ++rebond % 9 == 0) {
                Vec3 v = getDeltaMovement();
                setDeltaMovement(v.x, 0.22, v.z);
            }
        }
    }

    /** Pause aléatoire ⇒ le pelotin s'arrête et grignote. */
    private class Brouter extends Goal {
        private int t;

        Brouter() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Per check, the chance is 1 in 300 for babies and 1 in 600 for adults.
            return !enBoule() && onGround() && getRandom().nextInt(isBaby() ? 300 : 600) == 0;
        }

        @Override
        public void start() {
            t = 40;
            getNavigation().stop();
            // Clients receiving this set broute to 40.
            level().broadcastEntityEvent(Pelotin.this, EV_BROUTE);
        }

        @Override
        public boolean canContinueToUse() {
            // It ends after 40 ticks, or as soon as it curls.
            return t > 0 && !enBoule();
        }

        @Override
        public void tick() {
            t--;
        }
    }

    /** Apparition naturelle : prairie ou lande de Strate-3, sol solide, jamais dans l'eau ni sur la rive. */
    public static boolean peutApparaitre(EntityType<Pelotin> type, ServerLevelAccessor niveau, MobSpawnType raison,
                                         BlockPos pos, RandomSource r) {
        // Spawn eggs, commands, breeding and other non-natural spawns always pass.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate3)) {
            return false;
        }
        // There is no terrain to query when actuel() returns null, so the spawn is refused.
        TerrainStrate3 t = TerrainStrate3.actuel();
        if (t == null || niveau.getFluidState(pos).is(FluidTags.WATER)
                || !niveau.getBlockState(pos.below()).isSolid()) {
            return false;
        }
        TerrainStrate3.Colonne c = t.colonne(pos.getX(), pos.getZ());
        if (c.eau || c.rive || (c.zone != TerrainStrate3.Zone.PRAIRIE && c.zone != TerrainStrate3.Zone.LANDE)) {
            return false;
        }
        // Au plus 6 pelotins dans un rayon de 32 blocs.
        return niveau.getEntitiesOfClass(Pelotin.class, new AABB(pos).inflate(32)).size() < 6;
    }
}
