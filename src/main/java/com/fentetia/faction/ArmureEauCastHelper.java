/*
 * Keeps a water-armour state on each living entity in two attachments, a remaining-tick count and
 * a projected flag. The armour counts as active while the tick count is above zero. Two tick hooks
 * count it down, one for players and one for other living entities, and clear both attachments
 * when it reaches zero. The damage hook halves damage to any active entity. For a player who cast
 * it on themselves, the hook also grants XP and then keeps the armour only if water is nearby or a
 * water item can be spent; otherwise the armour evaporates.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Activation via toggle et logique passive d'armure en combat (dégâts réduits de moitié).
 */
@EventBusSubscriber(modid = "fentetia")
public final class ArmureEauCastHelper {
    /**
     * 2400 ticks is two minutes at 20 ticks per second.
     */
    public static final int DUREE_MAX_TICKS = 2400;
    /**
     * Half-width of the cube checked for water; 8 gives 17 × 17 × 17 = 4913 block positions.
     */
    public static final int RAYON_SCAN_EAU = 8;

    private ArmureEauCastHelper() {
    }

    /**
     * A second press ends active armour with the dissipation sound instead of restarting its
     * timer.
     */
    public static void toggleArmure(ServerPlayer joueur) {
        if (estActive(joueur)) {
            desactiverDissipation(joueur);
            return;
        }

        activer(joueur);
    }

