/*
 * Adjusts the advancement tab's drawing, scrolling and hover handling to the zoom factor and
 * full-screen mode supplied by the owning screen through ProgresZoom. Constants in drawContents
 * are swapped for the live view size and a zoom-aware centre. The tab's own background tiles are
 * suppressed, and fentetia$papier draws a scroll-aligned background before the pose is scaled.
 * Scrolling and tooltips take over from vanilla only when zoom differs from 1 or full screen is
 * on, and both work in logical coordinates (real size divided by zoom). Every hook reads the
 * screen through fentetia$vue, so the screen must implement ProgresZoom.
 */
package com.fentetia.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.fentetia.client.ProgresOngletAcces;
import com.fentetia.client.ProgresZoom;

import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.advancements.AdvancementTab;
import net.minecraft.client.gui.screens.advancements.AdvancementWidget;
import net.minecraft.client.gui.screens.advancements.AdvancementsScreen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adapte l'onglet de progrès au zoom et au plein écran de {@link ProgresZoom} : zone,
 *  centre, fond en tuiles, défilement et survol. */
@Mixin(AdvancementTab.class)
public class ProgresOngletMixin implements ProgresOngletAcces {
    @Shadow private AdvancementsScreen screen;
    @Shadow private DisplayInfo display;
    @Shadow private Map<AdvancementHolder, AdvancementWidget> widgets;
    @Shadow private double scrollX;
    @Shadow private double scrollY;
    @Shadow private int minX, minY, maxX, maxY;
    @Shadow private float fade;

    @Shadow private boolean centered;

    /**
     * Clearing centered lets the tab's own centering logic run again on its next draw, e.g. after
     * the view size or zoom changes.
     */
    @Override public void fentetia$recentrer() { this.centered = false; }

    /**
     * Casts the owning screen on every call; if that screen does not implement ProgresZoom, the
     * cast throws ClassCastException.
     */
    @Unique
    private ProgresZoom fentetia$vue() {
        return (ProgresZoom) this.screen;
    }

    /**
     * Outside full screen the original 234 constant is kept, so the native layout is unchanged; in
     * full screen the real view width is used instead.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 234))
    private int fentetia$largeurZone(int valeur) {
        return this.fentetia$vue().fentetia$plein() ? this.fentetia$vue().fentetia$largeur() : valeur;
    }

    /**
     * Same rule as the width: the 113 constant is replaced only in full-screen mode.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 113))
    private int fentetia$hauteurZone(int valeur) {
        return this.fentetia$vue().fentetia$plein() ? this.fentetia$vue().fentetia$hauteur() : valeur;
    }

    /**
     * Unlike the size hooks, this always applies, even outside full screen. The centre is measured
     * in logical units, e.g. width 400 at zoom 2 gives round(400 / 4) = 100, so content is centred
     * after the later scale.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 117))
    private int fentetia$centreX(int valeur) {
        ProgresZoom vue = this.fentetia$vue();
        return (int) Math.round(vue.fentetia$largeur() / (2d * vue.fentetia$zoom()));
    }

    /**
     * Vertical counterpart of fentetia$centreX: half the logical height, rounded, e.g. height 300
     * at zoom 1.5 gives 100.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 56))
    private int fentetia$centreY(int valeur) {
        ProgresZoom vue = this.fentetia$vue();
        return (int) Math.round(vue.fentetia$hauteur() / (2d * vue.fentetia$zoom()));
    }

    /**
     * Replacing the 15 bound with -2 stops the tab's own tile loop from running, since
     * fentetia$papier already covers the background.
     */
    @ModifyConstant(method = "drawContents", constant = @Constant(intValue = 15))
    private int fentetia$sansTuiles(int valeur) {
        return -2;
    }

