package com.fentetia.astrede;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Une table, une partie, deux places. Chaque place est occupée par un vrai
 * siège ({@link SiegeAstreDe}, une entité) où le joueur ou un habitant monte
 * et s'assoit.
 *
 * <p>Elle tient les sièges, les cotes et l'état du PNJ, mais ne sait rien des
 * règles d'Astre de : la mécanique pure ({@link PartieAstreDe}), le cerveau du
 * PNJ ({@link JoueurPnj}) et les cotes ({@link SystemeElo}) décident à sa
 * place. C'est elle qui coordonne.
 */
public class TableAstreDeBlockEntity extends BlockEntity {
    /** Pause du PNJ après avoir choisi un cas, en ticks. */
    private static final int TEMPO_PNJ = 16;
    /** Tous les combien de ticks la table se rafraîchit seule (appels, poses). */
    private static final int TEMPOS_CADENCE = 40;
    /** Combien de ticks un habitant reste loin des tables après en être parti. */
    private static final long REPOS_APRES_REFUS = 1800L;
    /** Au bout de combien de cycles deux habitants seuls à la table lancent une partie. */
    private static final int PATIENCE_DUO = 3;

    private final PartieAstreDe partie = new PartieAstreDe();

    /** Les deux sièges : l'id de l'entité assise, ou -1 s'ils sont vides. */
    private final int[] sieges = {-1, -1};

    /** Ticks d'attente avant la prochaine action du PNJ. */
    private int attentePnj = 0;

    // Les cotes et leurs règlements restent ici : ils survivent au départ
    // d'un joueur et servent à régler son gain ou sa perte.
    private int cote0 = 1000;  // siège 0
    private int cote1 = 1100;  // siège 1
    private int gain0;
    private int gain1;
    /** Combien de cycles d'affilée deux habitants sont restés seuls à la table. */
    private int patienceDuo = 0;
    /** Compteur de ticks : certaines vérifications ne se font qu'une fois tous
     * les TEMPOS_CADENCE ticks. */
    private int horloge;
    /** Les gains ne se calculent qu'une fois par partie, pas à chaque synchro. */
    private boolean coteReglee;

    /** Le PNJ était-il un Karman ? */
    private boolean adversaireKarman;
    /** Y a-t-il un habitant assis à la place du PNJ ? */
    private boolean adversairePresent;
    /** L'habitant assis contre nous. */
    private java.util.UUID adversaireId;
    /** Qui occupe le siège quand la partie commence : sert à régler les cotes
     * même si un joueur a quitté la table entre-temps. */
    private java.util.UUID joueur0, joueur1;
    /** L'étiquette du PNJ de la place 1 : titre et cote, puis sa carrière. */
    private String etiquettePnj = "";
    /** L'habitant assis à chaque siège. */
    private final java.util.UUID[] pnjId = new java.util.UUID[2];
    /** Vrai quand le PNJ joue SANS habitant assis dans son siège. */
    private final boolean[] placeVirtuelle = new boolean[2];
    /** Ce qui se lit sur la tête de chaque siège : titre, cote, carrière. */
    private final String[] etiquettes = {"", ""};
    /** La matière des dés que chaque siège a apportée. */
    private final String[] matiereDes = {"", ""};
    /** L'habitant qui s'avance vers la table, et ce dont il s'agit. */
    private java.util.UUID attendu;
    private String attenduTexte = "";
    /** Au-delà, personne n'est venu (ticks de jeu) : l'affaire tombe à plat. */
    private long attenduFin;
    /** Un joueur était-il assis au tick précédent ? */
    private boolean joueurEtaitLa;

    public TableAstreDeBlockEntity(BlockPos pos, BlockState etat) {
        super(AstreDe.TYPE_TABLE.get(), pos, etat);
    }

    public PartieAstreDe partie() {
        return partie;
    }

    /** Le gain (ou la perte) du siège à la dernière partie. */
    public int gain(int place) {
        return place == 0 ? gain0 : gain1;
    }

    /** Clic sur la table : le joueur s'assoit s'il n'est pas déjà assis et
     *  qu'une place le permet, puis le jeu s'ouvre. */
    public void clic(ServerPlayer joueur) {
        // During a game the click only opens the menu. No one can sit down or change places.
        if (partie.commencee()) {
            ouvrir(joueur);
            return;
        }
        int deja = placeDe(joueur);
        // Once a game is over, a newcomer takes the loser's place instead of looking for a free
        // one.
        if (deja < 0 && partie.terminee()) {
            // Une partie est finie : on prend la place du perdant, s'il n'est
            // pas un joueur.
            prendrePlaceDuPerdant(joueur);
        } else if (deja < 0) {
            // Sinon, la première place libre.
            int libre = placeLibre();
            if (libre >= 0) asseoir(joueur, libre);
        }
        ouvrir(joueur);
    }

    /** Y a-t-il encore une place libre à cette table ? */
    public boolean aUnePlaceLibre() {
        return placeLibre() >= 0;
    }

    /**
     * Cet habitant arrive à la table et s'assoit à une place libre proche.
     * S'il avait été appelé par un joueur assis, la partie démarre contre lui.
     *
     * <p>Retourne vrai si l'habitant a pris place. Appelé alors qu'aucun
     * joueur n'est assis, il peut aussi décliner, une fois sur deux.
     */
    public boolean accueillir(Villager villageois) {
        if (partie.commencee() || partie.terminee() || villageois.isPassenger()) return false;
        boolean appele = attendu != null && attendu.equals(villageois.getUUID());
        // Appelé mais personne n'est assis : il peut tourner les talons.
        if (appele && passager(0) == null && passager(1) == null
                && hasard().nextBoolean()) {
            AllerALaTable.oublier(villageois);
            attendu = null;
            attenduTexte = "";
            if (level != null) villageois.getPersistentData().putLong(
                    "fentetia_table_repos", level.getGameTime() + REPOS_APRES_REFUS);
            return false;
        }
        for (int place = 0; place < 2; place++) {
            if (occupant(place) != null) continue;
            // Il faut être à côté de la place : 2,5 blocs au plus.
            Vec3 but = place == 0
                    ? positionDebout(getBlockState().getValue(TableAstreDeBlock.FACING))
                    : positionDebout(getBlockState().getValue(TableAstreDeBlock.FACING).getOpposite());
            // The distance is squared: 6.25 is 2.5 blocks squared.
            if (villageois.distanceToSqr(but) > 6.25) continue;
            asseoirVillageois(villageois, place);
            int cote = SystemeElo.coteDe(villageois);
            if (place == 0) cote0 = cote;
            else cote1 = cote;
            ecrireEtiquette(place, villageois);
            AllerALaTable.oublier(villageois);

            if (appele) {
                // L'appel du joueur : on commence contre lui tout de suite.
                String titre = premiereLigne(
                        attenduTexte.isEmpty() ? titreDe(villageois) : attenduTexte);
                // place ^ 1 is the other place: 0 gives 1, and 1 gives 0.
                int joueur = place ^ 1;
                attendu = null;
                // The game only starts when a player is sitting opposite. The call is cleared
                // either way.
                if (passager(joueur) instanceof ServerPlayer assis) {
                    demarrerContre(joueur);
                    assis.sendSystemMessage(
                            Component.translatable("screen.fentetia.astre_de.arrive", titre), true);
                }
            }
            publier();
            return true;
        }
        // Les deux places prises, ou trop loin : il passe son chemin.
        return false;
    }

