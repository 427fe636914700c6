// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.particle;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.Entity;

/** The client's particles: providers by particle type. Nothing is drawn. */
public class ParticleEngine {
    private static final Map<ParticleType<?>, SpriteParticleRegistration<?>> REGISTRATIONS = new HashMap<>();

    public static <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        REGISTRATIONS.put(type, registration);
    }

    /** Would emit particles around the entity for a few ticks; nothing is drawn. */
    public void createTrackingEmitter(Entity entity, ParticleOptions particle, int lifetime) {
    }

    /** Makes a particle provider from the sprite set of its type. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
