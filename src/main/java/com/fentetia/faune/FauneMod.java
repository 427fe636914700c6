package com.fentetia.faune;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Constantes partagées par le mod {@code fentetia_faune}.
 */
public final class FauneMod {

    public static final String MODID = "fentetia";

    /** Namespace des ressources de ce mod. */
    public static final String NS = "fentetia_faune";

    public static final Logger LOGGER = LogManager.getLogger("FentetiaFaune");

    private FauneMod() {}

    /**
     * Builds ids in the NS namespace, not MODID: id("anguille") gives fentetia_faune:anguille.
     */
    public static ResourceLocation id(String chemin) {
        return ResourceLocation.fromNamespaceAndPath(NS, chemin);
    }
}