    /**
     * La station debout la plus proche, des deux côtés de la table.
     */
    public Vec3 placeLaPlusProche(Vec3 depuis) {
        Direction face = getBlockState().getValue(TableAstreDeBlock.FACING);
        Vec3 gauche = positionDebout(face);
        Vec3 droite = positionDebout(face.getOpposite());
        return depuis.distanceToSqr(gauche) <= depuis.distanceToSqr(droite) ? gauche : droite;
    }

    /**
     * La station d'arrêt d'un habitant qui vient s'asseoir : la place LIBRE la
     * plus proche, ou à défaut la plus proche tout court.
     */
    public Vec3 placeLibreLaPlusProche(Vec3 depuis) {
        Direction face = getBlockState().getValue(TableAstreDeBlock.FACING);
        // Only free places are compared. When both are taken, the nearest place of either kind is
        // returned.
        Vec3 meilleur = null;
        double distance = Double.MAX_VALUE;
        for (int place = 0; place < 2; place++) {
            if (occupant(place) != null) continue;
            Direction cote = place == 0 ? face : face.getOpposite();
            Vec3 but = positionDebout(cote);
            double d = depuis.distanceToSqr(but);
            if (d < distance) {
                distance = d;
                meilleur = but;
            }
        }
        return meilleur != null ? meilleur : placeLaPlusProche(depuis);
    }

    /** L'autre place est-elle occupée ? */
    boolean faceOccupee(int place) {
        // A negative place, meaning not seated, never counts as facing someone.
        return place >= 0 && occupant(place ^ 1) != null;
    }

    /** Le texte de l'habitant attendu à la table, ou "" si personne. */
    String enRoute() {
        return attendu == null ? "" : attenduTexte;
    }

    /**
     * Les habitants appelables autour de la table : cinq au plus, les plus
     * proches d'abord. Vide pendant une partie, ou quand un habitant est déjà
     * attendu.
     */
    List<CandidatAstre> candidats() {
        if (!(level instanceof ServerLevel serveur)) return List.of();
        if (partie.commencee() || attendu != null) return List.of();
        // The box stretches 24 blocks each way horizontally and 8 vertically. trouver uses the
        // same box, so a listed villager can be called.
        AABB zone = new AABB(worldPosition).inflate(24, 8, 24);
        Vec3 centre = Vec3.atCenterOf(worldPosition);
        java.util.List<CandidatAstre> liste = new java.util.ArrayList<>();
        for (Villager villageois : serveur.getEntitiesOfClass(Villager.class, zone, this::appelable)) {
            int elo = SystemeElo.coteDe(villageois);
            // The distance in blocks is truncated: 3.9 shows as 3. Sorting uses this rounded
            // value.
            int blocs = (int) Math.sqrt(villageois.distanceToSqr(centre));
            liste.add(new CandidatAstre(villageois.getUUID(), titreDe(villageois), elo, blocs));
        }
        liste.sort(java.util.Comparator.comparingInt(CandidatAstre::blocs));
        if (liste.size() > 5) liste = new java.util.ArrayList<>(liste.subList(0, 5));
        // The list is capped at 5 after sorting, so only the nearest are kept. The returned list
        // cannot be modified.
        return java.util.List.copyOf(liste);
    }

    /** En quelle place ce joueur est-il assis (0, 1), ou -1 s'il n'est pas à la table ? */
    public int placeDe(Player joueur) {
        for (int place = 0; place < 2; place++) {
            // This compares identity, so it only matches the same player object that is riding the
            // seat.
            if (passager(place) == joueur) return place;
        }
        return -1;
    }

    // ---------- Libération ----------

    /** Un siège a disparu : la place redevient libre si c'était bien lui. */
    public void liberer(int place, int entite) {
        // A place is freed only if the id still matches. A stale seat that disappears cannot free
        // a seat created after it.
        if (place >= 0 && place < 2 && sieges[place] == entite) sieges[place] = -1;
    }

    /** Relève les habitants et supprime les sièges de la table. */
    public void libererLesSieges() {
        // The villagers are released first, while their seats still exist, so they get off and get
        // their AI back before the seats are discarded.
        libererPnj();
        if (!(level instanceof ServerLevel)) return;
        for (int place = 0; place < 2; place++) {
            net.minecraft.world.entity.Entity entite = level.getEntity(sieges[place]);
            sieges[place] = -1;
            if (entite != null) entite.discard();
        }
    }

    // ---------- Actions de partie ----------

    public boolean lancer(ServerPlayer joueur) {
        if (placeDe(joueur) != partie.actif()) return false;
        if (!partie.lancer(hasard())) return false;
        publier();
        return true;
    }

    public boolean verrouiller(ServerPlayer joueur, int de) {
        if (placeDe(joueur) != partie.actif()) return false;
        if (!partie.verrouiller(de)) return false;
        publier();
        return true;
    }

    public boolean choisir(ServerPlayer joueur, int cas) {
        if (placeDe(joueur) != partie.actif()) return false;
        if (!partie.choisir(cas)) return false;
        reglerSiFin();
        publier();
        return true;
    }

