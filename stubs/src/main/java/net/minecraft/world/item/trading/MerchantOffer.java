// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** A trade: up to two costs for a result. */
public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack costB;
    private final ItemStack result;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
    }

    /** The first cost before any price adjustment; this stand-in adjusts no price. */
    public ItemStack getBaseCostA() {
        return costA;
    }

    public ItemStack getCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    /** Whether the offered stacks pay the costs (same items, enough of them). */
    public boolean satisfiedBy(ItemStack offerA, ItemStack offerB) {
        return pays(offerA, costA) && pays(offerB, costB);
    }

    private static boolean pays(ItemStack offered, ItemStack cost) {
        return cost.isEmpty() || (offered.is(cost.getItem()) && offered.getCount() >= cost.getCount());
    }

    /** Takes the costs from the offered stacks, when they pay. */
    public boolean take(ItemStack offerA, ItemStack offerB) {
        if (!satisfiedBy(offerA, offerB)) return false;
        offerA.shrink(costA.getCount());
        if (!costB.isEmpty()) offerB.shrink(costB.getCount());
        return true;
    }
}
