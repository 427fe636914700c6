/*
 * Holds the fixed catalogue of what is left behind in each strate: souvenir ids, the ground
 * objects (Objet) of each strate, the names of its writings and its scenes (Scene). The lookups
 * objets, ecrits and scenes each take a strate number and return the matching prebuilt list, or an
 * empty list for any number their switch does not cover. Scenes refer to objects and writings only
 * by string. An "O:" element names an Objet nom of the same strate, and the "E:" and "ES:" values
 * and the "X:chapeau_ecrit:" suffixes name entries of that strate's ecrits list. Object contents
 * are Suppliers, so their item stacks and registry get() lookups run only when a caller invokes
 * contenu().get(), not when this class is initialised.
 */
package com.fentetia.hole.details;

import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.faune.plaine.EquipementS3;
import com.fentetia.hole.faune.s5.FauneS5;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.strate11.EquipementS11;
import com.fentetia.hole.strate13.EquipementS13;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Données déclaratives : objets, écrits et scènes laissés dans chaque strate. S'appuie sur la
 * fabrique {@link Laisses}.
 */
public final class DonneesLaisses {

    /**
     * The class is final and all its members are static, so no instance is needed; this empty
     * private constructor only stops other code from creating one.
     */
    private DonneesLaisses() {
    }

    /** Un objet laissé au sol : nom, forme, contenu. */
    public record Objet(String nom, int forme, Supplier<List<ItemStack>> contenu) {
    }

    /**
     * Une scène : id, lieu et éléments. Dans {@code el}, « O: » désigne un {@link Objet} par son
     * nom et « E: » un écrit.
     */
    public record Scene(String id, String lieu, String[] el) {
    }

    // ── Souvenirs ──────────────────────────────────────────────────────────

    /** Tous les souvenirs ; un second champ, facultatif, accompagne certains d'entre eux. */
    public static final String[][] SOUVENIRS = {
            {"hole_souvenir_sac_suie", "minecraft:luck;6000;0"}, {"hole_souvenir_casquette_ramonet"},
            {"hole_souvenir_chausson_doux"}, {"hole_souvenir_chaussons_emile"},
            {"hole_souvenir_chapeau_ruche"}, {"hole_souvenir_gamelle_pendleton"},
            {"hole_souvenir_lettre_victor"}, {"hole_souvenir_caillou_begue"},
            {"hole_souvenir_battoir_melie"}, {"hole_souvenir_registre_plaine"},
            {"hole_souvenir_echarpe_delorme"},
            {"hole_souvenir_barometre_delorme"}, {"hole_souvenir_pages_lise"},
            {"hole_souvenir_crayon_honorine"}, {"hole_souvenir_herbier_salle"},
            {"hole_souvenir_chausson_jeannot"}, {"hole_souvenir_balles_pipo"},
            {"hole_souvenir_balle_rouge"}, {"hole_souvenir_baguette_fanny"},
            {"hole_souvenir_caillou_remontante"}, {"hole_souvenir_dent_or"},
            {"hole_souvenir_pelote_lafarge"}, {"hole_souvenir_tableau_ocre"},
            {"hole_souvenir_chapeau_alphonse"}, {"hole_souvenir_trousse_vasseur"},
            {"hole_souvenir_sacoche_mabille"}, {"hole_souvenir_chapeau_veuve"},
            {"hole_souvenir_mouchoir_morel"}, {"hole_souvenir_page_paul"},
            {"hole_souvenir_oeufs_mous"},
            {"hole_souvenir_bagues_hector"}, {"hole_souvenir_montre_hector"},
            {"hole_souvenir_broche_ashcombe"}, {"hole_souvenir_bijoux_ashcombe"},
            {"hole_souvenir_collier_grelot"}, {"hole_souvenir_dents_eloi"},
            {"hole_souvenir_boucle_eloi"}, {"hole_souvenir_montre_tictac"},
            {"hole_souvenir_cuilleres"}, {"hole_souvenir_lunettes"},
            {"hole_souvenir_compas_cuivre"}, {"hole_souvenir_mousqueton"},
            {"hole_souvenir_epingles"}, {"hole_souvenir_bourse_rigaud"},
            {"hole_souvenir_montre_rigaud"}, {"hole_souvenir_bagues_rigaud"},
            {"hole_souvenir_chaine_rigaud"}, {"hole_souvenir_pierres_facette"},
            {"hole_souvenir_boucle_felix"}, {"hole_souvenir_medaillon_daumier"},
            {"hole_souvenir_chapeau_vert"}, {"hole_souvenir_caillou_rose"},
            {"hole_souvenir_miroir_ninon"}, {"hole_souvenir_diamant_vitrier"},
            {"hole_souvenir_etui_helene"}, {"hole_souvenir_fiole_marthe"},
            {"hole_souvenir_epee_cristal"}, {"hole_souvenir_chaussure_eloi"},
            {"hole_souvenir_valise_gedeon"}, {"hole_souvenir_lettre_baptiste"},
            {"hole_souvenir_thermometre_dufresne"}, {"hole_souvenir_loupe_dufresne"},
            {"hole_souvenir_chaine_hartmann"}, {"hole_souvenir_miroir_seligmann"},
            {"hole_souvenir_insigne_fabre"}, {"hole_souvenir_bouton_nacre"},
            {"hole_souvenir_de_argent"},
            {"hole_souvenir_mouchoir_gustave"}, {"hole_souvenir_sac_gustave"},
            {"hole_souvenir_bagues_morts"}, {"hole_souvenir_boite_argent"},
            {"hole_souvenir_montres_morts"}, {"hole_souvenir_reglement_kessler"},
            {"hole_souvenir_gourde_picot"}, {"hole_souvenir_salut_huet"},
            {"hole_souvenir_ciseaux_mathilde"}, {"hole_souvenir_carnet_vert"},
            {"hole_souvenir_bouton_fabre"},
            {"hole_souvenir_sifflet_cirque"}, {"hole_souvenir_gamelles"},
            {"hole_souvenir_cartes_epees"}, {"hole_souvenir_blague_oscar"},
            {"hole_souvenir_cruche_verte"}, {"hole_souvenir_flute_carlotta"},
            {"hole_souvenir_pipe_oscar"}, {"hole_souvenir_couverture_brune"},
            {"hole_souvenir_sac_cendre"}, {"hole_souvenir_croix_cure"},
            {"hole_souvenir_medaillon_suie"}, {"hole_souvenir_clou_desmarais"},
            {"hole_souvenir_fer_enclume", "minecraft:luck;6000;0"}, {"hole_souvenir_croix_anselme"},
            {"hole_souvenir_canne_ferrante"}, {"hole_souvenir_derniere_bulle"},
            {"hole_souvenir_seau_cuir"}, {"hole_souvenir_couteau_modane"},
            {"hole_souvenir_page_comptes"}, {"hole_souvenir_casque_lance"},
            {"hole_souvenir_pipe_vide"}, {"hole_souvenir_sciure_frimas"},
            {"hole_souvenir_stethoscope_vasseur"}, {"hole_souvenir_capuchon_coquelin"},
            {"hole_souvenir_epingle_carlotta"}, {"hole_souvenir_bracelet_mariette"},
            {"hole_souvenir_montres_dulac"}, {"hole_souvenir_cuiller_cache"},
            {"hole_souvenir_bouton_cache"}, {"hole_souvenir_boussole_autre"},
            {"hole_souvenir_lacets_celestine"}, {"hole_souvenir_montre_cache"},
            {"hole_souvenir_bague_cache"}, {"hole_souvenir_couteau_ecorcher"},
            {"hole_souvenir_alliance_paulette", "minecraft:luck;6000;0"}, {"hole_souvenir_pomme_pin"},
            {"hole_souvenir_plume_hibou"}, {"hole_souvenir_echarpe_joachim"},
            {"hole_souvenir_couteau_joachim"},
            {"hole_souvenir_bonnet_henri"}, {"hole_souvenir_lettre_zelie"},
            {"hole_souvenir_de_niche"},
            {"hole_souvenir_carte_adele"}, {"hole_souvenir_mitaine_berube"},
            {"hole_souvenir_boutons_barral"}, {"hole_souvenir_grelots_arlequin"},
            {"hole_souvenir_bague_verre"}, {"hole_souvenir_alliance_henri"},
            {"hole_souvenir_canne_henri"},
            {"hole_souvenir_plaque_pisa_natara"}, {"hole_souvenir_plaque_anana"},
            {"hole_souvenir_gouges_ysee"}, {"hole_souvenir_pierre_polir"},
            {"hole_souvenir_plaque_tarana"},
            {"hole_souvenir_pot_bleu", "fentetia_hole:hole_ossature;2400;0"}, {"hole_souvenir_pot_rouge"},
            {"hole_souvenir_lettre_fernand"}};

