package com.fentetia.hole.escalade;

import com.fentetia.hole.butin.Butins;
import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Les rations compressées. Se mangent vite ; l'effet dépend du rang :
 *  - rang 1 : remplit la réserve des gants
 *  - rang 3 : retire la lenteur et la fatigue de minage
 */
public class ObjetRations extends ObjetEscalade {

    public ObjetRations(Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "hole_rations";
    }

    // se mangent vite
    @Override
    public int getUseDuration(ItemStack s, LivingEntity e) {
        // 8 ticks against the usual 32 for food.
        return Bivouac.MANGER;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack s, Level n, LivingEntity e) {
        // The parent eats and consumes the stack first. The effects below run only on the server.
        ItemStack r = super.finishUsingItem(s, n, e); // consommé en survie
        if (n.isClientSide) return r;
        if (e instanceof Player j) {
            // Only rang 1 and rang 3 have an extra effect. Every rang triggers the success.
            if (rang == 1) {
                int max = Grimpe.reserveGants(j);
                // The glove reserve is set to its maximum from Grimpe.reserveGants.
                j.setData(Butins.RESTE, max); // repose les gants (réserve pleine)
            }
            if (rang == 3) {
                j.removeEffect(MobEffects.MOVEMENT_SLOWDOWN);
                j.removeEffect(MobEffects.DIG_SLOWDOWN);
            }
            if (j instanceof ServerPlayer sp) Succes.declencher(sp, "rations");
        }
        return r;
    }

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, List<Component> t,
                                TooltipFlag f) {
        // No extra line is added here.
        super.appendHoverText(s, ctx, t, f);
    }

}
