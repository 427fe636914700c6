/*
 * Keeps each owning player down to a single unique dagger item. It detects the dagger, works out
 * its melee and throw damage from faction strength, decides when a held weapon may be thrown, and
 * counts copies across the inventory, the 2x2 crafting grid and the cursor stack. It also trims
 * those copies to one and puts a missing dagger back. Two static UUID-keyed collections hold
 * per-player state: a throw cooldown in ticks, and a set of players marked for a pending dagger
 * return, which tryFlushPendingDaggerReturn retries and every successful insertion clears.
 * Insertion tries the main inventory, then the crafting grid, then the offhand or hotbar slot 0.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class DagueInfinieHelper {
    public static final String IMPURE_DAMAGE_TAG = "fentetia_impure_damage";

    public static final int DAGGER_THROW_COOLDOWN_TICKS = 20;
    public static final float DAGGER_MELEE_DAMAGE = 1.0F;
    public static final float DAGGER_THROW_DAMAGE = 6.0F;
    /**
     * Each strength level adds 10% to the thrown damage: strLevel 3 gives 6 * (1 + 3 * 0.10) =
     * 7.8.
     */
    private static final float STR_THROW_DAMAGE_FACTOR = 0.10F;
    /**
     * Half-open range 1..4, which covers the four input slots of the player's own crafting grid in
     * InventoryMenu; slot 0 there is the crafting result.
     */
    private static final int CRAFT_SLOT_START = 1;
    private static final int CRAFT_SLOT_END = 5;

    /**
     * Remaining throw cooldown in ticks per player; a missing entry or 0 means the throw is ready.
     */
    private static final Map<UUID, Integer> DAGGER_THROW_COOLDOWN = new ConcurrentHashMap<>();
    private static final Set<UUID> PENDING_DAGGER_RETURN = ConcurrentHashMap.newKeySet();

    private DagueInfinieHelper() {
    }

    /**
     * Once both entries are removed, the player reads as ready to throw with no pending return.
     */
    public static void clearPlayerState(UUID playerId) {
        DAGGER_THROW_COOLDOWN.remove(playerId);
        PENDING_DAGGER_RETURN.remove(playerId);
    }

    public static boolean isDagueInfinie(ItemStack stack) {
        return !stack.isEmpty() && stack.is(ModRegistry.DAGUE_INFINIE.get());
    }

    public static ItemStack createDagueStack() {
        return new ItemStack((ItemLike) ModRegistry.DAGUE_INFINIE.get());
    }

    public static boolean holdsDagueInfinie(Player player) {
        return isDagueInfinie(player.getMainHandItem());
    }

    /**
     * Only a server-side player in the frontalier faction gets the bonus, a flat +strLevel:
     * strLevel 4 gives 1 + 4 = 5. Any other player gets the base 1.
     */
    public static float computeDaggerMeleeDamage(Player player) {
        float damage = DAGGER_MELEE_DAMAGE;
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerFaction faction = serverPlayer.getData(ModAttachments.PLAYER_FACTION);
            if (faction.isFrontalier()) {
                damage += faction.strLevel();
            }
        }
        return damage;
    }

    /**
     * The strength bonus multiplies here, unlike melee where it is added; non-player owners and
     * non-frontalier players deal the base 6.
     */
    public static float computeDaggerThrowDamage(LivingEntity owner) {
        float damage = DAGGER_THROW_DAMAGE;
        if (owner instanceof ServerPlayer player) {
            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (faction.isFrontalier()) {
                damage *= 1.0F + faction.strLevel() * STR_THROW_DAMAGE_FACTOR;
            }
        }
        return damage;
    }

    /**
     * Non-frontalier players and spectators cannot throw. The dagger also needs the shuriken
     * skill, while two melee weapons with dual blades or any sword in the main hand are allowed
     * without it.
     */
    public static boolean canThrowHeldWeapon(Player player, PlayerFaction faction) {
        if (!faction.isFrontalier() || player.isSpectator()) {
            return false;
        }
        ItemStack held = player.getMainHandItem();
        if (isDagueInfinie(held)) {
            if (!faction.hasShurikenSkill()) {
                return false;
            }
            // The cooldown is only checked for a ServerPlayer, so any other Player passes this
            // test.
            return !(player instanceof ServerPlayer serverPlayer) || isDaggerThrowReady(serverPlayer);
        }
        if (faction.hasDualBlades() && DualBladesHelper.holdsTwoSwords(player)) {
            return true;
        }
        return held.is(ItemTags.SWORDS);
    }

    public static boolean isDaggerThrowReady(ServerPlayer player) {
        return DAGGER_THROW_COOLDOWN.getOrDefault(player.getUUID(), 0) <= 0;
    }

    public static void startDaggerThrowCooldown(ServerPlayer player) {
        DAGGER_THROW_COOLDOWN.put(player.getUUID(), DAGGER_THROW_COOLDOWN_TICKS);
    }

    /**
     * Each call removes one tick and stops at 0. After startDaggerThrowCooldown sets 20, the throw
     * is ready again after 20 calls.
     */
    public static void tickDaggerThrowCooldown(ServerPlayer player) {
        int ticks = DAGGER_THROW_COOLDOWN.getOrDefault(player.getUUID(), 0);
        if (ticks > 0) {
            DAGGER_THROW_COOLDOWN.put(player.getUUID(), ticks - 1);
        }
    }

    public static boolean isInfiniteThrow(ItemStack stack) {
        return isDagueInfinie(stack);
    }

    public static boolean playerHasDagueSomewhere(Player player) {
        return countDagueItems(player) > 0;
    }

    /**
     * Adds up stack counts from every inventory slot, the crafting grid (server players only) and
     * the stack on the cursor, so a dagger mid-drag or left in the grid still counts.
     */
    public static int countDagueItems(Player player) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (isDagueInfinie(stack)) {
                total += stack.getCount();
            }
        }
        if (player instanceof ServerPlayer serverPlayer) {
            total += countDagueInCraftingGrid(serverPlayer);
        }
        ItemStack carried = player.containerMenu.getCarried();
        if (isDagueInfinie(carried)) {
            total += carried.getCount();
        }
        return total;
    }

    private static int countDagueInCraftingGrid(ServerPlayer player) {
        int total = 0;
        InventoryMenu menu = player.inventoryMenu;
        for (int slotIndex = CRAFT_SLOT_START; slotIndex < CRAFT_SLOT_END; slotIndex++) {
            ItemStack stack = menu.getSlot(slotIndex).getItem();
            if (isDagueInfinie(stack)) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * The first dagger found, searching inventory slots, then crafting slots, then the cursor, is
     * cut to a count of 1; every later one is emptied. Crafting slots are replaced through
     * Slot.set, while the others are changed in place.
     */
    public static void removeDuplicateDaggers(ServerPlayer player) {
        boolean keptOne = false;

        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!isDagueInfinie(stack)) {
                continue;
            }
            if (!keptOne) {
                stack.setCount(1);
                keptOne = true;
            } else {
                stack.setCount(0);
            }
        }

        InventoryMenu menu = player.inventoryMenu;
        for (int slotIndex = CRAFT_SLOT_START; slotIndex < CRAFT_SLOT_END; slotIndex++) {
            Slot craftingSlot = menu.getSlot(slotIndex);
            ItemStack stack = craftingSlot.getItem();
            if (!isDagueInfinie(stack)) {
                continue;
            }
            if (!keptOne) {
                craftingSlot.set(stack.copyWithCount(1));
                keptOne = true;
            } else {
                craftingSlot.set(ItemStack.EMPTY);
            }
        }

        ItemStack carried = player.containerMenu.getCarried();
        if (isDagueInfinie(carried)) {
            if (!keptOne) {
                carried.setCount(1);
                keptOne = true;
            } else {
                player.containerMenu.setCarried(ItemStack.EMPTY);
            }
        }
    }

    /**
     * Acts only for a player who has the shuriken skill and is the registered shuriken owner.
     * Extras are trimmed first, so the presence check afterwards sees at most one. No dagger is
     * given while another menu is open; a later call checks again.
     */
    public static void ensureOwnerHasSingleDague(ServerPlayer player) {
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(player.server);
        if (!faction.hasShurikenSkill() || !registry.isShurikenOwner(player.getUUID())) {
            return;
        }

        removeDuplicateDaggers(player);
        if (playerHasDagueSomewhere(player)) {
            return;
        }
        if (isInventoryScreenOpen(player)) {
            return;
        }
        giveDagueToOwner(player, createDagueStack());
    }

    /**
     * When no other container is open, containerMenu is the player's own inventoryMenu, so any
     * difference means another screen is showing.
     */
    public static boolean isInventoryScreenOpen(ServerPlayer player) {
        return player.containerMenu != player.inventoryMenu;
    }

    /**
     * Clears the pending mark if a dagger has turned up meanwhile; otherwise it retries the full
     * insertion chain with a fresh dagger.
     */
    public static void tryFlushPendingDaggerReturn(ServerPlayer player) {
        if (!PENDING_DAGGER_RETURN.contains(player.getUUID())) {
            return;
        }
        if (playerHasDagueSomewhere(player)) {
            PENDING_DAGGER_RETURN.remove(player.getUUID());
            return;
        }
        injectDaggerIntoOwner(player, createDagueStack());
    }

    public static boolean giveDagueToOwner(ServerPlayer owner, ItemStack stack) {
        if (stack.isEmpty() || playerHasDagueSomewhere(owner)) {
            return false;
        }
        return injectDaggerIntoOwner(owner, stack);
    }

    /**
     * Refuses when the player already holds a dagger anywhere, so no more than one is ever added
     * this way. Inventory.add can shrink the stack it is given, so each attempt starts from a new
     * one-item copy.
     */
    public static boolean injectDaggerIntoOwner(ServerPlayer player, ItemStack daggerStack) {
        if (daggerStack.isEmpty() || playerHasDagueSomewhere(player)) {
            return false;
        }

        ItemStack dagger = daggerStack.copyWithCount(1);
        if (player.getInventory().add(dagger)) {
            // Sends the changed slots to the client, including any other open menu, before
            // clearing the pending mark.
            syncInventoryState(player);
            PENDING_DAGGER_RETURN.remove(player.getUUID());
            return true;
        }

        dagger = daggerStack.copyWithCount(1);
        if (tryInsertCraftingGrid(player, dagger)) {
            syncInventoryState(player);
            PENDING_DAGGER_RETURN.remove(player.getUUID());
            return true;
        }

        dagger = daggerStack.copyWithCount(1);
        if (tryForceReplaceEmergency(player, dagger)) {
            syncInventoryState(player);
            PENDING_DAGGER_RETURN.remove(player.getUUID());
            return true;
        }

        PENDING_DAGGER_RETURN.add(player.getUUID());
        return false;
    }

    private static boolean tryInsertCraftingGrid(ServerPlayer player, ItemStack stack) {
        InventoryMenu menu = player.inventoryMenu;
        for (int slotIndex = CRAFT_SLOT_START; slotIndex < CRAFT_SLOT_END; slotIndex++) {
            Slot craftingSlot = menu.getSlot(slotIndex);
            if (!craftingSlot.hasItem()) {
                craftingSlot.set(stack.copy());
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers an empty offhand, then an empty hotbar slot 0. If both are taken, the offhand item
     * is copied out, replaced by the dagger, and moved elsewhere by handleDisplacedItem.
     */
    private static boolean tryForceReplaceEmergency(ServerPlayer player, ItemStack dagger) {
        ItemStack insert = dagger.copyWithCount(1);
        if (player.getOffhandItem().isEmpty()) {
            player.setItemSlot(EquipmentSlot.OFFHAND, insert);
            return true;
        }

        ItemStack hotbarSlot = player.getInventory().getItem(0);
        if (hotbarSlot.isEmpty()) {
            player.getInventory().setItem(0, insert);
            return true;
        }

        ItemStack displaced = player.getOffhandItem().copy();
        player.setItemSlot(EquipmentSlot.OFFHAND, insert);
        handleDisplacedItem(player, displaced);
        return true;
    }

    /**
     * The displaced item goes into the inventory if it fits, then into a free crafting slot, and
     * is otherwise dropped into the world at the player.
     */
    private static void handleDisplacedItem(ServerPlayer player, ItemStack displaced) {
        if (displaced.isEmpty()) {
            return;
        }
        if (player.getInventory().add(displaced)) {
            return;
        }
        ItemStack overflow = displaced.copy();
        if (tryInsertCraftingGrid(player, overflow)) {
            syncInventoryState(player);
            return;
        }
        player.drop(displaced, false);
    }

    private static void syncInventoryState(ServerPlayer player) {
        player.inventoryMenu.broadcastChanges();
        if (player.containerMenu != player.inventoryMenu) {
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Empties the given stack in place, then plays an extinguish sound to nearby players (null
     * source player) and sends 8 slime particles one block above the player's feet.
     */
    public static void vanishAsAcid(ServerPlayer player, ItemStack stack) {
        if (stack.isEmpty()) {
            return;
        }
        stack.setCount(0);
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.8F, 1.4F);
        if (player.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ITEM_SLIME,
                    player.getX(), player.getY() + 1.0D, player.getZ(),
                    8, 0.2D, 0.2D, 0.2D, 0.02D);
        }
    }
}
