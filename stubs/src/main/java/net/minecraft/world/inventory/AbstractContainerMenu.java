// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.inventory;

import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A menu open for a player: its slots and the stack carried by the cursor. */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** Nothing to send: the stand-in has no client to keep in step. */
    public void broadcastChanges() {
    }

    /** A button of the menu's screen (the client sends its id); no menu has any unless it says so. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    /** On closing, the carried stack goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** Each stack of the container goes back to the player; what doesn't fit drops at its feet. */
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }

    /** A click on a slot: pick up / put down / merge, quick move, or swap with a hotbar slot. */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (type) {
            case PICKUP -> {
                ItemStack inSlot = slot.getItem();
                if (carried.isEmpty()) {
                    if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                        int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                        carried = slot.remove(n);
                        slot.onTake(player, carried);
                    }
                } else if (slot.mayPlace(carried)) {
                    if (inSlot.isEmpty()) {
                        int n = button == 0 ? carried.getCount() : 1;
                        slot.setByPlayer(carried.split(Math.min(n, slot.getMaxStackSize(carried))));
                    } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        int room = slot.getMaxStackSize(inSlot) - inSlot.getCount();
                        int n = Math.min(room, button == 0 ? carried.getCount() : 1);
                        if (n > 0) {
                            inSlot.grow(n);
                            carried.shrink(n);
                            slot.setChanged();
                        }
                    } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack old = inSlot;
                        slot.setByPlayer(carried);
                        carried = old;
                    }
                }
            }
            case QUICK_MOVE -> {
                // Again while the slot holds the same item as the one moved (a result crafted again).
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case SWAP -> {
                Inventory inv = player.getInventory();
                ItemStack hotbar = inv.getItem(button);
                ItemStack inSlot = slot.getItem();
                if (hotbar.isEmpty() || slot.mayPlace(hotbar)) {
                    inv.setItem(button, inSlot);
                    slot.setByPlayer(hotbar);
                }
            }
            default -> {
            }
        }
        broadcastChanges();
    }

    /** Moves the stack into the slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.getMaxStackSize() > 1) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.getItem();
                if (!there.isEmpty() && ItemStack.isSameItemSameComponents(stack, there)) {
                    int n = Math.min(stack.getCount(), slot.getMaxStackSize(there) - there.getCount());
                    if (n > 0) {
                        there.grow(n);
                        stack.shrink(n);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                moved = true;
            }
        }
        return moved;
    }
}
