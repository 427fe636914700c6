package com.fentetia.hole.faune.s5;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Toile de spores : une toile qui freine les entites comme une toile
 * ordinaire, sauf le TisseurSpores, et qui laisse deriver des poussieres
 * phosphorescentes verdatres.
 */
public class ToileSpores extends WebBlock {

    public ToileSpores(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * WebBlock's own handling is what slows entities. Returning before the super call exempts only
     * TisseurSpores instances, and every other entity is slowed as usual.
     */
    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Le Tisseur traverse ses propres toiles sans etre ralenti.
        if (entity instanceof TisseurSpores) {
            return;
        }
        super.entityInside(state, level, pos, entity);
    }

    /**
     * On about one call in four (nextInt(4) == 0), one pale green dust mote appears at a random
     * point inside the block cube. It then drifts down at 0.01 per tick.
     */
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Quelques poussieres phosphorescentes qui derivent vers le bas.
        if (random.nextInt(4) == 0) {
            level.addParticle(new DustParticleOptions(new Vector3f(0.7F, 1.0F, 0.5F), 0.6F),
                    pos.getX() + random.nextDouble(), pos.getY() + random.nextDouble(),
                    pos.getZ() + random.nextDouble(), 0.0D, -0.01D, 0.0D);
        }
    }
}
