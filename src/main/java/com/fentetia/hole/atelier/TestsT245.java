/*
 * Checks the generated terrain of stratum 12 and, in the live world, the acid reactions, and
 * reports each result through CommandesAtelier.verif. lancer takes the current TerrainStrate12 and
 * its Cuves, then reads precomputed block columns and the loaded S11 and S12 levels to check the
 * shaft, the half-vats, the arrival zone, the giant vats and the mirrored band. It then passes the
 * Cuves and the S12 level to t250. t250 checks puddle and impact data, places test blocks near the
 * arrival axis, reads the static Reaction counters, and clears the blocks it placed. The shown
 * code exits early only when no terrain exists or when the S12 level is null.
 */
package com.fentetia.hole.atelier;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.Reaction;
import com.fentetia.hole.strate12.RocheFriable;
import com.fentetia.hole.strate12.Strate12;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;

/**
 * Vérifications du terrain de S12 : puits, demi-cuves, cuves d'acide (t245 à t251).
 */
final class TestsT245 {

    private TestsT245() {}

    /** Bloc de la colonne à la hauteur y (la colonne commence à y = -64). */
    private static BlockState at(BlockState[] c, int y) {
        // Offsets the world height into the array index: y = -64 maps to 0 and y = 233 maps to
        // 297.
        return c[y + 64];
    }

