/*
 * Carries a ship's anchor state from server to client: the ship id, the bossoir position, an etat
 * code, the bout point as a Vec3, and a length. A custom codec writes these in a fixed order, and
 * the client handler forwards them to AncreClient.recevoir on the client thread.
 */
package com.fentetia.network.payload;

import com.fentetia.client.AncreClient;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * État d'ancre du navire, envoyé du serveur au client.
 */
public record SyncAncrePayload(int navireId, BlockPos bossoir, int etat, Vec3 bout, float longueur) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncAncrePayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "sync_ancre")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncAncrePayload> STREAM_CODEC = StreamCodec.ofMember(
            (p, buf) -> p.ecrire(buf),
            SyncAncrePayload::lire
    );

    private void ecrire(RegistryFriendlyByteBuf buffer) {
        buffer.writeVarInt(this.navireId);
        buffer.writeBlockPos(this.bossoir);
        // etat is written as one byte and read back as a signed byte, so only 0 to 127 come back
        // unchanged; 200 would arrive as -56.
        buffer.writeByte(this.etat);
        // bout goes out as three full doubles, 24 bytes, so the exact point is kept rather than a
        // block coordinate.
        buffer.writeDouble(this.bout.x);
        buffer.writeDouble(this.bout.y);
        buffer.writeDouble(this.bout.z);
        buffer.writeFloat(this.longueur);
    }

    private static SyncAncrePayload lire(RegistryFriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so these reads follow ecrire's write order: id,
        // position, etat byte, x, y, z, length.
        return new SyncAncrePayload(buffer.readVarInt(), buffer.readBlockPos(), buffer.readByte(),
                new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.readFloat());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(SyncAncrePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> AncreClient.recevoir(payload.navireId(), payload.bossoir(),
                payload.etat(), payload.bout(), payload.longueur()));
    }
}
