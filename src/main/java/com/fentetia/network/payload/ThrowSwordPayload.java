/*
 * Empty client-to-server request to throw the held weapon. The server handler reads the player's
 * faction attachment, checks canThrow, then tries three paths in order: both swords at once for a
 * dual-blade player holding two, an infinite dagger thrown as a copy under a cooldown, or a single
 * sword from the main hand. Each path that fires spawns ThrownSwordEntity projectiles and stores
 * faction.startThrowSword(). It also publishes the combat visuals, swings the main arm and plays a
 * trident-throw sound.
 */
package com.fentetia.network.payload;

import com.fentetia.entity.ThrownSwordEntity;
import com.fentetia.faction.DagueInfinieHelper;
import com.fentetia.faction.DualBladesHelper;
import com.fentetia.faction.FrontalierCombatVisualSync;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ThrowSwordPayload() implements CustomPacketPayload {

    public static final Type<ThrowSwordPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "throw_sword"));

    /**
     * The record has no fields, so the unit codec writes no bytes and always decodes to the same
     * shared instance.
     */
    public static final StreamCodec<ByteBuf, ThrowSwordPayload> STREAM_CODEC =
            StreamCodec.unit(new ThrowSwordPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The gate for every throw path, plain swords included, is decided entirely by
     * DagueInfinieHelper.canThrowHeldWeapon.
     */
    public static boolean canThrow(ServerPlayer player, PlayerFaction faction) {
        return DagueInfinieHelper.canThrowHeldWeapon(player, faction);
    }

    public static void handleOnServer(ThrowSwordPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (!canThrow(player, faction)) return;

            // The dual check comes first, so a player holding two swords throws both rather than
            // only the main-hand one. The handler returns even if throwDualSwords then finds that
            // either stack is not in the swords tag and throws nothing.
            if (faction.hasDualBlades() && DualBladesHelper.holdsTwoSwords(player)) {
                throwDualSwords(player, faction);
                return;
            }

            ItemStack held = player.getMainHandItem();
            if (DagueInfinieHelper.isDagueInfinie(held)) {
                throwDagueInfinie(player, faction, held);
                return;
            }

            // Any main-hand item that is neither an infinite dagger nor tagged as a sword is
            // ignored, and no state changes.
            if (!held.is(ItemTags.SWORDS)) return;
            throwSingleSword(player, faction, held);
        });
    }

    private static void throwSingleSword(ServerPlayer player, PlayerFaction faction, ItemStack sword) {
        ThrownSwordEntity projectile = ThrownSwordEntity.createAndShoot(player, sword);
        player.level().addFreshEntity(projectile);

        // The main hand is emptied after the projectile has been created from the same stack, so
        // the thrower no longer holds the sword.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setData(ModAttachments.PLAYER_FACTION, faction.startThrowSword());
        FrontalierCombatVisualSync.publish(player);
        player.swing(InteractionHand.MAIN_HAND, true);
        playThrowSound(player);
    }

    private static void throwDagueInfinie(ServerPlayer player, PlayerFaction faction, ItemStack dagger) {
        if (!DagueInfinieHelper.isDaggerThrowReady(player)) return;

        // The dagger is shot as a copy and the hand is left as it is, so the player keeps holding
        // it. Only the readiness check and startDaggerThrowCooldown limit how often it can be
        // thrown.
        ThrownSwordEntity projectile = ThrownSwordEntity.createAndShoot(player, dagger.copy());
        player.level().addFreshEntity(projectile);

        PlayerFaction updated = faction.startThrowSword();
        DagueInfinieHelper.startDaggerThrowCooldown(player);
        player.setData(ModAttachments.PLAYER_FACTION, updated);
        FrontalierCombatVisualSync.publish(player);
        player.swing(InteractionHand.MAIN_HAND, true);
        playThrowSound(player, 1.15F);
    }

    private static void throwDualSwords(ServerPlayer player, PlayerFaction faction) {
        ItemStack mainSword = player.getMainHandItem();
        ItemStack offSword = player.getOffhandItem();
        if (!mainSword.is(ItemTags.SWORDS) || !offSword.is(ItemTags.SWORDS)) return;

        // The blades get opposite spread values, negative for the main hand and positive for the
        // off hand, so their throws mirror each other.
        ThrownSwordEntity mainProjectile =
                ThrownSwordEntity.createAndShoot(player, mainSword, EquipmentSlot.MAINHAND, -PlayerFaction.DUAL_BLADES_THROW_SPREAD);
        ThrownSwordEntity offProjectile =
                ThrownSwordEntity.createAndShoot(player, offSword, EquipmentSlot.OFFHAND, PlayerFaction.DUAL_BLADES_THROW_SPREAD);
        player.level().addFreshEntity(mainProjectile);
        player.level().addFreshEntity(offProjectile);

        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        player.setData(ModAttachments.PLAYER_FACTION, faction.startThrowSword());
        FrontalierCombatVisualSync.publish(player);
        player.swing(InteractionHand.MAIN_HAND, true);
        playThrowSound(player);
    }

    private static void playThrowSound(ServerPlayer player) {
        playThrowSound(player, 0.55F);
    }

    private static void playThrowSound(ServerPlayer player, float pitch) {
        // Passing a null player plays the sound for every nearby client, the thrower included.
        // Volume is 0.9, and pitch is 0.55 by default or 1.15 for the dagger.
        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.TRIDENT_THROW,
                SoundSource.PLAYERS,
                0.9F,
                pitch
        );
    }
}
