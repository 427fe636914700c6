/*
 * Holds the id of the god a Chimère player carries. CODEC saves it under the key "god", and
 * STREAM_CODEC sends it to clients as one UTF-8 string. An empty id means no blessing, and both
 * isNone and is rely on that.
 */
package com.fentetia.chimere;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Bénédiction de la Chimère portée par un joueur : l'identifiant du dieu ({@link GodIds}), vide
 * quand le joueur n'en porte aucune.
 */
public record ChimereBlessing(String godId) {

    public static final ChimereBlessing NONE = new ChimereBlessing("");

    /**
     * A save with no "god" key decodes to an empty id, which is the same as NONE.
     */
    public static final Codec<ChimereBlessing> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.optionalFieldOf("god", "").forGetter(ChimereBlessing::godId))
            .apply(instance, ChimereBlessing::new));

    public static final StreamCodec<ByteBuf, ChimereBlessing> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ChimereBlessing::godId,
            ChimereBlessing::new);

    public boolean isNone() {
        return godId.isEmpty();
    }

    /**
     * Returns false for the empty id even when asked for "", because a missing blessing never
     * matches any god.
     */
    public boolean is(String id) {
        return !isNone() && godId.equals(id);
    }
}
