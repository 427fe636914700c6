/*
 * Lets a player with the FRACTURE effect heal it. On the server the item calls
 * OsFragiles.ressouder, reports an "attelle" event, plays a bone sound, starts a cooldown and uses
 * up one item from the stack.
 */
package com.fentetia.hole.strate10;

import com.fentetia.hole.succes.EvenementsS9;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Attelle d'os : ressoude une fracture, puis est consommée. */
public class AttelleOs extends Item {
    public AttelleOs(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without a fracture the use passes, so nothing is consumed and no cooldown starts.
        if (!player.hasEffect(Strate10.FRACTURE)) return InteractionResultHolder.pass(stack);
        // All effects run only on the server; the client just returns the sided success result.
        if (!level.isClientSide) {
            OsFragiles.ressouder(player);
            EvenementsS9.pour(player, "attelle");
            level.playSound(null, player.blockPosition(), SoundEvents.BONE_BLOCK_PLACE, SoundSource.PLAYERS, 1.0F, 0.80F);
            // 40 ticks is two seconds at 20 ticks per second, and the cooldown blocks every stack
            // of this item.
            player.getCooldowns().addCooldown(this, 40);
            stack.consume(1, player);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.translatable("item.fentetia_hole.hole_attelle_os.desc").withStyle(ChatFormatting.GRAY));
    }
}
