// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

/** Keeps a mob afloat in water (held only: no AI scheduling here.) */
public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(java.util.EnumSet.of(Flag.JUMP));
    }


    @Override
    public boolean canUse() { return mob.isInWater() && mob.getFluidHeight(net.minecraft.tags.FluidTags.WATER) > 0.4 || mob.isInLava(); }
}