    static void lancer(MinecraftServer s) {
        // The terrain may be absent, for example before generation. In that case one failed check
        // is recorded and nothing else runs.
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (t == null) {
            CommandesAtelier.verif(false, "S12 t245 : terrain disponible");
            return;
        }
        Cuves k = t.cuves;
        // Floors the axis coordinates so that the arrival column and the 81x81 and 5x5 scans share
        // one integer centre.
        int bx = Mth.floor(k.bx), bz = Mth.floor(k.bz);

        // ---- t245 : puits libre ----
        BlockState[] c = k.colonne(bx, bz);
        int libre = 0;
        // The range y = 233..291 holds exactly 59 blocks, so libre == 59 means every block of the
        // shaft over the axis is air.
        for (int y = 233; y < 292; y++) libre += at(c, y).isAir() ? 1 : 0;
        CommandesAtelier.verif(libre == 59,
            "S12 : puits libre de la bande au palier (" + libre + ")");
        int nuages = 0;
        // Scans 81x81 columns around the axis over y = 220..234 inclusive and counts every cloud
        // block found there.
        for (int dx = -40; dx <= 40; dx++) for (int dz = -40; dz <= 40; dz++) {
            BlockState[] cc = k.colonne(bx + dx, bz + dz);
            for (int y = 220; y <= 234; y++)
                nuages += at(cc, y).is(FentetiaHole.NUAGE.get()) ? 1 : 0;
        }
        CommandesAtelier.verif(nuages == 0, "S12 t247 : aucun nuage dans la cuve d'arrivee (" + nuages + ")");

        // ---- t248/t249 : ni niche dans la paroi, ni poche dans le nuage autour des demi-cuves ----
        int niches = 0, paroiTest = 0, nichesHaut = 0, poches = 0, nuageTest = 0;
        String exNiche = "";
        int sol11 = t.t11.yanatara.bsol;
        int vus = 0, trou = 0;
        // Starts yPrec at the first half-vat's height, so the first iteration measures a drop of
        // 0.
        int yPrec = k.demies.get(0).y();
        ServerLevel n11 = Strates.strate11(s);
        ServerLevel n12 = Strates.strate12(s);
        for (Cuves.Cuve q : k.demies) {
            // trou ends up as the largest height drop between consecutive half-vats in list order.
            trou = Math.max(trou, yPrec - q.y());
            yPrec = q.y();
            // Half-vats at y >= 292 sit in the band that mirrors the floor of S11. They are looked
            // up in the S11 level, shifted down by 356, so y = 300 is read at y = -56 in S11.
            boolean haut = q.y() >= 292;                     // au-dessus de la bande
            ServerLevel nv = haut ? n11 : n12;
            int yy = haut ? q.y() - 356 : q.y();
            boolean pose = false;
            // Looks for a polished block inside the vat's radius in the 11x11 square around its
            // centre and stops at the first hit. If the level is null, pose stays false and the
            // vat is not counted in vus.
            for (int dx = -5; dx <= 5 && !pose && nv != null; dx++) {
                for (int dz = -5; dz <= 5 && !pose; dz++) {
                    int x = Mth.floor(q.x()) + dx, z = Mth.floor(q.z()) + dz;
                    if (Math.hypot(x + 0.5 - q.x(), z + 0.5 - q.z()) < q.r()
                        && nv.getBlockState(new net.minecraft.core.BlockPos(x, yy, z)).is(Strate12.POLIE.get()))
                        pose = true;
                }
            }
            vus += pose ? 1 : 0;
            // le nuage
            if (haut && nv != null) for (int dx = -7; dx <= 7; dx++) for (int dz = -7; dz <= 7; dz++) {
                int x = Mth.floor(q.x()) + dx, z = Mth.floor(q.z()) + dz;
                double dpn = Math.hypot(x + 0.5 - t.t11.yanatara.bx, z + 0.5 - t.t11.yanatara.bz);
                // seulement hors du centre du vide et près de la cuve courante
                if (dpn >= 10.0 || Math.hypot(x + 0.5 - q.x(), z + 0.5 - q.z()) >= q.r() + 2) continue;
                for (int yw = yy - 1; yw <= yy + 4; yw++) {
                    // Restricts the probe to y = -62..-43 in S11, the only span where the cloud is
                    // tested.
                    if (yw > -43 || yw <= -63) continue;
                    nuageTest++;
                    poches += nv.getBlockState(new net.minecraft.core.BlockPos(x, yw, z)).isAir() ? 1 : 0;
                }
            }
            // puis la paroi du vide
            for (int dx = -7; dx <= 7 && nv != null; dx++) for (int dz = -7; dz <= 7; dz++) {
                int x = Mth.floor(q.x()) + dx, z = Mth.floor(q.z()) + dz;
                // The wall scan covers the vat's footprint widened by one block.
                if (Math.hypot(x + 0.5 - q.x(), z + 0.5 - q.z()) >= q.r() + 1) continue;
                double dp = Math.hypot(x + 0.5 - t.t11.yanatara.bx, z + 0.5 - t.t11.yanatara.bz);
                double ap = Math.atan2(z + 0.5 - t.t11.yanatara.bz, x + 0.5 - t.t11.yanatara.bx);
                for (int h = 1; h <= 3; h++) {
                    int ys = q.y() + h, yw = yy + h;
                    // In S11, heights above the S11 ground are not checked.
                    if (haut && yw > sol11) continue;     // au-dessus du sol de S11
                    // A column counts as a wall cell only when k.ouvert reports closed at dp - 0.5
                    // and open at dp - 1.5, meaning the first closed cell just outside the open
                    // void in the radial direction.
                    if (k.ouvert(dp - 0.5, ap, ys) || !k.ouvert(dp - 1.5, ap, ys)) continue;
                    paroiTest++;
                    if (nv.getBlockState(new net.minecraft.core.BlockPos(x, yw, z)).isAir()) {
                        niches++;
                        nichesHaut += haut ? 1 : 0;
                        // The example text stops growing once it reaches 120 characters, although
                        // the last appended entry may run past that limit.
                        if (exNiche.length() < 120)
                            exNiche += " (" + (haut ? "S11 " : "S12 ") + x + " " + yw + " " + z
                                + " h" + h + " dp" + Math.round(dp * 10) / 10.0 + ")";
                    }
                }
            }
        }
        // nuageTest > 0 and paroiTest > 0 make sure a check with nothing sampled cannot pass as
        // zero faults.
        CommandesAtelier.verif(poches == 0 && nuageTest > 0,
            "S12 t249 : aucune poche d'air dans le nuage autour des demi-cuves " + "(" + poches + " / " + nuageTest + ")");
        CommandesAtelier.verif(niches == 0 && paroiTest > 0,
            "S12 t248 : aucune niche d'air dans la paroi autour des demi-cuves "
            + "(" + niches + " / " + paroiTest + " blocs de paroi, dont S11/bande " + nichesHaut + ")" + exNiche);

        // ---- t247 : demi-cuves posées depuis le bord de la bouche jusqu'au palier ----
        CommandesAtelier.verif(k.demies.get(0).y() >= sol11 + 356 - 3
            && trou <= 3 && vus == k.demies.size(),
            "S12 t247 : demi-cuves du bord de la bouche (S11 sol " + sol11 + ", 1re y "
            + (k.demies.get(0).y() - 356) + " S11) au palier, saut max " + trou + ", posees " + vus + "/" + k.demies.size());

        // ---- la zone d'arrivée est sèche ----
        Cuves.Cuve l = k.arrivee;
        int sec = 0, tot = 0;
        for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
            tot++;
            BlockState[] cc = k.colonne(bx + dx, bz + dz);
            BlockState p = at(cc, 232), h = at(cc, 233);
            // A column is dry when the block at 232 is solid or cloud and the block at 233 is air.
            // All 25 columns of the 5x5 square must pass.
            sec += (p.isSolid() || p.is(FentetiaHole.NUAGE.get())) && h.isAir() ? 1 : 0;
        }
        CommandesAtelier.verif(sec == tot, "S12 : arrivee sur la levre seche (" + sec + "/" + tot + ")");

