/*
 * Subclasses vanilla glow lichen without overrides, so every placement and attachment rule comes
 * from GlowLichenBlock.
 */
package com.fentetia.hole.strate12;

import net.minecraft.world.level.block.GlowLichenBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Lichen luminescent de la strate 12.
 */
public class LichenRonge extends GlowLichenBlock {

    public LichenRonge(BlockBehaviour.Properties p) {
        super(p);
    }
}
