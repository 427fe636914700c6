/*
 * Handles a client request for a sideways dodge on the server. The handler checks the faction
 * state, spectator mode and food. applySideStep then stores the new faction state, calls
 * FrontalierCombatVisualSync.publish, charges food, pushes the player and plays a sweep sound.
 * getSideStepImpulse builds the push by turning the horizontal look direction a quarter turn
 * toward the requested side. The packet carries only the side, as one boolean.
 */
package com.fentetia.network.payload;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Serveur autoritaire du Pas de côté Frontalier. */
public record SideStepPayload(boolean left) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SideStepPayload> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "side_step")
    );

    /**
     * One boolean on the wire: true asks for a step to the left, false for a step to the right.
     */
    public static final StreamCodec<ByteBuf, SideStepPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, SideStepPayload::left,
            SideStepPayload::new
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(SideStepPayload payload, IPayloadContext context) {
        // enqueueWork moves the body onto the server's main thread, so reading and writing the
        // attachment and moving the player happen on the game thread rather than the network
        // thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);
            if (!canSideStep(player, faction)) return;
            applySideStep(player, faction, payload.left());
        });
    }

    public static boolean canSideStep(PlayerFaction faction) {
        return faction.isFrontalier() && faction.canSideStep();
    }

    public static boolean canSideStep(Player player, PlayerFaction faction) {
        return canSideStep(faction)
                && !player.isSpectator()
                && FactionStaminaHelper.hasFood(player, PlayerFaction.SIDE_STEP_MIN_FOOD);
    }

    public static void applySideStep(ServerPlayer player, PlayerFaction faction, boolean left) {
        // startSideStep returns a new faction value, which has to be stored back with setData or
        // the step is never recorded.
        player.setData(ModAttachments.PLAYER_FACTION, faction.startSideStep(left));
        FrontalierCombatVisualSync.publish(player);
        FactionStaminaHelper.consumeFood(player, PlayerFaction.SIDE_STEP_FOOD_COST);
        applySideStepVelocity(player, left);

        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.55F, 1.85F);
    }

    public static void applySideStepVelocity(Player player, boolean left) {
        Vec3 lateral = getSideStepImpulse(player, left);
        // The upward lift is given only on the ground; in the air pushY is zero, so stepping again
        // there adds no height.
        double pushY = player.onGround() ? PlayerFaction.SIDE_STEP_PUSH_Y : 0.0D;
        player.push(lateral.x, pushY, lateral.z);
        // hurtMarked makes the server send the changed motion to the client, which would otherwise
        // not see a server-side push on its own player.
        player.hurtMarked = true;
    }

    public static Vec3 getSideStepImpulse(Player player, boolean left) {
        Vec3 look = player.getLookAngle();
        double forwardX = look.x;
        double forwardZ = look.z;
        double length = Math.sqrt(forwardX * forwardX + forwardZ * forwardZ);
        // Looking straight up or down leaves almost no horizontal look component, so the heading
        // falls back to a level direction built from yaw alone.
        if (length < 1.0E-6D) {
            Vec3 lookFromRotation = Vec3.directionFromRotation(0.0F, player.getYRot());
            forwardX = lookFromRotation.x;
            forwardZ = lookFromRotation.z;
            length = Math.sqrt(forwardX * forwardX + forwardZ * forwardZ);
        }
        if (length < 1.0E-6D) return Vec3.ZERO;

        forwardX /= length;
        forwardZ /= length;
        // Rotating the unit forward (x, z) gives left = (z, -x) and right = (-z, x); facing +Z,
        // that is (0, 1), left yields (1, 0) and right (-1, 0), each then scaled by
        // SIDE_STEP_IMPULSE.
        double lateralX = left ? forwardZ : -forwardZ;
        double lateralZ = left ? -forwardX : forwardX;
        return new Vec3(lateralX * PlayerFaction.SIDE_STEP_IMPULSE, 0.0D, lateralZ * PlayerFaction.SIDE_STEP_IMPULSE);
    }
}
