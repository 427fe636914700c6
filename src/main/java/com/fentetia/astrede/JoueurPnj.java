/*
 * Decides, for a computer-controlled player, whether to roll again, which dice to hold and which
 * sheet case to fill, with each choice tuned by flags and thresholds read from RangAstre.
 * veutRelancer and garder both pick a target case through objectif, which rates free cases with
 * note, and turn that target into a hold mask through calculerGarde and the garder* helpers.
 * choisir instead rates the cases the current dice score with valeur and weighs the best one
 * against the cheapest case to give up. Dice run 1 to 12 and are tallied by compter into a 13-slot
 * array indexed by face, slot 0 unused, which most helpers read. The code treats cases 0 to 11 as
 * single faces, 12 as two pairs, 13 to 16 as sets of 3 to 6, 17 as a full, 18 to 22 as runs of 4
 * to 8, 23 to 26 as scrape cases, and 27 and 28 as sets of 5 and 10.
 */
package com.fentetia.astrede;

/**
 * Stratégie des adversaires IA : décision de relance, dés gardés et choix
 * de la case à remplir, selon le rang.
 */
final class JoueurPnj {

    // Objectif spécial : garder les gros dés en vue d'une case scrape.
    private static final int OBJECTIF_MAX_SCRAPE = 99;

    /**
     * No instances are made; every member is static and recomputes everything from the dice and
     * sheet on each call.
     */
    private JoueurPnj() {}

    /**
     * Returns true to ask for another roll, judging the dice from copierDes against the sheet of
     * the given player.
     */
    static boolean veutRelancer(PartieAstreDe partie,
                                RangAstre rang, int joueur) {

        if (partie.lancersRestants() <= 0) {
            return false;
        }

        int[] des = partie.copierDes();
        int[] compte = compter(des);
        FeuilleAstreDe feuille = partie.feuille(joueur);

        // Stops once some free case already pays at least the rank's stopping score, whatever the
        // target would be.
        if (meilleurImmediat(feuille, des) >= rang.seuilArret()) {
            return false;
        }
        // Ten or more matching dice with case 28 still free are kept as they are, since note rates
        // that case 500 and valeur rates it 1000.
        if (feuille.libre(28)
                && maximum(compte) >= 10) {
            return false;
        }

        int but = objectif(feuille, des, compte,
                partie.lancersRestants(), rang);

        // A run target of case 19 needs a run of 5; holding one stops only if case 20 is already
        // used, otherwise the roll goes on to try for a run of 6. Case 22 is the longest run, so
        // reaching it always stops.
        if (estSuite(but)) {
            int longueurRequise = but - 14;
            if (longueurSuite(compte) >= longueurRequise
                    && (but >= 22
                    || !feuille.libre(but + 1))) {
                return false;
            }
            // Any run target not yet reached or still extendable asks for a roll, without looking
            // at the hold mask.
            return true;
        }

        // A full already held stops when the dice total at least 86 for ranks with fullSoigne, or
        // 70 for the others.
        if (but == 17 && estFullValide(compte)
                && somme(compte) >= (rang.fullSoigne() ? 86 : 70)) {
            return false;
        }

        boolean[] garde = calculerGarde(des, compte, feuille,
                but, rang);

        int nbGardes = 0;
        for (boolean g : garde) {
            if (g) {
                nbGardes++;
            }
        }

        // If the mask holds every die, another roll could change nothing, so this returns false.
        return nbGardes < des.length;
    }

    /**
     * Builds the hold mask by the same path as veutRelancer, so the dice it keeps match the target
     * that made the player roll.
     */
    static boolean[] garder(PartieAstreDe partie,
                            RangAstre rang, int joueur) {
        int[] des = partie.copierDes();
        int[] compte = compter(des);
        FeuilleAstreDe feuille = partie.feuille(joueur);
        int but = objectif(feuille, des, compte,
                partie.lancersRestants(), rang);
        return calculerGarde(des, compte, feuille, but, rang);
    }

