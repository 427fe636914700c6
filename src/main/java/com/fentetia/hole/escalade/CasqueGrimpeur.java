/*
 * A rank-carrying helmet that fires the "casque_grimpeur" achievement from its inventory tick on
 * the server while this exact stack is worn. Its tooltip key and colour depend on whether the rank
 * is zero.
 */
package com.fentetia.hole.escalade;

import com.fentetia.hole.succes.Succes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Le casque du grimpeur. À partir du rang 1, son infobulle est propre au modèle.
 */
public class CasqueGrimpeur extends ArmorItem implements Famille {

    /**
     * Only zero versus nonzero matters here, and it picks the tooltip key and colour.
     */
    public final int rang;

    public CasqueGrimpeur(Holder<ArmorMaterial> materiau, Properties props, int rang) {
        super(materiau, ArmorItem.Type.HELMET, props);
        this.rang = rang;
    }

    @Override
    public String famille() {
        return "hole_casque_grimpeur";
    }

    /** Porté sur la tête : déclenche le succès du casque. */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selectionne) {
        // Clients and entities other than server players are skipped.
        if (level.isClientSide || !(entity instanceof ServerPlayer sp)) {
            return;
        }
        // Identity comparison means only this stack instance, worn on the head, counts. Because
        // this runs every tick, declencher is called again on each tick it is worn.
        if (sp.getItemBySlot(EquipmentSlot.HEAD) == stack) {
            Succes.declencher(sp, "casque_grimpeur");
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        String chemin = BuiltInRegistries.ITEM.getKey(this).getPath();
        // Rank 0 uses the shared family key in gray. Higher ranks use "tooltip.fentetia_hole."
        // plus the item's registry path in dark aqua, so each model needs its own translation.
        lignes.add(Component.translatable("tooltip.fentetia_hole." + (rang == 0 ? famille() : chemin))
                .withStyle(rang == 0 ? ChatFormatting.GRAY : ChatFormatting.DARK_AQUA));
    }
}
