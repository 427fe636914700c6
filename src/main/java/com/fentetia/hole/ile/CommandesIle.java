/*
 * Registers the operator subcommands under fentetia_hole hole and implements them: locating the
 * island, teleports, ray samples, column dumps, a walk along the spirals, block audits and two
 * image exports. Long measurements are split into steps held in a static queue that tic drains on
 * the server thread, within about 25 ms per tick. A step that returns false stays at the head of
 * the queue and is retried on the next tick, while pret asks the server to load the chunk that
 * step needs. Steps run in the order they were added, so a summary step added last sees the counts
 * of every step queued before it. The images are written on daemon threads, and their results come
 * back to the server thread through server.execute.
 */
package com.fentetia.hole.ile;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.RacineCommande;

import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /fentetia_hole hole ...} — commandes d'inspection du Trou. Niveau 2 (GAMEMASTER).
 *
 * Les mesures longues passent par une file d'etapes executee a chaque tic, qui attend le
 * chargement des troncons a lire.
 */
public final class CommandesIle {

    /** Etapes reportees ; chaque etape retourne vrai une fois son travail fini. */
    private static final java.util.Deque<java.util.function.BooleanSupplier> TACHES =
            new java.util.ArrayDeque<>();
    /**
     * Tickets are keyed by chunk position and compared by its packed long value. The last argument
     * is the ticket lifetime in ticks, so a requested chunk stays loaded for a while after the
     * request.
     */
    private static final net.minecraft.server.level.TicketType<net.minecraft.world.level.ChunkPos> TICKET =
            net.minecraft.server.level.TicketType.create("fentetia_hole",
                    java.util.Comparator.comparingLong(net.minecraft.world.level.ChunkPos::toLong), 600);
    /** Une etape qui reste bloquee depuis ce nombre de tics est abandonnee. */
    private static final int PATIENCE = 2_400;
    /**
     * Counts the consecutive ticks on which the head step returned false. It goes back to zero
     * when a step finishes, when a step is dropped, and on every pret call that finds its chunk
     * loaded.
     */
    private static int attente;
    /**
     * Last chunk that pret requested but found unloaded. It is kept only for the warning logged
     * when a step is dropped.
     */
    private static net.minecraft.world.level.ChunkPos dernier;

    /**
     * Holds static members only and is never instantiated.
     */
    private CommandesIle() {
    }

    /**
     * Must be called once per server tick, on the server thread, because the queue and counters
     * are not synchronized.
     */
    public static void tic(net.minecraft.server.MinecraftServer serveur) {
        if (!TACHES.isEmpty()) {
            // Resets the overworld's empty-time counter while work is pending, so queued steps
            // keep finding a level that is still being ticked.
            serveur.overworld().resetEmptyTime();
        }
        // The budget is 25,000,000 ns, which is 25 ms of the 50 ms a tick lasts at 20 ticks per
        // second.
        long fin = System.nanoTime() + 25_000_000L;
        while (!TACHES.isEmpty() && System.nanoTime() < fin) {
            // A finished step is removed, and the loop moves straight on to the next one within
            // the same budget.
            if (TACHES.peek().getAsBoolean()) {
                TACHES.poll();
                attente = 0;
                continue;
            }
            // A step still blocked after 2,400 ticks, about two minutes at 20 ticks per second, is
            // dropped so the queue cannot stall forever. Summary steps queued after it still run,
            // but with smaller counts.
            if (++attente > PATIENCE) {
                com.fentetia.hole.HoleMod.LOGGER.warn("[Hole] etape abandonnee (troncon {} jamais pret)", dernier);
                TACHES.poll();
                attente = 0;
            }
            // A blocked head step ends this tick's work, so later steps never run ahead of it and
            // the queue order holds.
            return;
        }
    }

    /**
     * Wraps a Runnable as a step that finishes on its first run. Callers use it for summaries that
     * must come after the steps they queued earlier.
     */
    static void tache(Runnable r) {
        TACHES.add(() -> { r.run(); return true; });
    }

    /** Etape qui ne s'execute qu'une fois le chunk de ce point charge. */
    static void tacheEn(net.minecraft.server.level.ServerLevel monde, int x, int z,
                        Runnable r) {
        // The block coordinates become chunk coordinates through an arithmetic shift, which rounds
        // down. For example, x = -1 gives chunk -1 and x = 31 gives chunk 1. The Runnable runs
        // exactly once, on the first tick its chunk is loaded.
        TACHES.add(() -> {
            if (!pret(monde, x >> 4, z >> 4)) {
                return false;
            }
            r.run();
            return true;
        });
    }

    /**
     * Takes chunk coordinates. getChunkNow only returns an already loaded chunk and never loads
     * one itself. On a miss, pret records the chunk, adds a load ticket and returns false, so the
     * caller can give up for this tick and try again later.
     */
    static boolean pret(net.minecraft.server.level.ServerLevel monde, int tx, int tz) {
        if (monde.getChunkSource().getChunkNow(tx, tz) != null) {
            attente = 0;
            return true;
        }
        net.minecraft.world.level.ChunkPos p = new net.minecraft.world.level.ChunkPos(tx, tz);
        dernier = p;
        // The ticket is added again on each miss, which renews the request until the chunk
        // arrives. The level argument 2 is the distance the ticket spreads around the chunk.
        monde.getChunkSource().addRegionTicket(TICKET, p, 2, p);
        return false;
    }

