package com.fentetia.hole.succes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.HoleMod;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.Registries;
import net.minecraft.core.Registry;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le déclencheur {@code fentetia_hole:evenement} des succès du Hole. */
class SuccesTest {

    private static MinecraftServer serveur;

    @BeforeAll
    static void demarrer() {
        serveur = ServeurDeTest.serveur();
    }

    @Test
    void declencherPourUnJoueur() {
        // Le déclencheur est celui du registre des critères, sous le nom que lisent les succès.
        assertSame(Succes.EVENEMENT.get(), Registry.ofKey(Registries.TRIGGER_TYPE).get(HoleMod.id("evenement")));
        // Un critère du succès nomme l'événement qu'il attend.
        DeclencheurHole.Instance critere = Succes.EVENEMENT.get().codec()
                .parse(JsonOps.INSTANCE, JsonParser.parseString("{\"evenement\":\"grappin\"}")).getOrThrow();
        assertEquals("grappin", critere.evenement());
        // L'événement émis pour le joueur passe par l'observateur puis par le déclencheur.
        ServerPlayer joueur = new ServerPlayer(serveur, serveur.overworld(), new GameProfile(UUID.randomUUID(), "Grimpeur"));
        List<String> vus = new ArrayList<>();
        Succes.espion = (j, e) -> vus.add(j.getGameProfile().getName() + ":" + e);
        try {
            Succes.declencher(joueur, "grappin");
        } finally {
            Succes.espion = null;
        }
        assertEquals(List.of("Grimpeur:grappin"), vus);
    }
}
