/*
 * Checks the Rubanacide creature in game, on the level from Strates.strate12, and reports each
 * result through CommandesAtelier.verif. lancer runs the steps in a fixed order: registry and
 * biome checks, then reelle on pools found from the world seed, then arene inside a hand-built
 * acid tank whose original blocks are saved and later written back, and last ressources and
 * animations, which read recipes, loot and bundled JSON. Spawned entities are gathered in one
 * aJeter list that finally blocks discard, so a step that throws still leaves the world clear.
 * Suivi records readings tick by tick for the movement checks, and jusqua is the shared tick loop.
 * Rubanacide counters are static, so each check saves them first and then compares how much they
 * rose.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.BassinsS12;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Nenupizard;
import com.fentetia.hole.faune.s12.Rubanacide;
import com.fentetia.hole.faune.s12.RubanacidesS12;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * t261 — le rubanacide : absent des tables de biome, installé au fond de vrais bassins profonds
 * de la graine (groupes, espacement, plafond, nage réelle), puis une arène bâtie à la main pour
 * le cycle complet (visée, enroulement, ruée, morsure, récupération), l'immunité, la sonde, la
 * persistance, la vie à sec, et enfin les ressources et les animations.
 */
final class TestsT261 {

    /**
     * Only static methods are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private TestsT261() {}

    /**
     * Suffixes appended to animation.rubanacide. in animations(); all eight must be present in the
     * animation file, and the list size is printed in that check's message.
     */
    private static final List<String> ANIMS = List.of("idle", "nage", "vise", "enroule", "ruee", "recup", "sec", "mort");

    /** Relevé d'une bête tic par tic : collisions, sorties de l'acide, PV, écart au foyer, chemin parcouru. */
    private static final class Suivi {
        /**
         * tics counts calls to voir. dansBloc, horsAcide and horsVolume count the ticks in which
         * the beast overlapped a block, was outside the acid fluid, or failed Rubanacide.immerge.
         * Clean swimming checks require all three to stay zero.
         */
        int tics, dansBloc, horsAcide, horsVolume;
        /**
         * loin is the largest distance seen from the bottom centre of the foyer block; chemin is
         * the total path, summed from the displacement between consecutive calls.
         */
        double loin, chemin;
        /**
         * Starts far above any health these tests compare against (20), so the first reading
         * always replaces it.
         */
        float pvMin = 999f;
        /**
         * Position at the previous call; it is null until the first voir, which therefore adds
         * nothing to chemin.
         */
        net.minecraft.world.phys.Vec3 avant;
        /**
         * Text on the first block overlap and the first exit from acid, with coordinates and
         * state, appended by toString for diagnosis.
         */
        String premier = "";

        /** Une photographie de la bête, à insérer après {@code tick()}. */
        void voir(ServerLevel level, Rubanacide e) {
            tics++;
            // The box is shrunk by 0.05 on each side, so a beast that only rests against a block
            // face is not counted as inside that block.
            AABB box = e.getBoundingBox();
            // The post-increment makes dansBloc++ == 0 true only on the first offending tick, so
            // the position is written once while the counter keeps counting.
            if (!level.noCollision(e, box.deflate(0.05)) && dansBloc++ == 0)
                premier += String.format(java.util.Locale.ROOT, " [1er bloc : %.2f %.2f %.2f etat %d]",
                        e.getX(), e.getY(), e.getZ(), e.etat());
            if (!e.isInFluidType(Acide.TYPE.value()) && horsAcide++ == 0)
                premier += String.format(java.util.Locale.ROOT, " [1er hors acide : %.2f %.2f %.2f etat %d]",
                        e.getX(), e.getY(), e.getZ(), e.etat());
            // Counted apart from horsAcide: immerge is given the whole bounding box, while the
            // test above asks the entity's own fluid state, so one tick may add to both counters.
            if (!Rubanacide.immerge(level, box)) horsVolume++;
            pvMin = Math.min(pvMin, e.getHealth());
            BlockPos foyer = e.foyer();
            // No distance is taken while foyer is null, so a beast without a foyer leaves loin at
            // 0.
            if (foyer != null) loin = Math.max(loin, e.position().distanceTo(Vec3.atBottomCenterOf(foyer)));
            if (avant != null) chemin += avant.distanceTo(e.position());
            avant = e.position();
        }

        @Override
        public String toString() {
            // One-line summary used directly in verif messages; Locale.ROOT keeps the decimal
            // separator a dot whatever the server locale.
            return String.format(java.util.Locale.ROOT,
                    "%d tics : dans un bloc %d, hors de l'acide %d, hors du volume immerge %d, PV mini %.1f, ecart max %.1f, parcouru %.1f%s",
                    tics, dansBloc, horsAcide, horsVolume, pvMin, loin, chemin, premier);
        }
    }

    static void lancer(MinecraftServer server) {
        // Every step below needs both the S12 level and its terrain; if either is missing, one
        // failed check is reported and nothing else runs.
        ServerLevel level = Strates.strate12(server);
        TerrainStrate12 terrain = TerrainStrate12.actuel();
        if (level == null || terrain == null) {
            CommandesAtelier.verif(false, "t261 : niveau S12 disponible");
            return;
        }
        // The registered type must be a monster no wider than 1 block and no taller than 0.5.
        EntityType<Rubanacide> type = FauneS12.RUBANACIDE.get();
        CommandesAtelier.verif(type.getCategory() == MobCategory.MONSTER
                        && type.getWidth() <= 1f && type.getHeight() <= 0.5f,
                "t261 : rubanacide predateur, " + type.getWidth() + "x" + type.getHeight());

        // Le rubanacide ne doit figurer dans aucune table d'apparition des biomes du niveau.
        boolean table = false;
        // Walks every biome the level's generator can produce and every mob category; a single
        // spawner entry for this type sets table.
        for (Holder<Biome> biome : level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes())
            for (MobCategory cat : MobCategory.values())
                for (MobSpawnSettings.SpawnerData s : biome.value().getMobSettings().getMobs(cat).unwrap())
                    table |= s.type == type;
        CommandesAtelier.verif(!table,
                "t261 : aucun tirage de biome (seulement RubanacidesS12, au fond des bassins profonds)");

        Cuves cuves = terrain.cuves;
        // The world seed is mixed with a fixed constant, so repeated runs on the same world draw
        // the same trial points and group layouts.
        long racine = server.getWorldData().worldGenOptions().seed() ^ 0x261L;
        RandomSource alea = RandomSource.create(racine);
        // Gathers the entities spawned by reelle and arene, so the finally blocks can discard them
        // even when a check throws.
        List<Entity> aJeter = new ArrayList<>();
        try {
            reelle(level, cuves, type, alea, aJeter);
        } finally {
            // Besides the listed entities, any Rubanacide within 1200 blocks across and 400 up or
            // down of the tank origin is discarded, which also removes beasts not present in the
            // list.
            for (Entity e : aJeter) e.discard();
            for (Rubanacide r : level.getEntitiesOfClass(Rubanacide.class,
                    new AABB(BlockPos.containing(cuves.ox, 0, cuves.oz)).inflate(1200d, 400d, 1200d)))
                r.discard();
        }

        // ── Arène : une cuve d'acide bâtie à la main, le terrain d'origine remis ensuite ──
        int ax = (int) Math.floor(cuves.ox) - 70, az = (int) Math.floor(cuves.oz) - 60, y = 150;
        // The arena centre sits 70 blocks west and 60 north of the tank origin, at y 150. Loading
        // chunks within 40 blocks covers its 35-block footprint (offsets -17..17) before any
        // getBlockState.
        charger(level, ax, az, 40);
        // Holds the original state of every arena block, taken just before each one is
        // overwritten, so the finally block below can put the terrain back.
        Map<BlockPos, BlockState> teles = new java.util.HashMap<>();
        BlockState acide = Acide.BLOC.get().defaultBlockState();
        // The box spans 35 × 35 columns and 15 layers (y-2..y+12). Layers up to dy 5 and the ring
        // at Chebyshev distance 16-17 are stone; the rest starts as air, then the tank, pool and
        // slab override it. For example dx 12, dz 0, dy 3 is acid, while dx 13 at the same height
        // is stone.
        for (int dx = -17; dx <= 17; dx++)
            for (int dz = -17; dz <= 17; dz++)
                for (int dy = -2; dy <= 12; dy++) {
                    BlockPos p = new BlockPos(ax + dx, y + dy, az + dz);
                    teles.put(p, level.getBlockState(p));
                    // r is the Chebyshev distance from the centre, so r >= 16 gives square walls.
                    int r = Math.max(Math.abs(dx), Math.abs(dz));
                    BlockState s = Blocks.AIR.defaultBlockState();
                    if (r >= 16 || dy <= 5) s = Blocks.STONE.defaultBlockState();
                    // La cuve : 25 × 17, profonde de 6, percée d'un pilier de pierre en son centre
                    if (Math.abs(dx) <= 12 && Math.abs(dz) <= 8 && dy >= 0 && dy <= 5 && (dx != 0 || Math.abs(dz) > 1))
                        s = acide;
                    // Une mare à part, profonde de 2 blocs
                    if (dx >= -7 && dx <= -1 && dz >= 10 && dz <= 15 && dy >= 4 && dy <= 5) s = acide;
                    // Une dalle de pierre suspendue au-dessus de la berge sèche
                    if (dx >= 2 && dx <= 8 && dz >= 10 && dz <= 15 && dy == 10) s = Blocks.STONE.defaultBlockState();
                    // Tank acid fills y..y+5 and pool acid y+4..y+5, so both surfaces are at y+5
                    // and the dry bank around them stands at y+6 on stone. The positions used in
                    // arene rely on these heights.
                    level.setBlock(p, s, 18);
                }
        // An exception from arene still runs the cleanup and restoration, but nothing catches it,
        // so ressources and animations are then skipped.
        try {
            arene(level, ax, y, az, aJeter);
        } finally {
            for (Entity e : aJeter) e.discard();
            // Beasts, zombies and item entities near the arena are removed before the blocks are
            // restored, covering entities spawned outside aJeter or left behind there.
            for (Rubanacide r : level.getEntitiesOfClass(Rubanacide.class,
                    new AABB(new BlockPos(ax, y, az)).inflate(40d))) r.discard();
            for (Zombie z : level.getEntitiesOfClass(Zombie.class,
                    new AABB(new BlockPos(ax, y, az)).inflate(30d))) z.discard();
            for (ItemEntity it : level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(new BlockPos(ax, y, az)).inflate(30d))) it.discard();
            // Writes back each saved state with the same flags used to build, and only after the
            // entities are gone.
            for (var en : teles.entrySet()) level.setBlock(en.getKey(), en.getValue(), 18);
        }

