package com.fentetia.item;

import net.minecraft.world.item.Tier;
import net.minecraft.world.item.Tiers;

/** Marteaux de reparation, un par materiau. */
public enum MarteauVariant {
    BOIS("marteau_bois", Tiers.WOOD),
    PIERRE("marteau_pierre", Tiers.STONE),
    FER("marteau_fer", Tiers.IRON),
    OR("marteau_or", Tiers.GOLD),
    DIAMANT("marteau_diamant", Tiers.DIAMOND),
    NETHERITE("marteau_netherite", Tiers.NETHERITE);

    // Reparation proportionnelle a la vitesse du materiau du marteau :
    // PART_PAR_VITESSE des PV max par point de vitesse,
    // avec PV_PAR_VITESSE par point de vitesse comme plancher
    private static final int PV_PAR_VITESSE = 10;
    private static final double PART_PAR_VITESSE = 0.0025;

    private final String id;
    private final Tier materiau;

    MarteauVariant(String id, Tier materiau) {
        this.id = id;
        this.materiau = materiau;
    }

    public String id() {
        return id;
    }

    public Tier materiau() {
        return materiau;
    }

    /** Points de vie rendus par coup : le plus grand du plancher et de la part des PV max. */
    public int pvParCoup(int pvMax) {
        float vitesse = materiau.getSpeed();
        int plancher = Math.round(vitesse * PV_PAR_VITESSE);
        int part = (int) Math.round(pvMax * vitesse * PART_PAR_VITESSE);
        return Math.max(plancher, part);
    }
}