        // ---- l'axe tombe sur la lèvre de la cuve d'arrivée, pas au centre ----
        double dl = Math.hypot(k.bx - l.x(), k.bz - l.z());
        // The axis must hit the vat's rim, not its inside. For example, r = 20 and w = 6 require
        // 15 < dl < 19.
        CommandesAtelier.verif(dl > l.r() - l.w() + 1 && dl < l.r() - 1,
            "S12 : l'axe tombe sur la levre de la cuve d'arrivee (r " + String.format("%.0f", l.r()) + ")");

        // ---- la chaîne de demi-cuves descend jusqu'à la lèvre d'arrivée ----
        String mauvais = "";
        int nd = k.demies.size();
        for (int i = 1; i < nd; i++) {
            Cuves.Cuve a = k.demies.get(i - 1), b = k.demies.get(i);
            // g is the horizontal gap between the rims of two consecutive half-vats. The next vat
            // must be 1 to 3 blocks lower, with 0.5 < g < 3.
            double g = Math.hypot(b.x() - a.x(), b.z() - a.z()) - a.r() - b.r();
            if (b.y() >= a.y() || b.y() < a.y() - 3 || g >= 3 || g <= 0.5) {
                // Only the first pair that breaks the rule is recorded in the message.
                if (mauvais.isEmpty()) mauvais = " #" + i + " dy " + (a.y() - b.y()) + " ecart " + String.format("%.1f", g);
            }
        }
        Cuves.Cuve d0 = k.demies.get(0), dn = k.demies.get(nd - 1);
        double gl = Math.hypot(dn.x() - l.x(), dn.z() - l.z()) - dn.r() - l.r();
        CommandesAtelier.verif(nd >= 15 && d0.y() >= 288, "S12 : demi-cuves des le nuage (" + nd + ", la 1re a y " + d0.y() + ")");
        CommandesAtelier.verif(mauvais.isEmpty(), "S12 : demi-cuves sautables (2-3 blocs, ecart < 3)" + mauvais);
        // The last half-vat must lie 2 or 3 blocks above the arrival lip at y = 232 and within 3
        // blocks of its rim.
        CommandesAtelier.verif(gl < 3 && dn.y() - 232 <= 3 && dn.y() - 232 >= 2,
            "S12 : la chaine finit sur la levre d'arrivee (ecart " + String.format("%.1f", gl) + ")");
        int axe = 0;
        for (Cuves.Cuve q : k.demies) {
            double di = Math.hypot(q.x() - k.bx, q.z() - k.bz) - q.r();
            // Math.min makes the -1 stick: axe becomes -1 as soon as any rim comes within 5.5 of
            // the fall axis.
            axe = Math.min(axe, di < 5.5 ? -1 : 0);
        }
        CommandesAtelier.verif(axe == 0, "S12 : les demi-cuves laissent l'axe de chute libre");

