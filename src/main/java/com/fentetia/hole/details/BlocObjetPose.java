/*
 * A decorative block stands for one of 32 placed objects, chosen by the OBJET state property, and
 * faces one of four horizontal directions. On the server, a right-click turns the object into
 * fresh item stacks from contenu, gives them to the player, removes the block and plays a pickup
 * sound. The horn index instead sounds a lowered goat horn and stays in place. Breaking outside
 * creative drops the same contenu list at the block. The metronome runs a 15-tick loop: onPlace
 * starts it, tick plays a beat and reschedules, and randomTick restarts the loop when no tick is
 * pending.
 */
package com.fentetia.hole.details;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.corde.Cordes;
import com.fentetia.hole.journal.JournauxAventuriers;
import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.strate1.Strate1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Un objet posé dans le monde. Le clic droit le ramasse (son contenu va dans l'inventaire et le
 * bloc disparaît) ; cassé en survie, il dépose son contenu. Le cor de Basile se sonne au lieu
 * d'être ramassé, et le métronome bat tant qu'il est posé.
 */
public class BlocObjetPose extends HorizontalDirectionalBlock {

    /**
     * simpleCodec rebuilds the block from its Properties alone; codec() returns this instance.
     */
    public static final MapCodec<BlocObjetPose> CODEC = simpleCodec(BlocObjetPose::new);

    /**
     * These indices are the values of OBJET and must match each name's position in NOMS. An index
     * with no case in contenu falls to its default and gives an empty list.
     */
    public static final int MONTRE_BREGUET = 0;
    public static final int GOURDE_MATHILDE = 1;
    public static final int PLAQUE_NADAR = 2;
    public static final int ALLIANCE_CLARISSE = 3;
    public static final int CHAPEAU_ACHILLE = 4;
    public static final int BOITE_PROSPER = 5;
    public static final int SAC_CORDES = 6;
    public static final int SAC_VIVRES = 7;
    public static final int METRONOME = 8;
    public static final int PLAQUE_RANG = 9;
    public static final int CHAMBRE_NADAR = 10;
    public static final int BALLE_COLPORTEUR = 11;
    public static final int CORDES_BRISSAC = 12;
    public static final int PINCE_PICOT = 13;
    public static final int LAMPE_MINEUR = 14;
    public static final int CORDE_MARCEL = 15;
    public static final int SACOCHE_SAINFOIN = 16;
    public static final int BOTTES_THEO = 17;
    public static final int CHAUSSETTES_THEO = 18;
    public static final int CHARBON_THEO = 19;
    public static final int COR_BASILE = 20;
    public static final int BILLET_GASTON = 21;
    public static final int PITONS_JULES = 22;
    public static final int SEAU_VIDAL = 23;
    public static final int BALLOT_SOUBISE = 24;
    public static final int NOEUD_HILAIRE = 25;
    public static final int CHANVRE_HILAIRE = 26;
    public static final int CORDE_HILAIRE = 27;
    public static final int CONE_FIQUET = 28;
    public static final int PERCHE_ALLUMEUR = 29;
    public static final int COLLECTION_POMEYROL = 30;
    public static final int BOTTE_DEPAREILLEE = 31;
    /** Nombre d'objets. */
    public static final int NB = 32;

    /** Hauteur du cor : un demi-ton sous la note d'origine. */
    public static final float DEMI_TON_FAUX = 0.9439f;

    /** Nom de chaque objet, dans l'ordre des indices. */
    public static final List<String> NOMS = List.of(
            "montre_breguet", "gourde_mathilde", "plaque_nadar", "alliance_clarisse",
            "chapeau_achille", "boite_prosper", "sac_cordes", "sac_vivres",
            "metronome", "plaque_rang", "chambre_nadar",
            "balle_colporteur", "cordes_brissac", "pince_picot", "lampe_mineur",
            "corde_marcel", "sacoche_sainfoin", "bottes_theo", "chaussettes_theo", "charbon_theo",
            "cor_basile", "billet_gaston", "pitons_jules", "seau_vidal", "ballot_soubise",
            "noeud_hilaire", "chanvre_hilaire", "corde_hilaire", "cone_fiquet", "perche_allumeur",
            "collection_pomeyrol", "botte_depareillee");

