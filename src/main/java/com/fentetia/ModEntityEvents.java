/*
 * Supplies attribute sets for two entity types when the attribute creation event fires. ModMain
 * subscribes registerAttributes, and each type receives its own freshly built copy of the
 * illusion's attributes.
 */
package com.fentetia;

import com.fentetia.entity.PlayerIllusionEntity;

import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

public final class ModEntityEvents {

    private ModEntityEvents() {
    }

    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModRegistry.PLAYER_ILLUSION.get(), PlayerIllusionEntity.createAttributes().build());
        // Corps de méditation : mêmes attributs que l'illusion.
        event.put(ModRegistry.CORPS_MEDITATION.get(), PlayerIllusionEntity.createAttributes().build());
    }
}
