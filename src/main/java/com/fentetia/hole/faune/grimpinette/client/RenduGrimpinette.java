package com.fentetia.hole.faune.grimpinette.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.fentetia.hole.HoleMod;
import com.fentetia.hole.faune.grimpinette.Grimpinette;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Oriente le « haut » du modèle sur la normale de la surface d'accroche, avec lissage : Y local =
 * −{@code appui}, Z local = −{@code cap}, et la translation décale le pivot selon la face d'appui.
 */
public class RenduGrimpinette extends MobRenderer<Grimpinette, ModeleGrimpinette> {

    private static final ResourceLocation[] TEXTURES = new ResourceLocation[16];

    static {
        for (int i = 0; i < 16; i++) {
            TEXTURES[i] = HoleMod.id("textures/entity/hole/grimpinette/robe_" + i + ".png");
        }
    }

    public RenduGrimpinette(EntityRendererProvider.Context ctx) {
        super(ctx, new ModeleGrimpinette(ctx.bakeLayer(ModeleGrimpinette.COUCHE)), 0.20f);
    }

    @Override
    public ResourceLocation getTextureLocation(Grimpinette e) {
        // The clamp keeps any robe value on one of the 16 textures.
        return TEXTURES[Mth.clamp(e.robe(), 0, 15)];
    }

    @Override
    protected void setupRotations(Grimpinette e, PoseStack pose, float bob, float yBodyRot, float pt, float echelle) {
        // Le cap doit être perpendiculaire à l'appui ; sinon on en prend un par défaut.
        Direction d = e.appui();
        Direction h = e.cap();
        // A heading parallel to the support would make the cross product zero.
        if (h.getAxis() == d.getAxis()) h = d.getAxis() == Direction.Axis.Y ? Direction.NORTH : Direction.UP;

        Vector3f n = new Vector3f(-d.getStepX(), -d.getStepY(), -d.getStepZ()); // −Y local = appui
        Vector3f f = new Vector3f(h.getStepX(), h.getStepY(), h.getStepZ());    // cap affiché
        // With unit n and f at right angles, the columns x, n, −f are orthonormal, as
        // setFromNormalized needs. Example: appui DOWN with cap NORTH gives x = (1,0,0) and the
        // identity.
        Vector3f x = new Vector3f(f).cross(n);                                  // +X local
        Quaternionf cible = new Quaternionf().setFromNormalized(
                new Matrix3f(x, n, new Vector3f(f).negate()));                  // +Y=n, +Z=−f

        // Décalage du pivot vers la face d'appui de la hitbox.
        float w = e.getBbWidth(), hh = e.getBbHeight();
        // For DOWN the pivot stays at the feet, and for UP it moves to the hitbox top. For a wall
        // it sits at mid-height, half a width toward the wall.
        Vector3f cible_c = switch (d) {
            case DOWN -> new Vector3f();
            case UP -> new Vector3f(0, hh, 0);
            default -> new Vector3f(d.getStepX() * w / 2f, hh / 2f, d.getStepZ() * w / 2f);
        };

        // Lissage en temps réel (taux 9 par seconde) ; premier rendu sans lissage.
        long maintenant = System.nanoTime();
        // dt is the share of the remaining gap closed this frame, about 0.15 at 60 frames per
        // second. A zero horlogeVue marks an entity not yet drawn.
        float dt = e.horlogeVue == 0L ? 1f : Math.min(1f, (maintenant - e.horlogeVue) / 1e9f * 9f);
        if (e.horlogeVue == 0L) {
            e.rotationVue.set(cible);
            e.decalageVue.set(cible_c);
        } else {
            e.rotationVue.slerp(cible, dt);
            e.decalageVue.lerp(cible_c, dt);
        }
        e.horlogeVue = maintenant;
        // yBodyRot is not used, so orientation comes only from appui and cap.
        pose.translate(e.decalageVue.x / echelle, e.decalageVue.y / echelle, e.decalageVue.z / echelle);
        pose.mulPose(e.rotationVue);

        // Bascule de 90° à la mort.
        if (e.deathTime > 0) {
            // t reaches 1 once deathTime + pt − 1 hits 12.5 ticks. The tilt is about local Z, so
            // it tips relative to the support.
            float t = Math.min(1f, Mth.sqrt((e.deathTime + pt - 1f) / 20f * 1.6f));
            pose.mulPose(Axis.ZP.rotationDegrees(t * 90f));
        }
    }
}
