/*
 * Builds the fosse command branch: a square-ring search around the source returns the first column
 * that lies on a trench floor and in an ocean biome.
 */
package com.fentetia.structure;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;

/** {@code /fentetia fosse} : la fosse océanique la plus proche. */
public final class OceanTrenchCommands {

    private OceanTrenchCommands() {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> branch() {
        return OceanRockCommands.branch("fosse", "fosse océanique", (level, seed, x, z, sea) ->
                OceanRockCommands.nearestColumn(level, seed, x, z, sea, (s, cx, cz, ignored) -> {
                    OceanTrenchField.Trace trace = OceanTrenchField.traceAt(s, cx, cz);
                    // Columns outside trench regions give null, and wall columns are rejected, so
                    // only the floor zone counts.
                    return trace != null && trace.zone() == OceanTrenchField.Zone.FLOOR;
                }));
    }
}
