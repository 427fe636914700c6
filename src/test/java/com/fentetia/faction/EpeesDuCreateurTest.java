/*
 * Checks that conjured water and earth swords credit element XP to the player who cast them rather
 * than to whoever wields them, that an earth sword's durability follows its variant, and that a
 * dropped sword disappears at the end of its lifetime. Each test goes through createurQuiArme,
 * which connects a caster on a small prepared spot, gives them a tetrasomie element and level,
 * then sends the equip and cast payloads; the sword is then read from inventory slot 0.
 * frapperPuisTuer has another player hit a fresh zombie for 2 and then for 1000. The tests use
 * different x positions (0, 40, 80, 120), which keeps each test's placed blocks apart.
 */
package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;
import com.fentetia.ServeurDeTest;
import com.fentetia.item.EpeeTerreVariant;
import com.fentetia.network.payload.CastSpellPayload;
import com.fentetia.network.payload.EquipTetrasomieSpellPayload;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Les épées d'eau et de terre conjurées : l'XP de leurs coups va à leur créateur (EpeeEauEvents,
 * EpeeTerreEvents), même quand un autre joueur les porte.
 */
class EpeesDuCreateurTest {

    /**
     * Ticks the overworld until game time reaches 2500 before any test runs, so each cast starts
     * at a game time of at least 2500.
     */
    @BeforeAll
    static void passerLesRecharges() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        while (monde.getGameTime() < 2500) {
            monde.tick(() -> true);
        }
    }

    /** Le créateur lance l'épée équipée ; elle est remise au porteur, qui frappe puis tue un zombie. */
    private static ServerPlayer createurQuiArme(String nom, String element, int niveau, String sort, int x) {
        ServerPlayer createur = JoueurDeTest.connecter(nom);
        // The caster stands at y 100 on the dirt block placed just below at y 99.
        createur.setPos(x + 0.5, 100, 0.5);
        ServerLevel monde = createur.serverLevel();
        monde.setBlockAndUpdate(new BlockPos(x, 99, 0), Blocks.DIRT.defaultBlockState());
        // A water block two blocks east of the caster, at the caster's height.
        monde.setBlockAndUpdate(new BlockPos(x + 2, 100, 0), Blocks.WATER.defaultBlockState());
        createur.setData(ModAttachments.PLAYER_FACTION,
                PlayerFaction.tetrasomie().withElement(element).withElementProgression(niveau, 0));
        // Equips the named spell in slot 0 and casts it through the same payloads a client would
        // send.
        PacketDistributor.sendToServer(new EquipTetrasomieSpellPayload(sort, 0));
        PacketDistributor.sendToServer(new CastSpellPayload(false, false));
        return createur;
    }

    private static void frapperPuisTuer(ServerPlayer porteur, ItemStack epee) {
        porteur.setItemInHand(InteractionHand.MAIN_HAND, epee);
        Zombie cible = EntityType.ZOMBIE.create(porteur.serverLevel());
        cible.setPos(porteur.getX() + 1, 100, porteur.getZ());
        porteur.serverLevel().addFreshEntity(cible);
        cible.hurt(porteur.damageSources().playerAttack(porteur), 2F);
        // Clears the invulnerability window left by the first hit so the 1000-damage hit lands and
        // kills.
        cible.invulnerableTime = 0;
        cible.hurt(porteur.damageSources().playerAttack(porteur), 1000F);
        assertTrue(cible.isDeadOrDying());
    }

    @Test
    void lEpeeDEauRapporteSonXpASonCreateur() {
        ServerPlayer createur = createurQuiArme("Forgeron", "eau", 40, "epee_eau", 0);
        ItemStack epee = createur.getInventory().getItem(0);
        assertTrue(epee.is(ModRegistry.EPE.get()));
        assertTrue(EpeEauData.estEphemere(epee));

        ServerPlayer porteur = JoueurDeTest.connecter("Porteur");
        // The wielder gets the same element and level, so any XP they earned for themselves would
        // show up in the zero check below.
        porteur.setData(ModAttachments.PLAYER_FACTION,
                PlayerFaction.tetrasomie().withElement("eau").withElementProgression(40, 0));
        // A copy is wielded, so the link to the creator has to travel in the stack's own data.
        frapperPuisTuer(porteur, epee.copy());

        // 40 pour chaque coup porté, 80 pour la mise à mort ; le porteur ne gagne rien.
        assertEquals(40.0 + 40.0 + 80.0, JoueurDeTest.faction(createur).elementXp(), 1e-9);
        assertEquals(0.0, JoueurDeTest.faction(porteur).elementXp(), 1e-9);
    }

    @Test
    void lEpeeDeTerreRapporteSonXpASonCreateur() {
        ServerPlayer createur = createurQuiArme("Tailleur", "terre", 27, "epee_terre", 40);
        ItemStack epee = createur.getInventory().getItem(0);
        assertTrue(EpeEauData.estEphemere(epee));
        // The earth sword is also read through EpeEauData, both for the ephemeral flag and for the
        // creator UUID.
        assertEquals(createur.getUUID(), EpeEauData.getCreatorUuid(epee));

        ServerPlayer porteur = JoueurDeTest.connecter("Manieur");
        // This wielder has no faction set; the creator still receives 40 + 40 + 80 = 160.
        frapperPuisTuer(porteur, epee.copy());
        assertEquals(40.0 + 40.0 + 80.0, JoueurDeTest.faction(createur).elementXp(), 1e-9);
    }

    @Test
    void lEpeeDeTerreDureSelonSonBloc() {
        ServerPlayer createur = createurQuiArme("Potier", "terre", 27, "epee_terre", 120);
        ItemStack epee = createur.getInventory().getItem(0);
        // Cast over dirt, the sword's maximum damage equals the TERRE variant's durability.
        assertEquals(EpeeTerreVariant.TERRE.getMaxDurability(), epee.getMaxDamage());
    }

    @Test
    void lEpeeLacheeSEvanouitASonTerme() {
        ServerPlayer createur = createurQuiArme("Ephemere", "eau", 40, "epee_eau", 80);
        ItemStack epee = createur.getInventory().getItem(0).copy();
        ServerLevel monde = createur.serverLevel();
        // The end of the sword's lifetime is the current game time plus DUREE_VIE_TICKS.
        long terme = monde.getGameTime() + EpeeEauCastHelper.DUREE_VIE_TICKS;
        // A stone block under the drop point gives the item something to rest on at y 100.
        monde.setBlockAndUpdate(new BlockPos(600, 99, 600), Blocks.STONE.defaultBlockState());
        ItemEntity lachee = new ItemEntity(monde, 600.5, 100, 600.5, epee);
        monde.addFreshEntity(lachee);

        // One tick before the end the item is still there; two more ticks pass the end, and by
        // then it has been removed.
        while (monde.getGameTime() < terme - 1) {
            monde.tick(() -> true);
        }
        assertFalse(lachee.isRemoved());
        monde.tick(() -> true);
        monde.tick(() -> true);
        assertTrue(lachee.isRemoved());
    }
}
