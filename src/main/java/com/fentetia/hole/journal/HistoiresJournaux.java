/*
 * Builds, once when the class is initialized, a static catalogue of journal texts as Histoire
 * values. Each value holds a title, an author and its pages in reading order, and all are made
 * through h. PAR_STRATE turns fourteen title arrays into per-strate lists, which propres and de
 * read by index. REVENANT and KOSAONA are built page by page outside that table. GROUPES and
 * REFERENCES hold plain title strings, and a title may sit in two groups. Each REFERENCES pair
 * links one way only, so a two-way link needs two entries. Titles are the only key shared by these
 * tables, so renaming a journal means editing every table that names it.
 */
package com.fentetia.hole.journal;

import java.util.List;
import java.util.stream.Stream;

/**
 * Holds the fixed table of links between journal entries, as pairs of entry titles, the groups of
 * journals and the story texts as static constants. The class is final and shows only static members. The
 * nested Histoire record has no id field, so ID_KOSAONA and KOSAONA are tied together by name
 * only; changing one does not change the other.
 */
public final class HistoiresJournaux {

    /**
     * Record equality compares title, author and pages element by element, so two blank entries
     * built as h("Le peintre", "", "") are equal. Page i of a story is pages().get(i), and a
     * sentence may run from one page into the next. No component identifies a story beyond its
     * title text.
     */
    public record Histoire(String titre, String auteur, List<String> pages) {}

    /** Une histoire : son titre, son auteur, puis ses pages dans l'ordre de lecture. */
    static Histoire h(String titre, String auteur, String... pages) {
        // List.of keeps the varargs order, so the first string after the author becomes page 0. It
        // throws NullPointerException for a null page or a null array. Every story here is built
        // in a static initializer, so such a throw would surface as ExceptionInInitializerError on
        // the first use of the class. Calling h with no pages gives an empty list. h(titre, "",
        // "") instead gives a list holding one empty page, size 1, and that is the form PAR_STRATE
        // uses for each title.
        return new Histoire(titre, auteur, List.of(pages));
    }

    /**
     * Les histoires propres à chaque strate, par numéro de strate 0..13. L'indice 0 (la surface)
     * reste vide : le carnet du revenant et celui de KOSAONA sont à part. Les récits des strates 1 à
     * 13 manquent : à leur place, chaque titre qu'une scène ou un survivant cherche dans la strate y
     * tient une histoire vierge (auteur et page vides).
     */
    public static final List<List<Histoire>> PAR_STRATE = Stream.of(
            new String[0],
            new String[]{"Pèlerins de Lourmel, Gervais", "Les Gueules noires, Brugère", "Le parrain",
                    "Compagnie Lenoir, Gilles", "Le parapluie", "Les fiançailles", "L'horloger",
                    "Leçon de piano", "L'allumeur", "Relevé géologique (incomplet)", "Le colporteur",
                    "Les derniers mots de Léandre", "Journal de la cordée Brissac", "Le contrôleur",
                    "Le chasseur de papillons", "Le photographe", "Sœurs Vimont, Agathe"},
            new String[]{"Carnet de Rosalie Chabert", "Mes amies les boules", "Le maçon",
                    "Le maître d'école", "Les frères Dulac, Alcide", "Retrouvé cinq mois plus tard",
                    "Le sonneur de cor", "Deux sous de corde", "Lettres à personne"},
            new String[]{"L'arpenteur", "Les chaussons", "Notes d'un apiculteur", "Le muet de l'étang",
                    "Brigade Kessler, caporal Huet", "Le pas feutré", "La lavandière", "Le maire",
                    "Mémoire d'une cavalière", "Carnet de Philibert, randonneur", "Le chevrier",
                    "Compagnie Lenoir, Prosper", "Tome troisième, Sainfoin"},
            new String[]{"Journal de la mission Delorme", "Feuillet couvert de spores",
                    "Cahier d'écolier", "Famille Pinçon, Achille", "Herbier raisonné d'Honorine",
                    "Le botaniste fâché", "Le mycologue", "Carnet de Margot Lévêque", "Le petit frère",
                    "Le marchand de parapluies", "La berceuse", "Le jongleur", "La sourcière",
                    "Le sceptique", "La dent", "Le marchand de vrilles", "Sœurs Vimont, Berthe",
                    "La tricoteuse", "Le peintre", "Les fils", "Pèlerins de Lourmel, Clotilde",
                    "Calculs de l'ingénieur Bastide", "Les sœurs Aubry, Jeanne", "Les chapeaux bleus",
                    "Rapport de chute", "Le photographe de mode"},
            new String[]{"Le facteur des racines", "Le chercheur d'or", "Le jardinier", "La veuve gaie",
                    "La pendue", "Le cordier", "La sage-femme", "L'oiseleur", "Les Morel, Henri",
                    "Brigade Kessler, sergent Mazure", "Le bûcheron", "La somnambule",
                    "Compagnie Lenoir, Mathilde", "Le carillonneur", "Le draveur de la Matapédia"},
            new String[]{"La collectionneuse", "Le rhinocéros", "Le carnet des jumeaux",
                    "Carnet d'Hortense et Basile", "Notes sur le seigneur", "Le miroitier",
                    "Tout ce que je sais", "Carnet d'Éloi Marchand", "Le collectionneur de sel",
                    "Carnet du bourreau", "Les Gueules noires, Lelong", "Mission Hartmann, Dufresne",
                    "Mission Sainfoin, tome IV"},
            new String[]{"Les vents", "Dernier courrier", "La pénitente", "Le curé et le voleur",
                    "Le chat des cendres", "Le forgeron muet", "La forgeronne",
                    "Pèlerins de Lourmel, Anselme", "Le charbonnier", "Le chauffeur de locomotive",
                    "Le souffleur de verre", "Contrebande Soubise, Nénette", "Le pompier volontaire",
                    "Le pompier", "Brigade Kessler, lieutenant", "La chute lente",
                    "Registre du docteur Vasseur", "Le fumeur", "La cendrière",
                    "Journal du marchand Vidal", "Le vendeur de glace", "Mémoires du pompier Ducasse",
                    "La chanteuse d'opéra", "Les frères Dulac, Victor", "Le registre des noms",
                    "Carnet de Raymond Ollier"},
            new String[]{"Carnet d'Aurore Dumas", "Journal de Célestine", "Famille Pinçon, Colette",
                    "Le marchand de fourrures", "La cache de la renarde", "La plume", "Pour Joachim",
                    "Le skieur", "La patineuse", "Le chasseur de tigres", "L'homme qui regardait",
                    "Le gardien de phare", "Troupe Gavarni, Pépé", "La fille aux plumes",
                    "Mission Hartmann, Wagner", "Carnets d'Adèle Montel", "La Gaspésienne"},
            new String[]{"Les engrenages d'Armand", "Basile, le dernier filon", "Ce qui renaît",
                    "La pêcheuse", "Les Morel, Louise", "Le dernier soldat", "Le guetteur",
                    "La conteuse", "Le jardin d'en bas", "Le jardinier du quai",
                    "Le cartographe aveugle", "La raie étoilée"},
            new String[]{"Le serment rompu", "L'apprentie d'ivoire", "Le rebouteux",
                    "La chasseuse de raptors", "Contre le gardien", "Nos os",
                    "Le fossoyeur de l'Ossuaire"},
            new String[]{"Le fossoyeur d'en bas", "Les bêtes de l'ambre", "L'ambre dans les veines",
                    "Je vais voir, maman", "Le passeur du nuage", "La baleine et le harpon",
                    "La géode d'or", "Le vœu de garde"},
            new String[]{"Au-delà de l'or", "La ligne de cent brasses", "Le sac de la corniche",
                    "Les bêtes du vert", "Mesures du vitriol", "La tente de chair"},
            new String[]{"Sous la dernière cuve", "Les pointes qui appellent", "Le sang d'orage",
                    "La bête qui boit l'éclair", "À l'abri de l'ozone", "Le nuage qui ne porte pas"})
            .map(titres -> Stream.of(titres).map(titre -> h(titre, "", "")).toList()).toList();

