package com.fentetia.karman.habitant;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

/** Un habitant des Nues : le villageois des îles de nuage. */
public class HabitantDesNues extends Villager {
    public HabitantDesNues(EntityType<? extends HabitantDesNues> type, Level niveau) {
        super(type, niveau);
    }

    /** Les attributs d'un villageois : lent, et qui voit loin. */
    public static AttributeSupplier.Builder attributs() {
        return Mob.createMobAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }
}
