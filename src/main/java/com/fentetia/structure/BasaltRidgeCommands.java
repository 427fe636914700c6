/*
 * Adds the crete_basalte subcommand by reusing OceanRockCommands' generic locator, with
 * BasaltRidgeField.covers as the test for each column.
 */
package com.fentetia.structure;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;

/** {@code /fentetia crete_basalte} : la crête de basalte la plus proche. */
public final class BasaltRidgeCommands {

    private BasaltRidgeCommands() {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> branch() {
        return OceanRockCommands.branch("crete_basalte", "crête de basalte", (level, seed, x, z, sea) ->
                OceanRockCommands.nearestColumn(level, seed, x, z, sea, BasaltRidgeField::covers));
    }
}
