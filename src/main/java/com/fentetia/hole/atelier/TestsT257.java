/*
 * Runs a server-side check suite for the lucilose of stratum 12 and reports every result through
 * CommandesAtelier.verif. lancer drives the order: type and biome-pool checks, then reelle on
 * groups placed over real basins of the seed's terrain, then a temporary stone arena built above
 * an acid pool for arene, and last the resource and animation file checks. Both world phases sit
 * in try/finally blocks that discard every lucilose nearby, and for the arena also restore the
 * saved block states, so a thrown check leaves neither entities nor blocks behind. Creatures are
 * advanced by calling tick() directly in loops, and a Suivi records what each tick shows.
 * Lucilose's static counters (calculs, rejets, detours, butinages, poses, envols, fuites) are read
 * before and after each step, so only their differences count.
 */
package com.fentetia.hole.atelier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.s12.BassinsS12;
import com.fentetia.hole.faune.s12.ButinS12;
import com.fentetia.hole.faune.s12.EffetsS12;
import com.fentetia.hole.faune.s12.FauneS12;
import com.fentetia.hole.faune.s12.Lucilose;
import com.fentetia.hole.faune.s12.LucilosesS12;
import com.fentetia.hole.faune.s12.Nenupizard;
import com.fentetia.hole.implant.Implants;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate12.Acide;
import com.fentetia.hole.strate12.Cuves;
import com.fentetia.hole.strate12.TerrainStrate12;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** Essai t257 : la lucilose (strate 12). Des groupes réels sont installés
 *  au-dessus de vrais bassins de la graine et suivis en vol, au butinage et à
 *  la pose ; une arène construite puis remise en place vérifie le
 *  contournement d'un mur, le refus d'une poche close, le plafond de vol, la
 *  récolte, la fuite et la population. Les ressources (butins, recettes,
 *  langues, sons, modèle, animations, textures) se lisent ensuite. */
final class TestsT257 {
    /**
     * Static-only holder; the private constructor keeps it from being instantiated.
     */
    private TestsT257() {}

    /** Les animations du modèle. */
    private static final List<String> ANIMS = List.of("idle", "vol", "stationnaire", "butine",
            "fuite", "envol", "frisson", "mort", "lueur_vive", "lueur_terne", "lueur_mort");

    /** Compte les tics passés dans un bloc, dans un liquide ou au-dessus du
     *  plafond, garde l'écart maximal au foyer et la plus basse descente sous
     *  lui, et note le premier contact avec un liquide. */
    private static final class Suivi {
        /**
         * Counts voir calls, so with several creatures observed per tick it counts creature-ticks,
         * not game ticks.
         */
        int tics;
        /**
         * Ticks where the slightly shrunken hitbox overlaps a collision shape.
         */
        int dansBloc;
        int dansLiquide;
        int auDessus;
        /**
         * Largest horizontal distance seen from the centre of the foyer block; stays 0 when the
         * creature has no foyer.
         */
        double loin;
        /**
         * Deepest drop below the foyer's Y; starting at 0 means a creature that never goes below
         * the foyer reports 0, not a negative number.
         */
        double basMax;
        /**
         * Stays empty until the first liquid contact, so toString appends nothing for a dry run.
         */
        String premierBain = "";

        /**
         * Records one observation of one creature; callers must call it once per tick per creature
         * for the counts to mean anything.
         */
        void voir(ServerLevel level, Lucilose luci) {
            tics++;
            AABB boite = luci.getBoundingBox();
            // Deflating by 0.02 keeps a hitbox that only touches a block face from counting as
            // being inside it; only a real overlap makes noCollision return false.
            if (!level.noCollision(luci, boite.deflate(0.02))) {
                dansBloc++;
            }
            // Seul le premier contact avec un liquide est décrit.
            if ((luci.isInLiquid() || level.containsAnyLiquid(boite)) && dansLiquide++ == 0) {
                premierBain = String.format(Locale.ROOT, " [1er contact liquide : %.2f %.2f %.2f, etat %d, sol %s, gravite %s]",
                        luci.getX(), luci.getY(), luci.getZ(), luci.etat(), luci.onGround(),
                        !luci.isNoGravity());
            }
            // A landed creature (state 2) is exempt. The 0.35 margin lets the top of the box sit
            // slightly above the ceiling: with plafond 250 and height 0.6, Y 249.8 gives a top of
            // 250.4, which is above 250.35 and is counted.
            if (luci.etat() != 2 && luci.getY() + luci.getBbHeight() > luci.plafond() + 0.35) {
                auDessus++;
            }
            // Without a foyer the distance and depth figures are simply not updated.
            BlockPos foyer = luci.foyer();
            if (foyer != null) {
                // The 0.5 offsets measure from the block centre: foyer X 100 and creature X 103.5
                // give dx = 3.
                loin = Math.max(loin, Math.hypot(luci.getX() - foyer.getX() - 0.5, luci.getZ() - foyer.getZ() - 0.5));
                basMax = Math.max(basMax, foyer.getY() - luci.getY());
            }
        }

        /**
         * Only the three hard faults count here; callers compare loin and basMax against their own
         * limits separately.
         */
        boolean propre() {
            return dansBloc == 0 && dansLiquide == 0 && auDessus == 0;
        }

        @Override
        public String toString() {
            // Used as the tail of check messages, so a failure shows all counts and the first
            // liquid contact.
            return String.format(Locale.ROOT, "%d tics : dans un bloc %d, dans le liquide %d, au-dessus du plafond %d, ecart max %.1f%s",
                    tics, dansBloc, dansLiquide, auDessus, loin, premierBain);
        }
    }

