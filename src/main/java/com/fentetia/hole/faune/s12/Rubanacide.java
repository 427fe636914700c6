package com.fentetia.hole.faune.s12;

import com.fentetia.hole.strate12.Acide;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Rubanacide — une raie qui nage dans l'acide vivant et fond sur ce qui y nage.
 *
 * <p>IA — une machine à états dans {@link #customServerAiStep()} : ERRE
 * (errance, recherche d'une proie → VISE) → VISE (traque un court temps) →
 * ENROULE (s'immobilise et se tourne vers le point verrouillé) → RUEE (fonce en
 * ligne droite ; premier contact = morsure) → RECUP → retour à l'errance, avec
 * recharge.
 *
 * <p>Créature de l'acide : insensible à ses dégâts et à son effet, ne s'y noie pas
 * et n'y est pas poussée ; hors de l'acide, elle se dessèche.
 */
public class Rubanacide extends PathfinderMob implements GeoEntity {

    // --- états (synchronisés) ---
    public static final int ERRE = 0, VISE = 1, ENROULE = 2, RUEE = 3, RECUP = 4;

    // --- paramètres ---
    public static final float PV = 20.0F;
    /** Dégâts de la morsure. */
    public static final float MORSURE = 5.0F;
    public static final int T_VISE = 20; // ~1,0 s de traque
    public static final int T_ENROULE = 16; // ~0,8 s immobile
    /** Durée max de la ruée (t). */
    public static final int T_RUEE = 14;
    public static final int T_RECUP = 50; // ~2,5 s
    public static final int T_RECHARGE = 80;
    public static final int T_ABANDON = 40;
    /** Fenêtre pendant laquelle une cible abandonnée est ignorée (t). */
    public static final int T_OUBLI = 100;
    /** Réserve d'air (t) hors de l'acide. */
    public static final int AIR_SEC = 300;
    public static final int RECHERCHE = 6;
    /** Portée de vision max ; rayon de repérage. */
    public static final double PORTEE = 10.0, RAYON = 10.0;
    /** Distance-laisse au foyer. */
    public static final double LAISSE = 14.0;
    /** Vitesses de nage : errance, visée, ruée. */
    public static final double V_ERRE = 0.07, V_VISE = 0.05, V_RUEE = 0.55;
    /** Marge de ruée passé le verrou ; distance en deçà de laquelle la visée n'approche plus. */
    public static final double DEPASSE = 2.0, APPROCHE = 6.0;
    public static final double PROF = 0.6;
    /** Contact : marge autour de la boîte de la raie pour la morsure. */
    public static final double CONTACT = 0.45;

    // --- diagnostic ---
    public static int choix, sansChoix, visees, annonces, ruees, morsures, rateees;
    public static int abandons, flops, bloques;
    public static float derniere;

    private static final EntityDataAccessor<Integer> ETAT =
            SynchedEntityData.defineId(Rubanacide.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private long horloge, debut, recharge, oubli, finCible;
    private int air = AIR_SEC;
    /** Ruée : ticks consécutifs sans avancer (→ fin de ruée si bloquée). */
    private int immobile;
    /** Ruée : la morsure a été portée cette ruée (un coup au premier contact). */
    private boolean mordu;
    @Nullable
    private BlockPos foyer;
    @Nullable
    private Vec3 cible, verrou, depart, dir;
    @Nullable
    private UUID proie, ignore;
    @Nullable
    private LivingEntity temoin;

    public Rubanacide(EntityType<? extends Rubanacide> type, Level level) {
        super(type, level);
        this.xpReward = 5;
    }

    // ------------------------------------------------------------ attributs

    public static AttributeSupplier.Builder attributs() {
        // Vitesse de marche basse : c'est la nage qui fixe le pas réel.
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, PV)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ARMOR, 1.0)
                .add(Attributes.FOLLOW_RANGE, 12.0)
                .add(Attributes.ATTACK_DAMAGE, MORSURE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ETAT, ERRE);
    }

    /** Pas de goals vanilla : tout passe par {@link #customServerAiStep()}. */
    @Override
    protected void registerGoals() {
    }

    // ------------------------------------------------------------ état

    public int etat() {
        return entityData.get(ETAT);
    }

    private void etat(int valeur) {
        entityData.set(ETAT, valeur);
        // Every state change restarts debut. All T_ durations are measured from it.
        debut = horloge;
    }

    @Nullable
    public BlockPos foyer() {
        return foyer;
    }

    public void foyer(BlockPos pos) {
        this.foyer = pos.immutable();
    }

    @Nullable
    public Vec3 verrou() {
        return verrou;
    }

    @Nullable
    public UUID proie() {
        return proie;
    }

    public long recharge() {
        return recharge;
    }

    public int air() {
        return air;
    }

    public long horloge() {
        return horloge;
    }

    /** Repart de zéro : s'apaise et reprend l'errance. */
    public void calmer() {
        this.proie = null;
        this.ignore = null;
        this.verrou = null;
        // Clearing recharge and oubli allows a search on the next tick whose (horloge + id) is a
        // multiple of 5.
        this.recharge = 0;
        this.oubli = 0;
        this.cible = null;
        etat(ERRE);
    }

    /** Fixe une entité témoin, ajoutée aux cibles possibles. */
    public void temoin(@Nullable LivingEntity e) {
        this.temoin = e;
    }

    // ------------------------------------------------------------ physique douce

    /** Acide vivant et libre (source, sans bloc de collision) — le volume où la raie nage. */
    public static boolean acideLibre(LevelReader level, BlockPos pos) {
        FluidState fluide = level.getFluidState(pos);
        return Acide.acide(fluide)
                && fluide.isSource()
                && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /**
     * L'AABB tient dans l'acide vivant : les chunks touchés sont chargés et chaque
     * bloc balayé est de l'acide source libre.
     */
    public static boolean immerge(LevelReader level, AABB boite) {
        int minX = Mth.floor(boite.minX);
        int minY = Mth.floor(boite.minY);
        int minZ = Mth.floor(boite.minZ);
        // The tiny epsilon keeps a box ending exactly on a block edge from sweeping the next
        // block. Example: maxX 5.0 gives 4, not 5.
        int maxX = Mth.floor(boite.maxX - 1.0E-7);
        // Example: box top at 10.4 gives floor(11.0) = 11, so block 11 above the head must be free
        // acid too.
        int maxY = Mth.floor(boite.maxY + 0.6); // la tête reste sous la surface
        int maxZ = Mth.floor(boite.maxZ - 1.0E-7);

        // Unloaded chunks count as not immersed, so the sweep never reads them.
        if (!level.hasChunksAt(new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ))) {
            return false;
        }
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (!acideLibre(level, curseur.set(x, y, z))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** L'AABB de la raie serait-elle dans l'acide si ses pieds étaient en {@code pieds} ? */
    public boolean immerge(Vec3 pieds) {
        return immerge(level(), getDimensions(getPose()).makeBoundingBox(pieds.x, pieds.y, pieds.z));
    }

    public boolean immerge() {
        return immerge(level(), getBoundingBox());
    }

    public boolean dansAcide() {
        return isInFluidType(Acide.TYPE.value());
    }

    /** Droite dans l'acide entre la position de la raie et {@code but} (échantillonnée tous les ~0,4). */
    public boolean ligne(Vec3 but) {
        Vec3 depart = position();
        // Samples every ~0.4 from i = 1, so the start itself is not tested. Example: distance 2.0
        // gives 5 samples. A zero distance tests only but.
        int pas = Math.max(1, (int) Math.ceil(depart.distanceTo(but) / 0.4));
        for (int i = 1; i <= pas; i++) {
            if (!immerge(depart.lerp(but, (double) i / pas))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Le déplacement débarrassé de ce qui sortirait de l'acide, composante par
     * composante (glisse le long des berges).
     */
    public Vec3 permis(Vec3 v) {
        AABB boite = getBoundingBox();
        if (immerge(level(), boite.move(v))) {
            return v;
        }
        Vec3 ok = Vec3.ZERO;
        // Axes are tried in the order x, z, then y. Each one is kept only if the combined move so
        // far stays immersed, so horizontal sliding wins over vertical.
        for (Vec3 axe : new Vec3[]{new Vec3(v.x, 0, 0), new Vec3(0, 0, v.z), new Vec3(0, v.y, 0)}) {
            // Components shorter than 1e-4 are skipped.
            if (axe.lengthSqr() > 1.0e-8 && immerge(level(), boite.move(ok.add(axe)))) {
                ok = ok.add(axe);
            }
        }
        return ok;
    }

    // ------------------------------------------------------------ ciblage / morsure

    /** Le point visé : au-dessus des pieds, de la demi-hauteur au plus 0,4. */
    public static Vec3 point(LivingEntity e) {
        // Example: a 1.8-tall player gives +0.4, a 0.5-tall mob gives +0.25.
        return e.position().add(0, Math.min(0.4, e.getBbHeight() * 0.5), 0);
    }

    /** Cible admissible : vivante, hors faune de la strate, joueur vulnérable, dans l'acide. */
    public boolean valide(Entity e) {
        if (!(e instanceof LivingEntity le) || e == this || !le.isAlive() || e.isSpectator()
                || e instanceof Rubanacide || e.getClass().getName().startsWith("com.fentetia.hole.faune.s12.")) {
            return false;
        }
        if (e instanceof Player p && (p.isCreative() || p.isSpectator()
                || level().getDifficulty() == Difficulty.PEACEFUL)) {
            return false;
        }
        if (!le.isInFluidType(Acide.TYPE.value())) {
            return false;
        }
        BlockPos oeil = BlockPos.containing(point(le));
        return level().hasChunkAt(oeil) && Acide.acide(level().getFluidState(oeil));
    }

    /**
     * Ligne de vue sous l'acide : portée ≤ {@link #PORTEE}, aucun bloc de collision,
     * et de l'acide tout le long.
     */
    public boolean visible(LivingEntity e) {
        Vec3 oeil = getBoundingBox().getCenter();
        Vec3 cible = point(e);
        if (oeil.distanceTo(cible) > PORTEE) {
            return false;
        }
        // Fluid.NONE lets the ray pass through acid. The sampling below then requires acid along
        // the whole line.
        if (level().clip(new ClipContext(oeil, cible, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) {
            return false;
        }
        // Both ends are sampled, from i = 0 to pas. Example: distance 10 gives 20 steps and 21
        // samples.
        int pas = Math.max(1, (int) Math.ceil(oeil.distanceTo(cible) / 0.5));
        for (int i = 0; i <= pas; i++) {
            BlockPos pos = BlockPos.containing(oeil.lerp(cible, (double) i / pas));
            if (!level().hasChunkAt(pos) || !Acide.acide(level().getFluidState(pos))) {
                return false;
            }
        }
        return true;
    }

    /** Cibles valides dans le périmètre : les entités vivantes + le {@code temoin}. */
    private List<LivingEntity> nageurs() {
        AABB zone = getBoundingBox().inflate(RAYON);
        List<LivingEntity> liste = new ArrayList<>(
                level().getEntitiesOfClass(LivingEntity.class, zone, this::valide));
        // contains stops the témoin from being added twice when the area query already returned
        // it.
        if (temoin != null && !liste.contains(temoin) && valide(temoin)
                && temoin.getBoundingBox().intersects(zone)) {
            liste.add(temoin);
        }
        return liste;
    }

    @Nullable
    public LivingEntity proieEntite() {
        if (proie == null) {
            return null;
        }
        // The témoin is matched by UUID before any level lookup.
        if (temoin != null && temoin.getUUID().equals(proie)) {
            return temoin;
        }
        return level() instanceof ServerLevel sl && sl.getEntity(proie) instanceof LivingEntity le ? le : null;
    }

    @Nullable
    private LivingEntity chercher() {
        LivingEntity meilleur = null;
        double meilleure = Double.MAX_VALUE;
        for (LivingEntity e : nageurs()) {
            // A dropped target is skipped only while horloge < oubli. abandonner sets a recharge
            // of 40 against an oubli of 100, so it stays skipped for 60 ticks of searching.
            if (ignore != null && e.getUUID().equals(ignore) && horloge < oubli) {
                continue; // abandonnée il y a peu
            }
            // The cheap distance test runs first, so the ray and sampling in visible only run for
            // a closer candidate.
            double d2 = distanceToSqr(e);
            if (d2 < meilleure && visible(e)) {
                meilleure = d2;
                meilleur = e;
            }
        }
        return meilleur;
    }

    // ------------------------------------------------------------ la boucle d'état

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        horloge++;
        if (foyer == null) {
            foyer = blockPosition();
        }

        boolean immerge = dansAcide();
        // Gravity stays on unless the whole box, with the head margin, is in free acid. Partly in
        // acid, nager only brakes.
        setNoGravity(immerge && immerge());

        if (!immerge) {
            hors();
            return;
        }
        // Gains 4 per tick, so an empty reserve refills in 75 ticks.
        air = Math.min(AIR_SEC, air + 4); // régénère en nageant

        switch (etat()) {
            case ERRE -> {
                // Recherche d'une proie tous les 5 ticks seulement.
                if (horloge >= recharge && (horloge + getId()) % 5 == 0) {
                    LivingEntity e = chercher();
                    if (e != null) {
                        proie = e.getUUID();
                        etat(VISE);
                        visees++;
                        break; // les déplacements commencent au tick suivant
                    }
                }
                errer();
            }
            case VISE -> {
                LivingEntity cible = proieEntite();
                if (cible == null || !valide(cible) || !visible(cible)) {
                    abandonner(); // perdu de vue
                    return;
                }
                Vec3 vise = point(cible);
                tourner(vise, 18f);
                // Within APPROCHE of the target point it stops closing in but keeps turning.
                double d2 = getBoundingBox().getCenter().distanceTo(vise);
                nager(d2 > APPROCHE ? vise.subtract(getBoundingBox().getCenter()).normalize().scale(V_VISE) : Vec3.ZERO);
                if (horloge - debut >= T_VISE) {
                    // The lock is frozen here. Later moves of the target no longer change where
                    // the rush goes.
                    verrou = vise;
                    etat(ENROULE);
                    annonces++;
                    playSound(FauneS12.RUBA_ANNONCE.get(), 1f, 1f);
                }
            }
            case ENROULE -> {
                LivingEntity cible = proieEntite();
                if (cible == null || !valide(cible) || !visible(cible)) {
                    abandonner();
                    return;
                }
                // It turns toward the frozen lock, yet still drops the prey if the prey becomes
                // invalid or unseen.
                tourner(verrou, 40f);
                nager(Vec3.ZERO);
                if (horloge - debut >= T_ENROULE) {
                    depart = getBoundingBox().getCenter();
                    dir = verrou.subtract(depart);
                    // If the lock is almost on the centre (distance under 0.01), the look
                    // direction is used so a zero vector is never normalized.
                    dir = dir.lengthSqr() < 1.0e-4 ? getLookAngle() : dir.normalize();
                    etat(RUEE);
                    mordu = false; immobile = 0;
                    ruees++;
                    playSound(FauneS12.RUBA_RUEE.get(), 0.9f, 1f);
                }
            }
            case RUEE -> {
                // Progress is the distance travelled along dir, not the straight distance.
                // Sideways sliding along a bank therefore does not count toward the goal.
                double fait = getBoundingBox().getCenter().subtract(depart).dot(dir);
                // The rush goes DEPASSE past the lock point. Example: lock 5 away gives a stop
                // after 7 along dir. T_RUEE caps it anyway: 14 ticks at 0.55 is about 7.7.
                double total = verrou.subtract(depart).length() + DEPASSE;
                // The bite is tried before the end test, so a contact on the final tick still
                // counts.
                mordre(); // un coup au premier contact, peu importe la trajectoire
                if (fait >= total || horloge - debut >= T_RUEE || immobile >= 2) {
                    if (immobile >= 2) bloques++;
                    if (!mordu) rateees++; // n'a pas touché
                    finRuee();
                } else {
                    nager(dir.scale(V_RUEE));
                }
            }
            case RECUP -> {
                // Speed is multiplied by 0.6 each tick. After 5 ticks about 8% remains.
                nager(getDeltaMovement().scale(0.6)); // ralentit le temps de la récup
                if (horloge - debut >= T_RECUP) {
                    etat(ERRE);
                    // Recharge comptée à la sortie de la récupération.
                    recharge = horloge + T_RECHARGE;
                    cible = null; // repart sur un cap neuf
                }
            }
            // Any unknown state value falls back to wandering.
            default -> etat(ERRE);
        }
    }

    private void finRuee() {
        etat(RECUP);
        // ignore is not set here, so the same prey can be chosen again once the recharge ends.
        proie = null; // évite de re-poursuivre aussitôt
        verrou = null;
    }

    /** Premier contact de la ruée : morsure unique. */
    private void mordre() {
        if (mordu) {
            return;
        }
        LivingEntity cible = proieEntite();
        if (cible == null || !cible.isAlive()
                || (cible instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            return;
        }
        if (getBoundingBox().inflate(CONTACT).intersects(cible.getBoundingBox())) {
            mordu = true;
            // mordu is set before hurt, so a refused hit still uses up the single bite. derniere
            // is the health actually lost, 0 when nothing got through.
            float avant = cible.getHealth();
            if (cible.hurt(damageSources().mobAttack(this), MORSURE)) {
                morsures++;
            }
            derniere = avant - cible.getHealth();
            playSound(FauneS12.RUBA_MORSURE.get(), 1f, 1f);
        }
    }

    private void abandonner() {
        if (proie != null) {
            ignore = proie;
            oubli = horloge + T_OUBLI;
        }
        proie = null;
        verrou = null;
        etat(ERRE);
        recharge = horloge + T_ABANDON;
        cible = null;
        abandons++;
        playSound(FauneS12.RUBA_ABANDON.get(), 0.6f, 1f);
    }

    /** Nage : fixe directement la vitesse, seulement quand la raie flotte dans l'acide. */
    private void nager(Vec3 vitesse) {
        if (!isNoGravity()) {
            // Pas de nage sous gravité : vitesse horizontale freinée, la chute suit son cours.
            Vec3 v = getDeltaMovement();
            setDeltaMovement(v.x * 0.5, v.y, v.z * 0.5);
            return;
        }
        setDeltaMovement(vitesse);
    }

    /** Une raie morte ne nage plus : elle retombe sous la gravité. */
    @Override
    public void tick() {
        super.tick();
        if (!isAlive() && isNoGravity()) {
            setNoGravity(false);
        }
    }

    private void tourner(Vec3 vise, float pas) {
        Vec3 ecart = vise.subtract(getBoundingBox().getCenter());
        // Horizontally almost on the target, the yaw is kept unchanged.
        if (ecart.horizontalDistanceSqr() < 1.0e-4) {
            return;
        }
        // radians → degrés
        float cap = (float) (Mth.atan2(ecart.z, ecart.x) * 57.2957763671875) - 90f;
        setYRot(Mth.approachDegrees(getYRot(), cap, pas));
        this.yBodyRot = getYRot();
        this.yHeadRot = getYRot();
    }

    // ------------------------------------------------------------ errance

    @Nullable
    private Vec3 choisir() {
        // Radius is 1.5 to 11.5 around the foyer, height is −3 to +3 (+0.1) around it. A candidate
        // under 1.5 or over 12 from the raie is rejected. After 14 failures, null.
        for (int essai = 0; essai < 14; essai++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            double rayon = 1.5 + random.nextDouble() * 10.0;
            Vec3 candidat = new Vec3(
                    foyer.getX() + 0.5 + Math.cos(angle) * rayon,
                    foyer.getY() + random.nextInt(7) - 3 + 0.1,
                    foyer.getZ() + 0.5 + Math.sin(angle) * rayon);
            if (candidat.distanceTo(position()) < 1.5 || candidat.distanceTo(position()) > 12.0) {
                continue;
            }
            if (immerge(candidat) && ligne(candidat)) {
                return candidat;
            }
        }
        return null;
    }

    private void errer() {
        if (!immerge()) {
            // Pas entièrement dans l'acide : aucun cap.
            cible = null;
            return;
        }
        // 0.36 is 0.6 squared: a heading counts as reached within 0.6 blocks.
        if (cible == null || horloge >= finCible
                || position().distanceToSqr(cible) < 0.36) {
            // Cap atteint → petit repos, puis nouveau cap.
            if (cible != null && position().distanceToSqr(cible) < 0.36) {
                cible = null;
                // Rest of 20 to 59 ticks.
                finCible = horloge + 20 + random.nextInt(40);
            }
            if (horloge < finCible && cible == null) {
                // En repos : dérive lentement.
                nager(getDeltaMovement().scale(0.7));
                return;
            }
            cible = choisir();
            // A heading is dropped after 200 ticks even if not reached.
            finCible = horloge + 200L;
            if (cible == null) {
                sansChoix++;
                // With no candidate, the next 30 ticks fall into the drift branch above before
                // choosing again.
                finCible = horloge + 30;
                nager(Vec3.ZERO);
                return;
            }
            choix++;
        }
        Vec3 vers = cible.subtract(position());
        tourner(cible.add(0, getBbHeight() / 2f, 0), 12f);
        // The last step is the exact remainder, so the raie does not overshoot the heading.
        nager(vers.length() < V_ERRE ? vers : vers.normalize().scale(V_ERRE));
    }

    // ------------------------------------------------------------ hors de l'acide

    private void hors() {
        // Leaving the acid always cancels any hunt and returns to wandering.
        if (etat() != ERRE) {
            proie = null;
            verrou = null;
            etat(ERRE);
        }
        cible = null;
        // air can go below zero. From full, the first damage comes after 300 ticks. After that it
        // is 2 every 20 ticks, so PV 20 lasts 10 hits.
        air--;
        if (air <= 0 && horloge % 20 == 0) {
            hurt(damageSources().dryOut(), 2f); // se dessèche hors de l'acide
        }
        if (onGround() && horloge % 12 == 0) {
            // Bond vers l'acide libre le plus proche ; sans acide à portée, bond aléatoire.
            Vec3 vitesse;
            BlockPos cap = acideProche();
            if (cap != null) {
                Vec3 dir = Vec3.atCenterOf(cap).subtract(position());
                Vec3 plat = new Vec3(dir.x, 0, dir.z);
                // The leap is 0.22 horizontal toward the acid plus 0.36 up. Straight above or
                // below, it is only the upward push.
                vitesse = (plat.lengthSqr() < 1e-4 ? Vec3.ZERO : plat.normalize().scale(0.22)).add(0, 0.36, 0);
            } else {
                vitesse = new Vec3((random.nextDouble() - 0.5) * 0.2, 0.3, (random.nextDouble() - 0.5) * 0.2);
            }
            setDeltaMovement(vitesse);
            hasImpulse = true;
            flops++;
            playSound(FauneS12.RUBA_SEC.get(), 0.6f, 1f);
        }
    }

    /** Le bloc d'acide source libre le plus proche de la raie (cap du bond hors acide), ou {@code null}. */
    @Nullable
    public BlockPos acideProche() {
        BlockPos c = blockPosition();
        BlockPos meilleur = null;
        double d2min = Double.MAX_VALUE;
        // The box covers 13 × 6 × 13 = 1014 blocks. If any chunk in it is unloaded, null is
        // returned.
        if (!level().hasChunksAt(c.offset(-6, -3, -6), c.offset(6, 2, 6))) {
            return null;
        }
        for (BlockPos pos : BlockPos.betweenClosed(c.offset(-6, -3, -6), c.offset(6, 2, 6))) {
            if (acideLibre(level(), pos)) {
                // Distance is taken from blockPosition. On ties the first block found is kept.
                double d2 = pos.distSqr(c);
                if (d2 < d2min) {
                    d2min = d2;
                    meilleur = pos.immutable();
                }
            }
        }
        return meilleur;
    }

    // ------------------------------------------------------------ déplacement

    /**
     * Dans l'acide (sans gravité), le déplacement est limité à ce que {@link #permis}
     * autorise ; un mouvement presque entièrement refusé alimente {@code immobile}.
     */
    @Override
    public void travel(Vec3 entree) {
        if (isAlive() && isNoGravity()) {
            // Only the instance that controls the entity applies the clipped move. The animation
            // below still runs everywhere.
            if (isControlledByLocalInstance()) {
                Vec3 v = getDeltaMovement();
                Vec3 ok = permis(v);
                // A move counts as blocked when over 0.1 was asked (squared over 0.01) and less
                // than a fifth of it was allowed (squared under 4%). Example: at V_RUEE 0.55,
                // anything under 0.11 counts. Two such ticks in a row end the rush.
                immobile = (v.lengthSqr() > 0.01 && ok.lengthSqr() < v.lengthSqr() * 0.04)
                        ? immobile + 1 : 0;
                move(MoverType.SELF, ok);
                // The velocity is replaced by the allowed part so a refused component is not asked
                // for again on the next tick.
                setDeltaMovement(ok);
            }
            calculateEntityAnimation(false);
            return;
        }
        super.travel(entree);
    }

    // ------------------------------------------------------------ la créature de l'acide

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return source.is(Acide.DEGATS) || super.isInvulnerableTo(source);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effet) {
        return !effet.getEffect().equals(EffetsS12.ACIDE_RONGE) && super.canBeAffected(effet);
    }

    @Override
    public boolean canDrownInFluidType(FluidType fluide) {
        return false;
    }

    @Override
    public boolean isPushedByFluid(FluidType fluide) {
        return false;
    }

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
        return 2;
    }

    // ------------------------------------------------------------ persistance

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (foyer != null) {
            tag.putInt("FoyerX", foyer.getX());
            tag.putInt("FoyerY", foyer.getY());
            tag.putInt("FoyerZ", foyer.getZ());
        }
        tag.putInt("AirSec", air);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains("FoyerX")) {
            foyer = new BlockPos(tag.getInt("FoyerX"), tag.getInt("FoyerY"), tag.getInt("FoyerZ"));
        }
        air = tag.contains("AirSec") ? tag.getInt("AirSec") : AIR_SEC;
        // horloge is not saved, so after a load it restarts from 0 along with debut, recharge and
        // oubli.
        etat(ERRE); // repart toujours en errance au chargement
    }

    // ------------------------------------------------------------ bruitages

    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null keeps it silent outside wandering or outside acid.
        return etat() == ERRE && dansAcide() ? FauneS12.RUBA_AMBIANT.get() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return FauneS12.RUBA_BLESSE.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return FauneS12.RUBA_MORT.get();
    }

    @Override
    public int getAmbientSoundInterval() {
        return 400;
    }

    @Override
    protected float getSoundVolume() {
        return 0.6f;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.HOSTILE;
    }

    // ------------------------------------------------------------ animations

    private static final String PREFIXE_ANIMATION = "animation.rubanacide.";

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "idle");
    private static final RawAnimation NAGE = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "nage");
    private static final RawAnimation VISE_A = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "vise");
    private static final RawAnimation ENROULE_A = RawAnimation.begin().thenPlayAndHold(PREFIXE_ANIMATION + "enroule");
    private static final RawAnimation RUEE_A = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "ruee");
    private static final RawAnimation RECUP_A = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "recup");
    private static final RawAnimation SEC = RawAnimation.begin().thenLoop(PREFIXE_ANIMATION + "sec");
    private static final RawAnimation MORT = RawAnimation.begin().thenPlayAndHold(PREFIXE_ANIMATION + "mort");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // The 3 is the transition length, in ticks, between animations.
        registrar.add(new AnimationController<>(this, "principal", 3, etat -> {
            if (isDeadOrDying())
                return etat.setAndContinue(MORT);
            // Hors de l'acide : toujours l'animation sèche, quel que soit l'état.
            if (!dansAcide())
                return etat.setAndContinue(SEC);
            return switch (etat()) {
                case VISE -> etat.setAndContinue(VISE_A);
                case ENROULE -> etat.setAndContinue(ENROULE_A);
                case RUEE -> etat.setAndContinue(RUEE_A);
                case RECUP -> etat.setAndContinue(RECUP_A);
                // Also covers ERRE: swim animation while moving, idle otherwise.
                default -> etat.setAndContinue(
                        getDeltaMovement().lengthSqr() > 1.0E-4 || etat.isMoving() ? NAGE : IDLE);
            };
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
