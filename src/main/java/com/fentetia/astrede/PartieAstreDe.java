package com.fentetia.astrede;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

// La partie d'Astre-dé : les dés, les verrous, le mode, le joueur actif et les lancers restants,
// avec les deux feuilles de score.
//
// Un tour = trois lancers au plus. Entre deux, on peut poser ou relever des verrous.
public final class PartieAstreDe {

    public static final int DES = 10;
    public static final int LANCERS = 3;

    public enum Mode {
        ATTENTE,
        SOLO,
        DUEL,
        TERMINEE;

        static Mode parNom(String nom) {
            try {
                return Mode.valueOf(nom);
            } catch (IllegalArgumentException inconnu) {
                return ATTENTE;
            }
        }
    }

    /**
     * There are always exactly two sheets. In solo only sheet 0 is played.
     */
    private final FeuilleAstreDe[] feuilles = {new FeuilleAstreDe(), new FeuilleAstreDe()};
    private final int[] des = new int[DES];
    private final boolean[] verrous = new boolean[DES];

    private Mode mode = Mode.ATTENTE;
    private boolean duel;
    private boolean pnj;
    private int actif;
    private int lancersRestants = LANCERS;

    public FeuilleAstreDe feuille(int joueur) {
        // The mask sends any int to 0 or 1. For example 2 gives sheet 0 and -1 gives sheet 1.
        return feuilles[joueur & 1];
    }

    /**
     * The index is not checked; outside 0 to 9 this throws.
     */
    public int de(int index) {
        return des[index];
    }

    public boolean verrou(int index) {
        return verrous[index];
    }

    public int actif() {
        return actif;
    }

    public int lancersRestants() {
        return lancersRestants;
    }

    public Mode mode() {
        return mode;
    }

    public boolean commencee() {
        return mode == Mode.SOLO || mode == Mode.DUEL;
    }

    public boolean terminee() {
        return mode == Mode.TERMINEE;
    }

    // Vrai une fois le premier dé jeté dans le tour.
    public boolean aLance() {
        for (int de : des) {
            if (de > 0) {
                return true;
            }
        }
        return false;
    }

    // Une nouvelle partie en duel, contre un PNJ ou non.
    public void nouvelle(boolean contrePnj) {
        // This always starts in DUEL mode, even against a PNJ; the pnj flag is the only
        // difference.
        feuilles[0].vider();
        feuilles[1].vider();
        debutDeTour();
        actif = 0;
        pnj = contrePnj;
        duel = true;
        mode = Mode.DUEL;
    }

    // Choisit qui joue, tant qu'aucun dé n'a été lancé.
    public void donnerLaMain(int place) {
        // Once a die shows a face, the active player is fixed for the rest of the turn.
        if (!aLance()) {
            actif = place & 1;
        }
    }

    public void reposer() {
        feuilles[0].vider();
        feuilles[1].vider();
        debutDeTour();
        actif = 0;
        pnj = false;
        duel = false;
        mode = Mode.ATTENTE;
    }

    public boolean duel() {
        return duel;
    }

    public boolean pnj() {
        return pnj;
    }

    // Les dés mis de côté pour les prochains lancers.
    public void poserVerrous(boolean[] voulus) {
        // This is ignored before the first throw and after the last one. If the array is shorter
        // than DES, the remaining dice are unlocked.
        if (!commencee() || !aLance() || lancersRestants <= 0) {
            return;
        }
        for (int i = 0; i < DES; i++) {
            verrous[i] = i < voulus.length && voulus[i];
        }
    }

    // Un lancer pour tous les dés : les verrouillés restent, les autres prennent une face de 1 à 12.
    public boolean lancer(RandomSource hasard) {
        // A first throw needs no lock check, because locks are cleared at each turn start and
        // cannot be set before a throw.
        if (!commencee() || lancersRestants <= 0) {
            return false;
        }
        for (int i = 0; i < DES; i++) {
            if (!verrous[i]) {
                // nextInt(12) gives 0 to 11, so faces run from 1 to 12.
                des[i] = 1 + hasard.nextInt(12);
            }
        }
        lancersRestants--;
        return true;
    }

    // Poser ou relever un verrou, entre deux lancers.
    public boolean verrouiller(int index) {
        if (!commencee() || !aLance() || lancersRestants <= 0 || index < 0 || index >= DES) {
            return false;
        }
        verrous[index] = !verrous[index];
        return true;
    }

