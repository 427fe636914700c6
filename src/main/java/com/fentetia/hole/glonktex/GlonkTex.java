/*
 * Builds a fixed lexicon from a flat array of alternating glonk words and French meanings, exposed
 * as an ordered word list, an ordered word-to-meaning map and a private set used for lookups. A
 * sentence is split into runs of letters, and each run is upper-cased with the root locale and
 * looked up in that set. The sentence passes only when it has at least one word and every word is
 * found. All three collections are built once in the static initializer and cannot be modified
 * afterwards.
 */
package com.fentetia.hole.glonktex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * GlonkTex : lexique du glonk, chaque mot avec son sens en français, et
 * vérification qu'une phrase n'est faite que de mots du lexique.
 */
public final class GlonkTex {

	/**
	 * No instances are needed, since every member is static.
	 */
	private GlonkTex() {
	}

	/** Paires : mot glonk puis son sens. */
	private static final String[] PAIRES = {"RANASA", "personne", "ANASA", "moi", "ATANA", "tu", "UVA", "il", "IA",
			"elle", "ANANA", "nous", "ATUNA", "vous", "INUNA", "eux", "DENASA", "ce", "MANASA", "qui", "PISA", "le",
			"MESASA", "les", "NUME", "non", "MESA", "est", "AKASA", "d", "RASA", "a", "NISA", "dans", "DASA", "avec",
			"USA", "et", "TUKUMA", "mais", "UTASA", "ou", "SISA", "si", "DIRI", "mon", "DIRAKA", "ton", "DIRE", "son",
			"DIRANA", "notre", "DIRAKONA", "votre", "DIRONA", "leur", "KORA", "chaque", "ARANA", "autre", "KEVATA",
			"meme", "PERA", "sans", "NUKARAIA", "etranger", "AMASA", "habitant", "NATARA", "gardien", "SORANA",
			"monstre", "NAVASA", "ame", "VERI", "sang", "KIARO", "chair", "AIANA", "oeil", "AASA", "frere", "MARAKA",
			"chef", "SANARA", "ennemi", "APADASA", "esclave", "KARASA", "voix", "DUKARANA", "memoire", "ERAMA", "reve",
			"IADASA", "main", "RIPASA", "volonte", "KAREATORA", "createur", "TIRA", "vivant", "UGASA", "mort",
			"IGINUDU", "aveugle", "SIGASA", "silencieux", "ASAPARA", "maudit", "SUMUNA", "ancien", "KUGASA", "sacre",
			"SASAA", "perdu", "KARAGA", "force", "DARISA", "infini", "SUGASA", "vide", "TEGASA", "proche", "SUDASA",
			"lointain", "KISIKIMA", "secret", "SARAGA", "clair", "KUKUSA", "sombre", "DUGUSA", "lourd", "URASA",
			"vitesse", "EGARA", "riche", "GESATU", "penser", "GIGA", "souffrir", "SUA", "savoir", "NUSUA", "oublier",
			"ERA", "pleurer", "URAGIGA", "hair", "KIAGA", "aimer", "DIMAKURA", "fou", "UDAGAMA", "remonter", "AVATARA",
			"descendre", "PATANA", "tomber", "GAMANA", "marcher", "SARAVANA", "ecouter", "VAKANA", "parler", "PANAGANA",
			"briser", "UDAGATANA", "ouvrir", "PIDANA", "fermer", "MARIGAIA", "chasser", "MARANA", "mourir", "SAVAPANA",
			"dormir", "DANASA", "echanger", "KAMANA", "veux", "RAPANA", "obtenir", "PAVANA", "devenir", "TARANA",
			"soigne", "NIRAMANA", "construire", "NASANA", "detruire", "ESANA", "chercher", "RAKASANA", "proteger",
			"PARAARA", "attaquer", "PARAIANA", "fuir", "DAVANA", "courir", "PARAVANA", "sauter", "KANANA", "creuser",
			"SEDANA", "couper", "PAKASANA", "manger", "PANA", "boire", "DAIANA", "voler", "TARANAA", "nager", "GARANA",
			"tenir", "KASEPANA", "lancer", "NUMAKAMA", "jamais", "SEMAPERA", "toujours", "TEMAPUSA", "temps", "REGISA",
			"loi", "SONITUSA", "bruit", "VERITASA", "verite", "TIMORA", "peur", "IRASA", "colere", "PARETUMA", "prix",
			"UNUSA", "un", "OMANISA", "tout", "VOTUMA", "voeu", "VATUMA", "destin", "POTESA", "pouvoir", "ORADOSA",
			"ordre", "VEDUSA", "pacte", "RIMESA", "limite", "PERIKURA", "danger", "TESARUSA", "lingot", "PENASA",
			"chatiment", "DUPARA", "double", "SAKERETUMA", "squelette", "KORUMA", "filtre", "MUNADUSA", "simulation",
			"DAMANATIO", "malediction", "KOSAKA", "os", "PURASATINA", "ambre", "GAGAKO", "oeuf", "MESO", "viande",
			"SAKORA", "peau", "SASAKA", "crane", "SAPA", "dent", "PASURA", "griffe", "DARAVANO", "bois", "SERAKE",
			"coeur", "MOSAGA", "cerveau", "VESI", "eau", "SAPI", "bile", "APO", "acide", "MIRAKI", "venin", "RIMA",
			"bave", "IKI", "sueur", "RAVA", "lave", "RASAVA", "huile", "METARA", "fer", "MASINE", "machine", "OTOMATA",
			"automate", "OVASUGA", "ascenseur", "GETARIPE", "engrenage", "KETE", "chaine", "MOTORA", "moteur", "VAPENA",
			"arme", "SAKORADA", "armure", "KARINAGA", "lame", "PIRA", "fleche", "VARA", "piege", "SAPAGUTA", "lance",
			"IKASA", "hache", "PAGE", "arc", "KANIVA", "dague", "OTASUDA", "d ici", "SADESA", "ici", "VANISU", "en bas",
			"NAVERAKA", "en haut", "PESADANA", "gouffre", "GORODA", "cite", "KAMENA", "pierre", "TUMANA", "brume",
			"KARUKA", "relique", "SOROTA", "or", "REDASA", "glace", "VETERA", "vent", "OGONASA", "feu", "PEPERA",
			"cendre", "TENASA", "ombre", "VOROTA", "porte", "PAROKA", "bloc", "USASATOKA", "chunk", "MOSATA", "pont",
			"SAKATA", "puits", "SATENA", "mur", "RUINA", "ruine", "VEREGA", "parasite", "RAGARI", "infection",
			"RAGADOSO", "predateur", "RAGA", "essaim", "PENESA", "spore", "KOSAONA", "cochon", "FENTETIA", "fentetia",
			"GAROKA", "grok", "RATAKINA", "ratkin", "UMAINA", "humain", "NAGA", "naga", "ONADINA", "ondin"};

