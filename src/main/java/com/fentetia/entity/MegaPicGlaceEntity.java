/*
 * Spawns a giant ice spike anchored to one face of a block, given by the synced anchor face, whose
 * server behaviour depends on that face and its age in ticks. For the first 10 ticks it hits each
 * living entity inside it once. After that, a floor spike impales entities that fall onto it and
 * detonates at tick 400, a ceiling spike drops at tick 10, and a wall spike tilts from tick 210
 * and drops at tick 220. A falling spike crushes what lies below, with damage growing with the
 * height fallen, and detonates on landing. All damage passes through infligerDegatsEtXp.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Pic de glace géant : surgit du sol, d'un mur ou du plafond, blesse au contact
 * pendant son émergence, empale les ennemis qui tombent dessus et peut chuter
 * pour écraser les ennemis en dessous.
 */
public class MegaPicGlaceEntity extends Entity {

    // --- Réglages rendu ---
    public static final float ECHELLE_RENDU = 1.1F;
    /** Ancrage sol. */
    public static final float ANCRAGE_SOL_BLOCS = 0F;
    /** Mur/plafond : retrait dans le mur (~9 px). */
    public static final float ANCRAGE_MUR_PLAFOND_BLOCS = 0.5625F;
    /** Ajustement au sol (~10 px). */
    public static final float AJUSTEMENT_SOL_BLOCS = 0.625F;
    /** Ajustement contre le mur (~10 px). */
    public static final float AJUSTEMENT_MUR_BLOCS = 0.625F;

    /**
     * Emergence covers ticks 1 to 10; wall spikes tilt during ticks 210–219 and start falling at
     * 220 (210 + 10).
     */
    public static final int DUREE_EMERGENCE_TICKS = 10;
    public static final int TICK_DEBUT_BASCULE_MUR = 210; // 10,5 s
    public static final int DUREE_BASCULE_TICKS = 10;
    public static final int TICK_DEBUT_CHUTE_MUR = TICK_DEBUT_BASCULE_MUR + DUREE_BASCULE_TICKS; // 11 s
    /**
     * Lifetime is checked only for floor spikes that are not falling; wall and ceiling spikes end
     * when their fall lands.
     */
    public static final int DUREE_VIE_TICKS = 400; // 20 s

    /**
     * Fixed fall speed in blocks per tick; tick restores the motion to this value after every
     * move.
     */
    private static final double VITESSE_CHUTE = 0.8D;

    /** Entités déjà frappées (évite les frappes multiples sur une même cible). */
    private final Set<UUID> entitesFrappees = new HashSet<>();
    /** Y au départ de la chute (pour le calcul des dégâts de gravité). */
    private double yDepartChute = 0D;

    /**
     * Caster's UUID, saved with the entity; without it, damage is not scaled and no XP is granted.
     */
    private UUID proprietaireId;

