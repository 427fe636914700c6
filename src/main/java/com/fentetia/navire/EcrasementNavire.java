package com.fentetia.navire;

import com.fentetia.ModMain;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

/**
 * Les dégâts infligés par un navire : la chute, selon l'énergie du choc,
 * et l'écrasement, selon la masse et l'appui.
 */
public final class EcrasementNavire {

    private EcrasementNavire() {
    }

    /** Dégâts de chute dus au navire. */
    public static final ResourceKey<DamageType> CHUTE = ResourceKey.create(Registries.DAMAGE_TYPE,
            ModMain.id("navire_chute"));

    /** Dégâts d'écrasement sous le navire. */
    public static final ResourceKey<DamageType> ECRASEMENT = ResourceKey.create(Registries.DAMAGE_TYPE,
            ModMain.id("navire_ecrasement"));

    /** Points de vie retirés par unité d'énergie cinétique. */
    private static final double PV_PAR_ENERGIE = 4.0;

    /** Dégâts minimaux d'un écrasement. */
    private static final double ECRASEMENT_MINIMAL = 1.0;
    private static final float DEGATS_MAX = 10_000.0F;

    /**
     * Example: mass 10 at speed 2 → energy 20 → 80 HP. Capped at 10000.
     */
    static float degatsDeChute(double masse, double vitesse) {
        double energie = 0.5 * masse * vitesse * vitesse;
        return (float) Math.min(DEGATS_MAX, energie * PV_PAR_ENERGIE);
    }

    /** Points de vie retirés par unité d'effort (masse × appui). */
    private static final double PV_PAR_EFFORT = 1.5;

    static float degatsDEcrasement(double masse, double appui) {
        // A negative pressure counts as zero, so an overlap always does at least 1. Example: mass
        // 4, pressure 2 → 1 + 8 × 1.5 = 13.
        double effort = masse * Math.max(0.0, appui);
        return (float) Math.min(DEGATS_MAX, ECRASEMENT_MINIMAL + effort * PV_PAR_EFFORT);
    }
}
