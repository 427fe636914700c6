// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/** The crafting table's menu: 0 the result, 1-9 the 3x3 grid, 10-36 the inventory rows, 37-45 the hotbar. */
public class CraftingMenu extends AbstractContainerMenu {
    private final SimpleContainer craftSlots = new SimpleContainer(9);
    private final SimpleContainer resultSlots = new SimpleContainer(1);
    /** The table's level and place (the game's access); none on the client's side. */
    @Nullable
    private final Level level;
    @Nullable
    private final BlockPos table;

    public CraftingMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null, null);
    }

    public CraftingMenu(int containerId, Inventory inventory, @Nullable Level level, @Nullable BlockPos table) {
        super(MenuType.CRAFTING, containerId);
        this.level = level;
        this.table = table;
        addSlot(new ResultSlot(craftSlots, 3, resultSlots, 0, 124, 35));
        for (int i = 0; i < 9; i++) addSlot(new Slot(craftSlots, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        }
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        craftSlots.addListener(c -> slotChangedCraftingGrid(inventory.player.level(), craftSlots, 3, resultSlots));
    }

    /** The grid as a recipe reads it, row by row. */
    static CraftingInput input(Container grid, int width) {
        List<ItemStack> items = new ArrayList<>();
        for (int i = 0; i < grid.getContainerSize(); i++) items.add(grid.getItem(i));
        return CraftingInput.of(width, grid.getContainerSize() / width, items);
    }

    /** The result slot shows what the first matching crafting recipe makes of the grid (on the server). */
    static void slotChangedCraftingGrid(Level level, Container grid, int width, Container result) {
        if (level.isClientSide()) return;
        CraftingInput input = input(grid, width);
        result.setItem(0, level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(r -> r.value().assemble(input, level.registryAccess())).orElse(ItemStack.EMPTY));
    }

    /** Open while the crafting table stands and its block lies within the player's block reach plus 4 of the eyes. */
    @Override
    public boolean stillValid(Player player) {
        return table == null || level.getBlockState(table).is(Blocks.CRAFTING_TABLE) && player.canInteractWithBlock(table, 4.0);
    }

    /** On closing, what is left in the grid goes back to the player (at the table's menu, on the server's side). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (table != null) clearContainer(player, craftSlots);
    }

    /**
     * The result (a craft) and the grid go to the inventory, what of the result doesn't fit dropping at the feet;
     * the inventory rows and the hotbar trade places.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < 10 ? moveItemStackTo(stack, 10, 46, index == 0)
                : index < 37 ? moveItemStackTo(stack, 37, 46, false) : moveItemStackTo(stack, 10, 37, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (index == 0) slot.onTake(player, copy);
        if (index == 0) player.drop(stack, false);
        return copy;
    }
}