    /** Les histoires écrites pour la strate {@code strate} ; vide hors de 0..13. */
    public static List<Histoire> propres(int strate) {
        // The left test runs first, so a negative strate never reaches get and cannot throw
        // IndexOutOfBoundsException. PAR_STRATE.size() is 14, so 0..13 return the shared row. For
        // example, propres(13) gives six blank stories starting with "Sous la dernière cuve", and
        // propres(0) gives the empty row. propres(-1) or propres(14) give List.of(). Both kinds of
        // result are unmodifiable, so a caller that tries to add or remove gets
        // UnsupportedOperationException instead of altering the catalogue.
        return strate >= 0 && strate < PAR_STRATE.size() ? PAR_STRATE.get(strate) : List.of();
    }

    /** Les histoires que les journaux de la strate {@code strate} portent : celles de la strate même. */
    public static List<Histoire> de(int strate) {
        // Delegates without change, so de and propres agree for every input, including the empty
        // result outside 0..13. For any k in range, de(k) returns the very list instance that
        // propres(k) returns.
        return propres(strate);
    }

    /**
     * Chaque entrée commence par le nom du groupe, suivi des titres des journaux
     * qui lui appartiennent.
     */
    public static final List<List<String>> GROUPES = List.of(
            List.of("Postel et Grave", "Le dernier facteur", "La voix du fond"),
            List.of("Kerlan et Ligne", "Le pêcheur de nuages", "La pêcheuse"),
            List.of("Fromentin et Sève", "Le jardinier du quai", "Le jardin d'en bas"),
            List.of("Sainfoin", "Mission Sainfoin, tome I", "Tome second, Sainfoin",
                    "Tome troisième, Sainfoin", "Calculs de l'ingénieur Bastide",
                    "Mission Sainfoin, tome IV"),
            List.of("Lucas et Marthe", "Carnet de Lucas", "Carnet de Marthe"),
            List.of("Marchais", "Carnet d'Hortense et Basile", "Hortense, en bas des cordes",
                    "Basile, le dernier filon"),
            List.of("Lenoir", "Compagnie Lenoir, Gilles", "Compagnie Lenoir, Prosper",
                    "Compagnie Lenoir, Mathilde", "Compagnie Lenoir, Edmond",
                    "Compagnie Lenoir, Augustine"),
            List.of("Pinçon", "Famille Pinçon, Rose", "Famille Pinçon, Achille",
                    "Famille Pinçon, Lise", "Famille Pinçon, Colette"),
            List.of("Kessler", "Brigade Kessler, caporal Huet", "Brigade Kessler, sergent Mazure",
                    "Brigade Kessler, lieutenant"),
            List.of("Vimont", "Sœurs Vimont, Agathe", "Sœurs Vimont, Berthe",
                    "Sœurs Vimont, Clémence"),
            List.of("Albaret", "Cordée Albaret, Jules", "Cordée Albaret, Paul",
                    "Cordée Albaret, Marc"),
            List.of("Gueules noires", "Les Gueules noires, Brugère", "Les Gueules noires, Fourcade",
                    "Les Gueules noires, Lelong"),
            List.of("Faribole", "Troupe Faribole, Arlequin", "Troupe Faribole, Colombine",
                    "Troupe Faribole, Pierrot"),
            List.of("Hartmann", "Mission Hartmann, Pr. Hartmann", "Mission Hartmann, Dufresne",
                    "Mission Hartmann, Wagner"),
            List.of("Soubise", "Contrebande Soubise, Bébert", "Contrebande Soubise, Nénette",
                    "Contrebande Soubise, le patron"),
            List.of("Bréguet", "Duo Bréguet, Aimé", "Duo Bréguet, Jacques"),
            List.of("Lourmel", "Pèlerins de Lourmel, Gervais", "Pèlerins de Lourmel, Clotilde",
                    "Pèlerins de Lourmel, Anselme"),
            List.of("Ramonet", "Les Ramonet, le père", "Les Ramonet, Titou", "Les Ramonet, Lili"),
            List.of("Mercier", "Brigade Mercier, le brigadier", "Brigade Mercier, Lacombe",
                    "Brigade Mercier, Fabre"),
            List.of("Aubry", "Les sœurs Aubry, Jeanne", "Les sœurs Aubry, Margot"),
            List.of("Rouvière", "Cordée Rouvière, Paul", "Cordée Rouvière, Irène",
                    "Cordée Rouvière, Théo"),
            List.of("Dulac", "Les frères Dulac, Alcide", "Les frères Dulac, Victor"),
            List.of("Gavarni", "Troupe Gavarni, Nino", "Troupe Gavarni, Lucia", "Troupe Gavarni, Pépé"),
            List.of("Morel", "Les Morel, Henri", "Les Morel, Louise"),
            List.of("Brasier et Arnoult", "Ce qui renaît", "La fiancée"),
            List.of("Anselme et Ysoline", "Carnet d'un pèlerin", "La conteuse"),
            List.of("Le ciel de la raie", "Promenade", "La raie étoilée"),
            List.of("Les anciens du quai", "Le guetteur", "L'ingrat"),
            List.of("Les guetteurs de la combe", "Le tigre", "L'homme qui regardait"),
            List.of("La piste et la rivière", "Le skieur", "La patineuse"),
            List.of("Les sœurs de lait", "La sœur de lait", "La glaneuse de givre"),
            List.of("Les deux fourreurs", "Le marchand de fourrures", "Le fourreur"),
            List.of("Mademoiselle Trébuche", "Plume de hibou", "La fille aux plumes"),
            List.of("Le phare et l'auguste", "Le gardien de phare", "Troupe Gavarni, Pépé"),
            List.of("Les veilleurs du bord", "Le serment du bord", "Le serment rompu",
                    "L'apprentie d'ivoire"),
            List.of("Cordée Sablon", "Contre le gardien", "La chasseuse de raptors"),
            List.of("Partis de Gaspé", "Le draveur de la Matapédia", "La Gaspésienne",
                    "Deuxième cahier de Lili"),
            List.of("La descente de l'Orage", "Au-delà de l'or", "Sous la dernière cuve",
                    "Le nuage qui ne porte pas")
    );

