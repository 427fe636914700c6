/*
 * Runs the t278 self-test of the S13 storm fauna against a live server, in three stages that
 * lancer calls in order. hors checks that no biome's spawn list names an S13 species, that each
 * species class has an event-subscribed tic method, and that no such entity is loaded in any
 * non-S13 level. monde walks a route through the S13 level: it forces chunks, builds a player
 * bridge, drives each species' tour routine on a simulated schedule, ticks the newcomers and
 * tallies per-species Bilan records, then undoes all of it in a finally block. recettes checks
 * that each cut storm block is the result of some recipe. Every verdict goes through
 * CommandesAtelier.verif, and monde saves FoudreS13.suspendu and restores it when it finishes.
 */
package com.fentetia.hole.atelier;

import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s13.AncresRouille;
import com.fentetia.hole.faune.s13.BourrasquinsS13;
import com.fentetia.hole.faune.s13.BrumivoresS13;
import com.fentetia.hole.faune.s13.CerfsS13;
import com.fentetia.hole.faune.s13.EclairvolsS13;
import com.fentetia.hole.faune.s13.EssaimRouille;
import com.fentetia.hole.faune.s13.EssaimsS13;
import com.fentetia.hole.faune.s13.FaucheuxS13;
import com.fentetia.hole.faune.s13.FauneS13;
import com.fentetia.hole.faune.s13.Fulgurophide;
import com.fentetia.hole.faune.s13.FulgurophidesS13;
import com.fentetia.hole.faune.s13.GouttelinsS13;
import com.fentetia.hole.faune.s13.GrondecrocsS13;
import com.fentetia.hole.faune.s13.NimbodracsS13;
import com.fentetia.hole.faune.s13.ParatonnellesS13;
import com.fentetia.hole.pont.ActionsPont;
import com.fentetia.hole.pont.Pont;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate13.FoudreS13;
import com.fentetia.hole.strate13.Orage;
import com.fentetia.hole.strate13.Strate13;
import com.fentetia.hole.strate13.TerrainStrate13;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;

/**
 * Autotest t278 : la faune de l'Orage absente hors de S13, ses apparitions naturelles le
 * long d'une route de S13 (avec un pont de joueur), les blocs de l'Orage le long de cette
 * route et les recettes de ses blocs tailles.
 */
final class TestsT278 {

    /**
     * Holds only static members; the private constructor stops instantiation.
     */
    private TestsT278() {}

    /** Onze étapes sur la route. */
    static final int ETAPES = 11;
    /** Durée simulée d'une étape, en tics. */
    static final int DUREE = 36000;
    /**
     * Ticks of life given to each step's new creatures after spawning; at 20 tics per second, 100
     * tics are the "5 s" named in the cleanliness check.
     */
    static final int VIE = 100;
    /**
     * Chunk radius forced around each step's point: 7 gives a 15 by 15 square, 225 chunks per
     * step.
     */
    static final int RAYON_TR = 7;

    /** Résultats de la pose d'essaims depuis le pont de joueur. */
    static int pontPoses, pontPres, pontEssais;

    /**
     * Shape shared by each species' tour method reference; monde calls it with the S13 level, the
     * fake player's position and the shared seeded random source.
     */
    interface Tour { void f(ServerLevel n, Vec3 pos, RandomSource r); }

    /**
     * One species' schedule and limits: attempts fall on tics congruent to decalage modulo
     * periode, plafond - 1 + groupe is the most same-species creatures allowed within autour
     * blocks at spawn, and cl is the class that hors inspects by reflection.
     */
    record Sp(String nom, EntityType<?> type, int periode, int decalage, int plafond, int groupe,
              Class<?> cl, Tour tour, int autour) {}

