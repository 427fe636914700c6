/*
 * Registers the operator-only `/fentetia_hole hole strate` test commands and runs each as a static
 * handler. Each handler reads its Brigadier arguments, resolves the overworld and strata levels
 * through Strates, and reports through dire as chat feedback. preparer, pilier and escalier first
 * require the band chunks around the target through BandeMiroir, then edit S1. pilier and escalier
 * then call miroir, which checks each touched band block against its S0 counterpart found by
 * Strates.versS0; comparer runs that check over a whole area without editing. lancer adds entity
 * UUIDs to the shared PassageStrate.TESTS collection, which suivre reads and oublier clears, while
 * mal and joueur drive throwaway FakePlayers through MalRemontee and PassageStrate.passer.
 */
package com.fentetia.hole.strate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate1.MalRemontee;
import com.fentetia.hole.strate1.Strate1;

import java.nio.charset.StandardCharsets;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Commandes de test des strates
 * ({@code /fentetia_hole hole strate suivre}, {@code ... joueur},
 * {@code ... mal} et les commandes de la bande). Entites suivies dans
 * {@link PassageStrate#TESTS}.
 */
public final class CommandesStrate {
    /**
     * Only static handlers live here, so no instance is ever needed.
     */
    private CommandesStrate() {}

    /** Enregistre les sous-commandes {@code hole strate} sous la racine {@code fentetia_hole}. */
    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // The permission check sits on the "hole" node, so every strate subcommand needs level 2.
        // Each argument is chained under the previous one, so a command only executes once all of
        // its positional arguments are given, in the order shown.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("strate")
                                .then(Commands.literal("etat").executes(CommandesStrate::etat))
                                .then(Commands.literal("preparer")
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .executes(c -> preparer(c,
                                                                IntegerArgumentType.getInteger(c, "x"),
                                                                IntegerArgumentType.getInteger(c, "z"))))))
                                .then(Commands.literal("comparer")
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .then(Commands.argument("rayon",
                                                                IntegerArgumentType.integer(0, 128))
                                                                .executes(c -> comparer(c,
                                                                        IntegerArgumentType.getInteger(c, "x"),
                                                                        IntegerArgumentType.getInteger(c, "z"),
                                                                        IntegerArgumentType.getInteger(c, "rayon")))))))
                                .then(Commands.literal("pilier")
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .then(Commands.argument("yBas", IntegerArgumentType.integer())
                                                                .then(Commands.argument("yHaut",
                                                                        IntegerArgumentType.integer())
                                                                        .executes(c -> pilier(c,
                                                                                IntegerArgumentType.getInteger(c, "x"),
                                                                                IntegerArgumentType.getInteger(c, "z"),
                                                                                IntegerArgumentType.getInteger(c, "yBas"),
                                                                                IntegerArgumentType.getInteger(c,
                                                                                        "yHaut"))))))))
                                .then(Commands.literal("escalier")
                                        .then(Commands.argument("x", IntegerArgumentType.integer())
                                                .then(Commands.argument("z", IntegerArgumentType.integer())
                                                        .then(Commands.argument("yBas", IntegerArgumentType.integer())
                                                                .then(Commands.argument("yHaut",
                                                                        IntegerArgumentType.integer())
                                                                        .executes(c -> escalier(c,
                                                                                IntegerArgumentType.getInteger(c, "x"),
                                                                                IntegerArgumentType.getInteger(c, "z"),
                                                                                IntegerArgumentType.getInteger(c, "yBas"),
                                                                                IntegerArgumentType.getInteger(c,
                                                                                        "yHaut"))))))))
                                .then(Commands.literal("lancer")
                                        .then(Commands.argument("type", StringArgumentType.word())
                                                .then(Commands.argument("dim", StringArgumentType.word())
                                                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                                                .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                                                        .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                                                .then(Commands.argument("vx", DoubleArgumentType.doubleArg())
                                                                                        .then(Commands.argument("vy", DoubleArgumentType.doubleArg())
                                                                                                .then(Commands.argument("vz", DoubleArgumentType.doubleArg())
                                                                                                        .executes(CommandesStrate::lancer))))))))))
                                .then(Commands.literal("joueur")
                                        .then(Commands.argument("x", DoubleArgumentType.doubleArg())
                                                .then(Commands.argument("y", DoubleArgumentType.doubleArg())
                                                        .then(Commands.argument("z", DoubleArgumentType.doubleArg())
                                                                .then(Commands.argument("vy", DoubleArgumentType.doubleArg())
                                                                        .then(Commands.argument("pose", BoolArgumentType.bool())
                                                                                .then(Commands.argument("casserSupport", BoolArgumentType.bool())
                                                                                        .executes(CommandesStrate::joueur))))))))
                                .then(Commands.literal("mal").executes(CommandesStrate::mal))
                                .then(Commands.literal("suivre").executes(CommandesStrate::suivre))
                                .then(Commands.literal("oublier").executes(c -> {
                                    // The size is read before clearing so the reply and the
                                    // command result give the number of ids removed, not zero.
                                    int n = PassageStrate.TESTS.size();
                                    PassageStrate.TESTS.clear();
                                    c.getSource().sendSuccess(
                                            () -> Component.literal(n + " entites de test oubliees"), false);
                                    return n;
                                }))))); /* fin hole/strate */
    }

    /**
     * The false flag keeps the feedback from being broadcast to other operators.
     */
    private static void dire(CommandContext<CommandSourceStack> c, String texte) {
        c.getSource().sendSuccess(() -> Component.literal(texte), false);
    }

    /**
     * Only the registry path is kept, without its namespace, so minecraft:dirt prints as "dirt".
     * This keeps the comparison lines short.
     */
    private static String nom(BlockState etat) {
        return BuiltInRegistries.BLOCK.getKey(etat.getBlock()).getPath();
    }

    /**
     * Reads the band counters fresh from the server on each call, and always returns 1.
     */
    private static int etat(CommandContext<CommandSourceStack> c) {
        MinecraftServer serveur = c.getSource().getServer();
        dire(c, "bande : " + BandeMiroir.nombreLies(serveur) + " chunks lies, "
                + BandeMiroir.nombreEnAttente(serveur) + " changements en attente ; tests suivis : "
                + PassageStrate.TESTS.size());
        return 1;
    }

    /**
     * Exige la liaison des 9 chunks S1 autour de (x, z) et rapporte combien
     * sont deja lies.
     */
    private static int preparer(CommandContext<CommandSourceStack> c, int x, int z) {
        // A missing strate 1 is reported and returns 0, so scripts can tell it apart from a
        // partial result.
        ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            dire(c, "strate 1 absente");
            return 0;
        }
        int lies = 0;
        // The block coordinates are converted to a chunk by floor division by 16, so x = -1 lands
        // in chunk -1, not 0.
        net.minecraft.world.level.ChunkPos centre = new net.minecraft.world.level.ChunkPos(
                new net.minecraft.core.BlockPos(x, 0, z));
        for (int i = -1; i <= 1; i++) {
            for (int k = -1; k <= 1; k++) {
                // A false return from exiger counts as not yet linked. The result therefore runs
                // from 0 to 9, and the retry hint appears whenever it is below 9.
                if (BandeMiroir.exiger(s1, new net.minecraft.world.level.ChunkPos(
                        centre.x + i, centre.z + k))) {
                    lies++;
                }
            }
        }
        dire(c, "preparer " + x + " " + z + " : " + lies + "/9 chunks lies"
                + (lies < 9 ? " (relancer dans 1-2 s)" : ""));
        return lies;
    }

    /**
     * Compare S1 et S0 sur la zone demandee, colonne par colonne de Y 292 a 335,
     * en n'examinant que les colonnes dont le chunk S1 est lie et dont les deux
     * cotes sont charges (les autres sont comptees comme ignorees). Exemples d'ecarts.
     */
    private static int comparer(CommandContext<CommandSourceStack> c, int x, int z, int r) {
        // With rayon capped at 128, the square is at most 257 by 257 columns, each checked over 44
        // levels (Y 292 to 335 inclusive). That is roughly 2.9 million state reads at most.
        MinecraftServer serveur = c.getSource().getServer();
        ServerLevel s1 = Strates.strate1(serveur);
        IleAbysse ile = IleAbysse.actuelle();
        if (s1 == null || ile == null) {
            dire(c, "strate 1 ou ile absente");
            return 0;
        }
        ServerLevel s0 = serveur.overworld();
        int compares = 0;
        int differents = 0;
        int ignores = 0;
        java.util.List<String> exemples = new java.util.ArrayList<>();
        // A single mutable position is reused for every Y to avoid one allocation per compared
        // block.
        net.minecraft.core.BlockPos.MutableBlockPos p1 = new net.minecraft.core.BlockPos.MutableBlockPos();
        for (int bx = x - r; bx <= x + r; bx++) {
            for (int bz = z - r; bz <= z + r; bz++) {
                // The >> 4 arithmetic shift floors negative coordinates, so bx = -1 falls in chunk
                // -1, matching ChunkPos.
                net.minecraft.world.level.ChunkPos c1 = new net.minecraft.world.level.ChunkPos(
                        bx >> 4, bz >> 4);
                // The S0 column is resolved once at Y 292 only to find which S0 chunk to look up.
                // The per-block positions are mapped again inside the Y loop.
                net.minecraft.core.BlockPos p0x = Strates.versS0(ile,
                        new net.minecraft.core.BlockPos(bx, 292, bz));
                // getChunkNow never loads a chunk: an unloaded side gives null, and the column is
                // counted as ignored instead of forcing a load.
                net.minecraft.world.level.chunk.LevelChunk k1 = s1.getChunkSource()
                        .getChunkNow(c1.x, c1.z);
                net.minecraft.world.level.chunk.LevelChunk k0 = s0.getChunkSource()
                        .getChunkNow(p0x.getX() >> 4, p0x.getZ() >> 4);
                if (!BandeMiroir.lie(serveur, c1) || k1 == null || k0 == null) {
                    ignores++;
                    continue;
                }
                for (int y = 292; y <= 335; y++) {
                    p1.set(bx, y, bz);
                    net.minecraft.core.BlockPos p0 = Strates.versS0(ile, p1);
                    net.minecraft.world.level.block.state.BlockState a = k1.getBlockState(p1);
                    net.minecraft.world.level.block.state.BlockState b = k0.getBlockState(p0);
                    compares++;
                    // Block states are shared canonical instances in Minecraft, so reference
                    // inequality is enough to detect a different block or property.
                    if (a != b) {
                        differents++;
                        // Only the first five mismatches are kept as examples, so the chat line
                        // stays bounded however many blocks differ.
                        if (exemples.size() < 5) {
                            exemples.add(p1.toShortString() + "=" + nom(a) + " / "
                                    + p0.toShortString() + "=" + nom(b));
                        }
                    }
                }
            }
        }
        dire(c, "comparer : " + compares + " blocs, " + differents + " differents, "
                + ignores + " colonnes non liees"
                + (exemples.isEmpty() ? "" : " ; ex. " + String.join(" | ", exemples)));
        // The number of differing blocks becomes the command result, so zero means the compared
        // area matches.
        return differents;
    }

    /**
     * Resume de miroir apres une operation : parmi les positions S1 fournies
     * qui tombent dans la bande, compte celles identiques en S0 et signale
     * le premier ecart.
     */
    private static String miroir(CommandContext<CommandSourceStack> c,
            java.util.List<net.minecraft.core.BlockPos> positions) {
        MinecraftServer serveur = c.getSource().getServer();
        IleAbysse ile = IleAbysse.actuelle();
        ServerLevel s1 = Strates.strate1(serveur);
        ServerLevel s0 = serveur.overworld();
        // Positions whose Y is outside the band are skipped entirely, so they count neither as
        // identical nor as divergent.
        int dansBande = 0;
        int ok = 0;
        String premier = "";
        for (net.minecraft.core.BlockPos p : positions) {
            if (!Strates.dansBande(s1, p.getY())) {
                continue;
            }
            dansBande++;
            net.minecraft.core.BlockPos p0 = Strates.versS0(ile, p);
            if (s1.getBlockState(p) == s0.getBlockState(p0)) {
                ok++;
            } else if (premier.isEmpty()) {
                premier = " ; 1er ecart " + p.toShortString() + " " + nom(s1.getBlockState(p))
                        + " / " + p0.toShortString() + " " + nom(s0.getBlockState(p0));
            }
        }
        // Produces text such as "61/63 blocs de la bande identiques en S0" followed by the first
        // divergence, if any.
        return ok + "/" + dansBande + " blocs de la bande identiques en S0" + premier;
    }

    /** True (et message si non) quand les chunks autour des colonnes x0..x1 sont lies. */
    private static boolean lies(CommandContext<CommandSourceStack> c, ServerLevel s1,
            int x0, int x1, int z) {
        boolean ok = true;
        // The one-block margin on each side covers the neighbouring columns being edited. With x0
        // = x1 = 15 and z = 0, cx runs from 14>>4 = 0 to 16>>4 = 1 and cz from -1>>4 = -1 to 1>>4
        // = 0, giving four chunks.
        for (int cx = (x0 - 1) >> 4; cx <= (x1 + 1) >> 4; cx++) {
            for (int cz = (z - 1) >> 4; cz <= (z + 1) >> 4; cz++) {
                // The non-short-circuit &= still calls exiger on every chunk after a failure, so
                // all missing chunks are requested in a single run.
                ok &= BandeMiroir.exiger(s1, new net.minecraft.world.level.ChunkPos(cx, cz));
            }
        }
        if (!ok) {
            dire(c, "chunks de la bande en cours de liaison : relancer");
        }
        return ok;
    }

    /** Colonne de 3x3 d'air (monte Y+4) sur laquelle pousse une pile de terre (monte Y). */
    private static int pilier(CommandContext<CommandSourceStack> c, int x, int z, int bas, int haut) {
        // Returns 0 silently when strate 1 is absent; when chunks are still linking, lies has
        // already printed its own message.
        ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            return 0;
        }
        if (!lies(c, s1, x, x, z)) {
            return 0;
        }
        java.util.List<net.minecraft.core.BlockPos> touches = new java.util.ArrayList<>();
        // Flag 3 on setBlock notifies neighbours and sends the change to clients. With bas = 300
        // and haut = 302, layers 300 to 306 are cleared: 7 layers of 9 blocks, 63 positions. If
        // haut is below bas, only the air part runs and no dirt is placed.
        for (int y = bas; y <= haut + 4; y++) {
            for (int i = -1; i <= 1; i++) {
                for (int k = -1; k <= 1; k++) {
                    net.minecraft.core.BlockPos p = new net.minecraft.core.BlockPos(x + i, y, z + k);
                    s1.setBlock(p, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
                    touches.add(p);
                }
            }
        }
        // The dirt column reuses positions already listed in touches, so miroir checks the dirt as
        // well as the air around it.
        for (int y = bas; y <= haut; y++) {
            net.minecraft.core.BlockPos p = new net.minecraft.core.BlockPos(x, y, z);
            s1.setBlock(p, net.minecraft.world.level.block.Blocks.DIRT.defaultBlockState(), 3);
        }
        // Positions are collected only by the air loop, so each one is checked once.
        dire(c, "pilier S1 (" + x + ", " + bas + ".." + haut + ", " + z + ") : "
                + miroir(c, touches));
        return 1;
    }

    /** Escalier ascendant (+X, +Y) de (x, bas, z) a (x+dx, haut, z). */
    private static int escalier(CommandContext<CommandSourceStack> c, int x, int z, int bas, int haut) {
        // Like pilier, a missing strate 1 returns 0 with no message.
        ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            return 0;
        }
        // The required chunk range follows the horizontal length of the stair, which equals its
        // height because each step rises one block per block of X.
        if (!lies(c, s1, x, x + (haut - bas), z)) {
            return 0;
        }
        java.util.List<net.minecraft.core.BlockPos> touches = new java.util.ArrayList<>();
        // There are haut - bas + 1 steps: with bas = 300 and haut = 303, steps sit at x to x+3 on
        // Y 300 to 303. If haut is below bas, nothing is built.
        for (int i = 0; i <= haut - bas; i++) {
            net.minecraft.core.BlockPos marche = new net.minecraft.core.BlockPos(x + i, bas + i, z);
            // Cobblestone is placed only where the existing block has no collision, so solid
            // blocks already there are kept as steps.
            if (s1.getBlockState(marche).getCollisionShape(s1, marche).isEmpty()) {
                s1.setBlock(marche, net.minecraft.world.level.block.Blocks.COBBLESTONE.defaultBlockState(), 3);
            }
            touches.add(marche);
            // The three blocks above each step are destroyed without drops (false) to give
            // headroom. Each step therefore adds four positions to touches.
            for (int h = 1; h <= 3; h++) {
                net.minecraft.core.BlockPos p = marche.above(h);
                s1.destroyBlock(p, false);
                touches.add(p);
            }
        }
        dire(c, "escalier S1 de (" + x + ", " + bas + ", " + z + ") a (" + (x + haut - bas) + ", "
                + haut + ", " + z + ") : " + miroir(c, touches));
        return 1;
    }

    /** Lance une entite de test (suivi via {@code suivre}) dans S0, S1 ou S2. */
    private static int lancer(CommandContext<CommandSourceStack> c) {
        MinecraftServer serveur = c.getSource().getServer();
        String type = StringArgumentType.getString(c, "type");
        String dim = StringArgumentType.getString(c, "dim");
        // Only "s1" and "s2" select a stratum. Any other word, including a typo, falls back to the
        // overworld instead of failing.
        ServerLevel niveau = "s1".equals(dim) ? Strates.strate1(serveur)
                : "s2".equals(dim) ? Strates.strate2(serveur) : serveur.overworld();
        if (niveau == null) {
            dire(c, "strate " + dim + " absente");
            return 0;
        }
        double x = DoubleArgumentType.getDouble(c, "x");
        double y = DoubleArgumentType.getDouble(c, "y");
        double z = DoubleArgumentType.getDouble(c, "z");
        net.minecraft.world.phys.Vec3 v = new net.minecraft.world.phys.Vec3(
                DoubleArgumentType.getDouble(c, "vx"), DoubleArgumentType.getDouble(c, "vy"),
                DoubleArgumentType.getDouble(c, "vz"));
        // Only the socle and objet cases receive coordinates at construction; the shared moveTo
        // below places every entity, and also resets rotation to zero.
        net.minecraft.world.entity.Entity e = switch (type) {
            case "perle" -> new net.minecraft.world.entity.projectile.ThrownEnderpearl(
                    net.minecraft.world.entity.EntityType.ENDER_PEARL, niveau);
            case "socle" -> new net.minecraft.world.entity.decoration.ArmorStand(niveau, x, y, z);
            case "cochon" -> net.minecraft.world.entity.EntityType.PIG.create(niveau);
            case "objet" -> {
                net.minecraft.world.entity.item.ItemEntity it =
                        new net.minecraft.world.entity.item.ItemEntity(niveau, x, y, z,
                                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.DIRT));
                it.setPickUpDelay(32767); // inramassable
                yield it;
            }
            default -> null;
        };
        // A null here also covers EntityType.create returning null, so that case is reported as an
        // unknown type too.
        if (e == null) {
            dire(c, "type inconnu : " + type);
            return 0;
        }
        e.moveTo(x, y, z, 0.0f, 0.0f);
        e.setDeltaMovement(v);
        niveau.addFreshEntity(e);
        // The UUID is recorded after spawning; this id is what suivre later looks up across all
        // levels.
        PassageStrate.TESTS.add(e.getUUID());
        // Only the first 8 characters of the UUID are shown, matching the short ids printed by
        // suivre and decrire.
        dire(c, "lance " + type + " " + e.getUUID().toString().substring(0, 8) + " en "
                + niveau.dimension().location());
        return 1;
    }

    private static String decrire(net.minecraft.world.entity.Entity e) {
        // The cast relies on the entity coming from a server level, which holds for every caller
        // here.
        net.minecraft.server.level.ServerLevel n = (net.minecraft.server.level.ServerLevel) e.level();
        net.minecraft.core.BlockPos pieds = e.blockPosition();
        // Sampling 0.05 below the feet finds the supporting block: feet at Y 64.0 sample 63.95,
        // which is block 63. The feet block itself would be 64.
        net.minecraft.world.level.block.state.BlockState dessous = n.getBlockState(
                net.minecraft.core.BlockPos.containing(e.getX(), e.getY() - 0.05, e.getZ()));
        net.minecraft.world.phys.Vec3 v = e.getDeltaMovement();
        // Locale.ROOT keeps the decimal point a dot whatever the server locale is, so the output
        // can be compared between runs.
        return String.format(java.util.Locale.ROOT,
                "%s %s dans %s a (%.2f, %.2f, %.2f) v=(%.3f, %.3f, %.3f) sol=%s mur=%s libre=%s"
                        + " pieds=%s dessous=%s",
                e.getType().toShortString(), e.getUUID().toString().substring(0, 8),
                n.dimension().location().getPath(), e.getX(), e.getY(), e.getZ(),
                v.x, v.y, v.z, e.onGround(), e.isInWall(), n.noCollision(e),
                nom(n.getBlockState(pieds)), nom(dessous));
    }

    private static int suivre(CommandContext<CommandSourceStack> c) {
        net.minecraft.server.MinecraftServer serveur = c.getSource().getServer();
        int n = 0;
        // The loop walks a copy of TESTS, so it does not iterate the shared collection itself
        // while printing.
        for (java.util.UUID id : new java.util.ArrayList<>(PassageStrate.TESTS)) {
            net.minecraft.world.entity.Entity e = null;
            // Levels are searched in server order and the first match wins. An id found in no
            // level is still listed and counted.
            for (net.minecraft.server.level.ServerLevel niveau : serveur.getAllLevels()) {
                e = niveau.getEntity(id);
                if (e != null) {
                    break;
                }
            }
            String texte = (e == null) ? id.toString().substring(0, 8) + " : introuvable (retiree)"
                    : decrire(e);
            dire(c, texte);
            n++;
        }
        if (n == 0) {
            dire(c, "aucune entite de test");
        }
        // The result counts every listed id, found or not.
        return n;
    }

    /**
     * Rejoue des profils de montee sur un faux joueur en survie, en tiquant
     * ses effets via {@code tickEffects()}, puis l'oubli et le mode creatif,
     * et rapporte l'effet obtenu pour chacun.
     */
    private static int mal(CommandContext<CommandSourceStack> c) {
        // A missing strate 1 returns 0 with no message.
        final ServerLevel s1 = Strates.strate1(c.getSource().getServer());
        if (s1 == null) {
            return 0;
        }
        // The anonymous subclass only exposes the protected tickEffects through ticEffets.
        // nameUUIDFromBytes derives the same name-based UUID from the fixed name on every run.
        final var fp = new FakePlayer(s1, new com.mojang.authlib.GameProfile(
                java.util.UUID.nameUUIDFromBytes("FentetiaTestMal".getBytes(StandardCharsets.UTF_8)),
                "FentetiaTestMal")) {
            void ticEffets() {
                tickEffects();
            }
        };
        // Survival is set explicitly because the creative case is checked separately at the end.
        fp.setGameMode(net.minecraft.world.level.GameType.SURVIVAL);
        fp.moveTo(0.5, 200.0, 0.5);
        // Chaque etape : {nombre de tics, Y vise}, interpole lineairement
        // depuis le Y atteint a l'etape precedente.
        final Object[][] profils = {
                {"3 blocs en 10 s", new double[][] {{200, 203}}},
                {"3 blocs d'un saut, sur place 5 s", new double[][] {{1, 203}, {100, 203}}},
                {"pilier 4 blocs en 4 s", new double[][] {{80, 204}}},
                {"descendre 10 puis remonter 3", new double[][] {{60, 190}, {60, 193}}},
                {"descendre 10 puis remonter 5", new double[][] {{60, 190}, {60, 195}}},
                {"perle +12 d'un coup", new double[][] {{1, 212}}},
                {"pilier 20 blocs en 12 s", new double[][] {{240, 220}}},
                {"pilier 6 blocs puis palier 12 s", new double[][] {{100, 206}, {240, 206}}}
        };
        // ok is incremented once per profile, so the method returns 8 whenever strate 1 exists.
        int ok = 0;
        for (Object[] profil : profils) {
            // Effects and MalRemontee history are reset before each profile, so one profile's rise
            // never carries into the next.
            fp.removeAllEffects();
            MalRemontee.oublier(fp);
            double y = 200.0;
            double max = 0.0;
            // The first sample at Y 200 gives the starting point that later samples are measured
            // from.
            MalRemontee.echantillon(fp, y);
            for (double[] etape : (double[][]) profil[1]) {
                int n = (int) etape[0];
                double depart = y;
                for (int t = 1; t <= n; t++) {
                    // Each step interpolates from the Y reached at the end of the previous step.
                    // For {{60, 190}, {60, 193}}, the first step goes 200 to 190 over 60 ticks,
                    // then the second goes 190 to 193, with y at 190.05 after its first tick.
                    y = depart + (etape[1] - depart) * t / n;
                    // The sample is taken before ticking effects, so an effect applied on this
                    // tick is counted down from the next tick on.
                    max = Math.max(max, MalRemontee.echantillon(fp, y));
                    fp.ticEffets();
                }
            }
            // The final effect and its remaining duration are read after the last tick of the
            // profile.
            net.minecraft.world.effect.MobEffectInstance effet = fp.getEffect(Strate1.MAL_REMONTEE);
            boolean nausee = fp.hasEffect(net.minecraft.world.effect.MobEffects.CONFUSION);
            final double m = max;
            final String res = effet == null ? "aucun effet"
                    : "mal force " + effet.getAmplifier() + " (" + effet.getDuration()
                            + " tics)" + (nausee ? " + nausee" : " SANS nausee");
            dire(c, String.format(java.util.Locale.ROOT, "mal [%s] montee max %.2f -> %s",
                    profil[0], m, res));
            ok++;
        }
        // oubli de l'historique puis montee de +200
        fp.removeAllEffects();
        // The sample at Y 100 is followed by oublier, so the jump to 300 shows whether the earlier
        // sample still counts once the history is forgotten.
        MalRemontee.echantillon(fp, 100.0);
        MalRemontee.oublier(fp);
        final double apres = MalRemontee.echantillon(fp, 300.0);
        dire(c, String.format(java.util.Locale.ROOT, "mal [oubli puis +200] montee %.2f -> %s",
                apres, fp.hasEffect(Strate1.MAL_REMONTEE) ? "EFFET" : "aucun effet"));
        // creatif : montee de +50
        fp.setGameMode(net.minecraft.world.level.GameType.CREATIVE);
        MalRemontee.oublier(fp);
        MalRemontee.echantillon(fp, 0.0);
        final double creatif = MalRemontee.echantillon(fp, 50.0);
        dire(c, String.format(java.util.Locale.ROOT, "mal [creatif +50] montee %.2f -> %s",
                creatif, fp.hasEffect(Strate1.MAL_REMONTEE) ? "EFFET" : "aucun effet"));
        // The history is forgotten again so this fake player leaves nothing behind in MalRemontee.
        MalRemontee.oublier(fp);
        return ok;
    }

    /**
     * Bascule un faux joueur, relie a un canal en memoire, via
     * {@link PassageStrate#passer} depuis la position donnee, et rend le
     * resultat : description et nombre de paquets emis, pile en cas d'echec,
     * ou etat des chunks S0 voisins si la bascule est refusee.
     */
    private static int joueur(CommandContext<CommandSourceStack> c) {
        // A missing strate 1 or island returns 0 with no message.
        MinecraftServer serveur = c.getSource().getServer();
        ServerLevel s1 = Strates.strate1(serveur);
        IleAbysse ile = IleAbysse.actuelle();
        if (s1 == null || ile == null) {
            return 0;
        }
        double x = DoubleArgumentType.getDouble(c, "x");
        double y = DoubleArgumentType.getDouble(c, "y");
        double z = DoubleArgumentType.getDouble(c, "z");
        double vy = DoubleArgumentType.getDouble(c, "vy");
        boolean pose = BoolArgumentType.getBool(c, "pose");
        FakePlayer fp = new FakePlayer(s1, new com.mojang.authlib.GameProfile(
                java.util.UUID.nameUUIDFromBytes("FentetiaTestStrate".getBytes(StandardCharsets.UTF_8)),
                "FentetiaTestStrate"));
        // canal en memoire : les paquets emis par la bascule y sont comptes
        net.minecraft.network.Connection cnx = new net.minecraft.network.Connection(
                net.minecraft.network.protocol.PacketFlow.SERVERBOUND);
        // The EmbeddedChannel keeps everything the listener writes in memory, so packets sent
        // during the switch can be counted instead of going to a network.
        io.netty.channel.embedded.EmbeddedChannel canal = new io.netty.channel.embedded.EmbeddedChannel(cnx);
        // Giving the fake player a real game packet listener lets passer send packets to it as it
        // would to a connected player.
        fp.connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(
                serveur, cnx, fp, net.minecraft.server.network.CommonListenerCookie.createInitial(
                        fp.getGameProfile(), false));
        // Yaw 90 and pitch 10 are fixed so results are comparable between runs; the vertical speed
        // and on-ground flag come from the arguments.
        fp.moveTo(x, y, z, 90.0f, 10.0f);
        fp.setDeltaMovement(0.0, vy, 0.0);
        fp.setOnGround(pose);
        // Retire le support S0 sous les pieds du faux joueur, miroir coupe
        // le temps du changement.
        if (BoolArgumentType.getBool(c, "casserSupport")) {
            // The supporting block is taken 0.05 below the feet, as in decrire, then mapped into
            // S0.
            net.minecraft.core.BlockPos porteur = net.minecraft.core.BlockPos.containing(x, y - 0.05, z);
            net.minecraft.core.BlockPos p0 = Strates.versS0(ile, porteur);
            ServerLevel s0 = serveur.overworld();
            // getChunkAt loads the chunk if needed, so k0 is never null and can be read again
            // after the block is removed.
            net.minecraft.world.level.chunk.LevelChunk k0 = s0.getChunkAt(p0);
            // The finally block turns the mirror back on even if setBlock throws, so the band is
            // not left disabled.
            BandeMiroir.activer(false);
            try {
                s0.setBlock(p0, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 3);
            } finally {
                BandeMiroir.activer(true);
            }
            // Printing the S0 block after removal next to the S1 block at the same spot shows
            // whether only S0 lost its support.
            dire(c, "support S0 " + p0.toShortString() + " retire : " + nom(k0.getBlockState(p0))
                    + " ; en S1 " + nom(s1.getBlockState(porteur)));
        }
        Entity apres;
        StringBuilder pile = new StringBuilder();
        try {
            // The server tick count is passed as the time of the switch.
            apres = PassageStrate.passer(ile, s1, fp, serveur.getTickCount());
        } catch (RuntimeException ex) {
            StackTraceElement[] el = ex.getStackTrace();
            // Keeps at most 8 frames. The regex strips the package, so
            // "com.fentetia.hole.strate.PassageStrate" becomes "PassageStrate".
            for (int i = 0; i < Math.min(8, el.length); i++) {
                pile.append(" <- ").append(el[i].getClassName().replaceAll(".*\\.", ""))
                        .append('.').append(el[i].getMethodName()).append(':')
                        .append(el[i].getLineNumber());
            }
            dire(c, "echec de la bascule : " + ex + pile);
            // The channel is released on the failure path too, before returning 0.
            canal.finishAndReleaseAll();
            return 0;
        }
        // The packets are counted before finishAndReleaseAll, which releases them from the
        // channel.
        int paquets = canal.outboundMessages().size();
        canal.finishAndReleaseAll();
        // A null result is treated as a switch not yet possible, and the neighbouring chunks are
        // listed to show what is missing.
        if (apres == null) {
            // Etat lie (L) / charge (C) des chunks S0 autour du point de depart.
            ServerLevel s0 = serveur.overworld();
            net.minecraft.world.level.ChunkPos c0 =
                    new net.minecraft.world.level.ChunkPos(Strates.versS0(
                            ile, net.minecraft.core.BlockPos.containing(x, y, z)));
            StringBuilder etatChunks = new StringBuilder();
            for (int i = -1; i <= 1; i++) {
                for (int k = -1; k <= 1; k++) {
                    net.minecraft.world.level.ChunkPos ci =
                            new net.minecraft.world.level.ChunkPos(c0.x + i, c0.z + k);
                    // Each S0 chunk is checked as linked through the chunk that Strates.chunkAutre
                    // returns, and as loaded directly in S0. This gives nine two-letter pairs such
                    // as "LC" or "-C".
                    net.minecraft.world.level.ChunkPos c1 = Strates.chunkAutre(ile, s0, ci);
                    etatChunks.append(' ').append(BandeMiroir.lie(serveur, c1) ? 'L' : '-')
                            .append(s0.getChunkSource().getChunkNow(ci.x, ci.z) != null ? 'C' : '-');
                }
            }
            dire(c, "pas prete (chunks en cours de liaison) : relancer ; S0 lie/charge :"
                    + etatChunks);
            return 0;
        }
        dire(c, "faux joueur : " + decrire(apres) + " ; paquets emis " + paquets);
        // The result is cast back to FakePlayer and removed from whichever level it ended in, so
        // the test player does not stay in the world.
        if (apres.level() instanceof ServerLevel arrivee) {
            arrivee.removePlayerImmediately((FakePlayer) apres, Entity.RemovalReason.DISCARDED);
        }
        return 1;
    }
}