    /**
     * Le carnet de Tobie Vaudrey, qui remonte de la Plaine ensoleillée jusqu'à la surface.
     */
    public static final Histoire REVENANT = h("Tobie Vaudrey, le remontant", "Tobie Vaudrey, arpenteur",
            "Tobie Vaudrey, arpenteur. Ce carnet commence en bas et finit "
            + "en haut, ce qui n'arrive presque jamais. Je suis descendu "
            + "jusqu'à la Plaine ensoleillée pour mesurer le Trou. Je l'ai "
            + "mesuré. Maintenant je remonte. J'ai un rouleau de corde et "
            + "une règle : un nœud par jour de remontée. Quand la corde "
            + "sera pleine de nœuds, je serai en haut, ou je serai autre "
            + "chose.",
            "Jour 1 en Plaine. Un nœud. J'ai compris la malédiction en "
            + "montant trois blocs trop vite sur une colline : le sang a "
            + "coulé sous l'armure, sans blessure. La Plaine ne veut pas "
            + "qu'on parte. Alors je partirai lentement. Trois blocs, je "
            + "m'arrête, je compte jusqu'à dix, je repars. Le baume de "
            + "ventouse m'a sauvé le bras. Il m'en reste quatre pots.",
            "Jour 6 en Plaine. Six nœuds. Toujours le plein jour, ici, on "
            + "ne sait jamais quand dormir. Je dors quand la corde a "
            + "gagné un nœud. Les gens d'en bas gravent un mot sur les "
            + "murs, UDAGAMA, qui veut dire remonter. Je l'ai trouvé gravé "
            + "une fois, une seule, au pied de la paroi. Personne ne l'a "
            + "écrit pour revenir. Je l'ai touché avec la main quand même.",
            "Jour 11. Onze nœuds. Je suis entré dans le Puits foreur. Le "
            + "noir est venu dès le premier palier, l'aveuglement presque "
            + "total. J'avance de galerie en galerie, d'une poche d'air "
            + "sain à l'autre, comme on traverse une rivière de pierre en "
            + "pierre. Dans l'air sain, je vois mes mains. Je les regarde "
            + "longtemps. Ce sont de bonnes mains d'arpenteur, elles ont "
            + "encore du travail.",
            "Jour 14 au Puits. Quatorze nœuds. J'ai planté un piton dans "
            + "la roche de faille. Il a fallu une heure. La roche est "
            + "dure comme une dette. Je me suis assis sur le piton et j'ai "
            + "regardé monter la colonne, ce long vide qui va jusqu'en "
            + "haut. Le Trou monte plus qu'il ne descend, quand on le "
            + "regarde dans ce sens. Personne ne m'avait dit ça.",
            "Jour 19 au Puits. Dix-neuf nœuds. J'ai parlé tout seul. Je me "
            + "suis répondu. Ce n'était pas désagréable. Je me suis dit "
            + "que j'étais trop lent. Je me suis répondu que les rapides "
            + "sont restés en bas. J'ai eu le dernier mot. Plus tard, dans "
            + "le noir, j'ai compté les nœuds avec les doigts, deux fois, "
            + "pour être sûr. Dix-neuf. La corde est la seule qui ne me "
            + "ment pas.",
            "Jour 23. Vingt-trois nœuds. La Forêt renversée. Les sapins "
            + "pendent la tête en bas, les cônes luisants font une lumière "
            + "d'ambre, comme une lampe à la fenêtre d'une ferme, au soir. "
            + "La nausée commence ici. Elle vient par vagues. Je monte une "
            + "branche, j'attends que la vague passe, je monte la branche "
            + "suivante. C'est une forêt qu'on grimpe comme une échelle "
            + "dont chaque barreau vous rend malade.",
            "Jour 26 en Forêt. Vingt-six nœuds. Plus que le dernier "
            + "morceau. Je sens l'air changer, il sent la pluie. La pluie "
            + "d'en haut. J'ai eu peur d'être content, alors j'ai été "
            + "content quand même, un peu, en cachette. C'est là que j'ai "
            + "fait l'erreur. Une racine montait droit, longue et facile, "
            + "et j'ai grimpé sans compter jusqu'à dix. Vingt blocs d'un "
            + "coup. Comme un jeune homme. Je n'en suis plus un.",
            "Ensuite. Je ne sais plus le jour. La nausée a tout retourné, "
            + "puis le noir est venu, un noir plein, épais, qui ne venait "
            + "pas de la Forêt mais de moi. Je suis tombé de la racine. Je "
            + "n'ai pas touché le sol. Des bras m'ont pris. Trois hommes. "
            + "Je ne les voyais pas, je les ai entendus. Ils étaient "
            + "encordés ensemble, j'ai senti la corde qui les reliait "
            + "passer sur ma poitrine, tendue, comme en montagne.",
            "Ce que j'ai entendu, je l'écris avant de l'oublier. Le "
            + "premier a dit : on le tient. Le deuxième a ri, il avait la "
            + "voix de quelqu'un qui se moque de tout pour ne pas avoir "
            + "peur, il a dit : vous voyez qu'elle sert, la corde, je "
            + "disais que c'était idiot. Le troisième a dit qu'en "
            + "montagne on redescend quand on est malade, et qu'ici on "
            + "tombe malade en montant, et que ce trou est une montagne à "
            + "l'envers.",
            "Ils m'ont couché contre un tronc, sur des aiguilles. Une main "
            + "m'a mis une gourde dans la main et m'a fermé les doigts "
            + "dessus. On m'a demandé si je voulais redescendre avec eux. "
            + "J'ai dit non. Ils n'ont pas insisté. Ils avaient leur "
            + "chemin, j'avais le mien, et les deux allaient dans des sens "
            + "contraires. J'ai entendu la corde se tendre entre eux, et "
            + "leurs pas s'en aller vers le bas.",
            "Je n'ai pas demandé leurs noms. Je ne voyais rien, j'avais la "
            + "bouche pleine de vertige, et ils étaient déjà partis quand "
            + "j'y ai pensé. Trois hommes encordés, l'un qui dit idiot, "
            + "l'autre qui dit montagne à l'envers, et celui qui tient. "
            + "C'est tout ce que je sais d'eux. Ça ne fait pas des noms. "
            + "Ça fait quand même des gens.",
            "J'écris sans voir. Je" + "\n"
            + "tiens le crayon avec le pouce sur la ligne" + "\n"
            + "pour ne pas écrire par-dessus. Le" + "\n"
            + "noir dure. J'ai fait" + "\n"
            + "un nœud. Je ne sais pas si c'était" + "\n"
            + "un jour. Un nœud quand même.",
            "Le gris revient. D'abord le gris, puis l'ambre des cônes, "
            + "puis mes mains. Je vois mes mains. J'ai pleuré, un peu, sur "
            + "les aiguilles. Je relis la page d'avant : elle descend en "
            + "biais, toute de travers, les lignes se croisent. Je la "
            + "laisse. C'est la plus vraie du carnet. Maintenant je monte "
            + "comme un vieux. Trois blocs, je compte jusqu'à dix. Trois "
            + "blocs, je compte jusqu'à dix. Personne ne me presse plus.",
            "Trente nœuds, à peu près. Le nuage. Je l'ai traversé sans le "
            + "sentir, comme on passe une porte dans le brouillard. Au-"
            + "dessus, la spirale du sentier, les parois du Trou, et tout "
            + "en haut un rond pâle. Le rond pâle, c'est le ciel. Je "
            + "l'avais oublié. Je savais qu'il existait, mais je l'avais "
            + "oublié comme on oublie la voix des gens qui sont loin.",
            "Le bord. Je suis sorti du Trou à quatre pattes, au soir, et "
            + "je me suis couché dans l'herbe, sur le dos. NAVERAKA, "
            + "disent les gens d'en bas, en haut, la surface. Ils ont un "
            + "mot pour ça. Ils ne l'emploient jamais. Moi je l'emploie. Il "
            + "y a du vent, des nuages qui ne sont pas des voiles, des "
            + "grimpinettes sur les rochers qui me regardent comme un "
            + "revenant. Elles ont raison.",
            "Pour les trois de la cordée. Je ne sais pas vos noms. Vous "
            + "êtes en bas, et je suis en haut parce que vous m'avez "
            + "attrapé. Je laisse ce carnet au bord, sous une pierre, au "
            + "cas où l'un de vous remonterait, ou quelqu'un qui vous "
            + "connaît. Ma corde a trente nœuds. J'en ai défait trois, "
            + "pour vous. Je la garde comme ça. Celui qui dit idiot : la "
            + "corde servait. Celui qui dit montagne : vous aviez raison. "
            + "Celui qui tient : merci de m'avoir tenu.");

