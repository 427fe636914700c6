// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

/** A mob that attacks from afar. */
public interface RangedAttackMob {
    void performRangedAttack(LivingEntity target, float power);
}
