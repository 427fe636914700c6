package com.fentetia.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.renderer.PlaneurModele;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.client.vfx.Vent;
import com.fentetia.faction.VentEtat;
import com.fentetia.item.BatonPlaneurItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Le rendu de la coque-vent : spirale, bulle, paumes, course, vol et planeur.
 *
 * <ul>
 *   <li><b>Spirale</b> : deux troncs d'air tournant en sens opposés autour du corps,
 *       et trois hélices de traînées décalées de 120°.</li>
 *   <li><b>Bulle</b> : une sphère d'air qui tourne autour de la tête.</li>
 *   <li><b>Paumes</b> : un jet court et un anneau de traînée à chaque main.</li>
 *   <li><b>Course</b> : un disque d'air sous les pieds. <b>Vol</b> : un cône de poussée
 *       sous les pieds.</li>
 *   <li><b>Planeur</b> : le planeur déployé, avec des filets de vent écartés.</li>
 * </ul>
 */
@OnlyIn(Dist.CLIENT)
public class VentLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public VentLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                     EntityRendererProvider.Context contexte) {
        super(parent);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource tampons, int lumiere,
                       AbstractClientPlayer joueur,
                       float limbSwing, float limbSwingAmount, float partiel,
                       float age, float netHeadYaw, float headPitch) {
        boolean spirale = VentEtat.spirale(joueur);
        boolean paumes = VentEtat.paumes(joueur);
        boolean bulle = VentEtat.bulle(joueur);
        boolean course = VentEtat.course(joueur);
        boolean vol = VentEtat.vol(joueur);
        // The glider needs both fall-flying and an open glider.
        boolean planeur = joueur.isFallFlying() && BatonPlaneurItem.planeurOuvert(joueur);
        // Leaving here matters because the trail buffer is fetched unconditionally below.
        if (!spirale && !paumes && !bulle && !course && !vol && !planeur) return;

        Cadre corps = Cadre.de(pose);
        Cadre droite = paumes ? cadreMain(pose, HumanoidArm.RIGHT) : null;
        Cadre gauche = paumes ? cadreMain(pose, HumanoidArm.LEFT) : null;

        // Le planeur déployé.
        if (planeur) {
            // The glider's own push/pop keeps its offset and 180° flip out of the body effects
            // drawn after it.
            pose.pushPose();
            pose.translate(0f, 1.05f, 0.36f);
            pose.mulPose(Axis.XP.rotationDegrees(180f));
            PlaneurModele.dessiner(pose, tampons, lumiere, true, 1.85f, 1.0f);
            pose.popPose();
        }

        // 1. Les grands tourbillons autour du corps.
        if (spirale) {
            VertexConsumer air = tampons.getBuffer(Vent.souffle(age * 0.12f, age * 0.06f));
            Vent.tronc(pose.last(), air, 0.72f, 0.78f, -0.55f, 1.55f, 22, 0.55f, 0.75f, 3.0f, 1.5f);
            // Un second vent à rebours, plus serré.
            VertexConsumer contre = tampons.getBuffer(Vent.souffle(-age * 0.18f, -age * 0.05f));
            Vent.tronc(pose.last(), contre, 0.6f, 0.62f, -0.35f, 1.45f, 20, 0.45f, 0.6f, 2.0f, 1.2f);
        }

        // 2. La bulle : une sphère d'air autour de la tête.
        if (bulle) {
            pose.pushPose();
            getParentModel().head.translateAndRotate(pose);
            pose.translate(0f, -0.25f, 0f);
            // At 4° per tick, the bubble makes a full turn every 90 ticks.
            pose.mulPose(Axis.YP.rotationDegrees(age * 4f)); // lente rotation de la bulle
            VertexConsumer air = tampons.getBuffer(Vent.souffle(age * 0.03f, age * 0.02f));
            Vent.sphere(pose.last(), air, 0.42f, 16, 10, 0.55f, 2.0f);
            pose.popPose();
        }

        // 3. Les paumes : un jet court à chaque main.
        if (paumes) {
            for (HumanoidArm bras : HumanoidArm.values()) {
                pose.pushPose();
                // Jets are drawn from the live pose. The captured hand frames are used only for
                // the rings.
                getParentModel().translateToHand(bras, pose);
                pose.translate(0f, 0.55f, 0f);
                VertexConsumer air = tampons.getBuffer(Vent.souffle(age * 0.4f, 0f));
                Vent.tronc(pose.last(), air, 0.2f, 0.24f, -0.12f, 0.2f, 14, 0.85f, 0.6f, 2.0f, 0.4f);
                pose.popPose();
            }
        }

        // 4. Course / vol : une masse d'air sous les pieds.
        if (course || vol) {
            VertexConsumer pied = tampons.getBuffer(Vent.souffle(age * 0.3f, age * 0.2f));
            // Flight takes precedence: the disc appears only when running without flight.
            if (vol) {
                // Cône de poussée qui se resserre vers le bas.
                Vent.tronc(pose.last(), pied, 0.42f, 0.08f, 1.45f, 2.3f, 16, 0.85f, 0.0f, 2.0f, 1.0f);
            } else {
                Vent.disque(pose.last(), pied, 0.12f, 0.65f, 1.48f, 16, 0.8f, 0.0f, 2.0f);
            }
        }

        // 5. Les traînées.
        VertexConsumer trainees = tampons.getBuffer(Vent.trainees());
        if (spirale) {
            // Trois hélices décalées de 120° qui s'enroulent autour du corps.
            for (int i = 0; i < 3; i++) {
                float a0 = i * Mth.TWO_PI / 3f;
                // The three trail heads are spaced a third of a cycle apart and wrap at 1.
                float tete = Mth.frac(age * 0.04f + i * 0.33f);
                Vent.filer(corps, trainees, (u, pt) -> {
                    // Over u from 0 to 1, a helix turns 8 rad (about 1.3 turns) while climbing 2.0
                    // from y 1.5.
                    float a = a0 + u * 8f + age * 0.15f;
                    pt[0] = Mth.cos(a) * 0.82f;
                    pt[1] = 1.5f - u * 2.0f;
                    pt[2] = Mth.sin(a) * 0.82f;
                }, tete, 0.25f, 0.1f, 0.85f);
            }
        }
        if (paumes) {
            // Un anneau tourne autour de chaque paume.
            for (Cadre main : new Cadre[] {droite, gauche}) {
                Vent.bague(main, trainees, 0f, 0.6f, 0f, 0.3f, 1f, 0f, 0f, 0f, 0f, 1f,
                        age * 0.3f, 0.06f, 0.85f);
            }
        }
        if (course || vol || planeur) {
            // Quatre filets derrière les jambes ; en planeur, plus écartés et tirés vers le haut.
            for (int i = 0; i < 4; i++) {
                // Filaments sit at x ±0.3, or ±1.02 with the glider. Even-numbered ones are low
                // and odd-numbered ones high; with the glider, all are near 0.15–0.2.
                float x = (i < 2 ? -0.3f : 0.3f) * (planeur ? 3.4f : 1.0f);
                float y = (i % 2 == 0 ? 0.15f : (planeur ? 0.2f : 1.2f));
                // The head stays in the range 0.6 to 1.0.
                float tete = Mth.frac(age * 0.07f + i * 0.27f) * 0.4f + 0.6f;
                Vent.filer(corps, trainees, (u, pt) -> {
                    pt[0] = x;
                    pt[1] = y + (planeur ? u * 2.4f : 0f);
                    pt[2] = 0.15f + (planeur ? 0.25f : u * 2.0f);
                }, tete, 0.6f, 0.08f, 0.7f);
            }
        }
    }

    /** Un cadre capturé à la main du bras demandé. */
    private Cadre cadreMain(PoseStack pose, HumanoidArm bras) {
        pose.pushPose();
        getParentModel().translateToHand(bras, pose);
        Cadre cadre = Cadre.de(pose);
        pose.popPose();
        return cadre;
    }
}
