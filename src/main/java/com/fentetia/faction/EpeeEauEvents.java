/*
 * Server-side listeners that tie ephemeral EPE swords to their creator. Damage dealt by a player
 * holding one is rescaled by the creator's water adjustment. Each damaging hit grants the creator
 * 40 water XP and each kill grants 80. Any ephemeral stack lying on the ground as an item entity
 * is expired and discarded. The damage and XP effects look up the creator by the UUID stored on
 * the stack and do nothing if that player is not online.
 */
package com.fentetia.faction;

import com.fentetia.ModRegistry;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

@EventBusSubscriber(modid = "fentetia")
public final class EpeeEauEvents {
    private EpeeEauEvents() {}

    @SubscribeEvent
    public static void onLivingDamagePre(LivingDamageEvent.Pre event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        Entity attaquant = event.getSource().getEntity();
        if (!(attaquant instanceof ServerPlayer porteur)) {
            return;
        }
        // Only the attacker's main-hand item counts, read at the moment damage is applied.
        ItemStack arme = porteur.getMainHandItem();
        if (!arme.is(ModRegistry.EPE.get())) {
            return;
        }
        if (!EpeEauData.estEphemere(arme)) {
            return;
        }
        UUID createurUuid = EpeEauData.getCreatorUuid(arme);
        if (createurUuid == null) {
            return;
        }
        ServerPlayer createur = porteur.server.getPlayerList().getPlayer(createurUuid);
        if (createur == null) {
            return;
        }
        // Scaling uses the creator, not the wielder, so a sword handed to another player still
        // hits with its creator's adjustment.
        event.setNewDamage(TetrasomieProgressionHelper.getAdjustedDamageForCaster(createur, event.getNewDamage(), "eau"));
    }

    @SubscribeEvent
    public static void onLivingDamagePost(LivingDamageEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Hits that are fully absorbed or reduced to zero grant no XP.
        if (event.getNewDamage() <= 0.0f) {
            return;
        }
        Entity attaquant = event.getSource().getEntity();
        if (attaquant instanceof Player joueur) {
            attribuerXpCreateur(joueur, joueur.getMainHandItem(), 40.0);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // Kill XP is judged by the killer's main-hand item at the moment of death.
        ServerPlayer porteur = resolvePorteurEpee(event.getSource());
        if (porteur == null) {
            return;
        }
        attribuerXpCreateur(porteur, porteur.getMainHandItem(), 80.0);
    }

    @SubscribeEvent
    public static void onEntityTick(EntityTickEvent.Post event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        if (!(event.getEntity() instanceof ItemEntity entiteItem)) {
            return;
        }
        ItemStack pile = entiteItem.getItem();
        if (!EpeEauData.estEphemere(pile)) {
            return;
        }
        // An expired stack would leave an empty item entity, so the entity is discarded at once.
        if (EpeEauData.tryExpirer(pile, entiteItem.level(), entiteItem.getX(), entiteItem.getY(), entiteItem.getZ())) {
            entiteItem.discard();
        }
    }

    /**
     * Only a player source counts; the checks on the stack are done in attribuerXpCreateur.
     */
    private static ServerPlayer resolvePorteurEpee(DamageSource source) {
        Entity attaquant = source.getEntity();
        if (attaquant instanceof ServerPlayer joueur) {
            return joueur;
        }
        return null;
    }

    /**
     * Shared by the hit and kill listeners. The stack must be an ephemeral EPE with a creator
     * UUID, and XP goes to the creator only while that player is online.
     */
    private static void attribuerXpCreateur(Player porteur, ItemStack arme, double xp) {
        if (!arme.is(ModRegistry.EPE.get())) {
            return;
        }
        if (!EpeEauData.estEphemere(arme)) {
            return;
        }
        if (!(porteur instanceof ServerPlayer joueurServeur)) {
            return;
        }
        UUID createurUuid = EpeEauData.getCreatorUuid(arme);
        if (createurUuid == null) {
            return;
        }
        ServerPlayer createur = joueurServeur.server.getPlayerList().getPlayer(createurUuid);
        if (createur == null) {
            return;
        }
        TetrasomieProgressionHelper.grantElementXp(createur, xp, "eau");
    }
}
