/*
 * Registers operator commands that inspect the two passage holes. One prints their centres, one
 * searches for a landing point at each hole, and one teleports the player there. The text and
 * teleport commands read the current terrain from TerrainStrate4.actuel(). arrivee turns a hole
 * into a landing point: it sweeps up to 24 angles around the hole's centre, starting from the
 * direction of the world origin. It skips columns that the terrain marks as hole, water or wall.
 * Then place climbs from the ground to the first cell where a player can stand. Both tp and tester
 * rely on arrivee, and tester ends by calling afficher.
 */
package com.fentetia.hole.strate4;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate3.TerrainStrate3;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;

/**
 * Commandes de vérification des trous de passage.
 *
 * <ul>
 *   <li>{@code /fentetia_hole hole trous} — coordonnées des deux trous.</li>
 *   <li>{@code /fentetia_hole hole trous test} — cherche un point d'arrivée praticable près de
 *       chaque trou.</li>
 *   <li>{@code /fentetia_hole hole tp <trou4|trou5>} — y téléporte le joueur.</li>
 * </ul>
 */
public final class CommandesTrous {

    /**
     * Only static members; no instances are made.
     */
    private CommandesTrous() {}

    public static void enregistrer(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission level 2 check sits on the hole node, so it covers trous, trous test and
        // both tp targets.
        RacineCommande.enregistrer(
                dispatcher,
                Commands.literal("fentetia_hole")
                .then(
                    Commands.literal("hole")
                        .requires(source -> source.hasPermission(2))
                        .then(
                            Commands.literal("trous")
                                .executes(CommandesTrous::afficher)
                                .then(Commands.literal("test").executes(CommandesTrous::tester)))
                        .then(
                            Commands.literal("tp")
                                .then(Commands.literal("trou4").executes(ctx -> tp(ctx, false)))
                                .then(Commands.literal("trou5").executes(ctx -> tp(ctx, true))))));
    }

    /** Point d'arrivée au bord d'un trou, avec son monde et l'orientation du joueur. */
    record Arrivee(ServerLevel niveau, double x, double y, double z, float yaw, boolean ok) {}

