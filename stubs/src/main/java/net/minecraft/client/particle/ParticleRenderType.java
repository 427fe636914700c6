// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.particle;

/** How a particle is drawn. */
public interface ParticleRenderType {
    ParticleRenderType PARTICLE_SHEET_OPAQUE = new ParticleRenderType() {
        @Override
        public String toString() {
            return "PARTICLE_SHEET_OPAQUE";
        }
    };
}
