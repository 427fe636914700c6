// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> travaux = new ArrayList<>();

    /** Work to run on the main thread once the event has been posted. */
    public CompletableFuture<Void> enqueueWork(Runnable travail) {
        travaux.add(travail);
        return CompletableFuture.completedFuture(null);
    }

    /** Runs the enqueued work (called by the start after the post). */
    public void runEnqueuedWork() {
        for (Runnable r : travaux) {
            r.run();
        }
        travaux.clear();
    }
}
