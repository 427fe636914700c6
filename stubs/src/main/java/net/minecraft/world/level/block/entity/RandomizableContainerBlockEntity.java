// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/** A container block entity whose contents may come from a loot table. */
public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    /**
     * The key is only stored, unlike Minecraft, which fills the slots from this loot table before
     * they are read or changed.
     */
    protected ResourceKey<LootTable> lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract NonNullList<ItemStack> getItems();

    public ResourceKey<LootTable> getLootTable() { return lootTable; }

    public void setLootTable(ResourceKey<LootTable> lootTable) { this.lootTable = lootTable; }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    public int getContainerSize() { return getItems().size(); }

    public boolean isEmpty() {
        for (ItemStack s : getItems()) if (!s.isEmpty()) return false;
        return true;
    }

    public ItemStack getItem(int slot) { return getItems().get(slot); }

    public void setItem(int slot, ItemStack stack) {
        getItems().set(slot, stack);
        setChanged();
    }

    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItems().get(slot);
        getItems().set(slot, ItemStack.EMPTY);
        return s;
    }

    public ItemStack removeItem(int slot, int amount) {
        ItemStack pris = getItems().get(slot).split(amount);
        setChanged();
        return pris;
    }

    /**
     * Only removal is checked, unlike Minecraft, which also requires the player to be within reach
     * of the block.
     */
    public boolean stillValid(Player player) { return !isRemoved(); }

    public void clearContent() {
        for (int i = 0; i < getItems().size(); i++) getItems().set(i, ItemStack.EMPTY);
        setChanged();
    }
}
