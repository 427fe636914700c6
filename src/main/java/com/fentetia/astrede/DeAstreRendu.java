/*
 * A client item renderer that draws the die mesh textured after the stack's material, then
 * overlays its numbers. The scale depends on where the item is shown, and the pose is tilted for a
 * three-quarter view. The body texture is the particle icon of the material's block, falling back
 * to the bone block side, which is also the texture for the numbers, tinted by the ink colour that
 * StyleDe gives for the material. Extensions hands out one renderer instance, either supplied
 * through lier or created lazily on first request.
 */
package com.fentetia.astrede;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/** Rendu de l'item de_astre: maille du dé texturée selon sa matière, à une échelle propre à chaque affichage. */
public final class DeAstreRendu extends BlockEntityWithoutLevelRenderer {
    /**
     * The constructor of Extensions is private, so this is its only instance.
     */
    public static final Extensions EXTENSIONS = new Extensions();
    /**
     * Fallback body texture and the texture used to draw every number.
     */
    private static final ResourceLocation OS =
            ResourceLocation.withDefaultNamespace("block/bone_block_side");

    public DeAstreRendu(BlockEntityRenderDispatcher dispatcher, EntityModelSet modeles) {
        super(dispatcher, modeles);
    }

    @Override
    public void renderByItem(
            ItemStack pile,
            ItemDisplayContext contexte,
            PoseStack pose,
            MultiBufferSource tampon,
            int lumiere,
            int overlay
    ) {
        // The push is matched by the pop at the end, so the caller's pose is unchanged after
        // drawing.
        pose.pushPose();
        float echelle;
        // Held in the first-person hands the die is drawn at 0.40, in the GUI at 0.62;
        // third-person and any other context use 0.36.
        switch (contexte) {
            case GUI -> echelle = 0.62F;
            case GROUND -> echelle = 0.28F;
            case FIXED -> echelle = 0.48F;
            case FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND -> echelle = 0.40F;
            default -> echelle = 0.36F;
        }
        // Moving to the centre of the item's unit cube first makes the tilt and scale act around
        // that centre.
        pose.translate(0.5F, 0.5F, 0.5F);
        pose.mulPose(Axis.XP.rotationDegrees(24.0F));
        pose.mulPose(Axis.YP.rotationDegrees(-28.0F));
        pose.scale(echelle, echelle, echelle);

        TextureAtlasSprite sprite = sprite(pile);
        TextureAtlasSprite os = os();
        // One block-atlas buffer serves both the body sprite and the number sprite, since both
        // come from that atlas.
        VertexConsumer sommets = tampon.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS));
        MailleDe.dessiner(sommets, pose.last(), sprite, lumiere);
        // Numbers are drawn after the body so they sit over it, coloured by the material's ink.
        MailleDe.dessinerTousLesNombres(
                sommets,
                pose.last(),
                os,
                StyleDe.encre(MatiereDe.lire(pile)),
                lumiere
        );
        pose.popPose();
    }

    private static TextureAtlasSprite os() {
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(OS);
    }

    /**
     * The material block's particle icon is used when there is a block and it has an icon;
     * otherwise the bone block side.
     */
    private static TextureAtlasSprite sprite(ItemStack pile) {
        Minecraft client = Minecraft.getInstance();
        Block bloc = MatiereDe.bloc(MatiereDe.lire(pile));
        if (bloc != null) {
            TextureAtlasSprite icone = client.getBlockRenderer()
                    .getBlockModel(bloc.defaultBlockState())
                    .getParticleIcon();
            if (icone != null) {
                return icone;
            }
        }
        return client.getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(OS);
    }

    public static final class Extensions implements IClientItemExtensions {
        private DeAstreRendu rendu;

        private Extensions() {
        }

        /**
         * Lets a renderer be supplied ahead of time; otherwise one is created on first request.
         */
        public void lier(DeAstreRendu rendu) {
            this.rendu = rendu;
        }

        @Override
        public BlockEntityWithoutLevelRenderer getCustomRenderer() {
            // Created once from the client's dispatcher and entity model set, then reused for
            // every later call.
            if (rendu == null) {
                Minecraft client = Minecraft.getInstance();
                rendu = new DeAstreRendu(client.getBlockEntityRenderDispatcher(), client.getEntityModels());
            }
            return rendu;
        }
    }
}
