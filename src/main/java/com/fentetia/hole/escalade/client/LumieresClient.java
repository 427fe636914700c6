/*
 * Client-side rendering for the mod's light and marker items. Annotated handlers on the mod bus
 * register item and block tints, a thrown-item renderer for the FUSEE_E entity and a lamp layer on
 * humanoid renderers. Client setup adds the allume model property and attaches four handlers (HUD,
 * FOV, fog and outlines) to the game bus. The HUD and the outline pass both read the shared
 * Reperes.HUD snapshot: arrows of genre 2 become boxes in the world, and every other arrow becomes
 * a marker on the screen.
 */
package com.fentetia.hole.escalade.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.escalade.BlocFanion;
import com.fentetia.hole.escalade.Lumieres;
import com.fentetia.hole.escalade.ObjetBalise;
import com.fentetia.hole.escalade.ObjetBatonLumineux;
import com.fentetia.hole.escalade.ObjetFanion;
import com.fentetia.hole.escalade.ObjetLampe;
import com.fentetia.hole.escalade.ObjetLongueVue;
import com.fentetia.hole.escalade.Reperes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** Rendu client des lampes et des fusées. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LumieresClient {
    /**
     * The class only holds static event handlers and is never instantiated.
     */
    private LumieresClient() {}

    @SubscribeEvent
    public static void couleursItem(final RegisterColorHandlersEvent.Item e) {
        // couche 0 teinte de la couleur de l'objet ; les autres couches restent blanches
        for (final DeferredItem<ObjetBalise> b : Lumieres.BALISES) {
            // The tint index picks the layer. Layer 0 gets the stack's colour with alpha forced
            // opaque, so a colour of 0x3366CC becomes 0xFF3366CC. Any higher layer returns opaque
            // white, which leaves its texture unchanged.
            e.register((s, t) -> t > 0 ? 0xFFFFFFFF : 0xFF000000 | ObjetBalise.couleur(s),
                    b.get());
        }
        // Fanion items read their colour through ObjetBalise.couleur on their own stack, the same
        // way beacons do.
        for (final DeferredItem<ObjetFanion> b : Lumieres.FANIONS_O) {
            e.register((s, t) -> t > 0 ? 0xFFFFFFFF : 0xFF000000 | ObjetBalise.couleur(s),
                    b.get());
        }
    }

    /** Chaque fanion se teinte de la couleur de son état de bloc. */
    @SubscribeEvent
    public static void couleursBloc(final RegisterColorHandlersEvent.Block e) {
        for (final DeferredBlock<BlocFanion> b : Lumieres.FANIONS) {
            // The colour comes only from the block state's COULEUR property; level, position and
            // tint index are ignored, so every tinted face of the model gets the same colour.
            e.register((s, n, p, t) -> s.getValue(BlocFanion.COULEUR).getTextureDiffuseColor(),
                    b.get());
        }
    }

    @SubscribeEvent
    public static void rendus(final EntityRenderersEvent.RegisterRenderers e) {
        // ThrownItemRenderer draws the entity as its item's sprite.
        e.registerEntityRenderer(Lumieres.FUSEE_E.get(), ThrownItemRenderer::new);
    }

    /** Ajoute la couche de lampe aux rendus de joueurs et de porte-armures humanoïdes. */
    @SubscribeEvent
    public static void couches(final EntityRenderersEvent.AddLayers e) {
        // Each player skin model has its own renderer, so the layer is added once per skin. The
        // instanceof checks skip any renderer whose model is not humanoid, because CoucheLampe
        // needs a head part.
        for (final PlayerSkin.Model skin : e.getSkins()) {
            if (e.getSkin(skin) instanceof LivingEntityRenderer r
                    && r.getModel() instanceof HumanoidModel) {
                r.addLayer(new CoucheLampe<>(r));
            }
        }
        // The armour stand renderer comes back untyped, so it goes through the same checks before
        // getting the layer.
        final Object rs = e.getRenderer(EntityType.ARMOR_STAND);
        if (rs instanceof LivingEntityRenderer r && r.getModel() instanceof HumanoidModel) {
            r.addLayer(new CoucheLampe<>(r));
        }
    }

    /** Lampe portée sur la tête du modèle humanoïde. */
    public static final class CoucheLampe<T extends LivingEntity, M extends HumanoidModel<T>>
            extends RenderLayer<T, M> {
        public CoucheLampe(final RenderLayerParent<T, M> parent) {
            super(parent);
        }

        @Override
        public void render(final PoseStack p, final MultiBufferSource buf, final int lumiere,
                final T e, final float pas, final float vit, final float pt, final float age,
                final float lacet, final float tangage) {
            // Attaching to the parent model's head part makes the lamp follow the head pose
            // already set for this frame; the remaining animation arguments are unused.
            dessinerLampe(p, buf, lumiere, e, this.getParentModel().head);
        }
    }

    /** Propriété « allume » des bâtons lumineux et écouteurs du HUD, de la FOV,
     *  du brouillard et des contours. */
    @SubscribeEvent
    public static void reglages(final FMLClientSetupEvent e) {
        // enqueueWork runs the registration on the main thread after parallel setup. The allume
        // property reads 1 when Lumieres.allume is positive and 0 otherwise, so item model
        // overrides can switch textures.
        e.enqueueWork(() -> {
            for (final DeferredItem<ObjetBatonLumineux> b : Lumieres.BATONS) {
                ItemProperties.register(b.get(), HoleMod.id("allume"),
                        (s, n, ent, g) -> Lumieres.allume(s) > 0 ? 1f : 0f);
            }
        });
        // These handlers carry no annotation and the class is subscribed on the mod bus, so they
        // are added to the game event bus by hand here.
        NeoForge.EVENT_BUS.addListener(LumieresClient::hud);
        NeoForge.EVENT_BUS.addListener(LumieresClient::fov);
        NeoForge.EVENT_BUS.addListener(LumieresClient::brouillard);
        NeoForge.EVENT_BUS.addListener(LumieresClient::contours);
    }

    /** Longue-vue en usage : la FOV se referme (zoom). */
    static void fov(final ViewportEvent.ComputeFov e) {
        // The check uses the camera entity, not the local player, so the zoom also follows an
        // entity being spectated.
        final Entity p = e.getCamera().getEntity();
        if (p instanceof LivingEntity l && l.isUsingItem()
                && l.getUseItem().getItem() instanceof ObjetLongueVue) {
            // A FOV of 5 degrees replaces the computed value for as long as the item stays in use.
            e.setFOV(5.0D);
        }
    }

    /** Longue-vue rang 1+ : le paysage se dégage (brume repoussée). */
    static void brouillard(final ViewportEvent.RenderFog e) {
        // Unlike fov, this checks the local player rather than the camera entity, and it also
        // requires a rank of at least 1.
        final net.minecraft.client.player.LocalPlayer p = Minecraft.getInstance().player;
        if (p != null && p.isUsingItem()
                && p.getUseItem().getItem() instanceof ObjetLongueVue l && l.rang >= 1) {
            e.setNearPlaneDistance(0f);
            e.setFarPlaneDistance(512f);
            // In NeoForge, cancelling the fog event is what applies the changed plane distances.
            e.setCanceled(true);
        }
    }

    /** HUD : jauge d'altitude, réserve de combustible, flèches des repères et bords de vibration. */
    static void hud(final RenderGuiEvent.Post e) {
        final Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn without a player or while the GUI is hidden.
        if (mc.player == null || mc.options.hideGui) return;
        final Lumieres.Paquet p = Reperes.HUD;
        final GuiGraphics g = e.getGuiGraphics();
        final int w = mc.getWindow().getGuiScaledWidth();
        final int h = mc.getWindow().getGuiScaledHeight();

        // la jauge d'altitude n'apparaît que s'il y a du vide, une montée ou des maux
        final boolean alti = p.vide() > 0 || p.montee() > 0f || !p.maux().isEmpty();
        if (alti) {
            jauge(g, w, h, p);
        }
        // The fuel bar shows only when rangLampe is 0 and carburant is non-negative, so a negative
        // value hides it.
        if (p.rangLampe() == 0 && p.carburant() >= 0) {
            combustible(g, w, h, p.carburant());
        }
        // les contours (type 2) n'ont pas de flèche : ils sont rendus en boîte dans le monde
        for (final Lumieres.Fleche f : p.fleches()) {
            if (f.genre() == 2) continue;
            dessinerFleche(g, w, h, f, p.vibre());
        }
        // vibration : bandes clignotantes en haut et en bas de l'écran
        if (p.vibre() && mc.player.tickCount / 2 % 2 == 0) {
            g.fill(0, 0, w, 2, 0x88FFEE88);
            g.fill(0, h - 2, w, h, 0x88FFEE88);
        }
    }

    /** Jauge de vide, aiguille de montée, barres des maux. */
    static void jauge(final GuiGraphics g, final int w, final int h,
            final Lumieres.Paquet p) {
        // The gauge sits just right of and below the crosshair.
        final int x = w / 2 + 20;
        final int y = h / 2 + 8;
        final int haut = 32;
        g.fill(x, y, x + 6, y + haut, 0x88000000);
        final int vide = Mth.clamp(p.vide(), 0, 64);
        // The void value is clamped to 0–64 and scaled onto 32 pixels. For example, 40 fills 40 *
        // 32 / 64 = 20 pixels in orange, since 40 is at least 24 but below 48.
        final int rempli = vide * haut / 64;
        // rouge au-delà de 48, orangé au-delà de 24, vert sinon
        final int couleur = vide >= 48 ? 0xFFCC3333 : vide >= 24 ? 0xFFE8A020 : 0xFF44CC88;
        g.fill(x + 1, y + haut - rempli, x + 5, y + haut, couleur);
        // aiguille de montée, posée à sa hauteur sur la jauge ; rouge quand bip
        final float montee = p.montee();
        if (montee > 0f) {
            // The climb needle rises by montee / 3 of the gauge height, capped at 1.2, so it can
            // reach about 38 pixels, above the 32-pixel gauge. A climb of 1.5 puts it 16 pixels
            // up.
            final int ym = y + haut - (int)
                (Mth.clamp(montee / 3f, 0f, 1.2f) * haut);
            final int c = p.bip() ? 0xFFFF6666 : 0xFFEEEE88;
            g.fill(x - 2, ym, x + 8, ym + 1, c);
        }
        int i = 0;
        for (final Lumieres.Mal m : p.maux()) {
            // Each ailment bar is placed 5 pixels right of the previous one, starting 10 pixels
            // right of the gauge.
            final int bx = x + 10 + i * 5;
            // Bar height is the intensity times 32, so an intensity of 0.25 gives 8 pixels.
            final int bh = (int) (m.intensite() * haut);
            g.fill(bx, y, bx + 4, y + haut, 0x88000000);
            g.fill(bx + 1, y + haut - bh, bx + 3, y + haut, 0xFF88AAFF);
            i++;
        }
    }

    static void combustible(final GuiGraphics g, final int w, final int h, final int tics) {
        final int x = w / 2 - 40;
        final int y = h - 50;
        final int large = 36;
        g.fill(x, y, x + large, y + 4, 0x88000000);
        // barre pleine à partir de 12000 tics
        final int rempli = (int) (Math.min(1f, tics / 12000f) * (large - 2));
        g.fill(x + 1, y + 1, x + 1 + rempli, y + 3, 0xFFFFDD66);
    }

    static void dessinerFleche(final GuiGraphics g, final int w, final int h,
            final Lumieres.Fleche f, final boolean vibre) {
        // yaw (degrés) → angle écran : 0 = flèche en haut
        final float yaw = f.yaw();
        final double rad = Math.toRadians(yaw);
        final int cx = w / 2;
        final int cy = h / 2;
        final int r = 48;
        // The marker sits on a circle of radius 48 around the screen centre. A yaw of 0 places it
        // straight above, and a yaw of 90 gives sin 1, cos 0, so it sits 48 pixels to the right.
        final int x = cx + (int) (Math.sin(rad) * r);
        final int y = cy - (int) (Math.cos(rad) * r);
        final int col = 0xFF000000 | (f.couleur() & 0xFFFFFF);
        // marqueur en croix
        g.fill(x - 2, y - 5, x + 2, y + 5, col);
        g.fill(x - 5, y - 2, x + 5, y + 2, col);
        // A negative distance shows "S" followed by the stratum; otherwise the distance is rounded
        // with no decimals, so 12.6 prints "13".
        final String d = f.dist() < 0f ? "S" + f.strate()
                : String.format("%.0f", f.dist());
        g.drawString(Minecraft.getInstance().font, d, x + 6, y - 4, col, true);
    }

    /** Contours dans le monde : boîte fine autour de chaque repère de type 2. */
    static void contours(final RenderLevelStageEvent e) {
        // The event fires once per render stage, so the boxes are drawn only after weather.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        final var cam = e.getCamera().getPosition();
        final PoseStack p = e.getPoseStack();
        final var buf = mc.renderBuffers().bufferSource();
        final VertexConsumer vc = buf.getBuffer(RenderType.lines());
        for (final Lumieres.Fleche f : Reperes.HUD.fleches()) {
            if (f.genre() != 2) continue;
            p.pushPose();
            // The pose stack is camera-relative, so the marker's world position is offset by the
            // camera position. The 1×2×1 box grows from that corner.
            p.translate(f.x() - cam.x, f.y() - cam.y, f.z() - cam.z);
            // The packed RGB colour is split into 0–1 channels for the line renderer.
            final float cr = ((f.couleur() >> 16) & 0xFF) / 255f;
            final float cg = ((f.couleur() >> 8) & 0xFF) / 255f;
            final float cb = (f.couleur() & 0xFF) / 255f;
            net.minecraft.client.renderer.LevelRenderer.renderLineBox(p, vc,
                    new net.minecraft.world.phys.AABB(0, 0, 0, 1, 2, 1),
                    cr, cg, cb, 0.95f);
            p.popPose();
        }
        // Flushing the line batch here draws the boxes during this stage.
        buf.endBatch(RenderType.lines());
    }

    /** La lampe portée, dessinée sur la tête de l'entité. */
    @SuppressWarnings({"deprecation"})
    public static void dessinerLampe(final PoseStack p, final MultiBufferSource buf,
            final int lumiere, final LivingEntity e, final ModelPart tete) {
        final ItemStack lampe = Lumieres.lampePortee(e);
        // The lamp is drawn only when the worn stack is an ObjetLampe and the entity is visible.
        if (!(lampe.getItem() instanceof ObjetLampe) || e.isInvisible()) return;
        p.pushPose();
        // This moves the pose into the head part's space, so the offsets that follow are relative
        // to the head.
        tete.translateAndRotate(p);
        // placée devant le front, retournée puis réduite
        p.translate(0.0D, -0.35D, -0.32D);
        p.mulPose(Axis.XP.rotationDegrees(180));
        p.scale(0.45F, 0.45F, 0.45F);
        // The HEAD display context uses the item model's head transform. The entity id serves as
        // the seed, so any random model variation stays stable for this entity.
        Minecraft.getInstance().getItemRenderer().renderStatic(e, lampe,
                ItemDisplayContext.HEAD, false, p, buf, e.level(), lumiere,
                OverlayTexture.NO_OVERLAY, e.getId());
        // The pop matches the earlier push, so the head transform does not leak into later layers.
        p.popPose();
    }
}
