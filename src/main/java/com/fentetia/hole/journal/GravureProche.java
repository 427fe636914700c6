/*
 * Operator command, "fentetia_hole hole gravure proche" with an optional radius, that teleports
 * the player to the nearest inscription in their strate. chercher picks chunks within the radius
 * whose seeded draw says they hold an inscription, then sorts them nearest first. It loads at most
 * CHARGES_MAX of them, scans their sections for GraveLocal blocks and reads one row into a phrase.
 * After the first hit it only checks a small margin beyond. devant then finds a standing spot
 * north of the row, and proche reports the phrase and the number of chunks loaded.
 */
package com.fentetia.hole.journal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Commande qui cherche l'inscription la plus proche dans la strate du joueur et l'y téléporte. */
public final class GravureProche {
    /**
     * Default search radius in blocks, used when the radius argument is left out.
     */
    public static final int RAYON = 2000;
    /** Nombre maximal de tronçons chargés par recherche, les plus proches d'abord. */
    public static final int CHARGES_MAX = 96;

    private GravureProche() {
    }

    /**
     * premier is the easternmost block of the row, blocs holds the whole row from east to west,
     * phrase holds its words and charges counts the chunks loaded.
     */
    public record Trouvee(BlockPos premier, List<String> phrase, List<BlockPos> blocs, int charges) {
    }

