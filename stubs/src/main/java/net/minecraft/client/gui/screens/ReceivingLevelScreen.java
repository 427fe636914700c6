// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.screens;

import java.util.function.BooleanSupplier;

import net.minecraft.network.chat.Component;

/** The screen shown while the client waits for a level. */
public class ReceivingLevelScreen extends Screen {
    private final BooleanSupplier levelReceived;
    private final Reason reason;

    public ReceivingLevelScreen(BooleanSupplier levelReceived, Reason reason) {
        super(Component.translatable("connect.joining"));
        this.levelReceived = levelReceived;
        this.reason = reason;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    public enum Reason {
        NETHER_PORTAL,
        END_PORTAL,
        OTHER
    }
}
