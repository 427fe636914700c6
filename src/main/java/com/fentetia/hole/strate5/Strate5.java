/*
 * Registers the fifth stratum's mycelial blocks, their items and the chunk generator codec, and
 * runs the funnel current. On the server, a level tick pushes non-player entities in funnel water
 * within 48 blocks of any player toward the terrain's center. On the client, each tick of the
 * local player pushes that player, using the center from PaquetEntonnoir or, failing that, the
 * local terrain. pousser adds a spiral velocity: mostly inward, partly sideways. testCourant
 * checks pousser on a cod.
 */
package com.fentetia.hole.strate5;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.ile.IleAbysse;
import com.fentetia.hole.strate.Strates;
import com.fentetia.hole.strate2.flore.LianeFaille;
import com.fentetia.hole.strate4.bloc.PetitChampignon;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Strate 5 — le Lacis : blocs et objets de la flore mycelienne, generateur de chunks et
 * courant de l'entonnoir. Le terrain est imprime par GenerateurStrate5.
 */
public final class Strate5 {
    private Strate5() {}

    public static final ResourceKey<Biome> BIOME = ResourceKey.create(
            Registries.BIOME, ResourceLocation.fromNamespaceAndPath(
                    "fentetia_hole", "strate5_lacis"));

    // --- flore mycélienne ---------------------------------------------------------------
    private static BlockBehaviour.Properties bois(MapColor c, int lumiere) {
        // Every block made from these properties has the same constant light level, since the
        // lambda ignores the state.
        return BlockBehaviour.Properties.of().mapColor(c)
                .instrument(NoteBlockInstrument.BASS)
                .strength(2.2F, 4.0F).sound(SoundType.ROOTED_DIRT).lightLevel(s -> lumiere);
    }

    /** Racine mycélienne. */
    public static final DeferredBlock<RotatedPillarBlock> RACINE = FentetiaHole.BLOCS.register(
            "hole_racine_mycelienne",
            () -> new RotatedPillarBlock(bois(MapColor.TERRACOTTA_GRAY, 0)));

    /** Racine luisante (lumière 8). */
    public static final DeferredBlock<RotatedPillarBlock> RACINE_LUISANTE = FentetiaHole.BLOCS.register(
            "hole_racine_luisante",
            () -> new RotatedPillarBlock(bois(MapColor.TERRACOTTA_CYAN, 8)));

    /** Nœud de racines enchevêtrées. */
    public static final DeferredBlock<Block> NOEUD = FentetiaHole.BLOCS.register(
            "hole_noeud_racines",
            () -> new Block(bois(MapColor.TERRACOTTA_BROWN, 0).strength(3.0F, 5.0F)));