    /**
     * Returns the case to fill, never a used one unless the sheet has no free case, in which case
     * it falls back to 0.
     */
    static int choisir(PartieAstreDe partie,
                       RangAstre rang, int joueur) {
        FeuilleAstreDe feuille = partie.feuille(joueur);
        int[] des = partie.copierDes();
        int[] compte = compter(des);

        int max = maximum(compte);
        int total = somme(compte);
        int libres = compterCasesLibres(feuille);
        int scrapesLibres = compterScrapesLibres(feuille);

        int meilleure = -1;
        int meilleureValeur = Integer.MIN_VALUE;
        int sabotage = -1;
        int coutSabotage = Integer.MAX_VALUE;

        for (int i = 0;
             i < FeuilleAstreDe.CASES; i++) {

            if (!feuille.libre(i)) {
                continue;
            }

            // Only cases the dice score on are rated; every free case, even a scoring one, still
            // competes to be the case given up.
            int score = FeuilleAstreDe.evaluer(i, des);

            if (score > 0) {
                int valeur = valeur(i, score, feuille,
                        compte, max, total,
                        libres, scrapesLibres, rang);

                if (valeur > meilleureValeur) {
                    meilleureValeur = valeur;
                    meilleure = i;
                }
            }

            // The lowest cost marks the case that is cheapest to give up. With coutBrut only faces
            // 1 and 2 cost 2 or less; with coutMalin face 1 costs 5, case 28 costs 6, face 2 costs
            // 10, and case 22 costs 12 once six or fewer cases are free, all within the cap of 15.
            int cout = rang.sacrificeMalin()
                    ? coutMalin(i, libres)
                    : coutBrut(i);

            if (cout < coutSabotage) {
                coutSabotage = cout;
                sabotage = i;
            }
        }

        int seuilSabotage = rang.sacrificeMalin() ? -18 : -22;
        int coutMax = rang.sacrificeMalin() ? 15 : 2;

        // A scoring choice is dropped for the cheap sacrifice only when its value is below -18
        // (smart ranks) or -22 (others) and the sacrifice costs no more than the cap.
        if (meilleure >= 0
                && meilleureValeur < seuilSabotage
                && sabotage >= 0
                && coutSabotage <= coutMax) {
            return sabotage;
        }

        if (meilleure >= 0) {
            return meilleure;
        }

        // No free case scored, so the cheapest case to give up is filled; sabotage is set whenever
        // any case is free.
        if (sabotage >= 0) {
            return sabotage;
        }

        return 0;
    }

    /**
     * The mask has one flag per die; true keeps that die out of the next roll.
     */
    private static boolean[] calculerGarde(int[] des,
                                           int[] c,
                                           FeuilleAstreDe feuille,
                                           int but,
                                           RangAstre rang) {

        boolean[] garde = new boolean[PartieAstreDe.DES];

        // With no usable target, or with the scrape target, only high dice are kept: 9 and up for
        // ranks with botte, 10 and up otherwise.
        if (but == OBJECTIF_MAX_SCRAPE || but < 0) {
            int seuil = rang.botte() ? 9 : 10;
            for (int i = 0; i < des.length; i++) {
                garde[i] = des[i] >= seuil;
            }
            return garde;
        }

        if (estSuite(but)) {
            garderSuite(des, garde, c, but - 14);
            return garde;
        }

        if (but == 17) {
            garderFull(des, garde, c, rang);
            return garde;
        }

        // Cases 0 to 11 keep only the dice showing face but + 1.
        if (but >= 0 && but < 12) {
            marquer(des, garde, but + 1);
            return garde;
        }

        if (but == 12) {
            garderDeuxPaires(des, garde, c, rang);
            return garde;
        }

        // For sets, case 27 and case 28 the face with the best weight from meilleureFace is kept.
        int face = meilleureFace(c, feuille);
        if (c[face] > 0) {
            marquer(des, garde, face);

            int requis = desRequis(but);
            // When a set case 13 to 16 is already made and no higher tier is judged within reach,
            // high dice are kept as well to lift the total that note uses for these cases. marquer
            // has reset the mask first, so these flags are added after it.
            if (c[face] >= requis
                    && !palierAuDessus(feuille, but,
                    c[face], rang)
                    && but >= 13
                    && but <= 16) {

                int plancher = rang.force()
                        >= RangAstre.VIRTUOSE.force()
                        ? 9 : 10;

                for (int i = 0; i < des.length; i++) {
                    if (des[i] >= plancher) {
                        garde[i] = true;
                    }
                }
            }
        }

        return garde;
    }

