package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.outils.Outils;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapelessRecipe;

/**
 * Améliorations en chaîne : quand la recette monte un objet d'une famille
 * vers un autre, l'objet ne repart PAS à neuf : ses composants sont
 * conservés et son usure est reportée en proportion du nouveau maximum.
 *
 * <p>Détection : un ingrédient de la même {@code Famille} que le résultat,
 * mais d'un autre item, forme une amélioration. Sinon le comportement par
 * défaut s'applique.
 */
public class RecetteAmelioree extends ShapelessRecipe {

    public RecetteAmelioree(ShapelessRecipe base) {
        // Group, category, result and ingredients come from the parsed shapeless recipe; only
        // assemble behaves differently.
        super(base.getGroup(), base.category(), base.getResultItem(null), base.getIngredients());
    }

    @Override
    public ItemStack assemble(CraftingInput in, HolderLookup.Provider regs) {
        ItemStack out = super.assemble(in, regs);
        if (out.getItem() instanceof Famille nouveau) {
            for (ItemStack s : in.items()) {
                // An ingredient of the same family but a different item marks an upgrade. The
                // first such ingredient in grid order is the one carried over.
                if (s.getItem() instanceof Famille avant
                        && avant.famille().equals(nouveau.famille()) && avant != nouveau) {
                    return ameliorer(s, out);
                }
                // La longue-vue et l'attelle héritent aussi de leur forme simple.
                if (nouveau instanceof ObjetLongueVue && s.is(net.minecraft.world.item.Items.SPYGLASS)) {
                    return ameliorer(s, out);
                }
                if (nouveau instanceof ObjetAttelleGouffre && s.is(Outils.ATTELLE_O.get())) {
                    return ameliorer(s, out);
                }
            }
        }
        return out;
    }

    /** Transmue sans reset (préserve les composants) + reprojette l'usure. */
    public static ItemStack ameliorer(ItemStack avant, ItemStack modele) {
        // transmuteCopy keeps the source's components and takes the result's item and count.
        ItemStack c = avant.transmuteCopy(modele.getItem(), modele.getCount());
        // If either side is not damageable, the damage value stays as transmuteCopy left it.
        if (avant.isDamageableItem() && c.isDamageableItem()) {
            // Wear keeps its ratio, rounded to nearest: 30 damage out of 60, upgraded to a maximum
            // of 250, becomes 125.
            c.setDamageValue((int) Math.round(
                    (double) avant.getDamageValue() / avant.getMaxDamage() * c.getMaxDamage()));
        }
        return c;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return Escalade.AMELIORATION.get();
    }

    /** Sérialiseur : reprend celui des recettes sans forme. */
    public static final class Serialiseur implements RecipeSerializer<RecetteAmelioree> {

        /**
         * Both codecs wrap the shapeless ones, so the JSON and network formats are the same as for
         * a plain shapeless recipe.
         */
        private static final MapCodec<RecetteAmelioree> CODEC = RecipeSerializer.SHAPELESS_RECIPE
                .codec().xmap(RecetteAmelioree::new, r -> r);

        private static final StreamCodec<RegistryFriendlyByteBuf, RecetteAmelioree> FLUX =
                RecipeSerializer.SHAPELESS_RECIPE.streamCodec()
                        .map(RecetteAmelioree::new, r -> r);

        @Override
        public MapCodec<RecetteAmelioree> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, RecetteAmelioree> streamCodec() {
            return FLUX;
        }
    }
}
