package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.client.vfx.Vent;
import com.fentetia.entity.FormeVentEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * Le vent est rendu <b>entièrement en géométrie procédurale</b> : aucun sprite.
 * Chaque forme est une silhouette de vent animée selon l'âge de l'entité.
 *
 * <p>Les formes qui suivent une cible ou une source la retrouvent par id et
 * translatent la pose jusqu'à elle avant de dessiner ; si elle manque, la pose
 * reste sur la forme elle-même.
 */
public class FormeVentRenderer extends EntityRenderer<FormeVentEntity> {

    public FormeVentRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        // No shadow: the wind has no solid body.
        this.shadowRadius = 0.0F;
    }

    @Override
    public void render(FormeVentEntity forme, float yaw, float partiel, PoseStack pose,
            MultiBufferSource tampons, int lumiere) {
        // Âge en ticks, interpolé entre deux ticks.
        float age = forme.tickCount + partiel;
        // This push, and the pop after the switch, are what undo the translation that suivre
        // applies in prison, asphyxie, aura and pique. Those methods move the pose without a push
        // of their own and may return early, so this pair must stay around the whole switch.
        pose.pushPose();
        // A form number outside 0 to 18 draws nothing.
        switch (forme.forme()) {
            case 0 -> rafale(forme, age, pose, tampons, 12f, 12, 0.45f);
            case 1 -> saut(age, pose, tampons);
            case 2 -> poing(forme, age, pose, tampons);
            case 3 -> eclat(forme, age, pose, tampons);
            case 4 -> mur(forme, age, pose, tampons);
            case 5 -> lien(forme, age, partiel, pose, tampons, 0.5f, 14f, false);
            case 6 -> lame(forme, age, pose, tampons);
            case 7 -> courant(age, pose, tampons);
            case 8 -> tornade(forme, age, pose, tampons, 0.5f, 3.6f, 7.0f, 160f);
            case 9 -> rafale(forme, age, pose, tampons, 16f, 22, 0.55f);
            case 10 -> onde(forme, age, pose, tampons);
            case 11 -> anneau(age, pose, tampons);
            case 12 -> bulleVide(forme, age, pose, tampons);
            case 13 -> tornade(forme, age, pose, tampons, 0.9f, 6.0f, 12.0f, 200f);
            case 14 -> prison(forme, age, partiel, pose, tampons);
            case 15 -> lien(forme, age, partiel, pose, tampons, 0.22f, 60f, true);
            case 16 -> asphyxie(forme, age, partiel, pose, tampons);
            case 17 -> aura(forme, age, partiel, pose, tampons);
            case 18 -> pique(forme, age, partiel, pose, tampons);
            default -> {
            }
        }
        pose.popPose();
    }

    /**
     * La rafale : deux gaines d'air orientées selon la direction, qui s'allongent
     * avec l'avancée du front, et des brins qui s'en écartent en vrille.
     */
    private void rafale(FormeVentEntity e, float age, PoseStack pose, MultiBufferSource t,
            float duree, int nombre, float ouverture) {
        float p = Mth.clamp(age / duree, 0f, 1f);
        float vie = 1f - p;
        // vie reaches 0 once age >= duree (12 or 16 ticks), and nothing is drawn after that.
        if (vie <= 0f) return;
        Vec3 s = e.sens();
        float longueur = Math.max(3f, e.mesure());
        // This is an ease-out. With mesure 10 and p=0.5, the front is already 10*(1-0.25)=7.5.
        float front = longueur * (1f - (1f - p) * (1f - p));

        Cadre c = Cadre.de(pose);
        // Les gaines, alignées sur la direction de la rafale.
        pose.pushPose();
        // Maps local +Y onto sens, so geometry built along Y points along the gust.
        pose.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f,
                (float) s.x, (float) s.y, (float) s.z));
        VertexConsumer air = t.getBuffer(Vent.souffle(age * 0.12f, -age * 0.18f));
        Vent.tronc(pose.last(), air, 0.20f, Math.max(0.3f, front * ouverture), 0f,
                Math.max(0.5f, front), 20, 0.75f * vie, 0.25f * vie, 3f, 1.2f);
        VertexConsumer coeur = t.getBuffer(Vent.souffle(-age * 0.2f, -age * 0.3f));
        Vent.tronc(pose.last(), coeur, 0.12f, Math.max(0.2f, front * ouverture * 0.55f),
                0f, Math.max(0.4f, front * 0.85f), 16, 0.6f * vie, 0.15f * vie, 2f, 1.6f);
        pose.popPose();

        // Les brins : la graine tirée de l'id garde leur trajectoire stable d'une
        // image à l'autre.
        float[] base = perpendiculaires((float) s.x, (float) s.y, (float) s.z);
        // Each strand makes its nextFloat calls in a fixed order. Adding or reordering a call
        // moves every later strand.
        RandomSource alea = RandomSource.create(e.getId() * 7919L);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < nombre; i++) {
            float ang = alea.nextFloat() * Mth.TWO_PI;
            float ecart = alea.nextFloat() * ouverture;
            float retard = alea.nextFloat() * 0.25f;
            float vrille = (alea.nextFloat() - 0.5f) * 2.5f;
            // Each strand starts up to 0.25 of the life late and fills 1.6 times as fast. With
            // retard 0.25, its head is full at p=0.875.
            float tete = Mth.clamp((p - retard) * 1.6f, 0f, 1f);
            Vent.filer(c, trainees, (u, sortie) -> {
                float a = ang + vrille * u;
                float r = ecart * u * longueur;
                float d = u * longueur;
                sortie[0] = (float) s.x * d + (base[0] * Mth.cos(a) + base[3] * Mth.sin(a)) * r;
                sortie[1] = (float) s.y * d + (base[1] * Mth.cos(a) + base[4] * Mth.sin(a)) * r;
                sortie[2] = (float) s.z * d + (base[2] * Mth.cos(a) + base[5] * Mth.sin(a)) * r;
            }, tete, 0.35f, 0.16f, 0.85f * vie);
        }
    }

    /**
     * Le saut : une nappe au sol qui s'étale, une jupe de vent qui remonte autour
     * du pied, et six brins en spirale.
     */
    private void saut(float age, PoseStack pose, MultiBufferSource t) {
        float p = Mth.clamp(age / 12f, 0f, 1f);
        float vie = 1f - p;
        if (vie <= 0f) return;
        VertexConsumer air = t.getBuffer(Vent.souffle(age * 0.2f, 0f));
        Vent.disque(pose.last(), air, 0.2f + p * 1.4f, 0.7f + p * 2.4f, 0.05f, 24,
                0.8f * vie, 0f, 3f);
        VertexConsumer jupe = t.getBuffer(Vent.souffle(-age * 0.25f, -age * 0.3f));
        Vent.tronc(pose.last(), jupe, 0.45f + p * 0.6f, 0.25f, 0f, 1.6f * (1f - p * 0.5f),
                18, 0.7f * vie, 0f, 2f, 1.0f);
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < 6; i++) {
            float a = i * Mth.TWO_PI / 6f;
            Vent.filer(c, trainees, (u, s) -> {
                // Each strand tightens from radius 0.5 to 0.2 as it climbs 2.4 blocks.
                s[0] = Mth.cos(a + u) * (0.5f - u * 0.3f);
                s[1] = u * 2.4f;
                s[2] = Mth.sin(a + u) * (0.5f - u * 0.3f);
            }, Mth.clamp(p * 1.5f, 0f, 1f), 0.4f, 0.12f, 0.8f * vie);
        }
    }

    /**
     * Le poing : deux coques d'air qui tournent, trois anneaux de brins inclinés et
     * quatre traînées qui partent vers l'arrière.
     */
    private void poing(FormeVentEntity e, float age, PoseStack pose, MultiBufferSource t) {
        Vec3 s = e.sens();
        pose.pushPose();
        // Les coques qui tournent.
        pose.mulPose(Axis.YP.rotationDegrees(age * 40f));
        VertexConsumer air = t.getBuffer(Vent.souffle(age * 0.3f, age * 0.2f));
        Vent.sphere(pose.last(), air, 0.4f, 14, 8, 0.9f, 2f);
        // The quarter turn about X, after the spin, makes the second shell cross the first.
        pose.mulPose(Axis.XP.rotationDegrees(90f));
        VertexConsumer coeur = t.getBuffer(Vent.souffle(-age * 0.4f, 0f));
        Vent.sphere(pose.last(), coeur, 0.3f, 12, 6, 0.8f, 2f);
        pose.popPose();

        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        // Trois anneaux, chacun dans un plan incliné différemment.
        for (int i = 0; i < 3; i++) {
            float phase = age * 0.25f + i / 3f;
            // The three ring planes are about 1.05 radians apart.
            float incl = i * 1.05f;
            Vent.bague(c, trainees, 0f, 0f, 0f, 0.5f, 1f, 0f, 0f, 0f,
                    Mth.cos(incl), Mth.sin(incl), phase, 0.10f, 0.8f);
        }
        // Les traînées vers l'arrière du coup de poing.
        for (int i = 0; i < 4; i++) {
            float a = i * Mth.HALF_PI + age * 0.4f;
            float[] base = perpendiculaires((float) s.x, (float) s.y, (float) s.z);
            Vent.filer(c, trainees, (u, sortie) -> {
                float d = -u * 2.2f;
                float r = 0.28f + u * 0.15f;
                sortie[0] = (float) s.x * d + (base[0] * Mth.cos(a) + base[3] * Mth.sin(a)) * r;
                sortie[1] = (float) s.y * d + (base[1] * Mth.cos(a) + base[4] * Mth.sin(a)) * r;
                sortie[2] = (float) s.z * d + (base[2] * Mth.cos(a) + base[5] * Mth.sin(a)) * r;
            }, 1f, 1f, 0.12f, 0.7f);
        }
    }

    /**
     * L'éclat : une sphère soufflante et une collerette basse qui s'ouvrent puis
     * s'effacent, et douze brins projetés en tous sens.
     */
    private void eclat(FormeVentEntity e, float age, PoseStack pose, MultiBufferSource t) {
        float p = Mth.clamp(age / 12f, 0f, 1f);
        float vie = (float) Math.pow(1f - p, 1.5);
        // This cut ends the drawing once 1-p falls to about 0.046, that is after about 11.4 of the
        // 12 ticks.
        if (vie <= 0.01f) return;
        float taille = Math.max(1f, e.mesure());
        float ouvre = 1f - (1f - p) * (1f - p);
        VertexConsumer air = t.getBuffer(Vent.souffle(age * 0.15f, age * 0.25f));
        Vent.sphere(pose.last(), air, taille * (0.25f + 0.85f * ouvre), 18, 10, 0.75f * vie, 3f);
        VertexConsumer sol = t.getBuffer(Vent.souffle(-age * 0.2f, 0f));
        Vent.disque(pose.last(), sol, taille * ouvre * 0.8f, taille * (0.4f + ouvre * 1.3f),
                -0.2f, 24, 0.7f * vie, 0f, 3f);
        // Les brins, dans des directions tirées au hasard.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        RandomSource alea = RandomSource.create(e.getId() * 104729L);
        for (int i = 0; i < 12; i++) {
            float ux = alea.nextFloat() * 2f - 1f;
            // The vertical part ranges from -0.4 to 1, so most strands lean upward.
            float uy = alea.nextFloat() * 1.4f - 0.4f;
            float uz = alea.nextFloat() * 2f - 1f;
            // The small term avoids dividing by zero when all three parts are near 0.
            float n = Mth.sqrt(ux * ux + uy * uy + uz * uz) + 1e-4f;
            float dx = ux / n, dy = uy / n, dz = uz / n;
            Vent.filer(c, trainees, (u, s) -> {
                float d = u * taille * 1.5f;
                s[0] = dx * d;
                s[1] = dy * d;
                s[2] = dz * d;
            }, Mth.clamp(p * 1.4f, 0f, 1f), 0.45f, 0.14f, 0.9f * vie);
        }
    }

    /**
     * Le mur de vent : trois rideaux orientés selon le cap (deux faces et un pied),
     * et des brins qui défilent vers le haut le long du mur.
     */
    private void mur(FormeVentEntity e, float age, PoseStack pose, MultiBufferSource t) {
        // Fades in over 6 ticks and fades out over the last 15 ticks before duree. With duree 100
        // and age 90, vie is 10/15=0.67.
        float vie = Mth.clamp(age / 6f, 0f, 1f)
                * Mth.clamp((e.duree() - age) / 15f, 0f, 1f);
        if (vie <= 0f) return;
        float yaw = e.cap() * Mth.DEG_TO_RAD;
        float dx = Mth.cos(yaw);
        float dz = Mth.sin(yaw);
        // Rises from 35% to the full 4.2 over 6 ticks. At age 3, hauteur is 4.2*0.675=2.835.
        float hauteur = 4.2f * (0.35f + 0.65f * Mth.clamp(age / 6f, 0f, 1f));

        // Les deux faces, de part et d'autre du plan du mur, puis le pied.
        VertexConsumer avant = t.getBuffer(Vent.souffle(-age * 0.12f, age * 0.02f));
        Vent.rideau(pose.last(), avant, dx, dz, 7f, hauteur, 0.18f, 14, 0.85f * vie);
        VertexConsumer arriere = t.getBuffer(Vent.souffle(-age * 0.2f, -age * 0.03f));
        Vent.rideau(pose.last(), arriere, dx, dz, 6.65f, hauteur * 0.92f, -0.18f, 14, 0.7f * vie);
        VertexConsumer pied = t.getBuffer(Vent.souffle(age * 0.1f, 0f));
        Vent.rideau(pose.last(), pied, dx, dz, 7.3499994f, 0.7f, 0f, 14, 0.9f * vie);

        // Les brins qui montent le long du mur.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        RandomSource alea = RandomSource.create(e.getId() * 31L);
        for (int i = 0; i < 14; i++) {
            float o = (alea.nextFloat() - 0.5f) * 7f;   // position le long de la bande
            float z = (alea.nextFloat() - 0.5f) * 0.35f; // profondeur dans le mur
            float decal = alea.nextFloat();
            // Heads loop every 20 ticks. decal staggers them so they do not all restart together.
            float tete = Mth.frac(age * 0.05f + decal);
            Vent.filer(c, trainees, (u, s) -> {
                // o runs along (dx,dz) and z along the perpendicular (-dz,dx), which places each
                // strand in the yawed wall plane.
                s[0] = dx * o - dz * z;
                s[1] = u * hauteur * 1.15f;
                s[2] = dz * o + dx * z;
            }, tete, 0.30f, 0.10f, 0.75f * vie);
        }
    }

    /**
     * Un lien de vent entre la cible et la source, relues par id à chaque image.
     * Si l'une des deux manque, rien n'est dessiné.
     */
    private void lien(FormeVentEntity e, float age, float partiel, PoseStack pose,
            MultiBufferSource t, float rayon, float duree, boolean poumons) {
        Entity cible = e.level().getEntity(e.cible());
        Entity source = e.level().getEntity(e.source());
        // Both ends are needed. If either entity is not loaded on this client, the link vanishes
        // for that frame.
        if (cible == null || source == null) return;
        // Fades in over 3 ticks and out over the last 5 ticks before the duree passed in (14 or
        // 60).
        float vie = Mth.clamp(age / 3f, 0f, 1f)
                * Mth.clamp((duree - age) / 5f, 0f, 1f);
        if (vie <= 0f) return;

        // Les extrémités, ramenées au repère de la forme.
        Vec3 ici = e.getPosition(partiel);
        // With poumons, the link attaches at 85% of the target's height instead of mid-body.
        Vec3 depart = cible.getPosition(partiel).add(0, cible.getBbHeight() * (poumons ? 0.85 : 0.5), 0)
                .subtract(ici);
        Vec3 arrivee = source.getPosition(partiel).add(0, source.getBbHeight() * 0.8, 0)
                .subtract(ici);
        Vec3 axe = arrivee.subtract(depart);
        float longueur = (float) axe.length();
        // Very short links are skipped. This also keeps the 1/longueur scale below away from a
        // near-zero length.
        if (longueur < 0.3f) return;
        Vec3 dir = axe.scale(1.0 / longueur);

        pose.pushPose();
        // Both ends were made relative to the form's position, so this translate works in the
        // form's own frame.
        pose.translate(depart.x, depart.y, depart.z);
        pose.mulPose(new Quaternionf().rotationTo(0f, 1f, 0f, (float) dir.x, (float) dir.y, (float) dir.z));
        VertexConsumer air = t.getBuffer(Vent.souffle(age * 0.2f, -age * 0.35f));
        Vent.tronc(pose.last(), air, rayon, rayon * 0.45f, 0f, longueur, 14,
                0.7f * vie, 0.35f * vie, 2f, longueur * 0.25f);
        pose.popPose();

        // Les brins tordus autour du câble, qui filent vers la source.
        Cadre c = Cadre.de(pose);
        float[] base = perpendiculaires((float) dir.x, (float) dir.y, (float) dir.z);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < 8; i++) {
            float a0 = i * Mth.TWO_PI / 8f;
            float tete = Mth.frac(age * 0.08f + i * 0.13f);
            Vent.filer(c, trainees, (u, s) -> {
                float a = a0 + u * 4f;
                // The radius narrows from 1.2 to 0.4 times rayon toward the source.
                float r = rayon * (1.2f - u * 0.8f);
                s[0] = (float) (depart.x + dir.x * u * longueur) + (base[0] * Mth.cos(a) + base[3] * Mth.sin(a)) * r;
                s[1] = (float) (depart.y + dir.y * u * longueur) + (base[1] * Mth.cos(a) + base[4] * Mth.sin(a)) * r;
                s[2] = (float) (depart.z + dir.z * u * longueur) + (base[2] * Mth.cos(a) + base[5] * Mth.sin(a)) * r;
            }, tete, 0.25f, 0.10f, 0.85f * vie);
        }
    }

    /**
     * La lame d'air : un croissant posé devant la forme selon sa direction, trois
     * brins le long de l'arc et cinq filets vers l'arrière.
     */
    private void lame(FormeVentEntity e, float age, PoseStack pose, MultiBufferSource t) {
        Vec3 s = e.sens();
        float fx = (float) s.x, fz = (float) s.z;
        // (rx,rz) is sens turned a quarter turn in the horizontal plane. Only the x and z of sens
        // are used.
        float rx = -fz, rz = fx;
        int n = 15;
        // Holds n interleaved x,z pairs.
        float[] arc = new float[n * 2];
        for (int i = 0; i < n; i++) {
            // a spans -1.2 to 1.2 radians. The middle point sits at the origin, and the tips lie
            // about 1.40 sideways and 0.51 back.
            float a = (i / (n - 1f) - 0.5f) * 2.4f;
            arc[i * 2] = rx * Mth.sin(a) * 1.5f + fx * (Mth.cos(a) - 1f) * 0.8f;
            arc[i * 2 + 1] = rz * Mth.sin(a) * 1.5f + fz * (Mth.cos(a) - 1f) * 0.8f;
        }
        // Deux bandes le long de l'arc.
        VertexConsumer air = t.getBuffer(Vent.souffle(-age * 0.4f, 0f));
        Vent.bande(pose.last(), air, arc, n, 0.55f, 0f, 0.9f);
        VertexConsumer dessus = t.getBuffer(Vent.souffle(-age * 0.55f, 0.5f));
        Vent.bande(pose.last(), dessus, arc, n, 0.30f, 0.12f, 0.8f);

        // Les brins du fil, à trois hauteurs.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int k = -1; k <= 1; k++) {
            float h = k * 0.14f;
            float rayon = 1.5f - Math.abs(k) * 0.12f;
            Vent.filer(c, trainees, (u, sortie) -> {
                // Same angle range as the arc, so the strands follow the bands.
                float a1 = (u - 0.5f) * 2.4f;
                sortie[0] = rx * Mth.sin(a1) * rayon + fx * (Mth.cos(a1) - 1f) * 0.8f;
                sortie[1] = h;
                sortie[2] = rz * Mth.sin(a1) * rayon + fz * (Mth.cos(a1) - 1f) * 0.8f;
            }, 1f, 1f, 0.13f, 0.9f);
        }
        // Le sillage : cinq filets vers l'arrière.
        for (int i = 0; i < 5; i++) {
            float o = (i - 2) * 0.6f;
            Vent.filer(c, trainees, (u, sortie) -> {
                sortie[0] = rx * o - fx * u * 2.5f;
                sortie[1] = 0f;
                sortie[2] = rz * o - fz * u * 2.5f;
            }, 1f, 1f, 0.08f, 0.5f);
        }
    }

    /**
     * Le courant : une colonne d'air qui monte, son pied au sol et dix brins en
     * spirale le long de la colonne.
     */
    private void courant(float age, PoseStack pose, MultiBufferSource t) {
        // The lifetime here is fixed at 160 ticks, not read from the entity, with a 15-tick
        // fade-out.
        float vie = Mth.clamp(age / 8f, 0f, 1f)
                * Mth.clamp((160f - age) / 15f, 0f, 1f);
        if (vie <= 0f) return;
        float r = 1.6f;
        // The lower bound 0.1 keeps the column at 1.6 blocks at age 0. It reaches the full 16 at
        // 10 ticks.
        float h = 16f * Mth.clamp(age / 10f, 0.1f, 1f);

        // La colonne : une coque large et une âme plus étroite.
        VertexConsumer air = t.getBuffer(Vent.souffle(age * 0.06f, -age * 0.12f));
        Vent.tronc(pose.last(), air, r, r * 1.15f, 0f, h, 22, 0.75f * vie, 0f, 3f, 4f);
        VertexConsumer coeur = t.getBuffer(Vent.souffle(-age * 0.1f, -age * 0.2f));
        Vent.tronc(pose.last(), coeur, r * 0.6f, r * 0.8f, 0f, h * 0.85f, 18, 0.6f * vie, 0f, 2f, 5f);
        // Le pied : un disque au sol.
        VertexConsumer pied = t.getBuffer(Vent.souffle(age * 0.15f, 0f));
        Vent.disque(pose.last(), pied, r * 0.3f, r * 1.6f, 0.05f, 22, 0.8f * vie, 0f, 3f);

        // Les brins qui montent le long de la colonne.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < 10; i++) {
            float a0 = i * Mth.TWO_PI / 10f;
            float tete = Mth.frac(age * 0.03f + i * 0.17f);
            Vent.filer(c, trainees, (u, s) -> {
                float a = a0 + u * 6f;
                float rr = r * (0.7f + 0.3f * Mth.sin(u * 9f + a0));
                s[0] = Mth.cos(a) * rr;
                s[1] = u * h;
                s[2] = Mth.sin(a) * rr;
            }, tete, 0.12f, 0.12f, 0.8f * vie);
        }
    }

    /**
     * La tornade : deux entonnoirs qui tournent à des vitesses différentes, un
     * disque au pied et quatorze brins qui montent en spirale.
     */
    private void tornade(FormeVentEntity e, float age, PoseStack pose, MultiBufferSource t,
            float rBas, float rHaut, float hauteur, float duree) {
        float monte = Mth.clamp(age / 12f, 0f, 1f);
        // Rises over 12 ticks and fades over the last 20 before duree.
        float vie = monte * Mth.clamp((duree - age) / 20f, 0f, 1f);
        if (vie <= 0f) return;
        float h = hauteur * (0.3f + 0.7f * monte);

        VertexConsumer ext = t.getBuffer(Vent.souffle(age * 0.09f, -age * 0.05f));
        Vent.entonnoir(pose.last(), ext, rBas, rHaut, h, 12, 24, 0.85f * vie, 3f, age, 0.6f);
        VertexConsumer inter = t.getBuffer(Vent.souffle(age * 0.16f, -age * 0.09f));
        Vent.entonnoir(pose.last(), inter, rBas * 0.6f, rHaut * 0.7f, h * 0.92f, 10, 20,
                0.7f * vie, 2f, age + 10f, 0.5f);
        VertexConsumer pied = t.getBuffer(Vent.souffle(age * 0.2f, 0f));
        Vent.disque(pose.last(), pied, rBas * 0.5f, rBas + rHaut * 0.5f, 0.05f, 24,
                0.8f * vie, 0f, 4f);

        // Les brins qui s'enroulent autour de l'entonnoir.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < 14; i++) {
            float a0 = i * Mth.TWO_PI / 14f;
            float tete = Mth.frac(age * 0.035f + i * 0.21f);
            Vent.filer(c, trainees, (u, s) -> {
                float a = a0 + u * 9f + age * 0.12f;
                // The radius widens from rBas to rHaut along u^1.6. The 1.08 factor keeps strands
                // just outside the outer funnel. For case 8 at u=0.5, this gives
                // (0.5+3.1*0.33)*1.08, about 1.64.
                float rr = (rBas + (rHaut - rBas) * (float) Math.pow(u, 1.6)) * 1.08f;
                s[0] = Mth.cos(a) * rr + Mth.sin(age * 0.09f + u * 3f) * 0.6f * u;
                s[1] = u * h;
                s[2] = Mth.sin(a) * rr + Mth.cos(age * 0.07f + u * 2.6f) * 0.6f * u;
            }, tete, 0.10f, 0.16f, 0.85f * vie);
        }
    }

    /**
     * L'onde de choc : un disque au sol et un mur annulaire qui s'élargissent puis
     * s'effacent, et seize brins radiaux.
     */
    private void onde(FormeVentEntity e, float age, PoseStack pose, MultiBufferSource t) {
        float p = Mth.clamp(age / 14f, 0f, 1f);
        // pow never quite reaches 0 before p=1, so the 0.01 cut-off below drops the last faint
        // fraction.
        float vie = (float) Math.pow(1f - p, 1.2);
        if (vie <= 0.01f) return;
        // Ease-out to at least 2 blocks. At p=0.5, with mesure 4, the radius is 3.
        float rayon = Math.max(2f, e.mesure()) * (1f - (1f - p) * (1f - p));

        VertexConsumer sol = t.getBuffer(Vent.souffle(age * 0.12f, 0f));
        Vent.disque(pose.last(), sol, rayon * 0.6f, rayon + 0.8f, 0.08f, 32,
                0f, 0.85f * vie, 5f);
        VertexConsumer mur = t.getBuffer(Vent.souffle(-age * 0.2f, -age * 0.15f));
        Vent.tronc(pose.last(), mur, rayon, rayon + 0.4f, 0f, 1.1f * (1f - p * 0.5f),
                32, 0.85f * vie, 0f, 5f, 1f);
        // Les brins radiaux.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < 16; i++) {
            float a = i * Mth.TWO_PI / 16f;
            Vent.filer(c, trainees, (u, s) -> {
                float d = u * (rayon + 0.6f);
                s[0] = Mth.cos(a) * d;
                s[1] = 0.25f + u * 0.2f;
                s[2] = Mth.sin(a) * d;
            }, 1f, 0.35f, 0.16f, 0.85f * vie);
        }
    }

    /**
     * L'anneau : un disque plat qui tourne, bordé d'un anneau bas, et deux bagues
     * horizontales.
     */
    private void anneau(float age, PoseStack pose, MultiBufferSource t) {
        VertexConsumer plat = t.getBuffer(Vent.souffle(age * 0.5f, 0f));
        Vent.disque(pose.last(), plat, 0.5f, 1.05f, 0f, 24, 0.9f, 0.3f, 3f);
        // Le bord : un anneau bas autour du disque.
        VertexConsumer bord = t.getBuffer(Vent.souffle(-age * 0.6f, 0f));
        Vent.tronc(pose.last(), bord, 0.95f, 0.95f, -0.14f, 0.14f, 24,
                0.9f, 0.9f, 3f, 0.3f);

        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        // Deux bagues dans le plan horizontal, de rayons différents.
        Vent.bague(c, trainees, 0f, 0f, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 1f,
                age * 0.4f, 0.14f, 0.9f);
        Vent.bague(c, trainees, 0f, 0f, 0f, 0.7f, 1f, 0f, 0f, 0f, 0f, 1f,
                age * 0.5f + 0.5f, 0.10f, 0.7f);
    }

    /**
     * La bulle de vide : deux sphères qui tournent. Une fois l'avalement commencé
     * (mesure positive), elles rétrécissent, un cercle au sol se resserre et des
     * brins plus nombreux convergent de plus loin.
     */
    private void bulleVide(FormeVentEntity e, float age, PoseStack pose, MultiBufferSource t) {
        // A positive mesure is the tick at which swallowing began. Zero or less means it has not
        // begun.
        float debut = e.mesure();
        boolean avale = debut > 0f;
        // Before the swallow starts, depuis is held at 0, so a start tick later than the current
        // age never grows the bubble.
        float depuis = avale ? Math.max(0f, age - debut) : 0f;
        // The bubble shrinks linearly over 12 ticks, down to a floor of 15%. At depuis 6 its
        // radius is 0.3, and it bottoms out at 0.09.
        float rayon = avale ? 0.6f * Math.max(0.15f, 1f - depuis / 12f) : 0.6f;
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(age * 25f));
        VertexConsumer noir = t.getBuffer(Vent.souffle(age * 0.2f, age * 0.35f));
        Vent.sphere(pose.last(), noir, rayon, 16, 10, 0.95f, 2f);
        // Le voile autour du vide.
        VertexConsumer voile = t.getBuffer(Vent.souffle(-age * 0.3f, -age * 0.4f));
        Vent.sphere(pose.last(), voile, rayon * 1.35f, 16, 10, 0.55f, 3f);
        pose.popPose();

        if (avale) {
            // Le cercle au sol, qui se resserre à mesure de l'avalement.
            float p = Mth.clamp(depuis / 12f, 0f, 1f);
            VertexConsumer cercle = t.getBuffer(Vent.souffle(age * 0.3f, 0f));
            // At p=0.5 the ring spans 1.91 to 2.65. At p=1 it is a disc of radius 0.4.
            Vent.disque(pose.last(), cercle, 4.5f * (1f - p) * 0.85f, 4.5f * (1f - p) + 0.4f,
                    0f, 28, 0f, 0.8f, 4f);
        }

        // Les brins : avant l'avalement, ils restent près de la bulle ; après, ils
        // partent de plus loin et rentrent.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        RandomSource alea = RandomSource.create(e.getId() * 13L);
        // Strands are drawn in a fixed order from an id seed. When the count rises from 6 to 18,
        // the first six keep their directions and twelve new ones are added.
        int n = avale ? 18 : 6;
        for (int i = 0; i < n; i++) {
            float ux = alea.nextFloat() * 2f - 1f;
            float uy = alea.nextFloat() * 2f - 1f;
            float uz = alea.nextFloat() * 2f - 1f;
            float l = Mth.sqrt(ux * ux + uy * uy + uz * uz) + 1e-4f;
            float dx = ux / l, dy = uy / l, dz = uz / l;
            float loin = avale ? 4.5f : 1.4f;
            float tete = Mth.frac(age * (avale ? 0.12f : 0.06f) + i * 0.137f);
            Vent.filer(c, trainees, (u, s) -> {
                // Strands run from loin+0.2 inward to 0.2 while turning about Y by up to 2.5
                // radians.
                float d = loin * (1f - u) + 0.2f;
                float a = u * 2.5f;
                s[0] = (dx * Mth.cos(a) - dz * Mth.sin(a)) * d;
                s[1] = dy * d;
                s[2] = (dx * Mth.sin(a) + dz * Mth.cos(a)) * d;
            }, tete, 0.30f, 0.12f, 0.8f);
        }
    }

    /**
     * La prison de vent : deux sphères croisées autour de la cible et trois
     * anneaux inclinés comme des barreaux.
     */
    private void prison(FormeVentEntity e, float age, float partiel, PoseStack pose,
            MultiBufferSource t) {
        Entity cible = e.level().getEntity(e.cible());
        // A missing target falls back to player-like dimensions. suivre then leaves the cage on
        // the form itself.
        float hauteur = cible != null ? cible.getBbHeight() : 1.8f;
        float largeur = cible != null ? cible.getBbWidth() : 0.6f;
        suivre(pose, e, cible, partiel);
        float vie = Mth.clamp(age / 4f, 0f, 1f)
                * Mth.clamp((e.duree() - age) / 6f, 0f, 1f);
        if (vie <= 0f) return;
        // Uses the larger box dimension. For a height of 1.8, the radius is 1.8*0.62+0.3=1.416.
        float rayon = Math.max(hauteur, largeur) * 0.62f + 0.3f;

        // Le globe, à mi-hauteur de la cible ; la seconde couche est tournée d'un
        // quart de tour.
        pose.pushPose();
        pose.translate(0f, hauteur * 0.5f, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(age * 18f));
        VertexConsumer air = t.getBuffer(Vent.souffle(age * 0.35f, age * 0.1f));
        Vent.sphere(pose.last(), air, rayon, 18, 12, 0.85f * vie, 3f);
        pose.mulPose(Axis.XP.rotationDegrees(90f));
        VertexConsumer croise = t.getBuffer(Vent.souffle(-age * 0.4f, 0f));
        Vent.sphere(pose.last(), croise, rayon * 0.92f, 18, 12, 0.7f * vie, 3f);
        pose.popPose();

        // Les barreaux : trois anneaux qui enserrent le globe selon des plans
        // différents.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < 3; i++) {
            float incl = i * 1.05f + 0.3f;
            Vent.bague(c, trainees, 0f, hauteur * 0.5f, 0f, rayon * 1.12f, 1f,
                    0f, 0f, 0f, Mth.cos(incl), Mth.sin(incl),
                    age * 0.15f + i * 0.33f, 0.12f, 0.85f * vie);
        }
    }

    /**
     * L'asphyxie : une grande bulle autour de la source, un disque au sol, une onde
     * de pression qui s'élargit en boucle et des filets qui partent vers la paroi.
     */
    private void asphyxie(FormeVentEntity e, float age, float partiel, PoseStack pose,
            MultiBufferSource t) {
        // This effect follows the source, not the target.
        suivre(pose, e, e.level().getEntity(e.source()), partiel);
        float vie = Mth.clamp(age / 10f, 0f, 1f) * Mth.clamp((e.duree() - age) / 15f, 0f, 1f);
        if (vie <= 0f) return;
        // La bulle s'ouvre pendant les dix premiers ticks.
        float r = 8f * (0.3f + 0.7f * Mth.clamp(age / 10f, 0f, 1f));

        // La bulle, qui tourne lentement.
        pose.pushPose();
        pose.translate(0f, 1f, 0f);
        pose.mulPose(Axis.YP.rotationDegrees(age * 3f));
        VertexConsumer bulle = t.getBuffer(Vent.souffle(age * 0.03f, age * 0.05f));
        Vent.sphere(pose.last(), bulle, r, 28, 16, 0.45f * vie, 6f);
        pose.popPose();
        // Le disque au sol.
        VertexConsumer sol = t.getBuffer(Vent.souffle(-age * 0.05f, 0f));
        Vent.disque(pose.last(), sol, r * 0.85f, r, 0.05f, 40, 0f, 0.85f * vie, 8f);

        // L'onde de pression, qui s'élargit toutes les vingt ticks en s'effaçant.
        float onde = Mth.frac(age / 20f);
        VertexConsumer pression = t.getBuffer(Vent.souffle(age * 0.2f, 0f));
        // The inner edge is clamped at 0 while the wave is small. At age 30, with r=8, it spans
        // 3.4 to 4.3 at half opacity.
        Vent.disque(pose.last(), pression, Math.max(0f, r * onde - 0.6f), r * onde + 0.3f,
                0.10f, 36, 0f, 0.75f * vie * (1f - onde), 6f);

        // Les filets, du centre vers la paroi.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        RandomSource alea = RandomSource.create(e.getId() * 97L);
        for (int i = 0; i < 18; i++) {
            float a = alea.nextFloat() * Mth.TWO_PI;
            // Elevation ranges from -0.36 to 0.84 radians, biased upward.
            float el = (alea.nextFloat() - 0.3f) * 1.2f;
            float tete = Mth.frac(age * 0.06f + i * 0.11f);
            Vent.filer(c, trainees, (u, s) -> {
                float d = 0.6f + u * r;
                s[0] = Mth.cos(a) * Mth.cos(el) * d;
                // Offset by 1 to match the bubble's translate, since c is taken outside that push.
                s[1] = 1f + Mth.sin(el) * d;
                s[2] = Mth.sin(a) * Mth.cos(el) * d;
            }, tete, 0.22f, 0.14f, 0.75f * vie);
        }
    }

    /**
     * L'aura : un disque au pied de la cible et deux brins en spirale qui montent
     * sur toute sa hauteur.
     */
    private void aura(FormeVentEntity e, float age, float partiel, PoseStack pose,
            MultiBufferSource t) {
        Entity cible = e.level().getEntity(e.cible());
        float hauteur = cible != null ? cible.getBbHeight() : 1.8f;
        suivre(pose, e, cible, partiel);
        // No fade-in; the aura only fades over its last 10 ticks.
        float vie = Mth.clamp((e.duree() - age) / 10f, 0f, 1f);
        if (vie <= 0f) return;

        VertexConsumer pied = t.getBuffer(Vent.souffle(age * 0.25f, 0f));
        Vent.disque(pose.last(), pied, 0.3f, 1.1f, 0.05f, 20, 0.8f * vie, 0f, 3f);

        // Deux spirales opposées autour de la cible.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < 2; i++) {
            float a0 = i * Mth.PI;
            Vent.filer(c, trainees, (u, s) -> {
                float a = a0 + u * 9f;
                s[0] = Mth.cos(a) * 0.75f;
                s[1] = u * (hauteur + 0.4f);
                s[2] = Mth.sin(a) * 0.75f;
            }, Mth.clamp(age / 20f, 0f, 1f) + 0.15f, 0.6f, 0.14f, 0.85f * vie);
        }
    }

    /**
     * La pique : une gaine d'air autour de la source et six brins qui montent en
     * tournant.
     */
    private void pique(FormeVentEntity e, float age, float partiel, PoseStack pose,
            MultiBufferSource t) {
        Entity source = e.level().getEntity(e.source());
        // Unlike prison and aura, a missing source draws nothing at all.
        if (source == null) return;
        suivre(pose, e, source, partiel);

        VertexConsumer gaine = t.getBuffer(Vent.souffle(age * 0.3f, age * 0.4f));
        Vent.tronc(pose.last(), gaine, 0.35f, 0.9f, -0.4f, 2.4f, 18, 0.85f, 0f, 2f, 1.5f);
        // Les brins qui tournent autour de la gaine.
        Cadre c = Cadre.de(pose);
        VertexConsumer trainees = t.getBuffer(Vent.trainees());
        for (int i = 0; i < 6; i++) {
            float a = i * Mth.TWO_PI / 6f + age * 0.3f;
            Vent.filer(c, trainees, (u, s) -> {
                s[0] = Mth.cos(a) * (0.3f + u * 0.4f);
                s[1] = 0.6f + u * 3.5f;
                s[2] = Mth.sin(a) * (0.3f + u * 0.4f);
            }, 1f, 1f, 0.12f, 0.8f);
        }
    }

    /** Remet le repère au point suivi — tant qu'on le connaît. */
    private static void suivre(PoseStack pose, FormeVentEntity e, @Nullable Entity cible, float partiel) {
        // With no entity to follow, the pose stays on the form. Any translation lasts until the
        // pop in render.
        if (cible == null) return;
        Vec3 ici = e.getPosition(partiel);
        Vec3 la = cible.getPosition(partiel);
        pose.translate(la.x - ici.x, la.y - ici.y, la.z - ici.z);
    }

    /** Deux axes du plan perpendiculaire à une direction : six composantes (axe, axe). */
    private static float[] perpendiculaires(float dx, float dy, float dz) {
        // Ancre choisie hors de la direction pour que le produit vectoriel ne soit
        // jamais nul.
        float rx = Math.abs(dy) < 0.95f ? 0f : 1f;
        // The anchor is +Y unless the direction is nearly vertical (|dy| >= 0.95), when it becomes
        // +X. For d=(0,0,1) this gives u=(-1,0,0) and v=(0,-1,0).
        float ry = Math.abs(dy) < 0.95f ? 1f : 0f;
        // d x ancre.
        float ux = -dz * ry;
        float uy = dz * rx;
        float uz = dx * ry - dy * rx;
        float n = Mth.sqrt(ux * ux + uy * uy + uz * uz) + 1e-6f;
        // The tiny term stops a zero direction from dividing by zero; the axes then come out as
        // zeros. If the direction is not unit length, v below has length |d| rather than 1.
        ux /= n;
        uy /= n;
        uz /= n;
        // d x u.
        float vx = dy * uz - dz * uy;
        float vy = dz * ux - dx * uz;
        float vz = dx * uy - dy * ux;
        return new float[]{ux, uy, uz, vx, vy, vz};
    }

    // Texture exigée par EntityRenderer.
    @Override
    public ResourceLocation getTextureLocation(FormeVentEntity entite) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
