// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** A player that no one plays: not on the player list, not ticked, not hurt; what is sent to it goes nowhere. */
public class FakePlayer extends ServerPlayer {
    public FakePlayer(ServerLevel level, GameProfile name) {
        super(ServerLifecycleHooks.getCurrentServer(), level, name);
        this.connection = new ServerGamePacketListenerImpl(server, new Connection(PacketFlow.CLIENTBOUND), this,
                CommonListenerCookie.createInitial(name, false));
    }

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return true;
    }

    @Override
    public void tick() {
    }

    @Override
    public boolean isFakePlayer() {
        return true;
    }
}