    /**
     * Returns the Objet list of strate s by picking one of the eleven stored lists O3 to O13 in
     * the switch below. Every call for the same s returns the same List.of instance, which is
     * unmodifiable, so callers share it and cannot add or remove entries. Getting the list builds
     * no ItemStack: stacks are made only when a caller runs an entry's contenu supplier, and each
     * such run executes the lambda again, including its new ItemStack calls.
     */
    public static List<Objet> objets(int s) {
        // Only the exact numbers 3 through 13 have arms. There is no range test, so each strate
        // that should have objects needs its own case, and scenes uses the same eleven numbers.
        return switch (s) {
            // Example: objets(3) returns O3. Its sac_suie entry has forme 0, and its supplier
            // returns a one-element list built by Laisses.souv("hole_souvenir_sac_suie"), an id
            // that also heads one of the SOUVENIRS rows that carry a second field.
            case 3 -> O3;
            case 4 -> O4;
            case 5 -> O5;
            case 6 -> O6;
            case 7 -> O7;
            case 8 -> O8;
            case 9 -> O9;
            case 10 -> O10;
            case 11 -> O11;
            case 12 -> O12;
            case 13 -> O13;
            // Every other value reaches this arm, including 0, 1, 2, 14 and negative numbers. It
            // yields an empty unmodifiable list rather than null, so a caller can iterate the
            // result without a null check and just finds nothing.
            default -> List.of();
        };
    }

    /**
     * Returns the writing names of strate s. Unlike objets and scenes, which return stored fields,
     * it builds each list inside its switch arm. Only strates 3, 4, 5, 6, 7 and 10 have names.
     * Strates 8, 9 and 11 to 13 fall to the empty default, and none of their scene lists holds an
     * E: element. In each covered strate the names here match exactly the writing names the scenes
     * of that strate use, so a new E: value keeps this correspondence only if its name is added to
     * the matching arm.
     */
    public static List<String> ecrits(int s) {
        return switch (s) {
            // Strate 3: SC3 uses arbre and marcher as E:arbre and E:marcher. ferdinand appears
            // under a different tag, ES:ferdinand, in the ferdinand scene, so this one list covers
            // names written under both tags.
            case 3 -> List.of("arbre", "marcher", "ferdinand");
            // Strate 4 lists six names, but SC4 holds only two E: elements, E:penesa and E:sapa.
            // The other four (elastiques, sept_pas, paulo and chapelle) appear as the last
            // colon-separated part of X:chapeau_ecrit:<name> elements. Trace: in
            // X:chapeau_ecrit:paulo the text after the second colon is paulo, the fourth entry
            // here.
            case 4 -> List.of("penesa", "elastiques", "sept_pas", "paulo", "chapelle", "sapa");
            // Strate 5: each of the four names appears once as an E: element in SC5, but the order
            // there is aristide, sage_femme, serake_q, lucin, which differs from the order of this
            // list.
            case 5 -> List.of("aristide", "serake_q", "sage_femme", "lucin");
            // Strate 6: each name matches one E: element of SC6. lingot belongs to the tesarusa
            // scene and aasa_frere to salle_noire, so a writing name need not equal the id of its
            // scene, although rhinoceros and initiales do.
            case 6 -> List.of("rhinoceros", "pierre_noire", "lingot", "aasa_frere", "initiales");
            // Strate 7 has a single name, used by the ogonasa scene right after its G:OGONASA
            // element.
            case 7 -> List.of("ogonasa");
            // Strate 10: each name here appears in SC10 as an E: element placed directly after a
            // G: element holding the same word in capitals, for example G:TARANA then E:tarana in
            // the rebouteux scene.
            case 10 -> List.of("daiana", "tarana", "temapusa", "rakasana");
            // Reached by strates 8, 9, 11, 12 and 13 and by any number outside 3 to 13. The result
            // is an empty list, never null.
            default -> List.of();
        };
    }

    /**
     * Returns the Scene list of strate s, picking one of the stored lists SC3 to SC13 in the same
     * way objets picks O3 to O13. Both methods cover the same eleven numbers, and every one of
     * those O and SC lists is non-empty, so in this data a strate has scenes exactly when it has
     * objects. Scene ids repeat across strates (victor in 3 and 4, basile and morel in 5 and 9,
     * vernet in 11 and 12), so only the pair of strate and id is unique here.
     */
    public static List<Scene> scenes(int s) {
        // The el arrays in these lists use the tags O:, E:, ES:, G:, GS:, X:, J:, P:, M: and B:,
        // plus the bare markers S and TOMBE, which have no colon at all. A value after a tag can
        // itself contain colons, as in B:minecraft:dandelion,
        // M:fentetia_hole:hole_sylvemousse:Mule and X:chapeau_ecrit:sept_pas, so only the first
        // colon separates the tag from its value. J: values are titles with spaces, commas,
        // apostrophes and accented letters.
        return switch (s) {
            // Trace: scenes(3) returns SC3. Its porteuse scene has el {"O:seau_berthe",
            // "O:seau_berthe"}. Removing the O: prefix gives seau_berthe, the O3 entry with forme
            // 1 whose supplier wraps a water bucket through Laisses.unique with key seau_berthe
            // and count argument 1.
            case 3 -> SC3;
            case 4 -> SC4;
            case 5 -> SC5;
            case 6 -> SC6;
            case 7 -> SC7;
            case 8 -> SC8;
            case 9 -> SC9;
            case 10 -> SC10;
            case 11 -> SC11;
            case 12 -> SC12;
            case 13 -> SC13;
            // Unknown strates get an empty unmodifiable list, the same fallback used by objets and
            // ecrits.
            default -> List.of();
        };
    }

    // ── strate 3 ───────────────────────────────────────────────────────────

    private static final List<Objet> O3 = List.of(
            new Objet("sac_suie", 0, () -> List.of(Laisses.souv("hole_souvenir_sac_suie"))),
            new Objet("casquette_ramonet", 0, () -> List.of(Laisses.souv("hole_souvenir_casquette_ramonet"))),
            new Objet("ficelle_gedeon", 0, () -> List.of(Laisses.unique(new ItemStack(Items.STRING), "ficelle_gedeon", 2))),
            new Objet("seau_berthe", 1, () -> List.of(Laisses.unique(new ItemStack(Items.WATER_BUCKET), "seau_berthe", 1))),
            new Objet("chausson_doux", 0, () -> List.of(Laisses.souv("hole_souvenir_chausson_doux"))),
            new Objet("chaussons_emile", 0, () -> List.of(Laisses.souv("hole_souvenir_chaussons_emile"))),
            new Objet("chapeau_ruche", 0, () -> List.of(Laisses.souv("hole_souvenir_chapeau_ruche"))),
            new Objet("enfumoir_ruche", 0, () -> List.of(Laisses.unique(new ItemStack(Outils.ENFUMOIR.get()), "enfumoir_ruche", 1))),
            new Objet("gamelle_pendleton", 0, () -> List.of(Laisses.souv("hole_souvenir_gamelle_pendleton"))),
            new Objet("sac_paille", 1, () -> List.of(Laisses.sac("sac_paille_nid", new ItemStack(Items.WHEAT, 16)))),
            new Objet("lettre_victor", 0, () -> List.of(Laisses.souv("hole_souvenir_lettre_victor"))),
            new Objet("caillou_begue", 0, () -> List.of(Laisses.souv("hole_souvenir_caillou_begue"))),
            new Objet("bottes_tapis", 1, () -> List.of(Laisses.unique(new ItemStack(EquipementS3.BOTTES_FEUTREES.get()), "bottes_tapis", 1))),
            new Objet("battoir_melie", 3, () -> List.of(Laisses.souv("hole_souvenir_battoir_melie"))),
            new Objet("registre_plaine", 0, () -> List.of(Laisses.souv("hole_souvenir_registre_plaine"))),
            new Objet("echarpe_delorme", 0, () -> List.of(Laisses.souv("hole_souvenir_echarpe_delorme")))
    );

