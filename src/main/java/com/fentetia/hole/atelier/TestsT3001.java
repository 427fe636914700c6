/*
 * Checks stratum 14's tide paths against the live world. `lancer` runs the real `CheminsMaree14`
 * search with a passability test that reads the server level. It then checks the ford and siphon
 * results and compares every path cell with the actual blocks. A fake player follows each path
 * with both driving modes, and the paths are written to disk and read back. Each outcome goes
 * through `CommandesAtelier.verif`, and any exception becomes a failed check.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.CheminsMaree14;
import com.fentetia.hole.strate14.PilotageMaree14;
import com.fentetia.hole.strate14.TerrainStrate14;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * T300.1. Sonde de la strate 14 dans le vrai monde : on lance le vrai
 * calcul des chemins, on confronte chaque case aux blocs reels et on fait
 * suivre les chemins par un joueur simule.
 */
final class TestsT3001 {

    /**
     * Only static members, so the class is never instantiated.
     */
    private TestsT3001() {
    }

    /** Traversable quand le bloc n'a pas de collision plus haute que 0.2. */
    static boolean passable(ServerLevel level, BlockPos.MutableBlockPos m,
            int x, int y, int z) {
        // The mutable position is overwritten here, so callers must not rely on its previous
        // value.
        m.set(x, y, z);
        BlockState pieds = level.getBlockState(m);
        VoxelShape sh = pieds.getCollisionShape(level, m);
        // A shape whose top sits at 0.2 of a block or lower counts as floor-level; a shape
        // reaching 0.5 blocks the cell.
        return sh.isEmpty() || sh.max(Direction.Axis.Y) <= 0.2;
    }

    /**
     * Runs the whole probe. Most later steps need a finished search, so an unfinished one stops
     * the run after its failure is reported.
     */
    static void lancer(MinecraftServer server) {
        try {
            TerrainStrate14 rel = TerrainStrate14.actuel();
            ServerLevel level = Strates.strate14(server);
            // A missing terrain, an unloaded level or a failed `fulgurite` flag all yield one
            // failed check and no further work.
            if (rel == null || level == null || !rel.fulgurite.ok) {
                CommandesAtelier.verif(false, "t3001 : terrain S14 absent");
                return;
            }
            // The predicate below shares this single position and moves it on every query.
            BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
            // Le vrai calcul, dans le vrai monde (plafond 90 s).
            long a = System.currentTimeMillis();
            CheminsMaree14 calc = new CheminsMaree14(rel);
            // The search now asks the live level whether each cell is passable.
            calc.reel = (x, y, z) -> passable(level, m, x, y, z);
            // 90_000_000_000 equals the 90 s ceiling when counted in nanoseconds; the callback
            // logs each progress string.
            boolean fini = calc.calculer(90_000_000_000L,
                    s -> HoleMod.LOGGER.info("[t3001] reel : " + s));
            // Elapsed wall time is only reported, never tested.
            long ms = System.currentTimeMillis() - a;
            CommandesAtelier.verif(fini, String.format(Locale.ROOT,
                    "t3001 : calcul dans le monde reel termine dans le "
                    + "delai global de 90 s (%d ms, graine %d, pied %.0f "
                    + "%.0f)", ms,
                    server.getWorldData().worldGenOptions().seed(),
                    calc.pied[0], calc.pied[2]));
            // Later checks read the computed paths, so an unfinished search ends the probe here.
            if (!fini) return;
            // Le gue : un chemin jusqu'a la salle.
            boolean gueOk = calc.atteintGue && calc.cheminGue != null
                    && calc.cheminGue.size() >= 3;
            // The ford needs a reached flag and a path of at least three cells; a null path is
            // reported as 0 cells.
            CommandesAtelier.verif(gueOk, "t3001 : gue de basse mer jusqu'a "
                    + "la salle, chemin trouve (" + (calc.cheminGue == null
                    ? 0 : calc.cheminGue.size()) + " cases, apnee "
                    + calc.apneeGue + ")");
            // Le siphon : franchissable en APNEE a basse mer (1 a 16 pas).
            boolean siphOk = calc.atteintSiphon && calc.cheminSiphon != null
                    && calc.apneeSiphon >= 1 && calc.apneeSiphon <= 16;
            // Breath-hold length must fall within 1 to 16 inclusive, so both 0 and 17 fail.
            CommandesAtelier.verif(siphOk, "t3001 : siphon franchissable en "
                    + "apnee a basse mer (" + (calc.cheminSiphon == null
                    ? 0 : calc.cheminSiphon.size()) + " cases, apnee "
                    + calc.apneeSiphon + " pas)");
            // La concordance case par case : chaque case du chemin, x, y, z,
            // contre les blocs reels.
            concorde(level, "gue", calc.cheminGue);
            // A null path reaches `concorde`, which reports it as a failure.
            concorde(level, "siphon", calc.cheminSiphon);
            // Un joueur simule suit chaque chemin, avec l'ancienne puis la
            // nouvelle conduite.
            for (boolean ancien : new boolean[]{true, false}) {
                // Old driving runs first, then new; only the new one is judged.
                simuler(level, "gue", calc.cheminGue, ancien);
                simuler(level, "siphon", calc.cheminSiphon, ancien);
            }
            // Les chemins sont ecrits puis relus.
            Path chemin = server.getServerDirectory().resolve(
                    "apercu_strate14").resolve("t300_chemins.txt");
            calc.ecrire(chemin);
            // Success only requires the reread result to be non-null; its content is not compared.
            Object[] relu = CheminsMaree14.lire(chemin);
            CommandesAtelier.verif(relu != null, "t3001 : fichier de "
                    + "chemins ecrit et relu (" + chemin.toAbsolutePath()
                    + ")");
        } catch (Exception e) {
            HoleMod.LOGGER.error("t3001", e);
            // Turns the exception into a failed check instead of letting it propagate.
            CommandesAtelier.verif(false, "t3001 : exception " + e);
        }
    }

