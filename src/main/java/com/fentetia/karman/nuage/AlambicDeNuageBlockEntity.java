/*
 * Keeps the alembic's slots in a SimpleContainer that marks the block entity dirty on every change
 * and ties menu validity to the block entity. The slots are saved to and loaded from item-list
 * NBT. The container size comes from AlambicDeNuageMenu.CASES, so menu and storage agree on the
 * slot count.
 */
package com.fentetia.karman.nuage;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** L'alambic de nuage : il garde le contenu de ses cases. */
public class AlambicDeNuageBlockEntity extends BlockEntity {
    private final SimpleContainer contenu = new SimpleContainer(AlambicDeNuageMenu.CASES) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Forwarding the change marks the block entity for saving; without it, edits made
            // through the menu could be lost when the chunk unloads.
            AlambicDeNuageBlockEntity.this.setChanged();
        }

        @Override
        public boolean stillValid(Player joueur) {
            // The menu closes when this block entity is gone or the player has moved too far from
            // it.
            return Container.stillValidBlockEntity(AlambicDeNuageBlockEntity.this, joueur);
        }
    };

    public AlambicDeNuageBlockEntity(BlockPos pos, BlockState etat) {
        super(NuageCompresse.TYPE_ALAMBIC.get(), pos, etat);
    }

    public SimpleContainer contenu() {
        return contenu;
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.loadAdditional(tag, registres);
        // Loading goes through a fresh all-empty list, so slots absent from the tag come back
        // empty instead of keeping their old stacks.
        NonNullList<ItemStack> piles = NonNullList.withSize(contenu.getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(tag, piles, registres);
        for (int i = 0; i < piles.size(); i++) {
            contenu.setItem(i, piles.get(i));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.saveAdditional(tag, registres);
        // The stacks are gathered into a NonNullList because ContainerHelper.saveAllItems works on
        // lists, not containers; empty slots are not written.
        NonNullList<ItemStack> piles = NonNullList.withSize(contenu.getContainerSize(), ItemStack.EMPTY);
        for (int i = 0; i < piles.size(); i++) {
            piles.set(i, contenu.getItem(i));
        }
        ContainerHelper.saveAllItems(tag, piles, registres);
    }
}
