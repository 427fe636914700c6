package com.fentetia.hole.teinture;

import net.minecraft.resources.ResourceLocation;

/**
 * Valeurs passees au rendu sur le thread courant: la couleur de fond ARGB et la texture
 * du lit a dessiner.
 */
public final class RenduTeinte {
    private RenduTeinte() {
    }

    /**
     * Per thread, so a colour set on one thread is never read on another.
     */
    private static final ThreadLocal<Integer> FOND = new ThreadLocal<>();

    public static void poser(int argb) {
        FOND.set(argb);
    }

    public static void oublier() {
        FOND.remove();
    }

    /** Consommee: la valeur est effacee apres lecture pour ne pas fuiter au rendu suivant. */
    public static Integer prendreFond() {
        Integer argb = FOND.get();
        if (argb != null) FOND.remove();
        return argb;
    }

    private static final ThreadLocal<ResourceLocation> LIT = new ThreadLocal<>();

    public static void poserLit(ResourceLocation texture) {
        LIT.set(texture);
    }

    /**
     * Unlike the colour, this is not cleared on read; oublierLit must follow each poserLit.
     */
    public static ResourceLocation textureLit() {
        return LIT.get();
    }

    public static void oublierLit() {
        LIT.remove();
    }
}
