/*
 * Stores the island centre and marker positions in the overworld's saved data under the name
 * fentetia_hole, each packed into one long. de returns the stored instance or creates an empty
 * one. lire rebuilds it from a tag, and save writes back only the fields that are set. definir
 * replaces both positions together and marks the data dirty only when one of them changes, so an
 * unchanged call triggers no save.
 */
package com.fentetia.hole.ile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

/**
 * Les repères de l'île, sauvés avec le monde : <b>centre</b> et <b>marqueur</b>.
 */
public final class DonneesTrou extends SavedData {

    private static final String NOM = "fentetia_hole";

    @Nullable
    private BlockPos centre;
    @Nullable
    private BlockPos marqueur;

    public static DonneesTrou de(ServerLevel overworld) {
        return overworld.getDataStorage()
            .computeIfAbsent(new SavedData.Factory<>(DonneesTrou::new, DonneesTrou::lire, null), NOM);
    }

    private static DonneesTrou lire(CompoundTag tag, HolderLookup.Provider registres) {
        DonneesTrou donnees = new DonneesTrou();
        // An absent key leaves its field null, matching save, which omits null fields.
        if (tag.contains("centre")) {
            donnees.centre = BlockPos.of(tag.getLong("centre"));
        }
        if (tag.contains("marqueur")) {
            donnees.marqueur = BlockPos.of(tag.getLong("marqueur"));
        }
        return donnees;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registres) {
        if (centre != null) {
            tag.putLong("centre", centre.asLong());
        }
        if (marqueur != null) {
            tag.putLong("marqueur", marqueur.asLong());
        }
        return tag;
    }

    @Nullable
    public BlockPos centre() {
        return centre;
    }

    /** Le marqueur enregistré, s'il existe. */
    @Nullable
    public BlockPos marqueur() {
        return marqueur;
    }

    public void definir(BlockPos centre, BlockPos marqueur) {
        // Both arguments must be non-null, since equals is called on them. A stored null never
        // equals them, so the first call always marks the data dirty.
        if (!centre.equals(this.centre) || !marqueur.equals(this.marqueur)) {
            this.centre = centre;
            this.marqueur = marqueur;
            setDirty();
        }
    }
}
