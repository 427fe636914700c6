/*
 * Drives a large shark that has no AI goals and instead runs a hand-written phase machine on the
 * server at each AI step. aiStep counts down cooldowns and the synced jaw value, then penser drops
 * an invalid target and hands control to the handler for the current phase. Cruising searches
 * every 15 ticks: bloodied creatures come first, then natural aquatic prey, then sometimes an
 * unhurt diver to circle. Stalking leads either to a bite and a retreat or, when the prey is well
 * above, to an ambush from below that launches a breach, a ballistic flight and a splashdown.
 * travel turns the heading capVise and depth profondeurVisee set by the phases into movement,
 * while the MORSURE byte carries the jaw opening to clients.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ButinOrque;
import com.fentetia.faune.butin.ButinRequin;
import com.fentetia.navire.NavireEntity;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Grand requin blanc : chasse au sang, curiosité envers les plongeurs indemnes et attaques
 * jaillissantes depuis les profondeurs, pilotées par une machine de phases.
 */
public class RequinBlanc extends WaterAnimal {

    /**
     * Synced jaw opening from 0 to 10. The server sets it to 10 on a bite or breach and to 6 on
     * splashdown, aiStep lowers it by one per tick outside JAILLI, and tick on the client divides
     * it by 10, so a full bite closes over 10 ticks.
     */
    private static final EntityDataAccessor<Byte> MORSURE = SynchedEntityData.defineId(RequinBlanc.class, EntityDataSerializers.BYTE);

    /**
     * Phase codes held in phase. penser dispatches on them, and CROISIERE, like any value it does
     * not list, falls to croiser.
     */
    private static final byte CROISIERE = 0;
    private static final byte TRAQUE = 1;
    private static final byte EMBUSCADE = 2;
    private static final byte JAILLI = 3;
    private static final byte RETOMBEE = 4;
    private static final byte CURIOSITE = 5;
    private static final byte REPLI = 6;

    /**
     * PORTEE_SANG is both the follow-range attribute and the search radius for bloodied prey.
     * MUSEAU is how far ahead of the body the snout point used for bite reach sits.
     */
    private static final double PORTEE_SANG = 48;
    private static final double MUSEAU = 2.5;

    private final AnimationNage animation = new AnimationNage(0.16f, 0.22f);
    private final AnimationNage.Canal morsureLisse = new AnimationNage.Canal(0.35f, 0.2f);

    private byte phase = CROISIERE;
    /**
     * Per-phase tick counter, reset on the phase entries that need it. repli, curiosite, embusquer
     * and jaillir each compare it with their own limit.
     */
    private int etape;
    /**
     * Cooldowns in ticks, lowered once per server aiStep. reposMorsure is set to 20 after a normal
     * bite. reposJailli is set to 200 when a breach starts and blocks new ambushes until it
     * reaches zero.
     */
    private int reposMorsure;
    private int reposJailli;
    private int prochainCap = 30;
    /**
     * Stays at 10 while in water and counts down after leaving it, so nage() keeps the hand-made
     * swim for 10 ticks past the surface before vanilla travel takes over.
     */
    private int memoireEau;
    private boolean dejaMordu;
    /**
     * eclabousse makes the exit splash play once per breach, and dejaMordu limits a breach to one
     * bite. Both are cleared when JAILLI starts.
     */
    private boolean eclabousse;
    /**
     * Set when the target smells of blood or has hurt the shark. It raises the speed factor from
     * 1.35 to 1.55 in travel.
     */
    private boolean chasseSanguine;
    /**
     * Turning side, 1 or -1, drawn at random on entering REPLI or CURIOSITE. It picks the
     * direction of circling and of the retreat arc.
     */
    private int cote = 1;

    /**
     * Taken from the real yaw and height on the first ticks, while profondeurVisee is still NaN.
     * In cruise they are only renewed when prochainCap first reaches zero, after 30 ticks.
     */
    private float capVise;
    /**
     * NaN means no depth has been chosen yet. travel then adopts the current height, and croiser
     * copies the current yaw into capVise while the depth is still NaN.
     */
    private double profondeurVisee = Double.NaN;

