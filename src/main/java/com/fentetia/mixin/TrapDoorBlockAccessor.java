package com.fentetia.mixin;

import net.minecraft.world.level.block.TrapDoorBlock;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Exposes a trapdoor's block set type.
 */
@Mixin(TrapDoorBlock.class)
public interface TrapDoorBlockAccessor {
    /**
     * Calls TrapDoorBlock's getType under the fentetia$ name, on a TrapDoorBlock cast to this
     * interface.
     */
    @org.spongepowered.asm.mixin.gen.Invoker("getType")
    net.minecraft.world.level.block.state.properties.BlockSetType fentetia$matiere();
}
