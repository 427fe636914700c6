// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;

/** A connection: a netty handler whose channel receives the packets sent (none when not attached to a channel). */
public class Connection extends ChannelInboundHandlerAdapter {
    private Channel channel;

    /** receiving: which way the packets that this end reads go. */
    public Connection(PacketFlow receiving) {}

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        channel = ctx.channel();
    }

    public void send(Packet<?> packet) {
        if (channel != null) channel.writeAndFlush(packet);
    }
}
