/*
 * Registers operator-only test commands under fentetia_hole hole grimpinette and runs them against
 * the overworld. The three positional subcommands share one x y z builder that turns the arguments
 * into a BlockPos and hands it to a handler, while stats and nettoyer take no arguments. Each
 * handler first fetches the overworld through monde. It then calls into PopulationGrimpinette or
 * walks the loaded Grimpinette entities, and reports the outcome as one chat message to the
 * command source.
 */
package com.fentetia.hole.faune.grimpinette;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.ile.IleAbysse;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.block.Blocks;

/**
 * Ergonomie d'atelier : /fentetia_hole hole grimpinette.
 * cage <centre> construit une cage de murs pleins et y pose 4 pensionnaires;
 * apparition <en> en pose une sur une face libre proche;
 * population <centre> peuple une zone;
 * stats liste les pensionnaires et leurs compteurs; nettoyer les retire.
 */
public final class CommandesGrimpinette {
    private CommandesGrimpinette() {}

    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // The permission level 2 check sits once on the hole literal, so every grimpinette
        // subcommand below it inherits it.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole").then(Commands.literal("hole")
            .requires(s -> s.hasPermission(2))
            .then(Commands.literal("grimpinette")
                .then(xyz("cage", CommandesGrimpinette::cage))
                .then(xyz("apparition", CommandesGrimpinette::apparition))
                .then(xyz("population", CommandesGrimpinette::population))
                .then(Commands.literal("stats").executes(CommandesGrimpinette::stats))
                .then(Commands.literal("nettoyer").executes(CommandesGrimpinette::nettoyer)))));
    }

    @FunctionalInterface
    private interface Action { int run(CommandContext<CommandSourceStack> c, BlockPos o); }

    /**
     * Chains three unbounded integer arguments after the literal, and the handler only runs when
     * all three are given. For example, cage 10 64 -3 reaches cage with BlockPos(10, 64, -3).
     */
    private static LiteralArgumentBuilder<CommandSourceStack> xyz(String nom, Action a) {
        return Commands.literal(nom).then(Commands.argument("x", IntegerArgumentType.integer())
            .then(Commands.argument("y", IntegerArgumentType.integer())
                .then(Commands.argument("z", IntegerArgumentType.integer())
                    .executes(c -> a.run(c, new BlockPos(
                        IntegerArgumentType.getInteger(c, "x"),
                        IntegerArgumentType.getInteger(c, "y"),
                        IntegerArgumentType.getInteger(c, "z")))))));
    }

    private static void dire(CommandContext<CommandSourceStack> c, String t) {
        // Passing false keeps the message to the sender instead of echoing it to other operators.
        c.getSource().sendSuccess(() -> Component.literal(t), false);
    }

    private static ServerLevel monde(CommandContext<CommandSourceStack> c) {
        // Always the overworld, whatever dimension the source is in. resetEmptyTime restarts the
        // counter the server uses to pause entity ticking in a level without players.
        ServerLevel l = c.getSource().getServer().overworld();
        l.resetEmptyTime();
        return l;
    }

    private static int cage(CommandContext<CommandSourceStack> c, BlockPos o) {
        ServerLevel l = monde(c);
        // Fills a 9 by 9 by 7 box around o. The y values -1 and 5 give floor and ceiling, and an x
        // or z of -4 or 4 gives the walls. Everything else becomes air except the central pillar
        // and one step block. Flag 2 sends the change to clients without neighbour updates.
        for (int x = -4; x <= 4; x++) for (int y = -1; y <= 5; y++) for (int z = -4; z <= 4; z++) {
            boolean bord = Math.abs(x) == 4 || Math.abs(z) == 4 || y == -1 || y == 5;
            boolean pilier = x == 0 && z == 0;                   // pilier central
            boolean marche = x == 2 && z == -2 && y == 0;        // plateforme : appui stable
            l.setBlock(o.offset(x, y, z), bord || pilier || marche
                ? Blocks.STONE.defaultBlockState()
                : Blocks.AIR.defaultBlockState(), 2);
        }
        // une grimpinette au sol, au mur, au plafond et contre le pilier
        Grimpinette sol = PopulationGrimpinette.poser(l, o.offset(-3, 0, -3), Direction.DOWN, MobSpawnType.COMMAND);
        // Each target is an air cell touching a stone face: the floor below (-3,0,-3), the wall at
        // x=4 east of (3,2,3), the ceiling at y=5 above (-2,4,2) and the pillar west of (1,1,0). n
        // counts successful placements. The reply says echec only when all four fail, and the
        // command returns 1 either way.
        int n = sol != null ? 1 : 0;
        n += PopulationGrimpinette.poser(l, o.offset(3, 2, 3), Direction.EAST, MobSpawnType.COMMAND) != null ? 1 : 0;
        n += PopulationGrimpinette.poser(l, o.offset(-2, 4, 2), Direction.UP, MobSpawnType.COMMAND) != null ? 1 : 0;
        n += PopulationGrimpinette.poser(l, o.offset(1, 1, 0), Direction.WEST, MobSpawnType.COMMAND) != null ? 1 : 0;
        dire(c, "cage en " + o.toShortString() + (n > 0 ? ", " + n + " grimpinettes" : ", echec"));
        return 1;
    }

    private static int apparition(CommandContext<CommandSourceStack> c, BlockPos p) {
        ServerLevel l = monde(c);
        // One-slot array used as an out-parameter. chercher fills cel[0] with the cell to use and
        // returns the face direction, or null when none is found.
        BlockPos[] cel = new BlockPos[1];
        Direction d = PopulationGrimpinette.chercher(l, p, true, l.random, cel);
        // Only this case returns 0. A failed poser still returns 1, with the message echec.
        if (d == null) { dire(c, "aucune face libre pres de " + p.toShortString()); return 0; }
        Grimpinette g = PopulationGrimpinette.poser(l, cel[0], d, MobSpawnType.COMMAND);
        dire(c, g == null ? "echec"
            : "grimpinette en " + cel[0].toShortString() + " appui " + d + " robe " + g.robe());
        return 1;
    }

    private static int population(CommandContext<CommandSourceStack> c, BlockPos p) {
        ServerLevel l = monde(c);
        IleAbysse ile = IleAbysse.actuelle();
        // trou si la colonne a un st sous 1.45, ile sinon
        boolean trou = ile != null && ile.colonne(p.getX(), p.getZ()).st() < 1.45;
        int n = PopulationGrimpinette.peupler(l, p, trou, 5);
        dire(c, "population " + (trou ? "trou" : "ile") + " : " + n + " posee(s)");
        // The number of animals placed becomes the command result.
        return n;
    }

    private static int stats(CommandContext<CommandSourceStack> c) {
        ServerLevel l = monde(c);
        List<? extends Grimpinette> gs = l.getEntities(Grimpinettes.TYPE.get(), g -> true);
        // Indexed by get3DDataValue, which orders directions down, up, north, south, west, east,
        // the same order as the summary line.
        int[] faces = new int[6];
        StringBuilder sb = new StringBuilder("grimpinettes : " + gs.size());
        for (Grimpinette g : gs) {
            faces[g.appui().get3DDataValue()]++;
            // Locale.ROOT keeps a dot as decimal separator whatever the server locale, giving for
            // example 12.50,64.00,-3.25.
            sb.append(String.format(Locale.ROOT,
                "\n #%d %.2f,%.2f,%.2f appui %s cap %s pas %d rentrants %d sortants %d chutes %d robe %d anim %d%s",
                g.getId(), g.getX(), g.getY(), g.getZ(), g.appui(), g.cap(),
                g.nPas, g.nRentrants, g.nSortants, g.nChutes, g.robe(), g.anim(),
                g.accrochee() ? "" : " (decrochee)"));
        }
        sb.append("\n faces bas/haut/N/S/O/E : ").append(faces[0]).append('/').append(faces[1])
            .append('/').append(faces[2]).append('/').append(faces[3])
            .append('/').append(faces[4]).append('/').append(faces[5]);
        dire(c, sb.toString());
        return gs.size();
    }

    private static int nettoyer(CommandContext<CommandSourceStack> c) {
        ServerLevel l = monde(c);
        List<? extends Grimpinette> gs = l.getEntities(Grimpinettes.TYPE.get(), g -> true);
        // Only entities the overworld currently holds are found and discarded. The reported count
        // is the size of the list taken before discarding.
        gs.forEach(g -> g.discard());
        dire(c, gs.size() + " retiree(s)");
        return gs.size();
    }
}
