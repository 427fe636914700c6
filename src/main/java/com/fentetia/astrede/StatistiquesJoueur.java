package com.fentetia.astrede;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.network.chat.Component;

/**
 * Le palmares d'un joueur a la table des astres : victoires, defaites et egalites.
 */
public record StatistiquesJoueur(int victoires, int defaites, int egalites) {

    /**
     * This is the shared empty record and the attachment default.
     */
    public static final StatistiquesJoueur VIDES = new StatistiquesJoueur(0, 0, 0);

    /**
     * Missing fields decode as 0, so partial records still load.
     */
    public static final Codec<StatistiquesJoueur> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("victoires", 0).forGetter(StatistiquesJoueur::victoires),
            Codec.INT.optionalFieldOf("defaites", 0).forGetter(StatistiquesJoueur::defaites),
            Codec.INT.optionalFieldOf("egalites", 0).forGetter(StatistiquesJoueur::egalites)
    ).apply(instance, StatistiquesJoueur::new));

    public int parties() {
        return victoires + defaites + egalites;
    }

    /** Part des parties gagnees, de 0 a 100 ; nulle tant qu'aucune partie n'a ete jouee. */
    public double pourcentageVictoires() {
        return part(victoires);
    }

    public double pourcentageDefaites() {
        return part(defaites);
    }

    /**
     * The record is immutable; the caller must store the returned value.
     */
    public StatistiquesJoueur victoire() {
        return new StatistiquesJoueur(victoires + 1, defaites, egalites);
    }

    public StatistiquesJoueur defaite() {
        return new StatistiquesJoueur(victoires, defaites + 1, egalites);
    }

    public StatistiquesJoueur egalite() {
        return new StatistiquesJoueur(victoires, defaites, egalites + 1);
    }

    /**
     * Les trois lignes a afficher : le nombre de parties, puis les victoires et les
     * defaites avec leur pourcentage, ecrit au format francais.
     */
    public String lignes() {
        // These locals shadow the fields, so the counts below are read through this.
        String victoires = pourcent(pourcentageVictoires());
        String defaites = pourcent(pourcentageDefaites());
        return Component.translatable("screen.fentetia.astre_de.parties", parties()).getString()
                + "\n" + Component.translatable("screen.fentetia.astre_de.victoires", this.victoires, victoires).getString()
                + "\n" + Component.translatable("screen.fentetia.astre_de.defaites", this.defaites, defaites).getString();
    }

    private double part(int nombre) {
        int total = parties();
        // With 1 win in 3 games this gives 33.33...; zero games gives 0 rather than NaN.
        return total == 0 ? 0.0 : nombre * 100.0 / total;
    }

    private static String pourcent(double valeur) {
        // The French locale writes a decimal comma: 33.333 becomes "33,3".
        return String.format(Locale.FRANCE, "%.1f", valeur);
    }
}
