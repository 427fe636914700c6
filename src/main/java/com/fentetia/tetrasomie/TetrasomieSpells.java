/*
 * Holds the string identifiers of the Tetrasomie spells as constants and nothing else; no spell is
 * registered or cast here. In every constant the value is the field name in lower case, so values
 * stay unique as long as new fields follow the same pattern. Blank lines split the list into runs
 * that only help reading, since Java gives them no grouping.
 */
package com.fentetia.tetrasomie;

/** Identifiants des sorts de la Tetrasomie. */
public final class TetrasomieSpells {
    /**
     * These are compile-time constant Strings, so Java copies their values into the classes that
     * use them; after changing a value, every user must be recompiled or it keeps the old string.
     * Being constants, they can also serve as switch case labels.
     */
    public static final String WATER_BALL = "water_ball";
    public static final String WATER_SHIELD = "water_shield";
    public static final String ICE_SPIKE = "ice_spike";
    public static final String WATER_COCOON = "water_cocoon";
    public static final String WATER_HEAL_ALLY = "water_heal_ally";
    public static final String GLISSADE_EAU = "glissade_eau";
    public static final String MURET_EAU = "muret_eau";
    public static final String GRAND_MURET_EAU = "grand_muret_eau";
    public static final String PROPULSION_EAU = "propulsion_eau";
    public static final String PRISON_GLACE = "prison_glace";
    public static final String GEYSER_OFFENSIF = "geyser_offensif";
    /**
     * The first run has no blank line between English-named ids such as this one and the
     * French-named ids that follow, so field position says nothing about the kind of value.
     */
    public static final String ICE_CRUSH = "ice_crush";
    public static final String CONDENSATION = "condensation";
    public static final String MEGA_PIC_GLACE = "mega_pic_glace";
    public static final String ARMURE_EAU = "armure_eau";
    /**
     * Each armure_*_allie id has a matching armure_* id without the suffix: eau, sang and terre
     * here, and braise further down, where the two ids are not next to each other.
     */
    public static final String ARMURE_EAU_ALLIE = "armure_eau_allie";
    public static final String EPEE_EAU = "epee_eau";
    public static final String HYPER_CONDENSATION = "hyper_condensation";
    public static final String SPHERE_DILATABLE = "sphere_dilatable";
    public static final String NUAGE_VAPEUR = "nuage_vapeur";
    /**
     * Several ids share a stem across runs: lame_pression, lame_sang, lame_sismique, lame_feu and
     * lame_vent, or the four siphon_* ids. Only a comparison of the whole string tells them apart,
     * not a prefix check.
     */
    public static final String LAME_PRESSION = "lame_pression";
    public static final String SIPHON_EAU = "siphon_eau";
    public static final String VAGUE_EAU = "vague_eau";
    public static final String VAGUE_GLACE = "vague_glace";
    public static final String EXTRACTION_SANG = "extraction_sang";
    public static final String BOULE_SANG = "boule_sang";
    public static final String ARMURE_SANG = "armure_sang";
    public static final String ARMURE_SANG_ALLIE = "armure_sang_allie";
    public static final String PIC_SANG = "pic_sang";
    public static final String SIPHON_SANG = "siphon_sang";
    public static final String TOURNADE_SANG = "tournade_sang";
    public static final String LAME_SANG = "lame_sang";
    public static final String MARIONNETTE_SANG = "marionnette_sang";
    public static final String LEVITATION_TERRE = "levitation_terre";
    public static final String MUR_TERRE = "mur_terre";
    public static final String ECRASEMENT_TERRE = "ecrasement_terre";
    public static final String PILIER_TERRE = "pilier_terre";
    public static final String ARMURE_TERRE = "armure_terre";
    public static final String ARMURE_TERRE_ALLIE = "armure_terre_allie";
    public static final String EPEE_TERRE = "epee_terre";
    public static final String FAILLE_TERRE = "faille_terre";
    public static final String GROS_PIC_TERRE = "gros_pic_terre";
    /**
     * Sens sismique has its own cast helper, SensSismiqueCastHelper, which passes "terre" as the
     * element when it grants XP.
     */
    public static final String SENS_SISMIQUE = "sens_sismique";
    public static final String SENS_MINERAIS = "sens_minerais";
    public static final String SURF_TERRE = "surf_terre";
    public static final String SABLES_MOUVANTS = "sables_mouvants";
    public static final String DOME_TERRE = "dome_terre";
    public static final String GANTELETS_TERRE = "gantelets_terre";
    public static final String METEORE_TELLURIQUE = "meteore_tellurique";
    public static final String RAMPE_TELLURIQUE = "rampe_tellurique";
    /**
     * The value golem_armor follows the same lower-case rule even though it is English inside a
     * run of French names.
     */
    public static final String GOLEM_ARMOR = "golem_armor";
    public static final String DISQUE_TELLURIQUE = "disque_tellurique";
    public static final String LAME_SISMIQUE = "lame_sismique";

