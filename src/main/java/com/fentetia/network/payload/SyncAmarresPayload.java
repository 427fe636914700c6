/*
 * Sends a ship's complete list of AmarreNavire.Vue entries from server to client through a
 * hand-written codec. ecrire writes the ship id, the count and six fields per entry, and lire
 * reads them back in that order into an unmodifiable list. The client handler passes the id and
 * the list to AmarresClient.recevoir on the client thread.
 */
package com.fentetia.network.payload;

import com.fentetia.client.AmarresClient;
import com.fentetia.navire.AmarreNavire;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Liste COMPLÈTE des amarres d'un navire, envoyée du serveur au client.
 */
public record SyncAmarresPayload(int navireId, List<AmarreNavire.Vue> amarres) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncAmarresPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "sync_amarres")
    );

    /**
     * ofMember pairs an instance writer with a static reader; ecrire and lire must keep the same
     * field order and widths, or every entry after a mismatch is misread.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncAmarresPayload> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> p.ecrire(buf),
            SyncAmarresPayload::lire
    );

    /**
     * Upper bound on the initial list capacity, so the announced count cannot size an oversized list.
     */
    private static final int AMARRES_MAX = 256; // borne défense

    private void ecrire(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.navireId);
        buffer.writeVarInt(this.amarres.size());
        for (AmarreNavire.Vue vue : this.amarres) {
            buffer.writeBlockPos(vue.anneau());
            // filin and genre each go out as one byte, so only their low 8 bits survive, and
            // readByte returns them signed; only 0 to 127 come back unchanged.
            buffer.writeByte(vue.filin());
            buffer.writeFloat(vue.longueur());
            buffer.writeByte(vue.genre());
            buffer.writeVarInt(vue.autreId());
            buffer.writeBlockPos(vue.autre());
        }
    }

    private static SyncAmarresPayload lire(RegistryFriendlyByteBuf buffer) {
        int navireId = buffer.readVarInt();
        // Every announced entry is read; only the initial capacity is bounded.
        int nombre = buffer.readVarInt();
        // If 1000 entries are announced, the list starts with 256 slots and grows while the loop
        // still reads all 1000; with 3 it starts at exactly 3.
        List<AmarreNavire.Vue> amarres = new ArrayList<>(Math.min(nombre, AMARRES_MAX));
        for (int i = 0; i < nombre; i++) {
            amarres.add(new AmarreNavire.Vue(
                    buffer.readBlockPos(), buffer.readByte(), buffer.readFloat(),
                    buffer.readByte(), buffer.readVarInt(), buffer.readBlockPos()));
        }
        // copyOf gives the client an unmodifiable list.
        return new SyncAmarresPayload(navireId, List.copyOf(amarres));
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SyncAmarresPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> AmarresClient.recevoir(payload.navireId(), payload.amarres()));
    }
}
