package com.fentetia.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.Mth;

/**
 * Plaque un modèle sur un sprite de l'atlas : les coordonnées de texture du modèle (0 à 1), décalées
 * de {@code uScroll} et {@code vScroll} puis ramenées dans [0, 1], sont reportées dans le sprite.
 * Un décalage qui grandit avec le temps fait couler la texture (la lave du Colosse) ; un décalage
 * nul la laisse immobile. Tout le reste passe tel quel au tampon enveloppé.
 */
public class FlowingSpriteVertexConsumer implements VertexConsumer {

    private final VertexConsumer tampon;
    private final TextureAtlasSprite sprite;
    private final float uScroll;
    private final float vScroll;

    public FlowingSpriteVertexConsumer(VertexConsumer tampon, TextureAtlasSprite sprite, float uScroll, float vScroll) {
        this.tampon = tampon;
        this.sprite = sprite;
        this.uScroll = uScroll;
        this.vScroll = vScroll;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        tampon.addVertex(x, y, z);
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        tampon.setColor(r, g, b, a);
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        tampon.setUv(sprite.getU(wrap(u, uScroll)), sprite.getV(wrap(v, vScroll)));
        return this;
    }

    private static float wrap(float coord, float scroll) {
        float w = coord + Mth.frac(scroll);
        return w > 1.0F ? w - 1.0F : w;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        tampon.setUv1(u, v);
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        tampon.setUv2(u, v);
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        tampon.setNormal(x, y, z);
        return this;
    }
}
