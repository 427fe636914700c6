package com.fentetia.block;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Le panache d'un fumeur noir : encre montante et bulles, tant qu'il a de l'eau au-dessus. */
public class BlackSmokerBlockEntity extends BlockEntity {

    public BlackSmokerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.BLACK_SMOKER_BE.get(), pos, state);
    }

    public static void tickClient(Level niveau, BlockPos pos, BlockState state, BlackSmokerBlockEntity fumeur) {
        if (!niveau.getFluidState(pos.above()).is(FluidTags.WATER)) return;
        RandomSource hasard = niveau.getRandom();
        double x = pos.getX() + 0.5 + (hasard.nextDouble() - 0.5) * 0.3;
        double y = pos.getY() + 1.05;
        double z = pos.getZ() + 0.5 + (hasard.nextDouble() - 0.5) * 0.3;
        // L'encre monte tous les ticks, les bulles une fois sur trois.
        niveau.addParticle(ModRegistry.SMOKER_INK.get(), x, y, z, 0.0, 0.06 + hasard.nextDouble() * 0.04, 0.0);
        if (hasard.nextInt(3) == 0) {
            niveau.addParticle(ModRegistry.SMOKER_BUBBLE.get(), x, y, z, 0.0, 0.1, 0.0);
        }
    }
}
