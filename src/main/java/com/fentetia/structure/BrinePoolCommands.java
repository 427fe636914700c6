package com.fentetia.structure;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

/** {@code /fentetia saumure} : le lac de saumure le plus proche. */
public final class BrinePoolCommands {

    /** Le seuil de tirage des lacs, celui que les forêts de sargasses évitent. */
    private static final float POOL_THRESHOLD = 0.78F;

    private BrinePoolCommands() {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> branch() {
        return OceanRockCommands.branch("saumure", "lac de saumure", (level, seed, x, z, sea) -> OceanRockCommands.nearestOf(
                BrinePoolField.within(seed, x - OceanRockCommands.SEARCH_RANGE, z - OceanRockCommands.SEARCH_RANGE,
                                x + OceanRockCommands.SEARCH_RANGE, z + OceanRockCommands.SEARCH_RANGE, POOL_THRESHOLD)
                        .stream().map(pool -> new BlockPos(pool.x(), sea, pool.z())).toList(), level, x, z));
    }
}
