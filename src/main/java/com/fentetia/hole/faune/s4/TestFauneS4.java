/*
 * Runs an in-game check of the stratum 4 fauna from a server command and reports each result as an
 * OK or ECHEC line to the log and to the command source. The synchronous part checks the creature
 * loot tables, forces chunks around the first nest, a lake floor and a row of arenas, and queues
 * spawn audits in strata 3 and 5; everything else runs later as tasks. Tasks sit in the static
 * list TACHES and are polled after every tick of the stratum 4 level, each repeating once per tick
 * until it returns true. Forced chunks are reference-counted in FORCES, so every forcer call with
 * true must be matched by one with false using the same centre and radius.
 */
package com.fentetia.hole.faune.s4;

import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s5.FauneS5;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate4.TerrainStrate4;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/// Essais en jeu de la faune de la strate 4 : butin, gardiennes du nid, densite, audits de spawn,
/// comportement de chaque creature, rampeurs et equipement.
public final class TestFauneS4 {

    /**
     * Each name selects the loot table "entities/<name>" in the fentetia_hole namespace; a missing
     * table is recorded in the error list that gardes later reports.
     */
    static final String[] CREATURES = {"hole_tisseuse", "hole_griffaile", "hole_mille_gueule", "hole_coconnelle", "hole_luisargot",
            "hole_sporelle", "hole_mimichampi"};

    /**
     * quand is the game tick from which the task may run; f returns true when the task is done and
     * false to be polled again on the next tick.
     */
    private record Tache(long quand, java.util.function.BooleanSupplier f) {}

    /**
     * Tasks due on a tick are first moved out of this list, so a running task can call plus and
     * queue more work without disturbing the loop in suivre.
     */
    private static final List<Tache> TACHES = new ArrayList<>();
    /** Nombre de demandes en cours par chunk force, cle : dimension et coordonnees du chunk. */
    private static final java.util.Map<String, Integer> FORCES = new java.util.HashMap<>();
    /**
     * Set on the first call to plus so the tick listener is registered once; it is never removed,
     * so later launches reuse the same listener and list.
     */
    private static boolean branche;

    private TestFauneS4() {
    }

    /**
     * Wraps only the synchronous setup: any Throwable thrown there is logged, sent back as a
     * failure and yields 0, while errors inside scheduled tasks are caught in suivre.
     */
    public static int lancer(CommandSourceStack source) {
        try {
            return tester(source);
        } catch (Throwable e) {
            HoleMod.LOGGER.error("[Hole] strate 4 faune", e);
            source.sendFailure(Component.literal("[Hole] strate 4 faune : ERREUR " + e));
            return 0;
        }
    }

    /**
     * Every result line goes both to the server log and to the command source; the false argument
     * keeps it from being broadcast to other operators.
     */
    static void dire(CommandSourceStack s, String m) {
        HoleMod.LOGGER.info(m);
        s.sendSuccess(() -> Component.literal(m), false);
    }

    /** Programme une tache dans d ticks ; elle est relancee chaque tick tant qu'elle renvoie false. */
    static void plus(ServerLevel n, int d, java.util.function.BooleanSupplier f) {
        // The due tick is counted from the game time of the level passed in; for example d = 80 at
        // game time 1000 makes the task due at tick 1080. Tasks are only checked in suivre when
        // stratum 4 ticks, whatever level queued them.
        TACHES.add(new Tache(n.getGameTime() + d, f));
        if (!branche) {
            branche = true;
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.addListener(TestFauneS4::suivre);
        }
    }

    private static void suivre(net.neoforged.neoforge.event.tick.LevelTickEvent.Post ev) {
        // Other dimensions and client levels are skipped, so queued tasks progress only while the
        // stratum 4 level is ticking.
        if (!(ev.getLevel() instanceof ServerLevel n) || n.dimension() != Strates.STRATE_4) return;
        List<Tache> prets = new ArrayList<>();
        for (Iterator<Tache> it = TACHES.iterator(); it.hasNext(); ) {
            Tache t = it.next();
            // Using >= rather than == means a task whose tick was passed still runs on the next
            // stratum 4 tick.
            if (n.getGameTime() >= t.quand()) {
                it.remove();
                prets.add(t);
            }
        }
        for (Tache t : prets) {
            boolean fini;
            try {
                fini = t.f().getAsBoolean();
            } catch (Throwable e) {
                // A task that throws is logged and treated as finished, so it is dropped instead
                // of failing again every tick; any cleanup later in that task is skipped.
                HoleMod.LOGGER.error("[Hole] strate 4 faune suivi", e);
                fini = true;
            }
            // Unfinished tasks are re-added after the pass with a due tick one later, so each task
            // runs at most once per tick.
            if (!fini) TACHES.add(new Tache(n.getGameTime() + 1, t.f()));
        }
    }

    /**
     * Converts the square x±r, z±r in blocks into chunk coordinates with >> 4, which floors
     * negative values too; for x = 100 and r = 24 the range 76..124 covers chunks 4 to 7.
     * Releasing must use the same x, z and r, or other chunks get decremented.
     */
    static void forcer(ServerLevel n, int x, int z, int r, boolean f) {
        for (int cx = (x - r) >> 4; cx <= (x + r) >> 4; cx++)
            for (int cz = (z - r) >> 4; cz <= (z + r) >> 4; cz++) {
                String k = n.dimension().location() + " " + cx + " " + cz;
                // Counts outstanding requests per chunk so that overlapping zones, such as the
                // nest and the first arena, keep a chunk forced until every caller has released
                // it.
                int c = FORCES.getOrDefault(k, 0) + (f ? 1 : -1);
                if (c <= 0) FORCES.remove(k);
                else FORCES.put(k, c);
                // Forcing is applied only on the 0 to 1 transition and lifted when the count falls
                // to 0 or below; a release with no prior request drops the entry and still
                // unforces the chunk.
                if (f ? c == 1 : c <= 0) n.setChunkForced(cx, cz, f);
            }
    }

    /**
     * Returns 1 once everything is queued; the verdicts arrive over the following seconds through
     * dire, and the return value says nothing about them.
     */
    private static int tester(CommandSourceStack source) {
        ServerLevel n = source.getServer().getLevel(Strates.STRATE_4);
        TerrainStrate4 t = TerrainStrate4.actuel();
        List<String> err = new ArrayList<>();
        // Loot tables are checked before the level and nest checks, but their errors are only
        // reported if the run gets as far as gardes.
        for (String nom : CREATURES) {
            net.minecraft.world.level.storage.loot.LootTable lt = source.getServer().reloadableRegistries()
                    .getLootTable(net.minecraft.resources.ResourceKey.create(
                            net.minecraft.core.registries.Registries.LOOT_TABLE,
                            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole",
                                    "entities/" + nom)));
            // A lookup equal to LootTable.EMPTY is taken as a missing table.
            if (lt == net.minecraft.world.level.storage.loot.LootTable.EMPTY) err.add("butin absent : " + nom);
        }
        // Without the stratum 4 level, the current terrain or at least one nest there, nothing is
        // forced and no task is queued; loot errors gathered above are not shown in that case.
        if (n == null || t == null || t.nids().isEmpty()) {
            dire(source, "[Hole] strate 4 faune : ECHEC pas de strate 4 / de nid");
            return 0;
        }
        // Only the first nest is used; indices 0 and 1 are its x and z, and gardes also passes
        // index 2 as the third coordinate.
        int[] nid = t.nids().get(0);
        // Held until gardes releases the same 24-block zone at the end of its check.
        forcer(n, nid[0], nid[1], 24, true);

