// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus once per registry: the time to fill it. */
public class RegisterEvent extends Event implements IModBusEvent {
    private final Registry<?> registre;

    public RegisterEvent(Registry<?> registre) {
        this.registre = registre;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registre.key();
    }

    /** Registers the supplied value under the id, if this event is the one of that registry. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> cle, ResourceLocation id, Supplier<T> valeur) {
        if (cle.location().equals(registre.key().location())) {
            Registry.register((Registry<T>) registre, id, valeur.get());
        }
    }
}
