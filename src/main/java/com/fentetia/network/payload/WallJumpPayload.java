/*
 * Handles the client's wall-jump request on the server. The payload carries no data, so the server
 * checks everything itself on the main thread: faction, player state, cooldown and a wall push
 * from WallJumpMath. If every check passes, it starts the cooldown, spends food, resets fall
 * distance and plays a sound. It then replaces the player's velocity with the push, publishes
 * combat visuals, and sends the horizontal jump direction to trackers and the player.
 */
package com.fentetia.network.payload;

import com.fentetia.faction.FactionStaminaHelper;
import com.fentetia.faction.FactionWallJumpHandler;
import com.fentetia.faction.FrontalierCombatVisualSync;
import com.fentetia.faction.ModAttachments;
import com.fentetia.faction.PlayerFaction;
import com.fentetia.faction.WallJumpMath;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record WallJumpPayload() implements CustomPacketPayload {
    public static final Type<WallJumpPayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("fentetia", "wall_jump"));

    /**
     * The payload has no fields, so the unit codec writes no bytes and every decode yields this
     * one shared instance.
     */
    public static final StreamCodec<ByteBuf, WallJumpPayload> STREAM_CODEC = StreamCodec.unit(new WallJumpPayload());

    public static final int COOLDOWN_TICKS = 10;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Checks run in the order eligibility, then cooldown, then push. The cooldown starts only once
     * a non-null push is in hand, so a rejected attempt never costs a cooldown.
     */
    public static void handleOnServer(final WallJumpPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> {
            // Anything other than a ServerPlayer, such as no player or a client-side context, is
            // ignored.
            if (!(context.player() instanceof ServerPlayer player)) return;
            PlayerFaction faction = player.getData(ModAttachments.PLAYER_FACTION);

            if (!canWallJump(player, faction)) return;
            if (FactionWallJumpHandler.isOnCooldown(player)) return;

            // The push is computed again here even though canWallJump already did so, and this
            // second result is the one used, so the null check is still needed.
            Vec3 impulse = WallJumpMath.computeWallPush(player);
            if (impulse == null) return;

            FactionWallJumpHandler.startCooldown(player);
            applyWallJump(player);
            applyWallJumpVelocity(player, impulse);
            FrontalierCombatVisualSync.publish(player);

            Vec3 horizontal = new Vec3(impulse.x, 0, impulse.z);
            // Only the horizontal part drives the visual. A nearly vertical push (squared length
            // at most 1.0E-6) sends no visual payload rather than a direction normalized from near
            // zero.
            if (horizontal.lengthSqr() > 1.0E-6) {
                horizontal = horizontal.normalize();
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                        player,
                        new FrontalierWallJumpVisualPayload(player.getId(), (float) horizontal.x, (float) horizontal.z)
                );
            }
        });
    }

    public static boolean canWallJump(PlayerFaction faction) {
        return faction.isFrontalier();
    }

    /**
     * The conditions short-circuit left to right, so the costlier wall-push computation runs only
     * when every cheaper condition already holds.
     */
    public static boolean canWallJump(ServerPlayer player, PlayerFaction faction) {
        return canWallJump(faction)
                && !player.isSpectator()
                && !player.isInWater()
                && FactionWallJumpHandler.hasMinimumAirTime(player)
                && WallJumpMath.isTrulyAirborne(player)
                && player.horizontalCollision
                && FactionStaminaHelper.hasFood(player, WallJumpMath.MIN_FOOD)
                && WallJumpMath.computeWallPush(player) != null;
    }

    /**
     * Passes 1 to consumeFood and resets fall distance, so a fall after the jump is measured from
     * the wall. A null player argument makes the sound reach every nearby player, the jumper
     * included.
     */
    public static void applyWallJump(ServerPlayer player) {
        FactionStaminaHelper.consumeFood(player, 1);
        player.resetFallDistance();
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.PLAYER_ATTACK_KNOCKBACK, SoundSource.PLAYERS, 0.85F, 0.75F);
    }

    /**
     * Velocity is replaced, not added to, so momentum from before the jump is discarded. On the
     * server, hurtMarked makes the game send the new motion to the client, which would otherwise
     * keep its own prediction.
     */
    public static void applyWallJumpVelocity(Player player, Vec3 impulse) {
        player.setDeltaMovement(impulse);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.hurtMarked = true;
        }
    }
}
