// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server;

/** Freezes the game, and steps it tick by tick while frozen. */
public class ServerTickRateManager {
    private boolean gele;
    private int pasRestants;

    public void setFrozen(boolean gele) {
        this.gele = gele;
        if (!gele) {
            pasRestants = 0;
        }
    }

    /** Lets the frozen game run this many ticks; false when it is not frozen. */
    public boolean stepGameIfPaused(int ticks) {
        if (!gele) {
            return false;
        }
        pasRestants = ticks;
        return true;
    }

    /** Whether the levels run this tick (called by the start's loop once per tick). */
    public boolean runsNormally() {
        if (!gele) {
            return true;
        }
        if (pasRestants > 0) {
            pasRestants--;
            return true;
        }
        return false;
    }
}
