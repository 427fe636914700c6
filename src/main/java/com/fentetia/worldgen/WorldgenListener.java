package com.fentetia.worldgen;

import net.minecraft.core.RegistryAccess;

/** A worldgen hook that is configured with the registries and later reset. */
public interface WorldgenListener {
    /** Stable diagnostic identifier, ordinarily a mod id. */
    String id();

    /**
     * configure is called with the registries. reset later undoes what it set.
     */
    void configure(RegistryAccess access);

    void reset();
}
