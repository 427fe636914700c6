// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Enchantment effects on a stack; the stand-in models no enchantment effects. */
public class EnchantmentHelper {
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        return false;
    }

    public static float modifyDamage(ServerLevel level, ItemStack stack, Entity target, DamageSource source, float damage) {
        return damage;
    }

    public static void doPostAttackEffectsWithItemSource(ServerLevel level, Entity target, DamageSource source,
            ItemStack stack) {
    }
}