    /**
     * Fails with 0 when there is no current terrain. The trou4 radius is read at angle 0, while
     * trou5 always shows 24. Locale.ROOT keeps the decimal separator a dot.
     */
    private static int afficher(CommandContext<CommandSourceStack> ctx) {
        TerrainStrate4 terrain = TerrainStrate4.actuel();
        if (terrain == null) {
            ctx.getSource().sendFailure(Component.literal("[Hole] pas d'ile"));
            return 0;
        }
        String message = String.format(Locale.ROOT,
                "[Hole] graine %d : trou 3->4 (plaine, strate 3) centre X %d Z %d, rayon ~%.0f "
                        + "(meme X Z en strate 4) ; trou 4->5 (strate 4) centre X %d Z %d, rayon ~%.0f",
                terrain.ile.graine, terrain.trouX, terrain.trouZ, terrain.t3.rayonTrou4(0.0),
                terrain.trou5X, terrain.trou5Z, 24.0);
        HoleMod.LOGGER.info(message);
        // The false flag keeps this feedback from being sent to other operators; the log line
        // above keeps a server-side copy.
        ctx.getSource().sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    /**
     * With cinq false the target is trou4 in strate 3; with cinq true it is trou5 in strate 4.
     */
    private static int tp(CommandContext<CommandSourceStack> ctx, boolean cinq) {
        CommandSourceStack source = ctx.getSource();
        ServerPlayer joueur = source.getPlayer();
        // getPlayer gives null for non-player sources such as the console, which cannot be
        // teleported.
        if (joueur == null) {
            source.sendFailure(Component.literal("[Hole] tp : reserve aux joueurs (voir /fentetia_hole trous)"));
            return 0;
        }
        Arrivee arr = arrivee(source, cinq);
        // arrivee returns null when the terrain or the level is missing, and also when none of its
        // 24 tries finds a standable cell.
        if (arr == null) {
            source.sendFailure(Component.literal("[Hole] tp : strate absente"));
            return 0;
        }
        // The pitch of 20 degrees tilts the view slightly downward, toward the hole.
        joueur.teleportTo(arr.niveau(), arr.x(), arr.y(), arr.z(), arr.yaw(), 20.0f);
        // Clears any fall distance built up before the teleport, so it is not counted as a fall on
        // landing.
        joueur.fallDistance = 0.0f;
        String message = String.format(Locale.ROOT, "[Hole] tp %s : %.1f %.1f %.1f",
                cinq ? "trou5" : "trou4", arr.x(), arr.y(), arr.z());
        source.sendSuccess(() -> Component.literal(message), false);
        return 1;
    }

    private static int tester(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        StringBuilder resultat = new StringBuilder("[Hole] trous test : ");
        boolean tout = true;
        // Tests trou4 first, then trou5; tout stays true only if both succeed.
        for (boolean cinq : new boolean[] {false, true}) {
            Arrivee arr = arrivee(source, cinq);
            // arrivee only builds an Arrivee with ok true, so here ok matches arr != null.
            boolean ok = arr != null && arr.ok();
            tout &= ok;
            resultat.append(cinq ? " trou5 " : "trou4 ")
                    .append(arr == null ? "absent"
                            : String.format(Locale.ROOT, "%.1f %.1f %.1f %s",
                                    arr.x(), arr.y(), arr.z(), ok ? "praticable" : "BLOQUE"));
        }
        String message = (tout ? "OK " : "ECHEC ") + resultat;
        HoleMod.LOGGER.info(message);
        source.sendSuccess(() -> Component.literal(message), false);
        // Also sends the hole coordinates after the test line; its return value is not used.
        afficher(ctx);
        return tout ? 1 : 0;
    }

    /**
     * Cherche un point d'arrivée praticable au bord d'un trou. Balaye le pourtour en partant de la
     * direction de l'origine, alternativement d'un côté puis de l'autre, par pas de 15°.
     */
    @Nullable
    static Arrivee arrivee(CommandSourceStack source, boolean cinq) {
        TerrainStrate4 terrain = TerrainStrate4.actuel();
        // niveau is null when there is no terrain or when the wanted strate level is unavailable,
        // so the terrain reads below only run when both exist.
        ServerLevel niveau = terrain == null ? null
                : cinq ? Strates.strate4(source.getServer()) : Strates.strate3(source.getServer());
        if (niveau == null) return null;
        int cx = cinq ? terrain.trou5X : terrain.trouX;
        int cz = cinq ? terrain.trou5Z : terrain.trouZ;
        // This is the angle of the vector from the hole to the origin: for a hole at X 100, Z 0,
        // atan2(0, -100) gives pi, pointing toward negative X.
        double angle0 = Math.atan2(-cz, -cx); // direction de l'origine depuis le trou
        for (int essai = 0; essai < 24; essai++) {
            // (essai + 1) / 2 is integer division, so the offsets run 0, -15, +15, -30, +30
            // degrees and so on. They end at -180 on try 23, alternating sides around angle0.
            double angle = angle0 + ((essai % 2 == 0) ? 1 : -1) * ((essai + 1) / 2) * Math.PI / 12;
            // The trou5 ring uses a fixed radius of 33. The trou4 ring follows the strate 3 hole
            // radius at this angle, plus 7 blocks.
            double rayon = cinq ? 33.0 : terrain.t3.rayonTrou4(angle) + 7.0;
            int x = Mth.floor(cx + Math.cos(angle) * rayon);
            int z = Mth.floor(cz + Math.sin(angle) * rayon);
            int sol;
            if (cinq) {
                TerrainStrate4.Fond fond = terrain.fond(x, z);
                // Columns over the hole, over water or inside a wall are skipped, and the next
                // angle is tried.
                if (fond.trou5 || fond.eau || fond.paroi) continue;
                sol = fond.sol;
            } else {
                TerrainStrate3.Colonne col = terrain.t3.colonne(x, z);
                if (col.trou4 || col.eau || col.paroi) continue;
                sol = col.sol;
            }
            // The climb starts one block above the ground height reported by the terrain data.
            BlockPos pied = place(niveau, x, sol + 1, z);
            if (pied != null) {
                // Regard tourné vers le centre du trou.
                float yaw = (float) (Mth.atan2(cz - z, cx - x) * 57.2957763671875) - 90.0f;
                // Adding 0.5 puts the player in the middle of the block rather than on its corner.
                return new Arrivee(niveau, pied.getX() + 0.5, pied.getY(), pied.getZ() + 0.5, yaw, true);
            }
        }
        // Reached after all 24 angles fail.
        return null;
    }

    /** Première position, en montant sur 12 blocs, où le joueur tient debout : deux blocs sans
     * collision, une face solide dessous et pas de fluide. */
    @Nullable
    private static BlockPos place(ServerLevel niveau, int x, int y, int z) {
        // Charge le chunk avant de lire ses blocs.
        niveau.getChunk(x >> 4, z >> 4);
        // One mutable cursor is reused for every height, which is why a found position is copied
        // before it is returned.
        BlockPos.MutableBlockPos curseur = new BlockPos.MutableBlockPos();
        // Checks 12 heights, y through y + 11, and stops at the first that fits.
        for (int hauteur = y; hauteur < y + 12; hauteur++) {
            curseur.set(x, hauteur, z);
            BlockPos dessous = curseur.below();
            // Feet and head cells must have empty collision shapes, the block below must have a
            // sturdy top face, and the feet cell must hold no fluid.
            if (
                niveau.getBlockState(curseur).getCollisionShape(niveau, curseur).isEmpty()
                    && niveau.getBlockState(curseur.above()).getCollisionShape(niveau, curseur.above()).isEmpty()
                    && niveau.getBlockState(dessous).isFaceSturdy(niveau, dessous, Direction.UP)
                    && niveau.getFluidState(curseur).isEmpty()
            ) {
                // immutable() detaches the result from the cursor, which would otherwise change if
                // reused.
                return curseur.immutable();
            }
        }
        // No standable cell within the 12 heights; arrivee then tries its next angle.
        return null;
    }
}
