/*
 * Registers the Strate 6 blocks, their items and the chunk generator codec, and holds shared
 * helpers for the forced-walk effect and crystal checks. The six crystals are built in a loop from
 * three parallel arrays of names, tints and map colours, and their items are registered in a
 * second loop that relies on the first one having run. init must receive the mod event bus so the
 * generator register is attached to it.
 */
package com.fentetia.hole.strate6;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;
import com.fentetia.hole.faune.s6.EffetsS6;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Strate6 {
    private Strate6() {}

    /**
     * Key of the strate's biome in the fentetia_hole namespace.
     */
    public static final ResourceKey<Biome> BIOME = ResourceKey.create(Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("fentetia_hole", "strate6_cristalliere"));

    /**
     * Dark rock used by the nests in OeufsStrate6.
     */
    public static final DeferredBlock<Block> ROCHE = FentetiaHole.BLOCS.register(
            "hole_roche_sombre",
            () -> new Block(BlockBehaviour.Properties.of().mapColor(MapColor.DEEPSLATE)
                    .instrument(NoteBlockInstrument.BASEDRUM).requiresCorrectToolForDrops()
                    .strength(2.5f, 6.0f).sound(SoundType.DEEPSLATE)));

    /** Six cristaux teintés. */
    public static final String[] NOMS = {"jaune", "bleu", "rose", "rouge", "pourpre", "orange"};
    /**
     * Same index order as NOMS and CARTES; each tint is handed to its crystal's constructor.
     */
    public static final int[] TEINTES = {0xFFE04A, 0x8FD8FF, 0xFF8FD0, 0xFF3A2E, 0x8E1020, 0xFF8A1E};
    private static final MapColor[] CARTES = {MapColor.COLOR_YELLOW, MapColor.COLOR_LIGHT_BLUE,
            MapColor.COLOR_PINK, MapColor.COLOR_RED, MapColor.CRIMSON_NYLIUM, MapColor.COLOR_ORANGE};

    /**
     * Index i holds the crystal named NOMS[i]; OeufsStrate6 picks from it by sector number 0 to 5.
     */
    @SuppressWarnings("unchecked")
    public static final DeferredBlock<CristalS6>[] CRISTAUX = new DeferredBlock[6];
    static {
        for (int i = 0; i < 6; i++) {
            // The supplier runs later, at registration, so it captures this per-iteration copy
            // rather than the loop variable.
            final int k = i;
            CRISTAUX[i] = FentetiaHole.BLOCS.register(
                    "hole_cristal_" + NOMS[i],
                    () -> new CristalS6(BlockBehaviour.Properties.of().mapColor(CARTES[k])
                            .strength(1.2f, 4.0f).sound(SoundType.AMETHYST).noOcclusion()
                            .lightLevel(s -> 13)
                            .isViewBlocking((e, n, p) -> false).isSuffocating((e, n, p) -> false)
                            .isRedstoneConductor((e, n, p) -> false),
                            TEINTES[k]));
        }
    }

    /**
     * No collision, can be replaced when placing, drops nothing and breaks when pushed by a
     * piston.
     */
    public static final DeferredBlock<GouttelettesS6> GOUTTELETTES = FentetiaHole.BLOCS.register(
            "hole_gouttelettes",
            () -> new GouttelettesS6(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY)
                    .noCollission().noOcclusion().strength(0.2f).sound(SoundType.WOOL)
                    .replaceable().noLootTable().pushReaction(PushReaction.DESTROY)
                    .isViewBlocking((e, n, p) -> false).isSuffocating((e, n, p) -> false)
                    .isRedstoneConductor((e, n, p) -> false)));

    public static final DeferredItem<BlockItem> O_ROCHE = FentetiaHole.OBJETS.registerSimpleBlockItem(ROCHE);
    @SuppressWarnings("unchecked")
    public static final DeferredItem<BlockItem>[] O_CRISTAUX = new DeferredItem[6];
    static {
        // Static initializers run in source order, so CRISTAUX is already filled here.
        for (int i = 0; i < 6; i++) O_CRISTAUX[i] = FentetiaHole.OBJETS.registerSimpleBlockItem(CRISTAUX[i]);
    }

    /** Registre des générateurs de chunks, branché sur le bus par {@link #init}. */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATEURS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "fentetia_hole");
    /**
     * Registers GenerateurStrate6's codec under the id strate_6.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<GenerateurStrate6>>
            GENERATEUR = GENERATEURS.register("strate_6", () -> GenerateurStrate6.CODEC);

    /**
     * 200 ticks at 20 ticks per second.
     */
    public static final int DUREE_MARCHE = 200;    // 10 s
    static final int RENOUVELLEMENT_MARCHE = 100;  // durée restante sous laquelle l'effet est renouvelé

    /** Vrai si le bloc est un cristal de la strate. */
    public static boolean cristal(net.minecraft.world.level.block.state.BlockState b) {
        // Any CristalS6 block matches, whatever its colour.
        return b.getBlock() instanceof CristalS6;
    }

    public static List<DeferredBlock<CristalS6>> cristaux() {
        // Immutable list view of the six crystals in NOMS order; List.of rejects null elements.
        return List.of(CRISTAUX);
    }

    /**
     * Applique ou rafraîchit la marche forcée ; le message ne s'affiche qu'à la première application.
     */
    public static void marcheForcee(ServerPlayer j) {
        var effet = EffetsS6.MARCHE_FORCEE;
        MobEffectInstance actuel = j.getEffect(effet);
        // Renews only when absent or under 100 ticks left: 150 left does nothing, 80 left resets
        // to 200.
        if (actuel == null || actuel.getDuration() < RENOUVELLEMENT_MARCHE) {
            // Level 0, not ambient, no particles, but the icon is shown.
            j.addEffect(new MobEffectInstance(effet, DUREE_MARCHE, 0, false, false, true));
            if (actuel == null) {
                // Shown in the action bar rather than the chat.
                j.displayClientMessage(Component.translatable("message.fentetia_hole.hole.mal_remontee_s6"), true);
            }
        }
    }

    /**
     * Forward input is always replaced by 1.0; the side input passes through unchanged.
     */
    public static float[] forcer(float avant, float cote) {
        return new float[]{1.0f, cote};
    }

    public static void init(net.neoforged.bus.api.IEventBus bus) {
        EquipementS6.charger();
        // The generator register must be on the mod bus for the codec to be registered.
        GENERATEURS.register(bus);
    }
}
