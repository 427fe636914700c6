// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * A loot table read from its data file: pools, each rolled its number of times, each roll picking
 * one entry by weight (an item, or nothing); minecraft:set_count sets the count of an item entry,
 * minecraft:furnace_smelt smelts it (by the smelting recipes) when the entity that drops it is on fire.
 */
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** Reads a table file; what the stand-in can't roll (another entry type or function) throws. */
    public static LootTable read(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                List<Entry> entries = new ArrayList<>();
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    String type = entry.get("type").getAsString();
                    int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    if (type.equals("minecraft:empty")) {
                        entries.add(new Entry(null, weight, Range.ONE, false));
                        continue;
                    }
                    if (!type.equals("minecraft:item")) throw new IllegalArgumentException("entree " + type);
                    Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(entry.get("name").getAsString())).orElse(null);
                    if (item == null) throw new IllegalArgumentException("objet inconnu " + entry.get("name"));
                    Range count = Range.ONE;
                    boolean smeltOnFire = false;
                    if (entry.has("functions")) {
                        for (JsonElement f : entry.getAsJsonArray("functions")) {
                            String function = f.getAsJsonObject().get("function").getAsString();
                            if (function.equals("minecraft:furnace_smelt")) {
                                requireOnFire(f.getAsJsonObject());
                                smeltOnFire = true;
                                continue;
                            }
                            if (!function.equals("minecraft:set_count")) throw new IllegalArgumentException("fonction " + function);
                            count = Range.read(f.getAsJsonObject().get("count"));
                        }
                    }
                    entries.add(new Entry(item, weight, count, smeltOnFire));
                }
                pools.add(new Pool(Range.read(pool.get("rolls")), entries));
            }
        }
        return new LootTable(List.copyOf(pools));
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (Pool pool : pools) {
            int total = pool.entries.stream().mapToInt(Entry::weight).sum();
            for (int n = pool.rolls.roll(random); n > 0 && total > 0; n--) {
                int pick = random.nextInt(total);
                for (Entry entry : pool.entries) {
                    pick -= entry.weight;
                    if (pick < 0) {
                        int count = entry.count.roll(random);
                        if (entry.item != null && count > 0) out.add(entry.smeltOnFire && params.getParamOrNull(
                                LootContextParams.THIS_ENTITY) instanceof Entity e && e.isOnFire()
                                ? smelt(new ItemStack(entry.item, count), params.getLevel()) : new ItemStack(entry.item, count));
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** The one condition of furnace_smelt that the stand-in reads: the entity that drops is on fire. */
    private static void requireOnFire(JsonObject function) {
        for (JsonElement c : function.getAsJsonArray("conditions")) {
            JsonObject flags = c.getAsJsonObject().getAsJsonObject("predicate").getAsJsonObject("flags");
            if (!c.getAsJsonObject().get("entity").getAsString().equals("this") || !flags.get("is_on_fire").getAsBoolean()) {
                throw new IllegalArgumentException("condition " + c);
            }
        }
    }

    private static ItemStack smelt(ItemStack stack, ServerLevel level) {
        return level.getRecipeManager().getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(stack), level)
                .map(r -> r.value().getResultItem(level.registryAccess()).copyWithCount(stack.getCount())).orElse(stack);
    }

    private record Pool(Range rolls, List<Entry> entries) {}

    /** An item entry, or an empty one (item null). */
    private record Entry(Item item, int weight, Range count, boolean smeltOnFire) {}

    /** A whole number from min to max (a constant, or a uniform {min, max}). */
    private record Range(int min, int max) {
        static final Range ONE = new Range(1, 1);

        static Range read(JsonElement json) {
            if (json.isJsonPrimitive()) return new Range(json.getAsInt(), json.getAsInt());
            JsonObject o = json.getAsJsonObject();
            if (o.has("value")) return new Range(o.get("value").getAsInt(), o.get("value").getAsInt());
            return new Range((int) Math.floor(o.get("min").getAsFloat()), (int) Math.floor(o.get("max").getAsFloat()));
        }

        int roll(RandomSource random) {
            return max <= min ? min : min + random.nextInt(max - min + 1);
        }
    }
}
