/*
 * Holds a fixed two-way vocabulary as two immutable lists read by a shared index: the word at
 * position i in MOTS has its meaning at the same position in SENS. Both lists hold 204 entries
 * each, so any index that is valid for one is valid for the other, from 0 (RANASA paired with
 * personne) up to 203 (ONADINA paired with ondin). Inserting, removing or reordering an entry in
 * only one list shifts every later pairing by one, so the two must always be edited together. Some
 * meanings span several words, such as d ici or en bas.
 */
package com.fentetia.hole.journal;

import java.util.List;

/**
 * Le lexique : les mots et leur sens, alignés par index ({@code SENS.get(i)} traduit {@code MOTS.get(i)}).
 */
public final class Lexique {
    /**
     * The private constructor blocks instantiation, since the class only exposes its two static
     * lists.
     */
    private Lexique() {}

    /** Les mots du lexique. */
    public static final List<String> MOTS = List.of(
        "RANASA", "ANASA", "ATANA", "UVA", "IA", "ANANA", "ATUNA", "INUNA", "DENASA", "MANASA", "PISA",
        "MESASA", "NUME", "MESA", "AKASA", "RASA", "NISA", "DASA", "USA", "TUKUMA", "UTASA", "SISA",
        "DIRI", "DIRAKA", "DIRE", "DIRANA", "DIRAKONA", "DIRONA", "KORA", "ARANA", "KEVATA", "PERA",
        "NUKARAIA", "AMASA", "NATARA", "SORANA", "NAVASA", "VERI", "KIARO", "AIANA", "AASA", "MARAKA",
        "SANARA", "APADASA", "KARASA", "DUKARANA", "ERAMA", "IADASA", "RIPASA", "KAREATORA", "TIRA",
        "UGASA", "IGINUDU", "SIGASA", "ASAPARA", "SUMUNA", "KUGASA", "SASAA",
        "KARAGA", "DARISA", "SUGASA", "TEGASA", "SUDASA", "KISIKIMA", "SARAGA", "KUKUSA", "DUGUSA", "URASA",
        "EGARA", "GESATU", "GIGA", "SUA", "NUSUA", "ERA", "URAGIGA", "KIAGA",
        "DIMAKURA", "UDAGAMA", "AVATARA", "PATANA", "GAMANA", "SARAVANA", "VAKANA", "PANAGANA", "UDAGATANA",
        "PIDANA", "MARIGAIA", "MARANA", "SAVAPANA",
        "DANASA", "KAMANA", "RAPANA", "PAVANA", "TARANA", "NIRAMANA", "NASANA",
        "ESANA", "RAKASANA", "PARAARA", "PARAIANA", "DAVANA", "PARAVANA", "KANANA", "SEDANA", "PAKASANA",
        "PANA", "DAIANA", "TARANAA", "GARANA", "KASEPANA",
        "NUMAKAMA", "SEMAPERA", "TEMAPUSA", "REGISA", "SONITUSA", "VERITASA", "TIMORA", "IRASA", "PARETUMA",
        "UNUSA",
        "OMANISA", "VOTUMA", "VATUMA", "POTESA", "ORADOSA", "VEDUSA", "RIMESA", "PERIKURA", "TESARUSA",
        "PENASA", "DUPARA", "SAKERETUMA", "KORUMA", "MUNADUSA",
        "DAMANATIO", "KOSAKA", "PURASATINA", "GAGAKO", "MESO",
        "SAKORA", "SASAKA", "SAPA", "PASURA", "DARAVANO", "SERAKE",
        "MOSAGA", "VESI", "SAPI", "APO", "MIRAKI", "RIMA", "IKI", "RAVA", "RASAVA", "METARA", "MASINE",
        "OTOMATA", "OVASUGA", "GETARIPE", "KETE", "MOTORA", "VAPENA",
        "SAKORADA", "KARINAGA", "PIRA", "VARA", "SAPAGUTA",
        "IKASA", "PAGE", "KANIVA", "OTASUDA", "SADESA", "VANISU",
        "NAVERAKA", "PESADANA", "GORODA", "KAMENA", "TUMANA", "KARUKA", "SOROTA", "REDASA", "VETERA",
        "OGONASA", "PEPERA", "TENASA", "VOROTA", "PAROKA",
        "USASATOKA", "MOSATA", "SAKATA", "SATENA",
        "RUINA", "VEREGA", "RAGARI", "RAGADOSO", "RAGA", "PENESA",
        "KOSAONA", "FENTETIA", "GAROKA", "RATAKINA",
        "UMAINA",
        "NAGA", "ONADINA"
    );

    /** Le sens de chaque mot de {@link #MOTS}, au même index. */
    public static final List<String> SENS = List.of(
        "personne",
        "moi", "tu", "il", "elle", "nous", "vous", "eux", "ce", "qui", "le", "les", "non", "est", "d", "a",
        "dans", "avec", "et", "mais", "ou", "si", "mon", "ton", "son", "notre", "votre", "leur", "chaque",
        "autre", "meme", "sans", "etranger", "habitant", "gardien", "monstre", "ame", "sang", "chair", "oeil",
        "frere", "chef", "ennemi", "esclave", "voix", "memoire", "reve", "main", "volonte", "createur",
        "vivant", "mort", "aveugle", "silencieux", "maudit", "ancien", "sacre", "perdu",
        "force",
        "infini", "vide", "proche", "lointain", "secret", "clair", "sombre", "lourd", "vitesse", "riche",
        "penser", "souffrir", "savoir", "oublier", "pleurer", "hair", "aimer", "fou",
        "remonter", "descendre", "tomber", "marcher", "ecouter", "parler", "briser", "ouvrir", "fermer",
        "chasser", "mourir", "dormir", "echanger", "veux", "obtenir", "devenir", "soigne", "construire",
        "detruire", "chercher", "proteger", "attaquer", "fuir", "courir", "sauter", "creuser", "couper",
        "manger", "boire", "voler", "nager", "tenir", "lancer",
        "jamais", "toujours", "temps", "loi",
        "bruit", "verite", "peur",
        "colere",
        "prix",
        "un", "tout",
        "voeu", "destin", "pouvoir", "ordre",
        "pacte", "limite", "danger", "lingot",
        "chatiment",
        "double", "squelette", "filtre", "simulation", "malediction",
        "os", "ambre", "oeuf", "viande", "peau", "crane", "dent", "griffe", "bois",
        "coeur", "cerveau", "eau", "bile", "acide", "venin", "bave", "sueur", "lave", "huile",
        "fer", "machine", "automate", "ascenseur", "engrenage", "chaine", "moteur",
        "arme", "armure", "lame", "fleche", "piege", "lance", "hache", "arc", "dague",
        "d ici", "ici",
        "en bas", "en haut", "gouffre", "cite", "pierre", "brume",
        "relique", "or",
        "glace", "vent", "feu", "cendre", "ombre",
        "porte", "bloc", "chunk", "pont", "puits", "mur", "ruine",
        "parasite", "infection", "predateur", "essaim", "spore", "cochon",
        "fentetia", "grok", "ratkin", "humain",
        "naga", "ondin"
    );
}
