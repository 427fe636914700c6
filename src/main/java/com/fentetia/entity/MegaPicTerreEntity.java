/*
 * Gives the ground spike from MegaPicGlaceEntity the look and damage of a captured block, and
 * reuses the parent's rise, impale, tip and fall cycle. The block state is synchronised entity
 * data, so the server's impact particles and the client's rising particles both show that block.
 * The material multiplier is a plain field and is not synchronised. It scales the parent's base
 * damage, and callers set it together with the block state before the spike acts. Both values are
 * written to NBT, so a reloaded spike keeps its material and its damage.
 */
package com.fentetia.entity;

import com.fentetia.ModRegistry;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gros pic de terre : le même cycle que {@link MegaPicGlaceEntity} (surgit du sol, d'un mur ou du
 * plafond, empale, bascule et chute), fait du bloc visé. Ses dégâts suivent le multiplicateur du
 * matériau figé à la pose et ses coups donnent de l'XP de terre.
 */
public class MegaPicTerreEntity extends MegaPicGlaceEntity {

    /**
     * Synchronised because jouerEffetsSurgissementClient runs on the client and builds its
     * particles from this state.
     */
    private static final EntityDataAccessor<BlockState> DATA_BLOCK_STATE =
            SynchedEntityData.defineId(MegaPicTerreEntity.class, EntityDataSerializers.BLOCK_STATE);

    /** Multiplicateur de matériau, lu une fois sur le bloc visé. */
    private float materialMultiplier = 1.0F;

    public MegaPicTerreEntity(EntityType<? extends MegaPicTerreEntity> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Dirt is the state until setBlockState is called, so a spike created without a block
        // still shows dirt particles.
        builder.define(DATA_BLOCK_STATE, Blocks.DIRT.defaultBlockState());
    }

    public BlockState getBlockState() {
        return this.entityData.get(DATA_BLOCK_STATE);
    }

    public void setBlockState(BlockState state) {
        this.entityData.set(DATA_BLOCK_STATE, state);
    }

    public float getMaterialMultiplier() {
        return this.materialMultiplier;
    }

    public void setMaterialMultiplier(float multiplier) {
        this.materialMultiplier = multiplier;
    }

    @Override
    protected float getDegatsBase() {
        // The parent's base value times the material factor: a base of 8 with a multiplier of 1.5
        // gives 12, and the default 1.0 leaves the parent's value unchanged.
        return super.getDegatsBase() * this.materialMultiplier;
    }

    @Override
    protected String getElementXp() {
        return "terre";
    }

    @Override
    protected void jouerEffetsSurgissement() {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 2.0F, 0.5F);
    }

    @Override
    protected void exploserImpact() {
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                SoundEvents.STONE_BREAK, SoundSource.BLOCKS, 2.0F, 0.5F);
        if (this.level() instanceof ServerLevel niveau) {
            // Only a ServerLevel can broadcast particles: 60 fragments of the spike's block,
            // spread 0.75 on each axis at speed 0.2.
            niveau.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, this.getBlockState()),
                    this.getX(), this.getY(), this.getZ(), 60, 0.75D, 0.75D, 0.75D, 0.2D);
        }
    }

    @Override
    protected void jouerEffetsSurgissementClient() {
        Level niveau = this.level();
        BlockParticleOption particule = new BlockParticleOption(ParticleTypes.BLOCK, this.getBlockState());
        // Each of the 40 particles is offset by (random - 0.5) * 1.5, so it starts within 0.75
        // blocks of the centre on each axis, with a velocity of at most 0.25 per axis.
        for (int i = 0; i < 40; i++) {
            niveau.addParticle(particule,
                    this.getX() + (Math.random() - 0.5D) * 1.5D,
                    this.getY() + (Math.random() - 0.5D) * 1.5D,
                    this.getZ() + (Math.random() - 0.5D) * 1.5D,
                    (Math.random() - 0.5D) * 0.5D, (Math.random() - 0.5D) * 0.5D, (Math.random() - 0.5D) * 0.5D);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys keep the defaults (dirt and 1.0); the block is looked up in the level's
        // block registry by the name saved with it.
        if (tag.contains("BlockState")) {
            this.setBlockState(NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), tag.getCompound("BlockState")));
        }
        if (tag.contains("MaterialMultiplier")) {
            this.materialMultiplier = tag.getFloat("MaterialMultiplier");
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("BlockState", NbtUtils.writeBlockState(this.getBlockState()));
        tag.putFloat("MaterialMultiplier", this.materialMultiplier);
    }

    /** Crée une instance avec le type d'entité enregistré. */
    public static MegaPicTerreEntity creer(Level niveau) {
        return new MegaPicTerreEntity(ModRegistry.MEGA_PIC_TERRE.get(), niveau);
    }
}
