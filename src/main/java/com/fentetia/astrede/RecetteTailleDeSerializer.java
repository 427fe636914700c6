/*
 * Serializes the die-cutting recipe through its single ingredient. The map codec reads and writes
 * the "ingredient" field of the recipe JSON, and the stream codec sends the same ingredient over
 * the network. Both rebuild the recipe through its one-argument constructor, so the result item is
 * never carried and always comes from that constructor.
 */
package com.fentetia.astrede;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;

// Le lecteur de la taille des dés : le codec lit l'ingrédient dans le json, le flux le transporte
// sur le réseau.
public class RecetteTailleDeSerializer implements RecipeSerializer<RecetteTailleDe> {

    private static final MapCodec<RecetteTailleDe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Ingredient.CODEC.fieldOf("ingredient").forGetter(RecetteTailleDe::ingredient)
    ).apply(instance, RecetteTailleDe::new));

    /**
     * Only the ingredient's contents travel, in the same single-field shape as the JSON codec.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, RecetteTailleDe> FLUX = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, RecetteTailleDe::ingredient,
            RecetteTailleDe::new
    );

    @Override
    public MapCodec<RecetteTailleDe> codec() {
        return CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, RecetteTailleDe> streamCodec() {
        return FLUX;
    }
}
