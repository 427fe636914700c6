package com.fentetia.hole.faune.puits;

import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate2.TerrainStrate2;
import com.fentetia.hole.strate2.TunnelsStrate2;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Population de la faune du puits (strate 2).
 *
 * Toutes les 5 s, autour de chaque joueur non spectateur :
 *   - des HAPPEVOILE sont posés dans l'air du puits, à 12 blocs au moins de
 *     la paroi (≤ 14 à 160 blocs, ≤ 60 au total) ;
 *   - des Bourrebouche sont posées près d'un nid des tunnels ;
 *   - des Mimoroche sont logées sur la lèvre d'une bouche de tunnel.
 * Tout passe par finalizeSpawn.
 */
@EventBusSubscriber(modid = "fentetia")
public final class PopulationPuits {

    private PopulationPuits() {}

    /** Cible par joueur dans le puits vivant. */
    public static final int HAPPE_JOUEUR = 14;
    /**
     * This cap counts only inside the box 1024 blocks wide and 512 high around the player being
     * served, not the whole level.
     */
    public static final int HAPPE_MAX = 60;
    /** Plafond de Bourrebouche autour d'un nid. */
    public static final int BOURRE_NID = 3;
    public static final int BOURRE_MAX = 30;
    /** Plafond de Mimoroche autour d'une bouche. */
    public static final int MIMO_BOUCHE = 2;
    public static final int MIMO_MAX = 24;

    /** Interrupteur de la population. */
    public static boolean actif = true;

    @SubscribeEvent
    public static void tick(LevelTickEvent.Post e) {
        if (!actif) return;
        if (!(e.getLevel() instanceof ServerLevel n)) return;
        if (!Strates.estS2(n)) return;
        // 100 game ticks is 5 s at 20 ticks per second.
        if (n.getGameTime() % 100L != 0L) return;   // toutes les 5 s

        TerrainStrate2 t = TerrainStrate2.actuel();
        if (t == null) return;
        // Each player gets a pass, and each pass recounts. Players close together share their
        // counts.
        for (ServerPlayer p : n.players()) {
            if (p.isSpectator()) continue;
            peupler(n, t, p.position());
        }
    }

    static int compter(ServerLevel n, EntityType<?> type, AABB zone) {
        return n.getEntities(type, zone, x -> true).size();
    }

    /** Un passage de population autour du joueur. Pas d'état : tout se recompte. */
    public static void peupler(ServerLevel n, TerrainStrate2 t, Vec3 j) {
        RandomSource r = n.random;
        // The box reaches 1024 blocks horizontally and 512 vertically in each direction.
        AABB tout = new AABB(j, j).inflate(1024.0, 512.0, 1024.0);

        // 1) Les Happevoile : jusqu'à 8 essais, au plus 4 posés par passage,
        //    dans la limite de la cible à 160 blocs et du plafond global.
        int proches = compter(n, FaunePuits.HAPPEVOILE.get(), new AABB(j, j).inflate(160.0));
        int toutes = compter(n, FaunePuits.HAPPEVOILE.get(), tout);
        int posees = 0;
        for (int essai = 0; essai < 8 && posees < 4 && proches < HAPPE_JOUEUR && toutes < HAPPE_MAX; essai++) {
            Vec3 p = airPuits(t, j, r);
            BlockPos b = BlockPos.containing(p);
            // An unloaded chunk or a blocked spawn box still uses up one of the 8 tries.
            if (!n.hasChunkAt(b) || !n.noCollision(FaunePuits.HAPPEVOILE.get().getSpawnAABB(p.x, p.y, p.z))) continue;
            if (poser(n, FaunePuits.HAPPEVOILE.get().create(n), p) != null) {
                proches++;
                toutes++;
                posees++;
            }
        }

        // 2) Les nids des tunnels : une Bourrebouche près d'un nid tiré au
        //    hasard entre 16 et 96 blocs du joueur.
        TunnelsStrate2 g = t.tunnels();
        List<Integer> nidsProches = new ArrayList<>();
        for (int i : g.nids) {
            double d2 = new Vec3(g.nx[i], g.ny[i], g.nz[i]).distanceToSqr(j);
            // Only nests in the ring between 16 and 96 blocks from the player qualify.
            if (d2 < 96.0 * 96.0 && d2 > 16.0 * 16.0) nidsProches.add(i);
        }
        if (!nidsProches.isEmpty() && compter(n, FaunePuits.BOURREBOUCHE.get(), tout) < BOURRE_MAX) {
            int i = nidsProches.get(r.nextInt(nidsProches.size()));
            Vec3 c = new Vec3(g.nx[i], g.ny[i], g.nz[i]);
            // Plafond par nid : plusieurs joueurs voient souvent les mêmes nids.
            if (compter(n, FaunePuits.BOURREBOUCHE.get(), new AABB(c, c).inflate(g.nr[i] + 4.0)) < BOURRE_NID) {
                // This searches down from the nest centre, at most 12 blocks.
                BlockPos s = sol(n, BlockPos.containing(c), 12);
                if (s != null) {
                    Bourrebouche b = poser(n, FaunePuits.BOURREBOUCHE.get().create(n), Vec3.atBottomCenterOf(s));
                    if (b != null) b.nid = s;
                }
            }
        }
        // 3) Les bouches : une Mimoroche sur la lèvre d'une bouche tirée au
        //    hasard entre 10 et 64 blocs du joueur.
        if (!g.bouches.isEmpty() && compter(n, FaunePuits.MIMOROCHE.get(), tout) < MIMO_MAX) {
            List<Integer> voisins = new ArrayList<>();
            for (int k = 0; k < g.bouches.size(); k++) {
                double[] q = g.bouches.get(k);
                double d2 = new Vec3(q[0], q[1], q[2]).distanceToSqr(j);
                // Only mouths in the ring between 10 and 64 blocks from the player qualify.
                if (d2 < 64.0 * 64.0 && d2 > 10.0 * 10.0) voisins.add(k);
            }
            if (!voisins.isEmpty()) {
                int k = voisins.get(r.nextInt(voisins.size()));
                double[] q = g.bouches.get(k);
                Vec3 b = new Vec3(q[0], q[1], q[2]);
                // Plafond par bouche, compté autour de la bouche elle-même.
                if (compter(n, FaunePuits.MIMOROCHE.get(), new AABB(b, b).inflate(8.0)) < MIMO_BOUCHE) {
                    BlockPos s = levre(n, g, k, r);
                    if (s != null) {
                        Mimoroche m = poser(n, FaunePuits.MIMOROCHE.get().create(n), Vec3.atBottomCenterOf(s));
                        // Without this, its first AI step would take its spawn block as the lip.
                        if (m != null) m.levre = s;
                    }
                }
            }
        }
    }

