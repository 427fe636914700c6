// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ItemUtils {
    public static InteractionResultHolder<ItemStack> startUsingInstantly(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    /** As below; with preventDuplicates, a creative player keeps the held stack and gets the result once. */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result, boolean preventDuplicates) {
        if (preventDuplicates && player.isCreative()) {
            if (!player.getInventory().contains(result)) player.getInventory().add(result);
            return held;
        }
        return createFilledResult(held, player, result);
    }

    /** One of the held stack is turned into the result; the result goes to the inventory when more are held. */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result) {
        held.consume(1, player);
        if (held.isEmpty()) return result;
        if (!player.getInventory().add(result)) player.drop(result, false);
        return held;
    }
}
