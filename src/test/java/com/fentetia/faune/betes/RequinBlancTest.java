/*
 * Builds a 40 by 40 stretch of sea over stone and drops a shark and a tuna into it, 12 blocks
 * apart on x. It then ticks the level until the tuna targets the shark. Both must have swum more
 * than 2 blocks from their start, the tuna must be hurt, and its target must be the shark.
 */
package com.fentetia.faune.betes;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Le requin blanc en mer : il croise, flaire le thon, le mord ; le thon mordu se retourne contre lui. */
class RequinBlancTest {

    @Test
    void unRequinEtUnThonLachesEnMerNagentEtSeBattent() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        BlockPos coin = new BlockPos(600, 40, 600);
        for (int x = 0; x < 40; x++) {
            for (int z = 0; z < 40; z++) {
                // Flag 2 sends the change to clients without updating neighbours. Water runs from
                // y 40 to 62, and both animals start at y 50, inside it.
                monde.setBlock(coin.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 2);
                for (int y = 0; y <= 22; y++) monde.setBlock(coin.offset(x, y, z), Blocks.WATER.defaultBlockState(), 2);
            }
        }
        RequinBlanc requin = Requins.TYPE.get().create(monde);
        requin.moveTo(610.5, 50, 620.5, 0f, 0f);
        monde.addFreshEntity(requin);
        Thon thon = Thons.TYPE.get().create(monde);
        thon.moveTo(622.5, 50, 620.5, 0f, 0f);
        monde.addFreshEntity(thon);
        Vec3 departRequin = requin.position();
        Vec3 departThon = thon.position();

        // The loop ends early once the tuna retaliates. If 600 ticks pass without that, the
        // assertions below fail.
        for (int tic = 0; tic < 600 && thon.getTarget() != requin; tic++) monde.tick(() -> true);
        assertTrue(requin.position().distanceTo(departRequin) > 2 && thon.position().distanceTo(departThon) > 2);
        assertTrue(thon.getHealth() < thon.getMaxHealth(), "le requin n'a pas mordu");
        assertSame(requin, thon.getTarget());
    }
}
