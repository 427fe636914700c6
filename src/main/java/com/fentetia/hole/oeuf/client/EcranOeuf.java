/*
 * Shows a wish-entry screen for the egg held in one hand, and sends the typed sentence to the
 * server as a VoeuOeuf packet. init builds a text field capped at 120 characters, a confirm button
 * that is enabled only while the field holds non-blank text, and a cancel button. Both the confirm
 * button and the Enter key inside the field lead to envoyer, which strips the text, sends it only
 * if something remains, and always closes the screen.
 */
package com.fentetia.hole.oeuf.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.fentetia.hole.oeuf.VoeuOeuf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Saisie d'un vœu — côté client. Le texte saisi (une phrase, 120 caractères au plus) est envoyé au
 * serveur avec la main qui tient l'œuf.
 */
public class EcranOeuf extends Screen {
    private final InteractionHand main;
    private EditBox zone;
    private Button confirmer;

    public EcranOeuf(InteractionHand main) {
        super(Component.translatable("screen.fentetia_hole.hole_oeuf.titre"));
        this.main = main;
    }

    /** Ouvre la saisie du vœu pour l'œuf tenu dans {@code main}. */
    public static void ouvrir(InteractionHand main) {
        Minecraft.getInstance().setScreen(new EcranOeuf(main));
    }

    @Override
    protected void init() {
        // The field is 240 wide and centred, and the buttons below share that width: 116 + 8-pixel
        // gap + 116 runs from centre−120 to centre+120.
        int x = this.width / 2 - 120;
        int y = this.height / 2 - 10;
        this.zone = new EditBox(this.font, x, y, 240, 20, Component.translatable("screen.fentetia_hole.hole_oeuf.invite"));
        this.zone.setMaxLength(120);
        this.zone.setHint(Component.translatable("screen.fentetia_hole.hole_oeuf.exemple"));
        // Runs on each edit; "   " counts as blank, so whitespace alone keeps confirm disabled.
        this.zone.setResponder(valeur -> this.confirmer.active = !valeur.isBlank());
        this.addRenderableWidget(this.zone);

        this.confirmer = this.addRenderableWidget(Button.builder(Component.translatable("screen.fentetia_hole.hole_oeuf.confirmer"), bouton -> envoyer())
                .bounds(this.width / 2 - 120, y + 30, 116, 20).build());
        // Starts disabled because the field starts empty and the responder has not fired yet.
        this.confirmer.active = false;
        this.addRenderableWidget(Button.builder(Component.translatable("screen.fentetia_hole.hole_oeuf.annuler"), bouton -> this.onClose())
                .bounds(this.width / 2 + 4, y + 30, 116, 20).build());
        this.setInitialFocus(this.zone);
    }

    private void envoyer() {
        String texte = this.zone.getValue().strip();
        // Enter bypasses the disabled button, so this check stops an empty or whitespace-only wish
        // from being sent; the screen still closes.
        if (!texte.isEmpty()) {
            // The hand goes over the wire as a flag: true for the off hand, false for the main
            // hand.
            PacketDistributor.sendToServer(new VoeuOeuf(texte, this.main == InteractionHand.OFF_HAND));
        }
        this.onClose();
    }

    @Override
    public boolean keyPressed(int touche, int code, int modificateurs) {
        // Only when the field has focus; otherwise Enter falls through to the default handling,
        // for example a focused button.
        if ((touche == InputConstants.KEY_RETURN || touche == InputConstants.KEY_NUMPADENTER) && this.zone.isFocused()) {
            envoyer();
            return true;
        }
        return super.keyPressed(touche, code, modificateurs);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Title sits 48 pixels above the centre, the prompt 30 above, and the field starts 10
        // above.
        graphics.drawCenteredString(this.font, this.title, this.width / 2, this.height / 2 - 48, 0xE8C27A);
        graphics.drawCenteredString(this.font, Component.translatable("screen.fentetia_hole.hole_oeuf.invite"),
                this.width / 2, this.height / 2 - 30, 0xC8C8C8);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps ticking while the wish is typed.
        return false;
    }
}