    /**
     * Strate 3 scenes sit in two lieux, plaine and etang. Every O: value in them names an O3
     * entry, and porteuse names seau_berthe twice, so an el array can repeat an element. O3 uses
     * forme 0, 1 and 3: the water bucket, the straw sack and the felt boots are forme 1, and the
     * battoir_melie souvenir is forme 3. ficelle_gedeon is the only Laisses.unique call in these
     * lists with 2 as its last argument; every other unique call passes 1.
     */
    private static final List<Scene> SC3 = List.of(
            new Scene("daravano", "plaine", new String[]{"G:DARAVANO", "E:arbre"}),
            new Scene("gamana", "etang", new String[]{"G:GAMANA", "E:marcher"}),
            new Scene("arpenteur", "plaine", new String[]{"GS:SADESA", "X:piquets", "S", "J:L'arpenteur", "O:ficelle_gedeon"}),
            new Scene("ramonet", "etang", new String[]{"O:sac_suie", "O:casquette_ramonet"}),
            new Scene("ugo", "plaine", new String[]{"P:ugo", "M:fentetia_hole:hole_sylvemousse:Mule"}),
            new Scene("porteuse", "plaine", new String[]{"O:seau_berthe", "O:seau_berthe"}),
            new Scene("doux", "plaine", new String[]{"S", "O:chausson_doux", "J:Les chaussons"}),
            new Scene("emile", "plaine", new String[]{"S", "O:chaussons_emile"}),
            new Scene("apiculteur", "plaine", new String[]{"S", "O:chapeau_ruche", "J:Notes d'un apiculteur", "O:enfumoir_ruche"}),
            new Scene("gamelle", "plaine", new String[]{"O:gamelle_pendleton"}),
            new Scene("voleur", "etang", new String[]{"O:sac_paille"}),
            new Scene("victor", "plaine", new String[]{"X:pierre", "O:lettre_victor"}),
            new Scene("begue", "etang", new String[]{"O:caillou_begue"}),
            new Scene("ferdinand", "etang", new String[]{"ES:ferdinand", "S", "J:Le muet de l'étang"}),
            new Scene("huet", "plaine", new String[]{"TOMBE", "S", "J:Brigade Kessler, caporal Huet"}),
            new Scene("ducharme", "plaine", new String[]{"S", "B:minecraft:dandelion"}),
            new Scene("tapis", "etang", new String[]{"O:bottes_tapis", "S", "J:Le pas feutré", "X:pierre"}),
            new Scene("lavandiere", "etang", new String[]{"O:battoir_melie", "S", "J:La lavandière"}),
            new Scene("place", "plaine", new String[]{"X:place", "O:registre_plaine", "O:echarpe_delorme", "S", "J:Le maire"}),
            new Scene("agathe", "plaine", new String[]{"X:rocher", "S", "J:Mémoire d'une cavalière"}),
            new Scene("philibert", "etang", new String[]{"S", "J:Carnet de Philibert, randonneur", "M:fentetia_hole:hole_sylvemousse:Brindille"}),
            new Scene("chevrier", "plaine", new String[]{"S", "J:Le chevrier", "M:fentetia_hole:hole_sylvemousse:Mousse"}),
            new Scene("prosper", "plaine", new String[]{"S", "J:Compagnie Lenoir, Prosper"})
    );

    // ── strate 4 ───────────────────────────────────────────────────────────

    private static final List<Objet> O4 = List.of(
            new Objet("charbon_penesa", 0, () -> List.of(Laisses.unique(new ItemStack(Items.COAL), "charbon_penesa", 1))),
            new Objet("barometre_delorme", 0, () -> List.of(Laisses.souv("hole_souvenir_barometre_delorme"))),
            new Objet("bottes_pere", 1, () -> List.of(Laisses.unique(new ItemStack(Items.LEATHER_BOOTS), "bottes_pere_lili", 1))),
            new Objet("pages_lise", 0, () -> List.of(Laisses.souv("hole_souvenir_pages_lise"))),
            new Objet("crayon_honorine", 0, () -> List.of(Laisses.souv("hole_souvenir_crayon_honorine"))),
            new Objet("herbier_salle", 0, () -> List.of(Laisses.souv("hole_souvenir_herbier_salle"))),
            new Objet("parapluie_hennin", 0, () -> List.of(Laisses.unique(new ItemStack(Outils.PARAPLUIE.get()), "parapluie_hennin", 1))),
            new Objet("chausson_jeannot", 0, () -> List.of(Laisses.souv("hole_souvenir_chausson_jeannot"))),
            new Objet("balles_pipo", 0, () -> List.of(Laisses.souv("hole_souvenir_balles_pipo"))),
            new Objet("balle_rouge", 0, () -> List.of(Laisses.souv("hole_souvenir_balle_rouge"))),
            new Objet("baguette_fanny", 0, () -> List.of(Laisses.souv("hole_souvenir_baguette_fanny"))),
            new Objet("caillou_remontante", 0, () -> List.of(Laisses.souv("hole_souvenir_caillou_remontante"))),
            new Objet("dent_or", 0, () -> List.of(Laisses.souv("hole_souvenir_dent_or"))),
            new Objet("tresse_bebert", 0, () -> List.of(Laisses.unique(new ItemStack(Cordes.CORDE.get().asItem()), "tresse_bebert", 1))),
            new Objet("tresse_lacet", 0, () -> List.of(Laisses.unique(new ItemStack(Cordes.CORDE.get().asItem()), "tresse_lacet", 1))),
            new Objet("pelote_lafarge", 0, () -> List.of(Laisses.souv("hole_souvenir_pelote_lafarge"))),
            new Objet("tableau_ocre", 3, () -> List.of(Laisses.souv("hole_souvenir_tableau_ocre"))),
            new Objet("chapeau_alphonse", 0, () -> List.of(Laisses.souv("hole_souvenir_chapeau_alphonse"))),
            new Objet("trousse_vasseur", 0, () -> List.of(Laisses.souv("hole_souvenir_trousse_vasseur"),
                    Laisses.unique(new ItemStack(Items.SHEARS), "ciseaux_vasseur", 1)))
    );

