/*
 * Maps a faction's element levels to the spell ids it may use, and maps a spell id back to its
 * element. sortsDebloques is the core: for water and earth it walks ascending level thresholds and
 * appends each id whose threshold the level reaches, while fire and air lists are filled by
 * FeuCatalogue and VentCatalogue. getUnlockedSpellIds and isUnlocked query a PlayerFaction through
 * it, combining all four starting elements when estTetrasomieUnique() holds. elementDuSort inverts
 * it into a lazily built table; the unlocked lists themselves are recomputed on every call.
 */
package com.fentetia.faction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TetrasomieSpellCatalog {
    /**
     * Water unlock thresholds, tested by sortsDebloques in this order; each is the lowest level,
     * inclusive, at which the spell appears. They rise strictly, so the water list comes out
     * sorted by unlock level and a higher level's list always extends a lower level's. Changing a
     * value keeps membership right but can break that ordering unless the matching if-block is
     * moved as well.
     */
    private static final int WATER_SHIELD_UNLOCK_LEVEL = 10;
    private static final int ICE_SPIKE_UNLOCK_LEVEL = 15;
    private static final int WATER_COCOON_UNLOCK_LEVEL = 17;
    private static final int WATER_HEAL_ALLY_UNLOCK_LEVEL = 20;
    private static final int WATER_SLIDE_UNLOCK_LEVEL = 22;
    private static final int MURET_EAU_UNLOCK_LEVEL = 25;
    private static final int PROPULSION_EAU_UNLOCK_LEVEL = 27;
    private static final int PRISON_GLACE_UNLOCK_LEVEL = 28;
    private static final int GEYSER_OFFENSIF_UNLOCK_LEVEL = 30;
    private static final int ICE_CRUSH_UNLOCK_LEVEL = 32;
    private static final int GRAND_MURET_EAU_UNLOCK_LEVEL = 34;
    private static final int CONDENSATION_UNLOCK_LEVEL = 35;
    private static final int MEGA_PIC_GLACE_UNLOCK_LEVEL = 37;
    private static final int ARMURE_EAU_UNLOCK_LEVEL = 38;
    private static final int EPEE_EAU_UNLOCK_LEVEL = 40;
    private static final int HYPER_CONDENSATION_UNLOCK_LEVEL = 42;
    private static final int SPHERE_DILATABLE_UNLOCK_LEVEL = 45;
    private static final int ARMURE_EAU_ALLIE_UNLOCK_LEVEL = 52;
    private static final int NUAGE_VAPEUR_UNLOCK_LEVEL = 53;
    private static final int LAME_PRESSION_UNLOCK_LEVEL = 55;
    private static final int SIPHON_EAU_UNLOCK_LEVEL = 57;
    private static final int VAGUE_EAU_UNLOCK_LEVEL = 60;
    private static final int VAGUE_GLACE_UNLOCK_LEVEL = 65;
    private static final int EXTRACTION_SANG_UNLOCK_LEVEL = 75;
    private static final int BOULE_SANG_UNLOCK_LEVEL = 77;
    private static final int ARMURE_SANG_UNLOCK_LEVEL = 80;
    private static final int ARMURE_SANG_ALLIE_UNLOCK_LEVEL = 83;
    private static final int PIC_SANG_UNLOCK_LEVEL = 85;
    private static final int SIPHON_SANG_UNLOCK_LEVEL = 87;
    private static final int TOURNADE_SANG_UNLOCK_LEVEL = 90;
    private static final int LAME_SANG_UNLOCK_LEVEL = 95;
    private static final int MARIONNETTE_SANG_UNLOCK_LEVEL = 100;
    /**
     * Earth thresholds follow the same rules; values may coincide with water ones (10, 25, 30)
     * because each table is only compared against the level of its own element.
     */
    private static final int MUR_TERRE_UNLOCK_LEVEL = 10;
    private static final int ECRASEMENT_TERRE_UNLOCK_LEVEL = 20;
    private static final int PILIER_TERRE_UNLOCK_LEVEL = 23;
    private static final int ARMURE_TERRE_UNLOCK_LEVEL = 25;
    private static final int EPEE_TERRE_UNLOCK_LEVEL = 27;
    private static final int FAILLE_TERRE_UNLOCK_LEVEL = 30;
    private static final int GROS_PIC_TERRE_UNLOCK_LEVEL = 33;
    private static final int ARMURE_TERRE_ALLIE_UNLOCK_LEVEL = 35;
    private static final int SENS_SISMIQUE_UNLOCK_LEVEL = 37;
    private static final int SENS_MINERAIS_UNLOCK_LEVEL = 40;
    private static final int SURF_TERRE_UNLOCK_LEVEL = 43;
    private static final int SABLES_MOUVANTS_UNLOCK_LEVEL = 45;
    private static final int DOME_TERRE_UNLOCK_LEVEL = 50;
    private static final int GANTELETS_TERRE_UNLOCK_LEVEL = 55;
    private static final int METEORE_TELLURIQUE_UNLOCK_LEVEL = 60;
    private static final int RAMPE_TELLURIQUE_UNLOCK_LEVEL = 62;
    private static final int GOLEM_ARMOR_UNLOCK_LEVEL = 64;
    private static final int DISQUE_TELLURIQUE_UNLOCK_LEVEL = 67;
    private static final int LAME_SISMIQUE_UNLOCK_LEVEL = 70;
    private static final int FUSION_LAVE_UNLOCK_LEVEL = 72;
    private static final int BOULE_LAVE_UNLOCK_LEVEL = 75;
    private static final int CROUTE_MAGMA_UNLOCK_LEVEL = 80;
    private static final int CARAPACE_OBSIDIENNE_UNLOCK_LEVEL = 83;
    private static final int ERUPTION_UNLOCK_LEVEL = 85;
    private static final int SIPHON_CHALEUR_UNLOCK_LEVEL = 87;
    private static final int COULEE_UNLOCK_LEVEL = 90;
    private static final int LANCE_OBSIDIENNE_UNLOCK_LEVEL = 95;
    private static final int COLOSSE_UNLOCK_LEVEL = 100;
    /**
     * Reverse table from spell id to element, null until the first elementDuSort call fills it;
     * nothing clears it afterwards.
     */
    private static Map<String, String> elementParSort;

    private TetrasomieSpellCatalog() {
    }

    /**
     * Returns the spells the faction can use. A faction that is not Tetrasomie gets the shared
     * immutable empty list, and sortsDebloques may also return that list, so callers must not
     * assume the result can be modified.
     */
    public static List<String> getUnlockedSpellIds(PlayerFaction faction) {
        if (!faction.isTetrasomie()) {
            return Collections.emptyList();
        }
        // Each starting element is queried at its own level, faction.niveau(element), and the
        // lists are concatenated in STARTING order (water, earth, fire, air); for example, water
        // at 16 contributes water_ball, water_shield and ice_spike ahead of the earth ids.
        if (faction.estTetrasomieUnique()) {
            List<String> sorts = new ArrayList<>();
            for (String element : TetrasomieElements.STARTING) {
                sorts.addAll(sortsDebloques(element, faction.niveau(element)));
            }
            return sorts;
        }
        // Otherwise only the faction's single element counts, at elementLevel().
        return sortsDebloques(faction.getElement(), faction.elementLevel());
    }

    /**
     * Finds which starting element a spell id belongs to, or null for a null or unknown id. The
     * first call that finds no cached table lists every element's spells at Integer.MAX_VALUE, so
     * every threshold passes, and records each id against its element.
     */
    public static String elementDuSort(String spellId) {
        Map<String, String> table = elementParSort;
        if (table == null) {
            table = new HashMap<>();
            for (String element : TetrasomieElements.STARTING) {
                for (String sort : sortsDebloques(element, Integer.MAX_VALUE)) {
                    // If one id appeared under two elements, putIfAbsent keeps the first in
                    // STARTING order, so water wins over earth, fire and air.
                    table.putIfAbsent(sort, element);
                }
            }
            // Stored only once it is complete; later calls reuse it without enumerating the
            // catalogue again.
            elementParSort = table;
        }
        // Ids not produced by any starting element, such as one mistyped or from another system,
        // give null just like a null id.
        return spellId == null ? null : table.get(spellId);
    }

    /**
     * Builds a fresh list of the spell ids an element grants at the given level; thresholds are
     * inclusive, so reaching exactly 10 unlocks water_shield. The level has no lower bound: 0 or a
     * negative value still yields the base spell of water or earth. Any other element string,
     * including null, the unique element and the empty one, gets the shared immutable empty list.
     */
    public static List<String> sortsDebloques(String element, int niveau) {
        if (TetrasomieElements.EAU.equals(element)) {
            List<String> eau = new ArrayList<>();
            // The base water spell needs no level; level 16, for example, gives water_ball,
            // water_shield and ice_spike and stops before water_cocoon at 17.
            eau.add("water_ball");
            if (niveau >= WATER_SHIELD_UNLOCK_LEVEL) {
                eau.add("water_shield");
            }
            if (niveau >= ICE_SPIKE_UNLOCK_LEVEL) {
                eau.add("ice_spike");
            }
            if (niveau >= WATER_COCOON_UNLOCK_LEVEL) {
                eau.add("water_cocoon");
            }
            if (niveau >= WATER_HEAL_ALLY_UNLOCK_LEVEL) {
                eau.add("water_heal_ally");
            }
            if (niveau >= WATER_SLIDE_UNLOCK_LEVEL) {
                eau.add("glissade_eau");
            }
            if (niveau >= MURET_EAU_UNLOCK_LEVEL) {
                eau.add("muret_eau");
            }
            if (niveau >= PROPULSION_EAU_UNLOCK_LEVEL) {
                eau.add("propulsion_eau");
            }
            if (niveau >= PRISON_GLACE_UNLOCK_LEVEL) {
                eau.add("prison_glace");
            }
            if (niveau >= GEYSER_OFFENSIF_UNLOCK_LEVEL) {
                eau.add("geyser_offensif");
            }
            if (niveau >= ICE_CRUSH_UNLOCK_LEVEL) {
                eau.add("ice_crush");
            }
            if (niveau >= GRAND_MURET_EAU_UNLOCK_LEVEL) {
                eau.add("grand_muret_eau");
            }
            if (niveau >= CONDENSATION_UNLOCK_LEVEL) {
                eau.add("condensation");
            }
            if (niveau >= MEGA_PIC_GLACE_UNLOCK_LEVEL) {
                eau.add("mega_pic_glace");
            }
            if (niveau >= ARMURE_EAU_UNLOCK_LEVEL) {
                eau.add("armure_eau");
            }
            if (niveau >= EPEE_EAU_UNLOCK_LEVEL) {
                eau.add("epee_eau");
            }
            if (niveau >= HYPER_CONDENSATION_UNLOCK_LEVEL) {
                eau.add("hyper_condensation");
            }
            if (niveau >= SPHERE_DILATABLE_UNLOCK_LEVEL) {
                eau.add("sphere_dilatable");
            }
            if (niveau >= ARMURE_EAU_ALLIE_UNLOCK_LEVEL) {
                eau.add("armure_eau_allie");
            }
            if (niveau >= NUAGE_VAPEUR_UNLOCK_LEVEL) {
                eau.add("nuage_vapeur");
            }
            if (niveau >= LAME_PRESSION_UNLOCK_LEVEL) {
                eau.add("lame_pression");
            }
            if (niveau >= SIPHON_EAU_UNLOCK_LEVEL) {
                eau.add("siphon_eau");
            }
            if (niveau >= VAGUE_EAU_UNLOCK_LEVEL) {
                eau.add("vague_eau");
            }
            if (niveau >= VAGUE_GLACE_UNLOCK_LEVEL) {
                eau.add("vague_glace");
            }
            // Nothing unlocks between 65 and 75, so a water level of 70 gives the same list as 65.
            if (niveau >= EXTRACTION_SANG_UNLOCK_LEVEL) {
                eau.add("extraction_sang");
            }
            if (niveau >= BOULE_SANG_UNLOCK_LEVEL) {
                eau.add("boule_sang");
            }
            if (niveau >= ARMURE_SANG_UNLOCK_LEVEL) {
                eau.add("armure_sang");
            }
            if (niveau >= ARMURE_SANG_ALLIE_UNLOCK_LEVEL) {
                eau.add("armure_sang_allie");
            }
            if (niveau >= PIC_SANG_UNLOCK_LEVEL) {
                eau.add("pic_sang");
            }
            if (niveau >= SIPHON_SANG_UNLOCK_LEVEL) {
                eau.add("siphon_sang");
            }
            if (niveau >= TOURNADE_SANG_UNLOCK_LEVEL) {
                eau.add("tournade_sang");
            }
            if (niveau >= LAME_SANG_UNLOCK_LEVEL) {
                eau.add("lame_sang");
            }
            if (niveau >= MARIONNETTE_SANG_UNLOCK_LEVEL) {
                eau.add("marionnette_sang");
            }
            return eau;
        } else if (TetrasomieElements.TERRE.equals(element)) {
            List<String> terre = new ArrayList<>();
            // Earth's base spell; level 25 gives levitation_terre, mur_terre, ecrasement_terre,
            // pilier_terre and armure_terre, the 25 threshold counting as reached.
            terre.add("levitation_terre");
            if (niveau >= MUR_TERRE_UNLOCK_LEVEL) {
                terre.add("mur_terre");
            }
            if (niveau >= ECRASEMENT_TERRE_UNLOCK_LEVEL) {
                terre.add("ecrasement_terre");
            }
            if (niveau >= PILIER_TERRE_UNLOCK_LEVEL) {
                terre.add("pilier_terre");
            }
            if (niveau >= ARMURE_TERRE_UNLOCK_LEVEL) {
                terre.add("armure_terre");
            }
            if (niveau >= EPEE_TERRE_UNLOCK_LEVEL) {
                terre.add("epee_terre");
            }
            if (niveau >= FAILLE_TERRE_UNLOCK_LEVEL) {
                terre.add("faille_terre");
            }
            if (niveau >= GROS_PIC_TERRE_UNLOCK_LEVEL) {
                terre.add("gros_pic_terre");
            }
            if (niveau >= ARMURE_TERRE_ALLIE_UNLOCK_LEVEL) {
                terre.add("armure_terre_allie");
            }
            if (niveau >= SENS_SISMIQUE_UNLOCK_LEVEL) {
                terre.add("sens_sismique");
            }
            if (niveau >= SENS_MINERAIS_UNLOCK_LEVEL) {
                terre.add("sens_minerais");
            }
            if (niveau >= SURF_TERRE_UNLOCK_LEVEL) {
                terre.add("surf_terre");
            }
            if (niveau >= SABLES_MOUVANTS_UNLOCK_LEVEL) {
                terre.add("sables_mouvants");
            }
            if (niveau >= DOME_TERRE_UNLOCK_LEVEL) {
                terre.add("dome_terre");
            }
            if (niveau >= GANTELETS_TERRE_UNLOCK_LEVEL) {
                terre.add("gantelets_terre");
            }
            if (niveau >= METEORE_TELLURIQUE_UNLOCK_LEVEL) {
                terre.add("meteore_tellurique");
            }
            if (niveau >= RAMPE_TELLURIQUE_UNLOCK_LEVEL) {
                terre.add("rampe_tellurique");
            }
            if (niveau >= GOLEM_ARMOR_UNLOCK_LEVEL) {
                terre.add("golem_armor");
            }
            if (niveau >= DISQUE_TELLURIQUE_UNLOCK_LEVEL) {
                terre.add("disque_tellurique");
            }
            if (niveau >= LAME_SISMIQUE_UNLOCK_LEVEL) {
                terre.add("lame_sismique");
            }
            if (niveau >= FUSION_LAVE_UNLOCK_LEVEL) {
                terre.add("fusion_lave");
            }
            if (niveau >= BOULE_LAVE_UNLOCK_LEVEL) {
                terre.add("boule_lave");
            }
            if (niveau >= CROUTE_MAGMA_UNLOCK_LEVEL) {
                terre.add("croute_magma");
            }
            if (niveau >= CARAPACE_OBSIDIENNE_UNLOCK_LEVEL) {
                terre.add("carapace_obsidienne");
            }
            if (niveau >= ERUPTION_UNLOCK_LEVEL) {
                terre.add("eruption");
            }
            if (niveau >= SIPHON_CHALEUR_UNLOCK_LEVEL) {
                terre.add("siphon_chaleur");
            }
            if (niveau >= COULEE_UNLOCK_LEVEL) {
                terre.add("coulee");
            }
            if (niveau >= LANCE_OBSIDIENNE_UNLOCK_LEVEL) {
                terre.add("lance_obsidienne");
            }
            if (niveau >= COLOSSE_UNLOCK_LEVEL) {
                terre.add("colosse");
            }
            return terre;
        } else if (TetrasomieElements.FEU.equals(element)) {
            List<String> feu = new ArrayList<>();
            // Fire ids are appended by FeuCatalogue into this fresh list, with the level passed
            // through unchanged, so which fire ids appear and in what order is decided there.
            FeuCatalogue.ajouter(feu, niveau);
            return feu;
        } else if (TetrasomieElements.AIR.equals(element)) {
            List<String> air = new ArrayList<>();
            // Air follows the same path through VentCatalogue.
            VentCatalogue.ajouter(air, niveau);
            return air;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Null or blank ids are refused before any list is built; otherwise the full unlocked list is
     * recomputed and searched linearly, so a faction that is not Tetrasomie is always refused
     * because its list is empty.
     */
    public static boolean isUnlocked(PlayerFaction faction, String spellId) {
        if (spellId == null || spellId.isBlank()) {
            return false;
        }
        return getUnlockedSpellIds(faction).contains(spellId);
    }
}
