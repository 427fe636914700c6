package com.fentetia.astrede;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * La matière dont le de a ete fait, traduite en couleurs pour l'ecran.
 *
 * On prend l'icone de chaque bloc et on en moyenne les pixels pour obtenir la
 * couleur dominante, mise en cache par matière. Le metal, le verre et la laine
 * sont reperes aux mots-cles de l'identifiant.
 */
public final class StyleDe {

    /**
     * Each id is computed once; entries are never removed here.
     */
    private static final Map<String, float[]> CACHE = new HashMap<>();

    /**
     * These are the paper colour of the plain die.
     */
    private static float rouge = 0.98f;
    private static float vert = 0.94f;
    private static float bleu = 0.86f;
    private static float metal;
    private static float doux;
    /** 1 pour le verre et les pierres claires. */
    private static float cristal;
    /** 0 pour l'opaque, jusqu'a 1 pour le transparent. */
    private static float voile;
    private static boolean defaut = true;
    /** La vraie icone du bloc courant. */
    private static TextureAtlasSprite sprite;

    private StyleDe() {
    }

    /** Choisit la matière courante ; vide ou inconnue, on rend le de par defaut. */
    public static void utiliser(String id) {
        // The flags, paper colour and sprite are reset on this path.
        if (id == null || id.isEmpty() || MatiereDe.bloc(id) == null) {
            defaut = true;
            rouge = 0.98f;
            vert = 0.94f;
            bleu = 0.86f;
            metal = 0f;
            doux = 0f;
            cristal = 0f;
            voile = 0f;
            sprite = null;
            return;
        }
        sprite = icone(MatiereDe.bloc(id));
        // Array layout is r, v, b, metal, doux, cristal, voile (indices 0 to 6).
        float[] teinte = CACHE.computeIfAbsent(id, StyleDe::calculer);
        rouge = teinte[0];
        vert = teinte[1];
        bleu = teinte[2];
        metal = teinte[3];
        doux = teinte[4];
        cristal = teinte[5];
        voile = teinte[6];
        defaut = false;
    }

    /** L'icone du bloc courant ; nulle pour le de par defaut. */
    public static TextureAtlasSprite sprite() {
        return defaut ? null : sprite;
    }

    /** L'icone de particule d'un bloc ; nulle si le modele n'est pas disponible. */
    private static TextureAtlasSprite icone(Block bloc) {
        if (bloc == null) {
            return null;
        }
        try {
            // Any runtime failure while looking up the model yields null instead of throwing.
            return Minecraft.getInstance().getBlockRenderer()
                    .getBlockModel(bloc.defaultBlockState()).getParticleIcon();
        } catch (RuntimeException niveau) {
            return null;
        }
    }

    /** L'etiquette d'un de : un sac de des pour un identifiant compose, sinon le nom de la matière. */
    public static Component etiquette(String id) {
        if (id != null && id.contains("|")) {
            // A limit of -1 keeps empty parts: "a|" is a bag, while "|" or "||" gets an empty
            // label.
            for (String part : id.split("\\|", -1)) {
                if (!part.isEmpty()) {
                    return Component.translatable("item.fentetia.sac_de_des");
                }
            }
            return Component.empty();
        }
        Block bloc = MatiereDe.bloc(id);
        return bloc == null ? Component.empty()
                : Component.translatable("item.fentetia.de_astre.matiere", bloc.getName());
    }

    // CONTRASTE.

    /** Assez sombre pour que l'encre ordinaire s'y perde. */
    public static boolean sombre() {
        if (defaut) {
            return false;
        }
        // Both tests must hold. For red 0.9 with green and blue at 0, luminance is about 0.19, but
        // the 0.9 channel makes it not dark.
        return luminance() < 0.34f && Math.max(rouge, Math.max(vert, bleu)) < 0.46f;
    }

    /** Le verre, le vitrail, le givre : assez voile pour etre transparent. */
    public static boolean transparent() {
        // 0.42 is the same threshold that marks cristal in calculer.
        return !defaut && voile > 0.42f;
    }

    /**
     * L'encre pour la matière donnee : claire sur une matière sombre, foncee sinon.
     * Choisit aussi cette matière comme matière courante.
     */
    public static int encre(String id) {
        // Side effect: this id becomes the current material for every later call.
        utiliser(id);
        if (defaut) {
            return 0xFF1A1008;
        }
        // The threshold differs from sombre(). Blue 0.8 alone has luminance 0.058, so it gets
        // light ink here but dark ink from encreActuelle.
        return luminance() < 0.35f ? 0xFFF4EAD2 : 0xFF1A1008;
    }

    /** L'encre qui convient a la matière courante. */
    public static int encreActuelle() {
        if (!defaut && sombre()) {
            return 0xFFF4EAD2;
        }
        return 0xFF1A1008;
    }