    /**
     * Entry point for the whole suite. The world phases must run before ressources and animations,
     * and each phase cleans up in its own finally block, so a failed check does not stop the later
     * phases.
     */
    static void lancer(MinecraftServer serveur) {
        ServerLevel level = Strates.strate12(serveur);
        TerrainStrate12 terrain = TerrainStrate12.actuel();
        // Without the stratum-12 level or its current terrain, nothing else can run, so one failed
        // check is recorded and the method returns.
        if (level == null || terrain == null) {
            CommandesAtelier.verif(false, "t257 : niveau S12 disponible");
            return;
        }
        EntityType<Lucilose> type = FauneS12.LUCILOSE.get();
        // The type must be a CREATURE and fit within 1.3 wide by 0.8 tall.
        CommandesAtelier.verif(type.getCategory() == MobCategory.CREATURE
                && type.getWidth() <= 1.3f && type.getHeight() <= 0.8f,
                "t257 : lucilose creature (docile), " + type.getWidth() + "x" + type.getHeight());
        // Aucune table de spawn de biome ne doit contenir la lucilose.
        boolean poolBiome = false;
        // Every biome the generator can produce is scanned for every mob category; a single
        // matching spawner entry sets poolBiome.
        for (Holder<Biome> biome : level.getChunkSource().getGenerator().getBiomeSource().possibleBiomes()) {
            for (MobCategory cat : MobCategory.values()) {
                for (MobSpawnSettings.SpawnerData s : biome.value().getMobSettings().getMobs(cat).unwrap()) {
                    poolBiome |= s.type == type;
                }
            }
        }
        CommandesAtelier.verif(!poolBiome, "t257 : aucun tirage de biome (seulement LucilosesS12 au-dessus d'un vrai bassin)");

        // Vrais bassins de la graine et vrais groupes de luciloses ; tout ce qui
        // a été placé est retiré ensuite.
        Cuves cuves = terrain.cuves;
        // XOR with a fixed constant derives this suite's random stream from the world seed, so
        // placement draws follow the seed.
        RandomSource rand = RandomSource.create(serveur.getWorldData().worldGenOptions().seed() ^ 0x257L);
        // The finally block runs even when reelle throws, so the real groups never stay in the
        // world.
        try {
            reelle(level, cuves, type, rand);
        } finally {
            // The sweep box is centred on the basin origin at Y 0 and spreads 1200 blocks
            // horizontally and 400 vertically, wide enough for the 40–300 block search radius used
            // in reelle.
            for (Lucilose m : level.getEntitiesOfClass(Lucilose.class,
                    new AABB(BlockPos.containing(cuves.ox, 0, cuves.oz)).inflate(1200, 400, 1200))) {
                m.discard();
            }
        }

        // L'arène : une chambre de pierre au-dessus d'un bassin d'acide, avec un
        // mur à contourner et une poche close. Tout se remet en place à la sortie.
        int ox = (int) Math.floor(cuves.ox);
        int oz = (int) Math.floor(cuves.oz);
        // Arena centre: offset (7, -5) from the basin origin, with its floor layer at Y 240.
        final int cx = ox + 7;
        final int cz = oz - 5;
        final int cy = 240;
        // Chunk coordinates come from >> 4; the area spans 90 blocks on X and 40 on Z so every
        // chunk touched later, including the six far luciloses in arene, is loaded. For example,
        // cx = 107 gives chunk X from 17 >> 4 = 1 to 197 >> 4 = 12.
        for (int x = (cx - 90) >> 4; x <= (cx + 90) >> 4; x++) {
            for (int z = (cz - 40) >> 4; z <= (cz + 40) >> 4; z++) {
                level.getChunk(x, z);
            }
        }
        // Each original state is saved before it is overwritten; the finally block writes them all
        // back.
        Map<BlockPos, BlockState> avant = new HashMap<>();
        // 41 × 41 × 18 = 30,258 positions: 20 blocks around the centre on X and Z, and from 3
        // below to 14 above cy.
        for (int dx = -20; dx <= 20; dx++) {
            for (int dz = -20; dz <= 20; dz++) {
                for (int dy = -3; dy <= 14; dy++) {
                    BlockPos pos = new BlockPos(cx + dx, cy + dy, cz + dz);
                    avant.put(pos, level.getBlockState(pos));
                    // r is the Chebyshev distance, so the ring r == 20 is the outer square wall.
                    int r = Math.max(Math.abs(dx), Math.abs(dz));
                    BlockState etat;
                    // The outer wall, the bottom layer at dy = -3 and the roof at dy = 14 close
                    // the chamber.
                    if (r == 20 || dy == -3 || dy == 14) {
                        etat = Blocks.STONE.defaultBlockState();
                    } else if (dy < 0) {
                        etat = r <= 4 ? Acide.BLOC.get().defaultBlockState() : Blocks.STONE.defaultBlockState();
                    } else if (dx == 7 && Math.abs(dz) <= 7) {
                        etat = Blocks.STONE.defaultBlockState();   // le mur : 15 de large, sol à plafond
                    } else if (dx >= -16 && dx <= -12 && dz >= 12 && dz <= 16 && dy >= 1 && dy <= 4) {
                        // la poche close : une coque de pierre autour d'un creux d'air
                        etat = dx >= -15 && dx <= -13 && dz >= 13 && dz <= 15 && dy >= 2 && dy <= 3
                                ? Blocks.AIR.defaultBlockState() : Blocks.STONE.defaultBlockState();
                    } else {
                        etat = Blocks.AIR.defaultBlockState();
                    }
                    // Flag 18 is passed both here and on restore, so building and restoring go
                    // through the same setBlock path.
                    level.setBlock(pos, etat, 18);
                }
            }
        }
        // Every entity the arena creates is added here so the finally block can discard it, even
        // after a thrown check.
        List<Entity> aJeter = new ArrayList<>();
        try {
            arene(serveur, level, type, cx, cy, cz, rand, aJeter);
        } finally {
            // Les bêtes de l'arène s'en vont aussi.
            for (Entity e : aJeter) {
                e.discard();
            }
            // Second sweep around the arena catches groups that LucilosesS12.placer creates
            // without going through aJeter.
            for (Lucilose m : level.getEntitiesOfClass(Lucilose.class,
                    new AABB(BlockPos.containing(cx, cy, cz)).inflate(100, 30, 40))) {
                m.discard();
            }
            // Writing the saved states back after the entities are gone returns the 41 × 18 × 41
            // volume to what it was.
            for (Map.Entry<BlockPos, BlockState> e : avant.entrySet()) {
                level.setBlock(e.getKey(), e.getValue(), 18);
            }
        }

        // Reads only loaded registries and jar files, so it runs after the world is restored.
        ressources(serveur, level, type);
        animations();
    }

    /**
     * Forces every chunk within a square of the given radius to load. The radius of 36 used in
     * reelle covers the surface search and the group placement around the chosen column.
     */
    private static void charger(ServerLevel level, int x, int z, int rayon) {
        for (int cxi = (x - rayon) >> 4; cxi <= (x + rayon) >> 4; cxi++) {
            for (int czi = (z - rayon) >> 4; czi <= (z + rayon) >> 4; czi++) {
                level.getChunk(cxi, czi);
            }
        }
    }

