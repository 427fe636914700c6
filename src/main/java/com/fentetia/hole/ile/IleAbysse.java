package com.fentetia.hole.ile;

import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.XoroshiroRandomSource;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.jetbrains.annotations.Nullable;

/**
 * L'Île de l'Abysse : champ de hauteur de l'île posée dans l'Overworld, avec le Trou en son centre.
 */
public final class IleAbysse {

    // --- géométrie (tout en blocs) ---
    public static final int RAYON = 1400;
    /**
     * Distance from the world origin where choisirCentre() places the island centre.
     */
    public static final int DISTANCE_MIN = 10500;
    public static final int DISTANCE_MAX = 13500;

    public static final int MER = 63;

    public static final double RACCORD = 1.85;
    public static final double LIMITE = 2.25;

    // --- la ceinture de montagnes ---
    private static final double ANNEAU = 0.5; // s du milieu de l'anneau
    private static final double ANNEAU_LARGEUR = 0.14; // largeur des contreforts
    private static final double MURAILLE_LARGEUR = 0.115; // largeur de base des murailles
    /**
     * Soft ceiling for ground plus mountains. The raw relief tends towards PLAFOND + PLAFOND_MARGE
     * = 300 before ECHELLE_MONTS is applied.
     */
    public static final double PLAFOND = 238.0; // ≈ 175 au-dessus des plaines
    public static final double PLAFOND_MARGE = 62.0;

    /** Facteur appliqué au relief des montagnes. */
    public static final double ECHELLE_MONTS = 0.77;

    /**
     * One island for the whole server, read from several threads.
     */
    private static volatile IleAbysse actuelle;

    private final SimplexNoise derive1;
    private final SimplexNoise derive2;
    private final SimplexNoise cote;
    private final SimplexNoise lobes;
    private final SimplexNoise collines;
    private final SimplexNoise monts;
    private final SimplexNoise cretes;
    private final SimplexNoise detail;
    // bruits partagés avec le reste du paquet
    final SimplexNoise bruitTrou;   // déforme le rayon du Trou
    final SimplexNoise zones;       // zones du sol (zone, zoneFine)
    private final SimplexNoise massifs; // où la ceinture monte à sa hauteur pleine
    private final SimplexNoise largeurs; // largeur variable des murailles

    public final long graine;
    public final int cx;
    public final int cz;

    /** Le Trou au centre de l'île. */
    public final TrouAbysse trou;

    public IleAbysse(long graine, int cx, int cz) {
        this.graine = graine;
        this.cx = cx;
        this.cz = cz;

        // les formes sont déformées par domain warping
        RandomSource alea = new XoroshiroRandomSource(graine ^ 0x5eb0caab155eL);
        this.derive1 = new SimplexNoise(alea);
        this.derive2 = new SimplexNoise(alea);
        this.cote = new SimplexNoise(alea);
        this.lobes = new SimplexNoise(alea);
        this.collines = new SimplexNoise(alea);
        this.monts = new SimplexNoise(alea);
        this.cretes = new SimplexNoise(alea);
        this.detail = new SimplexNoise(alea);
        this.bruitTrou = new SimplexNoise(alea);
        // Drawn here even though only TrouAbysse keeps them, so that zones and the next noises
        // keep their draws.
        SimplexNoise paroi = new SimplexNoise(alea);
        this.zones = new SimplexNoise(alea);
        SimplexNoise saillies = new SimplexNoise(alea);
        SimplexNoise pont = new SimplexNoise(alea);
        // flux séparé pour les massifs, sans décaler les autres bruits
        RandomSource aleaMonts = new XoroshiroRandomSource(graine ^ 0x3a551f5L);
        this.massifs = new SimplexNoise(aleaMonts);
        this.largeurs = new SimplexNoise(aleaMonts);

        this.trou = new TrouAbysse(this, paroi, saillies, pont);
    }

    @Nullable
    public static IleAbysse actuelle() {
        return actuelle;
    }

