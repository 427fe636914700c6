package com.fentetia.hole.faune.s13.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.hole.faune.s13.Brumivore;
import com.fentetia.hole.faune.s13.PattesBrumivore;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Renderer du Brumivore en voxels : corps laineux, tête à antennes plumeuses, six pattes,
 * quatre ailes à ocelles, halo émissif autour des ocelles et nuage de brume translucide.
 * Géométrie en [Voxels] + [Formes] avec aléas déterministes.
 */
public class RenduBrumivore extends EntityRenderer<Brumivore> {

    static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("fentetia_hole", "textures/entity/hole/brumivore.png");

    static final int PLEINE = 15728880;
    // Atlas 64×64 en quarts : [u0, v0, u1, v1].
    static final float[] FOURRURE = atlasRegion(0, 0);
    static final float[] AILE = atlasRegion(1, 0);
    static final float[] BORD = atlasRegion(2, 0);
    static final float[] VEINE = atlasRegion(3, 0);
    static final float[] OEIL = atlasRegion(0, 1);
    static final float[] OCELLE = atlasRegion(1, 1);
    static final float[] PUPILLE = atlasRegion(2, 1);
    static final float[] REFLET = atlasRegion(3, 1);
    static final float[] ANTENNE = atlasRegion(0, 2);
    static final float[] ABDOMEN = atlasRegion(1, 2);
    static final float[] PATTE = atlasRegion(2, 2);
    static final float[] BRUME = atlasRegion(3, 2);
    static final float[] HALO = atlasRegion(0, 3);
    static final float[] VOLUTE = atlasRegion(1, 3);
    static final float[] AILE_ARR = atlasRegion(2, 3);
    static final float[] TARSE = atlasRegion(3, 3);
    static final int TW = 64;
    static final int TH = 64;

    /**
     * Maps a cell of the 4×4 grid to UV bounds, so each cell is 16×16 pixels of the 64×64 texture.
     * For example, (1, 2) gives [0.25, 0.5, 0.5, 0.75]. Column and row are expected in 0..3.
     */
    static float[] atlasRegion(int column, int row) {
        return new float[] { column * 0.25F, row * 0.25F, column * 0.25F + 0.25F, row * 0.25F + 0.25F };
    }

    public RenduBrumivore(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.4F;
        this.shadowStrength = 0.5F;
    }

    @Override
    public ResourceLocation getTextureLocation(Brumivore entity) {
        return TEXTURE;
    }

    // — Aléas déterministes —

    /** Aléa stable en [0, 1] pour un couple (indice, graine). */
    static double hash(int index, int seed) {
        // The int arguments are widened to long before the multiply, so the products wrap in 64
        // bits rather than 32. The same (index, seed) always gives the same value, so tufts and
        // cloud cubes keep their shape from frame to frame.
        long mixed = index * 0x9E3779B97F4A7C15L + seed * 0xC2B2AE3D27D4EB4FL;
        mixed ^= mixed >>> 29;
        mixed *= 0xBF58476D1CE4E5B9L;
        mixed ^= mixed >>> 32;
        // Keeps the low 24 bits and divides by 2^24 − 1, so both 0 and 1 can be returned.
        return (mixed & 0xFFFFFF) / 16777215.0;
    }

    /** Largeur du voile à une envergure donnée : renflée au milieu, pointée en bout. */
    static double wingChord(double span) {
        // The width is about 0.58 at the root (span 0) and 0.57 at mid-span (0.5). It falls to
        // 0.30 once 0.25 + 0.95·span reaches 1, at a span of about 0.79, and stays at 0.30 from
        // there to the tip.
        return 0.30 + 0.40 * Math.sin(Math.PI * Math.min(1.0, 0.25 + span * 0.95)) * (1.0 - 0.25 * span);
    }

    /** Décalage du voile le long de la corde à une envergure donnée. */
    static double wingOffset(double span) {
        // The strip's leading edge ends up at 0.06 − 0.06·span: +0.06 at the root and 0 at the
        // tip. The edge stays almost straight and the rest of the width hangs rearward.
        return 0.06 - wingChord(span) * 0.5 - 0.06 * span;
    }

