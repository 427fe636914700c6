/*
 * Draws the heat siphon as a spinning lava-textured funnel, with glowing cracks and a halo at its
 * base. When the source entity can be found, it also draws an arched thread from the funnel rim to
 * that entity, with embers sliding along it. render places everything at the target entity if one
 * is found, otherwise at the siphon, and takes the size and fade from the entity's radius. filet
 * builds the thread's 16 points, which render shares between the embers and Eclair.tracer.
 * entonnoir builds the funnel wall ring by ring and hands each quad to face.
 */
package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.client.vfx.Eclair;
import com.fentetia.entity.SiphonChaleurEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Le siphon thermique : un entonnoir de magma qui tourne, des fissures ambrées au fond et un filet
    ambré qui part du sommet vers la source. */
public class SiphonChaleurRenderer extends EntityRenderer<SiphonChaleurEntity> {

    /**
     * Opaque white on every funnel vertex, so the lava sprite shows its own colours.
     */
    private static final int LAVE_COULEUR = 0xFFFFFFFF;
    /**
     * Funnel wall thickness: each ring's outer radius sits half of this above its centre radius,
     * and the inner radius half below.
     */
    private static final float EPAISSEUR = 0.22f;

    public SiphonChaleurRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
    }

    @Override
    public void render(SiphonChaleurEntity entite, float yaw, float partiel, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {
        float age = entite.tickCount + partiel;
        // Floored so that a siphon whose radius has shrunk to zero still draws a small funnel.
        float rayon = Math.max(0.15f, entite.rayon(partiel));
        // Example: a radius of 1.2 gives 0.5, a radius of 2.4 or more gives 1, and a radius of 0.2
        // gives 0.083, which is raised to 0.1.
        float vie = Mth.clamp(rayon / 2.4f, 0.1f, 1f); // s'affaiblit quand le rayon diminue
        float hauteur = rayon * 0.85f;

        Vec3 ici = entite.getPosition(partiel);
        Entity cible = entite.level().getEntity(entite.cible());
        Vec3 ancre = ici;
        if (cible != null) {
            ancre = cible.getPosition(partiel);
            // The pose starts at the siphon, so shifting by the difference moves everything drawn
            // below onto the target.
            pose.translate(ancre.x - ici.x, ancre.y - ici.y, ancre.z - ici.z);
        }
        // Made outside the funnel's rotation, so the cracks, halo and embers drawn through it do
        // not spin.
        Cadre c = Cadre.de(pose);

        TextureAtlasSprite sprite = Cadre.sprite(Cadre.LAVE);

        // L'entonnoir de magma, qui tourne sur lui-même.
        VertexConsumer nappe = tampons.getBuffer(Cadre.nappe());
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(age * 22f));
        // 0xF000F0 is full light, so the funnel ignores lumiere and always glows.
        entonnoir(pose.last(), nappe, sprite, age * 0.14f, age * 0.07f, rayon, hauteur, 0xF000F0);
        pose.popPose();

        // Les fissures au fond du cratère.
        float braise = vie * (0.8f + 0.2f * Mth.sin(age * 0.9f));
        VertexConsumer fissures = tampons.getBuffer(Cadre.lueur(Cadre.FISSURES));
        c.sol(fissures, 0f, 0.03f, 0f, rayon * 1.7f, age * 0.02f, braise, braise, braise);

        // Le filet ambré vers la source.
        float[] filet = null;
        Entity source = entite.level().getEntity(entite.source());
        // A sawtooth on whole ticks: 1.0 when the tick count is a multiple of 10, falling by 0.055
        // per tick to 0.505, then jumping back.
        float elan = 0.45f + 0.55f * (1f - (entite.tickCount % 10) / 10f);
        if (source != null) {
            // Aims at 60% of the source's height, measured from the anchor the pose now sits on;
            // the thread itself starts 0.4 above the rim.
            Vec3 arrivee = source.getPosition(partiel).add(0, source.getBbHeight() * 0.6, 0).subtract(ancre);
            filet = filet(0, hauteur + 0.4f, 0, (float) arrivee.x, (float) arrivee.y, (float) arrivee.z, age);
        }

        VertexConsumer halo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        c.lueur(halo, 0, hauteur * 0.5f + 0.2f, 0, rayon * 1.25f, 0.60f * vie, 0.22f * vie, 0.04f * vie);
        c.sol(halo, 0f, 0.04f, 0f, rayon * 1.6f, 0f, 0.45f * vie, 0.15f * vie, 0.03f * vie);

        if (filet != null) {
            // Des braises qui glissent le long du filet.
            int n = filet.length / 3;
            // Four embers a quarter of the path apart, each looping every 1/0.06 ≈ 16.7 ticks; f =
            // 0.5 picks point 7 of 16, and the min keeps f near 1 on the last point.
            for (int k = 0; k < 4; k++) {
                float f = Mth.frac(age * 0.06f + k * 0.25f);
                int i = Math.min(n - 1, (int) (f * (n - 1)));
                c.lueur(halo, filet[i * 3], filet[i * 3 + 1], filet[i * 3 + 2], 0.28f,
                        1.0f * elan * vie, 0.55f * elan * vie, 0.15f * elan * vie);
            }
        }
        if (filet != null) {
            VertexConsumer trait = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
            Eclair.tracer(c, trait, filet, 0.12f, elan * vie, Eclair.BRAISE);
        }
    }

    /** Tracé arqué de a vers b, avec une légère ondulation. */
    private static float[] filet(float ax, float ay, float az, float bx, float by, float bz, float age) {
        // Stored as flat x, y, z triples; f runs from 0 to 1 inclusive, so the ends land exactly
        // on a and b.
        int n = 16;
        float[] p = new float[n * 3];
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        float l = Mth.sqrt(dx * dx + dz * dz);
        // The sideways wave follows the horizontal perpendicular (-dz, dx)/l. When b is almost
        // straight above or below a, l is near zero and the x axis is used instead.
        float px = l < 1e-4f ? 1f : -dz / l, pz = l < 1e-4f ? 0f : dx / l; // perpendiculaire horizontale
        for (int i = 0; i < n; i++) {
            float f = i / (n - 1f);
            // Zero at both ends and 1 midway, so the path bulges 0.6 upward in the middle and the
            // wave fades out at the ends.
            float arc = Mth.sin(f * (float) Math.PI);
            float onde = Mth.sin(f * 7f - age * 0.35f) * 0.18f * arc;
            p[i * 3] = ax + dx * f + px * onde;
            p[i * 3 + 1] = ay + dy * f + arc * 0.6f;
            p[i * 3 + 2] = az + dz * f + pz * onde;
        }
        return p;
    }

    /** Entonnoir creux : paroi d'épaisseur fixe, faces extérieure et intérieure. */
    private void entonnoir(PoseStack.Pose vue, VertexConsumer tampon, TextureAtlasSprite sprite,
                           float defileU, float defileV, float rayonMax, float hauteurMax, int lumiere) {
        int anneaux = 8, pans = 24;
        float demi = EPAISSEUR * 0.5f;
        for (int r = 0; r < anneaux; r++) {
            float f1 = (float) r / anneaux, f2 = (float) (r + 1) / anneaux;
            // Rayon du tube central (axe de la paroi), évasé du cratère au sommet.
            float base1 = 0.08f + (float) Math.pow(f1, 1.3) * rayonMax;
            float base2 = 0.08f + (float) Math.pow(f2, 1.3) * rayonMax;
            // At the bottom, base − demi is 0.08 − 0.11, so the inner radius is held at 0.02.
            float e1 = base1 + demi, i1 = Math.max(0.02f, base1 - demi);
            float e2 = base2 + demi, i2 = Math.max(0.02f, base2 - demi);
            float y1 = f1 * hauteurMax, y2 = f2 * hauteurMax;
            for (int i = 0; i < pans; i++) {
                float s1 = (float) i / pans, s2 = (float) (i + 1) / pans;
                float a1 = s1 * Mth.TWO_PI, a2 = s2 * Mth.TWO_PI;
                float c1 = Mth.cos(a1), n1 = Mth.sin(a1), c2 = Mth.cos(a2), n2 = Mth.sin(a2);
                // La lave défile sur la paroi.
                float du = Mth.frac(s1 + defileU), dv = Mth.frac(f1 + defileV);
                float u0 = sprite.getU(du), u1 = sprite.getU(Math.min(1f, du + (s2 - s1)));
                float v0 = sprite.getV(dv), v1 = sprite.getV(Math.min(1f, dv + (f2 - f1)));
                // The outer face lists the lower ring first and the inner face lists the upper
                // ring first, so the two faces wind in opposite directions.
                face(tampon, vue, lumiere, u0, u1, v0, v1,
                        c1 * e1, y1, n1 * e1, c2 * e1, y1, n2 * e1, c2 * e2, y2, n2 * e2, c1 * e2, y2, n1 * e2);
                face(tampon, vue, lumiere, u0, u1, v0, v1,
                        c1 * i2, y2, n1 * i2, c2 * i2, y2, n2 * i2, c2 * i1, y1, n2 * i1, c1 * i1, y1, n1 * i1);
            }
        }
    }

    /**
     * Emits the quad in the given order, with corners (u0,v0), (u1,v0), (u1,v1), (u0,v1) and an
     * upward normal on every vertex.
     */
    private static void face(VertexConsumer tampon, PoseStack.Pose vue, int lumiere, float u0, float u1, float v0,
                             float v1, float x1, float y1, float z1, float x2, float y2, float z2,
                             float x3, float y3, float z3, float x4, float y4, float z4) {
        int overlay = OverlayTexture.NO_OVERLAY;
        tampon.addVertex(vue, x1, y1, z1).setColor(LAVE_COULEUR).setUv(u0, v0).setOverlay(overlay)
                .setLight(lumiere).setNormal(0f, 1f, 0f);
        tampon.addVertex(vue, x2, y2, z2).setColor(LAVE_COULEUR).setUv(u1, v0).setOverlay(overlay)
                .setLight(lumiere).setNormal(0f, 1f, 0f);
        tampon.addVertex(vue, x3, y3, z3).setColor(LAVE_COULEUR).setUv(u1, v1).setOverlay(overlay)
                .setLight(lumiere).setNormal(0f, 1f, 0f);
        tampon.addVertex(vue, x4, y4, z4).setColor(LAVE_COULEUR).setUv(u0, v1).setOverlay(overlay)
                .setLight(lumiere).setNormal(0f, 1f, 0f);
    }

    @Override
    public ResourceLocation getTextureLocation(SiphonChaleurEntity entite) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
