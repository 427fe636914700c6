// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The packs found by the repository's sources; all of them are selected. */
public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private final Map<String, Pack> packs = new LinkedHashMap<>();

    public void addSource(RepositorySource source) {
        sources.add(source);
    }

    /** Asks every source for its packs again. */
    public void reload() {
        packs.clear();
        for (RepositorySource s : sources) {
            s.loadPacks(p -> packs.put(p.getId(), p));
        }
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(packs.keySet());
    }
}
