/*
 * Fires a flare in the direction the player looks. The sound, the use statistic and the item
 * consumption happen on both sides. Only the server spawns the FuseeEclairante entity for this
 * rank. The tooltip puts the flare's duration in seconds ahead of the common climbing-item lines.
 */
package com.fentetia.hole.escalade;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Fusée éclairante : tirée dans la direction du regard ; sa durée dépend du rang. */
public class ObjetFusee extends ObjetEscalade {

    public ObjetFusee(Properties props, int rang) { super(props, rang); }

    @Override
    public String famille() { return "hole_fusee_eclairante"; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level n, Player j, InteractionHand main) {
        ItemStack s = j.getItemInHand(main);
        n.playSound(null, j.getX(), j.getY(), j.getZ(), SoundEvents.FIRECHARGE_USE,
                SoundSource.PLAYERS, 0.6F, 1.6F);
        if (!n.isClientSide) {
            FuseeEclairante f = new FuseeEclairante(n, j, rang);
            // A roll offset of zero, speed 1.2 and inaccuracy 0.5 launch the flare along the
            // player's pitch and yaw.
            f.shootFromRotation(j, j.getXRot(), j.getYRot(), 0.0F, 1.2F, 0.5F);
            n.addFreshEntity(f);
        }
        j.awardStat(net.minecraft.stats.Stats.ITEM_USED.get(this));
        s.consume(1, j);
        // sidedSuccess gives success on the client and consume on the server.
        return InteractionResultHolder.sidedSuccess(s, n.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, java.util.List<Component> t, TooltipFlag f) {
        // DUREE_FUSEE is in ticks; dividing by 20 gives whole seconds, so 600 ticks shows 30.
        t.add(Component.translatable("tooltip.fentetia_hole.fusee.duree", Lumieres.DUREE_FUSEE[rang] / 20)
                .withStyle(ChatFormatting.BLUE));
        super.appendHoverText(s, ctx, t, f);
    }
}
