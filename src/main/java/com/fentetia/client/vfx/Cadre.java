/*
 * Reads, from the current PoseStack pose, the local point and direction that the pose sends to the
 * origin and to +Y. These are used as eye and up. From them it writes camera-facing quads: flames,
 * glows, flat discs and ribbons along polylines, plus raw quads. Each builder makes two edge
 * vectors from cross products with the up or view vector. It then emits four vertices through
 * sommet, which applies the stored matrix, a fixed normal and no overlay. A Cadre is made per pose
 * through de. Builders that test valide draw nothing when the matrix gives no usable eye or up.
 * Static helpers supply texture ids, block-atlas sprites, render types and ARGB packing.
 */
package com.fentetia.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.ModMain;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Repère tiré de la matrice de la pile : position de la caméra et direction du
 * haut de l'écran, en coordonnées locales, pour orienter les quads face à l'œil.
 */
public final class Cadre {

    /**
     * Standalone textures in the mod namespace. They are drawn whole, since lueur and sol use the
     * full 0–1 UV range.
     */
    public static final ResourceLocation HALO = ModMain.id("textures/vfx/halo.png");
    public static final ResourceLocation TRAIT = ModMain.id("textures/vfx/trait.png");
    public static final ResourceLocation ANNEAU = ModMain.id("textures/vfx/anneau.png");
    public static final ResourceLocation ETOILE = ModMain.id("textures/vfx/etoile.png");
    public static final ResourceLocation FISSURES = ModMain.id("textures/vfx/fissures.png");

    /**
     * Written as block-atlas sprite names, for lookup with sprite and drawing with the block-atlas
     * render types.
     */
    public static final ResourceLocation FEU_0 = ResourceLocation.withDefaultNamespace("block/fire_0");
    public static final ResourceLocation FEU_1 = ResourceLocation.withDefaultNamespace("block/fire_1");

    public static final ResourceLocation LAVE = ResourceLocation.withDefaultNamespace("block/lava_still");
    public static final ResourceLocation LAVE_COULANTE = ResourceLocation.withDefaultNamespace("block/lava_flow");

    /** Lumière pleine (ciel et bloc au maximum). */
    public static final int PLEIN = 0x00F000F0;

    /**
     * A copy of the pose. addVertex applies it to every vertex, so the builders take local
     * coordinates.
     */
    private final Matrix4f matrice;
    /** L'œil, ramené dans le repère local. */
    private final float camX;
    private final float camY;
    private final float camZ;
    /** La hauteur de l'écran, aussi en coordonnées locales. */
    private final float hautX;
    private final float hautY;
    private final float hautZ;

    /** Faux quand la matrice ne donne ni caméra ni haut exploitables. */
    private final boolean valide;

    /**
     * Reached only through de, which decides the camera, up and valid flag.
     */
    private Cadre(final Matrix4f matrice,
                  final Vector3f camera,
                  final Vector3f haut,
                  final boolean valide) {
        this.matrice = matrice;
        this.camX = camera.x;
        this.camY = camera.y;
        this.camZ = camera.z;
        this.hautX = haut.x;
        this.hautY = haut.y;
        this.hautZ = haut.z;
        this.valide = valide;
    }

    /** Tire le repère de la pose courante ; repli sur des valeurs fixes si la matrice est dégénérée. */
    public static Cadre de(final PoseStack pile) {
        // Copies the pose, so later pushes or changes on the stack do not affect this frame.
        final Matrix4f m = new Matrix4f(pile.last().pose());
        final Matrix4f inverse = new Matrix4f(m).invert();
        // Transforming the zero vector through the inverse gives the local point that the pose
        // maps to the origin, and that point is used as the eye.
        final Vector3f camera = inverse.transformPosition(new Vector3f());
        // transformDirection ignores translation, so only the rotation and scale of the inverse
        // act on +Y.
        final Vector3f haut = inverse.transformDirection(new Vector3f(0.0F, 1.0F, 0.0F));
        // A singular or extreme pose makes the inverse non-finite, or makes up collapse to near
        // zero length. Either case marks the frame invalid.
        final boolean valide = Float.isFinite(camera.x) && Float.isFinite(camera.y) && Float.isFinite(camera.z)
                && haut.lengthSquared() > 1.0e-10F && Float.isFinite(haut.lengthSquared());
        if (valide) {
            haut.normalize();
        } else {
            // The fallback keeps the fields defined. quad and the full sol form do not test
            // valide, so they use this up vector (0, 1, 0).
            haut.set(0.0F, 1.0F, 0.0F);
            camera.set(0.0F, 0.0F, 1000.0F);
        }
        return new Cadre(m, camera, haut, valide);
    }