    /**
     * Le bouton « nouvelle ». Si l'autre place est occupée, la partie démarre
     * tout de suite. Sinon, la table est remise à zéro et, si le joueur a
     * choisi un habitant, celui-ci est appelé à la table. Sans effet pendant
     * un duel en cours ou quand un habitant est déjà attendu.
     */
    public boolean nouvelle(ServerPlayer joueur, int argument, java.util.UUID cible) {
        if (placeDe(joueur) < 0) return false;            // pas à la table
        // Only a game between two players blocks this. A game against a villager or an empty place
        // can be restarted by either seated player.
        if (partie.commencee() && partie.duel()) return false; // la partie se finit
        int moi = placeDe(joueur);
        int autre = moi ^ 1;
        // An opponent already seated, whether player or villager, starts the game at once with
        // this player to move.
        if (occupant(autre) != null) {
            // L'autre place est occupée : on commence tout de suite.
            demarrerContre(moi);
            publier();
            return true;
        }
        // Un habitant est déjà en route : on ne fait rien.
        if (attendu != null) return false;
        // On repart d'une page blanche pour l'autre place.
        effacerCombat(autre);

        // L'habitant choisi par le joueur dans le menu.
        if (cible != null) {
            Villager choisi = trouver(cible);
            if (choisi != null) {
                convoquer(joueur, choisi);
                return true;
            }
            // Il n'est plus là ou plus libre : on le dit au joueur.
            joueur.sendSystemMessage(Component.translatable("screen.fentetia.astre_de.plus_libre"), true);
            publier();
            return false;
        }
        publier();
        // Without a chosen villager, the result is true only when argument is negative. The table
        // has been reset either way.
        return argument < 0;
    }

    /**
     * Envoie CET habitant jusqu'à la table, pour la partie d'après.
     *
     * <p>Il ne s'assied PAS ici : il descend de sa monture et vient jusqu'à la
     * table, où {@link #accueillir} l'installe. Il a 900 ticks (45 secondes)
     * pour arriver, après quoi l'appel tombe.
     */
    private void convoquer(ServerPlayer joueur, Villager choisi) {
        // He is taken off any mount and given his AI back so he can walk. accueillir seats him
        // once he gets close enough.
        if (choisi.isPassenger()) choisi.stopRiding();
        choisi.setNoAi(false);
        int elo = SystemeElo.coteDe(choisi);
        String titre = titreDe(choisi);
        String rang = RangAstre.de(elo).nom();
        attendu = choisi.getUUID();
        attenduTexte = titre + "\n" + rang + "\n" + elo;
        // The deadline is in game time: 900 ticks, 45 seconds. animerPnj drops the call once it
        // has passed.
        attenduFin = level.getGameTime() + 900L;
        AllerALaTable.appeler(choisi, worldPosition, attenduFin);
        joueur.sendSystemMessage(
                Component.translatable("screen.fentetia.astre_de.envoie", titre, rang), true);
        publier();
    }

    /** Démarre une nouvelle partie, ce joueur ayant la main. */
    private void demarrerContre(int joueur) {
        gain0 = 0;
        gain1 = 0;
        int autre = joueur ^ 1;
        // Qui joue l'autre place ? Un vrai joueur, ou le PNJ.
        boolean duelHumain = passager(autre) != null;
        // true is passed when no player sits opposite, meaning the other side is played by the
        // table.
        partie.nouvelle(!duelHumain);
        partie.donnerLaMain(joueur);
        // A pause left over from the previous game must not delay the first move.
        attentePnj = 0; // la réflexion reprend tout de suite
        coteReglee = false;
        oublierAttendu();
        preparerCotes();
    }

    /**
     * Oublie l'appel en cours, repose la partie et efface ce qui concernait
     * l'autre place.
     */
    private void effacerCombat(int autre) {
        oublierAttendu();
        partie.reposer();
        gain0 = 0;
        gain1 = 0;
        coteReglee = false;
        placeVirtuelle[0] = false;
        placeVirtuelle[1] = false;
        // Le siège resté VIDE n'a pas de nom à porter : on efface le sien, sans
        // toucher à celui de la place encore occupée.
        etiquettes[autre] = "";
        // etiquettePnj mirrors the label of place 1, so it is cleared with it.
        if (autre == 1) etiquettePnj = "";
        pnjId[autre] = null;
    }

    // ---------- Menu & synchronisation ----------

    /** Ouvre (ou rafraîchit) le menu côté joueur ; chaque joueur a le sien, à sa place. */
    public void ouvrir(ServerPlayer joueur) {
        joueur.openMenu(
                new SimpleMenuProvider(
                        (id, inventaire, qui) -> new MenuAstreDe(id, worldPosition, placeDe(qui)),
                        Component.translatable("block.fentetia.table_astre_de")),
                buf -> {
                    buf.writeBlockPos(worldPosition);
                    // -1 is written when the player is not seated, so the menu can open for
                    // someone who is only watching.
                    buf.writeByte(placeDe(joueur));
                });
        publier();
    }

    /** Pousse l'état à tous les joueurs qui ont cette table ouverte. */
    public void publier() {
        // The block is marked changed for saving even when nothing can be sent, for example on the
        // client.
        setChanged();
        if (!(level instanceof ServerLevel serveur)) return;
        for (ServerPlayer joueur : serveur.players()) {
            if (joueur.containerMenu instanceof MenuAstreDe menu && worldPosition.equals(menu.table())) {
                envoyer(joueur);
            }
        }
    }

    private void envoyer(ServerPlayer joueur) {
        // One failed send does not stop publier from reaching the other players.
        try {
            PacketDistributor.sendToPlayer(joueur, EtatAstreDePayload.depuis(this, placeDe(joueur)));
        } catch (RuntimeException ignore) {
            // Un échec d'envoi est ignoré.
        }
    }

    // ---------- Les sièges ----------

