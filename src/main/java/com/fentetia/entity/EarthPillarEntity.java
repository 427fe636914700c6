/*
 * A rising column entity carries the player who cast it upward over its first ticks, then ejects
 * them, damages living entities buried in its volume at intervals, and removes itself after a
 * fixed lifetime. The height lives in a field and is mirrored into synced data. Clients copy it in
 * onSyncedDataUpdated and resize their bounding box, while getHauteurRendu interpolates it for
 * smooth drawing. The launcher's UUID keeps the caster out of the damage and is used to look up
 * the player for damage scaling. Block state, height and launcher are written to and read from
 * save data.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Colonne de terre montant sous ses pieds en 1,25 seconde.
 * L'entité soulève son passager pendant la montée, puis l'éjecte, et blesse
 * par étouffement les entités ensevelies dans son volume.
 */
public class EarthPillarEntity extends Entity {
    /**
     * HAUTEUR_TOTALE is in blocks. MONTEE_TICKS gives 1.25 s at 20 ticks per second.
     * DUREE_MAX_TICKS is the lifetime in ticks.
     */
    public static final float HAUTEUR_TOTALE = 5.0F;
    public static final int MONTEE_TICKS = 25;
    public static final int DUREE_MAX_TICKS = 300;
    private static final float LARGEUR = 1.2F;
    private static final int INTERVALLE_ETOUFFEMENT = 10;
    private static final float DEGATS_ETOUFFEMENT = 2.0F;
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE =
        SynchedEntityData.defineId(EarthPillarEntity.class, EntityDataSerializers.BLOCK_STATE);
    private static final EntityDataAccessor<Float> DATA_HEIGHT =
        SynchedEntityData.defineId(EarthPillarEntity.class, EntityDataSerializers.FLOAT);

    private float hauteurActuelle;
    private float hauteurPrecedente;
    private UUID lanceurUuid;

    public EarthPillarEntity(EntityType<? extends EarthPillarEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = false;
        this.blocksBuilding = true;
    }

    public static void spawnAt(ServerLevel level, ServerPlayer player, Vec3 pos, BlockState state) {
        EarthPillarEntity pillar = new EarthPillarEntity(ModRegistry.EARTH_PILLAR.get(), level);
        pillar.setPos(pos.x, pos.y, pos.z);
        pillar.setBlockState(state);
        pillar.lanceurUuid = player.getUUID();
        level.addFreshEntity(pillar);
        // The rider is mounted after the pillar is added to the level. The force flag skips the
        // usual mounting checks.
        player.startRiding(pillar, true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_BLOCK_STATE, Blocks.DIRT.defaultBlockState());
        builder.define(DATA_HEIGHT, 0.0F);
    }

    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }

    public void setBlockState(BlockState state) {
        this.entityData.set(DATA_BLOCK_STATE, state);
    }

    public float getHauteurActuelle() {
        return this.hauteurActuelle;
    }

    /**
     * partialTick runs from 0 to 1 between two ticks. With a previous height of 2.0, a current
     * height of 2.2 and a partialTick of 0.5, the result is 2.1.
     */
    public float getHauteurRendu(float partialTick) {
        return Mth.lerp(partialTick, this.hauteurPrecedente, this.hauteurActuelle);
    }

    /**
     * The height is written both locally and to synced data. refreshDimensions then regrows the
     * server-side bounding box to the new height.
     */
    private void setHauteurActuelle(float hauteur) {
        this.hauteurActuelle = hauteur;
        this.entityData.set(DATA_HEIGHT, hauteur);
        this.refreshDimensions();
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Clients never call setHauteurActuelle, so this is where they get the height and resize
        // their box.
        if (DATA_HEIGHT.equals(key)) {
            this.hauteurActuelle = this.entityData.get(DATA_HEIGHT);
            this.refreshDimensions();
        }
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // The 0.1 floor keeps a valid, non-empty box while the height is still 0.
        return EntityDimensions.scalable(LARGEUR, Math.max(0.1F, this.hauteurActuelle));
    }

    @Override
    public boolean fudgePositionAfterSizeChange(EntityDimensions dimensions) {
        return false;
    }

    @Override
    public boolean canBeCollidedWith() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return true;
    }

    @Override
    public boolean shouldRiderSit() {
        return false;
    }

    @Override
    protected void positionRider(Entity passenger, MoveFunction callback) {
        // The rider is held at the top of the column, so it rises with the height.
        callback.accept(passenger, this.getX(), this.getY() + this.hauteurActuelle, this.getZ());
    }

    @Override
    public void tick() {
        super.tick();
        // The previous height is saved before any update on both sides, so render interpolation
        // spans exactly this tick's change.
        this.hauteurPrecedente = this.hauteurActuelle;
        if (this.level().isClientSide()) {
            return;
        }
        // The height grows linearly over the rise: at tickCount 10 it is 5 × 10/25 = 2.0, and at
        // 25 it reaches 5.0. After that it stays fixed and any passenger is ejected.
        if (this.tickCount <= MONTEE_TICKS) {
            setHauteurActuelle(HAUTEUR_TOTALE * (this.tickCount / (float) MONTEE_TICKS));
        } else if (this.isVehicle()) {
            this.ejectPassengers();
        }

        // Every 10th tick each buried entity takes 2 suffocation damage before scaling, which is
        // 30 checks over the 300-tick lifetime.
        if (this.tickCount % INTERVALLE_ETOUFFEMENT == 0) {
            etoufferEntitesEnsevelies();
        }
        if (this.tickCount >= DUREE_MAX_TICKS) {
            this.discard();
        }
    }

    private void etoufferEntitesEnsevelies() {
        // Shrinking by 0.15 spares entities that only graze the column's edge.
        AABB volume = this.getBoundingBox().deflate(0.15D);
        List<LivingEntity> victimes = this.level().getEntitiesOfClass(LivingEntity.class, volume, this::peutEtreEnsevelie);
        for (LivingEntity victime : victimes) {
            float degats = DEGATS_ETOUFFEMENT;
            if (this.level() instanceof ServerLevel serverLevel && this.lanceurUuid != null) {
                // The launcher is looked up by UUID for each victim. It may be null when no online
                // player has that UUID.
                ServerPlayer lanceur = serverLevel.getServer().getPlayerList().getPlayer(this.lanceurUuid);
                degats = TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, degats);
            }
            victime.hurt(this.damageSources().inWall(), degats);
        }
    }

    /**
     * This excludes dead entities, an entity the pillar rides, the pillar's own passengers and the
     * caster.
     */
    private boolean peutEtreEnsevelie(LivingEntity entity) {
        return entity.isAlive()
            && !entity.hasPassenger(this)
            && !this.hasPassenger(entity)
            && !entity.getUUID().equals(this.lanceurUuid);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("BlockState")) {
            setBlockState(NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("BlockState")));
        }
        if (tag.hasUUID("Lanceur")) {
            this.lanceurUuid = tag.getUUID("Lanceur");
        }
        // A missing Hauteur key reads as 0, so the pillar reloads at zero height. This also
        // refreshes its box and the synced value.
        setHauteurActuelle(tag.getFloat("Hauteur"));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(getBlockState()));
        tag.putFloat("Hauteur", this.hauteurActuelle);
        if (this.lanceurUuid != null) {
            tag.putUUID("Lanceur", this.lanceurUuid);
        }
    }
}
