/*
 * World saved data holding every bridge of a level, keyed by id in insertion order and fetched per
 * level through de under a fixed name. nouveau hands out ids from suivant and marks the data
 * dirty. lire rebuilds the map and moves suivant past the largest saved id so ids are never
 * reused.
 */
package com.fentetia.hole.pont;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Tous les ponts du niveau, sauvegardés avec le monde et indexés par
 * identifiant.
 */
public class DonneesPonts extends SavedData {
    public final Map<Integer, Pont> ponts = new LinkedHashMap<>();
    /**
     * Ids start at 1 and only increase; nouveau never hands out 0.
     */
    public int suivant = 1;

    public static DonneesPonts de(ServerLevel niveau) {
        // The null data-fix type means no data fixing is applied to this data when it loads.
        return niveau.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DonneesPonts::new, DonneesPonts::lire, null),
                "fentetia_hole_ponts");
    }

    public Pont nouveau() {
        Pont pont = new Pont();
        // Post-increment: the first bridge gets 1 and suivant becomes 2.
        pont.id = suivant++;
        ponts.put(pont.id, pont);
        // Only creation marks the data dirty here; changes made directly to ponts or to a Pont are
        // not tracked by this class.
        setDirty();
        return pont;
    }

    static DonneesPonts lire(CompoundTag etiquette, HolderLookup.Provider acces) {
        DonneesPonts donnees = new DonneesPonts();
        // A missing key reads as 0, which is raised to 1.
        donnees.suivant = Math.max(1, etiquette.getInt("suivant"));
        for (Tag element : etiquette.getList("ponts", Tag.TAG_COMPOUND)) {
            Pont pont = Pont.lire((CompoundTag) element);
            donnees.ponts.put(pont.id, pont);
            // For example, a saved suivant of 3 together with bridge 7 gives 8.
            donnees.suivant = Math.max(donnees.suivant, pont.id + 1);
        }
        return donnees;
    }

    @Override
    public CompoundTag save(CompoundTag etiquette, HolderLookup.Provider acces) {
        etiquette.putInt("suivant", suivant);
        ListTag liste = new ListTag();
        // Bridges are written with ecrire(true), whereas node snapshots use ecrire(false).
        for (Pont pont : ponts.values()) liste.add(pont.ecrire(true));
        etiquette.put("ponts", liste);
        return etiquette;
    }
}
