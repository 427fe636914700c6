/*
 * Parachute item whose stack can be marked as needing refolding. While marked, right-click starts
 * a timed hold with a brush animation and a sound every 20 ticks. When the hold finishes,
 * finishUsingItem removes the A_REPLIER component. While unmarked, right-click only shows the
 * rank's threshold from Chutes.SEUIL. The marked state also changes the displayed name and adds a
 * tooltip line.
 */
package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * Parachute : après usage il doit être replié, par un clic droit maintenu
 * tant qu'il n'est pas ouvert. Replié, un clic droit rappelle son seuil.
 */
public class ObjetParachute extends ObjetEscalade {

    public ObjetParachute(Item.Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "hole_parachute";
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand main) {
        ItemStack stack = player.getItemInHand(main);
        if (Chutes.aReplier(stack)) {
            // Refolding is refused while the player's parachute state has ouvert at zero or above.
            if (Chutes.etat(player).ouvert >= 0) return InteractionResultHolder.fail(stack);
            // The game calls finishUsingItem only after getUseDuration ticks of holding. Releasing
            // earlier leaves the stack marked.
            player.startUsingItem(main);  // se replie au bout du clic maintenu
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.WOOL_HIT, SoundSource.PLAYERS, 0.8F, 1.0F);
            return InteractionResultHolder.consume(stack);
        }
        // The message is sent only on the server side. The cast truncates the threshold: 12.7
        // shows as 12.
        if (!level.isClientSide) player.displayClientMessage(
                Component.translatable("message.fentetia_hole.parachute.pret",
                        (int) Chutes.SEUIL[rang]), true);
        // Pass lets the click go to other handling, since no use starts.
        return InteractionResultHolder.pass(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return Chutes.REPLIER;  // 5 s de repliage
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BRUSH;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int remaining) {
        // remaining counts down, and integer division makes the pitch step: 80 gives 0.8 + 0.4 =
        // 1.2, then 60 gives 1.1, falling as the refold nears its end.
        if (!level.isClientSide && remaining % 20 == 0) {
            level.playSound(null, user.getX(), user.getY(), user.getZ(),
                    SoundEvents.WOOL_PLACE, SoundSource.PLAYERS, 0.7F,
                    0.8F + 0.1F * (remaining / 20));
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        // Checked again because the hold ends here. Removing the A_REPLIER component is the only
        // step that clears the marker.
        if (Chutes.aReplier(stack)) {
            // Repliage terminé : le parachute est de nouveau prêt.
            stack.remove(Chutes.A_REPLIER.get());
            level.playSound(null, user.getX(), user.getY(), user.getZ(),
                    SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 1.0F, 1.0F);
            if (user instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable(
                        "message.fentetia_hole.parachute.replie"), true);
            }
        }
        // The same stack is returned, so finishing the refold never consumes the parachute.
        return stack;
    }

    @Override
    public Component getName(ItemStack stack) {
        // While marked, the normal name is passed as an argument into the parachute_a_replier
        // translation.
        return Chutes.aReplier(stack)
                ? Component.translatable("item.fentetia_hole.parachute_a_replier", super.getName(stack))
                : super.getName(stack);
    }

    @Override
    protected void plus(ItemStack stack, List<Component> out) {
        out.add(Component.translatable("tooltip.fentetia_hole.seuil_parachute",
                (int) Chutes.SEUIL[rang]).withStyle(ChatFormatting.BLUE));
        if (Chutes.aReplier(stack)) {
            out.add(Component.translatable("tooltip.fentetia_hole.a_replier")
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
