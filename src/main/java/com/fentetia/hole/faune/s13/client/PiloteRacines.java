/*
 * Each client tick, this steers the local player along a list of holds by pressing movement keys
 * and setting view angles, and it counts statistics until the route ends, the player dies, or 300
 * ticks pass without progress. lancer copies the route, reverses it for a descent, and resets all
 * the shared static state. tic must then be called repeatedly. It moves idx past every hold that
 * atteint accepts, then turns and walks toward the next hold. finir releases the keys, writes the
 * summary into bilan, and sets fini last.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate14.NoeudFoudroye;
import com.fentetia.hole.strate14.RacineFoudroyee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pilote le vrai joueur, a pied, le long d'une route de prises, en montee ou
 * en descente, en ne jouant que sur les touches et le regard. Aucun bloc
 * n'est pose ni casse. Chaque prise est {x, u, z, type} ; le type 1 est un
 * noeud.
 */
final class PiloteRacines {
    private PiloteRacines() {}

    /**
     * tic does nothing while actif is false, and finir clears it before building the summary.
     */
    static volatile boolean actif;
    static volatile boolean fini;
    static volatile boolean reussi;
    static volatile String bilan = "";

    static List<int[]> route = new ArrayList<>();
    static boolean montee;
    /**
     * Hold 0 is treated as the starting point, so progress begins at 1 and hold idx-1 always
     * exists when a move is classified.
     */
    static volatile int idx;
    static int tics;
    /**
     * This records the tick of the last advance and is used by the 300-tick timeout in tic.
     */
    static int dernierProgres;
    static int sauts;
    static int relais;
    static int noeuds;
    static int bascules;
    /**
     * It starts at full health; success needs it to stay at 20 for the whole run.
     */
    static float santeMin = 20f;
    static double chuteMax;
    static boolean solAvant;
    static Object dimAvant;
    /**
     * The pitch is passed once to lancer and held fixed on every tick.
     */
    static float tangage;

    static void lancer(List<int[]> parcours, boolean monter, float regard) {
        // The route is copied so that reversing it for a descent leaves the caller's list
        // untouched.
        route = new ArrayList<>(parcours);
        if (!monter) Collections.reverse(route);
        montee = monter;
        idx = 1;
        tics = 0; dernierProgres = 0; sauts = 0; relais = 0; noeuds = 0; bascules = 0;
        santeMin = 20f; chuteMax = 0; solAvant = true; dimAvant = null; tangage = regard;
        fini = false; reussi = false; bilan = ""; actif = true;
    }

    /**
     * For example, idx 5 on a 20-hold route gives 0.25; an empty route counts as complete.
     */
    static double progres() { return route.isEmpty() ? 1.0 : (double) idx / route.size(); }

    /** Hauteur des pieds dans le repere de la route (la strate 14 est decalee de 356). */
    static int u(LocalPlayer p) {
        // The 0.01 absorbs float error at a block top. In STRATE_14, feet at y 400.0 give u 44.
        return Mth.floor(p.getY() + 0.01) - (p.level().dimension() == Strates.STRATE_14 ? 356 : 0);
    }

    static BlockPos pos(LocalPlayer p, int[] q) {
        return new BlockPos(q[0], q[1] + (p.level().dimension() == Strates.STRATE_14 ? 356 : 0), q[2]);
    }

    /**
     * The test depends on the hold type: 0 is a column reached by height, 1 is a node surface, and
     * any other type is a ground spot near the block centre.
     */
    static boolean atteint(LocalPlayer p, int[] q) {
        boolean col = Mth.floor(p.getX()) == q[0] && Mth.floor(p.getZ()) == q[2];
        int u = u(p);
        if (q[3] == 0) return col && (montee ? u >= q[1] : u <= q[1]);
        if (q[3] == 1) {
            // The node top sits at u+0.625. For u 10, climbing accepts y from 10.425, while
            // descending needs the player on the ground with y between 10.325 and 10.925.
            double dessus = q[1] + 0.625;
            double y = p.getY() - (p.level().dimension() == Strates.STRATE_14 ? 356 : 0);
            return col && (montee ? y >= dessus - 0.20
                    : p.onGround() && Math.abs(y - dessus) < 0.30);
        }
        double dx = p.getX() - (q[0] + 0.5), dz = p.getZ() - (q[2] + 0.5);
        // The centre distance must be under about 0.707 blocks (squared below 0.5), on the ground
        // and at the same level.
        return p.onGround() && dx * dx + dz * dz < 0.5 && Math.abs(u - q[1]) <= 0;
    }

    static void lacher(Options o) {
        for (KeyMapping k : new KeyMapping[] {o.keyUp, o.keyDown, o.keyLeft, o.keyRight,
                o.keyJump, o.keyShift, o.keySprint})
            k.setDown(false);
    }

    static void finir(LocalPlayer p, boolean ok, String pourquoi) {
        actif = false;
        lacher(Minecraft.getInstance().options);
        reussi = ok;
        bilan = String.format(Locale.ROOT,
                "%s %s en %d tics (%.1f s) : %d/%d prises suivies, %d sauts, %d relais de cote, "
                        + "%d noeuds, %d bascule(s), sante min %.1f/20, plus grande chute %.2f bloc, "
                        + "0 bloc mine, arrivee %s %.2f %.2f %.2f%s",
                montee ? "montee" : "descente", ok ? "reussie" : "ECHEC", tics, tics / 20.0,
                idx, route.size(), sauts, relais, noeuds, bascules, santeMin, chuteMax,
                p == null ? "?" : p.level().dimension().location().getPath(),
                p == null ? 0.0 : p.getX(), p == null ? 0.0 : p.getY(), p == null ? 0.0 : p.getZ(),
                pourquoi.isEmpty() ? "" : " (" + pourquoi + ")");
        // The same summary is passed to CaptureS13.journal.
        CaptureS13.journal("[vrai] t297 pilote : " + bilan);
        // fini is set only after reussi and bilan, so a reader that sees fini also sees the final
        // result.
        fini = true;
    }

