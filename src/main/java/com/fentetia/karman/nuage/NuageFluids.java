/*
 * Declares this mod's block, item, fluid-type and fluid registers. It registers the cloud liquid
 * (type, source and flowing fluids, liquid block, bucket) and the solid, path and farm cloud
 * blocks with their items. Other classes append their own entries to BLOCKS and ITEMS, so those
 * classes must be loaded before the registers fire. The fluid parts refer to one another only
 * through holders; proprietes() names the type, both fluids, the bucket and the block, and each
 * resolves only once registration runs.
 */
package com.fentetia.karman.nuage;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.common.SoundActions;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Le Nuage : le liquide de la ligne de Karman (source, coulant, bloc et seau)
 *  et les blocs de nuage qu'on en tire (nuage solide, chemin, ferme). Les
 *  registres de blocs et d'objets du module sont ici. */
public final class NuageFluids {
    private NuageFluids() {}

    /**
     * One namespace for every block and item of the module; entries from other classes are added
     * to these same registers.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("fentetia_karman");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("fentetia_karman");
    /**
     * The fluid type carries the physical and sound settings; the fluids below point to it through
     * proprietes().
     */
    public static final DeferredRegister<FluidType> FLUID_TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "fentetia_karman");
    /**
     * The fluids go into the vanilla fluid registry, while their type goes into NeoForge's
     * fluid-type registry.
     */
    public static final DeferredRegister<Fluid> FLUIDS =
            DeferredRegister.create(Registries.FLUID, "fentetia_karman");

    /** Un liquide léger : on y nage, on n'y se noie pas, il arrose les fermes. */
    public static final DeferredHolder<FluidType, FluidType> TYPE = FLUID_TYPES.register("nuage",
            () -> new FluidType(FluidType.Properties.create()
                    .descriptionId("block.fentetia_karman.nuage")
                    .canSwim(true).canDrown(false).canExtinguish(true).canPushEntity(true)
                    .supportsBoating(true).canConvertToSource(true).canHydrate(true)
                    .fallDistanceModifier(0.0F).motionScale(0.007D)
                    .density(200).viscosity(1500)
                    .sound(SoundActions.BUCKET_FILL, SoundEvents.BUCKET_FILL)
                    .sound(SoundActions.BUCKET_EMPTY, SoundEvents.BUCKET_EMPTY)));

    /**
     * The source and flowing variants are registered under separate names but build from the same
     * properties, so each can find the other and the shared block and bucket.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOURCE = FLUIDS.register("nuage",
            () -> new BaseFlowingFluid.Source(proprietes()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> COULANT = FLUIDS.register("nuage_coulant",
            () -> new BaseFlowingFluid.Flowing(proprietes()));

    /** Le bloc du liquide. */
    public static final DeferredBlock<LiquidBlock> BLOC = BLOCKS.register("nuage",
            () -> new LiquidBlock(SOURCE.get(), BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                    .replaceable().noCollission().strength(100.0F).pushReaction(PushReaction.DESTROY)
                    .noLootTable().liquid()));

    /**
     * The bucket stacks to one and leaves an empty bucket as its crafting remainder; SOURCE is
     * read only when the supplier runs.
     */
    public static final DeferredItem<BucketItem> SEAU = ITEMS.register("seau_de_nuage",
            () -> new BucketItem(SOURCE.get(), new Item.Properties().craftRemainder(Items.BUCKET).stacksTo(1)));

    /** Le nuage solide : le sol des îles. */
    public static final DeferredBlock<Block> SOLIDE = BLOCKS.register("nuage_solide",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                    .strength(0.5F).friction(0.8F).sound(NuageSons.type())));

    /** Le chemin de nuage : le nuage tassé des rues et des places. */
    public static final DeferredBlock<Block> CHEMIN = BLOCKS.register("chemin_de_nuage",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                    .strength(0.6F).sound(NuageSons.type())));

    /** La ferme de nuage, labourée à la houe. */
    public static final DeferredBlock<NuageFermeBlock> CHAMP = BLOCKS.register("ferme_de_nuage",
            () -> new NuageFermeBlock(BlockBehaviour.Properties.of().mapColor(MapColor.SNOW)
                    .strength(0.6F).randomTicks().sound(NuageSons.type())));

    /**
     * Each block item wraps the block holder, so the block is resolved only when the item is
     * built.
     */
    public static final DeferredItem<BlockItem> SOLIDE_OBJET = ITEMS.registerSimpleBlockItem(SOLIDE);
    public static final DeferredItem<BlockItem> CHEMIN_OBJET = ITEMS.registerSimpleBlockItem(CHEMIN);
    public static final DeferredItem<BlockItem> CHAMP_OBJET = ITEMS.registerSimpleBlockItem(CHAMP);

    /**
     * Built afresh for each fluid. A slope-find distance of 4 and a level drop of 1 per block
     * match water's spread. A tick rate of 10 makes it flow half as fast as water, which ticks
     * every 5.
     */
    private static BaseFlowingFluid.Properties proprietes() {
        return new BaseFlowingFluid.Properties(TYPE, SOURCE, COULANT)
                .bucket(SEAU).block(BLOC)
                .slopeFindDistance(4).levelDecreasePerBlock(1).tickRate(10);
    }
}
