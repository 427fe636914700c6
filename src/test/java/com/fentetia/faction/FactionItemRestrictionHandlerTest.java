/*
 * Exercises the Frontalier lock on ranged items on both server and client: right-clicking a bow or
 * a snowball is refused, and the hundredth refused bow try unlocks the bow for one player only.
 * clicDroit goes through the server game mode's useItem and counts a result that does not consume
 * the action as a refusal. The bow test then drives the real client mouse handler to draw and
 * release the bow in strate 12 and checks that the arrow is spent and the shot sound recorded.
 * demarrer starts the test client once, and the calls on Minecraft.getInstance need it.
 */
package com.fentetia.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ServeurDeTest;
import com.fentetia.hole.faune.s12.Bruits;
import com.fentetia.hole.strate.Strates;
import com.fentetia.network.payload.SelectFactionPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Les armes à distance du Frontalier : verrouillées (côté client aussi), l'arc se débloque après cent essais dans la journée. */
class FactionItemRestrictionHandlerTest {

    @BeforeAll
    static void demarrer() {
        ServeurDeTest.client();
    }

    /** Le clic droit du joueur avec l'objet en main ; vrai s'il est refusé. */
    private static boolean clicDroit(ServerPlayer joueur, ItemStack objet) {
        joueur.setItemInHand(InteractionHand.MAIN_HAND, objet);
        // A bow draw or snowball throw that goes through consumes the action, so a result that
        // does not is read as a refusal.
        return !joueur.gameMode.useItem(joueur, joueur.serverLevel(), objet, InteractionHand.MAIN_HAND).consumesAction();
    }

    @Test
    void centEssaisALArcDebloquentLOeilDeFauconPourUnSeul() {
        ServerPlayer archer = JoueurDeTest.connecter("Archer");
        // The faction is chosen by sending the selection payload, the same way the client does.
        PacketDistributor.sendToServer(new SelectFactionPayload("FRONTALIER"));
        // Each of the 99 refused tries adds one to the grind counter without unlocking the bow.
        for (int i = 0; i < 99; i++) {
            assertTrue(clicDroit(archer, new ItemStack(Items.BOW)));
        }
        assertEquals(99, JoueurDeTest.faction(archer).bowGrindCount());
        assertFalse(JoueurDeTest.faction(archer).hasBowSkill());
        // Le centième essai est encore refusé, mais débloque l'arc.
        assertTrue(clicDroit(archer, new ItemStack(Items.BOW)));
        assertTrue(JoueurDeTest.faction(archer).hasBowSkill());
        // Once unlocked, the bow is no longer refused.
        assertFalse(clicDroit(archer, new ItemStack(Items.BOW)));
        // Son arc, tendu vingt tics au bouton droit puis lâché, tire ; dans la strate 12, le tir s'entend.
        ServerLevel s12 = archer.server.getLevel(Strates.STRATE_12);
        // A stone floor at y 249 and twelve air blocks above it give the archer open space to
        // shoot straight up.
        s12.setBlock(new BlockPos(3200, 249, 3200), Blocks.STONE.defaultBlockState(), 3);
        for (int y = 250; y < 262; y++) s12.setBlock(new BlockPos(3200, y, 3200), Blocks.AIR.defaultBlockState(), 3);
        archer.teleportTo(s12, 3200.5, 250, 3200.5, 0f, 0f);
        // The only arrow goes in slot 5; the count of 0 below shows it was fired.
        archer.getInventory().setItem(5, new ItemStack(Items.ARROW));
        ServeurDeTest.tick();
        // Pitch -90 points the client player straight up.
        Minecraft.getInstance().player.setXRot(-90f);
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        // The right button is held for 20 ticks before release so the bow is drawn before it
        // fires.
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        Minecraft.getInstance().mouseHandler.onPress(0L, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        ServeurDeTest.tick();
        assertEquals(0, archer.getInventory().countItem(Items.ARROW));
        assertEquals("tir", Bruits.derniere);
        // Aucune compétence ne débloque la boule de neige.
        assertTrue(clicDroit(archer, new ItemStack(Items.SNOWBALL)));

        // L'arc est pris : un second Frontalier reste verrouillé.
        ServerPlayer rival = JoueurDeTest.connecter("Rival");
        PacketDistributor.sendToServer(new SelectFactionPayload("FRONTALIER"));
        // The rival's 100 tries are not checked one by one; only the final state matters.
        for (int i = 0; i < 100; i++) {
            clicDroit(rival, new ItemStack(Items.BOW));
        }
        assertFalse(JoueurDeTest.faction(rival).hasBowSkill());
        // Even after its hundredth try, the rival is still refused because the bow is already
        // claimed.
        assertTrue(clicDroit(rival, new ItemStack(Items.BOW)));
    }

    @Test
    void laBouleDeNeigeVerrouilleeNEstPasLanceeNonPlusCoteClient() {
        ServerPlayer joueur = JoueurDeTest.connecter("Neigeux", PlayerFaction.frontalier());
        joueur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SNOWBALL, 16));
        ServeurDeTest.tick();
        Minecraft.getInstance().player.setXRot(-90f);
        // Presses the right button on the real client; the stack stays at 16, so the client did
        // not throw a snowball.
        ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(16, Minecraft.getInstance().player.getMainHandItem().getCount());
    }

    @Test
    void lesAutresFactionsTirentLibrement() {
        ServerPlayer tetrasome = JoueurDeTest.connecter("Tireur", PlayerFaction.tetrasomie());
        // A Tetrasomie player can use both the bow and the snowball.
        assertFalse(clicDroit(tetrasome, new ItemStack(Items.BOW)));
        assertFalse(clicDroit(tetrasome, new ItemStack(Items.SNOWBALL)));
    }
}