    // L'inscription des dés dans une case libre de la feuille du joueur actif, puis le tour suivant.
    public boolean choisir(int index) {
        // Sheet indexes 0 to 28 are accepted. A box can be chosen after any throw, even with
        // throws left.
        if (!commencee() || !aLance() || index < 0 || index >= FeuilleAstreDe.CASES) {
            return false;
        }
        FeuilleAstreDe feuille = feuilles[actif];
        if (!feuille.libre(index)) {
            return false;
        }
        feuille.inscrire(index, FeuilleAstreDe.evaluer(index, des));

        if (finie()) {
            mode = Mode.TERMINEE;
            // The dice are also cleared at the end of the game, so aLance() is false once the game
            // is TERMINEE.
            debutDeTour();
            return true;
        }
        // In a duel the turn passes to the other player. Otherwise player 0 keeps it.
        actif = mode == Mode.DUEL ? (actif ^ 1) : 0;
        debutDeTour();
        return true;
    }

    // -1 = en cours, 0 = le joueur 0, 1 = le joueur 1, 2 = égalité.
    public int vainqueur() {
        if (!terminee()) {
            return -1;
        }
        // Outside a duel the single player is always reported as the winner.
        if (!duel) {
            return 0;
        }
        int a = feuilles[0].total();
        int b = feuilles[1].total();
        if (a == b) {
            return 2;
        }
        return a > b ? 0 : 1;
    }

    private boolean finie() {
        if (!feuilles[0].complete()) {
            return false;
        }
        // Outside a duel only sheet 0 has to be complete.
        return mode != Mode.DUEL || feuilles[1].complete();
    }

    private void debutDeTour() {
        lancersRestants = LANCERS;
        for (int i = 0; i < DES; i++) {
            des[i] = 0;
            verrous[i] = false;
        }
    }

    public int[] copierDes() {
        return des.clone();
    }

    public boolean[] copierVerrous() {
        return verrous.clone();
    }

    // Reconstruit une partie à partir de son état en morceaux.
    public static PartieAstreDe restaurer(Mode mode, boolean duel, boolean pnj, int actif,
                                          int lancers, int[] des, boolean[] verrous,
                                          int[] feuille0, int[] feuille1) {
        PartieAstreDe partie = new PartieAstreDe();
        partie.mode = mode;
        partie.duel = duel;
        partie.pnj = pnj;
        // Only actif is masked here. The throw count is taken as given, with no clamp as in lire.
        partie.actif = actif & 1;
        partie.lancersRestants = lancers;
        for (int i = 0; i < DES; i++) {
            partie.des[i] = i < des.length ? des[i] : 0;
            partie.verrous[i] = i < verrous.length && verrous[i];
        }
        partie.feuilles[0].charger(feuille0);
        partie.feuilles[1].charger(feuille1);
        return partie;
    }

    public void ecrire(CompoundTag tag) {
        tag.putString("Mode", mode.name());
        tag.putBoolean("Duel", duel);
        tag.putBoolean("Pnj", pnj);
        tag.putInt("Actif", actif);
        tag.putInt("Lancers", lancersRestants);
        tag.putIntArray("Des", des.clone());
        byte[] verrou = new byte[DES];
        for (int i = 0; i < DES; i++) {
            verrou[i] = (byte) (verrous[i] ? 1 : 0);
        }
        tag.putByteArray("Verrous", verrou);
        feuilles[0].ecrire(tag, "Feuille0");
        feuilles[1].ecrire(tag, "Feuille1");
    }

    public void lire(CompoundTag tag) {
        // An unknown or missing mode name reads as ATTENTE.
        mode = Mode.parNom(tag.getString("Mode"));
        duel = tag.getBoolean("Duel");
        pnj = tag.getBoolean("Pnj");
        actif = tag.getInt("Actif") & 1;
        // A negative count reads as 0. Missing arrays give dice at 0 and no locks.
        lancersRestants = Math.max(0, tag.getInt("Lancers"));
        int[] lu = tag.getIntArray("Des");
        byte[] verrou = tag.getByteArray("Verrous");
        for (int i = 0; i < DES; i++) {
            des[i] = i < lu.length ? lu[i] : 0;
            verrous[i] = i < verrou.length && verrou[i] != 0;
        }
        feuilles[0].lire(tag, "Feuille0");
        feuilles[1].lire(tag, "Feuille1");
    }
}
