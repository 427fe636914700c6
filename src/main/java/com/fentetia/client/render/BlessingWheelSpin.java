package com.fentetia.client.render;

import net.minecraft.util.RandomSource;

/**
 * Curseur de la roue des bénédictions, en fonction du temps.
 *
 * Après une attente, le curseur recule un peu, se lance, ralentit de façon exponentielle
 * jusqu'à la vitesse de glissade, puis freine à décélération constante jusqu'à s'arrêter
 * exactement sur la cible.
 */
public final class BlessingWheelSpin {

    private final double start;
    private final double pullback;
    private final double target;

    // Lancement puis phase exponentielle.
    private final double vPeak;
    private final double expoLogRatio;

    // Glissade finale, à décélération constante.
    private final double vSlow;
    private final double aSlow;

    /**
     * @param target position d'arrêt du curseur
     * @param slot taille d'une tuile dans l'espace du curseur
     */
    public BlessingWheelSpin(double start, double pullback, double target, double slot, RandomSource rng) {
        this.start = start;
        this.pullback = pullback;
        this.target = target;

        // Distance from the pulled-back point to the target, never less than one tile, so the
        // cursor always ends up moving forward. For example, start 0, pullback 2 and target 100
        // give 102.
        double gap = Math.max(target - (start - pullback), slot);
        // Duration of the final glide, between 16 and 20 seconds.
        double slowTime = 16.0 + rng.nextDouble() * 4.0;

        // Longueur de la glissade tirée d'une durée et d'une vitesse de départ aléatoires,
        // puis bornée par le trajet disponible.
        double slowStartSpeed = slot * (28.0 + rng.nextDouble() * 10.0);
        // Distance covered while slowing linearly to zero is v·T/2. For example, 30 tiles/s over
        // 18 s gives 270 tiles.
        double wantedSlide = slowStartSpeed * slowTime * 0.5;
        double maxSlide = Math.max(gap * 0.35, slot * 40.0);
        // Keeps 8 tiles of the gap for the launch and exponential phases, but the floor below can
        // push past this cap when the gap is short.
        double slide = Math.min(wantedSlide, Math.min(maxSlide, gap - slot * 8.0));
        // Au moins 24 tuiles de glissade.
        slide = Math.max(slide, slot * 24.0);

        // Chosen so that a constant deceleration over slowTime covers exactly slide, since slide =
        // vSlow·T/2.
        this.vSlow = 2.0 * slide / slowTime;
        // The speed reaches zero exactly at endTime.
        this.aSlow = -this.vSlow / slowTime;

        this.launchStartTime = IDLE_SECONDS + PULLBACK_SECONDS;
        this.expoStartTime = launchStartTime + LAUNCH_SECONDS;
        this.slowStartTime = expoStartTime + EXPO_SECONDS;
        this.endTime = slowStartTime + slowTime;

        // Must come after vSlow is set, because solvePeakSpeed and distanceAfterPullback read the
        // field.
        this.vPeak = solvePeakSpeed(gap, slide);
        // Negative log ratio. The 1.01 floor keeps it away from zero, where expoPos would divide
        // by it.
        this.expoLogRatio = Math.log(vSlow / Math.max(vPeak, vSlow * 1.01));

        this.pLaunch = start - pullback;
        // The launch curve v = vPeak·(3q²−2q³) integrates to half of vPeak·LAUNCH_SECONDS.
        this.pExpo = pLaunch + 0.5 * vPeak * LAUNCH_SECONDS;
        // By the choice of vPeak, pSlow + slide lands on the target.
        this.pSlow = pExpo + expoTravel(vPeak, vSlow, EXPO_SECONDS);
    }

    public double target() {
        return target;
    }

    public double duration() {
        return endTime;
    }

    /** Vrai pendant la glissade finale. */
    public boolean isCasinoPhase(double t) {
        return t >= slowStartTime && t < endTime;
    }

    /** 0 → 1 sur la glissade, 1 à partir de l'arrêt. */
    public double casinoProgress(double t) {
        if (t >= endTime) {
            return 1.0;
        }
        if (t <= slowStartTime) {
            return 0.0;
        }
        return (t - slowStartTime) / (endTime - slowStartTime);
    }

