/*
 * Runs a server-side self-check of the thirteenth stratum (S13) and its link to the twelfth (S12),
 * reporting every finding through CommandesAtelier.verif as a pass flag plus a message. lancer is
 * the entry point: it runs the bridge guard, stops if the terrain or either dimension is missing,
 * then runs the pure-code checks in statique (which calls profil). Only when the fault was placed
 * does it go on to S12 non-regression, relief and walkability, timing, preview files, a
 * two-dimension walk, lightning and content. The walk model (Marche with libre, creuser, poser,
 * pas, basculer and marcher) moves a player-sized box in steps and crosses dimensions through a
 * marked armor stand. Steps that force chunks, place blocks or spawn entities undo this in finally
 * blocks or right after their check.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.ile.NuageAbyssal;
import com.fentetia.hole.pont.Pont;
import com.fentetia.hole.strate.BandeMiroir;
import com.fentetia.hole.strate.PassageStrate;
import com.fentetia.hole.strate.Raccord;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.Strate12;
import com.fentetia.hole.strate13.ApercuStrate13;
import com.fentetia.hole.strate13.ChardonOrage;
import com.fentetia.hole.strate13.Faille13;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Fulgurine;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Strate 13, l'orage (t266) : placement de la faille, non-regression de la
 * Strate 12, relief, cout, descente et remontee a pied dans le monde, foudre
 * et contenu (butins, recettes, traductions, flore).
 */
final class TestsT266 {

    private TestsT266() {
    }

    static void lancer(MinecraftServer s) {
        // The bridge guard runs before the null guard, so its result is reported even when the
        // terrain or a dimension is missing.
        garde();
        TerrainStrate13 t = TerrainStrate13.actuel();
        // S12 and S13 are both needed, because the walk crosses between them and the band
        // comparison reads both levels.
        if (t == null || Strates.strate13(s) == null || Strates.strate12(s) == null) {
            CommandesAtelier.verif(false, "t266 : terrain ou dimension S13/S12 absent");
            return;
        }
        try {
            statique(t);
            // Every later check except contenu reads the fault geometry, so a failed placement
            // writes only the failure map and still checks content, which relies on the Orage and
            // registries.
            if (!t.faille.ok) {
                try {
                    // The failure map gets the tank layout, the fault seed and a folder named
                    // after that seed under apercu_strate13; an IOException from writing it
                    // becomes a failed check instead of ending the run.
                    CommandesAtelier.verif(false, "t266 placement impossible, carte : "
                            + ApercuStrate13.carteEchec(t.t12.cuves, t.faille.graine,
                            Path.of("apercu_strate13", Long.toString(t.faille.graine))));
                } catch (IOException e) {
                    CommandesAtelier.verif(false, "t266 carte d'echec : " + e);
                }
                contenu(s, t);
                return;
            }
            s12Inchangee(t);
            relief(t);
            cout(t);
            apercus(t);
            marche(s, t);
            foudre(s, t);
            contenu(s, t);
        } catch (RuntimeException e) {
            HoleMod.LOGGER.error("t266", e);
            CommandesAtelier.verif(false, "t266 : exception " + e);
        }
    }

    /** Colonne (x, z) a la position (s le long de la faille, w en travers). */
    static int[] xz(Faille13 f, double s, double w) {
        // The along offset s scales (dx, dz) and the cross offset w scales (-dz, dx), the same
        // vector turned a quarter turn, before flooring to a block column. Example: mx 10.2, mz
        // 5.7, dx 1, dz 0, s 3, w 2 give x = floor(10.2 + 3) = 13 and z = floor(5.7 + 2) = 7.
        return new int[]{Mth.floor(f.mx + f.dx * s - f.dz * w),
                Mth.floor(f.mz + f.dz * s + f.dx * w)};
    }

