// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The smithing table's menu: 0 the template, 1 the base, 2 the addition, 3 the result, 4-30 the inventory rows,
 * 31-39 the hotbar. The stand-in reads no smithing recipe, so the result stays empty.
 */
public class SmithingMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final SimpleContainer inputSlots = new SimpleContainer(3);
    private final SimpleContainer resultSlots = new SimpleContainer(1);

    public SmithingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public SmithingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.SMITHING, containerId);
        this.access = access;
        for (int i = 0; i < 3; i++) addSlot(new Slot(inputSlots, i, 8 + i * 18, 48));
        addSlot(new Slot(resultSlots, 0, 98, 48) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        }
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 142));
    }

    /** The block that the menu stays open at: the game's smithing table. */
    protected boolean isValidBlock(BlockState state) {
        return state.is(Blocks.SMITHING_TABLE);
    }

    /** Open while its block is one it stays open at and lies within the player's block reach plus 4 of the eyes. */
    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> isValidBlock(level.getBlockState(pos)) && player.canInteractWithBlock(pos, 4.0), true);
    }

    /** On closing, what is left in the inputs goes back to the player (at the table, on the server's side). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        access.execute((level, pos) -> clearContainer(player, inputSlots));
    }

    /** The menu's slots go to the inventory, the inventory's to the inputs. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (!(index < 4 ? moveItemStackTo(stack, 4, 40, true) : moveItemStackTo(stack, 0, 3, false))) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }
}
