/*
 * Stops Frontalier players from using bows, crossbows, tridents, snowballs and eggs unless they
 * own the matching unique skill, checking both right-click and the start of item use. On the
 * server, failed clicks feed "grind" counters kept in the player's PlayerFaction attachment and
 * reset at each new in-game day. When a counter reaches its required count, the skill is claimed
 * in the server-wide UniqueSkillsRegistry, and it is granted only if that claim succeeds. Every
 * change replaces the attachment with a new PlayerFaction built by its with-methods. Snowballs and
 * eggs have no unlock path and are always blocked for Frontaliers.
 */
package com.fentetia.faction;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.EggItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SnowballItem;
import net.minecraft.world.item.TridentItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Empêche les Frontaliers d'utiliser des armes et projectiles à distance ;
 * l'arc, le trident et l'arbalète se débloquent par compétence unique.
 */
@EventBusSubscriber(modid = "fentetia")
public final class FactionItemRestrictionHandler {

    /**
     * Sent as an action-bar overlay by notifyLocked, so repeated clicks do not flood the chat.
     */
    private static final Component LOCKED_RANGED_MESSAGE = Component.literal(
            "[SYSTÈME : COMPÉTENCE DISTANCE VERROUILLÉE]").withStyle(ChatFormatting.RED);

    /**
     * The unlock messages go to chat rather than the action bar and colour themselves with a §
     * code instead of a style.
     */
    private static final Component BOW_UNLOCK_MESSAGE = Component.literal(
            "§b[SYSTEM : COMPÉTENCE UNIQUE DÉBLOQUÉE - ŒIL DE FAUCON]");

    private static final Component TRIDENT_UNLOCK_MESSAGE = Component.literal(
            "§b[SYSTEM : COMPÉTENCE UNIQUE DÉBLOQUÉE - MAÎTRE DU LAC]");

    private static final Component FRANC_TIREUR_UNLOCK_MESSAGE = Component.literal(
            "§b[SYSTEM : COMPÉTENCE UNIQUE DÉBLOQUÉE - LE FRANC-TIREUR]");

    private FactionItemRestrictionHandler() {
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // This handler runs on both sides, but grind counting needs a ServerPlayer, so the client
        // only cancels.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        ItemStack stack = event.getItemStack();
        if (!isRestrictedRangedItem(stack)) {
            return;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return;
        }

        // A bow click without the skill is cancelled, and on the server each such click adds one
        // to the bow grind.
        if (stack.getItem() instanceof BowItem && !faction.hasBowSkill()) {
            notifyLocked(player);
            if (player instanceof ServerPlayer serverPlayer) {
                processBowGrind(serverPlayer, faction);
            }
            event.setCanceled(true);
            return;
        }

        if (stack.getItem() instanceof TridentItem && !faction.hasTridentSkill()) {
            notifyLocked(player);
            // Trident grind only counts while the player is under water; elsewhere the click is
            // just blocked.
            if (player instanceof ServerPlayer serverPlayer && player.isUnderWater()) {
                processTridentGrind(serverPlayer, faction);
            }
            event.setCanceled(true);
            return;
        }

        // Bows and tridents whose skill is owned reach this point and pass, because blockRangedUse
        // returns false for them. Crossbows, snowballs and eggs are decided here, and a
        // server-side crossbow click may run the crossbow grind.
        if (blockRangedUse(player, stack)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onUseItemStart(LivingEntityUseItemEvent.Start event) {
        // Applies the same rules when an item starts being used, so use begun by another path is
        // stopped too.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        if (blockRangedUse(player, event.getItem())) {
            event.setCanceled(true);
        }
    }

    /**
     * Returns true when use must be blocked and sends the locked notice. It returns false for an
     * unrestricted item, for a non-Frontalier player, or when the matching skill is owned.
     */
    private static boolean blockRangedUse(Player player, ItemStack stack) {
        if (!isRestrictedRangedItem(stack)) {
            return false;
        }

        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) {
            return false;
        }

        if (stack.getItem() instanceof BowItem) {
            if (faction.hasBowSkill()) {
                return false;
            }
            notifyLocked(player);
            return true;
        }

        if (stack.getItem() instanceof TridentItem) {
            if (faction.hasTridentSkill()) {
                return false;
            }
            notifyLocked(player);
            return true;
        }

        if (stack.getItem() instanceof CrossbowItem) {
            if (faction.hasFrancTireurSkill()) {
                return false;
            }
            if (player instanceof ServerPlayer serverPlayer) {
                // The crossbow grind is open only to players who hold neither dual blades nor the
                // bow or trident skill, and only while Franc-Tireur is unclaimed.
                // processCrossbowGrind sends its own locked notice, so returning here avoids a
                // second one.
                if (!faction.hasDualBlades() && !faction.hasBowSkill() && !faction.hasTridentSkill()) {
                    UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(serverPlayer.server);
                    if (!registry.isFrancTireurTaken()) {
                        processCrossbowGrind(serverPlayer, faction);
                        return true;
                    }
                }
            }
            notifyLocked(player);
            return true;
        }

        notifyLocked(player);
        return true;
    }

