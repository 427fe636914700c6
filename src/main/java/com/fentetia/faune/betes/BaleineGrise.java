/*
 * Drives a grey whale whose behaviour is decided on the server and only animated on the client. On
 * each server tick, aiStep counts down the cooldowns and drops a threat that has died, become
 * protected or moved beyond 36 blocks. It then calls penser, which picks one of three phases:
 * DIABLE while an adult has a threat, LABOUR while digging the seabed, and otherwise NAGE, a
 * wander with a periodic mist spout. poser writes the phase and step into synced entity data.
 * animerClient reads them back to steer the couche and fouet channels, and travel steers toward
 * capVise and profondeurVisee at a speed chosen by phase. hurt feeds the threat: an adult takes
 * the attacker itself, a young whale alerts nearby adults.
 */
package com.fentetia.faune.betes;

import com.fentetia.faune.butin.ButinGrise;
import com.fentetia.navire.NavireEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Baleine grise.
 *
 * <p><b>Phases :</b> NAGE, LABOUR (fouille du fond : nuage de sable, crevettes avalées, trésors exhumés) et
 * DIABLE (charge la menace et frappe ce qui se trouve devant la tête). Le serveur synchronise la phase et
 * l'étape (0–120) ; les animations sont calculées côté client.
 *
 * <p><b>Selon l'âge :</b> l'<b>adulte</b> fouille le fond, souffle un jet de brume et <b>devient diable</b>
 * s'il est frappé ; le <b>petit</b> frappé <b>alerte les adultes</b> proches.
 */
public class BaleineGrise extends BaleineGeante {

    /**
     * Phase codes stored in the synced PHASE byte and compared by phaseAnimee callers on both
     * sides.
     */
    public static final byte NAGE = 0;
    public static final byte LABOUR = 1;
    public static final byte DIABLE = 2;

