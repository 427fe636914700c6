// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A cod. */
public class Cod extends WaterAnimal {
    public Cod(EntityType<? extends Cod> type, Level level) {
        super(type, level);
    }
}
