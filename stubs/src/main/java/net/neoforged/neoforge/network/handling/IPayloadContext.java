// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** Where a payload was received: the player on the other end (the receiver's own on a client). */
public interface IPayloadContext {
    Player player();

    /** Runs the work on the main thread (here: the payload is already handled on it, so at once). */
    default CompletableFuture<Void> enqueueWork(Runnable travail) {
        travail.run();
        return CompletableFuture.completedFuture(null);
    }
}
