/*
 * Checks that the dague-serre multiplies damage against a flying target and leaves other targets
 * alone. A zombie holding it in its main hand is placed far from the other tests. `perdu` puts
 * each target one block east of it, deals 2 damage through a mobAttack source from that zombie,
 * and returns the health lost. The bat must lose 2 × BONUS_SERRE and the pig exactly 2.
 */
package com.fentetia.hole.faune.s10;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ServeurDeTest;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** La dague-serre, en main principale, majore les coups portés à ce qui vole, et seulement à cela. */
class ButinS10Test {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    private static float perdu(LivingEntity cible, Zombie tueur) {
        cible.setPos(tueur.getX() + 1, tueur.getY(), tueur.getZ());
        monde.addFreshEntity(cible);
        float pv = cible.getHealth();
        // The source names the zombie as attacker, which is how the bonus can find the dagger in
        // its hand.
        cible.hurt(monde.damageSources().mobAttack(tueur), 2f);
        // Health before minus health after, so the result is the damage actually applied.
        return pv - cible.getHealth();
    }

    @Test
    void laDagueSerreMajoreLesCoupsContreLesVolants() {
        Zombie tueur = EntityType.ZOMBIE.create(monde);
        tueur.setPos(2300.5, 100, 2300.5);
        monde.addFreshEntity(tueur);
        tueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinS10.DAGUE_SERRE.get()));
        // The tolerance of 1e-4 absorbs float rounding in the product.
        assertEquals(2f * ButinS10.BONUS_SERRE, perdu(EntityType.BAT.create(monde), tueur), 1e-4);
        assertEquals(2f, perdu(EntityType.PIG.create(monde), tueur), 1e-4);
    }
}
