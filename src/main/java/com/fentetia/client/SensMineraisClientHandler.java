/*
 * Keeps the latest ore scan sent by the server together with an absolute expiry game time, and
 * during each level render draws every listed block through the outline buffer, tinted by ore
 * type. applyScan replaces any previous scan as a whole, so only one scan is ever active. The
 * render handler discards the scan once the game time reaches its expiry or the level is gone. The
 * static field is the only state shared between the network entry point and the render event.
 */
package com.fentetia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.network.payload.SensMineraisSyncPayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Handler client de la technique Sens des Minerais.
 *
 * Reçoit le payload {@link SensMineraisSyncPayload} envoyé par le serveur et
 * dessine un outline coloré sur les blocs de minerai jusqu'à expiration du scan.
 *
 * La couleur de l'outline dépend du type de minerai détecté.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT)
public final class SensMineraisClientHandler {

    /**
     * Stores the expiry as an absolute game time, so rendering only compares it with the current
     * time and never needs to know when the scan arrived.
     */
    private record ActiveScan(
            List<SensMineraisSyncPayload.OreEntry> entries,
            long expireGameTime
    ) {}

    /**
     * Null means there is nothing to draw.
     */
    private static ActiveScan activeScan = null;

    private SensMineraisClientHandler() {}

    // ---------------------------------------------------------------------------
    // Entrée depuis le réseau
    // ---------------------------------------------------------------------------

    /** Mémorise le scan reçu et calcule son heure d'expiration. */
    public static void applyScan(SensMineraisSyncPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level there is no game time to anchor the expiry to, so the scan is dropped.
        if (mc.level == null) return;

        // For example, a scan received at game time 1000 with a duration of 200 expires at 1200.
        // Because the render check is now >= expire, the last frame that draws it is at time 1199.
        long expire = mc.level.getGameTime() + payload.durationTicks();
        // Copying the entries keeps later changes to the payload's list from affecting what is
        // drawn.
        activeScan = new ActiveScan(new ArrayList<>(payload.entries()), expire);
    }

    // ---------------------------------------------------------------------------
    // Render — AFTER_SOLID_BLOCKS
    // ---------------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS) return;

        // The field is read once, so the whole frame works on a single scan.
        ActiveScan scan = activeScan;
        if (scan == null) return;

        Minecraft mc = Minecraft.getInstance();
        // A scan whose level is gone is cleared, so it cannot show up again in the next level.
        if (mc.level == null) {
            activeScan = null;
            return;
        }

        long now = mc.level.getGameTime();
        if (now >= scan.expireGameTime()) {
            // Expiré — purge silencieuse.
            activeScan = null;
            return;
        }

        // --- Rendu de l'outline dans l'OutlineBufferSource de Minecraft ---
        mc.levelRenderer.requestOutlineEffect();

        // Blocks drawn into the outline buffer, together with the outline effect requested just
        // above, appear as coloured outlines rather than as ordinary block geometry.
        OutlineBufferSource outlineBuffer = mc.renderBuffers().outlineBufferSource();
        BlockRenderDispatcher blockRenderer = mc.getBlockRenderer();

        Vec3 camera = event.getCamera().getPosition();
        PoseStack poseStack = event.getPoseStack();

        poseStack.pushPose();
        // Rendering in world coordinates relative to the camera lets each block be placed below by
        // translating to its absolute position. The surrounding push and pop restore the pose
        // stack for later stages.
        poseStack.translate(-camera.x, -camera.y, -camera.z);

        for (SensMineraisSyncPayload.OreEntry entry : scan.entries()) {
            Block block = BuiltInRegistries.BLOCK.byId(entry.blockId());
            // Entries whose id resolves to no block are skipped.
            if (block == null) continue;

            // The block's default state is drawn, not the state actually found at that position,
            // so the outline follows the default shape.
            BlockState state = block.defaultBlockState();
            BlockPos pos = entry.pos();

            // Couleur par type de minerai.
            int[] rgb = colorRgbForBlockId(entry.blockId());
            // The colour is set before each block is drawn, so every outline takes its own ore's
            // colour at full alpha.
            outlineBuffer.setColor(rgb[0], rgb[1], rgb[2], 255);

            poseStack.pushPose();
            poseStack.translate(pos.getX(), pos.getY(), pos.getZ());
            // Light is taken from the real world position of the entry.
            blockRenderer.renderSingleBlock(
                    state,
                    poseStack,
                    outlineBuffer,
                    LevelRenderer.getLightColor(mc.level, pos),
                    OverlayTexture.NO_OVERLAY
            );
            poseStack.popPose();
        }

        poseStack.popPose();
    }

    // ---------------------------------------------------------------------------
    // Couleur selon type de minerai (blockId)
    // ---------------------------------------------------------------------------

    private static int[] colorRgbForBlockId(int blockId) {
        Block block = BuiltInRegistries.BLOCK.byId(blockId);
        // An id that resolves to no block gets the same violet as a block that matches no
        // category.
        if (block == null) return new int[]{ 0xCC, 0x66, 0xFF };

        BlockState state = block.defaultBlockState();

        // The checks run in order and the first match wins. For example, a block in the diamond
        // ore tag returns cyan (0x33, 0xF2, 0xFF) before any later check is reached.
        if (state.is(BlockTags.DIAMOND_ORES)) {
            return new int[]{ 0x33, 0xF2, 0xFF }; // cyan
        }
        // Nether gold ore is matched by its block as well as by the gold ore tag.
        if (state.is(BlockTags.GOLD_ORES)
                || state.is(Blocks.NETHER_GOLD_ORE)) {
            return new int[]{ 0xFF, 0xD9, 0x33 }; // jaune
        }
        if (state.is(BlockTags.EMERALD_ORES)) {
            return new int[]{ 0x33, 0xF2, 0x59 }; // vert
        }
        if (state.is(BlockTags.REDSTONE_ORES)) {
            return new int[]{ 0xFF, 0x33, 0x33 }; // rouge
        }
        if (state.is(BlockTags.IRON_ORES)) {
            return new int[]{ 0xBF, 0xBF, 0xCC }; // gris clair
        }
        if (state.is(BlockTags.COPPER_ORES)) {
            return new int[]{ 0xF2, 0x8C, 0x4D }; // orange cuivre
        }
        if (state.is(BlockTags.COAL_ORES)) {
            return new int[]{ 0x40, 0x40, 0x4D }; // gris sombre
        }
        if (state.is(BlockTags.LAPIS_ORES)) {
            return new int[]{ 0x33, 0x73, 0xFF }; // bleu lapis
        }
        // Ancient debris and nether quartz ore are matched by block rather than by tag.
        if (state.is(Blocks.ANCIENT_DEBRIS)) {
            return new int[]{ 0x8C, 0x40, 0x33 }; // brun ancien débris
        }
        if (state.is(Blocks.NETHER_QUARTZ_ORE)) {
            return new int[]{ 0xF2, 0xF2, 0xF2 }; // blanc quartz
        }

        // Any other block falls back to violet.
        return new int[]{ 0xCC, 0x66, 0xFF }; // violet par défaut
    }
}
