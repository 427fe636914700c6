// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload kinds with their codec and handler; the registrations are kept for the sends. */
public class PayloadRegistrar {
    /** A registered kind of payload: its codec, its handler and which side receives it. */
    public record Enregistrement<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean versClient) {
    }

    private static final Map<ResourceLocation, Enregistrement<?>> ENREGISTRES = new HashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return ajouter(type, new Enregistrement<>(codec, handler, true));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return ajouter(type, new Enregistrement<>(codec, handler, false));
    }

    private PayloadRegistrar ajouter(CustomPacketPayload.Type<?> type, Enregistrement<?> e) {
        if (ENREGISTRES.putIfAbsent(type.id(), e) != null) {
            throw new IllegalStateException("Paquet deja enregistre : " + type.id());
        }
        return this;
    }

    /** The registration of a kind of payload, or null. */
    public static Enregistrement<?> enregistrement(ResourceLocation id) {
        return ENREGISTRES.get(id);
    }
}
