/*
 * The held desire-egg item tied to one Palier tier and to a block supplier. Right-clicking only
 * calls the ouvrirEcran hook on the client, which client code must assign. Sneaking and clicking
 * the top face of a block places the egg's block in the space above and uses up one egg on the
 * server. The tooltip lists lines that depend on the tier's powers and level, plus a line for eggs
 * sealed by GardeDesir.
 */
package com.fentetia.hole.oeuf;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * L'objet tenu en main — l'œuf de désir.
 *
 * <p>Usages :
 * <ul>
 *   <li>clic droit — ouvrir l'écran du vœu ;</li>
 *   <li>accroupi, clic sur le dessus d'un bloc — poser l'œuf en bloc au-dessus.</li>
 * </ul>
 */
public class ObjetOeufDesir extends Item {
    /** Ouverture d'écran — côté client seulement, à brancher par le code client. */
    public static volatile Consumer<InteractionHand> ouvrirEcran;

    /**
     * GardeDesir.sauver reads this to send the tier level to the client.
     */
    public final Palier palier;
    /**
     * The supplier is resolved only when placing, so the block need not exist yet when the item is
     * constructed.
     */
    private final Supplier<? extends Block> bloc;

    public ObjetOeufDesir(Palier palier, Supplier<? extends Block> bloc, Properties proprietes) {
        super(proprietes);
        this.palier = palier;
        this.bloc = bloc;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        if (niveau.isClientSide()) {
            // The volatile field is read once into a local, so the null check and the call see the
            // same value.
            Consumer<InteractionHand> ouvrir = ouvrirEcran;
            if (ouvrir != null) {
                ouvrir.accept(main);
            }
        }
        // Nothing is consumed. Success is reported on both sides, so the hand swings even though
        // the server does no work here.
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide());
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        Player joueur = ctx.getPlayer();
        // Placement needs sneaking and a click on the UP face. PASS in every other case lets
        // normal interaction go ahead.
        if (joueur == null || !joueur.isSecondaryUseActive()
                || ctx.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        Level niveau = ctx.getLevel();
        // The egg goes above the clicked block; for example, clicking the top of (10, 64, -3)
        // targets (10, 65, -3).
        BlockPos pos = ctx.getClickedPos().above();
        BlockState etat = bloc.get().defaultBlockState();
        // Both sides run this check: an occupied, non-replaceable space or a spot where the block
        // cannot survive gives FAIL and uses no egg.
        if (!niveau.getBlockState(pos).canBeReplaced() || !etat.canSurvive(niveau, pos)) {
            return InteractionResult.FAIL;
        }
        if (!niveau.isClientSide()) {
            // Flag 3 notifies neighbours and sends the change to clients.
            niveau.setBlock(pos, etat, 3);
            niveau.playSound(null, pos, SoundEvents.DECORATED_POT_PLACE, SoundSource.BLOCKS, 0.8f, 1.2f);
            niveau.gameEvent(joueur, GameEvent.BLOCK_PLACE, pos);
            ctx.getItemInHand().consume(1, joueur);
        }
        return InteractionResult.sidedSuccess(niveau.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext ctx, List<Component> lignes, TooltipFlag drapeau) {
        lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.palier",
                palier.niveau(), palier.quantite()).withStyle(ChatFormatting.GOLD));
        // The alteration line appears only for a positive radius.
        if (palier.rayonAlteration() > 0) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.alteration",
                    palier.rayonAlteration()).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (palier.a(Palier.Pouvoir.CREATURES)) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.creatures",
                    palier.creaturesMax()).withStyle(ChatFormatting.GREEN));
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.soins")
                    .withStyle(ChatFormatting.RED));
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.orgueil")
                    .withStyle(ChatFormatting.DARK_RED, ChatFormatting.ITALIC));
        }
        if (palier.a(Palier.Pouvoir.EFFETS)) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.effets")
                    .withStyle(ChatFormatting.AQUA));
            // forceEffets is shown as a percentage; for example, 0.75 rounds to 75.
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.effets_force",
                    Math.round(palier.forceEffets() * 100.0)).withStyle(ChatFormatting.DARK_AQUA));
        }
        if (palier.a(Palier.Pouvoir.STRUCTURES)) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.structures")
                    .withStyle(ChatFormatting.YELLOW));
        }
        // The else-if makes these exclusive: level 12 and up shows abri_s12 only, and levels 9 to
        // 11 show abri.
        if (palier.niveau() >= 12) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.abri_s12",
                    7, 8).withStyle(ChatFormatting.LIGHT_PURPLE));
        } else if (palier.niveau() >= 9) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.abri")
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        if (palier.niveau() >= 10) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.ossature", 10)
                    .withStyle(ChatFormatting.GOLD));
        }
        // Level 11 is the same threshold GardeDesir.lire needs to seal an egg.
        if (palier.niveau() >= 11) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.vigueur", 10)
                    .withStyle(ChatFormatting.RED));
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.garde")
                    .withStyle(ChatFormatting.YELLOW));
        }
        if (palier.niveau() >= 13) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.tempete",
                    10, 24).withStyle(ChatFormatting.BLUE));
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.abri_s13")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        // This depends on the stack's own lock and not on the tier, so any sealed egg gets the
        // bold line.
        if (GardeDesir.gardien(pile)) {
            lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.gardien")
                    .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        }
        // The usage and placement hints are added for every egg, whatever its tier.
        lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.usage")
                .withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("tooltip.fentetia_hole.hole_oeuf.pose")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
