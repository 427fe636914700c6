package com.fentetia.organic;

import com.fentetia.karman.ChasseurDesNues;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;

/**
 * Classification organique des mobs :
 *  - évolution : villageois, marchands ambulants, golems et catégories
 *    MONSTER, CREATURE, WATER_CREATURE, WATER_AMBIENT et AMBIENT ;
 *  - hostile  : catégorie MONSTER, Enemy ou ChasseurDesNues ;
 *  - passif   : mob d'évolution non hostile, hors Creeper.
 */
public final class OrganicEvolutionScope {

    private OrganicEvolutionScope() {}

    /** Le mob entre-t-il dans le moteur d'évolution organique ? */
    public static boolean isEvolutionMob(Mob mob) {
        // Villagers, traders and golems take part whatever their category.
        if (mob instanceof Villager || mob instanceof WanderingTrader) {
            return true;
        }
        if (mob instanceof AbstractGolem) {
            return true;
        }
        return categoryParticipates(mob.getType().getCategory());
    }

    /**
     * Tier hostile : catégorie MONSTER, Enemy ou ChasseurDesNues.
     */
    public static boolean isOrganicHostile(Mob mob) {
        // Any one of the three criteria is enough.
        return mob.getType().getCategory() == MobCategory.MONSTER
                || mob instanceof Enemy
                || mob instanceof ChasseurDesNues;
    }

    /**
     * Tier passif : mob d'évolution non hostile.
     */
    public static boolean isOrganicPassive(Mob mob) {
        // Le Creeper reste exclu.
        return isEvolutionMob(mob) && !isOrganicHostile(mob) && !(mob instanceof Creeper);
    }

    /**
     * Les passifs contre-attaquent en groupe, à l'exception des loups qui
     * gardent leur comportement d'origine.
     */
    public static boolean usesFentetiaPackRiposte(Mob mob) {
        // Wolves still count as passive but keep their own behaviour.
        return isOrganicPassive(mob) && !(mob instanceof Wolf);
    }

    private static boolean categoryParticipates(MobCategory category) {
        // Categories not listed here are excluded unless matched earlier.
        return category == MobCategory.MONSTER
                || category == MobCategory.CREATURE
                || category == MobCategory.WATER_CREATURE
                || category == MobCategory.WATER_AMBIENT
                || category == MobCategory.AMBIENT;
    }
}
