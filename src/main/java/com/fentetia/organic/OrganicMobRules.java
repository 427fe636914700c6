package com.fentetia.organic;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;

public final class OrganicMobRules {
    private OrganicMobRules() {
    }

    public static boolean isManaged(Mob mob) {
        // A mob counts as managed only on the server side.
        return !mob.level().isClientSide();
    }

    public static boolean isHostile(Mob mob) {
        return OrganicEvolutionScope.isOrganicHostile(mob);
    }

    public static boolean isImmuneToDaylight(Mob mob) {
        // Same result as isHostile, but always false on the client.
        return isManaged(mob) && OrganicEvolutionScope.isOrganicHostile(mob);
    }

    public static boolean gainsXpFromKills(Mob mob) {
        // Creepers never gain XP from kills, and neither does any mob on the client.
        return isManaged(mob) && !(mob instanceof Creeper);
    }

    public static boolean huntsInArena(Mob mob) {
        // Arena hunters are hostile mobs other than Creepers and Endermen.
        return isHostile(mob)
                && !(mob instanceof Creeper)
                && !(mob instanceof EnderMan);
    }

    /** Creepers and Endermen are never targeted by other mobs. */
    public static boolean isSparedByMobs(LivingEntity entity) {
        return entity instanceof Creeper || entity instanceof EnderMan;
    }

    /**
     * Targeting rule between mobs:
     *
     * <ul>
     *   <li>{@link Creeper} only targets {@link Player}s.</li>
     *   <li>{@link EnderMan} only targets the entity that last hurt it.</li>
     *   <li>Nobody else targets a mob spared by {@link #isSparedByMobs}.</li>
     *   <li>A non-hostile hunter may target anything else.</li>
     *   <li>A hostile hunter only targets other entity types.</li>
     * </ul>
     */
    public static boolean canTarget(Mob hunter, LivingEntity target) {
        // The Creeper and Enderman rules run before the spared check, so they apply even when the
        // target is itself a Creeper or an Enderman.
        if (hunter instanceof Creeper) {
            return target instanceof net.minecraft.world.entity.player.Player;
        }
        if (hunter instanceof EnderMan) {
            // This compares identity, so only that exact entity qualifies.
            return hunter.getLastHurtByMob() == target;
        }
        if (isSparedByMobs(target)) {
            return false;
        }
        if (!isHostile(hunter)) {
            return true;
        }
        // Hostile mobs don't hunt their own species.
        return target.getType() != hunter.getType();
    }
}
