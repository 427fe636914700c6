/*
 * Sets up deferred registers for blocks, items, block entity types, data components and creative
 * tabs, all under the mod id, and declares the mob head entries and the board entries on them. The
 * entries are a floor head and a wall head, one item that places either, one block entity type
 * shared by both head blocks, two item data components, the board block with its item and block
 * entity, and one tab. Each supplier runs only when its register fires, so entries refer to one
 * another through get() inside lambdas. Nothing here exists until register(IEventBus) has been
 * called.
 */
package com.fentetia.mobhead;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registres des tetes de mobs (avec leur bloc mural) et du plateau d'affrontement.
 *
 * <p>Tout est enregistre sous le namespace du mod ({@code fentetia}).</p>
 */
public final class MobHeads {

    private MobHeads() {
    }

    // --- Blocs, items, composants, BE, onglet (registres uniques) --------------------
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks(FentetiaMobHead.MODID);
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems(FentetiaMobHead.MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, FentetiaMobHead.MODID);
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, FentetiaMobHead.MODID);

    // --- Onglet creatif unique ---------------------------------------------------------
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, FentetiaMobHead.MODID);

    // --- Composants de donnees ---------------------------------------------------------
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ResourceLocation>> HEAD_ENTITY =
            DATA_COMPONENTS.registerComponentType(
                    "head_entity",
                    builder -> builder
                            .persistent(ResourceLocation.CODEC)
                            .networkSynchronized(ResourceLocation.STREAM_CODEC));

    /**
     * The variant is stored as a string, with a persistent codec so it is saved with the stack and
     * a stream codec so clients receive it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> HEAD_VARIANT =
            DATA_COMPONENTS.registerComponentType(
                    "head_variant",
                    builder -> builder
                            .persistent(Codec.STRING)
                            .networkSynchronized(ByteBufCodecs.STRING_UTF8));

    // --- Tetes de mobs -----------------------------------------------------------------
    public static final DeferredBlock<MobHeadBlock> MOB_HEAD = BLOCKS.register(
            "mob_head",
            () -> new MobHeadBlock(headProperties()));

    /**
     * dropsLike gives the wall head the floor head's loot table, so breaking either one drops the
     * same thing. MOB_HEAD is registered before this entry, so its get() resolves inside the
     * supplier.
     */
    public static final DeferredBlock<MobWallHeadBlock> MOB_WALL_HEAD = BLOCKS.register(
            "mob_wall_head",
            () -> new MobWallHeadBlock(headProperties().dropsLike(MOB_HEAD.get())));

    /**
     * The item holds both blocks so that a single item can place the floor form or the wall form.
     * Blocks register before items, so both get() calls resolve.
     */
    public static final DeferredItem<MobHeadItem> MOB_HEAD_ITEM = ITEMS.register(
            "mob_head",
            () -> new MobHeadItem(MOB_HEAD.get(), MOB_WALL_HEAD.get(), new Item.Properties()));

    /**
     * One block entity type serves both head blocks, so either block position carries a
     * MobHeadBlockEntity. build(null) passes no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MobHeadBlockEntity>> MOB_HEAD_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register(
                    "mob_head",
                    () -> BlockEntityType.Builder.of(
                            MobHeadBlockEntity::new,
                            MOB_HEAD.get(), MOB_WALL_HEAD.get()).build(null));

    // --- Plateau d'affrontement --------------------------------------------------------
    public static final DeferredBlock<PlateauAffrontementBlock> PLATEAU = BLOCKS.register(
            "plateau_affrontement",
            () -> new PlateauAffrontementBlock(headProperties().sound(SoundType.POLISHED_DEEPSLATE)));

    /**
     * registerSimpleBlockItem makes a plain BlockItem under the block's own id,
     * plateau_affrontement.
     */
    public static final DeferredItem<BlockItem> PLATEAU_ITEM =
            ITEMS.registerSimpleBlockItem(PLATEAU);

    /**
     * This type is valid only on PLATEAU, so the board's ticker and block entity lookups match
     * this type alone.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PlateauAffrontementBlockEntity>> PLATEAU_BE =
            BLOCK_ENTITY_TYPES.register(
                    "plateau_affrontement",
                    () -> BlockEntityType.Builder.of(
                            PlateauAffrontementBlockEntity::new,
                            PLATEAU.get()).build(null));

    // --- Onglet ------------------------------------------------------------------------
    // Place apres l'onglet 'astre_de'.
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MOB_HEADS_TAB =
            CREATIVE_TABS.register(
                    "mob_heads",
                    () -> CreativeModeTab.builder()
                            .title(Component.translatable("itemGroup.fentetia.mob_heads"))
                            .icon(() -> MobHeadData.create(EntityType.CREEPER, ""))
                            .withTabsBefore(ResourceKey.create(Registries.CREATIVE_MODE_TAB,
                                    FentetiaMobHead.id("astre_de")))
                            .displayItems((params, output) -> {
                                // Only the board item is listed in the tab; the head item shows up
                                // only as the tab icon, built by MobHeadData.create for a creeper.
                                output.accept(PLATEAU_ITEM.get());
                            })
                            .build());

    /**
     * Attaches each register to the mod event bus. If a register is left out here, its entries
     * never get a value and get() on them fails.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        DATA_COMPONENTS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
    }

    /** Proprietes de base d'une tete : durete d'une tete vanilla. */
    private static BlockBehaviour.Properties headProperties() {
        // strength(1.0F) sets both hardness and blast resistance to 1. PushReaction.DESTROY makes
        // a piston break the block instead of moving it. Heads and the board share these
        // properties, and the board adds its own sound.
        return BlockBehaviour.Properties.of()
                .strength(1.0F)
                .pushReaction(PushReaction.DESTROY);
    }
}
