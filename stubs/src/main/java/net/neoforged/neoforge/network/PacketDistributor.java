// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads. Everything stays in the process: a payload is encoded with its registered codec,
 * decoded again and handed to its registered handler on the receiving side, with that side's player
 * (the sender on the server; the client's own player on the client).
 */
public final class PacketDistributor {
    /** The server's player for the client of this process (set by the start: the player named on the command line). */
    public static Player localPlayer;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... autres) {
        livrer(localPlayer, false, payload);
        for (CustomPacketPayload p : autres) {
            livrer(localPlayer, false, p);
        }
    }

    public static void sendToPlayer(ServerPlayer joueur, CustomPacketPayload payload, CustomPacketPayload... autres) {
        livrer(joueur, true, payload);
        for (CustomPacketPayload p : autres) {
            livrer(joueur, true, p);
        }
    }

    public static void sendToPlayersInDimension(ServerLevel niveau, CustomPacketPayload payload, CustomPacketPayload... autres) {
        for (ServerPlayer j : joueurs(niveau)) {
            sendToPlayer(j, payload, autres);
        }
    }

    public static void sendToPlayersNear(ServerLevel niveau, ServerPlayer sauf, double x, double y, double z, double rayon,
            CustomPacketPayload payload, CustomPacketPayload... autres) {
        for (ServerPlayer j : joueurs(niveau)) {
            if (j != sauf && j.distanceToSqr(x, y, z) < rayon * rayon) {
                sendToPlayer(j, payload, autres);
            }
        }
    }

    /** To the players that see the entity: here every player of its level. */
    public static void sendToPlayersTrackingEntity(Entity entite, CustomPacketPayload payload, CustomPacketPayload... autres) {
        for (ServerPlayer j : joueurs(entite.level())) {
            if (j != entite) {
                sendToPlayer(j, payload, autres);
            }
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entite, CustomPacketPayload payload, CustomPacketPayload... autres) {
        sendToPlayersTrackingEntity(entite, payload, autres);
        if (entite instanceof ServerPlayer j) {
            sendToPlayer(j, payload, autres);
        }
    }

    /** The player of the client in this process, or null (no client, or no world on it). */
    private static Player joueurClient() {
        return FMLEnvironment.dist == Dist.CLIENT ? net.minecraft.client.Minecraft.getInstance().player : null;
    }

    /** The players of the running server that are in the level. */
    private static java.util.List<ServerPlayer> joueurs(net.minecraft.world.level.Level niveau) {
        java.util.List<ServerPlayer> l = new java.util.ArrayList<>();
        net.minecraft.server.MinecraftServer serveur = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
        if (serveur != null) {
            for (ServerPlayer j : serveur.getPlayerList().getPlayers()) {
                if (j.level() == niveau) {
                    l.add(j);
                }
            }
        }
        return l;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void livrer(Player joueur, boolean versClient, CustomPacketPayload payload) {
        PayloadRegistrar.Enregistrement e = PayloadRegistrar.enregistrement(payload.type().id());
        if (e == null) {
            throw new IllegalStateException("Paquet non enregistre : " + payload.type().id());
        }
        if (e.versClient() != versClient) {
            throw new IllegalStateException("Paquet " + payload.type().id() + " envoye dans le mauvais sens");
        }
        RegistryFriendlyByteBuf tampon = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.ALL);
        e.codec().encode(tampon, payload);
        Object recu = e.codec().decode(tampon);
        // A payload for a player is handled by that player's client, with the client's own player:
        // in this process, the client of Dist.CLIENT when that player is its own (a dedicated server
        // has none), once it has taken in what the server sent before.
        if (versClient && FMLEnvironment.dist == Dist.CLIENT) {
            net.minecraft.client.main.Main.recevoir();
        }
        Player destinataire = versClient ? joueurClient() : joueur;
        if (versClient && (destinataire == null || !destinataire.getUUID().equals(joueur.getUUID()))) {
            return;
        }
        IPayloadContext contexte = () -> destinataire;
        try {
            e.handler().handle(recu, contexte);
        } catch (RuntimeException ex) {
            // The other end is another process in the game: its failure does not reach the sender.
            System.out.println("[paquet] " + payload.type().id() + " : echec du traitement : " + ex);
        }
    }
}