    // --- Données synchronisées ---
    private static final EntityDataAccessor<Integer> DATA_ANCRAGE_FACE =
            SynchedEntityData.defineId(MegaPicGlaceEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_YAW_VISUEL =
            SynchedEntityData.defineId(MegaPicGlaceEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> DATA_CHUTE =
            SynchedEntityData.defineId(MegaPicGlaceEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Tilt angle in degrees, from 0 to 90; at 90 the hitbox hangs below the position, as it does
     * for a falling spike.
     */
    private static final EntityDataAccessor<Float> DATA_ROTATION_CHUTE =
            SynchedEntityData.defineId(MegaPicGlaceEntity.class, EntityDataSerializers.FLOAT);

    public MegaPicGlaceEntity(EntityType<? extends MegaPicGlaceEntity> type, Level level) {
        super(type, level);
        // Starts as a fixed, non-colliding spike; demarrerChute and the save loader turn physics
        // and gravity back on for a falling spike.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Base damage before the fall or impalement multiplier and the caster adjustment; this value,
     * the XP amounts and the element are protected, so a subclass can change them.
     */
    protected float getDegatsBase() {
        return 20f;
    }

    protected double getXpHit() {
        return 40.0D;
    }

    protected double getXpKill() {
        return 80.0D;
    }

    /** Élément qui reçoit l'XP des coups portés. */
    protected String getElementXp() {
        return "eau";
    }

    // --- Cycle de vie ---

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults: floor anchor, no yaw, not falling, no tilt.
        builder.define(DATA_ANCRAGE_FACE, Direction.UP.get3DDataValue());
        builder.define(DATA_YAW_VISUEL, 0F);
        builder.define(DATA_CHUTE, false);
        builder.define(DATA_ROTATION_CHUTE, 0F);
    }

    /**
     * The face is stored as its 3D data index so clients can read it for the hitbox and rendering.
     */
    public void setAncrageFace(Direction face) {
        this.entityData.set(DATA_ANCRAGE_FACE, face.get3DDataValue());
    }

    public Direction getAncrageFace() {
        return Direction.from3DDataValue(this.entityData.get(DATA_ANCRAGE_FACE));
    }

    public void setYawVisuel(float yaw) {
        this.entityData.set(DATA_YAW_VISUEL, yaw);
    }

    public float getYawVisuel() {
        return this.entityData.get(DATA_YAW_VISUEL);
    }

    public boolean isChuting() {
        return this.entityData.get(DATA_CHUTE);
    }

    public void setChuting(boolean chute) {
        this.entityData.set(DATA_CHUTE, chute);
    }

    public float getRotationChute() {
        return this.entityData.get(DATA_ROTATION_CHUTE);
    }

    public void setRotationChute(float rotation) {
        this.entityData.set(DATA_ROTATION_CHUTE, rotation);
    }

    public void setProprietaireId(UUID id) {
        this.proprietaireId = id;
    }

    public UUID getProprietaireId() {
        return this.proprietaireId;
    }

    // --- Tick principal ---

    @Override
    public void tick() {
        // On the first tick each side plays its own burst: the client adds particles locally, and
        // the server broadcasts the sound.
        if (this.tickCount == 1) {
            if (this.level().isClientSide()) {
                this.jouerEffetsSurgissementClient();
            } else {
                this.jouerEffetsSurgissement();
            }
        }

        if (!this.level().isClientSide()) {
            // Phase changes run first, so the falling flag and the emptied hit set are already up
            // to date for this tick's damage steps.
            this.gererPhysiqueServeur();

            // 1. Dégâts au contact pendant l'émergence
            if (this.tickCount <= DUREE_EMERGENCE_TICKS) {
                // Runs on every emergence tick, but entitesFrappees limits each entity to one hit.
                this.appliquerDegatsDirects(this.getDegatsBase());
            }

            // 2. Empalage : un ennemi qui tombe sur un pic planté au sol
            if (!this.isChuting() && this.getAncrageFace() == Direction.UP && this.tickCount > DUREE_EMERGENCE_TICKS) {
                // Checks the space one block above the spike's box. Only living entities
                // descending faster than 0.1 blocks per tick with more than one block of fall
                // distance count.
                AABB zoneAuDessus = this.getBoundingBox().move(0, 1.0, 0);
                List<Entity> ciblesAuDessus = this.level().getEntities(this, zoneAuDessus);
                for (Entity cible : ciblesAuDessus) {
                    if (cible instanceof LivingEntity vivant
                            && vivant.getDeltaMovement().y < -0.1
                            && vivant.fallDistance > 1.0F) {
                        // Damage grows with the fall: 6 blocks fallen gives max(1, 3) = 3, so 20 ×
                        // 3 = 60 before the caster adjustment; short falls keep the plain base
                        // damage.
                        float multiplicateur = Math.max(1.0F, vivant.fallDistance * 0.5F);
                        float degatsEmpalement = this.getDegatsBase() * multiplicateur;
                        this.infligerDegatsEtXp(vivant, degatsEmpalement);
                        // Clearing fallDistance uses this fall up on the impalement, so a later
                        // tick needs a new fall of more than one block to impale again.
                        vivant.fallDistance = 0.0F;
                        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.BLOCKS, 1.0F, 0.5F);
                    }
                }
            }
        }

        super.tick();

        if (!this.level().isClientSide()) {
            if (this.isChuting()) {
                // Plus en noPhysics : on peut collider avec le sol pour déclencher l'impact
                this.noPhysics = false;

                // Dégâts en vol : multiplicateur selon la hauteur parcourue depuis yDepartChute
                float distanceChute = (float) Math.max(0, this.yDepartChute - this.getY());
                // Example: a spike 4 blocks below yDepartChute gives max(1, 2) = 2, so 40 damage;
                // during the first two blocks the multiplier stays at 1.
                float multiplicateurChute = Math.max(1.0F, distanceChute * 0.5F);
                float degatsCalcules = this.getDegatsBase() * multiplicateurChute;

                // The crush zone is the box extended 1.5 blocks downward, and each entity is
                // crushed at most once per fall.
                AABB zoneEcrasement = this.getBoundingBox().expandTowards(0, -1.5, 0);
                List<Entity> ciblesEnDessous = this.level().getEntities(this, zoneEcrasement);
                for (Entity cible : ciblesEnDessous) {
                    if (cible instanceof LivingEntity vivant && !this.entitesFrappees.contains(vivant.getUUID())) {
                        this.infligerDegatsEtXp(vivant, degatsCalcules);
                        this.entitesFrappees.add(vivant.getUUID());
                        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                                SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.BLOCKS, 1.0F, 0.5F);
                    }
                }

                // Moves by the current motion with collisions, then restores the fixed speed so
                // the fall never accelerates.
                this.move(MoverType.SELF, this.getDeltaMovement());
                this.setDeltaMovement(new Vec3(0, -VITESSE_CHUTE, 0));

                // estImpactSol ignores the emergence ticks, so a ceiling spike that starts falling
                // at tick 10 cannot land on that same tick.
                if (this.estImpactSol()) {
                    this.exploserImpact();
                    this.discard();
                    return;
                }
            } else {
                // Sol : explosion en fin de vie
                if (this.getAncrageFace() == Direction.UP && this.tickCount >= DUREE_VIE_TICKS) {
                    this.exploserImpact();
                    this.discard();
                }
            }
        }

        // Runs on both sides, so the client's box follows the synced face, tilt and falling flag.
        this.actualiserHitbox();
    }

    private void gererPhysiqueServeur() {
        Direction face = this.getAncrageFace();

        // Plafond : chute à la fin de l'émergence
        if (face == Direction.DOWN && this.tickCount == DUREE_EMERGENCE_TICKS) {
            this.demarrerChute();
        }

        // Mur : bascule progressive (ticks 210–220), puis chute au tick 220
        if (estMur(face)) {
            if (this.tickCount >= TICK_DEBUT_BASCULE_MUR && this.tickCount < TICK_DEBUT_CHUTE_MUR) {
                // Tilt grows by 9 degrees per tick: tick 215 gives (5 / 10) × 90 = 45 and tick 219
                // gives 81, and the check below sets the final 90 at tick 220.
                float progression = (this.tickCount - TICK_DEBUT_BASCULE_MUR) / (float) DUREE_BASCULE_TICKS;
                this.setRotationChute(Math.min(90.0F, progression * 90.0F));
            }
            if (this.tickCount == TICK_DEBUT_CHUTE_MUR && !this.isChuting()) {
                this.setRotationChute(90.0F);
                this.demarrerChute();
            }
        }
    }

    /**
     * The starting height stored here is what the crush damage multiplier measures the fall
     * against.
     */
    private void demarrerChute() {
        this.setChuting(true);

        // Active les collisions physiques pour pouvoir toucher le sol
        this.noPhysics = false;
        this.setNoGravity(false);

        // Chute droite à vitesse fixe
        this.setDeltaMovement(new Vec3(0, -VITESSE_CHUTE, 0));
        this.yDepartChute = this.getY();

        // La liste des cibles déjà touchées repart vide pour la chute
        this.entitesFrappees.clear();
    }

    private void appliquerDegatsDirects(float degats) {
        // Hits living entities that overlap the current box, each at most once until the set is
        // cleared at the start of a fall.
        List<Entity> cibles = this.level().getEntities(this, this.getBoundingBox());
        for (Entity cible : cibles) {
            if (cible instanceof LivingEntity vivant && !this.entitesFrappees.contains(vivant.getUUID())) {
                this.infligerDegatsEtXp(vivant, degats);
                this.entitesFrappees.add(vivant.getUUID());
                this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                        SoundEvents.PLAYER_ATTACK_CRIT, SoundSource.BLOCKS, 1.0F, 0.5F);
            }
        }
    }

