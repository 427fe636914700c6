package com.fentetia.mobhead;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * Tête de mob : item portable en casque et bloc posable, qui identifie le mob grâce aux composants de
 * données de l'item : entité et variante. Le même type d'item est produit pour n'importe quel type de mob,
 * nommé par {@link MobHeadNames} et coloré selon la rareté de {@link HeadDropChances}.
 */
public class MobHeadItem extends StandingAndWallBlockItem implements Equipable {

    public MobHeadItem(Block standingBlock, Block wallBlock, Properties properties) {
        super(standingBlock, wallBlock, properties, Direction.DOWN);
    }

    /** Nom propre au mob via {@link MobHeadNames}, avec la couleur de rareté dans l'inventaire. */
    @Override
    public Component getName(ItemStack stack) {
        ResourceLocation entityId = MobHeadData.entityId(stack);
        // Without an entity id, the plain item name is used and no rarity colour is applied.
        if (entityId == null) return super.getName(stack);

        String variant = MobHeadData.variant(stack);
        // The rarity is worked out from the same id and variant as the drop chance, so the colour
        // matches the tooltip percentage.
        return MobHeadNames.headName(entityId, variant).withStyle(HeadDropChances.rarity(entityId, variant).color());
    }

    /** Ligne grise de chance de drop, complétée en mode avancé de l'identifiant. */
    @Override
    public void appendHoverText(
            ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);

        ResourceLocation entityId = MobHeadData.entityId(stack);
        if (entityId == null) return;

        // The percentage goes into the translated line as its only argument.
        String chance = HeadDropChances.formatPercent(
                HeadDropChances.chance(entityId, MobHeadData.variant(stack)));
        tooltip.add(Component.translatable("item.fentetia.mob_head.chance", chance)
                .withStyle(ChatFormatting.GRAY));

        // Advanced tooltips also show the raw id, which helps with modded mobs whose names may be
        // untranslated.
        if (flag.isAdvanced()) {
            tooltip.add(Component.literal(entityId.toString()).withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** Les têtes se portent dans l'emplacement de casque. */
    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }
}
