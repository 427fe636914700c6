package com.fentetia.navire;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

/**
 * Une amarre tenue par un anneau du navire. L'autre bout est tenu par l'anneau d'un autre
 * navire ({@link #AUTRE_NAVIRE}), par l'anneau d'un quai ({@link #QUAI}) ou par un joueur
 * ({@link #JOUEUR}).
 */
public final class AmarreNavire {
    public static final byte AUTRE_NAVIRE = 0;
    public static final byte QUAI = 1;
    public static final byte JOUEUR = 2;
    /** Longueur d'amarre au plus, en blocs. */
    public static final float LONGUEUR_MAX = 32.0F;

    /** Ce dont l'amarre est faite ; c'est aussi l'objet rendu quand on la reprend. */
    public enum Filin {
        CORDE,
        CHAINE
    }

    /** Ce que le client sait d'une amarre, pour la dessiner. */
    public record Vue(BlockPos anneau, byte filin, float longueur, byte genre, int autreId, BlockPos autre) {
    }

    final BlockPos anneau;
    final Filin filin;
    float longueur;
    byte genre;
    /** L'entité qui tient l'autre bout (navire ou joueur), ou -1. */
    int autreId;
    /** L'anneau de l'autre navire (repère de ce navire-là) ou du quai (monde). */
    BlockPos autre;

    AmarreNavire(BlockPos anneau, Filin filin, float longueur, byte genre, int autreId, BlockPos autre) {
        this.anneau = anneau.immutable();
        this.filin = filin;
        this.longueur = longueur;
        this.genre = genre;
        this.autreId = autreId;
        this.autre = autre.immutable();
    }

    Vue vue() {
        return new Vue(anneau, (byte) filin.ordinal(), longueur, genre, autreId, autre);
    }

    CompoundTag versNbt() {
        CompoundTag tag = new CompoundTag();
        tag.putLong("anneau", anneau.asLong());
        tag.putInt("filin", filin.ordinal());
        tag.putFloat("longueur", longueur);
        tag.putLong("autre", autre.asLong());
        return tag;
    }

    /** Seules les amarres au quai survivent à une sauvegarde : les autres bouts sont des entités. */
    static AmarreNavire lireNbt(CompoundTag tag) {
        Filin[] filins = Filin.values();
        int rang = tag.getInt("filin");
        return new AmarreNavire(BlockPos.of(tag.getLong("anneau")),
                rang >= 0 && rang < filins.length ? filins[rang] : Filin.CORDE,
                tag.getFloat("longueur"), QUAI, -1, BlockPos.of(tag.getLong("autre")));
    }
}