    /** Repère d'une aile : envergure (vers le bout), corde (vers l'avant), normale. */
    record Aile(Vec3 racine, Vec3 envergure, Vec3 corde, Vec3 normale) {
    }

    /**
     * Construit le repère d'aile. angle = dépliage du latéral vers le dos ; balaye incline
     * l'envergure vers l'arrière ; la corde complète la base vers l'avant ; la normale est
     * tournée côté dos.
     */
    static Aile aile(Vec3 racine, Vec3 lateral, Vec3 axe, Vec3 dos, double span, double angle, double balaye) {
        // Callers pass the wing side (−1 or +1) as span, which mirrors the lateral part. An angle
        // of 0 lays the wing flat out sideways, and π/2 points it straight along dos.
        Vec3 spanDir = lateral.scale(span * Math.cos(angle)).add(dos.scale(Math.sin(angle)));
        spanDir = spanDir.scale(Math.cos(balaye)).subtract(axe.scale(Math.sin(balaye))).normalize();
        // Removes the span component from axe so the chord is perpendicular to the span. A span
        // parallel to axe would leave nothing to normalize.
        Vec3 chordDir = axe.subtract(spanDir.scale(axe.dot(spanDir))).normalize();
        Vec3 normalDir = spanDir.cross(chordDir).normalize();
        // The cross product's sign flips between the two mirrored sides. Reversing it keeps both
        // normals on the back side, which the ocellus and halo offsets rely on.
        if (normalDir.dot(dos) < 0) {
            normalDir = normalDir.reverse();
        }
        return new Aile(racine, spanDir, chordDir, normalDir);
    }

    @Override
    public void render(Brumivore entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        super.render(entity, entityYaw, partialTick, poseStack, buffer, light);
        PattesBrumivore pattes = entity.pattes;
        // Feet are needed for the legs and hips, so nothing is drawn until pied holds positions.
        if (pattes.pied[0] == null) {
            return; // Pattes pas encore placées : rien à dessiner.
        }
        PoseStack.Pose pose = poseStack.last();
        Vec3 origin = entity.getPosition(partialTick);
        float yaw = Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
        // The difference is wrapped before clamping, so a head at 350° on a body at 10° turns −20°
        // rather than 340°.
        float teteR = Mth.clamp(Mth.wrapDegrees(Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - yaw), -30, 30);
        double haut = Mth.lerp(partialTick, pattes.hauteurO, pattes.hauteur);
        double tang = Mth.lerp(partialTick, pattes.tangageO, pattes.tangage);
        float age = entity.tickCount + partialTick;
        // Reaches 1 after 20 ticks of death. It sinks the body and legs by 0.12 and halves the
        // cloud radius.
        double mort = entity.deathTime > 0 ? Math.min(1, (entity.deathTime + partialTick) * 0.05) : 0;
        float ailes = Mth.lerp(partialTick, entity.ailesO, entity.ailes);
        float bat = Mth.lerp(partialTick, entity.battementO, entity.battement);
        float halo = Mth.lerp(partialTick, entity.haloO, entity.halo);
        boolean pose_ = entity.perche() && entity.onGround();
        int overlay = OverlayTexture.pack(OverlayTexture.u(0), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));

        Vec3 forward = new Vec3(-Mth.sin(yaw * Mth.DEG_TO_RAD), 0, Mth.cos(yaw * Mth.DEG_TO_RAD));
        // Latéral horizontal, perpendiculaire à l'avant.
        Vec3 lateral = new Vec3(forward.z, 0, -forward.x).reverse();
        Vec3 up = new Vec3(0, 1, 0);