    public boolean valide() {
        return valide;
    }

    /**
     * Meaningful only when valide() is true; otherwise this is the fallback eye at z = 1000.
     */
    public float camX() {
        return camX;
    }

    public float camY() {
        return camY;
    }

    public float camZ() {
        return camZ;
    }

    public float hautX() {
        return hautX;
    }

    public float hautY() {
        return hautY;
    }

    public float hautZ() {
        return hautZ;
    }

    /** Une sprite de l'atlas des blocs. */
    public static TextureAtlasSprite sprite(final ResourceLocation id) {
        // Looks the id up in the block atlas, so FEU_0, LAVE and the like must be passed here, not
        // the mod texture ids.
        return Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(id);
    }

    /** Atlas des blocs, découpé à l'alpha, sans élimination des faces arrière. */
    public static RenderType flammes() {
        return RenderType.entityCutoutNoCull(TextureAtlas.LOCATION_BLOCKS);
    }

    /** Atlas des blocs, translucide. */
    public static RenderType nappe() {
        return RenderType.entityTranslucent(TextureAtlas.LOCATION_BLOCKS);
    }

    /** Rendu émissif de la texture donnée. */
    public static RenderType lueur(final ResourceLocation texture) {
        return RenderType.eyes(texture);
    }

    /**
     * Une flamme debout, tournée vers la caméra, penchée de
     * ({@code pencheX}, {@code pencheY}, {@code pencheZ}).
     */
    public void flamme(final VertexConsumer vc,
                       final TextureAtlasSprite s,
                       final float x,
                       final float y,
                       final float z,
                       final float largeur,
                       final float hauteur,
                       final float pencheX,
                       final float pencheY,
                       final float pencheZ,
                       final boolean miroir) {
        // Widths or heights of 0.004 or less produce nothing, and so does an invalid frame.
        if (!valide || hauteur <= 4.0e-3F || largeur <= 4.0e-3F) {
            return;
        }
        // The vector to the eye is not normalised here. Its length is cancelled when the side
        // vector is divided by n.
        float vx = camX - x;
        float vy = camY - y;
        float vz = camZ - z;
        // Axe latéral : haut × direction vers l'œil, repli sur X quand ils sont alignés.
        float dx = hautY * vz - hautZ * vy;
        float dy = hautZ * vx - hautX * vz;
        float dz = hautX * vy - hautY * vx;
        float n = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        // n nears zero when the eye lies straight along up. The fallback X axis with n = 1 keeps
        // the width exact.
        if (n < 1.0e-5F) {
            dx = 1.0F;
            dy = 0.0F;
            dz = 0.0F;
            n = 1.0F;
        }
        // Scales the side to half the width. Example: largeur 0.5 and n = 2 give k = 0.125, so
        // each side extends 0.25 and the flame is 0.5 wide.
        float k = largeur * 0.5F / n;
        dx *= k;
        dy *= k;
        dz *= k;
        // La penche s'ajoute au haut avant la mise à la hauteur.
        float ux = (hautX + pencheX) * hauteur;
        float uy = (hautY + pencheY) * hauteur;
        float uz = (hautZ + pencheZ) * hauteur;

        // miroir swaps the U bounds, which flips the sprite horizontally.
        float u0 = miroir ? s.getU1() : s.getU0();
        float u1 = miroir ? s.getU0() : s.getU1();
        float v0 = s.getV0();
        float v1 = s.getV1();
        // Corners go bottom-left, bottom-right, top-right, top-left. v1 is at the base, so the
        // sprite stands upright, white and fully lit.
        sommet(vc, x - dx, y - dy, z - dz, 0xFFFFFFFF, u0, v1, PLEIN);
        sommet(vc, x + dx, y + dy, z + dz, 0xFFFFFFFF, u1, v1, PLEIN);
        sommet(vc, x + dx + ux, y + dy + uy, z + dz + uz, 0xFFFFFFFF, u1, v0, PLEIN);
        sommet(vc, x - dx + ux, y - dy + uy, z - dz + uz, 0xFFFFFFFF, u0, v0, PLEIN);
    }

