/*
 * Registers operator commands under the fentetia_hole root that teleport a player to the station,
 * rebuild it, or run a two-part strate 9 test. The test first fills sample ProtoChunks off the
 * server thread through GenerateurStrate9. It then checks batisse counts, block shares, the place
 * and an engraved inscription, and produces a string starting with ok or ECHEC. That string is
 * handed back to the server thread, where ascenseur sets up a platform and a pig and stores a
 * Suivi in the static suivi field. tic then watches that record each server tick until the round
 * trip finishes or times out, and fin releases the forced chunks and broadcasts the combined
 * result.
 */
package com.fentetia.hole.strate9;

import com.mojang.brigadier.CommandDispatcher;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.RacineCommande;
import com.fentetia.hole.strate.PassageStrate;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate9.TerrainStrate9.Bat;
import com.fentetia.hole.strate9.TerrainStrate9.Mode;
import com.fentetia.hole.strate9.TerrainStrate9.Sorte;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Test commands for strate 9.
 *
 * {@code tp} moves the player onto the stations of strate 8 or strate 9;
 * {@code strate9 quai} rebuilds the strate 8 station; {@code strate9 test}
 * checks the generation of strate 9 off-thread, then sends a pig on the lift
 * down to strate 9 and back up, and reports both results.
 */
@EventBusSubscriber(modid = "fentetia")
public final class ApercuStrate9 {

    private ApercuStrate9() {}

    /**
     * Fixed height range for every test ProtoChunk: minimum Y -64 and height 400, so valid block Y
     * runs from -64 to 335, which is why the ceiling loop stops at 335.
     */
    private static final LevelHeightAccessor HAUTEURS = LevelHeightAccessor.create(-64, 400);

