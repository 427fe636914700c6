package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ScieCarapace;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Le Morse : nage en arc, fouille le fond, cherche une berge pour s'y hisser et dormir,
 * et charge quiconque menace un petit ou le réveille.
 *
 * La conduite se fait en phases (nage → quête de berge → hissage → repos), chacune
 * pilotée par ses propres compteurs.
 */
@SuppressWarnings("deprecation")
public class Morse extends WaterAnimal {

    private static final EntityDataAccessor<Boolean> BEBE =
        SynchedEntityData.defineId(Morse.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> MALE =
        SynchedEntityData.defineId(Morse.class, EntityDataSerializers.BOOLEAN);
    /**
     * Le morse dort-il ?
     **/
    private static final EntityDataAccessor<Boolean> SOMMEIL =
        SynchedEntityData.defineId(Morse.class, EntityDataSerializers.BOOLEAN);
    /**
     * Frappe en cours : compte à rebours en ticks, 0 = au repos.
     * Le coup tombe à mi-course (voir {@link #avancerFrappe}).
     */
    private static final EntityDataAccessor<Byte> FRAPPE =
        SynchedEntityData.defineId(Morse.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DRESSE =
        SynchedEntityData.defineId(Morse.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> DEFENSES =
        SynchedEntityData.defineId(Morse.class, EntityDataSerializers.INT);

    /** Allure de conduite, dérivée du contexte à chaque tic (nage, berge, sommeil, charge). */
    private enum Allure { ARC, FOUILLE, BERGE, HISSAGE, RIVE, SOMMEIL, CHARGE }
    private Allure allure = Allure.ARC;

    /** Rayon du grand demi-cercle de nage. */
    private static final double RAYON = 9.0;
    private static final float VIRAGE_MAX = 4.0F;

    // Compteurs des phases au long cours.
    private int nageTics;      // tics passés dans l'eau (cadence la fouille et la quête de berge).
    private int fouilleTics;   // tics restants de fouille du fond.
    private int hissageTics;   // tics restants de hissage sur la berge.

    private int calmeTics, reposFrappe;
    private boolean arcPret, veutDormir, aBouge;
    private double ax, az;                       // centre courant du demi-cercle
    @Nullable private BlockPos berge;            // berge visée
    @Nullable private LivingEntity menace;       // cible qu'il charge

    private final AnimationNage.Canal sommeilLisse = new AnimationNage.Canal(0.04F, 0.04F);
    private final AnimationNage.Canal terreLisse = new AnimationNage.Canal(0.10F, 0.10F);
    private float frappeAnim, frappeAnimO;       // ticks de frappe, courant et précédent (client)
    private int dresseAnim, dresseAnimO;         // ticks de dressage, courant et précédent (client)

    public Morse(EntityType<? extends Morse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 40.0)
            .add(Attributes.MOVEMENT_SPEED, 0.22)
            .add(Attributes.ATTACK_DAMAGE, 14.0)
            .add(Attributes.STEP_HEIGHT, 1.25)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.55)
            .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    // ---- Gabarit ----

    public float echelle() {
        if (estBebe()) return 0.46F;
        return estMale() ? 1.00F : 0.78F;
    }
    public boolean estBebe() { return entityData.get(BEBE); }
    public boolean estMale() { return entityData.get(MALE); }
    public boolean enSommeil() { return entityData.get(SOMMEIL); }
    public int frappeTicks() { return entityData.get(FRAPPE); }
    /**
     * Masked so the byte reads as unsigned and counters up to 255 stay positive.
     */
    public int dresseTicks() { return entityData.get(DRESSE) & 0xFF; }
    public int defenses() { return entityData.get(DEFENSES); }
    /** Fixe la variante de défenses. */
    public void fixerDefenses(int variante) { entityData.set(DEFENSES, variante); }
    /** Nom de la phase en cours. */
    public String allureNom() { return allure.name(); }

    public float sommeil(float pt) { return sommeilLisse.valeur(pt); }
    public float terre(float pt) { return terreLisse.valeur(pt); }

    /** Ticks de frappe interpolés pour le rendu. */
    public float frappe(float pt) { return Mth.lerp(pt, frappeAnimO, frappeAnim); }

    /** Degré de dressage interpolé : 0 = couché, 1 = dressé. */
    public float dresse(float pt) {
        int tics = dresseTicks();
        // When both client values are zero, the synced counter is used for both ends, so the first
        // frame does not interpolate up from zero.
        int courant = dresseAnim == 0 && dresseAnimO == 0 ? tics : dresseAnim;
        int precedent = dresseAnim == 0 && dresseAnimO == 0 ? tics : dresseAnimO;
        return Mth.lerp(pt, enveloppe(precedent), enveloppe(courant));
    }

    /** Enveloppe du dressage selon le tic restant : montée sur 22 tics, palier, descente sur les 20 premiers tics d'un dressage de 90. */
    private static float enveloppe(int tics) {
        // The counter runs down from 90: 90 gives 0, 80 gives 0.5, 70 to 22 give 1, and 11 gives
        // 0.5. poserDresse starts at 50, so that pose is fully up on its first tick.
        if (tics <= 0) return 0.0F;
        if (tics >= 70) return (90 - tics) / 20.0F;
        if (tics >= 22) return 1.0F;
        return tics / 22.0F;
    }

    public void definir(boolean male, boolean bebe) {
        entityData.set(MALE, male);
        entityData.set(BEBE, bebe);
    }

    /** Le met directement en sommeil. */
    public void poserSommeil() {
        veutDormir = true;
        allure = Allure.SOMMEIL;
        entityData.set(SOMMEIL, true);
        setDeltaMovement(Vec3.ZERO);
    }

    /** Déclenche une frappe et arme son temps de repos. */
    public void armerFrappe() {
        entityData.set(SOMMEIL, false);
        veutDormir = false;
        entityData.set(DRESSE, (byte) 0);
        entityData.set(FRAPPE, (byte) 16);
        // A rest of 24 outlasts the 16-tick strike, leaving 8 ticks after the swing before charger
        // can arm another.
        reposFrappe = 24;
    }

    /**
     * Le fait se dresser (réveillé) pour 50 tics.
     */
    public void poserDresse() {
        entityData.set(SOMMEIL, false);
        entityData.set(DRESSE, (byte) 50);
    }

    /** Annule le dressage. */
    public void baisser() { entityData.set(DRESSE, (byte) 0); }

    @Override
    public int getMaxAirSupply() { return 24000; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(BEBE, false);
        builder.define(MALE, true);
        builder.define(SOMMEIL, false);
        builder.define(FRAPPE, (byte) 0);
        builder.define(DRESSE, (byte) 0);
        builder.define(DEFENSES, 0);
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        float s = echelle();
        int tics = dresseTicks();
        // Dressé, il est plus haut ; le reste du temps, hauteur basse.
        boolean debout = tics > 20 && tics < 75;
        // Standing only while the counter is between 21 and 74, so a random 90-tick pose is tall
        // for 54 ticks. For a male (scale 1.0) the box is 1.55 wide and 1.15 or 1.55 high.
        return EntityDimensions.scalable(1.55F * s, (debout ? 1.55F : 1.15F) * s);
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Size depends on these three values, so the box is rebuilt when any of them changes.
        if (BEBE.equals(key) || MALE.equals(key) || DRESSE.equals(key)) refreshDimensions();
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Widened by 2.4 times the scale horizontally and 1.2 vertically, so 2.4 blocks on each
        // side for a male.
        double reach = 2.4 * echelle();
        return getBoundingBox().inflate(reach, 1.2, reach);
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            sommeilLisse.vers(enSommeil() ? 1F : 0F);
            terreLisse.vers(!isInWater() ? 1F : 0F);
            frappeAnimO = frappeAnim;
            frappeAnim = frappeTicks();
            dresseAnimO = dresseAnim;
            dresseAnim = dresseTicks();
            return;
        }
        // Keeps air full while out of water. In water the supply lasts 24000 ticks, about 20
        // minutes.
        if (!isInWater()) {
            setAirSupply(getMaxAirSupply());
            nageTics = 0;
        }
    }

    @Override
    public void aiStep() {
        // Cleared before penser runs and read by travel inside super.aiStep, so this order decides
        // whether vanilla movement is skipped this tick.
        aBouge = false;
        if (!level().isClientSide && isEffectiveAi()) penser();
        super.aiStep();
        // Corps et tête suivent toujours le cap.
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    public void travel(Vec3 input) {
        // Si la conduite a déjà déplacé le morse ce tic, pas de déplacement vanilla en plus.
        if (aBouge) return;
        // Reached only when no branch of penser moved or froze the walrus this tick.
        super.travel(input);
    }

    // ---- CONDUITE : quoi faire ce tic ----

    private void penser() {
        veiller();
        avancerFrappe();

        if (tenirDresse()) return;

        // 1) Endormi : il ne bouge pas.
        if (enSommeil()) {
            allure = Allure.SOMMEIL;
            setDeltaMovement(Vec3.ZERO);
            aBouge = true;
            return;
        }

        // 2) Une menace : il la charge.
        if (menace != null) {
            charger();
            return;
        }

        // 3) Dans l'eau : nage, fouille, quête de berge.
        if (isInWater()) {
            dansLeau();
            return;
        }

        // 4) Hors de l'eau : comportement sur la berge.
        surLaBerge();
    }

    // ---- Dressage ----

    /**
     * Maintient le dressage hors de l'eau, sans menace ni frappe, en décomptant le tic.
     * Sinon le dressage est annulé.
     *
     * @return {@code true} s'il reste dressé ce tic.
     */
    private boolean tenirDresse() {
        int tics = dresseTicks();
        if (tics <= 0) return false;
        // Water, a threat or a strike cancel the pose at once. Returning true makes penser skip
        // sleep, charge and swimming for this tick.
        if (isInWater() || menace != null || frappeTicks() > 0) {
            entityData.set(DRESSE, (byte) 0);
            return false;
        }
        entityData.set(DRESSE, (byte) (tics - 1));
        allure = Allure.RIVE;
        setDeltaMovement(Vec3.ZERO);
        aBouge = true;
        return true;
    }

    // ---- Nage : arc, fouille, quête de berge ----

    private void dansLeau() {
        nageTics++;

        // Fouille du fond en cours.
        if (fouilleTics > 0) {
            fouilleTics--;
            allure = Allure.FOUILLE;
            arc();
            fouiller();
            return;
        }

        // Hissage sur la berge en cours.
        if (hissageTics > 0) {
            hissageTics--;
            allure = Allure.HISSAGE;
            hisser();
            return;
        }

        // Une fouille au 80e tic de nage.
        if (nageTics == 80) fouilleTics = 28;

        // Après 70 tics de nage, il cherche une berge et s'y rend, puis s'y hisse une fois assez près.
        if (nageTics > 70) {
            // Rescanned every tick once past 70 swimming ticks. Each scan visits up to 25×25×4
            // positions.
            berge = chercherBerge();
            if (berge != null) {
                double dx = berge.getX() + 0.5 - getX();
                double dz = berge.getZ() + 0.5 - getZ();
                // Squared comparison: within 2.6 blocks horizontally (6.76) it starts a 14-tick
                // climb and will want to sleep once ashore.
                if (dx * dx + dz * dz < 2.6 * 2.6) {
                    hissageTics = 14;
                    veutDormir = true;
                    hisser();
                } else {
                    allure = Allure.BERGE;
                    capVers(berge.getX() + 0.5, berge.getZ() + 0.5, 0.20, surfaceLocale() - 1.05);
                }
                return;
            }
        }

        allure = Allure.ARC;
        arc();
    }

    /** Nage en cercle de rayon {@link #RAYON} autour d'un centre fixé la première fois. */
    private void arc() {
        if (!arcPret) {
            // The centre is placed RAYON blocks at right angles to the facing direction, so the
            // current position already lies on the circle.
            float ry = getYRot() * Mth.DEG_TO_RAD;
            ax = getX() + Mth.cos(ry) * RAYON;
            az = getZ() + Mth.sin(ry) * RAYON;
            arcPret = true;
        }
        double dx = getX() - ax, dz = getZ() - az;
        double angle = Math.atan2(dz, dx);
        // Aims 0.5 rad further round the circle, about 4.5 blocks ahead along the arc for a radius
        // of 9.
        double vise = angle + 0.5;
        double tx = ax + Math.cos(vise) * RAYON;
        double tz = az + Math.sin(vise) * RAYON;
        // En fouille il longe le fond, sinon il reste sous la surface.
        double profond = allure == Allure.FOUILLE ? fond() + 0.35 : surfaceLocale() - 1.4;
        capVers(tx, tz, 0.16, profond);
    }

    /** En fouille, un tic sur deux : particules du bloc du dessous et dégâts aux crabes près du museau. */
    private void fouiller() {
        if (!(level() instanceof ServerLevel sl)) return;
        // Only on even ticks.
        if ((tickCount & 1) != 0) return;
        BlockState dessous = level().getBlockState(blockPosition().below());
        Vec3 gueule = museau();
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, dessous),
            gueule.x, gueule.y, gueule.z, 6, 0.3, 0.1, 0.3, 0.02);
        // Les crabes à moins de 2,2 blocs du museau sont blessés.
        for (Crabe renard : level().getEntitiesOfClass(Crabe.class,
                new AABB(gueule, gueule).inflate(2.2), LivingEntity::isAlive)) {
            if (renard.position().distanceTo(gueule) >= 2.2) continue;
            renard.hurt(damageSources().mobAttack(this), 6.0F);
        }
    }

