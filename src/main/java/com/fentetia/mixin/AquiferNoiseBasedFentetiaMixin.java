/*
 * Changes the fluid that the noise-based aquifer picks for a cell during island chunk generation.
 * When the island guard is active and the aquifer chose water, IslandCaveAquiferRules decides
 * whether that water is stripped, and if so the cell becomes air. The hook runs at return, so it
 * only sees and replaces the final vanilla result.
 */
package com.fentetia.mixin;

import com.fentetia.worldgen.IslandCaveAquiferRules;
import com.fentetia.worldgen.IslandChunkGenGuard;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Aquifer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Post-process aquifer fluid decisions during island chunk generation.
 */
@Mixin(Aquifer.NoiseBasedAquifer.class)
public abstract class AquiferNoiseBasedFentetiaMixin {

    @Inject(
        method = "computeFluidType",
        at = @At("RETURN"),
        cancellable = true
    )
    private void fentetia$dryUndergroundCaves(int x, int y, int z,
                                            Aquifer.FluidStatus fluidStatus, int surfaceLevel,
                                            CallbackInfoReturnable<BlockState> cir) {
        // Outside island terrain fills the vanilla choice stands untouched.
        if (!IslandChunkGenGuard.isActive()) return;

        BlockState state = cir.getReturnValue();
        // Only water can be stripped; lava, air and every other state pass through as computed.
        if (!state.is(Blocks.WATER)) return;

        if (IslandCaveAquiferRules.stripMisplacedAquiferWater(x, y, z)) {
            cir.setReturnValue(Blocks.AIR.defaultBlockState());
        }
    }
}
