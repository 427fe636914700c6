// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;

/**
 * An entity's attribute instances, made from its type's supplier. A type with no supplier (a vanilla
 * kind the start gave none) has every attribute at its default.
 */
public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
    @Nullable
    private final AttributeSupplier supplier;

    public AttributeMap(@Nullable AttributeSupplier supplier) {
        this.supplier = supplier;
        if (supplier != null) {
            supplier.baseValues().forEach((a, v) -> instances.put(a.value(), new AttributeInstance(a, v)));
        }
    }

    public boolean hasAttribute(Holder<Attribute> attribute) { return getInstance(attribute) != null; }

    @Nullable
    public AttributeInstance getInstance(Holder<Attribute> attribute) {
        if (supplier != null) return instances.get(attribute.value());
        return instances.computeIfAbsent(attribute.value(), a -> new AttributeInstance(attribute, a.getDefaultValue()));
    }

    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance i = getInstance(attribute);
        return i != null ? i.getValue() : attribute.value().getDefaultValue();
    }

    /** The instances whose attribute the server sends to the client. */
    public Collection<AttributeInstance> getSyncableAttributes() {
        return instances.values().stream().filter(i -> i.getAttribute().value().isClientSyncable()).toList();
    }

    public double getBaseValue(Holder<Attribute> attribute) {
        AttributeInstance i = getInstance(attribute);
        return i != null ? i.getBaseValue() : attribute.value().getDefaultValue();
    }
}
