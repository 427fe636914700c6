package com.fentetia.client.screen;

import com.fentetia.chimere.ChimerePackMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Écran d'un bât de la Chimère (sacoches du cheval, bâts de l'âne, du mulet et du lama) : comme un
 * coffre, les emplacements du bât par rangées de 9 depuis y = 18, l'inventaire du joueur dessous.
 */
public class ChimerePackScreen extends AbstractContainerScreen<ChimerePackMenu<?>> {

    private static final ResourceLocation COFFRE =
            ResourceLocation.withDefaultNamespace("textures/gui/container/generic_54.png");

    private final int rangees;
    private final int places;

    public ChimerePackScreen(ChimerePackMenu<?> menu, Inventory inventaire, Component titre) {
        super(menu, inventaire, titre);
        this.places = menu.places();
        this.rangees = (places + 8) / 9;
        // Les rangées du bât, puis 14 pixels de marge et les 96 de l'inventaire du joueur.
        this.imageHeight = 18 + rangees * 18 + 14 + 82;
        this.inventoryLabelY = this.imageHeight - 94;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // Le haut du coffre jusqu'à la dernière rangée du bât, puis le bas avec l'inventaire.
        graphics.blit(COFFRE, leftPos, topPos, 0, 0, imageWidth, rangees * 18 + 17);
        graphics.blit(COFFRE, leftPos, topPos + rangees * 18 + 17, 0, 126, imageWidth, 96);
        // Une dernière rangée incomplète : les cases en trop sont masquées.
        int restantes = rangees * 9 - places;
        if (restantes > 0) {
            int x = leftPos + 7 + (9 - restantes) * 18;
            int y = topPos + 17 + (rangees - 1) * 18;
            graphics.fill(x, y, x + restantes * 18, y + 18, 0xFFC6C6C6);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }
}
