/*
 * Runs a scripted in-game check of the Virecuvier entity and its related content against the level
 * returned by Strates.strate12, and reports each result through verif. lancer first checks the
 * entity type and the biome spawn lists, then runs reelle on real terrain between the vats, then
 * builds a sealed stone arena for arene, and finally checks loot, recipes, items, sounds, language
 * keys and model files through ressources and animations. Creatures are advanced by calling tick()
 * directly in loops, mostly through jusqua, while a Suivi records per-tick flight faults. Every
 * spawned entity goes into a shared aJeter list, and each phase's finally block discards those
 * entities plus any leftover creatures nearby; the arena phase also puts its blocks back.
 * Behaviour is read mostly from static Virecuvier counters, compared as before/after differences
 * because those counters accumulate across phases.
 */
package com.fentetia.hole.atelier;

import static com.fentetia.hole.atelier.CommandesAtelier.verif;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Virecuvier;
import com.fentetia.hole.faune.s12.VirecuviersS12;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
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
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

final class TestsT258 {
    private TestsT258() {}

    /**
     * The eight animation suffixes that animations() expects under "animation.virecuvier."; its
     * message also reports ANIMS.size().
     */
    private static final List<String> ANIMS = List.of("idle", "plane", "battement", "annonce", "pique", "morsure", "recup", "mort");

    // Releve, tic par tic, les ecarts d'une bete en vol (blocs traverses, liquide, plafond, trajet)
    private static final class Suivi {
        /**
         * Count of observed ticks, used as the divisor for the flap percentage in toString.
         */
        int tics;
        /**
         * These three count the ticks on which the box overlapped a block, touched a liquid or
         * rose above the ceiling; propre() needs all three at zero.
         */
        int dansBloc;
        int dansLiquide;
        int auDessus;
        /**
         * Ticks on which bat() was true.
         */
        int bat;
        int collisions;
        /**
         * Largest horizontal distance from the centre of the foyer block: a foyer at (10, y, 20)
         * and a creature at (13.5, y, 24.5) give hypot(3, 4) = 5.
         */
        double loin;
        /**
         * Sum of the straight-line steps between consecutive observed positions; the first tick
         * adds nothing because avant is still null.
         */
        double chemin;
        Vec3 avant;
        /**
         * Text for the first block overlap and the first liquid contact only, appended to
         * toString.
         */
        String premier = "";

        /**
         * Called once after each tick. The counters are cumulative, so one Suivi can span several
         * phases, as sp does for both landing and takeoff.
         */
        void voir(ServerLevel level, Virecuvier vire) {
            tics++;
            AABB box = vire.getBoundingBox();
            // Shrinking the box by 0.02 keeps mere contact with a block face from counting. The
            // post-increment compares the old count, so premier is written only on the first
            // overlap.
            if (!level.noCollision(vire, box.deflate(0.02)) && dansBloc++ == 0) {
                premier = String.format(Locale.ROOT, " [1er bloc : %.2f %.2f %.2f etat %d]",
                        vire.getX(), vire.getY(), vire.getZ(), vire.etat());
            }
            // Either the entity's own liquid flag or any liquid inside its box counts; += keeps
            // any block text already recorded.
            if ((vire.isInLiquid() || level.containsAnyLiquid(box)) && dansLiquide++ == 0) {
                premier += String.format(Locale.ROOT, " [1er liquide : %.2f %.2f %.2f etat %d]",
                        vire.getX(), vire.getY(), vire.getZ(), vire.etat());
            }
            // State 1 is exempt; in every other state the top of the box may exceed plafond() by
            // at most 0.35 blocks.
            if (vire.etat() != 1 && vire.getY() + vire.getBbHeight() > vire.plafond() + 0.35) {
                auDessus++;
            }
            if (vire.bat()) {
                bat++;
            }
            if (vire.horizontalCollision) {
                collisions++;
            }
            BlockPos foyer = vire.foyer();
            if (foyer != null) {
                // The +0.5 measures from the centre of the foyer block, not from its corner.
                loin = Math.max(loin, Math.hypot(vire.getX() - foyer.getX() - 0.5, vire.getZ() - foyer.getZ() - 0.5));
            }
            if (avant != null) {
                chemin += avant.distanceTo(vire.position());
            }
            avant = vire.position();
        }

        /**
         * Covers block, liquid and ceiling faults only; callers check lateral collisions, distance
         * and flapping separately.
         */
        boolean propre() {
            return dansBloc == 0 && dansLiquide == 0 && auDessus == 0;
        }

        @Override
        public String toString() {
            // The flap share is an integer percent: 150 flapping ticks out of 600 print 25%. The
            // tics == 0 guard avoids division by zero, and %% prints a literal percent sign.
            return String.format(Locale.ROOT,
                    "%d tics : dans un bloc %d, liquide %d, au-dessus du plafond %d, chocs lateraux %d, ecart max %.1f, parcouru %.0f, battements %d%%%s",
                    tics, dansBloc, dansLiquide, auDessus, collisions, loin, chemin,
                    tics == 0 ? 0 : bat * 100 / tics, premier);
        }
    }