    /** Paires d'entrées liées, de la première vers la seconde. */
    public static final List<String[]> REFERENCES = List.of(
        new String[]{"Le dernier facteur", "La voix du fond"},
        new String[]{"La voix du fond", "Le dernier facteur"},
        new String[]{"Le dernier facteur", "Compagnie Lenoir, Gilles"},
        new String[]{"Le pêcheur de nuages", "La pêcheuse"},
        new String[]{"La pêcheuse", "Le pêcheur de nuages"},
        new String[]{"Le pêcheur de nuages", "Le parapluie"},
        new String[]{"Le cartographe aveugle", "Sur le léviathan"},
        new String[]{"Sur le léviathan", "Le cartographe aveugle"},
        new String[]{"Le jardinier du quai", "Le jardin d'en bas"},
        new String[]{"Le jardin d'en bas", "Le jardinier du quai"},
        new String[]{"Mes amies les boules", "Carnet de Rosalie Chabert"},
        new String[]{"Carnet de Philibert, randonneur", "Mémoire d'une cavalière"},
        new String[]{"Lettre jamais envoyée", "Carnet de Gaspard"},
        new String[]{"Pour Joachim", "Le lait"},
        new String[]{"Le curé et le voleur", "Le chat voleur"},
        new String[]{"Les engrenages d'Armand", "Le carillonneur"},
        new String[]{"Les engrenages d'Armand", "Règles notées en marge"},
        new String[]{"Grand livre de la maison Rigaud", "Carnet d'Éloi Marchand"},
        new String[]{"Mission Sainfoin, tome I", "Tome second, Sainfoin"},
        new String[]{"Tome second, Sainfoin", "Tome troisième, Sainfoin"},
        new String[]{"Tome troisième, Sainfoin", "Mission Sainfoin, tome IV"},
        new String[]{"Carnet d'Hortense et Basile", "Hortense, en bas des cordes"},
        new String[]{"Hortense, en bas des cordes", "Carnet d'Hortense et Basile"},
        new String[]{"Basile, le dernier filon", "Carnet d'Hortense et Basile"},
        new String[]{"Compagnie Lenoir, Augustine", "Compagnie Lenoir, Gilles"},
        new String[]{"Compagnie Lenoir, Augustine", "Compagnie Lenoir, Prosper"},
        new String[]{"Compagnie Lenoir, Augustine", "Compagnie Lenoir, Mathilde"},
        new String[]{"Compagnie Lenoir, Augustine", "Compagnie Lenoir, Edmond"},
        new String[]{"Carnet de Lucas", "Carnet de Marthe"},
        new String[]{"Carnet de Marthe", "Carnet de Lucas"},
        new String[]{"Calculs de l'ingénieur Bastide", "Tome troisième, Sainfoin"},
        new String[]{"Famille Pinçon, Rose", "Famille Pinçon, Achille"},
        new String[]{"Famille Pinçon, Rose", "Famille Pinçon, Lise"},
        new String[]{"Famille Pinçon, Colette", "Encyclopédie du froid"},
        new String[]{"Famille Pinçon, Colette", "Le lait"},
        new String[]{"Brigade Kessler, sergent Mazure", "Brigade Kessler, caporal Huet"},
        new String[]{"Brigade Kessler, caporal Huet", "Brigade Kessler, sergent Mazure"},
        new String[]{"Brigade Kessler, lieutenant", "Brigade Kessler, sergent Mazure"},
        new String[]{"Troupe Faribole, Arlequin", "Troupe Faribole, Pierrot"},
        new String[]{"Troupe Faribole, Colombine", "Troupe Faribole, Pierrot"},
        new String[]{"Mission Hartmann, Pr. Hartmann", "Mission Hartmann, Dufresne"},
        new String[]{"Mission Hartmann, Wagner", "Mission Hartmann, Dufresne"},
        new String[]{"Mission Hartmann, Dufresne", "Mission Hartmann, Wagner"},
        new String[]{"Contrebande Soubise, Bébert", "Contrebande Soubise, le patron"},
        new String[]{"Contrebande Soubise, Bébert", "Contrebande Soubise, Nénette"},
        new String[]{"Contrebande Soubise, Nénette", "Contrebande Soubise, le patron"},
        new String[]{"Pèlerins de Lourmel, Gervais", "Pèlerins de Lourmel, Clotilde"},
        new String[]{"Pèlerins de Lourmel, Clotilde", "Pèlerins de Lourmel, Anselme"},
        new String[]{"Les Ramonet, le père", "Les Ramonet, Titou"},
        new String[]{"Les Ramonet, le père", "Les Ramonet, Lili"},
        new String[]{"Brigade Mercier, le brigadier", "Brigade Mercier, Lacombe"},
        new String[]{"Brigade Mercier, le brigadier", "Brigade Mercier, Fabre"},
        new String[]{"Les sœurs Aubry, Jeanne", "Les sœurs Aubry, Margot"},
        new String[]{"Cordée Rouvière, Paul", "Cordée Rouvière, Irène"},
        new String[]{"Cordée Rouvière, Paul", "Cordée Rouvière, Théo"},
        new String[]{"Les frères Dulac, Alcide", "Les frères Dulac, Victor"},
        new String[]{"Troupe Gavarni, Nino", "Troupe Gavarni, Lucia"},
        new String[]{"Troupe Gavarni, Nino", "Troupe Gavarni, Pépé"},
        new String[]{"Les Morel, Henri", "Les Morel, Louise"},
        new String[]{"Tobie Vaudrey, le remontant", "Cordée Albaret, Jules"},
        new String[]{"Carnet d'un pèlerin", "La conteuse"},
        new String[]{"La conteuse", "Carnet d'un pèlerin"},
        new String[]{"Carnet d'un pèlerin", "Pèlerins de Lourmel, Anselme"},
        new String[]{"Pèlerins de Lourmel, Anselme", "Carnet d'un pèlerin"},
        new String[]{"Carnet d'un pèlerin", "Les quarante jours de Clovis"},
        new String[]{"Les quarante jours de Clovis", "Carnet d'un pèlerin"},
        new String[]{"La conteuse", "Troupe Faribole, Pierrot"},
        new String[]{"Troupe Faribole, Pierrot", "La conteuse"},
        new String[]{"La conteuse", "Les Ramonet, Lili"},
        new String[]{"Les Ramonet, Lili", "La conteuse"},
        new String[]{"La conteuse", "Les Morel, Louise"},
        new String[]{"Les Morel, Louise", "La conteuse"},
        new String[]{"Ce qui renaît", "La fiancée"},
        new String[]{"La fiancée", "Ce qui renaît"},
        new String[]{"Troupe Faribole, Pierrot", "Les Ramonet, Lili"},
        new String[]{"Les Ramonet, Lili", "Troupe Faribole, Pierrot"},
        new String[]{"Cordée Rouvière, Théo", "Les Morel, Louise"},
        new String[]{"Les Morel, Louise", "Cordée Rouvière, Théo"},
        new String[]{"Le guetteur", "L'ingrat"},
        new String[]{"L'ingrat", "Le guetteur"},
        new String[]{"Le guetteur", "Promenade"},
        new String[]{"Promenade", "Le guetteur"},
        new String[]{"Contrebande Soubise, le patron", "Le phénix"},
        new String[]{"Le phénix", "Contrebande Soubise, le patron"},
        new String[]{"Promenade", "La raie étoilée"},
        new String[]{"La raie étoilée", "Promenade"},
        new String[]{"Promenade", "AAAAAH"},
        new String[]{"La raie étoilée", "AAAAAH"},
        new String[]{"Carnet d'Aurore Dumas", "Fragment gelé"},
        new String[]{"Le lait", "Le laitier"},
        new String[]{"Le laitier", "Le lait"},
        new String[]{"Le tigre", "L'homme qui regardait"},
        new String[]{"L'homme qui regardait", "Le tigre"},
        new String[]{"Le chasseur de tigres", "L'homme qui regardait"},
        new String[]{"Journal de Célestine", "La cache de la renarde"},
        new String[]{"La cache de la renarde", "Journal de Célestine"},
        new String[]{"Journal de Célestine", "Le marchand de fourrures"},
        new String[]{"Le marchand de fourrures", "Journal de Célestine"},
        new String[]{"Le marchand de fourrures", "Le fourreur"},
        new String[]{"Le fourreur", "Le marchand de fourrures"},
        new String[]{"Plume de hibou", "La fille aux plumes"},
        new String[]{"La fille aux plumes", "Plume de hibou"},
        new String[]{"Plume de hibou", "Le colporteur de plumes"},
        new String[]{"Le colporteur de plumes", "Plume de hibou"},
        new String[]{"La plume", "Le colporteur de plumes"},
        new String[]{"Le colporteur de plumes", "La plume"},
        new String[]{"La patineuse", "Le colporteur de plumes"},
        new String[]{"Le colporteur de plumes", "La patineuse"},
        new String[]{"Le skieur", "La patineuse"},
        new String[]{"La patineuse", "Le skieur"},
        new String[]{"Cordée Albaret, Marc", "Brigade Mercier, Fabre"},
        new String[]{"Brigade Mercier, Fabre", "Cordée Albaret, Marc"},
        new String[]{"Mission Hartmann, Wagner", "Brigade Mercier, Fabre"},
        new String[]{"Brigade Mercier, Fabre", "Mission Hartmann, Wagner"},
        new String[]{"Le dresseur de loups", "Le fourreur"},
        new String[]{"Le fourreur", "Le dresseur de loups"},
        new String[]{"La sœur de lait", "La glaneuse de givre"},
        new String[]{"La glaneuse de givre", "La sœur de lait"},
        new String[]{"Troupe Gavarni, Pépé", "Le gardien de phare"},
        new String[]{"Le gardien de phare", "Troupe Gavarni, Pépé"},
        new String[]{"Carnet de Raymond Ollier", "Le fumeur"},
        new String[]{"Le fumeur", "Carnet de Raymond Ollier"},
        new String[]{"Le chat voleur", "Le chat des cendres"},
        new String[]{"Le chat des cendres", "Le chat voleur"},
        new String[]{"Les vents", "La chute lente"},
        new String[]{"La chute lente", "Les vents"},
        new String[]{"Journal du marchand Vidal", "Le vendeur de glace"},
        new String[]{"Le vendeur de glace", "Journal du marchand Vidal"},
        new String[]{"Journal du marchand Vidal", "Contrebande Soubise, Nénette"},
        new String[]{"Contrebande Soubise, Nénette", "Journal du marchand Vidal"},
        new String[]{"Feuillet roussi", "La voile rapiécée"},
        new String[]{"La voile rapiécée", "Feuillet roussi"},
        new String[]{"Dernier courrier", "Les frères Dulac, Victor"},
        new String[]{"Les frères Dulac, Victor", "Dernier courrier"},
        new String[]{"Le vendeur de glace", "La glace pilée"},
        new String[]{"La glace pilée", "Le vendeur de glace"},
        new String[]{"La voile rapiécée", "La chute lente"},
        new String[]{"La chute lente", "La voile rapiécée"},
        new String[]{"Les vents", "La voile rapiécée"},
        new String[]{"La voile rapiécée", "Les vents"},
        new String[]{"Le chat de Mme Brune", "Le chat des cendres"},
        new String[]{"Le chat des cendres", "Le chat de Mme Brune"},
        new String[]{"Le pompier", "Le pompier volontaire"},
        new String[]{"Le pompier volontaire", "Le pompier"},
        new String[]{"Le pompier", "Le fumeur"},
        new String[]{"Le fumeur", "Le pompier"},
        new String[]{"La forgeronne", "Le forgeron muet"},
        new String[]{"Le forgeron muet", "La forgeronne"},
        new String[]{"Pèlerins de Lourmel, Anselme", "La pénitente"},
        new String[]{"La pénitente", "Pèlerins de Lourmel, Anselme"},
        new String[]{"Le souffleur de verre", "La chanteuse d'opéra"},
        new String[]{"La chanteuse d'opéra", "Le souffleur de verre"},
        new String[]{"Le souffleur de verre", "Carnet de Raymond Ollier"},
        new String[]{"Carnet de Raymond Ollier", "Le souffleur de verre"},
        new String[]{"Le charbonnier", "Le chauffeur de locomotive"},
        new String[]{"Le chauffeur de locomotive", "Le charbonnier"},
        new String[]{"Le charbonnier", "La cendrière"},
        new String[]{"La cendrière", "Le charbonnier"},
        new String[]{"Carnet d'Éloi Marchand", "Le carbunclo"},
        new String[]{"Le carbunclo", "Carnet d'Éloi Marchand"},
        new String[]{"Carnet d'Éloi Marchand", "Registre du docteur Vasseur"},
        new String[]{"Registre du docteur Vasseur", "Carnet d'Éloi Marchand"},
        new String[]{"Le rhinocéros", "La course du rhinocéros"},
        new String[]{"La course du rhinocéros", "Le rhinocéros"},
        new String[]{"La course du rhinocéros", "Registre du docteur Vasseur"},
        new String[]{"Registre du docteur Vasseur", "La course du rhinocéros"},
        new String[]{"Inventaire des pertes", "La collectionneuse"},
        new String[]{"La collectionneuse", "Inventaire des pertes"},
        new String[]{"Notes sur le seigneur", "Le géologue"},
        new String[]{"Le géologue", "Notes sur le seigneur"},
        new String[]{"Pages tachées de sang", "Le mime"},
        new String[]{"Le mime", "Pages tachées de sang"},
        new String[]{"Tout ce que je sais", "Les sœurs Aubry, Margot"},
        new String[]{"Les sœurs Aubry, Margot", "Tout ce que je sais"},
        new String[]{"Le collectionneur de sel", "Le sel de Marthe"},
        new String[]{"Le sel de Marthe", "Le collectionneur de sel"},
        new String[]{"Les Gueules noires, Lelong", "Les fouisseuses"},
        new String[]{"Les fouisseuses", "Les Gueules noires, Lelong"},
        new String[]{"Le joaillier", "Le tailleur de pierres"},
        new String[]{"Le tailleur de pierres", "Le joaillier"},
        new String[]{"Le joaillier", "Dernier courrier"},
        new String[]{"Dernier courrier", "Le joaillier"},
        new String[]{"Mission Hartmann, Dufresne", "Duo Bréguet, Jacques"},
        new String[]{"Duo Bréguet, Jacques", "Mission Hartmann, Dufresne"},
        new String[]{"L'aboyeur", "Le miroir"},
        new String[]{"Le miroir", "L'aboyeur"},
        new String[]{"L'aboyeur", "La chanteuse d'opéra"},
        new String[]{"La chanteuse d'opéra", "L'aboyeur"},
        new String[]{"Duo Bréguet, Jacques", "Les frères Dulac, Victor"},
        new String[]{"Les frères Dulac, Victor", "Duo Bréguet, Jacques"},
        new String[]{"La dette", "L'orpailleur"},
        new String[]{"L'orpailleur", "La dette"},
        new String[]{"Le vitrier", "Le miroitier"},
        new String[]{"Le miroitier", "Le vitrier"},
        new String[]{"Cordée Rouvière, Irène", "La brodeuse"},
        new String[]{"La brodeuse", "Cordée Rouvière, Irène"},
        new String[]{"Le tailleur de pierres", "Carnet de Raymond Ollier"},
        new String[]{"Carnet de Raymond Ollier", "Le tailleur de pierres"},
        new String[]{"Carnet de Noé Ferrand", "Bréviaire de l'abbé Lestrade"},
        new String[]{"Bréviaire de l'abbé Lestrade", "Carnet de Noé Ferrand"},
        new String[]{"Octave et son cochon", "Le coup de pied"},
        new String[]{"Le coup de pied", "Octave et son cochon"},
        new String[]{"Lettres à Clarisse", "Les cris de Marcel"},
        new String[]{"Les cris de Marcel", "Lettres à Clarisse"},
        new String[]{"Une gourde pour deux", "La lampe éteinte"},
        new String[]{"La lampe éteinte", "Une gourde pour deux"},
        new String[]{"Une gourde pour deux", "Le jardinier"},
        new String[]{"Le jardinier", "Une gourde pour deux"},
        new String[]{"Le jardinier", "Registre du docteur Vasseur"},
        new String[]{"Registre du docteur Vasseur", "Le jardinier"},
        new String[]{"Cordée Albaret, Paul", "Brigade Mercier, Lacombe"},
        new String[]{"Brigade Mercier, Lacombe", "Cordée Albaret, Paul"},
        new String[]{"Le chercheur d'or", "Le coup de pied"},
        new String[]{"Le coup de pied", "Le chercheur d'or"},
        new String[]{"Troupe Faribole, Colombine", "La veuve gaie"},
        new String[]{"La veuve gaie", "Troupe Faribole, Colombine"},
        new String[]{"L'insomniaque", "La somnambule"},
        new String[]{"La somnambule", "L'insomniaque"},
        new String[]{"Le facteur des racines", "Le dernier facteur"},
        new String[]{"Le dernier facteur", "Le facteur des racines"},
        new String[]{"La veuve gaie", "Le bûcheron"},
        new String[]{"Le bûcheron", "La veuve gaie"},
        new String[]{"Le cordier", "La pendue"},
        new String[]{"La pendue", "Le cordier"},
        new String[]{"La sage-femme", "L'oiseleur"},
        new String[]{"L'oiseleur", "La sage-femme"},
        new String[]{"Le petit frère", "Carnet de Noé Ferrand"},
        new String[]{"Carnet de Noé Ferrand", "Le petit frère"},
        new String[]{"Sœurs Vimont, Berthe", "La berceuse"},
        new String[]{"La berceuse", "Sœurs Vimont, Berthe"},
        new String[]{"Le botaniste fâché", "Le mycologue"},
        new String[]{"Le mycologue", "Le botaniste fâché"},
        new String[]{"Le peintre", "Le photographe de mode"},
        new String[]{"Le photographe de mode", "Le peintre"},
        new String[]{"Le jongleur", "Troupe Gavarni, Lucia"},
        new String[]{"Troupe Gavarni, Lucia", "Le jongleur"},
        new String[]{"Les chapeaux bleus", "Troupe Gavarni, Lucia"},
        new String[]{"Troupe Gavarni, Lucia", "Les chapeaux bleus"},
        new String[]{"La tricoteuse", "Le fil"},
        new String[]{"Le fil", "La tricoteuse"},
        new String[]{"La tricoteuse", "Le marchand de vrilles"},
        new String[]{"Le marchand de vrilles", "La tricoteuse"},
        new String[]{"Contrebande Soubise, Bébert", "Le marchand de vrilles"},
        new String[]{"Le marchand de vrilles", "Contrebande Soubise, Bébert"},
        new String[]{"Carnet de Margot Lévêque", "Les fils"},
        new String[]{"Les fils", "Carnet de Margot Lévêque"},
        new String[]{"Carnet de Margot Lévêque", "Le botaniste fâché"},
        new String[]{"Le botaniste fâché", "Carnet de Margot Lévêque"},
        new String[]{"Cahier d'écolier", "Feuillet couvert de spores"},
        new String[]{"Feuillet couvert de spores", "Cahier d'écolier"},
        new String[]{"Les sœurs Aubry, Jeanne", "Tout ce que je sais"},
        new String[]{"Tout ce que je sais", "Les sœurs Aubry, Jeanne"},
        new String[]{"Le marchand de parapluies", "Tout ce que je sais"},
        new String[]{"Tout ce que je sais", "Le marchand de parapluies"},
        new String[]{"Les fils", "Pèlerins de Lourmel, Clotilde"},
        new String[]{"Pèlerins de Lourmel, Clotilde", "Les fils"},
        new String[]{"Pèlerins de Lourmel, Clotilde", "Carnet de Margot Lévêque"},
        new String[]{"Carnet de Margot Lévêque", "Pèlerins de Lourmel, Clotilde"},
        new String[]{"Sœurs Vimont, Berthe", "La tricoteuse"},
        new String[]{"La tricoteuse", "Sœurs Vimont, Berthe"},
        new String[]{"Le pas feutré", "Les chaussons"},
        new String[]{"Les chaussons", "Le pas feutré"},
        new String[]{"Le pas feutré", "Contrebande Soubise, Bébert"},
        new String[]{"Contrebande Soubise, Bébert", "Le pas feutré"},
        new String[]{"L'œuf de Mélanie", "Le muet de l'étang"},
        new String[]{"Le muet de l'étang", "L'œuf de Mélanie"},
        new String[]{"L'œuf de Mélanie", "Le voleur d'œufs"},
        new String[]{"Le voleur d'œufs", "L'œuf de Mélanie"},
        new String[]{"Le sourd", "Le bègue"},
        new String[]{"Le bègue", "Le sourd"},
        new String[]{"Le sourd", "La lavandière"},
        new String[]{"La lavandière", "Le sourd"},
        new String[]{"Les Ramonet, le père", "La lavandière"},
        new String[]{"La lavandière", "Les Ramonet, le père"},
        new String[]{"Le boiteux", "La lavandière"},
        new String[]{"La lavandière", "Le boiteux"},
        new String[]{"Le boiteux", "L'arpenteur"},
        new String[]{"L'arpenteur", "Le boiteux"},
        new String[]{"L'arpenteur", "Le maire"},
        new String[]{"Le maire", "L'arpenteur"},
        new String[]{"Le bègue", "Le maire"},
        new String[]{"Le maire", "Le bègue"},
        new String[]{"Le chevrier", "Le dompteur de puces"},
        new String[]{"Le dompteur de puces", "Le chevrier"},
        new String[]{"Le chevrier", "Notes d'un apiculteur"},
        new String[]{"Notes d'un apiculteur", "Le chevrier"},
        new String[]{"Le voleur d'œufs", "Le dompteur de puces"},
        new String[]{"Le dompteur de puces", "Le voleur d'œufs"},
        new String[]{"Le géant", "Mission Hartmann, Pr. Hartmann"},
        new String[]{"Mission Hartmann, Pr. Hartmann", "Le géant"},
        new String[]{"La nourrice", "Le muet de l'étang"},
        new String[]{"Le muet de l'étang", "La nourrice"},
        new String[]{"La nourrice", "La porteuse d'eau"},
        new String[]{"La porteuse d'eau", "La nourrice"},
        new String[]{"La porteuse d'eau", "Cordée Rouvière, Paul"},
        new String[]{"Cordée Rouvière, Paul", "La porteuse d'eau"},
        new String[]{"Le maire", "Journal de la mission Delorme"},
        new String[]{"Journal de la mission Delorme", "Le maire"},
        new String[]{"Les Gueules noires, Fourcade", "La porteuse d'eau"},
        new String[]{"La porteuse d'eau", "Les Gueules noires, Fourcade"},
        new String[]{"Les Ramonet, le père", "Le muet de l'étang"},
        new String[]{"Le muet de l'étang", "Les Ramonet, le père"},
        new String[]{"Deux sous de corde", "La fileuse"},
        new String[]{"La fileuse", "Deux sous de corde"},
        new String[]{"Deux sous de corde", "L'inventeur du casque"},
        new String[]{"L'inventeur du casque", "Deux sous de corde"},
        new String[]{"L'inventeur du casque", "Le comptable du Puits"},
        new String[]{"Le comptable du Puits", "L'inventeur du casque"},
        new String[]{"Le maître d'école", "Brigade Mercier, le brigadier"},
        new String[]{"Brigade Mercier, le brigadier", "Le maître d'école"},
        new String[]{"Le parieur", "Les frères Dulac, Alcide"},
        new String[]{"Les frères Dulac, Alcide", "Le parieur"},
        new String[]{"Troupe Faribole, Arlequin", "La couturière"},
        new String[]{"La couturière", "Troupe Faribole, Arlequin"},
        new String[]{"Troupe Faribole, Arlequin", "Le sonneur de cor"},
        new String[]{"Le sonneur de cor", "Troupe Faribole, Arlequin"},
        new String[]{"Le dernier pigeon", "Les bourrebouches"},
        new String[]{"Les bourrebouches", "Le dernier pigeon"},
        new String[]{"Le dernier pigeon", "Le sonneur"},
        new String[]{"Le sonneur", "Le dernier pigeon"},
        new String[]{"Les bourrebouches", "Le sonneur"},
        new String[]{"Le sonneur", "Les bourrebouches"},
        new String[]{"Les bourrebouches", "L'aveugle du Puits"},
        new String[]{"L'aveugle du Puits", "Les bourrebouches"},
        new String[]{"Le sonneur", "Le sonneur de cor"},
        new String[]{"Le sonneur de cor", "Le sonneur"},
        new String[]{"Le comptable du Puits", "La couturière"},
        new String[]{"La couturière", "Le comptable du Puits"},
        new String[]{"La fille du meunier", "Le prisonnier"},
        new String[]{"Le prisonnier", "La fille du meunier"},
        new String[]{"Brigade Mercier, le brigadier", "L'aveugle du Puits"},
        new String[]{"L'aveugle du Puits", "Brigade Mercier, le brigadier"},
        new String[]{"Le maçon", "Le prisonnier"},
        new String[]{"Le prisonnier", "Le maçon"},
        new String[]{"Le maçon", "L'aveugle du Puits"},
        new String[]{"L'aveugle du Puits", "Le maçon"},
        new String[]{"Le parapluie", "Troupe Gavarni, Nino"},
        new String[]{"Troupe Gavarni, Nino", "Le parapluie"},
        new String[]{"Le parapluie", "Le menteur"},
        new String[]{"Le menteur", "Le parapluie"},
        new String[]{"Troupe Gavarni, Nino", "Le menteur"},
        new String[]{"Le menteur", "Troupe Gavarni, Nino"},
        new String[]{"Le menteur", "Le photographe"},
        new String[]{"Le photographe", "Le menteur"},
        new String[]{"Les fiançailles", "Le photographe"},
        new String[]{"Le photographe", "Les fiançailles"},
        new String[]{"Les fiançailles", "Le parrain"},
        new String[]{"Le parrain", "Les fiançailles"},
        new String[]{"Les derniers mots de Léandre", "Le colporteur"},
        new String[]{"Le colporteur", "Les derniers mots de Léandre"},
        new String[]{"Les Gueules noires, Brugère", "Pèlerins de Lourmel, Gervais"},
        new String[]{"Pèlerins de Lourmel, Gervais", "Les Gueules noires, Brugère"},
        new String[]{"Pèlerins de Lourmel, Gervais", "La fugueuse"},
        new String[]{"La fugueuse", "Pèlerins de Lourmel, Gervais"},
        new String[]{"Leçon de piano", "L'horloger"},
        new String[]{"L'horloger", "Leçon de piano"},
        new String[]{"La fugueuse", "Le berger perdu"},
        new String[]{"Le berger perdu", "La fugueuse"},
        new String[]{"Le notaire", "L'allumeur"},
        new String[]{"L'allumeur", "Le notaire"},
        new String[]{"Le notaire", "Le crieur public"},
        new String[]{"Le crieur public", "Le notaire"},
        new String[]{"L'allumeur", "Le crieur public"},
        new String[]{"Le crieur public", "L'allumeur"},
        new String[]{"Le crieur public", "Le contrôleur"},
        new String[]{"Le contrôleur", "Le crieur public"},
        new String[]{"Le contrôleur", "Le chasseur de papillons"},
        new String[]{"Le chasseur de papillons", "Le contrôleur"},
        new String[]{"Le chasseur de papillons", "Le berger perdu"},
        new String[]{"Le berger perdu", "Le chasseur de papillons"},
        new String[]{"Le serment du bord", "Le serment rompu"},
        new String[]{"Le serment rompu", "Le serment du bord"},
        new String[]{"Le serment du bord", "Règles notées en marge"},
        new String[]{"Le serment rompu", "L'apprentie d'ivoire"},
        new String[]{"L'apprentie d'ivoire", "Le serment rompu"},
        new String[]{"Le serment rompu", "Le rebouteux"},
        new String[]{"Le rebouteux", "Le serment rompu"},
        new String[]{"L'apprentie d'ivoire", "Le rebouteux"},
        new String[]{"Le rebouteux", "L'apprentie d'ivoire"},
        new String[]{"Le rebouteux", "Registre du docteur Vasseur"},
        new String[]{"La chasseuse de raptors", "Le chasseur de tigres"},
        new String[]{"La chasseuse de raptors", "Le serment du bord"},
        new String[]{"La chasseuse de raptors", "Contre le gardien"},
        new String[]{"Contre le gardien", "La chasseuse de raptors"},
        new String[]{"Contre le gardien", "L'apprentie d'ivoire"},
        new String[]{"Contre le gardien", "Le serment du bord"},
        new String[]{"Nos os", "L'œuf de Mélanie"},
        new String[]{"Nos os", "Le rebouteux"},
        new String[]{"Nos os", "Contre le gardien"},
        new String[]{"Nos os", "L'apprentie d'ivoire"},
        new String[]{"Le fossoyeur de l'Ossuaire", "La conteuse"},
        new String[]{"Le fossoyeur de l'Ossuaire", "Le rebouteux"},
        new String[]{"Le fossoyeur de l'Ossuaire", "Contre le gardien"},
        new String[]{"Le fossoyeur de l'Ossuaire", "L'apprentie d'ivoire"},
        new String[]{"Le fossoyeur de l'Ossuaire", "Le serment du bord"},
        new String[]{"Deuxième cahier de Lili", "Cahier d'écolier"},
        new String[]{"Cahier d'écolier", "Deuxième cahier de Lili"},
        new String[]{"Deuxième cahier de Lili", "Feuillet couvert de spores"},
        new String[]{"La Gaspésienne", "Feuillet couvert de spores"},
        new String[]{"La Gaspésienne", "Cahier d'écolier"},
        new String[]{"Le draveur de la Matapédia", "Cahier d'écolier"},
        new String[]{"La Gaspésienne", "Le draveur de la Matapédia"},
        new String[]{"Le draveur de la Matapédia", "La Gaspésienne"},
        new String[]{"La Gaspésienne", "Deuxième cahier de Lili"},
        new String[]{"Deuxième cahier de Lili", "La Gaspésienne"},
        new String[]{"Deuxième cahier de Lili", "Le draveur de la Matapédia"},
        new String[]{"La Gaspésienne", "Encyclopédie du froid"},
        new String[]{"Deuxième cahier de Lili", "Encyclopédie du froid"},
        new String[]{"Encyclopédie du froid", "La Gaspésienne"},
        new String[]{"Au-delà de l'or", "Le passeur du nuage"},
        new String[]{"La ligne de cent brasses", "Le passeur du nuage"},
        new String[]{"La ligne de cent brasses", "Mesures du vitriol"},
        new String[]{"Le sac de la corniche", "La géode d'or"},
        new String[]{"Les bêtes du vert", "Les bêtes de l'ambre"},
        new String[]{"La tente de chair", "Mesures du vitriol"},
        new String[]{"Mesures du vitriol", "La tente de chair"},
        new String[]{"Sous la dernière cuve", "Au-delà de l'or"},
        new String[]{"Sous la dernière cuve", "La ligne de cent brasses"},
        new String[]{"Les pointes qui appellent", "Mesures du vitriol"},
        new String[]{"Les pointes qui appellent", "Sous la dernière cuve"},
        new String[]{"Le sang d'orage", "Mesures du vitriol"},
        new String[]{"Le sang d'orage", "À l'abri de l'ozone"},
        new String[]{"La bête qui boit l'éclair", "Les pointes qui appellent"},
        new String[]{"À l'abri de l'ozone", "La tente de chair"},
        new String[]{"Le nuage qui ne porte pas", "Sous la dernière cuve"},
        new String[]{"Le nuage qui ne porte pas", "À l'abri de l'ozone"}
    );



