/*
 * Defines a mob that is calm until a player hurts it, then hunts that one player until the
 * player's death count rises. The hunt lives in the synced FURIEUX flag plus the prey UUID, a
 * cached Player and the death count taken at the offense. On each server tick aiStep resolves the
 * prey through proieActive and hands it to setTarget, which rejects any other entity. The Traquer
 * goal chases and bites only while a target is set, and the calm goals switch off while furious.
 * The hunt state is saved to and restored from NBT, and natural spawning is limited to Strate 6
 * terrain.
 */
package com.fentetia.hole.faune.s6;

import com.fentetia.hole.strate6.GenerateurStrate6;
import com.fentetia.hole.succes.Succes;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Un Carbunclo : le renard-joyau de la Strate 6.
 *
 * <p>Calme par defaut ; <b>furieux</b> des qu'un joueur le blesse. Furieux, il traque ce joueur (suivi par UUID) et ne
 * le lache que si le joueur MEURT : il retient le nombre de morts du joueur au moment de l'offense et se calme des que
 * ce nombre augmente.</p>
 */
public class Carbunclo extends PathfinderMob {
    /**
     * Synced to clients, so the client-side getAmbientSound and getVoicePitch follow the rage
     * state too.
     */
    private static final EntityDataAccessor<Boolean> FURIEUX =
            SynchedEntityData.defineId(Carbunclo.class, EntityDataSerializers.BOOLEAN);