        // Inclinaison : tangage des pattes + vitesse verticale (nez levé en montant),
        // nez baissé selon la vitesse horizontale ; rien de plus une fois posé.
        Vec3 velocity = entity.position().subtract(entity.xo, entity.yo, entity.zo);
        if (!pose_) {
            tang += Mth.clamp(velocity.y * 2.0, -0.30, 0.30) - 0.12 * Math.min(1.0, velocity.horizontalDistance() * 6.0);
        }
        // Rotates forward and up by the same angle in their shared plane, so axe and dos stay unit
        // length and perpendicular.
        Vec3 axe = forward.scale(Math.cos(tang)).add(up.scale(Math.sin(tang)));
        Vec3 dos = up.scale(Math.cos(tang)).subtract(forward.scale(Math.sin(tang)));

        // Bob de vol, nul une fois posé.
        double bob = pose_ ? 0 : -0.035 * Math.sin(bat);

        // Centre du corps, relatif à la position de l'entité.
        Vec3 center = new Vec3(0, 0.18 + haut + 0.08 + bob - mort * 0.12, 0);

        // The opaque, emissive and translucent writes are each kept together and done in that
        // order. Interleaving them would mean writing to a consumer after another buffer has been
        // requested.
        VertexConsumer vertices = buffer.getBuffer(RenderType.entityCutoutNoCull(TEXTURE));
        Voxels voxels = new Voxels(vertices, pose, TW, TH, false);
        Formes.Teinte blanc = new Formes.Teinte(255, 255, 255, 255, light, overlay);
        Formes.Teinte creme = new Formes.Teinte(238, 234, 244, 255, light, overlay);
        Formes.Teinte gris = blanc.fois(0.80F); // Museau, nervures

        // Corps laineux : bloc central + touffes de fourrure à position pseudo-aléatoire.
        voxels.pave(center, axe, dos, 0.32, 0.30, 0.32, FOURRURE, blanc, 1, 2);
        voxels.pave(center.add(dos.scale(0.15)).subtract(axe.scale(0.02)), axe, dos, 0.24, 0.07, 0.24, FOURRURE, creme, 5, 1);
        for (int step = 0; step < 20; ++step) {
            double angle = step * Math.PI * 2 / 20 + 0.3 * hash(step, 1);
            // radial is measured from dos. A cosine below −0.45 means the tuft would point more
            // than about 117° away from the back, which is under the belly.
            if (Math.cos(angle) < -0.45) {
                continue; // Pas de touffe sous le ventre
            }
            double offset = (hash(step, 2) - 0.5) * 0.24; // Décalage le long de l'axe
            Vec3 radial = dos.scale(Math.cos(angle)).add(lateral.scale(Math.sin(angle)));
            voxels.cube(center.add(axe.scale(offset)).add(radial.scale(0.16)), 0.06 + 0.04 * hash(step, 3),
                FOURRURE, step % 3 == 0 ? creme : blanc);
        }
        for (int step = 0; step < 8; ++step) { // Collerette de laine à l'avant
            double angle = step * Math.PI / 4;
            Vec3 radial = dos.scale(Math.cos(angle)).add(lateral.scale(Math.sin(angle)));
            voxels.pave(center.add(axe.scale(0.16)).add(radial.scale(0.13)), axe, radial, 0.07, 0.06, 0.08, FOURRURE, creme, step, 3);
        }

