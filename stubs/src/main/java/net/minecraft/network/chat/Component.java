// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.util.List;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** A piece of chat text: its contents, style and appended children. */
public interface Component extends com.mojang.brigadier.Message {
    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and its children. */
    default String getString() {
        StringBuilder b = new StringBuilder(getContents().text());
        for (Component c : getSiblings()) b.append(c.getString());
        return b.toString();
    }

    default MutableComponent copy() {
        MutableComponent m = new MutableComponent(getContents()).setStyle(getStyle());
        getSiblings().forEach(c -> m.append(c.copy()));
        return m;
    }

    static MutableComponent literal(String text) { return new MutableComponent(new PlainTextContents(text)); }
    static MutableComponent empty() { return literal(""); }
    static MutableComponent keybind(String name) { return new MutableComponent(new KeybindContents(name)); }
    static MutableComponent translatable(String key) { return new MutableComponent(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, null, args)); }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(new TranslatableContents(key, fallback, new Object[0]));
    }

    /** Components as JSON text (the form of ComponentSerialization.CODEC). */
    final class Serializer {
        private Serializer() {}

        /**
         * The registries argument is ignored here and plain JsonOps are used both ways, unlike the
         * game, which builds registry-aware ops from the provider.
         */
        public static String toJson(Component c, HolderLookup.Provider registries) {
            return ComponentSerialization.CODEC.encodeStart(JsonOps.INSTANCE, c).getOrThrow().toString();
        }

        public static MutableComponent fromJson(String json, HolderLookup.Provider registries) {
            JsonElement e = JsonParser.parseString(json);
            return ComponentSerialization.CODEC.parse(JsonOps.INSTANCE, e).getOrThrow().copy();
        }
    }
}
