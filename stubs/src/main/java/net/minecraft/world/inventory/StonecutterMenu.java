// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.inventory;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

/**
 * The stonecutter's menu: 0 the input, 1 the result, 2-28 the inventory rows, 29-37 the hotbar. The input lists
 * the stonecutting recipes that take it; the button of one selects it and shows its result; taking the result
 * uses one input.
 */
public class StonecutterMenu extends AbstractContainerMenu {
    private final Level level;
    private final SimpleContainer container = new SimpleContainer(1);
    private final SimpleContainer resultContainer = new SimpleContainer(1);
    private List<RecipeHolder<StonecutterRecipe>> recipes = List.of();
    private int selectedRecipeIndex = -1;
    private ItemStack input = ItemStack.EMPTY;
    /** The stonecutter's place (the game's access); none on the client's side. */
    @Nullable
    private final BlockPos cutter;

    public StonecutterMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, null);
    }

    public StonecutterMenu(int containerId, Inventory inventory, @Nullable BlockPos cutter) {
        super(MenuType.STONECUTTER, containerId);
        this.level = inventory.player.level();
        this.cutter = cutter;
        addSlot(new Slot(container, 0, 20, 33));
        addSlot(new Slot(resultContainer, 0, 143, 33) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                StonecutterMenu.this.container.removeItem(0, 1);
                super.onTake(player, stack);
            }
        });
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c + (r + 1) * 9, 8 + c * 18, 84 + r * 18));
        }
        for (int c = 0; c < 9; c++) addSlot(new Slot(inventory, c, 8 + c * 18, 142));
        container.addListener(this::slotsChanged);
    }

    /** The stonecutting recipes that take the input, as the screen lists them. */
    public List<RecipeHolder<StonecutterRecipe>> getRecipes() {
        return recipes;
    }

    /** A button of the screen: the recipe of that index in the list. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        if (id < 0 || id >= recipes.size()) return false;
        selectedRecipeIndex = id;
        setupResultSlot();
        return true;
    }

    /** Another input item lists its own recipes, none selected; the result follows the input. */
    @Override
    public void slotsChanged(Container changed) {
        ItemStack now = container.getItem(0);
        if (!now.is(input.getItem())) {
            input = now.copy();
            selectedRecipeIndex = -1;
            SingleRecipeInput in = new SingleRecipeInput(now);
            recipes = now.isEmpty() ? List.of() : level.getRecipeManager().getAllRecipesFor(RecipeType.STONECUTTING).stream()
                    .filter(r -> r.value().matches(in, level)).toList();
        }
        setupResultSlot();
        super.slotsChanged(changed);
    }

    private void setupResultSlot() {
        ItemStack in = container.getItem(0);
        resultContainer.setItem(0, selectedRecipeIndex >= 0 && selectedRecipeIndex < recipes.size() && !in.isEmpty()
                ? recipes.get(selectedRecipeIndex).value().assemble(new SingleRecipeInput(in), level.registryAccess()) : ItemStack.EMPTY);
    }

    /** Open while the stonecutter stands and its block lies within the player's block reach plus 4 of the eyes. */
    @Override
    public boolean stillValid(Player player) {
        return cutter == null || level.getBlockState(cutter).is(Blocks.STONECUTTER) && player.canInteractWithBlock(cutter, 4.0);
    }

    /** On closing, the result is dropped and what is left in the input goes back to the player (on the server's side). */
    @Override
    public void removed(Player player) {
        super.removed(player);
        if (cutter == null) return;
        resultContainer.removeItemNoUpdate(0);
        clearContainer(player, container);
    }

    /** The result (a cut) and the input go to the inventory; what a recipe cuts goes to the input, the rest trades places. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        boolean moved = index < 2 ? moveItemStackTo(stack, 2, 38, index == 1)
                : level.getRecipeManager().getRecipeFor(RecipeType.STONECUTTING, new SingleRecipeInput(stack), level).isPresent()
                        ? moveItemStackTo(stack, 0, 1, false)
                        : index < 29 ? moveItemStackTo(stack, 29, 38, false) : moveItemStackTo(stack, 2, 29, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (index == 1) slot.onTake(player, copy);
        return copy;
    }
}
