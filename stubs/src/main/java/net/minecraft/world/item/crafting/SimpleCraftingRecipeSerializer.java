// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.MapCodec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/** The serializer of a custom crafting recipe, which only stores its book category. */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final SimpleCraftingRecipeSerializer.Factory<T> constructor;

    private final MapCodec<T> codec;
    private final StreamCodec<RegistryFriendlyByteBuf, T> streamCodec;

    public SimpleCraftingRecipeSerializer(SimpleCraftingRecipeSerializer.Factory<T> constructor) {
        this.constructor = constructor;
        this.codec = RecipeSerializer.CATEGORY_CODEC.optionalFieldOf("category", CraftingBookCategory.MISC)
                .xmap(constructor::create, CraftingRecipe::category);
        // An index outside the category enum throws here, whereas the game's category stream codec
        // maps an unknown id to the first category.
        this.streamCodec = ByteBufCodecs.VAR_INT.<RegistryFriendlyByteBuf>cast()
                .map(k -> constructor.create(CraftingBookCategory.values()[k]), r -> r.category().ordinal());
    }

    @Override
    public MapCodec<T> codec() {
        return codec;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
        return streamCodec;
    }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T create(CraftingBookCategory category);
    }
}
