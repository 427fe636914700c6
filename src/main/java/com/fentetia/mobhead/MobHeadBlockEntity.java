/*
 * Stores the entity id and variant of a placed head and carries them through three paths: NBT save
 * and load, the client update packet, and the data components copied to and from the item. An
 * empty variant means "no variant" and is never written to NBT or to components. The entity id may
 * be null when the tag or component is absent, or when the stored string does not parse.
 */
package com.fentetia.mobhead;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * État de la tête posée : l'identifiant de l'entité et sa variante, échangés avec les composants
 * de l'item {@link MobHeadItem}.
 */
public class MobHeadBlockEntity extends BlockEntity {
    private static final String TAG_ENTITY = "entity";
    private static final String TAG_VARIANT = "variant";

    private @Nullable ResourceLocation entityId;
    /**
     * Never null: it starts as "", loading uses getString, which yields "" for a missing key, and
     * applyImplicitComponents maps a missing component to "".
     */
    private String variant = "";

    public MobHeadBlockEntity(BlockPos pos, BlockState state) {
        super(MobHeads.MOB_HEAD_BLOCK_ENTITY.get(), pos, state);
    }

    public @Nullable ResourceLocation entityId() {
        return entityId;
    }

    public String variant() {
        return variant;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        if (entityId != null) tag.putString(TAG_ENTITY, entityId.toString());
        if (!variant.isEmpty()) tag.putString(TAG_VARIANT, variant);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // tryParse returns null for a malformed string, so a bad stored id loads as null instead
        // of throwing.
        entityId = tag.contains(TAG_ENTITY) ? ResourceLocation.tryParse(tag.getString(TAG_ENTITY)) : null;
        variant = tag.getString(TAG_VARIANT);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends only the data written by saveAdditional, which the update packet at 408 uses so
        // clients receive the entity and variant needed to show the head.
        return saveCustomOnly(registries);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput componentInput) {
        super.applyImplicitComponents(componentInput);

        // A stack without the entity component leaves entityId null.
        entityId = componentInput.get(MobHeads.HEAD_ENTITY.get());
        String inputVariant = componentInput.get(MobHeads.HEAD_VARIANT.get());
        variant = inputVariant != null ? inputVariant : "";
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);

        components.set(MobHeads.HEAD_ENTITY.get(), entityId);
        if (!variant.isEmpty()) components.set(MobHeads.HEAD_VARIANT.get(), variant);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);

        // These keys are dropped because collectImplicitComponents already carries the same data
        // as item components, so it is not stored twice.
        tag.remove(TAG_ENTITY);
        tag.remove(TAG_VARIANT);
    }
}