        // Tête tournée vers le regard (±30°), ancrée dans le corps.
        double rad = Math.toRadians(teteR);
        Vec3 headDir = axe.scale(Math.cos(rad)).add(lateral.scale(Math.sin(rad))).normalize();
        Vec3 headSide = Formes.perp(headDir, lateral);
        Vec3 tete = center.add(axe.scale(0.25)).subtract(dos.scale(0.02));
        voxels.pave(tete, headDir, dos, 0.15, 0.17, 0.2, FOURRURE, blanc, 3, 3);
        voxels.pave(tete.add(headDir.scale(0.075)).add(dos.scale(0.04)), headDir, dos, 0.05, 0.07, 0.12, FOURRURE, creme, 2, 5);
        // Museau, puis yeux et antennes.
        voxels.pave(tete.add(headDir.scale(0.07)).subtract(dos.scale(0.075)), headDir, dos, 0.06, 0.05, 0.07, FOURRURE, gris, 6, 2);
        Vec3[] yeux = new Vec3[2];
        for (int sign = -1; sign <= 1; sign += 2) {
            Vec3 eye = tete.add(headSide.scale(sign * 0.095)).add(headDir.scale(0.03)).add(dos.scale(0.005));
            voxels.pave(eye, headDir, dos, 0.10, 0.11, 0.08, OEIL, blanc, 0, 0);
            yeux[(sign + 1) / 2] = eye;

            // Antenne plumeuse : six segments partant au-dessus de l'œil, qui s'écartent,
            // se courbent et ondulent doucement.
            Vec3 base = tete.add(dos.scale(0.085)).add(headSide.scale(sign * 0.04)).add(headDir.scale(0.045));
            Vec3 dir = headDir.scale(0.45).add(dos.scale(0.85)).add(headSide.scale(sign * 0.30)).normalize();
            double sway = 0.04 * Mth.sin(age * 0.10F + sign);
            for (int step = 0; step < 6; ++step) {
                double progress = step / 5.0;
                Vec3 next = base.add(dir.scale(0.05));
                voxels.seg(base, next, 0.018, 0.018, headDir, ANTENNE, creme, 0.004);
                // Barbules : deux paires par segment, plus courtes vers le bout.
                Vec3 cote = dir.cross(headDir).normalize();
                for (int branch = 0; branch < 2; ++branch) {
                    Vec3 mid = base.lerp(next, 0.30 + 0.45 * branch);
                    // The first segment's barbs are shortened to 60% so they do not poke into the
                    // head. Barbs taper to 0.0315 on the last segment.
                    double barbLen = 0.07 * (1.0 - 0.55 * progress) * (step == 0 ? 0.6 : 1.0);
                    for (int barbSide = -1; barbSide <= 1; barbSide += 2) {
                        Vec3 bout = mid.add(cote.scale(barbSide * barbLen)).add(dir.scale(barbLen * 0.55));
                        voxels.seg(mid, bout, 0.009, 0.009, dir, ANTENNE, blanc, 0.002);
                    }
                }
                base = next;
                dir = dir.add(headSide.scale(sign * 0.07)).add(headDir.scale(0.05 + sway)).subtract(dos.scale(0.03 * progress)).normalize();
            }
        }

        // Abdomen fuselé qui traîne en ondulant légèrement.
        Vec3 abdomenRoot = center.subtract(axe.scale(0.16));
        for (int step = 0; step < 6; ++step) {
            double width = 0.26 * (1.0 - 0.12 * step);
            double height = 0.24 * (1.0 - 0.12 * step);
            // The sag grows with the square of the step: step 5 drops 0.15 while sitting 0.40
            // behind the root.
            Vec3 segment = abdomenRoot.subtract(axe.scale(0.08 * step)).subtract(dos.scale(0.006 * step * step))
                .add(lateral.scale(0.004 * Math.sin(age * 0.05F + step)));
            voxels.pave(segment, axe, dos, 0.08, height, width, ABDOMEN, step % 2 == 0 ? blanc : creme, step * 3, step);
            if (step < 5) { // Touffe dorsale sur chaque segment
                voxels.pave(segment.add(dos.scale(height * 0.5)), axe, dos, 0.05, 0.03, width * 0.6, FOURRURE, blanc, step, 6);
            }
        }
        // Pinceau terminal.
        voxels.cube(abdomenRoot.subtract(axe.scale(0.48)).subtract(dos.scale(0.2)), 0.07, FOURRURE, creme);

