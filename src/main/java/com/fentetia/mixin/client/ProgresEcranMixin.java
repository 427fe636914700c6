package com.fentetia.mixin.client;

import com.fentetia.client.ProgresOngletAcces;
import com.fentetia.client.ProgresZoom;

import java.util.ArrayList;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enrichit l'écran des progrès :
 *
 * <ul>
 *   <li><b>F</b> ouvre/ferme le mode <b>plein écran</b>, avec un panneau d'onglets à gauche</li>
 *   <li><b>Ctrl+molette</b> ou <b>+</b>/<b>-</b> : zoom sous la souris ; <b>molette</b> : défile</li>
 *   <li>En plein écran, la molette sur le panneau d'onglets fait défiler les onglets</li>
 *   <li>Un texte d'aide est affiché en bas de l'écran</li>
 * </ul>
 *
 * <p>Purement côté client : aucun paquet n'est envoyé en dehors du choix d'onglet vanilla.</p>
 */
@Mixin(AdvancementsScreen.class)
public abstract class ProgresEcranMixin extends Screen implements ProgresZoom {

    /**
     * The map's iteration order gives each tab's position in the side panel. Drawing, hover and
     * click all read it through a copy of values().
     */
    @Shadow @Final private Map<AdvancementHolder, AdvancementTab> tabs;
    @Shadow @Final private ClientAdvancements advancements;
    /**
     * May be null when there are no tabs, so every handler checks it.
     */
    @Shadow private AdvancementTab selectedTab;

    /**
     * 1 is the unscaled view. fentetia$zoomerVers keeps it within 0.1 to 3.
     */
    @Unique private double fentetia$zoom = 1.0D;
    @Unique private boolean fentetia$plein;

    // Largeur du panneau d'onglets et écart vertical entre deux onglets.
    @Unique private static final int FENTETIA_BARRE = 42;
    /**
     * 26 px button plus a 4 px gap.
     */
    @Unique private static final int FENTETIA_PAS = 30;

    /**
     * Windowed size. fentetia$mesurer restores these values whenever full screen is off.
     */
    @Unique private int fentetia$largeur = 234;
    @Unique private int fentetia$hauteur = 113;
    /**
     * Panel scroll offset in pixels. It is kept between 0 and the max computed in fentetia$molette.
     */
    @Unique private int fentetia$defile;

    // Dernière position de souris vue en render (pour le zoom au clavier)
    @Unique private int fentetia$sourisX;
    /**
     * keyPressed receives no mouse position, so keyboard zoom pivots on these.
     */
    @Unique private int fentetia$sourisY;

    protected ProgresEcranMixin(Component titre) {
        super(titre);
    }

    // Accès pour les onglets (zoom, mode plein écran, taille de la vue)
    @Override public double fentetia$zoom() { return fentetia$zoom; }
    @Override public boolean fentetia$plein() { return fentetia$plein; }
    @Override public int fentetia$largeur() { return fentetia$largeur; }
    @Override public int fentetia$hauteur() { return fentetia$hauteur; }

    // Géométrie

    @Unique
    private void fentetia$mesurer() {
        // On an 854×480 screen, full screen gives 854 − 42 − 16 = 796 by 480 − 40 = 440. Neither
        // side goes below 80.
        if (fentetia$plein) {
            // Plein écran : tout l'écran sauf le panneau d'onglets et les marges.
            fentetia$largeur = Math.max(80, this.width - FENTETIA_BARRE - 16);
            fentetia$hauteur = Math.max(80, this.height - 40);
        } else {
            fentetia$largeur = 234;
            fentetia$hauteur = 113;
        }
    }

    /** Origine de l'arbre : coin haut-gauche de la fenêtre intérieure. */
    @Unique
    private int fentetia$origineX() {
        // Full screen: 50 = 42 px panel + 8 px margin. Windowed at width 854: (854 − 252) / 2 + 9
        // = 310.
        return fentetia$plein ? 50 : (this.width - 252) / 2 + 9;
    }

