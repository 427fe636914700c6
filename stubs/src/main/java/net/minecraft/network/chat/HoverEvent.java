// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.chat;

/** What hovering over a piece of text shows. */
public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> getAction() { return action; }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Action<T> a) { return a == action ? (T) value : null; }

    /** The kinds of hover, by the type of their value. */
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>("show_text");
        private final String name;

        private Action(String name) { this.name = name; }

        public String getName() { return name; }
    }
}
