package com.fentetia.hole.faune.s8;

import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.strate8.GenerateurStrate8;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Le lapin aile : au sol il avance par bonds ; dans une grande salle il s'envole
 * quand un joueur approche, quand il est blesse ou quand son attente au sol est
 * ecoulee, puis se pose une fois son envolee epuisee.
 */
public class LapinAile extends PathfinderMob {

    // compteurs pour les tests : envols, poses, sauts et fuites au sol
    public static int envols, poses, sauts, fuitesSol;

    /**
     * Flight state is synced data so clients also see enVol().
     */
    private static final EntityDataAccessor<Boolean> VOL =
            SynchedEntityData.defineId(LapinAile.class, EntityDataSerializers.BOOLEAN);

    private final MoveControl moveSol, moveVol;
    private final PathNavigation navSol, navVol;

    private int duree;            // tics d'envolee restants / avant le prochain essai d'envol
    private int prochainSaut;     // tics avant le prochain bond au sol
    private int fuite;            // tics de fuite d'un intrus au sol
    @Nullable private net.minecraft.world.phys.Vec3 but;
    @Nullable private net.minecraft.world.phys.Vec3 fuiteDe;

    public LapinAile(EntityType<? extends LapinAile> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 2;
        // The superclass constructor has already built the ground controller and the ground
        // navigation from createNavigation. They are saved here before any swap so sePoser can put
        // them back.
        this.moveSol = this.moveControl;
        this.navSol = this.navigation;
        this.moveVol = new FlyingMoveControl(this, 12, true);
        FlyingPathNavigation nav = new FlyingPathNavigation(this, niveau);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        this.navVol = nav;
        this.duree = 200;
    }

    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FLYING_SPEED, 0.45)
                .add(Attributes.FOLLOW_RANGE, 12.0);
    }

    @Override
    protected PathNavigation createNavigation(Level niveau) {
        return new GroundPathNavigation(this, niveau);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(VOL, false);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
    }

    public boolean enVol() {
        return this.entityData.get(VOL);
    }

    /** Tics d'envolee restants — expose pour les tests du cycle vol/pose. */
    public int duree() {
        return this.duree;
    }

    /** Preset d'essai : impose la duree restante. */
    public void forcerDuree(int valeur) {
        this.duree = valeur;
    }

    // ---------------------------------------------------------------- conditions

    /** Grande salle : colonne de 5 blocs sans collision au-dessus de l'origine, et
     *  3 blocs libres dans chaque direction horizontale a mi-hauteur. */
    public static boolean grandeSalle(Level niveau, BlockPos origine) {
        // dy 0 to 4 covers 5 blocks, starting with the origin block itself.
        for (int dy = 0; dy <= 4; dy++)
            if (!niveau.getBlockState(origine.above(dy)).getCollisionShape(niveau, origine.above(dy)).isEmpty())
                return false;
        // 4 directions times 3 blocks gives 12 positions, checked two blocks above the origin.
        BlockPos haut = origine.above(2);
        for (Direction direction : Direction.Plane.HORIZONTAL)
            for (int distance = 1; distance <= 3; distance++) {
                BlockPos pos = haut.relative(direction, distance);
                if (!niveau.getBlockState(pos).getCollisionShape(niveau, pos).isEmpty())
                    return false;
            }
        return true;
    }

    public boolean peutVoler() {
        return grandeSalle(this.level(), this.blockPosition());
    }

    // ---------------------------------------------------------------- envol / pose

    /** S'envole si la salle le permet. Idempotent. */
    public boolean decoller() {
        if (enVol() || !peutVoler()) return false;
        entityData.set(VOL, true);
        setNoGravity(true);
        this.moveControl = moveVol;
        // The current path is stopped before the navigation is swapped, so the idle navigation
        // keeps no old path to resume at the next swap.
        navigation.stop();
        this.navigation = navVol;
        // The flight lasts 160 to 359 ticks.
        this.duree = 160 + random.nextInt(200);
        this.but = null;
        setDeltaMovement(getDeltaMovement().add(0, 0.35, 0));
        playSound(SoundEvents.PHANTOM_FLAP, 0.4F, 1.6F);
        if (level() instanceof ServerLevel serveur)
            serveur.sendParticles(ParticleTypes.SNOWFLAKE, getX(), getY() + 0.2, getZ(), 8, 0.3, 0.1, 0.3, 0.02);
        envols++;
        return true;
    }

    /** Pose le lapin et relance ses minuteries au sol. Idempotent. */
    public void sePoser() {
        if (!enVol()) return;
        entityData.set(VOL, false);
        setNoGravity(false);
        this.moveControl = moveSol;
        navigation.stop();
        this.navigation = navSol;
        // On the ground it waits 200 to 399 ticks before trying to fly again, and 20 to 39 ticks
        // before its first bond.
        this.duree = 200 + random.nextInt(200);
        this.prochainSaut = 20 + random.nextInt(20);
        poses++;
    }

    // ------------------------------------------------------------------ IA

    /** Intrus : premier joueur vivant, non accroupi, ni spectateur ni en creatif, a 5 blocs. */
    @Nullable
    private Player intrus() {
        java.util.List<Player> l = S7.joueurs(this, 5.0,
                joueur -> joueur.isAlive() && !joueur.isShiftKeyDown() && !joueur.isSpectator() && !joueur.isCreative());
        return l.isEmpty() ? null : l.get(0);
    }

    /** Un tic d'IA serveur, pour les tests. */
    public void essaiTic() {
        customServerAiStep();
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Fuite counts down here, before the branch, so it also runs out while flying.
        if (fuite > 0) fuite--;
        if (enVol()) volTic();
        else solTic();
    }

    private void volTic() {
        // Operator precedence makes this "time is up, or (the room no longer allows flight and it
        // touches the ground or a wall)". Duree keeps dropping below zero while landing, so every
        // later tick stays in this branch until it lands.
        if (--duree <= 0 || !peutVoler() && (onGround() || horizontalCollision)) {
            // Fin de vol : il ralentit, descend et se pose au contact du sol.
            net.minecraft.world.phys.Vec3 v = getDeltaMovement();
            // Each tick keeps 80% of horizontal speed and caps vertical speed at -0.08, so it
            // always goes down.
            setDeltaMovement(v.x * 0.8, Math.min(v.y, -0.08), v.z * 0.8);
            // Besides onGround, it also lands when the block below is solid and its feet are less
            // than 0.25 into their block.
            if (onGround() || !level().getBlockState(blockPosition().below())
                    .getCollisionShape(level(), blockPosition().below()).isEmpty()
                    && getY() - blockPosition().getY() < 0.25)
                sePoser();
            return;
        }
        // Nouveau but s'il n'y en a pas, s'il est atteint, ou tous les 80 tics.
        if (but == null || position().distanceToSqr(but) < 2.0 || tickCount % 80 == 0) but = choisirBut();
        if (but != null) moveControl.setWantedPosition(but.x, but.y, but.z, 1.0);
    }

    /** But de vol : un point aleatoire a 4-10 blocs, 2 a 4 blocs au-dessus du sol,
     *  rejete si ce sol n'est pas dans une grande salle. */
    @Nullable
    private net.minecraft.world.phys.Vec3 choisirBut() {
        for (int i = 0; i < 8; i++) {
            double angle = random.nextDouble() * Math.PI * 2, rayon = 4 + random.nextDouble() * 6;
            BlockPos candidat = BlockPos.containing(getX() + Math.cos(angle) * rayon, getY(), getZ() + Math.sin(angle) * rayon);
            // It scans down at most 8 blocks from its own height for a solid block. If none is
            // found, the base is 8 blocks below.
            int hauteurSol = 0;
            while (hauteurSol < 8 && level().getBlockState(candidat.below(hauteurSol + 1))
                    .getCollisionShape(level(), candidat.below(hauteurSol + 1)).isEmpty()) hauteurSol++;
            BlockPos base = candidat.below(hauteurSol);
            BlockPos cible = base.above(2 + random.nextInt(3));
            // A candidate is tried up to 8 times. If all fail it returns null.
            if (!grandeSalle(level(), base)) continue;
            return net.minecraft.world.phys.Vec3.atCenterOf(cible);
        }
        return null;
    }

    private void solTic() {
        Player p = intrus();
        if (p != null) {
            this.fuiteDe = p.position();
            // Takeoff is tried first. A ground flight starts only when takeoff fails and no flight
            // is already running. Setting prochainSaut to 0 makes the bond below happen on this
            // same tick.
            if (!decoller() && fuite <= 0) {
                fuite = 60;
                this.prochainSaut = 0;
                fuitesSol++;
            }
        }
        // The !enVol() check keeps a takeoff from the intruder check this tick from losing a tick
        // of its fresh flight time. If the wait runs out and the room is too narrow, it retries
        // after 100 to 199 ticks.
        if (!enVol() && --duree <= 0 && !decoller())
            this.duree = 100 + random.nextInt(100);  // salle trop etroite : on reessaie plus tard
        // It does not bound on a tick when it has just taken off.
        if (enVol()) return;
        if (--prochainSaut <= 0) {
            // While fleeing it bounds every 6 to 9 ticks, otherwise every 20 to 39 ticks.
            this.prochainSaut = fuite > 0 ? 6 + random.nextInt(4) : 20 + random.nextInt(20);
            sauter();
        }
    }

    /** Un bond : a l'oppose de la menace en fuite, sinon dans une direction proche de son regard. */
    public void sauter() {
        net.minecraft.world.phys.Vec3 dir;
        if (fuite > 0 && fuiteDe != null)
            dir = position().subtract(fuiteDe).multiply(1, 0, 1);
        else {
            // The bond is turned up to 60 degrees either side of where it is looking.
            float angle = getYRot() + (random.nextFloat() - 0.5F) * 120F;
            dir = net.minecraft.world.phys.Vec3.directionFromRotation(0, angle);
        }
        // A threat at its own position, such as damage with no source entity, gives a zero vector.
        // Normalizing that would fail, so it bounds along +X instead.
        dir = dir.lengthSqr() > 1.0E-4 ? dir.normalize() : new net.minecraft.world.phys.Vec3(1, 0, 0);
        double facteur = fuite > 0 ? 0.45 : 0.25;
        setDeltaMovement(dir.x * facteur, 0.38, dir.z * facteur);
        // Yaw 0 faces +Z, so the atan2 angle in degrees is shifted by -90 to face along dir.
        setYRot((float) (Mth.atan2(dir.z, dir.x) * (180 / Math.PI)) - 90F);
        this.yBodyRot = getYRot();
        this.hasImpulse = true;
        sauts++;
    }

    /** Un coup le fait fuir : il s'envole si possible, sinon il fuit en bondissant. */
    @Override
    public boolean hurt(DamageSource source, float montant) {
        boolean resultat = super.hurt(source, montant);
        // The flight reaction only runs on the server, after damage was really dealt, and while it
        // is still alive.
        if (resultat && !level().isClientSide && isAlive()) {
            this.fuiteDe = source.getEntity() != null ? source.getEntity().position() : position();
            if (!decoller()) {
                this.fuite = 80;
                this.prochainSaut = 0;
                fuitesSol++;
            } else this.duree = 200;     // envol de fuite : duree fixe
        }
        return resultat;
    }

    // ----------------------------------------------------------- mouvement

    @Override
    public boolean causeFallDamage(float hauteur, float multiplicateur, DamageSource source) {
        return false;                    // aucun degat de chute
    }

    @Override
    protected void checkFallDamage(double hauteur, boolean auSol, BlockState etat, BlockPos position) {}

    /** En vol, deplacement libre en 3D sans gravite ; au sol, la physique normale. */
    @Override
    public void travel(net.minecraft.world.phys.Vec3 entree) {
        // Free 3D flight only runs where this instance drives the movement. Elsewhere the normal
        // physics apply.
        if (enVol() && isControlledByLocalInstance()) {
            moveRelative(getSpeed(), entree);
            move(MoverType.SELF, getDeltaMovement());
            // A drag of 0.88 per tick stops it from speeding up without limit with no gravity.
            setDeltaMovement(getDeltaMovement().scale(0.88));
            calculateEntityAnimation(false);
        } else super.travel(entree);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    // -------------------------------------------------------------- sons

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RABBIT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.RABBIT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.RABBIT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        return super.getVoicePitch() * 1.15F;   // voix plus aigue
    }

    // ------------------------------------------------------------ spawn

    /** Apparition naturelle ou a la generation : seulement avec le generateur de la
     *  strate 8, sur un sol solide, dans une grande salle, et moins de six voisins a 16 blocs.
     *  Les autres types d'apparition sont toujours acceptes. */
    public static boolean peutApparaitre(EntityType<LapinAile> type, net.minecraft.world.level.ServerLevelAccessor niveau,
            MobSpawnType typeSpawn, BlockPos pos, net.minecraft.util.RandomSource aleatoire) {
        if (typeSpawn != MobSpawnType.NATURAL && typeSpawn != MobSpawnType.CHUNK_GENERATION) return true;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate8)) return false;
        return niveau.getBlockState(pos.below()).isFaceSturdy(niveau, pos.below(), Direction.UP)
                && grandeSalle(niveau.getLevel(), pos)
                && niveau.getEntitiesOfClass(LapinAile.class, new AABB(pos).inflate(16)).size() < 6;
    }

    // -------------------------------------------------------- persistance

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Vol", enVol());
        tag.putInt("Duree", duree);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Only the flight flag and duree are saved. Fuite, prochainSaut, but and fuiteDe start
        // again at zero or null after reloading.
        if (tag.getBoolean("Vol")) {   // rechargement en plein vol : navigation aerienne d'office
            entityData.set(VOL, true);
            setNoGravity(true);
            this.moveControl = moveVol;
            this.navigation = navVol;
        }
        // An older save without Duree gets the same 200 as a new rabbit.
        this.duree = tag.contains("Duree") ? tag.getInt("Duree") : 200;
    }

    // =============================================================== evenements
    @EventBusSubscriber(modid = "fentetia", bus = EventBusSubscriber.Bus.GAME)
    public static final class Evenements {
        private Evenements() {}

        /** Bottes de lapin : degats de chute reduits de moitie. */
        @SubscribeEvent
        public static void chute(net.neoforged.neoforge.event.entity.living.LivingFallEvent evenement) {
            if (evenement.getEntity() instanceof Player joueur
                    && joueur.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET).is(FauneS8.BOTTES_LAPIN.get()))
                evenement.setDamageMultiplier(evenement.getDamageMultiplier() * 0.5F);
        }

        /** Infobulle des bottes de lapin et de la viande cuite. */
        @SubscribeEvent
        public static void info(net.neoforged.neoforge.event.entity.player.ItemTooltipEvent evenement) {
            String cle = evenement.getItemStack().is(FauneS8.BOTTES_LAPIN.get()) ? "tooltip.fentetia_hole.bottes_lapin_aile"
                    : evenement.getItemStack().is(FauneS8.VIANDE_LAPIN_CUITE.get()) ? "tooltip.fentetia_hole.viande_lapin_aile_cuite"
                    : null;
            if (cle != null) evenement.getToolTip().add(net.minecraft.network.chat.Component.translatable(cle)
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
        }
    }
}
