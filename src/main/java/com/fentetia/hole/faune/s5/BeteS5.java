package com.fentetia.hole.faune.s5;

import com.fentetia.hole.strate5.GenerateurStrate5;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Base commune des bêtes de la Strate 5.
 *
 * <p>Les bêtes craintives fuient un cri d'alarme ({@link #effrayer}) et restent
 * apeurées un court moment. {@link #crier} alerte toutes les bêtes (et les
 * {@link GrimpeNoeud}) dans un rayon donné. {@link #apparition} regroupe les
 * conditions d'apparition partagées.</p>
 */
public abstract class BeteS5 extends PathfinderMob {

    /** Nombre de fuites déclenchées depuis le démarrage. */
    public static int fuites;

    /**
     * Ticks of fear left. effrayer sets it to 100 and aiStep lowers it by one per tick, so it
     * lasts 5 seconds at 20 ticks per second.
     */
    protected int peur;
    public Vec3 criVenu = Vec3.ZERO;

    protected BeteS5(EntityType<? extends BeteS5> type, Level level) {
        super(type, level);
    }

    /** Doit-elle fuir un cri d'alarme ? */
    public boolean craintive() {
        return true;
    }

    /** Cri d'alarme venu de {@code src} : s'écarter et rester apeurée un moment. */
    public void effrayer(Vec3 src) {
        // Server side only. On the client nothing changes and fuites is not counted.
        if (!craintive() || level().isClientSide) {
            return;
        }
        criVenu = src;
        peur = 100;
        // This static counter is shared by every instance and is only ever incremented here.
        fuites++;
        // This picks a point up to 12 blocks horizontally and 5 vertically away from src. It may
        // return null.
        Vec3 vers = DefaultRandomPos.getPosAway(this, 12, 5, src);
        if (vers == null) {
            // The fallback flees 10 blocks straight away from src, on the horizontal plane only.
            // If the beast stands exactly on src, it goes toward +X.
            Vec3 dos = position().subtract(src).multiply(1, 0, 1);
            if (dos.lengthSqr() < 0.001) {
                dos = new Vec3(1, 0, 0);
            }
            vers = position().add(dos.normalize().scale(10));
        }
        getNavigation().moveTo(vers.x, vers.y, vers.z, 1.6);
        setTarget(null);
    }

    public boolean apeuree() {
        return peur > 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (peur > 0) {
            peur--;
        }
    }

    /** Écart depuis le dernier appel, borné à [0, 5] ; 100 au premier appel. */
    public float dt(float ageInTicks) {
        // NaN fails every comparison, hence the explicit check. Example: last 10, now 12.5 gives
        // 2.5; now 30 gives 5; now 8 gives 0. A second call in the same frame returns 0.
        float dt = Float.isNaN(animAge) ? 100.0F : Math.max(0.0F, Math.min(5.0F, ageInTicks - animAge));
        animAge = ageInTicks;
        return dt;
    }

    /** Dernier âge d'animation lu par {@link #dt} — {@code Float.NaN} = pas encore lu. */
    public float animAge = Float.NaN;

    /** Effraie les bêtes craintives et les grimpeurs autour de {@code src} ; renvoie leur nombre. */
    public static int crier(Level level, Vec3 src, double rayon, Entity sauf) {
        int ému = 0;
        // The search area is a cube of side 2 × rayon, not a sphere.
        for (BeteS5 b : level.getEntitiesOfClass(BeteS5.class,
                new AABB(src, src).inflate(rayon))) {
            if (b == sauf || !b.craintive()) {
                continue;
            }
            b.effrayer(src);
            ému++;
        }
        // Grimpeurs are not filtered by craintive, only by sauf.
        for (GrimpeNoeud n : level.getEntitiesOfClass(GrimpeNoeud.class,
                new AABB(src, src).inflate(rayon))) {
            if (n != sauf) {
                n.effrayer(src);
                ému++;
            }
        }
        return ému;
    }

    /** Conditions d'apparition partagées, avec un plafond local par classe. */
    public static boolean apparition(ServerLevelAccessor niveau, MobSpawnType raison,
                                     BlockPos p, Class<? extends Entity> classe,
                                     int cap, boolean hostile, boolean sol) {
        // Checked before the spawn reason, so hostile kinds are refused in Peaceful even for spawn
        // eggs or commands.
        if (hostile && niveau.getDifficulty() == Difficulty.PEACEFUL) {
            return false;
        }
        // Apparitions hors génération naturelle : toujours permises.
        if (raison != MobSpawnType.NATURAL && raison != MobSpawnType.CHUNK_GENERATION) {
            return true;
        }
        // Seulement dans un niveau généré par la Strate 5.
        if (!(niveau.getLevel().getChunkSource().getGenerator()
                instanceof com.fentetia.hole.strate5.GenerateurStrate5)) {
            return false;
        }
        // Les bêtes terrestres exigent un sol solide.
        if (sol && !niveau.getBlockState(p.below()).isFaceSturdy(niveau, p.below(), Direction.UP)) {
            return false;
        }
        // The cap counts entities of classe in a 65-block box centred on p. Spawning is allowed
        // while the count is below cap, so a cap of 0 forbids it.
        return niveau.getEntitiesOfClass(classe, new AABB(p).inflate(32)).size() < cap;
    }
}
