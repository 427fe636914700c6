/*
 * Turns the faction levels of a Frontalier player into attribute modifiers with fixed ids under
 * the "fentetia" namespace. Each set first removes the modifier by its id and then adds the new
 * amount, so repeated calls replace the value and never stack, and an amount of zero leaves no
 * modifier. A player who is not Frontalier has all five modifiers removed. After the modifiers
 * change, server players have their current health clamped to the new maximum.
 */
package com.fentetia.faction;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class FactionAttributes {
    private static final ResourceLocation VIT_HEALTH_ID = ResourceLocation.fromNamespaceAndPath("fentetia", "vit_health");
    private static final ResourceLocation STR_DAMAGE_ID = ResourceLocation.fromNamespaceAndPath("fentetia", "str_damage");
    private static final ResourceLocation AGI_SPEED_ID = ResourceLocation.fromNamespaceAndPath("fentetia", "agi_speed");
    private static final ResourceLocation AGI_ATTACK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("fentetia", "agi_attack_speed");
    private static final ResourceLocation DUAL_BLADES_ATTACK_SPEED_ID = ResourceLocation.fromNamespaceAndPath("fentetia", "dual_blades_attack_speed");

    private FactionAttributes() {
    }

    public static void apply(Player player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            clearModifiers(player);
            return;
        }

        // Adds one health point per VIT level; for example VIT 10 gives +10, which is five hearts.
        setModifier(player, Attributes.MAX_HEALTH, VIT_HEALTH_ID, faction.vitLevel());
        setModifier(player, Attributes.ATTACK_DAMAGE, STR_DAMAGE_ID, faction.strLevel());
        // Example: AGI 5 adds 0.10 movement speed, on top of the player's base of 0.1.
        setModifier(player, Attributes.MOVEMENT_SPEED, AGI_SPEED_ID, faction.agiLevel() * 0.02D);
        // +0.15 attack_speed par palier de 10 d'AGI
        setModifier(player, Attributes.ATTACK_SPEED, AGI_ATTACK_SPEED_ID, (faction.agiLevel() / 10) * 0.15D);
        // Lames Doubles: +50% vitesse d'attaque en multiplied_total
        if (DualBladesHelper.isDualBladesActive(player, faction)) {
            // ADD_MULTIPLIED_TOTAL multiplies the final attack speed, including the AGI bonus, by
            // 1.5.
            setMultiplierModifier(player, Attributes.ATTACK_SPEED, DUAL_BLADES_ATTACK_SPEED_ID, 0.5D);
        } else {
            removeModifier(player, Attributes.ATTACK_SPEED, DUAL_BLADES_ATTACK_SPEED_ID);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // Needed when max health drops, for example after VIT falls, so current health never
            // stays above the new maximum.
            serverPlayer.setHealth(Math.min(serverPlayer.getHealth(), serverPlayer.getMaxHealth()));
        }
    }

    private static void clearModifiers(Player player) {
        removeModifier(player, Attributes.MAX_HEALTH, VIT_HEALTH_ID);
        removeModifier(player, Attributes.ATTACK_DAMAGE, STR_DAMAGE_ID);
        removeModifier(player, Attributes.MOVEMENT_SPEED, AGI_SPEED_ID);
        removeModifier(player, Attributes.ATTACK_SPEED, AGI_ATTACK_SPEED_ID);
        removeModifier(player, Attributes.ATTACK_SPEED, DUAL_BLADES_ATTACK_SPEED_ID);
    }

    private static void setMultiplierModifier(
        Player player,
        Holder<Attribute> attribute,
        ResourceLocation id,
        double amount
    ) {
        AttributeInstance instance = player.getAttribute(attribute);
        // A player without this attribute is skipped silently.
        if (instance == null) return;
        instance.removeModifier(id);
        // Zero only removes the modifier; no modifier with a zero amount is added.
        if (amount != 0.0D) {
            instance.addPermanentModifier(new AttributeModifier(
                id,
                amount,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL
            ));
        }
    }

    private static void setModifier(Player player, Holder<Attribute> attribute, ResourceLocation id, double amount) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;

        instance.removeModifier(id);
        if (amount != 0.0D) {
            // Permanent modifiers are saved with the entity, which is why every add is preceded by
            // a removal of the same id.
            instance.addPermanentModifier(new AttributeModifier(
                id,
                amount,
                AttributeModifier.Operation.ADD_VALUE
            ));
        }
    }

    private static void removeModifier(Player player, Holder<Attribute> attribute, ResourceLocation id) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance != null) {
            instance.removeModifier(id);
        }
    }
}
