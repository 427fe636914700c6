package com.fentetia.chimere;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Registre serveur des porteurs de bénédiction : pour chaque dieu, les joueurs qui portent sa
 * bénédiction. Un dieu a de la place tant que ses porteurs sont moins nombreux que son quota
 * ({@link GodDefinition#maxBlessings()}).
 */
public class GodBlessingRegistry extends SavedData {

    /** Clé du fichier de données ; la changer fait charger un registre vide. */
    private static final String DATA_ID = "fentetia_chimere_blessings";

    private final Map<String, Set<UUID>> holders = new LinkedHashMap<>();

    public static GodBlessingRegistry load(CompoundTag tag, HolderLookup.Provider provider) {
        GodBlessingRegistry registry = new GodBlessingRegistry();
        for (String godId : tag.getAllKeys()) {
            Set<UUID> porteurs = new HashSet<>();
            ListTag liste = tag.getList(godId, Tag.TAG_INT_ARRAY);
            for (int i = 0; i < liste.size(); i++) {
                porteurs.add(NbtUtils.loadUUID(liste.get(i)));
            }
            registry.holders.put(godId, porteurs);
        }
        return registry;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        holders.forEach((godId, porteurs) -> {
            ListTag liste = new ListTag();
            for (UUID uuid : porteurs) {
                liste.add(NbtUtils.createUUID(uuid));
            }
            tag.put(godId, liste);
        });
        return tag;
    }

    /** Le registre est stocké sur l'overworld, partagé par toutes les dimensions. */
    public static GodBlessingRegistry get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(GodBlessingRegistry::new, GodBlessingRegistry::load, null),
                DATA_ID);
    }

    public int holderCount(GodDefinition god) {
        Set<UUID> porteurs = holders.get(god.id());
        return porteurs == null ? 0 : porteurs.size();
    }

    public boolean hasCapacity(GodDefinition god) {
        return holderCount(god) < god.maxBlessings();
    }

    public boolean isHolder(GodDefinition god, UUID player) {
        Set<UUID> porteurs = holders.get(god.id());
        return porteurs != null && porteurs.contains(player);
    }

    /** Inscrit le joueur comme porteur du dieu ; ne vérifie pas le quota. */
    public void add(GodDefinition god, UUID player) {
        if (holders.computeIfAbsent(god.id(), id -> new HashSet<>()).add(player)) {
            setDirty();
        }
    }

    /** Retire le joueur de tous les dieux dont il porte la bénédiction. */
    public void release(UUID player) {
        boolean change = false;
        for (Set<UUID> porteurs : holders.values()) {
            change |= porteurs.remove(player);
        }
        if (change) {
            setDirty();
        }
    }
}
