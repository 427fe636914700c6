/*
 * Tests spawn and combat event handling. A per-chunk mob limit cancels natural spawns of
 * non-hostile mobs only when their height band is already full; a spawn egg gets past it. A cow
 * struck by a player targets that player and hits back. A zombie's held sword is made unbreakable
 * while held and loses that component when it drops on the zombie's death. The limit is a runtime
 * value in ChunkMobLimitSettings that a test sets directly.
 */
package com.fentetia.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.catalog.CatalogMobEntity;
import com.fentetia.catalog.CatalogMobRegistry;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import org.junit.jupiter.api.Test;

/**
 * La limite de mobs par chunk : seules les apparitions naturelles de non-hostiles s'y heurtent ; un
 * passif frappé riposte ; l'arme protégée d'un mob retombe à sa mort avec son usure.
 */
class OrganicEvolutionEventsTest {

    /**
     * The mob is created but never added to the world. A FinalizeSpawnEvent with the given reason
     * is posted for it, and the helper reports whether a handler cancelled the spawn.
     */
    private static boolean annulee(ServerLevel monde, EntityType<? extends Mob> type, double y, MobSpawnType raison) {
        Mob mob = type.create(monde);
        mob.setPos(200.5, y, 200.5);
        return NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, monde, 200.5, y, 200.5, raison)).isSpawnCancelled();
    }

    @Test
    void uneBandePleineRefuseLesApparitionsNaturellesDesNonHostiles() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        // A limit of 2 is set, then two catalog mobs are added in the same chunk at y 64 to fill
        // that band.
        ChunkMobLimitSettings.setRuntimeLimit(2);
        for (int i = 0; i < 2; i++) {
            Mob present = CatalogMobRegistry.CATALOG_MOB.get().create(monde);
            present.setPos(201.5 + i, 64.0, 201.5);
            monde.addFreshEntity(present);
        }

        // A third natural non-hostile spawn in the full band is refused.
        assertTrue(annulee(monde, CatalogMobRegistry.CATALOG_MOB.get(), 64.0, MobSpawnType.NATURAL));
        // Un œuf n'est jamais limité : posé dans la bande pleine, il y fait apparaître un troisième mob.
        ServerPlayer joueur = JoueurDeTest.connecter("Pondeur");
        ItemStack oeuf = new ItemStack(CatalogMobRegistry.eggs().iterator().next().getValue().get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, oeuf);
        BlockPos sol = new BlockPos(200, 63, 202);
        monde.setBlock(sol, Blocks.STONE.defaultBlockState(), 3);
        // The egg of the first registered catalog mob is used on the top face of a stone block
        // placed in the same chunk.
        joueur.gameMode.useItemOn(joueur, monde, oeuf, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(sol), Direction.UP, sol, false));
        // Three catalog mobs are now in the area, so the egg spawn got past the full band.
        assertEquals(3, monde.getEntitiesOfClass(CatalogMobEntity.class, new AABB(190, 60, 190, 215, 70, 215)).size());
        // Ni un hostile, ni une bande de hauteur encore vide.
        assertFalse(annulee(monde, EntityType.ZOMBIE, 64.0, MobSpawnType.NATURAL));
        // The same mob type at y 200 is in a band that holds no mobs yet, so it is allowed.
        assertFalse(annulee(monde, CatalogMobRegistry.CATALOG_MOB.get(), 200.0, MobSpawnType.NATURAL));

        // À zéro, toute apparition limitée est refusée, même dans un chunk vide.
        ChunkMobLimitSettings.setRuntimeLimit(0);
        // With a limit of zero, even the empty band refuses a natural non-hostile spawn.
        assertTrue(annulee(monde, CatalogMobRegistry.CATALOG_MOB.get(), 200.0, MobSpawnType.NATURAL));
    }

    @Test
    void uneVacheFrappeeParUnJoueurSeRetourneContreLuiEtLeFrappe() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        // A 9 by 9 stone floor at y 99 gives the cow and the player ground to stand on.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) monde.setBlock(new BlockPos(300 + x, 99, 300 + z), Blocks.STONE.defaultBlockState(), 2);
        }
        Cow vache = EntityType.COW.create(monde);
        vache.moveTo(300.5, 100, 300.5, 0f, 0f);
        monde.addFreshEntity(vache);
        ServerPlayer joueur = JoueurDeTest.connecter("Bouvier", PlayerFaction.frontalier());
        joueur.moveTo(303.5, 100, 300.5, 0f, 0f);

        joueur.attack(vache);
        float pv = joueur.getHealth();
        // Up to 100 ticks are run, stopping as soon as the player loses health.
        for (int tic = 0; tic < 100 && joueur.getHealth() == pv; tic++) monde.tick(() -> true);
        assertSame(joueur, vache.getTarget());
        assertTrue(joueur.getHealth() < pv, "la vache n'a pas frappe");
    }

    @Test
    void lEpeeProtegeeDUnZombieTueRetombeAvecSonUsure() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.moveTo(350.5, 100, 350.5, 0f, 0f);
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // Une épée ramassée tombe toujours à la mort du mob.
        zombie.setDropChance(EquipmentSlot.MAINHAND, 2.0F);
        monde.addFreshEntity(zombie);
        // One level tick lets the handler mark the held sword unbreakable.
        monde.tick(() -> true);
        assertTrue(zombie.getMainHandItem().has(DataComponents.UNBREAKABLE));

        ServerPlayer joueur = JoueurDeTest.connecter("Pourfendeur");
        joueur.moveTo(352.5, 100, 350.5, 0f, 0f);
        zombie.setHealth(1.0F);
        // At 1 health the zombie dies from a single hit, which drops its equipment.
        joueur.attack(zombie);
        List<ItemStack> epees = monde.getEntitiesOfClass(ItemEntity.class, new AABB(345, 90, 345, 356, 110, 356)).stream()
                .map(ItemEntity::getItem).filter(p -> p.is(Items.IRON_SWORD)).toList();
        assertEquals(1, epees.size());
        // Exactly one iron sword dropped, and it no longer has UNBREAKABLE, so the protection is
        // removed when the sword leaves the mob.
        assertFalse(epees.get(0).has(DataComponents.UNBREAKABLE));
    }
}
