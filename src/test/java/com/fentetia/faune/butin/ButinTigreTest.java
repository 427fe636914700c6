package com.fentetia.faune.butin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Le plastron renforcé du requin tigre : il tient la faim au loin, et dans l'eau il divise par deux
 * les coups portés au corps à corps, pas ailleurs ni les autres dégâts.
 */
class ButinTigreTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
        monde.setBlock(new BlockPos(20, 64, 20), Blocks.WATER.defaultBlockState(), 3);
    }

    @Test
    void lePlastronTientLaFaimAuLoin() {
        assertFalse(porteur(true, 0).addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 0)));
        assertTrue(porteur(false, 0).addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 0)));
    }

    @Test
    void dansLEauLePlastronDiviseLesCoupsParDeux() {
        Zombie agresseur = porteur(false, 0);
        float auSec = perte(porteur(true, 0), agresseur, false);
        assertEquals(auSec / 2, perte(porteur(true, 20), agresseur, false), 1e-4);
        assertEquals(8f, perte(porteur(false, 20), agresseur, false), 1e-4);
        assertEquals(8f, perte(porteur(true, 20), agresseur, true), 1e-4);
    }

    private static float perte(Zombie cible, Zombie agresseur, boolean magie) {
        float avant = cible.getHealth();
        cible.hurt(magie ? monde.damageSources().magic() : monde.damageSources().mobAttack(agresseur), 8f);
        return avant - cible.getHealth();
    }

    /** Un zombie, plastron au torse ou non, dans l'eau en x = 20 ou au sec en x = 0. */
    private static Zombie porteur(boolean plastron, int x) {
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.moveTo(x + 0.5, 64, 20.5, 0f, 0f);
        monde.addFreshEntity(zombie);
        if (plastron) zombie.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ButinTigre.PLASTRON.get()));
        return zombie;
    }
}
