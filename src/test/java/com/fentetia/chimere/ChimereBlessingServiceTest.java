/*
 * Tests the Chimère faction's god blessings. Choosing the faction with a SelectFactionPayload
 * draws a god that still has room and records the player as its holder in the server's
 * GodBlessingRegistry; once every god is full, a new Chimère gets none. Forced assignments then
 * check: a secondary ability with its 1200-tick cooldown; a health bonus; a sword bonus applied on
 * the player's next tick; and a tertiary aura that starts its 1800-tick cooldown only when a
 * monster is in range. Payloads are sent with PacketDistributor.sendToServer, and the assertions
 * expect them to reach the player connected most recently.
 */
package com.fentetia.chimere;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.network.payload.ChimereGodSecondaryAbilityPayload;
import com.fentetia.network.payload.ChimereGodTertiaryAbilityPayload;
import com.fentetia.network.payload.SelectFactionPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** La roue des bénédictions de la Chimère, ses quotas, et une capacité de dieu avec sa recharge. */
class ChimereBlessingServiceTest {

    /**
     * The god id stored on the player's CHIMERE_BLESSING attachment. Tests pass it to
     * GodCatalog.findById, which gives null here when no god was drawn.
     */
    private static String dieu(ServerPlayer joueur) {
        return joueur.getData(ModAttachments.CHIMERE_BLESSING).godId();
    }

    @Test
    void choisirLaChimereTireUnDieuEtInscritLeJoueur() {
        ServerPlayer joueur = JoueurDeTest.connecter("Chimere");
        // The faction id is lower case here and upper case in the other tests; both are accepted.
        PacketDistributor.sendToServer(new SelectFactionPayload("chimere"));

        assertTrue(JoueurDeTest.faction(joueur).isChimere());
        GodDefinition tire = GodCatalog.findById(dieu(joueur));
        assertNotNull(tire);
        // The registry belongs to the server, which all tests share; the next test releases the
        // holders it adds so the gods stay open.
        assertTrue(GodBlessingRegistry.get(joueur.server).isHolder(tire, joueur.getUUID()));
    }

    @Test
    void laRoueNeDonneQueLesDieuxQuiOntEncoreDeLaPlace() {
        ServerPlayer premier = JoueurDeTest.connecter("Retardataire");
        GodBlessingRegistry registre = GodBlessingRegistry.get(premier.server);
        GodDefinition cochon = GodCatalog.findById(GodIds.COCHON);
        // Tous les dieux sont complets, sauf le Cochon à qui il reste une place.
        List<UUID> porteurs = new ArrayList<>();
        for (GodDefinition dieu : GodCatalog.ALL) {
            // Fills each god up to maxBlessings with random holder ids, leaving one place on the
            // cochon. holderCount already includes holders left by earlier tests, so only the
            // missing places are added and recorded.
            int places = dieu == cochon ? dieu.maxBlessings() - 1 : dieu.maxBlessings();
            while (registre.holderCount(dieu) < places) {
                UUID porteur = UUID.randomUUID();
                porteurs.add(porteur);
                registre.add(dieu, porteur);
            }
        }
        // The try/finally releases every added holder even when an assertion fails, so later tests
        // still find gods with room.
        try {
            PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
            assertEquals(GodIds.COCHON, dieu(premier));
            // Taking the last place leaves the cochon with no room, and with it the whole wheel.
            assertTrue(!registre.hasCapacity(cochon));

            // La roue vide ne donne rien.
            ServerPlayer second = JoueurDeTest.connecter("SansDieu");
            PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
            assertTrue(JoueurDeTest.faction(second).isChimere());
            // The player still joins the Chimère faction, but the stored id matches no god.
            assertNull(GodCatalog.findById(dieu(second)));
        } finally {
            porteurs.forEach(registre::release);
        }
    }