    /**
     * Returns the index of the free case with the highest note, -1 when none is rated, or
     * OBJECTIF_MAX_SCRAPE for ranks with botte.
     */
    private static int objectif(FeuilleAstreDe feuille,
                                int[] des,
                                int[] c,
                                int lancers,
                                RangAstre rang) {

        int max = maximum(c);
        int suite = longueurSuite(c);
        int total = somme(c);

        int meilleur = -1;
        int meilleureNote = -1;

        for (int i = 0; i < FeuilleAstreDe.CASES;
             i++) {

            if (!feuille.libre(i)) {
                continue;
            }

            // Scrape cases are never a target here; they are reached only through
            // OBJECTIF_MAX_SCRAPE or chosen later by choisir.
            if (i >= 23 && i <= 26) {
                continue;
            }

            int candidat = note(i, feuille, c, max,
                    suite, total, lancers, rang);

            // Strict comparison keeps the lowest index on ties, and starting from -1 lets a free
            // case rated 0 win over no case at all.
            if (candidat > meilleureNote) {
                meilleureNote = candidat;
                meilleur = i;
            }
        }

        if (!rang.botte()) {
            return meilleur;
        }

        int scrapesLibres = compterScrapesLibres(feuille);
        if (scrapesLibres <= 0) {
            return meilleur;
        }

        int gros = compterHauts(des, 9);
        int libres = compterCasesLibres(feuille);

        // With a scrape case free, many dice of 9 or more or a weak best note switch to hunting
        // high dice. Example: six dice of 9 or more with a best note of 50 give 6 >= 6 and 50 <
        // 58, so OBJECTIF_MAX_SCRAPE is returned.
        if ((gros >= 6 && meilleureNote < 58)
                || (libres <= 9 && gros >= 5
                && meilleureNote < 52)
                || meilleureNote <= 20) {
            return OBJECTIF_MAX_SCRAPE;
        }

        return meilleur;
    }

    /**
     * Rates how promising free case i is for the current dice and the rolls left; higher is
     * better, 0 means no prospect.
     */
    private static int note(int i,
                            FeuilleAstreDe feuille,
                            int[] c,
                            int max,
                            int suite,
                            int total,
                            int lancers,
                            RangAstre rang) {

        if (i < 12) {
            int face = i + 1;
            int nb = c[face];
            int urgence = 0;

            // urgence favours upper faces when the sheet is still short of the bonus: 25 for four
            // or more of a face of 5 or more within 80 points, 6 for three or more of a face of 7
            // or more within 120.
            if (rang.bonus()) {
                int manque = FeuilleAstreDe.BONUS_SEUIL - feuille.sousTotal();
                if (manque > 0 && manque <= 80
                        && nb >= 4 && face >= 5) {
                    urgence = 25;
                } else if (manque > 0 && manque <= 120
                        && nb >= 3 && face >= 7) {
                    urgence = 6;
                }
            }

            // Example: five 8s give 74 + 30 + 40 = 144 before urgence; fewer than two of the face
            // give 0 and drop urgence.
            if (nb >= 5) {
                return 74 + nb * 6 + nb * face + urgence;
            }
            if (nb == 4) {
                return 46 + nb * face + urgence;
            }
            if (nb == 3) {
                return 24 + nb * face + urgence;
            }
            if (nb == 2) {
                return 6 + (face >= 6 ? 6 + face : face)
                        + urgence;
            }
            return 0;
        }

        return switch (i) {

            case 12 -> {
                int paires = paires(c);
                yield paires >= 2 ? total : 0;
            }

            // The set cases rate a finished set by its dice total, and a set one or two short by a
            // fixed base plus the face that faceMax picks.
            case 13 -> max >= 3
                    ? total
                    : max == 2 ? 14 + faceMax(c) : 0;

            case 14 -> max >= 4
                    ? total
                    : max == 3
                    ? 30 + faceMax(c) * 2
                    : max == 2 ? 12 + faceMax(c) : 0;

            case 15 -> max >= 5
                    ? total + 20
                    : max == 4
                    ? 54 + faceMax(c) * 2
                    : max == 3 ? 26 + faceMax(c) : 0;

            case 16 -> max >= 6
                    ? total + 40
                    : max == 5
                    ? 78 + faceMax(c) * 2
                    : max == 4 ? 42 + faceMax(c) : 0;

            // Five or more alike are rated higher when faceMax gives a face of 5 or less.
            case 27 ->
                    max >= 5
                            ? (faceMax(c) <= 5 ? 128 : 100)
                            : max == 4 ? 70 : max == 3 ? 34 : 0;

            case 17 ->
                    noteFull(c, total);

            case 18 ->
                    noteSuite(c, suite, 4, 20, 16);

            case 19 ->
                    noteSuite(c, suite, 5, 35, 28);

            case 20 ->
                    noteSuite(c, suite, 6, 50, 36);

            case 21 ->
                    noteSuite(c, suite, 7, 70, 44);

            case 22 ->
                    noteSuite(c, suite, 8, 95, 52);

            // Ranks with chassePrudente rate case 28 as 0 below seven alike; others still give 40
            // for five or six.
            case 28
                    -> max >= 10
                    ? 500
                    : max >= 8
                    ? 220
                    : max >= 7
                    ? 95
                    : rang.chassePrudente()
                    ? 0
                    : max >= 5 ? 40 : 0;

            default -> 0;
        };
    }

