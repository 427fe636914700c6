/*
 * Checks the lantern-fish bucket underwater. Each test lays a stone floor under a three-block
 * water column and connects a test player on it with the bucket in the main hand. After one server
 * tick it expects a light block at the player's feet. Then the light must turn back into the water
 * that was there before: still water once the player leaves the player list, or the same flowing
 * state once the hand is emptied.
 */
package com.fentetia.faune.betes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

/** Le seau de poisson-lanterne : sous l'eau, il pose sa lampe aux pieds du plongeur, qui l'éteint en partant. */
class PoissonLanternesTest {

    @Test
    void laLampeDuSeauSEteintAuDepartDuPlongeur() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        // Each test uses its own x (460 here, 470 below), so the two water columns never touch in
        // the shared overworld.
        BlockPos pieds = new BlockPos(460, 70, 460);
        // Flag 3 both updates neighbours and sends the change to clients.
        monde.setBlock(pieds.below(), Blocks.STONE.defaultBlockState(), 3);
        for (int y = 0; y < 3; y++) {
            // Water at the feet, at head height and one block higher, so the player is fully
            // submerged.
            monde.setBlock(pieds.above(y), Blocks.WATER.defaultBlockState(), 3);
        }
        ServerPlayer plongeur = JoueurDeTest.connecter("Plongeur");
        plongeur.moveTo(460.5, 70, 460.5, 0.0F, 0.0F);
        plongeur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PoissonLanternes.SEAU.get()));
        // The test allows only this one tick for the bucket to place its light.
        Main.tick(plongeur.server);
        assertTrue(monde.getBlockState(pieds).is(Blocks.LIGHT));

        // No tick follows the removal, so the water must come back during the removal itself.
        plongeur.server.getPlayerList().remove(plongeur);
        assertTrue(monde.getBlockState(pieds).is(Blocks.WATER));
    }

    @Test
    void laLampeEteinteDansUneCascadeLuiRendSonEauCourante() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos pieds = new BlockPos(470, 70, 460);
        monde.setBlock(pieds.below(), Blocks.STONE.defaultBlockState(), 3);
        // LEVEL 8 is falling water, not a source (level 0). The final assertEquals compares
        // against this exact state.
        BlockState cascade = Blocks.WATER.defaultBlockState().setValue(LiquidBlock.LEVEL, 8);
        for (int y = 0; y < 3; y++) {
            monde.setBlock(pieds.above(y), cascade, 3);
        }
        ServerPlayer nageur = JoueurDeTest.connecter("Nageur");
        nageur.moveTo(470.5, 70, 460.5, 0.0F, 0.0F);
        nageur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PoissonLanternes.SEAU.get()));
        Main.tick(nageur.server);
        assertTrue(monde.getBlockState(pieds).is(Blocks.LIGHT));

        // Le seau rangé, la lampe s'éteint : l'eau qui tombait là revient, pas une source.
        nageur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // This time the player stays connected, so a tick is needed before the light is put out.
        Main.tick(nageur.server);
        assertEquals(cascade, monde.getBlockState(pieds));
    }
}