    /**
     * Le liseré du de, dérivé de la matière : eclairci vers le blanc sur une matière
     * sombre, assombri sinon.
     */
    public static int lisere(boolean exterieur) {
        if (defaut) {
            return exterieur ? 0xFF1C140E : 0xFF4A3A2C;
        }
        float r;
        float v;
        float b;
        if (sombre()) {
            // Une matière sombre recoit un bord eclairci plutot qu'assombri.
            float blanc = exterieur ? 0.86f : 0.62f;
            r = Mth.clamp(rouge * (1 - blanc) + blanc, 0f, 1f);
            v = Mth.clamp(vert  * (1 - blanc) + blanc * 0.97f, 0f, 1f);
            b = Mth.clamp(bleu  * (1 - blanc) + blanc * 0.92f, 0f, 1f);
        } else {
            // Scale down: outer red 0.5 times 0.14 gives 0.07, or 17.
            float garde = exterieur ? 0.14f : 0.32f;
            r = rouge * garde;
            v = vert  * garde;
            b = bleu  * garde;
        }
        int ri = Mth.clamp((int) (r * 255f), 0, 255);
        int vi = Mth.clamp((int) (v * 255f), 0, 255);
        int bi = Mth.clamp((int) (b * 255f), 0, 255);
        return 0xFF000000 | ri << 16 | vi << 8 | bi;
    }

    /** Le givre, de la teinte de la matière, eclaire selon la lumiere. */
    public static int givre(float lumiere) {
        // A light level from 0 to 1 maps to a brightness of 0.84 to 1.0; the current colour is
        // used even for the plain die.
        float eclaire = 0.84f + 0.16f * lumiere;
        int r = Mth.clamp((int) (rouge * eclaire * 255f), 0, 255);
        int g = Mth.clamp((int) (vert * eclaire * 255f), 0, 255);
        int b = Mth.clamp((int) (bleu * eclaire * 255f), 0, 255);
        // Plus la matière est voilee, plus le givre est transparent.
        int a = Mth.clamp((int) (Mth.lerp(voile, 0.94f, 0.62f) * 255f), 120, 240);
        return a << 24 | r << 16 | g << 8 | b;
    }

    /** La luminance percue (Rec.709) de la couleur moyenne du de. */
    private static float luminance() {
        return 0.2126f * rouge + 0.7152f * vert + 0.0722f * bleu;
    }

    /**
     * La couleur moyenne de la matière d'un de, pour teinter ses pictogrammes plats.
     * Repli sur une couleur papier quand le de est sans matière.
     */
    public static int couleurObjet(ItemStack pile) {
        String id = MatiereDe.lire(pile);
        // An empty id returns before utiliser, leaving the current material unchanged.
        if (id.isEmpty()) {
            return 0xFFF3E6D0;
        }
        utiliser(id);
        int r = Mth.clamp((int) (rouge * 255f), 0, 255);
        int v = Mth.clamp((int) (vert * 255f), 0, 255);
        int b = Mth.clamp((int) (bleu * 255f), 0, 255);
        return r << 16 | v << 8 | b;
    }

    // LES COULEURS DU DE.

    /** Le centre du de, dans la couleur de la matière. */
    public static int centre(boolean verrou, float lumiere, float feutre) {
        if (defaut) {
            return verrou
                    ? teinte(1.00f, 0.90f - feutre * 0.40f, 0.58f, Math.min(1f, lumiere + 0.10f))
                    : teinte(0.98f, 0.94f + feutre * 0.30f, 0.86f, Math.min(1f, lumiere + 0.12f));
        }
        // Le verre et le métal montent leur éclat ; la laine presque pas.
        float eclat = cristal > 0f ? 0.16f : (metal > 0f ? 0.20f : doux > 0f ? 0.02f : 0.08f);
        return teinte(rouge, vert, bleu, Math.min(1f, lumiere + eclat));
    }

    /** Le bord du de : la teinte de la matière, assombrie. */
    public static int bord(boolean verrou, float lumiere, float feutre) {
        if (defaut) {
            return verrou
                    ? teinte(0.78f, 0.58f, 0.24f, lumiere)
                    : teinte(0.84f - feutre, 0.76f + feutre * 0.5f, 0.62f, lumiere * 0.92f);
        }
        float sombre = metal > 0f ? 0.62f : (doux > 0f ? 0.88f : 0.74f);
        // Metal keeps 0.04 more blue, for a slightly cool edge.
        return teinte(rouge * sombre, vert * sombre, bleu * (metal > 0f ? sombre + 0.04f : sombre),
                lumiere * 0.92f);
    }

    /** Le filet des cotes et l'encadre des pips. */
    public static int contour(boolean verrou, float lumiere) {
        if (defaut) {
            return verrou
                    ? teinte(0.40f, 0.26f, 0.08f, 0.85f + lumiere * 0.20f)
                    : teinte(0.38f, 0.28f, 0.18f, 0.75f + lumiere * 0.25f);
        }
        return teinte(rouge * 0.38f, vert * 0.34f, bleu * 0.30f, 0.80f + lumiere * 0.20f);
    }

