// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** A list of holders: a tag's contents, or a plain list. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default int size() { return contents().size(); }
    default Holder<T> get(int i) { return contents().get(i); }
    default Stream<Holder<T>> stream() { return contents().stream(); }
    default boolean contains(Holder<T> h) { return contents().stream().anyMatch(x -> x.value() == h.value()); }
    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    /** The holders of a tag. */
    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private final List<Holder<T>> contents;

        public Named(TagKey<T> key, List<Holder<T>> contents) {
            this.key = key;
            this.contents = List.copyOf(contents);
        }

        public TagKey<T> key() { return key; }
        @Override public List<Holder<T>> contents() { return contents; }
    }
}