    /**
     * Un joueur factice suit la route case par case avec le pilotage du
     * vrai joueur (PilotageMaree14), dans le vrai monde, pendant au plus
     * 1800 tics, en comptant ses tics la tete sous l'eau.
     *
     * <p>Physique faite main, calquee sur celle du joueur : acceleration
     * et freinage differents dans l'eau (sous 253.4), au sol et en l'air.
     */
    static void simuler(ServerLevel level, String quoi, List<int[]> route,
            boolean ancien) {
        String cas = "t3001 : joueur simule, "
                + (ancien ? "ancienne conduite (c106)" : "nouvelle conduite")
                + ", " + quoi;
        // Fewer than three cells fails immediately without creating a player.
        if (route == null || route.size() < 3) {
            CommandesAtelier.verif(false, cas + " : pas de chemin");
            return;
        }
        // A name-based UUID from a fixed string gives every simulation the same profile.
        GameProfile prof = new GameProfile(
                UUID.nameUUIDFromBytes("t3001".getBytes()),
                "t3001_sim");
        FakePlayer joueur = new FakePlayer(level, prof);
        int[] d = route.get(0);
        // The player starts centred in the first cell, 0.1 above its floor.
        joueur.setPos(d[0] + 0.5, d[1] + 0.1, d[2] + 0.5);
        joueur.setDeltaMovement(Vec3.ZERO);

        // Water level used for both the body and head tests; `concorde` uses the same 253.4.
        double mer = 253.4;
        // The player already stands on cell 0, so the first target is 1.
        int idx = 1;
        int dernierProgres = 0;
        int apnee = 0;
        int apneeMax = 0;
        boolean fini = false;
        String bloque = "";
        // 1800 ticks at 20 per second is the 90 s named in the timeout message.
        final int delaiS = 1800;
        int t;
        for (t = 1; t <= delaiS; t++) {
            double px = joueur.getX();
            double py = joueur.getY();
            double pz = joueur.getZ();
            boolean dans = py < mer;
            // The head sits 1.62 above the feet: at py 252.0 the eyes are at 253.62, so the body
            // is wet but breath is not counted.
            boolean teteDedans = py + 1.62 < mer;
            // Surfacing resets the breath counter to zero.
            apnee = teteDedans ? apnee + 1 : 0;
            apneeMax = Math.max(apneeMax, apnee);

            // Any change of index counts as progress for the stall test.
            int nIdx = PilotageMaree14.avancer(px, py, pz, route, idx, ancien);
            if (nIdx != idx) {
                idx = nIdx;
                dernierProgres = t;
            }
            // Arrival is tested before drowning and stalling, so reaching the end on a bad tick
            // still succeeds.
            if (idx >= route.size()) {
                fini = true;
                break;
            }
            // Plus d'air apres 300 tics la tete sous l'eau.
            if (apnee > 300) {
                bloque = "noye (plus d'air)";
                break;
            }
            // Aucun progres depuis 300 tics.
            if (t - dernierProgres > 300) {
                // Safe to index because `idx` is below `size` here.
                int[] cible = route.get(idx);
                bloque = String.format(Locale.ROOT,
                        "bloque devant la case %d (%d %d %d), joueur %.2f "
                        + "%.2f %.2f", idx, cible[0], cible[1], cible[2], px,
                        py, pz);
                break;
            }

            PilotageMaree14.Commande cmd = PilotageMaree14.commande(
                    px, py, pz, joueur.getYRot(), joueur.onGround(), dans,
                    route, idx, ancien);
            joueur.setYRot(cmd.lacet);
            // L'entree, bouton par bouton, puis la normalisation du
            // vecteur.
            double fw = (cmd.avant ? 1 : 0) - (cmd.arriere ? 1 : 0);
            double st = (cmd.gauche ? 1 : 0) - (cmd.droite ? 1 : 0);
            double dbl = Math.sqrt(fw * fw + st * st);
            // Only diagonals exceed length 1: forward plus left, 1 and 1, becomes about 0.707
            // each.
            if (dbl > 1.0) {
                fw /= dbl;
                st /= dbl;
            }
            double ang = Math.toRadians(cmd.lacet);
            double sinAng = Math.sin(ang);
            double cosAng = Math.cos(ang);
            // Rotates input by yaw: at 0 degrees forward gives x 0, z 1; at 90 degrees it gives x
            // -1, z about 0.
            double ix = st * cosAng - fw * sinAng;
            double iz = fw * cosAng + st * sinAng;

            Vec3 mv = joueur.getDeltaMovement();
            double vx = mv.x;
            double vy = mv.y;
            double vz = mv.z;
            // Acceleration is 0.1 on the ground and 0.02 both in water and in the air.
            double acc = dans ? 0.02D : (joueur.onGround()
                    ? 0.1D : 0.02D);
            vx += ix * 0.98D * acc;
            vz += iz * 0.98D * acc;
            if (dans) {
                // In water, jump and dive nudge vertical speed by 0.04 per tick; on land, a jump
                // sets 0.42 only from the ground.
                if (cmd.saut) vy += 0.04D;
                if (cmd.plonge) vy -= 0.04D;
            } else if (cmd.saut && joueur.onGround()) {
                vy = 0.42D;
            }
            joueur.setDeltaMovement(vx, vy, vz);
            // Deplacement avec collisions, puis freinage selon le milieu.
            joueur.move(MoverType.SELF, joueur.getDeltaMovement());
            mv = joueur.getDeltaMovement();
            vx = mv.x;
            vy = mv.y;
            vz = mv.z;
            if (dans) {
                // Jumping against a wall in water gives a 0.3 lift to climb out.
                if (joueur.horizontalCollision && cmd.saut) vy = 0.3D;
                vx *= 0.8D;
                vy = vy * 0.8D - 0.005D;
                vz *= 0.8D;
            } else {
                // Ground friction is 0.546 and air 0.91; gravity then drag turns vy 0 into
                // -0.0784.
                double fr = joueur.onGround()
                        ? 0.546D : 0.91D;
                vx *= fr;
                vz *= fr;
                vy = (vy - 0.08D) * 0.98D;
            }
            joueur.setDeltaMovement(vx, vy, vz);
        }
        // Only a full loop run leaves both flags unset.
        if (!fini && bloque.isEmpty()) bloque = "delai de 90 s depasse";
        // After a full run `t` is 1801, reported as 90.1 s; the cell count is capped at the path
        // length.
        String bilan = String.format(Locale.ROOT,
                "%s en %d tics (%.1f s) : %d/%d cases, apnee maxi %d tics%s",
                fini ? "reussi" : "ECHEC", t, t / 20.0, Math.min(idx,
                route.size()), route.size(), apneeMax, bloque.isEmpty() ? ""
                : " (" + bloque + ")");
        if (ancien) {
            // Pour memoire, pas pour decider : l'ancienne conduite est
            // seulement journalisee.
            HoleMod.LOGGER.info("[t3001] {} : {} (pour memoire, attendu : "
                    + "la panne de c106)", cas, bilan);
        } else {
            // Only the new driving mode can fail the check.
            CommandesAtelier.verif(fini, cas + " : " + bilan);
        }
    }

