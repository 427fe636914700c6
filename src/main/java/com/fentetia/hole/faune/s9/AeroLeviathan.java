/*
 * Runs a flying multipart monster: a head entity trailed by 22 ring sub-entities, with its own
 * server-side state machine for gliding, resting, curiosity and anger. Each server tick, essaiTic
 * picks a goal point from the state, nager steers the head toward it, and suivre drags every ring
 * after the one before it on both client and server. Players are heard every 10 ticks through
 * vibration and percu, which raise an alert level; hits raise it too, and crossing the threshold
 * calls enrager, while apaiser resets everything. A level-wide Registre of UUIDs and positions
 * lets tick discard naturally spawned duplicates.
 */
package com.fentetia.hole.faune.s9;

import com.fentetia.hole.faune.s7.S7;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate9.PlateformeQuai;
import com.fentetia.hole.succes.EvenementsS9;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Léviathan aérien de 22 anneaux qui suivent la tête.
 *
 * Le suivi utilise des tableaux ax/ay/az (positions des anneaux) et px/py/pz (positions précédentes).
 */
public class AeroLeviathan extends Monster {
    public static final int ANNEAUX = 22;
    public static final float ECHELLE = 3.0f;
    public static final double ESPACE = 3.5999999999999996D;
    /**
     * Behaviour states, stored as a byte in the synced ETAT field; GLISSE is the default branch of
     * essaiTic.
     */
    public static final int GLISSE = 0;
    public static final int REPOS = 1;
    public static final int CURIEUX = 2;
    public static final int COLERE = 3;
    /**
     * Hearing radius: the box that ecouter searches, and the distance at which percu drops to
     * zero.
     */
    public static final double OUIE = 64.0D;
    public static final float SEUIL_COLERE = 6.0f;
    public static final int COUPS_COLERE = 3;
    public static final int DUREE_COLERE = 600; // 30 s
    public static final int Y_BAS = 70;
    public static final int Y_HAUT = 180;
    /**
     * Counts how many duplicates tick has discarded; it is only ever incremented.
     */
    public static int doublons;

    /**
     * Synced so the client can read the current state through etat().
     */
    private static final EntityDataAccessor<Byte> ETAT =
            SynchedEntityData.defineId(AeroLeviathan.class, EntityDataSerializers.BYTE);

    private final PartieLeviathan[] parties = new PartieLeviathan[ANNEAUX];

    // Positions monde des anneaux
    public final double[] ax = new double[ANNEAUX];
    public final double[] ay = new double[ANNEAUX];
    public final double[] az = new double[ANNEAUX];
    // Positions au tick précédent (pour l'interpolation rendu)
    public final double[] px = new double[ANNEAUX];
    public final double[] py = new double[ANNEAUX];
    public final double[] pz = new double[ANNEAUX];

    /**
     * False until deplier has laid the rings out; ring positions are not saved, so the first
     * suivre after loading unfolds them again.
     */
    private boolean places;
    private final ServerBossEvent barre = new ServerBossEvent(
            Component.translatable("entity.fentetia_hole.hole_aero_leviathan.barre"),
            BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);

    /**
     * Current steering target for nager; null makes nager only damp the velocity.
     */
    @Nullable private Vec3 but;
    /**
     * Alert level: grows with heard vibrations and hits, decays by 0.004 per tick, and triggers
     * anger at SEUIL_COLERE.
     */
    private float alerte;
    private int coups;
    private int colere;
    /**
     * Has two uses: a rest countdown in REPOS, and the value -1 in GLISSE meaning "flying to a
     * perch before sleeping".
     */
    private int repos;
    /**
     * Ticks spent in the default branch; above 3000 the next goal is a perch instead of a wander
     * point.
     */
    private int fatigue;
    /**
     * Bite cooldown in ticks, set to 30 after each hit on the target.
     */
    private int morsure;
    private int derangements;
    private boolean naturel;
    /**
     * UUID of the entity that caused the anger; setTarget refuses any non-null target while this
     * is null.
     */
    @Nullable private UUID fautif;

