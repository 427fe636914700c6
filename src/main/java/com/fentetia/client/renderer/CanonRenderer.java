package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.ModMain;
import com.fentetia.block.CanonBlock;
import com.fentetia.block.CanonBlockEntity;
import com.fentetia.block.CanonPartie;
import com.fentetia.navire.CanonNavire;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Le tube du canon, pointé selon sa visée : la culasse et la volée, dessinées d'une pièce autour
 * du centre de la culasse, tournées du lacet puis levées de la hausse, et repoussées vers l'arrière
 * pendant le recul. Sert au canon planté au sol et, depuis {@link NavireRenderer}, aux canons d'un
 * navire (leur traverse est relative à leur FACING).
 */
public class CanonRenderer implements BlockEntityRenderer<CanonBlockEntity> {

    public static final ModelResourceLocation CULASSE = ModelResourceLocation.standalone(ModMain.id("block/canon_culasse"));
    public static final ModelResourceLocation VOLEE = ModelResourceLocation.standalone(ModMain.id("block/canon_volee"));

    /** Course du recul, en blocs, au début du recul. */
    private static final float COURSE_RECUL = 0.35F;

    public CanonRenderer(BlockEntityRendererProvider.Context contexte) {
    }

    @Override
    public void render(CanonBlockEntity canon, float partialTick, PoseStack pose, MultiBufferSource tampons,
                       int lumiere, int overlay) {
        BlockState etat = canon.getBlockState();
        if (!(etat.getBlock() instanceof CanonBlock) || etat.getValue(CanonBlock.PARTIE) != CanonPartie.CULASSE) {
            return;
        }
        // Au sol, le lacet est absolu ; sans visée, le tube suit FACING.
        float lacet = Float.isNaN(canon.viseeYaw()) ? etat.getValue(CanonBlock.FACING).toYRot() : canon.viseeYaw();
        dessiner(canon.etat(), lacet, partialTick, pose, tampons, lumiere, overlay);
    }

    /**
     * Le tube, dans le repère d'un bloc posé à la culasse ; {@code lacet} est l'angle du tube au sens
     * du lacet de Minecraft (0 vers le sud).
     */
    static void dessiner(CanonNavire etat, float lacet, float partialTick, PoseStack pose, MultiBufferSource tampons,
                         int lumiere, int overlay) {
        float hausse = Float.isNaN(etat.viseePitch()) ? 0.0F : etat.viseePitch();
        float recul = etat.reculRestant() <= 0 ? 0.0F
                : COURSE_RECUL * Math.max(0.0F, etat.reculRestant() - partialTick) / CanonBlockEntity.TICKS_RECUL;

        var modeles = Minecraft.getInstance().getModelManager();
        var objets = Minecraft.getInstance().getItemRenderer();
        VertexConsumer tampon = tampons.getBuffer(Sheets.translucentCullBlockSheet());
        pose.pushPose();
        pose.translate(0.5F, 0.5F, 0.5F);
        // Les modèles pointent vers le sud (+Z) : tourner de -lacet, puis lever de la hausse.
        pose.mulPose(Axis.YP.rotationDegrees(-lacet));
        pose.mulPose(Axis.XP.rotationDegrees(-hausse));
        pose.translate(0.0F, 0.0F, -recul);
        pose.translate(-0.5F, -0.5F, -0.5F);
        objets.renderModelLists(modeles.getModel(CULASSE), ItemStack.EMPTY, lumiere, overlay, pose, tampon);
        pose.translate(0.0F, 0.0F, 1.0F);
        objets.renderModelLists(modeles.getModel(VOLEE), ItemStack.EMPTY, lumiere, overlay, pose, tampon);
        pose.popPose();
    }

    /** Le lacet, dans le repère du navire, d'un canon de navire : son FACING plus sa traverse. */
    static float lacetNavire(Direction visee, CanonNavire etat) {
        return visee.toYRot() + (Float.isNaN(etat.traverse()) ? 0.0F : etat.traverse());
    }
}
