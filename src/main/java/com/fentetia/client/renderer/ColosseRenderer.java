/*
 * Draws the colossus twice per frame with one shared, animated model. The first pass renders every
 * part except the vein with the stone sprite at the entity's light. The second pass hides every
 * other part and renders the vein alone, using the magma sprite with a time-driven offset and
 * full-bright light. Part visibility lives on the shared model, so `montrerTout` restores it after
 * the two passes.
 */
package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.model.ColosseModel;
import com.fentetia.entity.ColosseEntity;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rendu du Colosse : le corps en pierre (sprite de l'atlas des blocs), puis
 * la veine de lave seule, défilante et rendue en pleine lumière.
 */
public class ColosseRenderer extends EntityRenderer<ColosseEntity> {

    private static final ResourceLocation PIERRE =
        ResourceLocation.withDefaultNamespace("block/polished_deepslate");
    private static final ResourceLocation MAGMA =
        ResourceLocation.withDefaultNamespace("block/magma");

    private final ColosseModel modele;

    public ColosseRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        this.modele = new ColosseModel(ColosseModel.createBodyLayer().bakeRoot());
        this.shadowRadius = 1.8F;
    }

    @Override
    public void render(ColosseEntity colosse, float yaw, float partiel,
            PoseStack pose, MultiBufferSource tampons, int lumiere) {

        // Age in ticks including the partial tick (tick 100 at partial 0.5 gives 100.5). It drives
        // the animation and the lava offset.
        float age = colosse.tickCount + partiel;
        // `rotLerp` interpolates along the shortest arc, so a heading going from 350 to 10 passes
        // through 0 rather than sweeping back through 180.
        float cap = Mth.rotLerp(partiel, colosse.capPrecedent(), colosse.cap());
        // The animation is posed once and reused by both passes. The strike value is scaled by
        // 1/12, so a value of 6 gives 0.5.
        this.modele.animer(age, colosse.allure(), colosse.coup() / 12.0F);

        // Both sprites come from the block atlas, which is why both passes can use the block-atlas
        // render type.
        Function<ResourceLocation, TextureAtlasSprite> atlas = Minecraft.getInstance()
            .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        TextureAtlasSprite pierreSprite = atlas.apply(PIERRE);
        TextureAtlasSprite magmaSprite = atlas.apply(MAGMA);

        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180.0F - cap));
        pose.scale(2.15F, 2.15F, 2.15F);
        pose.scale(-1.0F, -1.0F, 1.0F); // repasse en modèle à Y vers le bas
        // Applied after both scales, so this offset is expressed in the flipped, scaled model
        // space.
        pose.translate(0.0F, -1.501F, 0.0F);

        // 1) Corps en pierre, sans la veine.
        this.modele.veine.visible = false;
        // The stone pass passes zero offsets to the wrapper. The lava pass passes a value that
        // grows with age.
        VertexConsumer pierreTampon = new FlowingSpriteVertexConsumer(
            tampons.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS)),
            pierreSprite, 0.0F, 0.0F);
        this.modele.renderToBuffer(pose, pierreTampon, lumiere,
            OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        // 2) Veine de lave seule : texture défilante, pleine lumière.
        this.modele.tete.visible = false;
        this.modele.torse.visible = false;
        this.modele.brasDroit.visible = false;
        this.modele.brasGauche.visible = false;
        this.modele.jambeDroite.visible = false;
        this.modele.jambeGauche.visible = false;
        this.modele.veine.visible = true;
        // The first offset grows by 0.02 per tick, so it reaches 1.0 at age 50.
        VertexConsumer laveTampon = new FlowingSpriteVertexConsumer(
            tampons.getBuffer(RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS)),
            magmaSprite, age * 0.02F, 0.0F);
        // `0xF000F0` packs maximum block and sky light, so the vein glows whatever `lumiere` is.
        this.modele.renderToBuffer(pose, laveTampon, 0xF000F0,
            OverlayTexture.NO_OVERLAY, 0xFFFFFFFF);

        // Without this, the body parts hidden for the lava pass would stay invisible in the next
        // frame's stone pass.
        montrerTout();
        pose.popPose();

        // Called after `popPose`, so the base rendering uses the pose without the rotation and
        // scaling.
        super.render(colosse, yaw, partiel, pose, tampons, lumiere);
    }

    private void montrerTout() {
        this.modele.tete.visible = true;
        this.modele.torse.visible = true;
        this.modele.brasDroit.visible = true;
        this.modele.brasGauche.visible = true;
        this.modele.jambeDroite.visible = true;
        this.modele.jambeGauche.visible = true;
        this.modele.veine.visible = true;
    }

    @Override
    public ResourceLocation getTextureLocation(ColosseEntity colosse) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
