// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.attachment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

/** A kind of data attached to a holder (entity, level...), made from its default when first read. */
public class AttachmentType<T> {
    /** The types declared with sync(...), in the order they were built. */
    private static final List<AttachmentType<?>> SYNCHRONISES = new ArrayList<>();

    private final Function<IAttachmentHolder, T> defaut;
    final boolean copieALaMort;
    private final BiPredicate<IAttachmentHolder, ServerPlayer> envoyerA;
    private final StreamCodec<? super RegistryFriendlyByteBuf, T> codecReseau;

    private AttachmentType(Builder<T> b) {
        this.defaut = b.defaut;
        this.copieALaMort = b.copieALaMort;
        this.envoyerA = b.envoyerA;
        this.codecReseau = b.codecReseau;
        if (codecReseau != null) {
            SYNCHRONISES.add(this);
        }
    }

    /**
     * Sends the holder's synced data to the player's client, as sync(...) asks: each value that the
     * player is to see and that changed since the last sending (recu keeps the bytes sent, by type)
     * goes through its stream codec to the copy, the holder as that client has it; a value the
     * holder no longer has is taken off the copy.
     */
    public static void synchroniser(IAttachmentHolder porteur, ServerPlayer joueur, IAttachmentHolder copie,
            Map<AttachmentType<?>, byte[]> recu) {
        for (AttachmentType<?> type : SYNCHRONISES) {
            type.envoyer(porteur, joueur, copie, recu);
        }
    }

    private void envoyer(IAttachmentHolder porteur, ServerPlayer joueur, IAttachmentHolder copie,
            Map<AttachmentType<?>, byte[]> recu) {
        if (!porteur.hasData(this) || !envoyerA.test(porteur, joueur)) {
            if (recu.remove(this) != null) {
                copie.removeData(this);
            }
            return;
        }
        RegistryFriendlyByteBuf tampon = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.ALL);
        codecReseau.encode(tampon, porteur.getData(this));
        byte[] octets = ByteBufUtil.getBytes(tampon);
        if (!Arrays.equals(octets, recu.get(this))) {
            recu.put(this, octets);
            copie.setData(this, codecReseau.decode(tampon));
        }
    }

    /** The value of a holder that has none yet. */
    T creer(IAttachmentHolder porteur) {
        return defaut.apply(porteur);
    }

    public static <T> Builder<T> builder(Supplier<T> defaut) {
        return new Builder<>(porteur -> defaut.get());
    }

    public static <T> Builder<T> builder(Function<IAttachmentHolder, T> defaut) {
        return new Builder<>(defaut);
    }

    public static <S> Builder<S> serializable(Function<IAttachmentHolder, S> defaut) {
        return new Builder<>(defaut);
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaut;
        private boolean copieALaMort;
        private BiPredicate<IAttachmentHolder, ServerPlayer> envoyerA;
        private StreamCodec<? super RegistryFriendlyByteBuf, T> codecReseau;

        private Builder(Function<IAttachmentHolder, T> defaut) {
            this.defaut = defaut;
        }

        public Builder<T> serialize(Codec<T> codec) {
            return this;
        }

        public Builder<T> copyOnDeath() {
            copieALaMort = true;
            return this;
        }

        public Builder<T> sync(BiPredicate<IAttachmentHolder, ServerPlayer> envoyerA,
                StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.envoyerA = envoyerA;
            this.codecReseau = codec;
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
