package com.fentetia.faune.betes;

import com.fentetia.faune.FauneMod;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * Les cinq espèces de thons, réparties par le lieu. Elles diffèrent par
 * l'échelle et par la FORME : les faucilles de l'albacore, le gros œil de
 * l'obèse, les pectorales longues du germon, la silhouette ronde de l'obèse
 * et du thon rouge. {@code id} est la clé de la texture (thon_<id>.png).
 */
public enum EspeceThon {
    /**
     * The third value is the weight used by auHasard. The total is 20, so LISTAO comes up 8/20 =
     * 40% and ROUGE 1/20 = 5%.
     */
    LISTAO("listao", 0.50f, 8),
    ALBACORE("albacore", 1.00f, 5),
    OBESE("obese", 1.12f, 3),
    GERMON("germon", 0.64f, 3),
    ROUGE("rouge", 1.38f, 1);

    private final String id;
    private final float echelle;
    private final int poids;

    EspeceThon(String id, float echelle, int poids) {
        this.id = id;
        this.echelle = echelle;
        this.poids = poids;
    }

    public String id() { return id; }
    public float echelle() { return echelle; }
    public ResourceLocation texture() { return FauneMod.id("textures/entity/thon_" + id + ".png"); }

    /** L'albacore a ses faucilles. */
    public boolean faucilles() { return this == ALBACORE; }

    /** Le germon a les pectorales longues. */
    public boolean pectoralesLongues() { return this == GERMON; }

    /** Listao et thon rouge ont les pectorales courtes. */
    public boolean pectoralesCourtes() { return this == LISTAO || this == ROUGE; }

    /** L'obèse a le gros œil. */
    public boolean grosOeil() { return this == OBESE; }

    /** La silhouette ronde : l'obèse et le thon rouge. Les autres gardent le
     *  fuseau du thonidé. */
    public boolean rond() { return this == OBESE || this == ROUGE; }

    public static EspeceThon parId(int id) {
        EspeceThon[] toutes = values();
        // An out-of-range id falls back to LISTAO. Ids follow declaration order, so reordering
        // constants changes saved species.
        return (id < 0 || id >= toutes.length) ? LISTAO : toutes[id];
    }

    public static EspeceThon auHasard(RandomSource hasard) {
        int total = 0;
        for (EspeceThon e : values()) total += e.poids;
        // nextInt needs total > 0, so at least one weight must stay positive. Example: r = 12,
        // minus 8 gives 4, minus 5 gives -1, so ALBACORE.
        int r = hasard.nextInt(total);
        for (EspeceThon e : values()) {
            r -= e.poids;
            if (r < 0) return e;
        }
        // Not reached while r < total, because the running subtraction always goes negative by the
        // last constant.
        return LISTAO;
    }

    /** Tirage au lieu : eaux chaudes : le listao, parfois l'albacore ; eaux
     *  froides et profondes : germon, obèse et, plus rarement, thon rouge ; le
     *  reste, le tirage au sort pondéré. */
    public static EspeceThon pourLieu(Holder<Biome> biome, RandomSource hasard) {
        String c = biome.unwrapKey().map(k -> k.location().getPath()).orElse("");
        boolean chaud = c.contains("warm") || c.contains("lukewarm");
        boolean froid = c.contains("cold") || c.contains("frozen");
        boolean profond = c.contains("deep");
        // Warm is tested before cold and deep, so a deep lukewarm biome uses this 1-in-4 ALBACORE
        // draw.
        if (chaud) {
            return hasard.nextInt(4) == 0 ? ALBACORE : LISTAO;
        }
        if (froid) {
            // surtout le germon, puis l'obèse, rarement le rouge
            int r = hasard.nextInt(6);
            if (r == 0) return ROUGE;
            if (r <= 2) return OBESE;
            return GERMON;
        }
        if (profond) {
            // le germon aussi
            int r = hasard.nextInt(5);
            if (r == 0) return ROUGE;
            return r <= 2 ? OBESE : GERMON;
        }
        return auHasard(hasard);
    }
}
