package com.fentetia.faune.butin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.fluid.BrineFluids;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * L'effet « fluide libre » tiré du cachalot : son porteur ne subit plus la saumure, mais le reste
 * des dégâts le touche comme avant.
 */
class ButinCachalotTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void leFluideLibreProtegeDeLaSaumureSeulement() {
        Villager nageur = villageois();
        nageur.addEffect(new MobEffectInstance(ButinCachalot.FLUIDE, 200, 0));
        assertFalse(nageur.hurt(monde.damageSources().source(BrineFluids.DAMAGE), 4f));
        assertTrue(nageur.hurt(monde.damageSources().magic(), 4f));

        // Sans l'effet, la saumure blesse.
        assertTrue(villageois().hurt(monde.damageSources().source(BrineFluids.DAMAGE), 4f));
    }

    private static Villager villageois() {
        Villager villageois = EntityType.VILLAGER.create(monde);
        villageois.moveTo(0.5, 64, 0.5, 0f, 0f);
        monde.addFreshEntity(villageois);
        return villageois;
    }
}
