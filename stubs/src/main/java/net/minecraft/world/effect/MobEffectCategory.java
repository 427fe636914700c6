// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.effect;

/** Whether an effect helps or harms. */
public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
