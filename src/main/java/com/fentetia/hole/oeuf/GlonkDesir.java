package com.fentetia.hole.oeuf;

import com.fentetia.hole.glonktex.GlonkTex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * L'Hole écoute en glonk : verdict selon la part de mots glonk d'un vœu,
 * et traduction mot à mot.
 */
public final class GlonkDesir {

    /** Ce que l'Hole conclut de la langue d'un vœu. */
    public enum Verdict {
        /** Aucun mot glonk, ou glonk minoritaire / mêlé de langue courante : traitement habituel. */
        ORDINAIRE,
        /** Glonk PUR, rien d'autre. */
        DOUBLE,
        /** Glonk majoritaire mêlé de mots inconnus, sans langue courante. */
        RATE
    }

    /** Mots courants (français et anglais) qui trahissent une langue ordinaire
     *  dans le vœu. */
    static final Set<String> COURANTS = Set.of(
            "je", "moi", "veux", "voudrais", "donne", "donnez", "le", "la",
            "les", "un", "une", "des", "du", "de", "et", "ou", "en", "dans",
            "pour", "avec", "sans", "mon", "ma", "mes", "ton", "ta", "tes",
            "son", "sa", "ses", "plus", "tres", "devenir", "etre", "avoir",
            "souhaite", "aimerais", "obtenir", "jamais", "toujours", "qui",
            "que", "pas", "ne", "est", "sont", "suis", "fort", "force",
            "vitesse", "rapide", "or", "fer", "pierre", "soin", "guerir",
            "i", "me", "my", "want", "wish", "give", "the", "a", "an",
            "of", "and", "to", "be", "become", "get", "some", "with",
            "for", "in", "on", "please", "gold", "iron", "stone", "strong",
            "fast", "heal", "never", "die", "mourir", "corps", "ame",
            "lingot", "lingots", "tresor");

    /** Traduit mot à mot via {@link GlonkTex#SENS} ; « NUMAKAMA MARANA » donne
     *  « resistance », les mots inconnus restent tels quels, en minuscules. */
    public static String traduire(String texte) {
        List<String> sortie = new ArrayList<>();
        List<String> mots = new ArrayList<>();
        // Splits into runs of letters or runs of digits, uppercased with Locale.ROOT. Punctuation
        // and spaces are dropped.
        Matcher recherche = Pattern
                .compile("\\p{L}+|\\d+").matcher(texte.toUpperCase(Locale.ROOT));
        while (recherche.find()) {
            mots.add(recherche.group());
        }
        for (int i = 0; i < mots.size(); i++) {
            String mot = mots.get(i);
            // The pair NUMAKAMA MARANA is checked before the single-word lookup. i++ skips MARANA
            // so it is not translated a second time.
            if (mot.equals("NUMAKAMA") && i + 1 < mots.size()
                    && mots.get(i + 1).equals("MARANA")) {
                sortie.add("resistance");
                i++;
                continue;
            }
            String sens = GlonkTex.SENS.get(mot);
            sortie.add(sens != null ? sens : mot.toLowerCase(Locale.ROOT));
        }
        // Collapses runs of whitespace in the joined result and trims it. Empty input gives "".
        return String.join(" ", sortie).replaceAll("\\s+", " ").strip();
    }

    private GlonkDesir() {
    }

    /**
     * Words that are not glonk count as ordinary language if they are in COURANTS or have at most
     * two letters. An empty wish has no glonk word and is ORDINAIRE.
     */
    public static Verdict verdict(String texte) {
        List<String> mots = GlonkTex.mots(texte);
        int connus = 0;
        boolean langue = false;
        for (String mot : mots) {
            if (GlonkTex.mot(mot)) {
                connus++;
            } else if (COURANTS.contains(mot.toLowerCase(Locale.ROOT)) || mot.length() <= 2) {
                langue = true;
            }
        }
        // Aucun mot glonk : vœu ordinaire.
        if (connus == 0) {
            return Verdict.ORDINAIRE;
        }
        // DOUBLE only when every word is glonk.
        if (connus == mots.size()) {
            return Verdict.DOUBLE;
        }
        // Exiger une MAJORITÉ de glonk : un vœu ordinaire où passe un terme
        // glonk isolé ne doit pas débrancher ; ce qui compte, c'est la langue
        // dominante.
        if (!langue && connus * 2 > mots.size()) {
            // Glonk must be a strict majority. Example: 3 glonk + 2 unknown long words gives 6 >
            // 5, so RATE. But 2 + 2 gives 4, not > 4, so ORDINAIRE. A single COURANTS word or
            // short word also makes it ORDINAIRE.
            return Verdict.RATE;
        }
        return Verdict.ORDINAIRE;
    }
}
