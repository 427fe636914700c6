package com.fentetia.hole.faune.s12;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.hole.strate.Strates;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Le cuivargot nourri de cuivre brut : il mange une fois, refuse ensuite d'être nourri, et ne se laisse
 * pas brosser avant que ses dépôts soient prêts. Les pas du joueur de la S12 (Bruits), depuis le client.
 */
class CuivargotTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.client().overworld();
    }

    @Test
    void nourriUneFoisPuisRepuEtPasEncorePret() {
        Cuivargot cuivargot = FauneS12.CUIVARGOT.get().create(monde);
        cuivargot.setPos(3100.5, 100, 3100.5);
        monde.addFreshEntity(cuivargot);
        ServerPlayer eleveur = JoueurDeTest.connecter("Eleveur", PlayerFaction.frontalier());
        eleveur.setPos(3101.5, 100, 3100.5);
        ItemStack brosse = new ItemStack(Items.BRUSH);

        // Pas nourri : rien à brosser.
        assertEquals(3, cuivargot.brosser(eleveur, brosse, null));
        eleveur.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.RAW_COPPER, 2));
        int nourris = Cuivargot.nourris;
        assertEquals(InteractionResult.SUCCESS, eleveur.interactOn(cuivargot, InteractionHand.MAIN_HAND));
        assertEquals(nourris + 1, Cuivargot.nourris);
        assertEquals(1, eleveur.getMainHandItem().getCount());
        // Repu, il refuse le second cuivre ; ses dépôts ne sont pas encore prêts.
        assertEquals(InteractionResult.CONSUME, eleveur.interactOn(cuivargot, InteractionHand.MAIN_HAND));
        assertEquals(1, eleveur.getMainHandItem().getCount());
        assertEquals(2, cuivargot.brosser(eleveur, brosse, null));
    }

    @Test
    void unRicanacideA10BlocsEntendLaCourseEtPasLaMarche() {
        ServerPlayer joueur = JoueurDeTest.connecter("Joggeur", PlayerFaction.tetrasomie());
        // Sous la bande miroir : un couloir d'air sur un sol de pierre, le Ricanacide à 10 blocs du chemin.
        ServerLevel s12 = joueur.server.getLevel(Strates.STRATE_12);
        for (int x = 3300; x <= 3312; x++) {
            for (int z = 3300; z <= 3330; z++) {
                s12.setBlock(new BlockPos(x, 249, z), Blocks.STONE.defaultBlockState(), 3);
                for (int y = 250; y < 254; y++) s12.setBlock(new BlockPos(x, y, z), Blocks.AIR.defaultBlockState(), 3);
            }
        }
        Ricanacide bete = FauneS12.RICANACIDE.get().create(s12);
        bete.setNoAi(true);
        bete.moveTo(3311.5, 250, 3306.5, 0f, 0f);
        s12.addFreshEntity(bete);
        joueur.teleportTo(s12, 3301.5, 250, 3300.5, 0f, 0f);
        ServeurDeTest.tick();
        Minecraft mc = Minecraft.getInstance();
        // W seule, vingt tics : la marche (8 blocs) ne porte pas jusqu'à lui.
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        assertEquals("pas", Bruits.derniere);
        assertNull(bete.piste());
        // Retour au départ ; Ctrl gauche et W, vingt tics : la course (16 blocs) l'atteint.
        joueur.teleportTo(3301.5, 250, 3300.5);
        for (int i = 0; i < 10; i++) ServeurDeTest.tick();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, 0);
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        for (int i = 0; i < 20; i++) ServeurDeTest.tick();
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        mc.keyboardHandler.keyPress(0L, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        assertNotNull(bete.piste());
        assertEquals(3301.5, bete.piste().x, 1.0E-6);
    }
}
