/*
 * Checks that SpendSkillPointPayload, which carries a SkillStat ordinal, spends one of a
 * Frontalier's skill points on that stat and applies the stat's effect. A point in VIT adds one
 * point of max health, and a point in OXYGEN raises the max air supply by OXYGEN_AIR_PER_POINT. A
 * request changes nothing when no points are left, when the player is in another faction, or when
 * the ordinal is outside the enum.
 */
package com.fentetia.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.SkillStat;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** La dépense des points de compétence du Frontalier, côté serveur. */
class SpendSkillPointPayloadTest {

    @Test
    void unPointDepenseMonteLaStatistiqueEtSonAttribut() {
        ServerPlayer joueur = JoueurDeTest.connecter("Frontalier");
        PacketDistributor.sendToServer(new SelectFactionPayload("FRONTALIER"));
        // This progression leaves two unspent skill points, as the later assertion of 2 confirms,
        // which is enough for the two requests below.
        joueur.setData(ModAttachments.PLAYER_FACTION, JoueurDeTest.faction(joueur).withFactionProgression(3, 0, 2));
        // Max health is read before spending so the VIT bonus can be measured as a difference.
        float vieMax = joueur.getMaxHealth();

        PacketDistributor.sendToServer(new SpendSkillPointPayload(SkillStat.VIT.ordinal()));
        PacketDistributor.sendToServer(new SpendSkillPointPayload(SkillStat.OXYGEN.ordinal()));
        PlayerFaction apres = JoueurDeTest.faction(joueur);
        assertEquals(1, apres.vitLevel());
        assertEquals(1, apres.oxygenPoints());
        // Two requests, one on VIT and one on OXYGEN, take the balance from 2 to 0.
        assertEquals(0, apres.skillPoints());
        // A single VIT level adds exactly one point of max health to the player attribute, not
        // only to the stored level.
        assertEquals(vieMax + 1F, joueur.getMaxHealth());
        assertEquals(PlayerFaction.BASE_AIR_SUPPLY + PlayerFaction.OXYGEN_AIR_PER_POINT, apres.maxAirSupply());

        // Sans point restant, la demande ne change rien.
        PacketDistributor.sendToServer(new SpendSkillPointPayload(SkillStat.STR.ordinal()));
        // The whole record is compared, so a STR request with no points left must leave every
        // field unchanged.
        assertEquals(apres, JoueurDeTest.faction(joueur));
    }

    @Test
    void seulUnFrontalierAvecUneStatistiqueConnueDepenseUnPoint() {
        ServerPlayer joueur = JoueurDeTest.connecter("Tetrasome");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.tetrasomie().withFactionProgression(3, 0, 2));
        PacketDistributor.sendToServer(new SpendSkillPointPayload(SkillStat.STR.ordinal()));
        // A Tetrasomie with two points is refused: STR stays at 0 and both points remain.
        assertEquals(0, JoueurDeTest.faction(joueur).strLevel());
        assertEquals(2, JoueurDeTest.faction(joueur).skillPoints());

        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier().withFactionProgression(3, 0, 2));
        // values().length is one past the last valid ordinal and -1 is below the first; both are
        // rejected without spending a point.
        PacketDistributor.sendToServer(new SpendSkillPointPayload(SkillStat.values().length));
        PacketDistributor.sendToServer(new SpendSkillPointPayload(-1));
        assertEquals(2, JoueurDeTest.faction(joueur).skillPoints());
    }
}
