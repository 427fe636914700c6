// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core.particles;

/** A kind of particle; T is the options it takes. */
public abstract class ParticleType<T extends ParticleOptions> {
    /** overrideLimiter: whether the type shows even past the particle limit (nothing is drawn here). */
    protected ParticleType(boolean overrideLimiter) {}

    @Override public String toString() { return "ParticleType[" + ParticleTypes.idOf(this) + "]"; }
}
