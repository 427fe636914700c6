/*
 * Declares the compressed cloud block, the cloud furnace and the cloud still as deferred
 * registrations, along with their block items, their two block entity types and the still's menu
 * type. Blocks and items go into the registers held by NuageFluids, while block entity types and
 * menus go into ENTITES and MENUS declared here. The block entity suppliers call FOUR.get() and
 * ALAMBIC.get(), so they only work once the blocks exist. An empty preparer call forces this class
 * to load so every static registration is queued.
 */
package com.fentetia.karman.nuage;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Le nuage compressé : le bloc, le four et l'alambic de nuage, avec leurs
 *  objets, entités de bloc et menu. */
public final class NuageCompresse {
    private NuageCompresse() {}

    /**
     * Neither ENTITES nor MENUS is attached to an event bus in this class, so the mod's wiring
     * must register both or TYPE_FOUR, TYPE_ALAMBIC and MENU_ALAMBIC never resolve.
     */
    public static final DeferredRegister<BlockEntityType<?>> ENTITES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fentetia_karman");

    /** Un bloc dense : ne donne rien sans le bon outil. */
    public static final DeferredBlock<Block> BLOC = NuageFluids.BLOCKS.register("nuage_compresse",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                    .strength(2.0F, 6.0F).requiresCorrectToolForDrops().sound(SoundType.STONE)));

    /**
     * The light function reads AbstractFurnaceBlock.LIT, so FourDeNuageBlock's state definition
     * must contain that property or getValue throws; a lit furnace gives 13, an unlit one 0.
     */
    public static final DeferredBlock<FourDeNuageBlock> FOUR = NuageFluids.BLOCKS.register("four_de_nuage",
            () -> new FourDeNuageBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                    .strength(3.5F).sound(SoundType.STONE)
                    .lightLevel(etat -> etat.getValue(AbstractFurnaceBlock.LIT) ? 13 : 0)));

    /** L'alambic émet en permanence une faible lumière. */
    public static final DeferredBlock<AlambicDeNuageBlock> ALAMBIC =
            NuageFluids.BLOCKS.register("alambic_de_nuage",
                    () -> new AlambicDeNuageBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                            .requiresCorrectToolForDrops().strength(0.5F)
                            .lightLevel(etat -> 1).noOcclusion()));

    /**
     * Each item takes the registry name of its block, for example "nuage_compresse".
     */
    public static final DeferredItem<BlockItem> BLOC_ITEM =
            NuageFluids.ITEMS.registerSimpleBlockItem(BLOC);
    public static final DeferredItem<BlockItem> FOUR_ITEM =
            NuageFluids.ITEMS.registerSimpleBlockItem(FOUR);
    public static final DeferredItem<BlockItem> ALAMBIC_ITEM =
            NuageFluids.ITEMS.registerSimpleBlockItem(ALAMBIC);

    /**
     * The supplier runs during registration and calls FOUR.get(), which is valid because blocks
     * are registered before block entity types; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FourDeNuageBlockEntity>> TYPE_FOUR =
            ENTITES.register("four_de_nuage", () -> BlockEntityType.Builder
                    .of(FourDeNuageBlockEntity::new, FOUR.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AlambicDeNuageBlockEntity>> TYPE_ALAMBIC =
            ENTITES.register("alambic_de_nuage", () -> BlockEntityType.Builder
                    .of(AlambicDeNuageBlockEntity::new, ALAMBIC.get()).build(null));

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "fentetia_karman");
    /**
     * The menu factory is the AlambicDeNuageMenu constructor, and DEFAULT_FLAGS keeps the menu
     * enabled without any experimental feature flag.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<AlambicDeNuageMenu>> MENU_ALAMBIC =
            MENUS.register("alambic_de_nuage",
                    () -> new MenuType<>(AlambicDeNuageMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Charge la classe (et donc les DeferredRegister ci-dessus) — appelé au
     *  câblage du mod. */
    public static void preparer() {}
}