    @Unique
    private int fentetia$origineY() {
        // Windowed at height 480: (480 − 140) / 2 + 18 = 188.
        return fentetia$plein ? 8 : (this.height - 140) / 2 + 18;
    }

    /** Demande à chaque onglet de recentrer sa vue. */
    @Unique
    private void fentetia$recentrer() {
        // Every tab is recentered, not only the selected one, so switching tabs after a toggle
        // also lands on a centered view.
        for (AdvancementTab onglet : this.tabs.values()) {
            ((ProgresOngletAcces) onglet).fentetia$recentrer();
        }
    }

    /**
     * Zoom centré sous la souris, par pas de {@code *1.12} ou {@code /1.12},
     * borné entre 0.1 et 3.
     */
    @Unique
    private void fentetia$zoomerVers(double pas, double sourisX, double sourisY) {
        double ancien = this.fentetia$zoom;
        // Only the sign of pas matters. From 1.0, one step in gives 1.12 and one step out gives
        // about 0.893. At 3.0, a further step in stays 3.0 and returns early without scrolling.
        double suivant = Mth.clamp(ancien * (pas > 0 ? 1.12D : 1.0D / 1.12D), 0.10D, 3.0D);
        // With no selected tab, the zoom is still stored but no scroll is applied.
        if (suivant == ancien || this.selectedTab == null) {
            this.fentetia$zoom = suivant;
            return;
        }

        // Point d'appui : sous la souris s'il est dedans, sinon le centre de la vue.
        double relX = sourisX - fentetia$origineX();
        double relY = sourisY - fentetia$origineY();
        // A pointer outside the inner view falls back to the view's center as the pivot.
        if (relX < 0 || relY < 0 || relX > this.fentetia$largeur || relY > this.fentetia$hauteur) {
            relX = this.fentetia$largeur / 2.0D;
            relY = this.fentetia$hauteur / 2.0D;
        }

        this.fentetia$zoom = suivant;
        // Décale la vue pour garder le point d'appui fixe à l'écran.
        double facteur = 1.0D / suivant - 1.0D / ancien;
        this.selectedTab.scroll(relX * facteur, relY * facteur);
    }

    // Rendu

    @Inject(method = "render", at = @At("HEAD"))
    private void fentetia$avant(GuiGraphics graphique, int sourisX, int sourisY, float partiel, CallbackInfo ci) {
        this.fentetia$sourisX = sourisX;
        this.fentetia$sourisY = sourisY;
        // Measured every frame, so a window resize takes effect on the next render.
        fentetia$mesurer();
    }

    /** En plein écran, dessine le contenu de l'onglet à la place du rendu vanilla. */
    @Inject(method = "renderInside", at = @At("HEAD"), cancellable = true)
    private void fentetia$interieur(GuiGraphics graphique, int sourisX, int sourisY, int x, int y, CallbackInfo ci) {
        if (!this.fentetia$plein) {
            return; // mode normal : rendu vanilla
        }

        // Cancelled before the null check, so vanilla's inner rendering never runs in full screen,
        // even with no tab.
        ci.cancel();
        if (this.selectedTab == null) {
            return;
        }

        int ox = fentetia$origineX();
        int oy = fentetia$origineY();
        this.selectedTab.drawContents(graphique, ox, oy);
    }

    // Panneau d'onglets

