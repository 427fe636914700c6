package com.fentetia.hole.journal;

import java.util.List;

public final class HistoiresJournaux {

    /**
     * One journal: its title, its author and its pages in reading order. The record has no compact
     * constructor, so nothing is checked: a null title or author, a null pages list or an empty
     * one are all accepted as given. The pages list is stored as the same reference that was
     * passed in, not copied, so a caller that keeps and changes a mutable list also changes this
     * journal. The generated equals and hashCode compare all three components, and pages by
     * content and order. Two journals with the same text therefore count as equal even if they
     * were built separately. A page string may hold embedded line breaks.
     */
    public record Histoire(String titre, String auteur, List<String> pages) {}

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
}
