/*
 * Builds the mod's colour sets: init calls jeu twenty times, and each call registers a dye item
 * plus one block per family, most copying a vanilla white block's properties with the set's map
 * colour, then appends a Jeu to JEUX. Everything goes through the FentetiaHole deferred registers,
 * so suppliers run later and the handles kept in each Jeu resolve only after that. init also adds
 * a listener attaching the beds and banners to vanilla block entity types, and parId lets the
 * banner classes find their set from their stored id.
 */
package com.fentetia.hole.teinture;

import com.fentetia.hole.FentetiaHole;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BedItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.GlazedTerracottaBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.util.ObfuscationReflectionHelper;
import net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Jeux de couleurs du mod: chaque jeu a sa teinture et un bloc par famille, clone de son
 * equivalent blanc vanilla.
 */
public final class Teintures {
    private Teintures() {
    }

    /**
     * Filled by jeu() in the order of the calls in init, and read by parId and entites; it stays
     * empty until init has run.
     */
    public static final List<Jeu> JEUX = new ArrayList<>();
    /**
     * The same 11 keys, in the same order, that jeu() puts in each set's blocs map; the wall
     * banner has no key.
     */
    public static final List<String> FAMILLES = List.of("laine", "tapis", "terre_cuite", "email",
            "beton", "beton_poudre", "verre", "vitre", "bougie", "lit", "banniere");

    /**
     * One colour set. teinte is the raw RGB value given to jeu(), without the alpha byte the
     * banner blocks get, and blocs maps a family name to its block handle.
     */
    public record Jeu(
            String id,
            int teinte,
            DeferredItem<Item> teinture,
            Map<String, DeferredBlock<? extends Block>> blocs,
            DeferredBlock<LitTrou> lit,
            DeferredBlock<BanniereTrou> banniere,
            DeferredBlock<BanniereMurTrou> banniereMur) {
        /**
         * Returns null for any name outside FAMILLES, such as the wall banner, which is reached
         * through banniereMur instead.
         */
        public DeferredBlock<? extends Block> bloc(String famille) {
            return blocs.get(famille);
        }
    }

    /** Le jeu au nom donne. */
    public static Jeu parId(String id) {
        // Linear search over JEUX by id; with no match it throws IllegalArgumentException whose
        // message is the id, so it must run after init has filled JEUX.
        for (Jeu jeu : JEUX) {
            if (jeu.id.equals(id)) return jeu;
        }
        throw new IllegalArgumentException(id);
    }

    /** Enregistre les jeux: nom, teinte RGB et couleur de carte. */
    public static void init(IEventBus bus) {
        // Colours are RGB integers: for rosace, 12720219 is 0xC2185B, and its banners store
        // 0xFFC2185B. Several sets share a map colour, for example COLOR_PURPLE for bruyere,
        // clavaire and statice.
        jeu("rosace", 12720219, MapColor.COLOR_MAGENTA);
        jeu("clochelune", 2771927, MapColor.COLOR_BLUE);
        jeu("etoilette", 11912960, MapColor.COLOR_LIGHT_GREEN);
        jeu("braise", 15221260, MapColor.COLOR_ORANGE);
        jeu("lumiere", 16765471, MapColor.COLOR_YELLOW);
        jeu("soleil", 16096000, MapColor.GOLD);
        jeu("bruyere", 8072558, MapColor.COLOR_PURPLE);
        jeu("goutte", 14696624, MapColor.COLOR_PINK);
        jeu("clavaire", 6950317, MapColor.COLOR_PURPLE);
        jeu("lueur", 35195, MapColor.COLOR_CYAN);
        jeu("ocre", 10900244, MapColor.COLOR_BROWN);
        jeu("cendre", 3877414, MapColor.COLOR_BLACK);
        jeu("cristal", 46310, MapColor.COLOR_LIGHT_BLUE);
        jeu("lichen_mauve", 8019199, MapColor.COLOR_BLUE);
        jeu("givre", 12118264, MapColor.ICE);
        jeu("glace", 7660772, MapColor.DIAMOND);
        jeu("albatre", 14735600, MapColor.SNOW);
        jeu("bulle", 4184170, MapColor.EMERALD);
        jeu("criste", 6196255, MapColor.COLOR_GREEN);
        jeu("statice", 10705878, MapColor.COLOR_PURPLE);
        // entites calls get() on the bed and banner handles, so the event must come after block
        // registration.
        bus.addListener(Teintures::entites);
    }

    /** Ajoute les lits et bannieres des jeux aux types d'entite de bloc vanilla. */
    private static void entites(BlockEntityTypeAddBlocksEvent evenement) {
        for (Jeu jeu : JEUX) {
            // Each bed joins the vanilla BED type and both banner blocks join BANNER, so these
            // blocks can carry those block entities; avecMotifs relies on finding a
            // BannerBlockEntity.
            evenement.modify(BlockEntityType.BED, jeu.lit.get());
            evenement.modify(BlockEntityType.BANNER, jeu.banniere.get(), jeu.banniereMur.get());
        }
    }

    /**
     * Remet la banniere blanche vanilla sous DyeColor.WHITE dans la table privee BY_COLOR
     * de BannerBlock.
     */
    static void rendreBlancVanilla() {
        // Reads the private static BY_COLOR field by reflection, passing null as the instance
        // because the field is static.
        try {
            @SuppressWarnings("unchecked")
            Map<DyeColor, Block> couleurs =
                    (Map<DyeColor, Block>) ObfuscationReflectionHelper.getPrivateValue(
                            BannerBlock.class, null, "BY_COLOR");
            // With a null table or a null WHITE_BANNER nothing is written, so no null value is put
            // under WHITE.
            if (couleurs != null && Blocks.WHITE_BANNER != null) {
                couleurs.put(DyeColor.WHITE, Blocks.WHITE_BANNER);
            }
        } catch (RuntimeException ignore) {
            // Champ inaccessible: la table reste telle quelle.
        }
    }

