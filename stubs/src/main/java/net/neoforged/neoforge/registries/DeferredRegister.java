// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;

/**
 * Entries of one registry and one namespace, declared early and registered when the registry's
 * RegisterEvent is posted on the mod bus that the register was attached to.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Supplier<? extends T>> entrees = new LinkedHashMap<>();
    private boolean branche;
    private boolean enregistre;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(Registry<T> registre, String namespace) {
        return new DeferredRegister<>(registre.key(), namespace);
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
        return new DataComponents(registryKey, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String nom, Supplier<? extends I> fabrique) {
        return register(nom, id -> fabrique.get());
    }

    public <I extends T> DeferredHolder<T, I> register(String nom, Function<ResourceLocation, ? extends I> fabrique) {
        if (enregistre) {
            throw new IllegalStateException("Le registre " + registryKey.location() + " est deja rempli : " + nom);
        }
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, nom);
        DeferredHolder<T, I> holder = createHolder(registryKey, id);
        if (entrees.putIfAbsent(holder, () -> fabrique.apply(id)) != null) {
            throw new IllegalArgumentException("Entree en double : " + id);
        }
        return holder;
    }

    protected <I extends T> DeferredHolder<T, I> createHolder(ResourceKey<? extends Registry<T>> cle, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(cle, id));
    }

    /** Attaches this register to the mod bus: its entries are registered by the registry's RegisterEvent. */
    public void register(IEventBus bus) {
        if (branche) {
            throw new IllegalStateException("Registre deja branche : " + registryKey.location() + " / " + namespace);
        }
        branche = true;
        // The registry is made now if no one asked for it yet, so that its RegisterEvent is posted.
        Registry.ofKey(registryKey);
        bus.addListener(RegisterEvent.class, this::remplir);
    }

    private void remplir(RegisterEvent evenement) {
        if (!evenement.getRegistryKey().location().equals(registryKey.location())) {
            return;
        }
        enregistre = true;
        for (Map.Entry<DeferredHolder<T, ? extends T>, Supplier<? extends T>> e : entrees.entrySet()) {
            Supplier<? extends T> fabrique = e.getValue();
            // Holders are not bound here as each entry is registered, as NeoForge does; each one
            // looks up its value on its first get or isBound instead.
            evenement.register(registryKey, e.getKey().getId(), () -> fabrique.get());
        }
    }

    public Collection<DeferredHolder<T, ? extends T>> getEntries() {
        return Collections.unmodifiableSet(entrees.keySet());
    }

    /** The blocks of a namespace. */
    public static class Blocks extends DeferredRegister<Block> {
        protected Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <B extends Block> DeferredBlock<B> register(String nom, Supplier<? extends B> fabrique) {
            return (DeferredBlock<B>) super.register(nom, fabrique);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <B extends Block> DeferredBlock<B> register(String nom, Function<ResourceLocation, ? extends B> fabrique) {
            return (DeferredBlock<B>) super.register(nom, fabrique);
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String nom,
                Function<BlockBehaviour.Properties, ? extends B> fabrique, BlockBehaviour.Properties proprietes) {
            return this.register(nom, () -> fabrique.apply(proprietes));
        }

        public <B extends Block> DeferredBlock<B> registerBlock(String nom, Function<BlockBehaviour.Properties, ? extends B> fabrique) {
            return registerBlock(nom, fabrique, BlockBehaviour.Properties.of());
        }

        public DeferredBlock<Block> registerSimpleBlock(String nom, BlockBehaviour.Properties proprietes) {
            return registerBlock(nom, Block::new, proprietes);
        }

        @Override
        protected <I extends Block> DeferredBlock<I> createHolder(ResourceKey<? extends Registry<Block>> cle, ResourceLocation id) {
            return new DeferredBlock<>(ResourceKey.create(cle, id));
        }
    }

    /** The items of a namespace. */
    public static class Items extends DeferredRegister<Item> {
        protected Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <I extends Item> DeferredItem<I> register(String nom, Supplier<? extends I> fabrique) {
            return (DeferredItem<I>) super.register(nom, fabrique);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <I extends Item> DeferredItem<I> register(String nom, Function<ResourceLocation, ? extends I> fabrique) {
            return (DeferredItem<I>) super.register(nom, fabrique);
        }

        public <I extends Item> DeferredItem<I> registerItem(String nom, Function<Item.Properties, ? extends I> fabrique,
                Item.Properties proprietes) {
            return this.register(nom, () -> fabrique.apply(proprietes));
        }

        public <I extends Item> DeferredItem<I> registerItem(String nom, Function<Item.Properties, ? extends I> fabrique) {
            return registerItem(nom, fabrique, new Item.Properties());
        }

        public DeferredItem<Item> registerSimpleItem(String nom, Item.Properties proprietes) {
            return registerItem(nom, Item::new, proprietes);
        }

        public DeferredItem<Item> registerSimpleItem(String nom) {
            return registerItem(nom, Item::new, new Item.Properties());
        }

        /** The block item of a block, under the block's name. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(Holder<Block> bloc) {
            return registerSimpleBlockItem(bloc, new Item.Properties());
        }

        public DeferredItem<BlockItem> registerSimpleBlockItem(Holder<Block> bloc, Item.Properties proprietes) {
            String nom = bloc.unwrapKey().orElseThrow().location().getPath();
            return this.register(nom, () -> new BlockItem(bloc.value(), proprietes));
        }

        @Override
        protected <I extends Item> DeferredItem<I> createHolder(ResourceKey<? extends Registry<Item>> cle, ResourceLocation id) {
            return new DeferredItem<>(ResourceKey.create(cle, id));
        }
    }

    /** The data component types of a namespace. */
    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        protected DataComponents(ResourceKey<Registry<DataComponentType<?>>> registryKey, String namespace) {
            super(registryKey, namespace);
        }

        public <D> DeferredHolder<DataComponentType<?>, DataComponentType<D>> registerComponentType(String nom,
                UnaryOperator<DataComponentType.Builder<D>> construction) {
            return this.register(nom, () -> construction.apply(DataComponentType.builder()).build());
        }
    }
}
