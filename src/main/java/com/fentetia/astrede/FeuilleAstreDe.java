/*
 * Keeps one player's 29-cell score sheet, where `VIDE` marks an unfilled cell, and scores dice
 * rolls for any cell. `evaluer` is static and writes nothing: it turns the dice into counts per
 * face 1–12 and applies the rule for the requested cell, and `inscrire` then records the chosen
 * score. `sousTotal`, `bonus` and `total` skip cells at or below zero, so empty cells never count.
 * `charger` and `lire` both reset the sheet before copying at most `CASES` values, from an array
 * or from an NBT int array.
 */
package com.fentetia.astrede;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

/**
 * Feuille du jeu Astre de : 29 cases ; les 12 premières rapportent un bonus de 50 dès que leur sous-total atteint 250.
 * Une case vide vaut {@value #VIDE}, une inscription nulle reste à zéro.
 */
public final class FeuilleAstreDe {

    public static final int CASES = 29;
    public static final int BONUS_SEUIL = 250;
    public static final int BONUS = 50;

    static final int VIDE = -1;

    /**
     * Each cell holds `VIDE` (-1) or a score; `inscrire` never stores a negative, but `charger`
     * and `lire` copy values as given.
     */
    private final int[] cases = new int[CASES];

    public FeuilleAstreDe() {
        vider();
    }

    public void vider() {
        for (int i = 0; i < CASES; i++) {
            cases[i] = VIDE;
        }
    }

    /**
     * The index is not bounds-checked here; callers can clamp it with `borne`.
     */
    public boolean libre(int index) {
        return cases[index] == VIDE;
    }

    /** Valeur inscrite, ou {@value #VIDE} si la case n'a pas encore été remplie. */
    public int valeur(int index) {
        return cases[index];
    }

    public boolean complete() {
        for (int valeur : cases) {
            if (valeur == VIDE) {
                return false;
            }
        }
        return true;
    }

    /** Inscrit le score d'une case ; un score négatif est ramené à zéro. */
    public void inscrire(int index, int score) {
        // Clamping to zero keeps a filled but worthless cell distinct from an empty one.
        cases[index] = Math.max(0, score);
    }

    public int bonus() {
        return sousTotal() >= BONUS_SEUIL ? BONUS : 0;
    }

    public int sousTotal() {
        int somme = 0;
        // Only cells 0–11 count, and the `> 0` test drops empty cells (-1); for example, upper
        // cells summing to 250 make `bonus` return 50.
        for (int i = 0; i < 12; i++) {
            if (cases[i] > 0) {
                somme += cases[i];
            }
        }
        return somme;
    }

    public int total() {
        // The total starts from the bonus and then adds every positive cell, so the upper cells
        // count once in the total and also decide the bonus.
        int somme = bonus();
        for (int valeur : cases) {
            if (valeur > 0) {
                somme += valeur;
            }
        }
        return somme;
    }

    /** Score d'une combinaison pour une case donnée (sans inscription). */
    public static int evaluer(int index, int[] des) {
        // With no die above zero, every cell scores 0.
        if (!lances(des)) {
            return 0;
        }
        int[] compte = compter(des);
        int somme = somme(des);
        return switch (index) {
            // Cell i counts the dice showing i+1: dice [3,3,5] at index 2 give 2 × 3 = 6.
            case 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 -> compte[index + 1] * (index + 1);
            // Cell 12 needs two different faces, each shown at least twice, and then scores the
            // sum of all dice.
            case 12 -> pairesDistinctes(compte) >= 2 ? somme : 0;
            case 13 -> maximum(compte) >= 3 ? somme : 0;
            case 14 -> maximum(compte) >= 4 ? somme : 0;
            case 15 -> maximum(compte) >= 5 ? somme + 20 : 0;
            case 16 -> maximum(compte) >= 6 ? somme + 40 : 0;
            // For example, [6,6,6,2,2] gives 3×6 + 2×2 + 45 = 67.
            case 17 -> full(compte);
            // Cells 18–22 want runs of 4 to 8 consecutive faces, each with its own base added to
            // the best run's sum.
            case 18 -> pointsSuite(compte, 4, 20);
            case 19 -> pointsSuite(compte, 5, 35);
            case 20 -> pointsSuite(compte, 6, 50);
            case 21 -> pointsSuite(compte, 7, 70);
            case 22 -> pointsSuite(compte, 8, 95);
            case 23, 24, 25, 26 -> somme;
            // Cells 27 and 28 pay a fixed 100 or 500, ignoring the dice sum.
            case 27 -> maximum(compte) >= 5 ? 100 : 0;
            case 28 -> maximum(compte) >= 10 ? 500 : 0;
            // Any index outside 0–28 scores 0.
            default -> 0;
        };
    }

