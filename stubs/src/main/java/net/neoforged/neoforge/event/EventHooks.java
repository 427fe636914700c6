// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityMountEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/** The host's hooks that post game events on NeoForge.EVENT_BUS. */
public class EventHooks {
    /** Whether the entity may change blocks (no rule forbids it in the stand-in). */
    public static boolean canEntityGrief(Level level, Entity entity) {
        return true;
    }

    /** True when a listener cancelled the impact. */
    public static boolean onProjectileImpact(Projectile projectile, HitResult ray) {
        return NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(projectile, ray)).isCanceled();
    }

    public static boolean canMountEntity(Entity entityMounting, Entity entityBeingMounted, boolean isMounting) {
        return !NeoForge.EVENT_BUS.post(new EntityMountEvent(entityMounting, entityBeingMounted, entityMounting.level(), isMounting)).isCanceled();
    }

    public static int getMaxSpawnClusterSize(Mob mob) {
        return mob.getMaxSpawnClusterSize();
    }

    /** Whether the mob may spawn where it stands: the listeners decide, else its own rules. */
    public static boolean checkSpawnPosition(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
        MobSpawnEvent.PositionCheck e = NeoForge.EVENT_BUS.post(new MobSpawnEvent.PositionCheck(mob, level, spawnType));
        if (e.getResult() == MobSpawnEvent.PositionCheck.Result.DEFAULT) {
            return mob.checkSpawnRules(level, spawnType) && mob.checkSpawnObstruction(level);
        }
        return e.getResult() == MobSpawnEvent.PositionCheck.Result.SUCCEED;
    }
}
