/*
 * Decides whether a player is in dual-blade mode. A non-empty stack counts as a melee weapon if it
 * carries the mod's frontalier melee tag or the vanilla sword tag. Both hands must hold one, and
 * the faction must be frontalier with dual blades unlocked.
 */
package com.fentetia.faction;

import com.fentetia.tags.FentetiaItemTags;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class DualBladesHelper {
    private DualBladesHelper() {
    }

    public static boolean isMeleeWeapon(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return stack.is(FentetiaItemTags.FRONTALIER_MELEE_WEAPONS) || stack.is(ItemTags.SWORDS);
    }

    public static boolean holdsTwoSwords(Player player) {
        return isMeleeWeapon(player.getMainHandItem()) && isMeleeWeapon(player.getOffhandItem());
    }

    public static boolean isDualBladesActive(Player player, PlayerFaction faction) {
        return faction.isFrontalier()
                && faction.hasDualBlades()
                && holdsTwoSwords(player);
    }
}
