package com.fentetia.hole;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Socle commun du Hole : identifiant de mod et fabrique d'identifiants
 * dans l'espace de noms.
 */
public final class HoleMod {
    /**
     * The mod id and the resource namespace differ.
     */
    public static final String MODID = "fentetia";
    public static final String NS = "fentetia_hole";
    public static final Logger LOGGER = LogManager.getLogger("FentetiaHole");

    private HoleMod() {
    }

    /**
     * Identifiers built here use NS, never MODID.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(NS, path);
    }
}
