// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/** A server player's game mode, and what it does to blocks. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    /** The block last hit while the attack button stays held, whether it is being mined, and how far (1 breaks it). */
    private BlockPos destroyPos;
    private boolean destroying;
    private float destroyProgress;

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
        var clic = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (clic.isCanceled()) return clic.getCancellationResult();
        var held = stack.use(level, player, hand);
        if (held.getObject() != stack) player.setItemInHand(hand, held.getObject());
        return held.getResult();
    }

    /**
     * The player uses the stack on a block face: RightClickBlock first (cancelled: its result), then the block
     * (unless sneaking with an item, or as the event forces it), then the item (unless the event denies it).
     * The client's half runs the same for the client's player, in its level.
     */
    public net.minecraft.world.InteractionResult useItemOn(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level level,
                                                           net.minecraft.world.item.ItemStack stack, net.minecraft.world.InteractionHand hand,
                                                           net.minecraft.world.phys.BlockHitResult hit) {
        if (gameModeForPlayer == GameType.SPECTATOR) return net.minecraft.world.InteractionResult.PASS;
        var clic = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit.getDirection()));
        if (clic.isCanceled()) return clic.getCancellationResult();
        var state = level.getBlockState(hit.getBlockPos());
        if (clic.getUseBlock() == TriState.TRUE || clic.getUseBlock() == TriState.DEFAULT && !(player.isSecondaryUseActive() && !stack.isEmpty())) {
            var r = state.useItemOn(stack, level, player, hand, hit);
            if (r.consumesAction()) return r.result();
            if (r == net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == net.minecraft.world.InteractionHand.MAIN_HAND) {
                var w = state.useWithoutItem(level, player, hit);
                if (w.consumesAction()) return w;
            }
        }
        if (clic.getUseItem() == TriState.FALSE) return net.minecraft.world.InteractionResult.PASS;
        if (clic.getUseItem() != TriState.TRUE && (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem()))) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        return stack.useOn(new net.minecraft.world.item.context.UseOnContext(player, hand, hit));
    }

    /**
     * The player starts hitting a block face (left click): LeftClickBlock START first, and cancelled, nothing is mined.
     * In creative, or where one hit is enough, the block breaks at once; else it is mined while the attack button stays held.
     */
    public void startDestroyBlock(BlockPos pos, net.minecraft.core.Direction face) {
        destroyPos = pos;
        destroying = false;
        destroyProgress = 0.0F;
        if (gameModeForPlayer == GameType.SPECTATOR) return;
        var clic = new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START);
        if (NeoForge.EVENT_BUS.post(clic).isCanceled()) return;
        if (isCreative() || player.level().getBlockState(pos).getDestroyProgress(player, player.level(), pos) >= 1.0F) destroyBlock(pos);
        else destroying = true;
    }

    /**
     * Each tick the attack button stays held on a block face: another block starts being hit; the block being mined
     * adds this tick's share of the break (its destroy progress for the player) and breaks at 1.
     */
    public void continueDestroyBlock(BlockPos pos, net.minecraft.core.Direction face) {
        if (!pos.equals(destroyPos)) startDestroyBlock(pos, face);
        else if (destroying && (destroyProgress += player.level().getBlockState(pos).getDestroyProgress(player, player.level(), pos)) >= 1.0F) {
            destroying = false;
            destroyBlock(pos);
        }
    }

    /** The attack button let go, or no block looked at: the mining progress is dropped. */
    public void stopDestroyBlock() {
        destroyPos = null;
        destroying = false;
    }

    /**
     * Breaks the block as the player would: BreakEvent may keep it (false); the block hears playerWillDestroy
     * as it goes, and out of creative the held stack hears it was mined (it may wear), and the block drops
     * as the held tool broke it, if that tool harvests it.
     */
    public boolean destroyBlock(BlockPos pos) {
        var level = player.level();
        var state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) return false;
        var be = level.getBlockEntity(pos);
        var tool = player.getMainHandItem().copy();
        boolean harvest = !isCreative() && player.hasCorrectToolForDrops(state);
        if (!state.getBlock().onDestroyedByPlayer(state, level, pos, player, harvest, level.getFluidState(pos))) return false;
        if (!isCreative()) player.getMainHandItem().getItem().mineBlock(player.getMainHandItem(), level, state, pos, player);
        if (harvest) state.getBlock().playerDestroy(level, player, pos, state, be, tool);
        return true;
    }
}
