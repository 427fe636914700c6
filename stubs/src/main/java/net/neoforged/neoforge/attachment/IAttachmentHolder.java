// Stand-in for NeoForge 21.1 / FML (host): only the members that the mod uses.
package net.neoforged.neoforge.attachment;

import java.util.Map;
import java.util.function.Supplier;

/** Something that carries attached data (entities, levels...); the data lives as long as the holder. */
public interface IAttachmentHolder {
    private Map<AttachmentType<?>, Object> donnees() {
        return Donnees.de(this);
    }

    @SuppressWarnings("unchecked")
    default <T> T getData(AttachmentType<T> type) {
        Map<AttachmentType<?>, Object> d = donnees();
        Object v = d.get(type);
        if (v == null) {
            v = type.creer(this);
            d.put(type, v);
        }
        return (T) v;
    }

    default <T> T getData(Supplier<AttachmentType<T>> type) {
        return getData(type.get());
    }

    /**
     * This stub stores a null value as given, so hasData then answers true and getData makes a
     * fresh default, where NeoForge rejects null.
     */
    @SuppressWarnings("unchecked")
    default <T> T setData(AttachmentType<T> type, T valeur) {
        return (T) donnees().put(type, valeur);
    }

    default <T> T setData(Supplier<AttachmentType<T>> type, T valeur) {
        return setData(type.get(), valeur);
    }

    default boolean hasData(AttachmentType<?> type) {
        return donnees().containsKey(type);
    }

    default boolean hasData(Supplier<? extends AttachmentType<?>> type) {
        return hasData(type.get());
    }

    @SuppressWarnings("unchecked")
    default <T> T removeData(AttachmentType<T> type) {
        return (T) donnees().remove(type);
    }

    default <T> T removeData(Supplier<AttachmentType<T>> type) {
        return removeData(type.get());
    }

}
