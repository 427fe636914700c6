/*
 * Drives the local player along a route of cells, one client tick at a time. lancer resets every
 * counter and starts a run, then tic is called each tick. Each tick, tic samples health, air,
 * height, submersion and jumps, and asks PilotageMaree14 to advance the route index. It then
 * either ends the run or asks PilotageMaree14 for a command and applies it as look angles and held
 * keys. A run ends through finir, which always releases the keys and builds the bilan string.
 * progres reads the shared index for a progress fraction.
 */
package com.fentetia.hole.faune.s13.client;

import com.fentetia.hole.strate14.PilotageMaree14;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.tags.FluidTags;

/** Le pilote de marée : conduit le joueur local case par case le long d'une route, via
 * {@link PilotageMaree14}, en tenant ses touches, et dresse un bilan (sauts, apnée, air,
 * santé) à l'arrivée, à la mort, au blocage ou au délai dépassé. */
final class PiloteMaree {
    private PiloteMaree() {}

    /**
     * actif is true while driving, fini is set once a run ends or is stopped, and reussi holds the
     * outcome. They are volatile so that other threads see each write.
     */
    static volatile boolean actif;
    static volatile boolean fini;
    static volatile boolean reussi;

    /**
     * Each cell is read as x, y, z in its first three entries, as the stall message shows.
     */
    static List<int[]> route = new ArrayList<>();
    /**
     * The index of the next cell to reach; it equals route.size() once the route is complete.
     */
    static volatile int idx;
    static String nom = "";
    /** Compteurs du bilan — lus une fois à l'arrêt, écrits par le tic. */
    static int tics;
    /**
     * The tick count at the last index change; the stall check measures from here.
     */
    static int dernierProgres;
    static int ticsSousEau;
    static int apneeTics;          // apnée courante (tête SOUS l'eau d'affilée)
    static int apneeMax;
    static int sauts;
    /**
     * These values start as sentinels (full health, full air, a very high y), so the first tick's
     * min() replaces them.
     */
    static float santeMin = 20f;
    static int airMin = 300;
    static double yMin = 999;
    static volatile String bilan = "";
    /**
     * Ground state from the previous tick, used to detect when the player leaves the ground.
     */
    static boolean solAvant;

    static void lancer(String n, List<int[]> parcours) {
        nom = n;
        // The route is copied, so later changes to the caller's list do not move the pilot.
        route = new ArrayList<>(parcours);
        idx = 1; // la case de départ compte comme atteinte
        tics = 0;
        dernierProgres = 0;
        ticsSousEau = apneeTics = apneeMax = sauts = 0;
        santeMin = 20f;
        airMin = 300;
        yMin = 999;
        bilan = "";
        fini = false;
        reussi = false;
        solAvant = true;
        // actif is set last, so a thread that sees it true also sees the counters already reset.
        actif = true;
    }

    /** Fraction de route suivie du pilote en marche, ou du dernier bilan. */
    static double progres() {
        // Precedence reads as isEmpty || (!actif && !fini). Example: with 10 cells and idx 4 this
        // gives 0.4. It gives 0 before any run, or after a stop that came while idle.
        return route.isEmpty() || !actif && !fini ? 0 : (double) idx / route.size();
    }

    /** Arrête la conduite et LÂCHE les touches. */
    static void arreter(String pourquoi) {
        // A running pilot ends with a failure bilan; otherwise only the keys are released and the
        // run is marked finished, and bilan is left as it was.
        if (actif) finir(Minecraft.getInstance().player, false, pourquoi);
        else {
            lacher(Minecraft.getInstance().options);
            fini = true;
        }
    }

    static void lacher(Options o) {
        // tic holds these seven keys down, so releasing them here keeps the player from moving on
        // by itself after driving stops.
        for (KeyMapping k : new KeyMapping[] {o.keyUp, o.keyDown, o.keyLeft, o.keyRight,
                o.keyJump, o.keyShift, o.keySprint})
            k.setDown(false);
    }

