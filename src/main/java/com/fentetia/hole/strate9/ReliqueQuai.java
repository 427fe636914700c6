/*
 * Server-side item logic for the dock relic: using it near the dock station, in stratum 8 or 9,
 * finds a nearby platform or places one, then starts it if the player stands on its deck. Each
 * failed step shows an action-bar message and consumes the click. A helper reports whether a
 * player counts as carrying the relic.
 */
package com.fentetia.hole.strate9;

import com.fentetia.hole.strate.Strates;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Relique du quai : clic droit au quai = poser la plateforme si besoin et la
 *  mettre en route vers l'autre strate. */
public class ReliqueQuai extends Item {

    public ReliqueQuai(Properties proprietes) {
        super(proprietes);
    }

    /** Vrai si le joueur porte la relique, ou s'il est en mode créatif. */
    public static boolean porte(Player joueur) {
        // Creative players count as carrying it without owning the item; otherwise the main
        // inventory list is scanned, then the offhand.
        if (joueur.getAbilities().instabuild) return true;
        for (ItemStack s : joueur.getInventory().items)
            if (s.is(Strate9.RELIQUE.get())) return true;
        return joueur.getOffhandItem().is(Strate9.RELIQUE.get());
    }

    @Override
    public boolean isFoil(ItemStack pile) {
        // Every stack of this item is drawn with the enchantment glint.
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // The client only acknowledges the click; all checks and placement happen on the server.
        if (niveau.isClientSide) return InteractionResultHolder.success(pile);
        int[] q = Quai9.station();
        // The station is null while no stratum 8 terrain exists, so the relic does nothing until
        // then, as it does outside both strata.
        if (q == null || (!Strates.estS8(niveau) && !Strates.estS9(niveau))) {
            joueur.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("message.fentetia_hole.quai9.loin_strate"), true);
            return InteractionResultHolder.consume(pile);
        }
        // Il faut être près du quai, en distance horizontale et en altitude.
        double dx = joueur.getX() - (q[0] + 0.5), dz = joueur.getZ() - (q[1] + 0.5);
        // Horizontal distance only, measured to the centre of the station column.
        double distance = Math.sqrt(dx * dx + dz * dz);
        boolean enS8 = Strates.estS8(niveau);
        // In stratum 8 the target is the upper dock (saved height, else the station floor); in
        // stratum 9 it is the fixed lower dock at 196.
        double yQuai = enS8 ? Quai9.yHaut(niveau.getServer()) : Quai9.yBas();
        // Example: in stratum 9, 20 blocks away at y 200 gives 20 < 24 and |200 - 196| = 4 < 10,
        // so near; the same spot in stratum 8 fails the 12-block limit.
        boolean pres = distance < (enS8 ? 12 : 24) && Math.abs(joueur.getY() - yQuai) < 10;
        if (!pres) {
            joueur.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("message.fentetia_hole.quai9.distance",
                            (int) distance, (int) Math.round(yQuai)), true);
            niveau.playSound(null, joueur.blockPosition(),
                    net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
                    net.minecraft.sounds.SoundSource.PLAYERS, 0.6F, 1.4F);
            return InteractionResultHolder.consume(pile);
        }
        List<PlateformeQuai> liste = niveau.getEntitiesOfClass(PlateformeQuai.class,
                joueur.getBoundingBox().inflate(24, 16, 24));
        // Only the first platform returned is used.
        PlateformeQuai pq = liste.isEmpty() ? null : liste.get(0);
        if (pq == null) {
            // From stratum 8 this passes 0 as the last argument, the same value construire uses
            // there; from stratum 9 it passes 2.
            pq = PlateformeQuai.poser((ServerLevel) niveau, q[0] + 0.5, yQuai, q[1] + 0.5,
                    enS8 ? 0 : 2);
        }
        // A platform already travelling is not started again.
        if (pq.enRoute()) {
            joueur.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("message.fentetia_hole.quai9.en_route"), true);
            return InteractionResultHolder.consume(pile);
        }
        // On ne démarre que si le joueur est sur le pont.
        if (!pq.surLePont(joueur)) {
            joueur.displayClientMessage(net.minecraft.network.chat.Component
                    .translatable("message.fentetia_hole.quai9.monter"), true);
            return InteractionResultHolder.consume(pile);
        }
        pq.demarrer();
        return InteractionResultHolder.consume(pile);
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> lignes, TooltipFlag drapeau) {
        lignes.add(Component.translatable("item.fentetia_hole.hole_relique_quai.desc").withStyle(ChatFormatting.GOLD));
    }
}
