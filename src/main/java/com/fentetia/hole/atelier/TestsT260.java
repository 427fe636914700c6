/*
 * Runs the in-game check sequence t260 for the cuivargot on the strata-12 level, passing each
 * outcome to CommandesAtelier.verif as a condition plus a message. lancer drives it in a fixed
 * order. It first checks the entity type and biome tables. It then places groups with
 * CuivargotsS12.placer on real basins of the world seed, checking spacing, the cap and a 1200-tick
 * wander. Next it builds a stone arena with an acid pool and ticks one animal by hand through each
 * behaviour, then runs static checks on loot, recipes, registries, language keys and model JSON.
 * Every entity added goes into one shared spawned list, and each world-changing phase sits in a
 * try whose finally discards those entities and, for the arena, writes the saved block states
 * back. Suivi accumulates per-tick observations, and the static counters on Cuivargot are read as
 * before/after differences around each phase.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.Cuivargot;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Holds only static members; lancer is the entry point and every other member is reached from it.
 */
final class TestsT260 {

    /**
     * Private so the holder is never instantiated.
     */
    private TestsT260() { }

    /**
     * Suffixes joined to "animation.cuivargot." in animations(); every one must exist in the
     * animation JSON, and the list size is printed as the animation count.
     */
    private static final List<String> ANIMS =
            List.of("idle", "marche", "fuite", "broute", "repli", "cache", "sortie",
                    "mort", "depots_prets", "depots_absents");

    /** releve, tic par tic, ce que fait un cuivargot (et ou il entre pour la premiere fois dans un bloc). */
    private static final class Suivi {
        /**
         * Incremented once per voir call, so it equals the number of observed ticks.
         */
        int tics;
        /**
         * Counts ticks on which the shrunk bounding box overlaps a block; because the test is a
         * post-increment, only the tick that moves it from 0 to 1 writes premier.
         */
        int dansBloc;
        /**
         * Ticks on which the mob is inside the Acide fluid type.
         */
        int acide;
        /**
         * Stays 0 while foyer() is null, because the distance is only taken when there is a foyer.
         */
        double loin;        // le plus loin du foyer
        /**
         * Summed from consecutive positions, so the first voir adds nothing; positions x=0, 0.5
         * and 1.2 give 0.5 + 0.7 = 1.2.
         */
        double chemin;      // combien il a bouge
        /**
         * Maximum of the entity's fallDistance seen on any tick, so it keeps the worst single fall
         * rather than a total.
         */
        double chute;       // la plus forte chute (blocs)
        /**
         * Starts at 999 so the first reading always replaces it; a Suivi that never observed a
         * tick prints 999.
         */
        float pvMin = 999f;
        /**
         * Null until the first voir, which is why chemin skips that tick.
         */
        net.minecraft.world.phys.Vec3 avant;
        /**
         * Empty until the first tick inside a block, then appended as the last part of toString.
         */
        String premier = "";

        /**
         * Called after each mob.tick() to fold the new position, health and state into the running
         * totals; callers pair one Suivi with one mob.
         */
        void voir(ServerLevel level, Cuivargot mob) {
            tics++;
            AABB box = mob.getBoundingBox();
            // Deflating by 0.05 keeps a box that merely touches the floor or a wall from counting
            // as inside a block; only a real overlap makes noCollision false.
            if (!level.noCollision(mob, box.deflate(0.05)) && dansBloc++ == 0) {
                premier = String.format(Locale.ROOT, " [1er bloc : %.2f %.2f %.2f etat %d]",
                        mob.getX(), mob.getY(), mob.getZ(), mob.etat());
            }
            // Compares against the registered acid fluid type, so water or lava ticks are not
            // counted here.
            if (mob.isInFluidType(Acide.TYPE.value())) acide++;
            chute = Math.max(chute, mob.fallDistance);
            pvMin = Math.min(pvMin, mob.getHealth());
            BlockPos foyer = mob.foyer();
            // Measured to the bottom-centre of the foyer block, so a mob standing exactly on its
            // foyer reads 0.
            if (foyer != null) loin = Math.max(loin, mob.position().distanceTo(Vec3.atBottomCenterOf(foyer)));
            // Updated before avant is replaced, so each step adds the distance from the previous
            // tick's position.
            if (avant != null) chemin += avant.distanceTo(mob.position());
            avant = mob.position();
        }

        @Override
        public String toString() {
            // Used directly and also through List.toString when a list of Suivi is printed with
            // %s, which gives one summary per animal.
            return String.format(Locale.ROOT,
                    "%d tics : dans un bloc %d, dans l'acide %d, chute max %.2f, PV mini %.1f, "
                            + "ecart max %.1f, parcouru %.1f%s",
                    tics, dansBloc, acide, chute, pvMin, loin, chemin, premier);
        }
    }

    /**
     * Entry point: the phase order matters because the real-basin phase removes stray cuivargots
     * before the arena is built, and the resource and animation checks run last, after no entity
     * or block change remains.
     */
    static void lancer(net.minecraft.server.MinecraftServer server) {
        // The strata-12 level and the current terrain are both required; if either is missing, a
        // single failed check is reported and nothing is spawned or changed.
        ServerLevel level = com.fentetia.hole.strate.Strates.strate12(server);
        TerrainStrate12 terrain = TerrainStrate12.actuel();
        if (level == null || terrain == null) {
            CommandesAtelier.verif(false, "t260 : niveau S12 disponible");
            return;
        }
        // The registered type is reused for the category, size, biome, natural spawn rule and
        // loot-table checks.
        EntityType<Cuivargot> type = FauneS12.CUIVARGOT.get();
        // le type : creature paisible, pas plus d'un bloc
        CommandesAtelier.verif(type.getCategory() == MobCategory.CREATURE
                        && type.getWidth() <= 1f && type.getHeight() <= 1f,
                "t260 : cuivargot creature paisible, " + type.getWidth() + "x" + type.getHeight());
        // jamais dans un tirage de biome (seul CuivargotsS12 le pose)
        boolean table = false;
        for (Holder<Biome> hb : level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            for (MobCategory cat : MobCategory.values()) {
                // unwrap exposes the weighted spawner list so each entry's type can be compared by
                // identity with the registered type.
                for (MobSpawnSettings.SpawnerData d : hb.value().getMobSettings().getMobs(cat).unwrap()) {
                    if (d.type == type) table = true;
                }
            }
        }
        // Passes only when no biome lists the cuivargot at all.
        CommandesAtelier.verif(!table, "t260 : aucun tirage de biome (seulement CuivargotsS12, sur les berges des bassins)");

        // The cuves layout of the current terrain supplies the origin ox/oz and the basin list
        // used for targets and the arena position.
        Cuves cuves = terrain.cuves;
        // Seeded from the world seed XOR a fixed constant, so a given world replays the same
        // sequence of targets and placement draws on every run.
        net.minecraft.util.RandomSource rnd = net.minecraft.util.RandomSource.create(
                server.getWorldData().worldGenOptions().seed() ^ 0x260L);
        // Every entity this method or its helpers add is appended here so that the finally blocks
        // can discard them even when a phase ends early or throws.
        List<Entity> spawned = new java.util.ArrayList<>();

        // ---- les bassins reels de la graine ------------------------------------
        try {
            // All real-basin checks run inside this try so the cleanup below always follows them.
            reelle(level, cuves, type, rnd, spawned);
        } finally {
            // Discards what was tracked; entities already discarded and removed from the list by
            // reelle are not touched again.
            for (Entity mob : spawned) mob.discard();
            // et tout cuivargot reste autour de l'origine des cuves
            for (Cuivargot mob : level.getEntitiesOfClass(Cuivargot.class,
                    new AABB(BlockPos.containing(cuves.ox, 0, cuves.oz)).inflate(1200, 400, 1200))) {
                // Also discards every cuivargot in a box inflated 1200 horizontally and 400
                // vertically around the cuves origin, including any that are not held in spawned.
                mob.discard();
            }
        }

        // ---- une arene de pierre avec une mare d'acide, restauree apres ----------
        int cx = (int) Math.floor(cuves.ox) - 70, cz = (int) Math.floor(cuves.oz) - 60, cy = 150;
        // Loads the chunks within 40 blocks of the arena centre before its blocks are read and
        // overwritten.
        charger(level, cx, cz, 40);

        // Records each arena position's original state just before writing it; positions are all
        // distinct, so every stored value is the pre-test block.
        Map<BlockPos, BlockState> avant = new java.util.HashMap<>();
        // The arena spans 35×35 columns (offsets −17..17) and 11 layers (dy −2..8) around (cx, cy,
        // cz).
        for (int dx = -17; dx <= 17; dx++) {
            for (int dz = -17; dz <= 17; dz++) {
                for (int dy = -2; dy <= 8; dy++) {
                    BlockPos p = new BlockPos(cx + dx, cy + dy, cz + dz);
                    avant.put(p, level.getBlockState(p));
                    // m is the Chebyshev distance from the centre; m ≥ 16 makes a two-block stone
                    // wall ring, dy ≤ −1 a two-layer floor and dy 8 the ceiling, with air inside.
                    int m = Math.max(Math.abs(dx), Math.abs(dz));
                    BlockState b = Blocks.AIR.defaultBlockState();
                    if (m >= 16 || dy <= -1 || dy == 8) b = Blocks.STONE.defaultBlockState();
                    // Replaces the floor's top layer with acid for dx −11..−6 and dz −4..4, a 6×9
                    // pool sunk into the floor.
                    if (dy == -1 && dx >= -11 && dx <= -6 && Math.abs(dz) <= 4) {
                        b = Acide.BLOC.get().defaultBlockState();
                    }
                    // Flag 18 is Minecraft's UPDATE_CLIENTS (2) plus UPDATE_KNOWN_SHAPE (16):
                    // clients see the change, but neighbours do not get shape updates, so building
                    // the arena does not trigger updates in the blocks around it.
                    level.setBlock(p, b, 18);
                }
            }
        }
        // The arena checks run inside this try so that entities, drops and blocks are always
        // cleaned up afterwards.
        try {
            arene(level, cx, cy, cz, spawned);
        } finally {
            // Entities are removed before the blocks are restored, so none is left standing inside
            // restored terrain.
            for (Entity mob : spawned) mob.discard();
            for (Cuivargot mob : level.getEntitiesOfClass(Cuivargot.class,
                    new AABB(new BlockPos(cx, cy, cz)).inflate(40))) mob.discard();
            // Zombies and dropped items within 30 blocks come from the arena phase (aggressors,
            // loot) and are removed as well.
            for (Zombie z : level.getEntitiesOfClass(Zombie.class,
                    new AABB(new BlockPos(cx, cy, cz)).inflate(30))) z.discard();
            for (net.minecraft.world.entity.item.ItemEntity it : level.getEntitiesOfClass(
                    net.minecraft.world.entity.item.ItemEntity.class,
                    new AABB(new BlockPos(cx, cy, cz)).inflate(30))) it.discard();
            // Writes back every saved state with the same flag 18 used to build the arena.
            for (Map.Entry<BlockPos, BlockState> e : avant.entrySet()) level.setBlock(e.getKey(), e.getValue(), 18);
        }

        // ---- ressources, animations ---------------------------------------------
        ressources(server, level, type);
        // Reads only jar resources, so it does not depend on the world state left by the earlier
        // phases.
        animations();
    }

