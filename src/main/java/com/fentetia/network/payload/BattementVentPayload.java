/*
 * Empty client-to-server packet asking for a wind beat while gliding. On the server thread, the
 * handler checks that the sender is a ServerPlayer who is fall-flying with the glider open and who
 * passes maitreDeLAir. It then applies a 30-tick cooldown per player, kept in DERNIER. If the beat
 * is allowed, it spawns a gust particle, plays a flap sound and grants 2.0 air element XP.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.TetrasomieProgressionHelper;
import com.fentetia.item.BatonPlaneurItem;

import io.netty.buffer.ByteBuf;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Battement de vent du maître de l'air (en vol plané, planeur ouvert) : rafale, bruit d'ailes
 * et gain d'XP d'air. Une limite de cadence (30 ticks ≈ 1,5 s) sépare deux battements.
 */
public record BattementVentPayload() implements CustomPacketPayload {

    public static final Type<BattementVentPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "battement_vent"));
    /**
     * A unit codec writes no bytes, and decoding always yields this single instance; receiving the
     * packet type is the whole message.
     */
    public static final StreamCodec<ByteBuf, BattementVentPayload> STREAM_CODEC =
            StreamCodec.unit(new BattementVentPayload());

    /**
     * Game tick of the last accepted beat for each player UUID. The map is concurrent, but it is
     * only read and written inside enqueued work.
     */
    private static final Map<UUID, Long> DERNIER = new ConcurrentHashMap<>();

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handleOnServer(BattementVentPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer joueur)) return;
            if (!joueur.isFallFlying() || !BatonPlaneurItem.planeurOuvert(joueur)
                    || !BatonPlaneurItem.maitreDeLAir(joueur)) return;
            long maintenant = joueur.serverLevel().getGameTime();
            // A player's first beat has no entry (null) and always passes. If the last beat was at
            // tick 1000, a packet at 1025 gives 25 < 30 and is dropped, while one at 1030 passes.
            Long avant = DERNIER.get(joueur.getUUID());
            if (avant != null && maintenant - avant < 30) return; // cadence minimum entre deux battements
            // The timestamp is stored only after every check passes, so rejected packets never
            // extend the cooldown.
            DERNIER.put(joueur.getUUID(), maintenant);
            // One gust particle, half a block above the player's feet, with zero spread and zero
            // speed.
            joueur.serverLevel().sendParticles(ParticleTypes.GUST, joueur.getX(), joueur.getY() + 0.5,
                    joueur.getZ(), 1, 0, 0, 0, 0);
            // On a server level the player given as the first argument is left out of the sound
            // broadcast; only nearby players hear it.
            joueur.serverLevel().playSound(joueur, joueur.getX(), joueur.getY(), joueur.getZ(),
                    SoundEvents.PHANTOM_FLAP, SoundSource.PLAYERS, 1.0f, 1.1f);
            TetrasomieProgressionHelper.grantElementXp(joueur, 2.0, "air");
        });
    }
}