    /** Une flamme droite, sans penche. */
    public void flamme(final VertexConsumer vc,
                       final TextureAtlasSprite s,
                       final float x,
                       final float y,
                       final float z,
                       final float largeur,
                       final float hauteur,
                       final boolean miroir) {
        flamme(vc, s, x, y, z, largeur, hauteur, 0.0F, 0.0F, 0.0F, miroir);
    }

    /** Un disque face à la caméra, sans rotation. */
    public void lueur(final VertexConsumer vc,
                      final float x,
                      final float y,
                      final float z,
                      final float rayon,
                      final float r,
                      final float g,
                      final float b) {
        lueur(vc, x, y, z, rayon, 0.0F, r, g, b);
    }

    /**
     * Comme {@link #lueur(VertexConsumer, float, float, float, float, float, float, float)},
     * tourné de {@code angle} dans le plan de l'écran.
     */
    public void lueur(final VertexConsumer vc,
                      final float x,
                      final float y,
                      final float z,
                      final float rayon,
                      final float angle,
                      final float r,
                      final float g,
                      final float b) {
        // Channels of 0.003 or less would pack to 0 (0.003 × 255 truncates to 0), so a glow that
        // is all black is skipped.
        if (!valide || rayon <= 0.002F || (r <= 0.003F && g <= 0.003F && b <= 0.003F)) {
            return;
        }
        float vx = camX - x;
        float vy = camY - y;
        float vz = camZ - z;
        float lv = Mth.sqrt(vx * vx + vy * vy + vz * vz);
        // A point on the eye has no view direction, so nothing is drawn.
        if (lv < 1.0e-4F) {
            return;
        }
        // Normalising the view keeps d and the in-plane vector h at unit length, so rayon is
        // exact.
        vx /= lv;
        vy /= lv;
        vz /= lv;
        // d = up × view, the screen-right axis. It falls back to local X when the two are aligned.
        float dx = hautY * vz - hautZ * vy;
        float dy = hautZ * vx - hautX * vz;
        float dz = hautX * vy - hautY * vx;
        final float n = Mth.sqrt(dx * dx + dy * dy + dz * dz);
        if (n < 1.0e-4F) {
            dx = 1.0F;
            dy = 0.0F;
            dz = 0.0F;
        } else {
            dx /= n;
            dy /= n;
            dz /= n;
        }
        // h = view × d lies in the screen plane, perpendicular to d, and works as the
        // screen-aligned up.
        float hx = vy * dz - vz * dy;
        float hy = vz * dx - vx * dz;
        float hz = vx * dy - vy * dx;
        // Rotates the basis by angle: a = d·cos + h·sin, b = h·cos − d·sin. At angle 0, a = d and
        // b = h. At π/2, a = h and b = −d. Each is scaled to rayon, so the square side is 2·rayon.
        final float c = Mth.cos(angle);
        final float s = Mth.sin(angle);
        float ax = (dx * c + hx * s) * rayon;
        float ay = (dy * c + hy * s) * rayon;
        float az = (dz * c + hz * s) * rayon;
        float bx = (hx * c - dx * s) * rayon;
        float by = (hy * c - dy * s) * rayon;
        float bz = (hz * c - dz * s) * rayon;
        final int couleur = couleur(r, g, b);
        // UVs span the full 0–1 range, so the whole bound texture is drawn rather than an atlas
        // region.
        sommet(vc, x - ax - bx, y - ay - by, z - az - bz, couleur, 0.0F, 1.0F, PLEIN);
        sommet(vc, x + ax - bx, y + ay - by, z + az - bz, couleur, 1.0F, 1.0F, PLEIN);
        sommet(vc, x + ax + bx, y + ay + by, z + az + bz, couleur, 1.0F, 0.0F, PLEIN);
        sommet(vc, x - ax + bx, y - ay + by, z - az + bz, couleur, 0.0F, 0.0F, PLEIN);
    }

