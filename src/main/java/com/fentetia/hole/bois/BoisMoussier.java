/*
 * Declares the Moussier wood family: a block set type and a wood type registered as soon as the
 * class loads, a tree grower keyed on two configured features, and deferred registrations for
 * logs, wood, planks and derived blocks, four sign blocks, two kinds of leaves and a sapling, plus
 * their items. Blocks and items go through the shared FentetiaHole.BLOCS and FentetiaHole.OBJETS
 * registers; suppliers that call get() on another block run only when the registry fires, in
 * declaration order, so PLANCHES precedes ESCALIER and each standing sign precedes its wall
 * variant. init must be given the mod bus so flammability is set during common setup and the signs
 * join the game's sign block entity types.
 */
package com.fentetia.hole.bois;

import com.fentetia.hole.FentetiaHole;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DoubleHighBlockItem;
import net.minecraft.world.item.HangingSignItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SignItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CeilingHangingSignBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FireBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.PressurePlateBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.StandingSignBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallHangingSignBlock;
import net.minecraft.world.level.block.WallSignBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Le bois du Moussier : son jeu de blocs, son essence, ses blocs, ses
 * feuilles, sa pousse et les objets qui vont avec.
 */
public final class BoisMoussier {

    /**
     * Shared by the door, trapdoor, button and pressure plate; register adds it to the global list
     * of block set types, and ESSENCE wraps it for the fence gate and the signs.
     */
    public static final BlockSetType JEU =
            BlockSetType.register(new BlockSetType("fentetia_hole:hole/moussier"));
    public static final WoodType ESSENCE =
            WoodType.register(new WoodType("fentetia_hole:hole/moussier", JEU));

    public static final ResourceKey<ConfiguredFeature<?, ?>> ARBRE_GEANT = cle("hole/arbre_geant");
    public static final ResourceKey<ConfiguredFeature<?, ?>> POUSSE = cle("hole/moussier_pousse");
    /**
     * Arguments are a name, the feature for a 2x2 of saplings (ARBRE_GEANT), the feature for a
     * single sapling (POUSSE), and no flowered variant.
     */
    public static final TreeGrower CROISSANCE = new TreeGrower("fentetia_hole_moussier",
            Optional.of(ARBRE_GEANT), Optional.of(POUSSE), Optional.empty());

    /**
     * ECORCE colours bark faces on maps, COEUR colours cut faces, planks and everything made from
     * them.
     */
    private static final MapColor ECORCE = MapColor.TERRACOTTA_BROWN;
    private static final MapColor COEUR = MapColor.DIRT;

    // -- les blocs de bois -----------------------------------------------

