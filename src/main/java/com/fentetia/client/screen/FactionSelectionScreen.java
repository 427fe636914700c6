package com.fentetia.client.screen;

import com.fentetia.faction.FactionIds;
import com.fentetia.network.payload.SelectFactionPayload;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Choix de la faction : Frontalier, Chimère ou Tétrasomie. Le choix part au serveur
 * ({@link SelectFactionPayload}), qui répond par le tirage de la roue de la faction choisie.
 */
public class FactionSelectionScreen extends Screen {

    private static final int TITLE_COLOR = 0xFFFFD966;
    private static final int MUTED_COLOR = 0xFF8A8494;
    private static final String[] FACTIONS = {
            FactionIds.FRONTALIER, FactionIds.CHIMERE, FactionIds.TETRASOMIE };

    public FactionSelectionScreen() {
        super(Component.translatable("faction.fentetia.selection.title"));
    }

    @Override
    protected void init() {
        int largeur = 120;
        int ecart = 8;
        int total = FACTIONS.length * largeur + (FACTIONS.length - 1) * ecart;
        int x = width / 2 - total / 2;
        for (String faction : FACTIONS) {
            addRenderableWidget(Button.builder(nom(faction), bouton -> choisir(faction))
                    .bounds(x, height / 2 - 10, largeur, 20)
                    .build());
            x += largeur + ecart;
        }
    }

    private static Component nom(String faction) {
        return Component.translatable("faction.fentetia." + faction.toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Envoie le choix. Pour la Chimère et la Tétrasomie, la roue s'ouvre aussitôt en attente du
     * tirage du serveur ; le Frontalier n'a pas de roue et l'écran se ferme.
     */
    private void choisir(String faction) {
        // La roue s'ouvre avant l'envoi : le tirage qui revient la trouve en attente et la lance.
        if (minecraft != null) {
            switch (faction) {
                case FactionIds.CHIMERE -> minecraft.setScreen(ChimereBlessingWheelScreen.waiting());
                case FactionIds.TETRASOMIE -> minecraft.setScreen(TetrasomieElementWheelScreen.waiting());
                default -> onClose();
            }
        }
        PacketDistributor.sendToServer(new SelectFactionPayload(faction));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, height / 2 - 40, TITLE_COLOR);
        graphics.drawCenteredString(font, Component.translatable("faction.fentetia.selection.subtitle"),
                width / 2, height / 2 - 28, MUTED_COLOR);
    }

    /** Le choix est obligatoire : Échap ne ferme pas l'écran. */
    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
