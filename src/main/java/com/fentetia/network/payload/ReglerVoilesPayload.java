package com.fentetia.network.payload;

import com.fentetia.navire.ManoeuvresVoiles;
import com.fentetia.navire.NavireEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> serveur : le marin déploie (ou ferle) la grand-voile. Le client envoie l'intention ;
 * le serveur revalide le porteur et délègue à {@link ManoeuvresVoiles}.
 */
public record ReglerVoilesPayload(boolean deployer) implements CustomPacketPayload {
    public static final Type<ReglerVoilesPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "regler_voiles"));

    /**
     * A single boolean: true deploys the sail, false furls it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReglerVoilesPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, ReglerVoilesPayload::deployer,
            ReglerVoilesPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The client only states an intent. The ship is found on the server from the player, never
     * from packet data.
     */
    public static void handleOnServer(ReglerVoilesPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer marin)) return;
            // Rien à régler sans navire porteur ou sur un navire qui sombre.
            NavireEntity navire = NavireEntity.porteurDe(marin);
            // A sinking ship ignores sail orders, so the client may send them freely while it
            // sinks.
            if (navire == null || navire.sombre()) return;
            ManoeuvresVoiles.reglerGrandVoile(navire, marin, payload.deployer());
        });
    }
}
