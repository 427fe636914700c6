/*
 * Checks the fentetia_hole:evenement advancement trigger and three game situations that feed it.
 * Each test installs a recorder in the static Succes.espion. It clears the recorder in a finally
 * block, so a failing step cannot leave it in place for later tests. The first test parses a
 * criterion from JSON and calls declencher directly. The others drive real actions (drinking milk,
 * hitting a cloud block, reconnecting after a long fall) and check which event names were
 * recorded.
 */
package com.fentetia.hole.succes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate1.Strate1;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.Registry;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le déclencheur {@code fentetia_hole:evenement} des succès du Hole. */
class SuccesTest {

    /**
     * Shared server, set once by demarrer before any test runs.
     */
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
        // The trigger's codec reads the evenement field of the JSON object into the criterion
        // instance.
        assertEquals("grappin", critere.evenement());
        // L'événement émis pour le joueur passe par l'observateur puis par le déclencheur.
        ServerPlayer joueur = new ServerPlayer(serveur, serveur.overworld(), new GameProfile(UUID.randomUUID(), "Grimpeur"));
        List<String> vus = new ArrayList<>();
        // Records entries as name:event, the same form as the single expected entry checked below.
        Succes.espion = (j, e) -> vus.add(j.getGameProfile().getName() + ":" + e);
        try {
            // Called while the recorder is installed, so the event reaches it on its way to the
            // trigger.
            Succes.declencher(joueur, "grappin");
        } finally {
            Succes.espion = null;
        }
        // Exactly one entry is expected, so declencher must notify the recorder once per call.
        assertEquals(List.of("Grimpeur:grappin"), vus);
    }

    @Test
    void leLaitGueritLeMalDeRemontee() {
        ServerPlayer joueur = JoueurDeTest.connecter("Laitier");
        // 200 ticks at amplifier 0 lasts well beyond the 32 ticks simulated below, so only the
        // milk can remove the effect.
        joueur.addEffect(new MobEffectInstance(Strate1.MAL_REMONTEE, 200, 0));
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
        List<String> vus = new ArrayList<>();
        Succes.espion = (j, e) -> vus.add(e);
        try {
            // Starts drinking. The effect is removed only when the use finishes, which takes the
            // ticks below.
            joueur.gameMode.useItem(joueur, joueur.serverLevel(), joueur.getMainHandItem(), InteractionHand.MAIN_HAND);
            // 32 ticks matches the drinking time of a vanilla milk bucket.
            for (int i = 0; i < 32; i++) {
                joueur.serverLevel().tick(() -> true);
            }
        } finally {
            Succes.espion = null;
        }
        assertFalse(joueur.hasEffect(Strate1.MAL_REMONTEE));
        assertTrue(vus.contains("mal_gueri"), vus.toString());
        // Besides the cure, the player must be left holding an empty bucket, as with vanilla milk.
        assertSame(Items.BUCKET, joueur.getMainHandItem().getItem());
    }

    @Test
    void frapperUnNuageAbyssal() {
        ServerPlayer joueur = JoueurDeTest.connecter("Frappeur");
        BlockPos nuage = new BlockPos(170, 201, 170);
        // Flag 3 updates neighbours and sends the change to clients, as a normal placement does.
        joueur.serverLevel().setBlock(nuage, FentetiaHole.NUAGE.get().defaultBlockState(), 3);
        List<String> vus = new ArrayList<>();
        Succes.espion = (j, e) -> vus.add(e);
        try {
            // Only the first hit is made, without breaking the block, so attrape_nuage must fire
            // when the hit starts.
            joueur.gameMode.startDestroyBlock(nuage, Direction.UP);
        } finally {
            Succes.espion = null;
        }
        assertTrue(vus.contains("attrape_nuage"), vus.toString());
    }

    @Test
    void uneChuteQuitteeParLeDepartNeFaitPasDeSautDeFoi() {
        ServerPlayer joueur = JoueurDeTest.connecter("Sauteur");
        joueur.setPos(150.5, 200, 150.5);
        // 10 above the SAUT_FOI threshold, so this fall would count if it were kept.
        joueur.fallDistance = EvenementsSucces.SAUT_FOI + 10F;
        // One server tick lets the mod see the player with this fall distance before the player
        // leaves.
        Main.tick(serveur);
        // Removes the player from the player list, as a disconnection would.
        serveur.getPlayerList().remove(joueur);

        // Revenu dans le nuage du fond sans être tombé : la chute d'avant son départ ne compte plus.
        BlockPos nuage = new BlockPos(150, -40, 150);
        serveur.overworld().setBlock(nuage, FentetiaHole.NUAGE.get().defaultBlockState(), 3);
        // Reconnects under the same name and is placed inside a cloud block near the bottom
        // without falling.
        ServerPlayer revenu = JoueurDeTest.connecter("Sauteur");
        revenu.setPos(150.5, -39.5, 150.5);
        List<String> vus = new ArrayList<>();
        Succes.espion = (j, e) -> vus.add(e);
        try {
            Main.tick(serveur);
        } finally {
            Succes.espion = null;
        }
        // Confirms the player really stands in the cloud block, so the only thing missing for
        // saut_foi is a fall made since reconnecting.
        assertTrue(serveur.overworld().getBlockState(revenu.blockPosition()).is(FentetiaHole.NUAGE.get()));
        assertFalse(vus.contains("saut_foi"), vus.toString());
    }
}
