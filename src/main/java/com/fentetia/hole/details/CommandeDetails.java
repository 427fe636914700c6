/*
 * Registers operator commands that check the hand-placed scenes generated in the stratum
 * dimensions and report what each scene anchor contains. The central scanner, trouve, walks one
 * chunk column and turns every recognised detail block into a "name x, y, z" string. Per-stratum
 * rules then decide whether a scene is complete: attendu and attendu2 use substring and count
 * tests, and sN uses the counts from ScenesStrate.attendu. s1, s2 and sN recompute the anchor list
 * from the terrain and the world's random state, print one line per anchor and optionally teleport
 * the player onto one anchor. tuer kills the survivors near each anchor and checks the title of
 * the book they drop, and laine counts wool tufts over a grid of chunks. Whenever a chunk is
 * forced for the duration of a check, it is released afterwards only if it was not already forced.
 */
package com.fentetia.hole.details;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.faune.s8.FauneS8;
import com.fentetia.hole.journal.BlocJournal;
import com.fentetia.hole.journal.GraveLocal;
import com.fentetia.hole.journal.HistoiresJournaux;
import com.fentetia.hole.journal.Inscriptions;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate1.Strate1;
import com.fentetia.hole.strate1.TerrainStrate1;
import com.fentetia.hole.strate2.Strate2;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.Strate5;
import com.fentetia.hole.strate7.Strate7;
import com.fentetia.hole.teinture.Teintures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** Commandes de controle des scenes posees dans les strates. Requiert le niveau de permission 2. */
public final class CommandeDetails {
    private CommandeDetails() {
    }

