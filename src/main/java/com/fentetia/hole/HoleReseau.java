/*
 * Registers every network payload of the Hole on one NeoForge registrar with the version string
 * "hole-1", pairing each payload's type and codec with a static handler that receives the payload
 * and its context. Eleven payloads are handled on the client after the server sends them, and
 * three (VoeuOeuf, PaquetOuvrirBibelots, PorteMateriel.Paquet) are handled on the server after a
 * client sends them. The class holds no state; enregistrer only needs the registration event
 * passed in.
 */
package com.fentetia.hole;

import com.fentetia.hole.bibelot.PaquetBibelots;
import com.fentetia.hole.bibelot.PaquetOuvrirBibelots;
import com.fentetia.hole.escalade.Chutes;
import com.fentetia.hole.escalade.Grimpe;
import com.fentetia.hole.escalade.Lumieres;
import com.fentetia.hole.escalade.PorteMateriel;
import com.fentetia.hole.implant.PaquetImplants;
import com.fentetia.hole.oeuf.GardeDesir;
import com.fentetia.hole.oeuf.VoeuOeuf;
import com.fentetia.hole.outils.Encordement;
import com.fentetia.hole.strate.PaquetDecalage;
import com.fentetia.hole.strate.PaquetPassage;
import com.fentetia.hole.strate14.PaquetMaree;
import com.fentetia.hole.strate5.PaquetEntonnoir;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Câblage réseau du Hole : tous les paquets des strates, enregistrés
 * ensemble sur la version "hole-1".
 */
public final class HoleReseau {
    /**
     * Private constructor: the class only offers a static registration method and is never
     * instantiated.
     */
    private HoleReseau() {
    }

    public static void enregistrer(RegisterPayloadHandlersEvent event) {
        // All fourteen payloads share this one registrar, so changing the version string changes
        // the version negotiated for every one of them at once.
        PayloadRegistrar r = event.registrar("hole-1");
        r.playToClient(PaquetPassage.TYPE, PaquetPassage.CODEC,
                (p, ctx) -> PaquetPassage.recu(p, ctx));
        r.playToClient(PaquetDecalage.TYPE, PaquetDecalage.CODEC,
                (p, ctx) -> PaquetDecalage.recu(p, ctx));
        r.playToClient(PaquetEntonnoir.TYPE, PaquetEntonnoir.CODEC,
                (p, ctx) -> PaquetEntonnoir.recu(p, ctx));
        r.playToClient(PaquetImplants.TYPE, PaquetImplants.CODEC,
                (p, ctx) -> PaquetImplants.recu(p, ctx));
        // A method reference works here because GardeDesir.recu already takes the payload and
        // context in the order the handler expects.
        r.playToClient(GardeDesir.Paquet.TYPE, GardeDesir.Paquet.CODEC,
                GardeDesir::recu);
        // Registered with playToServer, so this handler runs on the server on data sent by a
        // client.
        r.playToServer(VoeuOeuf.TYPE, VoeuOeuf.CODEC,
                (p, ctx) -> VoeuOeuf.recu(p, ctx));
        r.playToClient(PaquetBibelots.TYPE, PaquetBibelots.CODEC,
                (p, ctx) -> PaquetBibelots.recu(p, ctx));
        r.playToServer(PaquetOuvrirBibelots.TYPE,
                PaquetOuvrirBibelots.CODEC,
                (p, ctx) -> PaquetOuvrirBibelots.recu(p, ctx));
        r.playToClient(Encordement.Paquet.TYPE,
                Encordement.Paquet.CODEC,
                (p, ctx) -> Encordement.Paquet.recu(p, ctx));
        r.playToServer(PorteMateriel.Paquet.TYPE,
                PorteMateriel.Paquet.CODEC,
                (p, ctx) -> PorteMateriel.Paquet.recu(p, ctx));
        r.playToClient(Grimpe.Paquet.TYPE,
                Grimpe.Paquet.CODEC,
                (p, ctx) -> Grimpe.Paquet.recu(p, ctx));
        r.playToClient(Chutes.Paquet.TYPE,
                Chutes.Paquet.CODEC,
                (p, ctx) -> Chutes.Paquet.recu(p, ctx));
        r.playToClient(Lumieres.Paquet.TYPE,
                Lumieres.Paquet.CODEC,
                (p, ctx) -> Lumieres.Paquet.recu(p, ctx));
        r.playToClient(PaquetMaree.TYPE, PaquetMaree.CODEC,
                (p, ctx) -> PaquetMaree.recu(p, ctx));
    }
}
