// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The player's own menu: 0 the crafting result, 1-4 the 2x2 grid, 5-8 the armour (head to feet),
 * 9-35 the inventory rows, 36-44 the hotbar, 45 the off hand.
 */
public class InventoryMenu extends AbstractContainerMenu {
    private final SimpleContainer craft = new SimpleContainer(4);
    private final SimpleContainer result = new SimpleContainer(1);

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        addSlot(new ResultSlot(craft, 2, result, 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new Slot(craft, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        }
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        addSlot(new Slot(inventory, 40, 77, 62));
        craft.addListener(c -> CraftingMenu.slotChangedCraftingGrid(owner.level(), craft, 2, result));
    }

    /** The 2x2 crafting grid. */
    public Container getCraftSlots() {
        return craft;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** On closing, what is left in the 2x2 grid goes back to the player (on the server's side). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        result.clearContent();
        if (!player.level().isClientSide()) clearContainer(player, craft);
    }

    /** The result (a craft) to the inventory, what doesn't fit dropping at the feet; between the inventory rows and the hotbar. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index == 0 ? moveItemStackTo(stack, 9, 45, true)
                : index >= 9 && index < 36 ? moveItemStackTo(stack, 36, 45, false)
                : moveItemStackTo(stack, 9, 36, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (index == 0) slot.onTake(player, copy);
        if (index == 0) player.drop(stack, false);
        return copy;
    }
}