    /**
     * Strate 4 places all thirty of its scenes in the single lieu fond. Several scenes open with
     * X:chapeau, and four use X:chapeau_ecrit:<name>, whose trailing name is one of ecrits(4).
     * ambroise has two S markers in a row, so S is not limited to one per scene. In O4,
     * trousse_vasseur is the one supplier returning two stacks: a souvenir, plus shears passed to
     * unique under the key ciseaux_vasseur. The two tresse entries each turn CORDE into its item
     * with asItem(), under different keys.
     */
    private static final List<Scene> SC4 = List.of(
            new Scene("charbon", "fond", new String[]{"X:chapeau", "S", "O:charbon_penesa", "G:PENESA", "E:penesa"}),
            new Scene("victor", "fond", new String[]{"X:chapeau", "TOMBE"}),
            new Scene("delorme", "fond", new String[]{"S", "J:Journal de la mission Delorme", "O:barometre_delorme"}),
            new Scene("pere_lili", "fond", new String[]{"S", "O:bottes_pere", "J:Feuillet couvert de spores", "J:Cahier d'écolier"}),
            new Scene("achille", "fond", new String[]{"X:chapeau", "S", "J:Famille Pinçon, Achille", "O:pages_lise"}),
            new Scene("ambroise", "fond", new String[]{"X:chapeau", "S", "S", "J:Herbier raisonné d'Honorine", "O:crayon_honorine"}),
            new Scene("elastiques", "fond", new String[]{"X:chapeau_ecrit:elastiques", "S", "J:Le botaniste fâché"}),
            new Scene("salle", "fond", new String[]{"S", "J:Le mycologue", "O:herbier_salle"}),
            new Scene("sept_pas", "fond", new String[]{"X:chapeau_ecrit:sept_pas", "S", "J:Carnet de Margot Lévêque"}),
            new Scene("paulo", "fond", new String[]{"X:chapeau_ecrit:paulo", "S", "J:Le petit frère"}),
            new Scene("hennin", "fond", new String[]{"X:chapeau", "S", "J:Le marchand de parapluies", "O:parapluie_hennin"}),
            new Scene("jeannot", "fond", new String[]{"X:chapeau", "O:chausson_jeannot", "J:La berceuse"}),
            new Scene("pipo", "fond", new String[]{"S", "J:Le jongleur", "O:balles_pipo", "O:balle_rouge"}),
            new Scene("sourciere", "fond", new String[]{"S", "J:La sourcière", "O:baguette_fanny"}),
            new Scene("laborde", "fond", new String[]{"S", "J:Le sceptique", "O:caillou_remontante"}),
            new Scene("robe", "fond", new String[]{"X:robe"}),
            new Scene("chapelle", "fond", new String[]{"X:chapeau_ecrit:chapelle"}),
            new Scene("molaire", "fond", new String[]{"E:sapa", "B:minecraft:bone_block", "J:La dent"}),
            new Scene("bebert", "fond", new String[]{"S", "O:dent_or", "O:tresse_bebert"}),
            new Scene("lacet", "fond", new String[]{"S", "J:Le marchand de vrilles", "O:tresse_lacet"}),
            new Scene("berthe", "fond", new String[]{"X:echarpe", "S", "J:Sœurs Vimont, Berthe"}),
            new Scene("lafarge", "fond", new String[]{"S", "J:La tricoteuse", "O:pelote_lafarge"}),
            new Scene("ocre", "fond", new String[]{"S", "J:Le peintre", "O:tableau_ocre"}),
            new Scene("clotilde", "fond", new String[]{"S", "J:Les fils", "J:Pèlerins de Lourmel, Clotilde"}),
            new Scene("bastide", "fond", new String[]{"X:chapeau", "S", "J:Calculs de l'ingénieur Bastide"}),
            new Scene("jeanne", "fond", new String[]{"S", "J:Les sœurs Aubry, Jeanne"}),
            new Scene("remi", "fond", new String[]{"S", "J:Les chapeaux bleus"}),
            new Scene("amedee", "fond", new String[]{"S", "J:Rapport de chute"}),
            new Scene("darnaud", "fond", new String[]{"S", "J:Le photographe de mode"}),
            new Scene("nid_griffaile", "fond", new String[]{"X:nid_griffaile"})
    );

    // ── strate 5 ───────────────────────────────────────────────────────────

    private static final List<Objet> O5 = List.of(
            new Objet("sacoche_mabille", 0, () -> List.of(Laisses.souv("hole_souvenir_sacoche_mabille"))),
            new Objet("tubercules_abel", 0, () -> List.of(new ItemStack(FauneS5.TUBERCULE_DORE.get(), 3))),
            new Objet("secateur_basile", 0, () -> List.of(Laisses.unique(new ItemStack(Items.SHEARS), "secateur_basile", 1))),
            new Objet("chapeau_veuve", 0, () -> List.of(Laisses.souv("hole_souvenir_chapeau_veuve"))),
            new Objet("mouchoir_morel", 0, () -> List.of(Laisses.souv("hole_souvenir_mouchoir_morel"))),
            new Objet("page_paul", 0, () -> List.of(Laisses.souv("hole_souvenir_page_paul"))),
            new Objet("oeufs_mous", 0, () -> List.of(Laisses.souv("hole_souvenir_oeufs_mous"))),
            new Objet("gourde_ravel", 0, () -> List.of(new ItemStack(Outils.GOURDE.get()))),
            new Objet("hache_gaspard", 0, () -> List.of(Laisses.unique(new ItemStack(Items.IRON_AXE), "hache_gaspard", 1)))
    );

    /**
     * All strate 5 scenes share the lieu lisiere, and every O: value names an O5 entry. Two O5
     * entries build plain stacks without the Laisses helpers: tubercules_abel gives three
     * TUBERCULE_DORE and gourde_ravel one GOURDE, so neither passes through unique or souv. The
     * pendue scene holds two J: titles, each preceded by its own S. napoleon holds no O:, E: or J:
     * element, only X:embacle and P:napoleon.
     */
    private static final List<Scene> SC5 = List.of(
            new Scene("facteur", "lisiere", new String[]{"X:racine", "G:AVATARA", "E:aristide", "O:sacoche_mabille", "S", "J:Le facteur des racines"}),
            new Scene("abel", "lisiere", new String[]{"S", "J:Le chercheur d'or", "O:tubercules_abel"}),
            new Scene("basile", "lisiere", new String[]{"X:humus", "S", "J:Le jardinier", "O:secateur_basile"}),
            new Scene("veuve", "lisiere", new String[]{"X:racine", "O:chapeau_veuve", "J:La veuve gaie"}),
            new Scene("pendue", "lisiere", new String[]{"X:corde", "S", "J:La pendue", "S", "J:Le cordier"}),
            new Scene("sage_femme", "lisiere", new String[]{"E:sage_femme", "S", "J:La sage-femme"}),
            new Scene("nid", "lisiere", new String[]{"X:nid", "O:oeufs_mous", "J:L'oiseleur"}),
            new Scene("morel", "lisiere", new String[]{"S", "J:Les Morel, Henri", "O:mouchoir_morel"}),
            new Scene("mazure", "lisiere", new String[]{"S", "J:Brigade Kessler, sergent Mazure", "O:gourde_ravel"}),
            new Scene("gaspard", "lisiere", new String[]{"X:racine", "S", "J:Le bûcheron", "O:hache_gaspard"}),
            new Scene("somnambule", "lisiere", new String[]{"S", "J:La somnambule", "O:page_paul"}),
            new Scene("mathilde", "lisiere", new String[]{"S", "J:Compagnie Lenoir, Mathilde", "B:minecraft:lantern"}),
            new Scene("carillon", "lisiere", new String[]{"G:SERAKE", "E:serake_q", "S", "J:Le carillonneur"}),
            new Scene("lucin", "lisiere", new String[]{"E:lucin", "S"}),
            new Scene("napoleon", "lisiere", new String[]{"X:embacle", "P:napoleon"})
    );

    // ── strate 6 ───────────────────────────────────────────────────────────

