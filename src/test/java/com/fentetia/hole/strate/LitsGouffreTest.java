/*
 * Checks when a player can sleep in a bed. In the overworld this works only at night, and the
 * player wakes once the night is over. In strate 1 it works during the day too. Each test sets the
 * level's day time, lets seCoucher build a bed and click it, then drives the level by hand through
 * ticks and reads the player's sleeping flag.
 */
package com.fentetia.hole.strate;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Le lit : en surface, la nuit seulement et jusqu'au jour ; dans les gouffres, de jour aussi. */
class LitsGouffreTest {

    /** Un lit posé à côté du joueur, qui le clique main vide ; rend s'il dort. */
    private static boolean seCoucher(ServerPlayer joueur, ServerLevel monde, BlockPos pied) {
        // The bed faces east, so the foot sits at pied and the head one block east; both halves
        // are set by hand with flag 3, which updates neighbours and sends the change to clients.
        BlockState lit = Blocks.WHITE_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.EAST);
        monde.setBlock(pied, lit, 3);
        monde.setBlock(pied.east(), lit.setValue(BedBlock.PART, BedPart.HEAD), 3);
        // The player is placed half a block north of the foot before the empty-handed click on its
        // top face.
        joueur.teleportTo(monde, pied.getX() + 0.5, pied.getY(), pied.getZ() - 0.5, 0F, 0F);
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pied), Direction.UP, pied, false));
        return joueur.isSleeping();
    }

    private static void ticks(ServerLevel monde, int n) {
        // The supplier always answers true, so each level tick is allowed to run all of its work.
        for (int i = 0; i < n; i++) monde.tick(() -> true);
    }

    @Test
    void enSurfaceLeLitRefuseLeJourEtDortJusquAuJour() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer joueur = JoueurDeTest.connecter("Dormeur");
        // At day time 1000 the bed refuses the player.
        monde.setDayTime(1000);
        assertFalse(seCoucher(joueur, monde, new BlockPos(700, 100, 700)));
        monde.setDayTime(23950);
        // 23950 is just short of 24000. After 40 ticks (23990 if time moves one per tick) the
        // player still sleeps, and 20 more (24010) bring the new day and wake him.
        assertTrue(seCoucher(joueur, monde, new BlockPos(700, 100, 700)));
        ticks(monde, 40);
        assertTrue(joueur.isSleeping());
        ticks(monde, 20);
        assertFalse(joueur.isSleeping());
    }

    @Test
    void enStrate1OnDortDeJour() {
        ServerLevel s1 = Strates.strate1(ServeurDeTest.serveur());
        ServerPlayer joueur = JoueurDeTest.connecter("DormeurDuGouffre");
        // In strate 1, day time 1000 still lets the player sleep, and he is still asleep 40 ticks
        // later.
        s1.setDayTime(1000);
        assertTrue(seCoucher(joueur, s1, new BlockPos(40, 200, 40)));
        ticks(s1, 40);
        assertTrue(joueur.isSleeping());
    }
}
