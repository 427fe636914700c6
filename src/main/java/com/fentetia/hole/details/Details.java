/*
 * Declares the mod's world details: engraved bark, stone and wall blocks, decor blocks, a
 * placed-object block, and the items a player carries away (a backpack and souvenirs). Every entry
 * is a static field registered through the FentetiaHole.BLOCS and OBJETS deferred registers. The
 * engraved bark and wall blocks are generated from word lists, one block per word, and their
 * block-item lists are then mapped from those block lists in the same order. Static initializers
 * run top to bottom, so each block field must be declared before the item field that wraps it.
 */
package com.fentetia.hole.details;

import com.fentetia.hole.FentetiaHole;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/**
 * Les details du monde : ecorces, pierre et parois gravees, blocs de decor, objet pose, et les objets
 * que le joueur emporte (souvenirs, sac a dos).
 */
public final class Details {
    /**
     * No instances are made; the class only holds registered entries.
     */
    private Details() {
    }

    /** Les mots graves sur les ecorces. */
    public static final List<String> MOTS_ECORCE = List.of("contourner", "bastide", "fourcade", "lelong");

    /** Les ecorces gravees, par mot. */
    public static final List<DeferredBlock<BlocEcorceGravee>> ECORCES =
            MOTS_ECORCE.stream().map(m -> FentetiaHole.BLOCS.registerBlock("hole_ecorce_gravee_" + m,
                    BlocEcorceGravee::new,
                    BlockBehaviour.Properties.of().mapColor(MapColor.PODZOL).strength(2.0f).sound(SoundType.WOOD).ignitedByLava()))
                    .toList();

