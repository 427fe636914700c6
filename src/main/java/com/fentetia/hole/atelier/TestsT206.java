/*
 * Checks stratum 2 ore generation, the S3 to S7 tool tiers, a few harvest boundaries, and that
 * strata 1 to 6 each have journals, sending every result to CommandesAtelier.verif with a t206
 * message. Ore density is measured by sampling TerrainStrate2.minerai over a 64 by 64 by 64 box
 * spanning y -60 to 3.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.faune.plaine.EquipementS3;
import com.fentetia.hole.faune.s4.EquipementS4;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate5.EquipementS5;
import com.fentetia.hole.strate6.EquipementS6;
import com.fentetia.hole.strate7.EquipementS7;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.block.Blocks;

/** Verifications t206 : minerais de S2, paliers S3 a S7, recolte, journaux. */
final class TestsT206 {

    private TestsT206() { }

    static void lancer(MinecraftServer s) {
        // S2 : amas plausible, sans trop de diamant
        int n = 0, diamant = 0;
        for (int x = 0; x < 64; x++) {
            for (int y = -60; y < 4; y++) {
                for (int z = 0; z < 64; z++) {
                    // minerai gives null where no ore is placed, and otherwise the ore block state
                    // that is counted.
                    var b = TerrainStrate2.minerai(x, y, z);
                    if (b != null) {
                        n++;
                        if (b.is(Blocks.DEEPSLATE_DIAMOND_ORE)) {
                            diamant++;
                        }
                    }
                }
            }
        }
        // The cap 64*64*64/10 is 26214 by integer division, so fewer than 10% of the 262144
        // sampled positions may be ore, and at least one must be.
        CommandesAtelier.verif(n > 0 && n < 64 * 64 * 64 / 10, "t206 : minerais S2 absents ou trop nombreux (" + n + ")");
        // Integer division: with n = 100 the limit is 33, so at most 32 diamond ores pass.
        CommandesAtelier.verif(diamant < n / 3, "t206 : trop de diamant en S2 (" + diamant + "/" + n + ")");
        // matrice des pioches : les paliers montent, la recolte aussi
        var t = new Tier[]{EquipementS3.SOLCITE, EquipementS4.MYCORITE, EquipementS5.RHIZORITE,
                EquipementS6.PRISMITE, EquipementS7.PYROCITE};
        for (int i = 1; i < t.length; i++) {
            // At i = 1 the loop compares MYCORITE with SOLCITE and prints S4, so i + 3 is the
            // stratum of the higher tier.
            CommandesAtelier.verif(t[i].getUses() > t[i - 1].getUses()
                            && t[i].getSpeed() > t[i - 1].getSpeed()
                            && t[i].getAttackDamageBonus() > t[i - 1].getAttackDamageBonus(),
                    "t206 : palier S" + (i + 3) + " pas au-dessus");
        }
        var prismite = EquipementS6.MINERAI.get().defaultBlockState();
        var rhizorite = EquipementS5.MINERAI.get().defaultBlockState();
        // These four checks pin the boundaries around the S5 and S6 ores: the S5 pickaxe, and not
        // diamond, mines S6 ore, while diamond, and not iron, mines S5 ore.
        CommandesAtelier.verif(new ItemStack(EquipementS5.PIOCHE.get()).isCorrectToolForDrops(prismite),
                "t206 : rhizorite ne mine pas la prismite");
        CommandesAtelier.verif(!new ItemStack(Items.DIAMOND_PICKAXE).isCorrectToolForDrops(prismite),
                "t206 : le diamant mine la prismite");
        CommandesAtelier.verif(new ItemStack(Items.DIAMOND_PICKAXE).isCorrectToolForDrops(rhizorite),
                "t206 : le diamant ne mine pas la rhizorite");
        CommandesAtelier.verif(!new ItemStack(Items.IRON_PICKAXE).isCorrectToolForDrops(rhizorite),
                "t206 : le fer mine la rhizorite");
        // chaque strate de 1 a 6 a ses journaux
        for (int k = 1; k <= 6; k++) {
            CommandesAtelier.verif(!HistoiresJournaux.de(k).isEmpty(), "t206 : pas de journaux en strate " + k);
        }
    }
}
