package com.fentetia.hole.faune.s7;

import com.fentetia.hole.strate7.GenerateurStrate7;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Utilitaires partagés par les espèces de la lave. */
public final class S7 {
    private S7() {}

    /**
     * Spawn naturel d'une créature de la lave : exige qu'on soit dans le
     * générateur Strate 7, non en paix si hostile, et une position adaptée
     * (lave si {@code lave}, sol solide sinon), sous la limite {@code max} dans le rayon {@code r}.
     * Les autres raisons de spawn sont toujours acceptées.
     */
    public static boolean apparition(ServerLevelAccessor niveau, MobSpawnType raison, BlockPos pos,
            Class<? extends Entity> c, int max, boolean hostile, boolean lave, double r) {
        // Only natural and chunk-generation spawns are checked. Spawn eggs, spawners, commands and
        // every other reason return true before any rule below.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) return true;
        if (hostile && niveau.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!(niveau.getLevel().getChunkSource().getGenerator() instanceof GenerateurStrate7)) return false;
        if (lave ? !niveau.getFluidState(pos).is(FluidTags.LAVA)
                 : !niveau.getBlockState(pos.below()).isFaceSturdy(niveau, pos.below(), Direction.UP)) return false;
        // The count must be strictly below max, so max 0 forbids every natural spawn. The box is
        // the spawn block grown by r on each side: a cube 1 + 2r wide, not a sphere.
        return niveau.getEntitiesOfClass(c, new AABB(pos).inflate(r)).size() < max;
    }

    /** Enflamme une entité vivante (sauf immunité au feu). */
    public static void enflammer(Entity c, int secondes) {
        if (c instanceof LivingEntity l && !l.fireImmune() && l.isAlive()) l.igniteForSeconds(secondes);
    }

    /** Cibles « d'essai » ajoutées aux résultats de {@link #joueurs}. */
    public static final List<Player> CIBLES_ESSAI = new ArrayList<>();

    /** Joueurs acceptés par le filtre dans un rayon, cibles d'essai comprises, du plus proche au plus loin. */
    public static List<Player> joueurs(Entity m, double r, Predicate<Player> f) {
        List<Player> l = new ArrayList<>(m.level().getEntitiesOfClass(Player.class, m.getBoundingBox().inflate(r), f));
        for (Player p : CIBLES_ESSAI)
            if (p.level() == m.level() && !l.contains(p) && p.distanceTo(m) < r && f.test(p)) l.add(p);
        l.sort(Comparator.comparingDouble(m::distanceToSqr));
        return l;
    }

    /** Vrai si l'entité est un joueur vivant, ni en créatif ni spectateur. */
    public static boolean proie(Entity e) {
        return e instanceof Player p && p.isAlive() && !p.isCreative() && !p.isSpectator();
    }

    /**
     * Bloc de lave le plus proche d'un mob, en trois dimensions, avec un avantage
     * aux blocs dont le dessus est libre de fluide. {@code null} si aucun à portée.
     */
    public static BlockPos laveProche(Mob m, int r, int dy) {
        BlockPos c = m.blockPosition();
        BlockPos meilleur = null;
        double d = Double.MAX_VALUE;
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        // This scans (2r+1)²(2dy+1) blocks. With r = 10 and dy = 4 that is 21 × 21 × 9 = 3969
        // fluid lookups.
        for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) for (int y = -dy; y <= dy; y++) {
            p.set(c.getX() + x, c.getY() + y, c.getZ() + z);
            if (m.level().getFluidState(p).is(FluidTags.LAVA)) {
                // The bonus of 2 lets surfaced lava beat slightly nearer buried lava. A block at
                // squared distance 5 with no fluid above scores 3, ahead of a buried block at 4.
                double dd = p.distSqr(c) - (m.level().getFluidState(p.above()).isEmpty() ? 2 : 0);
                // Strict < keeps the first block found on ties. immutable() is needed because p is
                // reused.
                if (dd < d) { d = dd; meilleur = p.immutable(); }
            }
        }
        return meilleur;
    }

    /**
     * Maintient un mob en mouvement dans la lave à bonne profondeur : il monte
     * s'il s'enfonce trop, replonge s'il affleure. S'il ne cherche rien, il
     * nage dans une direction choisie au hasard de temps à autre.
     */
    public static void nager(Mob m, double vitesse) {
        if (!m.isInLava()) return;
        Vec3 v = m.getDeltaMovement();
        double h = m.getFluidHeight(FluidTags.LAVA);
        double vy = h > m.getBbHeight() * 0.55 ? 0.05 : h < m.getBbHeight() * 0.3 ? -0.02 : 0;
        // Math.max only ever raises vertical speed. 0.05 pushes up, 0 cancels sinking, and -0.02
        // caps sinking at 0.02 per tick.
        m.setDeltaMovement(v.x, Math.max(v.y, vy), v.z);
        // Quand la navigation est libre (pas de cible, pas de chemin), change parfois de cap vers
        // de la lave à 4 blocs ; le cap est conservé dans les données persistantes.
        if (m.getNavigation().isDone() && m.getTarget() == null) {
            // Every 50 ticks, or on hitting a wall, a random heading is kept only if the point 4
            // blocks along it holds lava. Otherwise the previous heading stays.
            if (m.tickCount % 50 == 0 || m.horizontalCollision) {
                double a = m.getRandom().nextDouble() * Math.PI * 2;
                BlockPos b = BlockPos.containing(m.getX() + Math.cos(a) * 4, m.getY(), m.getZ() + Math.sin(a) * 4);
                if (m.level().getFluidState(b).is(FluidTags.LAVA)) m.getPersistentData().putDouble("fentetia_nage", a);
            }
            // An absent key reads as 0, so a mob that never kept a heading swims towards +X.
            double a = m.getPersistentData().getDouble("fentetia_nage");
            m.setDeltaMovement(m.getDeltaMovement().add(Math.cos(a) * vitesse, 0, Math.sin(a) * vitesse));
            // Radians become degrees. The -90 aligns Minecraft yaw, where 0 faces +Z, with angle 0
            // here, which points along +X.
            m.setYRot((float) (a * 180 / Math.PI) - 90);
            m.yBodyRot = m.getYRot();
        }
    }

    /**
     * Une bête hors de la lave et sans cible s'y dirige, toutes les 20 ticks.
     */
    public static void rejoindreLave(Mob m) {
        // Checked only once every 20 ticks because each search scans thousands of blocks.
        if (m.isInLava() || m.tickCount % 20 != 0 || m.getTarget() != null) return;
        BlockPos l = laveProche(m, 10, 4);
        if (l != null) m.getNavigation().moveTo(l.getX() + 0.5, l.getY(), l.getZ() + 0.5, 1.1);
    }

    static void particules(ServerLevel n, ParticleOptions p, Entity e, int nb, double v) {
        n.sendParticles(p, e.getX(), e.getY() + e.getBbHeight() * 0.5, e.getZ(),
                nb, e.getBbWidth() * 0.5, e.getBbHeight() * 0.4, e.getBbWidth() * 0.5, v);
    }

    /** Une créature qui peut être couchée. */
    public interface Couchable { boolean couche(); }
}