    static void tic() {
        if (!actif) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // While the player or level is missing, no tick is counted.
        if (p == null || mc.level == null) return;
        Options o = mc.options;
        tics++;
        santeMin = Math.min(santeMin, p.getHealth());
        chuteMax = Math.max(chuteMax, p.fallDistance);
        // Compte les changements de dimension d'un tic a l'autre.
        if (dimAvant != null && dimAvant != p.level().dimension()) bascules++;
        dimAvant = p.level().dimension();
        // Un saut : on quitte le sol avec une vitesse verticale nette.
        if (solAvant && !p.onGround() && p.getDeltaMovement().y > 0.3) sauts++;
        solAvant = p.onGround();
        if (p.isDeadOrDying()) {
            finir(p, false, "mort");
            return;
        }

        // Several holds can be passed in one tick. A node counts as noeuds, and a change of column
        // from the previous hold counts as relais.
        while (idx < route.size() && atteint(p, route.get(idx))) {
            int[] a = route.get(idx - 1), q = route.get(idx);
            if (q[3] == 1) noeuds++; else if (a[0] != q[0] || a[2] != q[2]) relais++;
            idx++;
            dernierProgres = tics;
        }
        if (idx >= route.size()) {
            // Reaching the end succeeds only with full health now and never below 20 during the
            // run.
            finir(p, p.getHealth() >= 20f && santeMin >= 20f, "");
            return;
        }
        // Going over 300 ticks, about 15 s at 20 ticks per second, without passing a hold stops
        // the run.
        if (tics - dernierProgres > 300) {
            int[] q = route.get(idx);
            finir(p, false, String.format(Locale.ROOT,
                    "bloque devant la prise %d (%d %d %d, type %d), pieds en u %d",
                    idx, q[0], q[1], q[2], q[3], u(p)));
            return;
        }

        int[] q = route.get(idx);
        BlockState b = mc.level.getBlockState(pos(p, q));
        float lacet = p.getYRot();
        // Face au mur de la racine (non pendante) ou du noeud vise, sinon vers le centre de la prise.
        Direction mur = b.getBlock() instanceof RacineFoudroyee && !b.getValue(RacineFoudroyee.PENDANTE)
                ? b.getValue(RacineFoudroyee.MUR)
                : b.getBlock() instanceof NoeudFoudroye ? b.getValue(NoeudFoudroye.MUR) : null;
        double tx = q[0] + 0.5, tz = q[2] + 0.5;
        double dx = tx - p.getX(), dz = tz - p.getZ();
        if (mur != null) {
            lacet = mur.toYRot();
        } else if (dx * dx + dz * dz > 0.09) {
            // 57.2957763671875 : degres par radian, en precision float
            lacet = (float) (Mth.atan2(dz, dx) * 57.2957763671875) - 90f;
        }
        p.setYRot(lacet);
        // The old rotation values are set equal so no turn is interpolated between frames.
        p.yRotO = lacet;
        p.setYHeadRot(lacet);
        p.setXRot(tangage);
        p.xRotO = tangage;

        // Ecart a la prise projete sur l'avant et la gauche du regard.
        double r = Math.toRadians(lacet);
        // At yaw 0, forward is (0, 1), meaning +z, and left is (1, 0), meaning +x.
        double fx = -Math.sin(r), fz = Math.cos(r), lx = Math.cos(r), lz = Math.sin(r);
        double av = dx * fx + dz * fz;
        double ga = dx * lx + dz * lz;
        // Inside this 0.16-block dead zone no key is pressed on that axis, which keeps the player
        // from oscillating around the target.
        double zm = 0.16;
        o.keyUp.setDown(av > zm);
        o.keyDown.setDown(av < -zm);
        o.keyLeft.setDown(ga > zm);
        o.keyRight.setDown(ga < -zm);
        boolean autreColonne = Mth.floor(p.getX()) != q[0] || Mth.floor(p.getZ()) != q[2];
        if (montee) {
            // When climbing, jump is held on every tick.
            o.keyJump.setDown(true);
            o.keyShift.setDown(false);
        } else {
            o.keyJump.setDown(false);
            // Encore au-dessus de la prise dans une racine : on lache tout pour glisser le long.
            boolean glisser = false;
            if (autreColonne && q[3] == 0 && p.onClimbable() && !p.onGround()) {
                // qy is the hold height converted back to world coordinates.
                double qy = q[1] + (p.level().dimension() == Strates.STRATE_14 ? 356 : 0);
                BlockState ici = mc.level.getBlockState(
                        BlockPos.containing(p.getX(), qy + 0.5, p.getZ()));
                // Sliding happens only while the feet are more than 0.18 above the hold and the
                // block at hold height in the current column is a RacineFoudroyee.
                glisser = p.getY() - qy > 0.18 && ici.getBlock() instanceof RacineFoudroyee;
            }
            if (glisser) {
                o.keyUp.setDown(false);
                o.keyDown.setDown(false);
                o.keyLeft.setDown(false);
                o.keyRight.setDown(false);
                o.keyShift.setDown(false);
            } else {
                // Accroupi sur une prise grimpable pour ne pas en tomber en changeant de colonne.
                o.keyShift.setDown(p.onClimbable() && autreColonne && !p.onGround());
            }
        }
    }
}
