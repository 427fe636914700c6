/*
 * Climbing harness item that always reports the legs slot as its equipment slot and hands
 * right-clicks to Equiper.clic, which is given the legs slot, Baudriers::monte to read a harness
 * mounted on leggings, and a test matching any Baudrier stack. Its tooltip lists the gear stored
 * in the PORTE_MATERIEL component, then a mounting hint.
 */
package com.fentetia.hole.escalade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

/** Baudrier : s'équipe aux jambières, ou se monte sur une jambière. */
public class Baudrier extends ObjetEscalade {

    public Baudrier(Item.Properties props, int rang) {
        super(props, rang);
    }

    @Override
    public String famille() {
        return "hole_baudrier";
    }

    @Override
    public EquipmentSlot getEquipmentSlot(ItemStack stack) {
        return EquipmentSlot.LEGS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player joueur, InteractionHand main) {
        return Equiper.clic(level, joueur, main, EquipmentSlot.LEGS, RecetteAccessoire::jambieres,
                Baudriers::monte, RecetteAccessoire::monter,
                s -> s.getItem() instanceof Baudrier, "baudrier");
    }

    /// Porte du matériel à partir du rang 1.
    public boolean porteMateriel() {
        return rang >= 1;
    }

    @Override
    protected void plus(ItemStack pile, List<Component> lignes) {
        // When the stack has no PORTE_MATERIEL component, no gear lines are added and only the
        // mounting hint shows.
        ItemContainerContents dedans = pile.get(Escalade.PORTE_MATERIEL.get());
        if (dedans != null) {
            // Each non-empty stack gives one line, with a count only above one: three ropes show "
            // - name x3", a single one shows " - name".
            dedans.nonEmptyItems().forEach(p -> lignes.add(Component.literal(" - ")
                    .append(p.getHoverName()).append(p.getCount() > 1 ? " x" + p.getCount() : "")
                    .withStyle(ChatFormatting.DARK_GRAY)));
        }
        lignes.add(Component.translatable("tooltip.fentetia_hole.baudrier.monter").withStyle(ChatFormatting.DARK_GRAY));
    }
}
