/*
 * Drives a large swimming mob from server-side tick logic. aiStep counts down the cooldowns, drops
 * a stale attacker and calls penser. penser picks one behaviour per tick: charging an attacker,
 * the ice-ramming sequence, a surface blow, or cruising with terrain avoidance and filter-feeding.
 * Those helpers steer only by setting a target heading (capVise) and a target depth
 * (profondeurVisee), plus a synchronized phase and step. travel then turns and propels toward
 * those targets at speeds chosen by phase, while the client eases three animation channels from
 * the synced values.
 */
package com.fentetia.faune.betes;

import com.fentetia.navire.NavireEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * La Baleine boréale : une baleine géante à nage autonome.
 *
 * <p>Gestes (phase synchronisée vers le client) :</p>
 * <ul>
 *   <li><b>NAGE</b> — croisière, changements de cap et de profondeur, jets d’eau en V.</li>
 *   <li><b>BELIER</b> — elle s’élève sous la glace, la frappe et ouvre une brèche ;
 *       un chenal plus long est ouvert si un bateau est proche.</li>
 *   <li><b>CHARGE</b> — quand on la blesse, elle fonce sur l’agresseur.</li>
 * </ul>
 *
 * <p>Elle filtre aussi en eau froide lorsque des crevettes sont proches.</p>
 */
public class BaleineBoreale extends BaleineGeante {

    // ── Phases synchronisées ──
    public static final byte NAGE = 0;
    public static final byte BELIER = 1;
    public static final byte CHARGE = 2;

    /**
     * Current behaviour phase (NAGE, BELIER or CHARGE), written only through poser on the server
     * and read by travel, penser and animerClient.
     */
    private static final EntityDataAccessor<Byte> PHASE =
            SynchedEntityData.defineId(BaleineBoreale.class, EntityDataSerializers.BYTE);
    /**
     * Tick counter within the current phase, stored as a signed byte; poser clamps it to 0..120
     * and etapeAnimee masks with 0xFF to read it back unsigned.
     */
    private static final EntityDataAccessor<Byte> ETAPE =
            SynchedEntityData.defineId(BaleineBoreale.class, EntityDataSerializers.BYTE);
    /**
     * 1 while feeding in cold water near shrimp, otherwise 0; it only drives the client filtre
     * channel.
     */
    private static final EntityDataAccessor<Byte> FILTRE =
            SynchedEntityData.defineId(BaleineBoreale.class, EntityDataSerializers.BYTE);

    /** Gabarit du corps : segments le long de l'axe, de l'avant vers l'arrière. */
    private static final float[][] GABARIT = {
            {5.25f, 4.4f, 4.4f, 0.3f},    // corps
            {-4.5f, 3.8f, 3.2f, 0.0f},
            {-6.25f, 2.4f, 2.0f, 0.0f},   // pédoncule
            {-7.5f, 1.4f, 1.3f, 0.0f},
            {-8.6f, 6.0f, 0.7f, 0.0f},    // nageoire caudale
    };
    /** Hauteur de l'axe du corps au-dessus de la position. */
    private static final float AXE = 2.075F;
    public static final float FACTEUR_VEAU = 0.28F;

    /**
     * Base propulsion speed, passed to the superclass constructor and used by travel as the
     * default allure outside CHARGE and BELIER.
     */
    private static final double CROISIERE = 0.13;
    private static final double TETE = 7.75;          // distance du centre au museau

    // ── IA ──
    private int reposBelier = 200;
    private int souffle = 220;          // ≤ 0 → jet d'exhalaison
    private int jet;                    // > 0 → exhale en V
    /**
     * Ticks left before another head-butt may land; set to 24 after each hit in charger and
     * counted down in aiStep.
     */
    private int reposCharge;
    /**
     * Ticks until cruising picks a new random heading and depth; it is pre-decremented in penser,
     * so a new whale first re-plans after 20 cruising ticks.
     */
    private int prochainCap = 20;
    /**
     * Lets one ramming sequence break the ice only once; it is reset each time a new BELIER phase
     * starts.
     */
    private boolean trouOuvert;

    /**
     * Target yaw that travel turns toward; it is rebuilt from the current yaw on construction and
     * load, not persisted.
     */
    private float capVise;
    /**
     * Target Y fed to monteeVers in travel; during BELIER travel ignores it in favour of fixed
     * climb rates.
     */
    private double profondeurVisee;

