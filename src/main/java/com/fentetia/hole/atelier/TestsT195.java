/*
 * Checks stratum 10 through its current TerrainStrate10, reporting each result through verif.
 * After confirming the R910 link and the level, it samples the terrain at fixed points: the shaft
 * axis, the shaft mouth under the S9 city, the ivory mass and bedrock far away, and walls around
 * the shaft. It compares a top band against S9 terrain 356 blocks lower, steps a test zombie
 * through two fractures and two healings, and counts S10 recipes and their unlock advancements.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Raccord;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Ossuaire;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate10.TerrainStrate10;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Tests de la strate 10 : le puits sous la Cite, le socle, la bande du haut
 * copiee de S9, les parois d'ivoire, les fractures et les recettes.
 */
final class TestsT195 {

    private TestsT195() {
    }

    static void lancer(MinecraftServer s) {
        // Link index 9 must be R910, which also requires at least ten links.
        verif(Raccord.tous().length >= 10 && Raccord.tous()[9] == Raccord.R910,
                "S10 : raccord R910 (S9/S10) enregistre");
        ServerLevel n = s.getLevel(Strates.STRATE_10);
        verif(n != null, "S10 : la dimension strate_10 existe");
        TerrainStrate10 t = TerrainStrate10.actuel();
        // Without the level or its terrain the other checks are skipped.
        if (n == null || t == null) {
            verif(false, "S10 : terrain absent");
            return;
        }

        Ossuaire o = t.ossuaire;
        // The shaft axis at y 200 is floored to block coordinates and reused for every wall sample
        // below.
        int ax = (int) Math.floor(o.axeX(200)), az = (int) Math.floor(o.axeZ(200));
        verif(t.bloc(ax, 200, az).isAir(), "S10 : le puits est ouvert sur son axe (y 200)");
        verif(o.dansPuits(o.ox, o.oz), "S10 : la bouche du puits est sous la Cite ("
                + o.ox + ", " + o.oz + ")");
        // Above the shaft, the S9 block at y -60 must be air or the cloud block.
        verif(t.t9.bloc(o.ox, -60, o.oz).isAir() || t.t9.bloc(o.ox, -60, o.oz)
                        .is(FentetiaHole.NUAGE.get()),
                "S10 : le sol de la Cite est perce au-dessus du puits");
        // 400 blocks away on both axes, y 100 must be solid.
        verif(!t.bloc(o.ox + 400, 100, o.oz + 400).isAir(), "S10 : loin du puits, la masse d'ivoire");
        verif(t.bloc(o.ox + 400, -64, o.oz + 400).is(Blocks.BEDROCK), "S10 : socle a y -64");

        // La bande du haut de S10 doit reproduire S9, 356 blocs plus bas.
        int diff = 0;
        // Forty samples: x steps by 3 from ox-60 to ox+57, y runs 292 to 331 (i%40 equals i here),
        // z runs oz-20 to oz+19, each compared by identity with the S9 state at y-356, so y 292
        // matches -64.
        for (int i = 0; i < 40; i++) {
            int x = o.ox - 60 + i * 3, y = 292 + (i % 40), z = o.oz + i - 20;
            BlockState a = t.bloc(x, y, z), b = t.t9.bloc(x, y - 356, z);
            diff += a == b ? 0 : 1;
        }
        verif(diff == 0, "S10 : la bande du haut copie le fond de S9 (" + diff + " ecarts)");

        int ivoire = 0;
        // Thirty-three samples from y -50 to 270, each two blocks east of the shaft radius at that
        // height, measured from the axis taken at y 200.
        for (int y = -50; y < 280; y += 10) {
            BlockState b = t.bloc(ax + (int) o.rayon(y, 0) + 2, y, az);
            if (!b.isAir()) ivoire++;
        }
        verif(ivoire >= 20, "S10 : des parois autour du puits (" + ivoire + "/33)");

        // Fractures : deux chutes donnent le niveau 2, chaque attelle
        // ressoude un niveau.
        Zombie z = EntityType.ZOMBIE.create(n);
        // create can return null, in which case the fracture checks are skipped.
        if (z != null) {
            OsFragiles.fracturer(z);
            OsFragiles.fracturer(z);
            // Amplifier 1 means level 2, amplifier 0 level 1.
            MobEffectInstance f = z.getEffect(Strate10.FRACTURE);
            verif(f != null && f.getAmplifier() == 1, "fracture : deux chutes, niveau 2");
            OsFragiles.ressouder(z);
            f = z.getEffect(Strate10.FRACTURE);
            verif(f != null && f.getAmplifier() == 0, "attelle : ressoude un niveau");
            OsFragiles.ressouder(z);
            verif(z.getEffect(Strate10.FRACTURE) == null,
                    "attelle : la fracture disparait");
            z.discard();
        }

        // Les recettes : 38 pour S10, chacune avec son progres de deblocage.
        long r = s.getRecipeManager().getRecipes().stream()
                .filter(h -> h.id().getPath().startsWith("hole/s10/")).count();
        // Only counts are compared: the number of unlock advancements must equal the 38 recipes,
        // without matching ids one by one.
        long a = s.getAdvancements().getAllAdvancements().stream()
                .filter(h -> h.id().getPath().startsWith("recipes/hole/s10/")).count();
        verif(r == 38 && a == r, "S10 : 38 recettes, chacune debloquee (" + r + " / " + a + ")");
    }

}
