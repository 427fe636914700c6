/*
 * Runs a scripted real-play series in which a player goes down from the ravine exit in S13 along
 * the fulgurite's root path to its foot in S14, then climbs back up, taking named captures along
 * the way. serie() resolves the fulgurite and its path once and stores them in static fields (f,
 * bas, haut) that every later step reads. It then runs vuesFixes, the S13 corner view and
 * descente, which in turn runs piedEtBuches and montee. Server actions passed to VraiUsage.e
 * alternate with VraiUsage.sync calls, so each world change comes before the captures that follow
 * it. S14 positions reuse path coordinates shifted up by 356 through s14(), and complet() judges
 * each trip from PiloteRacines's shared state.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate14.Fulgurite14;
import com.fentetia.hole.strate14.Strate14;
import com.fentetia.hole.strate14.TerrainStrate14;
import com.fentetia.hole.strate14.Trou13;

import java.util.Locale;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Serie t297 en vrai : le joueur descend puis remonte par les racines de la
 * fulgurite entre S13 et S14, avec des captures a chaque etape.
 */
final class VraiUsageRacinesS14 {

    /**
     * Holds only static state and steps; it is never instantiated.
     */
    private VraiUsageRacinesS14() {}

    // le trou
    static Fulgurite14 f;
    /**
     * Set in serie() from the first path entry; its Y is in path coordinates, so S14 uses add 356
     * through s14() or complet().
     */
    static int[] bas;          // S14 : pied de la ravine
    /**
     * Set from the last path entry and compared with the player unshifted at the end of the climb.
     */
    static int[] haut;         // S13 : sortie de la ravine
    /**
     * Reset to null before each scan in piedEtBuches and left null when no upright log qualifies;
     * views then fall back to expo.
     */
    static BlockPos pied;      // pied de fut le plus proche
    /**
     * Stays null when no lying log has an air end, in which case the branch view falls back to
     * expo.
     */
    static BlockPos chicot;    // bout de branche le plus proche
    /**
     * Assigned only inside piedEtBuches' server step, so expoK() and the log views must run after
     * that step.
     */
    static BlockPos expo;      // centre du rang des buches exposees

    // direction du rang des buches exposees
    static Vec3 axeExpo = new Vec3(1, 0, 0);
    /**
     * Set by serie() when only t297b_vrai is selected; it skips vuesFixes and piedEtBuches.
     */
    static boolean court; // mode court : une partie seulement des vues

    /* -------- criteres du parcours reel -------- */
    /**
     * Traversee complete par les racines : tout le plan suivi, joueur au sol
     * sur la cible dans la bonne strate (cible + 356 en S14), en pleine sante.
     */
    static boolean complet(ServerPlayer joueur, int[] cible, boolean s14) {
        // 356 is the Y shift between path coordinates and S14, and S13 targets use Y as is; for
        // example, bas with Y -40 is expected at 316 in S14.
        double y = cible[1] + (s14 ? 356 : 0);
        // Offsets are measured from the block centre; the test below accepts a horizontal distance
        // under 1 block and a Y gap under 0.6.
        double dx = joueur.getX() - (cible[0] + 0.5), dz = joueur.getZ() - (cible[2] + 0.5);
        // All conditions must hold: a complete plan, a successful pilot, a route as long as the
        // path, an index past the last point, the right dimension, on the ground, full health, and
        // a minimum health recorded by PiloteRacines of at least 20.
        return f.parcoursComplet
                && PiloteRacines.reussi
                && PiloteRacines.route.size() == f.parcours.size()
                && PiloteRacines.idx >= f.parcours.size()
                && joueur.level().dimension() == (s14 ? Strates.STRATE_14 : Strates.STRATE_13)
                && Math.abs(joueur.getY() - y) < 0.6 && dx * dx + dz * dz < 1.0
                && joueur.onGround()
                && joueur.getHealth() >= joueur.getMaxHealth()
                && PiloteRacines.santeMin >= 20;
    }

    /**
     * Returns the first corner cell, in list order, whose Y (index 1) lies in the inclusive range
     * uMin to uMax, or null when none does; callers then fall back to a fixed view.
     */
    static int[] coin(int uMin, int uMax) {
        for (int[] cel : f.coins) {
            if (cel[1] >= uMin && cel[1] <= uMax) {
                return cel;
            }
        }
        return null;
    }

