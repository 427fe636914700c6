/*
 * Skips structure creation for a chunk when its generator is tied to an island and that island's
 * column value s at the chunk's middle block is below IleAbysse.LIMITE. Unlike the carver hook, no
 * proximity to the island is tested here.
 */
package com.fentetia.hole.mixin;

import com.fentetia.hole.ile.EvenementsIle;
import com.fentetia.hole.ile.IleAbysse;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Annule la création des structures dans les tronçons dont la colonne centrale
 * de l'île est sous le seuil.
 */
@Mixin(ChunkGenerator.class)
public class HoleStructuresMixin {

    @Inject(method = "createStructures", at = @At("HEAD"), cancellable = true)
    private void fentetia_hole$sansStructures(RegistryAccess registres, ChunkGeneratorStructureState etat,
                                            StructureManager structures, ChunkAccess tronçon,
                                            StructureTemplateManager gabarits, CallbackInfo ci) {
        // null means this generator has no island, and vanilla creates structures as usual.
        IleAbysse ile = EvenementsIle.pour(this);
        if (ile == null) {
            return;
        }

        ChunkPos pos = tronçon.getPos();
        // Sampled at getBlockX(7) and getBlockZ(7); for example, chunk (0, 3) is sampled at x 7, z
        // 55. Cancelling at HEAD leaves the chunk with no structures created by this step.
        if (ile.colonne(pos.getMiddleBlockX(), pos.getMiddleBlockZ()).s() < IleAbysse.LIMITE) {
            ci.cancel();
        }
    }
}