    private static final List<Objet> O6 = List.of(
            new Objet("tas_hector", 0, () -> List.of(Laisses.souv("hole_souvenir_bagues_hector"), Laisses.souv("hole_souvenir_montre_hector"), new ItemStack(Items.GOLD_NUGGET, 6))),
            new Objet("lampe_hector", 0, () -> List.of(Laisses.unique(new ItemStack(Items.LANTERN), "lampe_hector", 1))),
            new Objet("tas_ashcombe", 0, () -> List.of(Laisses.souv("hole_souvenir_broche_ashcombe"), Laisses.souv("hole_souvenir_bijoux_ashcombe"), new ItemStack(Items.GOLD_NUGGET, 5))),
            new Objet("tas_bric", 0, () -> List.of(Laisses.souv("hole_souvenir_montre_tictac"), Laisses.souv("hole_souvenir_cuilleres"),
                    Laisses.souv("hole_souvenir_lunettes"), Laisses.souv("hole_souvenir_compas_cuivre"), Laisses.souv("hole_souvenir_mousqueton"),
                    Laisses.souv("hole_souvenir_epingles"), new ItemStack(Items.GOLD_NUGGET, 9))),
            new Objet("collier_grelot", 0, () -> List.of(Laisses.souv("hole_souvenir_collier_grelot"))),
            new Objet("tas_eloi", 0, () -> List.of(Laisses.souv("hole_souvenir_dents_eloi"), Laisses.souv("hole_souvenir_boucle_eloi"),
                    Laisses.unique(new ItemStack(Items.LANTERN), "lampe_eloi", 1))),
            new Objet("tas_rigaud", 0, () -> List.of(Laisses.souv("hole_souvenir_bourse_rigaud"), Laisses.souv("hole_souvenir_montre_rigaud"),
                    Laisses.souv("hole_souvenir_bagues_rigaud"), Laisses.souv("hole_souvenir_chaine_rigaud"), new ItemStack(Items.GOLD_NUGGET, 12))),
            new Objet("lingot_rigaud", 0, () -> List.of(Laisses.unique(new ItemStack(Items.GOLD_INGOT), "lingot_rigaud", 1))),
            new Objet("pierres_facette", 0, () -> List.of(Laisses.souv("hole_souvenir_pierres_facette"),
                    Laisses.souv("hole_souvenir_boucle_felix"), new ItemStack(Items.GOLD_NUGGET, 7))),
            new Objet("tas_daumier", 0, () -> List.of(Laisses.souv("hole_souvenir_medaillon_daumier"), Laisses.souv("hole_souvenir_chapeau_vert"),
                    Laisses.souv("hole_souvenir_caillou_rose"))),
            new Objet("boussole_sainfoin", 0, () -> List.of(Laisses.unique(new ItemStack(Outils.BOUSSOLE.get()), "boussole_sainfoin", 1))),
            new Objet("montre_jacques", 0, () -> List.of(Laisses.unique(new ItemStack(Items.CLOCK), "montre_jacques", 1))),
            new Objet("tas_divers", 0, () -> List.of(Laisses.souv("hole_souvenir_miroir_ninon"), Laisses.souv("hole_souvenir_diamant_vitrier"),
                    Laisses.souv("hole_souvenir_etui_helene"), Laisses.souv("hole_souvenir_fiole_marthe"),
                    Laisses.unique(new ItemStack(Items.GOLD_NUGGET), "pepite_jed", 1))),
            new Objet("tas_dufresne", 0, () -> List.of(Laisses.souv("hole_souvenir_thermometre_dufresne"),
                    Laisses.souv("hole_souvenir_loupe_dufresne"), Laisses.souv("hole_souvenir_chaine_hartmann"))),
            new Objet("lame_tesarusa", 0, () -> List.of(Laisses.unique(new ItemStack(Items.IRON_SWORD), "lame_tesarusa", 1))),
            new Objet("lingot_tesarusa", 0, () -> List.of(Laisses.unique(new ItemStack(Items.GOLD_INGOT), "lingot_tesarusa", 1))),
            new Objet("epee_cristal", 0, () -> List.of(Laisses.souv("hole_souvenir_epee_cristal"))),
            new Objet("sac_ferdinand", 1, () -> List.of(Laisses.sac("sac_ferdinand", new ItemStack(Items.DIRT, 12)))),
            new Objet("chaussure_eloi", 0, () -> List.of(Laisses.souv("hole_souvenir_chaussure_eloi"), new ItemStack(Items.GOLD_NUGGET, 8))),
            new Objet("valise_gedeon", 0, () -> List.of(Laisses.souv("hole_souvenir_valise_gedeon"))),
            new Objet("lettre_baptiste", 0, () -> List.of(Laisses.souv("hole_souvenir_lettre_baptiste"))),
            new Objet("miroir_seligmann", 0, () -> List.of(Laisses.souv("hole_souvenir_miroir_seligmann"))),
            new Objet("montre_hartmann", 0, () -> List.of(Laisses.unique(new ItemStack(Items.CLOCK), "montre_hartmann", 1))),
            new Objet("baume_lelong", 0, () -> List.of(Laisses.unique(new ItemStack(EquipementS3.BAUME_VENTOUSE.get()), "baume_lelong", 1))),
            new Objet("tas_insignes", 0, () -> List.of(Laisses.souv("hole_souvenir_insigne_fabre"),
                    Laisses.souv("hole_souvenir_bouton_nacre"), Laisses.souv("hole_souvenir_de_argent"), new ItemStack(Items.GOLD_NUGGET, 4))),
            new Objet("tas_vasseur", 0, () -> List.of(Laisses.souv("hole_souvenir_stethoscope_vasseur"),
                    Laisses.souv("hole_souvenir_capuchon_coquelin"), Laisses.souv("hole_souvenir_epingle_carlotta"),
                    Laisses.souv("hole_souvenir_bracelet_mariette"), new ItemStack(Items.GOLD_NUGGET, 3))),
            new Objet("seau_poli", 1, () -> List.of(Laisses.unique(new ItemStack(Items.BUCKET), "seau_poli", 1))),
            new Objet("tas_kobold9", 0, () -> List.of(Laisses.souv("hole_souvenir_boutons_barral"),
                    Laisses.souv("hole_souvenir_grelots_arlequin"), new ItemStack(Items.GOLD_NUGGET, 3)))
    );

    /**
     * Strate 6 spreads its scenes over faille, cave, entree and trou7. The tas scene gathers nine
     * O: entries. Five of them add a plain GOLD_NUGGET stack (6 from tas_hector, 5 from
     * tas_ashcombe, 9 from tas_bric, 3 from tas_vasseur and 3 from tas_kobold9), 26 nuggets in
     * all, while lampe_hector, collier_grelot, tas_eloi and seau_poli add none. A scene may carry
     * several G: elements: salle_noire has two and maraka three. tas_divers gives its single
     * nugget through Laisses.unique under pepite_jed, not as a plain stack.
     */
    private static final List<Scene> SC6 = List.of(
            new Scene("tas", "faille", new String[]{"X:faille", "O:tas_hector", "O:lampe_hector",
                    "O:tas_ashcombe", "O:tas_bric", "O:collier_grelot", "O:tas_eloi", "O:tas_vasseur",
                    "O:seau_poli", "O:tas_kobold9",
                    "J:La collectionneuse"}),
            new Scene("tas_rigaud", "faille", new String[]{"X:faille", "O:tas_rigaud", "O:lingot_rigaud", "O:pierres_facette"}),
            new Scene("tas_petit", "faille", new String[]{"X:faille", "O:tas_daumier", "O:boussole_sainfoin",
                    "O:montre_jacques", "O:tas_divers", "O:tas_dufresne"}),
            new Scene("tesarusa", "cave", new String[]{"X:pilier", "G:TESARUSA", "E:lingot", "S", "O:lame_tesarusa", "O:lingot_tesarusa"}),
            new Scene("rhinoceros", "entree", new String[]{"E:rhinoceros", "O:epee_cristal"}),
            new Scene("ferdinand", "cave", new String[]{"X:sacs", "J:Le rhinocéros"}),
            new Scene("nid_karkadann", "cave", new String[]{"X:nid_karkadann"}),
            new Scene("jumeaux", "cave", new String[]{"X:pilier", "G:AASA", "S", "J:Le carnet des jumeaux"}),
            new Scene("salle_noire", "cave", new String[]{"X:noir", "G:MARANA", "G:DIRAKA", "E:aasa_frere", "S"}),
            new Scene("salle_sombre", "cave", new String[]{"E:pierre_noire", "J:Carnet d'Hortense et Basile"}),
            new Scene("maraka", "cave", new String[]{"X:pilier", "G:MARAKA", "G:NUME", "G:SANARA", "J:Notes sur le seigneur"}),
            new Scene("initiales", "cave", new String[]{"X:pilier", "E:initiales"}),
            new Scene("croix", "cave", new String[]{"X:croix"}),
            new Scene("miroitier", "cave", new String[]{"X:miroir", "J:Le miroitier"}),
            new Scene("victoire", "cave", new String[]{"X:pilier", "S", "J:Tout ce que je sais"}),
            new Scene("eloi", "cave", new String[]{"S", "J:Carnet d'Éloi Marchand", "O:chaussure_eloi"}),
            new Scene("gedeon", "trou7", new String[]{"S", "J:Le collectionneur de sel", "O:valise_gedeon"}),
            new Scene("sanson", "cave", new String[]{"X:pilier", "S", "J:Carnet du bourreau", "O:lettre_baptiste", "S"}),
            new Scene("lelong", "cave", new String[]{"J:Les Gueules noires, Lelong", "O:baume_lelong"}),
            new Scene("dufresne", "cave", new String[]{"J:Mission Hartmann, Dufresne", "O:montre_hartmann"}),
            new Scene("maelle", "trou7", new String[]{"X:pilier_bleu", "P:maelle"}),
            new Scene("tas_s8", "faille", new String[]{"X:faille", "O:tas_insignes"})
    );

