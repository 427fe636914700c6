package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.UUID;

import javax.annotation.Nullable;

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
import net.minecraft.world.level.Level;

/**
 * Entité synchronisée de l'Écrasement de Glace, invoquée sur la cible.
 *
 * Animation :
 *   - tick serveur    : suit la position de la cible chaque tick, applique les dégâts initiaux.
 *   - tick client     : pas de logique ici.
 *
 * Dégâts : 16,0 au premier tick serveur.
 * Durée totale de vie : {@link #DUREE_TICKS} ticks.
 */
public class IceCrushEntity extends Entity {

    /** Dégâts magiques infligés à la cible à l'invocation. */
    public static final float DEGATS_MAGIQUES = 16.0f;

    /** Durée de l'animation visuelle (ticks). */
    public static final int DUREE_ANIMATION_TICKS = 8;

    /** Durée de vie totale de l'entité (ticks) — légère marge au-delà de la fin de l'anim. */
    public static final int DUREE_TICKS = DUREE_ANIMATION_TICKS + 3;

    // SynchedEntityData
    private static final EntityDataAccessor<Float> DATA_CIBLE_LARGEUR =
            SynchedEntityData.defineId(IceCrushEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_CIBLE_HAUTEUR =
            SynchedEntityData.defineId(IceCrushEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_CIBLE_Y_ROT =
            SynchedEntityData.defineId(IceCrushEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_CIBLE_ID =
            SynchedEntityData.defineId(IceCrushEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<String> DATA_CIBLE =
            SynchedEntityData.defineId(IceCrushEntity.class, EntityDataSerializers.STRING);

    /** Vrai si les dégâts ont été infligés. */
    private boolean degatsAppliques = false;

    /** Joueur lanceur (pour scaler les dégâts sur la tétrasomie). */
    private UUID lanceurId;

    /**
     * With no physics and no gravity, the position changes only through setPos in tick.
     */
    public IceCrushEntity(EntityType<? extends IceCrushEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /**
     * Invoque un {@link IceCrushEntity} centré sur la cible.
     * Les dégâts ({@link #DEGATS_MAGIQUES}, ajustés selon le lanceur) sont infligés au premier tick serveur.
     *
     * @param niveau  niveau serveur
     * @param lanceur joueur qui lance le sort
     * @param cible   entité vivante cible
     */
    public static void ecraser(ServerLevel niveau, ServerPlayer lanceur, LivingEntity cible) {
        IceCrushEntity ecrasement = new IceCrushEntity(ModRegistry.ICE_CRUSH.get(), niveau);
        ecrasement.lanceurId = lanceur.getUUID();
        // Target data is set before addFreshEntity, so the values are already present when the
        // entity is first sent to clients.
        ecrasement.initCible(cible);

        // Vertical centre of the target's box: a 1.8-high target standing at Y 64 gives 64.9.
        double centreY = cible.getY() + cible.getBbHeight() * 0.5;
        ecrasement.setPos(cible.getX(), centreY, cible.getZ());
        // Setting the previous position to the spawn point keeps the first rendered frame from
        // interpolating in from the world origin.
        ecrasement.xo = cible.getX();
        ecrasement.yo = centreY;
        ecrasement.zo = cible.getZ();
        niveau.addFreshEntity(ecrasement);

        niveau.sendParticles(ParticleTypes.SNOWFLAKE,
                cible.getX(), cible.getY() + cible.getBbHeight() * 0.5, cible.getZ(),
                24,
                cible.getBbWidth() * 0.6, cible.getBbHeight() * 0.4, cible.getBbWidth() * 0.6,
                0.04);

        niveau.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                SoundEvents.GLASS_BREAK, SoundSource.PLAYERS, 0.9f, 0.75f);
        niveau.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                SoundEvents.PLAYER_HURT_FREEZE, SoundSource.PLAYERS, 0.8f, 1.1f);
    }

    // ─── Init ─────────────────────────────────────────────────────────────────

    public void initCible(LivingEntity cible) {
        this.entityData.set(DATA_CIBLE_LARGEUR, cible.getBbWidth());
        this.entityData.set(DATA_CIBLE_HAUTEUR, cible.getBbHeight());
        this.entityData.set(DATA_CIBLE_Y_ROT, cible.getYRot());
        this.entityData.set(DATA_CIBLE_ID, cible.getId());
        this.entityData.set(DATA_CIBLE, cible.getUUID().toString());
    }

    // ─── Accesseurs ───────────────────────────────────────────────────────────

    /** Largeur de la boîte de collision de la cible (blocs) — calée sur sa hitbox. */
    public float getCibleLargeur() { return this.entityData.get(DATA_CIBLE_LARGEUR); }

    /** Hauteur de la boîte de collision de la cible (blocs) — calée sur sa hitbox. */
    public float getCibleHauteur() { return this.entityData.get(DATA_CIBLE_HAUTEUR); }

    /** Rotation de la cible au moment de l'invocation (degrés). */
    public float getCibleYRot() { return this.entityData.get(DATA_CIBLE_Y_ROT); }

    @Nullable
    public LivingEntity getCible() {
        int cibleId = this.entityData.get(DATA_CIBLE_ID);
        // Id 0 is the default declared in defineSynchedData and means "no target". Entity ids are
        // runtime ids, so after a reload the saved CibleId may match another entity or none.
        if (cibleId != 0) {
            Entity parId = this.level().getEntity(cibleId);
            if (parId instanceof LivingEntity vivante && vivante.isAlive()) {
                return vivante;
            }
        }
        return null;
    }

    // ─── Entity boilerplate ───────────────────────────────────────────────────

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults match the standard 0.6 × 1.8 player hitbox, used until initCible or saved data
        // overrides them.
        builder.define(DATA_CIBLE_LARGEUR, 0.6f);
        builder.define(DATA_CIBLE_HAUTEUR, 1.8f);
        builder.define(DATA_CIBLE_Y_ROT, 0.0f);
        builder.define(DATA_CIBLE_ID, 0);
        builder.define(DATA_CIBLE, "");
    }

    @Override
    protected double getDefaultGravity() { return 0.0; }

    @Override
    public void tick() {
        super.tick();

        if (!level().isClientSide()) {
            // Applique les dégâts au premier tick (garanti sur le serveur).
            appliquerDegatsInitiaux();

            // Garde l'entité parfaitement centrée sur la cible — centre = BB vertical.
            LivingEntity cible = getCible();
            // Once the target is dead or unloaded, the entity stays at its last position until it
            // expires.
            if (cible != null) {
                double centreY = cible.getY() + cible.getBbHeight() * 0.5;
                this.setPos(cible.getX(), centreY, cible.getZ());
            }

            // Suppression après la durée de vie.
            if (this.tickCount >= DUREE_TICKS) {
                this.discard();
            }
        }
    }

    private void appliquerDegatsInitiaux() {
        // The flag is set before the target lookup, so damage is attempted at most once even when
        // the target is already gone. It is also saved, so reloading the entity never hits the
        // target a second time.
        if (degatsAppliques) return;
        degatsAppliques = true;

        LivingEntity cible = getCible();
        if (cible == null || !cible.isAlive()) return;

        float degats = DEGATS_MAGIQUES;
        // lanceurId is not written to saved data. An entity loaded from disk therefore falls back
        // to the unadjusted DEGATS_MAGIQUES.
        if (lanceurId != null && level() instanceof ServerLevel serverLevel) {
            ServerPlayer lanceur =
                    serverLevel.getServer().getPlayerList().getPlayer(lanceurId);
            degats = TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, DEGATS_MAGIQUES);
        }
        cible.hurt(level().damageSources().magic(), degats);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("CibleLargeur")) this.entityData.set(DATA_CIBLE_LARGEUR, tag.getFloat("CibleLargeur"));
        if (tag.contains("CibleHauteur")) this.entityData.set(DATA_CIBLE_HAUTEUR, tag.getFloat("CibleHauteur"));
        if (tag.contains("CibleYRot")) this.entityData.set(DATA_CIBLE_Y_ROT, tag.getFloat("CibleYRot"));
        if (tag.contains("CibleId")) this.entityData.set(DATA_CIBLE_ID, tag.getInt("CibleId"));
        if (tag.hasUUID("Cible")) this.entityData.set(DATA_CIBLE, tag.getUUID("Cible").toString());
        degatsAppliques = tag.getBoolean("DegatsAppliques");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("CibleLargeur", getCibleLargeur());
        tag.putFloat("CibleHauteur", getCibleHauteur());
        tag.putFloat("CibleYRot", getCibleYRot());
        int cibleId = this.entityData.get(DATA_CIBLE_ID);
        // Id 0 is skipped, so reading leaves the default 0 in place.
        if (cibleId != 0) tag.putInt("CibleId", cibleId);
        String cibleUuid = this.entityData.get(DATA_CIBLE);
        if (cibleUuid != null && !cibleUuid.isEmpty()) {
            // A string that does not parse as a UUID is dropped, and the "Cible" key is left out.
            try {
                tag.putUUID("Cible", UUID.fromString(cibleUuid));
            } catch (IllegalArgumentException ignored) {}
        }
        tag.putBoolean("DegatsAppliques", degatsAppliques);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean canBeCollidedWith() { return false; }
}
