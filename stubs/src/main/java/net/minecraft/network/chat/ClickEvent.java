// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.network.chat;

/** What clicking a piece of text does. */
public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }
    public String getValue() { return value; }

    /** The kinds of click. */
    public enum Action {
        RUN_COMMAND
    }
}
