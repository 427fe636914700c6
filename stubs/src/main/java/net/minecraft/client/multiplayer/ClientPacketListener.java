// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

/** The client's connection: hands each packet sent to the server on. */
public class ClientPacketListener {
    private final Consumer<Packet<?>> sink;

    public ClientPacketListener(Consumer<Packet<?>> sink) {
        this.sink = sink;
    }

    public void send(Packet<?> packet) {
        sink.accept(packet);
    }

    public FeatureFlagSet enabledFeatures() {
        return FeatureFlags.DEFAULT_FLAGS;
    }
}