    /**
     * Current target. penser clears it each step once it is a creative or spectator player, dead,
     * beyond 48 blocks or out of reach of the water.
     */
    @Nullable
    private LivingEntity cible;

    public RequinBlanc(EntityType<? extends RequinBlanc> type, Level niveau) {
        super(type, niveau);
    }

    /**
     * Attribute set for this entity type. The bites below pass their damage to hurt as literal
     * values, 18 and 22.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 110)
                .add(Attributes.MOVEMENT_SPEED, 1.35)
                .add(Attributes.ATTACK_DAMAGE, 18)
                .add(Attributes.FOLLOW_RANGE, PORTEE_SANG)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    public AnimationNage animation() {
        return animation;
    }

    /**
     * Returns the smoothed jaw value at the given partial tick. The channel is fed only in tick on
     * the client.
     */
    public float morsure(float partiel) {
        return morsureLisse.valeur(partiel);
    }

    // réserve d'air prolongée
    @Override
    public int getMaxAirSupply() {
        return 3600;
    }

    @Override
    public boolean isPushedByFluid() {
        // Returning false keeps water currents from pushing the shark, so its motion comes only
        // from travel and vol.
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MORSURE, (byte) 0);
    }

    // aucun Goal : le comportement est tenu à la main dans penser().
    @Override
    protected void registerGoals() {
    }

    @Override
    public void tick() {
        super.tick();
        // The synced byte divided by 10 gives a target from 0 to 1; for example, 6 after
        // splashdown gives 0.6.
        if (level().isClientSide) {
            animation.avancer(this);
            morsureLisse.vers(entityData.get(MORSURE) / 10f);
        }
    }

    @Override
    public void aiStep() {
        if (isInWater()) {
            memoireEau = 10;
        } else if (memoireEau > 0) {
            memoireEau--;
        }

        if (!level().isClientSide) {
            if (reposMorsure > 0) reposMorsure--;
            if (reposJailli > 0) reposJailli--;
            byte ouverte = entityData.get(MORSURE);
            // The jaw is held fully open for the whole JAILLI phase and starts closing only from
            // RETOMBEE on.
            if (ouverte > 0 && phase != JAILLI) {
                entityData.set(MORSURE, (byte) (ouverte - 1));
            }
            // penser runs only when isEffectiveAi holds. travel uses the same test to choose
            // between hand-made and vanilla movement.
            if (isEffectiveAi()) {
                penser();
            }
        }

        // super.aiStep reaches travel after penser has set this tick's heading and depth. Body and
        // head are then forced onto the yaw, so turns made by appliquerCap, which changes only
        // getYRot, also show on the model.
        super.aiStep();
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    // mouvement à la main : le requin suit son cap et sa profondeur visée.
    @Override
    public void travel(Vec3 demande) {
        // A true result from ButinOrque.intercepte ends the step before any movement is applied
        // here.
        if (ButinOrque.intercepte(this)) return;

        if (!isEffectiveAi()) {
            super.travel(demande);
            return;
        }

        // Airborne phases ignore the requested vector; vol applies its own thrust and gravity.
        if (phase == JAILLI || phase == RETOMBEE) {
            vol();
            return;
        }

        if (nage()) {
            float cap = getYRot() * Mth.DEG_TO_RAD;
            // Phase pace is scaled by the speed factor. Stalking during a blood hunt gives 0.48 ×
            // 1.55 / 1.35 ≈ 0.551 blocks per tick, while cruising without blood gives 0.20.
            double vitesse = chasseSanguine ? 1.55 : 1.35;
            double allure = switch (phase) {
                case TRAQUE, EMBUSCADE -> 0.48;
                case REPLI -> 0.34;
                case CURIOSITE -> 0.24;
                default -> 0.20;
            } * (vitesse / 1.35);
            if (Double.isNaN(profondeurVisee)) profondeurVisee = getY();
            // montée ou descente douce vers la profondeur visée.
            double montee = Mth.clamp((profondeurVisee - getY()) * 0.12, -0.18, 0.18);
            // Yaw 0 heads towards +Z and yaw 90 towards -X, matching capVers. The delta is
            // overwritten each tick, so no momentum carries over between ticks.
            setDeltaMovement(-Mth.sin(cap) * allure, montee, Mth.cos(cap) * allure);
            move(MoverType.SELF, getDeltaMovement());
            calculateEntityAnimation(false);
        } else {
            // Once the water memory has run out, vanilla travel applies, with its gravity.
            super.travel(demande);
        }
    }

    private boolean nage() {
        return isInWater() || memoireEau > 0;
    }

    // ---------- cerveau : une machine de phases ----------

    private void penser() {
        // Targets are dropped at 48 blocks, matching the search range. JAILLI and RETOMBEE keep
        // their phase, so a flight still finishes after its target is lost.
        if (cible != null && (interdit(cible) || !cible.isAlive() || cible.distanceToSqr(this) > 48 * 48 || !atteignable(cible))) {
            cible = null;
            chasseSanguine = false;
            if (phase == TRAQUE || phase == EMBUSCADE || phase == CURIOSITE || phase == REPLI) {
                phase = CROISIERE;
            }
        }

        switch (phase) {
            case TRAQUE -> traquer();
            case EMBUSCADE -> embusquer();
            case JAILLI -> jaillir();
            // RETOMBEE has no brain step; vol ends it on splashdown.
            case RETOMBEE -> {
            }
            case CURIOSITE -> curiosite();
            case REPLI -> repli();
            default -> croiser();
        }
    }

    // Croisière : vogue sous la surface, varie son cap de temps à autre et cherche une proie toutes les 15 ticks.
    private void croiser() {
        // A player near the snout starts an attack through engager. The phase check then returns
        // before the wandering logic runs.
        gueuleProche();
        if (phase != CROISIERE) return;
        if (Double.isNaN(profondeurVisee)) capVise = getYRot();
        if (--prochainCap <= 0) {
            // Every 50 to 119 ticks it picks a new heading within 40 degrees either side of the
            // current yaw, and a depth 10 to 21 blocks below sea level, then bounds that depth
            // with borner.
            prochainCap = 50 + random.nextInt(70);
            capVise = getYRot() + (random.nextFloat() - 0.5f) * 80f;
            int mer = level().getSeaLevel();
            profondeurVisee = borner(mer - 10 - random.nextInt(12));
        }
        appliquerCap(3.2f);
        if (tickCount % 15 == 0) {
            chercher();
        }
    }

    // Approche d'une proie. Si elle est 5 blocs ou plus au-dessus, passe en embuscade ; à portée de museau, mord.
    private void traquer() {
        LivingEntity proie = cible;
        if (proie == null || interdit(proie)) {
            phase = CROISIERE;
            chasseSanguine = false;
            return;
        }
        // garde-fou : on ne mord jamais un joueur créatif ou spectateur.
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) return;
        // An ambush needs the cooldown to be over, the prey at least 5 blocks higher and more than
        // 4 blocks away. Prey 7 blocks up and 10 away, 150 ticks after a breach, is only stalked
        // until reposJailli reaches 0 some 50 ticks later.
        if (reposJailli <= 0 && (proie.getY() - getY()) >= 5 && distanceTo(proie) > 4) {
            phase = EMBUSCADE;
            etape = 0;
            return;
        }
        capVise = capVers(proie.getX(), proie.getZ());
        // Aims 1.5 blocks below the prey, while the snout point sits 0.85 above the body origin.
        profondeurVisee = borner(proie.getY() - 1.5);
        appliquerCap(6f);
        // A squared distance below 9 means within 3 blocks of the snout point, not of the body.
        if (reposMorsure <= 0 && proie.distanceToSqr(museau()) < 9) {
            mordre(proie);
        }
    }

    // Repli après une morsure ou un amerrissage : s'écarte en tournant, puis reprend la traque.
    private void repli() {
        // After 50 ticks of circling it resumes stalking, with the heading pushed a further 55
        // degrees towards the same side.
        if (++etape > 50) {
            phase = TRAQUE;
            capVise += 55f * cote;
            return;
        }
        // Aiming 8 degrees past the current yaw every tick, at a turn rate of 4.5, makes a steady
        // circle towards side cote while sinking one block below the current height.
        capVise = getYRot() + 8f * cote;
        profondeurVisee = borner(getY() - 1);
        appliquerCap(4.5f);
    }

    /**
     * Circles an unhurt diver for up to 70 ticks. A target that starts to smell of blood turns the
     * visit into a blood hunt, and any other invalid target ends it.
     */
    private void curiosite() {
        gueuleProche();
        if (phase != CURIOSITE) return;
        LivingEntity proie = cible;
        if (!(proie instanceof Player) || interdit(proie) || sentLeSang(proie)) {
            if (proie != null && sentLeSang(proie) && !interdit(proie)) {
                chasseSanguine = true;
                phase = TRAQUE;
            } else {
                cible = null;
                phase = CROISIERE;
            }
            return;
        }
        if (proie instanceof Player && (((Player) proie).isCreative() || ((Player) proie).isSpectator())) return;
        double distance = distanceTo(proie);
        // Beyond 6 blocks it heads straight for the diver.
        if (distance > 6) {
            capVise = capVers(proie.getX(), proie.getZ());
        } else {
            // trop proche : on tourne autour en montrant le flanc.
            capVise = capVers(proie.getX(), proie.getZ()) + 150f * cote;
        }
        // Keeps 2 blocks below the diver, within the bounds of borner.
        profondeurVisee = borner(proie.getY() - 2);
        appliquerCap(4f);
        if (++etape > 70) {
            cible = null;
            phase = CROISIERE;
        }
    }

    /**
     * Holds 6 blocks under the prey and steers beneath it at the fast turn rate of 7. It gives up
     * after 80 ticks, or launches when it is within 2.4 blocks horizontally while the prey is
     * still at least 5 blocks above.
     */
    private void embusquer() {
        LivingEntity proie = cible;
        if (proie == null) {
            phase = CROISIERE;
            return;
        }
        capVise = capVers(proie.getX(), proie.getZ());
        profondeurVisee = borner(proie.getY() - 6);
        appliquerCap(7f);
        double horizontal = distanceHorizontale(proie);
        if (++etape > 80) {
            // embuscade trop longue : retour à la traque.
            phase = TRAQUE;
            etape = 0;
            return;
        }
        if (horizontal < 2.4 && (proie.getY() - getY()) >= 5) {
            phase = JAILLI;
            etape = 0;
            dejaMordu = false;
            eclabousse = false;
            // Starting the breach sets the 200-tick cooldown and opens the jaw fully. The jaw
            // stays at 10 through JAILLI because aiStep skips lowering it in that phase.
            reposJailli = 200;
            entityData.set(MORSURE, (byte) 10);
        }
    }

    // Jaillissement : mord une seule fois à portée de museau, puis passe à la retombée
    // après 24 ticks ou une fois assez haut au-dessus de la surface.
    private void jaillir() {
        LivingEntity proie = cible;
        // A squared distance of 12 is about 3.46 blocks of reach from the snout, wider than the 3
        // blocks of a normal bite.
        if (proie != null && !dejaMordu && proie.distanceToSqr(museau()) < 12) {
            // garde-fou : ne jamais mordre un joueur créatif/spectateur hérité de la cible.
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) return;
            if (proie instanceof Player && (((Player) proie).isCreative() || ((Player) proie).isSpectator())) return;
            mordreEnJailli(proie);
        }
        // The phase ends after 24 ticks or above sea level plus 2.8. vol can switch to RETOMBEE
        // earlier, once the thrust window closes.
        if (++etape > 24 || getY() > level().getSeaLevel() + 2.8) {
            phase = RETOMBEE;
        }
    }

    // Vol hors de l'eau : poussée vers la cible au début du jaillissement, puis arc balistique
    // jusqu'à l'amerrissage, avec gerbes à la sortie et à l'impact.
    private void vol() {
        int mer = level().getSeaLevel();
        // Thrust lasts while etape is below 14 and the body is under sea level plus 1.2. jaillir
        // runs in penser before travel, so etape already includes this tick.
        if (phase == JAILLI && etape < 14 && getY() < mer + 1.2) {
            // moteur : on vise la tête de la cible s'il en a une, sinon il saute droit.
            double vx = 0, vz = 0, vy = 1.2;
            if (cible != null && !interdit(cible)) {
                Vec3 vers = cible.getEyePosition().subtract(position());
                if (vers.lengthSqr() > 0.0001) {
                    Vec3 n = vers.normalize();
                    vx = n.x * 0.42;
                    vz = n.z * 0.42;
                    // The upward part of the direction, at least 0.2, is multiplied by 1.25 and
                    // clamped to 1.1..1.35. A target straight overhead gives 1.25, and one level
                    // with the shark gives 0.25, raised to 1.1.
                    vy = Mth.clamp(Math.max(n.y, 0.2) * 1.25, 1.1, 1.35);
                    capVise = capVers(cible.getX(), cible.getZ());
                    appliquerCap(14f);
                }
            }
            setDeltaMovement(vx, vy, vz);
        } else {
            if (phase == JAILLI) {
                phase = RETOMBEE; // vélocité purement physique dès la fin de la poussée
            }
            Vec3 v = getDeltaMovement();
            // After thrust, 1 percent horizontal drag and 0.07 gravity apply each tick. Starting
            // from vy 1.2, the rise stops after about 17 ticks.
            setDeltaMovement(v.x * 0.99, v.y - 0.07, v.z * 0.99);
        }

        orienterPente();

        // The exit splash fires when the body reaches 0.4 below sea level while still rising
        // faster than 0.3.
        if (!eclabousse && getY() >= mer - 0.4 && getDeltaMovement().y > 0.3) {
            gerbe(28);
            eclabousse = true;
        }

        move(MoverType.SELF, getDeltaMovement());
        calculateEntityAnimation(false);

        // Splashdown counts only while falling, so the start of a breach, still under water, does
        // not trigger it.
        if (phase == RETOMBEE && isInWater() && getY() < mer && getDeltaMovement().y < 0) {
            gerbe(48);
            etape = 0;
            // amerrissage : gueule entrouverte.
            entityData.set(MORSURE, (byte) 6);
            // A target that is still valid and alive sends the shark into a retreat, after which
            // it stalks again; otherwise it goes back to cruising.
            if (cible != null && !interdit(cible) && cible.isAlive()) {
                phase = REPLI;
                cote = random.nextBoolean() ? 1 : -1;
            } else {
                phase = CROISIERE;
                chasseSanguine = false;
            }
            playSound(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 1.4f, 0.6f);
        }
    }

    private void orienterPente() {
        Vec3 v = getDeltaMovement();
        double horizontal = Math.sqrt(v.x * v.x + v.z * v.z);
        // Pitch follows the flight path. Horizontal speed is floored at 0.05 so a straight
        // vertical jump still tilts just short of 90 degrees, and a rise gives a negative pitch,
        // nose up.
        float pente = (float) (-Math.atan2(v.y, Math.max(horizontal, 0.05)));
        setXRot(pente * Mth.RAD_TO_DEG);
    }

    private void gerbe(int nombre) {
        if (!(level() instanceof ServerLevel serveur)) return;
        // Particles start from the water surface rather than the body, with counts derived from
        // nombre: 48 gives 48 splash, 16 cloud and 24 bubble particles.
        double y = level().getSeaLevel() + 0.2;
        serveur.sendParticles(ParticleTypes.SPLASH, getX(), y, getZ(), nombre, 1.3, 0.35, 1.3, 0.12);
        serveur.sendParticles(ParticleTypes.CLOUD, getX(), y + 0.6, getZ(), Math.max(8, nombre / 3), 0.9, 0.4, 0.9, 0.02);
        serveur.sendParticles(ParticleTypes.BUBBLE, getX(), y - 0.6, getZ(), nombre / 2, 0.8, 0.4, 0.8, 0.04);
    }

    // ---------- sens ----------

    private void chercher() {
        // Priority order: any bloodied creature within 48 blocks, else the nearest non-player prey
        // within 32, else a chance at curiosity.
        LivingEntity sang = plusProche(PORTEE_SANG, this::sentLeSang);
        if (sang != null) {
            chasseSanguine = true;
            engager(sang);
            return;
        }
        LivingEntity proie = plusProche(32, this::estProieNaturelle);
        if (proie != null) {
            chasseSanguine = false;
            engager(proie);
            return;
        }
        tenterCuriosite();
    }

    // Sans sang ni proie, une chance sur trois de s'approcher par curiosité du plongeur indemne
    // le plus proche (18 blocs au plus).
    private void tenterCuriosite() {
        if (random.nextInt(3) != 0) return;
        Player plongeur = null;
        double mieux = 18 * 18;
        // The box reaches 18 blocks horizontally and 12 vertically, and the squared distance must
        // also be below 18 squared, which leaves out the corners of the box.
        for (Player joueur : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(18, 12, 18), this::plongeurIndemne)) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(joueur) ||
                    joueur.isCreative() || joueur.isSpectator()) continue;
            double distance = joueur.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                plongeur = joueur;
            }
        }
        if (plongeur == null) return;
        cible = plongeur;
        chasseSanguine = false;
        phase = CURIOSITE;
        etape = 0;
        cote = random.nextBoolean() ? 1 : -1;
    }

    private boolean sentLeSang(LivingEntity vivant) {
        if (interdit(vivant) || !atteignable(vivant) || !estSuivi(vivant)) {
            return false;
        }
        // Blood is smelt below 75 percent health (under 15 of 20, for example), with the bleeding
        // effect, or when freshly hurt while in water.
        if (vivant.getHealth() < vivant.getMaxHealth() * 0.75f) {
            return true;
        }
        if (vivant.hasEffect(ButinRequin.SAIGNEMENT)) {
            return true;
        }
        return vivant.hurtTime > 0 && vivant.isInWater();
    }

    private boolean estProieNaturelle(LivingEntity vivant) {
        return !interdit(vivant) && atteignable(vivant) && estSuivi(vivant) && !(vivant instanceof Player);
    }

    // espèces suivies : joueurs et animaux aquatiques, hors requins et bêtes du mod listées.
    private boolean estSuivi(LivingEntity vivant) {
        // The exclusions are tested first, so they take precedence over the WaterAnimal test
        // below.
        if (vivant instanceof RequinBlanc || vivant instanceof Baleine
                || vivant instanceof BaleineGeante || vivant instanceof Crevette
                || vivant instanceof Hippocampe || vivant instanceof PoissonLanterne) {
            return false;
        }
        if (vivant instanceof Player) return true;
        return vivant instanceof WaterAnimal || vivant instanceof Squid
                || vivant instanceof Dolphin || vivant instanceof Turtle;
    }

    private LivingEntity plusProche(double rayon, Predicate<LivingEntity> filtre) {
        // Vertical reach is a fixed 24 blocks. Horizontal reach is rayon, and the squared-distance
        // cut narrows the box to a sphere of radius rayon.
        AABB zone = getBoundingBox().inflate(rayon, 24, rayon);
        LivingEntity meilleur = null;
        double mieux = rayon * rayon;
        for (LivingEntity vivant : level().getEntitiesOfClass(LivingEntity.class, zone,
                v -> v != this && v.isAlive() && filtre.test(v))) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(vivant)
                    || (vivant instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator()))) continue;
            double distance = vivant.distanceToSqr(this);
            if (distance < mieux) {
                mieux = distance;
                meilleur = vivant;
            }
        }
        return meilleur;
    }

    // un joueur à portée de gueule déclenche l'attaque.
    private void gueuleProche() {
        // A box of half-size 3 around the snout point, so a player within 3 blocks of the snout on
        // each axis counts.
        AABB zone = new AABB(museau(), museau()).inflate(3);
        for (Player joueur : level().getEntitiesOfClass(Player.class, zone, LivingEntity::isAlive)) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(joueur) ||
                    joueur.isCreative() || joueur.isSpectator() ||
                    interdit(joueur) || !atteignable(joueur)) continue;
            // chasseSanguine follows the player's blood state. engager can still refuse the player
            // and leave the phase unchanged.
            chasseSanguine = sentLeSang(joueur);
            engager(joueur);
            return;
        }
    }

    private boolean plongeurIndemne(Player joueur) {
        // Full health and no smell of blood; tenterCuriosite relies on this to pick only divers
        // that are not hurt.
        return joueur.isAlive() && !interdit(joueur) && atteignable(joueur)
                && joueur.getHealth() >= joueur.getMaxHealth() && !sentLeSang(joueur);
    }

    private void engager(LivingEntity proie) {
        if (interdit(proie)) return;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) return;
        if (proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return;
        cible = proie;
        etape = 0;
        // Uses the same ambush rule as traquer, without the distance test.
        phase = (reposJailli <= 0 && (proie.getY() - getY()) >= 5) ? EMBUSCADE : TRAQUE;
    }

    private boolean atteignable(LivingEntity vivant) {
        // Reachable means in water or inside a water block, or in the band from 2 below to 2.5
        // above sea level, so a player just above the surface still counts.
        if (vivant.isInWater() || level().getFluidState(vivant.blockPosition()).is(FluidTags.WATER)) {
            return true;
        }
        int mer = level().getSeaLevel();
        return vivant.getY() < mer + 2.5 && vivant.getY() > mer - 2;
    }

    private boolean interdit(Entity entite) {
        // Returns true for entities the creative-or-spectator selector rejects and for creative or
        // spectator players.
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite)) return true;
        return entite instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator());
    }

    private void mordre(LivingEntity proie) {
        if (!peutMordre(proie)) return;
        dentPerdue(proie);
        proie.hurt(damageSources().mobAttack(this), 18f);
        if (proie.isAlive() && !interdit(proie)) {
            proie.knockback(0.6, getX() - proie.getX(), getZ() - proie.getZ());
            proie.addEffect(new MobEffectInstance(ButinRequin.SAIGNEMENT, 100, 0));
            proie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 0));
        }
        entityData.set(MORSURE, (byte) 10);
        reposMorsure = 20;
        phase = REPLI;
        etape = 0;
        cote = random.nextBoolean() ? 1 : -1;
        playSound(SoundEvents.PHANTOM_BITE, 1.1f, 0.7f);
    }

    private void mordreEnJailli(LivingEntity proie) {
        if (!peutMordre(proie)) return;
        dentPerdue(proie);
        // A breach bite deals 22 damage and throws the prey upward at 0.9. hurtMarked flags the
        // new velocity for sending to the client, and the slowness amplifier of 1 means level II.
        proie.hurt(damageSources().mobAttack(this), 22f);
        if (proie.isAlive() && !interdit(proie)) {
            // la proie est projetée vers le haut, sa vitesse horizontale amortie.
            proie.setDeltaMovement(proie.getDeltaMovement().x * 0.3, 0.9,
                    proie.getDeltaMovement().z * 0.3);
            proie.hurtMarked = true;
            proie.hasImpulse = true;
            proie.addEffect(new MobEffectInstance(ButinRequin.SAIGNEMENT, 100, 0));
            proie.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 1));
        }
        entityData.set(MORSURE, (byte) 10);
        // No phase change here, so the flight goes on after the bite.
        dejaMordu = true;
        playSound(SoundEvents.PHANTOM_BITE, 1.3f, 0.55f);
    }

    // garde-fou avant toute morsure : proie vivante, jamais un joueur créatif ou spectateur.
    private boolean peutMordre(LivingEntity proie) {
        if (proie == null || !proie.isAlive() || interdit(proie)) return false;
        if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(proie)) return false;
        return !(proie instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator()));
    }

    // Morsure sur un bouclier levé ou près d'une coque : une chance sur dix de perdre une dent.
    private void dentPerdue(LivingEntity proie) {
        boolean bouclier = proie instanceof Player joueur && joueur.isBlocking();
        // The hull check uses a box of half-size 1.6 around the snout, and the 10 percent roll
        // happens only when a raised shield or a hull is present.
        AABB gueule = new AABB(museau(), museau()).inflate(1.6);
        boolean coque = !level().getEntitiesOfClass(Boat.class, gueule, Entity::isAlive).isEmpty()
                || !level().getEntitiesOfClass(NavireEntity.class, gueule, Entity::isAlive).isEmpty();
        if ((bouclier || coque) && random.nextFloat() < 0.10f) {
            spawnAtLocation(new ItemStack(ButinRequin.DENT.get()));
        }
    }

    private Vec3 museau() {
        float cap = getYRot() * Mth.DEG_TO_RAD;
        // At yaw 0 the snout point is 2.5 blocks towards +Z and 0.85 above the feet.
        return position().add(-Mth.sin(cap) * MUSEAU, 0.85, Mth.cos(cap) * MUSEAU);
    }

    private double distanceHorizontale(Entity autre) {
        double dx = autre.getX() - getX();
        double dz = autre.getZ() - getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    private float capVers(double x, double z) {
        // Converts a direction into a yaw. A target due +Z gives an atan2 of 90 degrees minus 90,
        // which is yaw 0, matching the sin/cos use in travel.
        return (float) (Mth.atan2(z - getZ(), x - getX()) * Mth.RAD_TO_DEG) - 90f;
    }

    private void appliquerCap(float vitesse) {
        // Turns towards capVise the short way, at most vitesse degrees per tick. Going from 170 to
        // -170 the wrapped gap is 20, so at speed 6 the yaw becomes 176.
        float ecart = Mth.wrapDegrees(capVise - getYRot());
        setYRot(getYRot() + Mth.clamp(ecart, -vitesse, vitesse));
    }

    // Borne la profondeur visée à la tranche d'eau libre : au-dessus du fond, sous la surface.
    private double borner(double vise) {
        // The upper bound is 2.5 below sea level. Where the floor rises above that, the max keeps
        // the range valid and pins the depth at floor plus 1.2; with a floor at 40 and sea level
        // at 63, the range is 41.2 to 60.5.
        int fond = level().getHeight(Heightmap.Types.OCEAN_FLOOR, getBlockX(), getBlockZ());
        double plafond = level().getSeaLevel() - 2.5;
        return Mth.clamp(vise, fond + 1.2, Math.max(fond + 1.2, plafond));
    }

    // ne pousse pas un joueur créatif ou spectateur.
    @Override
    public void push(Entity entite) {
        if (interdit(entite)) return;
        super.push(entite);
    }

    @Override
    protected void doPush(Entity entite) {
        if (interdit(entite)) return;
        super.doPush(entite);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // A non-shark attacker that is not a creative or spectator player becomes the target and
        // sets a blood hunt. Mid-flight only the target is swapped, so vol still lands before the
        // shark engages.
        boolean touche = super.hurt(source, amount);
        if (touche && !level().isClientSide && source.getEntity() instanceof LivingEntity vivant
                && !interdit(vivant) && !(vivant instanceof RequinBlanc)) {
            if (!EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(vivant)) return touche;
            if (vivant instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) return touche;
            chasseSanguine = true;
            if (phase == JAILLI || phase == RETOMBEE) {
                cible = vivant;
            } else {
                engager(vivant);
            }
        }
        return touche;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.DOLPHIN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.DOLPHIN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.DOLPHIN_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // A pitch from 0.55 to 0.65 lowers the dolphin sounds returned above.
        return 0.55f + this.random.nextFloat() * 0.1f;
    }
}
