package com.fentetia.structure;

import com.fentetia.worldgen.IslandWorldType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /fentetia rocher} : le piton rocheux le plus proche. Porte aussi la recherche et le
 * rapport partagés par les autres branches des structures marines : chacune trouve l'exemplaire
 * le plus proche de la source, le nomme, et y amène le joueur.
 */
public final class OceanRockCommands {

    /** Portée des recherches, en blocs autour de la source. */
    static final int SEARCH_RANGE = 2048;
    /** Pas d'échantillonnage des structures en lignes (crêtes, fosses). */
    private static final int LINE_STEP = 8;

    /** Trouve l'exemplaire le plus proche d'un point, pour la graine et le niveau de la mer. */
    @FunctionalInterface
    interface Finder {
        Optional<BlockPos> nearest(ServerLevel level, long seed, int x, int z, int sea);
    }

    /** Vrai si la structure en ligne occupe la colonne. */
    @FunctionalInterface
    interface ColumnTest {
        boolean test(long seed, int x, int z, int sea);
    }

    private OceanRockCommands() {
    }

    public static ArgumentBuilder<CommandSourceStack, ?> branch() {
        return branch("rocher", "piton rocheux", (level, seed, x, z, sea) -> nearestOf(
                OceanRockPeakFeature.within(seed, x - SEARCH_RANGE, z - SEARCH_RANGE, x + SEARCH_RANGE, z + SEARCH_RANGE)
                        .stream().map(peak -> new BlockPos(peak.x(), sea, peak.z())).toList(), level, x, z));
    }

    static ArgumentBuilder<CommandSourceStack, ?> branch(String literal, String label, Finder finder) {
        return Commands.literal(literal).executes(ctx -> locate(ctx, label, finder));
    }

    /** Le point de la liste le plus proche de (x, z), en pleine mer. */
    static Optional<BlockPos> nearestOf(List<BlockPos> points, ServerLevel level, int x, int z) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos point : points) {
            double distance = Math.hypot(point.getX() - x, point.getZ() - z);
            if (distance < bestDistance && OceanRockPeakFeature.isOceanColumn(level.getBiome(point))) {
                bestDistance = distance;
                best = point;
            }
        }
        return Optional.ofNullable(best);
    }

    /** Première colonne occupée en pleine mer, par anneaux carrés croissants autour de (x, z). */
    static Optional<BlockPos> nearestColumn(ServerLevel level, long seed, int x, int z, int sea, ColumnTest test) {
        for (int ring = 0; ring <= SEARCH_RANGE; ring += LINE_STEP) {
            for (int d = -ring; d <= ring; d += LINE_STEP) {
                int[][] candidates = {{x + d, z - ring}, {x + d, z + ring}, {x - ring, z + d}, {x + ring, z + d}};
                for (int[] c : candidates) {
                    if (test.test(seed, c[0], c[1], sea)
                            && OceanRockPeakFeature.isOceanColumn(level.getBiome(new BlockPos(c[0], sea, c[1])))) {
                        return Optional.of(new BlockPos(c[0], sea, c[1]));
                    }
                }
            }
        }
        return Optional.empty();
    }

    private static int locate(CommandContext<CommandSourceStack> ctx, String label, Finder finder) {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.getLevel();
        // Ces structures n'existent que dans l'archipel.
        if (!IslandWorldType.isIslandWorld(level)) {
            source.sendFailure(Component.literal("Ce monde n'est pas un archipel Fentetia."));
            return 0;
        }
        Vec3 origin = source.getPosition();
        int x = Mth.floor(origin.x);
        int z = Mth.floor(origin.z);
        int sea = level.getSeaLevel();
        Optional<BlockPos> found = finder.nearest(level, level.getSeed(), x, z, sea);
        if (found.isEmpty()) {
            source.sendFailure(Component.literal("Aucun " + label + " à moins de " + SEARCH_RANGE + " blocs."));
            return 0;
        }
        BlockPos pos = found.get();
        int distance = (int) Math.round(Math.hypot(pos.getX() - x, pos.getZ() - z));
        if (source.getEntity() instanceof ServerPlayer player) {
            // The player is set down just above the sea, over the structure.
            player.teleportTo(level, pos.getX() + 0.5, sea + 1, pos.getZ() + 0.5, player.getYRot(), player.getXRot());
        }
        source.sendSuccess(() -> Component.literal(label + " le plus proche en (" + pos.getX() + ", " + pos.getZ()
                + "), à " + distance + " blocs."), false);
        return 1;
    }
}