    /** Dessine le papier avant l'échelle de zoom, puis applique le zoom au contenu. */
    @Inject(method = "drawContents", at = @At(value = "INVOKE",
            target = "Lcom/mojang/blaze3d/vertex/PoseStack;translate(FFF)V", shift = At.Shift.AFTER))
    private void fentetia$papierPuisZoom(GuiGraphics graphique, int x, int y, CallbackInfo ci) {
        // The paper is drawn right after the translate and before the scale, so its tile sizes are
        // in real pixels; the scale that follows then applies only to the content drawn
        // afterwards.
        this.fentetia$papier(graphique);
        double zoom = this.fentetia$vue().fentetia$zoom();
        if (zoom != 1.0) graphique.pose().scale((float) zoom, (float) zoom, 1.0f);
    }

    /** Tuiles du fond de 16 px fois le zoom, bornées à ~140×90 tuiles et à 4 px minimum,
     *  décalées selon le défilement. */
    @Unique
    private void fentetia$papier(GuiGraphics graphique) {
        // A zoom-scaled tile can become tiny and produce a huge quad count, so the tile size is
        // raised until the view holds at most about 140 by 90 tiles. For example, 2800×900 at zoom
        // 1 gives 2800/16 = 175 > 140, so the tile becomes max(2800/140, 900/90) = 20. The 4-pixel
        // floor applies after that, e.g. zoom 0.2 gives 3.2, which becomes 4.
        ProgresZoom vue = this.fentetia$vue();
        int largeur = vue.fentetia$largeur(), hauteur = vue.fentetia$hauteur();
        float zoom = (float) vue.fentetia$zoom();
        float tuile = 16f * zoom;
        if ((largeur / tuile) > 140f || (hauteur / tuile) > 90f)
            tuile = (float) Math.max(largeur / 140d, hauteur / 90d);
        if (tuile < 4f) tuile = 4f;
        // Scroll is multiplied by zoom so the paper moves at the same on-screen speed as the
        // scaled content.
        float phaseX = fentetia$phase((float) (this.scrollX * zoom), tuile);
        float phaseY = fentetia$phase((float) (this.scrollY * zoom), tuile);
        Optional<ResourceLocation> fond = this.display.getBackground();
        // Without a background in the display info, the intentional missing-texture location is
        // bound, so the loop still draws visible tiles.
        ResourceLocation texture = fond.orElse(TextureManager.INTENTIONAL_MISSING_TEXTURE);
        RenderSystem.setShaderTexture(0, texture);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        Matrix4f matrice = graphique.pose().last().pose();
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // Each loop starts one tile before the phase so the partly visible tile at the top or left
        // edge is covered. With phase 11 and tile 16, x starts at -5. The loops stop once a tile
        // starts at or past the far edge.
        for (float py = phaseY - tuile; py < hauteur; py += tuile) {
            float y2 = py + tuile;
            for (float px = phaseX - tuile; px < largeur; px += tuile) {
                float x2 = px + tuile;
                // UVs span 0 to 1 per quad, so every tile shows the whole texture once.
                buffer.addVertex(matrice, px, py, 0).setUv(0f, 0f);
                buffer.addVertex(matrice, px, y2, 0).setUv(0f, 1f);
                buffer.addVertex(matrice, x2, y2, 0).setUv(1f, 1f);
                buffer.addVertex(matrice, x2, py, 0).setUv(1f, 0f);
            }
        }
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    @Unique
    private static float fentetia$phase(float valeur, float periode) {
        // Java's % keeps the sign of the dividend, so negative scroll is shifted into [0,
        // periode). For example, -37 % 16 = -5, which becomes 11.
        float reste = valeur % periode;
        return reste < 0 ? reste + periode : reste;
    }

    /** Hors affichage natif, le défilement est borné au contenu selon la vue logique
     *  (taille réelle divisée par le zoom). */
    @Inject(method = "scroll", at = @At("HEAD"), cancellable = true)
    private void fentetia$defile(double dx, double dy, CallbackInfo ci) {
        ProgresZoom vue = this.fentetia$vue();
        // At zoom 1 outside full screen the method returns without cancelling, so vanilla
        // scrolling and its bounds apply unchanged.
        if (!vue.fentetia$plein() && vue.fentetia$zoom() == 1.0) return;
        ci.cancel();
        double zoom = vue.fentetia$zoom();
        double viewW = vue.fentetia$largeur() / zoom;
        double viewH = vue.fentetia$hauteur() / zoom;
        // dx and dy are added unscaled because scrollX and scrollY are logical offsets; only the
        // view size is divided by zoom.
        this.scrollX = fentetia$borne(this.scrollX + dx, this.minX, this.maxX, viewW);
        this.scrollY = fentetia$borne(this.scrollY + dy, this.minY, this.maxY, viewH);
    }

    @Unique
    private static double fentetia$borne(double scroll, int min, int max, double vue) {
        // When the content span fits inside the view, scroll is forced to centre the content
        // rather than following input. For example, min 0, max 100 and view 200 give 100 - 50 =
        // 50.
        if (max - min <= vue) return vue / 2.0 - (max + min) / 2.0;
        // bas is the offset that puts the right or bottom edge of the content on the view edge,
        // and haut is the offset that puts min on the origin. With min -20, max 300 and view 200,
        // scroll is clamped to [-100, 20].
        double bas = vue - max, haut = -min;
        if (bas > haut) return (bas + haut) / 2.0;
        return Mth.clamp(scroll, bas, haut);
    }

    /** Au zoom 1 (affichage natif) le survol vanilla convient tel quel. Sinon ciseaux à la
     *  taille réelle, puis échelle de zoom, et la souris recalculée en coordonnées monde. */
    @Inject(method = "drawTooltips", at = @At("HEAD"), cancellable = true)
    private void fentetia$survol(GuiGraphics graphique, int relX, int relY, int origineX, int origineY,
            CallbackInfo ci) {
        ProgresZoom vue = this.fentetia$vue();
        // Uses the same bypass condition as fentetia$defile, so the vanilla tooltip path runs
        // exactly when vanilla scrolling does.
        if (vue.fentetia$zoom() == 1.0 && !vue.fentetia$plein()) return;
        ci.cancel();
        int largeur = vue.fentetia$largeur(), hauteur = vue.fentetia$hauteur();
        double zoom = vue.fentetia$zoom();
        // The mouse is divided by zoom to match widget positions, which are laid out in unscaled
        // coordinates. relX 150 at zoom 1.5 becomes 100.
        int sourisX = (int) Math.round(relX / zoom);
        int sourisY = (int) Math.round(relY / zoom);
        graphique.pose().pushPose();
        graphique.pose().translate(0.0f, 0.0f, -200.0f);
        // The darkening overlay covers the full real size, with alpha ceil(fade × 255) in the top
        // byte. It is drawn before the scale, so it stays screen-sized.
        graphique.fill(0, 0, largeur, hauteur, Mth.ceil(this.fade * 255.0f) << 24);
        boolean survole = false;
        int decalageX = Mth.floor(this.scrollX), decalageY = Mth.floor(this.scrollY);
        // The hit test uses the unscaled relative mouse against the real size with strict bounds,
        // so the border pixels never start a hover.
        if (relX > 0 && relX < largeur && relY > 0 && relY < hauteur) {
            // The scissor is given in real screen coordinates, and the scale is pushed only
            // afterwards, so clipping is not affected by zoom.
            graphique.enableScissor(origineX, origineY, origineX + largeur, origineY + hauteur);
            graphique.pose().pushPose();
            if (zoom != 1.0) graphique.pose().scale((float) zoom, (float) zoom, 1.0f);
            // Only the first widget found under the mouse in the map's iteration order is drawn,
            // because of the break.
            for (AdvancementWidget widget : this.widgets.values()) {
                if (widget.isMouseOver(decalageX, decalageY, sourisX, sourisY)) {
                    survole = true;
                    widget.drawHover(graphique, decalageX, decalageY, this.fade, origineX, origineY);
                    // While hovering, the fade rises by 0.02 per call up to 0.3. Otherwise it
                    // falls by 0.04 per call toward 0.
                    this.fade = Mth.clamp(this.fade + 0.02f, 0f, 0.3f);
                    break;
                }
            }
            graphique.pose().popPose();
            graphique.disableScissor();
        }
        if (!survole) this.fade = Mth.clamp(this.fade - 0.04f, 0f, 1f);
        graphique.pose().popPose();
    }
}
