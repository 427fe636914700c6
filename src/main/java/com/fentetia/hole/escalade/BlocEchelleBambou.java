/*
 * Bamboo ladder stem made of segments that share one state: facing, a rank from 0 to 2 and a form
 * (standing, flat or slanted). segments finds a run of identical states by stepping up, forward or
 * diagonally, depending on the form, and it caps the run at the length the rank allows. replier
 * clears that run, and both sneak-use and breaking go through it, so the whole stem goes at once
 * and one item comes back. Stepping on a flat segment on the server calls pont, which counts the
 * players over the stem and either collapses it or records a bridge that held. The counters and
 * ESSAI are static and shared by every instance.
 */
package com.fentetia.hole.escalade;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.succes.Succes;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Echelle de bambou en tige : debout elle se grimpe, a plat ou en biais elle fait pont. Shift-clic la replie. */
public class BlocEchelleBambou extends HorizontalDirectionalBlock {

    public enum Forme implements StringRepresentable {
        DEBOUT, PLAT, BIAIS;
        /**
         * The lowercase constant name becomes the state value, for example DEBOUT gives "debout".
         */
        @Override public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    /**
     * Indexes Grimpe.BAMBOU_L for the maximum stem length and Grimpe.BAMBOUS for the returned
     * item. pont treats rank 2 as solid.
     */
    public static final IntegerProperty RANG = IntegerProperty.create("rang", 0, 2);
    public static final EnumProperty<Forme> FORME = EnumProperty.create("forme", Forme.class);
    /** Compteurs : ponts effondres sous un rang fragile, ponts tenus par un rang solide. */
    public static int effondrements = 0, ponts = 0;
    /** Si defini, remplace la recherche des joueurs presents sur le pont. */
    public static Function<net.minecraft.world.phys.AABB, List<net.minecraft.world.entity.player.Player>> ESSAI;

