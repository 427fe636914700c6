/*
 * Checks WallJumpPayload: a Frontalier in mid-air, pressed against a wall with forward held, has
 * their velocity set to WallJumpMath.HORIZONTAL_PUSH away from the wall and VERTICAL_PUSH upward.
 */
package com.fentetia.network.payload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.WallJumpMath;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

/** Le saut mural du Frontalier : en l'air, poussé contre un mur, il en rebondit. */
class WallJumpPayloadTest {

    @Test
    void contreLeMurLeFrontalierRebondit() {
        ServerPlayer joueur = JoueurDeTest.connecter("Muraille");
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        ServerLevel monde = joueur.serverLevel();
        // A stone column at x 121, from y 190 to y 195, forms the wall.
        for (int y = 190; y < 196; y++) {
            monde.setBlock(new BlockPos(121, y, 120), Blocks.STONE.defaultBlockState(), 3);
        }
        // En l'air, tourné vers le mur à l'est, la touche avancer enfoncée.
        joueur.moveTo(120.5, 194, 120.5);
        // A yaw of -90 faces +x, toward the wall. The forward input and the 0.2 eastward speed
        // drive the player into it.
        joueur.setYRot(-90F);
        joueur.setZza(1F);
        joueur.setDeltaMovement(0.2, 0, 0);
        // Level ticks and player tick events run together for three ticks so the player moves into
        // contact.
        for (int i = 0; i < 3; i++) {
            monde.tick(() -> true);
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(joueur));
        }
        assertTrue(joueur.horizontalCollision);
        // The player's east face touches x 121, so the centre sits half a width short of it; with
        // a width of 0.6 that is 120.7.
        assertEquals(121 - joueur.getBbWidth() / 2, joueur.getX(), 0.01);

        PacketDistributor.sendToServer(new WallJumpPayload());
        // Exact matches to 1e-9 mean the velocity is replaced, not added to. The negative x
        // component pushes west, away from the wall.
        assertEquals(-WallJumpMath.HORIZONTAL_PUSH, joueur.getDeltaMovement().x, 1e-9);
        assertEquals(WallJumpMath.VERTICAL_PUSH, joueur.getDeltaMovement().y, 1e-9);
    }
}
