// Stand-in for Minecraft 1.21.1 (host): only the members that the mod uses.
package net.minecraft.client.gui.screens.advancements;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** One tab of the advancements screen: its tree of widgets and where it is scrolled to. */
public class AdvancementTab {
    private final AdvancementsScreen screen;
    private final AdvancementNode rootNode;
    private final DisplayInfo display;
    private final Component title;
    private final Map<AdvancementHolder, AdvancementWidget> widgets = new LinkedHashMap<>();
    private double scrollX;
    private double scrollY;
    private int minX = Integer.MAX_VALUE;
    private int minY = Integer.MAX_VALUE;
    private int maxX = Integer.MIN_VALUE;
    private int maxY = Integer.MIN_VALUE;
    private float fade;
    private boolean centered;

    public AdvancementTab(AdvancementsScreen screen, AdvancementNode rootNode, DisplayInfo display, Component title) {
        this.screen = screen;
        this.rootNode = rootNode;
        this.display = display;
        this.title = title;
    }

    public AdvancementNode getRootNode() {
        return rootNode;
    }

    public DisplayInfo getDisplay() {
        return display;
    }

    public Component getTitle() {
        return title;
    }

    public void drawContents(GuiGraphics guiGraphics, int x, int y) {
    }

    public void drawTooltips(GuiGraphics guiGraphics, int mouseX, int mouseY, int width, int height) {
    }

    /**
     * The game clamps the scroll so the tree stays in view and leaves it still when the tree fits;
     * this stub adds each drag without any bound.
     */
    public void scroll(double dragX, double dragY) {
        scrollX += dragX;
        scrollY += dragY;
    }
}
