/*
 * Builds a snapshot of one Astre de table from its block entity, writes it to the network buffer
 * field by field, and reads it back in the same order on the client. `depuis` gathers the game
 * state, the player names, the gains, the candidates and the materials; `index` chooses which
 * seat's face flag is reported. `ecrire` and `lire` are two halves of one wire format, so their
 * step orders must match exactly. `handleOnClient` hands the decoded snapshot to `AstreDeClient`
 * on the client's main thread.
 */
package com.fentetia.astrede;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Instantané complet d'une table Astre de. */
public record EtatAstreDePayload(BlockPos table,
                                 PartieAstreDe.Mode mode,
                                 boolean duel,
                                 boolean pnj,
                                 int actif,
                                 int lancers,
                                 int[] des,
                                 boolean[] verrous,
                                 int[] feuille0,
                                 int[] feuille1,
                                 String nom0,
                                 String nom1,
                                 int gain0,
                                 int gain1,
                                 boolean face,
                                 String enRoute,
                                 List<CandidatAstre> candidats,
                                 String matiere0,
                                 String matiere1) implements CustomPacketPayload {

    public static final Type<EtatAstreDePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "etat_astre_de"));

    public static final StreamCodec<RegistryFriendlyByteBuf, EtatAstreDePayload> STREAM_CODEC =
            StreamCodec.of((buf, p) -> ecrire(buf, p), EtatAstreDePayload::lire);

    /**
     * The sheets are taken through `FeuilleAstreDe.copier`, which clones its array, so the
     * payload's sheet arrays are separate from the live sheets.
     */
    public static EtatAstreDePayload depuis(TableAstreDeBlockEntity bloc, int index) {
        PartieAstreDe partie = bloc.partie();
        return new EtatAstreDePayload(
                bloc.getBlockPos(), partie.mode(), partie.duel(), partie.pnj(),
                partie.actif(), partie.lancersRestants(),
                partie.copierDes(), partie.copierVerrous(),
                partie.feuille(0).copier(), partie.feuille(1).copier(),
                bloc.nom(0), bloc.nom(1), bloc.gain(0), bloc.gain(1),
                bloc.faceOccupee(index), bloc.enRoute(), bloc.candidats(),
                bloc.matiere(0), bloc.matiere(1));
    }

    /**
     * This sequence is the wire format, and `lire` consumes it step for step: a field added, moved
     * or removed here must change at the same position there. The mode, `actif` and `lancers` each
     * take a single byte.
     */
    private static void ecrire(RegistryFriendlyByteBuf buf, EtatAstreDePayload p) {
        BlockPos.STREAM_CODEC.encode(buf, p.table);
        buf.writeByte(p.mode.ordinal());
        buf.writeBoolean(p.duel);
        buf.writeBoolean(p.pnj);
        buf.writeByte(p.actif);
        buf.writeByte(p.lancers);
        // Each die value is followed by its lock flag, for exactly `PartieAstreDe.DES` entries, so
        // `des` and `verrous` need at least that many elements.
        for (int i = 0; i < PartieAstreDe.DES; i++) {
            buf.writeByte(p.des[i]);
            buf.writeBoolean(p.verrous[i]);
        }
        // The sheets carry no length prefix, because the reader always takes
        // `FeuilleAstreDe.CASES` varints per sheet; arrays from `copier` have exactly that length.
        for (int v : p.feuille0) {
            buf.writeVarInt(v);
        }
        for (int v : p.feuille1) {
            buf.writeVarInt(v);
        }
        buf.writeUtf(p.nom0);
        buf.writeUtf(p.nom1);
        buf.writeVarInt(p.gain0);
        buf.writeVarInt(p.gain1);
        buf.writeBoolean(p.face);
        buf.writeUtf(p.enRoute);
        // The candidate list is length-prefixed, and each entry is sent as UUID, title, elo, then
        // blocs.
        buf.writeVarInt(p.candidats.size());
        for (CandidatAstre candidat : p.candidats) {
            buf.writeUUID(candidat.id());
            buf.writeUtf(candidat.titre());
            buf.writeVarInt(candidat.elo());
            buf.writeVarInt(candidat.blocs());
        }
        buf.writeUtf(p.matiere0);
        buf.writeUtf(p.matiere1);
    }

    private static EtatAstreDePayload lire(RegistryFriendlyByteBuf buf) {
        BlockPos table = BlockPos.STREAM_CODEC.decode(buf);
        // The mode is recovered by indexing `values()` with the ordinal byte, so the enum's
        // constant order must be the same on both sides.
        PartieAstreDe.Mode mode = PartieAstreDe.Mode.values()[buf.readByte()];
        boolean duel = buf.readBoolean();
        boolean pnj = buf.readBoolean();
        int actif = buf.readByte();
        int lancers = buf.readByte();
        int[] des = new int[PartieAstreDe.DES];
        boolean[] verrous = new boolean[PartieAstreDe.DES];
        for (int i = 0; i < PartieAstreDe.DES; i++) {
            des[i] = buf.readByte();
            verrous[i] = buf.readBoolean();
        }
        int[] feuille0 = lireFeuille(buf);
        int[] feuille1 = lireFeuille(buf);
        String nom0 = buf.readUtf();
        String nom1 = buf.readUtf();
        int gain0 = buf.readVarInt();
        int gain1 = buf.readVarInt();
        boolean face = buf.readBoolean();
        String enRoute = buf.readUtf();
        int compte = buf.readVarInt();
        // `Math.max` keeps the initial capacity non-negative; a negative count also makes the loop
        // below run zero times.
        List<CandidatAstre> candidats = new ArrayList<>(Math.max(0, compte));
        for (int i = 0; i < compte; i++) {
            candidats.add(new CandidatAstre(buf.readUUID(), buf.readUtf(),
                    buf.readVarInt(), buf.readVarInt()));
        }
        // Les deux matières ferment la charge utile.
        String matiere0 = buf.readUtf();
        String matiere1 = buf.readUtf();
        // `List.copyOf` stores the candidates as an unmodifiable list.
        return new EtatAstreDePayload(table, mode, duel, pnj, actif, lancers,
                des, verrous, feuille0, feuille1, nom0, nom1, gain0, gain1, face,
                enRoute, List.copyOf(candidats), matiere0, matiere1);
    }

    /**
     * Reads a fixed `CASES` varints, matching the unprefixed sheets written by `ecrire`.
     */
    private static int[] lireFeuille(RegistryFriendlyByteBuf buf) {
        int[] feuille = new int[FeuilleAstreDe.CASES];
        for (int i = 0; i < feuille.length; i++) {
            feuille[i] = buf.readVarInt();
        }
        return feuille;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * `enqueueWork` defers the update to the client's main thread instead of running it on the
     * network thread.
     */
    public static void handleOnClient(EtatAstreDePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> AstreDeClient.recevoir(payload));
    }
}
