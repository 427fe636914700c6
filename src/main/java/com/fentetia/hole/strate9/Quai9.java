package com.fentetia.hole.strate9;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate8.TerrainStrate8;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Le quai bâti dans la strate des nuées, et la station (x, z, y) où la
 * plateforme d'ascension est posée.
 */
@EventBusSubscriber(modid = "fentetia")
public final class Quai9 {

    public static final int RAYON_QUAI = 6;

    private Quai9() {
    }

    /** La station (x, z, y) d'un terrain S8 : la salle la plus basse qui n'est ni
     *  l'entrée ni un lac et dont le rayon atteint 24 ; à défaut, la plus basse
     *  hors entrée ; à défaut, un point fixe à côté de l'entrée. */
    public static int[] station(TerrainStrate8 t8) {
        TerrainStrate8.Salle mer = null;
        for (TerrainStrate8.Salle s : t8.salles) {
            // Only the lowest room by fy wins; the strict < keeps the first room in list order
            // when two share the same fy.
            if (!s.entree && !s.lac && !(s.r < 24) && (mer == null || s.fy < mer.fy)) mer = s;
        }
        // Second pass, used only when no room passed the first filter: lakes and small rooms now
        // count, the entrance still does not.
        if (mer == null)
            for (TerrainStrate8.Salle s : t8.salles)
                if (!s.entree && (mer == null || s.fy < mer.fy)) mer = s;
        // Fixed fallback 300 blocks along x from the entrance, at y -30, which is the same -30
        // that yHaut falls back to.
        if (mer == null) return new int[] {t8.ex + 300, t8.ez, -30};
        // Mth.floor rounds toward negative infinity, so x = -3.2 gives column -4, not -3.
        return new int[] {net.minecraft.util.Mth.floor(mer.x), net.minecraft.util.Mth.floor(mer.z), mer.fy};
    }

    /** Cache : la station ne change pas pour un t8 donné. */
    private static TerrainStrate8 pourT8;
    private static int[] station;

    /** La station du terrain S8 actuel, ou null s'il n'y en a pas. */
    @Nullable
    public static synchronized int[] station() {
        TerrainStrate8 t8 = TerrainStrate8.actuel();
        if (t8 == null) return null;
        // The cache is keyed on object identity, so a new terrain object forces a recompute.
        // Callers get the cached array itself and must not write into it.
        if (t8 != pourT8) { station = station(t8); pourT8 = t8; }
        return station;
    }

    /** Vrai si (x, z) est sous la bouche du quai des nuées. */
    public static boolean dansPuits(int x, int z) {
        int[] q = station();
        if (q == null) return false;
        int dx = x - q[0], dz = z - q[1];
        // r² ≤ 8 covers the full 5x5 square of offsets up to ±2, since 2² + 2² = 8. This is the
        // same test construire uses for the voile column.
        return dx * dx + dz * dz <= 8;
    }

    /** Si le quai du haut est bâti, si le quai du bas a été réparé, et l'altitude du quai du haut. */
    public static final class Donnees extends SavedData {
        boolean construit;
        boolean quaiBas;                            // quai du bas réparé — une fois par monde
        /**
         * Integer.MIN_VALUE means no altitude has been recorded yet.
         */
        int yHaut = Integer.MIN_VALUE;