    private void infligerDegatsEtXp(LivingEntity vivant, float degats) {
        // Ajuste les dégâts selon la progression Tetrasomie du lanceur
        if (this.proprietaireId != null && this.level() instanceof ServerLevel niveau) {
            // The owner is looked up among connected players; if the owner is absent the lookup
            // yields null, which is passed to the adjustment unchanged.
            ServerPlayer proprietaire = niveau.getServer().getPlayerList().getPlayer(this.proprietaireId);
            degats = TetrasomieProgressionHelper.getAdjustedDamageForCaster(proprietaire, degats);
        }

        // Read before hurt() to detect a kill: a kill gives 80 XP of the spike's element, any other
        // damaging hit 40.
        boolean estMortAvant = vivant.isDeadOrDying();

        // XP requires that hurt reports the damage as applied and that the owner is a server
        // player present in this level.
        if (vivant.hurt(this.damageSources().magic(), degats) && this.proprietaireId != null && this.level() instanceof ServerLevel niveau) {
            if (niveau.getPlayerByUUID(this.proprietaireId) instanceof ServerPlayer proprietaire) {
                if (!estMortAvant && vivant.isDeadOrDying()) {
                    TetrasomieProgressionHelper.grantElementXp(proprietaire, this.getXpKill(), this.getElementXp());
                } else {
                    TetrasomieProgressionHelper.grantElementXp(proprietaire, this.getXpHit(), this.getElementXp());
                }
            }
        }
    }

