/*
 * Item that places a Toboggan entity on the top face of a block. It finds the surface height, then
 * builds the entity at the click point with the player's yaw and the item's rank. It refuses if
 * the spot is blocked or already holds a toboggan; otherwise the server spawns it and uses up one
 * item.
 */
package com.fentetia.hole.escalade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Pose un Toboggan (clic droit sur le dessus d'un bloc), si la place est libre.
 */
public class ObjetToboggan extends ObjetEscalade {

    public ObjetToboggan(Properties p, int rang) {
        super(p, rang);
    }

    @Override
    public String famille() {
        return "hole_toboggan";
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Vec3 click = context.getClickLocation();
        // This is the height of the top of the block's collision shape; for example, a bottom slab
        // at y 64 gives 64.5. An empty shape reports negative infinity, and the next test replaces
        // that with the top of the block space.
        double y = pos.getY() + level.getBlockState(pos).getCollisionShape(level, pos).max(Direction.Axis.Y);
        if (Double.isInfinite(y) || y < pos.getY()) {
            y = pos.getY() + 1;
        }

        Toboggan toboggan = Chutes.TOBOGGAN.get().create(level);
        if (toboggan == null) {
            return InteractionResult.FAIL;
        }
        Player player = context.getPlayer();
        float lacet = player != null ? player.getYRot() : 0;
        toboggan.moveTo(click.x, y, click.z, lacet, 0);
        toboggan.regler(rang);

        // The box is shrunk by 0.05 so that merely resting on the surface below does not count as
        // a collision.
        if (!level.noCollision(toboggan, toboggan.getBoundingBox().deflate(0.05))
                || !level.getEntities(toboggan, toboggan.getBoundingBox(),
                        e -> e instanceof Toboggan).isEmpty()) {
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide) {
            level.addFreshEntity(toboggan);
            level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_LEATHER.value(),
                    SoundSource.PLAYERS, 1.0F, 0.9F);
            if (player == null || !player.getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