    /**
     * A blank line opens each later run. This run has nine ids with no shared suffix, so the
     * suffix cannot be used to tell which run an id belongs to.
     */
    public static final String FUSION_LAVE = "fusion_lave";
    public static final String BOULE_LAVE = "boule_lave";
    public static final String CROUTE_MAGMA = "croute_magma";
    public static final String CARAPACE_OBSIDIENNE = "carapace_obsidienne";
    public static final String ERUPTION = "eruption";
    public static final String SIPHON_CHALEUR = "siphon_chaleur";
    public static final String COULEE = "coulee";
    public static final String LANCE_OBSIDIENNE = "lance_obsidienne";
    public static final String COLOSSE = "colosse";

    /**
     * Stems from the earlier runs come back here (meteore, disque, gantelets, dome, lame, epee),
     * each time with a different suffix, so every value stays distinct.
     */
    public static final String BOULE_FEU = "boule_feu";
    public static final String SOUFFLE_FEU = "souffle_feu";
    public static final String MUR_FLAMMES = "mur_flammes";
    public static final String MARQUE_BRAISE = "marque_braise";
    public static final String SILLAGE_FEU = "sillage_feu";
    public static final String ARMURE_BRAISE = "armure_braise";
    public static final String EPEE_FEU = "epee_feu";
    public static final String PILIER_FEU = "pilier_feu";
    public static final String SENS_CHALEUR = "sens_chaleur";
    public static final String ARMURE_BRAISE_ALLIE = "armure_braise_allie";
    public static final String FOURNAISE = "fournaise";
    public static final String PAS_CENDRE = "pas_cendre";
    public static final String DOME_CHALEUR = "dome_chaleur";
    public static final String GANTELETS_BRAISE = "gantelets_braise";
    public static final String METEORE_FEU = "meteore_feu";
    public static final String DISQUE_FEU = "disque_feu";
    public static final String LAME_FEU = "lame_feu";

    /**
     * This run of eight ids includes siphon_orage, the fourth siphon_* value.
     */
    public static final String ECLAIR = "eclair";
    public static final String PEAU_ORAGE = "peau_orage";
    public static final String CARAPACE_FOUDRE = "carapace_foudre";
    public static final String IMPACT_FOUDRE = "impact_foudre";
    public static final String SIPHON_ORAGE = "siphon_orage";
    public static final String NUEE_FOUDRE = "nuee_foudre";
    public static final String LANCE_PLASMA = "lance_plasma";
    public static final String AVATAR_ORAGE = "avatar_orage";

    /**
     * This is the longest of the runs after a blank line, with nineteen ids. souffle_allie has no
     * plain souffle id to pair with, unlike the armure_*_allie ids.
     */
    public static final String BOURRASQUE = "bourrasque";
    public static final String SAUT_VENT = "saut_vent";
    public static final String POING_VENT = "poing_vent";
    public static final String SPHERE_VENT = "sphere_vent";
    public static final String MUR_VENT = "mur_vent";
    public static final String ASPIRATION = "aspiration";
    public static final String LAME_VENT = "lame_vent";
    public static final String SPIRALE_VENT = "spirale_vent";
    public static final String BATON_PLANEUR = "baton_planeur";
    public static final String COURANT_ASCENDANT = "courant_ascendant";
    public static final String TORNADE = "tornade";
    public static final String ECOUTE_VENT = "ecoute_vent";
    public static final String SOUFFLE_ALLIE = "souffle_allie";
    public static final String SOUFFLE_AANG = "souffle_aang";
    public static final String COURSE_VENT = "course_vent";
    public static final String ONDE_CHOC = "onde_choc";
    public static final String PAUMES_VENT = "paumes_vent";
    public static final String PLONGEON_FAUCON = "plongeon_faucon";
    public static final String ANNEAU_VENT = "anneau_vent";

    /**
     * The last run has nine ids. A new id placed here must still be the lower-case form of its
     * field name and must not repeat any value above it.
     */
    public static final String BULLE_AIR = "bulle_air";
    public static final String BULLE_VIDE = "bulle_vide";
    public static final String PROJECTION_SPIRITUELLE = "projection_spirituelle";
    public static final String OURAGAN = "ouragan";
    public static final String PRISON_AIR = "prison_air";
    public static final String SOUFFLE_VOLE = "souffle_vole";
    public static final String TEMPETE_LAMES = "tempete_lames";
    public static final String VOL_LIBRE = "vol_libre";
    public static final String ASPHYXIE = "asphyxie";

    /**
     * The private constructor blocks instances, so the final class is only a holder of static
     * constants.
     */
    private TetrasomieSpells() {
    }
}
