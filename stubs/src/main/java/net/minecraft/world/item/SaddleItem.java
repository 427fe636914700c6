// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.player.Player;

/** The saddle: used on a living horse that can be saddled (tamed and grown) and has none, it saddles it with one of the stack. */
public class SaddleItem extends Item {
    public SaddleItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!(target instanceof AbstractHorse horse) || !horse.isAlive() || horse.isSaddled() || !horse.isTamed() || horse.isBaby()) {
            return InteractionResult.PASS;
        }
        if (!player.level().isClientSide()) horse.equipSaddle(stack.split(1), SoundSource.NEUTRAL);
        return InteractionResult.sidedSuccess(player.level().isClientSide());
    }
}
