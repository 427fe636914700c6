/*
 * Checks that the dice materials come from the item tag fentetia:matiere_de, that the Astre
 * creative tab shows exactly one die per tagged material, and that a stonecutter carves a material
 * block into a die carrying that block's id. The first two tests work on the menu objects directly
 * on the server side. The third drives the real client screen with mouse clicks and keys, then
 * checks that leftover blocks return to the player on Escape and when the player walks away.
 */
package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModCreativeTabs;
import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.StonecutterScreen;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.StonecutterMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Les dés d'Astre et leurs matières (le tag fentetia:matiere_de) : l'onglet en montre un par matière,
 * et le tailleur de pierre en taille un de chaque bloc de matière, par la recette fentetia:taille_de.
 */
class RecetteTailleDeTest {

    /**
     * Shared overworld of the test client, set once before all tests; each test places its
     * stonecutter at its own position.
     */
    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.client().overworld();
    }

    @Test
    void lOngletAstreDeMontreUnDeParMatiere() {
        List<String> matieres = new ArrayList<>();
        // The cast below requires every tagged item to be a BlockItem, otherwise it throws
        // ClassCastException.
        for (var h : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("fentetia", "matiere_de")))) {
            matieres.add(BuiltInRegistries.BLOCK.getKey(((BlockItem) h.value()).getBlock()).toString());
        }
        // Without this floor, an empty tag and a tab with no dice would give two equal empty lists
        // and pass.
        assertTrue(matieres.size() > 30, matieres.toString());

        CreativeModeTab onglet = ModCreativeTabs.ASTRE_TAB.get();
        // Fills the list that getDisplayItems reads; with no feature flags and no operator items.
        onglet.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), false, RegistryAccess.ALL));
        List<String> des = new ArrayList<>();
        for (ItemStack s : onglet.getDisplayItems()) {
            if (s.is(AstreDe.DE.get())) des.add(MatiereDe.lire(s));
        }
        // List equality is ordered, so the tab must show its dice in the tag's iteration order and
        // hold no die for a material outside the tag.
        assertEquals(matieres, des);
    }

    @Test
    void leTailleurDePierreTailleUnDeDansUnBlocDeMatiere() {
        ServerPlayer joueur = JoueurDeTest.connecter("Tailleur");
        BlockPos tailleur = joueur.blockPosition().east();
        monde.setBlock(tailleur, Blocks.STONECUTTER.defaultBlockState(), 3);
        // The interaction opens the stonecutter menu, which then sits in joueur.containerMenu.
        joueur.gameMode.useItemOn(joueur, monde, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(tailleur), Direction.WEST, tailleur, false));
        StonecutterMenu menu = assertInstanceOf(StonecutterMenu.class, joueur.containerMenu);

        // Ce qui n'est pas une matière ne se taille pas.
        menu.setCarried(new ItemStack(Items.DIAMOND));
        menu.clicked(0, 0, ClickType.PICKUP, joueur);
        assertTrue(menu.getRecipes().isEmpty());

        // Deux blocs de fer prennent sa place ; la taille d'un dé choisie, le dé pris use un bloc.
        menu.setCarried(new ItemStack(Items.IRON_BLOCK, 2));
        menu.clicked(0, 0, ClickType.PICKUP, joueur);
        // The iron swapped the diamond back onto the cursor; emptying the cursor lets the result
        // be picked up below.
        menu.setCarried(ItemStack.EMPTY);
        // If the recipe is missing, indexOf gives -1, clickMenuButton refuses it and the assertion
        // fails.
        int taille = menu.getRecipes().stream().map(RecipeHolder::id).toList()
                .indexOf(ResourceLocation.fromNamespaceAndPath("fentetia", "taille_de"));
        assertTrue(menu.clickMenuButton(joueur, taille));
        menu.clicked(1, 0, ClickType.PICKUP, joueur);
        ItemStack de = menu.getCarried();
        assertTrue(de.is(AstreDe.DE.get()));
        assertEquals("minecraft:iron_block", MatiereDe.lire(de));
        // Two blocks were placed and carving one die uses one, which leaves 1.
        assertEquals(1, menu.getSlot(0).getItem().getCount());
    }

    @Test
    void auClicDroitLEcranDuTailleurTailleLeDeEtRendLeResteAEchapEtLoin() {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer joueur = JoueurDeTest.connecter("Tailleuse");
        BlockPos tailleur = new BlockPos(300, 100, 300);
        monde.setBlock(new BlockPos(300, 99, 302), Blocks.STONE.defaultBlockState(), 3);
        monde.setBlock(tailleur, Blocks.STONECUTTER.defaultBlockState(), 3);
        joueur.getInventory().setItem(0, new ItemStack(Items.IRON_BLOCK, 3));
        // Le clic droit ouvre son écran ; les blocs de la barre d'action (case 29) posés à l'entrée.
        Runnable poser = () -> {
            // Two blocks south of the cutter, standing on the stone placed at y 99.
            joueur.moveTo(300.5, 100, 302.5, 0f, 0f);
            ServeurDeTest.tick();
            mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, Vec3.atCenterOf(tailleur));
            ServeurDeTest.bouton(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
            int id = assertInstanceOf(StonecutterScreen.class, mc.screen).getMenu().containerId;
            // Slots 0 and 1 belong to the cutter, 2 to 28 are the main inventory and 29 to 37 the
            // hotbar, so 29 is hotbar slot 0 holding the iron.
            mc.gameMode.handleInventoryMouseClick(id, 29, 0, ClickType.PICKUP, mc.player);
            mc.gameMode.handleInventoryMouseClick(id, 0, 0, ClickType.PICKUP, mc.player);
            // Lets the server apply the clicks sent by the client before the screen is read again.
            ServeurDeTest.tick();
        };
        poser.run();
        // Le bouton de la taille d'un dé cliqué (4 par rang de 16 sur 18), le dé pris (posé case 37) use un bloc ;
        // Échap rend les deux autres.
        StonecutterScreen ecran = (StonecutterScreen) mc.screen;
        int taille = ecran.getMenu().getRecipes().stream().map(RecipeHolder::id).toList()
                .indexOf(ResourceLocation.fromNamespaceAndPath("fentetia", "taille_de"));
        // Buttons sit in a grid 4 wide, 16 pixels per column from x 53 and 18 pixels per row from
        // y 15; index 5 gives column 1, row 1, so (69, 33) past the screen's corner.
        assertTrue(ecran.mouseClicked(ecran.getGuiLeft() + 53 + taille % 4 * 16, ecran.getGuiTop() + 15 + taille / 4 * 18, 0));
        mc.gameMode.handleInventoryMouseClick(ecran.getMenu().containerId, 1, 0, ClickType.PICKUP, mc.player);
        // Slot 37 is hotbar slot 8, which is why the die is then read from inventory slot 8.
        mc.gameMode.handleInventoryMouseClick(ecran.getMenu().containerId, 37, 0, ClickType.PICKUP, mc.player);
        ServeurDeTest.touche(GLFW.GLFW_KEY_ESCAPE);
        assertNull(mc.screen);
        assertEquals("minecraft:iron_block", MatiereDe.lire(joueur.getInventory().getItem(8)));
        // Three blocks minus the one carved gives 2 returned to slot 0.
        assertEquals(2, joueur.getInventory().getItem(0).getCount());
        // Emporté à 10 blocs, l'écran se ferme et les blocs reviennent.
        poser.run();
        // The player ends 10 blocks from the cutter's centre on z (310.5 against 300.5), far
        // enough for the screen to close and the 2 blocks in the input to come back.
        joueur.moveTo(300.5, 100, 310.5, 0f, 0f);
        ServeurDeTest.tick();
        assertNull(mc.screen);
        assertEquals(2, joueur.getInventory().getItem(0).getCount());
    }
}
