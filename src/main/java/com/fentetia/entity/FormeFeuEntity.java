/*
 * Spawns and runs short-lived fire and plasma spell shapes: one entity class whose integer FORME
 * picks both a server behaviour and a client particle effect. The static poser factories normalise
 * a direction, turn it into synced yaw and pitch, and fill every synced field before adding the
 * entity to the level. On the server, tick dispatches on FORME to a behaviour that moves the
 * entity, hurts living entities through frapper, and calls discard when done. On the client, tick
 * only draws particles, rebuilding the direction from the synced angles. The touches set, aFrappe
 * and parcouru hold per-entity hit and travel state between ticks.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.FeuEtat;
import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.faction.VolcanCoup;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Entité fantôme (sans physique) dont le comportement dépend de la FORME. Elle ne fait que
 * mouvoir/blesser ; les dégâts passent par VolcanCoup.
 */
public class FormeFeuEntity extends Entity {
    /**
     * FORME codes. tick and effetsClient both switch on them, and any other value makes the server
     * discard the entity on its first tick.
     */
    public static final int BOULE = 0, SOUFFLE = 1, MUR = 2, SILLAGE = 3, PILIER = 4, DOME = 5,
            METEORE = 6, DISQUE = 7, LAME = 8, ECLAIR = 9, IMPACT = 10, SIPHON = 11, NUEE = 12, LANCE = 13, PIC = 14,
            ARC = 15, AURA = 16, ECLAT = 17;

    /** Nombre de colonnes de flammes du mur. */
    public static final int COLONNES_MUR = 13;
    /** Pas entre colonnes successives du mur, en blocs. */
    public static final float PAS_MUR = 0.95F;
    /** Durées d'effet par forme (en ticks). */
    public static final int DUREE_SOUFFLE = 30, DUREE_MUR = 100, DUREE_DOME = 50;