    static void finir(LocalPlayer p, boolean ok, String pourquoi) {
        // Cleared first, so any later tic returns at once.
        actif = false;
        lacher(Minecraft.getInstance().options);
        reussi = ok;
        // Seconds are tics / 20, so 600 tics shows as 30.0 s. With no player, the arrival
        // coordinates show as 0.
        bilan = String.format(Locale.ROOT,
                "%s %s en %d tics (%.1f s) : %d/%d cases suivies, %d sauts, %d tics la tete sous l'eau, plus longue apnee %d tics (%.1f s), air mini %d/300, sante mini %.1f/20, y mini %.2f, arrivee %.2f %.2f %.2f%s",
                nom, ok ? "reussie" : "ECHEC", tics, tics / 20.0, idx, route.size(),
                sauts, ticsSousEau, apneeMax, apneeMax / 20.0, airMin, santeMin, yMin,
                p == null ? 0.0 : p.getX(), p == null ? 0.0 : p.getY(), p == null ? 0.0 : p.getZ(),
                pourquoi.isEmpty() ? "" : " (" + pourquoi + ")");
        CaptureS13.journal("[vrai] t300 pilote : " + bilan);
        fini = true;
    }

    /** Un tic du pilote : mesures, progression sur la route, arrêts, puis commande des touches. */
    static void tic() {
        if (!actif) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Without a player or level, nothing is counted, so such ticks add nothing to the
        // timeouts.
        if (p == null || mc.level == null) return;
        Options o = mc.options;
        tics++;
        santeMin = Math.min(santeMin, p.getHealth());
        airMin = Math.min(airMin, p.getAirSupply());
        yMin = Math.min(yMin, p.getY());
        boolean sousEau = p.isEyeInFluid(FluidTags.WATER);
        if (sousEau) {
            ticsSousEau++;
            apneeTics++;
            apneeMax = Math.max(apneeMax, apneeTics);
        } else apneeTics = 0;
        // A jump counts only on the tick the player leaves the ground while rising faster than
        // 0.3.
        if (solAvant && !p.onGround() && p.getDeltaMovement().y > 0.3) sauts++;
        solAvant = p.onGround();

        // Death is checked before progress, so a player who reaches the last cell while dying
        // still fails.
        if (p.isDeadOrDying()) {
            finir(p, false, "noye ou mort");
            return;
        }
        int ni = PilotageMaree14.avancer(p.getX(), p.getY(), p.getZ(), route, idx, false);
        if (ni != idx) {
            idx = ni;
            dernierProgres = tics;
        }
        // Success also requires that the lowest health seen stayed above zero.
        if (idx >= route.size()) {
            finir(p, santeMin > 0, "");
            return;
        }
        if (tics % 50 == 0)
            CaptureS13.journal(String.format(Locale.ROOT,
                    "[vrai] t300 pilote %s : tic %d, case %d/%d, joueur %.1f %.1f %.1f, eau %b, air %d, sante %.1f",
                    nom, tics, idx, route.size(), p.getX(), p.getY(), p.getZ(),
                    p.isInWater(), p.getAirSupply(), p.getHealth()));
        // At 20 ticks per second, 1800 ticks is 90 s.
        if (tics > 1800) {
            finir(p, false, "delai global de 90 s depasse");
            return;
        }
        // Ends the run after more than 300 ticks (15 s) with no index change. Example: last
        // progress at tic 200 means failure at tic 501. The route.get call is within bounds
        // because the completion check above has already returned when idx reaches the end.
        if (tics - dernierProgres > 300) {
            int[] q = route.get(idx);
            finir(p, false, String.format(Locale.ROOT,
                    "bloque devant la case %d (%d %d %d), joueur %.1f %.1f %.1f",
                    idx, q[0], q[1], q[2], p.getX(), p.getY(), p.getZ()));
            return;
        }

        PilotageMaree14.Commande c = PilotageMaree14.commande(p.getX(), p.getY(), p.getZ(), p.getYRot(),
                p.onGround(), p.isInWater(), route, idx, false);
        // The previous rotations (yRotO, xRotO) are set too, so the view snaps to the command
        // without easing from the old angle.
        p.setYRot(c.lacet);
        p.yRotO = c.lacet;
        p.setYHeadRot(c.lacet);
        p.setXRot(c.tangage);
        p.xRotO = c.tangage;
        o.keyUp.setDown(c.avant);
        o.keyDown.setDown(c.arriere);
        o.keyLeft.setDown(c.gauche);
        o.keyRight.setDown(c.droite);
        // Sprint is never held, whatever the command.
        o.keySprint.setDown(false);
        o.keyJump.setDown(c.saut);
        o.keyShift.setDown(c.plonge);
    }
}
