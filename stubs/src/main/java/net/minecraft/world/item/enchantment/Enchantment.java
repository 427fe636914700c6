// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.enchantment;

/** An enchantment (a data-driven entry of the enchantment registry). */
public class Enchantment {
}
