package com.fentetia.hole.strate9;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Voile du quai : bloc plein pour les entites, sauf pour la plateforme
 * elle-meme, quand le voile est ouvert, ou pour ses passagers dans son
 * emprise.
 */
public class VoileQuai extends Block {
    public static final MapCodec<VoileQuai> CODEC = simpleCodec(VoileQuai::new);

    public VoileQuai(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    /** Passage pour la plateforme et ses passagers. */
    public static boolean traverse(CollisionContext contexte) {
        // Ignores the veil state and the footprint: only the platform and its passengers pass.
        if (contexte instanceof EntityCollisionContext ctx) {
            Entity entite = ctx.getEntity();
            return entite != null && (entite instanceof PlateformeQuai || PlateformeQuai.aBord(entite));
        }
        return false;
    }

    /** Passage : plateforme, voile ouvert, ou passager dans l'emprise de la plateforme. */
    public static boolean traverse(CollisionContext contexte, BlockPos ou) {
        // Contexts without an entity always get a solid block.
        if (contexte instanceof EntityCollisionContext ctx) {
            Entity entite = ctx.getEntity();
            // Any entity passes once the veil is open; otherwise passengers pass only inside the
            // platform's footprint.
            return entite != null && (entite instanceof PlateformeQuai
                    || PlateformeQuai.voileOuvert(entite.level())
                    || (PlateformeQuai.aBord(entite) && PlateformeQuai.dansEmprise(entite, ou)));
        }
        return false;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState etat, BlockGetter niveau,
                                           BlockPos ou, CollisionContext contexte) {
        return traverse(contexte, ou) ? Shapes.empty() : Shapes.block();
    }

    @Override
    protected VoxelShape getShape(BlockState etat, BlockGetter niveau,
                                  BlockPos ou, CollisionContext contexte) {
        // Meme forme que la collision.
        return traverse(contexte, ou) ? Shapes.empty() : Shapes.block();
    }

    // Faces cachees entre voiles voisins ; la lumiere du ciel traverse, sans ombrage.
    @Override
    protected boolean skipRendering(BlockState etat, BlockState voisin, Direction direction) {
        // Hides the faces between two adjacent veils.
        return voisin.is(this) || super.skipRendering(etat, voisin, direction);
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState etat, BlockGetter niveau, BlockPos ou) {
        // Lets skylight pass straight down through the veil.
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState etat, BlockGetter niveau, BlockPos ou) {
        // Full brightness, so the veil adds no ambient shading.
        return 1.0f;
    }
}
