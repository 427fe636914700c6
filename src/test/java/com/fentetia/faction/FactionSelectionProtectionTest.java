package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.chimere.GodBlessingRegistry;
import com.fentetia.chimere.GodCatalog;
import com.fentetia.chimere.GodDefinition;
import com.fentetia.network.payload.FactionWheelClosedPayload;
import com.fentetia.network.payload.SelectFactionPayload;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** La protection du joueur sans faction et pendant la roue (jusqu'à son départ), et la perte de la faction à la mort. */
class FactionSelectionProtectionTest {

    @Test
    void leJoueurEstProtegeJusquALaFermetureDeLaRoue() {
        ServerPlayer joueur = JoueurDeTest.connecter("Protege");
        float vie = joueur.getHealth();
        // Sans faction, aucun coup ne porte.
        assertFalse(joueur.hurt(joueur.damageSources().generic(), 5F));

        // La roue de la Chimère tourne : toujours protégé. Son tirage est semé (la Tortue amortirait le coup).
        joueur.getRandom().setSeed(2);
        PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
        assertFalse(joueur.hurt(joueur.damageSources().generic(), 5F));
        assertEquals(vie, joueur.getHealth());

        PacketDistributor.sendToServer(new FactionWheelClosedPayload());
        assertTrue(joueur.hurt(joueur.damageSources().generic(), 5F));
        assertEquals(vie - 5F, joueur.getHealth());
    }

    @Test
    void leJoueurPartiPendantLaRoueRevientSansProtection() {
        ServerPlayer joueur = JoueurDeTest.connecter("Partant");
        PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
        joueur.server.getPlayerList().remove(joueur);

        // Revenu avec sa faction, il n'est plus sous la protection de la roue qu'il n'a pas fermée.
        ServerPlayer revenu = JoueurDeTest.connecter("Partant", JoueurDeTest.faction(joueur));
        assertTrue(revenu.hurt(revenu.damageSources().generic(), 5F));
    }

    @Test
    void aLaMortLaFactionEtLaPlaceDuDieuSontRendues() {
        ServerPlayer mort = JoueurDeTest.connecter("Defunt");
        PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"), new FactionWheelClosedPayload());
        GodDefinition dieu = GodCatalog.findById(mort.getData(ModAttachments.CHIMERE_BLESSING).godId());
        GodBlessingRegistry registre = GodBlessingRegistry.get(mort.server);
        assertTrue(registre.isHolder(dieu, mort.getUUID()));

        mort.hurt(mort.damageSources().generic(), 1000F);
        assertTrue(mort.isDeadOrDying());
        ServerPlayer renaissant = mort.server.getPlayerList().respawn(mort, false);

        assertFalse(registre.isHolder(dieu, mort.getUUID()));
        assertTrue(JoueurDeTest.faction(renaissant).isNone());
        assertTrue(mort.server.getPlayerList().getPlayers().contains(renaissant));
    }
}
