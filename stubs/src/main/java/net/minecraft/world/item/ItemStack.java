// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A stack: an item, a count, a damage value, its data components and its enchantments. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /**
     * A non-empty stack as {id, count, damage, components}. Only the components that differ from the
     * item's own are written ("!id" for one the stack removed); those without a codec stay in memory.
     */
    public static final Codec<ItemStack> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            Map<String, T> m = new LinkedHashMap<>();
            m.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
            m.put("count", ops.createNumeric(stack.getCount()));
            // Damage is its own key here, while the game writes it as the minecraft:damage entry
            // of components.
            if (stack.damage > 0) m.put("damage", ops.createNumeric(stack.damage));
            Map<String, T> c = new LinkedHashMap<>();
            stack.forEachChange((type, value) -> {
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) return;
                if (value == null) c.put("!" + id, ops.createMap(Map.of()));
                else encodeComponent(ops, type, value).ifPresent(t -> c.put(id.toString(), t));
            });
            if (!c.isEmpty()) m.put("components", ops.createMap(c));
            return DataResult.success(ops.createMap(m));
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                T id = m.get("id");
                if (id == null) return DataResult.error(() -> "No item id");
                return ops.getStringValue(id).map(n -> {
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(n));
                    T count = m.get("count");
                    int k = count == null ? 1 : ops.getNumberValue(count).result().orElse(1).intValue();
                    // An unknown id gives an AIR stack, which is empty, and any count is kept. The
                    // game's codec fails on air or an unknown id and limits count to 1..99.
                    ItemStack stack = new ItemStack(item == null ? Items.AIR : item, k);
                    T damage = m.get("damage");
                    if (damage != null) stack.damage = ops.getNumberValue(damage).result().orElse(0).intValue();
                    T comps = m.get("components");
                    if (comps != null) {
                        ops.getMap(comps).result().ifPresent(c -> c.forEach((key, value) -> {
                            boolean removed = key.startsWith("!");
                            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE
                                    .get(ResourceLocation.parse(removed ? key.substring(1) : key));
                            if (type == null) return;
                            if (removed) stack.components.remove(type);
                            else if (type.codec() != null) {
                                type.codec().parse(ops, value).result().ifPresent(v -> stack.components.put(type, v));
                            }
                        }));
                    }
                    return Pair.of(stack, input);
                });
            });
        }
    };

    /** Like CODEC, with an empty stack written as an empty map. */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, ItemStack stack) {
            return stack.isEmpty() ? DataResult.success(ops.createMap(Map.of())) : CODEC.encodeStart(ops, stack);
        }

        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            Map<String, T> m = ops.getMap(input).result().orElse(Map.of());
            if (!m.containsKey("id")) return DataResult.success(Pair.of(EMPTY, input));
            return CODEC.decode(ops, input);
        }
    };

    /**
     * Count (0 for empty), item id, damage, then the components that differ from the item's own:
     * each as its type id and a mark (0 removed, 1 by its stream codec, 2 by its codec as JSON text).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) {
                    buf.writeVarInt(0);
                    return;
                }
                // This layout is the stub's own. The game writes the count, the item, then a
                // component patch with damage inside it and no JSON form, so the bytes differ.
                buf.writeVarInt(stack.getCount());
                buf.writeVarInt(BuiltInRegistries.ITEM.getId(stack.getItem()));
                buf.writeVarInt(stack.damage);
                List<Runnable> writes = new ArrayList<>();
                stack.forEachChange((type, value) -> {
                    int id = BuiltInRegistries.DATA_COMPONENT_TYPE.getId(type);
                    if (id < 0) return;
                    if (value == null) {
                        writes.add(() -> {
                            buf.writeVarInt(id);
                            buf.writeVarInt(0);
                        });
                    } else if (type.streamCodec() != null) {
                        writes.add(() -> {
                            buf.writeVarInt(id);
                            buf.writeVarInt(1);
                            writeComponent(buf, type, value);
                        });
                    } else {
                        encodeComponent(JsonOps.INSTANCE, type, value).ifPresent(json -> writes.add(() -> {
                            buf.writeVarInt(id);
                            buf.writeVarInt(2);
                            buf.writeUtf(json.toString());
                        }));
                    }
                });
                buf.writeVarInt(writes.size());
                writes.forEach(Runnable::run);
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.byId(buf.readVarInt()), count);
                stack.damage = buf.readVarInt();
                int n = buf.readVarInt();
                for (int i = 0; i < n; i++) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.byId(buf.readVarInt());
                    switch (buf.readVarInt()) {
                        case 0 -> stack.components.remove(type);
                        case 1 -> stack.components.put(type, type.streamCodec().decode(buf));
                        default -> {
                            JsonElement json = JsonParser.parseString(buf.readUtf());
                            type.codec().parse(JsonOps.INSTANCE, json).result().ifPresent(v -> stack.components.put(type, v));
                        }
                    }
                }
                return stack;
            });
    /**
     * This is the same codec as the optional one here, so an empty stack passes as count 0, while
     * the game's STREAM_CODEC throws on an empty stack in both directions.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;
    public static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> OPTIONAL_LIST_STREAM_CODEC =
            OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list());

    /** Each component set to another value than the item's own (null for one the stack removed). */
    private void forEachChange(BiConsumer<DataComponentType<?>, Object> action) {
        Map<DataComponentType<?>, Object> defaults = getItem().defaultComponents();
        for (Map.Entry<DataComponentType<?>, Object> e : components.entrySet()) {
            if (!Objects.equals(defaults.get(e.getKey()), e.getValue())) action.accept(e.getKey(), e.getValue());
        }
        for (DataComponentType<?> t : defaults.keySet()) {
            if (!components.containsKey(t)) action.accept(t, null);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T, V> Optional<T> encodeComponent(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
        if (type.codec() == null) return Optional.empty();
        return type.codec().encodeStart(ops, (V) value).result();
    }

    @SuppressWarnings("unchecked")
    private static <V> void writeComponent(RegistryFriendlyByteBuf buf, DataComponentType<V> type, Object value) {
        type.streamCodec().encode(buf, (V) value);
    }

    @Nullable
    private final Item item;
    private int count;
    private int damage;
    /** The stack's components: the item's defaults, then what was set or removed on the stack. */
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
    private final Map<Holder<Enchantment>, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        if (this.item != null) this.components.putAll(this.item.defaultComponents());
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int n) {
        setCount(count + n);
    }

    public void shrink(int n) {
        grow(-n);
    }

    /** Shrinks by n unless the entity is a player in creative mode. */
    public void consume(int n, @Nullable LivingEntity entity) {
        if (!(entity instanceof Player p) || !p.isCreative()) shrink(n);
    }

    public ItemStack split(int n) {
        int k = Math.min(n, getCount());
        ItemStack part = copyWithCount(k);
        shrink(k);
        return part;
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(item, count);
        c.components.clear();
        c.components.putAll(components);
        c.damage = damage;
        c.enchantments.putAll(enchantments);
        return c;
    }

    /** A copy, this stack being emptied. */
    public ItemStack copyAndClear() {
        ItemStack c = copy();
        setCount(0);
        return c;
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = copy();
        c.setCount(n);
        return c;
    }

    /** The other item, in that count, with this stack's own changes to its components, its damage and enchantments. */
    public ItemStack transmuteCopy(ItemLike other, int n) {
        if (isEmpty()) return EMPTY;
        ItemStack c = new ItemStack(other, n);
        forEachChange((type, value) -> {
            if (value == null) c.components.remove(type);
            else c.components.put(type, value);
        });
        c.damage = damage;
        c.enchantments.putAll(enchantments);
        return c;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.components.equals(b.components) && a.damage == b.damage && a.enchantments.equals(b.enchantments);
    }

    // ---- data components

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T v = get(type);
        return v != null ? v : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) return null;
        @SuppressWarnings("unchecked")
        T old = (T) (value == null ? components.remove(type) : components.put(type, value));
        return old;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    /** Sets each of the given components on this stack. */
    public void applyComponents(DataComponentMap added) {
        if (this == EMPTY) return;
        for (DataComponentType<?> type : added.keySet()) components.put(type, added.get(type));
    }

    // ---- damage

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        // Only the floor is enforced here, so damage can pass the maximum, while the game clamps
        // it to 0..getMaxDamage().
        this.damage = Math.max(0, damage);
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : item.getMaxDamage(this);
    }

    public boolean isDamageableItem() {
        return !isEmpty() && item.isDamageable(this);
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    /** Adds damage; at the maximum the stack loses one item, and onBreak hears of it. */
    public void hurtAndBreak(int amount, ServerLevel level, @Nullable LivingEntity entity, Consumer<Item> onBreak) {
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player p && p.isCreative()) return;
        // The amount is used as given, while the game first runs it through the enchantments'
        // durability effects, so Unbreaking can cut it to none.
        int d = damage + amount;
        setDamageValue(d);
        if (d >= getMaxDamage()) {
            Item it = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(it);
        }
    }

    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        Object level = entity.level();
        if (level instanceof ServerLevel sl) {
            // The break callback does nothing here, while the game's calls
            // LivingEntity.onEquippedItemBroken with the slot, which plays the break effects.
            hurtAndBreak(amount, sl, entity, it -> { });
        }
    }

    // ---- item behaviour

    public int getMaxStackSize() {
        return isEmpty() ? 64 : item.getDefaultMaxStackSize();
    }

    public Rarity getRarity() {
        // Enchanting doesn't raise rarity here. In the game an enchanted COMMON or UNCOMMON stack
        // shows as RARE, and a RARE one as EPIC.
        return getItem().rarity();
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Component getHoverName() {
        Component name = get(DataComponents.CUSTOM_NAME);
        return name != null ? name : getItem().getName(this);
    }

    public Component getDisplayName() {
        // Plain brackets here, while the game also colours the text by rarity and adds a hover
        // showing the stack.
        return Component.literal("[").append(getHoverName()).append("]");
    }

    public boolean hasFoil() {
        Boolean b = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        return b != null ? b : getItem().isFoil(this);
    }

    public boolean isEnchanted() {
        return !enchantments.isEmpty();
    }

    /** The level of the enchantment on the stack (NeoForge's IItemStackExtension), 0 without it. */
    public int getEnchantmentLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        if (this == EMPTY) return;
        enchantments.put(enchantment, Math.max(level, enchantments.getOrDefault(enchantment, 0)));
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers m = get(DataComponents.ATTRIBUTE_MODIFIERS);
        return m != null && !m.modifiers().isEmpty() ? m : getItem().getDefaultAttributeModifiers();
    }

    @Nullable
    public FoodProperties getFoodProperties(@Nullable LivingEntity entity) {
        return get(DataComponents.FOOD);
    }

    public float getDestroySpeed(BlockState state) {
        return getItem().getDestroySpeed(this, state);
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    public boolean hasCraftingRemainingItem() {
        return getItem().hasCraftingRemainingItem(this);
    }

    public ItemStack getCraftingRemainingItem() {
        return getItem().getCraftingRemainingItem(this);
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    /**
     * The item's use on a block. On the server, a player's use (buckets aside) notes each block it changes and, when it
     * succeeds and a block changed, tells who laid the first one.
     */
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide() || context.getPlayer() == null || getItem() instanceof BucketItem) return getItem().useOn(context);
        List<net.minecraft.core.BlockPos> changed = level.capturedBlocks = new ArrayList<>();
        InteractionResult result = getItem().useOn(context);
        level.capturedBlocks = null;
        if (result.consumesAction() && !changed.isEmpty()) net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.BlockEvent.EntityPlaceEvent(level, changed.get(0), level.getBlockState(changed.get(0)), context.getPlayer()));
        return result;
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    // ---- saving

    public Tag save(HolderLookup.Provider registries) {
        // An empty stack encodes here like any other, while the game's save throws on an empty
        // stack.
        return CODEC.encodeStart(NbtOps.INSTANCE, this).result().orElseGet(CompoundTag::new);
    }

    /** An empty stack saves as an empty tag. */
    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        return CODEC.parse(NbtOps.INSTANCE, tag).result();
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    public DataComponentMap getComponents() {
        return DataComponentMap.copyOf(components);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return getCount() + " " + Objects.toString(getItem());
    }
}
