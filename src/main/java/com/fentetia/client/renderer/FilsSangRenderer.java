/*
 * Draws blood cords from the caster's hand to five points on the target's body. The render method
 * first resolves the target and the source as living entities. It moves into a frame centred on
 * the target and computes the anchor points and the hand position in that frame. It builds each
 * sagging cord once with corde, then draws it twice as a plain ribbon and an additive glow, adding
 * halos on the target, the anchors and the hand. A fade-in and a fade-out taken from the entity's
 * duration scale every colour.
 */
package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.entity.FilsSangEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu des Fils de Sang : cordes de sang tendues de la main du lanceur
 * vers des points d'ancrage sur le corps de la cible. Chaque fil arque
 * vers le bas et tressaille.
 */
public class FilsSangRenderer extends EntityRenderer<FilsSangEntity> {

    /**
     * Each cord has sixteen sample points, which fixes both the array size in corde and the ribbon
     * resolution.
     */
    private static final int POINTS = 16;

    public FilsSangRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        this.shadowRadius = 0f;
    }

    @Override
    public void render(FilsSangEntity fils, float yaw, float partiel, PoseStack pose,
                       MultiBufferSource tampons, int lumiere) {
        // Nothing is drawn unless both the target and the source resolve to living entities in the
        // current level.
        if (!(fils.level().getEntity(fils.cible()) instanceof LivingEntity cible)
                || !(fils.level().getEntity(fils.source()) instanceof LivingEntity source)) return;

        float age = fils.tickCount + partiel;
        // vie fades in over 5 ticks and out over the last 8; with a duration of 40, age 36 gives
        // (40 − 36) / 8 = 0.5.
        float vie = Mth.clamp(age / 5f, 0f, 1f) * Mth.clamp((fils.duree() - age) / 8f, 0f, 1f);
        if (vie <= 0f) return;

        Vec3 ici = fils.getPosition(partiel);
        Vec3 corps = cible.getPosition(partiel);
        pose.pushPose();
        // After this translation every coordinate is relative to the target's feet, interpolated
        // with the partial tick.
        pose.translate(corps.x - ici.x, corps.y - ici.y, corps.z - ici.z);

        Cadre c = Cadre.de(pose);
        float largeur = cible.getBbWidth();
        float hauteur = cible.getBbHeight();
        float yawCible = Mth.rotLerp(partiel, cible.yBodyRotO, cible.yBodyRot) * Mth.DEG_TO_RAD;
        // This axis runs sideways to the target's body, so the flank anchors sit on either side of
        // it at 0.75 of its width.
        float cdx = -Mth.cos(yawCible);
        float cdz = -Mth.sin(yawCible);

        // Ancres sur le corps : sommet, flancs et bas
        float[][] ancres = {
                {0, hauteur + 0.02f, 0},
                {cdx * largeur * 0.75f, hauteur * 0.58f, cdz * largeur * 0.75f},
                {-cdx * largeur * 0.75f, hauteur * 0.58f, -cdz * largeur * 0.75f},
                {cdx * largeur * 0.3f, 0.1f, cdz * largeur * 0.3f},
                {-cdx * largeur * 0.3f, 0.1f, -cdz * largeur * 0.3f}
        };

        // Main du lanceur, devant sa poitrine, relative à la cible
        Vec3 lanceur = source.getPosition(partiel);
        float yawSource = Mth.rotLerp(partiel, source.yBodyRotO, source.yBodyRot) * Mth.DEG_TO_RAD;
        float avantX = -Mth.sin(yawSource);
        float avantZ = Mth.cos(yawSource);
        float droiteX = -Mth.cos(yawSource);
        float droiteZ = -Mth.sin(yawSource);
        // The hand sits 0.42 sideways and 0.3 forward of the caster's body, at 72% of the caster's
        // height.
        float mainX = (float) (lanceur.x - corps.x) + droiteX * 0.42f + avantX * 0.3f;
        float mainY = (float) (lanceur.y - corps.y) + source.getBbHeight() * 0.72f;
        float mainZ = (float) (lanceur.z - corps.z) + droiteZ * 0.42f + avantZ * 0.3f;

        // Calcul des cordes une fois (les deux couches de rubans doivent coïncider)
        float[][] cordes = new float[ancres.length][];
        for (int k = 0; k < ancres.length; k++) {
            // For k = 0 to 4 the offsets are −0.10, −0.05, 0, 0.05 and 0.10, and odd cords start
            // 0.04 higher.
            float doigt = (k - 2) * 0.05f; // les 5 fils partent en éventail de la main
            cordes[k] = corde(mainX + droiteX * doigt, mainY + (k & 1) * 0.04f, mainZ + droiteZ * doigt,
                    ancres[k][0], ancres[k][1], ancres[k][2], age, k);
        }

        // Couche nette (rubans fins)
        VertexConsumer sang = tampons.getBuffer(RenderType.entityTranslucent(Cadre.TRAIT));
        for (float[] corde : cordes) {
            c.ruban(sang, corde, POINTS, 0.055f, 0.04f, 0.52f, 0.02f, 0.05f, vie, vie);
        }

        // Réseau lumineux additif par-dessus
        VertexConsumer lueur = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
        for (float[] corde : cordes) {
            // The glow layer uses a wider ribbon with lower alpha over the same points, so it
            // outlines the plain cords.
            c.ruban(lueur, corde, POINTS, 0.17f, 0.11f, 0.6f, 0.03f, 0.06f, 0.5f * vie, 0.38f * vie);
        }

        // pouls swings between 0.6 and 1.0, pulsing the aura and the hand glow.
        float pouls = 0.8f + 0.2f * Mth.sin(age * 0.5f);
        VertexConsumer halo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        // Aura rouge pulsante autour de la cible
        c.lueur(halo, 0, hauteur * 0.5f, 0, hauteur * 0.85f, 0.32f * vie * pouls, 0.01f * vie, 0.03f * vie);
        // Points d'ancrage : braises qui couvent
        for (float[] ancre : ancres) {
            c.lueur(halo, ancre[0], ancre[1], ancre[2], 0.16f, 0.70f * vie, 0.05f * vie, 0.08f * vie);
        }
        // Main du lanceur : la source du sang
        c.lueur(halo, mainX, mainY, mainZ, 0.32f, 0.80f * vie * pouls, 0.06f * vie, 0.10f * vie);

        pose.popPose();
    }

    /** Corde pendante : affaissement au milieu, léger tressaillement organique. */
    private static float[] corde(float ax, float ay, float az, float bx, float by, float bz, float age, int k) {
        // Points are stored as interleaved x, y, z triples, 48 floats in all.
        float[] p = new float[POINTS * 3];
        float dx = bx - ax;
        float dy = by - ay;
        float dz = bz - az;
        float longueur = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        float horizontal = Mth.sqrt(dx * dx + dz * dz);
        // The sideways direction is horizontal and perpendicular to the cord; a nearly vertical
        // cord falls back to the x axis to avoid dividing by zero.
        float px = horizontal < 1.0e-4f ? 1f : -dz / horizontal; // latérale horizontale
        float pz = horizontal < 1.0e-4f ? 0f : dx / horizontal;
        // Longer cords sag more: a length of 4 gives a base sag of 0.24, which sways between 85%
        // and 100%.
        float poids = (0.12f + 0.03f * longueur) * (0.85f + 0.15f * Mth.sin(age * 0.3f + k));
        for (int i = 0; i < POINTS; i++) {
            // t runs from 0 to 1 inclusive, and sin(πt) is zero at both ends, so the cord starts
            // at the hand and ends on the anchor.
            float t = i / (float) (POINTS - 1);
            float ventre = Mth.sin(Mth.PI * t);
            // The sideways tremble has an amplitude of 0.035, is largest mid-cord and uses k to
            // shift each cord's phase.
            float tressaille = Mth.sin(age * 0.8f + k * 1.7f + t * 7f) * 0.035f * ventre;
            p[i * 3] = ax + dx * t + px * tressaille;
            p[i * 3 + 1] = ay + dy * t - ventre * poids;
            p[i * 3 + 2] = az + dz * t + pz * tressaille;
        }
        return p;
    }

    @Override
    public ResourceLocation getTextureLocation(FilsSangEntity entite) {
        // The block atlas is returned as the nominal texture; the cords and glows use their own
        // render types.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
