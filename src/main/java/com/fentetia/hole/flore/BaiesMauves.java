package com.fentetia.hole.flore;

import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.TraitBaiesMauves;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Baies mauves : le buisson à 4 âges qui repousse, ses baies et le trait qui le sème.
 */
public final class BaiesMauves {
    private BaiesMauves() {}

    /** Baies mauves, vite mangées : 2 de nutrition et une petite régénération. */
    public static final FoodProperties ALIMENT = new FoodProperties.Builder()
            .nutrition(2).saturationModifier(0.1F).fast()
            .effect(() -> new MobEffectInstance(MobEffects.REGENERATION, 100, 0), 1.0F)
            .build();

    /** Le buisson. {@code randomTicks} pour la pousse, {@code noCollission} : on le traverse. */
    public static final DeferredBlock<BuissonBaiesMauves> BUISSON = FentetiaHole.BLOCS.registerBlock(
            "hole_buisson_baies_mauves", BuissonBaiesMauves::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT)
                    .randomTicks()
                    .noCollission()
                    .sound(SoundType.SWEET_BERRY_BUSH)
                    .pushReaction(PushReaction.DESTROY));  // un piston qui le pousse le casse

    /** Les baies, qui posent aussi le buisson. */
    public static final DeferredItem<Item> BAIES = FentetiaHole.OBJETS.register(
            "hole_baies_mauves",
            () -> new ItemNameBlockItem(BUISSON.get(), new Item.Properties().food(ALIMENT)));

    /** Le trait de génération des buissons. */
    public static final DeferredHolder<Feature<?>, TraitBaiesMauves> TRAIT = FentetiaHole.TRAITS.register(
            "hole_baies_mauves", () -> new TraitBaiesMauves(NoneFeatureConfiguration.CODEC));

    public static void init(IEventBus bus) {
        // The flammability is set during common setup, not at class load.
        bus.addListener(BaiesMauves::installation);
    }

    /** Rend le buisson inflammable (60 / 100). */
    private static void installation(FMLCommonSetupEvent e) {
        // Setup listeners may run in parallel, so the FireBlock change is queued to run on the
        // main thread. 60 is the chance to catch fire and 100 the chance to burn away.
        e.enqueueWork(() -> ((FireBlock) Blocks.FIRE)
                .setFlammable(BUISSON.get(), 60, 100));
    }
}
