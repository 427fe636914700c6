/*
 * A single-stack item that is thrown as a die projectile and named after the material stored on
 * its stack. Use plays a throw sound, spawns a DeLance on the server carrying a one-item copy of
 * the stack, puts the item on an 8-tick cooldown and removes it unless the player is in creative
 * mode.
 */
package com.fentetia.astrede;

import java.util.List;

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
import net.minecraft.world.level.block.Block;

/** Item du dé: nommé d'après sa matière, lancé comme projectile. */
public class DeAstreItem extends Item {
    public DeAstreItem(Item.Properties proprietes) {
        // The stack limit of 1 is forced here whatever properties the caller passed.
        super(proprietes.stacksTo(1));
    }

    @Override
    public Component getName(ItemStack pile) {
        // When the stack holds no material that maps to a block, the default item name is kept.
        Block bloc = MatiereDe.bloc(MatiereDe.lire(pile));
        if (bloc == null) {
            return super.getName(pile);
        }
        // The block's own name is passed as the argument of the translation key.
        return Component.translatable("item.fentetia.de_astre.matiere", bloc.getName());
    }

    @Override
    public void appendHoverText(
            ItemStack pile,
            Item.TooltipContext contexte,
            List<Component> texte,
            TooltipFlag drapeau
    ) {
        texte.add(Component.translatable("item.fentetia.de_astre.usage"));
        texte.add(Component.translatable("item.fentetia.de_astre.lancer"));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        niveau.playSound(
                null,
                joueur.getX(),
                joueur.getY(),
                joueur.getZ(),
                SoundEvents.SNOWBALL_THROW,
                SoundSource.PLAYERS,
                0.6F,
                0.85F
        );

        if (!niveau.isClientSide) {
            // DeLance keeps its own one-item copy, so shrinking the held stack below does not
            // change the thrown item.
            DeLance lance = new DeLance(niveau, joueur, pile);
            // Thrown along the player's pitch and yaw with no extra pitch, speed 0.9 and
            // inaccuracy 0.4.
            lance.shootFromRotation(joueur, joueur.getXRot(), joueur.getYRot(), 0.0F, 0.9F, 0.4F);
            niveau.addFreshEntity(lance);
        }
        // Applied on both sides, so the client also sees the 8-tick cooldown.
        joueur.getCooldowns().addCooldown(this, 8);
        // Creative players keep the die after throwing it.
        if (!joueur.getAbilities().instabuild) {
            pile.shrink(1);
        }
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide());
    }
}
