/*
 * Holds a built ship's measured qualities and derives from them its buoyancy, hit points, speed
 * and handling. lignes builds the full technical sheet and resume a short one that uses current
 * hit points and buoyancy, each line a grey translatable component unless coloured by whether the
 * ship floats. versNbt and depuisNbt carry the twelve fields through NBT by named keys, while
 * ecrire and lire carry them through a network buffer by position only, so those two must keep the
 * same field order.
 */
package com.fentetia.navire;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

/**
 * Les qualités d'un navire construit, affichées dans sa fiche technique,
 * écrites en NBT et transmises sur le réseau.
 */
public record FicheNavire(
        int blocs,
        int longueur,
        int largeur,
        int hauteur,
        double masse,
        double ligneFlottaison,
        double volumeDeplace,
        int volumeCale,
        int safrans,
        double durete,
        int emplacementsStockage,
        int conteneurs
) {

    /** Points de vie par unité de dureté. */
    private static final double PV_PAR_DURETE = 2.0;

    /** Vitesse d'un navire non surchargé. */
    public static final double VITESSE_BASE = 8.0;

    /** Part de maniabilité apportée par chaque safran. */
    private static final double MANIABILITE_PAR_SAFRAN = 0.5;

    /** Rapport du volume déplacé à la masse ; 0 pour une masse nulle. */
    public double flottabilite() {
        // A zero or negative mass gives 0 rather than dividing by zero; for example volume 120
        // over mass 100 gives 1.2.
        return masse <= 0 ? 0 : volumeDeplace / masse;
    }

    public boolean flotte() {
        // The bound is inclusive: a displaced volume exactly equal to the mass counts as floating.
        return flottabilite() >= 1.0;
    }

    public int pointsVie() {
        // For example a hardness of 12.3 gives 24.6, which Math.round turns into 25.
        return (int) Math.round(durete * PV_PAR_DURETE);
    }

    /** La vitesse baisse quand la masse dépasse le volume déplacé. */
    public double vitesse() {
        // The volume is floored at 1 so an empty or zero volume cannot divide by zero.
        double charge = masse / Math.max(1.0, volumeDeplace);
        // Speed stays at the base while the load is at most 1; for example mass 150 over volume
        // 100 gives a load of 1.5, so 8 / 1.5 ≈ 5.33.
        return VITESSE_BASE / (1.0 + Math.max(0.0, charge - 1.0));
    }

    /** La maniabilité, de 0 à 1, selon les safrans et l'envergure. */
    public double maniabilite() {
        // Uses the larger of length and width, at least 1.
        double envergure = Math.max(1, Math.max(longueur, largeur));
        // For example 2 rudders on a 16-block hull give 2 × 0.5 / (16 / 8) = 0.5; no rudder gives
        // 0 and the result is capped at 1.
        return Math.min(1.0, safrans * MANIABILITE_PAR_SAFRAN / (envergure / 8.0));
    }

    public List<Component> lignes() {
        // One colour serves both the percentage line and the floats-or-sinks line, so they always
        // agree.
        ChatFormatting teinteFlottaison = flotte() ? ChatFormatting.GREEN : ChatFormatting.RED;
        return List.of(
                Component.translatable("navire.fentetia.fiche.titre").withStyle(ChatFormatting.GOLD),
                ligne("navire.fentetia.fiche.coque", blocs, longueur, largeur, hauteur),
                ligne("navire.fentetia.fiche.masse", arrondi(masse)),
                ligne("navire.fentetia.fiche.flottaison", arrondi(ligneFlottaison), safrans),
                ligne("navire.fentetia.fiche.poussee", arrondi(volumeDeplace), volumeCale),
                Component.translatable("navire.fentetia.fiche.flottabilite", pourcentage(flottabilite()))
                        .withStyle(teinteFlottaison),
                Component.translatable(flotte() ? "navire.fentetia.fiche.flotte" : "navire.fentetia.fiche.coule")
                        .withStyle(teinteFlottaison),
                ligne("navire.fentetia.fiche.points_vie", pointsVie()),
                ligne("navire.fentetia.fiche.stockage", emplacementsStockage, conteneurs),
                ligne("navire.fentetia.fiche.vitesse", arrondi(vitesse())),
                ligne("navire.fentetia.fiche.maniabilite", pourcentage(maniabilite()))
        );
    }

    /** Une fiche courte avec les points de vie et la flottabilité actuels. */
    public List<Component> resume(int pointsVieActuels, double flottabiliteActuelle) {
        // Judged on the buoyancy passed in, not on flotte(), so a damaged or loaded ship can show
        // red here while its sheet shows green.
        boolean flotte = flottabiliteActuelle >= 1.0;
        return List.of(
                Component.translatable("navire.fentetia.fiche.titre_court").withStyle(ChatFormatting.GOLD),
                ligne("navire.fentetia.fiche.points_vie_actuel", pointsVieActuels, pointsVie()),
                ligne("navire.fentetia.fiche.stockage", emplacementsStockage, conteneurs),
                ligne("navire.fentetia.fiche.vitesse", arrondi(vitesse())),
                ligne("navire.fentetia.fiche.maniabilite", pourcentage(maniabilite())),
                Component.translatable("navire.fentetia.fiche.flottabilite", pourcentage(flottabiliteActuelle))
                        .withStyle(flotte ? ChatFormatting.GREEN : ChatFormatting.RED)
        );
    }

    /**
     * The values become translation arguments for the key.
     */
    private static Component ligne(String cle, Object... valeurs) {
        return Component.translatable(cle, valeurs).withStyle(ChatFormatting.GRAY);
    }

    private static String arrondi(double valeur) {
        // Locale.ROOT keeps a dot as decimal separator whatever the server's locale.
        return String.format(Locale.ROOT, "%.1f", valeur);
    }

    private static String pourcentage(double fraction) {
        // For example 1.234 gives "123"; nothing caps the result at 100.
        return String.valueOf(Math.round(fraction * 100));
    }

    /**
     * The keys here must match those read by depuisNbt.
     */
    public CompoundTag versNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("blocs", blocs);
        tag.putInt("longueur", longueur);
        tag.putInt("largeur", largeur);
        tag.putInt("hauteur", hauteur);
        tag.putDouble("masse", masse);
        tag.putDouble("ligne_flottaison", ligneFlottaison);
        tag.putDouble("volume_deplace", volumeDeplace);
        tag.putInt("volume_cale", volumeCale);
        tag.putInt("safrans", safrans);
        tag.putDouble("durete", durete);
        tag.putInt("emplacements", emplacementsStockage);
        tag.putInt("conteneurs", conteneurs);
        return tag;
    }

    /**
     * The write order must match the read order in lire exactly, since the buffer carries no field
     * names.
     */
    public void ecrire(FriendlyByteBuf buffer) {
        buffer.writeVarInt(blocs);
        buffer.writeVarInt(longueur);
        buffer.writeVarInt(largeur);
        buffer.writeVarInt(hauteur);
        buffer.writeDouble(masse);
        buffer.writeDouble(ligneFlottaison);
        buffer.writeDouble(volumeDeplace);
        buffer.writeVarInt(volumeCale);
        buffer.writeVarInt(safrans);
        buffer.writeDouble(durete);
        buffer.writeVarInt(emplacementsStockage);
        buffer.writeVarInt(conteneurs);
    }

    public static FicheNavire lire(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the reads follow the record's component
        // order, which is the order ecrire writes.
        return new FicheNavire(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                buffer.readVarInt(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readVarInt(), buffer.readVarInt(), buffer.readDouble(),
                buffer.readVarInt(), buffer.readVarInt());
    }

    public static FicheNavire depuisNbt(CompoundTag tag) {
        // A missing key reads as 0, so an empty tag yields an all-zero sheet that does not float.
        return new FicheNavire(tag.getInt("blocs"), tag.getInt("longueur"), tag.getInt("largeur"),
                tag.getInt("hauteur"), tag.getDouble("masse"), tag.getDouble("ligne_flottaison"),
                tag.getDouble("volume_deplace"), tag.getInt("volume_cale"),
                tag.getInt("safrans"), tag.getDouble("durete"), tag.getInt("emplacements"),
                tag.getInt("conteneurs"));
    }
}
