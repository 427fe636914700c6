package com.fentetia.hole.escalade;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Base des objets d'escalade. Le tooltip donne la famille en gris, la version en cyan
 * (rang supérieur à 0), puis l'ajout propre à l'objet.
 */
public abstract class ObjetEscalade extends Item implements Famille {

    /**
     * Rank 0 is the base version; the rank indexes per-rank tables such as ECHELLE_L and
     * PORTEE_FILET.
     */
    public final int rang;

    protected ObjetEscalade(Properties props, int rang) {
        super(props);
        this.rang = rang;
    }

    @Override
    public abstract String famille();

    @Override
    public void appendHoverText(ItemStack s, TooltipContext ctx, java.util.List<Component> t, TooltipFlag flag) {
        // The version line's translation key is the item's registry path.
        String id = net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(this).getPath();
        t.add(Component.translatable("tooltip.fentetia_hole." + famille()).withStyle(ChatFormatting.GRAY));
        // Only ranks above 0 get a version line.
        if (rang > 0)
            t.add(Component.translatable("tooltip.fentetia_hole." + id).withStyle(ChatFormatting.DARK_AQUA));
        plus(s, t);
    }

    /** Ajout optionnel (portée, barreaux, réceptions). */
    protected void plus(ItemStack s, java.util.List<Component> t) {}
}