    public void charger(int[] valeurs) {
        vider();
        // Resetting first leaves the cells past a short array empty, and values beyond `CASES` are
        // ignored.
        for (int i = 0; i < Math.min(CASES, valeurs.length); i++) {
            cases[i] = valeurs[i];
        }
    }

    public int[] copier() {
        return cases.clone();
    }

    public void ecrire(CompoundTag tag, String cle) {
        tag.putIntArray(cle, cases.clone());
    }

    public void lire(CompoundTag tag, String cle) {
        // A missing key yields an empty array in vanilla `CompoundTag`, which leaves the whole
        // sheet empty.
        int[] lu = tag.getIntArray(cle);
        vider();
        for (int i = 0; i < Math.min(CASES, lu.length); i++) {
            cases[i] = lu[i];
        }
    }

    private static boolean lances(int[] des) {
        for (int de : des) {
            if (de > 0) {
                return true;
            }
        }
        return false;
    }

    private static int[] compter(int[] des) {
        // Thirteen slots let a face value index its slot directly, leaving slot 0 unused; values
        // outside 1–12 are not counted.
        int[] compte = new int[13];
        for (int de : des) {
            if (de >= 1 && de <= 12) {
                compte[de]++;
            }
        }
        return compte;
    }

    private static int somme(int[] des) {
        int somme = 0;
        for (int de : des) {
            // Unlike `compter`, the sum includes every die value, even those outside 1–12.
            somme += de;
        }
        return somme;
    }

    private static int maximum(int[] compte) {
        int max = 0;
        for (int i = 1; i <= 12; i++) {
            max = Math.max(max, compte[i]);
        }
        return max;
    }

    private static int pairesDistinctes(int[] compte) {
        int paires = 0;
        for (int i = 1; i <= 12; i++) {
            if (compte[i] >= 2) {
                paires++;
            }
        }
        return paires;
    }

    private static int full(int[] compte) {
        // -1 means no full was found, since any real 3a + 2b is positive.
        int meilleur = -1;
        for (int a = 1; a <= 12; a++) {
            if (compte[a] >= 3) {
                for (int b = 1; b <= 12; b++) {
                    if (b != a && compte[b] >= 2) {
                        meilleur = Math.max(meilleur, 3 * a + 2 * b);
                    }
                }
            }
        }
        return meilleur < 0 ? 0 : 45 + meilleur;
    }

    private static int grandFull(int[] compte) {
        int meilleur = -1;
        for (int a = 1; a <= 12; a++) {
            if (compte[a] >= 4) {
                for (int b = 1; b <= 12; b++) {
                    if (b != a && compte[b] >= 3) {
                        meilleur = Math.max(meilleur, 4 * a + 3 * b);
                    }
                }
            }
        }
        return meilleur < 0 ? 0 : 70 + meilleur;
    }

    /**
     * The window slides over faces 1–12: with faces 2–6 present and a length of 4, the windows 2–5
     * (sum 14) and 3–6 (sum 18) both match, and the result is base + 18.
     */
    private static int pointsSuite(int[] compte, int longueur, int base) {
        int meilleur = 0;
        boolean trouve = false;
        for (int debut = 1; debut + longueur - 1 <= 12; debut++) {
            int somme = 0;
            boolean ok = true;
            for (int k = 0; k < longueur; k++) {
                if (compte[debut + k] < 1) {
                    ok = false;
                    break;
                }
                somme += debut + k;
            }
            if (ok) {
                trouve = true;
                meilleur = Math.max(meilleur, somme);
            }
        }
        return trouve ? base + meilleur : 0;
    }

    /** Ramène un index dans les bornes de la feuille. */
    public static int borne(int index) {
        return Mth.clamp(index, 0, CASES - 1);
    }
}
