// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.advancements;

/** A criterion of an advancement: a trigger and the instance it must match. */
public record Criterion<T>(CriterionTrigger<T> trigger, T triggerInstance) {
}
