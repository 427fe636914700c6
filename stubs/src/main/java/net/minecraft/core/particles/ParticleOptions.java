// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core.particles;

/** A particle to show: its type and the type's options. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
