package com.fentetia.karman.nuage;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.block.SoundType;

/** Les sons des blocs de nuage : étouffés, comme la laine, un peu plus aigus. */
public final class NuageSons {
    private NuageSons() {}

    private static final SoundType TYPE = new SoundType(0.8F, 1.3F,
            SoundEvents.WOOL_BREAK, SoundEvents.WOOL_STEP, SoundEvents.WOOL_PLACE,
            SoundEvents.WOOL_HIT, SoundEvents.WOOL_FALL);

    public static SoundType type() {
        return TYPE;
    }
}
