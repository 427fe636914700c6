/*
 * Checks that the catalog mob and its spawn egg are in the game registries under the fentetia
 * namespace. It then uses the egg on a stone block through the server game mode and checks that
 * one of two eggs is consumed and that one mob appears in the block above, with 20 max and current
 * health.
 */
package com.fentetia.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Le mob catalogue et son œuf, enregistrés au démarrage du mod. */
class CatalogMobRegistryTest {

    @Test
    void leMobEtSonOeufSontEnregistresEtLOeufFaitApparaitreLeMobAvecSesAttributs() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        // Compares the registry lookup by id with the mod's own holder, so a wrong id or a failed
        // registration fails here.
        assertEquals(CatalogMobRegistry.CATALOG_MOB.get(),
                BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("fentetia", "catalog_mob")));
        assertInstanceOf(CatalogMobSpawnEggItem.class,
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("fentetia", "catalog_mob_spawn_egg")));

        // Le joueur pose l'œuf sur le dessus d'une pierre : le mob apparaît au-dessus, un œuf est utilisé.
        BlockPos sol = new BlockPos(300, 70, 300);
        monde.setBlock(sol, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Eleveuse");
        ItemStack oeufs = new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("fentetia", "catalog_mob_spawn_egg")), 2);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeufs);
        // useItemOn is the server-side path of a right click on a block; consumesAction is true
        // when the click was handled.
        assertTrue(joueur.gameMode.useItemOn(joueur, monde, oeufs, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(sol), Direction.UP, sol, false)).consumesAction());
        assertEquals(1, oeufs.getCount());
        // A box of the single block above the stone, so only a mob spawned there is counted.
        List<CatalogMobEntity> nes = monde.getEntitiesOfClass(CatalogMobEntity.class, new AABB(sol.above()));
        assertEquals(1, nes.size());
        assertEquals(20.0F, nes.get(0).getMaxHealth());
        assertEquals(20.0F, nes.get(0).getHealth());
    }
}