    /** Un point d'air tiré au hasard autour du joueur, ramené dans le puits à 12 blocs au moins de la paroi. */
    public static Vec3 airPuits(TerrainStrate2 t, Vec3 j, RandomSource r) {
        double a = r.nextDouble() * (float) (Math.PI * 2);
        double d = 30 + r.nextDouble() * 120;
        Vec3 p = j.add(Math.cos(a) * d, (r.nextDouble() - 0.5) * 180, Math.sin(a) * d);
        // The angle and radius are taken around the world origin, the centre of the pit. With a
        // pit radius of 80, a point 100 out is pulled in to 68.
        double ang = Math.atan2(p.z, p.x);
        double rr = Math.min(Math.hypot(p.x, p.z), t.rayonPuits(ang) - 12);
        // Height is clamped to between -28 and 280.
        return new Vec3(Math.cos(ang) * rr, Mth.clamp(p.y, -28.0, 280.0), Math.sin(ang) * rr);
    }

    /** Descend jusqu'à max blocs pour trouver deux blocs d'air au-dessus d'un sol solide. */
    @Nullable
    static BlockPos sol(ServerLevel n, BlockPos p, int max) {
        // Up to max positions are tried. The search stops early at an unloaded chunk.
        for (int i = 0; i < max && n.hasChunkAt(p); i++, p = p.below()) {
            if (n.getBlockState(p).isAir() && n.getBlockState(p.above()).isAir()
                    && n.getBlockState(p.below()).isFaceSturdy(n, p.below(), Direction.UP)) return p;
        }
        return null;
    }

    /** Une lèvre autour de la bouche k : deux blocs d'air sur un sol solide, tirés au hasard. */
    @Nullable
    public static BlockPos levre(ServerLevel n, TunnelsStrate2 g, int k, RandomSource r) {
        double[] q = g.bouches.get(k);
        double rb = g.rayonBouche[k];
        Vec3 u = new Vec3(q[0], 0, q[2]).normalize();
        // Up to 80 tries on a ring of radius rb to rb + 2.5 in the plane across the mouth. Each is
        // pushed 0.5 to 5.5 blocks outward along u.
        for (int i = 0; i < 80; i++) {
            double a = r.nextDouble() * (float) (Math.PI * 2);
            double d = rb + r.nextDouble() * 2.5;
            Vec3 lat = new Vec3(-u.z, 0, u.x);
            Vec3 p = new Vec3(q[0], q[1], q[2]).add(lat.scale(Math.cos(a) * d))
                    .add(0, Math.sin(a) * d, 0).add(u.scale(0.5 + r.nextDouble() * 5.0));
            BlockPos b = BlockPos.containing(p);
            if (n.hasChunkAt(b) && n.getBlockState(b).isAir() && n.getBlockState(b.above()).isAir()
                    && n.getBlockState(b.below()).isFaceSturdy(n, b.below(), Direction.UP)) return b;
        }
        return null;
    }

    /** Place le mob, appelle finalizeSpawn et l'ajoute au monde. */
    @Nullable
    static <T extends Mob> T poser(ServerLevel n, @Nullable T m, Vec3 p) {
        if (m == null) return null;
        // Random yaw, level pitch.
        m.moveTo(p.x, p.y, p.z, n.random.nextFloat() * 360f, 0f);
        m.finalizeSpawn(n, n.getCurrentDifficultyAt(m.blockPosition()),
                MobSpawnType.EVENT, null);
        // finalizeSpawn runs before the mob is added to the level.
        n.addFreshEntity(m);
        return m;
    }
}