    public BlocEchelleBambou(Properties props) {
        super(props);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, net.minecraft.core.Direction.NORTH)
                .setValue(RANG, 0)
                .setValue(FORME, Forme.DEBOUT));
    }

    @Override protected MapCodec<? extends HorizontalDirectionalBlock> codec() { return simpleCodec(BlocEchelleBambou::new); }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) { b.add(FACING, RANG, FORME); }

    /**
     * Flat segments are a 3 pixel slab at the top of the block, y 13 to 16, so a horizontal stem
     * gives a walking surface level with the block top.
     */
    static final VoxelShape PLAT = Block.box(0, 13, 0, 16, 16, 16);

    /** Forme debout : plaque de 3 pixels collee au cote oppose a la direction. */
    static VoxelShape debout(net.minecraft.core.Direction facing) {
        // Example: NORTH gives z 13 to 16, the plate on the south edge. Any direction not named
        // here uses the EAST case.
        return switch (facing) {
            case NORTH -> Block.box(0, 0, 13, 16, 16, 16);
            case SOUTH -> Block.box(0, 0, 0, 16, 16, 3);
            case WEST -> Block.box(13, 0, 0, 16, 16, 16);
            default -> Block.box(0, 0, 0, 3, 16, 16); // EAST
        };
    }

    /** Biais : moitie haute du cote de la direction, moitie basse a l'arriere. */
    static VoxelShape biais(net.minecraft.core.Direction facing) {
        // The upper half, y 13 to 16, lies on the facing side. Since segments step forward and up
        // by one block, each segment's top half lines up toward the next segment.
        VoxelShape haut = switch (facing) {
            case NORTH -> Block.box(0, 13, 0, 16, 16, 8);
            case SOUTH -> Block.box(0, 13, 8, 16, 16, 16);
            case WEST -> Block.box(0, 13, 0, 8, 16, 16);
            default -> Block.box(8, 13, 0, 16, 16, 16); // EAST
        };
        // The lower half, y 5 to 8, lies on the back half.
        VoxelShape bas = switch (facing) {
            case NORTH -> Block.box(0, 5, 8, 16, 8, 16);
            case SOUTH -> Block.box(0, 5, 0, 16, 8, 8);
            case WEST -> Block.box(8, 5, 0, 16, 8, 16);
            default -> Block.box(0, 5, 0, 8, 8, 16); // EAST
        };
        return net.minecraft.world.phys.shapes.Shapes.or(bas, haut);
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter g, BlockPos p, CollisionContext c) {
        return switch (s.getValue(FORME)) {
            case PLAT -> PLAT;
            case BIAIS -> biais(s.getValue(FACING));
            default -> debout(s.getValue(FACING));
        };
    }

    // Seule la forme debout se grimpe.
    @Override
    public boolean isLadder(BlockState st, net.minecraft.world.level.LevelReader r, BlockPos p, net.minecraft.world.entity.LivingEntity e) {
        // Flat and slanted segments cannot be climbed.
        return st.getValue(FORME) == Forme.DEBOUT;
    }

    /** Segments consecutifs de meme etat, depuis le bas de la tige, au plus la longueur du rang. */
    public static List<BlockPos> segments(Level level, BlockPos clic) {
        BlockState cet = level.getBlockState(clic);
        List<BlockPos> tige = new java.util.ArrayList<>();
        if (!(cet.getBlock() instanceof BlocEchelleBambou)) return tige;
        net.minecraft.core.Direction face = cet.getValue(FACING);
        // The stem length depends only on the clicked segment's rank.
        int taille = Grimpe.BAMBOU_L[cet.getValue(RANG)];
        // The step vector follows FACING. Example: an EAST flat stem steps (1,0,0), slanted steps
        // (1,1,0), and standing always steps (0,1,0).
        BlockPos pas = switch (cet.getValue(FORME)) {
            case PLAT -> new BlockPos(face.getStepX(), 0, face.getStepZ());
            case BIAIS -> new BlockPos(face.getStepX(), 1, face.getStepZ());
            default -> new BlockPos(0, 1, 0);
        };
        BlockPos bas = clic.immutable();
        // Walks backwards for at most taille steps while the previous position holds exactly the
        // same state, so a different facing, rank or form ends the stem. BlockState values are
        // shared instances, which makes == a full state match.
        for (int i = 0; i < taille && level.getBlockState(bas.subtract(pas)) == cet; i++, bas = bas.subtract(pas)) { }
        // Collects forward from the first segment found. Example: if BAMBOU_L gives 4 and the
        // click is on the 3rd of 6 matching blocks, the back walk takes 2 steps and the list holds
        // blocks 1 to 4.
        for (BlockPos p = bas; tige.size() < taille && level.getBlockState(p) == cet; p = p.offset(pas)) tige.add(p);
        return tige;
    }

    /** Replie toute la tige d'un coup (rangement ou pont abattu). */
    public static void replier(Level level, BlockPos clic) {
        // Flag 18 is UPDATE_CLIENTS plus UPDATE_KNOWN_SHAPE. Clients are told of the change, but
        // neighbours get no shape update, so no segment reacts while the others are being cleared.
        for (BlockPos s : segments(level, clic)) level.setBlock(s, Blocks.AIR.defaultBlockState(), 18);
    }

    /** Shift-clic : replie l'echelle. */
    @Override
    protected net.minecraft.world.InteractionResult useWithoutItem(BlockState st, Level level, BlockPos pos,
                                                                   net.minecraft.world.entity.player.Player player,
                                                                   net.minecraft.world.phys.BlockHitResult hit) {
        // Without sneaking, the interaction is passed on to other handling.
        if (!player.isShiftKeyDown()) return net.minecraft.world.InteractionResult.PASS;
        if (!level.isClientSide) {
            replier(level, pos);
            // One item per stem, whatever the number of segments. The rank comes from st, which
            // was read before the stem was cleared.
            ItemStack butin = new ItemStack(Grimpe.BAMBOUS.get(st.getValue(RANG)).get());
            // If the inventory is full, the item is dropped at the player.
            if (!player.getInventory().add(butin)) player.drop(butin, false);
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BAMBOO_WOOD_BREAK,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1.2f);
        }
        // The client reports SUCCESS and the server reports CONSUME.
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.player.Player player) {
        if (!level.isClientSide) {
            // Clears every segment, including this one. A creative player gets no item.
            replier(level, pos); // casser un segment replie toute la tige
            if (!player.isCreative()) Block.popResource(level, pos,
                    new ItemStack(Grimpe.BAMBOUS.get(state.getValue(RANG)).get()));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.Entity entity) {
        if (level.isClientSide) return;
        // Only players on a flat segment count; slanted and standing segments never start the
        // bridge check.
        if (state.getValue(FORME) == Forme.PLAT && entity instanceof net.minecraft.world.entity.player.Player) pont(level, pos, state);
    }

    /** Deux joueurs ou plus sur la tige : sous le rang 2 elle s'effondre, sinon le pont tient. */
    public static void pont(Level level, BlockPos pos, BlockState state) {
        List<BlockPos> segs = segments(level, pos);
        net.minecraft.world.phys.AABB zone = null;
        for (BlockPos s : segs) {
            // Each segment box is raised 1.5 blocks to catch players standing on it, and minmax
            // merges all of them into one bounding box.
            net.minecraft.world.phys.AABB a = new net.minecraft.world.phys.AABB(s).expandTowards(0, 1.5, 0);
            zone = (zone == null) ? a : zone.minmax(a);
        }
        // With an empty segment list there is nothing to check.
        if (zone == null) return;
        // Widened by 0.3 sideways so that players at the edge of the stem are counted.
        zone = zone.inflate(0.3, 0, 0.3);
        List<net.minecraft.world.entity.player.Player> gens = (ESSAI != null) ? ESSAI.apply(zone)
                : level.getEntitiesOfClass(net.minecraft.world.entity.player.Player.class, zone, e -> !e.isSpectator());
        // A single player never collapses the stem or counts as a bridge.
        if (gens.size() < 2) return;
        if (state.getValue(RANG) < 2) {
            // rang fragile : la tige s'effondre
            replier(level, pos);
            // The collapse drops 3 plain bamboo above the block, not the ladder item.
            Block.popResource(level, pos.above(), new ItemStack(Items.BAMBOO, 3));
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.BAMBOO_WOOD_BREAK,
                    net.minecraft.sounds.SoundSource.BLOCKS, 1.5f, 0.6f);
            effondrements++;
        } else { // rang solide : le pont tient
            ponts++;
            // stepOn runs again while players stay on the stem, so ponts and the achievement
            // trigger can fire more than once per crossing.
            for (var g : gens) if (g instanceof net.minecraft.server.level.ServerPlayer sp) Succes.declencher(sp, "pont_bambou");
        }
    }

}
