package com.fentetia.faune.butin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faune.betes.Homard;
import com.fentetia.faune.betes.Homards;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le manteau de lard de morse, porté au torse : chutes et chocs contre un mur ne font plus que
 * 65 % de leurs dégâts ; le reste passe tel quel, et le manteau tenu en main ne protège pas.
 * Le piolet-harpon frappe la carapace d'un homard de 5 de plus.
 */
class ButinMorseTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.client().overworld();
    }

    @Test
    void leManteauAmortitChutesEtChocs() {
        assertEquals(6.5f, perte(EquipmentSlot.CHEST, monde.damageSources().fall(), 10f), 1e-4);
        assertEquals(6.5f, perte(EquipmentSlot.CHEST, monde.damageSources().flyIntoWall(), 10f), 1e-4);
        assertEquals(10f, perte(EquipmentSlot.CHEST, monde.damageSources().magic(), 10f), 1e-4);
        assertEquals(10f, perte(EquipmentSlot.MAINHAND, monde.damageSources().fall(), 10f), 1e-4);
    }

    @Test
    void lePioletHarponFrappeLaCarapaceDeCinqEnPlus() {
        for (BlockPos p : BlockPos.betweenClosed(200, 63, 200, 202, 63, 204)) monde.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        ServerPlayer joueur = JoueurDeTest.connecter("Harponneur");
        joueur.moveTo(201.5, 64, 200.5, 0f, 0f);
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ButinMorse.PIOLET.get()));
        Homard homard = Homards.TYPE.get().create(monde);
        homard.moveTo(201.5, 64, 202.5, 0f, 0f);
        monde.addFreshEntity(homard);
        ServeurDeTest.tick();
        Minecraft.getInstance().player.lookAt(EntityAnchorArgument.Anchor.EYES, homard.getBoundingBox().getCenter());
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // Le coup du piolet (8), puis les 5 du harpon sur la carapace.
        assertEquals(13f, homard.getMaxHealth() - homard.getHealth(), 1e-4);
    }

    /** La vie perdue par un porteur du manteau à cette place, sous ce coup. */
    private static float perte(EquipmentSlot place, DamageSource source, float degats) {
        Villager porteur = EntityType.VILLAGER.create(monde);
        porteur.moveTo(0.5, 64, 0.5, 0f, 0f);
        monde.addFreshEntity(porteur);
        porteur.setItemSlot(place, new ItemStack(ButinMorse.MANTEAU.get()));
        float avant = porteur.getHealth();
        porteur.hurt(source, degats);
        return avant - porteur.getHealth();
    }
}