    /** Période et décalage en tics, plafond, groupe et rayon de densité de chaque espèce. */
    static List<Sp> apparitions() {
        // A fresh list is built on each call, and monde relies on its order, because a spawn event
        // stores only a species index into this list. Example: fulguro-faucheux allows at most 2 -
        // 1 + 1 = 2 within 96 blocks, and bourrasquin allows 6 - 1 + 3 = 8.
        List<Sp> l = new ArrayList<>();
        l.add(new Sp("fulguro-faucheux", FauneS13.FAUCHEUX.get(), 600, 313, 2, 1, FaucheuxS13.class, FaucheuxS13::tour, 96));
        l.add(new Sp("cerf blanc", FauneS13.CERF.get(), 900, 457, 3, 2, CerfsS13.class, CerfsS13::tour, 96));
        l.add(new Sp("eclairvol", FauneS13.ECLAIRVOL.get(), 800, 611, 2, 1, EclairvolsS13.class, EclairvolsS13::tour, 96));
        l.add(new Sp("bourrasquin", FauneS13.BOURRASQUIN.get(), 1000, 733, 6, 3, BourrasquinsS13.class, BourrasquinsS13::tour, 96));
        l.add(new Sp("nimbodrac", FauneS13.NIMBODRAC.get(), 1200, 977, 2, 1, NimbodracsS13.class, NimbodracsS13::tour, 112));
        l.add(new Sp("paratonnelle", FauneS13.PARATONNELLE.get(), 1100, 521, 4, 2, ParatonnellesS13.class, ParatonnellesS13::tour, 96));
        l.add(new Sp("gouttelin", FauneS13.GOUTTELIN.get(), 900, 437, 6, 3, GouttelinsS13.class, GouttelinsS13::tour, 96));
        l.add(new Sp("brumivore", FauneS13.BRUMIVORE.get(), 1100, 613, 4, 2, BrumivoresS13.class, BrumivoresS13::tour, 96));
        l.add(new Sp("grondecroc", FauneS13.GRONDECROC.get(), 1500, 917, 2, 1, GrondecrocsS13.class, GrondecrocsS13::tour, 112));
        l.add(new Sp("fulgurophide", FauneS13.FULGUROPHIDE.get(), 1300, 941, 3, 1, FulgurophidesS13.class, FulgurophidesS13::tour, 96));
        l.add(new Sp("essaim de rouille", FauneS13.ESSAIM_ROUILLE.get(), 1500, 613, 3, 1, EssaimsS13.class, EssaimsS13::tour, 96));
        return l;
    }

    /**
     * A RuntimeException from any stage skips the stages after it and is logged and reported as a
     * failed check; monde's finally block has already cleaned up by then.
     */
    static void lancer(MinecraftServer s) {
        try {
            hors(s);
            monde(s);
            recettes(s);
        } catch (RuntimeException e) {
            HoleMod.LOGGER.error("t278", e);
            CommandesAtelier.verif(false, "t278 : exception " + e);
        }
    }

    /**
     * Gathers three kinds of fault into one fautifs list; the check passes only if that list is
     * empty and every species counted as subscribed.
     */
    static void hors(MinecraftServer s) {
        List<Sp> sp = apparitions();
        Set<EntityType<?>> types = new HashSet<>();
        for (Sp a : sp) types.add(a.type());
        // Aucune créature S13 dans les apparitions d'un biome.
        int biomes = 0;
        List<String> fautifs = new ArrayList<>();
        // Scans every registered biome and every mob category, noting each biome and entity pair
        // where an S13 type appears.
        Registry<Biome> reg = s.registryAccess().registryOrThrow(Registries.BIOME);
        for (var e : reg.entrySet()) {
            biomes++;
            for (MobCategory c : MobCategory.values())
                for (MobSpawnSettings.SpawnerData d : e.getValue().getMobSettings().getMobs(c).unwrap())
                    if (types.contains(d.type))
                        fautifs.add(e.getKey().location() + ":" + EntityType.getKey(d.type));
        }
        // Chaque espèce apparaît par son tic de niveau, abonné au bus d'événements.
        int abonnes = 0;
        for (Sp a : sp)
            try {
                // getDeclaredMethod only sees a method declared on the class itself with exactly
                // this parameter type; a missing method is recorded as a fault, while a present
                // but unannotated one only lowers abonnes.
                Method m = a.cl().getDeclaredMethod("tic", LevelTickEvent.Post.class);
                if (a.cl().isAnnotationPresent(EventBusSubscriber.class) && m.isAnnotationPresent(SubscribeEvent.class))
                    abonnes++;
            } catch (NoSuchMethodException e) { fautifs.add(a.nom() + " : pas de tic"); }
        // Aucune créature S13 dans les autres dimensions.
        int ailleurs = 0, dims = 0;
        for (ServerLevel n : s.getAllLevels()) {
            // S13 levels are skipped; only entities currently loaded in the other levels are
            // examined.
            if (Strates.estS13(n)) continue;
            dims++;
            for (Entity e : n.getAllEntities())
                if (types.contains(e.getType())) {
                    ailleurs++;
                    fautifs.add(n.dimension().location() + ":" + EntityType.getKey(e.getType()) + "@" + e.blockPosition().toShortString());
                }
        }
        CommandesAtelier.verif(fautifs.isEmpty() && abonnes == sp.size(), String.format(Locale.ROOT,
                "t278 hors de S13 : %d biomes, aucun n'a de creature S13 dans ses apparitions vanilla ; %d/%d apparitions abonnees au tic de niveau et gardees par estS13 ; %d autres dimensions : %d creatures S13 hors S13 %s",
                biomes, abonnes, sp.size(), dims, ailleurs, fautifs));
    }