    /**
     * Entry point. It needs both the level and the current terrain; without either it records one
     * failure and runs nothing else.
     */
    static void lancer(MinecraftServer server) {
        ServerLevel level = Strates.strate12(server);
        TerrainStrate12 t = TerrainStrate12.actuel();
        if (level == null || t == null) {
            verif(false, "t258 : niveau S12 disponible");
            return;
        }

        EntityType<Virecuvier> type = FauneS12.VIRECUVIER.get();
        // The type must be a MONSTER whose box is at most 1.5 wide and 0.7 high.
        verif(type.getCategory() == MobCategory.MONSTER && type.getWidth() <= 1.5f && type.getHeight() <= 0.7f,
                "t258 : virecuvier monstre, " + type.getWidth() + "x" + type.getHeight());

        boolean tirage = false;
        // Scans every spawner entry of every category in every biome the generator can produce; a
        // single match for the type sets tirage, and the check below then fails.
        for (Holder<Biome> biome : level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            for (MobCategory categorie : MobCategory.values()) {
                for (MobSpawnSettings.SpawnerData nom : biome.value().getMobSettings().getMobs(categorie).unwrap()) {
                    tirage |= nom.type == type;
                }
            }
        }
        verif(!tirage, "t258 : aucun tirage de biome (seulement VirecuviersS12, solitaire, dans les espaces entre les cuves)");

        Cuves cuves = t.cuves;
        // XOR-ing the world seed with a fixed constant makes this run's random choices repeat for
        // the same world.
        RandomSource r = RandomSource.create(server.getWorldData().worldGenOptions().seed() ^ 0x258);
        List<Entity> aJeter = new ArrayList<>();
        // The finally block runs even if reelle throws. It discards the tracked entities and any
        // Virecuvier within 1200 blocks horizontally and 400 vertically of the vat origin.
        try {
            reelle(level, cuves, type, r, aJeter);
        } finally {
            for (Entity e : aJeter) {
                e.discard();
            }
            for (Virecuvier vire : level.getEntitiesOfClass(Virecuvier.class,
                    new AABB(BlockPos.containing(cuves.ox, 0, cuves.oz)).inflate(1200, 400, 1200))) {
                vire.discard();
            }
        }

        // Arene fermee : murs de pierre, un pilier (dx == 6) et un petit rebord
        int cx = (int) Math.floor(cuves.ox) - 70;
        // The arena sits 70 blocks west and 50 blocks south of the vat origin, with its floor just
        // under y 150.
        int cz = (int) Math.floor(cuves.oz) + 50;
        int cy = 150;
        // Loads every chunk within 40 blocks so the block writes below land in loaded chunks. >> 4
        // turns a block coordinate into a chunk coordinate, for example 100 >> 4 = 6.
        for (int ccx = (cx - 40) >> 4; ccx <= (cx + 40) >> 4; ccx++) {
            for (int ccz = (cz - 40) >> 4; ccz <= (cz + 40) >> 4; ccz++) {
                level.getChunk(ccx, ccz);
            }
        }
        // Holds the original state of every touched position, 45 x 45 x 20 = 40500 entries,
        // written back in the finally block.
        Map<BlockPos, BlockState> avant = new HashMap<>();
        for (int dx = -22; dx <= 22; dx++) {
            for (int dz = -22; dz <= 22; dz++) {
                for (int dy = -1; dy <= 18; dy++) {
                    BlockPos pos = new BlockPos(cx + dx, cy + dy, cz + dz);
                    avant.put(pos, level.getBlockState(pos));
                    int bord = Math.max(Math.abs(dx), Math.abs(dz));
                    BlockState voulu = Blocks.AIR.defaultBlockState();
                    // The outer ring at distance 22, the floor at dy -1 and the roof at dy 18 are
                    // stone, which leaves a 43 x 43 x 18 air box inside.
                    if (bord == 22 || dy == -1 || dy == 18) {
                        voulu = Blocks.STONE.defaultBlockState();
                    } else if (dx == 6 && Math.abs(dz) <= 8) {
                        voulu = Blocks.STONE.defaultBlockState();
                    } else if (dx >= -12 && dx <= -11 && dz >= -10 && dz <= -9 && dy <= 5) {
                        voulu = Blocks.STONE.defaultBlockState();
                    }
                    // Flag 18 combines client updates with known-shape, so no neighbour updates
                    // fire while the box is built or restored.
                    level.setBlock(pos, voulu, 18);
                }
            }
        }
        // Cleanup mirrors the first phase with smaller sweeps: creatures within 60 blocks and
        // zombies within 30 blocks of the arena centre, after which every saved block state goes
        // back.
        try {
            arene(level, cx, cy, cz, aJeter);
        } finally {
            for (Entity e : aJeter) {
                e.discard();
            }
            for (Virecuvier vire : level.getEntitiesOfClass(Virecuvier.class,
                    new AABB(new BlockPos(cx, cy, cz)).inflate(60))) {
                vire.discard();
            }
            for (Zombie z : level.getEntitiesOfClass(Zombie.class,
                    new AABB(new BlockPos(cx, cy, cz)).inflate(30))) {
                z.discard();
            }
            for (Map.Entry<BlockPos, BlockState> e : avant.entrySet()) {
                level.setBlock(e.getKey(), e.getValue(), 18);
            }
        }

        // The resource and model checks need no world setup and run after both cleanups.
        ressources(server, level, type);
        animations();
    }

    /**
     * Loads all chunks whose coordinates cover x and z plus or minus rayon; x = 100 with rayon 40
     * gives chunk x 3 to 8.
     */
    private static void charger(ServerLevel level, int x, int z, int rayon) {
        for (int cx = (x - rayon) >> 4; cx <= (x + rayon) >> 4; cx++) {
            for (int cz = (z - rayon) >> 4; cz <= (z + rayon) >> 4; cz++) {
                level.getChunk(cx, cz);
            }
        }
    }

    /**
     * Places a creature in a naturally found air gap between vats. It then checks placement,
     * spacing, the height limit, the natural rule, free flight and landing, and that no terrain
     * changes.
     */
    private static void reelle(ServerLevel level, Cuves cuves, EntityType<Virecuvier> type,
                               RandomSource r, List<Entity> aJeter) {
        List<Cuves.Cuve> geantes = new ArrayList<>();
        for (Cuves.Cuve c : cuves.cuves) {
            // Only genre 0 vats serve as anchors for the search.
            if (c.genre() == 0) {
                geantes.add(c);
            }
        }

        // Deux essais sur trois autour d'une cuve geante, le troisieme en colonne libre
        BlockPos place = null;
        int essais = 0;
        String ou = "";
        // Up to 60 column searches. essais is also incremented after the attempt that succeeds, so
        // a hit on the first try reports 1.
        for (; essais < 60 && place == null; essais++) {
            int x;
            int z;
            int haut;
            int fond;
            // When (essais + 1) % 3 == 0, attempts 2, 5, 8 and so on use a free column and the
            // rest circle a giant vat. If there is no giant vat, every attempt uses a free column.
            if (geantes.isEmpty() || (essais + 1) % 3 == 0) {
                double angle = r.nextDouble() * Math.PI * 2;
                // Free columns lie 40 to 260 blocks from the vat axis and are searched from y 200
                // down to y 20.
                double d = 40 + r.nextDouble() * 220;
                x = (int) (cuves.ox + Math.cos(angle) * d);
                z = (int) (cuves.oz + Math.sin(angle) * d);
                haut = 200;
                fond = 20;
                ou = String.format(Locale.ROOT, "colonne libre a %.0f blocs de l'axe", d);
            } else {
                Cuves.Cuve c = geantes.get(r.nextInt(geantes.size()));
                double angle = r.nextDouble() * Math.PI * 2;
                // Around a giant vat the column is 6 to 20 blocks beyond the vat's radius,
                // searched from 24 above its lip down to 12 below it.
                double d = c.r() + 6 + r.nextDouble() * 14;
                x = Mth.floor(c.x() + Math.cos(angle) * d);
                z = Mth.floor(c.z() + Math.sin(angle) * d);
                haut = c.y() + 24;
                fond = c.y() - 12;
                ou = String.format(Locale.ROOT, "a %.0f blocs du centre d'une cuve geante (r %.0f, levre y %d)",
                        d, c.r(), c.y());
            }
            // Chunks are loaded before chercher so its block reads see generated terrain.
            charger(level, x, z, 40);
            place = VirecuviersS12.chercher(level, x, z, haut, fond);
        }
        if (place == null) {
            verif(false, "t258 : un espace d'air reel entre les cuves de la graine (" + essais + " colonnes)");
            return;
        }

        // The natural spawn rule is checked before placer puts the creature there.
        boolean regle = SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, place, r);
        Virecuvier vire = VirecuviersS12.placer(level, place, r);
        if (vire == null) {
            verif(false, "t258 : installation sur l'espace reel " + place.toShortString());
            return;
        }
        aJeter.add(vire);
        // A correct placement keeps the found position as foyer, has free space at its position
        // and starts in state 0.
        boolean place0 = place.equals(vire.foyer()) && vire.libre(vire.position()) && vire.etat() == 0;

