/*
 * On a death clone, takes back everything faction-related from the player before they choose
 * again. The chimere blessing is released from the old player instance, and all five unique skills
 * and the Tetrasomie unique are released from the world registry. Then the faction is reset to its
 * default value, standing is forced, attributes are reapplied from the reset value, and per-player
 * state held by the combat, wall-jump and dual-blades handlers is cleared. A selection screen
 * payload is sent last, after the releases. Non-death clones are handled by
 * FactionAttributeHandler instead.
 */
package com.fentetia.faction;

import com.fentetia.chimere.ChimereBlessingService;
import com.fentetia.network.payload.OpenFactionSelectionPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "fentetia")
public final class FactionDeathHandler {
    private FactionDeathHandler() {
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!event.isWasDeath()) return;

        Player player = event.getEntity();
        Player original = event.getOriginal();
        // Uses the original instance, the one that died, not the new clone.
        ChimereBlessingService.release(original);
        if (player instanceof ServerPlayer serverPlayer) {
            UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(serverPlayer.server);

            // Libérer tous les skills uniques détenus par le joueur
            registry.releaseDualBlades(serverPlayer.getUUID());
            registry.releaseBow(serverPlayer.getUUID());
            registry.releaseTrident(serverPlayer.getUUID());
            registry.releaseFrancTireur(serverPlayer.getUUID());
            registry.releaseShuriken(serverPlayer.getUUID());
            TetrasomieUnique.relacher(serverPlayer, true);
        }

        player.setData(ModAttachments.PLAYER_FACTION, PlayerFaction.defaultValue());
        FactionProneHandler.forceStanding(player);
        // Runs after the reset, so the modifiers are recomputed from the default value instead of
        // from the levels held before death.
        FactionAttributes.apply(player);
        FactionCombatHandler.clearPlayerState(player.getUUID());
        FactionWallJumpHandler.clearPlayerState(player.getUUID());
        FactionDualBladesHandler.clearPlayerState(player.getUUID());

        // Reouvrir la sélection de faction après avoir relâché les skills
        if (player instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer,
                new OpenFactionSelectionPayload());
        }
    }
}
