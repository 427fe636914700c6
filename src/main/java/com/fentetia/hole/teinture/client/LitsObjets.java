/*
 * Gives every registered item whose block is a LitTrou bed an in-hand model drawn by the bed's
 * block-entity renderer instead of a plain item model. During client extension registration, one
 * shared renderer and one shared extension are built, and that extension is attached to each
 * matching BlockItem. At draw time the renderer builds a temporary bed block entity from the
 * item's block and passes it to the game's block-entity dispatcher. It keeps no state between
 * calls.
 */
package com.fentetia.hole.teinture.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.teinture.LitTrou;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

/**
 * Objets des lits {@link LitTrou} : leur modèle en main passe par un
 * {@link BlockEntityWithoutLevelRenderer} qui dessine la BlockEntity du lit.
 */
@EventBusSubscriber(modid = "fentetia", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class LitsObjets {

    private LitsObjets() {}

    @SubscribeEvent
    public static void extensions(RegisterClientExtensionsEvent e) {
        // One renderer instance is shared by every matching item; it must be built here because
        // its constructor reads the client's dispatcher and entity models.
        Rendu rendu = new Rendu();
        IClientItemExtensions ext = new IClientItemExtensions() {
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return rendu;
            }
        };
        // Scans the whole item registry, so only items already registered when this event fires
        // get the renderer.
        for (Item it : BuiltInRegistries.ITEM) {
            if (it instanceof BlockItem bi && bi.getBlock() instanceof LitTrou) {
                e.registerItem(ext, it);
            }
        }
    }

    /**
     * Rendu en main : affiche une BlockEntity de lit construite sur l'état par
     * défaut du bloc de l'objet.
     */
    static final class Rendu extends BlockEntityWithoutLevelRenderer {
        Rendu() {
            super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                  Minecraft.getInstance().getEntityModels());
        }

        @Override
        public void renderByItem(ItemStack st, ItemDisplayContext ctx, PoseStack pose,
                                 MultiBufferSource buf, int lum, int ov) {
            // Any stack that is not a BlockItem draws nothing.
            if (st.getItem() instanceof BlockItem bi) {
                // A fresh entity at the origin is built on every call from the block's default
                // state, so variant states of the placed block never reach the hand render.
                BedBlockEntity be =
                        new BedBlockEntity(
                                BlockPos.ZERO, bi.getBlock().defaultBlockState());
                Minecraft.getInstance().getBlockEntityRenderDispatcher()
                        .renderItem(be, pose, buf, lum, ov);
            }
        }
    }
}