    /**
     * Fait asseoir un joueur à cette place : sur le banc voisin s'il y en a
     * un, sinon debout au bord de la table.
     */
    private void asseoir(ServerPlayer joueur, int place) {
        if (!(level instanceof ServerLevel serveur)) return;
        SiegeAstreDe siege = AstreDe.SIEGE.get().create(serveur);
        if (siege == null) return;
        Direction face = getBlockState().getValue(TableAstreDeBlock.FACING);
        Direction cote = place == 0 ? face : face.getOpposite();
        // A bench on that side takes the seat. Otherwise the seat stands at the table edge.
        boolean surBanc = level != null && AstreDe.estBanc(level.getBlockState(worldPosition.relative(cote)));
        var pos = surBanc ? positionBanc(cote) : positionDebout(cote);
        // The seat faces the table, opposite the side it stands on.
        float yaw = cote.getOpposite().toYRot();
        siege.preparer(worldPosition, place, surBanc);
        siege.moveTo(pos.x, pos.y, pos.z, yaw, 0);
        serveur.addFreshEntity(siege);
        // If mounting fails, the new seat is discarded right away so no empty seat is left at the
        // table. sieges is written only after success.
        if (!joueur.startRiding(siege)) {
            siege.discard();
            return;
        }
        sieges[place] = siege.getId();
        // Les dés du joueur viennent de ce qu'il tient en main.
        matiereDes[place] = MatiereDe.enMain(joueur);
    }

    /** La matière des dés de ce siège. */
    public String matiere(int place) {
        return place == 0 ? matiereDes[0] : matiereDes[1];
    }

    /** La première place libre, ou -1 (toujours -1 pendant une partie). */
    private int placeLibre() {
        if (partie.commencee()) return -1;
        for (int place = 0; place < 2; place++) {
            if (occupant(place) == null) return place;
        }
        return -1;
    }

    /**
     * Une partie est finie : si le perdant est un habitant, il se lève et ce
     * joueur prend sa place. Rien en cas d'égalité ou si le perdant est un
     * joueur.
     */
    private void prendrePlaceDuPerdant(ServerPlayer joueur) {
        int vainqueur = partie.vainqueur();
        // Only 0 and 1 name a winner. Any other value means a draw or no result, and the XOR below
        // must not run on it.
        if (vainqueur != 0 && vainqueur != 1) return; // égalité ou rien : on reste
        int perdant = vainqueur ^ 1;
        if (occupant(perdant) instanceof Player) return; // vrai PvP : personne ne se lève
        net.minecraft.world.entity.Entity occ = occupant(perdant);
        if (occ instanceof Villager villageois) {
            villageois.stopRiding();
            villageois.setNoAi(false);
            pnjId[perdant] = null;
            if (perdant == 1) adversaireId = null;
            sieges[perdant] = -1;
            etiquettes[perdant] = "";
        }
        // The place is checked again: only a place actually emptied here is taken. A place that
        // was already empty is also taken.
        if (occupant(perdant) == null) asseoir(joueur, perdant);
    }

    /** L'entité assise à cette place (joueur ou PNJ), ou null si la place est vide. */
    private net.minecraft.world.entity.Entity occupant(int place) {
        // Reading an occupant also frees the place: when the seat entity is gone or has no rider,
        // sieges[place] is reset to -1. Every call to occupant, passager, placeLibre or
        // faceOccupee can therefore change the table's state.
        if (!(level instanceof ServerLevel) || sieges[place] < 0) return null;
        net.minecraft.world.entity.Entity siege = level.getEntity(sieges[place]);
        if (!(siege instanceof SiegeAstreDe) || siege.getPassengers().isEmpty()) {
            sieges[place] = -1; // le siège a disparu ou est vide : la place est libre
            return null;
        }
        return siege.getPassengers().getFirst();
    }

    private Player passager(int place) {
        net.minecraft.world.entity.Entity occ = occupant(place);
        return occ instanceof Player joueur ? joueur : null;
    }

    /** La position d'un siège posé sur le banc voisin, côté {@code cote}. */
    private Vec3 positionBanc(Direction cote) {
        // The seat goes at the center of the neighbouring bench block, half a block up.
        return new Vec3(worldPosition.getX() + 0.5 + cote.getStepX(),
                worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5 + cote.getStepZ());
    }

    /** Où l'on se tient debout pour jouer à cette place, tourné vers la table. */
    private Vec3 positionDebout(Direction cote) {
        // 1,15 bloc du centre : juste au bord de la table.
        return new Vec3(worldPosition.getX() + 0.5 + cote.getStepX() * 1.15,
                worldPosition.getY(),
                worldPosition.getZ() + 0.5 + cote.getStepZ() * 1.15);
    }

    // ---------- Le PNJ ----------

    /** Appelé à chaque tick. */
    public static void tic(Level niveau, BlockPos pos, BlockState etat, TableAstreDeBlockEntity table) {
        table.animerPnj();
    }

    /** La vie autour de la table : le jeu du PNJ, et la vie tout court. */
    private void animerPnj() {
        if (horloge % TEMPOS_CADENCE == 0) retrouverSieges();
        surveillerDepart();
        // Le PNJ marque une pause entre ses actions.
        if (attentePnj > 0) {
            attentePnj--;
            return;
        }
        if (!partie.commencee()) {
            horloge++;
            // 40 ticks is two seconds at 20 ticks per second. Callbacks, arrivals and duo patience
            // are only checked on these beats.
            if (horloge % TEMPOS_CADENCE == 0) {
                releverPnjOrphelins();
                vieSociale();
                // 45 secondes sans réponse : l'affaire tombe à plat, en le disant.
                if (attendu != null && level.getGameTime() > attenduFin) {
                    prevenir(Component.translatable("screen.fentetia.astre_de.sans_reponse"));
                    oublierAttendu();
                }
                if (quelquunRegarde()) publier(); // l'offre change : on la redessine
            }
            return;
        }
        // Pendant la partie aussi, un habitant levé reprend sa place.
        if (horloge++ % TEMPOS_CADENCE == 0) releverPnjOrphelins();
        // Seul un habitant ou une place virtuelle joue ici ; un joueur joue par le menu.
        int siege = partie.actif();
        // A seated player plays through the menu. Only a villager, or a place with no body, is
        // played from here.
        if (!(occupant(siege) instanceof Villager) && !placeVirtuelle[siege]) return;

        int cote = siege == 0 ? cote0 : cote1;
        RangAstre rang = RangAstre.de(cote);
        // Premier jet du tour.
        if (!partie.aLance()) {
            partie.lancer(hasard());
            attentePnj = REPRISE_COUP;
            publier();
            return;
        }
        // Relancer en gardant certains dés, ou choisir un cas.
        if (JoueurPnj.veutRelancer(partie, rang, siege)) {
            partie.poserVerrous(JoueurPnj.garder(partie, rang, siege));
            partie.lancer(hasard());
            attentePnj = 28; // pause de relance
            publier();
            return;
        }
        partie.choisir(JoueurPnj.choisir(partie, rang, siege));
        reglerSiFin();
        attentePnj = TEMPO_PNJ;
        publier();
    }

