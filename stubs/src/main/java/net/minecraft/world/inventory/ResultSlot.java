// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The result slot of a crafting grid: nothing is put in it; taking the result posts ItemCraftedEvent and uses
 * up one of each ingredient, their remainders (as the recipe gives them) left in the grid or given to the player.
 */
public class ResultSlot extends Slot {
    private final Container craftSlots;
    private final int width;

    public ResultSlot(Container craftSlots, int width, Container result, int slot, int x, int y) {
        super(result, slot, x, y);
        this.craftSlots = craftSlots;
        this.width = width;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack, craftSlots));
        var input = CraftingMenu.input(craftSlots, width);
        NonNullList<ItemStack> rest = player.level().getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, player.level())
                .map(r -> r.value().getRemainingItems(input)).orElseGet(() -> NonNullList.withSize(input.size(), ItemStack.EMPTY));
        for (int i = 0; i < rest.size(); i++) {
            craftSlots.removeItem(i, 1);
            if (rest.get(i).isEmpty()) continue;
            if (craftSlots.getItem(i).isEmpty()) craftSlots.setItem(i, rest.get(i));
            else if (!player.getInventory().add(rest.get(i))) player.drop(rest.get(i), false);
        }
        super.onTake(player, stack);
    }
}