    /**
     * Synced through SynchedEntityData, so the client can read the shape, plasma flag, angles,
     * target and source ids, size and lifetime for particles and culling; defaults are set in
     * defineSynchedData.
     */
    private static final EntityDataAccessor<Integer> FORME = SynchedEntityData.defineId(FormeFeuEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> PLASMA = SynchedEntityData.defineId(FormeFeuEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> YAW = SynchedEntityData.defineId(FormeFeuEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> PITCH = SynchedEntityData.defineId(FormeFeuEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Network entity id of the followed or struck target (AURA, SIPHON, ECLAIR), or -1.
     */
    private static final EntityDataAccessor<Integer> CIBLE = SynchedEntityData.defineId(FormeFeuEntity.class, EntityDataSerializers.INT);
    /**
     * Network entity id of the caster, read by SOUFFLE and DOME on both sides to follow it. The
     * server resolves the owning player through the lanceur UUID instead.
     */
    private static final EntityDataAccessor<Integer> SOURCE = SynchedEntityData.defineId(FormeFeuEntity.class, EntityDataSerializers.INT);
    /**
     * Size parameter whose meaning depends on the shape: segment length for ECLAIR and ARC, burst
     * size for ECLAT.
     */
    private static final EntityDataAccessor<Float> MESURE = SynchedEntityData.defineId(FormeFeuEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DUREE = SynchedEntityData.defineId(FormeFeuEntity.class, EntityDataSerializers.INT);

    /**
     * UUID of the casting player, or null. lanceurJoueur resolves it every time it needs a
     * ServerPlayer, so it stays valid if entity ids change.
     */
    private UUID lanceur;
    /**
     * Server-side unit direction of travel. It is not synced, so the client rebuilds a direction
     * from YAW and PITCH through sens() instead.
     */
    private Vec3 sens = new Vec3(0, 0, 1);
    /**
     * Distance travelled so far, in blocks. Moving shapes add their step size after each move and
     * compare it with their range.
     */
    private double parcouru;
    /**
     * Latch for one-shot hits (PILIER, ECLAIR, IMPACT, PIC), so the hit happens on exactly one
     * tick even though the entity lives on for its visuals.
     */
    private boolean aFrappe;
    /**
     * Ids of entities already hit. blesserZone with uneFois and NUEE's contact hits add to it, so
     * each entity takes that damage at most once over this entity's whole life.
     */
    private final Set<Integer> touches = new HashSet<>();
    /** Hauteurs de sol des colonnes du mur, calculées côté client pour le rendu. */
    private float[] solsMur;

    public FormeFeuEntity(EntityType<? extends FormeFeuEntity> type, Level level) {
        super(type, level);
        // No physics and no gravity: every movement comes from explicit setPos calls in the
        // behaviours.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    // ----- Fabriques -----

    public static FormeFeuEntity poser(ServerLevel level, @Nullable ServerPlayer lanceur, int forme,
            boolean plasma, Vec3 pos, Vec3 sens, int cibleId) {
        // Short form with size 0 and duration 0, for shapes that rely on fixed lifetimes in their
        // behaviour.
        return poser(level, lanceur, forme, plasma, pos, sens, cibleId, 0.0F, 0);
    }

    public static FormeFeuEntity poser(ServerLevel level, @Nullable ServerPlayer lanceur, int forme,
            boolean plasma, Vec3 pos, Vec3 sens, int cibleId, float mesure, int duree) {
        FormeFeuEntity e = new FormeFeuEntity(ModRegistry.FORME_FEU.get(), level);
        // A near-zero direction falls back to +Z, which keeps normalize from dividing by about
        // zero.
        Vec3 dir = sens.lengthSqr() < 1.0e-4 ? new Vec3(0, 0, 1) : sens.normalize();
        e.setPos(pos);
        e.lanceur = lanceur == null ? null : lanceur.getUUID();
        e.sens = dir;
        // Horizontal length of the direction. Near zero means a straight up or down shot, where
        // atan2 would give no usable yaw.
        double horiz = Math.sqrt(dir.x * dir.x + dir.z * dir.z);
        float yaw, pitch;
        if (horiz < 1.0e-4) {
            // For a vertical shot the yaw is taken from the caster, or 0 without one, and the
            // pitch is set to ±90 so that sens() gives back straight down (pitch 90) or straight
            // up (pitch −90).
            yaw = lanceur == null ? 0.0F : lanceur.getYRot();
            pitch = dir.y < 0 ? 90.0F : -90.0F;
        } else {
            // Inverse of sens(). Example: dir (1,0,0) gives horiz 1, yaw atan2(−1,0) = −90° and
            // pitch 0, and sens() then gives (−sin(−90°), 0, cos(−90°)) = (1,0,0).
            yaw = (float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG);
            pitch = (float) (Mth.atan2(-dir.y, horiz) * Mth.RAD_TO_DEG);
        }
        // All synced values are written before addFreshEntity, so they are already in place when
        // the entity enters the level.
        e.entityData.set(FORME, forme);
        e.entityData.set(PLASMA, plasma);
        e.entityData.set(YAW, yaw);
        e.entityData.set(PITCH, pitch);
        e.entityData.set(CIBLE, cibleId);
        e.entityData.set(SOURCE, lanceur == null ? -1 : lanceur.getId());
        e.entityData.set(MESURE, mesure);
        e.entityData.set(DUREE, duree);
        level.addFreshEntity(e);
        return e;
    }

    /** Éclair de foudre de from vers to. */
    public static void arc(ServerLevel level, Vec3 from, Vec3 to) {
        // The arc is placed at from, pointing toward to. Its length goes into MESURE, and both
        // ECLAT/ARC handling and culling read that length.
        Vec3 d = to.subtract(from);
        double len = d.length();
        // Segments shorter than 0.05 blocks spawn nothing.
        if (len < 0.05) return;
        // Plasma is always on, the caster is null, and the duration is 6, so tick discards it
        // after tick 6.
        poser(level, null, ARC, true, from, d, -1, (float) len, 6);
    }

    /** Explosion de flammes (ou d'étincelles en plasma) au point donné. */
    public static void eclat(ServerLevel level, @Nullable ServerPlayer lanceur, Vec3 pos, boolean plasma, float taille) {
        // Fixed upward direction and 12 ticks of life. taille becomes MESURE and scales the client
        // burst in eclatClient.
        poser(level, lanceur, ECLAT, plasma, pos, new Vec3(0, 1, 0), -1, taille, 12);
    }

    /** Aura qui suit une cible pendant duree ticks (flammes ou, en plasma, charge d'éclairs). */
    public static void aura(ServerLevel level, @Nullable ServerPlayer lanceur, LivingEntity cible, boolean plasma, int duree) {
        // CIBLE carries the target's id, so both the server aura behaviour and auraClient can find
        // it every tick.
        poser(level, lanceur, AURA, plasma, cible.position(), new Vec3(0, 0, 1), cible.getId(), 0.0F, duree);
    }

    // ----- Etat (lu aussi côté client pour le rendu / cullage) -----

    public int forme() {
        return entityData.get(FORME);
    }

    public boolean plasma() {
        return entityData.get(PLASMA);
    }

    public float cap() {
        return entityData.get(YAW);
    }

    public float pente() {
        return entityData.get(PITCH);
    }

    public int cible() {
        return entityData.get(CIBLE);
    }

    public int source() {
        return entityData.get(SOURCE);
    }

    public float mesure() {
        return entityData.get(MESURE);
    }

    public int duree() {
        return entityData.get(DUREE);
    }

    public Vec3 sens() {
        // Rebuilds the unit direction from the synced angles: x = −sin(yaw)·cos(pitch), y =
        // −sin(pitch), z = cos(yaw)·cos(pitch). The client uses this because the sens field is
        // never synced.
        float yaw = cap() * Mth.DEG_TO_RAD;
        float pitch = pente() * Mth.DEG_TO_RAD;
        float cp = Mth.cos(pitch);
        return new Vec3(-Mth.sin(yaw) * cp, -Mth.sin(pitch), Mth.cos(yaw) * cp);
    }

    /** Hauteur (relative au sol) de la colonne de flammes d'index donné du mur, ou 0. */
    public float solMur(int idx) {
        // Returns 0 before calculerSolsMur has run, which includes any call on the server, and for
        // an index out of range.
        return solsMur != null && idx >= 0 && idx < solsMur.length ? solsMur[idx] : 0.0F;
    }

    /** Rayon du SIPHON au tick de vie courant (déplié puis replié). */
    public float rayonSiphon() {
        // Piecewise over a 64-tick life. It grows linearly from 0.3 to 2.3 up to t = 0.3, holds
        // 2.3, then shrinks to 0 from t = 0.75. Example: tick 9.6 gives t 0.15 and radius 1.3,
        // tick 56 gives t 0.875 and radius 1.15, tick 64 gives 0. Callers clamp the result to at
        // least 0.4.
        float v = tickCount;
        float fin = 64;
        float t = v / fin;
        float max = 2.3F;
        if (t < 0.3F) return 0.3F + (t / 0.3F) * (max - 0.3F);
        if (t > 0.75F) return max * (1.0F - (t - 0.75F) / 0.25F);
        return max;
    }

    /**
     * Widens the render culling box to cover particles drawn away from the entity's position.
     * Vertical growth is capped at 7. ECLAIR and ARC grow with their length: an 8-block arc gives
     * a radius of 9.
     */
    @Override
    public AABB getBoundingBoxForCulling() {
        double r;
        switch (forme()) {
            case SOUFFLE -> r = 7.0;
            case MUR -> r = 8.0;
            case PILIER -> r = 7.0;
            case DOME, IMPACT, SIPHON, PIC -> r = 4.5;
            case ECLAIR, ARC -> r = Math.max(3.0, mesure() + 1.0);
            default -> r = 3.0;
        }
        return getBoundingBox().inflate(r, Math.min(r, 7.0), r);
    }

    // ----- Boucle -----

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        b.define(FORME, BOULE);
        b.define(PLASMA, false);
        b.define(YAW, 0.0F);
        b.define(PITCH, 0.0F);
        b.define(CIBLE, -1);
        b.define(SOURCE, -1);
        b.define(MESURE, 0.0F);
        b.define(DUREE, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // On the client only particles are drawn; every server behaviour below runs on the server
        // alone.
        if (level().isClientSide()) {
            effetsClient();
            return;
        }
        if (!(level() instanceof ServerLevel sl)) return;
        switch (forme()) {
            case BOULE -> boule(sl);
            case SOUFFLE -> souffle(sl);
            case MUR -> mur(sl);
            case SILLAGE -> avancer(sl, 0.7, 10.0, 7.0F, true, 0.0F);
            case PILIER -> colonne(sl);
            case DOME -> dome(sl);
            case METEORE -> tomber(sl);
            case DISQUE -> avancer(sl, 1.1, 18.0, 7.0F, false, 0.9F);
            case LAME -> avancer(sl, 0.85, 14.0, 10.0F, false, 0.0F);
            case ECLAIR -> eclair(sl);
            case IMPACT -> coupUnique(sl, 3.2, 3.0, 15.0F, 18, 2, new Vec3(0, 0.35, 0));
            case PIC -> coupUnique(sl, 2.0, 2.0, 8.0F, 14, 1, new Vec3(0, 0.25, 0));
            case SIPHON -> siphon(sl);
            case NUEE -> nuee(sl);
            case LANCE -> lance(sl);
            case ECLAT, ARC -> {
                // ECLAT and ARC do nothing on the server but live for max(4, duree) ticks, so the
                // client has time to show their one-time particles on tick 1.
                if (tickCount > Math.max(4, duree())) discard();
            }
            case AURA -> aura(sl);
            default -> discard();
        }
    }

    // ----- Comportements serveur -----

    /** Boule : vol rectiligne, s'arrête sur le bloc, explose en touchant (gros dégâts à l'impact). */
    private void boule(ServerLevel sl) {
        // Moves 1.15 blocks per tick. The block clip limits this tick's segment, and entities
        // along the segment are checked before the block.
        Vec3 pas = sens.scale(1.15);
        BlockHitResult hr = sl.clip(new ClipContext(position(), position().add(pas),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 arrivee = hr.getType() == HitResult.Type.BLOCK ? hr.getLocation() : position().add(pas);
        ServerPlayer j = lanceurJoueur(sl);
        // A living entity crossed this tick takes priority over a block hit. The caster is
        // skipped, and the 0.4 margin widens every candidate's box.
        LivingEntity ent = premier(sl, position(), arrivee, 0.4, j);
        if (ent != null) {
            // Direct hit of 8, then an explosion centred on the victim's body. The victim is
            // passed as deja so the splash does not hit it again.
            frapper(sl, ent, 8.0F, sens.scale(0.3).add(0, 0.15, 0));
            exploser(sl, centre(ent), 1.4F, ent);
            return;
        }
        if (hr.getType() == HitResult.Type.BLOCK) {
            // The explosion centre is moved 0.25 out from the struck face along its normal, so it
            // sits in the open rather than inside the block.
            exploser(sl, hr.getLocation().add(Vec3.atLowerCornerOf(hr.getDirection().getNormal()).scale(0.25)), 1.3F, null);
            return;
        }
        setPos(arrivee);
        parcouru += 1.15;
        // Range check after the move: 20 steps reach 23.0 > 22, so the ball bursts in mid-air on
        // its 20th move.
        if (parcouru > 22.0) exploser(sl, position(), 0.8F, null); // la portée épuisée, elle se consume
    }

    private void exploser(ServerLevel sl, Vec3 c, float taille, @Nullable LivingEntity deja) {
        ServerPlayer j = lanceurJoueur(sl);
        eclat(sl, j, c, false, taille);
        // Splash radius grows with size: taille 1.4 gives 0.6 + 1.12 = 1.72 blocks around c.
        double r = 0.6 + taille * 0.8;
        for (LivingEntity ent : sl.getEntitiesOfClass(LivingEntity.class, new AABB(c, c).inflate(r), LivingEntity::isAlive)) {
            // The directly hit entity and the caster are left out of the 3-damage splash.
            if (ent == deja || ent == j) continue;
            frapper(sl, ent, 3.0F, null);
        }
        sl.playSound(null, c.x, c.y, c.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.9F, 0.6F);
        sl.playSound(null, c.x, c.y, c.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.35F, 1.6F);
        // This entity is removed; the visible burst is the separate ECLAT entity spawned by eclat
        // above.
        discard();
    }

    /** Météore : chute en ligne droite ; à l'impact, éclat, choc de zone et feu. */
    private void tomber(ServerLevel sl) {
        Vec3 pas = sens.scale(0.85);
        // Fluid.ANY lets liquid surfaces count as ground, unlike the other shapes, which clip with
        // Fluid.NONE.
        BlockHitResult hr = sl.clip(new ClipContext(position(), position().add(pas),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
        // Falling below the build floor also counts as landing, at the current position.
        boolean sol = hr.getType() == HitResult.Type.BLOCK || getY() < sl.getMinBuildHeight();
        if (!sol) {
            setPos(position().add(pas));
            return;
        }
        Vec3 impact = hr.getType() == HitResult.Type.BLOCK ? hr.getLocation() : position();
        ServerPlayer j = lanceurJoueur(sl);
        eclat(sl, j, impact.add(0, 0.3, 0), false, 2.6F);
        // Area damage uses uneFois, so a victim already in touches is not hit again.
        blesserZone(sl, new AABB(impact, impact).inflate(2.4, 1.8, 2.4), 14.0F, true, new Vec3(0, 0.45, 0));
        allumer(sl, impact, 3, j);
        sl.playSound(null, impact.x, impact.y, impact.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.8F, 0.9F);
        sl.playSound(null, impact.x, impact.y, impact.z, SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.0F, 0.5F);
        discard();
    }

    /** Allume jusqu'à nombre feux sur des blocs d'air posés sur un sol solide ; ils s'éteignent plus tard. */
    private void allumer(ServerLevel sl, Vec3 pos, int nombre, @Nullable ServerPlayer j) {
        BlockPos centre = BlockPos.containing(pos);
        // Makes up to nombre·4 random tries, stopping early once nombre fires are placed. Example:
        // nombre 3 gives at most 12 tries in a 5×3×5 block area around the centre.
        for (int i = 0; i < nombre * 4 && nombre > 0; i++) {
            BlockPos b = centre.offset(random.nextInt(5) - 2, random.nextInt(3) - 1, random.nextInt(5) - 2);
            // Tries on a block next to the caster's widened box are skipped, so no fire is placed
            // on the caster.
            if (j != null && j.getBoundingBox().inflate(0.5).intersects(new AABB(b))) continue;
            if (sl.getBlockState(b).isAir() && sl.getBlockState(b.below()).isFaceSturdy(sl, b.below(), Direction.UP)) {
                sl.setBlock(b, Blocks.FIRE.defaultBlockState(), 3);
                // Each placed fire is handed to FeuEtat.eteindrePlusTard with 80.
                FeuEtat.eteindrePlusTard(sl, b, 80);
                nombre--;
            }
        }
    }

    /** Souffle : suit le regard de la source et brûle ce qui se trouve dans le cône devant elle. */
    private void souffle(ServerLevel sl) {
        LivingEntity owner = sourceVivante(sl);
        // Ends when the source cannot be found, is dead, or after DUREE_SOUFFLE ticks.
        if (owner == null || !owner.isAlive() || tickCount > DUREE_SOUFFLE) {
            discard();
            return;
        }
        // Reste juste devant les yeux de la source, dans l'axe du regard.
        Vec3 look = owner.getLookAngle();
        Vec3 eye = owner.getEyePosition();
        setPos(eye.add(look.scale(0.8)));
        // sens follows the look vector every tick, so the server-side direction matches the
        // source's aim.
        sens = look;
        // Hurts on ticks 2, 12, 22… within the segment from 0.6 to 5.8 blocks ahead of the eyes.
        // The box is grown by 1.9 only to gather candidates.
        if (tickCount % 10 == 2) {
            Vec3 debut = eye.add(look.scale(0.6));
            Vec3 fin = eye.add(look.scale(5.8));
            for (LivingEntity ent : sl.getEntitiesOfClass(LivingEntity.class, new AABB(debut, fin).inflate(1.9), LivingEntity::isAlive)) {
                if (ent == owner) continue;
                Vec3 c = centre(ent);
                double t = progresSegment(c, debut, fin);
                // t is the victim's position along the segment. Candidates behind the start or
                // past 1.05 of its length are skipped.
                if (t < 0 || t > 1.05) continue;
                // The cone widens with distance. Example: t 0.5 and a 0.6-wide victim give 0.45 +
                // 0.65 + 0.3 = 1.4 blocks allowed from the axis.
                double ouverture = 0.45 + Mth.clamp(t, 0.0, 1.0) * 1.3 + ent.getBbWidth() * 0.5;
                // voit needs a clear line from the eyes to the victim's centre, so blocks shield
                // targets.
                if (distanceSegment(c, debut, fin) <= ouverture && voit(sl, eye, c)) {
                    frapper(sl, ent, 4.0F, look.scale(0.12));
                }
            }
        }
        if (tickCount % 8 == 0) {
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.BLAZE_BURN, SoundSource.PLAYERS, 0.7F, 0.7F + random.nextFloat() * 0.2F);
        }
    }

    /** Mur : reste fixe où il est apparu et brûle régulièrement ce qui le traverse. */
    private void mur(ServerLevel sl) {
        // Hurts on ticks 4, 14, 24… with no touches check, so anything inside takes 5 damage each
        // time.
        if (tickCount % 10 == 4) {
            float yaw = cap() * Mth.DEG_TO_RAD;
            // (cos yaw, sin yaw) is perpendicular to the cast direction that sens() gives, so the
            // wall runs across the shot.
            double rx = Mth.cos(yaw), rz = Mth.sin(yaw);
            double he = 6.099999809265137;
            Vec3 c = position().add(0, 1.6, 0);
            // D'un bout à l'autre du mur : AABB mince sur le sens du jet, longue sur l'axe latéral.
            AABB zone = new AABB(c, c).inflate(0.7, 1.7, 0.7).expandTowards(rx * he, 0, rz * he).expandTowards(-rx * he, 0, -rz * he);
            blesserZone(sl, zone, 5.0F, false, null);
        }
        if (tickCount % 20 == 0) {
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.FIRE_AMBIENT, SoundSource.PLAYERS, 1.2F, 0.8F);
        }
        if (tickCount > DUREE_MUR) discard();
    }

    /** Jet filant : dégâts à chaque pas le long de la trajectoire. Optionnellement pose une flamme au sol
     *  (sillage) ou éclate en fin de course (disque). */
    private void avancer(ServerLevel sl, double pas, double portee, float degats, boolean flammeSol, float eclatFin) {
        // The range is checked before moving. SILLAGE, for example, 0.7 per step with range 10, is
        // past its range after 15 steps and ends on the next tick.
        if (parcouru > portee) {
            if (eclatFin > 0) eclat(sl, lanceurJoueur(sl), position(), plasma(), eclatFin);
            discard();
            return;
        }
        Vec3 suivant = sens.scale(pas);
        BlockHitResult hr = sl.clip(new ClipContext(position(), position().add(suivant),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Any collider block on the next step ends the run at the current position, with a burst
        // when eclatFin is above 0 (DISQUE).
        if (hr.getType() == HitResult.Type.BLOCK) {
            if (eclatFin > 0) eclat(sl, lanceurJoueur(sl), position(), plasma(), eclatFin);
            discard();
            return;
        }
        // Blessure du pas
        AABB bande = new AABB(position(), position().add(suivant)).inflate(0.7);
        blesserZone(sl, bande, degats, true, sens.scale(0.35).add(0, 0.15, 0));
        // Ground fire starts only after 1.2 blocks, needs air above a motion-blocking block, and
        // is skipped where the caster's slightly widened box overlaps it.
        if (flammeSol && parcouru > 1.2) {
            BlockPos sous = BlockPos.containing(getX(), getY() - 0.1, getZ());
            BlockPos haut = sous.above();
            ServerPlayer jr = lanceurJoueur(sl);
            boolean surSoi = jr != null && jr.getBoundingBox().inflate(0.25).intersects(new AABB(haut));
            if (!surSoi && sl.getBlockState(haut).isAir() && sl.getBlockState(sous).blocksMotion()) {
                sl.setBlock(haut, Blocks.FIRE.defaultBlockState(), 3);
                FeuEtat.eteindrePlusTard(sl, haut, 50);
            }
        }
        setPos(position().add(suivant));
        parcouru += pas;
    }

    /** Pilier : apparaît fixe, frappe une fois à l'activation (la montée a lieu côté client). */
    private void colonne(ServerLevel sl) {
        // aFrappe makes the single hit happen at tick 8 even though the entity stays until tick
        // 26.
        if (!aFrappe && tickCount >= 8) { // le visuel monte jusqu'au tick 8, les dégâts partent ensuite
            aFrappe = true;
            // Box 3.4 wide, from 0.5 below to 6 above the base, matching the column height drawn
            // in colonneClient.
            AABB zone = new AABB(getX() - 1.7, getY() - 0.5, getZ() - 1.7, getX() + 1.7, getY() + 6.0, getZ() + 1.7);
            blesserZone(sl, zone, 12.0F, true, new Vec3(0, 0.75, 0));
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.3F, 0.55F);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 1.1F, 0.5F);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.4F, 1.2F);
        }
        if (tickCount > 26) discard();
    }

    /** Dôme : suit la source et repousse régulièrement les ennemis autour d'elle. */
    private void dome(ServerLevel sl) {
        LivingEntity owner = sourceVivante(sl);
        // The dome stays put where it is when the source is gone.
        if (owner != null && owner.isAlive()) setPos(owner.getX(), owner.getY(), owner.getZ());
        if (tickCount % 10 == 5) {
            ServerPlayer joueur = lanceurJoueur(sl);
            // Every 10 ticks (5, 15, …) it gathers candidates in a 5.8-wide box up to 3.2 high.
            // The 8.41 check below, which is 2.9², trims the box's corners to a cylinder.
            AABB cyl = new AABB(position(), position()).inflate(2.9, 0, 2.9).expandTowards(0, 3.2, 0);
            for (LivingEntity ent : sl.getEntitiesOfClass(LivingEntity.class, cyl, LivingEntity::isAlive)) {
                if (ent == joueur || ent == owner) continue;
                double dx = ent.getX() - getX(), dz = ent.getZ() - getZ();
                if (dx * dx + dz * dz > 8.41) continue;
                Vec3 pousse = new Vec3(dx, 0, dz);
                // Pushes outward at 0.45 with a 0.2 lift. An entity standing on the centre gets a
                // plain 0.3 lift, since its direction cannot be normalised.
                pousse = pousse.lengthSqr() > 1.0e-4 ? pousse.normalize().scale(0.45).add(0, 0.2, 0) : new Vec3(0, 0.3, 0);
                frapper(sl, ent, 5.0F, pousse);
            }
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.FIRECHARGE_USE, SoundSource.PLAYERS, 0.5F, 0.6F);
        }
        if (tickCount > DUREE_DOME) discard();
    }

    /** Éclair : frappe la cible une fois, éclat au bout du trait. */
    private void eclair(ServerLevel sl) {
        if (!aFrappe) {
            aFrappe = true;
            // Hit once on the first tick: the target found through CIBLE takes 13 if alive, and
            // the burst is placed MESURE blocks along the direction, at the bolt's tip.
            Entity e = sl.getEntity(cible());
            if (e instanceof LivingEntity ent && ent.isAlive()) frapper(sl, ent, 13.0F, sens.scale(0.3));
            Vec3 pt = position().add(sens.scale(mesure()));
            eclat(sl, lanceurJoueur(sl), pt, true, 0.9F);
            sl.playSound(null, pt.x, pt.y, pt.z, SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.9F, 1.6F);
        }
        if (tickCount > 8) discard();
    }

    /** Explosion simple centrée sur l'entité (IMPACT et PIC). */
    private void coupUnique(ServerLevel sl, double rx, double ry, float degats, int vie, int onde, @Nullable Vec3 haut) {
        // Waits onde ticks before the single hit, centred on the entity's own box and grown by rx
        // horizontally and ry vertically. IMPACT strikes at tick 2 and PIC at tick 1.
        if (!aFrappe && tickCount >= onde) {
            aFrappe = true;
            blesserZone(sl, getBoundingBox().inflate(rx, ry, rx), degats, true, haut);
            sl.playSound(null, blockPosition(),
                    plasma() ? SoundEvents.LIGHTNING_BOLT_IMPACT : SoundEvents.FIRECHARGE_USE,
                    SoundSource.PLAYERS, 0.9F, plasma() ? 1.2F : 0.8F);
        }
        if (tickCount > vie) discard();
    }

    /** Lance : file droit et vif ; sur un bloc ou à portée épuisée, elle plante un pic. */
    private void lance(ServerLevel sl) {
        Vec3 pas = sens.scale(1.5);
        // The stop check uses the full 1.5 step. After 19 moves the distance is 28.5, so the lance
        // plants a plasma PIC at its current position on the next tick.
        if (parcouru > 28.0 || chocBloc(sl, pas)) {
            poser(sl, lanceurJoueur(sl), PIC, true, position(), sens, -1);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 1.2F, 1.1F);
            discard();
            return;
        }
        // Each swept step hurts once per entity for 11, pushing along the flight direction.
        blesserZone(sl, new AABB(position(), position().add(pas)).inflate(0.4), 11.0F, true, sens.scale(0.4));
        setPos(position().add(pas));
        parcouru += 1.5;
    }

    /** Siphon : suit la cible, rayon déplié puis replié, attire et blesse les ennemis, soigne le lanceur. */
    private void siphon(ServerLevel sl) {
        Entity cibleEnt = sl.getEntity(cible());
        // Follows the target while it is alive; otherwise it stays where it last was.
        if (cibleEnt instanceof LivingEntity ent && ent.isAlive()) setPos(ent.getX(), ent.getY(), ent.getZ());
        float rayon = Math.max(0.4F, rayonSiphon());
        if (tickCount % 10 == 0) {
            ServerPlayer owner = lanceurJoueur(sl);
            // Every 10 ticks, entities within the current radius (at least 0.4) and 2 blocks
            // vertically are pulled and hurt.
            for (LivingEntity ent : sl.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(rayon, 2.0, rayon), LivingEntity::isAlive)) {
                if (ent == owner) continue;
                // Attraction vers le centre du siphon
                Vec3 vers = position().subtract(ent.position());
                if (vers.lengthSqr() > 1.0e-4) {
                    // Adds 0.14 of velocity toward the centre. hurtMarked makes the server send
                    // the new motion to clients.
                    ent.setDeltaMovement(ent.getDeltaMovement().add(vers.normalize().scale(0.14)));
                    ent.hurtMarked = true;
                }
                frapper(sl, ent, 4.0F, null);
            }
            // The casting player heals 1.5 per pulse whether or not anything was hit.
            if (owner != null) owner.heal(1.5F);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.35F, 2.0F);
        }
        if (tickCount > 64) discard();
    }

    /** Nuée : avance lentement et trace des éclairs intermittents sur jusqu'à 3 ennemis visibles du voisinage. */
    private void nuee(ServerLevel sl) {
        ServerPlayer owner = lanceurJoueur(sl);
        Vec3 pas = sens.scale(0.45);
        // Ends with a plasma burst after more than 12 blocks (27 steps give 12.15) or on reaching
        // a block.
        if (parcouru > 12.0 || chocBloc(sl, pas)) {
            eclat(sl, owner, position(), true, 1.2F);
            sl.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.7F, 1.8F);
            discard();
            return;
        }
        for (LivingEntity ent : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(position(), position().add(pas)).inflate(0.6), LivingEntity::isAlive)) {
            // touches.add returns false for an entity already hit, so contact damage of 8 plus an
            // arc happens once per entity.
            if (ent != owner && touches.add(ent.getId())) {
                frapper(sl, ent, 8.0F, null);
                arc(sl, position(), centre(ent));
            }
        }
        // Every 5 ticks, strikes the nearest living entities within 4.5 blocks, closest first and
        // up to 3. Entities with no clear line are skipped without using up a strike. These
        // strikes ignore touches, so they repeat.
        if (tickCount % 5 == 0) {
            List<LivingEntity> proches = sl.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(4.5), e -> e.isAlive() && e != owner);
            proches.sort(Comparator.comparingDouble(e -> e.distanceToSqr(this)));
            int frappes = 0;
            for (LivingEntity ent : proches) {
                if (frappes >= 3) break;
                Vec3 c = centre(ent);
                if (!voit(sl, position(), c)) continue;
                frapper(sl, ent, 5.0F, null);
                arc(sl, position(), c);
                frappes++;
            }
            if (frappes > 0) {
                sl.playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.5F, 1.9F);
            }
        }
        setPos(position().add(pas));
        parcouru += 0.45;
    }

    /** Aura : colle à la cible jusqu'à la fin de sa durée. */
    private void aura(ServerLevel sl) {
        Entity ent = sl.getEntity(cible());
        // Ends when the target is gone or dead, or once duree ticks have passed.
        if (!(ent instanceof LivingEntity vivant) || !vivant.isAlive() || tickCount > duree()) {
            discard();
            return;
        }
        setPos(vivant.getX(), vivant.getY(), vivant.getZ());
    }

    // ----- Blessures / utilitaires -----

    /** Un bloc à collision sur le pas = fin de trajectoire. */
    private boolean chocBloc(ServerLevel sl, Vec3 pas) {
        BlockHitResult hr = sl.clip(new ClipContext(position(), position().add(pas),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return hr.getType() == HitResult.Type.BLOCK;
    }

    /** Ligne de vue droite (aucun bloc à collision entre les points). */
    private boolean voit(ServerLevel sl, Vec3 a, Vec3 b) {
        return sl.clip(new ClipContext(a, b,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    /** Première entité vivante touchée par le segment a-b (élargie de marge). */
    @Nullable
    private LivingEntity premier(ServerLevel sl, Vec3 a, Vec3 b, double marge, @Nullable ServerPlayer lanceur) {
        // Picks the entity whose widened box the segment enters closest to a. Candidates come from
        // a box grown by marge + 1, so the search reaches boxes that only overlap the path once
        // widened.
        LivingEntity best = null;
        double dBest = Double.MAX_VALUE;
        for (LivingEntity ent : sl.getEntitiesOfClass(LivingEntity.class,
                new AABB(a, b).inflate(marge + 1.0), LivingEntity::isAlive)) {
            if (ent == lanceur) continue;
            Optional<Vec3> hit = ent.getBoundingBox().inflate(marge).clip(a, b);
            if (hit.isPresent()) {
                double d = hit.get().distanceToSqr(a);
                if (d < dBest) {
                    dBest = d;
                    best = ent;
                }
            }
        }
        return best;
    }

    /** Centre corporel d'une entité. */
    private static Vec3 centre(LivingEntity ent) {
        return ent.position().add(0, ent.getBbHeight() * 0.5, 0);
    }

    private static double progresSegment(Vec3 p, Vec3 a, Vec3 b) {
        // Projection parameter of p on segment a→b: 0 at a, 1 at b, below 0 behind a. A near-zero
        // segment returns 0.
        Vec3 ab = b.subtract(a);
        double l2 = ab.lengthSqr();
        if (l2 < 1.0e-6) return 0.0;
        return p.subtract(a).dot(ab) / l2;
    }

    private static double distanceSegment(Vec3 p, Vec3 a, Vec3 b) {
        // Distance from p to the closest point on the segment: the projection is clamped to 0..1
        // before the point is built.
        double t = Mth.clamp(progresSegment(p, a, b), 0.0, 1.0);
        return p.distanceTo(a.add(b.subtract(a).scale(t)));
    }

    /** Blesse les vivants de la zone ; avec uneFois, le set touches n'en laisse passer chacun qu'une fois. */
    private void blesserZone(ServerLevel sl, AABB zone, float degats, boolean uneFois, @Nullable Vec3 haut) {
        for (LivingEntity ent : sl.getEntitiesOfClass(LivingEntity.class, zone, LivingEntity::isAlive)) {
            // With uneFois, an entity already in touches is skipped; without it, the same entity
            // can be hit on every call.
            if (uneFois && !touches.add(ent.getId())) continue;
            frapper(sl, ent, degats, haut);
        }
    }

    /** Applique un coup au nom du lanceur (plasma amplifie légèrement). */
    private void frapper(ServerLevel sl, LivingEntity ent, float degats, @Nullable Vec3 haut) {
        ServerPlayer owner = lanceurJoueur(sl);
        // The caster never hurts itself, whichever shape calls this.
        if (owner != null && ent == owner) return;
        // Plasma scales damage by 1.15 (8 becomes 9.2) and passes 40 instead of 80 to
        // VolcanCoup.frapper.
        float d = plasma() ? degats * 1.15F : degats;
        VolcanCoup.frapper(sl, owner, ent, d, plasma() ? 40 : 80, haut);
        // Experience and the plasma chain apply only when a casting player is found.
        if (owner != null) {
            TetrasomieProgressionHelper.grantElementXp(owner, plasma() ? 22.0 : 18.0, "feu");
            FeuEtat.chainePlasma(sl, owner, ent);
        }
    }

    @Nullable
    private LivingEntity sourceVivante(ServerLevel sl) {
        // Looks up SOURCE by network id; null when the id is −1, unknown, or not a living entity.
        Entity e = sl.getEntity(source());
        return e instanceof LivingEntity l ? l : null;
    }

    @Nullable
    private ServerPlayer lanceurJoueur(ServerLevel sl) {
        return VolcanCoup.joueur(sl, lanceur);
    }

    // ----- Rendu d'effet côté client -----

    private void effetsClient() {
        RandomSource r = random;
        Level lv = level();
        // The direction here comes from the synced angles, since the server's sens field is not on
        // the client.
        Vec3 s = sens();
        switch (forme()) {
            case BOULE -> {
                flamme(ParticleTypes.FLAME, 2, 0.18, s.scale(-0.06));
                if (tickCount % 2 == 0)
                    lv.addParticle(ParticleTypes.SMOKE, getX() - s.x * 0.5, getY() - s.y * 0.5, getZ() - s.z * 0.5, 0, 0.02, 0);
                if (r.nextInt(5) == 0) lv.addParticle(ParticleTypes.LAVA, getX(), getY(), getZ(), 0, 0, 0);
            }
            case SOUFFLE -> jetDeFlammes(lv, r);
            case MUR -> {
                // Column ground heights are measured on the first client tick and again every 20
                // ticks (1, 21, 41…), so the flames follow terrain changes.
                if (solsMur == null || tickCount % 20 == 1) calculerSolsMur();
                float mYaw = cap() * Mth.DEG_TO_RAD;
                double mx = Mth.cos(mYaw), mz = Mth.sin(mYaw);
                // Particles stop after tick 90, while the server keeps the wall until tick 100.
                if (tickCount < 90) {
                    // Ascension : les jets montent du sol jusqu'au chapeau fumant.
                    for (int i = 0; i < 4; i++) {
                        int j = r.nextInt(COLONNES_MUR);
                        // Column j sits (j − 6)·0.95 blocks from the centre along the wall axis,
                        // from −5.7 to +5.7, with up to 0.3 of random jitter.
                        double off = (j - (COLONNES_MUR - 1) / 2.0) * PAS_MUR + (r.nextDouble() - 0.5) * 0.6;
                        double h = getY() + solMur(j) + r.nextDouble() * 2.6;
                        lv.addParticle(ParticleTypes.FLAME, getX() + mx * off, h, getZ() + mz * off, 0, 0.04 + r.nextDouble() * 0.05, 0);
                    }
                    if (r.nextInt(3) == 0) {
                        int j = r.nextInt(COLONNES_MUR);
                        double off = (j - (COLONNES_MUR - 1) / 2.0) * PAS_MUR;
                        lv.addParticle(ParticleTypes.LAVA, getX() + mx * off, getY() + solMur(j) + 0.3, getZ() + mz * off, 0, 0, 0);
                    }
                    if (r.nextInt(2) == 0) {
                        int j = r.nextInt(COLONNES_MUR);
                        double off = (j - (COLONNES_MUR - 1) / 2.0) * PAS_MUR;
                        lv.addParticle(ParticleTypes.LARGE_SMOKE, getX() + mx * off, getY() + solMur(j) + 3.2, getZ() + mz * off, 0, 0.05, 0);
                    }
                }
            }
            case SILLAGE -> {
                flamme(ParticleTypes.FLAME, 3, 0.6, new Vec3(0, 0.05, 0));
                lv.addParticle(ParticleTypes.SMOKE, getX(), getY() + 0.5, getZ(), 0, 0.04, 0);
            }
            case PILIER -> colonneClient(lv, r);
            case DOME -> domeClient(lv, r);
            case METEORE -> {
                flamme(ParticleTypes.FLAME, 4, 0.4, new Vec3(0, 0.08, 0));
                for (int i = 0; i < 2; i++) {
                    lv.addParticle(ParticleTypes.LARGE_SMOKE, getX() + (r.nextDouble() - 0.5) * 0.6, getY() + 0.4, getZ() + (r.nextDouble() - 0.5) * 0.6, 0, 0.05, 0);
                }
                if (r.nextInt(2) == 0) lv.addParticle(ParticleTypes.LAVA, getX(), getY(), getZ(), 0, 0, 0);
            }
            case DISQUE -> {
                // Three flames 120° apart turn 0.55 rad per tick on a 0.85 radius, each moving
                // along the tangent of its circle.
                float ang = tickCount * 0.55F;
                for (int i = 0; i < 3; i++) {
                    float a = ang + i * Mth.TWO_PI / 3.0F;
                    lv.addParticle(ParticleTypes.FLAME, getX() + Mth.cos(a) * 0.85, getY() - 0.1, getZ() + Mth.sin(a) * 0.85,
                            -Mth.sin(a) * 0.08, 0.01, Mth.cos(a) * 0.08);
                }
            }
            case LAME -> {
                // (−s.z, s.x) is the horizontal perpendicular of the direction, so the flames
                // spread ±1.5 blocks across the blade.
                double rx = -s.z, rz = s.x;
                for (int i = 0; i < 4; i++) {
                    double off = (r.nextDouble() - 0.5) * 3.0;
                    lv.addParticle(ParticleTypes.FLAME, getX() + rx * off, getY() - 0.3 + r.nextDouble() * 0.6, getZ() + rz * off,
                            s.x * 0.05, 0.04, s.z * 0.05);
                }
                if (r.nextInt(2) == 0) lv.addParticle(ParticleTypes.SMOKE, getX(), getY() + 0.4, getZ(), 0, 0.03, 0);
            }
            case LANCE -> {
                for (int i = 0; i < 2; i++) {
                    Vec3 p = position().subtract(s.scale(r.nextDouble() * 2.0));
                    lv.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 0, 0, 0);
                }
                lv.addParticle(ParticleTypes.END_ROD, getX() - s.x, getY() - s.y, getZ() - s.z, 0, 0, 0);
            }
            case PIC -> {
                // PIC, ECLAIR, ECLAT and ARC draw only on one exact tick, matching their one-shot
                // server behaviour.
                if (tickCount == 1) etincelles(lv, position().add(0, 0.3, 0), 40, 0.5);
            }
            case ECLAIR -> {
                if (tickCount == 1) {
                    // Sparks at the bolt's tip plus 6 sparks at random points along its length.
                    Vec3 pt = position().add(s.scale(mesure()));
                    etincelles(lv, pt, 14, 0.25);
                    for (int i = 0; i < 6; i++) {
                        double d = mesure() * r.nextDouble();
                        Vec3 p = position().add(s.scale(d));
                        lv.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 0, 0, 0);
                    }
                }
            }
            case IMPACT -> {
                if (tickCount == 2) {
                    etincelles(lv, position().add(0, 0.3, 0), 40, 0.45);
                    for (int i = 0; i < 6; i++)
                        lv.addParticle(ParticleTypes.LARGE_SMOKE, getX() + (r.nextDouble() - 0.5) * 2.0, getY() + 0.2, getZ() + (r.nextDouble() - 0.5) * 2.0, 0, 0.06, 0);
                }
                // Sparks on ticks 3 to 15 on random points within 2.6 blocks of the centre.
                if (tickCount > 2 && tickCount < 16) {
                    double a = r.nextDouble() * Math.PI * 2, d = r.nextDouble() * 2.6;
                    lv.addParticle(ParticleTypes.ELECTRIC_SPARK, getX() + Math.cos(a) * d, getY() + 0.1, getZ() + Math.sin(a) * d, 0, 0.05, 0);
                }
            }
            case SIPHON -> {
                // Uses the same radius curve and 0.4 floor as the server pull, with sparks moving
                // inward.
                float rayon = Math.max(0.4F, rayonSiphon());
                for (int i = 0; i < 3; i++) {
                    double a = r.nextDouble() * Math.PI * 2, h = r.nextDouble() * 2.2;
                    lv.addParticle(ParticleTypes.ELECTRIC_SPARK, getX() + Math.cos(a) * rayon, getY() + h, getZ() + Math.sin(a) * rayon,
                            -Math.cos(a) * 0.12, 0, -Math.sin(a) * 0.12);
                }
            }
            case NUEE -> {
                for (int i = 0; i < 3; i++)
                    lv.addParticle(ParticleTypes.ELECTRIC_SPARK, getX() + (r.nextDouble() - 0.5) * 0.9, getY() + (r.nextDouble() - 0.5) * 0.9, getZ() + (r.nextDouble() - 0.5) * 0.9, 0, 0, 0);
                if (r.nextInt(2) == 0) lv.addParticle(ParticleTypes.END_ROD, getX(), getY(), getZ(), (r.nextDouble() - 0.5) * 0.08, (r.nextDouble() - 0.5) * 0.08, (r.nextDouble() - 0.5) * 0.08);
            }
            case ECLAT -> {
                if (tickCount == 1) eclatClient(lv, r);
            }
            case ARC -> {
                if (tickCount == 1) etincelles(lv, position().add(s.scale(mesure())), 5, 0.15);
            }
            case AURA -> auraClient(lv, r);
            default -> {
            }
        }
    }

    private void flamme(ParticleOptions type, int n, double dispersion, Vec3 v) {
        for (int i = 0; i < n; i++)
            level().addParticle(type, getX() + (random.nextDouble() - 0.5) * dispersion,
                    getY() + (random.nextDouble() - 0.5) * dispersion, getZ() + (random.nextDouble() - 0.5) * dispersion,
                    v.x, v.y, v.z);
    }

    /** Gerbe d'étincelles, avec un flash pour les plus grosses. */
    private void etincelles(Level lv, Vec3 p, int n, double rayon) {
        // Velocities are scaled by rayon, and the y range is shifted upward (−0.2..0.8). Example:
        // n 40 gives 40 sparks, 6 END_ROD and a FLASH; n 5 gives no END_ROD and no flash.
        for (int i = 0; i < n; i++)
            lv.addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z,
                    (random.nextDouble() - 0.5) * rayon, (random.nextDouble() - 0.2) * rayon, (random.nextDouble() - 0.5) * rayon);
        for (int i = 0; i < n / 6; i++)
            lv.addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z,
                    (random.nextDouble() - 0.5) * rayon * 0.4, (random.nextDouble() - 0.3) * rayon * 0.4, (random.nextDouble() - 0.5) * rayon * 0.4);
        if (n >= 10) lv.addParticle(ParticleTypes.FLASH, p.x, p.y, p.z, 0, 0, 0);
    }

    /** Cône-jet du SOUFFLE : flux dense FLAME/SMALL_FLAME centré + panache LARGE_SMOKE devant. */
    private void jetDeFlammes(Level lv, RandomSource r) {
        // Draws only while the source is known on the client and for the first 26 ticks, against
        // 30 on the server.
        if (!(lv.getEntity(source()) instanceof LivingEntity owner) || tickCount > 26) return;
        Vec3 look = owner.getLookAngle();
        Vec3 eye = owner.getEyePosition();
        // The mouth point is 0.75 ahead of the eyes and 0.14 lower. The first 6 of the 8 particles
        // are FLAME and the last 2 SMALL_FLAME, at speed 0.38 to 0.60 along the look with slight
        // jitter.
        Vec3 bouche = eye.add(look.scale(0.75)).add(0, -0.14, 0);
        for (int i = 0; i < 8; i++) {
            double v = 0.38 + r.nextDouble() * 0.22;
            lv.addParticle(i < 6 ? ParticleTypes.FLAME : ParticleTypes.SMALL_FLAME,
                    bouche.x + (r.nextDouble() - 0.5) * 0.1, bouche.y + (r.nextDouble() - 0.5) * 0.1, bouche.z + (r.nextDouble() - 0.5) * 0.1,
                    look.x * v + (r.nextDouble() - 0.5) * 0.09, look.y * v + (r.nextDouble() - 0.5) * 0.09 + 0.01, look.z * v + (r.nextDouble() - 0.5) * 0.09);
        }
        if (tickCount % 2 == 0) {
            Vec3 loin = eye.add(look.scale(4.5 + r.nextDouble()));
            lv.addParticle(ParticleTypes.LARGE_SMOKE, loin.x, loin.y, loin.z, look.x * 0.08, 0.05, look.z * 0.08);
        }
    }

    /** Piliers : sillon de braises, fracture (flammes, lave, fumée de chapeau), retombée. */
    private void colonneClient(Level lv, RandomSource r) {
        // Before tick 8 only ground smoke and lava appear, then it returns so the column is not
        // drawn early.
        if (tickCount < 8) {
            // Sillon de braises au sol qui annonce la fracture
            for (int i = 0; i < 2; i++) {
                double a = r.nextDouble() * Math.PI * 2, d = r.nextDouble() * 1.4;
                lv.addParticle(ParticleTypes.SMOKE, getX() + Math.cos(a) * d, getY() + 0.1, getZ() + Math.sin(a) * d, 0, 0.04, 0);
            }
            if (r.nextInt(2) == 0)
                lv.addParticle(ParticleTypes.LAVA, getX() + (r.nextDouble() - 0.5) * 2.0, getY() + 0.1, getZ() + (r.nextDouble() - 0.5) * 2.0, 0, 0, 0);
            return;
        } else if (tickCount == 8) {
            // Fracture : onde de flammes, jet central, chapeau de fumée
            for (int i = 0; i < 40; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                double v = r.nextDouble() * 0.12;
                lv.addParticle(ParticleTypes.FLAME, getX() + Math.cos(a) * 0.5, getY() + 0.3, getZ() + Math.sin(a) * 0.5,
                        Math.cos(a) * v, 0.35 + r.nextDouble() * 0.5, Math.sin(a) * v);
            }
            for (int i = 0; i < 10; i++)
                lv.addParticle(ParticleTypes.LAVA, getX(), getY() + 0.5, getZ(), 0, 0, 0);
            for (int i = 0; i < 3; i++)
                lv.addParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, getX() + (r.nextDouble() - 0.5), getY() + 6.0, getZ() + (r.nextDouble() - 0.5), 0, 0.07, 0);
        }
        // Tick 8 also reaches this block, so the column starts on the same tick as the burst and
        // lasts until tick 21.
        if (tickCount < 22) {
            // Retombée : la colonne brûle et la tête fume jusqu'à l'effacement
            for (int i = 0; i < 5; i++) {
                double a = r.nextDouble() * Math.PI * 2;
                lv.addParticle(ParticleTypes.FLAME, getX() + Math.cos(a) * 0.45, getY() + r.nextDouble() * 5.0, getZ() + Math.sin(a) * 0.45, 0, 0.18 + r.nextDouble() * 0.2, 0);
            }
            lv.addParticle(ParticleTypes.LARGE_SMOKE, getX(), getY() + 6.2, getZ(), 0, 0.08, 0);
        }
    }

    /** Dôme : calotte de flammes autour de la source, anneau de flammes à chaque poussée. */
    private void domeClient(Level lv, RandomSource r) {
        Entity owner = lv.getEntity(source());
        // Follows the source's position when it is known on the client, otherwise the entity's
        // own.
        double ox = owner != null ? owner.getX() : getX(), oy = owner != null ? owner.getY() : getY(), oz = owner != null ? owner.getZ() : getZ();
        // Stops after tick 46, while the server dome lasts until tick 50.
        if (tickCount > 46) return;
        // Calotte suivant la source.
        for (int i = 0; i < 4; i++) {
            double az = r.nextDouble() * Math.PI * 2, el = r.nextDouble() * 1.3;
            // Points on a sphere of radius 2.6 at elevations from 0 to 1.3 rad, forming a dome
            // around the source.
            double rr = Math.cos(el) * 2.6;
            lv.addParticle(ParticleTypes.FLAME, ox + Math.cos(az) * rr, oy + Math.sin(el) * 2.6, oz + Math.sin(az) * rr, 0, 0.03, 0);
        }
        // Same tick rule as the server push (tick % 10 == 5), so the ring of 24 flames moving out
        // matches the damage pulse.
        if (tickCount % 10 == 5) {
            // Anneau projeté vers l'extérieur au moment de la poussée
            for (int i = 0; i < 24; i++) {
                double az = i * Math.PI * 2 / 24;
                lv.addParticle(ParticleTypes.FLAME, ox + Math.cos(az) * 0.6, oy + 0.15, oz + Math.sin(az) * 0.6,
                        Math.cos(az) * 0.32, 0.02, Math.sin(az) * 0.32);
            }
        }
    }

    /** Aura autour de la cible : flammes au sol et à la tête, ou étincelles en plasma. */
    private void auraClient(Level lv, RandomSource r) {
        if (!(lv.getEntity(cible()) instanceof LivingEntity cibleEnt)) return;
        // The ring radius follows the target's width: 0.6 times it, plus 0.25 for ground flames.
        double rr = cibleEnt.getBbWidth() * 0.6;
        if (plasma()) {
            if (r.nextInt(2) == 0) {
                double a = r.nextDouble() * Math.PI * 2;
                lv.addParticle(ParticleTypes.ELECTRIC_SPARK, cibleEnt.getX() + Math.cos(a) * rr, cibleEnt.getY() + r.nextDouble() * cibleEnt.getBbHeight(),
                        cibleEnt.getZ() + Math.sin(a) * rr, 0, 0, 0);
            }
        } else {
            double a = r.nextDouble() * Math.PI * 2;
            lv.addParticle(ParticleTypes.FLAME, cibleEnt.getX() + Math.cos(a) * (rr + 0.25), cibleEnt.getY() + 0.05, cibleEnt.getZ() + Math.sin(a) * (rr + 0.25), 0, 0.03, 0);
            if (r.nextInt(3) == 0) lv.addParticle(ParticleTypes.SMALL_FLAME, cibleEnt.getX(), cibleEnt.getY() + cibleEnt.getBbHeight() + 0.45, cibleEnt.getZ(), 0, 0.02, 0);
        }
    }

    /** Explosion côté client : étincelles en plasma, sinon flammes, lave et fumée selon la taille. */
    private void eclatClient(Level lv, RandomSource r) {
        // Size has a floor of 0.5. Example: m 1.3 gives 23 flames, 5 lava, 6 large smoke and no
        // EXPLOSION, which needs m ≥ 2.
        float m = Math.max(0.5F, mesure());
        if (plasma()) {
            etincelles(lv, position(), (int) (24 * m), 0.4 * m);
            return;
        }
        int n = (int) (18 * m);
        for (int i = 0; i < n; i++) {
            double vx = (r.nextDouble() - 0.5) * 0.3 * m, vy = r.nextDouble() * 0.2 * m, vz = (r.nextDouble() - 0.5) * 0.3 * m;
            lv.addParticle(ParticleTypes.FLAME, getX(), getY(), getZ(), vx, vy, vz);
        }
        for (int i = 0; i < 2 + (int) (3 * m); i++) lv.addParticle(ParticleTypes.LAVA, getX(), getY(), getZ(), 0, 0, 0);
        for (int i = 0; i < (int) (5 * m); i++)
            lv.addParticle(ParticleTypes.LARGE_SMOKE, getX() + (r.nextDouble() - 0.5) * m, getY() + r.nextDouble() * 0.5, getZ() + (r.nextDouble() - 0.5) * m, 0, 0.05, 0);
        if (m >= 2.0F) lv.addParticle(ParticleTypes.EXPLOSION, getX(), getY() + 0.3, getZ(), 0, 0, 0);
    }

    /** Relevé, colonne par colonne, du plus haut plancher à collision sous le mur
     *  (au plus 2,2 blocs au-dessus de l'origine, 0 si rien n'est trouvé). */
    private void calculerSolsMur() {
        // For each of the 13 columns, scans from floor(Y+2) down 7 blocks and keeps the first
        // collision shape whose top is at most Y+2.2. It stores that top relative to Y, which is
        // negative for ground below the origin.
        float[] sols = new float[COLONNES_MUR];
        float mYaw = cap() * Mth.DEG_TO_RAD;
        double mx = Mth.cos(mYaw), mz = Mth.sin(mYaw);
        BlockPos.MutableBlockPos cur = new BlockPos.MutableBlockPos();
        for (int j = 0; j < COLONNES_MUR; j++) {
            double off = (j - (COLONNES_MUR - 1) / 2.0) * PAS_MUR;
            double cx = getX() + mx * off, cz = getZ() + mz * off;
            sols[j] = 0;
            int haut = Mth.floor(getY() + 2.0);
            for (int y = haut; y >= haut - 6; y--) {
                cur.set(Mth.floor(cx), y, Mth.floor(cz));
                BlockState st = level().getBlockState(cur);
                VoxelShape forme = st.getCollisionShape(level(), cur);
                if (!forme.isEmpty()) {
                    double dessus = y + forme.max(Direction.Axis.Y);
                    if (dessus <= getY() + 2.2) { sols[j] = (float) (dessus - getY()); break; }
                }
            }
        }
        solsMur = sols;
    }

    /**
     * Nothing extra is read from or written to the save tag; synced values keep their defaults
     * when loaded.
     */
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}
}