    /** Plein écran : remplace le cadre vanilla par un panneau vertical d'onglets à gauche. */
    @Inject(method = "renderWindow", at = @At("HEAD"), cancellable = true)
    private void fentetia$onglets(GuiGraphics graphique, int x, int y, CallbackInfo ci) {
        if (!this.fentetia$plein) {
            return;
        }

        ci.cancel();

        // Fond du panneau d'onglets.
        graphique.fill(0, 0, fentetia$origineX(), this.height, 0xFF161616);

        int index = 0;
        // Iterates a copy, in the same order that fentetia$bulles and fentetia$clic use to map a Y
        // position to a tab.
        for (AdvancementTab onglet : new ArrayList<>(this.tabs.values())) {
            // Example: index 2 with a 30 px scroll gives ty = 8 + 60 − 30 = 38.
            int ty = 8 + index * FENTETIA_PAS - this.fentetia$defile;
            // Tabs partly above the top (ty down to −29) are still drawn. Tabs at or below the
            // bottom are skipped.
            if (ty > -FENTETIA_PAS && ty < this.height) {
                boolean choisi = onglet == this.selectedTab;
                graphique.fill(4, ty, FENTETIA_BARRE - 4, ty + 26, choisi ? 0xFFC6A15A : 0xFF2E2E2E);
                graphique.renderItem(onglet.getDisplay().getIcon(), 13, ty + 5);
            }
            index++;
        }
    }