    /** Filament pâle (lumière 4). */
    public static final DeferredBlock<RotatedPillarBlock> FILAMENT = FentetiaHole.BLOCS.register(
            "hole_filament_pale",
            () -> new RotatedPillarBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_WHITE).strength(0.6F)
                    .sound(SoundType.WOOL).lightLevel(s -> 4)));

    /** Humus racinaire : le sol où pousse la végétation. */
    public static final DeferredBlock<Block> HUMUS = FentetiaHole.BLOCS.register(
            "hole_humus_racinaire",
            () -> new Block(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_BLACK)
                    .instrument(NoteBlockInstrument.BASEDRUM)
                    .strength(0.8F).sound(SoundType.ROOTED_DIRT)));

    /** Le chevelu : une liane, plus lumineuse au bout. */
    public static final DeferredBlock<LianeFaille> CHEVELU =
            FentetiaHole.BLOCS.register("hole_chevelu",
                    () -> new LianeFaille(BlockBehaviour.Properties.of()
                            .mapColor(MapColor.TERRACOTTA_LIGHT_GRAY)
                            .noCollission().instabreak()
                            .sound(SoundType.HANGING_ROOTS)
                            .pushReaction(PushReaction.DESTROY)
                            .lightLevel(s -> s.getValue(LianeFaille.BOUT) ? 6 : 1)));

    // --- petites plantes ---
    private static BlockBehaviour.Properties plante(MapColor c, int lumiere) {
        // The XZ offset type shifts each plant horizontally by a position-based amount, so
        // neighboring plants don't line up on the grid.
        return BlockBehaviour.Properties.of().mapColor(c)
                .noCollission().instabreak().sound(SoundType.HANGING_ROOTS)
                .pushReaction(PushReaction.DESTROY)
                .lightLevel(s -> lumiere).offsetType(BlockBehaviour.OffsetType.XZ);
    }

    /**
     * Rootlets, the common floor plant chosen by vegetation in GenerateurStrate5.
     */
    public static final DeferredBlock<PetitChampignon> RADICELLES = FentetiaHole.BLOCS.register(
            "hole_radicelles",
            () -> new PetitChampignon(plante(MapColor.TERRACOTTA_WHITE, 0)));

    /**
     * Puffball with light level 9, the rarer plant chosen under the lower threshold in vegetation.
     */
    public static final DeferredBlock<PetitChampignon> VESSE = FentetiaHole.BLOCS.register(
            "hole_vesse_luisante",
            () -> new PetitChampignon(plante(MapColor.COLOR_LIGHT_GREEN, 9)));

    // --- objets ---------------------------------------------------------------------------
    private static DeferredItem<BlockItem> objet(DeferredBlock<? extends Block> b) {
        // Each block gets a plain BlockItem through the mod's shared item register.
        return FentetiaHole.OBJETS.registerSimpleBlockItem(b);
    }

    public static final DeferredItem<BlockItem> O_RACINE = objet(RACINE);
    public static final DeferredItem<BlockItem> O_RACINE_LUISANTE = objet(RACINE_LUISANTE);
    public static final DeferredItem<BlockItem> O_NOEUD = objet(NOEUD);
    public static final DeferredItem<BlockItem> O_FILAMENT = objet(FILAMENT);
    public static final DeferredItem<BlockItem> O_HUMUS = objet(HUMUS);
    public static final DeferredItem<BlockItem> O_CHEVELU = objet(CHEVELU);
    public static final DeferredItem<BlockItem> O_RADICELLES = objet(RADICELLES);
    public static final DeferredItem<BlockItem> O_VESSE = objet(VESSE);

    // --- générateur -----------------------------------------------------------------------
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");
    /**
     * The codec is registered as "strate_5" in the fentetia_hole namespace.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate5>> GENERATEUR =
            GENERATEURS.register("strate_5", () -> GenerateurStrate5.CODEC);

    // --- le courant de l'entonnoir ---
    /** Accélération du tourbillon par tick. */
    static final double COURANT = 0.028;
    /** Centre de l'entonnoir reçu du serveur, côté client. */
    static volatile int[] centreClient;

    /** Hallucinations de la strate 5 pour ce joueur. */
    public static void hallucinations(ServerPlayer j) {
        // Delegates to EquipementS5.atteindre for this player.
        EquipementS5.atteindre(j);
    }


    /**
     * The generator register, the funnel water and the equipment module are attached to the mod
     * bus; both current listeners go on the game bus.
     */
    public static void init(IEventBus bus) {
        GENERATEURS.register(bus);
        EauEntonnoir.init(bus);
        EquipementS5.init(bus);
        // courant des entités côté serveur, et du joueur local côté client
        NeoForge.EVENT_BUS.addListener(Strate5::courants);
        NeoForge.EVENT_BUS.addListener(Strate5::courantJoueur);
    }

    /** Pousse vers le centre les entités non joueurs dans l'eau de l'entonnoir, autour des joueurs. */
    static void courants(LevelTickEvent.Post e) {
        // Only server levels are handled; the client side is covered by courantJoueur.
        if (!(e.getLevel() instanceof ServerLevel n)) {
            return;
        }
        if (n.dimension() != Strates.STRATE_5) {
            return;
        }
        TerrainStrate5 t = TerrainStrate5.actuel();
        if (t == null) {
            return;
        }
        Set<Entity> vus = new HashSet<>(); // chaque entité n'est poussée qu'une fois
        // Only entities within 48 blocks of some player are pushed, so areas without players get
        // no current.
        for (ServerPlayer j : n.players()) {
            for (Entity en : n.getEntities((Entity) null, j.getBoundingBox().inflate(48),
                    x -> !(x instanceof Player) && !x.isSpectator()
                            && EauEntonnoir.dedans(x))) {
                // vus.add returns false for an entity already pushed by an earlier player's box,
                // so two close players never double its push.
                if (vus.add(en)) pousser(t.centreX, t.centreZ, en);
            }
        }
    }

    static void courantJoueur(PlayerTickEvent.Pre e) {
        Player j = e.getEntity();
        // Only the local player's own client moves the player, so the server never pushes players;
        // spectators and other dimensions are ignored.
        if (!j.level().isClientSide() || !j.isLocalPlayer() || j.isSpectator()
                || j.level().dimension() != Strates.STRATE_5) {
            return;
        }
        if (!EauEntonnoir.dedans(j)) return;
        int[] c = centreClient; // reçu du serveur, sinon tiré du terrain local
        if (c == null) {
            // The local terrain is used as a fallback only when IleAbysse.actuelle() is set;
            // otherwise, without a received center, no push happens.
            TerrainStrate5 t = IleAbysse.actuelle() == null ? null
                    : TerrainStrate5.actuel();
            if (t == null) return;
            c = new int[]{t.centreX, t.centreZ};
        }
        pousser(c[0], c[1], j);
    }

    /** Ajoute à l'entité la poussée en spirale vers le centre (cx, cz). */
    public static void pousser(int cx, int cz, Entity en) {
        // Entities above height 262 get no current.
        if (en.getY() > 262) return; // pas de courant au-dessus
        double dx = cx + 0.5 - en.getX(), dz = cz + 0.5 - en.getZ();
        double d = Math.sqrt(dx * dx + dz * dz);
        // Within one block of the center there is no push, which also keeps the division by d away
        // from zero.
        if (d < 1) return;
        // accroupi : courant réduit de moitié
        double f = COURANT * (en.isShiftKeyDown() ? 0.5 : 1.0);
        // Velocity is the unit direction to the center scaled by f, mixed 0.9 inward and 0.35
        // sideways. At 20 blocks east (dx = -20, dz = 0, d = 20) this gives vx = -0.9 * 0.028 =
        // -0.0252 and vz = -0.35 * 0.028 = -0.0098.
        double vx = (dx * 0.9 - dz * 0.35) / d * f; // spirale : surtout vers le centre, un peu de côté
        double vz = (dz * 0.9 + dx * 0.35) / d * f;
        en.setDeltaMovement(en.getDeltaMovement().add(vx, 0, vz));
    }

    /** Auto-test du courant : pousse une morue placée à 20 blocs du centre et vérifie la
     *  vitesse obtenue. */
    public static String testCourant(ServerLevel n) {
        TerrainStrate5 t = TerrainStrate5.actuel();
        if (t == null) return "courant : pas de terrain ECHEC";
        // The cod is created but never added to the level, so the test leaves nothing in the
        // world.
        Cod p = EntityType.COD.create(n);
        double x = t.centreX + 20.5, z = t.centreZ + 0.5;
        p.setPos(x, 0, z);
        p.setDeltaMovement(Vec3.ZERO);
        pousser(t.centreX, t.centreZ, p);
        Vec3 v = p.getDeltaMovement();
        // At 20 blocks east the expected velocity is (-0.0252, -0.0098), which passes both bounds.
        // The test also requires hurtMarked to stay false after the push.
        boolean ok = v.x < -0.02 && Math.abs(v.z) > 0.005 && !p.hurtMarked;
        return String.format(Locale.ROOT,
                "courant non joueur : v=(%.3f, %.3f)%s", v.x, v.z, ok ? " OK" : " ECHEC");
    }
}