    /** Pause du PNJ après son premier jet, en ticks. */
    private static final int REPRISE_COUP = 28;

    /** Retrouve les sièges occupés de cette table dont l'id n'est plus connu. */
    private void retrouverSieges() {
        if (!(level instanceof ServerLevel serveur)) return;
        for (int place = 0; place < 2; place++) {
            if (sieges[place] >= 0) continue;
            for (SiegeAstreDe siege : serveur.getEntitiesOfClass(SiegeAstreDe.class,
                    new AABB(worldPosition).inflate(3))) {
                if (worldPosition.equals(siege.ancre()) && siege.place() == place
                        && !siege.getPassengers().isEmpty()) {
                    sieges[place] = siege.getId();
                    break;
                }
            }
        }
    }

    /** Le nom lisible du siège, pour l'interface. */
    String nom(int place) {
        Player joueur = passager(place);
        // A seated player's name comes first. After that comes the stored label, and etiquettePnj
        // only for place 1.
        if (joueur != null) return SystemeElo.joueur(joueur);
        // Sinon, l'étiquette écrite pour ce siège.
        if (!etiquettes[place].isEmpty()) return etiquettes[place];
        return place == 1 ? etiquettePnj : "";
    }

    private RandomSource hasard() {
        // Without a level, a new random source is made on each call.
        return level == null ? RandomSource.create() : level.getRandom();
    }

    /**
     * Un habitant de cette table qui n'est plus assis : pendant une partie, il
     * reprend sa place ; sinon la table l'oublie et il repart.
     */
    private void releverPnjOrphelins() {
        if (!(level instanceof ServerLevel serveur)) return;
        for (int place = 0; place < 2; place++) {
            if (pnjId[place] == null || occupant(place) != null) continue;
            net.minecraft.world.entity.Entity entite = serveur.getEntity(pnjId[place]);
            // A villager riding something else is left alone. One standing nearby, with his place
            // free, is reseated during a game or let go otherwise.
            if (!(entite instanceof Villager villageois) || villageois.isPassenger()) continue;
            if (partie.commencee()) {
                asseoirVillageois(villageois, place); // il REPREND SA PLACE pour jouer
            } else {
                if (villageois.isNoAi()) villageois.setNoAi(false); // il repart vaquer
                pnjId[place] = null;
                etiquettes[place] = "";
                if (place == 1) etiquettePnj = "";
            }
        }
    }

    /**
     * Quand le dernier joueur se lève hors partie et qu'un seul habitant reste
     * assis, celui-ci part une fois sur deux.
     */
    private void surveillerDepart() {
        // This catches the tick where the last player leaves. joueurEtaitLa is updated every tick,
        // so the coin is flipped only once per departure.
        boolean joueurLa = passager(0) != null || passager(1) != null;
        if (joueurEtaitLa && !joueurLa && !partie.commencee()) {
            int seul = -1, comptes = 0;
            for (int place = 0; place < 2; place++) {
                if (occupant(place) instanceof Villager) { comptes++; seul = place; }
            }
            // Only a villager left alone may leave. Two villagers stay and may start a game
            // between themselves.
            if (comptes == 1 && hasard().nextBoolean()) fairePartir(seul);
        }
        joueurEtaitLa = joueurLa;
    }

    /** Un habitant quitte la table : il va mener sa vie. */
    private void fairePartir(int place) {
        if (occupant(place) instanceof Villager villageois) {
            villageois.stopRiding();
            villageois.setNoAi(false);
            // Ce qu'il était venu faire à la table ne tient plus.
            AllerALaTable.oublier(villageois);
            // Repos avant qu'il revienne à une table.
            if (level != null) villageois.getPersistentData()
                    .putLong("fentetia_table_repos", level.getGameTime() + REPOS_APRES_REFUS);
            // If he was the one being called, the call is dropped too, so the table does not keep
            // waiting for him.
            if (attendu != null && attendu.equals(villageois.getUUID())) attendu = null;
        }
        pnjId[place] = null;
        etiquettes[place] = "";
        if (place == 1) {
            etiquettePnj = "";
            adversairePresent = false;
            adversaireId = null;
        }
        publier();
    }

    // ---------- L'habitant appelé ----------

    /** L'habitant choisi dans le menu, s'il est toujours là et libre. */
    private Villager trouver(java.util.UUID id) {
        if (!(level instanceof ServerLevel serveur) || id == null) return null;
        if (!(serveur.getEntity(id) instanceof Villager villageois)
                || !appelable(villageois)) return null;
        // Seulement dans le rayon d'appel de la table.
        AABB zone = new AABB(worldPosition).inflate(24, 8, 24);
        return zone.contains(villageois.position()) ? villageois : null;
    }

    /** Le titre d'un habitant à la table, dans la langue de la salle. */
    private String titreDe(Villager villageois) {
        return Component.translatable(karman(villageois)
                ? "screen.fentetia.astre_de.karman"
                : "screen.fentetia.astre_de.villageois").getString();
    }

    /** Le message part à ceux qui regardent cette table ou y sont assis. */
    private void prevenir(Component message) {
        if (!(level instanceof ServerLevel serveur)) return;
        for (ServerPlayer joueur : serveur.players()) {
            boolean regarde = joueur.containerMenu instanceof MenuAstreDe menu
                    && worldPosition.equals(menu.table());
            if (regarde || placeDe(joueur) >= 0) joueur.sendSystemMessage(message, true);
        }
    }

    /** Cet habitant peut-il être appelé à la table ? */
    private boolean appelable(Villager villageois) {
        if (!villageois.isAlive() || villageois.isBaby() || villageois.isTrading()
                || villageois.isSleeping()) return false;
        // Pas celui qui est assis à une partie en cours, ni celui déjà assis
        // à cette table.
        if (villageois.getVehicle() instanceof SiegeAstreDe siege) {
            // A villager in a running game at any table, or already seated at this one, cannot be
            // called.
            if (siege.partieEnCours()) return false;
            if (worldPosition.equals(siege.ancre()) && siege.place() >= 0) return false;
        }
        return true;
    }

