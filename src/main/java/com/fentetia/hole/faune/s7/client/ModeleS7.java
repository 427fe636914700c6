/*
 * Adds motion on top of the inherited pose: after super.setupAnim, sine offsets driven by t are
 * added to flame bones, to wings of an airborne PhenixNain, to pincers and sting scaled by
 * colere(e), and the body is tipped over when the mob reports couche(). Bones are fetched by name
 * once in the constructor; absent ones stay null and their step is skipped.
 */
package com.fentetia.hole.faune.s7.client;

import com.fentetia.hole.faune.s6.client.ModeleS6;
import com.fentetia.hole.faune.s7.PhenixNain;
import com.fentetia.hole.faune.s7.S7;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

public class ModeleS7<T extends Mob> extends ModeleS6<T> {
    private final List<ModelPart> flammes = new ArrayList<>();
    private final List<Integer> cles = new ArrayList<>();
    private final ModelPart aileD, aileG, pinceD, pinceG, dard, corps;

    public ModeleS7(ModelPart racine, String[] noms, String[] parents, ModeleS6.Allure allure) {
        super(racine, noms, parents, allure);
        // Names ending in _x are left out, so flamme bones marked that way stay still.
        for (String n : noms) if (n.startsWith("flamme") && !n.endsWith("_x")) {
            flammes.add(p(n));
            // Masking the hash gives a phase key from 0 to 7, fixed per name; key 2 shifts xRot by
            // 2 rad and zRot by 3.4 rad.
            cles.add(n.hashCode() & 7);
        }
        List<String> l = List.of(noms);
        aileD = l.contains("aile_d") ? p("aile_d") : null;
        aileG = l.contains("aile_g") ? p("aile_g") : null;
        pinceD = l.contains("pince_d") ? p("pince_d") : null;
        pinceG = l.contains("pince_g") ? p("pince_g") : null;
        dard = l.contains("dard") ? p("dard") : null;
        corps = l.contains("corps") ? p("corps") : null;
    }

    @Override
    public void setupAnim(T e, float pas, float vitesse, float t, float lacetTete, float tangage) {
        // Every step below adds with +=, so it builds on the pose the parent has just set.
        super.setupAnim(e, pas, vitesse, t, lacetTete, tangage);
        float ag = colere(e);
        // flammes qui dansent, déphasées par leur clé
        for (int i = 0; i < flammes.size(); i++) {
            int k = cles.get(i);
            flammes.get(i).xRot += 0.15f * Mth.sin(t * 0.4f + k);
            flammes.get(i).zRot += 0.12f * Mth.sin(t * 0.33f + k * 1.7f);
        }
        // Phénix : battement d'ailes en vol
        if (aileD != null && !e.onGround() && e instanceof PhenixNain) {
            aileD.zRot += 0.8f * Mth.sin(t * 0.9f);
            aileG.zRot -= 0.8f * Mth.sin(t * 0.9f);
        }
        // scorpion : cliquetis des pinces, dard qui se dresse selon la colère
        if (pinceD != null) {
            pinceD.yRot += ag * 0.3f * Mth.sin(t * 0.3f);
            pinceG.yRot -= ag * 0.3f * Mth.sin(t * 0.3f);
        }
        // With ag = 1 the sine term spans -0.35 to 0.35, so the sting lifts between 0 and 0.7 rad.
        if (dard != null) dard.xRot += ag * (0.35f + 0.35f * Mth.sin(t * 0.25f));
        // couché : le « corps » bascule sur le flanc (zRot 1.45 rad) et descend
        if (corps != null && e instanceof S7.Couchable c && c.couche()) {
            corps.zRot += 1.45f;
            corps.y += 3f;
        }
    }
}
