/*
 * Hooks the return of LevelChunk.setBlockState so that BandeMiroir.change receives the chunk and
 * position of each block write that took effect.
 */
package com.fentetia.hole.mixin;

import com.fentetia.hole.strate.BandeMiroir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Signale à la bande miroir chaque changement de bloc effectif dans le tronçon.
 */
@Mixin(LevelChunk.class)
public abstract class HoleBandeMiroirMixin {

    @Inject(method = "setBlockState", at = @At("RETURN"))
    private void fentetia_hole$miroir(BlockPos pos, BlockState etat, boolean deplace, CallbackInfoReturnable<BlockState> cir) {
        // A null return means the write changed nothing, for example when the new state equals the
        // old one, so only real changes are reported.
        if (cir.getReturnValue() != null) {
            BandeMiroir.change((LevelChunk) (Object) this, pos);
        }
    }
}
