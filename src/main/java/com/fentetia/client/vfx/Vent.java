package com.fentetia.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.ModMain;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Géométrie pure des effets "vent", écrite en quads :
 *  - {@link #tronc} : tube de vent entre deux rayons.
 *  - {@link #entonnoir} : entonnoir ondulant.
 *  - {@link #disque} : anneau horizontal plat.
 *  - {@link #rideau} : panneau vertical d'épaisseur nulle.
 *  - {@link #bande} : bande plate le long d'un tracé XZ.
 *  - {@link #sphere} : sphère.
 *  - {@link #bague} : filet qui tourne sur un cercle.
 *
 * Ton : vent = BLANC FROID ; seule l'alpha varie.
 */
public final class Vent {

    /** Texture vanilla du vent de la Breeze. */
    public static final ResourceLocation BREEZE = ResourceLocation.withDefaultNamespace(
        "textures/entity/breeze/breeze_wind.png"
    );
    /** Texture de traînées du mod. */
    public static final ResourceLocation TRAINEE = ModMain.id("textures/vfx/vent.png");

    /** Blanc froid (RGB, sans alpha). */
    public static final int AIR = 0x00eaf4ff;

    private Vent() {}

    /** Le RenderType « SOUFFLE » : texture de vent décalée de (u, v) ramenés dans 0..1. */
    public static RenderType souffle(float u, float v) {
        // Mth.frac is x minus floor(x), so scroll values that grow without bound wrap back into
        // 0..1. For example, 2.3 becomes 0.3 and -0.25 becomes 0.75.
        return RenderType.breezeWind(BREEZE, Mth.frac(u), Mth.frac(v));
    }

    /** Le RenderType « TRAÎNÉES » : texture de traînées translucide. */
    public static RenderType trainees() {
        return RenderType.entityTranslucent(TRAINEE);
    }

    /** Couleur packée ARGB : blanc froid {@link #AIR}, alpha = {@code alpha}. */
    public static int couleur(float alpha) {
        // Alpha is clamped to 0..255 and placed in the top byte. AIR's top byte is zero, so the OR
        // leaves the RGB intact. For example, 0.5 gives 127, which is 0x7Feaf4ff. Negative alpha
        // gives 0, and alpha above 1 gives 255.
        return Mth.clamp((int) (alpha * 255f), 0, 255) << 24 | AIR;
    }

    // ── Formes (écrivent dans un VertexConsumer, pose déjà traduite au centre) ───

    /**
     * Tronc : tube vertical de rayon {@code r0} à {@code r1} entre {@code y0} et {@code y1}.
     * v va de 0 en bas à {@code hauteurTex} en haut ; l'alpha passe de {@code alpha0} à {@code alpha1}.
     */
    public static void tronc(
        PoseStack.Pose vue,
        VertexConsumer vc,
        float r0,
        float r1,
        float y0,
        float y1,
        int pans,
        float alpha0,
        float alpha1,
        float tours,
        float hauteurTex
    ) {
        int c0 = couleur(alpha0);
        int c1 = couleur(alpha1);
        for (int i = 0; i < pans; i++) {
            // Each pan spans 2π/pans, and the last pan ends exactly at 2π, closing the ring. u
            // goes from 0 to tours, so the texture repeats tours times around. If pans is 0 or
            // less, nothing is written.
            float a0 = (float) i / pans * (float) (Math.PI * 2.0);
            float a1 = (float) (i + 1) / pans * (float) (Math.PI * 2.0);
            float u0 = (float) i / pans * tours;
            float u1 = (float) (i + 1) / pans * tours;
            // Every quad is written as: lower edge at a0, lower edge at a1, upper edge at a1,
            // upper edge at a0. All shapes keep this same corner order.
            sommet(vue, vc, Mth.cos(a0) * r0, y0, Mth.sin(a0) * r0, c0, u0, 0.0f);
            sommet(vue, vc, Mth.cos(a1) * r0, y0, Mth.sin(a1) * r0, c0, u1, 0.0f);
            sommet(vue, vc, Mth.cos(a1) * r1, y1, Mth.sin(a1) * r1, c1, u1, hauteurTex);
            sommet(vue, vc, Mth.cos(a0) * r1, y1, Mth.sin(a0) * r1, c1, u0, hauteurTex);
        }
    }

    /**
     * Entonnoir : le rayon croît de {@code rBas} à {@code rHaut} selon t^1.6 et chaque anneau
     * se décale horizontalement avec l'âge, d'autant plus qu'il est haut ({@code ondulation}
     * = décalage maximal à la lèvre).
     */
    public static void entonnoir(
        PoseStack.Pose vue,
        VertexConsumer vc,
        float rBas,
        float rHaut,
        float hauteur,
        int anneaux,
        int pans,
        float alpha,
        float tours,
        float age,
        float ondulation
    ) {
        for (int k = 0; k < anneaux; k++) {
            float t0 = (float) k / anneaux;
            float t1 = (float) (k + 1) / anneaux;
            // The exponent 1.6 keeps the base narrow. At t = 0.5 the radius has covered only 33%
            // of the way from rBas to rHaut.
            float r0 = rBas + (rHaut - rBas) * (float) Math.pow(t0, 1.6);
            float r1 = rBas + (rHaut - rBas) * (float) Math.pow(t1, 1.6);
            // The offset scales with t, so the base ring stays centred. X and Z use different
            // rates (0.09 and 0.07), so the drift does not retrace a plain circle.
            float ox0 = Mth.sin(age * 0.09f + t0 * 3.0f) * ondulation * t0;
            float oz0 = Mth.cos(age * 0.07f + t0 * 2.6f) * ondulation * t0;
            float ox1 = Mth.sin(age * 0.09f + t1 * 3.0f) * ondulation * t1;
            float oz1 = Mth.cos(age * 0.07f + t1 * 2.6f) * ondulation * t1;
            // Alpha atténué au pied, puis décroissant vers la lèvre.
            float a0 = alpha * Mth.clamp(t0 * 6.0f, 0.25f, 1.0f) * (1.0f - t0 * 0.35f);
            float a1 = alpha * Mth.clamp(t1 * 6.0f, 0.25f, 1.0f) * (1.0f - t1 * 0.35f);
            int c0 = couleur(a0);
            int c1 = couleur(a1);
            for (int i = 0; i < pans; i++) {
                float b0 = (float) i / pans * (float) (Math.PI * 2.0);
                float b1 = (float) (i + 1) / pans * (float) (Math.PI * 2.0);
                // u fait le tour, v = t suit la hauteur.
                float u0 = (float) i / pans * tours;
                float u1 = (float) (i + 1) / pans * tours;
                sommet(vue, vc, ox0 + Mth.cos(b0) * r0, t0 * hauteur, oz0 + Mth.sin(b0) * r0, c0, u0, t0);
                sommet(vue, vc, ox0 + Mth.cos(b1) * r0, t0 * hauteur, oz0 + Mth.sin(b1) * r0, c0, u1, t0);
                sommet(vue, vc, ox1 + Mth.cos(b1) * r1, t1 * hauteur, oz1 + Mth.sin(b1) * r1, c1, u1, t1);
                sommet(vue, vc, ox1 + Mth.cos(b0) * r1, t1 * hauteur, oz1 + Mth.sin(b0) * r1, c1, u0, t1);
            }
        }
    }

    /** Sphère de rayon {@code r}, alpha uniforme {@code alpha}. */
    public static void sphere(
        PoseStack.Pose vue,
        VertexConsumer vc,
        float r,
        int pans,
        int anneaux,
        float alpha,
        float tours
    ) {
        int c = couleur(alpha);
        for (int k = 0; k < anneaux; k++) {
            // Latitude runs from -π/2 at the bottom pole to π/2 at the top pole. At the poles q is
            // 0, so those quads shrink to triangles.
            float lat0 = -1.5707964f + (float) k / anneaux * 3.1415927f;
            float lat1 = -1.5707964f + (float) (k + 1) / anneaux * 3.1415927f;
            float y0 = Mth.sin(lat0) * r;
            float y1 = Mth.sin(lat1) * r;
            float q0 = Mth.cos(lat0) * r;
            float q1 = Mth.cos(lat1) * r;
            float v0 = (float) k / anneaux;
            float v1 = (float) (k + 1) / anneaux;
            for (int i = 0; i < pans; i++) {
                float b0 = (float) i / pans * (float) (Math.PI * 2.0);
                float b1 = (float) (i + 1) / pans * (float) (Math.PI * 2.0);
                float u0 = (float) i / pans * tours;
                float u1 = (float) (i + 1) / pans * tours;
                sommet(vue, vc, Mth.cos(b0) * q0, y0, Mth.sin(b0) * q0, c, u0, v0);
                sommet(vue, vc, Mth.cos(b1) * q0, y0, Mth.sin(b1) * q0, c, u1, v0);
                sommet(vue, vc, Mth.cos(b1) * q1, y1, Mth.sin(b1) * q1, c, u1, v1);
                sommet(vue, vc, Mth.cos(b0) * q1, y1, Mth.sin(b0) * q1, c, u0, v1);
            }
        }
    }

    /** Anneau plat : {@code alphaIn} au bord intérieur, {@code alphaOut} au bord extérieur. */
    public static void disque(
        PoseStack.Pose vue,
        VertexConsumer vc,
        float rIn,
        float rOut,
        float y,
        int pans,
        float alphaIn,
        float alphaOut,
        float tours
    ) {
        int cIn = couleur(alphaIn);
        int cOut = couleur(alphaOut);
        for (int i = 0; i < pans; i++) {
            float b0 = (float) i / pans * (float) (Math.PI * 2.0);
            float b1 = (float) (i + 1) / pans * (float) (Math.PI * 2.0);
            float u0 = (float) i / pans * tours;
            float u1 = (float) (i + 1) / pans * tours;
            sommet(vue, vc, Mth.cos(b0) * rIn, y, Mth.sin(b0) * rIn, cIn, u0, 0.0f);
            sommet(vue, vc, Mth.cos(b1) * rIn, y, Mth.sin(b1) * rIn, cIn, u1, 0.0f);
            sommet(vue, vc, Mth.cos(b1) * rOut, y, Mth.sin(b1) * rOut, cOut, u1, 1.0f);
            sommet(vue, vc, Mth.cos(b0) * rOut, y, Mth.sin(b0) * rOut, cOut, u0, 1.0f);
        }
    }

    /**
     * Rideau vertical d'épaisseur nulle : centré sur l'origine, il longe le vecteur horizontal
     * {@code (dx,dz)} et est décalé de {@code decalage} perpendiculairement. Opaque en bas,
     * il s'efface vers le haut et sur les bords. {@code v} = 2·(position en largeur).
     */
    public static void rideau(
        PoseStack.Pose vue,
        VertexConsumer vc,
        float dx,
        float dz,
        float largeur,
        float hauteur,
        float decalage,
        int colonnes,
        float alpha
    ) {
        // (dx, dz) rotated by 90° gives the side direction. Width and offset are both multiplied
        // by the length of (dx, dz), so they are in blocks only when that vector has unit length.
        float nx = -dz * decalage;
        float nz = dx * decalage;
        for (int i = 0; i < colonnes; i++) {
            float f0 = (float) i / colonnes;
            float f1 = (float) (i + 1) / colonnes;
            float o0 = (f0 - 0.5f) * largeur;
            float o1 = (f1 - 0.5f) * largeur;
            // Bords qui se dissipent.
            float bord0 = 1.0f - (float) Math.pow(Math.abs(f0 - 0.5f) * 2.0f, 3.0);
            float bord1 = 1.0f - (float) Math.pow(Math.abs(f1 - 0.5f) * 2.0f, 3.0);
            int bas0 = couleur(alpha * bord0);
            int bas1 = couleur(alpha * bord1);
            int haut0 = couleur(alpha * bord0 * 0.15f);
            int haut1 = couleur(alpha * bord1 * 0.15f);
            // Here u runs vertically (0 at the bottom, 1 at the top) and v runs along the width.
            sommet(vue, vc, dx * o0 + nx, 0.0f, dz * o0 + nz, bas0, 0.0f, f0 * 2.0f);
            sommet(vue, vc, dx * o1 + nx, 0.0f, dz * o1 + nz, bas1, 0.0f, f1 * 2.0f);
            sommet(vue, vc, dx * o1 + nx, hauteur, dz * o1 + nz, haut1, 1.0f, f1 * 2.0f);
            sommet(vue, vc, dx * o0 + nx, hauteur, dz * o0 + nz, haut0, 1.0f, f0 * 2.0f);
        }
    }

    /**
     * Bande plate suivant un tracé XZ. {@code arc} = {@code n} couples (x,z) ;
     * {@code largeur} = épaisseur totale. Plaquée à hauteur {@code y} fixe.
     */
    public static void bande(
        PoseStack.Pose vue,
        VertexConsumer vc,
        float[] arc,
        int n,
        float largeur,
        float y,
        float alpha
    ) {
        // If n is below 2, nothing is written. arc must hold at least 2n floats.
        for (int i = 0; i < n - 1; i++) {
            int j = i * 2;
            int k = j + 2;
            float tx = arc[k] - arc[j];
            float tz = arc[k + 1] - arc[j + 1];
            // The small constant prevents division by zero when two points coincide. The normal is
            // then zero, and that quad collapses to a line.
            float l = Mth.sqrt(tx * tx + tz * tz) + 1.0e-5f;
            float nx = -tz / l * largeur * 0.5f;
            float nz = tx / l * largeur * 0.5f;
            // f covers the whole path from 0 to 1. sin(πf) is 0 at both ends and 1 in the middle.
            float f0 = (float) i / (n - 1);
            float f1 = (float) (i + 1) / (n - 1);
            // u suit la longueur du tracé, v va d'un bord à l'autre ; alpha nul aux deux bouts.
            float bord0 = Mth.sin(f0 * 3.1415927f);
            float bord1 = Mth.sin(f1 * 3.1415927f);
            sommet(vue, vc, arc[j] - nx, y, arc[j + 1] - nz, couleur(alpha * bord0), f0 * 2.0f, 0.0f);
            sommet(vue, vc, arc[k] - nx, y, arc[k + 1] - nz, couleur(alpha * bord1), f1 * 2.0f, 0.0f);
            sommet(vue, vc, arc[k] + nx, y, arc[k + 1] + nz, couleur(alpha * bord1), f1 * 2.0f, 1.0f);
            sommet(vue, vc, arc[j] + nx, y, arc[j + 1] + nz, couleur(alpha * bord0), f0 * 2.0f, 1.0f);
        }
    }

    // ── Le filet qui file ──

    /** Un point d'un tracé : (param 0..1 → x,y,z). */
    @FunctionalInterface
    public interface Chemin {
        void point(float t, float[] sortie);
    }

    /**
     * Un filet qui avance le long d'un tracé : le morceau entre {@code tete - longueur} et
     * {@code tete} est échantillonné en 9 points ; la queue est transparente, la tête a
     * l'alpha {@code alpha}.
     */
    public static void filer(
        Cadre c,
        VertexConsumer vc,
        Chemin chemin,
        float tete,
        float longueur,
        float largeur,
        float alpha
    ) {
        // A filet that is almost transparent, or whose head has not yet started, draws nothing.
        if (alpha <= 0.01f || tete <= 0.0f) return;
        int n = 9;
        float[] p = new float[n * 3];
        float[] point = new float[3];
        // The window is clipped to 0..1. With tete 0.3 and longueur 0.5 it spans only 0 to 0.3, so
        // the filet grows as it enters. Once tete is past 1, the filet shrinks as it leaves.
        float debut = Math.max(0.0f, tete - longueur);
        float fin = Math.min(1.0f, tete);
        if (fin - debut < 0.001f) return;
        for (int i = 0; i < n; i++) {
            // Points répartis de la queue jusqu'à la tête.
            chemin.point(Mth.lerp(i / (n - 1.0f), debut, fin), point);
            p[i * 3] = point[0];
            p[i * 3 + 1] = point[1];
            p[i * 3 + 2] = point[2];
        }
        // Fin à la queue, plein à la tête.
        c.ruban(vc, p, n, largeur * 0.3f, largeur, couleur(0f), couleur(alpha));
    }

    /**
     * Un filet qui tourne dans le plan (a, b) autour du centre (cx, cy, cz) : a, b = axes
     * unitaires, {@code rayon} = rayon du cercle ; le filet couvre 0.85 tour à partir de {@code phase}.
     */
    public static void bague(
        Cadre c,
        VertexConsumer vc,
        float cx,
        float cy,
        float cz,
        float rayon,
        float ax,
        float ay,
        float az,
        float bx,
        float by,
        float bz,
        float phase,
        float largeur,
        float alpha
    ) {
        filer(
            c,
            vc,
            (t, s) -> {
                // phase is measured in full turns: 0.25 starts a quarter turn later. Because tete
                // and longueur are both 1, the whole 0..1 parameter is sampled, which gives 0.85
                // of a turn.
                float a = (t * 0.85f + phase) * (float) (Math.PI * 2.0);
                s[0] = cx + (ax * Mth.cos(a) + bx * Mth.sin(a)) * rayon;
                s[1] = cy + (ay * Mth.cos(a) + by * Mth.sin(a)) * rayon;
                s[2] = cz + (az * Mth.cos(a) + bz * Mth.sin(a)) * rayon;
            },
            1.0f,
            1.0f,
            largeur,
            alpha
        );
    }

    private static void sommet(
        PoseStack.Pose vue,
        VertexConsumer vc,
        float x,
        float y,
        float z,
        int argb,
        float u,
        float v
    ) {
        // Every vertex has an upward normal, full brightness and no overlay, so world light and
        // facing have no effect on the shading.
        vc
            .addVertex(vue, x, y, z)
            .setColor(argb)
            .setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(LightTexture.FULL_BRIGHT)
            .setNormal(0.0f, 1.0f, 0.0f);
    }
}