    /**
     * The permission check sits on the hole node, so every subcommand below it needs level 2. A
     * plain tp goes to bord. sample without an angle passes -1, which means eight angles. apercu
     * without a seed passes null, which means the island seed. The bois radius is limited to 0 to
     * 12 chunks.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> dispatcher) {
        RacineCommande.enregistrer(dispatcher, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("locate").executes(CommandesIle::localiser))
                        .then(Commands.literal("tp")
                                .executes(ctx -> teleporter(ctx, "bord"))
                                .then(Commands.literal("bord").executes(ctx -> teleporter(ctx, "bord")))
                                .then(Commands.literal("plage").executes(ctx -> teleporter(ctx, "plage")))
                                .then(Commands.literal("montagnes").executes(ctx -> teleporter(ctx, "montagnes")))
                                .then(Commands.literal("spirale").executes(ctx -> teleporter(ctx, "spirale")))
                                .then(Commands.literal("nuage").executes(ctx -> teleporter(ctx, "nuage")))
                                .then(Commands.literal("finspirale").executes(ctx -> teleporter(ctx, "finspirale")))
                                .then(Commands.literal("fond").executes(ctx -> teleporter(ctx, "fond"))))
                        .then(Commands.literal("sample")
                                .executes(ctx -> echantillon(ctx, -1))
                                .then(Commands.argument("angle",
                                        com.mojang.brigadier.arguments.IntegerArgumentType.integer(0, 359))
                                        .executes(ctx -> echantillon(ctx,
                                                com.mojang.brigadier.arguments.IntegerArgumentType
                                                        .getInteger(ctx, "angle")))))
                        .then(Commands.literal("colonne")
                                .then(Commands.argument("x",
                                        com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                                        .then(Commands.argument("z",
                                                com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                                                .executes(ctx -> colonne(ctx,
                                                        com.mojang.brigadier.arguments.IntegerArgumentType
                                                                .getInteger(ctx, "x"),
                                                        com.mojang.brigadier.arguments.IntegerArgumentType
                                                                .getInteger(ctx, "z"))))))
                        .then(Commands.literal("spirale").executes(CommandesIle::verifierSpirale))
                        .then(Commands.literal("apercu")
                                .executes(ctx -> apercu(ctx, null))
                                .then(Commands.argument("graine",
                                        com.mojang.brigadier.arguments.LongArgumentType.longArg())
                                        .executes(ctx -> apercu(ctx,
                                                com.mojang.brigadier.arguments.LongArgumentType
                                                        .getLong(ctx, "graine")))))
                        .then(Commands.literal("audit").executes(CommandesIle::audit))
                        .then(Commands.literal("bois")
                                .then(Commands.argument("x",
                                        com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                                        .then(Commands.argument("z",
                                                com.mojang.brigadier.arguments.IntegerArgumentType.integer())
                                                .then(Commands.argument("rayon",
                                                        com.mojang.brigadier.arguments.IntegerArgumentType
                                                                .integer(0, 12))
                                                        .executes(ctx -> auditBois(ctx,
                                                                com.mojang.brigadier.arguments
                                                                        .IntegerArgumentType.getInteger(ctx, "x"),
                                                                com.mojang.brigadier.arguments
                                                                        .IntegerArgumentType.getInteger(ctx, "z"),
                                                                com.mojang.brigadier.arguments
                                                                        .IntegerArgumentType.getInteger(ctx,
                                                                        "rayon")))))))
                        .then(Commands.literal("surface").executes(ctx -> {
                            // The same audit is started by surface and by debugmap surface, but
                            // only this branch sends the progress message.
                            IleAbysse ile = ile(ctx);
                            if (ile == null) {
                                return 0;
                            }
                            AuditSurface.lancer(ile, ctx.getSource(), ctx.getSource().getServer().overworld());
                            ctx.getSource().sendSuccess(() -> Component.literal("[Hole] audit de surface en cours..."), false);
                            return 1;
                        }))
                        .then(Commands.literal("debugmap").executes(CommandesIle::carte)
                                .then(Commands.literal("surface").executes(ctx -> {
                                    IleAbysse ile = ile(ctx);
                                    if (ile == null) {
                                        return 0;
                                    }
                                    AuditSurface.lancer(ile, ctx.getSource(),
                                            ctx.getSource().getServer().overworld());
                                    return 1;
                                })))
                        .then(Commands.literal("debugsection").executes(CommandesIle::coupe))));
    }

    /**
     * graine is boxed so that null can mean no seed was given, in which case the island's own seed
     * is used.
     */
    private static int apercu(CommandContext<CommandSourceStack> ctx, Long graine) {
        IleAbysse ile = ile(ctx);
        if (ile == null) {
            return 0;
        }
        long g = graine == null ? ile.graine : graine;
        ApercuSpirale.lancer(ile, g, ctx.getSource());
        ctx.getSource().sendSuccess(() -> Component.literal(
                "[Hole] apercu des spirales en cours (graine " + g + ")..."), false);
        return 1;
    }

    /**
     * Sends the "absent" message and returns null when there is no current island. Every caller
     * then returns 0, which reports the command as failed.
     */
    private static IleAbysse ile(CommandContext<CommandSourceStack> ctx) {
        IleAbysse ile = IleAbysse.actuelle();
        if (ile == null) {
            ctx.getSource().sendFailure(Component.translatable("commands.fentetia_hole.hole.absente"));
        }
        return ile;
    }

