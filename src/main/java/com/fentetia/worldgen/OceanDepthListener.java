/*
 * Hooks Deeper Oceans detection into the worldgen listener lifecycle by passing configure and
 * reset through to OceanDepth, ignoring the registries.
 */
package com.fentetia.worldgen;

import net.minecraft.core.RegistryAccess;

/** Detects Deeper Oceans when worldgen is configured. */
final class OceanDepthListener implements WorldgenListener {
    @Override
    public String id() {
        return "deeper_oceans";
    }

    @Override
    public void configure(RegistryAccess access) {
        OceanDepth.configure();
    }

    @Override
    public void reset() {
        OceanDepth.reset();
    }
}
