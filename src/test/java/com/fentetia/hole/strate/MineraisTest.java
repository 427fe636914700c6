/*
 * Breaks the mod's blocks as a survival player and looks at what drops, to check which tool
 * harvests which block. Every test places a block, calls the game mode's destroyBlock, gathers the
 * item entities within one block of the position and discards them so the next break starts with
 * none. casser wraps these steps and returns the dropped stacks, while the first test inlines them
 * to record only whether anything fell.
 */
package com.fentetia.hole.strate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.hole.HoleMod;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** Les minerais du trou, cassés par un joueur en survie : chacun ne tombe que sous les pioches que la chaîne des paliers lui donne. */
class MineraisTest {

    /**
     * Order matters: each expected string below holds one digit per ore in this order, so adding
     * an ore means adding a digit to every string.
     */
    private static final List<String> MINERAIS = List.of("solcite", "mycorite", "rhizorite", "prismite", "pyrocite",
            "cryolite", "nimbite", "medullite", "succinite", "virescite", "keraunite");

    @Test
    void chaquePiocheNeRecolteQueLesMineraisDeSonPalier() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer mineur = JoueurDeTest.connecter("Mineur");
        // The player stands four blocks south of the block being broken, at the same height.
        mineur.moveTo(3000.5, 100, 3004.5);
        BlockPos pos = new BlockPos(3000, 100, 3000);
        // Stone is set once below the ore position; the ore itself is replaced before every break.
        monde.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // Par outil tenu, un chiffre par minerai, dans l'ordre de MINERAIS : 1 quand il tombe.
        Map<String, String> attendu = new LinkedHashMap<>();
        // Example: the diamond pickaxe row 11100000100 means solcite, mycorite, rhizorite and
        // medullite drop while the other seven do not; the empty hand (air) drops nothing.
        attendu.put("minecraft:air", "00000000000");
        attendu.put("minecraft:diamond_pickaxe", "11100000100");
        attendu.put("minecraft:netherite_pickaxe", "11111000000");
        // The mycorite pick takes the first two ores and the rhizorite pick the first four. From
        // there each pick takes one more, so the virescite and keraunite picks both reach all
        // eleven.
        attendu.put("fentetia_hole:hole_pioche_mycorite", "11000000000");
        attendu.put("fentetia_hole:hole_pioche_rhizorite", "11110000000");
        attendu.put("fentetia_hole:hole_pioche_prismite", "11111000000");
        attendu.put("fentetia_hole:hole_pioche_pyrocite", "11111100000");
        attendu.put("fentetia_hole:hole_pioche_cryolite", "11111110000");
        attendu.put("fentetia_hole:hole_pioche_nimbite", "11111111000");
        attendu.put("fentetia_hole:hole_pioche_medullite", "11111111100");
        attendu.put("fentetia_hole:hole_pioche_succinite", "11111111110");
        attendu.put("fentetia_hole:hole_pioche_virescite", "11111111111");
        attendu.put("fentetia_hole:hole_pioche_keraunite", "11111111111");
        for (var outil : attendu.entrySet()) {
            StringBuilder tombes = new StringBuilder();
            for (String minerai : MINERAIS) {
                // A fresh stack of the tool is put in hand before every break, so wear from
                // earlier breaks never carries over.
                mineur.setItemInHand(InteractionHand.MAIN_HAND,
                        new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(outil.getKey()))));
                monde.setBlock(pos, BuiltInRegistries.BLOCK.get(HoleMod.id("hole_minerai_" + minerai)).defaultBlockState(), 3);
                // destroyBlock must report success even when nothing drops, so a 0 means no drop
                // rather than a failed break.
                assertTrue(mineur.gameMode.destroyBlock(pos));
                List<ItemEntity> sol = monde.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
                tombes.append(sol.isEmpty() ? '0' : '1');
                sol.forEach(Entity::discard);
            }
            // The tool id is the assertion message, so a failure names the tool whose row differs.
            assertEquals(outil.getValue(), tombes.toString(), outil.getKey());
        }
    }

    @Test
    void lesMineraisDePrismiteEtDePyrociteDonnentLeurBrut() {
        ServerPlayer mineur = JoueurDeTest.connecter("Fondeur");
        mineur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.NETHERITE_PICKAXE));
        for (String minerai : List.of("prismite", "pyrocite")) {
            List<ItemStack> tombes = casser(mineur, new BlockPos(3100, 100, 3000), HoleMod.id("hole_minerai_" + minerai));
            assertEquals(1, tombes.size(), minerai);
            // The single drop must be the raw item, whose id is hole_<ore>_brute, not the ore
            // block.
            assertEquals(HoleMod.id("hole_" + minerai + "_brute"), BuiltInRegistries.ITEM.getKey(tombes.get(0).getItem()));
        }
    }

    @Test
    void laPiocheDeFerRendLaRocheEtLeMetalQueLaMainNueNeRendPas() {
        ServerPlayer mineur = JoueurDeTest.connecter("Carrier");
        // Each block must drop itself under an iron pickaxe and nothing by hand. The check
        // compares the dropped item's id with the block id, so it needs an item registered under
        // the same id as the block.
        for (String bloc : List.of("fentetia_hole:hole_bloc_virescite", "fentetia_hole:hole_beton_givre",
                "fentetia_hole:hole_grave_pierre", "fentetia_hole:hole_roche_ferreuse", "fentetia_hole:hole_marbre",
                "fentetia:ancre_navire")) {
            ResourceLocation id = ResourceLocation.parse(bloc);
            // The iron pickaxe is given again for each block because the hand is emptied at the
            // end of the previous round.
            mineur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
            List<ItemStack> tombes = casser(mineur, new BlockPos(3200, 100, 3000), id);
            assertEquals(1, tombes.size(), bloc);
            assertEquals(id, BuiltInRegistries.ITEM.getKey(tombes.get(0).getItem()));
            mineur.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            assertTrue(casser(mineur, new BlockPos(3200, 100, 3000), id).isEmpty(), bloc);
        }
    }

    /** Le bloc posé en pos, cassé par le joueur en survie : ce qui en tombe. */
    private static List<ItemStack> casser(ServerPlayer mineur, BlockPos pos, ResourceLocation bloc) {
        ServerLevel monde = mineur.serverLevel();
        mineur.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 4.5);
        monde.setBlock(pos, BuiltInRegistries.BLOCK.get(bloc).defaultBlockState(), 3);
        assertTrue(mineur.gameMode.destroyBlock(pos));
        List<ItemEntity> sol = monde.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        // The entities are discarded before returning, yet their stacks are still read from the
        // same list, so the caller gets the drops while the world is left clear for the next
        // break.
        sol.forEach(Entity::discard);
        return sol.stream().map(ItemEntity::getItem).toList();
    }
}