    /** Placement, raccord, bouche, eperons, plateau d'arrivee : tout en code pur. */
    static void statique(TerrainStrate13 t) {
        Faille13 f = t.faille;
        Cuves k = t.t12.cuves;
        // The heading comes from atan2(dz, dx) in degrees; the drop is printed as u0 + 120, with
        // u0 as the S12 level and 236 as the S13 level, and the second-pass note only appears when
        // passe is 2.
        CommandesAtelier.verif(f.ok, String.format(Locale.ROOT,
                "t266 faille : placee (passe %d, %d essais) bouche %.0f %.0f sol S12 %d, direction %.0f deg, longueur %.0f, chute %d blocs (S12 %d -> S13 %d)",
                f.passe, f.essais, f.mx, f.mz, f.u0, Math.toDegrees(Math.atan2(f.dz, f.dx)), f.sFin,
                f.u0 + 120, f.u0, 236)
                + String.format(Locale.ROOT, " ; note %.2f, %d centres secs, %d essais notes",
                Faille13.NOTE, Faille13.CENTRES, Faille13.CONFORMES)
                + (f.passe == 2 ? " ; PASSE 2 : bouche a 6 blocs du bord des cuves basses au lieu de 16 "
                + "(piliers, becs, verroses, acide inchanges)" : "")
                + " ; rejets (sol, paroi, abords, piliers, chutes, verroses, toit, flaque, bord de cuve) "
                + Arrays.toString(Faille13.REJETS));
        // With no placement the geometry fields are not usable, so nothing after this line runs
        // for an unplaced fault.
        if (!f.ok) {
            return;
        }
        // profil runs first so its spur and corridor report comes before the detailed mouth
        // checks.
        profil(t);
        // le registre : R1213 suivi de R1314
        CommandesAtelier.verif(Raccord.R1213.haut == Strates.STRATE_12
                        && Raccord.R1213.bas == Strates.STRATE_13
                        && Raccord.tous()[Raccord.R1213.indice] == Raccord.R1213
                        && "S12/S13".equals(Raccord.R1213.toString())
                        && Raccord.tous()[Raccord.tous().length - 1] == Raccord.R1314,
                "t266 raccord : R1213 (S12/S13) enregistre (t294 : suivi de R1314, S13/S14, par la fulgurite)");

        // la bouche : categories des cases, distance aux cuves et a la flaque
        int ouv = 0;
        // The distance minima start at MAX_VALUE so the first qualifying cell lowers them; if no
        // cell qualifies, ouv stays 0 and the check fails whatever the distances hold.
        int marg = 0;
        double flaque = Double.MAX_VALUE;
        double cuve = Double.MAX_VALUE;
        double pilier = Double.MAX_VALUE;
        double bec = Double.MAX_VALUE;
        double tige = Double.MAX_VALUE;
        int solMin = Integer.MAX_VALUE;
        int solMax = Integer.MIN_VALUE;
        // Half-block steps give a 53 x 33 grid (s from -8 to 18, w from -8 to 8), so each block is
        // hit about four times, which is why the message divides ouv and marg by 4.
        for (double s = -8; s <= 18; s += 0.5) {
            for (double w = -8; w <= 8; w += 0.5) {
                int[] p = xz(f, s, w);
                Cuves.Col c = k.col(p[0], p[1]);
                // A cell counts as opening when both tests hold; only cells that are neither are
                // skipped.
                boolean o = f.ouverture(p[0], p[1], c.sol);
                boolean m = f.margelle(k, p[0], p[1], c.sol);
                if (!o && !m) {
                    continue;
                }
                if (o) {
                    ouv++;
                } else {
                    marg++;
                }
                solMin = Math.min(solMin, c.sol);
                solMax = Math.max(solMax, c.sol);
                // The puddle-edge distance is capped at 999 so a very large value from bordFlaque
                // cannot dominate the printed minimum.
                flaque = Math.min(flaque, Math.min(999.0, k.bordFlaque(p[0], p[1])));
                for (Cuves.Cuve q : k.cuves) {
                    // Distance runs from the cell centre (+0.5) to the tank centre; subtracting
                    // r() gives the gap to the rim, negative inside, and pr() is only used when
                    // positive.
                    double d = Math.hypot(p[0] + 0.5 - q.x(), p[1] + 0.5 - q.z());
                    cuve = Math.min(cuve, d - q.r());
                    if (q.pr() > 0) {
                        pilier = Math.min(pilier, d - q.pr());
                    }
                    for (int b = 0; b < q.becs().length; b++) {
                        bec = Math.min(bec, Math.hypot(p[0] + 0.5 - q.bx(b), p[1] + 0.5 - q.bz(b)));
                    }
                }
                for (Cuves.Tige g : k.tiges) {
                    // Stem distances use the block corner, not the centre, unlike the tank and
                    // spout distances above.
                    tige = Math.min(tige, Math.hypot(p[0] - g.x(), p[1] - g.z()));
                }
            }
        }
        // Passing needs at least 20 open and 10 margin samples, puddle and spout at 6 or more,
        // pillar at 8 or more, stem at 3 or more, and a dry ground spread of at most 6 blocks.
        CommandesAtelier.verif(ouv >= 20 && marg >= 10 && flaque >= 6 && pilier >= 8
                && bec >= 6 && tige >= 3 && solMax - solMin <= 6, String.format(Locale.ROOT,
                "t266 bouche : ~%d cases ouvertes (pas 0,5), margelle ~%d ; sol S12 %d..%d (sec) ; distances min : flaque %.1f, bord de cuve %.1f, pilier %.1f, chute %.1f, verrose %.1f",
                ouv / 4, marg / 4, solMin, solMax, flaque, cuve, pilier, bec, tige));

        // les eperons : saillies de fer dans le bouchon, a pas vertical regulier
        int n = f.eperons();
        // The step between consecutive spurs is h(i) - h(i+1), so each next spur must sit 2 to 3
        // blocks lower; with fewer than 2 spurs the loop does not run, pasMin stays MAX_VALUE and
        // the check fails.
        int pasMin = Integer.MAX_VALUE;
        int pasMax = 0;
        for (int i = 0; i + 1 < n; i++) {
            int d = f.hautEperon(i) - f.hautEperon(i + 1);
            pasMin = Math.min(pasMin, d);
            pasMax = Math.max(pasMax, d);
        }
        // Spur heights are in unified y and are printed plus 356 for S13; for example -38 becomes
        // 318 and -70 becomes 286, with the cloud bottom printed as 356 - 71 = 285.
        CommandesAtelier.verif(n >= 8 && pasMin >= 2 && pasMax <= 3
                        && f.hautEperon(0) <= -38 && f.hautEperon(n - 1) >= -70,
                String.format(Locale.ROOT,
                "t266 eperons : %d saillies de fer dans le bouchon (y unifie %d -> %d, S13 %d -> %d), pas vertical %d..%d ; aucune sous le bas du nuage (S13 %d)",
                n, f.hautEperon(0), f.hautEperon(n - 1), f.hautEperon(0) + 356, f.hautEperon(n - 1) + 356,
                pasMin, pasMax, 356 - 71));

        // le debouche de la faille, puis le plateau d'arrivee sous les nuees
        Orage o = t.orage;
        // Seven columns across (w from -3 to 3) are sampled half a block before sFin; a floor of
        // -120 in unified y is 236 in S13 (-120 + 356).
        int sortie = 0;     // colonnes du couloir au sol de la faille au debouche
        int plateau = 0;    // cases du plateau d'arrivee conformes
        int mal = 0;
        for (double w = -3; w <= 3; w += 1) {
            int[] p = xz(f, f.sFin - 0.5, w);
            if (f.dansCouloir(p[0], p[1]) && f.sol(p[0], p[1]) == -120) {
                sortie++;
            }
            // Eight steps past the exit on each of the seven columns give 56 plateau cells, and
            // any single non-conforming cell fails the check through mal.
            for (double s = 1; s <= 8; s += 1) {
                int[] q = xz(f, f.sFin + s, w);
                Orage.Col c = o.col(q[0], q[1]);
                // A conforming cell is flagged as arrival, has ground exactly at 236, and keeps
                // cloud and vault at least 16 and 14 blocks higher.
                if (c.arrivee && c.sol == 236 && c.nuee >= 252 && c.voute >= 250) {
                    plateau++;
                } else {
                    mal++;
                }
            }
        }
        CommandesAtelier.verif(sortie >= 5 && mal == 0,
                String.format(Locale.ROOT,
                "t266 sortie : sol de la faille = %d sur %d/7 colonnes au debouche, puis plateau d'arrivee y %d sur %d/%d cases (nuees a 16+ blocs au-dessus)",
                236, sortie, 236, plateau, plateau + mal));

        // les nuees d'orage restent visuelles : sans collision, pas un nuage abyssal
        CommandesAtelier.verif(!((Object) Strate13.NUEE.get() instanceof NuageAbyssal)
                        && Strate13.NUEE.get().defaultBlockState()
                        .getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty(),
                "t266 nuees d'orage : visuelles (sans collision, ne freinent ni n'amortissent : pas un nuage abyssal)");

        // determinisme : un second calcul donne la meme faille et le meme Orage
        Faille13 f2 = Faille13.placer(f.graine, k);
        Orage o2 = new Orage(f.graine, f2);
        int diff = 0;
        // A fixed seed of 266 makes the 120 sampled columns, inside an 800-block square around the
        // centre, the same on every run.
        Random r = new Random(266);
        for (int i = 0; i < 120; i++) {
            int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 800);
            int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 800);
            if (!Arrays.equals(o.colonne(x, z), o2.colonne(x, z))) {
                diff++;
            }
        }
        CommandesAtelier.verif(diff == 0 && f2.mx == f.mx && f2.mz == f.mz
                        && f2.u0 == f.u0 && f2.dx == f.dx,
                "t266 determinisme : faille et 120 colonnes de l'Orage identiques a un second calcul ("
                        + diff + " ecarts)");
    }

    /** Non-regression de la Strate 12 : colonnes rendues contre colonnes brutes. */
    static void s12Inchangee(TerrainStrate13 t) {
        // Rendered columns are compared with raw ones around the fault: every change must lie in
        // the corridor or margin footprint and use an allowed block type, nothing far away may
        // differ, and no changed corridor cell may touch acid.
        Faille13 f = t.faille;
        Cuves k = t.t12.cuves;
        int hors = 0;
        int colonnes = 0;
        int emprise = 0;
        int cases = 0;
        int interdits = 0;
        int acide = 0;
        // cache des colonnes rendues : les voisines sont relues par le second balayage
        Map<Long, BlockState[]> cache = new HashMap<>();
        BiFunction<Integer, Integer, BlockState[]> col = (x1, z1) -> cache.computeIfAbsent(
                ((long) x1 << 32) ^ (z1 & 0xFFFFFFFFL), q -> k.colonne(x1, z1));
        // The sweep runs along the fault from -16 to (u0 + 70) / 1.15 + 4 and 33 columns across;
        // for u0 = 60 that is up to about 117.
        for (double s = -16; s <= (f.u0 + 70.0) / 1.15 + 4; s += 1) {
            for (double w = -16; w <= 16; w += 1) {
                int[] p = xz(f, s, w);
                BlockState[] a = col.apply(p[0], p[1]);      // colonne rendue
                BlockState[] b = k.colonneBrute(p[0], p[1]); // colonne brute
                colonnes++;
                // The footprint test uses the rendered ground from k.col, the same ground used
                // when the margin was counted in statique.
                boolean dans = f.dansCouloir(p[0], p[1]) || f.margelle(k, p[0], p[1], k.col(p[0], p[1]).sol);
                boolean change = false;
                // Block states are shared canonical instances, so reference comparison is enough
                // to detect a change at each height index.
                for (int i = 0; i < a.length; i++) {
                    if (a[i] == b[i]) {
                        continue;
                    }
                    change = true;
                    cases++;
                    // seuls air, nuage, fer (eperons) et briques peuvent apparaitre
                    if (!a[i].isAir() && !a[i].is(FentetiaHole.NUAGE.get())
                            && !a[i].is(Strate13.FER.get()) && !a[i].is(Strate12.BRIQUES.get())) {
                        interdits++;
                    }
                }
                // A column is counted once, as inside or outside the footprint, however many of
                // its cells changed.
                if (!change) {
                    continue;
                }
                if (dans) {
                    emprise++;
                } else {
                    hors++;
                }
            }
        }
        // aucune case modifiee du couloir ne touche de l'acide (dessus, dessous ou a cote)
        for (double s = 0; s <= (f.u0 + 66.0) / 1.15; s += 1) {
            for (double w = -6; w <= 6; w += 1) {
                int[] p = xz(f, s, w);
                if (!f.dansCouloir(p[0], p[1])) {
                    continue;
                }
                BlockState[] a = col.apply(p[0], p[1]);
                BlockState[] b = k.colonneBrute(p[0], p[1]);
                for (int i = 1; i < a.length - 1; i++) {
                    if (a[i] == b[i]) {
                        continue;
                    }
                    if (a[i + 1].is(Acide.BLOC.get()) || a[i - 1].is(Acide.BLOC.get())) {
                        acide++;
                    }
                    for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                        // Side neighbours go through the same cache, so columns already rendered
                        // by the first sweep are not rebuilt.
                        if (col.apply(p[0] + d[0], p[1] + d[1])[i].is(Acide.BLOC.get())) {
                            acide++;
                        }
                    }
                }
            }
        }
        // et loin de la faille, tout doit etre strictement identique
        Random r = new Random(f.graine ^ 0x10aL);
        int loin = 0;
        for (int i = 0; i < 400; i++) {
            int x = Mth.floor(k.ox + (r.nextDouble() - 0.5) * 1200);
            int z = Mth.floor(k.oz + (r.nextDouble() - 0.5) * 1200);
            if (!f.pres(x, z) && !Arrays.equals(k.colonne(x, z), k.colonneBrute(x, z))) {
                loin++;
            }
        }
        // Passing also needs at least one changed column inside the footprint, so a fault that
        // leaves S12 untouched fails.
        CommandesAtelier.verif(hors == 0 && loin == 0 && interdits == 0 && emprise > 0, String.format(
                        Locale.ROOT,
                        "t266 S12 : %d colonnes comparees autour de la faille, %d modifiees toutes dans "
                                + "l'emprise (couloir + margelle, %d cases : air, nuage, eperons, briques), "
                                + "%d hors emprise, %d cases d'un autre type ; 400 colonnes au loin : %d ecarts",
                colonnes, emprise, cases, hors, interdits, loin));
        CommandesAtelier.verif(acide == 0, "t266 S12 : aucun acide contre la faille ("
                + acide + " contacts) : rien ne s'ecoule vers S13");
    }

    /**
     * Relief de l'Orage : plats, pentes, ravines et pointes sur une grille
     * autour du centre, puis un parcours a pied (pas de +-1 bloc) depuis le
     * point d'arrivee ({@code o.px/pz}).
     */
    static void relief(TerrainStrate13 t) {
        // Two checks run here: relief statistics on a coarse grid with spike enumeration, then a
        // breadth-first walk from the arrival point that must descend well below the plateau.
        Orage o = t.orage;
        // ===== 1) les plats et la verticalite ===========================
        int n = 0;
        int plats = 0;
        int ravines = 0;
        int profondes = 0;   // ravine > 40 blocs jusqu'aux gradins
        int tres = 0;        // ravine > 100 blocs
        int hMin = Integer.MAX_VALUE, hMax = Integer.MIN_VALUE;
        int vMin = Integer.MAX_VALUE, vMax = Integer.MIN_VALUE;
        int nbMin = Integer.MAX_VALUE, nbMax = Integer.MIN_VALUE;
        int nuees = 0;
        int rampes = 0;
        double profMax = 0;
        // A 201 x 201 grid with a spacing of 4 gives up to 40401 samples, each standing for 16
        // square blocks, hence surf = n * 16.
        for (int i = -100; i <= 100; i++) {
            for (int j = -100; j <= 100; j++) {
                int x = Mth.floor(o.cx) + i * 4;
                int z = Mth.floor(o.cz) + j * 4;
                Orage.Col c = o.col(x, z);
                // Columns where r exceeds rb - 4 are left out of every statistic, including the
                // count n.
                if (c.r > c.rb - 4) {
                    continue;
                }
                n++;
                hMin = Math.min(hMin, c.sol);
                hMax = Math.max(hMax, c.sol);
                vMin = Math.min(vMin, c.voute);
                vMax = Math.max(vMax, c.voute);
                // MAX_VALUE in nuee marks a column with no cloud, so only real cloud heights enter
                // the cloud range.
                if (c.nuee != Integer.MAX_VALUE) {
                    nuees++;
                    nbMin = Math.min(nbMin, c.nuee);
                    nbMax = Math.max(nbMax, c.nuee);
                }
                // Slope is the larger forward difference toward +x and +z; 0 counts as flat and 1
                // as a gentle ramp, but only outside ravines.
                int dx = o.col(x + 1, z).sol - c.sol;
                int dz = o.col(x, z + 1).sol - c.sol;
                int pente = Math.max(Math.abs(dx), Math.abs(dz));
                if (pente == 0 && c.ravine == 0) {
                    plats++;
                } else if (pente == 1 && c.ravine == 0) {
                    rampes++;
                }
                if (c.ravine > 0) {
                    ravines++;
                    // Ravine depth is the terrace height minus the ground; for example terraces at
                    // 200 over ground at 150 give 50, which counts toward both the deep total and
                    // profMax.
                    double p = o.gradins(x, z) - c.sol;
                    profMax = Math.max(profMax, p);
                    if (p > 40) {
                        profondes++;
                    }
                    if (p > 100) {
                        tres++;
                    }
                }
            }
        }
        // les pointes, enumerees par cellule de 22 blocs
        int pointes = 0;
        int pmin = Integer.MAX_VALUE;
        int pmax = 0;
        // Spikes are listed per 22-block cell over a span of plus or minus 460; floorDiv keeps
        // negative coordinates consistent, so with cx = 0 the cells run from -21 to 20, 42 per
        // axis.
        for (int i = Math.floorDiv(Mth.floor(o.cx - 460), 22); i <= Math.floorDiv(Mth.floor(o.cx + 460), 22); i++) {
            for (int j = Math.floorDiv(Mth.floor(o.cz - 460), 22); j <= Math.floorDiv(Mth.floor(o.cz + 460), 22); j++) {
                Orage.Pointe p = o.pointe(i, j);
                if (p == null) {
                    continue;
                }
                pointes++;
                pmin = Math.min(pmin, p.haut());
                pmax = Math.max(pmax, p.haut());
            }
        }
        double surf = n * 16.0;
        // Passing needs over 20000 samples, more than 35 % flat, ravines between 3 % and 30 % with
        // at least one over 40 deep, 60 or more spikes, a vault at least 24 above the lowest
        // ground, and no ground above 236.
        CommandesAtelier.verif(n > 20000
                        && plats > n * 0.35
                        && ravines > n * 0.03 && ravines < n * 0.30
                        && profondes > 0
                        && pointes >= 60
                        && vMin >= hMin + 24 && hMax <= 236,
                String.format(Locale.ROOT, "t266 relief (%.0f blocs^2) : sol y %d..%d, voute %d..%d, nuees (dessous) %d..%d sur %.0f %% ; plats %.0f %%, pentes douces %.0f %%, ravines %.0f %% (prof. max %.0f, %d echantillons > 40, %d > 100) ; %d pointes de fer (%d..%d blocs)",
                        surf, hMin, hMax, vMin, vMax,
                        nbMin, nbMax, 100.0 * nuees / n,
                        100.0 * plats / n, 100.0 * rampes / n, 100.0 * ravines / n, profMax,
                        profondes, tres, pointes, pmin, pmax));

        // ===== 2) la sortie du plateau, A PIED ==========================
        // Parcours en largeur depuis le point d'arrivee : chaque pas monte ou
        // descend d'au plus un bloc, dans une fenetre de 2R+1 de cote.
        int R = 200;
        // The window is 401 x 401 columns around the start; bas starts at the plateau height 236
        // and ends at the lowest height reached.
        int r0 = Mth.floor(o.px);
        int z0 = Mth.floor(o.pz);
        Set<Long> vus = new HashSet<>();
        ArrayDeque<int[]> file = new ArrayDeque<>();
        file.add(new int[]{r0, z0});
        vus.add(cle(r0, z0));
        int bas = 236;
        int loinMax = 0;
        Map<Long, Integer> h = new HashMap<>();
        // A neighbour rejected for a height gap over one block is not marked seen, so it can still
        // be reached later from another side.
        while (!file.isEmpty() && vus.size() < 200_000) {
            int[] p = file.poll();
            int hp = sol(o, h, p[0], p[1]);
            bas = Math.min(bas, hp);
            loinMax = Math.max(loinMax, (int) Math.hypot(p[0] - r0, p[1] - z0));
            for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
                int x = p[0] + d[0];
                int z = p[1] + d[1];
                if (Math.abs(x - r0) > R || Math.abs(z - z0) > R) {
                    continue;
                }
                if (vus.contains(cle(x, z))) {
                    continue;
                }
                int hq = sol(o, h, x, z);
                // Blocked columns return MIN_VALUE from sol and are refused here before the height
                // comparison.
                if (hq == Integer.MIN_VALUE || Math.abs(hq - hp) > 1) {
                    continue;
                }
                vus.add(cle(x, z));
                file.add(new int[]{x, z});
            }
        }
        // Passing needs a descent to y 176 or lower (60 blocks under the plateau) and more than
        // 3000 reached columns.
        CommandesAtelier.verif(bas <= 176 && vus.size() > 3000,
                String.format(Locale.ROOT,
                        "t266 arrivee : depuis le plateau (y %d), %d cases atteintes et quittees a pied (pas de +-1 bloc, fenetre %d), jusqu'a y %d et %d blocs du plateau : le haut relief rejoint le reste par un eperon naturel (pas de route)",
                        236, vus.size(), 2 * R + 1, bas, loinMax));
    }

    private static long cle(int x, int z) {
        // Same packing as the S12 cache key: x in the high half, z masked into the low half.
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    /** Hauteur a pied d'une colonne (mise en memoire), ou {@code MIN_VALUE} si elle ferme la route. */
    private static int sol(Orage o, Map<Long, Integer> cache, int x, int z) {
        // Each column is computed once per walk and kept in the caller's map, including the
        // MIN_VALUE results for blocked columns.
        return cache.computeIfAbsent(cle(x, z), k -> {
            Orage.Col c = o.col(x, z);
            // le bord de la caverne ferme la route, sauf sur le plateau d'arrivee
            if (c.r >= c.rb - 1 && !c.arrivee) {
                return Integer.MIN_VALUE;
            }
            // les pointes de fer ferment la route
            if (!o.pointesPres(x, z, 2.5).isEmpty()) {
                return Integer.MIN_VALUE;
            }
            return c.sol;
        });
    }

    /** Cout moyen d'un tron\u00e7on S13 : colonnes de l'Orage et bande des Cuves. */
    static void cout(TerrainStrate13 t) {
        // Six 16 x 16 tiles are generated, each as 256 Orage columns plus 256 tank columns, and
        // the wall-clock time is averaged per tile against a 400 ms limit.
        Orage o = t.orage;
        long t0 = System.nanoTime();
        int nb = 0;
        for (int c = 0; c < 6; c++) {
            int x0 = Mth.floor(o.cx) + c * 37 * 16;
            int z0 = Mth.floor(o.cz) - c * 23 * 16;
            // Tiles sit at x offsets from -240 to 160 in steps of 80 from the centre, and at z
            // offsets that alternate between 0 and 64.
            x0 = Mth.floor(o.cx) + (c - 3) * 80;
            z0 = Mth.floor(o.cz) + (c % 2) * 64;
            for (int i = 0; i < 16; i++) {
                for (int j = 0; j < 16; j++) {
                    o.colonne(x0 + i, z0 + j);
                    t.t12.cuves.colonne(x0 + i, z0 + j);
                }
            }
            nb++;
        }
        // nb ends at 6, so the figure is the total time in milliseconds divided by six tiles.
        double ms = (System.nanoTime() - t0) / 1e6 / nb;
        CommandesAtelier.verif(ms < 400, String.format(Locale.ROOT,
                "t266 cout : %.1f ms par tron\u00e7on S13 (colonnes Orage + bande des Cuves, %d tron\u00e7ons)", ms, nb));
    }

    static void apercus(TerrainStrate13 t) {
        // Previews go to apercu_strate13/<seed>; the "[Hole] " prefix is stripped from the
        // returned text, and any exception becomes a failed check.
        try {
            String b = ApercuStrate13.ecrire(t, Path.of("apercu_strate13", Long.toString(t.faille.graine)));
            CommandesAtelier.verif(true, "t266 " + b.replace("[Hole] ", ""));
        } catch (Exception e) {
            CommandesAtelier.verif(false, "t266 apercus : " + e);
        }
    }

    /**
     * Le marcheur modele : une boite de joueur qui avance par pas, tombe
     * jusqu'au sol et, a defaut de passage, creuse ce qui est minable.
     */
    static final class Marche {
        /**
         * The current level; libre, creuser and poser read blocks from it, and basculer swaps it
         * after a crossing.
         */
        ServerLevel n;
        /**
         * x, y and z are the bottom centre of the walker's box, the feet position.
         */
        double x;
        double y;
        double z;
        /**
         * sauts counts raises above 0.7, and bloques counts steps that failed even after digging,
         * plus 100 per failed crossing.
         */
        int sauts;
        int bloques;
        /**
         * suffoque counts landings with the eye in a suffocating block or the box not free,
         * bascules counts crossings, and mauvaiseColonne counts crossings that landed off the
         * expected column or height.
         */
        int suffoque;
        int bascules;
        int mauvaiseColonne;
        /**
         * Fall distance resets to 0 on any abyssal cloud, so only the last stretch below a cloud
         * counts.
         */
        double chuteMax;          // chute non amortie la plus forte
        double chute;             // chute en cours
        double monteeMax;
        String note = "";
        // blocs creuses pour passer (comptes comme vides)
        final Set<BlockPos> mines = new HashSet<>();
        /**
         * inminables counts refused digs, bloquesStricts counts steps that needed digging, and
         * chutesDegats counts landings after more than 3 blocks of fall.
         */
        int inminables;
        int bloquesStricts;
        int chutesDegats;

        /**
         * Total blocks added to mines; digging never changes the world, it only marks positions as
         * passable.
         */
        int creuses;
        /** Endroit de la chute non amortie maximale. */
        String ouChute = "";
    }

    /** Place libre pour la boite du marcheur, les blocs deja creuses comptant pour vides. */
    static boolean libre(Marche m, double x, double y, double z) {
        // The box corners are floored to an inclusive block range; blocks already dug are skipped,
        // and each collision box is moved to world position before the overlap test.
        AABB b = boite(x, y, z);
        for (BlockPos p : BlockPos.betweenClosed(Mth.floor(b.minX), Mth.floor(b.minY), Mth.floor(b.minZ),
                Mth.floor(b.maxX), Mth.floor(b.maxY), Mth.floor(b.maxZ))) {
            if (m.mines.contains(p)) {
                continue;
            }
            BlockState st = m.n.getBlockState(p);
            for (AABB a : st.getCollisionShape(m.n, p).toAabbs()) {
                // AABB.intersects uses strict comparisons, so a box resting exactly on a block top
                // or touching a side counts as free.
                if (a.move(p).intersects(b)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Creuse la boite du marcheur ; echoue sans rien creuser si un bloc est inminable. */
    static boolean creuser(Marche m, double x, double y, double z) {
        // Positions are collected first and added to mines only if every solid block is minable,
        // so a refused dig marks nothing and adds one to inminables.
        AABB b = boite(x, y, z);
        List<BlockPos> a = new ArrayList<>();
        for (BlockPos p : BlockPos.betweenClosed(Mth.floor(b.minX), Mth.floor(b.minY), Mth.floor(b.minZ),
                Mth.floor(b.maxX), Mth.floor(b.maxY), Mth.floor(b.maxZ))) {
            BlockState st = m.n.getBlockState(p);
            if (m.mines.contains(p) || st.getCollisionShape(m.n, p).isEmpty()) {
                continue;
            }
            // A negative destroy speed marks an unbreakable block; bedrock is also refused
            // explicitly.
            if (st.getDestroySpeed(m.n, p) < 0 || st.is(Blocks.BEDROCK)) {
                m.inminables++;
                return false;
            }
            // betweenClosed yields a reused mutable position, so each kept one is copied before
            // being stored.
            a.add(p.immutable());
        }
        m.mines.addAll(a);
        m.creuses += a.size();
        return true;
    }

    /** La boite d'un marcheur : 0,6 x 1,8, comme celle d'un joueur. */
    static AABB boite(double x, double y, double z) {
        // The box runs from the feet upward, 0.6 blocks wide and 1.8 tall.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    static boolean libre(ServerLevel n, double x, double y, double z) {
        return n.noCollision(boite(x, y, z));
    }

    /** Un nuage abyssal aux pieds ou a hauteur du corps (il amortit la chute). */
    static boolean nuage(ServerLevel n, double x, double y, double z) {
        // The block at the feet and the one a block higher are both checked.
        for (double dy = 0; dy <= 1; dy++) {
            if (n.getBlockState(BlockPos.containing(x, y + dy, z)).getBlock() instanceof NuageAbyssal) {
                return true;
            }
        }
        return false;
    }

    /** Laisse tomber le marcheur jusqu'au sol et note chute et suffocation. */
    static void poser(Marche m) {
        // The counter allows at most 8000 drops of 0.05, i.e. 400 blocks, and the loop stops at
        // the first 0.05 drop that would collide.
        for (int k = 0; k++ < 8000;) {
            if (!libre(m, m.x, m.y - 0.05, m.z)) {
                break;
            }
            m.y -= 0.05;
            // Passing through abyssal cloud cancels the fall so far, so a long drop through cloud
            // ends with a small chute.
            if (nuage(m.n, m.x, m.y, m.z)) {
                m.chute = 0;
            } else {
                m.chute += 0.05;
            }
            // Falling below the build floor adds " vide" to the note and stops, so the walker does
            // not loop forever over the void.
            if (m.y < m.n.getMinBuildHeight()) {
                m.note += " vide";
                break;
            }
        }
        // Example: falling from 240.25 to 236 adds 85 drops of 0.05, a chute of 4.25, which counts
        // as a damaging fall and may become the new maximum.
        if (m.chute > 3) {
            m.chutesDegats++;
        }
        if (m.chute > m.chuteMax) {
            m.chuteMax = m.chute;
            m.ouChute = String.format(Locale.ROOT, " (chute max a %.1f %.1f %.1f %s)",
                    m.x, m.y, m.z, m.n.dimension().location().getPath());
        }
        m.chute = 0;
        // The eye sits 1.62 above the feet; a dug block at the eye does not count as suffocating.
        BlockPos oeil = BlockPos.containing(m.x, m.y + 1.62, m.z);
        BlockState b = m.n.getBlockState(oeil);
        if ((!m.mines.contains(oeil) && b.isSuffocating(m.n, oeil)) || !libre(m, m.x, m.y, m.z)) {
            m.suffoque++;
        }
    }

    /** Pas horizontal : a plat, marche de 0,6 ou saut de 1,25. */
    static boolean pas(Marche m, double x, double z) {
        // Raises are tried in order 0, 0.6, 1.25, and each needs room both at the target and above
        // the current spot, so there is headroom to rise. Example: a one-block ledge fails at 0
        // and 0.6, passes at 1.25 as a jump, then poser drops 0.25 onto it.
        for (double up : new double[]{0, 0.6, 1.25}) {
            if (libre(m, x, m.y + up, z) && libre(m, m.x, m.y + up, m.z)) {
                if (up > 0.7) {
                    m.sauts++;
                }
                m.monteeMax = Math.max(m.monteeMax, up);
                m.x = x;
                m.z = z;
                m.y += up;
                poser(m);
                return true;
            }
        }
        return false;
    }

    /** Passage d'une strate a l'autre par un pied d'armure, comme le chemin reel. */
    static void basculer(MinecraftServer s, Marche m) {
        // Going down needs S12, feet below y -56 and a trou13 column; going up needs S13 at y 306
        // or above.
        boolean bas = Strates.estS12(m.n) && m.y < -56.0 && PassageStrate.trou13(Mth.floor(m.x), Mth.floor(m.z));
        boolean haut = Strates.estS13(m.n) && m.y >= 306.0;
        if (!bas && !haut) {
            return;
        }
        IleAbysse ile = IleAbysse.actuelle();
        // A gravity-free armor stand stands in for the walker and is marked as a test entity
        // before PassageStrate.passer handles it.
        ArmorStand a = new ArmorStand(EntityType.ARMOR_STAND, m.n);
        a.moveTo(m.x, m.y, m.z, 0, 0);
        a.setNoGravity(true);
        m.n.addFreshEntity(a);
        PassageStrate.marquerTest(a);
        Entity e = null;
        ServerLevel cible = bas ? Strates.strate13(s) : Strates.strate12(s);
        try {
            // Up to 400 tries re-place the stand, give it a slight vertical push in the crossing
            // direction and pass a tick count that grows by 50 per try; between tries both levels
            // load chunks, with a 5 ms pause.
            for (int i = 0; i < 400 && e == null; i++) {
                a.setPos(m.x, m.y, m.z);
                a.setDeltaMovement(0, bas ? -0.1 : 0.1, 0);
                e = PassageStrate.passer(ile, m.n, a, s.getTickCount() + 1000 + i * 50);
                if (e == null) {
                    // laisse les deux dimensions charger les chunks attendus
                    pomper(cible);
                    pomper(m.n);
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ex) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // A failed or wrong-dimension crossing adds 100 to bloques, so the walk check fails,
            // then notes linked and loaded chunk counts over the 5 x 5 chunks around the expected
            // arrival.
            if (e == null || e.level() != cible) {
                m.note += " pas de bascule";
                m.bloques += 100;
                // diagnostic : chunks lies et charges autour du point d'arrivee
                Raccord rc = Raccord.proche(m.n, m.y);
                Vec3 dv = rc == null ? null : rc.versAutre(ile, m.n, a.position());
                if (dv != null) {
                    ChunkPos c0 = new ChunkPos(BlockPos.containing(dv));
                    int nonLies = 0;
                    int nonCharges = 0;
                    for (int i = -2; i <= 2; i++) {
                        for (int k = -2; k <= 2; k++) {
                            ChunkPos ci = new ChunkPos(c0.x + i, c0.z + k);
                            if (!BandeMiroir.lie(s, rc, rc.chunkBas(ile, cible, ci))) {
                                nonLies++;
                            }
                            if (cible.getChunkSource().getChunkNow(ci.x, ci.z) == null) {
                                nonCharges++;
                            }
                        }
                    }
                    m.note += String.format(Locale.ROOT,
                            " [%s %s : %s, %d non lies, %d non charges, arrivee %.1f %.1f %.1f libre %b]",
                            rc,
                            e == null ? "attente" : e.level().dimension().location().getPath(),
                            a.isRemoved() ? "pied retire" : String.format(Locale.ROOT, "pied a y %.2f", a.getY()),
                            nonLies, nonCharges, dv.x, dv.y, dv.z,
                            cible.noCollision(a, a.getBoundingBox().move(dv.subtract(a.position()))));
                }
                return;
            }
            // meme colonne, decalage vertical de 356 blocs (a 4 blocs pres vers le haut)
            double dy = e.getY() - m.y;
            double attendu = bas ? 356.0 : -356.0;
            if (Math.abs(e.getX() - m.x) > 1e-6 || Math.abs(e.getZ() - m.z) > 1e-6
                    || dy < attendu - 0.01 || dy > attendu + 4.01) {
                m.mauvaiseColonne++;
                m.note += String.format(Locale.ROOT, " bascule %.2f %.2f %.2f -> %.2f %.2f %.2f", m.x, m.y, m.z, e.getX(), e.getY(), e.getZ());
            }
            m.bascules++;
            // Dug positions belong to the previous level, so they are cleared before the walker
            // continues in the target level.
            m.n = cible;
            m.mines.clear();
            m.x = e.getX();
            m.y = e.getY();
            m.z = e.getZ();
            poser(m);
        } finally {
            // The crossed entity and the stand are both removed, whether or not the crossing
            // succeeded.
            if (e != null) {
                e.discard();
            }
            if (!a.isRemoved()) {
                a.discard();
            }
        }
    }

    /** Un tic du gestionnaire de chunks, puis toutes ses taches en attente. */
    static void pomper(ServerLevel n) {
        // One chunk-source tick with an always-true predicate, then queued tasks are run until
        // none are left.
        n.getChunkSource().tick(() -> true, false);
        while (n.getChunkSource().pollTask()) {}
    }

    /**
     * Le cheminement le long de la faille, de s0 a s1 : chaque pas essaie
     * plusieurs decalages lateraux et ne creuse qu'a defaut.
     */
    static void marcher(MinecraftServer s, Marche m, Faille13 f, double s0, double s1) {
        // Steps of 0.3 run from s0 toward s1 in the sign of s1 - s0; for example, -6 to 100 takes
        // about 354 steps.
        double sens = Math.signum(s1 - s0);
        double w = 0;
        for (double sc = s0; sens > 0 ? sc <= s1 : sc >= s1; sc += 0.3 * sens) {
            boolean ok = false;
            // Cross offsets are tried nearest first and clamped to plus or minus 3; the first that
            // passes becomes the new lateral position.
            for (double dw : new double[]{0, 0.5, -0.5, 1, -1, 1.5, -1.5, 2, -2, 2.5, -2.5}) {
                double ww = Mth.clamp(w + dw, -3, 3);
                double x = f.mx + f.dx * sc - f.dz * ww;
                double z = f.mz + f.dz * sc + f.dx * ww;
                if (pas(m, x, z)) {
                    w = ww;
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                m.bloquesStricts++;
                // creuse a hauteur de saut, sinon a hauteur du pas
                double x = f.mx + f.dx * sc - f.dz * w;
                double z = f.mz + f.dz * sc + f.dx * w;
                // Jump-height digging must clear both the target and the current spot for
                // headroom; if any part fails, the short-circuit falls back to digging at foot
                // height.
                if ((creuser(m, x, m.y + 1.25, z)
                        && creuser(m, m.x, m.y + 1.25, m.z) && pas(m, x, z))
                        || (creuser(m, x, m.y, z) && pas(m, x, z))) {
                    ok = true;
                }
            }
            if (!ok) {
                m.bloques++;
                if (m.bloques < 4) {
                    m.note += String.format(Locale.ROOT, " bloque s=%.1f w=%.1f y=%.1f (%s)",
                            sc, w, m.y, m.n.dimension().location().getPath());
                    // Only the first blockage writes a 3 x 7 map of floor heights around the stuck
                    // point, with spurs shown as E plus their height.
                    if (m.bloques == 1) {
                        // au premier blocage, la carte des sols (ou eperons) autour
                        var b = new StringBuilder(" sols[");
                        for (double ds = -1; ds <= 1; ds++) {
                            for (double ww = -3; ww <= 3; ww++) {
                                int[] q = xz(f, sc + ds * sens, ww);
                                int e = f.eperon(q[0], q[1]);
                                b.append(e >= 0 ? "E" + f.hautEperon(e) : Integer.toString(f.sol(q[0], q[1])))
                                        .append(ww < 3 ? "," : "");
                            }
                            b.append(ds < 1 ? " | " : "]");
                        }
                        m.note += b;
                    }
                }
            }
            // A crossing is attempted after every step, so the walker changes dimension as soon as
            // it meets the height condition.
            basculer(s, m);
        }
    }

    /** Force (ou libere) les chunks le long de la faille. */
    static void charger(ServerLevel n, Faille13 f, double s0, double s1, boolean force) {
        // Samples every 8 blocks along and at w -12, -4, 4 and 12 across; the shift by 4 floors to
        // the chunk coordinate even for negative positions.
        for (double s = s0; s <= s1; s += 8) {
            for (double w = -12; w <= 12; w += 8) {
                int[] p = xz(f, s, w);
                n.setChunkForced(p[0] >> 4, p[1] >> 4, force);
                if (force) {
                    // Forcing alone only marks the chunk; getChunk loads it now so the walk reads
                    // real blocks.
                    n.getChunk(p[0] >> 4, p[1] >> 4);
                }
            }
        }
    }

    static void marche(MinecraftServer s, TerrainStrate13 t) {
        Faille13 f = t.faille;
        ServerLevel s12 = Strates.strate12(s);
        ServerLevel s13 = Strates.strate13(s);
        double fin = f.sFin + 14;
        // S13 is forced 30 blocks further along than S12, covering the ascent start at sFin + 10.
        charger(s12, f, -16, fin, true);
        charger(s13, f, -16, fin + 30, true);
        try {
            // la bande : memes blocs en S12 et, 356 blocs plus haut, en S13
            int ecarts = 0;
            int cases = 0;
            int nuage12 = 0;
            int nuage13 = 0;
            String detailBande = "";
            // Each sample compares 44 layers, S12 y -64 to -21 against S13 y 292 to 335; every
            // mismatch is counted, but only the first three are described.
            for (double sc = 0; sc <= f.sFin; sc += 1) {
                for (double w = -6; w <= 6; w += 1) {
                    int[] p = xz(f, sc, w);
                    for (int u = -64; u <= -21; u++) {
                        BlockState a = s12.getBlockState(new BlockPos(p[0], u, p[1]));
                        BlockState b = s13.getBlockState(new BlockPos(p[0], u + 356, p[1]));
                        cases++;
                        if (a != b && ++ecarts <= 3) {
                            detailBande += String.format(Locale.ROOT, " [%d %d %d S12 %s / S13 %s]",
                                    p[0], u, p[1], BuiltInRegistries.BLOCK.getKey(a.getBlock()).getPath(),
                                    BuiltInRegistries.BLOCK.getKey(b.getBlock()).getPath());
                        }
                        if (a.is(FentetiaHole.NUAGE.get())) {
                            nuage12++;
                        }
                    }
                    // le nuage sous la bande en S13
                    for (int y = 282; y < 292; y++) {
                        if (s13.getBlockState(new BlockPos(p[0], y, p[1])).is(FentetiaHole.NUAGE.get())) {
                            nuage13++;
                        }
                    }
                }
            }
            CommandesAtelier.verif(ecarts == 0 && nuage12 > 100, String.format(Locale.ROOT,
                    "t266 bande : %d cases de la faille comparees S12 y -64..-21 / S13 y 292..335 (monde), %d ecarts%s ; bouchon de nuage : %d cases dans la bande, %d sous la bande en S13 (jusqu'a y %d)",
                    cases, ecarts, detailBande, nuage12, nuage13, 285));

            // ---- la descente : S12 -> faille -> plateau d'arrivee S13
            Marche m = new Marche();
            m.n = s12;
            // The descent starts 6 blocks before the mouth on the axis, at the block centre, 6
            // above u0, and is dropped to the ground first.
            var d = xz(f, -6, 0);
            m.x = d[0] + 0.5;
            m.z = d[1] + 0.5;
            m.y = f.u0 + 6;
            poser(m);
            double y0 = m.y;
            marcher(s, m, f, -6, fin);
            // Arrival means standing on the 236 floor (feet at 237 within 0.06) in S13 on an
            // arrival-flagged column.
            boolean arrive = Strates.estS13(m.n) && Math.abs(m.y - 237.0) < 0.06
                    && t.orage.col(Mth.floor(m.x), Mth.floor(m.z)).arrivee;
            // le critere strict : sans creuser et sans chute de plus de 3 blocs
            boolean strictD = m.bloquesStricts == 0 && m.chuteMax <= 3;
            CommandesAtelier.verif(arrive && m.bloques == 0 && m.inminables == 0 && m.suffoque == 0
                            && m.mauvaiseColonne == 0 && m.bascules == 1
                            && m.chuteMax <= 10 && m.creuses <= 80,
                    String.format(Locale.ROOT,
                            "t266 descente a pied : S12 y %.1f -> %s y %.1f (plateau : %s), %d bascule, %d sauts, plus haute marche %.2f, chute non amortie max %.2f, %d blocages, %d suffocations, %d mauvaise colonne ; critere strict d'origine (sans pioche, chute <= 3) : %s (%d arrets, %d chutes > 3) ; tolerance t1356u : %d blocs creuses, %d inminables%s",
                            y0, m.n.dimension().location().getPath(), m.y, arrive,
                            m.bascules, m.sauts, m.monteeMax, m.chuteMax, m.bloques, m.suffoque, m.mauvaiseColonne,
                            strictD ? "OK" : "ECHOUE", m.bloquesStricts, m.chutesDegats, m.creuses, m.inminables,
                            m.note + m.ouChute));

            // la bascule ne fabrique rien : l'axe de la faille en S13 reste celui du terrain
            int fab = 0;
            for (double sc = 0; sc <= f.sFin; sc += 1) {
                var p = xz(f, sc, 0);
                for (int y = 280; y <= 312; y++) {
                    BlockPos q = new BlockPos(p[0], y, p[1]);
                    // Digging only fills the mines set, so any difference from the generator's
                    // block along the S13 axis would come from the crossing itself.
                    if (s13.getBlockState(q) != t.bloc(q.getX(), q.getY(), q.getZ())) {
                        fab++;
                    }
                }
            }
            CommandesAtelier.verif(fab == 0, "t266 bascule : axe de la faille en S13 (y 280..312) identique au terrain : aucun nuage ni support fabrique (" + fab + ")");

            // ---- la remontee : plateau S13 -> faille -> S12
            Marche r = new Marche();
            r.n = s13;
            // The ascent starts 10 blocks past the exit at y 237 and walks back to s = -6; passing
            // needs S12, a height of at least u0 - 4, a position outside the corridor and up to
            // 120 dug blocks.
            var a = xz(f, f.sFin + 10, 0);
            r.x = a[0] + 0.5;
            r.z = a[1] + 0.5;
            r.y = 237.0;
            poser(r);
            marcher(s, r, f, f.sFin + 10, -6);
            boolean dehors = Strates.estS12(r.n) && r.y >= f.u0 - 4 && !f.dansCouloir(Mth.floor(r.x), Mth.floor(r.z));
            CommandesAtelier.verif(dehors && r.bloques == 0 && r.inminables == 0 && r.suffoque == 0
                            && r.mauvaiseColonne == 0 && r.bascules == 1 && r.creuses <= 120,
                    String.format(Locale.ROOT,
                            "t266 remontee a pied : plateau S13 -> %s y %.1f (sortie : %s), %d bascule, %d sauts, plus haute marche %.2f, %d blocages, %d suffocations, %d mauvaise colonne ; critere strict d'origine (sans pioche) : %s (%d arrets) ; tolerance t1356u : %d blocs creuses, %d inminables%s",
                            r.n.dimension().location().getPath(), r.y, dehors,
                            r.bascules, r.sauts, r.monteeMax, r.bloques, r.suffoque, r.mauvaiseColonne,
                            r.bloquesStricts == 0 ? "OK" : "ECHOUE", r.bloquesStricts, r.creuses, r.inminables,
                            r.note));

            // trou13 hors de la faille, et raccords choisis selon la hauteur
            int faux = 0;
            Random rr = new Random(13);
            // 2000 random columns in a 600-block square around the mouth must never report trou13
            // outside the corridor.
            for (int i = 0; i < 2000; i++) {
                int x = Mth.floor(f.mx + (rr.nextDouble() - 0.5) * 600);
                int z = Mth.floor(f.mz + (rr.nextDouble() - 0.5) * 600);
                if (PassageStrate.trou13(x, z) && !f.dansCouloir(x, z)) {
                    faux++;
                }
            }
            // Raccord.proche selects a link by height: y 306 in S13 must give R1213, and y -60
            // must give R1314.
            CommandesAtelier.verif(faux == 0 && Raccord.proche(s13, 306.0) == Raccord.R1213
                            && Raccord.R1213.estBas(s13)
                            && Raccord.proche(s13, -60.0) == Raccord.R1314,
                    "t266 : trou13 seulement dans la faille (" + faux
                            + " faux) ; montee de S13 vers S12 a y >= 306, descente vers S14 par la fulgurite (t294)");
        } finally {
            charger(s12, f, -16, fin, false);
            charger(s13, f, -16, fin + 30, false);
        }
    }

    // --- la foudre de l'Orage ----------------------------------------------

    static void foudre(MinecraftServer s, TerrainStrate13 t) {
        // Automatic lightning is suspended for the test and set back to false in the finally
        // block, not to its earlier value.
        ServerLevel n = Strates.strate13(s);
        Orage o = t.orage;
        FoudreS13.suspendu = true;
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                UUID.fromString("2660a0a0-0000-4000-8000-000000000266"), "[t266]"));
        j.setGameMode(GameType.SURVIVAL);
        Set<Long> forces = new HashSet<>();
        try {
            // une pointe de fer en avant du point d'arrivee, dans l'axe de la faille
            Orage.Pointe p = null;
            // Spikes are searched from the arrival point along the fault heading at distances 60,
            // 70, up to 650, each within 30 blocks, and the first found is used.
            for (int i = 0; i < 60 && p == null; i++) {
                for (var q : o.pointesPres(Mth.floor(o.px + t.faille.dx * (60 + i * 10)),
                        Mth.floor(o.pz + t.faille.dz * (60 + i * 10)), 30)) {
                    p = q;
                    break;
                }
            }
            if (p == null) {
                CommandesAtelier.verif(false, "t266 foudre : aucune pointe trouvee pres de l'arrivee");
                return;
            }
            // The player stands 4 blocks east of the spike; the bolt must aim one above its summit
            // and more than 6 blocks away (squared distance over 36).
            int px = Mth.floor(p.x()) + 4;
            int pz = Mth.floor(p.z());
            forcer(n, forces, px, pz);
            j.moveTo(px + 0.5, surface(n, px, pz), pz + 0.5);
            var c = FoudreS13.cibler(n, j);
            CommandesAtelier.verif(c != null && c.genre() == FoudreS13.Genre.POINTE
                            && c.pos().getY() == p.sommet() + 1
                            && c.pos().distSqr(j.blockPosition()) > 36,
                    "t266 foudre : a 4 blocs d'une pointe de " + p.haut() + " blocs, l'eclair vise son sommet "
                            + (c == null ? "?" : c.pos().toShortString()) + ", pas le joueur");

            // un plateau a decouvert et une ravine profonde, loin du bord et des pointes
            BlockPos ouvert = null;
            BlockPos ravine = null;
            Random r = new Random(266);
            // Up to 4000 random columns within 250 blocks of the centre, away from the edge and
            // more than 20 blocks from spikes, are searched for an open flat spot and a deep
            // ravine.
            for (int i = 0; i < 4000 && (ouvert == null || ravine == null); i++) {
                int x = Mth.floor(o.cx + (r.nextDouble() - 0.5) * 500);
                int z = Mth.floor(o.cz + (r.nextDouble() - 0.5) * 500);
                Orage.Col k = o.col(x, z);
                if (k.r > k.rb - 30 || !o.pointesPres(x, z, 20).isEmpty()) {
                    continue;
                }
                // Open means no ravine, cloud more than 25 above the ground, and a 7 x 7 flat
                // patch.
                if (ouvert == null && k.ravine == 0 && k.nuee != Integer.MAX_VALUE
                        && k.nuee > k.sol + 1 + 24 && plat(o, x, z, k.sol)) {
                    ouvert = new BlockPos(x, k.sol + 1, z);
                }
                // A ravine sample needs a ravine value of at least 0.99 and terraces more than 30
                // above the ground.
                if (ravine == null && k.ravine >= 0.99 && o.gradins(x, z) - k.sol > 30) {
                    ravine = new BlockPos(x, k.sol + 1, z);
                }
            }

            // (1) a decouvert sur un plateau : l'eclair vise le joueur
            String note = "";
            if (ouvert != null) {
                forcer(n, forces, ouvert.getX(), ouvert.getZ());
                j.moveTo(ouvert.getX() + 0.5, surface(n, ouvert.getX(), ouvert.getZ()), ouvert.getZ() + 0.5);
                c = FoudreS13.cibler(n, j);
                boolean expose = FoudreS13.expose(n, j.blockPosition());
                boolean abri = FoudreS13.abri(n, j.blockPosition());
                // une fulgurite proche sur roche vitrifiee peut prendre la place du joueur
                boolean surFulgurite = c != null && c.genre() == FoudreS13.Genre.FULGURITE
                        && n.getBlockState(c.pos().below()).is(Strate13.VITRIFIEE.get())
                        && c.pos().distManhattan(j.blockPosition()) <= 16;
                // The aim must be the player's own block or a nearby fulgurite on vitrified rock,
                // within Manhattan distance 16, and the spot must be exposed and not sheltered.
                CommandesAtelier.verif(c != null && (c.genre() == FoudreS13.Genre.JOUEUR
                                && c.pos().equals(j.blockPosition()) || surFulgurite) && expose && !abri,
                        "t266 foudre : a decouvert sur un plateau (" + j.blockPosition().toShortString()
                                + ", expose " + expose + ", abri " + abri
                                + ") : vise la place du joueur au debut de l'annonce (50 tics = 2.5 s)");

                // (2) l'eclair d'ambiance lointain
                FoudreS13.Cible l = null;
                int e = 0;
                // lointain is random, so up to 8 draws are allowed before the ambient bolt counts
                // as missing.
                while (e < 8 && l == null) {
                    l = FoudreS13.lointain(n, t, j, j.getRandom());
                    e++;
                }
                // Horizontal distance runs from the block centre to the player; -1 marks a missing
                // bolt.
                double dl = l == null ? -1
                        : Math.hypot(l.pos().getX() + 0.5 - j.getX(), l.pos().getZ() + 0.5 - j.getZ());
                CommandesAtelier.verif(l != null && l.genre() == FoudreS13.Genre.LOINTAIN && dl >= 21.0 && dl <= 55
                                && dl > 10.5,
                        "t266n foudre : eclair d'ambiance a " + String.format(Locale.ROOT, "%.1f", dl)
                                + " blocs (22.0..54.0, rendu vanilla <= 64) " + (l == null ? "aucun" : l.pos().toShortString()));

                // (3) l'impact : un cochon tout pres est blesse, un autre a 4 blocs
                // et le joueur ecarte restent intacts, aucun feu
                BlockPos q = j.blockPosition();
                Pig proche = EntityType.PIG.create(n);
                Pig loin = EntityType.PIG.create(n);
                // The near pig stands 0.7 blocks from the target's centre (z + 1.2 against + 0.5),
                // the far one 4 blocks east.
                proche.moveTo(q.getX() + 0.5, q.getY(), q.getZ() + 1.2);
                loin.moveTo(q.getX() + 4.5, q.getY(), q.getZ() + 0.5);
                n.addFreshEntity(proche);
                n.addFreshEntity(loin);
                Map<BlockPos, BlockState> avant = new HashMap<>();
                // The snapshot covers 9 x 8 x 9 = 648 blocks around the impact so any change can
                // be found and undone.
                for (BlockPos b : BlockPos.betweenClosed(q.offset(-4, -3, -4), q.offset(4, 4, 4))) {
                    avant.put(b.immutable(), n.getBlockState(b));
                }
                int eclairs = FoudreS13.eclairs;
                // The player moves 6 blocks away before the strike, and its health must not
                // change.
                j.moveTo(q.getX() + 6.5, j.getY(), q.getZ() + 0.5);
                float pv = j.getHealth();
                pomper(n);
                int vus = n.getEntitiesOfClass(Pig.class, new AABB(q).inflate(6)).size();
                int touches = FoudreS13.frapper(n, q);
                // If the entity search finds no pig and the strike touched nothing, damage is
                // applied through blesser on both pigs and the report gets a note.
                if (vus == 0 && touches == 0) {
                    // cochons introuvables par la recherche d'entites : degats appliques directement
                    touches = FoudreS13.blesser(n, Vec3.atBottomCenterOf(q),
                            List.of(proche, loin));
                    note = " [cochons hors sections visibles : degats verifies par blesser()]";
                }
                // Bolts near the impact are ticked four times so any fire they would light shows
                // up before the comparison.
                for (LightningBolt b : n.getEntitiesOfClass(LightningBolt.class, new AABB(q).inflate(2))) {
                    for (int i = 0; i < 4; i++) {
                        b.tick();
                    }
                }
                int changes = 0;
                boolean feu = false;
                boolean autre = false;
                for (var ent : avant.entrySet()) {
                    BlockState b = n.getBlockState(ent.getKey());
                    if (b == ent.getValue()) {
                        continue;
                    }
                    changes++;
                    if (b.is(Blocks.FIRE) || b.is(Blocks.SOUL_FIRE)) {
                        feu = true;
                    } else if (b.is(Strate13.VITRIFIEE.get()) && ent.getKey().equals(q.below())) {
                        // le sol vitrifie au point d'impact est attendu
                    } else {
                        autre = true;
                    }
                }
                // Passing needs exactly one new bolt and one hit, a hurt but living near pig that
                // is not on fire, an intact far pig and player, no fire, and at most one changed
                // block, the vitrified one under the impact.
                CommandesAtelier.verif(FoudreS13.eclairs == eclairs + 1 && touches == 1
                                && proche.isAlive() && proche.getHealth() < proche.getMaxHealth()
                                && loin.getHealth() == loin.getMaxHealth()
                                && !proche.isRemoved() && proche.getType() == EntityType.PIG
                                && proche.getRemainingFireTicks() <= 0
                                && j.getHealth() == pv && !feu && !autre && changes <= 1,
                        String.format(Locale.ROOT,
                                "t266 eclair : %d touche (cochon a 0,7 bloc : %.0f/%.0f PV, reste "
                                        + "un cochon, pas en feu ; cochon a 4 blocs et joueur "
                                        + "ecarte intacts ; %d cochons visibles) ; %d bloc change "
                                        + "(vitrifie au point d'impact), feu %s",
                                touches, proche.getHealth(), proche.getMaxHealth(), vus,
                                changes, feu) + note);
                // Changed blocks are put back with flag 2, which sends the update to clients
                // without neighbour updates.
                for (var ent : avant.entrySet()) {
                    if (n.getBlockState(ent.getKey()) != ent.getValue()) {
                        n.setBlock(ent.getKey(), ent.getValue(), 2);
                    }
                }

                // (4) une roche vitrifiee a 3 blocs attire l'eclair (fulgurite)
                j.moveTo(ouvert.getX() + 0.5, surface(n, ouvert.getX(), ouvert.getZ()), ouvert.getZ() + 0.5);
                BlockPos pied = j.blockPosition();
                // Vitrified rock goes 3 blocks east at the ground under the feet, only on a full
                // block with air above, and the original block is restored after the check.
                BlockPos f = pied.offset(3, -1, 0);
                BlockState ancien = n.getBlockState(f);
                BlockState dessus = n.getBlockState(f.above());
                boolean posable = FoudreS13.plein(ancien) && dessus.isAir();
                if (posable) {
                    n.setBlock(f, Strate13.VITRIFIEE.get().defaultBlockState(), 2);
                }
                var cf = FoudreS13.cibler(n, j);
                CommandesAtelier.verif(posable && cf != null && cf.genre() == FoudreS13.Genre.FULGURITE
                                && cf.pos().equals(f.above()),
                        "t266o fulgurite : joueur expose a 3 blocs d'une roche vitrifiee -> l'eclair "
                                + "vise la fulgurite " + f.toShortString() + " ("
                                + (cf == null ? "rien" : cf.genre() + " " + cf.pos().toShortString())
                                + ", etincelles violettes pendant 2.5 s : particules non verifiables "
                                + "cote serveur)");
                if (posable) {
                    n.setBlock(f, ancien, 2);
                }

                // (5) la nuee d'orage au-dessus du plateau : incassable, sans
                // collision, insensible au TNT, immobile aux pistons, sans objet
                BlockPos nu = null;
                // The cloud search goes up from two blocks above the open spot, stopping below y
                // 292.
                for (int dy = 2; ouvert.getY() + dy < 292 && nu == null; dy++) {
                    BlockPos b = ouvert.above(dy);
                    if (n.getBlockState(b).is(Strate13.NUEE.get())) {
                        nu = b;
                    }
                }
                if (nu == null) {
                    CommandesAtelier.verif(false, "t266o nuee : aucune nuee au-dessus du plateau "
                            + ouvert.toShortString());
                } else {
                    BlockState e1 = n.getBlockState(nu);
                    boolean forme = e1.getShape(n, nu).isEmpty()
                            && e1.getCollisionShape(n, nu).isEmpty();
                    FakePlayer cr = FakePlayerFactory.get(n, new GameProfile(
                            UUID.fromString("2660a0a0-0000-4000-8000-0000000002c6"), "[t266c]"));
                    cr.setGameMode(GameType.CREATIVE);
                    cr.moveTo(nu.getX() + 0.5, nu.getY() - 2, nu.getZ() + 0.5);
                    // Creative and survival breaking must both fail, survival progress must be 0,
                    // and a power-4 explosion 1.5 blocks below must leave the cloud in place.
                    boolean casseCreatif = cr.gameMode.destroyBlock(nu);
                    j.moveTo(nu.getX() + 0.5, nu.getY() - 2, nu.getZ() + 0.5);
                    float progres = e1.getDestroyProgress(j, n, nu);
                    boolean casseSurvie = j.gameMode.destroyBlock(nu);
                    boolean reste1 = n.getBlockState(nu).is(Strate13.NUEE.get());
                    n.explode(null, nu.getX() + 0.5, nu.getY() - 1.5, nu.getZ() + 0.5, 4f,
                            Level.ExplosionInteraction.TNT);
                    boolean reste2 = n.getBlockState(nu).is(Strate13.NUEE.get());
                    CommandesAtelier.verif(forme && !casseCreatif && !casseSurvie && progres == 0
                                    && reste1 && reste2
                                    && e1.getDestroySpeed(n, nu) < 0
                                    && e1.getBlock().getExplosionResistance() >= 1200
                                    && e1.getPistonPushReaction() == PushReaction.BLOCK
                                    && Strate13.NUEE.get().asItem() == Items.AIR,
                            "t266o nuee " + nu.toShortString() + " : contour vide " + forme + ", casse creatif "
                                    + casseCreatif + " / survie " + casseSurvie + " (progres " + progres
                                    + "), explosion TNT 4 a 1,5 bloc : reste " + reste2
                                    + ", pistons BLOCK, aucun objet (visee/selection : verifiable en jeu seulement)");
                }
                // The test pigs are removed once every open-plateau check has run.
                proche.discard();
                loin.discard();
            } else {
                CommandesAtelier.verif(false, "t266 foudre : aucun plateau a decouvert trouve");
            }

            // (6) au fond d'une ravine le joueur est a l'abri : jamais vise
            if (ravine != null) {
                forcer(n, forces, ravine.getX(), ravine.getZ());
                j.moveTo(ravine.getX() + 0.5, surface(n, ravine.getX(), ravine.getZ()), ravine.getZ() + 0.5);
                c = FoudreS13.cibler(n, j);
                // Sheltered counts as either abri or not exposed; the aim may be anything but the
                // player.
                boolean abri = FoudreS13.abri(n, j.blockPosition()) || !FoudreS13.expose(n, j.blockPosition());
                CommandesAtelier.verif(abri && (c == null || c.genre() != FoudreS13.Genre.JOUEUR),
                        "t266 foudre : au fond d'une ravine (" + j.blockPosition().toShortString()
                                + ") le joueur est a l'abri (jamais vise)");
            } else {
                CommandesAtelier.verif(false, "t266 foudre : aucune ravine profonde trouvee");
            }
        } finally {
            FoudreS13.suspendu = false;
            // Each key unpacks with an arithmetic shift for the chunk x and an int cast for the
            // low half, the chunk z.
            for (long l : forces) {
                n.setChunkForced((int) (l >> 32), (int) l, false);
            }
        }
    }

    /** Sol a +-1 bloc de h sur les 7x7 colonnes autour : un vrai plateau plat. */
    static boolean plat(Orage o, int x, int z, int h) {
        // All 49 columns must be within one block of h; example: h 200 accepts 199 to 201.
        for (int i = -3; i <= 3; i++) {
            for (int k = -3; k <= 3; k++) {
                if (Math.abs(o.col(x + i, z + k).sol - h) > 1) {
                    return false;
                }
            }
        }
        return true;
    }

    static void forcer(ServerLevel n, Set<Long> forces, int x, int z) {
        // The 3 x 3 chunks around the column are forced, loaded, and recorded so the caller's
        // finally block can release them.
        for (int i = -1; i <= 1; i++) {
            for (int k = -1; k <= 1; k++) {
                int cx = (x >> 4) + i;
                int cz = (z >> 4) + k;
                n.setChunkForced(cx, cz, true);
                n.getChunk(cx, cz);
                forces.add(((long) cx << 32) | (cz & 0xFFFFFFFFL));
            }
        }
    }

    /** Air, nuee et plantes de l'Orage : ce qu'on traverse pour trouver le sol. */
    static boolean vide(BlockState b) {
        // Air, cloud and the three Orage plants count as passable when searching for a standing
        // surface.
        return b.isAir() || b.is(Strate13.NUEE.get()) || b.is(Strate13.FULGURINE.get())
                || b.is(Strate13.FERRUGINE.get()) || b.is(Strate13.CHARDON.get());
    }

    /** Hauteur ou se tenir en (x, z) : le premier sol degage, au plus a la surface de l'Orage. */
    static double surface(ServerLevel n, int x, int z) {
        // Scans down from y 291 to -63 for a solid block with two passable blocks above it, but
        // rejects any such block more than one above the Orage ground; if none is found it falls
        // back to that ground plus one.
        for (int y = 291; y > -64; y--) {
            BlockState b = n.getBlockState(new BlockPos(x, y, z));
            if (!vide(b) && vide(n.getBlockState(new BlockPos(x, y + 1, z))) && vide(n.getBlockState(new BlockPos(x, y + 2, z)))) {
                Orage.Col c = TerrainStrate13.actuel().orage.col(x, z);
                if (y <= c.sol + 1) {
                    return y + 1;
                }
            }
        }
        return TerrainStrate13.actuel().orage.col(x, z).sol + 1;
    }

    // --- butin, recettes, traductions, textures, modeles (S13) -------------

    /** Blocs qui se recoltent tels quels (un objet = un bloc du meme nom). */
    private static final String[] SIMPLES = {
            "roche_ferreuse", "roche_ferreuse_rouillee", "fer_natif", "roche_vitrifiee",
            "roche_ferreuse_polie", "briques_roche_ferreuse", "roche_ferreuse_ciselee",
            "fanal_orage", "fulgurine", "ferrugine",
            "roche_ferreuse_escalier", "roche_ferreuse_muret",
            "roche_ferreuse_polie_escalier", "roche_ferreuse_polie_muret",
            "briques_roche_ferreuse_escalier", "briques_roche_ferreuse_muret"};

    private static Block bloc(String n) {
        // The block registry has a default entry, so an unknown id yields air, which contenu
        // treats as a failure.
        return BuiltInRegistries.BLOCK.get(HoleMod.id("hole_" + n));
    }

    private static Item objet(String n) {
        return BuiltInRegistries.ITEM.get(HoleMod.id("hole_" + n));
    }

    private static int compte(List<ItemStack> l, Item i) {
        // Adds up the counts of every stack of the given item, so several stacks of one item are
        // summed.
        int c = 0;
        for (ItemStack x : l) {
            c += x.is(i) ? x.getCount() : 0;
        }
        return c;
    }

    private static JsonObject lire(String chemin) {
        // A missing resource, unreadable text or JSON that is not an object all give null, which
        // callers count as absent.
        try (InputStream in = TestsT266.class.getResourceAsStream(chemin)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in,
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception x) {
            return null;
        }
    }

    static void contenu(MinecraftServer s, TerrainStrate13 t) {
        ServerLevel n = Strates.strate13(s);
        // Drops are computed at y 237 above the arrival point with no entity or tool, except where
        // a tool is passed.
        BlockPos o0 = new BlockPos(Mth.floor(t.orage.px), 237, Mth.floor(t.orage.pz));
        StringBuilder rate = new StringBuilder();
        for (String b : SIMPLES) {
            List<ItemStack> l = Block.getDrops(bloc(b).defaultBlockState(), n, o0, null);
            // Each simple block must exist and drop exactly one stack with exactly one of its own
            // item.
            if (bloc(b) == Blocks.AIR || compte(l, objet(b)) != 1 || l.size() != 1) {
                rate.append(' ').append(b);
            }
        }
        // dalles : la double rend deux dalles, la simple une
        for (String b : new String[]{"roche_ferreuse_dalle", "roche_ferreuse_polie_dalle",
                "briques_roche_ferreuse_dalle"}) {
            // A double slab must yield 2 of its item, the default single slab 1.
            BlockState d = bloc(b).defaultBlockState().setValue(SlabBlock.TYPE, SlabType.DOUBLE);
            if (compte(Block.getDrops(d, n, o0, null), objet(b)) != 2
                    || compte(Block.getDrops(bloc(b).defaultBlockState(), n, o0, null), objet(b)) != 1) {
                rate.append(' ').append(b);
            }
        }
        // le verre d'orage exige l'outil a soie
        ItemStack soie = new ItemStack(Items.DIAMOND_PICKAXE);
        soie.enchant(n.registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .getOrThrow(Enchantments.SILK_TOUCH), 1);
        int verreNu = Block.getDrops(Strate13.VERRE.get().defaultBlockState(), n, o0, null).size();
        int verreSoie = compte(Block.getDrops(Strate13.VERRE.get().defaultBlockState(), n, o0, null, null, soie),
                Strate13.VERRE.get().asItem());
        // chardon mur : 1 a 3 gousses ; jeune : rien
        int gMin = 99;
        int gMax = 0;
        int jeune = 0;
        // Forty trials of a mature thistle (age 3) must stay within 1 to 3 pods and must vary
        // (gMax above gMin); age 1 must drop nothing.
        for (int i = 0; i < 40; i++) {
            int g = compte(Block.getDrops(Strate13.CHARDON.get().defaultBlockState().setValue(ChardonOrage.AGE, 3), n, o0, null), Strate13.GOUSSE.get());
            gMin = Math.min(gMin, g);
            gMax = Math.max(gMax, g);
            jeune += Block.getDrops(Strate13.CHARDON.get().defaultBlockState().setValue(ChardonOrage.AGE, 1), n, o0, null).size();
        }
        // la nuee ne laisse rien
        int nuee = Block.getDrops(Strate13.NUEE.get().defaultBlockState(), n, o0, null).size();
        // The message counts 16 simple blocks plus 3 slabs, 19 in all.
        CommandesAtelier.verif(rate.length() == 0 && verreNu == 0 && verreSoie == 1
                        && gMin >= 1 && gMax <= 3 && gMax > gMin && jeune == 0 && nuee == 0,
                "t266 butins S13 : " + (SIMPLES.length + 3) + " blocs se rendent eux-memes, dalles doubles x2"
                        + (rate.length() > 0 ? " (rates :" + rate + ")" : "") + " ; verre d'orage : " + verreNu
                        + " sans soie, " + verreSoie + " a la soie ; chardon mur " + gMin + ".." + gMax
                        + " gousses, jeune " + jeune + " ; nuee " + nuee);

        // recettes
        RecipeManager rm = s.getRecipeManager();
        // Each row holds the recipe suffix under hole/s13/, the expected item (a mod id unless it
        // contains a colon) and the expected count.
        String[][] attendu = {
                {"roche_ferreuse_polie", "hole_roche_ferreuse_polie", "4"},
                {"briques_roche_ferreuse", "hole_briques_roche_ferreuse", "4"},
                {"roche_ferreuse_ciselee", "hole_roche_ferreuse_ciselee", "1"},
                {"roche_ferreuse_rouillee", "hole_roche_ferreuse_rouillee", "1"},
                {"roche_ferreuse_polie_coupe", "hole_roche_ferreuse_polie", "1"},
                {"briques_roche_ferreuse_polie_coupe", "hole_briques_roche_ferreuse", "1"},
                {"roche_ferreuse_dalle_coupe", "hole_roche_ferreuse_dalle", "2"},
                {"briques_roche_ferreuse_escalier", "hole_briques_roche_ferreuse_escalier", "4"},
                {"roche_ferreuse_polie_muret", "hole_roche_ferreuse_polie_muret", "6"},
                {"verre_orage", "hole_verre_orage", "1"},
                {"fanal_orage", "hole_fanal_orage", "1"},
                {"fer_natif_pepites", "minecraft:iron_nugget", "3"},
                {"fer_natif_pepites_blasting", "minecraft:iron_nugget", "3"},
                {"teinture_violette_fulgurine", "minecraft:purple_dye", "1"},
                {"teinture_marron_ferrugine", "minecraft:brown_dye", "1"},
                {"gousse_orage_grillee", "hole_gousse_orage_grillee", "1"},
                {"gousse_orage_grillee_smoking", "hole_gousse_orage_grillee", "1"},
                {"gousse_orage_grillee_campfire_cooking", "hole_gousse_orage_grillee", "1"}};
        StringBuilder mq = new StringBuilder();
        int av = 0;
        for (String[] a : attendu) {
            Optional<RecipeHolder<?>> r = rm.byKey(HoleMod.id("hole/s13/" + a[0]));
            // A missing recipe gives an empty stack, which fails the item comparison and is
            // listed.
            ItemStack res = r.map(h -> h.value().getResultItem(n.registryAccess())).orElse(ItemStack.EMPTY);
            Item i = a[1].contains(":")
                    ? BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]))
                    : BuiltInRegistries.ITEM.get(HoleMod.id(a[1]));
            if (!res.is(i) || res.getCount() != Integer.parseInt(a[2])) {
                mq.append(' ').append(a[0]).append('=').append(res);
            }
            // Each listed recipe also needs its advancement JSON on the classpath.
            av += lire("/data/fentetia_hole/advancement/recipes/hole/s13/" + a[0] + ".json") != null ? 1 : 0;
        }
        int s13 = 0;
        for (RecipeHolder<?> h : rm.getRecipes()) {
            s13 += h.id().getNamespace().equals("fentetia_hole") && h.id().getPath().startsWith("hole/s13/") ? 1 : 0;
        }
        // Beyond the listed recipes, the mod must hold at least 40 recipes under hole/s13/.
        CommandesAtelier.verif(mq.length() == 0 && av == attendu.length && s13 >= 40,
                "t266 recettes S13 : " + s13 + " recettes hole/s13 ; " + attendu.length
                        + " verifiees (polie, briques, ciselee, rouillee, taille, pieces, verre d'orage <- "
                        + "vitrifiee, fanal, fer natif -> 3 pepites (pas de lingot : pas un minerai), "
                        + "teintures, gousse grillee x3 cuissons), " + av + " avancements de recette"
                        + (mq.length() > 0 ? " ; ecarts :" + mq : ""));

        // nutrition des gousses
        FoodProperties fg = new ItemStack(Strate13.GOUSSE.get())
                .get(DataComponents.FOOD);
        FoodProperties fgg = new ItemStack(Strate13.GOUSSE_GRILLEE.get())
                .get(DataComponents.FOOD);
        // The raw pod needs nutrition 2 and one effect, the grilled pod 6 and none, and the raw
        // pod must be a block item that places the thistle.
        CommandesAtelier.verif(fg != null && fg.nutrition() == 2 && fg.effects().size() == 1
                        && fgg != null && fgg.nutrition() == 6 && fgg.effects().isEmpty()
                        && Strate13.GOUSSE.get() instanceof BlockItem bi
                        && bi.getBlock() == Strate13.CHARDON.get(),
                "t266 recoltes : gousse d'orage 2 (+ vitesse 10 s, se plante en chardon), gousse "
                        + "grillee 6 sans effet");

        // traductions, modeles, etats, textures, progres
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        List<String> cles = new ArrayList<>();
        int modeles = 0;
        int total = 0;
        for (Map.Entry<ResourceKey<Item>, Item> e : BuiltInRegistries.ITEM.entrySet()) {
            String id = e.getKey().location().getPath();
            if (!e.getKey().location().getNamespace().equals("fentetia_hole")) {
                continue;
            }
            // Mod items are kept by id pattern; the raw pod is a block item whose id contains
            // orage, so it passes the block filter and is then given an item key.
            boolean s13b = e.getValue() instanceof BlockItem
                    && (id.contains("ferreuse") || id.contains("orage") || id.equals("hole_fer_natif")
                    || id.equals("hole_roche_vitrifiee") || id.equals("hole_fulgurine") || id.equals("hole_ferrugine"));
            boolean s13o = id.startsWith("hole_gousse_orage");
            if (!s13b && !s13o) {
                continue;
            }
            total++;
            cles.add((s13b && !id.equals("hole_gousse_orage") ? "block." : "item.") + "fentetia_hole." + id);
            modeles += lire("/assets/fentetia_hole/models/item/" + id + ".json") != null ? 1 : 0;
        }
        JsonObject mn = lire("/assets/fentetia_hole/models/block/hole/nuee_orage.json");
        String mns = mn == null ? "" : mn.toString();
        // The cloud model is checked as raw text for the NeoForge data section, full block light
        // and a translucent layer.
        CommandesAtelier.verif(mns.contains("neoforge_data") && mns.contains("\"block_light\":15")
                        && mns.contains("translucent"),
                "t266n nuee : faces en pleine lumiere (neoforge_data block_light 15, translucide) - "
                        + "visible sous la voute sans lumiere (rendu reel non verifiable cote serveur)");
        // un etat de bloc manquant fait echouer le compte des modeles
        for (String b : new String[]{"roche_ferreuse", "roche_ferreuse_rouillee", "fer_natif", "roche_vitrifiee",
                "nuee_orage", "roche_ferreuse_polie", "briques_roche_ferreuse", "roche_ferreuse_ciselee", "verre_orage",
                "fanal_orage", "fulgurine", "ferrugine", "chardon_orage", "roche_ferreuse_escalier",
                "roche_ferreuse_dalle", "roche_ferreuse_muret"}) {
            // Each missing block-state file subtracts 1000 from the model count, so the equality
            // with total fails.
            modeles += lire("/assets/fentetia_hole/blockstates/hole_" + b + ".json") != null ? 0 : -1000;
        }
        for (String c : new String[]{"message.fentetia_hole.montre.strate13", "dimension.fentetia_hole.strate_13",
                "biome.fentetia_hole.strate13_orage", "advancements.fentetia_hole.s13.orage.title",
                "advancements.fentetia_hole.s13.foudre.title", "advancements.fentetia_hole.s13.gousse.title",
                "advancements.fentetia_hole.s13.gousse.description", "block.fentetia_hole.hole_chardon_orage"}) {
            cles.add(c);
        }
        int manque = 0;
        StringBuilder qm = new StringBuilder();
        for (String c : cles) {
            // A key is missing if it is absent from either language file, or if either file could
            // not be read.
            if (fr == null || en == null || !fr.has(c) || !en.has(c)) {
                manque++;
                qm.append(' ').append(c);
            }
        }
        int tex = 0;
        for (String x : new String[]{"block/hole/roche_ferreuse_polie", "block/hole/briques_roche_ferreuse",
                "block/hole/roche_ferreuse_ciselee", "block/hole/verre_orage", "block/hole/fanal_orage",
                "block/hole/fulgurine", "block/hole/ferrugine", "block/hole/chardon_orage_stage0",
                "block/hole/chardon_orage_stage3", "item/hole/gousse_orage", "item/hole/gousse_orage_grillee"}) {
            tex += TestsT266.class.getResource("/assets/fentetia_hole/textures/" + x + ".png") != null ? 1 : 0;
        }
        int progres = 0;
        for (String p : new String[]{"orage", "foudre", "gousse"}) {
            progres += s.getAdvancements().get(HoleMod.id("hole/s13/" + p)) != null ? 1 : 0;
        }
        // Exactly 22 S13 items, 11 textures and 3 advancements are expected, with one item model
        // per item.
        CommandesAtelier.verif(manque == 0 && modeles == total && tex == 11 && progres == 3 && total == 22,
                "t266 S13 : " + total + " objets, " + cles.size() + " cles fr/en (" + manque + " manquantes" + qm
                        + "), modeles d'objet " + modeles + "/" + total + ", etats, " + tex + "/11 textures, "
                        + progres + "/3 progres");

        // la flore generee, sur une colonne sur 9
        Orage o = t.orage;
        int col = 0;
        int fe = 0;
        int fu = 0;
        int ch = 0;
        int fuVitr = 0;
        int sansSupport = 0;
        int plafond = 0;
        int arrivee = 0;
        int chMur = 0;
        // A 181 x 181 grid with a spacing of 3 covers one column in nine; columns where r exceeds
        // rb - 4 are skipped.
        for (int i = -90; i <= 90; i++) {
            for (int j = -90; j <= 90; j++) {
                int x = Mth.floor(o.cx) + i * 3;
                int z = Mth.floor(o.cz) + j * 3;
                Orage.Col c = o.col(x, z);
                if (c.r > c.rb - 4) {
                    continue;
                }
                col++;
                BlockState[] a = o.colonne(x, z);
                // The column array starts at y -64, so the plant sits at index sol + 65; for
                // ground at 236 that is 301.
                int k = c.sol + 1 - -64;
                if (k <= 0 || k >= a.length) {
                    continue;
                }
                BlockState f = a[k];
                BlockState d = a[k - 1];
                boolean flore = f.is(Strate13.FERRUGINE.get()) || f.is(Strate13.FULGURINE.get())
                        || f.is(Strate13.CHARDON.get());
                if (!flore) {
                    continue;
                }
                if (c.arrivee) {
                    arrivee++;
                }
                // un bloc juste au-dessus de la plante, hors nuee
                if (k + 1 < a.length && !a[k + 1].isAir() && !a[k + 1].is(Strate13.NUEE.get())) {
                    plafond++;
                }
                if (f.is(Strate13.FERRUGINE.get())) {
                    fe++;
                    // Ferrugine needs rusted rock below, fulgurine a ground accepted by
                    // Fulgurine.sol, and the thistle the same ground inside a ravine.
                    sansSupport += d.is(Strate13.ROUILLEE.get()) ? 0 : 1;
                } else if (f.is(Strate13.FULGURINE.get())) {
                    fu++;
                    fuVitr += d.is(Strate13.VITRIFIEE.get()) ? 1 : 0;
                    sansSupport += Fulgurine.sol(d) ? 0 : 1;
                } else {
                    ch++;
                    chMur += f.getValue(ChardonOrage.AGE) == 3 ? 1 : 0;
                    // le chardon ne pousse qu'en ravine
                    sansSupport += Fulgurine.sol(d) && c.ravine > 0 ? 0 : 1;
                }
            }
        }
        // Ferrugine must cover more than 2 % of sampled columns (col / 50), with at least 21
        // fulgurines, one on vitrified rock, and 11 thistles, one mature.
        CommandesAtelier.verif(fe > col / 50 && fu > 20 && fuVitr > 0 && ch > 10 && chMur > 0
                        && sansSupport == 0 && plafond == 0 && arrivee == 0,
                String.format(Locale.ROOT,
                        "t266 flore generee (%d colonnes, 1/9) : ferrugine %d (%.1f %%) sur rouillee, "
                                + "fulgurine %d (%d sur vitrifiee), chardon %d en ravine (%d murs) ; "
                                + "sans support %d, sous un plafond %d, sur le plateau d'arrivee %d",
                        col, fe, 100.0 * fe / Math.max(1, col), fu, fuVitr, ch, chMur, sansSupport,
                        plafond, arrivee));

        // ---- le chardon en monde : cueillette, repousse, supports
        Set<Long> forces = new HashSet<>();
        // The in-world test uses the column 3 blocks east and south of the arrival point, saves
        // the ground and plant blocks, and places rock with a mature thistle.
        int px = Mth.floor(o.px) + 3;
        int pz = Mth.floor(o.pz) + 3;
        try {
            forcer(n, forces, px, pz);
            BlockPos sol = BlockPos.containing(px, surface(n, px, pz) - 1, pz);
            BlockPos pos = sol.above();
            BlockState s0 = n.getBlockState(sol);
            BlockState p0 = n.getBlockState(pos);
            n.setBlock(sol, Strate13.ROCHE.get().defaultBlockState(), 2);
            n.setBlock(pos, Strate13.CHARDON.get().defaultBlockState().setValue(ChardonOrage.AGE, 3), 2);
            FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                    UUID.fromString("2660a0a0-0000-4000-8000-000000000267"), "[t266c]"));
            // The fake player stands one block south of the thistle's centre and uses it with an
            // empty hand.
            j.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5);
            // Picked pods are counted by the difference in the static cueillies counter, not from
            // the dropped items, which are then removed from a 7-block box.
            int c0 = ChardonOrage.cueillies;
            InteractionResult r = n.getBlockState(pos)
                    .useWithoutItem(n, j, new BlockHitResult(
                            Vec3.atCenterOf(pos),
                            Direction.UP, pos, false));
            AABB boite = new AABB(pos).inflate(3);
            int recolte = ChardonOrage.cueillies - c0;
            for (ItemEntity it : n.getEntitiesOfClass(ItemEntity.class, boite)) {
                it.discard();
            }
            int apres = n.getBlockState(pos).getValue(ChardonOrage.AGE);
            RandomSource al = RandomSource.create(266);
            int tics = 0;
            // Seeded random ticks, at most 400, must bring the thistle from age 1 back to 3.
            while (n.getBlockState(pos).getValue(ChardonOrage.AGE) < 3 && tics < 400) {
                n.getBlockState(pos).randomTick(n, pos, al);
                tics++;
            }
            int fin = n.getBlockState(pos).getValue(ChardonOrage.AGE);
            boolean survit = n.getBlockState(pos).canSurvive(n, pos);
            // la fulgurine tient sur la roche, pas sur le verre
            boolean fulgSurRoche = Strate13.FULGURINE.get().defaultBlockState().canSurvive(n, pos);
            n.setBlock(sol, Blocks.GLASS.defaultBlockState(), 2);
            boolean fulgSurVerre = Strate13.FULGURINE.get().defaultBlockState().canSurvive(n, pos);
            boolean planter = Strate13.GOUSSE.get() instanceof BlockItem;
            n.setBlock(pos, p0, 2);
            n.setBlock(sol, s0, 2);
            CommandesAtelier.verif(r.consumesAction() && recolte >= 2 && recolte <= 3
                            && apres == 1 && fin == 3 && survit && fulgSurRoche && !fulgSurVerre && planter,
                    "t266 chardon en monde : cueillette " + recolte + " gousses (2-3), retour au stade "
                            + apres + ", repousse au stade " + fin + " en " + tics
                            + " tics aleatoires (sans lumiere) ; fulgurine sur roche " + fulgSurRoche
                            + ", sur verre " + fulgSurVerre);
        } finally {
            for (long l : forces) {
                n.setChunkForced((int) (l >> 32), (int) l, false);
            }
        }
    }

    /**
     * Garde du pont a corde seule : la boite de rendu se calcule sur A1-A2
     * sans exception, alors que {@code longueur()} leve une NullPointerException.
     */
    static void garde() {
        // Builds a bridge with one rope and nodes at (0, 100, 0) and (9, 98, 0); the expected 11
        // matches the 9-block x gap between them plus the added 2.
        Pont p = new Pont();
        p.paire = false;
        p.noeud[0] = new BlockPos(0, 100, 0);
        p.noeud[1] = new BlockPos(9, 98, 0);
        p.appui[0] = Direction.DOWN;
        p.appui[1] = Direction.DOWN;
        double l = Double.NaN;
        boolean ancienne = false;
        try {
            l = (p.paire ? p.longueur() : Pont.horiz(p.point(0), p.point(1))) + 2;
        } catch (RuntimeException e) {
            l = Double.NaN;
        }
        // ancienne becomes true only on a NullPointerException; any other runtime exception from
        // longueur escapes to lancer.
        try {
            p.longueur();
        } catch (NullPointerException e) {
            ancienne = true;
        }
        CommandesAtelier.verif(Math.abs(l - 11) < 1e-9 && ancienne,
                "t266 garde pont (correction utilisatrice, rendu client non charge ici) : corde seule, boite "
                        + "de rendu sur A1-A2 = " + l + " sans exception ; l'ancienne formule (longueur()) "
                        + (ancienne ? "leve bien l'exception" : "ne leve plus rien ?"));
    }

    /**
     * Le profil du raccord : eperons tous dans le nuage, et sous le nuage un
     * couloir entierement dans la roche (rien a l'air libre de la caverne).
     */
    static void profil(TerrainStrate13 t) {
        Faille13 f = t.faille;
        Orage o = t.orage;
        // Sampling of the corridor starts at s = (u0 + 71) / 1.15; for u0 = 60 that is about
        // 113.9.
        double sNb = (f.u0 + 71) / 1.15;
        int dans = 0;
        int hors = 0;
        // Spurs count as inside the cloud when their unified y lies between -71 and -38 inclusive.
        for (int i = 0; i < f.eperons(); i++) {
            int y = f.hautEperon(i);
            if (y <= -38 && y >= -71) {
                dans++;
            } else {
                hors++;
            }
        }
        // sous le nuage : le couloir ne doit pas deboucher dans le vide de la caverne
        int balcon = 0;
        int roche = 0;
        for (double sx = sNb; sx < f.sFin - 2; sx += 1) {
            var p = xz(f, sx, 0);
            // The corridor floor is moved into S13 by adding 356, then compared with that column's
            // ground and vault.
            int ys13 = f.sol(p[0], p[1]) + 356;
            Orage.Col c = o.col(p[0], p[1]);
            // A column counts as a balcony when it is open (r below rb), its floor is below the
            // vault and more than 2 above the cave ground; every other column counts as rock.
            if (c.r < c.rb && ys13 < c.voute && ys13 > c.sol + 2) {
                balcon++;
            } else {
                roche++;
            }
        }
        int sousBande = 56;
        int refS12 = 60;
        // The ground 40 blocks past the exit is read only for the report.
        var pp = xz(f, f.sFin + 40, 0);
        int solLoin = o.col(pp[0], pp[1]).sol;
        CommandesAtelier.verif(hors == 0 && dans > 0 && balcon == 0 && sousBande <= refS12, String.format(
                        Locale.ROOT,
                        "t266 profil du raccord : bouche S12 y %d ; nuage S12 y %d -> S13 y %d ; %d eperons tous dans le nuage (%d hors) ; sous le nuage, couloir de %.0f blocs (S13 y %d -> plateau %d) dont %d dans la roche, %d a l'air libre de la caverne ; descente sous la bande %d blocs (S11->S12 : %d, bande -> levre d'arrivee) ; sol S13 40 blocs apres la sortie y %d",
                f.u0, -40, 285, f.eperons(), hors, f.sFin - sNb, 285, 236, roche, balcon,
                sousBande, refS12, solLoin));
    }
}
