package com.fentetia.hole.mixin;

import com.fentetia.hole.ile.BiomesIle;
import com.fentetia.hole.ile.EvenementsIle;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fait passer les biomes possibles par le filtre de l'île pour les sources de
 * biomes liées à une île.
 */
@Mixin(BiomeSource.class)
public abstract class HolePossiblesMixin {

    /**
     * Only sources that EvenementsIle links to an island are changed; all others return vanilla's
     * set. The filter receives the set vanilla computed.
     */
    @Inject(method = "possibleBiomes", at = @At("RETURN"), cancellable = true)
    private void fentetia_hole$possibles(CallbackInfoReturnable<Set<Holder<Biome>>> cir) {
        if (EvenementsIle.pour(this) != null) {
            cir.setReturnValue(BiomesIle.possibles(cir.getReturnValue()));
        }
    }
}
