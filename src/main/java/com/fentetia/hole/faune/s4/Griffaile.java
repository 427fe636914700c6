/*
 * A flying monster runs as a four-state machine: perched, flying, diving and carrying. The state
 * is kept in synced entity data so the client reads the same value. On each server tick,
 * customServerAiStep clears a target that is no longer valid, then calls the handler for the
 * current state. Every handler moves the creature only by setting its velocity, which travel
 * applies as-is with gravity off. A perched one hangs under a sturdy ceiling until a visible
 * target comes near or it is hit; in flight it circles a target or wanders toward a perch; a dive
 * ends in a grab, and carrying lifts the prey as a passenger and later drops it. The recharge
 * cooldown, set after a failed or finished attack, holds off the next dive.
 */
package com.fentetia.hole.faune.s4;

import com.fentetia.hole.faune.fond.OutilsFond;
import com.fentetia.hole.strate4.GenerateurStrate4;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Griffaile (s4) — prédateur volant: se perche au plafond, fond en piqué sur sa proie,
 * l'emporte en passager puis la lâche.
 */
public class Griffaile extends Monster {

    /**
     * State codes stored in ETAT; the dispatch in customServerAiStep sends any value other than
     * PERCHE, PIQUE or PORTE to vol.
     */
    public static final int PERCHE = 0;
    public static final int VOL = 1;
    public static final int PIQUE = 2;
    public static final int PORTE = 3;

