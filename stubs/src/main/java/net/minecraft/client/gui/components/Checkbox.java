// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** A box that toggles when pressed. */
public class Checkbox extends AbstractButton {
    /**
     * Flips its state and reports it to the listener on each press.
     */
    private boolean selected;
    private final OnValueChange onValueChange;

    Checkbox(int x, int y, Component message, boolean selected, OnValueChange onValueChange) {
        super(x, y, 20, 20, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    /**
     * The font is ignored; Minecraft sizes the checkbox to fit its label, here it stays 20 by 20.
     */
    public static Builder builder(Component message, Font font) {
        return new Builder(message);
    }

    @Override
    public void onPress() {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        defaultButtonNarrationText(output);
    }

    @FunctionalInterface
    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean value);
    }

    public static class Builder {
        private final Component message;
        private int x;
        private int y;
        private boolean selected;
        private OnValueChange onValueChange = (c, v) -> {};

        Builder(Component message) {
            this.message = message;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder selected(boolean selected) {
            this.selected = selected;
            return this;
        }

        public Builder onValueChange(OnValueChange onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public Checkbox build() {
            return new Checkbox(x, y, message, selected, onValueChange);
        }
    }
}