        static Donnees lire(CompoundTag tag, HolderLookup.Provider registres) {
            Donnees d = new Donnees();
            d.construit = tag.getBoolean("Construit");
            d.quaiBas = tag.getBoolean("QuaiBas");
            // save always writes YHaut, so a stored sentinel reads back as the sentinel too.
            d.yHaut = tag.contains("YHaut") ? tag.getInt("YHaut") : Integer.MIN_VALUE;
            return d;
        }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registres) {
            tag.putBoolean("Construit", construit);
            tag.putBoolean("QuaiBas", quaiBas);
            tag.putInt("YHaut", yHaut);
            return tag;
        }
    }

    public static Donnees donnees(ServerLevel s8) {
        return s8.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(Donnees::new, Donnees::lire, null), "fentetia_hole_quai9");
    }

    /** Le voile commence ici : on ne communique avec l'autre strate QU'À la bouche. */
    public static final double VOILE_S8 = -32.0;
    public static final double VOILE_S9 = 276.0;

    /** Vrai si ce niveau est au-delà du voile, hors de la montée. */
    public static boolean nuageDuQuai(Level niveau, double y) {
        // True below -32 in S8 or above 276 in S9. Any other level is never inside the veil.
        return (Strates.estS8(niveau) && y < VOILE_S8) || (Strates.estS9(niveau) && y > VOILE_S9);
    }

    /** Altitude du quai du bas, en S9. */
    public static double yBas() {
        // Kept in step with the 196 in tic's log line and the y range 39..197 in reparerQuaiBas.
        return 196;
    }

    /** L'altitude du quai du haut — là où arrive la plateforme du haut. */
    public static double yHaut(net.minecraft.server.MinecraftServer serveur) {
        ServerLevel s8 = Strates.strate8(serveur);
        int[] q = station();
        if (s8 != null) {
            Donnees d = donnees(s8);
            // The altitude recorded by construire takes precedence over the station's fy.
            if (d.yHaut != Integer.MIN_VALUE) return d.yHaut;
        }
        return q == null ? -30 : q[2];
    }

    @SubscribeEvent
    public static void tic(ServerTickEvent.Post event) {
        net.minecraft.server.MinecraftServer serveur = event.getServer();
        // Runs once every 40 ticks, on the tick where the count modulo 40 is 7.
        if (serveur.getTickCount() % 40 != 7) return;
        ServerLevel s8 = Strates.strate8(serveur);
        ServerLevel s9 = Strates.strate9(serveur);
        if (s8 == null || s9 == null || station() == null) return;
        Donnees d = donnees(s8);
        if (!d.construit) {
            construire(s8, d);
        }
        if (!d.quaiBas) {
            int n = reparerQuaiBas(s9);
            // Fait même s'il n'y avait rien à poser : on ne recommence pas ensuite.
            d.quaiBas = n >= 0;
            d.setDirty();
            com.fentetia.hole.HoleMod.LOGGER.info(
                    "[Hole] quai du bas (S9 y {}) : {} blocs poses", 196, n);
        }
    }

    /** Recopie le quai du bas depuis la forme du {@link TerrainStrate9} dans {@code s9},
     *  là où il n'y a que de l'air, de la brume, du poli ou du ciselé, puis comble
     *  d'{@link Strate9#BRUME} l'air au-dessus du quai.
     *  @return le nombre de blocs posés, ou -1 s'il n'y a pas encore de terrain S9 */
    public static int reparerQuaiBas(ServerLevel s9) {
        TerrainStrate9 terrain = TerrainStrate9.actuel();
        if (terrain == null) return -1;
        // r = 15: the brume radius of 14 plus one block.
        int r = (int) Math.ceil(14.0) + 1;
        // Charger d'abord tous les chunks du quai.
        for (int i = terrain.qx - r >> 4; i <= terrain.qx + r >> 4; i++)
            for (int k = terrain.qz - r >> 4; k <= terrain.qz + r >> 4; k++)
                s9.getChunk(i, k);
        net.minecraft.world.level.block.state.BlockState brume =
                Strate9.BRUME.get().defaultBlockState();
        net.minecraft.core.BlockPos.MutableBlockPos curseur = new net.minecraft.core.BlockPos.MutableBlockPos();
        int n = 0;
        for (int x = terrain.qx - r; x <= terrain.qx + r; x++)
            for (int z = terrain.qz - r; z <= terrain.qz + r; z++) {
                double p = terrain.distPlace(x, z);
                // Quay shape within 10.5 blocks; brume within 14.
                if (p <= 10.5) {
                    // On ne remplace que ce qui n'a pas déjà la bonne forme.
                    for (int y = 39; y <= 197; y++) {
                        net.minecraft.world.level.block.state.BlockState g = terrain.quai(x, y, z);
                        // Air in the shape never digs out what is already in the world.
                        if (g == null || g.isAir()) continue;
                        net.minecraft.world.level.block.state.BlockState enPlace =
                                s9.getBlockState(curseur.set(x, y, z));
                        // Block states are shared instances, so == is enough to tell that the
                        // block is already correct.
                        if (enPlace == g) continue;
                        // Only air and the strate's own brume, poli and ciselé get overwritten.
                        // Any other block is left alone.
                        if (enPlace.isAir() || enPlace.is(Strate9.BRUME.get())
                                || enPlace.is(Strate9.POLI.get())
                                || enPlace.is(Strate9.CISELE.get())) {
                            // Flag 2 sends the change to clients without notifying neighbours.
                            s9.setBlock(curseur, g, 2);
                            n++;
                        }
                    }
                }
                // La brume comble l'air au-dessus du quai.
                if (p <= 14.0)
                    for (int y = 202; y <= 212; y++)
                        if (s9.getBlockState(curseur.set(x, y, z)).isAir()) {
                            s9.setBlock(curseur, brume, 2);
                            n++;
                        }
            }
        return n;
    }

    public static void construire(ServerLevel s8, Donnees donnees) {
        int[] q = station();
        if (q == null) return;
        int cx = q[0], cz = q[1];
        // Trouver le sol le plus haut sous le puits.
        for (int i = -1; i <= 1; i++)
            for (int k = -1; k <= 1; k++)
                s8.getChunk((cx >> 4) + i, (cz >> 4) + k); // charger 3x3
        net.minecraft.core.BlockPos.MutableBlockPos curseur = new net.minecraft.core.BlockPos.MutableBlockPos();
        // If no solid block is found, the floor sits one block below the station.
        int sol = q[2] - 1;
        for (int y = q[2] + 8; y > -50; y--) {
            net.minecraft.world.level.block.state.BlockState b =
                    s8.getBlockState(curseur.set(cx, y, cz));
            // VOILE does not count as floor, so an existing veil column is scanned through.
            if (!b.isAir() && !b.canBeReplaced() && !b.is(Strate9.VOILE.get())) {
                sol = y;
                break;
            }
        }
        // Clamped so the floor never goes below -40.
        if (sol < -40) sol = -40;

        net.minecraft.world.level.block.state.BlockState poli = Strate9.POLI.get().defaultBlockState();
        net.minecraft.world.level.block.state.BlockState cisele = Strate9.CISELE.get().defaultBlockState();
        net.minecraft.world.level.block.state.BlockState voile = Strate9.VOILE.get().defaultBlockState();
        net.minecraft.world.level.block.state.BlockState marbre = Strate9.BRIQUES.get().defaultBlockState();
        net.minecraft.world.level.block.state.BlockState ambre = Strate9.AMBRE.get().defaultBlockState();
        net.minecraft.world.level.block.state.BlockState pilier = Strate9.PILIER.get().defaultBlockState();

        // A disc of radius 7 (r² ≤ 49).
        for (int dx = -7; dx <= 7; dx++)
            for (int dz = -7; dz <= 7; dz++) {
                int r2 = dx * dx + dz * dz;
                if (r2 > 49) continue;
                int x = cx + dx, z = cz + dz;
                // Dégager l'air au-dessus.
                for (int y = sol + 1; y <= sol + 6; y++)
                    if (!s8.getBlockState(curseur.set(x, y, z)).isAir())
                        s8.setBlock(curseur, net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
                // The 25 central columns, the same ones dansPuits tests, become voile from the
                // floor down to -64.
                if (r2 <= 8) {
                    for (int y = sol; y >= -64; y--) {
                        s8.setBlock(curseur.set(x, y, z), voile, 2); // passage traversable (le « vide vertical »)
                    }
                } else if (r2 <= 20) {
                    s8.setBlock(curseur.set(x, sol, z), r2 <= 12 ? cisele : poli, 2);
                    for (int y = sol - 1; y >= -63; y--) {
                        s8.setBlock(curseur.set(x, y, z), marbre, 2);
                    }
                } else {
                    // Outer ring 20 < r² ≤ 49: a single surface layer, with a ciselé border beyond
                    // 36.
                    s8.setBlock(curseur.set(x, sol, z), r2 > 36 ? cisele : poli, 2);
                }
            }

        // Quatre piliers coiffés d'un bloc d'ambre.
        for (int[] c : new int[][] {{6, 0}, {-6, 0}, {0, 6}, {0, -6}}) {
            for (int y = sol + 1; y <= sol + 4; y++)
                s8.setBlock(curseur.set(cx + c[0], y, cz + c[1]), y == sol + 4 ? ambre : pilier, 2);
        }

        donnees.construit = true;
        // The walking surface sits one block above the floor.
        donnees.yHaut = sol + 1;
        donnees.setDirty();
        // La plateforme n'est posée que s'il n'y en a pas déjà une.
        if (s8.getEntitiesOfClass(PlateformeQuai.class,
                new AABB(cx - 8, -70, cz - 8, cx + 8, 330, cz + 8)).isEmpty())
            PlateformeQuai.poser(s8, cx + 0.5, donnees.yHaut, cz + 0.5, 0);
        com.fentetia.hole.HoleMod.LOGGER.info("[Hole] quai des nuees construit en S8 a {} {} {}", cx, sol, cz);
    }

    /** Empêche de quitter la plateforme pendant un trajet, sauf au dépôt, pendant
     *  une bascule de strate, ou si l'entité n'est plus là. */
    @SubscribeEvent
    public static void monture(net.neoforged.neoforge.event.entity.EntityMountEvent e) {
        net.minecraft.world.entity.Entity monte = e.getEntityMounting();
        // The dismount is cancelled only on the server, and only when every one of these holds.
        if (e.isDismounting() && e.getEntityBeingMounted() instanceof PlateformeQuai pq
                && pq.enRoute() && !pq.deposer
                && !monte.level().isClientSide && !com.fentetia.hole.strate.PassageStrate.EN_BASCULE
                && monte.isAlive() && !monte.isRemoved()
                && !(monte instanceof net.minecraft.server.level.ServerPlayer sp && sp.hasDisconnected()))
            e.setCanceled(true);
    }
}
