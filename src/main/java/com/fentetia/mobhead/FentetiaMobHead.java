package com.fentetia.mobhead;

import com.fentetia.ModMain;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;

import org.apache.logging.log4j.Logger;

/** Module des tetes de mobs et du plateau d'affrontement. */
public final class FentetiaMobHead {

    public static final String MODID = "fentetia";
    public static final Logger LOGGER = ModMain.LOGGER;

    private FentetiaMobHead() {
    }

    /** Identifiant du mod pour ce chemin, via {@link ModMain#id}. */
    public static ResourceLocation id(String path) {
        return ModMain.id(path);
    }

    /** Cablage du module : contenu et configuration. */
    public static void init(IEventBus eventBus, ModContainer modContainer) {
        // --- Contenu ---------------------------------------------------------------------
        MobHeads.register(eventBus);

        modContainer.registerConfig(ModConfig.Type.COMMON, HeadsConfig.CONFIG,
                "fentetia/tetes_de_mobs.toml");
    }
}
