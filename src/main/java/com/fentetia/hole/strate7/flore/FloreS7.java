/*
 * Registers stratum 7 flora: three wood species, the ground plants, the fire-resistant bush, the
 * buvelave heart and their items. Blocks go into FentetiaHole.BLOCS as deferred entries while the
 * class initializes. The static block then registers block items and the three products in
 * FentetiaHole.OBJETS. Static initializers run in text order, so the block fields exist before the
 * static block reads them.
 */
package com.fentetia.hole.strate7.flore;

import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Flore de la strate 7 : 3 essences (cendrier, braisier, buvelave), les plantes
 * au sol et leurs produits.
 */
public final class FloreS7 {

    // ---- les trois essences ----

    public static final BoisS7 CENDRIER = new BoisS7("cendrier",
        MapColor.COLOR_GRAY, MapColor.TERRACOTTA_WHITE, 2.0F, 0, 0,
        FeuillesS7.Braises.CENDRES);

    public static final BoisS7 BRAISIER = new BoisS7("braisier",
        MapColor.TERRACOTTA_BROWN, MapColor.COLOR_ORANGE, 2.0F, 0, 9,
        FeuillesS7.Braises.BRAISES);

    public static final BoisS7 BUVELAVE = new BoisS7("buvelave",
        MapColor.COLOR_BLACK, MapColor.CRIMSON_STEM, 3.0F, 5, 6,
        FeuillesS7.Braises.GOUTTES);

    /**
     * The three species in one immutable list.
     */
    public static final List<BoisS7> BOIS = List.of(CENDRIER, BRAISIER, BUVELAVE);

    // ---- les plantes ----

    private static BlockBehaviour.Properties plante(MapColor c, int lumiere) {
        // Shared plant settings: no collision, instant breaking, random x/z offset, destroyed when
        // pushed, and a constant light level of lumiere.
        return BlockBehaviour.Properties.of().mapColor(c).noCollission().instabreak()
            .sound(SoundType.NETHER_SPROUTS).offsetType(BlockBehaviour.OffsetType.XZ)
            .pushReaction(PushReaction.DESTROY).lightLevel(e -> lumiere);
    }

    public static final DeferredBlock<PlanteS7> FLEUR_BRAISE = FentetiaHole.BLOCS.register("hole_fleur_braise",
        () -> new PlanteS7(plante(MapColor.COLOR_ORANGE, 8), 12, PlanteS7.Sorte.BRAISE));

    /**
     * replaceable lets placing a block overwrite this plant.
     */
    public static final DeferredBlock<PlanteS7> HERBE_LUISANTE = FentetiaHole.BLOCS.register("hole_herbe_luisante",
        () -> new PlanteS7(plante(MapColor.COLOR_YELLOW, 5).replaceable(), 9,
            PlanteS7.Sorte.LUISANTE));

    public static final DeferredBlock<PlanteS7> BUISSON_CENDRE = FentetiaHole.BLOCS.register("hole_buisson_cendre",
        () -> new PlanteS7(plante(MapColor.COLOR_LIGHT_GRAY, 0).replaceable(), 13,
            PlanteS7.Sorte.CENDRE));

    public static final DeferredBlock<PlanteS7> HERBE_BAUME = FentetiaHole.BLOCS.register("hole_herbe_baume",
        () -> new PlanteS7(plante(MapColor.COLOR_LIGHT_GREEN, 3), 11,
            PlanteS7.Sorte.BAUME));

    /**
     * Light 15, the highest block light.
     */
    public static final DeferredBlock<PlanteS7> FLEUR_LUMIERE = FentetiaHole.BLOCS.register("hole_fleur_lumiere",
        () -> new PlanteS7(plante(MapColor.GOLD, 15), 13, PlanteS7.Sorte.LUMIERE));

    /** L'arbuste aux baies ignifuges : sa lumière croît avec l'âge. */
    public static final DeferredBlock<BuissonIgnifuge> BUISSON_IGNIFUGE = FentetiaHole.BLOCS.register("hole_buisson_ignifuge",
        () -> new BuissonIgnifuge(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_RED)
            .randomTicks().noCollission().sound(SoundType.SWEET_BERRY_BUSH)
            .pushReaction(PushReaction.DESTROY)
            .lightLevel(e -> 2 + e.getValue(BuissonIgnifuge.AGE) * 2)));

    /** Le cœur de la buvelave. */
    public static final DeferredBlock<Block> COEUR_BUVELAVE = FentetiaHole.BLOCS.register("hole_coeur_buvelave",
        () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.FIRE)
            .strength(2.5F).sound(SoundType.NETHER_WOOD).lightLevel(e -> 12)
            .emissiveRendering((e, l, p) -> true)));

    // ---- les produits ----

    public static final DeferredItem<Item> BAIES;
    /**
     * The final fields without initializers are each assigned exactly once in the static block
     * below.
     */
    public static final DeferredItem<Item> BAUME;
    /**
     * BAIES places the bush and gives 600 ticks (30 seconds) of fire resistance. BAUME is quick to
     * eat and gives regeneration II for 100 ticks, plus the BaumeS7 effects. SEVE serves only as
     * fuel.
     */
    public static final DeferredItem<Item> SEVE;

    static {
        // les BlockItem simples des plantes et du cœur
        for (DeferredBlock<? extends Block> b : List.of(FLEUR_BRAISE, HERBE_LUISANTE,
                BUISSON_CENDRE, HERBE_BAUME, FLEUR_LUMIERE, COEUR_BUVELAVE))
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);

        // Les baies ignifuges : plantent le buisson, et protègent du feu une fois mangées.
        BAIES = FentetiaHole.OBJETS.register("hole_baies_ignifuges",
            () -> new ItemNameBlockItem(BUISSON_IGNIFUGE.get(),
                new Item.Properties().food(new FoodProperties.Builder()
                    .nutrition(2).saturationModifier(0.2F).alwaysEdible()
                    .effect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, 600), 1.0F)
                    .build())));

        // Le baume : régénération, feu éteint et soin.
        BAUME = FentetiaHole.OBJETS.register("hole_feuille_baume",
            () -> new BaumeS7(new Item.Properties().food(new FoodProperties.Builder()
                .nutrition(1).saturationModifier(0.3F).alwaysEdible().fast()
                .effect(new MobEffectInstance(MobEffects.REGENERATION, 100, 1), 1.0F)
                .build())));

        // La sève : combustible.
        SEVE = FentetiaHole.OBJETS.register("hole_seve_lave",
            () -> new Item(new Item.Properties()) {
                // Burn time in ticks: at 200 ticks per furnace item, 20000 smelts 100 items.
                @Override
                public int getBurnTime(ItemStack pile, RecipeType<?> type) {
                    return 20000; // de quoi cuire 100 objets
                }
            });
    }

    /** Force le chargement de la classe. */
    public static void init() {
        // Calling any static method runs FloreS7's static initializers, which do all the
        // registering; the body itself only reads a name.
        ParticleTypes.class.getName();
    }

    /** Le baume : éteint le feu et soigne en fin de consommation. */
    public static class BaumeS7 extends Item {
        public BaumeS7(Item.Properties props) { super(props); }

        @Override
        public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity entite) {
            // Fire clearing and healing happen only on the server; heal 6.0 restores three hearts.
            if (!niveau.isClientSide) {
                entite.clearFire();
                entite.heal(6.0F);
            }
            // super finishes the normal food use, including the food effects.
            return super.finishUsingItem(pile, niveau, entite);
        }
    }

    private FloreS7() { }
}