    /**
     * Registers a block and its BlockItem under one name, for example hole_laine_rosace, and
     * records the block in blocs under its family. The item supplier calls bloc.get() only when it
     * runs, after the block exists. The handle is returned for callers that need it later, as the
     * concrete powder does.
     */
    private static <B extends Block> DeferredBlock<B> bloc(Map<String, DeferredBlock<? extends Block>> blocs,
            String famille, String variante, Supplier<B> fabrique) {
        DeferredBlock<B> bloc = FentetiaHole.BLOCS.register("hole_" + famille + "_" + variante, fabrique);
        FentetiaHole.OBJETS.register("hole_" + famille + "_" + variante,
                () -> new BlockItem(bloc.get(), new Item.Properties()));
        blocs.put(famille, bloc);
        return bloc;
    }

    private static void jeu(String nom, int teinte, MapColor carte) {
        // LinkedHashMap keeps the families in insertion order, which matches FAMILLES.
        Map<String, DeferredBlock<? extends Block>> blocs = new LinkedHashMap<>();

        // Teinture du jeu.
        DeferredItem<Item> teinture = FentetiaHole.OBJETS.register("hole_teinture_" + nom,
                () -> new Item(new Item.Properties()));

        // Clones des blocs blancs vanilla, prefixes par "hole_".
        bloc(blocs, "laine", nom, () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).mapColor(carte)));
        // Like the wool above, each clone copies every property of its vanilla white block and
        // changes only the map colour.
        bloc(blocs, "tapis", nom, () -> new CarpetBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CARPET).mapColor(carte)));
        bloc(blocs, "terre_cuite", nom, () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_TERRACOTTA).mapColor(carte)));
        bloc(blocs, "email", nom, () -> new GlazedTerracottaBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_GLAZED_TERRACOTTA).mapColor(carte)));

        // Beton PUIS sa poudre: la poudre se souvient du beton qu'elle doit redevenir a l'eau.
        DeferredBlock<Block> beton = bloc(blocs, "beton", nom, () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CONCRETE).mapColor(carte)));
        // beton.get() runs inside the powder's supplier, so the concrete is looked up only when
        // the powder is built, after its own registration.
        bloc(blocs, "beton_poudre", nom, () -> new ConcretePowderBlock(beton.get(), BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CONCRETE_POWDER).mapColor(carte)));

        // Glass and pane names start with hole_verre_ and hole_vitre_, the prefixes
        // Liaison.estVerre tests.
        bloc(blocs, "verre", nom, () -> new TransparentBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_STAINED_GLASS).mapColor(carte)));
        bloc(blocs, "vitre", nom, () -> new IronBarsBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_STAINED_GLASS_PANE).mapColor(carte)));
        bloc(blocs, "bougie", nom, () -> new CandleBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_CANDLE).mapColor(carte)));

        // Lit, avec la texture propre au jeu.
        DeferredBlock<LitTrou> lit = FentetiaHole.BLOCS.register("hole_lit_" + nom,
                () -> new LitTrou(nom, BlockBehaviour.Properties.of()
                        .mapColor(carte)
                        .sound(SoundType.WOOD)
                        .strength(0.2F)
                        .noOcclusion()
                        .ignitedByLava()
                        .pushReaction(PushReaction.DESTROY)));
        // The bed is registered outside bloc() because its item is a BedItem stacking to one
        // rather than a plain BlockItem.
        FentetiaHole.OBJETS.register("hole_lit_" + nom,
                () -> new BedItem(lit.get(), new Item.Properties().stacksTo(1)));
        // Put in blocs by hand so bloc("lit") answers like the other families.
        blocs.put("lit", lit);

        // Banniere au sol et murale, teinte ARGB opaque.
        DeferredBlock<BanniereTrou> banniere = FentetiaHole.BLOCS.register("hole_banniere_" + nom,
                () -> new BanniereTrou(nom, 0xFF000000 | teinte, BlockBehaviour.Properties.of()
                        .mapColor(carte)
                        .forceSolidOn()
                        .instrument(NoteBlockInstrument.BASS)
                        .noCollission()
                        .strength(1.0F)
                        .sound(SoundType.WOOD)
                        .ignitedByLava()));
        // The wall banner has no item of its own. dropsLike gives it the floor banner's drops, and
        // banniere.get() runs only when this supplier does, after the floor banner is registered.
        DeferredBlock<BanniereMurTrou> banniereMur = FentetiaHole.BLOCS.register("hole_banniere_mur_" + nom,
                () -> new BanniereMurTrou(nom, 0xFF000000 | teinte, BlockBehaviour.Properties.of()
                        .mapColor(carte)
                        .forceSolidOn()
                        .instrument(NoteBlockInstrument.BASS)
                        .noCollission()
                        .strength(1.0F)
                        .sound(SoundType.WOOD)
                        .ignitedByLava()
                        .dropsLike(banniere.get())));
        // One BannerItem under the floor banner's name places either the floor or the wall block,
        // and starts with empty pattern layers.
        FentetiaHole.OBJETS.register("hole_banniere_" + nom,
                () -> new BannerItem(banniere.get(), banniereMur.get(), new Item.Properties().stacksTo(16)
                        .component(DataComponents.BANNER_PATTERNS, BannerPatternLayers.EMPTY)));
        blocs.put("banniere", banniere);

        // The record keeps teinte without alpha, and its handles resolve only once the registers
        // have run.
        JEUX.add(new Jeu(nom, teinte, teinture, blocs, lit, banniere, banniereMur));
    }
}