    /**
     * Comme libre(), mais on garde le plus grand recul libre sur trois
     * elevations ; un recul inferieur a 1,5 retombe juste au-dessus du point vise.
     */
    static Vec3 libreStricte(Vec3 vise, double elevDeg, double max) {
        ServerLevel niveau = VraiUsage.N;
        Vec3 res = null;
        double meilleur = 0;
        // Tries the requested elevation, one 15 degrees higher and one 12 degrees lower, each over
        // 24 azimuths 15 degrees apart, so 72 rays in all.
        for (double el : new double[]{elevDeg, elevDeg + 15, elevDeg - 12}) {
            double r = Math.toRadians(el);
            for (int k = 0; k < 24; k++) {
                double az = k * Math.PI / 12;
                Vec3 d = new Vec3(Math.cos(r) * Math.cos(az), Math.sin(r), Math.cos(r) * Math.sin(az));
                // Each ray starts 0.3 from the target and advances in steps of 0.25 while the
                // block is air, stopping at the first non-air block or at max.
                double dist = 0.3;
                while (dist < max
                        && niveau.getBlockState(BlockPos.containing(vise.add(d.scale(dist)))).isAir()) {
                    dist += 0.25;
                }
                // Backing off 0.7 keeps the camera off the block that stopped the ray; for
                // example, a ray stopping at 5.05 with max 12 gives a recul of 4.35.
                double recul = Math.min(dist, max) - 0.7;
                // The strict comparison keeps the earliest ray among equal best distances.
                if (recul > meilleur) {
                    meilleur = recul;
                    res = vise.add(d.scale(recul));
                }
            }
        }
        return res == null || meilleur < 1.5 ? vise.add(0, 1.6, 0) : res;
    }

    /**
     * Picks the path point whose Y is nearest to u while skipping type-2 points; on ties the
     * earlier point wins because the comparison is strict.
     */
    static int[] point(int u) {
        int[] choisi = null;
        for (int[] cel : f.parcours) {
            if (cel[3] == 2) {
                continue; // les points de type 2 sont ignores
            }
            if (choisi == null || Math.abs(cel[1] - u) < Math.abs(choisi[1] - u)) {
                choisi = cel;
            }
        }
        // With no usable point, falls back to the floored fulgurite position at height u with type
        // 0, so callers never receive null.
        return choisi == null ? new int[]{Mth.floor(f.fx), u, Mth.floor(f.fz), 0} : choisi;
    }

    /** Position face a un point du parcours, reculee vers l'axe de la ravine. */
    static Vec3 enFace(int[] cel, double recul, double h) {
        // The horizontal direction runs from the cell centre toward the point returned by f at
        // this cell's height.
        double ax = f.cx(cel[1]), az = f.cz(cel[1]);
        Vec3 d = new Vec3(ax - (cel[0] + 0.5), 0, az - (cel[2] + 0.5));
        // When the cell centre lies within 0.01 of that point (squared length under 1e-4),
        // normalizing is meaningless, so +X is used instead.
        d = d.lengthSqr() < 1e-4 ? new Vec3(1, 0, 0) : d.normalize();
        // For example, cell 10,-30,4 with direction +X, recul 5 and h 1.6 gives 15.5,-28.4,4.5.
        return new Vec3(cel[0] + 0.5 + d.x * recul, cel[1] + h, cel[2] + 0.5 + d.z * recul);
    }

    /**
     * Gives the block centre horizontally with cell Y plus dy; no strata shift is applied.
     */
    static Vec3 c(int[] cel, double dy) {
        return new Vec3(cel[0] + 0.5, cel[1] + dy, cel[2] + 0.5);
    }

    /**
     * Moves a position in path coordinates up by 356 so it lands in S14.
     */
    static Vec3 s14(Vec3 v) {
        return v.add(0, 356, 0);
    }