    /**
     * Per-species tallies: noter fills most fields when a creature appears, and monde adds morts
     * and coincesApres after the life ticks; haut is a sum later divided by n, and exemple holds
     * the first spawn position unless a stuck creature overwrites it.
     */
    static final class Bilan {
        int n, pont, pluie, ravine, coinces, coincesApres, morts, bande, densiteMax, groupes;
        double haut;
        Set<Integer> etapes = new HashSet<>();
        String exemple = "";
    }

    /**
     * Records one newly spawned creature for step k: rain at its block or the one above, a ravine
     * value over 0.15, a distance under 24 blocks from the bridge's first node, its height above
     * ground, the high band, stuck state and local density.
     */
    static void noter(ServerLevel n, Orage o, Entity e, Sp q, Bilan b, int k, Pont pont) {
        b.n++;
        b.etapes.add(k);
        BlockPos ep = e.blockPosition();
        Orage.Col ec = o.col(ep.getX(), ep.getZ());
        b.pluie += (Fulgurophide.pluie(n, ep) || Fulgurophide.pluie(n, ep.above())) ? 1 : 0;
        b.ravine += ec.ravine > 0.15 ? 1 : 0;
        if (pont != null && Vec3.atCenterOf(pont.noeud[0]).distanceTo(e.position()) < 24) b.pont++;
        // Steps down from the creature's block until the block below it has a collision shape,
        // going at most 300 blocks and never below the minimum build height.
        int sol = ep.getY();
        while (sol > ep.getY() - 300 && sol > n.getMinBuildHeight()
               && n.getBlockState(new BlockPos(ep.getX(), sol - 1, ep.getZ())).getCollisionShape(n, ep).isEmpty())
            sol--;
        b.haut += e.getY() - sol;
        // Height 290 and above is the band the cleanliness check calls S12; any creature there
        // fails it.
        b.bande += e.getY() >= 290.0 ? 1 : 0;
        if (coince(n, e)) { b.coinces++; b.exemple = "coince " + ep.toShortString(); }
        // Neighbours are found in a box inflated by autour, then kept only if alive, of the same
        // type and nearer than autour - 5; getEntities excludes the creature itself, so the
        // density adds one. Example: two neighbours 50 blocks away with autour 96 give a density
        // of 3.
        int voisins = 0;
        for (Entity a : n.getEntities(e, e.getBoundingBox().inflate(q.autour()),
                                      a -> a.getType() == q.type() && a.isAlive()))
            voisins += a.position().distanceTo(e.position()) < q.autour() - 5 ? 1 : 0;
        b.densiteMax = Math.max(b.densiteMax, voisins + 1);
        if (b.exemple.isEmpty()) b.exemple = ep.toShortString();
    }

    /**
     * Shrinking the box by 0.06 keeps a creature that merely touches a neighbouring block from
     * counting as stuck; overlap with a collision shape, being inside a wall or being in lava each
     * count.
     */
    static boolean coince(ServerLevel n, Entity e) {
        return !n.noCollision(e, e.getBoundingBox().deflate(0.06)) || e.isInWall() || e.isInLava();
    }