    // ───────────────────────── Le carnet de KOSAONA, cobaye ─────────────────────────

    public static final int ID_KOSAONA = 9999;

    public static final Histoire KOSAONA = h("Carnet de KOSAONA, cobaye", "l assistant du laboratoire",

        // Page de titre et préambule.
        "Carnet de KOSAONA, cobaye. Tenu par l'assistant du laboratoire de l'atelier, pour le cochon, qui ne "
                + "sait pas écrire mais qui a beaucoup à dire. Je note ses grognements en marge. Il a signé chaque "
                + "page d'un coup de groin.",

        "Préambule de l'assistant. Dans les gravures d'en bas, cochon se dit KOSAONA. C'est un nom propre, "
                + "mutilé brut. Le cochon ne s'appelle pas autrement. Il est tous les cochons. Il a été tous les "
                + "cochons de tous les essais. Il n'a",
        "jamais été prévenu.",

        // ── Essai un — le lancer ───────────────────────────────────────────────
        "Essai un. On l'a lancé. Littéralement : posé dans une catapulte, avec une vitesse en x, une vitesse en "
                + "y, une vitesse en z, au-dessus du Trou, pour voir s'il passait de la surface à la Forêt renversée "
                + "sans perdre de morceaux. Il",
        "est passé. Tous les morceaux sont arrivés. Pas dans le même état d'esprit.",
        "Grognement en marge : « Groin. » Traduction de l'assistant : « Pourquoi moi. » On lui a répondu : parce "
                + "qu'un socle, une perle et un objet avaient déjà été lancés, et qu'il fallait quelque chose qui crie.",

        // ── Essai deux — proie libre au fond de la Forêt renversée ─────────────
        "Essai deux. Au fond de la Forêt renversée, on l'a posé comme proie libre : sans but, sans vitesse "
                + "propre, rien que la physique. Il tombe, il flotte, on peut le tirer. Un zombie ne fait pas l'affaire : "
                + "sans esprit il ne bouge plus",
        "du tout, avec un esprit il se noie. Le cochon, lui, se laisse faire. C'est sa grande qualité scientifique.",
        "On lui a ordonné de regarder un point précis. Il a tourné la tête. On lui a ordonné de frapper une "
                + "guettemare. Il a frapp\u00e9 une guettemare. Il ne l'a pas fait expr\u00e8s, c'est la commande qui frappait pour lui. La guettemare ne l'a",
        "pas su. Elle a regardé le cochon. Le cochon a regardé l'assistant.",
        "Grognement : « Groin groin. » Traduction : « C'est toi qui as tapé. » C'est exact. Je le consigne pour "
                + "l'honnêteté du protocole.",

        // ── Essai trois — le poison, au Puits ──────────────────────────────────
        "Essai trois, au Puits. Une mimoroche, sans esprit, posée à côté de lui, sans esprit non plus. On lui a "
                + "fait mordre le cochon. Pourquoi le cochon ? Parce qu'un zombie, mort-vivant, est insensible au "
                + "poison. Il fallait un vivant. Le",
        "cochon était vivant. Il a perdu des points de vie et il a reçu le poison. Le test a réussi. Le cochon "
                + "n'a pas applaudi.",
        "Grognement : « Groin. » Traduction : « Le Puits était mieux sans moi. » Je partage cet avis.",

        // ── Essai quatre — les eaux bouillantes ────────────────────────────────
        "Essai quatre, aux eaux bouillantes. Trois cobayes posés dans la mare la plus profonde : le cochon en "
                + "surface, le même cochon sous r\u00e9sistance au feu, et un zombie ignifuge au fond. Le zombie, au fond, ne s'est plaint de rien. Le",
        "cochon ignifuge a nagé avec dignité. Le cochon ordinaire a appris le sens du mot bouillante.",
        "Note de l'assistant : j'ai écrit « le même cochon ». Il y en avait deux. Pour la science, ils sont le "
                + "même. Pour eux, c'était un dilemme.",

        // ── Essai cinq — Champignonnière, la tisseuse ──────────────────────────
        "Essai cinq, Champignonnière. Une tisseuse pendue sous un plafond à onze blocs du sol. Le cochon au sol, "
                + "à trois blocs, ralenti pour qu'il ne prenne pas la fuite. Elle a tiré son fil, l'a attaché, l'a hissé. Il a gagné de la",
        "hauteur. Puis elle l'a mordu : poison. On a choisi un cochon parce que le poison ne prend pas sur un "
                + "mort-vivant. Le cochon a compris qu'être vivant était une spécialité.",

        // ── Essai six — la griffaile ───────────────────────────────────────────
        "Essai six. Une griffaile perchée sous le même plafond. Le cochon au sol, à trois blocs. Elle s'est "
                + "réveillée, elle a piqué, elle l'a saisi, elle l'a emporté à plus de trois blocs, et elle l'a lâché. "
                + "Quinze secondes. Le cochon a",
        "volé. Le cochon n'avait pas demandé à voler. Il a atterri. Le protocole ne dit pas comment.",
        "Grognement en marge, long : « Grooooin. » Traduction : un cri de chute. Il le garde pour lui depuis.",

        // ── Essai sept — le mille-gueule ───────────────────────────────────────
        "Essai sept. Un mille-gueule, face au cochon, soixante points de vie, ralenti, à quatre blocs. Il s'est "
                + "dressé, il l'a mordu : faiblesse et nausée. Puis il l'a enlacé et l'a tenu sur place en le "
                + "mordillant. On a frappé le",
        "mille-gueule de sept points. Il a lâché. Le cochon a tourné de l'œil. Il n'a pas lâché, lui : il est "
                + "resté par terre par principe.",

        // ── Essai huit — les coconnelles ───────────────────────────────────────
        "Essai huit. Trois coconnelles en cocon. On a amené le cochon à trois blocs de la première au bout d'une "
                + "seconde. La première a éclos, puis elle a réveillé les deux autres. Toutes l'ont mordu : lenteur. "
                + "Puis on a retiré le cochon,",
        "et elles ont retissé leur cocon, comme si de rien n'était. Le cochon, lui, n'a rien retissé du tout.",

        // ── Essai neuf — le luisargot ──────────────────────────────────────────
        "Essai neuf, le seul où il a pris sa revanche. Un luisargot broutait un mousseron. On a fait frapper le "
                + "luisargot par le cochon. Le luisargot s'est rétracté dans sa coquille, a pris moins de dégâts, et "
                + "le cochon a reçu une lenteur",
        "deux, pour avoir osé. Puis le luisargot s'est déroulé. Même la revanche, on la lui a fait payer.",
        "Grognement : « Groin. Groin. Groin. » Traduction approximative : « J'ai frappé un escargot et c'est moi "
                + "qui suis lent. » L'assistant n'a rien à ajouter. C'est la plus belle phrase de ce carnet.",

        // ── Essai dix — la sporelle ────────────────────────────────────────────
        "Essai dix. Une sporelle lâchée à trois blocs au-dessus d'une dalle. Elle reste en l'air une seconde. On "
                + "amène le cochon sous elle. Elle crève : un nuage de spores au sol, poison ou nausée sur le cochon. "
                + "Puis elle s'enfuit, à deux",
        "blocs. Le cochon ne s'enfuit pas. Le cochon est ralenti. Le cochon est toujours ralenti. On ralentit "
                + "le cochon par habitude, à présent.",

        // ── Essai onze — le mimichampi déguisé ─────────────────────────────────
        "Essai onze. Un mimichampi sur une dalle, déguisé. On pose le cochon à trois blocs et demi. Il se réveille, "
                + "il le saisit, il le tire à moins de deux blocs, il le mord. Puis on retire le cochon, et le "
                + "mimichampi se rendort. Tout le",
        "monde se rendort, dans ces essais, sauf le cochon.",

        // ── Essai douze — les vaches en armure ─────────────────────────────────
        "Essai douze. Quatre vaches en armures diverses, une cinquième nue, et lui, le cochon, la cible, à l'écart, "
                + "à cinq blocs et demi. Sans esprit. Les vaches avaient des casques, des plastrons, des bottes. Le cochon avait son groin. On",
        "ne lui a même pas prêté un casque. Il en a gardé une rancune contre les vaches qu'aucune science "
                + "n'explique.",

        // ── Essai treize — l'aller-retour, la plateforme du quai ───────────────
        "Essai treize, le dernier, en bas, très en bas. On l'a posé debout sur le pont de la plateforme du quai, "
                + "sans attache, sans bride, comme un passager. La plateforme est descendue à travers les nuages "
                + "jusqu'à la Cité, puis elle est",
        "remontée. Il devait faire l'aller et le retour avec elle. Il l'a fait. Il est arrivé à quai en bas, il "
                + "est revenu. Il est le seul être connu à être remonté de la Cité.",
        "Note de l'assistant, d'une main qui tremble : il a fait l'aller-retour. Les AMASA disent que personne "
                + "n'est jamais remonté. Le cochon est remonté. Le cochon ne compte pas, disent-ils. Le cochon pense "
                + "le contraire.",

        // ── Annexe — les vœux de l'œuf du désir ────────────────────────────────
        "Annexe : les vœux. Dans l'œuf du désir, on a souhaité, pour éprouver la limite, quatre cochons, puis "
                + "cinq, puis sept, puis huit, puis neuf. Certains vœux passaient, d'autres non. Le cochon, consulté, "
                + "n'a jamais souhaité un seul",
        "autre cochon. Il dit qu'un seul suffit à porter toute la science.",

        // ── Dernière page ──────────────────────────────────────────────────────
        "Dernière page. Le cochon a fini par s'endormir, enfin, sur les notes du laboratoire. Avant, il a posé le "
                + "groin sur le carnet, au bas de la page, très appuyé. C'est sa signature. Elle dit, selon "
                + "l'assistant : « KOSAONA. Cobaye.",
        "Toujours vivant. » Le TIRA, il ne le connaît pas. Il n'en a pas besoin. Il l'est.");
}
