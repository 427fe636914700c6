// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.List;
import java.util.Map;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** Reads and writes recipes of one kind (data files and network); registered under its minecraft: id. */
public interface RecipeSerializer<T extends Recipe<?>> {
    /**
     * An unknown category name throws IllegalArgumentException out of decoding; vanilla's category
     * codec returns a DataResult error instead.
     */
    Codec<CraftingBookCategory> CATEGORY_CODEC = Codec.STRING.xmap(
            n -> CraftingBookCategory.valueOf(n.toUpperCase(java.util.Locale.ROOT)),
            c -> c.name().toLowerCase(java.util.Locale.ROOT));

    RecipeSerializer<ShapelessRecipe> SHAPELESS_RECIPE = register("crafting_shapeless",
            new MapCodec<ShapelessRecipe>() {
                private final MapCodec<String> group = Codec.STRING.optionalFieldOf("group", "");
                private final MapCodec<CraftingBookCategory> category =
                        CATEGORY_CODEC.optionalFieldOf("category", CraftingBookCategory.MISC);
                private final MapCodec<ItemStack> result = ItemStack.CODEC.fieldOf("result");
                // Any number of ingredients decodes here, none included; vanilla rejects an empty
                // list and more than nine with a DataResult error.
                private final MapCodec<List<Ingredient>> ingredients = Ingredient.CODEC.listOf().fieldOf("ingredients");

                @Override
                public <O> DataResult<Map<String, O>> encode(ShapelessRecipe r, DynamicOps<O> ops, Map<String, O> out) {
                    return group.encode(r.group, ops, out)
                            .flatMap(m -> category.encode(r.category, ops, m))
                            .flatMap(m -> result.encode(r.result, ops, m))
                            .flatMap(m -> ingredients.encode(r.ingredients, ops, m));
                }

                @Override
                public <O> DataResult<ShapelessRecipe> decode(DynamicOps<O> ops, Map<String, O> in) {
                    return group.decode(ops, in).flatMap(g -> category.decode(ops, in).flatMap(c ->
                            result.decode(ops, in).flatMap(r -> ingredients.decode(ops, in).map(l ->
                                    new ShapelessRecipe(g, c, r, ingredients(l))))));
                }
            },
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, ShapelessRecipe::getGroup,
                    ByteBufCodecs.VAR_INT.map(k -> CraftingBookCategory.values()[k], Enum::ordinal), ShapelessRecipe::category,
                    ItemStack.STREAM_CODEC, r -> r.result,
                    Ingredient.CONTENTS_STREAM_CODEC.apply(ByteBufCodecs.list()).map(RecipeSerializer::ingredients, l -> l),
                    ShapelessRecipe::getIngredients,
                    ShapelessRecipe::new));

    RecipeSerializer<ShapedRecipe> SHAPED_RECIPE = register("crafting_shaped",
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::getGroup),
                    CATEGORY_CODEC.optionalFieldOf("category", CraftingBookCategory.MISC).forGetter(ShapedRecipe::category),
                    Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter((ShapedRecipe r) -> r.key),
                    Codec.STRING.listOf().fieldOf("pattern").forGetter((ShapedRecipe r) -> r.pattern),
                    ItemStack.CODEC.fieldOf("result").forGetter((ShapedRecipe r) -> r.result))
                    .apply(i, ShapedRecipe::new)),
            StreamCodec.of((buf, r) -> {
                // The stub sends the key and the pattern rows as strings, where vanilla sends the
                // width, the height and the laid-out ingredients.
                buf.writeUtf(r.group);
                buf.writeVarInt(r.category.ordinal());
                buf.writeVarInt(r.key.size());
                r.key.forEach((c, ingredient) -> {
                    buf.writeUtf(c);
                    Ingredient.CONTENTS_STREAM_CODEC.encode(buf, ingredient);
                });
                buf.writeVarInt(r.pattern.size());
                r.pattern.forEach(buf::writeUtf);
                ItemStack.STREAM_CODEC.encode(buf, r.result);
            }, buf -> {
                String group = buf.readUtf();
                CraftingBookCategory category = CraftingBookCategory.values()[buf.readVarInt()];
                Map<String, Ingredient> key = new java.util.LinkedHashMap<>();
                for (int n = buf.readVarInt(); n > 0; n--) key.put(buf.readUtf(), Ingredient.CONTENTS_STREAM_CODEC.decode(buf));
                List<String> pattern = new java.util.ArrayList<>();
                for (int n = buf.readVarInt(); n > 0; n--) pattern.add(buf.readUtf());
                return new ShapedRecipe(group, category, key, pattern, ItemStack.STREAM_CODEC.decode(buf));
            }));

    /**
     * Reads no experience or cookingtime; vanilla reads them with defaults of 0 and 200 ticks for
     * smelting, so such fields in a file are ignored here.
     */
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = register("smelting",
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.optionalFieldOf("group", "").forGetter(SmeltingRecipe::getGroup),
                    Ingredient.CODEC.fieldOf("ingredient").forGetter((SmeltingRecipe r) -> r.ingredient),
                    ItemStack.CODEC.fieldOf("result").forGetter((SmeltingRecipe r) -> r.result))
                    .apply(i, SmeltingRecipe::new)),
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, SmeltingRecipe::getGroup,
                    Ingredient.CONTENTS_STREAM_CODEC, (SmeltingRecipe r) -> r.ingredient,
                    ItemStack.STREAM_CODEC, (SmeltingRecipe r) -> r.result, SmeltingRecipe::new));
    RecipeSerializer<SmokingRecipe> SMOKING_RECIPE = cooking("smoking", SmokingRecipe::new);
    RecipeSerializer<BlastingRecipe> BLASTING_RECIPE = cooking("blasting", BlastingRecipe::new);
    RecipeSerializer<CampfireCookingRecipe> CAMPFIRE_COOKING_RECIPE = cooking("campfire_cooking", CampfireCookingRecipe::new);
    RecipeSerializer<StonecutterRecipe> STONECUTTER = register("stonecutting",
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.optionalFieldOf("group", "").forGetter(StonecutterRecipe::getGroup),
                    Ingredient.CODEC.fieldOf("ingredient").forGetter((StonecutterRecipe r) -> r.ingredient),
                    ItemStack.CODEC.fieldOf("result").forGetter((StonecutterRecipe r) -> r.result))
                    .apply(i, StonecutterRecipe::new)),
            StreamCodec.composite(ByteBufCodecs.STRING_UTF8, StonecutterRecipe::getGroup,
                    Ingredient.CONTENTS_STREAM_CODEC, (StonecutterRecipe r) -> r.ingredient,
                    ItemStack.STREAM_CODEC, (StonecutterRecipe r) -> r.result, StonecutterRecipe::new));
    RecipeSerializer<BannerDuplicateRecipe> BANNER_DUPLICATE = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            ResourceLocation.withDefaultNamespace("crafting_special_bannerduplicate"),
            new SimpleCraftingRecipeSerializer<>(BannerDuplicateRecipe::new));

    MapCodec<T> codec();

    StreamCodec<RegistryFriendlyByteBuf, T> streamCodec();

    private static NonNullList<Ingredient> ingredients(List<Ingredient> l) {
        NonNullList<Ingredient> n = NonNullList.create();
        n.addAll(l);
        return n;
    }

    /** A cooking recipe read as smelting is: group, ingredient and result (the block that cooks sets the time). */
    private static <T extends AbstractCookingRecipe> RecipeSerializer<T> cooking(String id,
            com.mojang.datafixers.util.Function3<String, Ingredient, ItemStack, T> make) {
        return register(id, RecordCodecBuilder.mapCodec(i -> i.group(
                        Codec.STRING.optionalFieldOf("group", "").forGetter((T r) -> r.group),
                        Ingredient.CODEC.fieldOf("ingredient").forGetter((T r) -> r.ingredient),
                        ItemStack.CODEC.fieldOf("result").forGetter((T r) -> r.result))
                        .apply(i, make)),
                StreamCodec.composite(ByteBufCodecs.STRING_UTF8, (T r) -> r.group, Ingredient.CONTENTS_STREAM_CODEC,
                        (T r) -> r.ingredient, ItemStack.STREAM_CODEC, (T r) -> r.result, make));
    }

    private static <T extends Recipe<?>> RecipeSerializer<T> register(String id, MapCodec<T> codec,
            StreamCodec<RegistryFriendlyByteBuf, T> streamCodec) {
        RecipeSerializer<T> s = new RecipeSerializer<>() {
            @Override
            public MapCodec<T> codec() {
                return codec;
            }

            @Override
            public StreamCodec<RegistryFriendlyByteBuf, T> streamCodec() {
                return streamCodec;
            }
        };
        return Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, ResourceLocation.withDefaultNamespace(id), s);
    }
}
