package com.fentetia.hole.outils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** Craie du Géomancien — objet vivant. Un clic droit sur un support pose une marque orientée ;
 *  un clic sur une marque existante en change le symbole. */
public class Craie extends ObjetAide {

    public Craie(Item.Properties p) {
        super(p);
    }

    /**
     * Trace une marque orientée vers {@code support.relative(face)} ; renvoie la position de la marque
     * posée, ou {@code null} si la place n'est pas libre. N'use ni ne consomme la craie.
     */
    public static BlockPos tracer(ServerLevel level, BlockPos support, Direction face, int symbole) {
        BlockPos cible = support.relative(face);
        BlockState ici = level.getBlockState(cible);
        // The target must be replaceable (air, plants and the like) and hold no fluid, so a mark
        // never sits in water.
        if (!ici.canBeReplaced() || !ici.getFluidState().isEmpty()) return null;
        BlockState marque = Outils.MARQUE.get().defaultBlockState()
                .setValue(BlocMarque.FACING, face).setValue(BlocMarque.SYMBOLE, symbole);
        // Survival is checked with the facing already set, so the support's face decides.
        if (!marque.canSurvive(level, cible)) return null;
        // Flag 3: block update plus client sync.
        level.setBlock(cible, marque, 3);
        return cible;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        BlockState cible = ctx.getLevel().getBlockState(ctx.getClickedPos());
        // The client only reports success and places nothing. The server acts.
        if (!(ctx.getLevel() instanceof ServerLevel serveur)) return InteractionResult.SUCCESS;

        // Clic sur une marque existante : on change son symbole.
        if (cible.is(Outils.MARQUE.get())) {
            // Symbols cycle 0→1→2→3→0. SYMBOLE must accept 0 to 3 or setValue throws.
            int suivant = (cible.getValue(BlocMarque.SYMBOLE) + 1) % 4;
            serveur.setBlock(ctx.getClickedPos(), cible.setValue(BlocMarque.SYMBOLE, suivant), 3);
            serveur.playSound(null, ctx.getClickedPos(), SoundEvents.CALCITE_HIT, SoundSource.PLAYERS, 0.8f, 1.6f);
            Player joueur = ctx.getPlayer();
            if (joueur != null) {
                // One message key per symbol, suffixed 0 to 3.
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.craie." + suivant), true);
            }
            return InteractionResult.CONSUME;
        }

        // Sinon : marque neuve, sur la face cliquée.
        if (tracer(serveur, ctx.getClickedPos(), ctx.getClickedFace(), 0) == null) return InteractionResult.FAIL;
        serveur.playSound(null, ctx.getClickedPos(), SoundEvents.CALCITE_STEP, SoundSource.PLAYERS, 1f, 1.4f);

        ItemStack stack = ctx.getItemInHand();
        Player joueur = ctx.getPlayer();
        // Only placing a new mark costs durability. Cycling a symbol is free.
        if (joueur != null) stack.hurtAndBreak(1, joueur, LivingEntity.getSlotForHand(ctx.getHand())); // s'use piano piano
        return InteractionResult.CONSUME;
    }
}
