/*
 * A piton item, one per material index, that the player drives into a wall. On the server, useOn
 * calls poser with a random pull in the range 0 to 1 and the hammer value from Ancrages.marteau.
 * poser checks the face, the target space and the rock hardness, and returns 0 when placed, 1 when
 * bent or 2 when refused. Outcomes 0 and 1 both use up one item, unless the player is in creative
 * mode; outcome 2 keeps it. The tooltip reads this material's figures from the BlocPiton tables.
 */
package com.fentetia.hole.corde;

import com.fentetia.hole.escalade.Ancrages;
import com.fentetia.hole.escalade.Marteau;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Le piton, par matière : il se fiche sur une face latérale de la paroi, et
 * peut se tordre dans la roche dure.
 */
public class ObjetPiton extends Item {
    /** Index de matière dans les tables de BlocPiton. */
    public final int matiere;

    /**
     * matiere indexes BlocPiton.PLIE, PERTE and LONGUEUR and sets the block's MATIERE value, so it
     * must fit those tables; Cordes registers 0 to 3.
     */
    public ObjetPiton(Properties p, int matiere) {
        super(p);
        this.matiere = matiere;
    }

    /**
     * La pose sans marteau : 0 planté, 1 tordu, 2 le mur l'a refusé.
     */
    public static int poser(ServerLevel level, BlockPos mur, Direction face, int matiere, float tirage) {
        // Passes -1 as the hammer value to Marteau.torsion.
        return poser(level, mur, face, matiere, tirage, -1);
    }

    public static int poser(ServerLevel level, BlockPos mur, Direction face, int matiere, float tirage, int marteau) {
        // Only north, south, east and west faces accept a piton; up and down return 2 at once.
        if (!face.getAxis().isHorizontal()) {
            return 2;
        }
        // The piton goes into the space in front of the clicked face and points back at the wall.
        // That space must be loaded, free and backed by the wall, as judged by Ancrage.libre and
        // Ancrage.appui.
        BlockPos cible = mur.relative(face);
        Direction vers = face.getOpposite();
        if (!level.isLoaded(cible) || !Ancrage.libre(level, cible)
                || !Ancrage.appui(level, cible, vers)) {
            return 2;
        }
        // La dureté de la roche décide : l'incassable refuse, la roche dure
        // peut tordre le piton.
        BlockState roche = level.getBlockState(mur);
        // Unbreakable blocks report a negative destroy speed, so they are refused here.
        float durete = roche.getDestroySpeed(level, mur);
        if (durete < 0.0F) {
            return 2; // l'incassable ne se perce pas
        }
        // Bending needs both hard rock and a pull below PLIE[matiere] times the hammer torsion. If
        // that product were 0.25, a pull of 0.2 would bend the piton and 0.6 would plant it.
        // Softer rock never bends it.
        if (durete >= BlocPiton.ROCHE_DURE && tirage < BlocPiton.PLIE[matiere] * Marteau.torsion(marteau)) {
            level.playSound(null, cible, SoundEvents.ITEM_BREAK,
                    SoundSource.BLOCKS, 0.8F, 0.7F);
            return 1;
        }
        // Flag 3 updates neighbours and clients. The sound pitch rises with material, from 1.6 for
        // index 0 to 1.9 for index 3.
        level.setBlock(cible, Cordes.PITON.get().defaultBlockState()
                .setValue(BlocPiton.FACING, vers)
                .setValue(BlocPiton.MATIERE, matiere), 3);
        level.playSound(null, cible, SoundEvents.ANVIL_PLACE,
                SoundSource.BLOCKS, 0.35F, 1.6F + 0.1F * matiere);
        return 0;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        if (!(ctx.getLevel() instanceof ServerLevel level)) {
            // On the client, it returns SUCCESS without placing anything.
            return InteractionResult.SUCCESS;
        }
        Player joueur = ctx.getPlayer();
        int r = poser(level, ctx.getClickedPos(), ctx.getClickedFace(), this.matiere,
                level.getRandom().nextFloat(),
                Ancrages.marteau(joueur));
        if (r == 2) {
            if (joueur != null) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.piton.paroi"), true);
            }
            return InteractionResult.FAIL;
        }
        // A bent piton falls through to the shrink below, so it uses up the item just as a placed
        // one does.
        if (r == 1) {
            if (joueur != null) {
                joueur.displayClientMessage(Component.translatable("message.fentetia_hole.piton.tordu"), true);
            }
            // Tordu : le piton est perdu quand même.
        }
        if (joueur == null || !joueur.getAbilities().instabuild) {
            ctx.getItemInHand().shrink(1);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext contexte, List<Component> tooltips, TooltipFlag flag) {
        tooltips.add(Component.translatable("tooltip.fentetia_hole.piton").withStyle(ChatFormatting.GRAY));
        tooltips.add(Component.translatable("tooltip.fentetia_hole.piton.stats",
                Math.round(BlocPiton.PLIE[this.matiere] * 100),
                Math.round(BlocPiton.PERTE[this.matiere] * 100),
                BlocPiton.LONGUEUR[this.matiere]).withStyle(ChatFormatting.DARK_GRAY));
    }
}
