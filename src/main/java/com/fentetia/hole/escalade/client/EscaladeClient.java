package com.fentetia.hole.escalade.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.escalade.Baudrier;
import com.fentetia.hole.escalade.Baudriers;
import com.fentetia.hole.escalade.Escalade;
import com.fentetia.hole.escalade.Longe;
import com.fentetia.hole.escalade.PorteMateriel;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

/** Côté client de l'escalade : le baudrier porté sur le corps, l'overlay du porte-matériel sur la hotbar,
 *  et les <b>longes</b> tendues — les sangles entre la boucle ventrale du grimpeur et chaque ancrage,
 *  dans la couleur du rang. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class EscaladeClient {

    private EscaladeClient() {
    }

    /** la touche du porte-matériel */
    public static final KeyMapping TOUCHE = new KeyMapping("key.fentetia_hole.porte_materiel",
            InputConstants.Type.KEYSYM, InputConstants.KEY_V, "key.categories.inventory");

    /** les pièces du baudrier, dans l'ordre : corps, jambe droite, jambe gauche */
    public static final String[] PIECES = {"ceinture", "cuisse_d", "cuisse_g"};

    /** modèle standalone d'une pièce du baudrier */
    public static ModelResourceLocation piece(String variante, String piece) {
        // Builds the same path as idPiece; the two formats must stay in sync.
        return ModelResourceLocation.standalone(HoleMod.id("item/porte/" + variante + "_" + piece));
    }

    // === le baudrier porté ===

    /** rend le baudrier sur le corps : la ceinture et les cuisses (pièces en coordonnées des parties
     *  du modèle, elles suivent le mouvement), puis le matériel pendu aux boucles du porte-matériel. */
    public static final class Couche<T extends LivingEntity, M extends HumanoidModel<T>>
            extends RenderLayer<T, M> {

        public Couche(RenderLayerParent<T, M> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buf, int lumiere, T entite,
                           float membres, float vitesse, float partiel, float age,
                           float yTete, float xTete) {
            ItemStack harnais = Baudriers.porte(entite);
            // Draws nothing unless a Baudrier is worn and the entity is visible.
            if (!(harnais.getItem() instanceof Baudrier) || entite.isInvisible()) return;
            // Models are registered as "hole_baudrier" + variant. This path only finds them if the
            // baudrier item ids follow that pattern; otherwise dessiner returns on the missing
            // model.
            String variante = BuiltInRegistries.ITEM.getKey(harnais.getItem()).getPath();
            M modele = getParentModel();
            // The order must match PIECES: body with ceinture, right leg with cuisse_d, left leg
            // with cuisse_g.
            ModelPart[] parties = {modele.body, modele.rightLeg, modele.leftLeg};
            for (int i = 0; i < parties.length; i++) {
                pose.pushPose();
                // Working in the part's frame makes each piece follow that limb's animation. The
                // push/pop around each part keeps the transforms from piling up.
                parties[i].translateAndRotate(pose);
                dessiner(pose, buf, lumiere, harnais, piece(variante, PIECES[i]));
                pose.popPose();
            }
            // le porte-matériel : deux boucles de chaque côté des hanches (une devant, une derrière)
            net.minecraft.core.NonNullList<ItemStack> boucles = PorteMateriel.boucles(harnais);
            for (int i = 0; i < boucles.size(); i++) {
                ItemStack boucle = boucles.get(i);
                if (boucle.isEmpty()) continue;
                pose.pushPose();
                modele.body.translateAndRotate(pose);
                // côté selon la paire (0-1 / 2-3), devant ou derrière selon la parité
                double x = (i < 2 ? -1 : 1) * 5.3 / 16.0;
                double z = (i % 2 == 0 ? -1.2 : 1.4) / 16.0;
                pose.translate(x, 0.85, z);
                // Each item is turned ±90° so it lies flat along its side of the hips.
                pose.mulPose(Axis.YP.rotationDegrees(i < 2 ? 90.0F : -90.0F));
                pose.mulPose(Axis.ZP.rotationDegrees(180.0F));
                pose.scale(0.32F, 0.32F, 0.32F);
                Minecraft.getInstance().getItemRenderer().renderStatic(entite, boucle,
                        ItemDisplayContext.FIXED, false, pose, buf, entite.level(), lumiere,
                        OverlayTexture.NO_OVERLAY, entite.getId() + i);
                pose.popPose();
            }
        }

        /** dessine un modèle standalone ; rien si le modèle manque.
            La rotation 180° en X redresse le modèle dans le repère de la partie du corps */
        static void dessiner(PoseStack pose, MultiBufferSource buf, int lumiere,
                             ItemStack pile, ModelResourceLocation id) {
            net.minecraft.client.resources.model.BakedModel modele = Minecraft.getInstance()
                    .getModelManager().getModel(id);
            // An unregistered id comes back as the shared missing model. Comparing identity skips
            // drawing instead of showing the placeholder cube.
            if (modele == Minecraft.getInstance().getModelManager().getMissingModel()) return;
            // This mutates the caller's pose, so every caller has to push and pop around the call.
            pose.mulPose(Axis.XP.rotationDegrees(180.0F));
            Minecraft.getInstance().getItemRenderer().render(pile, ItemDisplayContext.NONE, false,
                    pose, buf, lumiere, OverlayTexture.NO_OVERLAY, modele);
        }
    }

    public static ResourceLocation idPiece(String variante, String piece) {
        return HoleMod.id("item/porte/" + variante + "_" + piece);
    }

    /** sur le bus mod : modèles des pièces + branchement du rendu (joueurs et armor stands) */
    @EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class BusMod {

        private BusMod() {
        }

        @SubscribeEvent
        public static void modeles(ModelEvent.RegisterAdditional event) {
            for (String variante : Escalade.V_BAUDRIER)
                for (String piece : PIECES) event.register(piece("hole_baudrier" + variante, piece));
        }

        @SubscribeEvent
        @SuppressWarnings({"rawtypes", "unchecked"})
        public static void couches(EntityRenderersEvent.AddLayers event) {
            // tous les skins de joueur et l'armor stand ; la couche ne dessine rien sans baudrier
            for (PlayerSkin.Model modele : event.getSkins()) {
                var rendu = event.getSkin(modele);
                // Couche reads body and legs, so players only get it when their model is humanoid.
                if (rendu instanceof LivingEntityRenderer r && r.getModel() instanceof HumanoidModel)
                    r.addLayer(new Couche<>(r));
            }
            var mannequin = event.getRenderer(EntityType.ARMOR_STAND);
            if (mannequin instanceof LivingEntityRenderer r)
                r.addLayer(new Couche<>(r));
        }

        @SubscribeEvent
        public static void touches(RegisterKeyMappingsEvent event) {
            event.register(TOUCHE);
        }

        @SubscribeEvent
        public static void hud(RegisterGuiLayersEvent event) {
            // The hotbar is 182 px wide and 22 px tall. x0 = centre + 98 starts 7 px past its
            // right edge, and y0 lines up with its top.
            event.registerAbove(VanillaGuiLayers.HOTBAR,
                    HoleMod.id("porte_materiel"), (gui, deltaTracker) -> {
                Minecraft mc = Minecraft.getInstance();
                Player joueur = mc.player;
                if (joueur == null || mc.options.hideGui || joueur.isSpectator()
                        || !PorteMateriel.actif(joueur)) return;
                net.minecraft.core.NonNullList<ItemStack> boucles = PorteMateriel.boucles(joueur);
                int x0 = gui.guiWidth() / 2 + 98, y0 = gui.guiHeight() - 22;
                // décalé quand la main secondaire, occupée, s'affiche de ce côté de la hotbar
                if (!joueur.getOffhandItem().isEmpty()
                        && joueur.getMainArm() == net.minecraft.world.entity.HumanoidArm.LEFT)
                    x0 += 29;
                // fond, puis quatre cases « slot vide avec contour »
                gui.fill(x0, y0, x0 + 72 + 4, y0 + 22, 0xC0281A10);
                // The box is 76 px wide: four 18 px slots plus 4 px of padding. This inner fill
                // leaves a 1 px border.
                gui.fill(x0 + 1, y0 + 1, x0 + 72 + 3, y0 + 21, 0xC06B4428);
                for (int i = 0; i < 4; i++) {
                    // Slots sit at offsets 3, 21, 39 and 57; the last one ends at 73, inside the
                    // box.
                    int x = x0 + 3 + i * 18;
                    gui.fill(x, y0 + 3, x + 16, y0 + 19, 0xFF3A2414); // contour sombre
                    gui.fill(x + 1, y0 + 4, x + 15, y0 + 18, 0xFF8A8F96); // socle clair
                    gui.fill(x + 2, y0 + 5, x + 14, y0 + 17, 0xFF2B2E33); // trou
                    // This assumes the list holds at least four entries.
                    ItemStack boucle = boucles.get(i);
                    if (!boucle.isEmpty()) {
                        gui.renderItem(boucle, x, y0 + 3);
                        gui.renderItemDecorations(mc.font, boucle, x, y0 + 3);
                    }
                }
                // la touche, juste à droite
                gui.drawString(mc.font, TOUCHE.getTranslatedKeyMessage(),
                        x0 + 72 + 6, y0 + 7, 0xFFE0C080, true);
            });
        }
    }

    @SubscribeEvent
    public static void tic(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Every queued press is drained, even when nothing is sent, so a press made with a screen
        // open does not fire after the screen closes.
        while (TOUCHE.consumeClick()) {
            if (mc.player != null && mc.screen == null && PorteMateriel.actif(mc.player))
                PacketDistributor.sendToServer(new PorteMateriel.Paquet());
        }
    }

    // === les longes tendues ===

    /** texture commune des sangles, teintée par rang */
    public static final ResourceLocation SANGLE = HoleMod.id("textures/entity/longe_sangle.png");

    /** couleur des sangles, par rang de longe */
    private static final int[][] SANGLES = {{196, 64, 40}, {150, 110, 210}, {120, 200, 230}, {236, 236, 246}};

    /** rendu des sangles des longes, de la boucle ventrale du grimpeur jusqu'à chaque point
        d'ancrage de la même dimension, après les entités. */
    @SubscribeEvent
    public static void rendu(net.neoforged.neoforge.client.event.RenderLevelStageEvent event) {
        // The event fires once per stage; straps are drawn only after entities.
        if (event.getStage()
                != net.neoforged.neoforge.client.event.RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.client.multiplayer.ClientLevel monde = mc.level;
        if (monde == null) return;
        float partiel = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().getPosition();
        // The pose push and buffer fetch happen only once a player actually has a strap to show.
        // The matching pop and flush below are guarded the same way, so push and pop always pair.
        PoseStack pose = null;
        MultiBufferSource.BufferSource buf = mc.renderBuffers().bufferSource();
        net.minecraft.client.renderer.RenderType type =
                net.minecraft.client.renderer.RenderType.entityCutoutNoCull(SANGLE);
        com.mojang.blaze3d.vertex.VertexConsumer vc = null;
        for (AbstractClientPlayer joueur : monde.players()) {
            // Players beyond 64 blocks (4096 squared) are skipped.
            if (joueur.distanceToSqr(camera) > 64.0 * 64.0) continue;
            // The local player uses the clipped longe. Others show the first held Longe with
            // anchors, main hand before offhand.
            ItemStack pile = joueur == mc.player
                    ? Longe.clippee(joueur) // soi-même : la longe clippée
                    : java.util.List.of(joueur.getMainHandItem(), joueur.getOffhandItem()).stream()
                            .filter(s -> s.getItem() instanceof Longe && !Longe.points(s).isEmpty())
                            .findFirst().orElse(ItemStack.EMPTY);
            if (pile.isEmpty()) continue;
            if (pose == null) {
                pose = event.getPoseStack();
                pose.pushPose();
                // The stage's pose is camera-relative. Shifting by -camera lets the vertices below
                // use world coordinates.
                pose.translate(-camera.x, -camera.y, -camera.z);
                vc = buf.getBuffer(type);
            }
            // rang indexes SANGLES, so it must be between 0 and 3.
            int[] couleur = SANGLES[((Longe) pile.getItem()).rang];
            Vec3 boucle = joueur.getPosition(partiel).add(0, 0.9, 0); // boucle ventrale
            if (joueur == mc.player && mc.options.getCameraType().isFirstPerson())
                boucle = boucle.add(0, -0.2, 0); // abaissée en première personne
            for (net.minecraft.core.GlobalPos ancrage : Longe.points(pile))
                if (ancrage.dimension() == monde.dimension())
                    sangle(vc, pose.last(), monde, boucle, Vec3.atCenterOf(ancrage.pos()), couleur);
        }
        if (pose != null) {
            pose.popPose();
            // Only the strap batch is flushed here; other pending render types are left untouched.
            buf.endBatch(type);
        }
    }

    /** une sangle entre deux points, en douze segments, avec un mou qui grandit quand les deux points
        se rapprochent ; éclairée selon la lumière du bloc de chaque segment */
    static void sangle(com.mojang.blaze3d.vertex.VertexConsumer vc,
                       PoseStack.Pose pose, net.minecraft.client.multiplayer.ClientLevel monde,
                       Vec3 a, Vec3 b, int[] couleur) {
        final int segs = 12;
        double longueur = a.distanceTo(b);
        // mou : nul au-delà de 2,5 blocs (hors un léger minimum), plus marqué en deçà
        double forme = Math.max(0, 2.5 - longueur) * 0.35 + 0.05;
        Vec3 precedent = a;
        for (int i = 1; i <= segs; i++) {
            double t = (double) i / segs;
            // The 4·f·t(1−t) drop is zero at both ends and peaks at exactly f at the midpoint.
            Vec3 suivant = a.lerp(b, t).add(0, -4 * forme * t * (1 - t), 0);
            Vec3 tangent = suivant.subtract(precedent);
            // Near-zero segments are skipped to avoid normalizing a zero vector. precedent still
            // advances, so the next segment starts in the right place.
            if (tangent.lengthSqr() > 1.0E-6) {
                // deux rubans croisés à 90° autour du segment, pour rester visible sous tous les angles
                Vec3 dir = tangent.normalize();
                // When the direction is close to vertical, crossing it with up gives almost
                // nothing, so the X axis is used instead.
                Vec3 camA = Math.abs(dir.y) > 0.9 ? new Vec3(1, 0, 0) : dir.cross(new Vec3(0, 1, 0)).normalize();
                Vec3 camB = dir.cross(camA).normalize();
                int lumiere = net.minecraft.client.renderer.LevelRenderer.getLightColor(
                        monde, net.minecraft.core.BlockPos.containing(precedent));
                float ondulation = (i % 2 == 0) ? 1f : 0.82f; // teinte alternée d'un segment à l'autre
                // The ribbons are 0.09 and 0.04 wide; the thinner one is tinted 0.85 darker.
                quad(vc, pose, precedent, suivant, camA.scale(0.045), couleur, ondulation, lumiere);
                quad(vc, pose, precedent, suivant, camB.scale(0.020), couleur, ondulation * 0.85f, lumiere);
            }
            precedent = suivant;
        }
    }

    /** un quad de la sangle, teinté et éclairé */
    private static void quad(com.mojang.blaze3d.vertex.VertexConsumer vc,
                             PoseStack.Pose pose, Vec3 p, Vec3 q, Vec3 cam,
                             int[] couleur, float ondulation, int lumiere) {
        // Channels are truncated: 196 × 0.82 = 160.72 becomes 160.
        int r = (int) (couleur[0] * ondulation), g = (int) (couleur[1] * ondulation),
                b = (int) (couleur[2] * ondulation);
        // V runs from 0 to the segment length in blocks, with a 0.1 minimum so very short segments
        // still get some texture.
        double longueur = Math.max(0.1, p.distanceTo(q));
        vertex(vc, pose, p.subtract(cam), 0, 0, r, g, b, lumiere);
        vertex(vc, pose, p.add(cam), 1, 0, r, g, b, lumiere);
        vertex(vc, pose, q.add(cam), 1, (float) longueur, r, g, b, lumiere);
        vertex(vc, pose, q.subtract(cam), 0, (float) longueur, r, g, b, lumiere);
    }

    private static void vertex(com.mojang.blaze3d.vertex.VertexConsumer vc, PoseStack.Pose pose,
                               Vec3 pos, float u, float v, int r, int g, int b, int lumiere) {
        // A fixed upward normal keeps the shading the same whatever way the strap faces.
        vc.addVertex(pose, (float) pos.x, (float) pos.y, (float) pos.z)
                .setColor(r, g, b, 255).setUv(u, v)
                .setOverlay(net.minecraft.client.renderer.texture.OverlayTexture.NO_OVERLAY)
                .setLight(lumiere).setNormal(pose, 0, 1, 0);
    }
}
