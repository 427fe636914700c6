/*
 * Triggers a Frontalier dash: the client sends an empty request, and the server checks it and
 * applies the dash. The eligibility check comes in two parts, one on the faction alone and one on
 * the player that also excludes spectators and requires a minimum food level. Applying a dash
 * stores the dash-started faction value, publishes the combat visual, spends food, pushes the
 * player horizontally along the look direction, grants brief damage resistance and plays a sound.
 * The velocity and direction helpers are public and accept any Player.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.FactionStaminaHelper;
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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FrontalierDashPayload() implements CustomPacketPayload {

    public static final Type<FrontalierDashPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "frontalier_dash"));

    public static final StreamCodec<ByteBuf, FrontalierDashPayload> STREAM_CODEC =
            StreamCodec.unit(new FrontalierDashPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(FrontalierDashPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (!canDash(player, faction)) {
                return;
            }

            applyDash(player, faction);
        });
    }

    /**
     * This check uses the faction value alone and needs no server player.
     */
    public static boolean canDash(PlayerFaction faction) {
        return faction.isFrontalier() && faction.canDash();
    }

    /**
     * Adds the player checks to the faction check. Food is compared against DASH_MIN_FOOD here and
     * spent by DASH_FOOD_COST in applyDash, two separate constants.
     */
    public static boolean canDash(ServerPlayer player, PlayerFaction faction) {
        return canDash(faction)
                && !player.isSpectator()
                && FactionStaminaHelper.hasFood(player, PlayerFaction.DASH_MIN_FOOD);
    }

    public static void applyDash(ServerPlayer player, PlayerFaction faction) {
        // The new faction value is stored before publish is called, so the player's data already
        // holds the started dash when the visual is sent.
        player.setData(ModAttachments.PLAYER_FACTION, faction.startDash());
        FrontalierCombatVisualSync.publish(player);
        FactionStaminaHelper.consumeFood(player, PlayerFaction.DASH_FOOD_COST);
        applyDashVelocity(player);
        applyDashInvulnerability(player);
        player.level().playSound(
                null,
                player.getX(),
                player.getY(),
                player.getZ(),
                SoundEvents.ENDER_DRAGON_SHOOT,
                SoundSource.PLAYERS,
                0.75f,
                1.75f
        );
    }

    public static void applyDashVelocity(Player player) {
        Vec3 direction = getLookDirection(player);
        Vec3 currentMotion = player.getDeltaMovement();
        // Horizontal speed is replaced by 1.85 times the unit look direction, and vertical speed
        // is kept; a direction of (0.6, 0, 0.8) gives (1.11, y, 1.48).
        player.setDeltaMovement(direction.x * 1.85, currentMotion.y, direction.z * 1.85);
        if (player instanceof ServerPlayer serverPlayer) {
            // hurtMarked makes the server send the new motion to the client on its next entity
            // update, so the client does not keep its own velocity.
            serverPlayer.hurtMarked = true;
        }
    }

    public static Vec3 getLookDirection(Player player) {
        Vec3 look = player.getLookAngle();
        Vec3 horizontal = new Vec3(look.x, 0.0, look.z);
        // Looking straight up or down leaves a near-zero horizontal part that cannot be
        // normalized, so the direction is taken from yaw alone with zero pitch.
        if (horizontal.lengthSqr() > 1.0E-6) {
            return horizontal.normalize();
        }
        return Vec3.directionFromRotation(0.0f, player.getYRot());
    }

    private static void applyDashInvulnerability(ServerPlayer player) {
        // Resistance amplifier 4 is level V, which blocks normal damage for DASH_IFRAME_TICKS. The
        // three false flags make the effect non-ambient, with no particles and no icon.
        player.addEffect(new MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE,
                PlayerFaction.DASH_IFRAME_TICKS,
                4,
                false,
                false,
                false
        ));
    }
}
