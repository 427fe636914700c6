// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * The attributes of each living entity type: the player's own, the mod's filled by the start from
 * EntityAttributeCreationEvent.
 */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> PAR_TYPE = new HashMap<>();

    static {
        PAR_TYPE.put(EntityType.PLAYER, net.minecraft.world.entity.player.Player.createAttributes().build());
    }

    public static AttributeSupplier getSupplier(EntityType<? extends LivingEntity> type) {
        return PAR_TYPE.get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return PAR_TYPE.containsKey(type);
    }

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier attributs) {
        PAR_TYPE.put(type, attributs);
    }
}
