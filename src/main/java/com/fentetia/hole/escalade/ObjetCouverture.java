/*
 * Survival blanket item. On the server, using it calls Bivouac.envelopper with the item's rank and
 * wears the stack by one point unless the player is in creative. It also plays a sound heard by
 * everyone nearby and triggers the blanket achievement.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Couverture de survie : clic droit pour s'envelopper (voir Bivouac) ; elle s'use à chaque usage. */
public class ObjetCouverture extends ObjetEscalade {
    public ObjetCouverture(Item.Properties p, int rang) { super(p, rang); }
    @Override public String famille() { return "hole_couverture_survie"; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // The client only reports success; all effects happen on the server.
        if (niveau.isClientSide) return InteractionResultHolder.success(pile);
        Bivouac.envelopper(joueur, rang);
        if (!joueur.getAbilities().instabuild) {
            // Wear lands on the slot matching the hand used, so a blanket held in the off hand
            // wears there.
            pile.hurtAndBreak(1, joueur,
                    main == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        niveau.playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.8F, 1.2F);
        if (joueur instanceof ServerPlayer sp) Succes.declencher(sp, "couverture");
        // Consume marks the use as done on the server without the client success swing.
        return InteractionResultHolder.consume(pile);
    }
}
