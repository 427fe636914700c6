/*
 * Plays a two-sided earth crush on one living target and deals its damage. ecraser builds the
 * entity at the target's centre with two grids of block states and the caster's id. It stores the
 * target's size, rotation and id in synced data and encodes the grids as semicolon-separated block
 * names, which clients decode in onSyncedDataUpdated or lazily in the grid getters. On the server,
 * tick keeps the entity on the target and sends rising dust for the first six ticks. It then
 * strikes once at tick 10 through appliquerDegatsEtEffets and discards the entity at tick 12. Each
 * side's damage comes from calculateSideDamage; the two are summed and then adjusted for the
 * caster.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;
import com.fentetia.faction.TetrasomieProgressionHelper;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.registries.BuiltInRegistries;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class EarthCrushEntity extends Entity {

    public static final float BASE_TOTAL_DAMAGE = 20.0f;
    /**
     * Damage removed for each air cell in a side grid, subtracted after the material multiplier is
     * applied.
     */
    public static final float AIR_HOLE_PENALTY = 2.0f;
    public static final int PHASE1_RISE_TICKS = 6;
    public static final int PHASE2_SLAM_TICKS = 6;
    /**
     * Age at which tick discards the entity, so the strike at tick 10 happens before removal.
     */
    public static final int DUREE_TOTAL_TICKS = 12;

    private static final EntityDataAccessor<Integer> DATA_SIZE_TIER =
            SynchedEntityData.defineId(EarthCrushEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_CIBLE_LARGEUR =
            SynchedEntityData.defineId(EarthCrushEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_CIBLE_HAUTEUR =
            SynchedEntityData.defineId(EarthCrushEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_CIBLE_Y_ROT =
            SynchedEntityData.defineId(EarthCrushEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DATA_CIBLE_ID =
            SynchedEntityData.defineId(EarthCrushEntity.class, EntityDataSerializers.INT);
    /**
     * Grids are not synced as arrays; each is sent as a string of block names joined by ';'.
     */
    private static final EntityDataAccessor<String> DATA_LEFT_GRID_SYNC =
            SynchedEntityData.defineId(EarthCrushEntity.class, EntityDataSerializers.STRING);
    private static final EntityDataAccessor<String> DATA_RIGHT_GRID_SYNC =
            SynchedEntityData.defineId(EarthCrushEntity.class, EntityDataSerializers.STRING);

    /**
     * Empty until ecraser, a save load or a sync fills them; arrays rebuilt from sync strings
     * carry only default block states.
     */
    private BlockState[] leftGrid = new BlockState[0];
    private BlockState[] rightGrid = new BlockState[0];
    /**
     * Set before any damage is dealt so the strike happens at most once, and saved so a reload
     * keeps it spent.
     */
    private boolean degatsAppliques = false;
    /**
     * The caster is kept by UUID and looked up in the player list at impact, so a caster who is
     * not online gives unadjusted damage and no experience.
     */
    private UUID lanceurId;

    public EarthCrushEntity(EntityType<? extends EarthCrushEntity> type, Level level) {
        super((EntityType) type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    public static void ecraser(ServerLevel level, ServerPlayer lanceur, LivingEntity cible, BlockState[] leftGrid, BlockState[] rightGrid, int tier) {
        EarthCrushEntity crush = new EarthCrushEntity(ModRegistry.EARTH_CRUSH.get(), level);
        crush.lanceurId = lanceur.getUUID();
        crush.leftGrid = leftGrid;
        crush.rightGrid = rightGrid;
        crush.initCible(cible, tier);
        // Must follow the grid assignment because it encodes the arrays just set; the entity joins
        // the level only after all of this.
        crush.syncGridsToClient();
        // Centre du bloc animé sur le cadre du mob visé
        double centreY = cible.getY() + (cible.getBbHeight() * 0.5);
        crush.setPos(cible.getX(), centreY, cible.getZ());
        // Aligne les positions précédentes ("o", old) sur la position de départ
        crush.xo = cible.getX();
        crush.yo = centreY;
        crush.zo = cible.getZ();
        level.addFreshEntity(crush);
    }

    /**
     * Captures the target's size and facing once; tick later follows the target's position but
     * never refreshes these values.
     */
    public void initCible(LivingEntity cible, int tier) {
        this.entityData.set(DATA_SIZE_TIER, tier);
        this.entityData.set(DATA_CIBLE_LARGEUR, cible.getBbWidth());
        this.entityData.set(DATA_CIBLE_HAUTEUR, cible.getBbHeight());
        this.entityData.set(DATA_CIBLE_Y_ROT, cible.getYRot());
        this.entityData.set(DATA_CIBLE_ID, cible.getId());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SIZE_TIER, 1);
        builder.define(DATA_CIBLE_LARGEUR, 0.6f);
        builder.define(DATA_CIBLE_HAUTEUR, 1.8f);
        builder.define(DATA_CIBLE_Y_ROT, 0.0f);
        builder.define(DATA_CIBLE_ID, 0);
        // An empty string means no grid, and deserializeGridNames turns it into an empty array.
        builder.define(DATA_LEFT_GRID_SYNC, "");
        builder.define(DATA_RIGHT_GRID_SYNC, "");
    }

    private void syncGridsToClient() {
        this.entityData.set(DATA_LEFT_GRID_SYNC, serializeGridNames(this.leftGrid));
        this.entityData.set(DATA_RIGHT_GRID_SYNC, serializeGridNames(this.rightGrid));
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Any change to a grid string, wherever it is set, replaces the matching array with its
        // decoded copy.
        if (key.equals(DATA_LEFT_GRID_SYNC)) {
            this.leftGrid = deserializeGridNames(this.entityData.get(DATA_LEFT_GRID_SYNC));
        } else if (key.equals(DATA_RIGHT_GRID_SYNC)) {
            this.rightGrid = deserializeGridNames(this.entityData.get(DATA_RIGHT_GRID_SYNC));
        }
    }

    /**
     * Encodes only each block's registry name, so properties are dropped and null or air cells are
     * sent as dirt; e.g. [stone, air] becomes "minecraft:stone;minecraft:dirt".
     */
    private static String serializeGridNames(BlockState[] grid) {
        if (grid == null || grid.length == 0) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.length; i++) {
            if (i > 0) sb.append(';');
            BlockState st = grid[i];
            if (st == null || st.isAir()) {
                sb.append("minecraft:dirt");
            } else {
                sb.append(BuiltInRegistries.BLOCK.getKey(st.getBlock()).toString());
            }
        }
        return sb.toString();
    }

    /**
     * Reverses serializeGridNames: each name gives its block's default state, while names that
     * fail to parse or resolve to the air block become dirt.
     */
    private static BlockState[] deserializeGridNames(String encoded) {
        if (encoded == null || encoded.isEmpty()) return new BlockState[0];
        String[] parts = encoded.split(";");
        BlockState[] grid = new BlockState[parts.length];
        for (int i = 0; i < parts.length; i++) {
            net.minecraft.resources.ResourceLocation loc = net.minecraft.resources.ResourceLocation.tryParse(parts[i]);
            if (loc != null) {
                net.minecraft.world.level.block.Block b = BuiltInRegistries.BLOCK.get(loc);
                grid[i] = (b != null && b != net.minecraft.world.level.block.Blocks.AIR) ? b.defaultBlockState() : net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState();
            } else {
                grid[i] = net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState();
            }
        }
        return grid;
    }

    public BlockState[] getLeftGrid() {
        // A client can ask for a grid before onSyncedDataUpdated has filled it, so the sync string
        // is decoded on demand; on the server the field is returned as is.
        if ((this.leftGrid == null || this.leftGrid.length == 0) && this.level().isClientSide()) {
            String sync = this.entityData.get(DATA_LEFT_GRID_SYNC);
            if (sync != null && !sync.isEmpty()) {
                this.leftGrid = deserializeGridNames(sync);
            }
        }
        return this.leftGrid;
    }

    public BlockState[] getRightGrid() {
        if ((this.rightGrid == null || this.rightGrid.length == 0) && this.level().isClientSide()) {
            String sync = this.entityData.get(DATA_RIGHT_GRID_SYNC);
            if (sync != null && !sync.isEmpty()) {
                this.rightGrid = deserializeGridNames(sync);
            }
        }
        return this.rightGrid;
    }

    public int getSizeTier() {
        return this.entityData.get(DATA_SIZE_TIER);
    }

    public float getCibleLargeur() {
        return this.entityData.get(DATA_CIBLE_LARGEUR);
    }

    public float getCibleHauteur() {
        return this.entityData.get(DATA_CIBLE_HAUTEUR);
    }

    public float getCibleYRot() {
        return this.entityData.get(DATA_CIBLE_Y_ROT);
    }

    @Nullable
    public LivingEntity getCible() {
        // Id 0 is the unset default and is also what a reload restores, so a reloaded crush has no
        // target.
        int cibleId = this.entityData.get(DATA_CIBLE_ID);
        if (cibleId != 0) {
            Entity e = this.level().getEntity(cibleId);
            // A dead or unloaded target yields null, which stops tick from following it and skips
            // the damage.
            if (e instanceof LivingEntity vivante && vivante.isAlive()) {
                return vivante;
            }
        }
        return null;
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;

        LivingEntity cible = getCible();
        if (cible != null) {
            // Re-centring on the target every server tick keeps the animation on a moving mob.
            double centreY = cible.getY() + (cible.getBbHeight() * 0.5);
            this.setPos(cible.getX(), centreY, cible.getZ());
        }

        // PHASE 1 : MONTÉE (les 6 premiers ticks)
        if (this.tickCount <= PHASE1_RISE_TICKS) {
            if (this.level() instanceof ServerLevel serverLevel) {
                // Poussière et débris de terre montants
                BlockState sampleState = getSampleBlockState();
                // Particles start at the target's feet, half the stored height below the centre,
                // so the earth seems to rise from the ground.
                serverLevel.sendParticles(
                        new BlockParticleOption(net.minecraft.core.particles.ParticleTypes.BLOCK, sampleState),
                        this.getX(), this.getY() - (getCibleHauteur() * 0.5), this.getZ(),
                        15, 0.5, 0.2, 0.5, 0.1
                );
                
                // The sound plays only on the first tick of the rise.
                if (this.tickCount == 1) {
                    serverLevel.playSound(null, this.getX(), this.getY(), this.getZ(),
                            SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.4F, 0.7F);
                }
            }
        }

        // PHASE 2 : IMPACT / SLAM (tick 10)
        if (this.tickCount == 10 && !degatsAppliques) {
            // The strike lands at tick 10, after the six rise ticks and two ticks before discard
            // at DUREE_TOTAL_TICKS.
            appliquerDegatsEtEffets();
        }

        if (this.tickCount >= DUREE_TOTAL_TICKS) {
            this.discard();
        }
    }

    /**
     * Picks the first non-air cell, left grid first, as the particle texture, or dirt when both
     * grids are empty or all air.
     */
    private BlockState getSampleBlockState() {
        if (leftGrid != null) {
            for (BlockState st : leftGrid) {
                if (st != null && !st.isAir()) return st;
            }
        }
        if (rightGrid != null) {
            for (BlockState st : rightGrid) {
                if (st != null && !st.isAir()) return st;
            }
        }
        return Blocks.DIRT.defaultBlockState();
    }

    private void appliquerDegatsEtEffets() {
        // Set first, so the strike is spent even when the target is gone and nothing is dealt.
        degatsAppliques = true;
        LivingEntity cible = getCible();
        if (cible != null && cible.isAlive() && this.level() instanceof ServerLevel serverLevel) {
            // Null when the caster is offline or unknown, in which case damage stays unadjusted
            // and no experience is granted.
            ServerPlayer lanceur = lanceurId != null ? serverLevel.getServer().getPlayerList().getPlayer(lanceurId) : null;

            // Calcul des dégâts (Bloc de terre: 10 par face, trous d'air: -2 par trou dans la face)
            float leftDamage = calculateSideDamage(leftGrid);
            float rightDamage = calculateSideDamage(rightGrid);
            // e.g. a full face at multiplier 1.0 (10) plus a face with two holes (10 − 4 = 6)
            // gives 16 before caster adjustment.
            float totalDamage = leftDamage + rightDamage;

            if (lanceur != null) {
                totalDamage = TetrasomieProgressionHelper.getAdjustedDamageForCaster(lanceur, totalDamage);
            }

            if (totalDamage > 0.0F) {
                // Experience is granted only when the hurt call reports that damage was taken.
                if (cible.hurt(this.level().damageSources().fallingBlock(this), totalDamage)) {
                    if (lanceur != null) {
                        TetrasomieProgressionHelper.grantElementXp(lanceur, 25.0D, "terre");
                    }
                }
            }

            // Effets sonores d'écrasement massif au contact de la cible
            serverLevel.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                    SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 1.6F, 0.6F);
            
            serverLevel.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                    SoundEvents.DRAGON_FIREBALL_EXPLODE, SoundSource.PLAYERS, 0.8F, 1.1F);

            // Particules massives d'impact au centre de la cible
            serverLevel.sendParticles(
                    new BlockParticleOption(net.minecraft.core.particles.ParticleTypes.BLOCK, getSampleBlockState()),
                    cible.getX(), cible.getY() + (cible.getBbHeight() * 0.5), cible.getZ(),
                    50, 0.6, 0.6, 0.6, 0.18
            );
        }
    }

    /**
     * Side damage is 10 times the multiplier of the most common non-air block, minus
     * AIR_HOLE_PENALTY per null or air cell, never below zero; e.g. 9 cells with 7 stone and 2 air
     * at multiplier 1.0 give 10 − 4 = 6.
     */
    private float calculateSideDamage(BlockState[] grid) {
        if (grid == null || grid.length == 0) return 0.0F;
        java.util.Map<BlockState, Integer> counts = new java.util.HashMap<>();
        int airCount = 0;
        int totalBlocks = grid.length;
        for (BlockState st : grid) {
            if (st == null || st.isAir()) {
                airCount++;
            } else {
                counts.put(st, counts.getOrDefault(st, 0) + 1);
            }
        }

        // An all-air face deals nothing, so the dirt default below is never used for a face with
        // no solid cells.
        if (airCount >= totalBlocks) return 0.0F;

        BlockState majorityState = Blocks.DIRT.defaultBlockState();
        int maxCount = 0;
        for (java.util.Map.Entry<BlockState, Integer> entry : counts.entrySet()) {
            // Only a strictly larger count replaces the leader, so ties keep whichever state the
            // hash map yields first.
            if (entry.getValue() > maxCount) {
                maxCount = entry.getValue();
                majorityState = entry.getKey();
            }
        }

        float multiplier = TetrasomieProgressionHelper.getMaterialDamageMultiplier(majorityState);
        float baseSideDamage = 10.0F * multiplier;
        float airPenalty = airCount * AIR_HOLE_PENALTY;

        return Math.max(0.0F, baseSideDamage - airPenalty);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_SIZE_TIER, tag.getInt("SizeTier"));
        this.entityData.set(DATA_CIBLE_LARGEUR, tag.getFloat("CibleLargeur"));
        this.entityData.set(DATA_CIBLE_HAUTEUR, tag.getFloat("CibleHauteur"));
        this.entityData.set(DATA_CIBLE_Y_ROT, tag.getFloat("CibleYRot"));
        // Runtime entity ids are not stable across a reload, so the saved id is not restored.
        this.entityData.set(DATA_CIBLE_ID, 0);
        this.degatsAppliques = tag.getBoolean("DegatsAppliques");
        // Without a saved caster the id stays null, so the impact applies no caster adjustment.
        if (tag.hasUUID("LanceurId")) this.lanceurId = tag.getUUID("LanceurId");

        this.leftGrid = readGridFromNbt(tag, "LeftGrid");
        this.rightGrid = readGridFromNbt(tag, "RightGrid");
        // Re-encodes the loaded grids so clients receive them after a reload.
        syncGridsToClient();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("SizeTier", getSizeTier());
        tag.putFloat("CibleLargeur", getCibleLargeur());
        tag.putFloat("CibleHauteur", getCibleHauteur());
        tag.putFloat("CibleYRot", getCibleYRot());
        tag.putInt("CibleId", this.entityData.get(DATA_CIBLE_ID));
        tag.putBoolean("DegatsAppliques", degatsAppliques);
        if (lanceurId != null) tag.putUUID("LanceurId", lanceurId);

        writeGridToNbt(tag, "LeftGrid", leftGrid);
        writeGridToNbt(tag, "RightGrid", rightGrid);
    }

    private BlockState[] readGridFromNbt(CompoundTag tag, String key) {
        if (!tag.contains(key)) return new BlockState[0];
        // Type 10 selects a list of compound tags, the form writeGridToNbt produces.
        net.minecraft.nbt.ListTag list = tag.getList(key, 10);
        BlockState[] grid = new BlockState[list.size()];
        net.minecraft.core.HolderLookup<net.minecraft.world.level.block.Block> lookup =
                this.level().holderLookup(net.minecraft.core.registries.Registries.BLOCK);
        for (int i = 0; i < list.size(); i++) {
            // Unlike the sync strings, NBT keeps full block states, including properties and air
            // cells.
            grid[i] = net.minecraft.nbt.NbtUtils.readBlockState(lookup, list.getCompound(i));
        }
        return grid;
    }

    private void writeGridToNbt(CompoundTag tag, String key, BlockState[] grid) {
        if (grid == null) return;
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        for (BlockState state : grid) {
            // Null cells are saved as air so the list length matches the grid and the hole still
            // counts after a reload.
            BlockState toSave = state == null ? Blocks.AIR.defaultBlockState() : state;
            list.add(net.minecraft.nbt.NbtUtils.writeBlockState(toSave));
        }
        tag.put(key, list);
    }
}
