package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.block.CanonBlock;
import com.fentetia.navire.CanonNavire;
import com.fentetia.navire.NavireEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Le navire : chaque bloc de sa coque, dans son repère tourné selon le cap et incliné, avec ses
 * canons pointés selon leur visée, ses amarres, ses ancres hissées au bossoir et ses ancres
 * mouillées au bout de leur chaîne.
 */
@OnlyIn(Dist.CLIENT)
public class NavireRenderer extends EntityRenderer<NavireEntity> {

    /** Au-delà de cette distance de l'œil, les ancres ne sont pas dessinées. */
    private static final double PORTEE_ANCRES = 96.0;

    private final BlockRenderDispatcher rendu;

    public NavireRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        this.rendu = contexte.getBlockRenderDispatcher();
    }

    /**
     * L'inclinaison de la coque, interpolée entre deux ticks : le tangage de l'entité, autour de
     * l'axe transversal du navire. À appliquer après la rotation du cap.
     */
    public static void incliner(NavireEntity navire, PoseStack pose, float partialTick) {
        float tangage = Mth.lerp(partialTick, navire.xRotO, navire.getXRot());
        if (tangage != 0.0F) {
            pose.mulPose(Axis.XP.rotationDegrees(tangage));
        }
    }

    @Override
    public void render(NavireEntity navire, float entityYaw, float partialTick, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {
        // Les amarres se dessinent dans le repère du monde centré sur le navire.
        AmarreRenderer.dessiner(navire, partialTick, pose, tampons, rendu);

        float cap = Mth.lerp(partialTick, navire.yRotO, navire.getYRot());
        Vec3 oeil = navire.versLocal(Minecraft.getInstance().gameRenderer.getMainCamera().getPosition());

        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(-cap));
        // Les chaînes des ancres mouillées pendent à la verticale : elles ne suivent pas
        // l'inclinaison.
        AncreRenderer.dessinerAuLarge(navire, pose, tampons, rendu, partialTick, cap * Mth.DEG_TO_RAD,
                oeil, PORTEE_ANCRES);
        incliner(navire, pose, partialTick);

        navire.structure().parcourir((x, y, z, etat) -> {
            BlockPos local = new BlockPos(x, y, z);
            // Les ancres du bord sont dessinées par AncreRenderer, hissées ou au large.
            if (navire.ancresDuBord().containsKey(local) || etat.isAir()) {
                return;
            }
            int lumiereBloc = LevelRenderer.getLightColor(navire.level(), navire.positionMonde(local));
            pose.pushPose();
            pose.translate(x, y, z);
            if (etat.getBlock() instanceof CanonBlock && navire.canons().containsKey(CanonBlock.culasse(etat, local))) {
                // Un canon du bord : le tube entier, pointé, est dessiné depuis sa culasse.
                CanonNavire canon = navire.canons().get(local);
                if (canon != null) {
                    CanonRenderer.dessiner(canon, CanonRenderer.lacetNavire(etat.getValue(CanonBlock.FACING), canon),
                            partialTick, pose, tampons, lumiereBloc, OverlayTexture.NO_OVERLAY);
                }
            } else {
                rendu.renderSingleBlock(etat, pose, tampons, lumiereBloc, OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
            }
            pose.popPose();
        });
        AncreRenderer.dessinerHissees(navire, pose, tampons, rendu, oeil, PORTEE_ANCRES);
        pose.popPose();
        super.render(navire, entityYaw, partialTick, pose, tampons, lumiere);
    }

    @Override
    public ResourceLocation getTextureLocation(NavireEntity navire) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
