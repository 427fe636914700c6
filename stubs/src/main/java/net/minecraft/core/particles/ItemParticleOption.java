// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** A particle showing an item. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack stack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack stack) {
        this.type = type;
        this.stack = stack;
    }

    public ItemStack getItem() { return stack; }
    @Override public ParticleType<ItemParticleOption> getType() { return type; }
}
