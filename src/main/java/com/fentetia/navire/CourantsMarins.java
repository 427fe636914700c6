package com.fentetia.navire;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Les courants de surface : deux bruits simplex tirés de la graine du monde,
 * l'un vers l'est, l'autre vers le sud, qui évoluent lentement avec le temps.
 * Rien n'est sauvegardé.
 */
public final class CourantsMarins {

    /** Vitesse plafond du courant, en blocs par tick. */
    public static final double VITESSE_MAX = 0.0125;
    /** La taille des remous, en blocs. */
    private static final double ETENDUE = 384.0;
    /** Période d'évolution du bruit dans le temps, en ticks. */
    private static final double PERIODE = 24000.0;
    private static final long SEL = 0x5e70ca11c0da5eaL;

    @Nullable
    private static SimplexNoise versLEst;
    @Nullable
    private static SimplexNoise versLeSud;
    /**
     * The noises are cached per seed and rebuilt if the level's seed differs from the cached one.
     */
    private static long graineConnue;

    private CourantsMarins() {
    }

    /** Le courant à cet endroit, en blocs par tick. */
    public static Vec3 courantA(ServerLevel monde, double x, double z) {
        long graine = monde.getSeed();
        if (versLEst == null || versLeSud == null || graine != graineConnue) {
            // XOR with SEL gives these noises a seed distinct from the raw world seed. Both draw
            // from one RandomSource in turn, so swapping the two lines swaps the east and south
            // fields.
            RandomSource hasard = RandomSource.create(graine ^ SEL);
            versLEst = new SimplexNoise(hasard);
            versLeSud = new SimplexNoise(hasard);
            graineConnue = graine;
        }
        // The time axis advances by one noise unit every 24000 ticks.
        double temps = monde.getGameTime() / PERIODE;
        double est = versLEst.getValue(x / ETENDUE, z / ETENDUE, temps);
        double sud = versLeSud.getValue(x / ETENDUE, z / ETENDUE, temps);
        // La norme est plafonnée, la direction est gardée.
        double allure = Math.sqrt(est * est + sud * sud);
        // At or below 1, the speed is allure × 0.0125. Example: est 0.6, sud 0.8 → (0.0075, 0,
        // 0.01). Above 1, the norm is held at exactly VITESSE_MAX.
        double echelle = VITESSE_MAX / Math.max(1.0, allure);
        return new Vec3(est * echelle, 0.0, sud * echelle);
    }
}
