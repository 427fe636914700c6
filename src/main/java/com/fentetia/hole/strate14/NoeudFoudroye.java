package com.fentetia.hole.strate14;

import com.mojang.serialization.MapCodec;
import com.fentetia.hole.FentetiaHole;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Le Noeud foudroye : un noeud fixé AU MUR, orienté par MUR. Propriété BINAIRE
 * ennuagee : ennuagé, il se comporte comme le Nuage Abyssal qui l'entoure.
 */
public class NoeudFoudroye extends Block {
    public static final MapCodec<NoeudFoudroye> CODEC = simpleCodec(NoeudFoudroye::new);

    public static final DirectionProperty MUR = BlockStateProperties.HORIZONTAL_FACING;
    public static final double DESSUS = 10.0;
    /** Forme du noeud pour chaque orientation horizontale. */
    private static final VoxelShape[] FORMES = new VoxelShape[4];

    static {
        // get2DDataValue gives 0 to 3 for the four horizontal faces, one slot each.
        for (Direction face : Direction.Plane.HORIZONTAL) {
            // Both boxes are given in north-wall coordinates: they start at z 0, against the north
            // side of the cell.
            FORMES[face.get2DDataValue()] = Shapes.or(
                    boite(face, 1, 3, 0, 15, 10, 11),
                    boite(face, 4, 0, 0, 12, 3, 6));
        }
    }

    /**
     * Une boîte DÉCRITE pour le mur NORD et tournée selon l'orientation : une seule
     * orientation à relire.
     */
    static VoxelShape boite(Direction depuis, double x1, double y1, double z1,
                            double x2, double y2, double z2) {
        return switch (depuis) {
            // SOUTH is the north box turned half a turn. For EAST, z becomes x: z 0..6 becomes x
            // 10..16, against the east side. For WEST, it becomes x 0..6.
            case SOUTH -> Block.box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case EAST -> Block.box(16 - z2, y1, x1, 16 - z1, y2, x2);
            case WEST -> Block.box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            default -> Block.box(x1, y1, z1, x2, y2, z2);
        };
    }

    public NoeudFoudroye(BlockBehaviour.Properties proprietes) {
        super(proprietes);
        registerDefaultState(stateDefinition.any()
                .setValue(MUR, Direction.NORTH)
                .setValue(Ennuagee.ENNUAGEE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> constructeur) {
        constructeur.add(MUR, Ennuagee.ENNUAGEE);
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter lecteur, BlockPos position, CollisionContext contexte) {
        return FORMES[etat.getValue(MUR).get2DDataValue()];
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext contexte) {
        // Le noeud se fixe au mur cliqué (sinon face au joueur), et hérite de l'état
        // ennuagé de la cellule où il est posé.
        Direction face = contexte.getClickedFace();
        return defaultBlockState()
                .setValue(MUR, face.getAxis().isHorizontal() ? face.getOpposite() : contexte.getHorizontalDirection())
                .setValue(Ennuagee.ENNUAGEE, Ennuagee.nuageOuEnnuagee(
                        contexte.getLevel().getBlockState(contexte.getClickedPos())));
    }

    /** Ennuagé, le noeud ne rend pas ses faces contre un nuage ou un bloc ennuagé. */
    @Override
    protected boolean skipRendering(BlockState etat, BlockState voisin, Direction face) {
        return (Ennuagee.est(etat) && Ennuagee.nuageOuEnnuagee(voisin)) || super.skipRendering(etat, voisin, face);
    }

    /** Ennuagé, casser le noeud laisse à sa place le reste donné par Ennuagee.reste. */
    @Override
    public boolean onDestroyedByPlayer(BlockState etat, Level niveau, BlockPos position, Player joueur, boolean recolte, FluidState fluide) {
        if (!Ennuagee.est(etat)) {
            return super.onDestroyedByPlayer(etat, niveau, position, joueur, recolte, fluide);
        }
        // Skips the default removal: the remainder block replaces the node. The client updates
        // immediately, the server with UPDATE_ALL.
        return niveau.setBlock(position, Ennuagee.reste(etat),
                niveau.isClientSide ? Block.UPDATE_ALL_IMMEDIATE : Block.UPDATE_ALL);
    }

    /** Ennuagé, le noeud transmet aux entités l'effet du Nuage Abyssal. */
    @Override
    protected void entityInside(BlockState etat, Level niveau, BlockPos position, Entity entite) {
        if (Ennuagee.est(etat)) {
            // Uses the effect of the cloud's default state at this position.
            FentetiaHole.NUAGE.get().defaultBlockState().entityInside(niveau, position, entite);
        }
    }

    @Override
    protected BlockState rotate(BlockState etat, Rotation rotation) {
        return etat.setValue(MUR, rotation.rotate(etat.getValue(MUR)));
    }

    @Override
    protected BlockState mirror(BlockState etat, Mirror miroir) {
        // Mirroring is done as the rotation the mirror implies for the current MUR.
        return etat.rotate(miroir.getRotation(etat.getValue(MUR)));
    }
}