        // ---- cuves géantes : nombre, tailles, acide, hauteurs et cascades ----
        int n = 0, acides = 0, cascades = 0, grandes = 0;
        // Sentinel values. The first giant vat replaces both.
        int ymin = 999, ymax = -999;
        double rmax = 0;
        for (Cuves.Cuve q : k.cuves) {
            // Only vats of genre 0 count as giant vats here.
            if (q.genre() != 0) continue;
            n++;
            ymin = Math.min(ymin, q.y());
            ymax = Math.max(ymax, q.y());
            rmax = Math.max(rmax, q.r());
            grandes += q.r() >= 15 ? 1 : 0;
            BlockState[] cq = k.colonne(Mth.floor(q.x()), Mth.floor(q.z()));
            // Acid is checked one block below the vat's y, in its centre column.
            acides += at(cq, q.y() - 1).is(Acide.BLOC.get()) ? 1 : 0;
        }
        for (Cuves.Cuve q : k.cuves) {
            if (q.becs().length == 0) continue;
            // Only the first spout of each vat is tested. It counts as a cascade when it falls
            // inside the inner radius r - w of some lower vat, and break makes each vat count at
            // most once.
            double sx = q.bx(0), sz = q.bz(0);
            for (Cuves.Cuve o : k.cuves) if (o != q && o.y() < q.y()
                    && Math.hypot(sx - o.x(), sz - o.z()) < o.r() - o.w()) { cascades++; break; }
        }
        CommandesAtelier.verif(n >= 400, "S12 t249 : quatre fois plus de cuves geantes (" + n + ")");
        CommandesAtelier.verif(grandes >= 100 && rmax >= 25,
            "S12 : cuves enormes (" + grandes + " de 30+ de large, max " + String.format("%.0f", rmax * 2) + ")");
        // Integer division, so n = 405 requires at least 364 acid-filled vats.
        CommandesAtelier.verif(acides >= n * 9 / 10, "S12 : cuves pleines d'acide (" + acides + "/" + n + ")");
        CommandesAtelier.verif(ymax - ymin >= 80, "S12 : cuves a toutes les hauteurs (" + ymin + ".." + ymax + ")");
        CommandesAtelier.verif(cascades >= 60, "S12 : cascades de cuve en cuve (" + cascades + ")");
        CommandesAtelier.verif(k.spirale.isEmpty(), "S12 t247 : plus de pilier en spirale (" + k.spirale.size() + ")");

        // ---- la bande hors de la chute reproduit le fond de S11 ----
        int ok = 0;
        for (int d = 0; d < 20; d++) {
            // Takes 20 samples along a diagonal outside the fall, with y cycling over 292..295.
            // Each is compared by identity with the S11 block 356 lower.
            int x = bx + 30 + d * 7, z = bz - 40 + d * 3, y = 292 + d % 4;
            ok += t.bloc(x, y, z) == t.t11.bloc(x, y - 356, z) ? 1 : 0;
        }
        CommandesAtelier.verif(ok == 20, "S12 : bande miroir = fond de S11 (" + ok + "/20)");
        CommandesAtelier.verif(Strate12.ROCHE.get() != null && Acide.BLOC.get() != null,
            "S12 : blocs enregistres");