    private void oublierAttendu() {
        // The villager's walk toward the table is cancelled only if he can still be found. The
        // fields are cleared either way.
        if (attendu != null && level instanceof ServerLevel serveur) {
            net.minecraft.world.entity.Entity entite = serveur.getEntity(attendu);
            if (entite instanceof Villager villageois) AllerALaTable.oublier(villageois);
        }
        attendu = null;
        attenduTexte = "";
        attenduFin = 0;
    }

    // ---------- La vie autour de la table ----------

    /**
     * Deux habitants seuls à la table finissent par lancer une partie entre
     * eux, au bout de PATIENCE_DUO cycles.
     */
    private void vieSociale() {
        if (partie.commencee()) return;
        // A finished game blocks a new automatic game until a player starts one or the table is
        // reset.
        if (partie.terminee()) return; // une partie finie ne se refait pas toute seule
        boolean entreEux = occupant(0) instanceof Villager
                && occupant(1) instanceof Villager
                && passager(0) == null && passager(1) == null;
        if (entreEux) {
            // The count rises only on beats where both villagers sit with no player present. Any
            // other beat resets it, so PATIENCE_DUO = 3 means three beats in a row, 120 ticks.
            patienceDuo++;
            if (patienceDuo >= PATIENCE_DUO) {
                patienceDuo = 0;
                partie.nouvelle(true);
                coteReglee = false;
                gain0 = 0;
                gain1 = 0;
                // No player took part, so no player UUID may receive the result.
                joueur0 = null;
                joueur1 = null;
                preparerCotes();
                publier();
            }
        } else {
            patienceDuo = 0;
        }
    }

    /** Le menu de la table est-il ouvert par quelqu'un en ce moment ? */
    private boolean quelquunRegarde() {
        if (!(level instanceof ServerLevel serveur)) return false;
        for (ServerPlayer joueur : serveur.players()) {
            if (joueur.containerMenu instanceof MenuAstreDe menu
                    && worldPosition.equals(menu.table())) return true;
        }
        return false;
    }

    /** Un joueur est-il à moins de 8 blocs de la table ? */
    private boolean joueurProche() {
        if (!(level instanceof ServerLevel serveur)) return false;
        AABB zone = new AABB(worldPosition).inflate(8);
        return !serveur.getEntitiesOfClass(Player.class, zone).isEmpty();
    }

    // ---------- Qui joue, quelles cotes ----------

    /** À chaque NOUVELLE partie : qui est à la table, et à quelle cote. */
    private void preparerCotes() {
        for (int place = 0; place < 2; place++) {
            placeVirtuelle[place] = false;
            Player joueur = passager(place);
            // The UUIDs stored here let settlement reach a player who stands up before the game
            // ends.
            if (joueur != null) { // un vrai joueur : sa cote
                if (place == 0) { joueur0 = joueur.getUUID(); cote0 = SystemeElo.coteDe(joueur); }
                else { joueur1 = joueur.getUUID(); cote1 = SystemeElo.coteDe(joueur); }
                pnjId[place] = null;
            } else if (occupant(place) instanceof Villager villageois) {
                // Un habitant assis : sa propre cote.
                int cote = SystemeElo.coteDe(villageois);
                pnjId[place] = villageois.getUUID();
                // Ses dés à lui.
                matiereDes[place] = MatiereDe.jeuDe(villageois);
                if (place == 0) { cote0 = cote; joueur0 = null; }
                else { cote1 = cote; joueur1 = null; adversaireId = villageois.getUUID();
                    adversairePresent = true; adversaireKarman = karman(villageois); }
                ecrireEtiquette(place, villageois);
            } else { // place vide : le PNJ joue sans corps
                // A place with no one seated is played without a body at a fixed 1100 rating.
                // joueur0 and joueur1 are left as they were for an empty place.
                placeVirtuelle[place] = true;
                if (place == 0) cote0 = 1100;
                else { cote1 = 1100; adversairePresent = false; adversaireId = null; }
                // Des dés choisis d'après la cote et la position de la table.
                matiereDes[place] = MatiereDe.jeu(level.registryAccess(),
                        place == 0 ? cote0 : cote1,
                        worldPosition.asLong() ^ ((place + 1L) * 0x9E3779B97F4A7C15L));
                etiquettes[place] = SystemeElo.ligne(
                        Component.translatable("screen.fentetia.astre_de.pnj").getString(),
                        place == 0 ? cote0 : cote1);
                if (place == 1) etiquettePnj = etiquettes[1];
            }
        }
    }

    /** Prend l'habitant libre le plus proche comme adversaire et l'assoit à la place 1. */
    private void lierAdversaire() {
        Villager trouve = chercherAdversaire();
        if (trouve == null) {
            adversairePresent = false;
            adversaireKarman = false;
            adversaireId = null;
            cote1 = 1100;
        } else {
            adversairePresent = true;
            adversaireKarman = "habitant_des_nues".equals(net.minecraft.core.registries.BuiltInRegistries
                    .ENTITY_TYPE.getKey(trouve.getType()).getPath());
            adversaireId = trouve.getUUID();
            cote1 = SystemeElo.coteDe(trouve);
            asseoirPnj(trouve);
        }
        ecrireEtiquettePnj();
    }

