/*
 * Syrinx is an item that, when used, plays a random cry from TisseurSpores at the player's
 * position on the server. It alerts creatures through BeteS5.crier within 20 blocks with the
 * player as source, and triggers the "syrinx" success for server players. Both sides then put the
 * item on a 100-tick cooldown.
 */
package com.fentetia.hole.faune.s5;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * SYRINX — imite le cri du tisseur : joue un cri et alerte les bêtes dans
 * un rayon de 20 blocs. Cooldown 5 s.
 */
public class Syrinx extends Item {

    public Syrinx(Properties p) { super(p); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level n, Player j, InteractionHand main) {
        ItemStack s = j.getItemInHand(main);
        // Sound, alert and success run only on the server. The client only records the cooldown
        // and returns the result.
        if (!n.isClientSide) {
            // Passing a null player sends the sound to every nearby listener, the user included,
            // at volume 1.6 and a pitch from 0.9 to 1.1.
            n.playSound(null, j.getX(), j.getY(), j.getZ(),
                    TisseurSpores.cri(n.random), SoundSource.PLAYERS, 1.6F, 0.9F + n.random.nextFloat() * 0.2F);
            BeteS5.crier(n, j.position(), 20.0, j);
            if (j instanceof ServerPlayer sp) Succes.declencher(sp, "syrinx");
        }
        // 100 ticks is the 5-second cooldown, applied on both sides so the client shows it too.
        j.getCooldowns().addCooldown(this, 100);
        // Returns the same stack unchanged, so using the item consumes nothing.
        return InteractionResultHolder.sidedSuccess(s, n.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext c,
                                List<Component> l, TooltipFlag f) {
        l.add(Component.translatable("tooltip.fentetia_hole.hole_syrinx_imitatrice")
                .withStyle(ChatFormatting.GRAY));
    }
}