    /**
     * Forces every chunk whose coordinates cover x±rayon, z±rayon to load; >>4 floors negative
     * values too, so x=10 and rayon=36 give chunks −2 through 2 on that axis.
     */
    private static void charger(ServerLevel level, int x, int z, int rayon) {
        for (int a = (x - rayon) >> 4; a <= (x + rayon) >> 4; a++) {
            for (int b = (z - rayon) >> 4; b <= (z + rayon) >> 4; b++) level.getChunk(a, b);
        }
    }

    // ----- les bassins reels de la graine -----------------------------------------

    private static void reelle(ServerLevel level, Cuves cuves, EntityType<Cuivargot> type,
                               net.minecraft.util.RandomSource rnd, List<Entity> spawned) {
        // des groupes poses par CuivargotsS12 sur de vrais bassins de la graine (au plus 3, 240 essais)
        List<List<Cuivargot>> groupes = new java.util.ArrayList<>();
        // Kept index-aligned with groupes: bassins.get(i) is the surface where group i was placed.
        List<BlockPos> bassins = new java.util.ArrayList<>();
        // les grandes cuves de genre 0 (rayon utile > 9)
        List<Cuves.Cuve> geantes = new java.util.ArrayList<>();
        // Keeps cuves of genre 0 whose r() minus w() exceeds 9; these are the targets for
        // odd-numbered tries.
        for (Cuves.Cuve x : cuves.cuves) {
            if (x.genre() == 0 && (x.r() - x.w()) > 9) geantes.add(x);
        }
        // essais counts every try, including skipped ones; surfaces counts only tries where a
        // basin surface was found. Both are printed on failure.
        int essais = 0, surfaces = 0;
        // Stops after 240 tries or once 3 groups exist, whichever comes first.
        while (essais < 240 && groupes.size() < 3) {
            essais++;
            // un essai sur deux vise une grande cuve, l'autre un point a 40..300 blocs de l'origine
            int tx, tz, topY, seuil;
            // Odd tries aim inside a random large cuve when any exist; even tries, or all tries
            // when none exist, aim at a random point around the cuves origin.
            if (!geantes.isEmpty() && essais % 2 == 1) {
                Cuves.Cuve lac = geantes.get(rnd.nextInt(geantes.size()));
                double a = rnd.nextDouble() * Math.PI * 2;
                // The offset is uniform in [0, max(1, r() − w() − 1)), so even a cuve where r() −
                // w() is 10 gets targets up to 9 blocks from its x/z.
                double d = rnd.nextDouble() * Math.max(1, lac.r() - lac.w() - 1);
                tx = (int) Math.floor(lac.x() + Math.cos(a) * d);
                tz = (int) Math.floor(lac.z() + Math.sin(a) * d);
                // For a cuve target, the surface search runs from y() + 3 down to the cuve's
                // fond().
                topY = lac.y() + 3;
                seuil = lac.fond();
            } else {
                double a = rnd.nextDouble() * Math.PI * 2;
                // Distance uniform between 40 and 300 blocks, at a uniform angle.
                double d = 40 + rnd.nextDouble() * 260;
                tx = (int) (cuves.ox + Math.cos(a) * d);
                tz = (int) (cuves.oz + Math.sin(a) * d);
                Cuves.Col vise = cuves.col(tx, tz);
                // Skips the target when col's r exceeds its rb minus 14; the skipped try still
                // counts toward the 240.
                if (vise.r > vise.rb - 14) continue;
                // Outside a cuve, the surface search uses the fixed range 16 down to −63.
                topY = 16; seuil = -63;
            }
            // Loads 36 blocks around the target so the surface search and placement read generated
            // terrain.
            charger(level, tx, tz, 36);
            BlockPos surface = com.fentetia.hole.faune.s12.BassinsS12.surface(level, tx, tz, topY, seuil);
            // No basin surface at this column: the try is spent and the loop moves on.
            if (surface == null) continue;
            surfaces++;
            // placer may return an empty list when it refuses the spot, and that try is also
            // spent.
            List<Cuivargot> groupe = com.fentetia.hole.faune.s12.CuivargotsS12.placer(level, surface, rnd);
            if (groupe.isEmpty()) continue;
            groupes.add(groupe);
            bassins.add(surface);
            spawned.addAll(groupe);
        }
        // Without any group, the remaining checks cannot run, so a failed check is reported with
        // the try and surface counts.
        if (groupes.isEmpty()) {
            CommandesAtelier.verif(false, "t260 : un cuivargot installe sur la berge d'un vrai bassin de la graine "
                    + "(" + essais + " essais, " + surfaces + " surfaces de bassin)");
            return;
        }
        // chaque groupe : berge seche libre, regle naturelle, 1 a 2 animaux, groupes a plus de 48 blocs
        boolean place = true, regle = true, tailles = true, espaces = true;
        // Largest block distance from any placed mob to its group's basin surface; it is logged
        // and printed, not tested.
        double dMax = 0.0;
        int total = 0;
        StringBuilder desc = new StringBuilder();
        // Each group is checked for size, spacing from every earlier group, and the placement
        // state of each mob.
        for (int i = 0; i < groupes.size(); i++) {
            List<Cuivargot> groupe = groupes.get(i);
            BlockPos bassin = bassins.get(i);
            total += groupe.size();
            // Group sizes must be 1 or 2.
            tailles &= groupe.size() >= 1 && groupe.size() <= 2;
            desc.append(' ').append(bassin.toShortString()).append(" x").append(groupe.size());
            // Spacing is measured from this basin's surface block, inflated by 48, against the
            // bounding boxes of the mobs of each earlier group; any overlap clears espaces.
            for (int j = 0; j < i; j++) {
                for (Cuivargot autre : groupes.get(j)) {
                    espaces &= !new AABB(bassin).inflate(48).intersects(autre.getBoundingBox());
                }
            }
            for (Cuivargot mob : groupe) {
                // distSqr is the squared distance between block positions, so the square root is
                // taken before comparing.
                dMax = Math.max(dMax, Math.sqrt(mob.blockPosition().distSqr(bassin)));
                // A correctly placed mob has a foyer equal to its own block, is in state 0, stands
                // where Cuivargot.berge is true, and its box touches neither solid blocks nor
                // liquid.
                place &= mob.foyer() != null && mob.foyer().equals(mob.blockPosition())
                        && mob.etat() == 0
                        && Cuivargot.berge(level, mob.blockPosition())
                        && level.noCollision(mob, mob.getBoundingBox())
                        && !level.containsAnyLiquid(mob.getBoundingBox());
                // la regle de pose naturelle
                regle &= SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL,
                        mob.blockPosition(), rnd);
            }
        }
        // un groupe voisin, a 5 blocs du premier bassin, est refuse
        BlockPos first = bassins.get(0);
        // Asks placer for another group 5 blocks diagonally from the first basin; the check
        // expects an empty list because a group already sits there.
        boolean plein = com.fentetia.hole.faune.s12.CuivargotsS12.placer(level, first.offset(5, 0, 5), rnd).isEmpty();
        // ni sur l'acide, ni en l'air
        boolean refuseAcide = !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, first.above(), rnd)
                && !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, first.above(14), rnd);
        // The log line records where the groups landed, whatever the verdict.
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[atelier] t260 groupes reels : %d groupes (%d cuivargots) en %d essais / %d surfaces :%s ; a %.1f blocs au plus de la surface du bassin",
                groupes.size(), total, essais, surfaces, desc, dMax));
        // One combined verdict for placement, natural spawn rule, sizes, spacing, the refused
        // neighbour and the refused acid/air positions.
        CommandesAtelier.verif(place && regle && tailles && espaces && plein && refuseAcide,
                String.format(Locale.ROOT,
                        "t260 : %d groupes reels sur les berges de vrais bassins (%s ; %d cuivargots, "
                                + "a %.1f blocs au plus de l'acide), berge seche libre (%s), regle naturelle (%s), "
                                + "tailles %d..%d (%s), groupes a plus de %d blocs (%s, voisin refuse %s), refuse sur l'acide et en l'air (%s)",
                        groupes.size(), desc.toString().trim(), total, dMax,
                        place, regle, 1, 2, tailles, 48, espaces, plein, refuseAcide));

        // on retire les groupes avant de tester le plafond
        for (List<Cuivargot> groupe : groupes) {
            // Removed from spawned as well as discarded, so the later cap counts start from an
            // area clear of these groups.
            for (Cuivargot mob : groupe) { mob.discard(); spawned.remove(mob); }
        }
        // 4 leurres immobiles, a 66 blocs et plus au-dessus (ou au-dessous) du bassin, dans le rayon de 96
        int sens = first.getY() + 80 < level.getMaxBuildHeight() ? 1 : -1;
        java.util.List<Cuivargot> leurres = new java.util.ArrayList<>();
        // Four decoys at heights 66, 68, 70 and 72 from the basin, shifted 0–3 blocks in x; the
        // direction flips downward when 80 blocks up would reach the build limit.
        for (int i = 0; i < 4; i++) {
            Cuivargot x = type.create(level);
            // Without AI and gravity, the decoys stay exactly where they are put, so the count
            // inside the 96-block box is stable.
            x.setNoAi(true);
            x.setNoGravity(true);
            // The largest offset, 72, is under 96, so all four fall inside the cap box around
            // first.
            x.moveTo(first.getX() + 0.5 + i, first.getY() + (66 + 2 * i) * sens, first.getZ() + 0.5);
            level.addFreshEntity(x);
            leurres.add(x);
            spawned.add(x);
        }
        // 4 presents : refuse
        int deja = level.getEntitiesOfClass(Cuivargot.class, new AABB(first).inflate(96)).size();
        // With at least four cuivargots in range, placer is expected to refuse and return nothing.
        java.util.List<Cuivargot> trop = com.fentetia.hole.faune.s12.CuivargotsS12
                .placer(level, first, rnd);
        // An empty list means the cap held.
        boolean plafond = trop.isEmpty();
        // Anything placed despite the cap is discarded before the next count.
        trop.forEach(Entity::discard);
        // 3 presents : un seul de plus
        while (level.getEntitiesOfClass(Cuivargot.class, new AABB(first).inflate(96)).size() > 3
                && !leurres.isEmpty()) leurres.remove(leurres.size() - 1).discard();
        // Decoys are removed from the end until at most three cuivargots are in range; this count
        // must then be exactly 3.
        int avant = level.getEntitiesOfClass(Cuivargot.class, new AABB(first).inflate(96)).size();
        java.util.List<Cuivargot> un = com.fentetia.hole.faune.s12.CuivargotsS12
                .placer(level, first, rnd);
        // With three present, placer must add exactly one more, not a full group of two.
        boolean unDePlus = un.size() == 1;
        spawned.addAll(un);
        // Leftover decoys are discarded; they stay in spawned, and discarding them again in the
        // finally does no harm.
        leurres.forEach(Entity::discard);
        // Passes when at least four were counted, the fourth placement was refused, exactly three
        // remained, and exactly one more was added.
        CommandesAtelier.verif(deja >= 4 && plafond && avant == 3 && unDePlus,
                String.format(Locale.ROOT,
                        "t260 : plafond %d a %d blocs : %d presents -> refuse (%s) ; %d presents -> un seul de plus (%s, %d installe)",
                        4, 96, deja, plafond, avant, unDePlus, un.size()));
        // Clears the one-extra animal so the wander phase starts from a fresh placement.
        for (Cuivargot mob : un) { mob.discard(); spawned.remove(mob); }
        // le groupe de l'errance (jusqu'a 4 tirages)
        List<Cuivargot> groupe = new java.util.ArrayList<>();
        // Up to four placer calls at the first basin, stopping at the first non-empty group.
        for (int i = 0; i < 4 && groupe.isEmpty(); i++) {
            groupe = com.fentetia.hole.faune.s12.CuivargotsS12.placer(level, first, rnd);
        }
        spawned.addAll(groupe);
        // Without a group to watch, the wander check is reported failed and the method ends.
        if (groupe.isEmpty()) {
            CommandesAtelier.verif(false, "t260 : re-installation sur la berge du bassin " + first.toShortString()
                    + " pour l'errance reelle");
            return;
        }
        // Snapshots the 33×15×33 blocks around the basin so any block change made while the group
        // wanders can be counted.
        Map<BlockPos, BlockState> decor = new java.util.HashMap<>();
        // betweenClosed reuses one mutable position, so immutable() is needed for each map key.
        for (BlockPos p : BlockPos.betweenClosed(first.offset(-16, -6, -16), first.offset(16, 8, 16))) {
            decor.put(p.immutable(), level.getBlockState(p));
        }
        // One Suivi per animal, with index i pairing a mob with its tracker.
        List<Suivi> suivis = new java.util.ArrayList<>();
        for (Cuivargot ignored : groupe) suivis.add(new Suivi());
        int b0 = Cuivargot.broutes, choix0 = Cuivargot.choix, sansChoix0 = Cuivargot.sansChoix,
                surPlace0 = Cuivargot.surPlace;
        // 1200 rounds in which each mob's tick() is called directly and then observed, so every
        // mob is sampled once per round.
        for (int tic = 0; tic < 1200; tic++) {
            for (int i = 0; i < groupe.size(); i++) {
                groupe.get(i).tick();
                suivis.get(i).voir(level, groupe.get(i));
            }
        }
        // jamais dans un bloc, pres du foyer, sans chute ni blessure, et le decor intact
        boolean propre = true, laisse = true, bouge = false, vivants = true,
                chute = true, intacts = true;
        // Thresholds per animal: never inside a block, at most 17 blocks from its foyer, fall peak
        // at most 1.3, health never below 16; bouge only needs one animal to have moved more than
        // 1 block.
        for (int i = 0; i < groupe.size(); i++) {
            propre &= suivis.get(i).dansBloc == 0;
            laisse &= suivis.get(i).loin <= 17;
            bouge |= suivis.get(i).chemin > 1;
            chute &= suivis.get(i).chute <= 1.3;
            vivants &= groupe.get(i).isAlive();
            intacts &= suivis.get(i).pvMin >= 16f;
        }
        // Compares states by reference; Minecraft block states are shared canonical instances, so
        // any different block or property value counts as a change.
        int change = 0;
        for (Map.Entry<BlockPos, BlockState> e : decor.entrySet()) {
            if (level.getBlockState(e.getKey()) != e.getValue()) change++;
        }
        // Counter differences isolate the grazing done during these 1200 ticks from earlier
        // activity.
        int broutes = Cuivargot.broutes - b0;
        int surPlace = Cuivargot.surPlace - surPlace0;
        // Standing still is accepted only if some grazing happened in place (surPlace > 0); at
        // least one grazing is always required.
        CommandesAtelier.verif(propre && laisse && (bouge || surPlace > 0) && vivants && chute
                        && intacts && broutes > 0 && change == 0,
                String.format(Locale.ROOT,
                        "t260 : errance reelle sur la berge du bassin %s (%d cuivargots, 1200 tics) : %s ; "
                                + "places choisies %d (sans place %d), broutages %d (dont sur place, place injoignable : %d) ; "
                                + "decor intact (%d blocs changes / %d)",
                        first.toShortString(), groupe.size(), suivis, Cuivargot.choix - choix0,
                        Cuivargot.sansChoix - sansChoix0, broutes, surPlace, change, decor.size()));
    }

    // ----- l'arene de controle -----------------------------------------------------

    private static Cuivargot bete(ServerLevel level, double x, double y, double z, List<Entity> spawned) {
        // Builds one cuivargot at an exact position with its foyer on that block, runs the
        // summoned-spawn finalisation, adds it to the level and tracks it in spawned.
        Cuivargot mob = FauneS12.CUIVARGOT.get().create(level);
        mob.moveTo(x, y, z, 0f, 0f);
        // The foyer is set before finalizeSpawn so that whatever the spawn finalisation does sees
        // this foyer.
        mob.foyer(BlockPos.containing(x, y, z));
        mob.finalizeSpawn(level, level.getCurrentDifficultyAt(mob.blockPosition()),
                MobSpawnType.MOB_SUMMONED, null);
        level.addFreshEntity(mob);
        spawned.add(mob);
        return mob;
    }

    private static Zombie zombie(ServerLevel level, double x, double y, double z, List<Entity> spawned) {
        // A zombie without AI neither moves nor attacks on its own; it serves only as a damage
        // source and a position to fear.
        Zombie z_ = EntityType.ZOMBIE.create(level);
        z_.setNoAi(true);
        z_.moveTo(x, y, z, 0f, 0f);
        level.addFreshEntity(z_);
        spawned.add(z_);
        return z_;
    }

    /** fait vivre l'animal jusqu'a la condition ; rend le nombre de tics, -1 si elle ne vient pas. */
    private static int jusqua(ServerLevel level, Cuivargot mob, java.util.function.Predicate<Cuivargot> quoi,
                              int max, Suivi suivi, Runnable chaque) {
        // The predicate is tested before each tick, so a condition already true returns 0; chaque
        // runs before the tick so pinned positions hold during it. For example, with max 5 and
        // state 2 reached by the second tick, the test at i = 2 succeeds and 2 is returned.
        for (int i = 0; i < max; i++) {
            if (quoi.test(mob)) return i;
            if (chaque != null) chaque.run();
            mob.tick();
            suivi.voir(level, mob);
        }
        // After the last tick, one more test distinguishes reaching the condition exactly at max
        // from never reaching it (−1).
        return quoi.test(mob) ? max : -1;
    }

    /**
     * Teleports the entity, keeps its yaw, zeroes its pitch and clears its velocity, so the next
     * tick starts from rest at that point.
     */
    private static void figer(Entity e, double x, double y, double z) {
        e.moveTo(x, y, z, e.getYRot(), 0f);
        e.setDeltaMovement(Vec3.ZERO);
    }

    /** leve le temps d'invulnerabilite, frappe et renvoie les PV perdus. */
    private static float coup(Cuivargot mob, net.minecraft.world.damagesource.DamageSource source,
                              float degats) {
        // Clearing the post-hit invulnerability window lets back-to-back hits each land in full
        // instead of being reduced or ignored.
        mob.invulnerableTime = 0;
        float avant = mob.getHealth();
        mob.hurt(source, degats);
        // Health loss, not the nominal damage: 0 when the hit is refused, and less than degats
        // when health runs out.
        return avant - mob.getHealth();
    }

    /**
     * Runs every single-animal check on one mob in sequence; each phase relies on the state the
     * previous one left, so reordering phases changes what is being measured.
     */
    private static void arene(ServerLevel level, int cx, int cy, int cz, List<Entity> spawned) {
        // X = cx − 3.5 puts the mob on block cx − 4, two blocks east of the pool's edge at dx −6;
        // Y = cy is the floor top; Z is the centre of row dz 0.
        double X = cx - 3.5, Y = cy, Z = cz + 0.5;
        Cuivargot mob = bete(level, X, Y, Z, spawned);
        // Snapshot of cx±16, cy−2..cy+8 taken before any ticking, used to prove that 900 ticks of
        // grazing change no block.
        Map<BlockPos, BlockState> decor = new java.util.HashMap<>();
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(cx - 16, cy - 2, cz - 16),
                new BlockPos(cx + 16, cy + 8, cz + 16))) decor.put(p.immutable(), level.getBlockState(p));

        // ---- Berge, cadence de broutage, decor -------------------------------------
        // berge au bord de l'acide ; pas loin de l'acide, ni dans l'acide
        boolean berges = Cuivargot.berge(level, BlockPos.containing(X, Y, Z))
                && !Cuivargot.berge(level, new BlockPos(cx + 12, cy, cz))
                && !Cuivargot.berge(level, new BlockPos(cx - 8, cy - 1, cz));
        // This tracker covers only the 900-tick grazing phase.
        Suivi agite = new Suivi();
        int b0 = Cuivargot.broutes;
        boolean broute = false;
        // broute records whether state 1 (grazing) occurred on any tick.
        for (int tic = 0; tic < 900; tic++) {
            mob.tick();
            agite.voir(level, mob);
            broute |= mob.etat() == 1;
        }
        // Same reference comparison as in the real-basin phase.
        int change = 0;
        for (Map.Entry<BlockPos, BlockState> e : decor.entrySet()) {
            if (level.getBlockState(e.getKey()) != e.getValue()) change++;
        }
        // Requires grazing both as a state and in the counter, more than 1 block travelled, at
        // most 10 blocks from the foyer, no block overlap, fall peak at most 1.3, and an intact
        // arena.
        CommandesAtelier.verif(berges && broute && Cuivargot.broutes > b0 && agite.chemin > 1
                        && agite.dansBloc == 0 && agite.loin <= 10 && agite.chute <= 1.3 && change == 0,
                String.format(Locale.ROOT,
                        "t260 : arene : berges (au bord : oui, loin de l'acide / dans l'acide : non : %s) ; "
                                + "900 tics : broutages %d ; %s ; decor intact (%d changes)",
                        berges, Cuivargot.broutes - b0, agite, change));

        // ---- L'acide : ni degat, ni brulure, ni noyade -----------------------------
        Suivi toutenBas = new Suivi();
        // AX = cx − 8.5 is the middle of pool column dx −9; AY sits 0.05 above the acid block's
        // base, so the mob is inside the acid.
        double AX = cx - 8.5, AY = cy - 1.0 + 0.05;
        // Reference for the drowning check: the air supply must not end below its maximum.
        int air0 = mob.getMaxAirSupply();
        // Health before the acid, which must be unchanged after 200 ticks.
        float pv00 = mob.getHealth();
        int dedans = 0;
        // Pinned for the first 120 ticks, then left free for 80; at least 100 ticks in acid are
        // required.
        for (int tic = 0; tic < 200; tic++) {
            if (tic < 120) figer(mob, AX, AY, Z);
            mob.tick();
            toutenBas.voir(level, mob);
            if (mob.isInFluidType(Acide.TYPE.value())) dedans++;
        }
        // addEffect returns false when the entity does not accept the effect, so brule must be
        // false.
        boolean brule = mob.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 0));
        // A direct 6-point hit from the acid damage type must remove nothing.
        float pa = coup(mob, level.damageSources().source(Acide.DEGATS), 6f);
        CommandesAtelier.verif(dedans >= 100 && mob.getHealth() == pv00 && !brule && pa == 0f
                        && mob.getAirSupply() >= air0 && mob.isAlive(),
                String.format(Locale.ROOT,
                        "t260 : acide : %d tics dedans, PV %.1f -> %.1f, brulure refusee (%s), degat d'acide direct %.1f, air %d/%d",
                        dedans, pv00, mob.getHealth(), !brule, pa, mob.getAirSupply(), air0));

        // ---- Effroi : creatif, spectateur et marche ignores ; repli devant un joueur qui court
        // (etats : 0 paisible, 1 broute, 2 repli, 3 cache, 4 sortie, 5 fuite)
        for (int tic = 0; tic < 400 && mob.etat() != 0 && mob.etat() != 1; tic++) mob.tick();
        // Puts the mob back on its bank spot and resets its foyer there, after the earlier loop
        // waited up to 400 ticks for state 0 or 1.
        figer(mob, X, Y, Z);
        mob.foyer(BlockPos.containing(X, Y, Z));
        // A fixed game profile makes the fake player the same entity on every run.
        FakePlayer joueur = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("26000000-0000-0000-0000-000000000260"), "CuivA"));
        // Empty inventory and no effects, so only game mode and sprinting vary in the fright
        // checks.
        joueur.getInventory().clearContent();
        joueur.removeAllEffects();
        // The player is handed to temoin before any fright check.
        mob.temoin(joueur);
        // This single tracker accumulates the fright, withdrawal, hidden and exit phases.
        Suivi derriere = new Suivi();
        // Every tick, both entities are pinned 2 blocks apart along x and the player is set to
        // sprint, so distance and sprinting are the only inputs.
        Runnable pres = () -> {
            figer(mob, X, Y, Z);
            figer(joueur, X + 2.0, Y, Z);
            joueur.setSprinting(true);
        };
        // Creative, then spectator, must produce no withdrawal (state 2) over 40 ticks; jusqua
        // returning −1 means it never came.
        joueur.setGameMode(GameType.CREATIVE);
        boolean creatif = jusqua(level, mob, m -> m.etat() == 2,
                40, derriere, pres) < 0;
        joueur.setGameMode(GameType.SPECTATOR);
        boolean spect = jusqua(level, mob, m -> m.etat() == 2,
                40, derriere, pres) < 0;
        // flying is cleared as well, since creative mode may have left it on.
        joueur.setGameMode(GameType.SURVIVAL);
        joueur.getAbilities().flying = false;
        // A survival player who walks rather than sprints must also be ignored for 40 ticks.
        boolean marche = jusqua(level, mob, m -> m.etat() == 2,
                40, derriere, () -> {
                    figer(mob, X, Y, Z);
                    figer(joueur, X + 2.0, Y, Z);
                    joueur.setSprinting(false);
                }) < 0;
        // un joueur qui court a 2 blocs : repli en 2 tics au plus
        int replis0 = Cuivargot.replis;
        // Sprinting at 2 blocks must give state 2 within 0–2 ticks, and the replis counter must
        // rise by exactly 1.
        int tr = jusqua(level, mob, m -> m.etat() == 2,
                5, derriere, pres);
        CommandesAtelier.verif(creatif && spect && marche && tr >= 0 && tr <= 2
                        && Cuivargot.replis == replis0 + 1,
                String.format(Locale.ROOT,
                        "t260 : effroi : creatif (%s), spectateur (%s), marche (%s) ignores 40 tics ; "
                                + "joueur qui court a 2 blocs : repli en %d tics",
                        creatif, spect, marche, tr));
        // Stops sprinting so that the moved player is not a sprinter in the next phases.
        joueur.setSprinting(false);

        // ---- Le repli : la progression des animations, puis cache ------------------
        // le joueur s'eloigne ; au tic 10 les antennes rentrent, au tic 25 le pied, puis cache et immobile
        figer(joueur, X + 12.0, Y, Z + 10.0);
        // −1 marks a sample that was never taken because the state left 2 before that tick.
        float ant10 = -1f, pied10 = -1f, ant25 = -1f, pied25 = -1f;
        // The hidden mob must not drift more than 0.1 from here.
        net.minecraft.world.phys.Vec3 startPos = mob.position();
        // Samples before the tick at tics 10 and 25, ending early if the state leaves 2; 38 ticks
        // is also the count used later to hide the mob again.
        for (int tic = 0; tic < 38 && mob.etat() == 2; tic++) {
            if (tic == 10) { ant10 = mob.antennes(); pied10 = mob.repli(); }
            if (tic == 25) { ant25 = mob.antennes(); pied25 = mob.repli(); }
            mob.tick();
            derriere.voir(level, mob);
        }
        boolean cache = mob.etat() == 3 && mob.antennes() == 1f
                && mob.repli() == 1f;
        // In the hidden state, knockback resistance must be at least 0.99.
        double kb0 = mob.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // At tic 10 the antennae are more than half in and the foot has not started; at tic 25 the
        // antennae are fully in and the foot is partway (0.2–1); at the end the mob is state 3
        // with both at 1.
        CommandesAtelier.verif(ant10 > 0.5f && pied10 == 0f && ant25 == 1f && pied25 > 0.2f && pied25 < 1f
                        && cache && mob.position().distanceTo(startPos) < 0.1 && kb0 >= 0.99,
                String.format(Locale.ROOT,
                        "t260 : repli : tic 10 antennes %.2f / pied %.2f, tic 25 antennes %.2f / pied %.2f, "
                                + "cache (%s), bouge %.2f, resistance au recul %.2f",
                        ant10, pied10, ant25, pied25, cache, mob.position().distanceTo(startPos), kb0));

        // ---- La coquille : cache, coups de mob a 0,2, pioche a 1,25, sans recul ni riposte
        Zombie agresseur = zombie(level, X + 1.6, Y, Z, spawned);
        agresseur.setHealth(agresseur.getMaxHealth());
        // A fresh mob 6 blocks away, outside the shell, gives the reference loss for the same
        // 8-point hit.
        Cuivargot ref = bete(level, X, Y, Z - 6, spawned);   // le coup de reference, dehors
        // The reference mob is discarded right after, so it plays no further part.
        float lRef = coup(ref, level.damageSources().mobAttack(agresseur), 8f);
        ref.discard();
        // Health is refilled before each measured hit so no loss is cut short by reaching zero.
        mob.setHealth(mob.getMaxHealth());
        // Zeroed so that kb measures only the push from this hit.
        mob.setDeltaMovement(Vec3.ZERO);
        float lCache = coup(mob, level.damageSources().mobAttack(agresseur), 8f);
        double kb = mob.getDeltaMovement().horizontalDistance();
        // The factor the mob reports for each damage source; fire, magic and explosion must be 1,
        // mob attacks 0.2.
        float fFeu = mob.facteur(level.damageSources().onFire());
        float fMagie = mob.facteur(level.damageSources().magic());
        float fExpl = mob.facteur(level.damageSources().explosion(null, null));
        float fCoup = mob.facteur(level.damageSources().mobAttack(agresseur));
        // With a pickaxe in hand, the same 8-point hit must do 1.25 times the reference; if lRef
        // is 8, the hidden hit should take about 1.6 and the pickaxe hit about 10.
        agresseur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        mob.setHealth(mob.getMaxHealth());
        float lPioche = coup(mob, level.damageSources().mobAttack(agresseur), 8f);
        // The hand is emptied and health refilled so that later phases start from a full mob.
        agresseur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        mob.setHealth(mob.getMaxHealth());
        boolean riposte = agresseur.getHealth() < agresseur.getMaxHealth()
                || !agresseur.getActiveEffects().isEmpty();
        // −1 when the reference hit did nothing, which then fails the ratio tests.
        float rapC = lRef > 0 ? lCache / lRef : -1f, rapP = lRef > 0 ? lPioche / lRef : -1f;
        // Also requires the mob to still be hidden (state 3) after being hit.
        CommandesAtelier.verif(lRef > 5f && Math.abs(rapC - 0.2f) < 0.03f && Math.abs(rapP - 1.25f) < 0.04f
                        && fFeu == 1f && fMagie == 1f && fExpl == 1f && Math.abs(fCoup - 0.2f) < 1e-4f
                        && kb < 0.01 && !riposte && mob.etat() == 3,
                String.format(Locale.ROOT,
                        "t260 : coquille : coup de 8 dehors %.2f PV, cache %.2f (x%.2f), recul %.3f ; "
                                + "pioche %.2f (x%.2f) ; facteurs feu %.2f, magie %.2f, explosion %.2f ; "
                                + "aucune riposte (%s)",
                        lRef, lCache, rapC, kb, lPioche, rapP, fFeu, fMagie, fExpl, !riposte));

        // ---- L'agresseur a 2 blocs : il reste cache ; eloigne : sortie, puis fuite loin de
        // lui avec une resistance au recul de 0,5 ----------------------------------------
        figer(agresseur, X + 2.0, Y, Z);
        // Counts ticks in state 3 while the aggressor stands 2 blocks away; all 160 must count.
        int resteCache = 0;
        for (int i = 0; i < 160; i++) {
            mob.tick();
            derriere.voir(level, mob);
            if (mob.etat() == 3) resteCache++;
        }
        // Once the aggressor is 9 blocks off, emergence (state 4) must take at least 95 ticks; up
        // to 110 are allowed.
        figer(agresseur, X + 9.0, Y, Z);
        int ts = jusqua(level, mob, m -> m.etat() == 4, 110, derriere, null);
        // −1 stays if the emergence ends before tick 18.
        float antS = -1f, piedS = -1f;
        // At emergence tick 18, the antennae are still fully in and the foot is partway out.
        for (int tic = 0; tic < 50 && mob.etat() == 4; tic++) {
            if (tic == 18) { antS = mob.antennes(); piedS = mob.repli(); }
            mob.tick();
            derriere.voir(level, mob);
        }
        // Emergence must end in flight, state 5.
        boolean fuite = mob.etat() == 5;
        double kbF = mob.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // d0 is the starting distance; dMin tracks whether the mob ever came closer.
        double d0 = mob.distanceTo(agresseur), dMin = d0;
        // A fresh tracker, so only the flight is checked for block overlap.
        Suivi chemin = new Suivi();
        int duree = 0;
        double vMax = 0.0;
        net.minecraft.world.phys.Vec3 av = mob.position();
        // Flight is ticked until the state changes or 170 ticks pass; passing requires at least
        // 158 ticks and state 0 at the end, so it must stop on its own between 158 and 170.
        while (mob.etat() == 5 && duree < 170) {
            mob.tick();
            chemin.voir(level, mob);
            dMin = Math.min(dMin, mob.distanceTo(agresseur));
            // Largest horizontal step in one tick, which must stay under 0.3 blocks per tick.
            vMax = Math.max(vMax, mob.position().subtract(av).horizontalDistance());
            av = mob.position();
            duree++;
        }
        // Must end more than 1 block farther than d0, and never more than 0.3 blocks closer.
        double d1 = mob.distanceTo(agresseur);
        CommandesAtelier.verif(resteCache == 160 && ts >= 95 && antS == 1f && piedS > 0f && piedS < 1f
                        && fuite && Math.abs(kbF - 0.5) < 1e-6 && d1 > d0 + 1.0 && dMin >= d0 - 0.3
                        && vMax < 0.3 && duree >= 158 && mob.etat() == 0
                        && chemin.dansBloc == 0,
                String.format(Locale.ROOT,
                        "t260 : agresseur a 2 blocs : reste cache %d/160 tics ; eloigne : sortie en %d tics "
                                + "(tic 18 : antennes encore rentrees %.2f, pied %.2f), puis fuite (%s, recul normal %.2f) "
                                + "%d tics : distance %.1f -> %.1f (mini %.1f, jamais vers lui), vitesse max %.3f b/t ; %s",
                        resteCache, ts, antS, piedS, fuite, kbF, duree, d0, d1, dMin, vMax, chemin));

        // ---- Nourriture au cuivre brut, pinceau, date des depots sauvegardee --------
        figer(mob, X, Y, Z);
        // The player stands 1.5 blocks away in survival mode, not sprinting, with 3 raw copper in
        // the main hand.
        figer(joueur, X + 1.5, Y, Z);
        joueur.setGameMode(GameType.SURVIVAL);
        joueur.setSprinting(false);
        joueur.getInventory().clearContent();
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RAW_COPPER, 3));
        // Game time before feeding; pret must equal it plus 12000.
        long now = level.getGameTime();
        // The first feed must consume the action and one copper, leaving 2.
        InteractionResult clic1 = mob.interact(joueur, InteractionHand.MAIN_HAND);
        int apres1 = joueur.getMainHandItem().getCount();
        // pret is read right after feeding and later compared with saved and reloaded values.
        long pret = mob.pret();
        // un 2e cuivre est refuse
        mob.interact(joueur, InteractionHand.MAIN_HAND);
        // Still 2 after a second offer, so the refusal took nothing.
        int apres2 = joueur.getMainHandItem().getCount();
        // pinceau avant que les depots soient murs : rien, sans usure
        net.minecraft.world.item.ItemStack brosse =
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.BRUSH);
        // A fresh brush, so its damage value starts at 0.
        joueur.setItemInHand(InteractionHand.MAIN_HAND, brosse);
        // Baseline scale count; brush yields are measured as differences from it.
        int ec0 = joueur.getInventory().countItem(ButinS12.ECAILLE_CUIV.get());
        mob.interact(joueur, InteractionHand.MAIN_HAND);
        // Brushing too early must give no scale, cause no wear and leave the ready time untouched.
        boolean tropTot = joueur.getInventory().countItem(ButinS12.ECAILLE_CUIV.get()) == ec0
                && brosse.getDamageValue() == 0 && mob.pret() == pret;
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // The saved tag must carry the ready time under "DepotsPrets".
        mob.saveWithoutId(tag);
        boolean sauve = tag.getLong("DepotsPrets") == pret;
        // rechargement avec une date deja passee : apres 21 tics, les depots sont visibles
        tag.putLong("DepotsPrets", level.getGameTime() - 1);
        tag.remove("UUID");   // pas deux entites du meme identifiant
        // A second animal loaded from the edited tag checks that a ready time already in the past
        // makes the deposits ready.
        Cuivargot seconde = FauneS12.CUIVARGOT.get().create(level);
        seconde.load(tag);
        // Placed 3 blocks from the first animal, at the same bank height.
        seconde.moveTo(X, Y, Z + 3, 0f, 0f);
        level.addFreshEntity(seconde);
        spawned.add(seconde);
        // 21 ticks give the loaded animal time to show its deposits.
        for (int i = 0; i < 21; i++) seconde.tick();
        boolean prete = seconde.prete();
        // Brushing a ready animal must consume the action.
        InteractionResult clic3 = seconde.interact(joueur, InteractionHand.MAIN_HAND);
        // Expected yield: 2 scales and 1 mucus, one point of brush wear, and the animal reset to
        // pret −1 and not ready.
        int ec = joueur.getInventory().countItem(ButinS12.ECAILLE_CUIV.get()) - ec0;
        int mu = joueur.getInventory().countItem(ButinS12.MUCUS_CUIV.get());
        boolean recolte = ec == 2 && mu == 1 && brosse.getDamageValue() == 1
                && seconde.pret() == -1L && !seconde.prete();
        // un second coup de pinceau ne donne rien
        seconde.interact(joueur, InteractionHand.MAIN_HAND);
        // A second brush must add no scale and no wear.
        boolean pasDeux = joueur.getInventory().countItem(ButinS12.ECAILLE_CUIV.get()) - ec0 == ec
                && brosse.getDamageValue() == 1;
        // −1 must also survive a save, so empty deposits persist.
        net.minecraft.nbt.CompoundTag t2 = new net.minecraft.nbt.CompoundTag();
        seconde.saveWithoutId(t2);
        boolean vide = t2.getLong("DepotsPrets") == -1L;
        // cache, il refuse le cuivre
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RAW_COPPER, 2));
        // seRetirer is called before offering 2 copper; the stack and pret −1 must both be
        // unchanged.
        seconde.seRetirer();
        seconde.interact(joueur, InteractionHand.MAIN_HAND);
        boolean mefiant = joueur.getMainHandItem().getCount() == 2 && seconde.pret() == -1L;
        // One verdict for feeding, refusal, early brushing, save and reload, harvest, the second
        // brush and the refused feed.
        CommandesAtelier.verif(clic1.consumesAction() && apres1 == 2 && pret == now + 12000L
                        && apres2 == 2 && mob.pret() == pret && tropTot && sauve && prete
                        && clic3.consumesAction() && recolte && pasDeux && vide && mefiant,
                String.format(Locale.ROOT,
                        "t260 : cuivre brut : nourri (%s, 3 -> %d), mur dans %d tics ; 2e cuivre refuse (%d restent) ; "
                                + "pinceau trop tot refuse sans usure (%s) ; date sauvegardee (%s) ; "
                                + "mur au rechargement -> depots visibles (%s), pinceau : %d ecailles + %d mucus, usure 1 (%s) ; "
                                + "2e coup de pinceau : rien (%s) ; vide sauvegarde (%s) ; "
                                + "refuse cache, cuivre garde (%s)",
                        clic1, apres1, pret - now, apres2, tropTot, sauve, prete, ec, mu, recolte, pasDeux, vide, mefiant));

        // ---- Le baume d'adherence : recul, chute, fiole rendue, fin d'effet ---------
        joueur.getInventory().clearContent();
        // Full health and no effects, so the knockback and balm readings start from a baseline.
        joueur.removeAllEffects();
        joueur.setHealth(joueur.getMaxHealth());
        // Baseline resistance; the balm must add exactly 0.4.
        double res0 = joueur.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        joueur.setDeltaMovement(Vec3.ZERO);
        // With no prior motion, knockback(0.5, 1, 0) gives a horizontal speed of 0.5 × (1 −
        // resistance); at resistance 0 that is 0.5, and with +0.4 it drops to 0.3, which is rec0 ×
        // 0.6.
        joueur.knockback(0.5, 1.0, 0.0);
        double rec0 = joueur.getDeltaMovement().horizontalDistance();
        // A separate zombie placed 8 blocks away measures fall damage, so the player's health
        // stays untouched.
        Zombie tombeur = zombie(level, X - 2.0, Y, Z - 8.0, spawned);
        tombeur.setHealth(tombeur.getMaxHealth());
        // Cleared before each fall so the second fall is not absorbed by the invulnerability
        // window.
        tombeur.invulnerableTime = 0;
        tombeur.causeFallDamage(8f, 1f, level.damageSources().fall());
        // Fall damage from 8 blocks without the effect.
        float chute0 = tombeur.getMaxHealth() - tombeur.getHealth();
        tombeur.setHealth(tombeur.getMaxHealth());
        tombeur.invulnerableTime = 0;
        // With adherence applied, the same fall must do exactly the same damage, and the zombie
        // must accept the effect.
        tombeur.addEffect(new MobEffectInstance(EffetsS12.ADHERENCE, 1800, 0));
        tombeur.causeFallDamage(8f, 1f, level.damageSources().fall());
        float chute1 = tombeur.getMaxHealth() - tombeur.getHealth();
        boolean zAd = tombeur.hasEffect(EffetsS12.ADHERENCE);
        tombeur.discard();
        // Poison is applied before the balm to check that drinking it does not clear other
        // effects.
        joueur.addEffect(new MobEffectInstance(MobEffects.POISON, 400, 0));
        // The registered balm is cast to ItemLike to build a stack.
        ItemStack baume = new ItemStack((ItemLike) ButinS12.BAUME_ADHERENCE.get());
        // Calls finishUsingItem directly, with no use time; the returned stack must be a glass
        // bottle.
        ItemStack rendu = baume.getItem().finishUsingItem(baume, level, joueur);
        // The balm must grant adherence for 1800 ticks at level 1 (amplifier 0).
        MobEffectInstance ad = joueur.getEffect(EffetsS12.ADHERENCE);
        // Read after the effect is applied, so it must be res0 + 0.4.
        double res1 = joueur.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        joueur.setDeltaMovement(Vec3.ZERO);
        joueur.knockback(0.5, 1.0, 0.0);
        double rec1 = joueur.getDeltaMovement().horizontalDistance();
        // Poison must still be present after the balm.
        boolean poison = joueur.hasEffect(MobEffects.POISON);
        joueur.removeEffect(MobEffects.POISON);
        // Clears every effect so that the short adherence below is the only one active.
        joueur.removeAllEffects();
        // un effet de 3 tics : la resistance revient a la normale une fois fini
        joueur.addEffect(new MobEffectInstance(EffetsS12.ADHERENCE, 3, 0));
        // The 3-tick effect must raise resistance immediately.
        double res2 = joueur.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // Six baseTick calls tick active effects past their 3-tick duration, so the effect
        // expires.
        for (int i = 0; i < 6; i++) joueur.baseTick();
        // After expiry, resistance must be back to exactly res0.
        double res3 = joueur.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        // The effect itself must also be gone.
        boolean fini = !joueur.hasEffect(EffetsS12.ADHERENCE);
        joueur.removeAllEffects();
        joueur.setHealth(joueur.getMaxHealth());
        // Combined check: duration and level, +0.4 resistance, knockback scaled by 0.6, bottle
        // returned, poison kept, fall damage unchanged, and resistance restored when the effect
        // ends.
        CommandesAtelier.verif(ad != null && ad.getDuration() == 1800 && ad.getAmplifier() == 0
                        && Math.abs(res1 - res0 - 0.4) < 1e-6 && rec0 > 0.4 && Math.abs(rec1 - rec0 * 0.6) < 0.02
                        && rendu.is(Items.GLASS_BOTTLE) && poison && zAd && chute0 > 0f && chute1 == chute0
                        && Math.abs(res2 - res0 - 0.4) < 1e-6 && fini && Math.abs(res3 - res0) < 1e-6,
                String.format(Locale.ROOT,
                        "t260 : baume d'adherence : effet %s, resistance au recul %.2f -> %.2f, recul %.3f -> %.3f, "
                                + "fiole rendue (%s), poison garde (%s), chute 8 blocs %.1f -> %.1f PV ; "
                                + "fin d'effet (%s) : resistance %.2f -> %.2f",
                        ad == null ? "aucun" : ad.getDuration() + " t niv " + (ad.getAmplifier() + 1),
                        res0, res1, rec0, rec1, rendu, poison, chute0, chute1, fini, res2, res3));

        // ---- La persistance au rechargement ------------------------------------------
        mob.temoin(null);
        // Both animals are given null through temoin before the reload check.
        seconde.temoin(null);
        // 38 ticks after seRetirer must reach state 3, the same length as the withdrawal loop
        // earlier.
        mob.seRetirer();
        for (int i = 0; i < 38; i++) mob.tick();
        // The UUID is removed so that loading creates no second entity with the same identifier.
        net.minecraft.nbt.CompoundTag t3 = new net.minecraft.nbt.CompoundTag();
        mob.saveWithoutId(t3);
        t3.remove("UUID");
        // The copy is loaded but never added to the level; only its data is inspected.
        Cuivargot troisieme = FauneS12.CUIVARGOT.get().create(level);
        troisieme.load(t3);
        // The original is hidden, while the reload must be in state 0 with resistance 0.5 and must
        // keep foyer and pret; max fall distance 1, no leash and custom persistence are read from
        // the copy.
        boolean persiste = mob.etat() == 3
                && mob.foyer().equals(troisieme.foyer())
                && troisieme.pret() == mob.pret()
                && troisieme.etat() == 0
                && Math.abs(troisieme.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) - 0.5) < 1e-6
                && troisieme.getMaxFallDistance() == 1
                && !troisieme.canBeLeashed()
                && troisieme.requiresCustomPersistence();
        // A single verdict; the message carries the boolean.
        CommandesAtelier.verif(persiste, "t260 : persistance (foyer, date des depots ; cache -> paisible "
                + "sans bonus de coquille au rechargement ; chute max 1, pas de laisse, persistant : "
                + persiste + ")");
    }

    // ----- les ressources ---------------------------------------------------------

    private static void ressources(net.minecraft.server.MinecraftServer server, ServerLevel level,
                                   EntityType<Cuivargot> type) {
        // Loot tables for the entity and for the nacre block must resolve to something other than
        // LootTable.EMPTY.
        CommandesAtelier.verif(server.reloadableRegistries().getLootTable(type.getDefaultLootTable())
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY
                        && server.reloadableRegistries().getLootTable(
                        ButinS12.NACRE.get().getLootTable())
                        != net.minecraft.world.level.storage.loot.LootTable.EMPTY,
                "t260 : tables de butin du cuivargot (coquille, 0-1 mucus, 0-2 ecailles) et du bloc de nacre");
        // Each of the five recipe ids under fentetia_hole:hole/ must be present.
        boolean recettes = true;
        for (String r : new String[]{"hole_nacre_cuivree", "hole_ecailles_de_nacre",
                "hole_ecailles_de_coquille", "hole_baume_adherence", "implant_cuivargot"}) {
            // Each id is looked up in the recipe manager by key; one missing recipe makes recettes
            // false.
            recettes &= server.getRecipeManager()
                    .byKey(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + r))
                    .isPresent();
        }
        // ce que rendent les recettes
        ItemStack nc = resultat(server, level, "hole_nacre_cuivree");
        // resultat returns an empty stack for a missing recipe, so the is() and count checks fail
        // rather than throw.
        ItemStack en = resultat(server, level, "hole_ecailles_de_nacre");
        ItemStack ec = resultat(server, level, "hole_ecailles_de_coquille");
        ItemStack ba = resultat(server, level, "hole_baume_adherence");
        // Expected outputs: nacre ×1, scales ×4 from the nacre recipe, scales ×3 from the shell
        // recipe, balm ×1.
        CommandesAtelier.verif(recettes && nc.is(ButinS12.O_NACRE.get()) && nc.getCount() == 1
                        && en.is(ButinS12.ECAILLE_CUIV.get()) && en.getCount() == 4
                        && ec.is(ButinS12.ECAILLE_CUIV.get()) && ec.getCount() == 3
                        && ba.is(ButinS12.BAUME_ADHERENCE.get()) && ba.getCount() == 1,
                "t260 : 5 recettes (nacre cuivree <- 4 ecailles, -> " + en.getCount() + " ecailles, coquille -> "
                        + ec.getCount() + " ecailles, baume, implant)");

        // le bloc de nacre : a la pioche, plein, sans lueur
        BlockState nb = ButinS12.NACRE.get().defaultBlockState();
        // The nacre block must be pickaxe-mineable, need the right tool for drops, give no light
        // and be solid.
        boolean bloc = nb.is(net.minecraft.tags.BlockTags.MINEABLE_WITH_PICKAXE)
                && nb.requiresCorrectToolForDrops() && nb.getLightEmission() == 0 && nb.isSolid();

        // aucune armure tiree du cuivargot ni de la nacre
        boolean armure = false;
        // Scans every registered item from all namespaces and flags any armour whose id path
        // contains "cuivargot" or "nacre_cuivree".
        for (net.minecraft.world.item.Item item : net.minecraft.core.registries.BuiltInRegistries.ITEM) {
            // Only the path is compared, so an item from another namespace with a matching path
            // also counts.
            String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item).getPath();
            armure |= item instanceof net.minecraft.world.item.ArmorItem
                    && (id.contains("cuivargot") || id.contains("nacre_cuivree"));
        }

        // All nine sound registrations must resolve to a value.
        boolean sons = FauneS12.CUIV_AMBIANT.get() != null && FauneS12.CUIV_BLESSE.get() != null
                && FauneS12.CUIV_MORT.get() != null && FauneS12.CUIV_REPLI.get() != null
                && FauneS12.CUIV_SORTIE.get() != null && FauneS12.CUIV_BROUTE.get() != null
                && FauneS12.CUIV_NOURRI.get() != null && FauneS12.CUIV_RECOLTE.get() != null
                && FauneS12.CUIV_FUITE.get() != null;
        // Spawn egg present, implant registered under its id, and balm stacks capped at 16.
        boolean cles = FauneS12.OEUF_CUIVARGOT.get() != null
                && Implants.OBJETS.containsKey("fentetia_hole:hole_cuivargot")
                && ((ItemLike) ButinS12.BAUME_ADHERENCE.get()).asItem()
                        .getDefaultMaxStackSize() == 16;
        // Combined check for the block, the absence of armour, the sounds and the keys.
        CommandesAtelier.verif(bloc && !armure && sons && cles,
                "t260 : bloc de nacre (pioche, plein, sans lueur : " + bloc + "), pas d'armure, "
                        + "oeuf, 9 sons, implant, baume par 16");

        // Each file is null if it is absent or not a JSON object, and a null file makes all of its
        // keys count as missing.
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en_ = lire("/assets/fentetia_hole/lang/en_us.json");
        JsonObject sounds = lire("/assets/fentetia_hole/sounds.json");
        // The base keys; message and subtitle keys are appended below, and the printed size covers
        // all of them.
        List<String> cles2 = new java.util.ArrayList<>(List.of(
                "entity.fentetia_hole.hole_cuivargot",
                "item.fentetia_hole.hole_cuivargot_spawn_egg",
                "item.fentetia_hole.hole_ecaille_cuivargot",
                "item.fentetia_hole.hole_coquille_cuivargot",
                "item.fentetia_hole.hole_mucus_cuivargot",
                "item.fentetia_hole.hole_baume_adherence",
                "item.fentetia_hole.hole_ecaille_cuivargot.info",
                "item.fentetia_hole.hole_coquille_cuivargot.info",
                "item.fentetia_hole.hole_mucus_cuivargot.info",
                "item.fentetia_hole.hole_baume_adherence.info",
                "block.fentetia_hole.hole_nacre_cuivree",
                "block.fentetia_hole.hole_nacre_cuivree.info",
                "effect.fentetia_hole.hole_adherence",
                "item.fentetia_hole.hole_implant_cuivargot"));
        // Six message keys are added under message.fentetia_hole.cuivargot.
        for (String m : new String[]{"nourri", "attente", "repu", "recolte", "mefiant", "rien"}) {
            cles2.add("message.fentetia_hole.cuivargot." + m);
        }
        // One point per missing sound entry, plus one per key absent from either language file.
        int manque = 0;
        // chaque son : une entree dans sounds.json et un sous-titre
        for (String s : new String[]{"ambient", "hurt", "death", "repli", "sortie", "broute",
                "nourri", "recolte", "fuite"}) {
            // Each subtitle key is added to cles2, so it must exist in both language files too.
            cles2.add("subtitles.fentetia_hole.entity.hole_cuivargot." + s);
            // sounds.json keys carry no namespace prefix, only entity.hole_cuivargot.<name>.
            if (sounds == null || !sounds.has("entity.hole_cuivargot." + s)) manque++;
        }
        // A missing language file counts every key as missing.
        for (String c : cles2) {
            if (fr == null || en_ == null || !fr.has(c) || !en_.has(c)) manque++;
        }
        // Blockstate and model JSON must parse as objects; the two textures only need to exist in
        // the jar.
        boolean modeles = lire("/assets/fentetia_hole/blockstates/hole_nacre_cuivree.json") != null
                && lire("/assets/fentetia_hole/models/block/hole/nacre_cuivree.json") != null
                && lire("/assets/fentetia_hole/models/item/hole_nacre_cuivree.json") != null
                && lire("/assets/fentetia_hole/models/item/hole_baume_adherence.json") != null
                && Cuivargot.class.getResource(
                        "/assets/fentetia_hole/textures/block/hole/nacre_cuivree.png") != null
                && Cuivargot.class.getResource(
                        "/assets/fentetia_hole/textures/mob_effect/hole_adherence.png") != null;
        // Passes only with zero missing entries and all model and texture files present.
        CommandesAtelier.verif(manque == 0 && modeles,
                "t260 : " + cles2.size() + " cles de langue fr/en (noms, infos, effet, messages, "
                        + "9 sous-titres), sons.json (" + manque + " manquantes), modeles et textures "
                        + "du bloc, des objets, de l'effet (" + modeles + ")");
    }

    /** le resultat de la recette hole/<id>, vide si elle manque. */
    private static ItemStack resultat(net.minecraft.server.MinecraftServer server, ServerLevel level,
                                      String id) {
        // Looks up fentetia_hole:hole/<id> and returns the recipe's result for this level's
        // registries, or an empty stack when the recipe is missing.
        return server.getRecipeManager().byKey(
                        net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id))
                .map(h -> h.value().getResultItem(level.registryAccess())).orElse(ItemStack.EMPTY);
    }

    // ----- les animations, le modele, la texture ---------------------------------

    private static void animations() {
        // If the animation file, the geometry file or the texture is unreadable, a single failure
        // is reported and the detailed checks are skipped.
        JsonObject anim = lire("/assets/fentetia_hole/animations/entity/hole/cuivargot.animation.json");
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/cuivargot.geo.json");
        boolean tex = Cuivargot.class.getResource("/assets/fentetia_hole/textures/entity/hole/cuivargot.png") != null;
        if (anim == null || geo == null || !tex) {
            CommandesAtelier.verif(false, "t260 : animation, modele et texture lisibles dans le jar");
            return;
        }
        // Collects the bone names of the first geometry entry; every bone an animation names must
        // be in this set.
        Set<String> os = new java.util.HashSet<>();
        for (com.google.gson.JsonElement e : geo.getAsJsonArray("minecraft:geometry")
                .get(0).getAsJsonObject().getAsJsonArray("bones")) {
            os.add(e.getAsJsonObject().get("name").getAsString());
        }
        // The "animations" object maps full animation names to their definitions.
        JsonObject animations = anim.getAsJsonObject("animations");
        // noms needs all ten ANIMS entries; osOk needs every bone named by any animation to exist
        // in the geometry.
        boolean noms = true, osOk = true;
        for (String n : ANIMS) noms &= animations.has("animation.cuivargot." + n);
        // Looks through every animation, not just the ten listed, for bone names.
        for (Map.Entry<String, com.google.gson.JsonElement> e : animations.entrySet()) {
            for (String b : e.getValue().getAsJsonObject().getAsJsonObject("bones").keySet()) {
                osOk &= os.contains(b);
            }
        }
        // coquille spiralee : au moins 20 segments, et les os nommes
        int spires = 0;
        // Counts bones whose name starts with "spire"; forme needs at least 20, plus the sixteen
        // named bones.
        for (String b : os) if (b.startsWith("spire")) spires++;
        boolean forme = spires >= 20;
        for (String b : new String[]{"corps", "pied", "queue", "cou", "tete", "coquille",
                "oeil_d", "oeil_g", "ant_hd", "ant_hd2", "ant_hg", "ant_hg2", "ant_bd", "ant_bg",
                "depot0", "depot2"}) forme &= os.contains(b);
        // noms is tested first, so the nested lookups run only when all ten animations exist; it
        // then requires scale on ant_hd and pied in repli, rotation on queue in marche, and scale
        // on depot0 in depots_absents.
        boolean anime = noms && animations.getAsJsonObject("animation.cuivargot.repli")
                .getAsJsonObject("bones").getAsJsonObject("ant_hd").has("scale")
                && animations.getAsJsonObject("animation.cuivargot.repli")
                .getAsJsonObject("bones").getAsJsonObject("pied").has("scale")
                && animations.getAsJsonObject("animation.cuivargot.marche")
                .getAsJsonObject("bones").getAsJsonObject("queue").has("rotation")
                && animations.getAsJsonObject("animation.cuivargot.depots_absents")
                .getAsJsonObject("bones").getAsJsonObject("depot0").has("scale");
        // The message prints the expected animation count, the bone count and the spire count next
        // to the combined verdict.
        CommandesAtelier.verif(noms && osOk && forme && anime,
                String.format(Locale.ROOT, "t260 : %d animations (idle, marche, fuite, broute, "
                                + "repli, cache, sortie, mort, depots), %d os (coquille spiralee en %d "
                                + "segments, pied, queue, cou, tete, 2 yeux, 2 paires d'antennes, "
                                + "3 depots), repli des antennes et du pied, ondulation, depots "
                                + "masques (%s)",
                        ANIMS.size(), os.size(), spires, anime));
    }

    /**
     * Reads a classpath resource as a JSON object, or returns null when it is absent or fails to
     * parse as an object.
     */
    private static JsonObject lire(String chemin) {
        // The leading slash makes the path absolute on the classpath; try-with-resources closes
        // the stream on every path out.
        try (var flux = Cuivargot.class.getResourceAsStream(chemin)) {
            if (flux == null) return null;
            return JsonParser.parseReader(new java.io.InputStreamReader(flux,
                    java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            // Any exception, from I/O, malformed JSON or a root that is not an object, also gives
            // null, which callers treat the same as a missing file.
            return null;
        }
    }
}
