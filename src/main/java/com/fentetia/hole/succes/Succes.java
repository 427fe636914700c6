/*
 * Declares the mod's advancement trigger and a set of head-slot hat items, and gives the rest of
 * the mod one static entry point for firing achievement events. Loading the class runs its static
 * initializers from top to bottom. First the trigger register is built and the trigger entry is
 * queued on it. Then each hat field queues a Chapeau in FentetiaHole.OBJETS through chapeau(), and
 * last the CONNUS name set is built. init(bus) attaches only the trigger register to the mod event
 * bus. At run time, declencher hands the player and event name to the optional espion observer
 * first, then forwards them to the registered trigger instance. CONNUS is built with Set.of, so it
 * is immutable, and a duplicated or null entry makes initialization of the whole class throw.
 */
package com.fentetia.hole.succes;

import com.fentetia.hole.FentetiaHole;

import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Every member is static. Field initializers run in declaration order, so moving a field above one
 * it reads breaks class loading.
 */
public final class Succes {

    /**
     * The private constructor means no instance is ever made, and everything here is reached
     * through the class itself.
     */
    private Succes() {
    }

    /**
     * The namespace is written out here rather than taken from elsewhere. The trigger therefore
     * has the id fentetia_hole:evenement, and advancement files must name it with exactly that id.
     */
    public static final DeferredRegister<CriterionTrigger<?>> DECLENCHEURS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "fentetia_hole");

    /**
     * This field must stay below DECLENCHEURS, because static fields initialize in textual order
     * and registering on a still-null register would throw at class load. register only queues the
     * DeclencheurHole::new supplier. The instance is created when the trigger registry fires after
     * init(bus) has attached DECLENCHEURS, and EVENEMENT.get() only resolves from then on.
     */
    public static final DeferredHolder<CriterionTrigger<?>, DeclencheurHole> EVENEMENT =
            DECLENCHEURS.register("evenement", DeclencheurHole::new);

    /** Chapeaux équipables dans la case tête. */

    public static class Chapeau extends Item implements Equipable {
        /**
         * The constructor takes its properties as given and adds no defaults of its own. The
         * single-stack, epic-rarity settings come from chapeau(), so a Chapeau built anywhere else
         * would lack them.
         */
        public Chapeau(Properties p) {
            super(p);
        }

        /**
         * The game's equipment logic asks an Equipable item for its slot, and answering HEAD is
         * what lets these items sit in the helmet slot. Every hat reports the same slot whatever
         * its id.
         */
        @Override
        public EquipmentSlot getEquipmentSlot() {
            return EquipmentSlot.HEAD;
        }
    }

    /**
     * These helpers run from the static fields below, so the hats are queued in FentetiaHole.OBJETS
     * when this class is first loaded. Calling init() loads the class. If Succes is first touched
     * after the item registry event has fired, registering into OBJETS fails.
     */
    private static DeferredItem<Item> chapeau(String id) {
        // The lambda is a supplier, so the Chapeau and its Properties are built when the item
        // registry fires, not during this call. Each call therefore yields its own item instance.
        // stacksTo(1) limits a slot to one hat, and Rarity.EPIC sets the rarity the client uses to
        // colour the item name. The returned handle can only be dereferenced with get() after
        // registration has happened.
        return FentetiaHole.OBJETS.register(id, () -> new Chapeau(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));
    }

    /** Inscrit le registre des déclencheurs sur le bus du mod. */
    public static void init(IEventBus bus) {
        // Only the trigger register is attached here. The hat items go through
        // FentetiaHole.OBJETS, which this method does not put on the bus, so OBJETS has to be
        // attached separately for the hats to appear.
        DECLENCHEURS.register(bus);
    }

    /**
     * The string passed to chapeau() is the registry path that models, textures, language keys,
     * recipes and loot tables must use. The Java field name plays no part in the id.
     */
    public static final DeferredItem<Item> CHAPEAU_EXPLORATEUR = chapeau("hole_chapeau_explorateur");
    /**
     * Each path has to be unique within OBJETS, because a deferred register rejects a second entry
     * with the same name, and that rejection happens while this class is being initialized.
     */
    public static final DeferredItem<Item> BONNET_GRIMPINETTE = chapeau("hole_bonnet_grimpinette");
    public static final DeferredItem<Item> COURONNE_NUAGE = chapeau("hole_couronne_nuage");
    public static final DeferredItem<Item> CASQUETTE_ABYSSE = chapeau("hole_casquette_abysse");

    /**
     * The hats are queued in the order of these fields, and the blank line above changes nothing
     * at run time. Every entry goes through the same chapeau() helper, so all of them share the
     * slot, stack size and rarity.
     */
    public static final DeferredItem<Item> BONNET_CONE = chapeau("hole_bonnet_cone");
    public static final DeferredItem<Item> COURONNE_STALAGMITES = chapeau("hole_couronne_stalagmites");
    public static final DeferredItem<Item> BANDEAU_LEURRE = chapeau("hole_bandeau_leurre");
    public static final DeferredItem<Item> CHAPEAU_RAMURES = chapeau("hole_chapeau_ramures");
    public static final DeferredItem<Item> CASQUE_FOREUR = chapeau("hole_casque_foreur");
    public static final DeferredItem<Item> COIFFE_HAPPEVOILE = chapeau("hole_coiffe_happevoile");
    public static final DeferredItem<Item> TOQUE_BOURRE = chapeau("hole_toque_bourre");
    public static final DeferredItem<Item> DIADEME_CRISTAL = chapeau("hole_diademe_cristal");
    public static final DeferredItem<Item> CAPELINE_OMBRELIER = chapeau("hole_capeline_ombrelier");
    public static final DeferredItem<Item> BOIS_LANTERNE = chapeau("hole_bois_lanterne");
    public static final DeferredItem<Item> COURONNE_RUBANS = chapeau("hole_couronne_rubans");
    public static final DeferredItem<Item> MASQUE_CRANEPINE = chapeau("hole_masque_cranepine");
    /**
     * The registered path here does not follow the field name. Resource files and id lookups must
     * use hole_chapeau_myce, while Java code keeps using CHAPEAU_LUISANT.
     */
    public static final DeferredItem<Item> CHAPEAU_LUISANT = chapeau("hole_chapeau_myce");
    public static final DeferredItem<Item> OREILLES_GRIFFAILE = chapeau("hole_oreilles_griffaile");
    public static final DeferredItem<Item> COURONNE_CHITINE = chapeau("hole_couronne_chitine");
    public static final DeferredItem<Item> BONNET_LANTERNELLES = chapeau("hole_bonnet_lanternelles");
    public static final DeferredItem<Item> COURONNE_RACINES = chapeau("hole_couronne_racines");
    public static final DeferredItem<Item> CASQUE_COEUR = chapeau("hole_casque_coeur");
    public static final DeferredItem<Item> HACHIMAKI_RACINE = chapeau("hole_hachimaki_racine");
    public static final DeferredItem<Item> CAPUCHE_LUCIOLES = chapeau("hole_capuche_lucioles");
    public static final DeferredItem<Item> CORNES_DRAGON = chapeau("hole_cornes_dragon");
    public static final DeferredItem<Item> DIADEME_PRISMITE = chapeau("hole_diademe_prismite");
    public static final DeferredItem<Item> OREILLES_CARBUNCLO = chapeau("hole_oreilles_carbunclo");
    public static final DeferredItem<Item> COQUILLE_CARCO = chapeau("hole_coquille_carco");
    public static final DeferredItem<Item> TURBAN_IFRIT = chapeau("hole_turban_ifrit");
    public static final DeferredItem<Item> CRETE_PHENIX = chapeau("hole_crete_phenix");
    public static final DeferredItem<Item> COURONNE_PYROCITE = chapeau("hole_couronne_pyrocite");
    /**
     * This path is distinct from hole_casquette_abysse above, so the two are separate items even
     * though their field names share a word.
     */
    public static final DeferredItem<Item> AUREOLE_ABYSSE = chapeau("hole_aureole_abysse");
    public static final DeferredItem<Item> CHAPKA_TIGRE = chapeau("hole_chapka_tigre");
    public static final DeferredItem<Item> OREILLES_RENARDE = chapeau("hole_oreilles_renarde");
    public static final DeferredItem<Item> COURONNE_GIVRE = chapeau("hole_couronne_givre");
    public static final DeferredItem<Item> AIGRETTE_CHOUETTE = chapeau("hole_aigrette_chouette");
    public static final DeferredItem<Item> MASQUE_AMASA = chapeau("hole_masque_amasa");
    public static final DeferredItem<Item> AUREOLE_NUEES = chapeau("hole_aureole_nuees");
    public static final DeferredItem<Item> COURONNE_CITE = chapeau("hole_couronne_cite");
    public static final DeferredItem<Item> OREILLES_LAPINUAGE = chapeau("hole_oreilles_lapinuage");
    public static final DeferredItem<Item> COURONNE_VERTEBRES = chapeau("hole_couronne_vertebres");
    public static final DeferredItem<Item> MASQUE_GARDIEN = chapeau("hole_masque_gardien");
    public static final DeferredItem<Item> CRETE_RAPTOR = chapeau("hole_crete_raptor");
    /**
     * This is the last hat field. Any new hat placed after the CONNUS declaration would still be
     * queued, but only because it too runs during class initialization. It must therefore be read
     * before the item registry fires, like the others.
     */
    public static final DeferredItem<Item> CAPUCHE_CHAROGNARD = chapeau("hole_capuche_charognard");

    /** Liste des succès connus. */
    public static final Set<String> CONNUS = Set.of(
            "portaledge", "hamac", "rechaud", "rations", "trousse",
            "attelle_gouffre", "couverture", "casque_grimpeur", "graisse",
            "lampe_frontale", "fusee", "baton_lumineux", "altimetre_vibre",
            "topo", "balise", "fanion", "longue_vue", "sifflet",
            "parachute", "matelas", "filet", "toboggan", "fusee_eclairante", "altimetre",
            "encorde", "baudrier_monte",
            "descente_controlee", "rappel_anneau", "arret_baudrier",
            "fil_tisseuse", "longe_arret",
            "sangle_posee", "ancrage_pose", "coinceur_tient", "relais_trois",
            "corde_statique", "poulie_posee", "poulie_hisse",
            "treuil_pose", "panier_descente", "lest_sonde",
            "epissure", "cordee_sauvee", "cordee_quatre",
            "piolet", "piolets_techniques", "crampons", "chaussons",
            "magnesie", "griffes", "prises",
            "echelle_corde", "pont_bambou", "perche",
            "s8_givre", "s8_glace_bleue", "s8_lac", "s8_nuage",
            "papillon_lumiere", "chouette_perchee", "meduse_vue",
            "hirondelles_bande", "serpent_endormi",
            "serpent_reveil", "loup_givre", "bisourcorne", "squamegivre",
            "tigre_givre", "serpent_neige", "pique_givre",
            "mort_loup_givre", "mort_bisourcorne", "mort_squamegivre",
            "mort_tigre_givre", "mort_serpent_neige", "mort_pique_givre",
            "mort_givre_chevilles",
            "mal_s8", "mal_s8_fort", "mal_s8_survie",
            "renarde_vol", "squamegivre_chute",
            "loup_fidele", "lezard_queue", "meduse_gel",
            "cornedrue_traite", "bisourcorne_etourdi",
            "voeu_s8", "voeu_soin_s8", "voeu_creature_s8",
            "avidite_creatures_s8", "arrogance_echo_s8", "voeu_s8_max",
            "implant", "implant_dix", "implant_moitie", "implant_tous",
            "ile", "bord", "regard", "descente", "pont",
            "spirale", "nuage", "sous_nuage", "nuage_fond",
            "saut_foi", "grimpinette", "robe_rare", "plumobulle",
            "attrape_nuage", "orbe",
            "dodo_bord", "vide", "grappin", "voeu_rate",
            "avidite", "arrogance", "voeu_terre", "voeu_s0",
            "voeu_s1",
            "voeu_s2", "voeu_s3", "voeu_s4", "voeu_s5",
            "voeu_s6", "voeu_s7",
            "s1_sous_plafond", "s1_branche", "s1_aiguilles", "s1_sol",
            "s1_fosse", "mal_remontee", "mal_max", "mal_gueri",
            "mal_survie", "pieds_chauds",
            "rodeur", "rodeur_contre",
            "piquemite", "piquemite_vague",
            "guettemare", "guettemare_saisie", "guettemare_rescape",
            "stalagmime_etourdie", "stalagmime_fixe", "ebouillante",
            "escalade", "grappin_corne", "voeu_s1_double", "voeu_trident",
            "s2_puits", "s2_pont", "s2_galerie", "s2_nid",
            "s2_source", "s2_fond", "mal_s2",
            "mal_s2_gueri", "mal_s2_survie", "voeu_s2_quinze",
            "avidite_s2", "voeu_alteration",
            "voeu_air_sain",
            "s2_refuge", "happevoile", "happevoile_bouche",
            "happevoile_saisie", "happevoile_rescape", "voile_plane",
            "voile_grand_vol", "bourrebouche", "bourrebouche_pousse",
            "mimoroche", "mimoroche_bousculee",
            "s3_plaine", "s3_zone_prairie", "s3_zone_foret",
            "s3_zone_fleurs", "s3_zone_lande", "s3_zone_bois_clair",
            "s3_lac", "s3_etang", "s3_trou4", "s3_loin",
            "mal_s3", "coagulation", "mal_s3_survie", "mort_saignement",
            "arpenteur", "arpenteur_ecrase",
            "cranepine_pas_de_loup", "cranepine_epine",
            "sucorail_accroche", "rubanelle_saisie", "rubanelle_rescape",
            "carapince", "frondelame", "echo_orgueil",
            "sylvemousse_spores",
            "voeu_soin", "voeu_creature",
            "arrogance_echo",
            "avidite_creatures", "voeu_s3_vingt",
            "s4_caverne", "s4_lac",
            "s4_trou5", "s4_loin", "mal_s4", "mal_s4_survie", "mort_vertige",
            "s4_toile", "s4_filament", "s4_rebond",
            "s4_glu", "s4_souffleur", "s4_duveteux", "s4_veneneux",
            "s4_amadou", "s4_amorti", "s4_saut_ange",
            "tisseuse_liee", "tisseuse",
            "mille_gueule_enlace", "mille_gueule", "mimichampi_tire",
            "sporelle_pouf", "luisargot_retrait",
            "coconnelle_dort", "coconnelle", "griffaile",
            "griffaile_saisie", "griffaile_rescape",
            "voeu_soin_s4", "voeu_creature_s4",
            "arrogance_echo_s4", "avidite_creatures_s4", "voeu_s4_max",
            "s5_lacis", "s5_ruisseau", "s5_nappe", "s5_trou6", "s5_bord",
            "mal_s5", "mal_s5_survie", "rhizorite_sourd",
            "s5_toile", "s5_chevelu", "s5_funambule", "s5_racine",
            "sangsue_accrochee", "sangsue",
            "tisseur_imite", "tisseur", "grimpe",
            "jaillisseur", "coeur", "coeur_vu", "coeur_emballe",
            "lucioles", "racinon_fouille", "mort_coeur", "mort_racinon",
            "syrinx", "nappe_sauve",
            "voeu_s5_max", "s6_cristalliere", "s6_corniche", "s6_piton",
            "s6_sol", "s6_trou7", "s6_bord", "s6_gouttelettes",
            "s6_cristal",
            "mal_s6", "mal_s6_survie", "dragon_vu", "dragon_furie", "dragon",
            "carbunclo", "carbunclo_furieux", "karkadann", "karkadann_charge",
            "karkadann_gratte", "karkadann_etourdi",
            "carco", "carco_embuscade", "carco_transe", "carco_saisie",
            "carco_ricochet", "carco_reflet", "carco_aveugle",
            "digger", "digger_colonie", "kobold", "kobold_vol",
            "tsuchinoko", "tsuchinoko_vu",
            "critter_lecher", "critter_sel", "shamir_taille",
            "remede_gueri", "remede_pour_rien",
            "mort_dragon", "mort_carbunclo", "mort_karkadann", "mort_carco",
            "mort_kobold", "mort_tsuchinoko", "mort_marche",
            "voeu_s6_max", "voeu_soin_s6", "voeu_creature_s6",
            "avidite_creatures_s6", "arrogance_echo_s6",
            "voeu_effet", "voeu_effets_retires", "arrogance_effets",
            "voeu_soin_s5", "voeu_creature_s5", "arrogance_echo_s5",
            "avidite_creatures_s5",
            "arrogance_echo_s7", "avidite_creatures_s7",
            "axolave_feinte", "belette", "belette_bond",
            "braisillon", "braisillon_meute", "cerf_feu",
            "elementaire", "elementaire_intrusion",
            "fin_du_trou", "ifrit", "ifrit_fumee", "ifrit_vu",
            "kasha", "kasha_rendu", "kasha_vol",
            "mal_s7", "mal_s7_survie", "mal_s7_tout", "mal_s7_voile",
            "mort_belette", "mort_braisillon", "mort_cerf_feu",
            "mort_cratere", "mort_elementaire", "mort_hemorragie",
            "mort_ifrit", "mort_kasha", "mort_lave_s7", "mort_phenix",
            "mort_renard_feu", "mort_scorpion", "mort_voile",
            "phenix", "phenix_bain", "phenix_deux_fois",
            "phenix_fierte", "phenix_renait",
            "renard_feinte", "renard_feu", "renard_sursaut",
            "s7_bord", "s7_coulee", "s7_cratere", "s7_fleuve",
            "s7_fournaise", "s7_lave", "s7_lave_nage", "s7_levre",
            "s7_nuage", "s7_plaine", "s7_vent", "s7_vent_nuage",
            "s7_vent_sans_voile", "s7_volcan",
            "salamandre_feu", "scorpion",
            "structure_abri", "structure_avidite",
            "structure_dome", "structure_minerale",
            "structure_mur", "structure_plateforme", "structure_tour",
            "voeu_creature_s7", "voeu_s7_max", "voeu_soin_s7",
            "voeu_structure", "voile_cassee",
            "amasa_parle", "amasa_vu", "arrogance_echo_s9",
            "avidite_creatures_s9", "bernard_cache", "coursaile_plane",
            "hibouchat_perche", "lapinuage_ralliement",
            "leviathan", "leviathan_colere", "leviathan_vu",
            "lezard_feuille", "lezard_feuille_embuscade",
            "mal_s9", "mal_s9_fort", "mal_s9_survie", "meduse_air_frolement",
            "mort_cite_bras", "mort_leviathan",
            "mort_lezard_feuille", "mort_phenix_nuees",
            "papillors", "phenix_nuees", "phenix_nuees_cendres",
            "phenix_nuees_renait", "raie_portee",
            "s9_cite", "voeu_creature_s9",
            "voeu_s9", "voeu_soin_s9", "voeu_s9_max",
            "s10_ossuaire", "piliers_s10",
            "crabe_vu", "ver_vu", "gardien_vu",
            "gardien_deroule", "gardien_affame", "crachat_moelle",
            "gardien", "charognard", "raptor",
            "oiseau_epine", "ver_perce_os",
            "mort_gardien", "mort_charognard", "mort_raptor",
            "mort_oiseau_epine", "mort_ver_perce_os",
            "mort_s10_os", "mal_s10_survie",
            "journal_s10", "journaux_s10_tous", "serment_bord",
            "mal_s10", "mal_s10_fort",
            "fracture", "fracture_trois",
            "attelle",
            "flaque_ressoude", "noyau_moelle",
            "gardien_vaincu", "grave_ivoire",
            "voeu_s10", "voeu_soin_s10", "voeu_creature_s10",
            "s11_yanatara",
            "mal_s11", "mal_s11_survie", "mort_s11_ambre",
            "voeu_s11", "voeu_s11_effet",
            "oeuf_s11_garde", "oeuf_s11_sauve",
            "s12_cuves", "s12_acide", "s12_fiole", "mort_s12_acide",
            "mal_s12", "mal_s12_survie", "mort_s12_vitriol",
            "voeu_s12",
            "mal_s13", "mal_s13_survie", "mort_s13",
            "voeu_s13", "voeu_s13_calme",
            "s13_orage", "s13_foudre", "s13_gousse",
            "s13_cerf_ami", "s13_foudre_rendue", "s13_pique_paree",
            "s13_court_circuit", "s13_barometre", "s13_tonte",
            "s13_bourrasquin_ami", "s13_doublure", "s13_coussin_statique",
            "s13_fumee", "s13_coeur", "s13_coeur_surcharge",
            "s13_nimbodrac_foudre",
            "s13_voile", "s13_ecran",
            "s13_baton_coeur", "s13_paratonnelle_foudre",
            "s13_paratonnelle_decharge", "s13_baton_escargot",
            "s13_rouille_mangee",
            "s13_casque_foudre",
            "s13_gouttelin_bulle", "s13_gouttelin_pompier",
            "s13_gouttelin_eclate", "s13_eau_fulguree", "s13_perle_orage",
            "s13_brumivore_rassasie", "s13_brumivore_dissipe",
            "s13_brumivore_bouffee", "s13_fiole_brume", "s13_ocelle_brume",
            "s13_grondecroc_etourdi", "s13_grondecroc_decharge",
            "s13_grondecroc_rugissement", "s13_croc_fulgurant",
            "s13_grondecroc_tue",
            "s13_fulgurophide_devie", "s13_fulgurophide_court_circuit",
            "s13_fulgurophide_asseche", "s13_glande_fulgurante",
            "s13_fulgurophide_tue",
            "s13_essaim_tue",
            "s13_ancre_reparee", "s13_ancre_ciree",
            "s13_essaim_foudroye", "s13_essaim_paratonnelle",
            "s14_estran", "s14_maree", "s14_soufflard", "s14_salicorne",
            "s14_groseille", "s14_pomme", "s14_drac_morsure",
            "s14_flasque_air", "s14_cloche_piege", "s14_vision_claire");

    /** Observateur optionnel, appelé à chaque déclenchement. */
    public static BiConsumer<ServerPlayer, String> espion;

    /** Déclenche un succès pour le joueur. */
    public static void declencher(ServerPlayer joueur, String evenement) {
        // espion is a plain static field that any code may set or clear, and a null value simply
        // skips this step. It runs before the trigger, so if the observer throws, the trigger is
        // never fired for that call and the exception reaches the caller.
        if (espion != null) espion.accept(joueur, evenement);
        // EVENEMENT.get() only succeeds once the trigger registry has been filled, which needs
        // init(bus) to have run and the registry event to have fired. This method must not be
        // called before the game has finished registration. Neither the player nor the event
        // string is checked here, not even against CONNUS, and both reach the trigger exactly as
        // the caller passed them.
        EVENEMENT.get().declencher(joueur, evenement);
    }
}
