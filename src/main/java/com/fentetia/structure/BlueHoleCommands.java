/*
 * Builds the trou_bleu command branch: blue-hole sites around the command source are placed at sea
 * level, and the shared search returns the nearest one that lies in an ocean biome.
 */
package com.fentetia.structure;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** {@code /fentetia trou_bleu} : le gouffre bleu le plus proche. */
public final class BlueHoleCommands {

    private BlueHoleCommands() {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> branch() {
        // With no anchor source bound, the site list is empty, so the command reports a failure.
        return OceanRockCommands.branch("trou_bleu", "gouffre bleu", (level, seed, x, z, sea) -> OceanRockCommands.nearestOf(
                BlueHoleAnchors.around(x, z, OceanRockCommands.SEARCH_RANGE)
                        .stream().map(site -> new BlockPos(site.x(), sea, site.z())).toList(), level, x, z));
    }
}
