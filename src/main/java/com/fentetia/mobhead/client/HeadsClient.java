package com.fentetia.mobhead.client;

import com.fentetia.mobhead.MobHeadData;
import com.fentetia.mobhead.MobHeads;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Wiring réservé au client, via l'EventBus.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class HeadsClient {

    /**
     * Audit de diagnostic : lance le jeu en client avec
     * {@code -Dseroka.headAudit=true}, ce qui logue, une fois le premier monde chargé,
     * le diagnostic de rendu de CHAQUE tête du catalogue. Par défaut désactivé.
     */
    private static final boolean AUDIT = Boolean.getBoolean("fentetia.headAudit");
    /**
     * Set on the first tick with a loaded level and never reset, so the audit runs only once per
     * game session, even across worlds.
     */
    private static boolean audited;

    private HeadsClient() {}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(
                MobHeads.MOB_HEAD_BLOCK_ENTITY.get(), MobHeadBlockRenderer::new);
        event.registerBlockEntityRenderer(
                MobHeads.PLATEAU_BE.get(), PlateauAffrontementRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterClientExtensions(RegisterClientExtensionsEvent event) {
        event.registerItem(new IClientItemExtensions() {
            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return MobHeadItemRenderer.get();
            }
        }, MobHeads.MOB_HEAD_ITEM.get());
    }

    /**
     * Peuple l'onglet créatif : ajoute la tête de chaque entrée du catalogue live.
     */
    @SubscribeEvent
    public static void onBuildCreativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the mob heads tab is filled; every other tab returns here untouched.
        if (event.getTabKey() != MobHeads.MOB_HEADS_TAB.getKey()) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // The catalogue is discovered from a level, so with no world loaded this tab gets no heads
        // at all.
        if (mc.level == null) return;
        for (com.fentetia.mobhead.HeadCatalog.Entry entry :
                com.fentetia.mobhead.HeadCatalog.discover(mc.level).entries()) {
            // Une tête par variante : un mob à variantes apparaît
            // en plusieurs déclinaisons ; sinon une tête unique.
            if (entry.variants().isEmpty()) {
                // An empty variant string marks the single head of a mob that has no variants.
                event.accept(MobHeadData.create(entry.entityId(), ""));
            } else {
                entry.variants().forEach(
                        v -> event.accept(MobHeadData.create(entry.entityId(), v)));
            }
        }
    }

    /**
     * Vide le cache de modèles d'entité à la déconnexion.
     */
    @SubscribeEvent
    public static void onLoggingOut(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        // Entity models cached for one world are dropped here, so the next connection builds its
        // own.
        HeadModelRenderer.clearCache();
    }

    @SubscribeEvent
    public static void onClientTick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (!AUDIT || audited || mc.level == null) return;
        // Set before the loop, so an exception thrown by describe cannot make the audit run again
        // on every tick.
        audited = true;
        var cat = com.fentetia.mobhead.HeadCatalog.discover(mc.level);
        for (com.fentetia.mobhead.HeadCatalog.Entry entry : cat.entries()) {
            // Only the first variant of each entry is audited.
            String v = entry.variants().isEmpty() ? "" : entry.variants().getFirst();
            com.fentetia.mobhead.FentetiaMobHead.LOGGER.info("[Heads audit] {} : {}",
                    entry.entityId(), HeadModelRenderer.describe(entry.entityId(), v));
        }
    }
}
