package com.fentetia.hole.oeuf;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Membrane — la peau translucide qui matérialise l’abri. La détruire perce l’abri.
 */
public class BlocMembrane extends Block {

    /** Un bruit distinct des autres blocs : sons de slime et de miel mêlés. */
    public static final SoundType SON = new SoundType(1.0f, 0.75f,
            SoundEvents.SLIME_BLOCK_BREAK, SoundEvents.HONEY_BLOCK_STEP,
            SoundEvents.SLIME_BLOCK_PLACE, SoundEvents.SLIME_BLOCK_HIT,
            SoundEvents.HONEY_BLOCK_FALL);

    public BlocMembrane(BlockBehaviour.Properties p) { super(p); }

    /** Faces jointives des blocs de membrane collés : non rendues. */
    @Override
    protected boolean skipRendering(BlockState etat, BlockState voisin, Direction dir) {
        // Faces between two adjacent membranes are hidden, so a wall of them renders as one
        // surface.
        return voisin.is(this) || super.skipRendering(etat, voisin, dir);
    }

    /** Atténue légèrement la lumière et bloque la lumière du ciel. */
    @Override
    protected int getLightBlock(BlockState etat, BlockGetter niveau, BlockPos pos) { return 2; }
    /**
     * Skylight never passes straight through, so the space under the membrane is not lit as if
     * open to the sky.
     */
    @Override
    protected boolean propagatesSkylightDown(BlockState etat, BlockGetter niveau, BlockPos pos) { return false; }

    /** Ombrage léger des faces. */
    @Override
    protected float getShadeBrightness(BlockState etat, BlockGetter niveau, BlockPos pos) { return 0.9f; }

    /** De temps en temps, une goutte de miel tombe sous la membrane quand le dessous est libre. */
    @Override
    public void animateTick(BlockState etat, Level niveau, BlockPos pos, RandomSource alea) {
        // Client-side only, and about one display tick in forty.
        if (alea.nextInt(40) != 0) return;
        // A drop appears only when the block below is air.
        if (!niveau.getBlockState(pos.below()).isAir()) return;
        niveau.addParticle(ParticleTypes.DRIPPING_HONEY,
                pos.getX() + alea.nextDouble(), pos.getY() - 0.05, pos.getZ() + alea.nextDouble(),
                0.0D, 0.0D, 0.0D);
    }

    /** Détruire la membrane, c’est percer l’abri. */
    @Override
    protected void onRemove(BlockState etat, Level niveau, BlockPos pos, BlockState nouveau, boolean deplace) {
        // Only the server reacts, and only when the membrane becomes another block; a change to
        // another membrane state does not pierce the shelter.
        if (!nouveau.is(this) && niveau instanceof ServerLevel serveur) {
            AbriDesir.perce(serveur, pos);
        }
        super.onRemove(etat, niveau, pos, nouveau, deplace);
    }
}
