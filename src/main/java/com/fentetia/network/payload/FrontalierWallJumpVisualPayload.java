/*
 * Carries a player's entity id and the horizontal direction of their wall jump, and is sent to
 * clients so other players see the jump animation. The client handler skips the local player and
 * looks up the entity in the client level. If that entity is a client player and the direction is
 * non-zero, it plays the remote wall-jump animation with the direction normalized.
 */
package com.fentetia.network.payload;

import com.fentetia.client.FrontalierWallJumpAnimation;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FrontalierWallJumpVisualPayload(int playerEntityId, float directionX, float directionZ) implements CustomPacketPayload {

    public static final Type<FrontalierWallJumpVisualPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("fentetia", "frontalier_wall_jump_visual")
    );

    /**
     * Only the two horizontal floats are sent, and the client rebuilds the vertical part as zero.
     */
    public static final StreamCodec<ByteBuf, FrontalierWallJumpVisualPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, FrontalierWallJumpVisualPayload::playerEntityId,
            ByteBufCodecs.FLOAT, FrontalierWallJumpVisualPayload::directionX,
            ByteBufCodecs.FLOAT, FrontalierWallJumpVisualPayload::directionZ,
            FrontalierWallJumpVisualPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnClient(FrontalierWallJumpVisualPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.level == null) {
                return;
            }
            // The local player is skipped, because this message only animates other players.
            if (minecraft.player != null && minecraft.player.getId() == payload.playerEntityId()) {
                return;
            }

            Entity entity = minecraft.level.getEntity(payload.playerEntityId());
            if (entity instanceof AbstractClientPlayer player) {
                Vec3 direction = new Vec3(payload.directionX(), 0.0, payload.directionZ());
                // A zero or near-zero vector such as (0, 0) cannot be normalized and plays
                // nothing, while (3, 4) becomes (0.6, 0.8).
                if (direction.lengthSqr() > 1e-6) {
                    FrontalierWallJumpAnimation.playRemoteWallJump(player, direction.normalize());
                }
            }
        });
    }
}
