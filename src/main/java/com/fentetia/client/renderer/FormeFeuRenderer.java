package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fentetia.client.vfx.Cadre;
import com.fentetia.client.vfx.Eclair;
import com.fentetia.entity.FormeFeuEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Rendu d'une {@link FormeFeuEntity} : selon {@code forme()}, une méthode dédiée trace les flammes,
 * les éclairs et les lueurs de la forme au moyen de {@link Cadre} et {@link Eclair}.
 */
public class FormeFeuRenderer extends EntityRenderer<FormeFeuEntity> {

    public FormeFeuRenderer(EntityRendererProvider.Context contexte) {
        super(contexte);
        // No shadow under any of the effects.
        shadowRadius = 0f;
    }

    @Override
    public void render(FormeFeuEntity forme, float yaw, float partiel, PoseStack pose, MultiBufferSource tampons, int lumiere) {
        // Adding the partial tick keeps every animation smooth between ticks. All timings below
        // are in these units of age.
        float age = forme.tickCount + partiel;
        // Every pose.translate done by souffle, dome, siphon and aura (through suivre) stays
        // inside this push/pop, so it never reaches the next renderer.
        pose.pushPose();
        switch (forme.forme()) {
            case 0 -> boule(forme, age, pose, tampons, 1f, 6);
            case 1 -> souffle(forme, age, partiel, pose, tampons);
            case 2 -> mur(forme, age, pose, tampons);
            case 3 -> sillage(forme, age, pose, tampons);
            case 4 -> pilier(age, pose, tampons);
            case 5 -> dome(forme, age, partiel, pose, tampons);
            case 6 -> boule(forme, age, pose, tampons, 1.9f, 10);
            case 7 -> disque(forme, age, pose, tampons);
            case 8 -> lame(forme, age, pose, tampons);
            case 9 -> eclair(forme, age, pose, tampons, 0.16f, 8f, 3);
            case 10 -> impact(forme, age, pose, tampons);
            case 11 -> siphon(forme, age, partiel, pose, tampons);
            case 12 -> nuee(forme, age, pose, tampons);
            case 13 -> lance(forme, age, pose, tampons);
            case 14 -> decharge(forme, age, pose, tampons, 2.2f, 14f, 9);
            case 15 -> eclair(forme, age, pose, tampons, 0.085f, 6f, 1);
            case 16 -> aura(forme, age, partiel, pose, tampons);
            case 17 -> eclat(forme, age, pose, tampons);
            // Unknown form values draw nothing.
            default -> {
            }
        }
        pose.popPose();
    }

    // -------------------------------------------------------------------------------- boule / nova

    /** Boule de feu : langues de flamme autour d'un socle, traîne derrière, halo. */
    private void boule(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons, float taille, int traine) {
        Cadre cadre = Cadre.de(pose);
        Vec3 sens = entite.sens();
        float sx = (float) sens.x;
        float sy = (float) sens.y;
        float sz = (float) sens.z;
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);

        // Coeur : huit langues réparties en spirale autour du socle, inclinées vers l'arrière.
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        float base = -0.30f * taille;
        for (int i = 0; i < 8; i++) {
            float ang = i * 2.39996f + age * 0.35f;
            // The radius cycles through 0.06, 0.13 and 0.20 × taille.
            float r = (0.06f + i % 3 * 0.07f) * taille;
            float hauteurFlamme = (0.62f + 0.14f * Mth.sin(age * 0.9f + i * 1.7f)) * taille;
            // + binds tighter than &, so this reads (i + floor(age / 2)) & 1, and the two sprites
            // swap every 2 units of age. The (int) cast acts as floor because age is never
            // negative.
            cadre.flamme(tamponFlammes, (i + (int) (age * 0.5f) & 1) == 0 ? feu0 : feu1,
                    Mth.cos(ang) * r, base + (i & 1) * 0.05f * taille, Mth.sin(ang) * r,
                    hauteurFlamme * 0.66f, hauteurFlamme, -sx * 0.55f, -sy * 0.55f, -sz * 0.55f, (i & 1) == 0);
        }

        // Traîne : la boule s'allonge des flammes dans son sillage.
        for (int k = 1; k <= traine; k++) {
            // The trail reaches traine × 0.30 × taille behind: 1.8 for the small ball, 5.7 for the
            // large one.
            float d = k * 0.30f * taille;
            // Never reaches 0, so the last trail flame stays visible. With traine 6 it runs from
            // 6/7 down to 1/7.
            float reste = 1f - k / (traine + 1f);
            float hauteurFlamme = 0.58f * taille * reste * (0.8f + 0.2f * Mth.sin(age * 1.3f + k * 2.1f));
            float ox = Mth.sin(age * 0.7f + k * 1.9f) * 0.07f * taille;
            float oz = Mth.cos(age * 0.6f + k * 1.3f) * 0.07f * taille;
            cadre.flamme(tamponFlammes, (k + (int) (age * 0.5f) & 1) == 0 ? feu1 : feu0,
                    -sx * d + ox, -sy * d + base * reste, -sz * d + oz,
                    hauteurFlamme * 0.62f, hauteurFlamme, -sx * 0.4f, -sy * 0.4f, -sz * 0.4f, (k & 1) == 1);
        }

