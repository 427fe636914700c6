// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus to add layers to the in-game GUI. */
public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    /** A layer and the one it is drawn above. */
    public record Registration(ResourceLocation above, ResourceLocation id, LayeredDraw.Layer layer) {
    }

    /** The layers registered so far. */
    public static final List<Registration> LAYERS = new ArrayList<>();

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        LAYERS.add(new Registration(other, id, layer));
    }
}