    /**
     * Last living attacker recorded by hurt; while non-null, penser stays in CHARGE every tick
     * until aiStep or charger clears it.
     */
    @Nullable
    private LivingEntity menace;

    // ── Animation client ──
    private final AnimationNage.Canal belier = new AnimationNage.Canal(0.07F, 0.09F);
    private final AnimationNage.Canal frappe = new AnimationNage.Canal(0.35F, 0.15F);
    private final AnimationNage.Canal filtre = new AnimationNage.Canal(0.04F, 0.04F);

    @Override
    protected float facteurVeau() {
        return FACTEUR_VEAU;
    }

    /**
     * Targets start at the current yaw and Y, so a fresh whale holds course and depth until its
     * first re-plan.
     */
    public BaleineBoreale(EntityType<? extends BaleineBoreale> type, Level level) {
        super(type, level, GABARIT, AXE, 11.0F, 0.055f, (float) CROISIERE);
        this.capVise = getYRot();
        this.profondeurVisee = getY();
    }

    /**
     * FOLLOW_RANGE 40 equals the 40-block distance (1600 squared) at which aiStep forgets the
     * attacker.
     */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.MOVEMENT_SPEED, 0.95)
                .add(Attributes.ATTACK_DAMAGE, 18.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    // ── Accesseurs animation ────────────────────────────────────────────
    public byte phaseAnimee() {
        return entityData.get(PHASE);
    }

    public int etapeAnimee() {
        return entityData.get(ETAPE) & 0xFF;
    }

    public float belier(float par) {
        return belier.valeur(par);
    }

    public float frappe(float par) {
        return frappe.valeur(par);
    }

    public float filtre(float par) {
        return filtre.valeur(par);
    }

    @Override
    public int getMaxAirSupply() {
        // 7200 ticks is six minutes of air at 20 ticks per second.
        return 7200;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PHASE, NAGE);
        builder.define(ETAPE, (byte) 0);
        builder.define(FILTRE, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        // IA custom intégralement dans penser().
    }

    // ── Client ──────────────────────────────────────────────────────────

    @Override
    protected void animerClient() {
        boolean auBelier = phaseAnimee() == BELIER;
        int etape = etapeAnimee();
        // The ramming pose holds for steps 0 to 27, then eases out while the server keeps counting
        // to 36 before returning to NAGE.
        belier.vers(auBelier && etape < 28 ? 1f : 0f);
        // Le craquement coïncide avec l'impact (trou ouvert vers l'étape 22).
        frappe.vers(auBelier && etape >= 16 && etape < 22 ? 1f : 0f);
        filtre.vers(entityData.get(FILTRE) != 0 ? 1f : 0f);
    }

    // ── Logique serveur ─────────────────────────────────────────────────

    @Override
    public void aiStep() {
        // Cooldowns and the attacker check run only on the server; the client sees behaviour only
        // through synced data.
        if (!level().isClientSide) {
            if (reposBelier > 0) reposBelier--;
            if (reposCharge > 0) reposCharge--;
            if (souffle > 0) souffle--;

            // 1600 is 40 squared, so the attacker is dropped once it is dead, protected or farther
            // than 40 blocks.
            if (menace != null
                    && (!menace.isAlive() || estProtege(menace) || menace.distanceToSqr(this) > 1600)) {
                menace = null;
                setTarget(null);
            }

            // When nageAutonome is false, penser is skipped and phase and targets keep their
            // values, while travel hands movement to super.travel.
            if (nageAutonome()) {
                penser();
            }
        }
        super.aiStep();
    }

    @Override
    public void travel(Vec3 demande) {
        if (!nageAutonome()) {
            super.travel(demande);
            return;
        }
        double allure = CROISIERE;
        double montee = monteeVers(profondeurVisee, 0.05);
        float virageMax = 1.4f;

        // Example: CHARGE uses allure 0.30 with turn limit 3.2 against cruising 0.13 with 1.4, so
        // it is over twice as fast and turns more sharply.
        if (phaseAnimee() == CHARGE) {
            allure = 0.30;
            virageMax = 3.2f;
        } else if (phaseAnimee() == BELIER) {
            // The whale nearly stops so the climb dominates; montee is fixed at a 0.16 rise for
            // steps below 20, then a 0.04 sink.
            allure = 0.05;
            // Monte le rostre, puis plonge.
            montee = etapeAnimee() < 20 ? 0.16 : -0.04;
        }

        // The last arguments of tourner and propulser are the same for every phase; only heading,
        // speed, climb and turn limit vary.
        tourner(capVise, virageMax, 0.07f);
        propulser(allure, montee, 0.06);
    }

    /**
     * Priority order is attacker, ramming, an ongoing blow, starting a new ram or blow, then
     * cruising; each earlier branch returns, so later ones never run that tick.
     */
    private void penser() {
        // L'agresseur prime : la charge.
        if (menace != null) {
            // Clearing jet cancels any blow in progress, so it does not resume when the charge
            // ends.
            jet = 0;
            if (phaseAnimee() != CHARGE) poser(CHARGE, 0);
            charger();
            return;
        }
        // A charge whose attacker is gone falls back to NAGE at step 0 before the normal branches
        // run.
        if (phaseAnimee() == CHARGE) poser(NAGE, 0);

        byte phase = phaseAnimee();
        if (phase == BELIER) {
            belier();
            return;
        }
        // While jet counts down, the whale holds at sea level and skips both new rams and cruising
        // re-plans.
        if (jet > 0) {
            jet--;
            // Pendant le jet, elle reste à la surface.
            profondeurVisee = bornerProfondeur(level().getSeaLevel(), true);
            // Bursts fire only on even jet values, and only while the body axis is above 1.5
            // blocks below sea level; for example jet 50 gives at most 25 bursts, at 48 down to 0.
            if ((jet & 1) == 0 && getY() + AXE > level().getSeaLevel() - 1.5) jetsEnV();
            eviterRelief();
            return;
        }

        // A value of 0 or more means ice was found within 12 blocks above the crown point.
        boolean glace = hauteurGlace() >= 0;
        // Both behaviours share reposBelier: a ram needs only the cooldown plus ice overhead,
        // while a blow also needs souffle at zero. Either one resets reposBelier to 800..1199
        // ticks and souffle to 400..599.
        if (reposBelier <= 0 && (glace || souffle <= 0)) {
            if (glace) {
                // Reset here so fracasser can fire once in the new sequence.
                trouOuvert = false;
                poser(BELIER, 0);
            } else {
                jet = 50;   // pas de glace : une exhalation spectaculaire
            }
            reposBelier = 800 + random.nextInt(400);
            souffle = 400 + random.nextInt(200);
            return;
        }

        // Croisière.
        if (--prochainCap <= 0) {
            prochainCap = 70 + random.nextInt(80);
            // The new heading lies within 25 degrees either side of the current yaw; the depth
            // goal is 8 to 17 blocks below sea level before bornerProfondeur.
            capVise = getYRot() + (random.nextFloat() - 0.5f) * 50f;
            profondeurVisee = bornerProfondeur(
                    level().getSeaLevel() - 8 - random.nextInt(10), false);
        }
        // Relief avoidance runs here and during blows, but not during rams or charges.
        eviterRelief();

        // Elle filtre en eau froide quand des crevettes sont proches.
        boolean crustaces = !level().getEntitiesOfClass(Crevette.class,
                getBoundingBox().inflate(18, 8, 18), Entity::isAlive).isEmpty();
        // FILTRE is rewritten only on cruising ticks, so it keeps its last value through blows,
        // rams and charges.
        entityData.set(FILTRE, (byte) (eauFroide() && crustaces ? 1 : 0));
    }

    /** Regarde si le cap mène dans un relief proche ; si oui, choisit un autre cap. Cadence basse. */
    private void eviterRelief() {
        if ((tickCount + getId()) % 10 != 0) return;   // ~2x/s décalé par entité
        double portee = TETE + 6.0;
        // portee is 7.75 + 6 = 13.75; capVise is replaced by degager only when libre returns less
        // than that.
        if (libre(capVise, portee) < portee - 0.01) {
            capVise = degager(capVise, portee);
        }
    }

    /** Bélier : se dresse, monte jusqu'au contact, brise la glace, replonge. */
    private void belier() {
        // The step is incremented locally and stored only by poser at the end, so next tick reads
        // this tick's value.
        int etape = etapeAnimee() + 1;

        // Impact quand le sommet du corps arrive près de la glace, ou au plus tard après l'étape 22.
        if (!trouOuvert
                && (etape > 22
                || (etape >= 16 && hauteurGlace() >= 0
                && hauteurGlace() - (getY() + getBbHeight()) < 2.5))) {
            fracasser();
            trouOuvert = true;
            // jet is not decremented while the phase is BELIER, so this blow plays only after the
            // sequence returns to NAGE.
            jet = 40;   // elle souffle après l'impact
        }

        if (etape > 36) {           // ~1.8 s : plonge et reprend la croisière
            profondeurVisee = bornerProfondeur(level().getSeaLevel() - 8, false);
            poser(NAGE, 0);
            return;
        }
        // Steps 1 to 36 are stored; reaching step 37 switches to NAGE instead.
        poser(BELIER, etape);
    }

    /** Point au sommet du corps, juste devant elle (la « couronne » qui touche la glace). */
    private BlockPos couronne() {
        // The forward direction is (-sin yaw, cos yaw) in x and z, the same convention used for
        // every forward offset in this class.
        float cap = getYRot() * Mth.DEG_TO_RAD;
        double avance = TETE - 4.75;   // 3 blocs devant le centre
        return BlockPos.containing(
                getX() - Mth.sin(cap) * avance,
                getY() + getBbHeight(),
                getZ() + Mth.cos(cap) * avance);
    }

    /** Casse la glace en une brèche autour de sa couronne et projette ce qui se tient dessus. */
    private void fracasser() {
        // Returns early on the client or when no ice lies above the crown, so a late impact
        // without ice does nothing here.
        if (!(level() instanceof ServerLevel serveur)) return;
        int gy = hauteurGlace();
        if (gy < 0) return;
        BlockPos c = couronne();
        int cx = c.getX();
        int cz = c.getZ();

        // 1) Projette en l'air ce qui se tient sur la glace à l'impact.
        AABB impact = new AABB(cx - 2, gy, cz - 2, cx + 2, gy + 3, cz + 2);
        List<Entity> dessus = serveur.getEntities(this, impact,
                EntitySelector.NO_CREATIVE_OR_SPECTATOR);
        for (Entity entite : dessus) {
            if (estProtege(entite) || entite instanceof PartEntity<?>
                    || entite instanceof BaleineBoreale
                    || (entite instanceof Player joueur
                            && (joueur.isCreative() || joueur.isSpectator()))) {
                continue;
            }
            // Only vertical velocity is overwritten, with 0.8 upward; hurtMarked makes the server
            // send the new velocity to clients.
            entite.setDeltaMovement(entite.getDeltaMovement().x, 0.8, entite.getDeltaMovement().z);
            entite.hurtMarked = true;
            entite.hasImpulse = true;
            if (entite instanceof LivingEntity vivant && !estProtege(vivant)) {
                // 8 freeze damage plus at least 140 frozen ticks, without shortening a longer
                // freeze already in place.
                vivant.hurt(damageSources().freeze(), 8f);
                vivant.setTicksFrozen(Math.max(vivant.getTicksFrozen(), 140));
            }
        }

        // 2) Brèche dans la banquise.
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        // dx and dz run from -2 to 1, so the breach is 4 by 4 blocks, shifted toward negative X
        // and Z from the crown, and two layers deep.
        for (int dx = -2; dx <= 1; dx++) {
            for (int dz = -2; dz <= 1; dz++) {
                for (int dy = 0; dy <= 1; dy++) {
                    casserGlace(serveur, curseur.set(cx + dx, gy + dy, cz + dz));
                }
            }
        }

        // 3) Si un bateau est proche, ouvre un chenal le long de son cap.
        boolean bateauPres = !serveur.getEntitiesOfClass(Boat.class,
                getBoundingBox().inflate(14, 8, 14), Entity::isAlive).isEmpty()
                || !serveur.getEntitiesOfClass(NavireEntity.class,
                getBoundingBox().inflate(18, 8, 18), Entity::isAlive).isEmpty();
        // Example: at yaw 0 the forward vector is (0, 1), so the channel runs from 6 blocks behind
        // to 10 ahead of the crown, 5 wide, at the ice layer only.
        if (bateauPres) {
            float cap = getYRot() * Mth.DEG_TO_RAD;
            double ax = -Mth.sin(cap);
            double az = Mth.cos(cap);
            for (int i = -6; i <= 10; i++) {
                for (int large = -2; large <= 2; large++) {
                    // Rotates (i, large) into world x and z; overlapping cells are harmless,
                    // because a broken cell is no longer ice or snow and is skipped.
                    int px = cx + Mth.floor(ax * i - az * large);
                    int pz = cz + Mth.floor(az * i + ax * large);
                    casserGlace(serveur, curseur.set(px, gy, pz));
                }
            }
        }

        playSound(SoundEvents.GLASS_BREAK, 2.4f, 0.4f);
        playSound(SoundEvents.ZOMBIE_BREAK_WOODEN_DOOR, 1.2f, 0.5f);
    }

    /** Détruit un bloc de glace / neige : eau s'il repose sur l'eau ou la glace sous le niveau de la mer, sinon air. */
    private void casserGlace(ServerLevel serveur, BlockPos pos) {
        BlockState etat = serveur.getBlockState(pos);
        // Only ice-tagged blocks, snow blocks and snow layers are changed; anything else returns
        // before any edit or particle.
        if (!etat.is(BlockTags.ICE) && !etat.is(Blocks.SNOW_BLOCK)
                && !etat.is(Blocks.SNOW)) {
            return;
        }
        boolean eauDessous = serveur.getFluidState(pos.below()).is(FluidTags.WATER)
                || serveur.getBlockState(pos.below()).is(BlockTags.ICE);
        // Example: ice over water at sea level becomes water, while the same ice above sea level
        // or resting on stone becomes air. Flag 3 updates neighbours and notifies clients.
        serveur.setBlock(pos, eauDessous && pos.getY() <= serveur.getSeaLevel()
                ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        serveur.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        Blocks.ICE.defaultBlockState()),
                pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5,
                10, 0.35, 0.3, 0.35, 0.08);
    }

    /** Y du bloc de glace au-dessus de sa couronne, -1 s'il n'y en a pas. */
    private int hauteurGlace() {
        BlockPos c = couronne();
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        // Scans the crown column up to 12 blocks above the top of the body, and returns -1 at the
        // first unloaded position instead of reading it.
        for (int dy = 0; dy <= 12; dy++) {
            curseur.set(c.getX(), c.getY() + dy, c.getZ());
            if (!level().isLoaded(curseur)) return -1;
            if (level().getBlockState(curseur).is(BlockTags.ICE)) return curseur.getY();
        }
        return -1;
    }

    // ── Charge ──────────────────────────────────────────────────────────

    private void charger() {
        // Repeats the validity test of aiStep; on failure the grudge is cleared and the whale
        // returns to NAGE.
        LivingEntity cible = menace;
        if (cible == null || !cible.isAlive() || estProtege(cible)) {
            menace = null;
            setTarget(null);
            poser(NAGE, 0);
            return;
        }
        // Cap et profondeur vers l'agresseur.
        double dx = cible.getX() - getX();
        double dz = cible.getZ() - getZ();
        // atan2(-dx, dz) inverts the (-sin, cos) facing; for example a target due +X (dx 1, dz 0)
        // gives -90 degrees.
        capVise = (float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
        // Aims the body axis at the target's feet height.
        profondeurVisee = bornerProfondeur(cible.getY() - AXE, true);

        // Contact : coup de tête devant elle.
        float cap = getYRot() * Mth.DEG_TO_RAD;
        // Contact point 6.25 blocks ahead of centre at axis height; the target is struck when its
        // mid-height lies within sqrt(10), about 3.16 blocks, of it.
        Vec3 front = this.position().add(-Mth.sin(cap) * 6.25, AXE, Mth.cos(cap) * 6.25);
        if (reposCharge <= 0
                && cible.position().add(0, cible.getBbHeight() / 2.0, 0).distanceToSqr(front) < 10) {
            cible.hurt(damageSources().mobAttack(this), 18f);
            if (cible.isAlive() && !estProtege(cible)) {
                Vec3 loin = cible.position().subtract(this.position());
                if (loin.lengthSqr() > 0.0001) {
                    cible.setDeltaMovement(loin.normalize().scale(1.4).add(0, 0.35, 0));
                    cible.hurtMarked = true;
                }
                cible.setTicksFrozen(Math.max(cible.getTicksFrozen(), 100));
            }
            // Leaves 24 ticks between hits while contact continues.
            reposCharge = 24;
            playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.6f, 0.4f);
        }
        // The step saturates at 80 however long the charge lasts.
        poser(CHARGE, Math.min(etapeAnimee() + 1, 80));
    }

    // ── Jets en V ───────────────────────────────────────────────────────

    private void jetsEnV() {
        if (!(level() instanceof ServerLevel serveur)) return;
        float cap = getYRot() * Mth.DEG_TO_RAD;
        Vec3 avant = new Vec3(-Mth.sin(cap), 0, Mth.cos(cap));
        // gauche is avant turned a quarter turn in the horizontal plane; the two columns start
        // 0.35 to either side and lean outward by 0.55 per unit of rise, forming the V.
        Vec3 gauche = new Vec3(avant.z, 0, -avant.x);
        // The spout origin is 3.2 blocks forward and 0.4 above the top of the body.
        Vec3 origine = position().add(0, getBbHeight() + 0.4, 0).add(avant.scale(3.2));
        colonne(serveur, origine.add(gauche.scale(0.35)), gauche.scale(0.55).add(0, 1, 0).normalize());
        colonne(serveur, origine.add(gauche.scale(-0.35)), gauche.scale(-0.55).add(0, 1, 0).normalize());
        // Bursts come only on even jet values, so the sound plays at most once per blow, when jet
        // reaches 30.
        if (jet == 30) playSound(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 1.6f, 0.55f);
    }

    /**
     * Seven points spaced 0.6 along the unit direction, so each column reaches 3.6 blocks from its
     * origin.
     */
    private void colonne(ServerLevel serveur, Vec3 origine, Vec3 jet) {
        for (int i = 0; i < 7; i++) {
            Vec3 point = origine.add(jet.scale(i * 0.6));
            serveur.sendParticles(ParticleTypes.CLOUD, point.x, point.y, point.z,
                    2, 0.1, 0.08, 0.1, 0.01);
            serveur.sendParticles(ParticleTypes.SPLASH, point.x, point.y, point.z,
                    2, 0.12, 0.05, 0.12, 0.02);
        }
    }

    /** Eau froide à sa position : biome glacé/froid/karmanien. */
    private boolean eauFroide() {
        // Only the path of the biome key is matched, so any biome from any namespace whose path
        // contains one of these words counts as cold.
        String biome = level().getBiome(blockPosition()).unwrapKey()
                .map(k -> k.location().getPath()).orElse("");
        return biome.contains("frozen") || biome.contains("cold")
                || biome.contains("karman") || biome.contains("ice");
    }

    /**
     * Single writer for PHASE and ETAPE; clamping to 0..120 keeps the step inside the range that
     * etapeAnimee reads back unsigned.
     */
    private void poser(byte phase, int etape) {
        entityData.set(PHASE, phase);
        entityData.set(ETAPE, (byte) Mth.clamp(etape, 0, 120));
    }

    // ── Mémoire de la rancune ───────────────────────────────────────────

    @Override
    public boolean hurt(DamageSource source, float montant) {
        // Only damage that landed and came from a living, unprotected, non-whale entity sets the
        // grudge; a later attacker replaces the earlier one.
        boolean touche = super.hurt(source, montant);
        if (touche && source.getEntity() instanceof LivingEntity vivant
                && !estProtege(vivant) && !(vivant instanceof BaleineBoreale)) {
            menace = vivant;
            setTarget(vivant);
        }
        return touche;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulte,
                                        MobSpawnType type, @Nullable SpawnGroupData data) {
        data = super.finalizeSpawn(level, difficulte, type, data);
        // A random heading from 0 to 360 is applied to the yaw at once, and the depth goal is set
        // to the spawn height.
        capVise = level.getRandom().nextFloat() * 360f;
        setYRot(capVise);
        profondeurVisee = getY();
        return data;
    }

    // ── NBT ─────────────────────────────────────────────────────────────

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only the two cooldowns are written here; phase, step, jet, the attacker and the targets
        // are not.
        super.addAdditionalSaveData(tag);
        tag.putInt("ReposBelier", reposBelier);
        tag.putInt("Souffle", souffle);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys fall back to the field defaults of 200 and 220.
        reposBelier = tag.contains("ReposBelier") ? tag.getInt("ReposBelier") : 200;
        souffle = tag.contains("Souffle") ? tag.getInt("Souffle") : 220;
        // Targets are rebuilt from the loaded yaw and Y, so the whale resumes its current course
        // and depth.
        capVise = getYRot();
        profondeurVisee = getY();
    }
}
