// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A player's inventory: 36 main slots (0-8 the hotbar), then 4 armor slots, then the offhand. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);
    public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
    public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    public int getContainerSize() { return items.size() + armor.size() + offhand.size(); }

    private NonNullList<ItemStack> listOf(int slot) {
        if (slot < items.size()) return items;
        return slot < items.size() + armor.size() ? armor : offhand;
    }

    private int indexIn(int slot) {
        if (slot < items.size()) return slot;
        return slot < items.size() + armor.size() ? slot - items.size() : slot - items.size() - armor.size();
    }

    public ItemStack getItem(int slot) {
        return slot < 0 || slot >= getContainerSize() ? ItemStack.EMPTY : listOf(slot).get(indexIn(slot));
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < getContainerSize()) listOf(slot).set(indexIn(slot), stack);
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack s = getItem(slot);
        if (s.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack part = s.split(amount);
        if (s.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return part;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack s = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return s;
    }

    /**
     * This does nothing in this stub, while the game's inventory counts each change.
     */
    @Override
    public void setChanged() {
    }

    /**
     * Only the owner passes in this stub, while the game accepts any player within eight blocks of
     * an owner that has not been removed.
     */
    @Override
    public boolean stillValid(Player player) {
        return player == this.player;
    }

    /** Each stack has its tick, told its slot within its part and whether it is the selected hotbar slot. */
    public void tick() {
        // In this stub, empty stacks tick too and only a main slot is told it is selected; the
        // game skips empty stacks and tells any part's stack at the selected index that it is
        // selected.
        for (NonNullList<ItemStack> part : java.util.List.of(items, armor, offhand)) {
            for (int i = 0; i < part.size(); i++) {
                part.get(i).inventoryTick(player.level(), player, i, part == items && i == selected);
            }
        }
    }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }

    /** Takes one item of the selected stack, or all of it. */
    public ItemStack removeFromSelected(boolean all) {
        ItemStack s = getSelected();
        return s.isEmpty() ? ItemStack.EMPTY : removeItem(selected, all ? s.getCount() : 1);
    }

    /** Puts the stack in: first onto like stacks, then into free main slots; what fits is taken from it. */
    public boolean add(ItemStack stack) {
        // This stub fills like stacks in main-slot order only, while the game's inventory tries
        // the selected slot and the offhand before the rest.
        if (stack.isEmpty()) return false;
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            ItemStack here = items.get(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                here.grow(moved);
                stack.shrink(moved);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.copyAndClear());
            }
        }
        return stack.isEmpty();
    }

    public int countItem(Item item) {
        int n = 0;
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (s.is(item)) n += s.getCount();
        }
        return n;
    }

    public boolean contains(ItemStack stack) {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = getItem(i);
            if (!s.isEmpty() && ItemStack.isSameItem(s, stack)) return true;
        }
        return false;
    }

    /** Every stack falls at the player's feet (the death drops take them), leaving the inventory empty. */
    public void dropAll() {
        for (int i = 0; i < getContainerSize(); i++) {
            ItemStack s = removeItemNoUpdate(i);
            if (!s.isEmpty()) player.spawnAtLocation(s);
        }
    }

    public void clearContent() {
        items.replaceAll(s -> ItemStack.EMPTY);
        armor.replaceAll(s -> ItemStack.EMPTY);
        offhand.replaceAll(s -> ItemStack.EMPTY);
    }
}
