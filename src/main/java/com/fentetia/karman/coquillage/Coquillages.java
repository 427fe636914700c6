/*
 * Registers the shell blocks and their items as static fields in NuageFluids' registers. The two
 * parade shells get CoquillageBraiseItem items that stack to one, and the mauve item is an
 * anonymous subclass with its own factors, bar colour and particle. The glow shell, the anvil and
 * the smithing table get plain block items. The smithing table subclass opens the vanilla
 * SmithingMenu but makes its validity check accept this table.
 */
package com.fentetia.karman.coquillage;

import com.fentetia.karman.nuage.NuageFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SmithingMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Les coquillages : ceux de parade (braise, mauve), la lueur, et l'enclume et
 *  la table de forgeron taillées dans la nacre. */
public final class Coquillages {
    private Coquillages() {}

    /**
     * The parade shells share coquille() and differ only in map colour.
     */
    public static final DeferredBlock<CoquillageBlock> BRAISE = NuageFluids.BLOCKS.register("coquillage_braise",
            () -> new CoquillageBlock(coquille(MapColor.COLOR_ORANGE)));
    public static final DeferredBlock<CoquillageBlock> MAUVE = NuageFluids.BLOCKS.register("coquillage_mauve",
            () -> new CoquillageBlock(coquille(MapColor.COLOR_PURPLE)));
    /** La lueur éclaire quand elle est allumée. */
    public static final DeferredBlock<CoquillageLueurBlock> LUEUR = NuageFluids.BLOCKS.register("coquillage_lueur",
            () -> new CoquillageLueurBlock(coquille(MapColor.COLOR_LIGHT_BLUE)
                    .lightLevel(etat -> etat.getValue(CoquillageLueurBlock.ALLUME) ? 14 : 0)));

    /**
     * stacksTo(1) means each parade shell is carried as a single item.
     */
    public static final DeferredItem<CoquillageBraiseItem> BRAISE_OBJET = NuageFluids.ITEMS.register("coquillage_braise",
            () -> new CoquillageBraiseItem(BRAISE.get(), new Item.Properties().stacksTo(1)));
    /** Le mauve renvoie une fois et demie le coup absorbé, mais en rend un quart à son porteur. */
    public static final DeferredItem<CoquillageBraiseItem> MAUVE_OBJET = NuageFluids.ITEMS.register("coquillage_mauve",
            () -> new CoquillageBraiseItem(MAUVE.get(), new Item.Properties().stacksTo(1)) {
                @Override
                protected float multiplicateur() {
                    return 1.5f;
                }

                @Override
                protected float partSurSoi() {
                    return 0.25f;
                }

                @Override
                protected int couleurBarre() {
                    // The bar colour is a packed RGB int.
                    return 0x9A5CC6;
                }

                @Override
                protected ParticleOptions particule() {
                    return ParticleTypes.WITCH;
                }
            });
    /**
     * The glow shell keeps a plain BlockItem, unlike the two parade shells.
     */
    public static final DeferredItem<BlockItem> LUEUR_OBJET = NuageFluids.ITEMS.registerSimpleBlockItem(LUEUR);

    /**
     * Hardness 5 and blast resistance 1200, and it needs the correct tool to drop.
     * PushReaction.BLOCK stops pistons from moving it.
     */
    public static final DeferredBlock<AnvilBlock> ENCLUME = NuageFluids.BLOCKS.register("enclume_de_coquillage",
            () -> new AnvilBlock(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ)
                    .requiresCorrectToolForDrops().strength(5.0F, 1200.0F).sound(SoundType.STONE)
                    .pushReaction(PushReaction.BLOCK)));
    public static final DeferredItem<BlockItem> ENCLUME_OBJET = NuageFluids.ITEMS.registerSimpleBlockItem(ENCLUME);
    /** La table de forgeron ouvre le menu du forgeron du jeu, qui reste ouvert devant elle. */
    public static final DeferredBlock<SmithingTableBlock> TABLE_FORGERON = NuageFluids.BLOCKS.register("table_de_forgeron_de_coquillage",
            () -> new SmithingTableBlock(BlockBehaviour.Properties.of().mapColor(MapColor.QUARTZ)
                    .strength(2.5F).sound(SoundType.WOOD)) {
                @Override
                protected MenuProvider getMenuProvider(BlockState etat, Level niveau, BlockPos pos) {
                    // ContainerLevelAccess ties the menu to this position, so the menu's validity
                    // check looks at the block still standing there. container.upgrade is the
                    // vanilla smithing screen's title key.
                    return new SimpleMenuProvider((id, inventaire, joueur) -> new SmithingMenu(id, inventaire,
                            ContainerLevelAccess.create(niveau, pos)) {
                        @Override
                        protected boolean isValidBlock(BlockState table) {
                            // The inherited check accepts only the vanilla smithing table, so in
                            // front of this block the menu would close at once. This check accepts
                            // TABLE_FORGERON instead.
                            return table.is(TABLE_FORGERON.get());
                        }
                    }, Component.translatable("container.upgrade"));
                }
            });
    public static final DeferredItem<BlockItem> TABLE_FORGERON_OBJET = NuageFluids.ITEMS.registerSimpleBlockItem(TABLE_FORGERON);

    /**
     * Shared by the three shells: they break at 0.8 and use stone sounds. noOcclusion keeps
     * neighbouring faces drawn, and a piston destroys them.
     */
    private static BlockBehaviour.Properties coquille(MapColor couleur) {
        return BlockBehaviour.Properties.of().mapColor(couleur).strength(0.8F)
                .sound(SoundType.STONE).noOcclusion().pushReaction(PushReaction.DESTROY);
    }

    /** Charge la classe (et ses enregistrements) — appelé au câblage du module. */
    public static void preparer() {}
}
