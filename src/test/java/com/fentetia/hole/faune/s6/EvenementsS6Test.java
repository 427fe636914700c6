/*
 * Checks stratum-6 equipment and effects through ordinary game calls on the server overworld:
 * adding effects, taking a mob's hit and a player's attack. The zombie helper supplies the
 * zombies, placing each test at its own x. The blindness count is read from the static
 * EvenementsS6.aveuglements before and after, and compared by difference, since a static counter
 * carries over between tests.
 */
package com.fentetia.hole.faune.s6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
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
 * L'équipement de la strate 6 tel que le jeu l'applique : l'antipoison refuse le poison, le
 * plastron-carco aveugle qui frappe au corps à corps, la lance du Karkadann porte 16 de dégâts.
 */
class EvenementsS6Test {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    /**
     * Spawns a zombie at height 100 on the shared line z 800.5; each test passes its own x.
     */
    private static Zombie zombie(double x) {
        Zombie z = EntityType.ZOMBIE.create(monde);
        z.setPos(x, 100, 800.5);
        monde.addFreshEntity(z);
        return z;
    }

    @Test
    void lAntipoisonRefuseLePoisonSeulement() {
        Zombie porteur = zombie(800.5);
        assertTrue(porteur.addEffect(new MobEffectInstance(EffetsS6.ANTIPOISON, 600, 0)));
        // Poison is refused outright, with addEffect returning false, while the antipoison holds.
        assertFalse(porteur.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 1)));
        assertFalse(porteur.hasEffect(MobEffects.POISON));
        // Weakness still goes on, which shows that only poison is blocked.
        assertTrue(porteur.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0)));
    }

    @Test
    void lePlastronCarcoAveugleLAgresseur() {
        Zombie victime = zombie(810.5);
        Zombie agresseur = zombie(811.5);
        // Sans le plastron, le coup n'aveugle personne.
        victime.hurt(monde.damageSources().mobAttack(agresseur), 1f);
        assertFalse(agresseur.hasEffect(MobEffects.BLINDNESS));
        victime.setItemSlot(EquipmentSlot.CHEST, new ItemStack(FauneS6.PLASTRON_CARCO.get()));
        int aveuglements = EvenementsS6.aveuglements;
        // Reset so the second hit is not absorbed by the invulnerability left by the first.
        victime.invulnerableTime = 0;
        victime.hurt(monde.damageSources().mobAttack(agresseur), 1f);
        assertTrue(agresseur.hasEffect(MobEffects.BLINDNESS));
        assertEquals(aveuglements + 1, EvenementsS6.aveuglements);
    }

    @Test
    void laLanceDuKarkadannPorteSeizeEnMain() {
        ServerPlayer joueur = JoueurDeTest.connecter("Lancier");
        monde.setBlock(new BlockPos(820, 99, 800), Blocks.STONE.defaultBlockState(), 3);
        joueur.setPos(820.5, 100, 800.5);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(FauneS6.LANCE_KARKADANN.get()));
        // La lance prise en main compte au tic suivant du joueur.
        joueur.tick();
        Zombie cible = zombie(821.5);
        // A zombie starts at 20 health, so 16 damage leaves it alive at 4 and the loss can be read
        // exactly.
        float pv = cible.getHealth();
        joueur.attack(cible);
        assertEquals(pv - 16f, cible.getHealth(), 1e-4);
    }
}