    public static void activer(ServerPlayer joueur) {
        // A self-cast clears the projected flag, so the damage hook applies XP and water upkeep to
        // this player.
        joueur.setData(ModAttachments.ARMURE_EAU_PROJETEE, false);
        joueur.setData(ModAttachments.ARMURE_EAU_TICKS_RESTANTS, DUREE_MAX_TICKS);

        joueur.serverLevel().playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.ARMOR_EQUIP_NETHERITE, SoundSource.PLAYERS, 0.85F, 1.35F);
    }

    /** Activation par Armure d'eau alliée : armure projetée sur une entité tierce. */
    public static void activerSurCible(LivingEntity cible) {
        // Plays no sound; the caller in the ally helper plays the sounds at the target.
        cible.setData(ModAttachments.ARMURE_EAU_PROJETEE, true);
        cible.setData(ModAttachments.ARMURE_EAU_TICKS_RESTANTS, DUREE_MAX_TICKS);
    }

    public static boolean estActive(LivingEntity entite) {
        // Only the tick count decides activity, so a leftover projected flag on an entity with 0
        // ticks has no effect.
        return entite.getData(ModAttachments.ARMURE_EAU_TICKS_RESTANTS) > 0;
    }

    public static boolean estActive(Player joueur) {
        return estActive((LivingEntity) joueur);
    }

    /**
     * Meaningful only while estActive is true; desactiver resets it to false.
     */
    public static boolean estProjetee(LivingEntity entite) {
        return entite.getData(ModAttachments.ARMURE_EAU_PROJETEE);
    }

    public static void desactiver(LivingEntity entite) {
        // Zeroes the timer and clears the flag together, so a later self-cast never inherits
        // projected mode.
        entite.setData(ModAttachments.ARMURE_EAU_TICKS_RESTANTS, 0);
        entite.setData(ModAttachments.ARMURE_EAU_PROJETEE, false);
    }

    public static void desactiver(Player joueur) {
        desactiver((LivingEntity) joueur);
    }

    public static void desactiverDissipation(ServerPlayer joueur) {
        desactiver(joueur);
        joueur.serverLevel().playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.WATER_AMBIENT, SoundSource.PLAYERS, 0.6F, 0.8F);
    }

    public static void desactiverEvaporation(ServerPlayer joueur) {
        desactiver(joueur);
        joueur.serverLevel().playSound(null, joueur.getX(), joueur.getY(), joueur.getZ(),
                SoundEvents.FIRE_EXTINGUISH, SoundSource.PLAYERS, 0.7F, 1.1F);
    }

    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        // Damage of zero or less returns early, so harmless hits neither grant XP nor spend water.
        if (event.getNewDamage() <= 0.0F) {
            return;
        }

        LivingEntity entite = event.getEntity();
        if (!estActive(entite)) {
            return;
        }

        // Applied to any active entity, player or mob, projected or not; 8.0 incoming damage
        // becomes 4.0.
        event.setNewDamage(event.getNewDamage() * 0.5F);

        // Non-player entities get only the halving and have no upkeep.
        if (!(entite instanceof ServerPlayer joueur)) {
            return;
        }

        // Projected armour on a player costs nothing and grants no XP.
        if (estProjetee(joueur)) {
            return;
        }

        // XP is granted on each damaging hit before the upkeep check, even on a hit where the
        // armour then evaporates.
        TetrasomieProgressionHelper.grantElementXp(joueur, 50.0, "eau");

        ServerLevel niveau = joueur.serverLevel();
        if (aEauAmbiante(joueur, niveau)) {
            return;
        }

        // Spends essence, then a water bucket, then a water potion. For example, in a dry spot
        // with one water bucket, the first hit empties the bucket and the next hit with nothing
        // left ends the armour with the extinguish sound.
        if (!consommerUneSourceEau(joueur)) {
            desactiverEvaporation(joueur);
        }
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        // Players are left to onPlayerTick, so each entity is counted down once per tick.
        if (event.getEntity() instanceof ServerPlayer) {
            return;
        }

        if (!(event.getEntity() instanceof LivingEntity entite)) {
            return;
        }

        // Starting at 2400, the armour ends on the 2400th server tick after activation.
        int ticksRestants = entite.getData(ModAttachments.ARMURE_EAU_TICKS_RESTANTS);
        if (ticksRestants <= 0) {
            return;
        }

        ticksRestants--;
        if (ticksRestants <= 0) {
            // At zero this goes through desactiver rather than storing 0, so the projected flag is
            // cleared too.
            desactiver(entite);
        } else {
            entite.setData(ModAttachments.ARMURE_EAU_TICKS_RESTANTS, ticksRestants);
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer joueur)) {
            return;
        }

        // Same countdown as for other entities; players reach here only through this hook.
        int ticksRestants = joueur.getData(ModAttachments.ARMURE_EAU_TICKS_RESTANTS);
        if (ticksRestants <= 0) {
            return;
        }

        ticksRestants--;
        if (ticksRestants <= 0) {
            desactiver(joueur);
        } else {
            joueur.setData(ModAttachments.ARMURE_EAU_TICKS_RESTANTS, ticksRestants);
        }
    }

    private static boolean aEauAmbiante(ServerPlayer joueur, ServerLevel niveau) {
        BlockPos position = joueur.blockPosition();

        // Rain at the player's block counts as water without scanning the cube.
        if (niveau.isRainingAt(position)) {
            return true;
        }

        BlockPos min = position.offset(-RAYON_SCAN_EAU, -RAYON_SCAN_EAU, -RAYON_SCAN_EAU);
        BlockPos max = position.offset(RAYON_SCAN_EAU, RAYON_SCAN_EAU, RAYON_SCAN_EAU);

        // anyMatch stops at the first hit, so the worst case is 4913 block lookups per damaging
        // hit. The fluid test also accepts waterlogged blocks.
        if (BlockPos.betweenClosedStream(min, max).anyMatch(pos ->
                niveau.getBlockState(pos).is(Blocks.WATER)
                        || niveau.getFluidState(pos).is(FluidTags.WATER))) {
            return true;
        }

        PlayerFaction faction = joueur.getData(ModAttachments.PLAYER_FACTION);
        // Last resort: the faction stored on the player decides whether humidity can be drawn.
        return TetrasomieProgressionHelper.canExtractAmbientHumidity(niveau, position, faction);
    }

    private static boolean consommerUneSourceEau(ServerPlayer joueur) {
        if (consommerEssenceEau(joueur)) {
            return true;
        }

        if (consommerSeauEau(joueur)) {
            return true;
        }

        return consommerFioleEau(joueur);
    }

    private static boolean consommerEssenceEau(ServerPlayer joueur) {
        // Scans every slot of the inventory container in index order and takes one item from the
        // first essence stack found.
        for (int slot = 0; slot < joueur.getInventory().getContainerSize(); slot++) {
            ItemStack pile = joueur.getInventory().getItem(slot);
            if (pile.is(ModRegistry.ESSENCE_EAU.get())) {
                pile.shrink(1);
                return true;
            }
        }
        return false;
    }

    private static boolean consommerSeauEau(ServerPlayer joueur) {
        for (int slot = 0; slot < joueur.getInventory().getContainerSize(); slot++) {
            ItemStack pile = joueur.getInventory().getItem(slot);
            if (pile.is(Items.WATER_BUCKET)) {
                // Water buckets do not stack, so swapping the slot for one empty bucket spends
                // exactly one.
                joueur.getInventory().setItem(slot, new ItemStack(Items.BUCKET));
                return true;
            }
        }
        return false;
    }

    private static boolean consommerFioleEau(ServerPlayer joueur) {
        for (int slot = 0; slot < joueur.getInventory().getContainerSize(); slot++) {
            ItemStack pile = joueur.getInventory().getItem(slot);
            if (!pile.is(Items.POTION)) {
                continue;
            }

            PotionContents contenu = pile.get(DataComponents.POTION_CONTENTS);
            // Only plain water potions qualify; other potions, or a potion with no contents
            // component, are skipped.
            if (contenu != null && contenu.is(Potions.WATER)) {
                joueur.getInventory().setItem(slot, new ItemStack(Items.GLASS_BOTTLE));
                return true;
            }
        }
        return false;
    }

}
