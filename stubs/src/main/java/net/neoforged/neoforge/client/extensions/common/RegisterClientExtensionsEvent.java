// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.fluids.FluidType;

/** Posted on the mod bus to tie client extensions to items and fluid types. */
public class RegisterClientExtensionsEvent extends Event implements IModBusEvent {
    /** The item extensions registered so far. */
    public static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();
    /** The fluid type extensions registered so far. */
    public static final Map<FluidType, IClientFluidTypeExtensions> FLUID_TYPES = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items) ITEMS.put(item, extensions);
    }

    public void registerFluidType(IClientFluidTypeExtensions extensions, FluidType... fluidTypes) {
        for (FluidType type : fluidTypes) FLUID_TYPES.put(type, extensions);
    }
}