    // ── strate 7 ───────────────────────────────────────────────────────────

    private static final List<Objet> O7 = List.of(
            new Objet("sac_gustave", 0, () -> List.of(Laisses.souv("hole_souvenir_sac_gustave"), Laisses.souv("hole_souvenir_mouchoir_gustave"))),
            new Objet("sac_fanfan", 0, () -> List.of(Laisses.souv("hole_souvenir_bagues_morts"), Laisses.souv("hole_souvenir_boite_argent"),
                    Laisses.souv("hole_souvenir_montres_morts"), new ItemStack(Items.GOLD_NUGGET, 4))),
            new Objet("sac_kessler", 0, () -> List.of(Laisses.souv("hole_souvenir_reglement_kessler"), Laisses.souv("hole_souvenir_gourde_picot"), Laisses.souv("hole_souvenir_salut_huet"))),
            new Objet("sac_edmond", 0, () -> List.of(Laisses.souv("hole_souvenir_ciseaux_mathilde"))),
            new Objet("ballot_kasha", 1, () -> List.of(Laisses.sac("ballot_kasha", new ItemStack(FauneS5.TUBERCULE_DORE.get(), 6)))),
            new Objet("tas_kasha", 0, () -> List.of(Laisses.souv("hole_souvenir_gamelles"), Laisses.souv("hole_souvenir_cartes_epees"),
                    Laisses.souv("hole_souvenir_blague_oscar"), Laisses.souv("hole_souvenir_carnet_vert"),
                    Laisses.unique(new ItemStack(Items.LEATHER_HELMET), "chapeau_kasha", 1))),
            new Objet("bouton_fabre", 0, () -> List.of(Laisses.souv("hole_souvenir_bouton_fabre"))),
            new Objet("sifflet_cirque", 0, () -> List.of(Laisses.souv("hole_souvenir_sifflet_cirque"))),
            new Objet("cruche_verte", 0, () -> List.of(Laisses.souv("hole_souvenir_cruche_verte"))),
            new Objet("flute_carlotta", 0, () -> List.of(Laisses.souv("hole_souvenir_flute_carlotta"))),
            new Objet("pierre_plate", 0, () -> List.of(Laisses.souv("hole_souvenir_couverture_brune"), Laisses.souv("hole_souvenir_pipe_oscar"))),
            new Objet("seau_source", 1, () -> List.of(Laisses.unique(new ItemStack(Items.BUCKET), "seau_source", 1))),
            new Objet("bottes_cure", 0, () -> List.of(Laisses.unique(new ItemStack(Items.LEATHER_BOOTS), "bottes_cure", 1))),
            new Objet("croix_cure", 0, () -> List.of(Laisses.souv("hole_souvenir_croix_cure"))),
            new Objet("medaillon_suie", 0, () -> List.of(Laisses.souv("hole_souvenir_medaillon_suie"))),
            new Objet("clou_desmarais", 0, () -> List.of(Laisses.souv("hole_souvenir_clou_desmarais"))),
            new Objet("fer_enclume", 0, () -> List.of(Laisses.souv("hole_souvenir_fer_enclume"))),
            new Objet("croix_anselme", 0, () -> List.of(Laisses.souv("hole_souvenir_croix_anselme"))),
            new Objet("pelle_pellet", 0, () -> List.of(Laisses.unique(new ItemStack(Items.IRON_SHOVEL), "pelle_pellet", 1))),
            new Objet("canne_ferrante", 0, () -> List.of(Laisses.souv("hole_souvenir_canne_ferrante"), new ItemStack(Items.SAND, 6))),
            new Objet("derniere_bulle", 0, () -> List.of(Laisses.souv("hole_souvenir_derniere_bulle"))),
            new Objet("seau_cuir", 0, () -> List.of(Laisses.souv("hole_souvenir_seau_cuir"))),
            new Objet("planque_nenette", 0, () -> List.of(Laisses.souv("hole_souvenir_couteau_modane"), Laisses.souv("hole_souvenir_page_comptes"))),
            new Objet("casque_lance", 0, () -> List.of(Laisses.souv("hole_souvenir_casque_lance"))),
            new Objet("pipe_vide", 0, () -> List.of(Laisses.souv("hole_souvenir_pipe_vide"))),
            new Objet("sac_cendre", 0, () -> List.of(Laisses.souv("hole_souvenir_sac_cendre"))),
            new Objet("sciure_frimas", 0, () -> List.of(Laisses.souv("hole_souvenir_sciure_frimas")))
    );

    /**
     * Strate 7 uses the lieux plaine, coulee and vent. The kasha scene lists six O: entries
     * between X:faille and X:corniche, so an X: element can come after objects as well as first.
     * ballot_kasha, forme 1, fills a sac with six TUBERCULE_DORE, the same item O5 hands out.
     * source puts three J: titles before its four objects. fer_enclume is one of the four
     * SOUVENIRS ids that carry a second field.
     */
    private static final List<Scene> SC7 = List.of(
            new Scene("kasha", "plaine", new String[]{"X:faille", "O:sac_gustave", "O:sac_fanfan",
                    "O:sac_kessler", "O:sac_edmond", "O:ballot_kasha", "O:tas_kasha", "X:corniche"}),
            new Scene("source", "plaine", new String[]{"X:source", "P:femme_source", "J:Les vents", "J:Dernier courrier", "J:La pénitente",
                    "O:cruche_verte", "O:flute_carlotta", "O:pierre_plate", "O:seau_source"}),
            new Scene("cure_fanfan", "plaine", new String[]{"S", "S", "J:Le curé et le voleur", "O:bottes_cure", "O:croix_cure"}),
            new Scene("suie", "plaine", new String[]{"S", "J:Le chat des cendres", "O:medaillon_suie"}),
            new Scene("desmarais", "plaine", new String[]{"O:clou_desmarais", "O:fer_enclume", "G:SIGASA", "S", "J:Le forgeron muet", "J:La forgeronne"}),
            new Scene("ogonasa", "plaine", new String[]{"G:OGONASA", "E:ogonasa", "S"}),
            new Scene("anselme", "plaine", new String[]{"X:autel", "S", "J:Pèlerins de Lourmel, Anselme"}),
            new Scene("roux", "plaine", new String[]{"X:meule", "S", "J:Le charbonnier", "O:pelle_pellet"}),
            new Scene("pellet", "plaine", new String[]{"S", "J:Le chauffeur de locomotive"}),
            new Scene("ferrante", "coulee", new String[]{"X:four", "S", "J:Le souffleur de verre", "O:canne_ferrante", "O:derniere_bulle"}),
            new Scene("nenette", "coulee", new String[]{"X:faille", "J:Contrebande Soubise, Nénette", "O:planque_nenette"}),
            new Scene("ribes", "coulee", new String[]{"S", "J:Le pompier volontaire", "O:seau_cuir"}),
            new Scene("lance", "coulee", new String[]{"S", "J:Le pompier", "O:casque_lance"}),
            new Scene("kessler", "vent", new String[]{"S", "J:Brigade Kessler, lieutenant"}),
            new Scene("rosine", "vent", new String[]{"S", "J:La chute lente"}),
            new Scene("vasseur", "plaine", new String[]{"S", "J:Registre du docteur Vasseur"}),
            new Scene("oscar", "plaine", new String[]{"S", "J:Le fumeur", "O:pipe_vide"}),
            new Scene("mado", "plaine", new String[]{"S", "J:La cendrière", "O:sac_cendre"}),
            new Scene("vidal_frimas", "plaine", new String[]{"S", "S", "J:Journal du marchand Vidal", "J:Le vendeur de glace", "O:sciure_frimas"}),
            new Scene("ducasse", "plaine", new String[]{"S", "J:Mémoires du pompier Ducasse"}),
            new Scene("carlotta", "plaine", new String[]{"S", "J:La chanteuse d'opéra"}),
            new Scene("dulac", "plaine", new String[]{"S", "J:Les frères Dulac, Victor"}),
            new Scene("coquelin", "plaine", new String[]{"S", "J:Le registre des noms"})
    );