        // Halo : enveloppe pulsante, coeur clair, et une lueur sombre décalée derrière.
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        // Pulses between 0.84 and 1.0.
        float pouls = 0.92f + 0.08f * Mth.sin(age * 1.7f);
        cadre.lueur(tamponHalo, 0, 0, 0, 1.35f * taille * pouls, 0.55f, 0.20f, 0.04f);
        cadre.lueur(tamponHalo, 0, 0, 0, 0.55f * taille, 0.95f, 0.72f, 0.34f);
        cadre.lueur(tamponHalo, -sx * 0.8f * taille, -sy * 0.8f * taille, -sz * 0.8f * taille, 0.95f * taille, 0.32f, 0.10f, 0.02f);
    }

    // ---------------------------------------------------------------------------------- souffle

    /**
     * Souffle de feu : un cône de langues de flamme qui part des yeux du lanceur, dans l'axe de son
     * regard, et s'élargit avec la distance.
     */
    private void souffle(FormeFeuEntity entite, float age, float partiel, PoseStack pose, MultiBufferSource tampons) {
        // Nothing is drawn while the caster is unknown on this client or is not a living entity.
        if (!(entite.level().getEntity(entite.source()) instanceof LivingEntity lanceur)) {
            return;
        }
        // Fondu d'entrée et de sortie.
        float vie = Mth.clamp(age / 3f, 0f, 1f) * Mth.clamp((30f - age) / 7f, 0f, 1f);
        if (vie <= 0f) {
            return;
        }
        // On s'ancre aux yeux du lanceur.
        Vec3 oeil = lanceur.getEyePosition(partiel);
        Vec3 ici = entite.getPosition(partiel);
        // The pose starts at the entity's interpolated position; this shifts it to the caster's
        // eyes, both taken at the same partial tick.
        pose.translate(oeil.x - ici.x, oeil.y - ici.y, oeil.z - ici.z);

        Vec3 regard = lanceur.getViewVector(partiel);
        float rx = (float) regard.x;
        float ry = (float) regard.y;
        float rz = (float) regard.z;
        // Two axes across the view direction let the cone open sideways (base[0..2]) and
        // vertically (base[3..5]).
        float[] base = perpendiculaires(rx, ry, rz);
        Cadre cadre = Cadre.de(pose);
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);

        // Les paires de flammes défilent le long du cône : la partie fractionnaire du flux décale
        // leur position, la partie entière leur rang.
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        // Pairs advance 0.45 slots per unit of age, so each slot takes about 2.2 ticks and a pair
        // crosses all ten slots in about 22 ticks.
        float flux = age * 0.45f;
        int decalage = Mth.floor(flux);
        float fraction = flux - decalage;
        for (int i = 0; i < 10; i++) {
            // ratio stays in [0, 1). At i = 9 with fraction just below 1 it is about 0.999, so
            // dist ends just under 5.9 and the opening just under 1.10.
            float ratio = (i + fraction) / 10f;          // 0 = gueule, 1 = plus loin
            // rang = i - decalage stays with a flame as it moves outward. When fraction wraps,
            // decalage grows by one, and the flame now in slot i + 1 keeps the same rang, so its
            // angle and sprite do not jump. Rang goes negative over time; the & tests still yield
            // 0 or 1 on negative ints.
            int rang = i - decalage;
            // L'angle de chaque paire dépend de son rang, son ouverture de sa distance.
            float dist = 1.6f + ratio * 4.3f;
            float ouverture = 0.05f + ratio * 1.05f;
            for (int k = 0; k < 2; k++) {
                // k × π places the two flames of a pair on opposite sides of the axis.
                float ang = rang * 2.1f + k * (float) Math.PI;
                float ox = Mth.cos(ang) * ouverture;
                float oy = Mth.sin(ang) * ouverture * 0.7f;     // un peu plus large sur les côtés qu'en hauteur
                float x = rx * dist + base[0] * ox + base[3] * oy;
                float y = ry * dist + base[1] * ox + base[4] * oy - 0.12f;  // légèrement abaissé
                float z = rz * dist + base[2] * ox + base[5] * oy;
                // Size grows from 0.4 at the mouth to about 0.80 at the far end (1.45 × 0.55),
                // scaled by vie.
                float taille = (0.4f + ratio * 1.05f) * vie * (1f - ratio * ratio * 0.45f);
                cadre.flamme(tamponFlammes, (rang + k & 1) == 0 ? feu0 : feu1,
                        x, y - taille * 0.42f, z, taille * 0.7f, taille, rx * 0.45f, ry * 0.45f, rz * 0.45f, (rang + k & 2) == 0);
            }
        }

        // Halo chaud le long du cône, qui grossit avec la distance.
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        for (int i = 0; i < 4; i++) {
            float ratio = 0.2f + i * 0.25f;
            float dist = 1.6f + ratio * 4.3f;
            float force = vie * (1f - ratio * 0.5f);
            cadre.lueur(tamponHalo, rx * dist, ry * dist - 0.10f, rz * dist, 0.8f + ratio * 1.6f, 0.50f * force, 0.19f * force, 0.04f * force);
        }
    }

    // ------------------------------------------------------------------------------------- mur

    /**
     * Mur de feu : une rangée de dalles enflammées le long du cap.
     */
    private void mur(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons) {
        // Montée en 8 ticks, extinction vers 100.
        float vie = Mth.clamp(age / 8f, 0f, 1f) * Mth.clamp((100f - age) / 16f, 0f, 1f);
        if (vie <= 0f) {
            return;
        }
        Cadre cadre = Cadre.de(pose);
        float yaw = entite.cap() * Mth.DEG_TO_RAD;
        float dx = Mth.cos(yaw);
        float dz = Mth.sin(yaw);
        int nombre = 13;
        // With 13 slabs, milieu is 6 and offsets run from -5.7 to 5.7 along the heading.
        float milieu = (nombre - 1) * 0.5f;
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);

        // Chaque dalle porte trois flammes étagées, posées à la hauteur du sol donnée par solMur.
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        for (int j = 0; j < nombre; j++) {
            float offset = (j - milieu) * 0.95f;
            float x = dx * offset;
            float z = dz * offset;
            // solMur is read with indices 0..12, one per slab.
            float y = entite.solMur(j);
            float respire = 0.82f + 0.18f * Mth.sin(age * 0.55f + j * 1.37f);
            // Flammes plus basses vers les bords du mur.
            float bord = 1f - Math.abs(j - milieu) / (milieu + 3f);
            float hauteurFlamme = 3.4f * vie * respire * (0.55f + 0.45f * bord);
            cadre.flamme(tamponFlammes, (j & 1) == 0 ? feu0 : feu1, x, y - 0.05f, z,
                    hauteurFlamme * 0.62f, hauteurFlamme * 0.62f, (j & 2) == 0);
            // Deux mèches plus fines, placées plus haut.
            cadre.flamme(tamponFlammes, (j & 1) == 0 ? feu1 : feu0, x + dx * 0.20f, y + hauteurFlamme * 0.3f, z + dz * 0.20f,
                    hauteurFlamme * 0.45f, hauteurFlamme * 0.55f, (j & 2) != 0);
            cadre.flamme(tamponFlammes, (j & 1) == 0 ? feu0 : feu1, x - dx * 0.15f, y + hauteurFlamme * 0.58f, z - dz * 0.15f,
                    hauteurFlamme * 0.30f, hauteurFlamme * 0.45f, (j & 1) == 0);
        }

        // Lueurs rousses, basse et haute, une dalle sur deux.
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        // Even slabs only: 7 pairs of glows.
        for (int j = 0; j < nombre; j += 2) {
            float offset = (j - milieu) * 0.95f;
            float y = entite.solMur(j);
            cadre.lueur(tamponHalo, dx * offset, y + 0.5f, dz * offset, 1.6f, 0.42f * vie, 0.15f * vie, 0.03f * vie);
            cadre.lueur(tamponHalo, dx * offset, y + 1.9f, dz * offset, 2.0f, 0.20f * vie, 0.06f * vie, 0.01f * vie);
        }
    }

    // --------------------------------------------------------------------------------- sillage

    /** Rideau de flammes debout derrière un dash enflammé. */
    private void sillage(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons) {
        Cadre cadre = Cadre.de(pose);
        Vec3 sens = entite.sens();
        float sx = (float) sens.x;
        float sz = (float) sens.z;
        // A horizontal right-hand vector. A vertical sens makes it zero, and all five points then
        // fall on the origin.
        float droiteX = -sz;
        float droiteZ = sx;
        // Full size at age 2; there is no fade-out here.
        float vie = Mth.clamp(age / 2f, 0f, 1f);
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);

        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        for (int k = -2; k <= 2; k++) {
            float offset = k * 0.42f;
            float respire = 0.82f + 0.18f * Mth.sin(age * 1.1f + k * 1.7f);
            // Centre flames 1.15 high, outer ones 0.79.
            float hauteurFlamme = (1.15f - Math.abs(k) * 0.18f) * respire * vie;
            // Deux flammes par point, la seconde plus petite et en retrait.
            cadre.flamme(tamponFlammes, (k & 1) == 0 ? feu0 : feu1, droiteX * offset, 0f, droiteZ * offset,
                    hauteurFlamme * 0.66f, hauteurFlamme, -sx * 0.5f, 0f, -sz * 0.5f, k < 0);
            cadre.flamme(tamponFlammes, (k & 1) == 0 ? feu1 : feu0, droiteX * offset - sx * 0.6f, 0f, droiteZ * offset - sz * 0.6f,
                    hauteurFlamme * 0.50f, hauteurFlamme * 0.70f, -sx * 0.4f, 0f, -sz * 0.4f, k > 0);
        }

        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.lueur(tamponHalo, 0, 0.45f, 0, 1.5f, 0.50f * vie, 0.18f * vie, 0.03f * vie);
        cadre.sol(tamponHalo, 0, 0.04f, 0, 1.4f, 0, 0.35f * vie, 0.12f * vie, 0.02f * vie);
    }

    // ----------------------------------------------------------------------------------- pilier

    /**
     * Pilier de feu : cercle de flammes au sol pendant la préparation, puis colonne qui jaillit
     * (jet) et s'éteint (fin).
     */
    private void pilier(float age, PoseStack pose, MultiBufferSource tampons) {
        Cadre cadre = Cadre.de(pose);
        // Timeline: ground ring for ages 0–8, jet rising 8–11, fade between 19 and 26, ground wave
        // 8–16.
        float prepa = Mth.clamp(age / 8f, 0f, 1f);
        float jet = Mth.clamp((age - 8f) / 3f, 0f, 1f);
        float fin = Mth.clamp((26f - age) / 7f, 0f, 1f);
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);

        // Avant le jet, seul un cercle de flammes grandit au sol.
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        float hauteur = 6.2f * jet;
        // At exactly age 8 the else branch runs with jet 0, so every shaft ring sits at y = 0
        // until the jet lifts it.
        if (age < 8f) {
            for (int i = 0; i < 10; i++) {
                float ang = i * (float) (Math.PI * 2) / 10f + age * 0.08f;
                float hauteurFlamme = (0.20f + 0.45f * prepa) * (0.8f + 0.2f * Mth.sin(age * 1.1f + i));
                cadre.flamme(tamponFlammes, (i & 1) == 0 ? feu0 : feu1, Mth.cos(ang) * 1.3f, 0.02f, Mth.sin(ang) * 1.3f,
                        hauteurFlamme * 0.7f, hauteurFlamme, (i & 2) == 0);
            }
        } else {
            // Fût : un anneau de mèches fines, tourné d'une spire à l'autre.
            for (int k = 0; k < 10; k++) {
                // Rings are spaced hauteur / 10, which is 0.62 at full jet; the radius narrows
                // from 0.55 to 0.325.
                float y = k * hauteur / 10f;
                float r = 0.55f - k * 0.025f;
                float hauteurFlamme = (1.35f - k * 0.06f) * fin * (0.85f + 0.15f * Mth.sin(age * 0.9f + k));
                for (int m = 0; m < 3; m++) {
                    float ang = m * (float) (Math.PI * 2) / 3f + k * 0.9f + age * 0.30f;
                    cadre.flamme(tamponFlammes, (k + m & 1) == 0 ? feu0 : feu1, Mth.cos(ang) * r, y, Mth.sin(ang) * r,
                            hauteurFlamme * 0.75f, hauteurFlamme, (k + m & 2) == 0);
                }
            }
            // Le chapiteau s'épanouit : langues inclinées qui s'écartent en corolle.
            for (int m = 0; m < 6; m++) {
                float ang = m * (float) (Math.PI * 2) / 6f + age * 0.2f;
                float ox = Mth.cos(ang);
                float oz = Mth.sin(ang);
                float hauteurFlamme = 1.1f * fin * jet;
                cadre.flamme(tamponFlammes, (m & 1) == 0 ? feu1 : feu0, ox * 0.5f, hauteur - 0.2f, oz * 0.5f,
                        hauteurFlamme * 0.7f, hauteurFlamme, ox * 0.6f, 0, oz * 0.6f, (m & 1) == 0);
            }
            // Cercle de flammes au pied du fût.
            for (int i = 0; i < 8; i++) {
                float ang = i * (float) (Math.PI * 2) / 8f - age * 0.12f;
                float hauteurFlamme = 0.7f * fin;
                cadre.flamme(tamponFlammes, (i & 1) == 0 ? feu0 : feu1, Mth.cos(ang) * 1.1f, 0, Mth.sin(ang) * 1.1f,
                        hauteurFlamme * 0.7f, hauteurFlamme, (i & 2) == 0);
            }
        }

        // Lueur au sol pendant la préparation ; ensuite lueurs le long de la colonne, coeur et sol.
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        if (age < 8f) {
            cadre.sol(tamponHalo, 0, 0.04f, 0, 1.9f, 0, 0.50f * prepa, 0.17f * prepa, 0.03f * prepa);
        } else {
            for (int k = 0; k < 6; k++) {
                cadre.lueur(tamponHalo, 0, k * 1.15f * jet + 0.3f, 0, 1.5f, 0.55f * fin, 0.24f * fin, 0.05f * fin);
            }
            cadre.lueur(tamponHalo, 0, 0.5f, 0, 1.0f, 0.90f * fin, 0.70f * fin, 0.35f * fin);    // le coeur du fût
            cadre.sol(tamponHalo, 0, 0.04f, 0, 2.4f, 0, 0.55f * fin, 0.20f * fin, 0.04f * fin);
        }

        // L'onde du jet : anneau de lumière au sol qui s'élargit.
        if (age >= 8f && age < 16f) {
            float p = (age - 8f) / 8f;
            float force = 1f - p;
            VertexConsumer tamponAnneau = tampons.getBuffer(Cadre.lueur(Cadre.ANNEAU));
            cadre.sol(tamponAnneau, 0, 0.06f, 0, 0.6f + p * 3.4f, 0, 0.90f * force, 0.40f * force, 0.10f * force);
        }
    }

    // ------------------------------------------------------------------------------------ dôme

    /**
     * Dôme de flammes centré sur le lanceur : étages de flammes à élévations croissantes, lueurs,
     * reflet au sol et onde périodique.
     */
    private void dome(FormeFeuEntity entite, float age, float partiel, PoseStack pose, MultiBufferSource tampons) {
        // Centres the dome on the caster when it exists; otherwise it stays on the entity.
        suivre(pose, entite, entite.level().getEntity(entite.source()), partiel);
        // Ouverture en 6 ticks, extinction vers 50.
        float ouvre = Mth.clamp(age / 6f, 0f, 1f);
        // Fades out between ages 42 and 50.
        float vie = ouvre * Mth.clamp((50f - age) / 8f, 0f, 1f);
        if (vie <= 0f) {
            return;
        }
        Cadre cadre = Cadre.de(pose);
        // La calotte s'ouvre d'abord (expansion rapide) puis reste.
        float rayon = 0.6f + 2.0f * (1f - (1f - ouvre) * (1f - ouvre));

        // nombres and elevations must have the same length; elevations are in radians.
        int[] nombres = {16, 13, 10, 6, 2}; // nombre de flammes par étage, de bas en haut
        float[] elevations = {0f, 0.38f, 0.76f, 1.12f, 1.42f};
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        for (int etage = 0; etage < nombres.length; etage++) {
            // cos and sin of the elevation place each tier on a sphere of radius rayon.
            float rr = Mth.cos(elevations[etage]) * rayon;
            float yy = Mth.sin(elevations[etage]) * rayon;
            for (int i = 0; i < nombres[etage]; i++) {
                float az = i * (float) (Math.PI * 2) / nombres[etage] + etage * 0.4f + age * 0.025f;
                float hauteurFlamme = (0.85f - etage * 0.08f) * vie * (0.8f + 0.2f * Mth.sin(age * 0.8f + i * 1.9f + etage));
                // Pied de la flamme un peu sous son étage.
                cadre.flamme(tamponFlammes, (i + etage & 1) == 0 ? feu0 : feu1, Mth.cos(az) * rr, yy - hauteurFlamme * 0.3f,
                        Mth.sin(az) * rr, hauteurFlamme * 0.7f, hauteurFlamme, (i + etage & 2) == 0);
            }
        }

        // Lueurs autour du dôme et reflet chaud au sol.
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        for (int i = 0; i < 8; i++) {
            float az = i * (float) (Math.PI * 2) / 8f + age * 0.025f;
            cadre.lueur(tamponHalo, Mth.cos(az) * rayon, 0.4f, Mth.sin(az) * rayon, 1.4f, 0.40f * vie, 0.14f * vie, 0.03f * vie);
        }
        cadre.sol(tamponHalo, 0, 0.05f, 0, rayon * 1.15f, 0, 0.30f * vie, 0.10f * vie, 0.02f * vie);

        // L'onde : anneau qui s'élargit au sol, relancé toutes les 10 unités d'âge.
        float phase = (age - 5f) % 10f;
        if (age > 5f && phase < 5f) {
            float p = phase / 5f;
            float force = (1f - p) * vie;
            VertexConsumer tamponAnneau = tampons.getBuffer(Cadre.lueur(Cadre.ANNEAU));
            cadre.sol(tamponAnneau, 0, 0.07f, 0, 0.5f + p * rayon, 0, 0.80f * force, 0.35f * force, 0.08f * force);
        }
    }

    // ------------------------------------------------------------------------- disque / bouclier

    /**
     * Disque de feu : couronne de flammes tournante et noyau qui tourne en sens inverse.
     */
    private void disque(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons) {
        Cadre cadre = Cadre.de(pose);
        Vec3 sens = entite.sens();
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);

        // Couronne extérieure inclinée à l'opposé de sa rotation, puis noyau contrarotatif.
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        for (int i = 0; i < 12; i++) {
            float ang = i * (float) (Math.PI * 2) / 12f + age * 0.55f;
            // Tangent to the circle in the direction ang increases. Each crown flame tilts against
            // it, trailing its own rotation.
            float tx = -Mth.sin(ang);
            float tz = Mth.cos(ang);
            float hauteurFlamme = 0.55f * (0.85f + 0.15f * Mth.sin(age * 1.2f + i));
            cadre.flamme(tamponFlammes, (i & 1) == 0 ? feu0 : feu1, Mth.cos(ang) * 0.85f, -0.15f, Mth.sin(ang) * 0.85f,
                    hauteurFlamme * 0.6f, hauteurFlamme, -tx * 0.8f, -0.30f, -tz * 0.8f, (i & 1) == 0);
        }
        for (int i = 0; i < 6; i++) {
            // The minus sign turns the core against the crown.
            float ang = i * (float) (Math.PI * 2) / 6f - age * 0.40f;
            float hauteurFlamme = 0.45f;
            cadre.flamme(tamponFlammes, (i & 1) == 0 ? feu1 : feu0, Mth.cos(ang) * 0.38f, -0.20f, Mth.sin(ang) * 0.38f,
                    hauteurFlamme * 0.65f, hauteurFlamme, (i & 1) == 1);
        }

        // Halo : coeur clair, enveloppe, lueur décalée derrière, et anneau tournant.
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.lueur(tamponHalo, 0, 0, 0, 0.75f, 0.9f, 0.62f, 0.25f);
        cadre.lueur(tamponHalo, 0, 0, 0, 1.5f, 0.42f, 0.14f, 0.03f);
        cadre.lueur(tamponHalo, (float) -sens.x * 0.9f, (float) -sens.y * 0.9f, (float) -sens.z * 0.9f, 1.0f, 0.25f, 0.08f, 0.01f);
        VertexConsumer tamponAnneau = tampons.getBuffer(Cadre.lueur(Cadre.ANNEAU));
        // The ring spins at 0.55 per unit of age, matching the crown's rotation rate.
        cadre.sol(tamponAnneau, 0, -0.10f, 0, 1.05f, age * 0.55f, 0.75f, 0.32f, 0.06f);
    }

    // ------------------------------------------------------------------------------------- lame

    /** Lame de feu en arc horizontal devant le lanceur. */
    private void lame(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons) {
        Cadre cadre = Cadre.de(pose);
        Vec3 sens = entite.sens();
        float sx = (float) sens.x;
        float sz = (float) sens.z;
        float droiteX = -sz;
        float droiteZ = sx;
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);

        // Front de flammes en arc, plus hautes au centre, inclinées vers l'arrière.
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        for (int k = -5; k <= 5; k++) {
            // part runs from -1 to 1, so ang spans ±1.05 rad.
            float part = k / 5f;                    // -1..1
            float ang = part * 1.05f;
            // arc : les extrémités reculent, le centre reste devant
            float avance = (Mth.cos(ang) - 1f) * 0.8f;
            float lat = Mth.sin(ang) * 1.6f;
            float x = droiteX * lat + sx * avance;
            float z = droiteZ * lat + sz * avance;
            // Centre flames 1.30 high, end flames 0.60.
            float hauteurFlamme = (1.30f - Math.abs(part) * 0.7f) * (0.85f + 0.15f * Mth.sin(age * 1.4f + k));
            cadre.flamme(tamponFlammes, (k & 1) == 0 ? feu0 : feu1, x, -0.35f, z, hauteurFlamme * 0.55f, hauteurFlamme,
                    -sx * 0.55f, 0, -sz * 0.55f, k < 0);
        }
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        for (int k = -2; k <= 2; k++) {
            // The same arc as the flames, sampled at part = -1, -0.5, 0, 0.5 and 1.
            float ang = k / 2f * 1.05f;
            float x = droiteX * Mth.sin(ang) * 1.6f + sx * (Mth.cos(ang) - 1f) * 0.80f;
            float z = droiteZ * Mth.sin(ang) * 1.6f + sz * (Mth.cos(ang) - 1f) * 0.80f;
            cadre.lueur(tamponHalo, x, 0.1f, z, 1.0f, 0.42f, 0.15f, 0.03f);
        }
    }

    // ----------------------------------------------------------------------- éclair / décharge

    /**
     * Éclair : trait ramifié de l'origine jusqu'à {@code sens * mesure}, avec lueurs aux deux
     * extrémités.
     */
    private void eclair(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons,
                        float largeur, float duree, int branches) {
        // Pleine intensité pendant 2 ticks, puis s'efface jusqu'à la durée.
        float vie = age < 2f ? 1f : Mth.clamp(1f - (age - 2f) / (duree - 2f), 0f, 1f);
        if (vie <= 0f) {
            return;
        }
        // Crépitement : l'intensité varie d'un instant à l'autre.
        vie *= Eclair.crepite(entite.getId(), age);
        Cadre cadre = Cadre.de(pose);
        Vec3 sens = entite.sens();
        // A floor of 0.3 keeps a zero or negative mesure from collapsing the bolt to a point.
        float longueur = Math.max(0.3f, entite.mesure());
        float bx = (float) sens.x * longueur;
        float by = (float) sens.y * longueur;
        float bz = (float) sens.z * longueur;

        // Longer bolts get more subdivision: 10 gives 5 levels, 13 gives 6, 3 gives 4.
        int niveaux = longueur > 12f ? 6 : longueur > 4f ? 5 : 4;
        VertexConsumer tamponTraits = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
        // Graine dépendant de l'âge : le tracé change au fil du temps.
        Eclair.frapper(cadre, tamponTraits, Eclair.graine(entite.getId(), age, 2), 0, 0, 0, bx, by, bz, niveaux,
                branches > 1 ? 0.055f : 0.11f, largeur, vie, branches, Eclair.ORAGE);

        // Lueurs bleutées au départ et, plus large, au point d'impact.
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.lueur(tamponHalo, 0, 0, 0, largeur * 4f, 0.45f * vie, 0.55f * vie, 1.0f * vie);
        cadre.lueur(tamponHalo, bx, by, bz, largeur * 9f, 0.50f * vie, 0.60f * vie, 1.0f * vie);
        if (branches > 1) {
            // Étoile au point d'impact pour les éclairs ramifiés.
            VertexConsumer tamponEtoile = tampons.getBuffer(Cadre.lueur(Cadre.ETOILE));
            cadre.lueur(tamponEtoile, bx, by, bz, 1.3f * vie, age * 0.30f, 0.80f * vie, 0.88f * vie, 1.0f * vie);
        }
    }

    /**
     * Impact d'éclair : arcs rayonnants au ras du sol, lueurs, onde qui s'élargit et étoile au début.
     */
    private void impact(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons) {
        // Montée en 2 ticks, puis extinction sur 16.
        float vie = age < 2f ? age / 2f : Mth.clamp(1f - (age - 2f) / 16f, 0f, 1f);
        if (vie <= 0f) {
            return;
        }
        Cadre cadre = Cadre.de(pose);
        float crepite = vie * Eclair.crepite(entite.getId(), age);
        // The generator is read in a fixed order: angle, length, end height, then whatever frapper
        // draws. Reordering these calls reshapes every following arc.
        RandomSource alea = Eclair.graine(entite.getId(), age, 2);

        VertexConsumer tamponTraits = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
        for (int i = 0; i < 7; i++) {
            float ang = alea.nextFloat() * (float) (Math.PI * 2);
            float longueur = 1.2f + alea.nextFloat() * 1.8f;
            Eclair.frapper(cadre, tamponTraits, alea, 0, 0.1f, 0,
                    Mth.cos(ang) * longueur, 0.05f + alea.nextFloat() * 0.2f, Mth.sin(ang) * longueur,
                    3, 0.18f, 0.07f, crepite * 0.9f, 1, Eclair.ORAGE);
        }

        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.sol(tamponHalo, 0, 0.05f, 0, 3.2f, 0, 0.25f * vie, 0.32f * vie, 0.80f * vie);
        cadre.lueur(tamponHalo, 0, 0.6f, 0, 2.0f, 0.40f * crepite, 0.50f * crepite, 1.0f * crepite);
        if (age >= 2f && age < 10f) {
            float p = (age - 2f) / 8f;
            VertexConsumer tamponAnneau = tampons.getBuffer(Cadre.lueur(Cadre.ANNEAU));
            cadre.sol(tamponAnneau, 0, 0.08f, 0, 0.6f + p * 4f, 0, 0.50f * (1f - p), 0.65f * (1f - p), 1f - p);
        }
        if (age < 5f) {
            VertexConsumer tamponEtoile = tampons.getBuffer(Cadre.lueur(Cadre.ETOILE));
            cadre.lueur(tamponEtoile, 0, 0.8f, 0, 3f * (1f - age / 5f), age * 0.2f, 0.90f, 0.95f, 1.0f);
        }
    }

    /**
     * Décharge : éclairs qui partent en étoile autour du point, halo bleuté, lueur au sol, onde et
     * étoile au départ.
     */
    private void decharge(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons,
                          float portee, float duree, int nombre) {
        // Linear fade from 1 at age 0 to 0 at duree.
        float vie = Mth.clamp(1f - age / duree, 0f, 1f);
        if (vie <= 0f) {
            return;
        }
        Cadre cadre = Cadre.de(pose);
        float crepite = vie * Eclair.crepite(entite.getId(), age);
        RandomSource alea = Eclair.graine(entite.getId(), age, 1);

        VertexConsumer tamponTraits = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
        for (int i = 0; i < nombre; i++) {
            // Direction aléatoire autour du point (biais vers le haut).
            float ux = alea.nextFloat() * 2f - 1f;
            // uy spans -0.2..1.0 while ux and uz span -1..1, which biases bolts upward.
            float uy = alea.nextFloat() * 1.2f - 0.2f;
            float uz = alea.nextFloat() * 2f - 1f;
            // The 1e-4 keeps the division finite when all three draws are near zero.
            float norme = Mth.sqrt(ux * ux + uy * uy + uz * uz) + 1e-4f;
            // Dividing by norme makes the bolt length portee × 0.5..1.1. Example: portee 2.2 gives
            // 1.1..2.42.
            float longueur = portee * (0.5f + alea.nextFloat() * 0.6f) / norme;
            Eclair.frapper(cadre, tamponTraits, alea, 0, 0.2f, 0,
                    ux * longueur, 0.2f + uy * longueur, uz * longueur, 4, 0.15f, 0.09f, crepite, 1, Eclair.ORAGE);
        }

        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.lueur(tamponHalo, 0, 0.4f, 0, portee * (0.6f + 0.4f * vie), 0.35f * crepite, 0.45f * crepite, 1.0f * crepite);
        // Lueur au sol qui s'éteint avec la décharge.
        cadre.sol(tamponHalo, 0, 0.05f, 0, portee * 1.15f, 0, 0.20f * vie, 0.30f * vie, 0.70f * vie);
        if (age < 8f) {
            float p = age / 8f;
            VertexConsumer tamponAnneau = tampons.getBuffer(Cadre.lueur(Cadre.ANNEAU));
            // Over 8 ticks the ring grows from 0.5 to 0.5 + portee × 1.6, which is 4.02 for portee
            // 2.2.
            cadre.sol(tamponAnneau, 0, 0.07f, 0, 0.5f + p * portee * 1.6f, 0, 0.50f * (1f - p), 0.65f * (1f - p), 1.0f * (1f - p));
        }
        if (age < 5f) {
            VertexConsumer tamponEtoile = tampons.getBuffer(Cadre.lueur(Cadre.ETOILE));
            cadre.lueur(tamponEtoile, 0, 0.4f, 0, portee * 1.2f * (1f - age / 5f), age * 0.25f, 0.90f, 0.95f, 1.0f);
        }
    }

    // -------------------------------------------------------------------------------- siphon

    /**
     * Siphon : spirales d'éclairs qui montent autour de la cible et arc périodique vers le lanceur.
     */
    private void siphon(FormeFeuEntity entite, float age, float partiel, PoseStack pose, MultiBufferSource tampons) {
        Entity cible = entite.level().getEntity(entite.cible());
        Vec3 ancre = suivre(pose, entite, cible, partiel);
        // A floor of 0.4 keeps the spirals visible when the siphon radius is small.
        float rayon = Math.max(0.4f, entite.rayonSiphon());
        // L'intensité suit le rayon du siphon, sans descendre sous 0.15.
        float vie = Mth.clamp(rayon / 2.3f, 0.15f, 1f);
        // Without a target, a fixed height of 2.4 is used.
        float hauteur = cible != null ? cible.getBbHeight() + 0.6f : 2.4f;
        Cadre cadre = Cadre.de(pose);
        // One generator feeds the spiral jitter and then the arc. Changing how many values the
        // spirals draw changes the arc's shape as well.
        RandomSource alea = Eclair.graine(entite.getId(), age, 2);

        // Trois spirales qui se resserrent en montant.
        VertexConsumer tamponTraits = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
        for (int k = 0; k < 3; k++) {
            int nombre = 14;
            float[] points = new float[nombre * 3];
            for (int i = 0; i < nombre; i++) {
                // ratio runs from 0 at the foot to 1 at the top over the 14 points.
                float ratio = i / (float) (nombre - 1);
                // Each spiral starts a third of a turn from the previous one and winds 1.2 turns
                // from foot to top.
                float ang = k * (float) (Math.PI * 2) / 3f + ratio * (float) (Math.PI * 2) * 1.2f + age * 0.4f;
                // The radius narrows to 40% at the top, with ±0.09 of jitter.
                float r = rayon * (1f - ratio * 0.6f) + (alea.nextFloat() - 0.5f) * 0.18f;
                points[i * 3] = Mth.cos(ang) * r;
                points[i * 3 + 1] = ratio * hauteur + (alea.nextFloat() - 0.5f) * 0.12f;
                points[i * 3 + 2] = Mth.sin(ang) * r;
            }
            // Offsetting the id by k gives each spiral its own flicker.
            Eclair.tracer(cadre, tamponTraits, points, 0.07f, 0.85f * vie * Eclair.crepite(entite.getId() + k, age), Eclair.ORAGE);
        }

        // Arc vers le lanceur, 4 ticks sur 10.
        Entity source = entite.level().getEntity(entite.source());
        // Uses whole ticks rather than the interpolated age, so the arc steps instead of fading
        // smoothly. It is visible on ticks 0–3 of every 10, with intensity 1, 0.75, 0.5 and 0.25.
        float phase = entite.tickCount % 10;
        if (source != null && phase < 4f) {
            // Aims 60% up the caster's body. The result is relative to the anchor because suivre
            // has already moved the pose there.
            Vec3 arrivee = source.getPosition(partiel).add(0, source.getBbHeight() * 0.6, 0).subtract(ancre);
            Eclair.frapper(cadre, tamponTraits, alea, 0, hauteur * 0.55f, 0,
                    (float) arrivee.x, (float) arrivee.y, (float) arrivee.z, 5, 0.08f, 0.09f, 1f - phase / 4f, 1, Eclair.ORAGE);
        }

        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.lueur(tamponHalo, 0, hauteur * 0.5f, 0, rayon * 1.2f, 0.20f * vie, 0.30f * vie, 0.80f * vie);
        cadre.sol(tamponHalo, 0, 0.05f, 0, rayon * 1.3f, 0, 0.15f * vie, 0.22f * vie, 0.60f * vie);
        VertexConsumer tamponAnneau = tampons.getBuffer(Cadre.lueur(Cadre.ANNEAU));
        cadre.sol(tamponAnneau, 0, 0.07f, 0, rayon, age * 0.30f, 0.35f * vie, 0.50f * vie, 1.0f * vie);
    }

    // ---------------------------------------------------------------------------------- nuée

    /**
     * Nuée : petits arcs dans des directions aléatoires autour d'un noyau lumineux.
     */
    private void nuee(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons) {
        Cadre cadre = Cadre.de(pose);
        // Graine dépendant de l'âge : les arcs changent au fil du temps.
        RandomSource alea = Eclair.graine(entite.getId(), age, 1);
        VertexConsumer tamponTraits = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
        for (int i = 0; i < 6; i++) {
            float ux = alea.nextFloat() * 2f - 1f;
            float uy = alea.nextFloat() * 2f - 1f;
            float uz = alea.nextFloat() * 2f - 1f;
            // Normalising makes the length 0.5..1.4 whatever the random direction.
            float norme = Mth.sqrt(ux * ux + uy * uy + uz * uz) + 1e-4f;
            // Longueur entre 0.5 et 1.4, direction normalisée.
            float longueur = (0.5f + alea.nextFloat() * 0.9f) / norme;
            Eclair.frapper(cadre, tamponTraits, alea, 0, 0, 0, ux * longueur, uy * longueur, uz * longueur, 3, 0.22f, 0.06f, 0.80f, 0, Eclair.ORAGE);
        }
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.lueur(tamponHalo, 0, 0, 0, 0.45f, 0.9f, 0.95f, 1.0f);
        cadre.lueur(tamponHalo, 0, 0, 0, 1.3f, 0.30f, 0.40f, 1.0f);
        // Trois petites lueurs en orbite autour du noyau.
        for (int k = 0; k < 3; k++) {
            // Three glows a third of a turn apart; inc tilts each orbit differently.
            float ang = age * 0.6f + k * 2.094f;
            float inc = k * 1.1f;
            cadre.lueur(tamponHalo, Mth.cos(ang) * 0.5f, Mth.sin(ang + inc) * 0.3f, Mth.sin(ang) * 0.5f, 0.16f, 0.8f, 0.9f, 1.0f);
        }
        VertexConsumer tamponEtoile = tampons.getBuffer(Cadre.lueur(Cadre.ETOILE));
        cadre.lueur(tamponEtoile, 0, 0, 0, 0.9f, age * 0.10f, 0.55f, 0.65f, 1.0f);
    }

    // ----------------------------------------------------------------------------------- lance

    /**
     * Lance : rubans lumineux le long de l'axe de vol, traîne derrière, arcs sur l'axe et lueurs à
     * la pointe.
     */
    private void lance(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons) {
        Cadre cadre = Cadre.de(pose);
        Vec3 sens = entite.sens();
        float sx = (float) sens.x;
        float sy = (float) sens.y;
        float sz = (float) sens.z;

        // The shaft runs from 1.1 behind the origin to 1.3 ahead along sens.
        float[] axe = {-sx * 1.1f, -sy * 1.1f, -sz * 1.1f, sx * 1.3f, sy * 1.3f, sz * 1.3f};
        // The trail starts where the shaft's rear end is and reaches 4.2 behind.
        float[] traine = {-sx * 1.1f, -sy * 1.1f, -sz * 1.1f, -sx * 4.2f, -sy * 4.2f, -sz * 4.2f};
        // Rubans superposés, du plus large au plus fin, puis la traîne.
        VertexConsumer tamponTraits = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
        cadre.ruban(tamponTraits, axe, 2, 0.55f, 0.35f, 0.25f, 0.4f, 1.0f, 0.6f, 0.9f);
        cadre.ruban(tamponTraits, axe, 2, 0.2f, 0.12f, 0.7f, 0.85f, 1.0f, 0.9f, 1.0f);
        cadre.ruban(tamponTraits, axe, 2, 0.07f, 0.05f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f);
        cadre.ruban(tamponTraits, traine, 2, 0.4f, 0.05f, 0.3f, 0.45f, 1.0f, 0.5f, 0.0f);

        // Deux arcs le long de l'axe.
        RandomSource alea = Eclair.graine(entite.getId(), age, 1);
        for (int k = 0; k < 2; k++) {
            Eclair.frapper(cadre, tamponTraits, alea, axe[0], axe[1], axe[2],
                    axe[3], axe[4], axe[5], 4, 0.06f, 0.05f, 0.8f, 0, Eclair.ORAGE);
        }
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.lueur(tamponHalo, axe[3], axe[4], axe[5], 0.7f, 0.6f, 0.75f, 1.0f);
        cadre.lueur(tamponHalo, 0, 0, 0, 1.2f, 0.18f, 0.25f, 0.65f);
        VertexConsumer tamponEtoile = tampons.getBuffer(Cadre.lueur(Cadre.ETOILE));
        cadre.lueur(tamponEtoile, axe[3], axe[4], axe[5], 0.65f, age * 0.4f, 0.7f, 0.8f, 1.0f);
    }

    // ----------------------------------------------------------------------------------- éclat

    /**
     * Éclat : explosion de taille {@code mesure()} — flammes qui s'écartent en étoile, flash,
     * anneau au sol et étoile brève ; en plasma, une petite décharge à la place.
     */
    private void eclat(FormeFeuEntity entite, float age, PoseStack pose, MultiBufferSource tampons) {
        // A floor of 0.5 keeps small or zero mesure values visible.
        float taille = Math.max(0.5f, entite.mesure());
        // The whole explosion lasts 10 ticks; from age 10 on, vie is 0 and nothing is drawn.
        float p = Mth.clamp(age / 10f, 0f, 1f);
        float vie = 1f - p;
        if (vie <= 0f) {
            return;
        }
        if (entite.plasma()) {
            // The plasma variant keeps the same 10-tick life, with 6 bolts reaching 1.2 × taille.
            decharge(entite, age, pose, tampons, taille * 1.2f, 10f, 6);
            return;
        }
        Cadre cadre = Cadre.de(pose);
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        // Ease-out opening: p = 0.5 already gives 0.75.
        float ouvre = 1f - (1f - p) * (1f - p);
        for (int i = 0; i < 10; i++) {
            // Adding the entity id turns each explosion's star by a different angle.
            float ang = i * (float) (Math.PI * 2) / 10f + entite.getId();
            float dx = Mth.cos(ang);
            float dz = Mth.sin(ang);
            float d = taille * (0.15f + ouvre * 0.95f);
            // The 0.7 exponent makes flames shrink slower than vie at first: vie 0.5 gives about
            // 0.62.
            float hauteurFlamme = taille * 0.8f * (float) Math.pow(vie, 0.7);
            // Flammes en étoile qui s'écartent du centre en s'inclinant vers l'extérieur.
            cadre.flamme(tamponFlammes, (i & 1) == 0 ? feu0 : feu1, dx * d, -0.25f * taille, dz * d,
                    hauteurFlamme * 0.7f, hauteurFlamme, dx * 0.6f, 0f, dz * 0.6f, (i & 1) == 0);
        }
        float hauteurCentre = taille * 0.9f * vie;
        cadre.flamme(tamponFlammes, feu0, 0f, -0.3f * taille, 0f, hauteurCentre * 0.8f, hauteurCentre, false);
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        // Squaring makes the flash fade faster than the rest: p = 0.5 gives 0.25.
        float flash = vie * vie;
        cadre.lueur(tamponHalo, 0, 0, 0, taille * (0.8f + p * 0.8f), 1.0f * flash, 0.75f * flash, 0.40f * flash);    // flash qui s'élargit en s'éteignant
        cadre.lueur(tamponHalo, 0, 0, 0, taille * 1.7f, 0.6f * vie, 0.22f * vie, 0.04f * vie);
        VertexConsumer tamponAnneau = tampons.getBuffer(Cadre.lueur(Cadre.ANNEAU));
        cadre.sol(tamponAnneau, 0, -0.2f * taille, 0, taille * (0.3f + p * 1.6f), 0, 0.90f * vie, 0.40f * vie, 0.10f * vie);
        // The star shows only for the first 3.5 ticks, shrinking from full size to 0.
        if (p < 0.35f) {
            float q = 1f - p / 0.35f;
            VertexConsumer tamponEtoile = tampons.getBuffer(Cadre.lueur(Cadre.ETOILE));
            cadre.lueur(tamponEtoile, 0, 0, 0, taille * 1.2f * q, entite.getId(), 1.0f * q, 0.80f * q, 0.5f * q);
        }
    }

    // ----------------------------------------------------------------------------------- aura

    /**
     * Aura sur la cible : cercle de flammes à ses pieds, ou, en plasma, arcs le long du corps.
     */
    private void aura(FormeFeuEntity entite, float age, float partiel, PoseStack pose, MultiBufferSource tampons) {
        // Nothing is drawn unless the target is a living entity known to this client.
        if (!(entite.level().getEntity(entite.cible()) instanceof LivingEntity cible)) {
            return;
        }
        suivre(pose, entite, cible, partiel);
        float largeur = cible.getBbWidth();
        float hauteur = cible.getBbHeight();
        // Montée en 5 ticks, extinction à l'approche de duree().
        float vie = Mth.clamp(age / 5f, 0f, 1f) * Mth.clamp((entite.duree() - age) / 10f, 0f, 1f);
        if (vie <= 0f) {
            return;
        }
        Cadre cadre = Cadre.de(pose);

        if (entite.plasma()) {
            // Quatre arcs courts entre deux points de la surface du corps.
            RandomSource alea = Eclair.graine(entite.getId(), age, 2);
            VertexConsumer tamponTraits = tampons.getBuffer(Cadre.lueur(Cadre.TRAIT));
            // Arcs sit just outside the body at 65% of its width plus 0.05.
            float r = largeur * 0.65f + 0.05f;
            for (int i = 0; i < 4; i++) {
                float ang = alea.nextFloat() * (float) (Math.PI * 2);
                float y = alea.nextFloat() * hauteur;
                float ang2 = ang + (alea.nextFloat() - 0.5f) * 1.6f;
                // Clamped so the arc's end stays between the target's feet and its head.
                float y2 = Mth.clamp(y + (alea.nextFloat() - 0.5f) * hauteur * 0.6f, 0f, hauteur);
                Eclair.frapper(cadre, tamponTraits, alea, Mth.cos(ang) * r, y, Mth.sin(ang) * r,
                        Mth.cos(ang2) * r, y2, Mth.sin(ang2) * r, 3, 0.25f, 0.045f, 0.85f * vie, 0, Eclair.ORAGE);
            }
            // Faible lueur bleue au centre du corps.
            VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
            cadre.lueur(tamponHalo, 0, hauteur * 0.5f, 0, hauteur * 0.8f, 0.08f * vie, 0.12f * vie, 0.35f * vie);
            return;
        }

        // Cercle de flammes tournant aux pieds de la cible.
        TextureAtlasSprite feu0 = Cadre.sprite(Cadre.FEU_0);
        TextureAtlasSprite feu1 = Cadre.sprite(Cadre.FEU_1);
        VertexConsumer tamponFlammes = tampons.getBuffer(Cadre.flammes());
        float r = largeur * 0.8f + 0.15f;
        for (int i = 0; i < 8; i++) {
            float ang = i * (float) (Math.PI * 2) / 8f + age * 0.12f;
            float hauteurFlamme = 0.4f * vie * (0.8f + 0.2f * Mth.sin(age * 1.1f + i));
            cadre.flamme(tamponFlammes, (i & 1) == 0 ? feu0 : feu1, Mth.cos(ang) * r, 0.02f, Mth.sin(ang) * r,
                    hauteurFlamme * 0.7f, hauteurFlamme, (i & 2) == 0);
        }
        // The pulse swings between 0.5 and 1.0.
        float pouls = 0.75f + 0.25f * Mth.sin(age * 0.4f);
        VertexConsumer tamponHalo = tampons.getBuffer(Cadre.lueur(Cadre.HALO));
        cadre.lueur(tamponHalo, 0, hauteur + 0.5f, 0, 0.6f, 0.8f * vie * pouls, 0.3f * vie * pouls, 0.05f * vie * pouls);
        cadre.sol(tamponHalo, 0, 0.04f, 0, r + 0.5f, 0, 0.35f * vie, 0.12f * vie, 0.02f * vie);
        // Étoile pulsante au-dessus de la tête.
        VertexConsumer tamponEtoile = tampons.getBuffer(Cadre.lueur(Cadre.ETOILE));
        cadre.lueur(tamponEtoile, 0, hauteur + 0.5f, 0, 0.45f, age * 0.05f, 1.0f * vie * pouls, 0.55f * vie * pouls, 0.15f * vie * pouls);
    }

    /** Décale la pose sur la cible et renvoie sa position ; sans cible, reste sur l'entité. */
    private static Vec3 suivre(PoseStack pose, FormeFeuEntity entite, @Nullable Entity cible, float partiel) {
        // Returns the anchor in world coordinates, which callers use to aim relative to the moved
        // pose.
        Vec3 ici = entite.getPosition(partiel);
        if (cible == null) {
            return ici;
        }
        Vec3 la = cible.getPosition(partiel);
        // Moves the pose from the entity onto the target so that later drawing at the origin lands
        // on it.
        pose.translate(la.x - ici.x, la.y - ici.y, la.z - ici.z);
        return la;
    }

    /** Deux axes unitaires perpendiculaires à {@code (dx,dy,dz)}, renvoyés en six composantes
     *  {@code {ux, uy, uz, wx, wy, wz}}. */
    private static float[] perpendiculaires(float dx, float dy, float dz) {
        // The helper axis is world up unless the direction is within about 18° of vertical (|dy|
        // >= 0.95), where it switches to world X. This keeps the cross product below from going
        // near zero.
        float rx = Math.abs(dy) < 0.95f ? 0f : 1f;
        float ry = Math.abs(dy) < 0.95f ? 1f : 0f;
        // u = d × ref, then normalised. A zero direction gives n = 0 here. Example: d = (0, 0, 1)
        // gives ref = (0, 1, 0), u = (-1, 0, 0) and w = (0, -1, 0).
        float ux = -dz * ry;
        float uy = dz * rx;
        float uz = dx * ry - dy * rx;
        float n = Mth.sqrt(ux * ux + uy * uy + uz * uz);
        ux /= n; uy /= n; uz /= n;
        // w = d × u. It is a unit vector only when d has unit length, as the view vector passed by
        // souffle does.
        float wx = dy * uz - dz * uy;
        float wy = dz * ux - dx * uz;
        float wz = dx * uy - dy * ux;
        return new float[]{ux, uy, uz, wx, wy, wz};
    }

    @Override
    public ResourceLocation getTextureLocation(FormeFeuEntity entite) {
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