        // Cherche autour du nid un fond de lac loin des parois pour l'essai de densite.
        int[] lz = {nid[0] + 400, nid[1]};
        // Searches rings from 64 out to 1552 blocks in steps of 48, sixteen directions 22.5
        // degrees apart per ring; the first point that is lake, not wall, and still lake 40 blocks
        // east wins, otherwise the fallback 400 blocks east of the nest stays.
        scan: for (int d = 64; d < 1600; d += 48)
            for (int a = 0; a < 16; a++) {
                int x = nid[0] + (int) (Math.cos(a * Math.PI / 8) * d);
                int z = nid[1] + (int) (Math.sin(a * Math.PI / 8) * d);
                TerrainStrate4.Fond fo = t.fond(x, z);
                if (fo.lac && !fo.paroi && t.fond(x + 40, z).lac) { lz = new int[]{x, z}; break scan; }
            }
        // Copied into an effectively final variable so the lambdas below can capture it.
        int[] lac = lz;
        // The 72-block radius matches the zone densite dries out and releases once it has
        // measured.
        forcer(n, lac[0], lac[1], 72, true);

        // Audit de spawn des strates 3 et 5 : chaque point est force, audite un peu plus tard puis relache.
        int[][][] pts = {{{600, 600}, {-900, 300}, {200, -1100}, {1400, -200}, {-300, -500},
                        {0, 1500}, {-1500, -1200}, {1000, 1000}},
                {{-1220, -1173}, {-1000, -1300}, {-1400, -1000}, {600, 600}, {-300, 900},
                        {1200, -400}}};
        // ki pairs the first point set with stratum 3 and the second with stratum 5; it advances
        // before the null check so a missing dimension still consumes its set.
        int ki = 0;
        for (net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> cle
                : List.of(Strates.STRATE_3, Strates.STRATE_5)) {
            ServerLevel nv = source.getServer().getLevel(cle);
            int[][] p = pts[ki++];
            if (nv == null) continue;
            // One sorted map and one counter per dimension, shared by all of that dimension's
            // audit tasks; the counter sits in an array so the lambdas can change it.
            java.util.Map<String, int[]> cumul = new java.util.TreeMap<>();
            int[] vus = {0};
            for (int i = 0; i < p.length; i++) {
                int[] q = p[i];
                // Marks the point whose audit also prints the report for the dimension.
                boolean der = i == p.length - 1;
                // Point i is forced at 20 + 40i ticks and audited 100 ticks later at 120 + 40i;
                // for i = 2 that is ticks 100 and 200. Audits therefore run in point order, and
                // the last one sees the totals of all earlier points.
                plus(nv, 20 + i * 40, () -> {
                    forcer(nv, q[0], q[1], 48, true);
                    return true;
                });
                plus(nv, 120 + i * 40, () -> {
                    // A point with no floor found counts against the "zones" total but adds
                    // nothing to the map; its 48-block zone is released either way.
                    if (auditer(nv, q[0], q[1], cumul)) vus[0]++;
                    forcer(nv, q[0], q[1], 48, false);
                    if (der) rapport(source, nv, vus[0] + "/" + p.length + " zones", cumul);
                    return true;
                });
            }
        }

        // Une arene tous les 32 blocs a l'est du nid, une par essai.
        int ax = nid[0] + 64, az = nid[1];
        // Arenas sit every 32 blocks east of the nest, from 64 to 320 blocks out; each scenario
        // releases its own zone with the same radius when it ends, and the arena at ax + 224 uses
        // 16 because equipement releases it with 16.
        forcer(n, ax, az, 12, true);
        forcer(n, ax + 32, az, 12, true);
        forcer(n, ax + 64, az, 12, true);
        forcer(n, ax + 96, az, 12, true);
        forcer(n, ax + 128, az, 12, true);
        forcer(n, ax + 160, az, 12, true);
        forcer(n, ax + 192, az, 12, true);
        forcer(n, ax + 224, az, 16, true);
        forcer(n, ax + 256, az, 12, true);
        // Zone lointaine, variable d'un lancement a l'autre, ou compter le minerai genere.
        int fx = ax + 224 + 4096 + (int) (n.getGameTime() % 2048) * 64;
        forcer(n, fx, az, 16, true);