    // ---- Hissage : monter sur la berge ----

    private void hisser() {
        BlockPos cible = berge != null ? berge : blockPosition();
        double dx = cible.getX() + 0.5 - getX();
        double dz = cible.getZ() + 0.5 - getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz > 1.0E-3) tourner((float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG));
        // These local ax and az are the horizontal push toward the bank, not the circle-centre
        // fields.
        double ax = horiz > 1.0E-3 ? (dx / horiz) * 0.28 : 0;
        double az = horiz > 1.0E-3 ? (dz / horiz) * 0.28 : 0;
        // The threshold is the bank block's y plus 1.02, just above its top face.
        double vy = getY() < cible.getY() + 1.02 ? 0.42 : 0.05; // monte tant qu'il est sous le dessus de la berge
        setDeltaMovement(ax, vy, az);
        move(MoverType.SELF, getDeltaMovement());
        aBouge = true;
        // The climb ends as soon as it is grounded out of water. Otherwise hissageTics runs out
        // after 14 ticks.
        if (onGround() && !isInWater()) {
            hissageTics = 0;
            allure = Allure.RIVE; // arrivé sur la berge
        }
    }

    // ---- Berge : repos, dressage ou retour à l'eau ----

    private void surLaBerge() {
        // Recale les pieds sur le bloc solide juste dessous.
        BlockPos pieds = BlockPos.containing(getX(), getY() - 0.05, getZ());
        if (level().getBlockState(pieds).isSolid()) {
            // Puts the feet 0.02 above the top of the solid block below, marks it grounded and
            // cancels vertical speed.
            setPos(getX(), pieds.getY() + 1.02, getZ());
            setOnGround(true);
            setDeltaMovement(getDeltaMovement().x, 0, getDeltaMovement().z);
        }

        // Près de l'eau, il veut dormir.
        if (!veutDormir && eauProche() != null) {
            veutDormir = true;
            calmeTics = 0;
        }

        // Au sol, un adulte se dresse parfois au hasard (1 chance sur 700 par tic).
        if (onGround() && !estBebe() && random.nextInt(700) == 0) {
            // Starts the 90-tick pose. tenirDresse then freezes it until the counter ends or
            // water, a threat or a strike cancels it.
            entityData.set(DRESSE, (byte) 90);
            entityData.set(SOMMEIL, false);
            veutDormir = true;
            calmeTics = 0;
            allure = Allure.RIVE;
            setDeltaMovement(Vec3.ZERO);
            aBouge = true;
            return;
        }

        // Il se pose, puis s'endort le jour ou s'il a de la compagnie.
        if (veutDormir) {
            calmeTics++;
            // Ralentit à l'horizontale et tombe s'il n'est pas au sol.
            double chute = onGround() ? 0 : getDeltaMovement().y - 0.08;
            setDeltaMovement(getDeltaMovement().x * 0.4, chute, getDeltaMovement().z * 0.4);
            move(MoverType.SELF, getDeltaMovement());
            aBouge = true;
            // True during the first 13000 ticks of each 24000-tick day cycle.
            boolean nuit = level().getDayTime() % 24000 < 13000;
            boolean famille = !voisins(6.0).isEmpty();
            // Sleeps only after more than 25 calm ticks on the ground. calmeTics is reset whenever
            // it is woken or rises.
            if (calmeTics > 25 && onGround() && (nuit || famille)) {
                entityData.set(SOMMEIL, true);
                allure = Allure.SOMMEIL;
            } else {
                allure = Allure.RIVE; // il garde les yeux ouverts
            }
            return;
        }

        allure = Allure.RIVE;

        // Il rejoint l'eau la plus proche, sinon avance lentement droit devant.
        BlockPos eau = eauProche();
        if (eau != null) {
            capVers(eau.getX() + 0.5, eau.getZ() + 0.5, 0.08, getY());
        } else {
            capVers(getX() + getLookAngle().x, getZ() + getLookAngle().z, 0.05, getY());
        }
    }

    // ---- Charge : fonce sur la menace ----

    private void charger() {
        this.allure = Allure.CHARGE;
        veutDormir = false;
        LivingEntity cible = menace;
        if (cible == null) return;
        double dx = cible.getX() - getX(), dz = cible.getZ() - getZ();
        // In water it matches the target's height. On land it keeps its own, and capVers applies
        // gravity.
        double vitesse = isInWater() ? 0.24 : 0.10;
        double y = isInWater() ? cible.getY() : getY();
        capVers(cible.getX(), cible.getZ(), vitesse, y);

        // The range check is horizontal only, 3 blocks (squared 9). Height difference is ignored.
        if (dx * dx + dz * dz < 3.0 * 3.0 && frappeTicks() == 0 && reposFrappe <= 0) {
            armerFrappe(); // à portée : il frappe
        }
    }

    // ---- Frappe ----

    private void avancerFrappe() {
        if (reposFrappe > 0) reposFrappe--;
        int tics = frappeTicks();
        if (tics <= 0) return;
        // Le coup tombe à mi-course de la frappe.
        if (tics == 8) abattre();
        entityData.set(FRAPPE, (byte) (tics - 1));
    }

    /**
     * Le coup tombe : toutes les cibles proches du museau sont blessées et repoussées,
     * et la parade des joueurs est brisée.
     */
    private void abattre() {
        Vec3 museau = museau();
        AABB zone = new AABB(museau, museau).inflate(1.8, 1.2, 1.8);
        for (LivingEntity victime : level().getEntitiesOfClass(LivingEntity.class, zone, this::frappeable)) {
            // Both must hold: the hitbox overlaps the box around the muzzle, and the victim's feet
            // are within 2.4 blocks of the muzzle.
            if (victime.position().distanceTo(museau) > 2.4) continue;
            victime.hurt(damageSources().mobAttack(this), 14.0F);
            if (victime instanceof Player joueur) {
                ScieCarapace.briserParade(joueur, 3);
            }
            double kx = victime.getX() - getX(), kz = victime.getZ() - getZ();
            // knockback pushes opposite the given vector, so passing the morse-minus-victim offset
            // sends the victim away from the morse.
            victime.knockback(0.85, -kx, -kz);
        }
        playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0F, 0.6F);
    }

    private boolean frappeable(LivingEntity cible) {
        // Other walruses are excluded, so neither a strike nor an alarm targets the herd.
        return cible != this && cible.isAlive() && !(cible instanceof Morse) && !protege(cible);
    }

    // ---- Veille : qui approche de la harde ? ----

    private void veiller() {
        // Oublie une menace morte, protégée ou à plus de 24 blocs.
        if (menace != null && (!menace.isAlive() || protege(menace)
                || menace.distanceToSqr(this) > 24.0 * 24.0)) {
            menace = null;
        }

        // Un intrus trop près d'un petit : réveil et charge.
        AABB zone = getBoundingBox().inflate(16.0, 4.0, 16.0);
        // The list includes this walrus itself. Only babies are guarded.
        for (Morse autre : level().getEntitiesOfClass(Morse.class, zone, LivingEntity::isAlive)) {
            if (!autre.estBebe()) continue;
            for (LivingEntity intrus : level().getEntitiesOfClass(LivingEntity.class,
                    autre.getBoundingBox().inflate(3.5), this::frappeable)) {
                // Keeps intruders within 3.5 blocks of the baby's position. The box only narrows
                // the search.
                if (intrus.distanceToSqr(autre) < 3.5 * 3.5) {
                    reveiller(intrus);
                    return;
                }
            }
        }

        // Endormi, un joueur qui court tout près le réveille.
        if (!enSommeil()) return;
        for (Player joueur : level().getEntitiesOfClass(Player.class,
                getBoundingBox().inflate(3.5), p -> p.isAlive() && p.isSprinting() && !protege(p))) {
            if (joueur.distanceToSqr(this) < 3.5 * 3.5) {
                reveiller(joueur);
                return;
            }
        }
    }

    /** Réveille ce morse et ses voisins, et leur désigne la source comme menace si elle peut être frappée. */
    public void reveiller(@Nullable LivingEntity source) {
        entityData.set(SOMMEIL, false);
        veutDormir = false;
        calmeTics = 0;
        // Each walrus adopts the source only if it may strike it, so a creative or spectator
        // player wakes the herd without becoming a threat.
        if (source != null && frappeable(source)) menace = source;
        // voisins reaches 16 blocks horizontally but only 3 vertically.
        for (Morse autre : voisins(16.0)) {
            autre.entityData.set(SOMMEIL, false);
            autre.veutDormir = false;
            if (source != null && autre.frappeable(source)) autre.menace = source;
        }
    }

    // ---- Locomotion ----

    private void capVers(double x, double z, double allure, double yVise) {
        float yawVise = (float) (Mth.atan2(-(x - getX()), z - getZ()) * Mth.RAD_TO_DEG);
        tourner(yawVise);
        float ry = getYRot() * Mth.DEG_TO_RAD;
        // Avance selon son cap actuel (virage limité), vers l'altitude visée dans l'eau ;
        // hors de l'eau, seule la gravité agit sur la verticale.
        double vy = Mth.clamp((yVise - getY()) * 0.12, -0.08, 0.08);
        // Out of water the target height is ignored: zero on the ground, otherwise 0.08 of gravity
        // per tick.
        if (!isInWater()) vy = onGround() ? 0 : getDeltaMovement().y - 0.08;
        // Moves along the heading after the limited turn, not straight at the target, so it curves
        // in. A full reversal takes 45 ticks at 4 degrees per tick.
        setDeltaMovement(-Mth.sin(ry) * allure, vy, Mth.cos(ry) * allure);
        move(MoverType.SELF, getDeltaMovement());
        aBouge = true;
    }

    private void tourner(float yawVise) {
        // Wrapped to -180..180 so it always turns the short way.
        float ecart = Mth.wrapDegrees(yawVise - getYRot());
        setYRot(getYRot() + Mth.clamp(ecart, -VIRAGE_MAX, VIRAGE_MAX));
    }

    // ---- Quête de berge ----

    /**
     * La berge la plus proche dans un rayon de 14 blocs : bloc solide, air au-dessus,
     * au niveau de la surface et avec de l'eau à côté.
     */
    @Nullable
    private BlockPos chercherBerge() {
        BlockPos.MutableBlockPos b = new BlockPos.MutableBlockPos();
        int surface = surfaceLocale();
        BlockPos meilleur = null;
        // Only banks whose top centre is closer than 16 blocks (squared 256) can win. On ties the
        // first one found is kept.
        double mieux = 16.0 * 16.0;

        for (int dx = -12; dx <= 12; dx++) {
            for (int dz = -12; dz <= 12; dz++) {
                // Skips its own column and the four adjacent ones (squared distance below 2), and
                // the corners of the square beyond 14 blocks.
                if (dx * dx + dz * dz < 2 || dx * dx + dz * dz > 14 * 14) continue;
                for (int dy = -1; dy <= 2; dy++) {
                    b.set(getBlockX() + dx, surface + dy, getBlockZ() + dz);
                    if (!estBerge(b, surface)) continue;
                    double d = distanceToSqr(b.getX() + 0.5, b.getY() + 1, b.getZ() + 0.5);
                    if (d < mieux) {
                        mieux = d;
                        meilleur = b.immutable();
                    }
                }
            }
        }
        return meilleur;
    }

    /**
     * Vrai si le bloc est solide, surmonté d'air, à un bloc près du niveau de la surface,
     * et s'il y a de l'eau dans un rayon de 4 blocs.
     */
    private boolean estBerge(BlockPos b, int surface) {
        if (!level().getBlockState(b).isSolid()) return false;
        if (!level().getBlockState(b.above()).isAir()) return false;       // de l'air au-dessus
        int pied = b.getY() + 1;                                           // dessus du bloc près de la surface
        if (pied < surface - 1 || pied > surface + 1) return false;
        // De l'eau à proximité, juste sous la surface.
        BlockPos.MutableBlockPos h = new BlockPos.MutableBlockPos();
        for (int dx = -4; dx <= 4; dx++)
            for (int dz = -4; dz <= 4; dz++) {
                if (dx * dx + dz * dz < 1 || dx * dx + dz * dz > 4 * 4) continue;
                h.set(b.getX() + dx, surface - 1, b.getZ() + dz);
                if (level().getFluidState(h).is(FluidTags.WATER)) return true;
            }
        return false;
    }

    private int surfaceLocale() {
        // Descend depuis 3 blocs au-dessus jusqu'à trouver de l'eau surmontée d'autre chose que de l'eau.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(getBlockX(), Mth.floor(getY()) + 3, getBlockZ());
        // Looks from 3 above the feet down to 4 below for the topmost water block. It returns the
        // y just above it, or the feet block plus one if none is found.
        for (int i = 0; i < 8; i++) {
            if (level().getFluidState(m).is(FluidTags.WATER)
                    && !level().getFluidState(m.above()).is(FluidTags.WATER)) {
                return m.getY() + 1;
            }
            m.move(Direction.DOWN);
        }
        return Mth.floor(getY()) + 1;
    }

    /** Hauteur du dessus du premier bloc solide sous le morse. */
    private double fond() {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(getBlockX(), Mth.floor(getY()), getBlockZ());
        int plancher = level().getMinBuildHeight();
        // Stops at the world's minimum build height if nothing solid is found.
        while (m.getY() > plancher && !level().getBlockState(m).isSolid()) {
            m.move(Direction.DOWN);
        }
        return m.getY() + 1.0;
    }

    @Nullable
    private BlockPos eauProche() {
        BlockPos.MutableBlockPos b = new BlockPos.MutableBlockPos();
        for (int dx = -6; dx <= 6; dx++)
            for (int dz = -6; dz <= 6; dz++) {
                // Only the feet layer is searched, over 13×13 columns. The first match in scan
                // order is returned, which need not be the closest.
                b.set(getBlockX() + dx, Mth.floor(getY()), getBlockZ() + dz);
                if (level().getFluidState(b).is(FluidTags.WATER)) return b.immutable();
            }
        return null;
    }

    /** Position du bout du museau, selon le cap et l'échelle. */
    public Vec3 museau() {
        float ry = getYRot() * Mth.DEG_TO_RAD;
        return position().add(-Mth.sin(ry) * 1.25 * echelle(), 0.55 * echelle(), Mth.cos(ry) * 1.25 * echelle());
    }

    private List<Morse> voisins(double reach) {
        return level().getEntitiesOfClass(Morse.class, getBoundingBox().inflate(reach, 3, reach),
            autre -> autre != this && autre.isAlive());
    }

    /**
     * Vrai pour une entité nulle ou un joueur en créatif ou spectateur : elle n'est jamais prise pour cible.
     */
    public static boolean protege(Entity entity) {
        return entity == null || !EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entity);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean touche = super.hurt(source, amount);
        if (touche && !level().isClientSide) {
            // Réveille la harde ; l'attaquant devient la menace s'il peut être frappé.
            Entity origine = source.getEntity();
            // With no attacker, or one that is not living or cannot be struck, the herd still
            // wakes but gets no threat.
            reveiller(origine instanceof LivingEntity v && frappeable(v) ? v : null);
        }
        return touche;
    }

    /**
     * Tire au sort bébé, sexe et variante de défenses.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData groupData) {
        groupData = super.finalizeSpawn(level, difficulty, reason, groupData);
        // 15% chance of a baby. The tusk variant takes the full int range, negatives included.
        entityData.set(BEBE, level.getRandom().nextFloat() < 0.15F);
        entityData.set(MALE, level.getRandom().nextBoolean());
        entityData.set(DEFENSES, level.getRandom().nextInt());
        refreshDimensions();
        return groupData;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Bebe", estBebe());
        tag.putBoolean("Male", estMale());
        tag.putInt("Defenses", defenses());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(BEBE, tag.getBoolean("Bebe"));
        // Mâle par défaut, défenses tirées au hasard si absentes.
        entityData.set(MALE, tag.contains("Male") ? tag.getBoolean("Male") : true);
        // Only baby, sex and variant are stored. Sleep, strike and standing come back at their
        // defined defaults after load.
        entityData.set(DEFENSES, tag.contains("Defenses") ? tag.getInt("Defenses") : random.nextInt());
        refreshDimensions();
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.POLAR_BEAR_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.POLAR_BEAR_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.POLAR_BEAR_DEATH; }
}
