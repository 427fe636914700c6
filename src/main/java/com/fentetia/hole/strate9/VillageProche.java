/*
 * Registers an operator command that teleports the player next to the campfire of the nearest
 * stratum 9 village. chercher takes the villages Villages9.pres returns within the radius and
 * keeps the closest. atterrissage then looks for a standable block on rings around the fire,
 * testing each spot with sur. If no ring yields one, it falls back to a point three blocks east of
 * the fire. The outcome is reported to the source and logged.
 */
package com.fentetia.hole.strate9;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.journal.Inscriptions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /fentetia_hole hole village proche [rayon]} : teleporte le joueur a
 * cote du feu du village ({@link Villages9}) le plus proche dans la Cite des
 * Sans-Retour. La pose est choisie par {@link #atterrissage}.
 */
public final class VillageProche {
    /** Rayon de recherche par defaut (blocs). */
    public static final int RAYON = 2000;
    public static final int VOISINES = 4;

    private VillageProche() {}

    /** Un village trouve : sa position, ses batisses, celle a viser et le village d'origine. */
    public record Village(double x, double z, int batisses, TerrainStrate9.Bat coeur, Villages9.Village vrai) {}

    /**
     * Only the hole branch needs permission level 2. The optional radius is bounded to 16..8000
     * and defaults to RAYON.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> dispatcher) {
        RacineCommande.enregistrer(dispatcher, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("village")
                                .then(Commands.literal("proche")
                                        .executes(ctx -> proche(ctx.getSource(), RAYON))
                                        .then(Commands.argument("rayon", IntegerArgumentType.integer(16, 8000))
                                                .executes(ctx -> proche(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "rayon"))))))));
    }

    /**
     * Returns 1 when the teleport happens and 0 after a failure message; getPlayerOrException
     * throws if the source is not a player.
     */
    private static int proche(CommandSourceStack src, int rayon) throws CommandSyntaxException {
        ServerPlayer joueur = src.getPlayerOrException();
        ServerLevel niveau = joueur.serverLevel();
        TerrainStrate9 s9 = TerrainStrate9.actuel();
        // Both checks are needed: the level must be stratum 9, and TerrainStrate9.actuel() may
        // return null.
        if (Inscriptions.strate(niveau) != 9 || s9 == null) {
            src.sendFailure(Component.literal("village : seulement dans la Cite des Sans-Retour (S9)"));
            return 0;
        }
        Village v = chercher(s9, joueur.getX(), joueur.getZ(), rayon);
        if (v == null) {
            src.sendFailure(Component.literal("village : aucun village a moins de " + rayon + " blocs"));
            return 0;
        }
        BlockPos telechand = atterrissage(niveau, s9, v);
        // The 0.5 offsets put the player at the block's centre; yaw is kept and pitch set to 10.
        joueur.teleportTo(niveau, telechand.getX() + 0.5, telechand.getY(), telechand.getZ() + 0.5,
                joueur.getYRot(), 10f);

        int dist = (int) Math.round(Math.hypot(v.x() - joueur.getX(), v.z() - joueur.getZ()));
        src.sendSuccess(() -> Component.literal("village S9 : " + v.batisses() + " maisons habitées, "
                + v.vrai().habitants + " Amasa, feu en " + v.vrai().feu().toShortString()
                + " (à " + dist + " blocs), posé en " + telechand.toShortString()), true);
        HoleMod.LOGGER.info("[village] {} batisses, pose en {}", v.batisses(), telechand.toShortString());
        return 1;
    }

    /** Le village le plus proche de (px,pz) dans le rayon donne, ou {@code null}. */
    public static Village chercher(TerrainStrate9 s9, double px, double pz, int rayon) {
        Village best = null;
        double bestD = Double.MAX_VALUE;
        for (Villages9.Village v : Villages9.pres(s9, px, pz, rayon)) {
            double d = v.dist(px, pz);
            // The strict comparison keeps the first village met when two are equally close.
            if (d < bestD) {
                bestD = d;
                // The fire block is recentred by 0.5 like dist does. get(0) relies on every
                // created village having at least MIN_MAISONS buildings; empty regions never reach
                // this loop because region returns null for them.
                best = new Village(v.x + 0.5, v.z + 0.5, v.maisons.size(), v.maisons.get(0), v);
            }
        }
        return best;
    }

    /**
     * Wraps chercher, so the list holds at most one village, the nearest one.
     */
    public static List<Village> tous(TerrainStrate9 s9, double px, double pz, int rayon) {
        List<Village> out = new ArrayList<>();
        Village v = chercher(s9, px, pz, rayon);
        if (v != null) out.add(v);
        return out;
    }

    /** Premiere case sure ({@link #sur}) sur des anneaux de plus en plus larges autour du feu. */
    public static BlockPos atterrissage(ServerLevel niveau, TerrainStrate9 s9, Village village) {
        int cx = village.vrai().x, cz = village.vrai().z;
        // Rings go from radius 3 to 14 with 16 angles 22.5 degrees apart. For example, ring 3 at
        // k=0 gives (cx+3, cz) and at k=4 gives (cx, cz+3).
        for (int anneau = 3; anneau <= 14; anneau++) {
            for (int k = 0; k < 16; k++) {
                double a = Math.PI * k / 8.0;
                int x = cx + (int) Math.round(Math.cos(a) * anneau);
                int z = cz + (int) Math.round(Math.sin(a) * anneau);
                // Loads the chunk first so that the block reads in sur see generated terrain.
                niveau.getChunk(x >> 4, z >> 4);
                int sol = s9.sol(x, z);
                // Tries heights from one below the terrain height to six above it, lowest first.
                for (int y = sol - 1; y <= sol + 6; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (sur(niveau, p)) return p;
                }
            }
        }
        // Repli si aucune case sure jusqu'a l'anneau 14 : a cote du feu.
        return new BlockPos(cx + 3, s9.sol(cx + 3, cz) + 1, cz);
    }

    /**
     * A spot is standable when the feet and head blocks have no collision, the block below has a
     * sturdy top face, and neither the feet block nor the block below holds fluid.
     */
    public static boolean sur(ServerLevel niveau, BlockPos os) {
        return niveau.getBlockState(os).getCollisionShape(niveau, os).isEmpty()
                && niveau.getBlockState(os.above()).getCollisionShape(niveau, os.above()).isEmpty()
                && niveau.getBlockState(os.below())
                        .isFaceSturdy(niveau, os.below(), Direction.UP)
                && niveau.getFluidState(os).isEmpty()
                && niveau.getFluidState(os.below()).isEmpty();
    }
}
