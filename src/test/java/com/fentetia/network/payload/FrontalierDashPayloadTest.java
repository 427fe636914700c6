/*
 * Checks that a FrontalierDashPayload sent to the server makes a Frontalier dash, and that each
 * dash has a cost. The player is pushed forward along the look direction, gets damage resistance
 * and a full cooldown, and pays a hunger cost that is taken from the stamina buffer before the
 * food bar. Cooldown expiry is driven by posting one PlayerTickEvent.Post per tick. The second
 * test checks that too little food, or a faction other than Frontalier, leaves food and dash state
 * unchanged.
 */
package com.fentetia.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.SkillStat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Le dash du Frontalier : élan, coût en faim (réserve d'abord), recharge. */
class FrontalierDashPayloadTest {

    @Test
    void leDashElanceLeJoueurPuisAttendSaRecharge() {
        ServerPlayer joueur = JoueurDeTest.connecter("Dasheur");
        // Yaw 0 and pitch 0 make the look direction +z, which is why the launch speed is read from
        // the z component of the velocity.
        joueur.setYRot(0F);
        joueur.setXRot(0F);
        // Un point d'endurance : une réserve de 2 en plus de la barre de faim.
        joueur.setData(ModAttachments.PLAYER_FACTION,
                PlayerFaction.frontalier().withFactionProgression(2, 0, 1).withSkillPointSpent(SkillStat.STAMINA));
        // A full bar makes the hunger share of the cost exact: 4 minus the 2 from the buffer
        // leaves 2, so 20 becomes 18.
        joueur.getFoodData().setFoodLevel(20);

        PacketDistributor.sendToServer(new FrontalierDashPayload());
        PlayerFaction apres = JoueurDeTest.faction(joueur);
        assertTrue(apres.isDashing());
        // The cooldown starts at its full value as soon as the dash fires.
        assertEquals(PlayerFaction.DASH_COOLDOWN_TICKS, apres.dashCooldown());
        // Le coût de 4 se paie d'abord sur la réserve (2), puis sur la faim (2).
        assertEquals(0, apres.staminaBuffer());
        assertEquals(18, joueur.getFoodData().getFoodLevel());
        assertEquals(PlayerFaction.DASH_SPEED, joueur.getDeltaMovement().z, 1e-6);
        assertNotNull(joueur.getEffect(MobEffects.DAMAGE_RESISTANCE));

        // Pendant la recharge, rien.
        PacketDistributor.sendToServer(new FrontalierDashPayload());
        // Food is still 18, so the request made during the cooldown was refused before any cost
        // was charged.
        assertEquals(18, joueur.getFoodData().getFoodLevel());

        // One tick event per cooldown tick brings the cooldown to zero, and the dash flag clears
        // with it.
        for (int i = 0; i < PlayerFaction.DASH_COOLDOWN_TICKS; i++) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        }
        assertFalse(JoueurDeTest.faction(joueur).isDashing());
        // The buffer was emptied by the first dash, so this time the whole cost of 4 comes out of
        // hunger: 18 becomes 14.
        joueur.getFoodData().setFoodLevel(18);
        PacketDistributor.sendToServer(new FrontalierDashPayload());
        assertEquals(14, joueur.getFoodData().getFoodLevel());
    }

    @Test
    void sansFaimNiFactionPasDeDash() {
        ServerPlayer affame = JoueurDeTest.connecter("Affame");
        affame.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        // With no stamina point there is no buffer, and 3 food is below the cost of 4, so the dash
        // is refused and nothing is deducted.
        affame.getFoodData().setFoodLevel(3);
        PacketDistributor.sendToServer(new FrontalierDashPayload());
        assertFalse(JoueurDeTest.faction(affame).isDashing());
        assertEquals(3, affame.getFoodData().getFoodLevel());

        ServerPlayer chimere = JoueurDeTest.connecter("PasFrontalier");
        chimere.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.chimere());
        chimere.getFoodData().setFoodLevel(20);
        PacketDistributor.sendToServer(new FrontalierDashPayload());
        // A Chimere with a full bar is not charged, so only Frontalier players can dash.
        assertEquals(20, chimere.getFoodData().getFoodLevel());
    }
}