        // Six pattes : cuisse hanche–genou, tibia genou–pied, tarse au pied.
        for (int leg = 0; leg < 6; ++leg) {
            // hanche and the interpolated feet are in world coordinates, and the pose stack is
            // already at the entity. Subtracting origin makes them relative. The hip gets the same
            // death sink as the body so the legs stay attached.
            Vec3 hip = PattesBrumivore.hanche(leg, origin, yaw, haut - mort * 0.12, tang).subtract(origin).add(0, bob, 0);
            Vec3 foot = pattes.piedO[leg].lerp(pattes.pied[leg], partialTick).subtract(origin);
            // Planted feet must stay on the ground, so the bob is only added in flight.
            if (!pose_) {
                foot = foot.add(0, bob, 0); // En vol, le pied suit le bob
            }
            Vec3 knee = PattesBrumivore.genou(leg, hip, foot, yaw);
            voxels.seg(hip, knee, 0.040, 0.040, up, FOURRURE, blanc, 0.008);
            voxels.seg(knee, foot.add(0, 0.012, 0), 0.022, 0.022, up, PATTE, creme, 0.005);
            voxels.pave(foot.add(0, 0.008, 0), forward, up, 0.040, 0.016, 0.030, TARSE, blanc, leg, 0);
        }

        // === Ailes : dépliage entre serré, posé et battement en vol ===
        double aVol = 0.20 + 0.85 * Math.sin(bat);
        double aPose = 0.22 + 0.04 * Math.sin(age * 0.08F);
        double aSerre = 1.42;
        // ailes blends three poses: 0 is folded (1.42 rad, nearly upright over the back), 0.45 is
        // resting, and 1 is flapping. Both branches give aPose at 0.45, so there is no jump.
        // Flapping swings from −0.65 to 1.05 rad.
        double wingAngle1 = ailes >= 0.45F ? Mth.lerp((ailes - 0.45F) / 0.55F, aPose, aVol) : Mth.lerp(ailes / 0.45F, aSerre, aPose);
        // The hind wing lags the fore wing by 0.45 rad of flap phase.
        double aVol2 = 0.20 + 0.85 * Math.sin(bat - 0.45);
        double wingAngle2 = ailes >= 0.45F ? Mth.lerp((ailes - 0.45F) / 0.55F, aPose, aVol2) : Mth.lerp(ailes / 0.45F, aSerre, aPose);
        // Balayage vers l'arrière, réduit en vol.
        double balaye = ailes >= 0.45F ? Mth.lerp((ailes - 0.45F) / 0.55F, 0.14, 0.06) : 0.14;
        // Ocelles d'aile : [0..1] ailes avant, [2..3] ailes arrière.
        Vec3[] ocelles = new Vec3[4];
        Vec3[] normales = new Vec3[4];
        // Only its sign is used, as a flag for the puff cube.
        double crevee = entity.bouffeeC > 0 ? 0.15 : 0.0; // Bouffée en cours

