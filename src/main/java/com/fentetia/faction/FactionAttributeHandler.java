/*
 * Keeps faction-driven attributes and per-player state in step on the server. Every 20 ticks,
 * Frontalier players get their attribute modifiers recomputed. An equipment change refreshes
 * modifiers and attack passives for any player, because FactionAttributes.apply removes the
 * modifiers from non-Frontalier players. Login, respawn and a clone that is not a death first
 * restore a unique skill flag from the world registry, then reapply attributes and blessing
 * effects.
 */
package com.fentetia.faction;

import com.fentetia.chimere.ChimereBlessingService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class FactionAttributeHandler {
    private FactionAttributeHandler() {
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        
        var faction = player.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) return;
        
        // Update every 20 ticks (1 second)
        if (player.tickCount % 20 != 0) return;
        FactionAttributes.apply(player);
    }

    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (event.getEntity() instanceof Player player) {
            FactionAttributes.apply(player);
            ChimereBlessingService.refreshAttackPassives(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        restoreUniqueSkills(event.getEntity());
        FactionAttributes.apply(event.getEntity());
        ChimereBlessingService.applyEffects(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        restoreUniqueSkills(event.getEntity());
        FactionAttributes.apply(event.getEntity());
        ChimereBlessingService.applyEffects(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Death clones are left to FactionDeathHandler, which releases skills instead of restoring
        // them; a non-death clone, such as coming back from the End, keeps the faction.
        if (!event.isWasDeath()) {
            restoreUniqueSkills(event.getEntity());
            FactionAttributes.apply(event.getEntity());
            ChimereBlessingService.applyEffects(event.getEntity());
        }
    }

    /**
     * Only a Frontalier player whose faction value holds no unique skill flag gets one back. The
     * registry is checked in order: dual blades, bow, trident, franc tireur, shuriken. At most one
     * flag is set, even if the registry lists the player for several skills.
     */
    private static void restoreUniqueSkills(Player entity) {
        if (!(entity instanceof ServerPlayer player)) return;
        var faction = entity.getData(ModAttachments.PLAYER_FACTION);
        if (!faction.isFrontalier()) return;

        UniqueSkillsRegistry registry = UniqueSkillsRegistry.get(player.server);
        PlayerFaction updated = faction;

        // Si le joueur n'a aucun skill unique mais en est owner dans le registre, le restaurer
        if (!UniqueSkillsHelper.hasAnyUniqueSkill(faction)) {
            if (registry.isDualBladesOwner(entity.getUUID())) {
                updated = updated.withHasDualBlades(true);
            } else if (registry.isBowOwner(entity.getUUID())) {
                updated = updated.withHasBowSkill(true);
            } else if (registry.isTridentOwner(entity.getUUID())) {
                updated = updated.withHasTridentSkill(true);
            } else if (registry.isFrancTireurOwner(entity.getUUID())) {
                updated = updated.withHasFrancTireurSkill(true);
            } else if (registry.isShurikenOwner(entity.getUUID())) {
                updated = updated.withHasShurikenSkill(true);
            }
        }

        // A reference comparison: setData runs only when one of the with-calls produced a new
        // value.
        if (updated != faction) {
            entity.setData(ModAttachments.PLAYER_FACTION, updated);
        }
        // Runs even when the shuriken flag was already set, so the dague check happens on every
        // login, respawn and non-death clone for a registered owner.
        if (updated.hasShurikenSkill() && registry.isShurikenOwner(entity.getUUID())) {
            DagueInfinieHelper.ensureOwnerHasSingleDague(player);
        }
    }
}
