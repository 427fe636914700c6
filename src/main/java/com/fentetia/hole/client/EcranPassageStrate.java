package com.fentetia.hole.client;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.screens.ReceivingLevelScreen;

/**
 * L'écran de chargement d'un passage entre deux strates ; garde la condition de fin de chargement.
 */
public final class EcranPassageStrate extends ReceivingLevelScreen {

    /**
     * This is the same supplier as the one handed to the parent, readable within the package.
     */
    final BooleanSupplier pret;

    public EcranPassageStrate(BooleanSupplier levelReceived, Reason reason) {
        super(levelReceived, reason);
        this.pret = levelReceived;
    }
}
