/*
 * Mixin accessor that lets other code read how many ticks a button stays pressed and call its
 * protected sound lookup, on a button cast to this interface.
 */
package com.fentetia.mixin;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.ButtonBlock;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Expose la durée d’appui et le son d’un bouton. */
@Mixin(ButtonBlock.class)
public interface ButtonBlockAccessor {

    @Accessor("ticksToStayPressed")
    int fentetia$course();

    /**
     * The flag picks the pressed or released sound, as vanilla getSound does.
     */
    @Invoker("getSound")
    SoundEvent fentetia$son(boolean allume);
}
