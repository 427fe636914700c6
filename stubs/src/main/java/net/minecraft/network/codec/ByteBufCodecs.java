// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Stream codecs for plain values on a netty buffer. Var-ints are 7 bits a byte, high bit set while more follow. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (b, v) -> writeVarLong(b, v & 0xFFFFFFFFL), b -> (int) readVarLong(b));
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(ByteBufCodecs::writeVarLong, ByteBufCodecs::readVarLong);
    public static final StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((b, v) -> {
        VAR_INT.encode(b, v.length);
        b.writeBytes(v);
    }, b -> {
        byte[] v = new byte[VAR_INT.decode(b)];
        b.readBytes(v);
        return v;
    });
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> {
            if (s.length() > maxLength) throw new IllegalArgumentException("String too long: " + s.length() + " > " + maxLength);
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            VAR_INT.encode(b, bytes.length);
            b.writeBytes(bytes);
        }, b -> {
            // Reading checks no length here, unlike the game, which rejects a string whose byte
            // count or character count passes the limit.
            byte[] bytes = new byte[VAR_INT.decode(b)];
            b.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        });
    }

    /** A list: its size as a var-int, then each element. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> StreamCodec.of((b, list) -> {
            VAR_INT.encode(b, list.size());
            for (V v : list) element.encode(b, v);
        }, b -> {
            int n = VAR_INT.decode(b);
            List<V> list = new ArrayList<>(n);
            for (int i = 0; i < n; i++) list.add(element.decode(b));
            return list;
        });
    }

    /** A presence flag, then the value when present. */
    public static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<B, V> codec) {
        return StreamCodec.of((b, o) -> {
            b.writeBoolean(o.isPresent());
            o.ifPresent(v -> codec.encode(b, v));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    private static void writeVarLong(ByteBuf b, long v) {
        while ((v & ~0x7FL) != 0) {
            b.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        b.writeByte((int) v);
    }

    private static long readVarLong(ByteBuf b) {
        long v = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte x = b.readByte();
            v |= (long) (x & 0x7F) << shift;
            if ((x & 0x80) == 0) return v;
        }
        throw new IllegalStateException("Var-long too big");
    }
}
