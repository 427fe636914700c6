package com.fentetia.mixin.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.presets.WorldPreset;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Quand le joueur crée un nouveau monde, présélectionne le type de monde Fentetia.
 * L'injection cible l'appel à {@code Minecraft.setScreen(Screen)} dans {@code CreateWorldScreen.openFresh()} :
 * l'écran passé en argument est alors construit, et on choisit le préréglage depuis son {@code uiState}.
 */
@Mixin(CreateWorldScreen.class)
public class CreateWorldScreenDefaultPresetMixin {

    /**
     * The same screen object is returned. Only its uiState is changed before setScreen shows it.
     */
    @ModifyArg(
            method = "openFresh",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/Minecraft;setScreen(Lnet/minecraft/client/gui/screens/Screen;)V"
            ),
            // n'échoue pas si la cible est introuvable
            require = 0
    )
    private static Screen fentetia$preselectIslandPreset(Screen screen) {
        // Any other Screen passed here goes through untouched.
        if (screen instanceof CreateWorldScreen createWorldScreen) {
            ResourceKey<WorldPreset> presetKey = ResourceKey.create(
                    Registries.WORLD_PRESET,
                    ResourceLocation.fromNamespaceAndPath("fentetia", "fentetia_islands")
            );

            WorldCreationUiState uiState = createWorldScreen.getUiState();
            // registryOrThrow throws if the world preset registry itself is absent. If only
            // fentetia_islands is missing, ifPresent does nothing and the default world type stays.
            uiState.getSettings().worldgenLoadContext()
                    .registryOrThrow(Registries.WORLD_PRESET)
                    .getHolder(presetKey)
                    .ifPresent(holder -> uiState.setWorldType(new WorldCreationUiState.WorldTypeEntry(holder)));
        }
        return screen;
    }
}
