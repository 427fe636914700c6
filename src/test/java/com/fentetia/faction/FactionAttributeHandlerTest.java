/*
 * Checks that logging in restores the state that comes from a faction: a Frontalier's spent stat
 * points and unique bow skill, and a Chimere's god effects. The first test logs a player in
 * through JoueurDeTest.connecter with a prepared faction. The second builds a ServerPlayer
 * directly, attaches the faction and blessing, and posts the PlayerLoggedInEvent on the NeoForge
 * bus itself.
 */
package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.chimere.ChimereBlessing;
import com.fentetia.chimere.GodIds;
import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.Test;

/** À la connexion, le joueur retrouve ses bonus de faction, sa compétence unique et les effets de son dieu. */
class FactionAttributeHandlerTest {

    @Test
    void leFrontalierRetrouveSesBonusEtSaCompetenceUnique() {
        // Offline-style UUID built from the name; the test asserts that the connected player gets
        // this same id, which ties the registry's bow claim to them.
        UUID id = UUID.nameUUIDFromBytes("OfflinePlayer:Revenant".getBytes(StandardCharsets.UTF_8));
        // Le registre le tient pour maître de l'arc, mais son état l'a perdu.
        UniqueSkillsRegistry.get(ServeurDeTest.serveur()).tryClaimBow(id);
        // Level 4 with two VIT points and one STR point spent; the faction has no bow skill, so it
        // can only come back from the registry claim, and maximum health must come out at 22.
        PlayerFaction faction = PlayerFaction.frontalier().withFactionProgression(4, 0, 3)
                .withSkillPointSpent(SkillStat.VIT).withSkillPointSpent(SkillStat.VIT).withSkillPointSpent(SkillStat.STR);

        ServerPlayer joueur = JoueurDeTest.connecter("Revenant", faction);
        assertEquals(id, joueur.getUUID());
        assertTrue(JoueurDeTest.faction(joueur).hasBowSkill());
        assertEquals(22.0, joueur.getMaxHealth(), 1e-6);
    }

    @Test
    void laChimereRetrouveLesEffetsDeSonDieu() {
        ServerPlayer joueur = new ServerPlayer(ServeurDeTest.serveur(), ServeurDeTest.serveur().overworld(),
                new GameProfile(UUID.randomUUID(), "Dauphin"));
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.chimere());
        joueur.setData(ModAttachments.CHIMERE_BLESSING, new ChimereBlessing(GodIds.DAUPHIN));
        // No effects before the event, so any found afterwards come from the login handling.
        assertTrue(joueur.getActiveEffects().isEmpty());

        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joueur));
        assertNotNull(joueur.getEffect(MobEffects.WATER_BREATHING));
        assertNotNull(joueur.getEffect(MobEffects.DOLPHINS_GRACE));
    }
}
