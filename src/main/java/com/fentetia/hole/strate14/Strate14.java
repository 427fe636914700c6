/*
 * Declares the blocks, items, biome key, chunk-generator codec and particle type for the
 * tidal-flat stratum through deferred registers, so each constructor runs only when its registry
 * is filled. Small static factories (pierre, trempee, bois, plante, mets) build the shared
 * properties, and field initializers chain overrides of colour, sound or strength onto them. Java
 * runs static initialization in textual order: the block fields are assigned first, then the
 * static block queues plain block items, then the food items, several of which place a block
 * declared above. sol and solMouille classify ground blocks for callers, and init attaches the
 * local registers to the bus and passes the bus on to Maree14.init.
 */
package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.MangroveRootsBlock;
import net.minecraft.world.level.block.MudBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Strate 14 — Estran (zone de marée).
 */
public final class Strate14 {
    /**
     * Holder of static members only, so it is never instantiated.
     */
    private Strate14() {}

    /** Biome de la strate 14. */
    public static final ResourceKey<Biome> BIOME =
            ResourceKey.create(Registries.BIOME,
                    ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate14_estran"));

    /**
     * Base stone. Its registry path is also the prefix for the stair, slab and wall ids built from
     * BASES, so renaming it changes three more ids.
     */
    public static final DeferredBlock<Block> PIERRE = FentetiaHole.BLOCS.register(
            "hole_pierre_estran",
            () -> new Block(pierre()));
    /** Pierre d'estran trempée. */
    public static final DeferredBlock<Block> TREMPEE = FentetiaHole.BLOCS.register(
            "hole_pierre_estran_trempee",
            () -> new Block(trempee()));
    /** Laisse de mer. */
    public static final DeferredBlock<Block> LAISSE = FentetiaHole.BLOCS.register(
            "hole_laisse_mer",
            () -> new Block(trempee().mapColor(MapColor.TERRACOTTA_BROWN).sound(SoundType.TUFF)));
    /**
     * Same properties as PIERRE; the two blocks differ only by registry id.
     */
    public static final DeferredBlock<Block> POLIE = FentetiaHole.BLOCS.register(
            "hole_pierre_estran_polie",
            () -> new Block(pierre()));
    /**
     * The later strength call replaces the 1.5 hardness set by pierre() with 1.8 and keeps
     * resistance at 6.0. The STONE sound repeats the base value.
     */
    public static final DeferredBlock<Block> BRIQUES = FentetiaHole.BLOCS.register(
            "hole_briques_pierre_estran",
            () -> new Block(pierre().sound(SoundType.STONE).strength(1.8F, 6.0F)));
    /**
     * Same hardness as BRIQUES, but it is absent from BASES, so it gets no stair, slab or wall
     * variants.
     */
    public static final DeferredBlock<Block> CISELEE = FentetiaHole.BLOCS.register(
            "hole_pierre_estran_ciselee",
            () -> new Block(pierre().strength(1.8F, 6.0F)));

    /**
     * Built without pierre(), so it has no correct-tool requirement. strength(0.5F) sets both
     * hardness and resistance to 0.5.
     */
    public static final DeferredBlock<Block> TERRE = FentetiaHole.BLOCS.register(
            "hole_terre_estran",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_GRAY).strength(0.5F).sound(SoundType.ROOTED_DIRT)));
    /**
     * randomTicks() is what makes the game deliver random ticks to PreEstran; without it that
     * block's random-tick logic never runs.
     */
    public static final DeferredBlock<PreEstran> PRE = FentetiaHole.BLOCS.register(
            "hole_pre_estran",
            () -> new PreEstran(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.GLOW_LICHEN).strength(0.6F).sound(SoundType.GRASS)
                    .randomTicks()));
    /**
     * Every predicate returns true for every state and position: mobs may spawn on it, and it
     * conducts redstone, blocks view and suffocates. sol() also counts it as loose ground.
     */
    public static final DeferredBlock<MudBlock> VASE = FentetiaHole.BLOCS.register(
            "hole_vase_estran",
            () -> new MudBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BLACK).strength(0.5F).sound(SoundType.MUD)
                    .isValidSpawn((s, g, p, t) -> true)
                    .isRedstoneConductor((s, g, p) -> true)
                    .isViewBlocking((s, g, p) -> true)
                    .isSuffocating((s, g, p) -> true)));
    /** Vase tassée. */
    public static final DeferredBlock<Block> VASE_TASSEE = FentetiaHole.BLOCS.register(
            "hole_vase_tassee",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_LIGHT_GRAY).strength(1.0F, 3.0F)
                    .sound(SoundType.PACKED_MUD)));
    /** Briques de vase. */
    public static final DeferredBlock<Block> BRIQUES_VASE = FentetiaHole.BLOCS.register(
            "hole_briques_vase",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_LIGHT_GRAY).instrument(NoteBlockInstrument.BASEDRUM)
                    .requiresCorrectToolForDrops().strength(1.5F, 3.0F)
                    .sound(SoundType.MUD_BRICKS)));
    /**
     * The light lambda reads Soufflard.ACTIF, so that property must be in the block's state
     * definition or getValue fails. An active state gives light 4, an inactive one 0.
     */
    public static final DeferredBlock<Soufflard> SOUFFLARD = FentetiaHole.BLOCS.register(
            "hole_soufflard",
            () -> new Soufflard(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BLACK).strength(0.8F).sound(SoundType.MUD)
                    .randomTicks()
                    .lightLevel(state -> state.getValue(Soufflard.ACTIF) ? 4 : 0)));
    /**
     * Fanal d'estran.
     */
    public static final DeferredBlock<Block> FANAL = FentetiaHole.BLOCS.register(
            "hole_fanal_estran",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN).strength(0.8F).sound(SoundType.GLASS)
                    .lightLevel(state -> 15)));

    /** Les cinq bases des variantes en escaliers, dalles et murets. */
    public static final List<DeferredBlock<Block>> BASES = List.of(
            PIERRE, TREMPEE, POLIE, BRIQUES, BRIQUES_VASE);

    /** Escaliers — un par base, même matière que sa base. */
    public static final List<DeferredBlock<StairBlock>> ESCALIERS = BASES.stream().map(b ->
            FentetiaHole.BLOCS.register(b.getId().getPath() + "_escalier",
                    () -> new StairBlock(b.get().defaultBlockState(),
                            BlockBehaviour.Properties.ofFullCopy(b.get())))).toList();

    /** Dalles — une par base. */
    public static final List<DeferredBlock<SlabBlock>> DALLES = BASES.stream().map(b ->
            FentetiaHole.BLOCS.register(b.getId().getPath() + "_dalle",
                    () -> new SlabBlock(BlockBehaviour.Properties.ofFullCopy(b.get())))).toList();

    /**
     * Murets — un par base, toujours solides.
     */
    public static final List<DeferredBlock<WallBlock>> MURETS = BASES.stream().map(b ->
            FentetiaHole.BLOCS.register(b.getId().getPath() + "_muret",
                    () -> new WallBlock(BlockBehaviour.Properties.ofFullCopy(b.get())
                            .forceSolidOn()))).toList();

    /**
     * Log built on bois(), so it burns from lava and has strength 2.0 with no tool requirement.
     */
    public static final DeferredBlock<BuchePaletuvier> BUCHE = FentetiaHole.BLOCS.register(
            "hole_paletuvier_log",
            () -> new BuchePaletuvier(bois()));
    /**
     * Wood block made as a plain RotatedPillarBlock rather than BuchePaletuvier, with the same
     * bois() properties.
     */
    public static final DeferredBlock<RotatedPillarBlock> BOIS = FentetiaHole.BLOCS.register(
            "hole_paletuvier_wood",
            () -> new RotatedPillarBlock(bois()));
    /**
     * Stripped log: same class as BUCHE, with the map colour overridden to TERRACOTTA_RED.
     */
    public static final DeferredBlock<BuchePaletuvier> BUCHE_ECORCEE = FentetiaHole.BLOCS.register(
            "hole_stripped_paletuvier_log",
            () -> new BuchePaletuvier(bois().mapColor(MapColor.TERRACOTTA_RED)));
    /**
     * Stripped wood: same override to TERRACOTTA_RED on top of bois().
     */
    public static final DeferredBlock<RotatedPillarBlock> BOIS_ECORCE = FentetiaHole.BLOCS.register(
            "hole_stripped_paletuvier_wood",
            () -> new RotatedPillarBlock(bois().mapColor(MapColor.TERRACOTTA_RED)));
    /**
     * bois() sets hardness and resistance to 2.0; this later strength call raises resistance to
     * 3.0 and keeps hardness at 2.0.
     */
    public static final DeferredBlock<Block> PLANCHES = FentetiaHole.BLOCS.register(
            "hole_paletuvier_planks",
            () -> new Block(bois().mapColor(MapColor.TERRACOTTA_RED).strength(2.0F, 3.0F)));
    /**
     * Built from scratch rather than from bois(). noOcclusion and the false predicates let light
     * and sight pass and stop suffocation and spawning, and DESTROY makes pistons break the block
     * instead of pushing it.
     */
    public static final DeferredBlock<LeavesBlock> FEUILLES = FentetiaHole.BLOCS.register(
            "hole_paletuvier_leaves",
            () -> new LeavesBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT).strength(0.2F).randomTicks()
                    .sound(SoundType.AZALEA_LEAVES).noOcclusion()
                    .isValidSpawn((s, g, p, t) -> false)
                    .isSuffocating((s, g, p) -> false).isViewBlocking((s, g, p) -> false)
                    .ignitedByLava().pushReaction(PushReaction.DESTROY)
                    .isRedstoneConductor((s, g, p) -> false)));
    /**
     * Random ticks are enabled, and non-occluding, non-suffocating predicates keep the roots
     * see-through.
     */
    public static final DeferredBlock<MangroveRootsBlock> RACINES = FentetiaHole.BLOCS.register(
            "hole_paletuvier_racines",
            () -> new MangroveRootsBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BROWN).strength(0.7F).sound(SoundType.MANGROVE_ROOTS)
                    .randomTicks().noOcclusion()
                    .isSuffocating((s, g, p) -> false).isViewBlocking((s, g, p) -> false)
                    .ignitedByLava()));
    /**
     * No collision and instant breaking; pistons destroy it. Random ticks reach PropaguleBlock.
     */
    public static final DeferredBlock<PropaguleBlock> PROPAGULE = FentetiaHole.BLOCS.register(
            "hole_paletuvier_sapling",
            () -> new PropaguleBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT).noCollission().randomTicks()
                    .instabreak().sound(SoundType.GRASS).pushReaction(PushReaction.DESTROY)));
    /**
     * Pomme de paletuvier — lumineuse à l'âge 2.
     */
    public static final DeferredBlock<FruitPaletuvier> FRUIT = FentetiaHole.BLOCS.register(
            "hole_paletuvier_fruit",
            () -> new FruitPaletuvier(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW).noCollission().randomTicks()
                    .instabreak().sound(SoundType.CAVE_VINES)
                    .pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> state.getValue(FruitPaletuvier.AGE) == 2 ? 7 : 0)));

    /**
     * Unlike the other plant blocks here, it does not request random ticks, so it receives none.
     */
    public static final DeferredBlock<LianePaletuvier> LIANE = FentetiaHole.BLOCS.register(
            "hole_liane_paletuvier",
            () -> new LianePaletuvier(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT).noCollission().strength(0.2F)
                    .sound(SoundType.CAVE_VINES).pushReaction(PushReaction.DESTROY)));

    /** Herbe de l'estran. */
    public static final DeferredBlock<PlanteEstran> HERBE = FentetiaHole.BLOCS.register(
            "hole_herbe_estran",
            () -> new PlanteEstran(plante(MapColor.GLOW_LICHEN, 0).replaceable(), 0));
    /** Lumignon de mer — herbe lumineuse. */
    public static final DeferredBlock<PlanteEstran> LUMIGNON = FentetiaHole.BLOCS.register(
            "hole_lumignon",
            () -> new PlanteEstran(plante(MapColor.COLOR_LIGHT_BLUE, 11)
                    .sound(SoundType.WET_GRASS), 1));
    /**
     * Criste marine.
     */
    public static final DeferredBlock<FleurEstran> CRISTE = FentetiaHole.BLOCS.register(
            "hole_criste_marine",
            () -> new FleurEstran(MobEffects.SATURATION, 0.35F, plante(MapColor.COLOR_LIGHT_GREEN, 0)));
    /** Statice — respiration aquatique. */
    public static final DeferredBlock<FleurEstran> STATICE = FentetiaHole.BLOCS.register(
            "hole_statice",
            () -> new FleurEstran(MobEffects.WATER_BREATHING, 5.0F, plante(MapColor.COLOR_PURPLE, 0)));
    /**
     * Algue ruban.
     */
    public static final DeferredBlock<AlgueRuban> ALGUE = FentetiaHole.BLOCS.register(
            "hole_algue_ruban",
            () -> new AlgueRuban(plante(MapColor.TERRACOTTA_GREEN, 0)
                    .sound(SoundType.WET_GRASS).replaceable()));
    /**
     * Varech — tapis.
     */
    public static final DeferredBlock<CarpetBlock> VARECH = FentetiaHole.BLOCS.register(
            "hole_varech",
            () -> new CarpetBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_GREEN).strength(0.1F).sound(SoundType.WET_GRASS)
                    .pushReaction(PushReaction.DESTROY).noOcclusion()
                    .isViewBlocking((s, g, p) -> false).isSuffocating((s, g, p) -> false)));

    /**
     * The trailing 0 goes to the Cueillette constructor. GROSEILLIER passes 1 to the same class.
     */
    public static final DeferredBlock<Cueillette> SALICORNE = FentetiaHole.BLOCS.register(
            "hole_salicorne",
            () -> new Cueillette(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN).randomTicks().noCollission()
                    .sound(SoundType.WET_GRASS).pushReaction(PushReaction.DESTROY), 0));
    /**
     * The light lambda requires Cueillette.AGE to accept the value 3. That age gives light 2, and
     * every other age gives 0.
     */
    public static final DeferredBlock<Cueillette> GROSEILLIER = FentetiaHole.BLOCS.register(
            "hole_groseillier_greve",
            () -> new Cueillette(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.PLANT).randomTicks().noCollission()
                    .sound(SoundType.SWEET_BERRY_BUSH).pushReaction(PushReaction.DESTROY)
                    .lightLevel(state -> state.getValue(Cueillette.AGE) == 3 ? 2 : 0), 1));

    /**
     * Light is 4 only when FORME equals 1, so FORME must be an integer property of
     * RacineFoudroyee.
     */
    public static final DeferredBlock<RacineFoudroyee> RACINE_FOUDROYEE =
            FentetiaHole.BLOCS.register("hole_racine_foudroyee",
                    () -> new RacineFoudroyee(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.TERRACOTTA_BLACK).noCollission().strength(0.4F)
                            .sound(SoundType.HANGING_ROOTS).pushReaction(PushReaction.DESTROY)
                            .lightLevel(state -> state.getValue(RacineFoudroyee.FORME) == 1 ? 4 : 0)));
    /**
     * Constant light level 2 in every state, and non-occluding.
     */
    public static final DeferredBlock<NoeudFoudroye> NOEUD_FOUDROYE =
            FentetiaHole.BLOCS.register("hole_noeud_racine_foudroyee",
                    () -> new NoeudFoudroye(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.TERRACOTTA_BLACK).strength(1.5F)
                            .sound(SoundType.MANGROVE_ROOTS).noOcclusion().lightLevel(state -> 2)));

    // Objets de bloc simples, inscrits avant les aliments.
    static {
        // First group of plain block items, registered under each block's own id. SALICORNE,
        // GROSEILLIER and FRUIT are left out because the food items below place them.
        for (var b : List.of(PIERRE, TREMPEE, LAISSE, POLIE, BRIQUES, CISELEE, TERRE, PRE, VASE,
                VASE_TASSEE, BRIQUES_VASE, SOUFFLARD, FANAL)) {
            // Queues an item entry that places block b. The item itself is built when the item
            // registry fires.
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        }
        // Index i pairs the three lists, which works because each was mapped from BASES in the
        // same order and has BASES.size() entries. Five bases give 15 items.
        for (int i = 0; i < BASES.size(); i++) {
            FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIERS.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(DALLES.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(MURETS.get(i));
        }
        // Wood, plant and root blocks. PROPAGULE is listed here, but FRUIT and the two Cueillette
        // blocks are not.
        for (var b : List.of(BUCHE, BOIS, BUCHE_ECORCEE, BOIS_ECORCE, PLANCHES, FEUILLES,
                PROPAGULE, RACINES, LIANE, HERBE, ALGUE, VARECH, CRISTE, STATICE, LUMIGNON,
                RACINE_FOUDROYEE, NOEUD_FOUDROYE)) {
            // Same plain block-item registration as the first loop.
            FentetiaHole.OBJETS.registerSimpleBlockItem(b);
        }
    }

    /**
     * SALICORNE.get() is called inside the supplier, so the block is read only when the item is
     * built, not during static initialization. mets(1, 0.3F) gives nutrition 1 and saturation
     * modifier 0.3.
     */
    public static final DeferredItem<Item> BRIN_SALICORNE = FentetiaHole.OBJETS.register(
            "hole_brin_salicorne",
            () -> new ItemNameBlockItem(SALICORNE.get(), mets(1, 0.3F)));
    /**
     * Plain food item with no block to place: nutrition 5, saturation modifier 0.6.
     */
    public static final DeferredItem<Item> SALICORNE_SAUTEE = FentetiaHole.OBJETS.register(
            "hole_salicorne_sautee",
            () -> new Item(mets(5, 0.6F)));
    /**
     * Eating gives nutrition 2 and saturation modifier 0.2, and using the item on a block can also
     * place GROSEILLIER.
     */
    public static final DeferredItem<Item> GROSEILLE = FentetiaHole.OBJETS.register(
            "hole_groseille_greve",
            () -> new ItemNameBlockItem(GROSEILLIER.get(), mets(2, 0.2F)));
    /**
     * Pomme de paletuvier.
     */
    public static final DeferredItem<Item> POMME = FentetiaHole.OBJETS.register(
            "hole_pomme_paletuvier",
            () -> new ItemNameBlockItem(FRUIT.get(),
                    new Item.Properties().food(new FoodProperties.Builder()
                            .nutrition(4).saturationModifier(0.4F).build())));
    /**
     * Salade d'estran — rend un bol et donne la respiration aquatique.
     */
    public static final DeferredItem<Item> SALADE = FentetiaHole.OBJETS.register(
            "hole_salade_estran",
            () -> new Item(new Item.Properties().stacksTo(1).food(new FoodProperties.Builder()
                    .nutrition(9).saturationModifier(0.8F).usingConvertsTo(Items.BOWL)
                    .effect(new MobEffectInstance(MobEffects.WATER_BREATHING, 900), 1.0F)
                    .build())));

    /**
     * Each call starts a new Properties object, so one caller's chained overrides never leak into
     * another block's settings.
     */
    static BlockBehaviour.Properties pierre() {
        // Hardness 1.5, resistance 6.0, and blocks drop only when mined with the correct tool.
        return BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_LIGHT_GRAY)
                .instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops().strength(1.5F, 6.0F)
                .sound(SoundType.STONE);
    }

    /**
     * Layered on pierre(), so it keeps the hardness, resistance and tool rule. LAISSE adds one
     * more layer, ending with colour TERRACOTTA_BROWN and sound TUFF.
     */
    static BlockBehaviour.Properties trempee() {
        // Only colour and sound change here. Strength stays at 1.5/6.0.
        return pierre().mapColor(MapColor.TERRACOTTA_CYAN).sound(SoundType.DRIPSTONE_BLOCK);
    }

    /**
     * Shared by the food items below; nut sets nutrition and sat sets the saturation modifier,
     * with no effects attached.
     */
    private static Item.Properties mets(int nut, float sat) {
        return new Item.Properties().food(new FoodProperties.Builder()
                .nutrition(nut).saturationModifier(sat).build());
    }

    /**
     * The lambda captures lum, so every state of the block emits that one level, for example 11
     * for LUMIGNON and 0 for HERBE. The XZ offset shifts each plant horizontally by position, and
     * it has no collision and breaks instantly.
     */
    static BlockBehaviour.Properties plante(MapColor c, int lum) {
        return BlockBehaviour.Properties.of().mapColor(c).noCollission().instabreak()
                .sound(SoundType.GRASS).offsetType(BlockBehaviour.OffsetType.XZ)
                .pushReaction(PushReaction.DESTROY).lightLevel(state -> lum);
    }

    /**
     * strength(2.0F) sets both hardness and resistance to 2.0. Callers that need a different
     * resistance, such as PLANCHES, override it afterwards.
     */
    static BlockBehaviour.Properties bois() {
        return BlockBehaviour.Properties.of().mapColor(MapColor.TERRACOTTA_BROWN)
                .instrument(NoteBlockInstrument.BASS).strength(2.0F).sound(SoundType.WOOD)
                .ignitedByLava();
    }

    /**
     * Sol meuble : terre, vase, sable, boue, argile ou gravier.
     */
    public static boolean sol(BlockState s) {
        // Combines tag checks with direct block checks. Calling VASE.get() and VASE_TASSEE.get()
        // means this must run only after the block registry is populated.
        return s.is(BlockTags.DIRT) || s.is(VASE.get())
                || s.is(VASE_TASSEE.get()) || s.is(BlockTags.SAND)
                || s.is(Blocks.MUD)
                || s.is(Blocks.CLAY)
                || s.is(Blocks.GRAVEL);
    }

    /** Sol mouillé — tout sol, plus la pierre d'estran, trempée ou non, et la laisse de mer. */
    public static boolean solMouille(BlockState s) {
        // Superset of sol(). PIERRE counts as wet ground, but POLIE, BRIQUES and CISELEE do not,
        // even though they share PIERRE's properties.
        return sol(s) || s.is(TREMPEE.get()) || s.is(LAISSE.get()) || s.is(PIERRE.get());
    }

    /**
     * Separate register for chunk-generator codecs in the fentetia_hole namespace, so init must
     * attach it to the bus on its own.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");
    /**
     * Binds the GenerateurStrate14 codec to the id fentetia_hole:strate_14, the type name a
     * dimension's generator definition refers to.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate14>> GENERATEUR =
            GENERATEURS.register("strate_14", () -> GenerateurStrate14.CODEC);

    /**
     * Particle-type register in the same namespace, also attached only by init.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICULES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "fentetia_hole");
    /**
     * The false flag leaves this particle subject to the client's particle limit.
     */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> BULLE =
            PARTICULES.register("hole_bulle_estran", () -> new SimpleParticleType(false));

    /** Inscrit les registres de la strate et la marée sur le bus. */
    public static void init(IEventBus bus) {
        // These registers must be attached before the registry events fire, or GENERATEUR and
        // BULLE stay unbound and get() on them fails.
        GENERATEURS.register(bus);
        PARTICULES.register(bus);
        // Passes the same bus on to Maree14.init, after the two local registers have been
        // attached.
        Maree14.init(bus);
    }
}
