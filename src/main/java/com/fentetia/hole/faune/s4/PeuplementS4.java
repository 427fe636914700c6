/*
 * Runs a custom mob spawner and slowly removes water from Strate 4 chunks, driven by server level
 * ticks and chunk loads. Loading an S4 chunk whose low sections hold water queues its position.
 * Each tick of a level with a non-zero target, up to two queued chunks have their water turned
 * into rock, and every 40 ticks peupler adds creatures around each non-spectator player until the
 * fentetia_hole mob count near them reaches the level's target. Ground, water and lava searches
 * (sol, eau, lave) pick spawn points, and liste supplies the weighted species table. eauSol,
 * essaisVanilla, solBas and audit are measuring helpers; audit removes the mobs it creates.
 */
package com.fentetia.hole.faune.s4;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate3.GenerateurStrate3;
import com.fentetia.hole.strate4.GenerateurStrate4;
import com.fentetia.hole.strate4.Strate4;
import com.fentetia.hole.strate5.GenerateurStrate5;
import com.fentetia.hole.strate6.GenerateurStrate6;
import com.fentetia.hole.strate7.GenerateurStrate7;
import com.fentetia.hole.strate8.GenerateurStrate8;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Peuplement des strates autour des joueurs par notre propre peupleur, et
 * assèchement progressif de l'eau des chunks de la Strate 4.
 */
@EventBusSubscriber(modid = "fentetia")
public final class PeuplementS4 {
    /** Cible de créatures de la Strate 4 autour d'un joueur. */
    public static final int CIBLE = 16;
    /** Cible de la Strate 6. */
    public static final int CIBLE_S6 = 14;
    /** Cible de la Strate 7. */
    public static final int CIBLE_S7 = 16;
    /** Cible de la Strate 8. */
    public static final int CIBLE_S8 = 14;
    /** Rayon horizontal (en blocs) du comptage autour d'un joueur. */
    public static final double RAYON = 64.0;
    /**
     * Static queue shared by every level, filled by charge and drained by tic. It holds bare chunk
     * positions, not their level, and a chunk loaded twice before draining is queued twice; the
     * second pass finds no water and changes nothing.
     */
    private static final ArrayDeque<ChunkPos> A_ASSECHER = new ArrayDeque<>();

    private PeuplementS4() {
    }

    /**
     * Both conditions must hold: the dimension key is compared by reference and the generator by
     * type, so a Strate 4 key with another generator is not S4.
     */
    static boolean estS4(ServerLevel niveau) {
        return niveau.dimension() == Strates.STRATE_4 && niveau.getChunkSource().getGenerator() instanceof GenerateurStrate4;
    }

    /**
     * La cible est déterminée par identité réelle de strate et de générateur,
     * pas seulement par la clé de dimension.
     */
    public static int cible(ServerLevel niveau) {
        // Tests run in order and the first match wins; any other level yields 0, which makes tic
        // skip both drying and spawning.
        ChunkGenerator generateur = niveau.getChunkSource().getGenerator();
        if (niveau.dimension() == Strates.STRATE_3 && generateur instanceof GenerateurStrate3) return 10;
        if (estS4(niveau)) return CIBLE;
        if (niveau.dimension() == Strates.STRATE_5 && generateur instanceof GenerateurStrate5) return 12;
        if (niveau.dimension() == Strates.STRATE_6 && generateur instanceof GenerateurStrate6) return CIBLE_S6;
        if (niveau.dimension() == Strates.STRATE_7 && generateur instanceof GenerateurStrate7) return CIBLE_S7;
        if (niveau.dimension() == Strates.STRATE_8 && generateur instanceof GenerateurStrate8) return CIBLE_S8;
        return 0;
    }

    /** Table des espèces que le générateur propose à cette position, toutes catégories utiles confondues. */
    static List<MobSpawnSettings.SpawnerData> liste(ServerLevel niveau, BlockPos pos) {
        // Lists from the five categories are concatenated, so a species offered under several
        // categories appears several times and gets a larger share of the weighted draw. An empty
        // result makes peupler skip that attempt.
        List<MobSpawnSettings.SpawnerData> l = new ArrayList<>();
        for (MobCategory c : new MobCategory[]{MobCategory.MONSTER, MobCategory.CREATURE,
                MobCategory.AMBIENT, MobCategory.WATER_CREATURE, MobCategory.UNDERGROUND_WATER_CREATURE}) {
            l.addAll(niveau.getChunkSource().getGenerator()
                    .getMobsAt(niveau.getBiome(pos), niveau.structureManager(), c, pos).unwrap());
        }
        return l;
    }

