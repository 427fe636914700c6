// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity;

/** A set of equipment slots that an attribute modifier of an item applies in. */
public enum EquipmentSlotGroup {
    ANY(null),
    MAINHAND(EquipmentSlot.MAINHAND),
    OFFHAND(EquipmentSlot.OFFHAND),
    FEET(EquipmentSlot.FEET),
    LEGS(EquipmentSlot.LEGS),
    CHEST(EquipmentSlot.CHEST),
    HEAD(EquipmentSlot.HEAD),
    BODY(EquipmentSlot.BODY);

    private final EquipmentSlot slot;

    EquipmentSlotGroup(EquipmentSlot slot) { this.slot = slot; }

    public static EquipmentSlotGroup bySlot(EquipmentSlot s) {
        for (EquipmentSlotGroup g : values()) if (g.slot == s) return g;
        return ANY;
    }
}