    private static int teinte(float r, float v, float b, float lumiere) {
        // The metal sheen is capped at 1 before the light scaling.
        if (!defaut && metal > 0f) {
            r = Math.min(1f, r + 0.04f);
            v = Math.min(1f, v + 0.04f);
            b = Math.min(1f, b + 0.05f);
        }
        // The light factor may exceed 1 (contour reaches 1.05); the clamp keeps each channel
        // between 0 and 255.
        int ri = Mth.clamp((int) (r * lumiere * 255f), 0, 255);
        int vi = Mth.clamp((int) (v * lumiere * 255f), 0, 255);
        int bi = Mth.clamp((int) (b * lumiere * 255f), 0, 255);
        return 0xFF000000 | ri << 16 | vi << 8 | bi;
    }


    private static float[] calculer(String id) {
        Block bloc = MatiereDe.bloc(id);
        // Both sources return four values, so index 3 always exists; an unknown block gets flat
        // grey.
        float[] couleur = bloc == null ? new float[]{0.80f, 0.80f, 0.80f, 0f} : echantillon(bloc);
        String chemin = id.toLowerCase();
        // Keywords are substring matches on the whole id, namespace included.
        float metal = contient(chemin, "iron", "gold", "copper", "netherite", "ancient_debris",
                "fer", "or_") ? 1f : 0f;
        // Transparent par le vrai alpha de l'icone, ou par le nom.
        float voile = couleur.length > 3 ? couleur[3] : 0f;
        // A voile above 0.42 marks cristal even without a keyword.
        float cristal = (voile > 0.42f || contient(chemin, "glass", "verre", "amethyst", "quartz",
                "diamond", "emerald", "lapis", "prismarine_crystals", "sea_lantern", "glowstone",
                "shroomlight")) ? 1f : 0f;
        float doux = contient(chemin, "wool", "concrete", "terracotta", "laine") ? 1f : 0f;
        return new float[]{couleur[0], couleur[1], couleur[2], metal, doux, cristal, voile};
    }

    private static boolean contient(String chemin, String... bouts) {
        for (String bout : bouts) {
            if (chemin.contains(bout)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moyenne les pixels de l'icone du bloc ; repli sur la couleur de carte du bloc.
     * L'alpha des pixels pèse dans la moyenne, et l'alpha moyen donne le voile.
     */
    private static float[] echantillon(Block bloc) {
        try {
            TextureAtlasSprite sprite = Minecraft.getInstance().getBlockRenderer()
                    .getBlockModel(bloc.defaultBlockState())
                    .getParticleIcon();
            int largeur = sprite.contents().width();
            int hauteur = sprite.contents().height();
            if (largeur <= 0 || hauteur <= 0) {
                return carte(bloc);
            }
            float r = 0f;
            float v = 0f;
            float b = 0f;
            float poids = 0f;
            float alphaTotal = 0f;
            int compte = 0;
            // Environ huit echantillons par cote suffisent pour une couleur moyenne.
            int pas = Math.max(1, Math.min(largeur, hauteur) / 8);
            for (int y = 0; y < hauteur; y += pas) {
                for (int x = 0; x < largeur; x += pas) {
                    // Frame 0 is sampled. Red comes from the low byte and blue from bits 16 to 23.
                    int pixel = sprite.getPixelRGBA(0, x, y);
                    int alpha = pixel >>> 24 & 0xFF;
                    compte++;
                    alphaTotal += alpha;
                    // Near-invisible pixels still count toward the voile, but not toward the
                    // colour.
                    if (alpha < 12) {
                        continue;
                    }
                    float pesee = alpha / 255f;
                    r += (pixel & 0xFF) * pesee;
                    v += (pixel >> 8 & 0xFF) * pesee;
                    b += (pixel >> 16 & 0xFF) * pesee;
                    poids += pesee;
                }
            }
            // A fully opaque icon gives 0; half transparent pixels give about 0.5.
            float voile = compte == 0 ? 0f : 1f - alphaTotal / (compte * 255f);
            if (poids < 0.35f) {
                // An almost fully transparent icon gets a fixed pale glass colour with a voile of
                // at least 0.9.
                return new float[]{0.86f, 0.92f, 0.94f, Math.max(voile, 0.9f)};
            }
            return new float[]{r / (poids * 255f), v / (poids * 255f), b / (poids * 255f), voile};
        } catch (RuntimeException niveau) {
            return carte(bloc);
        }
    }

    /** Repli hors-jeu ou sur erreur : la couleur de carte du bloc. */
    private static float[] carte(Block bloc) {
        int col = bloc.defaultMapColor().col;
        // The map colour has no alpha, so its voile is 0.
        return new float[]{(col >> 16 & 0xFF) / 255f, (col >> 8 & 0xFF) / 255f, (col & 0xFF) / 255f, 0f};
    }
}