    /**
     * For each of the ETAPES points on the route, monde loads the area, counts storm blocks,
     * replays a step of simulated spawn attempts, ticks the newcomers for VIE tics and tallies
     * them; at step 3 it also builds a bridge and places swarms from it.
     */
    static void monde(MinecraftServer s) {
        ServerLevel n = Strates.strate13(s);
        TerrainStrate13 t = TerrainStrate13.actuel();
        if (n == null || t == null) { CommandesAtelier.verif(false, "t278 : S13 absente"); return; }
        Orage o = t.orage;
        List<Sp> sp = apparitions();
        Map<EntityType<?>, Sp> parType = new HashMap<>();
        Map<String, Bilan> bilans = new LinkedHashMap<>();
        for (Sp a : sp) { parType.put(a.type(), a); bilans.put(a.nom(), new Bilan()); }
        // The previous lightning flag is kept so the finally block can restore it.
        boolean suspendu = FoudreS13.suspendu;
        FoudreS13.suspendu = true;   // foudre suspendue pendant le test
        Set<Long> forces = new HashSet<>();
        Set<UUID> deja = new HashSet<>();
        List<Entity> crees = new ArrayList<>();
        List<Entity> avant = new ArrayList<>();
        // Creatures of tracked species that exist before the test are marked as seen, so they are
        // never counted as spawns.
        for (Entity e : n.getAllEntities()) if (parType.containsKey(e.getType())) deja.add(e.getUUID());
        // The fake player stands at each attempt's position; its position is passed to the tour
        // routines and its box centres the entity searches.
        FakePlayer j = FakePlayerFactory.get(n, new GameProfile(
                UUID.fromString("2780a0a0-0000-4000-8000-000000000278"), "[t278]"));
        j.setGameMode(GameType.SURVIVAL);
        Pont pont = null;
        List<BlockPos> poses = new ArrayList<>();
        List<BlockState> anciens = new ArrayList<>();
        // blocs[q] counts blocks matching noms[q]; the final check needs indices 0, 1, 4, 5, 6 and
        // 7, so FER and VITRIFIEE are only reported.
        int[] blocs = new int[8];
        Block[] noms = {Strate13.ROCHE.get(), Strate13.ROUILLEE.get(), Strate13.FER.get(),
                        Strate13.VITRIFIEE.get(), Strate13.NUEE.get(), Strate13.FULGURINE.get(),
                        Strate13.FERRUGINE.get(), Strate13.CHARDON.get()};
        int etapesFaites = 0, essaisTotal = 0;
        pontPoses = pontPres = pontEssais = 0;
        long t0 = System.currentTimeMillis();
        // Seeding from the level seed makes a run repeat for the same world.
        RandomSource r = RandomSource.create(0x116 ^ n.getSeed());
        // Le finally retire les créatures, le pont et les blocs posés, et libère les chunks forcés.
        try {
            // Route de (px, pz) vers (cx, cz), prolongée au-delà.
            double dx = o.cx - o.px, dz = o.cz - o.pz;
            // The direction is normalised to a unit vector. The route starts 6 blocks past (px,
            // pz) and has length 2L - 30, so it runs past (cx, cz); for example L = 200 gives
            // length 370, a spacing of 37, and a last step 376 blocks from the start.
            double L = Math.sqrt(dx * dx + dz * dz);
            dx /= L; dz /= L;
            double longueur = 2 * L - 30.0, pas = longueur / (ETAPES - 1);
            for (int k = 0; k < ETAPES; k++) {
                int x = Mth.floor(o.px + dx * (6 + k * pas)), z = Mth.floor(o.pz + dz * (6 + k * pas));
                for (int i = -RAYON_TR; i <= RAYON_TR; i++)
                    for (int m = -RAYON_TR; m <= RAYON_TR; m++) {
                        // Block to chunk coordinates by shifting right by 4. The key packs cx in
                        // the high 32 bits and cz in the low 32, masked so a negative cz does not
                        // spread its sign bits; the set removes duplicates where the squares of
                        // neighbouring steps overlap.
                        int cx = (x >> 4) + i, cz = (z >> 4) + m;
                        n.setChunkForced(cx, cz, true);
                        n.getChunk(cx, cz);
                        forces.add((long) cx << 32 | (cz & 0xffffffffL));
                    }
                Orage.Col c = o.col(x, z);
                BlockPos bp = new BlockPos(x, c.sol + 1, z);
                int tours = 0;
                // Chargement.pret is called at most four times, stopping once it returns true; the
                // step is counted either way.
                while (tours++ < 4 && !Chargement.pret(n, bp, -6, 6, -6, 6)) {}
                etapesFaites++;
                // Premier bloc sans collision au-dessus du sol :
                int y = c.sol + 1;
                while (y < c.voute && !n.getBlockState(new BlockPos(x, y, z)).getCollisionShape(n, new BlockPos(x, y, z)).isEmpty()) y++;
                // À la quatrième étape, un pont de joueur près de la route ; les blocs remplacés
                // sont notés pour être rendus.
                if (k == 3 && pont == null) {
                    // Bridge corners sit 6 blocks off the route and 3 above its height; the 16
                    // positions of the four corner columns, four blocks deep, are recorded with
                    // their states before building so the finally block can restore them.
                    BlockPos p = new BlockPos(x + 6, y + 3, z + 6);
                    for (int a = 0; a < 4; a++)
                        for (BlockPos c0 : new BlockPos[] {p, p.offset(9, 0, 0), p.offset(0, 0, 1), p.offset(9, 0, 1)})
                            {
                                poses.add(c0.below(a));
                                anciens.add(n.getBlockState(c0.below(a)));
                            }
                    // The returned Pont's nodes are used to fill air below them, to measure
                    // distance to the bridge in noter, and to place swarms later in this step.
                    pont = AncresRouille.pontEssai(n, p, 9, null);
                    // On comble l'air sous les nœuds du pont.
                    for (BlockPos po : pont.noeud)
                        for (int a = 2; a <= 3; a++)
                            if (n.getBlockState(po.below(a)).isAir())
                                n.setBlock(po.below(a), Blocks.STONE_BRICKS.defaultBlockState(), 3);
                }
                // Les blocs et la flore de l'Orage le long de notre chemin :
                for (int ax = -32; ax <= 32; ax += 2)
                    for (int az = -32; az <= 32; az += 2) {
                        // Samples every second column of a 65 by 65 square (33 by 33 = 1089
                        // columns), from 4 below the ground up to the lowest of the vault, height
                        // 291 and ground + 90.
                        Orage.Col cc = o.col(x + ax, z + az);
                        int top = Math.min(Math.min(cc.voute, 291), cc.sol + 90);
                        for (int yy = cc.sol - 4; yy <= top; yy++) {
                            BlockState b = n.getBlockState(new BlockPos(x + ax, yy, z + az));
                            for (int q = 0; q < noms.length; q++) if (b.is(noms[q])) blocs[q]++;
                        }
                    }
                // Les apparitions de chaque espèce pendant l'étape, dans l'ordre du temps,
                // posées le long de l'axe de la route.
                long debut = (long) k * DUREE, fin = debut + DUREE;
                List<long[]> evts = new ArrayList<>();
                for (int a = 0; a < sp.size(); a++) {
                    Sp q = sp.get(a);
                    // floorMod gives the first tic at or after debut that is congruent to decalage
                    // modulo periode. Example: fulguro-faucheux at k = 1 starts at 36313, then
                    // every 600 tics, which makes 60 attempts per step.
                    long tt = debut + Math.floorMod(q.decalage() - debut, (long) q.periode());
                    for (; tt < fin; tt += q.periode()) evts.add(new long[] {tt, a});
                }
                // Sorting by tic interleaves species in time order; List.sort is stable, so
                // attempts on the same tic keep the species list order.
                evts.sort((u, v) -> Long.compare(u[0], v[0]));
                List<Entity> nouv = new ArrayList<>();
                for (long[] ev : evts) {
                    // f runs from -0.5 up to just under 0.5 across the step, putting attempts up
                    // to 20 blocks either side of the step point along the route; an attempt in
                    // the middle of the step lands on (x, z).
                    double f = (ev[0] - debut) / (double) (fin - debut) - 0.5;
                    int px = Mth.floor(x + dx * f * 40), pz = Mth.floor(z + dz * f * 40);
                    // Le sol local remplace la hauteur de la route s'il en est proche.
                    int py = y;
                    Orage.Col pc = o.col(px, pz);
                    // The local ground is used only when it is within 12 blocks of the route
                    // height, so a cliff or ravine beside the route keeps the route height.
                    if (Math.abs(pc.sol + 1 - y) < 12) py = pc.sol + 1;
                    j.moveTo(px + 0.5, py, pz + 0.5, 0, 0);
                    Sp q0 = sp.get((int) ev[1]);
                    // Les créatures déjà là avant le tour ne sont pas comptées.
                    for (Entity e : n.getEntities((Entity) null,
                            j.getBoundingBox().inflate(100, 200, 100),
                            a -> a.getType() == q0.type() && !deja.contains(a.getUUID())))
                        { deja.add(e.getUUID()); avant.add(e); }
                    // Each tour call counts as one attempt, whether or not anything appears.
                    q0.tour().f(n, j.position(), r);
                    essaisTotal++;
                    for (Entity e : n.getEntities((Entity) null,
                            j.getBoundingBox().inflate(100, 200, 100),
                            a -> a.getType() == q0.type() && !deja.contains(a.getUUID())))
                        { deja.add(e.getUUID()); crees.add(e); nouv.add(e); noter(n, o, e, q0, bilans.get(q0.nom()), k, pont); }
                }
                // Essaims posés depuis le pont :
                if (k == 3 && pont != null) {
                    // Aims 4.5 blocks along x from the first node. Swarms already within the
                    // 130-block box are discarded and dropped from nouv so they are neither ticked
                    // nor tallied.
                    Vec3 pc = Vec3.atCenterOf(pont.noeud[0]).add(4.5, 0, 0.5);
                    // Les essaims de rouille déjà proches du pont sont retirés.
                    for (Entity e : n.getEntities(FauneS13.ESSAIM_ROUILLE.get(),
                            new AABB(pc, pc).inflate(130), a -> true)) {
                        nouv.remove(e);
                        e.discard();
                    }
                    // The difference in EssaimsS13.presAncre across the loop gives how many
                    // placements happened near an anchor.
                    int pa0 = EssaimsS13.presAncre;
                    int poses0 = 0;
                    // At most 400 attempts, stopping after 12 placements; pontEssais ends as the
                    // number of attempts made up to the last placement.
                    for (int i = 0; i < 400 && poses0 < 12; i++) {
                        j.moveTo(pc.x, pc.y + 1, pc.z, 0, 0);
                        EssaimRouille es = EssaimsS13.essayer(n, j.position(), r);
                        if (es != null) {
                            poses0++;
                            pontEssais = i + 1;
                            // L'essaim posé est compté puis retiré.
                            es.discard();
                        }
                    }
                    pontPoses = poses0;
                    pontPres = EssaimsS13.presAncre - pa0;
                }
                // Cent tics de vie pour les créatures de l'étape.
                for (int tic = 0; tic < VIE; tic++)
                    for (Entity e : nouv) if (!e.isRemoved()) e.tick();
                // After the life ticks a creature that is removed or dead counts as morts;
                // otherwise one that is stuck counts as coincesApres.
                for (Entity e : nouv) {
                    Bilan b = bilans.get(parType.get(e.getType()).nom());
                    if (e.isRemoved() || e instanceof LivingEntity le && !le.isAlive()) b.morts++;
                    else if (coince(n, e)) { b.coincesApres++; b.exemple = "coince " + e.blockPosition().toShortString(); }
                }
            }
            StringBuilder sb = new StringBuilder();
            // tous needs every species to appear at least once; propres needs no stuck creature,
            // before or after life, and none in the high band; dens compares each species' densest
            // spawn with plafond - 1 + groupe.
            boolean tous = true, propres = true, dens = true;
            for (Sp q : sp) {
                Bilan b = bilans.get(q.nom());
                tous &= b.n > 0;
                propres &= b.coinces == 0 && b.coincesApres == 0 && b.bande == 0;
                dens &= b.densiteMax <= q.plafond() - 1 + q.groupe();
                sb.append(String.format(Locale.ROOT,
                        " | %s %d (etapes %s ; sous l'orage %d, ravine %d, pres du pont %d ; +%.1f bloc au-dessus du sol ; coinces %d/%d ; morts %d ; densite max %d/%d a %d blocs ; ex %s)",
                        q.nom(), b.n, b.etapes, b.pluie, b.ravine, b.pont, b.n == 0 ? 0 : b.haut / b.n,
                        b.coinces, b.coincesApres, b.morts, b.densiteMax,
                        q.plafond() - 1 + q.groupe(), q.autour(), b.exemple));
            }
            HoleMod.LOGGER.info("[atelier] t278 detail{}", sb);
            // The 5.5 hours shown follow from 11 steps of 36000 tics, 396000 tics in all, at 72000
            // tics per hour.
            CommandesAtelier.verif(etapesFaites == ETAPES && tous, String.format(Locale.ROOT,
                    "t278 apparitions naturelles (graine %d) : %d etapes, %.1f h de jeu, %d essais, %d creatures ; les 11 apparaissent (%s) en %d s%s",
                    n.getSeed(), etapesFaites, 5.5, essaisTotal, crees.size(),
                    tous, (System.currentTimeMillis() - t0) / 1000, sb));
            CommandesAtelier.verif(propres, "t278 aucune creature dans un bloc, dans la lave ou dans la bande S12, ni a l'apparition ni apres 5 s (" + propres + ")");
            CommandesAtelier.verif(dens, "t278 densites a l'apparition : jamais plus que plafond - 1 + groupe de la meme espece dans son rayon (" + dens + ")");
            // Passes when at least 6 swarms were placed from the bridge, at least one near an
            // anchor and not all of them.
            CommandesAtelier.verif(pontPoses >= 6 && pontPres >= 1 && pontPres < pontPoses,
                    String.format(Locale.ROOT, "t278 pont de joueur sur la route : %d essaims poses depuis le pont en %d essais, dont %d pres de ses ancres (la moitie des essais vise une ancre)",
                            pontPoses, pontEssais, pontPres));
            StringBuilder bl = new StringBuilder();
            int presents = 0;
            for (int q = 0; q < noms.length; q++) {
                presents += blocs[q] > 0 ? 1 : 0;
                bl.append(BuiltInRegistries.BLOCK.getKey(noms[q]).getPath()).append(' ').append(blocs[q]).append(q < noms.length - 1 ? ", " : "");
            }
            // Only six of the eight counters must be non-zero; the message still lists all eight
            // and how many were found.
            CommandesAtelier.verif(blocs[0] > 0 && blocs[1] > 0 && blocs[4] > 0 && blocs[5] > 0 && blocs[6] > 0 && blocs[7] > 0,
                    "t278 blocs et flore de l'Orage le long de la route (" + presents + "/8) : " + bl);
        } finally {
            // Cleanup order: spawned and pre-existing counted creatures are discarded, the bridge
            // is removed before the replaced blocks are restored in reverse order, forced chunks
            // are released, and the lightning flag is restored.
            for (Entity e : crees) if (!e.isRemoved()) e.discard();
            for (Entity e : avant) if (!e.isRemoved()) e.discard();
            if (pont != null) ActionsPont.retirer(n, pont.id);
            for (int i = poses.size() - 1; i >= 0; i--) n.setBlock(poses.get(i), anciens.get(i), 3);
            for (long l : forces) n.setChunkForced((int) (l >> 32), (int) l, false);
            FoudreS13.suspendu = suspendu;
        }
    }

