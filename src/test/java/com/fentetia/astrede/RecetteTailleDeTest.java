package com.fentetia.astrede;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fentetia.ModCreativeTabs;
import com.fentetia.ServeurDeTest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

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
        SingleRecipeInput fer = new SingleRecipeInput(new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.withDefaultNamespace("iron_block"))));
        var recette = monde.getRecipeManager().getRecipeFor(RecipeType.STONECUTTING, fer, monde).orElseThrow();
        assertEquals(ResourceLocation.fromNamespaceAndPath("fentetia", "taille_de"), recette.id());
        ItemStack de = assertInstanceOf(RecetteTailleDe.class, recette.value()).assemble(fer, monde.registryAccess());
        assertTrue(de.is(AstreDe.DE.get()));
        assertEquals("minecraft:iron_block", MatiereDe.lire(de));
        // Ce qui n'est pas une matière ne se taille pas.
        assertFalse(monde.getRecipeManager().getRecipeFor(RecipeType.STONECUTTING,
                new SingleRecipeInput(new ItemStack(Items.DIAMOND)), monde).isPresent());
    }
}