    public double position(double t) {
        if (t >= endTime) {
            return target;
        }
        double launch = t - IDLE_SECONDS;
        if (launch <= 0) {
            return start;
        }
        if (launch < PULLBACK_SECONDS) {
            // Cosine ease from start back to start − pullback, with zero speed at both ends.
            return start - pullback * 0.5 * (1.0 - Math.cos(Math.PI * launch / PULLBACK_SECONDS));
        }
        if (t < expoStartTime) {
            double q = (t - launchStartTime) / LAUNCH_SECONDS;
            // Integral of the launch speed curve. At q = 1 it gives 0.5·vPeak·LAUNCH_SECONDS,
            // which matches pExpo.
            return pLaunch + vPeak * LAUNCH_SECONDS * (q * q * q - 0.5 * q * q * q * q);
        }
        if (t < slowStartTime) {
            return pExpo + expoPos(t - expoStartTime);
        }
        double s = t - slowStartTime;
        // At s = slowTime this equals pSlow + vSlow·T/2, which is pSlow + slide and so the target.
        return pSlow + vSlow * s + 0.5 * aSlow * s * s;
    }

    public double speed(double t) {
        if (t >= endTime || t <= IDLE_SECONDS) {
            return 0.0;
        }
        double launch = t - IDLE_SECONDS;
        if (launch < PULLBACK_SECONDS) {
            return -pullback * 0.5 * Math.PI / PULLBACK_SECONDS * Math.sin(Math.PI * launch / PULLBACK_SECONDS);
        }
        if (t < expoStartTime) {
            double q = (t - launchStartTime) / LAUNCH_SECONDS;
            // Rises from 0 to vPeak with zero slope at both ends, and joins the exponential phase
            // at vPeak.
            return vPeak * (3.0 * q * q - 2.0 * q * q * q);
        }
        if (t < slowStartTime) {
            // At the end of the phase exp(expoLogRatio) gives vSlow, matching the start of the
            // glide.
            return vPeak * Math.exp(expoLogRatio * (t - expoStartTime) / EXPO_SECONDS);
        }
        // Décélération constante jusqu'à l'arrêt.
        return Math.max(0.0, vSlow + aSlow * (t - slowStartTime));
    }

    /**
     * Vitesse max du lancement telle que la distance parcourue après le recul égale exactement
     * la distance restante — la roue s'arrête donc sur la cible, à vitesse nulle.
     */
    private double solvePeakSpeed(double gap, double slide) {
        double lo = vSlow * 1.05;
        double hi = Math.max(lo * 8.0, 2.0 * gap / LAUNCH_SECONDS);
        // Doubles hi until it overshoots the gap, capped at 1e9. The distance grows with vPeak, so
        // bisection applies.
        while (distanceAfterPullback(hi, slide) < gap && hi < 1.0e9) {
            hi *= 2.0;
        }
        // 80 halvings shrink the bracket well below double precision.
        for (int i = 0; i < 80; i++) {
            double mid = (lo + hi) * 0.5;
            if (distanceAfterPullback(mid, slide) < gap) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) * 0.5;
    }

    private double distanceAfterPullback(double vPeak, double slide) {
        return 0.5 * vPeak * LAUNCH_SECONDS + expoTravel(vPeak, vSlow, EXPO_SECONDS) + slide;
    }

    /** Intégrale de vPeak * e^(r t / T) sur [0, t]. */
    private double expoPos(double t) {
        if (Math.abs(expoLogRatio) < 1.0e-9) {
            return vPeak * t;
        }
        return vPeak * EXPO_SECONDS / expoLogRatio * (Math.exp(expoLogRatio * t / EXPO_SECONDS) - 1.0);
    }

    private static double expoTravel(double v0, double v1, double seconds) {
        if (seconds <= 0) {
            return 0.0;
        }
        // Near-equal speeds would give 0/0 in the log mean, so the arithmetic mean is used
        // instead.
        if (v0 <= v1 * 1.01) {
            return 0.5 * (v0 + v1) * seconds;
        }
        // Distance of an exponential decay from v0 to v1. For example, 100 → 10 over 10.5 s gives
        // 90·10.5/ln 10 ≈ 410.
        return (v0 - v1) * seconds / Math.log(v0 / v1);
    }

    private static final double IDLE_SECONDS = 0.45;
    private static final double PULLBACK_SECONDS = 0.32;
    private static final double LAUNCH_SECONDS = 0.55;
    private static final double EXPO_SECONDS = 10.5;

    private final double launchStartTime;
    private final double expoStartTime;
    private final double slowStartTime;
    private final double endTime;

    private final double pLaunch;
    private final double pExpo;
    private final double pSlow;
}
