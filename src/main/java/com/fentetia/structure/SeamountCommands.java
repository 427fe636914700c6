/*
 * Builds the mont_sous_marin command branch. It lists the seamounts reaching the search square,
 * using the default pass threshold rather than any configured one, and returns the nearest centre
 * that lies in an ocean biome.
 */
package com.fentetia.structure;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** {@code /fentetia mont_sous_marin} : le mont sous-marin le plus proche. */
public final class SeamountCommands {

    private SeamountCommands() {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> branch() {
        // within keeps mounts whose cone overlaps the square, so a centre may lie slightly beyond
        // the search range.
        return OceanRockCommands.branch("mont_sous_marin", "mont sous-marin", (level, seed, x, z, sea) -> OceanRockCommands.nearestOf(
                SeamountField.within(seed, x - OceanRockCommands.SEARCH_RANGE, z - OceanRockCommands.SEARCH_RANGE,
                                x + OceanRockCommands.SEARCH_RANGE, z + OceanRockCommands.SEARCH_RANGE,
                                SeamountConfiguration.DEFAULT.passThreshold())
                        .stream().map(mount -> new BlockPos(mount.x(), sea, mount.z())).toList(), level, x, z));
    }
}
