package com.fentetia.faction;

import com.fentetia.network.payload.DualBladesSwingVisualPayload;

import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Orchestre l'attaque alternée des deux épées (main droite / main gauche).
 * Voir {@link DualBladesComboState} pour l'alternance et l'état serveur.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionDualBladesHandler {

    private FactionDualBladesHandler() {
    }

    /** Supprime l'état d'alternance d'un joueur. */
    public static void clearPlayerState(UUID playerId) {
        DualBladesComboState.clear(playerId);
    }

    public static void resetAlternation(UUID playerId) {
        DualBladesComboState.reset(playerId);
    }

    /**
     * HIGH priority lets the off-hand step cancel the attack before normal-priority listeners of
     * this event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttackEntity(AttackEntityEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!DualBladesHelper.isDualBladesActive(player, faction)) {
            // Leaving the dual-blade state drops the stored combo state for this player, so a
            // later activation does not resume an old step.
            DualBladesComboState.clear(player.getUUID());
            return;
        }

        // Attributes are refreshed before the target check, so a swing at a non-living target
        // still refreshes them.
        FactionAttributes.apply(player);

        // Only living targets advance the alternation; other targets leave the step untouched.
        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }

        // Every step is broadcast, both main-hand and off-hand, so clients see the alternating
        // animation.
        int step = DualBladesComboState.consumeNextStep(player.getUUID());
        broadcastSwingVisual(player, step);

        if (DualBladesComboState.isOffHandStep(step)) {
            // Cancelling stops the vanilla main-hand hit, so the off-hand strike replaces it
            // instead of landing alongside it.
            event.setCanceled(true);
            performOffHandAttack(player, faction, target);
        }
        // Sinon (main droite) : Minecraft applique les attributs de la main droite.
    }

    /**
     * Also sent to the attacker. The entity id, not the UUID, identifies the player on clients.
     */
    public static void broadcastSwingVisual(ServerPlayer player, int comboStep) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                player,
                new DualBladesSwingVisualPayload(player.getId(), comboStep));
    }

    /**
     * Coup de main gauche : dégâts selon l'arme en main gauche,
     * majorés de 50 % si une fenêtre de contre-attaque est ouverte.
     */
    public static void performOffHandAttack(ServerPlayer player, PlayerFaction faction, LivingEntity target) {
        ItemStack offHandSword = player.getOffhandItem();
        if (!DualBladesHelper.isMeleeWeapon(offHandSword)) {
            return;
        }

        FactionAttributes.apply(player);

        float damage = computeOffHandDamage(player, offHandSword);
        PlayerFaction updated = faction;
        // The window is spent before the hit is tried, so it is used up even when hurt returns
        // false. One boosted hit per window, e.g. 8 becomes 12.
        if (faction.hasCounterAttackWindow()) {
            damage *= PlayerFaction.COUNTER_CRIT_DAMAGE_MULTIPLIER;
            updated = faction.clearCounterAttackWindow();
            player.setData(ModAttachments.PLAYER_FACTION, updated);
        }

        DamageSource source = player.damageSources().playerAttack(player);
        // The creator XP, one durability point, the cooldown reset and the slowdown only happen
        // when the damage was applied. Horizontal speed is scaled to 60%, e.g. 0.5 becomes 0.3,
        // and vertical speed is kept.
        if (target.hurt(source, damage)) {
            EpeeTerreEvents.attribuerXpCreateur(player, offHandSword);
            offHandSword.hurtAndBreak(1, player, EquipmentSlot.OFFHAND);
            player.resetAttackStrengthTicker();
            player.setDeltaMovement(player.getDeltaMovement().multiply(0.6, 1.0, 0.6));
        }
    }

    /**
     * Starts from the player's current attack damage without the main-hand weapon's damage (STR
     * and effects stay) and applies the damage the off-hand weapon declares for a hand holding a
     * weapon. With no modifier component, that value comes back unchanged.
     */
    private static float computeOffHandDamage(ServerPlayer player, ItemStack offHandSword) {
        double base = player.getAttributeValue(Attributes.ATTACK_DAMAGE)
                - degatsArme(player.getMainHandItem()).compute(0.0D, EquipmentSlot.MAINHAND);
        return (float) degatsArme(offHandSword).compute(base, EquipmentSlot.MAINHAND);
    }

    /** Only the attack damage modifiers of the weapon: compute adds every attribute's. */
    private static ItemAttributeModifiers degatsArme(ItemStack arme) {
        ItemAttributeModifiers.Builder degats = ItemAttributeModifiers.builder();
        arme.getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY)
                .forEach(EquipmentSlot.MAINHAND, (attribut, modificateur) -> {
                    if (attribut.equals(Attributes.ATTACK_DAMAGE)) {
                        degats.add(attribut, modificateur, EquipmentSlotGroup.MAINHAND);
                    }
                });
        return degats.build();
    }
}
