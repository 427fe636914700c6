package com.fentetia.block;

import net.minecraft.util.StringRepresentable;

/** Les deux blocs d'un canon : la culasse, qui porte l'état, et la volée devant elle. */
public enum CanonPartie implements StringRepresentable {
    CULASSE("culasse"),
    VOLEE("volee");

    private final String nom;

    CanonPartie(String nom) {
        this.nom = nom;
    }

    @Override
    public String getSerializedName() {
        return nom;
    }
}
