package com.fentetia.hole.escalade;

import com.fentetia.hole.corde.Ancrage;
import com.fentetia.hole.corde.Cordes;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Base des blocs d'ancrage : orientation, rang, corde nouée et anneau de rappel.
 * Se corde, s'enroule ou se retire (accroupi + clic), et rend son butin au retrait.
 */
public abstract class BlocAncrageB extends Block {

    /**
     * Shared by all anchor blocks and levels. It is set just before a removal and consumed by the
     * next non-same-block onRemove.
     */
    static boolean silence; // retrait déjà traité (ou créatif) : onRemove ne lâche pas de butin

    public static final DirectionProperty FACING = DirectionProperty.create("facing", Direction.Plane.HORIZONTAL);
    /**
     * Rang runs from 0 to 3.
     */
    public static final IntegerProperty RANG = IntegerProperty.create("rang", 0, 3);
    /** Corde nouée sur l'ancrage. */
    public static final BooleanProperty CORDEE = BooleanProperty.create("cordee");

    protected BlocAncrageB(BlockBehaviour.Properties props) {
        super(props);
        // ANNEAU 0 means no ring; butin adds a ring only above 0.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(RANG, 0).setValue(CORDEE, false)
                .setValue(Ancrage.ANNEAU, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
        b.add(FACING, RANG, CORDEE, Ancrage.ANNEAU);
    }

    /** Famille d'ancrage (Ancrages). */
    public abstract int famille();

    /** L'objet de la famille pour ce rang (borné à la liste). */
    public ItemStack objet(int rang) {
        // Rang 5 with a four-item list gives index 3, and a negative rang gives 0. The family list
        // must not be empty.
        return new ItemStack(Ancrages.objets(famille()).get(Math.max(0, Math.min(rang, Ancrages.objets(famille()).size() - 1))).get());
    }

    /** Capacité de l'ancrage. */
    public abstract int capacite(BlockState etat);

    /** Peut être retiré à la main. */
    public boolean retirable() {
        return true;
    }

    public boolean antiAcide(BlockState etat) {
        return false;
    }

    public boolean sansFracture(BlockState etat) {
        return false;
    }

    /** Corde nouée sur cet ancrage. */
    public static boolean cordee(BlockState etat) {
        return etat.getBlock() instanceof BlocAncrageB && etat.getValue(CORDEE);
    }

    /** Le rang de l'ancrage, ou -1 si ce n'en est pas un. */
    public static int rang(BlockState etat) {
        return etat.getBlock() instanceof BlocAncrageB ? etat.getValue(RANG) : -1;
    }

    /** Tourne une boîte décrite face au nord vers l'orientation donnée. */
    protected static VoxelShape forme(Direction f, double x0, double y0, double z0, double x1, double y1, double z1) {
        return switch (f) {
            // SOUTH mirrors x and z (180°), while WEST and EAST swap the axes. Example: north z
            // 0–4 becomes south z 12–16.
            case SOUTH -> Block.box(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
            case WEST -> Block.box(z0, y0, 16 - x1, z1, y1, 16 - x0);
            case EAST -> Block.box(16 - z1, y0, x0, 16 - z0, y1, x1);
            default -> Block.box(x0, y0, z0, x1, y1, z1);
        };
    }

    protected abstract VoxelShape forme(BlockState etat);

    /** Le bout de corde pendu sous l'ancrage quand il est cordé. */
    private static final VoxelShape CORDE = Block.box(7, 0, 7, 9, 6, 9);

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter n, BlockPos pos, CollisionContext ctx) {
        VoxelShape s = forme(etat);
        // The 2×6-pixel rope stub under the centre is added only when corded.
        return etat.getValue(CORDEE) ? Shapes.or(s, CORDE) : s;
    }

    /** L'ancrage tient-il à cette position. */
    public abstract boolean tient(LevelReader n, BlockPos pos, BlockState etat);

    @Override
    protected boolean canSurvive(BlockState etat, LevelReader n, BlockPos pos) {
        return tient(n, pos, etat);
    }

    /** Disparaît quand il ne tient plus après un changement voisin. */
    @Override
    protected BlockState updateShape(BlockState etat, Direction d, BlockState voisin, LevelAccessor n,
            BlockPos pos, BlockPos posVoisin) {
        // Every direction is horizontal, up or down, so this reduces to !tient. Returning air
        // removes the block and triggers the drops in onRemove.
        if (!tient(n, pos, etat) && (d.getAxis().isHorizontal() || d == Direction.UP || d == Direction.DOWN)) {
            return Blocks.AIR.defaultBlockState();
        }
        return etat;
    }

    /** Longueur de corde déroulée par défaut. */
    public int longueur(BlockState etat) {
        return 32;
    }

    /**
     * Corde l'ancrage à sa longueur par défaut. Retourne la longueur déroulée ; 0 si rien n'a été posé.
     */
    public int corder(ServerLevel n, BlockPos pos) {
        BlockState e = n.getBlockState(pos);
        return e.getBlock() instanceof BlocAncrageB ? corder(n, pos, longueur(e)) : 0;
    }

    /**
     * Corde l'ancrage à la longueur donnée ; rétablit l'état si rien n'a pu être déroulé.
     */
    public int corder(ServerLevel n, BlockPos pos, int l) {
        BlockState e = n.getBlockState(pos);
        // Not an anchor, or already corded: returns 0 and leaves the block untouched.
        if (!(e.getBlock() instanceof BlocAncrageB) || cordee(e)) return 0;
        // Marked corded before unrolling. If nothing unrolls, the original state is restored, so a
        // failed attempt changes nothing.
        n.setBlock(pos, e.setValue(CORDEE, true), 3);
        int k = Ancrage.derouler(n, pos, Ancrage.longueurAnneau(e, l));
        if (k == 0) {
            n.setBlock(pos, e, 3);
            return 0;
        }
        // The pitch rises with the length, e.g. k = 10 gives 0.9.
        n.playSound(null, pos, SoundEvents.WOOL_PLACE, SoundSource.BLOCKS, 0.8f, 0.7f + 0.02f * k);
        return k;
    }

    /** Pose un rouleau sur l'ancrage ; prévient le joueur s'il n'y a pas de vide dessous. */
    public boolean rouleau(ServerLevel n, BlockPos pos, BlockState e, @Nullable Player j) {
        if (corder(n, pos) == 0) {
            // j may be null, and then no message is shown.
            if (j != null) j.displayClientMessage(Component.translatable("message.fentetia_hole.piton.pas_de_vide"), true);
            return false;
        }
        return true;
    }

    /** Le butin de l'ancrage retiré : rouleau si cordé, anneau s'il en porte un, l'objet si demandé. */
    public List<ItemStack> butin(BlockState etat, boolean avecObjet) {
        List<ItemStack> l = new ArrayList<>();
        if (etat.getValue(CORDEE)) l.add(new ItemStack(Cordes.ROULEAU.get()));
        if (etat.getValue(Ancrage.ANNEAU) > 0) l.add(AnneauRappel.objet(etat.getValue(Ancrage.ANNEAU)));
        if (avecObjet) l.add(objet(etat.getValue(RANG)));
        return l;
    }

    /** L'objet est-il rendu quand le bloc est cassé. */
    protected boolean rendObjetAuRetrait() {
        return retirable();
    }

    /** Retire l'ancrage et donne son butin au joueur (ou le lâche au sol). */
    public static void retirer(ServerLevel n, BlockPos pos, @Nullable Player j) {
        BlockState e = n.getBlockState(pos);
        if (!(e.getBlock() instanceof BlocAncrageB a)) return;
        List<ItemStack> l = a.butin(e, true);
        CordesPosees.substituer(n, pos, l);
        // onRemove skips its own drops because the loot is given below. finally clears the flag
        // even if setBlock throws.
        silence = true;
        try {
            n.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        } finally {
            silence = false;
        }
        n.playSound(null, pos, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 0.8f, 1.2f);
        donner(n, pos, j, l);
    }

    /** Rend le butin au joueur ; ce qui ne rentre pas tombe au sol. */
    static void donner(ServerLevel n, BlockPos pos, @Nullable Player j, List<ItemStack> l) {
        for (ItemStack s : l) {
            // With no player, or when the inventory refuses the stack, it drops at the block
            // centre.
            if (j == null || !j.getInventory().add(s)) {
                n.addFreshEntity(new ItemEntity(n, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s));
            }
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level n, BlockPos pos, Player j, BlockHitResult r) {
        // Only a sneaking use acts. PASS leaves ordinary interaction alone.
        if (!j.isSecondaryUseActive()) return InteractionResult.PASS;
        // The client reports success without acting; the server does the work.
        if (!(n instanceof ServerLevel niveau)) return InteractionResult.sidedSuccess(n.isClientSide());
        // A corded anchor is only rolled up. Removing it takes another sneak-click once uncorded.
        if (etat.getValue(CORDEE)) {
            Ancrage.enrouler(niveau, pos, j); // corde nouée : on l'enroule
        } else if (retirable()) {
            retirer(niveau, pos, j);
        } else {
            j.displayClientMessage(Component.translatable("message.fentetia_hole.ancrage.fixe"), true);
        }
        return InteractionResult.sidedSuccess(n.isClientSide());
    }

    /** En créatif, la destruction ne lâche pas de butin. */
    @Override
    public BlockState playerWillDestroy(Level n, BlockPos pos, BlockState etat, Player j) {
        // A creative break drops nothing, and the next onRemove consumes the flag.
        if (j.getAbilities().instabuild && !n.isClientSide()) silence = true;
        return super.playerWillDestroy(n, pos, etat, j);
    }

    /** Retrait du bloc hors retrait à la main : le butin tombe au sol. */
    @Override
    protected void onRemove(BlockState etat, Level n, BlockPos pos, BlockState nouveau, boolean deplace) {
        super.onRemove(etat, n, pos, nouveau, deplace);
        // A change within the same block, such as cording or a ring, is not a removal. Nothing
        // drops and the flag stays set.
        if (nouveau.is(this)) {
            return;
        }
        if (silence) {
            silence = false;
            return;
        }
        if (n instanceof ServerLevel niveau) {
            // By default a non-removable anchor drops its rope and ring, but not its own item.
            List<ItemStack> l = butin(etat, rendObjetAuRetrait());
            CordesPosees.substituer(niveau, pos, l);
            for (ItemStack s : l) {
                niveau.addFreshEntity(new ItemEntity(niveau, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, s));
            }
            // Runs only after loot dropped here, never after retirer or a creative break.
            quandRetire(niveau, pos, etat);
        }
    }

    /** Appelé après un retrait qui a lâché le butin. */
    protected void quandRetire(ServerLevel n, BlockPos pos, BlockState etat) {
    }
}
