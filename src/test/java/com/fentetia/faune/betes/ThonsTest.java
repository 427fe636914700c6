package com.fentetia.faune.betes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faune.FauneMod;
import com.fentetia.mobhead.MobHeads;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Le butin des thons : chaque espèce tuée par un joueur lâche ce que donne sa table, sa chair crue. */
class ThonsTest {

    @Test
    void chaqueEspeceTueeParUnJoueurLacheSaChairCrue() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer pecheur = JoueurDeTest.connecter("Pecheur");
        int x = 500;
        for (EspeceThon espece : EspeceThon.values()) {
            Thon thon = Thons.TYPE.get().create(monde);
            thon.definirEspece(espece);
            thon.moveTo(x + 0.5, 70, 0.5, 0f, 0f);
            monde.addFreshEntity(thon);
            thon.hurt(monde.damageSources().playerAttack(pecheur), 1000f);

            // Une tête peut tomber aussi (HeadDropEvents, au hasard) : elle ne compte pas ici.
            List<ItemStack> butin = monde.getEntitiesOfClass(ItemEntity.class, new AABB(x - 2, 66, -2, x + 2, 74, 2))
                    .stream().map(ItemEntity::getItem).filter(p -> !p.is(MobHeads.MOB_HEAD_ITEM.get())).toList();
            assertEquals(1, butin.size(), espece + " " + butin);
            assertEquals(BuiltInRegistries.ITEM.get(FauneMod.id("thon_" + espece.id() + "_cru")), butin.get(0).getItem());
            x += 20;
        }
    }
}
