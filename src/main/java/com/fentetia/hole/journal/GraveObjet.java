/*
 * Item form of an engraved block. Its word lives in the stack's BLOCK_STATE data component, which
 * BlockItem applies to the state it places. mot reads that component and avecMot writes it. The
 * name gets a " : word" suffix from the block's strate order, and the tooltip adds the word's
 * meaning when Lexique knows it.
 */
package com.fentetia.hole.journal;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/** Objet d'un bloc gravé : garde le mot dans l'état du bloc et l'affiche dans son nom et son infobulle. */
public class GraveObjet extends BlockItem {
    private final GraveLocal bloc;

    public GraveObjet(GraveLocal bloc, Item.Properties proprietes) {
        super(bloc, proprietes);
        this.bloc = bloc;
    }

    public static int mot(ItemStack pile, IntegerProperty variante) {
        // A missing component or a missing property both give word 0.
        BlockItemStateProperties etats = pile.get(DataComponents.BLOCK_STATE);
        Integer valeur = etats == null ? null : etats.get(variante);
        return valeur == null ? 0 : valeur;
    }

    public static ItemStack avecMot(ItemStack pile, IntegerProperty variante, int mot) {
        // This writes a fresh component with only this property, dropping any others the stack
        // held, and it changes and returns the same stack.
        pile.set(DataComponents.BLOCK_STATE, BlockItemStateProperties.EMPTY.with(variante, mot));
        return pile;
    }

    public String motDe(ItemStack pile) {
        List<String> ordre = Inscriptions.ordre(bloc.strate());
        // The stored index is capped at the last entry. With 5 words and a stored 9, for example,
        // entry 4 is shown.
        return ordre.get(Math.min(mot(pile, GraveLocal.MOT), ordre.size() - 1));
    }

    @Override
    public Component getName(ItemStack pile) {
        return Component.translatable(getDescriptionId(pile)).append(" : " + motDe(pile));
    }

    @Override
    public void appendHoverText(ItemStack pile, TooltipContext contexte, List<Component> lignes, TooltipFlag drapeau) {
        String mot = motDe(pile);
        // indexOf returns -1 for a word absent from Lexique, and then only the word is shown.
        int rang = Lexique.MOTS.indexOf(mot);
        lignes.add(Component.literal(mot + (rang < 0 ? "" : " : " + Lexique.SENS.get(rang)))
                .withStyle(ChatFormatting.GRAY));
        lignes.add(Component.translatable("item.fentetia_hole.hole_ciseau_graveur.tip").withStyle(ChatFormatting.DARK_GRAY));
    }
}