    /** Chaque case, x y z, contre les blocs du monde. */
    static void concorde(ServerLevel level, String quoi, List<int[]> chemin) {
        // A null path counts as a failed concordance.
        if (chemin == null) {
            CommandesAtelier.verif(false, "t3001 : concordance " + quoi
                    + " : pas de chemin");
            return;
        }
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int ecarts = 0;
        StringBuilder detail = new StringBuilder();
        for (int i = 0; i < chemin.size(); i++) {
            int[] p = chemin.get(i);
            String probleme = null;
            // Tests run feet, head, then support, and only the first failure is recorded per cell.
            if (!passable(level, m, p[0], p[1], p[2])) {
                probleme = "pieds";
            } else if (!passable(level, m, p[0], p[1] + 1, p[2])) {
                probleme = "tete";
            } else if (p[1] >= 253.4
                    && passable(level, m, p[0], p[1] - 1, p[2])) {
                // Au-dessus de l'eau, chaque case doit avoir un appui dessous.
                probleme = "sans appui";
            }
            if (probleme != null) {
                ecarts++;
                // Every discrepancy is counted, but only the first six are detailed.
                if (ecarts <= 6) {
                    // `passable` left the position on the last cell it tested, so it is reset
                    // before naming the blamed block: above for the head, below for support.
                    m.set(p[0], p[1], p[2]);
                    detail.append(String.format(Locale.ROOT,
                            " case %d (%d %d %d) %s, %s ;", i, p[0], p[1],
                            p[2], probleme,
                            level.getBlockState(probleme.equals("tete")
                                    ? m.above() : probleme
                                    .equals("sans appui") ? m.below() : m)
                                    .getBlock().getName().getString()));
                }
            }
        }
        // Passes only with zero discrepancies; the details are appended to the message.
        CommandesAtelier.verif(ecarts == 0, String.format(Locale.ROOT,
                "t3001 : concordance case par case du chemin %s avec les "
                + "blocs reels : %d cases, %d ecarts%s", quoi,
                chemin.size(), ecarts, detail));
    }
}
