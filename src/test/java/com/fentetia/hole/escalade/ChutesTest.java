package com.fentetia.hole.escalade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Le matelas amortit la chute qui, sur la pierre, blesse. */
class ChutesTest {

    /** Un joueur lâché 15 blocs au-dessus du bloc posé en {@code x, 200, 40}, jusqu'à ce qu'il touche le sol. */
    private static ServerPlayer chute(String nom, int x, BlockState bloc) {
        MinecraftServer serveur = ServeurDeTest.serveur();
        ServerLevel monde = serveur.overworld();
        monde.setBlock(new BlockPos(x, 200, 40), bloc, 3);
        ServerPlayer joueur = new ServerPlayer(serveur, monde, new GameProfile(UUID.randomUUID(), nom));
        // Sans faction, un joueur est protégé de tout dégât (roue des factions).
        joueur.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.frontalier());
        joueur.moveTo(x + 0.5, 216, 40.5);
        monde.addFreshEntity(joueur);
        for (int i = 0; i < 100 && !joueur.onGround(); i++) {
            monde.tick(() -> true);
        }
        assertTrue(joueur.onGround());
        return joueur;
    }

    @Test
    void leMatelasAmortitLaChute() {
        ServerPlayer surPierre = chute("Pierre", 40, Blocks.STONE.defaultBlockState());
        assertTrue(surPierre.getHealth() < surPierre.getMaxHealth());
        ServerPlayer surMatelas = chute("Matelas", 42, Chutes.MATELAS.get(0).get().defaultBlockState());
        assertEquals(surMatelas.getMaxHealth(), surMatelas.getHealth());
    }
}
