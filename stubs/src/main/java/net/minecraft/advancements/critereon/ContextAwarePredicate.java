// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements.critereon;

/** A condition on the player of a criterion; the stand-in holds no conditions. */
public class ContextAwarePredicate {
}