    /** L'habitant libre le plus proche de la table, à 24 blocs au plus. */
    private Villager chercherAdversaire() {
        if (!(level instanceof ServerLevel serveur)) return null;
        AABB zone = new AABB(worldPosition).inflate(24);
        Villager meilleur = null;
        double distance = Double.MAX_VALUE;
        for (Villager villageois : serveur.getEntitiesOfClass(Villager.class, zone)) {
            if (!villageois.isAlive() || villageois.isPassenger()
                    || villageois.isTrading() || villageois.isNoAi()) continue;
            double d = villageois.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY(), worldPosition.getZ() + 0.5);
            if (d < distance) { distance = d; meilleur = villageois; }
        }
        return meilleur;
    }

    // ---------- Les sièges des habitants ----------

    /** Fait asseoir un habitant à cette place. */
    private void asseoirVillageois(Villager villageois, int place) {
        if (!(level instanceof ServerLevel serveur)) return;
        // This refuses a second rider. Note that the occupant check also clears a dead seat id.
        if (occupant(place) != null) return; // la place est prise : on ne double pas
        SiegeAstreDe siege = AstreDe.SIEGE.get().create(serveur);
        if (siege == null) return;
        Direction face = getBlockState().getValue(TableAstreDeBlock.FACING);
        Direction cote = place == 0 ? face : face.getOpposite();
        boolean surBanc = AstreDe.estBanc(level.getBlockState(worldPosition.relative(cote)));
        var pos = surBanc ? positionBanc(cote) : positionDebout(cote);
        siege.preparer(worldPosition, place, surBanc);
        siege.moveTo(pos.x, pos.y, pos.z, cote.getOpposite().toYRot(), 0);
        serveur.addFreshEntity(siege);
        // AI is turned off before mounting and turned back on if mounting fails, so a villager is
        // never left frozen without a seat.
        villageois.setNoAi(true); // il joue, il ne marche pas
        if (!villageois.startRiding(siege)) {
            villageois.setNoAi(false);
            siege.discard();
            return;
        }
        sieges[place] = siege.getId();
        pnjId[place] = villageois.getUUID();
        // Les dés qu'il apporte à la table : les siens.
        matiereDes[place] = MatiereDe.jeuDe(villageois);
        placeVirtuelle[place] = false;
    }

    /** Fait asseoir l'habitant à la place 1. */
    private void asseoirPnj(Villager villageois) {
        asseoirVillageois(villageois, 1);
    }

    /** Les habitants de la table se lèvent et reprennent leur vie. */
    private void libererPnj() {
        // Without a server level the villagers cannot be looked up. Only the ids are forgotten,
        // and no one is made to stand.
        if (!(level instanceof ServerLevel serveur)) {
            pnjId[0] = null;
            pnjId[1] = null;
            adversaireId = null;
            return;
        }
        for (int place = 0; place < 2; place++) {
            // Place 1 falls back on adversaireId when pnjId is already empty.
            java.util.UUID id = pnjId[place] != null ? pnjId[place]
                    : (place == 1 ? adversaireId : null);
            pnjId[place] = null;
            if (id == null) continue;
            net.minecraft.world.entity.Entity entite = serveur.getEntity(id);
            if (entite instanceof Villager villageois) {
                villageois.stopRiding();
                villageois.setNoAi(false);
            }
        }
        adversaireId = null;
    }

    /** Quand la partie est finie : règle les cotes, montre les gains, libère les habitants. */
    private void reglerSiFin() {
        // coteReglee is set before the winner is checked. A game whose winner is negative still
        // counts as settled, so its ratings are never computed later.
        if (!partie.terminee() || coteReglee) return;
        coteReglee = true;
        int vainqueur = partie.vainqueur();
        if (vainqueur < 0) return;
        // The winner code maps to seat 0's score: 0 gives 1.0, 1 gives 0.0, 2 is a draw at 0.5.
        // Seat 1 gets 1.0 minus that score.
        double score0 = vainqueur == 2 ? 0.5 : (vainqueur == 0 ? 1.0 : 0.0);
        int[] suivant = SystemeElo.calculer(cote0, cote1, score0);
        // Gains are the difference from the ratings before the game. For example, 1000 before and
        // 1016 after gives gain0 = 16.
        gain0 = suivant[0] - cote0;
        gain1 = suivant[1] - cote1;

        // noterPlace must run before libererPnj, because it finds a seated villager who has stood
        // up through pnjId, and libererPnj clears pnjId.
        noterPlace(0, suivant[0], score0);
        noterPlace(1, suivant[1], 1.0 - score0);

        // On relit les cotes des occupants encore assis.
        net.minecraft.world.entity.Entity gauche = occupant(0);
        net.minecraft.world.entity.Entity droite = occupant(1);
        // Occupants still seated have their rating reread from the entity. An empty place keeps
        // the computed value.
        cote0 = gauche != null ? SystemeElo.coteDe(gauche) : suivant[0];
        cote1 = droite != null ? SystemeElo.coteDe(droite) : suivant[1];
        // Refreshing the labels also needs pnjId, so it has to come before libererPnj clears it.
        rafraichirEtiquettes();
        // Les habitants se lèvent ; les joueurs restent assis.
        libererPnj();
    }

    /**
     * Inscrit la nouvelle cote et le résultat d'un siège sur son occupant.
     */
    private void noterPlace(int place, int cote, double score) {
        net.minecraft.world.entity.Entity entite = occupant(place);
        // Si l'occupant s'est levé pendant la partie, on le retrouve par son
        // identifiant.
        if (entite == null && level instanceof ServerLevel serveur) {
            // If no one is seated, the villager id is tried first, then the player id for that
            // place. getPlayerByUUID covers a player that getEntity does not return.
            java.util.UUID id = pnjId[place] != null ? pnjId[place]
                    : (place == 0 ? joueur0 : joueur1);
            if (id != null) {
                entite = serveur.getEntity(id);
                if (entite == null) entite = serveur.getPlayerByUUID(id);
            }
        }
        if (entite != null) {
            SystemeElo.definir(entite, cote);
            SystemeElo.noter(entite, score);
        }
    }

    /** Écrit la cote et le résultat sur l'entité désignée par cet identifiant. */
    private void appliquer(ServerLevel serveur, java.util.UUID id, int cote, double score) {
        if (id == null) return;
        net.minecraft.world.entity.Entity entite = serveur.getEntity(id);
        if (entite == null) entite = serveur.getPlayerByUUID(id);
        if (entite != null) {
            SystemeElo.definir(entite, cote);
            SystemeElo.noter(entite, score);
        }
    }

    /** Ce qui se LIT sur la tête d'un habitant à la table : son titre, sa cote, sa carrière. */
    private void ecrireEtiquette(int place, Villager villageois) {
        boolean karman = karman(villageois);
        String titre = Component.translatable(karman
                ? "screen.fentetia.astre_de.karman" : "screen.fentetia.astre_de.villageois").getString();
        int cote = place == 0 ? cote0 : cote1;
        // Le titre et la cote, puis les lignes de sa carrière.
        etiquettes[place] = SystemeElo.ligne(titre, cote)
                + "\n" + SystemeElo.carriereDe(villageois).lignes();
        if (place == 1) {
            etiquettePnj = etiquettes[1];
            adversaireKarman = karman;
            adversairePresent = true;
        }
    }

    /** Recalcule les étiquettes des sièges tenus par un habitant, après un changement de cote. */
    private void rafraichirEtiquettes() {
        if (!(level instanceof ServerLevel serveur)) return;
        for (int place = 0; place < 2; place++) {
            java.util.UUID id = pnjId[place];
            if (id == null) continue;
            net.minecraft.world.entity.Entity entite = serveur.getEntity(id);
            if (entite instanceof Villager villageois) ecrireEtiquette(place, villageois);
            else if (!etiquettes[place].isEmpty()) {
                // Sans habitant trouvé : son titre est dans la première ligne.
                etiquettes[place] = SystemeElo.ligne(premiereLigne(etiquettes[place]),
                        place == 0 ? cote0 : cote1);
            }
        }
        if (!etiquettes[1].isEmpty()) etiquettePnj = etiquettes[1];
    }

    /** La première ligne d'un texte (avant le premier retour à la ligne). */
    private static String premiereLigne(String texte) {
        int coupe = texte.indexOf('\n');
        // A text with no line break is returned whole.
        return coupe < 0 ? texte : texte.substring(0, coupe);
    }

    private static boolean karman(Villager villageois) {
        return "habitant_des_nues".equals(
                net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.getKey(villageois.getType()).getPath());
    }

    /** L'étiquette du PNJ de la place 1, d'après l'adversaire lié. */
    private void ecrireEtiquettePnj() {
        String titre;
        if (!adversairePresent) {
            titre = Component.translatable("screen.fentetia.astre_de.pnj").getString();
        } else {
            titre = adversaireKarman
                    ? Component.translatable("screen.fentetia.astre_de.karman").getString()
                    : Component.translatable("screen.fentetia.astre_de.villageois").getString();
        }
        // Et sa carrière, si l'adversaire est trouvé.
        String fiche = "";
        if (adversaireId != null && level instanceof ServerLevel serveur) {
            net.minecraft.world.entity.Entity entite = serveur.getEntity(adversaireId);
            if (entite != null) fiche = "\n" + SystemeElo.carriereDe(entite).lignes();
        }
        etiquettePnj = SystemeElo.ligne(titre, cote1) + fiche;
    }

    // ---------- Sauvegarde ----------

    private static java.util.UUID identite(Player joueur) {
        return joueur == null ? null : joueur.getUUID();
    }

    private static int coteDe(Player joueur) {
        return joueur == null ? 1000 : SystemeElo.coteDe(joueur);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.saveAdditional(tag, registres);
        partie.ecrire(tag);
        tag.putInt("Cote0", cote0);
        tag.putInt("Cote1", cote1);
        tag.putInt("Gain0", gain0);
        tag.putInt("Gain1", gain1);
        tag.putBoolean("CoteReglee", coteReglee);
        tag.putBoolean("AdversaireKarman", adversaireKarman);
        tag.putBoolean("AdversairePresent", adversairePresent);
        tag.putString("EtiquettePnj", etiquettePnj);
        if (adversaireId != null) tag.putUUID("Adversaire", adversaireId);
        // Qui s'est assis de quel côté.
        if (joueur0 != null) tag.putUUID("Joueur0", joueur0);
        if (joueur1 != null) tag.putUUID("Joueur1", joueur1);
        if (pnjId[0] != null) tag.putUUID("Pnj0", pnjId[0]);
        if (pnjId[1] != null) tag.putUUID("Pnj1", pnjId[1]);
        // L'habitant en marche vers la table.
        if (attendu != null) {
            tag.putUUID("Attendu", attendu);
            tag.putString("AttenduTexte", attenduTexte);
            tag.putLong("AttenduFin", attenduFin);
        }
        tag.putString("Matiere0", matiereDes[0]);
        tag.putString("Matiere1", matiereDes[1]);
        tag.putBoolean("Virtuelle0", placeVirtuelle[0]);
        tag.putBoolean("Virtuelle1", placeVirtuelle[1]);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registres) {
        super.loadAdditional(tag, registres);
        partie.lire(tag);
        // Entity ids are not kept across a load, so the seats are forgotten. The seat entities are
        // found again by retrouverSieges on the table's beat.
        sieges[0] = -1;
        sieges[1] = -1;
        // Negative ratings read from the tag are raised to 0. A missing key reads as 0.
        cote0 = Math.max(0, tag.getInt("Cote0"));
        cote1 = Math.max(0, tag.getInt("Cote1"));
        gain0 = tag.getInt("Gain0");
        gain1 = tag.getInt("Gain1");
        coteReglee = tag.getBoolean("CoteReglee");
        adversaireKarman = tag.getBoolean("AdversaireKarman");
        adversairePresent = tag.getBoolean("AdversairePresent");
        etiquettePnj = tag.getString("EtiquettePnj");
        adversaireId = tag.hasUUID("Adversaire") ? tag.getUUID("Adversaire") : null;
        joueur0 = tag.hasUUID("Joueur0") ? tag.getUUID("Joueur0") : null;
        joueur1 = tag.hasUUID("Joueur1") ? tag.getUUID("Joueur1") : null;
        pnjId[0] = tag.hasUUID("Pnj0") ? tag.getUUID("Pnj0") : null;
        pnjId[1] = tag.hasUUID("Pnj1") ? tag.getUUID("Pnj1") : null;
        attendu = tag.hasUUID("Attendu") ? tag.getUUID("Attendu") : null;
        attenduTexte = tag.getString("AttenduTexte");
        attenduFin = tag.getLong("AttenduFin");
        matiereDes[0] = tag.getString("Matiere0");
        matiereDes[1] = tag.getString("Matiere1");
        placeVirtuelle[0] = tag.getBoolean("Virtuelle0");
        placeVirtuelle[1] = tag.getBoolean("Virtuelle1");
        // Sans cote enregistrée, le siège 1 repart à 1100.
        if (cote1 == 0) cote1 = 1100;
    }
}
