/*
 * Healing item whose work runs only on the server when use finishes. finishUsingItem calls the
 * inherited appliquer, then acts by rank: rank 0 adds a two-minute splint effect, and rank 1 and
 * up calls OsFragiles.ressouder when the target carries the fracture effect. It then spends the
 * item, by one point of wear or by removing one from the stack, unless the user is a creative
 * player. Finally it puts a player on a one-second cooldown and triggers the splint achievement
 * for a server player.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.outils.Outils;
import com.fentetia.hole.outils.Soins;
import com.fentetia.hole.strate10.OsFragiles;
import com.fentetia.hole.strate10.Strate10;
import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Attelle de gouffre : soigne à la fin de l'utilisation. Au rang 0, elle pose en plus une attelle
 * temporaire ; à partir du rang 1, elle ressoude une fracture et s'use au lieu d'être consommée.
 */
public class ObjetAttelleGouffre extends Soins implements Famille {
    public final int rang;

    public ObjetAttelleGouffre(Item.Properties proprietes, int rang) {
        super(proprietes, true);
        this.rang = rang;
    }

    @Override
    public String famille() {
        return "hole_attelle";
    }

    @Override
    public ItemStack finishUsingItem(ItemStack pile, Level niveau, LivingEntity cible) {
        if (!niveau.isClientSide) {
            appliquer(cible, true);
            if (rang == 0) {
                // 2400 ticks is two minutes at 20 ticks per second; amplifier 0, not ambient, no
                // particles, icon shown.
                cible.addEffect(new MobEffectInstance(Outils.ATTELLE, 2400, 0, false, false, true));
            }
            if (rang >= 1 && cible.hasEffect(Strate10.FRACTURE)) {
                OsFragiles.ressouder(cible);
            }
            // A null player means everyone nearby hears the sound, the user included.
            niveau.playSound(null, cible.getX(), cible.getY(), cible.getZ(),
                    SoundEvents.WOOD_PLACE, SoundSource.PLAYERS, 0.8F, 1.1F);
            // Creative players keep the item untouched; any other entity, non-players included,
            // spends it.
            if (!(cible instanceof Player joueur && joueur.getAbilities().instabuild)) {
                // À partir du rang 1, l'attelle s'use au lieu d'être consommée.
                if (rang >= 1 && pile.isDamageableItem()) {
                    // Wear goes to the slot of the hand in use; a rank-0 splint, or a stack that
                    // cannot take damage, loses one item instead.
                    pile.hurtAndBreak(1, cible, cible.getUsedItemHand() == InteractionHand.MAIN_HAND
                            ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
                } else {
                    pile.shrink(1);
                }
            }
            if (cible instanceof Player joueur) {
                // 20 ticks, one second, before the player can use this item again.
                joueur.getCooldowns().addCooldown(this, 20);
                if (joueur instanceof ServerPlayer sp) {
                    Succes.declencher(sp, "attelle_gouffre");
                }
            }
        }
        // The same stack is returned, even when it has just been emptied or broken.
        return pile;
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext contexte, List<Component> lignes,
                                TooltipFlag drapeau) {
        String id = BuiltInRegistries.ITEM.getKey(this).getPath();
        // The tooltip key is built from the item's registry path, so each registered splint needs
        // its own translation.
        lignes.add(Component.translatable("tooltip.fentetia_hole." + id).withStyle(ChatFormatting.DARK_AQUA));
    }
}
