package com.fentetia.hole.faune.s8.client;

/**
 * Géométrie du Lézard de Cristal — un petit reptile sur quatre pattes.
 *
 * <p>Le corps porte quatre pattes, une tête (yeux, cornes, museau et cristal) et cinq pics de
 * cristal ({@code pic0..pic4}). La queue est une chaîne de cinq segments
 * ({@code queue0..queue4}) terminée par {@code queue_pic_x}.</p>
 *
 * <p>Texture 128×128.</p>
 */
final class GeometrieLezardCristal {

    /**
     * Holds only static tables, so it is never instantiated. NOMS, PARENTS, POSES and BOITES are
     * parallel arrays of 21 entries. Index i describes the same bone in all four, and every parent
     * appears earlier in NOMS than its children. Adding or moving a bone means editing all four
     * arrays at the same index. Each tail link queue1..queue4 sits 3.4 along z from its parent
     * with a 0.18 yaw, so the bend adds up: queue4 is turned 0.72 relative to queue0. Each segment
     * box is 4 deep, so neighbouring segments overlap by 0.6.
     */
    private GeometrieLezardCristal() {}

    /** Taille de la texture de référence. */
    static final int TEX_L = 128;

    /**
     * texU and texV in BOITES are pixel positions in this 128×128 space; the highest, queue_pic_x
     * at u 124, still starts inside it. The five spikes step 2.1 along z, from -4.0 to 4.4, which
     * keeps them inside the body box's -5 to 5. Their rotZ alternates between -0.12 and +0.12.
     */
    static final int TEX_H = 128;

    /** Ordre canonique des os (parents déclarés avant). */
    static final String[] NOMS = {
        "corps", "pic0_x", "pic1_x", "pic2_x", "pic3_x", "pic4_x", "tete",
        "oeil_d_x", "corne_d_x", "patte_avd", "patte_ard",
        "oeil_g_x", "corne_g_x", "patte_avg", "patte_arg",
        "queue0", "queue1", "queue2", "queue3", "queue4",
        "queue_pic_x"
    };

    /** Parents alignés sur {@link #NOMS} ; {@code ""} = racine. */
    static final String[] PARENTS = {
        "", "corps", "corps", "corps", "corps", "corps", "corps",
        "tete", "tete", "corps", "corps",
        "tete", "tete", "corps", "corps",
        "corps", "queue0", "queue1", "queue2", "queue3", "queue4"   // queue_pic au bout de la queue
    };

    /**
     * Pose au repos de chaque os : {@code {x, y, z, rotX, rotY, rotZ}} (référence = parent).
     */
    static final float[][] POSES = {
        {0f, 21f, 0f, 0f, 0f, 0f},                 // corps
        {0f, -1.5f, -4.0f, -0.45f, 0.0f, -0.12f}, {0f, -1.5f, -1.9f, -0.45f, 0f, +0.12f}, // pic0, pic1
        {0f, -1.5f, +0.2f, -0.45f, 0.0f, -0.12f}, {0f, -1.5f, +2.3f, -0.45f, 0f, +0.12f}, {0f, -1.5f, +4.4f, -0.45f, 0f, -0.12f}, // pic2..pic4
        {0f, -0.5f, -5f, 0f, 0f, 0f},              // tete
        {1.9f, -1.3f, -2.4f, 0f, 0f, 0f},            // oeil_d_x
        {1.2f, -2.0f, -1.0f, -0.7f, 0f, +0.35f},    // corne_d_x
        {2.0f, .5f, -3.5f, 0f, 0f, 0.9f},          // patte_avd
        {2.0f, .5f, 3.5f, 0f, 0f, 0.9f},           // patte_ard
        {-1.9f, -1.3f, -2.4f, 0f, 0f, 0f},            // oeil_g_x
        {-1.2f, -2.0f, -1.0f, -0.7f, 0f, -0.35f},   // corne_g_x
        {-2.0f, .5f, -3.5f, 0f, 0f, -0.9f},       // patte_avg
        {-2.0f, .5f, 3.5f, 0f, 0f, -0.9f},        // patte_arg
        {0f, -.3f, +5.0f, -0.1f, 0f, 0f},               // queue0
        {0, 0, 3.4f, 0, 0.18f, 0}, {0, 0, 3.4f, 0, 0.18f, 0}, {0, 0, 3.4f, 0, 0.18f, 0},
        {0, 0, 3.4f, 0, 0.18f, 0}, // queue1..queue4
        {0f, -0.4f, +3.4f, -0.5f, 0f, 0f}    // queue_pic_x
    };