    private boolean estImpactSol() {
        if (this.tickCount <= DUREE_EMERGENCE_TICKS) {
            return false;
        }
        // Landing means resting on the ground, or a vertical collision while moving down or
        // standing still; during the emergence ticks it is never reported.
        return this.onGround() || (this.verticalCollision && this.getDeltaMovement().y <= 0.0D);
    }

    private static boolean estMur(Direction face) {
        // A horizontal axis means one of the four side faces, that is, a wall.
        return face.getAxis().isHorizontal();
    }

    /**
     * Server-side emergence sound; the null player argument broadcasts it to everyone nearby.
     */
    protected void jouerEffetsSurgissement() {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 2.0F, 0.5F);
    }

    /**
     * Impact burst: the sound, plus 40 cloud and 40 snowball particles that share random offsets
     * within ±0.75 blocks, sent by the server to clients.
     */
    protected void exploserImpact() {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.BLOCKS, 2.0F, 0.5F);
        if (this.level() instanceof ServerLevel niveau) {
            for (int i = 0; i < 40; i++) {
                double offsetX = (this.random.nextDouble() - 0.5D) * 1.5D;
                double offsetY = (this.random.nextDouble() - 0.5D) * 1.5D;
                double offsetZ = (this.random.nextDouble() - 0.5D) * 1.5D;
                double speedX = (this.random.nextDouble() - 0.5D) * 0.5D;
                double speedY = (this.random.nextDouble() - 0.5D) * 0.5D;
                double speedZ = (this.random.nextDouble() - 0.5D) * 0.5D;
                niveau.sendParticles(ParticleTypes.CLOUD, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ, 1, speedX, speedY, speedZ, 0.02D);
                niveau.sendParticles(ParticleTypes.ITEM_SNOWBALL, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ, 1, speedX, speedY, speedZ, 0.02D);
            }
        }
    }

    /**
     * Client-only version of the emergence effect; it draws randomness from Math.random and adds
     * the particles locally.
     */
    protected void jouerEffetsSurgissementClient() {
        Level niveau = this.level();
        for (int i = 0; i < 40; i++) {
            double offsetX = (Math.random() - 0.5D) * 1.5D;
            double offsetY = (Math.random() - 0.5D) * 1.5D;
            double offsetZ = (Math.random() - 0.5D) * 1.5D;
            double speedX = (Math.random() - 0.5D) * 0.5D;
            double speedY = (Math.random() - 0.5D) * 0.5D;
            double speedZ = (Math.random() - 0.5D) * 0.5D;
            niveau.addParticle(ParticleTypes.CLOUD, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ, speedX, speedY, speedZ);
            niveau.addParticle(ParticleTypes.ITEM_SNOWBALL, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ, speedX, speedY, speedZ);
        }
    }

    // --- Hitbox ---

    private void actualiserHitbox() {
        // A half-width of 0.5 and a length of 2.5 give a 1 × 2.5 × 1 box that starts at the
        // position and extends away from the anchor face.
        double w = 0.5D;
        double l = 2.5D;
        double px = this.getX();
        double py = this.getY();
        double pz = this.getZ();

        // A falling or fully tilted spike hangs below its position: at y 70 the box spans y 67.5
        // to 70.
        if (this.isChuting() || this.getRotationChute() >= 90.0F) {
            this.setBoundingBox(new AABB(px - w, py - l, pz - w, px + w, py, pz + w));
            return;
        }

        Direction face = this.getAncrageFace();
        // Example for a NORTH anchor at z 10: the box spans z 7.5 to 10, toward negative z.
        AABB box = switch (face) {
            case UP -> new AABB(px - w, py, pz - w, px + w, py + l, pz + w);
            case DOWN -> new AABB(px - w, py - l, pz - w, px + w, py, pz + w);
            case NORTH -> new AABB(px - w, py - w, pz - l, px + w, py + w, pz);
            case SOUTH -> new AABB(px - w, py - w, pz, px + w, py + w, pz + l);
            case WEST -> new AABB(px - l, py - w, pz - w, px, py + w, pz + w);
            case EAST -> new AABB(px, py - w, pz - w, px + l, py + w, pz + w);
        };
        this.setBoundingBox(box);
    }

    @Override
    public boolean canBeCollidedWith() {
        // Collidable and pickable, so other entities treat the spike as solid and players can
        // target it.
        return true;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Each key is optional; a missing key keeps the default.
        if (tag.contains("AncrageFace")) {
            this.setAncrageFace(Direction.from3DDataValue(tag.getInt("AncrageFace")));
        }
        if (tag.contains("YawVisuel")) {
            this.setYawVisuel(tag.getFloat("YawVisuel"));
        }
        if (tag.contains("Chute")) {
            this.setChuting(tag.getBoolean("Chute"));
        }
        if (tag.contains("RotationChute")) {
            this.setRotationChute(tag.getFloat("RotationChute"));
        }
        if (tag.hasUUID("ProprietaireId")) {
            this.proprietaireId = tag.getUUID("ProprietaireId");
        }
        // The constructor turns physics and gravity off, so a spike saved mid-fall gets them back
        // here.
        if (this.isChuting()) {
            this.noPhysics = false;
            this.setNoGravity(false);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("AncrageFace", this.getAncrageFace().get3DDataValue());
        tag.putFloat("YawVisuel", this.getYawVisuel());
        tag.putBoolean("Chute", this.isChuting());
        tag.putFloat("RotationChute", this.getRotationChute());
        // The owner id is written only when set, matching the hasUUID check in the loader.
        if (this.proprietaireId != null) {
            tag.putUUID("ProprietaireId", this.proprietaireId);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // 4096 is 64 squared, so the spike renders within 64 blocks.
        return distance < 4096.0D;
    }

    /** Crée une instance avec le type d'entité enregistré. */
    public static MegaPicGlaceEntity creer(Level niveau) {
        // The new entity still needs its anchor face, owner and position, and must be added to the
        // level.
        return new MegaPicGlaceEntity(ModRegistry.MEGA_PIC_GLACE.get(), niveau);
    }
}