    // ── strate 8 ───────────────────────────────────────────────────────────

    private static final List<Objet> O8 = List.of(
            new Objet("cache_aurore", 0, () -> List.of(Laisses.souv("hole_souvenir_cuiller_cache"), Laisses.souv("hole_souvenir_bouton_cache"))),
            new Objet("cache_celestine", 0, () -> List.of(Laisses.souv("hole_souvenir_boussole_autre"), Laisses.souv("hole_souvenir_lacets_celestine"))),
            new Objet("cache_pincon", 0, () -> List.of(Laisses.souv("hole_souvenir_montre_cache"), Laisses.souv("hole_souvenir_bague_cache"))),
            new Objet("couteau_ecorcher", 0, () -> List.of(Laisses.souv("hole_souvenir_couteau_ecorcher"))),
            new Objet("manteau_pelage", 0, () -> List.of(Laisses.unique(new ItemStack(Items.LEATHER_CHESTPLATE), "manteau_pelage", 1))),
            new Objet("cache_paulette", 0, () -> List.of(Laisses.souv("hole_souvenir_alliance_paulette"), Laisses.souv("hole_souvenir_pomme_pin"))),
            new Objet("plume_hibou", 0, () -> List.of(Laisses.souv("hole_souvenir_plume_hibou"))),
            new Objet("echarpe_joachim", 0, () -> List.of(Laisses.souv("hole_souvenir_echarpe_joachim"))),
            new Objet("couteau_joachim", 0, () -> List.of(Laisses.souv("hole_souvenir_couteau_joachim"))),
            new Objet("bonnet_henri", 0, () -> List.of(Laisses.souv("hole_souvenir_bonnet_henri"))),
            new Objet("lanterne_bihan", 0, () -> List.of(Laisses.unique(new ItemStack(Items.LANTERN), "lanterne_bihan", 1))),
            new Objet("niche_quai", 0, () -> List.of(Laisses.souv("hole_souvenir_lettre_zelie"), Laisses.souv("hole_souvenir_de_niche"))),
            new Objet("carte_adele", 0, () -> List.of(Laisses.souv("hole_souvenir_carte_adele"))),
            new Objet("mitaine_berube", 0, () -> List.of(Laisses.souv("hole_souvenir_mitaine_berube")))
    );

    /**
     * Strate 8 puts all fourteen scenes in the lieu salle. The first seven each open with X:cache,
     * and pincon also ends with X:soleil. No scene here holds an E: element, which agrees with
     * ecrits(8) returning an empty list. All O8 entries are forme 0. cache_paulette yields the
     * alliance_paulette souvenir, another SOUVENIRS id with a second field, together with the
     * pomme_pin souvenir.
     */
    private static final List<Scene> SC8 = List.of(
            new Scene("aurore", "salle", new String[]{"X:cache", "J:Carnet d'Aurore Dumas", "O:cache_aurore"}),
            new Scene("celestine", "salle", new String[]{"X:cache", "S", "J:Journal de Célestine", "O:cache_celestine"}),
            new Scene("pincon", "salle", new String[]{"X:cache", "S", "J:Famille Pinçon, Colette", "O:cache_pincon", "X:soleil"}),
            new Scene("pelage", "salle", new String[]{"X:cache", "S", "J:Le marchand de fourrures", "O:couteau_ecorcher", "O:manteau_pelage"}),
            new Scene("paulette", "salle", new String[]{"X:cache", "S", "J:La cache de la renarde", "O:cache_paulette"}),
            new Scene("duvet", "salle", new String[]{"X:cache", "S", "J:La plume", "O:plume_hibou"}),
            new Scene("joachim", "salle", new String[]{"X:cache", "S", "J:Pour Joachim", "O:echarpe_joachim", "O:couteau_joachim"}),
            new Scene("henri_odette", "salle", new String[]{"S", "S", "J:Le skieur", "J:La patineuse", "O:bonnet_henri"}),
            new Scene("pendleton", "salle", new String[]{"S", "S", "J:Le chasseur de tigres", "J:L'homme qui regardait"}),
            new Scene("bihan", "salle", new String[]{"S", "S", "J:Le gardien de phare", "J:Troupe Gavarni, Pépé", "O:lanterne_bihan"}),
            new Scene("zelie", "salle", new String[]{"S", "J:La fille aux plumes", "O:niche_quai"}),
            new Scene("wagner", "salle", new String[]{"S", "J:Mission Hartmann, Wagner"}),
            new Scene("adele", "salle", new String[]{"S", "J:Carnets d'Adèle Montel", "O:carte_adele"}),
            new Scene("berube", "salle", new String[]{"S", "J:La Gaspésienne", "O:mitaine_berube"})
    );

    // ── strate 9 ───────────────────────────────────────────────────────────

    private static final List<Objet> O9 = List.of(
            new Objet("horloge_tissot", 0, () -> List.of(Laisses.unique(new ItemStack(Items.CLOCK), "horloge_tissot", 1))),
            new Objet("bague_verre", 0, () -> List.of(Laisses.souv("hole_souvenir_bague_verre"))),
            new Objet("louise_morel", 0, () -> List.of(Laisses.souv("hole_souvenir_alliance_henri"), Laisses.souv("hole_souvenir_canne_henri"))),
            new Objet("canne_ligne", 0, () -> List.of(Laisses.unique(new ItemStack(Items.FISHING_ROD), "canne_ligne", 1)))
    );

    /**
     * Strate 9 has twelve scenes in two lieux, village and sol. Each one opens with S followed by
     * exactly one J: title and has at most one O: after it. The ids basile and morel repeat ids of
     * strate 5 scenes, and ecrits(9) is empty because no element carries E:. The louise_morel
     * object returns two souvenirs, alliance_henri and canne_henri, in that order.
     */
    private static final List<Scene> SC9 = List.of(
            new Scene("tissot", "village", new String[]{"S", "J:Les engrenages d'Armand", "O:horloge_tissot"}),
            new Scene("basile", "sol", new String[]{"S", "J:Basile, le dernier filon"}),
            new Scene("brasier", "sol", new String[]{"S", "J:Ce qui renaît", "O:bague_verre"}),
            new Scene("ligne", "sol", new String[]{"S", "J:La pêcheuse", "O:canne_ligne"}),
            new Scene("morel", "sol", new String[]{"S", "J:Les Morel, Louise", "O:louise_morel"}),
            new Scene("barral", "sol", new String[]{"S", "J:Le dernier soldat"}),
            new Scene("veille", "village", new String[]{"S", "J:Le guetteur"}),
            new Scene("ysoline", "village", new String[]{"S", "J:La conteuse"}),
            new Scene("seve", "sol", new String[]{"S", "J:Le jardin d'en bas"}),
            new Scene("fromentin", "sol", new String[]{"S", "J:Le jardinier du quai"}),
            new Scene("lenfant", "sol", new String[]{"S", "J:Le cartographe aveugle"}),
            new Scene("vasquez", "sol", new String[]{"S", "J:La raie étoilée"})
    );

    // ── strate 10 ──────────────────────────────────────────────────────────

