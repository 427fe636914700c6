/*
 * Checks that element XP crosses level thresholds and keeps the surplus, including at the
 * thresholds where the per-level requirement changes. It also checks that XP for an element the
 * player lacks is lost, and that a Tétrasomie Unique gains in the named element's mastery. A last
 * test covers spell recharges and the level 57 halving. Each test attaches the faction directly to
 * a connected player, then calls TetrasomieProgressionHelper and reads the attachment back.
 */
package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

/** Les paliers d'XP des éléments, et les recharges des sorts. */
class TetrasomieProgressionHelperTest {

    /**
     * The faction is set after connecting, so the connection logic sees a player without a
     * faction.
     */
    private static ServerPlayer tetrasome(String nom, PlayerFaction faction) {
        ServerPlayer joueur = JoueurDeTest.connecter(nom);
        joueur.setData(ModAttachments.PLAYER_FACTION, faction);
        return joueur;
    }

    @Test
    void lXpFranchitPlusieursNiveauxEtGardeLeSurplus() {
        ServerPlayer joueur = tetrasome("Apprenti", PlayerFaction.tetrasomie().withElement("eau").withElementProgression(1, 0));
        // Niveau 1 : 7, niveau 2 : 16 ; 28 font deux niveaux et laissent 5.
        TetrasomieProgressionHelper.grantElementXp(joueur, 28.0, "eau");
        assertEquals(3, JoueurDeTest.faction(joueur).elementLevel());
        assertEquals(5.0, JoueurDeTest.faction(joueur).elementXp(), 1e-9);

        // Aux jonctions des paliers : 15 demande 315, 16 en demande 352, 30 en demande 1395, 31 en demande 1507.
        joueur.setData(ModAttachments.PLAYER_FACTION, JoueurDeTest.faction(joueur).withElementProgression(15, 0));
        // 315 carries level 15 to 16. The remaining 351 is one short of the 352 that level 16
        // needs, so the player stays at 16 with 351 XP.
        TetrasomieProgressionHelper.grantElementXp(joueur, 315.0 + 351.0, "eau");
        assertEquals(16, JoueurDeTest.faction(joueur).elementLevel());
        assertEquals(351.0, JoueurDeTest.faction(joueur).elementXp(), 1e-9);
        joueur.setData(ModAttachments.PLAYER_FACTION, JoueurDeTest.faction(joueur).withElementProgression(30, 0));
        // 1395 + 1507 exactly covers levels 30 and 31, so the player reaches 32 with 0 XP left.
        TetrasomieProgressionHelper.grantElementXp(joueur, 1395.0 + 1507.0, "eau");
        assertEquals(32, JoueurDeTest.faction(joueur).elementLevel());
        assertEquals(0.0, JoueurDeTest.faction(joueur).elementXp(), 1e-9);
    }

    @Test
    void lXpDUnElementQueLeJoueurNaPasEstPerdue() {
        PlayerFaction eau = PlayerFaction.tetrasomie().withElement("eau").withElementProgression(5, 3);
        ServerPlayer joueur = tetrasome("Aquatique", eau);
        TetrasomieProgressionHelper.grantElementXp(joueur, 500.0, "terre");
        TetrasomieProgressionHelper.grantElementXp(joueur, 500.0, "inconnu");
        // The faction, level 5 with 3 XP in water, must stay equal after XP for earth and for an
        // unknown element.
        assertEquals(eau, JoueurDeTest.faction(joueur));
    }

    @Test
    void leTetraUniqueProgresseDansLaMaitriseDeLElementNomme() {
        PlayerFaction unique = PlayerFaction.tetrasomie().withElement("eau").devenirTetrasomieUnique("eau");
        ServerPlayer joueur = tetrasome("Unique", unique);
        // 7 covers earth's first level and 2 remain, so earth mastery ends at level 2 with 2 XP
        // while water is left untouched.
        TetrasomieProgressionHelper.grantElementXp(joueur, 7.0 + 2.0, "terre");
        PlayerFaction apres = JoueurDeTest.faction(joueur);
        assertEquals(2, apres.niveau("terre"));
        assertEquals(2.0, apres.maitrise("terre").xp(), 1e-9);
        assertEquals(unique.niveau("eau"), apres.niveau("eau"));
    }

    @Test
    void laRechargeFinitPileASonTermeEtRaccourcitAuNiveau57() {
        ServerPlayer joueur = tetrasome("Pressé", PlayerFaction.tetrasomie().withElement("eau").withElementProgression(56, 0));
        // With these arguments the recharge ends at 1000 + 600 = 1600. At 1599 it is still active
        // and returns true; at 1600 it has ended and returns false.
        assertTrue(TetrasomieProgressionHelper.notifySpellCooldownIfActive(joueur, 1599, 1000, 600));
        assertFalse(TetrasomieProgressionHelper.notifySpellCooldownIfActive(joueur, 1600, 1000, 600));

        // Le passif du niveau 57 divise les recharges par deux.
        joueur.setData(ModAttachments.PLAYER_FACTION, JoueurDeTest.faction(joueur).withElementProgression(57, 0));
        assertFalse(TetrasomieProgressionHelper.notifySpellCooldownIfActive(joueur, 1300, 1000, 600));
        // Halved, the 600 becomes 300, so the end moves to 1300. 1300 returns false and 1299 still
        // returns true.
        assertTrue(TetrasomieProgressionHelper.notifySpellCooldownIfActive(joueur, 1299, 1000, 600));
    }
}
