// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** The loaded mods: here only the one that the start constructed. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final List<ModContainer> conteneurs = new ArrayList<>();

    public static ModList get() {
        return INSTANCE;
    }

    /** Called by the start for each mod it loads. */
    public void addContainer(ModContainer conteneur) {
        conteneurs.add(conteneur);
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return conteneurs.stream().filter(c -> c.getModId().equals(modId)).findFirst();
    }
}
