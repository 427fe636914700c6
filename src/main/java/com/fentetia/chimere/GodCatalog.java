/*
 * Fixes the ordered list of wheel gods with their quotas, plus an identifier index built from that
 * list. A god's position in ALL serves as its wheel index. Inserting or reordering entries
 * therefore shifts the index of every later god, and client and server must agree on this. Adding
 * to the end leaves existing indices unchanged. findById resolves an identifier through the index.
 * GodBlessingRegistry.hasCapacity compares a god's current holder count with the maxBlessings
 * stored here.
 */
package com.fentetia.chimere;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Catalogue des dieux de la roue, dans l'ordre de {@link GodIds}. Cet ordre est celui des indices
 * de la roue ({@link BlessingWheelSlots}) : client et serveur doivent le partager.
 *
 * <p>Le quota d'un dieu est le nombre de joueurs qui peuvent porter sa bénédiction en même temps :
 * 30 pour les bêtes communes, 20 pour les créatures ordinaires, 10 ou moins pour les rares, 1 pour
 * les dieux uniques.</p>
 */
public final class GodCatalog {

    /**
     * Index 0 is VACHE, index 5 is CHEVAL, and ENDER_DRAGON is the last entry. Quotas take only
     * the values 30, 20, 10, 5 and 1. With quota 1, as for WARDEN, WITHER_SQUELETTE_BOSS,
     * GRAND_GARDIEN and ENDER_DRAGON, hasCapacity turns false once a single holder is recorded.
     * With quota 5, as for CREEPER_CHARGE, EVOCATEUR, RAVAGEUR and ILLUSIONNISTE, it turns false
     * at the fifth holder. List.of makes the list unmodifiable and rejects null entries, so the
     * wheel order cannot change at run time.
     */
    public static final List<GodDefinition> ALL = List.of(
            new GodDefinition(GodIds.VACHE, 30),
            new GodDefinition(GodIds.MOUTON, 30),
            new GodDefinition(GodIds.COCHON, 30),
            new GodDefinition(GodIds.POULET, 30),
            new GodDefinition(GodIds.LAPIN, 30),
            new GodDefinition(GodIds.CHEVAL, 20),
            new GodDefinition(GodIds.ANE, 20),
            new GodDefinition(GodIds.MULE, 20),
            new GodDefinition(GodIds.LOUP, 20),
            new GodDefinition(GodIds.RENARD, 20),
            new GodDefinition(GodIds.LEFIN, 20),
            new GodDefinition(GodIds.MORUE, 30),
            new GodDefinition(GodIds.SAUMON, 30),
            new GodDefinition(GodIds.POISSON_TROPICAL, 30),
            new GodDefinition(GodIds.POISSON_GLOBE, 20),
            new GodDefinition(GodIds.CALAMAR, 30),
            new GodDefinition(GodIds.CALAMAR_LUMINESCENT, 20),
            new GodDefinition(GodIds.TORTUE, 20),
            new GodDefinition(GodIds.DAUPHIN, 20),
            new GodDefinition(GodIds.AXOLOTL, 20),
            new GodDefinition(GodIds.GRENOUILLE, 30),
            new GodDefinition(GodIds.TETARD, 30),
            new GodDefinition(GodIds.ZOMBIE, 30),
            new GodDefinition(GodIds.ZOMBIE_VILLAGEOIS, 20),
            new GodDefinition(GodIds.HUSK, 20),
            new GodDefinition(GodIds.NOYE, 20),
            new GodDefinition(GodIds.SQUELETTE, 30),
            new GodDefinition(GodIds.VAGABOND, 20),
            new GodDefinition(GodIds.EMBOURBE, 20),
            new GodDefinition(GodIds.ARAIGNEE, 30),
            new GodDefinition(GodIds.ARAIGNEE_EMPOISONNEE, 20),
            new GodDefinition(GodIds.CREEPER, 20),
            new GodDefinition(GodIds.CREEPER_CHARGE, 5),
            new GodDefinition(GodIds.SORCIERE, 10),
            new GodDefinition(GodIds.PHANTOME, 10),
            new GodDefinition(GodIds.OURS_POLAIRE, 10),
            new GodDefinition(GodIds.LAMA, 20),
            new GodDefinition(GodIds.CHEVRE, 20),
            new GodDefinition(GodIds.CHAMEAU, 20),
            new GodDefinition(GodIds.CHAUVE_SOURIS, 20),
            new GodDefinition(GodIds.POISSON_ARGENT, 20),
            new GodDefinition(GodIds.VINDICATEUR, 10),
            new GodDefinition(GodIds.PILLARD, 20),
            new GodDefinition(GodIds.EVOCATEUR, 5),
            new GodDefinition(GodIds.RAVAGEUR, 5),
            new GodDefinition(GodIds.PERROQUET, 20),
            new GodDefinition(GodIds.GHAST, 10),
            new GodDefinition(GodIds.PIGLIN_ZOMBIFIE, 20),
            new GodDefinition(GodIds.PIGLIN, 20),
            new GodDefinition(GodIds.PIGLIN_BRUTE, 10),
            new GodDefinition(GodIds.ZOGLIN, 10),
            new GodDefinition(GodIds.ARPENTEUR, 20),
            new GodDefinition(GodIds.BLAZE, 10),
            new GodDefinition(GodIds.WITHER_SQUELETTE, 10),
            new GodDefinition(GodIds.WITHER_SQUELETTE_BOSS, 1),
            new GodDefinition(GodIds.MAGMA_CUBE, 20),
            new GodDefinition(GodIds.GARDIEN, 10),
            new GodDefinition(GodIds.GRAND_GARDIEN, 1),
            new GodDefinition(GodIds.BREEZE, 10),
            new GodDefinition(GodIds.SLIME, 20),
            new GodDefinition(GodIds.TATOU, 20),
            new GodDefinition(GodIds.RENIFLEUR, 10),
            new GodDefinition(GodIds.WARDEN, 1),
            new GodDefinition(GodIds.ENDERMAN, 10),
            new GodDefinition(GodIds.SHULKER, 10),
            new GodDefinition(GodIds.ENDERMITE, 20),
            new GodDefinition(GodIds.ABEILLE, 20),
            new GodDefinition(GodIds.ALLAY, 10),
            new GodDefinition(GodIds.VEX, 10),
            new GodDefinition(GodIds.PANDA, 20),
            new GodDefinition(GodIds.VACHE_CHAMPIGNON, 10),
            new GodDefinition(GodIds.GOLEM_FER, 10),
            new GodDefinition(GodIds.GOLEM_NEIGE, 20),
            new GodDefinition(GodIds.VILLAGEOIS, 20),
            new GodDefinition(GodIds.MARCHAND_AMBULANT, 10),
            new GodDefinition(GodIds.ILLUSIONNISTE, 5),
            new GodDefinition(GodIds.ENDER_DRAGON, 1));

    /** Index par identifiant ; Collectors.toMap refuse un identifiant en double au chargement. */
    private static final Map<String, GodDefinition> BY_ID = ALL.stream()
            .collect(Collectors.toMap(GodDefinition::id, Function.identity()));

    /**
     * The class holds only static data and a lookup, so it is never instantiated.
     */
    private GodCatalog() {
    }

    /** Le dieu de cet identifiant exact, ou {@code null}. */
    public static GodDefinition findById(String id) {
        // A null identifier returns null without reaching the map. An unknown identifier also
        // returns null from the lookup. Callers cannot tell these two cases apart, so they must
        // check for null before using the definition.
        return id == null ? null : BY_ID.get(id);
    }
}