	/** Les mots du lexique, dans l'ordre de déclaration. */
	public static final List<String> LEXIQUE;

	/** {@code mot → sens}. */
	public static final Map<String, String> SENS;

	/**
	 * Holds the same words as LEXIQUE, and lookups upper-case their input before testing it here,
	 * so matching relies on the array words being upper-case as written.
	 */
	private static final Set<String> MOTS;

	static {
		List<String> l = new ArrayList<>();
		Map<String, String> s = new LinkedHashMap<>();
		// The step of two reads one word and its meaning at a time, so the array must hold an even
		// count, otherwise PAIRES[i + 1] runs past the end and class initialization fails.
		for (int i = 0; i < PAIRES.length; i += 2) {
			l.add(PAIRES[i]);
			// A word repeated in the array would appear twice in LEXIQUE, while SENS keeps its
			// first position with the last meaning.
			s.put(PAIRES[i], PAIRES[i + 1]);
		}
		LEXIQUE = List.copyOf(l);
		// The backing map s is local, so this unmodifiable view is the only way to reach it.
		SENS = Collections.unmodifiableMap(s);
		// Set.copyOf tolerates duplicates, unlike Set.of, so a repeated word does not break
		// initialization here.
		MOTS = Set.copyOf(LEXIQUE);
	}

	/** Vrai si ce mot est dans le lexique, sans tenir compte de la casse. */
	public static boolean mot(String m) {
		// Locale.ROOT keeps the upper-casing free of locale-specific rules, so "ranasa" becomes
		// "RANASA" and matches; a null argument throws.
		return MOTS.contains(m.toUpperCase(Locale.ROOT));
	}

	/** Découpe une phrase en mots (suites de lettres), dans l'ordre. */
	public static List<String> mots(String texte) {
		List<String> r = new ArrayList<>();
		// Any run of non-letters, including digits, spaces and apostrophes, separates words, while
		// accented letters stay inside a word; " UVA, d'ici!" splits into "", "UVA", "d", "ici".
		for (String m : texte.split("[^\\p{L}]+")) {
			// A leading separator produces an empty first element, which is dropped here;
			// String.split already drops trailing empty elements.
			if (!m.isEmpty()) {
				r.add(m);
			}
		}
		return r;
	}

	/** Vrai si toute la phrase est dans la langue pure. */
	public static boolean entier(String texte) {
		// A null text is rejected instead of throwing in mots.
		if (texte == null) {
			return false;
		}
		List<String> l = mots(texte);
		// Text with no letters at all, such as "" or "42 !", counts as not glonk.
		if (l.isEmpty()) {
			return false;
		}
		for (String m : l) {
			// The loop stops at the first unknown word, so a single French word in the sentence
			// makes the result false.
			if (!mot(m)) {
				return false;
			}
		}
		return true;
	}
}
