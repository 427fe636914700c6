/*
 * A winch block that needs a sturdy block beneath it. It stores a horizontal facing, a rank from 0
 * to 3 and three flags, and hands its working state to a TreuilBE block entity that ticks only on
 * the server. Right-clicking with a rope, an ember or a nacelle loads the entity on the server and
 * uses up one item outside creative mode, while an empty hand passes the click and sneak state to
 * the entity. When the winch becomes a different block, the entity is undone and its ropes and the
 * ranked winch item drop. They don't drop when a creative player broke it, which the static
 * silence flag records between playerWillDestroy and onRemove.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.corde.ObjetRouleau;
import com.fentetia.hole.faune.s7.FauneS7;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Le treuil. Quatre rangs ; il se charge de cordes, de braise ou d'une nacelle,
 * et doit reposer sur un bloc solide.
 */
public class BlocTreuil extends Block implements EntityBlock {

    public static final MapCodec<BlocTreuil> CODEC = simpleCodec(BlocTreuil::new);
    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.Plane.HORIZONTAL);
    /**
     * The rank picks the item returned by objet, and embers need a rank of 2 or more.
     */
    public static final IntegerProperty RANG = IntegerProperty.create("rang", 0, 3);

    public static final BooleanProperty CHARGE = BooleanProperty.create("charge");
    public static final BooleanProperty DEROULE = BooleanProperty.create("deroule");
    public static final BooleanProperty ACTIF = BooleanProperty.create("actif");

    /**
     * Measured in sixteenths of a block, the shape is inset one pixel on each side and stops one
     * pixel below the top. Every state uses it, whatever its facing.
     */
    private static final VoxelShape FORME = Block.box(1, 0, 1, 15, 15, 15);

    public BlocTreuil(BlockBehaviour.Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(RANG, 0)
                .setValue(CHARGE, false)
                .setValue(DEROULE, false)
                .setValue(ACTIF, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RANG, CHARGE, DEROULE, ACTIF);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return FORME;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState etat) {
        return new TreuilBE(pos, etat);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState etat, BlockEntityType<T> type) {
        // Clients get null, so the entity never ticks there. The cast is sound because the type
        // was checked against TREUIL_BE first.
        if (!level.isClientSide && type == Levage.TREUIL_BE.get()) {
            return (l, p, s, be) -> ((TreuilBE) be).tic();
        }
        return null;
    }

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader level, BlockPos pos) {
        // The block below must present a sturdy upward face.
        return level.getBlockState(pos.below()).isFaceSturdy(level, pos.below(), Direction.UP);
    }

    @Override
    protected BlockState updateShape(BlockState etat, Direction face, BlockState voisin, LevelAccessor level, BlockPos pos, BlockPos posAutre) {
        // Only a change below is checked. If support is lost the winch turns into air, which runs
        // onRemove and so drops its contents.
        return face == Direction.DOWN && !canSurvive(etat, level, pos) ? Blocks.AIR.defaultBlockState() : etat;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack avec, BlockState etat, Level level, BlockPos pos, Player player, InteractionHand main, BlockHitResult resultat) {
        // Without a TreuilBE at this position, the click falls through to the default interaction.
        if (!(level.getBlockEntity(pos) instanceof TreuilBE be)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The && binds tighter than ||, so this accepts any ObjetRouleau, or an ObjetCorde only
        // when its statique flag is true.
        boolean corde = avec.getItem() instanceof ObjetRouleau || avec.getItem() instanceof ObjetCorde c && c.statique;
        boolean braise = avec.is(FauneS7.BRAISE_VIVE.get());
        boolean nacelle = avec.getItem() instanceof ObjetNacelle;
        if (!corde && !braise && !nacelle) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client reports success so the hand swings, and the server does all the loading.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        if (corde) {
            // A single-item copy is offered, so the held stack is never handed over. The item
            // shrinks only when charger accepts it, and both message keys receive be.stock() as an
            // argument.
            String msg = be.charger(avec.copyWithCount(1)) ? "treuil.charge" : "treuil.plein";
            if (msg.equals("treuil.charge") && !player.getAbilities().instabuild) {
                avec.shrink(1);
            }
            player.displayClientMessage(Component.translatable("message.fentetia_hole." + msg, be.stock()), true);
        } else if (braise) {
            // Ranks 0 and 1 show a message and consume the click, but keep the ember.
            if (be.rang() < 2) {
                player.displayClientMessage(Component.translatable("message.fentetia_hole.treuil.sans_moteur"), true);
                return ItemInteractionResult.CONSUME;
            }
            // The result of charger is not checked here, so outside creative the ember is always
            // spent.
            be.charger(Levage.MOTEUR_BRAISE);
            if (!player.getAbilities().instabuild) {
                avec.shrink(1);
            }
            player.displayClientMessage(Component.translatable("message.fentetia_hole.treuil.braise"), true);
        } else {
            ObjetNacelle nac = (ObjetNacelle) avec.getItem();
            // The cast to ServerLevel holds because client calls returned earlier. The nacelle is
            // spent only when accrocherTreuil returns true.
            if (nac.accrocherTreuil((ServerLevel) level, pos, be, avec, player) && !player.getAbilities().instabuild) {
                avec.shrink(1);
            }
        }
        return ItemInteractionResult.CONSUME;
    }

    /** Clic à main vide : transmis au treuil, accroupi ou non. */
    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level level, BlockPos pos, Player player, BlockHitResult resultat) {
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (level.getBlockEntity(pos) instanceof TreuilBE be) {
            be.clic(player, player.isShiftKeyDown());
        }
        return InteractionResult.CONSUME;
    }

    /** L'objet qu'on récupère, selon le rang du treuil posé. */
    public static ItemStack objet(int rang) {
        // The rank is clamped into 0..3 before indexing, so 5 gives index 3 and -1 gives index 0.
        return new ItemStack(Levage.TREUILS.get(Math.max(0, Math.min(3, rang))).get());
    }

    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState etat) {
        return objet(etat.getValue(RANG));
    }

    // --- un treuil défait rend sa corde ---

    /** Vrai quand un joueur en créatif casse le treuil : rien n'est rendu. */
    static boolean silence;

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState etat, Player player) {
        // This runs before the block is removed, so the flag is already set when onRemove reads
        // it. It is static and is shared by every winch.
        if (player.getAbilities().instabuild) {
            silence = true; // le joueur en créatif efface tout : pas de cadeau
        }
        return super.playerWillDestroy(level, pos, etat, player);
    }

    @Override
    protected void onRemove(BlockState etat, Level level, BlockPos pos, BlockState autre, boolean deplace) {
        // A change that leaves this block in place, such as a new rank or flag, keeps the entity
        // and its ropes. Only a change to another block on the server reaches this code.
        if (!autre.is(this) && level instanceof ServerLevel sl && level.getBlockEntity(pos) instanceof TreuilBE be) {
            be.defaire(); // défaire le treuil avant de rendre ses cordes
            if (!silence) {
                // Each stored stack drops at the block's centre, offset by 0.5 on each axis.
                for (ItemStack c : be.cordes) {
                    sl.addFreshEntity(new ItemEntity(sl, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, c));
                }
                sl.addFreshEntity(new ItemEntity(sl, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, objet(etat.getValue(RANG))));
            }
            // The ropes are cleared in both branches, so the entity holds none once removal is
            // done.
            be.cordes.clear();
        }
        // The flag resets after every real removal, even when no entity was found, so the next
        // survival-mode break drops items again.
        if (!autre.is(this)) {
            silence = false;
        }
        // The base behaviour removes the block entity when the block changes, so the entity has to
        // be read before this call.
        super.onRemove(etat, level, pos, autre, deplace);
    }
}
