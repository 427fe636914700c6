// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Posted on the mod bus: the attributes of the mod's living entity types. */
public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributs = new HashMap<>();

    public void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributs) {
        if (this.attributs.putIfAbsent(type, attributs) != null) {
            throw new IllegalStateException("Attributs deja donnes pour " + type);
        }
    }

    /** What was put (read by the start). */
    public Map<EntityType<? extends LivingEntity>, AttributeSupplier> getAttributes() {
        return attributs;
    }
}
