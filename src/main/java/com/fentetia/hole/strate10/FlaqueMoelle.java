package com.fentetia.hole.strate10;

import com.fentetia.hole.succes.EvenementsS9;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Flaque de moelle : au contact, elle régénère les êtres vivants
 * et referme une fracture à la longue.
 */
public class FlaqueMoelle extends Block {

    /**
     * The top of the shape sits at 14/16 of a block, 2 pixels below a full cube.
     */
    private static final VoxelShape FORME = Block.box(0, 0, 0, 16, 14, 16);

    /** Nombre de cycles de 20 ticks passés dans la flaque pour ressouder une fracture. */
    public static final int RESSOUDURE = 20;

    public FlaqueMoelle(BlockBehaviour.Properties props) { super(props); }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
        return FORME;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Only the server acts, only on living entities, and only on ticks where the entity's own
        // tickCount is a multiple of 20.
        if (level.isClientSide || !(entity instanceof LivingEntity living) || living.tickCount % 20 != 0) return;
        if (!living.hasEffect(MobEffects.REGENERATION))
            living.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, true));
        // la flaque finit par refermer l'os (20 cycles de 20 ticks sur place)
        if (living.hasEffect(Strate10.FRACTURE)
                && living.getPersistentData().getInt("hole_flaque") + 1 >= RESSOUDURE) {
            // The counter is reset first, then the bone is healed, on the cycle where 19 + 1
            // reaches RESSOUDURE. Leaving the puddle never resets the counter. It only changes
            // while the entity is fractured and inside.
            living.getPersistentData().putInt("hole_flaque", 0);
            OsFragiles.ressouder(living);
            EvenementsS9.pour(living, "flaque_ressoude");
        } else if (living.hasEffect(Strate10.FRACTURE)) {
            living.getPersistentData().putInt("hole_flaque",
                    living.getPersistentData().getInt("hole_flaque") + 1);
        }
    }
}