    public static void enregistrer(CommandDispatcher<CommandSourceStack> d) {
        // Every subcommand needs permission level 2. quai8 and quai9 both call tp with s9 and
        // quaiBas false, so they land on the same strate 8 spot; s9 goes to strate 9 at Y 40 and
        // quai9bas to strate 9 at Y 196.
        RacineCommande.enregistrer(d, Commands.literal("fentetia_hole")
                .then(Commands.literal("hole").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("strate9")
                                .then(Commands.literal("test").executes(c -> lancer(c.getSource())))
                                .then(Commands.literal("quai").executes(c -> quai(c.getSource()))))
                        .then(Commands.literal("tp")
                                .then(Commands.literal("quai9").executes(c -> tp(c.getSource(), false, false)))
                                .then(Commands.literal("quai8").executes(c -> tp(c.getSource(), false, false)))
                                .then(Commands.literal("quai9bas").executes(c -> tp(c.getSource(), true, true)))
                                .then(Commands.literal("s9").executes(c -> tp(c.getSource(), true, false))))));
    }

    /** Rebuilds the strate 8 station. */
    private static int quai(CommandSourceStack s) {
        ServerLevel s8 = Strates.strate8(s.getServer());
        // Fails when strate 8 is absent or Quai9 has no station position yet; the position is read
        // again after construire for the message.
        if (s8 == null || Quai9.station() == null) {
            s.sendFailure(Component.literal("[Hole] quai9 : strate 8 absente"));
            return 0;
        }
        Quai9.construire(s8, Quai9.donnees(s8));
        int[] q = Quai9.station();
        s.sendSuccess(() -> Component.literal(
                "[Hole] quai des nuees reconstruit a " + q[0] + " " + q[1]), false);
        return 1;
    }

    /**
     * Moves the player onto the station of strate 8 or of strate 9;
     * {@code quaiBas} puts them on the lower station of strate 9.
     */
    private static int tp(CommandSourceStack s, boolean s9, boolean quaiBas) {
        ServerPlayer p = s.getPlayer();
        int[] q = Quai9.station();
        // The level is looked up only when a station exists, and s9 picks strate 9 over strate 8.
        ServerLevel n = q == null ? null : s9 ? Strates.strate9(s.getServer()) : Strates.strate8(s.getServer());
        if (p == null || n == null) {
            s.sendFailure(Component.literal("[Hole] tp : joueur ou strate absent"));
            return 0;
        }
        // Height is 196 for the lower station, 40 for strate 9, otherwise the strate 8 top height
        // from Quai9.yHaut; quaiBas is only passed true together with s9.
        double y = quaiBas ? 196.0 : s9 ? 40.0 : Quai9.yHaut(s.getServer());
        // Lands 4.5 blocks east of the station origin, centred on its z block, 0.1 above the
        // floor, facing yaw 90.
        p.teleportTo(n, q[0] + 4.5, y + 0.1, q[1] + 0.5, 90f, 0f);
        // Clearing the fall distance stops fall damage carried over from before the teleport.
        p.fallDistance = 0f;
        return 1;
    }

    /**
     * Returns 1 as soon as the worker thread starts; the real result arrives later through fin's
     * broadcast.
     */
    private static int lancer(CommandSourceStack source) {
        TerrainStrate9 t = TerrainStrate9.actuel();
        if (t == null) {
            source.sendFailure(Component.literal("[Hole] strate 9 : pas d'ile"));
            return 0;
        }
        // The biome registry is fetched on the server thread before the worker starts, then
        // captured by the lambda.
        Registry<Biome> biomes = source.getServer().registryAccess().registryOrThrow(Registries.BIOME);
        source.sendSuccess(() -> Component.literal("[Hole] strate 9 test en cours..."), false);

        MinecraftServer serveur = source.getServer();
        // Generation checks run on their own thread, outside the server tick; any Throwable
        // becomes an ERREUR string, which does not start with ok and so makes fin report ECHEC.
        Thread fil = new Thread(() -> {
            String gen;
            try {
                gen = generation(t, biomes);
            } catch (Throwable e) {
                HoleMod.LOGGER.error("[Hole] strate 9 test", e);
                gen = "ERREUR " + e;
            }
            String g = gen;
            HoleMod.LOGGER.info("[Hole] strate 9 generation : {}", g);
            // ascenseur works on levels and entities, so it is queued back onto the server thread
            // with execute.
            serveur.execute(() -> ascenseur(serveur, g));
        }, "fentetia_hole-strate9-test");
        // As a daemon the thread does not keep the JVM alive at shutdown.
        fil.setDaemon(true);
        fil.start();
        return 1;
    }

    // generation

    static String generation(TerrainStrate9 t, Registry<Biome> biomes) {
        // Failure messages; the method returns ok only if this stays empty, and at most the first
        // eight are shown.
        List<String> echecs = new ArrayList<>();

        // batisses: count, modes and sortes
        Map<Mode, Integer> modes = new EnumMap<>(Mode.class);
        Map<Sorte, Integer> sortes = new EnumMap<>(Sorte.class);
        // Batisses are taken from a 2400 by 2400 block square centred on the place (qx, qz).
        List<Bat> tous = t.bats(t.qx - 1200, t.qz - 1200,
                t.qx + 1200, t.qz + 1200);
        Bat grave = null;
        int graves = 0;
        for (Bat b : tous) {
            modes.merge(b.mode, 1, Integer::sum);
            sortes.merge(b.sorte, 1, Integer::sum);
            if (b.grave) {
                graves++;
                // the first standing engraved batisse with a negative texte is kept for the inscription check
                if (grave == null && b.mode == Mode.DEBOUT && b.grave && b.texte < 0) {
                    grave = b;
                }
            }
            // Every batisse whose origin is under 30 blocks from the place, by distPlace, adds its
            // own failure message.
            if (t.distPlace(b.ox, b.oz) < 30.0) {
                echecs.add("batisse sur la place");
            }
        }
        // Each mode and each sorte must appear at least three times; an absent one counts as 0.
        for (Mode m : Mode.values()) {
            if (modes.getOrDefault(m, 0) < 3) {
                echecs.add("mode " + m + " rare (" + modes.getOrDefault(m, 0) + ")");
            }
        }
        for (Sorte s : Sorte.values()) {
            if (sortes.getOrDefault(s, 0) < 3) {
                echecs.add("sorte " + s + " rare");
            }
        }
        // Engraved batisses must number at least 4 and at most a third of all; with 30 batisses, 4
        // to 10 pass and 11 fails.
        if (graves < 4 || graves > tous.size() / 3) {
            echecs.add("inscriptions " + graves + " / " + tous.size());
        }

        // sampled chunks: marbre share of the solid blocks, brume, pics, ambre and flore
        long t0 = System.nanoTime();
        // plein counts occluding blocks other than mist, amber and flora; marbre is the subset
        // whose registry path contains marbre.
        int n = 0, marbre = 0, plein = 0, brume = 0, pics = 0, ambre = 0, flore = 0;
        for (int cx = -5; cx <= 5; cx++) {
            for (int cz = -5; cz <= 5; cz++) {
                // An 11 by 11 grid of chunks three chunks apart, centred on the place chunk: 121
                // chunks spanning offsets -15 to +15.
                ProtoChunk c = chunk(biomes, (t.qx >> 4) + cx * 3, (t.qz >> 4) + cz * 3);
                n++;
                BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
                // Columns every 3 blocks at 0, 3, ..., 15, so 36 columns per chunk.
                for (int lx = 0; lx < 16; lx += 3) {
                    for (int lz = 0; lz < 16; lz += 3) {
                        int x = c.getPos().getMinBlockX() + lx, z = c.getPos().getMinBlockZ() + lz;
                        // pics counts sampled columns where t.pic returns more than 15, not
                        // blocks.
                        if (t.pic(x, z, true) > 15) {
                            pics++;
                        }
                        // Scans Y -62 to 291 inclusive in each column.
                        for (int y = -62; y < 292; y++) {
                            BlockState b = c.getBlockState(p.set(x, y, z));
                            if (b.isAir()) {
                                continue;
                            }
                            // Mist, amber and flora are tested before canOcclude, so they never
                            // add to plein even if they occlude.
                            if (b.is(Strate9.BRUME.get())) {
                                brume++;
                            } else if (b.is(Strate9.AMBRE.get())) {
                                ambre++;
                            } else if (b.is(Strate9.HERBE.get()) || b.is(Strate9.FLEUR.get())) {
                                flore++;
                            } else if (b.canOcclude()) {
                                plein++;
                                if (b.getBlock().builtInRegistryHolder().key().location().getPath()
                                        .contains("marbre")) {
                                    marbre++;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Average milliseconds per sampled chunk, block scan included; n is always 121 here, so
        // the division is never by zero.
        double ms = (System.nanoTime() - t0) / 1e6 / n;
        // At least 90% of counted solid blocks must be marbre: plein 1000 needs marbre 900 or
        // more.
        if (marbre < plein * 0.9) {
            echecs.add("marbre " + marbre + "/" + plein);
        }
        if (brume == 0) {
            echecs.add("pas de brume");
        }
        if (pics == 0) {
            echecs.add("pas de pics");
        }
        if (ambre == 0) {
            echecs.add("pas d'ambre");
        }
        if (flore == 0) {
            echecs.add("pas de flore");
        }

        // the place has its veil and the well is open up to the ceiling
        ProtoChunk q = chunk(biomes, t.qx >> 4, t.qz >> 4);
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // Top of the well from TerrainStrate9: the well check covers Y 40 to plaf - 1 and the
        // ceiling check plaf through 335.
        int plaf = t.plafond(t.qx, t.qz);
        // The block at Y 39 under the well centre must be veil.
        if (!q.getBlockState(p.set(t.qx, 39, t.qz)).is(Strate9.VOILE.get())) {
            echecs.add("place : pas de voile au centre");
        }
        for (int y = 40; y < plaf; y++) {
            // Six columns: the centre, the four diagonals and (+2, 0); any non-empty collision
            // shape counts as blocked.
            for (int[] d : new int[][] {{0, 0}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}, {2, 0}}) {
                if (!q.getBlockState(p.set(t.qx + d[0], y, t.qz + d[1])).getCollisionShape(q, p).isEmpty()) {
                    echecs.add("puits bouche en y " + y);
                    // Setting y to plaf and breaking ends both loops at the first blocked height,
                    // so at most one message is added.
                    y = plaf;
                    break;
                }
            }
        }
        // cloud ceiling above the well
        for (int y = plaf; y <= 335; y++) {
            // Every block from plaf up to 335 must be veil; the first gap is reported and stops
            // the scan.
            if (!q.getBlockState(p.set(t.qx, y, t.qz)).is(Strate9.VOILE.get())) {
                echecs.add("voile du plafond absent en y " + y);
                break;
            }
        }
        // polished marbre on the place
        if (!q.getBlockState(p.set(t.qx + 10, 39, t.qz))
                .is(Strate9.POLI.get())
                && !q.getBlockState(p).is(Strate9.CISELE.get())) {
            // The block ten east of the centre at Y 39 passes if it is either polished or chiseled
            // marbre.
            echecs.add("place : pas de marbre poli");
        }

        // the standing engraved batisse: its five words present once each and roughly in line
        if (grave == null) {
            echecs.add("pas de batisse gravee debout");
        } else {
            // Five slots, one per word index, left null until a matching block is found.
            List<int[]> pos = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                pos.add(null);
            }
            // Scans a square of side 2r+1 around the batisse origin, from 4 below to 12 above oy;
            // rayon is truncated to int.
            int r = (int) grave.rayon;
            for (int x = (int) grave.ox - r; x <= grave.ox + r; x++) {
                for (int z = (int) grave.oz - r; z <= grave.oz + r; z++) {
                    // The chunk is regenerated for every column here, so this loop costs one chunk
                    // fill per column.
                    ProtoChunk c = chunk(biomes, x >> 4, z >> 4);
                    for (int y = (int) grave.oy - 4; y <= grave.oy + 12; y++) {
                        BlockState b = c.getBlockState(p.set(x, y, z));
                        for (int i = 0; i < 5; i++) {
                            if (b.is(Strate9.GRAVES.get(i).get())) {
                                // A second block for the same word adds a failure, and the later
                                // position overwrites the earlier one.
                                if (pos.get(i) != null) {
                                    echecs.add("mot " + Strate9.MOTS.get(i) + " en double");
                                }
                                pos.set(i, new int[] {x, y, z});
                            }
                        }
                    }
                }
            }
            if (pos.contains(null)) {
                echecs.add("inscription incomplete");
            } else {
                // Only the first and last words are compared: their straight distance must lie
                // between 3.0 and 5.9, so words 4 blocks apart on one axis give 4.0 and pass.
                int[] a = pos.get(0), b = pos.get(4);
                double l = Math.sqrt(Math.pow(b[0] - a[0], 2) + Math.pow(b[1] - a[1], 2) + Math.pow(b[2] - a[2], 2));
                if (l < 3.0 || l > 5.9) {
                    echecs.add(String.format(Locale.ROOT, "inscription pas en ligne (%.1f)", l));
                }
            }
        }

        // time per generated chunk
        if (ms > 120) {
            echecs.add(String.format(Locale.ROOT, "lent : %.1f ms/chunk", ms));
        }
        String info = String.format(Locale.ROOT,
                "batisses %d %s, gravees %d, marbre %d/%d, brume %d, pics %d, %.1f ms/chunk",
                tous.size(), modes, graves, marbre, plein, brume, pics, ms);
        // The result starts with ok or ECHEC, which fin tests with startsWith; the info summary
        // follows in both cases.
        return echecs.isEmpty() ? "ok " + info
                : "ECHEC " + String.join(", ", echecs.subList(0, Math.min(8, echecs.size()))) + " ; " + info;
    }

    static ProtoChunk chunk(Registry<Biome> biomes, int cx, int cz) {
        // A standalone ProtoChunk with empty upgrade data and the fixed height range, filled only
        // by GenerateurStrate9.remplir and never placed in a level.
        ProtoChunk c = new ProtoChunk(new ChunkPos(cx, cz), UpgradeData.EMPTY, HAUTEURS, biomes, null);
        GenerateurStrate9.remplir(c);
        return c;
    }

    // lift test with a pig

    private static final class Suivi {
        /**
         * Platform UUID, searched for in both strates every tick since it changes level during the
         * trip.
         */
        UUID id;
        String gen;
        /**
         * Server tick count at start; tics is the elapsed count derived from it.
         */
        int debut;
        int tics;
        /**
         * Progress flags, set once and never cleared: descendue after dropping 5 below the strate
         * 8 top, enS9 on reaching strate 9, posee after the pause there, remontee when back at
         * rest in strate 8.
         */
        boolean descendue, enS9, posee, remontee;
        double vmax;
        /**
         * Tick offset at which the platform was first seen with etat 2 in strate 9; 0 means not
         * yet.
         */
        int etape;
        UUID passager;
        /**
         * Result flags: mist crossed in strate 9, veil crossed below Y -32 in strate 8, pig
         * standing at the bottom, pig back at the top.
         */
        boolean brumeS9, voileS8, posePied, revenu;
        /**
         * Accumulated problem text; any content makes the lift result ECHEC.
         */
        String reparation = "";
    }

    /**
     * Holds one test at a time: a new ascenseur call replaces it, and tic does nothing while it is
     * null.
     */
    private static Suivi suivi;

    /** Runs on the server thread once the generation has been checked off-thread. */
    static void ascenseur(MinecraftServer serveur, String gen) {
        // A missing strate or station ends the test at once through fin, which also releases the
        // forced chunks.
        ServerLevel s8 = Strates.strate8(serveur);
        ServerLevel s9 = Strates.strate9(serveur);
        int[] q = Quai9.station();
        if (s8 == null || s9 == null || q == null) {
            fin(serveur, gen, "ECHEC strates 8/9 absentes");
            return;
        }
        // keep the station chunks loaded during the test
        forcer(serveur, true);

        // rebuild the station if it is missing
        Quai9.Donnees d = Quai9.donnees(s8);
        // The strate 8 station is rebuilt only when its data says it is not built.
        if (!d.construit) {
            Quai9.construire(s8, d);
        }

        // the test's own platform, tagged and marked as a test entity
        PlateformeQuai p = PlateformeQuai.poser(s8, q[0] + 0.5, Quai9.yHaut(serveur), q[1] + 0.5, 0);
        p.addTag("fentetia_hole_test");
        PassageStrate.marquerTest(p);

        // clear a cloud block and a flagstone of the strate 9 lower station, then check the repair restores them
        BlockPos nuage = new BlockPos(q[0], 206, q[1]);
        BlockPos dalle = new BlockPos(q[0] + 7, 195, q[1]);
        // The chunk is loaded before the edits; flag 2 sends the changes to clients without
        // neighbour updates.
        s9.getChunk(nuage);
        s9.setBlock(nuage, Blocks.AIR.defaultBlockState(), 2);
        s9.setBlock(dalle, Blocks.AIR.defaultBlockState(), 2);
        d.quaiBas = false;
        String rep = "";
        int n = Quai9.reparerQuaiBas(s9);
        // The repair passes only if the cloud is mist again, the flagstone is not air and
        // reparerQuaiBas returned a positive count.
        if (!s9.getBlockState(nuage).is(Strate9.BRUME.get()) || s9.getBlockState(dalle).isAir() || n <= 0) {
            rep = "quai du bas non repare (" + n + ") ; ";
        }
        // the passenger pig, on the platform
        Pig st = EntityType.PIG.create(s8);
        // The pig starts 0.6 east, 0.4 north and 0.5 above the platform, with gravity on so it
        // rests on the disc.
        st.moveTo(p.getX() + 0.6, p.getY() + 0.5, p.getZ() - 0.4, 0f, 0f);
        st.addTag("fentetia_hole_test");
        st.setNoGravity(false);
        s8.addFreshEntity(st);
        PassageStrate.marquerTest(st);
        // If the platform will not start, both entities are removed and the test ends without a
        // Suivi.
        if (!p.demarrer()) {
            st.discard();
            fin(serveur, gen, "ECHEC demarrage");
            p.discard();
            return;
        }
        Suivi s = new Suivi();
        s.id = p.getUUID();
        s.gen = gen;
        s.debut = serveur.getTickCount();
        s.passager = st.getUUID();
        s.reparation = rep;
        // Publishing the Suivi last means tic watches only a fully set up test.
        suivi = s;
    }

    @SubscribeEvent
    public static void tic(ServerTickEvent.Post e) {
        Suivi s = suivi;
        if (s == null) {
            return;
        }
        MinecraftServer serveur = e.getServer();
        s.tics = serveur.getTickCount() - s.debut;
        ServerLevel s8 = Strates.strate8(serveur);
        ServerLevel s9 = Strates.strate9(serveur);
        Entity a = s8 == null ? null : s8.getEntity(s.id);
        Entity b = s9 == null ? null : s9.getEntity(s.id);
        // The platform is searched in strate 8 first, then strate 9.
        PlateformeQuai p = a instanceof PlateformeQuai x ? x : b instanceof PlateformeQuai y ? y : null;
        if (p != null) {
            // the platform and the pig are marked as test entities every tick
            PassageStrate.marquerTest(p);
            // vmax keeps the largest vertical speed seen.
            s.vmax = Math.max(s.vmax, Math.abs(p.getDeltaMovement().y));
            if (p.level() == s8 && p.getY() < Quai9.yHaut(serveur) - 5.0) {
                s.descendue = true;
            }
            // The block at the platform position tells which cloud layer it is crossing.
            var ici = p.level().getBlockState(p.blockPosition());
            if (p.level() == s9 && ici.is(Strate9.BRUME.get())) {
                s.brumeS9 = true;
            }
            if (p.level() == s8 && p.getY() < -32 && ici.is(Strate9.VOILE.get())) {
                s.voileS8 = true;
            }
            // The pig is looked up in both strates; either result may be null.
            Entity st = s8 == null ? null : s8.getEntity(s.passager);
            Entity st9 = s9 == null ? null : s9.getEntity(s.passager);
            if (st9 != null) {
                PassageStrate.marquerTest(st9);
            }
            if (st != null) {
                PassageStrate.marquerTest(st);
            }

            // the veil must be open while the platform is under way
            if (s.tics == 60 && !PlateformeQuai.voileOuvert(p.level())) {
                s.reparation += "voile ferme en route ; ";
            }

            // landed in strate 9: wait 20 tics, check the pig stands on the platform, then send it back up
            if (p.level() == s9) {
                s.enS9 = true;
                // etat 2 is treated here as landed; etape records the first such tick and the pig
                // is checked 20 tics later.
                if (!s.posee && p.etat() == 2) {
                    if (s.etape == 0) {
                        s.etape = s.tics;
                    }
                    if (s.tics - s.etape >= 20) {
                        s.posee = true;
                        // The pig counts as on board when it rides nothing, lies within 1.7 blocks
                        // horizontally and stands 0.2 to 2.0 above the platform.
                        s.posePied = st9 != null && st9.getVehicle() == null
                                && Math.abs(st9.getX() - p.getX()) < 1.7 && Math.abs(st9.getZ() - p.getZ()) < 1.7
                                && st9.getY() > p.getY() + 0.2 && st9.getY() < p.getY() + 2.0;
                        if (!s.posePied && st9 != null) {
                            s.reparation += String.format(Locale.ROOT,
                                    "passager en bas %.1f %.1f %.1f / disque %.1f ; ",
                                    st9.getX() - p.getX(), st9.getY() - p.getY(), st9.getZ() - p.getZ(), p.getY());
                        }
                        // This second demarrer starts the return trip.
                        p.demarrer();
                    }
                }
            }
            // The round trip ends once, after the pause, the platform is back in strate 8 with
            // etat 0.
            if (s.posee && p.level() == s8 && p.etat() == 0) {
                s.remontee = true;
                // back at the top: the pig must still be on the platform
                s.revenu = st != null && st.getVehicle() == null
                        && Math.abs(st.getX() - p.getX()) < 1.7 && Math.abs(st.getZ() - p.getZ()) < 1.7
                        && Math.abs(st.getY() - (p.getY() + 0.5)) < 1.0;
                // Last known pig place for the report: strate 8 coordinates, strate 9 height, or
                // perdu.
                String pos = st != null ? "S8 " + (int) st.getX() + " " + (int) st.getY() + " " + (int) st.getZ()
                        : st9 != null ? "S9 " + (int) st9.getY() : "perdu";
                // Test entities are removed and suivi cleared before reporting, so the next tick
                // returns at once.
                p.discard();
                if (st != null) {
                    st.discard();
                }
                if (st9 != null) {
                    st9.discard();
                }
                suivi = null;
                // Passes only with no problem text and all four crossing and position flags true.
                boolean ok = s.reparation.isEmpty() && s.posePied && s.revenu && s.brumeS9 && s.voileS8;
                fin(serveur, s.gen, String.format(Locale.ROOT,
                        "%s aller-retour en %d tics, vitesse max %.2f ; %scochon a quai en bas %b, cochon revenu %b (%s) ; nuages traverses S9 %b S8 %b",
                        ok ? "ok" : "ECHEC", s.tics, s.vmax, s.reparation, s.posePied, s.revenu, pos, s.brumeS9, s.voileS8));
                return;
            }
        }
        // give up after 2800 tics
        if (s.tics > 2800) {
            String qui = p == null ? "perdue" : p.level().dimension().location() + " y " + (int) p.getY() + " etat " + p.etat();
            if (p != null) {
                p.discard();
            }
            // The pig is searched in both strates, skipping null levels.
            for (ServerLevel n : new ServerLevel[] {s8, s9}) {
                Entity st = n == null ? null : n.getEntity(s.passager);
                if (st != null) {
                    st.discard();
                }
            }
            suivi = null;
            fin(serveur, s.gen, String.format(Locale.ROOT,
                    "ECHEC ascenseur (descendue %b, S9 %b, posee %b, remontee %b, %s)",
                    s.descendue, s.enS9, s.posee, s.remontee, qui));
        }
    }

    /** The station's chunks stay loaded for the length of the test. */
    private static void forcer(MinecraftServer serveur, boolean oui) {
        // Forces or releases the 3 by 3 chunks around the station in both strates, doing nothing
        // without a station.
        int[] q = Quai9.station();
        if (q == null) {
            return;
        }
        for (ServerLevel l : new ServerLevel[] {Strates.strate8(serveur), Strates.strate9(serveur)}) {
            if (l == null) {
                continue;
            }
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    // Shifting by 4 turns block into chunk coordinates: x 100 gives chunk 6, so
                    // chunks 5 to 7 are forced.
                    l.setChunkForced((q[0] >> 4) + i, (q[1] >> 4) + j, oui);
                }
            }
        }
    }

    private static void fin(MinecraftServer serveur, String gen, String asc) {
        // Chunks are released on every end path, early failures included.
        forcer(serveur, false);
        // Overall OK needs both the generation and the lift result to start with ok.
        boolean ok = gen.startsWith("ok") && asc.startsWith("ok");
        String l = "[Hole] strate 9 test : " + (ok ? "OK" : "ECHEC")
                + " (generation " + gen + " ; ascenseur " + asc + ")";
        HoleMod.LOGGER.info(l);
        // The result goes to every player, not only the one who ran the command.
        serveur.getPlayerList().broadcastSystemMessage(Component.literal(l), false);
    }
}
