/*
 * Renders a fire sword item from two standalone baked models fetched from the model manager on
 * each call. Both models share one translucent buffer that carries a foil effect when the stack
 * has foil. The guard uses the given light, while the blade is always full-bright. Outside the GUI
 * and head contexts, it adds seven animated flames and four pulsing glows placed by interpolating
 * between the blade's heel and tip. The animation is driven by world game time.
 */
package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.ModMain;
import com.fentetia.client.vfx.Cadre;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Épée de feu : garde rendue à la lumière ambiante, lame en pleine lumière.
 * Hors GUI et tête, des flammes et un halo pulsant suivent la lame, du
 * talon (TALON) à la pointe (POINTE).
 */
public class EpeeFeuItemRenderer extends BlockEntityWithoutLevelRenderer {

    public static final ModelResourceLocation GARDE = ModelResourceLocation.standalone(
        ModMain.id("item/epee_feu_garde"));
    public static final ModelResourceLocation LAME = ModelResourceLocation.standalone(
        ModMain.id("item/epee_feu_lame"));

    // Talon et pointe de la lame dans l'espace de l'item.
    private static final float TALON_X = 0.42F;
    private static final float TALON_Y = 0.46F;
    private static final float POINTE_X = 0.96F;
    private static final float POINTE_Y = 0.96F;

    public EpeeFeuItemRenderer(BlockEntityRenderDispatcher dispatcher,
                               EntityModelSet modeles) {
        super(dispatcher, modeles);
    }

    @Override
    public void renderByItem(ItemStack pile, ItemDisplayContext contexte,
                             PoseStack pose, MultiBufferSource tampons,
                             int lumiere, int overlay) {
        Minecraft mc = Minecraft.getInstance();
        ModelManager gestion = mc.getModelManager();
        ItemRenderer rendu = mc.getItemRenderer();
        BakedModel garde = gestion.getModel(GARDE);
        BakedModel lame = gestion.getModel(LAME);
        // A single buffer serves both models, and the foil overlay is applied only when
        // `pile.hasFoil()` is true.
        VertexConsumer objet = ItemRenderer.getFoilBufferDirect(tampons,
            Sheets.translucentCullBlockSheet(), true, pile.hasFoil());
        rendu.renderModelLists(garde, pile, lumiere, overlay, pose, objet);
        // `FULL_BRIGHT` ignores `lumiere`, so the blade stays lit in darkness while the guard
        // follows the surroundings.
        rendu.renderModelLists(lame, pile, LightTexture.FULL_BRIGHT, overlay, pose, objet);

        // Pas de flammes ni de halo en GUI ni sur la tête.
        if (contexte == ItemDisplayContext.GUI || contexte == ItemDisplayContext.HEAD) {
            return;
        }
        // With no loaded level the age stays 0, which freezes the flames and the pulse.
        float age = mc.level == null ? 0.0F
            : (float) mc.level.getGameTime()
                + mc.getTimer().getGameTimeDeltaPartialTick(true);
        Cadre c = Cadre.de(pose);
        TextureAtlasSprite a = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite b = Cadre.sprite(Cadre.FEU_1);
        // Flammes le long de la lame, chacune sur son propre cycle.
        VertexConsumer f = tampons.getBuffer(Cadre.flammes());
        int nombre = 7;
        for (int i = 0; i < nombre; i++) {
            // The positions run from `t` = 0.08 to 0.08 + 6 × 0.145 = 0.95, keeping every flame
            // just inside the heel and the tip.
            float t = 0.08F + i * 0.145F;
            float x = Mth.lerp(t, TALON_X, POINTE_X);
            float y = Mth.lerp(t, TALON_Y, POINTE_Y);
            // `sin(π·frac)` rises from 0 to 1 and back over each cycle, so `vie` swings between
            // 0.55 and 1.0. The 0.31 phase step keeps neighbouring flames out of sync.
            float vie = 0.55F + 0.45F * Mth.sin((float) Math.PI
                * Mth.frac(age * 0.09F + i * 0.31F));
            // Flames shrink toward the tip: the base height is about 0.274 at `t` = 0.08 and about
            // 0.204 at `t` = 0.95, before scaling by `vie`.
            float h = (0.20F + 0.08F * (1.0F - t)) * vie;
            // The sprite alternates on every flame (bit 0) and the last flag on every two flames
            // (bit 1). The base is lowered by a quarter of the height.
            c.flamme(f, (i & 1) == 0 ? a : b, x, y - h * 0.25F, 0.5F,
                h * 0.72F, h, (i & 2) == 0);
        }
        // Halo pulsant : trois lueurs le long de la lame et une à la pointe.
        float pouls = 0.85F + 0.15F * Mth.sin(age * 0.35F);
        VertexConsumer h = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        for (int i = 0; i < 3; i++) {
            // The three glows sit at `t` = 0.25, 0.55 and 0.85 along the blade.
            float t = 0.25F + i * 0.30F;
            c.lueur(h, Mth.lerp(t, TALON_X, POINTE_X), Mth.lerp(t, TALON_Y, POINTE_Y),
                0.5F, 0.42F, 0.42F * pouls, 0.15F * pouls, 0.03F * pouls);
        }
        // The tip glow has about half the radius of the blade glows but a brighter, yellower
        // colour.
        c.lueur(h, POINTE_X, POINTE_Y, 0.5F, 0.22F,
            0.70F * pouls, 0.45F * pouls, 0.15F * pouls);
    }
}
