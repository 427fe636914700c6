package com.fentetia.hole.faune.s4.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.fentetia.hole.faune.s4.RampeurS4;

import net.minecraft.core.Direction;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Orientation partagée des S4 rampants : le rendu repose l'entité sur sa surface
 * d'appui (le modèle naît Y-up), tournée selon son cap, avec un lissage temporel.
 * Retourne false au sol (rendu Y-up normal).
 */
public final class OrientationRampeur {
    private OrientationRampeur() {}

    public static boolean appliquer(RampeurS4 e, PoseStack pose, float echelle) {
        if (!e.accroche()) {
            // Horodate morte : à la ré-accroche, aucune interpolation ne part du sol.
            e.horlogeVue = 0L;
            return false;
        }
        Direction d = e.appui();
        Direction h = e.cap();
        if (h.getAxis() == d.getAxis()) {
            // Cap parallèle à l'appui : nord pour sol/plafond, haut pour un mur.
            h = d.getAxis() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;
        }
        // z points away from the support surface, as its outward normal.
        Vector3f z = new Vector3f(-d.getStepX(), -d.getStepY(), -d.getStepZ());
        Vector3f y = new Vector3f(h.getStepX(), h.getStepY(), h.getStepZ());
        // y × z completes a right-handed basis. The matrix columns (x, z, −y) become the images of
        // model X, Y and Z.
        Vector3f x = y.cross(z, new Vector3f()); // droite en main droite
        Quaternionf cible = new Quaternionf().setFromNormalized(
                new Matrix3f(x, z, y.negate(new Vector3f()))); // modèle +Y → z, +Z → -y
        // Décalage recollant le dos à la surface d'appui (le modèle naît centré au sol).
        float w = e.getBbWidth(), hh = e.getBbHeight(), off = w / 2F;
        Vector3f decalage = switch (d) {
            case DOWN -> new Vector3f();
            case UP -> new Vector3f(0F, hh, 0F);
            // On a wall, the body moves half its width toward the wall and half its height up. On
            // a ceiling, it moves up its full height.
            default -> new Vector3f(d.getStepX() * off, hh / 2F, d.getStepZ() * off);
        };
        long maintenant = System.nanoTime();
        // Blend factor: elapsed seconds × 9, capped at 1. At 60 fps that is about 0.15 per frame.
        // Any gap of 1/9 s or more snaps straight to the target.
        float dt = e.horlogeVue == 0L ? 1F : Math.min(1F, (maintenant - e.horlogeVue) / 1e9f * 9f);
        if (e.horlogeVue == 0L) {
            e.rotationVue.set(cible);
            e.decalageVue.set(decalage);
        } else {
            e.rotationVue.slerp(cible, dt);
            e.decalageVue.lerp(decalage, dt);
        }
        e.horlogeVue = maintenant;
        // Décalage converti en unités de modèle (divisé par l'échelle).
        pose.translate(e.decalageVue.x / echelle, e.decalageVue.y / echelle, e.decalageVue.z / echelle);
        pose.mulPose(e.rotationVue);
        return true;
    }
}
