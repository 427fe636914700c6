/*
 * Measures how much air a pig loses in twenty ticks underwater, with and without the diving
 * helmet. `airPerdu` fills a four-block water column, places the pig at y 100, and may equip the
 * helmet. It then runs baseTick twenty times and returns the drop in air supply. The test expects
 * 20 without the helmet, 10 with it, and the static counter economises up by the 10 saved.
 */
package com.fentetia.hole.faune.s14;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ServeurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Le casque de plongée : sous l'eau, celui qui le porte ne consomme son air qu'un tic sur deux. */
class CasquePlongeeTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    /** L'air perdu en vingt tics, la tête sous l'eau. */
    private static int airPerdu(boolean casque, int x) {
        // Water from y 99 to 102 covers the pig's head at y 100.
        for (int y = 99; y <= 102; y++) {
            monde.setBlock(new BlockPos(x, y, 900), Blocks.WATER.defaultBlockState(), 3);
        }
        Pig plongeur = EntityType.PIG.create(monde);
        plongeur.setPos(x + 0.5, 100, 900.5);
        monde.addFreshEntity(plongeur);
        if (casque) plongeur.setItemSlot(EquipmentSlot.HEAD, new ItemStack(FauneS14.CASQUE_PLONGEE.get()));
        int air = plongeur.getAirSupply();
        for (int i = 0; i < 20; i++) {
            plongeur.baseTick();
            // tickCount is advanced by hand, as a world tick would, so a one-tick-in-two rule has
            // successive values to alternate on.
            plongeur.tickCount++;
        }
        return air - plongeur.getAirSupply();
    }

    @Test
    void leCasqueDiviseParDeuxLAirConsomme() {
        // Columns at x 900 and 910 keep the two pigs apart.
        int sans = airPerdu(false, 900);
        int economises = CasquePlongee.economises;
        assertEquals(20, sans);
        assertEquals(10, airPerdu(true, 910));
        // 20 − 10 = 10 air saved, counted as a difference from the value read before.
        assertEquals(economises + 10, CasquePlongee.economises);
    }
}