    public static void definir(@Nullable IleAbysse ile) {
        actuelle = ile;
    }

    /** s : rayon normalisé de l'île, st : rayon normalisé du Trou, hauteur : hauteur du sol. */
    public record Colonne(double s, double st, double hauteur) {}

    /**
     * Colonne de terrain en (x, z). Domaine : Overworld.
     */
    public Colonne colonne(double x, double z) {
        double px = x - cx;
        double pz = z - cz;

        // forme en coordonnées déformées
        double wx = px + 170.0 * fbm(derive1, px / 900.0, pz / 900.0, 3);
        double wz = pz + 170.0 * fbm(derive2, px / 900.0, pz / 900.0, 3);
        double r = Math.sqrt(wx * wx + wz * wz);

        // s ≈ 1 at RAYON. The two noise terms move the coast by at most about ±0.19, about ±266
        // blocks.
        double s = r / RAYON
                + 0.11 * fbm(cote, wx / 560.0, wz / 560.0, 4)
                + 0.08 * fbm(lobes, wx / 1800.0, wz / 1800.0, 2);

        // rayon non déformé autour du centre, perturbé par le bruit du Trou
        double rt = Math.sqrt(px * px + pz * pz);
        // Unwarped, so st = 1 about 280 blocks from the centre, ± small noise.
        double st = rt / 280.0
                + 0.10 * fbm(bruitTrou, px / 300.0, pz / 300.0, 3)
                + 0.04 * fbm(bruitTrou, px / 80.0 + 31.0, pz / 80.0 + 17.0, 2);

        // terre : plaines, plateaux vers l'intérieur et collines
        double terre = 64.0
                + 26.0 * lisse(0.98, 0.7, s)
                + 7.0 * fbm(collines, x / 240.0, z / 240.0, 3) * lisse(1.0, 0.86, s);

        // la ceinture : contreforts, murailles et pics autour de l'anneau
        double d = s - ANNEAU;
        // Gaussian around the ring; at d = 0.14, g = e⁻¹ ≈ 0.37.
        double g = Math.exp(-carre(d / ANNEAU_LARGEUR));
        double largeur = MURAILLE_LARGEUR * (1.0 + 0.2 * fbm(largeurs, wx / 900.0, wz / 900.0, 2));
        // exp(-(d/w)⁴) stays near 1 across the band and falls off sharply at its edges.
        double gm = Math.exp(-carre(carre(d / largeur))); // profil à sommet aplati
        double gs = Math.exp(-carre(d / (0.75 * largeur))); // sommets effilés le long du faîte

        // cols : la ceinture s'abaisse là où le bruit des massifs est bas
        double col = lisse(-0.2, -0.6, fbm(massifs, wx / 620.0 + 40.0, wz / 620.0, 2));
        double contreforts = g * (18.0 + 8.0 * fbm(monts, wx / 750.0, wz / 750.0, 2));
        double muraille = gm * (108.0 + 30.0 * fbm(monts, wx / 750.0, wz / 750.0, 2))
                * (0.8 + 0.2 * crete(cretes, wx / 420.0, wz / 420.0, 2))
                * (1.0 - 0.45 * col); // la bande reste montagne : les cols lui laissent 55 %
        double pics = gs * (95.0 + 40.0 * fbm(massifs, wx / 380.0, wz / 380.0, 2))
                * Math.pow(crete(cretes, wx / 230.0, wz / 230.0, 4), 1.6)
                * (1.0 - 0.6 * col);
        // détail de crêtes sur les murailles
        double montagne = (contreforts + muraille + pics + gm * 22.0 * crete(detail, wx / 80.0, wz / 80.0, 2))
                * lisse(1.3, 1.9, st); // pas de montagne près du Trou

        double brut = terre + montagne;
        // Equals PLAFOND + PLAFOND_MARGE·tanh((brut - PLAFOND)/PLAFOND_MARGE). For example, brut
        // 300 becomes 238 + 62·0.76 ≈ 285. Only montagne is lowered, so terre is never cut.
        if (brut > PLAFOND) { // écrêtage doux : le relief tend vers PLAFOND + PLAFOND_MARGE
            double e = Math.exp(-2.0 * (brut - PLAFOND) / PLAFOND_MARGE);
            montagne -= brut - (PLAFOND + PLAFOND_MARGE * (1.0 - e) / (1.0 + e));
        }

        // lèvre autour du Trou, vers st = 1.1
        double levre = 9.0 * Math.exp(-carre((st - 1.1) / 0.12));

        // l'échelle ne touche que la montagne
        montagne *= ECHELLE_MONTS;

        double sol = terre + montagne + levre;

        // fond marin autour de l'île, raccordé au sol près du rivage
        double fond = 61.0 - 34.0 * lisse(0.97, 1.35, s) + 3.0 * fbm(collines, x / 90.0, z / 90.0, 2);
        // Pure land for s ≤ 0.94, pure seabed for s ≥ 1.02. The seabed goes from about 61 to 27 by
        // s = 1.35, ± 3.
        double hauteur = Mth.lerp(lisse(0.94, 1.02, s), sol, fond);
        return new Colonne(s, st, hauteur);
    }

