// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.chat;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * The codec of components: a map with "text", "translate" (+ "with", "fallback") or "keybind", the
 * style fields "color" (an int), "bold", "italic", "underlined", and the children under "extra".
 */
public final class ComponentSerialization {
    private ComponentSerialization() {}

    public static final Codec<Component> CODEC = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component c) { return DataResult.success(write(ops, c)); }
        @Override public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, input));
        }
    };

    private static <T> T write(DynamicOps<T> ops, Component c) {
        Map<String, T> m = new LinkedHashMap<>();
        ComponentContents contents = c.getContents();
        if (contents instanceof TranslatableContents t) {
            m.put("translate", ops.createString(t.getKey()));
            if (t.getFallback() != null) m.put("fallback", ops.createString(t.getFallback()));
            if (t.getArgs().length > 0) {
                List<T> with = new ArrayList<>();
                for (Object a : t.getArgs()) {
                    with.add(a instanceof Component ac ? write(ops, ac)
                            : a instanceof Number n ? ops.createNumeric(n) : ops.createString(String.valueOf(a)));
                }
                m.put("with", ops.createList(with));
            }
        } else if (contents instanceof KeybindContents k) {
            m.put("keybind", ops.createString(k.name()));
        } else {
            m.put("text", ops.createString(contents.text()));
        }
        Style s = c.getStyle();
        // The colour is written as a bare int here, where the game writes a colour name or a hex
        // string.
        if (s.getColor() != null) m.put("color", ops.createNumeric(s.getColor()));
        if (s.isBold()) m.put("bold", ops.createBoolean(true));
        if (s.isItalic()) m.put("italic", ops.createBoolean(true));
        if (s.isUnderlined()) m.put("underlined", ops.createBoolean(true));
        if (!c.getSiblings().isEmpty()) {
            List<T> extra = new ArrayList<>();
            for (Component e : c.getSiblings()) extra.add(write(ops, e));
            m.put("extra", ops.createList(extra));
        }
        return ops.createMap(m);
    }

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        DataResult<String> plain = ops.getStringValue(input);
        if (plain.isSuccess()) return DataResult.success(Component.literal(plain.getOrThrow()));
        return ops.getMap(input).map(m -> {
            MutableComponent c;
            if (m.containsKey("translate")) {
                List<Object> args = new ArrayList<>();
                for (T a : ops.getList(m.getOrDefault("with", ops.createList(List.of()))).result().orElse(List.of())) {
                    DataResult<Number> n = ops.getNumberValue(a);
                    args.add(n.isSuccess() ? n.getOrThrow() : read(ops, a).result().orElse(Component.empty()));
                }
                String fallback = m.containsKey("fallback") ? ops.getStringValue(m.get("fallback")).result().orElse(null) : null;
                c = new MutableComponent(new TranslatableContents(str(ops, m, "translate"), fallback, args.toArray()));
            } else if (m.containsKey("keybind")) {
                c = new MutableComponent(new KeybindContents(str(ops, m, "keybind")));
            } else {
                c = new MutableComponent(new PlainTextContents(str(ops, m, "text")));
            }
            Style s = Style.EMPTY;
            if (m.containsKey("color")) s = s.withColor(ops.getNumberValue(m.get("color")).result().map(Number::intValue).orElse(null));
            if (flag(ops, m, "bold")) s = s.withBold(true);
            if (flag(ops, m, "italic")) s = s.withItalic(true);
            if (flag(ops, m, "underlined")) s = s.withUnderlined(true);
            c.setStyle(s);
            for (T e : ops.getList(m.getOrDefault("extra", ops.createList(List.of()))).result().orElse(List.of())) {
                read(ops, e).result().ifPresent(c::append);
            }
            return c;
        });
    }

    private static <T> String str(DynamicOps<T> ops, Map<String, T> m, String key) {
        return m.containsKey(key) ? ops.getStringValue(m.get(key)).result().orElse("") : "";
    }

    private static <T> boolean flag(DynamicOps<T> ops, Map<String, T> m, String key) {
        return m.containsKey(key) && ops.getBooleanValue(m.get(key)).result().orElse(false);
    }
}