    /**
     * Boîtes : chacune {@code {texU, texV, dx, dy, dz, W, H, D, inflate}} — UV haut-gauche, coin
     * minimal relatif au pivot de l'os, taille et gonflement.
     */
    static final float[][][] BOITES = {
        // corps
        {{0, 0, -2f, -1.5f, -5f, 4, 3, 10, 0f}, {28, 0, -1.5f, 0.8f, -4f, 3, 1, 8, 0f}},
        // pic0
        {{54, 13, -0.6f, -2.65f, -0.6f, 1, 3, 1, 0f}},
        {{58, 13, -0.6f, -3.20f, -0.6f, 1, 3, 1, 0f}},   // pic1
        {{62, 13, -0.6f, -2.65f, -0.6f, 1, 3, 1, 0f}},   // pic2
        {{116, 13, -0.6f, -2.10f, -0.6f, 1, 2, 1, 0f}},   // pic3
        {{120, 13, -0.6f, -1.55f, -0.6f, 1, 2, 1, 0f}},   // pic4
        // tete : trois boîtes
        {{50, 0, -2f, -2f, -4f, 4, 3, 4, 0f},
         {104, 0, -1.5f, -1f, -6.5f, 3, 2, 3, 0f},
         {74, 13, -1.25f, 0.4f, -6.2f, 3, 1, 2, 0f}},
        // oeil_d_x
        {{42, 13, -0.6f, -0.8f, -1f, 1, 2, 2, 0f}},
        // corne_d_x
        {{66, 13, -0.5f, -2.6f, -0.5f, 1, 3, 1, 0f}},
        // patte_avd
        {{10, 13, -0.75f, 0f, -0.75f, 2, 3, 2, 0f}, {84, 13, -1f, 2.6f, -1.4f, 2, 1, 2, 0f}},
        // patte_ard
        {{18, 13, -0.75f, 0f, -0.75f, 2, 3, 2, 0f}, {92, 13, -1f, 2.6f, -1.4f, 2, 1, 2, 0f}},
        // oeil_g_x
        {{48, 13, -0.6f, -0.8f, -1f, 1, 2, 2, 0f}},
        // corne_g_x
        {{70, 13, -0.5f, -2.6f, -0.5f, 1, 3, 1, 0f}},
        // patte_avg
        {{26, 13, -0.75f, 0f, -0.75f, 2, 3, 2, 0f}, {100, 13, -1f, 2.6f, -1.4f, 2, 1, 2, 0f}},
        // patte_arg
        {{34, 13, -0.75f, 0f, -0.75f, 2, 3, 2, 0f}, {108, 13, -1f, 2.6f, -1.4f, 2, 1, 2, 0f}},
        // queue0..queue4 : segments de plus en plus fins
        {{66, 0, -1.3f, -1.3f, 0f, 3, 3, 4, 0.10f}},
        {{80, 0, -1.09f, -1.09f, 0f, 2, 2, 4, 0.10f}},
        {{92, 0, -0.88f, -0.88f, 0f, 2, 2, 4, 0.10f}},
        {{116, 0, -0.67f, -0.67f, 0f, 1, 1, 4, 0.10f}},
        {{0, 13, -0.46f, -0.46f, 0f, 1, 1, 4, 0.10f}},
        // queue_pic_x
        {{124, 13, -0.4f, -1.5f, -0.4f, 1, 2, 1, 0f}},
    };
}
