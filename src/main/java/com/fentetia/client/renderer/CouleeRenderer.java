package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.entity.CouleeEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Coulée de lave : une langue de lave coulante qui s'amincit et s'efface
 * vers son bout, un bourrelet de lave figée à l'avant, des fissures
 * incandescentes au sol et un halo chaud. Le tout apparaît en fondu sur
 * les premiers ticks et est orienté selon le cap de l'entité.
 */
public class CouleeRenderer extends EntityRenderer<CouleeEntity> {

    // Largeur totale de la coulée à sa base.
    private static final float LARGEUR = 2.6F;
    // Longueur de la langue de lave.
    private static final float LONGUEUR = 3.6F;

    public CouleeRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(CouleeEntity coulee, float yaw, float partiel, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {

        float age = coulee.tickCount + partiel;
        // The fade-in takes 4 ticks: age 2 gives vie 0.5, and from age 4 it stays at 1.
        float vie = Mth.clamp(age / 4.0F, 0.0F, 1.0F);

        pose.pushPose();
        // Oriente la coulée selon le cap de l'entité.
        pose.mulPose(Axis.YP.rotationDegrees(-coulee.yaw()));

        Cadre c = Cadre.de(pose);
        TextureAtlasSprite fige = Cadre.sprite(Cadre.LAVE);
        TextureAtlasSprite coule = Cadre.sprite(Cadre.LAVE_COULANTE);
        VertexConsumer nappe = tampons.getBuffer(Cadre.nappe());

        langue(c, nappe, coule, age, vie);
        // The front bulge uses the same sheet buffer and is drawn after the tongue.
        bourrelet(c, nappe, fige, age, vie);

        // Fissures incandescentes au sol, au bout de la coulée.
        VertexConsumer fissures = tampons.getBuffer(Cadre.lueur(Cadre.FISSURES));
        // The cracks sit at z -3.06, near the tongue's tip at -3.55.
        c.sol(fissures, 0.0F, 0.02F, -3.06F, 1.5F, 0.4F,
            0.55F * vie, 0.55F * vie, 0.55F * vie);

        // Halo chaud autour de la coulée.
        VertexConsumer halo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        c.lueur(halo, 0.0F, 0.45F, 0.35F, 1.8F,
            0.6F * vie, 0.22F * vie, 0.04F * vie);
        c.lueur(halo, 0.0F, 0.25F, -1.4F, 1.6F,
            0.38F * vie, 0.12F * vie, 0.02F * vie);
        c.sol(halo, 0.0F, 0.05F, -0.6F, 2.8F, 0,
            0.42F * vie, 0.14F * vie, 0.02F * vie);

        pose.popPose();
    }

    // Langue de lave ondulante, qui se rétrécit et devient transparente
    // vers son bout.
    private static void langue(Cadre c, VertexConsumer vc, TextureAtlasSprite s,
                               float age, float vie) {
        // 8 segments, each drawn as two quads.
        int segments = 8;
        for (int i = 0; i < segments; i++) {
            float f0 = i / (float) segments;
            float f1 = (i + 1) / (float) segments;
            // Z runs from 0.05 to 0.05 - 3.6 = -3.55.
            float z0 = 0.05F - f0 * LONGUEUR;
            float z1 = 0.05F - f1 * LONGUEUR;
            // Half-width narrows by 42%: 1.3 at the base and 0.754 at the tip.
            float l0 = LARGEUR * (1.0F - f0 * 0.42F) * 0.5F;
            float l1 = LARGEUR * (1.0F - f1 * 0.42F) * 0.5F;
            // Ondulation de la surface le long de la coulée.
            float y0 = 0.07F + 0.04F * Mth.sin(age * 0.4F + z0 * 2.0F);
            float y1 = 0.07F + 0.04F * Mth.sin(age * 0.4F + z1 * 2.0F);
            // Alpha falls off as f^1.6: 235·vie at f=0, about 157·vie at f=0.5 and 0 at f=1, so
            // the tip fades out completely.
            int a0 = (int) (235.0F * vie * (1.0F - (float) Math.pow(f0, 1.6D)));
            int a1 = (int) (235.0F * vie * (1.0F - (float) Math.pow(f1, 1.6D)));
            // Alpha goes in the top byte and RGB stays white, so the texture keeps its own
            // colours; a0 stays between 0 and 235, so it fits.
            int c0 = (a0 << 24) | 0x00FFFFFF;
            int c1 = (a1 << 24) | 0x00FFFFFF;
            // Chaque segment prend une moitié de la texture, en alternance.
            float v0 = s.getV((i & 1) == 0 ? 1.0F : 0.5F);
            float v1 = s.getV((i & 1) == 0 ? 0.5F : 0.0F);
            // Deux moitiés : à gauche puis à droite de l'axe.
            for (int moitie = 0; moitie < 2; moitie++) {
                float xa0 = moitie == 0 ? -l0 : 0.0F;
                float xb0 = moitie == 0 ? 0.0F : l0;
                float xa1 = moitie == 0 ? -l1 : 0.0F;
                float xb1 = moitie == 0 ? 0.0F : l1;
                // U stops 2% short of each edge, which keeps sampling away from the neighbouring
                // atlas sprites.
                float u0 = s.getU(0.02F);
                float u1 = s.getU(0.98F);
                // 0x00F000F0 is full-bright packed light.
                c.sommet(vc, xa0, y0, z0, c0, u0, v0, 0x00F000F0);
                c.sommet(vc, xb0, y0, z0, c0, u1, v0, 0x00F000F0);
                c.sommet(vc, xb1, y1, z1, c1, u1, v1, 0x00F000F0);
                c.sommet(vc, xa1, y1, z1, c1, u0, v1, 0x00F000F0);
            }
        }
    }

    // Bourrelet demi-cylindrique en travers de l'avant de la coulée.
    private static void bourrelet(Cadre c, VertexConsumer vc, TextureAtlasSprite s,
                                  float age, float vie) {
        // 8 slices × 8 arcs = 64 quads.
        int tranches = 8;
        int arcs = 8;
        float demi = LARGEUR * 0.5F;
        int alpha = (int) (245.0F * vie);
        int couleur = (alpha << 24) | 0x00FFFFFF;
        for (int k = 0; k < tranches; k++) {
            // X steps by 0.325 from -1.3 to 1.3.
            float x0 = -demi + k * LARGEUR / tranches;
            float x1 = -demi + (k + 1) * LARGEUR / tranches;
            float r0 = rayon(x0, demi, age);
            float r1 = rayon(x1, demi, age);
            // k & 3 steps through four quarter-widths of U, so the texture repeats every 4 slices.
            float u0 = s.getU((k & 3) * 0.25F);
            float u1 = s.getU((k & 3) * 0.25F + 0.25F);
            for (int j = 0; j < arcs; j++) {
                // t covers 0 to π, so y = r·sin(t) stays ≥ 0 and z sweeps around a centre at 0.25.
                float t0 = (float) j / arcs * (float) Math.PI;
                float t1 = (float) (j + 1) / arcs * (float) Math.PI;
                float v0 = s.getV((float) j / arcs);
                float v1 = s.getV((float) (j + 1) / arcs);
                c.sommet(vc, x0, r0 * Mth.sin(t0), 0.25F + r0 * Mth.cos(t0),
                    couleur, u0, v0, 0x00F000F0);
                c.sommet(vc, x1, r1 * Mth.sin(t0), 0.25F + r1 * Mth.cos(t0),
                    couleur, u1, v0, 0x00F000F0);
                c.sommet(vc, x1, r1 * Mth.sin(t1), 0.25F + r1 * Mth.cos(t1),
                    couleur, u1, v1, 0x00F000F0);
                c.sommet(vc, x0, r0 * Mth.sin(t1), 0.25F + r0 * Mth.cos(t1),
                    couleur, u0, v1, 0x00F000F0);
            }
        }
    }

    // Rayon du bourrelet : large au centre, resserré aux bords, ondulant
    // avec le temps.
    private static float rayon(float x, float demi, float age) {
        // The +0.05 keeps the ratio below 1. At x=0 bord is 0 and the radius is 0.5; at x=±1.3 it
        // is (1.3/1.35)^4 ≈ 0.86, giving a radius of about 0.2, plus the 0.06 wave.
        float bord = (float) Math.pow(Math.abs(x) / (demi + 0.05F), 4.0D);
        return 0.5F * (1.0F - bord * 0.7F) + 0.06F * Mth.sin(x * 3.0F + age * 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(CouleeEntity entite) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