        for (int side = -1; side <= 1; side += 2) {
            int slot = (side + 1) / 2;
            // Aile avant : bandes le long de l'envergure, liseré, nervure de bord et pointe.
            Aile primary = aile(center.add(dos.scale(0.15)).add(lateral.scale(side * 0.13)).add(axe.scale(0.08)),
                lateral, axe, dos, side, wingAngle1, balaye);
            int ribs = 8;
            double primaryLen = 0.80;
            double stripWidth = primaryLen / ribs;
            for (int step = 0; step < ribs; ++step) {
                // Samples the middle of each of the 8 strips, each 0.1 wide, so progress runs from
                // 0.05 to 0.75.
                double dist = (step + 0.5) * stripWidth;
                double progress = dist / primaryLen;
                double chord = wingChord(progress);
                double chordOffset = wingOffset(progress);
                Vec3 mid = primary.racine().add(primary.envergure().scale(dist)).add(primary.corde().scale(chordOffset));
                // Each strip is 0.004 wider than the spacing, so neighbours overlap and no gap
                // appears between them.
                voxels.pave(mid, primary.corde(), primary.normale(), chord, 0.022, stripWidth + 0.004,
                    AILE, blanc, step * 3, step * 2);
                // Edges are drawn on steps 0, 2, 4, 6 and also on the last step, 7.
                if (step % 2 == 0 || step == ribs - 1) { // Liseré un segment sur deux, et au bout
                    voxels.pave(mid.subtract(primary.corde().scale(chord * 0.5)), primary.corde(), primary.normale(),
                        0.035, 0.026, stripWidth * 0.8, BORD, creme, step, 1);
                }
                voxels.pave(mid.add(primary.corde().scale(chord * 0.5 - 0.012)), primary.corde(), primary.normale(),
                    0.024, 0.030, stripWidth + 0.006, VEINE, creme, step, 0);
                if (step == ribs - 1) { // Pointe du voile
                    voxels.pave(mid.add(primary.envergure().scale(stripWidth * 0.5)), primary.corde(), primary.normale(),
                        chord * 0.7, 0.026, 0.030, BORD, creme, 3, 3);
                }
            }
            for (int r = 0; r < 3; ++r) { // Nervures rayonnantes (éventail)
                double ang = -0.25 - 0.30 * r;
                Vec3 dir = primary.envergure().scale(Math.cos(ang)).add(primary.corde().scale(Math.sin(ang)));
                Vec3 veinRoot = primary.racine().add(primary.normale().scale(0.014));
                voxels.seg(veinRoot, veinRoot.add(dir.scale(0.62 - 0.08 * r)), 0.012, 0.008, primary.normale(), VEINE, gris, 0);
            }
            // Ocelle : disque, anneau, pupille, reflet et deux taches satellites, sur les deux faces.
            Vec3 ocellus = primary.racine().add(primary.envergure().scale(primaryLen * 0.58))
                .add(primary.corde().scale(wingOffset(0.58)));
            ocelles[slot] = ocellus;
            normales[slot] = primary.normale();
            for (int faceSign = -1; faceSign <= 1; faceSign += 2) {
                Vec3 facing = primary.normale().scale(faceSign);
                // The strip is 0.022 thick, so its surface is 0.011 from the centre. The layers at
                // 0.013, 0.017, 0.021 and 0.024 each sit just outside the previous one and are not
                // hidden.
                voxels.pave(ocellus.add(facing.scale(0.013)), primary.corde(), primary.normale(), 0.17, 0.008, 0.17, OCELLE, blanc, 0, 0);
                voxels.pave(ocellus.add(facing.scale(0.017)), primary.corde(), primary.normale(), 0.11, 0.008, 0.11, OCELLE, blanc.fois(0.75F), 4, 4);
                voxels.pave(ocellus.add(facing.scale(0.021)), primary.corde(), primary.normale(), 0.055, 0.008, 0.055, PUPILLE, blanc, 0, 0);
                voxels.pave(ocellus.add(facing.scale(0.024)).add(primary.corde().scale(0.012)).add(primary.envergure().scale(-0.012)),
                    primary.corde(), primary.normale(), 0.018, 0.006, 0.018, REFLET, blanc, 0, 0);
                voxels.pave(ocellus.add(facing.scale(0.013)).add(primary.envergure().scale(0.15)).add(primary.corde().scale(0.05)),
                    primary.corde(), primary.normale(), 0.04, 0.008, 0.035, OCELLE, blanc, 2, 6);
                voxels.pave(ocellus.add(facing.scale(0.013)).subtract(primary.envergure().scale(0.13)).add(primary.corde().scale(0.08)),
                    primary.corde(), primary.normale(), 0.03, 0.008, 0.03, OCELLE, blanc, 6, 2);
            }

            // Aile arrière : plus courte, plus balayée, ancrée derrière l'aile avant.
            Aile secondary = aile(center.add(dos.scale(0.11)).add(lateral.scale(side * 0.12)).subtract(axe.scale(0.04)),
                lateral, axe, dos, side, wingAngle2, balaye + 0.35);
            int secondaryRibs = 6;
            double secondaryLen = 0.56;
            double secondaryStrip = secondaryLen / secondaryRibs;
            for (int step = 0; step < secondaryRibs; ++step) {
                double dist = (step + 0.5) * secondaryStrip;
                double progress = dist / secondaryLen;
                double chord = 0.28 + 0.24 * Math.sin(Math.PI * Math.min(1.0, 0.20 + progress)) - 0.08 * progress;
                double chordOffset = -0.06 - chord * 0.5 - 0.08 * progress;
                Vec3 mid = secondary.racine().add(secondary.envergure().scale(dist)).add(secondary.corde().scale(chordOffset))
                    .subtract(secondary.normale().scale(0.030)); // Décalée sous le plan de l'aile
                voxels.pave(mid, secondary.corde(), secondary.normale(), chord, 0.020, secondaryStrip + 0.004,
                    AILE_ARR, creme, step * 5, step);
                if (step % 2 == 1) {
                    voxels.pave(mid.subtract(secondary.corde().scale(chord * 0.5)), secondary.corde(), secondary.normale(),
                        0.030, 0.024, secondaryStrip * 0.8, BORD, creme, step, 2);
                }
            }
            // Ocelle de l'aile arrière.
            Vec3 secondOcellus = secondary.racine().add(secondary.envergure().scale(secondaryLen * 0.60)).add(secondary.corde().scale(-0.31))
                .subtract(secondary.normale().scale(0.03));
            ocelles[2 + slot] = secondOcellus;
            normales[2 + slot] = secondary.normale();
            for (int faceSign = -1; faceSign <= 1; faceSign += 2) {
                // The 0.012 offset clears the hind strip's half-thickness of 0.010 on each face.
                voxels.pave(secondOcellus.add(secondary.normale().scale(faceSign * 0.012)), secondary.corde(), secondary.normale(),
                    0.06, 0.008, 0.06, OCELLE, blanc, 3, 3);
            }
        }

