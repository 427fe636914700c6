/*
 * Runs on the shared test server's overworld. One test places a bush at age 3 on grass and
 * right-clicks it with an empty main hand through the player's game mode. It counts the berry
 * items dropped nearby, then clicks again to show an age-1 bush gives nothing. The other test
 * reads the fire block's values for the bush's default state.
 */
package com.fentetia.hole.flore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le buisson de baies mauves : cueilli à la main, il retombe à l'âge 1 ; il brûle. */
class BaiesMauvesTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    /**
     * Sums the stack counts of BAIES items in a box grown by 2 blocks around pos and ignores other
     * items, so it returns the running total of berries lying there, not only the latest drop.
     */
    private static int baies(BlockPos pos) {
        int n = 0;
        for (ItemEntity e : monde.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2))) {
            if (e.getItem().is(BaiesMauves.BAIES.get())) n += e.getItem().getCount();
        }
        return n;
    }

    @Test
    void cueillirUnBuissonMur() {
        ServerPlayer joueur = JoueurDeTest.connecter("Cueilleur");
        BlockPos pos = new BlockPos(40, 90, 40);
        monde.setBlock(pos.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        // One hit on the top face at the block centre, reused for both clicks.
        BlockHitResult clic = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);

        // Mûr (âge 3) : deux ou trois baies tombent, et le buisson retombe à l'âge 1.
        monde.setBlock(pos, BaiesMauves.BUISSON.get().defaultBlockState().setValue(BuissonBaiesMauves.AGE, 3), 3);
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND, clic);
        int n = baies(pos);
        assertTrue(n == 2 || n == 3, "baies : " + n);
        assertEquals(1, monde.getBlockState(pos).getValue(BuissonBaiesMauves.AGE));

        // À l'âge 1, rien à cueillir.
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND, clic);
        // Earlier drops are still on the ground, so a total still equal to n means the second
        // click dropped nothing.
        assertEquals(n, baies(pos));
        assertEquals(1, monde.getBlockState(pos).getValue(BuissonBaiesMauves.AGE));
    }

    @Test
    void leBuissonEstInflammable() {
        // Réglé à l'installation commune : 60 pour prendre feu, 100 pour se consumer.
        FireBlock feu = (FireBlock) Blocks.FIRE;
        assertEquals(60, feu.getFireSpreadSpeed(BaiesMauves.BUISSON.get().defaultBlockState()));
        assertEquals(100, feu.getFlammability(BaiesMauves.BUISSON.get().defaultBlockState()));
    }
}