    /**
     * Rates filling case i now with its score; values below zero mark a poor fit that choisir may
     * swap for a sacrifice.
     */
    private static int valeur(int i,
                              int score,
                              FeuilleAstreDe feuille,
                              int[] c,
                              int max,
                              int total,
                              int libres,
                              int scrapesLibres,
                              RangAstre rang) {

        if (i < 12) {
            int face = i + 1;
            int nb = c[face];
            int boost = 0;

            // boost matches urgence in note but is 14 and 6, and its second branch needs exactly
            // three of the face with no cap on the shortfall.
            if (rang.bonus()) {
                int manque = FeuilleAstreDe.BONUS_SEUIL - feuille.sousTotal();
                if (manque > 0 && manque <= 80
                        && nb >= 4 && face >= 5) {
                    boost = 14;
                } else if (manque > 0 && nb == 3
                        && face >= 7) {
                    boost = 6;
                }
            }

            if (nb >= 5) {
                return 80 + nb * 6 + score + boost;
            }
            if (nb == 4) {
                return 50 + score
                        + (face <= 4 ? 10 : 0) + boost;
            }
            if (nb == 3) {
                return 24 + score
                        + (face <= 3 ? 6 : 0) + boost;
            }
            // Two of a low face become worth a bonus late in the game, with eight or fewer cases
            // free; otherwise high faces are penalised. Example: two 7s give score - 14 - 16 =
            // score - 30.
            if (nb == 2) {
                if (face <= 3 && libres <= 8) {
                    return 12 + score;
                }
                return score
                        - face * 2
                        - (face >= 6 ? 16 : 0);
            }

            if (face <= 2 && libres <= 7) {
                return 5 + score;
            }

            // A single die of face 6 gives score - 24 - 28 = score - 52.
            return score
                    - face * 4
                    - (face >= 5 ? 28 : 6);
        }

        if (i >= 23 && i <= 26) {

            // The tax rises as fewer scrape cases remain; default covers one free case, since case
            // i itself is free.
            int taxe = switch (scrapesLibres) {
                case 2 -> 46;
                case 3 -> 34;
                case 4 -> 24;
                default -> 60;
            };

            // Example: three scrape cases free and a factor of 1.0 give 34, halved to 17 with six
            // or fewer cases free; a score of 90 with botte then gives max(0, -1) = 0 tax and a
            // value of 90.
            taxe = (int) Math.round(
                    taxe * rang.taxe());

            if (libres <= 6) {
                taxe /= 2;
            }

            if (score >= 84 && rang.botte()) {
                taxe = Math.max(0, taxe - 18);
            }

            return score - taxe;
        }

        int faceDominante = faceMax(c);

        return switch (i) {

            case 12 -> score - 14;
            case 13 -> score - 10;
            case 14 -> score - 2;

            // Five alike on a face of 4 or less lose 38 while case 27 is free, since case 27 gives
            // those faces 28 more.
            case 15 -> score
                    + 14
                    - (faceDominante <= 4
                    && feuille.libre(27)
                    ? 38 : 0);

            case 16 ->
                    score + 30;

            case 17 ->
                    score + 6;

            case 18 ->
                    score + 8;

            case 19 ->
                    score + 12;

            case 20 ->
                    score + 16;

            case 21 ->
                    score + 20;

            case 22 ->
                    score + 24;

            // Case 27 ignores score here; it only needs score > 0 to be rated at all.
            case 27 ->
                    114 + (faceDominante <= 5 ? 28 : 0);

            case 28
                    -> 1000;

            default -> score;
        };
    }

