/*
 * Registers the operator-only rope commands under fentetia_hole hole corde and carries out each
 * one against the level of whoever runs it. Four subcommands sit there: hook a rope, inspect a
 * block, reel in a rope, and build a test column across two strata. Each handler hands the world
 * work to Ancrage and reports the outcome in chat. It returns 1 when something was done and 0
 * otherwise. The bande handler touches two levels: the S1 level from Strates and the overworld as
 * S0. It must load both chunks and pass BandeMiroir.exiger before it places any block.
 */
package com.fentetia.hole.corde;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate.BandeMiroir;
import com.fentetia.hole.strate.Strates;

import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Commandes de la corde, sous /fentetia_hole hole corde, enregistrées par
 * RacineCommande.
 */
public final class CommandesCorde {

    private CommandesCorde() {}

    /**
     * The tree is handed to RacineCommande.enregistrer rather than to the dispatcher directly. The
     * permission check on the hole literal covers every subcommand below it. Under accrocher,
     * stopping after the face argument runs with sorte "grappin", while the optional third word
     * replaces it.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> dispatcher) {
        RacineCommande.enregistrer(dispatcher, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("corde")
                                // Accroche une corde à la face d'un bloc ; grappin
                                // par défaut, ou sorte « rouleau ».
                                .then(Commands.literal("accrocher")
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .then(Commands.argument("face", StringArgumentType.word())
                                                        .executes(ctx -> accrocher(ctx, "grappin"))
                                                        .then(Commands.argument("sorte", StringArgumentType.word())
                                                                .executes(ctx -> accrocher(ctx,
                                                                        StringArgumentType.getString(ctx, "sorte")))))))
                                // Diagnostic du bloc : grimpable, collision, et
                                // longueur de corde sous une ancre.
                                .then(Commands.literal("etat")
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .executes(CommandesCorde::etat)))
                                .then(Commands.literal("enrouler")
                                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                                .executes(CommandesCorde::enrouler)))
                                // Relie une colonne de S1 à une bande dégagée
                                // dans S0 et y accroche une corde.
                                .then(Commands.literal("bande")
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(CommandesCorde::bande)))))));
    }

    /**
     * Only the exact, case-sensitive word "rouleau" turns off grappin mode. Any other sorte, such
     * as "Rouleau" or "x", is hooked as a grappin. The face is lowercased first, so "UP" and "up"
     * both resolve, and an unknown name yields null.
     */
    private static int accrocher(CommandContext<CommandSourceStack> ctx, String sorte)
            throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        Direction face = Direction.byName(
                StringArgumentType.getString(ctx, "face").toLowerCase(Locale.ROOT));
        if (face == null) {
            ctx.getSource().sendFailure(Component.literal(
                    "[Hole] corde : face inconnue (up, down, north, south, east, west)"));
            return 0;
        }
        // Sans lanceur, le nord tient lieu de direction du regard.
        BlockPos ancre = Ancrage.accrocher(level, pos, face, Direction.NORTH, !sorte.equals("rouleau"));
        // Both outcomes go out through sendSuccess, so a failed hook still shows as a normal
        // reply; only the return value (0 or 1) tells the two apart.
        String msg = ancre == null
                ? "[Hole] corde : pas de prise sur " + pos.toShortString() + " face " + face
                : "[Hole] corde : ancre en " + ancre.toShortString() + " ; "
                        + Ancrage.longueur(level, ancre) + " bouts de corde";
        ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
        return ancre == null ? 0 : 1;
    }

    /**
     * Collision is reported true when the block's collision shape is non-empty. The rope length
     * below is added only when the block is exactly the ANCRE block.
     */
    private static int etat(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        BlockState state = level.getBlockState(pos);
        String msg = String.format(Locale.ROOT,
                "[Hole] corde : %s en %s, grimpable %s, collision %s%s",
                state, pos.toShortString(),
                state.is(BlockTags.CLIMBABLE),
                !state.getCollisionShape(level, pos).isEmpty(),
                state.is(Cordes.ANCRE.get())
                        ? ", " + Ancrage.longueur(level, pos) + " bouts dessous"
                        : "");
        ctx.getSource().sendSuccess(() -> Component.literal(msg), false);
        return 1;
    }

    private static int enrouler(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(ctx, "pos");
        // Enroulement sans joueur.
        boolean ok = Ancrage.enrouler(level, pos, null);
        ctx.getSource().sendSuccess(
                () -> Component.literal("[Hole] corde : " + (ok ? "enroulee" : "pas d'ancre trouvee")), false);
        return ok ? 1 : 0;
    }

    /**
     * Dégage, au-dessus d'un chunk S1 lié, une bande dans S0 et y accroche une
     * corde depuis un plafond de pierre, par {@link Ancrage#accrocher}. Les
     * blocs ne sont posés qu'après la vérification de liaison.
     */
    private static int bande(CommandContext<CommandSourceStack> ctx) {
        // Both the S1 level and the current island are needed, because versS0 maps S1 coordinates
        // into S0 through the island; with either one missing, nothing is loaded or changed.
        MinecraftServer serveur = ctx.getSource().getServer();
        ServerLevel strate1 = Strates.strate1(serveur);
        IleAbysse ile = IleAbysse.actuelle();
        if (strate1 == null || ile == null) {
            dire(ctx, "strate 1 ou ile absente");
            return 0;
        }
        ServerLevel strate0 = serveur.overworld();
        int x = IntegerArgumentType.getInteger(ctx, "x");
        int z = IntegerArgumentType.getInteger(ctx, "z");
        // The chunk is taken from the block x and z with floor division by 16, so x = -1 falls in
        // chunk -1 and x = 37 in chunk 2; y does not matter for the chunk.
        ChunkPos source = new ChunkPos(new BlockPos(x, 0, z));
        BlockPos s1 = new BlockPos(x, 292, z);
        BlockPos s0 = Strates.versS0(ile, s1);
        // Charge les deux chunks avant de lier le miroir.
        strate1.getChunk(x >> 4, z >> 4);
        strate0.getChunk(s0.getX() >> 4, s0.getZ() >> 4);
        // When the link is not yet in place, the command stops before any setBlock and asks to be
        // run again.
        if (!BandeMiroir.exiger(strate1, source)) {
            dire(ctx, "chunk " + source + " pas encore lie, relancer");
            return 0;
        }
        BlockPos haut = new BlockPos(x, 292, z);
        // haut is the same position as s1, so bas is the same S0 position as s0.
        BlockPos bas = Strates.versS0(ile, haut);
        BlockState air = Blocks.AIR.defaultBlockState();
        // Clears 13 blocks in S0, from bas.y to bas.y + 12. Flag 2 sends the change to clients
        // without neighbour updates.
        for (int y = bas.getY(); y <= bas.getY() + 12; y++) {
            strate0.setBlock(new BlockPos(bas.getX(), y, bas.getZ()), air, 2);
        }
        // Plafond de pierre sous lequel la corde est accrochée.
        BlockPos plafond = new BlockPos(bas.getX(), bas.getY() + 13, bas.getZ());
        strate0.setBlock(plafond, Blocks.STONE.defaultBlockState(), 2);
        // Clears 30 blocks in S1, from y 291 down to y 262, and leaves y 292 itself as it was.
        for (int y = haut.getY() - 1; y >= haut.getY() - 30; y--) {
            strate1.setBlock(new BlockPos(x, y, z), air, 2);
        }
        // Hooked as a grappin (true), with north standing in for a facing direction, as in
        // accrocher.
        BlockPos ancre = Ancrage.accrocher(strate0, plafond, Direction.DOWN, Direction.NORTH, true);
        StringBuilder msg = new StringBuilder("bande S1 " + x + " " + z + " / S0 "
                + bas.getX() + " " + bas.getZ() + " : ");
        if (ancre == null) {
            msg.append("pas de prise");
            dire(ctx, msg.toString());
            return 0;
        }
        msg.append("ancre S0 ").append(ancre.toShortString()).append(", ")
                .append(Ancrage.longueur(strate0, ancre)).append(" bouts");
        // The report names the blocks at bas, haut, and haut minus 1, 12 and 13. With haut at y
        // 292, those are y 291, 280 and 279, all inside the cleared range.
        msg.append(" ; S0 y").append(bas.getY()).append(" ").append(nom(strate0, bas));
        msg.append(" ; S1 y").append(haut.getY()).append(" ").append(nom(strate1, haut));
        msg.append(" ; S1 y").append(haut.getY() - 1).append(" ")
                .append(nom(strate1, haut.below()));
        msg.append(" ; S1 y").append(haut.getY() - 12).append(" ")
                .append(nom(strate1, haut.below(12)));
        msg.append(" ; S1 y").append(haut.getY() - 13).append(" ")
                .append(nom(strate1, haut.below(13)));
        dire(ctx, msg.toString());
        return 1;
    }

    private static String nom(ServerLevel level, BlockPos pos) {
        // Returns only the registry path, without the namespace, so stone reads as "stone".
        return BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).getPath();
    }

    private static void dire(CommandContext<CommandSourceStack> ctx, String msg) {
        // The false argument keeps the reply from being broadcast to other operators.
        ctx.getSource().sendSuccess(() -> Component.literal("[Hole] corde : " + msg), false);
    }
}
