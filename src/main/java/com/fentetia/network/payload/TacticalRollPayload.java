/*
 * Client-to-server request for a tactical roll toward a horizontal direction. The server handler
 * checks that the player may roll, then normalises the direction and stores the roll with its yaw
 * in the player's faction attachment. It then forces the player upright, applies an initial push,
 * adds exhaustion and publishes the combat visuals. applyRollTickMovement applies a smaller push
 * along a stored yaw and is public for use during the roll.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.FactionProneHandler;
import com.fentetia.faction.FactionStaminaHelper;
import com.fentetia.faction.FrontalierCombatVisualSync;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Packet client vers serveur : le joueur demande une roulade dans la direction horizontale donnée.
 */
public record TacticalRollPayload(float directionX, float directionZ) implements CustomPacketPayload {

    public static final Type<TacticalRollPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "tactical_roll"));

    public static final StreamCodec<ByteBuf, TacticalRollPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.FLOAT, TacticalRollPayload::directionX,
            ByteBufCodecs.FLOAT, TacticalRollPayload::directionZ,
            TacticalRollPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Returns a unit vector on the XZ plane. A zero or tiny vector (squared length at most 1e-6),
     * or one with a non-finite length, falls back to +Z, so a malformed packet still gives a
     * usable direction.
     */
    public Vec3 direction() {
        Vec3 direction = new Vec3(directionX, 0.0D, directionZ);
        if (!Double.isFinite(direction.lengthSqr()) || direction.lengthSqr() <= 1.0E-6D) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.normalize();
    }

    public static void handleOnServer(TacticalRollPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;

            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (!canRoll(player, faction)) return;

            Vec3 direction = payload.direction();
            // atan2(-x, z) turns the direction into a yaw in degrees: (0, 1) gives 0 and (-1, 0)
            // gives 90. applyRollTickMovement reverses this with -sin and cos, so yaw 90 pushes
            // toward -X.
            float rollYaw = (float) Math.toDegrees(Math.atan2(-direction.x, direction.z));
            player.setData(ModAttachments.PLAYER_FACTION, faction.startRoll(rollYaw));
            // forceStanding runs before refreshDimensions, so the recomputed size reflects the
            // state it sets.
            FactionProneHandler.forceStanding(player);
            player.refreshDimensions();
            applyRollImpulse(player, direction);
            player.getFoodData().addExhaustion(1.0F);
            FrontalierCombatVisualSync.publish(player);
        });
    }

    public static boolean canRoll(PlayerFaction faction) {
        return faction.isFrontalier() && !faction.isRolling();
    }

    /**
     * The faction-only overload checks only the frontalier status and whether a roll is already
     * running. This overload also requires ground contact, a non-spectator player and at least
     * ROLL_MIN_FOOD.
     */
    public static boolean canRoll(ServerPlayer player, PlayerFaction faction) {
        return canRoll(faction)
                && player.onGround()
                && !player.isSpectator()
                && FactionStaminaHelper.hasFood(player, PlayerFaction.ROLL_MIN_FOOD);
    }

    public static void applyRollImpulse(Player player, Vec3 direction) {
        player.push(direction.x * PlayerFaction.ROLL_PUSH_STRENGTH, 0.0D, direction.z * PlayerFaction.ROLL_PUSH_STRENGTH);
        if (player instanceof ServerPlayer serverPlayer) {
            // Setting hurtMarked makes the server send the changed velocity to the client, which
            // otherwise would not see the push.
            serverPlayer.hurtMarked = true;
        }
    }

    public static void applyRollTickMovement(Player player, float rollYaw) {
        float radians = rollYaw * Mth.DEG_TO_RAD;
        // This fixed amount is added each call along the roll's yaw, on top of the one-off push
        // from applyRollImpulse.
        double speed = 0.040625D;
        player.push(-Mth.sin(radians) * speed, 0.0D, Mth.cos(radians) * speed);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.hurtMarked = true;
        }
    }
}