        // 80 ticks is the 4 seconds announced in the message below, giving the forced chunks time
        // to load.
        plus(n, 80, () -> {
            gardes(source, n, nid, err);
            int[] att = {0};
            plus(n, 1, () -> {
                // The counter only advances while the lake column is not entity-ticking, because
                // && short-circuits; after 400 failed checks densite runs anyway. Only x and z
                // matter for the check, so y 0 is used.
                if (!n.isPositionEntityTicking(new BlockPos(lac[0], 0, lac[1])) && ++att[0] < 400) return false;
                densite(source, n, lac[0], lac[1]);
                return true;
            });
            // Le luisargot doit pouvoir brouter sans cible.
            Luisargot lu = FauneS4.LUISARGOT.get().create(n);
            String brout;
            try {
                brout = lu != null && lu.brouterSansCible() ? "OK" : "ECHEC";
            } catch (RuntimeException ex) {
                brout = "ECHEC " + ex;
            }
            dire(source, "[Hole] strate 4 luisargot broute sans cible : " + brout);
            // All scenarios start on the same tick and each queues its own polling task; they
            // share only the task list and the force counts, each in its own arena 32 blocks from
            // the next.
            tisseuse(source, n, ax, az);
            griffaile(source, n, ax + 32, az);
            milleGueule(source, n, ax + 64, az);
            coconnelles(source, n, ax + 96, az);
            luisargot(source, n, ax + 128, az);
            sporelle(source, n, ax + 160, az);
            mimichampi(source, n, ax + 192, az);
            rampeurs(source, n, ax + 256, az);
            equipement(source, n, t, ax + 224, az, fx);
            return true;
        });
        // Sent straight away, before any scheduled check has run.
        dire(source, "[Hole] strate 4 faune : chunks du nid " + nid[0] + " " + nid[1]
                + " forces, essais dans 4 s");
        return 1;
    }

    /** Cumule l'audit de peuplement autour du premier sol trouve ; false s'il n'y a pas de sol. */
    static boolean auditer(ServerLevel n, int x, int z, java.util.Map<String, int[]> cumul) {
        // Tries the floor at x, x + 8 up to x + 40 along the same z and audits around the first
        // one found. Each audit value is a pair, valid vanilla attempts then population as rapport
        // prints them, added into the running totals; an existing [2, 1] plus [3, 0] becomes [5,
        // 1].
        BlockPos c = null;
        for (int d = 0; d < 48 && c == null; d += 8) c = PeuplementS4.solBas(n, x + d, z);
        if (c == null) return false;
        PeuplementS4.audit(n, c, 600, 30).forEach((k, v) -> {
            int[] w = cumul.computeIfAbsent(k, kk -> new int[2]);
            w[0] += v[0];
            w[1] += v[1];
        });
        return true;
    }

    /** Rapporte par espece les essais vanilla valables et le peuplement, et les especes jamais vues. */
    static void rapport(CommandSourceStack s, ServerLevel n, String quoi,
                        java.util.Map<String, int[]> m) {
        // The sorted map yields species in key order; a species whose second count is 0 is listed
        // under "jamais". With one entry tisseuse = [12, 0] the line ends " tisseuse=12/0 ; jamais
        // : [tisseuse]".
        StringBuilder b = new StringBuilder();
        List<String> zero = new ArrayList<>();
        m.forEach((k, v) -> {
            b.append(' ').append(k).append('=').append(v[0]).append('/').append(v[1]);
            if (v[1] == 0) zero.add(k);
        });
        dire(s, "[Hole] audit spawn " + n.dimension().location().getPath() + " " + quoi
                + " (vanilla valables / peuplement) :" + b
                + (zero.isEmpty() ? " ; tous vus" : " ; jamais : " + zero));
    }

    /**
     * Measures population around the lake point: dries the chunks, records the vanilla spawn rate,
     * fills the area with ten populate passes, checks the resulting count, reports which faces the
     * crawlers cling to, then removes every counted creature and audits the emptied zone.
     */
    private static void densite(CommandSourceStack s, ServerLevel n, int x, int z) {
        List<String> err = new ArrayList<>();
        // Asseche les chunks autour du point avant de mesurer.
        for (int cx = (x - 72) >> 4; cx <= (x + 72) >> 4; cx++)
            for (int cz = (z - 72) >> 4; cz <= (z + 72) >> 4; cz++)
                PeuplementS4.assecher(n, n.getChunk(cx, cz));
        // A nonzero count of water columns left after drying is recorded as an error.
        int eau = PeuplementS4.eauSol(n, x, z, 72);
        if (eau != 0) err.add("eau au sol : " + eau + " colonnes");
        // Falls back to y 20 at the lake point when none of the six probes finds a floor.
        BlockPos c = new BlockPos(x, 20, z);
        for (int d = 0; d < 48; d += 8) {
            BlockPos sc = PeuplementS4.solBas(n, x + d, z);
            if (sc != null) { c = sc; break; }
        }
        // Printed below as a percentage with one decimal; it does not affect OK or ECHEC.
        double vanilla = PeuplementS4.essaisVanilla(n, x, z, 64, 2000);
        // A unit box inflated by 64, 48 and 64 spans 129 by 97 by 129 blocks around the floor
        // block.
        net.minecraft.world.phys.AABB zone = new net.minecraft.world.phys.AABB(c).inflate(64, 48, 64);
        int avant = n.getEntities((net.minecraft.world.entity.Entity) null, zone, PeuplementS4::creatureS4).size();
        int ajout = 0;
        // Ten calls of peupler, each given 6; ajout sums what they report adding, while the check
        // below uses the total count in the box, including creatures that were already there.
        for (int i = 0; i < 10; i++) ajout += PeuplementS4.peupler(n, c, 6);
        List<net.minecraft.world.entity.Entity> l = n.getEntities((net.minecraft.world.entity.Entity) null, zone,
                PeuplementS4::creatureS4);
        java.util.Map<String, Integer> types = new java.util.TreeMap<>();
        l.forEach(e -> types.merge(net.minecraft.world.entity.EntityType.getKey(e.getType()).getPath()
                .replace("hole_", ""), 1, Integer::sum));
        // Outside peaceful the box must end with 8 to 20 creatures inclusive; on peaceful the
        // count is only reported.
        if (n.getDifficulty() != net.minecraft.world.Difficulty.PEACEFUL && (l.size() < 8 || l.size() > 20))
            err.add("densite " + l.size());
        dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 densite : %s ; sol %d %d %d, eau %d, essais vanilla valables %.1f%%,"
                        + " creatures %d -> %d (+%d) %s%s",
                err.isEmpty() ? "OK" : "ECHEC", x, c.getY(), z, eau, vanilla, avant, l.size(), ajout, types,
                err.isEmpty() ? "" : " ; " + String.join(" ; ", err)));
        // Face d'accroche de chaque rampeur present.
        java.util.Map<String, Integer> faces = new java.util.TreeMap<>();
        // Keys look like "tisseuse:fil" for a hanging Tisseuse, otherwise the name followed by the
        // supporting face name or "libre"; the hanging test comes first, so a hanging Tisseuse is
        // never counted under a face.
        for (net.minecraft.world.entity.Entity e : l)
            if (e instanceof RampeurS4 r)
                faces.merge(net.minecraft.world.entity.EntityType.getKey(e.getType()).getPath()
                                .replace("hole_", "") + ":"
                                + (e instanceof Tisseuse t && t.suspendue() ? "fil"
                                : r.accroche() ? r.appui().getName() : "libre"),
                        1, Integer::sum);
        dire(s, "[Hole] strate 4 rampeurs poses : " + faces);
        // Every counted creature is discarded, including those present before the test.
        l.forEach(net.minecraft.world.entity.Entity::discard);
        // Audit de la seule zone du lac, apres retrait des creatures.
        java.util.Map<String, int[]> m4 = new java.util.TreeMap<>();
        auditer(n, x, z, m4);
        rapport(s, n, "1 zone", m4);
        // Releases the 72-block zone forced in tester.
        forcer(n, x, z, 72, false);
    }

    /**
     * Populates the nest twice with a cap of 3: the second pass must add nothing, and exactly
     * three guards must then stand in the nest zone. The error list also carries the loot errors
     * from tester, so a missing table makes this line ECHEC too.
     */
    private static void gardes(CommandSourceStack s, ServerLevel n, int[] nid, List<String> err) {
        int a1 = FauneS4.repeupler(n, nid[0], nid[1], nid[2], 3);
        int a2 = FauneS4.repeupler(n, nid[0], nid[1], nid[2], 3);
        List<Tisseuse> l = n.getEntitiesOfClass(Tisseuse.class, FauneS4.zoneNid(nid[0], nid[1], nid[2]),
                Tisseuse::estGardien);
        if (l.size() != 3) err.add("gardiennes du nid : " + l.size());
        if (a2 != 0) err.add("repeuplement au-dela du plafond : +" + a2);
        // Only reported; hanging guards do not affect the verdict.
        long pendues = l.stream().filter(Tisseuse::suspendue).count();
        dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune : %s ; nid %d %d : %d gardiennes (+%d puis +%d),"
                        + " %d pendues%s", err.isEmpty() ? "OK" : "ECHEC", nid[0], nid[1], l.size(),
                a1, a2, pendues, err.isEmpty() ? "" : " ; " + String.join(" ; ", err)));
        // Releases the nest chunks forced in tester.
        forcer(n, nid[0], nid[1], 24, false);
    }

    /**
     * Sets a (2r + 1) by (2r + 1) square at height y, for r = 6 a 13 by 13 layer of 169 blocks;
     * removing writes air over the same square, whatever it held.
     */
    static void dalle(ServerLevel n, int x, int y, int z, int r, boolean pose) {
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++)
                n.setBlockAndUpdate(new BlockPos(x + dx, y, z + dz),
                        pose ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
    }

    /**
     * Spawns a mob as a command spawn with yaw and pitch 0 and keeps it from despawning during the
     * test; prey get the tag fentetia_hole_proie_test before the mob is added to the level.
     */
    static <T extends net.minecraft.world.entity.Mob> T poser(ServerLevel n, net.minecraft.world.entity.EntityType<T> type,
                                                       double x, double y, double z, boolean proie) {
        T m = type.create(n);
        m.moveTo(x, y, z, 0, 0);
        m.finalizeSpawn(n, n.getCurrentDifficultyAt(m.blockPosition()),
                net.minecraft.world.entity.MobSpawnType.COMMAND, null);
        m.setPersistenceRequired();
        if (proie) m.addTag("fentetia_hole_proie_test");
        n.addFreshEntity(m);
        return m;
    }

    /// Sol, plafond et paroi de pierre ; six rampeurs accroches au plafond ou a la paroi doivent
    /// marcher pendant 200 ticks sans se decrocher ni chuter.
    private static void rampeurs(CommandSourceStack s, ServerLevel n, int x, int z) {
        // The 13 by 13 floor is at y 100, the ceiling at 106 and the wall along x + 6 fills y 101
        // to 105, so the ceiling cells at y 105 and the wall cells at x + 5 touch the face they
        // are attached to.
        int sol = 100, haut = 106;
        dalle(n, x, sol, z, 6, true);
        dalle(n, x, haut, z, 6, true);
        for (int y = sol + 1; y < haut; y++)
            for (int dz = -6; dz <= 6; dz++)
                n.setBlockAndUpdate(new BlockPos(x + 6, y, z + dz), Blocks.STONE.defaultBlockState());
        // 0-1 : tisseuse. 2-3 : mille-gueule. 4 : tisseur. 5 : grimpe-noeud.
        RampeurS4[] b = new RampeurS4[6];
        // Each crawler's starting face: UP for the three ceiling cells and EAST for the three
        // cells beside the wall.
        Direction[] faces = {Direction.UP, Direction.EAST, Direction.UP, Direction.EAST,
                Direction.UP, Direction.EAST};
        BlockPos[] cel = {new BlockPos(x - 2, haut - 1, z), new BlockPos(x + 5, sol + 3, z + 2),
                new BlockPos(x - 1, haut - 1, z - 3), new BlockPos(x + 5, sol + 3, z - 3),
                new BlockPos(x + 2, haut - 1, z + 4), new BlockPos(x + 5, sol + 2, z + 5)};
        for (int i = 0; i < 6; i++) {
            double px = cel[i].getX() + 0.5, py = cel[i].getY(), pz = cel[i].getZ() + 0.5;
            b[i] = i < 2 ? poser(n, FauneS4.TISSEUSE.get(), px, py, pz, false)
                    : i < 4 ? poser(n, FauneS4.MILLE_GUEULE.get(), px, py, pz, false)
                    : i == 4 ? poser(n, FauneS5.TISSEUR.get(), px, py, pz, false)
                    : poser(n, FauneS5.GRIMPE.get(), px, py, pz, false);
            if (b[i] instanceof Tisseuse t) t.sansFil = true;
            // Ceiling crawlers get NORTH as their second direction and wall crawlers get UP.
            b[i].accrocher(cel[i], faces[i], faces[i] == Direction.UP ? Direction.NORTH : Direction.UP, 0);
        }
        Vec3[] p0 = new Vec3[6];
        // Per crawler: ticks detached, ticks on any face other than DOWN, and ticks held on the
        // starting face from the start until the first tick it is off it; quitte latches that
        // first departure.
        int[] lache = new int[6], horsSol = new int[6], tenueDepart = new int[6];
        boolean[] quitte = new boolean[6];
        for (int i = 0; i < 6; i++) p0[i] = b[i].position();
        int duree = 200;
        long fin = n.getGameTime() + duree;
        // The task runs once per tick until fin, about 200 times, then reports and tears the arena
        // down in the same call.
        plus(n, 1, () -> {
            for (int i = 0; i < 6; i++) {
                RampeurS4 r = b[i];
                // The target is cleared every tick, so the crawlers are judged on wandering rather
                // than on a chase.
                r.setTarget(null);
                if (!r.accroche()) lache[i]++;
                else if (r.appui() != Direction.DOWN) horsSol[i]++;
                if (!quitte[i] && r.accroche() && r.appui() == faces[i]) tenueDepart[i]++;
                else quitte[i] = true;
            }
            if (n.getGameTime() < fin) return false;
            boolean tout = true;
            StringBuilder sb = new StringBuilder();
            String[] nom = {"tisseuse plafond", "tisseuse paroi", "mille-gueule plafond",
                    "mille-gueule paroi", "tisseur de spores plafond", "grimpe-noeud paroi"};
            for (int i = 0; i < 6; i++) {
                RampeurS4 r = b[i];
                double dep = r.position().distanceTo(p0[i]);
                // A pass needs the crawler alive, never detached, no fall counted, at least 5
                // steps and more than 1.5 blocks from its start; the off-floor and starting-face
                // counts are only reported.
                boolean ok = r.isAlive() && lache[i] == 0 && r.nChutes == 0
                        && r.nPas >= 5 && dep > 1.5;
                tout &= ok;
                sb.append(String.format(java.util.Locale.ROOT,
                        " ; %s %s : pas %d (rentrants %d, sortants %d), deplacee %.1f, decrochee %d t,"
                                + " hors sol %d/%d t, face de depart tenue %d t, faces %s, fin %s", nom[i],
                        ok ? "OK" : "ECHEC", r.nPas, r.nRentrants, r.nSortants, dep, lache[i],
                        horsSol[i], duree, tenueDepart[i], r.appuisVus,
                        r.accroche() ? r.appui().getName() : "libre"));
                // Crawlers are discarded as they are reported; the floor, ceiling and wall are
                // then set back to air.
                r.discard();
            }
            dire(s, "[Hole] strate 4 rampeurs : " + (tout ? "OK" : "ECHEC") + sb);
            dalle(n, x, sol, z, 6, false);
            dalle(n, x, haut, z, 6, false);
            for (int y = sol + 1; y < haut; y++)
                for (int dz = -6; dz <= 6; dz++)
                    n.setBlockAndUpdate(new BlockPos(x + 6, y, z + dz), Blocks.AIR.defaultBlockState());
            forcer(n, x, z, 12, false);
            return true;
        });
    }

    /**
     * A spider hung under a small ceiling faces a pig on the floor beside it; the task watches for
     * the thread, poison and the pig being lifted.
     */
    private static void tisseuse(CommandSourceStack s, ServerLevel n, int x, int z) {
        int sol = 100, haut = 111;
        dalle(n, x, sol, z, 7, true);
        dalle(n, x, haut, z, 4, true);
        // Tisseuse pendue a un fil sous le plafond.
        Tisseuse ts = poser(n, FauneS4.TISSEUSE.get(), x + 0.5, haut - 3, z + 0.5, false);
        // The spider starts 3 blocks under the ceiling at y 111 and is hung from the ceiling block
        // directly above.
        ts.suspendre(new BlockPos(x, haut, z));
        // Proie ralentie posee au sol a cote d'elle.
        LivingEntity z0 = poser(n, net.minecraft.world.entity.EntityType.PIG, x + 3.5, sol + 1, z + 0.5, true);
        // Slowness at amplifier 9 for 400 ticks leaves the pig nearly motionless for the whole
        // 240-tick test.
        z0.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 9));
        double y0 = z0.getY();
        float pv0 = z0.getHealth();
        // maxi holds the greatest rise of the pig above its start height; vu holds, in order,
        // thread tied to the pig, poison seen, hanging at the start, and a drop of more than one
        // block below the spider's start.
        double[] maxi = {0};
        boolean[] vu = new boolean[4];
        vu[2] = ts.suspendue();
        double tsY0 = ts.getY();
        long fin = n.getGameTime() + 240;
        plus(n, 1, () -> {
            if (ts.lieeId() == z0.getId()) vu[0] = true;
            if (z0.hasEffect(MobEffects.POISON)) vu[1] = true;
            if (ts.getY() < tsY0 - 1) vu[3] = true;
            maxi[0] = Math.max(maxi[0], z0.getY() - y0);
            // Ends at 240 ticks or as soon as the pig dies.
            if (n.getGameTime() < fin && z0.isAlive()) return false;
            // Only the thread, a lift over 1.5 blocks and poison decide the verdict; hanging and
            // descending are reported.
            boolean ok = vu[0] && maxi[0] > 1.5 && vu[1];
            dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune suivi tisseuse : %s ; pendue %s,"
                            + " descendue %s, fil %s, proie hissee de %.1f, poison %s, pv %.1f -> %.1f, tisseuse %s",
                    ok ? "OK" : "ECHEC", vu[2], vu[3], vu[0], maxi[0], vu[1], pv0,
                    z0.isAlive() ? z0.getHealth() : 0, ts.suspendue() ? "pendue" : "au sol"));
            ts.discard();
            z0.discard();
            // Threads are found within 30 blocks of the spider's box, read after discard, so those
            // left near where it ended are removed.
            n.getEntitiesOfClass(FilTisseuse.class, ts.getBoundingBox().inflate(30)).forEach(net.minecraft.world.entity.Entity::discard);
            dalle(n, x, sol, z, 7, false);
            dalle(n, x, haut, z, 4, false);
            forcer(n, x, z, 12, false);
            return true;
        });
    }

    private static void griffaile(CommandSourceStack s, ServerLevel n, int x, int z) {
        int sol = 100, haut = 111;
        dalle(n, x, sol, z, 9, true);
        dalle(n, x, haut, z, 5, true);
        // Griffaile perchee sous le plafond, proie ralentie au sol.
        Griffaile g = poser(n, FauneS4.GRIFFAILE.get(), x + 0.5, haut - 1, z + 0.5, false);
        // Perched under the ceiling at y 111; the perch is read right away and must be true for a
        // pass.
        g.percher(new BlockPos(x, haut, z));
        boolean perchee0 = g.perchee();
        LivingEntity c = poser(n, net.minecraft.world.entity.EntityType.PIG, x + 3.5, sol + 1, z + 0.5, true);
        c.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 9));
        float pv0 = c.getHealth();
        double[] maxi = {0};
        // vu holds, in order: left the perch, state 2 seen, pig riding the griffaile, and pig no
        // longer riding after having been carried.
        boolean[] vu = new boolean[4];
        long fin = n.getGameTime() + 300;
        plus(n, 1, () -> {
            if (!g.perchee()) vu[0] = true;
            if (g.etat() == 2) vu[1] = true;
            if (c.getVehicle() == g) {
                vu[2] = true;
                // maxi keeps the greatest hauteurPortee seen while the pig is carried.
                maxi[0] = Math.max(maxi[0], g.hauteurPortee());
            } else if (vu[2]) vu[3] = true;
            // Ends at 300 ticks, when the pig dies, or once the pig has been dropped and is back
            // on the ground.
            if (n.getGameTime() < fin && c.isAlive() && !(vu[3] && c.onGround())) return false;
            // State 2 is only reported; a pass needs the initial perch, waking, a grab, a carry
            // above 3 and then a drop, or the pig's death.
            boolean ok = perchee0 && vu[0] && vu[2] && maxi[0] > 3 && (vu[3] || !c.isAlive());
            dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune suivi griffaile : %s ; perchee %s,"
                            + " reveillee %s, pique %s, saisie %s, emportee de %.1f, lachee %s, pv %.1f -> %.1f",
                    ok ? "OK" : "ECHEC", perchee0, vu[0], vu[1], vu[2],
                    maxi[0], vu[3], pv0, c.isAlive() ? c.getHealth() : 0));
            g.discard();
            c.discard();
            dalle(n, x, sol, z, 9, false);
            dalle(n, x, haut, z, 5, false);
            forcer(n, x, z, 12, false);
            return true;
        });
    }

    private static void milleGueule(CommandSourceStack s, ServerLevel n, int x, int z) {
        int sol = 100;
        dalle(n, x, sol, z, 9, true);
        MilleGueule m = poser(n, FauneS4.MILLE_GUEULE.get(), x + 0.5, sol + 1, z + 0.5, false);
        LivingEntity c = poser(n, net.minecraft.world.entity.EntityType.PIG, x + 4.5, sol + 1, z + 0.5, true);
        // With 60 health the pig can last through the 30-tick hold; pv[0] keeps 60 for the report.
        c.getAttribute(Attributes.MAX_HEALTH).setBaseValue(60);
        c.setHealth(60);
        c.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 9));
        boolean[] vu = new boolean[5];
        float[] pv = {60, 0};
        int[] tenue = {0};
        long fin = n.getGameTime() + 300;
        plus(n, 1, () -> {
            if (m.dressee()) vu[0] = true;
            // The first tick the pig has both weakness and confusion counts as venom; if no hold
            // has started then, enlacerTest starts one with the pig.
            if (!vu[1] && c.hasEffect(MobEffects.WEAKNESS) && c.hasEffect(MobEffects.CONFUSION)) {
                vu[1] = true;
                // Venin passe sans etreinte : on force la saisie.
                if (m.enlaceeId() < 0) m.enlacerTest(c);
            }
            // On the first held tick the pig's health is stored, so the bite check compares
            // against health at the grab.
            if (m.enlaceeId() == c.getId()) {
                if (!vu[2]) {
                    vu[2] = true;
                    pv[1] = c.getHealth();
                }
                tenue[0]++;
                // On the 30th held tick the pig must be within 2.5 blocks and below its health at
                // the grab; the centipede then takes 7 magic damage and must let go, which sets
                // vu[4] on a later tick.
                if (tenue[0] == 30) {
                    vu[3] = c.distanceTo(m) < 2.5 && c.getHealth() < pv[1];
                    // Blessee, elle doit lacher la proie.
                    m.hurt(n.damageSources().magic(), 7);
                }
            } else if (vu[2]) vu[4] = true;
            // Ends at 300 ticks, if the pig dies, or once the release is seen.
            if (n.getGameTime() < fin && c.isAlive() && !vu[4]) return false;
            // Rearing up (vu[0]) is only reported.
            boolean ok = vu[1] && vu[2] && vu[3] && vu[4];
            dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune suivi mille-gueule : %s ; dressee %s,"
                            + " venin %s, enlace %s, tenue et mordillee %s, lachee %s, pv %.1f -> %.1f",
                    ok ? "OK" : "ECHEC", vu[0], vu[1], vu[2], vu[3], vu[4],
                    pv[0], c.isAlive() ? c.getHealth() : 0));
            m.discard();
            c.discard();
            dalle(n, x, sol, z, 9, false);
            forcer(n, x, z, 12, false);
            return true;
        });
    }

    private static void coconnelles(CommandSourceStack s, ServerLevel n, int x, int z) {
        int sol = 100;
        dalle(n, x, sol, z, 9, true);
        Coconnelle[] cc = new Coconnelle[3];
        double[][] pos = {{0.5, 0.5}, {-1.5, 1.5}, {-1, -2}};
        for (int i = 0; i < 3; i++) {
            cc[i] = poser(n, FauneS4.COCONNELLE.get(), x + pos[i][0], sol + 1, z + pos[i][1], false);
            // All three start in cocoon, with no prey nearby for the first 20 ticks.
            cc[i].mettreEnCocon(true);
        }
        LivingEntity[] c = {null};
        boolean[] vu = new boolean[5];
        float[] pv = {0};
        int[] tic = {0};
        long fin = n.getGameTime() + 300;
        plus(n, 1, () -> {
            tic[0]++;
            boolean toutes = true, aucune = true;
            for (Coconnelle k : cc) {
                toutes &= !k.enCocon();
                aucune &= !k.enCocon();
            }
            // On tick 19 all three must still be in cocoon; vu[0] takes that result on tick 20,
            // when the pig appears with 40 health and slowness at amplifier 9.
            if (tic[0] == 19) vu[4] = !aucune && java.util.Arrays.stream(cc).allMatch(Coconnelle::enCocon);
            if (tic[0] == 20) {
                vu[0] = vu[4];
                // Proie posee apres 20 ticks, une fois les cocons verifies.
                c[0] = poser(n, net.minecraft.world.entity.EntityType.PIG, x + 3.5, sol + 1, z + 0.5, true);
                c[0].addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 9));
                c[0].getAttribute(Attributes.MAX_HEALTH).setBaseValue(40);
                c[0].setHealth(40);
            }
            // Set once all three are out of cocoon while the pig exists.
            if (c[0] != null && toutes) vu[1] = true;
            // Slowness at amplifier 0 can only show after the starting amplifier 9 has been
            // removed below, once all three have hatched, so it marks slowness added later.
            if (c[0] != null && !vu[2] && c[0].getEffect(MobEffects.MOVEMENT_SLOWDOWN) != null
                    && c[0].getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 0) vu[2] = true;
            // Retire la lenteur de depart pour ne voir que celle des coconnelles.
            if (c[0] != null && vu[1] && c[0].hasEffect(MobEffects.MOVEMENT_SLOWDOWN)
                    && c[0].getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier() == 9)
                c[0].removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
            // Once that slowness is seen, the pig's health is stored, the pig removed, and every
            // coconnelle cleared of its target and calmed. pv[0] == 0 doubles as "not yet done";
            // if the pig dies first, vu[3] is never set and the test runs to 300 ticks.
            if (vu[2] && c[0].isAlive() && pv[0] == 0) {
                pv[0] = c[0].getHealth();
                c[0].discard();
                for (Coconnelle k : cc) {
                    k.setTarget(null);
                    k.presqueCalme();
                }
            }
            // Ends at 300 ticks or when all three are back in cocoon.
            if (pv[0] > 0 && java.util.Arrays.stream(cc).allMatch(Coconnelle::enCocon)) vu[3] = true;
            if (n.getGameTime() < fin && !vu[3]) return false;
            boolean ok = vu[0] && vu[1] && vu[2] && vu[3];
            dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune suivi coconnelle : %s ; en cocon %s, "
                            + "toutes ecloses %s, lenteur %s, recocon %s, pv proie 40.0 -> %.1f",
                    ok ? "OK" : "ECHEC", vu[0], vu[1], vu[2], vu[3], pv[0]));
            for (Coconnelle k : cc) k.discard();
            if (c[0] != null) c[0].discard();
            dalle(n, x, sol, z, 9, false);
            forcer(n, x, z, 12, false);
            return true;
        });
    }

    private static void luisargot(CommandSourceStack s, ServerLevel n, int x, int z) {
        int sol = 100;
        dalle(n, x, sol, z, 7, true);
        // Clears the layer just above the floor so only the mushrooms placed next stand on it.
        dalle(n, x, sol + 1, z, 7, false);
        BlockPos champi = new BlockPos(x + 3, sol + 1, z);
        n.setBlockAndUpdate(champi, Strate4.MOUSSERONS.get().defaultBlockState());
        Luisargot l = poser(n, FauneS4.LUISARGOT.get(), x + 0.5, sol + 1, z + 0.5, false);
        l.getAttribute(Attributes.MAX_HEALTH).setBaseValue(40);
        // Health 30 of 40 starts the luisargot 10 below its maximum.
        l.setHealth(30);
        LivingEntity[] c = {null};
        boolean[] vu = new boolean[6];
        float[] pv = {0, 0};
        // Tick du coup porte au luisargot.
        long[] coup = {0};
        long fin = n.getGameTime() + 400;
        plus(n, 1, () -> {
            // vu holds, in order: eating seen, mushroom gone while repue, retracted, pig slowed at
            // amplifier 1, damage reduced, unrolled.
            if (l.mange()) vu[0] = true;
            if (!vu[1] && n.getBlockState(champi).isAir() && l.repue()) {
                vu[1] = true;
                // Champignon mange : un cochon frappe le luisargot, qui doit se retracter et ralentir l'agresseur.
                c[0] = poser(n, net.minecraft.world.entity.EntityType.PIG, l.getX() + 1.5, sol + 1, l.getZ(), true);
                // invulnerableTime is reset so the hit is not absorbed by the damage cooldown;
                // coup records the tick of the blow.
                l.invulnerableTime = 0;
                l.hurt(n.damageSources().mobAttack(c[0]), 2);
                coup[0] = n.getGameTime();
            }
            // One tick after the blow the retraction and the pig's slowness II are read, then 5
            // magic damage is dealt after another cooldown reset; pv[0] == 0 marks that this has
            // not been done yet.
            if (vu[1] && c[0] != null && pv[0] == 0 && n.getGameTime() > coup[0]) {
                vu[2] = l.retractee();
                var m = c[0].getEffect(MobEffects.MOVEMENT_SLOWDOWN);
                vu[3] = m != null && m.getAmplifier() == 1;
                pv[0] = l.getHealth();
                l.invulnerableTime = 0;
                l.hurt(n.damageSources().magic(), 5);
                pv[1] = l.getHealth();
                // The 5 damage must cost exactly 3 health; for example 28 before and 25 after
                // gives 28 − 25 − 3 = 0, within 0.01.
                vu[4] = Math.abs(pv[0] - pv[1] - 3.0f) < 0.01f;
            }
            // More than 65 ticks after the blow the luisargot must no longer be retracted.
            if (pv[0] > 0 && n.getGameTime() > coup[0] + 60 + 5 && !l.retractee()) vu[5] = true;
            // Ends at 400 ticks or once it has unrolled.
            if (n.getGameTime() < fin && !vu[5]) return false;
            boolean ok = vu[0] && vu[1] && vu[2] && vu[3] && vu[4] && vu[5];
            dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune suivi luisargot : %s ; mange %s, "
                            + "broute %s, retrait %s, lenteur II %s, reduit %s (%.1f -> %.1f), deroule %s",
                    ok ? "OK" : "ECHEC", vu[0], vu[1], vu[2], vu[3], vu[4], pv[0], pv[1], vu[5]));
            l.discard();
            if (c[0] != null) c[0].discard();
            // The mushroom cell is set to air whether or not it was eaten.
            n.setBlockAndUpdate(champi, Blocks.AIR.defaultBlockState());
            dalle(n, x, sol, z, 7, false);
            forcer(n, x, z, 12, false);
            return true;
        });
    }

    private static void sporelle(CommandSourceStack s, ServerLevel n, int x, int z) {
        int sol = 100;
        dalle(n, x, sol, z, 9, true);
        // Sporelle posee en l'air : elle doit flotter.
        Sporelle sp = poser(n, FauneS4.SPORELLE.get(), x + 0.5, sol + 3, z + 0.5, false);
        // The sporelle starts 3 blocks above the floor with nothing under it.
        LivingEntity[] c = {null};
        boolean[] vu = new boolean[6];
        double[] d0 = {0, 0};
        long[] quand = {0};
        int[] tic = {0};
        long fin = n.getGameTime() + 300;
        plus(n, 1, () -> {
            tic[0]++;
            // At tick 20 it must be alive and above y 102 to count as floating; it is then moved
            // to y 102 and the pig placed one block east on the floor with 40 health and slowness.
            if (tic[0] == 20) {
                vu[0] = sp.isAlive() && sp.getY() > sol + 2.0;
                // Redescend la sporelle a portee de la proie.
                sp.teleportTo(sp.getX(), sol + 2.0, sp.getZ());
                c[0] = poser(n, net.minecraft.world.entity.EntityType.PIG, sp.getX() + 1, sol + 1, sp.getZ(), true);
                c[0].getAttribute(Attributes.MAX_HEALTH).setBaseValue(40);
                c[0].setHealth(40);
                c[0].addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 9));
            }
            // On the first pouf the tick and distance to the pig are stored, and a cloud owned by
            // the sporelle must exist within 4 blocks.
            if (c[0] != null && !vu[1] && sp.poufs() > 0) {
                vu[1] = true;
                quand[0] = n.getGameTime();
                d0[0] = sp.distanceTo(c[0]);
                vu[2] = !n.getEntitiesOfClass(net.minecraft.world.entity.AreaEffectCloud.class,
                        sp.getBoundingBox().inflate(4), a -> a.getOwner() == sp).isEmpty();
            }
            // Poison or confusion on the pig after the pouf is enough.
            if (vu[1] && (c[0].hasEffect(MobEffects.POISON) || c[0].hasEffect(MobEffects.CONFUSION))) vu[3] = true;
            // Mesure la fuite, puis ramene la proie sous la sporelle pour le pouf suivant.
            if (vu[1] && n.getGameTime() == quand[0] + 50) {
                // 50 ticks after the pouf the pig must be more than 2 blocks farther than at the
                // pouf, for example 1.2 then 3.5; it is then moved 1.5 blocks under the sporelle.
                d0[1] = sp.distanceTo(c[0]);
                vu[4] = d0[1] > d0[0] + 2;
                c[0].teleportTo(sp.getX(), sp.getY() - 1.5, sp.getZ());
            }
            // 40 ticks later the count must still be 1, so no second pouf has fired with the prey
            // close by.
            if (vu[1] && n.getGameTime() == quand[0] + 50 + 40) vu[5] = sp.poufs() == 1;
            // Ends at 300 ticks, or once an effect has been seen and the pouf + 90 check has
            // passed; without any pouf only the timeout ends it.
            if (n.getGameTime() < fin && (!vu[3] || n.getGameTime() <= quand[0] + 50 + 40)) return false;
            boolean ok = vu[0] && vu[1] && vu[2] && vu[3] && vu[4] && vu[5];
            dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune suivi sporelle : %s ; flotte %s, "
                            + "pouf %s, nuage %s, effet %s, fuite %s (%.1f -> %.1f), recharge %s",
                    ok ? "OK" : "ECHEC", vu[0], vu[1], vu[2], vu[3], vu[4], d0[0], d0[1], vu[5]));
            sp.discard();
            if (c[0] != null) c[0].discard();
            // Removes every effect cloud within 16 blocks of the arena centre, not only the
            // sporelle's.
            for (var a : n.getEntitiesOfClass(net.minecraft.world.entity.AreaEffectCloud.class,
                    new net.minecraft.world.phys.AABB(new BlockPos(x, sol, z)).inflate(16)))
                a.discard();
            dalle(n, x, sol, z, 9, false);
            forcer(n, x, z, 12, false);
            return true;
        });
    }

    private static void mimichampi(CommandSourceStack s, ServerLevel n, int x, int z) {
        int sol = 100;
        dalle(n, x, sol, z, 9, true);
        Mimichampi m = poser(n, FauneS4.MIMICHAMPI.get(), x + 0.5, sol + 1, z + 0.5, false);
        LivingEntity[] c = {null};
        boolean[] vu = new boolean[6];
        // d[1] starts at 99, above any distance in the arena, so the first min replaces it.
        double[] d = {0, 99};
        long[] retire = {0};
        int[] tic = {0};
        long fin = n.getGameTime() + 400;
        plus(n, 1, () -> {
            tic[0]++;
            if (tic[0] == 20) {
                // At tick 20 it must be alive and not awake; the pig is placed 3.5 blocks east
                // with 40 health and no slowness.
                vu[0] = m.isAlive() && !m.eveille();
                c[0] = poser(n, net.minecraft.world.entity.EntityType.PIG, m.getX() + 3.5, sol + 1, m.getZ(), true);
                c[0].getAttribute(Attributes.MAX_HEALTH).setBaseValue(40);
                c[0].setHealth(40);
                d[0] = m.distanceTo(c[0]);
            }
            if (c[0] != null && retire[0] == 0) {
                // vu[1], vu[2] and vu[4] latch once seen while the pig exists; vu[3] follows the
                // closest approach, which must be under 2 blocks.
                vu[1] |= m.eveille();
                vu[2] |= m.tireeId() == c[0].getId();
                d[1] = Math.min(d[1], m.distanceTo(c[0]));
                vu[3] = d[1] < 2.0;
                vu[4] |= c[0].getHealth() < 40f;
                // The pig is removed once all four are seen or after tick 200 regardless; retire
                // records the tick, and 0 there means not yet removed.
                if ((vu[1] && vu[2] && vu[3] && vu[4]) || tic[0] > 200) {
                    c[0].discard();
                    retire[0] = n.getGameTime();
                }
            }
            // 120 ticks after removal it must be asleep and tireeId must be below 0.
            if (retire[0] != 0 && n.getGameTime() == retire[0] + 100 + 20)
                vu[5] = !m.eveille() && m.tireeId() < 0;
            // Ends at 400 ticks or on that check tick; a removal at tick 201 puts the check near
            // tick 321, inside the limit.
            if (n.getGameTime() < fin && (retire[0] == 0 || n.getGameTime() < retire[0] + 100 + 20)) return false;
            boolean ok = vu[0] && vu[1] && vu[2] && vu[3] && vu[4] && vu[5];
            dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune suivi mimichampi : %s ; deguise %s,"
                            + " eveil %s, vrilles %s, tiree %s (%.1f -> %.1f), mordue %s (pv %.1f), rendormi %s",
                    ok ? "OK" : "ECHEC", vu[0], vu[1], vu[2], vu[3], d[0], d[1], vu[4],
                    c[0] == null ? -1f : c[0].getHealth(), vu[5]));
            // Only the mimichampi is discarded here; the pig was removed earlier.
            m.discard();
            dalle(n, x, sol, z, 9, false);
            forcer(n, x, z, 12, false);
            return true;
        });
    }

    /// Recettes, minerai reel et prevu, fonte, melanges d'alambic, puis effets de l'equipement
    /// sur des vaches immobiles.
    private static void equipement(CommandSourceStack s, ServerLevel n, TerrainStrate4 t,
                                   int x, int z, int fx) {
        // ko collects recipe, ore, smelting and brewing failures; any entry makes the final
        // verdict ECHEC.
        List<String> ko = new ArrayList<>();
        String[] rec = {"hole/hole_casque_mille_gueule", "hole/hole_plastron_mille_gueule",
                "hole/hole_jambieres_mille_gueule", "hole/hole_bottes_mille_gueule",
                "hole/hole_masque_voile", "hole/hole_bottes_membrane", "hole/hole_pioche_mycorite",
                "hole/hole_fouet_vrilles", "hole/hole_antidote_gelee",
                "hole_bloc_mycorite", "hole_lingot_mycorite_du_bloc",
                "hole_lingot_mycorite_fonte", "hole_lingot_mycorite_haut_fourneau",
                "hole_lingot_mycorite_minerai_fonte", "hole_lingot_mycorite_minerai_haut_fourneau"};
        // Each id is looked up through HoleMod.id; a missing one is listed by its id.
        int recettes = 0;
        for (String r : rec)
            if (n.getRecipeManager().byKey(HoleMod.id(r)).isPresent()) recettes++;
            else ko.add("recette " + r);

        // Minerai present dans la zone lointaine, compare a la prevision du terrain.
        int reel = 0, prevu = 0, fz = z;
        net.minecraft.world.level.block.Block mb = Strate4.MINERAI_MYCORITE.get();
        BlockPos.MutableBlockPos q = new BlockPos.MutableBlockPos();
        // Scans 32 by 32 columns from y -64 to 334, 399 layers or about 409 thousand blocks, once
        // in the world and once in the terrain prediction.
        for (int bx = fx - 16; bx < fx + 16; bx++)
            for (int bz = fz - 16; bz < fz + 16; bz++)
                for (int by = -64; by < 335; by++)
                    if (n.getBlockState(q.set(bx, by, bz)).is(mb)) reel++;
        for (int bx = fx - 16; bx < fx + 16; bx++)
            for (int bz = fz - 16; bz < fz + 16; bz++)
                for (int by = -64; by < 335; by++)
                    if (t.minerai(bx, by, bz)) prevu++;
        // Only a complete absence of ore fails; the predicted count is just reported alongside.
        if (reel == 0) ko.add("aucun minerai");

        // Raw mycorite must smelt into a mycorite ingot; with no recipe the stack is empty and
        // fails.
        ItemStack fondu = n.getRecipeManager().getRecipeFor(RecipeType.SMELTING,
                        new SingleRecipeInput(new ItemStack(Strate4.MYCORITE_BRUTE.get())), n)
                .map(h -> h.value().getResultItem(n.registryAccess())).orElse(ItemStack.EMPTY);
        if (!fondu.is(Strate4.LINGOT_MYCORITE.get())) ko.add("fonte");

        PotionBrewing pb = n.potionBrewing();
        ItemStack mal = PotionContents.createItemStack(Items.POTION, Potions.AWKWARD);
        int fioles = 0;
        // Each entry is ingredient, expected potion and an optional starting potion; the casts
        // below rely on that layout, entries from melanges included.
        List<Object[]> mel = new ArrayList<>(EquipementS4.melanges());
        mel.add(new Object[]{Items.REDSTONE, EquipementS4.COCON_LONG, EquipementS4.COCON});
        mel.add(new Object[]{Items.GLOWSTONE_DUST, EquipementS4.COCON_FORT, EquipementS4.COCON});
        mel.add(new Object[]{Items.REDSTONE, EquipementS4.SPORES_LONG, EquipementS4.SPORES});
        mel.add(new Object[]{Items.GLOWSTONE_DUST, EquipementS4.VENIN_FORT, EquipementS4.VENIN});
        for (Object[] m : mel) {
            net.minecraft.core.Holder<Potion> voulu = (net.minecraft.core.Holder<Potion>) m[1];
            // Sans potion de depart indiquee, on part de la potion etrange.
            ItemStack de = m.length > 2
                    ? PotionContents.createItemStack(Items.POTION, (net.minecraft.core.Holder<Potion>) m[2])
                    : mal;
            // A result with no potion contents or another potion counts as a failed mix.
            ItemStack r = pb.mix(new ItemStack((Item) m[0]), de);
            PotionContents pc = r.get(DataComponents.POTION_CONTENTS);
            if (pc != null && pc.is(voulu)) fioles++;
            else ko.add("alambic " + m[0]);
        }

        // Vaches equipees et immobiles ; le cochon sert de cible au fouet.
        int sol = 100;
        dalle(n, x, sol, z, 7, true);
        net.minecraft.world.entity.animal.Cow plein = poser(n, net.minecraft.world.entity.EntityType.COW,
                x + 0.5, sol + 1, z + 0.5, false);
        net.minecraft.world.entity.animal.Cow partiel = poser(n, net.minecraft.world.entity.EntityType.COW,
                x + 3.5, sol + 1, z + 0.5, false);
        net.minecraft.world.entity.animal.Cow masque = poser(n, net.minecraft.world.entity.EntityType.COW,
                x - 3.5, sol + 1, z + 0.5, false);
        net.minecraft.world.entity.animal.Cow nu = poser(n, net.minecraft.world.entity.EntityType.COW,
                x + 0.5, sol + 1, z + 3.5, false);
        net.minecraft.world.entity.animal.Cow botte = poser(n, net.minecraft.world.entity.EntityType.COW,
                x + 0.5, sol + 1, z - 3.5, false);
        net.minecraft.world.entity.animal.Pig cible = poser(n, net.minecraft.world.entity.EntityType.PIG,
                x + 5.5, sol + 1, z - 5.5, true);
        // All six are frozen; the pig's AI is restored only when the whip pull is tested.
        for (net.minecraft.world.entity.Mob m : List.of(plein, partiel, masque, nu, botte, cible))
            m.setNoAi(true);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                EquipmentSlot.FEET};
        // plein wears all four pieces; partiel gets only head, chest and legs, without the boots.
        for (int k = 0; k < 4; k++) {
            plein.setItemSlot(slots[k], new ItemStack(EquipementS4.jeuMilleGueule().get(k).get()));
            if (k < 3) partiel.setItemSlot(slots[k], new ItemStack(EquipementS4.jeuMilleGueule().get(k).get()));
        }
        masque.setItemSlot(EquipmentSlot.HEAD, new ItemStack(EquipementS4.MASQUE_VOILE.get()));
        botte.setItemSlot(EquipmentSlot.FEET, new ItemStack(EquipementS4.BOTTES_MEMBRANE.get()));
        // Effectively final copies for the lambda.
        int nRec = recettes, nReel = reel, nPrevu = prevu, nFioles = fioles;
        int[] tic = {0};
        boolean[] vu = new boolean[8];
        double[] mes = new double[4];
        plus(n, 1, () -> {
            tic[0]++;
            // All checks run once on tick 5; only the whip pull is checked again on tick 12.
            if (tic[0] == 5) {
                net.minecraft.world.effect.MobEffectInstance poison =
                        new net.minecraft.world.effect.MobEffectInstance(MobEffects.POISON, 200, 0);
                // Each cow gets its own copy of a 200-tick poison at amplifier 0; the full set
                // must refuse it while the three-piece set must not.
                plein.addEffect(new net.minecraft.world.effect.MobEffectInstance(poison));
                partiel.addEffect(new net.minecraft.world.effect.MobEffectInstance(poison));
                vu[0] = !plein.hasEffect(MobEffects.POISON) && partiel.hasEffect(MobEffects.POISON);

                // The cloud is created but never added to the level; it only serves as the tagged
                // source of the poison given to masque and nu, while their confusion has no
                // source.
                var nuage = net.minecraft.world.entity.EntityType.AREA_EFFECT_CLOUD.create(n);
                nuage.addTag("fentetia_hole_nuage_spores");
                for (net.minecraft.world.entity.Mob m : List.of(masque, nu)) {
                    m.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.CONFUSION, 200, 0));
                    m.addEffect(new net.minecraft.world.effect.MobEffectInstance(poison), nuage);
                }
                vu[1] = !masque.hasEffect(MobEffects.CONFUSION) && !masque.hasEffect(MobEffects.POISON)
                        && nu.hasEffect(MobEffects.CONFUSION) && nu.hasEffect(MobEffects.POISON);

                // The boots must give a safe fall distance of 6 and a fall damage multiplier of
                // 0.5, and the bare cow must keep the default safe fall distance of 3.
                mes[0] = botte.getAttributeValue(Attributes.SAFE_FALL_DISTANCE);
                mes[1] = botte.getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER);
                vu[2] = Math.abs(mes[0] - 6) < 0.001 && Math.abs(mes[1] - 0.5) < 0.001
                        && nu.getAttributeValue(Attributes.SAFE_FALL_DISTANCE) == 3;

                nu.addEffect(new net.minecraft.world.effect.MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
                // The antidote is used by the bare cow after weakness is added; it must clear
                // poison, confusion and weakness and hand back a glass bottle.
                ItemStack f = EquipementS4.ANTIDOTE_GELEE.get().finishUsingItem(
                        new ItemStack(EquipementS4.ANTIDOTE_GELEE.get()), n, nu);
                vu[3] = !nu.hasEffect(MobEffects.POISON) && !nu.hasEffect(MobEffects.CONFUSION)
                        && !nu.hasEffect(MobEffects.WEAKNESS) && f.is(Items.GLASS_BOTTLE);

                // plein stands at x + 0.5, z + 0.5 and the pig at x + 5.5, z − 5.5, so the pull
                // starts from about 7.07 blocks.
                mes[2] = cible.distanceTo(plein);
                EquipementS4.rappeler(cible, plein);
                cible.setNoAi(false);
                vu[4] = cible.hasEffect(MobEffects.MOVEMENT_SLOWDOWN);

                ItemStack f2 = new ItemStack(EquipementS4.FOUET_VRILLES.get());
                // The whip must carry an interaction-range modifier of 2, compared within 0.001.
                vu[5] = f2.getAttributeModifiers().modifiers().stream().anyMatch(e ->
                        e.attribute().is(Attributes.ENTITY_INTERACTION_RANGE)
                                && Math.abs(e.modifier().amount() - 2) < 0.001);
            }
            if (tic[0] == 12) {
                mes[3] = cible.distanceTo(plein);
                // By tick 12 the pig must be more than 0.5 blocks closer, for example 7.07 to 6.4,
                // and must already have been slowed on tick 5.
                vu[4] &= mes[3] < mes[2] - 0.5;
            }
            if (tic[0] < 12) return false;
            // The alambic total printed is mel.size(), which includes the four mixes added above.
            boolean ok = ko.isEmpty() && vu[0] && vu[1] && vu[2] && vu[3] && vu[4] && vu[5];
            dire(s, String.format(java.util.Locale.ROOT, "[Hole] strate 4 faune suivi equipement : %s ; recettes %d/%d,"
                            + " minerai %d blocs (prevu %d), alambic %d/%d, jeu complet sans poison %s, masque %s,"
                            + " bottes chute %.1f x%.2f %s, antidote %s, fouet %.1f -> %.1f %s, allonge %s%s",
                    ok ? "OK" : "ECHEC", nRec, rec.length, nReel, nPrevu, nFioles, mel.size(), vu[0], vu[1],
                    mes[0], mes[1], vu[2], vu[3], mes[2], mes[3], vu[4], vu[5],
                    ko.isEmpty() ? "" : " ; " + String.join(", ", ko)));
            for (net.minecraft.world.entity.Mob m : List.of(plein, partiel, masque, nu, botte, cible)) m.discard();
            dalle(n, x, sol, z, 7, false);
            // Releases the arena and the distant ore zone, both forced in tester with radius 16.
            forcer(n, x, z, 16, false);
            forcer(n, fx, z, 16, false);
            return true;
        });
    }
}
