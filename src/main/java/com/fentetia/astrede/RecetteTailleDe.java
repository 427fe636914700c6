package com.fentetia.astrede;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.minecraft.world.level.block.Block;

// Une recette de tailleur de pierre qui donne un dé d'Astre portant la matière du bloc taillé.
// Le groupe est vide : seul l'ingrédient fait la recette.
public class RecetteTailleDe extends StonecutterRecipe {

    public RecetteTailleDe(Ingredient ingredient) {
        // The declared result is a die with no matter. The real matter is only added in assemble.
        super("", ingredient, new ItemStack(AstreDe.DE.get()));
    }

    public Ingredient ingredient() {
        // Both serializer codecs read the ingredient back through this accessor.
        return ingredient;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return AstreDe.TAILLE_DE.get();
    }

    @Override
    public ItemStack assemble(SingleRecipeInput entree, HolderLookup.Provider registres) {
        ItemStack resultat = new ItemStack(AstreDe.DE.get());
        // La matière du dé est le bloc réellement posé en entrée.
        if (entree.item().getItem() instanceof BlockItem bloc) {
            Block matiere = bloc.getBlock();
            // The matter is stored as the block's registry id text, for example "minecraft:stone".
            resultat.set(MatiereDe.TYPE.get(), BuiltInRegistries.BLOCK.getKey(matiere).toString());
        }
        return resultat;
    }
}