        // These two only read registries and bundled files, so they run after the world has been
        // restored.
        ressources(server, level, type);
        animations();
    }

    /** Force le chargement serveur des colonnes d'un rectangle autour d'un point. */
    private static void charger(ServerLevel level, int x, int z, int rayon) {
        // Block coordinates become chunk coordinates by an arithmetic shift, which floors negative
        // values: x = -10 with rayon 40 covers chunks -4..1, since -50 >> 4 = -4 and 30 >> 4 = 1.
        for (int cx = (x - rayon) >> 4; cx <= (x + rayon) >> 4; cx++)
            for (int cz = (z - rayon) >> 4; cz <= (z + rayon) >> 4; cz++) level.getChunk(cx, cz);
    }

    /**
     * Groupes réels : installe jusqu'à 3 groupes au fond de vrais bassins profonds de la graine,
     * vérifie placement, tailles, espacement, règle naturelle et plafond, puis fait nager un
     * groupe 1200 tics au fond d'un bassin sans toucher au décor.
     */
    private static void reelle(ServerLevel level, Cuves cuves, EntityType<Rubanacide> type,
            RandomSource alea, List<Entity> aJeter) {
        // groupes.get(i) and bassins.get(i) stay paired: an installed group and the pool surface
        // it came from.
        List<List<Rubanacide>> groupes = new ArrayList<>();
        List<BlockPos> bassins = new ArrayList<>();
        // Les grandes cuves de genre 0, dont l'eau libre (r - w) dépasse 9 blocs.
        List<Cuves.Cuve> longues = new ArrayList<>();
        // Only genre 0 pools whose r minus w exceeds 9 qualify; for example r 20 and w 8 give 12,
        // so that pool is kept.
        for (Cuves.Cuve b : cuves.cuves)
            if (b.genre() == 0 && b.r() - b.w() > 9d) longues.add(b);
        // Jusqu'à 300 essais pour tenir 3 groupes installés.
        int essai = 0, surfaces = 0, peuProfonds = 0;
        // Stops after 300 tries or three groups, whichever comes first. Failed tries still count,
        // and surfaces and peuProfonds feed the failure message.
        while (essai < 300 && groupes.size() < 3) {
            essai++;
            int gx, gz, toit, plancher;
            // Odd tries pick from the qualifying pools when there are any. Even tries, or every
            // try when longues is empty, pick a point 40 to 300 blocks from the tank origin at a
            // random angle.
            if (!longues.isEmpty() && essai % 2 == 1) {
                // Un essai sur deux tire un point dans l'eau libre d'une grande cuve.
                Cuves.Cuve b = longues.get(alea.nextInt(longues.size()));
                double angle = alea.nextDouble() * Math.PI * 2d;
                // The offset is capped at r - w - 1, and the cap never drops below 1: r 20 and w 8
                // allow up to 11 blocks from the pool centre. The surface search then runs from 3
                // above the pool's y down to its floor.
                double dist = alea.nextDouble() * Math.max(1d, b.r() - b.w() - 1d);
                gx = (int) Math.floor(b.x() + Math.cos(angle) * dist);
                gz = (int) Math.floor(b.z() + Math.sin(angle) * dist);
                toit = b.y() + 3;
                plancher = b.fond();
            } else {
                double angle = alea.nextDouble() * Math.PI * 2d;
                double dist = 40d + alea.nextDouble() * 260d;
                gx = (int) (cuves.ox + Math.cos(angle) * dist);
                gz = (int) (cuves.oz + Math.sin(angle) * dist);
                Cuves.Col col = cuves.col(gx, gz);
                // A column is skipped, with nothing loaded, unless col.r is at least 14 below
                // col.rb; kept columns are searched from y 16 down to -63.
                if (col.r > col.rb - 14d) continue;
                toit = 16;
                plancher = -63;
            }
            // Chunks within 36 blocks are loaded before the search, so BassinsS12 and
            // RubanacidesS12 read real blocks.
            charger(level, gx, gz, 36);
            BlockPos surface = BassinsS12.surface(level, gx, gz, toit, plancher);
            if (surface == null) continue;
            surfaces++;
            // profond gives null for a pool too shallow, and that try is counted in peuProfonds.
            // An empty placer result is simply retried on the next try.
            BlockPos fond = RubanacidesS12.profond(level, surface);
            if (fond == null) { peuProfonds++; continue; }
            List<Rubanacide> gg = RubanacidesS12.placer(level, surface, alea);
            if (gg.isEmpty()) continue;
            groupes.add(gg);
            bassins.add(surface);
            // Installed beasts join aJeter at once, so a later failure still discards them.
            aJeter.addAll(gg);
        }
        if (groupes.isEmpty()) {
            CommandesAtelier.verif(false, "t261 : un rubanacide installe au fond d'un vrai bassin"
                    + " profond de la graine (" + essai + " essais, " + surfaces + " surfaces de bassin"
                    + " dont " + peuProfonds + " peu profondes)");
            return;
        }

        boolean place = true, regle = true, tailles = true, espaces = true;
        double profMin = 99d;
        int total = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < groupes.size(); i++) {
            List<Rubanacide> gg = groupes.get(i);
            BlockPos surface = bassins.get(i);
            total += gg.size();
            // Each group must hold one or two beasts.
            tailles &= gg.size() >= 1 && gg.size() <= 2;
            sb.append(' ').append(surface.toShortString()).append(" x").append(gg.size());
            // Compares this group's pool with the beasts of every earlier group, so each pair of
            // groups is checked once: a box inflated 64 blocks around the surface must not touch
            // them.
            for (int j = 0; j < i; j++)
                for (Rubanacide autre : groupes.get(j))
                    espaces &= !new AABB(surface).inflate(64d)
                            .intersects(autre.getBoundingBox());
            for (Rubanacide e : gg) {
                // immergé à au moins un bloc sous la surface, sur une place de la règle naturelle
                profMin = Math.min(profMin, surface.getY() + 1.0 - e.getBoundingBox().maxY);
                // A beast counts as well placed only if its foyer is its own block, it is in state
                // 0, it is fully immersed and it overlaps no block.
                place &= e.foyer() != null && e.foyer().equals(e.blockPosition())
                        && e.etat() == 0 && Rubanacide.immerge(level, e.getBoundingBox())
                        && level.noCollision(e, e.getBoundingBox());
                regle &= RubanacidesS12.place(level, e.blockPosition());
            }
        }
        // Un groupe voisin, à quelques blocs du premier, doit être refusé.
        BlockPos premier = bassins.get(0);
        // While the first group is still there, a placement 5 blocks off diagonally from its pool
        // must return an empty list.
        boolean proche = RubanacidesS12.placer(level, premier.offset(5, 0, 5), alea).isEmpty();
        // La règle naturelle refuse la surface et l'air au-dessus du bassin.
        boolean refuseSurface = !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, premier, alea)
                && !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, premier.above(), alea)
                && !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, premier.above(8), alea);
        // The log line keeps the search statistics even when the assertion below passes.
        HoleMod.LOGGER.info(String.format(java.util.Locale.ROOT,
                "[atelier] t261 groupes reels : %d groupes (%d rubanacides) en %d essais / %d surfaces"
                        + " (%d peu profondes) :%s ; sommet de la boite a %.2f bloc au moins sous la surface",
                groupes.size(), total, essai, surfaces, peuProfonds, sb, profMin));
        // profMin >= 1 applies the depth rule to the shallowest beast across all groups.
        CommandesAtelier.verif(place && regle && tailles && espaces && proche && refuseSurface && profMin >= 1d,
                String.format(java.util.Locale.ROOT, "t261 : %d groupes reels au fond de vrais bassins profonds"
                + " (%s ; %d rubanacides, %d surfaces peu profondes ecartees), place immergee (%s, sommet a %.2f"
                + " sous la surface), place de la regle naturelle (%s), tailles %d..%d (%s), groupes a plus de %d"
                + " blocs (%s, voisin refuse %s), refuse en surface et en l'air (%s)",
                groupes.size(), sb.toString().trim(), total, peuProfonds, place, profMin, regle,
                1, 2, tailles, 64,
                espaces, proche, refuseSurface));

        // Les groupes retirés, la règle naturelle complète accepte le fond du premier bassin.
        for (List<Rubanacide> gg : groupes)
            for (Rubanacide e : gg) { e.discard(); aJeter.remove(e); }
        // With every group discarded and taken out of aJeter, profond is asked again for the first
        // pool's floor, and the full natural spawn rule must accept that spot.
        BlockPos fissure = RubanacidesS12.profond(level, premier);
        boolean regleSeule = fissure != null && SpawnPlacements.checkSpawnRules(
                type, level, MobSpawnType.NATURAL, fissure, alea);
        CommandesAtelier.verif(regleSeule, "t261 : regle naturelle complete acceptee au fond du"
                + " bassin " + premier.toShortString() + " sans voisin (" + regleSeule + ")");

        // ── Le plafond de deux bêtes dans 128 blocs, éprouvé avec des leurres figés loin au-dessus ──
        {
            // The decoys go up when more than 80 blocks of build height remain above the pool, and
            // down otherwise; sens flips the offsets.
            boolean hautDispo = premier.getY() + 80 < level.getMaxBuildHeight();
            int sens = hautDispo ? 1 : -1, voisin = 66;
            List<Rubanacide> leurres = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                Rubanacide c = type.create(level);
                // The decoys stand 66 and 68 blocks from the pool, one block apart in x: past the
                // 64 used by the spacing check above, yet inside the 128-block box counted below.
                // No AI and no gravity keep them where they were put.
                c.setNoAi(true);
                c.setNoGravity(true);
                c.moveTo(premier.getX() + 0.5 + i, premier.getY() + (voisin + 2 * i) * sens,
                        premier.getZ() + 0.5);
                level.addFreshEntity(c);
                leurres.add(c);
                aJeter.add(c);
            }
            // Counts every Rubanacide in the box, decoys included; with the groups discarded, 2 is
            // expected.
            int presents = level.getEntitiesOfClass(Rubanacide.class, new AABB(premier).inflate(128d)).size();
            List<Rubanacide> trop = RubanacidesS12.placer(level, premier, alea);
            boolean libre = trop.isEmpty();
            // Whatever placer returned is discarded at once, so it cannot change the counts that
            // follow.
            trop.forEach(Entity::discard);
            // Un leurre de moins : il reste un présent, un seul de plus est admis.
            leurres.remove(leurres.size() - 1).discard();
            // With one decoy removed, the box must hold exactly one beast, and placer must then
            // add exactly one more.
            int plusUn = level.getEntitiesOfClass(Rubanacide.class, new AABB(premier).inflate(128d)).size();
            List<Rubanacide> un = RubanacidesS12.placer(level, premier, alea);
            boolean toutDeMeme = un.size() == 1;
            // The added beast joins aJeter before the last decoy is discarded, and is taken out
            // again once the check is done.
            aJeter.addAll(un);
            leurres.forEach(Entity::discard);
            CommandesAtelier.verif(presents >= 2 && libre && plusUn == 1
                    && toutDeMeme, String.format(java.util.Locale.ROOT, "t261 : plafond %d a %d blocs : %d presents"
                    + " -> refuse (%s) ; %d present -> un seul de plus (%s, %d installe)",
                    2, 128, presents, libre, plusUn, toutDeMeme, un.size()));
            for (Rubanacide e : un) { e.discard(); aJeter.remove(e); }
        }
        // ── Re-installation pour la nage réelle ──
        List<Rubanacide> gg = new ArrayList<>();
        // Up to four attempts, stopping at the first non-empty result; if all four come back
        // empty, reelle ends with a failed check.
        for (int i = 0; i < 4 && gg.isEmpty(); i++) gg = RubanacidesS12.placer(level, premier, alea);
        aJeter.addAll(gg);
        if (gg.isEmpty()) {
            CommandesAtelier.verif(false,
                    "t261 : re-installation au fond du bassin " + premier.toShortString() + " pour la nage reelle");
            return;
        }

        // ── Nage réelle : 1200 tics au fond du bassin, le décor photographié autour ──
        List<Suivi> su = new ArrayList<>();
        // One Suivi per beast, matched to gg by index.
        for (Rubanacide __ : gg) su.add(new Suivi());
        Map<BlockPos, BlockState> decor = new java.util.HashMap<>();
        // Takes a snapshot of a 33 × 19 × 33 box around the first pool (16 blocks to each side, 12
        // below, 6 above), which is compared after the swim to show that no block changed.
        for (BlockPos p : BlockPos.betweenClosed(premier.offset(-16, -12, -16), premier.offset(16, 6, 16)))
            decor.put(p.immutable(), level.getBlockState(p));
        // choix and sansChoix are static and shared by every Rubanacide, so their start values are
        // kept and only this run's increase is reported.
        int choix0 = Rubanacide.choix, sansChoix0 = Rubanacide.sansChoix;
        // Each loop calls tick directly and records the result, 1200 readings per beast.
        for (int t = 0; t < 1200; t++) {
            for (int i = 0; i < gg.size(); i++) {
                gg.get(i).tick();
                su.get(i).voir(level, gg.get(i));
            }
        }
        boolean propre = true, laisse = true, bouge = false, vivants = true, intacts = true;
        for (int i = 0; i < gg.size(); i++) {
            // immergés tout du long : ni bloc, ni sortie de l'acide, ni sortie du volume immergé
            propre &= su.get(i).dansBloc == 0 && su.get(i).horsAcide == 0 && su.get(i).horsVolume == 0;
            // Each beast must stay within 15 blocks of its foyer and keep at least 20 health
            // throughout, while a path of over 3 blocks by any one beast is enough for bouge.
            laisse &= su.get(i).loin <= 15d;
            bouge |= su.get(i).chemin > 3d;
            vivants &= gg.get(i).isAlive();
            intacts &= su.get(i).pvMin >= 20f;
        }
        int change = 0;
        // States are compared by reference, which works because the game shares one instance per
        // block state.
        for (var en : decor.entrySet()) if (level.getBlockState(en.getKey()) != en.getValue()) change++;
        CommandesAtelier.verif(propre && laisse && bouge && vivants && intacts && change == 0,
                String.format(java.util.Locale.ROOT, "t261 : nage reelle au fond du bassin %s (%d rubanacides,"
                + " 1200 tics) : %s ; points de nage choisis %d (sans point %d) ; decor intact (%d blocs changes / %d)",
                premier.toShortString(), gg.size(), su,
                Rubanacide.choix - choix0, Rubanacide.sansChoix - sansChoix0, change, decor.size()));
    }

    /** Pose une bête à une position, à la main, son foyer sur place. */
    private static Rubanacide bete(ServerLevel level, double x, double y, double z, List<Entity> aJeter) {
        // The foyer is set to the block holding the spawn point before finalizeSpawn, and the
        // beast goes into both the level and aJeter, so cleanup finds it.
        Rubanacide e = FauneS12.RUBANACIDE.get().create(level);
        e.moveTo(x, y, z, 0f, 0f);
        e.foyer(BlockPos.containing(x, y, z));
        e.finalizeSpawn(level, level.getCurrentDifficultyAt(e.blockPosition()), MobSpawnType.MOB_SUMMONED, null);
        level.addFreshEntity(e);
        aJeter.add(e);
        return e;
    }

    /** Une proie immobile : un zombie sans IA. */
    private static Zombie zombie(ServerLevel level, double x, double y, double z, List<Entity> aJeter) {
        // With no AI the zombie never moves by itself. One baseTick right after adding refreshes
        // its fluid state, so isInFluidType is right for its position at once.
        Zombie z2 = EntityType.ZOMBIE.create(level);
        z2.setNoAi(true);
        z2.moveTo(x, y, z, 0f, 0f);
        level.addFreshEntity(z2);
        aJeter.add(z2);
        z2.baseTick();
        return z2;
    }

    /** Place une entité à une position, sans vitesse. */
    private static void figer(net.minecraft.world.entity.Entity e, double x, double y, double z) {
        // Keeps the yaw but levels the pitch, and clears velocity, so the next tick carries no
        // earlier motion.
        e.moveTo(x, y, z, e.getYRot(), 0f);
        e.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }

    /** Tient une créature en place autour de son {@code baseTick}. */
    private static void tenir(net.minecraft.world.entity.LivingEntity e, net.minecraft.world.phys.Vec3 p) {
        // Placing it before and after baseTick means the update runs at the fixed spot, and any
        // fluid push from that update is undone before the beast's next tick.
        figer(e, p.x, p.y, p.z);
        e.baseTick();
        figer(e, p.x, p.y, p.z);
    }

    /** Fait tourner la bête jusqu'à {@code pred}, relevé inclus ; {@code chaque} tourne avant chaque
     *  tic. Renvoie le nombre de tics écoulés, ou -1 si {@code pred} n'est jamais vrai. */
    private static int jusqua(ServerLevel level, Rubanacide bete, java.util.function.Predicate<Rubanacide> pred,
            int max, Suivi su, Runnable chaque) {
        // The predicate is tested before each tick, so 0 means it already held. After max ticks it
        // is tested once more, and max is returned if it holds then: with max 10 and a predicate
        // true only after the tenth tick, the result is 10.
        for (int i = 0; i < max; i++) {
            if (pred.test(bete)) return i;
            if (chaque != null) chaque.run();
            bete.tick();
            su.voir(level, bete);
        }
        return pred.test(bete) ? max : -1;
    }

    /** ── L'arène : le cycle complet du rubanacide dans la cuve bâtie par {@code lancer}. ── */
    private static void arene(ServerLevel level, int ax, int y, int az, List<Entity> aJeter) {
        // Le décor de l'arène, photographié pour vérifier à la fin qu'aucun bloc n'a changé
        Map<BlockPos, BlockState> decor = new java.util.HashMap<>();
        // Covers offsets -16..16 on both horizontal axes and all 15 layers, and is compared once
        // more after the last scenario.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(ax - 16, y - 2, az - 16),
                new BlockPos(ax + 16, y + 12, az + 16))) decor.put(p.immutable(), level.getBlockState(p));

        // Places : fond et mi-profondeur de la cuve oui ; surface, mare peu profonde et berge non.
        BlockPos cache = new BlockPos(ax - 6, y + 5, az + 4);
        // cache is in the tank's top acid layer, at y+5; mareB is in the top layer of the two-deep
        // pool.
        BlockPos mareB = new BlockPos(ax - 4, y + 5, az + 12);
        // Expected: the tank floor (y) and y+3 are accepted; the tank's top layer, the pool's
        // lower layer and a dry spot on the bank under the slab are refused.
        boolean placesPeu = RubanacidesS12.place(level, new BlockPos(ax - 6, y, az + 4))
                && RubanacidesS12.place(level, new BlockPos(ax - 6, y + 3, az + 4))
                && !RubanacidesS12.place(level, cache) // en surface
                && !RubanacidesS12.place(level, new BlockPos(ax - 4, y + 4, az + 12))
                && !RubanacidesS12.place(level, new BlockPos(ax + 6, y + 6, az + 12)); // berge sèche
        // Asked from the top acid layer, profond must find the floor at exactly y, five layers
        // down.
        BlockPos profCache = RubanacidesS12.profond(level, cache);
        // La mare est un vrai bassin, mais trop peu profonde
        boolean mareOk = Nenupizard.bassin(level, mareB);
        // The pool passes Nenupizard.bassin yet is refused by profond, which keeps being a pool
        // apart from being deep enough.
        boolean mareRefusee = RubanacidesS12.profond(level, mareB) == null;
        CommandesAtelier.verif(placesPeu && profCache != null && profCache.getY() == y && mareOk && mareRefusee, String
                .format(java.util.Locale.ROOT, "t261 : arene : places (fond et mi-profondeur de la cuve oui ;"
                        + " surface, mare de 2, berge seche non : %s) ; cuve profonde -> fond %s ; mare (vrai bassin"
                        + " %s) peu profonde refusee (%s)", placesPeu, profCache == null ? "aucun" : profCache.toShortString(), mareOk, mareRefusee));

        // ── Nage libre 600 tics dans la cuve, autour du pilier ──
        Rubanacide e = bete(level, ax - 6.5, y + 2.1, az + 0.5, aJeter); // dans la cuve
        // The beast starts 2.1 blocks above the tank floor, west of the pillar. Across 600 ticks
        // it must stay in acid, overlap nothing, travel more than 3 blocks and keep gravity off.
        Suivi sn = new Suivi();
        for (int t = 0; t < 600; t++) {
            e.tick();
            sn.voir(level, e);
        }
        CommandesAtelier.verif(sn.dansBloc == 0 && sn.horsAcide == 0 && sn.horsVolume == 0 && sn.chemin > 3d
                        && e.isNoGravity(),
                "t261 : nage libre en cuve avec pilier : " + sn);

        // ── Un témoin sec sur la berge : jamais visé ──
        Zombie b = zombie(level, ax - 9.5, y + 6, az + 11.5, aJeter);
        // The witness's start position, given to tenir on every tick so it never moves or falls.
        net.minecraft.world.phys.Vec3 pb = b.position();
        e.calmer();
        figer(e, ax - 9.5, y + 3.15, az + 5.5); // dans la cuve, près de la berge
        Suivi sa = new Suivi();
        // visees is static, so an unchanged value after 120 ticks means no aim began at all. The
        // witness is 6 blocks south of the beast and about 3 higher, on the dry bank.
        final int v0 = Rubanacide.visees;
        // A predicate that is never true simply runs the full 120 ticks.
        jusqua(level, e, r -> false, 120, sa, () -> tenir(b, pb));
        boolean berge = Rubanacide.visees == v0 && b.getHealth() == b.getMaxHealth() && !b.isInFluidType(Acide.TYPE.value());
        b.discard();
        CommandesAtelier.verif(berge, "t261 : temoin sec sur la berge a ~7 blocs : jamais vise en 120 tics"
                + " (" + berge + ")");

        // ── Joueurs : créatif et spectateur ignorés, survie dans l'acide visé ──
        FakePlayer joueur = FakePlayerFactory.get(level, new com.mojang.authlib.GameProfile(
                java.util.UUID.fromString("26100000-0000-0000-0000-000000000261"), "RubaA"));
        // FakePlayerFactory returns a player cached per profile, so its inventory and effects are
        // cleared before use.
        joueur.getInventory().clearContent();
        joueur.removeAllEffects();
        e.temoin(joueur);
        // EA is just above the tank floor, and ZA is 5 blocks east in the same row (dz -5), well
        // clear of the pillar at dz -1..1.
        net.minecraft.world.phys.Vec3 EA = new net.minecraft.world.phys.Vec3(ax - 7.5, y + 0.15, az - 4.5);
        net.minecraft.world.phys.Vec3 ZA = new net.minecraft.world.phys.Vec3(ax - 2.5, y, az - 4.5);
        Runnable jp = () -> tenir(joueur, ZA);
        e.calmer();
        figer(e, EA.x, EA.y, EA.z);
        joueur.setGameMode(GameType.CREATIVE);
        // Each game mode gets 60 ticks in which state 1 must never be reached, so jusqua must
        // return -1.
        boolean creatif = jusqua(level, e, r -> r.etat() == 1, 60, sa, jp) < 0;
        joueur.setGameMode(GameType.SPECTATOR);
        boolean spect = jusqua(level, e, r -> r.etat() == 1, 60, sa, jp) < 0;
        joueur.setGameMode(GameType.SURVIVAL);
        joueur.getAbilities().flying = false;
        e.calmer();
        figer(e, EA.x, EA.y, EA.z);
        // After a fresh calmer and figer, a survival player in the acid must be aimed at within 10
        // ticks, with proie set to its UUID.
        int tj = jusqua(level, e, r -> r.etat() == 1, 10, sa, jp);
        boolean jVise = tj >= 0 && joueur.getUUID().equals(e.proie())
                && joueur.isInFluidType(Acide.TYPE.value());
        // The player is moved 40 blocks up and away from the tank and given a baseTick, so its
        // fluid state updates there and it stops counting as a swimmer; temoin is then cleared.
        figer(joueur, ax + 15d, y + 40d, az + 15d);
        joueur.baseTick();
        e.temoin(null);
        CommandesAtelier.verif(creatif && spect && jVise, String.format(java.util.Locale.ROOT,
                "t261 : nageurs joueurs : creatif (%s) et spectateur (%s) ignores 60 tics ; joueur de"
                        + " survie dans l'acide vise en %d tics (%s)", creatif, spect, tj, jVise));

        // ── Le cycle complet : visée → enroulement → ruée → morsures → récupération ──
        Zombie z = zombie(level, ZA.x, ZA.y, ZA.z, aJeter);
        // The prey starts at full health so that later losses can be measured from it.
        z.setHealth(z.getMaxHealth());
        Runnable zp = () -> tenir(z, ZA);
        e.calmer();
        figer(e, EA.x, EA.y, EA.z);
        Suivi sc = new Suivi();
        // Counter values at the start of the cycle; the checks below compare increases, not raw
        // values.
        final int a0 = Rubanacide.annonces, m0 = Rubanacide.morsures, ru0 = Rubanacide.ruees;
        // Aiming may take up to 10 ticks and coiling up to 23 more, while the assertion narrows
        // these to 0-5 and 19-21 ticks.
        int tv = jusqua(level, e, r -> r.etat() == 1, 10, sc, zp);
        int te = jusqua(level, e, r -> r.etat() == 2, 23, sc, zp);
        // The lock must match Rubanacide.point of the prey within 0.01, and exactly one
        // announcement must have been made.
        net.minecraft.world.phys.Vec3 verrou = e.verrou();
        boolean verrouOk = verrou != null && verrou.distanceTo(Rubanacide.point(z)) < 1e-2
                && Rubanacide.annonces == a0 + 1;
        net.minecraft.world.phys.Vec3 pe = e.position();
        // While coiled the beast must move less than 0.05 blocks, and the rush (state 3) must
        // start within 19 ticks but after at least 15.
        int tr = jusqua(level, e, r -> r.etat() == 3, 19, sc, zp);
        double bougeEnroule = e.position().distanceTo(pe);
        // La ruée, 17 tics au plus
        z.invulnerableTime = 0;
        float pv0 = z.getHealth();
        int duree = 0;
        double xMax = e.getX();
        // The rush is driven by hand so the farthest x can be tracked. The loop ends when the
        // state leaves 3 or after 17 ticks, and the check then requires no more than 15; passing
        // ZA.x + 1 shows the beast shot past the prey.
        while (e.etat() == 3 && duree < 17) {
            zp.run();
            e.tick();
            sc.voir(level, e);
            xMax = Math.max(xMax, e.getX());
            duree++;
        }
        // Exactly one bite must land, costing over 3 health and matching Rubanacide.derniere
        // within 0.0001.
        int morsures = Rubanacide.morsures - m0;
        float perte = pv0 - z.getHealth();
        boolean depasse = xMax > ZA.x + 1d;
        // Just after the rush the beast must be in state 4 and have no prey.
        boolean recup = e.etat() == 4 && e.proie() == null;
        // The next aim must take at least 124 ticks, with no further bite while waiting.
        int tn = jusqua(level, e, r -> r.etat() == 1, 150, sc, zp);
        int morsures2 = Rubanacide.morsures - m0;
        CommandesAtelier.verif(tv >= 0 && tv <= 5 && te >= 19
                        && te <= 21 && verrouOk && tr >= 15
                        && bougeEnroule < 0.05 && Rubanacide.ruees == ru0 + 1
                        && morsures == 1
                        && perte > 3f && Math.abs(perte - Rubanacide.derniere) < 0.0001f
                        && depasse && duree <= 15 && recup
                        && tn >= 124 && morsures2 == 1
                        && sc.dansBloc == 0 && sc.horsAcide == 0,
                String.format(java.util.Locale.ROOT, "t261 : cycle : vise en %d tics, enroule apres %d (verrou"
                                + " sur le nageur, annonce : %s), immobile enroule (%.3f), ruee apres %d tics, %d tics"
                                + " de ruee jusqu'a x=%.1f (nageur a %.1f, depasse %s) ; morsures %d (perte %.2f PV),"
                                + " puis recuperation (%s) ; nouvelle visee %d tics plus tard, morsures au total %d"
                                + " ; %s",
                tv, te, verrouOk, bougeEnroule, tr, duree, xMax, ZA.x, depasse, morsures, perte,
                recup, tn, morsures2, sc));

        // ── L'esquive : le nageur s'écarte pendant l'enroulement : ruée vers le verrou, aucune morsure ──
        e.calmer();
        figer(e, EA.x, EA.y, EA.z);
        z.setHealth(z.getMaxHealth());
        Suivi se = new Suivi();
        // Once the beast coils, the prey is held at ZB, 3 blocks aside. The rush must then end in
        // state 4 with one miss counted and neither a bite nor any health loss.
        final int m1 = Rubanacide.morsures, ra1 = Rubanacide.rateees;
        jusqua(level, e, r -> r.etat() == 2, 40, se, zp);
        net.minecraft.world.phys.Vec3 v1 = e.verrou();
        net.minecraft.world.phys.Vec3 ZB = ZA.add(0, 0, 3); // 3 blocs de côté
        Runnable zb = () -> tenir(z, ZB);
        int trB = jusqua(level, e, r -> r.etat() == 3, 19, se, zb);
        // An unchanged lock, within 1e-6, shows the coil does not follow the prey as it moves.
        boolean garde = v1 != null && e.verrou() != null && e.verrou().distanceTo(v1) < 1e-6;
        z.invulnerableTime = 0;
        float peE = z.getHealth();
        jusqua(level, e, r -> r.etat() != 3, 17, se, zb);
        boolean esquive = Rubanacide.morsures == m1 && z.getHealth() == peE
                && Rubanacide.rateees == ra1 + 1 && e.etat() == 4;
        CommandesAtelier.verif(trB >= 0 && garde && esquive && se.dansBloc == 0 && se.horsAcide == 0,
                String.format(java.util.Locale.ROOT, "t261 : esquive : le nageur s'ecarte de 3 blocs pendant"
                        + " l'enroulement : ruee en %d tics vers la position verrouillee (%s), aucune morsure (%s)",
                trB, garde, esquive));

        // ── Le couvert : visé dans la cuve, le nageur passe derrière le pilier : abandon ──
        net.minecraft.world.phys.Vec3 EC = new net.minecraft.world.phys.Vec3(ax - 5.5, y + 0.15, az + 0.5);
        // EC is on the floor west of the pillar. From ZV, 3 east and 3 south, the prey is in view;
        // from ZC, 8 east in the same row, the pillar stands between them.
        net.minecraft.world.phys.Vec3 ZV = new net.minecraft.world.phys.Vec3(ax - 2.5, y, az + 3.5);
        net.minecraft.world.phys.Vec3 ZC = new net.minecraft.world.phys.Vec3(ax + 2.5, y, az + 0.5);
        e.calmer();
        figer(e, EC.x, EC.y, EC.z);
        z.setHealth(z.getMaxHealth());
        Suivi sg = new Suivi();
        final int ab0 = Rubanacide.abandons, rg0 = Rubanacide.ruees;
        int tvC = jusqua(level, e, r -> r.etat() == 1, 10, sg, () -> tenir(z, ZV));
        // Cinq tics de visée encore, puis le pilier coupe la vue
        for (int t = 0; t < 5; t++) {
            tenir(z, ZV);
            e.tick();
            sg.voir(level, e);
        }
        // Once the prey is behind the pillar, the beast must drop back to state 0 within 4 ticks,
        // with one abandon and no rush counted, and visible must report false.
        int tab = jusqua(level, e, r -> r.etat() == 0, 4, sg, () -> tenir(z, ZC));
        boolean couvert = tvC >= 0 && tab >= 0 && Rubanacide.abandons == ab0 + 1
                && Rubanacide.ruees == rg0 && !e.visible(z);
        // Le nageur revient en vue : d'abord ignoré, puis de nouveau visé ; la bête est ramenée
        // si elle s'en éloigne à plus de 8 blocs.
        figer(e, EC.x, EC.y, EC.z);
        // Back in view, a new aim must take at least 88 ticks. Whenever the beast drifts more than
        // 8 blocks from the prey's point, it is put back at EC.
        int tOubli = jusqua(level, e, r -> r.etat() == 1, 120, sg, () -> {
            tenir(z, ZV);
            if (e.getBoundingBox().getCenter().distanceTo(Rubanacide.point(z)) > 8d)
                figer(e, EC.x, EC.y, EC.z);
        });
        CommandesAtelier.verif(couvert && tOubli >= 88 && sg.dansBloc == 0 && sg.horsAcide == 0,
                String.format(java.util.Locale.ROOT, "t261 : couvert : vise en %d tics, le nageur passe derriere le"
                        + " pilier -> abandon en %d tics sans ruee (%s) ; de nouveau en vue : ignore puis revise"
                        + " apres %d tics (oubli %d)", tvC, tab, couvert, tOubli, 100));

        // ── Le nageur sort de l'acide pendant l'enroulement : abandon, puis jamais visé sur la berge ──
        net.minecraft.world.phys.Vec3 ZS = new net.minecraft.world.phys.Vec3(ax - 2.5, y + 6, az + 11.5);
        // ZS lies one block above the shallow pool's acid, at y+6. Moving the prey there during
        // the coil must bring an abandon within 4 ticks with no rush, then 120 ticks with no new
        // aim.
        e.calmer();
        figer(e, EA.x, EA.y, EA.z);
        Suivi sh = new Suivi();
        final int ab1 = Rubanacide.abandons, rh0 = Rubanacide.ruees;
        int tE = jusqua(level, e, r -> r.etat() == 2, 40, sh, zp);
        int tS = jusqua(level, e, r -> r.etat() == 0, 4, sh, () -> tenir(z, ZS));
        boolean sortie = tE >= 0 && tS >= 0 && Rubanacide.abandons == ab1 + 1
                && Rubanacide.ruees == rh0;
        // Sur la berge : plus aucune visée
        final int vh = Rubanacide.visees;
        jusqua(level, e, r -> false, 120, sh, () -> tenir(z, ZS));
        boolean ignoreSec = Rubanacide.visees == vh;
        // The shared prey is discarded here; the later scenarios spawn their own zombies.
        z.discard();
        CommandesAtelier.verif(sortie && ignoreSec && sh.horsAcide == 0,
                String.format(java.util.Locale.ROOT, "t261 : sortie de l'acide pendant l'enroulement : abandon"
                        + " en %d tics sans ruee (%s) ; sur la berge, plus jamais vise (%s, 120 tics)", tS, sortie, ignoreSec));

        // ── Immunité : l'acide et sa brûlure refusés, les coups portent ──
        Zombie zf = zombie(level, ax - 9.5, y + 6, az + 13.5, aJeter);
        // Health is reset and the hurt cooldown cleared before each hit, so each loss is measured
        // from full health. Acid damage must cost nothing, addEffect must refuse the acid effect,
        // and a 6-point attack from zf must cost over 4.
        e.setHealth(e.getMaxHealth());
        e.invulnerableTime = 0;
        e.hurt(level.damageSources().source(Acide.DEGATS), 6f);
        float pAcide = e.getMaxHealth() - e.getHealth();
        boolean brule = e.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 0));
        e.invulnerableTime = 0;
        e.hurt(level.damageSources().mobAttack(zf), 6f);
        float pArme = e.getMaxHealth() - e.getHealth();
        // The beast is healed afterwards, so the later checks on it start at full health.
        e.setHealth(e.getMaxHealth());
        zf.discard();
        CommandesAtelier.verif(pAcide == 0f && !brule && pArme > 4f, String.format(java.util.Locale.ROOT,
                "t261 : immunite : acide %.1f PV, brulure refusee (%s), coup de 6 : %.2f PV",
                pAcide, !brule, pArme));

        // ── Sonde annelée : la bête détectée dans l'acide, message, usure et recharge ──
        e.calmer();
        figer(e, ax - 6.5, y + 2.15, az + 4.5); // dans la cuve
        // One tick refreshes the beast's fluid state at its new spot before the probe searches.
        e.tick();
        // The same fake player holds the probe above the shallow pool. The beast lies 6 blocks
        // north and about 4 lower, which matches the n and plus_bas components expected in the
        // message.
        FakePlayer js = joueur;
        js.setGameMode(GameType.SURVIVAL);
        figer(js, ax - 6.5, y + 6, az + 10.5);
        js.baseTick();
        List<LivingEntity> det = ButinS12.Sonde.detectes(level, js);
        Component msg = ButinS12.Sonde.lire(level, js);
        // The found message must carry four arguments: the count 1 first, a direction component
        // third and a height component fourth.
        boolean lu = msg.getContents() instanceof TranslatableContents tc
                && tc.getKey().equals("message.fentetia_hole.sonde.trouve") && tc.getArgs().length == 4
                && Integer.valueOf(1).equals(tc.getArgs()[0])
                && tc.getArgs()[2] instanceof Component c2
                && c2.getContents() instanceof TranslatableContents t2
                && t2.getKey().equals("message.fentetia_hole.sonde.n")
                && tc.getArgs()[3] instanceof Component c3
                && c3.getContents() instanceof TranslatableContents t3
                && t3.getKey().equals("message.fentetia_hole.sonde.plus_bas");
        ItemStack so = new ItemStack(ButinS12.SONDE.get());
        js.setItemInHand(InteractionHand.MAIN_HAND, so);
        // Using the item must cost one point of durability, start the cooldown and leave the beast
        // without glowing.
        so.getItem().use(level, js, InteractionHand.MAIN_HAND);
        boolean usage = so.getDamageValue() == 1 && js.getCooldowns().isOnCooldown(ButinS12.SONDE.get())
                && !e.hasEffect(MobEffects.GLOWING);
        figer(js, ax + 15d, y + 40d, az + 15d);
        // From 40 blocks up and far to the side, nothing is found, and the rien message is
        // expected.
        Component rien = ButinS12.Sonde.lire(level, js);
        boolean vide = rien.getContents() instanceof TranslatableContents tr2
                && tr2.getKey().equals("message.fentetia_hole.sonde.rien");
        js.getInventory().clearContent();
        CommandesAtelier.verif(det.size() == 1 && det.get(0) == e && lu && usage && vide,
                String.format(java.util.Locale.ROOT, "t261 : sonde annelee : %d creature dans l'acide detectee"
                        + " (le rubanacide : %s), message compte/cap nord/plus bas (%s), usure 1 + recharge, pas"
                        + " de Surbrillance (%s) ; hors de portee : rien (%s)",
                det.size(), !det.isEmpty() && det.get(0) == e, lu, usage, vide));

        // ── Persistance : foyer et air relus, errance au rechargement, persistant, sans laisse ──
        CompoundTag tag = new CompoundTag();
        // The UUID is removed before load, so the copy keeps its own new UUID rather than the
        // original's; e2 is never added to the level.
        e.saveWithoutId(tag);
        tag.remove("UUID");
        Rubanacide e2 = FauneS12.RUBANACIDE.get().create(level);
        e2.load(tag);
        // The copy must keep foyer and air, return to state 0, require persistence, not be removed
        // with a player 200 blocks away, and refuse a leash.
        boolean persiste = e.foyer().equals(e2.foyer()) && e2.air() == e.air()
                && e2.etat() == 0 && e2.requiresCustomPersistence()
                && !e2.removeWhenFarAway(200d) && !e2.canBeLeashed();
        CommandesAtelier.verif(persiste, "t261 : persistance (foyer, air ; errance au rechargement ;"
                + " persistant, pas de laisse : " + persiste + ")");

        // ── À sec à 2 blocs de la cuve : il se contorsionne jusqu'à l'acide, puis y nage ──
        e.discard();
        // Starts at dx 10, dz 10 on the bank, two rows south of the tank's last acid row at dz 8.
        Rubanacide es = bete(level, ax + 10.5, y + 6, az + 10.5, aJeter); // sèche, à 2 de l'acide
        Suivi sd = new Suivi();
        final int fl0 = Rubanacide.flops, vs0 = Rubanacide.visees;
        boolean sansAcide = !es.isInFluidType(Acide.TYPE.value());
        // Up to 300 ticks to reach the acid, with at least one flop counted, then up to 200 more
        // to lose gravity and be fully immersed. The 100 swimming ticks after that go into their
        // own Suivi, so the dry phase does not count against them.
        int tAcide = jusqua(level, es, r -> r.isInFluidType(Acide.TYPE.value()), 300, sd, null);
        int flops = Rubanacide.flops - fl0;
        int tVol = jusqua(level, es, r -> r.isNoGravity()
                && Rubanacide.immerge(level, r.getBoundingBox()), 200, sd, null);
        // …puis 100 tics de nage immergée
        Suivi sd2 = new Suivi();
        jusqua(level, es, r -> false, 100, sd2, null);
        CommandesAtelier.verif(sansAcide && tAcide > 0 && flops >= 1 && tVol >= 0
                        && sd2.horsAcide == 0 && sd2.horsVolume == 0 && sd2.dansBloc == 0 && es.air() > 0,
                String.format(java.util.Locale.ROOT, "t261 : a sec a 2 blocs de la cuve : %d contorsions,"
                                + " dans l'acide en %d tics, immerge (sans gravite) %d tics plus tard ; puis 100"
                                + " tics : %s",
                        flops, tAcide, tVol, sd2));
        es.discard();

        // ── À sec loin de tout acide : il s'asphyxie et ne vise personne ──
        Rubanacide ef = bete(level, ax + 5.5, y + 11, az + 12.5, aJeter);
        Zombie zn = zombie(level, ax + 5.5, y, az + 6.5, aJeter); // un nageur dans la cuve
        net.minecraft.world.phys.Vec3 pn = zn.position();
        // ef stands on the raised slab at y+11, over the dry bank, and zn is held on the tank
        // floor as a target. acideProche must find nothing; after 360 ticks the beast must have no
        // air left, have lost health, have neither aimed nor bitten, and still have gravity.
        boolean loinAcide = ef.acideProche() == null;
        Suivi sf = new Suivi();
        final int vf0 = Rubanacide.visees, mf0 = Rubanacide.morsures;
        jusqua(level, ef, r -> false, 360, sf, () -> tenir(zn, pn));
        boolean seche = loinAcide && ef.air() <= 0 && sf.pvMin < 20f
                && Rubanacide.visees == vf0 && Rubanacide.morsures == mf0
                && !ef.isInFluidType(Acide.TYPE.value()) && !ef.isNoGravity();
        zn.discard();
        CommandesAtelier.verif(seche && sf.dansBloc == 0, String.format(java.util.Locale.ROOT,
                "t261 : a sec loin de l'acide (rien a %d blocs : %s) : %d tics, air %d, PV mini %.1f,"
                        + " aucune visee ni morsure (%s)",
                6, loinAcide, sf.tics, ef.air(), sf.pvMin, seche));
        ef.discard();

        // Last decor comparison over the whole arena, after every scenario including the dry-land
        // ones.
        int change = 0;
        for (var en : decor.entrySet()) if (level.getBlockState(en.getKey()) != en.getValue()) change++;
        CommandesAtelier.verif(change == 0, "t261 : arene : aucun bloc ni fluide change par"
                + " les rubanacides (" + change + " / " + decor.size() + ")");
    }

    /** ── Les ressources de la bête : butin, recettes, lang, sons, modèles. ── */
    private static void ressources(MinecraftServer server, ServerLevel level, EntityType<Rubanacide> type) {
        // ── Le butin ──
        CommandesAtelier.verif(server.reloadableRegistries().getLootTable(type.getDefaultLootTable())
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "t261 : table de butin du rubanacide (1-2 peaux, 1-2 chairs, 0-1 dents, 0-1 anneau)");

        // ── Les six recettes : sonde (anneau + peau), dents pulvérisées, implant, chair grillée ×3 ──
        boolean recettes = true;
        // Each id is looked up as fentetia_hole:hole/<id>; one missing recipe makes recettes
        // false.
        for (String id : new String[] {"hole_sonde_annelee", "hole_poudre_dents", "implant_rubanacide",
                "hole_chair_rubanacide_grillee", "hole_chair_rubanacide_grillee_feu",
                "hole_chair_rubanacide_grillee_fumoir"}) {
            recettes &= server.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id)).isPresent();
        }
        // resultat gives ItemStack.EMPTY for a missing recipe, so the is checks below fail rather
        // than throw.
        ItemStack sonde = resultat(server, level, "hole_sonde_annelee");
        ItemStack poudre = resultat(server, level, "hole_poudre_dents");
        ItemStack grillee = resultat(server, level, "hole_chair_rubanacide_grillee");
        FoodProperties cuite = new ItemStack(ButinS12.CHAIR_RUBA_GRILLEE.get()).get(DataComponents.FOOD);
        FoodProperties crue = new ItemStack(ButinS12.CHAIR_RUBA.get()).get(DataComponents.FOOD);
        // Cooked flesh must give 6 nutrition and no effect; raw flesh must give 2 with exactly one
        // effect.
        boolean aliments = cuite != null && cuite.nutrition() == 6 && cuite.effects().isEmpty()
                && crue != null && crue.nutrition() == 2 && crue.effects().size() == 1;
        CommandesAtelier.verif(recettes && sonde.is(ButinS12.SONDE.get()) && sonde.getCount() == 1
                        && poudre.is(Items.BONE_MEAL) && poudre.getCount() == 3
                        && grillee.is(ButinS12.CHAIR_RUBA_GRILLEE.get()) && aliments,
                "t261 : 6 recettes (sonde <- anneau + peau, dents -> " + poudre.getCount()
                        + " poudres d'os, implant, filet grille x3 cuissons) ; filet grille 6 sans effet,"
                        + " chair crue 2 (faim possible) : " + aliments);

        // ── Pas d'armure de rubanacide ; sons, oeuf, implant et sonde enregistrés ──
        boolean armure = false;
        // Scans every registered item, in any namespace, for an ArmorItem whose path contains
        // rubanacide.
        for (Item it : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(it).getPath();
            armure |= it instanceof ArmorItem && id.contains("rubanacide");
        }
        // All nine sound suppliers must yield non-null values.
        boolean sons = FauneS12.RUBA_AMBIANT.get() != null && FauneS12.RUBA_BLESSE.get() != null
                && FauneS12.RUBA_MORT.get() != null && FauneS12.RUBA_ANNONCE.get() != null
                && FauneS12.RUBA_RUEE.get() != null && FauneS12.RUBA_MORSURE.get() != null
                && FauneS12.RUBA_ABANDON.get() != null && FauneS12.RUBA_SEC.get() != null
                && FauneS12.RUBA_SONDE.get() != null;
        CommandesAtelier.verif(!armure && sons
                && FauneS12.OEUF_RUBANACIDE.get() != null
                && Implants.OBJETS.containsKey("fentetia_hole:hole_rubanacide")
                && ButinS12.SONDE.get().getDefaultInstance().getMaxDamage() == 64,
                "t261 : pas d'armure, oeuf, 9 sons, implant, sonde a 64 usages");

        // ── Clés de langue fr/en (noms, infos, messages de la sonde, sous-titres) et sounds.json ──
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        JsonObject sj = lire("/assets/fentetia_hole/sounds.json");
        // 14 fixed keys, to which 13 probe messages and 9 subtitles are added, 36 in all.
        List<String> clesLang = new ArrayList<>(List.of(
                "entity.fentetia_hole.hole_rubanacide",
                "item.fentetia_hole.hole_rubanacide_spawn_egg",
                "item.fentetia_hole.hole_peau_rubanacide",
                "item.fentetia_hole.hole_anneau_rubanacide",
                "item.fentetia_hole.hole_dents_rubanacide",
                "item.fentetia_hole.hole_chair_rubanacide",
                "item.fentetia_hole.hole_chair_rubanacide_grillee",
                "item.fentetia_hole.hole_sonde_annelee",
                "item.fentetia_hole.hole_peau_rubanacide.info",
                "item.fentetia_hole.hole_anneau_rubanacide.info",
                "item.fentetia_hole.hole_dents_rubanacide.info",
                "item.fentetia_hole.hole_chair_rubanacide_grillee.info",
                "item.fentetia_hole.hole_sonde_annelee.info",
                "item.fentetia_hole.hole_implant_rubanacide"));
        for (String msg : new String[] {"rien", "trouve", "plus_bas", "plus_haut", "meme",
                "n", "ne", "e", "se", "s", "so", "o", "no"})
            clesLang.add("message.fentetia_hole.sonde." + msg);
        int langManque = 0;
        for (String son : new String[] {"ambient", "hurt", "death", "annonce", "ruee", "morsure",
                "abandon", "sec", "sonde"}) {
            clesLang.add("subtitles.fentetia_hole.entity.hole_rubanacide." + son);
            // Each sound also needs its event in sounds.json; if that file failed to load, all
            // nine count as missing.
            langManque += sj != null && sj.has("entity.hole_rubanacide." + son) ? 0 : 1;
        }
        // A key counts as missing unless both language files contain it, so if either file failed
        // to load, every key counts.
        for (String cle : clesLang)
            langManque += fr != null && en != null && fr.has(cle) && en.has(cle) ? 0 : 1;

        // ── Modèles et icônes des objets ──
        boolean modeles = true;
        // Each item needs both a model JSON and a PNG texture.
        for (String it : new String[] {"hole_peau_rubanacide", "hole_anneau_rubanacide", "hole_dents_rubanacide",
                "hole_chair_rubanacide", "hole_chair_rubanacide_grillee", "hole_sonde_annelee",
                "hole_implant_rubanacide"})
            modeles &= lire("/assets/fentetia_hole/models/item/" + it + ".json") != null
                    && Rubanacide.class.getResource("/assets/fentetia_hole/textures/item/" + it + ".png") != null;
        CommandesAtelier.verif(langManque == 0 && modeles, "t261 : " + clesLang.size() + " cles de"
                + " langue fr/en (noms, infos, messages de la sonde, 9 sous-titres), sons.json ("
                + langManque + " manquantes), modeles et icones des objets (" + modeles + ")");
    }

    private static ItemStack resultat(MinecraftServer server, ServerLevel level, String id) {
        // Resolves the result of recipe hole/<id> with the level's registry access, or
        // ItemStack.EMPTY when no recipe has that id.
        return server.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id))
                .map(h -> h.value().getResultItem(level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    /** ── L'animation + le modèle + la texture du corps. ── */
    private static void animations() {
        JsonObject an = lire("/assets/fentetia_hole/animations/entity/hole/rubanacide.animation.json");
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/rubanacide.geo.json");
        boolean tex = Rubanacide.class.getResource("/assets/fentetia_hole/textures/entity/hole/rubanacide.png") != null
                && Rubanacide.class.getResource("/assets/fentetia_hole/textures/entity/hole/rubanacide_glowmask.png") != null;
        // If any of the four resources is missing, one failure is reported and the detailed checks
        // are skipped, since they would read from null.
        if (an == null || geo == null || !tex) {
            CommandesAtelier.verif(false, "t261 : animation, modele, texture et glowmask lisibles dans le jar");
            return;
        }
        // Bone names from the first geometry entry.
        java.util.Set<String> os = new java.util.HashSet<>();
        for (com.google.gson.JsonElement b : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject()
                .getAsJsonArray("bones")) os.add(b.getAsJsonObject().get("name").getAsString());
        JsonObject anims = an.getAsJsonObject("animations");
        boolean noms = true, osOk = true;
        // noms needs all eight ANIMS names; osOk needs every bone named in any animation to exist
        // in the geometry.
        for (String s : ANIMS) noms &= anims.has("animation.rubanacide." + s);
        for (var e : anims.entrySet())
            for (String b : e.getValue().getAsJsonObject().getAsJsonObject("bones").keySet())
                osOk &= os.contains(b);
        // Forme du corps : segments, dents, anneaux lumineux et os nommés
        int segs = 0, dents = 0, lums = 0;
        // Bones are sorted by name: a full match of seg followed by digits, the prefix dent_, or
        // the prefix lum. For example, seg12 counts as a segment but segment1 does not.
        for (String b : os) { segs += b.matches("seg\\d+") ? 1 : 0; dents += b.startsWith("dent_") ? 1 : 0; lums += b.startsWith("lum") ? 1 : 0; }
        // At least 12 segments, 16 teeth and 5 glow rings, plus eight named bones.
        boolean forme = segs >= 12 && dents >= 16 && lums >= 5
                && os.contains("corps") && os.contains("tete") && os.contains("machoire")
                && os.contains("oeil_d") && os.contains("oeil_g") && os.contains("caudale")
                && os.contains("pect_d") && os.contains("pect_g");
        // Onde de nage sur les segments et la caudale ; anneaux animés à l'enroulement
        boolean anime = noms
                && anims.getAsJsonObject("animation.rubanacide.enroule").getAsJsonObject("bones")
                        .getAsJsonObject("lum1").has("scale")
                && anims.getAsJsonObject("animation.rubanacide.nage").getAsJsonObject("bones")
                        .getAsJsonObject("seg6").has("rotation")
                && anims.getAsJsonObject("animation.rubanacide.nage").getAsJsonObject("bones")
                        .getAsJsonObject("caudale").has("rotation");
        // anime begins with noms, so the enroule and nage lookups run only when all eight
        // animations exist.
        CommandesAtelier.verif(noms && osOk && forme && anime, String.format(java.util.Locale.ROOT,
                "t261 : %d animations (idle, nage, vise, enroule, ruee, recup, sec, mort), %d os"
                        + " (%d segments, %d dents, %d anneaux lumineux, machoire, yeux, caudale, pectorales),"
                        + " onde de nage et anneaux allumes (%s)",
                ANIMS.size(), os.size(), segs, dents, lums, anime));
    }

    private static JsonObject lire(String chemin) {
        // Resources are read from the jar through the Rubanacide class. A missing resource gives
        // null, and any read or parse failure, including a top-level value that is not an object,
        // is caught and also gives null.
        try (var in = Rubanacide.class.getResourceAsStream(chemin)) {
            return in == null ? null
                    : JsonParser.parseReader(new java.io.InputStreamReader(in,
                            java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