    /**
     * The valid range is 0 to NB - 1, that is 0 to 31. Adding an object means raising NB, or
     * setValue will reject the new index as not a value of OBJET.
     */
    public static final IntegerProperty OBJET = IntegerProperty.create("objet", 0, NB - 1);

    public BlocObjetPose(BlockBehaviour.Properties props) {
        super(props);
        // The default state is north-facing with index 0; etat overrides both values.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OBJET, MONTRE_BREGUET));
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        // super(props) builds the state definition through this method before the constructor body
        // runs, so the constructor's setValue calls depend on both properties being added here.
        b.add(FACING, OBJET);
    }

    /** Un objet posé orienté vers {@code dir}, portant l'objet {@code objet}. */
    public static BlockState etat(int objet, Direction dir) {
        // This goes through the registered Details.OBJET_POSE block rather than through an
        // instance, so that registry entry must already be resolved; an objet outside 0 to 31
        // fails in setValue.
        return Details.OBJET_POSE.get().defaultBlockState().setValue(FACING, dir).setValue(OBJET, objet);
    }

    /** Donne à l'objet son nom et {@code lignes} lignes de description au survol. */
    static ItemStack unique(ItemStack stack, String cle, int lignes) {
        // This changes the stack in place and returns it. Keys follow objet.fentetia_hole.<cle>,
        // then .desc1 to .descN for the lore. With lignes at 0, the lore is empty.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("objet.fentetia_hole." + cle)
                .setStyle(Style.EMPTY.withItalic(false).withColor(ChatFormatting.GOLD)));
        List<Component> desc = new ArrayList<>();
        for (int i = 1; i <= lignes; i++) {
            desc.add(Component.translatable("objet.fentetia_hole." + cle + ".desc" + i)
                    .setStyle(Style.EMPTY.withItalic(true).withColor(ChatFormatting.GRAY)));
        }
        // stack.set replaces any lore already on the stack instead of appending to it.
        stack.set(DataComponents.LORE, new ItemLore(desc));
        return stack;
    }

    /** Un sac à dos nommé qui contient ces objets. */
    static ItemStack sac(String cle, ItemStack... dedans) {
        // The bag gets its gold name and one lore line (cle plus .desc1), then the given stacks
        // are passed to SacADos.ranger as one list.
        ItemStack stack = unique(new ItemStack(Details.SAC.get()), cle, 1);
        SacADos.ranger(stack, List.of(dedans));
        return stack;
    }

    /** Les objets que donne l'objet posé {@code objet}, neufs à chaque appel. */
    public static List<ItemStack> contenu(int objet) {
        // Each call creates new ItemStack objects, so the stacks given to a player or dropped are
        // never the ones handed out by an earlier call.
        return switch (objet) {
            // For example, the watch becomes one Outils.MONTRE item named by
            // objet.fentetia_hole.montre_breguet, with lore keys montre_breguet.desc1 and .desc2.
            case MONTRE_BREGUET -> List.of(unique(new ItemStack(Outils.MONTRE.get()), "montre_breguet", 2));
            case GOURDE_MATHILDE -> List.of(unique(new ItemStack(Outils.GOURDE.get()), "gourde_mathilde", 2));
            case PLAQUE_NADAR -> List.of(new ItemStack(Details.PLAQUE_NADAR.get()));
            case ALLIANCE_CLARISSE -> List.of(new ItemStack(Details.ALLIANCE_CLARISSE.get()));
            case CHAPEAU_ACHILLE -> List.of(new ItemStack(Details.CHAPEAU_ACHILLE.get()));
            case BOITE_PROSPER -> List.of(new ItemStack(Details.BOITE_PROSPER.get()));
            // Translation keys need not match NOMS: this bag uses sac_cordes_gilles and holds a
            // stack of 3 rope coils.
            case SAC_CORDES -> List.of(sac("sac_cordes_gilles", new ItemStack(Cordes.ROULEAU.get(), 3)));
            case SAC_VIVRES -> List.of(sac("sac_vivres_gilles", new ItemStack(Items.BREAD, 6)));
            case METRONOME -> List.of(new ItemStack(Details.METRONOME.get()));
            case PLAQUE_RANG -> List.of(new ItemStack(Details.PLAQUE_PHOTO.get()));
            case CHAMBRE_NADAR -> List.of(new ItemStack(Details.CHAMBRE_NADAR.get()));
            // This gives three separate stacks (6 string, 1 book, 3 paper), each with its own name
            // and one lore line.
            case BALLE_COLPORTEUR -> List.of(
                    unique(new ItemStack(Items.STRING, 6), "lacets_grain", 1),
                    unique(new ItemStack(Items.BOOK), "almanach_grain", 1),
                    unique(new ItemStack(Items.PAPER, 3), "images_pieuses_grain", 1));
            case CORDES_BRISSAC -> List.of(new ItemStack(Details.CORDES_BRISSAC.get()));
            case PINCE_PICOT -> List.of(new ItemStack(Details.PINCE_PICOT.get()));
            case LAMPE_MINEUR -> List.of(unique(new ItemStack(Items.LANTERN), "lampe_mineur", 1));
            case CORDE_MARCEL -> List.of(unique(new ItemStack(Cordes.ROULEAU.get()), "corde_marcel", 2));
            // The satchel holds two journal books built by JournauxAventuriers.livre with
            // arguments (2, 0) and (2, 8), plus 4 named paper.
            case SACOCHE_SAINFOIN -> List.of(sac("sacoche_sainfoin",
                    JournauxAventuriers.livre(2, 0), JournauxAventuriers.livre(2, 8),
                    unique(new ItemStack(Items.PAPER, 4), "pansements_sainfoin", 1)));
            case BOTTES_THEO -> List.of(unique(new ItemStack(Items.LEATHER_BOOTS), "bottes_theo", 2));
            case CHAUSSETTES_THEO -> List.of(new ItemStack(Details.CHAUSSETTES_THEO.get()));
            case CHARBON_THEO -> List.of(unique(new ItemStack(Items.CHARCOAL), "charbon_theo", 1));
            case COR_BASILE -> List.of(new ItemStack(Details.COR_BASILE.get()));
            case BILLET_GASTON -> List.of(new ItemStack(Details.BILLET_GASTON.get()));
            // Two stacks: 4 pitons of the first Cordes.PITONS entry with two lore lines, and the
            // journal from livre(2, 13).
            case PITONS_JULES -> List.of(
                    unique(new ItemStack(Cordes.PITONS.get(0).get(), 4), "piton_jules", 2),
                    JournauxAventuriers.livre(2, 13));
            case SEAU_VIDAL -> List.of(unique(new ItemStack(Items.BUCKET), "seau_vidal", 1));
            case BALLOT_SOUBISE -> List.of(new ItemStack(Details.BALLOT_SOUBISE.get()));
            case NOEUD_HILAIRE -> List.of(unique(new ItemStack(Items.STRING), "noeud_hilaire", 2));
            case CHANVRE_HILAIRE -> List.of(unique(new ItemStack(Items.STRING), "chanvre_hilaire", 1));
            case CORDE_HILAIRE -> List.of(unique(new ItemStack(Cordes.ROULEAU.get()), "corde_hilaire", 2));
            case CONE_FIQUET -> List.of(unique(new ItemStack(Strate1.O_CONE.get()), "cone_fiquet", 1));
            case PERCHE_ALLUMEUR -> List.of(unique(new ItemStack(Items.STICK), "perche_allumeur", 1));
            case COLLECTION_POMEYROL -> List.of(new ItemStack(Details.FEUILLE_POMEYROL.get()));
            case BOTTE_DEPAREILLEE -> List.of(unique(new ItemStack(Items.LEATHER_BOOTS), "botte_depareillee", 2));
            default -> List.of();
        };
    }

    /** Les objets accrochés au mur : le cor de Basile et les pitons de Jules. */
    public static boolean mural(int objet) {
        // getShape uses this test to choose a wall-mounted box from FACING instead of a floor box.
        return objet == COR_BASILE || objet == PITONS_JULES;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Le clic droit ramasse l'objet posé, sauf le cor de Basile, qu'on sonne et qui reste en place.
        if (state.getValue(OBJET) == COR_BASILE) {
            // The sound plays on the server only, with a null player, so every nearby player hears
            // it, the clicker included. The client side still reports success.
            if (!level.isClientSide) {
                // This uses the first goat horn variant at volume 4 and pitch DEMI_TON_FAUX.
                level.playSound(null, pos, SoundEvents.GOAT_HORN_SOUND_VARIANTS.get(0).value(),
                        SoundSource.RECORDS, 4f, DEMI_TON_FAUX);
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        if (!level.isClientSide) {
            for (ItemStack stack : contenu(state.getValue(OBJET))) {
                // Inventory.add shrinks the stack by what it stored, so drop throws out only the
                // remainder that did not fit.
                if (!player.getInventory().add(stack)) {
                    player.drop(stack, false);
                }
            }
            // The block is replaced by air rather than broken, so playerWillDestroy is not reached
            // and the contents are not dropped a second time. The flag 67 is the sum of bits 1, 2
            // and 64.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), 67);
            // The pickup sound plays at volume 0.5 and normal pitch.
            level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.5f, 1.0f);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Seul le métronome reçoit des tics aléatoires. */
    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Random ticks only feed randomTick, which restarts the beat loop; no other object needs
        // them.
        return state.getValue(OBJET) == METRONOME;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Relance le battement s'il s'est arrêté, sans en empiler un second s'il est déjà prévu.
        if (!level.getBlockTicks().hasScheduledTick(pos, this)) {
            // OBJET is not checked here because isRandomlyTicking enables random ticks only for
            // the metronome.
            level.scheduleTick(pos, this, 15);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (state.getValue(OBJET) == METRONOME) {
            // Game time divided by 15 alternates parity between beats spaced 15 ticks apart. At
            // time 30, 30/15 = 2, which is even, so the pitch is 1.6; at time 45, 45/15 = 3, which
            // is odd, so the pitch is 1.4.
            boolean frappe = (level.getGameTime() / 15) % 2 == 0;
            level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS,
                    0.5f, frappe ? 1.6f : 1.4f);
            // Rescheduling keeps the loop alive. A tick reaching any other object does nothing and
            // is not rescheduled, so the loop ends there.
            level.scheduleTick(pos, this, 15);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState ancien, boolean movedByPiston) {
        // À la pose, le métronome commence à battre.
        if (state.getValue(OBJET) == METRONOME && !level.isClientSide) {
            // The loop starts on the server only; if the pending tick is ever missing, randomTick
            // schedules it again.
            level.scheduleTick(pos, this, 15);
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // En survie uniquement : en créatif, rien n'est déposé.
        if (!level.isClientSide && !player.isCreative()) {
            for (ItemStack stack : contenu(state.getValue(OBJET))) {
                // The contents drop at the block's horizontal centre, 0.2 above its floor.
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.2, pos.getZ() + 0.5, stack);
            }
        }
        // super still runs in both modes, so the standard break handling happens after the
        // contents drop.
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // box coordinates are in sixteenths of a block, from 0 to 16.
        int objet = state.getValue(OBJET);
        if (mural(objet)) {
            // Plaqué contre la face du bloc donnée par FACING.
            VoxelShape fixee = switch (state.getValue(FACING)) {
                // Facing south, the box spans z from 11 to 16, a 10 by 10 plate 5 thick against
                // the south face; the other directions mirror it.
                case SOUTH -> box(3, 3, 11, 13, 13, 16);
                case EAST -> box(11, 3, 3, 16, 13, 13);
                case WEST -> box(0, 3, 3, 5, 13, 13);
                // FACING is horizontal, so only NORTH reaches this branch.
                default -> box(3, 3, 0, 13, 13, 5); // NORTH
            };
            return fixee;
        }
        return switch (objet) {
            // The two plates are 12 wide and 12 tall.
            case PLAQUE_NADAR, PLAQUE_RANG -> box(2, 0, 2, 14, 12, 14);
            case BOITE_PROSPER, SAC_CORDES, SAC_VIVRES, CHAMBRE_NADAR, BALLE_COLPORTEUR
                    -> box(2, 0, 2, 14, 10, 14);
            case METRONOME -> box(5, 0, 5, 11, 10, 11);
            case SEAU_VIDAL, LAMPE_MINEUR, SACOCHE_SAINFOIN, BOTTES_THEO, BALLOT_SOUBISE, BOTTE_DEPAREILLEE
                    -> box(3, 0, 3, 13, 10, 13);
            // La perche est couchée au sol.
            case PERCHE_ALLUMEUR -> box(0, 0, 0, 16, 3, 16);
            // Every object not listed here, such as the watch or the flask, gets a small 8 by 8
            // box 4 high. The two wall objects never reach this switch.
            default -> box(4, 0, 4, 12, 4, 12);
        };
    }
}