    /**
     * Every subcommand hangs under the "hole" node, so the permission-level-2 requirement covers
     * them all. Forms without an "n" argument pass -1 as the teleport index, which no anchor index
     * can equal, so no teleport happens. Brigadier enforces the argument ranges before the methods
     * run: s1 accepts 0–20, s2 accepts 0–30, strata 3–12, anchors 0–60 and 1–4000 chunks for
     * laine.
     */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        RacineCommande.enregistrer(d, literal("fentetia_hole")
                .then(literal("hole").requires(s -> s.hasPermission(2))
                        .then(literal("details")
                                // Strate 1 : scenes, tp vers une ancre, et comptage de la laine.
                                .then(literal("s1")
                                        .executes(c -> s1(c.getSource(), -1))
                                        .then(literal("tp")
                                                .then(argument("n", IntegerArgumentType.integer(0, 20))
                                                        .executes(c -> s1(c.getSource(),
                                                                IntegerArgumentType.getInteger(c, "n")))))
                                        .then(literal("laine")
                                                .then(argument("troncons", IntegerArgumentType.integer(1, 4000))
                                                        .executes(c -> laine(c.getSource(),
                                                                IntegerArgumentType.getInteger(c, "troncons"))))))
                                // Strate 2 : scenes et tp vers une ancre.
                                .then(literal("s2")
                                        .executes(c -> s2(c.getSource(), -1))
                                        .then(literal("tp")
                                                .then(argument("n", IntegerArgumentType.integer(0, 30))
                                                        .executes(c -> s2(c.getSource(),
                                                                IntegerArgumentType.getInteger(c, "n"))))))
                                // Strates 3 a 12 : balayage des blocs et entites des ancres contre
                                // ScenesStrate.attendu, compte des manques et tp optionnel sur une ancre.
                                .then(literal("strate")
                                        .then(argument("s", IntegerArgumentType.integer(3, 12))
                                                .executes(c -> sN(c.getSource(),
                                                        IntegerArgumentType.getInteger(c, "s"), -1))
                                                .then(argument("n", IntegerArgumentType.integer(0, 60))
                                                        .executes(c -> sN(c.getSource(),
                                                                IntegerArgumentType.getInteger(c, "s"),
                                                                IntegerArgumentType.getInteger(c, "n"))))))
                                // On tue les survivants d'une strate et l'on verifie le carnet laisse.
                                .then(literal("tuer")
                                        .then(argument("s", IntegerArgumentType.integer(3, 12))
                                                .executes(c -> tuer(c.getSource(),
                                                        IntegerArgumentType.getInteger(c, "s"))))))));
    }

    /** Les details de la tranche d'une ancre de la strate 1. */
    public static List<String> trouve(ServerLevel n, ScenesS1.Ancre an, List<BlockPos> ou) {
        // A stratum 1 anchor is scanned over its own chunk with the stratum 1 naming rules.
        return trouve(n, an.troncon(), 1, ou);
    }

    /** Les noms des blocs-details de la tranche, avec positions. Remplit {@code ou} des positions
     *  trouvees, pour une eventuelle teleportation. */
    public static List<String> trouve(ServerLevel n, ChunkPos cp, int strate, List<BlockPos> ou) {
        // Every entry in l ends with the block position. Mirror warnings are added to l but not to
        // ou, so the two lists are not index-aligned.
        List<String> l = new ArrayList<>();
        // ServerLevel.getChunk loads or generates the chunk to full status if it is not already
        // present. Later reads go straight to the chunk using world coordinates.
        LevelChunk c = n.getChunk(cp.x, cp.z);
        // One mutable position is reused for every cell. below(), above() and relative() return
        // new positions and leave m unchanged. Anything kept past this iteration must therefore be
        // an immutable() copy, as on the ou.add line.
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        int x0 = cp.getMinBlockX(), z0 = cp.getMinBlockZ();
        // The whole build height of the 16 x 16 column is scanned, so each call reads 256 times
        // the world height in block states.
        for (int y = n.getMinBuildHeight(); y < n.getMaxBuildHeight(); y++) {
            for (int lx = 0; lx < 16; lx++) {
                for (int lz = 0; lz < 16; lz++) {
                    BlockState e = c.getBlockState(m.set(x0 + lx, y, z0 + lz));
                    String nom = null;
                    // This first chain names the mod's own detail blocks. A journal's HISTOIRE
                    // index is looked up in the stratum's story list, and an index past the end of
                    // the list prints as "#index"; for example, index 5 with three stories gives
                    // "journal '#5'".
                    if (e.getBlock() instanceof BlocObjetPose) {
                        nom = BlocObjetPose.NOMS.get(e.getValue(BlocObjetPose.OBJET));
                    } else if (e.getBlock() instanceof BlocEcorceGravee || e.getBlock() instanceof BlocDecor) {
                        nom = BuiltInRegistries.BLOCK.getKey(e.getBlock()).getPath();
                    } else if (e.getBlock() instanceof BlocJournal) {
                        int h = e.getValue(BlocJournal.HISTOIRE);
                        List<HistoiresJournaux.Histoire> hs = HistoiresJournaux.de(strate);
                        nom = "journal '" + (h < hs.size() ? hs.get(h).titre() : "#" + h) + "'";
                    }
                    // This second chain is a separate if, so a match here overwrites any name
                    // chosen by the first chain, and within it the first matching branch wins.
                    // Glyphs get words from Inscriptions.ordre only when the stratum is below
                    // MESSAGES.size(); otherwise the empty list makes every glyph print as
                    // "#word-index".
                    if (e.getBlock() instanceof GraveLocal && strate >= 2) {
                        int mo = e.getValue(GraveLocal.MOT);
                        List<String> ord = strate < Inscriptions.MESSAGES.size() ? Inscriptions.ordre(strate) : List.of();
                        nom = "glyphe " + (mo < ord.size() ? ord.get(mo) : "#" + mo);
                    } else if (e.getBlock() instanceof BlocObjetLaisse b) {
                        nom = "objet " + b.nom(e);
                    } else if (e.getBlock() instanceof BlocEcrit b) {
                        nom = "ecrit " + b.nom(e);
                    } else if (strate >= 3 && e.is(Blocks.OAK_FENCE)) {
                        nom = "piquet";
                    } else if (strate >= 3 && e.is(Blocks.DIRT_PATH)) {
                        nom = "chemin";
                    } else if (strate >= 3 && e.is(Blocks.COBBLESTONE_SLAB)) {
                        nom = "pierre";
                    } else if (strate == 4 && e.is(Strate4.CHAPEAU_REBOND.get())
                            && c.getBlockState(m.below()).is(Strate4.PIED.get())) {
                        nom = "chapeau";
                    } else if (strate == 4 && e.is(Blocks.WHITE_WALL_BANNER)) {
                        nom = "robe";
                    } else if (strate == 4 && e.is(Blocks.RED_WOOL)
                            && !c.getBlockState(m.below()).is(Blocks.RED_WOOL)
                            && !c.getBlockState(m.below()).is(Blocks.GRAY_WOOL)) {
                        nom = "echarpe";
                    } else if (strate == 5 && e.is(Strate5.RACINE.get())) {
                        nom = "racine";
                    } else if (strate == 5 && e.is(Cordes.CORDE.get())
                            && !c.getBlockState(m.below()).is(Cordes.CORDE.get())) {
                        nom = "corde";
                    } else if (strate == 7 && e.is(Blocks.GRAVEL)) {
                        nom = "tas";
                    } else if (strate == 7 && e.is(Blocks.WATER)) {
                        nom = "source";
                    } else if (strate == 7 && e.is(Blocks.COAL_BLOCK)) {
                        nom = "meule";
                    } else if (strate == 7 && e.is(Blocks.COBBLESTONE)) {
                        nom = "autel";
                    } else if (strate == 7 && e.is(Blocks.MAGMA_BLOCK)
                            && !c.getBlockState(m.above()).isSolidRender(c, m.above())
                            && !c.getBlockState(m.above(2)).isSolidRender(c, m.above(2))
                            && c.getBlockState(m.above(3)).is(Strate7.ROCHE.get())) {
                        nom = "four";
                    } else if ((strate == 5 || strate == 4) && e.is(Blocks.MANGROVE_ROOTS)) {
                        nom = "nid";
                    } else if ((strate == 6 || strate == 9) && e.is(Blocks.GRAVEL)) {
                        nom = "tas";
                    } else if (strate == 6 && e.is(Blocks.BROWN_WOOL)) {
                        nom = "sac";
                    } else if (strate == 6 && e.is(Blocks.TINTED_GLASS)) {
                        nom = "noir";
                    } else if (strate == 6 && e.is(Blocks.LIGHT_BLUE_STAINED_GLASS)) {
                        nom = "croix";
                    } else if (strate == 6 && e.is(Blocks.COARSE_DIRT)) {
                        nom = "nid";
                    } else if (strate == 8 && e.is(FauneS8.CACHE_RENARDE.get())) {
                        nom = "cache";
                    } else if (strate == 8 && e.is(Teintures.parId("lumiere").bloc("email").get())) {
                        // emaux du soleil : joint a ses trois voisins, ou disjoint
                        nom = soleilJoint(n, m.immutable()) ? "soleil" : "soleil_disjoint";
                    }
                    // This check is independent of the naming chains. It adds its own entry,
                    // leaves nom unchanged and records no position in ou.
                    if (e.getBlock() instanceof BlocObjetLaisse b
                            && b.nom(e).equals("miroir_seligmann")
                            && e.hasProperty(BlocObjetLaisse.FACING)
                            && !c.getBlockState(m.relative(e.getValue(BlocObjetLaisse.FACING))).isAir()) {
                        // Miroir dont la face donne sur un bloc non vide.
                        l.add("miroir face paroi " + m.toShortString());
                    }
                    // On stratum 2, these four blocks override whatever name the chains above gave
                    // them.
                    if (strate == 2) {
                        if (e.is(Blocks.TRIPWIRE)) {
                            nom = "fil";
                        } else if (e.is(Blocks.LADDER)) {
                            nom = "echelle";
                        } else if (e.is(Cordes.PITON.get())) {
                            nom = "piton";
                        } else if (e.is(Strate2.MURET_BRIQUES.get())) {
                            nom = "muret";
                        }
                    }
                    // The name of a barrel holding cones includes the stack count, and the stratum
                    // 1 CLOVIS rule tests for exactly "cabane 41 cones". Only the first slot is
                    // read.
                    if (e.is(Blocks.BARREL) && n.getBlockEntity(m) instanceof BarrelBlockEntity t
                            && t.getItem(0).is(Strate1.CONE.get().asItem()) && estCabane(n, m.immutable())) {
                        nom = "cabane " + t.getItem(0).getCount() + " cones";
                    }
                    // The crevasse name still starts with "hole_squelette ", so both substring
                    // checks and compte on "hole_squelette" keep matching it.
                    if (e.getBlock() == Details.SQUELETTE.get() && crevasse(n, m.immutable())) {
                        nom = "hole_squelette (crevasse)";
                    }
                    // Only cells that received a name are reported. Their positions go to ou in
                    // scan order: y upward, then x, then z.
                    if (nom != null) {
                        l.add(nom + " " + m.toShortString());
                        ou.add(m.immutable());
                    }
                }
            }
        }
        return l;
    }

    /** Le coin (dx, dz) vers lequel donne un quadrant d'email du soleil selon son orientation. */
    static int[] coinSoleil(Direction f) {
        // Each facing maps to a diagonal corner (dx, dz): WEST gives (-1, 1), NORTH gives (-1, -1)
        // and EAST gives (1, -1). SOUTH, like any other value, falls to the default (1, 1).
        return switch (f) {
            case WEST -> new int[]{-1, 1};
            case NORTH -> new int[]{-1, -1};
            case EAST -> new int[]{1, -1};
            default -> new int[]{1, 1};
        };
    }

    /** Les trois autres quadrants du Soleil sont-ils posés dans leur alignement autour du bloc {@code m} ? */
    private static boolean soleilJoint(BlockGetter c, BlockPos m) {
        // The block at m must carry HorizontalDirectionalBlock.FACING, or getValue throws. The
        // three neighbours lie toward m's corner: one step in x, one in z, and the diagonal. Each
        // must be the same email block, and its corner must be mirrored on every axis along which
        // it is offset. Example: m faces NORTH, so k = (-1, -1). The neighbour at (-1, 0) must
        // give (1, -1), which is EAST; the one at (0, -1) must give (-1, 1), which is WEST; the
        // one at (-1, -1) must give (1, 1), which is SOUTH.
        Block b = Teintures.parId("lumiere").bloc("email").get();
        int[] k = coinSoleil(c.getBlockState(m).getValue(HorizontalDirectionalBlock.FACING));
        for (int[] o : new int[][]{{k[0], 0}, {0, k[1]}, {k[0], k[1]}}) {
            BlockState v = c.getBlockState(m.offset(o[0], 0, o[1]));
            // The block type is tested before the facing is read, so a foreign neighbour returns
            // false instead of throwing.
            if (!v.is(b)) return false;
            int[] w = coinSoleil(v.getValue(HorizontalDirectionalBlock.FACING));
            if (w[0] != (o[0] != 0 ? -k[0] : k[0]) || w[1] != (o[1] != 0 ? -k[1] : k[1])) return false;
        }
        return true;
    }

    /**
     * Both the stratum 1 level and the current terrain are required, because anchors are rebuilt
     * from the terrain and from a seed derived from the level's random state. The return value is
     * the number of complete anchors.
     */
    private static int s1(CommandSourceStack src, int tp) {
        ServerLevel n = src.getServer().getLevel(Strates.STRATE_1);
        TerrainStrate1 t = TerrainStrate1.actuel();
        if (n == null || t == null) {
            src.sendFailure(Component.literal("details s1 : strate 1 absente"));
            return 0;
        }
        List<ScenesS1.Ancre> as = ScenesS1.ancres(t, ScenesS1.graine(n.getChunkSource().randomState()));
        int ok = 0;
        for (int i = 0; i < as.size(); i++) {
            ScenesS1.Ancre an = as.get(i);
            List<BlockPos> ou = new ArrayList<>();
            List<String> l = trouve(n, an, ou);
            boolean bon = attendu(an.scene(), l);
            ok += bon ? 1 : 0;
            // Copies of the loop values are made so the message supplier can capture effectively
            // final variables. The false argument keeps each line from being broadcast to other
            // operators.
            int k = i;
            src.sendSuccess(() -> Component.literal("[" + k + "] " + an.scene() + (bon ? " OK" : " MANQUE")
                    + " troncon " + an.troncon() + " (" + an.x() + ", " + an.z() + ") : "
                    + String.join(" ; ", l)), false);
            // The teleport goes to the first detail found, offset by 2.5 blocks on x and z, with
            // yaw 135 and pitch 30. An anchor with no details gives no teleport.
            if (i == tp && !ou.isEmpty() && src.getEntity() instanceof ServerPlayer j) {
                BlockPos p = ou.get(0);
                j.teleportTo(n, p.getX() + 2.5, p.getY() + 1.0, p.getZ() + 2.5, 135, 30);
            }
        }
        int fin = ok;
        // The denominator is the number of scene kinds, while the anchor count is printed
        // separately, so the two figures can differ.
        src.sendSuccess(() -> Component.literal("details s1 : " + fin + " / " + ScenesS1.Scene.values().length
                + " scenes completes (" + as.size() + " ancres)"), false);
        return ok;
    }

    /**
     * This mirrors s1 for stratum 2, using stratum 2's naming rules and attendu2.
     */
    private static int s2(CommandSourceStack src, int tp) {
        ServerLevel n = src.getServer().getLevel(Strates.STRATE_2);
        TerrainStrate2 t = TerrainStrate2.actuel();
        if (n == null || t == null) {
            src.sendFailure(Component.literal("details s2 : strate 2 absente"));
            return 0;
        }
        List<ScenesS2.Ancre> as = ScenesS2.ancres(t, ScenesS2.graine(n.getChunkSource().randomState()));
        int ok = 0;
        for (int i = 0; i < as.size(); i++) {
            ScenesS2.Ancre an = as.get(i);
            List<BlockPos> ou = new ArrayList<>();
            List<String> l = trouve(n, an.troncon(), 2, ou);
            boolean bon = attendu2(an.scene(), l);
            ok += bon ? 1 : 0;
            int k = i;
            src.sendSuccess(() -> Component.literal("[" + k + "] " + an.scene() + (bon ? " OK" : " MANQUE")
                    + " troncon " + an.troncon() + " (" + an.x() + ", " + an.y() + ", " + an.z() + ") : "
                    + String.join(" ; ", l)), false);
            if (i == tp && src.getEntity() instanceof ServerPlayer j) {
                BlockPos p = null;
                // The teleport target is the first found position that is not the stratum 2
                // inscription block. If there is none, it is the first found position, and if
                // nothing was found at all, the anchor's own coordinates. Unlike s1, a teleport
                // therefore always happens for the chosen index.
                for (BlockPos q : ou) if (!n.getBlockState(q).is(Inscriptions.BLOCS.get(2).get())) { p = q; break; }
                p = p != null ? p : (ou.isEmpty() ? new BlockPos(an.x(), an.y(), an.z()) : ou.get(0));
                j.teleportTo(n, p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, 135, 30);
            }
        }
        int fin = ok;
        src.sendSuccess(() -> Component.literal("details s2 : " + fin + " / " + ScenesS2.Scene.values().length
                + " scenes completes (" + as.size() + " ancres)"), false);
        return ok;
    }

    private static String court(String t, int s, boolean bon) {
        // Below stratum 4, the detail list is returned whole. From stratum 4 on, complete scenes
        // print no list, and failing ones are cut to 160 characters plus "...", so a 200-character
        // list becomes 163 characters.
        return s < 4 ? t : bon ? "" : (t.length() > 160 ? t.substring(0, 160) + "..." : t);
    }

    /** Tue les survivants des ancres d'une strate et verifie que chacun lache le carnet attendu. */
    private static int tuer(CommandSourceStack src, int s) {
        // The dimension key is built as fentetia_hole:strate_<s>. Both the level and the
        // ScenesStrate.DERNIERS entry for the stratum must exist. The entry's first element is the
        // Site, and its second is passed through unchanged.
        ServerLevel n = src.getServer().getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_" + s)));
        Object[] d = ScenesStrate.DERNIERS.get(s);
        if (n == null || d == null) {
            src.sendFailure(Component.literal("tuer strate " + s + " : pas de scenes"));
            return 0;
        }
        List<ScenesStrate.Ancre> as = ScenesStrate.ancres(s, (ScenesStrate.Site) d[0], d[1],
                ScenesStrate.graine(n.getChunkSource().randomState(), s));
        int ok = 0, vus = 0;
        for (ScenesStrate.Ancre an : as) {
            ChunkPos cp = an.troncon();
            // The prior forced state is recorded, so the loop's final line only releases chunks
            // that this command itself forced.
            boolean deja = n.getForcedChunks().contains(cp.toLong());
            n.setChunkForced(cp.x, cp.z, true);
            // The box spans the whole chunk column. The maxima add 1 because block coordinates
            // name the lower corner of each block.
            net.minecraft.world.phys.AABB bo = new net.minecraft.world.phys.AABB(cp.getMinBlockX(),
                    n.getMinBuildHeight(), cp.getMinBlockZ(), cp.getMaxBlockX() + 1, n.getMaxBuildHeight(),
                    cp.getMaxBlockZ() + 1);
            for (Survivant v : n.getEntitiesOfClass(Survivant.class, bo)) {
                vus++;
                String attendu = v.variante().carnet();
                // The search box for the dropped book is taken from the survivor's bounding box,
                // widened by 3 blocks, before the kill.
                net.minecraft.world.phys.AABB pr = v.getBoundingBox().inflate(3);
                v.kill();
                String titre = null;
                for (net.minecraft.world.entity.item.ItemEntity it
                        : n.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, pr)) {
                    net.minecraft.world.item.component.WrittenBookContent w
                            = it.getItem().get(net.minecraft.core.component.DataComponents.WRITTEN_BOOK_CONTENT);
                    // If several written books lie in the box, the last one iterated supplies the
                    // title. With none, titre stays null and the equals test fails.
                    if (w != null) titre = w.title().raw();
                }
                boolean bon = attendu.equals(titre);
                ok += bon ? 1 : 0;
                String t = titre;
                src.sendSuccess(() -> Component.literal("tuer s" + s + " " + v.variante().id()
                        + (bon ? " OK carnet '" : " ECHEC carnet '") + t + "' (attendu '" + attendu + "')"), false);
            }
            if (!deja) n.setChunkForced(cp.x, cp.z, false);
        }
        // vus counts every survivor found, so the summary reads as books matched out of survivors
        // killed.
        int a = ok, b = vus;
        src.sendSuccess(() -> Component.literal("tuer strate " + s + " : " + a + " / " + b
                + " carnets lâchés"), false);
        return ok;
    }

    /** Controle des scenes d'une strate : comptage des blocs et entites attendus par
     *  {@link ScenesStrate#attendu} pour chaque ancre. Rapport compact, tp optionnel sur l'ancre {@code tp}. */
    private static int sN(CommandSourceStack src, int s, int tp) {
        ServerLevel n = src.getServer().getLevel(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.DIMENSION,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate_" + s)));
        if (n == null) {
            src.sendFailure(Component.literal("details strate " + s + " : dimension absente"));
            return 0;
        }
        // Loads chunk (0, 0) of the stratum before ScenesStrate.DERNIERS is read.
        n.getChunk(0, 0);
        Object[] d = ScenesStrate.DERNIERS.get(s);
        if (d == null) {
            src.sendFailure(Component.literal("details strate " + s + " : aucun site (generateur sans scenes ?)"));
            return 0;
        }
        List<ScenesStrate.Ancre> as = ScenesStrate.ancres(s, (ScenesStrate.Site) d[0], d[1],
                ScenesStrate.graine(n.getChunkSource().randomState(), s));
        int ok = 0;
        for (int i = 0; i < as.size(); i++) {
            ScenesStrate.Ancre an = as.get(i);
            List<BlockPos> ou = new ArrayList<>();
            // The forced state is read before the try, so the finally block can restore it even
            // when an anchor throws.
            boolean deja = n.getForcedChunks().contains(an.troncon().toLong());
            // Une erreur sur une ancre est rapportee sans interrompre les suivantes.
            try {
                // The block scan happens before the chunk is forced. Forcing comes next, and the
                // entity query follows.
                List<String> l = trouve(n, an.troncon(), s, ou);
                n.setChunkForced(an.troncon().x, an.troncon().z, true);
                net.minecraft.world.phys.AABB bo = new net.minecraft.world.phys.AABB(
                        an.troncon().getMinBlockX(), n.getMinBuildHeight(), an.troncon().getMinBlockZ(),
                        an.troncon().getMaxBlockX() + 1, n.getMaxBuildHeight(), an.troncon().getMaxBlockZ() + 1);
                // Seuls les survivants et les entites nommees sont listes.
                for (net.minecraft.world.entity.Entity e : n.getEntities((net.minecraft.world.entity.Entity) null, bo,
                        x -> x instanceof Survivant || x.hasCustomName())) {
                    // Entities are listed as "survivant <variant id>" or "bete <custom name>".
                    // This lets compte match keys from ScenesStrate.attendu by prefix in the same
                    // way as block entries.
                    l.add((e instanceof Survivant v ? "survivant " + v.variante().id()
                            : "bete " + e.getCustomName().getString()) + " " + e.blockPosition().toShortString());
                }
                java.util.Map<String, Integer> att = ScenesStrate.attendu(an.scene());
                List<String> manque = new ArrayList<>();
                for (java.util.Map.Entry<String, Integer> a : att.entrySet()) {
                    // A key counts as missing when it matches fewer entries than required, and it
                    // is reported as "key xN" using the required count N.
                    if (compte(l, a.getKey()) < a.getValue()) manque.add(a.getKey() + " x" + a.getValue());
                }
                boolean bon = manque.isEmpty();
                ok += bon ? 1 : 0;
                int k = i;
                src.sendSuccess(() -> Component.literal("[" + k + "] s" + s + " " + an.scene().id()
                        + (bon ? " OK" : " MANQUE " + manque) + " troncon " + an.troncon() + " (" + an.x()
                        + ", " + an.y() + ", " + an.z() + ") : " + court(String.join(" ; ", l), s, bon)), false);
                if (i == tp && src.getEntity() instanceof ServerPlayer j) {
                    BlockPos p = ou.isEmpty() ? new BlockPos(an.x(), an.y(), an.z()) : ou.get(0);
                    j.teleportTo(n, p.getX() + 0.5, p.getY() + 1.0, p.getZ() + 0.5, 135, 30);
                }
            } catch (RuntimeException ex) {
                HoleMod.LOGGER.error("[details] s{} scene {} : erreur", s, i, ex);
                StackTraceElement[] st = ex.getStackTrace();
                // The player sees the exception text plus its top two stack frames. The full trace
                // goes to the log.
                String w = ex + (st.length > 0 ? " @ " + st[0] : "") + (st.length > 1 ? " < " + st[1] : "");
                src.sendFailure(Component.literal("[" + i + "] s" + s + " ERREUR " + w));
            } finally {
                if (!deja) n.setChunkForced(an.troncon().x, an.troncon().z, false);
            }
        }
        // The denominator is the stratum's scene count from DonneesLaisses, not the number of
        // anchors.
        int fin = ok, tot = DonneesLaisses.scenes(s).size();
        src.sendSuccess(() -> Component.literal("details strate " + s + " : " + fin + " / " + tot
                + " scenes completes (" + as.size() + " ancres)"), false);
        return ok;
    }

    /** La scene {@code s} de la strate 2 est-elle complete d'apres les details trouves ? */
    static boolean attendu2(ScenesS2.Scene s, List<String> l) {
        // Joining with "|" lets one contains() test search every entry at once, including the
        // titles and block ids inside them. compte counts by entry prefix instead.
        String tout = String.join("|", l);
        return switch (s) {
            case MINEUR -> tout.contains("hole_squelette") && tout.contains("lampe_mineur")
                    && tout.contains("glyphe KANANA") && tout.contains("paroi_gravee_creuser")
                    && tout.contains("paroi_gravee_consonnes");
            case ROSALIE -> tout.contains("Rosalie Chabert") && tout.contains("corde_marcel");
            case AUGUSTIN -> tout.contains("Mes amies les boules") && compte(l, "glyphe AASA") >= 6
                    && tout.contains("paroi_gravee_frere_allie");
            case SAINFOIN -> tout.contains("hole_squelette") && tout.contains("sacoche_sainfoin");
            case HILAIRE -> tout.contains("hole_squelette") && tout.contains("corde_hilaire")
                    && tout.contains("Deux sous") && compte(l, "fil") >= 3
                    && tout.contains("noeud_hilaire") && tout.contains("chanvre_hilaire");
            case MACON -> compte(l, "muret") >= 5 && tout.contains("Le maçon");
            case BALLAND -> tout.contains("paroi_gravee_deux") && tout.contains("Le maître d'école");
            case ALCIDE -> tout.contains("Dulac, Alcide") && tout.contains("billet_gaston");
            // SOUBISE needs exactly six bales and VIDAL exactly four buckets. A surplus fails
            // these two scenes.
            case SOUBISE -> compte(l, "ballot_soubise") == 6;
            case THEO -> compte(l, "glyphe TIRA") >= 2 && tout.contains("cinq mois")
                    && tout.contains("bottes_theo");
            case THEO_FOND -> tout.contains("chaussettes_theo") && tout.contains("charbon_theo");
            case BASILE -> tout.contains("Le sonneur de cor") && tout.contains("cor_basile");
            case JULES -> tout.contains("pitons_jules");
            case ISIDORE -> tout.contains("Lettres à personne");
            // "piton " with its trailing space matches only the plain piton entry, not
            // "pitons_jules".
            case LUCIEN -> tout.contains("piton ") && compte(l, "echelle") >= 6
                    && tout.contains("hole_squelette");
            case VEILLE -> tout.contains("hole_squelette");
            case VIDAL -> compte(l, "seau_vidal") == 4;
        };
    }

    /** La scene {@code s} de la strate 1 est-elle complete d'apres les details trouves ? Controle par
     *  mots-cles et quantites propres a chaque figure. */
    static boolean attendu(ScenesS1.Scene s, List<String> l) {
        // This works like attendu2. Keys such as "Brugère'" and "Le photographe'" include the
        // closing quote of a journal title, so they match only the end of the title.
        String tout = String.join("|", l);
        return switch (s) {
            case CONTOURNER -> tout.contains("hole_ecorce_gravee_contourner");
            case REPOSOIR -> tout.contains("hole_croix_procession") && tout.contains("gravee_bastide")
                    && tout.contains("gravee_fourcade") && tout.contains("gravee_lelong")
                    && tout.contains("Gervais") && tout.contains("Brugère'");
            case DEPOT_LENOIR -> tout.contains("Lenoir, Gilles") && tout.contains("sac_cordes")
                    && tout.contains("sac_vivres") && tout.contains("boite_prosper")
                    && tout.contains("gourde_mathilde");
            case HECTOR -> tout.contains("hole_squelette") && tout.contains("Le parapluie");
            case CLARISSE -> tout.contains("fiançailles") && tout.contains("alliance_clarisse");
            case ANATOLE -> tout.contains("L'horloger") && tout.contains("montre_breguet");
            case HONORE -> tout.contains("Le parrain") && tout.contains("plaque_nadar");
            case CHAPEAU_ACHILLE -> tout.contains("chapeau_achille");
            case METRONOME -> tout.contains("piano") && tout.contains("metronome");
            case SOUCHE -> tout.contains("hole_souche_allumee") && tout.contains("L'allumeur")
                    && tout.contains("perche_allumeur");
            case CLOVIS -> tout.contains("cabane 41 cones");
            // Exactly eleven plates are required, so a twelfth plate makes the scene fail.
            case PLAQUES_NADAR -> compte(l, "plaque_rang") == 11 && tout.contains("chambre_nadar")
                    && tout.contains("Le photographe'");
            case SAKATA -> tout.contains("hole_pierre_sakata");
            case FIQUET -> tout.contains("hole_squelette") && tout.contains("Relev")
                    && tout.contains("cone_fiquet");
            case COLPORTEUR -> tout.contains("balle_colporteur") && tout.contains("Le colporteur'");
            case LEANDRE -> tout.contains("hole_squelette") && tout.contains("Léandre");
            case AGATHE -> tout.contains("hole_squelette (crevasse)") && tout.contains("Agathe");
            case BRISSAC -> tout.contains("cordes_brissac") && tout.contains("Brissac'");
            case PICOT -> tout.contains("pince_picot") && tout.contains("contrôleur");
            case POMEYROL -> tout.contains("collection_pomeyrol") && tout.contains("papillons");
        };
    }

    /** Une cabane : au moins vingt buches dans le bloc de 3 x 4 x 3 qui entoure le tonneau. */
    static boolean estCabane(ServerLevel n, BlockPos p) {
        // The box is 3 x 3 around the barrel and 4 blocks tall, starting at the barrel's own
        // level. That makes 36 cells, one of which is the barrel itself, and at least 20 of them
        // must be logs.
        int b = 0;
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int dy = 0; dy <= 3; dy++)
                    if (n.getBlockState(p.offset(dx, dy, dz)).is(Strate1.BUCHE.get())) b++;
        return b >= 20;
    }

    /** Un squelette en crevasse : trois blocs d'air au-dessus, et des parois solides de part et d'autre
     *  (nord-sud ou est-ouest) a deux blocs de hauteur. */
    static boolean crevasse(ServerLevel n, BlockPos p) {
        // The three blocks above the skeleton must all be air. The walls are tested two blocks up,
        // and one opposite pair along either axis is enough.
        for (int dy = 1; dy <= 3; dy++) if (!n.getBlockState(p.above(dy)).isAir()) return false;
        BlockPos h = p.above(2);
        boolean ns = n.getBlockState(h.north()).isSolid() && n.getBlockState(h.south()).isSolid();
        boolean eo = n.getBlockState(h.east()).isSolid() && n.getBlockState(h.west()).isSolid();
        return ns || eo;
    }

    /** Nombre d'entrees de la liste qui commencent par le nom {@code mot}. */
    static int compte(List<String> l, String mot) {
        // The space after mot stops longer names from matching. "fil" counts "fil 3, 64, 9" but
        // not "fil_x 3, 64, 9"; "glyphe AASA" does not count "glyphe AASAB …".
        return (int) l.stream().filter(x -> x.startsWith(mot + " ")).count();
    }

    /** Compte les touffes de laine et les bottes depareillees dans {@code nb} troncons de la strate 1. */
    private static int laine(CommandSourceStack src, int nb) {
        // When the stratum 1 level is absent, the command returns 0 without sending any message.
        ServerLevel n = src.getServer().getLevel(Strates.STRATE_1);
        if (n == null) return 0;
        int avec = 0, touffes = 0, bottes = 0;
        BlockPos premiereBotte = null;
        // The chunks form a square grid whose side is the rounded-up square root of nb. With nb =
        // 10, the side is 4: chunk x runs 30–33 and z runs -2 to 1, and the scan stops after 10
        // chunks.
        int cote = (int) Math.ceil(Math.sqrt(nb));
        int fait = 0;
        var m = new net.minecraft.core.BlockPos.MutableBlockPos();
        BlockPos premier = null;
        for (int i = 0; i < cote && fait < nb; i++) {
            // fait is incremented only by the inner loop, and both loop conditions stop as soon as
            // it reaches nb, so the last row may be partial.
            for (int j = 0; j < cote && fait < nb; j++, fait++) {
                ChunkPos cp = new ChunkPos(30 + i, j - cote / 2);
                LevelChunk c = n.getChunk(cp.x, cp.z);
                int ici = 0;
                // The y range is fixed at 0–261 rather than taken from the level's build limits.
                for (int y = 0; y < 262; y++)
                    for (int lx = 0; lx < 16; lx++)
                        for (int lz = 0; lz < 16; lz++) {
                            BlockState eb = c.getBlockState(
                                    m.set(cp.getMinBlockX() + lx, y, cp.getMinBlockZ() + lz));
                            if (eb.is(Details.OBJET_POSE.get())
                                    && eb.getValue(BlocObjetPose.OBJET) == BlocObjetPose.BOTTE_DEPAREILLEE) {
                                bottes++;
                                if (premiereBotte == null) premiereBotte = m.immutable();
                            }
                            if (eb.is(Details.TOUFFE_LAINE.get())) {
                                ici++;
                                if (premier == null) premier = m.immutable();
                            }
                        }
                touffes += ici;
                avec += ici > 0 ? 1 : 0;
            }
        }
        // The "1 sur" figure is integer division. With 10 chunks scanned and 3 containing tufts,
        // it prints 3.
        int a = avec, tf = touffes, f = fait;
        String p = premier == null ? "-" : premier.toShortString();
        src.sendSuccess(() -> Component.literal("laine s1 : " + tf + " touffes dans " + a
                + " troncons sur " + f + " (1 sur " + (a == 0 ? "-" : String.valueOf(f / a))
                + ") ; premiere en " + p), false);
        int b = bottes;
        String pb = premiereBotte == null ? "-" : premiereBotte.toShortString();
        src.sendSuccess(() -> Component.literal("bottes depareillees s1 : " + b
                + " ; premiere en " + pb), false);
        // The return value is the number of chunks that contain at least one tuft, not the total
        // tuft count.
        return a;
    }
}