    /**
     * Synced to clients with VOL as the default (see defineSynchedData), so perchee and retient
     * answer the same on both sides.
     */
    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Griffaile.class, EntityDataSerializers.INT);

    /**
     * Wake radius in blocks, compared squared (196) against distanceToSqr.
     */
    public static final double EVEIL = 14.0;
    /**
     * Applied in porte when etatAge % 20 == 10, so at ticks 10, 30, 50 and so on of the carry.
     */
    public static final float DEGATS_SERRES = 2.0F; // 1♥/s pendant la prise
    public static final float LACHE_SI_BLESSEE = 4.0F; // dégâts subis pendant le port au-delà desquels elle lâche

    public float animAge = Float.NaN;
    public float animPlie;
    public float animPique;
    public float animSerre;

    /**
     * Ticks since the last real state change; only etat(int) resets it, and only when the value
     * differs.
     */
    private int etatAge;
    /**
     * Cooldown in ticks; a dive can start only at zero.
     */
    private int recharge;
    /**
     * Ticks spent flying with no target; it drives wandering, the perch search and giving up on a
     * perch.
     */
    private int sansCible;
    /**
     * Carry limit in ticks, drawn from 45 to 69 at each grab.
     */
    private int dureePort;
    /**
     * Damage summed during PORTE; reset at each grab.
     */
    private float blessuresPort;
    private boolean lacher;
    @Nullable
    private Vec3 but;
    @Nullable
    private BlockPos perchoir;
    /**
     * Prey Y at the moment of the grab, the base for hauteurPortee.
     */
    private double hauteurPrise;

    public Griffaile(EntityType<? extends Griffaile> type, Level niveau) {
        super(type, niveau);
        this.xpReward = 7;
        // Gravity is off because travel below applies only the velocity the AI sets.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 22.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FLYING_SPEED, 0.5D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, VOL);
    }

    public int etat() {
        return this.entityData.get(ETAT);
    }

    /**
     * Writes only on a real change, so setting the current state again keeps etatAge counting.
     */
    private void etat(int e) {
        if (e != etat()) {
            this.entityData.set(ETAT, e);
            this.etatAge = 0;
        }
    }

    public boolean perchee() {
        return etat() == PERCHE;
    }

    /** Proie portée: le premier passager, s'il est vivant. */
    @Nullable
    public LivingEntity proie() {
        // Returns null both when there is no passenger and when the first one is not living.
        return getFirstPassenger() instanceof LivingEntity l ? l : null;
    }

    /** Vrai tant qu'elle porte sa proie sans être en train de la lâcher. */
    public boolean retient() {
        return etat() == PORTE && !lacher;
    }

    /** Hauteur de la proie au-dessus du point de prise. */
    public double hauteurPortee() {
        LivingEntity p = proie();
        // For example, grabbed at y=30 and now at y=36, this gives 6.
        return p == null ? 0.0D : p.getY() - hauteurPrise;
    }

    @Override
    public void travel(Vec3 entree) {
        // Replaces normal movement: there is no input, gravity or drag, only the velocity from the
        // AI, and it moves only on the side that controls the entity.
        if (isControlledByLocalInstance()) move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation(false);
    }

    @Override
    public boolean causeFallDamage(float d, float m, net.minecraft.world.damagesource.DamageSource s) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean sol, net.minecraft.world.level.block.state.BlockState b,
                                   BlockPos p) {
    }

    @Override
    public boolean onClimbable() {
        return false;
    }

    /** Perchée, on ne la pousse pas. */
    @Override
    public boolean isPushable() {
        // This also keeps her fixed under the ceiling while perched.
        return !perchee();
    }

    // ============================================================ PASSAGERS

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // Returning null means the prey never steers, so the server AI keeps control while
        // carrying.
        return null; // la proie portée ne pilote pas
    }

    @Override
    protected boolean canAddPassenger(Entity e) {
        // At most one passenger, which saisir also checks before mounting.
        return getPassengers().isEmpty();
    }

    /** Proie suspendue sous la bête. */
    @Override
    protected void positionRider(Entity p, Entity.MoveFunction f) {
        // The rider's feet sit its own height minus 0.05 below her feet, so the rider's top
        // overlaps her by 0.05 block.
        f.accept(p, getX(), getY() - p.getBbHeight() + 0.05D, getZ());
    }

    /** Lâchée, la proie reprend place juste sous la bête. */
    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity p) {
        // Places the rider 0.1 lower than while carried, so it comes out clear beneath her.
        return new Vec3(getX(), getY() - p.getBbHeight() - 0.1D, getZ());
    }

    // ============================================================ CIBLAGE

    @Override
    protected void registerGoals() {
        // Retaliation comes before hunting. The second goal skips other Griffailes, filters
        // through OutilsFond.proieValide, rechecks about every 10 ticks and needs sight of the
        // target.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<LivingEntity>(this,
                LivingEntity.class, 10, true, false,
                e -> !(e instanceof Griffaile) && OutilsFond.proieValide(e)) {
            @Override
            protected AABB getTargetSearchArea(double d) {
                // The search stretches 24 blocks up and down, whatever the follow range, so prey
                // on the floor below a ceiling perch is found.
                return this.mob.getBoundingBox().inflate(d, 24.0D, d);
            }
        });
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource s, float n) {
        // Reacts only to hits that landed, and only on the server. The raw amount n is added
        // during PORTE, so about two hits of 2 reach LACHE_SI_BLESSEE.
        boolean r = super.hurt(s, n);
        if (r && !level().isClientSide) {
            if (perchee()) decoller(); // réveillée par le coup
            if (etat() == PORTE) blessuresPort += n; // suivi des dégâts pendant le port
        }
        return r;
    }

    @Override
    protected void customServerAiStep() {
        // The age and cooldown counters tick before dispatch. A target that fails proieValide is
        // dropped here, so every handler gets either null or a valid target.
        super.customServerAiStep();
        etatAge++;
        if (recharge > 0) recharge--;

        LivingEntity cible = getTarget();
        if (cible != null && !OutilsFond.proieValide(cible)) {
            setTarget(null);
            cible = null;
        }

        switch (etat()) {
            case PERCHE -> perche(cible);
            case PIQUE -> pique(cible);
            case PORTE -> porte();
            default -> vol(cible);
        }
    }

    // ============================================================ PERCHE

    private void perche(@Nullable LivingEntity cible) {
        // Velocity is zeroed and the position snapped every tick to keep her hanging. If the perch
        // block is removed or the space below it fills, she takes off.
        setDeltaMovement(Vec3.ZERO);
        if (perchoir == null || !accrochable(perchoir)) {
            decoller();
            return;
        }
        setPos(perchoir.getX() + 0.5D, perchoir.getY() - getBbHeight(), perchoir.getZ() + 0.5D);
        // Waking needs the target within 14 blocks and in sight; distance alone does not wake her.
        if (cible != null && distanceToSqr(cible) < EVEIL * EVEIL && hasLineOfSight(cible)) {
            decoller();
            playSound(SoundEvents.BAT_TAKEOFF, 1.6F, 0.5F);
        }
    }

    private void decoller() {
        this.perchoir = null;
        this.sansCible = 0;
        etat(VOL);
        // A small downward push pulls her off the ceiling before vol's smoothing takes over.
        setDeltaMovement(0.0D, -0.25D, 0.0D); // s'éjecte du plafond
    }

    private boolean accrochable(BlockPos plafond) {
        var b = level().getBlockState(plafond);
        BlockPos dessous = plafond.below();
        // A perch needs a sturdy bottom face and a block below with no collision shape, so the
        // body fits underneath.
        return b.isFaceSturdy(level(), plafond, Direction.DOWN)
                && level().getBlockState(dessous).getCollisionShape(level(), dessous).isEmpty();
    }

    /** Cherche un plafond solide dans la colonne au-dessus de (x,z) jusqu'à {@code max} blocs. */
    @Nullable
    private BlockPos plafond(BlockPos p, int max) {
        // Scans upward from one block above. The first block that collides ends the search: it is
        // returned if it can be hung from, otherwise null, with no look further up.
        for (int dy = 1; dy <= max; dy++) {
            BlockPos q = p.above(dy);
            if (!level().getBlockState(q).getCollisionShape(level(), q).isEmpty()) {
                return accrochable(q) ? q : null;
            }
        }
        return null;
    }

    // ============================================================ VOL

    private void vol(@Nullable LivingEntity cible) {
        // State is not saved during a carry, so a reloaded carrier starts in VOL with its prey
        // still mounted; it is released at once.
        if (proie() != null) { // rechargée en plein port: la proie revient montée, pas l'état
            liberer();
            return;
        }
        if (cible != null) {
            this.sansCible = 0;
            Vec3 c = cible.position();
            double dh = Math.hypot(c.x - getX(), c.z - getZ());
            // À portée et au-dessus de la proie: piqué; sinon tourne autour d'elle.
            if (recharge == 0 && dh < 10.0D && getY() - c.y > 1.5D && hasLineOfSight(cible)) {
                etat(PIQUE);
                playSound(SoundEvents.PHANTOM_SWOOP, 1.4F, 0.7F);
                return;
            }
            // The orbit angle grows by 0.06 rad per tick, about 105 ticks per lap. Adding the
            // entity id shifts the phase so that several of them spread around the circle of
            // radius 6, 5.5 blocks above the target.
            double a = this.tickCount * 0.06D + getId();
            Vec3 voulu = new Vec3(c.x + Math.cos(a) * 6.0D, c.y + 5.5D, c.z + Math.sin(a) * 6.0D);
            voler(voulu, 0.38D);
            return;
        }

        // Sans cible: erre, puis au bout d'un moment cherche un perchoir.
        this.sansCible++;
        // A new wander goal is picked when none exists, when she is within 2 blocks of it (4
        // squared), or every 120 ticks of etatAge. It is a Gaussian offset with a spread of 8
        // horizontally and 3 vertically.
        if (but == null || position().distanceToSqr(but) < 4.0D || etatAge % 120 == 0) {
            but = position().add(random.nextGaussian() * 8.0D, random.nextGaussian() * 3.0D,
                    random.nextGaussian() * 8.0D);
        }
        // After 200 idle ticks she looks for a perch every 20 ticks until one is found.
        if (this.sansCible > 200) {
            if (perchoir == null && sansCible % 20 == 0) perchoir = chercherPerchoir();
            if (perchoir != null) {
                Vec3 sous = new Vec3(perchoir.getX() + 0.5D, perchoir.getY() - getBbHeight(),
                        perchoir.getZ() + 0.5D);
                // 0.36 is 0.6 squared: within 0.6 block of the hanging spot she snaps into place
                // and perches.
                if (position().distanceToSqr(sous) < 0.36D) {
                    setPos(sous.x, sous.y, sous.z);
                    setDeltaMovement(Vec3.ZERO);
                    etat(PERCHE);
                    return;
                }
                voler(sous, 0.3D);
                // At 600 idle ticks the perch is dropped and the counter reset, so at least 200
                // more ticks of wandering pass before the next search.
                if (this.sansCible > 600) {
                    perchoir = null;
                    sansCible = 0; // laisse tomber ce perchoir, réessaie plus tard
                }
                return;
            }
        }
        voler(but, 0.22D);
    }

    @Nullable
    private BlockPos chercherPerchoir() {
        BlockPos ici = blockPosition();
        for (int i = 0; i < 16; i++) {
            // nextInt(13) - 6 gives offsets from -6 to 6, so 16 random columns are tried within a
            // 13×13 square at her own height, each scanned up to 16 blocks.
            BlockPos p = ici.offset(random.nextInt(13) - 6, 0, random.nextInt(13) - 6);
            BlockPos q = plafond(p, 16);
            if (q != null) return q;
        }
        return null;
    }

    // ============================================================ PIQUÉ

    private void pique(@Nullable LivingEntity cible) {
        // A dive lasts at most 70 ticks, since etatAge was reset on entering PIQUE.
        if (cible == null || etatAge > 70) {
            this.recharge = 40;
            etat(VOL);
            return;
        }
        // Aims from 30% of her own height toward 70% of the target's height.
        Vec3 vise = cible.position().add(0.0D, cible.getBbHeight() * 0.7D, 0.0D);
        Vec3 d = vise.subtract(position().add(0.0D, getBbHeight() * 0.3D, 0.0D));
        double l = d.length();
        if (l < 1.7D) {
            saisir(cible);
            return;
        }
        Vec3 v = getDeltaMovement();
        // The wanted velocity is the unit direction times 0.6, and the current velocity closes 30%
        // of the gap each tick. From rest, the first tick gives a speed of 0.18.
        Vec3 n = v.add(d.scale(0.6D / l).subtract(v).scale(0.3D)); // s'oriente vers la proie
        setDeltaMovement(n);
        orienter(n);
        if (getY() < cible.getY() - 1.0D) { // passée sous la proie: abandonne le piqué
            this.recharge = 40;
            etat(VOL);
        }
    }

    /** Frappe la proie puis l'emporte en passager; en cas d'échec, repart en vol. */
    public boolean saisir(LivingEntity c) {
        // A prey already riding something, or a full seat, is refused without starting a cooldown.
        if (c.isPassenger() || !getPassengers().isEmpty()) return false;
        // A blow that did not land gives the shorter 30-tick cooldown.
        if (!doHurtTarget(c)) {
            this.recharge = 30;
            etat(VOL);
            return false;
        }
        // startRiding is forced. A failed mount after a landed blow falls through to the 40-tick
        // cooldown.
        if (c.isAlive() && c.startRiding(this, true)) {
            c.fallDistance = 0.0F; // annule la chute accumulée
            this.hauteurPrise = c.getY();
            this.blessuresPort = 0.0F;
            this.dureePort = 45 + random.nextInt(25);
            this.lacher = false;
            etat(PORTE);
            playSound(SoundEvents.PHANTOM_BITE, 1.4F, 0.6F);
            return true;
        }
        this.recharge = 40;
        etat(VOL);
        return false;
    }

    // ============================================================ PORT

    private void porte() {
        LivingEntity p = proie();
        // Bloquée par un plafond une fois le décollage passé: elle lâche.
        boolean libre = level().noCollision(this, getBoundingBox().move(0.0D, 1.0D, 0.0D));
        // Any of these ends the carry: prey gone or dead, time up, enough damage taken, or blocked
        // overhead after the first 15 ticks.
        if (p == null || !p.isAlive() || etatAge > dureePort || blessuresPort >= LACHE_SI_BLESSEE
                || (!libre && etatAge > 15)) {
            liberer();
            return;
        }
        // Monte en ralentissant à l'horizontale.
        Vec3 v = getDeltaMovement();
        // Horizontal speed decays by 10% per tick while she climbs at 0.2, or holds height when
        // blocked.
        setDeltaMovement(v.x * 0.9D, libre ? 0.2D : 0.0D, v.z * 0.9D);
        if (etatAge % 20 == 10) p.hurt(damageSources().mobAttack(this), DEGATS_SERRES);
    }

    /** Lâche la proie, puis attend longuement avant une nouvelle prise. */
    public void liberer() {
        LivingEntity p = proie();
        // lacher makes retient report false while stopRiding runs, then is cleared.
        this.lacher = true;
        if (p != null) {
            p.stopRiding();
            // The prey keeps her horizontal speed with a slight drop. hurtMarked makes the server
            // send this velocity to the client.
            p.setDeltaMovement(getDeltaMovement().x, -0.1D, getDeltaMovement().z);
            p.hurtMarked = true;
        }
        this.lacher = false;
        this.recharge = 80;
        etat(VOL);
        setDeltaMovement(getDeltaMovement().add(0.0D, 0.15D, 0.0D)); // remonte après le lâcher
    }

    // ============================================================ LOCOMOTION

    private void voler(Vec3 c, double vitesse) {
        Vec3 d = c.subtract(position());
        double l = d.length();
        // Speed is capped both at vitesse and at 20% of the remaining distance, so she slows on
        // arrival: 1 block away at vitesse 0.38, the target speed is 0.2.
        Vec3 voulu = l > 1.0E-3D ? d.scale(Math.min(vitesse, l * 0.2D) / l) : Vec3.ZERO;
        // Sonde devant elle (un tick sur deux) et contourne l'obstacle.
        if (voulu.lengthSqr() > 1.0E-4D && tickCount % 2 == 0) {
            Vec3 sonde = voulu.normalize().scale(2.5D);
            if (!level().noCollision(this, getBoundingBox().move(sonde))) {
                // When blocked 2.5 blocks ahead, she turns 90° in the horizontal plane (x, z → -z,
                // x) with a slight climb.
                voulu = new Vec3(-voulu.z, 0.15D, voulu.x);
                but = null; // nouvelle cible d'erre au prochain tour
            }
        }
        if (horizontalCollision) voulu = voulu.add(0.0D, 0.2D, 0.0D); // contourne par le haut
        Vec3 v = getDeltaMovement();
        // The velocity closes 12% of the gap to the wanted one each tick, which gives smooth
        // turns.
        Vec3 n = v.add(voulu.subtract(v).scale(0.12D)); // lissage du vol
        setDeltaMovement(n);
        orienter(n);
    }

    private void orienter(Vec3 v) {
        double h = Math.hypot(v.x, v.z);
        if (h > 0.02D) {
            // 57.2957... converts radians to degrees. Subtracting 90 turns the atan2 angle into
            // yaw, and the yaw moves at most 12° per tick.
            float lacet = (float) (Mth.atan2(v.z, v.x) * 57.2957763671875D) - 90.0F; // face au sens de vol
            setYRot(Mth.approachDegrees(getYRot(), lacet, 12.0F));
        }
        yBodyRot = yHeadRot = getYRot();
        // Pitch follows the climb angle scaled by 0.7 and clamped to -45..60. The floor of 0.1 on
        // horizontal speed keeps a near-vertical move from giving an extreme angle.
        setXRot((float) Mth.clamp(-Math.atan2(v.y, Math.max(h, 0.1D)) * 57.2957763671875D * 0.7D, -45.0D, 60.0D));
    }

    // ============================================================ PERCHOIR IMPOSÉ

    public void percher(BlockPos plafond) {
        // The ceiling is not checked here; the next perche tick takes off if it cannot be hung
        // from.
        this.perchoir = plafond;
        setPos(plafond.getX() + 0.5D, plafond.getY() - getBbHeight(), plafond.getZ() + 0.5D);
        setDeltaMovement(Vec3.ZERO);
        etat(PERCHE);
    }

    // ============================================================ SPAWN

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor niveau, DifficultyInstance diff, MobSpawnType raison,
                                        @Nullable SpawnGroupData donnees) {
        SpawnGroupData d = super.finalizeSpawn(niveau, diff, raison, donnees);
        // Spawn eggs and commands leave her flying. Other spawns look for a ceiling up to 24
        // blocks above and hang from it if one is found.
        if (raison != MobSpawnType.SPAWN_EGG && raison != MobSpawnType.COMMAND) {
            BlockPos p = plafond(blockPosition(), 24);
            if (p != null) percher(p); // naît suspendue au plafond
        }
        return d;
    }

    public static boolean peutApparaitre(EntityType<Griffaile> type, ServerLevelAccessor niveau, MobSpawnType raison,
                                         BlockPos pos, RandomSource r) {
        if (niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
        // Natural and chunk-generation spawns need a GenerateurStrate4 generator, pass a 1-in-3
        // roll, and need fewer than 2 Griffailes within 24 blocks.
        if (raison == MobSpawnType.NATURAL || raison == MobSpawnType.CHUNK_GENERATION) {
            if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate4)) return false;
            if (r.nextInt(3) != 0) return false;
            return niveau.getEntitiesOfClass(Griffaile.class, new AABB(pos).inflate(24.0D)).size() < 2;
        }
        return true;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only a perched state is saved; any other state reloads as VOL.
        if (perchoir != null && perchee()) tag.putLong("Perchoir", perchoir.asLong());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Gravity is set off again after loading.
        this.setNoGravity(true);
        if (tag.contains("Perchoir")) {
            this.perchoir = BlockPos.of(tag.getLong("Perchoir"));
            // Set directly rather than through etat(int), so etatAge is left as is.
            this.entityData.set(ETAT, PERCHE);
        }
    }

    /** Ne disparaît pas tant qu'elle porte une proie. */
    @Override
    public boolean removeWhenFarAway(double d) {
        // Despawning is refused while carrying, so a prey is never lost along with her.
        return proie() == null && super.removeWhenFarAway(d);
    }

    // ============================================================ SONS

    @Override
    protected SoundEvent getAmbientSound() {
        // silencieuse tant qu'elle est perchée
        return perchee() ? null : SoundEvents.BAT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(net.minecraft.world.damagesource.DamageSource s) {
        return SoundEvents.BAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BAT_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Gives a low pitch between 0.45 and 0.55.
        return 0.45F + random.nextFloat() * 0.1F;
    }

    @Override
    protected float getSoundVolume() {
        return 1.4F;
    }
}
