// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

/** A server player's game mode, and what it does to blocks. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType getGameModeForPlayer() { return gameModeForPlayer; }

    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        player.getAbilities().instabuild = type == GameType.CREATIVE;
        player.getAbilities().mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        player.getAbilities().invulnerable = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        player.getAbilities().mayBuild = type == GameType.SURVIVAL || type == GameType.CREATIVE;
        if (!player.getAbilities().mayfly) player.getAbilities().flying = false;
        player.getAbilities().flying |= type == GameType.SPECTATOR;
        return true;
    }

    public boolean isCreative() { return gameModeForPlayer == GameType.CREATIVE; }

    /** The player uses the stack in hand (as a right click in the air). */
    public net.minecraft.world.InteractionResult useItem(ServerPlayer player, net.minecraft.world.level.Level level,
                                                         net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand) {
        if (gameModeForPlayer == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack.getItem())) return net.minecraft.world.InteractionResult.PASS;
        var held = stack.use(level, player, hand);
        if (held.getObject() != stack) player.setItemInHand(hand, held.getObject());
        return held.getResult();
    }

    /** The player uses the stack on a block face: the block first (unless sneaking with an item), then the item. */
    public net.minecraft.world.InteractionResult useItemOn(ServerPlayer player, net.minecraft.world.level.Level level,
                                                           net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand,
                                                           net.minecraft.world.phys.BlockHitResult hit) {
        if (gameModeForPlayer == GameType.SPECTATOR) return net.minecraft.world.InteractionResult.PASS;
        var state = level.getBlockState(hit.getBlockPos());
        if (!(player.isSecondaryUseActive() && !stack.isEmpty())) {
            var r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
                var w = state.useWithoutItem(level, player, hit);
                if (w.consumesAction()) return w;
            }
        }
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return net.minecraft.world.InteractionResult.PASS;
        return stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
    }

    /** Breaks the block as the player would (dropping it unless in creative). */
    public boolean destroyBlock(BlockPos pos) {
        return player.level().destroyBlock(pos, !isCreative(), player);
    }
}
