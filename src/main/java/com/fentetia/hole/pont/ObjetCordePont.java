/*
 * Rope item of one calibre. On the server a right click asks ActionsPont.departValide for a start
 * position and fails if there is none. Otherwise it throws a CordePontLancee carrying a one-item
 * copy, at speed VITESSE[calibre] with 0.4 inaccuracy. It then plays a sound pitched by calibre,
 * starts a 15-tick cooldown and uses up one item unless the player is in creative mode. The
 * tooltip shows PORTEE[calibre].
 */
package com.fentetia.hole.pont;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Corde de pont d'un calibre donné, lancée en clic droit depuis un départ valide. */
public class ObjetCordePont extends Item {
    /**
     * This indexes Ponts.PORTEE and Ponts.VITESSE, so it must be a valid index into both.
     */
    public final int calibre;

    public ObjetCordePont(Item.Properties proprietes, int calibre) {
        super(proprietes);
        this.calibre = calibre;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack objet = joueur.getItemInHand(main);
        if (niveau instanceof ServerLevel && joueur instanceof ServerPlayer serveurJoueur) {
            BlockPos depart = ActionsPont.departValide(serveurJoueur);
            if (depart == null) return InteractionResultHolder.fail(objet);
            // The paye flag is true outside creative mode, matching the shrink below.
            CordePontLancee corde = new CordePontLancee(niveau, serveurJoueur, depart, calibre, !serveurJoueur.getAbilities().instabuild);
            // The projectile gets its own one-item copy before the stack is shrunk.
            corde.setItem(objet.copyWithCount(1));
            corde.shootFromRotation(serveurJoueur, serveurJoueur.getXRot(), serveurJoueur.getYRot(), 0.0F, Ponts.VITESSE[calibre], 0.4F);
            niveau.addFreshEntity(corde);
            // Pitch rises with calibre: 0 gives 0.6 and 2 gives 0.8.
            niveau.playSound(null, serveurJoueur.getX(), serveurJoueur.getY(), serveurJoueur.getZ(),
                    SoundEvents.FISHING_BOBBER_THROW, SoundSource.PLAYERS, 0.8F, 0.6F + 0.1F * calibre);
            // The cooldown applies in creative mode too.
            joueur.getCooldowns().addCooldown(this, 15);
            if (!serveurJoueur.getAbilities().instabuild) objet.shrink(1);
        }
        // The client returns success without acting; the server reaches this only after a
        // successful throw.
        return InteractionResultHolder.sidedSuccess(objet, niveau.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack objet, Item.TooltipContext contexte, List<Component> infos, TooltipFlag drapeau) {
        infos.add(Component.translatable("item.fentetia_hole.hole_corde_pont.portee", Ponts.PORTEE[calibre]).withStyle(ChatFormatting.GRAY));
        infos.add(Component.translatable("item.fentetia_hole.hole_corde_pont.aide").withStyle(ChatFormatting.DARK_GRAY));
    }
}