    @Inject(method = "renderTooltips", at = @At("HEAD"), cancellable = true)
    private void fentetia$bulles(GuiGraphics graphique, int sourisX, int sourisY, int x, int y, CallbackInfo ci) {
        if (!this.fentetia$plein || this.selectedTab == null) {
            return;
        }

        ci.cancel();

        // Bulles des progrès, dans le repère de l'arbre.
        int ox = fentetia$origineX();
        int oy = fentetia$origineY();
        graphique.pose().pushPose();
        // Z 400 lifts the tooltips above the tree contents.
        graphique.pose().translate(ox, oy, 400.0F);
        // The mouse is passed relative to the tree origin, matching the translated pose.
        this.selectedTab.drawTooltips(graphique, sourisX - ox, sourisY - oy, ox, oy);
        graphique.pose().popPose();

        // Titre de l'onglet survolé dans le panneau.
        if (sourisX < FENTETIA_BARRE) {
            // Inverse of the panel layout. At Y 40 with no scroll, (40 − 8) / 30 = 1. Integer
            // division truncates toward zero, so Y 0–7 also maps to tab 0, and each 4 px gap
            // belongs to the tab above it.
            int index = (sourisY - 8 + this.fentetia$defile) / FENTETIA_PAS;
            ArrayList<AdvancementTab> liste = new ArrayList<>(this.tabs.values());
            if (index >= 0 && index < liste.size()) {
                graphique.renderTooltip(this.font, liste.get(index).getTitle(), sourisX, sourisY);
            }
        }
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void fentetia$aide(GuiGraphics graphique, int sourisX, int sourisY, float partiel, CallbackInfo ci) {
        Component aide = Component.translatable("gui.fentetia.progres.aide");
        int largeur = this.font.width(aide);
        // Centered, but never closer than 4 px to the left edge when the text is wider than the
        // screen.
        int x = Math.max(4, (this.width - largeur) / 2);
        // Drawn every frame, in both modes, with 4 px of padding around the text.
        graphique.fill(x - 4, this.height - 14, x + largeur + 4, this.height - 2, 0xA0101010);
        graphique.drawString(this.font, aide, x, this.height - 12, 0xFFE7E2D6, false);
    }

    // Saisie

    @Inject(method = "mouseDragged", at = @At("HEAD"), cancellable = true)
    private void fentetia$glisser(double sourisX, double sourisY, int bouton, double dx, double dy,
                                CallbackInfoReturnable<Boolean> ci) {
        // Only left drags are handled here. Other buttons, or no tab, go to vanilla.
        if (bouton != 0 || this.selectedTab == null) {
            return;
        }
        if (this.fentetia$plein && sourisX < FENTETIA_BARRE) {
            ci.setReturnValue(true); // le panneau d'onglets ne glisse pas
            return;
        }
        // Le défilement suit la souris quel que soit le zoom.
        this.selectedTab.scroll(dx / this.fentetia$zoom, dy / this.fentetia$zoom);
        ci.setReturnValue(true);
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void fentetia$clic(double sourisX, double sourisY, int bouton, CallbackInfoReturnable<Boolean> ci) {
        // En plein écran, le clic gauche est géré ici.
        if (!this.fentetia$plein || bouton != 0) {
            return;
        }

        if (sourisX < FENTETIA_BARRE) {
            int index = ((int) sourisY - 8 + this.fentetia$defile) / FENTETIA_PAS;
            ArrayList<AdvancementTab> liste = new ArrayList<>(this.tabs.values());
            if (index >= 0 && index < liste.size()) {
                // true sends the tab choice to the server, as vanilla does.
                this.advancements.setSelectedTab(liste.get(index).getRootNode().holder(), true);
            }
            // The click is consumed even when it lands below the last tab.
            ci.setReturnValue(true);
            return;
        }
        if (sourisY > this.height - 28) {
            return; // le bas de l'écran garde le traitement vanilla
        }
        // Every other left click in full screen is swallowed.
        ci.setReturnValue(true); // le clic n'est pas transmis à l'écran vanilla
    }

    @Inject(method = "mouseScrolled", at = @At("HEAD"), cancellable = true)
    private void fentetia$molette(double sourisX, double sourisY, double defileX, double defileY,
                                CallbackInfoReturnable<Boolean> ci) {
        // Panneau d'onglets : la molette fait défiler les onglets.
        if (this.fentetia$plein && sourisX < FENTETIA_BARRE) {
            // Example: 10 tabs on a 240 px high screen gives max = 300 − 240 + 16 = 76. With few
            // tabs, max is 0.
            int max = Math.max(0, this.tabs.size() * FENTETIA_PAS - this.height + 16);
            // Only the sign of defileY counts, so each notch moves exactly one 30 px step. A
            // downward notch (negative) increases the offset.
            this.fentetia$defile = Mth.clamp(this.fentetia$defile - (int) Math.signum(defileY) * FENTETIA_PAS, 0, max);
            ci.setReturnValue(true);
            return;
        }
        if (this.selectedTab == null) {
            return;
        }

        // Ctrl takes priority over plain scrolling. A horizontal wheel zooms only when there is no
        // vertical movement.
        if (hasControlDown()) {
            double pas = defileY != 0 ? defileY : defileX;
            if (pas != 0) {
                fentetia$zoomerVers(pas, sourisX, sourisY);
            }
            // Consumed even when both deltas are 0.
            ci.setReturnValue(true);
            return;
        }

        // Un cran de molette décale la vue de 36 pixels.
        this.selectedTab.scroll(defileX * 36.0D, defileY * 36.0D);
        ci.setReturnValue(true);
    }

    // Clavier : F plein écran, +/- zoom (aussi sur le pavé numérique)
    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void fentetia$touche(int touche, int scan, int mod, CallbackInfoReturnable<Boolean> ci) {
        if (touche == GLFW.GLFW_KEY_F) {
            this.fentetia$plein = !this.fentetia$plein;
            // The size is measured before recentering, so the tabs center on the new view size.
            fentetia$mesurer();
            fentetia$recentrer();
            ci.setReturnValue(true);
            return;
        }
        // EQUAL is the main-row key that carries + on a US layout.
        if (touche == GLFW.GLFW_KEY_EQUAL || touche == GLFW.GLFW_KEY_KP_ADD) {
            fentetia$zoomerVers(1.0D, this.fentetia$sourisX, this.fentetia$sourisY);
            ci.setReturnValue(true);
            return;
        }
        if (touche == GLFW.GLFW_KEY_MINUS || touche == GLFW.GLFW_KEY_KP_SUBTRACT) {
            fentetia$zoomerVers(-1.0D, this.fentetia$sourisX, this.fentetia$sourisY);
            // Every other key, Escape included, falls through to vanilla.
            ci.setReturnValue(true);
        }
    }
}
