/*
 * Checks two pieces of the seashell content. In guard, the ember shell absorbs a zombie's hit from
 * the front, then spends its charge to send that damage back. Right-clicking the seashell smithing
 * table opens the smithing screen on the client and a smithing menu on the server. The second test
 * needs a running client, which demarrer starts before any test.
 */
package com.fentetia.karman.coquillage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.SmithingScreen;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le coquillage de braise : en garde il absorbe un coup venu de face, puis le renvoie à qui se tient devant.
 * La table de forgeron de coquillage ouvre le menu du forgeron.
 */
class CoquillagesTest {

    @BeforeAll
    static void demarrer() {
        // The second test reads Minecraft.getInstance().screen and presses a mouse button, so a
        // client must be running.
        ServeurDeTest.client();
    }

    @Test
    void laBraiseAbsorbeLeCoupDuZombieEtLeLuiRenvoie() {
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        // A stone floor from z 600 to 602 so both the player and the zombie stand on ground.
        for (int z = 600; z <= 602; z++) monde.setBlock(new BlockPos(600, 99, z), Blocks.STONE.defaultBlockState(), 2);
        ServerPlayer joueur = JoueurDeTest.connecter("Parade", PlayerFaction.frontalier());
        // A yaw of 0 faces +Z, toward the zombie two blocks ahead.
        joueur.moveTo(600.5, 100, 600.5, 0F, 0F);
        // Le zombie, deux blocs droit devant (le regard va vers les z croissants).
        Zombie zombie = EntityType.ZOMBIE.create(monde);
        zombie.setPos(600.5, 100, 602.5);
        monde.addFreshEntity(zombie);
        ItemStack coquille = new ItemStack(Coquillages.BRAISE_OBJET.get());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, coquille);

        // The first use raises the guard and returns CONSUME.
        assertEquals(InteractionResult.CONSUME, joueur.gameMode.useItem(joueur, monde, coquille, InteractionHand.MAIN_HAND));
        zombie.doHurtTarget(joueur);
        // Full health after the hit means the guard absorbed all of it. The guard then ends, as
        // the next assertion checks.
        assertEquals(joueur.getMaxHealth(), joueur.getHealth());
        assertFalse(joueur.isUsingItem());
        // La parade passée (15 tics), la coquille chargée renvoie le coup au zombie.
        for (int i = 0; i < 15; i++) joueur.tick();
        float avant = zombie.getHealth();
        // The second use with a charged shell returns SUCCESS and hurts the zombie by exactly its
        // own attack damage attribute.
        assertEquals(InteractionResult.SUCCESS, joueur.gameMode.useItem(joueur, monde, coquille, InteractionHand.MAIN_HAND));
        assertEquals(avant - (float) zombie.getAttributeValue(Attributes.ATTACK_DAMAGE), zombie.getHealth(), 1e-4F);
        // La charge est dépensée.
        assertFalse(coquille.getItem().isBarVisible(coquille));
    }

    @Test
    void auClicDroitLaTableDeForgeronDeCoquillageOuvreLeMenuDuForgeron() {
        Minecraft mc = Minecraft.getInstance();
        ServerLevel monde = ServeurDeTest.serveur().overworld();
        ServerPlayer joueur = JoueurDeTest.connecter("Forgeronne");
        BlockPos table = new BlockPos(620, 100, 620);
        // A stone floor under the player's spot at z 622, two blocks south of the table.
        monde.setBlock(new BlockPos(620, 99, 622), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(table, Coquillages.TABLE_FORGERON.get().defaultBlockState(), 3);
        // Yaw 0 faces away from the table; the client's lookAt below turns the view toward it.
        joueur.moveTo(620.5, 100, 622.5, 0F, 0F);
        // A tick sends the player's new position to the client before it aims.
        ServeurDeTest.tick();
        mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(table));
        // A real right click through the client, so the block's use handler runs the way it does
        // in play.
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(SmithingScreen.class, mc.screen);
        // Le menu reste ouvert devant la table.
        ServeurDeTest.tick();
        // After a tick the server side still has a smithing menu open, so the player stays close
        // enough to the table.
        assertInstanceOf(SmithingMenu.class, joueur.containerMenu);
    }
}