    /**
     * PHASE and ETAPE are the only state the client sees; ETAPE is written only through poser,
     * which clamps it to 0–120.
     */
    private static final EntityDataAccessor<Byte> PHASE = SynchedEntityData.defineId(BaleineGrise.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> ETAPE = SynchedEntityData.defineId(BaleineGrise.class, EntityDataSerializers.BYTE);

    /**
     * Five rows of four floats handed with AXE to the superclass constructor.
     */
    private static final float[][] GABARIT = {
            { 3.75f, 2.6f, 2.4f, -0.1f },
            { -3.75f, 2.8f, 2.6f, 0.0f },
            { -5.9f, 1.9f, 1.8f, 0.0f },
            { -7.5f, 1.2f, 1.2f, 0.0f },
            { -9.1f, 3.5f, 0.6f, 0.0f }
    };
    private static final float AXE = 1.6250f;
    /** Vitesse de croisière pour un adulte (abaissée sur le petit). */
    private static final double CROISIERE = 0.17;
    /** Portée de détection du relief devant la baleine (échelle adulte). */
    private static final double TETE = 5.5;
    /** Proportion du rendu du petit. */
    private static final float ECHELLE_PETIT = 0.36f;

    // État serveur.
    private int reposLabour = 240;
    /**
     * Ticks left before the next strike in DIABLE; set to 24 after each hit.
     */
    private int reposDiable;
    /**
     * Counts down to the next spout; when it reaches zero during the wander, jet becomes 40 and
     * souffle restarts at 320–499.
     */
    private int souffle = 200;
    /**
     * Ticks left in the current spout; penser decrements it and clears it whenever an adult
     * chases.
     */
    private int jet;
    /**
     * Ticks until the wander draws a new heading and depth.
     */
    private int prochainCap = 20;
    /**
     * dejaExhume limits the loot drop to one per dig. fondRoche records that rock was met during
     * the dig. penser resets both when LABOUR starts.
     */
    private boolean dejaExhume;
    private boolean fondRoche;
    private float capVise;
    private double profondeurVisee;
    /**
     * Set only by devenirDiable; cleared in aiStep and diable when the target dies, turns
     * protected or, in aiStep, goes beyond 36 blocks.
     */
    @Nullable
    private LivingEntity menace;

    // Animations déclenchées localement (coucher du corps, fouet de la queue).
    private final AnimationNage.Canal couche = new AnimationNage.Canal(0.05f, 0.06f);
    private final AnimationNage.Canal fouet = new AnimationNage.Canal(0.15f, 0.08f);

    public BaleineGrise(final EntityType<? extends BaleineGrise> type, final Level niveau) {
        super(type, niveau, GABARIT, AXE, 9.0f, 0.090f, 0.17f);
        // Placeholders: finalizeSpawn and readAdditionalSaveData set them from the real pose, so a
        // new whale holds its course.
        this.capVise = getYRot();
        this.profondeurVisee = getY();
    }

    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 160.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 1.2)
                .add(Attributes.ATTACK_DAMAGE, 15.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    // ---- Accesseurs ----

    public byte phaseAnimee() {
        return entityData.get(PHASE);
    }

    public int etapeAnimee() {
        // Masking reads the signed byte as 0–255; poser only ever writes 0–120.
        return entityData.get(ETAPE) & 0xFF;
    }

    public float couche(final float partiel) {
        return couche.valeur(partiel);
    }

    public float fouet(final float partiel) {
        return fouet.valeur(partiel);
    }

    public float getAgeScale() {
        return isBaby() ? ECHELLE_PETIT : 1.0f;
    }

    @Override
    protected float echelleCorps() {
        return isBaby() ? ECHELLE_PETIT : 1.0f;
    }

    @Override
    public int getMaxAirSupply() {
        // 3600 ticks, three minutes at 20 ticks per second, before the whale needs air.
        return 3600;
    }

    @Override
    protected void defineSynchedData(final SynchedEntityData.Builder constructeur) {
        super.defineSynchedData(constructeur);
        // A new whale starts swimming at step 0.
        constructeur.define(PHASE, NAGE);
        constructeur.define(ETAPE, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        // Cerveau maison (penser) : pas de goals vanilla.
    }

    @Override
    protected void animerClient() {
        // The body lies down for LABOUR steps 0–91 and eases back up over the last steps before
        // the dig ends at 100.
        couche.vers(phaseAnimee() == LABOUR && etapeAnimee() < 92 ? 1.0f : 0.0f);
        fouet.vers(phaseAnimee() == DIABLE ? 1.0f : 0.0f);
    }

    // ---- IA ----

    @Override
    public void aiStep() {
        // Timers and the brain run only on the server; the client learns the outcome through PHASE
        // and ETAPE.
        if (!level().isClientSide) {
            if (reposLabour > 0) {
                reposLabour--;
            }
            if (reposDiable > 0) {
                reposDiable--;
            }
            if (souffle > 0) {
                souffle--;
            }
            // Distance is compared squared: 36 × 36 = 1296.
            if (menace != null
                    && (!menace.isAlive() || estProtege(menace) || menace.distanceToSqr(this) > 36.0 * 36.0)) {
                menace = null;
                setTarget(null);
            }
            // penser runs under the same nageAutonome gate that travel uses for its own steering.
            if (nageAutonome()) {
                penser();
            }
        }
        super.aiStep();
    }

    @Override
    public void travel(final Vec3 input) {
        if (!nageAutonome()) {
            super.travel(input);
            return;
        }
        // Cruise is 0.17, or 0.136 for a young whale. LABOUR slows to 0.09 with the tightest turn
        // of 0.8, and DIABLE charges at about 0.248 with a turn limit of 4.5.
        double allure = CROISIERE * (isBaby() ? 0.8 : 1.0);
        float virageMax = 2.2f;
        if (phaseAnimee() == LABOUR) {
            allure = 0.09;
            virageMax = 0.8f;
        } else if (phaseAnimee() == DIABLE) {
            allure = 0.2479166666666667;
            virageMax = 4.5f;
        }
        tourner(capVise, virageMax, 0.1f);
        propulser(allure, monteeVers(profondeurVisee, 0.07), 0.08);
    }

    /**
     * Checks run in a fixed order, and each branch that returns skips the rest: chase, leave
     * DIABLE, continue digging, spout, try to start a dig, then wander.
     */
    private void penser() {
        // Seul l'adulte poursuit une menace.
        if (!isBaby() && menace != null) {
            jet = 0;
            if (phaseAnimee() != DIABLE) {
                poser(DIABLE, 0);
            }
            diable();
            return;
        }
        // Reached by a young whale, or by an adult with no threat, still flagged DIABLE; it
        // returns to NAGE at step 0.
        if (phaseAnimee() == DIABLE) {
            poser(NAGE, 0);
        }

        if (phaseAnimee() == LABOUR) {
            labourer();
            return;
        }
        // Jet de brume en cours : remonte vers la surface.
        if (jet > 0) {
            jet--;
            profondeurVisee = bornerProfondeur(level().getSeaLevel(), true);
            // Mist is shown only on even jet values and only once the body axis is within 1.2
            // blocks of sea level, so a spout that starts deep shows fewer hearts.
            if (((jet & 1) == 0) && getY() + axe() > level().getSeaLevel() - 1.2) {
                coeurDeBrume();
            }
            eviterRelief();
            return;
        }
        // Fouiller le fond (adulte) : passe en LABOUR si du sable/gravier/roche est à portée,
        // sinon réessaie plus tard.
        if (!isBaby() && reposLabour <= 0) {
            // fondMeuble returns null when the floor is more than 12 blocks down or is neither
            // loose nor rock. In that case the dig is retried after 200 ticks.
            BlockPos fond = fondMeuble();
            if (fond != null) {
                dejaExhume = false;
                fondRoche = false;
                poser(LABOUR, 0);
                return;
            }
            reposLabour = 200;
        }
        // The pre-decrement fires the draw on the tick the counter reaches zero. The next draw
        // comes 50–109 ticks later, the heading moves up to ±35° from the current yaw, and the
        // depth is 5 to 13 blocks below sea level.
        if (--prochainCap <= 0) {
            prochainCap = 50 + random.nextInt(60);
            capVise = getYRot() + (random.nextFloat() - 0.5f) * 70.0f;
            profondeurVisee = bornerProfondeur(level().getSeaLevel() - 5.0 - random.nextInt(9), false);
        }
        eviterRelief();
        // A spout lasts 40 ticks, and the next one comes 320–499 ticks later.
        if (souffle <= 0) {
            jet = 40;
            souffle = 320 + random.nextInt(180);
        }
    }

    /**
     * Si le relief barre le cap visé, vire vers la trouée libre la plus proche. Vérifié tous les 10 ticks.
     */
    private void eviterRelief() {
        // Adding the entity id spreads whales across different ticks; each whale scans once every
        // 10 ticks.
        if (((tickCount + getId()) % 10) != 0) {
            return;
        }
        // An adult looks 10.5 blocks ahead; a young whale looks 5.5 × 0.36 + 5 ≈ 6.98 blocks
        // ahead.
        double portee = TETE * echelleCorps() + 5.0;
        // capVise is replaced by degager's heading whenever libre returns less than the full
        // portee, with a 0.01 tolerance.
        if (libre(capVise, portee) < portee - 0.01) {
            capVise = degager(capVise, portee);
        }
    }

    private void labourer() {
        // The step advances by one per server tick and lives only in synced data, so a dig lasts
        // 100 ticks.
        int etape = etapeAnimee() + 1;
        // Suit le fond juste au-dessus du sol.
        int fond = level().getHeight(Heightmap.Types.OCEAN_FLOOR, getBlockX(), getBlockZ());
        profondeurVisee = fond + 0.15;
        // The block just below the OCEAN_FLOOR heightmap top is the floor surface itself.
        BlockState sol = level().getBlockState(BlockPos.containing(getX(), fond - 1, getZ()));
        if (estRoche(sol)) {
            fondRoche = true;
        }
        // Toutes les 8 étapes, soulève un nuage de sable et avale les crevettes.
        if (etape % 8 == 0) {
            nuage(6.0);
            avalerCrevettes();
        }
        // Le butin ne tombe qu'une fois, à l'étape 90.
        if (etape == 90 && !dejaExhume) {
            exhumer();
            dejaExhume = true;
        }
        if (etape >= 100) {
            // The next dig can start 900–1499 ticks later.
            reposLabour = 900 + random.nextInt(600);
            profondeurVisee = bornerProfondeur(level().getSeaLevel() - 6.0, false); // Replonge en douceur.
            poser(NAGE, 0);
            return;
        }
        poser(LABOUR, etape);
    }

    private void diable() {
        LivingEntity cible = menace;
        if (cible == null || !cible.isAlive() || estProtege(cible)) {
            menace = null;
            setTarget(null);
            poser(NAGE, 0);
            return;
        }
        double dx = cible.getX() - getX();
        double dz = cible.getZ() - getZ();
        // Yaw follows the (−sin, cos) forward convention. Example: a target at dx = −1, dz = 0
        // gives atan2(1, 0) = 90°.
        capVise = (float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
        profondeurVisee = bornerProfondeur(cible.getY() - axe(), true);
        // Nuage toutes les 6 étapes.
        int etape = Math.min(etapeAnimee() + 1, 80);
        if (etape % 6 == 0) {
            nuage(5.0);
        }
        // Frappe ce qui se trouve devant la tête.
        float cap = getYRot() * Mth.DEG_TO_RAD;
        // The strike point is 4.5 blocks ahead of the body at axis height, and this distance does
        // not vary with size.
        Vec3 front = position().add(-Mth.sin(cap) * 4.5, axe(), Mth.cos(cap) * 4.5);
        // A strike needs the cooldown elapsed and the target's mid-height within 3 blocks of that
        // point (3² = 9).
        if (reposDiable <= 0 && cible.position().add(0.0, cible.getBbHeight() / 2.0, 0.0).distanceToSqr(front) < 9.0) {
            assener(cible);
            heurterEngins();
            reposDiable = 24;
            playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.4f, 0.5f);
        }
        poser(DIABLE, etape);
    }

    /** Frappe la cible et la projette vers le haut. */
    private void assener(final LivingEntity cible) {
        // Protected entities and creative or spectator players take no damage and no knockback.
        if (estProtege(cible)) {
            return;
        }
        if (cible instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
            return;
        }
        cible.hurt(damageSources().mobAttack(this), 15.0f);
        if (cible.isAlive() && !estProtege(cible)) {
            // Horizontal speed drops to 20% and vertical speed is set to 0.9. hurtMarked makes the
            // server send the new velocity to the client.
            cible.setDeltaMovement(cible.getDeltaMovement().x * 0.2, 0.9, cible.getDeltaMovement().z * 0.2);
            cible.hurtMarked = true;
            cible.hasImpulse = true;
        }
    }

    /**
     * Heurte les engins autour : blesse les navires, soulève les bateaux vanilla. Les entités protégées,
     * les parties d'entités et les engins portant un passager protégé sont épargnés.
     */
    private void heurterEngins() {
        // The box extends 4 blocks sideways and 3 vertically around the whale's bounds.
        AABB zone = getBoundingBox().inflate(4.0, 3.0, 4.0);
        for (Entity entite : level().getEntities(this, zone, EntitySelector.NO_CREATIVE_OR_SPECTATOR)) {
            if (estProtege(entite) || entite instanceof PartEntity<?> || passagerProtege(entite)) {
                continue;
            }
            if (entite instanceof NavireEntity navire) {
                navire.hurt(damageSources().mobAttack(this), 15.0f);
            } else if (entite instanceof net.minecraft.world.entity.vehicle.Boat) {
                entite.setDeltaMovement(entite.getDeltaMovement().x, 0.7, entite.getDeltaMovement().z);
                entite.hurtMarked = true;
            }
        }
    }

    private boolean passagerProtege(final Entity entite) {
        for (Entity passenger : entite.getPassengers()) {
            if (estProtege(passenger)) {
                return true;
            }
        }
        return false;
    }

    /** Nuage de vision : cécité/ténèbres/lenteur aux vivants autour, et sable soulevé là où on se tient. */
    private void nuage(final double rayon) {
        // The level is a ServerLevel only on the server, so the client skips the whole effect.
        if (!(level() instanceof ServerLevel serveur)) {
            return;
        }
        // La particule reprend la matière du fond si elle est meuble ou rocheuse.
        BlockState matiere = Blocks.SAND.defaultBlockState();
        int fond = serveur.getHeight(Heightmap.Types.OCEAN_FLOOR, getBlockX(), getBlockZ());
        BlockState sol = serveur.getBlockState(BlockPos.containing(getX(), fond - 1, getZ()));
        if (estMeuble(sol) || estRoche(sol)) {
            matiere = sol;
        }
        serveur.sendParticles(new net.minecraft.core.particles.BlockParticleOption(
                        net.minecraft.core.particles.ParticleTypes.BLOCK, matiere),
                getX(), getY() + 0.8, getZ(), 26, rayon * 0.4, 0.6, rayon * 0.4, 0.05);
        serveur.sendParticles(net.minecraft.core.particles.ParticleTypes.CAMPFIRE_COSY_SMOKE,
                getX(), getY() + 0.5, getZ(), 6, rayon * 0.3, 0.3, rayon * 0.3, 0.01);
        // The filter excludes the whale itself, other grey whales, dead entities and creative or
        // spectator players; protection is checked inside the loop.
        AABB zone = getBoundingBox().inflate(rayon, 3.0, rayon);
        List<LivingEntity> touches = serveur.getEntitiesOfClass(LivingEntity.class, zone,
                entite -> entite != this && entite.isAlive()
                        && !(entite instanceof BaleineGrise)
                        && EntitySelector.NO_CREATIVE_OR_SPECTATOR.test(entite));
        for (LivingEntity vivant : touches) {
            if (estProtege(vivant)) {
                continue;
            }
            if (vivant instanceof Player joueur && (joueur.isCreative() || joueur.isSpectator())) {
                continue;
            }
            // Each effect lasts 80 ticks (4 s) at level I.
            vivant.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0));
            vivant.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 80, 0));
            vivant.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 0));
        }
    }

    private void avalerCrevettes() {
        // Runs with each cloud during a dig and deals 8 damage to every live shrimp within 3
        // blocks sideways and 2 vertically.
        for (Crevette crevette : level().getEntitiesOfClass(Crevette.class,
                getBoundingBox().inflate(3.0, 2.0, 3.0), LivingEntity::isAlive)) {
            crevette.hurt(damageSources().mobAttack(this), 8.0f);
        }
    }

    /** Le fond livre ses trésors, plus des bernacles si la baleine a fouillé de la roche. */
    private void exhumer() {
        if (!(level() instanceof ServerLevel serveur)) {
            return;
        }
        // Between one and three loot items, each scattered up to 1 block off centre and tossed
        // upward at 0.25.
        int nombre = 1 + random.nextInt(3);
        for (int i = 0; i < nombre; i++) {
            net.minecraft.world.entity.item.ItemEntity objet =
                    new net.minecraft.world.entity.item.ItemEntity(serveur,
                            getX() + (random.nextDouble() - 0.5) * 2.0,
                            getY() + 1.0,
                            getZ() + (random.nextDouble() - 0.5) * 2.0,
                            tresor());
            objet.setDeltaMovement((random.nextDouble() - 0.5) * 0.1, 0.25, (random.nextDouble() - 0.5) * 0.1);
            serveur.addFreshEntity(objet);
        }
        if (fondRoche) {
            // One or two barnacles are added when rock was met at any point during this dig.
            spawnAtLocation(new ItemStack(ButinGrise.BERNACLES.get(), 1 + random.nextInt(2)));
        }
        playSound(SoundEvents.SAND_BREAK, 1.2f, 0.6f);
    }

    private ItemStack tresor() {
        // Five equally likely draws; the default branch yields one nautilus shell.
        return switch (random.nextInt(5)) {
            case 0 -> new ItemStack(Items.IRON_NUGGET, 2 + random.nextInt(4));
            case 1 -> new ItemStack(Items.GOLD_NUGGET, 1 + random.nextInt(3));
            case 2 -> new ItemStack(Items.PRISMARINE_SHARD, 1 + random.nextInt(2));
            case 3 -> new ItemStack(Items.CLAY_BALL, 2 + random.nextInt(3));
            default -> new ItemStack(Items.NAUTILUS_SHELL);
        };
    }

    @Nullable
    private BlockPos fondMeuble() {
        int fond = level().getHeight(Heightmap.Types.OCEAN_FLOOR, getBlockX(), getBlockZ());
        // Example: a whale at y 50 over a floor at 36 is 14 blocks up, more than 12, so no dig
        // starts.
        if (getY() - fond > 12.0) { // fond trop loin pour être fouillé
            return null;
        }
        BlockPos pos = BlockPos.containing(getX(), fond - 1, getZ());
        BlockState etat = level().getBlockState(pos);
        return (estMeuble(etat) || estRoche(etat)) ? pos : null;
    }

    /** Matière meuble du fond. */
    private boolean estMeuble(final BlockState etat) {
        return etat.is(Blocks.SAND)
                || etat.is(Blocks.RED_SAND)
                || etat.is(Blocks.GRAVEL)
                || etat.is(Blocks.MUD)
                || etat.is(Blocks.CLAY)
                || etat.is(Blocks.SUSPICIOUS_SAND)
                || etat.is(Blocks.SUSPICIOUS_GRAVEL);
    }

    /** Roche dure du fond. */
    private boolean estRoche(final BlockState etat) {
        return etat.is(Blocks.STONE)
                || etat.is(Blocks.DEEPSLATE)
                || etat.is(Blocks.ANDESITE)
                || etat.is(Blocks.DIORITE)
                || etat.is(Blocks.GRANITE)
                || etat.is(Blocks.SANDSTONE)
                || etat.is(Blocks.COBBLESTONE);
    }

    /**
     * Le cœur de brume : un cœur (x = sin³t) de 18 particules CLOUD dressé au-dessus de la tête,
     * orienté selon le cap.
     */
    private void coeurDeBrume() {
        if (!(level() instanceof ServerLevel serveur)) {
            return;
        }
        float cap = getYRot() * Mth.DEG_TO_RAD;
        Vec3 avant = new Vec3(-Mth.sin(cap), 0.0, Mth.cos(cap));
        Vec3 droite = new Vec3(-avant.z, 0.0, avant.x);
        // The mist origin sits 0.2 above the bounding box top and 1.8 × scale blocks forward.
        Vec3 origine = position().add(0.0, getBbHeight() + 0.2, 0.0).add(avant.scale(1.8 * echelleCorps()));
        for (int i = 0; i < 18; i++) {
            // Eighteen evenly spaced angles trace a heart: width follows sin³t and height a cosine
            // sum divided by 16, both scaled by 0.9. At t = 0 the point is 0.9 × 5 / 16 ≈ 0.28 up.
            double t = (i / 18.0) * Math.PI * 2.0;
            double hx = 0.9 * Math.pow(Math.sin(t), 3.0);
            double hy = 0.9 * (13.0 * Math.cos(t) - 5.0 * Math.cos(2.0 * t) - 2.0 * Math.cos(3.0 * t) - Math.cos(4.0 * t)) / 16.0;
            Vec3 p = origine.add(droite.scale(hx)).add(0.0, hy + 0.9, 0.0);
            serveur.sendParticles(net.minecraft.core.particles.ParticleTypes.CLOUD, p.x, p.y, p.z, 1, 0.03, 0.03, 0.03, 0.0);
        }
        // The sound plays only if the spout reaches the surface by jet 36.
        if (jet == 36) { // début du jet
            playSound(SoundEvents.PLAYER_SPLASH_HIGH_SPEED, 1.1f, 0.8f);
        }
    }

    private void poser(final byte phase, final int etape) {
        entityData.set(PHASE, phase);
        entityData.set(ETAPE, (byte) Mth.clamp(etape, 0, 120));
    }

    /** Passe diable : fixe l'agresseur comme cible. */
    private void devenirDiable(final LivingEntity agresseur) {
        // A protected attacker or another grey whale never becomes a threat.
        if (estProtege(agresseur) || agresseur instanceof BaleineGrise) {
            return;
        }
        menace = agresseur;
        setTarget(agresseur);
    }

    /** Le petit frappé alerte les adultes dans un rayon de 32 blocs. */
    private void alerterAdultes(final LivingEntity agresseur) {
        // The attacker must be within 6 blocks (6² = 36). Adults are then searched in a box 32
        // blocks sideways and 12 vertically.
        if (estProtege(agresseur) || agresseur.distanceToSqr(this) > 36.0) {
            return; // seul l'agresseur tout proche compte
        }
        for (BaleineGrise adulte : level().getEntitiesOfClass(BaleineGrise.class,
                getBoundingBox().inflate(32.0, 12.0, 32.0),
                autre -> autre != this && autre.isAlive() && !autre.isBaby())) {
            adulte.devenirDiable(agresseur);
        }
    }

    @Override
    public boolean hurt(final DamageSource source, final float amount) {
        boolean touche = super.hurt(source, amount);
        // Reacts only when the damage landed and came from a living, unprotected entity.
        if (touche && source.getEntity() instanceof LivingEntity vivant && !estProtege(vivant)) {
            if (isBaby()) {
                alerterAdultes(vivant);
            } else {
                devenirDiable(vivant);
            }
        }
        return touche;
    }

    @Override
    public SpawnGroupData finalizeSpawn(final ServerLevelAccessor niveau, final DifficultyInstance difficulte,
                                        final MobSpawnType raison, @Nullable final SpawnGroupData donnees) {
        SpawnGroupData resultat = super.finalizeSpawn(niveau, difficulte, raison, donnees);
        // The spawn heading is random in 0–360°, and the target depth starts at the spawn height.
        this.capVise = niveau.getRandom().nextFloat() * 360.0f;
        setYRot(this.capVise);
        this.profondeurVisee = getY();
        return resultat;
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the dig cooldown is saved. Phase, threat and the other timers reset to their field
        // defaults on reload.
        tag.putInt("ReposLabour", reposLabour);
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A save without the key falls back to 240, the same value a new whale starts with.
        this.reposLabour = tag.contains("ReposLabour") ? tag.getInt("ReposLabour") : 240;
        this.capVise = getYRot();
        this.profondeurVisee = getY();
        // Recomputes the size so a reloaded young whale keeps its smaller dimensions.
        refreshDimensions();
    }
}
