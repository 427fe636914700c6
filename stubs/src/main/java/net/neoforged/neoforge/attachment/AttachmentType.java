// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.attachment;

import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

/** A kind of data attached to a holder (entity, level...), made from its default when first read. */
public class AttachmentType<T> {
    private final Function<IAttachmentHolder, T> defaut;
    final boolean copieALaMort;

    private AttachmentType(Builder<T> b) {
        this.defaut = b.defaut;
        this.copieALaMort = b.copieALaMort;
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
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>(this);
        }
    }
}