    public static final DeferredBlock<Block> BUCHE = bloc("hole_moussier_log",
            () -> new RotatedPillarBlock(buche(COEUR, ECORCE)));
    /**
     * Wood shows bark on all six faces, so a single map colour suffices; strength matches the logs
     * from buche().
     */
    public static final DeferredBlock<Block> BOIS = bloc("hole_moussier_wood",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .mapColor(ECORCE).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    /**
     * Stripped log passes COEUR for both arguments, so its map colour is the same whatever its
     * axis.
     */
    public static final DeferredBlock<Block> BUCHE_ECORCEE = bloc("hole_stripped_moussier_log",
            () -> new RotatedPillarBlock(buche(COEUR, COEUR)));
    public static final DeferredBlock<Block> BOIS_ECORCE = bloc("hole_stripped_moussier_wood",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .mapColor(COEUR).instrument(NoteBlockInstrument.BASS)
                    .strength(2.0F).sound(SoundType.WOOD).ignitedByLava()));
    public static final DeferredBlock<Block> PLANCHES = bloc("hole_moussier_planks",
            () -> new Block(bois(COEUR)));
    /**
     * The stair uses the planks' default state as its model and copies every property of the
     * planks; PLANCHES.get() is safe here only because the supplier runs after PLANCHES is
     * registered.
     */
    public static final DeferredBlock<Block> ESCALIER = bloc("hole_moussier_stairs",
            () -> new StairBlock(PLANCHES.get().defaultBlockState(), BlockBehaviour.Properties.ofFullCopy(PLANCHES.get())));
    public static final DeferredBlock<Block> DALLE = bloc("hole_moussier_slab",
            () -> new SlabBlock(bois(COEUR)));
    public static final DeferredBlock<Block> BARRIERE = bloc("hole_moussier_fence",
            () -> new FenceBlock(bois(COEUR)));
    /**
     * ESSENCE gives the gate its opening and closing sounds; forceSolidOn is added on top of the
     * plank properties.
     */
    public static final DeferredBlock<Block> PORTILLON = bloc("hole_moussier_fence_gate",
            () -> new FenceGateBlock(ESSENCE, bois(COEUR).forceSolidOn()));
    /**
     * noOcclusion lets neighbouring faces render through the door; PushReaction.DESTROY makes a
     * piston break it instead of moving it.
     */
    public static final DeferredBlock<Block> PORTE = bloc("hole_moussier_door",
            () -> new DoorBlock(JEU, BlockBehaviour.Properties.of().mapColor(COEUR)
                    .instrument(NoteBlockInstrument.BASS).strength(3.0F).noOcclusion()
                    .ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * The spawn predicate always returns false, so no mob can spawn on top of the trapdoor.
     */
    public static final DeferredBlock<Block> TRAPPE = bloc("hole_moussier_trapdoor",
            () -> new TrapDoorBlock(JEU, BlockBehaviour.Properties.of().mapColor(COEUR)
                    .instrument(NoteBlockInstrument.BASS).strength(3.0F).noOcclusion()
                    .isValidSpawn((s, g, p, t) -> false).ignitedByLava()));
    /**
     * The button stays pressed for 30 ticks (1.5 seconds at 20 ticks per second); it sets no map
     * colour.
     */
    public static final DeferredBlock<Block> BOUTON = bloc("hole_moussier_button",
            () -> new ButtonBlock(JEU, 30, BlockBehaviour.Properties.of()
                    .noCollission().strength(0.5F).pushReaction(PushReaction.DESTROY)));
    public static final DeferredBlock<Block> PLAQUE = bloc("hole_moussier_pressure_plate",
            () -> new PressurePlateBlock(JEU, BlockBehaviour.Properties.of().mapColor(COEUR)
                    .forceSolidOn().instrument(NoteBlockInstrument.BASS).noCollission().strength(0.5F)
                    .ignitedByLava().pushReaction(PushReaction.DESTROY)));
    /**
     * Every sign block takes a fresh Properties from panneau(); each wall variant adds dropsLike
     * so it drops the loot of its standing or ceiling counterpart, which must already be
     * registered.
     */
    public static final DeferredBlock<Block> PANNEAU = bloc("hole_moussier_sign",
            () -> new StandingSignBlock(ESSENCE, panneau()));
    public static final DeferredBlock<Block> PANNEAU_MURAL = bloc("hole_moussier_wall_sign",
            () -> new WallSignBlock(ESSENCE, panneau().dropsLike(PANNEAU.get())));
    public static final DeferredBlock<Block> PANNEAU_SUSPENDU = bloc("hole_moussier_hanging_sign",
            () -> new CeilingHangingSignBlock(ESSENCE, panneau()));
    public static final DeferredBlock<Block> PANNEAU_SUSPENDU_MURAL = bloc("hole_moussier_wall_hanging_sign",
            () -> new WallHangingSignBlock(ESSENCE, panneau().dropsLike(PANNEAU_SUSPENDU.get())));

    /**
     * Random ticks drive leaf decay; only ocelots and parrots may spawn on it, and it never
     * suffocates, blocks view or conducts redstone.
     */
    public static final DeferredBlock<Block> FEUILLES = bloc("hole_moussier_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.PLANT)
                    .strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()
                    .isValidSpawn((s, g, p, t) -> t == EntityType.OCELOT || t == EntityType.PARROT)
                    .isSuffocating((s, g, p) -> false).isViewBlocking((s, g, p) -> false)
                    .ignitedByLava().pushReaction(PushReaction.DESTROY)
                    .isRedstoneConductor((s, g, p) -> false)));
    /**
     * Same properties as FEUILLES except the map colour, registered under its own name.
     */
    public static final DeferredBlock<Block> FEUILLES_FALAISE = bloc("hole_aiguilles_falaise",
            () -> new LeavesBlock(BlockBehaviour.Properties.of().mapColor(MapColor.WARPED_NYLIUM)
                    .strength(0.2F).randomTicks().sound(SoundType.GRASS).noOcclusion()
                    .isValidSpawn((s, g, p, t) -> t == EntityType.OCELOT || t == EntityType.PARROT)
                    .isSuffocating((s, g, p) -> false).isViewBlocking((s, g, p) -> false)
                    .ignitedByLava().pushReaction(PushReaction.DESTROY)
                    .isRedstoneConductor((s, g, p) -> false)));

    /**
     * Growth goes through CROISSANCE: a lone sapling grows POUSSE, a 2x2 square grows ARBRE_GEANT.
     */
    public static final DeferredBlock<Block> POUSSE_BLOC = bloc("hole_moussier_sapling",
            () -> new SaplingBlock(CROISSANCE, BlockBehaviour.Properties.of().mapColor(MapColor.PLANT)
                    .noCollission().randomTicks().instabreak().sound(SoundType.GRASS)
                    .pushReaction(PushReaction.DESTROY)));

    // -- les objets ------------------------------------------------------

    public static final DeferredItem<BlockItem> O_BUCHE = objet(BUCHE);
    /**
     * Each objet call registers a plain BlockItem under the same name as its block.
     */
    public static final DeferredItem<BlockItem> O_BOIS = objet(BOIS);
    public static final DeferredItem<BlockItem> O_BUCHE_ECORCEE = objet(BUCHE_ECORCEE);
    public static final DeferredItem<BlockItem> O_BOIS_ECORCE = objet(BOIS_ECORCE);
    public static final DeferredItem<BlockItem> O_PLANCHES = objet(PLANCHES);
    public static final DeferredItem<BlockItem> O_ESCALIER = objet(ESCALIER);
    public static final DeferredItem<BlockItem> O_DALLE = objet(DALLE);
    public static final DeferredItem<BlockItem> O_BARRIERE = objet(BARRIERE);
    public static final DeferredItem<BlockItem> O_PORTILLON = objet(PORTILLON);
    /**
     * Registered by hand with the block's name because a DoubleHighBlockItem checks there is room
     * for both halves of the door.
     */
    public static final DeferredItem<Item> O_PORTE = FentetiaHole.OBJETS.register("hole_moussier_door",
            () -> new DoubleHighBlockItem(PORTE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> O_TRAPPE = objet(TRAPPE);
    public static final DeferredItem<BlockItem> O_PLAQUE = objet(PLAQUE);
    public static final DeferredItem<BlockItem> O_BOUTON = objet(BOUTON);
    /**
     * Signs stack to 16; the item places the standing block or the wall block depending on the
     * face clicked.
     */
    public static final DeferredItem<Item> O_PANNEAU = FentetiaHole.OBJETS.register("hole_moussier_sign",
            () -> new SignItem(new Item.Properties().stacksTo(16), PANNEAU.get(), PANNEAU_MURAL.get()));
    /**
     * Same pattern for hanging signs: ceiling or wall block depending on the face clicked,
     * stacking to 16.
     */
    public static final DeferredItem<Item> O_PANNEAU_SUSPENDU =
            FentetiaHole.OBJETS.register("hole_moussier_hanging_sign",
            () -> new HangingSignItem(PANNEAU_SUSPENDU.get(), PANNEAU_SUSPENDU_MURAL.get(),
                    new Item.Properties().stacksTo(16)));
    public static final DeferredItem<BlockItem> O_FEUILLES = objet(FEUILLES);
    public static final DeferredItem<BlockItem> O_POUSSE = objet(POUSSE_BLOC);
    public static final DeferredItem<BlockItem> O_FEUILLES_FALAISE = objet(FEUILLES_FALAISE);

    private BoisMoussier() {}

    /**
     * Builds a key in the configured-feature registry under the fentetia_hole namespace, for
     * example cle("hole/arbre_geant") gives fentetia_hole:hole/arbre_geant.
     */
    private static ResourceKey<ConfiguredFeature<?, ?>> cle(String chemin) {
        return ResourceKey.create(Registries.CONFIGURED_FEATURE,
                ResourceLocation.fromNamespaceAndPath("fentetia_hole", chemin));
    }

    /**
     * The map colour depends on the state's axis: an upright log (axis Y) shows bout, a lying log
     * shows cote; for BUCHE that is COEUR upright and ECORCE on its side.
     */
    private static BlockBehaviour.Properties buche(MapColor bout, MapColor cote) {
        return BlockBehaviour.Properties.of()
                .mapColor(s -> s.getValue(RotatedPillarBlock.AXIS) == Direction.Axis.Y ? bout : cote)
                .instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD)
                .ignitedByLava();
    }

    /**
     * Hardness 2 and blast resistance 3, used by planks, slab, fence and gate.
     */
    private static BlockBehaviour.Properties bois(MapColor c) {
        return BlockBehaviour.Properties.of().mapColor(c).instrument(NoteBlockInstrument.BASS)
                .strength(2.0F, 3.0F).sound(SoundType.WOOD).ignitedByLava();
    }

    /**
     * Returns a new Properties on each call, so dropsLike applied for a wall sign does not leak
     * into the standing sign's properties.
     */
    private static BlockBehaviour.Properties panneau() {
        return BlockBehaviour.Properties.of().mapColor(COEUR).forceSolidOn()
                .instrument(NoteBlockInstrument.BASS).noCollission().strength(1.0F).ignitedByLava();
    }

    private static DeferredBlock<Block> bloc(String nom, Supplier<Block> fabrique) {
        return FentetiaHole.BLOCS.register(nom, fabrique);
    }

    private static DeferredItem<BlockItem> objet(DeferredBlock<Block> bloc) {
        return FentetiaHole.OBJETS.registerSimpleBlockItem(bloc);
    }

    /**
     * Both listeners go on the bus passed in; common setup and block entity type extension are
     * mod-bus events, so passing the game bus would leave them silent.
     */
    public static void init(IEventBus bus) {
        bus.addListener(BoisMoussier::installation);
        bus.addListener(BoisMoussier::panneaux);
    }

    /** Rend le bois et les feuilles du Moussier inflammables. */
    private static void installation(FMLCommonSetupEvent e) {
        // enqueueWork defers the writes to the main thread, since common setup handlers of
        // different mods run in parallel and setFlammable writes to maps shared by the fire block.
        e.enqueueWork(() -> {
            // The cast is needed because Blocks.FIRE is declared as a plain Block.
            FireBlock feu = (FireBlock) Blocks.FIRE;
            for (DeferredBlock<Block> b : List.of(BUCHE, BOIS, BUCHE_ECORCEE, BOIS_ECORCE)) {
                // The two numbers are the odds of catching fire and of burning away: logs and wood
                // 5 and 5, plank blocks 5 and 20, leaves 30 and 60, so leaves ignite and vanish
                // fastest.
                feu.setFlammable(b.get(), 5, 5);
            }
            for (DeferredBlock<Block> b : List.of(PLANCHES, ESCALIER, DALLE, BARRIERE, PORTILLON)) {
                feu.setFlammable(b.get(), 5, 20);
            }
            feu.setFlammable(FEUILLES.get(), 30, 60);
            feu.setFlammable(FEUILLES_FALAISE.get(), 30, 60);
        });
    }

    private static void panneaux(BlockEntityTypeAddBlocksEvent e) {
        // Adds the four sign blocks to the valid blocks of the game's sign and hanging sign block
        // entity types; without this those block entities would not accept them and the signs
        // could not hold their text.
        e.modify(BlockEntityType.SIGN, PANNEAU.get(), PANNEAU_MURAL.get());
        e.modify(BlockEntityType.HANGING_SIGN, PANNEAU_SUSPENDU.get(), PANNEAU_SUSPENDU_MURAL.get());
    }
}
