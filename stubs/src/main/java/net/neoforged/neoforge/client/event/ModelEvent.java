// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Events about loading and baking models. */
public abstract class ModelEvent extends Event {
    /** Posted on the mod bus so that extra models are loaded; each is baked as a blank model. */
    public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
        public void register(ModelResourceLocation model) {
            Minecraft.getInstance().getModelManager().register(model);
        }
    }

    /** Posted on the mod bus after baking; the baked models may be replaced. */
    public static class ModifyBakingResult extends ModelEvent implements IModBusEvent {
        public Map<ModelResourceLocation, BakedModel> getModels() {
            return Minecraft.getInstance().getModelManager().getModels();
        }
    }
}
