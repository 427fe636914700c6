package com.fentetia.hole.mixin;

import com.fentetia.hole.ile.EvenementsIle;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.ile.SurfaceIle;
import com.fentetia.hole.ile.TerrainIle;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Taille l'île et le trou dans l'Overworld : le relief avant l'habillage
 * vanilla de la surface, les finitions après.
 */
@Mixin(NoiseBasedChunkGenerator.class)
public class HoleIleMixin {

    /**
     * The noise pass is done and its heightmaps are set, so the relief can read the vanilla floor.
     * A null island leaves generators that are not tied to an island fully vanilla.
     */
    @Inject(method = "buildSurface", at = @At("HEAD"))
    private void fentetia_hole$relief(WorldGenRegion region, StructureManager structures, RandomState etat,
                                      ChunkAccess troncon, CallbackInfo ci) {
        IleAbysse ile = EvenementsIle.pour(this);
        if (ile != null) {
            TerrainIle.relief(troncon, ile);
        }
    }

    /** Après les règles de surface vanilla : sols, pentes, corniches et arbres de falaise. */
    @Inject(method = "buildSurface", at = @At("TAIL"))
    private void fentetia_hole$finitions(WorldGenRegion region, StructureManager structures, RandomState etat,
                                         ChunkAccess troncon, CallbackInfo ci) {
        IleAbysse ile = EvenementsIle.pour(this);
        if (ile != null) {
            SurfaceIle.finitions(troncon, ile);
        }
    }
}
