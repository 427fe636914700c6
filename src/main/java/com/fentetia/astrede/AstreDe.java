/*
 * Declares every registry entry for the dice game. It covers one table and one bench block, each
 * with its item, for each wood variant. It also covers the die and the bag, the die-cutting recipe
 * serializer, the thrown die and the invisible seat, the table block entity type, and two menu
 * types. The static fields must initialize in order: VARIANTES is built before TABLE and
 * TABLE_OBJET read its first entry. enregistrer attaches these registers to the mod bus, together
 * with attachments and components declared in other classes, and adds an arrival listener on the
 * game bus.
 */
package com.fentetia.astrede;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Enregistrements du jeu d'astre dé : tables, bancs, dés, sac, entités, recette et menus.
 */
public final class AstreDe {

    /**
     * Every entry uses the fentetia namespace, and none exists until enregistrer hands these
     * registers the mod bus.
     */
    public static final DeferredRegister.Blocks BLOCS = DeferredRegister.createBlocks("fentetia");
    /**
     * All registers share the fentetia namespace, so each registry key is fentetia:<id>.
     */
    public static final DeferredRegister.Items OBJETS = DeferredRegister.createItems("fentetia");
    public static final DeferredRegister<EntityType<?>> ENTITES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "fentetia");
    public static final DeferredRegister<net.minecraft.world.level.block.entity.BlockEntityType<?>> BLOCS_ENTITES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "fentetia");
    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "fentetia");
    public static final DeferredRegister<net.minecraft.world.item.crafting.RecipeSerializer<?>> RECETTES =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "fentetia");

    /**
     * Groups the four entries of one wood: its table, its bench and their two items. The suffix is
     * empty for the base variant.
     */
    public record Variante(String suffixe, DeferredBlock<TableAstreDeBlock> table,
                           DeferredItem<BlockItem> tableObjet, DeferredBlock<BancAstreDeBlock> banc,
                           DeferredItem<BlockItem> bancObjet) {}

    /** La première variante garde l'identifiant sans suffixe. */
    public static final List<Variante> VARIANTES = creerVariantes();
    /**
     * The first variant is the base one, whose table id has no suffix.
     */
    public static final DeferredBlock<TableAstreDeBlock> TABLE = VARIANTES.getFirst().table();
    public static final DeferredItem<BlockItem> TABLE_OBJET = VARIANTES.getFirst().tableObjet();

    public static final DeferredItem<DeAstreItem> DE =
            OBJETS.register("de_astre", () -> new DeAstreItem(new Item.Properties()));

    public static final DeferredItem<SacDeDesItem> SAC =
            OBJETS.register("sac_de_des", () -> new SacDeDesItem(new Item.Properties()));

    /**
     * Recipes that use the taille_de serializer are read and written by RecetteTailleDeSerializer.
     */
    public static final DeferredHolder<net.minecraft.world.item.crafting.RecipeSerializer<?>,
            net.minecraft.world.item.crafting.RecipeSerializer<RecetteTailleDe>> TAILLE_DE =
            RECETTES.register("taille_de", RecetteTailleDeSerializer::new);

    /** Un dé lancé. */
    public static final DeferredHolder<EntityType<?>, EntityType<DeLance>> DE_LANCE =
            ENTITES.register("de_lance", () -> EntityType.Builder.<DeLance>of(DeLance::new, MobCategory.MISC)
                    .sized(0.3f, 0.3f).clientTrackingRange(8).updateInterval(1).build("de_lance"));

    /** Le siège invisible sur lequel on s'assoit à la table. */
    public static final DeferredHolder<EntityType<?>, EntityType<SiegeAstreDe>> SIEGE =
            ENTITES.register("siege_astre_de", () -> EntityType.Builder.<SiegeAstreDe>of(SiegeAstreDe::new,
                            MobCategory.MISC)
                    .sized(0, 0).clientTrackingRange(10).updateInterval(10).noSave().build("siege_astre_de"));

    /**
     * One block entity type serves all fourteen table blocks. tables() runs inside the supplier,
     * so the blocks exist when it reads them. build(null) gives the type no data-fixer type.
     */
    public static final DeferredHolder<net.minecraft.world.level.block.entity.BlockEntityType<?>,
            net.minecraft.world.level.block.entity.BlockEntityType<TableAstreDeBlockEntity>> TYPE_TABLE =
            BLOCS_ENTITES.register("table_astre_de",
                    () -> net.minecraft.world.level.block.entity.BlockEntityType.Builder.of(
                            TableAstreDeBlockEntity::new, tables()).build(null));

    /** Le sac s'ouvre avec la main qui le tient. */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>,
            net.minecraft.world.inventory.MenuType<SacDeDesMenu>> MENU_SAC = MENUS.register("sac_de_des",
            () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(
                    (id, inv, donnees) -> new SacDeDesMenu(id, inv,
                            donnees.readBoolean() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND)));

    /**
     * The client builds MenuAstreDe from the extra data buffer that comes with the menu opening,
     * so that data has to match what MenuAstreDe reads.
     */
    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>,
            net.minecraft.world.inventory.MenuType<MenuAstreDe>> MENU =
            MENUS.register("menu_astre_de",
                    () -> net.neoforged.neoforge.common.extensions.IMenuTypeExtension.create(
                            (id, inv, donnees) -> new MenuAstreDe(id, inv, donnees)));

    private AstreDe() {}

    /**
     * The instanceof check matches every variant, since all table blocks share the
     * TableAstreDeBlock class.
     */
    public static boolean estTable(net.minecraft.world.level.block.state.BlockState etat) {
        return etat.getBlock() instanceof TableAstreDeBlock;
    }

    public static boolean estBanc(net.minecraft.world.level.block.state.BlockState etat) {
        return etat.getBlock() instanceof BancAstreDeBlock;
    }

    private static net.minecraft.world.level.block.Block[] tables() {
        return VARIANTES.stream().map(variante -> variante.table().get()).toArray(net.minecraft.world.level.block.Block[]::new);
    }

    /**
     * Builds 14 variants: the base one plus 13 suffixes. List.copyOf returns an unmodifiable list.
     */
    private static List<Variante> creerVariantes() {
        List<Variante> resultat = new ArrayList<>();
        resultat.add(variante(""));
        for (String suffixe : List.of("sapin", "bouleau", "acajou", "acacia", "chene_noir", "paletuvier",
                "cerisier", "bambou", "carmin", "biscornu", "nues", "racine", "saule")) {
            resultat.add(variante(suffixe));
        }
        return List.copyOf(resultat);
    }

    private static Variante variante(String suffixe) {
        // For example, "sapin" gives table_astre_de_sapin and banc_astre_de_sapin, while "" gives
        // table_astre_de and banc_astre_de.
        String idTable = suffixe.isEmpty() ? "table_astre_de" : "table_astre_de_" + suffixe;
        String idBanc = suffixe.isEmpty() ? "banc_astre_de" : "banc_astre_de_" + suffixe;
        DeferredBlock<TableAstreDeBlock> table = BLOCS.register(idTable, () -> new TableAstreDeBlock(meuble()));
        DeferredBlock<BancAstreDeBlock> banc = BLOCS.register(idBanc, () -> new BancAstreDeBlock(meuble()));
        // registerSimpleBlockItem registers each item under the same id as its block.
        return new Variante(suffixe, table, OBJETS.registerSimpleBlockItem(table),
                banc, OBJETS.registerSimpleBlockItem(banc));
    }

    /**
     * Each call returns new properties. noOcclusion keeps these non-full shapes from hiding the
     * faces of neighbouring blocks.
     */
    private static net.minecraft.world.level.block.state.BlockBehaviour.Properties meuble() {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.WOOD).strength(2.0f)
                .sound(SoundType.WOOD)
                .noOcclusion();
    }

    /**
     * Must run while the mod is being built, before the registry events fire; any entry added
     * afterwards is never registered.
     */
    public static void enregistrer(IEventBus bus) {
        SystemeElo.ATTACHMENTS.register(bus);
        MatiereDe.COMPOSANTS.register(bus);
        BLOCS.register(bus);
        OBJETS.register(bus);
        RECETTES.register(bus);
        ENTITES.register(bus);
        BLOCS_ENTITES.register(bus);
        MENUS.register(bus);
        // This listener goes on the game bus, not the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(SystemeEloArrivee::arrivee);
    }
}
