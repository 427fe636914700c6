// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.netty.buffer.ByteBuf;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** A block position in a given dimension. */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
    private static final Codec<ResourceKey<Level>> DIMENSION_CODEC =
            ResourceLocation.CODEC.xmap(id -> ResourceKey.create(Registries.DIMENSION, id), ResourceKey::location);
    /**
     * Here any list of ints decodes: extra entries are dropped and fewer than three throw an index
     * error. The host's codec instead requires exactly three and reports a failed result.
     */
    private static final Codec<BlockPos> POS_CODEC =
            Codec.INT.listOf().xmap(l -> new BlockPos(l.get(0), l.get(1), l.get(2)), p -> List.of(p.getX(), p.getY(), p.getZ()));

    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(i -> i.group(
            DIMENSION_CODEC.fieldOf("dimension").forGetter(GlobalPos::dimension),
            POS_CODEC.fieldOf("pos").forGetter(GlobalPos::pos)).apply(i, GlobalPos::new));

    public static final StreamCodec<ByteBuf, GlobalPos> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC.map(id -> ResourceKey.create(Registries.DIMENSION, id), ResourceKey::location), GlobalPos::dimension,
            BlockPos.STREAM_CODEC, GlobalPos::pos,
            GlobalPos::new);

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) { return new GlobalPos(dimension, pos); }
}
