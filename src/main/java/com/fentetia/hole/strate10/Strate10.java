/*
 * Declares the registry keys and deferred registrations of stratum 10: ivory blocks with their
 * stair, slab and wall variants, marrow and decor blocks, two items, three mob effects and the
 * chunk generator codec. Static fields and static blocks run in source order. Each block's item is
 * therefore registered just after its block, and BASES exists before the variant lists map over
 * it. crane builds a facing skull state for generation code.
 */
package com.fentetia.hole.strate10;

import com.fentetia.hole.FentetiaHole;

/**
 * Strate 10 — L'OSSUAIRE : blocs d'ivoire et de moelle, effets des os,
 * générateur de la strate.
 */
public final class Strate10 {
    private Strate10() {
    }

    // ── Le biome ─────────────────────────────────────────────────
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.level.biome.Biome> BIOME =
            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.BIOME,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "fentetia_hole", "strate10_ossuaire"));

    // ── Le type de dégâts des os brisés ──
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType> DEGATS_OS =
            net.minecraft.resources.ResourceKey.create(net.minecraft.core.registries.Registries.DAMAGE_TYPE,
                    net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                            "fentetia_hole", "hole_os_brises"));

    // ── Blocs ivoire + os géants ────────────
    static net.minecraft.world.level.block.state.BlockBehaviour.Properties ivoire() {
        // Builds a fresh Properties on each call, so every ivory block gets its own builder: sand
        // map color, xylophone note, bone sounds, hardness 3 and blast resistance 8, and drops
        // only with the right tool.
        return net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                .mapColor(net.minecraft.world.level.material.MapColor.SAND)
                .instrument(net.minecraft.world.level.block.state.properties.NoteBlockInstrument.XYLOPHONE)
                .requiresCorrectToolForDrops().strength(3.0F, 8.0F).sound(net.minecraft.world.level.block.SoundType.BONE_BLOCK);
    }

    /**
     * Registers a plain Block with the shared ivory properties under the given path.
     */
    private static net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> ivoire(String id) {
        return FentetiaHole.BLOCS.register(id, () -> new net.minecraft.world.level.block.Block(ivoire()));
    }

    /**
     * These five ivory blocks differ only by registry name; POLI and CISELE are the ones
     * PiliersS10 builds with.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> IVOIRE = ivoire("hole_ivoire");
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> POLI = ivoire("hole_ivoire_poli");
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> BRIQUES = ivoire("hole_briques_ivoire");
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> BRIQUES_FENDUES = ivoire("hole_briques_ivoire_fendues");
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> CISELE = ivoire("hole_ivoire_cisele");
    /**
     * Same properties, but as a RotatedPillarBlock so it can be placed along any axis.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.RotatedPillarBlock> OS_GEANT =
            FentetiaHole.BLOCS.register("hole_os_geant",
                    () -> new net.minecraft.world.level.block.RotatedPillarBlock(ivoire()));
    static {
        // Each of the six blocks above gets a matching block item.
        for (var bloc : java.util.List.of(IVOIRE, POLI, BRIQUES, BRIQUES_FENDUES, CISELE, OS_GEANT)) {
            FentetiaHole.OBJETS.registerSimpleBlockItem(bloc);
        }
    }

    // ── Déclinaisons de chaque base (escalier/dalle/muret) ──
    public static final java.util.List<net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block>> BASES =
            java.util.List.of(IVOIRE, POLI, BRIQUES);
    /**
     * toList runs the map immediately, so the stairs are registered during class initialization,
     * each named after its base path, e.g. hole_ivoire_escalier. The base state is read with
     * b.get() inside the supplier, only when the registry builds the stair after its base.
     */
    public static final java.util.List<net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.StairBlock>> ESCALIERS =
            BASES.stream().map(b -> FentetiaHole.BLOCS.register(b.getId().getPath() + "_escalier",
                    () -> new net.minecraft.world.level.block.StairBlock(b.get().defaultBlockState(), ivoire()))).toList();
    /**
     * Slabs, one per base in the same order, named with the _dalle suffix.
     */
    public static final java.util.List<net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.SlabBlock>> DALLES =
            BASES.stream().map(b -> FentetiaHole.BLOCS.register(b.getId().getPath() + "_dalle",
                    () -> new net.minecraft.world.level.block.SlabBlock(ivoire()))).toList();
    /**
     * Walls add forceSolidOn to the ivory properties and take the _muret suffix.
     */
    public static final java.util.List<net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.WallBlock>> MURETS =
            BASES.stream().map(b -> FentetiaHole.BLOCS.register(b.getId().getPath() + "_muret",
                    () -> new net.minecraft.world.level.block.WallBlock(ivoire().forceSolidOn()))).toList();
    static {
        // ESCALIERS, DALLES and MURETS are index-aligned with BASES, so one loop registers the
        // three variant items of each base.
        for (int i = 0; i < BASES.size(); i++) {
            FentetiaHole.OBJETS.registerSimpleBlockItem(ESCALIERS.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(DALLES.get(i));
            FentetiaHole.OBJETS.registerSimpleBlockItem(MURETS.get(i));
        }
    }

    // ── Osselets : bloc qui tombe ──
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.ColoredFallingBlock> OSSELETS =
            FentetiaHole.BLOCS.register("hole_osselets", () -> new net.minecraft.world.level.block.ColoredFallingBlock(
                    new net.minecraft.util.ColorRGBA(0xFFD8CCB0), net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.SAND).strength(0.6f).sound(net.minecraft.world.level.block.SoundType.BONE_BLOCK)));
    static {
        // Block item for the falling osselets block, registered after the block itself.
        FentetiaHole.OBJETS.registerSimpleBlockItem(OSSELETS);
    }

    // ── Moelle, cartilage et décor ──
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> MOELLE_SECHEE =
            FentetiaHole.BLOCS.register("hole_moelle_sechee", () -> new net.minecraft.world.level.block.Block(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.TERRACOTTA_PINK).strength(1.0f, 3.0f).sound(net.minecraft.world.level.block.SoundType.PACKED_MUD)));
    /**
     * Emits light level 10 in every state and uses froglight sounds.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> MOELLE_VIVE =
            FentetiaHole.BLOCS.register("hole_moelle_vive", () -> new net.minecraft.world.level.block.Block(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PINK).strength(0.8f).sound(net.minecraft.world.level.block.SoundType.FROGLIGHT).lightLevel(s -> 10)));
    /**
     * Light level 7, with honey-block sounds.
     */
    public static final net.neoforged.neoforge.registries.DeferredBlock<net.minecraft.world.level.block.Block> CARTILAGE =
            FentetiaHole.BLOCS.register("hole_cartilage_ambre", () -> new net.minecraft.world.level.block.Block(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_ORANGE).strength(1.0f).sound(net.minecraft.world.level.block.SoundType.HONEY_BLOCK).lightLevel(s -> 7)));
    // La flaque de moelle : lumineuse, elle ralentit et freine le saut.
    public static final net.neoforged.neoforge.registries.DeferredBlock<FlaqueMoelle> FLAQUE =
            FentetiaHole.BLOCS.register("hole_flaque_moelle",
                    () -> new FlaqueMoelle(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.COLOR_PINK).strength(0.6f)
                    .sound(net.minecraft.world.level.block.SoundType.HONEY_BLOCK).lightLevel(s -> 8)
                    .speedFactor(0.6f).jumpFactor(0.7f).pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));
    // Le petit crâne : décor, orienté au sol.
    public static final net.neoforged.neoforge.registries.DeferredBlock<PetitCrane> PETIT_CRANE =
            FentetiaHole.BLOCS.register("hole_petit_crane",
                    () -> new PetitCrane(net.minecraft.world.level.block.state.BlockBehaviour.Properties.of()
                    .mapColor(net.minecraft.world.level.material.MapColor.SAND).strength(0.8f)
                    .sound(net.minecraft.world.level.block.SoundType.BONE_BLOCK).noOcclusion()
                    .pushReaction(net.minecraft.world.level.material.PushReaction.DESTROY)));
    static {
        // Block items for the marrow, cartilage, puddle and skull blocks declared above.
        FentetiaHole.OBJETS.registerSimpleBlockItem(MOELLE_SECHEE);
        FentetiaHole.OBJETS.registerSimpleBlockItem(MOELLE_VIVE);
        FentetiaHole.OBJETS.registerSimpleBlockItem(CARTILAGE);
        FentetiaHole.OBJETS.registerSimpleBlockItem(FLAQUE);
        FentetiaHole.OBJETS.registerSimpleBlockItem(PETIT_CRANE);
    }

    /**
     * A plain item with no custom behavior.
     */
    public static final net.neoforged.neoforge.registries.DeferredItem<net.minecraft.world.item.Item> ESQUILLE =
            FentetiaHole.OBJETS.registerSimpleItem("hole_esquille");
    // L'Attelle d'os, empilable par 16.
    public static final net.neoforged.neoforge.registries.DeferredItem<AttelleOs> ATTELLE =
            FentetiaHole.OBJETS.registerItem("hole_attelle_os", AttelleOs::new,
                    new net.minecraft.world.item.Item.Properties().stacksTo(16));

    // ── Effets : fracture, os fragiles, ossature ───
    public static final net.neoforged.neoforge.registries.DeferredRegister<net.minecraft.world.effect.MobEffect> EFFETS =
            net.neoforged.neoforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.MOB_EFFECT, "fentetia_hole");
    // «fracture» : vitesse et saut réduits.
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> FRACTURE =
            EFFETS.register("hole_fracture", OsFragiles.Fracture::new);
    /**
     * Backed by OsFragiles.Fragiles. maudire applies it, and chute reads it to pick the ×4
     * multiplier and the shorter fracture threshold.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> OS_FRAGILES =
            EFFETS.register("hole_os_fragiles", OsFragiles.Fragiles::new);
    /**
     * Backed by OsFragiles.Ossature; maudire, fracturer and chute return early while it is active.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.effect.MobEffect, net.minecraft.world.effect.MobEffect> OSSATURE =
            EFFETS.register("hole_ossature", OsFragiles.Ossature::new);

    // ── Le générateur ──
    public static final net.neoforged.neoforge.registries.DeferredRegister<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.chunk.ChunkGenerator>> GENERATEURS;
    /**
     * Declared without an initializer and assigned in the static block below, with GENERATEURS
     * first because GENERATEUR is registered into it.
     */
    public static final net.neoforged.neoforge.registries.DeferredHolder<com.mojang.serialization.MapCodec<? extends net.minecraft.world.level.chunk.ChunkGenerator>, com.mojang.serialization.MapCodec<GenerateurStrate10>> GENERATEUR;

    static {
        GENERATEURS = net.neoforged.neoforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.CHUNK_GENERATOR, "fentetia_hole");
        // The supplier defers reading GenerateurStrate10.CODEC until the register fills its
        // entries.
        GENERATEUR = GENERATEURS.register("strate_10", () -> GenerateurStrate10.CODEC);
    }

    /**
     * Calling this first runs every static initializer above, so all entries exist before the
     * registers are attached. Only the effect and generator registers are attached here; blocks
     * and items go into FentetiaHole's registers.
     */
    public static void init(net.neoforged.bus.api.IEventBus bus) {
        // Attaching hooks each register onto the mod bus, where it adds its entries when
        // registration runs. Until then FRACTURE, OS_FRAGILES, OSSATURE and GENERATEUR hold no
        // value.
        GENERATEURS.register(bus);
        EFFETS.register(bus);
    }

    /** L'état-bloc du petit crâne au sol (4 angles, facing horizontal). */
    public static net.minecraft.world.level.block.state.BlockState crane(int h) {
        // Only the two low bits of h are kept, so any int maps to one of four horizontal facings.
        // from2DDataValue gives 0 south, 1 west, 2 north and 3 east, so h = 6 gives north and h =
        // -1 gives east.
        return PETIT_CRANE.get().defaultBlockState()
                .setValue(PetitCrane.FACING, net.minecraft.core.Direction.from2DDataValue(h & 3));
    }
}