    /** Change la perspective du client. */
    static void camType(CameraType c) {
        VraiUsage.e(1, C -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options.setCameraType(c)));
    }

    /**
     * For each threshold, waits on a barrier until the pilot is done or its progress reaches that
     * threshold, switches the perspective, refreshes night vision and takes one capture named
     * prefix plus view. vues and perspectives are indexed by the seuils loop, so they must be at
     * least as long as seuils.
     */
    static void suivre(String prefixeVue, double[] seuils, String[] vues, CameraType[] perspectives) {
        for (int i = 0; i < seuils.length; i++) {
            // Copied into a local so the barrier lambda captures an effectively final value.
            double sl = seuils[i];
            // The condition also accepts fini, so a trip that ends early does not stay blocked on
            // thresholds its progress never reaches.
            CaptureS13.barriere(() -> PiloteRacines.fini || PiloteRacines.progres() >= sl);
            CameraType typeVue = perspectives[i];
            VraiUsage.e(1, C -> VraiUsage.CLIENT.add(() -> Minecraft.getInstance().options.setCameraType(typeVue)));
            nvRafraichir();
            VraiUsagePassageS14.premiere(prefixeVue + vues[i], 2);
        }
        camType(CameraType.FIRST_PERSON);
        // on attend la fin du parcours
        for (int i = 0; i < 6; i++) {
            CaptureS13.barriere(() -> PiloteRacines.fini);
        }
    }

    // relance la vision nocturne
    static void nvRafraichir() {
        // Removing the effect before adding it restarts it at a full 12000 ticks, amplifier 0,
        // with ambient and visible both false.
        VraiUsage.e(1, C -> {
            ServerPlayer j = VraiUsage.J(C);
            j.removeEffect(MobEffects.NIGHT_VISION);
            j.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 12000, 0, false, false));
        });
        VraiUsage.sync();
    }

    /**
     * Puts the player into a bare survival state before each trip: empty inventory, no effects, no
     * invulnerability or flight, full health and food, and no pending fall distance, so complet()
     * can demand full health at the end.
     */
    static void preparer(ServerPlayer j) {
        j.getInventory().clearContent();
        j.removeAllEffects();
        j.getAbilities().invulnerable = false;
        j.getAbilities().flying = false;
        j.getAbilities().mayfly = false;
        // Sends the changed ability flags to the client, which would otherwise keep its previous
        // flight and invulnerability state.
        j.onUpdateAbilities();
        j.setHealth(j.getMaxHealth());
        j.getFoodData().setFoodLevel(20);
        j.getFoodData().setSaturation(5);
        // Clears fall distance gathered before the trip so it is not counted once the trip starts.
        j.resetFallDistance();
    }

    // ---------------------------------------------------------------
    // la serie
    // ---------------------------------------------------------------

    static void serie() {
        // Short mode applies only when a selection exists, it lacks t297_vrai and it contains
        // t297b_vrai.
        court = !CaptureS13.SEUL.isEmpty() && !CaptureS13.retenue("t297_vrai") && CaptureS13.retenue("t297b_vrai");
        // An empty selection skips the series, and so does one naming neither t297_vrai nor,
        // through court, t297b_vrai.
        if (CaptureS13.SEUL.isEmpty() || !(CaptureS13.retenue("t297_vrai") || court)) {
            return;
        }
        VraiUsagePassageS14.prefixe = "t297_vrai_";
        VraiUsagePassageS14.ravine = false;
        // This setup step resolves the fulgurite and both strata; every later server step checks f
        // for null, which is how a failed setup stops them.
        VraiUsage.e(40, serveur -> {
            CaptureS13.vider();
            CaptureS13.grimpeursVider();
            FoudreS13.suspendu = true;
            f = Trou13.fulgurite();
            VraiUsagePassageS14.fulgurite = f;
            VraiUsagePassageS14.terrain = TerrainStrate14.actuel();
            VraiUsage.N = Strates.strate13(serveur);
            // At least 4 path points and both strata are required; on failure f and the shared
            // fulgurite are cleared so later steps return early.
            if (f == null || !f.ok || f.parcours.size() < 4
                    || VraiUsage.N == null || Strates.strate14(serveur) == null) {
                CaptureS13.journal("[vrai] t297 : pas de fulgurite, de parcours ou de S14, serie annulee");
                f = null;
                VraiUsagePassageS14.fulgurite = null;
                return;
            }
            // The path runs from the foot in S14 (first entry) to the exit in S13 (last entry).
            bas = f.parcours.get(0);
            haut = f.parcours.get(f.parcours.size() - 1);
            ServerPlayer j = VraiUsage.J(serveur);
            // Survival mode with invulnerability for the fixed views; preparer() removes
            // invulnerability just before each trip.
            j.setGameMode(GameType.SURVIVAL);
            j.getAbilities().invulnerable = true;
            j.onUpdateAbilities();
            // Loads a 7 by 7 chunk square around the fulgurite in both strata, with >> 4 turning
            // block coordinates into chunk coordinates, so later reads and captures find terrain
            // present.
            for (ServerLevel n : new ServerLevel[]{VraiUsage.N, Strates.strate14(serveur)}) {
                for (int i = -3; i <= 3; i++) {
                    for (int k = -3; k <= 3; k++) {
                        n.getChunk((Mth.floor(f.fx) >> 4) + i, (Mth.floor(f.fz) >> 4) + k);
                    }
                }
            }
            // le joueur a la sortie, tourne vers la ravine
            VraiUsage.viser(j, new Vec3(haut[0] + 0.5, haut[1], haut[2] + 0.5), c(point(f.fsol - 6), 0));
            // Logs the fulgurite, the path endpoints (the foot shown with its +356 shift), the
            // root counts and the corner cells.
            CaptureS13.journal(String.format(Locale.ROOT,
                    "[vrai] t297 : fulgurite %.0f %.0f (ravine %d) ; parcours %d points du pied (S14 %d %d %d) a la sortie (S13 %d %d %d) "
                    + "; %d racines (%d pendantes), %d noeuds, %d relais, %d brins de decor ; plan complet %s ; %d case(s) de coin %s",
                    f.fx, f.fz, f.fsol, f.parcours.size(),
                    bas[0], bas[1] + 356, bas[2],
                    haut[0], haut[1], haut[2], f.nRacines, f.nPendantes, f.nNoeuds, f.nRelais, f.nDecor,
                    f.parcoursComplet, f.coins.size(),
                    f.coins.stream().map(cel -> cel[0] + " " + cel[1] + " " + cel[2]).toList()));
        });
        VraiUsage.sync();
        // An empty step placed between two syncs before the first views.
        VraiUsage.e(200, C -> { });
        VraiUsage.sync();
        // Short mode skips the fixed mouth and shaft views.
        if (!court) {
            vuesFixes();
        }
        // -- le coin en S13, en vision nocturne --
        VraiUsagePassageS14.nv(true);
        VraiUsagePassageS14.cam("coin_s13_nv", () -> {
            // Looks for a corner with Y between -64 and f.fsol; when there is none, the shot uses
            // a fixed point below f.fsol.
            int[] cel = coin(-64, f.fsol);
            return cel == null ? VraiUsagePassageS14.point(0.3, f.fsol - 4, 0.2) : enFace(cel, 2.6, 1.2);
        }, () -> {
            int[] cel = coin(-64, f.fsol);
            return cel == null ? VraiUsagePassageS14.point(0, f.fsol - 10, 0) : c(cel, 1.0);
        });
        VraiUsagePassageS14.nv(false);
        // -- la descente --
        descente();
    }

    // ---------------------------------------------------------------
    // les vues fixes de la bouche et du puits
    // ---------------------------------------------------------------

    static void vuesFixes() {
    // -- la bouche (S13) --
    VraiUsagePassageS14.cam("bouche_34", () -> VraiUsagePassageS14.vueLibre(VraiUsagePassageS14.point(0, f.fsol + 1, 0), 38, 15),
        () -> VraiUsagePassageS14.point(0, f.fsol - 3, 0));
    // Camera and target are both suppliers, so they read haut and f only when the capture runs,
    // after setup.
    VraiUsagePassageS14.cam("bouche_sortie", () -> VraiUsagePassageS14.vueLibre(c(haut, 0.5), 32, 9),
        () -> c(point(f.fsol - 3), 0));
    VraiUsagePassageS14.nv(true);
    VraiUsagePassageS14.cam("bouche_34_nv", () -> VraiUsagePassageS14.vueLibre(VraiUsagePassageS14.point(0, f.fsol + 1, 0), 38, 15),
        () -> VraiUsagePassageS14.point(0, f.fsol - 3, 0));
    // -- le puits --
    VraiUsagePassageS14.cam("puits_plongee_nv", () -> VraiUsagePassageS14.point(0.4, f.fsol - 2, 0.3), () -> VraiUsagePassageS14.point(0.2, -40, 0));
    // point(-26) picks the path point nearest Y -26, and enFace backs the camera 5 blocks off it,
    // 1.6 above.
    VraiUsagePassageS14.cam("puits_paroi_nv", () -> enFace(point(-26), 5.0, 1.6), () -> c(point(-26), 0.5));
    // The camera faces the point nearest Y -36 but aims at the point nearest -38, tilting the view
    // down.
    VraiUsagePassageS14.cam("puits_paroi_bas_nv", () -> enFace(point(-36), 5.0, 2.4), () -> c(point(-38), 0));
    VraiUsagePassageS14.cam("puits_contre_plongee_nv", () -> VraiUsagePassageS14.point(0.3, -37.5, 0.2), () -> VraiUsagePassageS14.point(0, f.fsol + 2, 0));
    VraiUsagePassageS14.cam("puits_racine_pres_nv", () -> enFace(point(-30), 2.2, 1.4), () -> c(point(-30), 0.6));
    VraiUsagePassageS14.nv(false);
    // Same framings as the night-vision shots, taken again after night vision is switched off.
    VraiUsagePassageS14.cam("puits_paroi", () -> enFace(point(-26), 5.0, 1.6), () -> c(point(-26), 0.5));
    VraiUsagePassageS14.cam("puits_racine_pres", () -> enFace(point(-30), 2.2, 1.4), () -> c(point(-30), 0.6));
    }

    // ---------------------------------------------------------------
    // la descente : des racines du trou jusqu'au pied en S14
    // ---------------------------------------------------------------

    static void descente() {
        VraiUsage.e(2, serveur -> {
            if (f == null) {
                return;
            }
            ServerPlayer j = VraiUsage.J(serveur);
            VraiUsage.N = Strates.strate13(serveur);
            // le joueur a la sortie, tourne vers le puits
            VraiUsage.viser(j, new Vec3(haut[0] + 0.5, haut[1], haut[2] + 0.5), c(point(f.fsol - 8), 0));
            preparer(j);
        });
        VraiUsage.sync();
        // -- le depart --
        VraiUsagePassageS14.nv(true);
        VraiUsagePassageS14.premiere("descente_depart", 6);
        camType(CameraType.THIRD_PERSON_BACK);
        VraiUsagePassageS14.premiere("descente_depart_dos", 4);
        camType(CameraType.FIRST_PERSON);
        // le parcours : les captures suivent sa progression
        VraiUsage.e(1, C -> VraiUsage.CLIENT.add(() -> {
            if (f != null) {
                PiloteRacines.lancer(f.parcours, false, 45f);
            }
        }));
        VraiUsage.sync();
        // Seven thresholds, names and perspectives used together: captures fall at 8, 20, 35, 50,
        // 65, 80 and 93 percent of the descent.
        suivre("descente_", new double[]{0.08, 0.2, 0.35, 0.5, 0.65, 0.8, 0.93},
            new String[]{"1_levre", "2_dos", "3", "4_dos", "5_nuage", "6_dos", "7_sous_nuage"},
            new CameraType[]{
                CameraType.FIRST_PERSON,
                CameraType.THIRD_PERSON_BACK,
                CameraType.FIRST_PERSON,
                CameraType.THIRD_PERSON_BACK,
                CameraType.FIRST_PERSON,
                CameraType.THIRD_PERSON_BACK,
                CameraType.THIRD_PERSON_BACK,
            });
        VraiUsage.e(10, serveur -> {
            if (f == null) {
                return;
            }
            ServerPlayer j = VraiUsage.J(serveur);
            // The descent counts only if it ends on bas in S14.
            boolean bon = complet(j, bas, true);
            VraiUsage.verif("t297 descente reelle par les racines (ravine S13 -> terrasse S14)", bon,
                String.format(Locale.ROOT, "%s ; plan complet %s, %d/%d points ; serveur : %s %.2f %.2f %.2f (attendu S14 %d %d %d), au sol %s, sante %.1f",
                    PiloteRacines.bilan, f.parcoursComplet, Math.min(PiloteRacines.idx, f.parcours.size()), f.parcours.size(),
                    j.level().dimension().location(), j.getX(), j.getY(), j.getZ(),
                    bas[0], bas[1] + 356, bas[2], j.onGround(), j.getHealth()));
            // Invulnerability comes back once the check is done, so the views between trips cannot
            // hurt the player.
            j.getAbilities().invulnerable = true;
            j.onUpdateAbilities();
        });
        VraiUsage.sync();
        // -- l'arrivee en S14 --
        VraiUsagePassageS14.premiere("descente_arrivee", 6);
        VraiUsagePassageS14.nv(false);
        // When the descent did not reach S14, the player is put on the foot so the S14 views still
        // work; the check above has already logged the failure.
        VraiUsage.e(1, serveur -> {
            VraiUsage.N = Strates.strate14(serveur);
            ServerPlayer j = VraiUsage.J(serveur);
            if (f != null && j.level().dimension() != Strates.STRATE_14) {
                CaptureS13.journal("[vrai] t297 : joueur pose au pied en S14 (la descente n'y est pas arrivee)");
                // Places the player at the foot shifted into S14, looking 4 blocks above it.
                VraiUsage.viser(j, s14(new Vec3(bas[0] + 0.5, bas[1], bas[2] + 0.5)), s14(c(bas, 4)));
            }
        });
        VraiUsage.sync();
        // -- le coin en S14, en vision nocturne --
        VraiUsagePassageS14.nv(true);
        VraiUsagePassageS14.cam("coin_s14_nv", () -> {
            // S14 corners are those with Y at or below -22; with none, the camera sits 6 above the
            // foot.
            int[] cel = coin(Integer.MIN_VALUE, -22);
            return cel == null ? s14(c(bas, 6)) : s14(enFace(cel, 2.6, 1.2));
        }, () -> {
            int[] cel = coin(Integer.MIN_VALUE, -22);
            return cel == null ? s14(c(bas, 9)) : s14(c(cel, 1.0));
        });
        VraiUsagePassageS14.nv(false);
        // mode court : ni pied ni buches, directement la montee
        if (!court) {
        piedEtBuches();
        }
        montee();
    }

    // ---------------------------------------------------------------
    // l'arrivee, les buches, l'arbre
    // ---------------------------------------------------------------

    static void piedEtBuches() {
    VraiUsagePassageS14.nv(true);
    VraiUsagePassageS14.cam("pied_racines_nv", () -> s14(enFace(bas, 4.5, 2.0)), () -> s14(c(bas, 5)));
    VraiUsagePassageS14.cam("pied_contre_plongee_nv", () -> s14(c(bas, 0.3)).add(0.6, 0, 0.4), () -> s14(c(bas, 9)));
    VraiUsagePassageS14.nv(false);
    VraiUsagePassageS14.cam("pied_racines",
        () -> s14(enFace(bas, 4.5, 2.0)), () -> s14(c(bas, 5)));
    VraiUsagePassageS14.cam("arrivee_34", () -> VraiUsagePassageS14.grotte(27, 284, 7), () -> VraiUsagePassageS14.grotte(0, 284, 0));
        // -- quatre buches posees en rang --
        VraiUsage.e(2, serveur -> {
            if (f == null) {
                return;
            }
            ServerLevel n = Strates.strate14(serveur);
            // The search centre takes the foot's X and Z at a fixed Y of 281.
            BlockPos base = new BlockPos(bas[0], 281, bas[2]);
            // The horizontal direction nearest to f.ax, f.az becomes the row's forward axis; its
            // clockwise side is the axis along which the logs are spaced.
            Direction av = Direction.getNearest(f.ax, 0, f.az);
            Direction cote = av.getClockWise();
            // Stored so expoK() and perp() can rebuild the same directions for later views.
            axeExpo = new Vec3(av.getStepX(), 0, av.getStepZ());
            expo = BlockPos.containing(VraiUsagePassageS14.grotte(6, 281, 0));
            // rang trop pres du pied : on le recule
            for (int k = -3; k <= 3; k++) {
                BlockPos p = expo.relative(cote, k);
                if (Math.abs(p.getX() - bas[0]) <= 1 && Math.abs(p.getZ() - bas[2]) <= 1) {
                    expo = BlockPos.containing(VraiUsagePassageS14.grotte(10, 281, 0));
                    break;
                }
            }
            // pour chaque buche : air degage autour, plancher au besoin, puis la buche
            // (debout, couchee en travers, couchee dans l'axe, ecorcee debout)
            for (int k = 0; k < 4; k++) {
                // Offsets -3, -1, 1 and 3 along the side axis put the logs two blocks apart around
                // expo; expoK(k) recomputes these same positions.
                BlockPos p = expo.relative(cote, k * 2 - 3);
                // Clears a 3 wide by 3 high space at each spot; flag 2 sends the change to clients
                // without neighbour updates.
                for (int h = 0; h <= 2; h++) {
                    for (int w = -1; w <= 1; w++) {
                        n.setBlock(p.relative(cote, w).above(h), Blocks.AIR.defaultBlockState(), 2);
                    }
                }
                // A plank floor is placed only when the block below is not a full collision cube.
                if (!n.getBlockState(p.below()).isCollisionShapeFullBlock(n, p.below())) {
                    n.setBlock(p.below(), Strate14.PLANCHES.get().defaultBlockState(), 2);
                }
                // k 0 is upright, k 1 lies across along the side axis, k 2 lies along the forward
                // axis, and k 3 is the stripped log, upright.
                BlockState st = (k == 3 ? Strate14.BUCHE_ECORCEE.get()
                    : Strate14.BUCHE.get()).defaultBlockState()
                    .setValue(RotatedPillarBlock.AXIS,
                        k == 1 ? cote.getAxis() : k == 2 ? av.getAxis() : Direction.Axis.Y);
                n.setBlock(p, st, 2);
            }
            // -- le pied de fut et le bout de branche les plus proches --
            pied = null;
            chicot = null;
            double dp = Double.MAX_VALUE, dc = Double.MAX_VALUE;
            // Loads 9 by 9 chunks, enough to cover the scan of 64 blocks each way.
            for (int i = -4; i <= 4; i++) {
                for (int k = -4; k <= 4; k++) {
                    n.getChunk((base.getX() >> 4) + i, (base.getZ() >> 4) + k);
                }
            }
            // Scans 129 by 129 columns over Y 262 to 303, about 700,000 block reads, keeping only
            // the mod's log block.
            for (int x = base.getX() - 64; x <= base.getX() + 64; x++) {
                for (int z = base.getZ() - 64; z <= base.getZ() + 64; z++) {
                    for (int y = 262; y < 304; y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        BlockState etat = n.getBlockState(p);
                        if (!etat.is(Strate14.BUCHE.get())) {
                            continue;
                        }
                        // Squared distance to base ranks candidates; the strict comparisons keep
                        // the first match found on ties.
                        double dd = p.distSqr(base);
                        Direction.Axis axe = etat.getValue(RotatedPillarBlock.AXIS);
                        if (axe == Direction.Axis.Y) {
                            // pied de fut : ni tronc ni bloc plein dessous
                            BlockState sous = n.getBlockState(p.below());
                            // The LOGS tag matches any log, so a mod log standing on another log
                            // is still rejected as a foot.
                            if (!sous.is(BlockTags.LOGS)
                                    && !sous.isCollisionShapeFullBlock(n, p.below()) && dd < dp) {
                                dp = dd;
                                pied = p;
                            }
                        } else {
                            // bout de branche : au moins un des deux bouts est libre
                            for (Direction.AxisDirection sd : Direction.AxisDirection.values()) {
                                BlockPos voisin = p.relative(Direction.fromAxisAndDirection(axe, sd));
                                if (n.getBlockState(voisin).isAir() && dd < dc) {
                                    dc = dd;
                                    chicot = p;
                                }
                            }
                        }
                    }
                }
            }
            CaptureS13.journal(String.format(Locale.ROOT,
                "[vrai] t297 buches : exposition en %s ; pied de fut le plus proche %s, bout de branche %s",
                expo.toShortString(), pied == null ? "aucun" : pied.toShortString(),
                chicot == null ? "aucun" : chicot.toShortString()));
        });
        VraiUsage.sync();
        // Another empty step between syncs after the logs are placed, before the views of them.
        VraiUsage.e(60, C -> { });
        VraiUsage.sync();
        // -- les buches, puis l'arbre, en vision nocturne --
        VraiUsagePassageS14.nv(true);
        // The camera sits 4 blocks behind the row along axeExpo, 2.3 up and 1.5 to the side.
        VraiUsagePassageS14.cam("buches_posees_34_nv", () -> Vec3.atCenterOf(expo).add(axeExpo.scale(-4)).add(0, 2.3, 0).add(perp(1.5)),
            () -> Vec3.atCenterOf(expo));
        // Log 0 stands upright, so this shot looks down onto its top end.
        VraiUsagePassageS14.cam("buche_bout_dessus_nv", () -> Vec3.atCenterOf(expoK(0)).add(axeExpo.scale(-0.9)).add(0, 1.7, 0),
            () -> Vec3.atCenterOf(expoK(0)).add(0, 0.3, 0));
        VraiUsagePassageS14.cam("buche_bout_cote_nv", () -> Vec3.atCenterOf(expoK(1)).add(perp(1.7)).add(axeExpo.scale(-0.5)).add(0, 0.5, 0),
            () -> Vec3.atCenterOf(expoK(1)));
        VraiUsagePassageS14.cam("buche_flanc_nv", () -> Vec3.atCenterOf(expoK(1)).add(axeExpo.scale(-1.8)).add(perp(0.6)).add(0, 0.6, 0),
            () -> Vec3.atCenterOf(expoK(1)));
        VraiUsagePassageS14.cam("buche_couchee_bout_nv", () -> Vec3.atCenterOf(expoK(2)).add(axeExpo.scale(-1.7)).add(perp(0.5)).add(0, 0.5, 0),
            () -> Vec3.atCenterOf(expoK(2)));
        VraiUsagePassageS14.cam("buche_ecorcee_dessus_nv", () -> Vec3.atCenterOf(expoK(3)).add(axeExpo.scale(-0.9)).add(0, 1.7, 0),
            () -> Vec3.atCenterOf(expoK(3)).add(0, 0.3, 0));
        // l'arbre le plus proche ; a defaut, au-dessus du rang
        VraiUsagePassageS14.cam("arbre_pied_nv", () -> (pied == null
                ? Vec3.atCenterOf(expo).add(0, 3, 0)
                : VraiUsagePassageS14.vueLibre(Vec3.atCenterOf(pied).add(0, -0.4, 0), 8, 5)), // pied de fut
            () -> pied == null ? Vec3.atCenterOf(expo) : Vec3.atCenterOf(pied).add(0, -0.2, 0));
        // Passes -30 where the other pied view passes 8, and aims at the foot from beneath.
        VraiUsagePassageS14.cam("arbre_pied_dessous_nv", () -> (pied == null
                ? Vec3.atCenterOf(expo).add(0, 3, 0)
                : VraiUsagePassageS14.vueLibre(Vec3.atCenterOf(pied).add(0, -0.6, 0), -30, 3.5)), // par dessous
            () -> pied == null ? Vec3.atCenterOf(expo) : Vec3.atCenterOf(pied));
        // Falls back to a view over the row when the scan found no branch end.
        VraiUsagePassageS14.cam("arbre_branche_nv", () -> (chicot == null
                ? Vec3.atCenterOf(expo).add(0, 3, 0)
                : VraiUsagePassageS14.vueLibre(Vec3.atCenterOf(chicot), 12, 4.5)), // le bout de branche
            () -> chicot == null ? Vec3.atCenterOf(expo) : Vec3.atCenterOf(chicot));
        VraiUsagePassageS14.nv(false);
        VraiUsagePassageS14.cam("arbre_34", () -> (pied == null
                ? Vec3.atCenterOf(expo).add(0, 3, 0)
                : VraiUsagePassageS14.vueLibre(Vec3.atCenterOf(pied), 22, 13)),
            () -> pied == null ? Vec3.atCenterOf(expo) : Vec3.atCenterOf(pied).add(0, 3, 0));
        VraiUsagePassageS14.cam("buches_posees_34",
            () -> Vec3.atCenterOf(expo).add(axeExpo.scale(-4)).add(0, 2.3, 0).add(perp(1.5)),
            () -> Vec3.atCenterOf(expo));
    }

    // ---------------------------------------------------------------
    // la montee : du pied en S14 jusqu'a la sortie en S13
    // ---------------------------------------------------------------

    static void montee() {
        VraiUsage.e(2, serveur -> {
            if (f == null) {
                return;
            }
            ServerPlayer j = VraiUsage.J(serveur);
            VraiUsage.N = Strates.strate14(serveur);
            // le joueur se tient en S14 au pied, regarde vers le haut du puits
            VraiUsage.viser(j, s14(new Vec3(bas[0] + 0.5, bas[1], bas[2] + 0.5)), s14(c(point(-66), 0)));
            preparer(j);
        });
        VraiUsage.sync();
        VraiUsagePassageS14.nv(true);
        VraiUsagePassageS14.premiere("montee_depart", 6);
        VraiUsage.e(1, C -> VraiUsage.CLIENT.add(() -> PiloteRacines.lancer(f.parcours, true, -30f)));
        VraiUsage.sync();
        // Eight thresholds for the climb, the first at 4 percent, the last at 97.
        suivre("montee_", new double[]{0.04, 0.12, 0.3, 0.45, 0.6, 0.75, 0.9, 0.97},
            new String[]{"1_attrape", "2_dos", "3_nuage", "4_dos", "5", "6_dos", "7", "8_levre_dos"},
            new CameraType[]{
                CameraType.FIRST_PERSON,
                CameraType.THIRD_PERSON_BACK,
                CameraType.FIRST_PERSON,
                CameraType.THIRD_PERSON_BACK,
                CameraType.FIRST_PERSON,
                CameraType.THIRD_PERSON_BACK,
                CameraType.FIRST_PERSON,
                CameraType.THIRD_PERSON_BACK,
            });
        VraiUsage.e(10, serveur -> {
            if (f == null) {
                return;
            }
            ServerPlayer j = VraiUsage.J(serveur);
            // The climb counts only if it ends on haut in S13, with Y unshifted.
            boolean bon = complet(j, haut, false);
            VraiUsage.verif("t297 montee reelle par les racines (terrasse S14 -> ravine S13)", bon,
                String.format(Locale.ROOT, "%s ; plan complet %s, %d/%d points ; serveur : %s %.2f %.2f %.2f (attendu S13 %d %d %d), au sol %s, sante %.1f",
                    PiloteRacines.bilan, f.parcoursComplet, Math.min(PiloteRacines.idx, f.parcours.size()), f.parcours.size(),
                    j.level().dimension().location(), j.getX(), j.getY(), j.getZ(),
                    haut[0], haut[1], haut[2], j.onGround(), j.getHealth()));
            j.getAbilities().invulnerable = true;
            j.onUpdateAbilities();
            VraiUsage.N = Strates.strate13(serveur); // retour en strate 13 : la sortie des racines
        });
        VraiUsage.sync();
        // -- l'arrivee en S13 --
        nvRafraichir();
        VraiUsagePassageS14.premiere("montee_arrivee", 6);
        camType(CameraType.THIRD_PERSON_FRONT);
        VraiUsagePassageS14.premiere("montee_arrivee_face", 4);
        camType(CameraType.FIRST_PERSON);
        // la sortie de la ravine, vue depuis le plus grand recul libre
        VraiUsagePassageS14.cam("sortie_ravine", () -> libreStricte(c(haut, 1.2), 28, 12), () -> c(haut, 0.8));
        VraiUsagePassageS14.nv(false);
        // Logs the final tally of the VraiUsage ok and ko counters.
        VraiUsage.e(2, serveur -> CaptureS13.journal("[vrai] t297 racines du puits : "
            + VraiUsage.ok + " ok, " + VraiUsage.ko + " echec(s)"));
    }

    /** Direction perpendiculaire a l'axe d'exposition, de longueur l. */
    static Vec3 perp(double l) {
        // Turns axeExpo a quarter turn in the horizontal plane, (x, z) to (-z, x); for example
        // axeExpo (1,0,0) with l 2 gives (0,0,2), the same side as the clockwise turn of east,
        // which is south.
        return new Vec3(-axeExpo.z * l, 0, axeExpo.x * l);
    }

    /** Position de la k-ieme buche du rang expose. */
    static BlockPos expoK(int k) {
        // axeExpo holds a unit step, so getNearest returns the same forward axis used when the row
        // was placed, and k*2-3 gives the same offsets.
        Direction av = Direction.getNearest(axeExpo.x, 0, axeExpo.z);
        return expo.relative(av.getClockWise(), k * 2 - 3);
    }
}