        t250(k, n12);
    }

    /** t250/t251 : flaques et acide autour des impacts, puis réactions eau + acide et
     *  roche friable, sur des blocs posés pour l'occasion dans le monde S12. */
    private static void t250(Cuves k, ServerLevel n12) {
        // ---- flaques, ruisseaux et acide autour des impacts ----
        int flaques = 0, ruisseaux = 0;
        // Every flaque is counted as either a stream point or a puddle, never as both.
        for (Cuves.Flaque f : k.flaques) if (f.ruisseau()) ruisseaux++; else flaques++;
        int acideSol = 0, friables = 0, poches = 0, vus = 0;
        // Scans 13x13 columns around each impact. Columns shared by nearby impacts are counted
        // once per impact.
        for (int[] im : k.impacts) for (int dx = -6; dx <= 6; dx++) for (int dz = -6; dz <= 6; dz++) {
            int x = im[0] + dx, z = im[1] + dz;
            Cuves.Col c = k.col(x, z);
            BlockState[] cc = k.colonne(x, z);
            // Skips columns whose ground is below y = -60, so sol - 1 and sol - 2 stay inside the
            // bottom of the world.
            if (c.sol - 2 < -62) continue;
            vus++;
            BlockState s0 = at(cc, c.sol);
            acideSol += s0.is(Acide.BLOC.get()) ? 1 : 0;
            if (s0.is(Strate12.FRIABLE.get())) {
                friables++;
                poches += at(cc, c.sol - 1).is(Acide.BLOC.get()) ? 1 : 0;
            }
        }
        CommandesAtelier.verif(k.impacts.size() >= 10 && flaques >= k.impacts.size() && ruisseaux >= 30,
            "S12 t250 : flaques sous les cascades qui debordent (" + k.impacts.size() + " impacts, "
            + flaques + " flaques, " + ruisseaux + " points de ruisseau ; becs "
            + Arrays.toString(k.diag) + ")");
        CommandesAtelier.verif(acideSol >= k.impacts.size() * 10 && friables >= k.impacts.size() * 10 && poches > 0,
            "S12 t250 : acide au sol " + acideSol + ", roche friable " + friables
            + ", poches d'acide " + poches + " (" + vus + " colonnes)");

        if (n12 == null) { CommandesAtelier.verif(false, "S12 t250 : monde S12 charge"); return; }

        // ---- réactions dans un petit godet, à côté de l'arrivée ----
        int x0 = Mth.floor(k.bx) + 3, z0 = Mth.floor(k.bz) + 3, y0 = 262;
        // Loads the chunks that hold a and its eastern neighbour b before blocks are set there.
        n12.getChunk(x0 >> 4, z0 >> 4);
        n12.getChunk((x0 + 1) >> 4, z0 >> 4);
        BlockPos a = new BlockPos(x0, y0, z0), b = a.east(), m = a.west(), f = a.north(2);
        BlockState air = Blocks.AIR.defaultBlockState();
        // Clears the positions first, so the reaction starts from air. The western position is
        // then turned back into stone, to check that the terrain survives the blast.
        for (BlockPos p : new BlockPos[]{a, b, m, f, a.above(), b.above()})
            n12.setBlock(p, air, Block.UPDATE_ALL);
        n12.setBlock(m, Strate12.ROCHE.get().defaultBlockState(), Block.UPDATE_ALL);

        // Reaction counters are static totals, so the checks compare them with the snapshot taken
        // here.
        int e0 = Reaction.explosions, s0x = Reaction.etouffees;
        n12.setBlock(a, Acide.BLOC.get().defaultBlockState(), Block.UPDATE_ALL);
        n12.setBlock(b, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        boolean vides = n12.getFluidState(a).isEmpty() && n12.getFluidState(b).isEmpty();
        // Exactly one explosion must result from placing water next to the acid.
        boolean boum = Reaction.explosions == e0 + 1;
        int nuages = n12.getEntitiesOfClass(AreaEffectCloud.class, new AABB(a).inflate(4)).size();
        boolean roche = n12.getBlockState(m).is(Strate12.ROCHE.get());
        CommandesAtelier.verif(vides && boum && nuages >= 1 && roche,
            "S12 t250 : eau + acide -> fluides vides " + vides + ", explosion " + boum
            + ", nuage toxique " + nuages + ", terrain intact " + roche);

        // une deuxième réaction au même endroit : les fluides disparaissent, mais elle est étouffée
        n12.setBlock(a, Acide.BLOC.get().defaultBlockState(), Block.UPDATE_ALL);
        n12.setBlock(b, Blocks.WATER.defaultBlockState(), Block.UPDATE_ALL);
        boolean vides2 = n12.getFluidState(a).isEmpty() && n12.getFluidState(b).isEmpty();
        CommandesAtelier.verif(vides2 && Reaction.explosions == e0 + 1 && Reaction.etouffees == s0x + 1,
            "S12 t250 : reaction limitee par zone (vides " + vides2
            + ", explosions " + (Reaction.explosions - e0) + ", etouffees " + (Reaction.etouffees - s0x) + ")");

        // ---- t251 : une chute d'eau sur une source d'acide d'un seul bloc ----
        int cx = x0 + 9, cz = z0 + 9, cy = y0;
        n12.getChunk(cx >> 4, cz >> 4);
        // Clears the column with client updates only, so neighbouring blocks do not react while
        // the setup is built.
        for (int y = cy - 1; y <= cy + 11; y++) n12.setBlock(new BlockPos(cx, y, cz), air, Block.UPDATE_CLIENTS);
        n12.setBlock(new BlockPos(cx, cy - 1, cz), Strate12.ROCHE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        n12.setBlock(new BlockPos(cx, cy, cz), Acide.BLOC.get().defaultBlockState(), Block.UPDATE_CLIENTS);
        n12.setBlock(new BlockPos(cx, cy + 10, cz), Blocks.WATER.defaultBlockState(), Block.UPDATE_CLIENTS);
        // la colonne d'eau qui tombe, posée sans prévenir les voisins
        var chute = Fluids.FLOWING_WATER
            .getFlowing(8, true).createLegacyBlock();
        for (int y = cy + 9; y >= cy + 2; y--) n12.setBlock(new BlockPos(cx, y, cz), chute, Block.UPDATE_CLIENTS);
        int e1 = Reaction.explosions, a1 = Reaction.assechees;
        // This is the only placement in the fall that notifies neighbours, so it alone should
        // trigger the reaction with the acid below.
        n12.setBlock(new BlockPos(cx, cy + 1, cz), chute, Block.UPDATE_ALL); // le filet tombe
        int eau = 0;
        // Counts water left in the column from cy to cy + 11. The expected value is 0, meaning the
        // source has dried up.
        for (int y = cy; y <= cy + 11; y++)
            eau += n12.getFluidState(new BlockPos(cx, y, cz)).is(FluidTags.WATER) ? 1 : 0;
        int e2 = Reaction.explosions;
        // reposer l'acide ne doit plus rien faire exploser
        n12.setBlock(new BlockPos(cx, cy, cz), Acide.BLOC.get().defaultBlockState(), Block.UPDATE_ALL);
        int e3 = Reaction.explosions;
        CommandesAtelier.verif(e2 == e1 + 1 && eau == 0 && Reaction.assechees == a1 + 1 && e3 == e2,
            "S12 t251 : chute d'eau sur l'acide -> 1 explosion (" + (e2 - e1) + "), source assechee ("
            + (Reaction.assechees - a1) + "), eau restante " + eau + ", explosions ensuite "
            + (e3 - e2) + " [" + Reaction.trace + "]");
        for (int y = cy - 1; y <= cy + 11; y++) n12.setBlock(new BlockPos(cx, y, cz), air, Block.UPDATE_CLIENTS);

        // ---- la roche friable se fissure et son effondrement est programmé ----
        n12.setBlock(f, Strate12.FRIABLE.get().defaultBlockState(), Block.UPDATE_ALL);
        // Calls the crack logic directly, then checks both the FISSUREE property and a scheduled
        // tick for the friable block.
        RocheFriable.fissurer(n12, f, n12.getBlockState(f));
        boolean craque = n12.getBlockState(f).getValue(RocheFriable.FISSUREE)
            && n12.getBlockTicks().hasScheduledTick(f, Strate12.FRIABLE.get());
        CommandesAtelier.verif(craque,
            "S12 t250 : roche friable fissuree, effondrement programme (24 tics)");

        // nettoyage
        for (BlockPos p : new BlockPos[]{a, b, m, f}) n12.setBlock(p, air, Block.UPDATE_ALL);
        // Removes toxic clouds within 6 blocks of the test spot, a wider box than the 4 used for
        // counting.
        n12.getEntitiesOfClass(AreaEffectCloud.class, new AABB(a).inflate(6)).forEach(Entity::discard);
    }

}
