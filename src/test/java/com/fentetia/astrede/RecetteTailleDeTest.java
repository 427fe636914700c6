package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModCreativeTabs;
import com.fentetia.ServeurDeTest;
import com.fentetia.faction.JoueurDeTest;

import java.util.ArrayList;
import java.util.List;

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

/**
 * Les dés d'Astre et leurs matières (le tag fentetia:matiere_de) : l'onglet en montre un par matière,
 * et le tailleur de pierre en taille un de chaque bloc de matière, par la recette fentetia:taille_de.
 */
class RecetteTailleDeTest {

    private static ServerLevel monde;

    @BeforeAll
    static void demarrer() {
        monde = ServeurDeTest.serveur().overworld();
    }

    @Test
    void lOngletAstreDeMontreUnDeParMatiere() {
        List<String> matieres = new ArrayList<>();
        for (var h : BuiltInRegistries.ITEM.getTagOrEmpty(TagKey.create(Registries.ITEM,
                ResourceLocation.fromNamespaceAndPath("fentetia", "matiere_de")))) {
            matieres.add(BuiltInRegistries.BLOCK.getKey(((BlockItem) h.value()).getBlock()).toString());
        }
        assertTrue(matieres.size() > 30, matieres.toString());

        CreativeModeTab onglet = ModCreativeTabs.ASTRE_TAB.get();
        onglet.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), false, RegistryAccess.ALL));
        List<String> des = new ArrayList<>();
        for (ItemStack s : onglet.getDisplayItems()) {
            if (s.is(AstreDe.DE.get())) des.add(MatiereDe.lire(s));
        }
        assertEquals(matieres, des);
    }

    @Test
    void leTailleurDePierreTailleUnDeDansUnBlocDeMatiere() {
        ServerPlayer joueur = JoueurDeTest.connecter("Tailleur");
        BlockPos tailleur = joueur.blockPosition().east();
        monde.setBlock(tailleur, Blocks.STONECUTTER.defaultBlockState(), 3);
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
        menu.setCarried(ItemStack.EMPTY);
        int taille = menu.getRecipes().stream().map(RecipeHolder::id).toList()
                .indexOf(ResourceLocation.fromNamespaceAndPath("fentetia", "taille_de"));
        assertTrue(menu.clickMenuButton(joueur, taille));
        menu.clicked(1, 0, ClickType.PICKUP, joueur);
        ItemStack de = menu.getCarried();
        assertTrue(de.is(AstreDe.DE.get()));
        assertEquals("minecraft:iron_block", MatiereDe.lire(de));
        assertEquals(1, menu.getSlot(0).getItem().getCount());
    }
}