    public AeroLeviathan(EntityType<? extends AeroLeviathan> t, Level n) {
        super(t, n);
        // Gravity and block collision are off; the head moves only by its delta movement in
        // travel.
        this.setNoGravity(true);
        this.noPhysics = true; // traverse les blocs ; l'anneau suit par positions propres
        this.xpReward = 120;
        for (int i = 0; i < ANNEAUX; i++) {
            float k = echelle(i);
            // Each part's hitbox scales with echelle(i): ring 0 at 0.92 gives 3.588 × 3.036.
            this.parties[i] = new PartieLeviathan(this, i, 3.9F * k, 3.3F * k);
        }
        this.barre.setVisible(false);
    }

    public static AttributeSupplier.Builder attributs() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0D)
                .add(Attributes.ATTACK_DAMAGE, 16.0D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 64.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, (byte) GLISSE);
    }

    public int etat() { return this.entityData.get(ETAT); }
    void etat(int e) { this.entityData.set(ETAT, (byte) e); }

    public float alerte() { return this.alerte; }
    public int coups() { return this.coups; }

    @Override protected void registerGoals() {
        // IA pilotée dans essaiTic() ; rien de vanilla.
    }

    // ---------- Pièces ----------

    @Override public boolean isMultipartEntity() { return true; }

    @Override public PartEntity<?>[] getParts() { return this.parties; }

    public PartieLeviathan[] parties() { return this.parties; }

    /** Les sous-entités ont besoin d'IDs contigus juste après le parent. */
    @Override
    public void setId(int id) {
        // Parts take ids id+1 through id+22, so the parts array must be filled before any id is
        // assigned.
        super.setId(id);
        for (int i = 0; i < this.parties.length; i++) {
            this.parties[i].setId(id + i + 1);
        }
    }

    /**
     * Piecewise size curve: rings 0–3 grow from 0.92 to 1.01, rings 4–14 shrink from 1.04 to 0.96,
     * and from ring 15 (0.95) each step loses 0.10, reaching 0.35 at ring 21.
     */
    public static float echelle(int i) {
        if (i < 4) return 0.92F + i * 0.03F;
        if (i < 15) return 1.04F - (i - 4) * 0.008F;
        return 0.95F - (i - 15) * 0.10F;
    }

    /**
     * Espacement entre deux anneaux successifs, selon la moyenne de leurs échelles.
     */
    public static double ecart(int i) {
        // Ring 0 is measured from the head, which counts as scale 1.0. So ecart(0) = 3.24 × (1.0 +
        // 0.92) / 2 ≈ 3.11, and ecart(21) = 3.24 × (0.45 + 0.35) / 2 ≈ 1.30.
        float avant = i == 0 ? 1.0F : echelle(i - 1);
        return 3.2399999999999998D * (avant + echelle(i)) * 0.5D;
    }

    /** Pose l'anneau en ligne derrière la direction de corps. */
    public void deplier() {
        // Unit vector pointing behind the current yaw; pitch is ignored, so the rings are laid
        // flat at the head's height.
        Vec3 f = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-1.0D);
        double l = 0.0D;
        for (int i = 0; i < ANNEAUX; i++) {
            l += ecart(i);
            // Setting current and previous positions equal means the first render frame shows no
            // interpolation jump.
            this.ax[i] = this.px[i] = this.getX() + f.x * l;
            this.ay[i] = this.py[i] = this.getY();
            this.az[i] = this.pz[i] = this.getZ() + f.z * l;
        }
        this.places = true;
        caser();
    }

    /** Chaque anneau suit le précédent, à une distance entre 80 % et 100 % de son écart. */
    public void suivre() {
        if (!this.places) deplier();
        // q starts at the head and then becomes the ring just placed, so each ring is constrained
        // against its predecessor.
        double qx = this.getX(), qy = this.getY(), qz = this.getZ();
        for (int i = 0; i < ANNEAUX; i++) {
            // The old position is saved before moving, for the render interpolation done by caser.
            px[i] = ax[i]; py[i] = ay[i]; pz[i] = az[i];
            double dx = ax[i] - qx, dy = ay[i] - qy, dz = az[i] - qz;
            double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
            double e = ecart(i);
            // A ring sitting exactly on its predecessor has no direction to follow, so it is put
            // behind along the yaw at full spacing.
            if (d < 0.0001D) {
                Vec3 f = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(-e);
                ax[i] = qx + f.x; ay[i] = qy; az[i] = qz + f.z;
            } else if (d > e || d < e * 0.8D) {
                // Clamps the ring to the allowed shell along its current direction. Example: e =
                // 3.11 and d = 5 gives k = 0.622, pulling it to 3.11; d = 2 is below 2.49, so k =
                // 1.244 pushes it out to 2.49. Rings already within 80–100 % keep their position.
                double k = (d > e ? e : e * 0.8D) / d;
                ax[i] = qx + dx * k; ay[i] = qy + dy * k; az[i] = qz + dz * k;
            }
            qx = ax[i]; qy = ay[i]; qz = az[i];
        }
        caser();
    }

    /**
     * Place les sous-entités ; les positions précédentes servent à l'interpolation du rendu.
     */
    private void caser() {
        for (int i = 0; i < ANNEAUX; i++) {
            PartieLeviathan p = this.parties[i];
            // Both the old-position fields are overwritten so the renderer interpolates from the
            // ring's previous tick, not from wherever setPos last left it.
            p.xo = p.xOld = px[i];
            p.yo = p.yOld = py[i];
            p.zo = p.zOld = pz[i];
            p.setPos(ax[i], ay[i], az[i]);
        }
    }

    public Vec3 anneau(int i) {
        return new Vec3(this.ax[i], this.ay[i], this.az[i]);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widens the culling box well beyond the head so the trailing rings are still drawn when
        // the head box is out of view.
        return this.getBoundingBox().inflate(83.19999999999999D);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double d) {
        return d < 256.0D * 256.0D;
    }

    // ---------- Mouvement ----------

    @Override
    public void aiStep() {
        super.aiStep();
        // Steering only runs on the server, but suivre runs on both sides, so clients rebuild the
        // ring chain locally from the synced head position.
        if (!this.level().isClientSide) nager();
        suivre();
    }

    @Override
    public void travel(Vec3 v) {
        // Replaces vanilla travel: no friction, gravity or input, only the velocity set by nager.
        this.move(MoverType.SELF, this.getDeltaMovement());
    }

    @Override
    public boolean causeFallDamage(float d, float m, DamageSource s) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean sol, BlockState b, BlockPos p) {}

    @Override
    public boolean isPushable() {
        return false;
    }

    // ---------- Tick de simulation ----------

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        essaiTic();
    }

    /** Cerveau côté serveur. */
    public void essaiTic() {
        // Hearing is sampled every 10 ticks, while alert decay runs every tick: 0.04 lost per
        // listen.
        if (this.tickCount % 10 == 0) ecouter();
        this.alerte = Math.max(0.0F, this.alerte - 0.004F);
        if (this.morsure > 0) this.morsure--;

        switch (etat()) {
            case REPOS -> {
                this.but = null;
                // Rest counts down to zero, leaving repos at 0, so the perch marker -1 is gone
                // when gliding resumes.
                if (--this.repos <= 0) etat(GLISSE);
            }
            case CURIEUX -> {
                // Curiosity ends within 6 blocks of the goal, when there is no goal, or by a
                // 1-in-400 chance each tick.
                if (this.but == null || this.position().distanceToSqr(this.but) < 36.0D || this.random.nextInt(400) == 0) {
                    etat(GLISSE);
                    this.but = null;
                }
            }
            case COLERE -> {
                LivingEntity c = this.getTarget();
                // Anger ends when the 600-tick timer runs out, the target is gone or dead, fails
                // S7.proie, or is more than about 90.5 blocks away (sqrt 8192).
                if (--this.colere <= 0 || c == null || !c.isAlive() || !S7.proie(c)
                        || this.distanceToSqr(c) > 8192.0D) {
                    apaiser();
                    break;
                }
                // Aims 1.5 blocks below the middle of the target's height.
                this.but = c.position().add(0.0D, c.getBbHeight() * 0.5D - 1.5D, 0.0D);
                if (this.morsure == 0
                        && this.getBoundingBox().inflate(1.5D).intersects(c.getBoundingBox())) {
                    this.doHurtTarget(c);
                    this.morsure = 30;
                    this.playSound(SoundEvents.RAVAGER_ATTACK, 2.0F, 0.4F);
                }
            }
            default -> {
                this.fatigue++;
                // Picks a new goal when it has none, when within 8 blocks (unless approaching a
                // perch), or by a 1-in-600 chance each tick.
                if (this.but == null || (this.repos >= 0 && this.position().distanceToSqr(this.but) < 64.0D) || this.random.nextInt(600) == 0) {
                    // perchoir falls back to errance, so a non-null goal comes back here in
                    // practice.
                    this.but = this.fatigue > 3000 ? perchoir() : errance();
                    if (this.fatigue > 3000 && this.but != null) {
                        // Une longue sieste ne se décide pas au milieu du vide :
                        // le Léviathan file vers une paroi avant de se coucher.
                        this.fatigue = 0;
                        // Marks the perch flight: nager slows to 0.30, and the 8-block reselection
                        // above is skipped until arrival.
                        this.repos = -1;
                    }
                }
                // Arrival within 3 blocks of the perch starts a rest of 2400 to 3599 ticks.
                if (this.repos < 0 && this.but != null && this.position().distanceToSqr(this.but) < 9.0D) {
                    etat(REPOS);
                    this.repos = 2400 + this.random.nextInt(1200);
                }
            }
        }
    }

    /** Nage douce : va vers le but par virages lents, tangage/lacet suivent le mouvement. */
    private void nager() {
        // Cruise speed per state; REPOS gives 0, which falls through to pure damping below.
        double v = switch (etat()) {
            case COLERE -> 0.90D;
            case CURIEUX -> 0.45D;
            case REPOS -> 0.0D;
            default -> this.repos < 0 ? 0.30D : 0.35D;
        };
        Vec3 m = this.getDeltaMovement();
        if (this.but != null && v != 0.0D) {
            Vec3 d = this.but.subtract(this.position());
            double l = d.length();
            // The wanted speed is capped at a fifth of the remaining distance so the approach
            // slows down. Example: v = 0.35, 1 block left gives 0.2; 5 blocks left gives 0.35.
            Vec3 voulu = l < 1.0E-3D ? Vec3.ZERO : d.scale(Math.min(v, l * 0.2D) / l);
            // Exponential blend: each tick keeps 92 % of the old velocity and adds 8 % of the
            // wanted one, which produces the slow turns.
            m = m.scale(0.92D).add(voulu.scale(0.08D));
        } else {
            m = m.scale(0.85D);
        }
        this.setDeltaMovement(m);
        if (m.horizontalDistanceSqr() > 1.0E-4D) {
            // atan2(z, x) − 90 turns the velocity direction into the game's yaw convention; the
            // turn is limited to 6° per tick.
            float lacet = (float) (Mth.atan2(m.z, m.x) * (180.0D / Math.PI)) - 90.0F;
            this.setYRot(Mth.approachDegrees(this.getYRot(), lacet, 6.0F));
            this.yBodyRot = this.yHeadRot = this.getYRot();
            float tangage = (float) (-(Mth.atan2(m.y, m.horizontalDistance()) * (180.0D / Math.PI)));
            // Pitch follows the climb angle, clamped to ±35° and changing at most 3° per tick;
            // when hovering it eases back to level at 2° per tick.
            this.setXRot(Mth.approach(this.getXRot(), Mth.clamp(tangage, -35.0F, 35.0F), 3.0F));
        } else {
            this.setXRot(Mth.approach(this.getXRot(), 0.0F, 2.0F));
        }
    }

    private boolean libre(Vec3 a, Vec3 b) {
        // True only if the ray hits no collidable block; fluids are ignored.
        return this.level().clip(new ClipContext(a, b, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /** Point libre aléatoire à 30–70 blocs, y gardé dans la bande. */
    @Nullable
    private Vec3 errance() {
        // Up to 12 random tries at 30–70 blocks horizontally, with height within ±15 blocks
        // clamped to Y_BAS..Y_HAUT.
        for (int k = 0; k < 12; k++) {
            double a = this.random.nextDouble() * Math.PI * 2.0D;
            double r = 30.0D + this.random.nextDouble() * 40.0D;
            double y = Mth.clamp(this.getY() + (this.random.nextDouble() - 0.5D) * 30.0D, Y_BAS, Y_HAUT);
            Vec3 c = new Vec3(this.getX() + Math.cos(a) * r, y, this.getZ() + Math.sin(a) * r);
            // The point must be reachable in a straight line and have 4 blocks clear above and
            // below it.
            if (libre(this.position(), c)
                    && libre(c, c.add(0.0D, 4.0D, 0.0D))
                    && libre(c, c.add(0.0D, -4.0D, 0.0D))) return c;
        }
        // Fallback is the current spot with height clamped; in GLISSE that is already within 8
        // blocks, so a new goal is drawn on the next tick.
        return new Vec3(this.getX(), Mth.clamp(this.getY(), Y_BAS, Y_HAUT), this.getZ());
    }

    /** Pour dormir : un point à 3 blocs d'une paroi rencontrée à l'horizontale. */
    @Nullable
    private Vec3 perchoir() {
        // Casts up to 16 horizontal rays of 60 blocks; a wall counts only if it is more than 10
        // blocks away.
        for (int k = 0; k < 16; k++) {
            double a = this.random.nextDouble() * Math.PI * 2.0D;
            Vec3 dir = new Vec3(Math.cos(a), 0.0D, Math.sin(a));
            Vec3 fin = this.position().add(dir.scale(60.0D));
            HitResult h = this.level().clip(new ClipContext(this.position(), fin,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (h.getType() == HitResult.Type.BLOCK && h.getLocation().distanceTo(this.position()) > 10.0D) {
                // Backs off 3 blocks from the hit point toward the leviathan, so the sleeping spot
                // is in open air beside the wall.
                return h.getLocation().subtract(dir.scale(3.0D));
            }
        }
        return errance();
    }

    // ---------- Ouïe ----------

    /** Ce qu'un joueur « émet » : 0..1. Sur une plateforme de quai, seul le trajet vibre. */
    public static float vibration(Player p) {
        // While riding a PlateformeQuai, only its travelling state matters: 1 when enRoute,
        // otherwise silence.
        if (p.getVehicle() instanceof PlateformeQuai q) return q.enRoute() ? 1.0F : 0.0F;
        boolean bouge = p.isSprinting()
                || p.getDeltaMovement().horizontalDistanceSqr() > 0.0025D;
        // Someone airborne but not moving still falls through to the checks below.
        if (!bouge && p.onGround()) return 0.0F; // arrêt complet = silence
        if (p.isShiftKeyDown()) return 0.05F;    // accroupi : quasi inaudible
        float f = p.isSprinting() ? 1.0F : 0.4F;
        BlockState s = p.level().getBlockState(p.getOnPos());
        // Any block whose registry path contains "marbre" multiplies the sound by 1.5: walking
        // gives 0.6, and sprinting is capped at 1.
        if (BuiltInRegistries.BLOCK.getKey(s.getBlock()).getPath().contains("marbre")) f *= 1.5F;
        return Math.min(1.0F, f);
    }

    /** Quelle part de cette vibration le Léviathan perçoit à cette distance. */
    public static float percu(float vib, double d) {
        // Linear falloff to zero at OUIE. Example: full vibration at 32 blocks is perceived as
        // 0.5.
        return vib * (float) Math.max(0.0D, 1.0D - d / OUIE);
    }

    private void ecouter() {
        Player meilleur = null;
        float fort = 0.0F;
        for (Player p : this.level().getEntitiesOfClass(Player.class,
                this.getBoundingBox().inflate(OUIE), S7::proie)) {
            float f = percu(vibration(p), Math.sqrt(this.distanceToSqr(p)));
            if (f > fort) { fort = f; meilleur = p; }
        }
        // Below 0.12, nothing happens: a sprinter is noticed up to about 56 blocks away, a walker
        // up to about 45.
        if (meilleur == null || fort < 0.12F) return;
        ressentir(meilleur, fort);
    }

    /** Une vibration qui passe : +0,5 × son volume perçu. */
    public void ressentir(Player p, float fort) {
        // Alert rises even while angry, although angry state returns right away.
        this.alerte += fort * 0.5F;
        if (etat() == COLERE) return;
        if (etat() != CURIEUX) {
            // Un avertissement toutes les trois écoutes dérangeantes.
            this.derangements++;
            // derangements % 3 == 1 sends the warning on the 1st, 4th, 7th… disturbance, and only
            // on the server.
            if (this.level() instanceof ServerLevel && this.derangements % 3 == 1)
                p.displayClientMessage(Component.translatable("message.fentetia_hole.aero_leviathan.eveil"), true);
        }
        if (this.alerte >= SEUIL_COLERE) {
            enrager(p);
            return;
        }
        etat(CURIEUX);
        // Clears the perch marker so a curious leviathan does not treat its goal as a sleeping
        // spot.
        this.repos = 0;
        // Investigates a point 8 blocks above the player.
        this.but = p.position().add(0.0D, 8.0D, 0.0D);
    }

    // ---------- Colère ----------

    public void enrager(LivingEntity c) {
        // fautif must be set before setTarget, or the override below would turn the target into
        // null.
        this.fautif = c.getUUID();
        // Reports the anger event for the target through EvenementsS9 under the key
        // "leviathan_colere".
        EvenementsS9.pour(c, "leviathan_colere");
        this.setTarget(c);
        this.colere = DUREE_COLERE;
        etat(COLERE);
        this.repos = 0;
        // The boss bar is only visible while angry.
        this.barre.setVisible(true);
        this.playSound(SoundEvents.ELDER_GUARDIAN_CURSE, 2.5F, 0.4F);
        if (c instanceof Player p)
            p.displayClientMessage(Component.translatable("message.fentetia_hole.aero_leviathan.colere"), true);
    }

    public void apaiser() {
        // Passing null is accepted even while fautif is still set.
        this.setTarget(null);
        this.fautif = null;
        this.alerte = 0.0F;
        this.coups = 0;
        this.derangements = 0;
        this.colere = 0;
        etat(GLISSE);
        this.but = null;
        this.barre.setVisible(false);
    }

    @Override
    public boolean hurt(DamageSource s, float degats) {
        boolean r = super.hurt(s, degats);
        // Only successful server-side damage from a living entity other than itself counts.
        if (r && !this.level().isClientSide && s.getEntity() instanceof LivingEntity a && a != this) {
            this.coups++;
            this.alerte += 1.5F; // une attaque vaut trois vibrations pleines
            if (etat() == COLERE) {
                // A hit during anger only restarts the 600-tick timer.
                this.colere = DUREE_COLERE;
            } else if (this.coups >= COUPS_COLERE || this.alerte >= SEUIL_COLERE) {
                enrager(a);
            } else {
                etat(CURIEUX);
                // Otherwise it turns toward the attacker's position at that moment, in CURIEUX.
                this.but = a.position();
            }
        }
        return r;
    }

    @Override
    public void setTarget(@Nullable LivingEntity c) {
        // Sans fautif désigné par enrager(), aucune cible n'est acceptée.
        super.setTarget(c != null && this.fautif == null ? null : c);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide && this.isAlive()
                && this.tickCount % 20 == 1 && this.level() instanceof ServerLevel n) {
            // The duplicate check runs before registration, so an unregistered natural leviathan
            // is judged against the others first.
            if (doublon(n)) { doublons++; this.discard(); return; } // jamais deux en vie
            // Re-registering each second keeps the stored position current; Registre only marks
            // itself dirty when the position changed.
            Registre.de(n).inscrire(this.getUUID(), this.blockPosition());
        }
        // Progress is updated every tick on both sides, though only the server bar has players.
        this.barre.setProgress(this.getHealth() / this.getMaxHealth());
    }

    /**
     * Un Léviathan naturel non inscrit est de trop dès qu'un inscrit est vivant ou non chargé.
     */
    public boolean doublon(ServerLevel n) {
        Registre r = Registre.de(n);
        // Only naturally spawned, unregistered ones can be duplicates; a registered UUID counts
        // against them if its entity is unloaded (getEntity gives null) or is a living leviathan.
        return this.naturel && !r.vivants.containsKey(this.getUUID())
                && r.vivants.keySet().stream().anyMatch(id -> {
                    Entity e = n.getEntity(id);
                    return e == null || (e instanceof AeroLeviathan l && l.isAlive());
                });
    }

    public void inscrire() {
        if (this.level() instanceof ServerLevel n) Registre.de(n).inscrire(this.getUUID(), this.blockPosition());
    }

    @Override
    public void die(DamageSource s) {
        super.die(s);
        // Removes the registration so a new one can appear; remove also does this on a destroying
        // removal.
        if (this.level() instanceof ServerLevel n) Registre.de(n).oter(this.getUUID());
    }

    @Override
    public void remove(Entity.RemovalReason r) {
        super.remove(r);
        // Seul un retrait définitif ôte l'inscription : un chunk déchargé la garde.
        if (r.shouldDestroy() && this.level() instanceof ServerLevel n) Registre.de(n).oter(this.getUUID());
    }

    @Override
    public void startSeenByPlayer(ServerPlayer j) {
        super.startSeenByPlayer(j);
        // The boss bar's audience follows entity tracking: players are added here and dropped in
        // stopSeenByPlayer.
        this.barre.addPlayer(j);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer j) {
        super.stopSeenByPlayer(j);
        this.barre.removePlayer(j);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor n, DifficultyInstance d, MobSpawnType t,
                                        @Nullable SpawnGroupData g) {
        // Only natural and chunk-generation spawns are candidates for the duplicate check; spawn
        // eggs, commands and similar do not count.
        this.naturel = t == MobSpawnType.NATURAL || t == MobSpawnType.CHUNK_GENERATION;
        // Never despawns; removeWhenFarAway also returns false.
        this.setPersistenceRequired();
        // Lays out the rings at the spawn position before the entity is first seen.
        deplier();
        return super.finalizeSpawn(n, d, t, g);
    }

    public void naturel(boolean v) {
        this.naturel = v;
    }

    // ---------- Sauvegarde ----------

    @Override
    public void addAdditionalSaveData(CompoundTag t) {
        super.addAdditionalSaveData(t);
        // La colère n'est pas sauvegardée : son fautif ne l'est pas non plus.
        t.putByte("Etat", (byte) (etat() == COLERE ? GLISSE : etat()));
        t.putInt("Repos", this.repos);
        t.putInt("Fatigue", this.fatigue);
        t.putBoolean("Naturel", this.naturel);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag t) {
        super.readAdditionalSaveData(t);
        etat(t.getByte("Etat"));
        this.repos = t.getInt("Repos");
        this.fatigue = t.getInt("Fatigue");
        this.naturel = t.getBoolean("Naturel");
        // Copies a custom name onto the boss bar, which otherwise keeps its translated title.
        if (this.hasCustomName()) this.barre.setName(this.getDisplayName());
    }

    @Override
    public boolean removeWhenFarAway(double d) {
        return false;
    }

    // ---------- Sons ----------

    @Nullable @Override protected SoundEvent getAmbientSound() { return null; }
    /**
     * Ambient sound is null, so this interval has no audible effect.
     */
    @Override public int getAmbientSoundInterval() { return 400; }
    @Override protected float getSoundVolume() { return 0.5F; }
    /**
     * Very low pitch, from 0.30 to 0.35.
     */
    @Override public float getVoicePitch() { return 0.3F + this.random.nextFloat() * 0.05F; }
    @Nullable @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.ELDER_GUARDIAN_HURT; }
    @Nullable @Override protected SoundEvent getDeathSound() { return SoundEvents.ELDER_GUARDIAN_DEATH; }

    // ---------- Gardien de zone ----------

    /** Seulement dans la strate neuf, hors difficulté paisible. */
    public static boolean strate(ServerLevel n) {
        // Both conditions are required: the level must be STRATE_9, and the difficulty must not be
        // peaceful.
        return n.dimension() == Strates.STRATE_9 && n.getDifficulty() != Difficulty.PEACEFUL;
    }

    /** Vrai si aucun Léviathan n'est inscrit. */
    public static boolean aucun(ServerLevel n) {
        // Counts registered UUIDs, whether they are loaded or not.
        return Registre.de(n).vivants.isEmpty();
    }

    // ---------- Registre ----------

    /**
     * UUID des Léviathans inscrits et leur dernière position, sauvegardés avec le niveau.
     */
    public static final class Registre extends SavedData {
        /**
         * Maps UUID to BlockPos packed with asLong.
         */
        public final Map<UUID, Long> vivants = new HashMap<>();

        public static Registre de(ServerLevel n) {
            // Loads or creates the data stored under this name in the level's data storage; the
            // factory gives no data-fix type.
            return n.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(Registre::new, Registre::lire, null), "fentetia_hole_aero_leviathan");
        }

        static Registre lire(CompoundTag t, HolderLookup.Provider p) {
            Registre r = new Registre();
            // List element type 10 is the NBT compound tag id, so other entries are skipped.
            for (Tag e : t.getList("Vivants", 10)) {
                CompoundTag c = (CompoundTag) e;
                r.vivants.put(c.getUUID("Id"), c.getLong("Pos"));
            }
            return r;
        }

        void inscrire(UUID id, BlockPos p) {
            // put returns the previous value; the data is marked dirty only for a new id or a
            // changed position, which avoids rewriting it every second.
            Long v = this.vivants.put(id, p.asLong());
            if (v == null || v != p.asLong()) this.setDirty();
        }

        public void oter(UUID id) {
            // Marks the data dirty only if the UUID was actually registered.
            if (this.vivants.remove(id) != null) this.setDirty();
        }

        @Override
        public CompoundTag save(CompoundTag t, HolderLookup.Provider p) {
            ListTag l = new ListTag();
            // Writes one compound per entry, holding Id and Pos, the same keys that lire reads
            // back.
            this.vivants.forEach((id, pos) -> {
                CompoundTag c = new CompoundTag();
                c.putUUID("Id", id);
                c.putLong("Pos", pos);
                l.add(c);
            });
            t.put("Vivants", l);
            return t;
        }
    }
}