    public static boolean creatureS4(Entity e) {
        // Only non-MISC mobs in the fentetia_hole namespace count toward the target. Vanilla mobs
        // are ignored.
        return e instanceof Mob
                && "fentetia_hole".equals(EntityType.getKey(e.getType()).getNamespace())
                && e.getType().getCategory() != MobCategory.MISC;
    }

    /** Chaque tick : assèchement en file ; toutes les 40 ticks : peuplement autour de chaque joueur. */
    @SubscribeEvent
    public static void tic(LevelTickEvent.Post ev) {
        // Client levels are ignored; all work happens on the server.
        if (!(ev.getLevel() instanceof ServerLevel niveau)) return;
        int cible = cible(niveau);
        if (cible == 0) return;

        // Au plus 2 chunks en attente asséchés par tick.
        for (int i = 0; i < 2 && estS4(niveau) && !A_ASSECHER.isEmpty(); i++) {
            // The position is removed even if its chunk is no longer loaded; such a chunk is only
            // queued again on its next load.
            ChunkPos chunk = A_ASSECHER.poll();
            if (niveau.hasChunk(chunk.x, chunk.z)) assecher(niveau, niveau.getChunk(chunk.x, chunk.z));
        }

        // Spawning runs only when game time mod 40 is 11, e.g. at ticks 51, 91, 131.
        if (niveau.getGameTime() % 40L != 11L) return;
        if (!niveau.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;
        for (ServerPlayer joueur : niveau.players()) {
            if (joueur.isSpectator()) continue;
            // Each player is counted separately with a box centred on them, so players standing
            // close together count the same creatures towards the cap.
            peupler(niveau, joueur.blockPosition(), 6, cible);
        }
    }

    /** Met en file chaque chunk de S4 chargé qui contient de l'eau. */
    @SubscribeEvent
    public static void charge(ChunkEvent.Load ev) {
        if (!(ev.getLevel() instanceof ServerLevel niveau) || !estS4(niveau)) return;
        // Only full LevelChunk loads are checked; proto chunks during generation are not queued.
        if (ev.getChunk() instanceof LevelChunk chunk && aEau(niveau, chunk)) A_ASSECHER.add(chunk.getPos());
    }

    static boolean aEau(ServerLevel niveau, LevelChunk chunk) {
        int sol = 6;
        // Samples one y per section, y = -64, -48, -32, -16, 0, so the sections covering y -64 to
        // 15 are checked, wider than the -63 to 6 range assecher rewrites.
        for (int y = -64; y <= sol; y += 16) {
            LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
            // maybeHas checks the section palette, so it can be true with no water block left;
            // assecher then just returns 0.
            if (!section.hasOnlyAir() && section.getStates().maybeHas(etat -> etat.is(Blocks.WATER))) {
                return true;
            }
        }
        return false;
    }

    /** Remplace l'eau du chunk (y de -63 à 6) par la roche de S4 ; renvoie le nombre de blocs changés. */
    public static int assecher(ServerLevel niveau, LevelChunk chunk) {
        int k = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int x0 = chunk.getPos().getMinBlockX();
        int z0 = chunk.getPos().getMinBlockZ();
        int sol = 6;
        for (int y = -63; y <= sol; y++) {
            for (int dx = 0; dx < 16; dx++) {
                for (int dz = 0; dz < 16; dz++) {
                    pos.set(x0 + dx, y, z0 + dz);
                    // Reads the chunk directly but writes through the level, so the change reaches
                    // clients.
                    if (chunk.getBlockState(pos).is(Blocks.WATER)) {
                        // Flag 2 seul : pas de mise à jour des voisins.
                        niveau.setBlock(pos, Strate4.ROCHE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                        k++;
                    }
                }
            }
        }
        return k;
    }

    /** Nombre de colonnes (une sur deux) contenant de l'eau entre y -63 et 7 autour de (x,z). */
    public static int eauSol(ServerLevel niveau, int x, int z, int r) {
        int k = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Samples every second column on a 2r by 2r square: r = 4 tests a = x-4, x-2, x, x+2 (same
        // for z), 16 columns, so the result ranges 0 to r squared.
        for (int a = x - r; a < x + r; a += 2) {
            for (int b = z - r; b < z + r; b += 2) {
                for (int y = -63; y <= 7; y++) {
                    if (niveau.getBlockState(pos.set(a, y, b)).is(Blocks.WATER)) {
                        k++;
                        // A column counts once, at its first water block.
                        break;
                    }
                }
            }
        }
        return k;
    }

    /**
     * Pourcentage d'essais aléatoires (tirage de hauteur à la manière de
     * vanilla) tombant sur un bloc d'air posé sur une face solide.
     */
    public static double essaisVanilla(ServerLevel niveau, int x, int z, int r, int essais) {
        RandomSource rand = niveau.random;
        int ok = 0;
        for (int i = 0; i < essais; i++) {
            // r must be at least 1, since nextInt needs a positive bound; a then lies in x-r to
            // x+r-1.
            int a = x - r + rand.nextInt(2 * r);
            int b = z - r + rand.nextInt(2 * r);
            int top = niveau.getHeight(Heightmap.Types.WORLD_SURFACE, a, b) + 1;
            // y is uniform from the minimum build height up to the surface height; Math.max(1, …)
            // keeps the bound positive when the surface sits at the bottom.
            int y = Math.max(niveau.getMinBuildHeight(), rand.nextInt(Math.max(1, top - niveau.getMinBuildHeight())) + niveau.getMinBuildHeight());
            var p = new BlockPos(a, y, b);
            if (niveau.getBlockState(p).isAir() && niveau.getBlockState(p.below()).isFaceSturdy(niveau, p.below(), Direction.UP)) ok++;
        }
        // With essais = 0 this divides 0.0 by 0 and returns NaN.
        return 100.0 * ok / essais;
    }

    /**
     * Essaie de faire apparaître des créatures autour d'un point d'ancrage.
     * @return le nombre de créatures effectivement ajoutées
     */
    public static int peupler(ServerLevel niveau, BlockPos centre, int essais) {
        return peupler(niveau, centre, essais, CIBLE);
    }

    public static int peupler(ServerLevel niveau, BlockPos centre, int essais, int cibleMax) {
        // Counts existing creatures within 64 blocks horizontally and 48 vertically of the anchor;
        // only creatureS4 mobs count, so vanilla mobs never use up the cap.
        List<Entity> la = niveau.getEntities((Entity) null, new AABB(centre).inflate(RAYON, 48.0, RAYON), PeuplementS4::creatureS4);
        int compte = la.size();
        int ajout = 0;
        RandomSource r = niveau.random;
        // Stops early once the count reaches cibleMax; an area already at the cap costs nothing.
        for (int i = 0; i < essais && compte < cibleMax; i++) {
            double ang = r.nextDouble() * Math.PI * 2.0;
            // Entre 20 et 56 blocs de l'ancrage.
            double d = 20.0 + r.nextDouble() * 36.0;
            // Casts truncate toward zero, so offsets are rounded towards the anchor.
            int x = centre.getX() + (int) (Math.cos(ang) * d);
            int z = centre.getZ() + (int) (Math.sin(ang) * d);
            // Skips ring points whose chunk is not entity-ticking at the anchor height, so no mob
            // is placed where it would stay frozen.
            if (!niveau.isPositionEntityTicking(new BlockPos(x, centre.getY(), z))) continue;
            // Searches downward from 16 blocks above the anchor height.
            BlockPos sol = sol(niveau, x, centre.getY() + 16, z);
            // Radius 0 means only the chosen column is tried for lava.
            if (sol == null) sol = lave(niveau, x, centre.getY() + 16, z, 0);
            // Points within 18 blocks of a player are rejected.
            if (sol == null || niveau.getNearestPlayer(x, sol.getY(), z, 18.0, false) != null) continue;

            List<MobSpawnSettings.SpawnerData> table = liste(niveau, sol);
            Optional<MobSpawnSettings.SpawnerData> tire = WeightedRandom.getRandomItem(r, table);
            if (tire.isEmpty()) continue;
            MobSpawnSettings.SpawnerData sd = tire.get();
            boolean eau = SpawnPlacements.getPlacementType(sd.type) == SpawnPlacementTypes.IN_WATER;
            boolean lave = SpawnPlacements.getPlacementType(sd.type) == SpawnPlacementTypes.IN_LAVA;
            // Group size is uniform in minCount to maxCount: with 1 and 3, nextInt(3) gives 0 to
            // 2, so 1 to 3 mobs.
            int nb = sd.minCount + r.nextInt(1 + sd.maxCount - sd.minCount);
            for (int k = 0; k < nb && compte < cibleMax; k++) {
                // The first mob uses the found point exactly; the others scatter by -3 to +3
                // blocks on each axis.
                int px = sol.getX() + (k == 0 ? 0 : r.nextInt(7) - 3);
                int pz = sol.getZ() + (k == 0 ? 0 : r.nextInt(7) - 3);
                // Each follower searches from 3 blocks above the first point; lava mobs search an
                // 8-block radius for the first of the group and 2 for the rest, and ground mobs
                // reuse the first point only for k = 0.
                BlockPos p = eau ? eau(niveau, px, sol.getY() + 3, pz) : lave ? lave(niveau, px, sol.getY() + 3, pz, k == 0 ? 8 : 2) : (k == 0 ? sol : sol(niveau, px, sol.getY() + 3, pz));
                // Placement and spawn rules are checked as for a natural spawn, so each species'
                // own rules, such as Mimichampi's, still apply here.
                if (p == null || !SpawnPlacements.isSpawnPositionOk(sd.type, niveau, p)
                        || !SpawnPlacements.checkSpawnRules(sd.type, niveau, MobSpawnType.NATURAL, p, r)) continue;
                Entity e = sd.type.create(niveau);
                // Types that do not create a Mob are skipped without spending a group slot.
                if (!(e instanceof Mob m)) continue;
                m.moveTo(p.getX() + 0.5, p.getY(), p.getZ() + 0.5, r.nextFloat() * 360.0F, 0.0F);
                // The collision test needs the final position, so it must follow moveTo.
                if (!niveau.noCollision(m)) continue;
                // finalizeSpawn runs before addFreshEntity so the mob joins the level fully set
                // up.
                m.finalizeSpawn(niveau, niveau.getCurrentDifficultyAt(p), MobSpawnType.NATURAL, null);
                // Only mobs actually added raise the count, so failed adds never consume the cap.
                if (niveau.addFreshEntity(m)) {
                    compte++;
                    ajout++;
                }
            }
        }
        return ajout;
    }

    /**
     * Le point praticable le plus bas (air, air au-dessus, face solide
     * dessous), balayé du bas du monde vers le haut. Null si rien.
     */
    public static BlockPos solBas(ServerLevel niveau, int x, int z) {
        // Starts one block above the bottom and stops two below the top so below() and above()
        // stay inside the build range.
        var pos = new BlockPos.MutableBlockPos(x, niveau.getMinBuildHeight() + 1, z);
        while (pos.getY() < niveau.getMaxBuildHeight() - 2) {
            if (niveau.getBlockState(pos).isAir() && niveau.getBlockState(pos.above()).isAir()
                    && niveau.getBlockState(pos.below()).isFaceSturdy(niveau, pos.below(), Direction.UP)) {
                return pos.immutable();
            }
            pos.move(Direction.UP);
        }
        return null;
    }

    /** Descend depuis y jusqu'à deux blocs d'eau superposés ; renvoie le bloc inférieur, sinon null. */
    static BlockPos eau(ServerLevel niveau, int x, int y, int z) {
        // Up to 48 steps down. With water at y 10 and 9 and a start at 13, y 13, 12 and 11 fail
        // and y 10 succeeds, returning y 9.
        var pos = new BlockPos.MutableBlockPos(x, y, z);
        for (int i = 0; i < 48 && pos.getY() > niveau.getMinBuildHeight() + 1; i++) {
            if (niveau.getFluidState(pos).is(FluidTags.WATER) && niveau.getFluidState(pos.below()).is(FluidTags.WATER)) {
                return pos.below().immutable();
            }
            pos.move(Direction.DOWN);
        }
        return null;
    }

    /** Lave à l'air libre autour de (x,z), cherchée sur des anneaux de rayon croissant jusqu'à r. */
    public static BlockPos lave(ServerLevel niveau, int x, int y, int z, int r) {
        var pos = new BlockPos.MutableBlockPos();
        for (int d = 0; d <= r; d += 2) {
            // Tests the centre, then 8 points at 45° steps on each ring of radius 2, 4, … up to r:
            // r = 8 gives 1 + 4 × 8 = 33 columns, r = 2 gives 9.
            for (int a = 0; a < (d == 0 ? 1 : 8); a++) {
                double t = a * Math.PI / 4.0;
                int px = x + (int) Math.round(Math.cos(t) * d);
                int pz = z + (int) Math.round(Math.sin(t) * d);
                pos.set(px, Math.min(y, niveau.getMaxBuildHeight() - 3), pz);
                // Descends at most 16 blocks through air; the first non-air block ends the column,
                // returned only if it is lava with air above.
                for (int i = 0; i < 16 && pos.getY() > niveau.getMinBuildHeight() + 1; i++) {
                    if (niveau.getFluidState(pos).is(FluidTags.LAVA) && niveau.getBlockState(pos.above()).isAir()) return pos.immutable();
                    if (!niveau.getBlockState(pos).isAir()) break;
                    pos.move(Direction.DOWN);
                }
            }
        }
        return null;
    }

    /**
     * Audit du peuplement. Par espèce : {@code [positions valides parmi les
     * essais aléatoires, créatures ajoutées par les passes de peupler]} ; les
     * créatures ajoutées sont ensuite retirées.
     */
    public static Map<String, int[]> audit(ServerLevel niveau, BlockPos centre, int essais, int tours) {
        // A TreeMap keeps species keys sorted alphabetically in the result.
        Map<String, int[]> m = new TreeMap<>();
        RandomSource r = niveau.random;
        for (MobSpawnSettings.SpawnerData sd : liste(niveau, centre)) {
            // Keys are the registry path without "hole_"; a species listed twice by liste runs its
            // random trials twice into the same counter.
            int[] v = m.computeIfAbsent(EntityType.getKey(sd.type).getPath().replace("hole_", ""), k -> new int[2]);
            for (int i = 0; i < essais; i++) {
                // Trials cover a 112-block square, x-56 to x+55, about the band peupler aims at.
                int a = centre.getX() - 56 + r.nextInt(112);
                int b = centre.getZ() - 56 + r.nextInt(112);
                int top = niveau.getHeight(Heightmap.Types.WORLD_SURFACE, a, b) + 1;
                // The height is drawn uniformly from the bottom of the world up to the surface.
                var p = new BlockPos(a, niveau.getMinBuildHeight() + r.nextInt(Math.max(1, top - niveau.getMinBuildHeight())), b);
                if (niveau.isPositionEntityTicking(p) && SpawnPlacements.isSpawnPositionOk(sd.type, niveau, p)
                        && SpawnPlacements.checkSpawnRules(sd.type, niveau, MobSpawnType.NATURAL, p, r)) v[0]++;
            }
        }
        // Mesure la passe réelle sur les alentours.
        AABB zone = new AABB(centre).inflate(RAYON, 48.0, RAYON);
        Set<UUID> avant = new HashSet<>();
        niveau.getEntities((Entity) null, zone, PeuplementS4::creatureS4).forEach(e -> avant.add(e.getUUID()));
        // A cap of 999 lets each of the tours passes make all 6 attempts regardless of the area's
        // population.
        for (int i = 0; i < tours; i++) peupler(niveau, centre, 6, 999);
        // Creatures present before the passes are left alone; every new one is tallied and
        // discarded, even a species absent from liste.
        for (Entity e : niveau.getEntities((Entity) null, zone, PeuplementS4::creatureS4)) {
            if (avant.contains(e.getUUID())) continue;
            m.computeIfAbsent(EntityType.getKey(e.getType()).getPath().replace("hole_", ""), k -> new int[2])[1]++;
            e.discard();
        }
        return m;
    }

    /**
     * Searches down from y, clamped three below the top, for at most 48 blocks, for two air blocks
     * over a sturdy upward face; it returns the lower air block, otherwise null.
     */
    static BlockPos sol(ServerLevel niveau, int x, int y, int z) {
        var pos = new BlockPos.MutableBlockPos(x, Math.min(y, niveau.getMaxBuildHeight() - 3), z);
        for (int i = 0; i < 48 && pos.getY() > niveau.getMinBuildHeight() + 1; i++) {
            if (niveau.getBlockState(pos).isAir() && niveau.getBlockState(pos.above()).isAir()
                    && niveau.getBlockState(pos.below()).isFaceSturdy(niveau, pos.below(), Direction.UP)) {
                return pos.immutable();
            }
            pos.move(Direction.DOWN);
        }
        return null;
    }
}
