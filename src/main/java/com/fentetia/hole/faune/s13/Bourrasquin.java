/*
 * Implements a storm-sensitive goat-like mob that "bristles" for a countdown of ticks when a
 * presage, lightning or a nearby Nimbodrac triggers it. While bristled it caps its fall speed,
 * takes no fall damage, and the Refuge goal walks it to a ravine bank and leaps in; abriter and
 * secouer then end the bristling. Server state lives in plain fields (herisse, alerte, tondu, ami,
 * menace) and is copied into synched entity data whenever it changes, so the client can ease
 * gonfle and alerteC, drive the legs and play the shake. Spotting a FulguroFaucheux freezes it,
 * points it at the threat and spreads the alert to neighbours; the Alerte goal then turns that
 * into a flight. Shearing, feeding fulgurine and grazing drive wool regrowth and friendship, which
 * are saved to NBT.
 */
package com.fentetia.hole.faune.s13;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;
import com.fentetia.hole.succes.Succes;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * <p>Bourrasquin : bouc de la strate 13 qui se hérisse à l approche de l orage, cherche refuge
 * dans les ravines, grimpe les parois ferreuses, se tond et s apprivoise à la fulgurine.</p>
 */
public class Bourrasquin extends PathfinderMob {

    // — équilibrage —
    public static final double PV = 14;
    public static final double VITESSE = 0.23D;
    /** durée du hérissement (~8 s). */
    public static final int HERISSE = 160;
    /** compteurs statistiques. */
    public static int presages;
    /**
     * Incremented on each Refuge.start, so it counts attempts to reach shelter, not arrivals.
     */
    public static int refuges;
    /**
     * Incremented once per glide, on the first aiStep tick that caps the fall; landing clears
     * enVol so the next glide counts again.
     */
    public static int parachutes;
    /**
     * Counts every secouer call, whether from the countdown reaching zero or from arriving at
     * shelter.
     */
    public static int secousses;
    /**
     * Counts successful shearings only; a shock from shearing a bristled mob is not counted.
     */
    public static int tontes;
    /**
     * alerter adds one for this mob plus one for each neighbour it newly alerts.
     */
    public static int alertes;
    /**
     * Incremented by each lier call.
     */
    public static int amis;

    public static final int AVANCE_PRESAGE = 75;
    /** rayon du présage autour du point. */
    public static final int PRESAGE_R = 32;
    /** rayon du présage autour du joueur. */
    public static final int PRESAGE_JOUEUR = 24;
    /** rayon de recherche d un abri. */
    public static final int REFUGE_R = 28;
    /** vitesse du planement (au lieu de la chute nue). */
    public static final double PARACHUTE = -0.12D;
    /** rayon de repérage des faucheux. */
    public static final int ALERTE_R = 16;
    /** durée de la pointe (~1,5 s). */
    public static final int T_POINTE = 30;
    /** distance de fuite acquise. */
    public static final int FUITE_R = 22;
    public static final int HARDE_R = 12;
    /** sphère alerte "dragon proche". */
    public static final int DRAGON_R = 12;
    /** repousse entière de la toison (tick). */
    public static final int REPOUSSE = 4800;
    /** nourrissages qui garantissent l amitié. */
    public static final int CHANCE_AMI = 3;
    /**
     * Ticks that abrite stays true after abriter; aiStep counts it down, and Refuge.canUse refuses
     * to start while abrite is set.
     */
    public static final int SEJOUR = 600;
    public static final float ZAP = 2.0F;
    /** élan horizontal et vertical du saut vers l abri. */
    public static final double ELAN_H = 0.34D;
    public static final double ELAN_V = 0.42D;

    /**
     * Returns true at the first living dragon whose position lies within DRAGON_R (12) of ici; an
     * empty list gives false. The caller's box search can return a dragon 13 blocks away on a
     * diagonal, which this distance check then rejects.
     */
    public static boolean dragonProche(List<Nimbodrac> dragons, Vec3 ici) {
        for (Nimbodrac dragon : dragons) {
            if (dragon.isAlive() && dragon.position().distanceTo(ici) <= DRAGON_R)
                return true;
        }
        return false;
    }

    /**
     * Mirrors the server countdown herisse so the client can read it through herisse() to drive
     * gonfle and the sparks.
     */
    private static final EntityDataAccessor<Integer> HERISSE_D = SynchedEntityData.defineId(
        Bourrasquin.class,
        EntityDataSerializers.INT
    );
    /**
     * Mirrors the alert countdown, which alerter sets and aiStep decrements; the client eases
     * alerteC from it.
     */
    private static final EntityDataAccessor<Integer> ALERTE_D = SynchedEntityData.defineId(
        Bourrasquin.class,
        EntityDataSerializers.INT
    );
    /**
     * Yaw in degrees from this mob toward the threat, computed by lacetVers and refreshed every
     * tick of the Alerte goal.
     */
    private static final EntityDataAccessor<Float> POINTE_D = SynchedEntityData.defineId(
        Bourrasquin.class,
        EntityDataSerializers.FLOAT
    );
    /**
     * Copy of the tondu field, written on shearing, on regrowth and after loading so the client
     * shows the shorn state.
     */
    private static final EntityDataAccessor<Boolean> TONDU_D = SynchedEntityData.defineId(
        Bourrasquin.class,
        EntityDataSerializers.BOOLEAN
    );
    /** il broute la fulgurine. */
    private static final EntityDataAccessor<Boolean> BROUTE_D = SynchedEntityData.defineId(
        Bourrasquin.class,
        EntityDataSerializers.BOOLEAN
    );
    /** paroi ferreuse détectée (-1 = aucune) — synchro pour les pattes. */
    private static final EntityDataAccessor<Byte> MUR_D = SynchedEntityData.defineId(
        Bourrasquin.class,
        EntityDataSerializers.BYTE
    );
    /** événement d entité : secousse. */
    static final byte SECOUSSE = 0x48;
    /**
     * Client-side leg state, updated from tick with the motion and the synced wall face.
     */
    public final PattesBourrasquin pattes = new PattesBourrasquin();
    /**
     * Client-only 0..1 swelling, eased toward 1 while herisse() is above zero; gonfleO keeps the
     * previous tick's value for interpolation.
     */
    public float gonfle;
    public float gonfleO;
    /**
     * Client-only alert pose amount eased from alerte(); alerteCO holds the previous tick's value.
     */
    public float alerteC;
    public float alerteCO;
    /**
     * Client countdown of the shake animation, set to 20 by the SECOUSSE entity event.
     */
    public int secoue;
    /**
     * Authoritative server countdown: above zero means bristled. Decremented in aiStep and raised
     * by herisser and by Refuge.tick.
     */
    int herisse;
    /** ticks d alerte restants. */
    int alerte;
    /**
     * Ticks left before the wool regrows; it only counts down while tondu is true. Feeding removes
     * 600 and grazing 100 per bite.
     */
    int repousse;
    /**
     * Countdown started by abriter; when it reaches zero, abrite is cleared.
     */
    int sejour;
    /**
     * Number of feedings by players who are not the friend; saved, so progress toward CHANCE_AMI
     * survives a reload.
     */
    int essaisAmi;
    /**
     * Set by abriter. Cleared by a fresh bristling or when sejour runs out; while true, Refuge
     * will not start and wall climbing is allowed even when bristled.
     */
    boolean abrite;
    boolean tondu;
    /** en vol plané (hérissé) : pas de dégâts de chute. */
    boolean enVol;
    @Nullable
    UUID ami;
    @Nullable
    FulguroFaucheux menace;