    private static final List<Objet> O10 = List.of(
            new Objet("plaques_honore", 0, () -> List.of(Laisses.souv("hole_souvenir_plaque_pisa_natara"), Laisses.souv("hole_souvenir_plaque_anana"))),
            new Objet("outils_ysee", 0, () -> List.of(Laisses.souv("hole_souvenir_gouges_ysee"), Laisses.souv("hole_souvenir_pierre_polir"))),
            new Objet("abri_anatole", 0, () -> List.of(Laisses.souv("hole_souvenir_plaque_tarana"),
                    new ItemStack(Strate10.ATTELLE.get(), 3))),
            new Objet("pot_bleu", 0, () -> List.of(Laisses.souv("hole_souvenir_pot_bleu"))),
            new Objet("pot_rouge", 0, () -> List.of(Laisses.souv("hole_souvenir_pot_rouge"))),
            new Objet("arc_gisele", 0, () -> List.of(Laisses.unique(new ItemStack(Items.BOW), "arc_gisele", 1))),
            new Objet("fleches_gisele", 0, () -> List.of(new ItemStack(Items.ARROW, 12))),
            new Objet("pelle_augustin", 0, () -> List.of(Laisses.unique(new ItemStack(Items.IRON_SHOVEL), "pelle_augustin", 1))),
            new Objet("lettre_fernand", 0, () -> List.of(Laisses.souv("hole_souvenir_lettre_fernand")))
    );

    /**
     * Strate 10 uses corniche, oeuf and arene. Four scenes end with a G: and E: pair whose E:
     * value is the G: value in lower case (TARANA/tarana, DAIANA/daiana, TEMAPUSA/temapusa,
     * RAKASANA/rakasana), and those four names are exactly ecrits(10). Four scenes open with
     * TOMBE, and remontant holds only TOMBE and one O:. In O10, fleches_gisele is a plain stack of
     * twelve arrows, abri_anatole adds three ATTELLE beside a souvenir, and pot_bleu's souvenir id
     * is a SOUVENIRS entry with a second field.
     */
    private static final List<Scene> SC10 = List.of(
            new Scene("honore", "corniche", new String[]{"TOMBE", "J:Le serment rompu", "O:plaques_honore"}),
            new Scene("ysee", "oeuf", new String[]{"J:L'apprentie d'ivoire", "O:outils_ysee"}),
            new Scene("rebouteux", "corniche", new String[]{"S", "J:Le rebouteux", "O:abri_anatole", "O:pot_bleu", "O:pot_rouge", "G:TARANA", "E:tarana"}),
            new Scene("gisele", "corniche", new String[]{"S", "J:La chasseuse de raptors", "O:arc_gisele", "O:fleches_gisele", "G:DAIANA", "E:daiana"}),
            new Scene("clementine", "arene", new String[]{"TOMBE", "J:Contre le gardien"}),
            new Scene("seraphine", "oeuf", new String[]{"S", "J:Nos os", "G:TEMAPUSA", "E:temapusa"}),
            new Scene("augustin", "arene", new String[]{"TOMBE", "J:Le fossoyeur de l'Ossuaire", "O:pelle_augustin", "G:RAKASANA", "E:rakasana"}),
            new Scene("remontant", "arene", new String[]{"TOMBE", "O:lettre_fernand"})
    );

    // ── strate 11 ──────────────────────────────────────────────────────────

    private static final List<Objet> O11 = List.of(
            new Objet("chapeau_berube", 0, () -> List.of(Laisses.unique(new ItemStack(Items.LEATHER_HELMET), "chapeau_berube", 1))),
            new Objet("ligne_legoff", 0, () -> List.of(Laisses.unique(new ItemStack(Items.STRING), "ligne_legoff", 1))),
            new Objet("sac_pujol", 1, () -> List.of(Laisses.sac("sac_pujol", new ItemStack(EquipementS11.BRUTE.get(), 6)))));

    /**
     * Strate 11 has eight scenes over terrasse, lac, arbre and palier. Five open with TOMBE, and
     * fauchet repeats it, so TOMBE, like S, can occur more than once in one el array. O11 has
     * three entries. sac_pujol is forme 1 and fills a sac with six EquipementS11.BRUTE. berube
     * repeats a strate 8 scene id; the chapeau_berube object here is a leather helmet passed to
     * unique, while strate 8 gives the mitaine_berube souvenir.
     */
    private static final List<Scene> SC11 = List.of(
            new Scene("coste", "terrasse", new String[]{"S", "J:Le fossoyeur d'en bas"}),
            new Scene("valade", "lac", new String[]{"S", "J:Les bêtes de l'ambre"}),
            new Scene("vernet", "arbre", new String[]{"TOMBE", "J:L'ambre dans les veines"}),
            new Scene("berube", "palier", new String[]{"TOMBE", "J:Je vais voir, maman", "O:chapeau_berube"}),
            new Scene("dorval", "palier", new String[]{"TOMBE", "J:Le passeur du nuage"}),
            new Scene("legoff", "lac", new String[]{"S", "J:La baleine et le harpon", "O:ligne_legoff"}),
            new Scene("pujol", "terrasse", new String[]{"TOMBE", "J:La géode d'or", "O:sac_pujol"}),
            new Scene("fauchet", "lac", new String[]{"TOMBE", "TOMBE", "J:Le vœu de garde"})
    );

    // ── strate 12 ──────────────────────────────────────────────────────────

    private static final List<Objet> O12 = List.of(
            new Objet("montre_lantier", 0, () -> List.of(Laisses.unique(new ItemStack(Items.CLOCK), "montre_lantier", 1))),
            new Objet("lingots_tallec", 1, () -> List.of(Laisses.sac("lingots_tallec", new ItemStack(EquipementS11.LINGOT.get(), 3))))
    );

    /**
     * Strate 12 uses pilier, levre, paroi and fond. fond is also the lieu of every strate 4 scene,
     * so lieu strings, like ids, repeat across strates. tallec_lingots is a scene made of one O:
     * element and nothing else. Its lingots_tallec object, forme 1, fills a sac with three
     * EquipementS11.LINGOT, an item that comes from the strate 11 equipment class. vernet repeats
     * the id of a strate 11 scene.
     */
    private static final List<Scene> SC12 = List.of(
            new Scene("vernet", "pilier", new String[]{"S", "J:Au-delà de l'or"}),
            new Scene("marchetti", "levre", new String[]{"S", "J:La ligne de cent brasses"}),
            new Scene("tallec", "paroi", new String[]{"TOMBE", "J:Le sac de la corniche"}),
            new Scene("tallec_lingots", "levre", new String[]{"O:lingots_tallec"}),
            new Scene("fontanel", "fond", new String[]{"TOMBE", "J:Les bêtes du vert"}),
            new Scene("lantier", "fond", new String[]{"TOMBE", "J:Mesures du vitriol", "O:montre_lantier"}),
            new Scene("aubertin", "fond", new String[]{"TOMBE", "J:La tente de chair"})
    );

    // ── strate 13 ──────────────────────────────────────────────────────────

    private static final List<Objet> O13 = List.of(
            new Objet("fiole_blaise", 0, () -> List.of(Laisses.unique(new ItemStack(Items.GLASS_BOTTLE), "fiole_blaise", 1))),
            new Objet("lingots_livie", 1, () -> List.of(Laisses.sac("lingots_livie", new ItemStack(EquipementS13.LINGOT.get(), 3))))
    );

    /**
     * Strate 13 has six scenes, each in its own lieu: arrivee, pointe, ravine, plateau, paroi and
     * faille, the last two also used in strates 12 and 6. Four open with TOMBE, while chassagne
     * and nerac open with S. lingots_livie follows lingots_tallec (forme 1, three ingots) but
     * takes EquipementS13.LINGOT. fiole_blaise is a glass bottle passed to unique under its own
     * nom. Most unique keys in these lists equal the Objet nom, with exceptions such as
     * bottes_pere (key bottes_pere_lili) and tas_eloi (lampe_eloi).
     */
    private static final List<Scene> SC13 = List.of(
            new Scene("chassagne", "arrivee", new String[]{"S", "J:Sous la dernière cuve"}),
            new Scene("quatrevaux", "pointe", new String[]{"TOMBE", "J:Les pointes qui appellent", "O:lingots_livie"}),
            new Scene("hourdequin", "ravine", new String[]{"TOMBE", "J:Le sang d'orage", "O:fiole_blaise"}),
            new Scene("nerac", "plateau", new String[]{"S", "J:La bête qui boit l'éclair"}),
            new Scene("hoguet", "paroi", new String[]{"TOMBE", "J:À l'abri de l'ozone"}),
            new Scene("segurel", "faille", new String[]{"TOMBE", "J:Le nuage qui ne porte pas"})
    );
}
