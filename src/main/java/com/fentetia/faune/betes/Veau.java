package com.fentetia.faune.betes;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

public final class Veau {

    private Veau() {
    }

    /**
     * Valeur booléenne de la première clé du tag qui correspond à l'un des noms,
     * sans tenir compte de la casse ; null si aucune ne correspond.
     */
    @Nullable
    public static Boolean lire(CompoundTag modele, String... cles) {
        // The tag's key order decides which match wins, not the order of cles.
        for (String trouvee : modele.getAllKeys()) {
            // getBoolean is true for any non-zero numeric value.
            for (String cle : cles) if (trouvee.equalsIgnoreCase(cle)) return modele.getBoolean(trouvee);
        }
        return null;
    }
}
