// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.damagesource;

/** A kind of damage: its message id and the exhaustion it causes. */
public record DamageType(String msgId, float exhaustion) {
}
