/*
 * Computes the melee strength of passive mobs that use the pack riposte. Babies, rabbits and
 * water-category mobs hit for 1, all others for 2. applyBaseAttack writes that base into the
 * attack attribute of eligible mobs, while attackDamage scales it by evolution level and returns 0
 * for mobs outside the organic passive scope.
 */
package com.fentetia.organic.passive;

import com.fentetia.organic.OrganicEvolutionMobAccess;
import com.fentetia.organic.OrganicEvolutionScope;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Rabbit;

public final class OrganicPassiveCombat {
    private OrganicPassiveCombat() {
    }

    public static boolean isEligible(Mob mob) {
        return OrganicEvolutionScope.usesFentetiaPackRiposte(mob);
    }

    public static float baseDamage(Mob mob) {
        return isBaby(mob) || mob instanceof Rabbit || isAquaticMob(mob) ? 1.0f : 2.0f;
    }

    public static double attackDamage(Mob mob) {
        if (!OrganicEvolutionScope.isOrganicPassive(mob)) {
            return 0.0d;
        }
        double base = baseDamage(mob);
        // Two percent per level above the first: level 6 gives 5 levels, so a base of 2.0 becomes
        // 2.0 * 1.10 = 2.2; levels 0 and 1 clamp to 0 and keep the base.
        int levels = Math.max(0, OrganicEvolutionMobAccess.get(mob).level() - 1);
        return base * (1.0d + 0.02d * levels);
    }

    public static void applyBaseAttack(Mob mob) {
        if (!isEligible(mob)) {
            return;
        }
        AttributeInstance attack = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        // Mobs without an attack attribute are left unchanged.
        if (attack != null) {
            attack.setBaseValue(baseDamage(mob));
        }
    }

    private static boolean isBaby(Mob mob) {
        return mob instanceof AgeableMob ageable && ageable.isBaby();
    }

    public static boolean isAquaticMob(Mob mob) {
        MobCategory category = mob.getType().getCategory();
        return category == MobCategory.WATER_AMBIENT || category == MobCategory.WATER_CREATURE;
    }
}