    /** Un disque couché, centré au point, perpendiculaire au haut de l'écran. */
    public void sol(final VertexConsumer vc,
                    final float x,
                    final float y,
                    final float z,
                    final float rayon,
                    final float angle,
                    final float r,
                    final float g,
                    final float b) {
        // Same rejection thresholds as the camera-facing glow. It then delegates with full UV
        // range and full light.
        if (!valide || rayon <= 0.002F || (r <= 0.003F && g <= 0.003F && b <= 0.003F)) {
            return;
        }
        sol(vc, x, y, z, rayon, angle, couleur(r, g, b), 0.0F, 1.0F, 0.0F, 1.0F, PLEIN);
    }

    /**
     * Forme complète de {@link #sol(VertexConsumer, float, float, float, float, float, float, float, float)} :
     * couleur ARGB, coordonnées de texture et lumière au choix.
     */
    public void sol(final VertexConsumer vc,
                    final float x,
                    final float y,
                    final float z,
                    final float rayon,
                    final float angle,
                    final int argb,
                    final float u0,
                    final float u1,
                    final float v0,
                    final float v1,
                    final int lumiere) {
        float rx;
        float ry;
        float rz;
        // r = up × X, or up × Y when up is close to X. Since up has unit length, |up × X| = √(1 −
        // hautX²) stays above √0.19 ≈ 0.44 under the 0.9 threshold, so the division below never
        // divides by near zero.
        if (Math.abs(hautX) < 0.9F) {
            rx = 0.0F;
            ry = hautZ;
            rz = -hautY;
        } else {
            rx = -hautZ;
            ry = 0.0F;
            rz = hautX;
        }
        float n = Mth.sqrt(rx * rx + ry * ry + rz * rz);
        rx /= n;
        ry /= n;
        rz /= n;
        // q = up × r, so r and q span the plane perpendicular to up that the disc lies in.
        final float qx = hautY * rz - hautZ * ry;
        final float qy = hautZ * rx - hautX * rz;
        final float qz = hautX * ry - hautY * rx;
        // Same angle rotation as the camera-facing glow, applied to r and q.
        final float c = Mth.cos(angle);
        final float s = Mth.sin(angle);
        float ax = (rx * c + qx * s) * rayon;
        float ay = (ry * c + qy * s) * rayon;
        float az = (rz * c + qz * s) * rayon;
        float bx = (qx * c - rx * s) * rayon;
        float by = (qy * c - ry * s) * rayon;
        float bz = (qz * c - rz * s) * rayon;
        // The corner to UV pattern matches quad, so callers pass sprite or texture bounds
        // directly.
        sommet(vc, x - ax - bx, y - ay - by, z - az - bz, argb, u0, v1, lumiere);
        sommet(vc, x + ax - bx, y + ay - by, z + az - bz, argb, u1, v1, lumiere);
        sommet(vc, x + ax + bx, y + ay + by, z + az + bz, argb, u1, v0, lumiere);
        sommet(vc, x - ax + bx, y - ay + by, z - az + bz, argb, u0, v0, lumiere);
    }