    /**
     * Bruit de zones à grande échelle.
     */
    public double zone(double x, double z) {
        return fbm(zones, x / 260.0, z / 260.0, 2);
    }

    /**
     * Bruit de zones au bloc près.
     */
    public double zoneFine(double x, double z) {
        return zones.getValue(x / 9.0 + 400.0, z / 9.0);
    }

    /** Rayon extérieur de l'île, en blocs. */
    public double rayonExterieur() {
        // Fixed value, independent of the noise; used only by proche() here.
        return 3860.0;
    }

    public boolean proche(int x, int z, double marge) {
        double dx = x - cx;
        double dz = z - cz;
        double r = rayonExterieur() + marge;
        // Squared distances avoid a square root; the boundary itself is outside.
        return dx * dx + dz * dz < r * r;
    }

    // --- utilitaires ---

    /**
     * fbm normalisé par la somme des amplitudes.
     */
    static double fbm(SimplexNoise bruit, double x, double z, int octaves) {
        double somme = 0.0;
        double amplitude = 1.0;
        double total = 0.0;
        // Needs octaves ≥ 1; with 0, 0/0 gives NaN. The offsets per octave keep the octaves from
        // sampling the same spot.
        for (int i = 0; i < octaves; i++) {
            somme += amplitude * bruit.getValue(x + i * 17.3, z - i * 11.9);
            total += amplitude;
            amplitude *= 0.5;
            x *= 2.03;
            z *= 2.03;
        }
        return somme / total;
    }

    /** Crêtes : plis (1-|n|)² sommés sur plusieurs octaves, normalisés. */
    static double crete(SimplexNoise bruit, double x, double z, int octaves) {
        double somme = 0.0;
        double amplitude = 1.0;
        double total = 0.0;
        for (int i = 0; i < octaves; i++) {
            // With noise in [-1, 1], v is in [0, 1] and peaks where the noise crosses zero.
            double v = 1.0 - Math.abs(bruit.getValue(x + i * 23.1, z + i * 7.7));
            somme += amplitude * v * v;
            total += amplitude;
            amplitude *= 0.5;
            x *= 2.1;
            z *= 2.1;
        }
        return somme / total;
    }

    /**
     * Smoothstep borné entre a et b ; a > b inverse la pente.
     */
    public static double lisse(double a, double b, double x) {
        // Needs a ≠ b. For example, lisse(0.98, 0.7, s) is 0 for s ≥ 0.98 and 1 for s ≤ 0.7.
        double t = Mth.clamp((x - a) / (b - a), 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    static double carre(double v) {
        return v * v;
    }

}
