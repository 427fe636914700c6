package com.fentetia.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.fentetia.worldgen.IslandChunkGenGuard;
import com.fentetia.worldgen.IslandWorldType;

import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Open the aquifer guard only around island terrain-noise fill. */
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class NoiseBasedChunkGeneratorIslandMixin {

    /**
     * Set on every entry, to false for non-island generators too. A flag left over from an earlier
     * chunk therefore cannot leak into this one. doFill runs on the worker thread that fills the
     * chunk, so the per-thread guard is seen by that fill's aquifer alone.
     */
    @Inject(method = "doFill", at = @At("HEAD"))
    private void fentetia$beginAquiferGuard(Blender blender, StructureManager structureManager,
                                          RandomState randomState, ChunkAccess chunk, int minCellY, int cellCountY,
                                          CallbackInfoReturnable<ChunkAccess> cir) {
        NoiseBasedChunkGenerator self = (NoiseBasedChunkGenerator) (Object) this;
        IslandChunkGenGuard.setActive(IslandWorldType.isIslandGenerator(self));
    }

    /** The guard is cleared when the fill returns, on the same thread. */
    @ModifyReturnValue(method = "doFill", at = @At("RETURN"))
    private ChunkAccess fentetia$endAquiferGuard(ChunkAccess filled) {
        IslandChunkGenGuard.setActive(false);
        return filled;
    }
}
