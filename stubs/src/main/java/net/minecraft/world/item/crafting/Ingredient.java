// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item.crafting;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What a recipe slot accepts: some items, or the items of a tag. */
public final class Ingredient implements Predicate<ItemStack> {
    /** {"item": id} or {"tag": id}, or a list of those. */
    public static final Codec<Ingredient> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Ingredient value) {
            if (value.tag != null) return DataResult.success(entry(ops, "tag", value.tag.location().toString()));
            List<T> l = new ArrayList<>();
            for (Item i : value.items) l.add(entry(ops, "item", BuiltInRegistries.ITEM.getKey(i).toString()));
            return DataResult.success(l.size() == 1 ? l.get(0) : ops.createList(l));
        }

        @Override
        public <T> DataResult<Pair<Ingredient, T>> decode(DynamicOps<T> ops, T input) {
            List<T> entries = ops.getList(input).result().orElse(List.of(input));
            List<Item> items = new ArrayList<>();
            for (T e : entries) {
                // A tag entry ends decoding with only that tag and drops the list's other entries,
                // which the game keeps; a map with neither key is skipped, where the game gives an
                // error.
                Map<String, T> m = ops.getMap(e).result().orElse(Map.of());
                if (m.containsKey("tag")) {
                    String t = ops.getStringValue(m.get("tag")).result().orElse("");
                    return DataResult.success(Pair.of(of(TagKey.create(Registries.ITEM, ResourceLocation.parse(t))), input));
                }
                if (m.containsKey("item")) {
                    String n = ops.getStringValue(m.get("item")).result().orElse("");
                    Item i = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(n)).orElse(null);
                    if (i == null) return DataResult.error(() -> "Unknown item " + n);
                    items.add(i);
                }
            }
            return DataResult.success(Pair.of(new Ingredient(List.copyOf(items), null), input));
        }

        private <T> T entry(DynamicOps<T> ops, String key, String id) {
            return ops.createMap(Map.of(key, ops.createString(id)));
        }
    };

    /** The accepted items (a tag sent as its items). */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, value) -> {
                // Only item ids are sent, while the game sends full stacks with counts and
                // components.
                ItemStack[] stacks = value.getItems();
                buf.writeVarInt(stacks.length);
                for (ItemStack st : stacks) buf.writeVarInt(BuiltInRegistries.ITEM.getId(st.getItem()));
            },
            buf -> {
                int n = buf.readVarInt();
                List<Item> l = new ArrayList<>(n);
                for (int k = 0; k < n; k++) l.add(BuiltInRegistries.ITEM.byId(buf.readVarInt()));
                return new Ingredient(List.copyOf(l), null);
            });

    /** Accepts only an empty slot. */
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);

    private final List<Item> items;
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = items;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> l = new ArrayList<>();
        // Air is kept here, unlike the game, which drops empty stacks.
        for (ItemLike i : items) l.add(i.asItem());
        return new Ingredient(List.copyOf(l), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        return of(Arrays.stream(stacks).map(ItemStack::getItem).toArray(ItemLike[]::new));
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        // A null stack passes when the ingredient is empty, whereas the game always rejects null.
        if (stack == null || stack.isEmpty()) return isEmpty();
        return tag != null ? stack.is(tag) : items.contains(stack.getItem());
    }

    public boolean isEmpty() {
        return tag == null && items.isEmpty();
    }

    /** One stack of each accepted item. */
    public ItemStack[] getItems() {
        List<Item> l = items;
        if (tag != null) {
            l = new ArrayList<>();
            for (Item i : BuiltInRegistries.ITEM) {
                if (new ItemStack(i).is(tag)) l.add(i);
            }
        }
        return l.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }
}