        // === Effets émissifs (passage eyes : halo des ocelles et reflets des yeux). ===
        VertexConsumer glowBuffer = buffer.getBuffer(RenderType.eyes(TEXTURE));
        Voxels glowVoxels = new Voxels(glowBuffer, pose, TW, TH, true);
        // The value ranges from about 0.27 to 1.18. At the top, blue would reach 300, so each
        // channel is capped at 255.
        float intensity = 0.35F + 0.45F * halo + (entity.brouteC > 0 ? 0.30F : 0.0F) + 0.08F * Mth.sin(age * 0.13F);
        Formes.Teinte haloTint = new Formes.Teinte(
            Math.min(255, (int) (170 * intensity)), Math.min(255, (int) (110 * intensity)), Math.min(255, (int) (255 * intensity)),
            255, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        for (int slot = 0; slot < 4; ++slot) {
            // Halo : disque lumineux sur chaque face de chaque ocelle, plus grand sur les ailes avant.
            double size = slot < 2 ? 0.12 : 0.05;
            for (int faceSign = -1; faceSign <= 1; faceSign += 2) {
                glowVoxels.pave(ocelles[slot].add(normales[slot].scale(faceSign * 0.03)),
                    // Tangente de l'ocelle : avant du corps si la normale est verticale
                    // (évite un repère dégénéré).
                    new Vec3(0, 1, 0).cross(normales[slot]).lengthSqr() < 1.0e-6 ? forward : new Vec3(0, 1, 0).cross(normales[slot]).normalize(),
                    normales[slot], size, 0.004, size, HALO, haloTint, 0, 0);
            }
        }
        // Reflet lumineux des yeux.
        Formes.Teinte reflectTint = new Formes.Teinte(190, 160, 240, 255, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        for (Vec3 eyeBase : yeux) {
            glowVoxels.pave(eyeBase.add(dos.scale(0.025)).add(headDir.scale(0.035)), headDir, dos, 0.016, 0.016, 0.016, REFLET, reflectTint, 0, 0);
        }

        // === Nuage de brume (passage translucide) : enveloppe de cubes + volutes,
        // élargi pendant la bouffée. ===
        VertexConsumer translucentBuffer = buffer.getBuffer(RenderType.entityTranslucent(TEXTURE));
        Voxels translucentVoxels = new Voxels(translucentBuffer, pose, TW, TH, false);
        if (halo > 0.03F || entity.bouffeeC > 0) { // Halo allumé ou bouffée en cours
            // As bouffeeC counts down from 20 to 1, the radius grows up to about 1.8 times. A
            // bouffeeC above 20 would shrink it instead.
            double radius = (0.50 + 0.45 * halo) * (1.0 + (entity.bouffeeC > 0 ? (20 - entity.bouffeeC + partialTick) * 0.04 : 0)) * (1 - 0.5 * mort);
            // Enveloppe : 34 cubes répartis en spirale de Fibonacci, tournant en sens alternés.
            int pointCount = 34;
            // Goes up to 106, and the cap matters only if halo exceeds 1.
            int alpha = (int) (22 + 34 * halo) + (entity.bouffeeC > 0 ? 50 : 0);
            Formes.Teinte bloomTint = new Formes.Teinte(252, 248, 255, Math.min(255, alpha),
                LightTexture.pack(Math.max(LightTexture.block(light), 10), Math.max(LightTexture.sky(light), 10)), overlay);
            // Centre du nuage, un peu en arrière du corps.
            Vec3 bloomCentre = center.subtract(axe.scale(0.05));
            // The golden angle, about 2.4 rad. Combined with evenly spaced heights, it spreads the
            // 34 points nearly evenly over a sphere.
            double goldenAngle = Math.PI * (3.0 - Math.sqrt(5.0));
            for (int step = 0; step < pointCount; ++step) {
                double unitY = 1.0 - 2.0 * (step + 0.5) / pointCount;
                // The max guards against rounding pushing the value under zero. The cloud is also
                // squashed to 80% vertically.
                double ringRadius = Math.sqrt(Math.max(0, 1.0 - unitY * unitY));
                double angle = step * goldenAngle + age * 0.02 * (1.0 + 0.5 * hash(step, 9)) * (step % 2 == 0 ? 1 : -1);
                double pointRadius = radius * (0.85 + 0.25 * hash(step, 8) + 0.06 * Math.sin(age * 0.07F + step));
                Vec3 base = bloomCentre.add(Math.cos(angle) * ringRadius * pointRadius, unitY * pointRadius * 0.80, Math.sin(angle) * ringRadius * pointRadius);
                translucentVoxels.cube(base, (0.09 + 0.09 * hash(step, 10)) * (0.7 + 0.6 * halo), BRUME, bloomTint);
            }
            // Volutes : rubans qui tournent et montent le long de l'enveloppe.
            int volutes = 14;
            Formes.Teinte voluteTint = new Formes.Teinte(250, 246, 255, Math.min(255, (int) (60 + 90 * halo)), light, overlay);
            for (int step = 0; step < volutes; ++step) {
                double angle = step * 0.9 + age * 0.05 * (step % 2 == 0 ? 1 : -1);
                // The fraction lies in [0, 1) for non-negative age, so the height runs from −0.80
                // to 0.80. Each volute rises over 250 ticks and then wraps back to the bottom.
                double unitY = -0.80 + 1.60 * ((step * 0.37 + age * 0.004) % 1);
                double voluteRadius = radius * Math.sqrt(Math.max(0, 1 - unitY * unitY)) * 0.85;
                Vec3 base = bloomCentre.add(Math.cos(angle) * voluteRadius, unitY * radius, Math.sin(angle) * voluteRadius);
                Vec3 tangent = new Vec3(-Math.sin(angle), 0, Math.cos(angle));
                translucentVoxels.pave(base, tangent, up, 0.12 + 0.06 * hash(step, 7), 0.030, 0.05, VOLUTE, voluteTint, step, step * 2);
            }
        }
        if (crevee > 0) { // Bouffée : gros cube de brume devant le corps, qui grossit
            Formes.Teinte crevTint = new Formes.Teinte(255, 255, 255, 120, light, overlay);
            // Grows from 0.30 to 0.87 as bouffeeC falls from 20 to 1.
            translucentVoxels.cube(center.add(axe.scale(0.35)), 0.30 + (20 - entity.bouffeeC) * 0.03, BRUME, crevTint);
        }
    }
}
