package com.fentetia.faune.butin;

import com.fentetia.faune.betes.Crabe;
import com.fentetia.faune.betes.Homard;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * Piolet harpon — arme de main principale. Dans l'eau, il hisse le joueur
 * sur le rebord le plus proche droit devant ; contre les crabes, homards et
 * tortues, il use leur armure et frappe un coup supplémentaire.
 */
public class PioletHarpon extends Item {

    /**
     * Durability 420. Both modifiers add to the wielder's base values and apply only in the main
     * hand. The player's base attack speed of 4.0 drops to 1.5.
     */
    public PioletHarpon() {
        super(new Item.Properties()
                .durability(420)
                .rarity(Rarity.RARE)
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ATTACK_DAMAGE,
                                new AttributeModifier(BASE_ATTACK_DAMAGE_ID, 7.0,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .add(Attributes.ATTACK_SPEED,
                                new AttributeModifier(BASE_ATTACK_SPEED_ID, -2.5,
                                        AttributeModifier.Operation.ADD_VALUE),
                                EquipmentSlotGroup.MAINHAND)
                        .build()));
    }

    /** Clic droit dans les eaux : se hisse sur le rebord le plus proche. */
    @Override
    public InteractionResultHolder<ItemStack> use(Level niveau, Player joueur, InteractionHand main) {
        ItemStack pile = joueur.getItemInHand(main);
        // Outside water the item passes, so normal right-click handling goes on.
        if (!joueur.isInWater()) return InteractionResultHolder.pass(pile);
        BlockPos rebord = rebord(niveau, joueur);
        // No ledge in reach: the use fails and no durability is spent.
        if (rebord == null) return InteractionResultHolder.fail(pile);
        // Only the server moves the player and wears the item. Both sides still return success so
        // the hand swings.
        if (!niveau.isClientSide) {
            // On se pose sur le bloc plein du rebord.
            joueur.teleportTo(rebord.getX() + 0.5, rebord.getY() + 1.0, rebord.getZ() + 0.5);
            // A small upward nudge, and the fall distance is cleared, so arriving on the ledge
            // does not count as a landing from a fall.
            joueur.setDeltaMovement(0, 0.12, 0);
            joueur.fallDistance = 0;
            pile.hurtAndBreak(1, joueur,
                    main == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        }
        return InteractionResultHolder.sidedSuccess(pile, niveau.isClientSide());
    }

    /** Harponner : un coup au piolet use l'armure du crabe, du homard et de la tortue. */
    @Override
    public boolean hurtEnemy(ItemStack pile, LivingEntity cible, LivingEntity porteur) {
        // Every hit costs one durability, whatever the target.
        pile.hurtAndBreak(1, porteur, EquipmentSlot.MAINHAND);
        // Only these three kinds get armour wear and the extra 5 damage, on top of the normal hit.
        if (cible instanceof Crabe || cible instanceof Homard || cible instanceof Turtle) {
            ScieCarapace.userArmure(cible, 3);
            cible.invulnerableTime = 0;
            cible.hurt(porteur.damageSources().mobAttack(porteur), 5.0F);
        }
        return true;
    }

    /**
     * Repère le rebord le plus proche droit devant : un bloc plein avec deux
     * blocs d'air au-dessus, hors de l'eau.
     */
    private BlockPos rebord(Level niveau, Player joueur) {
        // Turns yaw into a one-block grid step. Yaw 0 gives dz = 1. Yaw 90 gives dx = -1. Yaw 45
        // gives (-1, 1), a diagonal step.
        float cap = joueur.getYRot() * Mth.DEG_TO_RAD;
        int dx = Math.round(-Mth.sin(cap));
        int dz = Math.round(Mth.cos(cap));
        // Keeps the step from ever being zero, so the scan always moves forward.
        if (dx == 0 && dz == 0) dz = 1;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        BlockPos meilleur = null;
        // This is a squared distance: only ledges within 8 blocks of the player count.
        double mieux = 64.0; // on ne monte qu'un rebord raisonnablement proche
        // Scans 7 steps ahead and 0 to 4 blocks up. The strict comparison keeps the first of
        // equally near candidates.
        for (int pas = 1; pas <= 7; pas++) {
            for (int dy = 0; dy <= 4; dy++) {
                pos.set(joueur.getBlockX() + dx * pas,
                        joueur.getBlockY() + dy,
                        joueur.getBlockZ() + dz * pas);
                // Needs a solid top block, two air blocks for the player's height, and no water
                // directly above.
                if (niveau.getBlockState(pos).isSolid()
                        && niveau.getBlockState(pos.above()).isAir()
                        && niveau.getBlockState(pos.above(2)).isAir()
                        && !niveau.getFluidState(pos.above()).is(FluidTags.WATER)) {
                    double d = joueur.distanceToSqr(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5);
                    if (d < mieux) {
                        mieux = d;
                        // Copied because pos keeps changing on later iterations.
                        meilleur = pos.immutable();
                    }
                }
            }
        }
        return meilleur;
    }

    @Override
    public void appendHoverText(ItemStack pile, Item.TooltipContext ctx, List<Component> lignes, TooltipFlag flag) {
        lignes.add(Component.translatable("tooltip.fentetia_faune.piolet_harpon")
                .withStyle(ChatFormatting.GRAY));
    }
}
