package com.fentetia.astrede;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Une cote ELO par joueur et par villageois pour la table des astres, et le
 * palmares des parties jouees.
 *
 * La cote est gardee a la fois dans un attachment serialise et dans les donnees
 * persistantes de l'entite (voir {@code coteDe} et {@code definir}).
 */
public final class SystemeElo {

    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "fentetia");

    /**
     * 0 means "no rating", so a stored 0 reads as absent and coteDe assigns a new starting rating.
     */
    public static final Supplier<AttachmentType<Integer>> COTE = ATTACHMENTS.register("cote_astre",
            () -> AttachmentType.builder(() -> 0).serialize(Codec.INT).build());

    /** Le palmares d'une entite : victoires, defaites et egalites. */
    public static final Supplier<AttachmentType<StatistiquesJoueur>> CARRIERE =
            ATTACHMENTS.register("carriere_astre",
                    () -> AttachmentType.builder(() -> StatistiquesJoueur.VIDES)
                            .serialize(StatistiquesJoueur.CODEC)
                            .build());

    /** La cote de depart de tout joueur. */
    private static final int DEPART_JOUEUR = 1000;

    /** Sensibilite du gain par partie : plus grande, plus la cote bouge vite. */
    private static final int K = 32;

    private SystemeElo() {
    }

    /**
     * La cote d'une entite.
     *
     * On lit d'abord l'attachment, puis les donnees persistantes, qu'on recopie alors
     * dans l'attachment. Sans aucune cote, un joueur part de {@link #DEPART_JOUEUR} et
     * un villageois en tire une au hasard ; elle est ensuite notee.
     */
    public static int coteDe(Entity entite) {
        int attachee = entite.getData(COTE.get());
        // getInt gives 0 when the key is absent.
        int stockee = entite.getPersistentData().getInt("fentetia_cote");
        if (attachee > 0) {
            return attachee;
        }
        if (stockee > 0) {
            // The persistent value is copied into the attachment so later reads take the first
            // branch.
            entite.setData(COTE.get(), stockee);
            return stockee;
        }
        // Any non-player entity, not only villagers, draws a random rating.
        int depart = entite instanceof Player ? DEPART_JOUEUR : tirer(entite.getRandom());
        definir(entite, depart);
        return depart;
    }

    /** Note une cote sur les deux supports ; on ne descend jamais sous un, zero voulant dire sans cote. */
    public static void definir(Entity entite, int cote) {
        // Both stores are written together with the same value.
        int pure = Math.max(1, cote);
        entite.setData(COTE.get(), pure);
        entite.getPersistentData().putInt("fentetia_cote", pure);
    }

    /**
     * Tire la cote d'un nouveau villageois : beaucoup de faibles, un peu moins de
     * moyens, peu de forts.
     */
    public static int tirer(RandomSource hasard) {
        // Upper bounds are exclusive: ratings run from 200 to 2499.
        int tirage = hasard.nextInt(100);
        if (tirage < 40) return 200 + hasard.nextInt(600);   // 40% : faible
        if (tirage < 70) return 800 + hasard.nextInt(500);   // 30% : moyen-faible
        if (tirage < 88) return 1300 + hasard.nextInt(450);  // 18% : moyen
        if (tirage < 96) return 1750 + hasard.nextInt(350);  // 8%  : agile
        return 2100 + hasard.nextInt(400);                   // 4%  : oracle
    }

    /**
     * La nouvelle cote des deux adversaires apres une partie.
     *
     * {@code scoreA} est le score reel de A (1 = victoire, 0.5 = nul, 0 = defaite).
     * On le compare au score espere d'apres l'ecart de cote : battre plus faible que
     * soi ne rapporte presque rien, et plus la surprise est grande plus la cote bouge.
     */
    public static int[] calculer(int eloA, int eloB, double scoreA) {
        // For A at 1200 and B at 1000, attenteA is about 0.76. A win gives A 1208 and B 992.
        double attenteA = 1.0 / (1.0 + Math.pow(10.0, (eloB - eloA) / 400.0));
        double attenteB = 1.0 - attenteA;
        int nouveauA = (int) Math.round(eloA + K * (scoreA - attenteA));
        int nouveauB = (int) Math.round(eloB + K * ((1.0 - scoreA) - attenteB));
        // Clamping at 0 can break the zero-sum near the floor.
        return new int[]{Math.max(0, nouveauA), Math.max(0, nouveauB)};
    }

    /** Le titre, puis la cote suivie du nom de son rang. */
    public static String ligne(String titre, int elo) {
        return titre + "\n" + elo + " \u2014 " + RangAstre.de(elo).nom();
    }

    /** Le palmares d'une entite ; vide si elle n'a jamais joue. */
    public static StatistiquesJoueur carriereDe(Entity entite) {
        return entite.getData(CARRIERE.get());
    }

    /**
     * Note une partie au palmares : victoire au-dessus de 0.75, defaite sous 0.25,
     * egalite entre les deux.
     */
    public static void noter(Entity entite, double score) {
        StatistiquesJoueur fiche = carriereDe(entite);
        // A score of exactly 0.75 or 0.25 counts as a draw.
        if (score > 0.75) {
            fiche = fiche.victoire();
        } else if (score < 0.25) {
            fiche = fiche.defaite();
        } else {
            fiche = fiche.egalite();
        }
        entite.setData(CARRIERE.get(), fiche);
    }

    /** Le nom du joueur, sa cote et son palmares, ligne par ligne. */
    public static String joueur(Player joueur) {
        // This may assign and store a starting rating as a side effect.
        int elo = coteDe(joueur);
        String titre = Component.translatable("screen.fentetia.astre_de.joueur_nom",
                joueur.getName()).getString();
        return ligne(titre, elo) + "\n" + carriereDe(joueur).lignes();
    }
}
