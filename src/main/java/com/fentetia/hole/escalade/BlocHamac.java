/*
 * Defines a hammock block that players lie in like a bed, without being a BedBlock. Its state
 * holds the pillar axis, which of five pieces along that axis it is, an offset and a horizontal
 * facing; only the axis changes the outline. Clicking it lays the player down: the client forces a
 * sleeping pose at once, and the server starts the sleep at this position, forces the same pose
 * and triggers the "hamac" achievement. Getting up, by a second click or by waking through
 * setBedOccupied, clears the forced pose.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** hamac suspendu ; on s'y couche comme dans un lit */
public class BlocHamac extends RotatedPillarBlock {

    /**
     * Outlines in pixels, 2 to 9 high. FORME_Z runs the full block along z and spans 2 to 14
     * across. FORME_X is the same shape turned to x. FORME, 1 to 15 on both sides, is left for the
     * Y axis.
     */
    public static final VoxelShape FORME_Z = Block.box(2, 2, 0, 14, 9, 16);
    public static final VoxelShape FORME_X = Block.box(0, 2, 2, 16, 9, 14);
    public static final VoxelShape FORME = Block.box(1, 2, 1, 15, 9, 15);

    /** les 5 morceaux du hamac le long de son axe */
    public enum Partie implements StringRepresentable {
        BOUT_NEG("bout_neg"), PRES_NEG("pres_neg"), MILIEU("milieu"),
        PRES_POS("pres_pos"), BOUT_POS("bout_pos");

        private final String nom;

        Partie(String nom) {
            this.nom = nom;
        }

        @Override
        public String getSerializedName() {
            return this.nom;
        }
    }

    /** decalage du hamac (sans effet sur la collision) */
    public enum Decal implements StringRepresentable {
        AUCUN("aucun"), POS("pos"), NEG("neg");

        private final String nom;

        Decal(String nom) {
            this.nom = nom;
        }

        @Override
        public String getSerializedName() {
            return this.nom;
        }
    }

    /**
     * These three properties exist on a state only through createBlockStateDefinition, which adds
     * them after the axis inherited from RotatedPillarBlock. Setting one of them on a state that
     * lacks it would throw.
     */
    public static final EnumProperty<Partie> PARTIE = EnumProperty.create("partie", Partie.class);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<Decal> DECAL = EnumProperty.create("decal", Decal.class);

    /** rang du hamac */
    public final int rang;

    public BlocHamac(BlockBehaviour.Properties proprietes, int rang) {
        super(proprietes);
        this.rang = rang;
        registerDefaultState(defaultBlockState()
                .setValue(AXIS, Direction.Axis.Z)
                .setValue(PARTIE, Partie.MILIEU)
                .setValue(DECAL, Decal.AUCUN)
                .setValue(FACING, Direction.SOUTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        super.createBlockStateDefinition(constructeur);
        constructeur.add(PARTIE, DECAL, FACING);
    }

    /**
     * Picks the outline from AXIS alone, so PARTIE, DECAL and FACING never change collision; a
     * hammock on axis Y gets the square FORME.
     */
    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter lecture, BlockPos pos, CollisionContext contexte) {
        if (etat.getValue(AXIS) == Direction.Axis.X) {
            return FORME_X;
        }
        return etat.getValue(AXIS) == Direction.Axis.Z ? FORME_Z : FORME;
    }

    @Override
    protected RenderShape getRenderShape(BlockState etat) {
        return RenderShape.MODEL;
    }

    // se reposer dedans : surcharges de lit
    @Override
    public boolean isBed(BlockState etat, BlockGetter lecture, BlockPos pos, LivingEntity entite) {
        return true;
    }

    @Override
    public Direction getBedDirection(BlockState etat, LevelReader lecture, BlockPos pos) {
        // The sleep direction comes from FACING, not from AXIS.
        return etat.getValue(FACING);
    }

    /**
     * Called when the sleeper gets in or out. The block state is never marked occupied, so on
     * getting out only a player's forced pose is cleared, and other living entities are left as
     * they are.
     */
    @Override
    public void setBedOccupied(BlockState etat, Level niveau, BlockPos pos, LivingEntity entite, boolean occupe) {
        // etat fixe : rien a changer, sauf la pose forcee au lever
        if (!occupe && entite instanceof Player joueur) {
            joueur.setForcedPose(null);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState etat, Level niveau, BlockPos pos, Player joueur, BlockHitResult resultat) {
        // A click while already lying down gets the player up. Only the server stops the sleep,
        // but both sides clear the forced pose.
        if (joueur.isSleeping()) {
            // deja couche : le clic releve le joueur
            if (!niveau.isClientSide) {
                joueur.stopSleeping();
            }
            joueur.setForcedPose(null);
            return InteractionResult.SUCCESS;
        }
        // On the client the interaction ends here after the pose change; starting the sleep itself
        // is left to the server.
        if (niveau.isClientSide) {
            // cote client : pose couchee immediate
            joueur.setForcedPose(Pose.SLEEPING);
            return InteractionResult.SUCCESS;
        }
        // s'installe dans le hamac (pas de point de reapparition)
        joueur.startSleeping(pos);
        // The forced pose holds until the player gets up, by a click or by waking.
        joueur.setForcedPose(Pose.SLEEPING);
        // Only a ServerPlayer can trigger the achievement, and the check runs after the sleep has
        // started.
        if (joueur instanceof ServerPlayer serveur) {
            Succes.declencher(serveur, "hamac");
        }
        return InteractionResult.SUCCESS;
    }
}