        int dessous = 0;
        // Counts the blocks without a collision shape under place, up to 60. It stops at the first
        // solid block, which is place.below(dessous + 1).
        while (dessous < 60 && level.getBlockState(place.below(dessous + 1))
                .getCollisionShape(level, place.below(dessous + 1)).isEmpty()) {
            dessous++;
        }

        // While the first creature exists, placements about 17 blocks away (offset 12, 12) and 40
        // blocks away must both be refused; the message quotes a 64-block spacing.
        boolean espace = VirecuviersS12.placer(level, place.offset(12, 0, 12), r) == null
                && VirecuviersS12.placer(level, place.offset(40, 0, 0), r) == null;
        // Removed before the decoys, so only the decoys count against the next placement.
        vire.discard();
        aJeter.remove(vire);

        // Deux leurres loin au-dessus ou au-dessous : avec les deux, l'installation doit etre refusee
        List<Virecuvier> leurres = new ArrayList<>();
        // The decoys go upward unless place.y + 70 would reach the build height; in that case they
        // go downward.
        int sens = place.getY() + 70 < level.getMaxBuildHeight() ? 1 : -1;
        // One decoy sits 66 blocks off and one at offset (2, 68, 2). With both present placer must
        // refuse; after the second is removed it must accept, which gives the two-versus-one limit
        // the message reports.
        for (BlockPos p : new BlockPos[]{place.above(66 * sens), place.offset(2, 68 * sens, 2)}) {
            Virecuvier l = type.create(level);
            // NoAI keeps the decoys where they were put.
            l.setNoAi(true);
            l.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5);
            level.addFreshEntity(l);
            leurres.add(l);
            aJeter.add(l);
        }
        Virecuvier trop = VirecuviersS12.placer(level, place, r);
        boolean plafond = trop == null;
        if (trop != null) {
            trop.discard();
        }
        leurres.get(1).discard();
        Virecuvier en2 = VirecuviersS12.placer(level, place, r);
        boolean deuxDePlus = en2 != null;
        leurres.get(0).discard();

        // The block under the first solid block below the gap must fail the natural rule. With
        // dessous 5, the first solid block is place.below(6) and the test probes place.below(7).
        boolean enMur = !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, place.below(dessous + 2), r);
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[atelier] t258 installation reelle : %s en %d colonnes (%s), vide dessous %d blocs",
                place.toShortString(), essais, ou, dessous));

        verif(place0 && regle && espace && plafond && deuxDePlus && enMur,
                String.format(Locale.ROOT,
                "t258 : installe dans un vrai espace d'air entre les cuves (%s, %s, %d blocs de vide dessous) : " +
                        "place libre (%s), regle naturelle (%s), pas de 2e a %d blocs (%s), plafond %d a %d blocs (%s, un de moins : accepte %s), refuse dans le fond (%s)",
                place.toShortString(), ou, dessous, place0, regle, 64, espace,
                2, 128, plafond, deuxDePlus, enMur));

        // With no second placement there is no creature for the flight checks; the check above
        // already fails through deuxDePlus.
        if (en2 == null) {
            return;
        }
        aJeter.add(en2);
        vire = en2;

        // Snapshot of a 41 x 23 x 41 box around place. immutable() is needed because betweenClosed
        // yields one mutable position reused on each step.
        Map<BlockPos, BlockState> decor = new HashMap<>();
        for (BlockPos p : BlockPos.betweenClosed(place.offset(-20, -10, -20), place.offset(20, 12, 20))) {
            decor.put(p.immutable(), level.getBlockState(p));
        }
        Suivi su = new Suivi();
        // The counters are static and shared by every creature, so only the differences from these
        // readings are reported.
        int ev0 = Virecuvier.evitements;
        int rj0 = Virecuvier.rejets;
        int ec0 = Virecuvier.ecarts;
        int rl0 = Virecuvier.relaisPris;
        // 600 directly driven ticks. The flight must stay clean, stay within 35 blocks of the
        // foyer, cover more than 60 blocks and leave the creature alive.
        for (int i = 0; i < 600; i++) {
            vire.tick();
            su.voir(level, vire);
        }
        verif(su.propre() && su.loin <= 35 && su.chemin > 60 && vire.isAlive(),
                "t258 : vol reel suivi (" + su + ", esquives " + (Virecuvier.evitements - ev0)
                        + ", points refuses " + (Virecuvier.rejets - rj0)
                        + ", ecarts de cascade " + (Virecuvier.ecarts - ec0)
                        + ", etapes de retour " + (Virecuvier.relaisPris - rl0) + ")");

        // A null perch skips the landing check, and pr == null then counts as a pass.
        BlockPos pr = VirecuviersS12.chercherPerchoir(level, place, r);
        boolean pose = false;
        String sur = "aucun rebord a 16 blocs du foyer";
        Suivi sp = new Suivi();
        if (pr != null) {
            int p0 = Virecuvier.poses;
            // lasse() is called only at loop indices that are multiples of 150 and only in state
            // 0, until posee() holds or 1500 ticks pass.
            for (int i = 0; i < 1500 && !vire.posee(); i++) {
                if (i % 150 == 0 && vire.etat() == 0) {
                    vire.lasse();
                }
                vire.tick();
                sp.voir(level, vire);
            }
            BlockPos blocPose = vire.blockPosition();
            // A landing needs posee(), a new poses count and perche() true for the block the
            // creature ended in.
            pose = vire.posee() && Virecuvier.poses > p0 && VirecuviersS12.perche(level, blocPose);
            sur = blocPose.toShortString() + " sur " + level.getBlockState(blocPose.below()).getBlock().getName().getString()
                    + (pose ? "" : ", rebord vu " + pr.toShortString() + ", etat " + vire.etat());
        }

        int change = 0;
        // States are compared by identity, which works because block states are shared instances;
        // any difference in the box counts as a changed block.
        for (Map.Entry<BlockPos, BlockState> e : decor.entrySet()) {
            if (level.getBlockState(e.getKey()) != e.getValue()) {
                change++;
            }
        }
        verif((pr == null || pose) && sp.propre() && change == 0,
                String.format(Locale.ROOT, "t258 : pose reelle (%s : %s) ; %s ; decor intact (%d blocs changes / %d)",
                        pr == null ? "sans objet" : pose ? "posee" : "PAS posee", sur, sp,
                        change, decor.size()));
    }

    /**
     * Spawns an arena creature with its foyer as a summoned mob, clears repos and registers it in
     * aJeter.
     */
    private static Virecuvier bete(ServerLevel level, double x, double y, double z, BlockPos foyer, List<Entity> aJeter) {
        Virecuvier vire = FauneS12.VIRECUVIER.get().create(level);
        vire.foyer(foyer);
        vire.moveTo(x, y, z, 0, 0);
        vire.finalizeSpawn(level, level.getCurrentDifficultyAt(foyer), MobSpawnType.MOB_SUMMONED, null);
        level.addFreshEntity(vire);
        vire.repos(0);
        aJeter.add(vire);
        return vire;
    }

    /**
     * Spawns a tracked zombie with NoAI, so it stays where placed as a target.
     */
    private static Zombie zombie(ServerLevel level, double x, double y, double z, List<Entity> aJeter) {
        Zombie zo = EntityType.ZOMBIE.create(level);
        zo.setNoAi(true);
        zo.moveTo(x, y, z, 0, 0);
        level.addFreshEntity(zo);
        aJeter.add(zo);
        return zo;
    }

    // Fait tourner la bete jusqu'a ce que la condition tienne : tics ecoules, ou -1 au-dela de max
    private static int jusqua(ServerLevel level, Virecuvier vire, Predicate<Virecuvier> cond,
                              int max, Suivi suivi, Runnable chaque) {
        // The condition is tested before each tick, so a condition that is already true returns 0
        // and one that becomes true after three ticks returns 3. A final test after max ticks
        // returns max instead of -1.
        for (int i = 0; i < max; i++) {
            if (cond.test(vire)) {
                return i;
            }
            // chaque runs before each tick, which lets callers adjust the world, such as turning
            // the shield bearer.
            if (chaque != null) {
                chaque.run();
            }
            vire.tick();
            suivi.voir(level, vire);
        }
        return cond.test(vire) ? max : -1;
    }

    // Enferme la position dans une cabane de pierre ; rend les blocs poses pour pouvoir la rouvrir
    private static List<BlockPos> cabane(ServerLevel level, BlockPos centre) {
        // Wall columns where max(|dx|, |dz|) is 2 on layers 0 to 2, plus a full 5 x 5 roof on
        // layer 3, leave a 3 x 3 x 3 space inside; at most 73 blocks are placed.
        List<BlockPos> pose = new ArrayList<>();
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                for (int dy = 0; dy <= 3; dy++) {
                    boolean mur = Math.max(Math.abs(dx), Math.abs(dz)) == 2;
                    if (mur || dy == 3) {
                        BlockPos p = centre.offset(dx, dy, dz);
                        // Only air is replaced and recorded, so ouvrir removes only what this call
                        // added and leaves existing blocks in place.
                        if (level.getBlockState(p).isAir()) {
                            level.setBlock(p, Blocks.STONE.defaultBlockState(), 18);
                            pose.add(p);
                        }
                    }
                }
            }
        }
        return pose;
    }

    /**
     * Sets every recorded position back to air; the list itself is kept.
     */
    private static void ouvrir(ServerLevel level, List<BlockPos> pose) {
        for (BlockPos p : pose) {
            level.setBlock(p, Blocks.AIR.defaultBlockState(), 18);
        }
    }

    private static void face(LivingEntity a, Entity cible) {
        // Minecraft yaw 0 faces +Z, so the atan2 angle in degrees minus 90 gives the yaw. A target
        // due +X gives atan2(0, 1) = 0 and a yaw of -90.
        float cap = (float) (Mth.atan2(cible.getZ() - a.getZ(), cible.getX() - a.getX()) * (180 / Math.PI)) - 90;
        // Body, head and view yaw all receive the same value.
        a.setYRot(cap);
        a.setYHeadRot(cap);
        a.yBodyRot = cap;
    }

    /**
     * Scripted arena sequence with one creature. It covers line of sight, cruising, landing,
     * target choice, the dive, bites, the shield, cover, losing the target, acid, the membrane
     * item and the way home.
     */
    private static void arene(ServerLevel level, int cx, int cy, int cz, List<Entity> aJeter) {
        // The foyer is 12 blocks west of the pillar and 8 blocks above the floor.
        BlockPos foyer = new BlockPos(cx - 6, cy + 8, cz);
        Virecuvier vire = bete(level, cx - 6.5, cy + 9, cz - 6.5, foyer, aJeter);
        Vec3 face = new Vec3(cx + 12.5, cy + 9, cz + 0.5);
        Vec3 mur = new Vec3(cx + 2.5, cy + 9, cz + 0.5);

        // From (cx - 2.5, cz + 0.5), the line to x cx + 12.5 crosses the pillar at cx + 6 and must
        // be refused, while the shorter line to cx + 2.5 stops before it and must pass. The far
        // point itself must be free.
        boolean ligne = !vire.ligneLibre(new Vec3(cx - 2.5, cy + 9, cz + 0.5), face, 0.3)
                && vire.ligneLibre(new Vec3(cx - 2.5, cy + 9, cz + 0.5), mur, 0.3)
                && vire.libre(face);

        // The cruise runs with repos set to 1 000 000. The check wants more than 80 blocks of
        // path, and flapping on some ticks but not on all.
        vire.repos(1_000_000);
        Suivi su = new Suivi();
        int ev0 = Virecuvier.evitements;
        int p0 = Virecuvier.poses;
        for (int i = 0; i < 600; i++) {
            vire.tick();
            su.voir(level, vire);
        }
        verif(ligne && su.propre() && su.chemin > 80 && su.bat > 0 && su.bat < su.tics,
                "t258 : arene : ligne droite barree par le mur refusee (" + ligne
                        + "), croisiere plane / battements (" + su + ", esquives " + (Virecuvier.evitements - ev0)
                        + ", etat final " + vire.etat() + ", blocages de retour " + Virecuvier.blocages
                        + ", etapes " + Virecuvier.relaisPris + ")");

        int e0 = Virecuvier.envols;
        Suivi sp = new Suivi();
        // Unlike reelle, this loop times lasse() on the creature's own horloge() rather than on
        // the loop index.
        int t1 = jusqua(level, vire, Virecuvier::posee, 1500, sp, () -> {
            if (vire.etat() == 0 && vire.horloge() % 150 == 0) {
                vire.lasse();
            }
        });
        BlockPos sur = vire.blockPosition();
        // The perched block must be at y cy + 6, the top of the 2 x 2 ledge, so landing on the
        // floor or on the roof fails.
        boolean vraiRebord = t1 >= 0 && VirecuviersS12.perche(level, sur) && sur.getY() == cy + 6;
        // sp keeps counting through takeoff. Leaving state 1 within 540 ticks and a new envols
        // count are both required.
        int t2 = jusqua(level, vire, v -> v.etat() != 1, 540, sp, null);
        verif(vraiRebord && Virecuvier.poses > p0 && t2 >= 0 && Virecuvier.envols > e0 && sp.propre(),
                String.format(Locale.ROOT, "t258 : arene : se pose sur le rebord du pilier (%s, en %d tics), repart apres %d tics ; %s",
                        sur.toShortString(), t1, t2, sp));

        vire.repos(0);
        // A fixed profile gives the same fake player on each run. It is cleared of items and
        // effects before use.
        FakePlayer joueur = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("25800000-0000-0000-0000-000000000258"), "VireA"));
        joueur.getInventory().clearContent();
        joueur.removeAllEffects();
        joueur.moveTo(cx - 8.5, cy, cz + 8.5);
        vire.temoin(joueur);
        Suivi sc = new Suivi();
        joueur.setGameMode(GameType.CREATIVE);
        // Creative and spectator modes each get 80 ticks in which proie must stay null; jusqua
        // returns -1 when proie never becomes set.
        boolean creatif = jusqua(level, vire, v -> v.proie() != null, 80, sc, null) < 0;
        joueur.setGameMode(GameType.SPECTATOR);
        boolean spect = jusqua(level, vire, v -> v.proie() != null, 80, sc, null) < 0;
        joueur.setGameMode(GameType.SURVIVAL);
        // In survival the creature must reach state 2 with the player as proie within 200 ticks.
        int tJoueur = jusqua(level, vire, v -> v.etat() == 2 && v.proie() == joueur, 200, sc, null);
        int ab0 = Virecuvier.abandons;
        // Switching back to creative must drop the target within 20 ticks and raise abandons.
        joueur.setGameMode(GameType.CREATIVE);
        int ta = jusqua(level, vire, v -> v.proie() == null, 20, sc, null);
        verif(creatif && spect && tJoueur >= 0 && ta >= 0 && Virecuvier.abandons > ab0 && sc.propre(),
                String.format(Locale.ROOT, "t258 : creatif et spectateur ignores (%s, %s) ; joueur en survie vu : orbite en %d tics ; repasse creatif : abandon en %d tics ; %s",
                        creatif, spect, tJoueur, ta, sc));

        // The player returns to survival, and the zombie replaces it as temoin at the same spot.
        joueur.setGameMode(GameType.SURVIVAL);
        vire.temoin(null);
        Zombie z = zombie(level, cx - 8.5, cy, cz + 8.5, aJeter);
        vire.temoin(z);
        vire.repos(0);
        Suivi sd = new Suivi();
        int an0 = Virecuvier.annonces;
        int pq0 = Virecuvier.piques;
        // The three waits run back to back: state 2, then 3, then 4. tPiq of at least 23 means
        // state 3 lasted 23 ticks or more.
        int tOrb = jusqua(level, vire, v -> v.etat() == 2, 500, sd, null);
        int tAnn = jusqua(level, vire, v -> v.etat() == 3, 400, sd, null);
        int tPiq = jusqua(level, vire, v -> v.etat() == 4, 100, sd, null);
        Vec3 d0 = vire.direction();
        Vec3 verrou0 = vire.verrou();
        // Height of the creature above the zombie when the dive starts, shown in the message.
        double haut = vire.getY() - z.getY();

        boolean telegraphe = tAnn >= 0 && tPiq >= 23
                && Virecuvier.annonces > an0 && Virecuvier.piques > pq0 && d0 != null;
        float pv0 = z.getHealth();
        int m0 = Virecuvier.morsures;
        int ra0 = Virecuvier.rates;
        boolean verrouille = true;
        boolean aligne = true;
        if (telegraphe) {
            // La cible s'ecarte de 5 blocs sur le cote : le pique doit garder sa direction
            Vec3 dh = new Vec3(-d0.z, 0, d0.x).normalize();
            // dh is d0 turned 90 degrees in the horizontal plane: d0 (0.6, -0.8, 0) gives (0, 0,
            // 0.6), normalised to (0, 0, 1).
            z.moveTo(z.getX() + dh.x * 5, z.getY(), z.getZ() + dh.z * 5);
            // Up to 42 dive ticks. On each tick the direction and the lock must stay exactly equal
            // to their starting values.
            for (int i = 0; i < 42 && vire.etat() == 4; i++) {
                verrouille = verrouille && d0.equals(vire.direction()) && verrou0.equals(vire.verrou());
                Vec3 dv = vire.getDeltaMovement();
                // Speed is checked only on ticks without collision, since a collision changes
                // velocity. A dot product above 0.999 allows about 2.6 degrees off the locked
                // direction.
                if (!vire.horizontalCollision && !vire.verticalCollision) {
                    aligne = aligne && dv.length() > 0.5 && dv.normalize().dot(d0) > 0.999;
                }
                vire.tick();
                sd.voir(level, vire);
            }
        }
        // A miss means a new rates count, no bite, unchanged zombie health and state 6.
        boolean rate = Virecuvier.rates > ra0 && Virecuvier.morsures == m0
                && z.getHealth() == pv0 && vire.etat() == 6;

        float h0 = vire.getHealth();
        // A 4-point magic hit must cost exactly 6 health during state 6, a factor of 1.5.
        vire.hurt(level.damageSources().magic(), 4);
        float perte = h0 - vire.getHealth();
        int tRec = jusqua(level, vire, v -> v.etat() != 6, 80, sd, null);
        // Remaining repos after recovery, read as repos() minus horloge(). At least 525 is
        // required, and no target may be taken during the next 300 ticks.
        long reposFin = vire.repos() - vire.horloge();
        int tPause = jusqua(level, vire, v -> v.proie() != null, 300, sd, null);

        verif(telegraphe && verrouille && aligne && rate
                        && Math.abs(perte - 6.0f) < 0.01f
                        && tRec >= 67 && reposFin >= 525 && tPause < 0 && sd.propre(),
                String.format(Locale.ROOT, "t258 : orbite en %d tics puis ANNONCE (cri, ailes ouvertes) %d tics avant le piqué (%s) ; "
                                + "trajectoire verrouillee vers la position d'alors (%.1f blocs plus haut), la cible s'ecarte de 5 blocs : "
                                + "direction inchangee (%s), vitesse alignee (%s), rate sans morsure (%s) ; "
                                + "recuperation vulnerable (4 -> %.1f degats), %d tics ; "
                                + "puis pause (%d tics restants, aucune visee pendant 300 tics : %s) ; %s",
                        tOrb, tPiq, telegraphe, haut, verrouille, aligne, rate,
                        perte, tRec, reposFin, tPause < 0, sd));

        // The zombie is reset to full health at its spot with no velocity, so bite damage and
        // knockback are measured from rest.
        vire.repos(0);
        z.setHealth(z.getMaxHealth());
        z.moveTo(cx - 8.5, cy, cz + 8.5);
        z.setDeltaMovement(Vec3.ZERO);
        Suivi se = new Suivi();
        int m1 = Virecuvier.morsures;
        float pz = z.getHealth();
        // Waits up to 900 ticks for the morsures counter to rise. degats must be in (4.5, 5.01],
        // and knockback must be below 0.5 horizontally and at most 0.45 upward.
        int tm = jusqua(level, vire, v -> Virecuvier.morsures > m1, 900, se, null);
        Vec3 recul = z.getDeltaMovement();
        float degats = pz - z.getHealth();
        boolean apres = vire.etat() == 5;
        // v -> false always runs the full 200 ticks, and no second bite may occur during them.
        jusqua(level, vire, v -> false, 200, se, null);
        verif(tm >= 0 && degats > 4.5f && degats <= 5.01f
                        && recul.horizontalDistance() < 0.5 && recul.y <= 0.45
                        && apres && Virecuvier.morsures == m1 + 1 && se.propre(),
                String.format(Locale.ROOT, "t258 : morsure de passage en %d tics : %.2f degats, recul %.2f (vertical %.2f), puis il remonte (%s) ; une seule morsure (%d) ; %s",
                        tm, degats, recul.horizontalDistance(), recul.y, apres, Virecuvier.morsures - m1, se));

        vire.repos(0);
        Zombie garde = zombie(level, cx - 8.5, cy, cz + 8.5, aJeter);
        // The shield bearer replaces the bitten zombie at the same spot.
        z.discard();
        garde.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.SHIELD));
        garde.startUsingItem(InteractionHand.OFF_HAND);
        // Bouclier leve depuis 20 tics, pour qu'il bloque tout de suite
        try {
            Field champ = LivingEntity.class.getDeclaredField("useItemRemaining");
            champ.setAccessible(true);
            // If the field lookup fails, only a warning is logged and the checks go on with
            // whatever use time the shield has.
            champ.setInt(garde, garde.getUseItem().getUseDuration(garde) - 20);
        } catch (ReflectiveOperationException e) {
            HoleMod.LOGGER.warn("[atelier] t258 : bouclier, champ useItemRemaining introuvable : " + e);
        }
        vire.temoin(garde);
        Suivi sf = new Suivi();
        int b0 = Virecuvier.bouclier;
        float pb = garde.getHealth();
        // Read before any tick, so it reflects the use time set through reflection rather than
        // ticks actually spent.
        boolean bloque = garde.isBlocking();
        // face() turns the bearer toward the creature before every tick.
        int tb = jusqua(level, vire, v -> Virecuvier.bouclier > b0, 900, sf, () -> face(garde, vire));
        boolean recupB = vire.etat() == 6;
        int tr = jusqua(level, vire, v -> v.etat() != 6, 110, sf, null);
        // Recovery after a shield block must last at least 97 ticks.
        verif(bloque && tb >= 0 && garde.getHealth() == pb && recupB && tr >= 97 && sf.propre(),
                String.format(Locale.ROOT, "t258 : bouclier leve (%s) : morsure bloquee en %d tics, aucun degat, recuperation longue (%d tics) ; %s",
                        bloque, tb, tr, sf));
        garde.stopUsingItem();
        vire.repos(0);

        Suivi sg = new Suivi();
        // Counters for cancelled announcements and for dives interrupted by cover.
        int an1 = Virecuvier.annulations;
        int co0 = Virecuvier.couverts;
        BlockPos pied = garde.blockPosition();
        int tAnn1 = jusqua(level, vire, v -> v.etat() == 3, 900, sg, () -> face(garde, vire));
        // Enclosing the bearer's feet after state 3 begins must end state 3 within 5 ticks, with
        // the creature back in state 2 and annulations raised.
        List<BlockPos> abri = cabane(level, pied);
        int tAnnule = jusqua(level, vire, v -> v.etat() != 3, 5, sg, null);
        boolean annule = Virecuvier.annulations > an1 && vire.etat() == 2;

        ouvrir(level, abri);
        float pg = garde.getHealth();
        int bl0 = Virecuvier.bouclier;
        int mg = Virecuvier.morsures;
        // Shield use ends here, so couvert can require no shield block as well as no bite and no
        // damage.
        garde.stopUsingItem();
        int tp = jusqua(level, vire, v -> v.etat() == 4, 600, sg, null);
        // The hut goes up once state 4 starts; within 42 ticks the dive must end with couverts
        // raised.
        abri = cabane(level, pied);
        int tCouv = jusqua(level, vire, v -> v.etat() != 4, 42, sg, null);
        boolean couvert = tp >= 0 && Virecuvier.couverts > co0 && garde.getHealth() == pg
                && Virecuvier.morsures == mg && Virecuvier.bouclier == bl0;
        verif(annule && tAnnule >= 0 && couvert && sg.propre(),
                String.format(Locale.ROOT, "t258 : couvert : abri pendant le cri (annonce en %d tics) -> annonce annulee (%s), "
                                + "abri pendant le piqué -> piqué interrompu sans morsure (%s, %d tics) ; %s",
                        tAnn1, annule, couvert, tCouv, sg));

        vire.repos(0);
        // Lets the interrupted dive settle into state 5 or 0 before the next phase.
        jusqua(level, vire, v -> v.etat() == 5 || v.etat() == 0, 200, sg, null);
        vire.repos(0);
        ouvrir(level, abri);
        Suivi sh = new Suivi();
        int to2 = jusqua(level, vire, v -> v.etat() == 2, 300, sh, null);
        // The target is enclosed after the orbit starts. It must be dropped no sooner than 38
        // ticks, with abandons raised and state 7 or 0 afterwards.
        abri = cabane(level, pied);
        int ab1 = Virecuvier.abandons;
        int tPerdu = jusqua(level, vire, v -> v.proie() == null, 70, sh, null);
        boolean retour = vire.etat() == 7 || vire.etat() == 0;
        long rp = vire.repos() - vire.horloge();
        // The creature counts as home once it comes within 4 blocks of the centre of the foyer
        // block, within 400 ticks.
        int tFoyer = jusqua(level, vire, v -> v.position().distanceTo(Vec3.atCenterOf(foyer)) < 4.0, 400, sh, null);
        ouvrir(level, abri);
        verif(to2 >= 0 && tPerdu >= 38 && Virecuvier.abandons > ab1
                        && retour && rp > 0 && tFoyer >= 0 && sh.propre(),
                String.format(Locale.ROOT, "t258 : cible perdue de vue (enfermee) : abandon apres %d tics, retour au foyer (%d tics), pause %d tics ; %s",
                        tPerdu, tFoyer, rp, sh));

        float ha = vire.getHealth();
        // Acid damage must leave health unchanged, and addEffect must return false for the acid
        // effect.
        vire.hurt(level.damageSources().source(Acide.DEGATS), 6);
        boolean imm = vire.getHealth() == ha && !vire.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 0));
        // Cleared so that the generic hit that follows is not absorbed by the post-damage
        // invulnerability window.
        vire.invulnerableTime = 0;
        vire.hurt(level.damageSources().generic(), 2);
        verif(imm && vire.getHealth() < ha,
                "t258 : acide sans effet (degats, brulure) ; blessable autrement");

        joueur.setGameMode(GameType.SURVIVAL);
        joueur.getAbilities().flying = false;
        joueur.getInventory().clearContent();
        // Two membrane items in hand, so the test can see one being consumed.
        ItemStack voile = new ItemStack(ButinS12.VOILE.get(), 2);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, voile);
        joueur.moveTo(cx - 14.5, cy + 10, cz + 14.5);
        joueur.setOnGround(false);
        // Sets up a falling state: off the ground, 10 blocks of fall and a downward speed of 1.
        joueur.fallDistance = 10;
        joueur.setDeltaMovement(0, -1, 0);
        // Captures the player's state before use, for the failure message.
        String diag = String.format(Locale.ROOT,
                "sol %s, elytre %s, liquide %s, echelle %s, vol %s, chute %.1f, vy %.2f, recharge %s, objet %s",
                joueur.onGround(), joueur.isFallFlying(), joueur.isInLiquid(), joueur.onClimbable(),
                joueur.getAbilities().flying, joueur.fallDistance, joueur.getDeltaMovement().y,
                joueur.getCooldowns().isOnCooldown(ButinS12.VOILE.get()), joueur.getMainHandItem());
        // The first use must cut fall distance from 10 to 3, set vertical speed to -0.3, leave one
        // item and add no slow falling.
        boolean ok1 = ButinS12.Voile.ouvrir(joueur, joueur.getMainHandItem());
        float fd = joueur.fallDistance;
        double vy = joueur.getDeltaMovement().y;
        int reste = joueur.getMainHandItem().getCount();
        joueur.fallDistance = 10;
        joueur.setDeltaMovement(0, -1, 0);
        // An immediate second use with the same fall must fail, which the message reports as the
        // cooldown.
        boolean ok2 = ButinS12.Voile.ouvrir(joueur, joueur.getMainHandItem());
        // With the cooldown removed, a slow -0.1 descent with no fall distance must still be
        // refused.
        joueur.getCooldowns().removeCooldown(ButinS12.VOILE.get());
        joueur.fallDistance = 0;
        joueur.setDeltaMovement(0, -0.1, 0);
        boolean ok3 = ButinS12.Voile.ouvrir(joueur, joueur.getMainHandItem());
        verif(ok1 && Math.abs(fd - 3.0f) < 0.01f && Math.abs(vy - (-0.3)) < 1e-6
                        && reste == 1 && !ok2 && !ok3 && !joueur.hasEffect(MobEffects.SLOW_FALLING),
                String.format(Locale.ROOT, "t258 : voile de membrane : en chute -> chute comptee %.1f / 10 (amortie, pas annulee), "
                                + "vitesse %.2f, consommee (%d restante), pas de chute lente ; recharge (%s) ; inutile hors chute (%s) [%s]",
                        fd, vy, reste, !ok2, !ok3, diag));
        joueur.getInventory().clearContent();

        // Final check: starting without gravity from a low spot 0.75 blocks east of the pillar's
        // far face, the creature must come within 4 blocks of the foyer in 900 ticks.
        vire.temoin(null);
        vire.repos(1_000_000);
        vire.setNoGravity(true);
        vire.moveTo(cx + 7.75, cy + 3, cz + 4.5, 0, 0);
        vire.setDeltaMovement(Vec3.ZERO);
        vire.rentrer();
        int bq0 = Virecuvier.blocages;
        int rl1 = Virecuvier.relaisPris;
        Suivi sk = new Suivi();
        int tk = jusqua(level, vire, v -> v.position().distanceTo(Vec3.atCenterOf(foyer)) < 4.0, 900, sk, null);
        verif(tk >= 0 && sk.propre(),
                String.format(Locale.ROOT, "t258 : retour de derriere le mur (colle, en bas) : foyer atteint en %d tics (etapes %d, blocages leves %d) ; %s",
                        tk, Virecuvier.relaisPris - rl1, Virecuvier.blocages - bq0, sk));
    }

    /**
     * Checks content registered for the creature: loot table, recipes and their outputs, the
     * absence of armour items, sounds, spawn egg, implant, stack size, language keys and sound
     * definitions.
     */
    private static void ressources(MinecraftServer server, ServerLevel level, EntityType<Virecuvier> type) {
        // A missing table resolves to LootTable.EMPTY, which fails this check.
        verif(server.reloadableRegistries().getLootTable(type.getDefaultLootTable()) != LootTable.EMPTY,
                "t258 : table de butin du virecuvier (1-2 membranes, 0-1 crochet)");

        boolean recettes = true;
        for (String id : new String[]{"hole_voile_membrane", "hole_fleches_crochet", "hole_cuir_virecuvier", "implant_virecuvier"}) {
            // Each id resolves as fentetia_hole:hole/<id>
            recettes &= server.getRecipeManager().byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id)).isPresent();
        }
        // resultat yields ItemStack.EMPTY for a missing recipe, so the item and count checks fail
        // instead of throwing.
        ItemStack vo = resultat(server, level, "hole_voile_membrane");
        ItemStack fl = resultat(server, level, "hole_fleches_crochet");
        ItemStack cu = resultat(server, level, "hole_cuir_virecuvier");
        verif(recettes && vo.is(ButinS12.VOILE.get()) && vo.getCount() == 2 && fl.is(Items.ARROW)
                        && fl.getCount() == 4 && cu.is(Items.LEATHER),
                "t258 : 4 recettes (voile x" + vo.getCount() + ", fleches a crochet x" + fl.getCount()
                        + ", cuir de membrane, implant)");

        boolean armure = false;
        // Any ArmorItem whose id path contains "virecuvier" or equals the membrane sail id sets
        // armure and fails the check.
        for (Item i : BuiltInRegistries.ITEM) {
            String id = BuiltInRegistries.ITEM.getKey(i).getPath();
            armure |= (i instanceof ArmorItem)
                    && (id.contains("virecuvier") || id.equals("hole_voile_membrane"));
        }
        boolean sons = FauneS12.VIRE_AMBIANT.get() != null && FauneS12.VIRE_CRI.get() != null
                && FauneS12.VIRE_PIQUE.get() != null && FauneS12.VIRE_MORSURE.get() != null
                && FauneS12.VIRE_BLESSE.get() != null && FauneS12.VIRE_MORT.get() != null
                && FauneS12.VIRE_BATTEMENT.get() != null && FauneS12.VIRE_POSE.get() != null
                && FauneS12.VIRE_RECUP.get() != null && FauneS12.VIRE_VOILE.get() != null;
        verif(!armure && sons && FauneS12.OEUF_VIRECUVIER.get() != null
                && Implants.OBJETS.containsKey("fentetia_hole:hole_virecuvier")
                && ButinS12.VOILE.get().getDefaultMaxStackSize() == 8,
                "t258 : pas d'armure, oeuf, 10 sons, implant, voile par 8");

        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        JsonObject so = lire("/assets/fentetia_hole/sounds.json");
        // 8 fixed keys plus 10 subtitle keys make 18, and each one must exist in both the fr and
        // en files.
        List<String> cles = new ArrayList<>(List.of("entity.fentetia_hole.hole_virecuvier",
                "item.fentetia_hole.hole_virecuvier_spawn_egg", "item.fentetia_hole.hole_membrane_virecuvier",
                "item.fentetia_hole.hole_crochet_virecuvier", "item.fentetia_hole.hole_voile_membrane",
                "item.fentetia_hole.hole_voile_membrane.info", "item.fentetia_hole.hole_implant_virecuvier",
                "message.fentetia_hole.voile.sol"));
        int manque = 0;
        // Each sound suffix adds a subtitle key and must also appear as an event in sounds.json;
        // an unreadable file counts every lookup as missing.
        for (String s : new String[]{"ambient", "cri", "pique", "morsure", "hurt", "death",
                "flap", "land", "recup", "voile"}) {
            cles.add("subtitles.fentetia_hole.entity.hole_virecuvier." + s);
            if (so == null || !so.has("entity.hole_virecuvier." + s)) {
                manque++;
            }
        }
        for (String cle : cles) {
            if (fr == null || en == null || !fr.has(cle) || !en.has(cle)) {
                manque++;
            }
        }
        // manque can reach 28: 10 sound events plus 18 keys.
        verif(manque == 0, "t258 : " + cles.size() + " cles de langue fr/en (noms, info, 10 sous-titres) et sons.json ("
                + manque + " manquantes)");
    }

    /**
     * Looks up the recipe by the same namespaced id as above and returns its result stack for the
     * level's registries.
     */
    private static ItemStack resultat(MinecraftServer server, ServerLevel level, String id) {
        return server.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + id))
                .map(h -> h.value().getResultItem(level.registryAccess()))
                .orElse(ItemStack.EMPTY);
    }

    /**
     * Checks the animation file, the geometry bones and both textures, all read from the jar.
     */
    private static void animations() {
        JsonObject anim = lire("/assets/fentetia_hole/animations/entity/hole/virecuvier.animation.json");
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/virecuvier.geo.json");
        boolean tex = Virecuvier.class.getResource("/assets/fentetia_hole/textures/entity/hole/virecuvier.png") != null
                && Virecuvier.class.getResource("/assets/fentetia_hole/textures/entity/hole/virecuvier_glowmask.png") != null;
        // The textures are not needed to continue; tex only joins the final check.
        if (anim == null || geo == null) {
            verif(false, "t258 : animation et modele lisibles dans le jar");
            return;
        }
        Set<String> os = new HashSet<>();
        // Bone names come from the first geometry entry only.
        for (JsonElement e : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones")) {
            os.add(e.getAsJsonObject().get("name").getAsString());
        }
        JsonObject animes = anim.getAsJsonObject("animations");
        boolean noms = true;
        boolean osOk = true;
        boolean ailes = true;
        for (String nom : ANIMS) {
            noms &= animes.has("animation.virecuvier." + nom);
        }
        // Every bone an animation names must exist in the model. Every animation except those
        // whose key ends in "morsure" must move aile_int_d and aile_ext_g.
        for (Map.Entry<String, JsonElement> e : animes.entrySet()) {
            Set<String> bones = e.getValue().getAsJsonObject().getAsJsonObject("bones").keySet();
            for (String b : bones) {
                osOk &= os.contains(b);
            }
            if (!e.getKey().endsWith("morsure")) {
                ailes &= bones.contains("aile_int_d") && bones.contains("aile_ext_g");
            }
        }
        // Starts with noms, so the three lookups run only when all eight animations exist and
        // cannot hit a missing one.
        boolean gueule = noms
                && animes.getAsJsonObject("animation.virecuvier.annonce").getAsJsonObject("bones").has("machoire")
                && animes.getAsJsonObject("animation.virecuvier.morsure").getAsJsonObject("bones").has("machoire")
                && animes.getAsJsonObject("animation.virecuvier.plane").getAsJsonObject("bones").has("queue3");
        boolean forme = true;
        // Sixteen bones the model must contain.
        for (String b : new String[]{"corps", "tete", "machoire", "croc_d", "croc_bas_g", "corne_d", "oeil_g",
                "aile_int_d", "aile_ext_d", "aile_int_g", "aile_ext_g", "queue0", "queue3",
                "gouvernail", "patte_d", "serre_g"}) {
            forme &= os.contains(b);
        }
        verif(noms && osOk && ailes && gueule && forme && tex,
                "t258 : " + ANIMS.size() + " animations (pose, plane, battement, annonce, pique, morsure, recup, mort), "
                        + os.size() + " os (ailes bras + main, tete a crochets, queue gouvernail, serres), texture et glowmask");
    }

    /**
     * Reads a JSON object from the classpath. A missing resource, a parse error or a non-object
     * root gives null, which callers treat as a failure.
     */
    private static JsonObject lire(String chemin) {
        // try-with-resources closes the stream on every path.
        try (InputStream flux = Virecuvier.class.getResourceAsStream(chemin)) {
            return flux == null ? null
                    : JsonParser.parseReader(new InputStreamReader(flux, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }
}