    @Test
    void leRenfortDuDieuAgitPuisAttendSaRecharge() {
        ServerPlayer joueur = JoueurDeTest.connecter("Vache");
        PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
        // Sets the named god directly, so the test does not depend on the random draw; true means
        // the assignment took.
        assertTrue(ChimereBlessingService.assignBlessingForced(joueur, GodIds.VACHE));

        // Game time before the ability is used. The cooldown deadline is this plus 1200 ticks, one
        // minute at 20 ticks per second.
        long maintenant = joueur.level().getGameTime();
        PacketDistributor.sendToServer(new ChimereGodSecondaryAbilityPayload());
        assertNotNull(joueur.getEffect(MobEffects.DAMAGE_RESISTANCE));
        assertEquals(maintenant + 1200,
                joueur.getData(ModAttachments.CHIMERE_BLESSING_STATE).cooldownUntil(ChimereBlessingService.SECONDAIRE));

        // Pendant la recharge, un nouvel appui ne pose rien.
        joueur.removeEffect(MobEffects.DAMAGE_RESISTANCE);
        PacketDistributor.sendToServer(new ChimereGodSecondaryAbilityPayload());
        assertNull(joueur.getEffect(MobEffects.DAMAGE_RESISTANCE));
    }

    @Test
    void lOursPolaireDonneQuatrePointsDeVieDePlus() {
        ServerPlayer joueur = JoueurDeTest.connecter("Ours");
        PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
        assertTrue(ChimereBlessingService.assignBlessingForced(joueur, GodIds.OURS_POLAIRE));
        // The base 20 health plus the 4 the polar bear blessing adds.
        assertEquals(24.0F, joueur.getMaxHealth());
    }

    @Test
    void laChimereQuiPasseASonEpeeDansLaBarreRecoitLeBonusDeSonDieu() {
        ServerPlayer joueur = JoueurDeTest.connecter("Squelette");
        PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
        assertTrue(ChimereBlessingService.assignBlessingForced(joueur, GodIds.WITHER_SQUELETTE));
        // The sword goes into hotbar slot 1, which is not selected yet.
        joueur.getInventory().setItem(1, new ItemStack(Items.IRON_SWORD));

        // Le joueur choisit la case de l'épée dans sa barre ; le changement compte à son tic suivant.
        joueur.getInventory().selected = 1;
        joueur.tick();
        // 1 à mains nues, 5 de l'épée de fer, 3 du Wither squelette pour une épée.
        assertEquals(9.0, joueur.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
    }

    @Test
    void lAuraNePartEnRechargeQueSiUnMonstreEstAPortee() {
        ServerPlayer joueur = JoueurDeTest.connecter("Aura");
        PacketDistributor.sendToServer(new SelectFactionPayload("CHIMERE"));
        assertTrue(ChimereBlessingService.assignBlessingForced(joueur, GodIds.VACHE));
        // Far from the other tests' builds, where no monster is expected within the aura's reach.
        joueur.setPos(500.5, 100, 500.5);

        // Aucun monstre à portée : rien, et pas de recharge.
        PacketDistributor.sendToServer(new ChimereGodTertiaryAbilityPayload());
        // A cooldown of 0 means none was set.
        assertEquals(0L, joueur.getData(ModAttachments.CHIMERE_BLESSING_STATE).cooldownUntil(ChimereBlessingService.TERTIAIRE));

        Zombie monstre = EntityType.ZOMBIE.create(joueur.serverLevel());
        // Three blocks east of the player, within the aura's range.
        monstre.setPos(503.5, 100, 500.5);
        joueur.serverLevel().addFreshEntity(monstre);
        PacketDistributor.sendToServer(new ChimereGodTertiaryAbilityPayload());
        assertNotNull(monstre.getEffect(MobEffects.WEAKNESS));
        // The deadline is 1800 ticks after the current game time, read in the same tick the
        // ability ran.
        assertEquals(joueur.level().getGameTime() + 1800,
                joueur.getData(ModAttachments.CHIMERE_BLESSING_STATE).cooldownUntil(ChimereBlessingService.TERTIAIRE));
    }
}