    public Bourrasquin(EntityType<? extends Bourrasquin> type, Level level) {
        super(type, level);
        xpReward = 2;
    }

    /**
     * STEP_HEIGHT 1.05 lets it walk straight up full one-block steps without jumping.
     */
    public static AttributeSupplier.Builder attributs() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, PV)
            .add(Attributes.MOVEMENT_SPEED, VITESSE)
            .add(Attributes.STEP_HEIGHT, 1.05D)
            .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(HERISSE_D, 0);
        builder.define(ALERTE_D, 0);
        builder.define(POINTE_D, 0.0F);
        builder.define(TONDU_D, false);
        builder.define(BROUTE_D, false);
        // -1 is the "no wall" code that mur() turns into null.
        builder.define(MUR_D, (byte) -1);
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // The climber navigation plans paths up walls; the actual climbing only happens when
        // onClimbable is true, which requires a synced ferrous wall.
        return new WallClimberNavigation(this, level);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority. Refuge at 1 pre-empts everything but swimming;
        // Alerte and PanicGoal share 2, and goals holding MOVE exclude each other.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new Refuge(this));
        goalSelector.addGoal(2, new Alerte(this));
        goalSelector.addGoal(2, new PanicGoal(this, 1.8D));
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Eclairvol.class, 10.0F, 1.3D, 1.7D));
        goalSelector.addGoal(3, new AvoidEntityGoal<>(this, Nimbodrac.class, DRAGON_R, 1.3D, 1.7D));
        goalSelector.addGoal(4, new TemptGoal(this, 1.1D, Ingredient.of(
            Strate13.FULGURINE.get()
        ), false));
        goalSelector.addGoal(5, new SuivreAmi(this));
        goalSelector.addGoal(6, new Brouter(this));
        goalSelector.addGoal(7, new Harde(this));
        goalSelector.addGoal(8, new WaterAvoidingRandomStrollGoal(this, 0.7D));
        goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(10, new RandomLookAroundGoal(this));
    }

    public int herisse() {
        return entityData.get(HERISSE_D);
    }

    public int alerte() {
        return entityData.get(ALERTE_D);
    }

    public float pointe() {
        return entityData.get(POINTE_D);
    }

    public boolean tondu() {
        return entityData.get(TONDU_D);
    }

    public boolean broute() {
        return entityData.get(BROUTE_D);
    }

    /**
     * Paroi ferreuse collée, synchronisée depuis le serveur ; null si aucune.
     */
    @Nullable
    public Direction mur() {
        // A negative byte means no wall; 0..3 is the horizontal direction index written by tick on
        // the server.
        byte code = entityData.get(MUR_D);
        return code < 0 ? null : Direction.from2DDataValue(code);
    }

    @Nullable
    public UUID ami() {
        return ami;
    }

    public boolean abrite() {
        return abrite;
    }

    public int repousse() {
        return repousse;
    }

    @Override
    public boolean onClimbable() {
        // Reads the synched wall, so client and server agree on when the mob climbs.
        return mur() != null;
    }

    // =====================================================
    // Le hérissement
    // =====================================================
    @Override
    public boolean removeWhenFarAway(double distance) {
        // Opts out of distance-based despawning.
        return false;
    }

    /** Hérisse pour {@code duree} ticks, en présage. */
    public void herisser(int duree) {
        // The one-argument form always counts as a presage: achievement and friend message.
        herisser(duree, true);
    }

    /** {@code presage} : déclenche le succès du baromètre et prévient l ami. */
    public void herisser(int duree, boolean presage) {
        // neuf records whether it was calm before. Only a fresh bristling plays effects and
        // counts; a repeat call only extends the countdown by max, e.g. herisse 50 with duree 160
        // becomes 160, while herisse 200 with duree 80 stays 200.
        boolean neuf = herisse <= 0;
        herisse = Math.max(herisse, duree);
        entityData.set(HERISSE_D, herisse);
        // On the client, or when it was already bristled, the call stops after updating the
        // countdown.
        if (!neuf || !(level() instanceof ServerLevel serveur)) return;
        presages++;
        // Dropping shelter and sejour lets Refuge.canUse look for a new shelter on the next check.
        abrite = false;
        sejour = 0;
        entityData.set(BROUTE_D, false);
        serveur.playSound(
            null,
            blockPosition(),
            SoundEvents.AMETHYST_BLOCK_CHIME,
            SoundSource.NEUTRAL,
            1.6F,
            1.8F
        );
        serveur.playSound(
            null,
            blockPosition(),
            SoundEvents.NOTE_BLOCK_BELL.value(),
            SoundSource.NEUTRAL,
            0.7F,
            1.9F
        );
        serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.8D, getZ(), 16, 0.4D, 0.3D, 0.4D, 0.05D);
        // Iterates every player in the level and filters by distance inside: under 24 blocks for
        // the achievement, under 48 for the friend's action-bar message.
        for (ServerPlayer joueur : serveur.players()) {
            double dist = joueur.distanceTo(this);
            // succès du baromètre pour les joueurs proches
            if (presage && dist < PRESAGE_JOUEUR) Succes.declencher(joueur, "s13_barometre");
            // l ami est prévenu d un peu plus loin
            if (presage && joueur.getUUID().equals(ami) && dist < PRESAGE_JOUEUR * 2) {
                joueur.displayClientMessage(
                    Component.translatable("message.fentetia_hole.bourrasquin.presage"),
                    true
                );
            }
        }
    }

    /** Hérisse les Bourrasquins proches du point ou du joueur ; renvoie leur nombre. */
    public static int presage(List<Bourrasquin> herd, Vec3 porche, @Nullable Vec3 joueur) {
        // Counts each living herd member within 32 of porche or 24 of the player. Members that
        // were already bristled are still counted, and their countdown is extended.
        int enveil = 0;
        for (Bourrasquin mouton : herd) {
            if (
                mouton.isAlive() &&
                (mouton.position().distanceTo(porche) <= Bourrasquin.PRESAGE_R ||
                    (joueur != null && mouton.position().distanceTo(joueur) <= Bourrasquin.PRESAGE_JOUEUR))
            ) {
                mouton.herisser(HERISSE);
                enveil++;
            }
        }
        return enveil;
    }

    /** Côté serveur : cherche les Bourrasquins autour du point et du joueur, puis les hérisse. */
    public static int presageAutour(ServerLevel serveur, Vec3 porche, @Nullable Vec3 joueur) {
        // The search box is the union of a cube of half-side 32 around porche and one of half-side
        // 24 around the player. minmax takes the enclosing box, so it can hold mobs outside both
        // spheres; presage filters them by real distance.
        AABB zone = new AABB(porche, porche).inflate(PRESAGE_R);
        if (joueur != null) zone = zone.minmax(
            new AABB(joueur, joueur).inflate(PRESAGE_JOUEUR)
        );
        return presage(
            serveur.getEntitiesOfClass(Bourrasquin.class, zone),
            porche,
            joueur
        );
    }

    // =====================================================
    // L abri
    // =====================================================
    /** Abri : dernière berge (bx, bz), point de chute en ravine (rx, rz) et distance. */
    public record Abri(int bx, int bz, int rx, int rz, double distance) {}

    /**
     * Casts 32 rays at steps of pi/16 (11.25 degrees) and walks each one block at a time up to
     * rayon. Below 0.10 a column counts as bank and is remembered; 0.10 to 0.35 is slope and
     * skipped; 0.35 or more is a deep ravine. From there it steps up to 3 more blocks while the
     * depth does not drop. The nearest deep ravine wins, and ties keep the earlier ray, the first
     * being +x. Example: depths 0.05, 0.2, 0.5, 0.6, 0.4 give bank at step 1, ravine at 3, fall
     * point at 4, distance 3.
     */
    @Nullable
    public static Abri abri(Orage orage, double px, double pz, int rayon) {
        Abri meilleur = null;
        for (int ségment = 0; ségment < 32; ségment++) {
            double angle = ségment * Math.PI / 16;
            double cos = Math.cos(angle);
            double sin = Math.sin(angle);
            // If a ray finds no shallow column before the ravine, the bank defaults to the mob's
            // own column.
            int derniereBerge = Mth.floor(px);
            int derniereBergeZ = Mth.floor(pz);
            for (int dist = 1; dist <= rayon; dist++) {
                int x = Mth.floor(px + cos * dist);
                int z = Mth.floor(pz + sin * dist);
                Orage.Col col = orage.col(x, z);
                // An arrivee column ends this ray entirely, including any ravine beyond it.
                if (col.arrivee) break;
                if (col.ravine < 0.10D) {
                    derniereBerge = x;
                    derniereBergeZ = z;
                    continue;
                }
                if (col.ravine < 0.35D)
                    continue;
                // ravine profonde trouvée : on avance tant que la ravine ne remonte pas
                if (meilleur != null && dist >= meilleur.distance)
                    break;
                // The bank is the last shallow column before the ravine, i.e. the take-off point
                // for the leap.
                int bx = derniereBerge;
                int bz = derniereBergeZ;
                int rx = x;
                int rz = z;
                double fond = col.ravine;
                for (int repli = 1; repli <= 3; repli++) {
                    int tx = Mth.floor(px + cos * (dist + repli));
                    int tz = Mth.floor(pz + sin * (dist + repli));
                    Orage.Col tangent = orage.col(tx, tz);
                    if (tangent.arrivee || tangent.ravine < fond)
                        break;
                    rx = tx;
                    rz = tz;
                    fond = tangent.ravine;
                }
                // distance is the step at which the deep ravine was first met, not the step of the
                // deeper fall point.
                meilleur = new Abri(bx, bz, rx, rz, (double) dist);
                break;
            }
        }
        return meilleur;
    }

    /** Vrai si la colonne est déjà en ravine. */
    public static boolean enRavine(Orage orage, double px, double pz) {
        // Uses its own 0.2 threshold: a column at 0.25 counts as already in the ravine here, but
        // abri treats it as slope.
        return orage.col(Mth.floor(px), Mth.floor(pz)).ravine >= 0.2D;
    }

    // =====================================================
    // Les sauts
    // =====================================================
    /** Vitesse de saut vers {@code bord}. */
    public static Vec3 elan(Vec3 pos, Vec3 bord) {
        // Only the horizontal direction counts. When the two points coincide (squared length under
        // 1e-8) it falls back to +x instead of normalising a zero vector. Example: bord 3 blocks
        // east gives (0.34, 0.42, 0).
        Vec3 dir = new Vec3(bord.x - pos.x, 0.0D, bord.z - pos.z);
        dir = dir.lengthSqr() < 1.0E-8D ? new Vec3(1.0D, 0.0D, 0.0D) : dir.normalize();
        return dir.scale(ELAN_H).add(0.0D, ELAN_V, 0.0D);
    }

    /** Le planement : plafonne la chute tant qu il est hérissé. */
    public static double parachute(double vitesseY, boolean herisse) {
        // Example: bristled with vy -0.5 returns -0.12; -0.05 is unchanged; when not bristled any
        // speed passes through.
        return herisse && vitesseY < PARACHUTE ? PARACHUTE : vitesseY;
    }

    // =====================================================
    // L abri et la secousse
    // =====================================================
    /** Arrivé à l abri : y séjourne et se décharge. */
    public void abriter() {
        // Sets shelter for SEJOUR ticks, then secouer ends the bristling at once.
        abrite = true;
        sejour = SEJOUR;
        secouer();
    }

    /** Se décharge : fin du hérissement, étincelles et secousse côté client. */
    void secouer() {
        // Zeroes the countdown on both the field and the synched value, then sends SECOUSSE so
        // clients start the shake.
        herisse = 0;
        entityData.set(HERISSE_D, 0);
        secousses++;
        level().broadcastEntityEvent(this, SECOUSSE);
        if (level() instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 0.6D, getZ(), 30, 0.5D, 0.4D, 0.5D, 0.15D);
            serveur.playSound(null, blockPosition(), SoundEvents.WOLF_SHAKE, SoundSource.NEUTRAL, 0.8F, 1.4F);
        }
    }

    /** Côté client : lance l animation de secousse. */
    @Override
    public void handleEntityEvent(byte event) {
        // SECOUSSE starts a 20-tick shake; every other event goes to the vanilla handling.
        if (event == SECOUSSE) {
            secoue = 20;
        } else {
            super.handleEntityEvent(event);
        }
    }

    public static float lacetVers(Vec3 depuis, Vec3 vers) {
        // atan2(dz, dx) is converted from radians to degrees, then shifted by -90 to match the yaw
        // convention, where 0 faces +z. Example: a target straight along +z gives atan2(1, 0) =
        // 90, so 0.
        return (float) (Mth.atan2(vers.z - depuis.z, vers.x - depuis.x) * 57.2957763671875) - 90.0F;
    }

    // =====================================================
    // L alerte
    // =====================================================
    @Nullable
    public static FulguroFaucheux plusProche(List<FulguroFaucheux> liste, Vec3 ici, double r) {
        // Seeding the bound with r keeps only candidates within r. Dead entries are skipped, and
        // on equal distance the earlier one in the list is kept.
        FulguroFaucheux meilleur = null;
        double meilleurDist = r;
        for (FulguroFaucheux f : liste) {
            double d = f.position().distanceTo(ici);
            if (f.isAlive() && d <= meilleurDist) {
                meilleurDist = d;
                meilleur = f;
            }
        }
        return meilleur;
    }

    /** Alerte sur un faucheux et la propage aux Bourrasquins voisins. */
    public boolean alerter(FulguroFaucheux f) {
        // The same threat while its alert is still running is a no-op returning false, so the
        // every-5-tick scan cannot restart the 30-tick pose.
        if (menace == f && alerte > 0)
            return false;
        menace = f;
        alerte = T_POINTE;
        alertes++;
        entityData.set(ALERTE_D, alerte);
        entityData.set(POINTE_D, lacetVers(position(), f.position()));
        entityData.set(BROUTE_D, false);
        getNavigation().stop();
        if (level() instanceof ServerLevel serveur) {
            serveur.playSound(null, blockPosition(), SoundEvents.GOAT_SCREAMING_AMBIENT, SoundSource.NEUTRAL, 0.6F, 1.6F);
            // Neighbours come from a box inflated 12 around the hitbox, not a sphere. Each is set
            // directly rather than through alerter, so the alert spreads one hop only, and
            // neighbours already on this threat are skipped.
            for (Bourrasquin cercle : serveur.getEntitiesOfClass(Bourrasquin.class, getBoundingBox().inflate(12.0D))) {
                if (cercle != this && cercle.menace != f) {
                    cercle.menace = f;
                    cercle.alerte = T_POINTE;
                    alertes++;
                    cercle.entityData.set(ALERTE_D, T_POINTE);
                    cercle.entityData.set(POINTE_D, lacetVers(cercle.position(), f.position()));
                    cercle.entityData.set(BROUTE_D, false);
                    cercle.getNavigation().stop();
                }
            }
        }
        return true;
    }

    @Nullable
    public FulguroFaucheux menace() {
        return menace;
    }

    // =====================================================
    // Interaction — tonte et nourrissage
    // =====================================================
    @Override
    public InteractionResult mobInteract(Player joueur, InteractionHand main) {
        // Shears are checked before fulgurine. The client returns the same result without changing
        // state; the server performs the shearing or feeding.
        ItemStack objet = joueur.getItemInHand(main);
        if (objet.getItem() instanceof ShearsItem) {
            // Uses the synched tondu() so client and server decide the same way; an already shorn
            // mob passes the interaction on.
            if (!tondu() && this.isAlive()) {
                if (!level().isClientSide) {
                    ItemStack laine = tondre(joueur, objet, main);
                    if (!laine.isEmpty()) this.spawnAtLocation(laine, 0.8F);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            return InteractionResult.PASS;
        }
        if (objet.is(Strate13.FULGURINE.get().asItem())) {
            if (!level().isClientSide) nourrir(joueur, objet);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(joueur, main);
    }

    /**
     * Returns EMPTY when already shorn or bristled. A bristled mob deals 2 lightning damage to the
     * shearer, loses no wool and costs the shears no durability. Otherwise the yield is 1..2 wool
     * plus 1 for the friend, so 1..3.
     */
    public ItemStack tondre(Player joueur, ItemStack ciseaux, InteractionHand main) {
        if (tondu)
            return ItemStack.EMPTY;
        if (herisse > 0) {
            // hérissé : la tonte électrocute le tondeur
            joueur.hurt(level().damageSources().lightningBolt(), 2.0F);
            if (level() instanceof ServerLevel serveur) {
                serveur.sendParticles(
                    ParticleTypes.ELECTRIC_SPARK,
                    joueur.getX(),
                    joueur.getY() + 1.0D,
                    joueur.getZ(),
                    14,
                    0.3D,
                    0.4D,
                    0.3D,
                    0.1D
                );
            }
            joueur.displayClientMessage(
                Component.translatable("message.fentetia_hole.bourrasquin.charge"),
                true
            );
            return ItemStack.EMPTY;
        }
        // l ami obtient une laine de plus et une repousse deux fois plus rapide
        int laine = 1 + random.nextInt(2) + (joueur.getUUID().equals(ami) ? 1 : 0);
        tondu = true;
        entityData.set(TONDU_D, true);
        // The friend's shearing starts regrowth at 2400 ticks instead of 4800.
        repousse = joueur.getUUID().equals(ami) ? REPOUSSE / 2 : REPOUSSE;
        tontes++;
        level().playSound(null, this, SoundEvents.SHEEP_SHEAR, SoundSource.PLAYERS, 1.0F, 1.3F);
        // Durability is only spent outside creative, on the slot matching the hand used.
        if (!joueur.getAbilities().instabuild)
            ciseaux.hurtAndBreak(1, joueur, main == InteractionHand.MAIN_HAND
                ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        if (joueur instanceof ServerPlayer serveur)
            Succes.declencher(serveur, "s13_tonte");
        return new ItemStack(FauneS13.LAINE.get(), laine);
    }

    /**
     * Every feeding consumes one item, heals 2 and, if shorn, removes 600 ticks of regrowth
     * (floored at 0). The friend gets nothing more. Others raise essaisAmi and, while no friend
     * exists, bind on the third feeding or on a 1-in-3 roll; otherwise smoke shows.
     */
    public void nourrir(Player joueur, ItemStack fulgurine) {
        fulgurine.consume(1, joueur);
        heal(2.0F);
        if (tondu)
            repousse = Math.max(0, repousse - 600);
        playSound(SoundEvents.GOAT_EAT, 1.0F, 1.4F);
        if (joueur.getUUID().equals(ami))
            return;
        essaisAmi++;
        // Once a friend is set, feedings by anyone else only ever give smoke.
        if (ami == null && (essaisAmi >= CHANCE_AMI || random.nextInt(3) == 0)) {
            lier(joueur);
        } else if (level() instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.SMOKE, getX(), getY() + 0.9D, getZ(), 5, 0.2D, 0.2D, 0.2D, 0.01D);
        }
    }

    public void lier(Player joueur) {
        // Replaces any previous friend and drops the current threat.
        ami = joueur.getUUID();
        amis++;
        menace = null;
        if (level() instanceof ServerLevel serveur) {
            serveur.sendParticles(ParticleTypes.HEART, getX(), getY() + 1.0D, getZ(), 6, 0.3D, 0.3D, 0.3D, 0.0D);
        }
        if (joueur instanceof ServerPlayer serveur) {
            Succes.declencher(serveur, "s13_bourrasquin_ami");
        }
    }

    // =====================================================
    // La navigation en paroi
    // =====================================================
    /** Paroi verticale ferreuse collée, null sinon. */
    @Nullable
    Direction paroiFerreuse() {
        // Requires a horizontal collision. Climbing is also refused while bristled unless
        // sheltered (&& binds tighter than ||).
        if (!horizontalCollision || herisse > 0 && !abrite)
            return null;
        BlockPos pos = blockPosition();
        AABB box = getBoundingBox();
        for (Direction sens : Direction.Plane.HORIZONTAL) {
            // gap is the distance from the hitbox face to the nearest block boundary on that side.
            // Example: maxX 10.95 gives floor(11.45) - 10.95 = 0.05; minX 5.03 gives 5.03 -
            // ceil(4.53) = 0.03.
            double gap = switch (sens) {
                case EAST -> Math.floor(box.maxX + 0.5) - box.maxX;
                case WEST -> box.minX - Math.ceil(box.minX - 0.5);
                case SOUTH -> Math.floor(box.maxZ + 0.5) - box.maxZ;
                default -> box.minZ - Math.ceil(box.minZ - 0.5);
            };
            // Faces more than 0.12 from a block boundary are not touching a wall.
            if (Math.abs(gap) > 0.12D) continue;
            // Checks the block beside the feet and the one above; it must be ferrous and have a
            // non-empty collision shape.
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos cible = pos.relative(sens).above(dy);
                if (ferreuse(level().getBlockState(cible)) && !level().getBlockState(cible).getCollisionShape(level(), cible).isEmpty())
                    return sens;
            }
        }
        return null;
    }

    public static boolean ferreuse(BlockState état) {
        // Only these seven strate-13 blocks count as ferrous walls.
        return état.is(Strate13.ROCHE.get())
            || état.is(Strate13.ROUILLEE.get())
            || état.is(Strate13.FER.get())
            || état.is(Strate13.VITRIFIEE.get())
            || état.is(Strate13.POLIE.get())
            || état.is(Strate13.BRIQUES.get())
            || état.is(Strate13.CISELEE.get());
    }

    // =====================================================
    // Cycle
    // =====================================================
    @Override
    public void tick() {
        // The client animates from synched data only; the server works out the wall face every
        // tick and syncs it for climbing and the legs.
        super.tick();
        if (level().isClientSide) {
            Vec3 delta = position().subtract(xo, yo, zo);
            Direction paroi = mur();
            // Counts as walking above 0.15 blocks of horizontal motion per tick; the wall face is
            // passed only while airborne.
            pattes.maj(
                level(),
                position(),
                yBodyRot,
                delta,
                delta.horizontalDistance() > 0.15D,
                onGround(),
                paroi != null && !onGround() ? paroi : null
            );
            gonfleO = gonfle;
            alerteCO = alerteC;
            // Rises by 25% of the remaining gap per tick when bristled and falls by 6%: 0 goes to
            // 0.25 then 0.4375, and 1 falls to 0.94.
            gonfle += ((herisse() > 0 ? 1.0F : 0.0F) - gonfle) * (herisse() > 0 ? 0.25F : 0.06F);
            alerteC += ((alerte() > 0 ? 1.0F : 0.0F) - alerteC) * 0.3F;
            if (secoue > 0)
                secoue--;
            // Sparks are spawned on about one tick in three while swollen past half.
            if (gonfle > 0.5F && random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.ELECTRIC_SPARK, getX() + (random.nextDouble() - 0.5D) * 1.0D, getY() + 0.4D + random.nextDouble() * 0.7D, getZ() + (random.nextDouble() - 0.5D) * 1.0D, 0.0D, 0.02D, 0.0D);
            }
        } else {
            Direction paroi = paroiFerreuse();
            // Encodes no wall as -1, otherwise the direction's 2D index that mur() decodes.
            entityData.set(MUR_D, (byte) (paroi == null ? -1 : paroi.get2DDataValue()));
        }
    }

    @Override
    public void aiStep() {
        // The server-side per-tick bookkeeping follows: glide, countdowns, threat expiry, dragon
        // check, then threat scan.
        super.aiStep();
        if (level().isClientSide)
            return;
        if (herisse > 0) {
            // hérissé, la chute est amortie
            Vec3 delta = getDeltaMovement();
            // The cap only applies while falling faster than PARACHUTE; horizontal speed is also
            // damped by 2% per tick.
            if (!onGround() && delta.y < PARACHUTE) {
                setDeltaMovement(delta.x * 0.98D, PARACHUTE, delta.z * 0.98D);
                if (!enVol) {
                    enVol = true;
                    parachutes++;
                }
                if (tickCount % 3 == 0 && level() instanceof ServerLevel serveur) {
                    serveur.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + 1.0D, getZ(), 2, 0.4D, 0.2D, 0.4D, 0.02D);
                }
            }
            // Resetting every bristled tick means a landing after a glide accumulates no fall
            // distance.
            fallDistance = 0;
            // At zero secouer runs, which already syncs 0; the following set writes the same
            // value.
            if (--herisse == 0)
                secouer();
            entityData.set(HERISSE_D, herisse);
        }
        // enVol stays true until the mob touches ground, so causeFallDamage still skips damage if
        // bristling ends mid-air.
        if (this.onGround())
            enVol = false;
        if (sejour > 0 && --sejour == 0)
            abrite = false;
        // Pre-decrement with <= 0 means a repousse already at 0 (from feeding or grazing) regrows
        // on the very next tick.
        if (tondu && --repousse <= 0) {
            tondu = false;
            entityData.set(TONDU_D, false);
        }
        if (alerte > 0)
            entityData.set(ALERTE_D, --alerte);
        // FUITE_R + 8 is 30 blocks.
        if (menace != null && (!menace.isAlive() || menace.distanceTo(this) > FUITE_R + 8))
            menace = null;
        // un dragon vivant à portée le hérisse, sans présage
        if (tickCount % 10 == 0 && herisse <= 0) {
            List<Nimbodrac> dragons = level().getEntitiesOfClass(
                Nimbodrac.class,
                getBoundingBox().inflate(DRAGON_R)
            );
            if (dragonProche(dragons, position()))
                herisser(HERISSE / 2, false);
        }
        // repère le faucheux le plus proche en vue
        if (tickCount % 5 == 0 && menace == null && alerte == 0) {
            FulguroFaucheux f = plusProche(
                FulguroFaucheux.autour(level(), position(), ALERTE_R),
                position(),
                ALERTE_R
            );
            if (f != null && hasLineOfSight(f))
                alerter(f);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float montant) {
        // la foudre le hérisse et ne fait que la moitié des dégâts
        if (source.is(DamageTypeTags.IS_LIGHTNING)) {
            herisser(HERISSE);
            montant *= 0.5F;
        }
        return super.hurt(source, montant);
    }

    @Override
    public boolean doHurtTarget(Entity cible) {
        // n attaque jamais au corps-à-corps
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float dégâtsMult, DamageSource source) {
        // hérissé ou en vol plané : pas de dégâts de chute
        if (herisse > 0 || enVol)
            return false;
        return super.causeFallDamage(distance, dégâtsMult, source);
    }

    @Override
    protected int calculateFallDamage(float distance, float dégâtsMult) {
        // Takes two points off the base fall-damage calculation.
        return super.calculateFallDamage(distance, dégâtsMult) - 2;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState état) {
        playSound(SoundEvents.GOAT_STEP, 0.15F, 1.3F);
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return SoundEvents.GOAT_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GOAT_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.GOAT_DEATH;
    }

    /**
     * Voice pitch ranges from 1.35 up to 1.5.
     */
    @Override
    public float getVoicePitch() {
        // cris aigus
        return 1.35F + random.nextFloat() * 0.15F;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box is 1.6 wider and 1.2 taller than the hitbox.
        return getBoundingBox().inflate(0.8D, 0.6D, 0.8D);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only shorn state, regrowth, feeding count and friend are saved; bristling, alert,
        // shelter and threat start from their defaults after a reload.
        super.addAdditionalSaveData(tag);
        tag.putBoolean("tondu", tondu);
        tag.putInt("repousse", repousse);
        tag.putInt("essaisAmi", essaisAmi);
        if (ami != null)
            tag.putUUID("ami", ami);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        tondu = tag.getBoolean("tondu");
        repousse = tag.getInt("repousse");
        essaisAmi = tag.getInt("essaisAmi");
        ami = tag.hasUUID("ami") ? tag.getUUID("ami") : null;
        // Resyncs the shorn flag so clients see the loaded state.
        entityData.set(TONDU_D, tondu);
    }

    // =====================================================
    // LES GOALS
    // =====================================================
    static final class Refuge extends Goal {

        /**
         * Refuge drives a bristled mob to the bank found by abri, then leaps it toward the fall
         * point; landing in a ravine or under FoudreS13.abri shelters it.
         */
        final Bourrasquin bourrasquin;
        @Nullable
        Abri abri;
        @Nullable
        Vec3 bord;
        @Nullable
        Vec3 chute;
        /**
         * ecoule counts ticks since start (capped at 400 by canContinueToUse); vol is 0 while
         * walking to the bank, then ticks since the leap.
         */
        int ecoule;
        int vol;

        Refuge(Bourrasquin bourrasquin) {
            this.bourrasquin = bourrasquin;
            setFlags(EnumSet.of(Flag.MOVE, Flag.JUMP, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Needs bristling, no current shelter, a current terrain and a stratum-13 level.
            TerrainStrate13 terrain = TerrainStrate13.actuel();
            if (
                bourrasquin.herisse <= 0
                || bourrasquin.abrite
                || terrain == null
                || !Strates.estS13(bourrasquin.level())
            )
                return false;
            // hors de la ravine et sans abri : cherche où sauter
            if (
                !enRavine(terrain.orage, bourrasquin.getX(), bourrasquin.getZ()) &&
                !FoudreS13.abri(
                    (ServerLevel) bourrasquin.level(),
                    bourrasquin.blockPosition()
                )
            ) {
                abri = Bourrasquin.abri(
                    terrain.orage,
                    bourrasquin.getX(),
                    bourrasquin.getZ(),
                    REFUGE_R
                );
                if (abri == null)
                    return false;
                Orage.Col coup = terrain.orage.col(abri.bx(), abri.bz());
                // Targets are the column centres, one block above each column's ground.
                bord = new Vec3(abri.bx() + 0.5D, coup.sol + 1.0D, abri.bz() + 0.5D);
                Orage.Col chuteCol = terrain.orage.col(abri.rx(), abri.rz());
                chute = new Vec3(abri.rx() + 0.5D, chuteCol.sol + 1.0D, abri.rz() + 0.5D);
                return true;
            } else {
                // déjà à l abri : s abrite sur place
                bourrasquin.abriter();
                return false;
            }
        }

        @Override
        public boolean canContinueToUse() {
            // Gives up after 400 ticks (20 s) or once abriter has set abrite.
            return (
                bord != null
                && ecoule < 400
                && !bourrasquin.abrite
            );
        }

        @Override
        public void start() {
            ecoule = 0;
            vol = 0;
            bourrasquin.getNavigation().moveTo(bord.x, bord.y, bord.z, 1.6D);
            refuges++;
        }

        @Override
        public void tick() {
            ecoule++;
            // Holding the countdown at 20 or more stops it reaching zero, which would call secouer
            // mid-run, and keeps the fall cap active during the leap.
            bourrasquin.herisse = Math.max(bourrasquin.herisse, 20);
            // en vol : à l atterrissage, s abrite ou repart vers le bord
            if (vol > 0) {
                vol++;
                // The check waits until after the third flight tick so the take-off tick, still
                // near the ground, is not mistaken for a landing.
                if (vol > 3 && bourrasquin.onGround()) {
                    TerrainStrate13 terrain = TerrainStrate13.actuel();
                    if (
                        terrain != null
                        && (
                            enRavine(terrain.orage, bourrasquin.getX(), bourrasquin.getZ()) ||
                            FoudreS13.abri(
                                (ServerLevel) bourrasquin.level(),
                                bourrasquin.blockPosition()
                            )
                        )
                    ) bourrasquin.abriter(); else {
                        // Landing outside shelter resets the leap and walks back to the bank to
                        // try again.
                        vol = 0;
                        bourrasquin.getNavigation().moveTo(bord.x, bord.y, bord.z, 1.6D);
                    }
                }
                return;
            }
            bourrasquin.getLookControl().setLookAt(chute.x, chute.y, chute.z);
            double dist = Math.hypot(
                bourrasquin.getX() - bord.x,
                bourrasquin.getZ() - bord.z
            );
            // Leaps when within 1.6 blocks of the bank, or when the path has ended within 4.
            if (
                dist < 1.6D
                || (bourrasquin.getNavigation().isDone() && dist < 4.0D)
            ) {
                bourrasquin.getNavigation().stop();
                // The impulse flag marks the new motion as changed so it is sent to clients; the
                // body is turned to face the fall point.
                bourrasquin.setDeltaMovement(elan(bourrasquin.position(), chute));
                bourrasquin.setOnGround(false);
                bourrasquin.hasImpulse = true;
                bourrasquin.setYRot(lacetVers(bourrasquin.position(), chute));
                bourrasquin.yBodyRot = bourrasquin.getYRot();
                vol = 1;
            } else if (ecoule % 20 == 0 && bourrasquin.getNavigation().isDone()) {
                bourrasquin.getMoveControl().setWantedPosition(bord.x, bord.y, bord.z, 1.6D);
            }
        }

        @Override
        public void stop() {
            // Clearing bord makes canContinueToUse false until canUse computes a new shelter.
            bord = null;
            chute = null;
        }
    }

    static final class Alerte extends Goal {

        /**
         * Alerte holds the mob still facing the threat while alerte counts down, then flees for up
         * to 200 ticks; bristling pre-empts it.
         */
        final Bourrasquin bourrasquin;
        int fuite;

        Alerte(Bourrasquin bourrasquin) {
            this.bourrasquin = bourrasquin;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return bourrasquin.menace != null && bourrasquin.herisse <= 0;
        }

        @Override
        public boolean canContinueToUse() {
            return (
                bourrasquin.menace != null
                && bourrasquin.menace.isAlive()
                && bourrasquin.herisse <= 0
                && (bourrasquin.alerte > 0 || fuite > 0)
            );
        }

        @Override
        public void start() {
            fuite = 0;
        }

        @Override
        public void tick() {
            FulguroFaucheux f = bourrasquin.menace;
            if (f == null)
                return;
            // During the alert the yaw toward the threat is refreshed each tick; on its last tick
            // (alerte == 1) the 200-tick flight starts.
            if (bourrasquin.alerte > 0) {
                bourrasquin.getNavigation().stop();
                bourrasquin.getLookControl().setLookAt(f, 30.0F, 30.0F);
                bourrasquin.entityData.set(POINTE_D, lacetVers(bourrasquin.position(), f.position()));
                if (bourrasquin.alerte == 1)
                    fuite = 200;
            } else {
                fuite--;
                // Beyond 22 blocks the flight ends and the threat is forgotten; otherwise it
                // repaths away (16 horizontal, 7 vertical) whenever the previous path is done.
                if (bourrasquin.distanceTo(f) > Bourrasquin.FUITE_R) {
                    fuite = 0;
                    bourrasquin.menace = null;
                } else if (bourrasquin.getNavigation().isDone()) {
                    Vec3 fuiteVers = DefaultRandomPos.getPosAway(
                        bourrasquin, 16, 7, f.position()
                    );
                    if (fuiteVers != null)
                        bourrasquin.getNavigation().moveTo(
                            fuiteVers.x,
                            fuiteVers.y,
                            fuiteVers.z,
                            1.8D
                        );
                }
            }
        }

        @Override
        public void stop() {
            bourrasquin.getNavigation().stop();
        }
    }

    static final class SuivreAmi extends Goal {

        /**
         * SuivreAmi follows the friend only if that player is found in this level, alive and not
         * spectating.
         */
        final Bourrasquin bourrasquin;
        @Nullable
        Player cible;

        SuivreAmi(Bourrasquin bourrasquin) {
            this.bourrasquin = bourrasquin;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            cible = bourrasquin.ami == null
                ? null : bourrasquin.level().getPlayerByUUID(bourrasquin.ami);
            // Starts only between 6 and 48 blocks (squared 36 and 2304) and continues until within
            // 3, so the mob does not jitter at the edge.
            return (
                cible != null
                && cible.isAlive()
                && !cible.isSpectator()
                && bourrasquin.distanceToSqr(cible) > 36.0D
                && bourrasquin.distanceToSqr(cible) < 48.0D * 48.0D
            );
        }

        @Override
        public boolean canContinueToUse() {
            return (
                cible != null
                && cible.isAlive()
                && bourrasquin.distanceToSqr(cible) > 9.0D
                && bourrasquin.distanceToSqr(cible) < 48.0D * 48.0D
            );
        }

        @Override
        public void tick() {
            if (cible != null) {
                bourrasquin.getLookControl().setLookAt(cible, 10.0F, bourrasquin.getMaxHeadXRot());
                // Repaths to the player every 10 ticks instead of every tick.
                if (bourrasquin.tickCount % 10 == 0)
                    bourrasquin.getNavigation().moveTo(cible, 1.2D);
            }
        }

        @Override
        public void stop() {
            bourrasquin.getNavigation().stop();
        }
    }

    static final class Brouter extends Goal {

        /**
         * Brouter walks to nearby fulgurine and grazes it, which shows the grazing pose and speeds
         * regrowth.
         */
        final Bourrasquin bourrasquin;
        @Nullable
        BlockPos cible;
        int temps;

        Brouter(Bourrasquin bourrasquin) {
            this.bourrasquin = bourrasquin;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            if (bourrasquin.herisse > 0 || bourrasquin.menace != null)
                return false;
            // Each check has a 1-in-60 chance when shorn and 1-in-160 otherwise, so shorn mobs
            // seek food more often.
            if (bourrasquin.getRandom().nextInt(bourrasquin.tondu ? 60 : 160) != 0)
                return false;
            // cherche la fulgurine la plus proche
            cible = Bourrasquin.fulgurine(bourrasquin.level(), bourrasquin.blockPosition(), 8);
            return cible != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Ends after 220 ticks, on bristling or a threat, or once the target block is no
            // longer fulgurine.
            return (
                cible != null
                && temps < 220
                && bourrasquin.herisse <= 0
                && bourrasquin.menace == null
                // la fulgurine doit encore être là
                && bourrasquin.level().getBlockState(cible).is(Strate13.FULGURINE.get())
            );
        }

        @Override
        public void start() {
            temps = 0;
            bourrasquin.getNavigation().moveTo(
                cible.getX() + 0.5D,
                cible.getY(),
                cible.getZ() + 0.5D,
                0.8D
            );
        }

        @Override
        public void tick() {
            temps++;
            double dist = Math.hypot(
                bourrasquin.getX() - (cible.getX() + 0.5D),
                bourrasquin.getZ() - (cible.getZ() + 0.5D)
            );
            bourrasquin.getLookControl().setLookAt(
                cible.getX() + 0.5D,
                cible.getY(),
                cible.getZ() + 0.5D
            );
            // Grazes within 1.4 blocks horizontally; every 20 ticks a bite cuts 100 ticks off
            // regrowth (floored at 0).
            if (dist < 1.4D) {
                bourrasquin.getNavigation().stop();
                bourrasquin.entityData.set(BROUTE_D, true);
                if (temps % 20 == 0) {
                    // brouter accélère la repousse de la toison
                    bourrasquin.playSound(SoundEvents.GOAT_EAT, 0.4F, 1.5F);
                    if (bourrasquin.tondu) {
                        bourrasquin.repousse = Math.max(0, bourrasquin.repousse - 100);
                    }
                }
            } else if (temps > 100) {
                // Not reaching the plant after 100 ticks sets temps to 999, which exceeds 220 and
                // ends the goal at the next check.
                temps = 999;
            }
        }

        @Override
        public void stop() {
            bourrasquin.entityData.set(BROUTE_D, false);
            cible = null;
        }
    }

    /** Fulgurine la plus proche dans le rayon, à ±3 blocs en hauteur. */
    @Nullable
    public static BlockPos fulgurine(BlockGetter terrain, BlockPos ici, int rayon) {
        // Scans a (2r+1) x (2r+1) x 7 box, 2023 blocks for r 8, by squared distance. The strict <
        // keeps the first hit in scan order on ties, and immutable copies the moving cursor.
        BlockPos meilleur = null;
        double meilleurDist = Double.MAX_VALUE;
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        for (int dx = -rayon; dx <= rayon; dx++) {
            for (int dz = -rayon; dz <= rayon; dz++) {
                for (int dy = -3; dy <= 3; dy++) {
                    curseur.set(ici.getX() + dx, ici.getY() + dy, ici.getZ() + dz);
                    double d = dx * dx + dz * dz + dy * dy;
                    if (
                        d < meilleurDist
                        && terrain.getBlockState(curseur).is(Strate13.FULGURINE.get())
                    ) {
                        meilleurDist = d;
                        meilleur = curseur.immutable();
                    }
                }
            }
        }
        return meilleur;
    }

    static final class Harde extends Goal {

        /**
         * Harde draws a friendless mob back toward its nearest kin.
         */
        final Bourrasquin bourrasquin;
        @Nullable
        Bourrasquin autre;

        Harde(Bourrasquin bourrasquin) {
            this.bourrasquin = bourrasquin;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Checked only every 40 ticks, and only by mobs without a friend.
            if (bourrasquin.tickCount % 40 != 0 || bourrasquin.ami != null)
                return false;
            autre = null;
            double m = 24.0D * 24.0D;
            for (Bourrasquin o : bourrasquin.level().getEntitiesOfClass(Bourrasquin.class, bourrasquin.getBoundingBox().inflate(24.0D))) {
                double d = o.distanceToSqr(bourrasquin);
                if (o != bourrasquin && d < m) {
                    m = d;
                    autre = o;
                }
            }
            // Only the nearest other mob within 24 blocks counts, and only if it is farther than 8
            // (squared 64).
            return autre != null && m > 64.0D;
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps walking until within 4 blocks or the path ends.
            return autre != null && autre.isAlive() && bourrasquin.distanceToSqr(autre) > 16.0D && !bourrasquin.getNavigation().isDone();
        }

        @Override
        public void start() {
            bourrasquin.getNavigation().moveTo(autre, 1.0D);
        }
    }
}