    /**
     * Cost of giving up case i for ranks with sacrificeMalin; lower is cheaper. default 200 covers
     * the scrape cases.
     */
    private static int coutMalin(int i, int libres) {

        if (i == 28) {
            return 6;
        }

        if (i == 22) {
            return libres <= 6 ? 12 : 28;
        }

        if (i < 12) {
            int face = i + 1;
            // Faces 1 and 2 cost 5 and 10; from face 3 on the cost jumps to 12 per face.
            return face <= 2 ? face * 5 : face * 12;
        }

        return switch (i) {
            case 12 -> 35;
            case 13 -> 42;
            case 14 -> 60;
            case 15 -> 75;
            case 16 -> 52;
            case 27
                    -> 95;
            case 17 -> 65;
            case 18 -> 30;
            case 19 -> 62;
            case 20 -> 55;
            case 21 -> 48;
            default -> 200;
        };
    }

    /**
     * Cost of giving up case i for the other ranks: the face itself for upper cases, then fixed
     * amounts, with 40 for the scrape cases.
     */
    private static int coutBrut(int i) {

        if (i < 12) {
            return i + 1;
        }

        return switch (i) {
            case 12 -> 22;
            case 13 -> 28;
            case 14 -> 36;
            case 15 -> 70;
            case 16 -> 85;
            case 27
                    -> 100;
            case 17 -> 55;
            case 18 -> 30;
            case 19 -> 50;
            case 20 -> 65;
            case 21 -> 95;
            case 22 -> 140;
            case 28
                    -> 500;
            default -> 40;
        };
    }

    /**
     * Highest score any free case would give now, or 0 when no free case scores.
     */
    private static int meilleurImmediat(FeuilleAstreDe feuille,
                                        int[] des) {
        int meilleur = 0;
        for (int i = 0;
             i < FeuilleAstreDe.CASES; i++) {
            if (feuille.libre(i)) {
                meilleur = Math.max(meilleur,
                        FeuilleAstreDe.evaluer(i, des));
            }
        }
        return meilleur;
    }

    private static int noteFull(int[] c, int total) {

        if (estFullValide(c)) {
            // Example: a full totalling 80 is rated max(72, 40 + 45) = 85; a lone triple without a
            // pair is rated 32 and two pairs 26.
            return Math.max(72, total / 2 + 45);
        }

        int triples = 0;
        int paires = 0;

        for (int i = 1; i <= 12; i++) {
            if (c[i] >= 3) {
                triples++;
            } else if (c[i] >= 2) {
                paires++;
            }
        }

        if (triples >= 1) {
            return 32;
        }

        return paires >= 2 ? 26 : 0;
    }

    /**
     * Holds when two faces show three or more, or one shows three or more and another at least
     * two.
     */
    private static boolean estFullValide(int[] c) {
        int triples = 0;
        int paires = 0;

        for (int i = 1; i <= 12; i++) {
            if (c[i] >= 3) {
                triples++;
            } else if (c[i] >= 2) {
                paires++;
            }
        }

        return triples >= 2 || (triples >= 1 && paires >= 1);
    }

    /**
     * Weight is 22 per die plus the face plus 6 when that face's upper case is free, so count
     * always wins. Example: three 4s with case 3 free weigh 76 and beat three 9s with case 8 used
     * at 75; ties keep the lower face.
     */
    private static int meilleureFace(int[] c,
                                     FeuilleAstreDe feuille) {

        int face = 1;
        int poids = -1;

        for (int i = 1; i <= 12; i++) {
            if (c[i] == 0) {
                continue;
            }

            int candidat = c[i] * 22 + i
                    + (feuille.libre(i - 1) ? 6 : 0);

            if (candidat > poids) {
                poids = candidat;
                face = i;
            }
        }

        return face;
    }

    /**
     * Matching dice each set target is taken to need; 28 and any other case both need 10.
     */
    private static int desRequis(int objectif) {
        return switch (objectif) {
            case 13 -> 3;
            case 14 -> 4;
            case 15,
                 27
                    -> 5;
            case 16 -> 6;
            case 28
                    -> 10;
            default -> 10;
        };
    }