    private static void processBowGrind(ServerPlayer player, PlayerFaction faction) {
        if (!UniqueSkillsHelper.canGrindBow(faction)) {
            return;
        }

        // 24000 ticks make one in-game day, so a day time of 50000 gives day 2. A new day resets
        // the count, which means all required clicks must fall within one day.
        long currentDay = player.level().getDayTime() / 24000L;
        int grindCount = faction.bowGrindCount();

        if (currentDay != faction.lastBowGrindDay()) {
            grindCount = 0;
        }

        grindCount++;
        // The counter is saved before the threshold check, so progress is kept even when the claim
        // below fails.
        PlayerFaction updated = faction.withBowGrind(grindCount, currentDay);
        player.setData(ModAttachments.PLAYER_FACTION, updated);

        if (grindCount < PlayerFaction.BOW_GRIND_REQUIRED) {
            return;
        }

        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(player.server);
        if (registry.isBowTaken()) {
            return;
        }

        if (!registry.tryClaimBow(player.getUUID())) {
            return;
        }

        // Built from updated, not faction, so the grind count just stored is not lost when the
        // skill is added.
        player.setData(ModAttachments.PLAYER_FACTION, updated.withHasBowSkill(true));
        player.displayClientMessage(BOW_UNLOCK_MESSAGE, false);
    }

    private static void processTridentGrind(ServerPlayer player, PlayerFaction faction) {
        if (!UniqueSkillsHelper.canGrindTrident(faction)) {
            return;
        }

        // Same per-day counting as the bow, using the trident fields and TRIDENT_GRIND_REQUIRED.
        long currentDay = player.level().getDayTime() / 24000L;
        int grindCount = faction.tridentGrindCount();

        if (currentDay != faction.lastTridentGrindDay()) {
            grindCount = 0;
        }

        grindCount++;
        PlayerFaction updated = faction.withTridentGrind(grindCount, currentDay);
        player.setData(ModAttachments.PLAYER_FACTION, updated);

        if (grindCount < PlayerFaction.TRIDENT_GRIND_REQUIRED) {
            return;
        }

        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(player.server);
        if (registry.isTridentTaken()) {
            return;
        }

        if (!registry.tryClaimTrident(player.getUUID())) {
            return;
        }

        player.setData(ModAttachments.PLAYER_FACTION, updated.withHasTridentSkill(true));
        player.displayClientMessage(TRIDENT_UNLOCK_MESSAGE, false);
    }

    /**
     * No canGrind check here; blockRangedUse has already checked eligibility before calling.
     */
    private static void processCrossbowGrind(ServerPlayer player, PlayerFaction faction) {
        long currentDay = player.level().getDayTime() / 24000L;
        int grindCount = faction.crossbowGrindCount();

        if (currentDay != faction.lastCrossbowGrindDay()) {
            grindCount = 0;
        }

        grindCount++;
        PlayerFaction updated = faction.withCrossbowGrind(grindCount, currentDay);
        player.setData(ModAttachments.PLAYER_FACTION, updated);

        // Each click can show a taunt for its exact count and then the locked notice.
        dispatchCrossbowTrollMessage(player, grindCount);
        notifyLocked(player);

        if (grindCount < PlayerFaction.CROSSBOW_GRIND_REQUIRED) {
            return;
        }

        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(player.server);
        // There is no isTaken pre-check here; whether the skill is granted rests only on the claim
        // result.
        if (!registry.tryClaimFrancTireur(player.getUUID())) {
            return;
        }

        player.setData(ModAttachments.PLAYER_FACTION, updated.withHasFrancTireurSkill(true));
        player.displayClientMessage(FRANC_TIREUR_UNLOCK_MESSAGE, false);
    }

    private static void dispatchCrossbowTrollMessage(ServerPlayer player, int grindCount) {
        // Only the exact counts listed print anything. Since the counter resets daily, reaching
        // 500 means 500 blocked crossbow clicks within one day.
        String message = switch (grindCount) {
            case 100 -> "Tu peux arrêter, ta souris ne survivra pas.";
            case 150 -> "Non mais vraiment, tu vas casser ton matériel pour être déçu.";
            case 300 -> "Tu n'arrêteras donc pas.";
            case 400 -> "Que veux-tu à la fin ?";
            case 450 -> "Non mais tes paquets serveur, ça commence à faire lourd.";
            case 500 -> "Bon, ben on va faire avec...";
            case 501 -> "Félicitations, tu as cliqué 500 fois pour rien. Tu as perdu 5 minutes de ta vie pour voir ce message.";
            case 502 -> "§e[SUCCÈS SECRET DÉVERROUILLÉ : 500 CLICS DANS LE VIDE]";
            default -> null;
        };

        if (message != null) {
            player.displayClientMessage(Component.literal(message), false);
        }
    }

    private static boolean isRestrictedRangedItem(ItemStack stack) {
        // An empty hand is never restricted.
        if (stack.isEmpty()) {
            return false;
        }

        return stack.getItem() instanceof BowItem
                || stack.getItem() instanceof CrossbowItem
                || stack.getItem() instanceof TridentItem
                || stack.getItem() instanceof SnowballItem
                || stack.getItem() instanceof EggItem;
    }

    private static void notifyLocked(Player player) {
        // On the client this does nothing; the notice comes only from the server side.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.displayClientMessage(LOCKED_RANGED_MESSAGE, true);
        }
    }
}
