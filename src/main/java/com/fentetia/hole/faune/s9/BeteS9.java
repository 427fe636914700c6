package com.fentetia.hole.faune.s9;

import com.fentetia.hole.strate.Strates;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Utilitaires partagés des bêtes de la strate 9 : règles d'apparition, pilotage du vol,
 * choix de buts d'errance et recherche du sol.
 */
public final class BeteS9 {

    private BeteS9() {
    }

    public static boolean strate(Level level) {
        return level.dimension() == Strates.STRATE_9;
    }

    /**
     * Règle d'apparition commune : les apparitions naturelles n'ont lieu que dans la strate 9, dans
     * l'air, et tant qu'il y a moins de {@code max} bêtes de la classe dans le rayon donné.
     */
    public static <T extends Mob> boolean apparition(Class<T> c, ServerLevelAccessor level, MobSpawnType reason,
                                                     BlockPos pos, double rayon, int max) {
        // Any other spawn reason is accepted without checks.
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        if (!strate(level.getLevel())) {
            return false;
        }
        // The count uses a box extended by rayon on every side, which is a cube and not a sphere.
        return level.getBlockState(pos).isAir()
                && level.getEntitiesOfClass(c, new AABB(pos).inflate(rayon)).size() < max;
    }

    /** Accélère la bête vers son but, vitesse bornée, et l'oriente progressivement dans sa direction. */
    public static void piloter(Mob m, Vec3 but, double acc, double vmax, float virage) {
        Vec3 d = but.subtract(m.position());
        // Below 0.01 blocks (0.0001 squared) it does nothing, so it never normalizes a near-zero
        // vector.
        if (d.lengthSqr() < 0.0001) {
            return;
        }
        Vec3 v = m.getDeltaMovement().add(d.normalize().scale(acc));
        // The speed is capped at vmax; for example, voler uses 0.25, or 0.5 when afraid.
        if (v.length() > vmax) {
            v = v.normalize().scale(vmax);
        }
        m.setDeltaMovement(v);
        // It only turns when the horizontal distance is above about 0.03 blocks, so the heading
        // does not jitter when the target is straight above or below.
        if (d.x * d.x + d.z * d.z > 0.001) {
            // Converts radians to degrees and subtracts 90, because yaw 0 faces +Z. A target
            // straight along +Z gives atan2 = 90°, which makes the yaw 0.
            float lacet = (float) (Mth.atan2(d.z, d.x) * 57.2957763671875) - 90.0F;
            // virage is the fraction of the turn done each tick; voler passes 0.2.
            m.setYRot(Mth.rotLerp(virage, m.getYRot(), lacet));
            m.yBodyRot = m.getYRot();
            m.yHeadRot = m.getYRot();
        }
    }

    /** Un but aléatoire autour de {@code c}, libre sur deux blocs de haut ; {@code c} si aucun essai n'aboutit. */
    public static Vec3 errance(Mob m, Vec3 c, double r, double h, int yMin, int yMax) {
        for (int k = 0; k < 6; k++) {
            // Offsets fall in [-r, r) horizontally and [-h, h) vertically. There are at most six
            // tries.
            Vec3 q = c.add((m.getRandom().nextDouble() - 0.5) * 2.0 * r,
                    (m.getRandom().nextDouble() - 0.5) * 2.0 * h,
                    (m.getRandom().nextDouble() - 0.5) * 2.0 * r);
            q = new Vec3(q.x, Mth.clamp(q.y, yMin, yMax), q.z);
            BlockPos b = BlockPos.containing(q);
            // Only targets in loaded chunks with two air blocks are accepted.
            if (m.level().isLoaded(b) && m.level().getBlockState(b).isAir()
                    && m.level().getBlockState(b.above()).isAir()) {
                return q;
            }
        }
        return c;
    }

    /** Descend d'au plus {@code h} blocs jusqu'à un sol solide surmonté de deux blocs libres ;
     * renvoie la position juste au-dessus du sol, ou null. */
    public static BlockPos solSous(Level level, BlockPos pos, int h) {
        BlockPos.MutableBlockPos q = pos.mutable();
        int k = 0;
        // Stops after h blocks or at the minimum build height, whichever comes first.
        while (k < h && q.getY() > level.getMinBuildHeight()) {
            if (level.getBlockState(q).isFaceSturdy(level, q, Direction.UP)
                    && level.getBlockState(q.above()).getCollisionShape(level, q.above()).isEmpty()
                    && level.getBlockState(q.above(2)).getCollisionShape(level, q.above(2)).isEmpty()) {
                // Returns an immutable copy, because q keeps changing.
                return q.above().immutable();
            }
            k++;
            q.move(0, -1, 0);
        }
        return null;
    }

    public static boolean serveur(Mob m) {
        return m.level() instanceof ServerLevel;
    }
}