    /**
     * Un ruban face à la caméra le long des {@code n} points de {@code p}
     * (x, y, z à la suite), largeur et intensité interpolées d'un bout à l'autre.
     */
    public void ruban(final VertexConsumer vc,
                      final float[] p,
                      final int n,
                      final float largeur0,
                      final float largeur1,
                      final float r,
                      final float g,
                      final float b,
                      final float intensite0,
                      final float intensite1) {
        // Needs at least two points. p must hold at least 3·n floats.
        if (!valide || n < 2) {
            return;
        }
        final float[] cote = new float[n * 3];
        for (int i = 0; i < n; i++) {
            // The tangent is a central difference, one-sided at the ends: point 0 uses points 0
            // and 1, and the last point uses the two final points.
            final int a = Math.max(0, i - 1) * 3;
            final int c = Math.min(n - 1, i + 1) * 3;
            float tx = p[c] - p[a];
            float ty = p[c + 1] - p[a + 1];
            float tz = p[c + 2] - p[a + 2];
            final int j = i * 3;
            float vx = camX - p[j];
            float vy = camY - p[j + 1];
            float vz = camZ - p[j + 2];
            // side = tangent × to-eye, so each cross-section faces the camera.
            float dx = ty * vz - tz * vy;
            float dy = tz * vx - tx * vz;
            float dz = tx * vy - ty * vx;
            final float l = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            // f is the fraction along the ribbon. For n = 5 and i = 2, f = 0.5, and the half width
            // is half the mean of largeur0 and largeur1.
            final float f = (float) i / (n - 1);
            final float demi = Mth.lerp(f, largeur0, largeur1) * 0.5F;
            // Repeated points, or a tangent pointing at the eye, leave no usable side. The offset
            // then falls back to local Y.
            if (l < 1.0e-6F) {
                cote[j] = 0.0F;
                cote[j + 1] = demi;
                cote[j + 2] = 0.0F;
            } else {
                cote[j] = dx / l * demi;
                cote[j + 1] = dy / l * demi;
                cote[j + 2] = dz / l * demi;
            }
        }
        // Emits n − 1 quads. Neighbouring quads reuse the same side offset at their shared point,
        // so they join without gaps.
        for (int i = 0; i < n - 1; i++) {
            final int j = i * 3;
            final int k = j + 3;
            final float f0 = (float) i / (n - 1);
            final float f1 = (float) (i + 1) / (n - 1);
            // Intensity scales each channel before couleur clamps it, so intensities above 1
            // saturate, and alpha stays opaque.
            final int c0 = couleur(
                    r * Mth.lerp(f0, intensite0, intensite1),
                    g * Mth.lerp(f0, intensite0, intensite1),
                    b * Mth.lerp(f0, intensite0, intensite1));
            final int c1 = couleur(
                    r * Mth.lerp(f1, intensite0, intensite1),
                    g * Mth.lerp(f1, intensite0, intensite1),
                    b * Mth.lerp(f1, intensite0, intensite1));
            // V runs from f0 to f1, so the texture spans the ribbon length once, and U spans its
            // width.
            sommet(vc, p[j] - cote[j], p[j + 1] - cote[j + 1], p[j + 2] - cote[j + 2], c0, 0.0F, f0, PLEIN);
            sommet(vc, p[j] + cote[j], p[j + 1] + cote[j + 1], p[j + 2] + cote[j + 2], c0, 1.0F, f0, PLEIN);
            sommet(vc, p[k] + cote[k], p[k + 1] + cote[k + 1], p[k + 2] + cote[k + 2], c1, 1.0F, f1, PLEIN);
            sommet(vc, p[k] - cote[k], p[k + 1] - cote[k + 1], p[k + 2] - cote[k + 2], c1, 0.0F, f1, PLEIN);
        }
    }

    /**
     * Comme {@link #ruban(VertexConsumer, float[], int, float, float, float, float, float, float, float)},
     * la couleur passant de {@code argb0} à {@code argb1} d'un bout à l'autre.
     */
    public void ruban(final VertexConsumer vc,
                      final float[] p,
                      final int n,
                      final float largeur0,
                      final float largeur1,
                      final int argb0,
                      final int argb1) {
        // Same geometry as the intensity version. Only the colour rule differs.
        if (!valide || n < 2) {
            return;
        }
        final float[] cote = new float[n * 3];
        for (int i = 0; i < n; i++) {
            final int a = Math.max(0, i - 1) * 3;
            final int c = Math.min(n - 1, i + 1) * 3;
            float tx = p[c] - p[a];
            float ty = p[c + 1] - p[a + 1];
            float tz = p[c + 2] - p[a + 2];
            final int j = i * 3;
            float vx = camX - p[j];
            float vy = camY - p[j + 1];
            float vz = camZ - p[j + 2];
            float dx = ty * vz - tz * vy;
            float dy = tz * vx - tx * vz;
            float dz = tx * vy - ty * vx;
            final float l = Mth.sqrt(dx * dx + dy * dy + dz * dz);
            final float demi = Mth.lerp((float) i / (n - 1), largeur0, largeur1) * 0.5F;
            if (l < 1.0e-6F) {
                cote[j] = 0.0F;
                cote[j + 1] = demi;
                cote[j + 2] = 0.0F;
            } else {
                cote[j] = dx / l * demi;
                cote[j + 1] = dy / l * demi;
                cote[j + 2] = dz / l * demi;
            }
        }
        for (int i = 0; i < n - 1; i++) {
            final int j = i * 3;
            final int k = j + 3;
            final float f0 = (float) i / (n - 1);
            final float f1 = (float) (i + 1) / (n - 1);
            // melange blends alpha too, so a transparent argb1 fades the ribbon out along its
            // length.
            final int c0 = melange(argb0, argb1, f0);
            final int c1 = melange(argb0, argb1, f1);
            sommet(vc, p[j] - cote[j], p[j + 1] - cote[j + 1], p[j + 2] - cote[j + 2], c0, 0.0F, f0, PLEIN);
            sommet(vc, p[j] + cote[j], p[j + 1] + cote[j + 1], p[j + 2] + cote[j + 2], c0, 1.0F, f0, PLEIN);
            sommet(vc, p[k] + cote[k], p[k + 1] + cote[k + 1], p[k + 2] + cote[k + 2], c1, 1.0F, f1, PLEIN);
            sommet(vc, p[k] - cote[k], p[k + 1] - cote[k + 1], p[k + 2] - cote[k + 2], c1, 0.0F, f1, PLEIN);
        }
    }

