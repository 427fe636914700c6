/*
 * Declares the rope-bridge content: the static fields register the knot and deck blocks, the three
 * rope items, the knot block entity and the thrown-rope and debris entities with the deferred
 * registers held by FentetiaHole. Each call runs when the class initializes, which is why init()
 * exists. The per-tier tables PORTEE, VITESSE and NOMS are parallel arrays indexed by tier, and
 * CORDES passes that same index (0, 1, 2) to each ObjetCordePont. The rope stacked item of tier 1
 * therefore pairs with range 20, speed 1.55f and the name "moyenne".
 */
package com.fentetia.hole.pont;

import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/** Registres et paliers du pont de cordes : blocs, cordes et entités. */
public final class Ponts {

    // Portée par palier (courte, moyenne, longue).
    public static final int[] PORTEE = {10, 20, 32};
    /**
     * One value for every tier rather than a per-tier array; at 3 it lies below every entry of
     * PORTEE, for example under the short tier's 10.
     */
    public static final int PORTEE_MIN = 3;
    // Vitesse du lancer par palier.
    public static final float[] VITESSE = {1.25f, 1.55f, 1.85f};
    /**
     * Adding a tier means extending PORTEE, VITESSE, NOMS and CORDES together, since the same
     * index reads all four.
     */
    public static final String[] NOMS = {"courte", "moyenne", "longue"};

    // Le noeud : sans collision, détruit par les pistons.
    public static final DeferredBlock<BlocNoeud> NOEUD =
            FentetiaHole.BLOCS.registerBlock("hole_pont_noeud", BlocNoeud::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .noCollission()
                    .noOcclusion()
                    .strength(0.8f)
                    .sound(SoundType.WOOL)
                    .noLootTable()
                    .pushReaction(PushReaction.DESTROY));
    /**
     * Bloc du tablier : incassable, sans butin, immobile face aux pistons,
     * ne bloquant ni la vue ni la respiration, et jamais lieu d'apparition.
     */
    public static final DeferredBlock<BlocTablier> TABLIER =
            FentetiaHole.BLOCS.registerBlock("hole_pont_tablier", BlocTablier::new, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.NONE)
                    .noOcclusion()
                    .strength(-1.0f, 1_200.0f)
                    .sound(SoundType.WOOD)
                    .noLootTable()
                    .pushReaction(PushReaction.BLOCK)
                    .isViewBlocking((s, g, p) -> false)
                    .isSuffocating((s, g, p) -> false)
                    .isRedstoneConductor((s, g, p) -> false)
                    .forceSolidOn()
                    .isValidSpawn((s, g, p, t) -> false));
    /** Les cordes : une par palier. */
    public static final List<DeferredItem<ObjetCordePont>> CORDES =
            List.of(
                    FentetiaHole.OBJETS.register("hole_corde_pont_courte",
                            () -> new ObjetCordePont(new Item.Properties().stacksTo(16), 0)),
                    FentetiaHole.OBJETS.register("hole_corde_pont_moyenne",
                            () -> new ObjetCordePont(new Item.Properties().stacksTo(16), 1)),
                    FentetiaHole.OBJETS.register("hole_corde_pont_longue",
                            () -> new ObjetCordePont(new Item.Properties().stacksTo(16), 2)));

    /**
     * NOEUD.get() sits inside the supplier because the deferred block has no value until it is
     * registered; reading it eagerly here would fail. The null passed to build is the data-fixer
     * type, so none is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<NoeudBE>> NOEUD_BE =
            FentetiaHole.BLOCS_ENTITES.register("hole_pont_noeud",
                    () -> BlockEntityType.Builder.of(NoeudBE::new, NOEUD.get()).build(null));

    /** La corde lancée. */
    public static final DeferredHolder<EntityType<?>, EntityType<CordePontLancee>> LANCEE =
            FentetiaHole.ENTITES.register("hole_corde_pont",
                    () -> EntityType.Builder.<CordePontLancee>of(CordePontLancee::new, MobCategory.MISC)
                            .sized(0.3f, 0.3f)
                            .clientTrackingRange(8)
                            .updateInterval(2)
                            .build("hole_corde_pont"));

    /** Les débris du pont. */
    public static final DeferredHolder<EntityType<?>, EntityType<DebrisPont>> DEBRIS =
            FentetiaHole.ENTITES.register("hole_pont_debris",
                    () -> EntityType.Builder.<DebrisPont>of(DebrisPont::new, MobCategory.MISC)
                            .sized(0.5f, 0.25f)
                            .clientTrackingRange(8)
                            .updateInterval(2)
                            .build("hole_pont_debris"));

    /**
     * Only static members, so the class is never instantiated; calling init() simply triggers
     * class initialization and with it every register call above.
     */
    private Ponts() {}

    /** Force le chargement de la classe, et donc l'enregistrement. */
    public static void init() {}
}
