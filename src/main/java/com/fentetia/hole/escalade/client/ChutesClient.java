/*
 * Draws the parachute and toboggan on the client. On the mod bus it registers a standalone model
 * for each parachute canopy and toboggan variant, the toboggan entity renderer, and, at client
 * setup, a parachute item property plus two game-bus listeners. The player-render listener looks
 * up the player's entity id in Chutes.VOILES to get a parachute variant index, and draws that
 * canopy above the player. The logout listener empties that map. Canopy and toboggan are both
 * drawn through LevageClient.dessiner, with model names built from the variant id.
 */
package com.fentetia.hole.escalade.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.escalade.Chutes;
import com.fentetia.hole.escalade.ObjetParachute;
import com.fentetia.hole.escalade.Toboggan;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredItem;

/** Client des chutes : le voile déplié au-dessus du joueur, et le toboggan dessiné comme son objet. */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ChutesClient {

    /** échelle du voile au-dessus du joueur (rendu rigide, un peu balancé) */
    public static final float ECHELLE_VOILE = 4f;

    /** modèle standalone du voile déplié du parachute {@code id} */
    public static ModelResourceLocation voile(String id) {
        // Builds "item/escalade/<id>_voile"; modeles registers this same name and voileJoueur
        // looks it up, so the two always agree.
        return ModelResourceLocation.standalone(HoleMod.id("item/escalade/" + id + "_voile"));
    }

    @SubscribeEvent
    public static void modeles(ModelEvent.RegisterAdditional event) {
        // Standalone models are only loaded when registered here, so each canopy and toboggan pose
        // must be listed.
        for (String id : Chutes.V_PARACHUTE) event.register(voile(id));
        for (String id : Chutes.V_TOBOGGAN) event.register(LevageClient.pose(id));
    }

    @SubscribeEvent
    public static void rendus(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(Chutes.TOBOGGAN.get(), RenduToboggan::new);
    }

    @SubscribeEvent
    public static void reglages(FMLClientSetupEvent event) {
        // propriété de modèle : le parachute s'affiche autrement quand il est à replier
        event.enqueueWork(() -> {
            // Item property registration runs in enqueueWork so it happens on the main thread; the
            // property is 1 when Chutes.aReplier holds for the stack and 0 otherwise, letting the
            // item model switch appearance.
            for (DeferredItem<ObjetParachute> parachute : Chutes.PARACHUTES)
                ItemProperties.register(parachute.get(),
                        HoleMod.id("a_replier"),
                        (stack, level, entity, seed) -> Chutes.aReplier(stack) ? 1f : 0f);
        });
        // These events fire on the game bus, not the mod bus this class listens to, so they are
        // attached by hand.
        NeoForge.EVENT_BUS.addListener(ChutesClient::voileJoueur);
        // on purge les voiles mémorisés à la déconnexion
        NeoForge.EVENT_BUS.addListener(ChutesClient::sortie);
    }

    static void sortie(ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity ids from the old session would otherwise carry over to whichever players get them
        // on the next server.
        Chutes.VOILES.clear();
    }

    /** le voile se déplie au-dessus du joueur en vol */
    static void voileJoueur(RenderPlayerEvent.Post event) {
        Player joueur = event.getEntity();
        Integer id = Chutes.VOILES.get(joueur.getId());
        // No entry means no deployed canopy; an index outside V_PARACHUTE is skipped rather than
        // throwing.
        if (id == null || id < 0 || id >= Chutes.V_PARACHUTE.length) return;
        float partiel = event.getPartialTick();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(0, 1.3, 0); // juste au-dessus de la tête
        // Follows the interpolated body yaw, so the canopy turns with the body rather than the
        // head.
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.rotLerp(partiel, joueur.yBodyRotO, joueur.yBodyRot)));
        // balancé doux : la toile ne reste pas figée
        float t = (joueur.tickCount + partiel) * 0.08F;
        // t advances 0.08 per tick, giving a roll of ±3° and, at 0.7 times that rate, a pitch of
        // ±2°; at tick 20, t = 1.6 and the roll is about 3°.
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.sin(t) * 3.0F));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.cos(t * 0.7F) * 2.0F));
        pose.scale(ECHELLE_VOILE, ECHELLE_VOILE, ECHELLE_VOILE);
        String variante = Chutes.V_PARACHUTE[id];
        // The stack comes from the registry item whose path equals the variant name, paired with
        // that variant's canopy model.
        LevageClient.dessiner(pose, event.getMultiBufferSource(), event.getPackedLight(),
                new ItemStack(BuiltInRegistries.ITEM.get(HoleMod.id(variante))), voile(variante));
        pose.popPose();
    }

    /** rendu du toboggan selon son matériau (modèle partagé) */
    public static final class RenduToboggan extends EntityRenderer<Toboggan> {

        public RenduToboggan(EntityRendererProvider.Context contexte) {
            super(contexte);
            this.shadowRadius = 0.5F;
        }

        @Override
        public void render(Toboggan entite, float rotYEntite, float pfix, PoseStack pose,
                           MultiBufferSource buf, int lumiere) {
            ItemStack objet = entite.objet();
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.rotLerp(pfix, entite.yRotO, entite.getYRot())));
            // The item's registry path picks the pose model that modeles registered for that
            // toboggan variant.
            LevageClient.dessiner(pose, buf, lumiere, objet, LevageClient.pose(
                    BuiltInRegistries.ITEM.getKey(objet.getItem()).getPath()));
            pose.popPose();
            // Called after popPose so the base rendering sees the untouched pose stack.
            super.render(entite, rotYEntite, pfix, pose, buf, lumiere);
        }

        @Override
        public ResourceLocation getTextureLocation(Toboggan entite) {
            return ResourceLocation.withDefaultNamespace("textures/misc/white.png");
        }
    }

    private ChutesClient() {
    }
}