    /** Croix de bois de la procession. */
    public static final DeferredBlock<BlocDecor> CROIX = FentetiaHole.BLOCS.registerBlock("hole_croix_procession",
            p -> new BlocDecor(p, BlocDecor.CROIX),
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).strength(1.0f).sound(SoundType.WOOD)
                    .noOcclusion().pushReaction(PushReaction.DESTROY));

    /** Le squelette. */
    public static final DeferredBlock<BlocDecor> SQUELETTE = FentetiaHole.BLOCS.registerBlock("hole_squelette",
            p -> new BlocDecor(p, BlocDecor.SQUELETTE),
            BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ).strength(0.8f).sound(SoundType.BONE_BLOCK)
                    .noOcclusion().noCollission().pushReaction(PushReaction.DESTROY));

    /** Une touffe de laine. */
    public static final DeferredBlock<BlocDecor> TOUFFE_LAINE = FentetiaHole.BLOCS.registerBlock("hole_touffe_laine",
            p -> new BlocDecor(p, BlocDecor.TOUFFE),
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOL).instabreak().sound(SoundType.WOOL)
                    .noOcclusion().noCollission().pushReaction(PushReaction.DESTROY));

    /** Bloc d'objet pose au sol (sans butin). */
    public static final DeferredBlock<BlocObjetPose> OBJET_POSE = FentetiaHole.BLOCS.registerBlock(
            "hole_objet_pose", BlocObjetPose::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).instabreak().sound(SoundType.WOOD)
                    .noOcclusion().noCollission().noLootTable().pushReaction(PushReaction.DESTROY));

    /** BlockItems des ecorces. */
    public static final List<DeferredItem<?>> O_ECORCES =
            ECORCES.stream().<DeferredItem<?>>map(b -> FentetiaHole.OBJETS.registerSimpleBlockItem(b)).toList();

    /** Souche allumee. */
    public static final DeferredBlock<BlocDecor> SOUCHE = FentetiaHole.BLOCS.registerBlock("hole_souche_allumee",
            p -> new BlocDecor(p, BlocDecor.SOUCHE),
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_BLACK).strength(2.0f).sound(SoundType.WOOD)
                    .noOcclusion());

    /** Pierre gravee SAKATA. */
    public static final DeferredBlock<BlocEcorceGravee> PIERRE_SAKATA =
            FentetiaHole.BLOCS.registerBlock("hole_pierre_sakata", BlocEcorceGravee::new,
                    BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0f).sound(SoundType.STONE)
                            .requiresCorrectToolForDrops());

    /**
     * Each item field stays below the block it wraps. In an initializer, a forward reference to a
     * static field by simple name does not compile.
     */
    public static final DeferredItem<?> O_SOUCHE = FentetiaHole.OBJETS.registerSimpleBlockItem(SOUCHE);
    /**
     * Because the stone requires the correct tool, breaking it without a suitable tool drops
     * nothing.
     */
    public static final DeferredItem<?> O_PIERRE_SAKATA = FentetiaHole.OBJETS.registerSimpleBlockItem(PIERRE_SAKATA);
    /**
     * With noOcclusion and PushReaction.DESTROY, a piston breaks the cross instead of moving it.
     */
    public static final DeferredItem<?> O_CROIX = FentetiaHole.OBJETS.registerSimpleBlockItem(CROIX);
    /**
     * The skeleton has no collision, so entities walk through it.
     */
    public static final DeferredItem<?> O_SQUELETTE = FentetiaHole.OBJETS.registerSimpleBlockItem(SQUELETTE);
    /**
     * OBJET_POSE gets no block item here, and since it has noLootTable, breaking it drops nothing.
     */
    public static final DeferredItem<?> O_TOUFFE = FentetiaHole.OBJETS.registerSimpleBlockItem(TOUFFE_LAINE);

    // Objets que le joueur EMPORTE : sac a dos et souvenirs.
    public static final DeferredItem<SacADos> SAC =
            FentetiaHole.OBJETS.register("hole_sac_a_dos", () -> new SacADos(new Item.Properties()));
    /**
     * Each souvenir is built by its supplier when the register creates it, using default item
     * properties. Only the hat uses the Coiffe subtype.
     */
    public static final DeferredItem<Souvenir> PLAQUE_NADAR =
            FentetiaHole.OBJETS.register("hole_souvenir_plaque_nadar", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> ALLIANCE_CLARISSE =
            FentetiaHole.OBJETS.register("hole_souvenir_alliance_clarisse", () -> new Souvenir(new Item.Properties()));
    // Le chapeau se porte sur la tete.
    public static final DeferredItem<Souvenir> CHAPEAU_ACHILLE =
            FentetiaHole.OBJETS.register("hole_souvenir_chapeau_achille", () -> new Souvenir.Coiffe(new Item.Properties()));
    public static final DeferredItem<Souvenir> BOITE_PROSPER =
            FentetiaHole.OBJETS.register("hole_souvenir_boite_prosper", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> METRONOME =
            FentetiaHole.OBJETS.register("hole_souvenir_metronome", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> PLAQUE_PHOTO =
            FentetiaHole.OBJETS.register("hole_souvenir_plaque_photo", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> CHAMBRE_NADAR =
            FentetiaHole.OBJETS.register("hole_souvenir_chambre_nadar", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> CORDES_BRISSAC =
            FentetiaHole.OBJETS.register("hole_souvenir_cordes_brissac", () -> new Souvenir(new Item.Properties()));
    /**
     * The registry ids all follow the pattern hole_souvenir_<thing>_<name>, and the field names
     * differ from the ids.
     */
    public static final DeferredItem<Souvenir> PINCE_PICOT =
            FentetiaHole.OBJETS.register("hole_souvenir_pince_picot", () -> new Souvenir(new Item.Properties()));

    /** Les mots graves sur les parois ; 4 mots. */
    public static final List<String> MOTS_PAROI = List.of("creuser", "consonnes", "frere_allie", "deux");

    /**
     * strength(3.0f, 6.0f) sets hardness 3 and blast resistance 6, while the bark's strength(2.0f)
     * uses 2 for both. "creuser" yields the id hole_paroi_gravee_creuser, and PAROIS keeps the
     * order of MOTS_PAROI, so index i matches word i.
     */
    public static final List<DeferredBlock<BlocEcorceGravee>> PAROIS =
            MOTS_PAROI.stream().map(m -> FentetiaHole.BLOCS.registerBlock("hole_paroi_gravee_" + m, BlocEcorceGravee::new,
                    BlockBehaviour.Properties.of().mapColor(MapColor.STONE).strength(3.0f, 6.0f).sound(SoundType.DEEPSLATE)
                            .requiresCorrectToolForDrops())).toList();

    /**
     * These items are index-aligned with PAROIS and therefore with MOTS_PAROI.
     */
    public static final List<DeferredItem<?>> O_PAROIS =
            PAROIS.stream().<DeferredItem<?>>map(b -> FentetiaHole.OBJETS.registerSimpleBlockItem(b)).toList();

    /**
     * These souvenirs are registered after the walls because the register receives entries in
     * field declaration order.
     */
    public static final DeferredItem<Souvenir> CHAUSSETTES_THEO =
            FentetiaHole.OBJETS.register("hole_souvenir_chaussettes_theo", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> COR_BASILE =
            FentetiaHole.OBJETS.register("hole_souvenir_cor_basile", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> BILLET_GASTON =
            FentetiaHole.OBJETS.register("hole_souvenir_billet_gaston", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> BALLOT_SOUBISE =
            FentetiaHole.OBJETS.register("hole_souvenir_ballot_soubise", () -> new Souvenir(new Item.Properties()));
    public static final DeferredItem<Souvenir> FEUILLE_POMEYROL =
            FentetiaHole.OBJETS.register("hole_souvenir_feuille_pomeyrol", () -> new Souvenir(new Item.Properties()));

    /**
     * Calling this static method first triggers initialization of the class, so every field above
     * is registered before Laisses.init and Survivant.init run.
     */
    public static void init(IEventBus bus) {
        Laisses.init();
        Survivant.init();
    }
}
