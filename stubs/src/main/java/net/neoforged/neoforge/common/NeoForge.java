// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public class NeoForge {
    /** The game bus; it refuses the events of the mod bus, as the host's does. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder()
            .classChecker(classe -> {
                if (IModBusEvent.class.isAssignableFrom(classe)) {
                    throw new IllegalArgumentException(classe + " est un evenement du bus du mod, pas du bus du jeu");
                }
            })
            .build();
}
