package com.fentetia.faction;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Maintien du lien joueur ↔ Dague Infinie :
 *
 *  - Dague apparaissant au sol comme item : jamais conservée dans le monde ;
 *    rendue au propriétaire s'il n'en possède plus aucune.
 *  - Lancers par le joueur : bloqués par {@code ItemTossEvent}.
 *  - Joueur non autorisé : toute dague dans son inventaire ou sur son curseur
 *    est dissoute.
 *  - Le propriétaire est ramené périodiquement à une seule dague.
 */
@EventBusSubscriber(modid = "fentetia")
public final class DagueInfinieBondHandler {

    private DagueInfinieBondHandler() {
    }

    // =================================================================
    //  Dagues apparaissant au sol
    // =================================================================

    @SubscribeEvent
    public static void onItemJoinLevel(EntityJoinLevelEvent event) {
        // Every dagger item entity entering a server level is cancelled, so one never stays in the
        // world.
        if (!(event.getEntity() instanceof ItemEntity itemEntity)) {
            return;
        }
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        ItemStack stack = itemEntity.getItem();
        if (!DagueInfinieHelper.isDagueInfinie(stack)) {
            return;
        }

        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(level.getServer());
        UUID ownerId = registry.getShurikenOwner();
        if (ownerId != null) {
            ServerPlayer owner = level.getServer().getPlayerList().getPlayer(ownerId);
            // The dagger goes back only when the owner is online and holds none. Otherwise it is
            // lost.
            if (owner != null && DagueInfinieHelper.countDagueItems(owner) == 0) {
                // Le propriétaire connecté n'a plus aucune dague : elle lui revient.
                DagueInfinieHelper.giveDagueToOwner(owner, stack);
            }
        }

        // Cancelled whether or not it was handed back.
        event.setCanceled(true);
    }

    // =================================================================
    //  Lancers bloqués
    // =================================================================

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        if (DagueInfinieHelper.isDagueInfinie(event.getEntity().getItem())) {
            event.setCanceled(true);
        }
    }

    // =================================================================
    //  Tick joueur : maintien des invariants
    // =================================================================

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Order: cooldown, pending return, purge, then consolidation. A returned dagger is
        // therefore checked against authorization on the same tick.
        DagueInfinieHelper.tickDaggerThrowCooldown(serverPlayer);

        // Tente de remettre en inventaire une dague de retour en attente.
        DagueInfinieHelper.tryFlushPendingDaggerReturn(serverPlayer);

        // Purge à chaque tick des dagues détenues sans autorisation.
        purgeUnauthorizedDaggers(serverPlayer);

        // Consolidation vers une seule dague, toutes les 40 ticks.
        if (event.getEntity().tickCount % 40 != 0) {
            return;
        }

        DagueInfinieHelper.ensureOwnerHasSingleDague(serverPlayer);
    }


    /**
     * Une dague n'est autorisée que si le joueur est le propriétaire enregistré
     * du shuriken et que sa faction possède la compétence shuriken.
     * Sinon, les dagues de l'inventaire et celle portée au curseur sont dissoutes.
     */
    private static void purgeUnauthorizedDaggers(ServerPlayer player) {
        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(player.server);
        UUID ownerId = registry.getShurikenOwner();
        PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
        // With no registered owner, nobody is authorized and every dagger held is purged.
        boolean authorized = ownerId != null
                && ownerId.equals(player.getUUID())
                && faction.hasShurikenSkill();

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!DagueInfinieHelper.isDagueInfinie(stack)) {
                continue;
            }
            if (authorized) {
                continue; // dague légitime, on garde
            }
            DagueInfinieHelper.vanishAsAcid(player, stack);
        }

        // L'item porté au curseur n'est pas dans player.getInventory() : purge à part.
        net.minecraft.world.item.ItemStack carried = player.containerMenu.getCarried();
        if (DagueInfinieHelper.isDagueInfinie(carried) && !authorized) {
            player.containerMenu.setCarried(net.minecraft.world.item.ItemStack.EMPTY);
            DagueInfinieHelper.vanishAsAcid(player, carried);
        }
    }
}
