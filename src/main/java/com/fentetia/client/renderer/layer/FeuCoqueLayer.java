package com.fentetia.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.client.vfx.Eclair;
import com.fentetia.faction.FeuEtat;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Le rendu des coques de feu : tourbillon, corps, mains, halo et arcs.
 *
 * <ul>
 *   <li><b>Avatar</b> : tourbillon d'énergie bleutée large autour du corps, halo bleu
 *       pulsé, cinq arcs autour du corps et, de temps à autre, un grand éclair.</li>
 *   <li><b>Peau</b> : un tourbillon plus serré et plus sombre, un halo fixe et deux arcs
 *       plus faibles.</li>
 *   <li><b>Armure de feu</b> : des flammes tout autour du corps, chacune grandissant et
 *       s'éteignant à son rythme, sous un halo orangé pulsé.</li>
 *   <li><b>Mains de feu</b> : trois flammes autour de chaque poing et un halo.</li>
 * </ul>
 *
 * <p>Chaque particularité est indépendante : armure, gants, avatar et peau peuvent
 * être portés séparément et les rendus s'ajoutent.</p>
 */
@OnlyIn(Dist.CLIENT)
public class FeuCoqueLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * The vanilla charged-creeper armour texture serves as the scrolling pattern for the energy
     * swirl.
     */
    private static final ResourceLocation CHARGE = ResourceLocation.withDefaultNamespace(
            "textures/entity/creeper/creeper_armor.png");

    private final PlayerModel<AbstractClientPlayer> orage;
    private final PlayerModel<AbstractClientPlayer> voile;

    public FeuCoqueLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent,
                         EntityRendererProvider.Context contexte) {
        super(parent);
        // Les deux gonflements restent larges même en joueur slim : ce n'est pas une peau.
        this.orage = new PlayerModel<>(LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(1.25f), false),
                64, 64).bakeRoot(), false);
        this.voile = new PlayerModel<>(LayerDefinition.create(PlayerModel.createMesh(new CubeDeformation(0.45f), false),
                64, 64).bakeRoot(), false);
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource tampons, int lumiere,
                       AbstractClientPlayer joueur,
                       float limbSwing, float limbSwingAmount, float partiel,
                       float age, float netHeadYaw, float headPitch) {
        boolean armure = FeuEtat.armure(joueur);
        boolean gants = FeuEtat.gants(joueur);
        boolean peau = FeuEtat.peau(joueur);
        boolean avatar = FeuEtat.avatar(joueur);
        // Leaving here matters because the halo buffer below is fetched unconditionally.
        if (!armure && !gants && !peau && !avatar) return;

        Cadre corps = Cadre.de(pose);
        // Hand frames exist only while gloves are worn. Every later use of droite and gauche is
        // guarded by gants, so they are never dereferenced while null.
        Cadre droite = gants ? cadreMain(pose, HumanoidArm.RIGHT) : null;
        Cadre gauche = gants ? cadreMain(pose, HumanoidArm.LEFT) : null;

        // 1. Tourbillon d'énergie bleutée : tourne autour du corps entier.
        if (avatar || peau) {
            PlayerModel<AbstractClientPlayer> charge = avatar ? orage : voile;
            copierPose(charge);
            // Both scroll offsets wrap into [0, 1). For example, age 150 gives 1.5 % 1 = 0.5.
            float defile = (age * 0.01f) % 1f;
            VertexConsumer swirl = tampons.getBuffer(RenderType.energySwirl(CHARGE, defile, defile));
            // The swirl ignores world light. The colour is ARGB, light blue for avatar and dark
            // blue for skin alone.
            charge.renderToBuffer(pose, swirl, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    avatar ? 0xFFA8BCFF : 0xFF46547A);
        }

        // 2. Flammes du corps et des poings.
        if (armure || gants) {
            TextureAtlasSprite a = Cadre.sprite(Cadre.FEU_0);
            TextureAtlasSprite b = Cadre.sprite(Cadre.FEU_1);
            VertexConsumer f = tampons.getBuffer(Cadre.flammes());
            if (armure) flammesCorps(corps, f, a, b, age);
            if (gants) {
                poing(droite, f, a, b, age, 0);
                poing(gauche, f, a, b, age, 3);
            }
        }

        // 3. Les halos, pulsés sauf pour la peau seule.
        VertexConsumer h = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        // The pulse stays between 0.7 and 1.0 and repeats about every 21 ticks (2π / 0.3).
        float pouls = 0.85f + 0.15f * Mth.sin(age * 0.3f);
        if (armure)
            corps.lueur(h, 0f, 0.6f, 0f, 1.4f, 0.36f * pouls, 0.13f * pouls, 0.02f * pouls);
        if (gants) {
            droite.lueur(h, 0f, 0.62f, 0f, 0.55f, 0.75f * pouls, 0.3f * pouls, 0.05f * pouls);
            gauche.lueur(h, 0f, 0.62f, 0f, 0.55f, 0.75f * pouls, 0.3f * pouls, 0.05f * pouls);
        }
        // Avatar and skin share one body halo. With both worn, only the larger pulsed avatar halo
        // is drawn.
        if (avatar)
            corps.lueur(h, 0f, 0.55f, 0f, 1.8f, 0.16f * pouls, 0.24f * pouls, 0.62f * pouls);
        else if (peau)
            corps.lueur(h, 0f, 0.55f, 0f, 1.0f, 0.05f, 0.08f, 0.22f);

        // 4. Les arcs électriques autour du corps.
        if (avatar || peau) {
            VertexConsumer v = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
            arcs(corps, v, joueur.getId(), age, avatar);
        }
    }

    /** Un cadre capturé à la main du bras demandé. */
    private Cadre cadreMain(PoseStack pose, HumanoidArm bras) {
        // The push/pop keeps the hand transform from staying on the stack for the body effects.
        pose.pushPose();
        getParentModel().translateToHand(bras, pose);
        Cadre cadre = Cadre.de(pose);
        pose.popPose();
        return cadre;
    }

    /**
     * Les langues du brasier : deux flammes de base aux flancs, puis cinq couronnes
     * étagées de trois flammes qui tournent lentement autour du corps. Chaque flamme
     * grandit puis s'éteint à son rythme avant de renaître.
     */
    private static void flammesCorps(Cadre c, VertexConsumer f,
                                     TextureAtlasSprite a, TextureAtlasSprite b, float age) {
        // Socles bas
        for (int cote = 0; cote < 2; cote++) {
            // sin(π·frac) rises from 0 to 1 and back to 0 every 1 / 0.06 ≈ 16.7 ticks. The two
            // sides are half a cycle apart, so one base grows while the other shrinks. Each base
            // keeps at least 45% of its 0.5 height.
            float vie = Mth.sin(Mth.PI * Mth.frac(age * 0.06f + cote * 0.5f));
            float h = 0.5f * (0.45f + 0.55f * vie);
            c.flamme(f, cote == 0 ? a : b, cote == 0 ? 0.36f : -0.36f, 0.04f, 0f,
                    h * 0.7f, h, cote == 1);
        }
        // Couronnes étagées qui tournent lentement.
        float[] hauteurs = {0.3f, 0.55f, 0.8f, 1.05f, 1.3f};
        // Numbering continues after the two bases, from 2 to 16. i sets each flame's phase, its
        // sprite (bit 0) and the final flag (bit 1).
        int i = 2;
        for (int etage = 0; etage < hauteurs.length; etage++) {
            for (int k = 0; k < 3; k++) {
                // Three flames sit 120° apart, each tier turns a further 1.1 rad, and the whole
                // crown turns 0.03 rad per tick.
                float ang = k * Mth.TWO_PI / 3f + etage * 1.1f + age * 0.03f;
                // Chaque flamme a sa propre phase de vie.
                float vie = Mth.sin(Mth.PI * Mth.frac(age * 0.06f + i * 0.37f));
                // Unlike the bases, crown flames shrink to nothing at the end of each cycle.
                float h = 0.43f * vie;
                // The ring is an ellipse, 0.34 across and 0.22 deep, so it hugs a torso that is
                // wider than it is thick.
                float x = Mth.cos(ang) * 0.34f;
                float z = Mth.sin(ang) * 0.22f;
                c.flamme(f, (i & 1) == 0 ? a : b, x, hauteurs[etage], z,
                        h * 0.75f, h, (i & 2) == 0);
                i++;
            }
        }
    }

    /** Trois flammes qui tournent autour du poing, alternant les deux sprites. */
    private static void poing(Cadre c, VertexConsumer f, TextureAtlasSprite a,
                              TextureAtlasSprite b, float age, int graine) {
        for (int k = 0; k < 3; k++) {
            // The right hand uses graine 0 and the left hand 3. This shifts the left ring's angle
            // and flicker by 3 rad and swaps sprite parity, so the hands never mirror each other.
            // Height varies between 0.255 and 0.34.
            float ang = k * Mth.TWO_PI / 3f + age * 0.2f + graine;
            float h = 0.34f * (0.75f + 0.25f * Mth.sin(age * 0.9f + k * 2.1f + graine));
            c.flamme(f, ((k + graine) & 1) == 0 ? a : b,
                    Mth.cos(ang) * 0.09f, 0.66f, Mth.sin(ang) * 0.09f,
                    h * 0.7f, h, (k & 1) == 0);
        }
    }

    /**
     * Les arcs : partent de la surface du corps vers l'extérieur, plus nombreux, plus
     * longs et plus forts à l'avatar ; l'avatar lance aussi de temps à autre un grand éclair.
     */
    private static void arcs(Cadre c, VertexConsumer v, int id, float age, boolean avatar) {
        // All arc geometry below is drawn from this one source in a fixed order. Adding or
        // reordering a draw changes every later arc and the large bolt.
        RandomSource alea = Eclair.graine(id, age, 2);
        int nombre = avatar ? 5 : 2;
        float force = avatar ? 0.9f : 0.5f;

        for (int i = 0; i < nombre; i++) {
            float ang = alea.nextFloat() * Mth.TWO_PI;
            float y = 0.10f + alea.nextFloat() * 1.25f;
            float x0 = Mth.cos(ang) * 0.32f;
            float z0 = Mth.sin(ang) * 0.2f;

            // Cible de chaque frappe : à peu près dans l'axe, mais jamais
            // deux fois pareil.
            float portee = avatar ? 0.35f + alea.nextFloat() * 0.5f : 0.2f + alea.nextFloat() * 0.25f;
            float x1 = x0 + Mth.cos(ang) * portee;
            float y1 = y + (alea.nextFloat() - 0.5f) * portee * 1.4f;
            float z1 = z0 + Mth.sin(ang) * portee;

            Eclair.frapper(c, v, alea, x0, y, z0, x1, y1, z1,
                    3, 0.22f, avatar ? 0.05f : 0.035f,
                    force * Eclair.crepite(id + i, age), 0, Eclair.ORAGE);
        }

        // ...et, de temps à autre, un grand éclair qui s'élance loin du corps.
        if (avatar && ((int) age / 3) % 3 == 0) {
            float ang = alea.nextFloat() * Mth.TWO_PI;
            float d = 0.9f + alea.nextFloat() * 0.8f;
            Eclair.frapper(c, v, alea,
                    Mth.cos(ang) * 0.3f, 0.4f, Mth.sin(ang) * 0.2f,
                    Mth.cos(ang) * d, 1.5f, Mth.sin(ang) * d,
                    4, 0.14f, 0.07f, 0.9f, 1, Eclair.ORAGE);
        }
    }

    /** Aligne le tourbillon sur la pose courante du joueur (accroupi, monture…). */
    private void copierPose(PlayerModel<AbstractClientPlayer> modele) {
        PlayerModel<AbstractClientPlayer> parent = getParentModel();
        modele.crouching = parent.crouching;
        modele.riding = parent.riding;
        modele.young = parent.young;
        // Hiding everything and then re-showing the six base parts leaves the hat, jacket, sleeve
        // and trouser overlays hidden on the swirl model.
        modele.setAllVisible(false);
        modele.head.copyFrom(parent.head);
        modele.body.copyFrom(parent.body);
        modele.rightArm.copyFrom(parent.rightArm);
        modele.leftArm.copyFrom(parent.leftArm);
        modele.rightLeg.copyFrom(parent.rightLeg);
        modele.leftLeg.copyFrom(parent.leftLeg);
        modele.head.visible = true;
        modele.body.visible = true;
        modele.rightArm.visible = true;
        modele.leftArm.visible = true;
        modele.rightLeg.visible = true;
        modele.leftLeg.visible = true;
    }
}
