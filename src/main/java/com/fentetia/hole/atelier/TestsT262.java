package com.fentetia.hole.atelier;

import net.minecraft.server.MinecraftServer;

/**
 * Tests t262 (S12), between t261 and t263. The sources say nothing of what this suite checks, so it
 * holds no check: the workshop only calls it in its place in the sequence.
 */
final class TestsT262 {
    private TestsT262() {}

    static void lancer(final MinecraftServer server) {}
}