    /** Interpole deux couleurs ARGB canal par canal, alpha compris. */
    public static int melange(final int a, final int b, final float t) {
        // The unsigned shift keeps alpha in 0–255, where a signed shift of 0xFF000000 would give
        // −1. Example: melange(0xFF000000, 0x00000000, 0.5) gives alpha 127, because 127.5
        // truncates.
        final int aa = (a >>> 24);
        final int ar = (a >> 16) & 0xFF;
        final int ag = (a >> 8) & 0xFF;
        final int ab = a & 0xFF;
        final int ba = (b >>> 24);
        final int br = (b >> 16) & 0xFF;
        final int bg = (b >> 8) & 0xFF;
        final int bb = b & 0xFF;
        return (int) Mth.lerp(t, aa, ba) << 24
                | (int) Mth.lerp(t, ar, br) << 16
                | (int) Mth.lerp(t, ag, bg) << 8
                | (int) Mth.lerp(t, ab, bb);
    }

    /** Un quad des quatre sommets de {@code q} (x, y, z à la suite), dans l'ordre reçu. */
    public void quad(final VertexConsumer vc,
                     final float[] q,
                     final int argb,
                     final float u0,
                     final float u1,
                     final float v0,
                     final float v1,
                     final int lumiere) {
        // q holds 12 floats. Vertices 0 to 3 get (u0,v1), (u1,v1), (u1,v0), (u0,v0), the same
        // corner pattern as the other builders.
        sommet(vc, q[0], q[1], q[2], argb, u0, v1, lumiere);
        sommet(vc, q[3], q[4], q[5], argb, u1, v1, lumiere);
        sommet(vc, q[6], q[7], q[8], argb, u1, v0, lumiere);
        sommet(vc, q[9], q[10], q[11], argb, u0, v0, lumiere);
    }

    /**
     * Every builder ends here, so the stored matrix, NO_OVERLAY and the fixed normal apply to all
     * quads.
     */
    public void sommet(final VertexConsumer vc,
                       final float x,
                       final float y,
                       final float z,
                       final int argb,
                       final float u,
                       final float v,
                       final int lumiere) {
        // Normale fixe vers le haut.
        vc.addVertex(matrice, x, y, z)
                .setColor(argb)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(lumiere)
                .setNormal(0.0F, 1.0F, 0.0F);
    }

    /** ARGB opaque, chaque composante bornée à [0, 1]. */
    public static int couleur(final float r, final float g, final float b) {
        // Example: couleur(1.2, 0.5, −0.1) gives 306 clamped to 255, 127, and −25 clamped to 0,
        // that is 0xFFFF7F00.
        return 0xFF000000
                | Mth.clamp((int) (r * 255.0F), 0, 255) << 16
                | Mth.clamp((int) (g * 255.0F), 0, 255) << 8
                | Mth.clamp((int) (b * 255.0F), 0, 255);
    }
}