    /**
     * Tells calculerGarde whether a higher tier is worth chasing instead of adding high dice.
     */
    private static boolean palierAuDessus(FeuilleAstreDe feuille,
                                          int objectif,
                                          int nb,
                                          RangAstre rang) {

        // Without chassePrudente, any free higher set case, case 28 or case 27 counts as within
        // reach.
        if (!rang.chassePrudente()) {

            if (objectif >= 13 && objectif < 16) {
                for (int i = objectif + 1; i <= 16; i++) {
                    if (feuille.libre(i)) {
                        return true;
                    }
                }
            }

            return feuille.libre(28)
                    || feuille.libre(27);
        }

        // With chassePrudente a higher set case counts only if it needs at most two more dice, and
        // case 28 only from seven alike. Example: three alike aiming at case 13 reach case 14
        // (needs 4) but not case 16 (needs 6).
        if (objectif >= 13 && objectif < 16) {
            for (int i = objectif + 1; i <= 16; i++) {
                if (feuille.libre(i)
                        && desRequis(i) - nb <= 2) {
                    return true;
                }
            }
        }

        return feuille.libre(28) && nb >= 7;
    }

    private static int compterCasesLibres(
            FeuilleAstreDe feuille) {

        int n = 0;
        for (int i = 0;
             i < FeuilleAstreDe.CASES; i++) {
            if (feuille.libre(i)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts the free cases among 23 to 26.
     */
    private static int compterScrapesLibres(
            FeuilleAstreDe feuille) {

        int n = 0;
        for (int i = 23; i <= 26; i++) {
            if (feuille.libre(i)) {
                n++;
            }
        }
        return n;
    }

    private static int compterHauts(int[] des,
                                    int seuil) {
        int n = 0;
        for (int de : des) {
            if (de >= seuil) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sum of all dice showing 1 to 12, rebuilt from the counts.
     */
    private static int somme(int[] c) {
        int s = 0;
        for (int i = 1; i <= 12; i++) {
            s += i * c[i];
        }
        return s;
    }

    private static boolean estSuite(int i) {
        return i >= 18 && i <= 22;
    }

    /**
     * A run already long enough scores base plus its best sum; one short scores approche; anything
     * shorter scores 0.
     */
    private static int noteSuite(int[] c,
                                 int longueurActuelle,
                                 int voulue,
                                 int base,
                                 int approche) {
        if (longueurActuelle >= voulue) {
            return base + sommeSuite(c, voulue);
        }
        return longueurActuelle == voulue - 1
                ? approche : 0;
    }

    /**
     * Highest sum among windows of that length with every face present. Example: faces 3 to 8 with
     * length 4 give windows of 18, 22 and 26, so 26.
     */
    private static int sommeSuite(int[] c, int longueur) {

        int meilleur = 0;

        for (int debut = 1;
             debut + longueur - 1 <= 12; debut++) {

            int ajoute = 0;
            boolean ok = true;

            for (int k = 0; k < longueur; k++) {
                if (c[debut + k] < 1) {
                    ok = false;
                    break;
                }
                ajoute += debut + k;
            }

            if (ok) {
                meilleur = Math.max(meilleur, ajoute);
            }
        }

        return meilleur;
    }

    /**
     * Counts are indexed by face; dice outside 1 to 12 are left out, so slot 0 stays 0.
     */
    private static int[] compter(int[] des) {
        int[] c = new int[13];
        for (int de : des) {
            if (de >= 1 && de <= 12) {
                c[de]++;
            }
        }
        return c;
    }

    private static int maximum(int[] c) {
        int max = 0;
        for (int i = 1; i <= 12; i++) {
            max = Math.max(max, c[i]);
        }
        return max;
    }

    /**
     * Picks the largest count, and among equal counts the highest face; with no dice it stays at
     * 1.
     */
    private static int faceMax(int[] c) {
        int face = 1;
        for (int i = 2; i <= 12; i++) {
            if (c[i] > c[face]
                    || (c[i] == c[face]
                    && c[i] > 0)) {
                face = i;
            }
        }
        return face;
    }

    /**
     * Longest run of consecutive faces present; index 13 is always past the end and resets the
     * run.
     */
    private static int longueurSuite(int[] c) {
        int meilleure = 0;
        int longueur = 0;

        for (int i = 1; i <= 13; i++) {
            if (i <= 12 && c[i] > 0) {
                longueur++;
                meilleure = Math.max(meilleure,
                        longueur);
            } else {
                longueur = 0;
            }
        }

        return meilleure;
    }

    private static int paires(int[] c) {
        int n = 0;
        for (int i = 1; i <= 12; i++) {
            if (c[i] >= 2) {
                n++;
            }
        }
        return n;
    }

    /**
     * Picks the window of the given length covering the most distinct faces, lowest start on ties,
     * then keeps one die per face in it. Example: faces 2, 3, 4, 9, 10 with length 5 pick start 1
     * and keep 2, 3 and 4.
     */
    private static void garderSuite(int[] des,
                                    boolean[] garde,
                                    int[] c,
                                    int longueur) {

        int debut = 1;
        int couverts = -1;

        for (int candidat = 1;
             candidat <= 13 - longueur; candidat++) {

            int n = 0;
            for (int valeur = candidat;
                 valeur < candidat + longueur
                         && valeur <= 12; valeur++) {
                if (c[valeur] > 0) {
                    n++;
                }
            }

            if (n > couverts) {
                couverts = n;
                debut = candidat;
            }
        }

        boolean[] deja = new boolean[13];

        for (int i = 0; i < des.length; i++) {
            int valeur = des[i];
            if (valeur >= debut
                    && valeur < debut + longueur
                    && !deja[valeur]) {
                garde[i] = true;
                deja[valeur] = true;
            }
        }
    }

    private static void garderFull(int[] des,
                                   boolean[] garde,
                                   int[] c,
                                   RangAstre rang) {

        // seconde starts at slot 0, which is always 0, so it stays 0 when only one face is shown;
        // ties keep the lower face.
        int principale = faceMax(c);
        int seconde = 0;

        for (int i = 1; i <= 12; i++) {
            if (i != principale
                    && c[i] > c[seconde]) {
                seconde = i;
            }
        }

        boolean doubleBrelan = rang.fullSoigne()
                && c[principale] >= 3
                && c[seconde] >= 3;

        // Up to three of the main face and two of the second are kept, or three of each when
        // fullSoigne sees two triples.
        int plafondPrincipal =
                Math.min(3, c[principale]);
        int plafondSecond = doubleBrelan
                ? Math.min(3, c[seconde])
                : Math.min(2, c[seconde]);

        int gardesPrincipal = 0;
        int gardesSecond = 0;

        for (int i = 0; i < des.length; i++) {

            if (des[i] == principale
                    && gardesPrincipal
                    < plafondPrincipal) {
                garde[i] = true;
                gardesPrincipal++;

            } else if (seconde > 0
                    && des[i] == seconde
                    && gardesSecond < plafondSecond) {
                garde[i] = true;
                gardesSecond++;

            } else if (rang.fullSoigne()
                    && gardesPrincipal >= 3
                    && gardesSecond >= 2
                    && des[i] >= 9) {
                garde[i] = true;
            }
        }
    }

    private static void garderDeuxPaires(int[] des,
                                         boolean[] garde,
                                         int[] c,
                                         RangAstre rang) {

        // faible is the other face with two or more, taking the higher face on equal counts; 0
        // means no second pair.
        int forte = faceMax(c);
        int faible = 0;

        for (int i = 1; i <= 12; i++) {
            if (i != forte
                    && c[i] >= 2
                    && (faible == 0
                    || c[i] >= c[faible])) {
                faible = i;
            }
        }

        int forts = 0;
        int faibles = 0;

        for (int i = 0; i < des.length; i++) {

            if (des[i] == forte && forts < 2) {
                garde[i] = true;
                forts++;

            } else if (faible > 0
                    && des[i] == faible
                    && faibles < 2) {
                garde[i] = true;
                faibles++;

            } else if (rang.fullSoigne()
                    && forts >= 2
                    && faibles >= 2
                    && des[i] >= 9) {
                garde[i] = true;
            }
        }
    }

    /**
     * Overwrites the whole mask, clearing any earlier flags, so callers set extra flags only after
     * it.
     */
    private static void marquer(int[] des,
                                boolean[] garde,
                                int face) {
        for (int i = 0; i < des.length; i++) {
            garde[i] = des[i] == face;
        }
    }
}