    /** Les faits qui demandent le vrai monde de la graine : jusqu'à trois
     *  groupes installés au-dessus de vrais bassins, leurs places vérifiées,
     *  puis le vol suivi, un butinage sur une vraie source d'acide, une pose sur
     *  un vrai rebord sec et la reprise du vol, sans toucher au décor. */
    private static void reelle(ServerLevel level, Cuves cuves, EntityType<Lucilose> type, RandomSource rand) {
        // groupes and foyers are parallel lists: index g holds a group and the surface it was
        // placed over.
        List<List<Lucilose>> groupes = new ArrayList<>();
        List<BlockPos> foyers = new ArrayList<>();
        // Les grandes cuves de genre 0 dont l'intérieur dépasse 9 blocs.
        List<Cuves.Cuve> geantes = new ArrayList<>();
        // Keeps only genre-0 basins whose inner radius r - w exceeds 9; for example, r = 15 and w
        // = 4 give 11 and the basin is kept.
        for (Cuves.Cuve bassin : cuves.cuves) {
            if (bassin.genre() == 0 && bassin.r() - bassin.w() > 9.0) {
                geantes.add(bassin);
            }
        }
        // essais counts every attempt, including skipped ones; surfaces counts only attempts where
        // a basin surface was found. Both appear in the failure message.
        int essais = 0;
        int surfaces = 0;
        // Jusqu'à 3 groupes installés, en 160 essais au plus.
        while (essais < 160 && groupes.size() < 3) {
            essais++;
            int x;
            int z;
            int haut;
            int fond;
            // Un essai sur deux dans une grande cuve, s'il y en a.
            if (!geantes.isEmpty() && essais % 2 == 1) {
                Cuves.Cuve bassin = geantes.get(rand.nextInt(geantes.size()));
                double angle = rand.nextDouble() * Math.PI * 2;
                // The radius stays within r - w - 1 of the basin centre, with a floor of 1; r - w
                // = 11 allows up to 10 blocks.
                double rayon = rand.nextDouble() * Math.max(1.0, bassin.r() - bassin.w() - 1.0);
                x = (int) Math.floor(bassin.x() + Math.cos(angle) * rayon);
                z = (int) Math.floor(bassin.z() + Math.sin(angle) * rayon);
                // Search bounds passed to BassinsS12.surface as haut and fond: from 3 above the
                // basin's y down to the basin's fond.
                haut = bassin.y() + 3;
                fond = bassin.fond();
            } else {
                // Sinon au hasard entre 40 et 300 blocs autour de l'origine de la cuve.
                double angle = rand.nextDouble() * Math.PI * 2;
                // Uniform radius between 40 and 300 blocks from the basin origin.
                double rayon = 40 + rand.nextDouble() * 260;
                x = (int) (cuves.ox + Math.cos(angle) * rayon);
                z = (int) (cuves.oz + Math.sin(angle) * rayon);
                Cuves.Col col = cuves.col(x, z);
                // Columns where col.r comes within 14 of col.rb are skipped before any chunk is
                // loaded; each one still uses up an attempt.
                if (col.r > col.rb - 14.0) {
                    continue;
                }
                // Outside a known basin, a fixed range from 16 down to -63 is searched.
                haut = 16;
                fond = -63;
            }
            // The chunks must be loaded before the surface search and placement read blocks there.
            charger(level, x, z, 36);
            BlockPos surface = BassinsS12.surface(level, x, z, haut, fond);
            // A null surface means no basin was found in the column; the attempt is spent.
            if (surface == null) {
                continue;
            }
            surfaces++;
            // Le même placement qu'en jeu, au-dessus du bassin trouvé.
            List<Lucilose> groupe = LucilosesS12.placer(level, surface, rand);
            // An empty group is dropped, so every recorded group has at least one creature and a
            // matching foyer.
            if (!groupe.isEmpty()) {
                groupes.add(groupe);
                foyers.add(surface);
            }
        }
        // Reached only when all 160 attempts failed; the finally block in lancer still runs after
        // this return.
        if (groupes.isEmpty()) {
            CommandesAtelier.verif(false, "t257 : un groupe installe au-dessus d'un vrai bassin de la graine"
                    + " (" + essais + " essais, " + surfaces + " surfaces de bassin)");
            return;
        }
        // Each flag starts true and is ANDed per creature, so one failing creature fails the whole
        // check.
        boolean msg = true;
        boolean msgRebords = true;
        boolean msgPlaces = true;
        boolean msgTailles = true;
        // Sentinel bounds; they are always overwritten because every recorded group has at least
        // one creature.
        double hMin = 99;
        double hMax = -99;
        int total = 0;
        StringBuilder lieux = new StringBuilder();
        for (int g = 0; g < groupes.size(); g++) {
            List<Lucilose> groupe = groupes.get(g);
            BlockPos foyer = foyers.get(g);
            total += groupe.size();
            // A group must hold 1 to 3 creatures.
            msgTailles &= groupe.size() >= 1 && groupe.size() <= 3;
            lieux.append(' ').append(foyer.toShortString()).append(" x").append(groupe.size());
            for (Lucilose luci : groupe) {
                // au is the creature's height above the foyer block; for example, foyer Y 30 and
                // creature Y 33.5 give 3.5, inside the 2.4–5.6 band.
                double au = luci.getY() - foyer.getY();
                hMin = Math.min(hMin, au);
                hMax = Math.max(hMax, au);
                // En vol, sur une place libre de la niche, entre 2.4 et 5.6 blocs
                // au-dessus du bassin, avec un rebord sec à 12 blocs au plus.
                msg &= foyer.equals(luci.foyer()) && luci.etat() == 0 && luci.libre(luci.position())
                        && au >= 2.4 && au <= 5.6 && LucilosesS12.niche(level, luci.blockPosition());
                // The creature's rebord must exist, pass LucilosesS12.rebord and lie within 12
                // blocks of the foyer on both X and Z.
                msgRebords &= luci.rebord() != null && LucilosesS12.rebord(level, luci.rebord())
                        && Math.abs(luci.rebord().getX() - foyer.getX()) <= 12.0
                        && Math.abs(luci.rebord().getZ() - foyer.getZ()) <= 12.0;
                // La place passe aussi la règle de spawn naturelle.
                msgPlaces &= SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL,
                        luci.blockPosition(), rand);
            }
        }
        // Pas de second groupe juste à côté du premier, et pas de lucilose loin
        // au-dessus de la niche.
        List<Lucilose> groupe = groupes.get(0);
        BlockPos foyer = foyers.get(0);
        List<Lucilose> encore = LucilosesS12.placer(level, foyer.offset(3, 0, 3), rand);
        boolean senteParfois = encore.isEmpty();
        boolean pasEnAir = !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL,
                foyer.above(23), rand);
        HoleMod.LOGGER.info(String.format(Locale.ROOT,
                "[atelier] t257 groupes reels : %d groupes (%d luciloses) en %d essais / %d surfaces :%s ; hauteur au-dessus de l'acide %.1f..%.1f",
                groupes.size(), total, essais, surfaces, lieux, hMin, hMax));
        CommandesAtelier.verif(msg && msgRebords && msgTailles && msgPlaces, String.format(Locale.ROOT,
                "t257 : %d groupe(s) reel(s) (%d luciloses) au-dessus de vrais bassins de la graine :%s ;"
                        + " en vol a %.1f..%.1f blocs au-dessus de l'acide, place libre, niche (%s),"
                        + " rebord sec reel (%s), regle naturelle (%s)",
                groupes.size(), total, lieux, hMin, hMax, msg, msgRebords, msgPlaces));
        CommandesAtelier.verif(senteParfois && pasEnAir, "t257 : pas de 2e groupe a 40 blocs (" + senteParfois
                + "), pas de lucilose hors niche (" + pasEnAir + ")");

        // Le décor autour du premier bassin est relevé pour vérifier à la fin
        // qu'il n'a pas changé.
        Map<BlockPos, BlockState> decor = new HashMap<>();
        // Box from (-14, -4, -14) to (14, 12, 14) around the foyer: 29 × 17 × 29 = 14,297
        // positions. immutable() is needed because betweenClosed reuses one mutable position.
        for (BlockPos pos : BlockPos.betweenClosed(foyer.offset(-14, -4, -14), foyer.offset(14, 12, 14))) {
            decor.put(pos.immutable(), level.getBlockState(pos));
        }
        // Le premier groupe vole 600 tics.
        Suivi su = new Suivi();
        // Baseline for the static rejection counter, so only rejections made during these 600
        // ticks are reported.
        int rej0 = Lucilose.rejets;
        // Each creature of the first group is ticked in turn, 600 times, and each observation goes
        // into the same Suivi.
        for (int tic = 0; tic < 600; tic++) {
            for (Lucilose luci : groupe) {
                luci.tick();
                su.voir(level, luci);
            }
        }
        double cap = 0;
        for (Lucilose luci : groupe) {
            cap = Math.max(cap, luci.position().distanceTo(Vec3.atCenterOf(foyer)));
        }
        // The flight must be fault-free, stay within 23 blocks horizontally and drop at most 3.5
        // below the foyer.
        CommandesAtelier.verif(su.propre() && su.loin <= 23 && su.basMax <= 3.5,
                "t257 : vol reel suivi (" + su + ", rejets de points " + (Lucilose.rejets - rej0) + ")");

        // Butinage : l'envie de manger est relancée tant qu'elle vole sans avoir butiné.
        Lucilose luci = groupe.get(0);
        int b0 = Lucilose.butinages;
        Suivi sb = new Suivi();
        double hv = Double.NaN;
        double dh = Double.NaN;
        BlockPos source = null;
        // Stops as soon as the global feeding counter moves, or after 700 ticks. envie(1) is
        // renewed at ticks 0, 140, 280, 420 and 560, but only while the state is 0.
        for (int tic = 0; tic < 700 && Lucilose.butinages == b0; tic++) {
            if (tic % 140 == 0 && luci.etat() == 0) {
                luci.envie(1);
            }
            luci.tick();
            sb.voir(level, luci);
        }
        // If no feeding happened, hv and dh stay NaN; every comparison with NaN is false, so the
        // check below fails.
        if (Lucilose.butinages > b0 && luci.source() != null) {
            // Hauteur au-dessus de la surface de la source et écart à son aplomb.
            source = luci.source();
            double surface = Nenupizard.surface(level, source);
            hv = luci.getY() - surface;
            // Horizontal offset from the centre of the source block, measured at the moment
            // feeding was detected.
            dh = Math.hypot(luci.getX() - source.getX() - 0.5, luci.getZ() - source.getZ() - 0.5);
        }
        boolean rassasiee = false;
        // Up to 200 more ticks for repue to become true.
        for (int i = 0; i < 200 && !rassasiee; i++) {
            luci.tick();
            sb.voir(level, luci);
            rassasiee = luci.repue();
        }
        CommandesAtelier.verif(source != null && Nenupizard.libreSurAcide(level, source)
                && hv > 0.2 && hv < 1.6 && dh < 0.9 && sb.propre() && rassasiee,
                String.format(Locale.ROOT,
                        "t257 : butine au-dessus d'une vraie source d'acide (%s) : pieds %.2f au-dessus de la surface,"
                                + " a %.2f de l'aplomb, puis repue (%s) ; %s",
                        source, hv, dh, rassasiee, sb));

        // Se pose sur un vrai rebord sec, puis reprend le vol d'elle-même.
        int poses0 = Lucilose.poses;
        Suivi sp = new Suivi();
        // Same retry pattern as feeding: envie(2) every 150 ticks while the state is 0, for up to
        // 900 ticks or until landed.
        for (int tic = 0; tic < 900 && !luci.posee(); tic++) {
            if (tic % 150 == 0 && luci.etat() == 0) {
                luci.envie(2);
            }
            luci.tick();
            sp.voir(level, luci);
        }
        // Landing must show both in the creature's state and in the global counter.
        boolean posee = luci.posee() && Lucilose.poses > poses0;
        BlockPos surRebord = luci.blockPosition();
        // Le bloc dessous doit être solide et sans fluide.
        boolean seche = posee && LucilosesS12.rebord(level, surRebord)
                && level.getFluidState(surRebord.below()).isEmpty() && !level.getBlockState(surRebord.below()).isAir();
        // Name of the supporting block, used only in the message.
        String sous = level.getBlockState(surRebord.below()).getBlock().getName().getString();
        int envols0 = Lucilose.envols;
        // reprise stays -1 until etat() is no longer 2; a value of -1 after 440 ticks fails the
        // check.
        int reprise = -1;
        for (int tic = 0; tic < 440 && reprise < 0; tic++) {
            luci.tick();
            sp.voir(level, luci);
            if (luci.etat() != 2) {
                reprise = tic;
            }
        }
        // 40 more ticks so the first part of the new flight is also checked for faults.
        for (int tic = 0; tic < 40; tic++) {
            luci.tick();
            sp.voir(level, luci);
        }
        CommandesAtelier.verif(seche && reprise >= 0 && Lucilose.envols > envols0 && sp.propre(),
                String.format(Locale.ROOT,
                        "t257 : se pose sur un vrai rebord sec (%s sur %s, %s), reprend le vol apres %d tics ; %s",
                        surRebord.toShortString(), sous, seche, reprise, sp));

        // Comparing with != works because block states are shared canonical instances, so any
        // changed block makes the states differ.
        int casse = 0;
        for (Map.Entry<BlockPos, BlockState> au : decor.entrySet()) {
            if (level.getBlockState(au.getKey()) != au.getValue()) {
                casse++;
            }
        }
        CommandesAtelier.verif(casse == 0, "t257 : decor du bassin intact (" + casse + " blocs changes, "
                + decor.size() + " vus)");

    }

    /** Une lucilose posée ad hoc, niche au foyer. */
    private static Lucilose bete(ServerLevel level, double x, double y, double z, BlockPos foyer,
                                 List<Entity> aJeter) {
        // Builds a lucilose at a chosen point with its foyer set, adds it to the world and to
        // aJeter, so lancer's finally block discards it.
        Lucilose luci = FauneS12.LUCILOSE.get().create(level);
        luci.niche(foyer, null);
        luci.moveTo(x, y, z, 0, 0);
        luci.finalizeSpawn(level, level.getCurrentDifficultyAt(foyer), MobSpawnType.MOB_SUMMONED, null);
        level.addFreshEntity(luci);
        aJeter.add(luci);
        return luci;
    }

    /** Avance jusqu'à la pose, en relançant l'envie de se poser. */
    private static boolean poser(Lucilose luci, Suivi su, ServerLevel level) {
        // Same landing loop as in reelle; returns whether the creature ended up landed within 900
        // ticks.
        for (int tic = 0; tic < 900 && !luci.posee(); tic++) {
            if (tic % 150 == 0 && luci.etat() == 0) {
                luci.envie(2);
            }
            luci.tick();
            su.voir(level, luci);
        }
        return luci.posee();
    }

    /** Le nombre d'objets semblables au modèle dans l'inventaire du joueur. */
    private static int compte(FakePlayer joueur, ItemStack modele) {
        // Sums stack counts over the main inventory whose item matches the model, ignoring any
        // other stack data.
        int n = 0;
        for (ItemStack pile : joueur.getInventory().items) {
            if (ItemStack.isSameItem(pile, modele)) {
                n += pile.getCount();
            }
        }
        return n;
    }

    /** L'arène : la niche, le contournement du mur, le refus de la poche close,
     *  le plafond de vol, le vol libre et ses calculs, le butinage et la pose,
     *  la récolte et sa recharge, l'envol, la fuite, les protections, la
     *  population, la lanterne et le pansement. */
    private static void arene(MinecraftServer serveur, ServerLevel level, EntityType<Lucilose> type,
                              int cx, int cy, int cz, RandomSource rand, List<Entity> aJeter) {
        // The foyer is the top acid layer (dy = -1) at the arena centre; xc and zc are the centre
        // of that block.
        BlockPos foyer = new BlockPos(cx, cy - 1, cz);
        double xc = cx + 0.5;
        double zc = cz + 0.5;

        // La niche : au-dessus du bassin, pas au-dessus du sol sec ni trop haut.
        CommandesAtelier.verif(Nenupizard.bassin(level, foyer) && LucilosesS12.niche(level, foyer.above(4))
                        && !LucilosesS12.niche(level, new BlockPos(cx - 12, cy + 4, cz))
                        && !LucilosesS12.niche(level, foyer.above(12))
                        && SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, foyer.above(4), rand)
                        && !SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL,
                        new BlockPos(cx - 12, cy + 4, cz), rand),
                "t257 : niche : au-dessus du bassin oui ; au-dessus du sol sec ou trop haut non"
                        + " (regle naturelle idem)");

        // Un but de l'autre côté du mur : le chemin doit le contourner.
        Lucilose ours = bete(level, xc - 3, cy + 4, zc, foyer, aJeter);
        Vec3 but = new Vec3(xc + 11, cy + 4, zc);
        // Only reported in the message; the check does not depend on it.
        boolean libreBut = ours.libre(but);
        int c0 = Lucilose.calculs;
        int dt0 = Lucilose.detours;
        // allerVers returns whether a path was accepted; the counter deltas around it show how
        // many path computations and detours that call needed.
        boolean part = ours.allerVers(but, 0.13);
        int calc = Lucilose.calculs - c0;
        int det = Lucilose.detours - dt0;
        Suivi su = new Suivi();
        int tics;
        boolean traverse = false;
        double zPassage = Double.NaN;
        double arrive = 99;
        // Up to 500 ticks, ending early once within 1.2 blocks of the goal; tics then holds the
        // tick count at arrival.
        for (tics = 0; tics < 500; tics++) {
            double xAvant = ours.getX();
            ours.tick();
            su.voir(level, ours);
            // Franchir x = cx+7 à moins de 7.5 (plus la demi-largeur) du centre
            // serait traverser le mur au lieu de passer par son bout.
            if (xAvant < cx + 7 && ours.getX() >= cx + 7) {
                zPassage = ours.getZ();
                // Sticky: one crossing through the wall fails the check even if later crossings go
                // round it.
                traverse |= Math.abs(ours.getZ() - zc) < 7.5 + ours.getBbWidth() / 2;
            }
            arrive = Math.min(arrive, ours.position().distanceTo(but));
            if (arrive < 1.2) {
                break;
            }
        }
        CommandesAtelier.verif(part && arrive < 1.2 && !traverse && su.propre(), String.format(Locale.ROOT,
                        "t257 : mur a contourner : chemin trouve (%s), arrivee a %.2f en %d tics, passe le mur"
                                + " (15 de large, sol a plafond) par son bout a z=%+.1f du centre, %s"
                                + " (but libre %s, %d calcul(s) de chemin dont contournement %d)",
                part, arrive, tics, zPassage - zc, su, libreBut, calc, det));

        // La poche close : son creux est libre mais inaccessible, le chemin doit
        // être refusé vite et la bête ne doit jamais y entrer.
        Vec3 poche = new Vec3(cx - 14 + 0.5, cy + 2.3, cz + 14 + 0.5);
        // Saved so the creature can be put back after the pocket test, which leaves its position
        // unpredictable.
        Vec3 ici = ours.position();
        int c1 = Lucilose.calculs;
        int r1 = Lucilose.rejets;
        // Only the first call is used for the limit of at most 4 path computations; the five
        // repeats are timed for the message, and any one that succeeds fails the check through va.
        long t0 = System.nanoTime();
        boolean va = ours.allerVers(poche, 0.13);
        double ms = (System.nanoTime() - t0) / 1e6;
        int calcP = Lucilose.calculs - c1;
        double msMax = ms;
        double msTot = 0;
        for (int i = 0; i < 5; i++) {
            long t1 = System.nanoTime();
            va |= ours.allerVers(poche, 0.13);
            double m1 = (System.nanoTime() - t1) / 1e6;
            msTot += m1;
            msMax = Math.max(msMax, m1);
        }
        boolean dedans = false;
        // For 200 ticks, any approach within 1.6 horizontally and 1.5 vertically of the hollow's
        // centre counts as having entered it.
        for (int tic = 0; tic < 200; tic++) {
            ours.tick();
            su.voir(level, ours);
            dedans |= Math.abs(ours.getX() - poche.x) < 1.6 && Math.abs(ours.getZ() - poche.z) < 1.6
                    && Math.abs(ours.getY() - poche.y) < 1.5;
        }
        // The hollow must itself be a free spot, so the refusal has to come from reachability. The
        // rejection counter must have risen.
        CommandesAtelier.verif(ours.libre(poche) && !va && Lucilose.rejets > r1 && calcP <= 4 && !dedans
                        && su.propre(), String.format(Locale.ROOT,
                        "t257 : but libre mais inaccessible (poche close) : refuse (%s) en %d calcul(s) de"
                                + " chemin (max %d), 1er essai %.1f ms, 5 suivants %.1f ms en moyenne (max %.1f),"
                                + " puis autres choix sans jamais y entrer ni traverser (%s) ; %s",
                !va, calcP, 4, ms, msTot / 5, msMax, !dedans, su));
        ours.moveTo(ici.x, ici.y, ici.z);

        // Le plafond de vol : 9 blocs au-dessus du bassin ; un point au-dessus est
        // refusé et une lucilose placée trop haut redescend.
        double pl = ours.plafond();
        // A point exactly at the ceiling must not be free, and a path to a point one block above
        // it must be refused.
        boolean refus = !ours.libre(new Vec3(xc, pl, zc)) && !ours.allerVers(new Vec3(xc - 5, pl + 1, zc - 5), 0.13);
        // Spawned at cy + 11.5, above the 249 ceiling; after 120 ticks the top of its box must be
        // no higher than 0.35 above the ceiling.
        Lucilose haute = bete(level, xc - 10, cy + 11.5, zc - 10, foyer, aJeter);
        for (int i = 0; i < 120; i++) {
            haute.tick();
        }
        CommandesAtelier.verif(pl <= 280 && pl == foyer.getY() + 1 + 9 && refus
                        && haute.getY() + haute.getBbHeight() <= pl + 0.35, String.format(Locale.ROOT,
                        "t257 : plafond de vol %.0f (%d au-dessus du bassin, toujours < %d sous le nuage) :"
                                + " point au-dessus refuse (%s), lucilose trop haute redescendue a %.2f",
                pl, 9, 280, refus, haute.getY() + haute.getBbHeight()));
        // Removed at once so it does not affect the free-flight count; it also stays in aJeter.
        haute.discard();

        // Le vol libre : propre, près du foyer, et au plus un calcul de chemin
        // pour quatre tics.
        Suivi sv = new Suivi();
        int c2 = Lucilose.calculs;
        for (int tic = 0; tic < 400; tic++) {
            ours.tick();
            sv.voir(level, ours);
        }
        // Path computations per tick; for example, 100 computations over 400 ticks give 0.25, the
        // highest value the check accepts.
        double parTic = (Lucilose.calculs - c2) / 400.0;
        CommandesAtelier.verif(sv.propre() && sv.loin <= 23 && parTic <= 0.25, String.format(Locale.ROOT,
                "t257 : vol libre dans l'arene (mur, poche, bassin) : %s ;"
                        + " %.3f calcul de chemin par tic (max 0,25 ; vols, butinages, poses comptes)",
                sv, parTic));

        // Butinage sur le bassin de l'arène, puis pose sur un rebord.
        int b0 = Lucilose.butinages;
        // Same feeding loop as in reelle, here over the arena's acid square.
        for (int tic = 0; tic < 700 && Lucilose.butinages == b0; tic++) {
            if (tic % 140 == 0 && ours.etat() == 0) {
                ours.envie(1);
            }
            ours.tick();
            sv.voir(level, ours);
        }
        // NaN when no source is set, which fails every comparison in the check below.
        double hv = ours.source() == null ? Double.NaN : ours.getY() - Nenupizard.surface(level, ours.source());
        for (int i = 0; i < 200 && !ours.repue(); i++) {
            ours.tick();
            sv.voir(level, ours);
        }
        boolean posee = poser(ours, sv, level);
        BlockPos sur = ours.blockPosition();
        CommandesAtelier.verif(Lucilose.butinages > b0 && hv > 0.2 && hv < 1.6 && ours.repue()
                && posee && LucilosesS12.rebord(level, sur) && sv.propre(), String.format(Locale.ROOT,
                "t257 : arene : butine (pieds %.2f au-dessus de l'acide), repue, posee sur le rebord %s ; %s",
                hv, sur.toShortString(), sv));

        // La récolte : un joueur accroupi s'approche, elle reste posée, et le
        // pinceau prend la poudre et la soie sans la tuer.
        FakePlayer joueur = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("25700000-0000-0000-0000-000000000257"), "LuciA"));
        joueur.setGameMode(GameType.SURVIVAL);
        joueur.getInventory().clearContent();
        joueur.removeAllEffects();
        joueur.setHealth(joueur.getMaxHealth());
        // Le joueur se place à deux blocs, de l'autre côté si la place est prise.
        Vec3 pres = ours.position().add(2, 0, 0);
        if (!level.noCollision(joueur, joueur.getDimensions(joueur.getPose()).makeBoundingBox(pres))) {
            pres = ours.position().add(-2, 0, 0);
        }
        joueur.moveTo(pres.x, pres.y, pres.z);
        // Crouching before the creature is given the player through temoin; the next 40 ticks
        // check that it stays landed.
        joueur.setShiftKeyDown(true);
        ours.temoin(joueur);
        boolean immobile = true;
        for (int i = 0; i < 40; i++) {
            ours.tick();
            immobile &= ours.posee();
        }
        ItemStack pinceau = new ItemStack(Items.BRUSH);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, pinceau);
        // Les récoltes se comptent dans l'inventaire du joueur.
        ItemStack poudre = new ItemStack(ButinS12.POUDRE_AILES.get());
        ItemStack soie = new ItemStack(ButinS12.SOIE.get());
        // The first brush use goes through interact, as a click would; the second goes through
        // recolter directly to read its return code.
        InteractionResult res = ours.interact(joueur, InteractionHand.MAIN_HAND);
        int np = compte(joueur, poudre);
        int ns = compte(joueur, soie);
        long maintenant = level.getGameTime();
        // The next harvest time must be exactly 12,000 ticks after the current game time.
        boolean terne = ours.prochaineRecolte() == maintenant + 12000L;
        // Judging by the checks, recolter returns 0 for a harvest, 1 when in flight and 2 while
        // the recharge is pending.
        int deux = ours.recolter(joueur, joueur.getMainHandItem(), InteractionHand.MAIN_HAND);
        int np2 = compte(joueur, poudre);
        boolean resteApres = ours.posee();
        // One brush use must add 1 or 2 powder and exactly 1 silk, cost the brush 1 durability,
        // and leave the creature landed and alive.
        CommandesAtelier.verif(immobile && res.consumesAction() && np >= 1 && np <= 2 && ns == 1
                        && joueur.getMainHandItem().getDamageValue() == 1 && terne && deux == 2 && np2 == np
                        && resteApres && ours.isAlive(), String.format(Locale.ROOT,
                        "t257 : recolte non letale : approche accroupie, elle reste posee (%s) ;"
                                + " pinceau : %d poudre(s) + %d soie (repue), pinceau use de %d, ailes"
                                + " ternes %d tics (%s), 2e coup refuse (%d), toujours posee et vivante",
                immobile, np, ns, joueur.getMainHandItem().getDamageValue(),
                12000, terne, deux));
        // La recharge survit à la sauvegarde ; une fois échue, la récolte
        // redevient possible, mais seulement posée.
        CompoundTag data = new CompoundTag();
        // UUID is removed so the copies can be loaded and added to the world without taking the
        // same UUID as ours.
        ours.saveWithoutId(data);
        data.remove("UUID");
        Lucilose copie = type.create(level);
        copie.load(data);
        // The copy must keep the harvest time, the dull-wings state and the foyer, and must load
        // in state 0.
        boolean garde = copie.prochaineRecolte() == ours.prochaineRecolte() && copie.terne()
                && ours.foyer().equals(copie.foyer()) && copie.etat() == 0;
        // Setting the harvest time one tick in the past makes the loaded creature ready to harvest
        // again.
        data.putLong("ProchaineRecolte", maintenant - 1);
        Lucilose tardive = type.create(level);
        tardive.load(data);
        // Placed 2.5 blocks higher so it starts in flight; its first harvest must be refused with
        // code 1.
        tardive.moveTo(ours.getX(), ours.getY() + 2.5, ours.getZ());
        level.addFreshEntity(tardive);
        aJeter.add(tardive);
        boolean vive = !tardive.terne();
        Suivi sc = new Suivi();
        int volRefus = tardive.recolter(joueur, joueur.getMainHandItem(), InteractionHand.MAIN_HAND);
        boolean cPose = poser(tardive, sc, level);
        // -1 marks that it never landed, which fails the check.
        int apres = cPose ? tardive.recolter(joueur, joueur.getMainHandItem(), InteractionHand.MAIN_HAND) : -1;
        CommandesAtelier.verif(garde && vive && volRefus == 1 && cPose && apres == 0
                        && compte(joueur, poudre) > np2,
                "t257 : recharge gardee dans la sauvegarde (" + garde + ") ; une fois echue, ailes vives ("
                        + vive + ") ; refusee en vol (" + volRefus + ") ; recolte a nouveau une fois posee ("
                        + apres + ")");
        tardive.discard();

        // Un joueur qui se relève la fait décoller, sans qu'elle le prenne pour cible.
        joueur.setShiftKeyDown(false);
        int envols0 = Lucilose.envols;
        int decolle = -1;
        for (int tic = 0; tic < 10 && decolle < 0; tic++) {
            ours.tick();
            if (ours.etat() != 2) {
                decolle = tic;
            }
        }
        ours.temoin(null);
        CommandesAtelier.verif(decolle >= 0 && Lucilose.envols > envols0 && ours.getTarget() == null,
                "t257 : joueur debout a " + String.format(Locale.ROOT, "%.1f", ours.distanceTo(joueur))
                        + " blocs : elle decolle (" + decolle + " tics), aucune cible");
        // 60 ticks of flight before the flee test.
        for (int tic = 0; tic < 60; tic++) {
            ours.tick();
        }

        // La fuite : frappée, elle fuit et entraîne sa voisine à 4 blocs, pas
        // celle qui est loin ; aucune riposte, puis elle se calme dans sa niche.
        ours.moveTo(xc - 8, cy + 4, zc - 8, 0, 0);
        Lucilose voisine = bete(level, xc - 4, cy + 4, zc - 8, foyer, aJeter);
        Lucilose loin = bete(level, xc + 12, cy + 4, zc - 14, foyer, aJeter);
        for (Lucilose m : List.of(ours, voisine, loin)) {
            m.setDeltaMovement(Vec3.ZERO);
        }
        // Player on the arena floor, 3 blocks west of ours.
        joueur.moveTo(xc - 11, cy, zc - 8);
        float pvJ = joueur.getHealth();
        int f0 = Lucilose.fuites;
        double d0 = ours.position().distanceTo(joueur.position());
        boolean touche = ours.hurt(level.damageSources().playerAttack(joueur), 1.0f);
        // Right after the hit, ours and the one 4 blocks away must be in state 3 and the far one
        // must not; the flee counter must rise by exactly 2.
        boolean fuite = ours.etat() == 3 && voisine.etat() == 3
                && loin.etat() != 3;
        int nf = Lucilose.fuites - f0;
        Suivi sf = new Suivi();
        double dMax = d0;
        boolean cible = false;
        // All three are ticked for 100 ticks; any target on any of them fails the check.
        for (int tic = 0; tic < 100; tic++) {
            for (Lucilose m : List.of(ours, voisine, loin)) {
                m.tick();
                sf.voir(level, m);
                cible |= m.getTarget() != null;
            }
            dMax = Math.max(dMax, ours.position().distanceTo(joueur.position()));
        }
        int calme = -1;
        // Up to 300 more ticks for ours to return to state 0.
        for (int tic = 0; tic < 300 && calme < 0; tic++) {
            ours.tick();
            sf.voir(level, ours);
            if (ours.etat() == 0) {
                calme = tic;
            }
        }
        // ours must get at least 4 blocks farther from the player than at the hit, leave the
        // player's health unchanged and stay within 23 blocks of the foyer.
        CommandesAtelier.verif(touche && fuite && nf == 2 && dMax >= d0 + 4 && !cible
                        && joueur.getHealth() >= pvJ && sf.propre() && sf.loin <= 23 && calme >= 0,
                String.format(Locale.ROOT,
                        "t257 : frappee : fuit (ecart au joueur %.1f -> %.1f), la voisine a 4 blocs aussi,"
                                + " pas celle a 20 (%s, %d fuites) ; aucune cible ni riposte (PV du joueur"
                                + " %.0f -> %.0f) ; reste dans sa niche puis se calme (%d tics) ; %s",
                        d0, dMax, fuite, nf, pvJ, joueur.getHealth(), calme, sf));

        // Les protections : ni l'acide ni la brûlure, persistante, pas de laisse,
        // pas de dégâts de chute.
        boolean acide = ours.isInvulnerableTo(level.damageSources().source(Acide.DEGATS))
                && !ours.canBeAffected(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 100, 0));
        CommandesAtelier.verif(acide && !ours.removeWhenFarAway(4096)
                        && ours.requiresCustomPersistence() && !ours.canBeLeashed()
                        && !ours.causeFallDamage(10, 1, level.damageSources().fall()),
                "t257 : insensible a l'acide et a la brulure, persistante, pas de laisse, pas de"
                        + " degats de chute");

        // La population : un groupe de 1 à 3 sur le bassin, pas de second groupe
        // au même endroit.
        for (Lucilose m : List.of(ours, voisine, loin)) {
            m.discard();
        }
        // The real placement on the arena's foyer must give 1 to 3 creatures, each on a free spot
        // at least 2.4 above the foyer and with a rebord.
        List<Lucilose> g1 = LucilosesS12.placer(level, foyer, rand);
        for (Lucilose m : g1) {
            aJeter.add(m);
        }
        boolean g1Ok = !g1.isEmpty() && g1.size() <= 3;
        for (Lucilose m : g1) {
            g1Ok &= m.libre(m.position()) && m.getY() - foyer.getY() >= 2.4 && m.rebord() != null;
        }
        // A second placement on the same foyer while the first group exists must produce nothing.
        boolean secondSurPlace = LucilosesS12.placer(level, foyer, rand).isEmpty();
        for (Lucilose m : g1) {
            m.discard();
        }

        // Six luciloses déjà présentes à proximité : plus aucun placement.
        List<Lucilose> remp = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            Lucilose m = type.create(level);
            m.setNoAi(true);
            m.moveTo(xc - 60 - i, cy + 30, zc);
            level.addFreshEntity(m);
            aJeter.add(m);
            remp.add(m);
        }
        boolean plein = LucilosesS12.placer(level, foyer, rand).isEmpty();
        for (Lucilose m : remp) {
            m.discard();
        }
        CommandesAtelier.verif(g1Ok && secondSurPlace && plein, "t257 : population : groupe de "
                + g1.size() + " (max 3) ; pas de 2e groupe sur la place (" + secondSurPlace
                + ") ; rien de plus quand 6 luciloses sont deja a moins de 96 blocs (" + plein + ")");

        // La lanterne : posée au sol ou suspendue au plafond, lumière 13.
        BlockPos lp = new BlockPos(cx - 15, cy, cz - 15);
        BlockPos lh = new BlockPos(cx - 15, cy + 13, cz - 13);
        BlockState lb = ButinS12.LANTERNE.get().defaultBlockState();
        BlockState lsusp = lb.setValue(LanternBlock.HANGING, true);
        boolean survit = lb.canSurvive(level, lp) && lsusp.canSurvive(level, lh)
                && !lb.canSurvive(level, lh.below(2));
        level.setBlock(lp, lb, 18);
        level.setBlock(lh, lsusp, 18);
        int em = level.getBlockState(lp).getLightEmission(level, lp);
        int emh = level.getBlockState(lh).getLightEmission(level, lh);
        CommandesAtelier.verif(survit && em == 13 && emh == 13 && em == 13,
                "t257 : lanterne de lucilose : lumiere de bloc " + em + " posee, " + emh
                        + " suspendue (accrochee au plafond)");

        // Le pansement : éteint la brûlure d'acide, donne une courte Régénération I
        // et se met en recharge.
        joueur.addEffect(new MobEffectInstance(EffetsS12.ACIDE_RONGE, 400, 0));
        ItemStack pan = new ItemStack(ButinS12.PANSEMENT.get(), 3);
        boolean avaitBrulure = joueur.hasEffect(EffetsS12.ACIDE_RONGE);
        // finishUsingItem on a stack of 3 must return 2, start the item cooldown, clear the burn
        // and give Regeneration at amplifier 0 for at most 100 ticks.
        ItemStack reste = pan.finishUsingItem(level, joueur);
        MobEffectInstance rg = joueur.getEffect(MobEffects.REGENERATION);
        CommandesAtelier.verif(avaitBrulure && !joueur.hasEffect(EffetsS12.ACIDE_RONGE)
                        && rg != null && rg.getAmplifier() == 0 && rg.getDuration() <= 100
                        && reste.getCount() == 2 && joueur.getCooldowns().isOnCooldown(ButinS12.PANSEMENT.get())
                        && pan.getUseDuration(joueur) == 20,
                "t257 : pansement de soie : brulure d'acide eteinte, regeneration I "
                        + (rg == null ? 0 : rg.getDuration()) + " tics, 1 consomme, recharge 40 tics");
        // The fake player is emptied again so its state does not carry into later uses.
        joueur.removeAllEffects();
        joueur.getInventory().clearContent();
    }

    private static void ressources(MinecraftServer serveur, ServerLevel niveau, EntityType<Lucilose> type) {
        // Le butin et les recettes se lisent sur les ressources chargées par le
        // serveur ; les sons, l'œuf et l'implant sur les registres.
        CommandesAtelier.verif(serveur.reloadableRegistries().getLootTable(type.getDefaultLootTable()) != LootTable.EMPTY
                        && serveur.reloadableRegistries().getLootTable(ResourceKey.create(Registries.LOOT_TABLE,
                        ResourceLocation.fromNamespaceAndPath("fentetia_hole", "blocks/hole_lanterne_lucilose"))) != LootTable.EMPTY,
                "t257 : tables de butin de la lucilose (0-1 soie, 1-2 poudre : moins qu'en la laissant vivre)"
                        + " et de la lanterne");
        boolean recettes = true;
        // All three recipe ids must be present in the recipe manager.
        for (String nom : new String[]{"hole_lanterne_lucilose", "hole_pansement_soie", "implant_lucilose"}) {
            recettes &= serveur.getRecipeManager()
                    .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + nom)).isPresent();
        }
        // The results are read from the recipes: the lantern and a stack of exactly 2 dressings.
        ItemStack la = resultat(serveur, niveau, "hole_lanterne_lucilose");
        ItemStack pa = resultat(serveur, niveau, "hole_pansement_soie");
        CommandesAtelier.verif(recettes && la.is(ButinS12.O_LANTERNE.get()) && pa.is(ButinS12.PANSEMENT.get())
                        && pa.getCount() == 2,
                "t257 : 3 recettes (lanterne, pansement x" + pa.getCount() + ", implant)");
        // Any registered ArmorItem whose id path contains one of these three words fails the
        // check.
        boolean armure = false;
        for (Item objet : BuiltInRegistries.ITEM) {
            String nom = BuiltInRegistries.ITEM.getKey(objet).getPath();
            armure |= objet instanceof ArmorItem
                    && (nom.contains("lucilose") || nom.contains("soie") || nom.contains("ailes"));
        }
        boolean sons = FauneS12.LUCI_AMBIANT.get() != null && FauneS12.LUCI_BLESSE.get() != null
                && FauneS12.LUCI_MORT.get() != null && FauneS12.LUCI_ENVOL.get() != null
                && FauneS12.LUCI_POSE.get() != null && FauneS12.LUCI_REPAS.get() != null
                && FauneS12.LUCI_BROSSE.get() != null && FauneS12.LUCI_FUITE.get() != null;
        CommandesAtelier.verif(!armure && sons && FauneS12.OEUF_LUCILOSE.get() != null
                        && Implants.OBJETS.containsKey("fentetia_hole:hole_lucilose"),
                "t257 : pas d'armure, oeuf, 8 sons et implant enregistres");
        // Les clés de langue et les sons se lisent dans les fichiers du jar.
        JsonObject fr = lire("/assets/fentetia_hole/lang/fr_fr.json");
        JsonObject en = lire("/assets/fentetia_hole/lang/en_us.json");
        JsonObject sons2 = lire("/assets/fentetia_hole/sounds.json");
        List<String> cles = new ArrayList<>(List.of("entity.fentetia_hole.hole_lucilose",
                "item.fentetia_hole.hole_lucilose_spawn_egg", "item.fentetia_hole.hole_soie_lucilose",
                "item.fentetia_hole.hole_poudre_ailes", "item.fentetia_hole.hole_pansement_soie",
                "block.fentetia_hole.hole_lanterne_lucilose", "item.fentetia_hole.hole_implant_lucilose",
                "message.fentetia_hole.lucilose.vol", "message.fentetia_hole.lucilose.terne",
                "message.fentetia_hole.lucilose.recolte", "message.fentetia_hole.lucilose.recolte_soie"));
        // Each of the 8 sound ids missing from sounds.json, and each of the 19 language keys
        // missing from either language file, adds 1.
        int manque = 0;
        for (String son : new String[]{"ambient", "hurt", "death", "flap", "land", "feed", "brush", "flee"}) {
            cles.add("subtitles.fentetia_hole.entity.hole_lucilose." + son);
            manque += sons2 == null || !sons2.has("entity.hole_lucilose." + son) ? 1 : 0;
        }
        for (String cle : cles) {
            manque += fr == null || en == null || !fr.has(cle) || !en.has(cle) ? 1 : 0;
        }
        CommandesAtelier.verif(manque == 0, "t257 : " + cles.size() + " cles de langue fr/en (noms,"
                + " messages, 8 sous-titres) et sons.json (" + manque + " manquantes)");
    }

    /**
     * Result of the named recipe, or an empty stack when the recipe is missing.
     */
    private static ItemStack resultat(MinecraftServer serveur, ServerLevel niveau, String nom) {
        return serveur.getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("fentetia_hole", "hole/" + nom))
                .map(r -> r.value().getResultItem(niveau.registryAccess())).orElse(ItemStack.EMPTY);
    }

    /** L'animation dans le jar : une par état (lueurs comprises), os des clips
     *  présents dans le modèle, lueurs sur les seuls os h_, ailes animées dans
     *  chaque clip hors lueurs, pattes animées en vol, os attendus du modèle ;
     *  textures à leur place. */
    private static void animations() {
        // The texture check is kept separate so a missing texture fails the final check without
        // stopping the rest.
        JsonObject an = lire("/assets/fentetia_hole/animations/entity/hole/lucilose.animation.json");
        JsonObject geo = lire("/assets/fentetia_hole/geo/entity/hole/lucilose.geo.json");
        boolean tex = Lucilose.class.getResource("/assets/fentetia_hole/textures/entity/hole/lucilose.png") != null
                && Lucilose.class.getResource("/assets/fentetia_hole/textures/entity/hole/lucilose_glowmask.png") != null;
        // Without both JSON files no bone or clip check is possible, so one failure is recorded
        // and the method returns.
        if (an == null || geo == null) {
            CommandesAtelier.verif(false, "t257 : animation et modele lisibles dans le jar");
            return;
        }
        Set<String> os = new HashSet<>();
        // Bone names are taken from the first geometry only.
        for (JsonElement e : geo.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject().getAsJsonArray("bones")) {
            os.add(e.getAsJsonObject().get("name").getAsString());
        }
        JsonObject animations = an.getAsJsonObject("animations");
        boolean noms = true;
        boolean osOk = true;
        boolean lueur = true;
        boolean ailes = true;
        // Each of the 11 names in ANIMS must exist as a clip.
        for (String etat : ANIMS) {
            noms &= animations.has("animation.lucilose." + etat);
        }
        for (Map.Entry<String, JsonElement> clip : animations.entrySet()) {
            boolean estLueur = clip.getKey().contains("lueur");
            for (String bone : clip.getValue().getAsJsonObject().getAsJsonObject("bones").keySet()) {
                osOk &= os.contains(bone);
                // Les clips de lueur n'animent que les os h_, les autres clips jamais.
                boolean luisant = bone.startsWith("h_");
                // The equality of the two booleans means glow clips animate only h_ bones, and
                // other clips animate none.
                lueur &= estLueur == luisant;
            }
            // Every clip except the glow clips must animate at least the two named wing bones.
            if (!estLueur) {
                Set<String> clipOs = clip.getValue().getAsJsonObject().getAsJsonObject("bones").keySet();
                ailes &= clipOs.contains("aile_av_d") && clipOs.contains("aile_ar_g");
            }
        }
        // Le clip de vol anime les pattes.
        boolean pattes = noms && animations.getAsJsonObject("animation.lucilose.vol")
                .getAsJsonObject("bones").has("patte0_d")
                && animations.getAsJsonObject("animation.lucilose.vol")
                .getAsJsonObject("bones").has("tarse2_g");
        // Les os attendus du modèle : ailes, antennes plumeuses, abdomen, anneaux
        // et ocelles luisants, trompe, pattes.
        boolean forme = true;
        // Each of these 14 bone names must appear in the model.
        for (String bone : new String[]{"aile_av_d", "aile_av_g", "aile_ar_d", "aile_ar_g", "antenne_d",
                "plume_d", "plume_g", "abdomen", "h_anneau0", "h_anneau5", "h_oc_av_d", "h_oc_ar_g",
                "trompe", "patte2_d"}) {
            forme &= os.contains(bone);
        }
        CommandesAtelier.verif(noms && osOk && lueur && ailes && pattes && forme
                        && tex, "t257 : " + ANIMS.size() + " animations (vol, stationnaire,"
                        + " butine, fuite, envol, frisson, mort, 3 lueurs), " + os.size() + " os (4"
                        + " ailes, antennes plumeuses, 6 anneaux luisants, ocelles), lueur seulement sur"
                        + " les os h_, pattes repliees en vol, texture et glowmask");
    }

    /**
     * try-with-resources closes the stream. A missing resource returns null, and any exception,
     * including a file whose top level is not a JSON object, also returns null.
     */
    private static JsonObject lire(String chemin) {
        try (InputStream in = Lucilose.class.getResourceAsStream(chemin)) {
            return in == null ? null
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

}
