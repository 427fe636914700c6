// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.server.level;

import java.util.Set;
import javax.annotation.Nullable;
import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import net.minecraft.util.Unit;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.RelativeMovement;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

/**
 * A player on the server. There is no client: the messages it is shown are printed on the console,
 * prefixed with its name.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode;
    public ServerGamePacketListenerImpl connection;
    @Nullable
    private ResourceKey<Level> respawnDimension;
    @Nullable
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean disconnected;
    private final net.minecraft.server.PlayerAdvancements advancements = new net.minecraft.server.PlayerAdvancements();
    private final net.minecraft.stats.ServerStatsCounter stats = new net.minecraft.stats.ServerStatsCounter();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.getSharedSpawnPos(), level.getSharedSpawnAngle(), profile);
        this.server = server;
        this.gameMode = new ServerPlayerGameMode(this);
    }

    public net.minecraft.server.PlayerAdvancements getAdvancements() { return advancements; }

    public net.minecraft.stats.ServerStatsCounter getStats() { return stats; }

    @Override
    public void awardStat(net.minecraft.stats.Stat<?> stat) { stats.increment(stat, 1); }

    @Override
    public void die(net.minecraft.world.damagesource.DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead) awardStat(net.minecraft.stats.Stats.CUSTOM.get(net.minecraft.stats.Stats.DEATHS));
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    @Override
    public MinecraftServer getServer() { return server; }

    public boolean setGameMode(GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        onUpdateAbilities();
        return true;
    }

    @Override
    public boolean isSpectator() { return gameMode.getGameModeForPlayer() == GameType.SPECTATOR; }

    @Override
    public boolean isCreative() { return gameMode.getGameModeForPlayer() == GameType.CREATIVE; }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[" + getGameProfile().getName() + (actionBar ? "|barre" : "") + "] " + message.getString());
    }

    @Override
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    public void sendSystemMessage(Component message, boolean overlay) { displayClientMessage(message, overlay); }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override
    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider) {
        return openMenu(provider, data -> {});
    }

    /** Opens the menu; the player's client, when it is this process's, opens it too from the extra data. */
    @Override
    public java.util.OptionalInt openMenu(@Nullable net.minecraft.world.MenuProvider provider,
            java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraData) {
        java.util.OptionalInt id = super.openMenu(provider);
        if (id.isPresent() && net.neoforged.fml.loading.FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
            net.minecraft.client.main.Main.ouvrirMenu(this, provider.getDisplayName(), extraData);
        }
        return id;
    }

    /** The drop key (as the client's packet asks): one item of the selected stack, or all of it, is thrown (ItemTossEvent posted). */
    public boolean drop(boolean fullStack) {
        return drop(getInventory().removeFromSelected(fullStack), false, true) != null;
    }

    /** The open menu closes, as the client's close packet asks: its removed runs, and the player is back on its inventory. */
    public void doCloseContainer() {
        containerMenu.removed(this);
        super.closeContainer();
    }

    /** The server closes the open menu: the player's client closes it and its screen, then it closes here. */
    @Override
    public void closeContainer() {
        if (net.neoforged.fml.loading.FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
            net.minecraft.client.main.Main.fermerMenu(this);
        }
        doCloseContainer();
    }

    /** Each tick an open menu other than the inventory that is no longer valid closes. */
    @Override
    public void tick() {
        super.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    /** Gets the player off what he rides and moves him into a level (changing level if need be) at a position and rotation. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        stopRiding();
        teleportTo(level, x, y, z, Set.<RelativeMovement>of(), yRot, xRot);
    }

    /** Changing level also tells PlayerChangedDimensionEvent listeners. */
    @Override
    @Nullable
    public net.minecraft.world.entity.Entity changeDimension(net.minecraft.world.level.portal.DimensionTransition transition) {
        ResourceKey<Level> from = level().dimension();
        net.minecraft.world.entity.Entity result = super.changeDimension(transition);
        ResourceKey<Level> to = level().dimension();
        if (result != null && from != to) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerChangedDimensionEvent(this, from, to));
        }
        return result;
    }

    @Nullable
    public BlockPos getRespawnPosition() { return respawnPosition; }
    public ResourceKey<Level> getRespawnDimension() { return respawnDimension != null ? respawnDimension : Level.OVERWORLD; }
    public float getRespawnAngle() { return respawnAngle; }

    public void setRespawnPosition(ResourceKey<Level> dimension, @Nullable BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        this.respawnDimension = pos == null ? null : dimension;
        this.respawnPosition = pos;
        this.respawnAngle = angle;
    }

    /** A dead player stays in its level (the server brings it back), so it is not removed. */
    @Override
    protected void tickDeath() { deathTime++; }

    public boolean hasDisconnected() { return disconnected; }
    public boolean hasChangedDimension() { return false; }

    /**
     * Lies down in the bed whose head is at pos. Only a natural dimension lets one sleep, only within reach of the bed's
     * head or foot, and only at night; CanPlayerSleepEvent has the last word, a null problem letting the player lie down.
     */
    public Either<Player.BedSleepingProblem, Unit> startSleepInBed(BlockPos pos) {
        Player.BedSleepingProblem probleme = null;
        BlockState bed = level().getBlockState(pos);
        if (!(bed.getBlock() instanceof BedBlock)) {
            probleme = Player.BedSleepingProblem.OTHER_PROBLEM;
        } else if (!level().dimensionType().natural()) {
            probleme = Player.BedSleepingProblem.NOT_POSSIBLE_HERE;
        } else if (!bedPartInReach(pos) && !bedPartInReach(pos.relative(bed.getValue(BedBlock.FACING).getOpposite()))) {
            probleme = Player.BedSleepingProblem.TOO_FAR_AWAY;
        } else if (level().isDay()) {
            probleme = Player.BedSleepingProblem.NOT_POSSIBLE_NOW;
        }
        CanPlayerSleepEvent evenement = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(this, pos, probleme));
        if (evenement.getProblem() != null) {
            return Either.left(evenement.getProblem());
        }
        startSleeping(pos);
        return Either.right(Unit.INSTANCE);
    }

    /** Within 3 blocks across and 2 up or down of the bottom centre of a bed's half. */
    private boolean bedPartInReach(BlockPos part) {
        return Math.abs(getX() - (part.getX() + 0.5)) <= 3.0 && Math.abs(getY() - part.getY()) <= 2.0
                && Math.abs(getZ() - (part.getZ() + 0.5)) <= 3.0;
    }

    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) {
        stopSleeping();
    }
}
