package com.fentetia.hole.journal;

import java.util.List;

/**
 * Holds story texts as static constants. The class is final and shows only static members. The
 * nested Histoire record has no id field, so ID_KOSAONA and KOSAONA are tied together by name
 * only; changing one does not change the other.
 */
public final class HistoiresJournaux {

    /** Une histoire : titre, auteur, pages de texte. */
    public record Histoire(String titre, String auteur, List<String> pages) {}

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