    public static void enregistrer(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Requires permission level 2, and an explicit radius must be between 16 and 8000.
        RacineCommande.enregistrer(dispatcher, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(src -> src.hasPermission(2))
                        .then(Commands.literal("gravure")
                                .then(Commands.literal("proche")
                                        .executes(ctx -> proche(ctx.getSource(), RAYON))
                                        .then(Commands.argument("rayon", IntegerArgumentType.integer(16, 8000))
                                                .executes(ctx -> proche(ctx.getSource(),
                                                        IntegerArgumentType.getInteger(ctx, "rayon"))))))));
    }

    private static int proche(CommandSourceStack source, int rayon) throws CommandSyntaxException {
        // Throws when the source is not a player.
        ServerPlayer joueur = source.getPlayerOrException();
        ServerLevel niveau = joueur.serverLevel();
        // A negative strate means this dimension has no inscriptions.
        int strate = Inscriptions.strate(niveau);
        if (strate < 0) {
            source.sendFailure(Component.literal("gravure : pas d'inscriptions dans cette dimension"));
            return 0;
        }
        Trouvee trouve = chercher(niveau, strate, joueur.blockPosition(), rayon);
        if (trouve == null) {
            source.sendFailure(Component.literal("gravure : aucune inscription a moins de " + rayon + " blocs en S" + strate));
            return 0;
        }
        BlockPos cible = devant(niveau, trouve);
        // Yaw 0 faces south, toward the row one block away, and pitch 25 tilts the view down.
        joueur.teleportTo(niveau, cible.getX() + 0.5, cible.getY(), cible.getZ() + 0.5, 0, 25);
        String mots = String.join(" ", trouve.phrase());
        // true also broadcasts the message to other operators.
        source.sendSuccess(() -> Component.literal("gravure S" + strate + " : " + mots + " en "
                + trouve.premier().toShortString() + " (" + trouve.charges() + " troncons tires charges)"), true);
        HoleMod.LOGGER.info("[gravure] S{} {} en {}", strate, mots, trouve.premier().toShortString());
        return 1;
    }

    /** Tirage déterministe : ce tronçon de la strate porte-t-il une inscription ? */
    public static boolean tire(ServerLevel niveau, int strate, int cx, int cz) {
        // The factory is keyed by the "inscriptions" id and the world's random state, then placed
        // at (cx, strate, cz), so the same world always gives the same answer for a chunk.
        RandomSource alea = niveau.getChunkSource().randomState()
                .getOrCreateRandomFactory(HoleMod.id("inscriptions")).at(cx, strate, cz);
        // The odds are 1 in 64 in strate 0 and 1 in 16 elsewhere.
        return alea.nextInt(strate == 0 ? 64 : 16) == 0;
    }

    /** Inscription la plus proche d'un point, parmi les tronçons tirés dans le rayon. */
    public static Trouvee chercher(ServerLevel niveau, int strate, BlockPos origine, int rayon) {
        return chercher(niveau, strate, origine, rayon, false);
    }

    /** @param legere hors strate 0, ne génère les tronçons que jusqu'à l'étape du bruit */
    public static Trouvee chercher(ServerLevel niveau, int strate, BlockPos origine, int rayon, boolean legere) {
        // >> 4 floors even for negatives, so x = -1 falls in chunk -1.
        int cx = origine.getX() >> 4;
        int cz = origine.getZ() >> 4;
        // A radius of 2000 gives 125 chunks, and the circle test uses squared chunk offsets, so
        // (3,4) has 25.
        int rayonChunks = rayon >> 4;
        List<long[]> candidats = new ArrayList<>();
        for (int dx = -rayonChunks; dx <= rayonChunks; dx++) {
            for (int dz = -rayonChunks; dz <= rayonChunks; dz++) {
                if (dx * dx + dz * dz <= rayonChunks * rayonChunks && tire(niveau, strate, cx + dx, cz + dz)) {
                    // Each entry holds chunk x, chunk z and the squared offset used for sorting
                    // and for the ring cutoff.
                    candidats.add(new long[]{cx + dx, cz + dz, (long) dx * dx + (long) dz * dz});
                }
            }
        }
        // Nearest first. List.sort is stable, so ties keep their scan order.
        candidats.sort(Comparator.comparingLong(en -> en[2]));

        int charges = 0;
        Trouvee meilleur = null;
        double bestDist2 = Double.MAX_VALUE;
        // Stays at -1 until a first hit, so the ring test cannot stop the loop early.
        long ringUtile = -1;
        for (long[] chunk : candidats) {
            // Passé le premier trouvé, on n'explore plus que deux tronçons de marge au-delà de son anneau.
            if (meilleur != null && chunk[2] > ringUtile) break;
            // Large radii can stop here and return null even though drawn chunks remain.
            if (charges >= CHARGES_MAX) break;
            charges++;
            ChunkPos pos = new ChunkPos((int) chunk[0], (int) chunk[1]);
            // A light search outside strate 0 loads only to the NOISE stage, and otherwise the
            // chunk is fully loaded.
            ChunkAccess access = legere && strate > 0
                    ? niveau.getChunkSource().getChunk(pos.x, pos.z, ChunkStatus.NOISE, true)
                    : niveau.getChunk(pos.x, pos.z);
            List<BlockPos> blocs = graves(access);
            // Only a full LevelChunk can be forced, so chunks at the NOISE stage with no engraving
            // are skipped.
            if (blocs.isEmpty() && access instanceof LevelChunk) {
                // Tronçon chargé sans grave : on force la pose des inscriptions puis on relit.
                JournauxAventuriers.forcer(niveau, strate, pos);
                blocs = graves(access);
            }
            if (blocs.isEmpty()) continue;
            Trouvee essai = lire(blocs, charges);
            essai = new Trouvee(essai.premier(), phrase(access, essai), essai.blocs(), charges);
            // Distance is measured to the row's first block rather than the chunk, so a later
            // chunk in the ring can win.
            double dist2 = essai.premier().distSqr(origine);
            if (dist2 < bestDist2) {
                bestDist2 = dist2;
                meilleur = essai;
                // The square root is truncated. A hit at 25 gives ring 7, so chunks up to 49 are
                // still checked.
                long anneau = (long) Math.sqrt(chunk[2]) + 2;
                ringUtile = anneau * anneau;
            }
        }
        // Rebuilt so charges reports the total loaded, not the count when the best was found.
        return meilleur == null ? null
                : new Trouvee(meilleur.premier(), meilleur.phrase(), meilleur.blocs(), charges);
    }

    /** Positions de tous les blocs gravés d'un tronçon, section par section. */
    static List<BlockPos> graves(ChunkAccess chunk) {
        List<BlockPos> trouve = new ArrayList<>();
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            // The palette check lets sections without any engraved block skip the full 4096-cell
            // scan.
            if (sections[i].hasOnlyAir() || !sections[i].maybeHas(etat -> etat.getBlock() instanceof GraveLocal)) continue;
            // Section coordinate to block Y, so section -4 starts at -64.
            int baseY = chunk.getSectionYFromSectionIndex(i) << 4;
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    // With y outermost, then z, then x, the list runs from the lowest found block
                    // upward, which decides the row lire keeps.
                    for (int x = 0; x < 16; x++) {
                        if (sections[i].getBlockState(x, y, z).getBlock() instanceof GraveLocal) {
                            trouve.add(new BlockPos(chunk.getPos().getMinBlockX() + x, baseY + y,
                                    chunk.getPos().getMinBlockZ() + z));
                        }
                    }
                }
            }
        }
        return trouve;
    }

    /** Garde la rangée de même Z que le premier bloc, lue de l'est vers l'ouest. */
    private static Trouvee lire(List<BlockPos> blocs, int charges) {
        // Despite its name, y0 holds the Z of the first block found.
        int y0 = blocs.get(0).getZ();
        List<BlockPos> rangee = new ArrayList<>(blocs.stream().filter(p -> p.getZ() == y0).toList());
        // Sorting by descending X puts east first, so index 0 is the easternmost block.
        rangee.sort((a, b) -> Integer.compare(b.getX(), a.getX()));
        // The phrase is left null here and filled in by the caller.
        return new Trouvee(rangee.get(0), null, rangee, charges);
    }

    public static List<String> phrase(ChunkAccess chunk, Trouvee trouve) {
        List<String> mots = new ArrayList<>();
        for (BlockPos pos : trouve.blocs()) {
            BlockState etat = chunk.getBlockState(pos);
            // Positions whose block is no longer engraved are skipped, so the phrase can be
            // shorter than the row.
            if (etat.getBlock() instanceof GraveLocal grave) {
                mots.add(Inscriptions.ordre(grave.strate()).get(etat.getValue(GraveLocal.MOT)));
            }
        }
        return mots;
    }

    /** Place libre un pas au nord du milieu de la rangée, cherchée jusqu'à six blocs plus haut ou plus bas ;
        à défaut, deux blocs au-dessus du milieu. */
    static BlockPos devant(ServerLevel niveau, Trouvee trouve) {
        // The middle index is size/2, so 5 blocks give index 2, and 4 blocks also give index 2,
        // just west of the centre.
        BlockPos centre = trouve.blocs().get(trouve.blocs().size() / 2);
        for (int dy = 0; dy <= 6; dy++) {
            // Each height is tried above and then below, so dy 0 is checked twice.
            for (int signe : new int[]{1, -1}) {
                // -1 on Z is one step north of the row.
                BlockPos base = centre.offset(0, signe * dy, -1);
                // Feet and head must have no collision, the floor must be sturdy and there must be
                // no fluid at the feet.
                if (niveau.getBlockState(base).getCollisionShape(niveau, base).isEmpty()
                        && niveau.getBlockState(base.above()).getCollisionShape(niveau, base.above()).isEmpty()
                        && niveau.getBlockState(base.below()).isFaceSturdy(niveau, base.below(), Direction.UP)
                        && niveau.getFluidState(base).isEmpty()) {
                    return base;
                }
            }
        }
        // This fallback is not checked for space or floor.
        return centre.above(2);
    }
}
