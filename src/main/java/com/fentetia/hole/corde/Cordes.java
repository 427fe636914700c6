package com.fentetia.hole.corde;

import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Enregistrements de la corde : blocs, objets et entité du grappin.
 */
public final class Cordes {

    /**
     * Never instantiated. Every registration is a static field, created when the class loads,
     * which is what init() forces. Each PITONS index must equal the matiere given to its
     * ObjetPiton, since that number indexes the BlocPiton tables. The horn grappin differs from
     * the plain one only in launch speed, 2.2 against 1.6.
     */
    private Cordes() {}

    // --- La corde ---

    /**
     * La corde posée. Créée par le grappin, le rouleau, ou la commande de test.
     */
    public static final DeferredBlock<BlocCorde> CORDE = FentetiaHole.BLOCS.registerBlock("hole_corde", BlocCorde::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOL)
                    .noCollission()
                    .noOcclusion()
                    .strength(0.3f)
                    .sound(SoundType.WOOL)
                    // Ne lâche rien une fois cassée.
                    .noLootTable()
                    .pushReaction(PushReaction.DESTROY)
                    .randomTicks());

    /**
     * L'ancre au sommet d'une corde.
     */
    public static final DeferredBlock<BlocAncre> ANCRE = FentetiaHole.BLOCS.registerBlock("hole_corde_ancre", BlocAncre::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .noCollission()
                    .noOcclusion()
                    .strength(0.5f)
                    .sound(SoundType.CHAIN)
                    .pushReaction(PushReaction.DESTROY));

    /**
     * Le grappin, lancé à la vitesse 1.6.
     */
    public static final DeferredItem<ObjetGrappin> GRAPPIN = FentetiaHole.OBJETS.register("hole_grappin",
            () -> new ObjetGrappin(new Item.Properties().stacksTo(1), 1.6f));

    /**
     * Le grappin à la corne, lancé plus vite.
     */
    public static final DeferredItem<ObjetGrappin> GRAPPIN_CORNE = FentetiaHole.OBJETS.register("hole_grappin_corne",
            () -> new ObjetGrappin(new Item.Properties().stacksTo(1), 2.2f));

    /**
     * Le rouleau de corde, posé à la main.
     */
    public static final DeferredItem<ObjetRouleau> ROULEAU = FentetiaHole.OBJETS.register("hole_corde_rouleau",
            () -> new ObjetRouleau(new Item.Properties().stacksTo(16)));

    // --- Pitons ---

    /**
     * Le piton fiché dans la paroi.
     */
    public static final DeferredBlock<BlocPiton> PITON = FentetiaHole.BLOCS.registerBlock("hole_piton_fiche", BlocPiton::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .noCollission()
                    .noOcclusion()
                    .strength(1.5f)
                    .sound(SoundType.CHAIN)
                    .noLootTable()
                    .pushReaction(PushReaction.DESTROY));

    /**
     * Les pitons, un par matière (index 0 à 3).
     */
    public static final List<DeferredItem<ObjetPiton>> PITONS = List.of(
            FentetiaHole.OBJETS.register("hole_piton",
                    () -> new ObjetPiton(new Item.Properties().stacksTo(16), 0)),
            FentetiaHole.OBJETS.register("hole_piton_corne",
                    () -> new ObjetPiton(new Item.Properties().stacksTo(16), 1)),
            FentetiaHole.OBJETS.register("hole_piton_solcite",
                    () -> new ObjetPiton(new Item.Properties().stacksTo(16), 2)),
            FentetiaHole.OBJETS.register("hole_piton_prismite",
                    () -> new ObjetPiton(new Item.Properties().stacksTo(16), 3)));

    /**
     * L'entité du grappin en vol.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<GrappinLance>> LANCE =
            FentetiaHole.ENTITES.register("hole_grappin", () ->
                    EntityType.Builder.<GrappinLance>of(GrappinLance::new, MobCategory.MISC)
                            .sized(0.3f, 0.3f)
                            .clientTrackingRange(6)
                            .updateInterval(5)
                            .build("hole_grappin"));

    /** Charge la classe et ses enregistrements. */
    public static void init() {}
}