    /**
     * The distance from the world origin is computed in double, so squaring large coordinates
     * cannot overflow an int. For example, cx = 3000 and cz = 4000 give 5000. The result is then
     * truncated to an int.
     */
    private static int localiser(CommandContext<CommandSourceStack> ctx) {
        IleAbysse ile = ile(ctx);
        if (ile == null) {
            return 0;
        }
        DonneesTrou donnees = DonneesTrou.de(ctx.getSource().getServer().overworld());
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.fentetia_hole.hole.locate",
                ile.cx, ile.cz, (int) Math.sqrt((double) ile.cx * ile.cx + (double) ile.cz * ile.cz),
                String.valueOf(donnees.marqueur())), false);
        return 1;
    }

    /** Premier point defini de la spirale 0, un bloc au-dessus du chemin ; a defaut, le centre. */
    public static BlockPos departSpirale(IleAbysse ile) {
        // Tries t from 0.0005 up to just under 0.05, in steps of 0.0005. The first point spiral 0
        // defines is used, with x and z floored and the height truncated, plus one. If no point is
        // defined in that range, it falls back to the centre at y = 69.
        for (double t = 0.0005; t < 0.05; t += 0.0005) {
            double[] p = ile.trou.spirale.point(0, t, -1.0);
            if (p != null) {
                return new BlockPos(Mth.floor(p[0]), (int) p[1] + 1, Mth.floor(p[2]));
            }
        }
        return new BlockPos(ile.cx, 69, ile.cz);
    }

    /** Pour les points du bord, le tp lit la hauteur reelle avant de poser le joueur. */
    private static int teleporter(CommandContext<CommandSourceStack> ctx, String ou)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Returns 0 right after the failure message from ile when there is no island.
        IleAbysse ile = ile(ctx);
        if (ile == null) {
            return 0;
        }
        // Throws a CommandSyntaxException when the source is not a player, so the console cannot
        // use tp.
        ServerPlayer joueur = ctx.getSource().getPlayerOrException();
        ServerLevel monde = ctx.getSource().getServer().overworld();
        int x;
        int z = ile.cz;
        double y;
        // An unknown name falls through to bord. The three edge points lie due east of the centre,
        // at x offsets of 378, 868 and 1358, on the centre's z.
        switch (ou) {
            case "bord":
            default:
                x = ile.cx + 378;
                // The chunk is generated and loaded to FULL status synchronously before the
                // heightmap is read. Otherwise the height would come from a chunk that is not
                // ready, and the player could be placed at the wrong height.
                monde.getChunk(x >> 4, z >> 4, ChunkStatus.FULL, true);
                // MOTION_BLOCKING gives the y just above the highest blocking or fluid block, and
                // the extra +1 places the player one more block higher.
                y = monde.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
                break;
            case "plage":
                x = ile.cx + 1358;
                monde.getChunk(x >> 4, z >> 4, ChunkStatus.FULL, true);
                y = monde.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
                break;
            case "montagnes":
                x = ile.cx + 868;
                monde.getChunk(x >> 4, z >> 4, ChunkStatus.FULL, true);
                y = monde.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z) + 1;
                break;
            case "spirale": {
                // Le depart est le premier point defini de la spirale.
                BlockPos p = departSpirale(ile);
                x = p.getX();
                z = p.getZ();
                y = p.getY();
                break;
            }
            case "nuage":
                x = ile.cx;
                y = 69.0;
                break;
            // When finSpirale returns null, the player goes to the centre at y = -36 instead.
            case "finspirale": {
                Vec3 p = com.fentetia.hole.strate.PassageStrate.finSpirale(ile);
                x = p == null ? ile.cx : Mth.floor(p.x);
                z = p == null ? ile.cz : Mth.floor(p.z);
                y = p == null ? -36.0 : p.y;
                break;
            }
            case "fond":
                x = ile.cx + 2;
                y = -32.0;
                break;
        }
        // Loads the destination chunk, which may already be loaded, before teleporting. The player
        // faces yaw 90 and pitch 10.
        monde.getChunk(x >> 4, z >> 4, ChunkStatus.FULL, true);
        joueur.teleportTo(monde, x + 0.5, y, z + 0.5, 90.0f, 10.0f);
        // Copies the values into effectively final locals so the message lambda can capture them.
        int fx = x, fz = z;
        double fy = y;
        ctx.getSource().sendSuccess(() -> Component.translatable("commands.fentetia_hole.hole.tp",
                fx, (int) fy, fz), false);
        return 1;
    }

    /** Fond reel d'une colonne : eau, troncs, feuillages et vegetation exclus. */
    private static int solReel(ServerLevel monde, int x, int z) {
        // Starts one block below the OCEAN_FLOOR height, which is the topmost block that is
        // neither air nor fluid.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x,
                monde.getHeight(Heightmap.Types.OCEAN_FLOOR, x, z) - 1, z);
        // Walks down past air, logs, leaves, replaceable plants, vines, bamboo, cocoa and any
        // block holding fluid. It stops at the first other block. For example, leaves at 80, a log
        // at 79 and dirt at 75 give 75. If no such block exists, it stops at the world's minimum
        // build height.
        while (m.getY() > monde.getMinBuildHeight()) {
            BlockState b = monde.getBlockState(m);
            if (!(b.isAir() || b.is(BlockTags.LOGS) || b.is(BlockTags.LEAVES) || b.canBeReplaced()
                    || b.is(Blocks.VINE) || b.is(Blocks.BAMBOO) || b.is(Blocks.COCOA)
                    || !b.getFluidState().isEmpty())) {
                break;
            }
            m.move(0, -1, 0);
        }
        return m.getY();
    }

    /**
     * Mesure le long de rayons (huit angles ou un seul) les ecarts au modele, les vides sous le
     * sol reel et le sable flottant. {@code /fentetia_hole hole sample [angle]}.
     */
    private static int echantillon(CommandContext<CommandSourceStack> ctx, int angleSeul) {
        IleAbysse ile = ile(ctx);
        if (ile == null) {
            return 0;
        }
        CommandSourceStack source = ctx.getSource();
        ServerLevel monde = source.getServer().overworld();
        // Eight angles, 45 degrees apart, unless one angle from 0 to 359 is given.
        int[] angles = angleSeul >= 0 ? new int[]{angleSeul} : new int[]{0, 45, 90, 135, 180, 225, 270, 315};
        int[] total = new int[4];
        for (int angle : angles) {
            int[] compte = new int[5];  // points, ecarts > 4, vides zone forcee, sable flottant, vides vanilla
            StringBuilder pire = new StringBuilder();
            // The radius factor runs from 0.85 to 2.45 by 0.1, times 1400 blocks, so from 1190 to
            // about 3430 blocks from the centre. Because of floating-point accumulation, the last
            // value may fall just past 2.45 and be skipped.
            for (double f = 0.85; f <= 2.45; f += 0.1) {
                double rad = Math.toRadians(angle);
                // At angle 90, the cosine is almost zero, so x rounds to cx and only z moves, by f
                // times 1400.
                int x = ile.cx + (int) Math.round(Math.cos(rad) * f * 1400.0);
                int z = ile.cz + (int) Math.round(Math.sin(rad) * f * 1400.0);
                // Each point is its own step that waits for its chunk. compte and pire are shared
                // by all the steps of one angle.
                tacheEn(monde, x, z, () -> {
                    IleAbysse.Colonne c = ile.colonne(x, z);
                    int sol = solReel(monde, x, z);
                    // Vides (air ou fluide) sous le sol reel, sur 40 blocs au plus.
                    int vides = 0;
                    BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                    // Stops 40 blocks below sol, or at y = -58, whichever is higher.
                    for (int y = sol - 1; y >= Math.max(sol - 40, -58); y--) {
                        BlockState b = monde.getBlockState(m.set(x, y, z));
                        if (b.isAir() || !b.getFluidState().isEmpty()) {
                            vides++;
                        }
                    }
                    // Sable ou gravier pose directement sur de l'air.
                    BlockState dessus = monde.getBlockState(m.set(x, sol, z));
                    boolean flottant = (dessus.is(BlockTags.SAND) || dessus.is(Blocks.GRAVEL))
                            && monde.getBlockState(m.set(x, sol - 1, z)).isAir();
                    compte[0]++;
                    // Ecart au modele, compte seulement pour s < 1.85.
                    if (c.s() < 1.85 && Math.abs(sol - Math.round(c.hauteur())) > 4) {
                        compte[1]++;
                    }
                    // Gaps are split by s: below 2.0 they count for the forced zone, and at 2.0 or
                    // more they count as vanilla terrain.
                    if (c.s() < 2.0) {
                        compte[2] += vides;
                    } else {
                        compte[4] += vides;
                    }
                    if (flottant) {
                        compte[3]++;
                    }
                    if (vides > 0 && c.s() < 2.0) {
                        pire.append(String.format(" [s=%.2f sol=%d vides=%d]", c.s(), sol, vides));
                    }
                });
            }
            // Queued after all this angle's point steps, so it prints their combined counts.
            // compte[0] shows how many points were actually measured when some steps were dropped.
            tache(() -> {
                total[0] += compte[1];
                total[1] += compte[2];
                total[2] += compte[3];
                String l = String.format("[Hole] angle %3d : %d points, ecarts modele>4 : %d, vides sous surface (zone forcee) : %d, sable flottant : %d, vides au-dela (vanilla) : %d%s",
                        angle, compte[0], compte[1], compte[2], compte[3], compte[4], pire);
                source.sendSuccess(() -> Component.literal(l), false);
                com.fentetia.hole.HoleMod.LOGGER.info(l);
            });
        }
        // Queued last, after every angle summary, which have added their counts into total.
        tache(() -> {
            String l = String.format("[Hole] sample termine : ecarts %d, vides %d, sable flottant %d",
                    total[0], total[1], total[2]);
            source.sendSuccess(() -> Component.literal(l), false);
            com.fentetia.hole.HoleMod.LOGGER.info(l);
        });
        // The queue size also counts steps that other commands still have pending.
        source.sendSuccess(() -> Component.literal(
                "[Hole] sample en cours (" + TACHES.size() + " etapes)..."), false);
        return 1;
    }

    /** Decrit les blocs d'une colonne de y=200 a y=-64, puis le modele en ce point. */
    private static int colonne(CommandContext<CommandSourceStack> ctx, int x, int z) {
        // Loads the chunk synchronously. This command does not need an island to dump blocks, and
        // adds the model values only when one exists.
        ServerLevel monde = ctx.getSource().getServer().overworld();
        monde.getChunk(x >> 4, z >> 4, ChunkStatus.FULL, true);
        StringBuilder sb = new StringBuilder("[Hole] colonne " + x + " " + z + " :");
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        String courant = null;
        int debut = 0;
        // Builds a run-length list from y = 200 down to y = -64. A run is written once the block
        // name changes.
        for (int y = 200; y >= -64; y--) {
            String nom = BuiltInRegistries.BLOCK.getKey(monde.getBlockState(m.set(x, y, z)).getBlock()).getPath();
            if (!nom.equals(courant)) {
                if (courant != null) {
                    // Each run is written from its top y down to the y just above the current
                    // block. For example, air from 200 down to 71 followed by grass at 70 gives
                    // "200..71 air".
                    sb.append(' ').append(debut).append("..").append(y + 1).append(' ').append(courant);
                }
                courant = nom;
                debut = y;
            }
        }
        // Closes the last run, which always reaches the bottom of the scan at -64.
        sb.append(' ').append(debut).append("..-64 ").append(courant);
        IleAbysse ile = IleAbysse.actuelle();
        if (ile != null) {
            IleAbysse.Colonne c = ile.colonne(x, z);
            sb.append(String.format(" | modele s=%.2f st=%.2f h=%.1f",
                    c.s(), c.st(), c.hauteur()));
        }
        String l = sb.toString();
        ctx.getSource().sendSuccess(() -> Component.literal(l), false);
        com.fentetia.hole.HoleMod.LOGGER.info(l);
        return 1;
    }

    /** Suit chaque spirale pas a pas et verifie le chemin dans le monde. {@code /fentetia_hole hole spirale}. */
    private static int verifierSpirale(CommandContext<CommandSourceStack> ctx) {
        IleAbysse ile = ile(ctx);
        if (ile == null) {
            return 0;
        }
        CommandSourceStack source = ctx.getSource();
        ServerLevel monde = source.getServer().overworld();
        // One-element arrays hold the state shared across calls to the step: the spiral index, the
        // parameter t[0], and t[1], which is the last value returned in p[3], or -1 when there is
        // none yet.
        int[] spi = {0};
        double[] t = {0.0005, -1.0};
        // pas, praticables, sans chemin (modele), bloques, marches > 1, marche max, lave proche, raccord
        int[] bilan = new int[8];
        int[] prec = {Integer.MIN_VALUE};
        StringBuilder rates = new StringBuilder();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // A single step walks both spirals. It returns false until it is done, so it stays at the
        // head of the queue across ticks.
        TACHES.add(() -> {
            // Handles at most 64 path points per call, and stops 1/180 short of the value toursS0
            // returns.
            for (int n = 0; n < 64 && t[0] < ile.trou.spirale.toursS0(spi[0]) - 1.0 / 180.0; n++) {
                double[] p = ile.trou.spirale.point(spi[0], t[0], t[1]);
                // If the previous p[3] hint gives no point, it tries again with -1 before counting
                // the point as missing.
                if (p == null && t[1] >= 0) {
                    p = ile.trou.spirale.point(spi[0], t[0], -1.0);
                }
                // The step is 0.5 divided by 2π times r, where r is the last p[3] value, or 280
                // when there is none, and at least 60. For example, r = 280 gives about 0.000284,
                // and any r below 60 gives about 0.00133.
                double pas = 0.5 / (6.2831854820251465 * Math.max(60.0, t[1] < 0 ? 280.0 : t[1]));
                if (p == null) {
                    bilan[2]++;
                    if (rates.length() < 600) {
                        rates.append(String.format(" [modele t=%.4f]", t[0]));
                    }
                    t[0] += pas;
                    continue;
                }
                int x = Mth.floor(p[0]);
                int z = Mth.floor(p[2]);
                // Returns before anything is counted or t is advanced, so the same point is
                // measured again once its chunk has loaded.
                if (!pret(monde, x >> 4, z >> 4)) {
                    return false;
                }
                t[1] = p[3];
                int py = (int) p[1];
                int sol = Integer.MIN_VALUE;
                // Looks from two blocks above the path height down to two below it. The first y
                // that is not free, with two free blocks above it, becomes the ground.
                for (int y = py + 2; y >= py - 2 && sol == Integer.MIN_VALUE; y--) {
                    if (!libre(monde, m.set(x, y, z)) && libre(monde, m.set(x, y + 1, z))
                            && libre(monde, m.set(x, y + 2, z))) {
                        sol = y;
                    }
                }
                bilan[0]++;
                if (sol == Integer.MIN_VALUE) {
                    bilan[3]++;
                    if (rates.length() < 600) {
                        rates.append(String.format(" [bloque %d %d %d]", x, py, z));
                    }
                } else {
                    bilan[1]++;
                    // The height difference is measured against the previous walkable point.
                    // Points with no ground leave prec unchanged, so the comparison skips over
                    // them.
                    if (prec[0] != Integer.MIN_VALUE) {
                        int d = Math.abs(sol - prec[0]);
                        bilan[5] = Math.max(bilan[5], d);
                        if (d > 1) {
                            bilan[4]++;
                            if (rates.length() < 600) {
                                rates.append(String.format(" [marche %d a %d %d %d]",
                                        d, x, sol, z));
                            }
                        }
                    } else {
                        // Premier pas praticable : ecart entre le chemin et le sol du bord, sept
                        // blocs plus loin vers l'exterieur.
                        double a = Math.atan2(p[2] - ile.cz, p[0] - ile.cx);
                        int ex = Mth.floor(p[0] + Math.cos(a) * 7.0);
                        int ez = Mth.floor(p[2] + Math.sin(a) * 7.0);
                        // The outer point is not waited on. If its chunk is not loaded, the
                        // connection value stays 0.
                        if (pret(monde, ex >> 4, ez >> 4)) {
                            bilan[7] = solReel(monde, ex, ez) - sol;
                        }
                    }
                    prec[0] = sol;
                }
                // Lave a trois blocs ou moins du chemin.
                for (int dx = -3; dx <= 3; dx++) {
                    for (int dz = -3; dz <= 3; dz++) {
                        for (int dy = -1; dy <= 3; dy++) {
                            if (monde.getFluidState(m.set(x + dx, py + dy, z + dz)).is(FluidTags.LAVA)) {
                                bilan[6]++;
                            }
                        }
                    }
                }
                t[0] += pas;
            }
            // Leaving the loop after 64 points, with the spiral not yet finished, keeps the step
            // in the queue for the next tick.
            if (t[0] < ile.trou.spirale.toursS0(spi[0]) - 1.0 / 180.0) {
                return false;
            }
            String l = String.format("[Hole] spirale " + spi[0] + " (%.2f tours, sommet y=%d) : %d pas, praticables %d, bloques %d, sans chemin (modele) %d, marches > 1 bloc %d (max %d), lave a 3 blocs %d, raccord au sol du bord %+d%s",
                    ile.trou.spirale.toursS0(spi[0]), ile.trou.spirale.sommet(spi[0]),
                    bilan[0], bilan[1], bilan[3], bilan[2], bilan[4], bilan[5], bilan[6],
                    bilan[7], rates);
            source.sendSuccess(() -> Component.literal(l), false);
            com.fentetia.hole.HoleMod.LOGGER.info(l);
            // After spiral 0, resets all walk state for spiral 1 and keeps going. Spiral 1
            // finishes the step.
            if (++spi[0] < 2) {
                t[0] = 0.0005;
                t[1] = -1;
                prec[0] = Integer.MIN_VALUE;
                Arrays.fill(bilan, 0);
                rates.setLength(0);
                return false;
            }
            return true;
        });
        source.sendSuccess(() -> Component.literal("[Hole] marche le long de la spirale en cours..."), false);
        return 1;
    }

    private static boolean libre(ServerLevel monde, BlockPos pos) {
        BlockState b = monde.getBlockState(pos);
        // A block holding fluid is never free. This means water under the path counts as ground in
        // the spiral walk.
        return b.getCollisionShape(monde, pos).isEmpty() && b.getFluidState().isEmpty();
    }

    /** Vrai si un point du troncon, pris tous les quatre blocs, a st <= 1.35. */
    private static boolean aborde(IleAbysse ile, int x0, int z0) {
        // Offsets 0, 4, 8, 12 and 16 are clamped to 15, so it tests 25 columns inside the chunk
        // and stops at the first match.
        for (int i = 0; i <= 16; i += 4) {
            for (int j = 0; j <= 16; j += 4) {
                if (ile.colonne(x0 + Math.min(i, 15), z0 + Math.min(j, 15)).st()
                        <= 1.35) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Bilan des troncons du Trou, avec des exemples x,y,z. {@code /fentetia_hole hole audit}. */
    private static int audit(CommandContext<CommandSourceStack> ctx) {
        IleAbysse ile = ile(ctx);
        if (ile == null) {
            return 0;
        }
        CommandSourceStack source = ctx.getSource();
        ServerLevel monde = source.getServer().overworld();
        // Seuls les troncons du disque qui touchent une colonne a st <= 1.35 sont lus.
        final long[] bilan = new long[7];
        final StringBuilder ex = new StringBuilder();
        // Checks chunks whose centre lies within 392 blocks of the island centre.
        final int rmax = 392;
        int n = 0;
        for (int tx = (ile.cx - rmax) >> 4; tx <= (ile.cx + rmax) >> 4; tx++) {
            for (int tz = (ile.cz - rmax) >> 4; tz <= (ile.cz + rmax) >> 4; tz++) {
                int x0 = tx << 4;
                int z0 = tz << 4;
                // Chunks outside the disc, or with no sampled column at st 1.35 or below, are
                // never queued, so they are never loaded.
                if (Math.hypot(x0 + 8 - ile.cx, z0 + 8 - ile.cz) > rmax || !aborde(ile, x0, z0)) {
                    continue;
                }
                n++;
                tacheEn(monde, x0, z0, () -> {
                    // bilan counts chunks actually scanned, lava, other fluids, bedrock where st
                    // is below 0.95, columns with no cloud and all air from 61 to 65, air at y =
                    // -64, and air where the cloud layer should be. Comparing the first count with
                    // n shows how many chunks were dropped.
                    bilan[0]++;
                    BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                    for (int lx = 0; lx < 16; lx++) {
                        for (int lz = 0; lz < 16; lz++) {
                            int x = x0 + lx;
                            int z = z0 + lz;
                            IleAbysse.Colonne c = ile.colonne(x, z);
                            if (c.st() > 1.35) {
                                continue;
                            }
                            boolean nuage = false;
                            boolean vide = true;
                            // Le puits n'est calcule que pour les colonnes qui y sont.
                            TrouAbysse.Puits puits = TrouAbysse.dansPuits(c) ? ile.trou.puits(x, z) : null;
                            for (int y = -64; y <= 140; y++) {
                                BlockState b = monde.getBlockState(m.set(x, y, z));
                                if (b.getFluidState().is(FluidTags.LAVA)) {
                                    bilan[1]++;
                                    if (ex.length() < 300) {
                                        ex.append(String.format(" [lave %d %d %d]", x, y, z));
                                    }
                                } else if (!b.getFluidState().isEmpty()) {
                                    bilan[2]++;
                                }
                                if (b.is(Blocks.BEDROCK) && c.st() < 0.95) {
                                    bilan[3]++;
                                }
                                // In the band from 61 to 65, nuage becomes true if any block is
                                // cloud, and vide stays true only if all five blocks are air.
                                if (y >= 61 && y <= 65) {
                                    nuage |= b.is(com.fentetia.hole.FentetiaHole.NUAGE.get());
                                    vide &= b.isAir();
                                    // Air la ou la couche de nuage devrait se trouver.
                                    if (b.isAir() && puits != null && CouchesNuage.estNuage(ile, x, y, z)) {
                                        bilan[6]++;
                                    }
                                }
                                if (y == -64 && b.isAir()) {
                                    bilan[5]++;
                                }
                            }
                            if (vide && !nuage) {
                                bilan[4]++;
                            }
                        }
                    }
                });
            }
        }
        // Runs after all chunk steps. getEntitiesOfClass only sees loaded entities, so mobs in
        // unloaded chunks are not counted.
        tache(() -> {
            int mobs = 0;
            for (net.minecraft.world.entity.Mob mob : monde.getEntitiesOfClass(
                    net.minecraft.world.entity.Mob.class,
                    new net.minecraft.world.phys.AABB(ile.cx - rmax, -64.0,
                            ile.cz - rmax, ile.cx + rmax, 320.0, ile.cz + rmax))) {
                if (FauneAbysse.dansTrou(ile, mob.getX(), mob.getY(), mob.getZ())) {
                    mobs++;
                }
            }
            // Labels and arguments are in the same order, so the air-at-minus-64 count comes after
            // the cloud-layer count.
            String l = String.format("[Hole] audit : %d troncons, lave %d, eau %d, bedrock dans le puits %d,"
                            + " colonnes sans nuage (haut) %d, blocs d'air dans la couche de nuage %d,"
                            + " colonnes vides en y=-64 %d, mobs dans le Trou %d, apparitions bloquees %d%s",
                    bilan[0], bilan[1], bilan[2], bilan[3], bilan[4], bilan[6], bilan[5],
                    mobs, FauneAbysse.BLOQUES.get(), ex);
            source.sendSuccess(() -> Component.literal(l), false);
            com.fentetia.hole.HoleMod.LOGGER.info(l);
        });
        int total = n;
        source.sendSuccess(() -> Component.literal("[Hole] audit en cours (" + total + " troncons)..."), false);
        return 1;
    }

    /**
     * Ecrit une carte vue de dessus dans {@code hole_debugmap.png}, sur un fil a part.
     * {@code /fentetia_hole hole debugmap}.
     */
    private static int carte(CommandContext<CommandSourceStack> ctx) {
        IleAbysse ile = ile(ctx);
        if (ile == null) {
            return 0;
        }
        // Written to the server directory. An existing file with that name is handled by
        // CarteIle.ecrire.
        java.nio.file.Path fichier = ctx.getSource().getServer().getServerDirectory()
                .resolve("hole_debugmap.png").toAbsolutePath();
        CommandSourceStack source = ctx.getSource();
        source.sendSuccess(() -> Component.translatable("commands.fentetia_hole.hole.debugmap.debut"), false);
        // The map is built off the server thread so the tick is not held up. The daemon flag keeps
        // the thread from holding up JVM shutdown.
        Thread fil = new Thread(() -> {
            try {
                CarteIle.ecrire(ile, fichier, 1024);
                // The success message goes back through server.execute so the source is used on
                // the server thread.
                source.getServer().execute(() -> {
                    source.sendSuccess(() -> Component.translatable(
                            "commands.fentetia_hole.hole.debugmap.fin", fichier.toString()), false);
                    com.fentetia.hole.HoleMod.LOGGER.info("[Hole] Carte ecrite : {}", fichier);
                });
            } catch (Exception erreur) {
                // A failure is only logged, and the player does not get a message.
                com.fentetia.hole.HoleMod.LOGGER.error("[Hole] Carte impossible", erreur);
            }
        }, "fentetia_hole-debugmap");
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    /** Lit deux coupes du Trou dans le monde, puis ecrit {@code hole_debugsection.png} sur un fil a part. */
    private static int coupe(CommandContext<CommandSourceStack> ctx) {
        IleAbysse ile = ile(ctx);
        if (ile == null) {
            return 0;
        }
        CommandSourceStack source = ctx.getSource();
        ServerLevel monde = source.getServer().overworld();
        java.nio.file.Path fichier = source.getServer().getServerDirectory()
                .resolve("hole_debugsection.png").toAbsolutePath();
        // One CoupeTrou is filled column by column on the server thread, then read by the writer
        // thread.
        CoupeTrou coupe = new CoupeTrou(ile);
        for (int axe = 0; axe < 2; axe++) {
            for (int i = 0; i < coupe.largeur; i++) {
                int a = axe;
                int col = i;
                // For each of the two axes, one step per column reads that column once its chunk
                // is loaded.
                tacheEn(monde, coupe.x(a, col), coupe.z(a, col), () -> coupe.lire(monde, a, col));
            }
        }
        // Queued after every read step, so the writer thread starts only when each column has been
        // read or its step dropped.
        tache(() -> {
            Thread fil = new Thread(() -> {
                try {
                    coupe.ecrire(fichier);
                    source.getServer().execute(() -> {
                        source.sendSuccess(() -> Component.translatable(
                                "commands.fentetia_hole.hole.debugsection.fin", fichier.toString()), false);
                        com.fentetia.hole.HoleMod.LOGGER.info("[Hole] Coupe ecrite : {}", fichier);
                    });
                } catch (Exception erreur) {
                    com.fentetia.hole.HoleMod.LOGGER.error("[Hole] Coupe impossible", erreur);
                }
            }, "fentetia_hole-debugsection");
            fil.setDaemon(true);
            fil.start();
        });
        source.sendSuccess(() -> Component.translatable("commands.fentetia_hole.hole.debugsection.debut"), false);
        return 1;
    }

    /** Compte le bois et les feuillages d'un carre de troncons, colonne par colonne. {@code /fentetia_hole hole bois}. */
    private static int auditBois(CommandContext<CommandSourceStack> ctx, int x, int z, int r) {
        // Needs no island. It scans the square of (2r + 1)² chunks around the chunk holding x and
        // z. For example, r = 12 gives 625 chunks.
        CommandSourceStack source = ctx.getSource();
        ServerLevel monde = source.getServer().overworld();
        final long[] c = new long[14];  // 0 troncons, 1 jungle log, 2 jungle wood, 3 jungle leaves,
        // 4 buche moussier, 5 bois moussier, 6 feuilles moussier, 7 tapis de mousse, 8 lianes,
        // 9 feuilles de falaise, 10 sapin (buche, bois), 11 feuilles de sapin, 12 autres arbres vanilla,
        // 13 baies mauves
        final int[] haut = {Integer.MIN_VALUE, 0, 0};
        int chunkX0 = x >> 4;
        int chunkZ0 = z >> 4;
        for (int tx = chunkX0 - r; tx <= chunkX0 + r; tx++) {
            for (int tz = chunkZ0 - r; tz <= chunkZ0 + r; tz++) {
                final int x0 = tx << 4;
                final int z0 = tz << 4;
                tacheEn(monde, x0, z0, () -> {
                    c[0]++;
                    BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
                    for (int lx = 0; lx < 16; lx++) {
                        for (int lz = 0; lz < 16; lz++) {
                            int top = monde.getHeight(Heightmap.Types.WORLD_SURFACE, x0 + lx, z0 + lz);
                            // Only the 70 blocks below the WORLD_SURFACE top are read, and never
                            // below -64.
                            for (int y = Math.max(-64, top - 70); y <= top; y++) {
                                BlockState b = monde.getBlockState(m.set(x0 + lx, y, z0 + lz));
                                // The first match wins. The custom blocks and spruce are tested
                                // before the generic vanilla log and leaf tags, so category 12
                                // only gets the vanilla logs and leaves that no earlier test
                                // matched.
                                int k = b.is(Blocks.JUNGLE_LOG) ? 1
                                        : b.is(Blocks.JUNGLE_WOOD) ? 2
                                        : b.is(Blocks.JUNGLE_LEAVES) ? 3
                                        : b.is(com.fentetia.hole.bois.BoisMoussier.BUCHE.get()) ? 4
                                        : b.is(com.fentetia.hole.bois.BoisMoussier.BOIS.get()) ? 5
                                        : b.is(com.fentetia.hole.bois.BoisMoussier.FEUILLES.get()) ? 6
                                        : b.is(Blocks.MOSS_CARPET) ? 7
                                        : b.is(Blocks.VINE) ? 8
                                        : b.is(com.fentetia.hole.bois.BoisMoussier.FEUILLES_FALAISE.get()) ? 9
                                        : b.is(com.fentetia.hole.flore.BaiesMauves.BUISSON.get()) ? 13
                                        : (b.is(Blocks.SPRUCE_LOG) || b.is(Blocks.SPRUCE_WOOD)) ? 10
                                        : b.is(Blocks.SPRUCE_LEAVES) ? 11
                                        : (b.is(BlockTags.LOGS) || b.is(BlockTags.LEAVES))
                                                && "minecraft".equals(
                                                BuiltInRegistries.BLOCK.getKey(b.getBlock()).getNamespace()) ? 12
                                        : 0;
                                if (k > 0) {
                                    c[k]++;
                                }
                                // Keeps the highest moss log. Since the test is strict, the first
                                // log found at that height is kept. If none is found, haut[0]
                                // stays at Integer.MIN_VALUE and the coordinates stay 0.
                                if (k == 4 && y > haut[0]) {
                                    haut[0] = y;
                                    haut[1] = x0 + lx;
                                    haut[2] = z0 + lz;
                                }
                            }
                        }
                    }
                });
            }
        }
        // Runs after all chunk steps. c[0] shows how many chunks were actually scanned.
        tache(() -> {
            String l = String.format("[Hole] bois : %d troncons ; jungle vanilla buche %d bois %d feuilles %d ;"
                            + " moussier buche %d bois %d feuilles %d ; tapis de mousse %d, lianes %d ;"
                            + " aiguilles de falaise %d ; sapin buche %d feuilles %d ; autres arbres vanilla %d ;"
                            + " plus haute buche moussier %d %d %d ; buissons de baies mauves %d",
                    c[0], c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9], c[10], c[11], c[12], haut[1], haut[0],
                    haut[2], c[13]);
            source.sendSuccess(() -> Component.literal(l), false);
            com.fentetia.hole.HoleMod.LOGGER.info(l);
        });
        source.sendSuccess(() -> Component.literal("[Hole] audit du bois en cours..."), false);
        return 1;
    }
}
