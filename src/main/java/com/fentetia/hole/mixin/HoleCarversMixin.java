/*
 * Cancels vanilla carvers for a chunk when the noise generator is tied to an island and two tests
 * pass. First, ile.proche must accept the chunk's middle block with 16.0. Second, the island's
 * column value s at that point must be below IleAbysse.LIMITE.
 */
package com.fentetia.hole.mixin;

import com.fentetia.hole.ile.EvenementsIle;
import com.fentetia.hole.ile.IleAbysse;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Annule les carvers vanilla dans les tronçons dont le centre est proche de
 * l'île et dont la colonne centrale est sous le seuil.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public class HoleCarversMixin {

    @Inject(method = "applyCarvers", at = @At("HEAD"), cancellable = true)
    private void fentetia_hole$sansCarvers(WorldGenRegion region, long graine, RandomState etat, BiomeManager biomes,
                                         StructureManager structures, ChunkAccess troncon, GenerationStep.Carving etape,
                                         CallbackInfo ci) {
        // EvenementsIle.pour maps this generator to its island. null means the generator has none,
        // and vanilla carving runs unchanged.
        IleAbysse ile = EvenementsIle.pour(this);
        if (ile == null) {
            return;
        }

        ChunkPos pos = troncon.getPos();
        int x = pos.getMiddleBlockX();
        int z = pos.getMiddleBlockZ();
        // Both tests sample only the chunk's middle block (getBlockX(7)); for example, chunk (2,
        // -1) is sampled at x 39, z -9. Cancelling at HEAD skips this carving step for the whole
        // chunk.
        if (ile.proche(x, z, 16.0) && ile.colonne(x, z).s() < IleAbysse.LIMITE) {
            ci.cancel();
        }
    }
}
