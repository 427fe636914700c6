/*
 * A flying mob whose server-side behaviour is a five-state machine (flight, feeding, perching,
 * fleeing, returning), held in a synced integer so the client animations can read it. Each server
 * tick customServerAiStep advances a private clock and handles liquid, any pending detour, the
 * ceiling and the leash to the home block, then hands off to one per-state tick method.
 * Destinations are chosen by allerVers, versSource and versRebord, which precompute a
 * FlyingPathNavigation path and record the target in cible. The Vol move control turns wanted
 * positions into velocity while gravity is off; landing switches gravity on. Damage makes it and
 * nearby ones flee, and brushing a landed one gives items and starts a cooldown, synced as TERNE
 * to dim its glow.
 */
package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class Lucilose extends PathfinderMob implements GeoEntity {
    /**
     * State codes stored in ETAT; the dispatch switch sends VOL and any unknown value to tickVol.
     */
    public static final int VOL = 0;
    public static final int BUTINE = 1;
    public static final int POSE = 2;
    public static final int FUITE = 3;
    public static final int RETOUR = 4;

    /**
     * PV is max health; RAYON is the radius of the wander loop around foyer; LAISSE is the
     * horizontal distance from the foyer centre beyond which it returns; VAPEUR is the hover
     * height above the feeding block.
     */
    public static final double PV = 8.0;
    public static final double RAYON = 12.0;
    public static final double LAISSE = 22.0;
    public static final double VAPEUR = 1.6;
    /**
     * MARGE_LIQUIDE is how far below a candidate box libre looks for liquid; APPROCHE is the
     * player distance that ends a perch; ALERTE is the radius of neighbours alerted on damage;
     * ARRIVE is the distance to the feeding point that counts as arrival.
     */
    public static final double MARGE_LIQUIDE = 1.2;
    public static final double APPROCHE = 3.5;
    public static final double ALERTE = 10.0;
    public static final double ARRIVE = 0.7;

    /**
     * The ceiling is foyer Y + 1 + HAUT, never above PLAFOND_ABS; see plafond.
     */
    public static final int HAUT = 9;
    public static final int PLAFOND_ABS = 280;
    /**
     * Speeds in blocks per tick; callers divide by V_VOL to get a speed modifier, because Vol
     * multiplies the modifier by V_VOL again, e.g. V_FUITE / V_VOL ≈ 2.46 gives a cap of 0.32.
     */
    public static final double V_VOL = 0.13;
    public static final double V_BUTINE = 0.08;
    public static final double V_FUITE = 0.32;
    public static final double V_RETOUR = 0.18;
    /**
     * RECOLTE_ATTENTE and REPUE are measured in world game time, not the private clock: 12000
     * ticks of cooldown after brushing, and a 2400-tick window after a meal during which brushing
     * also gives silk.
     */
    public static final int RECOLTE_ATTENTE = 12_000;
    public static final int REPUE = 2_400;
    public static final int FUITE_DUREE = 100;
    /**
     * Each phase lasts MIN + nextInt(ALEA) ticks, e.g. feeding runs 80 to 139 ticks and a perch
     * 200 to 399.
     */
    public static final int BUTINE_MIN = 80;
    public static final int BUTINE_ALEA = 60;
    public static final int POSE_MIN = 200;
    public static final int POSE_ALEA = 200;
    public static final int VOL_MIN = 120;
    public static final int VOL_ALEA = 120;
    /**
     * ATTERRISSAGE is the window to touch down after the descent starts; BLOQUE is the interval
     * between stuck checks, and ten times it (400 ticks) is the approach deadline set when an
     * errand starts.
     */
    public static final int ATTERRISSAGE = 30;
    public static final int BLOQUE = 40;
    public static final float NOEUDS = 1.0F;

    /**
     * Detour waypoints: six lateral offsets times two forward offsets give 12 candidates, plus one
     * above the obstacle; at most ETAPES_MAX of them get a path computed.
     */
    public static final int ETAPES_MAX = 3;
    public static final double[] ECARTS = {4, -4, 8, -8, 12, -12};
    public static final double[] AVANCES = {0, 4};

    /**
     * Event counters shared by every instance; they are only incremented here and are not saved.
     */
    public static int envols, poses, butinages, fuites, recoltes, refus, rejets, bloques, retours, calculs, detours, bains;

    /**
     * Synced so client-side animation controllers see the state and the dull-glow flag.
     */
    private static final EntityDataAccessor<Integer> ETAT = SynchedEntityData.defineId(Lucilose.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> TERNE = SynchedEntityData.defineId(Lucilose.class, EntityDataSerializers.BOOLEAN);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * temps is the private tick clock, reset on reload since it is not saved; fin is the current
     * phase deadline, with -1 meaning the approach is still running; posee is the touchdown tick
     * or -1; verif is the last stuck-check tick; periode is when the next errand may start; delai
     * is the final-approach deadline.
     */
    private long temps, fin, posee = -1, verif, periode, delai;
    /**
     * foyer is the home block everything is measured from; rebord is the perch block; source is
     * the block currently fed over.
     */
    private @Nullable BlockPos foyer, rebord, source;
    /**
     * cible is the current navigation target; menace is the point fled from; dernierePos is the
     * position at the last stuck check; finale is the real destination to resume once a detour
     * waypoint is reached, with vFinale as its speed.
     */
    private @Nullable Vec3 cible, menace, dernierePos, finale;
    private double vFinale;
    /**
     * MIN_VALUE marks never brushed and never fed.
     */
    private long prochaineRecolte = Long.MIN_VALUE, dernierRepas = Long.MIN_VALUE;
    /**
     * Errand forced by envie(int), -1 for none.
     */
    private int envie = -1;
    /**
     * Player tested by approche even when outside its search box.
     */
    private @Nullable Player temoin;

    /**
     * A malus of -1 forbids a node type to the path finder; water edges and other danger nodes
     * stay allowed but costly. The custom move control and disabled gravity make it fly from
     * spawn.
     */
    public Lucilose(EntityType<? extends Lucilose> type, Level niveau) {
        super(type, niveau);
        xpReward = 2;
        moveControl = new Vol(this);
        setNoGravity(true);
        setPathfindingMalus(PathType.WATER, -1.0F);
        setPathfindingMalus(PathType.WATER_BORDER, 16.0F);
        setPathfindingMalus(PathType.LAVA, -1.0F);
        setPathfindingMalus(PathType.DANGER_FIRE, -1.0F);
        setPathfindingMalus(PathType.DAMAGE_FIRE, -1.0F);
        setPathfindingMalus(PathType.DAMAGE_OTHER, -1.0F);
        setPathfindingMalus(PathType.DANGER_OTHER, 8.0F);
        setPathfindingMalus(PathType.POWDER_SNOW, -1.0F);
        setPathfindingMalus(PathType.FENCE, -1.0F);
    }

    /**
     * Follow range 32 bounds how far the navigation will plan.
     */
    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes().add(Attributes.MAX_HEALTH, PV).add(Attributes.MOVEMENT_SPEED, 0.2D).add(Attributes.FLYING_SPEED, 0.4D).add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(ETAT, VOL);
        b.define(TERNE, false);
    }

    /**
     * Cannot float, so paths never end on water; the visited-node multiplier bounds path-finding
     * cost per request.
     */
    @Override
    protected PathNavigation createNavigation(Level niveau) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, niveau);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(false);
        nav.setCanPassDoors(true);
        nav.setMaxVisitedNodesMultiplier(NOEUDS);
        return nav;
    }

    /**
     * Left empty: no goals are used, all behaviour runs in customServerAiStep.
     */
    @Override
    protected void registerGoals() {
    }

    public int etat() {
        return entityData.get(ETAT);
    }

    /**
     * Only server code sets the state; the value reaches clients through entity data.
     */
    private void etat(int e) {
        entityData.set(ETAT, e);
    }

    public boolean terne() {
        return entityData.get(TERNE);
    }

    public @Nullable BlockPos foyer() {
        return foyer;
    }

    public @Nullable BlockPos rebord() {
        return rebord;
    }

    public @Nullable BlockPos source() {
        return source;
    }

    public @Nullable Vec3 cible() {
        return cible;
    }

    /**
     * Stores immutable copies so later changes to the caller's positions do not move the home or
     * perch.
     */
    public void niche(BlockPos foyer, @Nullable BlockPos rebord) {
        this.foyer = foyer.immutable();
        this.rebord = rebord == null ? null : rebord.immutable();
    }

    /**
     * Queues an errand; when already flying it also clears the current wander so the next tickVol
     * acts at once, and envie >= 0 skips the periode wait there.
     */
    public void envie(int e) {
        envie = e;
        if (etat() == VOL) {
            fin = temps;
            getNavigation().stop();
            cible = null;
            finale = null;
            finale = null;
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        temps++;
        // Refreshed once a second so the glow brightens once the cooldown passes in world time.
        if (tickCount % 20 == 0) entityData.set(TERNE, prochaineRecolte != Long.MIN_VALUE && level().getGameTime() < prochaineRecolte);
        // Without a home set by niche, the home becomes the block two below its current position
        // on first tick.
        if (foyer == null) foyer = blockPosition().below(2).immutable();

        // In liquid it halves horizontal speed and rises at 0.25 or more per tick; a landed or
        // feeding one leaves that state.
        if (isInLiquid() || level().containsAnyLiquid(getBoundingBox())) {
            bains++;
            setNoGravity(true);
            Vec3 m = getDeltaMovement();
            setDeltaMovement(m.x * 0.5, Math.max(m.y, 0.25), m.z * 0.5);
            // Léger, il remonte de lui-même — un coup de propulseur, jamais le noyer.
            if (etat() == POSE || etat() == BUTINE) vol();
        }

        int et = etat();

        // Resumes a detour: once the waypoint path has ended and it is within 2 blocks of the
        // waypoint, it plans to the real destination, or drops the target if that is still
        // unreachable.
        if (finale != null && (cible == null || getNavigation().isDone())) {
            Vec3 v = finale;
            finale = null;
            if (cible != null && position().distanceTo(cible) < 2.0) {
                Path p = chemin(BlockPos.containing(v));
                if (atteint(p, BlockPos.containing(v))) suivre(p, v, vFinale); else cible = null;
            }
        }

        // Above the ceiling (with 0.25 tolerance) vertical speed is forced to -0.06 or less;
        // perching is exempt because the perch can sit near the ceiling.
        if (et != POSE && getY() + getBbHeight() > plafond() + 0.25) {
            Vec3 m = getDeltaMovement();
            setDeltaMovement(m.x, Math.min(m.y, -0.06), m.z);
        }

        // Horizontal distance to the centre of the home block, e.g. home at x 0, z 0 and position
        // x 20.5, z 0.5 give 20.
        double loin = Math.hypot(getX() - foyer.getX() - 0.5, getZ() - foyer.getZ() - 0.5);
        // Beyond 22 blocks or more than 3 below home it switches to returning and skips the state
        // tick this tick.
        if (et != RETOUR && et != POSE && (loin > LAISSE || getY() < foyer.getY() - 3)) {
            retour();
            return;
        }

        switch (et) {
            case BUTINE -> tickButine();
            case POSE -> tickPose();
            case FUITE -> tickFuite();
            case RETOUR -> tickRetour(loin);
            default -> tickVol();
        }
    }

    /**
     * While a path is being followed it only watches for getting stuck.
     */
    private void tickVol() {
        if (cible != null && !getNavigation().isDone()) {
            bloque();
            return;
        }
        if (temps < fin) return;

        // When an errand is due it picks feeding or perching at even odds; if the errand cannot
        // start it falls through to the wander loop this tick.
        if (envie >= 0 || temps >= periode) {
            int veut = envie >= 0 ? envie : (random.nextBoolean() ? BUTINE : POSE);
            envie = -1;
            periode = temps + VOL_MIN + random.nextInt(VOL_ALEA);
            if (veut == BUTINE ? versSource() : versRebord()) return;
        }

        // Boucle douce autour du foyer à niveau de calotte — jamais vers le sol.
        for (int i = 0; i < 4; i++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            double d = 2.0 + random.nextDouble() * (RAYON - 2.0);
            Vec3 point = new Vec3(foyer.getX() + 0.5 + Math.cos(a) * d, foyer.getY() + 1.0 + 1.5 + random.nextDouble() * 6.5, foyer.getZ() + 0.5 + Math.sin(a) * d);
            if (allerVers(point, V_VOL)) break;
        }
        fin = temps + 15 + random.nextInt(35);
    }

    /**
     * Every 40 ticks it compares its position with the last sample; under 0.3 blocks of travel
     * means stuck, so the path and target are dropped, which the state ticks read as a failed
     * approach.
     */
    private void bloque() {
        if (temps - verif < BLOQUE) return;
        if (dernierePos != null && position().distanceTo(dernierePos) < 0.3) {
            getNavigation().stop();
            cible = null;
            finale = null;
            bloques++;
        }
        dernierePos = position();
        verif = temps;
    }

    /**
     * Up to 12 tries within 4 blocks of home at home's height; the candidate must pass
     * Nenupizard.libreSurAcide and its hover point must be open and reachable. fin = -1 puts
     * tickButine in its approach phase.
     */
    private boolean versSource() {
        for (int i = 0; i < 12; i++) {
            BlockPos candidat = foyer.offset(random.nextInt(9) - 4, 0, random.nextInt(9) - 4);
            if (!Nenupizard.libreSurAcide(level(), candidat)) continue;
            Vec3 sommet = new Vec3(candidat.getX() + 0.5, candidat.getY() + VAPEUR, candidat.getZ() + 0.5);
            if (!libreVapeur(sommet) || !allerVersVapeur(sommet)) continue;
            source = candidat.immutable();
            etat(BUTINE);
            posee = -1;
            fin = -1;
            return true;
        }
        return false;
    }

    /**
     * Unlike libre it checks no loaded chunk, world border or liquid below, only collisions with
     * 0.1 margin, liquid inside the box and the ceiling.
     */
    private boolean libreVapeur(Vec3 point) {
        if (point.y + getBbHeight() > plafond()) return false;
        AABB boite = getDimensions(getPose()).makeBoundingBox(point);
        return level().noCollision(this, boite.inflate(0.1)) && !level().containsAnyLiquid(boite);
    }

    /**
     * The path goes to 1.5 blocks above the hover point; the last descent is driven by tickButine
     * through the move control.
     */
    private boolean allerVersVapeur(Vec3 sommet) {
        Vec3 dessus = sommet.add(0, 1.5, 0);
        if (!libre(dessus)) {
            rejets++;
            return false;
        }
        Path p = chemin(BlockPos.containing(dessus));
        if (!atteint(p, BlockPos.containing(dessus))) {
            rejets++;
            return false;
        }
        getNavigation().moveTo(p, 1.0);
        finale = null;
        cible = sommet;
        dernierePos = position();
        verif = temps;
        delai = temps + BLOQUE * 10;
        return true;
    }

    /**
     * Feeding is dropped as soon as the source block stops passing libreSurAcide.
     */
    private void tickButine() {
        if (source == null || !Nenupizard.libreSurAcide(level(), source)) {
            vol();
            return;
        }
        Vec3 point = new Vec3(source.getX() + 0.5, source.getY() + VAPEUR, source.getZ() + 0.5);
        // Approach phase: while the path runs, delai is kept at 80 ticks ahead, so the final move
        // gets 80 ticks after the path ends; if the stuck check cleared the target, it gives up.
        if (fin < 0) {
            if (!getNavigation().isDone()) {
                bloque();
                delai = temps + BUTINE_MIN;
                if (cible == null) vol();
                return;
            }
            // Final move at modifier V_BUTINE / V_VOL, capped at 0.08 blocks per tick, until
            // within 0.7 blocks or past delai.
            if (position().distanceTo(point) > ARRIVE) {
                if (temps > delai) vol(); else getMoveControl().setWantedPosition(point.x, point.y, point.z, V_BUTINE / V_VOL);
                return;
            }
            fin = temps + BUTINE_MIN + random.nextInt(BUTINE_ALEA);
            butinages++;
            playSound(FauneS12.LUCI_REPAS.get(), 0.6F, 1.0F);
        }

        // Hovers with a ±0.1 bob; the modifier 0.369... caps speed at about 0.048 blocks per tick.
        double bob = Math.sin(temps * 0.2) * 0.1;
        getMoveControl().setWantedPosition(point.x, point.y + bob, point.z, 0.36923076923076925);
        getLookControl().setLookAt(point.x, source.getY() + 1.0, point.z);
        if (temps % 40 == 0) playSound(FauneS12.LUCI_REPAS.get(), 0.4F, 0.9F + random.nextFloat() * 0.2F);
        // The meal time is stored in world time so repue can tell whether brushing gives silk.
        if (temps >= fin) {
            dernierRepas = level().getGameTime();
            vol();
        }
    }

    private boolean versRebord() {
        // A saved or stale perch that fails LucilosesS12.rebord is replaced by a new search around
        // home.
        if (rebord == null || !LucilosesS12.rebord(level(), rebord)) rebord = LucilosesS12.chercherRebord(level(), foyer, random);
        if (rebord == null) return false;
        Vec3 point = new Vec3(rebord.getX() + 0.5, rebord.getY() + 0.6, rebord.getZ() + 0.5);
        Vec3 dessus = point.add(0, 1.2, 0);
        // A perch with no room above is forgotten so a new one is searched next time; an
        // unreachable one is kept.
        if (!libre(dessus)) {
            rejets++;
            rebord = null;
            return false;
        }
        Path p = chemin(BlockPos.containing(dessus));
        if (!atteint(p, BlockPos.containing(dessus))) {
            rejets++;
            return false;
        }
        getNavigation().moveTo(p, 1.0);
        finale = null;
        cible = point;
        dernierePos = position();
        verif = temps;
        delai = temps + BLOQUE * 10;
        etat(POSE);
        posee = -1;
        fin = -1;
        return true;
    }

    /**
     * Before touchdown there are two phases: approach (fin < 0) and descent (fin set, gravity on).
     */
    private void tickPose() {
        if (posee < 0) {
            if (rebord == null) {
                vol();
                return;
            }
            Vec3 point = new Vec3(rebord.getX() + 0.5, rebord.getY() + 0.6, rebord.getZ() + 0.5);
            if (fin < 0) {
                if (!getNavigation().isDone()) {
                    bloque();
                    delai = temps + BUTINE_MIN;
                    if (cible == null) vol();
                    return;
                }
                // Tolerance is 0.25 blocks horizontally and 0.7 vertically; the final move uses
                // modifier 0.7, about 0.091 blocks per tick.
                if (Math.hypot(getX() - point.x, getZ() - point.z) > 0.25 || Math.abs(getY() - point.y) > 0.7) {
                    if (temps > delai) vol(); else getMoveControl().setWantedPosition(point.x, point.y, point.z, 0.7);
                    return;
                }
                // A perch with liquid within one block under it is dropped.
                if (level().containsAnyLiquid(getBoundingBox().expandTowards(0, -1, 0))) {
                    rebord = null;
                    vol();
                    return;
                }
                // Gravity on makes Vol stop steering, so the descent is vanilla fall from a small
                // downward push.
                fin = temps + ATTERRISSAGE;
                setNoGravity(false);
                setDeltaMovement(0, -0.05, 0);
            }
            // Counts as landed only on the ground on a block accepted as a perch; otherwise it
            // takes off once the 30-tick window ends.
            if (onGround() && LucilosesS12.rebord(level(), blockPosition())) {
                posee = temps;
                fin = temps + POSE_MIN + random.nextInt(POSE_ALEA);
                poses++;
                playSound(FauneS12.LUCI_POSE.get(), 0.5F, 1.0F);
            } else if (temps >= fin) envol();
            return;
        }

        // Landed: horizontal motion is zeroed each tick, and losing ground more than 5 ticks after
        // touchdown makes it take off.
        getNavigation().stop();
        setDeltaMovement(0, getDeltaMovement().y, 0);
        if (!onGround() && temps - posee > 5) {
            envol();
            return;
        }
        if (temps >= fin || approche()) envol();
    }

    /**
     * The witness player is tested first even when outside the 3.5-block search box around its
     * hitbox.
     */
    private boolean approche() {
        if (temoin != null && menacant(temoin)) return true;
        for (Player joueur : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(APPROCHE))) if (menacant(joueur)) return true;
        return false;
    }

    /**
     * A sneaking player never counts as a threat, nor one in another level or closer than 3.5 only
     * by box overlap but not by distance.
     */
    public boolean menacant(Player joueur) {
        return joueur.isAlive() && !joueur.isSpectator() && !joueur.isShiftKeyDown() && joueur.level() == level() && joueur.distanceTo(this) < APPROCHE;
    }

    public void temoin(@Nullable Player joueur) {
        temoin = joueur;
    }

    /**
     * The upward push and sound only happen when taking off from the ground or a perch; the rest
     * is the common reset of vol.
     */
    public void envol() {
        setNoGravity(true);
        if (onGround() || etat() == POSE) {
            setDeltaMovement(getDeltaMovement().add(0, 0.22, 0));
            envols++;
            playSound(FauneS12.LUCI_ENVOL.get(), 0.6F, 1.0F);
            triggerAnim("principal", "envol");
        }
        posee = -1;
        vol();
    }

    /**
     * Common return to flight: clears targets, source and path, pauses 10 to 39 ticks and delays
     * the next errand by 120 to 239 ticks.
     */
    private void vol() {
        setNoGravity(true);
        etat(VOL);
        posee = -1;
        cible = null;
        finale = null;
        source = null;
        getNavigation().stop();
        fin = temps + 10 + random.nextInt(30);
        periode = temps + VOL_MIN + random.nextInt(VOL_ALEA);
    }

    /**
     * A repeated call while already fleeing refreshes the threat and the 100-tick deadline but
     * plays no sound and counts no new flight.
     */
    public void effaroucher(Vec3 origine) {
        if (!isAlive()) return;
        boolean deja = etat() == FUITE;
        if (etat() == POSE) {
            setNoGravity(true);
            setDeltaMovement(getDeltaMovement().add(0, 0.25, 0));
            envols++;
            triggerAnim("principal", "envol");
        }
        posee = -1;
        source = null;
        menace = origine;
        etat(FUITE);
        fin = temps + FUITE_DUREE;
        if (!deja) {
            fuites++;
            playSound(FauneS12.LUCI_FUITE.get(), 0.7F, 1.0F);
        }
        fuir();
    }

    /**
     * Samples 16 points 3 to 20 blocks from home and 3 to 9 above it, keeping the open point
     * farthest from the threat.
     */
    private void fuir() {
        BlockPos base = foyer != null ? foyer : blockPosition().below(2);
        Vec3 best = null;
        double bd = -1;
        double lim = RAYON + 8.0;
        for (int i = 0; i < 16; i++) {
            double a = random.nextDouble() * Math.PI * 2.0;
            double d = 3.0 + random.nextDouble() * (lim - 3.0);
            Vec3 point = new Vec3(base.getX() + 0.5 + Math.cos(a) * d, base.getY() + 1.0 + 2.0 + random.nextDouble() * 6.0, base.getZ() + 0.5 + Math.sin(a) * d);
            double dist = point.distanceTo(menace);
            if (dist > bd && libre(point)) {
                bd = dist;
                best = point;
            }
        }
        // Fallback when no point is usable: aim 3 blocks straight away from the threat and 1 up,
        // under the ceiling; standing exactly on the threat uses +X.
        if (best == null || !allerVers(best, V_FUITE)) {
            Vec3 fuite = position().subtract(menace);
            fuite = new Vec3(fuite.x, 0, fuite.z);
            fuite = fuite.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : fuite.normalize();
            Vec3 point = position().add(fuite.scale(3.0)).add(0, 1.0, 0);
            getMoveControl().setWantedPosition(point.x, Math.min(point.y, plafond() - getBbHeight()), point.z, V_FUITE / V_VOL);
        }
    }

    /**
     * After 100 ticks it flies normally; before that it flees again whenever idle and still within
     * 8 blocks of the threat.
     */
    private void tickFuite() {
        if (cible != null && !getNavigation().isDone()) bloque();
        if (temps >= fin) vol();
        else if ((cible == null || getNavigation().isDone()) && menace != null && position().distanceTo(menace) < 8.0) fuir();
    }

    /**
     * Returning lasts at most 200 ticks.
     */
    private void retour() {
        etat(RETOUR);
        retours++;
        posee = -1;
        setNoGravity(true);
        getNavigation().stop();
        cible = null;
        finale = null;
        fin = temps + 200;
    }

    /**
     * Done once within 12 blocks horizontally, at least one block above home and under the
     * ceiling.
     */
    private void tickRetour(double loin) {
        if (loin <= RAYON && getY() >= foyer.getY() + 1 && getY() + getBbHeight() <= plafond()) {
            vol();
            return;
        }
        if (cible != null && !getNavigation().isDone()) {
            bloque();
        } else {
            // Tries up to six points within 9 blocks of home and 3 to 6 above; if none is accepted
            // it flies straight towards 4 above home, clamped under the ceiling.
            for (int i = 0; i < 6; i++) {
                double a = random.nextDouble() * Math.PI * 2.0;
                double d = random.nextDouble() * 9.0;
                Vec3 point = new Vec3(foyer.getX() + 0.5 + Math.cos(a) * d, foyer.getY() + 3 + random.nextDouble() * 3.0, foyer.getZ() + 0.5 + Math.sin(a) * d);
                if (allerVers(point, V_RETOUR)) return;
            }
            Vec3 point = new Vec3(foyer.getX() + 0.5, Math.min(foyer.getY() + 4.0, plafond() - getBbHeight()), foyer.getZ() + 0.5);
            getMoveControl().setWantedPosition(point.x, point.y, point.z, V_RETOUR / V_VOL);
        }
        // Past the deadline it flies normally; if still outside the leash, the next tick sends it
        // back to returning.
        if (temps >= fin) vol();
    }

    /**
     * Immune to the acid damage type and, below, to the ACIDE_RONGE effect, which lets it feed
     * over acid.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource degat) {
        return degat.is(Acide.DEGATS) || super.isInvulnerableTo(degat);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effet) {
        return !effet.getEffect().equals(EffetsS12.ACIDE_RONGE) && super.canBeAffected(effet);
    }

    /**
     * No fall damage; gravity is only on during landing.
     */
    @Override
    protected void checkFallDamage(double hauteur, boolean auSol, BlockState bloc, BlockPos pos) {
    }

    @Override
    public boolean causeFallDamage(float chute, float foulee, DamageSource degat) {
        return false;
    }

    /**
     * The threat origin is the attacker, else the damage source position, else its own position;
     * ones within 10 blocks of its hitbox flee from the same point.
     */
    @Override
    public boolean hurt(DamageSource damageSource, float amount) {
        boolean r = super.hurt(damageSource, amount);
        if (r && !level().isClientSide && isAlive()) {
            Entity attaquant = damageSource.getEntity();
            Vec3 origine = attaquant != null ? attaquant.position() : (damageSource.getSourcePosition() != null ? damageSource.getSourcePosition() : position());
            effaroucher(origine);
            // Les voisines proches fuient elles aussi.
            for (Lucilose voisin : level().getEntitiesOfClass(Lucilose.class, getBoundingBox().inflate(ALERTE), l -> l != this)) voisin.effaroucher(origine);
        }
        return r;
    }

    /**
     * Only a brush acts; the client reports success at once and the server maps result 0 to
     * SUCCESS and refusals to CONSUME.
     */
    @Override
    protected InteractionResult mobInteract(Player joueur, InteractionHand main) {
        ItemStack outil = joueur.getItemInHand(main);
        if (!outil.is(Items.BRUSH)) return super.mobInteract(joueur, main);
        if (level().isClientSide) return InteractionResult.SUCCESS;
        int r = recolter(joueur, outil, main);
        return r == 0 ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    /**
     * Returns 0 on harvest, 1 when not landed, 2 during cooldown.
     */
    public int recolter(Player joueur, ItemStack outil, @Nullable InteractionHand main) {
        long now = level().getGameTime();
        if (!posee()) {
            refus++;
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.lucilose.vol"), true);
            return 1;
        }
        if (prochaineRecolte != Long.MIN_VALUE && now < prochaineRecolte) {
            refus++;
            // Remaining time in minutes rounded up at 1200 ticks each, at least 1: e.g. 1201 ticks
            // left gives (1201 + 1199) / 1200 = 2.
            long min = Math.max(1, (prochaineRecolte - now + 1199) / 1200);
            joueur.displayClientMessage(Component.translatable("message.fentetia_hole.lucilose.terne", min), true);
            triggerAnim("principal", "frisson");
            return 2;
        }
        // Silk is added when it fed within the last 2400 game ticks; the brush loses durability
        // only when a hand is given and the player is not in creative.
        boolean soie = repue();
        donner(joueur, new ItemStack(ButinS12.POUDRE_AILES.get(), 1 + random.nextInt(2)));
        if (soie) donner(joueur, new ItemStack(ButinS12.SOIE.get(), 1));
        if (main != null && !joueur.getAbilities().instabuild) outil.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(main));
        prochaineRecolte = now + RECOLTE_ATTENTE;
        entityData.set(TERNE, true);
        recoltes++;
        joueur.displayClientMessage(Component.translatable(soie ? "message.fentetia_hole.lucilose.recolte_soie" : "message.fentetia_hole.lucilose.recolte"), true);
        playSound(FauneS12.LUCI_BROSSE.get(), 0.8F, 1.0F);
        triggerAnim("principal", "frisson");
        if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.GLOW, getX(), getY() + 0.4, getZ(), 6, 0.4, 0.15, 0.4, 0.01);
        // Keeps it perched at least 60 more ticks after brushing.
        fin = Math.max(fin, temps + 60);
        return 0;
    }

    /**
     * Whatever the inventory cannot take is dropped at the player.
     */
    private static void donner(Player joueur, ItemStack pile) {
        if (!joueur.getInventory().add(pile)) joueur.drop(pile, false);
    }

    /**
     * Private tick clock, distinct from world game time.
     */
    public long horloge() {
        return temps;
    }

    public long prochaineRecolte() {
        return prochaineRecolte;
    }

    public boolean repue() {
        return dernierRepas != Long.MIN_VALUE && level().getGameTime() - dernierRepas <= REPUE;
    }

    public boolean posee() {
        return etat() == POSE && posee >= 0 && onGround();
    }

    /**
     * E.g. home at Y 64 gives a ceiling of 74; without a home it is 9 above the current Y.
     */
    public double plafond() {
        double h = foyer == null ? (getY() + HAUT) : (foyer.getY() + 1 + HAUT);
        return Math.min(h, PLAFOND_ABS);
    }

    /**
     * Checks the entity box placed at the point: ceiling, loaded chunk, no collision with 0.15
     * margin, no liquid within 1.2 below and inside the world border.
     */
    public boolean libre(Vec3 point) {
        if (point.y + getBbHeight() > plafond()) return false;
        if (!level().hasChunkAt(BlockPos.containing(point))) return false;
        AABB b = getDimensions(getPose()).makeBoundingBox(point);
        return level().noCollision(this, b.inflate(0.15)) && !level().containsAnyLiquid(b.expandTowards(0, -MARGE_LIQUIDE, 0)) && level().getWorldBorder().isWithinBounds(b);
    }

    /**
     * A full path is followed; a path that targets the same block but stops short is used for a
     * detour from its end node.
     */
    public boolean allerVers(Vec3 point, double vitesse) {
        if (!libre(point)) {
            rejets++;
            return false;
        }
        finale = null;
        Path p = chemin(BlockPos.containing(point));
        if (atteint(p, BlockPos.containing(point))) {
            suivre(p, point, vitesse);
            return true;
        }
        if (p != null && BlockPos.containing(point).equals(p.getTarget()) && p.getEndNode() != null) {
            if (contourner(p.getEndNode().asVec3().add(0.5, 0, 0.5), point, vitesse)) return true;
        }
        rejets++;
        return false;
    }

    /**
     * Accuracy 0 asks for a path ending on the exact block; each request is counted.
     */
    private @Nullable Path chemin(BlockPos but) {
        calculs++;
        return getNavigation().createPath(but, 0);
    }

    /**
     * Reaching is not enough: the path must also target this block, since the navigation may
     * retarget.
     */
    private static boolean atteint(@Nullable Path p, BlockPos but) {
        return p != null && p.canReach() && but.equals(p.getTarget());
    }

    /**
     * Resets stuck sampling so a fresh path is not judged stuck at once.
     */
    private void suivre(Path p, Vec3 point, double vitesse) {
        getNavigation().moveTo(p, vitesse / V_VOL);
        cible = point;
        dernierePos = position();
        verif = temps;
    }

    /**
     * The entry point is the path's end node centre pulled back 1.5 blocks towards itself;
     * waypoints keep at least the current height.
     */
    private boolean contourner(Vec3 entree, Vec3 point, double vitesse) {
        Vec3 decalage = new Vec3(point.x - getX(), 0, point.z - getZ());
        if (decalage.lengthSqr() < 1.0E-4) return false;
        Vec3 dir = decalage.normalize();
        Vec3 perp = new Vec3(-dir.z, 0, dir.x);
        entree = entree.subtract(dir.scale(1.5));
        double hauteur = Math.max(getY(), Math.min(point.y, entree.y));
        List<Vec3> etapes = new ArrayList<>();
        for (double ecart : ECARTS) {
            for (double avance : AVANCES) etapes.add(new Vec3(entree.x + perp.x * ecart + dir.x * avance, hauteur, entree.z + perp.z * ecart + dir.z * avance));
        }
        // Passage par le haut, au-dessus de l'obstacle.
        etapes.add(new Vec3(entree.x, Math.min(entree.y + 4.0, plafond() - getBbHeight() - 0.1), entree.z));

        // Only waypoints that are open and have a clear line to the destination are kept, those
        // also in clear line from here first; only the first three cost a path search.
        List<Vec3> vues = new ArrayList<>();
        List<Vec3> autres = new ArrayList<>();
        for (Vec3 etape : etapes) {
            if (!libre(etape) || !ligneLibre(etape, point)) continue;
            (ligneLibre(position(), etape) ? vues : autres).add(etape);
        }
        vues.addAll(autres);

        int compte = 0;
        for (Vec3 etape : vues) {
            if (compte >= ETAPES_MAX) break;
            compte++;
            Path p = chemin(BlockPos.containing(etape));
            if (!atteint(p, BlockPos.containing(etape))) continue;
            suivre(p, etape, vitesse);
            // The real destination is stored so customServerAiStep resumes it once the waypoint is
            // reached.
            finale = point;
            vFinale = vitesse;
            detours++;
            return true;
        }
        return false;
    }

    /**
     * Samples every half block or less, skipping the start: a 2.2-block line gives ceil(4.4) = 5
     * samples.
     */
    public boolean ligneLibre(Vec3 depart, Vec3 arrivee) {
        double longueur = depart.distanceTo(arrivee);
        int pas = Math.max(1, (int) Math.ceil(longueur / 0.5));
        for (int i = 1; i <= pas; i++) {
            Vec3 point = depart.lerp(arrivee, (double) i / pas);
            if (!level().hasChunkAt(BlockPos.containing(point))) return false;
            if (!level().noCollision(this, getDimensions(getPose()).makeBoundingBox(point).inflate(0.1))) return false;
        }
        return true;
    }

    /**
     * Move control for flight: with gravity on (landing or landed) it waits and clears inputs so
     * vanilla travel applies gravity.
     */
    static final class Vol extends MoveControl {
        private final Lucilose lucilose;

        Vol(Lucilose lucilose) {
            super(lucilose);
            this.lucilose = lucilose;
        }

        @Override
        public void tick() {
            if (!lucilose.isNoGravity()) {
                operation = Operation.WAIT;
                lucilose.setSpeed(0.0F);
                lucilose.setZza(0.0F);
                lucilose.setYya(0.0F);
                return;
            }
            Vec3 m = lucilose.getDeltaMovement();
            // Each request is used once, so the wanted position must be set again every tick.
            // Desired speed is min(cap, 0.35 × distance), slowing within cap / 0.35 blocks of the
            // target, and velocity moves a quarter of the way to it per tick.
            if (operation == Operation.MOVE_TO) {
                operation = Operation.WAIT;
                Vec3 ecart = new Vec3(wantedX - lucilose.getX(), wantedY - lucilose.getY(), wantedZ - lucilose.getZ());
                double d = ecart.length();
                double vmax = V_VOL * speedModifier;
                Vec3 voulu = d < 1.0E-4 ? Vec3.ZERO : ecart.scale(Math.min(vmax, d * 0.35) / d);
                m = m.add(voulu.subtract(m).scale(0.25));
                if (ecart.horizontalDistanceSqr() > 0.01) {
                    // Yaw turns at most 12 degrees per tick towards the horizontal direction of
                    // travel.
                    float lacet = (float) (Mth.atan2(ecart.z, ecart.x) * (180.0 / Math.PI)) - 90.0F;
                    lucilose.setYRot(rotlerp(lucilose.getYRot(), lacet, 12.0F));
                    lucilose.yBodyRot = lucilose.getYRot();
                }
            } else m = m.scale(0.8).add(0, Math.sin(lucilose.tickCount * 0.15) * 0.004, 0);
            lucilose.setDeltaMovement(m);
            lucilose.setSpeed(0.0F);
            lucilose.setZza(0.0F);
            lucilose.setYya(0.0F);
            lucilose.setXxa(0.0F);
        }
    }

    /**
     * In flight outside liquid it moves by its velocity alone, with no vanilla friction or
     * gravity, which Vol handles; in liquid or landing vanilla travel runs.
     */
    @Override
    public void travel(Vec3 entree) {
        if (isNoGravity() && !isInLiquid()) {
            if (isControlledByLocalInstance()) move(MoverType.SELF, getDeltaMovement());
            calculateEntityAnimation(false);
            return;
        }
        super.travel(entree);
    }

    /**
     * Silent while fleeing; ambient sounds otherwise come every 240 ticks at 0.6 volume.
     */
    @Override
    protected SoundEvent getAmbientSound() {
        return etat() == FUITE ? null : FauneS12.LUCI_AMBIANT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource degat) {
        return FauneS12.LUCI_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FauneS12.LUCI_MORT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 240;
    }

    @Override
    protected float getSoundVolume() {
        return 0.6F;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    /**
     * Client only: glow particles fall behind the body in flight, with a 1 in 4 chance per tick
     * when fleeing, 1 in 18 when feeding and 1 in 24 otherwise.
     */
    @Override
    public void aiStep() {
        super.aiStep();
        if (!level().isClientSide || !isAlive() || onGround()) return;
        int et = etat();
        int frequence = et == FUITE ? 4 : (et == BUTINE ? 18 : 24);
        if (random.nextInt(frequence) != 0) return;
        double a = Math.toRadians(yBodyRot);
        level().addParticle(ParticleTypes.GLOW,
                getX() + Math.sin(a) * 0.5 + (random.nextDouble() - 0.5) * 0.3,
                getY() + 0.25,
                getZ() - Math.cos(a) * 0.5 + (random.nextDouble() - 0.5) * 0.3,
                0, -0.015, 0);
    }

    /**
     * Never despawns, so home and cooldown are kept.
     */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public boolean requiresCustomPersistence() {
        return true;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    public int getMaxSpawnClusterSize() {
        return 3;
    }

    /**
     * Only home, perch and the two world-time stamps are saved; state, the private clock and
     * targets are not.
     */
    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (foyer != null) {
            tag.putInt("FoyerX", foyer.getX());
            tag.putInt("FoyerY", foyer.getY());
            tag.putInt("FoyerZ", foyer.getZ());
        }
        if (rebord != null) {
            tag.putInt("RebordX", rebord.getX());
            tag.putInt("RebordY", rebord.getY());
            tag.putInt("RebordZ", rebord.getZ());
        }
        tag.putLong("ProchaineRecolte", prochaineRecolte);
        tag.putLong("DernierRepas", dernierRepas);
    }

    /**
     * After loading it always starts in flight with gravity off, and the dull flag is recomputed
     * at once instead of waiting for the next second.
     */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("FoyerX")) foyer = new BlockPos(tag.getInt("FoyerX"), tag.getInt("FoyerY"), tag.getInt("FoyerZ"));
        if (tag.contains("RebordX")) rebord = new BlockPos(tag.getInt("RebordX"), tag.getInt("RebordY"), tag.getInt("RebordZ"));
        if (tag.contains("ProchaineRecolte")) prochaineRecolte = tag.getLong("ProchaineRecolte");
        if (tag.contains("DernierRepas")) dernierRepas = tag.getLong("DernierRepas");
        entityData.set(TERNE, prochaineRecolte != Long.MIN_VALUE && level().getGameTime() < prochaineRecolte);
        setNoGravity(true);
        etat(VOL);
    }

    // ── Animations ──────────────────────────────────────────────────────────────

    private static final String PREFIXE = "animation.lucilose.";

    /**
     * Looping clips for the main controller; death clips hold their last frame.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(PREFIXE + "idle");
    private static final RawAnimation VOL_A = RawAnimation.begin().thenLoop(PREFIXE + "vol");
    private static final RawAnimation STATION = RawAnimation.begin().thenLoop(PREFIXE + "stationnaire");
    private static final RawAnimation BUTINE_A = RawAnimation.begin().thenLoop(PREFIXE + "butine");
    private static final RawAnimation FUITE_A = RawAnimation.begin().thenLoop(PREFIXE + "fuite");
    private static final RawAnimation MORT = RawAnimation.begin().thenPlayAndHold(PREFIXE + "mort");

    private static final RawAnimation VIVE = RawAnimation.begin().thenLoop(PREFIXE + "lueur_vive");
    private static final RawAnimation TERNE_A = RawAnimation.begin().thenLoop(PREFIXE + "lueur_terne");
    private static final RawAnimation LUEUR_MORT = RawAnimation.begin().thenPlayAndHold(PREFIXE + "lueur_mort");

    /**
     * Main controller priority: death, idle when perched on ground, flee, feeding hover under 0.05
     * blocks per tick horizontally (0.0025 squared), then flight or hover by horizontal speed.
     * envol and frisson are fired from server code by triggerAnim.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registre) {
        AnimationController<Lucilose> principal = new AnimationController<>(this, "principal", 4, etatAnim -> {
            if (isDeadOrDying()) return etatAnim.setAndContinue(MORT);
            int et = etat();
            if (et == POSE && onGround()) return etatAnim.setAndContinue(IDLE);
            if (et == FUITE) return etatAnim.setAndContinue(FUITE_A);
            if (et == BUTINE && getDeltaMovement().horizontalDistanceSqr() < 0.0025) return etatAnim.setAndContinue(BUTINE_A);
            return etatAnim.setAndContinue(getDeltaMovement().horizontalDistanceSqr() > 0.0025 ? VOL_A : STATION);
        });
        principal.triggerableAnim("envol", RawAnimation.begin().thenPlay(PREFIXE + "envol"));
        principal.triggerableAnim("frisson", RawAnimation.begin().thenPlay(PREFIXE + "frisson"));
        registre.add(principal);

        // Glow controller reads the synced dull flag, with a 10-tick blend between states.
        registre.add(new AnimationController<>(this, "lueur", 10, etatAnim -> etatAnim.setAndContinue(isDeadOrDying() ? LUEUR_MORT : (terne() ? TERNE_A : VIVE))));
    }

    /**
     * Cache created once per entity in its field initializer.
     */
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