    /** Chaque bloc taille de l'Orage doit être le résultat d'au moins une recette. */
    static void recettes(MinecraftServer s) {
        // Gathers the item forms of the five plain cut blocks and of every stair, slab and wall;
        // an item counts as covered if any recipe's result item is that item, whatever the
        // recipe's inputs.
        List<Item> tailles = new ArrayList<>();
        for (DeferredBlock<? extends Block> b : List.<DeferredBlock<? extends Block>>of(Strate13.POLIE, Strate13.BRIQUES,
                Strate13.CISELEE, Strate13.VERRE, Strate13.FANAL))
            tailles.add(b.get().asItem());
        for (DeferredBlock<StairBlock> b : Strate13.ESCALIERS) tailles.add(b.get().asItem());
        for (DeferredBlock<SlabBlock> b : Strate13.DALLES) tailles.add(b.get().asItem());
        for (DeferredBlock<WallBlock> b : Strate13.MURETS) tailles.add(b.get().asItem());
        Set<Item> faits = new HashSet<>();
        for (RecipeHolder<?> h : s.getRecipeManager().getRecipes())
            faits.add(h.value().getResultItem(s.registryAccess()).getItem());
        List<String> manque = new ArrayList<>();
        for (Item i : tailles)
            if (!faits.contains(i)) manque.add(BuiltInRegistries.ITEM.getKey(i).getPath());
        CommandesAtelier.verif(manque.isEmpty(),
                "t278 recettes des blocs tailles de l'Orage : " + (tailles.size() - manque.size()) + "/"
                + tailles.size() + (manque.isEmpty() ? "" : " manquent " + manque));
    }
}