    /**
     * One fixed modifier id, so enrager can check whether the bonus is already present and apaiser
     * can remove exactly that bonus.
     */
    private static final ResourceLocation BONUS_RAGE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "carbunclo_rage");

    /**
     * Compared squared in proieActive: 160 × 160 = 25600.
     */
    public static final double PORTEE_TRAQUE = 160.0;
    private static final DustParticleOptions ROUGE = new DustParticleOptions(new Vector3f(1.0f, 0.15f, 0.12f), 1.2f);

    public float animAge = Float.NaN;
    public float animRage;

    /** UUID de la proie (resolu seulement cote serveur). */
    @Nullable private UUID proieId;
    /**
     * Cached lookup of proieId; proieActive refreshes it from the server player list whenever it
     * is null or removed.
     */
    @Nullable private Player proie;
    /**
     * -1 means no baseline; proieActive compares death counts only when this is 0 or more.
     */
    private int mortsProie = -1;

    /**
     * Bites that landed; morsures counts every bite attempted by Traquer.
     */
    public int coupsPortes;
    public int morsures;

    public Carbunclo(EntityType<? extends Carbunclo> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 3;
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 18.0)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.ATTACK_DAMAGE, 4.0)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder constructeur) {
        super.defineSynchedData(constructeur);
        constructeur.define(FURIEUX, false);
    }

    public boolean furieux() {
        return this.entityData.get(FURIEUX);
    }

    @Nullable
    public UUID proieId() {
        return this.proieId;
    }

    // ------- IA -------

    @Override
    protected void registerGoals() {
        // Lower numbers win; Traquer claims MOVE, LOOK and JUMP, so while it runs it takes
        // precedence over the stroll and look goals.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new Traquer());
        this.goalSelector.addGoal(6, new Errer());
        this.goalSelector.addGoal(7, new Regarder());
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }

    // ------- colere -------

    /** Entre en colere contre ce joueur, qui devient sa proie jusqu'a sa mort. */
    public void enrager(Player joueur) {
        // An already furious fox ignores new attackers, so the first offender stays the prey until
        // the hunt ends.
        if (this.level().isClientSide || this.furieux() || joueur == null) return;
        if (joueur.isCreative() || joueur.isSpectator()) return;

        this.proie = joueur;
        this.proieId = joueur.getUUID();
        if (joueur instanceof ServerPlayer sp) Succes.declencher(sp, "carbunclo_furieux");
        // Baseline for proieActive: a count of 3 here calms the fox once the stat reads 4.
        this.mortsProie = morts(joueur);
        this.entityData.set(FURIEUX, true);

        AttributeInstance vitesse = this.getAttribute(Attributes.MOVEMENT_SPEED);
        // The guard keeps the bonus from being added twice. With base speed 0.26,
        // ADD_MULTIPLIED_BASE adds 0.26 × 0.35 = 0.091, for 0.351.
        if (vitesse != null && !vitesse.hasModifier(BONUS_RAGE)) {
            vitesse.addPermanentModifier(new AttributeModifier(BONUS_RAGE, 0.35, AttributeModifier.Operation.ADD_MULTIPLIED_BASE));
        }
        // Keeps an enraged fox from despawning while it hunts.
        this.setPersistenceRequired();
        this.playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.0f, 0.6f);
        this.playSound(SoundEvents.FOX_AGGRO, 1.0f, 0.7f);
        if (this.level() instanceof ServerLevel serveur) {
            serveur.sendParticles(ROUGE, this.getX(), this.getY() + 0.5, this.getZ(), 24, 0.35, 0.35, 0.35, 0.02);
            serveur.sendParticles(ParticleTypes.ANGRY_VILLAGER, this.getX(), this.getY() + 0.9, this.getZ(), 3, 0.3, 0.2, 0.3, 0.0);
        }
    }

    /** Calme le renard (le joueur est mort, ou la traque s'est eteinte). */
    public void apaiser() {
        // Clears every piece of hunt state, so furieux, proieActive and setTarget all see a calm
        // fox afterwards.
        this.proie = null;
        this.proieId = null;
        this.mortsProie = -1;
        this.setTarget(null);
        this.getNavigation().stop();
        this.entityData.set(FURIEUX, false);
        AttributeInstance vitesse = this.getAttribute(Attributes.MOVEMENT_SPEED);
        if (vitesse != null) vitesse.removeModifier(BONUS_RAGE);
        this.playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.0f, 1.2f);
    }

    /** Nombre de morts du joueur (statistique vanilla), 0 si hors-joueur serveur. */
    private static int morts(Player joueur) {
        // Reads the server-side DEATHS statistic; any other Player instance counts as 0.
        return joueur instanceof ServerPlayer sp ? sp.getStats().getValue(Stats.CUSTOM.get(Stats.DEATHS)) : 0;
    }

    /** La proie si la traque est active : resout l'UUID et verifie que le joueur est toujours vivant. */
    @Nullable
    public Player proieActive() {
        if (this.proieId == null || this.level().isClientSide) return null;
        Player joueur = this.proie;
        // After the prey reconnects or respawns, the old reference may be removed, so the UUID is
        // looked up again.
        if (joueur == null || joueur.isRemoved()) {
            joueur = this.level().getServer() == null ? null : this.level().getServer().getPlayerList().getPlayer(this.proieId);
            this.proie = joueur;
        }
        if (joueur == null) return null;
        // Mort du joueur (son nombre de morts a augmente) -> la traque s'acheve.
        if (joueur.isDeadOrDying() || (this.mortsProie >= 0 && morts(joueur) > this.mortsProie)) {
            this.apaiser();
            return null;
        }
        // Pas de cible dans une autre dimension, en spectateur ou en creatif.
        if (joueur.level() != this.level() || joueur.isSpectator() || joueur.isCreative()) return null;
        if (joueur.distanceToSqr(this) > PORTEE_TRAQUE * PORTEE_TRAQUE) return null;
        return joueur;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (this.level().isClientSide) return;
        // The target is recomputed every tick; a null result makes Traquer.canUse false until the
        // prey is valid again.
        if (this.furieux()) {
            Player joueur = this.proieActive();
            this.setTarget(joueur);
            // One trail particle every 5 ticks, four per second.
            if (this.tickCount % 5 == 0 && this.level() instanceof ServerLevel serveur) {
                serveur.sendParticles(ROUGE, this.getX(), this.getY() + this.getBbHeight() * 0.8, this.getZ(), 1, 0.15, 0.1, 0.15, 0);
            }
        }
    }

    /** N'accepte comme cible que SA proie personnelle ; refuse tout autre. */
    @Override
    public void setTarget(@Nullable LivingEntity cible) {
        // Whitelist filter: any entity that is not the recorded prey, and any entity at all when
        // there is no prey, becomes null, so a calm fox never keeps a target.
        super.setTarget(cible != null && this.proieId != null && cible.getUUID().equals(this.proieId) ? cible : null);
    }

    @Override
    public boolean hurt(DamageSource source, float degats) {
        // Only damage that was actually applied can enrage the fox, and the isAlive check stops a
        // killing blow from starting a hunt.
        boolean ok = super.hurt(source, degats);
        if (ok && !this.level().isClientSide && this.isAlive() && !this.furieux() && source.getEntity() instanceof Player joueur) {
            this.enrager(joueur);
        }
        return ok;
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        boolean ok = super.doHurtTarget(cible);
        if (ok) {
            this.coupsPortes++;
            this.playSound(SoundEvents.FOX_BITE, 1.0f, 0.8f);
        }
        return ok;
    }

    @Override
    public boolean requiresCustomPersistence() {
        // A furious fox counts as persistent even if the persistence flag was never set on it.
        return this.furieux() || super.requiresCustomPersistence();
    }

    // ------- donnees -------

    @Override
    public void addAdditionalSaveData(CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.putBoolean("Furieux", this.furieux());
        // The UUID and baseline are written only while a prey exists; a calm fox stores just the
        // false flag.
        if (this.proieId != null) {
            nbt.putUUID("Proie", this.proieId);
            nbt.putInt("MortsProie", this.mortsProie);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        // The flag is restored only together with a prey UUID; the Player itself is resolved
        // lazily by proieActive.
        if (nbt.getBoolean("Furieux") && nbt.hasUUID("Proie")) {
            this.proieId = nbt.getUUID("Proie");
            this.mortsProie = nbt.getInt("MortsProie");
            this.entityData.set(FURIEUX, true);
        }
    }

    // ------- sons -------

    @Override
    protected SoundEvent getAmbientSound() {
        // The aggro sound doubles as the ambient sound while the fox is furious.
        return this.furieux() ? SoundEvents.FOX_AGGRO : SoundEvents.FOX_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.FOX_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.FOX_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState etat) {
        this.playSound(SoundEvents.WOOL_STEP, 0.15f, 1.4f);
    }

    @Override
    public float getVoicePitch() {
        // Furious pitch ranges from 0.8 to 0.95, calm pitch from 1.5 to 1.65.
        return (this.furieux() ? 0.8f : 1.5f) + this.getRandom().nextFloat() * 0.15f;
    }

    /** Naturellement : seulement en Strate 6, sur sol solide, et moins de 4 Carbunclo dans un rayon de 32 blocs. */
    public static boolean peutApparaitre(EntityType<Carbunclo> type, ServerLevelAccessor niveau, MobSpawnType raison,
                                         BlockPos pos, RandomSource aleatoire) {
        // Spawns from eggs, commands, spawners and similar sources are always allowed.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        // Natural spawns happen only in levels whose chunk generator is GenerateurStrate6.
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate6)) return false;
        // Requires a sturdy top face below and fewer than 4 Carbunclo in the 65-block cube centred
        // on the spawn block.
        return niveau.getBlockState(pos.below()).isFaceSturdy(niveau, pos.below(), Direction.UP)
                && niveau.getEntitiesOfClass(Carbunclo.class, new AABB(pos).inflate(32.0)).size() < 4;
    }

    // ------- buts -------

    class Traquer extends Goal {
        /**
         * repath counts ticks until the next path request; recharge is the bite cooldown in ticks.
         */
        private int repath;
        private int recharge;

        Traquer() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // The target can only be the prey, because aiStep sets it through the filtering
            // setTarget.
            return furieux() && getTarget() != null && getTarget().isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            return canUse();
        }

        @Override
        public void start() {
            // Forces a path request on the first tick.
            repath = 0;
        }

        @Override
        public void stop() {
            getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Makes the goal run every game tick, so repath and recharge drop by one per tick.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity cible = getTarget();
            if (cible == null || !cible.isAlive()) return;
            getLookControl().setLookAt(cible, 30, 30);
            double distCarre = distanceToSqr(cible);
            if (this.recharge > 0) this.recharge--;

            // Paths again every 10 ticks. If no path reaches the target, it falls back to a random
            // point toward it, within 16 blocks horizontally and 6 vertically.
            if (--this.repath <= 0) {
                this.repath = 10;
                if (!getNavigation().moveTo(cible, 1.0)) {
                    Vec3 vers = DefaultRandomPos.getPosTowards(Carbunclo.this, 16, 6, cible.position(), Math.PI / 2);
                    if (vers != null) getNavigation().moveTo(vers.x, vers.y, vers.z, 1.0);
                }
            }

            // Squared reach. For a width of 0.6 against a 0.6-wide player: 1.2 × 1.2 + 0.6 + 0.6 =
            // 2.64, about 1.62 blocks.
            double portee = getBbWidth() * 2.0f * getBbWidth() * 2.0f + cible.getBbWidth() + 0.6;
            if (this.recharge <= 0 && distCarre <= portee && getSensing().hasLineOfSight(cible)) {
                // A 20-tick cooldown allows at most one bite per second.
                this.recharge = 20;
                morsures++;
                swing(InteractionHand.MAIN_HAND);
                doHurtTarget(cible);
            }
        }
    }

    /** Erre tant qu'il n'est pas furieux (les goals calmes sont coupes en colere). */
    class Errer extends WaterAvoidingRandomStrollGoal {
        Errer() {
            super(Carbunclo.this, 1.0);
        }

        @Override
        public boolean canUse() {
            // While furious, neither method lets this goal start or keep running.
            return !furieux() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !furieux() && super.canContinueToUse();
        }
    }

    /** Regarde le joueur proche, sauf quand il est furieux. */
    class Regarder extends LookAtPlayerGoal {
        Regarder() {
            // Watches players within 6 blocks.
            super(Carbunclo.this, Player.class, 6.0f);
        }

        @Override
        public boolean canUse() {
            return !furieux() && super.canUse();
        }

        @Override
        public boolean canContinueToUse() {
            return !furieux() && super.canContinueToUse();
        }
    }
}
