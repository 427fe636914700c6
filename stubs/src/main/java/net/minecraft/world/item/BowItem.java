// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.world.item;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ArrowLooseEvent;

/** Held in use as long as the button is held; let go, it shoots the first arrow found (in the hands, then the inventory). */
public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    /**
     * Let go: ArrowLooseEvent (cancelled, no shot) gives the charge; its power, min((t² + 2t) / 3, 1) at t = charge / 20,
     * shoots nothing under 0.1. On the server the ammunition's arrow flies from the player's look at power x 3, the bow
     * wears by one, and one arrow is used out of creative (where a plain arrow serves when there is none).
     */
    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        ItemStack ammo = ItemStack.EMPTY;
        for (InteractionHand hand : InteractionHand.values()) {
            if (ammo.isEmpty() && player.getItemInHand(hand).is(ItemTags.ARROWS)) ammo = player.getItemInHand(hand);
        }
        for (int i = 0; ammo.isEmpty() && i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ItemTags.ARROWS)) ammo = player.getInventory().getItem(i);
        }
        if (ammo.isEmpty() && player.hasInfiniteMaterials()) ammo = new ItemStack(Items.ARROW);
        if (ammo.isEmpty()) return;
        ArrowLooseEvent loose = NeoForge.EVENT_BUS.post(new ArrowLooseEvent(player, stack, level, getUseDuration(stack, entity) - timeLeft));
        float t = loose.getCharge() / 20.0F, power = Math.min((t * t + t * 2.0F) / 3.0F, 1.0F);
        if (loose.isCanceled() || power < 0.1F || level.isClientSide) return;
        AbstractArrow arrow = ((ArrowItem) (ammo.getItem() instanceof ArrowItem ? ammo.getItem() : Items.ARROW)).createArrow(level, ammo, player, stack);
        arrow.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, power * 3.0F, 1.0F);
        arrow.setCritArrow(power == 1.0F);
        level.addFreshEntity(arrow);
        stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(player.getUsedItemHand()));
        if (!player.hasInfiniteMaterials()) ammo.shrink(1);
    }
}
