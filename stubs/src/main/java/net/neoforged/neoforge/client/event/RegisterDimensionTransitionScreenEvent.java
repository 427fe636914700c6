// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus to choose the loading screen shown between two levels. */
public class RegisterDimensionTransitionScreenEvent extends Event implements IModBusEvent {
    /** The screens registered so far, by (to, from) pair. */
    public static final Map<List<ResourceKey<Level>>, ReceivingLevelScreenFactory> CONDITIONAL_EFFECTS = new HashMap<>();

    /** Registers the screen shown when going from one level to the other; the first registration wins. */
    public boolean registerConditionalEffect(ResourceKey<Level> to, ResourceKey<Level> from, ReceivingLevelScreenFactory factory) {
        return CONDITIONAL_EFFECTS.putIfAbsent(List.of(to, from), factory) == null;
    }

    @FunctionalInterface
    public interface ReceivingLevelScreenFactory {
        ReceivingLevelScreen create(BooleanSupplier levelReceived, ReceivingLevelScreen.Reason reason);
    }
}
