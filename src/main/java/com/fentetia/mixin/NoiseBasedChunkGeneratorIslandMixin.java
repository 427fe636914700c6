package com.fentetia.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.fentetia.worldgen.IslandChunkGenGuard;
import com.fentetia.worldgen.IslandWorldType;

import java.util.concurrent.CompletableFuture;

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
     * chunk therefore cannot leak into this one.
     */
    @Inject(method = "fillFromNoise", at = @At("HEAD"))
    private void fentetia$beginAquiferGuard(Blender blender, RandomState randomState,
                                          StructureManager structureManager, ChunkAccess chunk,
                                          CallbackInfoReturnable<CompletableFuture<ChunkAccess>> cir) {
        NoiseBasedChunkGenerator self = (NoiseBasedChunkGenerator) (Object) this;
        IslandChunkGenGuard.setActive(IslandWorldType.isIslandGenerator(self));
    }

    /**
     * The noise fill may still be running when the future is returned. The guard is cleared only
     * once the future completes, on success or on error.
     */
    @ModifyReturnValue(method = "fillFromNoise", at = @At("RETURN"))
    private CompletableFuture<ChunkAccess> fentetia$endAquiferGuardWhenDone(
        CompletableFuture<ChunkAccess> future) {
        // Non-island chunks were already set inactive at HEAD, so nothing is attached.
        if (!IslandChunkGenGuard.isActive()) return future;
        return future.whenComplete((ignored, error) -> IslandChunkGenGuard.setActive(false));
    }
}
