// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A loot table read from its data file: pools, each rolled its number of times when its conditions hold,
 * each roll picking one entry by weight among those whose conditions hold (an item, nothing, or the first
 * child of an alternatives entry that holds). Functions: minecraft:set_count, minecraft:apply_bonus (the
 * ore_drops formula), minecraft:furnace_smelt (by the smelting recipes), minecraft:copy_state (the listed
 * properties of the broken block into the item's block_state), minecraft:copy_components (source block_entity: the
 * components that the broken block's block entity collects), each when its conditions hold.
 * Conditions: killed_by_player, random_chance, match_tool (the tool's enchantments), block_state_property,
 * entity_properties (of "this": on fire, or its saved data holding a flat compound of numbers such as
 * "{chargee:1b}").
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** Reads a table file; what the stand-in can't roll (another entry type, function or condition) throws. */
    public static LootTable read(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                List<Entry> entries = new ArrayList<>();
                for (JsonElement e : pool.getAsJsonArray("entries")) entries.add(entry(e.getAsJsonObject()));
                // Only rolls and conditions are read for a pool. Its bonus_rolls and functions are
                // ignored here, while the game adds floor(bonus_rolls × luck) rolls and applies
                // the pool's functions to each item it gives.
                pools.add(new Pool(Range.read(pool.get("rolls")), conditions(pool), entries));
            }
        }
        // Table-level functions are never read either, so here they change nothing, while the game
        // applies them to every item the table gives.
        return new LootTable(List.copyOf(pools));
    }

    private static Entry entry(JsonObject entry) {
        String type = entry.get("type").getAsString();
        int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
        if (type.equals("minecraft:alternatives")) {
            List<Entry> children = new ArrayList<>();
            for (JsonElement c : entry.getAsJsonArray("children")) children.add(entry(c.getAsJsonObject()));
            return new Entry(null, weight, conditions(entry), List.of(), children);
        }
        if (type.equals("minecraft:empty")) return new Entry(null, weight, conditions(entry), List.of(), List.of());
        if (!type.equals("minecraft:item")) throw new IllegalArgumentException("entree " + type);
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(entry.get("name").getAsString())).orElse(null);
        if (item == null) throw new IllegalArgumentException("objet inconnu " + entry.get("name"));
        List<BiFunction<ItemStack, LootParams, ItemStack>> functions = new ArrayList<>();
        if (entry.has("functions")) {
            for (JsonElement f : entry.getAsJsonArray("functions")) functions.add(function(f.getAsJsonObject()));
        }
        return new Entry(item, weight, conditions(entry), functions, List.of());
    }

    private static BiFunction<ItemStack, LootParams, ItemStack> function(JsonObject f) {
        String name = f.get("function").getAsString();
        BiFunction<ItemStack, LootParams, ItemStack> apply;
        if (name.equals("minecraft:set_count")) {
            Range count = Range.read(f.get("count"));
            apply = (s, p) -> s.copyWithCount(count.roll(p.getLevel().getRandom()));
        } else if (name.equals("minecraft:furnace_smelt")) {
            apply = (s, p) -> smelt(s, p.getLevel());
        } else if (name.equals("minecraft:apply_bonus") && f.get("formula").getAsString().equals("minecraft:ore_drops")) {
            // Fortune n: the count times 1 + max(0, a draw of -1..n).
            ResourceLocation enchantment = ResourceLocation.parse(f.get("enchantment").getAsString());
            apply = (s, p) -> {
                int level = level(p.getParamOrNull(LootContextParams.TOOL), enchantment);
                return level <= 0 ? s : s.copyWithCount(s.getCount() * (1 + Math.max(0, p.getLevel().getRandom().nextInt(level + 2) - 1)));
            };
        } else if (name.equals("minecraft:copy_state")) {
            // The listed properties of the broken block go into the item's block_state.
            List<String> names = new ArrayList<>();
            f.getAsJsonArray("properties").forEach(e -> names.add(e.getAsString()));
            // The copy_state "block" field is never read here, so properties are copied from any
            // broken block that has them. The game copies only when the broken block is that
            // block.
            apply = (s, p) -> {
                if (!(p.getParamOrNull(LootContextParams.BLOCK_STATE) instanceof BlockState state)) return s;
                Map<String, String> values = new HashMap<>(s.getOrDefault(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY).properties());
                for (String n : names) {
                    if (state.getBlock().getStateDefinition().getProperty(n) instanceof Property<?> property) values.put(n, value(state, property));
                }
                s.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(Map.copyOf(values)));
                return s;
            };
        } else if (name.equals("minecraft:copy_components") && f.get("source").getAsString().equals("block_entity")) {
            // The components that the broken block's block entity collects go onto the item.
            apply = (s, p) -> {
                // Every collected component is applied here, because the include and exclude lists
                // of copy_components are ignored. The game keeps only the components those lists
                // allow.
                if (p.getParamOrNull(LootContextParams.BLOCK_ENTITY) instanceof BlockEntity be) s.applyComponents(be.collectComponents());
                return s;
            };
        } else {
            throw new IllegalArgumentException("fonction " + name);
        }
        Predicate<LootParams> when = conditions(f);
        return (s, p) -> when.test(p) ? apply.apply(s, p) : s;
    }

    private static Predicate<LootParams> conditions(JsonObject json) {
        Predicate<LootParams> all = p -> true;
        if (json.has("conditions")) {
            for (JsonElement c : json.getAsJsonArray("conditions")) all = all.and(condition(c.getAsJsonObject()));
        }
        return all;
    }

    private static Predicate<LootParams> condition(JsonObject c) {
        String name = c.get("condition").getAsString();
        switch (name) {
            case "minecraft:killed_by_player":
                return p -> p.getParamOrNull(LootContextParams.LAST_DAMAGE_PLAYER) != null;
            case "minecraft:random_chance": {
                float chance = c.get("chance").getAsFloat();
                return p -> p.getLevel().getRandom().nextFloat() < chance;
            }
            case "minecraft:match_tool": {
                JsonArray wanted = c.getAsJsonObject("predicate").getAsJsonObject("predicates").getAsJsonArray("minecraft:enchantments");
                return p -> {
                    for (JsonElement w : wanted) {
                        ResourceLocation id = ResourceLocation.parse(w.getAsJsonObject().get("enchantments").getAsString());
                        if (level(p.getParamOrNull(LootContextParams.TOOL), id) < w.getAsJsonObject().getAsJsonObject("levels").get("min").getAsInt()) return false;
                    }
                    return true;
                };
            }
            case "minecraft:block_state_property": {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(c.get("block").getAsString()));
                Map<String, String> values = new HashMap<>();
                if (c.has("properties")) c.getAsJsonObject("properties").entrySet().forEach(e -> values.put(e.getKey(), e.getValue().getAsString()));
                return p -> p.getParamOrNull(LootContextParams.BLOCK_STATE) instanceof BlockState state && state.is(block)
                        && values.entrySet().stream().allMatch(e -> state.getBlock().getStateDefinition().getProperty(e.getKey()) instanceof Property<?> property
                                && value(state, property).equals(e.getValue()));
            }
            case "minecraft:entity_properties": {
                if (!c.get("entity").getAsString().equals("this")) throw new IllegalArgumentException("condition " + c);
                JsonObject predicate = c.getAsJsonObject("predicate");
                Boolean onFire = predicate.has("flags") ? predicate.getAsJsonObject("flags").get("is_on_fire").getAsBoolean() : null;
                Map<String, Double> nbt = new HashMap<>();
                if (predicate.has("nbt")) {
                    for (String pair : predicate.get("nbt").getAsString().replaceAll("[{} ]", "").split(",")) {
                        String[] kv = pair.split(":");
                        // Type suffixes are stripped and every value is kept as a double, so
                        // saved() accepts any numeric tag of the same value: "1b" matches a saved
                        // int 1. The game's NBT predicate also requires the same tag type, and it
                        // accepts nested compounds and lists.
                        nbt.put(kv[0], Double.parseDouble(kv[1].replaceAll("[bBsSlLfFdD]$", "")));
                    }
                }
                return p -> p.getParamOrNull(LootContextParams.THIS_ENTITY) instanceof Entity e && (onFire == null || e.isOnFire() == onFire)
                        && (nbt.isEmpty() || saved(e.saveWithoutId(new CompoundTag()), nbt));
            }
            default:
                throw new IllegalArgumentException("condition " + name);
        }
    }

    private static int level(ItemStack tool, ResourceLocation enchantment) {
        return tool == null ? 0 : Registry.ofKey(Registries.ENCHANTMENT).getHolder(enchantment).map(tool::getEnchantmentLevel).orElse(0);
    }

    private static <T extends Comparable<T>> String value(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    private static boolean saved(CompoundTag tag, Map<String, Double> nbt) {
        return nbt.entrySet().stream().allMatch(e -> tag.get(e.getKey()) instanceof NumericTag n && n.getAsNumber().doubleValue() == e.getValue());
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (Pool pool : pools) {
            if (!pool.when.test(params)) continue;
            for (int n = pool.rolls.roll(random); n > 0; n--) {
                List<Entry> open = new ArrayList<>();
                for (Entry entry : pool.entries) {
                    Entry e = entry.open(params);
                    if (e != null) open.add(e);
                }
                int total = open.stream().mapToInt(Entry::weight).sum();
                if (total <= 0) break;
                int pick = random.nextInt(total);
                for (Entry entry : open) {
                    pick -= entry.weight;
                    if (pick < 0) {
                        if (entry.item == null) break;
                        ItemStack stack = new ItemStack(entry.item);
                        for (BiFunction<ItemStack, LootParams, ItemStack> f : entry.functions) stack = f.apply(stack, params);
                        // The stack is added whole, even when set_count or apply_bonus takes it
                        // past its maximum stack size. The game splits such a stack into several
                        // stacks of legal size.
                        if (!stack.isEmpty()) out.add(stack);
                        break;
                    }
                }
            }
        }
        return out;
    }

    private static ItemStack smelt(ItemStack stack, ServerLevel level) {
        return level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level)
                .map(r -> r.value().getResultItem(level.registryAccess()).copyWithCount(stack.getCount())).orElse(stack);
    }

    private record Pool(Range rolls, Predicate<LootParams> when, List<Entry> entries) {}

    /** An item entry, an empty one (item null), or alternatives (children). */
    private record Entry(Item item, int weight, Predicate<LootParams> when, List<BiFunction<ItemStack, LootParams, ItemStack>> functions,
            List<Entry> children) {
        /** The entry that this one gives when its conditions hold (for alternatives, the first child that holds), else null. */
        Entry open(LootParams params) {
            if (!when.test(params)) return null;
            if (item != null || children.isEmpty()) return this;
            for (Entry child : children) {
                Entry e = child.open(params);
                if (e != null) return e;
            }
            return null;
        }
    }

    /** A whole number from min to max (a constant, or a uniform {min, max}). */
    private record Range(int min, int max) {
        static Range read(JsonElement json) {
            if (json.isJsonPrimitive()) return new Range(json.getAsInt(), json.getAsInt());
            JsonObject o = json.getAsJsonObject();
            if (o.has("value")) return new Range(o.get("value").getAsInt(), o.get("value").getAsInt());
            // Bounds are floored here, while the game's number providers round to the nearest
            // whole number. A bound of 2.5 therefore gives 2 here and 3 in the game.
            return new Range((int) Math.floor(o.get("min").getAsFloat()), (int) Math.floor(o.get("max").getAsFloat()));
        }

        int roll(RandomSource random) {
            return max <= min ? min : min + random.nextInt(max - min + 1);
        }
    }
}
