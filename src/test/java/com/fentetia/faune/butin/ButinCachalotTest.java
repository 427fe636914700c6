package com.fentetia.faune.butin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModRegistry;
import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.fluid.BrineFluids;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * L'effet « fluide libre » tiré du cachalot : son porteur ne subit plus la saumure, mais le reste
 * des dégâts le touche comme avant ; dans la saumure, son élan est poussé sans s'emballer.
 */
class ButinCachalotTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.client().overworld();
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

    @Test
    void leFluideLibreNEmportePasLeNageurDansLaSaumure() {
        // Une allée de pierre, noyée de saumure au-delà de son premier bloc.
        for (BlockPos p : BlockPos.betweenClosed(-300, 63, 300, -298, 63, 360)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        for (BlockPos p : BlockPos.betweenClosed(-300, 64, 301, -298, 64, 360)) monde.setBlock(p, ModRegistry.BRINE.get().defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Plongeur");
        joueur.moveTo(-298.5, 64, 300.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinCachalot.ONGUENT.get()));
        ServeurDeTest.tick();
        // L'onguent bu, bouton d'utiliser tenu le temps de la gorgée.
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 40; i++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        assertTrue(joueur.hasEffect(ButinCachalot.FLUIDE));

        // Vingt ticks de marche dans la saumure : l'élan est poussé, mais plafonné (sans plafond,
        // plus de 13 blocs).
        double depart = joueur.getZ();
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        Minecraft.getInstance().keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        assertTrue(joueur.getZ() - depart < 8.0, "parcouru : " + (joueur.getZ() - depart));
    }

    private static Villager villageois() {
        Villager villageois = EntityType.VILLAGER.create(monde);
        villageois.moveTo(0.5, 64, 0.5, 0f, 0f);
        monde.addFreshEntity(villageois);
        return villageois;
    }
}
