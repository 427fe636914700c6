// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** The attribute modifiers an item gives, each for a group of equipment slots. */
public record ItemAttributeModifiers(List<ItemAttributeModifiers.Entry> modifiers, boolean showInTooltip) {
    public static final ItemAttributeModifiers EMPTY = new ItemAttributeModifiers(List.of(), true);

    public static ItemAttributeModifiers.Builder builder() {
        return new ItemAttributeModifiers.Builder();
    }

    /** Each modifier given in that slot group. */
    public void forEach(EquipmentSlotGroup group, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry e : modifiers) {
            if (e.slot() == group) action.accept(e.attribute(), e.modifier());
        }
    }

    /** The modifiers given in that slot. */
    public void forEach(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        for (Entry e : modifiers) {
            if (e.appliesIn(slot)) action.accept(e.attribute(), e.modifier());
        }
    }

    /** The base value with every modifier given in that slot applied, in order. */
    public double compute(double base, EquipmentSlot slot) {
        double v = base;
        for (Entry e : modifiers) {
            if (!e.appliesIn(slot)) continue;
            double a = e.modifier().amount();
            v += switch (e.modifier().operation()) {
                case ADD_VALUE -> a;
                case ADD_MULTIPLIED_BASE -> a * base;
                case ADD_MULTIPLIED_TOTAL -> a * v;
            };
        }
        return v;
    }

    public record Entry(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
        boolean appliesIn(EquipmentSlot s) {
            return slot == EquipmentSlotGroup.ANY || slot == EquipmentSlotGroup.bySlot(s);
        }
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();

        public Builder add(Holder<Attribute> attribute, AttributeModifier modifier, EquipmentSlotGroup slot) {
            entries.add(new Entry(attribute, modifier, slot));
            return this;
        }

        public ItemAttributeModifiers build() {
            return new ItemAttributeModifiers(List.copyOf(entries), true);
        }
    }
}
